package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;

/**
 * Fiscal groups of the fixed assets, code and description; the company names its group in
 * azienda_gruppocesp.
 */
public class Cespgrpfisc {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "cespgrpfisc", CODE = TABLE+"_code", DESCRIPT = TABLE+"_descript";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        DESCRIPT + " VARCHAR(128) DEFAULT '', " +
        "PRIMARY KEY (" + CODE + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + "), ADD INDEX " + DESCRIPT + " (" + DESCRIPT + ")";

    /**
     * Returns the row of code with the cursor on it, or null on no match, a closed connection or
     * a SQL error. A null code reads the first row of the table. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String code) {
        try {
            if (conn == null || conn.isClosed()) return null;
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + (code != null ? " WHERE " + CODE + " = ?" : ""),
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            if (code != null) ps.setString(1, code);
            ResultSet rs = ps.executeQuery();
            if (rs.first()) return rs;
            rs.close();
            ps.close();
            return null;
        } catch (SQLException err) {
            return null;
        }
    }
}
