package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;

/**
 * Parameters of the electronic invoice (one row): how the invoices reach the exchange system (SdI),
 * and its PEC address or web service host.
 */
public class Felparams {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "felparams", SDICANALETYPE = TABLE+"_sdicanaletype", SDIPEC = TABLE+"_sdipec"
              , SDIWSHOST = TABLE+"_sdiwshost";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        SDICANALETYPE + " TINYINT DEFAULT 0, " + // 0=non impostato 1=PEC 2=FTP 3=web service
        SDIPEC + " VARCHAR(128) DEFAULT '', " + // indirizzo PEC del SdI (canale 1)
        SDIWSHOST + " VARCHAR(128) DEFAULT ''" + // host del web service del SdI (canale 3)
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";

    /**
     * Returns the parameters row with the cursor on it, or null when there is none, on a closed
     * connection or a SQL error. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn) {
        PreparedStatement ps = null;
        try {
            if (conn == null || conn.isClosed()) return null;
            ps = conn.prepareStatement("SELECT * FROM " + TABLE, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.closeOnCompletion();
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
