/*
 * Builds and shows a modal dialog where the user picks one of their WhatsApp accounts, edits
 * comma-separated recipient numbers and writes a text. Recipients and an attachment path can be
 * prefilled from params. The Invia button runs invia(), which checks and formats every number,
 * loads the chosen account's whatsappacc row and hands numbers, text, names and attachment to
 * WhatsAppSend. The dialog closes only after a successful send or on Annulla.
 */
package program.utility.whatsapp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import program.db.DatabaseActions;
import program.db.generali.Whatsappacc;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;

/**
 * Modal dialog to write a WhatsApp message and send it with one of the user's accounts
 * (utenti_whatsapp, "~"-separated) through WhatsAppSend. params may hold "whatsapparc_numdest",
 * a list of maps with the name ("destdes") and number ("destval") of each recipient, and
 * WhatsAppSend.ALLEGNAME, the path of a file sent with the text (named in the text proposed).
 */
public class WhatsAppDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Only passed on to WhatsAppSend when sending.
	 */
	private Gest_Lancio gl = null;
	/**
	 * Recipient names joined by ", ", sent as KEY_CLIFORDESC so WhatsAppSend can name them in its
	 * error message; it stays empty without a prefilled list.
	 */
	private String destdes = "";
	private String allegname = "";
	private MyComboBox cmb_account = null;
	private MyTextField txt_dest = null;
	private MyTextArea txa_testo = null;

	public WhatsAppDialog(Gest_Lancio gl, MyHashMap params) {
		super(Globs.MENUFRAME, "Invio messaggio WhatsApp", true);
		this.gl = gl;
		// With no account the constructor returns before building anything, so the dialog is never
		// shown, though showDialog still returns the instance.
		if (Globs.checkNullEmpty(Globs.UTENTE.getString("utenti_whatsapp"))) {
			Globs.mexbox(this, "Attenzione", "Nessun account WhatsApp associato all'utente!", JOptionPane.WARNING_MESSAGE);
			return;
		}
		MyPanel panel_total = new MyPanel(null, new BorderLayout(), null);
		getContentPane().add(panel_total);
		MyPanel panel_dati = new MyPanel(panel_total, BorderLayout.CENTER, null, null);
		panel_dati.setLayout(new BoxLayout(panel_dati, BoxLayout.PAGE_AXIS));
		MyPanel panel_acc = new MyPanel(panel_dati, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_acc, 1, 12, "Account", null, null);
		// Each "~"-separated entry becomes a choice, so "a~b" gives two items; the selected text
		// is the key later passed to Whatsappacc.findrecord.
		cmb_account = new MyComboBox(panel_acc, 30, Globs.UTENTE.getString("utenti_whatsapp").split("~"), false);
		MyPanel panel_dest = new MyPanel(panel_dati, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_dest, 1, 12, "Destinatari", null, null);
		txt_dest = new MyTextField(panel_dest, 40, "W999", "Numeri separati da virgola");
		if (params != null && params.get("whatsapparc_numdest") != null) {
			ArrayList<String> numeri = new ArrayList<String>();
			ArrayList<String> nomi = new ArrayList<String>();
			// Numbers and names are collected in the same order, so two maps give "n1,n2" in the
			// field and "A, B" in destdes.
			for (Object dest : (List<?>) params.get("whatsapparc_numdest")) {
				numeri.add(((MyHashMap) dest).getString("destval"));
				nomi.add(((MyHashMap) dest).getString("destdes"));
			}
			txt_dest.setText(String.join(",", numeri));
			destdes = String.join(", ", nomi);
		}
		MyPanel panel_testo = new MyPanel(panel_dati, new FlowLayout(FlowLayout.LEFT, 5, 5), "Testo");
		if (params != null) allegname = params.getString(WhatsAppSend.ALLEGNAME);
		// The proposed text names only the file's base name, e.g. "/tmp/doc.pdf" gives "In
		// allegato il file doc.pdf.".
		txa_testo = new MyTextArea(panel_testo, 50, 6, 0, allegname.isEmpty() ? "" : "In allegato il file " + new File(allegname).getName() + ".");
		txa_testo.scrollpane.setPreferredSize(new Dimension(500, 150));
		MyPanel panel_tasti = new MyPanel(panel_total, BorderLayout.SOUTH, new FlowLayout(FlowLayout.RIGHT, 5, 5), null);
		MyButton btn_invia = new MyButton(panel_tasti, 1, 10, "si.png", "Invia", null, 20);
		MyButton btn_annulla = new MyButton(panel_tasti, 1, 10, "no.png", "Annulla", null, 0);
		btn_invia.addActionListener(e -> invia());
		btn_annulla.addActionListener(e -> dispose());
		// Colors are applied after every component has been added so that all of them are reached.
		new Gest_Color("WhatsAppDialog").setComponents(this);
		pack();
		Globs.centerWindow(this);
		// Because the dialog is modal, this call blocks until dispose(), so the constructor
		// returns only after the dialog closes.
		setVisible(true);
	}

	public static WhatsAppDialog showDialog(Gest_Lancio gl, MyHashMap params) {
		return new WhatsAppDialog(gl, params);
	}

	private void invia() {
		// Trimming makes a field holding only spaces count as empty.
		if (txt_dest.getText().trim().isEmpty() || txa_testo.getText().trim().isEmpty()) {
			Globs.mexbox(this, "Attenzione", "Inserire i destinatari e il testo del messaggio!", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Numbers are checked and formatted as for the document notifications.
		ArrayList<String> numeri = new ArrayList<String>();
		// The first invalid number stops the whole send before anything goes out, e.g. "333, abc"
		// warns about "abc".
		for (String num : txt_dest.getText().split(",")) {
			if (!Globs.checkNumberSMS(num.trim())) {
				Globs.mexbox(this, "Attenzione", "Numero di telefono non valido! (" + num.trim() + ")", JOptionPane.WARNING_MESSAGE);
				return;
			}
			numeri.add(Globs.formatNumberSMS(num.trim()));
		}
		// The account is looked up by the selected item's text; if no row is found, the dialog
		// stays open.
		MyHashMap waccount = DatabaseActions.getMyHashMapFromRS(Whatsappacc.findrecord(cmb_account.getSelectedItem().toString()));
		if (waccount == null) {
			Globs.mexbox(this, "Attenzione", "Account WhatsApp non trovato!", JOptionPane.WARNING_MESSAGE);
			return;
		}
		WhatsAppSend ws = new WhatsAppSend(gl, Globs.UTENTE, waccount);
		ws.wavalues.put("KEY_CLIFORDESC", destdes);
		ws.wavalues.put("whatsapparc_numdest", numeri);
		ws.wavalues.put("whatsapparc_testo", txa_testo.getText());
		ws.wavalues.put(WhatsAppSend.ALLEGNAME, allegname);
		// On failure WhatsAppSend has already shown its own message, and the dialog stays open so
		// the user can correct the input and retry.
		if (!ws.sendMessage()) return;
		Globs.mexbox(this, "Informazione", "Messaggio WhatsApp inviato.", JOptionPane.INFORMATION_MESSAGE);
		dispose();
	}
}
