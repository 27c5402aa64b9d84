/*
 * A modal dialog that collects comma-separated phone numbers and a text, sends them through SmsAPI
 * on the company database connection, and then shows a per-number report in SmsRep. It is built
 * and shown inside the constructor, so showDialog returns after the window closes. A user without
 * the utenti_smsabil flag gets a warning, and the dialog is never filled or shown.
 */
package program.utility.sms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import program.globs.Gest_Color;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;

/**
 * Modal dialog to write an SMS and send it through SmsAPI. params may hold "sms_dest", the list of
 * preset numbers. After the send, SmsRep shows the outcome for each number.
 */
public class SmsDlg extends JDialog {
	private static final long serialVersionUID = 1L;
	private MyTextField txt_dest = null;
	private MyTextArea txa_testo = null;

	public SmsDlg(String title, MyHashMap params) {
		super(Globs.MENUFRAME, title == null ? "Invio SMS" : title, true);
		// The permission check runs after super(), so the warning's parent is this still-empty
		// dialog, and the early return leaves it unbuilt.
		if (!Globs.UTENTE.getBoolean("utenti_smsabil")) {
			Globs.mexbox(this, "Accesso Negato", "L'utente non è autorizzato ad eseguire questa operazione.", JOptionPane.WARNING_MESSAGE);
			return;
		}
		MyPanel panel_total = new MyPanel(null, new BorderLayout(), null);
		getContentPane().add(panel_total);
		MyPanel panel_dati = new MyPanel(panel_total, BorderLayout.CENTER, null, null);
		panel_dati.setLayout(new BoxLayout(panel_dati, BoxLayout.PAGE_AXIS));
		MyPanel panel_dest = new MyPanel(panel_dati, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_dest, 1, 12, "Destinatari", null, null);
		txt_dest = new MyTextField(panel_dest, 40, "W999", "Numeri separati da virgola");
		if (params != null && params.get("sms_dest") != null) {
			ArrayList<String> dest = new ArrayList<String>();
			// sms_dest must hold a List. Each element is turned into text with toString, so [111,
			// 222] becomes "111,222" in the field.
			for (Object num : (List<?>) params.get("sms_dest")) dest.add(num.toString());
			txt_dest.setText(String.join(",", dest));
		}
		MyPanel panel_testo = new MyPanel(panel_dati, new FlowLayout(FlowLayout.LEFT, 5, 5), "Testo");
		txa_testo = new MyTextArea(panel_testo, 50, 6, 918, "");
		txa_testo.scrollpane.setPreferredSize(new Dimension(500, 120));
		MyPanel panel_tasti = new MyPanel(panel_total, BorderLayout.SOUTH, new FlowLayout(FlowLayout.RIGHT, 5, 5), null);
		MyButton btn_invia = new MyButton(panel_tasti, 1, 10, "si.png", "Invia", null, 20);
		MyButton btn_annulla = new MyButton(panel_tasti, 1, 10, "no.png", "Annulla", null, 0);
		btn_invia.addActionListener(e -> invia());
		btn_annulla.addActionListener(e -> dispose());
		new Gest_Color("SmsDlg").setComponents(this);
		pack();
		Globs.centerWindow(this);
		setVisible(true);
	}

	public static SmsDlg showDialog(String title, MyHashMap params) {
		return new SmsDlg(title, params);
	}

	private void invia() {
		// Spaces are removed, so " 111, 222 " becomes "111,222". This same string is sent to
		// SmsAPI and later split for the report.
		String dest = txt_dest.getText().replace(" ", "");
		if (dest.isEmpty() || txa_testo.getText().trim().isEmpty()) {
			Globs.mexbox(this, "Attenzione", "Inserire i destinatari e il testo del messaggio!", JOptionPane.WARNING_MESSAGE);
			return;
		}
		SmsAPI sms = new SmsAPI(this, Globs.DB.CONN_DBAZI, null);
		String esito = sms.invio(dest, txa_testo.getText(), null);
		// finalize is called explicitly right after invio, before the outcome is checked.
		sms.finalize();
		// null: the send failed (SmsAPI has shown the reason when it has one); the dialog stays open.
		if (esito == null) {
			Globs.mexbox(this, "Attenzione", "Si sono verificati errori durante l'invio dell' SMS!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The input dialog is disposed before the report opens, so only the report window stays on
		// screen.
		dispose();
		ArrayList<String> report = new ArrayList<String>();
		// Each number gets one report line with the same esito: dest "111,222" and esito "OK" give
		// "111 - OK" and "222 - OK".
		for (String num : dest.split(",")) report.add(num + " - " + esito);
		SmsRep.showDialog("Report Spedizione SMS", null, report);
	}
}
