/*
 * Describes the ecommerceacc table, whose rows link an account, given by a type and a code, to a
 * product code, and offers two lookups on it. findrecord queries the table joined to itself, so
 * each row also carries the disable flag of its account's empty-product row, and returns a cursor
 * already on the first match. lista opens the shared list dialog restricted to those empty-product
 * rows.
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

public class Ecommerceacc {

  public static int DB_TYPE = Database.DBAZI;

  public static final String TABLE = "ecommerceacc";

  public static final String TYPEACC = "ecommerceacc_typeacc";
  public static final String CODEACC = "ecommerceacc_codeacc";
  public static final String CODEPRO = "ecommerceacc_codepro";
	public static final String DISABLE = "ecommerceacc_disable";
  public static final String NOTE = "ecommerceacc_note";
	
  public static final int TYPEACC_MYSHOP = 0;
	
	/**
	 * The key spans type, account and product, so an account holds one row with an empty product
	 * code plus one per product; the self join in findrecord reads that empty-code row.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("
	                                                   + TYPEACC+" TINYINT DEFAULT 0, "
	                                                   + CODEACC+" VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
	                                                   + CODEPRO+" VARCHAR(25) COLLATE "+Database.DB_COLLATE_CS+" NOT NULL DEFAULT '', "
	                                                   + DISABLE+" BOOL DEFAULT 0, "
	                                                   + NOTE+" VARCHAR(128) DEFAULT '', "
	                                                   + "PRIMARY KEY ("+TYPEACC+","+CODEACC+","+CODEPRO+")"
	                                                 +") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
  
  //Indici
	public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" ADD INDEX "+TABLE+"_codepro ("+CODEPRO+")";

	//================================================================================================
	//ECOMMCE ACC
	//================================================================================================
  public static ResultSet findrecord(Connection conn, Integer typeacc, String codeacc, String codepro) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			if (conn == null || conn.isClosed()) return null;
			
			String where = Globs.DEF_STRING;
			// Each non-null filter adds a placeholder clause; the first becomes WHERE and the rest
			// AND, e.g. typeacc 0 and codeacc set with codepro null gives WHERE
			// prod.ecommerceacc_typeacc = ? AND prod.ecommerceacc_codeacc = ?.
			if (typeacc != null) where += " @AND prod."+TYPEACC+" = ?";
			if (codeacc != null) where += " @AND prod."+CODEACC+" = ?";
			if (codepro != null) where += " @AND prod."+CODEPRO+" = ?";
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			
			// The join exposes the account-level flag as ecommerceacc_disable_test; the
			// description comes from myshopacc only for TYPEACC_MYSHOP, otherwise it is blank.
			String query = "SELECT *, test."+DISABLE+" AS "+DISABLE+"_test, CASE prod."+TYPEACC+" WHEN "+TYPEACC_MYSHOP+" THEN "
				+"(SELECT myshopacc_descript FROM myshopacc WHERE myshopacc_code = prod."+CODEACC+")"
				+" ELSE '' END AS '"+TABLE+"_descript'"
				+" FROM "+TABLE+" prod"
				+" LEFT JOIN "+TABLE+" AS test ON prod."+TYPEACC+" = test."+TYPEACC+" AND prod."+CODEACC+" = test."+CODEACC+" AND test."+CODEPRO+" = ''"
				+where;
			ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// The statement closes when the returned ResultSet is closed, so the caller closes
			// only the ResultSet.
			ps.closeOnCompletion();
			int x = 1;
			if (typeacc != null) ps.setInt(x++, typeacc);
			if (codeacc != null) ps.setString(x++, codeacc);
			if (codepro != null) ps.setString(x++, codepro);
			rs = ps.executeQuery();
			// No row or an SQLException falls through, closes the statement and returns null.
			if (rs.first()) {
				return rs;
			}
		}
		catch (SQLException err) {}
		try { if (ps != null) ps.close(); } catch (SQLException err) {}
		return null;
  }
	
	public static HashMap<String,String> lista(Connection conn, String progname, String titolo, ListParams lp) {
		if (lp == null) lp = new ListParams(TABLE);
		if (titolo != null) lp.TITOLO = titolo;
		// Replaces any WHERE already on lp, so only account-level rows with an empty product code
		// are listed.
		lp.WHERE=" @AND "+CODEPRO+" = ''";
    HashMap<String,String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
    return valoresel;
	}
  
}
