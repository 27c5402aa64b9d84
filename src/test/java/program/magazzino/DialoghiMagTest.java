package program.magazzino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.cassa.Gest_Cassa;
import program.cassa.Popup_CassaFine;
import program.db.DatabaseActions;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.bilance.Gest_Bil;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;

/** The document engine and the dialogs of the documents and the till, opened as their callers do. */
class DialoghiMagTest extends ProgramTest {

	/** Calls a modal dialog on the event thread as its caller does; holds what the call returns. */
	static <T> AtomicReference<T> show(Supplier<T> call) {
		AtomicReference<T> ret = new AtomicReference<T>();
		SwingUtilities.invokeLater(() -> ret.set(call.get()));
		return ret;
	}

	static <T extends Window> T dialog(Class<T> cls) throws Exception {
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows()) if (cls.isInstance(w) && w.isShowing()) return cls.cast(w);
		throw new AssertionError(cls + " not shown");
	}

	static Object field(Object obj, String name) throws Exception {
		Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}

	static void set(Object dlg, String name, String text) throws Exception {
		MyTextField txt = (MyTextField) field(dlg, name);
		edt(() -> txt.setText(text));
	}

	static void click(Object dlg, String name) throws Exception {
		edt(((JButton) field(dlg, name))::doClick);
	}

	static MyHashMap riga(double qta, double prezzo, double sconto, String iva) {
		MyHashMap row = new MyHashMap();
		row.put("movmag_quantita", qta);
		row.put("movmag_preznettiva", prezzo);
		row.put("movmag_sconto_1", sconto);
		row.put("movmag_codiva", iva);
		return row;
	}

	@Test
	void totaliDocumento() throws Exception {
		TabelleMagTest.sql("INSERT INTO tabiva (tabiva_code, tabiva_percaliq) VALUES ('I7V22', 22), ('I7V10', 10)",
			"INSERT INTO causmag (causmag_code) VALUES ('I7C')", "INSERT INTO tabdoc (tabdoc_code, tabdoc_codecausmag) VALUES ('I7D', 'I7C')",
			"INSERT INTO pardoc (pardoc_code) VALUES ('I7D')");
		try {
			Gest_Mag gm = new Gest_Mag(Globs.DB.CONN_DBAZI, null, new Gest_Lancio("mag0100"), "I7D");
			// 3 x 33.33 less 10% = 89.99 at 22%; 2 x 5.005 = 10.01 at 10%
			gm.vett_movmag.add(riga(3, 33.33, 10, "I7V22"));
			gm.vett_movmag.add(riga(2, 5.005, 0, "I7V10"));
			gm.calcola_importo_riga(gm.vett_movmag, null);
			gm.calcola_iva_riga(gm.vett_movmag, null, null);
			gm.calcola_piede_doc();
			assertEquals(100.0, gm.calcola_piede_totimp(true));
			assertEquals(20.8, gm.calcola_piede_totiva());
			assertEquals(120.8, gm.calcola_piede_totdoc(true));
			// a 10% footer discount goes on the highest rate: 79.99 at 22% and 10.01 at 10%
			assertEquals(10.0, gm.calcola_piede_scontoimpo(0, 10.0));
			gm.calcola_piede_spese(new MyHashMap());
			assertEquals(90.0, gm.calcola_piede_totimp(true));
			assertEquals(18.6, gm.calcola_piede_totiva());
		} finally {
			TabelleMagTest.sql("DELETE FROM tabiva WHERE tabiva_code IN ('I7V22', 'I7V10')", "DELETE FROM causmag WHERE causmag_code = 'I7C'",
				"DELETE FROM tabdoc WHERE tabdoc_code = 'I7D'", "DELETE FROM pardoc WHERE pardoc_code = 'I7D'");
		}
	}

	/** An order of 1 line at 10.00 + 22%, fulfilled with a weighing of the scale (12.34) and a typed one (2.50). */
	@Test
	void evasioneOrdinePesato() throws Exception {
		String port = "ttyI7" + ProcessHandle.current().pid();
		Globs.DB.CONN_DBGEN.createStatement().executeUpdate("INSERT INTO bilance (bilance_code, bilance_bilmodel, bilance_conntype, bilance_portname, "
				+ "bilance_velbauds, bilance_bitdata, bilance_bitstop) VALUES ('I7BIL', 1, 0, '" + port + "', 9600, 8, 1)");
		TabelleMagTest.sql("INSERT INTO clifor (clifor_codetype, clifor_code, clifor_ragsoc) VALUES (0, 7007, 'Cliente h13')",
			"INSERT INTO tabiva (tabiva_code, tabiva_percaliq) VALUES ('I7V22', 22)", "INSERT INTO causmag (causmag_code) VALUES ('I7C')",
			"INSERT INTO tabdoc (tabdoc_code, tabdoc_codecausmag, tabdoc_typedoc) VALUES ('I7ORD', 'I7C', 1)", "INSERT INTO pardoc (pardoc_code) VALUES ('I7ORD')",
			"INSERT INTO tesdoc (tesdoc_code, tesdoc_date, tesdoc_num, tesdoc_cliforcode, tesdoc_clifordesc) VALUES ('I7ORD', '2026-01-15', 1, 7007, 'Cliente h13')",
			"INSERT INTO movmag (movmag_code, movmag_date, movmag_num, movmag_cliforcode, movmag_riga, movmag_codemov, movmag_codepro, movmag_descpro, "
				+ "movmag_codiva, movmag_preznettiva, movmag_noteriga) VALUES ('I7ORD', '2026-01-15', 1, 7007, 1, 'I7C', 'I7PRO', 'Prodotto h13', 'I7V22', 10, '')");
		// the scale stand-in: scale 1, stable, tare 0, net 12.34
		Process scale = new ProcessBuilder("bash", "stubs/scale.sh", port, "120000.000012.340000.000000001\\r").inheritIO().start();
		try {
			for (int i = 0; i < 100 && !new File("/dev/" + port).exists(); i++) Thread.sleep(100);
			MyHashMap keys = DatabaseActions.getMyHashMapFromRS(Globs.DB.CONN_DBAZI.createStatement().executeQuery("SELECT * FROM tesdoc WHERE tesdoc_code = 'I7ORD'"));
			AtomicReference<MyHashMap> ret = show(() -> Popup_EvadOrdPeso.showDialog(Globs.DB.CONN_DBAZI, new Gest_Lancio("mag0100"),
					new Gest_Bil(Globs.DB.CONN_DBAZI, "I7BIL"), Popup_EvadOrdPeso.MODEDLG_NORM, keys));
			Popup_EvadOrdPeso dlg = dialog(Popup_EvadOrdPeso.class);
			JTable table = (JTable) field(dlg, "table");
			// the order's line is loaded and selected
			for (int i = 0; i < 100 && table.getSelectedRow() != 0; i++) Thread.sleep(100);
			SwingUtilities.invokeLater(((JButton) field(dlg, "btn_corpo_bil"))::doClick);
			Popup_EvadOrdPesate pes = dialog(Popup_EvadOrdPesate.class);
			MyLabel peso = (MyLabel) field(pes, "lbl_pesobil");
			for (int i = 0; i < 100 && peso.getDouble() == 0; i++) Thread.sleep(100);
			click(pes, "btn_corpo_addbil");
			set(pes, "txt_pesoman", "2,5");
			click(pes, "btn_corpo_addman");
			click(pes, "btn_conferma");
			MESSAGES.clear();
			click(dlg, "btn_conferma");
			for (int i = 0; i < 100 && ret.get() == null; i++) Thread.sleep(100);
			assertEquals("[] {}", MESSAGES + " " + ret.get());
			assertEquals("14.84 181.05 " + Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false), TabelleMagTest.read("SELECT CONCAT_WS(' ', "
					+ "movmag_quantita, tesdoc_impdoc, tesdoc_dtconford) FROM movmag JOIN tesdoc ON tesdoc_code = movmag_code WHERE movmag_code = 'I7ORD'"));
			assertEquals("I7BIL 12.34, 2.5", TabelleMagTest.read("SELECT GROUP_CONCAT(CONCAT(movpes_codebil, ' ', movpes_pesonetto) ORDER BY movpes_rigapes) "
					+ "FROM movpes WHERE movpes_code = 'I7ORD'"));
		} finally {
			scale.descendants().forEach(ProcessHandle::destroy);
			scale.destroy();
			Globs.DB.CONN_DBGEN.createStatement().executeUpdate("DELETE FROM bilance WHERE bilance_code = 'I7BIL'");
			Globs.DB.CONN_DBGEN.createStatement().executeUpdate("DELETE FROM log WHERE log_dati LIKE '%I7ORD%'");
			TabelleMagTest.sql("DELETE FROM clifor WHERE clifor_codetype = 0 AND clifor_code = 7007", "DELETE FROM tabiva WHERE tabiva_code = 'I7V22'",
				"DELETE FROM causmag WHERE causmag_code = 'I7C'", "DELETE FROM tabdoc WHERE tabdoc_code = 'I7ORD'", "DELETE FROM pardoc WHERE pardoc_code = 'I7ORD'",
				"DELETE FROM tesdoc WHERE tesdoc_code = 'I7ORD'", "DELETE FROM movmag WHERE movmag_code = 'I7ORD'", "DELETE FROM movpes WHERE movpes_code = 'I7ORD'",
				"DELETE FROM ultprezdoc WHERE ultprezdoc_cliforcode = 7007 AND ultprezdoc_procode = 'I7PRO'");
		}
	}

	/** An order line whose note holds the animal key of the slaughter-lot button loads without an error. */
	@Test
	void evasioneOrdineConCapo() throws Exception {
		TabelleMagTest.sql("INSERT INTO causmag (causmag_code) VALUES ('I7A')", "INSERT INTO tabdoc (tabdoc_code, tabdoc_codecausmag, tabdoc_typedoc) VALUES ('I7ANA', 'I7A', 1)",
			"INSERT INTO pardoc (pardoc_code) VALUES ('I7ANA')", "INSERT INTO tesdoc (tesdoc_code, tesdoc_date, tesdoc_num) VALUES ('I7ANA', '2026-01-15', 1)",
			"INSERT INTO movmag (movmag_code, movmag_date, movmag_num, movmag_riga, movmag_codemov, movmag_codepro, movmag_noteriga) "
				+ "VALUES ('I7ANA', '2026-01-15', 1, 1, 'I7A', 'I7PRO', '#ANACAP#BOV~IT001~2026~1')");
		try {
			MyHashMap keys = DatabaseActions.getMyHashMapFromRS(Globs.DB.CONN_DBAZI.createStatement().executeQuery("SELECT * FROM tesdoc WHERE tesdoc_code = 'I7ANA'"));
			MESSAGES.clear();
			show(() -> Popup_EvadOrdPeso.showDialog(Globs.DB.CONN_DBAZI, new Gest_Lancio("mag0100"), null, Popup_EvadOrdPeso.MODEDLG_NORM, keys));
			Popup_EvadOrdPeso dlg = dialog(Popup_EvadOrdPeso.class);
			JTable table = (JTable) field(dlg, "table");
			for (int i = 0; i < 100 && table.getSelectedRow() != 0; i++) Thread.sleep(100);
			assertEquals("[] 0", MESSAGES + " " + table.getSelectedRow());
			ANSWERS.add("Si");
			click(dlg, "btn_annulla");
		} finally {
			TabelleMagTest.sql("DELETE FROM causmag WHERE causmag_code = 'I7A'", "DELETE FROM tabdoc WHERE tabdoc_code = 'I7ANA'", "DELETE FROM pardoc WHERE pardoc_code = 'I7ANA'",
				"DELETE FROM tesdoc WHERE tesdoc_code = 'I7ANA'", "DELETE FROM movmag WHERE movmag_code = 'I7ANA'");
		}
	}

	/** Total 0.30 paid 0.10 cash (refused) then + 0.20 cheque: the change rounds to 0; the drawer opens on the port. */
	@Test
	void cassaFine() throws Exception {
		File port = new File("/tmp/i7cassa.out");
		port.delete();
		Globs.DB.CONN_DBGEN.createStatement().executeUpdate("INSERT INTO opercassa (opercassa_code, opercassa_regmodel, opercassa_portname) VALUES ('I7OPER', 1, '" + port + "')");
		try {
			MyHashMap params = new MyHashMap();
			params.put("totale", 0.3);
			AtomicReference<MyHashMap> ret = show(() -> Popup_CassaFine.showDialog(new Gest_Lancio("cas0100"), new Gest_Cassa("I7OPER"), params));
			Popup_CassaFine dlg = dialog(Popup_CassaFine.class);
			MESSAGES.clear();
			set(dlg, "txt_impcontanti", "0,1");
			click(dlg, "btn_printsco");
			assertEquals("[L'importo da pagare non può essere inferiore all'importo dello scontrino!]", MESSAGES.toString());
			set(dlg, "txt_impassegno", "0,2");
			click(dlg, "btn_opencassa");
			click(dlg, "btn_printsco");
			for (int i = 0; i < 50 && ret.get() == null; i++) Thread.sleep(100);
			assertEquals(0.1, ret.get().getDouble("impcontanti"));
			assertEquals(0.2, ret.get().getDouble("impassegno"));
			assertTrue(new String(Files.readAllBytes(port.toPath()), "ISO-8859-1").contains("\u001bp\u0000"));
		} finally {
			Globs.DB.CONN_DBGEN.createStatement().executeUpdate("DELETE FROM opercassa WHERE opercassa_code = 'I7OPER'");
			port.delete();
		}
	}

	/** A till operator without register settings: a receipt paid by gift card is confirmed. */
	@Test
	void cassaFineGiftCardSenzaRegistratore() throws Exception {
		MyHashMap params = new MyHashMap();
		params.put("totale", 5.0);
		AtomicReference<MyHashMap> ret = show(() -> Popup_CassaFine.showDialog(new Gest_Lancio("cas0100"), new Gest_Cassa("I7NONE"), params));
		Popup_CassaFine dlg = dialog(Popup_CassaFine.class);
		set(dlg, "txt_impgiftcard", "5");
		click(dlg, "btn_printsco");
		for (int i = 0; i < 50 && ret.get() == null; i++) Thread.sleep(100);
		assertEquals(5.0, ret.get().getDouble("impgiftcard"));
	}
}
