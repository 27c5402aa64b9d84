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
 * Comments (commenti) written into the documents. TYPE tells whom a comment belongs to and
 * CODETYPE names it: 0 = generic, 1 = a customer, 2 = a supplier (their codes), 3 = a product,
 * 4 = a document type.
 */
public class Commen {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "commen", TYPE = TABLE+"_type", CODETYPE = TABLE+"_codetype", CODE = TABLE+"_code", DESCRIPT = TABLE+"_descript"
              , TESTO = TABLE+"_testo";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        TYPE + " TINYINT NOT NULL DEFAULT 0, " +
        CODETYPE + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " NOT NULL DEFAULT '', " +
        CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        DESCRIPT + " VARCHAR(128) DEFAULT '', " +
        TESTO + " VARCHAR(2048) DEFAULT '', " +
        "PRIMARY KEY (" + TYPE + "," + CODETYPE + "," + CODE + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + TYPE + "," + CODETYPE + "," + CODE + ")" +
        ", ADD INDEX " + DESCRIPT + " (" + DESCRIPT + ")";

    /**
     * Returns the comment with the cursor on it, or null on no match, a closed connection or a SQL
     * error. Each null argument drops its condition. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String code, Integer type, String codetype) {
        try {
            if (conn == null || conn.isClosed()) return null;
            String where = "";
            if (code != null) where += " @AND " + CODE + " = ?";
            if (type != null) where += " @AND " + TYPE + " = ?";
            if (codetype != null) where += " @AND " + CODETYPE + " = ?";
            where = where.replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + where, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int x = 1;
            if (code != null) ps.setString(x++, code);
            if (type != null) ps.setInt(x++, type);
            if (codetype != null) ps.setString(x++, codetype);
            ResultSet rs = ps.executeQuery();
            if (rs.first()) return rs;
            rs.close();
            ps.close();
            return null;
        } catch (SQLException err) {
            return null;
        }
    }

    /**
     * Shows the comments of code, type and codetype; a null (or empty) value lists them all. A null
     * lp gets the table's default parameters; a null titolo keeps lp's title.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String code, Integer type, String codetype, ListParams lp) {
        if (lp == null) lp = new ListParams(TABLE);
        if (titolo != null) lp.TITOLO = titolo;
        if (code != null && !code.isEmpty()) lp.WHERE += " @AND " + CODE + " = '" + code.replace("\\", "\\\\").replace("'", "''") + "'";
        if (type != null) lp.WHERE += " @AND " + TYPE + " = " + type;
        if (codetype != null && !codetype.isEmpty()) lp.WHERE += " @AND " + CODETYPE + " = '" + codetype.replace("\\", "\\\\").replace("'", "''") + "'";
        return Popup_Lista.showDialog(conn, progname, TABLE, lp);
    }
}
