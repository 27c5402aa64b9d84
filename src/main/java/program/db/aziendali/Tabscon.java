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
 * Discount table crossing a product class (CODEPRO, named on the products) with a customer class
 * (CODECLF, named on the subjects); each pair has rows valid from a date. A row holds
 * the discounts PERCSCONT_1..6 (with the fifth or sixth set only the effective
 * discount SCONTEFFET is applied).
 */
public class Tabscon {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "tabscon", CODEPRO = TABLE+"_codepro", CODECLF = TABLE+"_codeclf", DTVALID = TABLE+"_dtvalid"
              , DESCPRO = TABLE+"_descpro", DESCCLF = TABLE+"_descclf"
              , PERCSCONT_ = TABLE+"_percscont_", SCONTEFFET = TABLE+"_sconteffet";
    public static final int TYPE_CLF = 2; // lookups on the customer class (1: on the product class)

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODEPRO + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        CODECLF + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        DTVALID + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " + // valida dalla data
        DESCPRO + " VARCHAR(128) DEFAULT '', " +
        DESCCLF + " VARCHAR(128) DEFAULT '', " +
        cols(PERCSCONT_, 6) + SCONTEFFET + " DOUBLE DEFAULT 0, " +
        "PRIMARY KEY (" + CODEPRO + "," + CODECLF + "," + DTVALID + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODEPRO + "," + CODECLF + "," + DTVALID + ")" +
        ", ADD INDEX " + CODECLF + " (" + CODECLF + ")";

    private static String cols(String prefix, int n) {
        String cols = "";
        for (int x = 1; x <= n; x++) cols += prefix + x + " DOUBLE DEFAULT 0, ";
        return cols;
    }

    /**
     * Returns the row of the two classes in force at daterif (DB format; null or empty takes the
     * latest), with the cursor on it, or null when there is none, on a closed connection or a SQL
     * error. A null class drops its condition. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String codepro, String codeclf, String daterif) {
        try {
            if (conn == null || conn.isClosed()) return null;
            boolean date = !Globs.checkNullEmptyDate(daterif);
            String where = "";
            if (codepro != null) where += " @AND " + CODEPRO + " = ?";
            if (codeclf != null) where += " @AND " + CODECLF + " = ?";
            if (date) where += " @AND " + DTVALID + " <= ?";
            where = where.replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + where + " ORDER BY " + DTVALID + " DESC",
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.closeOnCompletion();
            int x = 1;
            if (codepro != null) ps.setString(x++, codepro);
            if (codeclf != null) ps.setString(x++, codeclf);
            if (date) ps.setString(x++, daterif);
            ResultSet rs = ps.executeQuery();
            if (rs.first()) return rs;
            ps.close();
            return null;
        } catch (SQLException err) {
            return null;
        }
    }

    /**
     * Describes in objlbl the product class of objtxtpro (type 1) or the customer class of
     * objtxtclf (TYPE_CLF): strlbl while the class is empty, STR_NODATA when it is not found.
     */
    public static void findrecord_obj(Connection conn, int type, MyTextField objtxtpro, MyTextField objtxtclf, MyLabel objlbl, String strlbl) {
        MyTextField objtxt = type == TYPE_CLF ? objtxtclf : objtxtpro;
        objlbl.setText(strlbl == null ? "" : strlbl);
        if (objtxt.getText().isEmpty()) return;
        objlbl.setText(Globs.STR_NODATA);
        try {
            ResultSet rs = type == TYPE_CLF ? findrecord(conn, null, objtxt.getText(), null) : findrecord(conn, objtxt.getText(), null, null);
            if (rs != null) {
                objlbl.setText(rs.getString(type == TYPE_CLF ? DESCCLF : DESCPRO));
                rs.close();
            }
        } catch (SQLException e) {
            Globs.gest_errore(null, e, true, false);
        }
    }

    /**
     * Makes objbtn open the list of the product (type 1) or customer (TYPE_CLF) classes, one
     * entry each, limited to the rows of the classes in objtxtpro and objtxtclf when given, and
     * copy column col and the class description of the chosen row into objtxt and objlbl.
     */
    public static void btnrecord_obj(Connection conn, String progname, final int type, MyButton objbtn, final MyTextField objtxtpro, final String col, final MyTextField objtxtclf, final MyTextField objtxt, final MyLabel objlbl) {
        for (ActionListener al : objbtn.getActionListeners()) objbtn.removeActionListener(al);
        objbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (objtxt == null) return;
                objtxt.requestFocusInWindow();
                ListParams lp = new ListParams(TABLE);
                if (objtxtpro != null && !objtxtpro.getText().isEmpty())
                    lp.WHERE += " @AND " + CODEPRO + " = '" + objtxtpro.getText().replace("\\", "\\\\").replace("'", "''") + "'";
                if (objtxtclf != null && !objtxtclf.getText().isEmpty())
                    lp.WHERE += " @AND " + CODECLF + " = '" + objtxtclf.getText().replace("\\", "\\\\").replace("'", "''") + "'";
                lp.GROUPBY = " GROUP BY " + (type == TYPE_CLF ? CODECLF : CODEPRO);
                lp.TITOLO = "Lista Tabelle Sconti";
                HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
                if (valoresel.size() != 0 && !valoresel.get(col).isEmpty()) {
                    objtxt.setText(valoresel.get(col));
                    objlbl.setText(valoresel.get(type == TYPE_CLF ? DESCCLF : DESCPRO));
                }
            }
        });
    }
}
