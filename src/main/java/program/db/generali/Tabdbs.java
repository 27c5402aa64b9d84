package program.db.generali;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;
import program.globs.Globs;

/**
 * Registro dei database: il generale e quelli delle aziende, con la versione della struttura
 * registrata (confrontata da DatabaseUpd con DBGEN_VERSION / DBAZI_VERSION).
 */
public class Tabdbs {
    public static int DB_TYPE = Database.DBGEN;
    //
    public static final String TABLE =              "tabdbs";
    // *************************************************************************
    // PK  //////////////////////////////////////////////////////////////////////
    public static final String NAME =               TABLE+"_name";              // varchar(40) nome del database
    // *************************************************************************
    public static final String DESCRIPT =           TABLE+"_descript";          // varchar(256) descrizione (ragione sociale)
    public static final String TYPE =               TABLE+"_type";              // int Database.DBGEN / Database.DBAZI
    public static final String VERSION =            TABLE+"_version";           // int versione della struttura
    public static final String DATEAGG =            TABLE+"_dateagg";           // datetime ultimo aggiornamento
    public static final String DBMS =               TABLE+"_dbms";              // varchar(20) server del database
    public static final String DBCLOUD =            TABLE+"_dbcloud";           // tinyint ubicazione del database
    //
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
            NAME+" VARCHAR(40) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
            // -----------------------------------------------------------------
            DESCRIPT+" VARCHAR(256) DEFAULT '', "+
            TYPE+" INT DEFAULT 0, "+
            VERSION+" INT DEFAULT 0, "+
            DATEAGG+" DATETIME DEFAULT '"+Globs.DEF_DATETIME+"', "+
            DBMS+" VARCHAR(20) DEFAULT '', "+
            DBCLOUD+" TINYINT NOT NULL DEFAULT 0, "+
            //
            "PRIMARY KEY ("+NAME+")"+
            ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
    //
    public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" ADD INDEX "+TABLE+"_keys ("+NAME+")";

    /**
     * La versione registrata del database dbname; null se non e' registrato, senza connessione
     * al database generale o in errore.
     */
    public static Integer getDbVersion(String dbname) {
        if (Globs.DB.CONN_DBGEN == null) return null;
        try (PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement("SELECT "+VERSION+" FROM "+TABLE+" WHERE "+NAME+" = ?")) {
            ps.setString(1, dbname);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) return rs.getInt(1);
        } catch (SQLException err) {
            return null;
        }
        return null;
    }
}
