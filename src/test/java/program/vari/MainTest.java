/*
 * Checks login through Main: the messages for a blank user and for a wrong password, then an admin
 * login that selects company 0 and its database, builds a menu listing the set-up programs, and
 * answers an unavailable program with a message.
 */
package program.vari;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.globs.Globs;

class MainTest extends ProgramTest {

	@Test
	void startLogsInAndListsThePrograms() throws Exception {
		// Main.login returns the error text to show, or null once the login succeeds.
		assertEquals("Inserire il nome utente", Main.login("", "admin"));
		assertEquals("Utente o password errati", Main.login("admin", "sbagliata"));
		assertNull(Main.login("admin", "admin"));
		assertEquals("0", Globs.AZIENDA.getString("azienda_code"));
		assertEquals("azienda_demo", Globs.DB.DBAZI_NAME);
		JMenuBar bar = Globs.MENUFRAME.getJMenuBar();
		StringBuilder items = new StringBuilder();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			JMenu menu = bar.getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) items.append(menu.getItem(i).getText()).append('\n');
		}
		assertTrue(items.toString().contains("ges2280 - Tabella delle valute"), items.toString());
		assertTrue(items.toString().contains("mac0100 - Capi macellati"), items.toString());
		open("ges0000");
		// MESSAGES is read after a half-second wait, so the check relies on the message arriving
		// within that time.
		Thread.sleep(500);
		assertTrue(MESSAGES.stream().anyMatch(m -> m.contains("ges0000 non e' disponibile")), MESSAGES.toString());
	}
}
