/*
 * Describes the tabspetras table in the general database: its column names, the numeric codes
 * stored in the calculation-type column, and the DDL that creates the table and its index.
 * findrecord looks a row up by any mix of the three key codes and hands back a live result set on
 * the first match, and the caller must close it. lista opens a selection dialog over the same
 * table on the same connection.
 */
package program.db.generali;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;

public class Tabspetras {
    public static int DB_TYPE = Database.DBGEN;
    public static final String TABLE = "tabspetras";
    public static final String CODEVETT = TABLE+"_codevett";
    public static final String CODEREG = TABLE+"_codereg";
    public static final String CODEZONA = TABLE+"_codezona";
    public static final String DESCRIPT = TABLE+"_descript";
    public static final String IMPORTO = TABLE+"_importo";
    public static final String TYPECALC = TABLE+"_typecalc";
    public static final String NOTE = TABLE+"_note";

    /**
     * Codes stored in the TINYINT TYPECALC column; the column default of 0 makes TYPECALC_FIS the
     * value for rows inserted without one.
     */
    public static final int TYPECALC_FIS = 0;
    public static final int TYPECALC_QTA = 1;
    public static final int TYPECALC_COL = 2;
    public static final int TYPECALC_PEZ = 3;
    public static final int TYPECALC_PES = 4;
    public static final int TYPECALC_VOL = 5;

    /**
     * The key spans all three codes, each NOT NULL with a case-insensitive collation, so codes
     * differing only in letter case name the same row.
     */
    public static final String CREATE_TABLE =
    		"CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + CODEVETT + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
            + CODEREG + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
            + CODEZONA + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
            + DESCRIPT + " VARCHAR(512) DEFAULT '', "
            + IMPORTO + " DOUBLE DEFAULT 0, "
            + TYPECALC + " TINYINT DEFAULT 0, "
            + NOTE + " VARCHAR(256) DEFAULT '', "
            + "PRIMARY KEY (" + CODEVETT + "," + CODEREG + "," + CODEZONA + ")"
            + ")" + " ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX  =
    		"ALTER TABLE " + TABLE 
        	+ " ADD INDEX " + TABLE + "_typecalc (" + TYPECALC + ")";

    /**
     * @param codevett
     * @param codereg
     * @param codezona
     * @return resultset positioned on the first record, or null
     */
    public static ResultSet findrecord(String codevett, String codereg, String codezona) {
    	// With no connection the method answers null, the same result the caller gets for "no
    	// match".
    	if (Globs.DB.CONN_DBGEN == null) return null;
		ResultSet rs = null;
		try {
			// Each non-null key part adds an "@AND" token that is turned into WHERE/AND below;
			// e.g. codevett "A", codereg null, codezona "Z" gives " WHERE tabspetras_codevett = ?
			// AND tabspetras_codezona = ?". All three null leaves no WHERE at all, and the first
			// row of the whole table is returned.
			String where = "";
			if (codevett != null) where += " @AND "+CODEVETT+" = ?";
			if (codereg != null) where += " @AND "+CODEREG+" = ?";
			if (codezona != null) where += " @AND "+CODEZONA+" = ?";
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
		    String query = "SELECT * FROM " + TABLE + where;
	    	// Scroll-insensitive so that rs.first() is allowed. The statement stays open while the
	    	// caller holds the live result set, and closes when that result set is closed.
	    	PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	ps.closeOnCompletion();
	    	// Parameters are bound in the same order and under the same null tests as the
	    	// conditions were appended, so placeholder positions line up.
	    	int x = 1;
			if (codevett != null) ps.setString(x++, codevett);
			if (codereg != null) ps.setString(x++, codereg);
			if (codezona != null) ps.setString(x++, codezona);
			rs = ps.executeQuery();
	    	if (rs.first()) {
	    		return rs;
	    	}
	    	else {
	    		// No row: the statement is closed here because no result set is handed out to
	    		// close it later.
	    		ps.close();
	    		return null;
	    	}
		} catch (SQLException err) {
			// SQL errors are swallowed and reported as null, so callers cannot tell a failure from
			// a missing row.
			return null;
		}
    }
    /**
     * @param titolo
     * @return record
     */
    public static HashMap<String,String> lista(String progname, String titolo, ListParams lp) {
    	// A missing ListParams is replaced by a default one for this table; a non-null titolo
    	// overrides its title.
    	if (lp == null) lp = new ListParams(TABLE);
    	if (titolo != null) lp.TITOLO = titolo;
    	HashMap<String,String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, TABLE, lp);
        return valoresel;
    }
    
}
