package program.contabilitue0;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingWorker;

import program.base.GlobsBase;
import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Clifor;
import program.db.generali.Intermed;
import program.globs.Application;
import program.globs.ConvColumn;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.Lis_Form;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.Popup_Flussi;
import program.globs.anteprima.Print_Export;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;

/**
 * Intrastat data export form: default values, form state, validation,
 * filter building and event listeners.
 */
public class con1200 extends Application {

    class MyTaskPrint extends SwingWorker<Object,Object> {
        private String ret = Globs.RET_OK;

        @Override
        protected void done() {
            baseform.progress.finish();
            try {
                // The worker's result string is passed to end_doc. Failure, cancellation and
                // interruption are reported to end_doc as RET_ERROR or RET_CANCEL instead.
                String ret = (String) get();
                export.end_doc(ret);
            } 
            catch (ExecutionException e) {
                export.end_doc(Globs.RET_ERROR);
                Globs.gest_errore(context,e,true,false);
            } 
            catch (CancellationException e) {
                export.end_doc(Globs.RET_CANCEL);
                Globs.gest_errore(context,e,true,false);
            } 
            catch (InterruptedException e) {
                export.end_doc(Globs.RET_CANCEL);
                Globs.gest_errore(context,e,true,false);
            }
            
            // The semaphore starts with no permits, so anything blocked on acquire waits until
            // this release. It runs on every outcome.
            semaphore.release();
        }
        
        /**
         * Modes 0 to 2 write to the matching progress line, and mode 3 closes the progress
         * display. Other modes are ignored.
         */
        public void setMessage(int mode, String str) {
            switch (mode) {
                case 0:
                    baseform.progress.setmex(0, str);
                    break;
                case 1:
                    baseform.progress.setmex(1, str);
                    break;
                case 2:
                    baseform.progress.setmex(2, str);
                    break;
                case 3:
                    baseform.progress.finish();
                    break;
            }
        }
          
        /**
         * Fills the export parameters from the coordinate rows. Only rows with coordi_object 1 or
         * 2 are used. Object 2 takes the value from the form or the value maps, and the first
         * match in this order wins. Object 1 reads the column named by the parameter from dati. A
         * parameter that matches nothing is stored as DEF_STRING.
         */
        public void setta_dati(ResultSet rs_coordi, ResultSet dati) {
            try {
                String param = Globs.DEF_STRING, valore = Globs.DEF_STRING;
                
                for (rs_coordi.first() ; !rs_coordi.isAfterLast() ; rs_coordi.next()) {
                    param = Globs.DEF_STRING;
                    valore = Globs.DEF_STRING;
                    if (rs_coordi.getInt("coordi_object") >= 1 && rs_coordi.getInt("coordi_object") <= 2) {
                        param = rs_coordi.getString("coordi_param");

                        if (rs_coordi.getInt("coordi_object") == 2) { // setto direttamente il valore
                            if (param.equalsIgnoreCase("DFPERIODO"))
                                valore = cmb_vett.get("dfperiodo").getSelectedItem().toString();
                            else if (param.equalsIgnoreCase("ANNOELAB"))
                                valore = txt_vett.get("annoelab").getText();
                            else if (param.equalsIgnoreCase("TYPEDATI"))
                                valore = cmb_vett.get("typedati").getSelectedItem().toString();
                            else if (FF_VALUES.containsKey(param))
                                valore = FF_VALUES.get(param).toString();
                            else if (CT_VALUES.containsKey(param))
                                valore = CT_VALUES.get(param).toString();
                            else if (CC_VALUES.containsKey(param))
                                valore = CC_VALUES.get(param).toString();
                            else if (CR_VALUES.containsKey(param))
                                valore = CR_VALUES.get(param).toString();
                            else if (CF_VALUES.containsKey(param))
                                valore = CF_VALUES.get(param).toString();
                            else if (param.equalsIgnoreCase("RIGACORPOPROG")) // Progressivo Riga
                                valore = (dati != null ? String.valueOf(dati.getRow()) : valore);
                        }
                        else {
                            if (dati != null) {
                                valore = ConvColumn.convIntValues(param, dati.getString(param));
                            }
                        }

                        // coordi_type 1 goes to vettdf. Every other type goes to vettdc.
                        if (rs_coordi.getInt("coordi_type") == 1) // DF
                            export.vettdf.put(param, valore);    
                        else // DC
                            export.vettdc.put(param, valore);    
                    }
                }
            } 
            catch (SQLException e) {
                Globs.gest_errore(context,e,true,false);
            }
        }

    }
    
  /**
   * This source identifier.
   */
    private String progname="con0550";
 /**
   * The identifier of the main table for the data management.
   */  
    private String tablename = "intramov";
        
    public Connection conn = null;

    private MyFocusListener focusListener = new MyFocusListener();
    private String WHERE = null;
    private MyHashMap intermed = null;
    /**
     * No initial permits, so acquire blocks until a worker's done() releases one.
     */
    private final Semaphore semaphore = new Semaphore(0);
    private JFileChooser fc = new JFileChooser();
    private MyHashMap FF_VALUES = null;
    private MyHashMap CT_VALUES = null;
    private MyHashMap CC_VALUES = null;
    private MyHashMap CR_VALUES = null;
    private MyHashMap CF_VALUES = null;
    private String[] TIPOSTAMPA_ITEMS = {"Comunicazione Intrastat"};
    private String[] DFPERIODO_TYPE_ITEMS = {"Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno", "Luglio",
            "Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre", "1\u00b0 Trimestre", "2\u00b0 Trimestre",
            "3\u00b0 Trimestre", "4\u00b0 Trimestre"};
    private String[] TYPEDATI_TYPE_ITEMS = {"Fatture Emesse e Ricevute", "Solo Fatture Emesse", "Solo Fatture Ricevute"};
    private String[] NCPERIODO_ITEMS = {"In base al periodo corrente", "Riferite al Mese precedente",
            "Riferite al Trimestre precedente"};
    private String[] TYPEDATI_ACQVEN_ITEMS = {"Dati Fiscali e Statistici", "Solo dati Fiscali", "Solo dati Statistici"};
    private String[] ORDERBY_ITEMS = {"Disposizione dati nel file XML", "Data registrazione e protocollo iva",
            "Data registrazione e num. prima nota"};
    public Lis_Form baseform = null;
    private Print_Export export = null;
    private Popup_Flussi flussi = null;

  /**
   * The constructor.
   */
  public con1200(Gest_Lancio gl, String arg) {
    // If the connection fails, the constructor returns before any initialization, so the form is
    // left unbuilt.
    conn = Globs.DB.connetti(Database.DBAZI,Database.multiConn);
    if (conn==null) {
      Globs.mexbox(context, "Errore", "Errore nella connessione al Database!",0);
      return;
    }

    this.gl = gl;
	/** ///////// INIZIO INIZIALIZZAZIONE CAMPI ///////////////// */
    gc = new Gest_Color(gl.applic);
    
    // The components must exist before colors, events and defaults are applied to them.
    initialize();
  
    gc.setComponents(this);
    settaeventi();        
    settaPredef();
    
    // AGGIUNGERE GESTIONE GUI E CAMPI ESCLUSIVAMENTE DOPO LA INIT LISFORM    
    btn_vett.get("docpdfvis").setVisible(false);
    btn_vett.get("telemcheck").setVisible(false);
  }

  /**
   * This method preset some graphic components.
   */
    @Override
  public void settaPredef() {
    Calendar datecurr = Calendar.getInstance(); // data corrente
    
    if (txt_vett.get("annoelab").isVisible())
        txt_vett.get("annoelab").setMyText(Globs.AZIENDA.getString("azienda_annogest"));
    
    if (txt_vett.get("dtflusso").isVisible())
        txt_vett.get("dtflusso").setMyText(Globs.calendartochar(datecurr,Globs.DATE_VIS,Globs.TYPE_DATE));
    
    // Calendar.MONTH is zero-based, so in May (4) index 3, "Aprile", is selected. In January and
    // February the combo keeps its initial selection.
    int mese = datecurr.get(Calendar.MONTH);
    if (mese > 1) {
        mese--;
        cmb_vett.get("dfperiodo").setSelectedIndex(mese);  // carico comunque il mese solare precedente all'attuale
    }
    cmb_vett.get("predisp").setSelectedIndex(Globs.AZIENDA.getInt("azienda_compredisp")); // 1 Terzo, 0 Contribuente
    txt_vett.get("intermediario").setText(Globs.AZIENDA.getString("azienda_comintermed") ); 
    txt_vett.get("intrasezdog").setText(Globs.AZIENDA.getString("azienda_intra_sezdog")); 
    txt_vett.get("utabil").setText(Globs.AZIENDA.getString("azienda_intra_utabil")); 
    
    // The progressive counter starts at 1.
    txt_vett.get("gioprg").setText("1");
    
    settacampi(Globs.MODE_NOPRINT, true);
    gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);    
  }
 
  /**
   * Maps the period combo to a month number from 1 to 12. Months give their index plus one, and
   * each quarter gives its last month; for example "2° Trimestre" is index 13, so id 14, returned
   * as 6.
   */
  private int getIdPeriodo() {
      int id = (cmb_vett.get("dfperiodo").getSelectedIndex()+1);
      
      // Se id == 13, 14, 15, 16 è un trimestre
      
      if (id == 13) { // MARZO
          id = 3;
      }
      else if (id == 14) { // GIUGNO
          id = 6;
      }
      else if (id == 15) { // SETTEMBRE
          id = 9;
      }
      else if (id == 16) { // DICEMBRE
          id = 12;
      }
      
      return id;
  }
  
    public String getOrderByCol() {
        String col = Globs.DEF_STRING; 

        // Only the first print type has a sort order. Any other index returns DEF_STRING.
        if (cmb_vett.get("tipostampa").getSelectedIndex() == 0)
            col = "intramov_clifortype,intramov_cliforcode,intramov_dtreg,intramov_numreg";
        else {
            cmb_vett.get("tipostampa").getSelectedIndex();
        }
        
        return col;
    }

  /**
   * This method set active/inactive the graphic components. It is called by the Gest_Lancio
   * and it is overriding the previous setting.
   * See setta_struttura in Gest_Lancio for further information.
   */
    @Override
  public void settaStato() {
    // All labels, text fields, buttons and combos follow baseform.stato_dati. Gest_Lancio then
    // applies its own state settings over them.
    for (Map.Entry<String,MyLabel> entry : lbl_vett.entrySet())
      entry.getValue().setEnabled(baseform.stato_dati);
    for (Map.Entry<String,MyTextField> entry : txt_vett.entrySet()) {
      entry.getValue().setEnabled(baseform.stato_dati);
    }
    for (Map.Entry<String,MyButton> entry : btn_vett.entrySet())
        entry.getValue().setEnabled(baseform.stato_dati);
    for (Map.Entry<String,MyComboBox> entry : cmb_vett.entrySet())
      entry.getValue().setEnabled(baseform.stato_dati);

    gl.setKeysData(Gest_Lancio.OPT_STATE, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);
  }

  /**
   * This method associate the label value to the correspondent textfield number identifier.
   * If comp is null all the textfield are considered.
   */
    @Override
  public void settaText(Component comp) {
    // --------> CONTROLLO SE L'INTERMEDIARIO E' PRESENTE
    if (comp==null || comp.equals(txt_vett.get("intermediario")) && txt_vett.get("intermediario").isTextChanged() ) {
        Intermed.findrecord_obj(txt_vett.get("intermediario"), lbl_vett.get("intermediario"), Globs.DEF_STRING);
    }
  }


  /**
   * This method set the correct opening mode of the form.
   */
  @Override
  public void settacampi(int openmode, boolean settaval) {
    // This can be called before the form exists. settaStato runs whether or not the mode change
    // succeeds, but the labels are refreshed only on success.
    if (baseform == null) return;
    boolean ret = baseform.setOpenMode(openmode, settaval);
    if (!ret) {
      settaStato();
      return;
    }
    settaStato();
    settaText(null);
  }

  /**
   * This method check the key fields.
   */
  @Override
  public Boolean checkChiavi() {
    return true;
  }

  /**
   * This method check the data fields.
   */
    @Override
  public Boolean checkDati() {
    // Controllo Anno di riferimento
    if ( ( txt_vett.get("annoelab").getInt().equals( Globs.DEF_INT ) ) ) {  
      Globs.mexbox(context,"Attenzione","Anno di riferimento non valido!",2);
      baseform.setFocus( txt_vett.get("annoelab") );
      return false;
    }
    
    // The intermediary record is loaded on every check. It is required only when predisp is 1.
    intermed = DatabaseActions.getMyHashMapFromRS(Intermed.findrecord( txt_vett.get("intermediario").getText() ));
    
    // Se l'intermediario DEVE presentare la dichiarazione
    if (cmb_vett.get("predisp").getSelectedIndex() == 1) { // Predisposizione 0 Contribuente 1 Incaricato alla trasmissione
        if (intermed == null) {
            Globs.mexbox(context,"Attenzione","Codice intermediario non valido!",2);
            baseform.setFocus( txt_vett.get("intermediario") );
            return false;
        } 
        else {
            // An intermediary needs at least one of the fiscal code or the VAT number.
            if (intermed.getString("intermed_ragcf").isEmpty() && intermed.getString("intermed_ragpiva").isEmpty()) {
                Globs.mexbox(context,"Attenzione","Codice fiscale / Partita IVA dell'intermediario non valido!",2);
                baseform.setFocus( txt_vett.get("intermediario") );
                return false;
            }
        }
    }
    else {
        // When the company files for itself, its VAT number and its fiscal code are both required.
        if (Globs.AZIENDA.getString("azienda_ragpiva").isEmpty()) {
            Globs.mexbox(context,"Attenzione","Partita IVA in anagrafica azienda non valida!",2);
            baseform.setFocus( cmb_vett.get("predisp") );
            return false;
        }

        if (Globs.AZIENDA.getString("azienda_ragcf").isEmpty()) {
            Globs.mexbox(context,"Attenzione","Codice fiscale in anagrafica azienda non valido!",2);
            baseform.setFocus( cmb_vett.get("predisp") );
            return false;
        }
    }
    
    // A non-zero fiscarica value is also the index into AZIENDA_FISCARICA_ITEM, and it requires
    // the fiscal code of that person.
    if ( ( Globs.AZIENDA.getInt("azienda_fiscarica") > 0) && Globs.AZIENDA.getString("azienda_fiscf").isEmpty()) {
       Globs.mexbox(context,"Attenzione","Codice fiscale del " + GlobsBase.AZIENDA_FISCARICA_ITEM[Globs.AZIENDA.getInt("azienda_fiscarica")] + " in anagrafica azienda non valido!",2);
       baseform.setFocus( cmb_vett.get("predisp") );
       return false;
    }
    
    return true;
  }

  /**
   * This method sets all the additional filters in the SQL where condition.
   */
  public String setta_filtri(ArrayList<String> sel_filters, int typedoc) {
    String tmp_where = "";
    String ret_filters = "";
    ArrayList<String[]> tmp_vett = new ArrayList<String[]>();    
    String popfilter = null;
    WHERE = Globs.DEF_STRING;
    
    Calendar dateiniz = Calendar.getInstance();
    Calendar datefine = Calendar.getInstance();

    // Indices 0 to 11 are single months and match Calendar's zero-based MONTH directly. Indices 12
    // to 15 are quarters.
    if (cmb_vett.get("dfperiodo").getSelectedIndex() <= 11) {
            dateiniz.set( txt_vett.get("annoelab").getInt(), cmb_vett.get("dfperiodo").getSelectedIndex(), 1);    
            // The end date is first moved to day 1 of the target month, so getActualMaximum reads
            // that month's length. Setting the last day straight away from today's date could roll
            // over into the next month.
            datefine.set( txt_vett.get("annoelab").getInt(), cmb_vett.get("dfperiodo").getSelectedIndex(), 1);    
            datefine.set( txt_vett.get("annoelab").getInt(), cmb_vett.get("dfperiodo").getSelectedIndex(), datefine.getActualMaximum(Calendar.DATE));
    }
    else {
        int meseiniz = 0;
        
        if (cmb_vett.get("dfperiodo").getSelectedIndex() == 12)
            meseiniz = 0;
        else if (cmb_vett.get("dfperiodo").getSelectedIndex() == 13)
           meseiniz = 3;   
        else if (cmb_vett.get("dfperiodo").getSelectedIndex() == 14)
            meseiniz = 6;
        else if (cmb_vett.get("dfperiodo").getSelectedIndex() == 15)
            meseiniz = 9;
        
        dateiniz.set( txt_vett.get("annoelab").getInt(), meseiniz, 1);    
        // The quarter ends two months after its start; for index 13 the range is 1 April to 30
        // June of the year entered.
        datefine.set( txt_vett.get("annoelab").getInt(), meseiniz+2, 1);    
        datefine.set( txt_vett.get("annoelab").getInt(), meseiniz+2, datefine.getActualMaximum(Calendar.DATE));            
    }
    
    // Every clause is prefixed with the @AND placeholder, so clauses can be added in any order.
    // The two date bounds are always added first, so there is always a clause for the first
    // placeholder to become WHERE.
    WHERE = WHERE.concat(" @AND intramov_dtreg >= '" + Globs.calendartochar(dateiniz,Globs.DATE_DBS,Globs.TYPE_DATE) + "'");  
    WHERE = WHERE.concat(" @AND intramov_dtreg <= '" + Globs.calendartochar(datefine,Globs.DATE_DBS,Globs.TYPE_DATE) + "'");  
    
    if (cmb_vett.get("typedati").getSelectedIndex() == 1) { // Solo Emesse
        WHERE = WHERE.concat(" @AND intramov_clifortype = " + Clifor.TYPE_CLI);  
    }
    else if (cmb_vett.get("typedati").getSelectedIndex() == 2) { // Solo Ricevute
        WHERE = WHERE.concat(" @AND intramov_clifortype = " + Clifor.TYPE_FOR);  
    }  
    
    // With typedoc 0, rows are kept when they have no reference document date or when that date
    // falls inside the period. With typedoc 1, rows are kept only when the reference date is set,
    // lies outside the period, points to a different document, and tabdoc_typedoc is 7 or 8. Any
    // other typedoc adds no clause here.
    if (typedoc == 0) {
        WHERE = WHERE.concat(" @AND (intramov_rifdocdtreg = '" + Globs.DEF_DATE + "'");
        WHERE = WHERE.concat(" OR (intramov_rifdocdtreg >= '" + Globs.calendartochar(dateiniz,Globs.DATE_DBS,Globs.TYPE_DATE) + "'" + 
                             " AND " + "intramov_rifdocdtreg" + " <= '" + Globs.calendartochar(datefine,Globs.DATE_DBS,Globs.TYPE_DATE) + "'))");      
    }
    else if (typedoc == 1) {
        WHERE = WHERE.concat(" @AND intramov_rifdocdtreg <> '" + Globs.DEF_DATE + "'");
        WHERE = WHERE.concat(" @AND (intramov_rifdocdtreg < '" + Globs.calendartochar(dateiniz,Globs.DATE_DBS,Globs.TYPE_DATE) + "'" + 
                             " OR " + "intramov_rifdocdtreg" + " > '" + Globs.calendartochar(datefine,Globs.DATE_DBS,Globs.TYPE_DATE) + "')");     

        WHERE = WHERE.concat(" @AND intramov_rifdoccode <> intramov_doccode"); 
        WHERE = WHERE.concat(" @AND (tabdoc_typedoc = 7 OR tabdoc_typedoc = 8)"); 
    }
  
    // Each fixkeys entry holds a column name and a list of operator/value pairs. Each pair adds
    // one clause with the value in quotes.
    if (gl.fixkeys != null) 
      for (Map.Entry<String,Object> entry : gl.fixkeys.entrySet()) {
        tmp_vett = (ArrayList<String[]>)entry.getValue();
        for (int x=0;x<tmp_vett.size();x++)
          WHERE = WHERE.concat(" @AND " + entry.getKey() + " " + tmp_vett.get(x)[Gest_Lancio.PAR_OPER] + " '" + tmp_vett.get(x)[Gest_Lancio.PAR_VALUE] + "'");
      }

    // Sostituisco
    WHERE = WHERE.replaceFirst("@AND", "WHERE");      
    WHERE = WHERE.replaceAll("@AND", "AND");      

    ret_filters = ret_filters.replaceFirst("@AND", "WHERE");      
    ret_filters = ret_filters.replaceAll("@AND", "AND");      

    return ret_filters;
  }
 /**
   * This class handles the action only for the toolbar pressed events.
   */
  private class TBListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // its a only a global call back. Must implement particular actions case by case            
            if (e.getSource()==baseform.getToolBar().btntb_progext) {
                // The extension button opens ges0000 only when the intermediary field has focus.
                // Focus then goes back to the component that had it.
                if (getCompFocus() == txt_vett.get("intermediario")) {
                    MyClassLoader.execPrg(context, "ges0000","",Gest_Lancio.VISMODE_DLG);
                }
                getCompFocus().requestFocusInWindow();
            }
            else {
                // Every other toolbar button is passed to the shared toolbar handler, which
                // receives this form, its connection and progname.
                baseform.getToolBar().esegui(con1200.this, conn, (JButton)e.getSource(), progname);
            }
        }
  }
  
  class MyFocusListener implements FocusListener {
    @Override
    public void focusGained(FocusEvent fe) {
    }
    
    @Override
    public void focusLost(FocusEvent fe) {
        if (fe.getSource() instanceof MyTextField) {
            MyTextField txt = (MyTextField)fe.getSource();
            if (txt == null) return;
        }

        // Leaving any field refreshes the description label linked to it. For now only the
        // intermediary field is handled.
        settaText(fe.getComponent());
    }
  }

}
