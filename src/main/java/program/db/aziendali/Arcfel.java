package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;
import program.globs.Globs;

/**
 * Archive of the electronic invoices: the XML file of each document (issued to a customer or
 * received from a supplier, CLIFORTYPE) with its e-invoice type (TD01...), keyed by the document.
 */
public class Arcfel {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "arcfel", CLIFORTYPE = TABLE+"_clifortype", DOCCODE = TABLE+"_doccode", DOCDATE = TABLE+"_docdate"
              , DOCNUM = TABLE+"_docnum", DOCGROUP = TABLE+"_docgroup", DOCTYPE = TABLE+"_doctype", XMLFILE = TABLE+"_xmlfile";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        DOCCODE + " VARCHAR(10) NOT NULL DEFAULT '', " +
        DOCDATE + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " +
        DOCNUM + " INT NOT NULL DEFAULT 0, " +
        DOCGROUP + " VARCHAR(10) NOT NULL DEFAULT '', " +
        CLIFORTYPE + " TINYINT DEFAULT 0, " +
        DOCTYPE + " VARCHAR(4) NOT NULL DEFAULT '', " +
        XMLFILE + " MEDIUMBLOB, " +
        "PRIMARY KEY (" + DOCCODE + "," + DOCDATE + "," + DOCNUM + "," + DOCGROUP + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";

    /**
     * Returns the row of the document (date in database format) with the cursor on it, or null
     * when there is none, on a closed connection or a SQL error. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String doccode, String docdate, int docnum, String docgroup) {
        try {
            if (conn == null || conn.isClosed()) return null;
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + " WHERE " + DOCCODE + " = ? AND " + DOCDATE + " = ? AND "
                    + DOCNUM + " = ? AND " + DOCGROUP + " = ?", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, doccode);
            ps.setString(2, docdate);
            ps.setInt(3, docnum);
            ps.setString(4, docgroup);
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
