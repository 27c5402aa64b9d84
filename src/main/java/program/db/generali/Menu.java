/*
 * Defines the menu table, whose rows are keyed by code, parent and name together, and a lookup of
 * enabled entries. findrecord builds a WHERE clause from whichever keys are given and always
 * restricts it to rows with menu_abil true. It joins each entry to progra through its name and
 * orders the rows by menu_progr. lista opens the list dialog on the same table.
 */
package program.db.generali;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;

public class Menu {
  public static int    DB_TYPE         = Database.DBGEN;
  public static final String TABLE     = "menu";
  public static final String CODE      = "menu_code";
  public static final String PARENT    = "menu_parent";
  public static final String NAME      = "menu_name";
  public static final String PROGR     = "menu_progr";
  public static final String ABIL      = "menu_abil";
  public static final String PERSONALIZZ = "menu_personalizz";
  public static final String CREATE_TABLE = ""
        + "CREATE TABLE IF NOT EXISTS "+TABLE+" ("
        + CODE      + " VARCHAR(20) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
        + PARENT    + " VARCHAR(40) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
        + NAME      + " VARCHAR(40) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
        + PROGR     + " INT DEFAULT 10, "
        + ABIL      + " BOOL DEFAULT 1, "
        + PERSONALIZZ + " BOOL DEFAULT 0, "
        + "PRIMARY KEY ("+CODE+","+PARENT+","+NAME+")"
        + ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
  /**
   * A single ALTER statement adds the composite key index plus one index per column, each named
   * after its column.
   */
  public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" "
        + "ADD INDEX "+TABLE+"_keys ("+CODE+","+PARENT+","+NAME+"), "
        + " ADD INDEX "+CODE  +" ("+CODE  +"), "
        + " ADD INDEX "+PARENT+" ("+PARENT+"), "
        + " ADD INDEX "+NAME  +" ("+NAME  +"), "
        + " ADD INDEX "+PROGR +" ("+PROGR +"), "
        + " ADD INDEX "+ABIL  +" ("+ABIL  +")";
  
  /**
   * A null argument drops that filter. Returns a cursor positioned on the first row, or null when
   * there is no connection, no enabled row matches or the query throws.
   */
  public static ResultSet findrecord(String code, String parent, String name) {
    if (Globs.DB.CONN_DBGEN == null) return null;
    ResultSet rs = null;
    try {
      String where = "";
      if (code    != null)   where += " @AND "+CODE+" = ?";
      where += " @AND "+Menu.ABIL+" = ?";
      if (parent  != null)   where += " @AND "+PARENT+" = ?";
      if (name    != null)   where += " @AND "+NAME+" = ?";
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      // The LEFT JOIN keeps menu rows that have no progra row with a matching progra_applic; their
      // progra columns come back null.
      String query = "SELECT * FROM "+TABLE+
                     " LEFT JOIN progra ON "+Menu.NAME+" = progra_applic"+
                     where+" ORDER BY "+Menu.PROGR;
      PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

      int x=1;
      if (code    != null) ps.setString(x++, code);
      // Binding must follow append order. With only parent "P", the clause is " WHERE menu_abil =
      // ? AND menu_parent = ?", so this call takes index 1 and parent takes index 2.
      ps.setBoolean(x++, true);
      if (parent  != null) ps.setString(x++, parent);
      if (name    != null) ps.setString(x++, name);
      
      rs = ps.executeQuery();
      if (rs.first()) return rs;
      rs.close();
      ps.close();
      rs = null;
    } catch (SQLException err) {
      rs = null;
    }    
    return rs;
  }
  
  /**
   * A null titolo leaves lp.TITOLO as it was; a supplied lp is changed in place.
   */
  public static HashMap<String, String> lista(String progname, String titolo, ListParams lp) {
    if (lp == null) lp = new ListParams("menu");
    if (titolo != null) lp.TITOLO = titolo;
    HashMap<String, String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, "menu", lp);
    return valoresel;
  }
}
