package program.globs.anteprima;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.cespiti.ces0680;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.Popup_Export;
import program.macellazione.GlobsMac;
import program.macellazione.mac0100;

/**
 * Print_Export from its callers: the slaughter certificate of GlobsMac to PDF, the ces0680 report
 * to CSV (both through Popup_Export, the export path) and the licence refusal of the AI choice.
 */
class PrintExportTest extends ProgramTest {
	static String gruppocesp, printagg;
	static boolean bovina;

	static void sql(Connection c, String... queries) throws Exception {
		try (Statement st = c.createStatement()) {
			for (String q : queries) st.executeUpdate(q);
		}
	}

	@BeforeAll
	static void records() throws Exception {
		Connection gen = Globs.DB.CONN_DBGEN, azi = Globs.DB.CONN_DBAZI;
		sql(gen, "INSERT INTO coordi (coordi_code, coordi_progr, coordi_type, coordi_riga, coordi_object, coordi_param, coordi_descript, coordi_tablegen, coordi_formato) VALUES"
				+ " ('Z5CERT', '', 0, 0, 0, '', 'Certificato Z5', 'anacap', 'page=A5;top=40;bottom=190'),"
				+ " ('Z5CERT', '', 1, 1, 3, 'CERTIFICATO DI MACELLAZIONE', '', '', 'x=10;y=10;w=120;h=6;style=B'),"
				+ " ('Z5CERT', '', 1, 2, 1, 'anacap_codcapo', '', '', 'x=10;y=20;w=60;h=5'),"
				+ " ('Z5CERT', '', 3, 1, 1, 'anacap_sesso', '', '', 'x=10;y=0;w=30;h=5'),"
				+ " ('Z5CERT', '', 3, 2, 2, 'CC_ETAMESI', '', '', 'x=50;y=0;w=20;h=5'),"
				+ " ('Z5CERT', '', 3, 3, 1, 'anacap_lotmac', '', '', 'x=80;y=0;w=40;h=5'),"
				+ " ('Z5CESP', 'ces0680', 0, 0, 0, '', 'Quote Z5', 'cespmov JOIN cespanagr ON cespanagr_codecatfisc=cespmov_codecatfisc AND cespanagr_codecespite=cespmov_codecespite', ''),"
				+ " ('Z5CESP', 'ces0680', 1, 1, 2, 'DATAINIZ', '', '', 'x=10;y=10;w=30;h=5'),"
				+ " ('Z5CESP', 'ces0680', 3, 1, 1, 'cespanagr_desccespite', '', '', 'x=10;y=0;w=80;h=5')");
		// the task first checks that the bovine species has a certificate layout
		try (Statement st = azi.createStatement()) {
			bovina = st.executeUpdate("INSERT IGNORE INTO macspecie (macspecie_code, macspecie_descript, macspecie_layoutcert) VALUES ('" + GlobsMac.SPEC_BOV + "', 'Bovina', 'Z5CERT')") == 1;
		}
		sql(azi, "INSERT INTO macspecie (macspecie_code, macspecie_descript, macspecie_layoutcert) VALUES ('Z5SP', 'Specie Z5', 'Z5CERT')",
				"INSERT INTO anacap (anacap_specie, anacap_codcapo, anacap_anno, anacap_sesso, anacap_dtnasc, anacap_dtmac, anacap_lotmac)"
						+ " VALUES ('Z5SP', 'IT0Z5000001', '2026', 1, '2025-01-10', '2026-03-15', 'LOTZ5A')",
				"INSERT INTO cespgrpfisc VALUES ('Z5G', 'Gruppo Z5')",
				"INSERT INTO cespanagr (cespanagr_codecatfisc, cespanagr_codecespite, cespanagr_desccespite, cespanagr_valammort_fis) VALUES ('Z5C', 'Z5001', 'Tornio Z5', 10000)",
				"INSERT INTO cespmov (cespmov_codecatfisc, cespmov_codecespite, cespmov_dtoper, cespmov_typemov, cespmov_impoquota) VALUES ('Z5C', 'Z5001', '" + dtoper() + "', 0, 1234.5)");
		gruppocesp = Globs.AZIENDA.getString("azienda_gruppocesp");
		Globs.AZIENDA.put("azienda_gruppocesp", "Z5G");
		printagg = Globs.UTENTE.getString("utenti_printagg");
		Globs.UTENTE.put("utenti_printagg", "Z5 stampante");
	}

	@AfterAll
	static void cleanup() throws Exception {
		Connection azi = Globs.DB.CONN_DBAZI;
		sql(Globs.DB.CONN_DBGEN, "DELETE FROM coordi WHERE coordi_code IN ('Z5CERT', 'Z5CESP')");
		sql(azi, "DELETE FROM anacap WHERE anacap_specie = 'Z5SP'", "DELETE FROM macspecie WHERE macspecie_code = 'Z5SP'",
				"DELETE FROM cespmov WHERE cespmov_codecatfisc = 'Z5C'", "DELETE FROM cespanagr WHERE cespanagr_codecatfisc = 'Z5C'",
				"DELETE FROM cespgrpfisc WHERE cespgrpfisc_code = 'Z5G'");
		if (bovina) sql(azi, "DELETE FROM macspecie WHERE macspecie_code = '" + GlobsMac.SPEC_BOV + "'");
		if (gruppocesp != null) Globs.AZIENDA.put("azienda_gruppocesp", gruppocesp);
		if (printagg != null) Globs.UTENTE.put("utenti_printagg", printagg);
	}

	/** A quota of the management year, the year ces0680 proposes. */
	static String dtoper() {
		return Globs.AZIENDA.getString("azienda_annogest") + "-12-31";
	}

	/** The export dialog the print path opens, once it shows. */
	static Popup_Export exportDialog() throws Exception {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) if (w instanceof Popup_Export && w.isShowing()) return (Popup_Export) w;
		}
		throw new AssertionError("Popup_Export not shown " + MESSAGES);
	}

	/** Chooses the file type and "save in folder" in the export dialog, confirms and returns the file. */
	static File export(Popup_Export dlg, int tipo) throws Exception {
		File[] file = new File[1];
		edt(() -> {
			dlg.cmb_export.setSelectedIndex(tipo);
			dlg.rad_null.setSelected(true);
			file[0] = dlg.getFile();
			file[0].delete();
			dlg.btn_conferma.doClick();
		});
		for (int i = 0; i < 100 && file[0].length() == 0; i++) Thread.sleep(100);
		Thread.sleep(300);
		return file[0];
	}

	/** The certificate of a head of mac0100, as the document programs pass it to GlobsMac. */
	static void certificato(mac0100 app, String answer) throws Exception {
		ArrayList<MyHashMap> capi;
		try (ResultSet rs = app.conn.createStatement().executeQuery("SELECT * FROM anacap WHERE anacap_specie = 'Z5SP'")) {
			capi = DatabaseActions.getArrayListFromRS(rs, null, false);
		}
		ANSWERS.add(answer);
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
		MESSAGES.clear();
		edt(() -> { dlg.rad_opai.doClick(); dlg.btn_conferma.doClick(); });
		assertTrue(MESSAGES.contains("Procedura in fase di sviluppo!"), MESSAGES.toString());
		assertTrue(dlg.isShowing());
		assertFalse(dlg.ret);
		edt(() -> dlg.btn_annulla.doClick());
		assertFalse(dlg.isShowing());
	}

	@Test
	void reportCsv() throws Exception {
		ces0680 app = (ces0680) open("ces0680");
		JComboBox<?> layout = find(app.baseform.getToolBar(), JComboBox.class);
		edt(() -> {
			layout.setSelectedItem("Z5CESP - Quote Z5");
			app.txt_vett.get("cespcatiniz").setText("Z5C");
			app.txt_vett.get("cespcatfine").setText("Z5C");
			app.cmb_vett.get("tipostampa").setSelectedIndex(1);
		});
		SwingUtilities.invokeLater(() -> app.baseform.getToolBar().btntb_export.doClick());
		File csv = export(exportDialog(), Popup_Export.EXP_CSV);
		List<String> lines = Files.readAllLines(csv.toPath());
		csv.delete();
		assertEquals(2, lines.size(), lines.toString());
		List<String> head = List.of(lines.get(0).split(";")), row = List.of(lines.get(1).split(";"));
		assertEquals("Tornio Z5", row.get(head.indexOf("cespanagr_desccespite")));
		assertEquals("1234.5", row.get(head.indexOf("cespmov_impoquota")));
		assertEquals(dtoper(), row.get(head.indexOf("cespmov_dtoper")));
	}
}
