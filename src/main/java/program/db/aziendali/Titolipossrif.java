/*
 * Holds the schema and lookup helpers for the titolipossrif table, whose rows are keyed by an id
 * plus a row number and pair one document (code, date, number, group) with a referenced document,
 * together with a customer/supplier type and code, two amounts and an abbuono flag. findrecord
 * selects by any combination of id and row number and returns the set on its first row or null.
 * lista opens the generic list popup for the table.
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

public class Titolipossrif {
	
	public static int DB_TYPE = Database.DBAZI;
	public static final String TABLE = "titolipossrif";
	public static final String ID = "titolipossrif_id";
	public static final String NUMRIGA = "titolipossrif_numriga";
	public static final String DOCCODE = "titolipossrif_doccode";
	public static final String DOCDATE = "titolipossrif_docdate";
	public static final String DOCNUM = "titolipossrif_docnum";
	public static final String DOCGROUP = "titolipossrif_docgroup";
	public static final String RIFDOCCODE = "titolipossrif_rifdoccode";
	public static final String RIFDOCDATE = "titolipossrif_rifdocdate";
	public static final String RIFDOCNUM = "titolipossrif_rifdocnum";
	public static final String RIFDOCGROUP = "titolipossrif_rifdocgroup";
	public static final String CLIFORTYPE = "titolipossrif_clifortype";
	public static final String CLIFORCODE = "titolipossrif_cliforcode";
	public static final String IMPORTODOC = "titolipossrif_importodoc";
	public static final String IMPORTOINC = "titolipossrif_importoinc";
	public static final String ABBUONO = "titolipossrif_abbuono";
	
	
	/**
	 * The primary key (id, numriga) allows many rows per id; numriga is a TINYINT. Both date
	 * columns default to Globs.DEF_DATE.
	 */
	public static final String CREATE_TABLE =  "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
			   ID+" INT NOT NULL, "+
			   NUMRIGA+" TINYINT NOT NULL DEFAULT 0, "+
			   DOCCODE+" VARCHAR(10) DEFAULT '',"+
			   DOCDATE+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
			   DOCNUM+" INT DEFAULT 0, "+
			   DOCGROUP+" VARCHAR(25) DEFAULT '',"+
			   RIFDOCCODE+" VARCHAR(10) DEFAULT '',"+
			   RIFDOCDATE+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
			   RIFDOCNUM+" INT DEFAULT 0, "+
			   RIFDOCGROUP+" VARCHAR(25) DEFAULT '',"+
			   CLIFORTYPE+" INT DEFAULT 0, "+
			   CLIFORCODE+" INT DEFAULT 0, "+
			   IMPORTODOC+" DOUBLE DEFAULT 0, "+
			   IMPORTOINC+" DOUBLE DEFAULT 0, "+
			   ABBUONO+" BOOL DEFAULT 0, "+
			   "PRIMARY KEY ("+ID+","+NUMRIGA+")"+
		   ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";		
	/**
	 * The secondary index covers the four referenced-document columns in that order, so it can
	 * serve searches by referenced document.
	 */
	public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" ADD INDEX titolipossrif_rif ("+RIFDOCCODE+","+RIFDOCDATE+","+RIFDOCNUM+","+RIFDOCGROUP+")";
		
	
	
	
	/**
	 * Either argument may be null to drop its condition: id 5 with numriga null gives " WHERE
	 * titolipossrif_id = ?", and both null select the whole table. The set comes back positioned
	 * by first().
	 */
	public static ResultSet findrecord(Connection conn,Integer id,Integer numriga) {
    	ResultSet rs = null;
    	PreparedStatement ps = null;
    	try {
    		if (conn == null || conn.isClosed())  return null;
		    String where="";
			if (id!=null) 	  	 where += " @AND "+ID+" = ?";
			if (numriga!=null) 	 where += " @AND "+NUMRIGA+" = ?";
            where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
	        String query = "SELECT * FROM "+TABLE+where;            		
            ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int x=1;
            // Binding follows the append order, so numriga takes index 2 only when id is also
            // given.
            if (id!=null)		 ps.setInt(x++, id);
            if (numriga!=null)	 ps.setInt(x++, numriga);
         	rs = ps.executeQuery();		
         	// No match closes both the set and the statement before returning null.
         	if (!rs.first()) { rs.close(); ps.close(); return null; }
      	} catch (SQLException err) {
      		// On failure both objects are closed, and errors from closing are ignored so that null
      		// is still returned.
      		try { if (rs != null) rs.close(); if (ps != null) ps.close(); } catch (SQLException e) { }
      		return null;
       	}
        return rs;
	}
	
	
	
	
	/**
	 * Builds a default ListParams when lp is null, overrides the title only when titolo is not
	 * null, and returns the popup's selection map.
	 */
	public static HashMap<String,String> lista(Connection conn,String progname,String titolo,ListParams lp) {
		if (lp==null)		  lp = new ListParams(TABLE);
		if (titolo!=null)     lp.TITOLO=titolo;
		HashMap<String,String> valoresel = Popup_Lista.showDialog(conn,progname,TABLE,lp );
		return valoresel;		
	}
}
