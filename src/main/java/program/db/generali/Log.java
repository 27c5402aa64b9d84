/*
 * Defines the log table of the general database, where each row records one operation with an
 * auto-increment id, user, timestamp, database and table name, a numeric type code, the
 * application and a text of the data involved. findrecord filters the log by optional type and
 * application and returns an open result set on the first match or null. lista shows the log in
 * Popup_Lista over the general connection and hands back the row the user picked.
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

public class Log {
    public static int DB_TYPE = Database.DBGEN;
    //
    public static final String TABLE =              "log";
    // *************************************************************************
    // PK ///////////////////////////////////////////////////////////////////////
    public static final String ID =                 TABLE+"_id";                // intero incrementale []
    /**
     * Together with ID and PERIODO this forms the composite primary key.
     */
    public static final String UTENTE =             TABLE+"_utente";            // login utente []
    public static final String PERIODO =            TABLE+"_periodo";           // data/ora []
    // ---------------------------------------------------------------------
    public static final String DBNAME =             TABLE+"_dbname";            // nome database
    public static final String TABLENAME =          TABLE+"_tablename";         // nome tabella con l'operazione
    /**
     * Stored as INT; the TYPE_* constants below hold these same codes.
     */
    public static final String TYPE =               TABLE+"_type";              // tipo operazione: 0=insert, 1=update, 2=delete, 3=stampa, 4=errore, 5=restore, 6=procedura
    public static final String APPLIC =             TABLE+"_applic";            // applic
    public static final String DATI =               TABLE+"_dati";              // voci dati eseguiti
    // -------------------------------------------------------------------------
    //
    public static final String SEP_DATA =           "~";
    //
    public static final Integer TYPE_INSERT =       0;
    /**
     * Values 0 to 6 follow the order listed in the TYPE column comment.
     */
    public static final Integer TYPE_UPDATE =       1;
    public static final Integer TYPE_DELETE =       2;
    public static final Integer TYPE_PRINT =        3;
    public static final Integer TYPE_ERROR=         4;
    public static final Integer TYPE_RESTORE =      5;
    public static final Integer TYPE_PROCED =       6;
    //
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
            ID+" INT NOT NULL AUTO_INCREMENT, "+
            UTENTE+" VARCHAR(40) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
            PERIODO+" DATETIME NOT NULL DEFAULT '"+Globs.DEF_DATETIME+"', "+
            // -----------------------------------------------------------------
            DBNAME+" VARCHAR(20) DEFAULT '', "+
            TABLENAME+" VARCHAR(20) DEFAULT '', "+
            TYPE+" INT DEFAULT 0, "+
            APPLIC+" VARCHAR(40) DEFAULT '', "+
            DATI+" VARCHAR(16384) DEFAULT '', "+
            //
            "PRIMARY KEY ("+ID+","+UTENTE+","+PERIODO+")"+
            ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
    //
    public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" "+
            "ADD INDEX "+TABLE+"_utente ("+UTENTE+"), "+
            " ADD INDEX "+TABLE+"_periodo ("+PERIODO+"), "+
            " ADD INDEX "+TABLE+"_tablename ("+TABLENAME+")";

    /**
     * A null argument drops its filter, so passing null for both selects the whole table; type is
     * bound as a string, so TYPE_DELETE is passed as "2".
     */
    public static ResultSet findrecord(String type, String applic) {
        if (Globs.DB.CONN_DBGEN==null) return null;
        ResultSet rs = null;
        try {
            String where = "";
            // For type "2" and applic null the clause becomes " WHERE log_type = ?".
            if (type != null) where += " @AND "+TYPE+" = ?";
            if (applic != null) where += " @AND "+APPLIC+" = ?";
            //
            where = where.replaceFirst("@AND", "WHERE");
            where = where.replaceAll("@AND", "AND");
            //
            String query = "SELECT * FROM "+TABLE+where;
            //
            PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // x advances only for filters actually appended, so with just applic set it binds at
            // index 1, with both set type is 1 and applic is 2.
            int x = 1;
            if (type != null) ps.setString(x++, type);
            if (applic != null) ps.setString(x++, applic);
            //
            rs = ps.executeQuery();
            // On a hit the result set is returned open on its first row; the caller closes it.
            if (rs.first()) return rs;
            rs.close();
            ps.close();
        } catch (SQLException err) { return null; }
        // Reached only when no row matched, after the result set and statement were closed.
        return null;
    }

    /**
     * A non-null titolo is written into lp, so a caller's ListParams object is changed; when lp is
     * null a default one for the log table is created.
     */
    public static HashMap<String,String> lista(String progname, String titolo, ListParams lp) {
        //
        if (lp==null) lp = new ListParams(Log.TABLE);
        //
        // set titolo
        if (titolo != null) lp.TITOLO = titolo;
        //
        HashMap<String, String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, Log.TABLE, lp);
        //
        return valoresel;
    }
}
