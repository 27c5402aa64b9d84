/*
 * Runs ArbitekApi against an in-process ArbitekServer on a free local port, sends a customer and
 * two versions of one article, and reads both back by code; the finally block stops the server
 * whatever the outcome.
 */
package program.utility.arbitek;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import program.ProgramTest;
import program.globs.MyHashMap;
import stubs.ArbitekServer;

class ArbitekApiTest extends ProgramTest {

	/**
	 * Takes the arguments in pairs as key and value, so an odd count ends in
	 * ArrayIndexOutOfBoundsException and a key that is not a String ends in ClassCastException.
	 */
	static MyHashMap map(Object... kv) {
		MyHashMap m = new MyHashMap();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** A customer and an article sent to the service named by the account, read back by their codes. */
	@Test
	void customerAndArticleSentAndReadBack() throws Exception {
		HttpServer server = ArbitekServer.start(0);
		try {
			String host = "http://localhost:" + server.getAddress().getPort() + "/";
			ArbitekApi api = new ArbitekApi(map("host", host, "user", "h17", "pass", "segreta", "ctxt", "demo"));
			api.postClifor(0, map("clifor_code", 91701, "clifor_codetype", 0, "clifor_ragsoc", "Kunde h17", "clifor_ragnaz", "DE",
				"clifor_ragcom", "Berlin", "clifor_email_fat", "kunde@example.com", "clifor_ftelcode", "XXXXXXX"));
			MyHashMap back = api.getCliforById(91701);
			MyHashMap master = (MyHashMap) back.get("GeneralMasterData");
			MyHashMap address = (MyHashMap) ((ArrayList<?>) master.get("Indirizzi")).get(0);
			// The checked fields are joined with spaces so that one assertion shows all of them
			// when it fails.
			assertEquals("Kunde h17 Berlin kunde@example.com 86.0 XXXXXXX", master.getString("RagSoAnag") + " " + address.getString("Citta") + " "
				+ address.getString("Email") + " " + address.getDouble("StatoCg07") + " " + back.getString("CodiceSDI"));
			api.postAnapro(0, map("anapro_code", "H17ART", "anapro_descript", "Salame h17", "anapro_iva", "10"));
			// The second call has 1 and the same code, and the read below checks that it left the
			// later description.
			api.postAnapro(1, map("anapro_code", "H17ART", "anapro_descript", "Salame piccante h17", "anapro_iva", "10"));
			assertEquals("Salame piccante h17", api.getAnaproById("H17ART").getString("CurrentDescription"));
		} finally {
			server.stop(0);
		}
	}
}
