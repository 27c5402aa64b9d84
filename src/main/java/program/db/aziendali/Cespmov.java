/*
 * Defines the depreciation movement table of the fixed assets and reads single movements of an
 * asset. getAnnoMov and getLastMov each build a date condition with one placeholder and hand it to
 * getMov. getMov filters by category, asset, equipment and movement type, adds that condition,
 * sorts by date descending and returns the first row as a MyHashMap. Callers therefore get a map
 * rather than an open result set. Both no match and a SQL error come back as null.
 */
package program.db.aziendali;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Depreciation movements of the fixed assets: one quota per asset (category, asset, equipment),
 * date, fiscal or civil movement and depreciation type.
 */
public class Cespmov {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "cespmov", CODECATFISC = TABLE+"_codecatfisc", CODECESPITE = TABLE+"_codecespite", CODEDOTAZ = TABLE+"_codedotaz"
              , DTOPER = TABLE+"_dtoper", TYPEMOV = TABLE+"_typemov", TYPEAMM = TABLE+"_typeamm", VALCESPITE = TABLE+"_valcespite"
              , IMPOQUOTA = TABLE+"_impoquota", PERCQUOTA = TABLE+"_percquota", FONDOAMMORT = TABLE+"_fondoammort", RESIDAMMORT = TABLE+"_residammort"
              , AGGCESPITE = TABLE+"_aggcespite", REGCONCAUS = TABLE+"_regconcaus";
    /**
     * Cespcoeffamm.getCoeffAmm compares its civfis argument with TYPEMOV_FIS to decide whether to
     * halve the first-year coefficient.
     */
    public static final int TYPEMOV_FIS = 0, TYPEMOV_CIV = 1; // TYPEMOV: fiscale, civilistico

    /**
     * Starts with "CREATE TABLE", which ces0680 turns into a temporary table for printing.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODECATFISC + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        CODECESPITE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        CODEDOTAZ + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        DTOPER + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " +
        TYPEMOV + " TINYINT NOT NULL DEFAULT 0, " +
        TYPEAMM + " TINYINT NOT NULL DEFAULT 0, " +
        VALCESPITE + " DOUBLE DEFAULT 0, " +
        IMPOQUOTA + " DOUBLE DEFAULT 0, " +
        PERCQUOTA + " DOUBLE DEFAULT 0, " +
        FONDOAMMORT + " DOUBLE DEFAULT 0, " +
        RESIDAMMORT + " DOUBLE DEFAULT 0, " +
        AGGCESPITE + " BOOL DEFAULT 0, " + // quota gia' riportata nell'anagrafica del cespite
        REGCONCAUS + " VARCHAR(40) DEFAULT '', " + // registrazione contabile della quota, '' se non contabilizzata
        "PRIMARY KEY (" + CODECATFISC + "," + CODECESPITE + "," + CODEDOTAZ + "," + DTOPER + "," + TYPEMOV + "," + TYPEAMM + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODECATFISC + "," + CODECESPITE + "," + CODEDOTAZ + ")" +
        ", ADD INDEX " + DTOPER + " (" + DTOPER + ")";

    /**
     * The latest movement of type typemov of the asset in the year of dtoper (DB format), or null.
     */
    public static MyHashMap getAnnoMov(Connection conn, Component context, String progname, String codecatfisc, String codecespite, String codedotaz, String dtoper, int typemov) {
        // YEAR(?) is bound to dtoper, so any movement in the same calendar year qualifies, even
        // one dated after dtoper. For example, with dtoper 2023-06-30 a movement of 2023-12-31 is
        // the one returned.
        return getMov(conn, context, " AND YEAR(" + DTOPER + ") = YEAR(?)", codecatfisc, codecespite, codedotaz, dtoper, typemov);
    }

    /**
     * The latest movement of type typemov of the asset before dtoper (DB format), or null.
     */
    public static MyHashMap getLastMov(Connection conn, Component context, String progname, String codecatfisc, String codecespite, String codedotaz, String dtoper, int typemov) {
        // The comparison is strict, so a movement dated exactly dtoper is skipped and the one
        // before it is returned.
        return getMov(conn, context, " AND " + DTOPER + " < ?", codecatfisc, codecespite, codedotaz, dtoper, typemov);
    }

    /**
     * datecond must hold exactly one placeholder, because parameter 5 is always bound to dtoper
     * after the four key values.
     */
    private static MyHashMap getMov(Connection conn, Component context, String datecond, String codecatfisc, String codecespite, String codedotaz, String dtoper, int typemov) {
        try {
            // The primary key also includes TYPEAMM, which is not filtered here, so several rows
            // can share the latest date. LIMIT 1 keeps just one of them.
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + " WHERE " + CODECATFISC + " = ? AND " + CODECESPITE + " = ? AND " +
                CODEDOTAZ + " = ? AND " + TYPEMOV + " = ?" + datecond + " ORDER BY " + DTOPER + " DESC LIMIT 1",
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, codecatfisc);
            ps.setString(2, codecespite);
            ps.setString(3, codedotaz);
            ps.setInt(4, typemov);
            ps.setString(5, dtoper);
            ResultSet rs = ps.executeQuery();
            // The row is read into the map before ps.close(), which by JDBC also closes rs. On an
            // empty result first() is false and the method returns null.
            MyHashMap row = rs.first() ? DatabaseActions.getMyHashMapFromRS(rs) : null;
            ps.close();
            return row;
        } catch (SQLException e) {
            // The error is reported here and null is returned, the same value as for no movement,
            // so callers cannot tell the two apart.
            Globs.gest_errore(context, e, true, false);
            return null;
        }
    }
}
