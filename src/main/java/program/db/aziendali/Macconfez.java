/*
 * Describes the macconfez table through its column names and DDL strings, and offers two lookups
 * over it. findrecord runs a parameterised SELECT and returns a scrollable result set already on
 * its first row; the caller must then close that set and its statement. lista fills in default
 * list parameters and hands the interactive pick to Popup_Lista.showDialog. Each row is keyed by
 * one code and carries ten code/quantity pairs of each of two kinds, plus a text field and a note.
 */
package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;
import program.globs.ListParams;
import program.globs.Popup_Lista;

/**
 * Has only static members, and every column constant is the table name, an underscore and a
 * suffix.
 */
public class Macconfez
{
	/**
	 * This field is not final, so other code can reassign it; it starts as Database.DBAZI.
	 */
	public static int DB_TYPE = Database.DBAZI;

	public static final String TABLE = "macconfez";
	
	public static final String CODECONF = "macconfez_codeconf";
	/**
	 * SEZCODE_n and SEZQTA_n come in pairs numbered 1 to 10, each a VARCHAR code with a DOUBLE
	 * quantity; the COMPCODE/COMPQTA pairs below follow the same pattern.
	 */
	public static final String SEZCODE_1 = "macconfez_sezcode_1";
	public static final String SEZQTA_1 = "macconfez_sezqta_1";
	public static final String SEZCODE_2 = "macconfez_sezcode_2";
	public static final String SEZQTA_2 = "macconfez_sezqta_2";
	public static final String SEZCODE_3 = "macconfez_sezcode_3";
	public static final String SEZQTA_3 = "macconfez_sezqta_3";
	public static final String SEZCODE_4 = "macconfez_sezcode_4";
	public static final String SEZQTA_4 = "macconfez_sezqta_4";
	public static final String SEZCODE_5 = "macconfez_sezcode_5";
	public static final String SEZQTA_5 = "macconfez_sezqta_5";
	public static final String SEZCODE_6 = "macconfez_sezcode_6";
	public static final String SEZQTA_6 = "macconfez_sezqta_6";
	public static final String SEZCODE_7 = "macconfez_sezcode_7";
	public static final String SEZQTA_7 = "macconfez_sezqta_7";
	public static final String SEZCODE_8 = "macconfez_sezcode_8";
	public static final String SEZQTA_8 = "macconfez_sezqta_8";
	public static final String SEZCODE_9 = "macconfez_sezcode_9";
	public static final String SEZQTA_9 = "macconfez_sezqta_9";
	public static final String SEZCODE_10 = "macconfez_sezcode_10";
	public static final String SEZQTA_10 = "macconfez_sezqta_10";
	public static final String COMPCODE_1 = "macconfez_compcode_1";
	public static final String COMPQTA_1 = "macconfez_compqta_1";
	public static final String COMPCODE_2 = "macconfez_compcode_2";
	public static final String COMPQTA_2 = "macconfez_compqta_2";
	public static final String COMPCODE_3 = "macconfez_compcode_3";
	public static final String COMPQTA_3 = "macconfez_compqta_3";
	public static final String COMPCODE_4 = "macconfez_compcode_4";
	public static final String COMPQTA_4 = "macconfez_compqta_4";
	public static final String COMPCODE_5 = "macconfez_compcode_5";
	public static final String COMPQTA_5 = "macconfez_compqta_5";
	public static final String COMPCODE_6 = "macconfez_compcode_6";
	public static final String COMPQTA_6 = "macconfez_compqta_6";
	public static final String COMPCODE_7 = "macconfez_compcode_7";
	public static final String COMPQTA_7 = "macconfez_compqta_7";
	public static final String COMPCODE_8 = "macconfez_compcode_8";
	public static final String COMPQTA_8 = "macconfez_compqta_8";
	public static final String COMPCODE_9 = "macconfez_compcode_9";
	public static final String COMPQTA_9 = "macconfez_compqta_9";
	public static final String COMPCODE_10 = "macconfez_compcode_10";
	public static final String COMPQTA_10 = "macconfez_compqta_10";
	public static final String TABUCC128 = "macconfez_tabucc128";
	public static final String NOTE = "macconfez_note";
	
	/**
	 * Both counts equal the ten numbered pairs declared above, so adding a pair means updating the
	 * count, the constants and CREATE_TABLE together.
	 */
	public static final int NUM_SEZIONI = 10;
	public static final int NUM_COMPON = 10;
	
	/**
	 * Every code column uses Database.DB_COLLATE_CS while the table default is DB_COLLATE_CI. Two
	 * configuration codes that differ only in letter case are therefore distinct keys, whereas
	 * TABUCC128 and NOTE inherit the case-insensitive default. When an insert omits a pair, it
	 * reads back as '' and 0.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ CODECONF + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ SEZCODE_1 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ SEZQTA_1 + " DOUBLE DEFAULT 0, "
			+ SEZCODE_2 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ SEZQTA_2 + " DOUBLE DEFAULT 0, "
			+ SEZCODE_3 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ SEZQTA_3 + " DOUBLE DEFAULT 0, "
			+ SEZCODE_4 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ SEZQTA_4 + " DOUBLE DEFAULT 0, "
			+ SEZCODE_5 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ SEZQTA_5 + " DOUBLE DEFAULT 0, "
			+ SEZCODE_6 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ SEZQTA_6 + " DOUBLE DEFAULT 0, "
			+ SEZCODE_7 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ SEZQTA_7 + " DOUBLE DEFAULT 0, "
			+ SEZCODE_8 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ SEZQTA_8 + " DOUBLE DEFAULT 0, "
			+ SEZCODE_9 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ SEZQTA_9 + " DOUBLE DEFAULT 0, "
			+ SEZCODE_10 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ SEZQTA_10 + " DOUBLE DEFAULT 0, "
			+ COMPCODE_1 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ COMPQTA_1 + " DOUBLE DEFAULT 0, "
			+ COMPCODE_2 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ COMPQTA_2 + " DOUBLE DEFAULT 0, "
			+ COMPCODE_3 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ COMPQTA_3 + " DOUBLE DEFAULT 0, "
			+ COMPCODE_4 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ COMPQTA_4 + " DOUBLE DEFAULT 0, "
			+ COMPCODE_5 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ COMPQTA_5 + " DOUBLE DEFAULT 0, "
			+ COMPCODE_6 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ COMPQTA_6 + " DOUBLE DEFAULT 0, "
			+ COMPCODE_7 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ COMPQTA_7 + " DOUBLE DEFAULT 0, "
			+ COMPCODE_8 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ COMPQTA_8 + " DOUBLE DEFAULT 0, "
			+ COMPCODE_9 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ COMPQTA_9 + " DOUBLE DEFAULT 0, "
			+ COMPCODE_10 + " VARCHAR(25) COLLATE "+ Database.DB_COLLATE_CS +" DEFAULT '', "
			+ COMPQTA_10 + " DOUBLE DEFAULT 0, "
			+ TABUCC128 + " VARCHAR(40) DEFAULT '', "
			+ NOTE + " VARCHAR(256) DEFAULT '', "
			+ "PRIMARY KEY (" + CODECONF + ")"
			+ ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
	/**
	 * Adds an index named macconfez_keys on the primary-key column; unlike CREATE_TABLE, this
	 * statement has no IF NOT EXISTS clause.
	 */
	public static final String CREATE_INDEX = "ALTER TABLE " + TABLE 
			+ " ADD INDEX " + TABLE + "_keys (" + CODECONF + ")";
	
	/**
	 * Returns the row matching codeconf, or the whole table when codeconf is null, with the cursor
	 * on the first row. It returns null for a null or closed connection, for no match and for any
	 * SQLException, so a null result does not tell these cases apart.
	 */
	public static ResultSet findrecord(Connection conn, String codeconf)
	{
		ResultSet rs = null;
		try
		{
			if ((conn == null) || (conn.isClosed()))
				return null;
			// Each condition is appended after an @AND marker. The first marker becomes WHERE and
			// any later ones become AND, so with a null codeconf the string stays empty and no
			// WHERE clause is emitted.
			String where = "";
			if (codeconf != null)
			{
				where = where + " @AND " + CODECONF + " = ?";
			}
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			String query = "SELECT * FROM " + TABLE + where;
			// The cursor must be scroll-insensitive so that rs.first() can both test for a row and
			// leave the caller positioned on it.
			PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			int x = 1;
			if (codeconf != null)
				ps.setString(x++, codeconf);
			rs = ps.executeQuery();
			// On a hit the statement stays open, because closing it would also close the returned
			// set.
			if (rs.first())
				return rs;
			rs.close();
			ps.close();
			return null;
		} catch (SQLException err) {}
		return null;
	}
	/**
	 * Creates ListParams for this table when lp is null, and overrides TITOLO only for a non-null
	 * titolo.
	 */
	public static java.util.HashMap<String,String> lista(Connection conn, String progname, String titolo, ListParams lp)
	{
		if (lp == null)
		{
			lp = new ListParams(Macconfez.TABLE);
		}
		if (titolo != null)
			lp.TITOLO = titolo;

		java.util.HashMap<String,String> valoresel = Popup_Lista.showDialog(conn, progname, Macconfez.TABLE, lp);
		return valoresel;
	}
}
