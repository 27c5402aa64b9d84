package program.db;

import javax.swing.JDialog;

import program.globs.Globs;

/**
 * Aggiornamenti delle versioni piu' vecchie (generale 1-60, aziendale 1-200), accodati da
 * DatabaseUpd. Le tabelle sono create intere da Database.creaTabelle alla versione corrente, quindi
 * restano solo le procedure sui dati ("###PROC###") che DatabaseUpd.altreProcAgg esegue per le
 * versioni aziendali 92, 97, 112, 137 e 173.
 */
public class DatabaseUpd_001 {
	public static void addTableAgg(JDialog context, DatabaseUpd.MyTableInputModel table_model, Integer typedb, int version) {
		if (!typedb.equals(DatabaseUpd.TYPEDB_AZI)) return;
		String tabname = version == 92 ? "" : version == 97 ? "arcmaildest" : version == 112 ? "arcfel" :
				version == 137 ? "felregcon" : version == 173 ? "paramazi" : null;
		if (tabname != null)
			table_model.addRow(typedb, tabname, Globs.DEF_STRING, version, "###PROC###", "Procedura di aggiornamento dati.");
	}
}
