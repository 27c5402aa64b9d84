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
 * Sales zones of the agents: code and description.
 */
public class Tabzone {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "tabzone", CODE = TABLE+"_code", DESCRIPT = TABLE+"_descript";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        DESCRIPT + " VARCHAR(128) DEFAULT '', " +
        "PRIMARY KEY (" + CODE + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + "), ADD INDEX " + DESCRIPT + " (" + DESCRIPT + ")";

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
            ps.closeOnCompletion();
            ResultSet rs = ps.executeQuery();
            if (rs.first()) return rs;
            ps.close();
            return null;
        } catch (SQLException err) {
            return null;
        }
    }

    /**
     * Shows strlbl while objtxt is empty, STR_NODATA when its code is not found, otherwise the
     * description of the code.
     */
    public static void findrecord_obj(Connection conn, MyTextField objtxt, MyLabel objlbl, String strlbl) {
        objlbl.setText(strlbl == null ? "" : strlbl);
        if (objtxt.getText().isEmpty()) return;
        objlbl.setText(Globs.STR_NODATA);
        try {
            ResultSet rs = findrecord(conn, objtxt.getText());
            if (rs != null) {
                objlbl.setText(rs.getString(DESCRIPT));
                rs.close();
            }
        } catch (SQLException e) {
            Globs.gest_errore(null, e, true, false);
        }
    }

    /**
     * Makes objbtn open the list and copy the chosen code and description into objtxt1 and
     * objlbl. With objtxt2 and filter given, filter 0 keeps the codes up to objtxt2's text and any
     * other value the codes from it on.
     */
    public static void btnrecord_obj(Connection conn, String progname, MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
        // earlier listeners are dropped, so a second call does not open two lists per click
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
                lp.TITOLO = "Lista Zone";
                HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
                // an empty map or code means nothing was chosen
                if (valoresel.size() != 0 && !valoresel.get(CODE).isEmpty()) {
                    objtxt1.setText(valoresel.get(CODE));
                    objlbl.setText(valoresel.get(DESCRIPT));
                }
            }
        });
    }
}
