/*
 * Tests Gest_Intra on its own. Lines of one sale invoice are collected with add_intra_row, written
 * as Intrastat movements of a single registration by scrivi_movimenti, then removed by
 * annulla_movimenti. row builds each line with fixed document and customer fields, and a test
 * changes only the fields that matter to it.
 */
package program.contabilitue0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;

class GestIntraTest extends ProgramTest {

	/**
	 * Every key gets the "intramov_" prefix. The pairs in kv are put after the defaults, so they
	 * replace them, e.g. row("typebenser", 1) turns a line into a service.
	 */
	static MyHashMap row(Object... kv) {
		MyHashMap r = new MyHashMap();
		for (String k : new String[] {"doccode", "rifdoccode"}) r.put("intramov_" + k, "FTH17");
		for (String k : new String[] {"docdate", "rifdocdate"}) r.put("intramov_" + k, "2092-05-09");
		for (String k : new String[] {"docnum", "rifdocnum"}) r.put("intramov_" + k, 12);
		r.put("intramov_clifortype", 0);
		r.put("intramov_cliforcode", 91701);
		r.put("intramov_typeoperaz", 1);
		for (int i = 0; i < kv.length; i += 2) r.put("intramov_" + kv[i], kv[i + 1]);
		return r;
	}

	/** A sale invoice of two lines of the same goods and one service, registered as number 7 of 10 May 2092. */
	@Test
	void invoiceRowsWrittenAndCancelled() throws Exception {
		Gest_Intra gi = new Gest_Intra(Globs.DB.CONN_DBAZI, null, new Gest_Lancio("h17"));
		assertEquals(0, gi.add_intra_row(false, null, true, row("importo", 1000.5, "massanetta", 10.0, "nomenclcomb", "02013000")));
		assertEquals(0, gi.add_intra_row(false, null, true, row("importo", 500.25, "massanetta", 5.0, "nomenclcomb", "02013000")));
		assertEquals(1, gi.add_intra_row(false, null, true, row("importo", 80.0, "nomenclcomb", "02023000")));
		assertEquals(0, gi.add_intra_row(false, null, true, row("typebenser", 1, "importo", 200.0, "servcode", "100000")));
		assertTrue(gi.scrivi_movimenti(Globs.DB.CONN_DBAZI, null, "h17", "10/05/2092", 7));
		// Lines with the same goods code are merged: amount 1000.5 + 500.25 = 1500.75 and net mass
		// 10 + 5 = 15, in row 1. The 80 line with another code becomes row 2, and the service
		// becomes row 3. Every row gets the registration date as its reference date.
		assertEquals("1 0 1500.75 15 2092-05-10|2 0 80 0 2092-05-10|3 1 200 0 2092-05-10", Con1200Test.val("SELECT GROUP_CONCAT(CONCAT_WS(' ', intramov_riga,"
			+ " intramov_typebenser, intramov_importo, intramov_massanetta, intramov_rifdocdtreg) ORDER BY intramov_riga SEPARATOR '|') FROM AZI.intramov"
			+ " WHERE intramov_dtreg = '2092-05-10' AND intramov_numreg = 7"));
		assertTrue(Gest_Intra.annulla_movimenti(Globs.DB.CONN_DBAZI, null, "h17", "10/05/2092", 7));
		// The count is over the whole registration date, so no row of that registration may be
		// left.
		assertEquals("0", Con1200Test.val("SELECT COUNT(*) FROM AZI.intramov WHERE intramov_dtreg = '2092-05-10'"));
	}
}
