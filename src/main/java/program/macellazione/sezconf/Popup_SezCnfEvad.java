/*
 * Shows a modal dialog that lists macmovsez rows (sezioni / confezioni) for one product and lets
 * the user tick the ones to use. The constructor builds the components in initialize, wires the
 * listeners in settaeventi, and then starts MyTableInputModel.init, which loads the rows on a
 * SwingWorker. The call to setVisible blocks until the dialog is disposed. Ticking a checkbox goes
 * through setValueAt to update_row_totals, which refreshes the piece and weight totals for the
 * ticked rows and for all rows. Confirming requires every ticked row to share one lot and leaves
 * ret true, so the caller can then read the ticked rows through getVett.
 */
package program.macellazione.sezconf;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.SwingConstants;

import program.db.DatabaseActions;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyProgressPanel;
import program.globs.componenti.MyRadioButton;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.globs.componenti.mytableinput.MyTableInput;
import program.globs.componenti.mytableinput.MyTableInputColumns;

public class Popup_SezCnfEvad extends JDialog
{
  private static final long serialVersionUID = 1L;
  /**
   * Default value for the opt argument; the constructor only stores opt.
   */
  public static int     OPT_SEL = 0;

  /**
   * Alias of the dialog that the anonymous listeners and the inner model use as parent for message
   * boxes and for setBounds.
   */
  public JDialog     context = this;
  private Connection conn = null;
  private Gest_Lancio GL = null;
  private int        opt = OPT_SEL;
  /**
   * Becomes true only when conferma accepts the choice; Escape, Annulla and the early exit in the
   * constructor leave it false.
   */
  public boolean ret = false;
  
  /**
   * Each map holds components by string key, filled in initialize and looked up by settaeventi and
   * update_row_totals, so a key renamed in one place must be renamed in the others.
   */
  protected HashMap<String,MyPanel>         pnl_vett = new HashMap<String,MyPanel>();
  protected HashMap<String,MyLabel>         lbl_vett = new HashMap<String,MyLabel>();
  protected HashMap<String,MyTextField>     txt_vett = new HashMap<String,MyTextField>();
  protected HashMap<String,MyTextArea>      txa_vett = new HashMap<String,MyTextArea>();
  protected HashMap<String,MyButton>        btn_vett = new HashMap<String,MyButton>();
  protected HashMap<String,MyComboBox>      cmb_vett = new HashMap<String,MyComboBox>();
  protected HashMap<String,MyCheckBox>      chk_vett = new HashMap<String,MyCheckBox>();
  protected HashMap<String,MyRadioButton>   rad_vett = new HashMap<String,MyRadioButton>();

  private MyTableInput             table = null;
  private MyTableInputModel        table_model = null;
  private MyTableInputColumns      table_model_col = null;
  private MyProgressPanel          progress = null;
  private Dimension                risoluzione = Toolkit.getDefaultToolkit().getScreenSize(); //risoluzione dello schermo
  
  /**
   * Static, so it is shared by every instance. Each constructor resets it to an empty list,
   * conferma sets it to the ticked rows (null if none were ticked and the user went on anyway),
   * and Escape and Annulla set it to null.
   */
  static private ArrayList<MyHashMap> valoresel = null;

  private Gest_Color gc = null;

  // apertura dialog generico
  public Popup_SezCnfEvad(Connection conn, Gest_Lancio gl, MyHashMap keys, ArrayList<MyHashMap> vett_init, int opt)
  {
    // Modal child of the main menu frame; initialize later raises the modality to TOOLKIT_MODAL.
    super(Globs.MENUFRAME, true);
    this.conn = conn;
    this.GL = gl;
    this.opt = opt;
    valoresel = new ArrayList<MyHashMap>();
    
    // With neither search keys nor preselected rows there is nothing to show, so the dialog closes
    // before any component is built and ret stays false.
    if(keys == null && vett_init == null)
    {
      ret = false;
      this.dispose();
      return;
    }
    
    gc = new Gest_Color(gl.progname);
    // Order matters: settaeventi looks up the table and the buttons that initialize creates, and
    // init needs the model that initialize creates.
    initialize();
    gc.setComponents(this);
    settaeventi();
    
    table_model.init(keys, vett_init);    
    // The dialog is modal, so this call blocks until dispose; the constructor, and showDialog with
    // it, return only after the user has confirmed or cancelled.
    context.setVisible(true);
  }

  /**
   * Returns the dialog already closed; read ret and getVett on it to get the outcome.
   */
  public static Popup_SezCnfEvad showDialog(Connection conn, Gest_Lancio gl, MyHashMap keys, ArrayList<MyHashMap> vett_init, int opt)
  {
    Popup_SezCnfEvad dialog = new Popup_SezCnfEvad(conn, gl, keys, vett_init, opt);
    return dialog;
  }
  
  /**
   * Returns copies of the rows whose movsezcnf_rowsel flag is true, made with Globs.copy_hashmap,
   * or null (never an empty list) when no row is ticked.
   */
  public ArrayList<MyHashMap> getVett()
  {
    ArrayList<MyHashMap> tmpvett = null;
    for(int x=0; x < table.getRowCount(); x++)
    {
      if(table_model.getRowAt(x).getBoolean("movsezcnf_rowsel"))
      {
        if(tmpvett == null)
        {
          tmpvett = new ArrayList<MyHashMap>();
        }
        tmpvett.add(Globs.copy_hashmap(table_model.getRowAt(x)));
      }
    }
    return tmpvett;
  }
 
  /**
   * Validates the choice before closing: an empty choice needs explicit confirmation, and a
   * mixed-lot choice is refused with a message and the dialog stays open.
   */
  private void conferma()
  {
    ArrayList<MyHashMap> tmpvett = getVett();
    if(tmpvett == null || tmpvett.size() == 0)
    {
      Object[] opt = {"    Si    ","    No    "};
      int retmsg = Globs.optbox(context, "Attenzione", "Non sono state selezionate sezioni / confezioni da evadere, procedere comunque?", 
          JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);
      // Globs.optbox is given the options Si and No with No as default; any result other than
      // OK_OPTION, which has the same value as YES_OPTION, keeps the dialog open.
      if(retmsg != JOptionPane.OK_OPTION)
      {
        return;
      }
    }
    
    String lot = Globs.DEF_STRING;
    // The first ticked row sets the reference lot, and each later row is compared to it ignoring
    // case. For example, lots L1 and l1 are accepted together, but L1 and L2 are refused.
    if(tmpvett != null && tmpvett.size() > 0)
    {
      for(int x=0; x < tmpvett.size(); x++)
      {
        if(x == 0)
        {
          lot = tmpvett.get(x).getString("macmovsez_lotsez");
        }
        if(x > 0 && !lot.equalsIgnoreCase(tmpvett.get(x).getString("macmovsez_lotsez")))
        {
          Globs.mexbox(context, "Attenzione", "Non è possibile selezionare lotti differenti!", JOptionPane.WARNING_MESSAGE);
          return;
        }
      }
    }
    
    valoresel = tmpvett;
    ret = true;
    this.dispose();
  }
  
  /**
   * Binds Escape, the search controls and the OK and Cancel buttons. It needs initialize to have
   * run, because every component is looked up by its key.
   */
  public void settaeventi()
  {
    KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
    // WHEN_IN_FOCUSED_WINDOW lets Escape work whichever component has focus, including the search
    // field and the table. Escape does the same as Annulla.
    InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    inputMap.put(stroke, "ESCAPE");
    rootPane.getActionMap().put("ESCAPE", new AbstractAction() 
    {
      public void actionPerformed(ActionEvent actionEvent) {
        ret = false;
        valoresel = null;
        dispose();
      }
    });
    
    table.getSelectionModel().addListSelectionListener( new ListSelectionListener() 
    {
      public void valueChanged(ListSelectionEvent event) 
      {
        // Skips the intermediate events of a drag or shift-selection, so the totals are recomputed
        // once per settled selection.
        if (event.getValueIsAdjusting()) {
          return;
        }
        
        int rowIndex = table.getSelectedRow();
        table.getSelectedColumn();
        
        // update_row_totals ignores the index and always recomputes over every row.
        table_model.update_row_totals(rowIndex);
      }
    });

    
    btn_vett.get("btn_ricerca").addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        // Commits a checkbox edit that is still open, so the search and the later reads of the
        // flags see the new value.
        if( table.isEditing() && table.getCellEditor() != null)
        {
          table.getCellEditor().stopCellEditing();
        }
        
        // An empty search text does nothing; otherwise the search starts from the row after the
        // current selection.
        if(!txt_vett.get("txt_ricerca").getText().isEmpty())
        {
          table_model.searchText(txt_vett.get("txt_ricerca").getText());
        }
      }
    });

    txt_vett.get("txt_ricerca").addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
      }
      
      public void keyTyped(KeyEvent e) 
      {
      }

      public void keyPressed(KeyEvent e) 
      {
        // F3 in the search field repeats the search through the button, so pressing it again moves
        // to the next match.
        if(e.getKeyCode() == KeyEvent.VK_F3)
        {
          btn_vett.get("btn_ricerca").doClick();
          return;
        }
      }
    });

    btn_vett.get("btn_annulla").addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        ret = false;
        valoresel = null;
        dispose();
      }
    });

    btn_vett.get("btn_conferma").addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        conferma();
      }
    });
  }

  /**
   * Table model backed by VETT, a list of MyHashMap rows. Columns map to row keys through
   * TABLE.lp.DATA_COLS, and headers come from NAME_COLS.
   */
  class MyTableInputModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 1L;
    private MyTableInput TABLE = null;
    ArrayList<MyHashMap>  VETT = null;
    
    /**
     * The model installs itself on the table at construction, so the table never shows another
     * model.
     */
    public MyTableInputModel(MyTableInput table)
    {
      this.TABLE = table;
      if(this.TABLE != null)
      {
        this.TABLE.setModel(this);
      }
    }
    
    /**
     * Sets the column layout, sizes the columns and the dialog while the list is still empty, then
     * loads the rows in the background. Without keys nothing is queried and the table stays empty.
     */
    public void init(final MyHashMap keys, final ArrayList<MyHashMap> vett_init)
    {
      // These arrays replace TABLE.lp's arrays. The widths here (110 for the lot, 150 for the
      // client) take effect over the ones given in initialize, because sizeColumns reads them
      // afterwards.
      this.TABLE.lp.LARGCOLS = new Integer [] {35,60,70,110,110,110,110,150};
      this.TABLE.lp.NAME_COLS= new String  [] {"","Pezzi","Peso","Data Sez.","Lotto Sez.","Data Scad.","Data Cong.","Cliente"};
      this.TABLE.lp.DATA_COLS= new String  [] {
                                                "movsezcnf_rowsel",
                                                "macmovsez_numpezzi",
                                                "macmovsez_quantita",
                                                "macmovsez_dtsez",
                                                "macmovsez_lotsez",
                                                "macmovsez_dtscaden",
                                                "macmovsez_dtcongel",
                                                "cliforsez_ragsoc"};
      this.TABLE.lp.ABIL_COLS= new Boolean [] {true,false,false,false,false,false,false,false}; //caso per caso abilita la colonna
  
      // Makes the table rebuild its columns from the new NAME_COLS before sizeColumns sets their
      // widths.
      super.fireTableStructureChanged();
      sizeColumns();
      // Runs before any row is loaded, so the height always comes from the empty-table case in
      // sizeDialog.
      sizeDialog();

      //inizializza dati
      VETT = new ArrayList<MyHashMap>();
      
      // Runs the query off the event thread, then fills VETT and marks the rows to pre-tick. done
      // refreshes the table and the totals on the event thread.
      class MyTask extends SwingWorker<Object, Object> 
      {
        /**
         * Result code returned to done. The cancel listener below sets this field to
         * Globs.RET_CANCEL.
         */
        private String          ret             = Globs.RET_OK;
        private ResultSet       rs              = null;
        private PreparedStatement ps            = null;
        private DatabaseActions tab             = null;
        private String          query           = "";
        
        @Override
        protected String doInBackground() 
        {
          setMessage(1, "Ricerca dati...");
  
          if(keys != null)
          {
            tab = new DatabaseActions(context, conn, "macmovsez", null);

            //cerca fino a 2 mesi prima della data di origine
            Calendar calprec = Globs.chartocalendar(keys.getDateDB("movmag_date"));
            // Sets the document date to midnight and moves it back two months; rows whose
            // macmovsez_dtsez is before that bound are not listed.
            calprec.set(Calendar.HOUR_OF_DAY, Globs.DEF_INT);
            calprec.set(Calendar.MINUTE, Globs.DEF_INT);
            calprec.set(Calendar.SECOND, Globs.DEF_INT);
            calprec.set(Calendar.MILLISECOND, Globs.DEF_INT);
            
            calprec.add(Calendar.MONTH, -2);

            final String dateprec = Globs.calendartochar(calprec, Globs.DATE_DBS, Globs.TYPE_DATE);

            // Parameters in order: 1 the lower date bound, 2 the product, 3 to 7 the code, date,
            // number, group and line of the calling document. A row qualifies if its evas date
            // still holds Globs.DEF_DATE, or if it is already evaded by exactly that document
            // line. Its cnf date must also hold Globs.DEF_DATE. cliforsez_ragsoc becomes code -
            // name, or an empty string when no client matches.
            query = "SELECT *,"
                  + "CONCAT(macmovsez_codepro,' - ',anapro_descript) AS macmovsez_codepro_desc,"
                  + "CASE WHEN cliforsez.clifor_code IS NOT NULL THEN " 
                                 + "CONCAT(cliforsez.clifor_code,' - ',"
                                             + "cliforsez.clifor_ragsoc)" 
                  + "ELSE '' END AS cliforsez_ragsoc"
                  + " FROM macmovsez"
                  + " LEFT JOIN anapro ON " + 
                                    "anapro_code = macmovsez_codepro"
                  + " LEFT JOIN clifor AS cliforsez ON " + 
                                    "cliforsez.clifor_codetype = macmovsez_clifortype" +
                                " AND cliforsez.clifor_code = macmovsez_cliforcode"
                  + " LEFT JOIN movmag ON " + 
                                    "movmag_code = macmovsez_sez_doccode" +
                                    " AND " +
                                    "movmag_date = macmovsez_sez_docdate" +
                                    " AND " +
                                    "movmag_num = macmovsez_sez_docnum" +
                                    " AND " +
                                    "movmag_group = macmovsez_sez_docgroup" +
                                    " AND " +
                                    "movmag_codepro = macmovsez_codepro" +
                                    " AND " +
                                    "movmag_numlotto = macmovsez_lotsez" + 
                             " WHERE macmovsez_dtsez" + " >= ?" +
                                 " AND macmovsez_codepro" + " = ?" +
                                 " AND (" +
                                       "macmovsez_evas_docdate" + " = " + "'" + Globs.DEF_DATE + "'" +
                                       " OR (" +  
                                           "macmovsez_evas_doccode" + " = ?" +
                                           " AND " +
                                           "macmovsez_evas_docdate" + " = ?" +
                                           " AND " +
                                           "macmovsez_evas_docnum" + " = ?" +
                                           " AND " +
                                           "macmovsez_evas_docgroup" + " = ?" + 
                                           " AND " + 
                                           "macmovsez_evas_docriga" + " = ?" +
                                        ")" + 
                                 ")" +
                                 " AND macmovsez_cnf_date" + " = " + "'" + Globs.DEF_DATE + "'" +
                       " ORDER BY macmovsez_dtsez";
            
            // The blocking query runs on its own thread while this worker waits in join, so the
            // cancel button can call ps.cancel() on the statement meanwhile. An SQLException
            // leaves rs null.
            Thread t = new Thread(new Runnable()
            {
              public void run()
              {
                try
                {
                  ps = conn.prepareStatement(query);
                  ps.setString(1, dateprec);
                  ps.setString(2, keys.getString("movmag_codepro"));
                  ps.setString(3, keys.getString("movmag_code"));
                  ps.setString(4, keys.getDateDB("movmag_date"));
                  ps.setInt(5, keys.getInt("movmag_num"));
                  ps.setString(6, keys.getString("movmag_group"));
                  ps.setInt(7, keys.getInt("movmag_riga"));
                  rs = ps.executeQuery();
                }
                catch (SQLException e)
                {
                  e.printStackTrace();
                  rs = null;
                }
              }
            });
  
            progress.btn_annulla.addActionListener(new ActionListener() 
            {
              public void actionPerformed(ActionEvent e) 
              {
                // Ignores clicks once cancellation is set. The listener removes itself before
                // asking, so further clicks open no second confirmation.
                if(progress.isCancel())
                {
                  return;
                }
                progress.btn_annulla.removeActionListener(this);
                
                //chiede se annullare la query
                Object[] opt = {"    Si    ","    No    "};
                int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?", 
                                          JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);
                if(retmsg != JOptionPane.OK_OPTION)
                {
                  return;
                }
    
                progress.setCancel(true);
                
                try 
                {
                  if(ps != null)
                  {
                    // Cancelling the statement makes executeQuery on the query thread fail, so rs
                    // becomes null and the worker returns RET_NODATA unless the cancel flag is
                    // checked first.
                    ps.cancel();
                  }
                  ret = Globs.RET_CANCEL;
                } 
                catch (SQLException e1) 
                {
                   Globs.gest_errore(null, e, true, false);
                }
              }
            });
            t.start();
    
            try 
            { 
              t.join();
            } 
            catch (InterruptedException e1) 
            {
              // If the worker thread is interrupted while it waits, the load is reported as
              // cancelled and VETT keeps the empty list set before the task.
              return Globs.RET_CANCEL;
            }
            
            if(rs == null) 
            {
              return Globs.RET_NODATA;
            }

            //prepara i dati
            VETT = DatabaseActions.getArrayListFromRS(rs, null, false);

            //imposta la colonna per la selezione
            if(VETT != null)
            {
              // Each loaded row starts unticked. It is ticked when some row of vett_init has the
              // same specie, codcapo and anno (ignoring case), numint, dtsez and progmov, and the
              // search stops at the first match.
              for(int x=0; x < VETT.size(); x++)
              {
                VETT.get(x).put("movsezcnf_rowsel", false);
                if(vett_init != null)
                {
                  for(int y=0; y < vett_init.size(); y++)
                  {
                    if(vett_init.get(y).getString("macmovsez_specie").equalsIgnoreCase(VETT.get(x).getString("macmovsez_specie")) &&
                       vett_init.get(y).getString("macmovsez_codcapo").equalsIgnoreCase(VETT.get(x).getString("macmovsez_codcapo")) &&
                       vett_init.get(y).getString("macmovsez_anno").equalsIgnoreCase(VETT.get(x).getString("macmovsez_anno")) &&
                       vett_init.get(y).getInt("macmovsez_numint").equals(VETT.get(x).getInt("macmovsez_numint")) &&
                       vett_init.get(y).getDateDB("macmovsez_dtsez").equalsIgnoreCase(VETT.get(x).getDateDB("macmovsez_dtsez")) &&
                       vett_init.get(y).getInt("macmovsez_progmov").equals(VETT.get(x).getInt("macmovsez_progmov")))
                    {
                      VETT.get(x).put("movsezcnf_rowsel", true);
                      break;
                    }
                  }
                }
              }
            }
          }
          
          // A cancellation set during loading takes effect over the result of the query.
          if(progress.isCancel())
          {
            return Globs.RET_CANCEL;
          }
          return ret;
        }
  
        /**
         * Runs on the event thread. The finally block refreshes the table and the totals even when
         * get() throws.
         */
        @Override protected void done() 
        {
          setMessage(3,null);
          String ret = null;
          try 
          {
            ret = (String) get();
          } 
          catch (InterruptedException e) 
          {
            e.printStackTrace();
          } 
          catch (ExecutionException e) 
          {
            e.printStackTrace();
          }
          finally
          {
            table_model.fireTableDataChanged();
            update_row_totals(null);
          }
        }
  
        /**
         * Modes 0 to 2 pass the text to the progress panel line with the same number, mode 3
         * closes the panel, and any other mode does nothing.
         */
        public void setMessage(int mode, String str) 
        {
          switch(mode)
          {
            case 0://start
              progress.setmex(0, str); 
              break;
            case 1:
              progress.setmex(1, str); 
              break;
            case 2:
              progress.setmex(2, str); 
              break;
            case 3://finish
              progress.finish();
              break;
          }
        }
      }
      
      //avvia la ricerca dei dati
      final MyTask mytask = new MyTask();
      // invokeLater queues the start of the worker, so when init runs on the event thread the
      // progress.init call below comes first.
      SwingUtilities.invokeLater(new Runnable() 
      {
        @Override public void run() 
        {
          mytask.execute();
        }
      });
      progress.init(0,100,0,true);
    }
    
    /**
     * Fits the dialog to the columns, caps it to the screen and centres it. Width is the sum of
     * the column widths plus 50 unless LARGFORM fixes it; for example 35+60+70+110*4+150 = 755
     * gives 805.
     */
    public void sizeDialog()
    {
      int fWidth =  500;
      int fHeight = 500;
      
      if(TABLE.lp.LARGFORM == 0)
      {
        fWidth = 0;
        for(int x=0; x < Popup_SezCnfEvad.this.table.getColumnModel().getColumnCount(); x++)
        {
          fWidth = fWidth + Popup_SezCnfEvad.this.table.getColumnModel().getColumn(x).getWidth();
        }
        fWidth = fWidth + 50;
      }
      else
      {
        fWidth = TABLE.lp.LARGFORM;
      }
      
      if(fWidth > risoluzione.width)
      {
        // A dialog wider than the screen is shrunk to 80% of the screen width; for example, on a
        // 1280 px screen it becomes 1280-256 = 1024.
        fWidth = (risoluzione.width-(risoluzione.width*20)/100);
      }
      
      //calcola altezza in pixel
      int tmp_fixheight = 350;
      // Under 20 rows the height is 350 plus one row height per row plus one, or four row heights
      // when empty; for example, 16 px rows and no data give 350+64 = 414. From 20 rows up it
      // stays at 500.
      if(Popup_SezCnfEvad.this.table.getRowCount() < 20)
      {
        if(Popup_SezCnfEvad.this.table.getRowCount() == 0)
        {
          fHeight = tmp_fixheight + (Popup_SezCnfEvad.this.table.getRowHeight()*4);
        }
        else
        {
          fHeight = tmp_fixheight + (Popup_SezCnfEvad.this.table.getRowHeight()*(Popup_SezCnfEvad.this.table.getRowCount()+1));
        }
      }
      
      int x = (risoluzione.width-fWidth)/2;
      int y = (risoluzione.height-fHeight)/2;
      context.setBounds(x,y,fWidth,fHeight);
    }
    
    /**
     * Sets minimum, current and preferred width of each column from LARGCOLS, which must have at
     * least as many entries as the table has columns.
     */
    public void sizeColumns()
    {
      for(int x=0; x < TABLE.getColumnModel().getColumnCount();x++)
      {
        TABLE.getColumnModel().getColumn(x).setMinWidth(TABLE.lp.LARGCOLS[x]);
        TABLE.getColumnModel().getColumn(x).setWidth(TABLE.lp.LARGCOLS[x]);
        TABLE.getColumnModel().getColumn(x).setPreferredWidth(TABLE.lp.LARGCOLS[x]);
      }
    }
    
    @Override public int getColumnCount() 
    {
      return (TABLE.lp.NAME_COLS == null?0:TABLE.lp.NAME_COLS.length);
    }
    
    @Override public int getRowCount() 
    {
      return (VETT == null?0:VETT.size());
    }
    
    /**
     * Finds a column by its header text through AbstractTableModel.findColumn, giving -1 when none
     * matches.
     */
    public Integer getColIndexModel(String columnName)
    {
      int columnIndex = -1;
      columnIndex = findColumn(columnName);
      return columnIndex;
    }

    /**
     * Finds a column by its row key in DATA_COLS instead of its header, giving -1 when the key is
     * absent.
     */
    public Integer getColIndex(String columnName)
    {
      int columnIndex = -1;
      for(int x=0; x < TABLE.lp.DATA_COLS.length; x++)
      {
        if(TABLE.lp.DATA_COLS[x].equals(columnName))
        {
          columnIndex = x;
          break;
        }
      }
      return columnIndex;
    }
    
    public String getColName(int columnIndex)
    {
      return TABLE.lp.DATA_COLS[columnIndex];
    }
    
    /**
     * Takes the class of the first row's value, so movsezcnf_rowsel reports Boolean and renders as
     * a checkbox. An empty list or a null value gives Object.
     */
    @Override public Class getColumnClass(int columnIndex)
    {
      Class cls = Object.class;
      if(VETT == null)
      {
        return cls;
      }
      if(VETT.size() > 0 && VETT.get(0).containsKey(TABLE.lp.DATA_COLS[columnIndex]))
      {
        if(VETT.get(0).get(TABLE.lp.DATA_COLS[columnIndex]) != null)
        {
          cls = VETT.get(0).get(TABLE.lp.DATA_COLS[columnIndex]).getClass();
        }
        else
        {
          cls = Object.class;
        }
      }
      return cls;
    }
  
    @Override public String getColumnName(int columnIndex)
    {
      return TABLE.lp.NAME_COLS[columnIndex];
    }
    
    /**
     * Does nothing for an out-of-range row or column, so callers may pass the result of a failed
     * lookup.
     */
    public void setSelectedCell(int row, int col, boolean focustable)
    {
      if(row < 0 || row >= TABLE.getRowCount())
      {
        return;
      }
      
      if(col < 0 || col >= TABLE.getColumnCount())
      {
        return;
      }
      
      if(focustable)
      {
        TABLE.requestFocusInWindow();
      }
      TABLE.setRowSelectionInterval(row, row);
      TABLE.setColumnSelectionInterval(col, col);
      TABLE.scrollRectToVisible(TABLE.getCellRect(row, col, false)); //posiziona la cella allo scorrimento della tabella
    }
    
    /**
     * Searches all rows for the text as a literal, case-insensitive substring of any cell. It
     * starts at the row after the selection, wraps around, and leaves the selection alone when
     * nothing matches.
     */
    public void searchText(String text)
    {
      if(TABLE.getRowCount() == 0)
      {
        return;
      }
      
      boolean trovato = false;
      int rowIndex = TABLE.getSelectedRow();
      
      if(rowIndex == -1)
      {
        rowIndex = 0;
      }
      
      // With 5 rows and row 4 selected, the search wraps and starts at row 0. With no selection it
      // starts at row 1, so row 0 is checked last.
      if(rowIndex+1 < TABLE.getRowCount())
      { 
        //se trova la selezione incrementa di uno
        rowIndex = rowIndex + 1;
      }
      else
      {
        rowIndex = 0;
      }
      
      int findrow = rowIndex;
      int findcol = 0;
      
      while(!trovato)
      {
        for(findcol = 0; findcol < TABLE.getColumnCount(); findcol++)
        {
          String strtable = String.valueOf(TABLE.getValueAt(findrow, findcol));
          if(strtable!= null)
          {
            if(Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE).matcher(strtable).find())
            {
              trovato = true; 
              break;
            }
          }
        }
        
        if(trovato)
        {
          break;
        }

        // The loop ends when it gets back to the starting row, so each row is checked once, and
        // the currently selected row is checked last.
        findrow++;
        
        if(findrow == TABLE.getRowCount())
        {
          //altrimenti riparte dall'inizio per cercare l'elemento selezionato
          findrow = 0; 
        }
        
        //ha fatto il giro di tutta la tabella
        if(findrow == rowIndex)
        {
          return;
        }
      }
      
      setSelectedCell(findrow, findcol, false);
    }
    
    public ArrayList<MyHashMap> getVett()
    {
      return VETT;
    }
    
    /**
     * Returns null for an index past the end instead of throwing; the callers here only pass
     * indexes below getRowCount.
     */
    public MyHashMap getRowAt(int rowIndex)
    {
      MyHashMap row = null;
      if(rowIndex >= VETT.size())
      {
        return row;
      }
      row = VETT.get(rowIndex);
      return row;
    }

    /**
     * Returns the stored object unchanged, null when the row lacks the column key, or an empty
     * string for a row past the end.
     */
    @Override public Object getValueAt(int rowIndex, int columnIndex) 
    {
      Object ret = null;
      if(rowIndex >= VETT.size())
      {
        return "";
      }
      if(VETT.get(rowIndex).containsKey(TABLE.lp.DATA_COLS[columnIndex]))
      {
        Object value = VETT.get(rowIndex).get(TABLE.lp.DATA_COLS[columnIndex]);
        Integer int_val = 0;
        Double double_val = Globs.DEF_DOUBLE;
        String str_val = "";
        if(value != null)
        {
          ret = value;
          if(value instanceof Integer)
          {
            int_val = (Integer) value;
            str_val = String.valueOf(int_val);
            ret = int_val;
          }
          else 
          if(value instanceof Double)
          {
            double_val = (Double) value;
            str_val = String.valueOf(double_val);
            ret = double_val;
          }
          else
          if(value instanceof String)
          {
            str_val = (String) value;
            ret = str_val;
          }
          ret = value;
        }
      }
      return ret;
    }
    
    /**
     * Checkbox edits arrive here. The value is stored under the column's DATA_COLS key, then the
     * table is refreshed, the edited cell is reselected and the totals are recomputed.
     */
    @Override public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
      if(rowIndex < VETT.size())
      {
        VETT.get(rowIndex).put(getColName(columnIndex), aValue);
      }
      super.fireTableDataChanged();
      setSelectedCell(rowIndex, columnIndex, false);
      TABLE.requestFocusInWindow();
      update_row_totals(null);
    }
    
    /**
     * Only notifies the table; the caller must already have added the row to VETT.
     */
    public void addRow()
    {
      super.fireTableRowsInserted(0, VETT.size());
      TABLE.requestFocusInWindow();
      update_row_totals(null);
    }
    
    public void delRow(int rowIndex)
    {
      if(rowIndex < VETT.size())
      {
        VETT.remove(rowIndex);
      }
      super.fireTableRowsDeleted(rowIndex,rowIndex);
      update_row_totals(null);
    }

    public void delAllRow()
    {
      VETT = new ArrayList<MyHashMap>();
      super.fireTableDataChanged();
      update_row_totals(null);
    }
    
    /**
     * Only the columns flagged true in ABIL_COLS can be edited, here just the checkbox column.
     * Columns beyond that array are read-only.
     */
    @Override public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      if(rowIndex < 0 || VETT == null)
      {
        return false;
      }
      
      //solo se la colonna può essere editata
      if(columnIndex < TABLE.lp.ABIL_COLS.length && TABLE.lp.ABIL_COLS[columnIndex])
      {
        return true;
      }
      return false;
    }

    /**
     * Recomputes over every row whatever index is passed. Example: rows with 3 pieces/12.5 and 2
     * pieces/8.25, with the first ticked, show 3 and 12.50 as selected and 5 and 20.75 as overall,
     * formatted by Globs.convDouble with the given patterns.
     */
    public void update_row_totals(Integer rowIndex)
    {
      double numpezzi_sel = Globs.DEF_DOUBLE;
      double totquant_sel = Globs.DEF_DOUBLE;
      
      double numpezzi_tot = Globs.DEF_DOUBLE;
      double totquant_tot = Globs.DEF_DOUBLE;
      
      //tutti i record
      for(int x=0; x < table.getRowCount(); x++)
      {
        numpezzi_tot = numpezzi_tot + table_model.getRowAt(x).getDouble("macmovsez_numpezzi");
        totquant_tot = totquant_tot + table_model.getRowAt(x).getDouble("macmovsez_quantita");
        
        //solo il record selezionato
        if(table_model.getRowAt(x).getBoolean("movsezcnf_rowsel"))
        {
          numpezzi_sel = numpezzi_sel + table_model.getRowAt(x).getDouble("macmovsez_numpezzi");
          totquant_sel = totquant_sel + table_model.getRowAt(x).getDouble("macmovsez_quantita");
        }
      }
      
      lbl_vett.get("lbl_riep1_numpezzi").setText(Globs.convDouble(numpezzi_sel,"###,##0",false));
      lbl_vett.get("lbl_riep1_totquant").setText(Globs.convDouble(totquant_sel,"###,##0.00",false));
      lbl_vett.get("lbl_riep2_numpezzi").setText(Globs.convDouble(numpezzi_tot,"###,##0",false));
      lbl_vett.get("lbl_riep2_totquant").setText(Globs.convDouble(totquant_tot,"###,##0.00",false));
    }
  }

  //corpo
  public void initialize()
  {
    setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    // TOOLKIT_MODAL blocks input to the other windows of the application while the dialog is open.
    setModalityType(ModalityType.TOOLKIT_MODAL);
    setTitle("Lista sezioni / confezioni di macellazione");
    
    pnl_vett.put("pnl_total", new MyPanel(null, new BorderLayout(), null));
    getContentPane().add(pnl_vett.get("pnl_total"));
    
    //Pannello informativo
    pnl_vett.put("pnl_north", new MyPanel(pnl_vett.get("pnl_total"), BorderLayout.NORTH,null,""));
    pnl_vett.get("pnl_north").setLayout(new BoxLayout(pnl_vett.get("pnl_north"), BoxLayout.PAGE_AXIS));
    
    String  text       = "<html><center>Spuntare le sezioni / confezioni che si desidera utilizzare.</center><html>";
    MyPanel panel_info =  new MyPanel(pnl_vett.get("pnl_north"),new FlowLayout(FlowLayout.CENTER, 5, 5), null);
    new MyLabel(panel_info,1,0,text, SwingConstants.CENTER, null);
    
    //Pannello centrale
    pnl_vett.put("pnl_center", new MyPanel(pnl_vett.get("pnl_total"), BorderLayout.CENTER,null,""));
    pnl_vett.get("pnl_center").setLayout(new BoxLayout(pnl_vett.get("pnl_center"), BoxLayout.PAGE_AXIS));
    
    //pannello funzioni della lista
    MyPanel panel_funzlista =  new MyPanel(pnl_vett.get("pnl_center"), new FlowLayout(FlowLayout.LEFT, 5, 5),null);
    panel_funzlista.setLayout(new BoxLayout(panel_funzlista, BoxLayout.LINE_AXIS));
    
    pnl_vett.put("pnl_ricerca", new MyPanel(panel_funzlista, new FlowLayout(FlowLayout.LEFT, 5, 5),null));
    lbl_vett.put("lbl_ricerca", new MyLabel(pnl_vett.get("pnl_ricerca"),1,0,"Ricerca riga", SwingConstants.RIGHT, null));
    // The key txt_ricerca and the button key btn_ricerca are what settaeventi looks up to attach
    // the search behaviour.
    txt_vett.put("txt_ricerca", new MyTextField(pnl_vett.get("pnl_ricerca"),30,"W060", "Ricerca il testo nelle righe della lista (F3 cerca il record successivo)"));
    btn_vett.put("btn_ricerca", new MyButton(pnl_vett.get("pnl_ricerca"),0,0,null,null,"Cerca il record successivo",0));
    btn_vett.get("btn_ricerca").setFocusable(false);

    // Column layout of the table; MyTableInputModel.init later replaces these arrays with its own.
    ListParams lp = new ListParams(null);
    lp.PRG_NAME   = GL.applic;
    lp.LISTNAME   = "table_macsez_evad";
    lp.LARGCOLS   = new Integer [] {35,60,70,110,150,110,110,200};
    lp.NAME_COLS  = new String  [] {"","Pezzi","Peso","Data Sez.","Lotto Sez.","Data Scad.","Data Cong.","Cliente"};
    lp.DATA_COLS  = new String  [] {
                                     "movsezcnf_rowsel",
                                     "macmovsez_numpezzi",
                                     "macmovsez_quantita",
                                     "macmovsez_dtsez",
                                     "macmovsez_lotsez",
                                     "macmovsez_dtscaden",
                                     "macmovsez_dtcongel",
                                     "cliforsez_ragsoc"};
    lp.ABIL_COLS  = new Boolean [] {true,false,false,false,false,false,false,false}; //caso per caso abilita la colonna
    table = new MyTableInput(GL, gc, lp);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table_model = new MyTableInputModel(table);

    //tabella righe
    //imposta gli oggetti(editor e renderer) per la colonna selezione
    table.getColumnModel().getColumn(table_model.getColIndex("movsezcnf_rowsel")).setCellEditor(table.getDefaultEditor(Boolean.class));
    table.getColumnModel().getColumn(table_model.getColIndex("movsezcnf_rowsel")).setCellRenderer(table.getDefaultRenderer(Boolean.class));
    
    JScrollPane panel_scroll = new JScrollPane(table);
    panel_scroll.setPreferredSize(new Dimension(900,300));
    pnl_vett.get("pnl_center").add(panel_scroll);

    //pannello riepilogo righe selezionate
    pnl_vett.put("pnl_riep1", new MyPanel(pnl_vett.get("pnl_center"),null,"Riepilogo righe selezionate"));
    pnl_vett.get("pnl_riep1").setLayout(new BoxLayout(pnl_vett.get("pnl_riep1"), BoxLayout.PAGE_AXIS));
    
    pnl_vett.put("pnl_riep1_orizz",new MyPanel(pnl_vett.get("pnl_riep1"),null,null));
    pnl_vett.get("pnl_riep1_orizz").setLayout(new BoxLayout(pnl_vett.get("pnl_riep1_orizz"), BoxLayout.LINE_AXIS));
    
    pnl_vett.put("pnl_riep1_sx",new MyPanel(pnl_vett.get("pnl_riep1_orizz"),new FlowLayout(FlowLayout.LEFT, 2, 2),null));
    
    lbl_vett.put("lbl_riep1_numpezzi_desc",new MyLabel(pnl_vett.get("pnl_riep1_sx"),1,0,"Totale Pezzi",SwingConstants.RIGHT,null));
    // The value labels of both summary panels use the keys that update_row_totals writes, riep1
    // for the ticked rows and riep2 for all rows.
    lbl_vett.put("lbl_riep1_numpezzi",new MyLabel(pnl_vett.get("pnl_riep1_sx"),1,10,"",SwingConstants.RIGHT,Globs.LBL_BORD_1));

    lbl_vett.put("lbl_riep1_totquant_desc",new MyLabel(pnl_vett.get("pnl_riep1_sx"),1,12,"Totale Quantità",SwingConstants.RIGHT,null));
    lbl_vett.put("lbl_riep1_totquant",new MyLabel(pnl_vett.get("pnl_riep1_sx"),1,10,"",SwingConstants.RIGHT,Globs.LBL_BORD_1));

    //pannello riepilogo tutte le righe
    pnl_vett.put("pnl_riep2", new MyPanel(pnl_vett.get("pnl_center"),null,"Ripilogo di tutte le righe"));
    pnl_vett.get("pnl_riep2").setLayout(new BoxLayout(pnl_vett.get("pnl_riep2"), BoxLayout.PAGE_AXIS));
    
    pnl_vett.put("pnl_riep2_orizz",new MyPanel(pnl_vett.get("pnl_riep2"),null,null));
    pnl_vett.get("pnl_riep2_orizz").setLayout(new BoxLayout(pnl_vett.get("pnl_riep2_orizz"), BoxLayout.LINE_AXIS));
    pnl_vett.put("pnl_riep2_sx",new MyPanel(pnl_vett.get("pnl_riep2_orizz"),new FlowLayout(FlowLayout.LEFT, 2, 2),null));
    
    lbl_vett.put("lbl_riep2_numpezzi_desc",new MyLabel(pnl_vett.get("pnl_riep2_sx"),1,0,"Totale Pezzi",SwingConstants.RIGHT,null));
    lbl_vett.put("lbl_riep2_numpezzi",new MyLabel(pnl_vett.get("pnl_riep2_sx"),1,10,"",SwingConstants.RIGHT,Globs.LBL_BORD_1));

    lbl_vett.put("lbl_riep2_totquant_desc",new MyLabel(pnl_vett.get("pnl_riep2_sx"),1,12,"Totale Quantità",SwingConstants.RIGHT,null));
    lbl_vett.put("lbl_riep2_totquant",new MyLabel(pnl_vett.get("pnl_riep2_sx"),1,10,"",SwingConstants.RIGHT,Globs.LBL_BORD_1));

    // Progress panel shown while the rows load; the worker writes its messages and its cancel
    // handling to it.
    progress = new MyProgressPanel(pnl_vett.get("pnl_center"));

    //Pannello dei pulsanti di scelta
    pnl_vett.put("pnl_south", new MyPanel(pnl_vett.get("pnl_total"), BorderLayout.SOUTH,null,""));
    pnl_vett.get("pnl_south").setLayout(new BoxLayout(pnl_vett.get("pnl_south"), BoxLayout.PAGE_AXIS));

    //pulsanti
    MyPanel panel_tasti =  new MyPanel(pnl_vett.get("pnl_south"), new FlowLayout(FlowLayout.RIGHT, 5, 10),null);
    // btn_conferma and btn_annulla are looked up by key in settaeventi to attach conferma and the
    // cancel action.
    btn_vett.put("btn_conferma", new MyButton(panel_tasti,1,10,"si.png", "Ok"   ,null,20));
    btn_vett.put("btn_annulla",  new MyButton(panel_tasti,1,10,"no.png", "Annulla",null,0));
    
    //fine pulsanti di scelta
  }
}
