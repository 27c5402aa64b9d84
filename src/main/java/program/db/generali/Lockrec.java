/*
 * Defines the lockrec table of the general database, where a lock row is keyed by a database name
 * plus a lock key and records who holds it, when, from which PC and application. findrecord reads
 * one lock: the connection passed in only supplies its catalog name, while the query itself always
 * runs on Globs.DB.CONN_DBGEN. A hit comes back as an open result set already on its row; a miss
 * or an error yields null after closing what was opened.
 */
package program.db.generali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;
import program.globs.Globs;

public class Lockrec {
    /**
     * Public and not final, so other code can reassign which database this table is tied to.
     */
    public static int DB_TYPE = Database.DBGEN;
    //
    public static final String TABLE =              "lockrec";
    // *************************************************************************
    // PK  //////////////////////////////////////////////////////////////////////
    public static final String DATABASE =           TABLE+"_database";          // varchar(40) []
    // PK  //////////////////////////////////////////////////////////////////////
    public static final String CHIAVELOCK =         TABLE+"_chiavelock";        // varchar(256) []
    //
    // *************************************************************************
    public static final String UTENTE =             TABLE+"_utente";            // varchar(100) []
    public static final String DTLOCK =             TABLE+"_dtlock";            // datetime []
    public static final String NAMEPC =             TABLE+"_namepc";            // varchar(80) []
    public static final String TSUSER =             TABLE+"_tsuser";            // boolean []
    public static final String APPLIC =             TABLE+"_applic";            // varchar(40) []
    //
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
            DATABASE+" VARCHAR(40) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
            // -----------------------------------------------------------------
            CHIAVELOCK+" VARCHAR(256) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
            // -----------------------------------------------------------------
            UTENTE+" VARCHAR(100) DEFAULT '', "+
            DTLOCK+" DATETIME DEFAULT '"+Globs.DEF_DATETIME+"', "+
            NAMEPC+" VARCHAR(80) DEFAULT '', "+
            TSUSER+" BOOL DEFAULT 0, "+
            APPLIC+" VARCHAR(40) DEFAULT '', "+
            //
            "PRIMARY KEY ("+DATABASE+","+CHIAVELOCK+")"+
            ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
    //
    public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" "+
            "ADD INDEX "+TABLE+"_keys ("+DATABASE+","+CHIAVELOCK+"), "+
            " ADD INDEX "+TABLE+"_utente ("+UTENTE+")";

    /**
     * Returns null without querying when the general connection or conn is missing, or when
     * Globs.checkNullEmpty rejects the key.
     */
    public static ResultSet findrecord(Connection conn, String chiavelock) {
        if (Globs.DB.CONN_DBGEN==null) return null;
        if (conn==null) return null;
        if (Globs.checkNullEmpty(chiavelock)) return null;
        //
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // Each condition is appended with an @AND marker; the first marker becomes WHERE and
            // the rest AND, giving "SELECT * FROM lockrec WHERE lockrec_database = ? AND
            // lockrec_chiavelock = ?".
            String where = "";
            //
            where += " @AND "+DATABASE+" = ?";
            where += " @AND "+CHIAVELOCK+" = ?";
            //
            where = where.replaceFirst("@AND", "WHERE");
            where = where.replaceAll("@AND", "AND");
            //
            String query = "SELECT * FROM "+TABLE+where;
            //
            // il lock e' registrato nel db generale, chiave = catalogo della connessione + chiave lock
            ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Parameters are bound in the order the conditions were appended: 1 is the catalog of
            // conn, 2 is the lock key.
            int x = 1;
            //
            ps.setString(x++, conn.getCatalog());
            ps.setString(x++, chiavelock);
            //
            rs = ps.executeQuery();
            // The scrollable type requested above is what allows first(); on a hit the result set
            // stays open and closing it is left to the caller.
            if (rs!=null && rs.first()) return rs;
            close(rs, ps);
        } catch (SQLException e) {
            // The error is reported through Globs.gest_errore before the statement and result set
            // are released.
            Globs.gest_errore (null, e, true, false);
            close(rs, ps);
            return null;
        }
        return null;
    }

    /**
     * Each close sits in its own try, so a failure closing the result set still lets the statement
     * close; both exceptions are ignored.
     */
    private static void close(ResultSet rs, PreparedStatement ps) {
        try { if (rs!=null) rs.close(); } catch (SQLException e) { }
        try { if (ps!=null) ps.close(); } catch (SQLException e) { }
    }
}
