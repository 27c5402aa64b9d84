/*
 * Checks the database setup against the table classes and the DatabaseUpd update steps. The first
 * test loads each class of the generali and aziendali packages by reflection and looks for its
 * table in the database given by DB_TYPE. The second builds a throwaway company database marked as
 * version 136 and points the global company name and connection at it. It then runs the update
 * dialog through button, which polls for enabled buttons, and puts the globals back in finally.
 */
package program.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.globs.Globs;

class DatabaseTest extends ProgramTest {

	/** Every table class of the two packages has its table in the general or the company database. */
	@Test
	void newDatabasesHoldEveryTable() throws Exception {
		ArrayList<String> missing = new ArrayList<String>();
		int count = 0;
		for (String pkg : new String[] {"generali", "aziendali"}) {
			// The package is listed as a directory, so this only works while the classes are plain
			// files. A resource inside a jar has no "file" URI, and new File would throw.
			for (String f : new File(Database.class.getResource(pkg).toURI()).list()) {
				if (!f.endsWith(".class") || f.contains("$")) continue;
				Class<?> cls = Class.forName("program.db." + pkg + "." + f.replace(".class", ""));
				// Classes with no CREATE_TABLE field are skipped, so only table classes are
				// counted.
				try { cls.getField("CREATE_TABLE"); } catch (NoSuchFieldException e) { continue; }
				String table = (String) cls.getField("TABLE").get(null);
				// A DB_TYPE equal to Database.DBGEN sends the check to the general connection; any
				// other value sends it to the company connection.
				boolean gen = cls.getField("DB_TYPE").get(null).equals(Database.DBGEN);
				count++;
				if (!Globs.DB.checkExistTab(gen ? Globs.DB.CONN_DBGEN : Globs.DB.CONN_DBAZI, table)) missing.add(table);
			}
		}
		// Needing more than 100 classes guards against a scan that finds nothing and so passes
		// with an empty list.
		assertTrue(count > 100, "table classes: " + count);
		assertEquals("[]", missing.toString());
		// DatabaseUpd has nothing pending on databases created at this code's versions
		assertFalse(DatabaseUpd.check_agg());
	}

	/** A company database at version 136: step 137 rewrites the VAT nature codes of felregcon. */
	@Test
	void updateFromVersion136ConvertsTheVatNatureCodes() throws Exception {
		String dbazi = Globs.DB.DBAZI_NAME;
		Connection connazi = Globs.DB.CONN_DBAZI;
		Statement st = Globs.DB.CONN_DBGEN.createStatement();
		// The finally below drops this database and its tabdbs row, even when the update fails.
		st.executeUpdate("CREATE DATABASE azienda_z27");
		try {
			st.executeUpdate("CREATE TABLE azienda_z27.felregcon (felregcon_clifortype INT, felregcon_cliforcode INT, felregcon_doccode VARCHAR(10), felregcon_aliqiva VARCHAR(200))");
			// a trailing separator and a part with no value are copied as they are
			st.executeUpdate("INSERT INTO azienda_z27.felregcon VALUES (0, 1, 'FT', 'A=1~B=0~C~')");
			// Recording version 136 leaves step 137 and later steps pending for this database.
			st.executeUpdate("INSERT INTO tabdbs (tabdbs_name, tabdbs_version) VALUES ('azienda_z27', 136)");
			Globs.DB.DBAZI_NAME = "azienda_z27";
			// The update works on the global company name and connection, so both point at the
			// scratch database until finally restores them.
			Globs.DB.CONN_DBAZI = Globs.DB.connetti(Database.DBAZI, true);
			MESSAGES.clear();
			// Queued so this thread stays free to answer messages and press the dialog's buttons.
			SwingUtilities.invokeLater(() -> DatabaseUpd.showDialog(null));
			ANSWERS.add("Si");
			button("Aggiorna tabelle");
			// Waits up to 30 s for the success message. The assertion after it reports every
			// message if the message never came.
			for (int i = 0; i < 300 && !MESSAGES.contains("Aggiornamento eseguito correttamente."); i++) Thread.sleep(100);
			assertTrue(MESSAGES.contains("Aggiornamento eseguito correttamente."), MESSAGES.toString());
			button("Uscita");
			try (ResultSet rs = st.executeQuery("SELECT felregcon_aliqiva FROM azienda_z27.felregcon")) {
				assertTrue(rs.next());
				assertEquals("A=N1~B=~C~", rs.getString(1));
			}
		} finally {
			Globs.DB.disconnetti(Globs.DB.CONN_DBAZI, true);
			Globs.DB.DBAZI_NAME = dbazi;
			Globs.DB.CONN_DBAZI = connazi;
			st.executeUpdate("DELETE FROM tabdbs WHERE tabdbs_name = 'azienda_z27'");
			st.executeUpdate("DROP DATABASE azienda_z27");
		}
	}

	/** Presses the button with that text in the update dialog, once it is enabled. */
	static void button(String text) throws Exception {
		// Looks for up to 30 s, every 100 ms, in every showing DatabaseUpd window. The first
		// enabled button with that exact text is clicked on the event thread, and the method
		// returns at once.
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof DatabaseUpd && w.isShowing())
					for (JButton b : all(w, JButton.class, new ArrayList<JButton>()))
						if (text.equals(b.getText()) && b.isEnabled()) { SwingUtilities.invokeLater(b::doClick); return; }
			Thread.sleep(100);
		}
		throw new AssertionError(text + " not enabled " + MESSAGES);
	}
}
