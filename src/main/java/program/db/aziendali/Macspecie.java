/*
 * Describes the macspecie table of the DBAZI database, one row per species code. Each row carries
 * descriptive fields, several VARCHAR(10) code references, three parallel groups of lot settings,
 * checks, day counts, cost figures and certificate fields. The class exposes the column names, the
 * DDL to create and index the table, a lookup by code, and an unfiltered Popup_Lista picker. As in
 * the sibling table classes, CREATE_INDEX alters an existing table, so CREATE_TABLE must come
 * first.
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

public class Macspecie 
{
  public static int DB_TYPE = Database.DBAZI;

  public static final String TABLE   = "macspecie";

  /**
   * Sole primary-key column, a case-insensitive VARCHAR(10); the other columns have no NOT NULL
   * constraint.
   */
  public static final String CODE = "macspecie_code";
  public static final String DESCRIPT = "macspecie_descript";
  public static final String BDNCODE = "macspecie_bdncode";
  public static final String PROTINT = "macspecie_protint";
  public static final String PROTMAC = "macspecie_protmac";
  public static final String PROTATT = "macspecie_protatt";
  public static final String PROTSEZ = "macspecie_protsez";
  public static final String PROTLAV = "macspecie_protlav";
  public static final String MOVCAPIDOC = "macspecie_movcapidoc";
  public static final String MOVCAPIDOCUSC = "macspecie_movcapidocusc";
  public static final String MOVCAPIDOCSEZ = "macspecie_movcapidocsez";
  public static final String MOVCAPIDOCSEZUSC = "macspecie_movcapidocsezusc";
  public static final String MOVCAPIDOCCNF = "macspecie_movcapidoccnf";
  public static final String MOVCAPIDOCCNFUSC = "macspecie_movcapidoccnfusc";
  /**
   * Three lot groups share one shape: a mode INT, a sigla VARCHAR(40), a sigla position INT and a
   * perscode VARCHAR(40). The SEZ and CNF groups are each preceded by a BOOL flag, LOTMACSEZ and
   * LOTMACCNF.
   */
  public static final String LOTMODE = "macspecie_lotmode";
  public static final String LOTSIGLA = "macspecie_lotsigla";
  public static final String LOTSIGLAPOS = "macspecie_lotsiglapos";
  public static final String LOTPERSCODE = "macspecie_lotperscode";
  public static final String LOTMACSEZ = "macspecie_lotmacsez";
  public static final String LOTSEZMODE = "macspecie_lotsezmode";
  public static final String LOTSEZSIGLA = "macspecie_lotsezsigla";
  public static final String LOTSEZSIGLAPOS = "macspecie_lotsezsiglapos";
  public static final String LOTSEZPERSCODE = "macspecie_lotsezperscode";
  public static final String LOTMACCNF = "macspecie_lotmaccnf";
  public static final String LOTCNFMODE = "macspecie_lotcnfmode";
  public static final String LOTCNFSIGLA = "macspecie_lotcnfsigla";
  public static final String LOTCNFSIGLAPOS = "macspecie_lotcnfsiglapos";
  public static final String LOTCNFPERSCODE = "macspecie_lotcnfperscode";
  public static final String CHECKNUMREG = "macspecie_checknumreg";
  public static final String CHECKNUMMAC = "macspecie_checknummac";
  public static final String GGDTAURNASC = "macspecie_ggdtaurnasc";
  public static final String GGDTAURCURR = "macspecie_ggdtaurcurr";
  /**
   * The COSTO columns are all DOUBLE with default 0, so a new row starts with every cost at zero.
   */
  public static final String COSTORIT = "macspecie_costorit";
  public static final String COSTOMAC = "macspecie_costomac";
  public static final String COSTOFARM = "macspecie_costofarm";
  public static final String COSTOALIM = "macspecie_costoalim";
  public static final String COSTOALIM_F = "macspecie_costoalim_f";
  public static final String COSTODIPE = "macspecie_costodipe";
  public static final String COSTOLIQU = "macspecie_costoliqu";
  public static final String COSTOMORT = "macspecie_costomort";
  public static final String COSTOVARI = "macspecie_costovari";
  public static final String DEFSESSO = "macspecie_defsesso";
  public static final String LAYOUTCERT = "macspecie_layoutcert";
  public static final String CERTSTAREGNAS = "macspecie_certstaregnas";
  public static final String CERTSTANAZNAS = "macspecie_certstanaznas";
  public static final String NOTE = "macspecie_note";

  /**
   * The column order here matches the constants above. Columns added later must appear in both
   * places, and existing databases won't pick them up through CREATE TABLE IF NOT EXISTS.
   */
  public static final String CREATE_TABLE = 
    "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
       CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
       DESCRIPT + " VARCHAR(128) DEFAULT '', " +
       BDNCODE + " VARCHAR(20) DEFAULT '', " +
       PROTINT + " VARCHAR(10) DEFAULT '', " +
       PROTMAC + " VARCHAR(10) DEFAULT '', " +
       PROTATT + " VARCHAR(10) DEFAULT '', " +
       PROTSEZ + " VARCHAR(10) DEFAULT '', " +
       PROTLAV + " VARCHAR(10) DEFAULT '', " +
       MOVCAPIDOC + " VARCHAR(10) DEFAULT '', " +
       MOVCAPIDOCUSC + " VARCHAR(10) DEFAULT '', " +
       MOVCAPIDOCSEZ + " VARCHAR(10) DEFAULT '', " +
       MOVCAPIDOCSEZUSC + " VARCHAR(10) DEFAULT '', " +
       MOVCAPIDOCCNF + " VARCHAR(10) DEFAULT '', " +
       MOVCAPIDOCCNFUSC + " VARCHAR(10) DEFAULT '', " +
       LOTMODE + " INT DEFAULT 0, " +
       LOTSIGLA + " VARCHAR(40) DEFAULT '', " +
       LOTSIGLAPOS + " INT DEFAULT 0, " +
       LOTPERSCODE + " VARCHAR(40) DEFAULT '', " +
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
       CHECKNUMREG + " BOOL DEFAULT 0, " +
       CHECKNUMMAC + " BOOL DEFAULT 0, " +
       GGDTAURNASC + " INT DEFAULT 0, " +
       GGDTAURCURR + " INT DEFAULT 0, " +
       COSTORIT + " DOUBLE DEFAULT 0, " +
       COSTOMAC + " DOUBLE DEFAULT 0, " +
       COSTOFARM + " DOUBLE DEFAULT 0, " +
       COSTOALIM + " DOUBLE DEFAULT 0, " +
       COSTOALIM_F + " DOUBLE DEFAULT 0, " +
       COSTODIPE + " DOUBLE DEFAULT 0, " +
       COSTOLIQU + " DOUBLE DEFAULT 0, " +
       COSTOMORT + " DOUBLE DEFAULT 0, " +
       COSTOVARI + " DOUBLE DEFAULT 0, " +
       DEFSESSO + " TINYINT DEFAULT 0, " +
       LAYOUTCERT + " VARCHAR(40) DEFAULT '', " +
       CERTSTAREGNAS + " VARCHAR(10) DEFAULT '', " +
       CERTSTANAZNAS + " VARCHAR(10) DEFAULT '', " +
       NOTE + " VARCHAR(256) DEFAULT '', " +
       "PRIMARY KEY (" + CODE + ")" +
    ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";

  /**
   * Besides the key index, this adds a DESCRIPT index named after the column.
   */
  public static final String CREATE_INDEX = 
    "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + ")," +
      "  ADD INDEX " + DESCRIPT + " (" + DESCRIPT + ")";

  /**
   * Fetches the row for a code, positioned on it, or with a null code fetches all rows positioned
   * on the first. It returns null if the connection is unusable, the table or filter yields
   * nothing, or SQL fails. The caller must close the returned set's statement.
   */
  public static ResultSet findrecord(Connection conn, String code)
  {
    ResultSet rs = null;
    PreparedStatement ps = null;
    
    try 
    {
      if (conn == null || conn.isClosed())
        return null;

      String where = "";
      if (code != null) where += " @AND " + CODE + " = ?";
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      String query = "SELECT * FROM " + TABLE + where;
      ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      int x = 1;
      if (code != null) ps.setString(x++, code);
      rs = ps.executeQuery();
      // A found row returns the open ResultSet. An empty result closes the statement here, because
      // nothing is handed back for the caller to close.
      if (rs == null || rs.first())
        return rs;
      else 
      {
        ps.close();
        return null;
      }
    }
    catch (SQLException err)
    {
      // The close is attempted only when prepareStatement succeeded, and a failure while closing
      // is swallowed.
      if (ps != null)
        try { ps.close(); } catch (SQLException e) {}
      return null;
    }
  }

  /**
   * Unlike the breed and section pickers, this one applies no filter. It only sets the title,
   * creating default ListParams for this table when none are passed, and returns the map from
   * Popup_Lista.showDialog.
   */
  public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp)
  {
    if (lp == null)
      lp = new ListParams(TABLE);
    if (titolo != null)
      lp.TITOLO = titolo;
    HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
    return valoresel;
  }

}
