/*
 * Defines the weighings table, its key and indexes, and one lookup that returns the weighings of a
 * movement document. Each row is identified by the document (code, date, number, group, subject
 * type and code), the movement line RIGAMOV and the weighing RIGAPES. The lookup builds its WHERE
 * clause from whichever key parts are given. It returns an open, scrollable result set positioned
 * on the first row.
 */
package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;
import program.globs.Globs;

/**
 * Weighings (pesate) of the warehouse movement lines: one row per weighing (RIGAPES) of a line
 * (RIGAMOV) of a document (code, date, number, group, subject).
 */
public class Movpes {
    public static int DB_TYPE = Database.DBAZI;
    /**
     * Every column name is the table name plus a suffix, so the names are unique across tables
     * joined in one query.
     */
    public static final String TABLE = "movpes", CODE = TABLE+"_code", DATE = TABLE+"_date", NUM = TABLE+"_num", GROUP = TABLE+"_group"
              , CLIFORTYPE = TABLE+"_clifortype", CLIFORCODE = TABLE+"_cliforcode", RIGAMOV = TABLE+"_rigamov", RIGAPES = TABLE+"_rigapes"
              , CODEBIL = TABLE+"_codebil", CODEPRO = TABLE+"_codepro", TARA = TABLE+"_tara", PESONETTO = TABLE+"_pesonetto", PESOLORDO = TABLE+"_pesolordo"
              , NUMPEZZI = TABLE+"_numpezzi", NUMCOLLI = TABLE+"_numcolli", DTSCADEN = TABLE+"_dtscaden", DTPESATA = TABLE+"_dtpesata";

    /**
     * The eight-part primary key lets one movement line hold several weighings, told apart only by
     * RIGAPES.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        DATE + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " +
        NUM + " INT NOT NULL DEFAULT 0, " +
        GROUP + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        CLIFORTYPE + " TINYINT NOT NULL DEFAULT 0, " +
        CLIFORCODE + " INT NOT NULL DEFAULT 0, " +
        RIGAMOV + " INT NOT NULL DEFAULT 0, " +
        RIGAPES + " INT NOT NULL DEFAULT 0, " +
        CODEBIL + " VARCHAR(10) DEFAULT '', " + // bilancia della pesata
        CODEPRO + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', " +
        TARA + " DOUBLE DEFAULT 0, " + PESONETTO + " DOUBLE DEFAULT 0, " + PESOLORDO + " DOUBLE DEFAULT 0, " +
        NUMPEZZI + " DOUBLE DEFAULT 0, " + NUMCOLLI + " DOUBLE DEFAULT 0, " +
        DTSCADEN + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
        DTPESATA + " DATETIME DEFAULT '" + Globs.DEF_DATETIME + "', " +
        "PRIMARY KEY (" + CODE + "," + DATE + "," + NUM + "," + GROUP + "," + CLIFORTYPE + "," + CLIFORCODE + "," + RIGAMOV + "," + RIGAPES + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    /**
     * The _keys index covers the first four document parts, so all weighings of a document are
     * found without the subject or line.
     */
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + "," + DATE + "," + NUM + "," + GROUP + ")" +
        ", ADD INDEX " + CODEPRO + " (" + CODEPRO + ")";

    /**
     * Returns the weighings of the document, ordered by line and weighing, with the cursor on the
     * first one; null when there is none, on a closed connection or a SQL error. Each null argument
     * drops its condition. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String code, String date, Integer num, String group, Integer clifortype, Integer cliforcode, Integer rigamov, Integer rigapes) {
        // ps is declared before the try so the catch block can close it.
        PreparedStatement ps = null;
        try {
            if (conn == null || conn.isClosed()) return null;
            // vals and cols are parallel arrays; both loops below walk them in the same order so
            // each ? gets its value. For code "A" and num 5 with all else null, the query is
            // "WHERE movpes_code = ? AND movpes_num = ?", binding "A" to 1 and 5 to 2.
            Object[] vals = { code, date, num, group, clifortype, cliforcode, rigamov, rigapes };
            String[] cols = { CODE, DATE, NUM, GROUP, CLIFORTYPE, CLIFORCODE, RIGAMOV, RIGAPES };
            String where = "";
            for (int x = 0; x < cols.length; x++)
                if (vals[x] != null) where += " @AND " + cols[x] + " = ?";
            where = where.replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
            ps = conn.prepareStatement("SELECT * FROM " + TABLE + where + " ORDER BY " + RIGAMOV + "," + RIGAPES,
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int p = 1;
            for (Object val : vals)
                if (val != null) ps.setObject(p++, val);
            ResultSet rs = ps.executeQuery();
            // On a match the statement stays open, because closing it would also close the
            // returned result set.
            if (rs.first()) return rs;
            ps.close();
            return null;
        } catch (SQLException err) {
            // An error while closing is ignored so the method still returns null.
            if (ps != null) try { ps.close(); } catch (SQLException e) {}
            return null;
        }
    }
}
