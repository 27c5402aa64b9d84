/*
 * A modal dialog that is built and shown inside its constructor, so showDialog returns only after
 * the user has closed it, and callers then read mailvalues. Label-plus-field rows are stacked
 * vertically in the centre panel, with the buttons at the bottom right. When the user has no
 * e-mail account, a warning is shown and the constructor returns before building or showing
 * anything, leaving mailvalues null.
 */
package program.utility.sendemail;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import program.db.generali.Utenti;
import program.globs.Gest_Color;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;

/**
 * Modal dialog to write an e-mail: sender account (one of the user's), recipients, subject and
 * text, the last two preset from the values passed in. After "Invia" mailvalues holds the SendEmail
 * keys, recipients as String arrays; after "Annulla" or closing it stays null.
 */
public class Popup_Mail extends JDialog {
	private static final long serialVersionUID = 1L;
	public MyHashMap mailvalues = null;
	private MyComboBox cmb_account = null;
	private MyTextField txt_a = null;
	private MyTextField txt_cc = null;
	private MyTextField txt_ccn = null;
	private MyTextField txt_oggetto = null;
	private MyTextArea txa_testo = null;

	public Popup_Mail(String title, MyHashMap values) {
		super(Globs.MENUFRAME, title, true);
		String[] accounts = Utenti.getEmailAccounts();
		// This check comes before any component is created: without accounts the fields stay null
		// and the dialog is never made visible.
		if (accounts == null) {
			Globs.mexbox(Globs.MENUFRAME, "Attenzione", "Nessun account e-mail associato all'utente!", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// A null values map is replaced by an empty one, so the subject and text lookups below
		// always have a map to read.
		if (values == null) values = new MyHashMap();
		MyPanel panel_total = new MyPanel(null, new BorderLayout(), null);
		getContentPane().add(panel_total);
		MyPanel panel_dati = new MyPanel(panel_total, BorderLayout.CENTER, null, null);
		panel_dati.setLayout(new BoxLayout(panel_dati, BoxLayout.PAGE_AXIS));
		// riga creates each labelled row inside panel_dati and returns it as the parent of the
		// field, so the rows stack in creation order.
		cmb_account = new MyComboBox(riga(panel_dati, "Account"), 40, accounts, false);
		txt_a = new MyTextField(riga(panel_dati, "A"), 50, "W999", "Indirizzi separati da virgola");
		txt_cc = new MyTextField(riga(panel_dati, "Cc"), 50, "W999", "Indirizzi separati da virgola");
		txt_ccn = new MyTextField(riga(panel_dati, "Ccn"), 50, "W999", "Indirizzi separati da virgola");
		txt_oggetto = new MyTextField(riga(panel_dati, "Oggetto"), 50, "W128", null);
		txt_oggetto.setText(values.getString(SendEmail.OGGETTO));
		MyPanel panel_testo = new MyPanel(panel_dati, new FlowLayout(FlowLayout.LEFT, 5, 5), "Testo");
		txa_testo = new MyTextArea(panel_testo, 60, 10, 0, values.getString(SendEmail.TESTO));
		txa_testo.scrollpane.setPreferredSize(new Dimension(600, 200));
		MyPanel panel_tasti = new MyPanel(panel_total, BorderLayout.SOUTH, new FlowLayout(FlowLayout.RIGHT, 5, 5), null);
		MyButton btn_invia = new MyButton(panel_tasti, 1, 10, "si.png", "Invia", null, 20);
		MyButton btn_annulla = new MyButton(panel_tasti, 1, 10, "no.png", "Annulla", null, 0);
		// "Invia" validates the input and fills mailvalues through conferma; "Annulla" only
		// disposes, so mailvalues stays null and the caller can tell the two apart.
		btn_invia.addActionListener(e -> conferma());
		btn_annulla.addActionListener(e -> dispose());
		new Gest_Color("Popup_Mail").setComponents(this);
		pack();
		Globs.centerWindow(this);
		// The dialog is modal, so this call blocks until conferma or "Annulla" disposes the
		// window.
		setVisible(true);
	}

	public static Popup_Mail showDialog(String title, MyHashMap values) {
		return new Popup_Mail(title, values);
	}

	private static MyPanel riga(MyPanel parent, String label) {
		MyPanel row = new MyPanel(parent, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(row, 1, 10, label, null, null);
		return row;
	}

	private void conferma() {
		// Only the To field is required; Cc and Ccn may be left empty.
		if (txt_a.getText().trim().isEmpty()) {
			Globs.mexbox(this, "Attenzione", "Inserire almeno un destinatario!", JOptionPane.WARNING_MESSAGE);
			return;
		}
		mailvalues = new MyHashMap();
		// The account is stored under SendEmail.ACCOUNT, the same key SendEmail.send reads as the
		// sender address.
		mailvalues.put(SendEmail.ACCOUNT, cmb_account.getSelectedItem().toString());
		mailvalues.put(SendEmail.DESTIN_A, txt_a.getText().split(","));
		mailvalues.put(SendEmail.DESTIN_CC, txt_cc.getText().split(","));
		mailvalues.put(SendEmail.DESTIN_CCN, txt_ccn.getText().split(","));
		mailvalues.put(SendEmail.OGGETTO, txt_oggetto.getText());
		mailvalues.put(SendEmail.TESTO, txa_testo.getText());
		dispose();
	}
}
