package program.macellazione;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.vari.Main;

/** sez1000 and sez1100 check the production licence first: without one they refuse, and their empty tab closes. */
class SezStampeTest extends ProgramTest {

	@Test
	void reportsRefuseWithoutProductionLicence() throws Exception {
		for (String prg : new String[] {"sez1000", "sez1100"}) {
			MESSAGES.clear();
			Object app = open(prg);
			closeTab((java.awt.Component) app);
			assertEquals(-1, Main.tabprog.indexOfComponent((java.awt.Component) app));
			assertEquals("[Applicativo non abilitato nei moduli della licenza!]", MESSAGES.toString());
		}
	}
}
