/*
 * Provides a Swing maintenance screen for one row of the macconfez table: a package article code
 * as key, ten section codes with piece quantities, ten component codes with quantities, a UCC/EAN
 * 128 table code and free notes. The constructor opens a connection, builds the form in
 * initialize, wires listeners in settaeventi and then calls settacampi in view mode. settacampi
 * copies the selected Gest_Table row into the field maps, settaText fills the description labels,
 * and settaStato sets which fields are enabled. Toolbar buttons reach TBListener, which passes
 * most of them to the toolbar's esegui. That path can call back checkChiavi, checkDati and
 * scriviDB.
 */
package program.macellazione.sezconf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Barcode128;
import program.db.aziendali.Macconfez;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Gest_Table;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.vari.Main;

public class sez0060 extends Application {
   
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Program name given to DatabaseActions and to the main list parameters; tablename below is the
   * table both read and write.
   */
  private String progname = "sez0060";
  private String tablename = "macconfez";
  
  public Connection conn = null;
  /**
   * One listener instance shared by the key field and by the fields registered through
   * baseform.setDatiFocus, so any of them losing focus reruns settaText for that component.
   */
  private MyFocusListener focusListener = new MyFocusListener();
  
  /**
   * Stays null when the constructor returns early on a failed connection; settacampi checks for
   * that and does nothing.
   */
  public Gest_Form baseform = null;
  
  
  
  private String esempio() {
    return null;
  }
     
  
  
  /**
   * Runs setup in a fixed order: connect, store the launcher, build the GUI, apply colours, attach
   * listeners, then load data. On a null connection it shows an error and returns, leaving gl, gc
   * and baseform unset.
   */
  public sez0060(Gest_Lancio gestlanc, String comefunziona) {
    /// Connessione al Database
    conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
    if (conn == null) {
      // Errore di connessione al DB
      Globs.mexbox(context, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    
    /// Identificatore del programma
    gl = gestlanc;  
    // initialize must run before gc.setComponents and settaeventi, because it creates baseform and
    // fills txt_vett, btn_vett and lbl_vett, which those calls read.
    gc = new Gest_Color(gl.applic);          
    

    /// Creo Grafica
    initialize();
    
    /// Setto Colori
    gc.setComponents(this);

    
    /// Setta listeners
    settaeventi();
    
        
    /// Selezioni Iniziali
    settacampi(Globs.MODE_VIS, true);
  }
  
  
  
  /**
   * Because && binds tighter than ||, a null component refreshes every label without checking
   * isTextChanged. A real component refreshes only the field it matches, and only if that field's
   * text changed. Section and component labels use the same map key as their code field.
   */
  public void settaText(Component comp) {
    // Metodo Utilizzato verificare la corrispondenza da codice articolo a Descrizione Articolo 
      
      if (comp == null || comp.equals(txt_vett.get("macconfez_codeconf")) && txt_vett.get("macconfez_codeconf").isTextChanged()) {
        Anapro.findrecord_obj(conn, txt_vett.get("macconfez_codeconf"), lbl_vett.get("anapro_descript"), null);
      }
      
      // Example: focus leaving macconfez_sezcode_3 after an edit matches only when x is 3, so one
      // lookup runs and fills the label stored under that same key.
      for (int x=1; x <= 10; x++) {
        if (comp == null || comp.equals(txt_vett.get("macconfez_sezcode_"+x)) && txt_vett.get("macconfez_sezcode_"+x).isTextChanged()) {
          Anapro.findrecord_obj(conn, txt_vett.get("macconfez_sezcode_"+x), lbl_vett.get("macconfez_sezcode_"+x), null);
        }
      }
      for (int x=1; x <= 10; x++) {
        if (comp == null || comp.equals(txt_vett.get("macconfez_compcode_"+x)) && txt_vett.get("macconfez_compcode_"+x).isTextChanged()) {
          Anapro.findrecord_obj(conn, txt_vett.get("macconfez_compcode_"+x), lbl_vett.get("macconfez_compcode_"+x), null);
        }
      }
      
  }  
  
  
  
  /**
   * The key code field and its list button follow baseform.stato_keys. Every other text field,
   * combo, check box, text area and button follows baseform.stato_dati.
   */
  public void settaStato() {
    // Riabilita gli oggetti disabilitati in seguito al settacampi()
    
    
    for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
      // Campi
      if (entry.getKey().equalsIgnoreCase("macconfez_codeconf")) {
        entry.getValue().setEnabled(baseform.stato_keys);
      } else {
        entry.getValue().setEnabled(baseform.stato_dati);
      }
    }
    for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
      entry.getValue().setEnabled(baseform.stato_dati);
    }
    for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
      entry.getValue().setEnabled(baseform.stato_dati);
    }
    for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
      entry.getValue().setEnabled(baseform.stato_dati);
    }
    for (Map.Entry<String, MyButton> entry : btn_vett.entrySet()) {
      if (entry.getKey().equalsIgnoreCase("macconfez_codeconf")) {
        entry.getValue().setEnabled(baseform.stato_keys);
      } else {
        entry.getValue().setEnabled(baseform.stato_dati);
      }
    }
    
    
    // Passes every component map to the launcher after the enable flags are set, with the OPT_NULL
    // option.
    gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);
    
  }
 
  
  
  /**
   * When setOpenMode returns false, the fields are left as they are and only their enabled state
   * is refreshed.
   */
  public void settacampi(int openmode, boolean settaval) {
    if (baseform == null) 
      return;
    
    /// SETTA I CAMPI IN VISAULIZAZIONE O MODIFICA (OPENMODE)
    boolean ret = baseform.setOpenMode(openmode, settaval);
    if (!ret) {
      settaStato();
      return;
    }

    
    // Any failure while filling the fields still ends in settaStato, so the enabled state stays
    // consistent, and the error goes to Globs.gest_errore.
    try {
      
      
      // SE CI SONO DATI DA PRENDERE RIPORTA I DATI IN BASE AI CAMPI
      MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
      // With no selected row, baseform.puli is forced to true so every loop below clears its
      // fields instead of reading a null row.
      if (row == null)
        baseform.puli = true;
      
        

      // Fields are filled by map key, so each key must match a column name in the selected row.
      // Text fields use setMyText here but plain setText when clearing.
      for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
        if (!baseform.puli) {
          entry.getValue().setMyText(row.getString(entry.getKey()));
        } else {
          entry.getValue().setText("");
        }
      }
      for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
        if (!baseform.puli) {
          // Combo boxes hold the stored integer directly as their selected index; clearing selects
          // index 0.
          entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
        } else {
          entry.getValue().setSelectedIndex(0);
        }
      }
      for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
        if (!baseform.puli) {
          entry.getValue().setSelected(row.getBoolean(entry.getKey()));
        } else {
          entry.getValue().setSelected(false);
        }
      }
      for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
        if (!baseform.puli) {
          entry.getValue().setText(row.getString(entry.getKey()));
        } else {
          entry.getValue().setText("");
        }
      }
      
      // Runs after the fields are filled so that the lookups see the codes just loaded.
      settaText(null);  // SETTA LE TEXT PER I CAMPI AGGIUNTIVI NON PRESI DALLA TABELLA PRINCIPALE
      
      // Called last because the fill loops above do not touch the enabled flags.
      settaStato();
      
      
    } catch (Exception e) {
      settaStato();
      Globs.gest_errore(context, e, true, true);
    }

  }
  
  
  
  /**
   * Validates the key before the toolbar continues. An empty article code shows a warning, puts
   * focus back on the field and returns false.
   */
  public Boolean checkChiavi() {
    /// Controllo che nessun campo chiave sia vuoto
    if (txt_vett.get("macconfez_codeconf").getText().isEmpty()) {
      Globs.mexbox(context, "Attenzione", "Il codice articolo della confezione non può essere vuoto", JOptionPane.WARNING_MESSAGE);
      txt_vett.get("macconfez_codeconf").requestFocusInWindow();
      return false;
    }
    
    
    
    ArrayList<String> val_keys = new ArrayList<>();
    val_keys.add(txt_vett.get("macconfez_codeconf").getText());
    // Passes the entered key to the toolbar's check-new action. The method then returns true
    // whatever that action does.
    baseform.getToolBar().esegui(this, conn, baseform.getToolBar().btntb_checknew, gest_table, val_keys);
    

    return true;
  }
  
  
  
  /**
   * Only the first section code is required; rows 2 to 10 and all component rows may stay empty.
   */
  public Boolean checkDati() {
    /// Controllo campi obbligatori
    String msg = "Campo Obbligatorio";

    // Quantities are not checked here, so a row can have a code with an empty quantity or a
    // quantity with no code.
    if (txt_vett.get("macconfez_sezcode_1").getText().isEmpty()) {
      Globs.mexbox(context, "Codice Articolo Sezione", msg, JOptionPane.ERROR_MESSAGE); 
      txt_vett.get("macconfez_sezcode_1").requestFocusInWindow();
      return false;
    }
    
    return true;
  }
  
  
  
  /**
   * Builds one DatabaseActions call with 43 values: the key, ten section code and quantity pairs,
   * ten component code and quantity pairs, the UCC table code and the notes.
   */
  public Boolean scriviDB() {
    boolean ret = false;
    
    // Uso DatabaseActions per scrivere sul DB
    // CAMPI NON DI TIPO STRINGA PASSARE NEI VALUES E WHERE L'OGGETTO
    DatabaseActions tab = new DatabaseActions(context, conn, tablename, progname);
  

    tab.values.put("macconfez_codeconf", txt_vett.get("macconfez_codeconf").getText());
    for (int x=1; x <= 10; x++) {
      tab.values.put("macconfez_sezcode_"+x, txt_vett.get("macconfez_sezcode_"+x).getText());
      // Quantities are put in as doubles from getDouble rather than as text, following the rule
      // above for non-string columns.
      tab.values.put("macconfez_sezqta_"+x, txt_vett.get("macconfez_sezqta_"+x).getDouble());
    }
    for (int x=1; x <= 10; x++) {
      tab.values.put("macconfez_compcode_"+x, txt_vett.get("macconfez_compcode_"+x).getText());
      tab.values.put("macconfez_compqta_"+x, txt_vett.get("macconfez_compqta_"+x).getDouble());
    }
    
    
    
    tab.values.put("macconfez_tabucc128", txt_vett.get("macconfez_tabucc128").getText());

    

    tab.values.put("macconfez_note", txa_vett.get("macconfez_note").getText());

    
    /// KEY
    tab.where.put("macconfez_codeconf", txt_vett.get("macconfez_codeconf").getText());
    
    
    
    
    /// ESEGUO INSERT
    ret = tab.insert(Globs.DB_ALL);
    
    
    // Returns the result of tab.insert(Globs.DB_ALL), with the package code as the only where key.
    return ret;
  }

  
  
  
  /**
   * Sends toolbar clicks by source button. Three buttons are handled here and the rest go to the
   * toolbar's esegui.
   */
  private class TBListener implements ActionListener {
    
    @Override
    public void actionPerformed(ActionEvent e) {
      // The personal check-new button sets all ten section quantities to 1; component quantities
      // are left as they are.
      if (e.getSource() == baseform.getToolBar().btntb_checknew_pers) {
        
        // QUANTITA IMPOSTATA A 1 SU TUTTI I CAMPI
        for (int x=1; x <= 10; x++)
          txt_vett.get("macconfez_sezqta_"+x).setText("1");
        
      } else if (e.getSource() == baseform.getToolBar().btntb_progext) {
        
        // The external-program button picks a program from the field that has focus: ges0400 for
        // the package, section and component code fields, and ges0417 for the UCC table field.
        if (getCompFocus() == txt_vett.get("macconfez_codeconf")) {
          MyClassLoader.execPrg(context, "ges0400", "", gl.VISMODE_DLG);
        } else if (getCompFocus() == txt_vett.get("macconfez_tabucc128")) {
          MyClassLoader.execPrg(context, "ges0417", "", gl.VISMODE_DLG);
        } else {
          // Two separate loops check section and component fields. A focused field matches at most
          // one entry, so ges0400 opens once.
          for (int x=1; x <= 10; x++) {
            if (getCompFocus() == txt_vett.get("macconfez_sezcode_"+x)) {
              MyClassLoader.execPrg(context, "ges0400", "", gl.VISMODE_DLG);  
            }
          }
          for (int x=1; x <= 10; x++) {
            if (getCompFocus() == txt_vett.get("macconfez_compcode_"+x)) {
              MyClassLoader.execPrg(context, "ges0400", "", gl.VISMODE_DLG);  
            }
          }
        }
        
        // After the external program returns, focus goes back to the field that chose it.
        getCompFocus().requestFocusInWindow();
             
      } else if (e.getSource() == baseform.getToolBar().btntb_findlist) {
        ////////////////// AZIONI EFFETTUATE SULLA LISTA
        HashMap<String, String> valoresel = Macconfez.lista(conn, gl.applic, "Lista Sezioni Carni", null);
        // An empty map means the list was closed with no choice, and the table keeps its current
        // filter.
        if (valoresel.size() != 0) {
          if (!valoresel.get("macconfez_codeconf").isEmpty()) {
            // Filters the main table to the chosen package code, then reloads it in view mode from
            // row 0.
            gest_table.DB_FILTRO = " @AND macconfez_codeconf = '"+valoresel.get("macconfez_codeconf")+"'";
            gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
          }
        }
      } else {
        // Only Save receives the current key list; every other forwarded button gets null.
        ArrayList<String> val_keys = null;
        if (e.getSource() == baseform.getToolBar().btntb_salva) {
          val_keys = new ArrayList<>();
          val_keys.add(txt_vett.get("macconfez_codeconf").getText());
        }
        // Uses sez0060.this because plain this here is the listener, not the form.
        baseform.getToolBar().esegui(sez0060.this, conn, (JButton)e.getSource(), gest_table, val_keys);
      }

    }
  }  
  
  
  /**
   * Must run after initialize, since every map lookup here expects the keys created there.
   */
  public void settaeventi() {
    // DEFINISCO I FOCUS LISTENERS
    baseform.setDatiFocus(focusListener);
    
    // Links the key list button to the key text field and to the anapro_descript label that
    // settaText fills.
    Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get("macconfez_codeconf"), txt_vett.get("macconfez_codeconf"), null, null, lbl_vett.get("anapro_descript"));
    
    btn_vett.get("macconfez_tabucc128").addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        txt_vett.get("macconfez_tabucc128").requestFocusInWindow();
        
        // Lists the barcode128 table codes once each: GROUP BY removes duplicate codes and the
        // WHERE skips rows holding Globs.DEF_STRING.
        ListParams lp = new ListParams("barcode128");
        lp.LARGCOLS = new Integer[] {250};
        lp.NAME_COLS = new String[] {"Codice Tabella"};
        lp.DB_COLS = new String[] {"barcode128_codetab"};
        lp.GROUPBY = " GROUP BY barcode128_codetab";
        lp.WHERE = " @AND barcode128_codetab <> '"+Globs.DEF_STRING+"'";
        HashMap<String, String> valoresel = Barcode128.lista(conn, gl.applic, "Lista Tabella Barcode UCC/128", lp);
        // An empty result means nothing was chosen, and the field keeps its value; otherwise a
        // non-empty code replaces the field text.
        if (valoresel.size() == 0) 
          return;
        if (!valoresel.get("barcode128_codetab").isEmpty()) 
          txt_vett.get("macconfez_tabucc128").setText(valoresel.get("barcode128_codetab"));
      }
    });
    
    // Gives the same button, text field and label wiring to each of the ten section rows, and in
    // the next loop to the ten component rows.
    for (int x=1; x <= 10; x++) 
      Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get("macconfez_sezcode_"+x), txt_vett.get("macconfez_sezcode_"+x), null, null, lbl_vett.get("macconfez_sezcode_"+x));
    
    for (int x=1; x <= 10; x++) {
      Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get("macconfez_compcode_"+x), txt_vett.get("macconfez_compcode_"+x), null, null, lbl_vett.get("macconfez_compcode_"+x));
    }
    
    
    /// Aggiungo il Focus Listener
    txt_vett.get("macconfez_codeconf").addFocusListener(focusListener);
    
    /// Aggiungo il KEY Listener sul codice per confermare il tasto invio
    txt_vett.get("macconfez_codeconf").addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        ;
      }
      public void keyTyped(KeyEvent e) {
        ;
      }
      public void keyPressed(KeyEvent e) {
        // Enter in the key field runs the key check at once, without waiting for focus to move.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          checkChiavi();
        }
      }
    });
    
    

    
       
    // Setto anche codice programma esterno sulla text a fianco
    Globs.gest_event(txt_vett.get("macconfez_codeconf"), btn_vett.get("macconfez_codeconf"), baseform.getToolBar().btntb_progext);
    
    // Links every section and component code field to the external-program button so that
    // TBListener can find the focused field.
    for (int x=1; x <= 10; x++) 
      Globs.gest_event(txt_vett.get("macconfez_sezcode_"+x), btn_vett.get("macconfez_sezcode_"+x), baseform.getToolBar().btntb_progext);

    for (int x=1; x <= 10; x++) 
      Globs.gest_event(txt_vett.get("macconfez_compcode_"+x), btn_vett.get("macconfez_compcode_"+x), baseform.getToolBar().btntb_progext);
    
    
  
    // The UCC table field gets the same link, which makes the progext branch open ges0417 for it.
    Globs.gest_event(txt_vett.get("macconfez_tabucc128"), btn_vett.get("macconfez_tabucc128"), baseform.getToolBar().btntb_progext);
    
    
    
  }  
  
  
  
  // /////////////////////////////////////////////////////////////////////////////////////////////////////
  // FOCUS LISTENER
  // /////////////////////////////////////////////////////////////////////////////////////////////////////
  class MyFocusListener implements FocusListener {
    public void focusGained(FocusEvent e) {
      ;
    }
    /**
     * Refreshes only the label of the field that lost focus.
     */
    public void focusLost(FocusEvent e) {
      settaText(e.getComponent());
    }
  }
  
  
  
  
  
  
  
  
  
  /**
   * Creates Gest_Table first because Gest_Form takes it in its constructor, then adds the key
   * panel, two ten-row grids, the UCC panel and the notes area to baseform's panels.
   */
  public void initialize() {
    /// Costruisco GUI
    
    ListParams lp = new ListParams(tablename);
    lp.PRG_NAME = progname;
    // Main list shows two columns, 100 and 300 wide. The description comes from the LEFT JOIN, so
    // packages without an anapro row still appear with an empty description.
    lp.LARGCOLS = new Integer[] {100,300};
    lp.NAME_COLS = new String[] {"Confezione", "Descrizione"};
    lp.DB_COLS = new String[] {"macconfez_codeconf", "anapro_descript"};
    lp.JOIN = " LEFT JOIN anapro ON macconfez_codeconf = anapro_code";
    lp.QUERY_COLS = "*";
    lp.GROUPBY = "";
    lp.ORDERBY = " ORDER BY macconfez_codeconf";
    gest_table = new Gest_Table(context, conn, gl, lp, true);
    
    baseform = new Gest_Form(context, conn, new TBListener(), gest_table, gl);
    
    
    // CORPO
    int dim1 = 20;
    // dim1, dim2 and dim3 set the widths of the code field, description label and quantity field
    // in each grid row and in the headers above them.
    int dim2 = 40;
    int dim3 = 12;
    int dim4 = 47;
    
    int hgap = 2;
    int vgap = 2;

  
       
    // TEXT KEYS
    MyPanel panel_keys1 = new MyPanel(baseform.panel_keys, new FlowLayout(FlowLayout.LEFT,5,15), null);
    new MyLabel(panel_keys1, 1, 20, "Codice Articolo Confezione", SwingConstants.RIGHT, null);
    txt_vett.put("macconfez_codeconf", new MyTextField(panel_keys1, 20, "W025", null));  
    // The code field cannot be typed into directly; its list button next to it selects the value.
    txt_vett.get("macconfez_codeconf").setEditable(false);
    btn_vett.put("macconfez_codeconf", new MyButton(panel_keys1, 0, 0, null, null, "Lista Categorie", 10));
    lbl_vett.put("anapro_descript", new MyLabel(panel_keys1, 1, 40, "", null, Globs.LBL_BORD_1));
    
    
    
    // CORPO SECTIONS
    MyPanel panel_sezioni = new MyPanel(baseform.panel_corpo, null, null);
    panel_sezioni.setLayout(new BoxLayout(panel_sezioni, javax.swing.BoxLayout.PAGE_AXIS));

    MyPanel panel_sezpezzi = new MyPanel(baseform.panel_corpo, new GridBagLayout(), "Sezionamenti");
    GridBagConstraints c2 = new GridBagConstraints();
    // Row 0 of each grid holds the column headers and rows 1 to 10 hold the entries, so gridy
    // follows the loop counter.
    c2.gridy = 0;
    c2.insets = new Insets(2,2,2,2);
    c2.fill = GridBagConstraints.HORIZONTAL;
    
    // CORPO SECTIONS LABEL TITOLI
    c2.gridx = 0;
    MyPanel panel_titsez = new MyPanel(null, new FlowLayout(FlowLayout.CENTER,hgap,vgap), null);
    new MyLabel(panel_titsez, 1, dim1, "Sezioni", SwingConstants.CENTER, null);
    new MyLabel(panel_titsez, 1, dim2, "Descrizioni", SwingConstants.CENTER, null);
    new MyLabel(panel_titsez, 1, dim3, "Pezzi per Confez.", SwingConstants.CENTER, null);
    panel_sezpezzi.add(panel_titsez, c2);
    
    // CORPO SECTIONS PANELLI ELEMENTI
    for (int x=1; x <= 10; x++) {
      // Each row's panel is stored under the same key as its code field, and that key is reused
      // for the button and label.
      c2.gridy = x;
    
      // Panel
      pnl_vett.put("macconfez_sezcode_"+x, new MyPanel(null, new FlowLayout(FlowLayout.CENTER,hgap,vgap), null));
      // Text
      txt_vett.put("macconfez_sezcode_"+x, new MyTextField(pnl_vett.get("macconfez_sezcode_"+x), dim1, "W025", null));
      // Button
      btn_vett.put("macconfez_sezcode_"+x, new MyButton(pnl_vett.get("macconfez_sezcode_"+x), 0, 0, null, null, "Lista Prodotti", 10));
      // Label
      lbl_vett.put("macconfez_sezcode_"+x, new MyLabel(pnl_vett.get("macconfez_sezcode_"+x), 1, dim2, "", null, Globs.LBL_BORD_1));
      // Text
      txt_vett.put("macconfez_sezqta_"+x, new MyTextField(pnl_vett.get("macconfez_sezcode_"+x), dim3, "N002", null)); 
      // Section codes are not editable, matching the key field; the quantity field in the same row
      // stays editable.
      txt_vett.get("macconfez_sezcode_"+x).setEditable(false);
      
      // Panello finale
      c2.gridx = 0;
      panel_sezpezzi.add(pnl_vett.get("macconfez_sezcode_"+x), c2);
    }
    
    
    // CORPO COMPONENTS
    MyPanel panel_comppezzi = new MyPanel(baseform.panel_corpo, new GridBagLayout(), "Componenti utilizzati nella confezione");
    // The same constraints object is reused, so gridx and gridy are reset for the components grid.
    c2.gridx = 0;
    c2.gridy = 0;
    
    // CORPO COMPONENTI LABEL TITOLI
    MyPanel panel_titcomp = new MyPanel(null, new FlowLayout(FlowLayout.CENTER,hgap,vgap), null);
    new MyLabel(panel_titcomp, 1, dim1, "Componenti", SwingConstants.CENTER, null);
    new MyLabel(panel_titcomp, 1, dim2, "Descrizioni", SwingConstants.CENTER, null);
    new MyLabel(panel_titcomp, 1, dim3, "Quantità", SwingConstants.CENTER, null);
    panel_comppezzi.add(panel_titcomp, c2);
    
    // CORPO COMPONENTI PANELLI ELEMENTI
    for (int x=1; x <= 10; x++) {
      c2.gridy = x;
    
      // Panel
      pnl_vett.put("macconfez_compcode_"+x, new MyPanel(null, new FlowLayout(FlowLayout.CENTER,hgap,vgap), null));
      // Text
      txt_vett.put("macconfez_compcode_"+x, new MyTextField(pnl_vett.get("macconfez_compcode_"+x), dim1, "W025", null));
      // Button
      btn_vett.put("macconfez_compcode_"+x, new MyButton(pnl_vett.get("macconfez_compcode_"+x), 0, 0, null, null, "Lista Prodotti", 10));
      // Label
      lbl_vett.put("macconfez_compcode_"+x, new MyLabel(pnl_vett.get("macconfez_compcode_"+x), 1, dim2, "", null, Globs.LBL_BORD_1));
      // Text
      txt_vett.put("macconfez_compqta_"+x, new MyTextField(pnl_vett.get("macconfez_compcode_"+x), dim3, "N004.N002", null)); 
      // Component codes are locked like section codes, while component quantities take a format
      // with a decimal part instead of the section quantity format.
      txt_vett.get("macconfez_compcode_"+x).setEditable(false);
      
      // Panello finale
      c2.gridx = 0;
      panel_comppezzi.add(pnl_vett.get("macconfez_compcode_"+x), c2);
    }

    baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0,20)));
    
    // PANEL UCCEAN 128
    MyPanel panel_tabucc128 = new MyPanel(baseform.panel_corpo, new FlowLayout(FlowLayout.LEFT,hgap,vgap), "Barcode UCC");
    new MyLabel(panel_tabucc128, 1, 25, "Tabella UCC/EAN 128", null, null);
    // Set only through the list button wired in settaeventi, since setEditable is false just
    // below.
    txt_vett.put("macconfez_tabucc128", new MyTextField(panel_tabucc128, 10, "W010", null));  
    txt_vett.get("macconfez_tabucc128").setEditable(false);
    btn_vett.put("macconfez_tabucc128", new MyButton(panel_tabucc128, 0, 0, null, null, "Lista Tabelle UCC/EAN 128", 0));
    lbl_vett.put("macconfez_tabucc128", new MyLabel(panel_tabucc128, 1, 40, "" , null, Globs.LBL_BORD_1));

    
    baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0,40)));

    
    // PANEL NOTE
    MyPanel panel_note = new MyPanel(baseform.panel_corpo, new FlowLayout(FlowLayout.CENTER, 5, 5), "Annotazioni");
    // The only text area; scriviDB stores it under macconfez_note.
    txa_vett.put("macconfez_note", new MyTextArea(panel_note, 60, 4, 60, 4, ""));
    
    
    // Seleziona campo iniziale
    baseform.setFirstKeyFocus(txt_vett.get("macconfez_codeconf"));

  }
  
  
  
  /**
   * Cleans up only when the exit button is enabled; otherwise the method has no effect.
   */
  public void finalize() {
    // Closes a dialog host by disposing it, or else removes the panel from Main.tabprog. It then
    // disconnects the database and finalizes baseform.
    if (baseform.getToolBar().btntb_exit.isEnabled()) {
      
      /// Chiusura Frame Principale
      if (context.getTopLevelAncestor().getClass() == JDialog.class) {
        ((JDialog)context.getTopLevelAncestor()).dispose();
      } else {
        // Any other host is treated as a tab in the main program window.
        Main.tabprog.remove(context);
      }
      
      System.out.println("Uscita "+gl.applic);
      
      // Disconnetto database
      Globs.DB.disconnetti(conn, false);
      

      /// Chiudo riferimenti
      if (baseform != null)
        baseform.finalize();
      
    }
  }
  
}
