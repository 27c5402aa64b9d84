package program.magazzino;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import program.base.GlobsBase;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Catprod;
import program.db.aziendali.Cencostab;
import program.db.aziendali.Cencostabrg;
import program.db.aziendali.Clifor;
import program.db.aziendali.Colgrp;
import program.db.aziendali.Grpprod;
import program.db.aziendali.Tabaspet;
import program.db.aziendali.Tabiva;
import program.db.aziendali.Tabmarca;
import program.db.aziendali.Tabmodello;
import program.db.aziendali.Tabprovv;
import program.db.aziendali.Tabscon;
import program.db.aziendali.Tabum;
import program.db.aziendali.Taggrp;
import program.ecommerce.db.Ecommerceacc;
import program.globs.Application;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyTextField;
import program.globs.componenti.mytableinput.MyTableInput;

/*
 * Article form: event wiring for the buttons, lookup dialogs, barcode helpers,
 * the unit-of-measure and e-commerce account tables, and focus handling.
 */
public class ges0400 extends Application {

  private String progname = "ges0400";
  public Connection conn = null;
  
  private MyFocusListener focusListener = new MyFocusListener();

  private MyTableModel umModel = null;
  private MyTableInput umTable = null;
  /**
   * btn_del, btn_add, the e-commerce buttons and both tables must be assigned before settaeventi
   * runs, because listeners are added to them there.
   */
  private MyButton btn_del = null;
  private MyButton btn_add = null;

  private MyTableInput ecomm_Table = null;
  private MyButton btn_ecomm_del = null;
  private MyButton btn_ecomm_add = null;

  public Gest_Form baseform = null;


  
  @Override
  public void settaeventi() {

    // Registers the shared focus listener on the form's data fields.
    baseform.setDatiFocus(focusListener);

    // F9 clicks the price-list button, so the keyboard and mouse follow the same path.
    context.getActionMap().put("F9", new AbstractAction() {
      public void actionPerformed(ActionEvent actionEvent) {
        ((MyButton) btn_vett.get("btncrus_listini")).doClick();
      }
    });
    btn_vett.get("btncrus_images").addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        // Builds "<PAR_FIXKEYS>=imgpro_code=<article code>", so the images program opens fixed on
        // the current article, as a dialog.
        String param = Gest_Lancio.PAR_FIXKEYS+"="+"imgpro_code"+"="+((MyTextField)txt_vett.get("anapro_code")).getText();
        MyClassLoader.execPrg(context, "ges0410", param, Gest_Lancio.VISMODE_DLG);
      }
    });

    /*
     *  LISTINI DA CHIAVE ANAPRO
     */
    btn_vett.get("btncrus_listini").addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {       
        // Price lists get a one-row list built from what is currently on screen, so edits that are
        // not yet saved are included.
        ArrayList<MyHashMap> vett_anapro = new ArrayList<MyHashMap>();
        MyHashMap row_anapro = new MyHashMap();
        row_anapro.put("anapro_code", ((MyTextField)txt_vett.get("anapro_code")).getText());
        row_anapro.put("anapro_descript", ((MyTextField)txt_vett.get("anapro_descript")).getText());
        row_anapro.put("anapro_sconto", ((MyTextField)txt_vett.get("anapro_sconto")).getText());
        // The e-commerce flag is passed as a Boolean, while the other values are the field texts.
        row_anapro.put("anapro_ecomm_abil", ((MyCheckBox)chk_vett.get("anapro_ecomm_abil")).isSelected());
        vett_anapro.add(row_anapro);
        Popup_Listin.showDialog(conn, gl, Popup_Listin.MODEDLG_PREZANAPRO,2, null, null,0,null,  null, null, vett_anapro , null);
      }
    });


    /*
     *  RIFORNIMENTO: CALCOLO CHECK DIGIT
     */
    btn_vett.get("riforn_checkdigit").addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {       
        ((MyTextField)txt_vett.get("anapro_riforn")).requestFocusInWindow();
        ((MyTextField)txt_vett.get("anapro_riforn")).setText(GlobsMag.getEANCheckDigit(((MyTextField)txt_vett.get("anapro_riforn")).getText()));
      }
    });

    /*
     *  RIFORNIMENTO: PROSSIMO BARCODE DOPO L'ULTIMO CON CHECK DIGIT
     */
    btn_vett.get("riforn_lastbarcode").addActionListener(new ActionListener() {
      
      @Override
      public void actionPerformed(ActionEvent arg0) { 
        ((MyTextField)txt_vett.get("anapro_riforn")).requestFocusInWindow();
        ResultSet rs = null; 
        DatabaseActions tab = new DatabaseActions(context, conn, "anapro", gl.applic);
        // Takes the highest barcode already in use, ignoring its last character (the check digit).
        // Empty values are excluded. Example: a stored 8001234567895 yields 800123456789; adding 1
        // gives 800123456790, and getEANCheckDigit is then applied to that text.
        String query = "SELECT CAST(SUBSTRING(anapro_riforn,1,LENGTH(anapro_riforn)-1) AS UNSIGNED) FROM anapro WHERE "+
                       "anapro_riforn <> '' "+
                       "ORDER BY 1 DESC LIMIT 1";
        rs = tab.selectQuery(query);
        // With no result set, numbering starts from "1", which is also passed through
        // getEANCheckDigit.
        if (rs != null) {
          try {
            ((MyTextField)txt_vett.get("anapro_riforn")).setText(GlobsMag.getEANCheckDigit(String.valueOf(rs.getBigDecimal(1).add(new BigDecimal(1)))));
          } catch (SQLException e) {
            Globs.gest_errore(context, e, true, false);
          } finally { 
            // The result set is closed even when reading it fails. A close failure is only
            // printed, so the form keeps working.
            try {
              rs.close();
            } catch (SQLException e) {
              e.printStackTrace();
            }
          }
        } 
        else {
          ((MyTextField)txt_vett.get("anapro_riforn")).setText(GlobsMag.getEANCheckDigit(String.valueOf("1")));
        }
      }
    });

    /*
     * IMPOSTO MODALITA' RECORD-OBJECT SU DETERMINATO CAMPO
     */
    
    Tabum.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_unitamis"), txt_vett.get("anapro_unitamis"), null, null, lbl_vett.get("anapro_unitamis"));
    Tabiva.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_iva"), txt_vett.get("anapro_iva"), null, null, lbl_vett.get("anapro_iva"));
    Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_vuoti"), txt_vett.get("anapro_vuoti"), null, null, lbl_vett.get("anapro_vuoti"));
    // Supplier lookup, restricted to Clifor.TYPE_FOR, for both usual-supplier fields.
    Clifor.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_fornabit_1"), Clifor.TYPE_FOR, txt_vett.get("anapro_fornabit_1"), null, null, lbl_vett.get("anapro_fornabit_1"));
    Clifor.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_fornabit_2"), Clifor.TYPE_FOR, txt_vett.get("anapro_fornabit_2"), null, null, lbl_vett.get("anapro_fornabit_2"));
    Grpprod.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_gruppo"), txt_vett.get("anapro_gruppo"), null, null, lbl_vett.get("anapro_gruppo"));
    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_categ_1"), txt_vett.get("anapro_categ_1"), null, null, lbl_vett.get("anapro_categ_1"));
    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_categ_2"), txt_vett.get("anapro_categ_2"), null, null, lbl_vett.get("anapro_categ_2"));
    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_categ_3"), txt_vett.get("anapro_categ_3"), null, null, lbl_vett.get("anapro_categ_3"));
    Tabscon.btnrecord_obj(conn, gl.applic, 1, btn_vett.get("anapro_sconto"), null, "tabscon_codepro", null, txt_vett.get("anapro_sconto"), lbl_vett.get("anapro_sconto"));
    Tabprovv.btnrecord_obj(conn, gl.applic, 1, btn_vett.get("anapro_tabprovv"), null, "tabprovv_codepro", null, txt_vett.get("anapro_tabprovv"), lbl_vett.get("anapro_tabprovv"));
    Taggrp.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_tabtaglia"), txt_vett.get("anapro_tabtaglia"), null, null, lbl_vett.get("anapro_tabtaglia"));
    Colgrp.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_tabcolore"), txt_vett.get("anapro_tabcolore"), null, null, lbl_vett.get("anapro_tabcolore"));
    Cencostab.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_cencostab"), txt_vett.get("anapro_cencostab"), null, null, lbl_vett.get("anapro_cencostab"));
    Cencostabrg.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_cencostabrg"), txt_vett.get("anapro_cencostabrg"), null, null, lbl_vett.get("anapro_cencostabrg"));
    Tabmarca.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_marca"), txt_vett.get("anapro_marca"), null, null, lbl_vett.get("anapro_marca"));
    Tabmodello.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_modello"), txt_vett.get("anapro_modello"), null, null, lbl_vett.get("anapro_modello"));
    Tabaspet.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_aspetto"), txt_vett.get("anapro_aspetto"), null, null, lbl_vett.get("anapro_aspetto"));
    
    /*
     * UNITA DI MISURA ACQUISTI/VENDITE
     */
    Tabum.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_umacq"), txt_vett.get("anapro_umacq"), null, null, lbl_vett.get("anapro_umacq"));
    Tabum.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_umven"), txt_vett.get("anapro_umven"), null, null, lbl_vett.get("anapro_umven"));

    /*
     * TABELLA UNITA DI MISURA : IMPOSTO EVENTI PER I PULSANTI SOTTO LA TABELLA (+ -)
     */
    btn_del.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        
        // Commits any edit in progress before the selection is read and a row is removed.
        // Otherwise the open editor could write its value into a row that no longer exists.
        if(umTable.isEditing() && umTable.getCellEditor() != null)
          umTable.getCellEditor().stopCellEditing();
        
        int selrow = umTable.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, so that case gets the warning
        // instead.
        if(selrow >= 0 && selrow < umTable.getRowCount()) {
          Object opt[] = {"    Si    ", "    No    "};
          int retmsg = Globs.optbox(context, "Attenzione", "Confermi la cancellazione della riga selezionata?\n", 2, 0, null, opt, opt[1]);
          // Only an explicit "Si" deletes. Closing the dialog or pressing "No" (the default
          // button) leaves the row in place.
          if(retmsg != JOptionPane.YES_OPTION)
            return;
          umModel.delRow(selrow);
        }
        else
          Globs.mexbox(context, "Attenzione", "Selezionare una riga!", 2);
      }
    });
    btn_add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        
        // Commits the pending cell edit before a new row is appended, so the edited value is not
        // lost.
        if(umTable.isEditing() && umTable.getCellEditor() != null)
          umTable.getCellEditor().stopCellEditing();
        
        // The extra units are checked against the main unit below, so the main unit must be set
        // first.
        if ( ((MyTextField)txt_vett.get("anapro_unitamis")).getText().isEmpty() ) {
          Globs.mexbox(context, "Attenzione", "Impostare l'unita di misura principale! (magazzino)",  2);
          baseform.setFocus((Component)txt_vett.get("anapro_unitamis"));
          return;
        }
        
        // progname identifies this program to the lookup list.
        HashMap <String,String> valoresel = Tabum.lista(conn, progname, null, null);
        // An empty map or an empty code means the lookup was closed without a choice.
        if(valoresel.size() == 0 || valoresel.get("tabum_code").isEmpty())
          return;

        /*
         * UM PRINCIPALE
         */
        if( valoresel.get("tabum_code").equalsIgnoreCase(((MyTextField)txt_vett.get("anapro_unitamis")).getText()) ) {
          // An empty table means the main unit is not there yet. The message says it will be
          // inserted automatically.
          if (umTable.getRowCount() == 0)
            Globs.mexbox(context, "Attenzione", "L'unita di misura principale (magazzino) verrà inserita in automatico! Selezionare un'unità di misura diversa!",  2);
          else 
            Globs.mexbox(context, "Attenzione", "L'unita di misura principale (magazzino) è già stata inserita! Selezionare un'unità di misura diversa!",  2);
          baseform.setFocus(umTable);
          return;
        }

        /*
         * AGGIUNGO UNITA' DI MISURA ALLA TABELLA
         */
        MyHashMap row = new MyHashMap();
        // Only the unit code is set. Other columns of the new row are left to the model.
        row.put("tabum_code", valoresel.get("tabum_code"));
        umModel.addRow(row);
      }
    });
    
    /*
     * TABELLA COLLEGAMENTO E-COMM ACC : IMPOSTO EVENTI PER I PULSANTI SOTTO LA TABELLA (+ -)
     */
    btn_ecomm_del.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        
        // Commits the pending e-commerce cell edit before the delete, as in the unit table.
        if(ecomm_Table.isEditing() && ecomm_Table.getCellEditor() != null)
          ecomm_Table.getCellEditor().stopCellEditing();
        
        int selrow = ecomm_Table.getSelectedRow();
        if(selrow >= 0 && selrow < ecomm_Table.getRowCount()) {
          Object opt[] = {"    Si    ", "    No    "};
          int retmsg = Globs.optbox(context, "Attenzione", "Confermi la cancellazione della riga selezionata?\n", 2, 0, null, opt, opt[1]);
          if(retmsg != JOptionPane.YES_OPTION)
            return;
          ecomm_Table.getStdModel().delRow(selrow);
        }
        else
          Globs.mexbox(context, "Attenzione", "Selezionare una riga!", 2);
      }
    });
    btn_ecomm_add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        
        if(ecomm_Table.isEditing() && ecomm_Table.getCellEditor() != null)
          ecomm_Table.getCellEditor().stopCellEditing();

        // Accounts can only be linked when the article is flagged for e-commerce publication.
        if ( !((MyCheckBox)chk_vett.get("anapro_ecomm_abil")).isSelected() ) {
          Globs.mexbox(context, "Attenzione", "E' necessario selezionare il flag di pubblicazione articolo su e-commerce prima di assegnare gli accounts!",  2);
          return;
        }
       
        HashMap <String,String> valoresel = Ecommerceacc.lista(conn, progname, "Lista E-Commerce", null);
        if(valoresel.size() == 0 || valoresel.get("ecommerceacc_codeacc").isEmpty())
          return;

        // The lookup returns only key fields. The full account row is reloaded by type and code,
        // and it is skipped if the account is not found.
        MyHashMap rowacc = DatabaseActions.getMyHashMapFromRS(Ecommerceacc.findrecord(conn, Globs.chartoint(valoresel.get("ecommerceacc_typeacc")), valoresel.get("ecommerceacc_codeacc"), Globs.DEF_STRING), true);
        if(rowacc == null || rowacc.isEmpty())
          return;

        // The numeric type is used as an index into ECOMMERCEACC_TYPE_ITEMS to fill the
        // description column, so it must be a valid index into that array.
        rowacc.put("ecommerceacc_typeacc_desc", GlobsBase.ECOMMERCEACC_TYPE_ITEMS[rowacc.getInt("ecommerceacc_typeacc")]);
        
        ecomm_Table.getStdModel().addRow(null,rowacc);
        
      }
    });



    /*
     * ENTER SUL CODICE ARTICOLO: CONTROLLO CHIAVI
     */
    ((MyTextField)txt_vett.get("anapro_code")).addFocusListener(focusListener);
    ((MyTextField)txt_vett.get("anapro_code")).addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
      }
      @Override
      public void keyReleased(KeyEvent e) {
      }
      @Override
      public void keyPressed(KeyEvent e) {
        // Enter on the article code runs the key check. Leaving the field goes through
        // focusListener instead.
        if(e.getKeyCode() == KeyEvent.VK_ENTER)
           checkChiavi();
      }
    });


    /*
     * EVENTI SUI CAMPI CON PULSANTE DI RICERCA
     */
    Globs.gest_event(txt_vett.get("anapro_iva"),btn_vett.get("anapro_iva"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_unitamis"),btn_vett.get("anapro_unitamis"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_fornabit_1"),btn_vett.get("anapro_fornabit_1"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_fornabit_2"),btn_vett.get("anapro_fornabit_2"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_gruppo"),btn_vett.get("anapro_gruppo"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_categ_1"),btn_vett.get("anapro_categ_1"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_categ_2"),btn_vett.get("anapro_categ_2"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_categ_3"),btn_vett.get("anapro_categ_3"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_sconto"),btn_vett.get("anapro_sconto"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_tabprovv"),btn_vett.get("anapro_tabprovv"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_tabtaglia"),btn_vett.get("anapro_tabtaglia"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_tabcolore"),btn_vett.get("anapro_tabcolore"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_marca"),btn_vett.get("anapro_marca"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_modello"),btn_vett.get("anapro_modello"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_aspetto"),btn_vett.get("anapro_aspetto"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_tabmultimb"),btn_vett.get("anapro_tabmultimb"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_cencostab"),btn_vett.get("anapro_cencostab"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_cencostabrg"),btn_vett.get("anapro_cencostabrg"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_umacq"),btn_vett.get("anapro_umacq"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_umven"),btn_vett.get("anapro_umven"),baseform.getToolBar().btntb_progext);
 
  }

  class MyFocusListener implements FocusListener {

    public void focusGained(FocusEvent arg0) {

    }

    /**
     * Leaving a data field calls settaText on it. This is registered for all data fields through
     * setDatiFocus and also on the article code.
     */
    public void focusLost(FocusEvent arg0) {
      settaText(arg0.getComponent());
    }

  }

}
