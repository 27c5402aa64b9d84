/*
 * Holds the name, columns and CREATE TABLE text for a table with only a case-insensitive code key
 * and a description. findrecord runs a parameterized SELECT on the code and returns the open
 * ResultSet on its first row, or null. lista prepares ListParams with ascending code order and
 * delegates the selection dialog to Popup_Lista.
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

public class Intraserv 
{
  public static int DB_TYPE = Database.DBAZI;
  public static final String TABLE = "intraserv";
  public static final String CODE = "intraserv_code";
  public static final String DESCRIPT = "intraserv_descript";
    
  // tabella
  public static final String CREATE_TABLE = "" +
    "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
    CODE + " VARCHAR(20) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
    DESCRIPT + " VARCHAR(10) DEFAULT '', " +
    "PRIMARY KEY (" +    CODE +    ")" +
    ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";" +
    "";  
  
  // index della tabella
  public static final String CREATE_INDEX = Globs.DEF_STRING;
  
  // legge dal database il record richiesto
  public static ResultSet findrecord(Connection conn, String code)
  {
    ResultSet rs = null;
    try {
      if(conn == null || conn.isClosed()) return null;
      String where = "";
      // If code is null no condition is added, and the query returns every row ordered by code.
      if(code != null)       
        where += " @AND " + CODE + " = ?";
      where = where.replaceFirst("@AND","WHERE");
      where = where.replaceAll("@AND","AND");
      String query = "SELECT * FROM " + TABLE + where + " ORDER BY " + CODE;
      // A scrollable cursor is needed for the rs.first() call that tests for a row.
      PreparedStatement ps = conn.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      int x = 1;
      if(code != null)  ps.setString(x++,code);
      rs = ps.executeQuery();
      // When a row exists, the statement is left open with the result set, and the caller becomes
      // responsible for closing both.
      if(rs.first()) return rs; else { rs.close(); ps.close(); return null; }
    } catch (SQLException err)       {
      // Errors are swallowed here, so the caller sees null for both a failure and a missing
      // record.
      return null;
    }
  }  

  
  
  // popup di scelta per codice
  public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp)  
  {  
    if(lp == null)
      lp = new ListParams(TABLE);
    if(titolo != null)
      lp.TITOLO = titolo;    
    // Any ORDERBY already set on a caller-supplied lp is replaced.
    lp.ORDERBY = " ORDER BY " + CODE + " ASC";
    HashMap<String, String> valoresel =  Popup_Lista.showDialog(conn,progname,TABLE,lp);
    return valoresel;
  }
  
    
}
