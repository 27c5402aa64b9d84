package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;

/**
 * Composition of the finished products: for a finished product (CODE) up to 16 products of its
 * salting (CODEPROSAL_n), each with the weight tolerance of its weighing (TOLSAL_n).
 */
public class Prodcomp {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "prodcomp", CODE = TABLE+"_code", CODEPROSAL_ = TABLE+"_codeprosal_", TOLSAL_ = TABLE+"_tolsal_";
    private static final int NUM_PROSAL = 16;

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODE + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " NOT NULL DEFAULT '', " +
        cols() +
        "PRIMARY KEY (" + CODE + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + ")";

    private static String cols() {
        String cols = "";
        for (int x = 1; x <= NUM_PROSAL; x++) cols += CODEPROSAL_ + x + " VARCHAR(25) DEFAULT '', " + TOLSAL_ + x + " DOUBLE DEFAULT 0, ";
        return cols;
    }

    /**
     * Returns the composition of finished product code with the cursor on it, or null on no match,
     * a closed connection or a SQL error. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String code) {
        try {
            if (conn == null || conn.isClosed()) return null;
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + " WHERE " + CODE + " = ?", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, code);
            ResultSet rs = ps.executeQuery();
            if (rs.first()) {
                ps.closeOnCompletion();
                return rs;
            }
            rs.close();
            ps.close();
            return null;
        } catch (SQLException err) {
            return null;
        }
    }
}
