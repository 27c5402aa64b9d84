/*
 * Registers a model 4 scale, passes a raw reply to Gest_Bil.getReadValues and checks the gross
 * weight and state read from it, deleting the scale row afterwards.
 */
package program.globs.bilance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Statement;

import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.globs.Globs;
import program.globs.MyHashMap;

class GestBilTest extends ProgramTest {

	@Test
	void model4WeightWithoutStateField() throws Exception {
		try (Statement st = Globs.DB.CONN_DBGEN.createStatement()) {
			st.executeUpdate("INSERT INTO bilance (bilance_code, bilance_descript, bilance_bilmodel, bilance_conntype) VALUES ('ZGB4', 'Bilancia mod. 4', 4, 2)");
			try {
				// reply with the decimals and the gross weight but without the state field GT0A
				MyHashMap val = new Gest_Bil(Globs.DB.CONN_DBAZI, "ZGB4").getReadValues(Globs.CHAR_SOH + "0" + Globs.CHAR_ETX + "I!GV01|GW01|2|GD07|0;0;12345|\r");
				// The digits 12345 read with two decimals give 123.45.
				assertEquals(123.45, val.getDouble("LORDO"));
				// With no state field in the reply, the state comes out as a stable weight.
				assertEquals(Gest_Bil.PESO_STAB, val.getInt("STATO"));
			} finally {
				st.executeUpdate("DELETE FROM bilance WHERE bilance_code = 'ZGB4'");
			}
		}
	}
}
