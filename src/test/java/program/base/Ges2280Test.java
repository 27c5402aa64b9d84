package program.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.globs.Gest_ToolBar;
import program.globs.Globs;
import program.globs.Popup_Lista;
import program.vari.Main;

class Ges2280Test extends ProgramTest {

	static String descript(String code) throws Exception {
		try (Statement st = Globs.DB.CONN_DBGEN.createStatement();
				ResultSet rs = st.executeQuery("SELECT valute_descript FROM valute WHERE valute_code = '" + code + "'")) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	void currencyInsertChangeFindDelete() throws Exception {
		ges2280 app = (ges2280) open("ges2280");
		Gest_ToolBar tb = app.baseform.getToolBar();
		edt(() -> tb.btntb_nuovo.doClick());
		edt(() -> tb.btntb_salva.doClick());
		assertTrue(MESSAGES.contains("Il Codice della Valuta non pu\u00f2 essere vuoto"), MESSAGES.toString());
		// a new key opens the data fields, save inserts, a second save changes
		edt(() -> { app.txt_vett.get("valute_code").setText("T4X"); tb.btntb_salva.doClick(); });
		edt(() -> { app.txt_vett.get("valute_descript").setText("Valuta di prova"); tb.btntb_salva.doClick(); });
		assertEquals("Valuta di prova", descript("T4X"));
		edt(() -> { app.txt_vett.get("valute_descript").setText("Valuta cambiata"); tb.btntb_salva.doClick(); });
		assertEquals("Valuta cambiata", descript("T4X"));
		// find through the list: the list narrows to the chosen currency
		// a list an earlier test left showing is not the one the button opens
		List<Window> before = List.of(Window.getWindows());
		SwingUtilities.invokeLater(() -> tb.btntb_findlist.doClick());
		Popup_Lista lista = null;
		for (int i = 0; i < 50 && lista == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) if (w instanceof Popup_Lista && w.isShowing() && !before.contains(w)) lista = (Popup_Lista) w;
		}
		JTextField ricerca = find(lista, JTextField.class);
		edt(() -> { ricerca.setText("T4X"); ricerca.postActionEvent(); });
		edt(() -> {});
		assertEquals(1, app.gest_table.getTable().getRowCount());
		ANSWERS.add("Si");
		edt(() -> tb.btntb_delete.doClick());
		assertEquals(null, descript("T4X"));
		assertFalse(lista.isShowing());
		// the list, still narrowed to the deleted currency, is empty: the first record button does nothing
		assertEquals(0, app.gest_table.getTable().getRowCount());
		edt(() -> tb.btntb_first.doClick());
	}

	/** Two currencies, the account currency among them, get one new note: its cached decimals and rate stay. */
	@Test
	void multiEditKeepsAccountCurrency() throws Exception {
		Globs.DB.CONN_DBGEN.createStatement().executeUpdate("INSERT INTO valute (valute_code, valute_decimali, valute_cambioeur) VALUES ('T4A', 2, 1), ('T4B', 2, 1)");
		String valconto = Main.gv.valconto;
		Main.gv.valconto = "T4A";
		try {
			ges2280 app = (ges2280) open("ges2280");
			edt(() -> app.gest_table.getTable().selectAll());
			ANSWERS.add("Si");
			ANSWERS.add("Conferma|admin");
			edt(() -> { app.txa_vett.get("valute_note").setText("Nota comune"); app.baseform.getToolBar().btntb_salva.doClick(); });
			assertEquals(2, Main.gv.decconto, MESSAGES.toString());
			assertEquals(1.0, Main.gv.cmbconto);
			closeTab(app);
		} finally {
			Main.gv.valconto = valconto;
			Globs.DB.CONN_DBGEN.createStatement().executeUpdate("DELETE FROM valute WHERE valute_code IN ('T4A', 'T4B')");
		}
	}
}
