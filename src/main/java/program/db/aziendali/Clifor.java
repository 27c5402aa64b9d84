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
 * Customers and suppliers (clienti/fornitori). A subject is keyed by its type (TYPE_CLI or
 * TYPE_FOR) and a numeric code, so a customer and a supplier may share the same code.
 */
public class Clifor {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "clifor", CODETYPE = TABLE+"_codetype", CODE = TABLE+"_code"
              , RAGSOC = TABLE+"_ragsoc", RAGIND = TABLE+"_ragind", RAGNUM = TABLE+"_ragnum", RAGCAP = TABLE+"_ragcap", RAGCOM = TABLE+"_ragcom"
              , RAGPRV = TABLE+"_ragprv", RAGREG = TABLE+"_ragreg", RAGNAZ = TABLE+"_ragnaz", RAGPIVA = TABLE+"_ragpiva", RAGCF = TABLE+"_ragcf"
              , RAGPRIVAT = TABLE+"_ragprivat", COGNOME = TABLE+"_cognome", NOME = TABLE+"_nome", SESSO = TABLE+"_sesso", DTNASC = TABLE+"_dtnasc"
              , CITNASC = TABLE+"_citnasc", NAZNASC = TABLE+"_naznasc", TELEFONO_1 = TABLE+"_telefono_1", TELEFONO_2 = TABLE+"_telefono_2"
              , TELEFONO_3 = TABLE+"_telefono_3", TELEFONO_4 = TABLE+"_telefono_4", FAX_1 = TABLE+"_fax_1", EMAIL_GEN = TABLE+"_email_gen"
              , EMAIL_ORD = TABLE+"_email_ord", EMAIL_FAT = TABLE+"_email_fat", EMAIL_SOL = TABLE+"_email_sol", EMAIL_PRV = TABLE+"_email_prv"
              , EMAIL_PEC = TABLE+"_email_pec", NOTIF_DOC = TABLE+"_notif_doc", WEB = TABLE+"_web", CATEG_1 = TABLE+"_categ_1", CODAGE = TABLE+"_codage"
              , CODESIVA = TABLE+"_codesiva", CODLIS = TABLE+"_codlis", CODPAG = TABLE+"_codpag", CODPROVVIG = TABLE+"_codprovvig", CODSCO = TABLE+"_codsco"
              , SCONTO_1 = TABLE+"_sconto_1", SCONTO_2 = TABLE+"_sconto_2", SCONTO_3 = TABLE+"_sconto_3", MASTRO = TABLE+"_mastro", CONTO = TABLE+"_conto"
              , ALLIVA = TABLE+"_alliva", INTRASTAT = TABLE+"_intrastat", RAGGRDDT = TABLE+"_raggrddt", RAGGRORD = TABLE+"_raggrord"
              , ESPDDT = TABLE+"_espddt", ESPORD = TABLE+"_espord", DTESP = TABLE+"_dtesp", FTELCODE = TABLE+"_ftelcode", FTELSOGG = TABLE+"_ftelsogg"
              , MACAZI = TABLE+"_macazi", STATUS = TABLE+"_status", TABUCC128 = TABLE+"_tabucc128", PARAMPERS_1 = TABLE+"_parampers_1"
              , PARAMPERS_2 = TABLE+"_parampers_2", PARAMPERS_3 = TABLE+"_parampers_3", DTCREAZ = TABLE+"_dtcreaz", NOTE = TABLE+"_note";
    public static final int TYPE_CLI = 0, TYPE_FOR = 1; // CODETYPE: cliente, fornitore
    public static final int STATUS_NONATT = 1; // STATUS: 0 = attivo, 1 = non attivo
    public static final int FTELSOGG_PA = 1, FTELSOGG_PR = 2; // FTELSOGG: 0 = impresa, 1 = pubblica amministrazione, 2 = privato

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODETYPE + " TINYINT NOT NULL DEFAULT 0, " +
        CODE + " INT NOT NULL DEFAULT 0, " +
        RAGSOC + " VARCHAR(80) DEFAULT '', " +
        RAGIND + " VARCHAR(60) DEFAULT '', " +
        RAGNUM + " VARCHAR(10) DEFAULT '', " +
        RAGCAP + " VARCHAR(10) DEFAULT '', " +
        RAGCOM + " VARCHAR(60) DEFAULT '', " +
        RAGPRV + " VARCHAR(40) DEFAULT '', " +
        RAGREG + " VARCHAR(10) DEFAULT '', " +
        RAGNAZ + " VARCHAR(10) DEFAULT '', " +
        RAGPIVA + " VARCHAR(20) DEFAULT '', " +
        RAGCF + " VARCHAR(20) DEFAULT '', " +
        RAGPRIVAT + " BOOL DEFAULT 0, " +
        COGNOME + " VARCHAR(40) DEFAULT '', " +
        NOME + " VARCHAR(40) DEFAULT '', " +
        SESSO + " TINYINT DEFAULT 0, " +
        DTNASC + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
        CITNASC + " VARCHAR(60) DEFAULT '', " +
        NAZNASC + " VARCHAR(10) DEFAULT '', " +
        TELEFONO_1 + " VARCHAR(20) DEFAULT '', " +
        TELEFONO_2 + " VARCHAR(20) DEFAULT '', " +
        TELEFONO_3 + " VARCHAR(20) DEFAULT '', " +
        TELEFONO_4 + " VARCHAR(20) DEFAULT '', " +
        FAX_1 + " VARCHAR(20) DEFAULT '', " +
        EMAIL_GEN + " VARCHAR(100) DEFAULT '', " +
        EMAIL_ORD + " VARCHAR(100) DEFAULT '', " +
        EMAIL_FAT + " VARCHAR(100) DEFAULT '', " +
        EMAIL_SOL + " VARCHAR(100) DEFAULT '', " +
        EMAIL_PRV + " VARCHAR(100) DEFAULT '', " +
        EMAIL_PEC + " VARCHAR(100) DEFAULT '', " +
        NOTIF_DOC + " BOOL DEFAULT 1, " +
        WEB + " VARCHAR(80) DEFAULT '', " +
        CATEG_1 + " VARCHAR(10) DEFAULT '', " +
        CODAGE + " VARCHAR(10) DEFAULT '', " +
        CODESIVA + " VARCHAR(10) DEFAULT '', " +
        CODLIS + " VARCHAR(10) DEFAULT '', " +
        CODPAG + " VARCHAR(10) DEFAULT '', " +
        CODPROVVIG + " VARCHAR(10) DEFAULT '', " +
        CODSCO + " VARCHAR(10) DEFAULT '', " +
        SCONTO_1 + " DOUBLE DEFAULT 0, " +
        SCONTO_2 + " DOUBLE DEFAULT 0, " +
        SCONTO_3 + " DOUBLE DEFAULT 0, " +
        MASTRO + " INT DEFAULT 0, " +
        CONTO + " INT DEFAULT 0, " +
        ALLIVA + " BOOL DEFAULT 0, " +
        INTRASTAT + " BOOL DEFAULT 0, " +
        RAGGRDDT + " TINYINT DEFAULT 0, " +
        RAGGRORD + " TINYINT DEFAULT 0, " +
        ESPDDT + " DOUBLE DEFAULT 0, " +
        ESPORD + " DOUBLE DEFAULT 0, " +
        DTESP + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
        FTELCODE + " VARCHAR(7) DEFAULT '', " +
        FTELSOGG + " TINYINT DEFAULT 0, " +
        MACAZI + " VARCHAR(20) DEFAULT '', " +
        STATUS + " TINYINT DEFAULT 0, " +
        TABUCC128 + " VARCHAR(10) DEFAULT '', " +
        PARAMPERS_1 + " VARCHAR(100) DEFAULT '', " +
        PARAMPERS_2 + " VARCHAR(100) DEFAULT '', " +
        PARAMPERS_3 + " VARCHAR(100) DEFAULT '', " +
        DTCREAZ + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
        NOTE + " VARCHAR(1024) DEFAULT '', " +
        "PRIMARY KEY (" + CODETYPE + "," + CODE + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODETYPE + "," + CODE + ")" +
        ", ADD INDEX " + RAGSOC + " (" + RAGSOC + "), ADD INDEX " + RAGPIVA + " (" + RAGPIVA + "), ADD INDEX " + RAGCF + " (" + RAGCF + ")";

    /**
     * Returns the subject with the cursor on it, or null on no match, a closed connection or a SQL
     * error. A null type or code drops that condition. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, Integer codetype, Integer code) {
        try {
            if (conn == null || conn.isClosed()) return null;
            String where = "";
            if (codetype != null) where += " @AND " + CODETYPE + " = ?";
            if (code != null) where += " @AND " + CODE + " = ?";
            where = where.replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + where, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int x = 1;
            if (codetype != null) ps.setInt(x++, codetype);
            if (code != null) ps.setInt(x++, code);
            ResultSet rs = ps.executeQuery();
            if (rs.first()) return rs;
            ps.close();
            return null;
        } catch (SQLException err) {
            return null;
        }
    }

    /**
     * Returns, as text, a free code for a new subject of codetype: with last true the code after
     * the highest one in use, otherwise the lowest unused code from 1. Null on a SQL error.
     */
    public static String findNewCode(Connection conn, Integer codetype, boolean last) {
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT " + CODE + " FROM " + TABLE + " WHERE " + CODETYPE + " = ? ORDER BY " + CODE + (last ? " DESC LIMIT 1" : ""));
            ps.setInt(1, codetype);
            ResultSet rs = ps.executeQuery();
            int code = 1;
            if (last) {
                if (rs.next()) code = rs.getInt(1) + 1;
            } else {
                // codes come in ascending order: the first one past the expected value leaves a gap
                while (rs.next() && rs.getInt(1) <= code) {
                    if (rs.getInt(1) == code) code++;
                }
            }
            ps.close();
            return String.valueOf(code);
        } catch (SQLException e) {
            Globs.gest_errore(null, e, true, false);
            return null;
        }
    }

    /**
     * Shows strlbl while objtxt is empty, STR_NODATA when the subject is not found, otherwise its
     * company name.
     */
    public static void findrecord_obj(Connection conn, Integer codetype, MyTextField objtxt, MyLabel objlbl, String strlbl) {
        objlbl.setText(strlbl == null ? "" : strlbl);
        if (objtxt.getText().isEmpty()) return;
        objlbl.setText(Globs.STR_NODATA);
        try {
            ResultSet rs = findrecord(conn, codetype, objtxt.getInt());
            if (rs != null) {
                objlbl.setText(rs.getString(RAGSOC));
                rs.close();
            }
        } catch (SQLException e) {
            Globs.gest_errore(null, e, true, false);
        }
    }

    /**
     * Makes objbtn open the list of the subjects of codetype and copy the chosen code and company
     * name into objtxt1 and objlbl. With objtxt2 and filter given, filter 0 keeps the codes up to
     * objtxt2's value and any other value the codes from it on.
     */
    public static void btnrecord_obj(Connection conn, String progname, MyButton objbtn, final Integer codetype, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
        for (ActionListener al : objbtn.getActionListeners()) objbtn.removeActionListener(al);
        objbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (objtxt1 == null) return;
                objtxt1.requestFocusInWindow();
                ListParams lp = new ListParams(TABLE);
                if (objtxt2 != null && filter != null && objtxt2.isVisible() && !objtxt2.getText().isEmpty())
                    lp.WHERE = " @AND " + CODE + (filter.equals(0) ? " <= " : " >= ") + objtxt2.getInt();
                HashMap<String, String> valoresel = lista(conn, progname, codetype != null && codetype == TYPE_FOR ? "Lista Fornitori" : "Lista Clienti", codetype, lp);
                if (valoresel.size() != 0 && !valoresel.get(CODE).isEmpty()) {
                    objtxt1.setText(valoresel.get(CODE));
                    objlbl.setText(valoresel.get(RAGSOC));
                }
            }
        });
    }

    /**
     * Shows the list of the subjects of codetype (all types when null). A null lp gets the table's
     * default parameters; a null titolo keeps lp's title.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, Integer codetype, ListParams lp) {
        if (lp == null) lp = new ListParams(TABLE);
        if (titolo != null) lp.TITOLO = titolo;
        if (codetype != null) lp.WHERE += " @AND " + CODETYPE + " = " + codetype;
        return Popup_Lista.showDialog(conn, progname, TABLE, lp);
    }
}
