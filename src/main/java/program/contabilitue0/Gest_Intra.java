/*
 * Keeps in memory the intramov rows of one registration, split by intramov_typebenser into two
 * lists: value 0 goes to vett_intra_beni and 1 to vett_intra_serv, each capped at MAX_INTRA_ROWS.
 * Rows enter one at a time through add_intra_row, which fills defaults and can sum amounts into an
 * existing row with matching codes, or in bulk from a ResultSet through add_intra_RS.
 * scrivi_movimenti saves them. It first calls the static annulla_movimenti to delete every
 * intramov record with that registration date and number, then inserts the rows of both lists
 * numbered consecutively from 1.
 */
package program.contabilitue0;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JOptionPane;

import program.db.DatabaseActions;
import program.db.aziendali.Clifor;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;

public class Gest_Intra {
  /**
   * The cap is counted per list, not over both lists together, and it is read at every check.
   */
  public static int MAX_INTRA_ROWS = 25;

  private Connection conn = null;
  private Component context = null;
  private Gest_Lancio gl = null;
  /**
   * Rows with intramov_typebenser 0; public so callers can read and edit them directly;
   * add_intra_RS replaces the list with a new one when deleterows is true.
   */
  public ArrayList<MyHashMap> vett_intra_beni = null;
  /**
   * Rows with intramov_typebenser 1, handled exactly like vett_intra_beni.
   */
  public ArrayList<MyHashMap> vett_intra_serv = null;


  /**
   * Both lists start empty, so rows can be added right after construction.
   */
  public Gest_Intra(Connection conn, Component context, Gest_Lancio gl) {
    // inizializzazioni e impostazioni
    this.conn = conn;
    this.context = context;
    this.gl = gl;
    vett_intra_beni = new ArrayList<MyHashMap>();
    vett_intra_serv = new ArrayList<MyHashMap>();
  }


  public void aggiorna_conndb(Connection conn) {
    // aggiornamento connessione db
    this.conn = conn;
  }


  /**
   * With numrow null the row is appended, or merged into a matching row when addimporto is true;
   * otherwise numrow is the index to overwrite (insert false) or to insert at (insert true).
   * Returns the index written or updated, or null when the list is full or an exception was
   * reported.
   */
  public Integer add_intra_row(boolean insert, Integer numrow, boolean addimporto, MyHashMap values) {
    // Metodo per l'inserimento o aggiornamento di una riga nel vettore dei movimenti intra

    MyHashMap row = null;

    try {
      row = new MyHashMap();


      // Valori di default della riga
      row.put("intramov_dtreg", Globs.DEF_STRING);
      // Defaults are put first so the row holds every key listed here even when values leaves some
      // out.
      row.put("intramov_numreg", Globs.DEF_INT);
      row.put("intramov_riga", Globs.DEF_INT);
      row.put("intramov_clifortype", Clifor.TYPE_FOR);
      row.put("intramov_cliforcode", Globs.DEF_INT);
      row.put("intramov_doccode", Globs.DEF_STRING);
      row.put("intramov_docdate", Globs.DEF_STRING);
      row.put("intramov_docnum", Globs.DEF_INT);
      row.put("intramov_docgroup", Globs.DEF_STRING);
      // With no typebenser in values the row defaults to 0 and goes to vett_intra_beni.
      row.put("intramov_typeoperaz", 0);
      row.put("intramov_typebenser", 0);
      row.put("intramov_importo", Globs.DEF_DOUBLE);
      row.put("intramov_codnatura_a", Globs.DEF_STRING);
      row.put("intramov_codnatura_b", Globs.DEF_STRING);
      row.put("intramov_nomenclcomb", Globs.DEF_STRING);
      row.put("intramov_massanetta", Globs.DEF_DOUBLE);
      row.put("intramov_unitasuppl", Globs.DEF_DOUBLE);
      row.put("intramov_valorestat", Globs.DEF_DOUBLE);
      row.put("intramov_codconsegna", Globs.DEF_STRING);
      row.put("intramov_codmodtrasp", Globs.DEF_INT);
      row.put("intramov_codnazorig", Globs.DEF_STRING);
      row.put("intramov_codprvacqven", Globs.DEF_STRING);
      row.put("intramov_codnazacqven", Globs.DEF_STRING);
      row.put("intramov_servcode", Globs.DEF_STRING);
      row.put("intramov_moderogaz", Globs.DEF_STRING);
      row.put("intramov_modincass", Globs.DEF_STRING);
      row.put("intramov_codnazpag", Globs.DEF_STRING);


      // OLDROW false marks a row built here; add_intra_RS flags loaded rows true.
      row.put("OLDROW", new Boolean(false));


      // Inizializzazioni in base ai valori passati
      if (values != null && !values.isEmpty()) {
        // Each entry of values overwrites the default with the same key, and keys outside the
        // defaults are added too, such as intramov_importo_val or the intramov_rif* fields read
        // later by scrivi_movimenti.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
          row.put(entry.getKey(), entry.getValue());
        } // for
      } // if


      // Selezione del vettore (in base al tipo beni/servizi)
      ArrayList<MyHashMap> vett = null;
      // Only typebenser 0 or 1 selects a list.
      if (row.getInt("intramov_typebenser").equals(0)) vett = vett_intra_beni;
      else if (row.getInt("intramov_typebenser").equals(1)) vett = vett_intra_serv;


      // Controllo sul numero di righe
      if (numrow == null) {
        // The cap is checked before the merge search, so a full list refuses even a row that would
        // only be summed into an existing one.
        if (vett.size() >= MAX_INTRA_ROWS) {
          Globs.mexbox(context, "Attenzione", "Limite massimo di righe raggiunto!", JOptionPane.WARNING_MESSAGE);
          return null;
        }

        // Prima di aggiungere, vedo se c'è già una riga con gli stessi codici (per sommare l'importo)
        int rowfind = -1;
        // Goods rows match on codnatura_a, nomenclcomb, codconsegna and codmodtrasp, and service
        // rows on servcode and codnazpag, all compared case-insensitively; the first match found
        // wins.
        if (addimporto) {
          for (int x = 0; x < vett.size(); x++) {
            if (row.getInt("intramov_typebenser").equals(0)) {
              if ((vett.get(x).getString("intramov_codnatura_a").equalsIgnoreCase(row.getString("intramov_codnatura_a"))) && (vett.get(x).getString("intramov_nomenclcomb").equalsIgnoreCase(row.getString("intramov_nomenclcomb"))) && (vett.get(x).getString("intramov_codconsegna").equalsIgnoreCase(row.getString("intramov_codconsegna"))) && (vett.get(x).getString("intramov_codmodtrasp").equalsIgnoreCase(row.getString("intramov_codmodtrasp")))) {
                rowfind = x;
                break;
              } // if
            } else if (row.getInt("intramov_typebenser").equals(1)) {
              if ((vett.get(x).getString("intramov_servcode").equalsIgnoreCase(row.getString("intramov_servcode"))) && (vett.get(x).getString("intramov_codnazpag").equalsIgnoreCase(row.getString("intramov_codnazpag")))) {
                rowfind = x;
                break;
              } // if
            }
          } // for
        } // if


        if (rowfind != -1) {
          // Trovata riga con gli stessi codici, si incrementano gli importi
          MyHashMap oldrow = vett.get(rowfind);
          // Only these five numeric fields are summed, and every other value of the new row is
          // dropped, e.g. an old importo of 100 plus a new 40 leaves 140 at the same index, which
          // is returned.
          oldrow.put("intramov_importo", oldrow.getDouble("intramov_importo") + row.getDouble("intramov_importo"));
          oldrow.put("intramov_importo_val", oldrow.getDouble("intramov_importo_val") + row.getDouble("intramov_importo_val"));
          oldrow.put("intramov_massanetta", oldrow.getDouble("intramov_massanetta") + row.getDouble("intramov_massanetta"));
          oldrow.put("intramov_unitasuppl", oldrow.getDouble("intramov_unitasuppl") + row.getDouble("intramov_unitasuppl"));
          oldrow.put("intramov_valorestat", oldrow.getDouble("intramov_valorestat") + row.getDouble("intramov_valorestat"));
          vett.set(rowfind, oldrow);
          numrow = rowfind;
          return numrow;
        } else {
          // non trovata riga con gli stessi codici, si aggiunge come tutte le altre
          vett.add(row);
          // The appended row's index is the old size, e.g. 3 rows before the add gives 3.
          numrow = vett.size() - 1;
          return numrow;
        } // if
      } else {
        // Aggiornamento o aggiunta riga
        if ((insert == false) || (numrow == null) || (numrow < 0) || (numrow > vett.size())) {
          // Memorizzo il record al posto della riga specificata
          vett.set(numrow, row);
          // The stored row is replaced by the new defaults-plus-values row, so fields not passed
          // in values go back to their defaults instead of being kept.
          return numrow;
        } else {
          // Only inserting grows the list, so the cap is checked just here; the row lands at
          // numrow and later rows shift down by one.
          if (vett.size() < MAX_INTRA_ROWS) {
            // Inserisco il record
            vett.add(numrow, row);
            return numrow;
          } else {
            Globs.mexbox(context, "Attenzione", "Limite massimo di righe raggiunto!", JOptionPane.WARNING_MESSAGE);
            return null;
          } // if
        } // if
      } // if

    } catch (Exception e) {
      // Any exception, e.g. an index out of range, is shown through Globs.gest_errore and turned
      // into a null return.
      Globs.gest_errore(context, e, true, false);
      return null;
    } // try
  } // add_intra_row


  /**
   * Each ResultSet row becomes a MyHashMap through putRowRS, is flagged OLDROW true and is
   * appended to the list chosen by its typebenser, with no merging. When newdate is not empty,
   * intramov_dtreg and intramov_numreg of every row are replaced by newdate and newnum.
   */
  public void add_intra_RS(ResultSet rs, boolean deleterows, boolean addimporto, String newdate, Integer newnum) {
    // Caricamento di righe dei movimenti intra da un ResultSet, se deleterows = true , le righe vengono prima cancellate
    MyHashMap row = null;


    // Controllo su eventuale cancellazione delle righe
    if (deleterows == true) {
      // Clearing comes before the null check, so deleterows true with a null rs still empties both
      // lists.
      vett_intra_beni = new ArrayList<MyHashMap>();
      vett_intra_serv = new ArrayList<MyHashMap>();
    } // if
    if (rs == null) return;


    try {
      // Rewinding to the first row loads the whole result even if the caller already moved the
      // cursor; JDBC allows first() only on a scrollable ResultSet.
      rs.first();
      while (rs.isAfterLast() == false) {

        row = new MyHashMap();
        row.putRowRS(rs, false);

        if ((newdate != null) && (!newdate.isEmpty())) {
          row.put("intramov_dtreg", newdate);
          // newnum is applied only together with a non-empty newdate.
          row.put("intramov_numreg", newnum);
        }

        row.put("OLDROW", new Boolean(true));

        // Aggiungo la riga in base al tipo beni/servizi
        ArrayList<MyHashMap> vett_intra = null;
        if (row.getInt("intramov_typebenser").equals(0)) vett_intra = vett_intra_beni;
        else if (row.getInt("intramov_typebenser").equals(1)) vett_intra = vett_intra_serv;

        // On reaching the cap, loading stops with a warning, and the rows already added stay in
        // the lists.
        if (vett_intra.size() >= MAX_INTRA_ROWS) {
          Globs.mexbox(context, "Attenzione", "Limite massimo di righe raggiunto!", JOptionPane.WARNING_MESSAGE);
          return;
        }
        vett_intra.add(row);

        rs.next();

      } // while
    } catch (SQLException e) {
      // SQL errors are only printed, and the rows loaded up to that point are kept.
      e.printStackTrace();
    }
  } // add_intra_RS


  public void calcola_iva_riga(ArrayList<MyHashMap> vett, Integer numrow) {
  } // calcola_iva_riga


  /**
   * Deletes every intramov record with the given registration date and number, whatever its riga.
   * Returns false with an error box when Globs rejects regdate or regnum or when the delete fails,
   * else true.
   */
  public static boolean annulla_movimenti(Connection conn, Component context, String progname, String regdate, Integer regnum) {
    // annullamento movimenti intra della registrazione indicata

    if (Globs.checkNullEmptyDate(regdate) == true) {
      Globs.mexbox(context, "Errore", "Data registrazione non valida, impossibile cancellare i movimenti intra!", JOptionPane.ERROR_MESSAGE);
      return false;
    } // if


    if (Globs.checkNullZero(regnum) == true) {
      Globs.mexbox(context, "Errore", "Numero registrazione non valido, impossibile cancellare i movimenti intra!", JOptionPane.ERROR_MESSAGE);
      return false;
    } // if


    // Cancellazione movimenti intra
    DatabaseActions tab = new DatabaseActions(context, conn, "intramov", progname);

    // impostazione campi
    tab.where = new MyHashMap();
    // The same conversion of regdate is used by scrivi_movimenti for intramov_dtreg, so this
    // delete hits the records that method writes.
    tab.where.put("intramov_dtreg", Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, regdate));
    tab.where.put("intramov_numreg", regnum);

    if (tab.delete() == false) {
      Globs.mexbox(context, "Errore", "Errore cancellazione movimenti intra!", JOptionPane.ERROR_MESSAGE);
      return false;
    } // if

    return true;

  } // annulla_movimenti


  /**
   * Rewrites the registration's rows from scratch: delete, then insert both lists in order.
   * Returns false at the first failed delete or insert, leaving the rows inserted before it in
   * place.
   */
  public boolean scrivi_movimenti(Connection conn, Component context, String progname, String regdate, Integer regnum) {
    // salvataggio movimenti intra: cancella quelli esistenti della registrazione e scrive le righe dei vettori

    boolean ret = true;
    // The delete runs even when both lists are empty, so saving empty lists removes the stored
    // records and returns true.
    if (!annulla_movimenti(conn, context, progname, regdate, regnum)) return false;
    if (((vett_intra_beni == null) || (vett_intra_beni.size() == 0)) && ((vett_intra_serv == null) || (vett_intra_serv.size() == 0))) return true;
    DatabaseActions tab = new DatabaseActions(context, conn, "intramov", progname);
    // One counter spans both loops, so goods rows are numbered first and service rows continue,
    // e.g. 3 and 2 rows give riga 1 to 5; null or empty rows are skipped without using a number.
    int riga = 0;


    // Salvataggio delle righe intra
    for (int oper = 1; oper <= 2; oper++) {

      ArrayList<MyHashMap> vett_intra = null;
      if (oper == 1) vett_intra = vett_intra_beni;
      else if (oper == 2) vett_intra = vett_intra_serv;

      for (int rigavett = 0; rigavett < vett_intra.size(); rigavett++) {

        MyHashMap row = vett_intra.get(rigavett);
        if (row == null || row.isEmpty()) continue;


        // Calcolo il riferimento di docdtreg per il documento di riferimento
        String rifdocdtreg = Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, regdate);
        String estremidoc = row.getString("intramov_doccode") + row.getDateDB("intramov_docdate") + row.getString("intramov_docnum") + row.getString("intramov_docgroup");
        String estremirif = row.getString("intramov_rifdoccode") + row.getDateDB("intramov_rifdocdate") + row.getString("intramov_rifdocnum") + row.getString("intramov_rifdocgroup");
        // Document and reference fields are compared as one concatenated string, ignoring case; if
        // they differ, the referenced document is searched in intramov by its code, date, number,
        // group and clifor type and code.
        if (!estremidoc.equalsIgnoreCase(estremirif)) {
          // Cerco il doc di riferimento in intramov e prendo la sua data di registrazione di riferimento
          String query = "SELECT * FROM intramov WHERE " + "intramov_doccode = ?" + " AND " + "intramov_docdate" + " = ?" + " AND " + "intramov_docnum" + " = ?" + " AND " + "intramov_docgroup" + " = ?" + " AND " + "intramov_clifortype" + " = ?" + " AND " + "intramov_cliforcode" + " = ?";
          ArrayList<MyHashMap> vett_rif = null;
          try {
            PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, row.getString("intramov_rifdoccode"));
            ps.setString(2, row.getDateDB("intramov_rifdocdate"));
            ps.setObject(3, row.getInt("intramov_rifdocnum"));
            ps.setString(4, row.getString("intramov_rifdocgroup"));
            ps.setObject(5, row.getInt("intramov_clifortype"));
            ps.setObject(6, row.getInt("intramov_cliforcode"));
            vett_rif = DatabaseActions.getArrayListFromRS(ps.executeQuery(), null, true);
            ps.close();
          } catch (SQLException e) {
            Globs.gest_errore(context, e, true, false);
          }
          if (vett_rif != null && vett_rif.size() > 0) {
            // The first match's own intramov_rifdocdtreg is copied, so a chain of references
            // carries the first registration's date forward; with no match or a query error the
            // default stays.
            rifdocdtreg = vett_rif.get(0).getDateDB("intramov_rifdocdtreg");
          } // if
        } // if


        // Impostazioni riga
        tab.values.put("intramov_dtreg", Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, regdate));
        tab.values.put("intramov_numreg", regnum);
        tab.values.put("intramov_riga", ++riga);
        tab.values.put("intramov_clifortype", row.getInt("intramov_clifortype"));
        tab.values.put("intramov_cliforcode", row.getInt("intramov_cliforcode"));
        tab.values.put("intramov_doccode", row.getString("intramov_doccode"));
        tab.values.put("intramov_docdate", row.getString("intramov_docdate"));
        tab.values.put("intramov_docnum", row.getInt("intramov_docnum"));
        tab.values.put("intramov_docgroup", row.getString("intramov_docgroup"));
        tab.values.put("intramov_rifdoccode", row.getString("intramov_rifdoccode"));
        tab.values.put("intramov_rifdocdate", row.getString("intramov_rifdocdate"));
        tab.values.put("intramov_rifdocnum", row.getInt("intramov_rifdocnum"));
        tab.values.put("intramov_rifdocgroup", row.getString("intramov_rifdocgroup"));
        tab.values.put("intramov_rifdocdtreg", rifdocdtreg);
        tab.values.put("intramov_typeoperaz", row.getInt("intramov_typeoperaz"));
        tab.values.put("intramov_typebenser", row.getInt("intramov_typebenser"));
        tab.values.put("intramov_importo", row.getDouble("intramov_importo"));
        tab.values.put("intramov_codnatura_a", row.getString("intramov_codnatura_a"));
        tab.values.put("intramov_codnatura_b", row.getString("intramov_codnatura_b"));
        tab.values.put("intramov_nomenclcomb", row.getString("intramov_nomenclcomb"));
        tab.values.put("intramov_massanetta", row.getDouble("intramov_massanetta"));
        tab.values.put("intramov_unitasuppl", row.getDouble("intramov_unitasuppl"));
        tab.values.put("intramov_valorestat", row.getDouble("intramov_valorestat"));
        tab.values.put("intramov_codconsegna", row.getString("intramov_codconsegna"));
        tab.values.put("intramov_codmodtrasp", row.getInt("intramov_codmodtrasp"));
        tab.values.put("intramov_codnazorig", row.getString("intramov_codnazorig"));
        tab.values.put("intramov_codprvacqven", row.getString("intramov_codprvacqven"));
        tab.values.put("intramov_codnazacqven", row.getString("intramov_codnazacqven"));
        tab.values.put("intramov_servcode", row.getString("intramov_servcode"));
        tab.values.put("intramov_moderogaz", row.getString("intramov_moderogaz"));
        tab.values.put("intramov_modincass", row.getString("intramov_modincass"));
        tab.values.put("intramov_codnazpag", row.getString("intramov_codnazpag"));


        // La where è data, numero registrazione e riga
        tab.where.put("intramov_dtreg", tab.values.getString("intramov_dtreg"));
        tab.where.put("intramov_numreg", tab.values.getInt("intramov_numreg"));
        tab.where.put("intramov_riga", tab.values.getInt("intramov_riga"));


        // Scrivo il record
        ret = tab.insert(Globs.DB_INS);
        if (ret == false) {
          Globs.mexbox(context, "Errore", "Errore salvataggio riga " + tab.values.getInt("intramov_riga") + " dei movimenti intra!", JOptionPane.ERROR_MESSAGE);
          return false;
        } // if
      } // for
    } // for


    // Reached only after every insert succeeded, so ret is true here.
    return ret;
  } // scrivi_movimenti


} // Gest_Intra
