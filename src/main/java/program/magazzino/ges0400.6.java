package program.magazzino;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Barcode;
import program.db.aziendali.Clifor;
import program.db.aziendali.Equival;
import program.db.aziendali.Felprod;
import program.db.aziendali.Giacen;
import program.db.aziendali.Gialot;
import program.db.aziendali.Giavuo;
import program.globs.Application;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyFocusPanelPolicy;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextField;
import program.tagliecolori.Popup_Tagcol;

public class ges0400 extends Application {

  private String progname = "ges0400";
  public Connection conn = null;
  private MyFocusListener focusListener = new MyFocusListener();

  /**
   * Menu items are compared by reference in PopupListener. They stay null until the popup menu is
   * built.
   */
  JMenuItem popup_giacen_dep = null;
  JMenuItem popup_giacen_lot = null;
  JMenuItem popup_giacen_vuo = null;
  JMenuItem popup_giacen_tag = null;
  JMenuItem popup_ges_giacen_dep = null;
  JMenuItem popup_schedemag_lis = null;
  JMenuItem popup_schedemag_print = null;
  JMenuItem popup_barcode_add = null;
  JMenuItem popup_barcode_del = null;
  JMenuItem popup_barcode_ric = null;
  JMenuItem popup_barcode_lis = null;
  JMenuItem popup_barcode_ges = null;
  JMenuItem popup_barcode_prn = null;
  JMenuItem popup_equival_lis = null;
  JMenuItem popup_equival_ges = null;
  JMenuItem popup_correlat_lis = null;
  JMenuItem popup_correlat_ric = null;
  JMenuItem popup_correlat_ges = null;

  public Gest_Form baseform = null;


  /**********************************************************************************************/
  private class PopupListener implements ActionListener {
    /**
     * Dispatches every popup menu action by comparing the source with the stored menu items by
     * identity. Each branch works on the product whose code and description are in the anapro_code
     * and anapro_descript fields.
     */
    public void actionPerformed(ActionEvent arg0) {
      if (!(arg0.getSource() instanceof JMenuItem)) return;
      JMenuItem menuItem = (JMenuItem)arg0.getSource();
      if (menuItem == popup_giacen_dep) { // Visualizza Giacenza Deposito
        String titolo = "Lista giacenza del prodotto "+((MyTextField)txt_vett.get("anapro_code")).getText()+" - "+((MyTextField)txt_vett.get("anapro_descript")).getText();
        Giacen.lista(conn, gl.applic, titolo, ((MyTextField)txt_vett.get("anapro_code")).getText(), null, null);
      }
      else if (menuItem == popup_giacen_lot) { // Visualizza Giacenza Lotti
        String titolo = "Lista giacenza lotti del prodotto "+((MyTextField)txt_vett.get("anapro_code")).getText()+" - "+((MyTextField)txt_vett.get("anapro_descript")).getText();
        Gialot.lista(conn, gl.applic, titolo, ((MyTextField)txt_vett.get("anapro_code")).getText(), null, null, null);
      }
      else if (menuItem == popup_giacen_vuo) { // Visualizza Giacenza Vuoti
        String titolo = "Lista giacenza vuoti del prodotto "+((MyTextField)txt_vett.get("anapro_code")).getText()+" - "+((MyTextField)txt_vett.get("anapro_descript")).getText();
        // This list takes the product code as its fifth argument, unlike the other lists.
        Giavuo.lista(conn, gl.applic, titolo, null, null, ((MyTextField)txt_vett.get("anapro_code")).getText(), null);
      }
      else if (menuItem == popup_giacen_tag) {
        // Nessuna azione prevista
      }
      else if (menuItem == popup_ges_giacen_dep) { // GESTIONE GIACENZA DEPOSITO
        String param = "";
        // Builds a value of the form <PAR_TMPKEYS>=giacen_codepro=<code>, so the launched program
        // opens on the stock of this product.
        param = Gest_Lancio.PAR_TMPKEYS+"="+"giacen_codepro"+"="+((MyTextField)txt_vett.get("anapro_code")).getText();
        MyClassLoader.execPrg(context, "ges0700", param, Gest_Lancio.VISMODE_DLG);
      }
      else if (menuItem == popup_schedemag_lis) { // Lista Movimentazione Articolo
        MyHashMap values = new MyHashMap();
        values.put("movmag_codepro", ((MyTextField)txt_vett.get("anapro_code")).getText());
        String titolo = "Movimentazione del prodotto "+((MyTextField)txt_vett.get("anapro_descript")).getText();
        // The filter passes only the product code under movmag_codepro.
        Popup_MovmagList.showDialog(conn, gl, titolo, Popup_MovmagList.TYPE_CLIFOR, values);
      }
      else if (menuItem == popup_schedemag_print) { // Statistica Scheda di Magazzino Articolo
        // Entries are separated by "~" and each one has the form NAME=value|#NULL#. The start and
        // end of the product range are both the current code, so for a code ABC the report covers
        // only ABC.
        String params = Gest_Lancio.PAR_TMPDATA+"="+"PRINT_ANALSINT=0|#NULL#"+"~"+"CODEPRO_INIZ="+ ((MyTextField)txt_vett.get("anapro_code")).getText()+"|#NULL#"+"~"+"CODEPRO_FINE="+ ((MyTextField)txt_vett.get("anapro_code")).getText()+"|#NULL#";
        MyClassLoader.execPrg(context, "mag2300", params, Gest_Lancio.VISMODE_DLG);
      }
      else if (menuItem == popup_barcode_lis) { // Visualizza Barcodes
        String titolo = "Lista barcode del prodotto "+((MyTextField)txt_vett.get("anapro_code")).getText()+" - "+((MyTextField)txt_vett.get("anapro_descript")).getText();
        Barcode.lista(conn, gl.applic, titolo, ((MyTextField)txt_vett.get("anapro_code")).getText(), null);
      }
      else if (menuItem == popup_barcode_ges) { // GESTIONE BARCODE
        String param = Globs.DEF_STRING;
        MyClassLoader.execPrg(context, "ges0415", param, Gest_Lancio.VISMODE_DLG);
      }
      else if (menuItem == popup_barcode_prn) { // STAMPA BARCODE
        // Same range format as the stock card print. For a code ABC, both CODEPRO_INIZ and
        // CODEPRO_FINE are ABC.
        String params = Gest_Lancio.PAR_TMPDATA+"="+"CODEPRO_INIZ="+ ((MyTextField)txt_vett.get("anapro_code")).getText()+"|#NULL#"+"~"+"CODEPRO_FINE="+ ((MyTextField)txt_vett.get("anapro_code")).getText()+"|#NULL#";
        MyClassLoader.execPrg(context, "lis0500", params, Gest_Lancio.VISMODE_DLG);
      }
      else if (menuItem == popup_barcode_add) { // Inserisci Barcode
        //Carico il pannello
        MyPanel panel_dati = new MyPanel(null, null, null);
        panel_dati.setLayout(new BoxLayout(panel_dati, BoxLayout.PAGE_AXIS));
          MyPanel panel_info = new MyPanel(panel_dati, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
            new MyLabel(panel_info, 2, 0, "<HTML>Inserisci o spara il codice a barre da aggiungere all'articolo: <BR><BR><strong>"+((MyTextField)txt_vett.get("anapro_code")).getText()+" - "+((MyTextField)txt_vett.get("anapro_descript")).getText()+"</strong></HTML>", null, null);
          MyPanel panel_barcode = new MyPanel(panel_dati, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
            new MyLabel(panel_barcode, 1, 13, "Codice a Barre", null, null);
            final MyTextField txt_barcode = new MyTextField(panel_barcode, 48, "W128", null);
            MyButton btn_barcode = new MyButton(panel_barcode, 16, 16, "import2.png", null, "Genera un codice a barre a partire dall'ultimo utilizzato", 0);
            btn_barcode.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent arg0) {
                txt_barcode.requestFocusInWindow();
                //Cerco l'ultimo barcode utilizzato e lo incremento
                DatabaseActions tab = new DatabaseActions(context, conn, "anapro", gl.applic);
                // Takes the highest barcode in use, drops its last character and casts the rest to
                // a number. For example, "8001234567895" becomes 800123456789. Empty barcodes are
                // excluded.
                String query = "SELECT CAST(SUBSTRING(barcode_barcode,1,LENGTH(barcode_barcode)-1) AS UNSIGNED) FROM barcode WHERE barcode_barcode <> '' ORDER BY 1 DESC LIMIT 1";
                ResultSet rs = tab.selectQuery(query);
                if (rs != null) {
                  try {
                    // The next number is the highest one plus one. For example, 800123456789
                    // becomes 800123456790, which is then passed through GlobsMag.getEANCheckDigit
                    // before it is shown in the field.
                    txt_barcode.setText(GlobsMag.getEANCheckDigit(String.valueOf(rs.getBigDecimal(1).add(new BigDecimal(1)))));
                  }
                  catch (SQLException e) {
                    Globs.gest_errore(context, e, true, false);
                  }
                  finally {
                    try {
                      rs.close();
                    }
                    catch (SQLException e) {
                      e.printStackTrace();
                    }
                  }
                }
                else {
                  // When the query gives back no result set, numbering starts from 1.
                  txt_barcode.setText(GlobsMag.getEANCheckDigit(String.valueOf("1")));
                }
              }
            });
            MyPanel panel_fornabit = new MyPanel(panel_dati, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
              new MyLabel(panel_fornabit, 1, 13, "Fornitore abituale", null, null);
              final MyTextField txt_fornabit = new MyTextField(panel_fornabit, 8, "N007", null); // FORNABIT
              txt_fornabit.setEditable(false);
              MyButton btn_fornabit = new MyButton(panel_fornabit, 0, 0, null, null, "Lista Soggetti", 0);
              final MyLabel lbl_fornabit = new MyLabel(panel_fornabit, 1, 30, "", null, Globs.LBL_BORD_1);
              txt_fornabit.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) { }
                public void keyTyped(KeyEvent e)    { }
                public void keyPressed(KeyEvent e)  {
                  // These codes match KeyEvent.VK_DELETE and VK_BACK_SPACE. Since the code field
                  // is not editable, the keys only clear the supplier name label.
                  if (e.getKeyCode() == 127 || e.getKeyCode() == 8) {
                    lbl_fornabit.setText(Globs.DEF_STRING);
                  }
                }
              });
              btn_fornabit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                  // APRO FORM SELEZIONE SOGGETTI
                  ListParams lp = new ListParams("clifor");
                  // Inactive subjects are excluded from the selectable suppliers.
                  lp.WHERE += " @AND "+"clifor_status"+" <> "+Clifor.STATUS_NONATT;
                  HashMap<String,String> valoresel = Clifor.lista(conn, gl.applic, "Lista Soggetti", Clifor.TYPE_FOR, lp);
                  // An empty map or an empty code means nothing was chosen, so the supplier code
                  // and label keep their current values.
                  if (valoresel.size() != 0 && !valoresel.get("clifor_code").isEmpty()) {
                    txt_fornabit.setText(valoresel.get("clifor_code"));
                    lbl_fornabit.setText(valoresel.get("clifor_ragsoc"));
                  }
                }
              });
            //Se è attiva la gestione Taglie/Colori aggiungo due bottoni per la scelta della taglia e del colore
            MyTextField txt_codetag = null;
            MyTextField txt_codecol = null;
            // The size and colour fields are created only when the company configuration enables
            // them. Otherwise both stay null, and the insert step uses that to decide whether to
            // store size and colour.
            if (Globs.AZICONF != null && Globs.AZICONF.getBoolean("aziconf_abiltagliecolori")) {
              MyPanel panel_tagcol = new MyPanel(panel_dati, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
                new MyLabel(panel_tagcol, 1, 0, "Taglia", 4, null);
                txt_codetag = new MyTextField(panel_tagcol, 10, ">W010", null);
                MyButton btn_codetag = new MyButton(panel_tagcol, 0, 0, null, null, "Lista Taglie", 10);
                new MyLabel(panel_tagcol, 1, 8, "Colore", 4, null);
                txt_codecol = new MyTextField(panel_tagcol, 10, ">W010", null);
                MyButton btn_codecol = new MyButton(panel_tagcol, 0, 0, null, null, "Lista Colori", 10);
                // The anonymous listeners need final copies because txt_codetag and txt_codecol
                // are reassigned after they are declared.
                final MyTextField txt_tag = txt_codetag;
                btn_codetag.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent arg0) {
                    txt_tag.requestFocusInWindow();

                    MyHashMap values = new MyHashMap();
                    values.put("anapro_code", ((MyTextField)txt_vett.get("anapro_code")).getText());
                    ArrayList<MyHashMap> valoresel = Popup_Tagcol.showDialog(context, conn, gl, null, Popup_Tagcol.OPTMODE_SELTAG, values, null);
                    if (valoresel != null && valoresel.size() > 0) {
                      MyHashMap val = valoresel.get(0);
                      // Only the first selected entry is used. An empty entry leaves the field
                      // unchanged.
                      if (val == null || val.isEmpty()) return;
                      txt_tag.setText(val.getString("codesel"));
                    }
                  }
                });
                final MyTextField txt_col = txt_codecol;
                btn_codecol.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent arg0) {
                    txt_col.requestFocusInWindow();

                    MyHashMap values = new MyHashMap();
                    values.put("anapro_code", ((MyTextField)txt_vett.get("anapro_code")).getText());
                    ArrayList<MyHashMap> valoresel = Popup_Tagcol.showDialog(context, conn, gl, null, Popup_Tagcol.OPTMODE_SELCOL, values, null);
                    if (valoresel != null && valoresel.size() > 0) {
                      MyHashMap val = valoresel.get(0);
                      if (val == null || val.isEmpty()) return;
                      txt_col.setText(val.getString("codesel"));
                    }
                  }
                });
            }

          //Imposto la politica del focus sul pannello
          List<Component> vettFocus = Globs.getFocusComponents(panel_dati);
          // Making the panel a focus cycle root keeps Tab and Enter navigation inside the dialog
          // panel.
          panel_dati.setFocusCycleRoot(true);
          panel_dati.setFocusTraversalPolicy(new MyFocusPanelPolicy(vettFocus));

          //Oggetto listener per spostare il colore di background
          for (int y=0; y < vettFocus.size(); y++) {
            vettFocus.get(y).addFocusListener(focusListener);
          }

          //GESTIONE TASTO TAB PER NAVIGAZIONE
          //il tasto INVIO sposta il focus come il tasto TAB
          Set forwardKeys = panel_dati.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
          // The set returned by getFocusTraversalKeys cannot be modified, so it is copied before
          // Enter is added as a forward key.
          Set<KeyStroke> newForwardKeys = new HashSet<KeyStroke>(forwardKeys);
          newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
          panel_dati.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys);
          Set backwardKeys = panel_dati.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
          Set<KeyStroke> newBackwardKeys = new HashSet<KeyStroke>(backwardKeys);
          // Shift+Enter moves focus backwards, mirroring Enter.
          newBackwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK));
          panel_dati.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newBackwardKeys);

        // SETTO I COMPONENTI NEL SISTEMA DI NAVIGAZIONE
        gc.setComponents(panel_dati);

        //Richiedo il focus sul campo del codice a barre all'apertura del dialog
        txt_barcode.addAncestorListener (new AncestorListener() {
          public void ancestorRemoved(AncestorEvent event) {}
          public void ancestorMoved(AncestorEvent event) {}
          // The focus request is deferred with invokeLater so that it runs after the option pane
          // has been displayed and has set its own initial focus.
          public void ancestorAdded(final AncestorEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                event.getComponent().requestFocusInWindow();
                //Dopo aver spostato il focus rimuovo il listener
                event.getComponent().removeAncestorListener(txt_barcode.getAncestorListeners()[txt_barcode.getAncestorListeners().length-1]);
              }
            });
          }
        });

        // Mostro il dialog di inserimento barcode
        String barcode = Globs.DEF_STRING;
        // The dialog is shown again only when the barcode is empty or longer than 128 characters.
        // Every other outcome leaves the action through a return.
        while (barcode.isEmpty()) {
          //Salvo i colori default e imposto i colori del form sui JOptionPane
          Object paneBG = UIManager.get("OptionPane.background");
          Object panelBG = UIManager.get("Panel.background");
          UIManager.put("OptionPane.background", gc.vettcol.getColor("tabcol_colbg_form"));
          UIManager.put("Panel.background", gc.vettcol.getColor("tabcol_colbg_form"));

          int result = JOptionPane.showConfirmDialog(context, panel_dati, "Aggiungi Codice a Barre", JOptionPane.OK_CANCEL_OPTION);

          //Ripristino i colori default
          UIManager.put("OptionPane.background", paneBG);
          UIManager.put("Panel.background", panelBG);

          //Controllo che sia stata confermata la finestra
          if (result != JOptionPane.OK_OPTION) return;

          barcode = txt_barcode.getText();
          if (barcode == null) return;

          //Controllo che il codice sia stato inserito
          if (barcode.isEmpty()) {
            Globs.mexbox(context, "Attenzione", "Inserire o sparare un codice a barre!", JOptionPane.WARNING_MESSAGE);
            barcode = Globs.DEF_STRING;
            continue;
          }
          else if (barcode.length() > 128) {
            Globs.mexbox(context, "Attenzione", "Il codice a barre non è valido! (Lunghezza maggiore di 128)", JOptionPane.WARNING_MESSAGE);
            barcode = Globs.DEF_STRING;
            continue;
          }

          //Controllo che il codice a barre non sia già utilizzato!
          if (!barcode.isEmpty()) {
            // Controllo che il barcode non sia già stato assegnato al prodotto corrente
            boolean check_curpro = false;
            String check_strpro = Globs.DEF_STRING;
            // The lookup is by barcode alone, so it finds the rows of every product that already
            // uses this barcode.
            DatabaseActions tab = new DatabaseActions(context, conn, "barcode", progname, true, false, false);
            tab.where.put("barcode_barcode", barcode);
            ResultSet rs = tab.select();
            if (rs != null) {
              try {
                int count = 0;
                while (! rs.isAfterLast()) {
                  if (!rs.getString("barcode_code").equals(((MyTextField)txt_vett.get("anapro_code")).getText())) {
                    String prodesc = "Descrizione non disponibile";
                    ResultSet anapro = Anapro.findrecord(conn, rs.getString("barcode_code"));
                    if (anapro != null) {
                      prodesc = anapro.getString("anapro_descript");
                      anapro.close();
                    }
                    check_strpro = check_strpro.concat(rs.getString("barcode_code")+" - "+prodesc+"\n");
                  }
                  else {
                    // Barcode già assegnato al prodotto corrente
                    check_curpro = true;
                  }
                  // At most 10 rows are read, and the rows of the current product are counted too.
                  // With 12 matching rows, 10 are examined and "ed altri articoli..." is appended.
                  if (++count == 10) {
                    check_strpro = check_strpro.concat("ed altri articoli...\n");
                    break;
                  }
                  rs.next();
                }
                rs.close();
              }
              catch (SQLException e) {
                e.printStackTrace();
              }
            }
            // If the barcode is already on the current product, the whole action ends with a
            // warning and the dialog is not shown again.
            if (check_curpro) {
              // Controllo se il codice risulta assegnato al prodotto corrente oppure ad altri articoli
              if (!check_strpro.isEmpty()) {
                Globs.mexbox(context, "Attenzione", "Il codice a barre \""+barcode+"\" è già assegnato al prodotto corrente!\n\n"+
                                                    " Inoltre risulta assegnato anche ai seguenti articoli: \n\n"+check_strpro+"\n", JOptionPane.WARNING_MESSAGE);
              }
              else {
                Globs.mexbox(context, "Attenzione", "Il codice a barre \""+barcode+"\" è già assegnato al prodotto corrente!", JOptionPane.WARNING_MESSAGE);
              }
              barcode = Globs.DEF_STRING;
              return;
            }
            else if (!check_strpro.isEmpty()) {
              // Conferma inserimento di un barcode già assegnato ad altri articoli
              Object[] opt = {"    Si    ","    No    "};
              // A barcode shared with other products needs explicit confirmation, and the default
              // button is "No" (opt[1]).
              int retmsg = Globs.optbox(context, "Attenzione", "Il codice a barre \""+barcode+"\" è già assegnato ai seguenti articoli: \n\n "+
                                                               check_strpro+"\nContinuare comunque?", 1, 0, null, opt, opt[1]);
              if (retmsg != 0) {
                barcode = Globs.DEF_STRING;
                return;
              }
            }
            else {
              // Conferma inserimento del barcode
              Object[] opt = {"    Si    ","    No    "};
              // A new barcode also needs confirmation, and here the default button is "Si"
              // (opt[0]).
              int retmsg = Globs.optbox(context, "Attenzione", "Codice a barre \""+barcode+"\"\n\nConfermi l'inserimento?\n\n", 1, 0, null, opt, opt[0]);
              if (retmsg != 0) {
                barcode = Globs.DEF_STRING;
                return;
              }
            }
            //Inserisco il barcode
            tab.values.put("barcode_code", ((MyTextField)txt_vett.get("anapro_code")).getText());
            tab.values.put("barcode_barcode", barcode);
            // Fornitore abituale se indicato
            if (! txt_fornabit.getInt().equals(Globs.DEF_INT)) {
              tab.values.put("barcode_fornabit_1", txt_fornabit.getInt());
            }
            //Se la gestione Taglie/Colori è attiva uso i dati inseriti
            if (txt_codetag != null && txt_codecol != null) {
              tab.values.put("barcode_codetag", txt_codetag.getText());
              tab.values.put("barcode_codecol", txt_codecol.getText());
            }
            boolean ret = tab.insert(Globs.DB_INS);
            // The action ends after a single insert attempt, whether or not it succeeds.
            if (!ret) barcode = Globs.DEF_STRING;
            return;
          }
        }
      }
      else if (menuItem == popup_barcode_del) { // Elimina Barcode
        //Controllo che non sia aperto in modifica l'articolo da cui si prendono i dati
        if (baseform.getOpenMode() == Globs.MODE_MOD) {
          Globs.mexbox(context, "Attenzione", "Uscire dalla modifica dell'articolo per eseguire l'operazione!", JOptionPane.WARNING_MESSAGE);
          return;
        }

        // Lista barcodes dell'articolo corrente
        HashMap<String,String> valoresel = Barcode.lista(conn, gl.applic, "Seleziona il barcode da eliminare", ((MyTextField)txt_vett.get("anapro_code")).getText(), null);
        // An empty map or an empty code means no barcode was picked from the list.
        if (valoresel.size() != 0 && !valoresel.get("anapro_code").isEmpty()) {
          Object[] opt = {"    Si    ","    No    "};
          int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'eliminazione del codice a barre \""+valoresel.get("barcode_barcode")+"\" ?", 2, 0, null, opt, opt[1]);
          if (retmsg != 0) return;

          //Elimino il codice a barre selezionato
          DatabaseActions tab = new DatabaseActions(context, conn, "barcode", progname);
          // The filter uses both the product code and the barcode, so the same barcode stays on
          // any other product that has it.
          tab.where.put("barcode_code", ((MyTextField)txt_vett.get("anapro_code")).getText());
          tab.where.put("barcode_barcode", valoresel.get("barcode_barcode"));
          if (!tab.delete()) {
            // Condizione di errore
            Globs.mexbox(context, "Attenzione", "Si è verificato un errore in fase di cancellazione del record!", JOptionPane.WARNING_MESSAGE);
          }
        }
      }
      else if (menuItem == popup_barcode_ric) { // Ricerca da Barcode
        //Controllo che non sia aperto in modifica l'articolo da cui si prendono i dati
        if (baseform.getOpenMode() == Globs.MODE_MOD) {
          Globs.mexbox(context, "Attenzione", "Uscire dalla modifica dell'articolo per eseguire la ricerca!", JOptionPane.WARNING_MESSAGE);
          return;
        }

        //Leggo barcode da ricercare
        String barcode = Globs.DEF_STRING;
        //Salvo i colori default e imposto i colori del form sui JOptionPane
        Object paneBG = UIManager.get("OptionPane.background");
        Object panelBG = UIManager.get("Panel.background");
        UIManager.put("OptionPane.background", gc.vettcol.getColor("tabcol_colbg_form"));
        UIManager.put("Panel.background", gc.vettcol.getColor("tabcol_colbg_form"));

        // The input dialog is shown again only after a length error. Cancel (null) leaves the
        // loop, and any search attempt ends it with break.
        while (barcode.isEmpty()) {
          //Mostro il dialog
          barcode = JOptionPane.showInputDialog(context, "Inserisci o spara il codice a barre dell'articolo da ricercare: \n\n", "Ricerca Articolo da Codice a Barre", JOptionPane.PLAIN_MESSAGE);
          //Controllo che sia stato inserito un barcode
          if (barcode == null) break;

          //Controllo la lunghezza del codice inserito
          if (barcode.length() <= 0 || barcode.length() > 128) {
            Globs.mexbox(context, "Attenzione", "Il codice a barre non è valido! (La lunghezza deve essere compresa tra 1 e 128 caratteri)", JOptionPane.WARNING_MESSAGE);
            barcode = Globs.DEF_STRING;
          }
          else {
            //Cerco prima il prodotto in base al codice fornitore abituale!
            ResultSet anapro = null;
            try {
              DatabaseActions tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
              tab.where.put("anapro_riforn", barcode);
              anapro = tab.select(DatabaseActions.AND, "anapro_riforn");
              //se non trovo i dati cerco in barcode
              if (anapro == null) {
                //Cerco barcode
                tab = new DatabaseActions(context, conn, "barcode", gl.applic, true, false, false);
                tab.where.put("barcode_barcode", barcode);
                ResultSet rsbarcode = tab.select();
                if (rsbarcode != null) {
                  tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                  // The product is read through the barcode_code of the barcode row that was
                  // found.
                  tab.where.put("anapro_code", rsbarcode.getString("barcode_code"));
                  anapro = tab.select();
                  rsbarcode.close();
                }
                //se non trovo i dati li cerco per codice articolo
                if (anapro == null) {
                  //Cerco per codice
                  tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                  tab.where.put("anapro_code", barcode);
                  anapro = tab.select();
                }
              }

              if (anapro != null) {
                // Se l'articolo e' presente visualizzo la relativa scheda
                gest_table.DB_FILTRO = " @AND anapro_code = '"+anapro.getString("anapro_code")+"'";
                gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
                barcode = Globs.DEF_STRING;
                anapro.close();
              }
              else {
                // Condizione di errore
                Globs.mexbox(context, "Attenzione", "Articolo non trovato!", JOptionPane.WARNING_MESSAGE);
                barcode = Globs.DEF_STRING;
              }
            }
            catch (SQLException e) {
              Globs.gest_errore(context, e, true, true);
            }
            break;
          }
        }
        //Ripristino i colori default
        UIManager.put("OptionPane.background", paneBG);
        UIManager.put("Panel.background", panelBG);
      }
      else if (menuItem == popup_equival_lis) { // Lista Prodotti Equivalenti
        String titolo = "Lista prodotti equivalenti a "+((MyTextField)txt_vett.get("anapro_code")).getText()+" - "+((MyTextField)txt_vett.get("anapro_descript")).getText();
        Equival.lista(conn, gl.applic, titolo, ((MyTextField)txt_vett.get("anapro_code")).getText(), null);
      }
      else if (menuItem == popup_equival_ges) { // GESTIONE EQUIVALENTI
        String param = "";
        MyClassLoader.execPrg(context, "ges0420", param, Gest_Lancio.VISMODE_DLG);
      }
      else if (menuItem == popup_correlat_lis) { // Visualizza Relazione Prodotti Correlati
        String titolo = "Lista correlazione prodotti "+((MyTextField)txt_vett.get("anapro_code")).getText()+" - "+((MyTextField)txt_vett.get("anapro_descript")).getText();
        Felprod.lista(conn, gl.applic, titolo, ((MyTextField)txt_vett.get("anapro_code")).getText(), null);
      }
      else if (menuItem == popup_correlat_ric) { // Ricerca da Codice Correlato
        //Controllo che non sia aperto in modifica l'articolo da cui si prendono i dati
        if (baseform.getOpenMode() == Globs.MODE_MOD) {
          Globs.mexbox(context, "Attenzione", "Uscire dalla modifica dell'articolo per eseguire la ricerca!", JOptionPane.WARNING_MESSAGE);
          return;
        }

        //Leggo il codice da ricercare
        String barcode = Globs.DEF_STRING;
        //Salvo i colori default e imposto i colori del form sui JOptionPane
        Object paneBG = UIManager.get("OptionPane.background");
        Object panelBG = UIManager.get("Panel.background");
        UIManager.put("OptionPane.background", gc.vettcol.getColor("tabcol_colbg_form"));
        UIManager.put("Panel.background", gc.vettcol.getColor("tabcol_colbg_form"));
        while (barcode.isEmpty()) {
          //Mostro il dialog
          barcode = JOptionPane.showInputDialog(context, "Inserisci o spara il codice a barre dell'articolo da ricercare: \n\n", "Ricerca Articolo da codice correlato", JOptionPane.PLAIN_MESSAGE);
          //Controllo che sia stato inserito un codice
          if (barcode == null) break;

          //Controllo la lunghezza del codice inserito
          if (barcode.length() <= 0 || barcode.length() > 128) {
            Globs.mexbox(context, "Attenzione", "Il codice non è valido! (La lunghezza deve essere compresa tra 1 e 128 caratteri)", JOptionPane.WARNING_MESSAGE);
            barcode = Globs.DEF_STRING;
          }
          else {
            ResultSet anapro = null;
            try {
              //Cerco il codice correlato
              DatabaseActions tab = new DatabaseActions(context, conn, "felprod", gl.applic, true, false, false);
              // The typed value is matched against felprod_codealtern, and the product is read
              // through the related felprod_codeintern.
              tab.where.put("felprod_codealtern", barcode);
              ResultSet felprod = tab.select();
              if (felprod != null) {
                tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                tab.where.put("anapro_code", felprod.getString("felprod_codeintern"));
                anapro = tab.select();
                felprod.close();
              }
              if (anapro != null) {
                // Se l'articolo e' presente visualizzo la relativa scheda
                gest_table.DB_FILTRO = " @AND anapro_code = '" + anapro.getString("anapro_code") + "'";
                gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
                barcode = Globs.DEF_STRING;
                anapro.close();
              }
              else {
                // Condizione di errore
                Globs.mexbox(context, "Attenzione", "Articolo non trovato!", JOptionPane.WARNING_MESSAGE);
                barcode = Globs.DEF_STRING;
              }
            }
            catch (SQLException e) {
              Globs.gest_errore(context, e, true, true);
            }
            break;
          }
        }
        //Ripristino i colori default
        UIManager.put("OptionPane.background", paneBG);
        UIManager.put("Panel.background", panelBG);
      }
      else if (menuItem == popup_correlat_ges) { // GESTIONE PRODOTTI CODICI CORRELATI
        String param = "";
        MyClassLoader.execPrg(context, "fel0300", param, Gest_Lancio.VISMODE_DLG);
      }
    }
  }

}
