/*
 * Builds fixture rows in the company database and swaps in two global settings before the tests,
 * then undoes both afterwards. Each test starts a print from a program: the certificate through
 * GlobsMac.stampaCertificato, or the ces0680 report through its export button. It then polls until
 * Popup_Export is showing and drives that dialog on the event thread. Files saved to a folder are
 * waited for until non-empty, then read back with PDFBox, Apache POI or plain text reads. The
 * e-mail and WhatsApp tests point a stored account at a local stub server and check what that stub
 * received.
 */
package program.globs.anteprima;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.cespiti.ces0680;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.Popup_Export;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyTextField;
import program.macellazione.GlobsMac;
import program.macellazione.mac0100;
import program.utility.sendemail.Popup_Mail;
import program.utility.whatsapp.WhatsAppDialog;
import stubs.ChatServer;
import stubs.SmtpServer;

import com.sun.net.httpserver.HttpServer;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * Print_Export from its callers, with the shipped layouts: the slaughter certificate of GlobsMac to
 * PDF, the ces0680 report to CSV and XLSX, sent by e-mail and by WhatsApp (all through Popup_Export,
 * the export path) and the licence refusal of the AI choice.
 */
class PrintExportTest extends ProgramTest {
	/**
	 * The global values seen before the tests, put back by cleanup; bovina is true only when this
	 * class itself added the bovine species row.
	 */
	static String gruppocesp, printagg;
	static boolean bovina;

	/**
	 * Runs the queries in order on one Statement; the first failing query throws and skips the
	 * rest.
	 */
	static void sql(Connection c, String... queries) throws Exception {
		try (Statement st = c.createStatement()) {
			for (String q : queries) st.executeUpdate(q);
		}
	}

	@BeforeAll
	static void records() throws Exception {
		Connection azi = Globs.DB.CONN_DBAZI;
		// the task first checks that the bovine species has a certificate layout; the species name the shipped one
		try (Statement st = azi.createStatement()) {
			// INSERT IGNORE reports 1 only when the row is new, so cleanup deletes the bovine
			// species only when this insert created it.
			bovina = st.executeUpdate("INSERT IGNORE INTO macspecie (macspecie_code, macspecie_descript, macspecie_layoutcert) VALUES ('" + GlobsMac.SPEC_BOV + "', 'Bovina', 'CERTMAC')") == 1;
		}
		// Every key uses a Z5 prefix so cleanup can delete by it; the head, born 2025-01-10 and
		// slaughtered 2026-03-15, gives the 14 months checked in certificatePdf, and the single
		// movement of 1234.5 falls in the management year.
		sql(azi, "INSERT INTO macspecie (macspecie_code, macspecie_descript, macspecie_layoutcert) VALUES ('Z5SP', 'Specie Z5', 'CERTMAC')",
				"INSERT INTO anacap (anacap_specie, anacap_codcapo, anacap_anno, anacap_sesso, anacap_dtnasc, anacap_dtmac, anacap_lotmac)"
						+ " VALUES ('Z5SP', 'IT0Z5000001', '2026', 1, '2025-01-10', '2026-03-15', 'LOTZ5A')",
				"INSERT INTO cespgrpfisc VALUES ('Z5G', 'Gruppo Z5')",
				"INSERT INTO cespanagr (cespanagr_codecatfisc, cespanagr_codecespite, cespanagr_desccespite, cespanagr_valammort_fis) VALUES ('Z5C', 'Z5001', 'Tornio Z5', 10000)",
				"INSERT INTO cespmov (cespmov_codecatfisc, cespmov_codecespite, cespmov_dtoper, cespmov_typemov, cespmov_impoquota) VALUES ('Z5C', 'Z5001', '" + dtoper() + "', 0, 1234.5)");
		// The current value is kept before the override; cleanup restores it only when it was not
		// null.
		gruppocesp = Globs.AZIENDA.getString("azienda_gruppocesp");
		Globs.AZIENDA.put("azienda_gruppocesp", "Z5G");
		printagg = Globs.UTENTE.getString("utenti_printagg");
		Globs.UTENTE.put("utenti_printagg", "Z5 stampante");
	}

	@AfterAll
	static void cleanup() throws Exception {
		Connection azi = Globs.DB.CONN_DBAZI;
		sql(azi, "DELETE FROM anacap WHERE anacap_specie = 'Z5SP'", "DELETE FROM macspecie WHERE macspecie_code = 'Z5SP'",
				"DELETE FROM cespmov WHERE cespmov_codecatfisc = 'Z5C'", "DELETE FROM cespanagr WHERE cespanagr_codecatfisc = 'Z5C'",
				"DELETE FROM cespgrpfisc WHERE cespgrpfisc_code = 'Z5G'");
		if (bovina) sql(azi, "DELETE FROM macspecie WHERE macspecie_code = '" + GlobsMac.SPEC_BOV + "'");
		if (gruppocesp != null) Globs.AZIENDA.put("azienda_gruppocesp", gruppocesp);
		if (printagg != null) Globs.UTENTE.put("utenti_printagg", printagg);
	}

	/** A quota of the management year, the year ces0680 proposes. */
	static String dtoper() {
		// With a management year of 2026 this gives "2026-12-31".
		return Globs.AZIENDA.getString("azienda_annogest") + "-12-31";
	}

	/** The export dialog the print path opens, once it shows. */
	static Popup_Export exportDialog() throws Exception {
		// Polls every 100 ms for up to 100 rounds, about ten seconds, and the failure message
		// carries the collected MESSAGES.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) if (w instanceof Popup_Export && w.isShowing()) return (Popup_Export) w;
		}
		throw new AssertionError("Popup_Export not shown " + MESSAGES);
	}

	/** Chooses the file type and "save in folder" in the export dialog, confirms and returns the file. */
	static File export(Popup_Export dlg, int tipo) throws Exception {
		// A one-element array lets the lambda run on the event thread and hand the file back.
		File[] file = new File[1];
		edt(() -> {
			dlg.cmb_export.setSelectedIndex(tipo);
			dlg.rad_null.setSelected(true);
			file[0] = dlg.getFile();
			// Deleting any earlier file makes the length wait below see only the new export, not a
			// stale one.
			file[0].delete();
			dlg.btn_conferma.doClick();
		});
		// Waits up to about ten seconds for a non-empty file, then 300 ms more before the file is
		// read.
		for (int i = 0; i < 100 && file[0].length() == 0; i++) Thread.sleep(100);
		Thread.sleep(300);
		return file[0];
	}

	/** The certificate of a head of mac0100, as the document programs pass it to GlobsMac. */
	static void certificato(mac0100 app, String answer) throws Exception {
		ArrayList<MyHashMap> capi;
		try (ResultSet rs = app.conn.createStatement().executeQuery("SELECT * FROM anacap WHERE anacap_specie = 'Z5SP'")) {
			// All Z5SP heads, as a list of row maps, are the heads to certify.
			capi = DatabaseActions.getArrayListFromRS(rs, null, false);
		}
		// The answer is queued before the task starts, so it is there when the task asks how to
		// proceed.
		ANSWERS.add(answer);
		// Posted with invokeLater rather than run through edt, so the test thread is free to poll
		// for the export dialog.
		SwingUtilities.invokeLater(() -> GlobsMac.stampaCertificato(app.conn, app, app.gl, capi, null, true));
	}

	@Test
	void certificatePdf() throws Exception {
		certificato((mac0100) open("mac0100"), "Esporta PDF /Invia Email");
		File pdf = export(exportDialog(), Popup_Export.EXP_PDF);
		String text;
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			text = new PDFTextStripper().getText(doc);
		}
		// Deleted before the assertions, so a failing assertion does not leave the file behind.
		pdf.delete();
		assertTrue(text.contains("CERTIFICATO DI MACELLAZIONE"), text);
		assertTrue(text.contains("IT0Z5000001"), text);
		// sex through ConvColumnMac, age in months at slaughter, lot
		assertTrue(text.matches("(?s).*Femmina\\s+14\\s+LOTZ5A.*"), text);
	}

	@Test
	void aiChoiceRefusedWithoutLicence() throws Exception {
		certificato((mac0100) open("mac0100"), "Esporta PDF /Invia Email");
		Popup_Export dlg = exportDialog();
		// Cleared only once the dialog shows, so the check sees just the messages caused by the AI
		// choice.
		MESSAGES.clear();
		edt(() -> { dlg.rad_opai.doClick(); dlg.btn_conferma.doClick(); });
		assertTrue(MESSAGES.contains("Procedura in fase di sviluppo!"), MESSAGES.toString());
		assertTrue(dlg.isShowing());
		// The refused confirm leaves the dialog open with ret false; only the cancel button then
		// closes it.
		assertFalse(dlg.ret);
		edt(() -> dlg.btn_annulla.doClick());
		assertFalse(dlg.isShowing());
	}

	/** The export dialog of the ces0680 report of the quota of Z5C. */
	static Popup_Export cespiti() throws Exception {
		ces0680 app = (ces0680) open("ces0680");
		// The first JComboBox in the toolbar is the layout choice.
		JComboBox<?> layout = find(app.baseform.getToolBar(), JComboBox.class);
		edt(() -> {
			layout.setSelectedItem("CESP - Ammortamento cespiti");
			app.txt_vett.get("cespcatiniz").setText("Z5C");
			app.txt_vett.get("cespcatfine").setText("Z5C");
			app.cmb_vett.get("tipostampa").setSelectedIndex(1);
		});
		// Posted, not waited for, so the test thread can go on to poll for the export dialog that
		// the click opens.
		SwingUtilities.invokeLater(() -> app.baseform.getToolBar().btntb_export.doClick());
		return exportDialog();
	}

	/** The first component of that class in the dialog of class win, once it shows. */
	static <T> T inDialog(Class<?> win, Class<T> cls) throws Exception {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			// Returns the component from the first showing window of class win that contains one.
			for (Window w : Window.getWindows()) if (win.isInstance(w) && w.isShowing() && find(w, cls) != null) return find(w, cls);
		}
		throw new AssertionError(win + " not shown " + MESSAGES);
	}

	/** Chooses CSV and the operation, confirms, then types the recipient in the dialog that follows and sends. */
	static void invia(Popup_Export dlg, JRadioButton oper, Class<?> win, String dest) throws Exception {
		MESSAGES.clear();
		edt(() -> { dlg.cmb_export.setSelectedIndex(Popup_Export.EXP_CSV); oper.setSelected(true); dlg.btn_conferma.doClick(); });
		// The first MyTextField and MyButton of the follow-up dialog serve as the recipient field
		// and the send button.
		JTextField a = inDialog(win, MyTextField.class);
		JButton btn = inDialog(win, MyButton.class);
		// Posted so the send runs on the event thread while callers poll MESSAGES for its outcome.
		SwingUtilities.invokeLater(() -> { a.setText(dest); btn.doClick(); });
	}

	@Test
	void reportCsv() throws Exception {
		File csv = export(cespiti(), Popup_Export.EXP_CSV);
		List<String> lines = Files.readAllLines(csv.toPath());
		csv.delete();
		// A header line plus one data row, because the category range is limited to Z5C, which has
		// one movement.
		assertEquals(2, lines.size(), lines.toString());
		// Columns are found by header name, so their order in the ';'-separated file does not
		// matter.
		List<String> head = List.of(lines.get(0).split(";")), row = List.of(lines.get(1).split(";"));
		assertEquals("Tornio Z5", row.get(head.indexOf("cespanagr_desccespite")));
		assertEquals("1234.5", row.get(head.indexOf("cespmov_impoquota")));
		assertEquals(dtoper(), row.get(head.indexOf("cespmov_dtoper")));
	}

	@Test
	void certificateHtmlKeepsMarkupCharactersAsText() throws Exception {
		// The finally block restores LOTZ5A so later certificate tests still see the original lot.
		sql(Globs.DB.CONN_DBAZI, "UPDATE anacap SET anacap_lotmac = 'Z5<A&B>' WHERE anacap_specie = 'Z5SP'");
		try {
			certificato((mac0100) open("mac0100"), "Esporta PDF /Invia Email");
			File html = export(exportDialog(), Popup_Export.EXP_HTML);
			String text = Files.readString(html.toPath());
			html.delete();
			// The lot must appear inside a table cell with <, & and > written as entities.
			assertTrue(text.contains("<td>Z5&lt;A&amp;B&gt;</td>"), text);
		} finally {
			sql(Globs.DB.CONN_DBAZI, "UPDATE anacap SET anacap_lotmac = 'LOTZ5A' WHERE anacap_specie = 'Z5SP'");
		}
	}

	@Test
	void reportXlsx() throws Exception {
		File xlsx = export(cespiti(), Popup_Export.EXP_XLSX);
		assertTrue(xlsx.getName().endsWith(".xlsx"), xlsx.getName());
		try (Workbook wb = WorkbookFactory.create(xlsx)) {
			Sheet sheet = wb.getSheetAt(0);
			// getLastRowNum is zero-based, so 1 means a header row and one data row.
			assertEquals(1, sheet.getLastRowNum());
			List<String> head = new ArrayList<String>();
			sheet.getRow(0).forEach(c -> head.add(c.getStringCellValue()));
			assertEquals("Tornio Z5", sheet.getRow(1).getCell(head.indexOf("cespanagr_desccespite")).getStringCellValue());
			// The amount is read as a string cell, so this also requires it to be stored as text.
			assertEquals("1234.5", sheet.getRow(1).getCell(head.indexOf("cespmov_impoquota")).getStringCellValue());
		} finally {
			xlsx.delete();
		}
	}

	@Test
	void reportByEmail() throws Exception {
		// Port 0 lets the system pick a free port; the port actually bound is written into
		// tabmail.
		ServerSocket smtp = SmtpServer.start(0);
		String email = Globs.UTENTE.getString("utenti_email");
		// Adds a sender account aimed at the stub and gives admin that address; the original
		// address was saved just above.
		sql(Globs.DB.CONN_DBGEN, "INSERT INTO tabmail (tabmail_address, tabmail_smtpname, tabmail_smtpport) VALUES ('z5@negozio.example', 'localhost', '" + smtp.getLocalPort() + "')",
				"UPDATE utenti SET utenti_email = 'z5@negozio.example' WHERE utenti_name = 'admin'");
		try {
			Popup_Export dlg = cespiti();
			invia(dlg, dlg.rad_mail, Popup_Mail.class, "studio@commercialista.example");
			// Waits up to about ten seconds for the success message, then takes the latest mail
			// the stub received.
			for (int i = 0; i < 100 && !MESSAGES.contains("E-mail inviata correttamente."); i++) Thread.sleep(100);
			SmtpServer.Mail mail = SmtpServer.RECEIVED.get(SmtpServer.RECEIVED.size() - 1);
			assertEquals("[studio@commercialista.example]", mail.to().toString());
			// The raw data is parsed back into a MIME message, and the body part at index 1 is
			// checked as the attachment.
			MimeMultipart parts = (MimeMultipart) new MimeMessage(null, new ByteArrayInputStream(mail.data().getBytes())).getContent();
			assertEquals(dlg.getFile().getName(), parts.getBodyPart(1).getFileName());
			assertTrue(new String(parts.getBodyPart(1).getInputStream().readAllBytes()).contains("Tornio Z5"));
		} finally {
			// JSONObject.quote wraps the saved address in double quotes to form the SQL literal.
			sql(Globs.DB.CONN_DBGEN, "DELETE FROM tabmail WHERE tabmail_address = 'z5@negozio.example'", "UPDATE utenti SET utenti_email = " + JSONObject.quote(email) + " WHERE utenti_name = 'admin'");
			smtp.close();
		}
	}

	@Test
	void reportByWhatsApp() throws Exception {
		// Starts the stub on a free port; its URL becomes the API host of the WhatsApp account.
		HttpServer server = ChatServer.start(0);
		sql(Globs.DB.CONN_DBGEN, "INSERT INTO whatsappacc (whatsappacc_mittente, whatsappacc_api_forn, whatsappacc_api_host, whatsappacc_api_token, whatsappacc_api_proid)"
				+ " VALUES ('Z5WA', 1, 'http://localhost:" + server.getAddress().getPort() + "', 'tokz5', 'proz5')");
		// A full copy of the user settings, put back over the changed keys in finally.
		MyHashMap old = new MyHashMap();
		old.putAll(Globs.UTENTE);
		Globs.UTENTE.put("utenti_whatsapp", "Z5WA");
		Globs.UTENTE.put("utenti_smsabil", true);
		try {
			Popup_Export dlg = cespiti();
			invia(dlg, dlg.rad_what, WhatsAppDialog.class, "333 1234567");
			for (int i = 0; i < 100 && !MESSAGES.contains("Messaggio WhatsApp inviato."); i++) Thread.sleep(100);
			Map<String, String> sent = ChatServer.SENT.get(ChatServer.SENT.size() - 1);
			// "333 1234567" has to reach the server as "393331234567", with the spaces gone and 39
			// in front.
			assertEquals("393331234567 " + dlg.getFile().getName(), sent.get("to") + " " + sent.get("file"));
			// The attachment arrives Base64-encoded, so it is decoded before the content check.
			assertTrue(new String(Base64.getDecoder().decode(sent.get("data"))).contains("Tornio Z5"), sent.toString());
		} finally {
			Globs.UTENTE.putAll(old);
			sql(Globs.DB.CONN_DBGEN, "DELETE FROM whatsappacc WHERE whatsappacc_mittente = 'Z5WA'");
			server.stop(0);
		}
	}
}
