/*
 * Describes a table of categories within a species, keyed by species code plus category code. It
 * carries settings for stock checks (check type and tolerance percentage), lot-code generation and
 * labels, in three parallel groups of columns (plain, sez and cnf). It also builds an ALTER TABLE
 * that adds a combined-key index and one index on each of the two key columns and on the
 * description. findrecord looks up a row by either or both key columns through bound parameters.
 * lista restricts a Popup_Lista dialog to one species.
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

public class Maccatspe 
{
  /**
   * Not final, unlike the column names, so it can be reassigned at run time.
   */
  public static int DB_TYPE = Database.DBAZI;
  public static final String TABLE = "maccatspe";
  public static final String CODESPECIE = "maccatspe_codespecie";
  public static final String CODECATSPE = "maccatspe_codecatspe";
  public static final String DESCRIPT = "maccatspe_descript";
  public static final String BDNCODE = "maccatspe_bdncode";
  public static final String CATMAC = "maccatspe_catmac";
  public static final String CERTPRINT = "maccatspe_certprint";
  public static final String MOVCAPIDEP = "maccatspe_movcapidep";
  public static final String MOVCAPIART = "maccatspe_movcapiart";
  public static final String GIACTYPECHECK = "maccatspe_giactypecheck";
  public static final String GIACPERCTOLLER = "maccatspe_giacperctoller";  
  public static final String MOVCAPIDEPSEZ = "maccatspe_movcapidepsez";
  public static final String GIACTYPECHECKSEZ = "maccatspe_giactypechecksez";
  public static final String GIACPERCTOLLERSEZ = "maccatspe_giacperctollersez";  
  public static final String MOVCAPIDEPCNF = "maccatspe_movcapidepcnf";
  public static final String GIACTYPECHECKCNF = "maccatspe_giactypecheckcnf";
  public static final String GIACPERCTOLLERCNF = "maccatspe_giacperctollercnf";  
    public static final String LOTMACMODE = "maccatspe_lotmacmode";
    public static final String LOTMACSIGLA = "maccatspe_lotmacsigla";
    public static final String LOTMACSIGLAPOS = "maccatspe_lotmacsiglapos";
    public static final String LOTMACPERSCODE = "maccatspe_lotmacperscode";  
    public static final String LOTMACSEZ = "maccatspe_lotmacsez";  
  public static final String LOTSEZMODE = "maccatspe_lotsezmode";
  public static final String LOTSEZSIGLA = "maccatspe_lotsezsigla";
  public static final String LOTSEZSIGLAPOS = "maccatspe_lotsezsiglapos";
  public static final String LOTSEZPERSCODE = "maccatspe_lotsezperscode";  
  public static final String LOTMACCNF = "maccatspe_lotmaccnf";  
  public static final String LOTCNFMODE = "maccatspe_lotcnfmode";
  public static final String LOTCNFSIGLA = "maccatspe_lotcnfsigla";
  public static final String LOTCNFSIGLAPOS = "maccatspe_lotcnfsiglapos";
  public static final String LOTCNFPERSCODE = "maccatspe_lotcnfperscode";  
  public static final String NUMETICH_MAC = "maccatspe_numetich_mac";
  public static final String NOTE = "maccatspe_note";
    
  // tipi di controllo giacenza
  public static final int GIACTYPECHECK_NULL = 0; 
  /**
   * Codes stored in the GIACTYPECHECK columns; 0, the NULL value, is also the column default in
   * CREATE_TABLE.
   */
  public static final int GIACTYPECHECK_QTA = 1; 
  public static final int GIACTYPECHECK_PEZ = 2; 
    
    // tabella
  public static final String CREATE_TABLE = "" +
    "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
    CODESPECIE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
    CODECATSPE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
    DESCRIPT + " VARCHAR(128) DEFAULT '', " +
    BDNCODE + " VARCHAR(20) DEFAULT '', " +
    CATMAC + " TINYINT DEFAULT 0, " +
    CERTPRINT + " BOOL DEFAULT 0, " +        
    MOVCAPIDEP + " VARCHAR(10) DEFAULT '', " +  
    MOVCAPIART + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', " + 
    GIACTYPECHECK + " TINYINT DEFAULT 0, " +  
    GIACPERCTOLLER + " DOUBLE DEFAULT 0, " + 
    MOVCAPIDEPSEZ + " VARCHAR(10) DEFAULT '', " +  
    GIACTYPECHECKSEZ + " TINYINT DEFAULT 0, " +  
    GIACPERCTOLLERSEZ + " DOUBLE DEFAULT 0, " +     
    MOVCAPIDEPCNF + " VARCHAR(10) DEFAULT '', " +
    GIACTYPECHECKCNF + " TINYINT DEFAULT 0, " +
    GIACPERCTOLLERCNF + " DOUBLE DEFAULT 0, " +
    LOTMACMODE + " INT DEFAULT 0, " +
    LOTMACSIGLA + " VARCHAR(40) DEFAULT '', " +
    LOTMACSIGLAPOS + " INT DEFAULT 0, " +
    LOTMACPERSCODE + " VARCHAR(40) DEFAULT '', " +
    LOTMACSEZ + " BOOL DEFAULT 0, " +  
    LOTSEZMODE + " INT DEFAULT 0, " +
    LOTSEZSIGLA + " VARCHAR(40) DEFAULT '', " +
    LOTSEZSIGLAPOS + " INT DEFAULT 0, " +
    LOTSEZPERSCODE + " VARCHAR(40) DEFAULT '', " +  
    LOTMACCNF + " BOOL DEFAULT 0, " +    
    LOTCNFMODE + " INT DEFAULT 0, " +
    LOTCNFSIGLA + " VARCHAR(40) DEFAULT '', " +
    LOTCNFSIGLAPOS + " INT DEFAULT 0, " +
    LOTCNFPERSCODE + " VARCHAR(40) DEFAULT '', " +    
    NUMETICH_MAC + " INT DEFAULT 0, " +
    NOTE + " VARCHAR(256) DEFAULT '', " +
    "PRIMARY KEY (" +    CODESPECIE + "," + CODECATSPE + ")" +
    ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";" +
    "";  
  
  // index della tabella
  public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " " +
    "ADD INDEX " + TABLE + "_keys (" + CODESPECIE  + "," + CODECATSPE + "), " + 
    " ADD INDEX " + CODESPECIE + " (" + CODESPECIE + "), " + 
    " ADD INDEX " + CODECATSPE + " (" + CODECATSPE + "), " + 
    " ADD INDEX " + DESCRIPT + " (" + DESCRIPT + ")" +
    "";
  
  // legge dal database il record richiesto
  public static ResultSet findrecord(Connection conn, String codespecie, String codecatspe)
  {
    ResultSet rs = null;
    // Both handles live outside the try so the catch block can release them.
    PreparedStatement ps = null;
    try {
      if(conn == null || conn.isClosed()) return null;
      String where = "";
      // With both codes null the WHERE is empty and the first row of the unordered table is
      // returned. With only codespecie, the result is the first category of that species in
      // whatever order the database gives.
      if(codespecie != null)       
        where += " @AND " + CODESPECIE + " = ?";
      if(codecatspe != null)      
        where += " @AND " + CODECATSPE + " = ?";
      where = where.replaceFirst("@AND","WHERE");
      where = where.replaceAll("@AND","AND");
      String query = "SELECT * FROM " + TABLE + where;
      ps = conn.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      int x = 1;
      // Parameter indexes follow the order in which the conditions were appended, so x counts 1
      // then 2 when both codes are given.
      if(codespecie != null)  ps.setString(x++,codespecie);
      if(codecatspe != null) ps.setString(x++,codecatspe);  
      rs = ps.executeQuery();
      // On success the open result set and its statement pass to the caller, who must close them.
      if(rs.first()) return rs;
      rs.close();
      ps.close();
      return null;
    } catch (SQLException err)       {
      // Cleanup after an error is best effort: a failure while closing is discarded, and null is
      // returned as for a missing row.
      try {
        if(rs != null) rs.close();
        if(ps != null) ps.close();
      } catch (SQLException e) {
      }
      return null;
    }
  }
  
  // popup di scelta per codice
  public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String codespecie, ListParams lp)  
  {  
    if(lp == null)
      lp = new ListParams(TABLE);
    if(titolo != null)
      lp.TITOLO = titolo;    
    // WHERE is assigned rather than appended, so any condition already on a caller-supplied lp is
    // dropped. The column name is spelled out and equals CODESPECIE. A null codespecie leaves
    // lp.WHERE untouched.
    if(codespecie != null)
      lp.WHERE = " @AND maccatspe_codespecie" + " = " + "'" + quoteLiteral(codespecie) + "'";
    // No ORDERBY is set here, so the list uses whatever ordering lp already carries.
    HashMap<String, String> valoresel =  Popup_Lista.showDialog(conn,progname,TABLE,lp);
    return valoresel;
  }

  // valore letterale SQL tra apici
  private static String quoteLiteral(String value)
  {
    // Escapes for a single-quoted literal: each backslash becomes two and each ' becomes ''. For
    // example, a'b becomes a''b. The caller guarantees the value is non-null.
    return value.replace("\\", "\\\\").replace("'", "''");
  }


  
}
