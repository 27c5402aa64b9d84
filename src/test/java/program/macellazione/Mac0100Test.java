/*
 * Drives the mac0100 head form through its toolbar on the event thread and checks, through
 * MacTestDb, the rows it leaves in the company database. The first test creates a head of a
 * species with internal numbering and checks the required-year message. It then edits the head,
 * fills its per-head detail popup, finds it through the list and deletes it with its detail, and
 * finally saves a bovine head, a species with no numbering. The second test seeds a head with a
 * stall move and checks the feeding cost and stall-days labels. Each test deletes its own rows in
 * finally, so a failed assertion leaves nothing behind.
 */
package program.macellazione;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.globs.Globs;
import program.globs.Gest_ToolBar;
import program.globs.Popup_Lista;
import program.globs.componenti.MyButton;

class Mac0100Test extends ProgramTest {

	/**
	 * Query template for the first test's head, with the column filled in by String.format. After
	 * the delete it finds no row, so MacTestDb.get returns null.
	 */
	static final String ANACAP = "SELECT %s FROM anacap WHERE anacap_specie = 'H14SP' AND anacap_codcapo = 'H14CAPO1'";

	@Test
	void headInsertDetailChangeFindDelete() throws Exception {
		// The species points at protocol H14P, created on the next line. The save below is
		// expected to raise that protocol's tabprot_lastprot to 1.
		MacTestDb.exec("INSERT INTO macspecie (macspecie_code, macspecie_descript, macspecie_protint) VALUES ('H14SP', 'Specie h14', 'H14P')");
		MacTestDb.exec("INSERT INTO tabprot (tabprot_code, tabprot_anno, tabprot_descript) VALUES ('H14P', '2026', 'Numeri interni h14')");
		// INSERT IGNORE affects one row only when the bovine species did not exist yet. bov
		// records that, so the finally block deletes the species only when this test added it.
		boolean bov = MacTestDb.exec("INSERT IGNORE INTO macspecie (macspecie_code, macspecie_descript) VALUES (?, 'Bovina')", GlobsMac.SPEC_BOV) == 1;
		try {
			mac0100 app = (mac0100) open("mac0100");
			Gest_ToolBar tb = app.baseform.getToolBar();
			edt(() -> { app.cmb_vett.get("anacap_specie").setSelectedItem("H14SP"); tb.btntb_nuovo.doClick(); });
			assertEquals("1", app.txt_vett.get("anacap_numint").getText());
			// An empty year must stop the save with its message, which is collected in MESSAGES
			// rather than shown.
			edt(() -> { app.txt_vett.get("anacap_anno").setText(""); tb.btntb_salva.doClick(); });
			assertTrue(MESSAGES.contains("Attenzione anno obbligatorio!"), MESSAGES.toString());
			edt(() -> { app.txt_vett.get("anacap_anno").setText("2026"); app.txt_vett.get("anacap_codcapo").setText("H14CAPO1"); tb.btntb_salva.doClick(); });
			edt(() -> {
				app.txt_vett.get("anacap_propr").setText("914");
				app.txt_vett.get("anacap_catspec").setText("AG");
				app.txt_vett.get("anacap_numcapi").setText("2");
				tb.btntb_salva.doClick();
			});
			assertEquals("2", MacTestDb.get(String.format(ANACAP, "anacap_numcapi")));
			assertEquals("1", MacTestDb.get("SELECT tabprot_lastprot FROM tabprot WHERE tabprot_code = 'H14P'"));
			// btntb_first reloads a stored head, so changing the category and saving exercises an
			// update rather than an insert.
			edt(() -> { tb.btntb_first.doClick(); app.txt_vett.get("anacap_catspec").setText("AD"); tb.btntb_salva.doClick(); });
			assertEquals("AD", MacTestDb.get(String.format(ANACAP, "anacap_catspec")));
			// the heads' detail: at most numcapi rows, each with its own code
			SwingUtilities.invokeLater(() -> app.btn_vett.get("btn_anacapdett").doClick());
			Popup_Capidett dett = MacTestDb.window(Popup_Capidett.class);
			JTable righe = find(dett, JTable.class);
			// Three rows are added to a head of 2 heads. With only row 0 given a code, Conferma
			// must report the missing single-head code.
			edt(() -> { click(dett, "Aggiungi"); click(dett, "Aggiungi"); click(dett, "Aggiungi"); });
			edt(() -> { righe.setValueAt("H14S1", 0, 0); click(dett, "Conferma"); });
			assertTrue(MESSAGES.contains("Codice singolo capo obbligatorio!"), MESSAGES.toString());
			// Once row 1 has its code and a date, Conferma reports that the 2 heads are already
			// complete. H14S2 is still stored, with 03/02/2026 written as 2026-02-03.
			edt(() -> { righe.setValueAt("H14S2", 1, 0); righe.setValueAt("03/02/2026", 1, 1); click(dett, "Conferma"); });
			assertTrue(MESSAGES.contains("Il dettaglio ha gia' tutti i 2 capi della partita!"), MESSAGES.toString());
			assertEquals("2026-02-03", MacTestDb.get("SELECT maccapidett_macdate FROM maccapidett WHERE maccapidett_specie = 'H14SP' AND maccapidett_codsing = 'H14S2'"));
			// find through the list, then delete the head with its detail
			SwingUtilities.invokeLater(() -> tb.btntb_findlist.doClick());
			JTextField ricerca = find(MacTestDb.window(Popup_Lista.class), JTextField.class);
			edt(() -> { ricerca.setText("H14CAPO1"); ricerca.postActionEvent(); });
			edt(() -> {});
			assertEquals(1, app.gest_table.getTable().getRowCount());
			// The "Si" is queued before delete is pressed, so it answers the delete confirmation.
			ANSWERS.add("Si");
			edt(() -> tb.btntb_delete.doClick());
			assertEquals(null, MacTestDb.get(String.format(ANACAP, "anacap_codcapo")));
			assertEquals("0", MacTestDb.get("SELECT COUNT(*) FROM maccapidett WHERE maccapidett_specie = 'H14SP'"));
			// a bovine, a species with no internal numbering, saves with no protocol error
			MESSAGES.clear();
			edt(() -> { app.cmb_vett.get("anacap_specie").setSelectedItem(GlobsMac.SPEC_BOV); tb.btntb_nuovo.doClick();
				app.txt_vett.get("anacap_codcapo").setText("H14BOV1"); tb.btntb_salva.doClick(); });
			edt(() -> { app.txt_vett.get("anacap_propr").setText("914"); app.txt_vett.get("anacap_catspec").setText("AG");
				app.txt_vett.get("anacap_dtnasc").setText("01/01/2025"); tb.btntb_salva.doClick(); });
			assertEquals("H14BOV1", MacTestDb.get("SELECT anacap_codcapo FROM anacap WHERE anacap_specie = ? AND anacap_codcapo = 'H14BOV1'", GlobsMac.SPEC_BOV), MESSAGES.toString());
			assertEquals("[]", MESSAGES.toString());
			edt(() -> tb.btntb_exit.doClick());
		} finally {
			// Each entry is a column, and replaceAll("_.*", "") keeps the table name before the
			// first underscore. For example, "maccapidett_specie" gives DELETE FROM maccapidett
			// WHERE maccapidett_specie = 'H14SP' OR maccapidett_codcapo = 'H14BOV1'.
			for (String t : new String[] {"anacap_specie", "maccapidett_specie", "macparti_specie", "macstorcapi_specie"})
				MacTestDb.exec("DELETE FROM " + t.replaceAll("_.*", "") + " WHERE " + t + " = 'H14SP' OR " + t.replaceAll("_.*", "") + "_codcapo = 'H14BOV1'");
			if (bov) MacTestDb.exec("DELETE FROM macspecie WHERE macspecie_code = ?", GlobsMac.SPEC_BOV);
			MacTestDb.exec("DELETE FROM macspecie WHERE macspecie_code = 'H14SP'");
			MacTestDb.exec("DELETE FROM tabprot WHERE tabprot_code = 'H14P'");
		}
	}

	@Test
	void stallDaysAndFeedingCost() throws Exception {
		// The head stays from 2026-01-01 to 2026-01-11, 10 days. The first rate gives 10 × 1 =
		// 10.00, and after the sex change the second rate gives 10 × 2.5 = 25.00.
		MacTestDb.exec("INSERT INTO macspecie (macspecie_code, macspecie_descript, macspecie_costoalim, macspecie_costoalim_f) VALUES ('H14SX', 'Specie h14x', 1, 2.5)");
		MacTestDb.exec("INSERT INTO anacap (anacap_specie, anacap_codcapo, anacap_anno, anacap_numint, anacap_dtingsta, anacap_dtmac, anacap_pesovivo, anacap_pesomac, anacap_locstaz)"
				+ " VALUES ('H14SX', 'H14CAPO7', '2026', 1, '2026-01-01', '2026-01-11', 400, 450, 'H14L')");
		// the head moved to its stall on 6 January: 5 days there
		MacTestDb.exec("INSERT INTO macstorcapi (macstorcapi_specie, macstorcapi_codcapo, macstorcapi_anno, macstorcapi_numint, macstorcapi_dtmodif, macstorcapi_locstaz) VALUES ('H14SX', 'H14CAPO7', '2026', 1, '2026-01-06', 'H14L')");
		try {
			mac0100 app = (mac0100) open("mac0100");
			edt(() -> { app.cmb_vett.get("anacap_specie").setSelectedItem("H14SX"); app.baseform.getToolBar().btntb_first.doClick(); app.settacampi(Globs.MODE_MOD, false); });
			assertEquals("10.00", app.lbl_vett.get("anacap_costoalim").getText());
			// The stall-days label fills in later than the cost, so it is polled up to 50 times,
			// every 100 ms. It should read 5, from the move on 6 January to slaughter on 11
			// January.
			for (int i = 0; i < 50 && !"5".equals(app.lbl_vett.get("giostallapeso").getText()); i++) Thread.sleep(100);
			assertEquals("5", app.lbl_vett.get("giostallapeso").getText());
			// Answers the question raised by the sex change, after which the cost is worked out
			// again with the second rate.
			ANSWERS.add("Si");
			edt(() -> app.cmb_vett.get("anacap_sesso").setSelectedIndex(1));
			assertEquals("25.00", app.lbl_vett.get("anacap_costoalim").getText());
			edt(() -> app.baseform.getToolBar().btntb_exit.doClick());
		} finally {
			MacTestDb.exec("DELETE FROM anacap WHERE anacap_specie = 'H14SX'");
			MacTestDb.exec("DELETE FROM macstorcapi WHERE macstorcapi_specie = 'H14SX'");
			MacTestDb.exec("DELETE FROM macspecie WHERE macspecie_code = 'H14SX'");
		}
	}

	/**
	 * Walks the whole component tree and clicks every MyButton with exactly that text, without
	 * stopping at the first match. Matching buttons are not searched further.
	 */
	static void click(java.awt.Container c, String text) {
		for (java.awt.Component b : c.getComponents()) {
			if (b instanceof MyButton && text.equals(((MyButton) b).getText())) ((MyButton) b).doClick();
			else if (b instanceof java.awt.Container) click((java.awt.Container) b, text);
		}
	}
}
