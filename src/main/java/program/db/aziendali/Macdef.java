/*
 * Describes the macdef table of named definitions and finds the one to use. findrecord fetches a
 * definition by code and falls back to the code MACDEF_DEFAULT. findpredef prefers a row flagged
 * PREDEFINITO, otherwise the row coded MACDEF_DEFAULT, and lista delegates a list pick to
 * Popup_Lista.showDialog. Both lookups return a scrollable result set on its first row, and its
 * statement stays open for the caller.
 */
package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;
import program.globs.ListParams;
import program.globs.Popup_Lista;

public class Macdef
{
	public static int DB_TYPE = Database.DBAZI;

	public static final String TABLE = "macdef";
	
	public static final String CODEMACDEF = "macdef_codemacdef";
	public static final String DESCRIPT = "macdef_descript";
	public static final String PREDEFINITO = "macdef_predefinito";
	public static final String DEFSPECIE = "macdef_defspecie";
	public static final String DEFMATMAC = "macdef_defmatmac";
	public static final String DEFMATSEZ = "macdef_defmatsez";
	public static final String DEFMATLAV = "macdef_defmatlav";
	public static final String DEFMACELL = "macdef_defmacell";
	public static final String DEFPROPBDN = "macdef_defpropbdn";
	public static final String NOTE = "macdef_note";
	
	/**
	 * findrecord uses this code when none is given, and findpredef uses it as its second choice.
	 */
	public static final String MACDEF_DEFAULT = "default";
	
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ CODEMACDEF + " VARCHAR(10) COLLATE "+ Database.DB_COLLATE_CI +" NOT NULL DEFAULT '', "
			+ DESCRIPT + " VARCHAR(128) DEFAULT '', "
			+ PREDEFINITO + " BOOL DEFAULT 0, "
			+ DEFSPECIE + " VARCHAR(128) DEFAULT '', "
			+ DEFMATMAC + " VARCHAR(128) DEFAULT '', "
			+ DEFMATSEZ + " VARCHAR(128) DEFAULT '', "
			+ DEFMATLAV + " VARCHAR(128) DEFAULT '', "
			+ DEFMACELL + " INT DEFAULT 0,"
			+ DEFPROPBDN + " VARCHAR(128) DEFAULT '', "
			+ NOTE + " VARCHAR(256) DEFAULT '', "
			+ "PRIMARY KEY (" + CODEMACDEF + ")"
			+ ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
	public static final String CREATE_INDEX = "ALTER TABLE " + TABLE 
			+ " ADD INDEX " + TABLE + "_keys (" + CODEMACDEF + ")";
	
	public static ResultSet findrecord(Connection conn, String codemacdef)
	{
		ResultSet rs = null;
		// A null or empty code is treated as the default one, so the query always filters by
		// exactly one code.
		if (codemacdef == null || codemacdef.isEmpty())
			codemacdef = MACDEF_DEFAULT;
		try
		{
			if ((conn == null) || (conn.isClosed()))
				return null;
			String where = "";
			where = where + " @AND " + CODEMACDEF + " = ?";
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			String query = "SELECT * FROM " + TABLE + where;
			PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			int x = 1;
			ps.setString(x++, codemacdef);
			rs = ps.executeQuery();
			if (rs.first())
				return rs;
			ps.close();
			return null;
		} catch (SQLException err) {}
		return null;
	}
	/* restituisce la definizione predefinita se presente, altrimenti quella di default */
	public static ResultSet findpredef(Connection conn)
	{
		// Unlike findrecord, this method does not check isClosed; a closed connection surfaces as
		// an SQLException and ends in null.
		if (conn == null) return null;
		ResultSet rs = null;
		try
		{
			// Pass 0 looks for rows with PREDEFINITO true and returns the first one at once; with
			// no ORDER BY, the database decides which flagged row comes first. If none is found,
			// pass 0 closes its resources and pass 1 looks up MACDEF_DEFAULT, returning null if
			// that row is missing too.
			for (int i = 0; i < 2; i++)
			{
				String where = "";
				switch (i)
				{
				case 0:
					where = where + " @AND " + PREDEFINITO + " = ?";
					break;
				case 1:
					where = where + " @AND " + CODEMACDEF + " = ?";
					break;				
				}

				where = where.replaceFirst("@AND", "WHERE");
				where = where.replaceAll("@AND", "AND");
				String query = "SELECT * FROM " + TABLE + where;
				PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				int x = 1;
				switch (i)
				{
				case 0:
					ps.setBoolean(x++, true);
					break;
				case 1: 
					ps.setString(x++, MACDEF_DEFAULT);
					break;				
				}
				rs = ps.executeQuery();
				if (i == 0 && rs != null && rs.first())
					return rs;	// se trova la predefinita restituisce il recordset
				if (i == 0)
				{
					if (rs != null) rs.close();
					ps.close();
				}
				if (i == 1 && (rs == null || !rs.first()))
				{
					ps.close();
					return null;	// non trovata default
				}
			}
			// This line is reached only after pass 1 found a row, so rs holds the default
			// definition, positioned on it.
			return rs;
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
			lp = new ListParams(Macdef.TABLE);
		}
		if (titolo != null)
			lp.TITOLO = titolo;
		
		java.util.HashMap<String,String> valoresel = Popup_Lista.showDialog(conn, progname, Macdef.TABLE, lp);
		return valoresel;
	}
}
