package program.db.generali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;

/**
 * Schema and lookup helpers for the licence table in the general database. Every column name
 * carries the table prefix, and the primary key is the pair CODLIC + NUMSERIAL.
 */
public class Licenze {
    /**
     * Selects the database this table belongs to. It is not final, so it can be reassigned at run
     * time.
     */
    public static int DB_TYPE = Database.DBGEN;
    //
    public static final String TABLE =              "licenze";
    // *************************************************************************
    // PK  //////////////////////////////////////////////////////////////////////
    public static final String CODLIC =             TABLE+"_codlic";            // varchar(50) []
    /**
     * Part of the primary key together with CODLIC. Both columns use the case-sensitive collation
     * while the table default is case-insensitive, so two codes that differ only in letter case
     * are stored as separate rows.
     */
    public static final String NUMSERIAL =          TABLE+"_numserial";         // varchar(50) []
    //
    public static final String UIDSERVER =           TABLE+"_uidserver";        // varchar(256) [] . id server sincro jcomet
    public static final String DTLASTCONN =          TABLE+"_dtlastconn";       // datetime [] . ultima connessione x sincro
    public static final String USER_RAGSOC =         TABLE+"_user_ragsoc";      // varchar(256) nome cliente
    public static final String USER_RAGIND =         TABLE+"_user_ragind";      // varchar(60) indirizzo cliente
    public static final String USER_RAGNUM =         TABLE+"_user_ragnum";      // varchar(10) civico cliente
    public static final String USER_RAGCAP =         TABLE+"_user_ragcap";      // varchar(10) cap cliente
    public static final String USER_RAGCOM =         TABLE+"_user_ragcom";      // varchar(60) comune cliente
    public static final String USER_RAGPRV =         TABLE+"_user_ragprv";      // varchar(40) provincia cliente
    public static final String USER_RAGPIVA =        TABLE+"_user_ragpiva";     // varchar(11) partita iva cliente
    public static final String USER_RAGCF =          TABLE+"_user_ragcf";       // varchar(16) codice fiscale cliente
    public static final String PART_RAGSOC =         TABLE+"_part_ragsoc";      // varchar(256) nome partner
    public static final String PART_RAGIND =         TABLE+"_part_ragind";      // varchar(60) indirizzo partner
    public static final String PART_RAGNUM =         TABLE+"_part_ragnum";      // varchar(10) civico partner
    public static final String PART_RAGCAP =         TABLE+"_part_ragcap";      // varchar(10) cap partner
    public static final String PART_RAGCOM =         TABLE+"_part_ragcom";      // varchar(60) comune partner
    public static final String PART_RAGPRV =         TABLE+"_part_ragprv";      // varchar(40) provincia partner
    public static final String PART_RAGPIVA =        TABLE+"_part_ragpiva";     // varchar(11) partita iva partner
    public static final String PART_RAGCF =          TABLE+"_part_ragcf";       // varchar(16) codice fiscale partner
    //
    public static final String FORN_RAGSOC =         TABLE+"_forn_ragsoc";      // varchar(256) nome produttore
    public static final String FORN_RAGIND =         TABLE+"_forn_ragind";      // varchar(60) indirizzo produttore
    public static final String FORN_RAGNUM =         TABLE+"_forn_ragnum";      // varchar(10) civico produttore
    public static final String FORN_RAGCAP =         TABLE+"_forn_ragcap";      // varchar(10) cap produttore
    public static final String FORN_RAGCOM =         TABLE+"_forn_ragcom";      // varchar(60) comune produttore
    public static final String FORN_RAGPRV =         TABLE+"_forn_ragprv";      // varchar(40) provincia produttore
    public static final String FORN_RAGPIVA =        TABLE+"_forn_ragpiva";     // varchar(11) partita iva produttore
    public static final String FORN_RAGCF =          TABLE+"_forn_ragcf";       // varchar(16) codice fiscale produttore
    /**
     * 0 means the licence is not blocked, the same value as BLOCCOLIC_NULL. BLOCCOMEX holds the
     * text of the alert shown when a module is blocked.
     */
    public static final String BLOCCOLIC =           TABLE+"_bloccolic";        // tinyint 0=NO
    public static final String BLOCCOMEX =           TABLE+"_bloccomex";        // varchar(1024) testo alert in testata mex blocco modulo
    // *************************************************************************
    public static final String DTCURRENT =          TABLE+"_dtcurrent";         // date [] .. datacurrent
    public static final String DTCREAZ =            TABLE+"_dtcreaz";           // date [] .. data di creazione
    /**
     * All three dates default to Globs.DEF_DATE rather than NULL, so an unset date is read back as
     * that value and never as null.
     */
    public static final String DTSCADEN =           TABLE+"_dtscaden";          // date [] .. data scadenza licenza
    //
    // -------------------------------------------------------------------------
    public static final String NUMPOSTAZ =          TABLE+"_numpostaz";         // int DEFAULT 1 [] .. numero postazioni
    /**
     * NUMPOSTAZ defaults to 1, so a row inserted without it licenses one workstation.
     */
    public static final String TERMSERVICE =        TABLE+"_termservice";       // bool DEFAULT 0 [] .. servizi online x gruppo terminali
    //
    public static final String PKG_BASE =           TABLE+"_pkg_base";          // bool DEFAULT 0 [] .. NO client erp
    public static final String PKG_UTILITY =        TABLE+"_pkg_utility";       // bool DEFAULT 0 [] .. NO utility
    public static final String PKG_CONTAB =         TABLE+"_pkg_contab";        // bool DEFAULT 0 [] .. NO contabilita
    public static final String PKG_MAGAZZ =         TABLE+"_pkg_magazz";        // bool DEFAULT 0 [] .. NO magazzino
    public static final String PKG_EFFETTI =        TABLE+"_pkg_effetti";       // bool DEFAULT 0 [] .. NO effetti
    public static final String PKG_PROVVIG =        TABLE+"_pkg_provvig";       // bool DEFAULT 0 [] .. NO provvigioni
    public static final String PKG_ACQUISTI =      TABLE+"_pkg_acquisti";      // bool DEFAULT 0 [] .. NO acquisti
    public static final String PKG_VENDITE =        TABLE+"_pkg_vendite";       // bool DEFAULT 0 [] .. NO vendite, preventivi
    public static final String PKG_PRODUZIONE =     TABLE+"_pkg_produzione";    // bool DEFAULT 0 [] .. NO produzione
    public static final String PKG_CESPITI =        TABLE+"_pkg_cespiti";       // bool DEFAULT 0 [] .. NO cespiti
    public static final String PKG_CENTRICOSTO =    TABLE+"_pkg_centricosto";   // bool DEFAULT 0 [] .. NO centri di costo
    public static final String PKG_MACELL =         TABLE+"_pkg_macell";        // bool DEFAULT 0 [] .. NO macellazione animali
    public static final String PKG_LAYOUT =         TABLE+"_pkg_layout";        // bool DEFAULT 0 [] .. NO layout
    public static final String PKG_FATTEL =         TABLE+"_pkg_fattel";        // bool DEFAULT 0 [] .. NO fatture elettroniche
    public static final String PKG_FTELPNOTA =      TABLE+"_pkg_ftelpnota";     // bool DEFAULT 0 [] .. NO fatt.elettr x prima nota
    public static final String PKG_FTELMAGAZ =      TABLE+"_pkg_ftelmagaz";     // bool DEFAULT 0 [] .. NO fatt.elettr x movimenti magazzino
    public static final String PKG_VUOTI =          TABLE+"_pkg_vuoti";         // bool DEFAULT 0 [] .. NO vuoti
    public static final String PKG_COMLAV =         TABLE+"_pkg_comlav";        // bool DEFAULT 0 [] .. NO componenti/lavorazioni
    public static final String PKG_ARCDOCS =        TABLE+"_pkg_arcdocs";       // bool DEFAULT 0 [] .. NO archivio documenti
    public static final String PKG_TAGCOL =         TABLE+"_pkg_tagcol";        // bool DEFAULT 0 [] .. NO tag colori
    public static final String PKG_WHATSAPP =       TABLE+"_pkg_whatsapp";      // bool DEFAULT 0 [] .. NO servizi whatsapp
    public static final String PKG_COMMZINC =       TABLE+"_pkg_commzinc";      // bool DEFAULT 0 [] .. NO commesse zinco
    public static final String PKG_TITPOSS =        TABLE+"_pkg_titposs";       // bool DEFAULT 0 [] .. NO titoli possesso
    public static final String PKG_PROMOZIONI =     TABLE+"_pkg_promozioni";    // tinyint DEFAULT 0 [] .. NO promozioni
    public static final String PKG_TRASPORTI =      TABLE+"_pkg_trasporti";     // bool DEFAULT 0 [] .. NO trasporti
    public static final String PKG_ECOMMERCE =      TABLE+"_pkg_ecommerce";     // bool DEFAULT 0 [] .. NO e-commerce
    //
    public static final String APP_JCOMETAPP =      TABLE+"_app_jcometapp";     // tinyint DEFAULT 0 [] .. NO applicativo jcometapp
    //
    public static final Integer BLOCCOLIC_NULL =    0;  // 0=NO
    //
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
            CODLIC+" VARCHAR(50) COLLATE "+Database.DB_COLLATE_CS+" NOT NULL DEFAULT '', "+
            NUMSERIAL+" VARCHAR(50) COLLATE "+Database.DB_COLLATE_CS+" DEFAULT '', "+
            //
            UIDSERVER+" VARCHAR(256) DEFAULT '', "+
            DTLASTCONN+" DATETIME DEFAULT '"+Globs.DEF_DATETIME+"', "+
            USER_RAGSOC+" VARCHAR(256) DEFAULT '', "+
            USER_RAGIND+" VARCHAR(60) DEFAULT '', "+
            USER_RAGNUM+" VARCHAR(10) DEFAULT '', "+
            USER_RAGCAP+" VARCHAR(10) DEFAULT '', "+
            USER_RAGCOM+" VARCHAR(60) DEFAULT '', "+
            USER_RAGPRV+" VARCHAR(40) DEFAULT '', "+
            USER_RAGPIVA+" VARCHAR(11) DEFAULT '', "+
            USER_RAGCF+" VARCHAR(16) DEFAULT '', "+
            PART_RAGSOC+" VARCHAR(256) DEFAULT '', "+
            PART_RAGIND+" VARCHAR(60) DEFAULT '', "+
            PART_RAGNUM+" VARCHAR(10) DEFAULT '', "+
            PART_RAGCAP+" VARCHAR(10) DEFAULT '', "+
            PART_RAGCOM+" VARCHAR(60) DEFAULT '', "+
            PART_RAGPRV+" VARCHAR(40) DEFAULT '', "+
            PART_RAGPIVA+" VARCHAR(11) DEFAULT '', "+
            PART_RAGCF+" VARCHAR(16) DEFAULT '', "+
            FORN_RAGSOC+" VARCHAR(256) DEFAULT '', "+
            FORN_RAGIND+" VARCHAR(60) DEFAULT '', "+
            FORN_RAGNUM+" VARCHAR(10) DEFAULT '', "+
            FORN_RAGCAP+" VARCHAR(10) DEFAULT '', "+
            FORN_RAGCOM+" VARCHAR(60) DEFAULT '', "+
            FORN_RAGPRV+" VARCHAR(40) DEFAULT '', "+
            FORN_RAGPIVA+" VARCHAR(11) DEFAULT '', "+
            FORN_RAGCF+" VARCHAR(16) DEFAULT '', "+
            BLOCCOLIC+" TINYINT DEFAULT 0, "+
            BLOCCOMEX+" VARCHAR(1024) DEFAULT '', "+
            //
            DTCURRENT+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
            DTCREAZ+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
            DTSCADEN+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
            //
            NUMPOSTAZ+" INT DEFAULT 1, "+
            TERMSERVICE+" BOOL DEFAULT 0, "+
            PKG_BASE+" BOOL DEFAULT 0, "+
            PKG_UTILITY+" BOOL DEFAULT 0, "+
            PKG_CONTAB+" BOOL DEFAULT 0, "+
            PKG_MAGAZZ+" BOOL DEFAULT 0, "+
            PKG_EFFETTI+" BOOL DEFAULT 0, "+
            PKG_PROVVIG+" BOOL DEFAULT 0, "+
            PKG_ACQUISTI+" BOOL DEFAULT 0, "+
            PKG_VENDITE+" BOOL DEFAULT 0, "+
            PKG_PRODUZIONE+" BOOL DEFAULT 0, "+
            PKG_CESPITI+" BOOL DEFAULT 0, "+
            PKG_CENTRICOSTO+" BOOL DEFAULT 0, "+
            PKG_MACELL+" BOOL DEFAULT 0, "+
            PKG_LAYOUT+" BOOL DEFAULT 0, "+
            PKG_FATTEL+" BOOL DEFAULT 0, "+
            PKG_FTELPNOTA+" BOOL DEFAULT 0, "+
            PKG_FTELMAGAZ+" BOOL DEFAULT 0, "+
            PKG_VUOTI+" BOOL DEFAULT 0, "+
            PKG_COMLAV+" BOOL DEFAULT 0, "+
            PKG_ARCDOCS+" BOOL DEFAULT 0, "+
            PKG_TAGCOL+" BOOL DEFAULT 0, "+
            PKG_WHATSAPP+" BOOL DEFAULT 0, "+
            PKG_COMMZINC+" BOOL DEFAULT 0, "+
            PKG_TITPOSS+" BOOL DEFAULT 0, "+
            PKG_PROMOZIONI+" TINYINT DEFAULT 0, "+
            PKG_TRASPORTI+" BOOL DEFAULT 0, "+
            PKG_ECOMMERCE+" BOOL DEFAULT 0, "+
            //
            APP_JCOMETAPP+" TINYINT DEFAULT 0, "+
            //
            "PRIMARY KEY ("+CODLIC+","+NUMSERIAL+")"+
            ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
    //
    public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" "+
            "ADD INDEX "+TABLE+"_keys ("+CODLIC+"), "+
            " ADD INDEX "+TABLE+"_dtscaden ("+DTSCADEN+")";

    /**
     * Returns a scrollable, read-only ResultSet already positioned on its first row. It returns
     * null when conn is null, when nothing matches, or when the query fails; the SQLException is
     * swallowed without being reported. A null codlic adds no filter, so every licence row is
     * selected.
     */
    public static ResultSet findrecord(Connection conn, String codlic) {
        if (conn==null) return null;
        ResultSet rs = null;
        try {
            String where = "";
            // Each filter is appended as " @AND cond". The first marker then becomes WHERE and any
            // later ones become AND. With codlic "A1" the query ends in " WHERE licenze_codlic =
            // ?".
            if (codlic != null) where += " @AND "+CODLIC+" = ?";
            //
            where = where.replaceFirst("@AND", "WHERE");
            where = where.replaceAll("@AND", "AND");
            //
            String query = "SELECT * FROM "+TABLE+where;
            //
            PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Parameters are bound in the same order the conditions were appended. Adding a filter
            // means adding it in both places, in the same sequence.
            int x = 1;
            if (codlic != null) ps.setString(x++, codlic);
            //
            rs = ps.executeQuery();
            // first() needs the scroll-insensitive cursor requested above. An empty result is
            // reported as null, not as an empty ResultSet.
            if (rs.first()) return rs;
        } catch (SQLException err) { return null; }
        return null;
    }

    /**
     * Opens the list popup on the licence table and returns the map built by
     * Popup_Lista.showDialog. A null lp is replaced by default parameters for this table. A
     * non-null titolo overwrites the caller's lp.TITOLO.
     */
    public static HashMap<String,String> lista(Connection conn, String progname, String titolo, ListParams lp) {
        //
        if (lp==null) lp = new ListParams(Licenze.TABLE);
        //
        // set titolo
        if (titolo != null) lp.TITOLO = titolo;
        //
        HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, Licenze.TABLE, lp);
        //
        return valoresel;
    }
}
