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
        PreparedStatement ps = null;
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
            ps = conn.prepareStatement("SELECT * FROM " + TABLE + where + " ORDER BY " + TYPE + "," + RIGA,
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.closeOnCompletion();
            int x = 1;
            if (code != null) ps.setString(x++, code);
            if (progr != null) ps.setString(x++, progr);
            if (type != null) ps.setInt(x++, type);
            if (user) ps.setString(x++, Globs.UTENTE.getString(Utenti.NAME));
            if (objiniz != null) ps.setInt(x++, objiniz);
            if (objfine != null) ps.setInt(x++, objfine);
            ResultSet rs = ps.executeQuery();
            if (rs.first()) return rs;
            ps.close();
            return null;
        } catch (SQLException err) {
            try { if (ps != null) ps.close(); } catch (SQLException e) {}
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

    /**
     * The plainest layout of each report that prints through Print_Export: code, program, description,
     * data table, general format, then its rows as "type|object|param|format" (see Print_Export). The
     * certificate's layout (CERTMAC) is named by macspecie_layoutcert, the labels' (ETICHETTE) by the
     * layout the user chooses or parapps_layout.
     */
    public static final String[][] LAYOUTS = {
        {"CESP", "ces0680", "Ammortamento cespiti", "cespanagr JOIN cespmov ON cespmov_codecatfisc=cespanagr_codecatfisc AND cespmov_codecespite=cespanagr_codecespite", "top=30;bottom=280",
            "1|3|AMMORTAMENTO CESPITI|x=10;y=10;w=190;h=6;size=14;style=B", "1|2|DATAINIZ|x=10;y=20;w=30;h=5", "1|2|DATAFINE|x=45;y=20;w=30;h=5",
            "2|1|cespanagr_codecatfisc|x=10;y=2;w=40;h=5;style=B",
            "3|2|CC_DESCESDOT|x=10;y=0;w=90;h=5", "3|1|cespmov_typemov|x=105;y=0;w=10;h=5", "3|1|cespmov_impoquota|x=120;y=0;w=25;h=5;align=R",
            "3|1|cespmov_fondoammort|x=148;y=0;w=25;h=5;align=R", "3|1|cespmov_residammort|x=176;y=0;w=25;h=5;align=R",
            "4|3|Totale categoria|x=10;y=1;w=60;h=5;style=B", "4|2|CR_IMPOQUOTA|x=120;y=1;w=25;h=5;align=R;style=B"},
        {"INTRA", "con1200", "Comunicazione Intrastat", "intramov", "land=1;top=30;bottom=195",
            "1|3|COMUNICAZIONE INTRASTAT|x=10;y=10;w=277;h=6;size=14;style=B", "1|2|DFPERIODO|x=10;y=20;w=30;h=5", "1|2|ANNOELAB|x=45;y=20;w=15;h=5",
            "2|2|CT_DESCMOD|x=10;y=3;w=60;h=5;style=B", "2|2|CT_DESCSEZ|x=75;y=3;w=150;h=5;style=B", "2|2|CT_COL1|x=150;y=9;w=25;h=5",
            "2|2|CT_COL2|x=178;y=9;w=25;h=5", "2|2|CT_COL3|x=206;y=9;w=25;h=5", "2|2|CT_COL4|x=234;y=9;w=25;h=5",
            "3|2|CC_DOCDESC|x=10;y=0;w=60;h=5", "3|2|CC_CLIFORDESC|x=75;y=0;w=70;h=5", "3|2|CC_COL1|x=150;y=0;w=25;h=5", "3|2|CC_COL2|x=178;y=0;w=25;h=5",
            "3|2|CC_COL3|x=206;y=0;w=25;h=5", "3|2|CC_COL4|x=234;y=0;w=25;h=5", "3|1|intramov_importo|x=262;y=0;w=25;h=5;align=R",
            "4|2|CR_TOTSEZDESC|x=10;y=1;w=100;h=5;style=B", "4|2|CR_TOTSEZIMPO|x=262;y=1;w=25;h=5;align=R;style=B",
            "5|2|CF_TOTMODDESC|x=10;y=3;w=100;h=5;style=B", "5|2|CF_TOTMODIMPO|x=262;y=3;w=25;h=5;align=R;style=B"},
        {"CERTMAC", "", "Certificato di macellazione", "anacap", "page=A5;top=35;bottom=190",
            "1|3|CERTIFICATO DI MACELLAZIONE|x=10;y=10;w=128;h=6;size=14;style=B", "1|1|tesdoc_clifordesc|x=10;y=20;w=128;h=5",
            "3|1|anacap_codcapo|x=10;y=0;w=40;h=5", "3|1|anacap_sesso|x=55;y=0;w=25;h=5", "3|2|CC_ETAMESI|x=85;y=0;w=10;h=5;align=R", "3|1|anacap_lotmac|x=100;y=0;w=38;h=5"},
        {"ETICHETTE", "Popup_InsCapFor", "Etichette dei capi", "anacap", "pw=100;ph=60",
            "1|1|anacap_codcapo|x=5;y=5;w=90;h=6;style=B", "1|1|macmov_lotmac|x=5;y=15;w=90;h=5", "1|1|naznasc_descript|x=5;y=25;w=90;h=5"},
        {"ETICHETTE", "Popup_SezDett", "Etichette delle sezioni", "macmovsez", "pw=100;ph=60",
            "1|1|macmovsez_codepro|x=5;y=5;w=90;h=6;style=B", "1|2|CC_BARCODE_STR|x=5;y=15;w=90;h=5", "1|2|CC_TEMPERATURA|x=5;y=25;w=90;h=5"},
        {"ETICHETTE", "Popup_EvadOrdPeso", "Etichette dei colli", "movmag", "pw=100;ph=60",
            "1|1|movmag_codepro|x=5;y=5;w=90;h=6;style=B", "1|2|NUMCOLLO|x=5;y=15;w=20;h=5", "1|2|TOTCOLLI|x=30;y=15;w=20;h=5"},
        {"ETICHETTE", "Popup_EvadOrdPesate", "Etichette dei colli", "movmag", "pw=100;ph=60",
            "1|1|movmag_codepro|x=5;y=5;w=90;h=6;style=B", "1|2|NUMCOLLO|x=5;y=15;w=20;h=5", "1|2|TOTCOLLI|x=30;y=15;w=20;h=5"},
        {"SEZ", "sez1000", "Sezionamento", "macmovsez LEFT JOIN anacap ON anacap_specie=macmovsez_specie AND anacap_codcapo=macmovsez_codcapo AND anacap_anno=macmovsez_anno", "top=30;bottom=280",
            "1|3|SEZIONAMENTO|x=10;y=10;w=190;h=6;size=14;style=B", "1|2|DTSEZINIZ|x=10;y=20;w=30;h=5", "1|2|DTSEZFINE|x=45;y=20;w=30;h=5",
            "2|1|anacap_specie|x=10;y=2;w=40;h=5;style=B",
            "3|1|macmovsez_codepro|x=10;y=0;w=40;h=5", "3|1|macmovsez_lotsez|x=55;y=0;w=40;h=5", "3|1|SUM(macmovsez_numpezzi)|x=100;y=0;w=25;h=5;align=R",
            "3|1|SUM(macmovsez_quantita)|x=130;y=0;w=25;h=5;align=R",
            "5|3|Totale|x=10;y=3;w=60;h=5;style=B", "5|2|CF_NUMPEZZI|x=100;y=3;w=25;h=5;align=R;style=B", "5|2|CF_QUANTITA|x=130;y=3;w=25;h=5;align=R;style=B"},
        {"SEZCNF", "sez1100", "Confezionamento", "macmovcnf", "top=30;bottom=280",
            "1|3|CONFEZIONAMENTO|x=10;y=10;w=190;h=6;size=14;style=B", "1|2|DTSEZINIZ|x=10;y=20;w=30;h=5", "1|2|DTSEZFINE|x=45;y=20;w=30;h=5",
            "3|1|macmovcnf_codepro|x=10;y=0;w=40;h=5", "3|1|macmovcnf_lotcnf|x=55;y=0;w=40;h=5", "3|1|SUM(macmovcnf_numpezzi)|x=100;y=0;w=25;h=5;align=R",
            "3|1|SUM(macmovcnf_quantita)|x=130;y=0;w=25;h=5;align=R",
            "5|3|Totale|x=10;y=3;w=60;h=5;style=B", "5|2|CF_NUMPEZZI|x=100;y=3;w=25;h=5;align=R;style=B", "5|2|CF_QUANTITA|x=130;y=3;w=25;h=5;align=R;style=B"},
        {"ECOM", "ecom1000", "Articoli e-commerce", "anapro", "top=30;bottom=280",
            "1|3|ARTICOLI E-COMMERCE|x=10;y=10;w=190;h=6;size=14;style=B", "3|1|anapro_code|x=10;y=0;w=40;h=5", "3|1|anapro_descript|x=55;y=0;w=145;h=5"},
    };

    /**
     * Writes into the general database each layout of LAYOUTS whose code has no general row for its
     * program yet (a layout already there, shipped or the user's, is left as it is).
     */
    public static boolean creaLayout(Connection conn) {
        try (PreparedStatement find = conn.prepareStatement("SELECT 1 FROM " + TABLE + " WHERE " + CODE + " = ? AND " + PROGR + " = ? AND " + TYPE + " = 0");
                PreparedStatement ins = conn.prepareStatement("INSERT INTO " + TABLE + " (" + CODE + "," + PROGR + "," + TYPE + "," + RIGA + "," + OBJECT + ","
                    + PARAM + "," + DESCRIPT + "," + TABLEGEN + "," + FORMATO + ") VALUES (?,?,?,?,?,?,?,?,?)")) {
            for (String[] layout : LAYOUTS) {
                find.setString(1, layout[0]);
                find.setString(2, layout[1]);
                try (ResultSet rs = find.executeQuery()) {
                    if (rs.next()) continue;
                }
                int[] riga = new int[6];
                for (int x = 4; x < layout.length; x++) {
                    String[] r = x == 4 ? new String[] {"0", "0", "", layout[4]} : layout[x].split("\\|", 4);
                    int type = Integer.parseInt(r[0]);
                    ins.setString(1, layout[0]);
                    ins.setString(2, layout[1]);
                    ins.setInt(3, type);
                    ins.setInt(4, type == 0 ? 0 : ++riga[type]);
                    ins.setInt(5, Integer.parseInt(r[1]));
                    ins.setString(6, r[2]);
                    ins.setString(7, type == 0 ? layout[2] : "");
                    ins.setString(8, type == 0 ? layout[3] : "");
                    ins.setString(9, r[3]);
                    ins.executeUpdate();
                }
            }
            return true;
        } catch (SQLException e) {
            Globs.gest_errore(null, e, true, false);
            return false;
        }
    }
}
