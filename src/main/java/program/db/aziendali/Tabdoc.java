/*
 * Defines the tabdoc table: its column names, the integer codes stored in its TINYINT columns, and
 * the DDL that creates it. findrecord fetches a row by code as an open result set already on its
 * first row. getTypeDoc and findrecord_obj build on findrecord to return the TYPEDOC value or to
 * show DESCRIPT in a label. btnrecord_obj attaches a button handler that opens the list dialog
 * through lista, optionally bounded by another field's code, and copies the chosen code and
 * description back into the form.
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

public class Tabdoc {
    
    /**
     * Not final, so other code can reassign it; it starts as Database.DBAZI.
     */
    public static int DB_TYPE = Database.DBAZI;
    
    public static final String TABLE = "tabdoc";
    /**
     * Every column name carries the tabdoc_ prefix. btnrecord_obj relies on this when it builds
     * the filter column as TABLE + "_code", which equals this constant.
     */
    public static final String CODE = "tabdoc_code";
    public static final String DESCRIPT = "tabdoc_descript";
    public static final String TYPEDOC = "tabdoc_typedoc";
    public static final String CODEPROT = "tabdoc_codeprot";
    public static final String TYPEPREZ = "tabdoc_typeprez";
    public static final String CODECAUSMAG = "tabdoc_codecausmag";
    public static final String CODECAUSCON = "tabdoc_codecauscon";
    public static final String CONTRMERCI = "tabdoc_contrmerci";
    /**
     * The CONTR columns come in _MM, _CC and _SS triples. In CREATE_TABLE the _MM and _CC columns
     * are TINYINT and the _SS column is INT, all defaulting to 0.
     */
    public static final String CONTRSCONTI_MM = "tabdoc_contrsconti_mm";
    public static final String CONTRSCONTI_CC = "tabdoc_contrsconti_cc";
    public static final String CONTRSCONTI_SS = "tabdoc_contrsconti_ss";
    public static final String CONTRSCOTOT_MM = "tabdoc_contrscotot_mm";
    public static final String CONTRSCOTOT_CC = "tabdoc_contrscotot_cc";
    public static final String CONTRSCOTOT_SS = "tabdoc_contrscotot_ss";
    public static final String CONTROMAGGI_MM = "tabdoc_contromaggi_mm";
    public static final String CONTROMAGGI_CC = "tabdoc_contromaggi_cc";
    public static final String CONTROMAGGI_SS = "tabdoc_contromaggi_ss";
    public static final String CONTRSPEACC_MM = "tabdoc_contrspeacc_mm";
    public static final String CONTRSPEACC_CC = "tabdoc_contrspeacc_cc";
    public static final String CONTRSPEACC_SS = "tabdoc_contrspeacc_ss";
    public static final String CONTRSPETRA_MM = "tabdoc_contrspetra_mm";
    public static final String CONTRSPETRA_CC = "tabdoc_contrspetra_cc";
    public static final String CONTRSPETRA_SS = "tabdoc_contrspetra_ss";
    public static final String CONTRSPEESC_MM = "tabdoc_contrspeesc_mm";
    public static final String CONTRSPEESC_CC = "tabdoc_contrspeesc_cc";
    public static final String CONTRSPEESC_SS = "tabdoc_contrspeesc_ss";
    public static final String CONTRINCASS_MM = "tabdoc_contrincass_mm";
    public static final String CONTRINCASS_CC = "tabdoc_contrincass_cc";
    public static final String CONTRINCASS_SS = "tabdoc_contrincass_ss";
    public static final String CONTRRITACC_MM = "tabdoc_contrritacc_mm";
    public static final String CONTRRITACC_CC = "tabdoc_contrritacc_cc";
    public static final String CONTRRITACC_SS = "tabdoc_contrritacc_ss";
    public static final String IVASPEESC = "tabdoc_ivaspeesc";
    public static final String TRANSACE = "tabdoc_transace";
    public static final String REGIMECE = "tabdoc_regimece";
    public static final String FTELCODEDOC = "tabdoc_ftelcodedoc";
    public static final String FTELCODEPAG = "tabdoc_ftelcodepag";
    public static final String FTELEMITTYPE = "tabdoc_ftelemittype";
    public static final String FTELEMITFORN = "tabdoc_ftelemitforn";
    public static final String NOTE = "tabdoc_note";
   
    // TYPEDOC
    public static final int TYPEDOC_PREVENTIVO = 0;
    /**
     * Values stored in the TYPEDOC column, which is TINYINT with default 0, so a row inserted
     * without a type reads as TYPEDOC_PREVENTIVO; getTypeDoc returns these values as an Integer.
     */
    public static final int TYPEDOC_ORDINE = 1;
    public static final int TYPEDOC_BOLLA = 2;
    public static final int TYPEDOC_DDT = 3;
    public static final int TYPEDOC_FATTURA = 4;
    public static final int TYPEDOC_SCONTRINO = 5;
    public static final int TYPEDOC_CORRISPETTIVO = 6;
    public static final int TYPEDOC_NOTACREDITO = 7;
    public static final int TYPEDOC_NOTADEBITO = 8;
    public static final int TYPEDOC_INVENTARIO = 9;
    public static final int TYPEDOC_INTERNO = 10;
    public static final int TYPEDOC_RAPPORTINT = 11;
    /**
     * Numbering jumps from 11 to 50 for this group, which runs 50 to 61. TYPEDOC_DOCDOCNUM (12) is
     * one past the last value of the first group. TYPEDOC_DOCPAGNUM (50) equals TYPEDOC_BONIFICO,
     * the first value of this group.
     */
    public static final int TYPEDOC_BONIFICO = 50;
    public static final int TYPEDOC_CONTANTE = 51;
    public static final int TYPEDOC_ASSEGNO = 52;
    public static final int TYPEDOC_RIEPEFFETTO = 53;
    public static final int TYPEDOC_RIMDIRETTA = 54;
    public static final int TYPEDOC_RIBA = 55;
    public static final int TYPEDOC_TRATTA = 56;
    public static final int TYPEDOC_BOLLBANC = 57;
    public static final int TYPEDOC_BOLLPOST = 58;
    public static final int TYPEDOC_CARTAPAG = 59;
    public static final int TYPEDOC_RID = 60;
    public static final int TYPEDOC_PAGOPA = 61;
    // DOCDOCNUM
    public static final int TYPEDOC_DOCDOCNUM = 12;
    // DOCPAGNUM
    public static final int TYPEDOC_DOCPAGNUM = 50;
    
    // TYPEPREZ
    public static final int TYPEPREZ_LISTCLIFOR = 0;
    /**
     * Values for the TYPEPREZ column, 0 to 14; its default 0 matches TYPEPREZ_LISTCLIFOR.
     */
    public static final int TYPEPREZ_LISTAZIEND = 1;
    public static final int TYPEPREZ_ULTPREZDOC = 2;
    public static final int TYPEPREZ_ULTPREZACQ = 3;
    public static final int TYPEPREZ_ULTPREZVEN = 4;
    public static final int TYPEPREZ_COSTOINVE = 5;
    public static final int TYPEPREZ_PREZMEDACQ = 6;
    public static final int TYPEPREZ_PREZMEDVEN = 7;
    public static final int TYPEPREZ_PREZMEDRESFOR = 8;
    public static final int TYPEPREZ_PREZMEDRESCLI = 9;
    public static final int TYPEPREZ_PREZMEDINPROD = 10;
    public static final int TYPEPREZ_PREZMEDDAPROD = 11;
    public static final int TYPEPREZ_PREZMEDDIMIN = 12;
    public static final int TYPEPREZ_PREZMEDAUMEN = 13;
    public static final int TYPEPREZ_PREZMEDSCARTI = 14;
    
    // TRANSAZIONI E CESSIONI
    public static final int TRANSACE_NOTCE = 0;
    /**
     * Values for the TRANSACE column, 0 to 9; its default 0 matches TRANSACE_NOTCE.
     */
    public static final int TRANSACE_ACQVEN = 1;
    public static final int TRANSACE_RESTMERCE = 2;
    public static final int TRANSACE_AIUTIGOV = 3;
    public static final int TRANSACE_LAVRIPPRE = 4;
    public static final int TRANSACE_LAVRIPPOST = 5;
    public static final int TRANSACE_TRASFPRO = 6;
    public static final int TRANSACE_PROGRINTERGOV = 7;
    public static final int TRANSACE_MATERCOSTR = 8;
    public static final int TRANSACE_ALTRE = 9;
    
    // REGIME DI ACCESSO A C.E.
    public static final int REGIMECE_NOTCE = 0;
    /**
     * Values for the REGIMECE column, 0 to 6; its default 0 matches REGIMECE_NOTCE.
     */
    public static final int REGIMECE_SPEDIZDEF = 1;
    public static final int REGIMECE_SPEDIZTEMP = 2;
    public static final int REGIMECE_RISPEDIZIONE = 3;
    public static final int REGIMECE_INTRODDEF = 4;
    public static final int REGIMECE_INTRODTEMP = 5;
    public static final int REGIMECE_RIINTRODUZIONE = 6;
    
    // FTELEMITTYPE
    public static final int FTELEMITTYPE_CEDENTE = 0;
    /**
     * Values for the FTELEMITTYPE column, 0 to 2; its default 0 matches FTELEMITTYPE_CEDENTE.
     */
    public static final int FTELEMITTYPE_CESSIONARIO = 1;
    public static final int FTELEMITTYPE_TERZOINTERM = 2;

    /**
     * Every int constant above, 61 at most, fits the signed TINYINT range of -128 to 127 used by
     * the columns that hold them. IF NOT EXISTS lets this run against an existing table without
     * error. All columns except the code have defaults, so an insert may supply only the code. The
     * code is the primary key and uses the collation in Database.DB_COLLATE_CI.
     */
    public static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE + " "+ "("
            + CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI +" NOT NULL DEFAULT '', "
            + DESCRIPT + " VARCHAR(128) DEFAULT '', "
            + TYPEDOC + " TINYINT DEFAULT 0, "
            + CODEPROT + " VARCHAR(10) DEFAULT '', "
            + TYPEPREZ + " TINYINT DEFAULT 0, "
            + CODECAUSMAG + " VARCHAR(10) DEFAULT '', "
            + CODECAUSCON + " VARCHAR(10) DEFAULT '', "
            + CONTRMERCI + " VARCHAR(1024) DEFAULT '', "
            + CONTRSCONTI_MM + " TINYINT DEFAULT 0, "
            + CONTRSCONTI_CC + " TINYINT DEFAULT 0, "
            + CONTRSCONTI_SS + " INT DEFAULT 0, "
            + CONTRSCOTOT_MM + " TINYINT DEFAULT 0, "
            + CONTRSCOTOT_CC + " TINYINT DEFAULT 0, "
            + CONTRSCOTOT_SS + " INT DEFAULT 0, "
            + CONTROMAGGI_MM + " TINYINT DEFAULT 0, "
            + CONTROMAGGI_CC + " TINYINT DEFAULT 0, "
            + CONTROMAGGI_SS + " INT DEFAULT 0, "
            + CONTRSPEACC_MM + " TINYINT DEFAULT 0, "
            + CONTRSPEACC_CC + " TINYINT DEFAULT 0, "
            + CONTRSPEACC_SS + " INT DEFAULT 0, "
            + CONTRSPETRA_MM + " TINYINT DEFAULT 0, "
            + CONTRSPETRA_CC + " TINYINT DEFAULT 0, "
            + CONTRSPETRA_SS + " INT DEFAULT 0, "
            + CONTRSPEESC_MM + " TINYINT DEFAULT 0, "
            + CONTRSPEESC_CC + " TINYINT DEFAULT 0, "
            + CONTRSPEESC_SS + " INT DEFAULT 0, "
            + CONTRINCASS_MM + " TINYINT DEFAULT 0, "
            + CONTRINCASS_CC + " TINYINT DEFAULT 0, "
            + CONTRINCASS_SS + " INT DEFAULT 0, "
            + CONTRRITACC_MM + " TINYINT DEFAULT 0, "
            + CONTRRITACC_CC + " TINYINT DEFAULT 0, "
            + CONTRRITACC_SS + " INT DEFAULT 0, "
            + IVASPEESC + " VARCHAR(10) DEFAULT '', "
            + TRANSACE + " TINYINT DEFAULT 0, "
            + REGIMECE + " TINYINT DEFAULT 0, "
            + FTELCODEDOC + " VARCHAR(10) DEFAULT '', "
            + FTELCODEPAG + " VARCHAR(10) DEFAULT '', "
            + FTELEMITTYPE + " TINYINT DEFAULT 0, "
            + FTELEMITFORN + " TINYINT DEFAULT 0, "
            + NOTE + " VARCHAR(256) DEFAULT '', "
            + "PRIMARY KEY (" + CODE + ")"
            + ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";"; 
    
    /**
     * Must run after CREATE_TABLE, and only once per table, because adding an index whose fixed
     * name already exists fails.
     */
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " "
            + "ADD INDEX " + TABLE + "_keys (" + CODE + "),  "
            + "ADD INDEX " + DESCRIPT + " (" + DESCRIPT + ")";
    
    /**
     * Returns a scrollable, read-only result set left on the first matching row, or null. Null
     * means the connection was null or closed, no row matched, or an SQLException occurred, which
     * is swallowed. The caller owns the result set and must close it.
     */
    public static ResultSet findrecord(Connection conn, String code) {
        ResultSet rs = null;
        try {
            if (conn == null || conn.isClosed()) {
                return null;
            }
            String where = "";
            // A non-null code adds " @AND tabdoc_code = ?", which replaceFirst turns into " WHERE
            // tabdoc_code = ?". A later condition would get AND instead. With a null code there is
            // no WHERE, and the first row of the whole table is returned.
            if (code != null) {
                where += " @AND " + CODE + " = ?";
            }
            where = where.replaceFirst("@AND", "WHERE");
            where = where.replaceAll("@AND", "AND");

            String query = "SELECT * FROM " + TABLE + where;           
            PreparedStatement ps = conn.prepareStatement(query,
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Because the statement closes once its result set is closed, closing the returned
            // result set releases both.
            ps.closeOnCompletion();

            // The parameter index advances in step with the conditions added above, so each ? gets
            // its value in order.
            int x = 1;
            if (code != null) {
                ps.setString(x++, code);
            }
            rs = ps.executeQuery();
            // first() places the cursor on the row, so callers read columns directly. When there
            // is no row, the result set is closed here and the method falls through to null.
            if (rs.first()) return rs;
            rs.close();
        } catch (SQLException err) {}
        return null;
    }
    /**
     * Returns TYPEDOC as an Integer, or null when the connection is null or closed, findrecord
     * finds nothing, or an SQLException is thrown. Because findrecord already left the cursor on
     * the first row, the extra first() only re-confirms it. A null code makes findrecord read the
     * whole table, so the result is the TYPEDOC of the first row the database returns.
     */
    public static Integer getTypeDoc(Connection conn, String code) {
        Integer typedoc = null;
        try {
            if (conn == null || conn.isClosed()) {
                return null;
            }
            final ResultSet rs = Tabdoc.findrecord(conn, code);
            if (rs != null && rs.first()) {
                // getInt reads an SQL NULL as 0, which would match TYPEDOC_PREVENTIVO. The result
                // set is closed right after, since this method is its only user.
                typedoc = rs.getInt(TYPEDOC);
                rs.close();                
            } else return null;
        } catch (SQLException err) {return null;}
        return typedoc;
    }

    /**
     * Shows strlbl (empty when null) and keeps it for an empty text field. Otherwise it shows
     * Globs.STR_NODATA until a matching row replaces it with DESCRIPT, and then closes that row's
     * result set. objtxt and objlbl are dereferenced, so both must be non-null.
     */
    public static void findrecord_obj(Connection conn, MyTextField objtxt, MyLabel objlbl, String strlbl) {
        if (strlbl == null) strlbl = "";
        objlbl.setText(strlbl);
        try {
            if (!objtxt.getText().isEmpty()) {
                final ResultSet tabdoc = Tabdoc.findrecord(conn, objtxt.getText());
                objlbl.setText(Globs.STR_NODATA);
                if (tabdoc != null) {
                    objlbl.setText(tabdoc.getString(DESCRIPT));
                    tabdoc.close();
                }
            }
        } catch (SQLException e) {Globs.gest_errore(null, e, true, false);}
    }

    public static void btnrecord_obj(final Connection conn, final String progname, MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
        // All existing listeners are removed before adding the new one, so calling this again on
        // the same button swaps the handler rather than opening one dialog per registration.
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
                // The list is bounded only when objtxt2 and filter are both given and objtxt2 is
                // visible and non-empty. If objtxt2 holds "F10", filter 0 gives " @AND tabdoc_code
                // <= 'F10'" and any other value gives >=. Otherwise lp stays null, or holds no
                // WHERE, and lista shows the unfiltered table.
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
                HashMap<String, String> valoresel = Tabdoc.lista(conn, progname, "Lista Tabella Documenti", lp);
                // An empty map means nothing was chosen and the form is left as it is. A chosen
                // row with a non-empty code writes that code to objtxt1 and its DESCRIPT to
                // objlbl.
                if (valoresel.size() != 0 && !valoresel.get(CODE).isEmpty()) {
                    objtxt1.setText(valoresel.get(CODE));
                    objlbl.setText(valoresel.get(DESCRIPT));
                }               
            }
        });                
    }

    /**
     * Creates a ListParams for this table when none is passed and overrides TITOLO only when
     * titolo is non-null, so a caller's own title survives a null titolo. It then returns the map
     * from Popup_Lista.showDialog unchanged.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp) {
        if (lp == null) lp = new ListParams(TABLE);
        if (titolo != null) lp.TITOLO = titolo;
        HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
        return valoresel;
    }
}
