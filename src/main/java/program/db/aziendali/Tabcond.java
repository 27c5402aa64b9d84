/*
 * Holds the column names and DDL for the tabcond table, plus lookup helpers for Swing forms.
 * findrecord runs a parameterised SELECT by code and returns an open result set already on its
 * first row. findrecord_obj uses it to fill a label with the row's NOME and COGNOME. btnrecord_obj
 * wires a button whose click opens the list dialog through lista, optionally bounded by a second
 * field's code, and copies the chosen code and name back into the form.
 */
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

public class Tabcond {
    
    /**
     * Not final, so other code can reassign it; it starts as Database.DBAZI.
     */
    public static int DB_TYPE = Database.DBAZI;
    
    public static final String TABLE = "tabcond";
    public static final String CODE = "tabcond_code";
    public static final String NOME = "tabcond_nome";
    public static final String COGNOME = "tabcond_cognome";
    public static final String TELEFONO_1 = "tabcond_telefono_1";
    public static final String TELEFONO_2 = "tabcond_telefono_2";
    public static final String EMAIL = "tabcond_email";
    public static final String TARGA = "tabcond_targa";
    public static final String DIRETTO = "tabcond_diretto";
    public static final String MATRICOLA = "tabcond_matricola";
    public static final String NOTE = "tabcond_note";
            

    /**
     * IF NOT EXISTS lets this run against an existing table without error. Every column except the
     * code has a default, so an insert only needs to supply the code. The code is the primary key
     * and uses the collation in Database.DB_COLLATE_CI.
     */
    public static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE + " "+ "("
            + CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI +" NOT NULL DEFAULT '', "
            + NOME + " VARCHAR(80) DEFAULT '', "
            + COGNOME + " VARCHAR(60) DEFAULT '', "
            + TELEFONO_1 + " VARCHAR(20) DEFAULT '', "
            + TELEFONO_2 + " VARCHAR(20) DEFAULT '', "
            + EMAIL + " VARCHAR(60) DEFAULT '', "
            + TARGA + " VARCHAR(30) DEFAULT '', "
            + DIRETTO + " BOOL DEFAULT 0, "
            + MATRICOLA + " VARCHAR(20) DEFAULT '', "
            + NOTE + " VARCHAR(256) DEFAULT '', "
            + "PRIMARY KEY (" + CODE + ")"
            + ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";"; 
    
    /**
     * Must run after CREATE_TABLE, and only once per table, because the index names are fixed and
     * adding an index whose name already exists fails.
     */
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " "
            + "ADD INDEX " + NOME + " (" + NOME + "),  "
            + "ADD INDEX " + COGNOME + " (" + COGNOME + "),  "
            + "ADD INDEX " + EMAIL + " (" + EMAIL + "),  "
            + "ADD INDEX " + TARGA + " (" + TARGA + "),  "
            + "ADD INDEX " + TABLE + "_keys (" + CODE + ")";
    

    /**
     * Returns an open result set on the first matching row. Returns null when the connection is
     * null or closed, when no row matches, or when an SQLException occurs, which is swallowed.
     */
    public static ResultSet findrecord(Connection conn, String code) {
        ResultSet rs = null;
        try {
            if (conn == null || conn.isClosed()) {
                return null;
            }
            String where = "";
            // Each condition starts with the @AND marker; the first becomes WHERE and any later
            // ones AND. For example, code "A1" yields " WHERE tabcond_code = ?". A null code
            // leaves the query without WHERE, so the first row of the whole table comes back.
            if (code != null) {
                where += " @AND " + CODE + " = ?";
            }
            where = where.replaceFirst("@AND", "WHERE");
            where = where.replaceAll("@AND", "AND");

            String query = "SELECT * FROM " + TABLE + where;           
            PreparedStatement ps = conn.prepareStatement(query,
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // The statement closes itself once the returned result set is closed, so callers only
            // need to close the result set.
            ps.closeOnCompletion();

            int x = 1;
            if (code != null) {
                ps.setString(x++, code);
            }
            rs = ps.executeQuery();
            // first() leaves the cursor on a row, so callers read columns without calling next();
            // an empty result is closed here and null is returned.
            if (rs.first()) return rs;
            rs.close();
        } catch (SQLException err) {}
        return null;
    }
    /**
     * Shows strlbl (empty when null) and keeps it when the text field is empty. Otherwise shows
     * Globs.STR_NODATA, which is replaced by NOME and COGNOME joined by a space when the code is
     * found. objtxt and objlbl are dereferenced, so neither may be null.
     */
    public static void findrecord_obj(Connection conn, MyTextField objtxt, MyLabel objlbl, String strlbl) {
        if (strlbl == null) strlbl = "";
        objlbl.setText(strlbl);
        try {
            if (!objtxt.getText().isEmpty()) {
                final ResultSet tabcond = Tabcond.findrecord(conn, objtxt.getText());
                objlbl.setText(Globs.STR_NODATA);
                if (tabcond != null) {
                    objlbl.setText(tabcond.getString(NOME) + " "
                            + tabcond.getString(COGNOME));
                    tabcond.close();
                }
            }
        } catch (SQLException e) {Globs.gest_errore(null, e, true, false);}
    }

    public static void btnrecord_obj(final Connection conn, final String progname, MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
        // Removing the existing listeners first means a repeated call replaces the handler instead
        // of stacking a second dialog on each click.
        ActionListener[] al = objbtn.getActionListeners();
        for (int x = 0; x < al.length; x++) {
            objbtn.removeActionListener(al[x]);
        }
        objbtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (objtxt1 == null) return;
                objtxt1.requestFocusInWindow();
                ListParams lp = null;
                // A ListParams is built only when the second field and the filter are given;
                // otherwise lp stays null and lista creates a default one. If objtxt2 is visible
                // and holds "M05", filter 0 gives " @AND tabcond_code <= 'M05'"; any other filter
                // value gives >=.
                if (objtxt1 != null && objtxt2 != null && filter != null) {
                    lp = new ListParams(TABLE);
                    if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
                        if (filter.equals(0)) {
                            lp.WHERE = " @AND " + TABLE + "_code <= '" + objtxt2.getText() + "'";
                        } else {
                            lp.WHERE = " @AND " + TABLE + "_code >= '" + objtxt2.getText() + "'";
                        }
                    }
                }
                HashMap<String, String> valoresel = Tabcond.lista(conn, progname, "Lista dei Conducenti", lp);
                // An empty map leaves the form untouched.
                if (valoresel.size() != 0 && !valoresel.get(CODE).isEmpty()) {
                    objtxt1.setText(valoresel.get(CODE));
                    objlbl.setText(valoresel.get(NOME) + " " + valoresel.get(COGNOME));
                }               
            }
        });                
    }

    /**
     * Creates a ListParams for this table when none is passed. It overrides TITOLO only for a
     * non-null title, then returns the map from Popup_Lista.showDialog unchanged.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp) {
        if (lp == null) lp = new ListParams(TABLE);
        if (titolo != null) lp.TITOLO = titolo;
        HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
        return valoresel;
    }
}
