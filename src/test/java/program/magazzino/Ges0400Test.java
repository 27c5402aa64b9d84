/*
 * Exercises the ges0400 article form through its toolbar, popup menus and dialogs, checking each
 * save against anapro and related tables read back through q. start opens a fresh form and copies
 * the company settings so that a test may change Globs.AZICONF. clean deletes every row coded H12
 * from the touched tables, closes the form and writes the settings back. Clicks that open modal
 * dialogs go through later, and pick, fillNext or the answers queued in ANSWERS then deal with the
 * dialog while the test thread waits on the returned flag.
 */
package program.magazzino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.globs.Gest_ToolBar;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.Popup_Lista;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyTextField;

/**
 * Every row a test makes has a code starting with H12, which is what clean deletes by.
 */
class Ges0400Test extends ProgramTest {
	ges0400 p;
	Gest_ToolBar tb;
	/**
	 * Copy of the company settings taken in start and written back in clean.
	 */
	MyHashMap conf = new MyHashMap();

	/** First column of the first row of the query, null if none. */
	static String q(String sql, Object... par) throws Exception {
		// Parameters bind by position from 1; the result set closes with the statement.
		try (PreparedStatement ps = Globs.DB.CONN_DBAZI.prepareStatement(sql)) {
			for (int i = 0; i < par.length; i++) ps.setObject(i + 1, par[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static void sql(String sql, Object... par) throws Exception {
		try (PreparedStatement ps = Globs.DB.CONN_DBAZI.prepareStatement(sql)) {
			for (int i = 0; i < par.length; i++) ps.setObject(i + 1, par[i]);
			ps.executeUpdate();
		}
	}

	/** An article of the test, made in the database. */
	static void article(String code, String um) throws Exception {
		// Each article gets VAT 22 and accounting index 1; an empty um leaves it with no main
		// unit.
		sql("INSERT INTO anapro (anapro_code,anapro_descript,anapro_iva,anapro_unitamis,anapro_indicontab) VALUES (?,?,'22',?,1)", code, "Articolo " + code, um);
	}

	@BeforeEach
	void start() throws Exception {
		p = (ges0400) open("ges0400");
		tb = p.baseform.getToolBar();
		MESSAGES.clear();
		conf.putAll(Globs.AZICONF);
	}

	@AfterEach
	void clean() throws Exception {
		// Matches each table's _code column with LIKE 'H12%'; for example taggrp loses H12T and
		// movmag the H12 movement.
		for (String t : new String[] {"anapro", "barcode", "umproconv", "tabum", "taggrp", "colgrp", "movmag", "listin"}) sql("DELETE FROM " + t + " WHERE " + t + "_code LIKE 'H12%'");
		edt(tb.btntb_exit::doClick);
		// putAll writes the saved values back; a key a test added that was absent at start stays.
		Globs.AZICONF.putAll(conf);
	}

	/** The list of the form on that article, as the toolbar's record check leaves it. */
	void show(String code) throws Exception {
		// Runs on the event thread in view mode with the code in a mutable list, as the toolbar's
		// record check does.
		edt(() -> p.gest_table.execQuery(0, new ArrayList<>(List.of(code)), Globs.MODE_VIS, true, true));
	}

	/** Clicks b on the event thread without waiting (it opens modal dialogs); true once done. */
	static AtomicBoolean later(AbstractButton b) {
		AtomicBoolean done = new AtomicBoolean();
		// done is set only once doClick returns, which for a modal dialog is after it closes.
		SwingUtilities.invokeLater(() -> { b.doClick(); done.set(true); });
		return done;
	}

	static void click(AbstractButton b) throws Exception {
		waitFor(later(b));
	}

	static void waitFor(AtomicBoolean done) throws Exception {
		for (int i = 0; i < 100 && !done.get(); i++) Thread.sleep(100);
		// Fails if the click has not finished after about ten seconds, showing the messages so
		// far.
		assertTrue(done.get(), MESSAGES.toString());
	}

	/** Picks, in the list dialog the click opens, the first row containing text. */
	static void pick(AtomicBoolean click, String text) throws Exception {
		// Polls for about five seconds and stops early if the click ends without any list.
		for (int i = 0; i < 50 && !click.get(); i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof Popup_Lista && w.isShowing()) {
					MyTextField f = find(w, MyTextField.class);
					// Typing the text and firing the search field's action chooses the matching
					// row, which closes the list and lets the click return.
					edt(() -> { f.setText(text); f.postActionEvent(); });
					waitFor(click);
					return;
				}
		// Reached when no list showed before the click ended or the time ran out.
		fail("no list");
	}

	/** Types texts in the editable fields of the next option dialog, in order, as it shows. */
	static void fillNext(String... texts) {
		// A one-element array so the lambda can refer to itself and unregister.
		AWTEventListener[] l = new AWTEventListener[1];
		l[0] = e -> {
			Component c = ((HierarchyEvent) e).getComponent();
			// Acts only when a JOptionPane becomes showing; every other hierarchy event is
			// ignored.
			if (!(c instanceof JOptionPane) || (((HierarchyEvent) e).getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0 || !c.isShowing()) return;
			// Removed before filling so that it fills one dialog only.
			Toolkit.getDefaultToolkit().removeAWTEventListener(l[0]);
			List<MyTextField> fs = new ArrayList<>();
			collect(c, fs);
			// Texts go to the editable fields in component-tree order; more texts than fields
			// throws inside the listener.
			for (int i = 0; i < texts.length; i++) fs.get(i).setText(texts[i]);
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(l[0], AWTEvent.HIERARCHY_EVENT_MASK);
	}

	static void collect(Component c, List<MyTextField> fs) {
		// Read-only fields are skipped so each text lands in a field the user could type in.
		if (c instanceof MyTextField && ((MyTextField) c).isEditable()) fs.add((MyTextField) c);
		if (c instanceof Container) for (Component ch : ((Container) c).getComponents()) collect(ch, fs);
	}

	void set(String... vals) throws Exception {
		// Takes name and text pairs; set("anapro_iva", "10", "anapro_indicontab", "21") fills two
		// fields, and an odd count throws at the last name.
		edt(() -> { for (int i = 0; i < vals.length; i += 2) p.txt_vett.get(vals[i]).setText(vals[i + 1]); });
	}

	void save() throws Exception {
		edt(tb.btntb_salva::doClick);
	}

	String anapro(String col, String code) throws Exception {
		return q("SELECT anapro_" + col + " FROM anapro WHERE anapro_code=?", code);
	}

	@Test
	void insertRefusesAnEmptyCodeThenSavesTheArticle() throws Exception {
		edt(tb.btntb_nuovo::doClick);
		set("anapro_code", "");
		save();
		// An empty code gives exactly one mandatory-field message.
		assertEquals("[Campo Obbligatorio]", MESSAGES.toString());
		set("anapro_code", "H12A1");
		save();
		set("anapro_descript", "Articolo nuovo", "anapro_iva", "22");
		save();
		assertEquals("Articolo nuovo", anapro("descript", "H12A1"));
		assertEquals("1", anapro("indicontab", "H12A1"));
		// After the save the new article is also the row selected in the form's list.
		assertEquals("H12A1", p.gest_table.getSelected().getString("anapro_code"));
	}

	@Test
	void changeSavesTheEditedFieldsAndChecksTheMandatoryOnes() throws Exception {
		article("H12A1", "");
		show("H12A1");
		set("anapro_descript", "Descrizione cambiata", "anapro_iva", "");
		save();
		// An emptied VAT code is refused as a mandatory field.
		assertEquals("[Campo Obbligatorio]", MESSAGES.toString());
		set("anapro_iva", "10", "anapro_indicontab", "21");
		save();
		// Index 21 is refused, so the row still holds VAT 22: the whole save is rejected, not just
		// the wrong field.
		assertEquals("22", anapro("iva", "H12A1"));
		set("anapro_indicontab", "3");
		save();
		assertEquals("Descrizione cambiata", anapro("descript", "H12A1"));
		assertEquals("10", anapro("iva", "H12A1"));
		// Two messages in all, one per refused save; the save with index 3 passes.
		assertEquals("[Campo Obbligatorio, Indice di Contabilizzazione Errato]", MESSAGES.toString());
	}

	@Test
	void findShowsTheArticleChosenInTheList() throws Exception {
		article("H12A1", "");
		article("H12A2", "");
		// The find list is searched for H12A2, so only that article is loaded.
		pick(later(tb.btntb_findlist), "H12A2");
		assertEquals(1, p.gest_table.getTable().getRowCount());
		assertEquals("H12A2", p.txt_vett.get("anapro_code").getText());
		assertEquals("Articolo H12A2", p.txt_vett.get("anapro_descript").getText());
	}

	@Test
	void deleteAsksAndRemovesTheArticle() throws Exception {
		article("H12A1", "");
		show("H12A1");
		// No keeps the article, then Si deletes it; each question is one message.
		ANSWERS.add("No");
		click(tb.btntb_delete);
		assertEquals("H12A1", anapro("code", "H12A1"));
		ANSWERS.add("Si");
		click(tb.btntb_delete);
		assertNull(anapro("code", "H12A1"));
		assertEquals(2, MESSAGES.size(), MESSAGES.toString());
	}

	@Test
	void barcodesAreAddedAndDeleted() throws Exception {
		article("H12A1", "");
		show("H12A1");
		// The two answers are queued for the dialogs the add opens, after fillNext has typed the
		// barcode.
		ANSWERS.add("OK");
		ANSWERS.add("Si");
		// Registered before the click so the listener is in place when the input dialog shows.
		fillNext("2001234567890");
		click(p.popup_barcode_add);
		assertEquals("H12A1", q("SELECT barcode_code FROM barcode WHERE barcode_barcode='2001234567890'"), MESSAGES.toString());
		// the same barcode again is refused
		ANSWERS.add("OK");
		fillNext("2001234567890");
		click(p.popup_barcode_add);
		// Adding a barcode the article already has is refused with a message.
		assertTrue(MESSAGES.get(MESSAGES.size() - 1).contains("già assegnato al prodotto corrente"), MESSAGES.toString());
		ANSWERS.add("Si");
		// The delete menu opens a list of the article's barcodes, and the queued Si confirms the
		// chosen one.
		pick(later(p.popup_barcode_del), "2001234567890");
		assertNull(q("SELECT barcode_code FROM barcode WHERE barcode_barcode='2001234567890'"));
	}

	@Test
	void unitConversionsAreSavedAndShownAgain() throws Exception {
		sql("INSERT INTO tabum (tabum_code) VALUES ('H12KG'),('H12CF')");
		article("H12A1", "H12KG");
		// an existing code typed after Nuovo opens the article in change mode
		edt(tb.btntb_nuovo::doClick);
		set("anapro_code", "H12A1");
		// Saving a code that exists opens that article for change.
		save();
		JTable um = find(p.pnl_vett.get("pnl_umlist"), JTable.class);
		// The second button of panel_tasti's second child opens the unit list, and choosing H12CF
		// adds a row for it.
		pick(later((AbstractButton) ((Container) p.pnl_vett.get("panel_tasti").getComponent(1)).getComponent(1)), "H12CF");
		// Column 2 of row 0 holds the ratio from the main unit H12KG to H12CF.
		edt(() -> um.setValueAt(12.0, 0, 2));
		save();
		assertEquals("12", q("SELECT umproconv_rappconv_1 FROM umproconv WHERE umproconv_code='H12A1' AND umproconv_umpro_1='H12KG' AND umproconv_umpro_2='H12CF'"));
		show("H12A1");
		assertEquals(12.0, (Double) um.getValueAt(0, 2), 1e-9);
		// Shown again, the pair appears both ways: 12 in row 0 and its inverse 1/12, about 0.0833,
		// in row 1 column 1.
		assertEquals(1 / 12.0, (Double) um.getValueAt(1, 1), 1e-9);
	}

	@Test
	void dashboardButtonsCanBeClickedAboveTheTabs() throws Exception {
		MyButton listini = p.btn_vett.get("btncrus_listini");
		edt(p::validate);
		Point c = SwingUtilities.convertPoint(listini, listini.getWidth() / 2, listini.getHeight() / 2, p);
		// The deepest component at the button's centre must be the button itself, so nothing
		// covers it there.
		assertSame(listini, SwingUtilities.getDeepestComponentAt(p, c.x, c.y));
		// The centre also lies above the top edge of the tabbed pane.
		assertTrue(c.y < SwingUtilities.convertPoint(p.baseform.tabbedpane, 0, 0, p).y);
	}

	@Test
	void aShownArticleGoesIntoChangeWhenTheUserEditsItsUnitTable() throws Exception {
		sql("INSERT INTO tabum (tabum_code) VALUES ('H12KG'),('H12CF')");
		article("H12A1", "H12KG");
		show("H12A1");
		JTable um = find(p.pnl_vett.get("pnl_umlist"), JTable.class);
		pick(later((AbstractButton) ((Container) p.pnl_vett.get("panel_tasti").getComponent(1)).getComponent(1)), "H12CF");
		// a double click on the cell, then the ratio typed in
		Rectangle r = um.getCellRect(0, 2, true);
		// A pressed event with a click count of 2 is enough to put the form into change mode.
		edt(() -> um.dispatchEvent(new MouseEvent(um, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1)));
		assertEquals(Globs.MODE_MOD, p.baseform.getOpenMode());
		// stopCellEditing commits the typed text to the table model before the save reads it.
		edt(() -> { ((MyTextField) um.getEditorComponent()).setText("12"); um.getCellEditor().stopCellEditing(); });
		save();
		assertEquals("12", q("SELECT umproconv_rappconv_1 FROM umproconv WHERE umproconv_code='H12A1' AND umproconv_umpro_2='H12CF'"), MESSAGES.toString());
		// A successful save returns the form to view mode.
		assertEquals(Globs.MODE_VIS, p.baseform.getOpenMode());
	}

	@Test
	void unitConversionRulesRefuseTheSave() throws Exception {
		sql("INSERT INTO tabum (tabum_code) VALUES ('H12KG'),('H12CF')");
		article("H12A1", "H12KG");
		// The pair already stored: 12 and its inverse.
		sql("INSERT INTO umproconv VALUES ('H12A1','H12KG','H12CF',12,0.08333333333333333)");
		// A movement for the article makes its main unit fixed.
		sql("INSERT INTO movmag (movmag_code,movmag_date,movmag_num,movmag_codepro) VALUES ('H12','2026-01-01',1,'H12A1')");
		show("H12A1");
		set("anapro_umacq", "H12PZ");
		// H12PZ has no conversion pair, so the save is refused with the first message.
		save();
		set("anapro_umacq", "H12CF", "anapro_unitamis", "H12CF");
		// Changing the main unit while a movement exists is refused with the second message, so
		// the purchase unit stays empty.
		save();
		assertEquals("", anapro("umacq", "H12A1"));
		set("anapro_unitamis", "H12KG");
		save();
		// With the main unit back to H12KG, the purchase unit H12CF has its pair and is saved, and
		// the ratio stays 12.
		assertEquals("H12CF", anapro("umacq", "H12A1"));
		assertEquals("12", q("SELECT umproconv_rappconv_1 FROM umproconv WHERE umproconv_code='H12A1'"));
		assertEquals(2, MESSAGES.size(), MESSAGES.toString());
		assertTrue(MESSAGES.get(0).startsWith("Per l'unità di misura d'acquisto predefinita non è stato specificato"), MESSAGES.get(0));
		assertTrue(MESSAGES.get(1).startsWith("L'unità di misura principale non può essere modificata"), MESSAGES.get(1));
	}

	@Test
	void sizesAndColoursAreKeptOnTheArticleAndItsBarcodes() throws Exception {
		sql("INSERT INTO taggrp (taggrp_code,taggrp_descript,taggrp_codetag_1) VALUES ('H12T','Taglie h12','M')");
		sql("INSERT INTO colgrp (colgrp_code,colgrp_descript,colgrp_codecol_1) VALUES ('H12C','Colori h12','RED')");
		article("H12A1", "");
		show("H12A1");
		set("anapro_tabtaglia", "H12T", "anapro_tabcolore", "H12C");
		save();
		assertEquals("H12T H12C", q("SELECT CONCAT(anapro_tabtaglia,' ',anapro_tabcolore) FROM anapro WHERE anapro_code='H12A1'"));
		// The label beside the colour field shows the group's description.
		assertEquals("Colori h12", p.lbl_vett.get("anapro_tabcolore").getText());
		// with sizes and colours enabled a barcode takes its size and colour
		Globs.AZICONF.put("aziconf_abiltagliecolori", true);
		ANSWERS.add("OK");
		ANSWERS.add("Si");
		// Three editable fields in order: barcode, size and colour.
		fillNext("2001234567890", "M", "RED");
		click(p.popup_barcode_add);
		assertEquals("M RED", q("SELECT CONCAT(barcode_codetag,' ',barcode_codecol) FROM barcode WHERE barcode_code='H12A1'"));
		// a group stays while there are movements by size or colour
		sql("INSERT INTO movmag (movmag_code,movmag_date,movmag_num,movmag_codepro,movmag_tabtaglia) VALUES ('H12','2026-01-01',1,'H12A1','M')");
		set("anapro_tabtaglia", "");
		save();
		// The size group is kept while a movement by size exists, and the last message says why.
		assertEquals("H12T", anapro("tabtaglia", "H12A1"));
		assertTrue(MESSAGES.get(MESSAGES.size() - 1).startsWith("Sono stati rilevati dei movimenti di magazzino per taglia / colore"), MESSAGES.toString());
		sql("DELETE FROM movmag WHERE movmag_code='H12'");
		// With the movement gone, saving again with the field still empty clears the group.
		save();
		assertEquals("", anapro("tabtaglia", "H12A1"));
	}

	@Test
	void supplierReferenceGetsItsEanCheckDigitAndIsChecked() throws Exception {
		article("H12A1", "");
		article("H12A2", "");
		sql("UPDATE anapro SET anapro_riforn='4006381333931' WHERE anapro_code='H12A2'");
		show("H12A1");
		set("anapro_riforn", "400638133393");
		// The button completes the 12 typed digits with the EAN check digit, giving 4006381333931.
		edt(p.btn_vett.get("riforn_checkdigit")::doClick);
		assertEquals("4006381333931", p.txt_vett.get("anapro_riforn").getText());
		// H12A2 already holds that reference, so the save stops with the first message and nothing
		// is stored.
		save();
		// a wrong check digit is refused, or only asked when the company allows it
		Globs.AZICONF.put("aziconf_riforncheckdigit", 1);
		set("anapro_riforn", "4006381333932");
		// With setting 1 a wrong check digit is refused outright.
		save();
		assertEquals("", anapro("riforn", "H12A1"));
		Globs.AZICONF.put("aziconf_riforncheckdigit", 0);
		ANSWERS.add("Si");
		// With setting 0 the same digit brings only a question, and the queued Si lets the save go
		// on.
		save();
		assertEquals("4006381333932", anapro("riforn", "H12A1"));
		// Three messages: the duplicate, the refused digit and the question.
		assertEquals(3, MESSAGES.size(), MESSAGES.toString());
		assertTrue(MESSAGES.get(0).contains("già stato associato al seguente articolo: \n\nH12A2"), MESSAGES.get(0));
		assertEquals("Check-Digit errato in codice a barre nel campo riferimento fornitore", MESSAGES.get(1));
		assertTrue(MESSAGES.get(2).endsWith("Continuare comunque?"), MESSAGES.get(2));
	}

	@Test
	void listPriceTakesTheDecimalComma() throws Exception {
		article("H12A1", "");
		sql("INSERT INTO listin (listin_code,listin_codepro,listin_descript,listin_prezatt) VALUES ('H12L','H12A1','Listino h12',10)");
		show("H12A1");
		AtomicBoolean done = later(p.btn_vett.get("btncrus_listini"));
		Window dlg = null;
		for (int i = 0; i < 50 && dlg == null; i++, Thread.sleep(100))
			for (Window w : Window.getWindows()) if (w instanceof Popup_Listin && w.isShowing()) dlg = w;
		JTable t = find(dlg, JTable.class);
		// Column 5 gets a price typed with a decimal comma; 12,75 must be stored as 12.75.
		edt(() -> { t.editCellAt(0, 5); ((JTextField) t.getEditorComponent()).setText("12,75"); });
		// its first button is Salva
		click(find(dlg, MyButton.class));
		// The dialog closes after saving, which lets the click on the prices button finish.
		waitFor(done);
		assertEquals("12.75", q("SELECT listin_prezatt FROM listin WHERE listin_code='H12L'"));
	}
}
