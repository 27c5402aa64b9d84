/*
 * Maps a table of records keyed by species, animal code, year, number and a progressive number,
 * with SQL to create it and an index on the due date. findrecord builds a parameterized SELECT
 * from whichever key parts are non-null and returns a scrollable result already on its first row,
 * or null when nothing matches or an SQLException occurs. getLastNumProgr reuses findrecord
 * without the progressive number to scan the matching rows for the highest one, closing the result
 * itself. lista adds filters and ordering to the list parameters and hands them to Popup_Lista,
 * returning the map that dialog gives back.
 */
package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;

public class Macfarmmov {

	// Indica il tipo di database in cui e' presente questa tabella
	public static int DB_TYPE = Database.DBAZI;

	// Indica il nome della tabella
	public static final String TABLE = "macfarmmov";

	// Campi della tabella
	public static final String SPECIE		= "macfarmmov_specie";
	public static final String CODCAPO		= "macfarmmov_codcapo";
	public static final String ANNO			= "macfarmmov_anno";
	public static final String NUMINT		= "macfarmmov_numint";


	/**
	 * Last primary key part, so several rows can share the same species, code, year and number.
	 */
	public static final String NUMPROGR		= "macfarmmov_numprogr";

	public static final String CODEFARM		= "macfarmmov_codefarm";

	public static final String DTSOMMIN		= "macfarmmov_dtsommin";
	public static final String DTSCADEN		= "macfarmmov_dtscaden";

	public static final String BDNUPDTFARM	= "macfarmmov_bdnupdtfarm";

	public static final String NOTE			= "macfarmmov_note";

	public final static int MAXDAYS_BOV		= 280;


	// SQL di creazione tabella
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +

												SPECIE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
												CODCAPO + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
												ANNO + " VARCHAR(4) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
												NUMINT + " INT NOT NULL DEFAULT 0, " +

												NUMPROGR + " INT NOT NULL DEFAULT 0, " +

												CODEFARM + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +

												DTSOMMIN + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " +
												DTSCADEN + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE +"', " +

												BDNUPDTFARM + " DATE DEFAULT '" + Globs.DEF_DATE +"'," +

												NOTE + " VARCHAR(256) DEFAULT '', " +

												"PRIMARY KEY (" + SPECIE + "," + CODCAPO + "," + ANNO + "," + NUMINT + "," + NUMPROGR + ")" +

	    										") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";

	// Indici della tabella
	public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + DTSCADEN + " (" + DTSCADEN + ")";

	// ================================= RECORD OPERATIONS ===========================
	// Ricerca record
	public static ResultSet findrecord(Connection conn, String specie, String codcapo, String anno, Integer numint, String dtparto, Integer numprogr) {

	ResultSet rs = null;
	PreparedStatement ps = null;

		try {
			if (conn == null || conn.isClosed()) return null;

			// Costruisco il WHERE dinamicamente in base ai parametri passati
			String where = "";
			// Each supplied value adds an "@AND" placeholder; the first becomes WHERE and the rest
			// AND, so specie and anno alone give " WHERE macfarmmov_specie = ? AND macfarmmov_anno
			// = ?", while all nulls select the whole table.
			if (specie != null) where += " @AND " + SPECIE + " = ?";
			if (codcapo != null) where += " @AND " + CODCAPO + " = ?";
			if (anno != null) where += " @AND " + ANNO + " = ?";
			if (numint != null) where += " @AND " + NUMINT + " = ?";
			if (numprogr != null) where += " @AND " + NUMPROGR + " = ?";

			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND"); // se non è il primo ad essere usato nella WHERE!!!

			// Costruisco la SELECT dinamicamente
			String query = "SELECT * FROM " + TABLE + where;
			// The scroll-insensitive type lets first() reposition the cursor below.
			ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// The statement then closes when the returned ResultSet is closed, so callers only
			// have to close the result.
			ps.closeOnCompletion();

			// Indices must follow the same order as the clauses above; x advances only for values
			// actually supplied.
			int x = 1;
			if (specie != null) ps.setString(x++, specie);
			if (codcapo != null) ps.setString(x++, codcapo);
			if (anno != null) ps.setString(x++, anno);
			if (numint != null) ps.setInt(x++, numint);;
			if (numprogr != null) ps.setInt(x++, numprogr);

			// Eseguo la query
			rs = ps.executeQuery();

			// first() both tests for a row and leaves the cursor on it, so callers read the
			// current row without calling next().
			if (rs.first()) return rs;
			ps.close();
			return null;

		} catch (SQLException err) {
			// On failure the statement is closed here, since no result is handed back to close it.
			try {
				if (ps != null) ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}
	}



	// Restituisce l'ultimo numero progressivo usato per l'animale
	public static int getLastNumProgr(Connection conn, String specie, String codcapo, String anno, Integer numint) {

		ResultSet rs = null;
		int maxnumprogr = 0;

		try {
			if (conn == null || conn.isClosed()) return 0;

			// A null progressive leaves that key part unfiltered, so every progressive for the
			// given key parts comes back.
			rs = findrecord(conn, specie, codcapo, anno, numint, null, null);
			if (rs != null) {
				// The cursor already sits on the first row, so each row is read before advancing;
				// progressives 1, 3, 2 give 3, and no rows give 0.
				while (!rs.isAfterLast()) {
					if (rs.getInt(NUMPROGR) > maxnumprogr) maxnumprogr = rs.getInt(NUMPROGR);;
					rs.next();
				}
			}

		} catch (SQLException err) {
			Globs.gest_errore(null, err, true, false);;
		} finally {
			try {
				// Closing the result also closes its statement through closeOnCompletion.
				if (rs != null) rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return maxnumprogr;
	}


	// ------------------------------------------------------------------------------------------------
	// Popup_Lista. Restituisce l'elenco di tutti i record presenti sulla tabella
	public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String specie, String codcapo, String anno, Integer numint, ListParams lp) {

		if (lp == null) lp = new ListParams(Macfarmmov.TABLE);
		if (titolo != null) lp.TITOLO = titolo;

		// Empty species or year adds no filter, while an empty animal code still filters on ''.
		if (specie != null && !specie.isEmpty()) lp.WHERE += " @AND " + SPECIE + " = '" + quoteValue(specie) + "'";
		if (codcapo != null) lp.WHERE += " @AND " + CODCAPO + " = '" + quoteValue(codcapo) + "'";
		if (anno != null && !anno.isEmpty()) lp.WHERE += " @AND " + ANNO + " = '" + quoteValue(anno) + "'";
		if (numint != null) lp.WHERE += " @AND " + NUMINT + " = '" + numint + "'";

		// Most recent administration date first, then animal code descending.
		lp.ORDERBY = " ORDER BY " + DTSOMMIN + " DESC, "  + CODCAPO + " DESC";
		HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, Macfarmmov.TABLE, lp);
		return valoresel;
	}

	// Prepara un valore per essere inserito in una stringa SQL tra apici
	private static String quoteValue(String value) {
		// Doubles backslashes and single quotes so the value stays inside the quotes, e.g. O'Neil
		// becomes O''Neil.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
