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
 * Price lists: one row per list code, subject (type 0 and code 0 for the general list) and
 * product, with the list's description and price settings repeated on each row.
 */
public class Listin {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "listin", CODE = TABLE+"_code", CLIFORTYPE = TABLE+"_clifortype", CLIFORCODE = TABLE+"_cliforcode"
              , CODEPRO = TABLE+"_codepro", DESCRIPT = TABLE+"_descript", UNITAMIS = TABLE+"_unitamis", LORDIVA = TABLE+"_lordiva"
              , ARROTOND = TABLE+"_arrotond", PREZATT = TABLE+"_prezatt", PREZMIN = TABLE+"_prezmin", SCONTOATT_1 = TABLE+"_scontoatt_1"
              , SCONTOATT_2 = TABLE+"_scontoatt_2", SCONTOATT_3 = TABLE+"_scontoatt_3", SCONTOATT_4 = TABLE+"_scontoatt_4"
              , QTASCON_1 = TABLE+"_qtascon_1", QTASCON_2 = TABLE+"_qtascon_2", QTASCON_3 = TABLE+"_qtascon_3", QTASCON_4 = TABLE+"_qtascon_4"
              , SCONQTA_1 = TABLE+"_sconqta_1", SCONQTA_2 = TABLE+"_sconqta_2", SCONQTA_3 = TABLE+"_sconqta_3", SCONQTA_4 = TABLE+"_sconqta_4"
              , PRENDI = TABLE+"_prendi", PAGHI = TABLE+"_paghi";
    private static final String[] PRICES = { PREZATT, PREZMIN, SCONTOATT_1, SCONTOATT_2, SCONTOATT_3, SCONTOATT_4, QTASCON_1, QTASCON_2, QTASCON_3,
        QTASCON_4, SCONQTA_1, SCONQTA_2, SCONQTA_3, SCONQTA_4 };

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        CLIFORTYPE + " TINYINT NOT NULL DEFAULT 0, " +
        CLIFORCODE + " INT NOT NULL DEFAULT 0, " +
        CODEPRO + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " NOT NULL DEFAULT '', " +
        DESCRIPT + " VARCHAR(128) DEFAULT '', " +
        UNITAMIS + " VARCHAR(10) DEFAULT '', " +
        LORDIVA + " BOOL DEFAULT 0, " + // prezzi ivati
        ARROTOND + " INT DEFAULT 10, " + // decimali di arrotondamento, 10 = nessun arrotondamento
        String.join(" DOUBLE DEFAULT 0, ", PRICES) + " DOUBLE DEFAULT 0, " +
        PRENDI + " INT DEFAULT 0, " + PAGHI + " INT DEFAULT 0, " + // offerta prendi N paghi M
        "PRIMARY KEY (" + CODE + "," + CLIFORTYPE + "," + CLIFORCODE + "," + CODEPRO + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + "," + CLIFORTYPE + "," + CLIFORCODE + "," + CODEPRO + ")" +
        ", ADD INDEX " + CODEPRO + " (" + CODEPRO + ")";

    /**
     * Returns the row with the cursor on it, or null on no match, a closed connection or a SQL
     * error. Each null argument drops its condition. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String code, Integer clifortype, Integer cliforcode, String codepro) {
        try {
            if (conn == null || conn.isClosed()) return null;
            String where = "";
            if (code != null) where += " @AND " + CODE + " = ?";
            if (clifortype != null) where += " @AND " + CLIFORTYPE + " = ?";
            if (cliforcode != null) where += " @AND " + CLIFORCODE + " = ?";
            if (codepro != null) where += " @AND " + CODEPRO + " = ?";
            where = where.replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + where, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int x = 1;
            if (code != null) ps.setString(x++, code);
            if (clifortype != null) ps.setInt(x++, clifortype);
            if (cliforcode != null) ps.setInt(x++, cliforcode);
            if (codepro != null) ps.setString(x++, codepro);
            ResultSet rs = ps.executeQuery();
            ps.closeOnCompletion();
            if (rs.first()) return rs;
            rs.close();
            return null;
        } catch (SQLException err) {
            return null;
        }
    }

    /**
     * Shows strlbl while objtxt is empty, STR_NODATA when the list code is not found, otherwise the
     * list's description.
     */
    public static void findrecord_obj(Connection conn, MyTextField objtxt, MyLabel objlbl, String strlbl) {
        objlbl.setText(strlbl == null ? "" : strlbl);
        if (objtxt.getText().isEmpty()) return;
        objlbl.setText(Globs.STR_NODATA);
        try {
            ResultSet rs = findrecord(conn, objtxt.getText(), null, null, null);
            if (rs != null) {
                objlbl.setText(rs.getString(DESCRIPT));
                rs.close();
            }
        } catch (SQLException e) {
            Globs.gest_errore(null, e, true, false);
        }
    }

    /**
     * Makes objbtn open the list of the price lists, one entry per code, and copy the chosen code
     * and description into objtxt1 and objlbl. With objtxt2 and filter given, filter 0 keeps the
     * codes up to objtxt2's text and any other value the codes from it on.
     */
    public static void btnrecord_obj(Connection conn, String progname, MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
        for (ActionListener al : objbtn.getActionListeners()) objbtn.removeActionListener(al);
        objbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (objtxt1 == null) return;
                objtxt1.requestFocusInWindow();
                ListParams lp = new ListParams(TABLE);
                if (objtxt2 != null && filter != null && objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
                    String limite = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
                    lp.WHERE = " @AND " + CODE + (filter.equals(0) ? " <= '" : " >= '") + limite + "'";
                }
                lp.GROUPBY = " GROUP BY " + CODE;
                lp.TITOLO = "Lista Listini";
                HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
                if (valoresel.size() != 0 && !valoresel.get(CODE).isEmpty()) {
                    objtxt1.setText(valoresel.get(CODE));
                    objlbl.setText(valoresel.get(DESCRIPT));
                }
            }
        });
    }
}
