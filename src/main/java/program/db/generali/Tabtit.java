/*
 * Maps table and column names to display descriptions, plus a size and format per entry, in the
 * tabtit table of the general database. findrecord and getTableColumns read descriptions and close
 * their own statements, while findtabtit returns a live result set the caller must close.
 * lista_tabell lists rows whose NAMECOL equals Globs.DEF_STRING, and lista lists rows whose
 * NAMECOL differs from it, optionally for one table. Every query builds its WHERE from "@AND"
 * tokens and binds values as parameters.
 */
package program.db.generali;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyHashMap;
import program.globs.Popup_Lista;

public class Tabtit {
    public static int DB_TYPE = Database.DBGEN;
    public static final String TABLE = "tabtit";
    public static final String TABELL = TABLE+"_tabell";
    public static final String NAMECOL = TABLE+"_namecol";
    public static final String DESCRIPT = TABLE+"_descript";
    public static final String DIM = TABLE+"_dim";
    public static final String FORMAT = TABLE+"_format";
    public static final String NOTE = TABLE+"_note";

    /**
     * Primary key on (TABELL, NAMECOL) with case-insensitive collation: one description per column
     * name per table.
     */
    public static final String CREATE_TABLE =
    		"CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + TABELL + " VARCHAR(30) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
            + NAMECOL + " VARCHAR(40) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ DESCRIPT + " VARCHAR(128) DEFAULT '', "
			+ DIM + " INT DEFAULT 0, "
			+ FORMAT + " VARCHAR(20) DEFAULT '', "
			+ NOTE + " VARCHAR(1280) DEFAULT '', "
            + "PRIMARY KEY (" + TABELL + "," + NAMECOL + ")"
             + ")" + " ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    /**
     * A single ALTER statement adds all four named indexes together.
     */
    public static final String CREATE_INDEX  =
    			"ALTER TABLE " + TABLE 
        		+ " ADD INDEX " + TABLE+"_keys" + " ("+TABELL+","+NAMECOL+"), "
        		+ " ADD INDEX " + TABLE+"_tabell" + " ("+TABELL+"), "
                + " ADD INDEX " + TABLE+"_namecol" + " ("+NAMECOL+"), "
                + " ADD INDEX " + TABLE+"_descript" + " ("+DESCRIPT+")";

    /**
     * @param tabell
     * @param namecol
     * @return column title
     */
    public static String findrecord(String tabell, String namecol) {
    	// No connection yields Globs.DEF_STRING, the same value returned when nothing matches.
    	if (Globs.DB.CONN_DBGEN == null) return Globs.DEF_STRING;
		String titcol = Globs.DEF_STRING;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String where = "";
			// Null arguments drop their condition; with both null the query scans the whole table
			// and the first row's description is returned.
			if (tabell != null) where += " @AND "+TABELL+" = ?";
			if (namecol != null) where += " @AND "+NAMECOL+" = ?";
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
		    String query = "SELECT * FROM " + TABLE + where;
	    	ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	int x = 1;
			if (tabell != null) ps.setString(x++, tabell);
			if (namecol != null) ps.setString(x++, namecol);
			rs = ps.executeQuery();
	    	// Only the first matching row is read.
	    	if (rs.first()) {
	    		titcol = rs.getString(DESCRIPT);
	    	}
		} catch (SQLException e) {
			// The error is passed to Globs.gest_errore and the default title is still returned.
			Globs.gest_errore(null, e, true, false);
		} finally {
			// Runs on every path, closing the result set before its statement.
			try {
				if (rs != null) rs.close();
				if (ps != null) ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
        return titcol;
    }
    /**
     * @param tabell
     * @return MyHashMap: namecol,descript
     */
    public static MyHashMap getTableColumns(String tabell) {
    	if (Globs.DB.CONN_DBGEN == null) return null;
    	if (tabell == null) return null;
		MyHashMap titcols = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Exactly one condition is always present, so the token replacement below turns it
			// into the WHERE clause.
			String where = Globs.DEF_STRING;
			where += " @AND "+TABELL+" = ?";
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
		    String query = "SELECT * FROM " + TABLE + where;
	    	ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	int x = 1;
			ps.setString(x++, tabell);
			rs = ps.executeQuery();
	    	// The map is created only once a row exists, so an unknown table or an SQL error
	    	// returns null rather than an empty map.
	    	if (rs.first()) {
	        	titcols = new MyHashMap();
				// Walks from the first row until past the last; the primary key means each NAMECOL
				// occurs at most once for the given table.
				while (!rs.isAfterLast()) {
		    		titcols.put(rs.getString(NAMECOL), rs.getString(DESCRIPT));
	    			rs.next();
				}
	    	}
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
		} finally {
			try {
				if (rs != null) rs.close();
				if (ps != null) ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
        return titcols;
    }
 	/**
	 * @param tabell
	 * @param namecol
	 * @return resultset tabtit
	 */
	public static ResultSet findtabtit(String tabell, String namecol) {
	    if (Globs.DB.CONN_DBGEN == null) return null;
		ResultSet rs = null;
		try {
			String where = "";
			if (tabell != null) where += " @AND "+TABELL+" = ?";
			if (namecol != null) where += " @AND "+NAMECOL+" = ?";
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
		    String query = "SELECT * FROM " + TABLE + where;
	    	PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	// With closeOnCompletion set, closing the returned result set also closes this
	    	// statement.
	    	ps.closeOnCompletion();
	    	int x = 1;
			if (tabell != null) ps.setString(x++, tabell);
			if (namecol != null) ps.setString(x++, namecol);
			rs = ps.executeQuery();
	    	if (rs.first()) {
	    		return rs;
			}
	    	else {
	    		// Closing the empty result set also closes the statement through
	    		// closeOnCompletion.
	    		rs.close();
	    		return null;
	    	}
		} catch (SQLException err) {
			// Errors are swallowed and returned as null, like "not found".
			return null;
		}
	}
    /**
     * @param titolo
     * @return record
     */
    public static HashMap<String,String> lista_tabell(String progname, String titolo, ListParams lp) {
    	if (lp == null) lp = new ListParams(TABLE);
    	if (titolo != null) lp.TITOLO = titolo;
    	// Conditions are appended to lp.WHERE, so filters the caller already placed there stay in
    	// force.
    	lp.WHERE += " @AND "+Tabtit.TABELL+" <> '"+Globs.DEF_STRING+"'";
    	lp.WHERE += " @AND "+Tabtit.NAMECOL+" = '"+Globs.DEF_STRING+"'";
    	HashMap<String,String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, TABLE, lp);
        return valoresel;
    }
    public static HashMap<String,String> lista(String progname, String titolo, String tabell, ListParams lp) {
    	if (lp == null) lp = new ListParams(TABLE);
    	if (titolo != null) lp.TITOLO = titolo;
    	// The table name is embedded as a literal, so backslashes and single quotes are doubled
    	// first; e.g. O'X becomes 'O''X'.
    	if (tabell != null) lp.WHERE += " @AND "+Tabtit.TABELL+" = '"+tabell.replace("\\", "\\\\").replace("'", "''")+"'";
    	lp.WHERE += " @AND "+Tabtit.NAMECOL+" <> '"+Globs.DEF_STRING+"'";
    	HashMap<String,String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, TABLE, lp);
        return valoresel;
    }
}
