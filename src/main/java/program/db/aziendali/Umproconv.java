package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;

/**
 * Unit conversions of each product between its base unit (UMPRO_1) and another unit (UMPRO_2):
 * RAPPCONV_1 is the conversion factor and RAPPCONV_2 its reciprocal.
 */
public class Umproconv {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "umproconv", CODE = TABLE+"_code", UMPRO_1 = TABLE+"_umpro_1", UMPRO_2 = TABLE+"_umpro_2"
              , RAPPCONV_1 = TABLE+"_rappconv_1", RAPPCONV_2 = TABLE+"_rappconv_2";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODE + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " NOT NULL DEFAULT '', " +
        UMPRO_1 + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        UMPRO_2 + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        RAPPCONV_1 + " DOUBLE DEFAULT 0, " +
        RAPPCONV_2 + " DOUBLE DEFAULT 0, " +
        "PRIMARY KEY (" + CODE + "," + UMPRO_1 + "," + UMPRO_2 + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + "," + UMPRO_1 + "," + UMPRO_2 + ")";

    /**
     * Returns the conversions of product code, ordered by unit, with the cursor on the first one;
     * null when there is none, on a closed connection or a SQL error. A null unit drops its
     * condition. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String code, String umpro_1, String umpro_2) {
        PreparedStatement ps = null;
        try {
            if (conn == null || conn.isClosed()) return null;
            String where = "";
            if (code != null) where += " @AND " + CODE + " = ?";
            if (umpro_1 != null) where += " @AND " + UMPRO_1 + " = ?";
            if (umpro_2 != null) where += " @AND " + UMPRO_2 + " = ?";
            where = where.replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
            ps = conn.prepareStatement("SELECT * FROM " + TABLE + where + " ORDER BY " + UMPRO_1 + "," + UMPRO_2,
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int x = 1;
            if (code != null) ps.setString(x++, code);
            if (umpro_1 != null) ps.setString(x++, umpro_1);
            if (umpro_2 != null) ps.setString(x++, umpro_2);
            ResultSet rs = ps.executeQuery();
            if (rs.first()) return rs;
            ps.close();
            return null;
        } catch (SQLException err) {
            if (ps != null) try { ps.close(); } catch (SQLException e) {}
            return null;
        }
    }
}
