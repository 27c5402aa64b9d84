/*
 * Describes the tabmail table of the general database: one row per mail address with IMAP and SMTP
 * server settings plus confirmation, copy, signature, archiving, grouping and debug options.
 * findrecord queries by address and hands back an open ResultSet already on its first row, so the
 * caller reads it directly and is left to close it. lista opens the generic popup list for the
 * table on the same connection. The string constants name the columns in the DDL strings, and
 * CREATE_TABLE has to run before CREATE_INDEX, which alters the table.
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

/**
 * All members are static, so the class is used without instances.
 */
public class Tabmail {

  /**
   * Not final and set to Database.DBGEN; findrecord always uses Globs.DB.CONN_DBGEN.
   */
  public static int       DB_TYPE            = Database.DBGEN;
  // dati del record
  public static final String TABLE         = "tabmail";
  // Dati record Tabmail
  public static final String ADDRESS       = "tabmail_address";
  /**
   * ADDRESS is the primary key, so each address has at most one row.
   */
  public static final String DESCRIPT      = "tabmail_descript";
  public static final String IMAPNAME      = "tabmail_imapname";
  /**
   * Ports are VARCHAR(5) text, defaulting to '143' for IMAP and '25' for SMTP in the table
   * definition.
   */
  public static final String IMAPPORT      = "tabmail_imapport";
  /**
   * Stores one of the IMAPAUTH_* codes, default 0.
   */
  public static final String IMAPAUTH      = "tabmail_imapauth";
  public static final String IMAPUSER      = "tabmail_imapuser";
  public static final String IMAPPASS      = "tabmail_imappass";
  public static final String SMTPNAME      = "tabmail_smtpname";
  public static final String SMTPPORT      = "tabmail_smtpport";
  public static final String SMTPTIME      = "tabmail_smtptime";
  /**
   * Stores one of the SMTPAUTH_* codes, default 0.
   */
  public static final String SMTPAUTH      = "tabmail_smtpauth";
  public static final String SMTPUSER      = "tabmail_smtpuser";
  public static final String SMTPPASS      = "tabmail_smtppass";
  public static final String EMAILPEC      = "tabmail_emailpec";
  public static final String CONFLETT      = "tabmail_conflett";
  public static final String CONFRICE      = "tabmail_confrice";
  public static final String CONFMAIL      = "tabmail_confmail";
  /**
   * COPIAMAIL and COPIAMAIL_CCN are VARCHAR(2048) text columns with an empty default.
   */
  public static final String COPIAMAIL     = "tabmail_copiamail";
  public static final String COPIAMAIL_CCN = "tabmail_copiamail_ccn";
  public static final String FIRMAABIL     = "tabmail_firmaabil";
  public static final String FIRMATEXT     = "tabmail_firmatext";
  public static final String ARCEMAILS     = "tabmail_arcemails";
  public static final String SYNCEMAILS    = "tabmail_syncemails";
  public static final String FOLDERSENT    = "tabmail_foldersent";
  public static final String GROUPMAIL     = "tabmail_groupmail";
  public static final String GROUPTIME     = "tabmail_grouptime";
  public static final String ABILDEBUG     = "tabmail_abildebug";


  /**
   * These are boxed Integer constants, so compare them with equals when the other side is also an
   * Integer.
   */
  public static final Integer IMAPAUTH_NULL = 0;
  public static final Integer IMAPAUTH_NORM = 1;
  public static final Integer IMAPAUTH_SSL  = 2;
  public static final Integer IMAPAUTH_TLS  = 3;

  public static final Integer SMTPAUTH_NULL = 0;
  public static final Integer SMTPAUTH_NORM = 1;
  public static final Integer SMTPAUTH_SSL  = 2;
  public static final Integer SMTPAUTH_TLS  = 3;

  /* *************************************************************** */
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
      + TABLE
      + " ("
      + ADDRESS     +" VARCHAR(60) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
      + DESCRIPT    +" VARCHAR(128) DEFAULT '', "
      + IMAPNAME    +" VARCHAR(60) DEFAULT '', "
      + IMAPPORT    +" VARCHAR(5) DEFAULT '143', "
      + IMAPAUTH    +" INT DEFAULT 0, "
      + IMAPUSER    +" VARCHAR(60) DEFAULT '', "
      + IMAPPASS    +" VARCHAR(60) DEFAULT '', "
      + SMTPNAME    +" VARCHAR(60) DEFAULT '', "
      + SMTPPORT    +" VARCHAR(5) DEFAULT '25', "
      + SMTPTIME    +" INT DEFAULT 0, "
      + SMTPAUTH    +" INT DEFAULT 0, "
      + SMTPUSER    +" VARCHAR(60) DEFAULT '', "
      + SMTPPASS    +" VARCHAR(60) DEFAULT '', "
      + EMAILPEC    +" BOOL DEFAULT 0, "
      + CONFLETT    +" BOOL DEFAULT 0, "
      + CONFRICE    +" BOOL DEFAULT 0, "
      + CONFMAIL    +" VARCHAR(60) DEFAULT '', "
      + COPIAMAIL   +" VARCHAR(2048) DEFAULT '', "
      + COPIAMAIL_CCN +" VARCHAR(2048) DEFAULT '', "
      + FIRMAABIL   +" BOOL DEFAULT 0, "
      + FIRMATEXT   +" VARCHAR(2048) DEFAULT '', "
      + ARCEMAILS   +" BOOL DEFAULT 0, "
      + SYNCEMAILS  +" BOOL DEFAULT 0, "
      + FOLDERSENT  +" VARCHAR(40) DEFAULT '', "
      + GROUPMAIL   +" INT DEFAULT 0, "
      + GROUPTIME   +" INT DEFAULT 0, "
      + ABILDEBUG   +" BOOL DEFAULT 0, "
      // keys
      +	"PRIMARY KEY ("+ADDRESS+")"		// indice
      + ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";

  /* *************************************************************** */
  public static final String CREATE_INDEX	=
      "ALTER TABLE "+TABLE
      + " ADD INDEX "+TABLE+"_keys ("+ADDRESS+"), "
      + " ADD INDEX "+DESCRIPT+" ("+DESCRIPT+")";

  // --------------------------------------------------------------
  // Ricerca record per le chiavi 
  // --------------------------------------------------------------
  public static ResultSet findrecord(String address) {
    // The result is null without a connection, when no row matches, or on any SQLException, which
    // is dropped without being reported.
    if (Globs.DB.CONN_DBGEN == null) return null;
    ResultSet rs = null;
    PreparedStatement ps = null;
    try {
      // With address null no condition is added and the query returns every row.
      String where = "";
      // Same @AND scheme as elsewhere: the first marker becomes WHERE, any later ones AND.
      if (address != null)  where+=" @AND "+ADDRESS+" = ?";
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      String query = "SELECT * FROM "+Tabmail.TABLE+where;
      // A scroll-insensitive cursor lets rs.first() position on the first row and lets the caller
      // move around afterwards.
      ps = Globs.DB.CONN_DBGEN.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      int param_i=1;
      if (address != null)  ps.setString(param_i++, address);
      rs = ps.executeQuery();
      // On a hit the statement is left open and the ResultSet comes back on its first row; closing
      // it is up to the caller.
      if (rs.first()) {
        return rs;
      }
    } catch (SQLException err) { 
    }
    // Reached only when nothing was found or the query failed; the statement is closed before
    // returning null.
    try {
      if (ps != null) ps.close();
    } catch (SQLException err) {
    }
    return null;
  }

  // --------------------------------------------------------------
  // Richiama la lista Tabmail
  // Il parametro 'progname' e' il nome del programma chiamante
  // Il parametro titolo se diverso da null forza il titolo della lista
  // ------------------------------------------------------------------
  public static HashMap<String, String> lista(String progname, String titolo, ListParams lp) {
    // parametri x la lista
    if (lp == null) lp = new ListParams("tabmail");
    // A given title is written into the caller's ListParams, which stays changed after the call.
    if (titolo != null) lp.TITOLO = titolo;
    // Returns whatever Popup_Lista.showDialog yields for the "tabmail" list on the
    // general-database connection.
    HashMap<String,String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN,progname,"tabmail",lp);
    return valoresel;
  }
}
