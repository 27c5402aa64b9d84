package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;

/**
 * Filters of the promotional campaigns, tried in RIGA order: a filter compares a column
 * (FILTERCOL) of a product, subject or card (FILTERTAB 0, 1, 2) with FILTERVAL by mode FILTERMOD,
 * and when it holds the campaign gives its promotion (PROMOTYPE with its value and points).
 */
public class Promofiltri {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "promofiltri", PROMOCODE = TABLE+"_promocode", RIGA = TABLE+"_riga", FILTERTAB = TABLE+"_filtertab"
              , FILTERCOL = TABLE+"_filtercol", FILTERMOD = TABLE+"_filtermod", FILTERVAL = TABLE+"_filterval", PROMOTYPE = TABLE+"_promotype"
              , PROMOVAL_DEC = TABLE+"_promoval_dec", PROMOVAL_STR = TABLE+"_promoval_str", PROMOPUN_NUM = TABLE+"_promopun_num"
              , PROMOPUN_IMP = TABLE+"_promopun_imp";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        PROMOCODE + " VARCHAR(20) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        RIGA + " INT NOT NULL DEFAULT 0, " +
        FILTERTAB + " TINYINT DEFAULT 0, " + // 0=articoli 1=clienti/fornitori 2=promocard
        FILTERCOL + " VARCHAR(40) DEFAULT '', " +
        FILTERMOD + " TINYINT DEFAULT 0, " +
        FILTERVAL + " VARCHAR(128) DEFAULT '', " +
        PROMOTYPE + " TINYINT DEFAULT 0, " +
        PROMOVAL_DEC + " DOUBLE DEFAULT 0, " +
        PROMOVAL_STR + " VARCHAR(40) DEFAULT '', " +
        PROMOPUN_NUM + " DOUBLE DEFAULT 0, " +
        PROMOPUN_IMP + " DOUBLE DEFAULT 0, " +
        "PRIMARY KEY (" + PROMOCODE + "," + RIGA + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + PROMOCODE + "," + RIGA + ")";

    /**
     * Returns the filters of campaign promocode in RIGA order with the cursor on the first one, or
     * null when there is none, on a closed connection or a SQL error. The caller closes the result
     * set.
     */
    public static ResultSet findrecord(Connection conn, String promocode) {
        try {
            if (conn == null || conn.isClosed()) return null;
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + " WHERE " + PROMOCODE + " = ? ORDER BY " + RIGA,
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, promocode);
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
