/*
 * Opens the slaughter and sectioning dialogs and tasks as their callers do, against seed rows for
 * species ZS that records inserts once and cleanup removes. records also calls cleanup first, so
 * leftovers from an aborted run do not collide with the inserts. Each dialog is opened with
 * SwingUtilities.invokeLater and stores its result in a one-element array. Meanwhile the test
 * thread waits with until and dialog, presses buttons through press, and reads messages and queued
 * answers through MESSAGES and ANSWERS. Scale tests start stubs/scale.sh, wait for its device file
 * under /dev and destroy the process in finally.
 */
package program.macellazione;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.db.aziendali.Barcode128;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.anteprima.Print_Export;
import program.globs.bilance.Gest_Bil;
import program.globs.bilance.Popup_Bil2;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.macellazione.sezconf.Popup_CnfSel;
import program.macellazione.sezconf.Popup_SezCnfEvad;
import program.macellazione.sezconf.Popup_SezDett;
import program.macellazione.sezconf.Popup_SezSel;
import program.produzione.Popup_SalPeso;

/**
 * The dialogs and tasks of the slaughter/sectioning documents, opened as their callers do, and the
 * scale through its stand-in (stubs/scale.sh) on the port ttyZH&lt;pid&gt;.
 */
class MacDialogsTest extends ProgramTest {
	/**
	 * The process id in the name keeps concurrent runs apart, and the bilance row created in
	 * records points at this port.
	 */
	static final String PORT = "ttyZH" + ProcessHandle.current().pid();
	/** Scale model 1 record: scale 1, stable, tare 0, net 12.34, unit price 0, pieces 1. */
	static final String FRAME = "120000.000012.340000.000000001";
	/**
	 * The company connection, set in records. gl is launched as sez1000, and its applic also keys
	 * the barcode128 rows below.
	 */
	static Connection conn;
	static Gest_Lancio gl;

	/**
	 * Each query runs with executeUpdate. Any query whose text mentions bilance, coordi or parapps
	 * goes to the general database, and every other query goes to the company one.
	 */
	static void sql(String... queries) throws Exception {
		for (String q : queries) (q.matches(".*(bilance|coordi|parapps).*") ? Globs.DB.CONN_DBGEN : conn).createStatement().executeUpdate(q);
	}

	/**
	 * Returns the first column of the first row as a string, or null when there is no row. The
	 * ResultSet is closed by try-with-resources.
	 */
	static String read(String query) throws Exception {
		try (ResultSet rs = conn.createStatement().executeQuery(query)) { return rs.next() ? rs.getString(1) : null; }
	}

	@BeforeAll
	static void records() throws Exception {
		conn = Globs.DB.CONN_DBAZI;
		gl = new Gest_Lancio("sez1000");
		// The seed rows set up the later checks. The head has 10 heads, 3 of them already
		// sectioned, which leaves 7. ZLOT holds progmov 1 and 2 of ZSEZ1, with 3 and 4 pieces, and
		// ZLOT2 holds progmov 3 with 2 pieces. ZCNF1 takes 2 ZSEZ1 per package, and ZPF gives
		// ZSEZ1 a tolerance of 0.1.
		cleanup();
		sql("INSERT INTO macspecie (macspecie_code, macspecie_descript, macspecie_lotmode, macspecie_lotsezmode, macspecie_lotcnfmode) VALUES ('ZS', 'Specie h15', 15, 2, 2)",
			"INSERT INTO maccatspe (maccatspe_codespecie, maccatspe_codecatspe, maccatspe_descript) VALUES ('ZS', 'ZC', 'Categoria h15')",
			"INSERT INTO anapro (anapro_code, anapro_descript, anapro_modello) VALUES ('ZSEZ1', 'Coscia h15', ''), ('ZSEZ2', 'Lombo h15', ''), ('ZCNF1', 'Vaschetta h15', ''), ('ZCAPO', 'Capo h15', 'ZC')",
			"INSERT INTO macsezioni (macsezioni_codespecie, macsezioni_codecatspe, macsezioni_sezcode_1, macsezioni_sezcode_2) VALUES ('ZS', 'ZC', 'ZSEZ1', 'ZSEZ2')",
			"INSERT INTO macconfez (macconfez_codeconf, macconfez_sezcode_1, macconfez_sezqta_1) VALUES ('ZCNF1', 'ZSEZ1', 2)",
			"INSERT INTO prodcomp (prodcomp_code, prodcomp_codeprosal_1, prodcomp_tolsal_1) VALUES ('ZPF', 'ZSEZ1', 0.1)",
			"INSERT INTO anacap (anacap_specie, anacap_codcapo, anacap_anno, anacap_numint, anacap_catspec, anacap_numcapi, anacap_numcapisez) VALUES ('ZS', 'ZH15CAPO', '2025', 1, 'ZC', 10, 3)",
			"INSERT INTO macmovsez (macmovsez_specie, macmovsez_codcapo, macmovsez_anno, macmovsez_numint, macmovsez_dtsez, macmovsez_progmov, macmovsez_lotsez, macmovsez_codepro, macmovsez_numpezzi, macmovsez_quantita)"
				+ " VALUES ('ZS', 'ZH15CAPO', '2025', 1, '2025-03-10', 1, 'ZLOT', 'ZSEZ1', 3, 10), ('ZS', 'ZH15CAPO', '2025', 1, '2025-03-10', 2, 'ZLOT', 'ZSEZ1', 4, 11),"
				+ " ('ZS', 'ZH15CAPO', '2025', 1, '2025-03-10', 3, 'ZLOT2', 'ZSEZ1', 2, 5)",
			"INSERT INTO bilance (bilance_code, bilance_descript, bilance_bilmodel, bilance_conntype, bilance_portname, bilance_velbauds, bilance_bitdata, bilance_bitstop) VALUES ('ZH15', 'Bilancia h15', 1, 0, '" + PORT + "', 9600, 8, 1)");
	}

	@AfterAll
	static void cleanup() throws Exception {
		sql("DELETE FROM macmovsez WHERE macmovsez_specie = 'ZS'", "DELETE FROM anacap WHERE anacap_specie = 'ZS'",
			"DELETE FROM macconfez WHERE macconfez_codeconf = 'ZCNF1'", "DELETE FROM prodcomp WHERE prodcomp_code = 'ZPF'", "DELETE FROM macsezioni WHERE macsezioni_codespecie = 'ZS'",
			"DELETE FROM maccatspe WHERE maccatspe_codespecie = 'ZS'", "DELETE FROM macspecie WHERE macspecie_code = 'ZS'",
			"DELETE FROM anapro WHERE anapro_code IN ('ZSEZ1', 'ZSEZ2', 'ZCNF1', 'ZCAPO')", "DELETE FROM bilance WHERE bilance_code = 'ZH15'");
	}

	/** Starts the scale stand-in sending frame and waits for its port. */
	static Process scale(String frame) throws Exception {
		// inheritIO puts the script's output in the test log. until then waits up to about 10 s
		// for /dev/PORT, so the scale is not opened before the port exists.
		Process p = new ProcessBuilder("bash", "stubs/scale.sh", PORT, frame).inheritIO().start();
		until(() -> new File("/dev/" + PORT).exists());
		return p;
	}

	/**
	 * waitFor after destroy makes sure the process has ended before the next test starts another
	 * one on the same port.
	 */
	static void stop(Process p) throws Exception {
		p.destroy();
		p.waitFor();
	}

	/**
	 * Unlike Supplier, get may throw checked exceptions, so conditions can run SQL through read.
	 */
	interface Cond { boolean get() throws Exception; }

	/**
	 * Polls up to 100 times, 100 ms apart, then asserts once more, so a condition still false
	 * after about 10 s fails the test.
	 */
	static void until(Cond cond) throws Exception {
		for (int i = 0; i < 100 && !cond.get(); i++) Thread.sleep(100);
		assertTrue(cond.get());
	}

	/** The showing dialog with that title (waits for it). */
	static JDialog dialog(String title) throws Exception {
		// A one-element array, because the lambda cannot assign a local. If several dialogs match,
		// the last one found is returned.
		JDialog[] found = new JDialog[1];
		until(() -> {
			for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) found[0] = (JDialog) w;
			return found[0] != null;
		});
		return found[0];
	}

	/** Presses (later, as a user does) the button with that text or tooltip. */
	static void press(Container c, String text) {
		// Every button whose text or tooltip matches is clicked later on the event thread. press
		// therefore returns at once, even when the click opens a modal dialog.
		for (AbstractButton b : all(c, AbstractButton.class, new ArrayList<>()))
			if (text.equals(b.getText()) || text.equals(b.getToolTipText())) SwingUtilities.invokeLater(b::doClick);
	}

	static MyHashMap map(Object... kv) {
		MyHashMap m = new MyHashMap();
		// Keys and values alternate and each key must be a String. An odd count fails on the last
		// key with ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@Test
	void scaleLogsItsFramesAndRefusesAMissingPort() throws Exception {
		Process p = scale(FRAME + "\\r");
		Popup_Bil2[] dlg = new Popup_Bil2[1];
		try {
			SwingUtilities.invokeLater(() -> dlg[0] = Popup_Bil2.showDialog(null, conn, gl, "Bilancia h15", new Gest_Bil(conn, "ZH15")));
			JDialog d = dialog("Bilancia h15");
			// The first MyLabel of the dialog shows the connection state.
			assertEquals("Connesso", all(d, MyLabel.class, new ArrayList<>()).get(0).getText());
			until(() -> find(d, MyTextArea.class).getText().contains(FRAME + "\r"));
			press(d, "Conferma");
			until(() -> dlg[0] != null);
			assertEquals(Popup_Bil2.RET_OK, dlg[0].getReturn());
		} finally {
			stop(p);
		}
		// Points the scale at a port that does not exist. The message is collected, the state
		// label reads NON Connesso, and Annulla returns RET_CANCEL.
		sql("UPDATE bilance SET bilance_portname = 'ttyZHNONE' WHERE bilance_code = 'ZH15'");
		MESSAGES.clear();
		dlg[0] = null;
		SwingUtilities.invokeLater(() -> dlg[0] = Popup_Bil2.showDialog(null, conn, gl, "Bilancia h15", new Gest_Bil(conn, "ZH15")));
		JDialog d = dialog("Bilancia h15");
		assertEquals("NON Connesso", all(d, MyLabel.class, new ArrayList<>()).get(0).getText());
		assertEquals("[Connessione a bilancia Bilancia h15\n\nLa porta specificata non \u00e8 stata trovata nel sistema! (ttyZHNONE)]", MESSAGES.toString());
		press(d, "Annulla");
		until(() -> dlg[0] != null);
		assertEquals(Popup_Bil2.RET_CANCEL, dlg[0].getReturn());
		sql("UPDATE bilance SET bilance_portname = '" + PORT + "' WHERE bilance_code = 'ZH15'");
	}

	@Test
	void sezDettWeighsASectionOnTheScale() throws Exception {
		Process p = scale(FRAME + "\\r");
		try {
			// In edit mode on lot ZLOT and section ZSEZ1, the table lists the two seeded rows,
			// progmov 1 and 2. Row 1 is selected before F8 opens the weighing dialog.
			SwingUtilities.invokeLater(() -> Popup_SezDett.showDialog(conn, gl, new Gest_Bil(conn, "ZH15"), Popup_SezDett.MODEDLG_MOD,
					map("macmovsez_dtsez", "2025-03-10", "macmovsez_lotsez", "ZLOT", "macmovsez_codepro", "ZSEZ1"), null));
			JDialog d = dialog("Dettaglio dei pezzi della sezione");
			JTable t = find(d, JTable.class);
			until(() -> t.getRowCount() == 2);
			edt(() -> t.setRowSelectionInterval(1, 1));
			press(d, "Visualizza il popup per effettuare le pesate (F8)");
			JDialog bil = dialog("Pesatura");
			until(() -> all(bil, MyLabel.class, new ArrayList<>()).stream().anyMatch(l -> l.getDouble().equals(12.34)));
			press(bil, "Conferma");
			// Conferma must write the 12.34 read from the frame to exactly one row, with
			// macmovsez_flagbil set to 1.
			until(() -> "1".equals(read("SELECT COUNT(*) FROM macmovsez WHERE macmovsez_specie = 'ZS' AND macmovsez_quantita = 12.34 AND macmovsez_flagbil = 1")));
			press(d, "Ok");
			until(() -> !d.isShowing());
		} finally {
			stop(p);
		}
	}

	/** Sets the text field showing old to text, then presses Ok. */
	static void okWith(JDialog d, String old, String text) throws Exception {
		// Waiting for a field that shows old confirms the dialog has loaded its proposed value.
		// The first such field is then changed on the event thread.
		until(() -> all(d, MyTextField.class, new ArrayList<>()).stream().anyMatch(f -> f.getText().equals(old)));
		edt(() -> all(d, MyTextField.class, new ArrayList<>()).stream().filter(f -> f.getText().equals(old)).findFirst().get().setText(text));
		press(d, "Ok");
	}

	@Test
	void sezSelOffersTheSectionsOfTheHeadsLeft() throws Exception {
		Popup_SezSel[] dlg = new Popup_SezSel[1];
		SwingUtilities.invokeLater(() -> dlg[0] = Popup_SezSel.showDialog(conn, Globs.MENUFRAME, gl, "Sezioni h15",
				map("anacap_specie", "ZS", "anacap_catspec", "ZC", "macmovsez_dtsez", "2025-03-10", "anacap_numcapi", 10, "anacap_numcapisez", 3)));
		JDialog d = dialog("Sezioni h15");
		MESSAGES.clear();
		// The proposed 7 is 10 heads minus 3 sectioned. Entering 8 is refused with the remaining 7
		// in the message, and then 7 is accepted.
		okWith(d, "7", "8");
		until(() -> MESSAGES.contains("Il numero capi da sezionare non pu\u00f2 essere maggiore ai capi che rimangono ancora da sezionare! (7)"));
		okWith(d, "8", "7");
		until(() -> dlg[0] != null);
		assertTrue(dlg[0].getRet());
		MyHashMap val = dlg[0].getVal();
		// The lot 10032025 is the date 2025-03-10 written day, month, year, and both sections of
		// category ZC come back ticked.
		assertEquals("7 10032025 true true", val.getInt("macsezioni_numcapi") + " " + val.getString("macsezioni_lotsez") + " "
				+ val.getBoolean("macsezioni_sezsel_1") + " " + val.getBoolean("macsezioni_sezsel_2"));
	}

	@Test
	void cnfSelOffersThePackagingsTheSectionsMake() throws Exception {
		Popup_CnfSel[] dlg = new Popup_CnfSel[1];
		ArrayList<MyHashMap> sez = new ArrayList<>();
		sez.add(map("macmovsez_codepro", "ZSEZ1", "SUM(macmovsez_numpezzi)", 7.0, "macmovsez_specie", "ZS", "macmovsez_codcapo", "ZH15CAPO", "macmovsez_anno", "2025", "macmovsez_numint", 1));
		SwingUtilities.invokeLater(() -> dlg[0] = Popup_CnfSel.showDialog(conn, Globs.MENUFRAME, gl, "Confezioni h15",
				map("macmovcnf_codepro", "ZCNF1", "macmovsez_dtsez", "2025-03-10"), sez));
		JDialog d = dialog("Confezioni h15");
		MESSAGES.clear();
		// ZCNF1 needs 2 pieces of ZSEZ1 per package, and the 7 pieces passed in sez allow 3
		// packages. So 3 is proposed, 4 is refused with a maximum of 3, and 3 is then accepted.
		okWith(d, "3", "4");
		until(() -> MESSAGES.contains("Non \u00e8 possibile produrre il numero di confezioni impostate! (Sezioni non sufficienti)\n\nConfezioni massime: 3"));
		okWith(d, "3", "3");
		until(() -> dlg[0] != null);
		assertTrue(dlg[0].getRet());
		assertEquals("3 10032025", dlg[0].getVal().getInt("macconfez_numconf") + " " + dlg[0].getVal().getString("macconfez_lotconf"));
	}

	@Test
	void salPesoAcceptsOnlyAWeightWithinTheTolerance() throws Exception {
		// Unlike the dialog tests above, this frame is sent without the \r suffix. The one
		// Gest_Bil serves both dialogs and is disconnected in finally.
		Process p = scale(FRAME);
		Gest_Bil bil = new Gest_Bil(conn, "ZH15");
		try {
			// The scale reads 12.34. That is 0.04 from 12.3, inside ZSEZ1's 0.1 tolerance, so it
			// is accepted. Against 20 it is refused with "Peso non valido!", and Annulla then
			// answers the queued "Si" and returns RET_CANCEL.
			for (double qta : new double[] {20, 12.3}) {
				Popup_SalPeso[] dlg = new Popup_SalPeso[1];
				SwingUtilities.invokeLater(() -> dlg[0] = Popup_SalPeso.showDialog(null, conn, gl, "ZPF", bil, map("prodmov_procode", "ZSEZ1", "prodmov_quantita", qta)));
				JDialog d = dialog("Pesatura");
				until(() -> all(d, MyLabel.class, new ArrayList<>()).stream().anyMatch(l -> l.getDouble().equals(12.34)));
				MESSAGES.clear();
				press(d, "Conferma");
				if (qta == 20) {
					until(() -> MESSAGES.contains("Peso non valido!"));
					ANSWERS.add("Si");
					press(d, "Annulla");
				}
				until(() -> dlg[0] != null);
				assertEquals(qta == 20 ? Popup_SalPeso.RET_CANCEL : Popup_SalPeso.RET_OK, dlg[0].getReturn());
			}
		} finally {
			bil.disconnect();
			stop(p);
		}
	}

	@Test
	void salPesoWithoutScaleOrToleranceConfirmsAndCloses() throws Exception {
		Popup_SalPeso[] dlg = new Popup_SalPeso[1];
		for (boolean closeBox : new boolean[] {false, true}) {
			dlg[0] = null;
			// ZSEZ2 is in no slot of ZPF, so it has no tolerance
			SwingUtilities.invokeLater(() -> dlg[0] = Popup_SalPeso.showDialog(null, conn, gl, "ZPF", null, map("prodmov_procode", "ZSEZ2", "prodmov_quantita", 0.0)));
			JDialog d = dialog("Pesatura");
			if (closeBox) edt(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
			else press(d, "Conferma");
			until(() -> dlg[0] != null);
			assertEquals(closeBox ? Popup_SalPeso.RET_CANCEL : Popup_SalPeso.RET_OK, dlg[0].getReturn());
		}
	}

	@Test
	void sezDettStaysUsableWhileItsLabelsPrint() throws Exception {
		// The sql helper sends this parapps row to the general database, and the row names layout
		// ZNONE, which does not exist. The print therefore reports the missing layout, and
		// pressing Ok afterwards checks that the dialog still responds and closes.
		sql("INSERT INTO parapps (parapps_utente, parapps_applic, parapps_layout) VALUES ('admin', 'Popup_SezDett', 'ZNONE')");
		try {
			SwingUtilities.invokeLater(() -> Popup_SezDett.showDialog(conn, gl, null, Popup_SezDett.MODEDLG_MOD,
					map("macmovsez_dtsez", "2025-03-10", "macmovsez_lotsez", "ZLOT", "macmovsez_codepro", "ZSEZ1"), null));
			JDialog d = dialog("Dettaglio dei pezzi della sezione");
			JTable t = find(d, JTable.class);
			until(() -> t.getRowCount() == 2);
			edt(() -> t.setRowSelectionInterval(0, 0));
			MESSAGES.clear();
			press(d, "Stampa le etichette relative alle righe selezionate (F8)");
			// the print task's message about the missing layout is answered on the event thread
			until(() -> MESSAGES.contains("Layout di stampa ZNONE inesistente!"));
			press(d, "Ok");
			until(() -> !d.isShowing());
		} finally {
			sql("DELETE FROM parapps WHERE parapps_applic = 'Popup_SezDett'");
		}
	}

	@Test
	void insCapForAddsAHeadOfTheArticleCategory() throws Exception {
		Popup_InsCapFor[] dlg = new Popup_InsCapFor[1];
		SwingUtilities.invokeLater(() -> dlg[0] = Popup_InsCapFor.showDialog(conn, gl, Popup_InsCapFor.MODEDLG_INS, "", 4,
				map("movmag_codepro", "ZCAPO", "movmag_date", "2025-03-10", "vett_macmov", new ArrayList<MyHashMap>())));
		JDialog d = dialog("Elenco Capi per Etichette");
		press(d, "Aggiunge una nuova riga alla fine della lista");
		until(() -> find(d, JTable.class).getRowCount() == 1);
		press(d, "Ok");
		until(() -> dlg[0] != null);
		assertTrue(dlg[0].ret);
		MyHashMap row = dlg[0].getVett().get(0);
		assertEquals("ZS 2025 5 ZC 5", row.getString("macmov_specie") + " " + row.getString("macmov_anno") + " " + row.getInt("macmov_numint")
				+ " " + row.getString("anacap_catspec") + " " + row.getString("macmov_lotmac"));
	}

	/** The caller of the label print (its class names the layout in parapps). */
	static class ZH15Etichette extends JPanel {
		private static final long serialVersionUID = 1L;
	}

	@Test
	void printTaskPrintsTheSectionLabelAndMarksIt() throws Exception {
		// The PDF is written under PATH_STAMPE, named after the print ETICHETTE and the EXP_PDF
		// export.
		File pdf = new File(Globs.PATH_STAMPE + "ETICHETTE.pdf");
		// Application identifier 10 takes macmovsez_lotsez, which gives "(10)ZLOT" in the label
		// text.
		sql("INSERT INTO barcode128 (barcode128_applic, barcode128_codetab, barcode128_codeai_1, barcode128_campo_1) VALUES ('sez1000', 'ZTABP', '10', 'macmovsez_lotsez')");
		try {
			ArrayList<MyHashMap> rows = new ArrayList<>();
			rows.add(map("macmovsez_specie", "ZS", "macmovsez_codcapo", "ZH15CAPO", "macmovsez_anno", "2025", "macmovsez_numint", 1, "macmovsez_dtsez", "2025-03-10",
					"macmovsez_progmov", 1, "macmovsez_flagetc", false, "macmovsez_codepro", "ZSEZ1", "macmovsez_lotsez", "ZLOT", "macsezioni_tabucc128", "ZTABP"));
			PrintTask task = new PrintTask(null, conn, new ZH15Etichette(), gl, "ETICHETTE", "Popup_SezDett", Print_Export.EXP_PDF, rows);
			// execute starts the task and get waits for its result. The empty edt call then lets
			// work the task queued on the event thread run before the PDF and the flag are read.
			task.execute();
			assertEquals(Globs.RET_OK, task.get());
			until(pdf::exists);
			edt(() -> {});
			try (PDDocument doc = Loader.loadPDF(pdf)) {
				assertEquals("ZSEZ1\n(10)ZLOT\nCONSERVARE 0\u00b0C / 4\u00b0C", new PDFTextStripper().getText(doc).trim());
			}
			// Printing marks the row as labelled, so macmovsez_flagetc goes from false to 1.
			assertEquals("1", read("SELECT macmovsez_flagetc FROM macmovsez WHERE macmovsez_specie = 'ZS' AND macmovsez_progmov = 1"));
		} finally {
			// The parapps row is keyed by the caller class name, ZH15Etichette, which the print
			// path stores.
			sql("DELETE FROM parapps WHERE parapps_applic = 'ZH15Etichette'",
				"DELETE FROM barcode128 WHERE barcode128_codetab = 'ZTABP'");
			pdf.delete();
		}
	}

	@Test
	void labelBarcodeWritesTheWeightWithItsDecimals() throws Exception {
		// Identifier 310 with 2 decimals is written as 3102. The value times 100 is zero-padded to
		// 6 digits, so 12.0 gives 001200 and 12.5 gives 001250.
		sql("INSERT INTO barcode128 (barcode128_applic, barcode128_codetab, barcode128_codeai_1, barcode128_campo_1, barcode128_decnum_1) VALUES ('sez1000', 'ZTABW', '310', 'macmovsez_quantita', 2)");
		Locale locale = Locale.getDefault();
		try {
			assertEquals("(3102)001200", Barcode128.genBarcode(null, conn, gl.applic, "ZTABW", map("macmovsez_quantita", 12.0), true, false));
			// The Italian locale uses a comma as decimal separator, so the second call checks that
			// the barcode digits do not depend on it. The original locale is restored in finally.
			Locale.setDefault(Locale.ITALY);
			assertEquals("(3102)001250", Barcode128.genBarcode(null, conn, gl.applic, "ZTABW", map("macmovsez_quantita", 12.5), true, false));
		} finally {
			Locale.setDefault(locale);
			sql("DELETE FROM barcode128 WHERE barcode128_codetab = 'ZTABW'");
		}
	}

	@Test
	void sezCnfEvadReturnsTheTickedSectionsOfOneLot() throws Exception {
		Popup_SezCnfEvad[] dlg = new Popup_SezCnfEvad[1];
		ArrayList<MyHashMap> init = new ArrayList<>();
		// progmov 2 in ZLOT and progmov 3 in ZLOT2 are passed in as already chosen, so Ok is first
		// refused for mixing lots.
		for (int prog = 2; prog <= 3; prog++)
			init.add(map("macmovsez_specie", "ZS", "macmovsez_codcapo", "ZH15CAPO", "macmovsez_anno", "2025", "macmovsez_numint", 1, "macmovsez_dtsez", "2025-03-10", "macmovsez_progmov", prog));
		SwingUtilities.invokeLater(() -> dlg[0] = Popup_SezCnfEvad.showDialog(conn, gl,
				map("movmag_code", "ZDOC", "movmag_date", "2025-03-20", "movmag_num", 1, "movmag_riga", 1, "movmag_codepro", "ZSEZ1"), init, Popup_SezCnfEvad.OPT_SEL));
		JDialog d = dialog("Lista sezioni / confezioni di macellazione");
		JTable t = find(d, JTable.class);
		until(() -> t.getRowCount() == 3);
		MESSAGES.clear();
		press(d, "Ok");
		until(() -> MESSAGES.contains("Non \u00e8 possibile selezionare lotti differenti!"));
		// Unticking column 0 of each row whose column 4 holds ZLOT2 leaves only progmov 2
		// selected.
		edt(() -> { for (int r = 0; r < 3; r++) if ("ZLOT2".equals(t.getValueAt(r, 4))) t.setValueAt(false, r, 0); });
		press(d, "Ok");
		until(() -> dlg[0] != null);
		assertTrue(dlg[0].ret);
		assertEquals(1, dlg[0].getVett().size());
		assertEquals(2, dlg[0].getVett().get(0).getInt("macmovsez_progmov"));
	}
}
