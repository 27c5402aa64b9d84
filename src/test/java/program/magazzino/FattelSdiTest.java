/*
 * Checks sendFattelSdi from confirmation to delivery on two channels, against local SMTP and HTTP
 * servers from the stubs package. params writes the felparams row that picks the channel and two
 * arcfel documents, one with XML and one without. send queues the confirmation, starts the send on
 * the event thread and polls until the report appears and the send lock is released. clean empties
 * both tables after each test. pec then inspects the received mail and its attachment, and
 * webService inspects the posted file and the error count for the document without XML.
 */
package program.magazzino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.sql.PreparedStatement;

import javax.swing.SwingUtilities;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import program.ProgramTest;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyProgressPanel;
import stubs.SdiServer;
import stubs.SmtpServer;

/** sendFattelSdi sends the XML of the document's arcfel row on the channel of felparams and reports the counts. */
class FattelSdiTest extends ProgramTest {
	/**
	 * A header-only invoice document; the received attachment and post are compared with it whole,
	 * so any change of bytes on the way fails.
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:FatturaElettronica versione=\"FPR12\" "
			+ "xmlns:p=\"http://ivaservizi.agenziaentrate.gov.it/docs/xsd/fatture/v1.2\"><FatturaElettronicaHeader/></p:FatturaElettronica>";

	/**
	 * Binds the values of p to the placeholders in order, starting at index 1.
	 */
	static void sql(String q, Object... p) throws Exception {
		try (PreparedStatement ps = Globs.DB.CONN_DBAZI.prepareStatement(q)) {
			for (int i = 0; i < p.length; i++) ps.setObject(i + 1, p[i]);
			ps.executeUpdate();
		}
	}

	/** felparams with that channel and setting, the document H17/1 with its XML and H17/2 without. */
	static void params(int canale, String col, String val) throws Exception {
		// Emptied first so the send finds only the row inserted next.
		sql("DELETE FROM felparams");
		// The column name is joined into the SQL while the value is bound; params(3,
		// "felparams_sdiwshost", host) stores channel 3 with that host.
		sql("INSERT INTO felparams (felparams_sdicanaletype, " + col + ") VALUES (?, ?)", canale, val);
		// Both documents share code and date and differ only by number; number 2 has a NULL XML,
		// which webService expects to be counted as an error.
		sql("INSERT INTO arcfel (arcfel_doccode, arcfel_docdate, arcfel_docnum, arcfel_xmlfile) VALUES ('H17', '2092-05-04', 1, ?), ('H17', '2092-05-04', 2, NULL)", XML.getBytes("UTF-8"));
	}

	/** Confirms the send of document H17/num as the caller does; returns the report shown once the send is over. */
	static String send(int num) throws Exception {
		MESSAGES.clear();
		// The queued Si answers the send confirmation.
		ANSWERS.add("Si");
		MyHashMap doc = new MyHashMap();
		// The date is given here in day/month/year form while the rows hold it in the database
		// form; docgroup is empty.
		doc.put("arcfel_doccode", "H17"); doc.put("arcfel_docdate", "04/05/2092"); doc.put("arcfel_docnum", num); doc.put("arcfel_docgroup", "");
		Gest_Mag gm = new Gest_Mag(Globs.DB.CONN_DBAZI, null, new Gest_Lancio("mag0100"), null);
		// Queued rather than waited on, since the confirmation dialog is modal.
		SwingUtilities.invokeLater(() -> gm.sendFattelSdi(null, new MyProgressPanel(null), doc));
		// Waits up to about ten seconds for both the report and the release of the arcfel send
		// lock, so a later send or clean does not overlap one still running.
		for (int i = 0; i < 100 && (MESSAGES.stream().noneMatch(m -> m.contains("Documenti selezionati")) || Globs.DB.isLockDB(Globs.DB.CONN_DBAZI, "arcfel##FTELSENDSDI##") != null); i++)
			Thread.sleep(100);
		// When no report arrived, all messages are returned so the failing assertion shows what
		// was said instead.
		return MESSAGES.stream().filter(m -> m.contains("Documenti selezionati")).findFirst().orElse(MESSAGES.toString());
	}

	/**
	 * params removes felparams but not arcfel, so this is what deletes the H17 documents between
	 * tests.
	 */
	@AfterEach
	void clean() throws Exception {
		sql("DELETE FROM felparams");
		sql("DELETE FROM arcfel WHERE arcfel_doccode = 'H17'");
	}

	/** Channel 1: the XML goes as attachment from the user's mail account to the SdI's PEC address. */
	@Test
	void pec() throws Exception {
		// Port 0 lets the system pick a free port, which is then stored as the mail server's port.
		ServerSocket smtp = SmtpServer.start(0);
		sql("INSERT INTO azienda.tabmail (tabmail_address, tabmail_smtpname, tabmail_smtpport) VALUES ('h17@negozio.example', 'localhost', ?)", smtp.getLocalPort());
		String email;
		// The admin's address is kept so finally can put it back after the send used the test
		// address as sender.
		try (var rs = Globs.DB.CONN_DBAZI.createStatement().executeQuery("SELECT utenti_email FROM azienda.utenti WHERE utenti_name = 'admin'")) { rs.next(); email = rs.getString(1); }
		sql("UPDATE azienda.utenti SET utenti_email = 'h17@negozio.example' WHERE utenti_name = 'admin'");
		params(1, "felparams_sdipec", "sdi17@pec.example");
		try {
			String rep = send(1);
			assertTrue(rep.contains("inviati con successo:&nbsp;&nbsp;1") && rep.contains("errori di invio:&nbsp;&nbsp;0"), rep);
			// The last mail received is the one this send produced.
			SmtpServer.Mail mail = SmtpServer.RECEIVED.get(SmtpServer.RECEIVED.size() - 1);
			assertEquals("h17@negozio.example -> [sdi17@pec.example]", mail.from() + " -> " + mail.to());
			// Parses the raw SMTP data as a MIME message; body part 1 must be the XML attachment,
			// named code_number.xml.
			MimeMultipart parts = (MimeMultipart) new MimeMessage(null, new ByteArrayInputStream(mail.data().getBytes())).getContent();
			assertEquals("H17_1.xml", parts.getBodyPart(1).getFileName());
			assertEquals(XML, new String(parts.getBodyPart(1).getInputStream().readAllBytes(), "UTF-8"));
		} finally {
			sql("UPDATE azienda.utenti SET utenti_email = ? WHERE utenti_name = 'admin'", email);
			sql("DELETE FROM azienda.tabmail WHERE tabmail_address = 'h17@negozio.example'");
			smtp.close();
		}
	}

	/** Channel 3: the XML is posted to the web service's host; a document without XML is counted as an error. */
	@Test
	void webService() throws Exception {
		// Port 0 again picks a free port, written into felparams as the web service host.
		HttpServer sdi = SdiServer.start(0);
		params(3, "felparams_sdiwshost", "http://localhost:" + sdi.getAddress().getPort());
		try {
			String rep = send(1);
			assertTrue(rep.contains("inviati con successo:&nbsp;&nbsp;1") && rep.contains("errori di invio:&nbsp;&nbsp;0"), rep);
			SdiServer.File file = SdiServer.RECEIVED.get(SdiServer.RECEIVED.size() - 1);
			assertEquals("H17_1.xml", file.name());
			assertEquals(XML, file.xml());
			// Sends the document with no XML.
			rep = send(2);
			assertTrue(rep.contains("inviati con successo:&nbsp;&nbsp;0") && rep.contains("errori di invio:&nbsp;&nbsp;1"), rep);
			// Still one received file: the failed document was never posted.
			assertEquals(1, SdiServer.RECEIVED.size());
		} finally {
			sdi.stop(0);
		}
	}
}
