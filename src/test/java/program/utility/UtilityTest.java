/*
 * Exercises utility programs and outgoing channels against the database and local test servers on
 * free ports. The features covered are a typed update, company creation, an assistant chat, SMS,
 * e-mail and chat messages, translated messages and spell checking. settings writes the columns,
 * logs in again so the program reloads them, and returns the old values, which each finally passes
 * back in. Windows are reached by polling every showing window through comp and button. Any press
 * that opens a dialog is clicked with invokeLater, so the test thread can keep waiting. sql
 * rewrites AZI. to the company database, so one connection reaches both databases.
 */
package program.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import program.ProgramTest;
import program.contabilitue0.con1200;
import program.globs.Application;
import program.globs.Gest_ToolBar;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.globs.componenti.mytableinput.MyTableInput;
import program.provvigioni.ges0100;
import program.utility.ai.ChatAI;
import program.utility.sendemail.Popup_Mail;
import program.utility.sms.SmsDlg;
import program.utility.sms.SmsRep;
import program.utility.whatsapp.WhatsAppDialog;
import program.vari.Main;
import stubs.AiServer;
import stubs.ChatServer;
import stubs.SmsServer;
import stubs.SmtpServer;

class UtilityTest extends ProgramTest {

	/** Runs a statement on the server (AZI. is the company database); a SELECT gives its first value. */
	static String sql(String q) throws Exception {
		// Every statement runs on CONN_DBGEN; the AZI. prefix is how a query reaches the company
		// database through that connection.
		try (Statement st = Globs.DB.CONN_DBGEN.createStatement()) {
			q = q.replace("AZI.", Globs.DB.DBAZI_NAME + ".");
			// Only text that starts with SELECT in upper case is read as a query; anything else
			// runs as an update and gives null.
			if (!q.startsWith("SELECT")) { st.executeUpdate(q); return null; }
			ResultSet rs = st.executeQuery(q);
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Sets columns of the row of table (returns the old values) and logs in again, as a new start would read them. */
	static String[] settings(String table, String key, String[] cols, String... vals) throws Exception {
		String[] old = new String[cols.length];
		for (int i = 0; i < cols.length; i++) {
			// Each old value is read before its column is overwritten, so the returned array can
			// be passed back in finally to restore the row.
			old[i] = sql("SELECT " + cols[i] + " FROM " + table + " WHERE " + key);
			// JSONObject.quote wraps each value in double quotes with escapes, and a null value
			// becomes SQL NULL; vals needs at least as many items as cols.
			sql("UPDATE " + table + " SET " + cols[i] + " = " + (vals[i] == null ? "NULL" : JSONObject.quote(vals[i])) + " WHERE " + key);
		}
		// Logging in again reloads the user and company settings; the assertion expects login to
		// give null.
		assertEquals(null, Main.login("admin", "admin"));
		return old;
	}

	static void waitFor(BooleanSupplier cond) throws Exception {
		// Polls up to 100 times every 100 ms, about ten seconds, then asserts, with the messages
		// shown so far as the failure text.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(cond.getAsBoolean(), MESSAGES.toString());
	}

	/** Waits for a message containing text, and for the watcher to answer it. */
	static void waitMessage(String text) throws Exception {
		waitFor(() -> MESSAGES.stream().anyMatch(m -> m.contains(text)));
		Thread.sleep(300);
	}

	static Stream<Component> all(Component c) {
		// Depth-first stream of c and all its descendants, with c first.
		return Stream.concat(Stream.of(c), c instanceof Container ? Arrays.stream(((Container) c).getComponents()).flatMap(UtilityTest::all) : Stream.empty());
	}

	/** Waits for a showing component of that class, in any window, that matches. */
	static <T> T comp(Class<T> cls, Predicate<T> p) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				for (Object c : all(w).filter(c -> cls.isInstance(c) && c.isShowing()).toArray()) if (p.test(cls.cast(c))) return cls.cast(c);
			Thread.sleep(100);
		}
		// After 100 rounds of 100 ms the test fails, naming the class and the messages shown.
		return fail(cls.getSimpleName() + " not shown; " + MESSAGES);
	}

	/** The button with that text or tooltip in a window of class win. */
	static AbstractButton button(Class<?> win, String text) throws Exception {
		// The button's window must be an instance of win, so JFrame or Window matches any window
		// of that kind; text is compared with the label and with the tooltip.
		return comp(AbstractButton.class, b -> win.isInstance(SwingUtilities.getWindowAncestor(b)) && (text.equals(b.getText()) || text.equals(b.getToolTipText())));
	}

	/** Elabora, confirmed with the password: the update runs and its outcome is logged; an empty query is refused. */
	@Test
	void uti9700RunsTheTypedUpdate() throws Exception {
		// A separate database keeps the typed update away from program tables; finally drops it.
		sql("CREATE DATABASE zz_h18_uti");
		try {
			sql("CREATE TABLE zz_h18_uti.t (id INT PRIMARY KEY, v VARCHAR(10))");
			sql("INSERT INTO zz_h18_uti.t VALUES (1, 'prima')");
			uti9700 app = (uti9700) open("uti9700");
			// The second pass runs an empty query, and the value stays dopo, so the check holds in
			// both passes.
			for (String query : new String[] {"UPDATE zz_h18_uti.t SET v = 'dopo' WHERE id = 1", ""}) {
				MESSAGES.clear();
				// Each pass takes two answers: Si for the confirmation, then Conferma with the
				// admin password.
				ANSWERS.add("Si");
				ANSWERS.add("Conferma|admin");
				edt(() -> { app.txa_vett.get("query").setText(query); app.btn_vett.get("elabora").doClick(); });
				waitMessage("Elaborazione terminata.");
				assertEquals("dopo", sql("SELECT v FROM zz_h18_uti.t WHERE id = 1"));
			}
			String log = app.txa_vett.get("logtext").getText();
			// The empty query is logged with the server's error text, and the run ends reporting
			// errors.
			assertTrue(log.contains("Query was empty") && log.endsWith("Elaborazione terminata con errori."), log);
			// no Esci button: the tab's own button closes it, with its connection
			closeTab(app);
			// An index of -1 means the tab is gone; the program's own connection must be closed
			// too.
			assertTrue(Main.tabprog.indexOfComponent(app) == -1 && app.conn.isClosed());
		} finally {
			sql("DROP DATABASE zz_h18_uti");
		}
	}

	/** An existing company code is refused; a new one is refused without a licence, and nothing is created. */
	@Test
	void uti9900RefusesWithoutLicence() throws Exception {
		uti9900 app = (uti9900) open("uti9900");
		// Each case pairs the typed company code with the message that refuses it.
		String[][] cases = {{"demo", "Il codice azienda specificato esiste"}, {"zz_h18_new", "Licenza non presente nel database delle licenze"}};
		for (String[] c : cases) {
			MESSAGES.clear();
			ANSWERS.add("Conferma|admin");
			edt(() -> { app.txt_vett.get("azienda_code").setText(c[0]); app.txt_vett.get("azienda_ragpiva").setText("01234567890"); });
			// Looked up among the showing windows on every pass.
			AbstractButton elabora = button(JFrame.class, "Elabora");
			edt(elabora::doClick);
			waitMessage(c[1]);
		}
		// After both refusals, neither the database nor its tabdbs row exists.
		assertFalse(Globs.DB.checkExistDB("azienda_zz_h18_new"));
		assertEquals(null, sql("SELECT tabdbs_name FROM tabdbs WHERE tabdbs_name = 'azienda_zz_h18_new'"));
		// finalize is called directly on the event thread to close the program.
		edt(app::finalize);
	}

	/** The request typed in the shared chat window reaches the assistants host of the settings, and its answer is shown. */
	@Test
	void ai0100ChatsThroughTheSettingsHost() throws Exception {
		HttpServer server = AiServer.start(0);
		String[] cols = {"aziconf_openai_host", "aziconf_openai_apikey", "aziconf_openai_assistid1"};
		// The host points at the local server on its free port, and the assistant id starts empty.
		String[] old = settings("AZI.aziconf", "aziconf_code = '0'", cols, "http://localhost:" + server.getAddress().getPort() + "/", "h18-key", "");
		try {
			Application app = open("ai0100");
			edt(() -> app.btn_vett.get("elabora").doClick());
			// The empty chat shows its placeholder label once the window is ready.
			comp(JLabel.class, l -> l.getText().contains("Ancora nessun messaggio"));
			MyTextArea txa = comp(MyTextArea.class, t -> SwingUtilities.getWindowAncestor(t) == Main.chatai);
			AbstractButton send = button(ChatAI.class, "Invia messaggio (CTRL + INVIO)");
			edt(() -> { txa.setText("Quanto costa la spedizione?"); send.doClick(); });
			// Takes the message list of the first thread the server holds; the list is polled
			// afterwards, so entries added later count.
			List<JSONObject> sent = AiServer.MESSAGES.values().iterator().next();
			// Two entries are expected: the user's message and the reply.
			waitFor(() -> sent.size() == 2);
			// The user's text sits in content[0].text.value of the first entry.
			assertEquals("user:Quanto costa la spedizione?", sent.get(0).getString("role") + ":" + sent.get(0).getJSONArray("content").getJSONObject(0).getJSONObject("text").getString("value"));
			MyTableInput chat = comp(MyTableInput.class, t -> SwingUtilities.getWindowAncestor(t) == Main.chatai);
			waitFor(() -> chat.getRowCount() == 2 && ((MyHashMap) chat.getValueAt(1, 0)).getString("role").equals("assistant"));
			// The assistant id, empty at the start, now agrees between Globs.AZICONF and the
			// aziconf row.
			assertEquals(Globs.AZICONF.getString("aziconf_openai_assistid1"), sql("SELECT aziconf_openai_assistid1 FROM AZI.aziconf"));
			// with the host down the send fails, and the typed text stays to be sent again
			server.stop(0);
			edt(() -> { txa.setText("E per l'estero?"); send.doClick(); });
			// Errore generico is what the failed send shows.
			waitMessage("Errore generico.");
			assertEquals("E per l'estero?", txa.getText());
			edt(() -> { Main.chatai.dispose(); app.finalize(); });
		} finally {
			// Passing old restores the three columns and logs in again.
			settings("AZI.aziconf", "aziconf_code = '0'", cols, old);
			// The chat's stored parameters for admin are removed as well.
			sql("DELETE FROM parapps WHERE parapps_applic = 'ChatAI' AND parapps_utente = 'admin'");
			// Stopped here too, for the case where an assertion failed before the earlier stop.
			server.stop(0);
		}
	}

	/** From an agent's mobile number, Invio SMS sends the typed text through the gateway of each provider setting, archives and reports it. */
	@Test
	void smsFromTheAgentsScreen() throws Exception {
		HttpServer server = SmsServer.start(0);
		String host = "http://localhost:" + server.getAddress().getPort();
		String[] cols = {"aziconf_smsforn", "aziconf_smshost", "aziconf_smsuser", "aziconf_smspass", "aziconf_smsalias", "aziconf_smsquality"};
		// SMS sending is enabled for admin before any provider pass; old stays null until the
		// first pass saves the company values, so finally restores only what was changed.
		String[] olduser = settings("utenti", "utenti_name = 'admin'", new String[] {"utenti_smsabil"}, "1"), old = null;
		try {
			// Provider codes 0, 1 and 3 each send through the same server.
			for (String forn : new String[] {"0", "1", "3"}) {
				String[] prev = settings("AZI.aziconf", "aziconf_code = '0'", cols, forn, host, "h18", "segreta", "H18SHOP", "0");
				if (old == null) old = prev;
				Application app = open("ges0100");
				// Fills the agent's mobile number and presses its SMS button in one task, which
				// opens the popup.
				edt(() -> { app.txt_vett.get("tabage_telefono_3").setText("3331234567"); app.btn_vett.get("tabage_telefono_3_sms")
						.dispatchEvent(new MouseEvent(app.btn_vett.get("tabage_telefono_3_sms"), MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)); });
				AbstractButton item = button(Window.class, "Invio SMS");
				SwingUtilities.invokeLater(item::doClick);
				MyTextArea testo = comp(MyTextArea.class, t -> SwingUtilities.getWindowAncestor(t) instanceof SmsDlg);
				AbstractButton invia = button(SmsDlg.class, "Invia");
				// The quotes in the text check that it reaches the server and the archive as
				// typed.
				SwingUtilities.invokeLater(() -> { testo.setText("Consegna \"domani\" alle 9, fornitore " + forn); invia.doClick(); });
				// Waits until the report shows its single row.
				JTable report = comp(JTable.class, t -> SwingUtilities.getWindowAncestor(t) instanceof SmsRep && t.getRowCount() == 1);
				assertEquals("3331234567 - OK", report.getValueAt(0, 0));
				AbstractButton ok = button(SmsRep.class, "Ok");
				edt(ok::doClick);
				Map<String, Object> sms = SmsServer.SENT.get(SmsServer.SENT.size() - 1);
				// The server records the provider code as a number, the alias as sender, the
				// recipient list and the text.
				assertEquals(Map.of("forn", Integer.valueOf(forn), "sender", "H18SHOP", "to", List.of("3331234567"), "text", "Consegna \"domani\" alle 9, fornitore " + forn), sms);
				assertEquals("OK", sql("SELECT arcsms_esito FROM AZI.arcsms WHERE arcsms_alias = 'H18SHOP' AND arcsms_testo LIKE '%fornitore " + forn + "'"));
				edt(app::finalize);
			}
			// The credit left on the server after the three sends.
			assertEquals(97, SmsServer.credit);
		} finally {
			// Restored only when at least one pass saved the old values.
			if (old != null) settings("AZI.aziconf", "aziconf_code = '0'", cols, old);
			settings("utenti", "utenti_name = 'admin'", new String[] {"utenti_smsabil"}, olduser);
			sql("DELETE FROM AZI.arcsms WHERE arcsms_alias = 'H18SHOP'");
			server.stop(0);
		}
	}

	/** The INTRA file, sent by e-mail from con1200 with the user's tabmail account, reaches the SMTP host of the account as typed. */
	@Test
	void emailOfTheIntraFile() throws Exception {
		ServerSocket smtp = SmtpServer.start(0);
		// The account's SMTP host and port are the local server; the user's e-mail set below
		// selects this account.
		sql("INSERT INTO tabmail (tabmail_address, tabmail_smtpname, tabmail_smtpport) VALUES ('h18@negozio.example', 'localhost', '" + smtp.getLocalPort() + "')");
		// A foreign customer, a protocol counter and one INTRA movement give con1200 data to
		// export.
		sql("INSERT INTO AZI.clifor (clifor_codetype, clifor_code, clifor_ragsoc, clifor_ragnaz, clifor_ragpiva) VALUES (0, 91801, 'Kunde h18', 'DE', 'DE111222333')");
		sql("INSERT INTO AZI.tabprot (tabprot_code, tabprot_anno, tabprot_lastprot) VALUES ('H18P', '2092', 0)");
		sql("INSERT INTO AZI.intramov (intramov_dtreg, intramov_numreg, intramov_riga, intramov_clifortype, intramov_cliforcode, intramov_typeoperaz,"
				+ " intramov_typebenser, intramov_importo, intramov_nomenclcomb) VALUES ('2092-03-10', 1, 1, 0, 91801, 1, 0, 700, '02013000')");
		String[] email = {"utenti_email"}, azi = {"azienda_ragpiva", "azienda_ragcf", "azienda_intra_protinvio"};
		// The user's address picks the mail account, and the company's tax codes and the H18P
		// protocol are set for the export.
		String[] oldu = settings("utenti", "utenti_name = 'admin'", email, "h18@negozio.example"), olda = settings("AZI.azienda", "azienda_code = '0'", azi, "01234567890", "01234567890", "H18P");
		// The file the export is expected to write under PATH_FLUSSI; finally deletes it.
		File file = new File(Globs.PATH_FLUSSI + "H18A0326.I01");
		try {
			con1200 app = (con1200) open("con1200");
			// The period choice, year, code and file date are set before the file is generated.
			edt(() -> { app.cmb_vett.get("dfperiodo").setSelectedIndex(2); app.txt_vett.get("annoelab").setText("2092");
				app.txt_vett.get("utabil").setText("H18A"); app.txt_vett.get("dtflusso").setMyText("2092-03-26"); });
			ANSWERS.add("Si");
			// The second answer picks sending the file by e-mail.
			ANSWERS.add("Invia il file per Email");
			edt(() -> app.btn_vett.get("telemgen").doClick());
			// The first text field of the mail popup takes the recipient.
			MyTextField a = comp(MyTextField.class, t -> SwingUtilities.getWindowAncestor(t) instanceof Popup_Mail);
			AbstractButton invia = button(Popup_Mail.class, "Invia");
			SwingUtilities.invokeLater(() -> { a.setText("studio@commercialista.example"); invia.doClick(); });
			waitMessage("E-mail inviata correttamente.");
			SmtpServer.Mail mail = SmtpServer.RECEIVED.get(SmtpServer.RECEIVED.size() - 1);
			assertEquals("h18@negozio.example -> [studio@commercialista.example]", mail.from() + " -> " + mail.to());
			// The raw data the SMTP server received is parsed back into a MIME message, so its
			// subject, body and attachment can be checked.
			MimeMessage msg = new MimeMessage(null, new ByteArrayInputStream(mail.data().getBytes()));
			MimeMultipart parts = (MimeMultipart) msg.getContent();
			assertEquals("File Telematico per Comunicazione Intrastat", msg.getSubject());
			assertTrue(parts.getBodyPart(0).getContent().toString().contains("del 2092"), parts.getBodyPart(0).getContent().toString());
			assertEquals("H18A0326.I01", parts.getBodyPart(1).getFileName());
			// The attachment's text equals the file written on disk.
			assertEquals(Files.readString(file.toPath()), new String(parts.getBodyPart(1).getInputStream().readAllBytes()));
			edt(() -> app.baseform.getToolBar().btntb_exit.doClick());
		} finally {
			settings("utenti", "utenti_name = 'admin'", email, oldu);
			settings("AZI.azienda", "azienda_code = '0'", azi, olda);
			sql("DELETE FROM tabmail WHERE tabmail_address = 'h18@negozio.example'");
			sql("DELETE FROM AZI.clifor WHERE clifor_codetype = 0 AND clifor_code = 91801");
			sql("DELETE FROM AZI.tabprot WHERE tabprot_code = 'H18P'");
			sql("DELETE FROM AZI.intramov WHERE intramov_dtreg = '2092-03-10' AND intramov_cliforcode = 91801");
			file.delete();
			smtp.close();
		}
	}

	/** From an agent's number, Invio Messaggio sends the typed text with the user's WhatsApp account, through each provider's API form. */
	@Test
	void whatsAppFromTheAgentsScreen() throws Exception {
		HttpServer server = ChatServer.start(0);
		// The account's API host is the local chat server; its token and ids make up the request
		// paths checked below.
		sql("INSERT INTO whatsappacc (whatsappacc_mittente, whatsappacc_api_host, whatsappacc_api_token, whatsappacc_api_proid, whatsappacc_api_devid)"
				+ " VALUES ('H18WA', 'http://localhost:" + server.getAddress().getPort() + "/', 'tok18', 'pro18', 'dev18')");
		String[] wa = {"utenti_whatsapp"}, old = settings("utenti", "utenti_name = 'admin'", wa, "H18WA");
		// For providers 1 to 4: the typed 333 1234567 is sent with the space removed and 39 put
		// before it, and for the last two with a leading + as well.
		String[] paths = {"/pro18/messages", "/pro18/dev18/sendMessage", "/dev18/messages/chat", "/v1/messages"}, to = {"393331234567", "393331234567", "+393331234567", "+393331234567"};
		try {
			for (int forn = 1; forn <= 4; forn++) {
				// Changes the account's provider in place before this pass opens the agent screen.
				sql("UPDATE whatsappacc SET whatsappacc_api_forn = " + forn + " WHERE whatsappacc_mittente = 'H18WA'");
				Application app = open("ges0100");
				AbstractButton wabtn = app.btn_vett.get("tabage_telefono_3_wa");
				edt(() -> { app.txt_vett.get("tabage_telefono_3").setText("333 1234567"); wabtn.dispatchEvent(new MouseEvent(wabtn, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)); });
				AbstractButton item = button(Window.class, "Invio Messaggio");
				SwingUtilities.invokeLater(item::doClick);
				MyTextArea testo = comp(MyTextArea.class, t -> SwingUtilities.getWindowAncestor(t) instanceof WhatsAppDialog);
				AbstractButton invia = button(WhatsAppDialog.class, "Invia");
				String text = "Ordine pronto, ritiro con API " + forn;
				// Cleared before sending, so waitMessage sees this pass's confirmation and not the
				// previous pass's.
				MESSAGES.clear();
				SwingUtilities.invokeLater(() -> { testo.setText(text); invia.doClick(); });
				waitMessage("Messaggio WhatsApp inviato.");
				// The server records the path it was called on, the recipient and the text.
				assertEquals(Map.of("path", paths[forn - 1], "to", to[forn - 1], "text", text), ChatServer.SENT.get(ChatServer.SENT.size() - 1));
				edt(app::finalize);
			}
		} finally {
			settings("utenti", "utenti_name = 'admin'", wa, old);
			sql("DELETE FROM whatsappacc WHERE whatsappacc_mittente = 'H18WA'");
			server.stop(0);
		}
	}

	/** A user whose language is English gets the program's messages from the English column of lang. */
	@Test
	void messagesInTheUsersLanguage() throws Exception {
		// Maps the Italian message shown for an empty company code to an English text unique to
		// this test.
		sql("INSERT INTO lang (lang_italiano, lang_english) VALUES ('Codice azienda obbligatorio.', 'Company code required (h18).')");
		String[] lang = {"utenti_language"}, old = settings("utenti", "utenti_name = 'admin'", lang, "lang_english");
		try {
			uti9900 app = (uti9900) open("uti9900");
			MESSAGES.clear();
			AbstractButton elabora = button(JFrame.class, "Elabora");
			edt(elabora::doClick);
			// Elabora with no company code shows that message, translated.
			assertEquals("[Company code required (h18).]", MESSAGES.toString());
			edt(app::finalize);
		} finally {
			settings("utenti", "utenti_name = 'admin'", lang, old);
			sql("DELETE FROM lang WHERE lang_italiano = 'Codice azienda obbligatorio.'");
		}
	}

	/** A word of an agent's notes missing from the dictionary of the user's language is underlined, and right-clicked offers the closest word, which replaces it. */
	@Test
	void spellCheckOfTheNotes() throws Exception {
		// The words are stored in lower case; the capitalised Lieferung offered below shows that
		// the suggestion follows the case of the typed word.
		sql("INSERT INTO dizionario (dizionario_lingua, dizionario_parola) VALUES ('de', 'lieferung'), ('de', 'morgen'), ('de', 'liefern')");
		// lang_deutsch makes the checker use the de words.
		String[] lang = {"utenti_language"}, old = settings("utenti", "utenti_name = 'admin'", lang, "lang_deutsch");
		try {
			ges0100 app = (ges0100) open("ges0100");
			Gest_ToolBar tb = app.baseform.getToolBar();
			edt(tb.btntb_nuovo::doClick);
			// The agent is saved with a code first, so the notes belong to a saved record.
			edt(() -> { app.txt_vett.get("tabage_code").setText("H18A"); tb.btntb_salva.doClick(); });
			MyTextArea note = app.txa_vett.get("tabage_note");
			edt(() -> note.setText("Lieferrung morgen"));
			// An empty task on the event thread lets the queued check run before the highlights
			// are read.
			edt(() -> {});
			List<String> marked = new ArrayList<String>();
			// Highlights are read on the event thread, and each is turned into the text it covers.
			edt(() -> { for (Highlighter.Highlight h : note.getHighlighter().getHighlights()) marked.add(note.getText().substring(h.getStartOffset(), h.getEndOffset())); });
			assertEquals("[Lieferrung]", marked.toString());
			// opened from the keyboard (the form lies below the test screen): the caret picks the word
			edt(() -> { note.setCaretPosition(3); note.getComponentPopupMenu().show(note, 0, 0); });
			AbstractButton sugg = button(Window.class, "Lieferung");
			edt(sugg::doClick);
			// Lets the replacement and the new check finish before the text is read.
			edt(() -> {});
			assertEquals("Lieferung morgen", note.getText());
			assertEquals(0, note.getHighlighter().getHighlights().length);
			edt(app::finalize);
		} finally {
			// admin gets back the old language, and the dictionary rows are removed.
			settings("utenti", "utenti_name = 'admin'", lang, old);
			sql("DELETE FROM dizionario WHERE dizionario_lingua = 'de' AND dizionario_parola IN ('lieferung', 'morgen', 'liefern')");
		}
	}
}
