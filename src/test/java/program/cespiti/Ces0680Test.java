package program.cespiti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static program.contabilitue0.Con1200Test.exportFile;
import static program.contabilitue0.Con1200Test.exportPdf;
import static program.contabilitue0.Con1200Test.sql;
import static program.contabilitue0.Con1200Test.val;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.globs.Globs;
import program.globs.Popup_Export;

class Ces0680Test extends ProgramTest {
	static String grp;

	@AfterAll
	static void cleanup() throws Exception {
		if (grp != null) Globs.AZIENDA.put("azienda_gruppocesp", grp);
		for (String t : new String[] {"cespmov_codecatfisc", "cespanagr_codecatfisc", "cespcatfisc_code", "cespcoeffamm_codegrp", "cespgrpfisc_code"})
			sql("DELETE FROM AZI." + t.substring(0, t.indexOf('_')) + " WHERE " + t + " LIKE 'H17%'");
	}

	/** A van in use since 2024 (fund 2000 fiscal, 4000 civil) and a tool from March 2026, category at 20%: the 2026 quotas, printed with the shipped layout. */
	@Test
	void depreciationOf2026PrintedAndWritten() throws Exception {
		cleanup();
		if (grp == null) grp = Globs.AZIENDA.getString("azienda_gruppocesp");
		Globs.AZIENDA.put("azienda_gruppocesp", "H17G");
		sql("INSERT INTO AZI.cespgrpfisc VALUES ('H17G', 'Gruppo h17')", "INSERT INTO AZI.cespcatfisc VALUES ('H17C', 'Automezzi h17')",
			"INSERT INTO AZI.cespcoeffamm VALUES ('H17G', 'H17C', 0, '2000-01-01', 20)", "INSERT INTO AZI.cespanagr (cespanagr_codecatfisc, cespanagr_codecespite, cespanagr_desccespite, cespanagr_dtinizutil_fis, cespanagr_valammort_fis,"
			+ " cespanagr_fondoammort_fis, cespanagr_residammort_fis, cespanagr_dtinizutil_civ, cespanagr_valammort_civ, cespanagr_fondoammort_civ, cespanagr_residammort_civ)"
			+ " VALUES ('H17C', 'H17A', 'Furgone', '2024-01-10', 10000, 2000, 8000, '2024-01-10', 10000, 4000, 6000),"
			+ " ('H17C', 'H17B', 'Trapano', '2026-03-01', 5000, 0, 0, '2026-03-01', 5000, 0, 0)");
		ces0680 app = (ces0680) open("ces0680");
		JComboBox<?> layout = find(app.baseform.getToolBar(), JComboBox.class);
		edt(() -> { layout.setSelectedItem("CESP - Ammortamento cespiti"); app.txt_vett.get("cespcatiniz").setText("H17C"); app.txt_vett.get("cespcatfine").setText("H17C"); app.txt_vett.get("datecalc").setMyText("2026-12-31"); });
		MESSAGES.clear();
		ANSWERS.add("Conferma|" + Globs.UTENTE.getString("utenti_password"));
		edt(() -> app.btn_vett.get("elabora").doClick());
		for (int i = 0; i < 100 && !MESSAGES.contains("Elaborazione terminata correttamente!"); i++) Thread.sleep(100);
		assertTrue(MESSAGES.stream().noneMatch(m -> m.contains("cespmov") || m.contains("fetch")), MESSAGES.toString());
		// quota, residual, fund: fiscal then civil; the tool's fiscal rate is halved in its first year
		assertEquals("2000 6000 4000 | 2000 4000 6000 | 500 4500 500 | 1000 4000 1000", val("SELECT GROUP_CONCAT(CONCAT_WS(' ', cespmov_impoquota, cespmov_residammort, cespmov_fondoammort)"
			+ " ORDER BY cespmov_codecespite, cespmov_typemov SEPARATOR ' | ') FROM AZI.cespmov WHERE cespmov_codecatfisc = 'H17C'"));
		String text = exportPdf(app.baseform.getToolBar());
		assertTrue(text.contains("Totale categoria 5500.0"), text);
		// the HTML export has every column of the report's rows, the last one too
		File html = exportFile(app.baseform.getToolBar(), Popup_Export.EXP_HTML);
		String page = Files.readString(html.toPath());
		html.delete();
		assertTrue(page.contains("<td>cespmov_regconcaus</td>") && page.contains("<td>Furgone</td>"), page);
		edt(() -> app.baseform.getToolBar().btntb_exit.doClick());
	}

	/** Opens ces0680 on group H17G, category H17C at 20% (H17D has no rate) and the assets given as (category, code, start, value, fund, residual) rows, fiscal only. */
	static ces0680 openWith(String assets) throws Exception {
		cleanup();
		if (grp == null) grp = Globs.AZIENDA.getString("azienda_gruppocesp");
		Globs.AZIENDA.put("azienda_gruppocesp", "H17G");
		sql("INSERT INTO AZI.cespgrpfisc VALUES ('H17G', 'Gruppo h17')", "INSERT INTO AZI.cespcatfisc VALUES ('H17C', 'Automezzi h17'), ('H17D', 'Attrezzi h17')",
			"INSERT INTO AZI.cespcoeffamm VALUES ('H17G', 'H17C', 0, '2000-01-01', 20)", "INSERT INTO AZI.cespanagr (cespanagr_codecatfisc, cespanagr_codecespite, cespanagr_dtinizutil_fis,"
			+ " cespanagr_valammort_fis, cespanagr_fondoammort_fis, cespanagr_residammort_fis) VALUES " + assets);
		return (ces0680) open("ces0680");
	}

	/** Runs the chosen operation (tipostampa index) on categories from to, confirmed with the password, and waits for its end. */
	static void elabora(ces0680 app, int op, String from, String to) throws Exception {
		edt(() -> { app.cmb_vett.get("tipostampa").setSelectedIndex(op); app.txt_vett.get("cespcatiniz").setText(from); app.txt_vett.get("cespcatfine").setText(to); });
		ANSWERS.addFirst("Conferma|" + Globs.UTENTE.getString("utenti_password"));
		edt(() -> app.btn_vett.get("elabora").doClick());
		for (int i = 0; i < 100 && app.baseform.progress.isVisible(); i++) Thread.sleep(100);
	}

	static String quotas() throws Exception {
		return val("SELECT GROUP_CONCAT(CONCAT_WS(' ', cespmov_codecespite, YEAR(cespmov_dtoper), cespmov_impoquota, cespmov_residammort, cespmov_fondoammort)"
			+ " ORDER BY cespmov_codecespite, cespmov_dtoper SEPARATOR ' | ') FROM AZI.cespmov WHERE cespmov_codecatfisc LIKE 'H17%'");
	}

	/** Two years from 2026: the van's 2026 quota is already posted, so 2027 goes on from it; the drill, fully amortized, gets none. */
	@Test
	void twoYearsAfterAPostedYear() throws Exception {
		ces0680 app = openWith("('H17C', 'H17A', '2024-01-10', 10000, 4000, 6000), ('H17C', 'H17B', '2020-01-10', 5000, 5000, 0)");
		sql("INSERT INTO AZI.cespmov (cespmov_codecatfisc, cespmov_codecespite, cespmov_dtoper, cespmov_valcespite, cespmov_impoquota, cespmov_percquota,"
			+ " cespmov_fondoammort, cespmov_residammort, cespmov_aggcespite) VALUES ('H17C', 'H17A', '2026-12-31', 10000, 2000, 20, 4000, 6000, 1)");
		edt(() -> { app.txt_vett.get("datecalc").setMyText("2026-12-31"); app.txt_vett.get("annicalc").setMyText("2"); });
		elabora(app, 0, "H17C", "H17C");
		assertEquals("H17A 2026 2000 6000 4000 | H17A 2027 2000 4000 6000", quotas());
		edt(() -> app.baseform.getToolBar().btntb_exit.doClick());
	}

	/** Annulla in the warning of a category with no rate, then a run that computes nothing: the quotas of the cancelled run stay unwritten. */
	@Test
	void cancelledRunWritesNothing() throws Exception {
		ces0680 app = openWith("('H17C', 'H17A', '2024-01-10', 10000, 2000, 8000), ('H17D', 'H17B', '2024-01-10', 5000, 0, 0)");
		edt(() -> app.txt_vett.get("datecalc").setMyText("2026-12-31"));
		ANSWERS.add("Annulla");
		elabora(app, 0, "H17C", "H17D");
		elabora(app, 0, "H17Z", "H17Z");
		assertEquals(null, quotas());
		edt(() -> app.baseform.getToolBar().btntb_exit.doClick());
	}

	/** Deleting the quotas of category H17C leaves those of H17D. */
	@Test
	void quotasOfACategoryDeleted() throws Exception {
		ces0680 app = openWith("('H17C', 'H17A', '2024-01-10', 10000, 2000, 8000), ('H17D', 'H17B', '2024-01-10', 5000, 0, 0)");
		sql("INSERT INTO AZI.cespmov (cespmov_codecatfisc, cespmov_codecespite, cespmov_dtoper, cespmov_impoquota) VALUES ('H17C', 'H17A', '2026-12-31', 2000), ('H17D', 'H17B', '2026-12-31', 500)");
		elabora(app, 2, "H17C", "H17C");
		assertEquals("H17B 2026 500 0 0", quotas());
		edt(() -> app.baseform.getToolBar().btntb_exit.doClick());
	}
}
