/*
 * Describes the macrazze table of the DBAZI database: its column names, the DDL that builds it and
 * its indexes, a lookup by species and breed code, and a list dialog for picking a row.
 * CREATE_INDEX runs ALTER TABLE, so CREATE_TABLE must have run first. Rows are keyed on the pair
 * codespecie plus coderazza, both case-insensitive VARCHAR(10).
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

public class Macrazze 
{
  public static int DB_TYPE = Database.DBAZI;

  public static final String TABLE   = "macrazze";

  public static final String CODESPECIE = "macrazze_codespecie";
  public static final String CODERAZZA = "macrazze_coderazza";
  public static final String DESCRIPT = "macrazze_descript";
  public static final String BDNCODE = "macrazze_bdncode";
  public static final String NOTE = "macrazze_note";

  public static final String CREATE_TABLE = 
    "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
       CODESPECIE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
       CODERAZZA + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
       DESCRIPT + " VARCHAR(128) DEFAULT '', " +
       BDNCODE + " VARCHAR(20) DEFAULT '', " +
       NOTE + " VARCHAR(256) DEFAULT '', " +
       "PRIMARY KEY (" + CODESPECIE + "," + CODERAZZA + ")" +
    ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";

  /**
   * Besides the composite index on the key pair, each key column and the description gets its own
   * index, named after the column.
   */
  public static final String CREATE_INDEX = 
    "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODESPECIE + "," + CODERAZZA + ")," +
      "  ADD INDEX " + CODESPECIE + " (" + CODESPECIE + ")," +
      "  ADD INDEX " + CODERAZZA + " (" + CODERAZZA + ")," +
      "  ADD INDEX " + DESCRIPT + " (" + DESCRIPT + ")";

  /**
   * Returns a ResultSet already on its first matching row, or null when the connection is missing
   * or closed, nothing matches, or SQL fails. Its statement stays open, so the caller must close
   * it. A null argument drops that filter, so passing both null selects the whole table.
   */
  public static ResultSet findrecord(Connection conn, String codespecie, String coderazza)
  {
    ResultSet rs = null;
    PreparedStatement ps = null;
    
    try 
    {
      if (conn == null || conn.isClosed())
        return null;
      
      String where = "";
      if (codespecie != null) where += " @AND " + CODESPECIE + " = ?";
      if (coderazza != null) where += " @AND " + CODERAZZA + " = ?";
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      String query = "SELECT * FROM " + TABLE + where;
      // first() below needs a scrollable cursor; JDBC throws if it is called on a forward-only
      // result.
      ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      // The index advances only for filters actually added, so a coderazza given alone binds to
      // position 1.
      int x = 1;
      if (codespecie != null) ps.setString(x++, codespecie);
      if (coderazza != null) ps.setString(x++, coderazza);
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
      if (ps != null)
      {
        try { ps.close(); } catch (SQLException e) {}
      }
      return null;
    }
  }
  
  /**
   * Shows Popup_Lista on this table and returns the map it gives back. A non-null codespecie
   * replaces any WHERE already in lp, with backslashes and quotes doubled, so a'b becomes 'a''b'.
   */
  public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String codespecie, ListParams lp)
  {
    if (lp == null)
      lp = new ListParams(TABLE);
    if (titolo != null)
      lp.TITOLO = titolo;
    if (codespecie != null)
      lp.WHERE = " @AND " + CODESPECIE + " = '" + codespecie.replace("\\", "\\\\").replace("'", "''") + "'";
    HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
    return valoresel;    
 }
 }
