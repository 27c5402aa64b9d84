package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;

/**
 * Chart of accounts (piano dei conti): mastro, conto and sottoconto, with the kind of subjects an
 * account collects (TYPECO).
 */
public class Pconti {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "pconti", MASTRO = TABLE+"_mastro", CONTO = TABLE+"_conto", SOTTOCONTO = TABLE+"_sottoconto"
              , DESCRIPT = TABLE+"_descript", TYPECO = TABLE+"_typeco";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        MASTRO + " INT NOT NULL DEFAULT 0, " +
        CONTO + " INT NOT NULL DEFAULT 0, " +
        SOTTOCONTO + " INT NOT NULL DEFAULT 0, " +
        DESCRIPT + " VARCHAR(128) DEFAULT '', " +
        TYPECO + " TINYINT DEFAULT 0, " + // 0=generico 1=clienti 2=fornitori
        "PRIMARY KEY (" + MASTRO + "," + CONTO + "," + SOTTOCONTO + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + MASTRO + "," + CONTO + "," + SOTTOCONTO + ")" +
        ", ADD INDEX " + DESCRIPT + " (" + DESCRIPT + ")";

    /**
     * Returns the first account, in account order, matching the given parts and type, with the
     * cursor on it; null when there is none, on a closed connection or a SQL error. Each null
     * argument drops its condition. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, Integer mastro, Integer conto, Integer sottoconto, Integer typeco) {
        PreparedStatement ps = null;
        try {
            if (conn == null || conn.isClosed()) return null;
            String where = "";
            if (mastro != null) where += " @AND " + MASTRO + " = ?";
            if (conto != null) where += " @AND " + CONTO + " = ?";
            if (sottoconto != null) where += " @AND " + SOTTOCONTO + " = ?";
            if (typeco != null) where += " @AND " + TYPECO + " = ?";
            where = where.replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
            ps = conn.prepareStatement("SELECT * FROM " + TABLE + where + " ORDER BY " + MASTRO + "," + CONTO + "," + SOTTOCONTO,
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int x = 1;
            if (mastro != null) ps.setInt(x++, mastro);
            if (conto != null) ps.setInt(x++, conto);
            if (sottoconto != null) ps.setInt(x++, sottoconto);
            if (typeco != null) ps.setInt(x++, typeco);
            ResultSet rs = ps.executeQuery();
            if (rs.first()) {
                ps.closeOnCompletion();
                return rs;
            }
            rs.close();
            ps.close();
            return null;
        } catch (SQLException err) {
            if (ps != null) try { ps.close(); } catch (SQLException e) {}
            return null;
        }
    }
}
