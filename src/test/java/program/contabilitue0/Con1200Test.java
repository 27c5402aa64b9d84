/*
 * Tests of the Intrastat program con1200, run on rows inserted straight into the company database,
 * plus the export and SQL helpers that other test classes import statically. sql and val send
 * their text through the general connection after turning the "AZI." prefix into the company
 * database name, so company tables are reached without switching connection. rows fills customers,
 * a protocol counter and movements once before all tests, after copying the company settings that
 * cleanup puts back. openMarch prepares the form the same way for each test. exportFile drives the
 * toolbar's export dialog and polls until the file has content, and exportPdf reads that file's
 * text. The telematic tests consume protocol numbers, so the June test puts the counter back
 * itself.
 */
package program.contabilitue0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.swing.JComboBox;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.globs.Globs;
import program.globs.Lis_Toolbar;
import program.globs.MyHashMap;
import program.globs.Popup_Export;

public class Con1200Test extends ProgramTest {
	/**
	 * Copy of Globs.AZIENDA taken in rows before three keys are overwritten. When cleanup runs
	 * from rows, this map is still empty and the restore does nothing.
	 */
	static final MyHashMap SAVED = new MyHashMap();

	/**
	 * Runs the statements in order on one Statement. Every "AZI." in the text is replaced, not
	 * just the first, so a statement may name several company tables. A failing statement throws,
	 * and the ones after it are not run.
	 */
	public static void sql(String... qs) throws Exception {
		try (Statement st = Globs.DB.CONN_DBGEN.createStatement()) {
			for (String q : qs) st.executeUpdate(q.replace("AZI.", Globs.DB.DBAZI_NAME + "."));
		}
	}

	/**
	 * Gives the first column of the first row as text, or null when there is no row. A
	 * GROUP_CONCAT over no matching rows returns one row holding SQL NULL, and getString turns
	 * that into null too; the tests compare against that.
	 */
	public static String val(String q) throws Exception {
		try (Statement st = Globs.DB.CONN_DBGEN.createStatement(); ResultSet rs = st.executeQuery(q.replace("AZI.", Globs.DB.DBAZI_NAME + "."))) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Exports the printout through the toolbar and the export dialog to a file of type tipo (its index), saved in the folder, and returns it once written. */
	public static File exportFile(Lis_Toolbar tb, int tipo) throws Exception {
		// The click is queued instead of run and awaited, so this thread can go on and look for
		// the dialog while it is open.
		EventQueue.invokeLater(() -> tb.btntb_export.doClick());
		Popup_Export dlg = null;
		// Polls 50 times at 100 ms, about 5 s, for a showing Popup_Export. If none appears, dlg
		// stays null and the step below fails.
		for (int i = 0; i < 50 && dlg == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) if (w instanceof Popup_Export && w.isShowing()) dlg = (Popup_Export) w;
		}
		// Effectively final copy of dlg that the lambda can capture.
		Popup_Export d = dlg;
		File[] file = new File[1];
		// The target file is read from the dialog and any older file deleted first, so the length
		// check below can only be satisfied by this export.
		edt(() -> { d.cmb_export.setSelectedIndex(tipo); file[0] = d.getFile(); file[0].delete(); d.rad_null.setSelected(true); d.btn_conferma.doClick(); });
		// Waits up to 10 s for the file to be non-empty. The extra 300 ms lets the writer finish,
		// since a file that has some bytes may still be growing.
		for (int i = 0; i < 100 && file[0].length() == 0; i++) Thread.sleep(100);
		Thread.sleep(300);
		return file[0];
	}

	/** Exports the printout to a PDF file as exportFile does, and returns the PDF's text. */
	public static String exportPdf(Lis_Toolbar tb) throws Exception {
		// The PDF is deleted in finally, so it is removed even when loading or text extraction
		// throws.
		File pdf = exportFile(tb, Popup_Export.EXP_PDF);
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			return new PDFTextStripper().getText(doc);
		} finally {
			pdf.delete();
		}
	}

	/** Two customers' sales (goods twice, a service) and a purchase in March 2091, one sale in April; printed with the shipped layout. */
	@BeforeAll
	static void rows() throws Exception {
		// Removes the leftovers of an earlier run that stopped before cleanup, so the inserts
		// below do not collide on their keys.
		cleanup();
		SAVED.putAll(Globs.AZIENDA);
		// VAT number and tax code get the same 11 digits. They reappear right after "EUROX" in
		// every record the telematic test checks.
		Globs.AZIENDA.put("azienda_ragpiva", "01234567890");
		Globs.AZIENDA.put("azienda_ragcf", "01234567890");
		// Protocol code H17P, whose counter for year 2091 starts at 4. The March telematic file
		// must therefore number its two lists 5 and 6 and leave the counter at 6.
		Globs.AZIENDA.put("azienda_intra_protinvio", "H17P");
		// Customer 91701 (type 0) and supplier 91702 (type 1). March holds sales to 91701 of
		// 1000.5 and 500.25 for the same goods code plus a 200 service, and a 300 purchase from
		// 91702. The April sale of 9999 is there so the March report can be shown to leave it out.
		sql("INSERT INTO AZI.clifor (clifor_codetype, clifor_code, clifor_ragsoc, clifor_ragnaz, clifor_ragpiva) VALUES"
				+ " (0, 91701, 'Kunde h17', 'DE', 'DE123456789'), (1, 91702, 'Fournisseur h17', 'FR', 'FR987654321')",
			"INSERT INTO AZI.tabprot (tabprot_code, tabprot_anno, tabprot_lastprot) VALUES ('H17P', '2091', 4)",
			"INSERT INTO AZI.intramov (intramov_dtreg, intramov_numreg, intramov_riga, intramov_clifortype, intramov_cliforcode, intramov_typeoperaz,"
				+ " intramov_typebenser, intramov_importo, intramov_importo_val, intramov_nomenclcomb, intramov_servcode) VALUES"
				+ " ('2091-03-10', 1, 1, 0, 91701, 1, 0, 1000.5, 0, '02013000', ''), ('2091-03-12', 2, 1, 0, 91701, 1, 0, 500.25, 0, '02013000', ''),"
				+ " ('2091-03-15', 3, 1, 0, 91701, 1, 1, 200, 0, '', '100000'), ('2091-03-20', 4, 1, 1, 91702, 0, 0, 300, 300, '02023000', ''),"
				+ " ('2091-04-01', 5, 1, 0, 91701, 1, 0, 9999, 0, '02013000', '')");
	}

	@AfterAll
	static void cleanup() throws Exception {
		Globs.AZIENDA.putAll(SAVED);
		// The whole-year range also removes the June rows that the June test inserts.
		sql("DELETE FROM AZI.clifor WHERE clifor_code IN (91701, 91702)", "DELETE FROM AZI.tabprot WHERE tabprot_code = 'H17P'", "DELETE FROM AZI.tabdoc WHERE tabdoc_code = 'H17N'",
			"DELETE FROM AZI.intramov WHERE intramov_dtreg BETWEEN '2091-01-01' AND '2091-12-31'");
	}

	/**
	 * Chooses the shipped Intrastat layout, period index 2 and year 2091. The March totals and the
	 * M03 in the telematic records below show that index 2 gives March.
	 */
	static con1200 openMarch() throws Exception {
		con1200 app = (con1200) open("con1200");
		JComboBox<?> layout = find(app.baseform.getToolBar(), JComboBox.class);
		edt(() -> { layout.setSelectedItem("INTRA - Comunicazione Intrastat"); app.cmb_vett.get("dfperiodo").setSelectedIndex(2); app.txt_vett.get("annoelab").setText("2091"); });
		return app;
	}

	@Test
	void reportOfMarchExportedToPdf() throws Exception {
		con1200 app = openMarch();
		String text = exportPdf(app.baseform.getToolBar());
		// 1500.75 = 1000.5 + 500.25, the goods section. Adding the 200 service gives 1700.75. The
		// 300 purchase falls in model 2, and the missing 9999 proves the April sale is left out.
		assertTrue(text.contains("TOTALE SEZIONE 1 1500.75") && text.contains("TOTALE MODELLO INTRA 1 1700.75"), text);
		assertTrue(text.contains("TOTALE MODELLO INTRA 2 300.0") && !text.contains("9999"), text);
		edt(() -> app.baseform.getToolBar().btntb_exit.doClick());
	}

	@Test
	void reportOfMarchExportedToCsv() throws Exception {
		con1200 app = openMarch();
		File csv = exportFile(app.baseform.getToolBar(), Popup_Export.EXP_CSV);
		List<String> lines = Files.readAllLines(csv.toPath());
		csv.delete();
		// each section's header, rows and total as lines
		assertTrue(lines.contains("TOTALE SEZIONE 1;1500.75") && lines.contains("TOTALE MODELLO INTRA 1;1700.75"), lines.toString());
		// Fields are separated by ';'. A line ending in 1000.5 for customer 91701 and goods
		// 02013000 shows the CSV keeps single rows where the telematic file groups them.
		assertTrue(lines.stream().anyMatch(l -> l.contains(";91701-Kunde h17;02013000;") && l.endsWith(";1000.5")), lines.toString());
		edt(() -> app.baseform.getToolBar().btntb_exit.doClick());
	}

	@Test
	void telematicFileOfMarch() throws Exception {
		con1200 app = openMarch();
		edt(() -> { app.txt_vett.get("utabil").setText("AB12"); app.txt_vett.get("dtflusso").setMyText("2091-03-25"); });
		// The name is made of utabil AB12, the month and day of the flow date, and ".I01". Any old
		// file is deleted first, so the read below cannot pick up a stale one.
		File file = new File(Globs.PATH_FLUSSI + "AB120325.I01");
		file.delete();
		ANSWERS.add("Si");
		MESSAGES.clear();
		edt(() -> app.btn_vett.get("telemgen").doClick());
		// Waits up to 10 s for a message starting with "Elaborazione terminata".
		for (int i = 0; i < 100 && MESSAGES.stream().noneMatch(m -> m.startsWith("Elaborazione terminata")); i++) Thread.sleep(100);
		// header, then per list its frontispiece (protocols 5 and 6: rows and rounded totals per section) and its rows grouped by goods
		List<String> lines = Files.readAllLines(file.toPath());
		String all = String.join("\n", lines);
		// Header, then for each list its frontispiece and rows. The header ends with the record
		// count, 6.
		assertTrue(lines.size() == 6 && lines.get(0).endsWith("00006"), all);
		// Sales frontispiece of protocol 5. 1501 is 1500.75 rounded, next to the 200 of the
		// service.
		assertTrue(lines.get(1).startsWith("EUROX01234567890000005000000C91M03") && lines.get(1).contains("000010000000001501000000000000000000000010000000000200"), all);
		// The two goods sales to the DE customer appear as one row of 1501, because rows are
		// grouped by goods.
		assertTrue(lines.get(2).startsWith("EUROX01234567890000005100001DE123456789   0000000001501"), all);
		assertTrue(lines.get(4).startsWith("EUROX01234567890000006000000A91M03") && lines.get(4).contains("000010000000000300"), all);
		// The counter moved from 4 to 6, one protocol for each list.
		assertEquals("6", val("SELECT tabprot_lastprot FROM AZI.tabprot WHERE tabprot_code = 'H17P' AND tabprot_anno = '2091'"));
		edt(() -> app.baseform.getToolBar().btntb_exit.doClick());
		file.delete();
	}

	/** June: a sale of 100 and a credit note of 0.40 on a May invoice, which rounds to no amount: the header counts only the records written. */
	@Test
	void telematicFileOfJuneWithAZeroCorrection() throws Exception {
		// Document H17N with typedoc 7 carries the 0.4 correction, which refers to an invoice of
		// the previous month. Next to it is a plain 100 sale.
		sql("INSERT INTO AZI.tabdoc (tabdoc_code, tabdoc_typedoc) VALUES ('H17N', 7)", "INSERT INTO AZI.intramov (intramov_dtreg, intramov_numreg, intramov_riga, intramov_clifortype,"
			+ " intramov_cliforcode, intramov_doccode, intramov_rifdoccode, intramov_rifdocdtreg, intramov_typeoperaz, intramov_typebenser, intramov_importo, intramov_nomenclcomb) VALUES"
			+ " ('2091-06-10', 6, 1, 0, 91701, '', '', '0000-00-00', 1, 0, 100, '02013000'), ('2091-06-12', 7, 1, 0, 91701, 'H17N', 'FT', '2091-05-10', 1, 0, 0.4, '02013000')");
		con1200 app = openMarch();
		edt(() -> { app.cmb_vett.get("dfperiodo").setSelectedIndex(5); app.txt_vett.get("utabil").setText("AB12"); app.txt_vett.get("dtflusso").setMyText("2091-06-25"); });
		File file = new File(Globs.PATH_FLUSSI + "AB120625.I01");
		// The counter is saved here and put back after the run, because this run also takes
		// protocols and the March test expects the counter at exactly 6 whichever test runs first.
		String prot = val("SELECT tabprot_lastprot FROM AZI.tabprot WHERE tabprot_code = 'H17P'");
		ANSWERS.add("Si");
		MESSAGES.clear();
		edt(() -> app.btn_vett.get("telemgen").doClick());
		for (int i = 0; i < 100 && MESSAGES.stream().noneMatch(m -> m.startsWith("Elaborazione terminata")); i++) Thread.sleep(100);
		List<String> lines = Files.readAllLines(file.toPath());
		// The file is deleted before the assertion, so a failure does not leave it behind.
		file.delete();
		sql("UPDATE AZI.tabprot SET tabprot_lastprot = " + prot + " WHERE tabprot_code = 'H17P'");
		edt(() -> app.baseform.getToolBar().btntb_exit.doClick());
		// Three records are expected: the header, one frontispiece and the 100 row. The 0.4
		// correction rounds to 0 and is not written, and the header count, 00003, agrees with
		// that.
		assertTrue(lines.size() == 3 && lines.get(0).endsWith("00003"), String.join("\n", lines));
	}
}
