package program.globs;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JToolBar;

import program.globs.anteprima.Print_Export;
import program.globs.componenti.MyButton;

/**
 * Barra degli strumenti dei form di stampa (Lis_Form) e dei form liberi (Pers_Form). Nei form di
 * stampa ha i pulsanti di stampa, anteprima ed esportazione e la scelta del layout di stampa
 * (coordi_code) fra quelli del programma nella tabella coordi.
 */
public class Lis_Toolbar extends JToolBar {
	private static final long serialVersionUID = 1L;

	/** Testo mostrato quando non c'e' un layout di stampa. */
	public static final String NO_LAYOUT = "Nessun layout di stampa";

	public MyButton btntb_print = null;
	public MyButton btntb_preview = null;
	public MyButton btntb_export = null;
	public MyButton btntb_progext = null;
	public MyButton btntb_exit = null;
	/** Codice del layout di stampa scelto (vuoto se nessuno). */
	public String coordi_code = Globs.DEF_STRING;

	private ActionListener tblistener = null;

	public Lis_Toolbar(Connection conn, String progname, ActionListener tblistener, boolean print) {
		this.tblistener = tblistener;
		setFloatable(false);
		if (print) {
			btntb_print = addButton("print_blu.png", "Stampa", "Stampa");
			btntb_preview = addButton("anteprima_blu.png", "Anteprima", "Anteprima di stampa");
			btntb_export = addButton("esporta_blu.png", "Esporta", "Esporta su file");
			addSeparator();
			// layout dell'utente o di tutti (coordi_utente vuoto) per il programma
			final ArrayList<String> codes = new ArrayList<String>();
			final JComboBox<String> cmb_layout = new JComboBox<String>();
			try (PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement("SELECT coordi_code, coordi_descript FROM coordi"
						+ " WHERE coordi_progr = ? AND (coordi_utente = ? OR coordi_utente = '') AND coordi_type = 0 ORDER BY coordi_code")) {
				ps.setString(1, progname);
				ps.setString(2, Globs.UTENTE.getString("utenti_name"));
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					codes.add(rs.getString(1));
					cmb_layout.addItem(rs.getString(1) + " - " + rs.getString(2));
				}
				ps.close();
			} catch (SQLException e) {
				// senza tabella dei layout resta NO_LAYOUT
			}
			if (codes.isEmpty()) cmb_layout.addItem(NO_LAYOUT);
			else coordi_code = codes.get(0);
			cmb_layout.setToolTipText("Layout di stampa");
			cmb_layout.setFocusable(false);
			cmb_layout.addActionListener(e -> coordi_code = codes.isEmpty() ? Globs.DEF_STRING : codes.get(cmb_layout.getSelectedIndex()));
			add(cmb_layout);
			addSeparator();
		}
		// abilitato da Globs.gest_event quando un campo con programma collegato ha il fuoco
		btntb_progext = addButton("settings_blu.png", "Programma", "Apre il programma del campo");
		btntb_progext.setEnabled(false);
		btntb_exit = addButton("exit_blu.png", "Esci", "Chiude il programma");
	}

	private MyButton addButton(String img, String text, String tooltip) {
		MyButton btn = new MyButton(this, 0, 0, "toolbar" + Globs.PATH_SEP + img, text, tooltip, 0);
		// il fuoco resta sul campo (getCompFocus)
		btn.setFocusable(false);
		btn.addActionListener(tblistener);
		return btn;
	}

	/** Azione standard del pulsante: stampa/anteprima/esportazione del programma o uscita. */
	public void esegui(Application app, Connection conn, JButton btn, String progname) {
		if (btn == btntb_print) app.stampa(Print_Export.EXP_DIRETTA);
		else if (btn == btntb_preview) app.stampa(Print_Export.EXP_PREVIEW);
		else if (btn == btntb_export) app.stampa("EXPORT");
		else if (btn == btntb_exit) app.finalize();
	}

	/** Abilita i pulsanti (false durante una stampa). */
	void setStato(boolean stato) {
		for (Component comp : getComponents())
			if (comp != btntb_progext) comp.setEnabled(stato);
	}

	public void finalize() {
		for (Component comp : getComponents())
			if (comp instanceof MyButton) ((MyButton) comp).removeActionListener(tblistener);
	}
}
