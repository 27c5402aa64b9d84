/*
 * Describes the equival table, which pairs a code with an equivalent code, and reads it in two
 * ways. findrecord binds either or both codes as parameters and returns a result set already on
 * its first match. lista filters for a code that appears in either column and opens Popup_Lista so
 * the user can choose a row.
 */
package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.ListParams;
import program.globs.Popup_Lista;

public class Equival {

	public static int DB_TYPE = Database.DBAZI;
	
	// EQUIVAL
	public static final String TABLE = "equival";

	public static final String CODE = TABLE+"_code";
	public static final String CODEQUIVAL = TABLE+"_codequival";
	public static final String FORNABIT_CODE = TABLE+"_fornabit_code";
	public static final String FORNABIT_EQUIVAL = TABLE+"_fornabit_equival";
	
	/**
	 * CODE and CODEQUIVAL use the case-sensitive collation while the table default is
	 * case-insensitive, so codes differing only in case are distinct keys. A pair and its reverse
	 * are stored as two separate rows.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
							CODE+" VARCHAR(25) COLLATE "+Database.DB_COLLATE_CS+" NOT NULL DEFAULT '', "+
							CODEQUIVAL+" VARCHAR(25) COLLATE "+Database.DB_COLLATE_CS+" NOT NULL DEFAULT '', "+
							FORNABIT_CODE+" INT DEFAULT 0, "+
							FORNABIT_EQUIVAL+" INT DEFAULT 0, "+
							
							"PRIMARY KEY ("+
								CODE+","+
								CODEQUIVAL+""+
								")"+
							") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";

	/**
	 * Indexes both column orders of the pair and each column alone, so a lookup by either code can
	 * use an index.
	 */
	public static final String CREATE_INDEX = 
					"ALTER TABLE "+TABLE+" "+ 
							"ADD INDEX "+TABLE+"_keys ("+CODE+","+CODEQUIVAL+")," +
							"  ADD INDEX "+TABLE+"_keys_2 ("+CODEQUIVAL+","+CODE+")," +
							"  ADD INDEX "+TABLE+"_code ("+CODE+")," +
							"  ADD INDEX "+TABLE+"_codequival ("+CODEQUIVAL+")";

	/**
	 * Same contract as Effett.findrecord: non-null arguments become bound filters and the result
	 * set comes back on its first row. It returns null for a null or closed connection, no match,
	 * or an SQLException. There is no ORDER BY, so with several matches the database decides which
	 * row comes first.
	 */
	public static ResultSet findrecord(Connection conn, String procode, String equival) {
	
		if ( conn == null )
			return null;
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			if ( conn == null || conn.isClosed() )
				return null;
			
			String where = "";
			if ( procode != null )
				where = where + " @AND " + CODE + " = ?";
			if ( equival != null )
				where = where + " @AND " + CODEQUIVAL + " = ?";
			
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			
			String query = "SELECT * FROM "+TABLE+where;
			ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			int x = 1;
			if ( procode != null )
				ps.setString(x++, procode);
			if ( equival != null )
				ps.setString(x++, equival);
			rs = ps.executeQuery();
			if ( rs.first() )
				return rs;
			else {
				ps.close();
				return null;
			}
		}
		catch(SQLException err) {
			if ( ps != null ) {
				try { ps.close(); } catch (SQLException e) {}
			}
			return null;
		}		
	}
	

	/**
	 * Builds an OR filter so a row is listed when procode is on either side of the pair. A null or
	 * empty procode adds nothing, and a passed-in lp is modified in place. Unlike Effett.lista,
	 * this leaves ORDERBY untouched.
	 */
	public static HashMap<String,String> lista(Connection conn, String progname, String titolo, String procode, ListParams lp) {
		if ( lp == null )
			lp = new ListParams(TABLE);
		if ( titolo != null )
			lp.TITOLO = titolo;
		if ( procode != null && !procode.isEmpty() ) {
			// escapes the value placed inside the quoted SQL literals
			String safecode = procode.replace("\\", "\\\\").replace("'", "''");
			lp.WHERE += " @AND ("+CODE+" = '"+safecode+"' OR "+CODEQUIVAL+" = '"+safecode+"')";
		}
		HashMap<String,String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
		return valoresel;
	}
}
