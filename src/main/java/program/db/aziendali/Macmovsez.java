/*
 * Defines the macmovsez table: column name constants, the CREATE TABLE statement with a six-column
 * primary key, and extra indexes. findrecord looks rows up by any mix of those key columns and
 * returns a scrollable result already on its first row. lista adds an optional date filter to a
 * ListParams and opens Popup_Lista on the table.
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

/*****************************************************************************
 * Classe MACMOVSEZ
 *****************************************************************************/
public class Macmovsez {

	/**
	 * Read by other code to pick the database for this table; it is a non-final static, so any
	 * reassignment is seen by every later reader.
	 */
	public static int DB_TYPE = Database.DBAZI;										// database aziendale

	// -------------------------
	// definizione tabella sql
	// -------------------------
	public static final String TABLE = "macmovsez";
	/**
	 * Each column name is the table name plus a suffix, e.g. SPECIE is "macmovsez_specie";
	 * CREATE_TABLE, findrecord and lista all build their SQL from these constants.
	 */
	public static final String SPECIE = TABLE + "_specie";
	public static final String CODCAPO = TABLE + "_codcapo";
	public static final String ANNO = TABLE + "_anno";
	public static final String NUMINT = TABLE + "_numint";
	public static final String DTSEZ = TABLE + "_dtsez";
	public static final String PROGMOV = TABLE + "_progmov";
	public static final String LOTMAC = TABLE + "_lotmac";
	public static final String LOTSEZ = TABLE + "_lotsez";
	public static final String CODEPRO = TABLE + "_codepro";
	public static final String QUANTITA = TABLE + "_quantita";
	public static final String NUMPEZZI = TABLE + "_numpezzi";
	public static final String PREZNETTIVA = TABLE + "_preznettiva";
	public static final String IMPONETTIVA = TABLE + "_imponettiva";
	public static final String FLAGBIL = TABLE + "_flagbil";
	public static final String FLAGETC = TABLE + "_flagetc";
	public static final String DTCONGEL = TABLE + "_dtcongel";
	public static final String DTSCADEN = TABLE + "_dtscaden";
	public static final String CLIFORTYPE = TABLE + "_clifortype";
	public static final String CLIFORCODE = TABLE + "_cliforcode";
	public static final String SEZ_DOCCODE = TABLE + "_sez_doccode";
	public static final String SEZ_DOCDATE = TABLE + "_sez_docdate";
	public static final String SEZ_DOCNUM = TABLE + "_sez_docnum";
	public static final String SEZ_DOCGROUP = TABLE + "_sez_docgroup";
	public static final String EVAS_DOCCODE = TABLE + "_evas_doccode";
	public static final String EVAS_DOCDATE = TABLE + "_evas_docdate";
	public static final String EVAS_DOCNUM = TABLE + "_evas_docnum";
	public static final String EVAS_DOCGROUP = TABLE + "_evas_docgroup";
	public static final String EVAS_DOCRIGA = TABLE + "_evas_docriga";
	public static final String CNF_CODE = TABLE + "_cnf_code";
	public static final String CNF_DATE = TABLE + "_cnf_date";
	public static final String CNF_PROG = TABLE + "_cnf_prog";
	public static final String UTCREAZ = TABLE + "_utcreaz";
	public static final String DTCREAZ = TABLE + "_dtcreaz";
	public static final String UTMODIF = TABLE + "_utmodif";
	public static final String DTMODIF = TABLE + "_dtmodif";

	public static final String MAGING_PREFIX = "SEZING-";
	public static final String MAGUSC_PREFIX = "SEZUSC-";

	// SQL create table
	public static final String CREATE_TABLE ="CREATE TABLE IF NOT EXISTS " + TABLE + " ("

			+ SPECIE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ CODCAPO + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ ANNO + " VARCHAR(4) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ NUMINT + " INT DEFAULT 0, "
			+ DTSEZ + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', "
			+ PROGMOV + " INT NOT NULL DEFAULT 0, "

			+ LOTMAC + " VARCHAR(20) DEFAULT '', "
			+ LOTSEZ + " VARCHAR(20) DEFAULT '', "
			+ CODEPRO + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', "
			+ QUANTITA + " DOUBLE DEFAULT 0, "
			+ NUMPEZZI + " DOUBLE DEFAULT 0, "
			+ PREZNETTIVA + " DOUBLE DEFAULT 0, "
			+ IMPONETTIVA + " DOUBLE DEFAULT 0, "

			+ FLAGBIL + " BOOL DEFAULT 0, "
			+ FLAGETC + " BOOL DEFAULT 0, "
			+ DTCONGEL + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', "
			+ DTSCADEN + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', "
			
			+ CLIFORTYPE + " TINYINT NOT NULL DEFAULT 0, "
			+ CLIFORCODE + " INT NOT NULL DEFAULT 0, "

			+ SEZ_DOCCODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ SEZ_DOCDATE + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', "
			+ SEZ_DOCNUM + " INT NOT NULL DEFAULT 0, "
			+ SEZ_DOCGROUP + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "

			+ EVAS_DOCCODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ EVAS_DOCDATE + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', "
			+ EVAS_DOCNUM + " INT NOT NULL DEFAULT 0, "
			+ EVAS_DOCGROUP + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ EVAS_DOCRIGA + " INT NOT NULL DEFAULT 0, "
			
			+ CNF_CODE + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', "
			+ CNF_DATE + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', "
			+ CNF_PROG + " INT NOT NULL DEFAULT 0, "

			// campi automatici di servizio
			+ UTCREAZ + " VARCHAR(40) DEFAULT '', "
			+ DTCREAZ + " DATETIME DEFAULT '" + Globs.DEF_DATETIME + "', "
			+ UTMODIF + " VARCHAR(40) DEFAULT '', "
			+ DTMODIF + " DATETIME DEFAULT '" + Globs.DEF_DATETIME + "', "

			+ "PRIMARY KEY ("
			+ SPECIE + ","
			+ CODCAPO + ","
			+ ANNO + ","
			+ NUMINT + ","
			+ DTSEZ + ","
			+ PROGMOV
			+ ")"
			+ ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";

	// SQL create index
	public static final String CREATE_INDEX = 
			  "ALTER TABLE macmovsez"

			+ " ADD INDEX macmovsez_keys ("
			+ "macmovsez_specie"
			+ ",macmovsez_codcapo"
			+ ",macmovsez_anno"
			+ ",macmovsez_numint"
			+ ",macmovsez_dtsez"
			+ ",macmovsez_progmov"
			+ ")"

			+ ",  ADD INDEX macmovsez_lotmac (macmovsez_lotmac)"
			+ ",  ADD INDEX macmovsez_lotsez (macmovsez_lotsez)"
			+ ",  ADD INDEX macmovsez_codepro (macmovsez_codepro)";
	
	/**
	 * A null argument leaves that key column unfiltered, so all nulls select the whole table.
	 * Returns null on a closed or null connection, on no match or on an SQLException; otherwise
	 * the caller gets a result on its first row and must close it.
	 */
	public static ResultSet findrecord(Connection conn,
																				String specie,
																				String codcapo,
																				String anno,
																				Integer numint, 
																				String dtsez,
																				Integer progmov)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			if (conn == null || conn.isClosed()) {
				return null;
			}
			// Each filter is prefixed with the "@AND" marker; then the first becomes WHERE and the
			// rest AND. For example, with only specie and anno set, " @AND macmovsez_specie = ?
			// @AND macmovsez_anno = ?" becomes " WHERE macmovsez_specie = ? AND macmovsez_anno =
			// ?". With no filters the string stays empty and no WHERE is added.
			String where = "";
			if (specie != null) {
				where += " @AND " + SPECIE + " = ?";
			}
			if (codcapo != null) {
				where += " @AND " + CODCAPO + " = ?";
			}
			if (anno != null) {
				where += " @AND " + ANNO + " = ?";
			}
			if (numint != null) {
				where += " @AND " + NUMINT + " = ?";
			}
			if (dtsez != null) {
				where += " @AND " + DTSEZ + " = ?";
			}
			if (progmov != null) {
				where += " @AND " + PROGMOV + " = ?";
			}
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			final String query = "SELECT * FROM " + TABLE + where;

			// A scroll-insensitive type is needed because rs.first() is called below, and a
			// forward-only result set may reject that call.
			ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// riempo i vari parametri
			int x = 1;
			if (specie != null) {
				ps.setString(x++, specie);
			}
			if (codcapo != null) {
				ps.setString(x++, codcapo);
			}
			if (anno != null) {
				ps.setString(x++, anno);
			}
			if (numint != null) {
				ps.setInt(x++, numint.intValue());
			}
			if (dtsez != null) {
				ps.setString(x++, dtsez);
			}
			if (progmov != null) {
				ps.setInt(x++, progmov.intValue());
			}
			rs = ps.executeQuery();

			// closeOnCompletion lets the statement close itself when the caller closes the
			// returned ResultSet. On no match the statement is closed here, and callers test for
			// null rather than for an empty result.
			if (rs.first()) {
				ps.closeOnCompletion();
				return rs;
			} else {
				ps.close();
				return null;
			}
		} catch(SQLException err) {
			// Closing the statement on error releases it; a failure while closing is ignored, so
			// an SQL error looks the same to the caller as no match.
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			return null;
		}
	}

	/**
	 * Creates a ListParams for the table when none is passed; a caller's ListParams is changed in
	 * place (title and WHERE). dtoper filters on the date column only when it is neither null nor
	 * empty.
	 */
	public static HashMap<String,String> lista(Connection conn, String progname, String titolo, String dtoper, ListParams lp)
	{
		if(lp == null) {
			lp = new ListParams(TABLE);
		}

		if(titolo != null) {
			lp.TITOLO = titolo;
		}

		// data
		if (dtoper != null && !dtoper.isEmpty()) {
			// The value is put directly into a quoted literal: each backslash is doubled, then
			// each single quote is doubled, so a'b is written as 'a''b'. The " @AND " marker
			// follows the same convention as findrecord.
			lp.WHERE += " @AND " + DTSEZ + " = '" + dtoper.replace("\\", "\\\\").replace("'", "''") + "'";
		}

		// The map returned by the dialog is passed back to the caller unchanged.
		HashMap<String,String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);

		return valoresel;
	}
	
}
