/*
 * Runs one create, update, find and delete sequence, crud, over three table forms. Each form is
 * opened by program name and given its own key setter and numeric field, and after each save the
 * stored value is read back with MacTestDb. Categories and daily costs need a parent species row,
 * which is inserted before the form opens and deleted after its child rows in finally.
 */
package program.macellazione;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.globs.Application;
import program.globs.Gest_ToolBar;
import program.globs.Popup_Lista;

/** mac0900 species, mac0800 species categories, mac0300 daily costs per species. */
class MacTabelleTest extends ProgramTest {

	/** Nuovo, an empty key (its message), the key, the data and Salva; then a change, find, delete. */
	static void crud(Application app, Gest_ToolBar tb, String vuota, String key, Runnable chiave, String campo, String sql) throws Exception {
		// Nuovo with the key emptied must make Salva show the form's own empty-key message, passed
		// in as vuota.
		edt(() -> { tb.btntb_nuovo.doClick(); app.txt_vett.get(key).setText(""); tb.btntb_salva.doClick(); });
		assertTrue(MESSAGES.contains(vuota), MESSAGES.toString());
		// The key is stored first, and the numeric field is set and saved in a later event-thread
		// block.
		edt(() -> { chiave.run(); tb.btntb_salva.doClick(); });
		edt(() -> { app.txt_vett.get(campo).setText("12"); tb.btntb_salva.doClick(); });
		// A trailing ".0" is dropped, so a decimal column read back as "12.0" compares equal to
		// "12", while integer columns are left as they are.
		assertEquals("12", MacTestDb.get(sql).replaceAll("\\.0$", ""));
		// btntb_first reloads a stored record, and the check for 34 holds when that record is the
		// test's own row.
		edt(() -> { tb.btntb_first.doClick(); app.txt_vett.get(campo).setText("34"); tb.btntb_salva.doClick(); });
		assertEquals("34", MacTestDb.get(sql).replaceAll("\\.0$", ""));
		SwingUtilities.invokeLater(() -> tb.btntb_findlist.doClick());
		JTextField ricerca = find(MacTestDb.window(Popup_Lista.class), JTextField.class);
		// Every test key starts with H14, and exactly one listed row is expected. The empty edt
		// call on the next line lets the search's events finish first.
		edt(() -> { ricerca.setText("H14"); ricerca.postActionEvent(); });
		edt(() -> {});
		assertEquals(1, app.gest_table.getTable().getRowCount());
		ANSWERS.add("Si");
		edt(() -> tb.btntb_delete.doClick());
		// After the confirmed delete, the query finds no row and get returns null.
		assertEquals(null, MacTestDb.get(sql));
		edt(() -> tb.btntb_exit.doClick());
	}

	@Test
	void species() throws Exception {
		mac0900 app = (mac0900) open("mac0900");
		try {
			crud(app, app.baseform.getToolBar(), "Il Codice  della Specie non pu\u00f2 essere vuoto", "macspecie_code",
				() -> app.txt_vett.get("macspecie_code").setText("H14S9"), "macspecie_ggdtaurnasc",
				"SELECT macspecie_ggdtaurnasc FROM macspecie WHERE macspecie_code = 'H14S9'");
		} finally {
			// Repeats the delete in case the test failed before crud reached it.
			MacTestDb.exec("DELETE FROM macspecie WHERE macspecie_code = 'H14S9'");
		}
	}

	@Test
	void categories() throws Exception {
		MacTestDb.exec("INSERT INTO macspecie (macspecie_code) VALUES ('H14SC')");
		try {
			mac0800 app = (mac0800) open("mac0800");
			// A category is keyed by the species chosen in the combo together with its own code.
			crud(app, app.baseform.getToolBar(), "Il Codice  Categoria Animale non pu\u00f2 essere vuoto", "maccatspe_codecatspe", () -> {
				app.cmb_vett.get("maccatspe_codespecie").setSelectedItem("H14SC");
				app.txt_vett.get("maccatspe_codecatspe").setText("H14C");
			}, "maccatspe_movcapidepcnf", "SELECT maccatspe_movcapidepcnf FROM maccatspe WHERE maccatspe_codespecie = 'H14SC'");
		} finally {
			MacTestDb.exec("DELETE FROM maccatspe WHERE maccatspe_codespecie = 'H14SC'");
			MacTestDb.exec("DELETE FROM macspecie WHERE macspecie_code = 'H14SC'");
		}
	}

	@Test
	void dailyCosts() throws Exception {
		MacTestDb.exec("INSERT INTO macspecie (macspecie_code) VALUES ('H14SD')");
		try {
			mac0300 app = (mac0300) open("mac0300");
			// Daily costs are keyed by species and start date. The date typed as 01/03/2026 is
			// stored as 2026-03-01, as the query expects.
			crud(app, app.baseform.getToolBar(), "Campo Obbligatorio", "maccosti_dateiniz", () -> {
				app.cmb_vett.get("maccosti_specie").setSelectedItem("H14SD");
				app.txt_vett.get("maccosti_dateiniz").setText("01/03/2026");
			}, "maccosti_costodipe", "SELECT maccosti_costodipe FROM maccosti WHERE maccosti_specie = 'H14SD' AND maccosti_dateiniz = '2026-03-01'");
		} finally {
			MacTestDb.exec("DELETE FROM maccosti WHERE maccosti_specie = 'H14SD'");
			MacTestDb.exec("DELETE FROM macspecie WHERE macspecie_code = 'H14SD'");
		}
	}
}
