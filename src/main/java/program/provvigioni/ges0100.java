/*
 * Provides the maintenance screen for agent records (table tabage): a searchable list, a form with
 * personal, contact and relationship data, lookups that show descriptions next to code fields, and
 * SMS and WhatsApp actions on the two mobile numbers. The constructor connects, builds the
 * components in initialize, wires listeners in settaeventi and loads the first state through
 * settacampi. Form state flows from the shared Gest_Form (baseform) flags into settaStato, while
 * field values move between the selected table row, the component maps keyed by column name and
 * scriviDB. Toolbar buttons are handled by TBListener, and the messaging popups by PopupListener.
 */
package program.provvigioni;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import program.base.GlobsBase;
import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Clifor;
import program.db.aziendali.Tabage;
import program.db.aziendali.Tabzone;
import program.db.generali.Paesi;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Gest_Table;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.MyImages;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.utility.sms.SmsDlg;
import program.utility.whatsapp.WhatsAppDialog;
import program.utility.whatsapp.selenium.SeleniumSS;
import program.vari.Main;

public class ges0100 extends Application {
 private static final long serialVersionUID = 1L;
 
 /**
  * Program code passed to the list parameters and to DatabaseActions, and the table that the list
  * and the save work on.
  */
 private String progname = "ges0100";  
 private String tablename = "tabage";
 /**
  * Company-database connection opened in the constructor and released in finalize; null when the
  * connection failed.
  */
 public Connection conn = null; 

 /**
  * Single instance shared by every data field through setDatiFocus and added again to the agent
  * code field, so a lookup description is refreshed whenever a field loses focus.
  */
 private MyFocusListener focusListener;
 /**
  * One listener serves all four popup items; it tells them apart by comparing the event source
  * with the item fields below.
  */
 private PopupListener poplistener;
 
 /**
  * WhatsApp popup, shared by both WhatsApp buttons; PopupListener learns which phone to use from
  * the popup's invoker.
  */
 private JPopupMenu popup_wanum;
 private JMenuItem popup_wanum_send;
 private JMenuItem popup_wanum_chat;

 /**
  * SMS popup, shared in the same way by both SMS buttons.
  */
 private JPopupMenu popup_sms;
 private JMenuItem popup_sms_send;
 private JMenuItem popup_sms_gest;

 /**
  * Form frame holding the toolbar, the key and body panels and the stato_keys, stato_dati and puli
  * flags. It stays null if the connection fails, and settacampi then does nothing.
  */
 public Gest_Form baseform;
 
 /**
  * Passes any component that lost focus to settaText, which refreshes only the lookup label of
  * that component, and only if its text changed.
  */
 class MyFocusListener implements FocusListener{ 
		public void focusGained(FocusEvent event) {
		}
		public void focusLost(FocusEvent event) {
		 settaText(event.getComponent());
		}
	} 
 
 //#############################################################
 
 public ges0100 (Gest_Lancio gl,String args){
 // Listeners are created before initialize because the popup items built there register
 // poplistener.
 focusListener = new MyFocusListener();
 poplistener = new PopupListener();
 popup_wanum = null;
 popup_wanum_send = null;
 popup_wanum_chat = null;
 popup_sms = null;
 popup_sms_send = null;
 popup_sms_gest = null;
 // If this returns null the constructor stops before gl, gc and baseform are set, so none of the
 // form is built.
 conn = Globs.DB.connetti(Database.DBAZI,Database.multiConn);
 baseform = null; 
 if (conn == null){
  Globs.mexbox(context,"Errore","Errore nella connessione al Database!",JOptionPane.ERROR_MESSAGE);
  return;
 }
 // gl must be assigned before initialize, since Gest_Table, Gest_Form and the lookup lists all
 // take gl or gl.applic.
 this.gl = gl;
 gc = new Gest_Color (gl.applic);	
 // Order matters: initialize creates baseform and fills the component maps, settaeventi reads
 // both, and settacampi needs the listeners wired before it enables fields.
 initialize();
 gc.setComponents(this);
 settaeventi();
 settacampi(Globs.MODE_VIS, true);
 } 
 
 //#############################################################
 //setta i text in base alla loro descrizione se si usano le liste
 public void settaText(Component comp){
  // A null comp refreshes all four lookup labels, which settacampi does after loading a row.
  // Otherwise only the field that lost focus, and only if its text changed, is looked up again, so
  // tabbing past an unchanged code field causes no database query.
  if (comp == null || (comp.equals(txt_vett.get("tabage_ragnaz")) && txt_vett.get("tabage_ragnaz").isTextChanged())){
   Paesi.findrecord_obj(conn,0,txt_vett.get("tabage_ragnaz"),null,null,null,lbl_vett.get("tabage_ragnaz"),null);
  }
  if (comp == null || (comp.equals(txt_vett.get("tabage_zona")) && txt_vett.get("tabage_zona").isTextChanged())){
   Tabzone.findrecord_obj(conn,txt_vett.get("tabage_zona"),lbl_vett.get("tabage_zona"),null);
  }
  if (comp == null || (comp.equals(txt_vett.get("tabage_codefor")) && txt_vett.get("tabage_codefor").isTextChanged())){
   Clifor.findrecord_obj(conn, Clifor.TYPE_FOR, txt_vett.get("tabage_codefor"),lbl_vett.get("tabage_codefor"),null);
  }
  if (comp == null || (comp.equals(txt_vett.get("tabage_capoarea")) && txt_vett.get("tabage_capoarea").isTextChanged())){
   Tabage.findrecord_obj(conn, txt_vett.get("tabage_capoarea"),lbl_vett.get("tabage_capoarea"),null);
  }
 }

 //#############################################################
 //setta lo stato dei componenti
 public void settaStato(){
 // Enables fields from the baseform flags: the agent code follows stato_keys, so it is editable
 // only while a key is being entered, and every other field follows stato_dati.
 Iterator<Map.Entry<String, MyTextField>> itr = txt_vett.entrySet().iterator(); // setta lo stato dei JTextfield
 while (itr.hasNext()){
  Map.Entry<String, MyTextField> entry = itr.next();
  if (entry.getKey().equalsIgnoreCase("tabage_code"))
   entry.getValue().setEnabled(baseform.stato_keys);
  else
   entry.getValue().setEnabled(baseform.stato_dati);
 }
 Iterator<Map.Entry<String, MyCheckBox>> ict = chk_vett.entrySet().iterator(); // setta lo stato dei JCheckBox
 while (ict.hasNext()){
  Map.Entry<String, MyCheckBox> entry = ict.next();
  entry.getValue().setEnabled(baseform.stato_dati);
 }
 Iterator<Map.Entry<String, MyComboBox>> icm = cmb_vett.entrySet().iterator(); // setta lo stato delle JcomboBox 
 while (icm.hasNext()){
  Map.Entry<String, MyComboBox> entry = icm.next();
  entry.getValue().setEnabled(baseform.stato_dati);
 }
 Iterator<Map.Entry<String, MyTextArea>> ita = txa_vett.entrySet().iterator(); // setta lo stato delle JTextArea
 while (ita.hasNext()){
  Map.Entry<String, MyTextArea> entry = ita.next();
  entry.getValue().setEnabled(baseform.stato_dati);
 }
 // In this loop every button, the four messaging buttons included, follows stato_dati. The lines
 // after the loop then force those four on, so SMS and WhatsApp work even when the form is only
 // viewing a record.
 Iterator<Map.Entry<String, MyButton>> itb = btn_vett.entrySet().iterator(); // setta lo stato dei bottoni
 while (itb.hasNext()){
  Map.Entry<String, MyButton> entry = itb.next();
  entry.getValue().setEnabled(baseform.stato_dati);
 }
 
 // gestione telefoni per invio sms e chat whatsapp
 btn_vett.get("tabage_telefono_3_sms").setEnabled(true);
 btn_vett.get("tabage_telefono_3_wa").setEnabled(true);
 btn_vett.get("tabage_telefono_4_sms").setEnabled(true);
 btn_vett.get("tabage_telefono_4_wa").setEnabled(true);
 
 // Passes all component maps to Gest_Lancio with OPT_NULL so the launcher can apply its own
 // handling of key and data fields after the enable states are set.
 gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett,pnl_vett);
 }
 
 //#############################################################
 //setta i compenti dal database
 public void settacampi(int openmode,boolean settaval) {
   // A null baseform means the constructor stopped on a failed connection.
   if (baseform == null) return;
 	// setOpenMode switches the form mode. When it returns false no field values are loaded and
 	// only the enable states are refreshed.
 	boolean ret = baseform.setOpenMode(openmode,settaval);
 	if (ret == false){
 	 settaStato();
 	 return;
    }
 	try {
 	 // Reads the row selected in the list. If no row is selected, row is null and puli is set, so
 	 // every field below is blanked instead of read from row.
 	 MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
 	 if (row == null) baseform.puli = true;
 	 Iterator<Map.Entry<String, MyTextField>> itr = txt_vett.entrySet().iterator(); // setta i JTextfield
 	 while (itr.hasNext()){
      Map.Entry<String, MyTextField> entry = itr.next();
      // Each map key is the database column name, so a field whose key is not a column of the row
      // returned by the list query cannot be filled here.
      if (baseform.puli != true)
      entry.getValue().setMyText(row.getString(entry.getKey()));
      else entry.getValue().setText("");
 	 }
 	 Iterator<Map.Entry<String, MyComboBox>> icm = cmb_vett.entrySet().iterator(); // setta le JcomboBox 
 	 while (icm.hasNext()){
 	  Map.Entry<String, MyComboBox> entry = icm.next();
 	  // Combo boxes store the selected index as an integer column, so the stored number is the
 	  // item position. For example, 0 selects the first entry of TABAGE_TYPERAPP_ITEMS, which is
 	  // also what a cleared form shows.
 	  if (baseform.puli != true)
 	  entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
 	  else entry.getValue().setSelectedIndex(0);
 	 }
 	 Iterator<Map.Entry<String, MyCheckBox>> ict = chk_vett.entrySet().iterator(); // setta i JCheckBox
 	 while (ict.hasNext()){
 	  Map.Entry<String, MyCheckBox> entry = ict.next();
 	  if (baseform.puli != true)
 	  entry.getValue().setSelected(row.getBoolean(entry.getKey()));
 	  else entry.getValue().setSelected(false);
 	 }  
 	 Iterator<Map.Entry<String, MyTextArea>> ita = txa_vett.entrySet().iterator(); // setta le JTextArea
 	 while (ita.hasNext()){
 	 Map.Entry<String, MyTextArea> entry = ita.next();
 	 if (baseform.puli != true)
 	  entry.getValue().setText(row.getString(entry.getKey()));
 	 else entry.getValue().setText("");
 	 }
 	// Labels are refreshed only after all texts are in place, because each lookup reads its code
 	// field.
 	settaText(null);
    settaStato();
    } catch (Exception e) {
    // On any failure while loading, the enable states are still applied before the error is shown,
    // so the form is not left in the previous mode's state.
    settaStato();
    Globs.gest_errore(context,e,true,true);
    }
 }

 //#############################################################
 //controllo chiavi
 public Boolean checkChiavi(){
  String msg = "Campo Obbligatorio";
  // A code of only spaces counts as empty, because of trim.
  if (txt_vett.get("tabage_code").getText().trim().isEmpty()){
   Globs.mexbox(context,"Attenzione",msg,JOptionPane.WARNING_MESSAGE);
   txt_vett.get("tabage_code").requestFocusInWindow();
   return false;
  }
 //controllo se la chiave primaria non esiste gia'
 ArrayList<String> val_keys = new  ArrayList<String>();
 // Key list for the duplicate check, in key-column order. There is one key, the agent code, sent
 // untrimmed even though scriviDB trims it.
 val_keys.add(txt_vett.get("tabage_code").getText());
 // The duplicate check runs through the toolbar's checknew action, and its outcome is not read
 // here; true is returned once the code is not blank.
 baseform.getToolBar().esegui(this, conn, baseform.getToolBar().btntb_checknew, gest_table, val_keys);
 return true;
 }

 //#############################################################
 //controllo dati immessi
 public Boolean checkDati(){
  String msg = "Campo Obbligatorio";
  // Unlike the key check this does not trim, so a name made only of spaces passes.
  if (txt_vett.get("tabage_ragsoc").getText().isEmpty()){
   Globs.mexbox(context,"Descrizione",msg,JOptionPane.ERROR_MESSAGE);
   txt_vett.get("tabage_ragsoc").requestFocusInWindow();
   return false;
  }
  return true;
 }

 //#############################################################
 //salvataggio
 public Boolean scriviDB(){
 // Collects every field into DatabaseActions under its column name and saves with insert on the
 // tabage table for the program code.
 boolean ret = false;
 DatabaseActions tab = new DatabaseActions(context,conn,"tabage",progname);
 
 // The key, the nation, both e-mails and the area-manager code are trimmed before saving, so "
 // AG01 " is stored as "AG01". The other texts keep their spaces.
 tab.values.put("tabage_code",txt_vett.get("tabage_code").getText().trim());
 tab.values.put("tabage_ragsoc", txt_vett.get("tabage_ragsoc").getText());	
 tab.values.put("tabage_ragind", txt_vett.get("tabage_ragind").getText());
 tab.values.put("tabage_ragnum", txt_vett.get("tabage_ragnum").getText());
 tab.values.put("tabage_ragcap", txt_vett.get("tabage_ragcap").getText());
 tab.values.put("tabage_ragcom", txt_vett.get("tabage_ragcom").getText());
 tab.values.put("tabage_ragprv", txt_vett.get("tabage_ragprv").getText());
 tab.values.put("tabage_ragnaz", txt_vett.get("tabage_ragnaz").getText().trim());
 tab.values.put("tabage_telefono_1", txt_vett.get("tabage_telefono_1").getText());
 tab.values.put("tabage_telefono_2", txt_vett.get("tabage_telefono_2").getText());
 tab.values.put("tabage_telefono_3", txt_vett.get("tabage_telefono_3").getText());
 tab.values.put("tabage_telefono_4", txt_vett.get("tabage_telefono_4").getText());
 tab.values.put("tabage_fax_1", txt_vett.get("tabage_fax_1").getText());
 tab.values.put("tabage_fax_2",txt_vett.get("tabage_fax_2").getText());
 tab.values.put("tabage_email_1", txt_vett.get("tabage_email_1").getText().trim());
 tab.values.put("tabage_email_2", txt_vett.get("tabage_email_2").getText().trim());
 tab.values.put("tabage_web", txt_vett.get("tabage_web").getText());
 tab.values.put("tabage_zona", txt_vett.get("tabage_zona").getText());
 // The supplier code is stored as an integer through getInt, not as text like the other code
 // fields.
 tab.values.put("tabage_codefor", txt_vett.get("tabage_codefor").getInt());
 tab.values.put("tabage_capoarea", txt_vett.get("tabage_capoarea").getText().trim());
 // Saved as the position in the list, the same number settacampi passes back to setSelectedIndex.
 tab.values.put("tabage_typerapp", cmb_vett.get("tabage_typerapp").getSelectedIndex());
 // Dates go through getDateDB, not getText, so the displayed text is converted to the database
 // form.
 tab.values.put("tabage_dtrappini", txt_vett.get("tabage_dtrappini").getDateDB());
 tab.values.put("tabage_dtrappfin", txt_vett.get("tabage_dtrappfin").getDateDB());
 tab.values.put("tabage_enasarco", txt_vett.get("tabage_enasarco").getText());
 tab.values.put("tabage_notif_doc", chk_vett.get("tabage_notif_doc").isSelected());
 tab.values.put("tabage_note", txa_vett.get("tabage_note").getText());
 
 // The where clause uses the same trimmed code as the value, so the record is matched on the
 // stored key.
 tab.where.put("tabage_code", txt_vett.get("tabage_code").getText().trim());
  
 // Returns whatever insert reports. Its caller, the toolbar save flow, decides what happens next.
 ret = tab.insert(Globs.DB_ALL);

 return ret;
 }

 //#############################################################
 //listener bottoni toolbar
 private class TBListener implements ActionListener {
 /**
  * Handles the program-launch, print and find-list buttons here and passes every other toolbar
  * button to the shared esegui flow.
  */
 public void actionPerformed(ActionEvent event) {

  // Opens the maintenance program that matches the focused field, as a dialog: zones for the zone
  // field, ges0300 for the supplier and this same agent program for the area manager. With focus
  // on any other field nothing opens.
  if (event.getSource() == baseform.getToolBar().btntb_progext){
   if (getCompFocus() == txt_vett.get("tabage_zona"))
    MyClassLoader.execPrg(context,"ges3500","",Gest_Lancio.VISMODE_DLG);
   else if (getCompFocus() == txt_vett.get("tabage_codefor"))
    MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
   else if (getCompFocus() == txt_vett.get("tabage_capoarea"))
    MyClassLoader.execPrg(context,"ges0100","",Gest_Lancio.VISMODE_DLG);
  }
  else if (event.getSource() == baseform.getToolBar().btntb_print){
   // Printing opens lis0100 only in view mode; in other modes the button does nothing.
   if (baseform.getOpenMode() == Globs.MODE_VIS)
    MyClassLoader.execPrg(context,"lis0100","",Gest_Lancio.VISMODE_DLG);
  }
  else if (event.getSource() == baseform.getToolBar().btntb_findlist){
   // The list returns an empty map if nothing was chosen. The size test comes first, so get is not
   // called on an empty selection.
   HashMap<String,String> valoresel = Tabage.lista(conn, gl.applic, "Lista Agenti", null);
   if (valoresel.size() != 0 && valoresel.get("tabage_code").isEmpty() == false){
    // Narrows the table query to the chosen agent. Single quotes are doubled so the code stays one
    // SQL literal, for example O'B becomes 'O''B'.
    gest_table.DB_FILTRO = " @AND tabage_code = '"+valoresel.get("tabage_code").replace("'", "''")+"'";
    // Runs the query again in view mode with the new filter, which repositions the list on the
    // selected agent.
    gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
   }
  }
  else{ // gestisco le rimanenti opzioni  	 
   // Only the save button sends the key list. Other buttons get null.
   ArrayList<String> val_keys = null;
   if (event.getSource() == baseform.getToolBar().btntb_salva){
   val_keys = new  ArrayList<String>();
   val_keys.add(txt_vett.get("tabage_code").getText());
   }
   // The outer instance is passed so the shared toolbar logic can call back into this form, for
   // example to checkChiavi, checkDati, scriviDB and settacampi.
   baseform.getToolBar().esegui(ges0100.this, conn, (MyButton) event.getSource(), gest_table, val_keys);
  }
 }
 }

 //#############################################################
 //setto gli eventi per i vari text (lista, dettaglio, verifica dati = exit)
 public void settaeventi(){
  // Registers focusListener on the data fields through baseform; settaText then refreshes labels
  // when focus leaves them.
  baseform.setDatiFocus(focusListener);
  
  // Focus moves to the nation field before the list opens, so focus returns to it after a choice
  // is made.
  btn_vett.get("tabage_ragnaz").addActionListener(new ActionListener(){
  public void actionPerformed(ActionEvent event){
   txt_vett.get("tabage_ragnaz").requestFocusInWindow();
   // Mode 0 lists nations. A choice is applied only if it has a non-empty description, and then
   // both the code and its label are set from it.
   HashMap<String,String> valoresel = Paesi.lista(gl.applic, "Lista Nazioni", 0, null);
   if (valoresel.size() != 0 && valoresel.get("paesi_descript").isEmpty() == false){
    txt_vett.get("tabage_ragnaz").setText(valoresel.get("paesi_codnaz"));
    lbl_vett.get("tabage_ragnaz").setText(valoresel.get("paesi_descript"));
   }
  }
  });

  // Picking a town fills postcode, town, province and nation together from one Paesi record.
  btn_vett.get("tabage_ragcom").addActionListener(new ActionListener(){
  public void actionPerformed(ActionEvent event){
   txt_vett.get("tabage_ragcom").requestFocusInWindow();
   // Mode 3 lists towns; the returned map supplies paesi_codcap, paesi_descript, paesi_codprv and
   // paesi_codnaz.
   HashMap<String,String> valoresel = Paesi.lista(gl.applic, "Lista Comuni", 3, null);
   if (valoresel.size() != 0 && valoresel.get("paesi_descript").isEmpty() == false){
    txt_vett.get("tabage_ragcap").setMyText(valoresel.get("paesi_codcap"));
    txt_vett.get("tabage_ragcom").setMyText(valoresel.get("paesi_descript"));
    txt_vett.get("tabage_ragprv").setMyText(valoresel.get("paesi_codprv"));
    txt_vett.get("tabage_ragnaz").setMyText(valoresel.get("paesi_codnaz"));
    // settaText acts on none of the first three fields. For the nation field it refreshes the
    // label only if that field reports a changed text.
    settaText(txt_vett.get("tabage_ragcap"));
    settaText(txt_vett.get("tabage_ragcom"));
    settaText(txt_vett.get("tabage_ragprv"));
    settaText(txt_vett.get("tabage_ragnaz"));
   }
  }
  });
  
  // invio messaggi via sms  
  btn_vett.get("tabage_telefono_3_sms").addMouseListener(new MouseAdapter() {
  // The popup opens at the press point, and only if the button is enabled. settaStato always
  // enables these buttons.
  public void mousePressed(MouseEvent e){
   if (e.getComponent().isEnabled())
    popup_sms.show(e.getComponent(), e.getX(), e.getY());
  }
  });
  btn_vett.get("tabage_telefono_4_sms").addMouseListener(new MouseAdapter() {
  public void mousePressed(MouseEvent e){
   if (e.getComponent().isEnabled())
	popup_sms.show(e.getComponent(), e.getX(), e.getY());
  }
  });  

  // invio messaggi via chat whatsapp
  btn_vett.get("tabage_telefono_3_wa").addMouseListener(new MouseAdapter() {
  // Both WhatsApp buttons share popup_wanum. PopupListener reads the invoker to choose between
  // phone 3 and phone 4.
  public void mousePressed(MouseEvent e){
   if (e.getComponent().isEnabled())
    popup_wanum.show(e.getComponent(), e.getX(), e.getY());
  }
  });
  btn_vett.get("tabage_telefono_4_wa").addMouseListener(new MouseAdapter() {
  public void mousePressed(MouseEvent e){
   if (e.getComponent().isEnabled())
    popup_wanum.show(e.getComponent(), e.getX(), e.getY());
  }
  });  
  
  // The lookup helpers wire each list button to fill its code field and description label, for
  // zones, suppliers (TYPE_FOR) and other agents as area manager.
  Tabzone.btnrecord_obj(conn, gl.applic, btn_vett.get("tabage_zona"),txt_vett.get("tabage_zona"),null,null,lbl_vett.get("tabage_zona"));
  Clifor.btnrecord_obj(conn, gl.applic, btn_vett.get("tabage_codefor"),Clifor.TYPE_FOR,txt_vett.get("tabage_codefor"),null,null,lbl_vett.get("tabage_codefor"));
  Tabage.btnrecord_obj(conn, gl.applic, btn_vett.get("tabage_capoarea"),txt_vett.get("tabage_capoarea"),null,null,lbl_vett.get("tabage_capoarea"));
  
  // The code field gets focusListener directly, so losing focus on the key also reaches settaText,
  // which has no branch for it.
  txt_vett.get("tabage_code").addFocusListener(focusListener);
  // Only keyPressed does anything. The two other methods are empty overrides.
  txt_vett.get("tabage_code").addKeyListener(new KeyAdapter(){  // per forzare il controllo su invio (ENTER)
  public void keyReleased(KeyEvent e) {}  
  public void keyPressed(KeyEvent e){
   // Enter runs the key check at once instead of waiting for focus to leave. The returned Boolean
   // is ignored here.
   if (e.getKeyCode() == KeyEvent.VK_ENTER) // intercetto se premo invio
    checkChiavi();
  }
  public void keyTyped(KeyEvent e) {}  
  });
  
  // Connects each field to its list button and to the program-launch button. Postcode, town and
  // province all use the town-list button, because one town record fills all three.
  Globs.gest_event(txt_vett.get("tabage_ragcap"),btn_vett.get("tabage_ragcom"),baseform.getToolBar().btntb_progext);	
  Globs.gest_event(txt_vett.get("tabage_ragcom"),btn_vett.get("tabage_ragcom"),baseform.getToolBar().btntb_progext);	
  Globs.gest_event(txt_vett.get("tabage_ragprv"),btn_vett.get("tabage_ragcom"),baseform.getToolBar().btntb_progext);	
  Globs.gest_event(txt_vett.get("tabage_ragnaz"),btn_vett.get("tabage_ragnaz"),baseform.getToolBar().btntb_progext);	  
  Globs.gest_event(txt_vett.get("tabage_zona"),btn_vett.get("tabage_zona"),baseform.getToolBar().btntb_progext);	  
  Globs.gest_event(txt_vett.get("tabage_codefor"),btn_vett.get("tabage_codefor"),baseform.getToolBar().btntb_progext);
  Globs.gest_event(txt_vett.get("tabage_capoarea"),btn_vett.get("tabage_capoarea"),baseform.getToolBar().btntb_progext);
 }  
 
 //#############################################################
 //listener popup
 private class PopupListener implements ActionListener{
 /**
  * Serves all four popup items. It finds the button that opened the popup, takes the phone number
  * next to it and opens the SMS or WhatsApp tool for that number.
  */
 public void actionPerformed(ActionEvent event) {
  // A source that is not a menu item returns at once, so the cast below always gets a JMenuItem.
  if (event.getSource() instanceof JMenuItem == false) return;
  JMenuItem menuItem = (JMenuItem)event.getSource();
  if (menuItem == null) return;
  // The item's parent is the popup, and its invoker is the button passed to show in settaeventi.
  // Those are always MyButtons, so the cast holds for the popups built here.
  JPopupMenu popmenu = (JPopupMenu) menuItem.getParent();
  if (popmenu == null) return;
  MyButton btn = (MyButton) popmenu.getInvoker();
  if (btn == null) return;
  // For the SMS items the number comes from phone 3 or phone 4, according to which SMS button
  // opened the popup. It stays DEF_STRING if neither matches.
  if (menuItem == popup_sms_send || menuItem == popup_sms_gest){ 
   String number = Globs.DEF_STRING;   
   if (btn.equals(btn_vett.get("tabage_telefono_3_sms")))
    number = txt_vett.get("tabage_telefono_3").getText();
   else if (btn.equals(btn_vett.get("tabage_telefono_4_sms")))
    number = txt_vett.get("tabage_telefono_4").getText();
   // Sending opens the SMS dialog with sms_dest set to a one-item list. With an empty number the
   // dialog opens with no recipient.
   if (menuItem == popup_sms_send){
	MyHashMap params = new MyHashMap();
	if (number.isEmpty() == false){
	 ArrayList<String> dest = new ArrayList<String>();
	 dest.add(number);
	 params.put("sms_dest",dest);
	}
    SmsDlg.showDialog(null,params);
   }
   else if (menuItem == popup_sms_gest){
	// Managing SMS needs a number. Without one nothing opens.
	if (number.isEmpty()) return;
    String param = Globs.DEF_STRING;
    // The filter is added only when an agent code is shown. With number 3331234567 the parameter
    // is PAR_FIXKEYS followed by =arcsms_destinLIKE%3331234567%, so uti0650 opens limited to
    // messages whose recipients contain that number.
    if (txt_vett.get("tabage_code").getText().isEmpty() == false)
     param = Gest_Lancio.PAR_FIXKEYS+"="+"arcsms_destin"+"LIKE%"+number+"%";
    MyClassLoader.execPrg(context,"uti0650",param,Gest_Lancio.VISMODE_DLG);
   }   
  }
  else if (menuItem == popup_wanum_send || menuItem == popup_wanum_chat){
   String number = Globs.DEF_STRING;   
   // Same number choice as for SMS, keyed on the WhatsApp buttons.
   if (btn.equals(btn_vett.get("tabage_telefono_3_wa")))
    number = txt_vett.get("tabage_telefono_3").getText();
   else if (btn.equals(btn_vett.get("tabage_telefono_4_wa")))
    number = txt_vett.get("tabage_telefono_4").getText();
   if (menuItem == popup_wanum_send){
	MyHashMap params = new MyHashMap();
	if (number.isEmpty() == false){
	 // WhatsApp recipients are maps, not strings: destdes holds the agent name and destval the
	 // number. With an empty number no recipient list is put in params.
	 ArrayList<MyHashMap> dest = new ArrayList<MyHashMap>();
	 MyHashMap values = new MyHashMap();
	 values.put("destdes", txt_vett.get("tabage_ragsoc").getText());
	 values.put("destval", number);
	 dest.add(values);
	 params.put("whatsapparc_numdest",dest);
	}
	WhatsAppDialog.showDialog(gl, params);
   }
   else if (menuItem == popup_wanum_chat){
    // The chat view needs both a number and an active Globs.selwa session. If either is missing
    // the item does nothing.
    if (number.isEmpty() == false && Globs.selwa != null){ // flag whatsappweb: chat integrata, altrimenti selenium
     // With the user flag off, a separate dialog opens on the session account with the agent name
     // and number; with it on, the chat is shown in the running session.
     if (Globs.UTENTE.getBoolean("utenti_whatsappweb") == false){
      MyHashMap values = new MyHashMap();
      values.put("destdes", txt_vett.get("tabage_ragsoc").getText());
      values.put("destnum", number);
      SeleniumSS.showDialog(Globs.MENUFRAME, gl.applic, Globs.selwa.getAccount(), values);
     }
     else Globs.selwa.showChat(number);
    }
   }
  }
 }
 }
 
 //#############################################################
 //inizializzo il programma - setto i componenti grafici
 public void initialize() {
 // List settings for the search table. LARGCOLS, NAME_COLS and DB_COLS are read position by
 // position, so all three must keep the same length and order (eight entries here).
 ListParams lp = new ListParams(tablename);
 lp.PRG_NAME = progname;
 lp.LARGCOLS = new Integer[]{100,300,300,300,100,100,100,100};
 lp.NAME_COLS = new String[]{"Codice Agente","Descrizione","Indirizzo","Città","Telefono 1","Telefono 2","Telefono 3","Telefono 4"};
 lp.DB_COLS = new String[]{"tabage_code","tabage_ragsoc","tabage_ragind","tabage_ragcom","tabage_telefono_1","tabage_telefono_2","tabage_telefono_3","tabage_telefono_4"};
 lp.QUERY_COLS = "*";
 lp.GROUPBY = "";
 lp.ORDERBY = " ORDER BY tabage_code";
 // The table must exist before Gest_Form, which receives it and the TBListener that sends toolbar
 // actions to this form.
 gest_table = new Gest_Table(context,conn,gl,lp,true);
 baseform = new Gest_Form(context,conn,new TBListener(),gest_table,gl);
  
 // Key panel holding only the agent code, the single primary-key field, which settaStato enables
 // from stato_keys.
 MyPanel panel_keys1 = new MyPanel(baseform.panel_keys, new FlowLayout(FlowLayout.CENTER,5,15),null);
 new MyLabel(panel_keys1, 1, 15, "Codice Agente", SwingConstants.RIGHT, null);
 // Each component is stored under its column name. settacampi, scriviDB and settaStato look fields
 // up by those keys, so a key that is renamed here must also be renamed there.
 txt_vett.put("tabage_code",new MyTextField(panel_keys1, 15, "W010", null));

 //***********************
 baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0,5)));	
 //***********************	
 
 MyPanel panel_anagraf = new MyPanel(baseform.panel_corpo,null, "Dati Anagrafici");
  //#############################################
  panel_anagraf.setLayout(new BoxLayout(panel_anagraf, BoxLayout.PAGE_AXIS));// immette in verticale
  //#############################################
  MyPanel panel_ragsoc = new MyPanel(panel_anagraf, new FlowLayout(FlowLayout.LEFT,5,5),null);
   new MyLabel(panel_ragsoc, 1, 22, "Denominazione *", null, null);
   // The asterisk marks the one field checkDati requires.
   txt_vett.put("tabage_ragsoc",new MyTextField(panel_ragsoc, 60, "W080", null));
  MyPanel panel_ragind = new MyPanel(panel_anagraf, new FlowLayout(FlowLayout.LEFT,5,5),null);
   new MyLabel(panel_ragind, 1, 22, "Indirizzo", null, null);
   txt_vett.put("tabage_ragind",new MyTextField(panel_ragind, 45, "W060", null));
   new MyLabel(panel_ragind, 1, 0, "Numero", SwingConstants.RIGHT, null);
   txt_vett.put("tabage_ragnum",new MyTextField(panel_ragind, 5, ">W006", null));
  MyPanel panel_ragcap = new MyPanel(panel_anagraf, new FlowLayout(FlowLayout.LEFT,5,5),null);	
   new MyLabel(panel_ragcap, 1, 22, "Cap", null, null);
   txt_vett.put("tabage_ragcap",new MyTextField(panel_ragcap, 5, "L005", null));
   new MyLabel(panel_ragcap, 1, 0, "Città", SwingConstants.RIGHT, null);
   txt_vett.put("tabage_ragcom",new MyTextField(panel_ragcap, 45, "W060", null));  
   new MyLabel(panel_ragcap, 1, 0, "Provincia", SwingConstants.RIGHT, null);
   txt_vett.put("tabage_ragprv",new MyTextField(panel_ragcap, 4, "W002", null));
   // The town-list button is stored under tabage_ragcom, the key settaeventi uses both for its
   // action and for the postcode and province events.
   btn_vett.put("tabage_ragcom",new MyButton(panel_ragcap, 0, 0, null, null, "Lista Comuni", 0));
  MyPanel panel_ragstato = new MyPanel(panel_anagraf, new FlowLayout(FlowLayout.LEFT,5,5),null);	
   new MyLabel(panel_ragstato, 1, 22, "Stato", SwingConstants.LEFT, null);
   txt_vett.put("tabage_ragnaz",new MyTextField(panel_ragstato, 5, ">W002", null));
   btn_vett.put("tabage_ragnaz",new MyButton(panel_ragstato, 0, 0, null, null, "Lista Nazioni", 0));
   // Bordered label that settaText fills with the nation description found from the code.
   lbl_vett.put("tabage_ragnaz",new MyLabel(panel_ragstato, 1, 40, "", null, Globs.LBL_BORD_1));

 //***********************
 baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0,5)));	
 //***********************
   
 MyPanel panel_contatti = new MyPanel(baseform.panel_corpo,new FlowLayout(FlowLayout.LEFT,5,5),"Contatti");
  //#############################################
  panel_contatti.setLayout(new BoxLayout(panel_contatti, BoxLayout.PAGE_AXIS));// immette in verticale
  //#############################################
  MyPanel panel_telefoni = new MyPanel(panel_contatti, new FlowLayout(FlowLayout.LEFT,5,5),null);
   new MyLabel(panel_telefoni, 1, 22, "Telefoni", null, null);
   txt_vett.put("tabage_telefono_1",new MyTextField(panel_telefoni, 15, "W020", null));
   txt_vett.put("tabage_telefono_2",new MyTextField(panel_telefoni, 15, "W020", null));	
   MyPanel panel_cellulari = new MyPanel(panel_contatti, new FlowLayout(FlowLayout.LEFT,5,5),null);
   new MyLabel(panel_cellulari, 1, 22, "Cellulari", null, null);
   txt_vett.put("tabage_telefono_3",new MyTextField(panel_cellulari, 15, "W020", null));
   // The first four-argument integer differs between the SMS button (0) and the WhatsApp button
   // (15). Keys end in _sms or _wa, and settaStato and PopupListener use those exact keys.
   btn_vett.put("tabage_telefono_3_sms",new MyButton(panel_cellulari, 14, 14, "toolbar"+Globs.PATH_SEP+"maildocs_rosso.png", null, "Invia un messaggio a questo numero", 0));
   btn_vett.put("tabage_telefono_3_wa",new MyButton(panel_cellulari, 14, 14, "toolbar"+Globs.PATH_SEP+"whatsapp.png", null, "Invia un messaggio a questo numero", 15));
   txt_vett.put("tabage_telefono_4",new MyTextField(panel_cellulari, 15, "W020", null));
   btn_vett.put("tabage_telefono_4_sms",new MyButton(panel_cellulari, 14, 14, "toolbar"+Globs.PATH_SEP+"maildocs_rosso.png", null, "Invia un messaggio a questo numero", 0));
   btn_vett.put("tabage_telefono_4_wa",new MyButton(panel_cellulari, 14, 14, "toolbar"+Globs.PATH_SEP+"whatsapp.png", null, "Invia un messaggio a questo numero", 15));   
   MyPanel panel_fax = new MyPanel(panel_contatti, new FlowLayout(FlowLayout.LEFT,5,5),null);
   new MyLabel(panel_fax, 1, 22, "Fax", null, null);
   txt_vett.put("tabage_fax_1",new MyTextField(panel_fax, 15, "W020", null));
   txt_vett.put("tabage_fax_2",new MyTextField(panel_fax, 15, "W020", null));
   MyPanel panel_email = new MyPanel(panel_contatti, new FlowLayout(FlowLayout.LEFT,5,5),null);
   new MyLabel(panel_email, 1, 22, "E-mail", null, null);
   txt_vett.put("tabage_email_1",new MyTextField(panel_email, 28, "W060", null));
   txt_vett.put("tabage_email_2",new MyTextField(panel_email, 28, "W060", null));
   MyPanel panel_web = new MyPanel(panel_contatti, new FlowLayout(FlowLayout.LEFT,5,5),null);
   new MyLabel(panel_web, 1, 22, "Sito Web", null, null);
   txt_vett.put("tabage_web",new MyTextField(panel_web, 57, "W080", null));

 //***********************
 baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0,5)));	
 //***********************
  
 MyPanel panel_altridati = new MyPanel(baseform.panel_corpo,new FlowLayout(FlowLayout.LEFT,5,5),"Altri Dati");
  //#############################################
  panel_altridati.setLayout(new BoxLayout(panel_altridati, BoxLayout.PAGE_AXIS));// immette in verticale
  //#############################################  
  MyPanel panel_zona = new MyPanel(panel_altridati, new FlowLayout(FlowLayout.LEFT,5,5),null);
   new MyLabel(panel_zona, 1, 22, "Zona Geografica", null, null);
   txt_vett.put("tabage_zona",new MyTextField(panel_zona, 10, "W010", null));
   btn_vett.put("tabage_zona",new MyButton(panel_zona, 0, 0, null, null, "Lista Zone Geografiche", 0));
   lbl_vett.put("tabage_zona",new MyLabel(panel_zona, 1, 40, "", null, Globs.LBL_BORD_1));
  MyPanel panel_fornit_dep = new MyPanel(panel_altridati, new FlowLayout(FlowLayout.LEFT,5,5),null);
   panel_fornit_dep.setLayout(new BoxLayout(panel_fornit_dep, BoxLayout.PAGE_AXIS));// immette in verticale
    MyPanel panel_codefor = new MyPanel(panel_fornit_dep, new FlowLayout(FlowLayout.LEFT,5,5),null);
    new MyLabel(panel_codefor, 1, 22, "Fornitore per Fatturazione", null, null);
    txt_vett.put("tabage_codefor",new MyTextField(panel_codefor, 10, "W010", null));
    btn_vett.put("tabage_codefor",new MyButton(panel_codefor, 0, 0, null, null, "Lista Soggetti", 0));
    lbl_vett.put("tabage_codefor",new MyLabel(panel_codefor, 1, 40, "", null, Globs.LBL_BORD_1));
  MyPanel panel_capoarea_ag = new MyPanel(panel_altridati, new FlowLayout(FlowLayout.LEFT,5,5),null);
   panel_capoarea_ag.setLayout(new BoxLayout(panel_capoarea_ag, BoxLayout.PAGE_AXIS));// immette in verticale
   MyPanel panel_capoarea = new MyPanel(panel_capoarea_ag, new FlowLayout(FlowLayout.LEFT,5,5),null);
   new MyLabel(panel_capoarea, 1, 22, "Codice Capoarea", null, null);
   txt_vett.put("tabage_capoarea",new MyTextField(panel_capoarea, 10, "W010", null));
   btn_vett.put("tabage_capoarea",new MyButton(panel_capoarea, 0, 0, null, null, "Lista Agenti", 0));
   lbl_vett.put("tabage_capoarea",new MyLabel(panel_capoarea, 1, 40, "", null, Globs.LBL_BORD_1));
  MyPanel panel_rapporto = new MyPanel(panel_altridati, new FlowLayout(FlowLayout.LEFT,5,5),null);
   panel_rapporto.setLayout(new BoxLayout(panel_rapporto, BoxLayout.PAGE_AXIS));// immette in verticale
   MyPanel panel_typerapp = new MyPanel(panel_rapporto, new FlowLayout(FlowLayout.LEFT,5,5),null);
   new MyLabel(panel_typerapp, 1, 22, "Tipo di Rapporto", null, null);
   // Items come from GlobsBase.TABAGE_TYPERAPP_ITEMS. Their order matters because the stored value
   // is the selected index.
   cmb_vett.put("tabage_typerapp",new MyComboBox(panel_typerapp,15,GlobsBase.TABAGE_TYPERAPP_ITEMS));
   new MyLabel(panel_typerapp, 1, 15, "Data Inizio Rapporto", SwingConstants.RIGHT, null);
   // The date format makes getDateDB in scriviDB meaningful for this field and the next.
   txt_vett.put("tabage_dtrappini",new MyTextField(panel_typerapp, 10, "date",null));
   new MyLabel(panel_typerapp, 1, 15, "Data Fine Rapporto", SwingConstants.RIGHT, null);
   txt_vett.put("tabage_dtrappfin",new MyTextField(panel_typerapp, 10, "date",null));
   MyPanel panel_enasarco = new MyPanel(panel_rapporto, new FlowLayout(FlowLayout.LEFT,5,5),null);
   new MyLabel(panel_enasarco, 1, 22, "Posizione Enasarco", null, null);
   txt_vett.put("tabage_enasarco",new MyTextField(panel_enasarco, 15, "W020", null));
  MyPanel panel_notifiche = new MyPanel(panel_altridati, null, "Notifiche Documenti");
   panel_notifiche.setLayout(new BoxLayout(panel_notifiche, BoxLayout.PAGE_AXIS));// immette in verticale
   MyPanel panel_notif_doc = new MyPanel(panel_notifiche, new FlowLayout(FlowLayout.LEFT,5,5),null);
   // Single checkbox saved as a boolean in tabage_notif_doc and loaded back with getBoolean.
   chk_vett.put("tabage_notif_doc",new MyCheckBox(panel_notif_doc, 1, 0, "Invia Notifica per Inserimento/Modifica/Annullamento Documenti (Gestita in Parametri Documenti)",false));
 
 //***********************
 baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0,5)));	
 //***********************
 
 MyPanel panel_note = new MyPanel(baseform.panel_corpo, new FlowLayout(FlowLayout.CENTER,5,5), "Annotazioni");
 // Spell checking is turned on for the notes area only.
 txa_vett.put("tabage_note", new MyTextArea(panel_note,60,4,60,4,""));
 txa_vett.get("tabage_note").setControlloOrtografico(true);
 
 // invio messaggi via sms  
 popup_sms = new JPopupMenu();
 //#####
 popup_sms_send = new JMenuItem("Invio SMS");
 // Popup items are built after the buttons that show them, and each registers the shared
 // poplistener.
 popup_sms_send.setIcon(MyImages.getImage("toolbar"+Globs.PATH_SEP+"maildocs_rosso.png",18,18));
 popup_sms_send.addActionListener(poplistener);
 popup_sms.add(popup_sms_send);
 //#####
 popup_sms_gest = new JMenuItem("Gestione SMS");
 popup_sms_gest.setIcon(MyImages.getImage("toolbar"+Globs.PATH_SEP+"search_verde.png",18,18));
 popup_sms_gest.addActionListener(poplistener);
 popup_sms.add(popup_sms_gest);
 // invio messaggi via chat whatsapp
 popup_wanum = new JPopupMenu();
 //#####
 popup_wanum_send = new JMenuItem("Invio Messaggio");
 popup_wanum_send.setIcon(MyImages.getImage("toolbar"+Globs.PATH_SEP+"maildocs_verde.png",18,18));
 popup_wanum_send.addActionListener(poplistener);
 popup_wanum.add(popup_wanum_send);
 //#####
 popup_wanum_chat = new JMenuItem("Visualizza Chat");
 popup_wanum_chat.setIcon(MyImages.getImage("toolbar"+Globs.PATH_SEP+"search_verde.png",18,18));
 popup_wanum_chat.addActionListener(poplistener);
 popup_wanum.add(popup_wanum_chat);
 
 // The key field gets focus first when the form starts entering a new record.
 baseform.setFirstKeyFocus(txt_vett.get("tabage_code")); // setto il componente per ricevere il focus
 }

 //#############################################################
 //quando si chiude il programma
 public void finalize(){
 // Cleanup runs only while the exit button is enabled. Otherwise the call leaves the screen, the
 // connection and baseform untouched.
 if (baseform.getToolBar().btntb_exit.isEnabled()){
  // The screen is either a dialog of its own, which is disposed, or a tab in the main window,
  // which is removed from Main.tabprog.
  if (context.getTopLevelAncestor().getClass() == JDialog.class)
  ((JDialog) context.getTopLevelAncestor()).dispose();
  else Main.tabprog.remove(context);
  System.out.println("Uscita "+gl.applic);
  // The connection opened in the constructor is closed here, after the screen is gone.
  Globs.DB.disconnetti(conn,false);
  // The form frame is finalized last, after the connection it shares is closed.
  if (baseform != null) baseform.finalize();
 }
 }

}
