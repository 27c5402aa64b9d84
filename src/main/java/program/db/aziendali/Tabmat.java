package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.ListParams;
import program.globs.Popup_Lista;

/**
 * Slaughterhouses and their authorizations (mattatoi): name, country and region, CE stamp, and
 * the supplier (ASLAIMA) the authorization was issued for with its issue number (ASLDIST).
 */
public class Tabmat {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "tabmat", CODE = TABLE+"_code", RAGSOC = TABLE+"_ragsoc", RAGNAZ = TABLE+"_ragnaz", RAGREG = TABLE+"_ragreg"
              , BOLCEMAC = TABLE+"_bolcemac", ASLAIMA = TABLE+"_aslaima", ASLDIST = TABLE+"_asldist";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        RAGSOC + " VARCHAR(80) DEFAULT '', " +
        RAGNAZ + " VARCHAR(10) DEFAULT '', " +
        RAGREG + " VARCHAR(10) DEFAULT '', " +
        BOLCEMAC + " VARCHAR(20) DEFAULT '', " + // bollo CE del macello
        ASLAIMA + " VARCHAR(20) DEFAULT '', " +
        ASLDIST + " VARCHAR(20) DEFAULT '', " +
        "PRIMARY KEY (" + CODE + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + "), ADD INDEX " + RAGSOC + " (" + RAGSOC + ")" +
        ", ADD INDEX " + ASLAIMA + " (" + ASLAIMA + ")";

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
            if (rs.first()) {
                ps.closeOnCompletion();
                return rs;
            }
            ps.close();
            return null;
        } catch (SQLException err) {
            return null;
        }
    }

    /**
     * A null lp gets the table's default parameters; a null titolo keeps lp's title.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp) {
        if (lp == null) lp = new ListParams(TABLE);
        if (titolo != null) lp.TITOLO = titolo;
        return Popup_Lista.showDialog(conn, progname, TABLE, lp);
    }
}
