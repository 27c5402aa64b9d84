package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import program.db.Database;
import program.db.generali.Utenti;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;

/**
 * Print layouts (coordinate di stampa). A layout is a code of a program (PROGR) and is made of
 * sections (TYPE): 0 is the general row (description, data table, format), 1 the fixed data, 2
 * the group header, 3 the detail line, 4 the group summary and 5 the final footer. Each row of a
 * section names in PARAM a column of the data (OBJECT 1) or a value the program computes (OBJECT
 * 2); type 1 rows fill the fixed values, the others the cyclic ones.
 * The layouts are shared by all companies and live in the general database, so every lookup runs
 * on Globs.DB.CONN_DBGEN whatever connection the caller holds.
 */
public class Coordi {
    public static int DB_TYPE = Database.DBGEN;
    public static final String TABLE = "coordi", CODE = TABLE+"_code", PROGR = TABLE+"_progr", TYPE = TABLE+"_type", RIGA = TABLE+"_riga"
              , UTENTE = TABLE+"_utente", OBJECT = TABLE+"_object", PARAM = TABLE+"_param", DESCRIPT = TABLE+"_descript"
              , TABLEGEN = TABLE+"_tablegen", FORMATO = TABLE+"_formato";
    public static final int OBJECT_COLDB = 1, OBJECT_VAR = 2; // OBJECT: colonna del database, variabile del programma

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODE + " VARCHAR(40) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        PROGR + " VARCHAR(40) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        TYPE + " TINYINT NOT NULL DEFAULT 0, " + // 0=generale 1=fissi 2=testata gruppo 3=corpo 4=riepilogo gruppo 5=finale
        RIGA + " INT NOT NULL DEFAULT 0, " +
        UTENTE + " VARCHAR(40) DEFAULT '', " + // '' = layout per tutti gli utenti
        OBJECT + " TINYINT DEFAULT 0, " +
        PARAM + " VARCHAR(128) DEFAULT '', " +
        DESCRIPT + " VARCHAR(128) DEFAULT '', " +
        TABLEGEN + " VARCHAR(128) DEFAULT '', " +
        FORMATO + " VARCHAR(200) DEFAULT '', " +
        "PRIMARY KEY (" + CODE + "," + PROGR + "," + TYPE + "," + RIGA + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + "," + PROGR + "," + TYPE + "," + RIGA + ")" +
        ", ADD INDEX " + DESCRIPT + " (" + DESCRIPT + ")";

    /**
     * Returns the rows of layout code of program progr in section type, ordered by RIGA, with the
     * cursor on the first one (scrollable, so callers rewind it with first()); null when there is
     * none or on a SQL error. Every null argument drops its condition; utente true keeps only the
     * layouts of the current user and the shared ones; objiniz..objfine bound OBJECT. The conn
     * argument is not used (see the class comment). The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String code, String progr, Integer type, Boolean utente, Integer objiniz, Integer objfine) {
        try {
            conn = Globs.DB.CONN_DBGEN;
            if (conn == null || conn.isClosed()) return null;
            boolean user = Boolean.TRUE.equals(utente);
            String where = "";
            if (code != null) where += " @AND " + CODE + " = ?";
            if (progr != null) where += " @AND " + PROGR + " = ?";
            if (type != null) where += " @AND " + TYPE + " = ?";
            if (user) where += " @AND (" + UTENTE + " = ? OR " + UTENTE + " = '')";
            if (objiniz != null) where += " @AND " + OBJECT + " >= ?";
            if (objfine != null) where += " @AND " + OBJECT + " <= ?";
            where = where.replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + where + " ORDER BY " + TYPE + "," + RIGA,
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int x = 1;
            if (code != null) ps.setString(x++, code);
            if (progr != null) ps.setString(x++, progr);
            if (type != null) ps.setInt(x++, type);
            if (user) ps.setString(x++, Globs.UTENTE.getString(Utenti.NAME));
            if (objiniz != null) ps.setInt(x++, objiniz);
            if (objfine != null) ps.setInt(x++, objfine);
            ResultSet rs = ps.executeQuery();
            if (rs.first()) return rs;
            return null;
        } catch (SQLException err) {
            return null;
        }
    }

    public static String getQuery(Connection conn, String code, String progr, String tablegen, ArrayList<String> fixcols, String join, String where, String groupby, String orderby) {
        return getQuery(conn, code, progr, tablegen, fixcols, join, where, groupby, orderby, false);
    }

    /**
     * Builds the query that reads the data of a layout from tablegen (plus join, when given): the
     * columns are fixcols followed by the database columns (OBJECT_COLDB) the layout prints that
     * fixcols lack, which are all there with "*". where may use the @AND markers; groupby and
     * orderby are column lists. totcount adds the number of result rows as column "totcount".
     */
    public static String getQuery(Connection conn, String code, String progr, String tablegen, ArrayList<String> fixcols, String join, String where, String groupby, String orderby, boolean totcount) {
        ArrayList<String> cols = new ArrayList<String>(fixcols);
        if (!cols.contains("*") && !Globs.checkNullEmpty(code)) {
            ResultSet rs = findrecord(conn, code, progr, null, null, OBJECT_COLDB, OBJECT_COLDB);
            try {
                while (rs != null && !rs.isAfterLast()) {
                    if (!rs.getString(PARAM).isEmpty() && !cols.contains(rs.getString(PARAM))) cols.add(rs.getString(PARAM));
                    rs.next();
                }
                if (rs != null) rs.close();
            } catch (SQLException e) {
                Globs.gest_errore(null, e, true, false);
            }
        }
        // the window count is taken after grouping, so it counts the rows the query returns
        if (totcount) cols.add("COUNT(*) OVER() AS totcount");
        String query = "SELECT " + String.join(",", cols) + " FROM " + tablegen;
        if (join != null) query += " " + join;
        if (where != null) query += " " + where.trim().replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
        if (!Globs.checkNullEmpty(groupby)) query += " GROUP BY " + groupby;
        if (!Globs.checkNullEmpty(orderby)) query += " ORDER BY " + orderby;
        return query;
    }

    /**
     * Shows the list of the layout rows, of section type when given (0 lists one row per layout).
     * A null lp gets the table's default parameters; a null titolo keeps lp's title.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, Integer type, ListParams lp) {
        if (lp == null) lp = new ListParams(TABLE);
        if (titolo != null) lp.TITOLO = titolo;
        if (type != null) lp.WHERE += " @AND " + TYPE + " = " + type;
        return Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, TABLE, lp);
    }
}
