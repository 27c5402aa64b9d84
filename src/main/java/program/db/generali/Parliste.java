/*
 * Describes the parliste table of the general database, which stores list settings (columns,
 * sizes, order, row limits, window width, search options) keyed by application, table, user, list
 * name, list type and two further keys. The string constants name the columns in the DDL strings,
 * and findrecord reads the same names back as literals. CREATE_TABLE has to run before
 * CREATE_INDEX, since the index string alters the existing table. findrecord picks the most
 * specific stored setting for the current user through a chain of fallback scans over one query
 * result. lista opens the generic popup list on the same table through the general-database
 * connection.
 */
package program.db.generali;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyHashMap;
import program.globs.Popup_Lista;

/**
 * All members are static, so the class is used without instances.
 */
public class Parliste {

  /**
   * Not final and set to Database.DBGEN; the methods below always query Globs.DB.CONN_DBGEN
   * whatever this holds.
   */
  public static int       DB_TYPE            = Database.DBGEN;
  public static final String TABLE           = "parliste";
  /**
   * findrecord compares against the literal string "parliste_applic" (and likewise for utente,
   * listname, tabell), so renaming these constants needs matching changes there.
   */
  public static final String APPLIC          = "parliste_applic";
  public static final String TABELL          = "parliste_tabell";
  /**
   * Like APPLIC and LISTNAME this column is NOT NULL DEFAULT '', and findrecord treats an empty
   * value as a generic row that applies to everyone.
   */
  public static final String UTENTE          = "parliste_utente";
  public static final String LISTNAME        = "parliste_listname";
  /**
   * Holds one of the LISTYPE_* codes; findrecord always filters the query on it.
   */
  public static final String LISTYPE         = "parliste_listype";
  public static final String KEY1            = "parliste_key1";
  public static final String KEY2            = "parliste_key2";
  public static final String TITLIST         = "parliste_titlist";
  public static final String COLS_NAME       = "parliste_cols_name";
  public static final String COLS_DESC       = "parliste_cols_desc";
  public static final String COLS_SIZE       = "parliste_cols_size";
  public static final String COLS_ORDER      = "parliste_cols_order";
  /**
   * ROW_TOTAL and ROW_LIMIT default to 500 in the table definition.
   */
  public static final String ROW_TOTAL       = "parliste_row_total";
  public static final String ROW_LIMIT       = "parliste_row_limit";
  public static final String JOINPAR         = "parliste_joinpar";
  public static final String RICTYPE         = "parliste_rictype";
  public static final String WLISTA          = "parliste_wlista";      // larghezza finestra lista
  public static final String SEARCHADV       = "parliste_searchadv";   // advanced search panel

  // -----------------------------------------------------------------------------------------------------
  // Tipi di finestre
  public static final int    LISTYPE_FISSA   = 0;      // Lista fissa di dati applic/tab/util
  /**
   * Only LISTYPE_TABLE gets its own short lookup chain in findrecord; the other codes share the
   * longer chain.
   */
  public static final int    LISTYPE_POPUP   = 1;      // Lista in popup
  public static final int    LISTYPE_TABLE   = 2;      // Lista con incolonnamento dati come una tabella
  // -----------------------------------------------------------------------------------------------------

  /* *************************************************************** */
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
      + TABLE
      + " ("
      + APPLIC+" VARCHAR(15) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
      + TABELL	+" VARCHAR(30) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
      + UTENTE	+" VARCHAR(40) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
      + LISTNAME	+" VARCHAR(20) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
      + LISTYPE	+" INT NOT NULL DEFAULT 0, "
      + KEY1	+" VARCHAR(20) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
      + KEY2	+" VARCHAR(20) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
      + TITLIST	+" VARCHAR(128) DEFAULT '', "
      + COLS_NAME	+" VARCHAR(2048) DEFAULT '', "
      + COLS_DESC	+" VARCHAR(2048) DEFAULT '', "
      + COLS_SIZE	+" VARCHAR(1024) DEFAULT '', "
      + COLS_ORDER	+" VARCHAR(512) DEFAULT '', "
      + ROW_TOTAL	+" INT DEFAULT 500, "
      + ROW_LIMIT	+" INT DEFAULT 500, "
      + JOINPAR	+" VARCHAR(512) DEFAULT '', "
      + RICTYPE	+" TINYINT DEFAULT 1, "
      + WLISTA	+" INT DEFAULT 0, "
      + SEARCHADV	+" BOOL DEFAULT 0,"
      // keys
      + "PRIMARY KEY ("+APPLIC+","+TABELL+","+UTENTE+","+LISTNAME+","+LISTYPE+","+KEY1+","+KEY2+")"
      + ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";

  /* *************************************************************** */
  public static final String CREATE_INDEX	=
      "ALTER TABLE "+TABLE
      + " ADD INDEX "+TABLE+"_keys ("+APPLIC+","+TABELL+","+UTENTE+","+LISTNAME+","+LISTYPE+","+KEY1+","+KEY2+"), "
      + " ADD INDEX "+APPLIC+" ("+APPLIC+"), "
      + " ADD INDEX "+TABELL+" ("+TABELL+"), "
      + " ADD INDEX "+UTENTE+" ("+UTENTE+"), "
      + " ADD INDEX "+LISTNAME+" ("+LISTNAME+"), "
      + " ADD INDEX "+LISTYPE+" ("+LISTYPE+"), "
      + " ADD INDEX "+KEY1+" ("+KEY1+"), "
      + " ADD INDEX "+KEY2+" ("+KEY2+"), "
      + " ADD INDEX "+TITLIST+" ("+TITLIST+")";

  // --------------------------------------------------------------
  // Ricerca record per le chiavi specifiche del programma
  // Il parametro listype puo' essere LISTYPE_FISSA/LISTYPE_POPUP/LISTYPE_TABLE
  // Il parametro listname e' associato ad una lista nell'archivio Parliste
  // --------------------------------------------------------------
  public static MyHashMap findrecord(String applic, String tabell, String listname, Integer listype, String key1, String key2) {
    // Without a connection the result is null; otherwise a single query fetches the candidate rows
    // and the passes below scan them in Java from most to least specific.
    if (Globs.DB.CONN_DBGEN == null) return null;
    MyHashMap parliste = null;
    PreparedStatement ps = null;
    ResultSet         rs = null;
    try {
      // Each condition is appended with an @AND marker; the first marker becomes WHERE and the
      // rest AND, e.g. " @AND a = ? @AND b = ?" turns into " WHERE a = ? AND b = ?".
      String where = Globs.DEF_STRING;
      where+=" @AND "+LISTYPE+" = ?";
      // When tabell is null the result holds rows of every table for this list type, so all passes
      // except the last can match any table.
      if (tabell != null) where+=" @AND "+TABELL+" = ?";
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      String query = "SELECT * FROM "+Parliste.TABLE+where;
      // A scroll-insensitive cursor is needed because each fallback pass rewinds with rs.first()
      // and rescans the same rows.
      ps = Globs.DB.CONN_DBGEN.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      // Parameters must be bound in the same order as the conditions were appended to where.
      int param_i=1;
      // listype is unboxed here, so callers must pass a non-null value.
      ps.setInt(param_i++, listype);
      if (tabell != null) ps.setString(param_i++, tabell);
      rs = ps.executeQuery();
      // An empty result leaves parliste null and skips every pass.
      if (rs.first()) {
        // LISTYPE_TABLE lists try only the user-specific row and then the row shared by all users
        // of the application; no listname-only or table-default fallback applies.
        if (listype != null && listype.equals(Parliste.LISTYPE_TABLE)) {
          //  Lista LISTYPE_TABLE
          // programma + utente + listname - base.rows
          if (parliste == null) {
            // The first pass needs no rewind because the cursor is still on the first row; the
            // user column is compared case-insensitively with the logged-in user's utenti_name.
            if ((applic != null && Globs.UTENTE != null) && listname != null) {
              while(!rs.isAfterLast()) {
                if (rs.getString("parliste_applic").equalsIgnoreCase(applic) && 
                    rs.getString("parliste_utente").equalsIgnoreCase(Globs.UTENTE.getString("utenti_name")) &&
                    rs.getString("parliste_listname").equalsIgnoreCase(listname))
                {
                  parliste = new MyHashMap();
                  parliste.putRowRS(rs, true);
                  break;
                }
                rs.next();
              }
            }
          }
          // programma + listname - base.rows
          if (parliste == null) {
            if (applic != null && listname != null) {
              // Rewinds because the previous pass may have left the cursor after the last row.
              rs.first();
              while(!rs.isAfterLast()) {
                // An empty utente marks a setting shared by all users of the application.
                if (rs.getString("parliste_applic").equalsIgnoreCase(applic) && 
                    rs.getString("parliste_utente").isEmpty() &&
                    rs.getString("parliste_listname").equalsIgnoreCase(listname))
                {
                  parliste = new MyHashMap();
                  parliste.putRowRS(rs, true);
                  break;
                }
                rs.next();
              }
            }
          }
        } else {
          // Lista LISTYPE_FISSA/LISTYPE_POPUP
          // programma + utente + listname - base.rows
          if (parliste == null) {
            // For applic "A", listname "L", user "u" the tuples (applic, utente, listname) are
            // tried as (A,u,L), (A,u,""), (A,"",L), ("","",L), ("",u,""), then ("","","") with
            // matching tabell; the first pass that finds a row wins and every later pass is
            // skipped.
            if ((applic != null && Globs.UTENTE != null) && listname != null) {
              while(!rs.isAfterLast()) {
                if (rs.getString("parliste_applic").equalsIgnoreCase(applic) && 
                    rs.getString("parliste_utente").equalsIgnoreCase(Globs.UTENTE.getString("utenti_name")) &&
                    rs.getString("parliste_listname").equalsIgnoreCase(listname))
                {
                  parliste = new MyHashMap();
                  parliste.putRowRS(rs, true);
                  break;
                }
                rs.next();
              }
            }
          }
          // programma + utente - base.rows
          if (parliste == null) {
            // Per-user default for the application, used when no row names this list.
            if (applic != null && Globs.UTENTE != null) {
              rs.first();
              while(!rs.isAfterLast()) {
                if (rs.getString("parliste_applic").equalsIgnoreCase(applic) && 
                    rs.getString("parliste_utente").equalsIgnoreCase(Globs.UTENTE.getString("utenti_name")) &&
                    rs.getString("parliste_listname").isEmpty())
                {
                  parliste = new MyHashMap();
                  parliste.putRowRS(rs, true);
                  break;
                }
                rs.next();
              }
            }
          }
          // programma + listname - base.rows
          if (parliste == null) {
            if (applic != null && listname != null) {
              rs.first();
              while(!rs.isAfterLast()) {
                if (rs.getString("parliste_applic").equalsIgnoreCase(applic) && 
                    rs.getString("parliste_utente").isEmpty() &&
                    rs.getString("parliste_listname").equalsIgnoreCase(listname))
                {
                  parliste = new MyHashMap();
                  parliste.putRowRS(rs, true);
                  break;
                }
                rs.next();
              }
            }
          }
          // listname - base.rows
          if (parliste == null) {
            // Rows carrying only a list name apply across applications and users.
            if (listname != null) {
              rs.first();
              while(!rs.isAfterLast()) {
                if (rs.getString("parliste_applic").isEmpty() && 
                    rs.getString("parliste_utente").isEmpty() &&
                    rs.getString("parliste_listname").equalsIgnoreCase(listname))
                {
                  parliste = new MyHashMap();
                  parliste.putRowRS(rs, true);
                  break;
                }
                rs.next();
              }
            }
          }
          // utente - base.rows
          if (parliste == null) {
            // User-wide default with no application or list name.
            if (Globs.UTENTE != null) {
              rs.first();
              while(!rs.isAfterLast()) {
                if (rs.getString("parliste_applic").isEmpty() && 
                    rs.getString("parliste_utente").equalsIgnoreCase(Globs.UTENTE.getString("utenti_name")) &&
                    rs.getString("parliste_listname").isEmpty())
                {
                  parliste = new MyHashMap();
                  parliste.putRowRS(rs, true);
                  break;
                }
                rs.next();
              }
            }
          }
          // base.rows
          if (parliste == null) {
            // Last resort is the fully generic row of the table; this pass is skipped when tabell
            // is null.
            if (tabell != null) {
              rs.first();
              while(!rs.isAfterLast()) {
                if (rs.getString("parliste_applic").isEmpty() && 
                    rs.getString("parliste_utente").isEmpty() && 
                    rs.getString("parliste_listname").isEmpty() &&
                    rs.getString("parliste_tabell").equalsIgnoreCase(tabell))
                {
                  parliste = new MyHashMap();
                  parliste.putRowRS(rs, true);
                  break;
                }
                rs.next();
              }
            }
          }
        }
      }
    } catch (SQLException err) {
      // The error is reported through Globs.gest_errore and the caller gets null, the same as when
      // nothing matches.
      Globs.gest_errore(null, err, true, false);
      return null;
    } finally {
      // Runs on every path, including the return inside the catch block, so the cursor and
      // statement are closed before the map is used.
      try {
        if (rs != null) rs.close();
        if (ps != null) ps.close();
      } catch (SQLException s) {
        s.printStackTrace();
      }
    }
    // Null when no pass matched.
    return parliste;
  }

  // --------------------------------------------------------------
  // Richiama la lista dei dati
  // Il parametro 'progname' e' il nome del programma chiamante
  // Il parametro titolo se diverso da null forza il titolo della lista
  // ------------------------------------------------------------------
  public static HashMap<String, String> lista(String progname, String titolo, ListParams lp) {
    // parametri x la lista
    if (lp == null) lp = new ListParams("parliste");
    // A given title is written into the caller's ListParams, which stays changed after the call.
    if (titolo != null) lp.TITOLO = titolo;
    // Returns whatever Popup_Lista.showDialog yields for the "parliste" list on the
    // general-database connection.
    HashMap<String,String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN,progname,"parliste",lp);
    return valoresel;
  }
}
