/*
 * Defines the messaging-account table, keyed by sender. Each row holds a description, an API
 * provider code, host, user and password, project, token and device identifiers, an application
 * type, an attachment limit, and archive and logging flags. findrecord looks up one sender over
 * the general database connection and returns the ResultSet on its first row. On the not-found and
 * error paths it releases the result and statement through chiudi. lista opens the shared
 * selection popup on the same table.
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

//-----------------------------------------------------------------------------------------
public class Whatsappacc
//-----------------------------------------------------------------------------------------
{
    //== CONNESSIONE AL DB UTILIZZATO ==========================================
    public static int DB_TYPE = Database.DBGEN;
    
    //== COSTANTI PER IL NOME DELLA TABELLA DEL DATABASE ===================
    public static final String TABLE = "whatsappacc";
    
    //== COSTANTI PER I CAMPI DELLA TABELLA ================================
    public static final String MITTENTE           = TABLE+"_mittente";
    public static final String DESCRIPT           = TABLE+"_descript";
    public static final String API_FORN           = TABLE+"_api_forn";
    public static final String API_HOST           = TABLE+"_api_host";
    public static final String API_USER           = TABLE+"_api_user";
    public static final String API_PASS           = TABLE+"_api_pass";
    public static final String API_PROID          = TABLE+"_api_proid";
    public static final String API_TOKEN          = TABLE+"_api_token";
    public static final String API_DEVID          = TABLE+"_api_devid";
    public static final String TYPEAPPL           = TABLE+"_typeappl";
    public static final String MAX_ALLEG          = TABLE+"_max_alleg";
    public static final String ARCHMEX            = TABLE+"_archmex";
    public static final String LOGABIL            = TABLE+"_logabil";
    
    //== VALORI E DEFAULT ==================================================
    public static final Integer FORN_WHATSAPPWEB  = 0;
    public static final Integer FORN_FACEBOOK     = 1;
    public static final Integer FORN_MAYTAPI      = 2;
    public static final Integer FORN_ULTRAMSG     = 3;
    public static final Integer FORN_WASSENGER    = 4;
    /**
     * These are the values of TYPEAPPL. New rows default to TYPEAPPL_WAB, because its value 1 is
     * concatenated into the DDL as the column default.
     */
    public static final Integer TYPEAPPL_WAN      = 0;
    public static final Integer TYPEAPPL_WAB      = 1;
    
    //== COSTANTI PER LA CREAZIONE E L'INDICIZZAZIONE ======================
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
            MITTENTE+           " VARCHAR(60) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
            DESCRIPT+           " VARCHAR(128) DEFAULT '', "+
            API_FORN+           " TINYINT DEFAULT 0, "+ //0:WHATSAPPWEB/1:FACEBOOK/2:MAYTAPI/3:ULTRAMSG/4:WASSENGER
            API_HOST+           " VARCHAR(100) DEFAULT '', "+
            API_USER+           " VARCHAR(60) DEFAULT '', "+
            API_PASS+           " VARCHAR(60) DEFAULT '', "+
            API_PROID+          " VARCHAR(60) DEFAULT '', "+
            API_TOKEN+          " VARCHAR(60) DEFAULT '', "+
            API_DEVID+          " VARCHAR(60) DEFAULT '', "+
            TYPEAPPL+           " TINYINT DEFAULT "+TYPEAPPL_WAB+", "+ //0:TYPEAPPL_WAN/1:TYPEAPPL_WAB
            MAX_ALLEG+          " INT DEFAULT 0, "+
            ARCHMEX+            " BOOL DEFAULT 0, "+
            LOGABIL+            " BOOL DEFAULT 0, "+
            "PRIMARY KEY ("+
            MITTENTE+
            ")"+
            ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";

    /**
     * Only one index is added, named whatsappacc_keys, on the sender key.
     */
    public static final String CREATE_INDEX =
        "ALTER TABLE "+TABLE+
        " ADD INDEX "+TABLE+"_keys ("+MITTENTE+")";


//-----------------------------------------------------------------------------------------
//  FINDRECORD
//-----------------------------------------------------------------------------------------
//  Trova un record su tabella
//-----------------------------------------------------------------------------------------
public static ResultSet findrecord(String mittente)
{
    if (Globs.DB.CONN_DBGEN == null) return null;
    ResultSet rs = null;
    PreparedStatement ps = null;
    try 
    {
        //== COSTRUISCE LA QUERY CON I PARAMETRI WHERE =====================
        String where = Globs.DEF_STRING;
        // The filter text starts from Globs.DEF_STRING and gets the @AND marker, which the next
        // two lines turn into WHERE. With mittente null no filter is added, and the first row of
        // the table is returned.
        if (mittente != null) where += " @AND "+Whatsappacc.MITTENTE+" = ?";
        where = where.replaceFirst("@AND", "WHERE");
        where = where.replaceAll("@AND", "AND");
        String query = "SELECT * FROM "+Whatsappacc.TABLE + where;
        // The result is scroll-insensitive so that rs.first() can position it on its first row.
        ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        //== TRASFERISCE I PARAMETRI ====================================
        int x=1;
        if (mittente != null) ps.setString(x++, mittente);    
        rs = ps.executeQuery();
        // On a match the method returns with the cursor on that row, ready for the caller to read.
        if (rs.first()) return rs;
        // When no row matches, the empty result and the statement are both released before null is
        // returned.
        chiudi(rs, ps);
    }
    catch (SQLException err) 
    {
        // If executeQuery failed, rs is still null here; chiudi skips null arguments.
        chiudi(rs, ps);
        return null;    
    }
    return null;
}

/**
 * Each object is closed in its own try, so a failure closing rs still lets ps be closed; close
 * errors are ignored.
 */
private static void chiudi(ResultSet rs, PreparedStatement ps)
{
    try { if (rs != null) rs.close(); } catch (SQLException e) { }
    try { if (ps != null) ps.close(); } catch (SQLException e) { }
}

//-----------------------------------------------------------------------------------------
//  LISTA
//-----------------------------------------------------------------------------------------
//  Mostra la lista dei record su tabella
//-----------------------------------------------------------------------------------------
public static HashMap<String,String> lista(String progname, String titolo, ListParams lp)
{
    // With no caller parameters the whole account table is listed, and a non-null titolo replaces
    // the list title before the popup opens on the general connection.
    if (lp == null) lp = new ListParams(Whatsappacc.TABLE);    
    if (titolo != null) lp.TITOLO = titolo;
    HashMap<String,String> valoresel = 
            Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, Whatsappacc.TABLE, lp);
   return valoresel;
}
//-----------------------------------------------------------------------------------------


}
//=========================================================================================
