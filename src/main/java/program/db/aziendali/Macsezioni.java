/*
 * Describes the macsezioni table of the DBAZI database. It holds one row per species code and
 * codecatspe pair, and each row has ten numbered slots that pair a section code with a pieces
 * count. The class supplies column names and DDL, a key lookup that returns a result set
 * positioned on its first row, and a Popup_Lista picker that can be filtered on either key column.
 * CREATE_INDEX alters the table, so it depends on CREATE_TABLE having run.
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

public class Macsezioni 
{
  public static int DB_TYPE = Database.DBAZI;

  public static final String TABLE = "macsezioni";

  public static final String CODESPECIE = "macsezioni_codespecie";
  public static final String CODECATSPE = "macsezioni_codecatspe";
  /**
   * Slots 1 to 10 follow one pattern, SEZCODE_n beside SEZPEZZ_n, so code that walks them can
   * build the name from the prefix and n.
   */
  public static final String SEZCODE_1 = "macsezioni_sezcode_1";
  public static final String SEZPEZZ_1 = "macsezioni_sezpezz_1";
  public static final String SEZCODE_2 = "macsezioni_sezcode_2";
  public static final String SEZPEZZ_2 = "macsezioni_sezpezz_2";
  public static final String SEZCODE_3 = "macsezioni_sezcode_3";
  public static final String SEZPEZZ_3 = "macsezioni_sezpezz_3";
  public static final String SEZCODE_4 = "macsezioni_sezcode_4";
  public static final String SEZPEZZ_4 = "macsezioni_sezpezz_4";
  public static final String SEZCODE_5 = "macsezioni_sezcode_5";
  public static final String SEZPEZZ_5 = "macsezioni_sezpezz_5";
  public static final String SEZCODE_6 = "macsezioni_sezcode_6";
  public static final String SEZPEZZ_6 = "macsezioni_sezpezz_6";
  public static final String SEZCODE_7 = "macsezioni_sezcode_7";
  public static final String SEZPEZZ_7 = "macsezioni_sezpezz_7";
  public static final String SEZCODE_8 = "macsezioni_sezcode_8";
  public static final String SEZPEZZ_8 = "macsezioni_sezpezz_8";
  public static final String SEZCODE_9 = "macsezioni_sezcode_9";
  public static final String SEZPEZZ_9 = "macsezioni_sezpezz_9";
  public static final String SEZCODE_10 = "macsezioni_sezcode_10";
  public static final String SEZPEZZ_10 = "macsezioni_sezpezz_10";
  public static final String TABUCC128 = "macsezioni_tabucc128";
  public static final String NOTE = "macsezioni_note";
  
  /**
   * Matches the ten SEZCODE/SEZPEZZ pairs declared above and in CREATE_TABLE; all three must
   * change together.
   */
  public static final int NUM_SEZIONI = 10;

  public static final String CREATE_TABLE = 
    "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
      CODESPECIE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
      CODECATSPE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
      SEZCODE_1 + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', " +
      SEZPEZZ_1 + " DOUBLE DEFAULT 1, " +
      SEZCODE_2 + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', " +
      SEZPEZZ_2 + " DOUBLE DEFAULT 1, " +
      SEZCODE_3 + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', " +
      SEZPEZZ_3 + " DOUBLE DEFAULT 1, " +
      SEZCODE_4 + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', " +
      SEZPEZZ_4 + " DOUBLE DEFAULT 1, " +
      SEZCODE_5 + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', " +
      SEZPEZZ_5 + " DOUBLE DEFAULT 1, " +
      SEZCODE_6 + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', " +
      SEZPEZZ_6 + " DOUBLE DEFAULT 1, " +
      SEZCODE_7 + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', " +
      SEZPEZZ_7 + " DOUBLE DEFAULT 1, " +
      SEZCODE_8 + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', " +
      SEZPEZZ_8 + " DOUBLE DEFAULT 1, " +
      SEZCODE_9 + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', " +
      SEZPEZZ_9 + " DOUBLE DEFAULT 1, " +
      SEZCODE_10 + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', " +
      SEZPEZZ_10 + " DOUBLE DEFAULT 1, " +
      TABUCC128 + " VARCHAR(40) DEFAULT '', " +
      NOTE + " VARCHAR(256) DEFAULT '', " +
      "PRIMARY KEY (" + CODESPECIE + "," + CODECATSPE + ")" +
    ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";

  public static final String CREATE_INDEX = 
    "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODESPECIE + "," + CODECATSPE + ")";

  /**
   * Works like the other table lookups. Null arguments drop their filter, a match comes back
   * positioned on its first row with its statement left open for the caller to close, and no
   * match, a closed connection or an SQLException all yield null.
   */
  public static ResultSet findrecord(Connection conn, String codespecie, String codecatspe)
  {
    ResultSet rs = null;
    PreparedStatement ps = null;
    
    try 
    {
      if (conn == null || conn.isClosed())
        return null;
      
      String where = "";
      if (codespecie != null) where += " @AND " + CODESPECIE + " = ?";
      if (codecatspe != null) where += " @AND " + CODECATSPE + " = ?";
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      String query = "SELECT * FROM " + TABLE + where;
      ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      int x = 1;
      if (codespecie != null) ps.setString(x++, codespecie);
      if (codecatspe != null) ps.setString(x++, codecatspe);
      rs = ps.executeQuery();
      if (rs.first())
        return rs;
      else 
      {
        ps.close();
        return null;
      }
    }
    catch (SQLException err)
    {
      // Any statement opened before the failure is closed here, and a second failure during close
      // is ignored so the method still returns null.
      try { if (ps != null) ps.close(); } catch (SQLException e) {}
      return null;
    }
  }
  
  /**
   * Sets the title and filters on the ListParams, creating one for this table when lp is null,
   * then returns whatever Popup_Lista.showDialog returns. Both literals escape backslashes and
   * doubled quotes. When neither key is given, the caller's WHERE in lp is left untouched.
   */
  public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String codespecie, String codecatspe, ListParams lp)
  {
    if (lp == null)
      lp = new ListParams(TABLE);
    if (titolo != null)
      lp.TITOLO = titolo;
    if (codespecie != null)
      lp.WHERE = " @AND " + CODESPECIE + " = '" + codespecie.replace("\\", "\\\\").replace("'", "''") + "'";
    if (codecatspe != null)
      lp.WHERE = (codespecie != null ? lp.WHERE : "") + " @AND " + CODECATSPE + " = '" + codecatspe.replace("\\", "\\\\").replace("'", "''") + "'";
    HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
    return valoresel;    
  }
  
}
