package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;
import program.globs.Globs;

/**
 * Other management data (altri dati gestionali) of the electronic invoice attached to the
 * warehouse movement lines: one row (RIGAPRG) per datum of a line (RIGAMOV) of a document.
 */
public class Felmovmag {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "felmovmag", CODE = TABLE+"_code", DATE = TABLE+"_date", NUM = TABLE+"_num", GROUP = TABLE+"_group"
              , CLIFORTYPE = TABLE+"_clifortype", CLIFORCODE = TABLE+"_cliforcode", RIGAMOV = TABLE+"_rigamov", RIGAPRG = TABLE+"_rigaprg"
              , TYPE = TABLE+"_type", TIPODATO = TABLE+"_tipodato", RIFERTESTO = TABLE+"_rifertesto", RIFERNUMER = TABLE+"_rifernumer"
              , RIFERDATA = TABLE+"_riferdata";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        DATE + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " +
        NUM + " INT NOT NULL DEFAULT 0, " +
        GROUP + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        CLIFORTYPE + " TINYINT NOT NULL DEFAULT 0, " +
        CLIFORCODE + " INT NOT NULL DEFAULT 0, " +
        RIGAMOV + " INT NOT NULL DEFAULT 0, " +
        RIGAPRG + " INT NOT NULL DEFAULT 0, " +
        TYPE + " TINYINT DEFAULT 0, " +
        TIPODATO + " VARCHAR(10) DEFAULT '', " +
        RIFERTESTO + " VARCHAR(60) DEFAULT '', " +
        RIFERNUMER + " DOUBLE DEFAULT 0, " +
        RIFERDATA + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
        "PRIMARY KEY (" + CODE + "," + DATE + "," + NUM + "," + GROUP + "," + CLIFORTYPE + "," + CLIFORCODE + "," + RIGAMOV + "," + RIGAPRG + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + "," + DATE + "," + NUM + "," + GROUP + ")";

    /**
     * Returns the data rows of the document, ordered by line and row, with the cursor on the first
     * one; null when there is none, on a closed connection or a SQL error. Each null argument drops
     * its condition. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String code, String date, Integer num, String group, Integer clifortype, Integer cliforcode, Integer rigamov, Integer rigaprg) {
        try {
            if (conn == null || conn.isClosed()) return null;
            Object[] vals = { code, date, num, group, clifortype, cliforcode, rigamov, rigaprg };
            String[] cols = { CODE, DATE, NUM, GROUP, CLIFORTYPE, CLIFORCODE, RIGAMOV, RIGAPRG };
            String where = "";
            for (int x = 0; x < cols.length; x++)
                if (vals[x] != null) where += " @AND " + cols[x] + " = ?";
            where = where.replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + where + " ORDER BY " + RIGAMOV + "," + RIGAPRG,
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int p = 1;
            for (Object val : vals)
                if (val != null) ps.setObject(p++, val);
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
