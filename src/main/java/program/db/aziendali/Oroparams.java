/*
 * Describes the single-row "oroparams" parameters table: one constant per column name, the CREATE
 * TABLE statement with each column's default, and findrecord, which reads the row keyed by
 * DEF_CODE. If that row is missing, findrecord inserts it with only the key set, so every other
 * column takes its CREATE_TABLE default, and then reads it again. Callers get one MyHashMap, or
 * null when the connection is unusable or any SQL step fails.
 */
package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.MyHashMap;

public class Oroparams
{
  /**
   * Selects which database the table belongs to; it is not final, so other code can reassign it.
   */
  public static int DB_TYPE = Database.DBAZI;
  
  /**
   * Every column constant below is this name plus a suffix, e.g. CODE resolves to
   * "oroparams_code", so column names stay unique across tables even in joins.
   */
  public static final String TABLE = "oroparams";
  
  /**
   * Primary key column; findrecord only ever reads or inserts the row whose key is DEF_CODE.
   */
  public static final String CODE = TABLE+"_code";
  public static final String PATHMODELS = TABLE+"_pathmodels";
  public static final String NOTIFMAILCLI_ABIL = TABLE+"_notifmailcli_abil";
  public static final String NOTIFMAIL_ABIL = TABLE+"_notifmail_abil";
  public static final String NOTIFMAIL_DEST = TABLE+"_notifmail_dest";
  public static final String NOTIFSMS_ABIL = TABLE+"_notifsms_abil";
  public static final String NOTIFSMS_DEST = TABLE+"_notifsms_dest";
  /**
   * Stored as INT with default 5 in CREATE_TABLE, unlike the DOUBLE columns that follow.
   */
  public static final String FREQAGGPREZ = TABLE+"_freqaggprez";
  /**
   * Each of the sixteen DIFFPREZ columns is a DOUBLE defaulting to 0, so a freshly inserted row
   * has all of them at 0.
   */
  public static final String DIFFPREZASK_ORO = TABLE+"_diffprezask_oro";
  public static final String DIFFPREZBID_ORO = TABLE+"_diffprezbid_oro";
  public static final String DIFFPREZASK_ARG = TABLE+"_diffprezask_arg";
  public static final String DIFFPREZBID_ARG = TABLE+"_diffprezbid_arg";
  public static final String DIFFPREZASK_ORO_USD = TABLE+"_diffprezask_oro_usd";
  public static final String DIFFPREZBID_ORO_USD = TABLE+"_diffprezbid_oro_usd";
  public static final String DIFFPREZASK_ARG_USD = TABLE+"_diffprezask_arg_usd";
  public static final String DIFFPREZBID_ARG_USD = TABLE+"_diffprezbid_arg_usd";
  public static final String DIFFPREZASK_IND_ORO = TABLE+"_diffprezask_ind_oro";
  public static final String DIFFPREZBID_IND_ORO = TABLE+"_diffprezbid_ind_oro";
  public static final String DIFFPREZASK_IND_ARG = TABLE+"_diffprezask_ind_arg";
  public static final String DIFFPREZBID_IND_ARG = TABLE+"_diffprezbid_ind_arg";
  public static final String DIFFPREZASK_IND_ORO_USD = TABLE+"_diffprezask_ind_oro_usd";
  public static final String DIFFPREZBID_IND_ORO_USD = TABLE+"_diffprezbid_ind_oro_usd";
  public static final String DIFFPREZASK_IND_ARG_USD = TABLE+"_diffprezask_ind_arg_usd";
  public static final String DIFFPREZBID_IND_ARG_USD = TABLE+"_diffprezbid_ind_arg_usd";
  /**
   * These six TIME columns default to Globs.DEF_TIME when the row is created by findrecord.
   */
  public static final String PREZFIXAM_ORO_INIZ = TABLE+"_prezfixam_oro_iniz";
  public static final String PREZFIXAM_ORO_FINE = TABLE+"_prezfixam_oro_fine";
  public static final String PREZFIXPM_ORO_INIZ = TABLE+"_prezfixpm_oro_iniz";
  public static final String PREZFIXPM_ORO_FINE = TABLE+"_prezfixpm_oro_fine";
  public static final String PREZFIX_ARG_INIZ = TABLE+"_prezfix_arg_iniz";
  public static final String PREZFIX_ARG_FINE = TABLE+"_prezfix_arg_fine";
  
  /**
   * Stored as TINYINT defaulting to 0; the token, host, user and pass columns are VARCHAR with an
   * empty default.
   */
  public static final String APIPREZ_TYPE = TABLE+"_apiprez_type";
  public static final String APIPREZ_TOKEN = TABLE+"_apiprez_token";
  public static final String APIPREZ_HOST = TABLE+"_apiprez_host";
  public static final String APIPREZ_USER = TABLE+"_apiprez_user";
  public static final String APIPREZ_PASS = TABLE+"_apiprez_pass";
  
  public static final String APIPREZ_MARKEURUSD = TABLE+"_apiprez_markeurusd";
  
  public static final String EXPORTDATE = TABLE+"_exportdate";
  public static final String NOTIFMAILCLIIND_ABIL = TABLE+"_notifmailcliind_abil";
  public static final String NOTIFTRADING_ABIL = TABLE+"_notiftrading_abil";
  public static final String NOTIFTRADING_MAIL = TABLE+"_notiftrading_mail";
  public static final String NOTIFTRADING_CELL = TABLE+"_notiftrading_cell";
  public static final String NOTIFTRADING_USER = TABLE+"_notiftrading_user";
  
  public static final String NOTIFFISSAGG_ABIL = TABLE+"_notiffissagg_abil";
  public static final String NOTIFFISSAGG_MAIL = TABLE+"_notiffissagg_mail";
  public static final String NOTIFFISSAGG_CELL = TABLE+"_notiffissagg_cell";
  public static final String NOTIFFISSAGG_USER = TABLE+"_notiffissagg_user";
  
  public static final String MAXQTAIND_ORO = TABLE+"_maxqtaind_oro";
  public static final String MAXQTAIND_ARG = TABLE+"_maxqtaind_arg";
  public static final String MAXQTAIND_ORO_USD = TABLE+"_maxqtaind_oro_usd";
  public static final String MAXQTAIND_ARG_USD = TABLE+"_maxqtaind_arg_usd";
  
  public static final String MINQTAIND_ORO_USD = TABLE+"_minqtaind_oro_usd";
    
  /**
   * TINYINT defaulting to 0, the last column before the primary key clause.
   */
  public static final String MINTIMEORDIND = TABLE+"_mintimeordind";
  
  /**
   * The only key value findrecord queries and inserts, which keeps the table at a single
   * parameters row.
   */
  public static final String DEF_CODE = "0";

  // *********************************************************************************************************
  // Create Table
  // *********************************************************************************************************
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+
    TABLE+" ("+
    CODE+" VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
    PATHMODELS+" VARCHAR(512) DEFAULT '', "+
    NOTIFMAILCLI_ABIL+" BOOL DEFAULT 1, "+
    NOTIFMAIL_ABIL+" BOOL DEFAULT 0, "+
    NOTIFMAIL_DEST+" VARCHAR(512) DEFAULT '', "+
    NOTIFSMS_ABIL+" BOOL DEFAULT 0, "+
    NOTIFSMS_DEST+" VARCHAR(512) DEFAULT '', "+
    FREQAGGPREZ+" INT DEFAULT 5, "+
    DIFFPREZASK_ORO+" DOUBLE DEFAULT 0, "+
    DIFFPREZBID_ORO+" DOUBLE DEFAULT 0, "+
    DIFFPREZASK_ARG+" DOUBLE DEFAULT 0, "+
    DIFFPREZBID_ARG+" DOUBLE DEFAULT 0, "+

    DIFFPREZASK_ORO_USD+" DOUBLE DEFAULT 0, "+
    DIFFPREZBID_ORO_USD+" DOUBLE DEFAULT 0, "+
    DIFFPREZASK_ARG_USD+" DOUBLE DEFAULT 0, "+
    DIFFPREZBID_ARG_USD+" DOUBLE DEFAULT 0, "+

    DIFFPREZASK_IND_ORO+" DOUBLE DEFAULT 0, "+
    DIFFPREZBID_IND_ORO+" DOUBLE DEFAULT 0, "+
    DIFFPREZASK_IND_ARG+" DOUBLE DEFAULT 0, "+
    DIFFPREZBID_IND_ARG+" DOUBLE DEFAULT 0, "+

    DIFFPREZASK_IND_ORO_USD+" DOUBLE DEFAULT 0, "+
    DIFFPREZBID_IND_ORO_USD+" DOUBLE DEFAULT 0, "+
    DIFFPREZASK_IND_ARG_USD+" DOUBLE DEFAULT 0, "+
    DIFFPREZBID_IND_ARG_USD+" DOUBLE DEFAULT 0, "+

    PREZFIXAM_ORO_INIZ+" TIME DEFAULT '"+Globs.DEF_TIME+"', "+ 
    PREZFIXAM_ORO_FINE+" TIME DEFAULT '"+Globs.DEF_TIME+"', "+
    PREZFIXPM_ORO_INIZ+" TIME DEFAULT '"+Globs.DEF_TIME+"', "+
    PREZFIXPM_ORO_FINE+" TIME DEFAULT '"+Globs.DEF_TIME+"', "+
    PREZFIX_ARG_INIZ+" TIME DEFAULT '"+Globs.DEF_TIME+"', "+
    PREZFIX_ARG_FINE+" TIME DEFAULT '"+Globs.DEF_TIME+"', "+
    
    APIPREZ_TYPE+" TINYINT DEFAULT 0, "+
    APIPREZ_TOKEN+" VARCHAR(512) DEFAULT '', "+
    APIPREZ_HOST+" VARCHAR(512) DEFAULT '', "+
    APIPREZ_USER+" VARCHAR(60) DEFAULT '', "+
    APIPREZ_PASS+" VARCHAR(60) DEFAULT '', "+
    
    APIPREZ_MARKEURUSD+" VARCHAR(512) DEFAULT '', "+
    
    EXPORTDATE+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
    NOTIFMAILCLIIND_ABIL+" BOOL DEFAULT 1, "+
    NOTIFTRADING_ABIL+" BOOL DEFAULT 0, "+
    NOTIFTRADING_MAIL+" VARCHAR(512) DEFAULT '', "+
    NOTIFTRADING_CELL+" VARCHAR(128) DEFAULT '', "+
    NOTIFTRADING_USER+" VARCHAR(250) DEFAULT '', "+

    NOTIFFISSAGG_ABIL+" BOOL DEFAULT 0, "+
    NOTIFFISSAGG_MAIL+" VARCHAR(512) DEFAULT '', "+
    NOTIFFISSAGG_CELL+" VARCHAR(128) DEFAULT '', "+
    NOTIFFISSAGG_USER+" VARCHAR(250) DEFAULT '', "+
    
    MAXQTAIND_ORO+" DOUBLE DEFAULT 0, "+
    MAXQTAIND_ARG+" DOUBLE DEFAULT 0, "+
    MAXQTAIND_ORO_USD+" DOUBLE DEFAULT 0, "+
    MAXQTAIND_ARG_USD+" DOUBLE DEFAULT 0, "+
    MINQTAIND_ORO_USD+" DOUBLE DEFAULT 0, "+
    MINTIMEORDIND+" TINYINT DEFAULT 0, "+
    
    "PRIMARY KEY ("+CODE+")"+
    
    ")"+
    " ENGINE = "+Database.DB_ENGINE_INNODB+
    " DEFAULT CHARSET="+Database.DB_CHARSET+
    " COLLATE="+Database.DB_COLLATE_CI+";";
  
  /**
   * Built from literal table and column names rather than TABLE and CODE, so renaming those
   * constants will not update this statement.
   */
  public static final String CREATE_INDEX = "ALTER TABLE oroparams ADD INDEX oroparams_keys (oroparams_code)";
  
  /**
   * Returns the parameters row, creating it first if absent; returns null for a null or closed
   * connection or on any SQLException.
   */
  public static MyHashMap findrecord(Connection conn)
  {
    MyHashMap row = null;
    ResultSet rs = null;
    PreparedStatement ps = null;
    
    try
    {
      // Checked before any statement is prepared, so a closed connection yields null without
      // throwing.
      if( conn == null || conn.isClosed() ) { return null; }
      
      // The "@AND" placeholder lets conditions be appended uniformly: the first becomes WHERE and
      // any later ones AND, so " @AND oroparams_code = ?" turns into " WHERE oroparams_code = ?".
      String where = "";
      where += " @AND "+CODE+" = ?";
      
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      
      String query = "SELECT * FROM oroparams"+ where;

      // The same statement is executed again after the insert below, so it must stay open until
      // then.
      ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

      int x = 1;
      // Binds the single placeholder to DEF_CODE; the parameter index must follow the order in
      // which conditions were added to where.
      ps.setString(x++, DEF_CODE);

      rs = ps.executeQuery();
      // A null result is taken to mean the default row does not exist yet.
      row = DatabaseActions.getMyHashMapFromRS(rs);
      if( row == null )
      {
        // No parameters record yet: create the default one and read it again
        DatabaseActions tab = new DatabaseActions(null, conn, TABLE, Globs.DEF_STRING);
        // Only the key is set, so e.g. FREQAGGPREZ becomes 5 and NOTIFMAILCLI_ABIL becomes 1 from
        // the table defaults.
        tab.values.put(CODE, DEF_CODE);
        tab.insert(Globs.DB_INS);
        // Re-runs the unchanged prepared statement; if the insert did not create the row, row
        // stays null and null is returned.
        rs = ps.executeQuery();
        row = DatabaseActions.getMyHashMapFromRS(rs);
      }
      
      if( ps != null )
        ps.close();
      return row;
    }
    catch (SQLException err)
    {
      // On failure the statement is still closed, any error from closing is only printed, and the
      // caller receives null, the same result as for a closed connection.
      try
      {
        if( ps != null )
          ps.close();
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
      return null;
    }
  }
}
