/*
 * Defines the macstorcapi table, keyed by species, capo code, year, numint, modification date and
 * progressive number, and offers lookups over it. findrecord builds a filtered query ordered by
 * modification date and returns an open result set already on its first row. getLastNumProgr walks
 * that set to find the highest progressive number. lista narrows a ListParams and opens the
 * selection popup. The result set from findrecord keeps its statement open, so the receiver must
 * close it, as getLastNumProgr does.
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

public class Macstorcapi {

	/*
	 * 
	 * 
	 * CARICHI TABELLA PER FUNZIONAMENTO DATI STORICI E CALCOLO NUMINT-NUMPROGR SUI CARICHI 
	 * CARICHI TABLE FOR HISTORIC CALCULATION AND NUMINT-NUMPROGR-MODULE
	 * 
	 */
	
	public static int DB_TYPE = Database.DBAZI;
		
	public static final String TABLE = "macstorcapi";				// CARICHI

	public static final String SPECIE = "macstorcapi_specie";
	public static final String CODCAPO = "macstorcapi_codcapo";
	public static final String ANNO = "macstorcapi_anno";
	public static final String NUMINT = "macstorcapi_numint";
	public static final String DTMODIF = "macstorcapi_dtmodif";
	public static final String NUMPROGR = "macstorcapi_numprogr";
	public static final String LOCSTAZ = "macstorcapi_locstaz";
	
	public static final int MAXDAYS_BOV = 280;										// days between calving and slaughtering
	
	/**
	 * Every key column is NOT NULL with a default, so a row inserted without them still gets '', 0
	 * or Globs.DEF_DATE. LOCSTAZ is outside the key and gets only the index added by CREATE_INDEX.
	 */
	public static final String CREATE_TABLE = 
		"CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ SPECIE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ CODCAPO + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ ANNO + " VARCHAR(4) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ NUMINT + " INT NOT NULL DEFAULT 0, "
			+ DTMODIF + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', "
			+ NUMPROGR + " INT NOT NULL DEFAULT 0, "
			
			+ LOCSTAZ + " VARCHAR(10) DEFAULT '', "
			
			+ "PRIMARY KEY (" + SPECIE + "," + CODCAPO + "," + ANNO + "," + NUMINT + "," + DTMODIF + "," + NUMPROGR + ")"
		+ ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";

	public static final String CREATE_INDEX =
			"ALTER TABLE " + TABLE
			
			+ " ADD INDEX " + LOCSTAZ
		 	+ " (" + LOCSTAZ + ")"
				
	;
	
	
	/**
	 * Each non-null argument adds one equality filter and null means no filter on that column, so
	 * all-null arguments select every row. Returns null on a null or closed connection, on no
	 * match or on SQLException.
	 */
	public static ResultSet findrecord(Connection conn, String specie, String codcapo, String anno, Integer numint, String dtmodif, Integer numprogr) {
    	
		PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				if (conn == null || conn.isClosed())
					return null;
				// Filters are first joined with an @AND marker. The first becomes WHERE and the
				// rest AND, so specie and anno alone give " WHERE macstorcapi_specie = ? AND
				// macstorcapi_anno = ?".
				String where = "";
				if (specie != null)
					where += " @AND " + SPECIE + " = ?";
				if (codcapo != null)
					where += " @AND " + CODCAPO + " = ?";
				if (anno != null)
					where += " @AND " + ANNO + " = ?";
				if (numint != null)
					where += " @AND " + NUMINT + " = ?";					
				if (dtmodif != null)
					where += " @AND " + DTMODIF + " = ?";
				if (numprogr != null)
					where += " @AND " + NUMPROGR + " = ?";
				where = where.replaceFirst("@AND", "WHERE");
				where = where.replaceAll("@AND", "AND");
				String query = "SELECT * FROM " + TABLE + where + " ORDER BY " + DTMODIF;
				// A scrollable result set is needed because first() is called below, and the
				// caller receives the set already on its first row.
				ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				
				// Values must be bound in the same order the filters were appended, or they land
				// on the wrong placeholders.
				int x = 1;
				if (specie != null)
					ps.setString(x++, specie);
				if (codcapo != null)
					ps.setString(x++, codcapo);
				if (anno != null)
					ps.setString(x++, anno);
				if (numint != null)
					ps.setInt(x++, numint);
				if (dtmodif != null)
					ps.setString(x++, dtmodif);
				if (numprogr != null)
					ps.setInt(x++, numprogr);			
				
				rs = ps.executeQuery();
				if (rs.first()) {
					return rs;
				}
			}
			catch (SQLException err) {
			}
			// Reached when nothing matched or a SQLException occurred. A returned result set
			// instead keeps its statement open.
			try {
				// Closing the statement also closes its result set.
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
			}
			return null;
		}
	
	
	/**
	 * get the last numprogr for specie,codcapo,anno,numint
	 * @param conn
	 * @param specie
	 * @param codcapo
	 * @param anno
	 * @param numint
	 * @return the last numprogr fetched or 0 if no other record is present
	 */
	public static int getLastNumProgr(Connection conn, String specie, String codcapo, String anno, Integer numint) {
		ResultSet rs = null;
		int maxnumprogr = 0;
		try {
			if (conn != null && !conn.isClosed()) {
				
				rs = findrecord(conn, specie, codcapo, anno, numint, null, null);
				if (rs != null) {
					// The loop starts at the current row because findrecord already moved to the
					// first one. With numprogr values 1, 3, 2 the result is 3, and with no rows it
					// stays 0.
					for (;!rs.isAfterLast();rs.next()) {
						if (rs.getInt(Macstorcapi.NUMPROGR) > maxnumprogr) {
							maxnumprogr = rs.getInt(Macstorcapi.NUMPROGR);
						}
					}
				}
			}
		} catch(SQLException err) {
			Globs.gest_errore(null, err, true, false);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return maxnumprogr;
	}

	
	
	
	public static HashMap<String, String> lista(
			Connection conn, String progname
			,String titolo
			,String specie, String codcapo, String anno, Integer numint		
			,ListParams lp) {
			
    	if (lp == null)
   			lp = new ListParams(TABLE);
   		if (titolo != null)
   			lp.TITOLO = titolo;   		
   		// specie and anno are skipped when empty, but codcapo is added even as ''. The fragments
   		// use the @AND marker and are appended to any WHERE already in lp.
   		if (specie != null && !specie.isEmpty())
			lp.WHERE += " @AND " + SPECIE + " = " + sqlLiteral(specie);
   		if (codcapo != null)
   			lp.WHERE += " @AND " + CODCAPO + " = " + sqlLiteral(codcapo);   		
   		if (anno != null && !anno.isEmpty())
			lp.WHERE += " @AND " + ANNO + " = " + sqlLiteral(anno);
   		if (numint != null)
   			lp.WHERE += " @AND " + NUMINT + " = '" + numint + "'";
   		lp.ORDERBY = " ORDER BY " + DTMODIF + " DESC, " + CODCAPO + " DESC";
   		
   		HashMap<String, String> valoresel = Popup_Lista.showDialog(
   				conn, progname,
   				TABLE,
   				lp);
   		return valoresel;
    }
	
	/**
	 * Doubles backslashes and single quotes before wrapping the value in quotes, so a'b becomes
	 * 'a''b'.
	 */
	private static String sqlLiteral(String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
    
}
