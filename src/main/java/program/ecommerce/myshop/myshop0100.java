/*
 * Maintains e-commerce account records of the myshopacc table in a Swing form: a list table of
 * accounts and a key/data form bound to the selected row. The constructor opens a company-database
 * connection, builds the widgets in initialize, wires listeners in settaeventi, then loads the
 * form in view mode through settacampi. Widgets live in inherited maps keyed by column name
 * (txt_vett, lbl_vett, btn_vett, txp_vett, txa_vett). The same key is used to read row values, to
 * set enabled state and to write columns in scriviDB. Toolbar clicks pass through TBListener to
 * the shared toolbar executor, and focus loss on a field runs settaText to refresh the description
 * label of a lookup code.
 */
package program.ecommerce.myshop;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Catclifor;
import program.db.aziendali.Clifor;
import program.db.aziendali.Listin;
import program.db.aziendali.Tabdepos;
import program.db.aziendali.Tabdoc;
import program.ecommerce.myshop.db.Myshopacc;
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
import program.globs.componenti.MyPassField;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.vari.Main;

/**
 * Form program for one account row. gl, gc, context, gest_table and the widget maps are inherited
 * from Application, since none of them is declared here.
 */
public class myshop0100 extends Application {
  private static final long serialVersionUID = 1L;
  /**
   * Program name handed to ListParams.PRG_NAME in initialize and to DatabaseActions in scriviDB.
   */
  private String progname = "myshop0100";
  /**
   * Used only for the list table's ListParams; scriviDB names the table with its own literal, so
   * both must change together.
   */
  private String tablename = "myshopacc";
  /**
   * Opened in the constructor, shared by every lookup, list and write, and closed in finalize.
   */
  public Connection conn = null;
  /**
   * One instance serves the data fields through baseform.setDatiFocus and is also added directly
   * to the key field in settaeventi.
   */
  private MyFocusListener focusListener = new MyFocusListener();
  /**
   * Stays null until initialize runs, so settacampi returns at once if called earlier.
   */
  public Gest_Form baseform = null;

  private String esempio() {
    return null;
  }

  /**
   * The order matters: initialize must create baseform and the widget maps before
   * gc.setComponents, settaeventi looks widgets up by key, and settacampi needs baseform.
   */
  public myshop0100(Gest_Lancio gl, String parameters) {
    conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
    // On a failed connection the constructor stops after the message, so gl, gc and baseform are
    // never set.
    if (conn == null) { // errore
      Globs.mexbox(context, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
      return;
    }
    this.gl = gl;
    this.gc = new Gest_Color(gl.applic);
    initialize();
    this.gc.setComponents(this);
    settaeventi();
    // Opens in view mode and loads the selected row's values into the fields.
    settacampi(Globs.MODE_VIS, true);
  }

  @Override
  public void settaText(Component comp) {
    // valore di default (se null) o attribuito sulla base dell'obj associato all'evento
    if (comp == null || comp.equals(txt_vett.get("myshopacc_codelis")) && txt_vett.get("myshopacc_codelis").isTextChanged()) { // Listini
      Listin.findrecord_obj(conn, txt_vett.get("myshopacc_codelis"), lbl_vett.get("myshopacc_codelis"), null);
    }
    if (comp == null || comp.equals(txt_vett.get("myshopacc_codedep")) && txt_vett.get("myshopacc_codedep").isTextChanged()) { // Depositi
      Tabdepos.findrecord_obj(conn, txt_vett.get("myshopacc_codedep"), lbl_vett.get("myshopacc_codedep"), null);
    }
    if (comp == null || comp.equals(txt_vett.get("myshopacc_codedocord")) && txt_vett.get("myshopacc_codedocord").isTextChanged()) { // Documenti
      Tabdoc.findrecord_obj(conn, txt_vett.get("myshopacc_codedocord"), lbl_vett.get("myshopacc_codedocord"), null);
    }
    if (comp == null || comp.equals(txt_vett.get("myshopacc_cliforcode")) && txt_vett.get("myshopacc_cliforcode").isTextChanged()) { // Clienti
      Tabdoc.findrecord_obj(conn, txt_vett.get("myshopacc_cliforcode"), lbl_vett.get("myshopacc_cliforcode"), null);
    }
    // This Clifor customer lookup runs on every call, whatever comp is, filling the
    // generic-customer label from its code.
    Clifor.findrecord_obj(conn, Clifor.TYPE_CLI, txt_vett.get("myshopacc_cliforcode"), lbl_vett.get("myshopacc_cliforcode"), null);
    if (comp == null || comp.equals(txt_vett.get("myshopacc_cliforcat1")) && txt_vett.get("myshopacc_cliforcat1").isTextChanged()) { // Categoria 1
      Catclifor.findrecord_obj(conn, txt_vett.get("myshopacc_cliforcat1"), lbl_vett.get("myshopacc_cliforcat1"), null);
    }
  }

  @Override
  public void settaStato() { // dopo le scelte dei menu
    for (Map.Entry<String, MyLabel> entry : lbl_vett.entrySet()) {
      entry.getValue().setEnabled(baseform.stato_dati);
    }
    for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
      // The key name is matched case-insensitively against the map key.
      if (entry.getKey().equalsIgnoreCase("myshopacc_code")) {
        entry.getValue().setEnabled(baseform.stato_keys);
      }
      else {
        entry.getValue().setEnabled(baseform.stato_dati);
      }
    }
    for (Map.Entry<String, MyPassField> entry : txp_vett.entrySet()) {
      entry.getValue().setEnabled(baseform.stato_dati);
    }
    for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
      entry.getValue().setEnabled(baseform.stato_dati);
    }
    for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
      entry.getValue().setEnabled(baseform.stato_dati);
    }
    for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
      entry.getValue().setEnabled(baseform.stato_dati);
    }
    for (Map.Entry<String, MyButton> entry : btn_vett.entrySet()) {
      entry.getValue().setEnabled(baseform.stato_dati);
    }
    // Passes every widget map to the launcher; rad_vett and pnl_vett are never filled in this
    // class.
    gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);
  }

  @Override
  public void settacampi(int openmode, boolean settaval) {
    if (baseform == null) {
      return;
    }
    boolean ret = baseform.setOpenMode(openmode, settaval);
    if (ret == false) { // errore
      settaStato();
      return;
    }
    try {
      // Reads the row currently selected in the list table.
      MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
      // With no row to read, clearing is forced so the loops below never dereference a null row.
      if (row == null) {
        baseform.puli = true;
      }
      // Each field is filled from the row column with the same name as its map key, or emptied
      // when clearing.
      for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
        if (baseform.puli == false) {
          entry.getValue().setMyText(row.getString(entry.getKey()));
        }
        else {
          entry.getValue().setText("");        
        }
      }
      for (Map.Entry<String, MyPassField> entry : txp_vett.entrySet()) {
        if (baseform.puli == false) {
          entry.getValue().setText(row.getString(entry.getKey()));
        }
        else {
          entry.getValue().setText("");        
        }
      }
      // Check boxes take the row's boolean and are unticked when clearing.
      for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
        if (baseform.puli == false) {
          entry.getValue().setSelected(row.getBoolean(entry.getKey()));
        }
        else {
          entry.getValue().setSelected(false);
        }
      }
      for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
        if (baseform.puli == false) {
          entry.getValue().setSelected(row.getBoolean(entry.getKey()));
        }
        else {
          entry.getValue().setSelected(false);
        }
      }
      // The notes area follows the same load-or-clear rule as the text fields.
      for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
        if (baseform.puli == false) {
          entry.getValue().setText(row.getString(entry.getKey()));
        }
        else {
          entry.getValue().setText("");
        }
      }
      // With comp null, every lookup label is refreshed from the codes just loaded.
      settaText(null);
      settaStato();
    }
    catch (Exception e) {
      // The enabled state is still refreshed on error so the form is not left locked before the
      // error is shown.
      settaStato(); // sblocco 
      Globs.gest_errore(context, e, true, true);
    }
  }

  @Override
  public Boolean checkChiavi() { 
    String msg = "Campo Obbligatorio";
    if (txt_vett.get("myshopacc_code").getText().isEmpty()) {
      Globs.mexbox(context, "Attenzione", msg, JOptionPane.WARNING_MESSAGE);
      txt_vett.get("myshopacc_code").requestFocusInWindow();
      return (false);
    }
    ArrayList<String> val_keys = new ArrayList<String>();
    val_keys.add(txt_vett.get("myshopacc_code").getText());
    baseform.getToolBar().esegui(this, conn, baseform.getToolBar().btntb_checknew, gest_table, val_keys);
    return (true);
  }

  @Override
  public Boolean checkDati() {
    String msg = "Campo Obbligatorio";
    if (txt_vett.get("myshopacc_codedocord").getText().isEmpty()) {
      Globs.mexbox(context, "Attenzione", msg, JOptionPane.ERROR_MESSAGE);
      baseform.setFocus(txt_vett.get("myshopacc_codedocord"));
      return (false);
    }
    return (true);
  }

  @Override
  public Boolean scriviDB() {
    boolean ret = false;
    DatabaseActions tab = new DatabaseActions(context, conn, "myshopacc", progname);
    tab.values.put("myshopacc_code", txt_vett.get("myshopacc_code").getText().trim());
    tab.values.put("myshopacc_descript", txt_vett.get("myshopacc_descript").getText().trim());
    tab.values.put("myshopacc_api_host", txt_vett.get("myshopacc_api_host").getText().trim());
    tab.values.put("myshopacc_api_user", txt_vett.get("myshopacc_api_user").getText().trim());
    tab.values.put("myshopacc_api_pass", String.valueOf(txp_vett.get("myshopacc_api_pass").getPassword()));
    tab.values.put("myshopacc_codelis", txt_vett.get("myshopacc_codelis").getText().trim());
    tab.values.put("myshopacc_codedep", txt_vett.get("myshopacc_codedep").getText().trim());
    tab.values.put("myshopacc_codedocord", txt_vett.get("myshopacc_codedocord").getText().trim());
    tab.values.put("myshopacc_cliforcat1", txt_vett.get("myshopacc_cliforcat1").getText().trim());
    // The generic customer code is stored as a number read with getInt, unlike the other codes.
    tab.values.put("myshopacc_cliforcode", txt_vett.get("myshopacc_cliforcode").getInt());
    tab.values.put("myshopacc_note", txa_vett.get("myshopacc_note").getText());
    // The account code is also the where key of the record.
    tab.where.put("myshopacc_code", txt_vett.get("myshopacc_code").getText().trim());
    ret = tab.insert(Globs.DB_ALL);
    return (ret);
  }


  /**
   * Dispatches toolbar clicks. New/duplicate and external-program buttons do nothing here, print
   * runs only in view mode, and the find-list button filters the table. Every other button goes to
   * the shared executor.
   */
  private class TBListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent event) {
      if (event.getSource() == baseform.getToolBar().btntb_nuovo_pers || 
          event.getSource() == baseform.getToolBar().btntb_duplica_pers) {
        // nessuna azione
      }
      else if (event.getSource() == baseform.getToolBar().btntb_progext) {
        // programma esterno: nessuna azione
      }
      else if (event.getSource() == baseform.getToolBar().btntb_print) {
        if (baseform.getOpenMode() == Globs.MODE_VIS) {
          // Launches program ecom0110 as a dialog.
          MyClassLoader.execPrg(context, "ecom0110", "", Gest_Lancio.VISMODE_DLG);
        }
      }
      else if (event.getSource() == baseform.getToolBar().btntb_findlist) {
        HashMap<String, String> valoresel = Myshopacc.lista(conn, gl.applic, "Lista Tabella Account e-commerce", null);
        // An empty selection or an empty code leaves the table as it is.
        if (valoresel.size() != 0 && !valoresel.get("myshopacc_code").isEmpty()) {
          // Single quotes in the chosen code are doubled before it is put into the filter, so A'B
          // becomes 'A''B'.
          gest_table.DB_FILTRO = " @AND myshopacc_code = '" + valoresel.get("myshopacc_code").replace("'", "''") + "'";
          // Reruns the list query with the new filter in view mode.
          gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
        }
      }
      else {
        // Only save passes the current account code as key; every other button gets null.
        ArrayList<String> val_keys = null;
        if (event.getSource() == baseform.getToolBar().btntb_salva) {
          val_keys = new ArrayList<String>();
          val_keys.add(txt_vett.get("myshopacc_code").getText());
        }      
        // myshop0100.this is needed because plain this here is the listener, not the form.
        baseform.getToolBar().esegui(myshop0100.this, conn, (MyButton)event.getSource(), gest_table, val_keys);
      }
    }
  }
  
  @Override
  @SuppressWarnings("unused")
  public void settaeventi() {
    baseform.setDatiFocus(focusListener);

    Listin.btnrecord_obj(conn, gl.applic, btn_vett.get("myshopacc_codelis"), txt_vett.get("myshopacc_codelis"), null, null, lbl_vett.get("myshopacc_codelis"));
    Tabdepos.btnrecord_obj(conn, gl.applic, btn_vett.get("myshopacc_codedep"), txt_vett.get("myshopacc_codedep"), null, null, lbl_vett.get("myshopacc_codedep"));
    Clifor.btnrecord_obj(conn, gl.applic, btn_vett.get("myshopacc_cliforcode"), Clifor.TYPE_CLI, txt_vett.get("myshopacc_cliforcode"), null, null, lbl_vett.get("myshopacc_cliforcode"));
    Catclifor.btnrecord_obj(conn, gl.applic, btn_vett.get("myshopacc_cliforcat1"), txt_vett.get("myshopacc_cliforcat1"), null, null, lbl_vett.get("myshopacc_cliforcat1"));

    btn_vett.get("myshopacc_codedocord").addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        txt_vett.get("myshopacc_codedocord").requestFocusInWindow();
        ListParams lp = new ListParams("tabdoc");        
        // Restricts the document list to rows with tabdoc_typedoc = 1.
        lp.WHERE = lp.WHERE.concat(" @AND tabdoc_typedoc = 1");
        HashMap<String, String> valoresel = Tabdoc.lista(conn, gl.applic, "Lista Documenti", lp);
        // A selection counts only when it carries a non-empty description; code and label are then
        // set directly, because the field cannot be typed into.
        if ((valoresel.size() != 0) && !valoresel.get("tabdoc_descript").isEmpty()) {
          txt_vett.get("myshopacc_codedocord").setText(valoresel.get("tabdoc_code"));
          lbl_vett.get("myshopacc_codedocord").setText(valoresel.get("tabdoc_descript"));
        }
      }
    });
    
    // The key field gets the focus listener directly as well, so leaving it also runs settaText.
    txt_vett.get("myshopacc_code").addFocusListener(focusListener);
    txt_vett.get("myshopacc_code").addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
      }
      public void keyTyped(KeyEvent e) {
      }
      // Enter in the account code field starts the key check.
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          checkChiavi();
        }
      }        
    });
        
  }

  /**
   * On focus loss, passes the component that lost focus to settaText, which refreshes that field's
   * lookup label if its text changed.
   */
  class MyFocusListener implements FocusListener {
    public void focusGained(FocusEvent event) {
    }
    public void focusLost(FocusEvent event) {
      if (event.getSource() instanceof MyTextField) {
        MyTextField source = (MyTextField) event.getSource();
      }
      settaText(event.getComponent());
    }
  }
  
  @Override
  public void initialize() {
    ListParams lp = new ListParams(tablename);
    lp.PRG_NAME = progname;
    lp.LARGCOLS = new Integer[]{100, 300};
    lp.NAME_COLS = new String[]{"<html>Codice<br>Account</html>", "Descrizione"};
    lp.DB_COLS = new String[]{"myshopacc_code", "myshopacc_descript"};
    lp.ORDERBY = " ORDER BY myshopacc_code";
    gest_table = new Gest_Table(context, conn, gl, lp, true);
    baseform = new Gest_Form(context, conn, new TBListener(), gest_table, gl);

    MyPanel panel_keys1 = new MyPanel(baseform.panel_keys, new FlowLayout(FlowLayout.LEFT, 5, 15), null);
    new MyLabel(panel_keys1, 1, 18, "Codice Account Myshop", SwingConstants.RIGHT, null);
    // The key panel holds only the account code field.
    txt_vett.put("myshopacc_code", new MyTextField(panel_keys1, 12, "W010", null));
    
    baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0, 10)));
    MyPanel panel_panel1 = new MyPanel(baseform.panel_corpo, null, "Dati");
    // The data rows stack vertically inside the "Dati" panel.
    panel_panel1.setLayout(new BoxLayout(panel_panel1, BoxLayout.PAGE_AXIS));
    
    MyPanel panel_descript = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
    new MyLabel(panel_descript, 1, 25, "Descrizione", SwingConstants.LEFT, null);
    txt_vett.put("myshopacc_descript", new MyTextField(panel_descript, 60, "W120", null));

    MyPanel panel_api_host = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
    new MyLabel(panel_api_host, 1, 25, "URL Host", null, null);
    txt_vett.put("myshopacc_api_host", new MyTextField(panel_api_host, 50, "W128", null));

    MyPanel panel_api_user = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
    new MyLabel(panel_api_user, 1, 25, "Nome Utente", null, null);
    txt_vett.put("myshopacc_api_user", new MyTextField(panel_api_user, 35, "W128", null));

    MyPanel panel_api_pass = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
    new MyLabel(panel_api_pass, 1, 25, "Password", null, null);
    // The password goes into a password field, and scriviDB reads it with getPassword.
    txp_vett.put("myshopacc_api_pass", new MyPassField(panel_api_pass, 35, "Password associata all'account myshop", false));

    MyPanel panel_codelis = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
    new MyLabel(panel_codelis, 1, 25, "Listino di Vendita", null, null);
    txt_vett.put("myshopacc_codelis", new MyTextField(panel_codelis, 10, "W010", null));
    btn_vett.put("myshopacc_codelis", new MyButton(panel_codelis, 0, 0, null, null, "Elenco dei Listini", 0));
    lbl_vett.put("myshopacc_codelis", new MyLabel(panel_codelis, 1, 40, "", null, Globs.LBL_BORD_1));

    MyPanel panel_codedep = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
    new MyLabel(panel_codedep, 1, 25, "Deposito Merce", null, null);
    txt_vett.put("myshopacc_codedep", new MyTextField(panel_codedep, 10, "W010", null));
    btn_vett.put("myshopacc_codedep", new MyButton(panel_codedep, 0, 0, null, null, "Elenco dei Depositi", 0));
    lbl_vett.put("myshopacc_codedep", new MyLabel(panel_codedep, 1, 40, "", null, Globs.LBL_BORD_1));

    MyPanel panel_codedocord = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
    new MyLabel(panel_codedocord, 1, 25, "Documento Ordini Saricati", null, null);
    txt_vett.put("myshopacc_codedocord", new MyTextField(panel_codedocord, 10, "W010", null));
    // Not editable: the value can come only from the document list button.
    txt_vett.get("myshopacc_codedocord").setEditable(false);
    btn_vett.put("myshopacc_codedocord", new MyButton(panel_codedocord, 0, 0, null, null, "Elenco dei Codici Documento", 0));
    lbl_vett.put("myshopacc_codedocord", new MyLabel(panel_codedocord, 1, 40, "", null, Globs.LBL_BORD_1));

    MyPanel panel_cliforcode = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
    new MyLabel(panel_cliforcode, 1, 25, "Codice Cliente Generico", null, null);
    txt_vett.put("myshopacc_cliforcode", new MyTextField(panel_cliforcode, 10, "N007", null));
    // Not editable: the customer code is set only through its list button.
    txt_vett.get("myshopacc_cliforcode").setEditable(false);
    btn_vett.put("myshopacc_cliforcode", new MyButton(panel_cliforcode, 0, 0, null, null, "Elenco dei Soggetti", 0));
    lbl_vett.put("myshopacc_cliforcode", new MyLabel(panel_cliforcode, 1, 40, "", null, Globs.LBL_BORD_1));

    MyPanel panel_cliforcat1 = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
    new MyLabel(panel_cliforcat1, 1, 25, "Codice Categoria Nuovi Clienti", null, null);
    txt_vett.put("myshopacc_cliforcat1", new MyTextField(panel_cliforcat1, 10, "W010", null));
    btn_vett.put("myshopacc_cliforcat1", new MyButton(panel_cliforcat1, 0, 0, null, null, "Elenco dei Codici Documento", 0));
    lbl_vett.put("myshopacc_cliforcat1", new MyLabel(panel_cliforcat1, 1, 40, "", null, Globs.LBL_BORD_1));

    MyPanel panel_note = new MyPanel(baseform.panel_corpo, new FlowLayout(FlowLayout.CENTER, 5, 5), "Annotazioni");
    txa_vett.put("myshopacc_note", new MyTextArea(panel_note, 60, 4, 60, 4, ""));
    // The notes area has spell checking turned on.
    txa_vett.get("myshopacc_note").setControlloOrtografico(true);

    // Primo elemento su cui spostare il focus
    baseform.setFirstKeyFocus(txt_vett.get("myshopacc_code"));
    
  }

  @Override
  public void finalize() {
    if (baseform.getToolBar().btntb_exit.isEnabled()) {
      // The exact-class comparison matches only a plain JDialog, not a subclass of it.
      if (context.getTopLevelAncestor().getClass() == JDialog.class) {
        ((JDialog)context.getTopLevelAncestor()).dispose();
      }
      else {
        Main.tabprog.remove(context);
      }
      System.out.println("Uscita " + gl.applic);
      Globs.DB.disconnetti(conn, false);
      if (baseform != null) {
        baseform.finalize();
      }
    }
  }
  
}
