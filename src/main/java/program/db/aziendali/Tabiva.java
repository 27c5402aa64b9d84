/*
 * Defines the schema of a table keyed by a ten-character code, with lookups and Swing helpers over
 * it. findrecord and findpercaliq build a SELECT whose WHERE clause is assembled from "@AND"
 * placeholders, bind the parameters, and return a scrollable result already on its first row, or
 * null. findrecord_obj uses findrecord to put the description of the code typed in a text field
 * into a label. btnrecord_obj wires a button to lista, which opens a picker dialog; the chosen
 * code and description are copied back into the field and label.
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

public class Tabiva {
    /**
     * Not final, so any code can reassign which database the table belongs to.
     */
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "tabiva", CODE = TABLE+"_code", DESCRIPT = TABLE+"_descript", PERCALIQ = TABLE+"_percaliq", PERCAGRI = TABLE+"_percagri", PERCINDETR = TABLE+"_percindetr", CODEINDETR = TABLE+"_codeindetr", TYPEALIQ = TABLE+"_typealiq"
              , NATURAIVA = TABLE+"_naturaiva", ESCLALLEG = TABLE+"_esclalleg", TYPEOPER = TABLE+"_typeoper", PLAFOND = TABLE+"_plafond", REVCHARGE = TABLE+"_revcharge", NOTE = TABLE+"_note";
    /**
     * These values are what the TYPEALIQ column stores, and they must stay in step with the 0-5
     * legend in CREATE_TABLE.
     */
    public static final int TYPEALIQ_NORM = 0, TYPEALIQ_NOIMPO = 1, TYPEALIQ_INDETR = 2, TYPEALIQ_ESENTE = 3, TYPEALIQ_ESCLUS = 4, TYPEALIQ_SPLITP = 5; // Tipo aliquota
    public static final int TYPEOPER_NULL = 0, TYPEOPER_BENI = 1, TYPEOPER_SERV = 2, TYPEOPER_CESP = 3; // Tipo operazione
    public static final int PLAFOND_NULL = 0, PLAFOND_EXPORT = 1, PLAFOND_IMPORT = 2, PLAFOND_ACQINTERN = 3, PLAFOND_ACQINTRA = 4; // Codici plafond
    /**
     * CODE is the primary key, so each code appears at most once. IF NOT EXISTS makes a second run
     * leave an existing table untouched. The three percentage columns hold 0-100 values, not
     * fractions.
     */
    public static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
            CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+ // Codice
            DESCRIPT + " VARCHAR(128) DEFAULT '', "+ // Descrizione
            PERCALIQ + " DOUBLE DEFAULT 0, "+ // 0-100
            PERCAGRI + " DOUBLE DEFAULT 0, "+ // 0-100
            PERCINDETR + " DOUBLE DEFAULT 0, "+ // 0-100
            CODEINDETR + " VARCHAR(10) DEFAULT '', "+
            TYPEALIQ + " INT DEFAULT 0, "+ // 0=norm; 1=noimpo; 2=indetr; 3=esente; 4=esclus; 5=splitpayment
            NATURAIVA + " VARCHAR(10) DEFAULT '', "+
            ESCLALLEG + " BOOL DEFAULT 0, "+
            TYPEOPER + " INT DEFAULT 0, "+ // 0=null; 1=beni; 2=servizi; 3=cespiti
            PLAFOND + " INT DEFAULT 0, "+ // 0=NULL, 1=export, 2=import, 3=EromAcqIntern, 4=EromAcqIntra
            REVCHARGE + " BOOL DEFAULT 0, "+
            NOTE + " VARCHAR(256) DEFAULT '', "+
            "PRIMARY KEY ("+CODE+")"+
            ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
    
    /**
     * Unlike CREATE_TABLE, this has no existence guard, so a second run fails on the
     * already-present index names.
     */
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE +
                         " ADD INDEX " + TABLE + "_keys (" + CODE + ")" +
                         ",  ADD INDEX " + TABLE + "_descript (" + DESCRIPT + ")";

    
    /**
     * The returned cursor already sits on the first row, so callers read columns without calling
     * next(). Null means a missing or closed connection, no match, or an SQL error. A null code
     * adds no condition and selects the whole table. Because of closeOnCompletion, closing the
     * returned ResultSet also closes its statement, so the caller owns it.
     */
    public static ResultSet findrecord(Connection conn, String code) {
        ResultSet rs = null;
        try {
            if(conn == null || conn.isClosed()) return null;
            String where = Globs.DEF_STRING;
            if (code != null) where+=" @AND "+CODE+" = ?";

            where = where.replaceFirst("@AND", "WHERE");
            where = where.replaceAll("@AND","AND");
            String query =
                "SELECT * FROM " + TABLE + where;

            // The result set must be scrollable because first() is called below, and JDBC rejects
            // first() on a forward-only result set.
            PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.closeOnCompletion();

            // The bind index advances only when a condition was added, which keeps the bind order
            // equal to the placeholder order.
            int x = 1;
            if (code != null) ps.setString(x++, code);

            rs = ps.executeQuery();

            if (rs.first()) {
                return rs;
            } else {
                ps.close();
                return null;
            }

        } catch (SQLException err) {
            // Errors are swallowed, so to the caller an SQL failure looks the same as "not found".
            return null;
        }
    }
    
    /**
     * Works like findrecord but matches on the percentage column, which is not a key, so several
     * rows may come back, positioned on the first. A null percentage returns null rather than
     * selecting everything. Matching is exact DOUBLE equality, so 22.0 finds only rows stored as
     * exactly 22.0.
     */
    public static ResultSet findpercaliq(Connection conn, Double percaliq) {
        ResultSet rs = null;
        try {
            if(conn == null || conn.isClosed()) return null;
            if(percaliq == null) return null;
            String where = Globs.DEF_STRING;
            where+=" @AND "+PERCALIQ+" = ?";

            where = where.replaceFirst("@AND", "WHERE");
            where = where.replaceAll("@AND","AND");
            String query =
                "SELECT * FROM " + TABLE + where;

            PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.closeOnCompletion();

            int x = 1;
            // Unboxing is safe here because a null percaliq has already returned.
            ps.setDouble(x++, percaliq);

            rs = ps.executeQuery();

            if (rs.first()) {
                return rs;
            } else {
                ps.close();
                return null;
            }

        } catch (SQLException err) {
            return null;
        }
    }
    
    /**
     * The label first shows strlbl, with null treated as "". For a non-empty field it switches to
     * Globs.STR_NODATA and becomes the description only when a row is found. An empty field
     * therefore keeps strlbl, and an unknown code shows STR_NODATA.
     */
    public static void findrecord_obj(Connection conn, MyTextField objtxt, MyLabel objlbl, String strlbl) {
        if(strlbl == null) strlbl = "";
        objlbl.setText(strlbl);
        try {
            if (!objtxt.getText().isEmpty()) {
                ResultSet tabiva = Tabiva.findrecord(conn, objtxt.getText());
                objlbl.setText(Globs.STR_NODATA);
                if (tabiva != null) {
                    objlbl.setText(tabiva.getString(Tabiva.DESCRIPT));
                    // Closing the result also closes its statement, because closeOnCompletion was
                    // set in findrecord.
                    tabiva.close();
                }
            }
        } catch (SQLException e) {
            Globs.gest_errore(null, e, true, false);
        }
    }
        
    /**
     * Every listener already on the button is removed first, so calling this again for the same
     * button replaces the handler instead of stacking dialogs.
     */
    public static void btnrecord_obj(final Connection conn, final String progname, MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
        ActionListener[] al = objbtn.getActionListeners();
        for (int x = 0; x < al.length; x++) {
            objbtn.removeActionListener(al[x]);
        }
        objbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (objtxt1 == null) return;
                objtxt1.requestFocusInWindow();
                ListParams lp = null;
                // With objtxt2 and filter given, the list is bounded: filter 0 keeps codes <=
                // objtxt2's text, any other value keeps codes >=. For example, "B" with filter 0
                // lists codes up to "B". A hidden or empty objtxt2 leaves lp without a WHERE.
                if (objtxt1 != null && objtxt2 != null && filter != null) {
                    lp = new ListParams(Tabiva.TABLE);
                    if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
                        // escape del testo inserito nel filtro SQL
                        String limite = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
                        if (filter.equals(0)) {
                            lp.WHERE = " @AND " + Tabiva.CODE + " <= '" + limite + "'";
                        } else {
                            lp.WHERE = " @AND " + Tabiva.CODE + " >= '" + limite + "'";
                        }
                    }
                }
                HashMap<String, String> valoresel = Tabiva.lista(conn, progname, "Lista Codici Iva", lp);
                // The field and label change only when the dialog returns a non-empty map with a
                // non-empty code.
                if (valoresel.size() != 0 && !valoresel.get(Tabiva.CODE).isEmpty()) {
                    objtxt1.setText(valoresel.get(Tabiva.CODE));
                    objlbl.setText(valoresel.get(Tabiva.DESCRIPT));
                }
            }
        });
    }

    /**
     * Default parameters are created when lp is null. The title is overwritten only when titolo is
     * non-null, so a caller's own TITOLO survives a null titolo.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp) {
        if(lp==null) lp = new ListParams(Tabiva.TABLE);
        if(titolo != null) lp.TITOLO = titolo;
        HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, Tabiva.TABLE, lp);
        return valoresel;
    }
    
}
