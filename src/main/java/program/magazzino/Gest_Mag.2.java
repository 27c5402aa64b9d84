package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import program.db.DatabaseActions;
import program.db.aziendali.Tabprot;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Checks on document header data before a new warehouse document is inserted; any check that fails
 * shows its own message and makes the method return false.
 */
public class Gest_Mag {

  private Connection conn = null;
  private Component context = null;
  private Gest_Lancio gl = null;
  public MyHashMap pardoc = null;
  public MyHashMap tabdoc = null;
  public MyHashMap causmag = null;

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
    String annodoc = Globs.getCampoData(1,keys.getDateDB("tesdoc_date")); 
    String annogest = Globs.AZIENDA.getString("azienda_annogest"); 
    // The year checks run only when the document year differs from the management year.
    if (!annodoc.equals(annogest)) {
      if (Globs.PARAMAZI != null && Globs.PARAMAZI.getInt("paramazi_blocannogest").equals(1)) {
        Object[] opt = { "    Si    ", "    No    " };
        // The options are Si/No with No as default, so any answer other than index 0 (including
        // closing the dialog) stops the insert.
        int retmsg = Globs.optbox(this.context, "Attenzione", "L'anno della data del documento è diverso dall'anno di gestione, Continuare comunque?",
                                2, 0,
                                null, opt, opt[1]);
        if (retmsg != 0) {
          return false;
        }
      }
      else if (Globs.PARAMAZI != null && Globs.PARAMAZI.getInt("paramazi_blocannogest").equals(2)) {
        Globs.mexbox(this.context, "Attenzione", "Non è consentita la registrazione di documenti con l'anno diverso dall'anno di gestione in anagrafica azienda!", 2);
        return false;
      }
      // This runs even after the user confirms above: a year more than one past the management
      // year is always blocked, while the following year is allowed.
      int annoreg = Globs.chartoint(Globs.getCampoData(1,keys.getDateDB("tesdoc_date")));
      int annoges = Globs.chartoint(Globs.AZIENDA.getString("azienda_annogest"));
      if (annoreg > annoges+1) {
        Globs.mexbox(this.context, "Attenzione", "Non è consentita la registrazione di documenti nell'anno specificato! ("+String.valueOf(annoreg)+")"
                                    +"\n\nPer effettuare la registrazione è necessario modificare l'anno di gestione in anagrafica azienda."
                                    , 0);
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
                                  2, 0,
                                  null, opt, opt[1]);
          if (retmsg != 0) {
            return false;
          }
        }
        else if (this.pardoc.getInt("pardoc_checkdtdoc").equals(2)) {
          Globs.mexbox(this.context, "Attenzione", "La data del documento è diversa dalla data del giorno corrente", 2);
          return false;
        }
      }
    }

    // A non-empty group must contain at least one digit; an empty group passes.
    if (!Globs.checkNullEmpty(keys.getString("tesdoc_group")) && !Globs.checkStrOneNumber(keys.getString("tesdoc_group"))) {
      Globs.mexbox(this.context, "Attenzione", "Il campo alfa deve contenere almeno un numero!", 2);
      return false;
    }

    if (tabdoc == null) {
      Globs.mexbox(this.context,"Errore","Errore ricerca tabella documenti per controllo progressione numerazione!",0);
      return false;
    }

    /*
     * determina tipo numerazione protocollo documento
     */
    Integer typenum = 0;
    MyHashMap tabprot = Tabprot.getLastCurrProt(this.context, this.conn, this.gl.applic, tabdoc.getString("tabdoc_codeprot"), Globs.getCampoData(1,keys.getDateDB("tesdoc_date")), null);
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
        Globs.mexbox(this.context, "Attenzione", "Il documento risulta registrato in contabilità, pertanto non può essere inserito!", 2);
        return false;
      }
    }

    ResultSet tesdoc = null;
    try {
      String mex = null;
      // Both queries are limited to the calendar year of the document date, from "-01-01" to
      // "-12-31".
      String date1 = Globs.getCampoData(1,keys.getDateDB("tesdoc_date"))+"-01-01";
      String date2 = Globs.getCampoData(1,keys.getDateDB("tesdoc_date"))+"-12-31";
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
                      , 2);
              return false;
            }
            else {
              if (!Globs.AZIENDA.getBoolean("azienda_art73numdoc")) {
                Globs.mexbox(context,"Attenzione", "Esiste già un documento con lo stesso numero nell'anno "+Globs.getCampoData(1,keys.getDateDB("tesdoc_date"))+"."
                        + "\n\n"+docdesc
                        + "\n\nPer la corretta trasmissione delle fatture elettroniche con lo stesso numero in date diverse"
                        + "\nè necessario abilitare l'opzione \"Documenti emessi ai sensi dell'articolo 73 del DPR 633/72\""
                        + "\nnella scheda dati fiscali in \"Gestione anagrafica azienda\" o in alternativa "
                        + "\nimpostare una numerazione alfanumerica nella tabella dei protocolli."
                        , 2);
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
              Globs.mexbox(this.context, "Attenzione", mex, 2);
              return false; // stesso numero e stesso gruppo, non permette registrazione
            }
            mex = "Documento "+tesdoc.getString("tesdoc_code")+" numero "+Globs.getDocNum(tesdoc.getInt("tesdoc_num"),tesdoc.getString("tesdoc_group"),tesdoc.getInt("tesdoc_cliforcode"))
                          + " emesso in data "+Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,tesdoc.getString("tesdoc_date"))
                          + "\n\n"+"Il documento che si sta registrando dovrebbe seguire la stessa numerazione del documento trovato."
                          + "\n\n"+"Registrare comunque il documento con lo stesso numero?";
            Object[] opt = { "    Si    ", "    No    " };
            int retmsg = Globs.optbox(this.context, "Attenzione", mex,
                          2, 0,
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
                Globs.mexbox(this.context, "Attenzione", mex, 2);
                return false; // se numero > uguale a ultimo in tesdoc e siano su doc diversi, non permette registrazione
            }
          }
          if (keys.getInt("tesdoc_num").compareTo(tesdoc.getInt("tesdoc_num")) < 0) { // se numero doc < ultimo numero in tesdoc
            if (keys.getDateDB("tesdoc_date").compareTo(tesdoc.getString("tesdoc_date")) > 0) { // se data doc > ultima data in tesdoc
              mex = "Documento successivo "+tesdoc.getString("tesdoc_code")+" numero "+Globs.getDocNum(tesdoc.getInt("tesdoc_num"),tesdoc.getString("tesdoc_group"),tesdoc.getInt("tesdoc_cliforcode"))
                            + " emesso in data "+Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,tesdoc.getString("tesdoc_date"));
              Globs.mexbox(this.context, "Attenzione", mex, 2);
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
                          2, 0,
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

}
