package program.db.aziendali;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyHashMap;
import program.globs.Popup_Lista;

/**
 * Numbering protocols (documents, internal animal numbers, slaughter numbers, INTRA lists): one
 * row per protocol code and year, holding the last number given. The numbering restarts each
 * year and a new year takes description and numbering type from the latest year of the code.
 */
public class Tabprot {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "tabprot", CODE = TABLE+"_code", ANNO = TABLE+"_anno", DESCRIPT = TABLE+"_descript", TYPENUM = TABLE+"_typenum"
              , LASTPROT = TABLE+"_lastprot";
    /**
     * Key that getLastCurrProt adds to the row: the next number to give (LASTPROT + 1).
     */
    public static final String CURRPROTINT = TABLE+"_currprotint";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        ANNO + " VARCHAR(4) NOT NULL DEFAULT '', " +
        DESCRIPT + " VARCHAR(128) DEFAULT '', " +
        TYPENUM + " TINYINT DEFAULT 0, " + // 0=automatica modificabile 1=automatica bloccata 2=manuale 3=assegnata dal protocollo
        LASTPROT + " INT DEFAULT 0, " +
        "PRIMARY KEY (" + CODE + "," + ANNO + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + "," + ANNO + "), ADD INDEX " + DESCRIPT + " (" + DESCRIPT + ")";

    /**
     * Returns the protocol row with the cursor on it, or null on no match, a closed connection or a
     * SQL error. A null code or anno drops that condition. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String code, String anno) {
        try {
            if (conn == null || conn.isClosed()) return null;
            String where = "";
            if (code != null) where += " @AND " + CODE + " = ?";
            if (anno != null) where += " @AND " + ANNO + " = ?";
            where = where.replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + where, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int x = 1;
            if (code != null) ps.setString(x++, code);
            if (anno != null) ps.setString(x++, anno);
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
     * Returns the protocol code of year anno with CURRPROTINT, the next number to give. A year not
     * yet numbered comes from the latest earlier year of the code, with LASTPROT 0. Null when the
     * code has no row up to anno or on a SQL error. doccode names the document being numbered; the
     * numbering is per protocol and year, so it does not change the result.
     */
    public static MyHashMap getLastCurrProt(Component context, Connection conn, String progname, String code, String anno, String doccode) {
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + " WHERE " + CODE + " = ? AND " + ANNO + " <= ? ORDER BY " + ANNO + " DESC LIMIT 1",
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, code);
            ps.setString(2, anno);
            ResultSet rs = ps.executeQuery();
            MyHashMap row = rs.first() ? DatabaseActions.getMyHashMapFromRS(rs) : null;
            ps.close();
            if (row == null) return null;
            if (!row.getString(ANNO).equals(anno)) {
                row.put(ANNO, anno);
                row.put(LASTPROT, 0);
            }
            row.put(CURRPROTINT, row.getInt(LASTPROT) + 1);
            return row;
        } catch (SQLException e) {
            Globs.gest_errore(context, e, true, false);
            return null;
        }
    }

    /**
     * Stores lastprot as the last number given by protocol code in year anno, creating the year
     * from the latest row of the code when missing. False on a SQL error (a code with no row, as
     * an empty one, changes nothing).
     */
    public static boolean setLastProt(Component context, Connection conn, String code, String anno, Integer lastprot) {
        try {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO " + TABLE + " (" + CODE + "," + ANNO + "," + DESCRIPT + "," + TYPENUM + "," + LASTPROT + ")" +
                " SELECT " + CODE + ", ?, " + DESCRIPT + "," + TYPENUM + ", ? FROM " + TABLE + " WHERE " + CODE + " = ? ORDER BY " + ANNO + " DESC LIMIT 1" +
                " ON DUPLICATE KEY UPDATE " + LASTPROT + " = ?");
            ps.setString(1, anno);
            ps.setInt(2, lastprot);
            ps.setString(3, code);
            ps.setInt(4, lastprot);
            ps.executeUpdate();
            ps.close();
            return true;
        } catch (SQLException e) {
            Globs.gest_errore(context, e, true, false);
            return false;
        }
    }

    /**
     * Shows the list of the protocols, of year anno when given. A null lp gets the table's default
     * parameters; a null titolo keeps lp's title.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String anno, ListParams lp) {
        if (lp == null) lp = new ListParams(TABLE);
        if (titolo != null) lp.TITOLO = titolo;
        if (anno != null && !anno.isEmpty()) lp.WHERE += " @AND " + ANNO + " = '" + anno.replace("\\", "\\\\").replace("'", "''") + "'";
        return Popup_Lista.showDialog(conn, progname, TABLE, lp);
    }
}
