/*
 * Takes four archive programs, opened by name, through a shared create, refuse, save and delete
 * cycle: a lot stock, a product category, a size group and an agent. The static helpers write
 * fields on the event thread and press toolbar buttons found in the program window. They also
 * collect the messages shown and read rows back with direct SQL on the company connection. Each
 * test starts with nuovo, which checks that an empty key is refused, then saves field by field,
 * checks the stored row and deletes through the program. The finally blocks remove the I7 rows
 * even when an assertion fails.
 */
package program.magazzino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.event.MouseEvent;
import java.sql.ResultSet;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.globs.Application;
import program.globs.Gest_ToolBar;
import program.globs.Globs;
import program.globs.componenti.MyTextField;
import program.utility.sms.SmsDlg;
import program.utility.whatsapp.WhatsAppDialog;

/** ges0705, ges2400, ges0100 and tag0100 from their menu item, on records I7*. */
class TabelleMagTest extends ProgramTest {

	static void sql(String... queries) throws Exception {
		// Runs each statement in order as an update on CONN_DBAZI; an exception stops the
		// statements that follow.
		for (String q : queries) Globs.DB.CONN_DBAZI.createStatement().executeUpdate(q);
	}

	static String read(String query) throws Exception {
		// Gives the first column of the first row, or null when the query finds nothing, which the
		// assertNull checks rely on after a delete.
		try (ResultSet rs = Globs.DB.CONN_DBAZI.createStatement().executeQuery(query)) { return rs.next() ? rs.getString(1) : null; }
	}

	/** Fills the fields (name, text, ...) and presses Salva; returns the messages shown. */
	static String save(Application app, String... vals) throws Exception {
		MESSAGES.clear();
		// vals must come in name, value pairs, since vals[i + 1] is read for each name;
		// settaText(null) runs after all fields are filled and before Salva.
		edt(() -> { for (int i = 0; i < vals.length; i += 2) app.txt_vett.get(vals[i]).setText(vals[i + 1]); app.settaText(null); });
		edt(find(app, Gest_ToolBar.class).btntb_salva::doClick);
		// MESSAGES was cleared at the start, so the string holds only this save's messages, or []
		// when there were none.
		return MESSAGES.toString();
	}

	/** Opens the program, presses Nuovo and Salva with an empty key: refused with its message. */
	static Application nuovo(String prog) throws Exception {
		Application app = open(prog);
		edt(find(app, Gest_ToolBar.class).btntb_nuovo::doClick);
		// save with no pairs presses Salva with the key still empty.
		assertEquals("[Campo Obbligatorio]", save(app));
		return app;
	}

	/** Deletes the shown record with the program's Elimina (answering Si) and closes it. */
	static void delete(Application app) throws Exception {
		// The answer is queued before Elimina is pressed, so the confirmation question finds it.
		ANSWERS.add("Si");
		edt(find(app, Gest_ToolBar.class).btntb_delete::doClick);
		edt(find(app, Gest_ToolBar.class).btntb_exit::doClick);
	}

	@Test
	void ges0705GiacenzaLotto() throws Exception {
		sql("INSERT INTO anapro (anapro_code, anapro_descript) VALUES ('I7PRO', 'Prodotto h13')",
			"INSERT INTO tabdepos (tabdepos_code, tabdepos_descript) VALUES ('I7DEP', 'Deposito h13')");
		try {
			Application app = nuovo("ges0705");
			// A product code that isn't in anapro is refused with Record inesistente; the next
			// save changes only the product, keeping the deposit and lot already typed.
			assertEquals("[Record inesistente]", save(app, "gialot_codepro", "I7NONE", "gialot_codedep", "I7DEP", "gialot_numlotto", "L1"));
			assertEquals("[]", save(app, "gialot_codepro", "I7PRO"));
			// The typed date is stored in ISO form, as the CONCAT read below shows.
			assertEquals("[]", save(app, "gialot_giacatt", "100", "gialot_qtaordfor", "20", "gialot_qtaimpcli", "30", "gialot_scadenza", "31/12/2027"));
			assertEquals("100 2027-12-31", read("SELECT CONCAT(gialot_giacatt, ' ', gialot_scadenza) FROM gialot WHERE gialot_codepro = 'I7PRO' AND gialot_numlotto = 'L1'"));
			// the list below shows the product's and the deposit's descriptions
			JTable list = app.gest_table.getTable();
			// Columns 1 and 3 of the selected list row hold the descriptions looked up from anapro
			// and tabdepos.
			assertEquals("Prodotto h13 Deposito h13", list.getValueAt(list.getSelectedRow(), 1) + " " + list.getValueAt(list.getSelectedRow(), 3));
			// the saved lot shown again: 100 in stock + 20 ordered - 30 committed
			assertEquals(90.0, ((MyTextField) DialoghiMagTest.field(app, "txt_qtadisponib")).getDouble());
			delete(app);
			// null means no lot is left for the product, so Elimina removed the row.
			assertNull(read("SELECT gialot_numlotto FROM gialot WHERE gialot_codepro = 'I7PRO'"));
		} finally {
			sql("DELETE FROM gialot WHERE gialot_codepro = 'I7PRO'", "DELETE FROM anapro WHERE anapro_code = 'I7PRO'",
				"DELETE FROM tabdepos WHERE tabdepos_code = 'I7DEP'");
		}
	}

	@Test
	void ges2400Categoria() throws Exception {
		try {
			Application app = nuovo("ges2400");
			assertEquals("[]", save(app, "catprod_code", "I7CAT"));
			// A second save with nothing new typed is refused, because the description is still
			// empty.
			assertEquals("[Campo Obbligatorio]", save(app));
			// The coefficient is typed with a decimal comma, 1,5, and stored as 1.5.
			assertEquals("[]", save(app, "catprod_descript", "Categoria h13", "catprod_coefconv", "1,5"));
			assertEquals("Categoria h13 1.5", read("SELECT CONCAT(catprod_descript, ' ', catprod_coefconv) FROM catprod WHERE catprod_code = 'I7CAT'"));
			delete(app);
			assertNull(read("SELECT catprod_code FROM catprod WHERE catprod_code = 'I7CAT'"));
		} finally {
			sql("DELETE FROM catprod WHERE catprod_code = 'I7CAT'");
		}
	}

	@Test
	void tag0100GruppoTaglie() throws Exception {
		try {
			Application app = nuovo("tag0100");
			assertEquals("[]", save(app, "taggrp_code", "I7TG"));
			// Size codes are compared without regard to case: s in slot 3 is refused as a repeat
			// of S in slot 1.
			assertEquals("[Il codice taglia risulta già inserito in un altro campo!]", save(app, "taggrp_descript", "Taglie h13",
					"taggrp_codetag_1", "S", "taggrp_codetag_2", "M", "taggrp_codetag_3", "s"));
			// Only slot 3 changes; the other values typed before the refused save are still in
			// their fields.
			assertEquals("[]", save(app, "taggrp_codetag_3", "L"));
			assertEquals("Taglie h13 S M L", read("SELECT CONCAT_WS(' ', taggrp_descript, taggrp_codetag_1, taggrp_codetag_2, taggrp_codetag_3) FROM taggrp WHERE taggrp_code = 'I7TG'"));
			delete(app);
		} finally {
			sql("DELETE FROM taggrp WHERE taggrp_code = 'I7TG'");
		}
	}

	/** Presses the button, chooses the popup item and returns the recipients of the dialog it opens. */
	static <T extends java.awt.Window> String send(Application app, String button, String item, Class<T> cls) throws Exception {
		// A plain mouse press at (5, 5) on the button is what opens its popup menu.
		edt(() -> app.btn_vett.get(button).dispatchEvent(new MouseEvent(app.btn_vett.get(button), MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)));
		// The item is clicked later on the event thread, so this thread can go on to wait for the
		// dialog it opens.
		SwingUtilities.invokeLater(((JMenuItem) DialoghiMagTest.field(app, item))::doClick);
		T dlg = DialoghiMagTest.dialog(cls);
		String dest = ((JTextField) DialoghiMagTest.field(dlg, "txt_dest")).getText();
		// Disposed so the next send waits for a fresh dialog of its class.
		edt(dlg::dispose);
		return dest;
	}

	@Test
	void ges0100AgenteSmsWhatsApp() throws Exception {
		// Kept to be put back in finally, because Globs.UTENTE is shared with the tests that
		// follow.
		Object smsabil = Globs.UTENTE.get("utenti_smsabil"), whatsapp = Globs.UTENTE.get("utenti_whatsapp");
		try {
			Application app = nuovo("ges0100");
			assertEquals("[]", save(app, "tabage_code", "I7AG"));
			// The mobile number saved here is the one both send buttons read.
			assertEquals("[]", save(app, "tabage_ragsoc", "Agente h13", "tabage_telefono_3", "3331234567", "tabage_dtrappini", "01/02/2026"));
			assertEquals("Agente h13 3331234567 2026-02-01", read("SELECT CONCAT_WS(' ', tabage_ragsoc, tabage_telefono_3, tabage_dtrappini) FROM tabage WHERE tabage_code = 'I7AG'"));
			// the user's SMS and WhatsApp settings, as the user table would give them
			Globs.UTENTE.put("utenti_smsabil", true);
			Globs.UTENTE.put("utenti_whatsapp", "I7WA");
			// Each send checks that the dialog opened from the mobile field is addressed to the
			// saved number.
			assertEquals("3331234567", send(app, "tabage_telefono_3_sms", "popup_sms_send", SmsDlg.class));
			assertEquals("3331234567", send(app, "tabage_telefono_3_wa", "popup_wanum_send", WhatsAppDialog.class));
			delete(app);
		} finally {
			Globs.UTENTE.put("utenti_smsabil", smsabil);
			Globs.UTENTE.put("utenti_whatsapp", whatsapp);
			sql("DELETE FROM tabage WHERE tabage_code = 'I7AG'");
		}
	}
}
