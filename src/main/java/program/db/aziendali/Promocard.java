package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;

/**
 * Loyalty cards (promocard) given to the customers; the promotional filters may test any of their
 * columns.
 */
public class Promocard {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "promocard", CODE = TABLE+"_code", CLIFORCODE = TABLE+"_cliforcode";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODE + " VARCHAR(20) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        CLIFORCODE + " INT DEFAULT 0, " + // cliente titolare
        "PRIMARY KEY (" + CODE + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + "), ADD INDEX " + CLIFORCODE + " (" + CLIFORCODE + ")";

    /**
     * Returns the card with the cursor on it, or null on no match, a closed connection or a SQL
     * error. A null code or customer drops that condition; lock reads the card FOR UPDATE, for a
     * caller that changes it in its transaction. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String code, Integer cliforcode, boolean lock) {
        try {
            if (conn == null || conn.isClosed()) return null;
            String where = "";
            if (code != null) where += " @AND " + CODE + " = ?";
            if (cliforcode != null) where += " @AND " + CLIFORCODE + " = ?";
            where = where.replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + where + (lock ? " FOR UPDATE" : ""),
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int x = 1;
            if (code != null) ps.setString(x++, code);
            if (cliforcode != null) ps.setInt(x++, cliforcode);
            ResultSet rs = ps.executeQuery();
            ps.closeOnCompletion();
            if (rs.first()) return rs;
            rs.close();
            ps.close();
            return null;
        } catch (SQLException err) {
            return null;
        }
    }
}
