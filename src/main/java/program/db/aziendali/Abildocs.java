package program.db.aziendali;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import program.db.Database;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Documents each application may work on. The row with an empty DOC is the application's own;
 * each other row authorizes one document code, with the operations allowed on it (DOCAUT_...).
 * An application without document rows is not restricted.
 */
public class Abildocs {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "abildocs", APP = TABLE+"_app", DOC = TABLE+"_doc", DOCAUT_PRZ = TABLE+"_docaut_prz";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        APP + " VARCHAR(40) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        DOC + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        DOCAUT_PRZ + " BOOL DEFAULT 0, " + // cambio prezzi autorizzato
        "PRIMARY KEY (" + APP + "," + DOC + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + APP + "," + DOC + ")";

    /**
     * Returns the row of application app with the cursor on it, or null when it has none, on a
     * closed connection or a SQL error. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String app) {
        PreparedStatement ps = null;
        try {
            if (conn == null || conn.isClosed()) return null;
            ps = conn.prepareStatement("SELECT * FROM " + TABLE + " WHERE " + APP + " = ? AND " + DOC + " = ''",
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, app);
            ResultSet rs = ps.executeQuery();
            if (rs.first()) return rs;
            ps.close();
            return null;
        } catch (SQLException err) {
            if (ps != null) try { ps.close(); } catch (SQLException e) {}
            return null;
        }
    }

    /**
     * Returns the documents application app is authorized on, or null when it has none (no
     * restriction) or on a SQL error.
     */
    public static ArrayList<MyHashMap> getDocAut(Connection conn, String app) {
        try {
            if (conn == null || conn.isClosed()) return null;
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + " WHERE " + APP + " = ? AND " + DOC + " <> '' ORDER BY " + DOC,
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, app);
            ArrayList<MyHashMap> vett = DatabaseActions.getArrayListFromRS(ps.executeQuery(), null, true);
            ps.close();
            return vett == null || vett.isEmpty() ? null : vett;
        } catch (SQLException e) {
            Globs.gest_errore(null, e, true, false);
            return null;
        }
    }

    /**
     * True when document doc is in vett_doc and, with col given, the operation col is allowed on
     * it. Otherwise false, after a message when mex is true.
     */
    public static boolean checkDocAut(Component context, String doc, ArrayList<MyHashMap> vett_doc, String col, boolean mex) {
        for (MyHashMap row : vett_doc) {
            if (row.getString(DOC).equalsIgnoreCase(doc))
                if (col == null || row.getBoolean(col)) return true;
        }
        if (mex) Globs.mexbox(context, "Attenzione", "Utente non autorizzato ad operare sul documento " + doc + "!", JOptionPane.WARNING_MESSAGE);
        return false;
    }
}
