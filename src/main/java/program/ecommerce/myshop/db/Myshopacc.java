/*
 * Defines the table of shop accounts, each keyed by a short code and holding API host, user and
 * password, several short code columns, an integer column and a note, plus helpers to look rows up
 * from a form. Column names are built from the table name, so the CREATE statement, queries and
 * result-map keys all share one spelling. findrecord runs the keyed select. findrecord_obj uses it
 * to fill a description label, and btnrecord_obj wires a button that opens the list popup through
 * lista and copies the picked row back into the form.
 */
package program.ecommerce.myshop.db;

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

public class Myshopacc {

    /**
     * Not final, unlike the other constants, so other code can reassign it.
     */
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "myshopacc";

    public static final String CODE = TABLE + "_code";
    public static final String DESCRIPT = TABLE + "_descript";
    public static final String API_HOST = TABLE + "_api_host";
    public static final String API_USER = TABLE + "_api_user";
    public static final String API_PASS = TABLE + "_api_pass";
    public static final String CODELIS = TABLE + "_codelis";
    public static final String CODEDEP = TABLE + "_codedep";
    public static final String CODEDOCORD = TABLE + "_codedocord";
    public static final String CLIFORCAT1 = TABLE + "_cliforcat1";
    public static final String CLIFORCODE = TABLE + "_cliforcode";
    public static final String NOTE = TABLE + "_note";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
            + DESCRIPT + " VARCHAR(128) DEFAULT '', "
            + API_HOST + " VARCHAR(100) DEFAULT '', "
            + API_USER + " VARCHAR(60) DEFAULT '', "
            + API_PASS + " VARCHAR(60) DEFAULT '', "
            + CODELIS + " VARCHAR(10) DEFAULT '', "
            + CODEDEP + " VARCHAR(10) DEFAULT '', "
            + CODEDOCORD + " VARCHAR(10) DEFAULT '', "
            + CLIFORCAT1 + " VARCHAR(10) DEFAULT '', "
            + CLIFORCODE + " INT NOT NULL DEFAULT 0, "
            + NOTE + " VARCHAR(128) DEFAULT '', "
            + "PRIMARY KEY (" + CODE + ")"
            + ") ENGINE = " + Database.DB_ENGINE_INNODB
            + " DEFAULT CHARSET=" + Database.DB_CHARSET
            + " COLLATE=" + Database.DB_COLLATE_CI + ";";

    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + ")";

    /**
     * Returns a scrollable result set already on its first row, or null when the connection is
     * null or closed, no row matches, or an SQLException occurs, which is swallowed. A null code
     * adds no condition, so the first row of the whole table comes back. The caller must close the
     * set, and closing it also closes the statement.
     */
    public static ResultSet findrecord(Connection conn, String code) {

        ResultSet rs = null;
        try {

            if (conn == null || conn.isClosed()) {
                return null;
            }

            // Conditions use the @AND placeholder: the first becomes WHERE and any later ones AND.
            // For code "A1" this gives " WHERE myshopacc_code = ?".
            String where = Globs.DEF_STRING;
            if (code != null) {
                where += " @AND " + CODE + " = ?";
            }
            where = where.replaceFirst("@AND", "WHERE");
            where = where.replaceAll("@AND", "AND");

            String query = "SELECT * FROM " + TABLE + where;

            PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.closeOnCompletion();
            // Parameter position counter, so optional conditions are bound in the order they were
            // appended.
            int x = 1;
            if (code != null) {
                ps.setString(x++, code);
            }

            rs = ps.executeQuery();
            if (rs.first()) {
                return rs;
            }
            // Closing here when no row matched releases the statement through closeOnCompletion.
            rs.close();

        } catch (SQLException err) {

        }
        return null;
    }

    /**
     * The label first shows strlbl, or empty text when strlbl is null. If the field has text, the
     * label switches to Globs.STR_NODATA and then to the row's description when a row is found. An
     * empty field leaves strlbl showing.
     */
    public static void findrecord_obj(Connection conn, MyTextField objtxt, MyLabel objlbl, String strlbl) {
        if (strlbl == null) {
            strlbl = "";
        }
        objlbl.setText(strlbl);

        try {
            if (!objtxt.getText().isEmpty()) {
                ResultSet myshopacc = findrecord(conn, objtxt.getText());
                objlbl.setText(Globs.STR_NODATA);
                if (myshopacc != null) {
                    objlbl.setText(myshopacc.getString(DESCRIPT));
                    myshopacc.close();
                }
            }
        } catch (SQLException e) {
            Globs.gest_errore(null, e, true, false);
        }
    }

    public static void btnrecord_obj(Connection conn, String progname, MyButton objbtn, MyTextField objtxt1, MyTextField objtxt2, Integer filter, MyLabel objlbl) {
        // Drops earlier listeners, so calling this again on the same button does not stack several
        // popups.
        ActionListener[] al = objbtn.getActionListeners();
        for (int x = 0; x < al.length; x++) {
            objbtn.removeActionListener(al[x]);
        }
        objbtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (objtxt1 == null) {
                    return;
                }
                objtxt1.requestFocusInWindow();
                ListParams lp = null;
                // The code bound comes from the second field only when both fields and filter are
                // given and that field is visible and filled. Filter 0 lists codes up to that
                // value, and any other value lists codes from it. Otherwise lp stays null and
                // lista uses default parameters.
                if ((objtxt1 != null && objtxt2 != null && filter != null)) {
                    lp = new ListParams(TABLE);
                    if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
                        if (filter.equals(0)) { //<=
                            lp.WHERE = " @AND " + CODE + " <= '" + objtxt2.getText() + "'";
                        } else { //>=
                            lp.WHERE = " @AND " + CODE + " >= '" + objtxt2.getText() + "'";
                        }
                    }
                }
                HashMap<String, String> valoresel = lista(conn, progname, "Lista Account Myshop", lp);
                // An empty map or an empty code leaves the field and label unchanged.
                if (valoresel.size() != 0 && !(valoresel.get(CODE)).isEmpty()) {
                    objtxt1.setText(valoresel.get(CODE));
                    objlbl.setText(valoresel.get(DESCRIPT));
                }
            }
        });
    }

    /**
     * Creates default list parameters when none are passed and sets the title only when one is
     * given. The popup's selected-row map is returned as it is.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp) {
        if (lp == null) {
            lp = new ListParams(TABLE);
        }
        if (titolo != null) {
            lp.TITOLO = titolo;
        }
        HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
        return valoresel;
    }

}
