/*
 * Defines a table whose primary key spans five columns: specie, codcapo, anno, numint and codsing.
 * It also defines date columns whose defaults come from Globs constants. findrecord accepts any
 * subset of those key parts, binds each non-null part as a parameter and returns an open ResultSet
 * on the first match, or null. lista narrows a Popup_Lista dialog with the same filters written as
 * escaped inline literals, sorted by codsing in descending order.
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

public class Maccapidett 
{
  public static int DB_TYPE = Database.DBAZI;
  public static final String TABLE = "maccapidett";
  public static final String SPECIE = "maccapidett_specie";
  public static final String CODCAPO = "maccapidett_codcapo";
  public static final String ANNO = "maccapidett_anno";
  public static final String NUMINT = "maccapidett_numint";
  public static final String CODSING = "maccapidett_codsing";  
  public static final String REGDATE = "maccapidett_regdate";  
  public static final String MACDATE = "maccapidett_macdate";  
  public static final String MACLOTT = "maccapidett_maclott";  
  public static final String PROP_RAGSOC = "maccapidett_prop_ragsoc";    
  public static final String PROP_CODFIS = "maccapidett_prop_codfis";    
  public static final String PROP_CODAZI = "maccapidett_prop_codazi";    
  public static final String UPDTMAC = "maccapidett_updtmac";    
  public static final String UPDTISCRIZ = "maccapidett_updtiscriz";    
  public static final String UPDTINGSTA = "maccapidett_updtingsta";    
  public static final String UPDTUSCSTA = "maccapidett_updtuscsta";        
  public static final String UPDTMORTE = "maccapidett_updtmorte";        
    
    // tabella
  public static final String CREATE_TABLE = "" +
    "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
    SPECIE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +    
    CODCAPO + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +     
    ANNO + " VARCHAR(4) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +     
    NUMINT + " INT NOT NULL DEFAULT 0, " +     
    CODSING + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +     
    REGDATE + " DATETIME NOT NULL DEFAULT '" + Globs.DEF_DATETIME + "', " +     
    MACDATE + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " +     
    MACLOTT + " VARCHAR(20) NOT NULL DEFAULT '', " +         
    PROP_RAGSOC + " VARCHAR(80) NOT NULL DEFAULT '', " +  
    PROP_CODFIS + " VARCHAR(20) NOT NULL DEFAULT '', " +  
    PROP_CODAZI + " VARCHAR(40) NOT NULL DEFAULT '', " +  
    UPDTMAC + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " +        
    UPDTISCRIZ + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " +            
    UPDTINGSTA + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " +  
    UPDTUSCSTA + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " +          
    UPDTMORTE + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " +          
    "PRIMARY KEY (" +    
      SPECIE + "," + 
      CODCAPO + "," + 
      ANNO + "," +  
      NUMINT + "," +  
      CODSING + ")" +
    ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";" +  
    "";  
  
  // index della tabella
  public static final String CREATE_INDEX = Globs.DEF_STRING;
    
  // legge dal database il record richiesto
  public static ResultSet findrecord(Connection conn, String specie, String codcapo, String anno, Integer numint, String codsing)
  {
    ResultSet rs = null;
    // The statement is declared outside the try so the catch block can close it after a failure.
    PreparedStatement ps = null;
    try {
      if(conn == null || conn.isClosed()) return null;
      String where = Globs.DEF_STRING;
      // Each non-null argument adds one condition, and the set calls below must follow this same
      // order. For example, specie "A" with numint 3 and the rest null gives "WHERE
      // maccapidett_specie = ? AND maccapidett_numint = ?", with "A" bound at index 1 and 3 at
      // index 2.
      if(specie != null)      
        where += " @AND " + SPECIE + " = ?";
      if(codcapo != null)      
        where += " @AND " + CODCAPO + " = ?";
      if(anno != null)      
        where += " @AND " + ANNO + " = ?";
      if(numint != null)      
        where += " @AND " + NUMINT + " = ?";
      if(codsing != null)      
        where += " @AND " + CODSING + " = ?";
      where = where.replaceFirst("@AND","WHERE");
      where = where.replaceAll("@AND","AND");
      // There is no ORDER BY, so when only part of the key is given, the database decides which
      // matching row comes first.
      String query = "SELECT * FROM " + TABLE + where;
      ps = conn.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      int x = 1;
      if(specie != null)  ps.setString(x++,specie);
      if(codcapo != null) ps.setString(x++,codcapo);
      if(anno != null)    ps.setString(x++,anno);
      // numint is bound with setInt, matching the INT column, while every other key part is bound
      // as a string.
      if(numint != null)  ps.setInt(x++,numint);
      if(codsing != null) ps.setString(x++,codsing);      
      rs = ps.executeQuery();
      // When nothing matches, only ps is closed. Under JDBC, closing a statement also closes its
      // current ResultSet.
      if(rs.first()) return rs; else { ps.close(); return null; }
    } catch (SQLException err)            {
      // A failure while closing is ignored, so the method still returns null.
      if(ps != null) try { ps.close(); } catch (SQLException e) { }
      return null;
    }
  }  

  
  // popup di scelta per codice
  public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String specie, String codcapo, String anno, Integer numint, ListParams lp)  
  {  
    if(lp == null)
      lp = new ListParams(TABLE);
    if(titolo != null)
      lp.TITOLO = titolo;    
    // specie and anno are skipped when empty, but codcapo is added even as an empty string. That
    // restricts the list to rows with an empty codcapo.
    if (specie != null && !specie.isEmpty())
      lp.WHERE += " @AND " + SPECIE + " = '" + quoteLiteral(specie) + "'";
    if (codcapo != null)
      lp.WHERE += " @AND " + CODCAPO + " = '" + quoteLiteral(codcapo) + "'";    
    if(anno != null && !anno.isEmpty())
      lp.WHERE += " @AND " + ANNO + " = '" + quoteLiteral(anno) + "'";
    if(numint != null)
      lp.WHERE += " @AND " + NUMINT + " = '" + numint + "'";
    // Newest-first style listing: codsing descending. This overrides any ORDERBY already on lp.
    lp.ORDERBY = " ORDER BY " + CODSING + " DESC";    
    HashMap<String, String> valoresel =  Popup_Lista.showDialog(conn,progname,TABLE,lp);
    return valoresel;
  }

  // valore letterale SQL tra apici
  private static String quoteLiteral(String value)
  {
    // Backslashes are doubled and single quotes are doubled, so O'B\x becomes O''B\\x. The value
    // must not be null; both callers check for null first.
    return value.replace("\\", "\\\\").replace("'", "''");
  }
  
  
}
