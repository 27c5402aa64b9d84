package program.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;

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
			for (String f : new File(Database.class.getResource(pkg).toURI()).list()) {
				if (!f.endsWith(".class") || f.contains("$")) continue;
				Class<?> cls = Class.forName("program.db." + pkg + "." + f.replace(".class", ""));
				try { cls.getField("CREATE_TABLE"); } catch (NoSuchFieldException e) { continue; }
				String table = (String) cls.getField("TABLE").get(null);
				boolean gen = cls.getField("DB_TYPE").get(null).equals(Database.DBGEN);
				count++;
				if (!Globs.DB.checkExistTab(gen ? Globs.DB.CONN_DBGEN : Globs.DB.CONN_DBAZI, table)) missing.add(table);
			}
		}
		assertTrue(count > 100, "table classes: " + count);
		assertEquals("[]", missing.toString());
		// DatabaseUpd has nothing pending on databases created at this code's versions
		assertFalse(DatabaseUpd.check_agg());
	}
}
