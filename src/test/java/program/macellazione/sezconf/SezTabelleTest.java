/*
 * Drives the sez0050 and sez0060 forms through the same toolbar sequence and checks each step
 * against the company database, read back with plain SQL. records inserts the species, category,
 * articles and barcode table the forms look up before any test runs, and cleanup deletes them
 * along with every row the forms saved. insertChangeFindDelete holds the shared scenario, and each
 * test supplies its key, field prefix and check query. lista connects a button press to the modal
 * Popup_Lista it opens, so a row can be picked without blocking the test thread.
 */
package program.macellazione.sezconf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Window;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.globs.Application;
import program.globs.Gest_ToolBar;
import program.globs.Globs;
import program.globs.Popup_Lista;

/** sez0050 (sections of a species category) and sez0060 (packagings) from the menu. */
class SezTabelleTest extends ProgramTest {

	/**
	 * Runs each statement in order on the company connection; the first one that throws leaves the
	 * later ones unrun.
	 */
	static void sql(String... queries) throws Exception {
		for (String q : queries) Globs.DB.CONN_DBAZI.createStatement().executeUpdate(q);
	}

	/**
	 * Returns the first column of the first row as text, or null when the query finds no row; the
	 * tests use that null to prove a deletion.
	 */
	static String read(String query) throws Exception {
		try (ResultSet rs = Globs.DB.CONN_DBAZI.createStatement().executeQuery(query)) { return rs.next() ? rs.getString(1) : null; }
	}

	/**
	 * Both forms validate against these rows: the species ZS with category ZC for the sez0050 key,
	 * the articles for the section and packaging codes, and the barcode table ZTAB chosen through
	 * its list.
	 */
	@BeforeAll
	static void records() throws Exception {
		sql("INSERT INTO macspecie (macspecie_code, macspecie_descript) VALUES ('ZS', 'Specie h15')",
			"INSERT INTO maccatspe (maccatspe_codespecie, maccatspe_codecatspe, maccatspe_descript) VALUES ('ZS', 'ZC', 'Categoria h15')",
			"INSERT INTO anapro (anapro_code, anapro_descript) VALUES ('ZSEZ1', 'Coscia h15'), ('ZSEZ2', 'Lombo h15'), ('ZCNF1', 'Vaschetta h15')",
			"INSERT INTO barcode128 (barcode128_applic, barcode128_codetab) VALUES ('ZH15', 'ZTAB')");
	}

	/**
	 * Deletes the rows the forms saved as well as those records made, each saved row before the
	 * species, category and articles it refers to.
	 */
	@AfterAll
	static void cleanup() throws Exception {
		sql("DELETE FROM macsezioni WHERE macsezioni_codespecie = 'ZS'", "DELETE FROM macconfez WHERE macconfez_codeconf = 'ZCNF1'",
			"DELETE FROM maccatspe WHERE maccatspe_codespecie = 'ZS'", "DELETE FROM macspecie WHERE macspecie_code = 'ZS'",
			"DELETE FROM anapro WHERE anapro_code IN ('ZSEZ1', 'ZSEZ2', 'ZCNF1')", "DELETE FROM barcode128 WHERE barcode128_codetab = 'ZTAB'");
	}

	/** Presses the button of a list, searches text in it and chooses the row. */
	static void lista(Runnable press, String text) throws Exception {
		// Windows already open are remembered so that an earlier list still showing is not taken
		// for the new one.
		List<Window> old = Arrays.asList(Window.getWindows());
		// invokeLater rather than a waiting call, because the press opens a modal dialog that
		// holds the event thread until it closes.
		SwingUtilities.invokeLater(press);
		Popup_Lista lista = null;
		// Polls up to 50 times at 100 ms, about five seconds; if no new list shows, lista stays
		// null.
		for (int i = 0; i < 50 && lista == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) if (w instanceof Popup_Lista && w.isShowing() && !old.contains(w)) lista = (Popup_Lista) w;
		}
		JTextField ricerca = find(lista, JTextField.class);
		// Typing the code and firing the field's action chooses the matching row, which must close
		// the list.
		edt(() -> { ricerca.setText(text); ricerca.postActionEvent(); });
		// An empty task queued behind the choice makes the wait cover the events that the choice
		// itself queued.
		edt(() -> {});
		assertFalse(lista.isShowing());
	}

	/** Nuovo, Salva with an empty key (its message), the key, Salva, a section, Salva; then a change, a find and a delete. */
	static void insertChangeFindDelete(Application app, String keymex, Runnable key, String field, String check, String found, String pezzi) throws Exception {
		Gest_ToolBar tb = find(app, Gest_ToolBar.class);
		edt(tb.btntb_nuovo::doClick);
		MESSAGES.clear();
		edt(tb.btntb_salva::doClick);
		// MESSAGES was cleared after Nuovo, so exactly one message, the empty-key one, must come
		// from that save.
		assertEquals("[" + keymex + "]", MESSAGES.toString());
		edt(() -> { key.run(); tb.btntb_salva.doClick(); });
		edt(() -> app.txt_vett.get(field + "_sezcode_1").setText("ZSEZ1"));
		// The barcode table is chosen through its list button rather than typed.
		lista(app.btn_vett.get(field + "_tabucc128")::doClick, "ZTAB");
		edt(tb.btntb_salva::doClick);
		// check holds # where the column suffix goes, so for sez0050 the replace gives SELECT
		// macsezioni_sezcode_1 FROM macsezioni WHERE ...
		assertEquals("ZSEZ1", read(check.replace("#", "sezcode_1")));
		assertEquals("ZTAB", read(check.replace("#", "tabucc128")));
		edt(() -> { app.txt_vett.get(field + "_sezcode_2").setText("ZSEZ2"); tb.btntb_salva.doClick(); });
		assertEquals("ZSEZ2", read(check.replace("#", "sezcode_2")));
		// the count read back from its DOUBLE column is saved again as it was
		assertEquals("1", read(check.replace("#", pezzi)));
		// Searching the key must leave one row and resolve the second section's code to its
		// article description.
		lista(tb.btntb_findlist::doClick, found);
		assertEquals(1, app.gest_table.getTable().getRowCount());
		assertEquals("Lombo h15", app.lbl_vett.get(field + "_sezcode_2").getText());
		ANSWERS.add("Si");
		edt(tb.btntb_delete::doClick);
		assertNull(read(check.replace("#", "sezcode_1")));
		edt(tb.btntb_exit::doClick);
		// Two messages since the clear: the empty-key one and one more; any further warning from
		// the saves, the find or the exit fails and prints the list.
		assertEquals(2, MESSAGES.size(), MESSAGES.toString());
	}

	@Test
	void sez0050() throws Exception {
		Application app = open("sez0050");
		// sez0050's key is a species chosen in the combo plus a typed category, and the list
		// search uses the category ZC.
		insertChangeFindDelete(app, "Il codice della categoria animale non pu\u00f2 essere vuoto", () -> {
			app.cmb_vett.get("macsezioni_codespecie").setSelectedItem("ZS");
			app.txt_vett.get("macsezioni_codecatspe").setText("ZC");
		}, "macsezioni", "SELECT macsezioni_# FROM macsezioni WHERE macsezioni_codespecie = 'ZS' AND macsezioni_codecatspe = 'ZC'", "ZC", "sezpezz_1");
	}

	@Test
	void sez0060() throws Exception {
		Application app = open("sez0060");
		// sez0060's key is the packaging article alone, and the count checked to come back as 1 is
		// its first quantity column sezqta_1.
		insertChangeFindDelete(app, "Il codice articolo della confezione non pu\u00f2 essere vuoto",
				() -> app.txt_vett.get("macconfez_codeconf").setText("ZCNF1"), "macconfez",
				"SELECT macconfez_# FROM macconfez WHERE macconfez_codeconf = 'ZCNF1'", "ZCNF1", "sezqta_1");
	}
}
