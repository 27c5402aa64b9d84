/*
 * Tests the e-commerce programs against a local HTTP shop server from stubs.MyShopServer, which is
 * started once, with one tax category and rate for 22%. The helpers write rows through
 * DatabaseActions or plain SQL, open list popups and pick rows, find tables by list name and poll
 * for conditions or messages. clean runs before and after every test and removes each row with an
 * H16 code, plus the customers an order import created. The tests edit accounts and correlations
 * in their forms, publish articles and categories, and import shop orders. Each test then compares
 * the company tables with the records the server holds.
 */
package program.ecommerce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.db.DatabaseActions;
import program.ecommerce.myshop.myshop0100;
import program.globs.Gest_ToolBar;
import program.globs.Globs;
import program.globs.Popup_Lista;
import program.globs.componenti.MyButton;
import program.globs.componenti.mytableinput.MyTableInput;
import program.magazzino.ges0400;
import program.magazzino.ges2400;
import program.vari.Main;
import stubs.MyShopServer;

class EcommerceTest extends ProgramTest {
	/**
	 * Base URL of the server, built from the port that start returns. Every shop account written
	 * by the tests points here.
	 */
	static String host;
	/**
	 * Id of the tax category that shop creates. A published variant must carry this id when its
	 * article's VAT is 22%.
	 */
	static int taxcat;

	/** Writes a row of the company database: table, then column/value pairs (the first is the key). */
	static void put(String table, Object... colval) {
		// The key goes into where as well as values. insert must return true, or the test stops at
		// once.
		DatabaseActions tab = new DatabaseActions(null, Globs.DB.CONN_DBAZI, table, "test");
		for (int i = 0; i < colval.length; i += 2) tab.values.put((String) colval[i], colval[i + 1]);
		tab.where.put((String) colval[0], colval[1]);
		assertTrue(tab.insert(Globs.DB_ALL));
	}

	/** Runs a statement or a query of the company database with its parameters; a query gives its first value. */
	static String sql(String sql, Object... params) throws Exception {
		// Parameters are bound in order from index 1.
		try (PreparedStatement ps = Globs.DB.CONN_DBAZI.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			// execute is false for an update, which then yields null. For a query it is true, and
			// the first column of the first row is returned, or null when there is no row.
			if (!ps.execute()) return null;
			ResultSet rs = ps.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** The shop account H16S at the stand-in, enabled for e-commerce, and VAT H16 at 22%. */
	static void account() {
		// Shop account H16S with price list H16L, deposit H16D and order document H16O. Other
		// tests add rows with these codes so that publishing and order import can find them.
		put("myshopacc", "myshopacc_code", "H16S", "myshopacc_descript", "Negozio H16", "myshopacc_api_host", host,
				"myshopacc_api_user", "h16", "myshopacc_api_pass", "segreta", "myshopacc_codelis", "H16L", "myshopacc_codedep", "H16D",
				"myshopacc_codedocord", "H16O");
		// The matching e-commerce account row: type 0 with an empty article code.
		put("ecommerceacc", "ecommerceacc_codeacc", "H16S", "ecommerceacc_typeacc", 0, "ecommerceacc_codepro", "");
		put("tabiva", "tabiva_code", "H16", "tabiva_descript", "Iva 22", "tabiva_percaliq", 22.0);
	}

	@BeforeAll
	static void shop() throws Exception {
		// The server is given the same user and password that the account rows use.
		host = "http://localhost:" + MyShopServer.start(0, "h16", "segreta");
		// the shop's own tax category for 22% in Italy (country 45)
		taxcat = MyShopServer.create("TaxCategory", new JSONObject().put("name", "Iva 22")).getInt("id");
		MyShopServer.create("TaxRate", new JSONObject().put("taxRate", 22).put("countryId", 45).put("taxCategoryId", taxcat));
	}

	/**
	 * Running both before and after each test removes what a failed test left, as well as what a
	 * test made.
	 */
	@BeforeEach
	@AfterEach
	void clean() throws Exception {
		MESSAGES.clear();
		// Customers made by an order import have shop codes, not H16 codes. They are found through
		// their correlations, so this must run before the loop deletes ecommercecorr.
		sql("DELETE FROM clifor WHERE clifor_code IN (SELECT ecommercecorr_codeint FROM ecommercecorr WHERE ecommercecorr_codeacc = 'H16S' AND ecommercecorr_codetab = 'clifor')");
		// An entry without "_" is a table deleted by its "<table>_code" column. An entry with "_"
		// names the column, and its table is the part before the first underscore. For example
		// "giacen_codepro" deletes from giacen where giacen_codepro LIKE 'H16%', and
		// "ecommercecorr_codeacc" also removes rows of account H16Y.
		for (String t : new String[] {"anapro", "catprod", "tabmarca", "tabiva", "imgpro", "tabdepos", "myshopacc", "listin_code", "giacen_codepro",
				"tabdoc", "pardoc", "causmag", "tesdoc", "movmag", "ultprezdoc_procode", "ecommerceacc_codeacc", "ecommercecorr_codeacc"})
			sql("DELETE FROM " + t.replaceFirst("_.*", "") + " WHERE " + (t.contains("_") ? t : t + "_code") + " LIKE 'H16%'");
	}

	/** Opens a list with opener and picks the row found by text. */
	static void pick(Runnable opener, String text) throws Exception {
		// a list an earlier test left showing is not the one the opener opens
		List<Window> before = List.of(Window.getWindows());
		// Queued, because the opener shows the list. This thread has to find the list and fill it.
		SwingUtilities.invokeLater(opener);
		Popup_Lista lista = null;
		for (int i = 0; i < 50 && lista == null; i++) {
			Thread.sleep(100);
			// Only a window absent before the opener ran counts, so a leftover list of the same
			// class is never used.
			for (Window w : Window.getWindows()) if (w instanceof Popup_Lista && w.isShowing() && !before.contains(w)) lista = (Popup_Lista) w;
		}
		JTextField ricerca = find(lista, JTextField.class);
		// The action event on the search field runs the search with the text and picks the row
		// found. The empty edt task that follows passes once more through the event thread after
		// the pick.
		edt(() -> { ricerca.setText(text); ricerca.postActionEvent(); });
		edt(() -> {});
	}

	/** The table of the list listname inside c, or null. */
	static MyTableInput table(Component c, String listname) {
		// Depth-first search. The first MyTableInput whose LISTNAME matches wins, and the child
		// search is run again to return what it found.
		if (c instanceof MyTableInput t && t.lp.LISTNAME.equals(listname)) return t;
		if (c instanceof Container k) for (Component child : k.getComponents()) if (table(child, listname) != null) return table(child, listname);
		return null;
	}

	/** Waits up to 20 s for ok. */
	static void waitFor(BooleanSupplier ok) throws Exception {
		// Polls 200 times at 100 ms. On timeout it just returns, so callers check the condition
		// again.
		for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) Thread.sleep(100);
	}

	/** Waits up to 20 s for a dialog text that contains text. */
	static void waitMessage(String text) throws Exception {
		waitFor(() -> MESSAGES.stream().anyMatch(m -> m.contains(text)));
		// The assertion after the wait fails with the whole message list when the text never came.
		assertTrue(MESSAGES.stream().anyMatch(m -> m.contains(text)), MESSAGES.toString());
	}

	/** The product of the stand-in shop with that sku, or null. */
	static JSONObject product(String sku) {
		// optString gives "" for a product with no sku, so such records just fail the comparison.
		return MyShopServer.records("Product").values().stream().filter(p -> p.optString("sku").equals(sku)).findFirst().orElse(null);
	}

	@Test
	void shopAccountInsertChangeFindDelete() throws Exception {
		myshop0100 app = (myshop0100) open("myshop0100");
		Gest_ToolBar tb = app.baseform.getToolBar();
		// The first save carries only the code. The later check shows nothing is written until the
		// required order document is filled in.
		edt(() -> { tb.btntb_nuovo.doClick(); app.txt_vett.get("myshopacc_code").setText("H16X"); tb.btntb_salva.doClick(); });
		edt(() -> { app.txt_vett.get("myshopacc_descript").setText("Negozio di prova"); app.txt_vett.get("myshopacc_api_host").setText(host);
			app.txt_vett.get("myshopacc_api_user").setText("h16"); app.txp_vett.get("myshopacc_api_pass").setText("segreta"); tb.btntb_salva.doClick(); });
		// the order document is required
		assertEquals(null, sql("SELECT myshopacc_code FROM myshopacc WHERE myshopacc_code = 'H16X'"));
		// The save is refused with "Campo Obbligatorio", and no row exists yet.
		assertTrue(MESSAGES.contains("Campo Obbligatorio"), MESSAGES.toString());
		edt(() -> { app.txt_vett.get("myshopacc_codedocord").setText("H16O"); tb.btntb_salva.doClick(); });
		assertEquals("Negozio di prova|segreta|H16O", sql("SELECT CONCAT_WS('|', myshopacc_descript, myshopacc_api_pass, myshopacc_codedocord) FROM myshopacc WHERE myshopacc_code = 'H16X'"));
		// A new password set in the password field is saved over the stored one.
		edt(() -> { app.txp_vett.get("myshopacc_api_pass").setText("nuova"); tb.btntb_salva.doClick(); });
		assertEquals("nuova", sql("SELECT myshopacc_api_pass FROM myshopacc WHERE myshopacc_code = 'H16X'"));
		// find through the list, then delete
		pick(() -> tb.btntb_findlist.doClick(), "H16X");
		assertEquals(1, app.gest_table.getTable().getRowCount());
		// The found record loads its stored password back into the password field.
		assertEquals("nuova", new String(app.txp_vett.get("myshopacc_api_pass").getPassword()));
		// "Si" answers the delete confirmation.
		ANSWERS.add("Si");
		edt(() -> tb.btntb_delete.doClick());
		assertEquals(null, sql("SELECT myshopacc_code FROM myshopacc WHERE myshopacc_code = 'H16X'"));
	}

	@Test
	void ecommerceAccountAndCorrelation() throws Exception {
		ecom0100 acc = (ecom0100) open("ecom0100");
		Gest_ToolBar tb = acc.baseform.getToolBar();
		edt(() -> { tb.btntb_nuovo.doClick(); acc.txt_vett.get("ecommerceacc_codeacc").setText("H16Y"); tb.btntb_salva.doClick(); });
		edt(() -> { acc.chk_vett.get("ecommerceacc_disable").setSelected(true); tb.btntb_salva.doClick(); });
		// CONCAT_WS skips NULLs but keeps empty strings. "0||1" therefore shows type 0, an empty,
		// non-null article code and the disable flag set.
		assertEquals("0||1", sql("SELECT CONCAT_WS('|', ecommerceacc_typeacc, ecommerceacc_codepro, ecommerceacc_disable) FROM ecommerceacc WHERE ecommerceacc_codeacc = 'H16Y'"));
		ANSWERS.add("Si");
		edt(() -> tb.btntb_delete.doClick());
		assertEquals(null, sql("SELECT ecommerceacc_codeacc FROM ecommerceacc WHERE ecommerceacc_codeacc = 'H16Y'"));

		ecom0200 corr = (ecom0200) open("ecom0200");
		Gest_ToolBar tc = corr.baseform.getToolBar();
		edt(() -> { tc.btntb_nuovo.doClick(); corr.txt_vett.get("ecommercecorr_codeacc").setText("H16Y"); corr.txt_vett.get("ecommercecorr_codetab").setText("tabiva");
			corr.txt_vett.get("ecommercecorr_codeint").setText("22"); tc.btntb_salva.doClick(); });
		edt(() -> { corr.txt_vett.get("ecommercecorr_codeest").setText("7"); tc.btntb_salva.doClick(); });
		// The date condition shows that an insert date was written with the correlation.
		assertEquals("7", sql("SELECT ecommercecorr_codeest FROM ecommercecorr WHERE ecommercecorr_codeacc = 'H16Y' AND ecommercecorr_codetab = 'tabiva' AND ecommercecorr_codeint = '22' AND ecommercecorr_dtinsert > '2000-01-01'"));
		ANSWERS.add("Si");
		edt(() -> tc.btntb_delete.doClick());
		assertEquals(null, sql("SELECT ecommercecorr_codeest FROM ecommercecorr WHERE ecommercecorr_codeacc = 'H16Y'"));
	}

	@Test
	void publishSelectedArticles() throws Exception {
		account();
		put("catprod", "catprod_code", "H16C", "catprod_descript", "Salumi");
		put("tabmarca", "tabmarca_code", "H16M", "tabmarca_descript", "Marca H16");
		put("anapro", "anapro_code", "H16A1", "anapro_descript", "Salame nostrano", "anapro_iva", "H16", "anapro_categ_1", "H16C",
				"anapro_marca", "H16M", "anapro_unitamis", "KG");
		put("anapro", "anapro_code", "H16A2", "anapro_descript", "Coppa", "anapro_iva", "H16");
		put("listin", "listin_code", "H16L", "listin_codepro", "H16A1", "listin_descript", "Listino web", "listin_prezatt", 12.5);
		// The bytes 1, 2, 3 must reach the shop base64-encoded as "AQID".
		put("imgpro", "imgpro_code", "H16A1", "imgpro_image_1", new byte[] {1, 2, 3}, "imgpro_imagename_1", "salame.jpg");
		put("tabdepos", "tabdepos_code", "H16D", "tabdepos_descript", "Magazzino web");
		// Stock 7 with 2 committed to customers. The variant must show 5 under key "3", the shop
		// id that the correlation below gives deposit H16D.
		put("giacen", "giacen_codepro", "H16A1", "giacen_codedep", "H16D", "giacen_giacatt", 7.0, "giacen_qtaimpcli", 2.0);
		put("ecommercecorr", "ecommercecorr_codeacc", "H16S", "ecommercecorr_codetab", "tabdepos", "ecommercecorr_codeint", "H16D", "ecommercecorr_codeest", "3");

		ecom1000 app = (ecom1000) open("ecom1000");
		edt(() -> { app.txt_vett.get("codepro_iniz").setText("H16A1"); app.txt_vett.get("codepro_fine").setText("H16A2");
			app.cmb_vett.get("typepubblic").setSelectedIndex(1); app.baseform.tabbedpane.setSelectedIndex(2); });
		MyTableInput list = table(app, "table_selprod"), log = table(app, "tablog"), accounts = table(app, "table_ecommpubblsel");
		// the shop accounts load apart from the articles
		waitFor(() -> list.getRowCount() == 2 && accounts.getRowCount() == 1);
		assertEquals(2, list.getRowCount());
		// only the selected article is published, with its category, brand, price, picture and stock
		edt(() -> { app.chk_vett.get("allselect").doClick(); list.setRowSelectionInterval(0, 0); });
		// The confirmation is answered with "Conferma" and the password text after "|".
		ANSWERS.add("Conferma|admin");
		edt(() -> app.btn_vett.get("btn_elabora").doClick());
		waitMessage("Elaborazione terminata correttamente");
		// The log row's column 3 is filled after the end message, so it is awaited separately.
		waitFor(() -> "Elaborazione completata correttamente.".equals(log.getValueAt(0, 3)));
		assertEquals("H16A1 - Salame nostrano|Elaborazione completata correttamente.", log.getValueAt(0, 1) + "|" + log.getValueAt(0, 3));
		JSONObject p = product("H16A1"), variant = p.getJSONArray("productVariants").getJSONObject(0);
		assertEquals(null, product("H16A2"));
		assertEquals("Salame nostrano|KG|true|" + taxcat, p.getString("name") + "|" + p.getString("unitOfMeasure") + "|" + p.get("published") + "|" + variant.get("taxCategoryId"));
		assertEquals("Salumi", MyShopServer.records("Category").get(p.getJSONArray("categoryIds").getInt(0)).getString("name"));
		assertEquals("Marca H16", MyShopServer.records("Manufacturer").get(p.getInt("manufacturerId")).getString("name"));
		// The price entry is read under the first key of the prices object, the only one expected
		// here.
		JSONObject price = p.getJSONObject("prices").getJSONObject(p.getJSONObject("prices").keys().next());
		assertEquals("Listino web|12.5", MyShopServer.records("PriceList").get(price.getInt("priceListId")).getString("name") + "|" + price.get("newPrice"));
		assertEquals("salame.jpg|AQID", MyShopServer.records("Picture").get(p.getJSONArray("pictureIds").getInt(0)).getString("fileName") + "|" + MyShopServer.records("Picture").get(p.getJSONArray("pictureIds").getInt(0)).getString("data"));
		assertEquals(5.0, variant.getJSONArray("productVariantAttributeCombinations").getJSONObject(0).getJSONObject("stocks").getDouble("3"));
		// The correlation keeps the shop product id in codeest and the variant id in codealt_1.
		assertEquals(p.getInt("id") + "|" + variant.getInt("id"), sql("SELECT CONCAT(ecommercecorr_codeest, '|', ecommercecorr_codealt_1) FROM ecommercecorr WHERE ecommercecorr_codeacc = 'H16S' AND ecommercecorr_codeint = 'H16A1'"));
		// removal updates the same product as unpublished
		MESSAGES.clear();
		// Operation index 1 of tipostampa is the run that removes articles from the shop.
		edt(() -> app.cmb_vett.get("tipostampa").setSelectedIndex(1));
		ANSWERS.add("Conferma|admin");
		edt(() -> app.btn_vett.get("btn_elabora").doClick());
		waitMessage("Elaborazione terminata correttamente");
		assertEquals(false, product("H16A1").get("published"));
		assertEquals("0", sql("SELECT anapro_ecomm_abil FROM anapro WHERE anapro_code = 'H16A1'"));
		// Exactly one product with sku H16A3 would mean a duplicate. Here one product with sku
		// H16A1 shows removal updated the existing product instead of creating another.
		assertEquals(1, MyShopServer.records("Product").values().stream().filter(x -> x.optString("sku").equals("H16A1")).count());
	}

	@Test
	void publishToTwoAccounts() throws Exception {
		account();
		// a second shop account on the same stand-in, with its own price list
		put("myshopacc", "myshopacc_code", "H16T", "myshopacc_descript", "Negozio T", "myshopacc_api_host", host,
				"myshopacc_api_user", "h16", "myshopacc_api_pass", "segreta", "myshopacc_codelis", "H16P", "myshopacc_codedocord", "H16O");
		put("ecommerceacc", "ecommerceacc_codeacc", "H16T", "ecommerceacc_typeacc", 0, "ecommerceacc_codepro", "");
		put("anapro", "anapro_code", "H16A3", "anapro_descript", "Speck", "anapro_iva", "H16");
		put("listin", "listin_code", "H16L", "listin_codepro", "H16A3", "listin_descript", "Listino S", "listin_prezatt", 10.0);
		put("listin", "listin_code", "H16P", "listin_codepro", "H16A3", "listin_descript", "Listino T", "listin_prezatt", 11.0);

		ecom1000 app = (ecom1000) open("ecom1000");
		edt(() -> { app.txt_vett.get("codepro_iniz").setText("H16A3"); app.txt_vett.get("codepro_fine").setText("H16A3");
			app.cmb_vett.get("typepubblic").setSelectedIndex(1); app.baseform.tabbedpane.setSelectedIndex(2); });
		MyTableInput list = table(app, "table_selprod"), accounts = table(app, "table_ecommpubblsel");
		// One article and two accounts must be loaded before the run, or only part would be
		// published.
		waitFor(() -> list.getRowCount() == 1 && accounts.getRowCount() == 2);
		ANSWERS.add("Conferma|admin");
		edt(() -> app.btn_vett.get("btn_elabora").doClick());
		waitMessage("Elaborazione terminata correttamente");
		// each account gets its own product, with its own price list
		assertEquals("H16S|H16T", sql("SELECT GROUP_CONCAT(ecommercecorr_codeacc ORDER BY ecommercecorr_codeacc SEPARATOR '|') FROM ecommercecorr WHERE ecommercecorr_codetab = 'anapro' AND ecommercecorr_codeint = 'H16A3'"));
		List<String> lists = new ArrayList<>();
		// Price list names are gathered over every product with the sku. Each account's product
		// holds only its own list, so both names appear once.
		for (JSONObject p : MyShopServer.records("Product").values()) if (p.optString("sku").equals("H16A3"))
			for (String k : p.getJSONObject("prices").keySet()) lists.add(MyShopServer.records("PriceList").get(Integer.valueOf(k)).getString("name"));
		lists.sort(null);
		assertEquals("[Listino S, Listino T]", lists.toString());
	}

	@Test
	void categoryChangeIsPublished() throws Exception {
		account();
		put("catprod", "catprod_code", "H16K", "catprod_descript", "Formaggi");
		int id = MyShopServer.create("Category", new JSONObject().put("name", "Formaggi")).getInt("id");
		put("ecommercecorr", "ecommercecorr_codeacc", "H16S", "ecommercecorr_codetab", "catprod", "ecommercecorr_codeint", "H16K", "ecommercecorr_codeest", String.valueOf(id));
		// The global flag is saved and restored in finally, because every later test shares it.
		Object abil = Globs.AZICONF.get("aziconf_abilecommerce");
		Globs.AZICONF.put("aziconf_abilecommerce", true);
		try {
			ges2400 app = (ges2400) open("ges2400");
			// Loads category H16K in view mode as if picked from the list, so the next save is a
			// change to an existing category.
			edt(() -> app.gest_table.execQuery(0, new ArrayList<String>(List.of("H16K")), Globs.MODE_VIS, true, false));
			edt(() -> { app.txt_vett.get("catprod_descript").setText("Formaggi stagionati"); app.baseform.getToolBar().btntb_salva.doClick(); });
			waitMessage("Categoria pubblicata correttamente su E-Commerce!");
			// The shop record found through the correlation was renamed, not replaced.
			assertEquals("Formaggi stagionati", MyShopServer.records("Category").get(id).getString("name"));
			// a new category saved while the first was selected: the shop hears of the new one
			int idb = MyShopServer.create("Category", new JSONObject().put("name", "Salumi")).getInt("id");
			// The correlation for H16B exists before the category does. Saving H16B must update
			// shop record idb instead of making a new one.
			sql("INSERT INTO ecommercecorr (ecommercecorr_codeacc, ecommercecorr_codetab, ecommercecorr_codeint, ecommercecorr_codeest) VALUES ('H16S', 'catprod', 'H16B', ?)", String.valueOf(idb));
			MESSAGES.clear();
			Gest_ToolBar tb = app.baseform.getToolBar();
			edt(() -> { tb.btntb_nuovo.doClick(); app.txt_vett.get("catprod_code").setText("H16B"); tb.btntb_salva.doClick(); });
			edt(() -> { app.txt_vett.get("catprod_descript").setText("Salumi misti"); tb.btntb_salva.doClick(); });
			waitMessage("Categoria pubblicata correttamente su E-Commerce!");
			// The second save renamed only idb, and the first category keeps its earlier name.
			assertEquals("Salumi misti|Formaggi stagionati", MyShopServer.records("Category").get(idb).getString("name") + "|" + MyShopServer.records("Category").get(id).getString("name"));
		} finally {
			Globs.AZICONF.put("aziconf_abilecommerce", abil);
		}
	}

	@Test
	void articleSavedInGes0400IsPublished() throws Exception {
		account();
		Object abil = Globs.AZICONF.get("aziconf_abilecommerce");
		Globs.AZICONF.put("aziconf_abilecommerce", true);
		try {
			ges0400 app = (ges0400) open("ges0400");
			Gest_ToolBar tb = app.baseform.getToolBar();
			// The new article is saved with just its code. The fields set next are saved only by
			// the save at the end.
			edt(() -> { tb.btntb_nuovo.doClick(); app.txt_vett.get("anapro_code").setText("H16G"); tb.btntb_salva.doClick(); });
			edt(() -> { app.txt_vett.get("anapro_descript").setText("Lardo"); app.txt_vett.get("anapro_iva").setText("H16");
				app.txt_vett.get("anapro_indicontab").setText("1"); app.chk_vett.get("anapro_ecomm_abil").setSelected(true); });
			// a second shop account: the article gets its own product there too
			put("myshopacc", "myshopacc_code", "H16T", "myshopacc_descript", "Negozio T", "myshopacc_api_host", host,
					"myshopacc_api_user", "h16", "myshopacc_api_pass", "segreta", "myshopacc_codelis", "H16L", "myshopacc_codedocord", "H16O");
			put("ecommerceacc", "ecommerceacc_codeacc", "H16T", "ecommerceacc_typeacc", 0, "ecommerceacc_codepro", "");
			// The button at index 1 of pnl_ecomm_tasti_dx opens the account list. Each pick
			// attaches one account to the article.
			pick(() -> ((MyButton) app.pnl_vett.get("pnl_ecomm_tasti_dx").getComponent(1)).doClick(), "H16S");
			pick(() -> ((MyButton) app.pnl_vett.get("pnl_ecomm_tasti_dx").getComponent(1)).doClick(), "H16T");
			edt(() -> tb.btntb_salva.doClick());
			waitMessage("Articolo pubblicato correttamente su E-Commerce!");
			assertEquals("Lardo|true", product("H16G").getString("name") + "|" + product("H16G").get("published"));
			// One e-commerce account row per attached account, keyed by the article code.
			assertEquals("H16S|H16T", sql("SELECT GROUP_CONCAT(ecommerceacc_codeacc ORDER BY ecommerceacc_codeacc SEPARATOR '|') FROM ecommerceacc WHERE ecommerceacc_codepro = 'H16G'"));
			assertEquals("H16S|H16T", sql("SELECT GROUP_CONCAT(ecommercecorr_codeacc ORDER BY ecommercecorr_codeacc SEPARATOR '|') FROM ecommercecorr WHERE ecommercecorr_codetab = 'anapro' AND ecommercecorr_codeint = 'H16G'"));
		} finally {
			Globs.AZICONF.put("aziconf_abilecommerce", abil);
		}
	}

	@Test
	void ordersOfTheShopBecomeDocuments() throws Exception {
		account();
		// Movement cause for customers with deposit H16D, linked from document type H16O, the
		// order document named by the shop account.
		put("causmag", "causmag_code", "H16", "causmag_typesogg", 0, "causmag_deposito", "H16D", "causmag_qtaimpcli", 1);
		put("pardoc", "pardoc_code", "H16O");
		put("tabdoc", "tabdoc_code", "H16O", "tabdoc_descript", "Ordine web", "tabdoc_typedoc", 1, "tabdoc_codecausmag", "H16");
		// what the shop holds: a customer with an address, a product and an order to process
		int it = MyShopServer.create("Country", new JSONObject().put("twoLetterIsoCode", "IT")).getInt("id");
		int mi = MyShopServer.create("StateProvince", new JSONObject().put("abbreviation", "MI")).getInt("id");
		JSONObject address = new JSONObject().put("firstName", "Mario Rossi").put("address1", "Via Roma 1").put("zipPostalCode", "20100")
				.put("city", "Milano").put("stateProvinceId", mi).put("countryId", it);
		// The customer carries its address under addressId 501, and the order refers to that id as
		// its address.
		int cust = MyShopServer.create("CustomerSupplier", new JSONObject().put("firstName", "Mario").put("lastName", "Rossi").put("vatNumber", "01234567897")
				.put("customerSupplierAddresses", new org.json.JSONArray().put(new JSONObject().put("addressId", 501).put("address", address)))).getInt("id");
		int prod = MyShopServer.create("Product", new JSONObject().put("sku", "H16E").put("name", "Bresaola").put("unitOfMeasure", "KG")
				.put("productVariants", new org.json.JSONArray())).getInt("id");
		// a second product whose variant carries an EAN with a leading zero
		int prodean = MyShopServer.create("Product", new JSONObject().put("sku", "H16F").put("name", "Coppa").put("productVariants", new org.json.JSONArray()
				.put(new JSONObject().put("productVariantAttributeCombinations", new org.json.JSONArray().put(new JSONObject().put("gtin", "08001234567895")))))).getInt("id");
		// The order has two lines: 2 of H16E at 10.0 and 1 of the EAN product at 5.0.
		int doc = MyShopServer.create("Document", new JSONObject().put("documentTypeId", 9).put("docDate", "2026-06-27T10:00:00").put("docNumber", "WEB-1")
				.put("progressiveNumber", 1).put("customerSupplierId", cust).put("customerSupplierAddressId", 501)
				.put("documentTransactions", new org.json.JSONArray().put(new JSONObject().put("productId", prod).put("quantity", 2).put("netValue", 10.0).put("taxPercentage", 22))
						.put(new JSONObject().put("productId", prodean).put("quantity", 1).put("netValue", 5.0).put("taxPercentage", 22)))).getInt("id");
		// the program's start imports them when e-commerce is enabled
		Object abil = Globs.AZICONF.get("aziconf_abilecommerce");
		Globs.AZICONF.put("aziconf_abilecommerce", true);
		// The flag is turned on only around this call and restored right after. The import keeps
		// running, and the test waits for the server to mark the document processed.
		Main.avviaEcommerce();
		Globs.AZICONF.put("aziconf_abilecommerce", abil);
		waitFor(() -> MyShopServer.records("Document").get(doc).optBoolean("processed"));
		assertTrue(MyShopServer.records("Document").get(doc).getBoolean("processed"), MESSAGES.toString());
		// The new customer's internal code is found through the correlation to the shop customer
		// id.
		String clifor = sql("SELECT ecommercecorr_codeint FROM ecommercecorr WHERE ecommercecorr_codeacc = 'H16S' AND ecommercecorr_codetab = 'clifor' AND ecommercecorr_codeest = ?", cust);
		// The company name holds the customer's first-name field. Street, postcode city, province
		// and country come from the address, with the province and country resolved through their
		// shop ids.
		assertEquals("Mario|Via Roma 1|Milano|MI|IT|01234567897", sql("SELECT CONCAT_WS('|', clifor_ragsoc, clifor_ragind, clifor_ragcom, clifor_ragprv, clifor_ragnaz, clifor_ragpiva) FROM clifor WHERE clifor_code = ?", clifor));
		// The header keeps the shop's document number in tesdoc_group and only the day of its
		// date.
		assertEquals(clifor + "|WEB-1|2026-06-27", sql("SELECT CONCAT_WS('|', tesdoc_cliforcode, tesdoc_group, tesdoc_date) FROM tesdoc WHERE tesdoc_code = 'H16O'"));
		// The line of H16E is written with quantity 2 and the shop's product name.
		assertEquals("H16E|Bresaola|2", sql("SELECT CONCAT_WS('|', movmag_codepro, movmag_descpro, ROUND(movmag_quantita)) FROM movmag WHERE movmag_code = 'H16O'"));
		// The EAN comes through as text, so its leading zero is kept.
		assertEquals("08001234567895", sql("SELECT anapro_riforn FROM anapro WHERE anapro_code = 'H16F'"));
	}
}
