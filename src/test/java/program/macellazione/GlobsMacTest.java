/*
 * Runs in method-name order, so entryFarmIsOwnerAfterLongStay and labelsOfHeadsAndSections both
 * run before sectioningCancelled deletes the section rows that the labels need. The fixture adds
 * one species, one sectioned head and two section movements. mac0100 is opened once and shared by
 * every test, and the saved parapps layout is restored afterwards.
 */
package program.macellazione;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import program.ProgramTest;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.anteprima.Print_Export;

/** Labels of slaughtered heads and of sections (the shipped label layouts), and the cancelling of a head's sectioning, through GlobsMac. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class GlobsMacTest extends ProgramTest {
	/**
	 * Joins each section movement of the fixture species to its head, so a label row carries both
	 * head and section fields.
	 */
	static final String SEZ = "SELECT * FROM macmovsez LEFT JOIN anacap ON anacap_specie = macmovsez_specie AND anacap_codcapo = macmovsez_codcapo"
			+ " AND anacap_anno = macmovsez_anno AND anacap_numint = macmovsez_numint WHERE macmovsez_specie = 'H14SB'";
	/**
	 * The fixed file the label prints write to; testo waits for it and deletes it.
	 */
	static final File PDF = new File(Globs.PATH_STAMPE + "ETICHETTE.pdf");
	/**
	 * The user's saved mac0100 layout, or null when none exists, in which case cleanup deletes the
	 * row the prints create.
	 */
	static String layout;
	static mac0100 app;

	@BeforeAll
	static void records() throws Exception {
		MacTestDb.exec("INSERT INTO macspecie (macspecie_code) VALUES ('H14SB')");
		MacTestDb.exec("INSERT INTO anacap (anacap_specie, anacap_codcapo, anacap_anno, anacap_numint, anacap_dtsez, anacap_numcapisez, anacap_lotmac)"
				+ " VALUES ('H14SB', 'H14CAPO9', '2026', 1, '2026-03-02', 1, 'H14LOT')");
		// Two movements with progressives 1 and 2, for pieces H14PEZZO1 and H14PEZZO2.
		for (int prog = 1; prog <= 2; prog++)
			MacTestDb.exec("INSERT INTO macmovsez (macmovsez_specie, macmovsez_codcapo, macmovsez_anno, macmovsez_numint, macmovsez_dtsez, macmovsez_progmov, macmovsez_codepro)"
					+ " VALUES ('H14SB', 'H14CAPO9', '2026', 1, '2026-03-02', ?, ?)", prog, "H14PEZZO" + prog);
		layout = MacTestDb.get("SELECT parapps_layout FROM azienda.parapps WHERE parapps_utente = 'admin' AND parapps_applic = 'mac0100'");
		app = (mac0100) open("mac0100");
	}

	@AfterAll
	static void cleanup() throws Exception {
		edt(() -> app.baseform.getToolBar().btntb_exit.doClick());
		for (String t : new String[] {"anacap_specie", "macmovsez_specie", "macspecie_code"})
			MacTestDb.exec("DELETE FROM " + t.replaceAll("_.*", "") + " WHERE " + t + " = 'H14SB'");
		if (layout == null) MacTestDb.exec("DELETE FROM azienda.parapps WHERE parapps_utente = 'admin' AND parapps_applic = 'mac0100'");
		else MacTestDb.exec("UPDATE azienda.parapps SET parapps_layout = ? WHERE parapps_utente = 'admin' AND parapps_applic = 'mac0100'", layout);
		PDF.delete();
	}

	static ArrayList<MyHashMap> righe() throws Exception {
		try (ResultSet rs = Globs.DB.CONN_DBAZI.createStatement().executeQuery(SEZ)) {
			return DatabaseActions.getArrayListFromRS(rs, null, false);
		}
	}

	static String testo() throws Exception {
		// Waits up to about ten seconds for a non-empty file, then 300 ms more; the file is
		// deleted even if it cannot be read.
		for (int i = 0; i < 100 && PDF.length() == 0; i++) Thread.sleep(100);
		Thread.sleep(300);
		try (PDDocument doc = Loader.loadPDF(PDF)) {
			return new PDFTextStripper().getText(doc);
		} finally {
			PDF.delete();
		}
	}

	@Test
	void labelsOfHeadsAndSections() throws Exception {
		// Removes any leftover file so the wait in testo sees only this print.
		PDF.delete();
		ArrayList<MyHashMap> righe = righe();
		// Queued before the print, which asks for a confirmation.
		ANSWERS.add("Si");
		SwingUtilities.invokeLater(() -> GlobsMac.stampaEtichetteMac(app.conn, app, app.gl, null, "ETICHETTE", "Popup_InsCapFor", righe));
		String testo = testo();
		assertTrue(testo.contains("H14CAPO9"), testo);
		// sections: one label each, flagged as printed
		SwingWorker<Object, Object>[] task = new SwingWorker[1];
		edt(() -> task[0] = GlobsMac.stampaEtichetteSez(app.conn, app, app.gl, null, "ETICHETTE", "Popup_SezDett", Print_Export.EXP_PDF, righe));
		// get blocks until the worker finishes and must return RET_OK.
		assertEquals(Globs.RET_OK, task[0].get());
		testo = testo();
		assertTrue(testo.matches("(?s).*H14PEZZO1.*H14PEZZO2.*"), testo);
		// Both movements are flagged once each, so the flags add up to 2.
		assertEquals("2", MacTestDb.get("SELECT SUM(macmovsez_flagetc) FROM macmovsez WHERE macmovsez_specie = 'H14SB'"));
		// The layout just used becomes the user's saved layout for mac0100.
		assertEquals("ETICHETTE", MacTestDb.get("SELECT parapps_layout FROM azienda.parapps WHERE parapps_utente = 'admin' AND parapps_applic = 'mac0100'"));
	}

	@Test
	void entryFarmIsOwnerAfterLongStay() throws Exception {
		// A head with birth farm 11, no entry farm, owner 22, entered 2026-01-10 and slaughtered
		// 2026-06-10; the update must make the owner its entry farm.
		MacTestDb.exec("INSERT INTO anacap (anacap_specie, anacap_codcapo, anacap_anno, anacap_numint, anacap_allevnasc, anacap_allevingr, anacap_propr, anacap_dtingsta, anacap_dtmac)"
				+ " VALUES ('H14SB', 'H14CAPO8', '2026', 2, 11, 0, 22, '2026-01-10', '2026-06-10')");
		MyHashMap keys = new MyHashMap();
		keys.put("anacap_specie", "H14SB");
		keys.put("anacap_codcapo", "H14CAPO8");
		edt(() -> GlobsMac.aggiorna_daticapo(app.conn, app, app.gl.applic, keys, false));
		assertEquals("22", MacTestDb.get("SELECT anacap_allevingr FROM anacap WHERE anacap_codcapo = 'H14CAPO8'"));
	}

	@Test
	void sectioningCancelled() throws Exception {
		MyHashMap keys = new MyHashMap();
		keys.put("macmovsez_specie", "H14SB");
		keys.put("macmovsez_codcapo", "H14CAPO9");
		keys.put("macmovsez_anno", "2026");
		keys.put("macmovsez_numint", 1);
		boolean[] ret = new boolean[1];
		edt(() -> ret[0] = GlobsMac.annulla_macmovsez(app.conn, app, app.gl, keys));
		assertTrue(ret[0]);
		assertEquals("0", MacTestDb.get("SELECT COUNT(*) FROM macmovsez WHERE macmovsez_specie = 'H14SB'"));
		// Cancelling also resets the head's sectioning date to the zero date and its
		// sectioned-heads count to 0.
		assertEquals("0000-00-00 0", MacTestDb.get("SELECT CONCAT(anacap_dtsez, ' ', anacap_numcapisez) FROM anacap WHERE anacap_specie = 'H14SB'"));
	}
}
