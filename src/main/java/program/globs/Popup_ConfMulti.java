/*
 * Asks the logged-in user to retype their password before an operation that changes many records.
 * A JOptionPane holds the warning text and a password field. The method returns true only when
 * Conferma is pressed and the typed text matches the user's stored password.
 */
package program.globs;

import java.awt.Component;
import java.awt.FlowLayout;
import java.sql.Connection;

import javax.swing.BoxLayout;
import javax.swing.JOptionPane;

import program.db.generali.Lang;
import program.db.generali.Utenti;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyPassField;

/**
 * Conferma con password di un'operazione che modifica molti record: l'utente collegato deve
 * ridigitare la propria password.
 */
public class Popup_ConfMulti {

	/**
	 * Chiede la password dell'utente collegato; true solo se confermata e corretta.
	 */
	public static boolean showDialog(Connection conn, String applic, Component parent) {
		MyPanel panel = new MyPanel(null, null, null);
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		new MyLabel(new MyPanel(panel, new FlowLayout(FlowLayout.LEFT, 5, 5), null), 1, 0, "L'operazione modifichera' tutti i record interessati.", null, null);
		MyPanel pnl_pass = new MyPanel(panel, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(pnl_pass, 1, 0, "Password utente per confermare", null, null);
		final MyPassField txp_pass = new MyPassField(pnl_pass, 20, null, true);
		new Gest_Color(applic).setComponents(panel);
		Object[] opt = { Lang.traduci("Conferma"), Lang.traduci("Annulla") };
		JOptionPane pane = new JOptionPane(panel, JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, opt, opt[1]);
		pane.setInitialValue(txp_pass);
		pane.createDialog(parent, Lang.traduci("Conferma operazione")).setVisible(true);
		// Annulla or closing the window leaves a value other than the opt[0] object, so the
		// identity check sends every case except Conferma to false.
		if (pane.getValue() != opt[0])
			return false;
		// No logged-in user counts as a wrong password. Otherwise the typed characters must equal
		// the stored password string exactly.
		if (Globs.UTENTE == null || !Globs.UTENTE.getString(Utenti.PASSWORD).equals(String.valueOf(txp_pass.getPassword()))) {
			Globs.mexbox(parent, "Attenzione", "Password errata, operazione annullata!", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}
}
