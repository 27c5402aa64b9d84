package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import program.base.GlobsBase;
import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Abildocs;
import program.db.aziendali.Anapro;
import program.db.aziendali.Causmag;
import program.db.aziendali.Clifor;
import program.db.aziendali.Felmovmag;
import program.db.aziendali.Felparams;
import program.db.aziendali.Listin;
import program.db.aziendali.Movpes;
import program.db.aziendali.Pardoc;
import program.db.aziendali.Promocamp;
import program.db.aziendali.Promocard;
import program.db.aziendali.Promofiltri;
import program.db.aziendali.Tabage;
import program.db.aziendali.Tabdoc;
import program.db.aziendali.Tabiva;
import program.db.aziendali.Tabprot;
import program.db.aziendali.Tabprovv;
import program.db.aziendali.Tabscon;
import program.db.aziendali.Umproconv;
import program.db.aziendali.Varind;
import program.db.generali.Lang;
import program.db.generali.Utenti;
import program.db.generali.Whatsappacc;
import program.ecommerce.myshop.MyShopApi;
import program.ecommerce.myshop.db.Myshopacc;
import program.fattelettr.Fattel;
import program.globs.Application;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyProgressPanel;
import program.macellazione.GlobsMac;
import program.promozioni.Gest_Promo;
import program.utility.sendemail.SendEmail;
import program.utility.sms.SmsAPI;
import program.utility.whatsapp.WhatsAppSend;
import program.vari.Main;

/**
 * Checks on document header data before a new warehouse document is inserted; any check that fails
 * shows its own message and makes the method return false.
 */
// Builds warehouse movement rows, either new ones or updates of existing ones, and
// recalculates the row's prices, VAT, amounts and commissions.
/**
 * Builds the row list of a warehouse document from stored movement rows, attaching the linked
 * movpes, felmovmag, macmov and macmovsez records to each row.
 */
/**
 * Static helpers over the movmag table: totals of quantities already fulfilled against orders, and
 * removal of a document's warehouse movements.
 */
/**
 * Writes a document's rows to movmag. The caller fills the public fields before calling
 * scrivi_magazzino.
 */
/**
 * The giacen, gialot and giavuo blocks repeat the same build, trim, batch and flush steps, and the
 * flush also appears once more after the loop. A change to the flush or its error handling has to
 * be made in all four places.
 */
/**
 * Keeps the magazzino rows of one document and recalculates their subject data, price list,
 * discounts, prices and VAT in place, reading the row maps through vett_movmag and writing the
 * results back into the same maps.
 */
/**
 * Calculations over a document's warehouse movement rows. Each row is a MyHashMap keyed by column
 * name, and every method writes its results back into the rows.
 */
/**
 * VAT breakdown of a warehouse document: copies the operation type from the
 * VAT movement rows onto the rows of the VAT breakdown, rebuilds the totals per
 * VAT code and per accounting index from the movement rows, and rounds the
 * results.
 */
/**
 * Builds a document footer from the per-rate rows in vett_aliqiva, using pardoc, tabdoc and spese,
 * which callers set before calling.
 */
/**
 * Holds the movements to write (vett_movmag) and the optional warehouse reason (causmag). Callers
 * fill both before calling scrivi_magazzino_prod, which also changes the maps inside vett_movmag.
 */
@SuppressWarnings("DuplicatedCode")
public class Gest_Mag {

    private Connection conn = null;
    private Component context = null;
    private Gest_Lancio gl = null;

    /**
     * Document rows to write. They are updated in place with the key fields of the movement they
     * produced.
     */
    public ArrayList<MyHashMap> vett_movmag = null;        /* l'elenco dei movimenti di magazzino da esportare sul database */
    /**
     * Holds one map per VAT code with piede_* keys. calcola_piede_spese updates these rows in
     * place and may add or remove rows.
     */
    public ArrayList<MyHashMap> vett_aliqiva = null;       /* l'elenco delle aliquote iva del documento di magazzino da esportare sul database */
    public ArrayList<MyHashMap> vett_indcont = null;       /* l'elenco degli indici di contabilizzazione del documento di magazzino da esportare sul database */
    public MyHashMap abildocs_app = null;                  /* tabella "abildocs_app" dell'applicazione in uso */
    public ArrayList<MyHashMap> abildocs_doc = null;       /* tabella "abildocs_app/doc" relativa al documento su cui si sta operando */
    public MyHashMap pardoc = null;                        /* tabella "pardoc" del parametro associato al documento sul quale si sta operando */
    public MyHashMap tabdoc = null;                        /* tabella "tabdoc" del documento su cui si sta operando */
    /**
     * The causale of the first pass. It supplies movmag_codemov and the default deposit.
     */
    public MyHashMap causmag = null;                       /* tabella "causmag" associata al documento su cui si sta operando */
    public MyHashMap causmag_agg = null;                   /* tabella "causmag" associata alla causale cumulativa di magazzino (se esiste) */
    public MyHashMap spese = null;                         /* totale delle spese */
    //valori Promoart + Promofiltri
    public MyHashMap promo = null;                         /* eventuale promozione applicata sui documenti */
    public ArrayList<MyHashMap> vett_contrmerci = null;    /* vettore delle contropartite merci valide per il documento su cui si sta operando (contiene i dati delle tabelle "contrmerci" o "contrmercicat") */
    public Gest_Listin gestlis = null;                     /* gestore del listino prezzi */
    
  
	/**
	 * This is the upper bound on vett_movmag's size, checked before every append or insert.
	 */
    /**
     * Checked only when a new row would be added; rows merged into an existing row do not count
     * against it.
     */
    public static int MAX_MOVMAG_ROWS = 5001;
    public static int MAX_FELMOVMAG_ROWS = 10;

    /**
     * Written into movmag_origdocgroup instead of the source group when rows are merged by
     * product, so the origin reference marks a grouped row.
     */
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
    

  /**
   * Returns false for null or empty keys, and for any blocking check or any "No" answer.
   */
  public boolean check_newdoc(MyHashMap keys) {

    if (keys == null || keys.isEmpty()) {
      return false;
    }

    /*
     * controlli di validita' anno data documento (emissione) 
     */
    String annodoc = Globs.getCampoData(Calendar.YEAR,keys.getDateDB("tesdoc_date")); 
    String annogest = Globs.AZIENDA.getString("azienda_annogest"); 
    // The year checks run only when the document year differs from the management year.
    if (!annodoc.equals(annogest)) {
      if (Globs.PARAMAZI != null && Globs.PARAMAZI.getInt("paramazi_blocannogest").equals(1)) {
        Object[] opt = { "    Si    ", "    No    " };
        // The options are Si/No with No as default, so any answer other than index 0 (including
        // closing the dialog) stops the insert.
        int retmsg = Globs.optbox(this.context, "Attenzione", "L'anno della data del documento è diverso dall'anno di gestione, Continuare comunque?",
                                JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION,
                                null, opt, opt[1]);
        if (retmsg != 0) {
          return false;
        }
      }
      else if (Globs.PARAMAZI != null && Globs.PARAMAZI.getInt("paramazi_blocannogest").equals(2)) {
        Globs.mexbox(this.context, "Attenzione", "Non è consentita la registrazione di documenti con l'anno diverso dall'anno di gestione in anagrafica azienda!", JOptionPane.WARNING_MESSAGE);
        return false;
      }
      // This runs even after the user confirms above: a year more than one past the management
      // year is always blocked, while the following year is allowed.
      int annoreg = Globs.chartoint(Globs.getCampoData(Calendar.YEAR,keys.getDateDB("tesdoc_date")));
      int annoges = Globs.chartoint(Globs.AZIENDA.getString("azienda_annogest"));
      if (annoreg > annoges+1) {
        Globs.mexbox(this.context, "Attenzione", "Non è consentita la registrazione di documenti nell'anno specificato! ("+String.valueOf(annoreg)+")"
                                    +"\n\nPer effettuare la registrazione è necessario modificare l'anno di gestione in anagrafica azienda."
                                    , JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }

    /*
     * controlli di validita' e progressione numerazione 
     */
    if (Globs.PARAMAZI != null && Globs.PARAMAZI.getBoolean("paramazi_checkdtinsdoc") &&
        !this.pardoc.getInt("pardoc_checkdtdoc").equals(0)) { // verifica se data doc e' uguale a data di sistema
      String dtcur = Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false);
      String dtdoc = keys.getDateDB("tesdoc_date");
      if (!dtcur.equalsIgnoreCase(dtdoc)) {
        if (this.pardoc.getInt("pardoc_checkdtdoc").equals(1)) {
          Object[] opt = { "    Si    ", "    No    " };
          int retmsg = Globs.optbox(this.context, "Attenzione", "La data del documento è diversa dalla data del giorno corrente, Continuare comunque?",
                                  JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION,
                                  null, opt, opt[1]);
          if (retmsg != 0) {
            return false;
          }
        }
        else if (this.pardoc.getInt("pardoc_checkdtdoc").equals(2)) {
          Globs.mexbox(this.context, "Attenzione", "La data del documento è diversa dalla data del giorno corrente", JOptionPane.WARNING_MESSAGE);
          return false;
        }
      }
    }

    // A non-empty group must contain at least one digit; an empty group passes.
    if (!Globs.checkNullEmpty(keys.getString("tesdoc_group")) && !Globs.checkStrOneNumber(keys.getString("tesdoc_group"))) {
      Globs.mexbox(this.context, "Attenzione", "Il campo alfa deve contenere almeno un numero!", JOptionPane.WARNING_MESSAGE);
      return false;
    }

    if (tabdoc == null) {
      Globs.mexbox(this.context,"Errore","Errore ricerca tabella documenti per controllo progressione numerazione!",JOptionPane.ERROR_MESSAGE);
      return false;
    }

    /*
     * determina tipo numerazione protocollo documento
     */
    Integer typenum = 0;
    MyHashMap tabprot = Tabprot.getLastCurrProt(this.context, this.conn, this.gl.applic, tabdoc.getString("tabdoc_codeprot"), Globs.getCampoData(Calendar.YEAR,keys.getDateDB("tesdoc_date")), null);
    if (tabprot != null) {
      typenum = tabprot.getInt("tabprot_typenum");
    }

    // This also skips the accounting check below, not only the numbering checks.
    if (typenum.equals(2) || typenum.equals(3)) {
      return true;                        // controlli non necessari se numerazione e' assegnata da Tabprot
    }

    /*
     * controlla se documento e' gia' stato registrato in contabilita' 
     */
    if (this.pardoc != null && this.pardoc.getBoolean("pardoc_flagcontab")) {
      if (check_doccontab(this.conn, this.context, this.gl.applic, keys)) {
        Globs.mexbox(this.context, "Attenzione", "Il documento risulta registrato in contabilità, pertanto non può essere inserito!", JOptionPane.WARNING_MESSAGE);
        return false;
      }
    }

    ResultSet tesdoc = null;
    try {
      String mex = null;
      // Both queries are limited to the calendar year of the document date, from "-01-01" to
      // "-12-31".
      String date1 = Globs.getCampoData(Calendar.YEAR,keys.getDateDB("tesdoc_date"))+"-01-01";
      String date2 = Globs.getCampoData(Calendar.YEAR,keys.getDateDB("tesdoc_date"))+"-12-31";
      DatabaseActions tab_tesdoc = new DatabaseActions(this.context, this.conn, "tesdoc", this.gl.applic, true, false, false);
      /*
       * Controlla univocita' numerazione per le fatture elettroniche
       * (stesso codice documento elettronico, stesso anno, numero e gruppo).
       */
      if (!tabdoc.getString("tabdoc_ftelcodedoc").isEmpty() && this.causmag.getInt("causmag_typesogg").equals(0)) {
        String query_sel = "SELECT tesdoc_code,tesdoc_date,tesdoc_num,tesdoc_group,tesdoc_cliforcode,tabdoc_ftelcodedoc,tabdoc_codecausmag,causmag_typesogg FROM "+"tesdoc"
                      + " LEFT JOIN tabdoc ON tesdoc_code = tabdoc_code"
                      + " LEFT JOIN causmag ON tabdoc_codecausmag = causmag_code"
                      + " WHERE tabdoc_ftelcodedoc = ?"
                      + " AND "+"causmag_typesogg"+" = "+0
                      + " AND "+"tesdoc_date"+" >= '"+date1+"'"
                      + " AND "+"tesdoc_date"+" <= '"+date2+"'"
                      + " AND "+"tesdoc_num"+" = "+keys.getInt("tesdoc_num")
                      + " AND "+"tesdoc_group"+" = ?"
                      + " ORDER BY "+"tesdoc_date"+" DESC,"+"tesdoc_num"+" DESC";
        try (PreparedStatement ps = this.conn.prepareStatement(query_sel)) {
          ps.setString(1, tabdoc.getString("tabdoc_ftelcodedoc"));
          // Bind order follows the placeholders: electronic code first, then group.
          ps.setString(2, keys.getString("tesdoc_group"));
          try (ResultSet rsftel = ps.executeQuery()) {
          while (rsftel.next()) {
            String docdesc = Globs.getDocDesc(rsftel.getString("tesdoc_code"),
                    rsftel.getString("tesdoc_date"), rsftel.getInt("tesdoc_num"),
                    rsftel.getString("tesdoc_group"), rsftel.getInt("tesdoc_cliforcode"));
            // The same number on the same date is always rejected; on a different date it is
            // allowed only with the company's art. 73 option enabled.
            if (keys.getDateDB("tesdoc_date").equals(rsftel.getString("tesdoc_date"))) {
              Globs.mexbox(context,"Attenzione", "Esiste già un documento con la data e il numero impostati.\n\n"+docdesc
                      + "\n\nPer la corretta trasmissione delle fatture elettroniche è necessario"
                      + "\nimpostare una numerazione alfanumerica nella tabella dei protocolli."
                      , JOptionPane.WARNING_MESSAGE);
              return false;
            }
            else {
              if (!Globs.AZIENDA.getBoolean("azienda_art73numdoc")) {
                Globs.mexbox(context,"Attenzione", "Esiste già un documento con lo stesso numero nell'anno "+Globs.getCampoData(Calendar.YEAR,keys.getDateDB("tesdoc_date"))+"."
                        + "\n\n"+docdesc
                        + "\n\nPer la corretta trasmissione delle fatture elettroniche con lo stesso numero in date diverse"
                        + "\nè necessario abilitare l'opzione \"Documenti emessi ai sensi dell'articolo 73 del DPR 633/72\""
                        + "\nnella scheda dati fiscali in \"Gestione anagrafica azienda\" o in alternativa "
                        + "\nimpostare una numerazione alfanumerica nella tabella dei protocolli."
                        , JOptionPane.WARNING_MESSAGE);
                return false;
              }
            }
          }
          }
        }
      }
      // Every numbered document of the year on the same protocol is compared, not only the last
      // one.
      String query_sel = "SELECT tesdoc_code,tesdoc_date,tesdoc_num,tesdoc_group,tesdoc_typesogg,tesdoc_cliforcode,tabdoc_codeprot FROM "+"tesdoc"
                    + " LEFT JOIN tabdoc ON tesdoc_code = tabdoc_code"
                    + " WHERE tabdoc_codeprot = '"+tabdoc.getString("tabdoc_codeprot")+"'"
                    + " AND "+"tesdoc_date"+" >= '"+date1+"'"
                    + " AND "+"tesdoc_date"+" <= '"+date2+"'"
                    + " AND "+"tesdoc_num"+" <> "+Globs.DEF_INT // elimina controllo se documento contiene numerazione assente
                    + " ORDER BY "+"tesdoc_date"+" DESC,"+"tesdoc_num"+" DESC";
      tesdoc = tab_tesdoc.selectQuery(query_sel); // cerca ultimo numero/data in tesdoc
      if (tesdoc != null) {
        while (!tesdoc.isAfterLast()) {
          if (keys.getInt("tesdoc_num").equals(tesdoc.getInt("tesdoc_num"))) { // se numero doc uguale a ultimo in tesdoc
            // The group is compared ignoring case: same number and same group blocks, a different
            // group only asks.
            if (keys.getString("tesdoc_group").equalsIgnoreCase(tesdoc.getString("tesdoc_group"))) {
              mex = "Documento "+tesdoc.getString("tesdoc_code")+" numero "+Globs.getDocNum(tesdoc.getInt("tesdoc_num"),tesdoc.getString("tesdoc_group"),tesdoc.getInt("tesdoc_cliforcode"))
                            + " emesso in data "+Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,tesdoc.getString("tesdoc_date"));
              Globs.mexbox(this.context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE);
              return false; // stesso numero e stesso gruppo, non permette registrazione
            }
            mex = "Documento "+tesdoc.getString("tesdoc_code")+" numero "+Globs.getDocNum(tesdoc.getInt("tesdoc_num"),tesdoc.getString("tesdoc_group"),tesdoc.getInt("tesdoc_cliforcode"))
                          + " emesso in data "+Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,tesdoc.getString("tesdoc_date"))
                          + "\n\n"+"Il documento che si sta registrando dovrebbe seguire la stessa numerazione del documento trovato."
                          + "\n\n"+"Registrare comunque il documento con lo stesso numero?";
            Object[] opt = { "    Si    ", "    No    " };
            int retmsg = Globs.optbox(this.context, "Attenzione", mex,
                          JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION,
                          null,opt, opt[1]);
            if (retmsg != 0) { // se numero uguale a ultimo in tesdoc e siano su doc diversi, non permette registrazione
              return false; 
            }
          }
          // Number and date must keep the same order. For an existing number 10 dated D, number 11
          // with a date before D and number 9 with a date after D are both rejected; equal dates
          // pass.
          if (keys.getInt("tesdoc_num").compareTo(tesdoc.getInt("tesdoc_num")) > 0) { // se numero doc > ultimo numero su doc precedente in tesdoc
            if (keys.getDateDB("tesdoc_date").compareTo(tesdoc.getString("tesdoc_date")) < 0) { // se data doc < ultima data su doc precedente in tesdoc
                mex = "Documento precedente "+tesdoc.getString("tesdoc_code")+" numero "+Globs.getDocNum(tesdoc.getInt("tesdoc_num"),tesdoc.getString("tesdoc_group"),tesdoc.getInt("tesdoc_cliforcode"))
                              + " emesso in data "+Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,tesdoc.getString("tesdoc_date"));
                Globs.mexbox(this.context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE);
                return false; // se numero > uguale a ultimo in tesdoc e siano su doc diversi, non permette registrazione
            }
          }
          if (keys.getInt("tesdoc_num").compareTo(tesdoc.getInt("tesdoc_num")) < 0) { // se numero doc < ultimo numero in tesdoc
            if (keys.getDateDB("tesdoc_date").compareTo(tesdoc.getString("tesdoc_date")) > 0) { // se data doc > ultima data in tesdoc
              mex = "Documento successivo "+tesdoc.getString("tesdoc_code")+" numero "+Globs.getDocNum(tesdoc.getInt("tesdoc_num"),tesdoc.getString("tesdoc_group"),tesdoc.getInt("tesdoc_cliforcode"))
                            + " emesso in data "+Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,tesdoc.getString("tesdoc_date"));
              Globs.mexbox(this.context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE);
              return false; // se numero < di ultimo in tesdoc e siano su doc diversi, non permette registrazione
            }
          }
          tesdoc.next();
        }
        // A number above the protocol's current counter asks for confirmation, while the message
        // shows tabprot_lastprot.
        if (tabprot != null && keys.getInt("tesdoc_num").compareTo(tabprot.getInt("tabprot_currprotint")) > 0) { // se numero doc > protocollo corrente in tabprot
          Object[] opt = { "    Si    ", "    No    " };
          int retmsg = Globs.optbox(this.context, "Attenzione", "L'ultimo protocollo di numerazione documento è "+tabprot.getInt("tabprot_lastprot")
                                              +", Continuare comunque?",
                          JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION,
                          null,opt, opt[1]);
          if (retmsg != 0) {
            return false;
          }
        }
      }
    } catch (SQLException e) {
      // After the error is reported, execution continues to the final return true.
      Globs.gest_errore(this.context, e, true, false);
    } finally {
      try {
        // tesdoc is closed on every path, including the early returns inside the loop.
        if (tesdoc != null) {
          tesdoc.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return true;
  }
  
  
  /* *************************************************************************
   * controllo se movimento (testata) documento di magazzino esiste in movimento
   * (riga) di prima nota
   */
  public static boolean check_doccontab(Connection conn, Component context, String progname, MyHashMap dockeys) {
    
    boolean ret = false;
    
  String query_sel = "SELECT * FROM "+"regcon"
                + " LEFT JOIN movcon ON "+"regcon_date = "+"movcon_date"
                                 +" AND "+"regcon_num = "+"movcon_num"
                + " WHERE "+"regcon_codregiva"+" <> '"+Globs.DEF_STRING+"'" // usato per escludere movimenti analitica
                + " AND "+"regcon_doccode"+" = ?"
                + " AND "+"regcon_docdate"+" = '"+dockeys.getDateDB("tesdoc_date")+"'"
                + " AND "+"regcon_docnum"+" = "+dockeys.getInt("tesdoc_num")
                + " AND "+"regcon_docgroup"+" = ?";
  // Only for typesogg 1 must the customer/supplier account also match. The appended text has no
  // placeholders, so the bind indices below stay 1 and 2.
  if (dockeys.getInt("tesdoc_typesogg").equals(1)) { // se tipo soggetto cliente/fornitore aggiunge controllo 
    query_sel = query_sel.concat(
                " AND "+"movcon_tipoconto"+" = "+dockeys.getInt("tesdoc_typesogg")
              + " AND "+"movcon_sottoconto"+" = "+dockeys.getInt("tesdoc_cliforcode"));
  }
  try (PreparedStatement ps = conn.prepareStatement(query_sel)) {
    // Bind order follows the placeholders: document code first, then group.
    ps.setString(1, dockeys.getString("tesdoc_code"));
    ps.setString(2, dockeys.getString("tesdoc_group"));
    try (ResultSet rs = ps.executeQuery()) {
      if (rs.next()) { // trovato record in regcon
        ret = true;
      }
    }
  } catch (SQLException e) {
    Globs.gest_errore(context, e, true, false);
  }
  return ret;
  }

  
  /* *************************************************************************
   * controllo se movimento (testata) documento di magazzino esiste in pagdoc
   * (scadenziario)
   */
  public static boolean check_docincpag(Connection conn, Component context, String progname, MyHashMap dockeys) {
    
    boolean ret = false;
 
    return ret;
  }


    // verifica documento per i protocolli
    public static boolean check_docprot(Connection conn,Application context,String progprovenienza,MyHashMap keys) {
        boolean ret = false;
        ResultSet tabprot = null;
        ResultSet tesdoc = null;

        try {

            // dati del tipo documento
            tabprot = Tabdoc.findrecord(conn,keys.getString("tesdoc_code"));
            if (tabprot == null) {
                Globs.mexbox(context,"Errore","Errore ricerca su tabella documenti!",JOptionPane.ERROR_MESSAGE);
                return ret;
            }
            if (tabprot.getString("tabdoc_codeprot").isEmpty()) {
                Globs.mexbox(context,"Errore","Codice protocollo non valido nella tabella documenti!",JOptionPane.ERROR_MESSAGE);
                return ret;
            }
            MyHashMap tabprotMap = Tabprot.getLastCurrProt(context,conn,progprovenienza,tabprot.getString("tabdoc_codeprot"),
                    Globs.getCampoData(Calendar.YEAR,keys.getDateDB("tesdoc_date")),keys.getString("tesdoc_code"));
            if (tabprotMap == null) {
                Globs.mexbox(context,"Errore","Codice protocollo non valido nella tabella documenti!",JOptionPane.ERROR_MESSAGE);
                return ret;
            }

            String dateiniz = Globs.getCampoData(Calendar.YEAR,keys.getDateDB("tesdoc_date"))+"-01-01";
            String datefine = Globs.getCampoData(Calendar.YEAR,keys.getDateDB("tesdoc_date"))+"-12-31";
            String query_sel = "SELECT * " +
                    "FROM tesdoc " +
                    "LEFT JOIN tabdoc ON tesdoc_code = tabdoc_code " +
                    "WHERE tabdoc_codeprot = '"+tabprotMap.getString("tabprot_code")+"'" +
                    " AND tesdoc_date >= '"+dateiniz+"'" +
                    " AND tesdoc_date <= '"+datefine+"'" +
                    " AND tesdoc_num = "+keys.getInt("tesdoc_num");
            if (tabprotMap.getInt("tabprot_typenum").equals(2)) {
                query_sel += " AND tesdoc_group = '"+keys.getString("tesdoc_group")+"'";
                if (keys.getInt("tesdoc_typesogg").equals(1)) {
                    query_sel += " AND tesdoc_typesogg = "+keys.getInt("tesdoc_typesogg")+
                            " AND tesdoc_cliforcode = "+keys.getInt("tesdoc_cliforcode");
                }
            }
            DatabaseActions tab_tesdoc = new DatabaseActions(context,conn,"tesdoc",progprovenienza,true,false,false);
            tesdoc = tab_tesdoc.selectQuery(query_sel);
            if (tesdoc != null) {
                ret = true;
            }

        } catch (SQLException e) {
            Globs.gest_errore(context,e,true,false);
        } finally {
            try {
                if (tabprot != null) {
                    tabprot.close();
                }
                if (tesdoc != null) {
                    tesdoc.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    // verifica documento per la fatturazione
    public static boolean check_docfatt(Connection conn,Application context,String progprovenienza,MyHashMap keys,boolean mex) {
        boolean ret = false;
        DatabaseActions tab_tesdoc = new DatabaseActions(context,conn,"tesdoc",progprovenienza,true,false,
                false);

        String where = Globs.DEF_STRING;
        where = where.concat(" @AND tesdoc_code = '"+keys.getString("tesdoc_code")+"'");
        where = where.concat(" @AND tesdoc_date = '"+keys.getDateDB("tesdoc_date")+"'");
        where = where.concat(" @AND tesdoc_num = "+keys.getInt("tesdoc_num"));
        where = where.concat(" @AND tesdoc_group = '"+keys.getString("tesdoc_group")+"'");
        where = where.concat(" @AND tesdoc_typesogg = "+keys.getInt("tesdoc_typesogg"));
        where = where.concat(" @AND tesdoc_cliforcode = "+keys.getInt("tesdoc_cliforcode"));
        where = where.replaceFirst("@AND","WHERE");
        where = where.replaceAll("@AND","AND");

        ResultSet tesdoc = null;
        try {
            tesdoc = tab_tesdoc.selectQuery("SELECT * FROM tesdoc"+where);
            if (tesdoc != null && !tesdoc.getString("tesdoc_gendoccode").isEmpty()) {
                ret = true;
                if (mex) {
                    String estremi = "\n\nDocumento "+tesdoc.getString("tesdoc_code")
                            +" del "+Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,tesdoc.getString("tesdoc_date"))
                            +" numero "+Globs.getDocNum(tesdoc.getInt("tesdoc_num"),tesdoc.getString("tesdoc_group"),tesdoc.getInt("tesdoc_cliforcode"));
                    Globs.mexbox(context,"Attenzione","Sono presenti fatture generate da questo documento pertanto la modifica non \u00e8 consentita!"+estremi,JOptionPane.WARNING_MESSAGE);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            try {
                if (tesdoc != null) {
                    tesdoc.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    // verifica documento per la generazione automatica
    public static boolean check_docgenaut(Connection conn,Application context,String progprovenienza,MyHashMap keys,boolean mex) {
        boolean ret = false;
        DatabaseActions tab_tesdoc = new DatabaseActions(context,conn,"tesdoc",progprovenienza,
                true,false,false);
        String where = Globs.DEF_STRING;
        where = where.concat(" @AND tesdoc_typesogg = "+keys.getInt("tesdoc_typesogg"));
        where = where.concat(" @AND tesdoc_cliforcode = "+keys.getInt("tesdoc_cliforcode"));
        where = where.concat(" @AND tesdoc_gendoccode = '"+keys.getString("tesdoc_code")+"'");
        where = where.concat(" @AND tesdoc_gendocdate = '"+keys.getDateDB("tesdoc_date")+"'");
        where = where.concat(" @AND tesdoc_gendocnum = "+keys.getInt("tesdoc_num"));
        where = where.concat(" @AND tesdoc_gendocgroup = '"+keys.getString("tesdoc_group")+"'");
        where = where.replaceFirst("@AND","WHERE");
        where = where.replaceAll("@AND","AND");

        String estremi1 = Globs.DEF_STRING;
        String estremi2 = Globs.DEF_STRING;
        estremi1 = keys.getString("tesdoc_code")+" del "+Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,keys.getString("tesdoc_date"))
                +" numero "+keys.getInt("tesdoc_num");
        if (!keys.getString("tesdoc_group").isEmpty()) { estremi1 = estremi1.concat(" / "+keys.getString("tesdoc_group")); }

        String query = "SELECT tesdoc_code,tesdoc_date,tesdoc_num,tesdoc_group" +
                " FROM tesdoc"+where+" LIMIT 1";
        ResultSet tesdoc = tab_tesdoc.selectQuery(query);
        try {
            if (tesdoc != null) {
                estremi2 = tesdoc.getString("tesdoc_code")+" del "+Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,tesdoc.getString("tesdoc_date"))
                        +" numero "+tesdoc.getInt("tesdoc_num");
                if (!tesdoc.getString("tesdoc_group").isEmpty()) { estremi2 = estremi2.concat(" / "+tesdoc.getString("tesdoc_group")); }
                if (mex) {
                    Globs.mexbox(context,"Attenzione","Il documento "+estremi1+" \u00e8 stato generato automaticamente da: \n\n"
                            +estremi2+"\n\n pertanto non sar\u00e0 possibile modificare l'intestatario.",JOptionPane.WARNING_MESSAGE);
                }
                ret = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            try {
                if (tesdoc != null) {
                    tesdoc.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    /******************************* automatismi *******************************/

    // conferma/rifiuto dei valori impostati di default per la scadenza
    // se viene restituito NULL significa che non viene trovato nulla di precedente e quindi l'utente può procedere con la scadenza
    public static MyHashMap check_scadprec(Connection conn,Component context,String progprovenienza,MyHashMap values) {
        MyHashMap ultscad = null;

        Calendar tmp = Globs.chartocalendar(values.getString("movmag_date"));
        if (tmp == null) { return ultscad; }
        tmp.add(Calendar.YEAR,-1);

        DatabaseActions tab = new DatabaseActions(context,conn,"movmag",progprovenienza,
                true,false,false);
        String col = "CONCAT(movmag_code,movmag_date,movmag_num,movmag_group)";
        String query = "SELECT * FROM movmag WHERE "+col+" <> '"+values.getString("movmag_code")+values.getDateDB("movmag_date")
                +values.getString("movmag_num")+values.getString("movmag_group")+"'"
                +" AND movmag_date >= '"+Globs.calendartochar(tmp,Globs.DATE_DBS,Globs.TYPE_DATE)+"'"
                +" AND movmag_date <= '"+values.getDateDB("movmag_date")+"'"
                +" AND movmag_typesogg = "+values.getInt("movmag_typesogg")
                +" AND movmag_cliforcode = "+values.getInt("movmag_cliforcode")
                +" AND movmag_typemov = "+0
                +" AND movmag_codepro = '"+values.getString("movmag_codepro")+"'"
                +" AND movmag_dtscadenza > '"+values.getDateDB("movmag_dtscadenza")+"'"
                +" ORDER BY movmag_dtscadenza DESC";
        ultscad = DatabaseActions.getMyHashMapFromRS(tab.selectQuery(query));
        if (ultscad != null && Globs.checkNullEmptyDate(ultscad.getString("movmag_dtscadenza"))) {
            ultscad = null;
        }

        return ultscad;
    }

    /******************************* all'apertura dei dati di riga *******************************/

    // verifica promozione
    public boolean setPromo(String codepromo,String doccode,String docdate) {
        boolean ret = false;
        promo = null;
        if (Globs.checkNullEmpty(codepromo) && Globs.checkNullEmpty(doccode) && Globs.checkNullEmptyDate(docdate)) {
            return ret;
        }
        ResultSet promocamp = null;
        ResultSet promofiltri = null;
        try {
            // riga promo
            promocamp = Promocamp.findrecord(conn,codepromo,docdate);
            if (promocamp != null) {
                // scorre le promozioni fino alla prima abilitata
                while (!promocamp.isAfterLast()) {

                    // verifica giorni
                    boolean abilpromo = true;
                    if (Globs.checkNullEmpty(codepromo) && !Globs.checkNullEmptyDate(docdate)) {

                        // promozione sospesa
                        if (promocamp.getBoolean("promocamp_flagsospesa")) {
                            abilpromo = false;
                        }

                        if (abilpromo) {
                            Calendar c = Globs.chartocalendar(docdate);
                            if (c != null) {
                                String colday = Globs.DEF_STRING;
                                if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                                    colday = "promocamp_flagval_lun";
                                } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                                    colday = "promocamp_flagval_mar";
                                } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                                    colday = "promocamp_flagval_mer";
                                } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                                    colday = "promocamp_flagval_gio";
                                } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                                    colday = "promocamp_flagval_ven";
                                } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                                    colday = "promocamp_flagval_sab";
                                } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                                    colday = "promocamp_flagval_dom";
                                }
                                if (colday.isEmpty() || !promocamp.getBoolean(colday)) {
                                    abilpromo = false;
                                }
                            }
                        }

                    }

                    // verifica tipo documento
                    MyHashMap docsabil = null;
                    if (!Globs.checkNullEmptyDate(doccode) && abilpromo) {

                        // elaborazione vettore: ogni elemento è codice documento seguito da un segno
                        String[] vett_docsabil = promocamp.getString("promocamp_docsabil").split("~",-2);
                        if (vett_docsabil.length > 0 && !Globs.checkNullEmpty(vett_docsabil[0])) {

                            // map
                            docsabil = new MyHashMap();
                            for (int x=0; x<vett_docsabil.length; x++) {
                                String code = vett_docsabil[x].substring(0,(vett_docsabil[x].length() - 1));
                                String sign = vett_docsabil[x].substring((vett_docsabil[x].length() - 1));
                                if (!Globs.checkNullEmpty(code) && !Globs.checkNullEmpty(sign)) {
                                    docsabil.put(code,sign);
                                }
                            }

                            // verifica documento
                            boolean check_doc = false;
                            for (Map.Entry<String,Object> entry : docsabil.entrySet()) {
                                if (entry.getKey().equalsIgnoreCase(doccode)) {
                                    check_doc = true;
                                    break;
                                }
                            }
                            if (!check_doc) {
                                abilpromo = false;
                            }

                        } else {
                            // nessun documento abilitato
                            abilpromo = false;
                        }

                    }

                    // se tutto è abilitato mappo l'oggetto e lo esco
                    if (abilpromo) {

                        promo = new MyHashMap();
                        promo.putRowRS(promocamp,true);
                        promo.put("docsabil",docsabil);

                        // filtri
                        promofiltri = Promofiltri.findrecord(conn,promocamp.getString("promocamp_promocode"));
                        if (promofiltri != null) {
                            promo.put("vett_filtri",DatabaseActions.getArrayListFromRS(promofiltri,null,true));
                        }

                        break;
                    }

                    promocamp.next();
                }
            }

            // verifica
            if (!(promo == null || promo.isEmpty())) {
                ret = true;
            }

        } catch (SQLException e) {
            Globs.gest_errore(context,e,true,false);
        } finally {
            try {
                if (promocamp != null) {
                    promocamp.close();
                }
                if (promofiltri != null) {
                    promofiltri.close();
                }
            } catch (SQLException e1) {
                Globs.gest_errore(context,e1,true,false);
            }
        }

        return ret;
    }

    public void setPromoArt(Integer numrow, MyHashMap movmag, MyHashMap listin, boolean solopunti) {
        if (movmag == null)
            //riga del movimento assente
            return;
        // The promotion fields are reset before any early return, so a row with no promotion or no
        // matching filter never keeps values from an earlier calculation.
        movmag.put("promocalc", false);
        movmag.put("movmag_promocode", Globs.DEF_STRING);
        movmag.put("movmag_promotype", 0);
        movmag.put("movmag_promopunti", Globs.DEF_INT);
        movmag.put("promopun_num", Globs.DEF_DOUBLE);
        movmag.put("promopun_imp", Globs.DEF_DOUBLE);
        if (promo == null || promo.isEmpty())
            //promozione assente
            return;
        MyHashMap anapro = DatabaseActions.getMyHashMapFromRS(Anapro.findrecord(conn, movmag.getString("movmag_codepro")), true);
        MyHashMap clifor = null;
        // Customer/supplier data is loaded only when movmag_typesogg is not 2 and a subject code
        // is set. Otherwise filters on table 1 are skipped.
        if (!movmag.getInt("movmag_typesogg").equals(2) && !movmag.getInt("movmag_cliforcode").equals(Globs.DEF_INT))
            clifor = DatabaseActions.getMyHashMapFromRS(Clifor.findrecord(conn, movmag.getInt("movmag_typesogg"), movmag.getInt("movmag_cliforcode")), true);
        MyHashMap promocard = null;
        if (promo.containsKey("tesdoc_promocard") && !Globs.checkNullEmpty(promo.getString("tesdoc_promocard")))
            promocard = DatabaseActions.getMyHashMapFromRS(Promocard.findrecord(conn, promo.getString("tesdoc_promocard"), null, false), true);
        // check is only true just before the break, so a filter with an unknown
        // promofiltri_filtermod leaves it false.
        boolean check = false;
        ArrayList<MyHashMap> vett_filtri = (ArrayList<MyHashMap>) promo.getArrayList("vett_filtri");
        if (vett_filtri != null) {
            //ciclo i filtri e applico il primo che risulta verificato
            for (int x = 0; x < vett_filtri.size(); x++) {
                String val_orig = null;
                String val_dest = vett_filtri.get(x).getString("promofiltri_filterval");
                //tabella filtro: 0 = articoli, 1 = clienti/fornitori, 2 = promocard
                if (anapro != null && vett_filtri.get(x).getInt("promofiltri_filtertab").equals(0))
                    val_orig = anapro.getString(vett_filtri.get(x).getString("promofiltri_filtercol"));
                else if (clifor != null && vett_filtri.get(x).getInt("promofiltri_filtertab").equals(1))
                    val_orig = clifor.getString(vett_filtri.get(x).getString("promofiltri_filtercol"));
                else if (promocard != null && vett_filtri.get(x).getInt("promofiltri_filtertab").equals(2))
                    val_orig = promocard.getString(vett_filtri.get(x).getString("promofiltri_filtercol"));
                else
                    continue;
                // The filter column has no value in the record, so this filter is skipped.
                if (val_orig == null)
                    continue;
                //trasformo in lowercase se la colonna non e' il codice articolo
                if (!vett_filtri.get(x).getString("promofiltri_filtercol").equals("anapro_code")) {
                    val_orig = val_orig.toLowerCase();
                    val_dest = val_dest.toLowerCase();
                }
                //filtro 0 = uguale
                if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(0))
                    check = val_orig.equals(val_dest);
                    //filtro 1 = diverso
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(1))
                    check = !val_orig.equals(val_dest);
                    //filtro 2 = inizia per
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(2))
                    check = val_orig.startsWith(val_dest);
                    //filtro 3 = non inizia per
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(3))
                    check = !val_orig.startsWith(val_dest);
                    //filtro 4 = contiene
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(4))
                    check = val_orig.contains(val_dest);
                    //filtro 5 = non contiene
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(5))
                    check = !val_orig.contains(val_dest);
                    //filtro 6 = minore
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(6))
                    check = val_orig.compareTo(val_dest) < 0;
                    //filtro 7 = maggiore
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(7))
                    check = val_orig.compareTo(val_dest) > 0;
                    //filtro 8 = minore uguale
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(8))
                    check = val_orig.compareTo(val_dest) <= 0;
                    //filtro 9 = maggiore uguale
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(9))
                    check = val_orig.compareTo(val_dest) >= 0;
                // The first filter that passes wins, and the break below ignores all later
                // filters.
                if (check) {
                    //prima applico la promozione sul listino e poi verifico i punti
                    if (!solopunti && vett_filtri.get(x).getInt("promofiltri_promotype").equals(0)) {
                        movmag.put("promocalc", true);
                        movmag.put("movmag_promocode", promo.getString("promocamp_promocode"));
                        if (listin != null) {
                            // Type 0 sets the first discount to the promotion value and clears
                            // discounts 2 to 4, so the promotion does not stack with list
                            // discounts.
                            listin.put("listin_scontoatt_1", vett_filtri.get(x).getDouble("promofiltri_promoval_dec"));
                            listin.put("listin_scontoatt_2", Globs.DEF_DOUBLE);
                            listin.put("listin_scontoatt_3", Globs.DEF_DOUBLE);
                            listin.put("listin_scontoatt_4", Globs.DEF_DOUBLE);
                        }
                    } else if (!solopunti && vett_filtri.get(x).getInt("promofiltri_promotype").equals(1)) {
                        movmag.put("promocalc", true);
                        movmag.put("movmag_promocode", promo.getString("promocamp_promocode"));
                        if (listin != null) {
                            // Type 1 sets a fixed price and clears all four discounts.
                            listin.put("listin_prezatt", vett_filtri.get(x).getDouble("promofiltri_promoval_dec"));
                            listin.put("listin_scontoatt_1", Globs.DEF_DOUBLE);
                            listin.put("listin_scontoatt_2", Globs.DEF_DOUBLE);
                            listin.put("listin_scontoatt_3", Globs.DEF_DOUBLE);
                            listin.put("listin_scontoatt_4", Globs.DEF_DOUBLE);
                        }
                    } else if (!solopunti && vett_filtri.get(x).getInt("promofiltri_promotype").equals(2)) {
                        movmag.put("promocalc", true);
                        movmag.put("movmag_promocode", promo.getString("promocamp_promocode"));
                        // Type 2 switches to the price list named in promofiltri_promoval_str, but
                        // only when it differs from the current one.
                        if (listin != null && !listin.getString("listin_code").equalsIgnoreCase(vett_filtri.get(x).getString("promofiltri_promoval_str"))) {
                            //gestisco valori listino facendo procedura getValues
                            //se trovo il prezzo lo ricopio nel listino gestito, altrimenti lascio quello che c'e' da gestione listino
                            movmag.put("movmag_codelistin", vett_filtri.get(x).getString("promofiltri_promoval_str"));
                            // Needs gestlis to be set whenever a type 2 filter can match.
                            MyHashMap listin_promo = gestlis.getValues(movmag.getString("movmag_codelistin"), movmag.getString("movmag_date"),
                                    movmag.getInt("movmag_typesogg"), movmag.getInt("movmag_cliforcode"), movmag.getString("movmag_codepro"),
                                    movmag.getString("movmag_codedep"), movmag.getString("movmag_tabtaglia"), movmag.getString("movmag_tabcolore"),
                                    movmag.getDouble("movmag_quantita"), movmag.getString("movmag_tabscontopro"),
                                    movmag.getString("movmag_tabscontoclf"));
                            if (listin_promo != null && !listin_promo.isEmpty()) {
                                listin.putAll(listin_promo);
                            }
                        }
                    }
                    //verifica punti
                    if (!Globs.checkNullZero(vett_filtri.get(x).getDouble("promofiltri_promopun_num")) && !Globs.checkNullZero(vett_filtri.get(x).getDouble("promofiltri_promopun_imp"))) {
                        movmag.put("promocalc", true);
                        movmag.put("movmag_promocode", promo.getString("promocamp_promocode"));
                        // Type 1 marks the row as a points row. calcola_totpunti(1) sums these
                        // rows.
                        movmag.put("movmag_promotype", 1);
                        movmag.put("promopun_num", vett_filtri.get(x).getDouble("promofiltri_promopun_num"));
                        movmag.put("promopun_imp", vett_filtri.get(x).getDouble("promofiltri_promopun_imp"));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sums movmag_promopunti over the rows of vett_movmag whose movmag_promotype equals promotype,
     * then rounds to Main.gv.decconto decimals. vett_movmag must be set.
     */
    public Double calcola_totpunti(int promotype) {
        Double totpunti = Globs.DEF_DOUBLE;
        for (int count = 0; count < vett_movmag.size(); count++) {
            if (vett_movmag.get(count).getInt("movmag_promotype").equals(promotype))
                totpunti = totpunti + vett_movmag.get(count).getDouble("movmag_promopunti");
        }
        return Globs.DoubleRound(totpunti, Main.gv.decconto);
    }

    /**
     * Looks up non-obsolete articles by a typed code. The lookup order depends on typericprod, and
     * the first lookup that finds something stops the search. Returns null when nothing is found.
     */
    public ArrayList<MyHashMap> getAnapro(String codepro, Integer cliforcode, Integer typericprod) {
        ArrayList<MyHashMap> vett = null;
        ArrayList<MyHashMap> barcode = null;
        MyHashMap felprod = null;
        ResultSet anapro = null;
        try {
            DatabaseActions tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
            // An explicit typericprod takes precedence over the document parameter.
            if (typericprod == null && pardoc != null)
                typericprod = pardoc.getInt("pardoc_typericprod");
            // Null, 0 or 1: search by article code, then by old code 1, then by old code 2.
            if (typericprod == null || typericprod.equals(0) || typericprod.equals(1)) {
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                    tab.where.put("anapro_code", codepro);
                    tab.where.put("anapro_obsoleto", false);
                    anapro = tab.select();
                }
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                    tab.where.put("anapro_oldcode_1", codepro);
                    tab.where.put("anapro_obsoleto", false);
                    anapro = tab.select();
                }
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                    tab.where.put("anapro_oldcode_2", codepro);
                    tab.where.put("anapro_obsoleto", false);
                    anapro = tab.select();
                }
            } else if (typericprod.equals(2)) {
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                    tab.where.put("anapro_riforn", codepro);
                    tab.where.put("anapro_obsoleto", false);
                    anapro = tab.select(DatabaseActions.AND, "anapro_riforn");
                }
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                    tab.where.put("anapro_code", codepro);
                    tab.where.put("anapro_obsoleto", false);
                    anapro = tab.select();
                }
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "barcode", gl.applic, true, false, false);
                    String where;
                    tab.where.put("barcode_barcode", codepro);
                    barcode = DatabaseActions.getArrayListFromRS(tab.select(), null, false);
                    if (barcode != null && barcode.size() > 0) {
                        where = Globs.DEF_STRING;
                        // With several barcodes the codes are joined with OR inside parentheses.
                        // For two barcodes this gives " WHERE ( anapro_code = ? OR anapro_code =
                        // ?) AND anapro_obsoleto = ?".
                        if (barcode.size() > 1) {
                            for (int x = 0; x < barcode.size(); x++) {
                                where = where.concat(" @AND ").concat("anapro_code");
                                where = where.concat(" = ?");
                            }
                            where = where.concat(")");
                            where = where.replaceFirst("@AND", "WHERE (");
                            where = where.replaceAll("@AND", "OR");
                        } else if (barcode.size() == 1) {
                            where = where.concat(" WHERE ").concat("anapro_code");
                            where = where.concat(" = ?");
                        }
                        where = where.concat(" AND ").concat("anapro_obsoleto").concat(" = ?");
                        String select = new StringBuilder("SELECT * FROM ").append("anapro").append(where).toString();
                        select = select.replaceFirst("@AND", "WHERE");
                        select = select.replaceAll("@AND", "AND");
                        // A scrollable result set is needed so that first() can position the
                        // cursor before the read loop below.
                        PreparedStatement ps_sel = conn.prepareStatement(select, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                        // The placeholders are bound in the same order they were built: one per
                        // barcode, then the obsolete flag. That makes barcode.size() + 1
                        // parameters.
                        int x = 1;
                        for (int numbc = 0; numbc < barcode.size(); numbc++)
                            ps_sel.setString(x++, barcode.get(numbc).getString("barcode_code"));
                        ps_sel.setBoolean(x++, false);
                        anapro = ps_sel.executeQuery();
                        // An empty result becomes null so the later lookups still run.
                        if (anapro == null || !anapro.first())
                            anapro = null;
                    }
                }
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "felprod", gl.applic, true, false, false);
                    tab.where.put("felprod_codealtern", codepro);
                    felprod = DatabaseActions.getMyHashMapFromRS(tab.select());
                    if (felprod != null) {
                        tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                        tab.where.put("anapro_code", felprod.getString("felprod_codeintern"));
                        tab.where.put("anapro_obsoleto", false);
                        anapro = tab.select();
                    }
                }
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                    tab.where.put("anapro_oldcode_1", codepro);
                    tab.where.put("anapro_obsoleto", false);
                    anapro = tab.select();
                }
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                    tab.where.put("anapro_oldcode_2", codepro);
                    tab.where.put("anapro_obsoleto", false);
                    anapro = tab.select();
                }
            }
            if (anapro != null) {
                // When the document requires the article to be in a price list, an article with no
                // row in the document's list is discarded. The check uses the code of the current
                // row only.
                if (pardoc != null && !pardoc.getInt("pardoc_artlistin").equals(Globs.DEF_INT)) {
                    String codlis = Gest_Listin.getListinDoc(context, conn, tabdoc.getString("tabdoc_code"), causmag.getInt("causmag_typesogg"), cliforcode);
                    if (!Globs.checkNullEmpty(codlis)) {
                        try {
                            ResultSet listin = Listin.findrecord(conn, codlis, 0, Globs.DEF_INT, anapro.getString("anapro_code"));
                            if (listin == null) {
                                anapro.close();
                                anapro = null;
                            } else
                                listin.close();
                        } catch (SQLException e) {
                            // After an SQL error in this check the error is reported and the
                            // article is kept.
                            Globs.gest_errore(context, e, true, false);
                        }
                    }
                }
            }
            if (anapro != null) {
                vett = new ArrayList<MyHashMap>();
                // The loop reads from the current row, so the result set must already be on its
                // first row. Each row becomes one map.
                while (!anapro.isAfterLast()) {
                    MyHashMap vals = new MyHashMap();
                    vals.putRowRS(anapro, true);
                    // The size and colour come from the first barcode whose code matches the
                    // article.
                    if (barcode != null) {
                        for (int x = 0; x < barcode.size(); x++) {
                            if (barcode.get(x).getString("barcode_code").equals(vals.getString("anapro_code"))) {
                                vals.put("barcode_codetag", barcode.get(x).getString("barcode_codetag"));
                                vals.put("barcode_codecol", barcode.get(x).getString("barcode_codecol"));
                                break;
                            }
                        }
                    }
                    vett.add(vals);
                    anapro.next();
                }
                anapro.close();
                return vett;
            }
        } catch (SQLException e) {
            // After an SQL error the result is null, or the rows collected before the error.
            Globs.gest_errore(context, e, true, false);
        }
        return vett;
    }


	// #########################################################
	// #########################################################
	// ###### FUNZIONI PER MANIPOLARE LA TABELLA MOVMAG ########
	// #########################################################
	// #########################################################

	
	// ######  FUNZIONE PER INSERIRE/SOSTITUIRE UNA RIGA ########
	// Se il parametro insert e' false, sostituisce la riga, altrimenti se insert=true la inserisce
	public Integer add_movmag_row(boolean insert, Integer numrow, Integer typemov, ResultSet anapro, MyHashMap values) {
		// ATTENZIONE: movmag_typesogg sara' uguale a quello della causale, mentre movmag_cliforcode sara' uguale a movmag_contocode del documento
		MyHashMap row = null;
		
		// Any SQLException is reported and null is returned. The caller gets the row's index in
		// vett_movmag only on success. vett_movmag, causmag and values must be non-null before
		// calling.
		try {
			
			// Se il parametro anapro è nullo, più essere stato premuto
			// Ins Testo oppure Inser Nota di Testo
			if (anapro == null) {
				String codiva = Globs.DEF_STRING;
				String unimis = Globs.DEF_STRING;
				// Only typemov 2 takes its unit, and its VAT code when values has none, from the
				// company configuration. Other typemov values leave both at the default.
				if (typemov.equals(2) && Globs.AZICONF != null) {
					if (Globs.checkNullEmpty(values.getString("movmag_codiva")))
						codiva = Globs.AZICONF.getString("aziconf_estcodiva");
					else codiva = values.getString("movmag_codiva");
					unimis = Globs.AZICONF.getString("aziconf_estunimis");
				}				
				
				row = new MyHashMap();
				row.put("movmag_code", values.getString("movmag_code"));
				row.put("movmag_date", values.getDateDB("movmag_date"));
				row.put("movmag_num", values.getInt("movmag_num"));
				// When numrow is given, riga is that 0-based index plus one.
				if (numrow == null) {
					int last_row = 0;
					for (int x=0;x<vett_movmag.size();x++) {
						// The new riga is the highest existing riga plus one, whatever the list
						// order. An empty list gives 1.
						if (vett_movmag.get(x).getInt("movmag_riga").compareTo(last_row) > 0)
							last_row = vett_movmag.get(x).getInt("movmag_riga");
					}
					row.put("movmag_riga", last_row+1);
				} else row.put("movmag_riga", numrow+1);
				row.put("movmag_typemov", typemov);
				row.put("movmag_typesogg", causmag.getInt("causmag_typesogg"));
				row.put("movmag_cliforcode", values.getInt("movmag_cliforcode"));
				row.put("movmag_codepro", Globs.DEF_STRING);
				row.put("movmag_descpro", values.getString("movmag_descpro"));
				// Only typemov 0 takes the deposit from the causal.
				if (typemov.equals(0)) 
					row.put("movmag_codedep", causmag.getString("causmag_deposito"));
				else row.put("movmag_codedep", Globs.DEF_STRING);
				row.put("movmag_codiva", codiva);
				row.put("perciva", Globs.DEF_DOUBLE);
				row.put("impoiva", Globs.DEF_DOUBLE);
				row.put("movmag_numlotto", Globs.DEF_STRING);
				row.put("movmag_unitamis", unimis);
				if (typemov.equals(0) || typemov.equals(2)) {
					// For typemov 0 and 2, a default quantity becomes 1. Every other typemov has a
					// quantity of the default.
					if (!values.getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE))
						row.put("movmag_quantita", values.getDouble("movmag_quantita"));
					else row.put("movmag_quantita", (new Double(1)));
				} else row.put("movmag_quantita", Globs.DEF_DOUBLE);
				row.put("movmag_pesonetto", Globs.DEF_DOUBLE);
				row.put("movmag_pesolordo", Globs.DEF_DOUBLE);
				row.put("movmag_numpezzi", Globs.DEF_DOUBLE);
				row.put("movmag_numcolli", Globs.DEF_DOUBLE);
				row.put("movmag_coefmoltip", Globs.DEF_DOUBLE);
				row.put("movmag_preznettiva", Globs.DEF_DOUBLE);
				row.put("movmag_imponettiva", Globs.DEF_DOUBLE);
				row.put("movmag_prezlordiva", Globs.DEF_DOUBLE);
				row.put("movmag_impolordiva", Globs.DEF_DOUBLE);
				row.put("movmag_omaggio", false);
				row.put("movmag_tabscontopro", Globs.DEF_STRING);
				row.put("movmag_tabscontoclf", Globs.DEF_STRING);
				// E' possibile abilitare i campi sconto solo se si aggiungono Testi o Note di Testo
				row.put("movmag_sconto_1", Globs.DEF_DOUBLE);
				row.put("movmag_sconto_2", Globs.DEF_DOUBLE);
				row.put("movmag_sconto_3", Globs.DEF_DOUBLE);
				row.put("movmag_sconto_4", Globs.DEF_DOUBLE);
				// Discounts from values are copied only for typemov 0 and 2. Any other typemov
				// keeps all four at the default.
				if (typemov.equals(0) || typemov.equals(2)) {
					row.put("movmag_sconto_1", values.getDouble("movmag_sconto_1"));
					row.put("movmag_sconto_2", values.getDouble("movmag_sconto_2"));
					row.put("movmag_sconto_3", values.getDouble("movmag_sconto_3"));
					row.put("movmag_sconto_4", values.getDouble("movmag_sconto_4"));
				}
				row.put("movmag_imposconto", Globs.DEF_DOUBLE);
				row.put("movmag_ummagcod", Globs.DEF_STRING);
				row.put("movmag_ummagrpc", Globs.DEF_DOUBLE);
				row.put("movmag_ummagqta", Globs.DEF_DOUBLE);
				row.put("movmag_tabprovvpro", Globs.DEF_STRING);
				row.put("movmag_tabprovvclf", Globs.DEF_STRING);
				row.put("movmag_percprovv", Globs.DEF_DOUBLE);
				row.put("movmag_impoprovv", Globs.DEF_DOUBLE);
				row.put("movmag_dtscadenza", Globs.DEF_DATE);
				row.put("movmag_vuoticode", Globs.DEF_STRING);
				row.put("movmag_vuoticons", Globs.DEF_DOUBLE);
				row.put("movmag_vuotiresi", Globs.DEF_DOUBLE);
				row.put("movmag_impvuoticons", Globs.DEF_DOUBLE);
				row.put("movmag_impvuotiresi", Globs.DEF_DOUBLE);
				row.put("movmag_statusorder", 0);
				row.put("movmag_codedocorder",Globs.DEF_STRING);
				row.put("movmag_dtdocorder",Globs.DEF_DATE);
				row.put("movmag_numdocorder",Globs.DEF_INT);
				row.put("movmag_groupdocorder", Globs.DEF_STRING);
				row.put("movmag_rigadocorder",Globs.DEF_INT);
				row.put("movmag_origdoccode",Globs.DEF_STRING);
				row.put("movmag_origdocdate",Globs.DEF_DATE);
				row.put("movmag_origdocnum",Globs.DEF_INT);
				row.put("movmag_origdocgroup", Globs.DEF_STRING);
				row.put("movmag_origdocriga",Globs.DEF_INT);
				// Delivery dates are carried over for every typemov except 1.
				if (!typemov.equals(1)) {
					row.put("movmag_dtcons_1", values.getDateDB("movmag_dtcons_1"));
					row.put("movmag_dtcons_2", values.getDateDB("movmag_dtcons_2"));
				} else { 
					row.put("movmag_dtcons_1", Globs.DEF_DATE);
					row.put("movmag_dtcons_2", Globs.DEF_DATE);
				}
				row.put("movmag_indicontab",new Integer(1));
				row.put("movmag_codelistin", Globs.DEF_STRING);
				row.put("movmag_statusgiac", new Boolean(false));
				row.put("movmag_tabtaglia", Globs.DEF_STRING);
				row.put("movmag_tabcolore", Globs.DEF_STRING);
				row.put("movmag_assortpro", Globs.DEF_STRING);
				row.put("movmag_contratto", values.getString("movmag_contratto"));
				row.put("movmag_numerosal", Globs.DEF_INT);
				row.put("movmag_promocode", Globs.DEF_STRING);
				row.put("movmag_promopunti", Globs.DEF_DOUBLE);
				row.put("listin_prezmin",Globs.DEF_DOUBLE);
				row.put("OLDROW", new Boolean(false)); // Informa che è una RIGA NUOVA (da Inserire in DB)
			} else {
				// Normalmente AGGIORNO la riga corrente dell'array vett_movmag, tranne quando serve inserire una riga NUOVA (con parametro insert = true)
				if (numrow!=null && !insert)
					row = vett_movmag.get(numrow);
				else row = new MyHashMap();

				// When numrow is given and insert is false, the existing map is reused, so any key
				// not rewritten below keeps its old value. Presence of a key in values wins even
				// if its value is zero.
				Double movmag_numpezzi = anapro.getDouble("anapro_numpezzi");
				
				if (values.containsKey("movmag_numpezzi"))
					movmag_numpezzi = values.getDouble("movmag_numpezzi");
				
				// The quantity falls back to the piece count when values has no movmag_quantita.
				Double movmag_quantita = movmag_numpezzi;
				if (values.containsKey("movmag_quantita"))
					movmag_quantita = values.getDouble("movmag_quantita");
				
				Double movmag_preznettiva = Globs.DEF_DOUBLE;
				Double movmag_imponettiva = Globs.DEF_DOUBLE;
				Double movmag_prezlordiva = Globs.DEF_DOUBLE;
				Double movmag_impolordiva = Globs.DEF_DOUBLE;
				Double movmag_imposconto = Globs.DEF_DOUBLE;
				Double movmag_percprovv = Globs.DEF_DOUBLE;
				Double movmag_impoprovv = Globs.DEF_DOUBLE;
				
				row.put("movmag_code", values.getString("movmag_code"));
				row.put("movmag_date", values.getString("movmag_date"));
				row.put("movmag_num", values.getInt("movmag_num"));
				// An existing riga is kept. A new row gets the list size plus one, which is
				// counted before this row is added.
				if (!row.containsKey("movmag_riga") || row.getInt("movmag_riga").equals(Globs.DEF_INT))
					row.put("movmag_riga", vett_movmag.size()+1);
				row.put("movmag_typesogg", causmag.getInt("causmag_typesogg"));
				row.put("movmag_cliforcode", values.getInt("movmag_cliforcode"));
				row.put("movmag_typemov", 0);
				row.put("movmag_codepro", anapro.getString("anapro_code"));
				row.put("movmag_descpro", anapro.getString("anapro_descript"));			
				row.put("movmag_codedep", causmag.getString("causmag_deposito"));
				// The deposit, VAT code and lot number from values replace the causal or product
				// values only when they are non-empty.
				if (!values.getString("movmag_codedep").isEmpty())
					row.put("movmag_codedep", values.getString("movmag_codedep"));
				row.put("movmag_codiva", anapro.getString("anapro_iva"));
				if (!values.getString("movmag_codiva").isEmpty())
					row.put("movmag_codiva", values.getString("movmag_codiva"));
				row.put("perciva", Globs.DEF_DOUBLE);
				row.put("impoiva", Globs.DEF_DOUBLE);
				row.put("movmag_numlotto", Globs.DEF_STRING);
				if (!values.getString("movmag_numlotto").isEmpty())
					row.put("movmag_numlotto", values.getString("movmag_numlotto"));				
				row.put("movmag_quantita", movmag_quantita);
				row.put("movmag_pesonetto", anapro.getDouble("anapro_pesonetto"));
				row.put("movmag_pesolordo", anapro.getDouble("anapro_pesolordo"));
				row.put("movmag_numpezzi", movmag_numpezzi);
				row.put("movmag_numcolli", anapro.getDouble("anapro_numcolli"));
				if (values.containsKey("movmag_numcolli"))
					row.put("movmag_numcolli", values.getDouble("movmag_numcolli"));
				row.put("movmag_coefmoltip", anapro.getDouble("anapro_coefmoltip"));
				row.put("movmag_preznettiva", movmag_preznettiva);
				row.put("movmag_imponettiva", movmag_imponettiva);
				row.put("movmag_prezlordiva", movmag_prezlordiva);
				row.put("movmag_impolordiva", movmag_impolordiva);
				row.put("movmag_omaggio", new Boolean(false));
				row.put("movmag_tabscontopro", anapro.getString("anapro_sconto"));
				row.put("movmag_tabscontoclf", values.getString("movmag_tabscontoclf"));
				row.put("movmag_sconto_1", values.getDouble("movmag_sconto_1"));
				row.put("movmag_sconto_2",values.getDouble("movmag_sconto_2"));
				row.put("movmag_sconto_3",values.getDouble("movmag_sconto_3"));
				row.put("movmag_sconto_4",values.getDouble("movmag_sconto_4"));
				row.put("movmag_imposconto", movmag_imposconto);
				row.put("movmag_unitamis", anapro.getString("anapro_unitamis"));
				row.put("anapro_unitamis", anapro.getString("anapro_unitamis"));
				// A causmag_typesogg of 0 uses the sales unit and 1 uses the purchase unit, each
				// only when it is non-empty. Otherwise the product's base unit stays, which is
				// also kept in anapro_unitamis for the comparison below.
				if (causmag.getInt("causmag_typesogg").equals(0) && !anapro.getString("anapro_umven").isEmpty()) 
					row.put("movmag_unitamis", anapro.getString("anapro_umven"));
				else if (causmag.getInt("causmag_typesogg").equals(1) && !anapro.getString("anapro_umacq").isEmpty())
										row.put("movmag_unitamis", anapro.getString("anapro_umacq"));
				row.put("movmag_ummagcod", Globs.DEF_STRING);
				row.put("movmag_ummagrpc", Globs.DEF_DOUBLE);
				row.put("movmag_ummagqta", Globs.DEF_DOUBLE);
				// A conversion is looked up only when the row's unit is not the product's base
				// unit, compared ignoring case. For example, a quantity of 3 with
				// umproconv_rappconv_1 of 12 gives movmag_ummagqta 36. If no record is found, the
				// three movmag_ummag fields keep their defaults.
				if (!Globs.checkNullEmpty(anapro.getString("anapro_unitamis")) && !Globs.checkNullEmpty(row.getString("movmag_unitamis")) && 
					!row.getString("movmag_unitamis").equalsIgnoreCase(anapro.getString("anapro_unitamis"))) {
					
					ResultSet umproconv = Umproconv.findrecord(conn, anapro.getString("anapro_code"), anapro.getString("anapro_unitamis"), row.getString("movmag_unitamis"));
					if (umproconv != null) {
						row.put("movmag_ummagcod", anapro.getString("anapro_unitamis"));
						row.put("movmag_ummagrpc", umproconv.getDouble("umproconv_rappconv_1"));
						row.put("movmag_ummagqta", movmag_quantita * umproconv.getDouble("umproconv_rappconv_1"));
						umproconv.close();
					}
				}
				row.put("movmag_tabprovvpro", anapro.getString("anapro_tabprovv"));
				row.put("movmag_tabprovvclf", values.getString("movmag_tabprovvclf"));
				row.put("movmag_percprovv", movmag_percprovv);
				row.put("movmag_impoprovv", movmag_impoprovv);
				row.put("movmag_dtscadenza", Globs.DEF_DATE);
				if (values.containsKey("movmag_dtscadenza") && !Globs.checkNullEmptyDate(values.getDateDB("movmag_dtscadenza")))
					row.put("movmag_dtscadenza", values.getDateDB("movmag_dtscadenza"));
				
				row.put("movmag_vuoticode", anapro.getString("anapro_vuoti"));
				row.put("movmag_vuoticons", Globs.DEF_DOUBLE);
				// Empties consumed follow the quantity only when the document flag is on and the
				// product has an empties code. Otherwise they stay at the default.
				if (pardoc != null && pardoc.getBoolean("pardoc_flagvuoticonsqta")) {
					if (anapro.getString("anapro_vuoti").isEmpty())
						row.put("movmag_vuoticons", new Double(Globs.DEF_DOUBLE));
					else row.put("movmag_vuoticons", movmag_quantita);
				}
				row.put("movmag_vuotiresi", Globs.DEF_DOUBLE);
				row.put("movmag_impvuoticons", Globs.DEF_DOUBLE);
				row.put("movmag_impvuotiresi", Globs.DEF_DOUBLE);
				row.put("movmag_statusorder", 0);
				row.put("movmag_codedocorder",Globs.DEF_STRING);
				row.put("movmag_dtdocorder",Globs.DEF_DATE);
				row.put("movmag_numdocorder",Globs.DEF_INT);
				row.put("movmag_groupdocorder", Globs.DEF_STRING);
				row.put("movmag_rigadocorder",Globs.DEF_INT);
				row.put("movmag_origdoccode",Globs.DEF_STRING);
				row.put("movmag_origdocdate",Globs.DEF_DATE);
				row.put("movmag_origdocnum",Globs.DEF_INT);
				row.put("movmag_origdocgroup", Globs.DEF_STRING);
				row.put("movmag_origdocriga",Globs.DEF_INT);
				row.put("movmag_dtcons_1", values.getDateDB("movmag_dtcons_1"));
				row.put("movmag_dtcons_2", values.getDateDB("movmag_dtcons_2"));
				row.put("movmag_indicontab", anapro.getInt("anapro_indicontab"));
				row.put("movmag_codelistin", values.getString("movmag_codelistin"));
				row.put("movmag_statusgiac", new Boolean(false));
				row.put("movmag_tabtaglia", values.getString("movmag_tabtaglia"));
				row.put("movmag_tabcolore", values.getString("movmag_tabcolore"));
				row.put("anapro_tabtaglia", anapro.getString("anapro_tabtaglia"));
				row.put("anapro_tabcolore", anapro.getString("anapro_tabcolore"));				
				row.put("movmag_assortpro", Globs.DEF_STRING);
				row.put("movmag_contratto", values.getString("movmag_contratto"));
				row.put("movmag_numerosal", Globs.DEF_INT);
				row.put("movmag_promocode", Globs.DEF_STRING);
				row.put("movmag_promopunti", Globs.DEF_DOUBLE);
				row.put("listin_prezmin",Globs.DEF_DOUBLE);
				row.put("OLDROW", new Boolean(false)); //Informa che è una RIGA NUOVA (da Inserire in DB)
			}
			
			// The discounts are combined only when the first discount is set. If movmag_sconto_1
			// is at its default, the other three are ignored and scontomax stays at the default.
			Double scontomax = Globs.DEF_DOUBLE;
			if (!row.getDouble("movmag_sconto_1").equals(Globs.DEF_DOUBLE)) {
				ArrayList<Double> vett_sconti = new ArrayList<Double>();
				vett_sconti.add(row.getDouble("movmag_sconto_1"));
				vett_sconti.add(row.getDouble("movmag_sconto_2"));
				vett_sconti.add(row.getDouble("movmag_sconto_3"));
				vett_sconti.add(row.getDouble("movmag_sconto_4"));
				scontomax = GlobsMag.calcola_scoeff(vett_sconti);
			}			
			row.put("movmag_scontomax", scontomax);
			
			// With numrow null the row is appended, and the limit is checked before growing, so
			// when the list is full nothing is added and null is returned.
			if (numrow == null) {
				if (vett_movmag.size() >= MAX_MOVMAG_ROWS) {
					Globs.mexbox(this.context, "Attenzione", "Limite massimo di righe raggiunto!", JOptionPane.WARNING_MESSAGE);
					return null;
				}
				vett_movmag.add(row);
				numrow = vett_movmag.size()-1;
			} else 
				if (!insert || (numrow.intValue() < 0) || (numrow.intValue() > vett_movmag.size()))
					vett_movmag.set(numrow, row);
				else { // ho voluto creare una riga nuova tra i piedi
					// The limit applies here too, because an insert grows the list just like an
					// append does.
					if (vett_movmag.size() >= MAX_MOVMAG_ROWS) {
						Globs.mexbox(this.context, "Attenzione", "Limite massimo di righe raggiunto!", JOptionPane.WARNING_MESSAGE);
						return null;
					}
					vett_movmag.add(numrow.intValue(), row); // inserisce nella posizione numrow e fa slittare di 1 le righe successive
				}
			
			// These run only for product rows, after the row is already in vett_movmag, because
			// each one finds the row by its index numrow. Text and note rows keep their default
			// prices and amounts.
			if (anapro != null) {
				calcola_listino(numrow, true, false);
				calcola_prezzo(numrow, null);
				calcola_importo_riga(vett_movmag, numrow);
				calcola_iva_riga(vett_movmag, numrow, null);
				calcola_provvig_riga(numrow, true, true);
			}

			

			return numrow;
		} catch (SQLException e) {
			Globs.gest_errore(this.context, e, true, false);
			return null;
		}
	}


    /**
     * Copies the warehouse movement rows of the result set into vett_movmag.
     * When addqtaprod is set, rows with the same product, VAT code, gift flag
     * and depot are summed into one row; every new row gets its own linked
     * movpes, felmovmag, macmov and macmovsez records.
     */
    public void add_movmag_RS(ResultSet rs,
                              boolean deleterows,
                              boolean addqtazero,
                              boolean addqtaprod,
                              String newcode,
                              String newdate,
                              Integer newnum,
                              String newgroup,
                              String newdepos,
                              Integer typesogg,
                              Integer cliforcode,
							  boolean estdocorig) {
        // With deleterows false the rows are appended to the current vett_movmag, which must
        // already be non-null, and merging can also hit rows from earlier calls.
        if (deleterows) {
            vett_movmag = new ArrayList<MyHashMap> ();
        }
        boolean check_time = false;
        ArrayList<MyHashMap> vett_aliq = null;
        ArrayList<MyHashMap> vett_movpes = null;
        ArrayList<MyHashMap> vett_datigest = null;
        ArrayList<MyHashMap> vett_macmov = null;
        ArrayList<MyHashMap> vett_macmovsez = null;
        try {
            // first() needs a scrollable result set; an empty one leaves vett_movmag as it was.
            // All linked records below are loaded once using the keys of the first row, so every
            // row of rs must belong to the same document.
            if (rs != null && rs.first()) {
                Integer typedoc_orig = null;
                Integer typedoc_dest = null;
                // Document types are looked up only when the rows are moved to a new document
                // code; otherwise both stay null and the order and origin links below are left
                // untouched.
                if (newcode != null && !newcode.isEmpty()) {
                    ResultSet tabdoc = Tabdoc.findrecord(conn, rs.getString("movmag_code")); // Tipo doc originario
                    if (tabdoc != null) {
                        typedoc_orig = tabdoc.getInt("tabdoc_typedoc");
                    }
                    tabdoc = Tabdoc.findrecord(conn, newcode); // Tipo doc destinazione
                    if (tabdoc != null) {
                        typedoc_dest = tabdoc.getInt("tabdoc_typedoc");
                    }
                }
                ResultSet tabiva = Tabiva.findrecord(conn, null);
                if (tabiva != null) {
                    vett_aliq = DatabaseActions.getArrayListFromRS(tabiva, null, true);
                    tabiva.close();
                }
                ResultSet movpes = Movpes.findrecord(conn,
                        rs.getString("movmag_code"),
                        rs.getString("movmag_date"),
                        rs.getInt("movmag_num"),
                        rs.getString("movmag_group"),
                        rs.getInt("movmag_typesogg"),
                        rs.getInt("movmag_cliforcode"),
                        null, null);
                if (movpes != null) {
                    vett_movpes = DatabaseActions.getArrayListFromRS(movpes, null, true);
                    movpes.close();
                }
                ResultSet felmovmag = Felmovmag.findrecord(conn,
                        rs.getString("movmag_code"),
                        rs.getString("movmag_date"),
                        rs.getInt("movmag_num"),
                        rs.getString("movmag_group"),
                        rs.getInt("movmag_typesogg"),
                        rs.getInt("movmag_cliforcode"),
                        null, null);
                if (felmovmag != null) {
                    vett_datigest = DatabaseActions.getArrayListFromRS(felmovmag, null, true);
                    felmovmag.close();
                }
                // Animal movements are loaded only for subject type 1; for other types vett_macmov
                // stays null and no row gets a vett_macmov list.
                if (rs.getInt("movmag_typesogg") == 1) {
                    String desc_catspe = ", CASE WHEN maccatspe_descript IS NOT NULL THEN CONCAT(maccatspe_codecatspe, ' - ', maccatspe_descript) " +
                            "ELSE '' " +
                            "END AS desc_anacap_catspec";
                    String desc_allevnasc = ", CASE WHEN allevnasc.clifor_ragsoc IS NOT NULL THEN CONCAT(allevnasc.clifor_ragsoc, ' (', allevnasc.clifor_ragnaz, ' )') " +
                            "ELSE '' " +
                            "END AS desc_anacap_allevnasc";
                    String desc_allevingr = ", CASE WHEN allevingr.clifor_ragsoc IS NOT NULL THEN CONCAT(allevingr.clifor_ragsoc, ' (', allevingr.clifor_ragnaz, ' )') " +
                            "ELSE '' " +
                            "END AS desc_anacap_allevingr";
                    String desc_matmac = ", CASE WHEN matmac.tabmat_bolcemac IS NOT NULL THEN tabmat_bolcemac " +
                            "ELSE '' " +
                            "END AS desc_anacap_matmac"; // Descrizione matricola MAC
                    // LEFT JOINs keep macmov rows whose animal, category, farm or serial lookup is
                    // missing; the CASE columns then give '' instead of null. The seven
                    // placeholders are bound in order codemov, code, date, num, group, type,
                    // cliforcode.
                    String query = "SELECT *"
                            + desc_catspe
                            + desc_allevnasc
                            + desc_allevingr
                            + desc_matmac
                            + " FROM " + "macmov"
                            + " LEFT JOIN " + "anacap" + " ON " + "anacap_specie" + " = " + "macmov_specie"
                            + " AND " + "anacap_codcapo" + " = " + "macmov_codcapo"
                            + " AND " + "anacap_anno" + " = " + "macmov_anno"
                            + " AND " + "anacap_numint" + " = " + "macmov_numint"
                            + " LEFT JOIN " + "maccatspe" + " ON " + "maccatspe_codespecie" + " = " + "anacap_specie"
                            + " AND " + "maccatspe_codecatspe" + " = " + "anacap_catspec"
                            + " LEFT JOIN " + "clifor" + " AS allevnasc" + " ON allevnasc." + "clifor_codetype" + " = " + Clifor.TYPE_FOR
                            + " AND allevnasc." + "clifor_code" + " = " + "anacap_allevnasc"
                            + " LEFT JOIN " + "clifor" + " AS allevingr" + " ON allevingr." + "clifor_codetype" + " = " + Clifor.TYPE_FOR
                            + " AND allevingr." + "clifor_code" + " = " + "anacap_allevingr"
                            + " LEFT JOIN " + "tabmat" + " AS matmac" + " ON matmac." + "tabmat_code" + " = " + "anacap_matmac"
                            + " WHERE " + "macmov_codemov" + " = ?"
                            + " AND " + "macmov_code" + " = ?"
                            + " AND " + "macmov_date" + " = ?"
                            + " AND " + "macmov_num" + " = ?"
                            + " AND " + "macmov_group" + " = ?"
                            + " AND " + "macmov_type" + " = ?"
                            + " AND " + "macmov_cliforcode" + " = ?"
                            + " ORDER BY " + "macmov_riga" + " ASC," + "macmov_sottoriga" + " ASC";
                    vett_macmov = selectRows(query,
                            rs.getString("movmag_codemov"),
                            rs.getString("movmag_code"),
                            rs.getString("movmag_date"),
                            rs.getInt("movmag_num"),
                            rs.getString("movmag_group"),
                            rs.getInt("movmag_typesogg"),
                            rs.getInt("movmag_cliforcode"));
                }
                // Only records with a positive line number can match a movmag_riga below.
                String query = "SELECT * FROM macmovsez"
                        + " WHERE " + "macmovsez_evas_doccode" + " = ?"
                        + " AND " + "macmovsez_evas_docdate" + " = ?"
                        + " AND " + "macmovsez_evas_docnum" + " = ?"
                        + " AND " + "macmovsez_evas_docgroup" + " = ?"
                        + " AND " + "macmovsez_evas_docriga" + " > 0"
                        + " ORDER BY " + "macmovsez_evas_docriga" + " ASC";
                vett_macmovsez = selectRows(query,
                        rs.getString("movmag_code"),
                        rs.getString("movmag_date"),
                        rs.getInt("movmag_num"),
                        rs.getString("movmag_group"));
                MyHashMap row = null;
                int num = 1;
                while (rs.isAfterLast() == false) {
                    if (check_time) {
                        System.out.println("copia su vettore record " + (num++) + " = " + Globs.logdf.format(new Date()));
                    }
                    // Unless addqtazero is set, rows with movement type 0 and the default quantity
                    // are skipped.
                    if (addqtazero || !(rs.getInt("movmag_typemov") == 0
                            && rs.getDouble("movmag_quantita") == Globs.DEF_DOUBLE.doubleValue())) {
                        row = new MyHashMap();
                        row.putRowRS(rs, true);
                        // The document keys are replaced so the copied row belongs to the
                        // destination document; the source keys are still read from rs below.
                        if (newcode != null && !newcode.isEmpty()) {
                            row.put("movmag_code", newcode);
                            row.put("movmag_date", newdate);
                            row.put("movmag_num", newnum);
                            row.put("movmag_group", newgroup);
                            row.put("movmag_typesogg", typesogg);
                            row.put("movmag_cliforcode", cliforcode);
                        }
                        if (!Globs.checkNullEmpty(newdepos)) {
                            row.put("movmag_codedep", newdepos);
                        }
                        // When the source document is not of type 1, an existing order link is
                        // cleared. This and the type 1 block below exclude each other, so their
                        // order does not matter.
                        if (typedoc_orig != null
                                && typedoc_dest != null
                                && !typedoc_orig.equals(1) && !row.getString("movmag_codedocorder").isEmpty()) {
                            row.put("movmag_statusorder", 0);
                            row.put("movmag_codedocorder", Globs.DEF_STRING);
                            row.put("movmag_dtdocorder", Globs.DEF_DATE);
                            row.put("movmag_numdocorder", Globs.DEF_INT);
                            row.put("movmag_groupdocorder", Globs.DEF_STRING);
                            row.put("movmag_rigadocorder", Globs.DEF_INT);
                        }
						// Copying from a type 1 document to a different type links each row back
						// to its source row with status 3.
						if (estdocorig) {
	                        if (typedoc_orig != null
	                                && typedoc_dest != null
	                                && typedoc_orig.equals(1)
	                                && !typedoc_dest.equals(1)) {
	                            row.put("movmag_statusorder", 3);
	                            row.put("movmag_codedocorder", rs.getString("movmag_code"));
	                            row.put("movmag_dtdocorder", rs.getString("movmag_date"));
	                            row.put("movmag_numdocorder", rs.getInt("movmag_num"));
	                            row.put("movmag_groupdocorder", rs.getString("movmag_group"));
	                            row.put("movmag_rigadocorder", rs.getInt("movmag_riga"));
	                        }
	                        // For source types 2 and 3 the row records the document and line it
	                        // was taken from.
	                        if (typedoc_orig != null
	                                && (typedoc_orig.equals(2)
	                                || typedoc_orig.equals(3))) {
	                            row.put("movmag_origdoccode", rs.getString("movmag_code"));
	                            row.put("movmag_origdocdate", rs.getString("movmag_date"));
	                            row.put("movmag_origdocnum", rs.getInt("movmag_num"));
	                            if (addqtaprod) {
	                                row.put("movmag_origdocgroup", RAGGRARTCODE);
	                            } else {
	                                row.put("movmag_origdocgroup", rs.getString("movmag_group"));
	                            }
	                            row.put("movmag_origdocriga", rs.getInt("movmag_riga"));
	                            // Quantity is netted by the returned empties and the amount
	                            // recomputed, e.g. quantity 10 with 2 empties returned gives 8.
	                            if (pardoc != null && pardoc.getBoolean("pardoc_flagqtanettresi")
	                            		&& row.getDouble("movmag_quantita").compareTo(Globs.DEF_DOUBLE) > 0
	                            		&& row.getDouble("movmag_vuotiresi").compareTo(Globs.DEF_DOUBLE) > 0) {
	                            	Double diffqta = row.getDouble("movmag_quantita") - row.getDouble("movmag_vuotiresi");
	                            	row.put("movmag_quantita", diffqta);
	                            	row = calcola_importo(row, false);
	                            }
	                        }
	                    }
                        // OLDROW marks the row as loaded from stored data rather than entered by
                        // hand.
                        row.put("listin_prezmin", Globs.DEF_DOUBLE);
                        row.put("OLDROW", new Boolean(true));
                        Integer find = null;
                        // Merge key: product code exactly, VAT code and depot ignoring case, gift
                        // flag equal. The first matching row wins.
                        if (addqtaprod) {
                            for (int x = 0; x < vett_movmag.size() ; x++) {
                                if ((vett_movmag.get(x).getString("movmag_codepro").equals(row.getString("movmag_codepro")))
                                        && (vett_movmag.get(x).getString("movmag_codiva").equalsIgnoreCase(row.getString("movmag_codiva")))
                                        && (vett_movmag.get(x).getBoolean("movmag_omaggio").equals(row.getBoolean("movmag_omaggio")))
                                        && (vett_movmag.get(x).getString("movmag_codedep").equalsIgnoreCase(row.getString("movmag_codedep"))) ) {
                                    find = x;
                                    break;
                                }
                            }
                        }
                        if (find != null) {
                            MyHashMap oldrow = vett_movmag.get(find);
                            // Quantity is rounded to 3 decimals so repeated sums do not drift,
                            // e.g. 0.1 + 0.2 is stored as 0.3. Per-row discounts cannot be summed,
                            // so they are zeroed and the average price is recomputed from the
                            // summed amounts.
                            oldrow.put("movmag_quantita",Globs.DoubleRound(oldrow.getDouble("movmag_quantita")+row.getDouble("movmag_quantita"),3));
                            oldrow.put("movmag_sconto_1",Globs.DEF_DOUBLE);
                            oldrow.put("movmag_sconto_2",Globs.DEF_DOUBLE);
                            oldrow.put("movmag_sconto_3",Globs.DEF_DOUBLE);
                            oldrow.put("movmag_sconto_4",Globs.DEF_DOUBLE);
                            oldrow.put("movmag_imponettiva",oldrow.getDouble("movmag_imponettiva")+row.getDouble("movmag_imponettiva"));
                            oldrow.put("movmag_impolordiva",oldrow.getDouble("movmag_impolordiva")+row.getDouble("movmag_impolordiva"));
                            oldrow.put("movmag_pesonetto",oldrow.getDouble("movmag_pesonetto")+row.getDouble("movmag_pesonetto"));
                            oldrow.put("movmag_pesolordo",oldrow.getDouble("movmag_pesolordo")+row.getDouble("movmag_pesolordo"));
                            oldrow.put("movmag_vuoticons",oldrow.getDouble("movmag_vuoticons")+row.getDouble("movmag_vuoticons"));
                            oldrow.put("movmag_vuotiresi",oldrow.getDouble("movmag_vuotiresi")+row.getDouble("movmag_vuotiresi"));
                            oldrow.put("movmag_numpezzi",oldrow.getDouble("movmag_numpezzi")+row.getDouble("movmag_numpezzi"));
                            oldrow.put("movmag_numcolli",oldrow.getDouble("movmag_numcolli")+row.getDouble("movmag_numcolli"));
                            vett_movmag.set(find, oldrow);
                            // Average price first, then VAT, because VAT is calculated on the
                            // updated row.
                            calcola_prezmedio_riga(vett_movmag, find);
                            calcola_iva_riga(vett_movmag, find, vett_aliq);
                        } else {
                            // Stops the whole copy: rows added so far stay in vett_movmag and the
                            // remaining rows of rs are not read.
                            if (vett_movmag.size() >= MAX_MOVMAG_ROWS) {
                                Globs.mexbox(context, "Attenzione", "Limite massimo di righe raggiunto!",
                                        JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            // Linked records are matched on the source line number and removed
                            // from the pool, so each is attached to one row only. The loop runs
                            // backwards so remove(x) does not shift indexes still to visit; add(0,
                            // ...) keeps the loaded order.
                            if (vett_movpes != null && vett_movpes.size() > 0) {
                                ArrayList<MyHashMap> tmpvett = null;
                                for (int x = (vett_movpes.size() - 1); x >= 0; x--) {
                                    if (vett_movpes.get(x).getInt("movpes_rigamov").equals(rs.getInt("movmag_riga"))) {
                                        if (tmpvett == null) {
                                            tmpvett = new ArrayList<MyHashMap> ();
                                        }
                                        tmpvett.add(0, Globs.copy_hashmap(vett_movpes.get(x)));
                                        vett_movpes.remove(x);
                                    }
                                }
                                if (tmpvett != null) {
                                    row.put("vett_movpes", tmpvett);
                                }
                            }
                            if (vett_datigest != null && vett_datigest.size() > 0) {
                                ArrayList<MyHashMap> tmpvett = null;
                                // Appended while walking backwards, so this list ends up in
                                // reverse of the loaded order.
                                for (int x = (vett_datigest.size() - 1); x >= 0; x--) {
                                    if (vett_datigest.get(x).getInt("felmovmag_rigamov").equals(rs.getInt("movmag_riga"))) {
                                        if (tmpvett == null) {
                                            tmpvett = new ArrayList<MyHashMap> ();
                                        }
                                        tmpvett.add(Globs.copy_hashmap(vett_datigest.get(x)));
                                        vett_datigest.remove(x);
                                    }
                                }
                                if (tmpvett != null) {
                                    row.put("vett_altrdatigest", tmpvett);
                                }
                            }
                            if (vett_macmov != null && vett_macmov.size() > 0) {
                                ArrayList<MyHashMap> tmpvett = null;
                                for (int x = (vett_macmov.size() - 1); x >= 0; x--) {
                                    if (vett_macmov.get(x).getInt("macmov_riga").equals(rs.getInt("movmag_riga"))) {
                                        if (tmpvett == null) {
                                            tmpvett = new ArrayList<MyHashMap> ();
                                        }
                                        tmpvett.add(Globs.copy_hashmap(vett_macmov.get(x)));
                                        vett_macmov.remove(x);
                                    }
                                }
                                if (tmpvett != null) {
                                    // Sorting restores sub-line order after the reverse walk.
                                    Collections.sort(tmpvett, new Comparator<MyHashMap>() {
                                        @Override
                                        public int compare(MyHashMap o1, MyHashMap o2) {
                                            return (o1.getInt("macmov_sottoriga")).compareTo(o2.getInt("macmov_sottoriga"));
                                        }
                                    });
                                    row.put("vett_macmov", tmpvett);
                                }
                            }
                            if (vett_macmovsez != null && vett_macmovsez.size() > 0) {
                                ArrayList<MyHashMap> tmpvett = null;
                                for (int x = (vett_macmovsez.size() - 1); x >= 0; x--) {
                                    // Appended while walking backwards, so this list ends up in
                                    // reverse of the loaded order.
                                    if (vett_macmovsez.get(x).getInt("macmovsez_evas_docriga").equals(rs.getInt("movmag_riga"))) {
                                        if (tmpvett == null) {
                                            tmpvett = new ArrayList<MyHashMap> ();
                                        }
                                        tmpvett.add(Globs.copy_hashmap(vett_macmovsez.get(x)));
                                        vett_macmovsez.remove(x);
                                    }
                                }
                                if (tmpvett != null) {
                                    row.put("vett_macmovsez", tmpvett);
                                }
                            }
                            vett_movmag.add(row);
                            // Amount before VAT, both on the row just appended; vett_aliq is null
                            // when no VAT table was returned.
                            calcola_importo_riga(vett_movmag, vett_movmag.size() - 1);
                            calcola_iva_riga(vett_movmag, vett_movmag.size() - 1, vett_aliq);
                        }
                    }
                    rs.next();
                }
            }
        } catch (SQLException quex) {
            quex.printStackTrace();
        }
    }

    /**
     * Runs a parameterised query and copies its rows into a list. Integer parameters are bound
     * with setInt and all others are cast to String, so only these two types can be passed.
     * Returns null on an SQL error, which callers treat the same as no records.
     */
    private ArrayList<MyHashMap> selectRows(String query, Object... params) {
        try (PreparedStatement ps = conn.prepareStatement(query,
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof Integer) {
                    ps.setInt(i + 1, (Integer) params[i]);
                } else {
                    ps.setString(i + 1, (String) params[i]);
                }
            }
            try (ResultSet res = ps.executeQuery()) {
                return DatabaseActions.getArrayListFromRS(res, null, true);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return null;
        }
    }


	//################### CALCOLO ESPOSIZIONE FINANZIARIA ##########################

	/**
	 * aggiornamento del rischio clientefornitore
	 */
	public static boolean scrivi_rischioclifor(Connection conn, Component context, String progname,
	String doccode, String docdate, Integer docnum, String docgroup, Integer clifortype, Integer cliforcode, boolean inverso)
	{
		boolean ret = true;
		String chiavelock = Globs.DEF_STRING;
		ResultSet tesdoc = null;
		ResultSet clifor = null;

		try
		{
			DatabaseActions tab_tesdoc = new DatabaseActions(context,conn,"tesdoc",progname);
			tab_tesdoc.where.put("tesdoc_code",doccode);
			tab_tesdoc.where.put("tesdoc_date",docdate);
			tab_tesdoc.where.put("tesdoc_num",docnum);
			tab_tesdoc.where.put("tesdoc_group",docgroup);
			tab_tesdoc.where.put("tesdoc_typesogg",clifortype);
			tab_tesdoc.where.put("tesdoc_cliforcode",cliforcode);
			tesdoc = tab_tesdoc.select();
			if (tesdoc != null)
			{
				//solo per le entrate e le uscite
				if (tesdoc.getInt("tesdoc_typesogg") != 2 && tesdoc.getInt("tesdoc_raggrddt") != 2)
				{
					chiavelock = "clifor"+tesdoc.getInt("tesdoc_typesogg")+tesdoc.getInt("tesdoc_cliforcode");
					MyHashMap lock = Globs.DB.isLockDB(conn,chiavelock);
					// lock
					while (lock != null)
					{
						String strsogg = "cliente";
						if (tesdoc.getInt("tesdoc_typesogg") == 1)
						{
							strsogg = "fornitore";
						}

						if (Globs.UTENTE.getString("utenti_name").equalsIgnoreCase(lock.getString("lockrec_utente")) == false)
						{
							//record in lock da altro utente
							String mex = Lang.traduci("Il "+strsogg)+" "+tesdoc.getInt("tesdoc_cliforcode")+
									" - "+tesdoc.getString("tesdoc_clifordesc")+"\n"+
									Lang.traduci(" è occupato dal seguente operatore:")+lock.getString("lockrec_mexinfo")+"\n\n";

							Object[] btn = {Lang.traduci("    Riprova    ")};
							int retmsg = Globs.optbox(context,Lang.traduci("Attenzione"),mex,JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,btn,btn[0],false);

							if (retmsg == 0)
							{
								lock = Globs.DB.isLockDB(conn,chiavelock);
							}
							else
							{
								return false;
							}
						}
						else
						{
							String mex = Lang.traduci("Il "+strsogg)+" "+tesdoc.getInt("tesdoc_cliforcode")+
									" - "+tesdoc.getString("tesdoc_clifordesc")+"\n"+
									Lang.traduci(
									" è occupato dall'utente corrente in un' applicazione attualmente in esecuzione.\n\n"+
									"Al termine di questa operazione è opportuno ritornare nell'applicazione e ripristinare\n"+
									"i dati del record sopraccitato anzichè salvarli."+lock.getString("lockrec_mexinfo")+"\n\n")+"";

							Globs.mexbox(context,Lang.traduci("Attenzione"),mex,JOptionPane.WARNING_MESSAGE,false);

							// ** PROCEDI CON L'OPERAZIONE **
							break;
						}
					}
					// The lock is taken even when the current user already held it. The finally
					// block releases it on every exit, including the early returns.
					Globs.DB.setLockDB(conn,progname,chiavelock);


					// carica cliente/fornitore

					DatabaseActions tab_clifor = new DatabaseActions(context,conn,"clifor",progname,true,false,false);
					tab_clifor.where.put("clifor_codetype",tesdoc.getInt("tesdoc_typesogg"));
					tab_clifor.where.put("clifor_code",tesdoc.getInt("tesdoc_cliforcode"));
					clifor = tab_clifor.select();
					if (clifor != null)
					{
						//Caricamento parametri
						MyHashMap pardoc = null;
						MyHashMap tabdoc = DatabaseActions.getMyHashMapFromRS(Tabdoc.findrecord(conn,doccode));

						if (tabdoc != null)
						{
							// legge il parametro di utilitiÃ  di gruppo
							pardoc = Pardoc.findrecordutigrp(conn,doccode);
							// pardoc is looked up first by doccode. If that finds nothing, it
							// falls back to the default code for the subject type and document
							// type.
							if (pardoc == null)
							{
								//cerca il parametro default in base alla tabella doc
								String pardoc_code = GlobsBase.getPardocDefaultCode(tesdoc.getInt("tesdoc_typesogg"),tabdoc.getInt("tabdoc_typedoc"));
								if (pardoc_code != null)
								{
									//legge il parametro default in base alla tabella doc
									pardoc = Pardoc.findrecordutigrp(conn,pardoc_code);
								}
							}
						}


						// A missing tabdoc or pardoc is shown to the user and returns false
						// without updating clifor.
						if (tabdoc == null)
						{
							Globs.mexbox(context,"Errore","Errore nella scrittura del rischio finanziario del soggetto!\n\n"+
									"Codice documento inesistente nella tabella tabdoc.",JOptionPane.ERROR_MESSAGE);
							Globs.DB.freeLockDB(conn,chiavelock);
							return false;
						}
						else if (pardoc == null)
						{
							Globs.mexbox(context,"Errore","Errore nella scrittura del rischio finanziario del soggetto!\n\n"+
									"Codice parametro inesistente nella tabella pardoc.",JOptionPane.ERROR_MESSAGE);
							Globs.DB.freeLockDB(conn,chiavelock);
							return false;
						}
						else
						{
							// For tabdoc_typedoc other than 1, the order exposure follows the
							// evaded order total from getEvasOrd. For type 1 it follows the header
							// total directly.
							if (tabdoc.getInt("tabdoc_typedoc") != 1) //se documento di entrata o uscita
							{
								//calcola importo di tutti gli ordini di qualsiasi data
								MyHashMap totevaso = getEvasOrd(conn,context,progname,pardoc,
								doccode,docdate,docnum,docgroup,clifortype,cliforcode,null,inverso,false);

								// With no evaded total, clifor_espord is left out of the update
								// and keeps its stored value. Only clifor_espddt and clifor_dtesp
								// change.
								if (totevaso == null ||
									totevaso.getDouble("movmag_impolordiva").equals(Globs.DEF_DOUBLE))
								{
									//non calcola un bel niente...esce regolarmente
								}
								else
								{
									//in pratica se l'ordine evaso è lievemente più elevato del documento ordine
									//lo rettifica con l'importo registrato nel doc-tes
									//in modo da non avere variazioni nel rischio finanziario
									Double diff = Math.abs(tesdoc.getDouble("tesdoc_impdoc") - totevaso.getDouble("movmag_impolordiva"));
									// A gap under 1 between the header total and the evaded order
									// total counts as rounding, and the header total is posted
									// instead. Example: tesdoc_impdoc 100.40 against evaded 100.90
									// differs by 0.50, so 100.40 is posted. Against 102.00 the gap
									// is 1.60, so 102.00 is posted.
									if (diff.compareTo(new Double(1)) < 0)
									{
										tab_clifor.values.put("clifor_espord",
										calcola_rischioclifor(pardoc.getInt("pardoc_espord"),clifor.getDouble("clifor_espord"),tesdoc.getDouble("tesdoc_impdoc"),tesdoc.getDouble("tesdoc_imppag"),inverso));
									}
									else
									{
										tab_clifor.values.put("clifor_espord",
										calcola_rischioclifor(pardoc.getInt("pardoc_espord"),clifor.getDouble("clifor_espord"),totevaso.getDouble("movmag_impolordiva"),tesdoc.getDouble("tesdoc_imppag"),inverso));
									}
								}
							}
							else
							{
								tab_clifor.values.put("clifor_espord",
								calcola_rischioclifor(pardoc.getInt("pardoc_espord"),clifor.getDouble("clifor_espord"),tesdoc.getDouble("tesdoc_impdoc"),tesdoc.getDouble("tesdoc_imppag"),inverso));
							}
							// The delivery-note exposure and the exposure date are written
							// whichever branch ran above.
							tab_clifor.values.put("clifor_espddt",
							calcola_rischioclifor(pardoc.getInt("pardoc_espddt"),clifor.getDouble("clifor_espddt"),tesdoc.getDouble("tesdoc_impdoc"),tesdoc.getDouble("tesdoc_imppag"),inverso));
							tab_clifor.values.put("clifor_dtesp",Globs.getCurrDateTime(Globs.DATE_DBS,Globs.TYPE_DATE,false));

							ret = tab_clifor.update();
						}
					}
				}
			}
		}
		catch (SQLException e)
		{
			// An SQL error is shown and returns false; the lock is still released in finally.
			Globs.mexbox(context,"Errore","Errore nella scrittura del rischio finanziario del soggetto!",JOptionPane.ERROR_MESSAGE);
			ret = false;
		}
		finally
		{
			Globs.DB.freeLockDB(conn,chiavelock);

			try
            {
                if (tesdoc != null)  tesdoc.close();
				if (clifor != null)  clifor.close();
			}
            catch (SQLException e)
            {
                e.printStackTrace();
            }
		}

		return ret;
	}

	/**
	 * somma diminuisce i totali dell esposizione finanziaria
	 */
	public static Double calcola_rischioclifor(int oper, Double value, Double totdoc, Double imppag, boolean inverso)
	{
		// inverso undoes an earlier posting by reversing the sign. Going forward, oper 1 adds
		// totdoc and subtracts imppag, and oper 2 does the opposite. Example: value 1000, totdoc
		// 250, imppag 50 gives 1200 with oper 1, and 800 with oper 1 and inverso.
		if (inverso == true) //annulla operazione precedente
		{
			if (oper == 1) //sottrae
			{
				value -= totdoc;
				value += imppag;
			}
			else if (oper == 2) //somma
			{
				value += totdoc;
				value -= imppag;
			}
		}
		else
		{
			if (oper == 1) //somma
			{
				value += totdoc;
				value -= imppag;
			}
			else if (oper == 2) //sottrae
			{
				value -= totdoc;
				value += imppag;
			}
		}

		// Only an oper other than 1 or 2 lets a null value reach here. Such an oper returns value
		// unrounded-changed only by rounding. With oper 1 or 2, a null value, totdoc or imppag
		// throws NullPointerException on unboxing.
		if (value != null)
		{
			value = Globs.DoubleRound(value,Main.gv.decconto);
		}

		return value;
	}

	/**
	 * For an order document, points each evasion row that refers to the order back at the order
	 * row with the same product code. Returns true when there is nothing to do. Otherwise ret
	 * holds the outcome of the last update attempted.
	 */
	public static boolean ripristinoRifOrdEvas(Connection conn, Component context, String progname,
	String code, String date, Integer num, String group, Integer clifortype, Integer cliforcode)
	{
		boolean ret = true;
		ResultSet rs_order;
		ResultSet rs_evasi;

		// A missing code, date or number, an unknown document code, a type other than 1, or no
		// order rows all return true without changes.
		if (Globs.checkNullEmpty(code) || Globs.checkNullEmptyDate(date) || num == null)
        {
            return ret;
        }

		try
		{
			ResultSet tabdoc = Tabdoc.findrecord(conn,code);
			if (tabdoc == null) return ret;
			int typedoc = tabdoc.getInt("tabdoc_typedoc");
			tabdoc.close();
			if (typedoc != 1) return ret;

			DatabaseActions tab = new DatabaseActions(context,conn,"movmag",null,true,false,false);
			tab.where.put("movmag_code",code);
			tab.where.put("movmag_date",date);
			tab.where.put("movmag_num",num);
			tab.where.put("movmag_group",group);
			tab.where.put("movmag_typesogg",clifortype);
			tab.where.put("movmag_cliforcode",cliforcode);
			rs_order = tab.select();
			if (rs_order == null) return ret;

			// Evasion rows are dated on or after the order, carry the order's code, date, number
			// and group, and belong to the same subject. Only statusorder above 1 counts.
			String queryevas = "SELECT * "+
			"FROM movmag FORCE INDEX (movmag_riforder) "+
			"WHERE movmag_date >= ?"+
			" AND movmag_typesogg = ?"+
			" AND movmag_cliforcode = ?"+
			" AND movmag_codedocorder = ?"+
			" AND movmag_dtdocorder = ?"+
			" AND movmag_numdocorder = ?"+
			" AND movmag_groupdocorder = ?"+
			" AND movmag_statusorder > 1";

			// Scroll-insensitive so rs_evasi can be rewound with first() for every order row.
			PreparedStatement ps_evasi = conn.prepareStatement(queryevas,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			ps_evasi.setString(1,rs_order.getString("movmag_date"));
			ps_evasi.setInt(2,rs_order.getInt("movmag_typesogg"));
			ps_evasi.setInt(3,rs_order.getInt("movmag_cliforcode"));
			ps_evasi.setString(4,rs_order.getString("movmag_code"));
			ps_evasi.setString(5,rs_order.getString("movmag_date"));
			ps_evasi.setInt(6,rs_order.getInt("movmag_num"));
			ps_evasi.setString(7,rs_order.getString("movmag_group"));
			rs_evasi = ps_evasi.executeQuery();
			if (!rs_evasi.first())
			{
				rs_evasi.close();
				ps_evasi.close();
				rs_order.close();
				return ret;
			}

			// rs_order is read from the row select left it on. Each order row is compared against
			// every evasion row.
			while (rs_order.isAfterLast() == false)
			{
				rs_evasi.first();
				while (rs_evasi.isAfterLast() == false)
				{
					// If a product appears on several order rows, a matching evasion row is
					// rewritten for each of them and keeps the last row number.
					if (rs_order.getString("movmag_codepro").equals(rs_evasi.getString("movmag_codepro")))
                    {
                        if (rs_evasi.getInt("movmag_statusorder") != 0 && rs_evasi.getInt("movmag_statusorder") != 1)
                        {

                            if (rs_order.getInt("movmag_riga") != rs_evasi.getInt("movmag_rigadocorder"))
                            {

                                // A failed update is reported for the order, and the scan
                                // continues.
                                ret = aggiornaRigaDocOrder(conn,rs_order.getInt("movmag_riga"),rs_evasi);
                                if (ret == false)
                                {
                                    String strord = "Ordine ("+rs_order.getString("movmag_code")+")"+" del "+Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,rs_order.getString("movmag_date"))+
                                    " num. "+rs_order.getInt("movmag_num");
                                    if (!rs_order.getString("movmag_group").isEmpty())
                                    {
                                        strord += " / "+rs_order.getString("movmag_group");
                                    }

                                    Globs.mexbox(context,"Errore","Errore ripristino riferimenti.\n\n"+strord,JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    }
					rs_evasi.next();
				}
				rs_order.next();
			}

			rs_order.close();
			rs_evasi.close();
			ps_evasi.close();
		}
		catch (SQLException e)
		{
			// On an SQL error ret keeps its last value, so it can still be true.
			Globs.gest_errore(context,e,true,false);
		}

		return ret;
	}

	/**
	 * Sets movmag_rigadocorder on the one evasion row identified by its full key and subject.
	 * Returns false on an SQL error without a message; the caller reports it.
	 */
	private static boolean aggiornaRigaDocOrder(Connection conn, int riga, ResultSet rs_evasi)
	{
		String updevas = " UPDATE movmag SET movmag_rigadocorder = ?"+
		" WHERE movmag_code = ? AND movmag_date = ? AND movmag_num = ? AND movmag_group = ?"+
		" AND movmag_riga = ? AND movmag_typesogg = ? AND movmag_cliforcode = ?";
		PreparedStatement ps = null;
		try
		{
			ps = conn.prepareStatement(updevas);
			ps.setInt(1,riga);
			ps.setString(2,rs_evasi.getString("movmag_code"));
			ps.setString(3,rs_evasi.getString("movmag_date"));
			ps.setInt(4,rs_evasi.getInt("movmag_num"));
			ps.setString(5,rs_evasi.getString("movmag_group"));
			ps.setInt(6,rs_evasi.getInt("movmag_riga"));
			ps.setInt(7,rs_evasi.getInt("movmag_typesogg"));
			ps.setInt(8,rs_evasi.getInt("movmag_cliforcode"));
			ps.executeUpdate();
			return true;
		}
		catch (SQLException e)
		{
			return false;
		}
		finally
		{
			try
			{
				if (ps != null) ps.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}


    /**
     * ritorna il totale evaso di un documento partendo da tutte le righe dello stesso,
     * i relativi ordini e da tutti i movimenti legati ai suddetti ordini
     *
     * Quando è evasione totale ritorna il totale residuo dell'ordine (pari al conteggio di tutti i movimenti
     * di evasione successivi all'ordine stesso).
     * Quando siamo invece in evasione parziale si dovrà ritornare il totale del condizionamento.
     *
     * Se la qta residua si annulla (qta residua pari a zero) e stiamo cercando di togliere l'evasione totale
     * di un DDT di evasione o di una parte di una evasione parziale, devo ritornare la quantita evasa + quella di ripristino (fantasma).
     * (es. caso di un riposrtino che riporta lo stato a zero, devo ritornare la quantita evasa + quella di ripristino).
     *
     * @param conn
     * @param context
     * @param progname
     * @param pardoc - parametri documento letti dalla gest_doc().getParTipoDoc()
     * @param code - code del documento
     * @param date - date del documento
     * @param num - numero del documento
     * @param group - arttipo del documento
     * @param riga - riga articolo del documento che si sta cancellando
     * @param inverso - settare a TRUE se sto cancellando qta da una evasione parziale (trasforma il DDT parziale in qta ordinata).
     * @param ripristino - se settato a TRUE significa che sto cercando di ripristinare la quantita di un DDT di evasione parziale
     * @return
     */
    public static MyHashMap getEvasOrd(Connection conn, java.awt.Component context, String progname, MyHashMap pardoc, String code, String date, Integer num, String group,
                                       Integer clifortype, Integer cliforcode, Integer riga, boolean inverso, boolean ripristino) {
        // Sums, over the document rows linked to an order (status above 1), the quantity, pieces
        // and amounts to restore. Each row's share depends on whether its order line has a status
        // 3 movement and on inverso and ripristino.
        String queryevas;
        String queryord;
        // totale evaso
        MyHashMap totevaso = null;
        ResultSet movmag = null;
        ResultSet rs_order = null;
        ResultSet rs_evasi = null;
        DatabaseActions tab = new DatabaseActions(context, conn,"movmag",null,true,false,false);
        tab.where.put("movmag_code",code);
        tab.where.put("movmag_date", date);
        tab.where.put("movmag_num",num);
        tab.where.put("movmag_group",group);
        tab.where.put("movmag_typesogg",clifortype);
        tab.where.put("movmag_cliforcode",cliforcode);
        // With riga null, every row of the document is examined and the totals add up all of them.
        if (riga != null) {
            tab.where.put("movmag_riga",riga);
        }
        movmag = tab.select();
        if (movmag != null) {
            try {
                // The loop reads the current row before calling next(), so the cursor from
                // select() must already be on a row.
                while (!movmag.isAfterLast()) {
                    // analizzo ogni singola riga dell'evaso prelevando il suo riferimento del rigaordine
                    if (movmag.getInt("movmag_statusorder") == 0 || movmag.getInt("movmag_statusorder") == 1)
                    // le righe con stato 0 o 1 non sono legate a un'evasione e vengono saltate
                    {
                        // The cursor must advance before continue, otherwise the loop would read
                        // the same row forever.
                        movmag.next();
                        continue;
                    }
                    // alla prima riga valida creo la mappa che conterra' il totale evaso
                    if (totevaso == null) {
                        // The map stays null, and null is returned, when the select found nothing
                        // or every row had status 0 or 1.
                        totevaso = new MyHashMap();
                    }
                    // estraggo tutti i dati di riga dell'ordine (qta ordinata, prezzi e pezzi)
                    queryord = " SELECT "
                            + "movmag_quantita"
                            + "," + "movmag_numpezzi"
                            + "," + "movmag_impolordiva"
                            + "," + "movmag_imponettiva"
                            + " FROM " +"movmag"
                            + " WHERE " + "movmag_code" + " = ?"
                            + " AND " + "movmag_date" + " = ?"
                            + " AND " + "movmag_num" + " = ?"
                            + " AND " + "movmag_group" + " = ?"
                            + " AND " + "movmag_riga" + " = ?"
                            + " AND " + "movmag_typesogg" + " = ?"
                            + " AND " + "movmag_cliforcode" + " = ?";
                    // dati dall'ordine relativo all'articolo preso in esame nella fase superiore esterna
                    MyHashMap tmp = new MyHashMap();
                    tmp.put("qta_order", Globs.DEF_DOUBLE);
                    tmp.put("pez_order", Globs.DEF_DOUBLE);
                    tmp.put("imn_order", Globs.DEF_DOUBLE);
                    tmp.put("iml_order", Globs.DEF_DOUBLE);
                    // --------------------------------------------------------------------------------------------------------------//
                    // ---  DATI ORDINE  ----------------------------------------------------------------------------------------//
                    // --------------------------------------------------------------------------------------------------------------//
                    rs_order = selectRows(conn, queryord,
                            movmag.getString("movmag_codedocorder"),
                            movmag.getString("movmag_dtdocorder"),
                            movmag.getInt("movmag_numdocorder"),
                            movmag.getString("movmag_groupdocorder"),
                            movmag.getInt("movmag_rigadocorder"),
                            movmag.getInt("movmag_typesogg"),
                            movmag.getInt("movmag_cliforcode"));
                    // selectRows returns the cursor already on the first row, so values are read
                    // without next(). If no order row is found, the order fields keep the default.
                    if (rs_order != null) {
                        // dati dall'ordine relativo all'articolo preso in esame nella fase superiore esterna
                        tmp.put("qta_order", rs_order.getDouble("movmag_quantita"));
                        tmp.put("pez_order", rs_order.getDouble("movmag_numpezzi"));
                        tmp.put("imn_order", rs_order.getDouble("movmag_imponettiva"));
                        tmp.put("iml_order", rs_order.getDouble("movmag_impolordiva"));
                        rs_order.close();
                    }
                    // --------------------------------------------------------------------------------------------------------------//
                    // -------------------------------------------------------------------------------------------------//
                    // --- estraggo tutti gli articoli img relativi all'ordine ---------------------------------------//
                    // ------------------------------------------------------------------------------------------//
                    String dtnow = movmag.getString("movmag_dtdocorder");
                    // FORCE INDEX is MySQL/MariaDB syntax, so this query runs only on such a
                    // backend and fails if the movmag_riforder index does not exist. It finds
                    // movements of the same subject tied to the same order line, dated on or after
                    // the order date, with status above 1.
                    queryevas = "SELECT * FROM " + "movmag"
                            + " FORCE INDEX (movmag_riforder)"
                            + " WHERE " + "movmag_date" + " >= ?"   // movmag_date
                            + " AND " + "movmag_typesogg" + " = ?"
                            + " AND " + "movmag_cliforcode" + " = ?"
                            + " AND " + "movmag_codedocorder" + " = ?"
                            + " AND " + "movmag_dtdocorder" + " = ?"
                            + " AND " + "movmag_numdocorder" + " = ?"
                            + " AND " + "movmag_groupdocorder" + " = ?"
                            + " AND " + "movmag_rigadocorder" + " = ?"
                            + " AND " + "movmag_statusorder" + " > " + "1";
                    // contiene i dati totali di evaso: qta, pezzi, importi e i dati singoli di carico
                    // e scarico per ricostruire il totale evaso finale e quello ancora da evadere
                    // relativo al movimento preso in esame nella fase esterna
                    tmp.put("qta_conti", Globs.DEF_DOUBLE);
                    tmp.put("pez_conti", Globs.DEF_DOUBLE);
                    tmp.put("imn_conti", Globs.DEF_DOUBLE);
                    tmp.put("iml_conti", Globs.DEF_DOUBLE);
                    // questi valori salvano il totale di scarico
                    tmp.put("qta_saldo", Globs.DEF_DOUBLE);
                    tmp.put("pez_saldo", Globs.DEF_DOUBLE);
                    tmp.put("imn_saldo", Globs.DEF_DOUBLE);
                    tmp.put("iml_saldo", Globs.DEF_DOUBLE);
                    // questi valori saranno usati alla fine del while per aggiornare i valori totali
                    // dell'evaso complessivo (se l'evaso e' parziale) oppure il valore totale evaso per
                    // quella registrazione (se l'evaso e' totale e quindi il magazzino "scarica i saldi")
                    tmp.put("qta_final", Globs.DEF_DOUBLE);
                    tmp.put("pez_final", Globs.DEF_DOUBLE);
                    tmp.put("imn_final", Globs.DEF_DOUBLE);
                    tmp.put("iml_final", Globs.DEF_DOUBLE);
                    // tengo solo traccia delle quantita imponibili dei singoli carichi e scarichi,
                    // servira' eventualmente al ritorno del while per storni e ripristini parziali
                    tmp.put("qta_curcon", Globs.DEF_DOUBLE);
                    tmp.put("pez_curcon", Globs.DEF_DOUBLE);
                    tmp.put("imn_curcon", Globs.DEF_DOUBLE);
                    tmp.put("iml_curcon", Globs.DEF_DOUBLE);
                    // saldi all'interno del ciclo..
                    tmp.put("qta_cursal", Globs.DEF_DOUBLE);
                    tmp.put("pez_cursal", Globs.DEF_DOUBLE);
                    tmp.put("imn_cursal", Globs.DEF_DOUBLE);
                    tmp.put("iml_cursal", Globs.DEF_DOUBLE);
                    // flag per segnalare, una volta uscito dal ciclo dei movimenti di magazzino, se c'è stato
                    // un consumo per scarico saldi (evaso totale) all'interno del ciclo
                    boolean check_saldo = false;
                    rs_evasi = selectRows(conn, queryevas,
                            dtnow,
                            movmag.getInt("movmag_typesogg"),
                            movmag.getInt("movmag_cliforcode"),
                            movmag.getString("movmag_codedocorder"),
                            movmag.getString("movmag_dtdocorder"),
                            movmag.getInt("movmag_numdocorder"),
                            movmag.getString("movmag_groupdocorder"),
                            movmag.getInt("movmag_rigadocorder"));
                    if (rs_evasi != null) {
                        // il ciclo sotto cerca tra i movimenti legati alla riga d'ordine
                        // un eventuale scarico saldi (evasione totale)
                        rs_evasi.first();
                        while (!rs_evasi.isAfterLast()) {
                            // se e' scarico saldi dopo l'evaso totale devo impostare il saldo al
                            // totale ordine. Questo caso viene verificato con
                            // un valore boolean "check_saldo" che successivamente, a fine operazione
                            // dispone di tutti gli elementi per fare il return
                            if (rs_evasi.getInt("movmag_statusorder") == 3) {
                                check_saldo = true;
                                // se l'evaso e' totale devo azzerare il saldo e ridare i valori del saldo
                                // stesso prima dell'evasione totale
                                tmp.put("qta_saldo", tmp.getDouble("qta_order"));
                                tmp.put("pez_saldo", tmp.getDouble("pez_order"));
                                tmp.put("imn_saldo", tmp.getDouble("imn_order"));
                                tmp.put("iml_saldo", tmp.getDouble("iml_order"));
                                // se trovo il saldo non ha senso continuare l'analisi dei valori
                                // cerco subito di sapere cosa e' stato scaricato dopo l'ultimo evaso
                                break;
                            }
                            rs_evasi.next();
                        }
                        // torno all'inizio del ciclo dei movimenti magazzino per cercare i valori saldo
                        // o carico contatore all'interno del ciclo
                        rs_evasi.first();
                        while (!rs_evasi.isAfterLast()) {
                            // accodo i valori delle evasioni parziali per avere il totale evaso
                            if (rs_evasi.getInt("movmag_statusorder") == 2) {
                                tmp.put("qta_conti", tmp.getDouble("qta_conti") + rs_evasi.getDouble("movmag_quantita"));
                                tmp.put("pez_conti", tmp.getDouble("pez_conti") + rs_evasi.getDouble("movmag_numpezzi"));
                                tmp.put("imn_conti", tmp.getDouble("imn_conti") + rs_evasi.getDouble("movmag_imponettiva"));
                                tmp.put("iml_conti", tmp.getDouble("iml_conti") + rs_evasi.getDouble("movmag_impolordiva"));
                            }
                            // --------------------------------------------------------------------------------------//
                            // - rintraccio la quantita o il carico del movimento preso in esame nel for esterno ---//
                            // --------------------------------------------------------------------------------------//
                            if (rs_evasi.getString("movmag_code")
                                    .equalsIgnoreCase(movmag.getString("movmag_code"))
                                    && rs_evasi.getString("movmag_date")
                                    .equalsIgnoreCase(movmag.getString("movmag_date"))
                                    && rs_evasi.getInt("movmag_num") == movmag.getInt("movmag_num")
                                    && rs_evasi.getString("movmag_group")
                                    .equalsIgnoreCase(movmag.getString("movmag_group"))
                                    && rs_evasi.getInt("movmag_riga")
                                    == movmag.getInt("movmag_riga")
                                    && rs_evasi.getInt("movmag_statusorder") == 2) {
                                // devo imbarcare il valore per sottrarlo più tardi
                                // al valore evaso totale se sono in annullamento di
                                // una evasione parziale
                                tmp.put("qta_curcon", rs_evasi.getDouble("movmag_quantita"));
                                tmp.put("pez_curcon", rs_evasi.getDouble("movmag_numpezzi"));
                                tmp.put("imn_curcon", rs_evasi.getDouble("movmag_imponettiva"));
                                tmp.put("iml_curcon", rs_evasi.getDouble("movmag_impolordiva"));
                            }
                            // -------------------------------------------------------------------------------------------------//
                            // - rintraccio la quantita o il saldo del movimento preso in esame nel for esterno ---------------//
                            // -------------------------------------------------------------------------------------------------//
                            if (rs_evasi.getString("movmag_code")
                                    .equalsIgnoreCase(movmag.getString("movmag_code"))
                                    && rs_evasi.getString("movmag_date")
                                    .equalsIgnoreCase(movmag.getString("movmag_date"))
                                    && rs_evasi.getInt("movmag_num") == movmag.getInt("movmag_num")
                                    && rs_evasi.getString("movmag_group")
                                    .equalsIgnoreCase(movmag.getString("movmag_group"))
                                    && rs_evasi.getInt("movmag_riga")
                                    == movmag.getInt("movmag_riga")
                                    && rs_evasi.getInt("movmag_statusorder") == 3) {
                                // devo imbarcare il valore per sottrarlo più tardi
                                // al valore evaso totale se sono in annullamento di
                                // una evasione parziale
                                tmp.put("qta_cursal", rs_evasi.getDouble("movmag_quantita"));
                                tmp.put("pez_cursal", rs_evasi.getDouble("movmag_numpezzi"));
                                tmp.put("imn_cursal", rs_evasi.getDouble("movmag_imponettiva"));
                                tmp.put("iml_cursal", rs_evasi.getDouble("movmag_impolordiva"));
                            }
                            rs_evasi.next();
                        }
                        // fine ciclo in cui scandaglio i movimenti a contatore tenendo traccia
                        // dei carichi/scarichi per capire il totale evaso o da evadere
                        // posso quindi chiudere il gruppo di evasi in cui sono finito
                        // (quelli per lo stessi documento relativi alla riga attuale del
                        // ciclo in cui io ho aperto il primo ciclo)
                        rs_evasi.close();
                    } // end if (rs_evasi != null)
                    // --------------------------------------------------------------------------------------------------------------//
                    // ---  CHIUDO CICLO SUGLI EVASI E METTO FINALMENTE I VALORI PER RIPRISTINARE IL TUTTO  --------------------------//
                    // --------------------------------------------------------------------------------------------------------------//
                    if (check_saldo) // se impostato a true significa che c'e' o c'e' stato un evaso totale
                    {
                        // These branches run only when the order line has a status 3 movement. If
                        // curcon still equals the default, no status 2 row of this document row
                        // was found, and control falls to the subtraction branch. A status 2 row
                        // whose quantity happens to equal the default is handled the same way.
                        if (!tmp.getDouble("qta_curcon").equals(Globs.DEF_DOUBLE) && inverso) {
                            // il saldo ovviamente e' totale (l'ordine) e le qta dei vari double in
                            // ballo (contatore e saldi) sono abolite (qta residua totale)
                            tmp.put("qta_final", Globs.DEF_DOUBLE);
                            tmp.put("pez_final", Globs.DEF_DOUBLE);
                            tmp.put("imn_final", Globs.DEF_DOUBLE);
                            tmp.put("iml_final", Globs.DEF_DOUBLE);
                        } else if (!tmp.getDouble("qta_curcon").equals(Globs.DEF_DOUBLE) && !inverso && ripristino) {
                            // Without inverso but with ripristino, only this row's partial
                            // quantity is returned and its status 3 value is ignored.
                            tmp.put("qta_final", tmp.getDouble("qta_curcon"));
                            tmp.put("pez_final", tmp.getDouble("pez_curcon"));
                            tmp.put("imn_final", tmp.getDouble("imn_curcon"));
                            tmp.put("iml_final", tmp.getDouble("iml_curcon"));
                        } else {
                            // quantitaevasa = (saldo) - (caricoparziale)
                            tmp.put("qta_final", tmp.getDouble("qta_cursal") - tmp.getDouble("qta_curcon"));
                            tmp.put("pez_final", tmp.getDouble("pez_cursal") - tmp.getDouble("pez_curcon"));
                            tmp.put("imn_final", tmp.getDouble("imn_cursal") - tmp.getDouble("imn_curcon"));
                            tmp.put("iml_final", tmp.getDouble("iml_cursal") - tmp.getDouble("iml_curcon"));
                        }
                    } else {
                        // metto tutto relativo al carico ed alla riga preso in esame
                        // nel for esterno, dato che sono nell'evaso parziale
                        tmp.put("qta_final", tmp.getDouble("qta_curcon"));
                        tmp.put("pez_final", tmp.getDouble("pez_curcon"));
                        tmp.put("imn_final", tmp.getDouble("imn_curcon"));
                        tmp.put("iml_final", tmp.getDouble("iml_curcon"));
                    }
                    // -------------------------------------------------------------------------------------------------------------//
                    totevaso.put("movmag_quantita",totevaso.getDouble("movmag_quantita") + tmp.getDouble("qta_final"));
                    totevaso.put("movmag_numpezzi",totevaso.getDouble("movmag_numpezzi") + tmp.getDouble("pez_final"));
                    // Amounts are totalled only when pardoc is given and pardoc_espord is not 0.
                    // Otherwise both amount keys are set to null on every row, while quantity and
                    // pieces are always summed. Rounding to Main.gv.decconto happens after each
                    // addition, so the total is a running rounded sum rather than one rounding at
                    // the end.
                    if (pardoc != null && !pardoc.getInt("pardoc_espord").equals(0)) {
                        totevaso.put("movmag_imponettiva",Globs.DoubleRound(totevaso.getDouble("movmag_imponettiva") + tmp.getDouble("imn_final"), Main.gv.decconto));
                        totevaso.put("movmag_impolordiva",Globs.DoubleRound(totevaso.getDouble("movmag_impolordiva") + tmp.getDouble("iml_final"), Main.gv.decconto));
                    } else {
                        totevaso.put("movmag_imponettiva", null);
                        totevaso.put("movmag_impolordiva", null);
                    }
                    movmag.next();
                }

            } catch (SQLException e) {
                // After a SQL error the message is shown and the method still returns whatever
                // totevaso had collected, so the result may cover only part of the rows.
                Globs.gest_errore(context, e, true, false);
            } finally {
                try {if (movmag != null) movmag.close();} catch (SQLException e) {e.printStackTrace();}
            }
        }
        // questo return puo tornare null quando l'articolo non evaso
        // oppure puo tornare per valori positivi oppure negativi che rappresentano
        // rispettivamente evaso totale dell'ordine o evasione parziale o sforamento d'ordine
        return totevaso;
    }

    private static ResultSet selectRows(Connection conn, String sql, Object... params) throws SQLException {
        // Scroll-insensitive and read-only, so callers can call first() again and walk the rows a
        // second time.
        PreparedStatement ps = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        for (int i = 0; i < params.length; i++) {
            // Null and String values go through setString. A null bound in "= ?" never matches in
            // SQL, so the query then finds no rows. JDBC parameter indexes start at 1.
            if (params[i] == null || params[i] instanceof String) {
                ps.setString(i + 1, (String) params[i]);
            } else {
                ps.setObject(i + 1, params[i]);
            }
        }
        ResultSet rs = ps.executeQuery();
        // An empty result closes both objects and returns null, so callers test for null, not for
        // an empty set. A non-null result is already on its first row.
        if (!rs.first()) {
            rs.close();
            ps.close();
            return null;
        }
        // Closing the returned ResultSet also closes the statement, and that close is the caller's
        // job.
        ps.closeOnCompletion();
        return rs;
    }

    /**
     * Cancella i movimenti di magazzino legati ad un documento
     * @param conn
     * @param cont
     * @param progname
     * @param keys -> MyHashMap con le chiavi documento
     * @param deletedoc
     * @return
     */
    public static boolean annulla_magazzino(Connection conn, Component cont, String progname, MyHashMap keys, boolean deletedoc) {
        // Returns false without touching the database when the keys are missing or the document
        // code is empty.
        if (keys == null || keys.isEmpty()) {
            Globs.mexbox(cont,"Errore", "Chiavi documento non valide, impossibile cancellare i movimenti di magazzino!", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (keys.getString("movmag_code").isEmpty()) {
            Globs.mexbox(cont,"Errore", "Codice documento non valido, impossibile cancellare i movimenti di magazzino!", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        //verifico e cancello i movimenti di magazzino associati al documento
        DatabaseActions tab_movmag = new DatabaseActions(cont,conn,"movmag",progname,true,deletedoc,false);
        // The where map is replaced so that only the six document keys filter the delete. No riga
        // is given, so every row of the document is removed.
        tab_movmag.where = new MyHashMap();
        tab_movmag.where.put("movmag_code",keys.getString("movmag_code"));
        tab_movmag.where.put("movmag_date",keys.getDateDB("movmag_date"));
        tab_movmag.where.put("movmag_num",keys.getInt("movmag_num"));
        tab_movmag.where.put("movmag_group",keys.getString("movmag_group"));
        tab_movmag.where.put("movmag_typesogg",keys.getInt("movmag_typesogg"));
        tab_movmag.where.put("movmag_cliforcode",keys.getInt("movmag_cliforcode"));
        // A failed delete returns before the fel links and promotions are reset.
        if (!tab_movmag.delete()) {
            Globs.mexbox(cont,"Errore","Errore cancellazione movimenti di magazzino!",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        //azzero eventuali associazioni tra fel e i relativi movimenti di magazzino
        annulla_felmovmag(conn, cont, progname, keys.getString("movmag_code"),keys.getDateDB("movmag_date"),keys.getInt("movmag_num"),keys.getString("movmag_group"),
                keys.getInt("movmag_typesogg"), keys.getInt("movmag_cliforcode"));
        
        //se presente annullo promozioni
        if (Globs.AZICONF != null && Globs.AZICONF.getBoolean("aziconf_abilpromozioni")) {
            Gest_Promo.annulla_cardmov(conn, cont, progname, null,null,keys.getString("movmag_code"), keys.getDateDB("movmag_date"), keys.getInt("movmag_num"), keys.getString("movmag_group"));            
        }
        
        // The results of annulla_felmovmag and annulla_cardmov are not checked. True is returned
        // as soon as the delete has succeeded.
        return true;
    }

    // QUESTO METODO SCRIVE IL MAGAZZINO COME RIGHE
    public boolean scrivi_magazzino(
    		Connection conn,
    		Component context,
    		String progname,
    		MyHashMap tesdoc,
    		boolean check_zeroprez,
    		boolean scrivi_giac) { // se false scrive solo
        // il magazzino e non la giacenza
        boolean ret = true;
        boolean check_time = false ;
        if(check_time) System.out.println("scrivi_magazzino INIZIO = " + Globs.logdf.format(new Date()));
        // Returns false without writing anything when the header is missing. The code and date are
        // required, and the number may be DEF_INT only if a group is given.
        if (tesdoc == null || tesdoc.isEmpty())
            return false;
        if (Globs.checkNullEmpty(tesdoc.getString("tesdoc_code"))
                || Globs.checkNullEmptyDate(tesdoc.getDateDB("tesdoc_date"))
                || (tesdoc.getInt("tesdoc_num").equals(Globs.DEF_INT) && Globs
                .checkNullEmpty(tesdoc.getString("tesdoc_group")))
        ) {
            return false;
        }
        // utilizzo il codice vecchio solo se esiste e se <> DEF_INT
        Integer cliforcode = tesdoc.getInt("tesdoc_cliforcode");
        // The old client code is used only when the key exists and holds a value other than
        // DEF_INT.
        if (tesdoc.containsKey("tesdoc_cliforcode_old")
                && !tesdoc.getInt("tesdoc_cliforcode_old").equals(Globs.DEF_INT))
            cliforcode = tesdoc.getInt("tesdoc_cliforcode_old");
        // aggiorno la giacenza solo se previsto e necessario
        if(check_time) System.out.println("scrivi_magazzino passo 1 = " + Globs.logdf.format(new Date()));
        if (scrivi_giac) {
            // Runs before the existing movements are deleted, with true as the last argument. The
            // call at the end of the method passes false. A failure here stops the method before
            // anything is deleted.
            if (!scrivi_giacenza(conn, context, progname, tesdoc, false, true))
                return false;
        }
        if(check_time) System.out.println("scrivi_magazzino passo 2 = " + Globs.logdf.format(new Date()));
        // cancello eventuale movmag in essere
        MyHashMap keys = new MyHashMap();
        keys.put("movmag_code", tesdoc.getString("tesdoc_code"));
        keys.put("movmag_date", tesdoc.getDateDB("tesdoc_date"));
        keys.put("movmag_num", tesdoc.getInt("tesdoc_num"));
        keys.put("movmag_group", tesdoc.getString("tesdoc_group"));
        keys.put("movmag_typesogg", tesdoc.getInt("tesdoc_typesogg"));
        // Deletion uses the old client code when there is one, while the new rows are written with
        // the current tesdoc_cliforcode, so a document whose client changed loses its old
        // movements and gets new ones under the new client.
        keys.put("movmag_cliforcode", cliforcode);
        if (!annulla_magazzino(conn, context, progname, keys, false))
            return false;
        if(check_time) System.out.println("scrivi_magazzino passo 3 = " + Globs.logdf.format(new Date()));
        DatabaseActions tab_movmag = null;
        DatabaseActions tab_ultprezdoc = null;
        try {
            // Autocommit is off so that all movement rows and last prices are committed or rolled
            // back as one unit. The finally block turns it back on for every exit path, including
            // the return after a failed batch.
            conn.setAutoCommit(false);
            // Two passes over the same rows. The second pass writes every row again under the
            // additional causale and its deposit. The rows keep the same movmag_riga, and
            // movmag_codemov is part of the where keys, so the two sets of rows do not collide.
            for(int countcausmag=0;countcausmag < 2 ; countcausmag++) {
                // la seconda passata avviene solo se è presente la causale aggiuntiva
                if(countcausmag==1 && causmag_agg==null) break ;
                for (int count = 0; count < vett_movmag.size(); count++) {
                    MyHashMap row = vett_movmag.get(count);
                    if (tab_movmag == null) {
                        // Created on first use and reused for every row of both passes. With an
                        // empty vett_movmag it stays null, nothing is executed and an empty
                        // transaction is committed. vett_movmag must be set before the call; if it
                        // is null, the loop throws and the catch returns false.
                        tab_movmag = new DatabaseActions(context, conn, "movmag", progname, true, scrivi_giac,false);
                    }
                    if(countcausmag==1) {
                        tab_movmag.values.put("movmag_codemov", causmag_agg.getString("causmag_code"));
                    } else {
                        tab_movmag.values.put("movmag_codemov", causmag.getString("causmag_code"));
                    }
                    tab_movmag.values.put("movmag_code", tesdoc.getString("tesdoc_code"));
                    tab_movmag.values.put("movmag_date", tesdoc.getDateDB("tesdoc_date"));
                    tab_movmag.values.put("movmag_num", tesdoc.getInt("tesdoc_num"));
                    tab_movmag.values.put("movmag_group", tesdoc.getString("tesdoc_group"));
                    tab_movmag.values.put("movmag_riga", count + 1);
                    tab_movmag.values.put("movmag_typesogg", tesdoc.getInt("tesdoc_typesogg"));
                    tab_movmag.values.put("movmag_cliforcode", tesdoc.getInt("tesdoc_cliforcode"));
                    // The key fields are copied back into vett_movmag so later steps such as
                    // scrivi_rifevas see them. After a second pass the rows carry the additional
                    // causale code in movmag_codemov.
                    row.put("movmag_codemov", tab_movmag.values.getString("movmag_codemov"));
                    row.put("movmag_code", tab_movmag.values.getString("movmag_code"));
                    row.put("movmag_date", tab_movmag.values.getDateDB("movmag_date"));
                    row.put("movmag_num", tab_movmag.values.getInt("movmag_num"));
                    row.put("movmag_group", tab_movmag.values.getString("movmag_group"));
                    row.put("movmag_riga", tab_movmag.values.getInt("movmag_riga"));
                    row.put("movmag_typesogg", tab_movmag.values.getInt("movmag_typesogg"));
                    row.put("movmag_cliforcode", tab_movmag.values.getInt("movmag_cliforcode"));
                    vett_movmag.set(count, row);
                    tab_movmag.values.put("movmag_typemov", row.getInt("movmag_typemov"));
                    tab_movmag.values.put("movmag_codepro", row.getString("movmag_codepro"));
                    tab_movmag.values.put("movmag_descpro", row.getString("movmag_descpro"));
                    if(countcausmag==1) {
                        tab_movmag.values.put("movmag_codedep", causmag_agg.getString("causmag_deposito"));
                    } else {
                        // An empty or null row deposit falls back to the causale deposit. In the
                        // second pass the additional causale deposit is always used.
                        if ((row.getString("movmag_codedep") == null || row.getString("movmag_codedep").isEmpty())) {
                            tab_movmag.values.put("movmag_codedep", causmag.getString("causmag_deposito"));
                        } else {
                            tab_movmag.values.put("movmag_codedep", row.getString("movmag_codedep"));
                        }
                    }
                    tab_movmag.values.put("movmag_codiva", row.getString("movmag_codiva").trim());
                    tab_movmag.values.put("movmag_numlotto", row.getString("movmag_numlotto"));
                    tab_movmag.values.put("movmag_unitamis", row.getString("movmag_unitamis"));
                    tab_movmag.values.put("movmag_quantita", row.getDouble("movmag_quantita"));
                    tab_movmag.values.put("movmag_quantita2", row.getDouble("movmag_quantita2"));
                    // Weights, piece counts and packages are rounded to 3 decimals. Amounts are
                    // rounded to Main.gv.decconto decimals; for example, 12.34567 with 2 decimals
                    // becomes 12.35.
                    tab_movmag.values.put("movmag_pesonetto", Globs.DoubleRound(row.getDouble("movmag_pesonetto"), 3));
                    tab_movmag.values.put("movmag_pesolordo", Globs.DoubleRound(row.getDouble("movmag_pesolordo"), 3));
                    tab_movmag.values.put("movmag_numpezzi", Globs.DoubleRound(row.getDouble("movmag_numpezzi"), 3));
                    tab_movmag.values.put("movmag_numpezzi2", Globs.DoubleRound(row.getDouble("movmag_numpezzi2"), 3));
                    tab_movmag.values.put("movmag_numcolli", Globs.DoubleRound(row.getDouble("movmag_numcolli"), 3));
                    tab_movmag.values.put("movmag_coefmoltip", row.getDouble("movmag_coefmoltip"));
                    tab_movmag.values.put("movmag_preznettiva", row.getDouble("movmag_preznettiva"));
                    tab_movmag.values.put("movmag_imponettiva", Globs.DoubleRound(row.getDouble("movmag_imponettiva"),Main.gv.decconto));
                    tab_movmag.values.put("movmag_prezlordiva", row.getDouble("movmag_prezlordiva"));
                    tab_movmag.values.put("movmag_impolordiva", Globs.DoubleRound(row.getDouble("movmag_impolordiva"), Main.gv.decconto));
                    tab_movmag.values.put("movmag_omaggio", row.getBoolean("movmag_omaggio"));
                    tab_movmag.values.put("movmag_tabscontopro", row.getString("movmag_tabscontopro").trim());
                    tab_movmag.values.put("movmag_tabscontoclf", row.getString("movmag_tabscontoclf").trim());
                    tab_movmag.values.put("movmag_sconto_1", row.getDouble("movmag_sconto_1"));
                    tab_movmag.values.put("movmag_sconto_2", row.getDouble("movmag_sconto_2"));
                    tab_movmag.values.put("movmag_sconto_3", row.getDouble("movmag_sconto_3"));
                    tab_movmag.values.put("movmag_sconto_4", row.getDouble("movmag_sconto_4"));
                    tab_movmag.values.put("movmag_scontomax", row.getDouble("movmag_scontomax"));
                    tab_movmag.values.put("movmag_imposconto", Globs.DoubleRound(row.getDouble("movmag_imposconto"), Main.gv.decconto));
                    tab_movmag.values.put("movmag_ummagcod", row.getString("movmag_ummagcod"));
                    tab_movmag.values.put("movmag_ummagrpc", row.getDouble("movmag_ummagrpc"));
                    tab_movmag.values.put("movmag_ummagqta", row.getDouble("movmag_ummagqta"));
                    tab_movmag.values.put("movmag_tabprovvpro", row.getString("movmag_tabprovvpro").trim());
                    tab_movmag.values.put("movmag_tabprovvclf", row.getString("movmag_tabprovvclf").trim());
                    tab_movmag.values.put("movmag_percprovv", row.getDouble("movmag_percprovv"));
                    tab_movmag.values.put("movmag_impoprovv", row.getDouble("movmag_impoprovv"));
                    tab_movmag.values.put("movmag_dtscadenza", row.getDateDB("movmag_dtscadenza"));
                    // When both container quantities are DEF_DOUBLE, the container code is cleared
                    // too, so the row keeps no code without quantities.
                    if ((row.getDouble("movmag_vuoticons").equals(Globs.DEF_DOUBLE))
                            && (row.getDouble("movmag_vuotiresi").equals(Globs.DEF_DOUBLE))) {
                        tab_movmag.values.put("movmag_vuoticode", Globs.DEF_STRING);
                        tab_movmag.values.put("movmag_vuoticons", Globs.DEF_DOUBLE);
                        tab_movmag.values.put("movmag_vuotiresi", Globs.DEF_DOUBLE);
                    } else {
                        tab_movmag.values.put("movmag_vuoticode", row.getString("movmag_vuoticode"));
                        tab_movmag.values.put("movmag_vuoticons", row.getDouble("movmag_vuoticons"));
                        tab_movmag.values.put("movmag_vuotiresi", row.getDouble("movmag_vuotiresi"));
                    }
                    tab_movmag.values.put("movmag_impvuoticons", row.getDouble("movmag_impvuoticons"));
                    tab_movmag.values.put("movmag_impvuotiresi", row.getDouble("movmag_impvuotiresi"));
                    tab_movmag.values.put("movmag_statusorder", row.getInt("movmag_statusorder"));
                    tab_movmag.values.put("movmag_codedocorder", row.getString("movmag_codedocorder"));
                    tab_movmag.values.put("movmag_dtdocorder", row.getDateDB("movmag_dtdocorder"));
                    tab_movmag.values.put("movmag_numdocorder", row.getInt("movmag_numdocorder"));
                    tab_movmag.values.put("movmag_groupdocorder", row.getString("movmag_groupdocorder"));
                    tab_movmag.values.put("movmag_rigadocorder", row.getInt("movmag_rigadocorder"));
                    tab_movmag.values.put("movmag_origdoccode", row.getString("movmag_origdoccode"));
                    tab_movmag.values.put("movmag_origdocdate", row.getDateDB("movmag_origdocdate"));
                    tab_movmag.values.put("movmag_origdocnum", row.getInt("movmag_origdocnum"));
                    tab_movmag.values.put("movmag_origdocgroup", row.getString("movmag_origdocgroup"));
                    tab_movmag.values.put("movmag_origdocriga", row.getInt("movmag_origdocriga"));
                    tab_movmag.values.put("movmag_dtcons_1", row.getDateDB("movmag_dtcons_1"));
                    // The row's own delivery date wins. Only an empty one is filled from the
                    // header, and rows with movmag_typemov 1 never take the header date.
                    if (Globs.checkNullEmptyDate(row.getDateDB("movmag_dtcons_1"))
                            && !Globs.checkNullEmptyDate(tesdoc.getDateDB("tesdoc_dtcons_1"))
                            && !row.getInt("movmag_typemov").equals(1)) {
                        tab_movmag.values.put("movmag_dtcons_1", tesdoc.getDateDB("tesdoc_dtcons_1"));
                    }
                    tab_movmag.values.put("movmag_dtcons_2", row.getDateDB("movmag_dtcons_2"));
                    if (Globs.checkNullEmptyDate(row.getDateDB("movmag_dtcons_2"))
                            && !Globs.checkNullEmptyDate(tesdoc.getDateDB("tesdoc_dtcons_2"))
                            && !row.getInt("movmag_typemov").equals(1)) {
                        tab_movmag.values.put("movmag_dtcons_2", tesdoc.getDateDB("tesdoc_dtcons_2"));
                    }
                    tab_movmag.values.put("movmag_indicontab", row.getInt("movmag_indicontab"));
                    tab_movmag.values.put("movmag_codelistin", row.getString("movmag_codelistin").trim());
                    tab_movmag.values.put("movmag_statusgiac", row.getBoolean("movmag_statusgiac"));
                    tab_movmag.values.put("movmag_tabtaglia", row.getString("movmag_tabtaglia").trim());
                    tab_movmag.values.put("movmag_tabcolore", row.getString("movmag_tabcolore").trim());
                    tab_movmag.values.put("movmag_assortpro", row.getString("movmag_assortpro"));
                    tab_movmag.values.put("movmag_contratto", row.getString("movmag_contratto").trim());
                    tab_movmag.values.put("movmag_numerosal", row.getInt("movmag_numerosal"));
                    tab_movmag.values.put("movmag_promocode", row.getString("movmag_promocode"));
                    tab_movmag.values.put("movmag_promotype", row.getInt("movmag_promotype"));
                    tab_movmag.values.put("movmag_promopunti", row.getDouble("movmag_promopunti"));
                    tab_movmag.values.put("movmag_noteriga", row.getString("movmag_noteriga"));
                    tab_movmag.where.put("movmag_codemov",tab_movmag.values.getString("movmag_codemov"));
                    tab_movmag.where.put("movmag_code",tab_movmag.values.getString("movmag_code"));
                    tab_movmag.where.put("movmag_date",tab_movmag.values.getDateDB("movmag_date"));
                    tab_movmag.where.put("movmag_num",tab_movmag.values.getInt("movmag_num"));
                    tab_movmag.where.put("movmag_group",tab_movmag.values.getString("movmag_group"));
                    tab_movmag.where.put("movmag_riga",tab_movmag.values.getInt("movmag_riga"));
                    tab_movmag.where.put("movmag_typesogg",tab_movmag.values.getInt("movmag_typesogg"));
                    tab_movmag.where.put("movmag_cliforcode",tab_movmag.values.getInt("movmag_cliforcode"));
                    tab_movmag.insertBatch(Globs.DB_INS, true, false);
                    // This is only a warning. The row is already queued and will still be saved
                    // with no price. Rows with movmag_typemov 1 are never checked.
                    if (check_zeroprez) {
                        if (!tab_movmag.values.getInt("movmag_typemov").equals(1)
                                && tab_movmag.values.getDouble("movmag_preznettiva").equals(Globs.DEF_DOUBLE)) {
                            String mex = "Nella riga " + tab_movmag.values.getInt("movmag_riga")
                                    + " del documento " + tab_movmag.values.getString("movmag_code")
                                    + " numero " + tab_movmag.values.getInt("movmag_num")
                                    + " del " + Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE,
                                    tab_movmag.values.getDateDB("movmag_date")) + " \n non \u00e8 presente il prezzo unitario!";
                            Globs.mexbox(context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE);
                        }
                    }
                    // The last price is written only in the first pass. It is written only for
                    // rows with movmag_typemov 0, a price other than DEF_DOUBLE and a
                    // movmag_typesogg other than 2. Rows are keyed by client type, client code and
                    // product, so a later row for the same product replaces the earlier one.
                    if (countcausmag == 0) {
                        // AGGIORNO L'ULTIMO PREZZO (solo per il primo causmag)
                        if (tab_movmag.values.getInt("movmag_typemov").equals(0)
                                && !tab_movmag.values.getDouble("movmag_preznettiva").equals(Globs.DEF_DOUBLE)
                                && !tab_movmag.values.getInt("movmag_typesogg").equals(2)) {
                            if (tab_ultprezdoc == null) {
                            	tab_ultprezdoc = new DatabaseActions(context, conn, "ultprezdoc",progname, true, false,false);
                            }
                            tab_ultprezdoc.values.put("ultprezdoc_prezzo",tab_movmag.values.getDouble("movmag_preznettiva"));
                            tab_ultprezdoc.values.put("ultprezdoc_sconto_1",tab_movmag.values.getDouble("movmag_sconto_1"));
                            tab_ultprezdoc.values.put("ultprezdoc_sconto_2",tab_movmag.values.getDouble("movmag_sconto_2"));
                            tab_ultprezdoc.values.put("ultprezdoc_sconto_3",tab_movmag.values.getDouble("movmag_sconto_3"));
                            tab_ultprezdoc.values.put("ultprezdoc_sconto_4",tab_movmag.values.getDouble("movmag_sconto_4"));
                            tab_ultprezdoc.where.put("ultprezdoc_clifortype",tab_movmag.values.getInt("movmag_typesogg"));
                            tab_ultprezdoc.where.put("ultprezdoc_cliforcode",tab_movmag.values.getInt("movmag_cliforcode"));
                            tab_ultprezdoc.where.put("ultprezdoc_procode",tab_movmag.values.getString("movmag_codepro"));
                            tab_ultprezdoc.insupdBatch(false);
                        }
                    }
                }
                if (tab_movmag != null) {
                    // The call with the last argument true returns one status per queued
                    // statement. The first EXECUTE_FAILED rolls back everything written since
                    // autocommit was turned off, including the first pass, and the method returns
                    // false.
                    int[] log = tab_movmag.insertBatch(Globs.DB_INS,
                            true, true);
                    for (int nlog = 0; nlog < log.length; nlog++) {
                        if (log[nlog] == Statement.EXECUTE_FAILED) {
                            // When the status count differs from the row count, a failed position
                            // cannot be mapped to a row number, so only a generic message is
                            // shown.
                            if (log.length != vett_movmag.size()) {
                                Globs.mexbox(context, "Errore",
                                        "Errore dimensione vettore batch!",
                                        JOptionPane.ERROR_MESSAGE);
                            } else {
                                Globs.mexbox(context, "Errore",
                                        "Errore salvataggio riga "+ (nlog + 1) + "!",
                                        JOptionPane.ERROR_MESSAGE);
                            }
                            Database.setRollback(conn);
                            return false;
                        }
                    }
                }
            }
            // Rows queued with insupdBatch(false) are sent here, before the commit, so prices and
            // movements are committed together.
            if (tab_ultprezdoc !=null ) {
                tab_ultprezdoc.insupdBatch(true);
            }
            conn.commit();
        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (SQLException e1) {e1.printStackTrace();}
            Globs.gest_errore(context, e, true, true);
            return false;
        } finally {
            try {
                conn.setAutoCommit(true);
            } catch (SQLException e) {e.printStackTrace();}
        }
        // scrivo ancora solo se ho scritto prima
        if(check_time) System.out.println("scrivi_magazzino passo 5 = " + Globs.logdf.format(new Date()));
        // This runs after the commit, outside the transaction. If it fails, the movements stay
        // saved and the method returns false.
        if (scrivi_giac) {
            ret = scrivi_giacenza(conn, context, progname, tesdoc, false, false);
            if (!ret)
                return false;
        }

        // riferimenti distinta base
        if(check_time) System.out.println("scrivi_magazzino passo 6 = " + Globs.logdf.format(new Date()));
        try {
            // Runs only when the document parameters enable the bill-of-materials flag. If
            // GlobsMac cannot be loaded, the step is skipped and the method returns as if it had
            // succeeded.
            if (pardoc != null && pardoc.getBoolean("pardoc_flagdistbase")) {
                GlobsMac.scrivi_rifevas(conn, context,gl,tesdoc,vett_movmag,false);
            }
        } catch (java.lang.NoClassDefFoundError err) {
        }

		if(check_time) System.out.println("scrivi_magazzino FINE = " + Globs.logdf.format(new Date()));
		return ret;
	}

    /**
     * Applies the stock effects of every goods movement (movmag) of one document to the giacen,
     * gialot and giavuo tables. All writes go in one transaction. If the e-commerce option is on,
     * it then pushes the resulting stock to MyShop. It returns false without writing if the
     * document code, its cause or the linked cause can't be found. It also returns false, after a
     * rollback, if any batched statement fails or an SQLException is thrown. Errors during the
     * MyShop push are reported but never change the result.
     */
    public static boolean scrivi_giacenza(Connection conn, Component context, String progname, MyHashMap dockeys, boolean deletedoc, boolean inverso) {

        boolean ret = true;

        // The limit counts statements from all three tables together, because they share one
        // statement and one vett_batch list.
        final int BATCH_LIMIT = 500;
        // Holds one entry per batched statement, in the same order as st.addBatch calls. It lets a
        // failed position in the executeBatch result be traced back to a table, product and row.
        ArrayList<MyHashMap> vett_batch = new ArrayList<>();

        MyHashMap tabdoc = DatabaseActions.getMyHashMapFromRS(Tabdoc.findrecord(conn, dockeys.getString("tesdoc_code")));
        if (tabdoc == null) {
            Globs.mexbox(context, "Errore", "Codice non trovato nella tabella documenti, pertanto non è possibile aggiornare le giacenze", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The standard cause comes from the document table. The linked cause is looked up only
        // when causmag_causagg is not empty, and stays null otherwise.
        MyHashMap causmag_std = DatabaseActions.getMyHashMapFromRS(Causmag.findrecord(conn, tabdoc.getString("tabdoc_codecausmag")));
        if (causmag_std == null) {
            Globs.mexbox(context, "Errore", "Causale di magazzino non valida, pertanto non è possibile aggiornare le giacenze", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        MyHashMap causmag_agg = null;
        if (!causmag_std.getString("causmag_causagg").isEmpty()) {
            causmag_agg = DatabaseActions.getMyHashMapFromRS(Causmag.findrecord(conn, causmag_std.getString("causmag_causagg")));
            if (causmag_agg == null) {
                Globs.mexbox(context, "Errore", "Causale di magazzino collegata non valida, pertanto non è possibile aggiornare le giacenze", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        Statement st = null;
        ResultSet rs_movmag = null;

        try {

            DatabaseActions tab_movmag = new DatabaseActions(context, conn, "movmag", progname);
            tab_movmag.where.put("movmag_code", dockeys.getString("tesdoc_code"));
            tab_movmag.where.put("movmag_date", dockeys.getDateDB("tesdoc_date"));
            tab_movmag.where.put("movmag_num", dockeys.getInt("tesdoc_num"));
            tab_movmag.where.put("movmag_group", dockeys.getString("tesdoc_group"));
            tab_movmag.where.put("movmag_typesogg", dockeys.getInt("tesdoc_typesogg"));
            // When reversing, the movements are searched under the previous customer/supplier code
            // if one is given and differs from DEF_INT. This finds rows stored before that code
            // changed.
            if (inverso && dockeys.containsKey("tesdoc_cliforcode_old") && !dockeys.getInt("tesdoc_cliforcode_old").equals(Globs.DEF_INT)) {
                tab_movmag.where.put("movmag_cliforcode", dockeys.getInt("tesdoc_cliforcode_old"));
            } else {
                tab_movmag.where.put("movmag_cliforcode", dockeys.getInt("tesdoc_cliforcode"));
            }
            rs_movmag = tab_movmag.select();
            if (rs_movmag != null) {

                st = conn.createStatement();

                // Autocommit is switched off before the first batch, so every upsert for this
                // document is committed or rolled back as a unit.
                Database.setCommit(conn, false);

                // The loop only advances through explicit next() calls. Every continue path must
                // call next() first, or the loop never ends.
                while (!rs_movmag.isAfterLast()) {

                    // Only rows with movmag_typemov 0 affect stock. The same filter is repeated in
                    // the MyShop query.
                    if (rs_movmag.getInt("movmag_typemov") != 0) {
                        rs_movmag.next();
                        continue;
                    }

                    MyHashMap row = new MyHashMap();
                    row.putRowRS(rs_movmag, false);

                    /* SCARTO RIGHE DESCRITTIVE */
                    if (row.getString("movmag_codepro").isEmpty()) {
                        rs_movmag.next();
                        continue;
                    }

                    // The cause for this row is the standard one if its code matches
                    // movmag_codemov, ignoring case. Otherwise it is the linked one if that
                    // matches.
                    MyHashMap causmag = null;
                    if (causmag_std != null && causmag_std.getString("causmag_code").equalsIgnoreCase(rs_movmag.getString("movmag_codemov"))) {
                        causmag = causmag_std;
                    } else if (causmag_agg != null && causmag_agg.getString("causmag_code").equalsIgnoreCase(rs_movmag.getString("movmag_codemov"))) {
                        causmag = causmag_agg;
                    }

                    /********************
                     *  GIACENZA ARTICOLO
                     ********************/

                    String movmag_codemov = row.getString("movmag_codemov");
                    // Deposit, tag and colour are trimmed, so whitespace-only values count as
                    // empty in the checks below.
                    String movmag_codedep = row.getString("movmag_codedep").trim();
                    String movmag_codetag = row.getString("movmag_tabtaglia").trim();
                    String movmag_codecol = row.getString("movmag_tabcolore").trim();
                    Integer movmag_typesogg = row.getInt("movmag_typesogg");
                    Integer movmag_cliforcode = row.getInt("movmag_cliforcode");
                    Double movmag_imponettiva = row.getDouble("movmag_imponettiva");
                    Double movmag_quantita = row.getDouble("movmag_quantita");
                    Double movmag_numpezzi = row.getDouble("movmag_numpezzi");
                    // Reset to DEF_DOUBLE for each row, so a net price from the previous row never
                    // carries over.
                    Double movmag_preznettsco = Globs.DEF_DOUBLE;

                    /* SE ARTICOLO CON UNITA' MISURA RPC ALLORA PRENDO LA QUANTITA' REALE */
                    if (!row.getString("movmag_ummagcod").isEmpty() && !row.getDouble("movmag_ummagrpc").equals(Globs.DEF_DOUBLE)) {
                        // With a magazzino unit and a conversion value both set, stock moves by
                        // movmag_ummagqta instead of the document quantity. Every quantity column
                        // and the net price below then use that value.
                        movmag_quantita = row.getDouble("movmag_ummagqta");
                    }

                    // Article stock (giacen and gialot) is only written for rows with a deposit.
                    // The packaging block further down runs whether or not a deposit is set.
                    if (!movmag_codedep.isEmpty()) {

                        /* CONTROLLO SE VIENE DA EVASIONE ORDINE - SE SI ALLORA DEVO PRENDERE LA QUANTITA' EVASA E NON QUELLA ORDINATA */
                        /* in entrata e uscita */
                        Double qtaordimp = movmag_quantita;
                        Double pezordimp = movmag_numpezzi;

                        /* in entrata */
                        Integer flag_ordfor = causmag.getInt("causmag_qtaordfor");

                        /* in uscita */
                        Integer flag_impcli = causmag.getInt("causmag_qtaimpcli");

                        // For document types other than 1, the order and commitment quantities
                        // depend on the row. A row not coming from an order clears both flags. A
                        // row coming from an order uses the evaded quantity instead of the row
                        // quantity. Type 1 documents keep the cause flags and the row's own
                        // quantities.
                        if (tabdoc != null && !tabdoc.getInt("tabdoc_typedoc").equals(1)) {

                            if (row.getString("movmag_codedocorder").isEmpty()) {
                                flag_ordfor = 0;
                                flag_impcli = 0;
                            } else if (!flag_impcli.equals(0) || !flag_ordfor.equals(0)) {
                                // The row's full key and inverso are passed so the evaded total
                                // can be worked out for this single document line.
                                MyHashMap totevaso = Gest_Mag.getEvasOrd(conn, context, progname, null,
                                        row.getString("movmag_code"),
                                        row.getDateDB("movmag_date"),
                                        row.getInt("movmag_num"),
                                        row.getString("movmag_group"),
                                        row.getInt("movmag_typesogg"),
                                        row.getInt("movmag_cliforcode"),
                                        row.getInt("movmag_riga"),
                                        inverso,
                                        false);
                                if (totevaso != null) {
                                    qtaordimp = totevaso.getDouble("movmag_quantita");
                                    pezordimp = totevaso.getDouble("movmag_numpezzi");
                                } else {
                                    // With no evaded total, both values are null. The four order
                                    // and commitment columns are then left out for this row in
                                    // giacen and gialot.
                                    qtaordimp = null;
                                    pezordimp = null;
                                }
                            }

                        }

                        /* giacenza articolo per deposito, taglia, colore */
                        // 1 - prima riga senza taglia e colore
                        // 2 - seconda riga con taglia e colore
                        for (int x = 1; x <= 2; x++) {

                            /* SALTO PER TAGLIA E COLORE SE VUOTI */
                            if (x == 2 && Globs.checkNullEmpty(movmag_codetag) && Globs.checkNullEmpty(movmag_codecol)) {
                                // The second pass is skipped only when both tag and colour are
                                // empty. One of them alone still creates a variant row.
                                break;
                            }

                            String cols = Globs.DEF_STRING;
                            String vals = Globs.DEF_STRING;
                            String updvals = Globs.DEF_STRING;

                            cols = cols.concat("giacen_codepro,");
                            // Text values go through sqlString, because the statement is built as
                            // plain SQL rather than with parameters.
                            vals = vals.concat(sqlString(row.getString("movmag_codepro")) + ",");
                            cols = cols.concat("giacen_codedep,");
                            vals = vals.concat(sqlString(movmag_codedep) + ",");
                            cols = cols.concat("giacen_codetag,");

                            if (x == 1) {
                                vals = vals.concat("'" + Globs.DEF_STRING + "'" + ",");
                            } else if (x == 2) {
                                vals = vals.concat(sqlString(movmag_codetag) + ",");
                            }
                            cols = cols.concat("giacen_codecol,");
                            if (x == 1) {
                                vals = vals.concat("'" + Globs.DEF_STRING + "'" + ",");
                            } else if (x == 2) {
                                vals = vals.concat(sqlString(movmag_codecol) + ",");
                            }
                            // The last-movement dates are only touched when applying, never when
                            // reversing. A reversal therefore leaves them as they were. Value 3
                            // writes the movement date and 4 writes DEF_DATE. Any other value
                            // leaves the column out.
                            if (!inverso) {
                                if (causmag.getInt("causmag_ultdtcar").equals(3)) {
                                    cols = cols.concat("giacen_ultdtcar,");
                                    vals = vals.concat("'" + row.getDateDB("movmag_date") + "'" + ",");
                                    updvals = updvals.concat("giacen_ultdtcar = '" + row.getDateDB("movmag_date") + "'" + ",");
                                } else if (causmag.getInt("causmag_ultdtcar").equals(4)) {
                                    cols = cols.concat("giacen_ultdtcar,");
                                    vals = vals.concat("'" + Globs.DEF_DATE + "'" + ",");
                                    updvals = updvals.concat("giacen_ultdtcar = '" + Globs.DEF_DATE + "'" + ",");
                                }
                                if (causmag.getInt("causmag_ultdtscar").equals(3)) {
                                    cols = cols.concat("giacen_ultdtscar,");
                                    vals = vals.concat("'" + row.getDateDB("movmag_date") + "'" + ",");
                                    updvals = updvals.concat("giacen_ultdtscar = '" + row.getDateDB("movmag_date") + "'" + ",");
                                } else if (causmag.getInt("causmag_ultdtscar").equals(4)) {
                                    cols = cols.concat("giacen_ultdtscar,");
                                    vals = vals.concat("'" + Globs.DEF_DATE + "'" + ",");
                                    updvals = updvals.concat("giacen_ultdtscar = '" + Globs.DEF_DATE + "'" + ",");
                                }
                            }

                            // se presente calcolo il costo netto dai valori
                            if (!movmag_imponettiva.equals(Globs.DEF_DOUBLE) && !movmag_quantita.equals(Globs.DEF_DOUBLE)) {
                                movmag_preznettsco = Globs.DoubleRound(movmag_imponettiva / movmag_quantita, 6);
                            }

                            // The two last-price columns are written only when a net price was
                            // actually computed.
                            if (!movmag_preznettsco.equals(Globs.DEF_DOUBLE)) {
                                //FLAG ULTPREZACQ
                                if (!causmag.getInt("causmag_ultprezacq").equals(0)) {
                                    cols = cols.concat("giacen_ultprezacq,");
                                    // Each flagged column goes through calcola_giacenza_query
                                    // twice. The call with a null column gives the value for a new
                                    // row. The call with the column name gives the update
                                    // expression for an existing row. Prices use 6 decimals;
                                    // quantities and values use 3.
                                    vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezacq"), null, movmag_preznettsco, 6, inverso) + ",");
                                    updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezacq"), "giacen_ultprezacq", movmag_preznettsco, 6, inverso) + ",");
                                }
                                //FLAG ULTPREZVEN
                                if (!causmag.getInt("causmag_ultprezven").equals(0)) {
                                    cols = cols.concat("giacen_ultprezven,");
                                    vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezven"), null, movmag_preznettsco, 6, inverso) + ",");
                                    updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezven"), "giacen_ultprezven", movmag_preznettsco, 6, inverso) + ",");
                                }
                            }

                            //FLAG GIACINIZ
                            if (!causmag.getInt("causmag_giaceiniz").equals(0)) {
                                cols = cols.concat("giacen_giaciniz,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giaceiniz"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giaceiniz"), "giacen_giaciniz", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG GIACATT
                            if (!causmag.getInt("causmag_giacatt").equals(0)) {
                                cols = cols.concat("giacen_giacatt,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacatt"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacatt"), "giacen_giacatt", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG GIACPEZINIZ
                            if (!causmag.getInt("causmag_giacpeziniz").equals(0)) {
                                cols = cols.concat("giacen_giacpeziniz,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpeziniz"), null, movmag_numpezzi, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpeziniz"), "giacen_giacpeziniz", movmag_numpezzi, 3, inverso) + ",");
                            }
                            //FLAG GIACPEZATT
                            if (!causmag.getInt("causmag_giacpezatt").equals(0)) {
                                cols = cols.concat("giacen_giacpezatt,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpezatt"), null, movmag_numpezzi, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpezatt"), "giacen_giacpezatt", movmag_numpezzi, 3, inverso) + ",");
                            }
                            //FLAG COSTOINIZ
                            if (!causmag.getInt("causmag_costoiniz").equals(0)) {
                                cols = cols.concat("giacen_costoiniz,");
                                // Unlike the last-price columns, the initial cost is written even
                                // when no net price could be computed. In that case the default
                                // price is passed.
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_costoiniz"), null, movmag_preznettsco, 6, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_costoiniz"), "giacen_costoiniz", movmag_preznettsco, 6, inverso) + ",");
                            }
                            //FLAG ORDFOR
                            if (qtaordimp != null && !flag_ordfor.equals(0)) {
                                cols = cols.concat("giacen_qtaordfor,");
                                // The order and commitment columns take the evaded quantity
                                // (qtaordimp/pezordimp), not movmag_quantita, and are driven by
                                // the possibly cleared flags.
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, null, qtaordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, "giacen_qtaordfor", qtaordimp, 3, inverso) + ",");
                            }
                            //FLAG IMPCLI
                            if (qtaordimp != null && !flag_impcli.equals(0)) {
                                cols = cols.concat("giacen_qtaimpcli,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, null, qtaordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, "giacen_qtaimpcli", qtaordimp, 3, inverso) + ",");
                            }
                            //FLAG PEZORDFOR
                            if (pezordimp != null && !flag_ordfor.equals(0)) {
                                cols = cols.concat("giacen_pezordfor,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, null, pezordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, "giacen_pezordfor", pezordimp, 3, inverso) + ",");
                            }
                            //FLAG PEZIMPCLI
                            if (pezordimp != null && !flag_impcli.equals(0)) {
                                cols = cols.concat("giacen_pezimpcli,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, null, pezordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, "giacen_pezimpcli", pezordimp, 3, inverso) + ",");
                            }
                            //FLAG QTAACQ
                            if (!causmag.getInt("causmag_qtaacq").equals(0)) {
                                cols = cols.concat("giacen_qtaacq,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaacq"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaacq"), "giacen_qtaacq", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALACQ
                            if (!causmag.getInt("causmag_valacq").equals(0)) {
                                cols = cols.concat("giacen_valacq,");
                                // The value columns take the row's taxable amount unchanged, not a
                                // price multiplied by the quantity.
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valacq"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valacq"), "giacen_valacq", movmag_imponettiva, 3, inverso) + ",");
                            }
                            //FLAG QTAVEN
                            if (!causmag.getInt("causmag_qtaven").equals(0)) {
                                cols = cols.concat("giacen_qtaven,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaven"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaven"), "giacen_qtaven", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALVEN
                            if (!causmag.getInt("causmag_valven").equals(0)) {
                                cols = cols.concat("giacen_valven,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valven"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valven"), "giacen_valven", movmag_imponettiva, 3, inverso) + ",");
                            }
                            //FLAG QTARESIFOR
                            if (!causmag.getInt("causmag_qtaresifor").equals(0)) {
                                cols = cols.concat("giacen_qtaresifor,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaresifor"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaresifor"), "giacen_qtaresifor", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALRESIFOR
                            if (!causmag.getInt("causmag_valresifor").equals(0)) {
                                cols = cols.concat("giacen_valresifor,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valresifor"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valresifor"), "giacen_valresifor", movmag_imponettiva, 3, inverso) + ",");
                            }
                            //FLAG QTARESICLI
                            if (!causmag.getInt("causmag_qtaresicli").equals(0)) {
                                cols = cols.concat("giacen_qtaresicli,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaresicli"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaresicli"), "giacen_qtaresicli", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALRESICLI
                            if (!causmag.getInt("causmag_valresicli").equals(0)) {
                                cols = cols.concat("giacen_valresicli,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valresicli"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valresicli"), "giacen_valresicli", movmag_imponettiva, 3, inverso) + ",");
                            }
                            //FLAG QTAINPROD
                            if (!causmag.getInt("causmag_qtainprod").equals(0)) {
                                cols = cols.concat("giacen_qtainprod,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtainprod"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtainprod"), "giacen_qtainprod", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALINPROD
                            if (!causmag.getInt("causmag_valinprod").equals(0)) {
                                cols = cols.concat("giacen_valinprod,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valinprod"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valinprod"), "giacen_valinprod", movmag_imponettiva, 3, inverso) + ",");
                            }
                            //FLAG QTACALI
                            if (!causmag.getInt("causmag_qtacali").equals(0)) {
                                cols = cols.concat("giacen_qtacali,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtacali"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtacali"), "giacen_qtacali", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALCALI
                            if (!causmag.getInt("causmag_valcali").equals(0)) {
                                cols = cols.concat("giacen_valcali,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valcali"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valcali"), "giacen_valcali", movmag_imponettiva, 3, inverso) + ",");
                            }
                            //FLAG QTAAUMEN
                            if (!causmag.getInt("causmag_qtaaumen").equals(0)) {
                                cols = cols.concat("giacen_qtaaumen,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaaumen"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaaumen"), "giacen_qtaaumen", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALAUMEN
                            if (!causmag.getInt("causmag_valaumen").equals(0)) {
                                cols = cols.concat("giacen_valaumen,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valaumen"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valaumen"), "giacen_valaumen", movmag_imponettiva, 3, inverso) + ",");
                            }
                            //FLAG QTASCARTI
                            if (!causmag.getInt("causmag_qtascarti").equals(0)) {
                                cols = cols.concat("giacen_qtascarti,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtascarti"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtascarti"), "giacen_qtascarti", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALSCARTI
                            if (!causmag.getInt("causmag_valscarti").equals(0)) {
                                cols = cols.concat("giacen_valscarti,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valscarti"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valscarti"), "giacen_valscarti", movmag_imponettiva, 3, inverso) + ",");
                            }

                            // Every fragment ends with a comma, so exactly one trailing comma is
                            // removed from each list before the SQL is built.
                            if (cols.endsWith(",")) {
                                cols = cols.substring(0, cols.length() - 1);
                            }
                            if (vals.endsWith(",")) {
                                vals = vals.substring(0, vals.length() - 1);
                            }
                            if (updvals.endsWith(",")) {
                                updvals = updvals.substring(0, updvals.length() - 1);
                            }

                            // With no flagged column there is nothing to update, and ON DUPLICATE
                            // KEY UPDATE with an empty list would be invalid SQL. The key columns
                            // alone never produce a statement.
                            if (!Globs.checkNullEmpty(updvals)) {

                                // The INSERT ... SELECT from anapro writes a row only if the
                                // product exists with anapro_giacen = 0. Otherwise the SELECT is
                                // empty and neither insert nor update happens. When the giacen key
                                // already exists, MySQL applies the update list instead.
                                String query = "INSERT INTO " + "giacen" + "(" + cols + ")"
                                        + " SELECT " + vals + " FROM " + "anapro"
                                        + " WHERE " + "anapro_code" + " = " + sqlString(row.getString("movmag_codepro"))
                                        + " AND " + "anapro_giacen" + " = 0"
                                        + " ON DUPLICATE KEY UPDATE " + updvals;
                                // The statement and its vett_batch entry must be added together,
                                // or error positions point to the wrong product.
                                st.addBatch(query);

                                MyHashMap batch = new MyHashMap();
                                batch.put("tabname", "giacen");
                                batch.put("codepro", row.getString("movmag_codepro"));
                                batch.put("numriga", row.getInt("movmag_riga"));
                                vett_batch.add(batch);

                                // JDBC resets the statement's batch after executeBatch, so
                                // vett_batch is cleared to keep the two aligned for the next
                                // chunk.
                                if (vett_batch.size() >= BATCH_LIMIT) {
                                    int[] log = st.executeBatch();
                                    for (int nlog = 0; nlog < log.length; nlog++) {
                                        // Any failed statement rolls back the whole document. If
                                        // the driver returned fewer counts than statements were
                                        // queued, the failing row can't be identified, so only a
                                        // generic message is shown. A BatchUpdateException thrown
                                        // instead falls into the outer SQLException handler, which
                                        // also rolls back.
                                        if (log[nlog] == Statement.EXECUTE_FAILED) {
                                            if (log.length == vett_batch.size()) {
                                                Globs.mexbox(context, "Errore tabella " + vett_batch.get(nlog).getString("tabname"), "Errore salvataggio giacenza del prodotto " + vett_batch.get(nlog).getString("codepro") + " - riga " + vett_batch.get(nlog).getInt("numriga"), JOptionPane.ERROR_MESSAGE);
                                            } else {
                                                Globs.mexbox(context, "Errore", "Errore dimensione vettore batch!", JOptionPane.ERROR_MESSAGE);
                                            }
                                            Database.setRollback(conn);
                                            return false;
                                        }
                                    }
                                    vett_batch.clear();
                                }

                            }

                        }

                        /*
                         * scrivo sulla tabella lotti solo se l'articolo ne ha uno
                         * cosi' evito di ritrovarmi i record misti con
                         * i dati di movmag_numlotto vuoti.
                         */
                        if (!row.getString("movmag_numlotto").isEmpty()) {

                            String cols = Globs.DEF_STRING;
                            String vals = Globs.DEF_STRING;
                            String updvals = Globs.DEF_STRING;

                            cols = cols.concat("gialot_codepro,");
                            vals = vals.concat(sqlString(row.getString("movmag_codepro")) + ",");
                            cols = cols.concat("gialot_codedep,");
                            vals = vals.concat(sqlString(movmag_codedep) + ",");
                            cols = cols.concat("gialot_numlotto,");
                            vals = vals.concat(sqlString(row.getString("movmag_numlotto")) + ",");

                            if (!inverso) {
                                // FLAG ULTDTCAR
                                if (causmag.getInt("causmag_ultdtcar").equals(3)) { // data attuale
                                    cols = cols.concat("gialot_ultdtcar,");
                                    vals = vals.concat("'" + row.getDateDB("movmag_date") + "'" + ",");
                                    updvals = updvals.concat("gialot_ultdtcar = '" + row.getDateDB("movmag_date") + "'" + ",");
                                } else if (causmag.getInt("causmag_ultdtcar").equals(4)) { // nulla
                                    cols = cols.concat("gialot_ultdtcar,");
                                    vals = vals.concat("'" + Globs.DEF_DATE + "'" + ",");
                                    updvals = updvals.concat("gialot_ultdtcar = '" + Globs.DEF_DATE + "'" + ",");
                                }
                                // FLAG ULTDTSCAR
                                if (causmag.getInt("causmag_ultdtscar").equals(3)) { // data attuale
                                    cols = cols.concat("gialot_ultdtscar,");
                                    vals = vals.concat("'" + row.getDateDB("movmag_date") + "'" + ",");
                                    updvals = updvals.concat("gialot_ultdtscar = '" + row.getDateDB("movmag_date") + "'" + ",");
                                } else if (causmag.getInt("causmag_ultdtscar").equals(4)) { // nulla
                                    cols = cols.concat("gialot_ultdtscar,");
                                    vals = vals.concat("'" + Globs.DEF_DATE + "'" + ",");
                                    updvals = updvals.concat("gialot_ultdtscar = '" + Globs.DEF_DATE + "'" + ",");
                                }

                                // SCRIVO DATA SCADENZA
                                cols = cols.concat("gialot_scadenza,");
                                vals = vals.concat("'" + row.getDateDB("movmag_dtscadenza") + "'" + ",");
                                updvals = updvals.concat("gialot_scadenza = '" + row.getDateDB("movmag_dtscadenza") + "'" + ",");
                            }

                            //FLAG GIACINIZ
                            if (!causmag.getInt("causmag_lotqtainiz").equals(0)) {
                                // Lot quantities use their own cause flags
                                // (causmag_lotqtainiz/causmag_lotqtaatt). Piece counts and
                                // order/commitment columns reuse the same flags as giacen.
                                cols = cols.concat("gialot_giaciniz,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtainiz"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtainiz"), "gialot_giaciniz", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG GIACATT
                            if (!causmag.getInt("causmag_lotqtaatt").equals(0)) {
                                cols = cols.concat("gialot_giacatt,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtaatt"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtaatt"), "gialot_giacatt", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG GIACPEZINIZ
                            if (!causmag.getInt("causmag_giacpeziniz").equals(0)) {
                                cols = cols.concat("gialot_giacpeziniz,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpeziniz"), null, movmag_numpezzi, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpeziniz"), "gialot_giacpeziniz", movmag_numpezzi, 3, inverso) + ",");
                            }
                            //FLAG GIACPEZATT
                            if (!causmag.getInt("causmag_giacpezatt").equals(0)) {
                                cols = cols.concat("gialot_giacpezatt,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpezatt"), null, movmag_numpezzi, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpezatt"), "gialot_giacpezatt", movmag_numpezzi, 3, inverso) + ",");
                            }
                            //FLAG ORDFOR
                            if (qtaordimp != null && !flag_ordfor.equals(0)) {
                                cols = cols.concat("gialot_qtaordfor,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, null, qtaordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, "gialot_qtaordfor", qtaordimp, 3, inverso) + ",");
                            }
                            //FLAG IMPCLI
                            if (qtaordimp != null && !flag_impcli.equals(0)) {
                                cols = cols.concat("gialot_qtaimpcli,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, null, qtaordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, "gialot_qtaimpcli", qtaordimp, 3, inverso) + ",");
                            }
                            //FLAG PEZORDFOR
                            if (pezordimp != null && !flag_ordfor.equals(0)) {
                                cols = cols.concat("gialot_pezordfor,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, null, pezordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, "gialot_pezordfor", pezordimp, 3, inverso) + ",");
                            }
                            //FLAG PEZIMPCLI
                            if (pezordimp != null && !flag_impcli.equals(0)) {
                                cols = cols.concat("gialot_pezimpcli,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, null, pezordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, "gialot_pezimpcli", pezordimp, 3, inverso) + ",");
                            }
                            //FLAG QTAENTRATA
                            if (!causmag.getInt("causmag_lotqtaatt").equals(0) && causmag.getInt("causmag_typemov").equals(1)) {
                                // Incoming and outgoing lot totals follow the lot current-stock
                                // flag. Only the one matching causmag_typemov (1 or 2) is written;
                                // any other type writes neither.
                                cols = cols.concat("gialot_qtaentrata,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtaatt"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtaatt"), "gialot_qtaentrata", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG QTAUSCITA
                            if (!causmag.getInt("causmag_lotqtaatt").equals(0) && causmag.getInt("causmag_typemov").equals(2)) {
                                cols = cols.concat("gialot_qtauscita,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtaatt"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtaatt"), "gialot_qtauscita", movmag_quantita, 3, inverso) + ",");
                            }

                            if (cols.endsWith(",")) {
                                cols = cols.substring(0, cols.length() - 1);
                            }
                            if (vals.endsWith(",")) {
                                vals = vals.substring(0, vals.length() - 1);
                            }
                            if (updvals.endsWith(",")) {
                                updvals = updvals.substring(0, updvals.length() - 1);
                            }

                            if (!Globs.checkNullEmpty(updvals)) {

                                String query = "INSERT INTO " + "gialot" + "(" + cols + ")"
                                        + " SELECT " + vals + " FROM " + "anapro"
                                        + " WHERE " + "anapro_code" + " = " + sqlString(row.getString("movmag_codepro"))
                                        + " AND " + "anapro_giacen" + " = 0"
                                        + " ON DUPLICATE KEY UPDATE " + updvals;
                                st.addBatch(query);

                                MyHashMap batch = new MyHashMap();
                                batch.put("tabname", "gialot");
                                batch.put("codepro", row.getString("movmag_codepro"));
                                batch.put("numriga", row.getInt("movmag_riga"));
                                vett_batch.add(batch);

                                if (vett_batch.size() >= BATCH_LIMIT) {
                                    int[] log = st.executeBatch();
                                    for (int nlog = 0; nlog < log.length; nlog++) {
                                        if (log[nlog] == Statement.EXECUTE_FAILED) {
                                            if (log.length == vett_batch.size()) {
                                                Globs.mexbox(context, "Errore tabella " + vett_batch.get(nlog).getString("tabname"), "Errore salvataggio giacenza del prodotto " + vett_batch.get(nlog).getString("codepro") + " - riga " + vett_batch.get(nlog).getInt("numriga"), JOptionPane.ERROR_MESSAGE);
                                            } else {
                                                Globs.mexbox(context, "Errore", "Errore dimensione vettore batch!", JOptionPane.ERROR_MESSAGE);
                                            }
                                            Database.setRollback(conn);
                                            return false;
                                        }
                                    }
                                    vett_batch.clear();
                                }

                            }

                        } // fine if numlotto != vuoto

                    }

                    /********************
                     *  GIACENZA IMBALLAGGIO
                     ********************/

                    Double movmag_vuoticons = row.getDouble("movmag_vuoticons");
                    // Empties consigned and returned, with their unit prices. The unit price for
                    // consigned empties is read from the movmag_impvuoticons column.
                    Double movmag_vuotiresi = row.getDouble("movmag_vuotiresi");
                    Double movmag_prezvuoticons = row.getDouble("movmag_impvuoticons");
                    Double movmag_prezvuotiresi = row.getDouble("movmag_impvuotiresi");
                    // The derived amounts stay at DEF_DOUBLE when a quantity or a price is
                    // missing. The value columns below are then passed that default.
                    Double movmag_impvuoticons = Globs.DEF_DOUBLE;
                    Double movmag_impvuotiresi = Globs.DEF_DOUBLE;

                    // Packaging stock is tracked per customer/supplier. It is skipped for rows
                    // with no packaging code, subject type 2, or no customer/supplier code.
                    if (movmag_codemov.equalsIgnoreCase(causmag.getString("causmag_code"))
                            && !row.getString("movmag_vuoticode").isEmpty()
                            && !movmag_typesogg.equals(2)
                            && !movmag_cliforcode.equals(Globs.DEF_INT)) {

                        String cols = Globs.DEF_STRING;
                        String vals = Globs.DEF_STRING;
                        String updvals = Globs.DEF_STRING;

                        cols = cols.concat("giavuo_codetype,");
                        // Subject type and customer/supplier code are Integers and go into the SQL
                        // unquoted.
                        vals = vals.concat(movmag_typesogg + ",");
                        cols = cols.concat("giavuo_cliforcode,");
                        vals = vals.concat(movmag_cliforcode + ",");
                        cols = cols.concat("giavuo_codepro,");
                        vals = vals.concat(sqlString(row.getString("movmag_vuoticode")) + ",");
                        if (!inverso) {
                            if (!movmag_vuoticons.equals(Globs.DEF_DOUBLE)) {
                                cols = cols.concat("giavuo_ultdtcons,");
                                vals = vals.concat("'" + row.getDateDB("movmag_date") + "'" + ",");
                                // On update, the last consignment date only moves forward. The
                                // CASE keeps the stored date when it is already later, so applying
                                // an older document never moves it back.
                                updvals = updvals.concat("giavuo_ultdtcons = CASE WHEN giavuo_ultdtcons < '" + row.getDateDB("movmag_date") + "' THEN '" + row.getDateDB("movmag_date") + "'" + " ELSE " + "giavuo_ultdtcons" + " END" + ",");
                            }
                            if (!movmag_vuotiresi.equals(Globs.DEF_DOUBLE)) {
                                cols = cols.concat("giavuo_ultdtreso,");
                                vals = vals.concat("'" + row.getDateDB("movmag_date") + "'" + ",");
                                updvals = updvals.concat("giavuo_ultdtreso = CASE WHEN giavuo_ultdtreso < '" + row.getDateDB("movmag_date") + "' THEN '" + row.getDateDB("movmag_date") + "'" + " ELSE " + "giavuo_ultdtreso" + " END" + ",");
                            }
                        }

                        /*
                         *  @ IMPONIBILE DA QUANTITA' X PREZZOUNITARIO */
                        if (!movmag_vuoticons.equals(Globs.DEF_DOUBLE) && !movmag_prezvuoticons.equals(Globs.DEF_DOUBLE)) {
                            // The consigned amount is the unit price times the number of empties,
                            // rounded to 6 decimals. For example, 0.25 × 12 gives 3.000000.
                            movmag_impvuoticons = Globs.DoubleRound(movmag_prezvuoticons * movmag_vuoticons, 6);
                        }

                        /*
                         *  @ IMPONIBILE DA QUANTITA' X PREZZOUNITARIO */
                        if (!movmag_vuotiresi.equals(Globs.DEF_DOUBLE) && !movmag_prezvuotiresi.equals(Globs.DEF_DOUBLE)) {
                            movmag_impvuotiresi = Globs.DoubleRound(movmag_prezvuotiresi * movmag_vuotiresi, 6);
                        }

                        //FLAG GIACINIZ
                        if (!causmag.getInt("causmag_giaceiniz").equals(0)) {
                            cols = cols.concat("giavuo_giaciniz,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giaceiniz"), null, movmag_quantita, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giaceiniz"), "giavuo_giaciniz", movmag_quantita, 3, inverso) + ",");
                        }
                        //FLAG GIACATT
                        if (!causmag.getInt("causmag_qtavuoticons").equals(0)) {
                            // Current packaging stock moves by the net of consigned minus
                            // returned. For example, 10 consigned and 4 returned gives 6. It is
                            // driven by the consigned-quantity flag, not by causmag_giacatt.
                            Double diff = /* consegnati */ movmag_vuoticons - /* resi */ movmag_vuotiresi;
                            cols = cols.concat("giavuo_giacatt,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtavuoticons"), null, diff, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtavuoticons"), "giavuo_giacatt", diff, 3, inverso) + ",");

                        }
                        //FLAG QTACONS
                        if (!causmag.getInt("causmag_qtavuoticons").equals(0)) {
                            cols = cols.concat("giavuo_qtacons,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtavuoticons"), null, movmag_vuoticons, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtavuoticons"), "giavuo_qtacons", movmag_vuoticons, 3, inverso) + ",");
                        }
                        //FLAG VALCONS
                        if (!causmag.getInt("causmag_valvuoticons").equals(0)) {
                            cols = cols.concat("giavuo_valcons,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valvuoticons"), null, movmag_impvuoticons, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valvuoticons"), "giavuo_valcons", movmag_impvuoticons, 3, inverso) + ",");
                        }
                        //FLAG QTARESO
                        if (!causmag.getInt("causmag_qtavuotiresi").equals(0)) {
                            cols = cols.concat("giavuo_qtareso,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtavuotiresi"), null, movmag_vuotiresi, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtavuotiresi"), "giavuo_qtareso", movmag_vuotiresi, 3, inverso) + ",");
                        }
                        //FLAG VALRESO
                        if (!causmag.getInt("causmag_valvuotiresi").equals(0)) {
                            cols = cols.concat("giavuo_valreso,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valvuotiresi"), null, movmag_impvuotiresi, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valvuotiresi"), "giavuo_valreso", movmag_impvuotiresi, 3, inverso) + ",");
                        }
                        //FLAG ULTPREZACQ
                        if (!causmag.getInt("causmag_ultprezacq").equals(0)) {
                            cols = cols.concat("giavuo_ultprezacq,");
                            // The last prices and the deposit value of packaging all use the
                            // consigned unit price at 3 decimals.
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezacq"), null, movmag_prezvuoticons, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezacq"), "giavuo_ultprezacq", movmag_prezvuoticons, 3, inverso) + ",");
                        }
                        //FLAG ULTPREZVEN
                        if (!causmag.getInt("causmag_ultprezven").equals(0)) {
                            cols = cols.concat("giavuo_ultprezven,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezven"), null, movmag_prezvuoticons, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezven"), "giavuo_ultprezven", movmag_prezvuoticons, 3, inverso) + ",");
                        }
                        //FLAG CAUZION
                        if (!causmag.getInt("causmag_cauzvuoti").equals(0)) {
                            cols = cols.concat("giavuo_cauzione,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_cauzvuoti"), null, movmag_prezvuoticons, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_cauzvuoti"), "giavuo_cauzione", movmag_prezvuoticons, 3, inverso) + ",");
                        }

                        if (cols.endsWith(",")) {
                            cols = cols.substring(0, cols.length() - 1);
                        }
                        if (vals.endsWith(",")) {
                            vals = vals.substring(0, vals.length() - 1);
                        }
                        if (updvals.endsWith(",")) {
                            updvals = updvals.substring(0, updvals.length() - 1);
                        }

                        if (!Globs.checkNullEmpty(updvals)) {

                            // Here the anapro check is on the packaging code, not on the article
                            // code.
                            String query = "INSERT INTO " + "giavuo" + "(" + cols + ")"
                                    + " SELECT " + vals + " FROM " + "anapro"
                                    + " WHERE " + "anapro_code" + " = " + sqlString(row.getString("movmag_vuoticode"))
                                    + " AND " + "anapro_giacen" + " = 0"
                                    + " ON DUPLICATE KEY UPDATE " + updvals;
                            st.addBatch(query);

                            MyHashMap batch = new MyHashMap();
                            batch.put("tabname", "giavuo");
                            batch.put("codepro", row.getString("movmag_vuoticode"));
                            batch.put("numriga", row.getInt("movmag_riga"));
                            vett_batch.add(batch);

                            if (vett_batch.size() >= BATCH_LIMIT) {
                                int[] log = st.executeBatch();
                                for (int nlog = 0; nlog < log.length; nlog++) {
                                    if (log[nlog] == Statement.EXECUTE_FAILED) {
                                        if (log.length == vett_batch.size()) {
                                            Globs.mexbox(context, "Errore tabella " + vett_batch.get(nlog).getString("tabname"), "Errore salvataggio giacenza del prodotto " + vett_batch.get(nlog).getString("codepro") + " - riga " + vett_batch.get(nlog).getInt("numriga"), JOptionPane.ERROR_MESSAGE);
                                        } else {
                                            Globs.mexbox(context, "Errore", "Errore dimensione vettore batch!", JOptionPane.ERROR_MESSAGE);
                                        }
                                        Database.setRollback(conn);
                                        return false;
                                    }
                                }
                                vett_batch.clear();
                            }

                        }

                    }

                    rs_movmag.next();

                } // fine while records movimenti

                // This flushes what is left below the limit. An empty batch returns an empty array
                // and passes straight through to the commit.
                int[] log = st.executeBatch();
                for (int nlog = 0; nlog < log.length; nlog++) {
                    if (log[nlog] == Statement.EXECUTE_FAILED) {
                        if (log.length == vett_batch.size()) {
                            Globs.mexbox(context, "Errore tabella " + vett_batch.get(nlog).getString("tabname"), "Errore salvataggio giacenza del prodotto " + vett_batch.get(nlog).getString("codepro") + " - riga " + vett_batch.get(nlog).getInt("numriga"), JOptionPane.ERROR_MESSAGE);
                        } else {
                            Globs.mexbox(context, "Errore", "Errore dimensione vettore batch!", JOptionPane.ERROR_MESSAGE);
                        }
                        Database.setRollback(conn);
                        return false;
                    }
                }

                // The commit happens only after every row has been processed and the last flush
                // has succeeded.
                Database.setCommit(conn, true);

            } // fine if rs != null

            /***********************/
            /***** REVISIONE ******/
            /**********************/

            if (Globs.AZICONF.getBoolean("aziconf_abilecommerce") && (deletedoc && inverso || !deletedoc && !inverso)) {

                String where = "";

                where = where.concat(" WHERE movmag_code = " + sqlString(dockeys.getString("tesdoc_code")));
                where = where.concat(" AND " + "movmag_date" + " = '" + dockeys.getDateDB("tesdoc_date") + "'");
                where = where.concat(" AND " + "movmag_num" + " = " + dockeys.getInt("tesdoc_num"));
                where = where.concat(" AND " + "movmag_group" + " = " + sqlString(dockeys.getString("tesdoc_group")));
                where = where.concat(" AND " + "movmag_typesogg" + " = " + dockeys.getInt("tesdoc_typesogg"));
                where = where.concat(" AND " + "movmag_cliforcode" + " = " + dockeys.getInt("tesdoc_cliforcode"));
                where = where.concat(" AND " + "movmag_typemov" + " = " + 0);
                where = where.concat(" AND " + "movmag_codepro" + " <> ''");
                where = where.concat(" AND " + "movmag_codedep" + " <> ''");
                where = where.concat(" AND anapro_ecomm_abil = 1");
                where = where.concat(" AND causmag_giacatt <> 0");
                where = where.concat(" AND ecommacc_test.ecommerceacc_disable = 0");
                where = where.concat(" AND ecommacc_prod.ecommerceacc_codepro IS NOT NULL");
                where = where.concat(" AND ecommcorr_anapro.ecommercecorr_codeest IS NOT NULL");
                where = where.concat(" AND ecommcorr_anapro.ecommercecorr_codealt_2 IS NOT NULL");
                where = where.concat(" AND ecommcorr_anapro.ecommercecorr_codealt_2 <> ''");
                where = where.concat(" AND ecommcorr_depos.ecommercecorr_codeest IS NOT NULL");

                // giacen is joined on the movement's own tag and colour, so the pushed stock is
                // that of the matching variant row. The product mapping is compared with
                // Database.DB_COLLATE_CS, while the deposit mapping uses the column's own
                // collation.
                String query = "SELECT * FROM " + "movmag"
                        + " LEFT JOIN " + "anapro" + " ON  " + "anapro_code" + " = " + "movmag_codepro"
                        + " LEFT JOIN " + "causmag" + " ON  " + "causmag_code" + " = " + "movmag_codemov"
                        + " LEFT JOIN " + "giacen" + " ON  " + "giacen_codepro" + " = " + "movmag_codepro"
                        + " AND " + "giacen_codedep" + " = " + "movmag_codedep"
                        + " AND " + "giacen_codetag" + " = " + "movmag_tabtaglia"
                        + " AND " + "giacen_codecol" + " = " + "movmag_tabcolore"
                        + " LEFT JOIN " + "ecommerceacc" + " AS ecommacc_prod"
                        + " ON " + "ecommacc_prod." + "ecommerceacc_codepro" + " = " + "movmag_codepro"
                        + " LEFT JOIN " + "ecommerceacc" + " AS ecommacc_test"
                        + " ON " + "ecommacc_test." + "ecommerceacc_typeacc" + " = " + "ecommacc_prod." + "ecommerceacc_typeacc"
                        + " AND " + "ecommacc_test." + "ecommerceacc_codeacc" + " = " + "ecommacc_prod." + "ecommerceacc_codeacc"
                        + " AND " + "ecommacc_test." + "ecommerceacc_codepro" + " = " + "movmag_codepro"
                        + " LEFT JOIN " + "ecommercecorr" + " AS ecommcorr_anapro"
                        + " ON " + "ecommcorr_anapro." + "ecommercecorr_typeacc" + " = " + "ecommacc_test." + "ecommerceacc_typeacc"
                        + " AND " + "ecommcorr_anapro." + "ecommercecorr_codeacc" + " = " + "ecommacc_test." + "ecommerceacc_codeacc"
                        + " AND " + "ecommcorr_anapro." + "ecommercecorr_codetab" + " = " + "'" + "anapro" + "'"
                        + " AND " + "ecommcorr_anapro." + "ecommercecorr_codeint" + " COLLATE " + Database.DB_COLLATE_CS + " = " + "movmag_codepro"
                        + " LEFT JOIN " + "ecommercecorr" + " AS ecommcorr_depos"
                        + " ON " + "ecommcorr_depos." + "ecommercecorr_typeacc" + " = " + "ecommacc_test." + "ecommerceacc_typeacc"
                        + " AND " + "ecommcorr_depos." + "ecommercecorr_codeacc" + " = " + "ecommacc_test." + "ecommerceacc_codeacc"
                        + " AND " + "ecommcorr_depos." + "ecommercecorr_codetab" + " = " + "'" + "tabdepos" + "'"
                        + " AND " + "ecommcorr_depos." + "ecommercecorr_codeint" + " = " + "movmag_codedep"
                        + where;

                DatabaseActions tab = new DatabaseActions(context, conn, "movmag", progname, true, false, false);
                ResultSet rs = null;

                MyShopApi myshop_api = null;
                MyHashMap myshop_acc = null;

                try {

                    rs = tab.selectQuery(query);
                    if (rs != null) {

                        while (!rs.isAfterLast()) {

                            /*
                             ***** MYSHOP
                             */

                            if (rs.getInt("ecommacc_prod." + "ecommerceacc_typeacc") == 0) {

                                // The account record and API client are reused while consecutive
                                // rows share the account code, ignoring case. The query has no
                                // ORDER BY, so rows from alternating accounts rebuild the client
                                // each time.
                                if (myshop_acc == null || !myshop_acc.getString("ecommerceacc_codeacc").equalsIgnoreCase(rs.getString("ecommacc_prod." + "ecommerceacc_codeacc"))) {
                                    myshop_acc = DatabaseActions.getMyHashMapFromRS(Myshopacc.findrecord(conn, rs.getString("ecommacc_prod." + "ecommerceacc_codeacc")));
                                    myshop_api = new MyShopApi(myshop_acc);
                                }

                                MyHashMap params = new MyHashMap();
                                params.put("id_varcomb", rs.getString("ecommcorr_anapro." + "ecommercecorr_codealt_2"));
                                params.put("depotId", rs.getString("ecommcorr_depos." + "ecommercecorr_codeest"));
                                // The stock sent is current stock minus the quantity committed to
                                // customers, rounded to 2 decimals. For example, 12.000 − 3.500
                                // gives 8.50.
                                params.put("stock", Globs.DoubleRound(rs.getDouble("giacen_giacatt") - rs.getDouble("giacen_qtaimpcli"), 2));
                                boolean ret_stock = myshop_api.SetProductStockRevision(params);
                                // A rejected update is reported and the loop goes on with the next
                                // row. The method's result is not affected.
                                if (!ret_stock) {
                                    String errmex = "Errore aggiornamento giacenza su MyShop!\n\n"
                                            + "Account: " + rs.getString("ecommacc_prod." + "ecommerceacc_codeacc") + "\n"
                                            + "Articolo: " + rs.getString("anapro_code") + "\n"
                                            + "Deposito: " + rs.getString("giacen_codedep");
                                    Globs.gest_errore(context, errmex, true, true);
                                }

                            }

                            rs.next();
                        }

                        rs.close();

                    }

                } catch (SQLException ex) {
                    // Errors here are only reported. The stock is already committed, so there is
                    // no rollback and ret keeps its value.
                    Globs.gest_errore(context, ex, true, true);
                } catch (Exception ex) {
                    Globs.gest_errore(context, ex, true, true);
                }

            }

        } catch (SQLException ex) {
            // Any SQLException from reading, batching or committing undoes all pending stock
            // writes for the document.
            Globs.gest_errore(context, ex, true, true);
            Database.setRollback(conn);
            ret = false;
        } finally {
            try {
                // This runs on every exit, including the early returns after a failed batch.
                if (rs_movmag != null) {
                    rs_movmag.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return ret;

    }

    /**
     * Builds a quoted SQL literal. Backslashes are doubled because MySQL treats them as escapes by
     * default, and single quotes are doubled. For example, a\b'c becomes 'a\\b''c'. String.valueOf
     * turns a null into the text null, so a null argument becomes the literal 'null', not SQL
     * NULL.
     */
    private static String sqlString(String value) {
        String text = String.valueOf(value);
        return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
    }


	// Ritorna l'espressione da usare per aggiornare la giacenza
	// parametri:
	// oper		: operazione (1=somma, 2=sottrae, 3=imposta il valore, 4=azzera; invertite se inverso)
	// col		: nome colonna della tabella contenente la giacenza del magazzino
	// val		: valore da sommare o sottrarre alla giacenza di magazzino
	// decimali	: numero di decimali da usare nell'arrotondamento
	// inverso	: inverte le operazioni di somma e sottrazione
	public static String calcola_giacenza_query(Integer oper, String col, Double val, Integer decimali, boolean inverso) {
		String upd = Globs.DEF_STRING;
		// A null decimali is replaced by Globs.DEF_INT, so the SQL ROUND always gets a digit
		// count.
		if (decimali == null)
			decimali = Globs.DEF_INT;
		if (inverso) {
			if (col == null) {
				// giacenza aggiornata senza sapere il valore della giacenza di magazzino
				if (oper.equals(1))
					upd = new StringBuilder("ROUND(-").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(2))
					upd = new StringBuilder("ROUND(+").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(3))
					upd = new StringBuilder("ROUND(").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(4))
					upd = new StringBuilder().append(Globs.DEF_DOUBLE).toString();
			} else {
				// giacenza aggiornata sapendo il valore di partenza della giacenza di magazzino
				if (oper.equals(1))
					upd = new StringBuilder(String.valueOf(col)).append(" = ROUND(").append(col).append(" - ").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(2))
					upd = new StringBuilder(String.valueOf(col)).append(" = ROUND(").append(col).append(" + ").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(3))
					upd = new StringBuilder(String.valueOf(col)).append(" = ROUND(").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(4))
					upd = new StringBuilder(String.valueOf(col)).append(" = ").append(Globs.DEF_DOUBLE).toString();
			}
		} else {
			if (col == null) {
				// giacenza aggiornata senza sapere il valore della giacenza di magazzino
				if (oper.equals(1))
					upd = new StringBuilder("ROUND(+").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(2))
					upd = new StringBuilder("ROUND(-").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(3))
					upd = new StringBuilder("ROUND(").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(4))
					upd = new StringBuilder().append(Globs.DEF_DOUBLE).toString();
			} else {
				// giacenza aggiornata sapendo il valore di partenza della giacenza di magazzino
				if (oper.equals(1))
					upd = new StringBuilder(String.valueOf(col)).append(" = ROUND(").append(col).append(" + ").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(2))
					upd = new StringBuilder(String.valueOf(col)).append(" = ROUND(").append(col).append(" - ").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(3))
					upd = new StringBuilder(String.valueOf(col)).append(" = ROUND(").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(4))
					upd = new StringBuilder(String.valueOf(col)).append(" = ").append(Globs.DEF_DOUBLE).toString();
			}
		}
		return upd;
	}
	
	// Ritorna il risultato della giacenza
	// parametri:
	// oper			: operazione (1=somma, 2=sottrae, 3=imposta il valore, 4=azzera; invertite se inverso)
	// val1			: valore della giacenza di magazzino
	// val2			: valore da sommare o sottrarre alla giacenza di magazzino
	// decimali		: numero di decimali da usare nell'arrotondamento
	// inverso		: inverte le operazioni di somma e sottrazione
	public static Double calcola_giacenza(Integer oper, Double val1, Double val2, Integer decimali, boolean inverso) {
		// Any null operand returns Globs.DEF_DOUBLE instead of computing.
		if (oper == null || val1 == null || val2 == null)
			return Globs.DEF_DOUBLE;
		Double res = null;
		// With inverso, 1 subtracts and 2 adds, e.g. oper=2, val1=10.0, val2=3.5 gives 13.5.
		// Operations 3 and 4 are the same both ways, and an oper outside 1..4 leaves val1
		// unchanged.
		if (inverso) {
			if (oper.equals(1))
				val1 = val1 - val2;
			else if (oper.equals(2))
				val1 = val1 + val2;
			else if (oper.equals(3))
				val1 = val2;
			else if (oper.equals(4))
				val1 = Globs.DEF_DOUBLE;
		}
		else {
			if (oper.equals(1))
				val1 = val1 + val2;
			else if (oper.equals(2))
				val1 = val1 - val2;
			else if (oper.equals(3))
				val1 = val2;
			else if (oper.equals(4))
				val1 = Globs.DEF_DOUBLE;
		}
		// Unlike calcola_giacenza_query, a null decimali here means no rounding.
		if (decimali != null)
			val1 = Globs.DoubleRound(val1, decimali);
		res = val1;
		return res;
	}
	
	// cancella i movimenti pesate di un determinato documento
	public static boolean annulla_movpes(Connection conn, Component context, String progname, MyHashMap keys) {
		// The key map, code and date are checked first. An error message is shown and false
		// returned before any delete is attempted.
		if (keys == null || keys.isEmpty()) {
			Globs.mexbox(context, "Errore", "Chiavi documento non valide, impossibile cancellare i movimenti delle pesate!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (Globs.checkNullEmpty(keys.getString("movpes_code"))) {
			Globs.mexbox(context, "Errore", "Codice documento non valido, impossibile cancellare i movimenti delle pesate!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (Globs.checkNullEmptyDate(keys.getDateDB("movpes_date"))) {
			Globs.mexbox(context, "Errore", "Data documento non valida, impossibile cancellare i movimenti delle pesate!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		DatabaseActions tab = new DatabaseActions(context, conn, "movpes", progname);
		tab.where = new MyHashMap();
		tab.where.put("movpes_code", keys.getString("movpes_code"));
		tab.where.put("movpes_date", keys.getDateDB("movpes_date"));
		tab.where.put("movpes_num", keys.getInt("movpes_num"));
		tab.where.put("movpes_group", keys.getString("movpes_group"));
		// Subject type and code join the filter only when the key is present in the map.
		if (keys.containsKey("movpes_clifortype"))
			tab.where.put("movpes_clifortype", keys.getInt("movpes_clifortype"));
		if (keys.containsKey("movpes_cliforcode"))
			tab.where.put("movpes_cliforcode", keys.getInt("movpes_cliforcode"));
		// The line filter is added only when movpes_rigamov is present and not Globs.DEF_INT.
		// Without it, every weighing row of the document is deleted, not just one movement line's.
		if (keys.containsKey("movpes_rigamov") && !keys.getInt("movpes_rigamov").equals(Globs.DEF_INT))
			tab.where.put("movpes_rigamov", keys.getInt("movpes_rigamov"));
		if (tab.delete() == false) {
			Globs.mexbox(context, "Errore", "Errore cancellazione movimenti delle pesate!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	// scrive i movimenti pesate
	public boolean scrivi_movpes(Connection conn, Component context, String progname, MyHashMap keys) {
		boolean ret = true;
		// Existing weighings are deleted before writing, so saving always replaces them. An empty
		// vett_movmag still returns true, which leaves the document with no weighings at all.
		if (annulla_movpes(conn, context, progname, keys) == false)
			return false;
		if (vett_movmag == null || vett_movmag.size() == 0)
			return true;
		for (int numprod=0; numprod < vett_movmag.size(); numprod++) {
			MyHashMap rowart = vett_movmag.get(numprod);
			ArrayList<MyHashMap> vett_movpes = (ArrayList<MyHashMap>)rowart.getArrayList("vett_movpes");
			if (vett_movpes == null || vett_movpes.isEmpty())
				continue;
			// A new DatabaseActions is created for each product that has weighings. values and
			// where are then overwritten field by field on every row.
			DatabaseActions tab_movpes = new DatabaseActions(context, conn, "movpes", progname, false, true, false);
			for (int numpes=0; numpes < vett_movpes.size(); numpes++) {
				MyHashMap rowpes = vett_movpes.get(numpes);
				tab_movpes.values.put("movpes_code",rowart.getString("movmag_code"));
				tab_movpes.values.put("movpes_date",rowart.getDateDB("movmag_date"));
				tab_movpes.values.put("movpes_num",rowart.getInt("movmag_num"));
				tab_movpes.values.put("movpes_group",rowart.getString("movmag_group"));
				tab_movpes.values.put("movpes_clifortype",rowart.getInt("movmag_typesogg"));
				tab_movpes.values.put("movpes_cliforcode",rowart.getInt("movmag_cliforcode"));
				tab_movpes.values.put("movpes_rigamov",rowart.getInt("movmag_riga"));
				// movpes_rigapes is renumbered 1..n for each movement line on every save. Any
				// number held in the input rows is ignored.
				tab_movpes.values.put("movpes_rigapes",numpes+1);
				tab_movpes.values.put("movpes_codebil",rowpes.getString("movpes_codebil"));
				tab_movpes.values.put("movpes_codepro",rowart.getString("movmag_codepro"));
				tab_movpes.values.put("movpes_tara",rowpes.getDouble("movpes_tara"));
				tab_movpes.values.put("movpes_pesonetto",rowpes.getDouble("movpes_pesonetto"));
				tab_movpes.values.put("movpes_pesolordo",rowpes.getDouble("movpes_pesolordo"));
				tab_movpes.values.put("movpes_numpezzi",rowpes.getDouble("movpes_numpezzi"));
				tab_movpes.values.put("movpes_numcolli",rowpes.getDouble("movpes_numcolli"));
				tab_movpes.values.put("movpes_dtscaden",rowpes.getDateDB("movpes_dtscaden"));
				tab_movpes.values.put("movpes_dtpesata",rowpes.getDatetimeDB("movpes_dtpesata"));
				// where repeats the full key of the row being inserted, down to movpes_rigapes.
				tab_movpes.where.put("movpes_code", tab_movpes.values.getString("movpes_code"));
				tab_movpes.where.put("movpes_date", tab_movpes.values.getDateDB("movpes_date"));
				tab_movpes.where.put("movpes_num", tab_movpes.values.getInt("movpes_num"));
				tab_movpes.where.put("movpes_group", tab_movpes.values.getString("movpes_group"));
				tab_movpes.where.put("movpes_clifortype", tab_movpes.values.getInt("movpes_clifortype"));
				tab_movpes.where.put("movpes_cliforcode", tab_movpes.values.getInt("movpes_cliforcode"));
				tab_movpes.where.put("movpes_rigamov", tab_movpes.values.getInt("movpes_rigamov"));
				tab_movpes.where.put("movpes_rigapes", tab_movpes.values.getInt("movpes_rigapes"));
				// The loop stops at the first failed insert. Later rows and later products are not
				// attempted, and the delete above has already run.
				ret = tab_movpes.insert(Globs.DB_INS);
				if (ret == false) {
					Globs.mexbox( context, "Errore", new StringBuilder("Prodotto ").append(rowart.getString("movmag_codepro")).append(" - ").append(rowart.getString("movmag_descpro")).append("\n\n")
					.append("Errore salvataggio riga ").append(tab_movpes.values.getInt("movpes_rigapes")).append(" delle pesate!\n\n").toString(), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		return ret;
	}
	
	// aggiunge una riga al vettore dei dettagli altri dati gestionali (felmovmag)
	// se numrow = null aggiunge la row alla fine del vettore e ritorna il numero della riga
	// se insert = false aggiorna la row del vettore alla posizione numrow (se 0 alla prima posiz)
	// se insert = true inserisce la row nel vettore alla posizione numrow
	public Integer add_felmovmag_row (ArrayList<MyHashMap> vett_det, boolean insert, Integer numrow, ResultSet rs, MyHashMap values) {
		MyHashMap row = null;
		try {
			// Every field gets a default first, then the entries in values override them, so keys
			// missing from values still exist in the row.
			row = new MyHashMap();
			row.put("felmovmag_code",Globs.DEF_STRING);
			row.put("felmovmag_date",Globs.DEF_DATE);
			row.put("felmovmag_num",Globs.DEF_INT);
			row.put("felmovmag_clifortype",Globs.DEF_INT);
			row.put("felmovmag_cliforcode",Globs.DEF_INT);
			row.put("felmovmag_rigamov",Globs.DEF_INT);
			row.put("felmovmag_rigaprg",Globs.DEF_INT);
			row.put("felmovmag_type",0);
			row.put("felmovmag_tipodato",Globs.DEF_STRING);
			row.put("felmovmag_rifertesto",Globs.DEF_STRING);
			row.put("felmovmag_rifernumer",Globs.DEF_DOUBLE);
			row.put("felmovmag_riferdata",Globs.DEF_STRING);
			row.put("OLDROW",new Boolean(false));
			if (values != null && !values.isEmpty()) {
				for (Map.Entry<String, Object> entry : values.entrySet())
					row.put(entry.getKey(), entry.getValue());
			}
			if (numrow == null) {
				// Appending is refused once MAX_FELMOVMAG_ROWS rows exist.
				if (vett_det.size() >= MAX_FELMOVMAG_ROWS) {
					Globs.mexbox(context, "Attenzione", "Limite massimo di righe raggiunto!", JOptionPane.WARNING_MESSAGE);
					return null;
				}
				vett_det.add(row);
				numrow = vett_det.size() - 1;
			} else if (insert == false || numrow == null || numrow < 0 || numrow > vett_det.size()) {
				vett_det.set(numrow, row);
			} else {
				// Inserting is subject to the same limit as appending.
				if (vett_det.size() < MAX_FELMOVMAG_ROWS)
					vett_det.add(numrow, row);
				else {
					Globs.mexbox(context, "Attenzione", "Limite massimo di righe raggiunto!", JOptionPane.WARNING_MESSAGE);
					return null;
				}
			}
		} catch (Exception e) {
			Globs.gest_errore(context, e, true, false);
			return null;
		}
		return numrow;
	}
	
	// legge dal database le righe di altri dati gestionali della riga di movimento passata in input
	public ArrayList<MyHashMap> get_felmovmag_rs(MyHashMap movmag) {
		// Returns an empty list when the query yields no result set or when an SQLException is
		// handled.
		ArrayList<MyHashMap> vett_det = new ArrayList<MyHashMap>();
		try {
			String where = Globs.DEF_STRING;
			where = where.concat(new StringBuilder(" @AND felmovmag_code = '").append(String.valueOf(movmag.getString("movmag_code")).replace("'", "''")).append('\'').toString());
			where = where.concat(new StringBuilder(" @AND felmovmag_date = '").append(movmag.getDateDB("movmag_date")).append('\'').toString());
			where = where.concat(new StringBuilder(" @AND felmovmag_num = ").append(movmag.getInt("movmag_num")).toString());
			where = where.concat(new StringBuilder(" @AND felmovmag_clifortype = ").append(movmag.getInt("movmag_typesogg")).toString());
			where = where.concat(new StringBuilder(" @AND felmovmag_cliforcode = ").append(movmag.getInt("movmag_cliforcode")).toString());
			where = where.concat(new StringBuilder(" @AND felmovmag_group = '").append(String.valueOf(movmag.getString("movmag_group")).replace("'", "''")).append('\'').toString());
			where = where.concat(new StringBuilder(" @AND felmovmag_rigamov = ").append(movmag.getInt("movmag_riga")).toString());
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			DatabaseActions tab = new DatabaseActions(context, conn, "felmovmag", gl.applic, true, false, false);
			ResultSet rs = tab.selectQuery(new StringBuilder("SELECT * FROM felmovmag").append(where).append(" ORDER BY ").append("felmovmag_rigamov").toString());
			if (rs != null) {
				vett_det = DatabaseActions.getArrayListFromRS(rs, null, true);
				rs.close();
			}
		} catch (SQLException e) {
			Globs.gest_errore(context, e, true, false);
		}
		return vett_det;
	}
	
	// cancella le righe di altri dati gestionali di un determinato documento
	public static boolean annulla_felmovmag(Connection conn, Component context, String progname, String doccode, String docdate, Integer docnum, String docgroup, Integer clifortype, Integer cliforcode) {
		if (Globs.checkNullEmpty(doccode)) {
			Globs.mexbox(context, "Errore", "Codice documento non valido, impossibile cancellare le righe di altri dati gestionali!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (Globs.checkNullEmptyDate(docdate)) {
			Globs.mexbox(context, "Errore", "Data documento non valida, impossibile cancellare le righe di altri dati gestionali!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The document is rejected only when both the number and the group are missing. Either one
		// alone is enough to identify it.
		if (Globs.checkNullZero(docnum) && Globs.checkNullEmpty(docgroup)) {
			Globs.mexbox(context, "Errore", "Numero documento non valido, impossibile cancellare le righe di altri dati gestionali!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The filter has no rigamov or rigaprg, so every extra-data row of the document is
		// deleted, whatever its movement line.
		DatabaseActions tab = new DatabaseActions(context, conn, "felmovmag", progname, false, false, false);
		tab.where = new MyHashMap();
		tab.where.put("felmovmag_code",doccode);
		// docdate arrives as a string and is converted to the DB date format before going into the
		// filter.
		tab.where.put("felmovmag_date",Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, docdate));
		tab.where.put("felmovmag_num",docnum);
		tab.where.put("felmovmag_group",docgroup);
		tab.where.put("felmovmag_clifortype",clifortype);
		tab.where.put("felmovmag_cliforcode",cliforcode);
		if (tab.delete() == false) {
			Globs.mexbox(context, "Errore", "Errore cancellazione Altri Dati Gestionali!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	// scrive le righe di altri dati gestionali
	public boolean scrivi_felmovmag(Connection conn, Component context, String progname, String doccode, String docdate, Integer docnum, String docgroup, boolean check_zeroprez) {
		boolean ret = true;
		// An empty vett_movmag returns false here, while scrivi_movpes returns true in the same
		// case.
		if (vett_movmag == null || vett_movmag.size() == 0)
			return false;
		// One DatabaseActions is shared by all rows. Each row overwrites its values and its full
		// where key before the insert.
		DatabaseActions tab = new DatabaseActions(context, conn, "felmovmag", progname, true, false, false);
		for (int nummov=0; nummov < vett_movmag.size(); nummov++) {
			MyHashMap rowmov = vett_movmag.get(nummov);
			ArrayList<MyHashMap> vett_dett = (ArrayList<MyHashMap>)rowmov.getArrayList("vett_altrdatigest");
			if (vett_dett == null || vett_dett.isEmpty())
				continue;
			for (int numdet=0; numdet < vett_dett.size(); numdet++) {
				MyHashMap rowdet = vett_dett.get(numdet);
				tab.values.put("felmovmag_code",rowmov.getString("movmag_code"));
				tab.values.put("felmovmag_date",rowmov.getDateDB("movmag_date"));
				tab.values.put("felmovmag_num",rowmov.getInt("movmag_num"));
				tab.values.put("felmovmag_group",rowmov.getString("movmag_group"));
				tab.values.put("felmovmag_clifortype",rowmov.getInt("movmag_typesogg"));
				tab.values.put("felmovmag_cliforcode",rowmov.getInt("movmag_cliforcode"));
				tab.values.put("felmovmag_rigamov",rowmov.getInt("movmag_riga"));
				// felmovmag_rigaprg is renumbered 1..n inside each movement line, whatever the row
				// held before.
				tab.values.put("felmovmag_rigaprg",numdet+1);
				tab.values.put("felmovmag_type",rowdet.getInt("felmovmag_type"));
				tab.values.put("felmovmag_tipodato",rowdet.getString("felmovmag_tipodato"));
				tab.values.put("felmovmag_rifertesto",rowdet.getString("felmovmag_rifertesto"));
				tab.values.put("felmovmag_rifernumer",rowdet.getDouble("felmovmag_rifernumer"));
				tab.values.put("felmovmag_riferdata",rowdet.getDateDB("felmovmag_riferdata"));
				tab.where.put("felmovmag_code", tab.values.getString("felmovmag_code"));
				tab.where.put("felmovmag_date", tab.values.getDateDB("felmovmag_date"));
				tab.where.put("felmovmag_num", tab.values.getInt("felmovmag_num"));
				tab.where.put("felmovmag_clifortype", tab.values.getInt("felmovmag_clifortype"));
				tab.where.put("felmovmag_cliforcode", tab.values.getInt("felmovmag_cliforcode"));
				tab.where.put("felmovmag_group", tab.values.getString("felmovmag_group"));
				tab.where.put("felmovmag_rigamov", tab.values.getInt("felmovmag_rigamov"));
				tab.where.put("felmovmag_rigaprg", tab.values.getInt("felmovmag_rigaprg"));
				ret = tab.insert(Globs.DB_INS);
				if (ret == false) {
					Globs.mexbox( context, "Errore", new StringBuilder("TipoDato ").append(rowdet.getString("felmovmag_tipodato")).append("\n\n")
					.append("Errore salvataggio riga ").append(tab.values.getInt("felmovmag_rigaprg")).append(" di Altri Dati Gestionali!\n\n").toString(), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				// aggiorna chiavi vettore righe dei dettagli altri dati gestionali
				vett_dett.get(numdet).put("felmovmag_code",tab.values.getString("felmovmag_code"));
				vett_dett.get(numdet).put("felmovmag_date",tab.values.getDateDB("felmovmag_date"));
				vett_dett.get(numdet).put("felmovmag_num",tab.values.getInt("felmovmag_num"));
				vett_dett.get(numdet).put("felmovmag_group",tab.values.getString("felmovmag_group"));
				vett_dett.get(numdet).put("felmovmag_clifortype",tab.values.getInt("felmovmag_clifortype"));
				vett_dett.get(numdet).put("felmovmag_cliforcode",tab.values.getInt("felmovmag_cliforcode"));
				vett_dett.get(numdet).put("felmovmag_rigamov",tab.values.getInt("felmovmag_rigamov"));
				vett_dett.get(numdet).put("felmovmag_rigaprg",tab.values.getInt("felmovmag_rigaprg"));
			}
			vett_movmag.get(nummov).put("vett_altrdatigest",vett_dett);
		}
		return ret;
	}


	/**
	 * A null numrow applies to every row; otherwise only that index, which must exist in
	 * vett_movmag. OLDROW true makes calcola_tabsconti skip the row and, when its check_oldrow is
	 * true, calcola_listino skip it too.
	 */
	public void set_oldrow(Integer numrow, boolean state) {
		if (vett_movmag == null) {
			return;
		}
		MyHashMap row = null;
		int iniz = 0;
		int fine = vett_movmag.size();
		if (numrow != null) {
			iniz = numrow;
			fine = iniz + 1;
		}
		for (int count = iniz; count < fine; count++) {
			row = vett_movmag.get(count);
			row.put("OLDROW", state);
			vett_movmag.set(count, row);
		}
	}

	public void aggiorna_clifor_movmag(ResultSet clifor) {
		if (vett_movmag == null || vett_movmag.size() == 0) {
			return;
		}
		if (clifor == null) {
			return;
		}
		try {
			ResultSet oldclifor = null;
			for (int count = 0; count < vett_movmag.size(); count++) {
				if (!vett_movmag.get(count).getInt("movmag_typemov").equals(1)) {
					if (oldclifor == null && !vett_movmag.get(count).getInt("movmag_cliforcode").equals(Globs.DEF_INT)
							&& !vett_movmag.get(count).getInt("movmag_typesogg").equals(2)) {
						// Looked up only once, from the first non-typemov-1 row with a subject
						// code and typesogg other than 2, and then reused for every row. It must
						// run before movmag_cliforcode is overwritten below, or it would read the
						// new subject instead of the old one.
						oldclifor = Clifor.findrecord(conn, vett_movmag.get(count).getInt("movmag_typesogg"),
								vett_movmag.get(count).getInt("movmag_cliforcode"));
					}
					// The new subject's own VAT code always wins. Otherwise the standard code is
					// restored only if the old subject had one of its own, so a code the user
					// typed by hand is kept.
					if (!clifor.getString("clifor_codesiva").isEmpty()) {
						vett_movmag.get(count).put("movmag_codiva", clifor.getString("clifor_codesiva"));
					} else if (oldclifor != null && !oldclifor.getString("clifor_codesiva").isEmpty()) {
						// il vecchio soggetto aveva un'aliquota propria: ripristina quella standard
						if (vett_movmag.get(count).getInt("movmag_typemov").equals(0)) {
							ResultSet anapro = Anapro.findrecord(conn, vett_movmag.get(count).getString("movmag_codepro"));
							if (anapro != null) {
								vett_movmag.get(count).put("movmag_codiva", anapro.getString("anapro_iva"));
								anapro.close();
							}
						} else if (vett_movmag.get(count).getInt("movmag_typemov").equals(2)) {
							if (Globs.AZICONF != null
									&& !Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_estcodiva"))) {
								vett_movmag.get(count).put("movmag_codiva", Globs.AZICONF.getString("aziconf_estcodiva"));
							}
						}
					}
					vett_movmag.get(count).put("movmag_cliforcode", clifor.getInt("clifor_code"));
					vett_movmag.get(count).put("movmag_codelistin", clifor.getString("clifor_codlis"));
					vett_movmag.get(count).put("movmag_sconto_1", clifor.getString("clifor_sconto_1"));
					vett_movmag.get(count).put("movmag_sconto_2", clifor.getString("clifor_sconto_2"));
					vett_movmag.get(count).put("movmag_sconto_3", clifor.getString("clifor_sconto_3"));
					// The fourth discount is cleared because the subject carries only three.
					vett_movmag.get(count).put("movmag_sconto_4", Globs.DEF_DOUBLE);
					if (vett_movmag.get(count).getInt("movmag_typemov").equals(0)) {
						vett_movmag.get(count).put("movmag_tabscontoclf", clifor.getString("clifor_codsco"));
						vett_movmag.get(count).put("movmag_tabprovvclf", clifor.getString("clifor_codprovvig"));
					}
				}
			}
			if (oldclifor != null) {
				oldclifor.close();
			}
		} catch (SQLException e) {
			Globs.gest_errore(context, e, true, false);
		}
	}

	public void calcola_tabsconti(Integer numrow) {
		MyHashMap row = null;
		String tabscontopro = Globs.DEF_STRING;
		String tabscontoclf = Globs.DEF_STRING;
		Double sconto_1 = Globs.DEF_DOUBLE;
		Double sconto_2 = Globs.DEF_DOUBLE;
		Double sconto_3 = Globs.DEF_DOUBLE;
		Double sconto_4 = Globs.DEF_DOUBLE;
		Boolean oldrow = false;
		String daterif = Globs.DEF_DATE;
		int iniz = 0;
		int fine = vett_movmag.size();
		if (numrow != null) {
			iniz = numrow;
			fine = iniz + 1;
		}
		for (int count = iniz; count < fine; count++) {
			row = vett_movmag.get(count);
			tabscontopro = row.getString("movmag_tabscontopro");
			tabscontoclf = row.getString("movmag_tabscontoclf");
			sconto_1 = row.getDouble("movmag_sconto_1");
			sconto_2 = row.getDouble("movmag_sconto_2");
			sconto_3 = row.getDouble("movmag_sconto_3");
			sconto_4 = row.getDouble("movmag_sconto_4");
			oldrow = row.getBoolean("OLDROW");
			daterif = row.getDateDB("movmag_date");
			boolean scofissi = false;
			if (!sconto_1.equals(Globs.DEF_DOUBLE) || !sconto_2.equals(Globs.DEF_DOUBLE)
					|| !sconto_3.equals(Globs.DEF_DOUBLE) || !sconto_4.equals(Globs.DEF_DOUBLE)) {
				scofissi = true;
			}
			// The discount table is skipped when any of the four discounts is already set, when
			// the row already exists, or when either table code is empty.
			if (!scofissi && !oldrow && tabscontopro != null && !tabscontopro.isEmpty() && tabscontoclf != null
					&& !tabscontoclf.isEmpty()) {
				ResultSet rs = Tabscon.findrecord(conn, tabscontopro, tabscontoclf, daterif);
				if (rs != null) {
					try {
						// With both percscont_5 and percscont_6 at zero the four table discounts
						// are copied; otherwise only the effective discount goes into sconto_1.
						// scontomax is set to the effective discount in both cases.
						if (rs.getDouble("tabscon_percscont_5") == Globs.DEF_DOUBLE.doubleValue()
								&& rs.getDouble("tabscon_percscont_6") == Globs.DEF_DOUBLE.doubleValue()) {
							// usa tutti e 4 gli sconti
							row.put("movmag_sconto_1", rs.getDouble("tabscon_percscont_1"));
							row.put("movmag_sconto_2", rs.getDouble("tabscon_percscont_2"));
							row.put("movmag_sconto_3", rs.getDouble("tabscon_percscont_3"));
							row.put("movmag_sconto_4", rs.getDouble("tabscon_percscont_4"));
						} else {
							// usa 1 sconto pari allo sconto effettivo
							row.put("movmag_sconto_1", rs.getDouble("tabscon_sconteffet"));
							row.put("movmag_sconto_2", Globs.DEF_DOUBLE);
							row.put("movmag_sconto_3", Globs.DEF_DOUBLE);
							row.put("movmag_sconto_4", Globs.DEF_DOUBLE);
						}
						row.put("movmag_scontomax", rs.getDouble("tabscon_sconteffet"));
						rs.close();
					} catch (SQLException e) {
						Globs.gest_errore(context, e, true, false);
					}
				}
				vett_movmag.set(count, row);
			}
		}
	}

	/**
	 * Calcola il listino associato alle righe movmag, compresi i vuoti se gli
	 * articoli li hanno, e imposta i valori nelle righe
	 * 
	 * @param numrow       intero riga del documento di riferimento (se null vengono
	 *                     controllate tutte le righe)
	 * @param check_oldrow se a true controlla il campo boolean OLDROW, se la riga
	 *                     è già esistente allora non ricalcola il listino
	 * @param change_qta   se a true ricalcola prezzo e sconti solo se il listino
	 *                     prevede condizioni legate alla quantità
	 */
	public void calcola_listino(Integer numrow, boolean check_oldrow, boolean change_qta) {
		MyHashMap row = null;
		MyHashMap values = null;
		int iniz = 0;
		int fine = vett_movmag.size();
		if (numrow != null) {
			iniz = numrow;
			fine = iniz + 1;
		}
		for (int count = iniz; count < fine; count++) {
			row = vett_movmag.get(count);
			// Existing rows keep their price; only point promotions are rechecked, and only when
			// the row has no points or amount yet.
			if (check_oldrow && row.getBoolean("OLDROW")) {
				if (row.getDouble("promopun_num").equals(Globs.DEF_DOUBLE)
						&& row.getDouble("promopun_imp").equals(Globs.DEF_DOUBLE)) {
					// controlla solo le promozioni a punti
					setPromoArt(count, row, null, true);
				}
			} else if (!row.getString("movmag_codepro").isEmpty()) {
				values = gestlis.getValues(row.getString("movmag_codelistin"), row.getString("movmag_date"),
						row.getInt("movmag_typesogg"), row.getInt("movmag_cliforcode"), row.getString("movmag_codepro"),
						row.getString("movmag_codedep"), row.getString("movmag_tabtaglia"),
						row.getString("movmag_tabcolore"), row.getDouble("movmag_quantita"),
						row.getString("movmag_tabscontopro"), row.getString("movmag_tabscontoclf"));
				if (values != null) {
					if (change_qta) {
						// controlla se il listino dipende dalla quantità
						boolean aggprez = false;
						// A "prendi" different from "paghi" (take 3, pay 2) makes the price depend
						// on quantity, as does any quantity threshold paired with a non-zero
						// discount.
						if (!values.getInt("listin_prendi").equals(values.getInt("listin_paghi"))) {
							aggprez = true;
						} else if (!values.getDouble("listin_qtascon_1").equals(Globs.DEF_DOUBLE)
								&& !values.getDouble("listin_sconqta_1").equals(Globs.DEF_DOUBLE)) {
							aggprez = true;
						} else if (!values.getDouble("listin_qtascon_2").equals(Globs.DEF_DOUBLE)
								&& !values.getDouble("listin_sconqta_2").equals(Globs.DEF_DOUBLE)) {
							aggprez = true;
						} else if (!values.getDouble("listin_qtascon_3").equals(Globs.DEF_DOUBLE)
								&& !values.getDouble("listin_sconqta_3").equals(Globs.DEF_DOUBLE)) {
							aggprez = true;
						} else if (!values.getDouble("listin_qtascon_4").equals(Globs.DEF_DOUBLE)
								&& !values.getDouble("listin_sconqta_4").equals(Globs.DEF_DOUBLE)) {
							aggprez = true;
						}
						if (!aggprez) {
							// la quantità non influisce sul prezzo
							continue;
						}
					}

					row.put("movmag_codelistin", values.getString("listin_code"));
					setPromoArt(count, row, values, false);
					// A conversion factor turns the unit price into the storage unit price, e.g.
					// 2.50 per piece with ummagrpc 12 becomes 30.00. When listin_arrotond is 10,
					// the scaled prices are left unrounded.
					if (!row.getString("movmag_ummagcod").isEmpty()
							&& !row.getDouble("movmag_ummagrpc").equals(Globs.DEF_DOUBLE)) {
						values.put("listin_prezatt",
								values.getDouble("listin_prezatt") * row.getDouble("movmag_ummagrpc"));
						values.put("listin_prezmin",
								values.getDouble("listin_prezmin") * row.getDouble("movmag_ummagrpc"));
						if (!values.getInt("listin_arrotond").equals(10)) {
							values.put("listin_prezatt",
									Globs.DoubleRound(values.getDouble("listin_prezatt"), values.getInt("listin_arrotond")));
							values.put("listin_prezmin",
									Globs.DoubleRound(values.getDouble("listin_prezmin"), values.getInt("listin_arrotond")));
						}
					} else if (!Globs.checkNullEmpty(values.getString("listin_unitamis"))) {
						row.put("movmag_unitamis", values.getString("listin_unitamis"));
					}
					if (values.getBoolean("listin_lordiva")) {
						// prezzo di listino iva inclusa
						row.put("movmag_prezlordiva", values.getDouble("listin_prezatt"));
						// calcola_prezzo reads the price from the same map just filled, so the put
						// must come first.
						calcola_prezzo(count, 1); // calcola il prezzo netto iva
					} else {
						// prezzo di listino netto iva
						row.put("movmag_preznettiva", values.getDouble("listin_prezatt"));
						calcola_prezzo(count, 0); // calcola il prezzo iva inclusa
					}
					// aggiorna sconti
					if (!check_oldrow || row.getDouble("movmag_sconto_1").equals(Globs.DEF_DOUBLE)) {
						if (!values.getDouble("listin_scontoatt_1").equals(Globs.DEF_DOUBLE)) {
							row.put("movmag_sconto_1",
									Globs.DoubleRound(values.getDouble("listin_scontoatt_1"), 2));
						}
						if (!values.getDouble("listin_scontoatt_2").equals(Globs.DEF_DOUBLE)) {
							row.put("movmag_sconto_2",
									Globs.DoubleRound(values.getDouble("listin_scontoatt_2"), 2));
						}
						if (!values.getDouble("listin_scontoatt_3").equals(Globs.DEF_DOUBLE)) {
							row.put("movmag_sconto_3",
									Globs.DoubleRound(values.getDouble("listin_scontoatt_3"), 2));
						}
						if (!values.getDouble("listin_scontoatt_4").equals(Globs.DEF_DOUBLE)) {
							row.put("movmag_sconto_4",
									Globs.DoubleRound(values.getDouble("listin_scontoatt_4"), 2));
						}
					}
					Double scontomax = Globs.DEF_DOUBLE;
					// scontomax stays zero when sconto_1 is empty, even if later discounts are
					// set.
					if (!row.getDouble("movmag_sconto_1").equals(Globs.DEF_DOUBLE)) {
						// calcola percentuale totale degli sconti
						ArrayList<Double> vett_sconti = new ArrayList<Double>();
						vett_sconti.add(row.getDouble("movmag_sconto_1"));
						vett_sconti.add(row.getDouble("movmag_sconto_2"));
						vett_sconti.add(row.getDouble("movmag_sconto_3"));
						vett_sconti.add(row.getDouble("movmag_sconto_4"));
						scontomax = GlobsMag.calcola_scoeff(vett_sconti);
					}
					row.put("movmag_scontomax", scontomax);
					row.put("listin_prezmin", values.getDouble("listin_prezmin"));
					vett_movmag.set(count, row);
				} else {
					// With no price list found, discounts fall back to the discount table.
					calcola_tabsconti(count);
				}

				// Empties take their price from their own article's list. When the code equals the
				// row article, the values just read are reused, and nothing is set if no list was
				// found.
				if (!row.getString("movmag_vuoticode").isEmpty()) {
					// controlla vuoti
					if (!row.getString("movmag_codepro")
							.equalsIgnoreCase(row.getString("movmag_vuoticode"))) {
						// legge listino di un altro articolo
						values = gestlis.getValues(row.getString("movmag_codelistin"), row.getString("movmag_date"),
								row.getInt("movmag_typesogg"), row.getInt("movmag_cliforcode"),
								row.getString("movmag_vuoticode"), row.getString("movmag_codedep"),
								row.getString("movmag_tabtaglia"), row.getString("movmag_tabcolore"),
								row.getDouble("movmag_quantita"), row.getString("movmag_tabscontopro"),
								row.getString("movmag_tabscontoclf"));
						if (values != null) {
							row.put("movmag_impvuoticons", values.getDouble("listin_prezatt"));
							row.put("movmag_impvuotiresi", values.getDouble("listin_prezatt"));
							vett_movmag.set(count, row);
						}
					} else if (values != null) {
						// usa listino attuale
						row.put("movmag_impvuoticons", values.getDouble("listin_prezatt"));
						row.put("movmag_impvuotiresi", values.getDouble("listin_prezatt"));
						vett_movmag.set(count, row);
					}
				}
			} else {
				calcola_tabsconti(count);
			}
		}
	}

	/**
	 * Calcola il prezzo mancante calcolandolo con il prezzo alternativo (senza
	 * modificare iva e sconti)
	 * 
	 * @param numrow    riga del vettore delle righe dei movimenti (numrow null
	 *                  esegue il calcolo per tutto il vettore)
	 * @param typeprez: 0 calcola dal prezzo netto, 1 calcola dal prezzo lordo
	 */
	public void calcola_prezzo(Integer numrow, Integer typeprez) {
		MyHashMap row = null;
		int iniz = 0;
		int fine = vett_movmag.size();
		if (numrow != null) {
			iniz = numrow;
			fine = iniz + 1;
		}
		for (int count = iniz; count < fine; count++) {
			row = vett_movmag.get(count);
			Double perciva = Globs.DEF_DOUBLE;
			Double preznettiva = row.getDouble("movmag_preznettiva");
			Double prezlordiva = row.getDouble("movmag_prezlordiva");
			// Rows with neither price set are left untouched.
			if (!preznettiva.equals(Globs.DEF_DOUBLE) || !prezlordiva.equals(Globs.DEF_DOUBLE)) {
				ResultSet rs_iva = null;
				try {
					rs_iva = Tabiva.findrecord(conn, row.getString("movmag_codiva"));
					if (rs_iva != null) {
						// recupera l'aliquota iva del movmag
						perciva = rs_iva.getDouble("tabiva_percaliq");
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					try {
						if (rs_iva != null) {
							rs_iva.close();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				// Resolved once from the document: typepreziva 1 or 3 means gross prices. With
				// numrow null the same choice then holds for every later row.
				if (typeprez == null) {
					if (!pardoc.getInt("pardoc_typepreziva").equals(1)
							&& !pardoc.getInt("pardoc_typepreziva").equals(3)) {
						typeprez = 0; // netto iva
					} else {
						typeprez = 1; // lordo iva
					}
				}

				// Any value other than Globs.DEF_INT computes net from gross, e.g. net 100 at 22%
				// gives gross 122.0. Both prices are stored rounded to 6 decimals.
				if (typeprez.equals(Globs.DEF_INT)) {
					if (!preznettiva.equals(Globs.DEF_DOUBLE)) {
						// calcola lordo iva
						prezlordiva = preznettiva+(preznettiva*perciva/100d);
					} else {
						prezlordiva = Globs.DEF_DOUBLE;
					}
				} else {
					if (!prezlordiva.equals(Globs.DEF_DOUBLE)) {
						// calcola netto iva
						preznettiva = GlobsBase.scorporo(prezlordiva, perciva);
					} else {
						preznettiva = Globs.DEF_DOUBLE;
					}
				}

				row.put("movmag_prezlordiva", Globs.DoubleRound(prezlordiva, 6));
				row.put("movmag_preznettiva", Globs.DoubleRound(preznettiva, 6));
				vett_movmag.set(count, row);
			}
		}
	}

	/**
	 * Calcola il totale dell'IVA nel vettore di movmag (campo impoiva)
	 * 
	 * @return il totale dell'IVA
	 */
	public Double calcola_iva_tot() {
		// Sums the impoiva written by calcola_iva_riga, so that must run first. Rounding to 2
		// decimals is applied only to the total.
		Double totiva = Globs.DEF_DOUBLE;
		for (int count = 0; count < vett_movmag.size(); count++) {
			totiva += vett_movmag.get(count).getDouble("impoiva");
		}
		totiva = Globs.DoubleRound(totiva, 2);
		return totiva;
	}

	/**
	 * Writes perciva and impoiva into every row in range, zero when the VAT code is empty or not
	 * found. With vett_aliq given, the first code matching case-insensitively is used and the
	 * database is not read.
	 */
	public void calcola_iva_riga(ArrayList<MyHashMap> vett, Integer numrow, ArrayList<MyHashMap> vett_aliq) {
		MyHashMap row = null;
		int iniz = 0;
		int fine = vett.size();
		if (numrow != null) {
			iniz = numrow;
			fine = iniz + 1;
		}
		for (int count = iniz; count < fine; count++) {
			row = vett.get(count);
			Double perciva = Globs.DEF_DOUBLE;
			Double impoiva = Globs.DEF_DOUBLE;
			if (!row.getString("movmag_codiva").isEmpty()) {
				if (vett_aliq != null) {
					// cerca l'aliquota nel vettore passato alla funzione
					for (int x = 0; x < vett_aliq.size(); x++) {
						if (vett_aliq.get(x).getString("tabiva_code").equalsIgnoreCase(row.getString("movmag_codiva"))) {
							perciva = vett_aliq.get(x).getDouble("tabiva_percaliq");
							break;
						}
					}
				} else {
					// cerca l'aliquota iva sul database
					ResultSet rs_iva = null;
					try {
						rs_iva = Tabiva.findrecord(conn, row.getString("movmag_codiva"));
						if (rs_iva != null) {
							// recupera l'aliquota iva del movmag
							perciva = rs_iva.getDouble("tabiva_percaliq");
						}
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						try {
							if (rs_iva != null) {
								rs_iva.close();
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (!perciva.equals(Globs.DEF_DOUBLE)) {
				if (!pardoc.getInt("pardoc_typepreziva").equals(1)
						&& !pardoc.getInt("pardoc_typepreziva").equals(3)) {
					// calcola l'impoiva con l'imponibile iva (imponibile netto iva)
					if (!row.getDouble("movmag_imponettiva").equals(Globs.DEF_DOUBLE)) {
						// Net base: 100.00 at 22% gives 22.00.
						impoiva = Globs.DoubleRound((row.getDouble("movmag_imponettiva") * perciva) / 100, 2);
					}
				} else {
					// calcola l'impoiva con l'imporiva (imponibile lordo iva)
					if (!row.getDouble("movmag_impolordiva").equals(Globs.DEF_DOUBLE)) {
						// Gross base: the tax is taken out of the amount, e.g. 122.00 at 22% gives
						// 122*22/122 = 22.00.
						impoiva = Globs.DoubleRound(row.getDouble("movmag_impolordiva") * perciva / (100 + perciva), 2);
					}
				}
			}
			// imposta aliquota e imposta nella riga
			row.put("perciva", perciva);
			row.put("impoiva", impoiva);
			vett.set(count, row);
		}
	}

	/**
	 * Calcola il totale dell'importo(netto o lordo iva) nel vettore di movmag
	 * 
	 * @param type: 0 usa imponibile netto iva, 1 usa imponibile lordo iva
	 * @return il totale dell'importo
	 */
	public Double calcola_importo_tot(Integer type) {
		// A type of 0 sums the net amounts and any other value sums the gross ones. A null type
		// throws NullPointerException.
		Double totimporto = Globs.DEF_DOUBLE;
		for (int count = 0; count < vett_movmag.size(); count++) {
			if (type.equals(0)) {
				totimporto = totimporto + vett_movmag.get(count).getDouble("movmag_imponettiva");
			} else {
				totimporto = totimporto + vett_movmag.get(count).getDouble("movmag_impolordiva");
			}
		}
		totimporto = Globs.DoubleRound(totimporto, 2);
		return totimporto;
	}


  /**
   * With numrow null every row is processed, otherwise only the row at that index.
   */
  public void calcola_importo_riga(ArrayList<MyHashMap> vett, Integer numrow) {
    MyHashMap row=null;
    int btsm = 0;
    int btem = vett.size();
    if (numrow!= null) {
      btsm = numrow;
      btem = btsm+1;
    }
    for (int count = btsm;count<btem;count++) {
      row = vett.get(count);
      // The amounts must be recomputed before the points below, which read the fresh
      // movmag_impolordiva.
      row = calcola_importo(row,true);
      // The converted quantity is refreshed only when a unit code and a conversion ratio are both
      // set. For example, 4 x 0.25 gives 1.0.
      if (! row.getString("movmag_ummagcod").isEmpty() && ! row.getDouble("movmag_ummagrpc").equals(Globs.DEF_DOUBLE)) {
          row.put("movmag_ummagqta",Globs.DoubleRound(row.getDouble("movmag_quantita") * row.getDouble("movmag_ummagrpc"),7));
      }
      // Ricalcolo i punti fedelta'
      if (row.getInt("movmag_promotype").equals(1)) {
        row.put("movmag_promopunti",Globs.DEF_DOUBLE);
        if (! row.getDouble("movmag_impolordiva").equals(Globs.DEF_DOUBLE) && !row.getDouble("promopun_num").equals(Globs.DEF_DOUBLE)
            && !row.getDouble("promopun_imp").equals(Globs.DEF_DOUBLE)) {
          Double punti = row.getDouble("movmag_impolordiva") / row.getDouble("promopun_imp");
          // Points count whole multiples of promopun_imp only. For example, 57 / 10 = 5.7 becomes
          // 5, and with promopun_num 2 that gives 10 points.
          punti = ((int) punti.doubleValue())*row.getDouble("promopun_num");
          row.put("movmag_promopunti",Globs.DoubleRound(punti,2));
        }
      }
      vett.set(count,row);
    }
  }

  /**
   * Updates the passed row in place and returns that same map. With round true, amounts are
   * rounded to Main.gv.decconto decimals.
   */
  public static MyHashMap calcola_importo(MyHashMap row,boolean round) {
    Double quantita =row.getDouble("movmag_quantita");
    Double preznettiva = row.getDouble("movmag_preznettiva");
    Double prezlordiva = row.getDouble("movmag_prezlordiva");
    Double sconto_1 = row.getDouble("movmag_sconto_1");
    Double sconto_2 = row.getDouble("movmag_sconto_2");
    Double sconto_3 = row.getDouble("movmag_sconto_3");
    Double sconto_4 = row.getDouble("movmag_sconto_4");
    Double imponettiva=Globs.DEF_DOUBLE;
    Double impolordiva=Globs.DEF_DOUBLE;
    Double imposconto=Globs.DEF_DOUBLE;
    Double imponettsco=Globs.DEF_DOUBLE;
    // Calcolo l'importo netto iva
    if (! preznettiva.equals(Globs.DEF_DOUBLE)) {
      // The undiscounted amount is taken before the cascade below changes preznettiva. It becomes
      // the base for movmag_imposconto.
      if (!quantita.equals(Globs.DEF_DOUBLE))
        imponettsco = quantita * preznettiva;
      // Discounts cascade, each applied to the already discounted price. For example, 100 with 10
      // then 5 gives 90, then 85.5, not 85.
      if (!sconto_1.equals(Globs.DEF_DOUBLE))
        preznettiva = preznettiva - (preznettiva * sconto_1 / 100);
      if (!sconto_2.equals(Globs.DEF_DOUBLE))
        preznettiva = preznettiva - (preznettiva * sconto_2 / 100);
      if (!sconto_3.equals(Globs.DEF_DOUBLE))
        preznettiva = preznettiva - (preznettiva * sconto_3 / 100);
      if (!sconto_4.equals(Globs.DEF_DOUBLE))
        preznettiva = preznettiva - (preznettiva * sconto_4 / 100);
    }
    if (!quantita.equals(Globs.DEF_DOUBLE) && !preznettiva.equals(Globs.DEF_DOUBLE))
      imponettiva = quantita * Globs.DoubleRound(preznettiva,7);
    if (round)
      imponettiva = Globs.DoubleRound(imponettiva,Main.gv.decconto);
    
    if (!imponettsco.equals(Globs.DEF_DOUBLE))
      imposconto = imponettsco - imponettiva;
    row.put("movmag_imponettiva",imponettiva);
    row.put("movmag_imposconto",imposconto);
    // Calcolo l'importo lordo iva
    if (! prezlordiva.equals(Globs.DEF_DOUBLE)) {
      if (!sconto_1.equals(Globs.DEF_DOUBLE))
        prezlordiva = prezlordiva - (prezlordiva * sconto_1 / 100);
      if (!sconto_2.equals(Globs.DEF_DOUBLE))
        prezlordiva = prezlordiva - (prezlordiva * sconto_2 / 100);
      if (!sconto_3.equals(Globs.DEF_DOUBLE))
        prezlordiva = prezlordiva - (prezlordiva * sconto_3 / 100);
      if (!sconto_4.equals(Globs.DEF_DOUBLE))
        prezlordiva = prezlordiva - (prezlordiva * sconto_4 / 100);
    }
    if (!quantita.equals(Globs.DEF_DOUBLE) && !prezlordiva.equals(Globs.DEF_DOUBLE))
      impolordiva = quantita * prezlordiva;
    if (round)
      impolordiva = Globs.DoubleRound(impolordiva,Main.gv.decconto);
    row.put("movmag_impolordiva",impolordiva);
    return row;
  }

  
  public void calcola_prezmedio_riga(ArrayList<MyHashMap> vett, Integer numrow) {
    MyHashMap row=null;
    Double quantita=Globs.DEF_DOUBLE;
    Double imponettiva=Globs.DEF_DOUBLE;
    Double impolordiva=Globs.DEF_DOUBLE;
    Double prezmedionett=Globs.DEF_DOUBLE;
    Double prezmediolord=Globs.DEF_DOUBLE;
    int btsm = 0;
    int btem = vett.size();
    if (numrow!= null) {
      btsm = numrow;
      btem = btsm+1;
    }
    for (int count = btsm;count<btem;count++) {
      row = vett.get(count);
      quantita = row.getDouble("movmag_quantita");
      imponettiva = row.getDouble("movmag_imponettiva");
      impolordiva = row.getDouble("movmag_impolordiva");
      // The unit price is amount divided by quantity, to 6 decimals. For example, 100 / 3 gives
      // 33.333333.
      if (quantita != 0 && imponettiva != 0)
        prezmedionett = Globs.DoubleRound(imponettiva / quantita, 6);
      if (quantita != 0 && impolordiva != 0)
        prezmediolord=Globs.DoubleRound(impolordiva / quantita, 6);
      row.put("movmag_preznettiva",prezmedionett);
      row.put("movmag_prezlordiva",prezmediolord);
      vett.set(count,row);
    }
  }
  
  public  Double calcola_totimpscorig() {
    Double totsco = Globs.DEF_DOUBLE;
    for (int count = 0;count<vett_movmag.size();count++) 
      totsco = totsco + vett_movmag.get(count).getDouble("movmag_imposconto");
    return Globs.DoubleRound(totsco,Main.gv.decconto);
  }
  
  public Double calcola_totimpresi( ) {
    Double totimpresi=Globs.DEF_DOUBLE;
    for (int count = 0;count<vett_movmag.size();count++) {
      if (! vett_movmag.get(count).getDouble("movmag_vuotiresi").equals(Globs.DEF_DOUBLE) && !vett_movmag.get(count).getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE))
       totimpresi = totimpresi + (vett_movmag.get(count).getDouble("movmag_impolordiva") * vett_movmag.get(count).getDouble("movmag_vuotiresi")) / vett_movmag.get(count).getDouble("movmag_quantita");
    }
    return Globs.DoubleRound(totimpresi,Main.gv.decconto);
  }
  
  public Double calcola_totqta( ) {
    Double totqta=Globs.DEF_DOUBLE;
    for (int count = 0;count<vett_movmag.size();count++) 
      totqta = totqta + vett_movmag.get(count).getDouble("movmag_quantita");
    // Quantities are totalled to 3 decimals, like the weight totals.
    return Globs.DoubleRound(totqta,3);
  }

  /**
   * Returns null when there are no rows. Rows with movmag_typemov 1 add nothing to any total.
   */
  public MyHashMap calcola_totali_tesdoc( ) {
    MyHashMap totali = null;
    if (vett_movmag == null || vett_movmag.size() == 0)
      return totali;
    Double movmag_pesonetto_tot=Globs.DEF_DOUBLE;
    Double movmag_pesolordo_tot=Globs.DEF_DOUBLE;
    Double movmag_numpezzi_tot=Globs.DEF_DOUBLE;
    Double movmag_numcolli_tot=Globs.DEF_DOUBLE;
    for (int x = 0; x < vett_movmag.size(); x++) {
      if (! vett_movmag.get(x).getInt("movmag_typemov").equals(1)) {
        boolean umpes = true;
        // Weight units are matched without regard to case. A quantity in one of these units is
        // counted as weight exactly as stored, without conversion between units.
        if (! (vett_movmag.get(x).getString("movmag_unitamis").equalsIgnoreCase("GR") || vett_movmag.get(x).getString("movmag_unitamis").equalsIgnoreCase("HG") ||vett_movmag.get(x).getString("movmag_unitamis").equalsIgnoreCase("KG") || vett_movmag.get(x).getString("movmag_unitamis").equalsIgnoreCase("QL") || vett_movmag.get(x).getString("movmag_unitamis").equalsIgnoreCase("TN")))
          umpes = false;
        // pardoc_calctotpeso values other than 0 to 5 add no weight, but pieces and packages are
        // still summed.
        if (pardoc != null) {
          if (pardoc.getInt("pardoc_calctotpeso").equals(0)) { // Non calcola i pesi
          } else if (pardoc.getInt("pardoc_calctotpeso").equals(1)) { // Somma i pesi dei righi
            movmag_pesolordo_tot = movmag_pesolordo_tot + vett_movmag.get(x).getDouble("movmag_pesolordo");
            movmag_pesonetto_tot = movmag_pesonetto_tot + vett_movmag.get(x).getDouble("movmag_pesonetto");
          } else if (pardoc.getInt("pardoc_calctotpeso").equals(2)) { // Peso della riga, altrimenti la qta se espressa in unita' di peso
            if (! vett_movmag.get(x).getDouble("movmag_pesolordo").equals(Globs.DEF_DOUBLE))
              movmag_pesolordo_tot=movmag_pesolordo_tot+vett_movmag.get(x).getDouble("movmag_pesolordo");
            else if (umpes && ! vett_movmag.get(x).getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE))
              movmag_pesolordo_tot=movmag_pesolordo_tot+vett_movmag.get(x).getDouble("movmag_quantita");
            if (! vett_movmag.get(x).getDouble("movmag_pesonetto").equals(Globs.DEF_DOUBLE))
              movmag_pesonetto_tot=movmag_pesonetto_tot+vett_movmag.get(x).getDouble("movmag_pesonetto");
            else if ( umpes && ! vett_movmag.get(x).getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE))
              movmag_pesonetto_tot=movmag_pesonetto_tot +vett_movmag.get(x).getDouble("movmag_quantita");
          } else if (pardoc.getInt("pardoc_calctotpeso").equals(3)) { // Peso riga x numero pezzi
            movmag_pesolordo_tot = movmag_pesolordo_tot +(vett_movmag.get(x).getDouble("movmag_pesolordo") * vett_movmag.get(x).getDouble("movmag_numpezzi"));
            movmag_pesonetto_tot = movmag_pesonetto_tot + (vett_movmag.get(x).getDouble("movmag_pesonetto") * vett_movmag.get(x).getDouble("movmag_numpezzi"));
          } else  if (pardoc.getInt("pardoc_calctotpeso").equals(4)) { // Peso riga x numero colli
            movmag_pesolordo_tot=movmag_pesolordo_tot + (vett_movmag.get(x).getDouble("movmag_pesolordo") * vett_movmag.get(x).getDouble("movmag_numcolli"));
            movmag_pesonetto_tot=movmag_pesonetto_tot + (vett_movmag.get(x).getDouble("movmag_pesonetto") * vett_movmag.get(x).getDouble("movmag_numcolli"));
          } else  if (pardoc.getInt("pardoc_calctotpeso").equals(5)) { // Peso riga X qta riga, o la qta se espressa in unita' di peso
            if (! umpes) {
              movmag_pesolordo_tot=movmag_pesolordo_tot + (vett_movmag.get(x).getDouble("movmag_pesolordo") * vett_movmag.get(x).getDouble("movmag_quantita"));
              movmag_pesonetto_tot=movmag_pesonetto_tot + (vett_movmag.get(x).getDouble("movmag_pesonetto") * vett_movmag.get(x).getDouble("movmag_quantita"));
            } else {
              movmag_pesolordo_tot=movmag_pesolordo_tot+vett_movmag.get(x).getDouble("movmag_quantita");
              movmag_pesonetto_tot=movmag_pesonetto_tot+ vett_movmag.get(x).getDouble("movmag_quantita");
            }
          }
        } else if (! umpes) {
          movmag_pesolordo_tot=movmag_pesolordo_tot+(vett_movmag.get(x).getDouble("movmag_pesolordo") * vett_movmag.get(x).getDouble("movmag_quantita"));
          movmag_pesonetto_tot=movmag_pesonetto_tot+(vett_movmag.get(x).getDouble("movmag_pesonetto") * vett_movmag.get(x).getDouble("movmag_quantita"));          
        } else {
          movmag_pesolordo_tot=movmag_pesolordo_tot+ vett_movmag.get(x).getDouble("movmag_quantita");
          movmag_pesonetto_tot=movmag_pesonetto_tot+ vett_movmag.get(x).getDouble("movmag_quantita");          
        }
        // Pieces and packages are summed for every counted row, whatever the weight mode.
        movmag_numpezzi_tot=movmag_numpezzi_tot+vett_movmag.get(x).getDouble("movmag_numpezzi");
        movmag_numcolli_tot=movmag_numcolli_tot+vett_movmag.get(x).getDouble("movmag_numcolli");
      }
    }
    totali = new MyHashMap();
    totali.put("tesdoc_totpesolordo",Globs.DoubleRound(movmag_pesolordo_tot,3));
    totali.put("tesdoc_totpesonetto",Globs.DoubleRound(movmag_pesonetto_tot,3));
    totali.put("tesdoc_totpezzi",Globs.DoubleRound(movmag_numpezzi_tot,3));
    totali.put("tesdoc_totcolli",Globs.DoubleRound(movmag_numcolli_tot,3));
    return totali;
  }

  public void calcola_provvig_riga(Integer numrow,boolean check_oldrow,boolean change_sconto) {
    MyHashMap row=null;
    Double imponettiva=Globs.DEF_DOUBLE;
    Double percprovv = Globs.DEF_DOUBLE;
    Double percprovv_ca = Globs.DEF_DOUBLE;
    Double impoprovv=Globs.DEF_DOUBLE;
    String daterif = Globs.DEF_DATE;
    int btsm = 0;
    int btem = vett_movmag.size();
    if (numrow!= null) {
      btsm = numrow;
      btem = btsm+1;
    }
    for (int count = btsm;count<btem;count++) {
      row = vett_movmag.get(count);
      daterif = row.getDateDB("movmag_date");
      imponettiva = row.getDouble("movmag_imponettiva");
      percprovv = row.getDouble("movmag_percprovv");
      percprovv_ca = row.getDouble("provvperc_capoarea");
      // The amount is reset for each row, so a row without a percentage or amount stores
      // DEF_DOUBLE, not the previous row's value.
      impoprovv = Globs.DEF_DOUBLE;
      // The condition reduces to "row not marked OLDROW, or check_oldrow false". So rows marked
      // OLDROW are skipped only when check_oldrow is true, and then keep their stored percentages.
      if (((check_oldrow && ! row.getBoolean("OLDROW")) || (!check_oldrow  && ! row.getBoolean("OLDROW")) || (!check_oldrow  && row.getBoolean("OLDROW")))) {
        // The table is read only when the discount changed or no percentage is stored yet, and
        // both table codes are set. Otherwise the row's existing movmag_percprovv is reused as is.
        if ((change_sconto || row.getDouble("movmag_percprovv").equals(Globs.DEF_DOUBLE)) && !row.getString("movmag_tabprovvpro").isEmpty() && ! row.getString("movmag_tabprovvclf").isEmpty()) {
          ResultSet rs = Tabprovv.findrecord(conn,row.getString("movmag_tabprovvpro"),row.getString("movmag_tabprovvclf"),daterif);
          if (rs != null) {
            try {
              if (!row.getDouble("movmag_sconto_1").equals(Globs.DEF_DOUBLE) || !row.getDouble("movmag_sconto_2").equals(Globs.DEF_DOUBLE)
                  || !row.getDouble("movmag_sconto_3").equals(Globs.DEF_DOUBLE) || !row.getDouble("movmag_sconto_4").equals(Globs.DEF_DOUBLE)) {
                ArrayList<Double> vett_sconti = new ArrayList<Double>();
                vett_sconti.add(row.getDouble("movmag_sconto_1"));
                vett_sconti.add(row.getDouble("movmag_sconto_2"));
                vett_sconti.add(row.getDouble("movmag_sconto_3"));
                vett_sconti.add(row.getDouble("movmag_sconto_4"));
                Double scontoeff = GlobsMag.calcola_scoeff(vett_sconti);
                Double tmp_percprovv = Globs.DEF_DOUBLE;
                Double tmp_limsconto = Globs.DEF_DOUBLE;
                // Primo scaglione il cui limite di sconto copre lo sconto effettivo, altrimenti l'ultimo
                for (int x = 1; x<= 9;x++) {
                  tmp_percprovv = rs.getDouble("tabprovv_percprovv_"+x);
                  tmp_limsconto = rs.getDouble("tabprovv_limsconto_"+x);
                  if (tmp_limsconto.equals(Globs.DEF_DOUBLE) || scontoeff.compareTo(tmp_limsconto) <= 0 )
                    break;
                }
                percprovv = tmp_percprovv;
              } else
                percprovv = rs.getDouble("tabprovv_percprovv_1");
              // The area-manager percentage always comes from column 10, whatever the discount.
              percprovv_ca = rs.getDouble("tabprovv_percprovv_10");
            }catch (SQLException e) { e.printStackTrace(); }  
            finally {
              // The result set is closed even when reading a column fails.
              try { rs.close(); } catch(SQLException e) { e.printStackTrace(); }
            }
          }
        }
      }
      if (! percprovv.equals(Globs.DEF_DOUBLE) && ! imponettiva.equals(Globs.DEF_DOUBLE)) 
          impoprovv = imponettiva * percprovv / 100;
      row.put("movmag_percprovv", percprovv);
      row.put("movmag_impoprovv", Globs.DoubleRound(impoprovv,Main.gv.decconto));
      row.put("provvperc_capoarea", percprovv_ca);
      // The area-manager amount is cleared first, so a stale value does not survive when the
      // percentage or amount is missing.
      row.put("provvimpo_capoarea", Globs.DEF_DOUBLE);
      if (! percprovv_ca.equals(Globs.DEF_DOUBLE) && ! imponettiva.equals(Globs.DEF_DOUBLE)) 
        row.put("provvimpo_capoarea", Globs.DoubleRound((imponettiva * percprovv_ca) / 100,Main.gv.decconto));
      vett_movmag.set(count,row);
    }
  }
  
  //type 0 = provvig normali .. Type = 1 provvig capoarea
  public Double calcola_provvig_maturate(int type) {
    Double totprovv = Globs.DEF_DOUBLE;
    for (int count = 0;count<vett_movmag.size();count++) {
      if (type == 0)
        totprovv = totprovv + vett_movmag.get(count).getDouble("movmag_impoprovv");
      else if (type == 1)
        totprovv = totprovv + vett_movmag.get(count).getDouble("provvimpo_capoarea");
   }
    return Globs.DoubleRound(totprovv,Main.gv.decconto);
  }

  //type 0 = provvig normali .. Type = 1 provvig capoarea
  public Double calcola_provvig_impbase(int type) {
    Double impbase = Globs.DEF_DOUBLE;
    for (int count = 0;count<vett_movmag.size();count++) {
      if (type == 0) {
        if (! vett_movmag.get(count).getDouble("movmag_percprovv").equals(Globs.DEF_DOUBLE))
          impbase = impbase + vett_movmag.get(count).getDouble("movmag_imponettiva");
      } else if (type == 1) {
        if (! vett_movmag.get(count).getDouble("provvperc_capoarea").equals(Globs.DEF_DOUBLE))
          impbase = impbase + vett_movmag.get(count).getDouble("movmag_imponettiva");
      }
    }
    return Globs.DoubleRound(impbase,Main.gv.decconto);
  }

    /**
     * Copies piede_typeoper from each VAT movement row onto every breakdown row with the same VAT
     * code, compared case-insensitively. If several movement rows share a code, the last one read
     * wins. The loop reads the current row before calling next(), so the cursor must already be on
     * the first row. Nothing happens, and the result set is left open, when vett_aliqiva is null
     * or empty.
     */
    public void set_piede_ivamov(ResultSet ivamov) {
        if ((vett_aliqiva != null) && (!(vett_aliqiva.size() == 0))) {
            int x;
            try {
                if (ivamov != null) {
                    while (!ivamov.isAfterLast())  {
                        for (x = 0; x < vett_aliqiva.size(); x++)  {
                            MyHashMap row_aliqiva = vett_aliqiva.get(x);
                            if (row_aliqiva.getString("piede_aliqiva").equalsIgnoreCase(ivamov.getString("ivamov_codiva")))  {
                                row_aliqiva.put("piede_typeoper", ivamov.getInt("ivamov_typeoper"));
                                vett_aliqiva.set(x, row_aliqiva);
                            }
                        }
                        ivamov.next();
                    }
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
            finally {
                // The result set is closed here even after an SQLException, so the caller must not
                // use it after this call.
                try {
                    if (ivamov != null) ivamov.close();
                }
                catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds vett_aliqiva and vett_indcont from vett_movmag, so earlier totals and discounts are
     * discarded. vett_movmag and pardoc must be set before calling.
     */
    public void calcola_piede_doc() {
        int x, y;
        Integer movmag_typemov = 0;
        Double movmag_importo = Globs.DEF_DOUBLE;
        Double movmag_imponettiva = Globs.DEF_DOUBLE;
        Double movmag_impolordiva = Globs.DEF_DOUBLE;
        Double movmag_omaggi = Globs.DEF_DOUBLE;
        Double movmag_totale = Globs.DEF_DOUBLE;
        Double movmag_perciva = Globs.DEF_DOUBLE;
        Double movmag_impoiva = Globs.DEF_DOUBLE;
        String movmag_codiva = "";
        Integer movmag_indicontab = new Integer(1);
        MyHashMap row_aliqiva;
        MyHashMap row_indcont = null;
        Integer postemp = -1;
        MyHashMap row = null;
        // The per-code attributes are not carried by the movement rows, so they are saved here and
        // put back by VAT code at the end of the method.
        ArrayList<MyHashMap> vett_saveiva = null;
        if ((vett_aliqiva != null) && vett_aliqiva.size()>0) {
            vett_saveiva = new ArrayList<MyHashMap>();
            for (x = 0; x<vett_aliqiva.size(); x++) {
                row = new MyHashMap();
                row.put("piede_aliqiva", vett_aliqiva.get(x).getString("piede_aliqiva"));
                row.put("piede_typeoper", vett_aliqiva.get(x).getInt("piede_typeoper"));
                row.put("piede_typealiq", vett_aliqiva.get(x).getInt("piede_typealiq"));
                row.put("piede_revcharge", vett_aliqiva.get(x).getBoolean("piede_revcharge"));
                row.put("piede_naturaiva", vett_aliqiva.get(x).getString("piede_naturaiva"));
                vett_saveiva.add(row);
            }
        }
      
        vett_aliqiva = new ArrayList<MyHashMap>();
        vett_indcont = new ArrayList<MyHashMap>();
        row_aliqiva = null;
        row_indcont = null;
        for (x = 0; x < vett_movmag.size(); x++) {
            row = vett_movmag.get(x);
            movmag_typemov = row.getInt("movmag_typemov");
            movmag_imponettiva = row.getDouble("movmag_imponettiva");
            movmag_impolordiva = row.getDouble("movmag_impolordiva");
            movmag_perciva = row.getDouble("perciva");
            movmag_impoiva = row.getDouble("impoiva");
            movmag_codiva = row.getString("movmag_codiva");
            // movmag_indicontab starts at 1 and is not reset between rows. A row whose index
            // equals Globs.DEF_INT inherits the index of the last row that had one.
            if (row.getInt("movmag_indicontab").equals(Globs.DEF_INT) == false)  {
                movmag_indicontab = row.getInt("movmag_indicontab");
            }
            // Rows with movmag_typemov 1, or a null type, add nothing to either breakdown.
            if ((movmag_typemov != null) && movmag_typemov.equals(1) == false)  {
                // With pardoc_typepreziva 1 or 3 the amounts are gross. Taxable amount and total
                // both take the gross figure, and the taxable amount is net-extracted after the
                // loop. Otherwise total = net + VAT, for example 100.00 + 22.00 = 122.00.
                if (pardoc.getInt("pardoc_typepreziva").equals(1) || pardoc.getInt("pardoc_typepreziva").equals(3) )  {
                    movmag_importo = movmag_impolordiva;
                    movmag_totale = movmag_impolordiva;
                }
                else  {
                    movmag_importo = movmag_imponettiva;
                    movmag_totale = movmag_imponettiva + movmag_impoiva;
                }
                if (vett_aliqiva.size() != 0) {
                    postemp = -1;
                    for (y = 0; y < vett_aliqiva.size(); y++) {
                        row_aliqiva = vett_aliqiva.get(y);
                        if (vett_aliqiva.get(y).getString("piede_aliqiva").equalsIgnoreCase(movmag_codiva)) {
                            postemp = y;
                            break;
                        }
                    }
                    // Only the amounts are added here. piede_perciva keeps the value from the
                    // first row with this code.
                    if (postemp.equals(-1) == false) {
                        row_aliqiva.put("piede_impocorpo", row_aliqiva.getDouble("piede_impocorpo") + movmag_importo);
                        row_aliqiva.put("piede_imponibile", row_aliqiva.getDouble("piede_imponibile") + movmag_importo);
                        row_aliqiva.put("piede_imposta", row_aliqiva.getDouble("piede_imposta") + movmag_impoiva);
                        row_aliqiva.put("piede_totale", row_aliqiva.getDouble("piede_totale") + movmag_totale);
                        if (row.getBoolean("movmag_omaggio"))
                            row_aliqiva.put("piede_omaggi", row_aliqiva.getDouble("piede_omaggi") + movmag_importo);
                        // Discounts are reset on every merge, so any discount set before this call
                        // is lost.
                        row_aliqiva.put("piede_typesconto", 0);
                        row_aliqiva.put("piede_imposconto", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_percsconto", Globs.DEF_DOUBLE);
                        vett_aliqiva.set(postemp, row_aliqiva);
                    } 
                    else {
                        row_aliqiva = new MyHashMap();
                        row_aliqiva.put("piede_impocorpo", movmag_importo);
                        row_aliqiva.put("piede_imponibile", movmag_importo);
                        row_aliqiva.put("piede_imposta", movmag_impoiva);
                        row_aliqiva.put("piede_totale", movmag_totale);
                        if (row.getBoolean("movmag_omaggio")) {
                            row_aliqiva.put("piede_omaggi", movmag_importo);
                        }
                        else {
                            row_aliqiva.put("piede_omaggi", Globs.DEF_DOUBLE);
                        }
                        row_aliqiva.put("piede_typesconto", 0);
                        row_aliqiva.put("piede_imposconto", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_percsconto", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_perciva", movmag_perciva);
                        row_aliqiva.put("piede_aliqiva", movmag_codiva);
                        row_aliqiva.put("piede_ivadescript", Globs.DEF_STRING);
                        row_aliqiva.put("piede_typeoper", 0);
                        row_aliqiva.put("piede_typealiq", 0);
                        row_aliqiva.put("piede_revcharge", false);
                        row_aliqiva.put("piede_naturaiva", Globs.DEF_STRING);
                        vett_aliqiva.add(row_aliqiva);
                    }
                }
                else {
                    row_aliqiva = new MyHashMap();
                    if (row.getBoolean("movmag_omaggio")) {
                        movmag_omaggi = movmag_importo;
                    }
                    else {
                        movmag_omaggi = Globs.DEF_DOUBLE;
                    }
                    row_aliqiva.put("piede_impocorpo", movmag_importo);
                    row_aliqiva.put("piede_imponibile", movmag_importo);
                    row_aliqiva.put("piede_imposta", movmag_impoiva);
                    row_aliqiva.put("piede_totale", movmag_totale);
                    row_aliqiva.put("piede_omaggi", movmag_omaggi);
                    row_aliqiva.put("piede_typesconto", 0);
                    row_aliqiva.put("piede_imposconto", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_percsconto", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_perciva", movmag_perciva);
                    row_aliqiva.put("piede_aliqiva", movmag_codiva);
                    row_aliqiva.put("piede_ivadescript", Globs.DEF_STRING);
                    row_aliqiva.put("piede_typeoper", 0);
                    row_aliqiva.put("piede_typealiq", 0);
                    row_aliqiva.put("piede_revcharge", false);
                    row_aliqiva.put("piede_naturaiva", Globs.DEF_STRING);
                    vett_aliqiva.add(row_aliqiva);
                }
                // The accounting index breakdown is built only when vett_contrmerci holds accounts.
                if (vett_contrmerci != null && !vett_contrmerci.isEmpty()) {
                    if (vett_indcont.size() != 0) {
                        postemp = -1;
                        for (y = 0; y < vett_indcont.size(); y++) {
                            row_indcont = vett_indcont.get(y);
                            if (row_indcont.getInt("movmag_indicontab").equals(movmag_indicontab)) {
                                postemp = y;
                                break;
                            }
                        }
                        if (postemp.equals(-1) == false) {
                            row_indcont.put("movmag_imponettiva", row_indcont.getDouble("movmag_imponettiva") + movmag_imponettiva);
                            row_indcont.put("movmag_impolordiva", row_indcont.getDouble("movmag_impolordiva") + movmag_impolordiva);
                            vett_indcont.set(postemp, row_indcont);
                        }
                        else {
                            row_indcont = new MyHashMap();
                            row_indcont.put("movmag_indicontab", movmag_indicontab);
                            row_indcont.put("movmag_imponettiva", movmag_imponettiva);
                            row_indcont.put("movmag_impolordiva", movmag_impolordiva);
                            // vett_contrmerci is indexed by accounting index minus one: index 1
                            // reads element 0. Each index used must therefore be between 1 and
                            // vett_contrmerci.size().
                            row_indcont.put("contrmerci_mm", vett_contrmerci.get(movmag_indicontab-1).getInt("contrmerci_mm"));
                            row_indcont.put("contrmerci_cc", vett_contrmerci.get(movmag_indicontab-1).getInt("contrmerci_cc"));
                            row_indcont.put("contrmerci_ss", vett_contrmerci.get(movmag_indicontab-1).getInt("contrmerci_ss"));
                            vett_indcont.add(row_indcont);
                        }
                    }
                    else {
                        row_indcont = new MyHashMap();
                        row_indcont.put("movmag_indicontab", movmag_indicontab);
                        row_indcont.put("movmag_imponettiva", movmag_imponettiva);
                        row_indcont.put("movmag_impolordiva", movmag_impolordiva);
                        row_indcont.put("contrmerci_mm", vett_contrmerci.get(movmag_indicontab-1).getInt("contrmerci_mm"));
                        row_indcont.put("contrmerci_cc", vett_contrmerci.get(movmag_indicontab-1).getInt("contrmerci_cc"));
                        row_indcont.put("contrmerci_ss", vett_contrmerci.get(movmag_indicontab-1).getInt("contrmerci_ss"));
                        vett_indcont.add(row_indcont);
                    }
                }
            }
        }
        if ((vett_aliqiva != null) && vett_aliqiva.size()>0) {
            for (x = 0; x<vett_aliqiva.size(); x++) {
                // For gross pricing, taxable amount and gifts are net-extracted with the row's own
                // rate. piede_impocorpo and piede_totale stay gross.
                if ((pardoc.getInt("pardoc_typepreziva").equals(1) || pardoc.getInt("pardoc_typepreziva").equals(3)))  {
                    vett_aliqiva.get(x).put("piede_imponibile", GlobsBase.scorporo(vett_aliqiva.get(x).getDouble("piede_imponibile"), vett_aliqiva.get(x).getDouble("piede_perciva")));
                    vett_aliqiva.get(x).put("piede_omaggi", GlobsBase.scorporo(vett_aliqiva.get(x).getDouble("piede_omaggi"), vett_aliqiva.get(x).getDouble("piede_perciva")));
                }
                vett_aliqiva.get(x).put("piede_impocorpo", Globs.DoubleRound(vett_aliqiva.get(x).getDouble("piede_impocorpo"), Main.gv.decconto));
                vett_aliqiva.get(x).put("piede_imponibile", Globs.DoubleRound(vett_aliqiva.get(x).getDouble("piede_imponibile"), Main.gv.decconto));
                vett_aliqiva.get(x).put("piede_imposta", Globs.DoubleRound(vett_aliqiva.get(x).getDouble("piede_imposta"), Main.gv.decconto));
                vett_aliqiva.get(x).put("piede_totale", Globs.DoubleRound(vett_aliqiva.get(x).getDouble("piede_totale"), Main.gv.decconto));
            }
        }
        // totmerce is summed from the rounded taxable amounts. It is the figure that the
        // accounting index rows are forced to match.
        Double totmerce = Globs.DEF_DOUBLE;
        for (x = 0; x < vett_aliqiva.size(); x++) {
            totmerce = totmerce + vett_aliqiva.get(x).getDouble("piede_imponibile");
        }
        Double totindcont = Globs.DEF_DOUBLE;
        for (x = 0; x < vett_indcont.size(); x++) {
            totindcont = totindcont + vett_indcont.get(x).getDouble("movmag_imponettiva");
        }
        // rounding difference goes onto the first accounting index row
        Double diff = totmerce-totindcont;
        // The comparison is exact, so any floating residue also triggers the adjustment. Example:
        // breakdown 100.00 + 50.00 = 150.00, index rows 99.99 + 50.00 = 149.99, diff 0.01, so the
        // first index row becomes 100.00.
        if (vett_indcont.size() > 0 && totmerce.equals(Globs.DEF_DOUBLE) == false && diff.equals(Globs.DEF_DOUBLE) == false) {
            vett_indcont.get(0).put("movmag_imponettiva", Globs.DoubleRound(vett_indcont.get(0).getDouble("movmag_imponettiva") + diff, Main.gv.decconto));
        }
        // Codes that were not in the saved list keep the defaults set above (0, false,
        // Globs.DEF_STRING). If the saved list holds a code twice, the later entry wins.
        if ((vett_saveiva != null) && (vett_saveiva.size()>0))  {
            for (x = 0; x < vett_aliqiva.size(); x++) {
                row_aliqiva = vett_aliqiva.get(x);
                for (y = 0; y < vett_saveiva.size(); y++) {
                    if (row_aliqiva.getString("piede_aliqiva").equalsIgnoreCase(vett_saveiva.get(y).getString("piede_aliqiva"))) {
                        row_aliqiva.put("piede_typeoper", vett_saveiva.get(y).getInt("piede_typeoper"));
                        row_aliqiva.put("piede_typealiq", vett_saveiva.get(y).getInt("piede_typealiq"));
                        row_aliqiva.put("piede_revcharge", vett_saveiva.get(y).getBoolean("piede_revcharge"));
                        row_aliqiva.put("piede_naturaiva", vett_saveiva.get(y).getString("piede_naturaiva"));
                        vett_aliqiva.set(x, row_aliqiva);
                    }
                }
            }
        }
    }


    /**
     * par_spese is copied only when not null, so passing null reuses the spese from the previous
     * call.
     */
    public void calcola_piede_spese(MyHashMap par_spese) {
        if (par_spese!=null)
            spese = Globs.copy_hashmap(par_spese);
        // With no VAT rows the expenses are kept in spese but placed on no row, including
        // speseescl and the casrit amounts.
        if (vett_aliqiva==null || vett_aliqiva.size()==0)
            return;
        Double speseincasso = spese.getDouble("tesdoc_speseincasso");
        Double spesetrasp = spese.getDouble("tesdoc_spesetrasp");
        Double speseassic = spese.getDouble("tesdoc_speseassic");
        Double speseescl = spese.getDouble("tesdoc_speseescl");
        Double spesecontras = spese.getDouble("tesdoc_spesecontras");
        Double spesevarie = spese.getDouble("tesdoc_spesevarie");
        MyHashMap row_aliqiva = null;
        String piede_aliqiva = Globs.DEF_STRING;
        String piede_ivadescript = Globs.DEF_STRING;
        Double perciva = Globs.DEF_DOUBLE;
        Double max_perciva = Globs.DEF_DOUBLE;
        Integer riga_ivamax = 0;
        ResultSet rs_iva = null;

        // Picks the row with the highest piede_perciva to carry the expenses and the direct
        // discount. The comparison is strict, so on a tie the first such row wins, and if no rate
        // exceeds Globs.DEF_DOUBLE row 0 is used. calcola_piede_scontoimpo and
        // calcola_piede_scontoperc choose the row the same way, so all three must stay in step or
        // the discount lands on a row this method does not read it from.
        for (int count = 0; count <  vett_aliqiva.size(); count++) {
            row_aliqiva = vett_aliqiva.get(count);
            perciva = row_aliqiva.getDouble("piede_perciva");
            if (perciva.compareTo(max_perciva) > 0) {
                max_perciva = perciva;
                riga_ivamax = count;
            }

            if (pardoc.getInt("pardoc_typepreziva").equals(1) ||
                    pardoc.getInt("pardoc_typepreziva").equals(3)) {
                // piede_imponibile is rebuilt from piede_impocorpo on every call, so expenses
                // added by an earlier call are not carried into this one and the method can be
                // rerun after the expenses change. With typepreziva 1 or 3 the amount first goes
                // through GlobsBase.scorporo at the row's rate.
                row_aliqiva.put("piede_imponibile",
                        GlobsBase.scorporo(row_aliqiva.getDouble("piede_impocorpo"),
                                row_aliqiva.getDouble("piede_perciva")));
            } else {
                row_aliqiva.put("piede_imponibile", row_aliqiva.getDouble("piede_impocorpo"));
            }
            vett_aliqiva.set(count, row_aliqiva);
        }

        Double piede_impocorpo = Globs.DEF_DOUBLE;
        Double piede_imponibile = Globs.DEF_DOUBLE;
        Double piede_imposta = Globs.DEF_DOUBLE;
        Double piede_perciva = Globs.DEF_DOUBLE;
        String piede_naturaiva = Globs.DEF_STRING;
        Integer piede_typeoper = 0;
        Integer piede_typealiq = 0;
        boolean piede_revcharge = false;
        Double piede_totale = Globs.DEF_DOUBLE;

        // assegno le spese alla riga con l'aliquota iva piu' alta
        row_aliqiva = vett_aliqiva.get(riga_ivamax);
        piede_imponibile = row_aliqiva.getDouble("piede_imponibile");

        // sottraggo l'imponibile dello sconto impostato direttamente
        // prima dello scorporo
        if (!row_aliqiva.getDouble("piede_imposconto").equals(Globs.DEF_DOUBLE)) {
            Double imposconto =
                    row_aliqiva.getDouble("piede_imposconto");
            if (pardoc.getInt("pardoc_typepreziva").equals(1) ||
                    pardoc.getInt("pardoc_typepreziva").equals(3)) {
                imposconto = GlobsBase.scorporo(row_aliqiva.getDouble("piede_imposconto"),
                        row_aliqiva.getDouble("piede_perciva"));
            }
            piede_imponibile -= imposconto;
        }

        // Only these five expenses go to the highest-rate row; speseescl goes to the row named by
        // tabdoc_ivaspeesc.
        piede_imponibile += speseincasso;
        piede_imponibile += spesetrasp;
        piede_imponibile += speseassic;
        piede_imponibile += spesecontras;
        piede_imponibile += spesevarie;
        row_aliqiva.put("piede_imponibile", piede_imponibile);
        vett_aliqiva.set(riga_ivamax, row_aliqiva);
        Integer riga_ivaspeseesc = -1;
        // An empty tabdoc_ivaspeesc means speseescl is never added to any row.
        if (!tabdoc.getString("tabdoc_ivaspeesc").isEmpty()) {
            // There is no break, so if the code appears more than once the last match is used;
            // case is ignored.
            for (int count = 0; count < vett_aliqiva.size(); count++) {
                row_aliqiva = vett_aliqiva.get(count);
                piede_aliqiva = row_aliqiva.getString("piede_aliqiva");
                if (piede_aliqiva.equalsIgnoreCase(tabdoc.getString("tabdoc_ivaspeesc"))) {
                    riga_ivaspeseesc = count;
                }
            }

            // se non esiste && le speseescl sono != da 0 inserisco una nuova riga con
            // speseescl = imponibile
            if (riga_ivaspeseesc.equals(-1)) {
                // The new row has rate Globs.DEF_DOUBLE and an empty description, so the final
                // loop fills its description, type and nature from Tabiva.
                if (!speseescl.equals(Globs.DEF_DOUBLE)) {
                    row_aliqiva = new MyHashMap();
                    row_aliqiva.put("piede_impocorpo", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_imponibile", speseescl);
                    row_aliqiva.put("piede_imposta", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_totale", speseescl);
                    row_aliqiva.put("piede_omaggi", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_imposconto", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_percsconto", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_perciva", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_aliqiva", tabdoc.getString("tabdoc_ivaspeesc"));
                    row_aliqiva.put("piede_ivadescript", Globs.DEF_STRING);
                    row_aliqiva.put("piede_typeoper", piede_typeoper);
                    row_aliqiva.put("piede_typealiq", piede_typealiq);
                    row_aliqiva.put("piede_revcharge", piede_revcharge);
                    row_aliqiva.put("piede_naturaiva", piede_naturaiva);
                    vett_aliqiva.add(row_aliqiva);
                }
            } else {
                // aggiorno l'imponibile - se = 0 && piede_impocorpo = 0 cancello
                piede_impocorpo = Globs.DEF_DOUBLE;
                row_aliqiva = vett_aliqiva.get(riga_ivaspeseesc);
                piede_impocorpo = row_aliqiva.getDouble("piede_impocorpo");
                piede_imponibile = row_aliqiva.getDouble("piede_imponibile");
                piede_imponibile += speseescl;
                // Exact equality on doubles: the row is removed only when both amounts come out
                // exactly Globs.DEF_DOUBLE, for example when speseescl cancels the row's taxable.
                if (piede_imponibile.equals(Globs.DEF_DOUBLE) &&
                        piede_impocorpo.equals(Globs.DEF_DOUBLE)) {
                    vett_aliqiva.remove(riga_ivaspeseesc.intValue());
                } else {
                    row_aliqiva.put("piede_imponibile", piede_imponibile);
                    vett_aliqiva.set(riga_ivaspeseesc, row_aliqiva);
                }
            }

        }
        if (spese.containsKey("vett_casrit") && spese.getArrayList("vett_casrit")!=null &&
                    spese.getArrayList("vett_casrit").size()>0) {
                for (int numcass = 0; numcass < spese.getArrayList("vett_casrit").size(); numcass++) {
                    MyHashMap rowcass = (MyHashMap)spese.getArrayList("vett_casrit").get(numcass);
                    // typemov 0 rows are the ones calcola_piede_ritacconto totals, and they never
                    // change the taxable; only other kinds, such as the typemov 1 rows of
                    // calcola_piede_cassaprev, are added. Rows with no VAT code or with an amount
                    // equal to Globs.DEF_DOUBLE are skipped too.
                    if (rowcass==null || rowcass.getInt("casritmov_typemov").equals(0) ||
                            rowcass.getString("casritmov_aliqiva").isEmpty() ||
                            rowcass.getDouble("casritmov_importo").equals(Globs.DEF_DOUBLE))
                        continue;
                    // cerco la riga con l'aliquota della cassa che sara' uguale a quella
                    // dell'importo che aggiungero
                    Integer riga_ivacass = -1;
                    // The search is repeated for every casrit row because an earlier one may have
                    // added or removed a row and shifted the indexes.
                    for (int count = 0; count < vett_aliqiva.size(); count++) {
                        row_aliqiva = vett_aliqiva.get(count);
                        piede_aliqiva = row_aliqiva.getString("piede_aliqiva");
                        if (piede_aliqiva.equalsIgnoreCase(rowcass.getString("casritmov_aliqiva"))) {
                            riga_ivacass = count;
                        }
                    }
                    // se non esiste inserisco una nuova riga con
                    // importo della cassa = imponibile
                    if (riga_ivacass.equals(-1)) {
                        row_aliqiva = new MyHashMap();
                        row_aliqiva.put("piede_impocorpo", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_imponibile", rowcass.getDouble("casritmov_importo"));
                        row_aliqiva.put("piede_imposta", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_totale", rowcass.getDouble("casritmov_importo"));
                        row_aliqiva.put("piede_omaggi", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_imposconto", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_percsconto", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_perciva", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_aliqiva", rowcass.getString("casritmov_aliqiva"));
                        row_aliqiva.put("piede_ivadescript", Globs.DEF_STRING);
                        row_aliqiva.put("piede_typeoper", piede_typeoper);
                        row_aliqiva.put("piede_typealiq", piede_typealiq);
                        row_aliqiva.put("piede_revcharge", piede_revcharge);
                        row_aliqiva.put("piede_naturaiva", piede_naturaiva);
                        vett_aliqiva.add(row_aliqiva);
                    } else {
                        // aggiorno l'imponibile - se = 0 && piede_impocorpo = 0 cancello
                        row_aliqiva = vett_aliqiva.get(riga_ivacass);
                        piede_imponibile = row_aliqiva.getDouble("piede_imponibile");
                        piede_imponibile += rowcass.getDouble("casritmov_importo");
                        if (piede_imponibile.equals(Globs.DEF_DOUBLE) &&
                                row_aliqiva.getDouble("piede_impocorpo").equals(Globs.DEF_DOUBLE)) {
                            vett_aliqiva.remove(riga_ivacass.intValue());
                        } else {
                            row_aliqiva.put("piede_imponibile", piede_imponibile);
                            vett_aliqiva.set(riga_ivacass, row_aliqiva);
                        }
                    }
                }
            }


        for (int count = 0; count <  vett_aliqiva.size(); count++) {
            row_aliqiva = vett_aliqiva.get(count);
            piede_imponibile = row_aliqiva.getDouble("piede_imponibile");
            piede_imposta = row_aliqiva.getDouble("piede_imposta");
            piede_perciva = row_aliqiva.getDouble("piede_perciva");
            piede_aliqiva = row_aliqiva.getString("piede_aliqiva");
            piede_ivadescript = row_aliqiva.getString("piede_ivadescript");
            piede_typeoper = row_aliqiva.getInt("piede_typeoper");
            piede_typealiq = row_aliqiva.getInt("piede_typealiq");
            piede_revcharge = row_aliqiva.getBoolean("piede_revcharge");
            piede_naturaiva = row_aliqiva.getString("piede_naturaiva");
            piede_totale = row_aliqiva.getDouble("piede_totale");

            if (piede_ivadescript==null || piede_ivadescript.isEmpty()) {
                // Tabiva supplies description, rate type, reverse-charge flag and nature only when
                // the row has no description; piede_typeoper always keeps the row's value. If
                // findrecord returns null the row keeps its earlier values.
                rs_iva = Tabiva.findrecord(conn, piede_aliqiva);
                if (rs_iva != null) {
                    try {
                        piede_ivadescript = rs_iva.getString("tabiva_descript");
                        piede_typealiq = rs_iva.getInt("tabiva_typealiq");
                        piede_revcharge = rs_iva.getBoolean("tabiva_revcharge");
                        piede_naturaiva = rs_iva.getString("tabiva_naturaiva");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            rs_iva.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Example: taxable 200.00 at 22 gives tax 44.00 and total 244.00. The total is
            // computed from unrounded values and rounded separately, so it can differ by one unit
            // in the last decimal from rounded taxable plus rounded tax.
            piede_imposta = piede_imponibile * piede_perciva / 100;
            piede_totale = piede_imponibile + piede_imposta;

            row_aliqiva.put("piede_imponibile", Globs.DoubleRound(piede_imponibile,
                    Main.gv.decconto));
            row_aliqiva.put("piede_imposta", Globs.DoubleRound(piede_imposta,
                    Main.gv.decconto));
            row_aliqiva.put("piede_totale", Globs.DoubleRound(piede_totale,
                    Main.gv.decconto));
            row_aliqiva.put("piede_ivadescript", piede_ivadescript);
            row_aliqiva.put("piede_typeoper", piede_typeoper);
            row_aliqiva.put("piede_typealiq", piede_typealiq);
            row_aliqiva.put("piede_revcharge", piede_revcharge);
            row_aliqiva.put("piede_naturaiva", piede_naturaiva);
            vett_aliqiva.set(count, row_aliqiva);
        }
    }

    /**
     * Sums the typemov 0 casrit rows, the ones calcola_piede_spese keeps out of the taxable.
     */
    public Double calcola_piede_ritacconto() {
        if (spese==null || spese.size()==0)
            return Globs.DEF_DOUBLE;

        ArrayList<MyHashMap> vett = (ArrayList<MyHashMap>)spese.getArrayList("vett_casrit");
        if (vett==null || vett.isEmpty())
            return Globs.DEF_DOUBLE;
        Double totrit = Globs.DEF_DOUBLE;
        for (int x=0; x<vett.size(); x++) {
            if (vett.get(x).getInt("casritmov_typemov").equals(0))
                totrit += vett.get(x).getDouble("casritmov_importo");
        }
        return Globs.DoubleRound(totrit, Main.gv.decconto);
    }

    public Double calcola_piede_cassaprev() {
        if (spese==null || spese.size()==0)
            return Globs.DEF_DOUBLE;

        ArrayList<MyHashMap> vett = (ArrayList<MyHashMap>)spese.getArrayList("vett_casrit");
        if (vett==null || vett.isEmpty())
            return Globs.DEF_DOUBLE;
        Double totcas = Globs.DEF_DOUBLE;
        for (int x=0; x<vett.size(); x++) {
            if (vett.get(x).getInt("casritmov_typemov").equals(1))
                totcas += vett.get(x).getDouble("casritmov_importo");
        }
        return Globs.DoubleRound(totcas, Main.gv.decconto);
    }

    public Double calcola_piede_omaggi() {
        Double totomaggi = Globs.DEF_DOUBLE;
        if (vett_aliqiva==null || vett_aliqiva.size()==0)
            return totomaggi;

        for (int count = 0; count <  vett_aliqiva.size(); count++) {
            totomaggi += vett_aliqiva.get(count).getDouble("piede_omaggi");
        }
        return Globs.DoubleRound(totomaggi, Main.gv.decconto);
    }

    public Double calcola_piede_scontoimpo(int typesco, Double percscontopiede) {
        Double totmerce = Globs.DEF_DOUBLE;
        // This is the same typepreziva test calcola_piede_spese uses to decide on scorporo.
        if (pardoc!=null && (pardoc.getInt("pardoc_typepreziva").equals(1) ||
                pardoc.getInt("pardoc_typepreziva").equals(3))) {
            totmerce = calcola_importo_tot(1);
        } else {
            totmerce = calcola_importo_tot(0);
        }
        Double imposcontopiede = Globs.DEF_DOUBLE;
        // typesco 0 derives the amount from the percentage, so 10 on 500.00 gives 50.00. Any other
        // typesco clears the percentage and leaves the amount at Globs.DEF_DOUBLE, which clears
        // the discount on that row.
        if (typesco==0)
            imposcontopiede = Globs.DoubleRound((totmerce * percscontopiede / 100),Main.gv.decconto);
        else
            percscontopiede = Globs.DEF_DOUBLE;
        if (vett_aliqiva==null || vett_aliqiva.size()==0)
            return imposcontopiede;
        Double max_perciva = Globs.DEF_DOUBLE;
        Integer riga_ivamax = 0;
        for (int count = 0; count <  vett_aliqiva.size(); count++) {
            if (vett_aliqiva.get(count).getDouble("piede_perciva").compareTo(max_perciva)>0) {
                max_perciva = vett_aliqiva.get(count).getDouble("piede_perciva");
                riga_ivamax = count;
            }
        }
        MyHashMap row_aliqiva = vett_aliqiva.get(riga_ivamax);
        row_aliqiva.put("piede_typesconto", 0);
        row_aliqiva.put("piede_percsconto", percscontopiede);
        row_aliqiva.put("piede_imposconto", imposcontopiede);
        vett_aliqiva.set(riga_ivamax, row_aliqiva);
        return imposcontopiede;
    }

    public Double calcola_piede_scontoperc(int typesco, Double imposcontopiede) {
        Double totmerce = Globs.DEF_DOUBLE;

        if (pardoc.getInt("pardoc_typepreziva").equals(1) ||
                pardoc.getInt("pardoc_typepreziva").equals(3)) {
            totmerce = calcola_importo_tot(1);
        } else {
            totmerce = calcola_importo_tot(0);
        }

        Double percscontopiede = Globs.DEF_DOUBLE;
        // This is the reverse of calcola_piede_scontoimpo: 50.00 on 500.00 gives 10. When totmerce
        // equals Globs.DEF_DOUBLE no percentage is computed and the amount is cleared, as for any
        // typesco other than 0.
        if (typesco==0 && !totmerce.equals(Globs.DEF_DOUBLE))
            percscontopiede = Globs.DoubleRound(((imposcontopiede / totmerce) * 100),Main.gv.decconto);
        else
            imposcontopiede = Globs.DEF_DOUBLE;
        if (vett_aliqiva==null || vett_aliqiva.size()==0)
            return percscontopiede;
        Double max_perciva = Globs.DEF_DOUBLE;
        Integer riga_ivamax = 0;
        for (int count = 0; count <  vett_aliqiva.size(); count++) {
            if (vett_aliqiva.get(count).getDouble("piede_perciva").compareTo(max_perciva)>0) {
                max_perciva = vett_aliqiva.get(count).getDouble("piede_perciva");
                riga_ivamax = count;
            }
        }

        MyHashMap row_aliqiva = vett_aliqiva.get(riga_ivamax);
        // calcola_piede_scontoimpo stores 0 here, so this value tells which of the two methods set
        // the discount.
        row_aliqiva.put("piede_typesconto", 1);
        row_aliqiva.put("piede_percsconto", percscontopiede);
        row_aliqiva.put("piede_imposconto", imposcontopiede);
        vett_aliqiva.set(riga_ivamax, row_aliqiva);

        return percscontopiede;
    }

    public Double calcola_piede_totimp(boolean omaggi) {
        MyHashMap row_aliqiva = null;
        Double totimp = Globs.DEF_DOUBLE;
        Double totomaggi = Globs.DEF_DOUBLE;
        if (vett_aliqiva==null || vett_aliqiva.size()==0)
            return totimp;
        for (int count = 0; count <  vett_aliqiva.size(); count++) {
            row_aliqiva = vett_aliqiva.get(count);
            totimp += row_aliqiva.getDouble("piede_imponibile");
            totomaggi += row_aliqiva.getDouble("piede_omaggi");
        }

        // Example: taxable 1000.00 with 100.00 of piede_omaggi gives 900.00.
        if (omaggi)
            totimp -= totomaggi;
        return Globs.DoubleRound(totimp, Main.gv.decconto);
    }

    public Double calcola_piede_totiva() {
        Double totiva = Globs.DEF_DOUBLE;
        MyHashMap row_aliqiva = null;
        if (vett_aliqiva==null || vett_aliqiva.size()==0)
            return totiva;

        for (int count = 0; count <  vett_aliqiva.size(); count++) {
            row_aliqiva = vett_aliqiva.get(count);
            // Reverse-charge rows add no tax, though their taxable still counts in
            // calcola_piede_totimp and so in the document total.
            if (!row_aliqiva.getBoolean("piede_revcharge"))
                totiva += row_aliqiva.getDouble("piede_imposta");
        }

        return Globs.DoubleRound(totiva, Main.gv.decconto);
    }

    public Double calcola_piede_totdoc(boolean omaggi) {
        Double totdoc = Globs.DEF_DOUBLE;
        if (vett_aliqiva==null || vett_aliqiva.size()==0)
            return totdoc;

        // Each part is already rounded, and the sum is rounded again.
        totdoc = calcola_piede_totimp(omaggi) +
                calcola_piede_totiva();

        return Globs.DoubleRound(totdoc, Main.gv.decconto);
    }




    /**
     * Net payable = taxable + VAT − withholding ∓ fixed footer discount/expense + rounding −
     * amount already paid, rounded to Main.gv.decconto decimals. For example, 100 + 22 − 20 − 5
     * (discount) − 50 (paid) = 47.
     */
    public Double calcola_piede_netpag(boolean omaggi) {

        Double netpag = calcola_piede_totimp(omaggi);

        // se aliquote iva non vuote
        if (vett_aliqiva != null && vett_aliqiva.size() > 0) {

            // se tipo aliquota della prima riga diverso da 5
            if (!vett_aliqiva.get(0).getInt("piede_typealiq").equals(5)) {

                // somma totale iva
                netpag += calcola_piede_totiva();
            }

        }


        // sottrae ritenuta d'acconto
        netpag = netpag - calcola_piede_ritacconto();


        // A field equal to Globs.DEF_DOUBLE counts as unset and leaves netpag unchanged. With
        // scpiedetype other than 1 or 2, the amount is ignored.
        if (spese != null && !spese.getDouble("tesdoc_scpiedeimpo").equals(Globs.DEF_DOUBLE)) {

            // se sconto piede in valore (fisso)
            if (spese.getInt("tesdoc_scpiedetype").equals(1)) {

                // decremento netpag
                netpag = netpag - spese.getDouble("tesdoc_scpiedeimpo");
            }

            // se spesa piede in valore (fisso)
            else if (spese.getInt("tesdoc_scpiedetype").equals(2)) {

                // incremento netpag
                netpag = netpag + spese.getDouble("tesdoc_scpiedeimpo");
            }

        }


        // The rounding amount is added as it stands, so a negative value lowers the total.
        if (spese != null && !spese.getDouble("tesdoc_arrotdoc").equals(Globs.DEF_DOUBLE)) {
            netpag = netpag + spese.getDouble("tesdoc_arrotdoc");
        }


        // Amounts already paid are subtracted last, so the result is what is still due.
        if (spese != null && !spese.getDouble("tesdoc_imppag").equals(Globs.DEF_DOUBLE)) {
            netpag = netpag - spese.getDouble("tesdoc_imppag");
        }


        return Globs.DoubleRound(netpag, Main.gv.decconto);
    }


    public void sendFattelSdi(final Application app, final MyProgressPanel progress, MyHashMap vettdoc) {

        if (vettdoc == null || vettdoc.isEmpty()) {
            Globs.mexbox(context, "Attenzione", "Dati documento non validi!", JOptionPane.WARNING_MESSAGE);
            return;
        }

        Object[] opt = {"    Si    ", "    No    "};
        // The default button is "No", so an accidental Enter does not transmit the file.
        int retmsg = Globs.optbox(context, "Attenzione", "Confermi la trasmissione al Sistema di Interscambio (SdI) del file XML del documento?",
            JOptionPane.WARNING_MESSAGE,
            JOptionPane.YES_OPTION, null, opt, opt[1]);

        if (retmsg != JOptionPane.YES_OPTION) {
            return;
        }


        final ArrayList<MyHashMap> vettsel = new ArrayList<>();

        // The Fattel send methods take a list, so the single document is wrapped in one.
        vettsel.add(vettdoc);


        progress.init(0, 100, 0, true);


        class MyTask extends SwingWorker<Object, Object> {

            ArrayList<MyHashMap> vettsel = null;
            Fattel fattel = null;
            String chiavelock = Globs.DEF_STRING;

            public MyTask(ArrayList<MyHashMap> vettsel) {
                this.vettsel = vettsel;

                fattel = new Fattel(context, conn, gl);
                // The report is cleared so that done() shows only the counts from this send.
                fattel.getReport().clear();
            }


            protected String doInBackground() {

                boolean ret = true;
                int retmsg;



                // verifica elaborazione gia' in corso
                chiavelock = "arcfel##FTELSENDSDI##";

                MyHashMap lock = Globs.DB.isLockDB(conn, chiavelock);
                // Keeps asking until the lock disappears or the user gives up. The key is fixed,
                // so only one SdI send can run at a time across all operators.
                while (lock != null) {
                    String mex = Lang.traduci("L'invio dei messaggi a SdI è già in esecuzione dal seguente operatore:") + lock.getString("lockrec_mexinfo") + "\n\n";

                    Object[] btn = {Lang.traduci("    Riprova    "), Lang.traduci("    Annulla    ")};
                    retmsg = Globs.optbox(context, Lang.traduci("Attenzione"), mex, JOptionPane.WARNING_MESSAGE, JOptionPane.OK_OPTION, null, btn, btn[0], false);
                    if (retmsg != JOptionPane.OK_OPTION) {
                        return Globs.RET_CANCEL;
                    }

                    lock = Globs.DB.isLockDB(conn, chiavelock);
                }


                //write lock
                Globs.DB.setLockDB(conn, gl.applic, chiavelock);


                MyHashMap felparams = DatabaseActions.getMyHashMapFromRS(Felparams.findrecord(conn));
                if (felparams == null) {
                    Globs.mexbox(context, "Errore", "Errore su ricerca tabella parametri fattura elettronica!", JOptionPane.ERROR_MESSAGE);
                    return Globs.RET_ERROR;
                }


                // se modalita' di comunicazione non impostata
                if (felparams.getInt("felparams_sdicanaletype").equals(0)) {

                    Globs.mexbox(context, "Attenzione", "Modalità di Comunicazione non specificata nei parametri fattura elettronica!", JOptionPane.WARNING_MESSAGE);
                    ret = false;
                }


                // se modalita' di comunicazione via email pec inviata a SdI
                else if (felparams.getInt("felparams_sdicanaletype").equals(1)) {

                    ret = fattel.invio_SDIPec(vettsel, progress);
                }


                // se modalita' di comunicazione upload file ftp a SdI
                else if (felparams.getInt("felparams_sdicanaletype").equals(2)) {

                    // non attiva
                    Globs.mexbox(context, "Attenzione", "Servizio FTP non attivo!", JOptionPane.WARNING_MESSAGE);
                    ret = false;
                }


                // se modalita' di comunicazione via webservice SdI
                else if (felparams.getInt("felparams_sdicanaletype").equals(3)) {

                    ret = fattel.invio_SDI_ws(vettsel, progress);
                }




                if (!ret) {
                    return Globs.RET_ERROR;
                }

                return Globs.RET_OK;
            }


            // This runs on the event-dispatching thread.
            protected void done() {

                // The progress bar is closed before any outcome dialog, including the error paths.
                progress.finish();

                String ret = null;

                try {

                    ret = (String) get();

                    if (!ret.equals(Globs.RET_CANCEL)) {

                        int icomex = JOptionPane.INFORMATION_MESSAGE;
                        String strmex;
                        strmex = "Elaborazione terminata correttamente!";

                        if (fattel.getReport() != null && !fattel.getReport().isEmpty()) {

                            // docerr equal to Globs.DEF_INT means no send errors; any other value
                            // turns the summary into a warning.
                            if (!fattel.getReport().getInt("docerr").equals(Globs.DEF_INT)) {
                                icomex = JOptionPane.WARNING_MESSAGE;
                                strmex = "Elaborazione terminata con errori!";
                            }

                            strmex = strmex + "<br>";
                            strmex = strmex + "<br><nobr>Documenti selezionati:&nbsp;&nbsp;" + fattel.getReport().getInt("docnum") + "</nobr>";
                            strmex = strmex + "<br>Documenti inviati con successo:&nbsp;&nbsp;" + fattel.getReport().getInt("docimp") + "</nobr>";

                            // The error count is shown in red only when some documents failed.
                            if (fattel.getReport().getInt("docerr").equals(Globs.DEF_INT)) {
                                strmex = strmex + "<br>Documenti con errori di invio:&nbsp;&nbsp;" + fattel.getReport().getInt("docerr") + "</nobr>";
                            } else {
                                strmex = strmex + "<br><strong><font color=\"red\">Documenti con errori di invio:&nbsp;&nbsp;" + fattel.getReport().getInt("docerr") + "</font></strong></nobr>";
                            }

                            strmex = strmex + "<br><br>";

                        }
                        Globs.mexbox(context, "Informazione", "<HTML>" + strmex + "</HTML>", icomex);
                    }

                } catch (InterruptedException e) {

                    Globs.gest_errore(context, e, true, false);

                } catch (CancellationException e) {

                    Globs.gest_errore(context, e, true, false);


                } catch (ExecutionException e) {

                    Globs.gest_errore(context, e, true, false);


                } finally {

                    // The lock is freed only when the task got past the lock check: a cancel from
                    // the retry dialog returns before setLockDB, so there is no lock of its own to
                    // release.
                    if (ret != null && !ret.equalsIgnoreCase(Globs.RET_CANCEL)) {
                        Globs.DB.freeLockDB(conn, chiavelock);
                    }
                }

            }

        }


        final MyTask task = new MyTask(vettsel);


        // execute() is scheduled on the event thread, after the confirmation dialog has returned.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                task.execute();
            }
        });



    }



  /**
   * Sends the notifications set in the document parameters for a document that was created (oper
   * 0), modified (oper 1) or deleted (oper 2). Any other oper value is worded as a new document.
   * Three independent groups are handled in turn: the customer or supplier, then the agent and
   * area manager, then the generic recipients listed in the parameters. It always returns true,
   * also when nothing is sent.
   */
  public static boolean sendNotification (final Component context, final Connection conn, Gest_Lancio gl, final int oper, final MyHashMap tesdoc)
  // segnala un documento creato/modificato/cancellato a seconda dei parametri del documento
  {
    boolean ret = true;

    // A missing or empty document header sends nothing and still returns true.
    if (tesdoc == null || tesdoc.isEmpty())
    {
      return ret;
    }

    // Tipo documento
    MyHashMap tabdoc = DatabaseActions.getMyHashMapFromRS (Tabdoc.findrecord (conn, tesdoc.getString ("tesdoc_code")));
    // Without a document type neither the default parameters nor the e-mail routing can be
    // resolved, so nothing is sent.
    if (tabdoc == null)
    {
      return ret;
    }

    // parametri
    MyHashMap pardoc = Pardoc.findrecordutigrp (conn, tesdoc.getString ("tesdoc_code"));
    // Parameters are looked up first by the document code. If none exist, the default parameter
    // code for the subject type and document type is tried. Without any parameters nothing is
    // sent.
    if (pardoc == null)
    {
      String pardoc_code = GlobsBase.getPardocDefaultCode (tesdoc.getInt ("tesdoc_typesogg"), tabdoc.getInt ("tabdoc_typedoc"));  // recupera il codice dei parametri di default
      if (pardoc_code != null)
      {
        pardoc = Pardoc.findrecordutigrp (conn, pardoc_code);
      }
    }
    if (pardoc == null)
    {
      return ret;
    }

    // mittente
    MyHashMap utente = Globs.UTENTE; // indicato il mittente di default come l'utente user
    if (!Globs.checkNullEmpty (pardoc.getString ("pardoc_notif_usermitt")))
    {
      utente = DatabaseActions.getMyHashMapFromRS (Utenti.findrecord (pardoc.getString ("pardoc_notif_usermitt")));
    }

    // destinazione
    String strdestin = Globs.DEF_STRING;
    // Subject type 2 is the "Multiplo" customer/supplier code. For the other types with a
    // destination code, the address is read from the alternate address table. The lookup uses type
    // 1 when the subject type is 1 and type 0 otherwise. In every other case the free-text
    // destination description is used, if present.
    if (!tesdoc.getInt ("tesdoc_typesogg").equals (2) && !Globs.checkNullEmpty (tesdoc.getString ("tesdoc_coddes_1")))
    {
      Integer varind_type = 0;
      if (tesdoc.getInt ("tesdoc_typesogg").equals (1))
      {
        varind_type = 1;
      }
      ResultSet varind = Varind.findrecord (conn, varind_type, tesdoc.getInt ("tesdoc_cliforcode"), tesdoc.getString ("tesdoc_coddes_1"));
      if (varind != null)
      {
        try
        {
          strdestin = "\nDestinazione: " + varind.getString ("varind_ragsoc");
          if (!varind.getString ("varind_ragind").isEmpty ())
          {
            strdestin = strdestin.concat ("\n");
            strdestin = strdestin.concat (varind.getString ("varind_ragind"));
            // The street number is appended only if the address does not already end with it. For
            // example, "Via Roma 5" with number "5" stays as is instead of becoming "Via Roma 5,
            // 5".
            if (!varind.getString ("varind_ragnum").isEmpty () && !strdestin.endsWith (varind.getString ("varind_ragnum")))
            {
              strdestin = strdestin.concat (", " + varind.getString ("varind_ragnum"));
            }
          }
          if (!varind.getString ("varind_ragcom").isEmpty ())
          {
            strdestin = strdestin.concat ("\n");
            if (!varind.getString ("varind_ragcap").isEmpty ())
            {
              strdestin = strdestin.concat (varind.getString ("varind_ragcap") + " ");
            }
            strdestin = strdestin.concat (varind.getString ("varind_ragcom"));
            if (!varind.getString ("varind_ragprv").isEmpty ())
            {
              strdestin = strdestin.concat (" (" + varind.getString ("varind_ragprv") + ")");
            }
          }
          varind.close ();
        }
        catch (SQLException e)
        {
          e.printStackTrace ();
        }
      }
    }
    else if (!Globs.checkNullEmpty (tesdoc.getString ("tesdoc_descdes_1")))
    {
      strdestin = "\nDestinazione: " + tesdoc.getString ("tesdoc_descdes_1");
    }

    // testo della notifica
    String stroper = "Nuovo";
    if (oper == 1)
    {
      stroper = "Modifica";
    }
    else if (oper == 2)
    {
      stroper = "Cancellazione";
    }
    String text_std = stroper + " documento: " + // testo
      "\n" + Globs.getDocDesc (tesdoc.getString ("tesdoc_code"), tesdoc.getDateDB ("tesdoc_date"), tesdoc.getInt ("tesdoc_num"), tesdoc.getString ("tesdoc_group"), tesdoc.getInt ("tesdoc_cliforcode")) +
      "\nIntestatario: " + tesdoc.getString ("tesdoc_clifordesc") +
      strdestin +
      "\nTotale: " + tesdoc.getDouble ("tesdoc_impdoc") +
      "\n\nSaluti, " + Globs.AZIENDA.getString ("azienda_ragsoc");
    // Same text as text_std but without the destination block, so the SMS carries only the
    // document, holder, total and greeting.
    String text_sms = stroper + " documento: " + // testo senza destinazione
      "\n" + Globs.getDocDesc (tesdoc.getString ("tesdoc_code"), tesdoc.getDateDB ("tesdoc_date"), tesdoc.getInt ("tesdoc_num"), tesdoc.getString ("tesdoc_group"), tesdoc.getInt ("tesdoc_cliforcode")) +
      "\nIntestatario: " + tesdoc.getString ("tesdoc_clifordesc") +
      "\nTotale: " + tesdoc.getDouble ("tesdoc_impdoc") +
      "\n\nSaluti, " + Globs.AZIENDA.getString ("azienda_ragsoc");

    // invio della notifica su abilitazione e se non e' un codice clifor "Multiplo"
    if (!tesdoc.getInt ("tesdoc_typesogg").equals (2) &&
        // invio notifica per richiesta notifica cliente/forn
        ((oper == 0 && pardoc.getBoolean ("pardoc_notifclf_docnew")) ||
         (oper == 1 && pardoc.getBoolean ("pardoc_notifclf_docmod")) ||
         (oper == 2 && pardoc.getBoolean ("pardoc_notifclf_docdel"))))
    {
      MyHashMap clifor = DatabaseActions.getMyHashMapFromRS (Clifor.findrecord (conn, tesdoc.getInt ("tesdoc_typesogg"), tesdoc.getInt ("tesdoc_cliforcode")));
      if (clifor != null && !clifor.isEmpty ())
      {
        // notifica mail
        if (pardoc.getBoolean ("pardoc_notifclf_mail"))
        {
          String dest = Globs.DEF_STRING;
          if (tabdoc != null)
          {
            // The e-mail address depends on the document type. Types 4, 7 and 8 use the billing
            // address; types 1, 2 and 3 use the order address; type 0 uses clifor_email_prv. Any
            // other type, or an empty specific address, falls back to the general address.
            if (tabdoc.getInt ("tabdoc_typedoc").equals (4) ||
                tabdoc.getInt ("tabdoc_typedoc").equals (7) ||
                tabdoc.getInt ("tabdoc_typedoc").equals (8))
            {
              dest = clifor.getString ("clifor_email_fat");
            }
            else if (tabdoc.getInt ("tabdoc_typedoc").equals (1) || tabdoc.getInt ("tabdoc_typedoc").equals (3) || tabdoc.getInt ("tabdoc_typedoc").equals (2))
            {
              dest = clifor.getString ("clifor_email_ord");
            }
            else if (tabdoc.getInt ("tabdoc_typedoc").equals (0))
            {
              dest = clifor.getString ("clifor_email_prv");
            }
          }
          if (Globs.checkNullEmpty (dest)) // se rimane vuoto
          {
            dest = clifor.getString ("clifor_email_gen");
          }
          if (!dest.isEmpty ())
          {
            SendEmail sm = new SendEmail (gl);
            // Mail is sent only when SendEmail has loaded its values with a non-empty account.
            // Otherwise the e-mail is skipped without any message.
            if (sm.mailvalues != null && !sm.mailvalues.getString (SendEmail.ACCOUNT).isEmpty ())
            {
              sm.mailvalues.put (SendEmail.DESTIN_A,  new String [] { dest } );
              sm.mailvalues.put (SendEmail.OGGETTO, "Nuovo Documento");
              if (oper == 1)
              {
                sm.mailvalues.put (SendEmail.OGGETTO, "Modifica Documento");
              }
              else if (oper == 2)
              {
                sm.mailvalues.put (SendEmail.OGGETTO, "Cancellazione Documento");
              }
              sm.mailvalues.put (SendEmail.TESTO, text_std);
              sm.mailvalues.put (SendEmail.CLIFORTYPE, tesdoc.getInt ("tesdoc_typesogg"));
              sm.mailvalues.put (SendEmail.CLIFORCODE, tesdoc.getInt ("tesdoc_cliforcode"));
              sm.sendMessage ();
            }
          }
        }
        // notifica sms
        if (pardoc.getBoolean ("pardoc_notifclf_sms"))
        {
          String dest = Globs.DEF_STRING;
          if (clifor != null)
          {
            // The number in clifor_telefono_3 is preferred; clifor_telefono_4 is used only when it
            // is empty.
            if (!clifor.getString ("clifor_telefono_3").isEmpty ()) // recupera il cell oppure il telefono
            {
              dest = clifor.getString ("clifor_telefono_3");
            }
            else if (!clifor.getString ("clifor_telefono_4").isEmpty ())
            {
              dest = clifor.getString ("clifor_telefono_4");
            }
          }
          if (!dest.isEmpty ())
          {
            // Numbers without a leading "+" get the "+39" prefix, so "0123" becomes "+390123".
            // This applies only to customer/supplier SMS; agent and generic SMS numbers are passed
            // as stored.
            if (!dest.startsWith ("+"))
            {
              dest = "+39" + dest;
            }
            SmsAPI sms = new SmsAPI (context, conn, utente); // mittente
            String errmex = sms.invio (dest, text_sms, null);
            // A null result means the send failed with no message. "OK", in any letter case, means
            // success. Any other text is the error returned by the send and is shown to the user
            // as is.
            if (errmex == null)
            {
              Globs.mexbox (context, "Attenzione", "Si sono verificati errori durante l'invio dell' SMS di notifica!", JOptionPane.INFORMATION_MESSAGE);
            }
            else if (!errmex.equalsIgnoreCase ("OK"))
            {
              Globs.mexbox (context, "Attenzione", errmex, JOptionPane.WARNING_MESSAGE); // messaggio di errore restituito dall'invio
            }
            sms.finalize ();
          }
        }
        // notifica whatsapp
        if (pardoc.getBoolean ("pardoc_notifclf_wa"))
        {
          MyHashMap waccount = null;
          // Only the first account in the user's "~"-separated list is used. split always returns
          // at least one element, so index 0 exists even when the field is empty.
          String [] vettaccounts = utente.getString ("utenti_whatsapp").split ("~", -1);
          if (vettaccounts != null && vettaccounts.length > 0)
          {
            waccount = DatabaseActions.getMyHashMapFromRS (Whatsappacc.findrecord (vettaccounts [0])); // recupera il primo account whatsapp
          }
          if (waccount != null)
          {
            WhatsAppSend ws = new WhatsAppSend (gl, utente, waccount); // mittente
            if (tesdoc.getInt ("tesdoc_typesogg").equals (0)) // descrizione cliente/fornitore
            {
              ws.wavalues.put ("KEY_CLIFORDESC", "Cliente " + tesdoc.getInt ("tesdoc_cliforcode") + " - " + tesdoc.getString ("tesdoc_clifordesc"));
            }
            else if (tesdoc.getInt ("tesdoc_typesogg").equals (1))
            {
              ws.wavalues.put ("KEY_CLIFORDESC", "Fornitore " + tesdoc.getInt ("tesdoc_cliforcode") + " - " + tesdoc.getString ("tesdoc_clifordesc"));
            }
            String dest = clifor.getString ("clifor_telefono_3"); // recupera il cell oppure il telefono
            if (Globs.checkNullEmpty (dest))
            {
              dest = clifor.getString ("clifor_telefono_4");
            }
            // WhatsApp numbers are checked and formatted through checkNumberSMS and
            // formatNumberSMS instead of the "+39" rule used for SMS. An invalid or missing number
            // is reported together with the customer/supplier description set above.
            if (!Globs.checkNullEmpty (dest) && Globs.checkNumberSMS (dest))
            {
              dest = Globs.formatNumberSMS (dest);
              ArrayList<String> vett_dest = new ArrayList<> ();
              vett_dest.add (dest);
              ws.wavalues.put ("whatsapparc_clifortype", tesdoc.getInt ("tesdoc_typesogg"));
              ws.wavalues.put ("whatsapparc_cliforcode", tesdoc.getInt ("tesdoc_cliforcode"));
              ws.wavalues.put ("whatsapparc_numdest", vett_dest);              
              ws.wavalues.put ("whatsapparc_testo", text_std);
              ws.sendMessage ();
            }
            else
            {
              Globs.mexbox (context, "Attenzione", ws.wavalues.getString ("KEY_CLIFORDESC") + "\n\nNumero di telefono per notifica non valido! " + "(" + dest + ")", JOptionPane.WARNING_MESSAGE);
            }
          }
        }
      }
    }
    // invio della notifica agli agenti su abilitazione
    if ((oper == 0 && pardoc.getBoolean ("pardoc_notifage_docnew")) ||
        (oper == 1 && pardoc.getBoolean ("pardoc_notifage_docmod")) ||
        (oper == 2 && pardoc.getBoolean ("pardoc_notifage_docdel")))
    {
      MyHashMap agente = DatabaseActions.getMyHashMapFromRS (Tabage.findrecord (conn, tesdoc.getString ("tesdoc_codage")));
      if (agente != null && !agente.isEmpty ())
      {
        // This runs two passes over the same recipient logic. Pass 1 targets the agent when
        // pardoc_notifage_type is 0 or 2. Pass 2 targets the area manager found through
        // tabage_capoarea when the type is 1 or 2. With type 2 both receive the message. A pass
        // whose type does not match leaves dest empty, so nothing is sent in that pass.
        for (int giro = 1; giro <= 2; giro ++)
        {
          // destinatario
          String dest = Globs.DEF_STRING;
          if (giro == 1 && (pardoc.getInt ("pardoc_notifage_type").equals (0) || pardoc.getInt ("pardoc_notifage_type").equals (2))) // in prima battuta l'agente
          {
            if (pardoc.getBoolean ("pardoc_notifage_mail")) // recupera prima la mail 1 e poi la mail 2
            {
              if (!agente.getString ("tabage_email_1").isEmpty ())
              {
                dest = agente.getString ("tabage_email_1");
              }
              else if (!agente.getString ("tabage_email_2").isEmpty ())
              {
                dest = agente.getString ("tabage_email_2");
              }
            }
            if (pardoc.getBoolean ("pardoc_notifage_sms") || pardoc.getBoolean ("pardoc_notifage_wa")) // recupera il cell oppure il telefono
            {
              if (!agente.getString ("tabage_telefono_3").isEmpty ())
              {
                dest = agente.getString ("tabage_telefono_3");
              }
              else if (!agente.getString ("tabage_telefono_4").isEmpty ())
              {
                dest = agente.getString ("tabage_telefono_4");
              }
            }
          }
          if (giro == 2 && (pardoc.getInt ("pardoc_notifage_type").equals (1) || pardoc.getInt ("pardoc_notifage_type").equals (2))) // in seconda battuta il capoarea
          {
            MyHashMap capoarea = DatabaseActions.getMyHashMapFromRS (Tabage.findrecord (conn, agente.getString ("tabage_capoarea")));
            if (capoarea != null && !capoarea.isEmpty ())
            {
              if (pardoc.getBoolean ("pardoc_notifage_mail")) // recupera prima la mail 1 e poi la mail 2
              {
                if (!capoarea.getString ("tabage_email_1").isEmpty ())
                {
                  dest = capoarea.getString ("tabage_email_1");
                }
                else if (!capoarea.getString ("tabage_email_2").isEmpty ())
                {
                  dest = capoarea.getString ("tabage_email_2");
                }
              }
              if (pardoc.getBoolean ("pardoc_notifage_sms") || pardoc.getBoolean ("pardoc_notifage_wa")) // recupera il cell oppure il telefono
              {
                if (!capoarea.getString ("tabage_telefono_3").isEmpty ())
                {
                  dest = capoarea.getString ("tabage_telefono_3");
                }
                else if (!capoarea.getString ("tabage_telefono_4").isEmpty ())
                {
                  dest = capoarea.getString ("tabage_telefono_4");
                }
              }
            }
          }
          // notifica mail
          if (pardoc.getBoolean ("pardoc_notifage_mail") && !dest.isEmpty ())
          {
            SendEmail sm = new SendEmail (gl);
            if (sm.mailvalues != null && !sm.mailvalues.getString (SendEmail.ACCOUNT).isEmpty ())
            {
              sm.mailvalues.put ("nofindaddress", true);
              sm.mailvalues.put (SendEmail.DESTIN_A,  new String [] { dest } );
              sm.mailvalues.put (SendEmail.OGGETTO, "Nuovo Documento");
              if (oper == 1)
              {
                sm.mailvalues.put (SendEmail.OGGETTO, "Modifica Documento");
              }
              else if (oper == 2)
              {
                sm.mailvalues.put (SendEmail.OGGETTO, "Cancellazione Documento");
              }
              sm.mailvalues.put (SendEmail.TESTO, text_std);
              // The customer/supplier reference is attached only for real subjects, not for the
              // "Multiplo" code.
              if (!tesdoc.getInt ("tesdoc_typesogg").equals (2)) // non considera il multiplo
              {
                sm.mailvalues.put (SendEmail.CLIFORTYPE, tesdoc.getInt ("tesdoc_typesogg"));
                sm.mailvalues.put (SendEmail.CLIFORCODE, tesdoc.getInt ("tesdoc_cliforcode"));
              }
              sm.sendMessage ();
            }
          }
          // notifica sms
          if (pardoc.getBoolean ("pardoc_notifage_sms") && !dest.isEmpty ())
          {
            SmsAPI sms = new SmsAPI (context, conn, utente); // mittente
            String errmex = sms.invio (dest, text_sms, null);
            if (errmex == null)
            {
              Globs.mexbox (context, "Attenzione", "Si sono verificati errori durante l'invio dell' SMS di notifica!", JOptionPane.INFORMATION_MESSAGE);
            }
            else if (!errmex.equalsIgnoreCase ("OK"))
            {
              Globs.mexbox (context, "Attenzione", errmex, JOptionPane.WARNING_MESSAGE); // messaggio di errore restituito dall'invio
            }
            sms.finalize ();
          }
          // notifica whatsapp
          if (pardoc.getBoolean ("pardoc_notifage_wa") && !dest.isEmpty ())
          {
            MyHashMap waccount = null;
            String [] vettaccounts = utente.getString ("utenti_whatsapp").split ("~", -1);
            if (vettaccounts != null && vettaccounts.length > 0)
            {
              waccount = DatabaseActions.getMyHashMapFromRS (Whatsappacc.findrecord (vettaccounts [0])); // recupera il primo account whatsapp
            }
            if (waccount != null)
            {
              WhatsAppSend ws = new WhatsAppSend (gl, utente, waccount); // mittente
              if (!tesdoc.getInt ("tesdoc_typesogg").equals (2)) // non considera il multiplo
              {
                ws.wavalues.put ("whatsapparc_clifortype", tesdoc.getInt ("tesdoc_typesogg"));
                ws.wavalues.put ("whatsapparc_cliforcode", tesdoc.getInt ("tesdoc_cliforcode"));
                if (tesdoc.getInt ("tesdoc_typesogg").equals (0))
                {
                  ws.wavalues.put ("KEY_CLIFORDESC", "Cliente " + tesdoc.getInt ("tesdoc_cliforcode") + " - " + tesdoc.getString ("tesdoc_clifordesc"));
                }
                else if (tesdoc.getInt ("tesdoc_typesogg").equals (1))
                {
                  ws.wavalues.put ("KEY_CLIFORDESC", "Fornitore " + tesdoc.getInt ("tesdoc_cliforcode") + " - " + tesdoc.getString ("tesdoc_clifordesc"));
                }
              }
              ws.wavalues.put ("whatsapparc_numdest", Arrays.asList (dest));
              ws.wavalues.put ("whatsapparc_testo", text_std);
              ws.sendMessage ();
            }
          }
        }
      }
    }
    // invio della notifica generica su abilitazione
    if ((oper == 0 && pardoc.getBoolean ("pardoc_notifgen_docnew")) ||
        (oper == 1 && pardoc.getBoolean ("pardoc_notifgen_docmod")) ||
        (oper == 2 && pardoc.getBoolean ("pardoc_notifgen_docdel")))
    {
      // notifica mail
      if (!Globs.checkNullEmpty (pardoc.getString ("pardoc_notifgen_mail")))
      {
        String [] dest = pardoc.getString ("pardoc_notifgen_mail").split (",", -2);
        if (dest != null && dest.length > 0)
        {
          SendEmail sm = new SendEmail (gl);
          if (sm.mailvalues != null && !sm.mailvalues.getString (SendEmail.ACCOUNT).isEmpty ())
          {
            sm.mailvalues.put (SendEmail.DESTIN_A,  dest); // multidestinatario
            sm.mailvalues.put (SendEmail.OGGETTO, "Nuovo Documento");
            if (oper == 1)
            {
              sm.mailvalues.put (SendEmail.OGGETTO, "Modifica Documento");
            }
            else if (oper == 2)
            {
              sm.mailvalues.put (SendEmail.OGGETTO, "Cancellazione Documento");
            }
            sm.mailvalues.put (SendEmail.TESTO, text_std);
            if (!tesdoc.getInt ("tesdoc_typesogg").equals (2)) // non considera il multiplo
            {
              sm.mailvalues.put (SendEmail.CLIFORTYPE, tesdoc.getInt ("tesdoc_typesogg"));
              sm.mailvalues.put (SendEmail.CLIFORCODE, tesdoc.getInt ("tesdoc_cliforcode"));
            }
            sm.sendMessage ();
          }
        }
      }
      // notifica sms
      if (!Globs.checkNullEmpty (pardoc.getString ("pardoc_notifgen_sms")))
      {
        String dest = pardoc.getString ("pardoc_notifgen_sms");
        if (!dest.isEmpty ())
        {
          SmsAPI sms = new SmsAPI (context, conn, utente); // mittente
          String errmex = sms.invio (dest, text_sms, null);
          if (errmex == null)
          {
            Globs.mexbox (context, "Attenzione", "Si sono verificati errori durante l'invio dell' SMS di notifica!", JOptionPane.INFORMATION_MESSAGE);
          }
          else if (!errmex.equalsIgnoreCase ("OK"))
          {
            Globs.mexbox (context, "Attenzione", errmex, JOptionPane.WARNING_MESSAGE); // messaggio di errore restituito dall'invio
          }
          sms.finalize ();
        }
      }
      // notifica whatsapp
      if (!Globs.checkNullEmpty (pardoc.getString ("pardoc_notifgen_wa")))
      {
        MyHashMap waccount = null;
        String [] vettaccounts = utente.getString ("utenti_whatsapp").split ("~", -1);
        if (vettaccounts != null && vettaccounts.length > 0)
        {
          waccount = DatabaseActions.getMyHashMapFromRS (Whatsappacc.findrecord (vettaccounts [0])); // recupera il primo account whatsapp
        }
        if (waccount != null)
        {
          String [] dest = pardoc.getString ("pardoc_notifgen_wa").split (",", -2);
          if (dest != null && dest.length > 0)
          {
            WhatsAppSend ws = new WhatsAppSend (gl, utente, waccount); // mittente
            if (!tesdoc.getInt ("tesdoc_typesogg").equals (2)) // non considera il multiplo
            {
              ws.wavalues.put ("whatsapparc_clifortype", tesdoc.getInt ("tesdoc_typesogg"));
              ws.wavalues.put ("whatsapparc_cliforcode", tesdoc.getInt ("tesdoc_cliforcode"));
              if (tesdoc.getInt ("tesdoc_typesogg").equals (0))
              {
                ws.wavalues.put ("KEY_CLIFORDESC", "Cliente " + tesdoc.getInt ("tesdoc_cliforcode") + " - " + tesdoc.getString ("tesdoc_clifordesc"));
              }
              else if (tesdoc.getInt ("tesdoc_typesogg").equals (1))
              {
                ws.wavalues.put ("KEY_CLIFORDESC", "Fornitore " + tesdoc.getInt ("tesdoc_cliforcode") + " - " + tesdoc.getString ("tesdoc_clifordesc"));
              }
            }
            ws.wavalues.put ("whatsapparc_numdest", Arrays.asList (dest));
            ws.wavalues.put ("whatsapparc_testo", text_std);
            ws.sendMessage ();
          }
          else
          {
            Globs.mexbox (context, "Attenzione", "Numero di telefono per notifica non specificato!", JOptionPane.WARNING_MESSAGE);
          }
        }
      }
      // notifica chat
      if (!Globs.checkNullEmpty (pardoc.getString ("pardoc_notifgen_chat")))
      {
        String [] dest = pardoc.getString ("pardoc_notifgen_chat").split (",", -2);
        if (dest != null && dest.length > 0)
        {
          // Chat messages are written to the "chat" table of the general database, one row per
          // comma-separated user name, with the name trimmed. The received and read dates start as
          // null.
          DatabaseActions tab = new DatabaseActions (context, Globs.DB.CONN_DBGEN, "chat", gl.applic, true, false, false);
          // Date and time are read once before the loop, so every recipient gets the same send
          // timestamp.
          String currdate = Globs.getCurrDateTime (Globs.DATE_DBS, Globs.TYPE_DATE, false);
          String currtime = Globs.getCurrDateTime (Globs.DATE_DBS, Globs.TYPE_TIME, false);
          for (int numdest = 0; numdest < dest.length; numdest++)
          {
            // Every field is set again on each iteration, so no value from the previous recipient
            // carries over in the reused values map.
            tab.values.put ("chat_usermitt", utente.getString ("utenti_name"));
            tab.values.put ("chat_userdest", dest [numdest].trim());
            tab.values.put ("chat_dtsend", currdate);
            tab.values.put ("chat_timesend", currtime);
            tab.values.put ("chat_dtrice", null);
            tab.values.put ("chat_dtread", null);
            tab.values.put ("chat_message", text_std);
            tab.insert (Globs.DB_INS);
          }
        }
      }
    }
    return ret;
  }


	/**
	 * Effettua la scrittura in "movmag" dei movimenti contenuti in vett_movmag
	 * 
	 * @param conn
	 *            : connessione al database
	 * @param context
	 *            : frame chiamante
	 * @param progname
	 *            : nome del programma
	 * @param codedoc
	 *            : codice documento
	 * @param datedoc
	 *            : data documento
	 * @param numdoc
	 *            : numero documento
	 * @param groupdoc
	 *            : gruppo documento
	 * @param check_zeroprez
	 *            : true: avvisa se una riga non ha il prezzo unitario
	 * @param scrivi_giac
	 *            : true: aggiorna anche la giacenza
	 * 
	 * @return
	 * 
	 *         true: la scrittura è andata a buon fine false: si è verificato un errore nella scrittura
	 */
	
	public boolean scrivi_magazzino_prod(Connection conn, Component context, String progname, String codedoc, String datedoc, Integer numdoc, String groupdoc,
			boolean check_zeroprez, boolean scrivi_giac) {
		
		boolean ret = true;
		String mex = null;
		MyHashMap row = null;
		MyHashMap tesdoc = new MyHashMap();

		tesdoc.put("tesdoc_code", codedoc);
		tesdoc.put("tesdoc_date", datedoc);
		tesdoc.put("tesdoc_num", numdoc);
		tesdoc.put("tesdoc_group", groupdoc);
		// Without a causmag the type stays null in both tesdoc and keys. The two blocks must stay
		// aligned, because both describe the same document.
		tesdoc.put("tesdoc_typesogg", null);
		if(causmag != null)
			tesdoc.put("tesdoc_typesogg", causmag.getInt("causmag_typesogg"));
		tesdoc.put("tesdoc_cliforcode", Globs.DEF_INT);

		/* Scrive giacenza */
		if (scrivi_giac) {
			// This first call happens before annulla_magazzino and before any insert. A failure
			// here returns false before this method has written anything.
			if (!scrivi_giacenza(conn, context, progname, tesdoc, false, true)) {
				return false;
			}
		}
		
		MyHashMap keys = new MyHashMap();

		keys.put("movmag_code", codedoc);
		keys.put("movmag_date", datedoc);
		keys.put("movmag_num", numdoc);
		keys.put("movmag_group", groupdoc);
		keys.put("movmag_typesogg", null);
		if(causmag != null)
			keys.put("movmag_typesogg", causmag.getInt("causmag_typesogg"));
		keys.put("movmag_cliforcode", Globs.DEF_INT);

		// This runs even when vett_movmag is empty, so an empty list still goes through
		// annulla_magazzino.
		if (!annulla_magazzino(conn, context, progname, keys, false)) {
			return false;
		}

		// An empty list returns here, so with scrivi_giac true the second scrivi_giacenza call
		// never runs.
		if (vett_movmag == null || vett_movmag.size() == 0) {
			return true;
		}

		DatabaseActions tab_movmag = new DatabaseActions(context, conn, "movmag", progname, true, true, false);
		
		try {
			
			// All rows of the document form one transaction. The finally block turns autocommit
			// back on for every exit path, including the return after the rollback below.
			conn.setAutoCommit(false);

			/* Inserisce righe magazzino per riga */
			for (int count = 0; count < vett_movmag.size(); count++) {

				row = vett_movmag.get(count);
				
				// The caller's maps are changed in place, so after the call they carry the
				// document key fields.
				row.put("movmag_code", codedoc);
				row.put("movmag_date", datedoc);
				row.put("movmag_num", numdoc);
				row.put("movmag_group", groupdoc);
				// Unlike keys, type and clifor code come from the row itself, not from causmag or
				// DEF_INT.
				row.put("movmag_typesogg", row.getInt("movmag_typesogg"));
				row.put("movmag_cliforcode", row.getInt("movmag_cliforcode"));
				vett_movmag.set(count, row);

				/* Inserimento movmag */
				tab_movmag.values.put("movmag_codemov", row.getString("movmag_codemov"));
				tab_movmag.values.put("movmag_code", row.getString("movmag_code"));
				tab_movmag.values.put("movmag_date", row.getDateDB("movmag_date"));
				tab_movmag.values.put("movmag_num", row.getInt("movmag_num"));
				tab_movmag.values.put("movmag_group", row.getString("movmag_group"));
				// Rows are numbered from 1 in list order; for example, the third element gets riga
				// 3. The error message below relies on the same numbering (nlog + 1).
				tab_movmag.values.put("movmag_riga", (count + 1));
				tab_movmag.values.put("movmag_typesogg", row.getInt("movmag_typesogg"));
				tab_movmag.values.put("movmag_cliforcode", row.getInt("movmag_cliforcode"));
				tab_movmag.values.put("movmag_typemov", row.getInt("movmag_typemov"));

				tab_movmag.values.put("movmag_codepro", row.getString("movmag_codepro"));
				tab_movmag.values.put("movmag_descpro", row.getString("movmag_descpro"));
				tab_movmag.values.put("movmag_codedep", row.getString("movmag_codedep"));

				tab_movmag.values.put("movmag_codiva", row.getString("movmag_codiva"));
				tab_movmag.values.put("movmag_numlotto", row.getString("movmag_numlotto"));
				tab_movmag.values.put("movmag_unitamis", row.getString("movmag_unitamis"));

				tab_movmag.values.put("movmag_quantita", row.getDouble("movmag_quantita"));

				// Weights, pieces and packages are rounded to 3 decimals. The amounts below are
				// rounded to Main.gv.decconto decimals. Quantity, prices and discounts are stored
				// as given.
				tab_movmag.values.put("movmag_pesonetto", Globs.DoubleRound(row.getDouble("movmag_pesonetto"), 3));
				tab_movmag.values.put("movmag_pesolordo", Globs.DoubleRound(row.getDouble("movmag_pesolordo"), 3));
				tab_movmag.values.put("movmag_numpezzi", Globs.DoubleRound(row.getDouble("movmag_numpezzi"), 3));
				tab_movmag.values.put("movmag_numcolli", Globs.DoubleRound(row.getDouble("movmag_numcolli"), 3));
				tab_movmag.values.put("movmag_coefmoltip", row.getDouble("movmag_coefmoltip"));
				tab_movmag.values.put("movmag_preznettiva", row.getDouble("movmag_preznettiva"));
				tab_movmag.values.put("movmag_imponettiva", Globs.DoubleRound(row.getDouble("movmag_imponettiva"), Main.gv.decconto));
				tab_movmag.values.put("movmag_prezlordiva", row.getDouble("movmag_prezlordiva"));
				tab_movmag.values.put("movmag_impolordiva", Globs.DoubleRound(row.getDouble("movmag_impolordiva"), Main.gv.decconto));

				tab_movmag.values.put("movmag_omaggio", row.getBoolean("movmag_omaggio"));
				tab_movmag.values.put("movmag_tabscontopro", row.getString("movmag_tabscontopro"));
				tab_movmag.values.put("movmag_tabscontoclf", row.getString("movmag_tabscontoclf"));
				tab_movmag.values.put("movmag_sconto_1", row.getDouble("movmag_sconto_1"));
				tab_movmag.values.put("movmag_sconto_2", row.getDouble("movmag_sconto_2"));
				tab_movmag.values.put("movmag_sconto_3", row.getDouble("movmag_sconto_3"));
				tab_movmag.values.put("movmag_sconto_4", row.getDouble("movmag_sconto_4"));
				tab_movmag.values.put("movmag_scontomax", row.getDouble("movmag_scontomax"));
				tab_movmag.values.put("movmag_imposconto", Globs.DoubleRound(row.getDouble("movmag_imposconto"), Main.gv.decconto));

				tab_movmag.values.put("movmag_ummagcod", row.getString("movmag_ummagcod"));
				tab_movmag.values.put("movmag_ummagrpc", row.getDouble("movmag_ummagrpc"));
				tab_movmag.values.put("movmag_ummagqta", row.getDouble("movmag_ummagqta"));

				tab_movmag.values.put("movmag_tabprovvpro", row.getString("movmag_tabprovvpro"));
				tab_movmag.values.put("movmag_tabprovvclf", row.getString("movmag_tabprovvclf"));
				tab_movmag.values.put("movmag_percprovv", row.getDouble("movmag_percprovv"));
				tab_movmag.values.put("movmag_impoprovv", row.getDouble("movmag_impoprovv"));

				tab_movmag.values.put("movmag_dtscadenza", row.getDateDB("movmag_dtscadenza"));

				// When both empties quantities are the default, the code and both quantities are
				// reset together. This keeps a leftover vuoticode from being stored without
				// quantities.
				if (row.getDouble("movmag_vuoticons").equals(Globs.DEF_DOUBLE) && row.getDouble("movmag_vuotiresi").equals(Globs.DEF_DOUBLE)) {
					tab_movmag.values.put("movmag_vuoticode", Globs.DEF_STRING);
					tab_movmag.values.put("movmag_vuoticons", Globs.DEF_DOUBLE);
					tab_movmag.values.put("movmag_vuotiresi", Globs.DEF_DOUBLE);
				} else {
					tab_movmag.values.put("movmag_vuoticode", row.getString("movmag_vuoticode"));
					tab_movmag.values.put("movmag_vuoticons", row.getDouble("movmag_vuoticons"));
					tab_movmag.values.put("movmag_vuotiresi", row.getDouble("movmag_vuotiresi"));
				}
				tab_movmag.values.put("movmag_impvuoticons", row.getDouble("movmag_impvuoticons"));
				tab_movmag.values.put("movmag_impvuotiresi", row.getDouble("movmag_impvuotiresi"));

				tab_movmag.values.put("movmag_statusorder", row.getInt("movmag_statusorder"));
				tab_movmag.values.put("movmag_codedocorder", row.getString("movmag_codedocorder"));
				tab_movmag.values.put("movmag_dtdocorder", row.getDateDB("movmag_dtdocorder"));
				tab_movmag.values.put("movmag_numdocorder", row.getInt("movmag_numdocorder"));
				tab_movmag.values.put("movmag_groupdocorder", row.getString("movmag_groupdocorder"));
				tab_movmag.values.put("movmag_rigadocorder", row.getInt("movmag_rigadocorder"));

				tab_movmag.values.put("movmag_origdoccode", row.getString("movmag_origdoccode"));
				tab_movmag.values.put("movmag_origdocdate", row.getDateDB("movmag_origdocdate"));
				tab_movmag.values.put("movmag_origdocnum", row.getInt("movmag_origdocnum"));
				tab_movmag.values.put("movmag_origdocgroup", row.getString("movmag_origdocgroup"));
				tab_movmag.values.put("movmag_origdocriga", row.getInt("movmag_origdocriga"));

				tab_movmag.values.put("movmag_dtcons_1", row.getDateDB("movmag_dtcons_1"));
				tab_movmag.values.put("movmag_dtcons_2", row.getDateDB("movmag_dtcons_2"));
				tab_movmag.values.put("movmag_indicontab", row.getInt("movmag_indicontab"));
				tab_movmag.values.put("movmag_codelistin", row.getString("movmag_codelistin"));
				tab_movmag.values.put("movmag_statusgiac", row.getBoolean("movmag_statusgiac"));
				tab_movmag.values.put("movmag_tabtaglia", row.getString("movmag_tabtaglia"));
				tab_movmag.values.put("movmag_tabcolore", row.getString("movmag_tabcolore"));

				tab_movmag.values.put("movmag_assortpro", row.getString("movmag_assortpro"));
				tab_movmag.values.put("movmag_contratto", row.getString("movmag_contratto"));
				tab_movmag.values.put("movmag_numerosal", row.getInt("movmag_numerosal"));
				tab_movmag.values.put("movmag_noteriga", row.getString("movmag_noteriga"));

				tab_movmag.where.put("movmag_codemov", tab_movmag.values.getString("movmag_codemov"));
				tab_movmag.where.put("movmag_code", tab_movmag.values.getString("movmag_code"));
				tab_movmag.where.put("movmag_date", tab_movmag.values.getDateDB("movmag_date"));
				tab_movmag.where.put("movmag_num", tab_movmag.values.getInt("movmag_num"));
				tab_movmag.where.put("movmag_group", tab_movmag.values.getString("movmag_group"));
				tab_movmag.where.put("movmag_riga", tab_movmag.values.getInt("movmag_riga"));
				tab_movmag.where.put("movmag_typesogg", tab_movmag.values.getInt("movmag_typesogg"));
				tab_movmag.where.put("movmag_cliforcode", tab_movmag.values.getInt("movmag_cliforcode"));

				// Inside the loop this call uses false as its last argument. The call with true
				// runs once after the loop, and only its result is checked.
				tab_movmag.insertBatch(Globs.DB_INS, true, false);

				/* Aggiorna i valori di "movmag" per la giacenza */
				vett_movmag.get(count).put("movmag_code", tab_movmag.values.getString("movmag_code"));
				vett_movmag.get(count).put("movmag_date", tab_movmag.values.getDateDB("movmag_date"));
				vett_movmag.get(count).put("movmag_num", tab_movmag.values.getInt("movmag_num"));
				vett_movmag.get(count).put("movmag_group", tab_movmag.values.getString("movmag_group"));
				vett_movmag.get(count).put("movmag_riga", tab_movmag.values.getInt("movmag_riga"));
				vett_movmag.get(count).put("movmag_typesogg", tab_movmag.values.getInt("movmag_typesogg"));
				vett_movmag.get(count).put("movmag_cliforcode", tab_movmag.values.getInt("movmag_cliforcode"));

				// This is only a warning; the row is still saved. Rows with typemov 1 are exempt.
				// The warning appears before the batch runs, so it can name a row whose insert
				// later fails.
				if (check_zeroprez && !tab_movmag.values.getInt("movmag_typemov").equals(1)
						&& tab_movmag.values.getDouble("movmag_preznettiva").equals(Globs.DEF_DOUBLE)) {
					mex = "Nella riga " + tab_movmag.values.getInt("movmag_riga") + " del documento " + tab_movmag.values.getString("movmag_code")
							+ " numero " + tab_movmag.values.getInt("movmag_num") + " del "
							+ Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE, tab_movmag.values.getDateDB("movmag_date")) + " \n non è presente il prezzo unitario!";
					Globs.mexbox(context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE);
				}
			}

			/* Esegue il batch di inserimento */
			int log[] = tab_movmag.insertBatch(Globs.DB_INS, true, true);

			/* Verifica log inserimento */
			for (int nlog = 0; nlog < log.length; nlog++) {
				// The first failed statement rolls back the whole document. If the result count
				// differs from the list size, the index cannot be mapped to a row, so a generic
				// message is shown.
				if (log[nlog] == Statement.EXECUTE_FAILED) {
					if (log.length != vett_movmag.size()) {
						Globs.mexbox(context, "Errore", "Errore dimensione vettore batch!", JOptionPane.ERROR_MESSAGE);
					} else {
						Globs.mexbox(context, "Errore", "Errore salvataggio riga " + (nlog + 1) + "!", JOptionPane.ERROR_MESSAGE);
					}
					Database.setRollback(conn);
					return false;
				}
			}

			conn.commit();

		} catch (Exception e) {
			// Any exception, including one from commit, rolls back. A failed rollback is only
			// printed, and the method still returns false.
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			Globs.gest_errore(context, e, true, true);
			return false;
		} finally {
			try {
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		/* Scrive giacenza */
		if (scrivi_giac) {
			// This runs only after the commit. If it fails, the committed movmag rows stay in
			// place and false is returned.
			ret = scrivi_giacenza(conn, context, progname, tesdoc, false, false);
			if (!ret)
				return false;
		}

		return ret;
	}

}// fine della classe
