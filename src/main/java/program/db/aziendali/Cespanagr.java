package program.db.aziendali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;

/**
 * Register of the fixed assets (cespiti), keyed by fiscal category, asset code and equipment code
 * (dotazione, '' for the asset itself), with the fiscal and civil depreciation values.
 */
public class Cespanagr {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "cespanagr", CODECATFISC = TABLE+"_codecatfisc", CODECESPITE = TABLE+"_codecespite", CODEDOTAZ = TABLE+"_codedotaz"
              , DESCCESPITE = TABLE+"_desccespite", DESCDOTAZ = TABLE+"_descdotaz", COSTOSTORICO = TABLE+"_costostorico"
              , DTINIZUTIL_FIS = TABLE+"_dtinizutil_fis", VALCESPITE_FIS = TABLE+"_valcespite_fis", VALAMMORT_FIS = TABLE+"_valammort_fis"
              , FONDOAMMORT_FIS = TABLE+"_fondoammort_fis", RESIDAMMORT_FIS = TABLE+"_residammort_fis"
              , DTINIZUTIL_CIV = TABLE+"_dtinizutil_civ", VALCESPITE_CIV = TABLE+"_valcespite_civ", VALAMMORT_CIV = TABLE+"_valammort_civ"
              , FONDOAMMORT_CIV = TABLE+"_fondoammort_civ", RESIDAMMORT_CIV = TABLE+"_residammort_civ", VENFATTDT = TABLE+"_venfattdt";
    public static final int TYPE_DOTAZ = 1; // lookups on the equipment (0: on the asset)

    /**
     * The start-of-use dates are NULL until set: an asset without one is not depreciated.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODECATFISC + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        CODECESPITE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        CODEDOTAZ + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        DESCCESPITE + " VARCHAR(128) DEFAULT '', " +
        DESCDOTAZ + " VARCHAR(128) DEFAULT '', " +
        COSTOSTORICO + " DOUBLE DEFAULT 0, " +
        DTINIZUTIL_FIS + " DATE DEFAULT NULL, " +
        VALCESPITE_FIS + " DOUBLE DEFAULT 0, " + VALAMMORT_FIS + " DOUBLE DEFAULT 0, " + FONDOAMMORT_FIS + " DOUBLE DEFAULT 0, " + RESIDAMMORT_FIS + " DOUBLE DEFAULT 0, " +
        DTINIZUTIL_CIV + " DATE DEFAULT NULL, " +
        VALCESPITE_CIV + " DOUBLE DEFAULT 0, " + VALAMMORT_CIV + " DOUBLE DEFAULT 0, " + FONDOAMMORT_CIV + " DOUBLE DEFAULT 0, " + RESIDAMMORT_CIV + " DOUBLE DEFAULT 0, " +
        VENFATTDT + " DATE DEFAULT '" + Globs.DEF_DATE + "', " + // data fattura di vendita
        "PRIMARY KEY (" + CODECATFISC + "," + CODECESPITE + "," + CODEDOTAZ + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODECATFISC + "," + CODECESPITE + "," + CODEDOTAZ + ")" +
        ", ADD INDEX " + DESCCESPITE + " (" + DESCCESPITE + ")";

    /**
     * Returns the row with the cursor on it, or null on no match, a closed connection or a SQL
     * error. Each null key part drops its condition. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String codecatfisc, String codecespite, String codedotaz) {
        try {
            if (conn == null || conn.isClosed()) return null;
            String where = "";
            if (codecatfisc != null) where += " @AND " + CODECATFISC + " = ?";
            if (codecespite != null) where += " @AND " + CODECESPITE + " = ?";
            if (codedotaz != null) where += " @AND " + CODEDOTAZ + " = ?";
            where = where.replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + where, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int x = 1;
            if (codecatfisc != null) ps.setString(x++, codecatfisc);
            if (codecespite != null) ps.setString(x++, codecespite);
            if (codedotaz != null) ps.setString(x++, codedotaz);
            ResultSet rs = ps.executeQuery();
            if (rs.first()) { ps.closeOnCompletion(); return rs; }
            ps.close();
            return null;
        } catch (SQLException err) {
            return null;
        }
    }

    /**
     * Describes in objlbl the asset objtxtcode of category objtxtcat (type 0) or its
     * equipment objtxtdotaz (TYPE_DOTAZ): strlbl while the looked-up code is empty, STR_NODATA
     * when it is not found.
     */
    public static void findrecord_obj(Connection conn, MyTextField objtxtcat, MyTextField objtxtcode, MyTextField objtxtdotaz, int type, MyLabel objlbl, String strlbl) {
        MyTextField objtxt = type == TYPE_DOTAZ ? objtxtdotaz : objtxtcode;
        objlbl.setText(strlbl == null ? "" : strlbl);
        if (objtxt.getText().isEmpty()) return;
        objlbl.setText(Globs.STR_NODATA);
        try {
            ResultSet rs = findrecord(conn, objtxtcat.getText(), objtxtcode.getText(), type == TYPE_DOTAZ ? objtxtdotaz.getText() : null);
            if (rs != null) {
                objlbl.setText(rs.getString(type == TYPE_DOTAZ ? DESCDOTAZ : DESCCESPITE));
                rs.close();
            }
        } catch (SQLException e) {
            Globs.gest_errore(null, e, true, false);
        }
    }

    /**
     * Makes objbtn open the list of the assets (type 0) or equipment (TYPE_DOTAZ) of the
     * categories from objtxtcat1 to objtxtcat2, and copy the chosen code and description into
     * objtxt1 and objlbl. With objtxt2 filled, filter 0 keeps the codes up to its text and any other
     * value the codes from it on.
     */
    public static void btnrecord_obj(Connection conn, String progname, MyButton objbtn, final MyTextField objtxtcat1, final MyTextField objtxtcat2, final MyTextField objtxt1, final MyTextField objtxt2, final int type, final int filter, final MyLabel objlbl) {
        for (ActionListener al : objbtn.getActionListeners()) objbtn.removeActionListener(al);
        objbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (objtxt1 == null) return;
                objtxt1.requestFocusInWindow();
                String col = type == TYPE_DOTAZ ? CODEDOTAZ : CODECESPITE, desc = type == TYPE_DOTAZ ? DESCDOTAZ : DESCCESPITE;
                ListParams lp = new ListParams(TABLE);
                if (!objtxtcat1.getText().isEmpty()) lp.WHERE += " @AND " + CODECATFISC + " >= '" + escape(objtxtcat1.getText()) + "'";
                if (!objtxtcat2.getText().isEmpty()) lp.WHERE += " @AND " + CODECATFISC + " <= '" + escape(objtxtcat2.getText()) + "'";
                if (objtxt2 != null && objtxt2.isVisible() && !objtxt2.getText().isEmpty())
                    lp.WHERE += " @AND " + col + (filter == 0 ? " <= '" : " >= '") + escape(objtxt2.getText()) + "'";
                // the assets are listed once each, the equipment rows are those with a code
                if (type == TYPE_DOTAZ) lp.WHERE += " @AND " + CODEDOTAZ + " <> ''";
                else lp.GROUPBY = " GROUP BY " + CODECATFISC + "," + CODECESPITE;
                lp.TITOLO = type == TYPE_DOTAZ ? "Lista Dotazioni" : "Lista Cespiti";
                HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
                if (valoresel.size() != 0 && !valoresel.get(col).isEmpty()) {
                    objtxt1.setText(valoresel.get(col));
                    objlbl.setText(valoresel.get(desc));
                }
            }
        });
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
