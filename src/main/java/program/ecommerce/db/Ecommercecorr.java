/*
 * Describes the ecommercecorr table, which stores per account a code under a table name together
 * with an external code, three alternative codes and a description, and offers two lookups on it.
 * findrecord filters on any combination of five columns and returns a cursor on the first match,
 * and lista opens the shared list dialog with the caller's parameters.
 */
package program.ecommerce.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;

public class Ecommercecorr {

  public static int DB_TYPE = Database.DBAZI;

  public static final String TABLE = "ecommercecorr";

  public static final String TYPEACC = "ecommercecorr_typeacc";
  public static final String CODEACC = "ecommercecorr_codeacc"; 
  public static final String CODETAB = "ecommercecorr_codetab";
  public static final String CODEINT = "ecommercecorr_codeint";
  public static final String CODEEST = "ecommercecorr_codeest";
  public static final String CODEALT_1 = "ecommercecorr_codealt_1";
  public static final String CODEALT_2 = "ecommercecorr_codealt_2";
  public static final String CODEALT_3 = "ecommercecorr_codealt_3";
  public static final String DESCRIPT = "ecommercecorr_descript";
  public static final String DTINSERT = "ecommercecorr_dtinsert";
  public static final String DTUPDATE = "ecommercecorr_dtupdate";

	/**
	 * The key is type, account, table code and internal code; the external code is outside it and
	 * only indexed, so a lookup by it can match several rows.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("
	                                                   + TYPEACC+" TINYINT DEFAULT 0, "
	                                                   + CODEACC+" VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
	                                                   + CODETAB+" VARCHAR(100) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
	                                                   + CODEINT+" VARCHAR(100) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
																										 + CODEEST+" VARCHAR(100) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
																										 + CODEALT_1+" VARCHAR(100) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
																										 + CODEALT_2+" VARCHAR(100) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
																										 + CODEALT_3+" VARCHAR(100) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
																										 + DESCRIPT+" VARCHAR(128) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
	                                                   + DTINSERT+" DATETIME DEFAULT '"+Globs.DEF_DATETIME+"', "
	                                                   + DTUPDATE+" DATETIME DEFAULT '"+Globs.DEF_DATETIME+"', "
	                                                   + "PRIMARY KEY ("+TYPEACC+","+CODEACC+","+CODETAB+","+CODEINT+")"
	                                                 +") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";

  //Indici
	public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" ADD INDEX "+TABLE+"_codeest ("+CODEEST+")";

  public static ResultSet findrecord(Connection conn, Integer typeacc, String codeacc, String codetab, String codeint, String codeest) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			if (conn == null || conn.isClosed()) return null;
			
			String where = Globs.DEF_STRING;
			// Same placeholder scheme as Ecommerceacc.findrecord: the first clause added becomes
			// WHERE and the later ones AND; a null argument adds no clause and so does not filter
			// that column.
			if (typeacc != null) where += " @AND "+TYPEACC+" = ?";
			if (codeacc != null) where += " @AND "+CODEACC+" = ?";
			if (codetab != null) where += " @AND "+CODETAB+" = ?";
			if (codeint != null) where += " @AND "+CODEINT+" = ?";
			if (codeest != null) where += " @AND "+CODEEST+" = ?";
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			
			String query = "SELECT * FROM "+TABLE+where;
			ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// Binding follows the append order, so with only codetab and codeest set they take
			// placeholders 1 and 2.
			int x = 1;
			if (typeacc != null) ps.setInt(x++, typeacc);
			if (codeacc != null) ps.setString(x++, codeacc);
			if (codetab != null) ps.setString(x++, codetab);
			if (codeint != null) ps.setString(x++, codeint);
			if (codeest != null) ps.setString(x++, codeest);
			rs = ps.executeQuery();
			// Only the first row is positioned; when several match, e.g. by codeest, the caller
			// moves through the rest with next(). The statement is not set to close on completion,
			// so closing the returned ResultSet leaves it open.
			if (rs.first()) {
				return rs;
			}
		}
		catch (SQLException err) {}
		// With no row or after an SQLException both the cursor and the statement are closed here
		// and null is returned.
		try { if (rs != null) rs.close(); } catch (SQLException err) {}
		try { if (ps != null) ps.close(); } catch (SQLException err) {}
		return null;
  }

	public static HashMap<String,String> lista(Connection conn, String progname, String titolo, ListParams lp) {
		// Unlike Ecommerceacc.lista, no WHERE is forced, so lp reaches the dialog as given apart
		// from the title.
		if (lp == null) lp = new ListParams(TABLE);
		if (titolo != null) lp.TITOLO = titolo;
    HashMap<String,String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
    return valoresel;
	}

}
