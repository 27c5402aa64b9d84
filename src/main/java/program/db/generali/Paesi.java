package program.db.generali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;

/**
 * Nazioni, regioni, province e comuni in un'unica tabella. Il livello di una riga e' l'ultimo
 * codice valorizzato: una nazione ha regione, provincia e comune vuoti, un comune li ha tutti.
 * I tipi 0..3 dei parametri type sono i livelli nazione, regione, provincia, comune.
 */
public class Paesi {
  public static int    DB_TYPE         = Database.DBGEN;
  public static final String TABLE     = "paesi";
  // PK
  public static final String CODNAZ    = TABLE+"_codnaz";      // varchar(10) codice nazione
  public static final String CODREG    = TABLE+"_codreg";      // varchar(10) codice regione
  public static final String CODPRV    = TABLE+"_codprv";      // varchar(10) sigla provincia
  public static final String CODCOM    = TABLE+"_codcom";      // varchar(10) codice comune
  //
  public static final String DESCRIPT  = TABLE+"_descript";    // varchar(128) descrizione
  public static final String CODCAP    = TABLE+"_codcap";      // varchar(10) cap del comune
  public static final String CREATE_TABLE = ""
        + "CREATE TABLE IF NOT EXISTS "+TABLE+" ("
        + CODNAZ    + " VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
        + CODREG    + " VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
        + CODPRV    + " VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
        + CODCOM    + " VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
        + DESCRIPT  + " VARCHAR(128) DEFAULT '', "
        + CODCAP    + " VARCHAR(10) DEFAULT '', "
        + "PRIMARY KEY ("+CODNAZ+","+CODREG+","+CODPRV+","+CODCOM+")"
        + ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
  public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" ADD INDEX "+DESCRIPT+" ("+DESCRIPT+")";

  /**
   * Returns the result set on its first row, or null when there is no connection, no match, or the
   * query throws. A null code adds no condition; an empty one selects the rows of the upper levels.
   */
  public static ResultSet findrecord(String codnaz, String codreg, String codprv, String codcom) {
    if (Globs.DB.CONN_DBGEN == null) return null;
    try {
      String where = "";
      if (codnaz != null) where += " @AND "+CODNAZ+" = ?";
      if (codreg != null) where += " @AND "+CODREG+" = ?";
      if (codprv != null) where += " @AND "+CODPRV+" = ?";
      if (codcom != null) where += " @AND "+CODCOM+" = ?";
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement("SELECT * FROM "+TABLE+where, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      int x=1;
      if (codnaz != null) ps.setString(x++, codnaz);
      if (codreg != null) ps.setString(x++, codreg);
      if (codprv != null) ps.setString(x++, codprv);
      if (codcom != null) ps.setString(x++, codcom);
      ResultSet rs = ps.executeQuery();
      ps.closeOnCompletion();
      if (rs.first()) return rs;
      rs.close();
    } catch (SQLException err) {
      return null;
    }
    return null;
  }

  /**
   * Looks up the row of level type from the codes in the fields up to that level (a null field is
   * an empty code); the fields below it are not read. The label keeps strlbl while the field of
   * the level is empty, takes the description on a match, and otherwise shows Globs.STR_NODATA.
   * The table is in the general database, whatever conn is.
   */
  public static void findrecord_obj(Connection conn, int type, MyTextField txtnaz, MyTextField txtreg, MyTextField txtprv,
                                    MyTextField txtcom, MyLabel objlbl, String strlbl) {
    MyTextField[] txt = {txtnaz, txtreg, txtprv, txtcom};
    String[] cod = {"", "", "", ""};
    for (int x=0; x<=type; x++) if (txt[x] != null) cod[x] = txt[x].getText();
    objlbl.setText(strlbl == null ? "" : strlbl);
    try {
      if (!cod[type].isEmpty()) {
        ResultSet paesi = findrecord(cod[0], cod[1], cod[2], cod[3]);
        objlbl.setText(Globs.STR_NODATA);
        if (paesi != null) {
          objlbl.setText(paesi.getString(DESCRIPT));
          paesi.close();
        }
      }
    } catch (SQLException e) {
      Globs.gest_errore(null, e, true, false);
    }
  }

  /**
   * The list of the rows of level type (0 nations .. 3 towns).
   */
  public static HashMap<String, String> lista(String progname, String titolo, int type, ListParams lp) {
    if (lp == null) lp = new ListParams(TABLE);
    if (titolo != null) lp.TITOLO = titolo;
    String[] livelli = {CODREG, CODPRV, CODCOM};
    // the level's own code is set, the lower ones are empty
    for (int x=0; x<livelli.length; x++)
      if (x+1 >= type) lp.WHERE += " @AND "+livelli[x]+(x+1 == type ? " <> ''" : " = ''");
    return Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, TABLE, lp);
  }
}
