package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import program.base.GlobsBase;
import program.db.DatabaseActions;
import program.db.aziendali.Abildocs;
import program.db.aziendali.Causmag;
import program.db.aziendali.Pardoc;
import program.db.aziendali.Tabdoc;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;

public class Gest_Mag {

    private Connection conn = null;
    private Component context = null;
    private Gest_Lancio gl = null;

    public ArrayList<MyHashMap> vett_movmag = null;        /* l'elenco dei movimenti di magazzino da esportare sul database */
    public ArrayList<MyHashMap> vett_aliqiva = null;       /* l'elenco delle aliquote iva del documento di magazzino da esportare sul database */
    public ArrayList<MyHashMap> vett_indcont = null;       /* l'elenco degli indici di contabilizzazione del documento di magazzino da esportare sul database */
    public MyHashMap abildocs_app = null;                  /* tabella "abildocs_app" dell'applicazione in uso */
    public ArrayList<MyHashMap> abildocs_doc = null;       /* tabella "abildocs_app/doc" relativa al documento su cui si sta operando */
    public MyHashMap pardoc = null;                        /* tabella "pardoc" del parametro associato al documento sul quale si sta operando */
    public MyHashMap tabdoc = null;                        /* tabella "tabdoc" del documento su cui si sta operando */
    public MyHashMap causmag = null;                       /* tabella "causmag" associata al documento su cui si sta operando */
    public MyHashMap causmag_agg = null;                   /* tabella "causmag" associata alla causale cumulativa di magazzino (se esiste) */
    public MyHashMap spese = null;                         /* totale delle spese */
    public MyHashMap promo = null;                         /* eventuale promozione applicata sui documenti */
    public ArrayList<MyHashMap> vett_contrmerci = null;    /* vettore delle contropartite merci valide per il documento su cui si sta operando (contiene i dati delle tabelle "contrmerci" o "contrmercicat") */
    public Gest_Listin gestlis = null;                     /* gestore del listino prezzi */
    
  
    public static int MAX_MOVMAG_ROWS = 5001;
    public static int MAX_FELMOVMAG_ROWS = 10;

    public static String RAGGRARTCODE = "#RAGGRART#";      /* codice alternativo da utilizzare in caso di riga di documento in origine afferente un articolo raggruppato */
    
    /**
     * Costruttore
     */
    public Gest_Mag(Connection conn,Component context,Gest_Lancio gl,String tesdoc_code) {  
        this.conn = conn;
        this.context = context;
        this.gl = gl;
        vett_movmag = new ArrayList<MyHashMap> ();
        vett_aliqiva = new ArrayList<MyHashMap> ();
        vett_indcont = new ArrayList<MyHashMap> ();
        // The application authorizations are loaded even when no document code is given.
        abildocs_app = DatabaseActions.getMyHashMapFromRS(Abildocs.findrecord(conn,gl.applic));
        abildocs_doc = Abildocs.getDocAut(conn,gl.applic);
        // With a null or empty code no document data is loaded: tabdoc, causmag, pardoc,
        // vett_contrmerci and gestlis stay null, and checkRequisitiDoc then stops at the missing
        // document.
        if (tesdoc_code != null && !tesdoc_code.isEmpty()) {
            tabdoc = DatabaseActions.getMyHashMapFromRS(Tabdoc.findrecord(conn,tesdoc_code));
            if (tabdoc != null) {
                vett_contrmerci = GlobsBase.getContrMerci(conn, tabdoc);
                causmag = DatabaseActions.getMyHashMapFromRS(Causmag.findrecord(conn,tabdoc.getString("tabdoc_codecausmag")));
                // Parameters are looked up only when the causale exists, so a missing causale also
                // leaves pardoc null.
                if (causmag != null) {
                    // An empty cumulative causale code means there is none, and causmag_agg stays
                    // null.
                    if (!causmag.getString("causmag_causagg").isEmpty())
                        causmag_agg = DatabaseActions.getMyHashMapFromRS(Causmag.findrecord(conn,causmag.getString("causmag_causagg")));
                    // The parameters are searched in a fixed order: first under the document code
                    // itself, then under the first code configured in "docgen_pardoc", and last
                    // under the default code derived from the causale and the document type. Each
                    // later step runs only while pardoc is still null.
                    pardoc = Pardoc.findrecordutigrp(conn, tesdoc_code);
                    if (pardoc == null) {
                        String pardoc_code = null;
                        if (gl.confapp != null && gl.confapp.containsKey("docgen_pardoc")) {
                            // The configuration entry is read as a list of string arrays, and only
                            // the first element of the first array is used as the parameter code.
                            ArrayList<String[]> tmp_vett = (ArrayList<String[]>) gl.confapp.get("docgen_pardoc");
                            if (tmp_vett != null && tmp_vett.size() > 0)
                                pardoc_code = tmp_vett.get(0)[0];
                            if (pardoc_code != null && !pardoc_code.isEmpty())
                                pardoc = Pardoc.findrecordutigrp(conn, pardoc_code);
                        }
                        if (pardoc == null) {
                            // The default code depends on the subject type of the causale and on
                            // the document type, and may be null, in which case pardoc stays null.
                            pardoc_code = GlobsBase.getPardocDefaultCode(causmag.getInt("causmag_typesogg"),tabdoc.getInt("tabdoc_typedoc"));
                            if (pardoc_code != null)
                                pardoc = Pardoc.findrecordutigrp(conn, pardoc_code);
                        }
                    }
                }
                // The price list handler is created whenever the document exists, even when the
                // causale or the parameters are missing.
                gestlis = new Gest_Listin(conn,tabdoc.getInt("tabdoc_typeprez"));
            }
        }
    }
    
    /**
     * Aggiornamento conn database
     */
    public void aggiorna_conndb(Connection conn) {
        // Only the connection is replaced; the tables already loaded are not read again.
        this.conn = conn;
    }
    
    /**
     * Pulisci vettori
     */
    public void pulisci_vett() {
        // The lists are replaced with new instances rather than cleared, so any reference taken
        // earlier to the old lists keeps its rows. The spese total, null after construction,
        // becomes an empty map here.
        vett_movmag = new ArrayList<MyHashMap> ();
        vett_aliqiva = new ArrayList<MyHashMap> ();
        vett_indcont = new ArrayList<MyHashMap> ();
        spese = new MyHashMap();
    }
    
    /**
     * Aggiornamento tabella documento
     */
    public void aggiorna_tabdoc() {
        if (tabdoc == null) return;
        // The document is read again under its current code. If no result set comes back, the old
        // data is kept. If the result set yields no record, tabdoc becomes null and the old
        // contropartite are kept. The causale, the parameters and the price list handler are not
        // refreshed.
        ResultSet rs = Tabdoc.findrecord(conn,tabdoc.getString("tabdoc_code"));
        if (rs != null) {
            tabdoc = DatabaseActions.getMyHashMapFromRS(rs);
            if (tabdoc != null) 
                vett_contrmerci = GlobsBase.getContrMerci(conn, tabdoc);
        }
    }
    
    /**
     * Controllo se ci sono i requisiti per poter operare con il documento
     */
    public boolean checkRequisitiDoc(boolean check_contrpar) {
        if (tabdoc == null) {
            Globs.mexbox(context, "Attenzione", "Documento inesistente!", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (causmag == null) {
            Globs.mexbox(context, "Attenzione", "Causale di magazzino inesistente!", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (pardoc == null) {
            Globs.mexbox(context, "Attenzione", "Parametri del documento inesistenti!", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (tabdoc.getString("tabdoc_codeprot").isEmpty()) {
            Globs.mexbox(context, "Attenzione", "Protocollo numerazione documento inesistente!", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Without a list of authorized documents the authorization check is skipped.
        if (abildocs_doc != null && !Abildocs.checkDocAut(context, tabdoc.getString("tabdoc_code"), abildocs_doc, null, true))
            return false;
        
        // Only a null list is an error; an empty list passes, and the account loop below then
        // checks nothing.
        if (vett_contrmerci == null) {
            Globs.mexbox(context, "Errore", "Contropartite merci errate nella tabella dei documenti!", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // Without check_contrpar every account check below is skipped. Each account is identified
        // by the mm, cc and ss levels and shown as, for example, "Conto 60-1-5 errato" followed by
        // what the account is used for.
        if (check_contrpar) {
            for (int x = 0; x < vett_contrmerci.size(); x++) {
                // For contropartite merci the message also carries the contabilization index of
                // the failing row, so the wrong row can be found in the table.
                if (!GlobsBase.checkPconti(conn,vett_contrmerci.get(x).getInt("contrmerci_mm"),vett_contrmerci.get(x).getInt("contrmerci_cc"),vett_contrmerci.get(x).getInt("contrmerci_ss"), false)) {
                    String message = new StringBuilder("Conto ").append(vett_contrmerci.get(x).getInt("contrmerci_mm")).append("-")
                                                                .append(vett_contrmerci.get(x).getInt("contrmerci_cc")).append("-")
                                                                .append(vett_contrmerci.get(x).getInt("contrmerci_ss")).append(" errato")
                                                                .append(" all'indice di contabilizzazione numero ").append(vett_contrmerci.get(x).getInt("contrmerci_ic")).toString();
                    Globs.mexbox(context, "Errore", message, JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            // The document's own accounts for gifts, discounts, accessory, transport and excluded
            // expenses, payments and withholding tax are checked one after the other, each with
            // its own message.
            if (!GlobsBase.checkPconti(conn,tabdoc.getInt("tabdoc_contromaggi_mm"),tabdoc.getInt("tabdoc_contromaggi_cc"),tabdoc.getInt("tabdoc_contromaggi_ss"), false)) {
                String message = new StringBuilder("Conto ").append(tabdoc.getInt("tabdoc_contromaggi_mm")).append("-")
                                                            .append(tabdoc.getInt("tabdoc_contromaggi_cc")).append("-")
                                                            .append(tabdoc.getInt("tabdoc_contromaggi_ss")).append(" errato")
                                                            .append(" per la contropartita degli omaggi").toString();
                Globs.mexbox(context, "Errore", message, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!GlobsBase.checkPconti(conn,tabdoc.getInt("tabdoc_contrsconti_mm"),tabdoc.getInt("tabdoc_contrsconti_cc"),tabdoc.getInt("tabdoc_contrsconti_ss"), false)) {
                String message = new StringBuilder("Conto ").append(tabdoc.getInt("tabdoc_contrsconti_mm")).append("-")
                                                            .append(tabdoc.getInt("tabdoc_contrsconti_cc")).append("-")
                                                            .append(tabdoc.getInt("tabdoc_contrsconti_ss")).append(" errato")
                                                            .append(" per la contropartita degli sconti").toString();
                Globs.mexbox(context, "Errore", message, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!GlobsBase.checkPconti(conn,tabdoc.getInt("tabdoc_contrspeacc_mm"),tabdoc.getInt("tabdoc_contrspeacc_cc"),tabdoc.getInt("tabdoc_contrspeacc_ss"), false)) {
                String message = new StringBuilder("Conto ").append(tabdoc.getInt("tabdoc_contrspeacc_mm")).append("-")
                                                            .append(tabdoc.getInt("tabdoc_contrspeacc_cc")).append("-")
                                                            .append(tabdoc.getInt("tabdoc_contrspeacc_ss")).append(" errato")
                                                            .append(" per la contropartita delle spese accessorie").toString();
                Globs.mexbox(context, "Errore", message, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!GlobsBase.checkPconti(conn,tabdoc.getInt("tabdoc_contrspetra_mm"),tabdoc.getInt("tabdoc_contrspetra_cc"),tabdoc.getInt("tabdoc_contrspetra_ss"), false)) {
                String message = new StringBuilder("Conto ").append(tabdoc.getInt("tabdoc_contrspetra_mm")).append("-")
                                                            .append(tabdoc.getInt("tabdoc_contrspetra_cc")).append("-")
                                                            .append(tabdoc.getInt("tabdoc_contrspetra_ss")).append(" errato")
                                                            .append(" per la contropartita delle spese di trasporto").toString();
                Globs.mexbox(context, "Errore", message, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!GlobsBase.checkPconti(conn,tabdoc.getInt("tabdoc_contrspeesc_mm"),tabdoc.getInt("tabdoc_contrspeesc_cc"),tabdoc.getInt("tabdoc_contrspeesc_ss"), false)) {
                String message = new StringBuilder("Conto ").append(tabdoc.getInt("tabdoc_contrspeesc_mm")).append("-")
                                                            .append(tabdoc.getInt("tabdoc_contrspeesc_cc")).append("-")
                                                            .append(tabdoc.getInt("tabdoc_contrspeesc_ss")).append(" errato")
                                                            .append(" per la contropartita delle spese escluse").toString();
                Globs.mexbox(context, "Errore", message, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!GlobsBase.checkPconti(conn,tabdoc.getInt("tabdoc_contrincass_mm"),tabdoc.getInt("tabdoc_contrincass_cc"),tabdoc.getInt("tabdoc_contrincass_ss"), false)) {
                String message = new StringBuilder("Conto ").append(tabdoc.getInt("tabdoc_contrincass_mm")).append("-")
                                                            .append(tabdoc.getInt("tabdoc_contrincass_cc")).append("-")
                                                            .append(tabdoc.getInt("tabdoc_contrincass_ss")).append(" errato")
                                                            .append(" per la contropartita dei pagamenti/incassi").toString();
                Globs.mexbox(context, "Errore", message, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!GlobsBase.checkPconti(conn,tabdoc.getInt("tabdoc_contrritacc_mm"),tabdoc.getInt("tabdoc_contrritacc_cc"),tabdoc.getInt("tabdoc_contrritacc_ss"), false)) {
                String message = new StringBuilder("Conto ").append(tabdoc.getInt("tabdoc_contrritacc_mm")).append("-")
                                                            .append(tabdoc.getInt("tabdoc_contrritacc_cc")).append("-")
                                                            .append(tabdoc.getInt("tabdoc_contrritacc_ss")).append(" errato")
                                                            .append(" per la contropartita della ritenuta d'acconto").toString();
                Globs.mexbox(context, "Errore", message, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        return true;
    }
    
}
