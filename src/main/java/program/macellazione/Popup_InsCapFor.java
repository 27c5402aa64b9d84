/*
 * Shows a modal dialog for editing, in a table, the rows stored under "vett_macmov" in one stock
 * movement map (rowmov), and for printing labels for the selected rows. showDialog runs the
 * constructor, which builds the components, fills the species combo, restores a saved label layout
 * and wires the events. It then blocks in setVisible(true) until the dialog is disposed; a queued
 * Runnable loads the rows inside that modal loop. The inner MyTableCorpoModel owns the row list,
 * which the buttons, key actions and checks all read and change. After showDialog returns, the
 * caller reads ret and getVett().
 */
package program.macellazione;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.SwingConstants;

import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Clifor;
import program.db.aziendali.Coordi;
import program.db.aziendali.Maccatspe;
import program.db.aziendali.Macspecie;
import program.db.aziendali.Tabmat;
import program.db.aziendali.Tabprot;
import program.db.generali.Lang;
import program.db.generali.Parapps;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.Lis_Toolbar;
import program.globs.ListParams;
import program.globs.MyClassLoader;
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
import program.globs.componenti.mytableinput.MyTableComboEditor;
import program.globs.componenti.mytableinput.MyTableInput;
import program.globs.componenti.mytableinput.MyTableInputColumns;
import program.globs.componenti.mytableinput.MyTableTextFieldEditor;
import program.magazzino.Gest_Mag;

/**
 * Modal JDialog whose fields are set once by the constructor and then shared by the inner table
 * model and the anonymous listeners created in settaeventi.
 */
public class Popup_InsCapFor extends JDialog
{

  private static final long serialVersionUID = 1L;
  /**
   * Connection used by every lookup in this class; when it is null the constructor returns before
   * building anything, so the dialog is never shown and ret stays false.
   */
  private Connection conn= null;
  private Gest_Lancio gl = null;
  /**
   * Value read from gl.confapp at construction and passed unchanged to GlobsMac.getLottoCode each
   * time a new or duplicated row gets its macmov_lotmac.
   */
  private String GENLOTTPERS = null;
  
  /**
   * Same object as this, kept so anonymous listeners and the inner model can name the dialog as
   * owner of message boxes and lists, and can dispose it.
   */
  private JDialog context = this;
  private MyPanel panel_total = null;
  
  private MyPanel panel_ricerca = null;
  private MyLabel lbl_ricerca = null;
  private MyTextField txt_ricerca = null;
  private MyButton btn_ricerca = null;

  private MyLabel lbl_info = null; 
  private MyPanel panel_table = null;
  
  /**
   * The table shows the 14 columns configured in initialize; the model keeps the row maps, and the
   * column model converts between model and view column indexes through convColIndexMod and
   * convColIndexVis.
   */
  private MyTableInput table_inscapi = null;
  private MyTableCorpoModel table_inscapi_model = null;
  private MyTableInputColumns table_inscapi_model_col = null;
  /**
   * Cell editor of the species column; it starts empty and is filled by GlobsMac.setComboSpecie in
   * the constructor, and its action listener recomputes macmov_numint for the selected row.
   */
  private MyComboBox cell_specie = null;
  private MyButton btn_corpo_lis = null;
  private MyButton btn_corpo_del = null;
  private MyButton btn_corpo_add = null;
  private MyButton btn_corpo_dup = null;
  private MyButton btn_corpo_clr = null;
  private MyButton btn_corpo_etc = null;
  private MyButton btn_corpo_etc_layout =null;
  /**
   * Hidden field that holds the chosen label layout code; stampaEtichetteMac receives its text,
   * while lbl_corpo_etc_layout only shows a description to the user.
   */
  private MyTextField txt_corpo_etc_layout = null;
  private MyLabel lbl_corpo_etc_layout = null; 
  private MyButton btn_conferma = null;
  private MyButton btn_annulla = null;

  /**
   * Result read by the caller after showDialog returns; it becomes true only in the Conferma
   * listener, and Annulla and ESC set it false.
   */
  public boolean ret = false;
  private MyProgressPanel progress = null;

  /**
   * Values stored in modedlg. VIS makes no cell editable and lets Conferma close without checks;
   * PES leaves only macmov_quantita editable; VIS and PES disable the list, delete, add and clear
   * buttons. INS and MOD get no special handling in this class.
   */
  public static int MODEDLG_INS = 0;
  public static int MODEDLG_MOD = 1;
  public static int MODEDLG_PES = 2;
  public static int MODEDLG_VIS = 3;

  /**
   * Screen size taken once at construction; sizeDialog uses it to cap the dialog width and to
   * center the dialog.
   */
  private Dimension risoluzione = Toolkit.getDefaultToolkit().getScreenSize();

  private int modedlg = MODEDLG_MOD; 
  /**
   * Reference date in DB format; its year becomes macmov_anno of new rows and picks the protocol
   * year for automatic numbering. An empty value is replaced in the constructor.
   */
  private String dtcons = Globs.DEF_STRING;
  /**
   * Highest internal number supplied by the caller; maxnumint + 1 is used only when no row in the
   * table has a macmov_numint above Globs.DEF_INT.
   */
  private int maxnumint = Globs.DEF_INT;
  /**
   * Movement map passed by the caller; it supplies vett_macmov (the initial rows), movmag_date,
   * movmag_codepro, movmag_descpro and movmag_cliforcode.
   */
  private MyHashMap rowmov = null;
  /**
   * Set by setValueAt when a bovine macmov_codcapo fails GlobsMac.checkIdentificativo; the next
   * Enter or Shift+Enter action clears it and leaves the selection where it is, so the user stays
   * on the rejected cell.
   */
  private boolean block_cell = false;
  /**
   * Saved parameters for this dialog, looked up by the class simple name; only parapps_layout is
   * read, to preselect the label layout.
   */
  private MyHashMap parapps = null;

  /**
   * Components stored by string key. initialize fills pnl_vett and lbl_vett, and update_row_totals
   * looks up the three total labels by key, so renaming a key here breaks the totals.
   */
  protected HashMap<String,MyPanel> pnl_vett=new HashMap<String,MyPanel>();
  protected HashMap<String,MyLabel> lbl_vett=new HashMap<String,MyLabel>();
  protected HashMap<String,MyTextField> txt_vett=new HashMap<String,MyTextField>();
  protected HashMap<String,MyTextArea> txa_vett=new HashMap<String,MyTextArea>();
  protected HashMap<String,MyButton> btn_vett=new HashMap<String,MyButton>();
  protected HashMap<String,MyComboBox> cmb_vett=new HashMap<String,MyComboBox>();
  protected HashMap<String,MyCheckBox> chk_vett=new HashMap<String,MyCheckBox>();
  protected HashMap<String,MyRadioButton> rad_vett=new HashMap<String,MyRadioButton>();

  private Gest_Color gc = null;

  /*--------------------------------------------------------------------------------
  	PUBLIC GET-VALUE
  --------------------------------------------------------------------------------*/
  public ArrayList<MyHashMap> getVett()
  {
    // Passes the model's current rows through Globs.copy_arraylist; because the dialog is modal, a
    // caller that reads this after showDialog returns sees the last edits.
    return Globs.copy_arraylist(table_inscapi_model.getVett());
  }
  
  /*--------------------------------------------------------------------------------
  COSTRUTTORE
  --------------------------------------------------------------------------------*/
  private Popup_InsCapFor(Connection conn, Gest_Lancio gl, Integer modedlg, String dtcons, int maxnumint, MyHashMap rowmov)
  {
    super(Globs.MENUFRAME,true); // parametro true per il lock degli altri frames di questa applicazione
    // With no connection the dialog stays unbuilt and invisible; showDialog still returns the
    // instance, with ret false.
    if ( conn == null ) return;

    this.conn = conn;
    this.gl = gl;
    this.modedlg = modedlg;
    this.dtcons = dtcons;
    this.maxnumint = maxnumint;
    this.rowmov = rowmov;
    // Read before initialize, since addRow and dupRow pass it to getLottoCode for every new lot
    // code.
    this.GENLOTTPERS = Gest_Lancio.getTmpFixValue(gl.confapp,"GENLOTTPERS",Gest_Lancio.PAR_VALUE); 
    
    // Pulizia data consegna
    if ( Globs.checkNullEmptyDate(this.dtcons) )
    {
      // Fallback order is the caller's date, then rowmov's movmag_date, then the current date in
      // DB format, so a year can be taken from dtcons in addRow, dupRow and the species listener.
      this.dtcons = rowmov.getDateDB("movmag_date");
      if ( Globs.checkNullEmptyDate(this.dtcons) ) this.dtcons = Globs.getCurrDateTime(Globs.DATE_DBS,Globs.TYPE_DATE,false);
    }
    
    // Built before initialize because initialize passes gc to the MyTableInput constructor.
    gc = new Gest_Color(gl.progname);
    this.initialize();
    // Called only after initialize has created the components.
    gc.setComponents(this);
    
    // If the species combo cannot be filled, the dialog is disposed before it is ever shown and
    // the constructor returns with ret false; no events are wired and no rows are loaded.
    if ( ! GlobsMac.setComboSpecie(conn,cell_specie) )
    {
    	Globs.mexbox(context,"Attenzione","Non esiste la tabella della Specie e Categorie Animali!",JOptionPane.WARNING_MESSAGE);
  		ret = false;
      dispose();
      return;
    }

    /*---- Leggo i parametri dell'applicazione ----*/
    parapps = Parapps.findrecord(context.getClass().getSimpleName());
    // A saved layout code for this class name goes into the hidden field. The label first shows
    // Globs.STR_NODATA, and the Coordi description replaces it only when a matching layout record
    // is found.
    if ( parapps != null && ! parapps.getString("parapps_layout").isEmpty() )
    {
      txt_corpo_etc_layout.setText(parapps.getString("parapps_layout"));
      lbl_corpo_etc_layout.setText(Globs.STR_NODATA);
      MyHashMap coordi_gg = DatabaseActions.getMyHashMapFromRS(Coordi.findrecord(null,parapps.getString("parapps_layout"),context.getClass().getSimpleName(),0,false,null,null));
      if ( coordi_gg != null )
        lbl_corpo_etc_layout.setText(coordi_gg.getString("coordi_descript"));
    }
    
    // Must run after initialize, because it attaches listeners and key bindings to the components
    // created there.
    settaeventi(); // setta tutti gli eventi sui campi

    // The rows are loaded through invokeLater, because setVisible(true) below blocks. The Runnable
    // runs inside the modal loop, after the window exists; the rows' worker sizes the dialog once
    // they are in the table.
    javax.swing.SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        // If vett_macmov is absent, addRows receives null and only an empty table is sized.
        table_inscapi_model.init((ArrayList<MyHashMap>)rowmov.get("vett_macmov"));
      }
    });

    // Blocks here because the dialog is modal; showDialog returns only after Conferma, Annulla,
    // ESC or the window close ends the modal loop.
    context.setVisible(true); // Rende visibile la dialog
  }

  /*--------------------------------------------------------------------------------
  Restituisce il controllo al chiamante
  --------------------------------------------------------------------------------*/
  public static Popup_InsCapFor showDialog(Connection conn, Gest_Lancio gl, Integer modedlg, String dtcons, int maxnumint, MyHashMap rowmov)
  {
    // Only way for other classes to open the dialog, since the constructor is private; the
    // returned instance is already closed when this returns, and its ret and getVett() carry the
    // result.
    Popup_InsCapFor dialog = new Popup_InsCapFor(conn, gl, modedlg, dtcons, maxnumint, rowmov);
    return dialog;
  }

  /*--------------------------------------------------------------------------------
  Classe che gestisce la tabella di inserimento/modifica dei capi
  --------------------------------------------------------------------------------*/
  class MyTableCorpoModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 1L;
    /**
     * The table this model serves; the constructor installs the model on it, and column names,
     * widths, keys and sort flags are read from the arrays in TABLE.lp.
     */
    private MyTableInput TABLE = null;
    /**
     * Backing list with one MyHashMap per table row, keyed by the DATA_COLS names plus hidden keys
     * such as anacap_catspec, anacap_allevnasc, anacap_allevingr, anacap_matmac and OLDROW. The
     * listeners in settaeventi also write to it directly, and delAllRow replaces it.
     */
    private ArrayList<MyHashMap> vett_rows = null; // righe della tabella

    public MyTableCorpoModel(MyTableInput table)
    {
      if ( vett_rows == null )
        vett_rows = new ArrayList<MyHashMap>();

      TABLE = table;

      if ( TABLE != null )
        TABLE.setModel(this);
    }

    /**
     * Entry point for the initial rows. addRows returns before its worker has run, so this
     * sizeDialog call sees the still-empty table; done() sizes the dialog again once the rows are
     * in.
     */
    public void init(ArrayList<MyHashMap> vett)
    {
      addRows(vett);
      sizeDialog();
    }
    
    /**
     * Width is the sum of the column widths plus 50, or TABLE.lp.LARGFORM when that is not 0.
     * Height is 500 from 20 rows up; below that it grows with the row count. The dialog is then
     * centered on the screen.
     */
    public void sizeDialog()
    {
      // dimensione della dialog in base alla larghezza delle colonne
      int fWidth = 500;
      int fHeight = 500;
      
      // With the widths set in initialize the sum is 1480, so fWidth becomes 1530.
      if ( TABLE.lp.LARGFORM == 0 )
      {
        fWidth = 0;
        for (int x = 0; x < table_inscapi.getColumnModel().getColumnCount(); x++)
        {
          fWidth += table_inscapi.getColumnModel().getColumn(x).getWidth();
        }
        fWidth += 50; // aggiungo qualcosa come bordo in parte sx e dx
      }
      else fWidth = TABLE.lp.LARGFORM;

      // Example: on a screen 1366 pixels wide, 1530 is too wide, so fWidth becomes 1366 - 273 =
      // 1093 (integer division of 1366 * 20 by 100).
      if ( fWidth > risoluzione.width ) fWidth = risoluzione.width - (risoluzione.width * 20 / 100); // 80% se troppo grande
      
      int tmp_fixheight = 400;
      // Example with a row height of 16: an empty table gives 400 + 16 * 7 = 512, and 5 rows give
      // 400 + 16 * 6 = 496; from 20 rows up the initial 500 stays.
      if ( table_inscapi.getRowCount() < 20 )
      {
        if ( table_inscapi.getRowCount() == 0 )
          fHeight = tmp_fixheight + (table_inscapi.getRowHeight() * 7); 
        else
          fHeight = tmp_fixheight + (table_inscapi.getRowHeight() * (table_inscapi.getRowCount() + 1)); 
      }

      // Example: width 1093 on a 1366-wide screen gives x = 136.
      int x = ( risoluzione.width - fWidth) / 2;
      int y = ( risoluzione.height - fHeight) / 2;
      context.setBounds(x, y, fWidth, fHeight); // imposta dimensioni e posizione
    }
    
    /**
     * Sets the minimum, current and preferred width of each column to LARGCOLS[x] by position, so
     * LARGCOLS needs an entry for every column; called once from initialize after the columns are
     * created.
     */
    public void sizeColumns()
    {
      for (int x = 0; x < table_inscapi_model_col.getColumnCount(false); x++)
      {
        table_inscapi_model_col.getColumn(x, false).setMinWidth(TABLE.lp.LARGCOLS[x]);
        table_inscapi_model_col.getColumn(x, false).setWidth(TABLE.lp.LARGCOLS[x]);
        table_inscapi_model_col.getColumn(x, false).setPreferredWidth(TABLE.lp.LARGCOLS[x]);
      }
    }
    
    /**
     * Copies getColumnName(x) into each column header by position and repaints the header, so
     * NAME_COLS changes become visible.
     */
    public void aggiornaHeader()
    {
      for (int x = 0; x < table_inscapi_model_col.getColumnCount(false); x++)
      {
        table_inscapi_model_col.getColumn(x, false).setHeaderValue(getColumnName(x));
      }
      table_inscapi.getTableHeader().repaint();
    }
    
    @Override
    public int getColumnCount()
    {
      // NAME_COLS sets the column count, while getValueAt and getColName index DATA_COLS with the
      // same index, so the two arrays must have the same length.
      return TABLE.lp.NAME_COLS == null ? 0 : TABLE.lp.NAME_COLS.length;
    }

    @Override
    public int getRowCount()
    {
      return vett_rows == null ? 0 : vett_rows.size();
    }

    /**
     * Linear search of DATA_COLS. It returns -1 for an unknown name; -1 never equals a real column
     * index in getValueAt, and setSelectedCell ignores it.
     */
    public Integer getColIndex(String columnName)
    {
      int columnIndex = -1;
      for (int x = 0; x < TABLE.lp.DATA_COLS.length; x++)
      {
        if (TABLE.lp.DATA_COLS[x].equals(columnName))
        {
          columnIndex = x;
          break;
        }
      }
      return columnIndex;
    }
    
    /**
     * Both conversions go through MyTableInputColumns; check_table_corpo uses the Vis form to
     * select the cell that failed a check.
     */
    public Integer getColIndexMod(String columnName)
    {
      return table_inscapi_model_col.convColIndexMod(getColIndex(columnName));
    }
    
    public Integer getColIndexVis(String columnName)
    {
      return table_inscapi_model_col.convColIndexVis(getColIndex(columnName));
    }
    
    /**
     * Out-of-range indexes give "", so the name comparisons in setValueAt, isCellEditable and the
     * listeners match nothing.
     */
    public String getColName(int columnIndex)
    {
      if (columnIndex < 0 || columnIndex >= TABLE.lp.DATA_COLS.length)
        return "";
      else
        return TABLE.lp.DATA_COLS[columnIndex];
    }

    @Override
    public Class getColumnClass(int columnIndex)
    {
      // The class is taken from the value in the first row only; with no rows, or a null or
      // missing value there, it is Object, so the reported class can change when row 0 changes.
      if ( vett_rows == null) return Object.class;
      if ( vett_rows.size() > 0 && vett_rows.get(0).containsKey(TABLE.lp.DATA_COLS[columnIndex]) )
      {
        if (vett_rows.get(0).get(TABLE.lp.DATA_COLS[columnIndex]) != null)
          return vett_rows.get(0).get(TABLE.lp.DATA_COLS[columnIndex]).getClass();
        else
          return Object.class;
      }
      else
        return Object.class;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
      return TABLE.lp.NAME_COLS[columnIndex];
    }

    /**
     * Row and column are table indexes checked against TABLE's counts; out-of-range values, such
     * as -1 from getColIndex or any row of an empty table, are ignored without effect.
     */
    public void setSelectedCell(int row, int col, boolean focustable)
    {
      if (row < 0 || row >= TABLE.getRowCount()) return;
      if (col < 0 || col >= TABLE.getColumnCount()) return;

      // Focus is requested only when asked, so searchText can move the selection without taking
      // focus away from the search field.
      if (focustable) TABLE.requestFocusInWindow();
      TABLE.setRowSelectionInterval(row, row);
      TABLE.setColumnSelectionInterval(col, col);

      // scrolla fino alla cella selezionata
      TABLE.scrollRectToVisible(TABLE.getCellRect(row, col, true));
    }

    /**
     * Wrapping, case-insensitive substring search over the string form of every cell. It starts on
     * the row after the selection and stops at the first matching cell, or when it comes back to
     * the start row.
     */
    public void searchText(String text)
    {
      if ( TABLE.getRowCount() == 0 ) return;
      
      boolean trovato = false;
      int findrow;
      int findcol;
      
      // No selection counts as row 0, so the search then starts at row 1; with 5 rows and row 4
      // selected it wraps and starts at row 0.
      int rowIndex = TABLE.getSelectedRow();
      if ( rowIndex == -1 ) rowIndex = 0;
      if ( ( rowIndex + 1 ) < TABLE.getRowCount() ) 
        rowIndex++;
      else
        rowIndex = 0;

      findrow = rowIndex;
      findcol = 0;
      while(! trovato )
      {
        for(findcol=0; findcol < TABLE.getColumnCount();findcol++)
        {
          String strtable = String.valueOf(TABLE.getValueAt(findrow,findcol));
          // Pattern.quote makes the text literal, so characters such as "." or "(" in the search
          // text match only themselves.
          if (strtable != null && Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE).matcher(strtable).find() )
          {
            trovato = true;
            break;
          }
        }
        if ( trovato )
        {
          setSelectedCell(findrow,findcol,false);
          return;
        }
        
        // Example with 5 rows starting at 3: rows 3, 4, 0, 1 and 2 are checked, then the return
        // below ends the search without a match.
        findrow++;
        if ( findrow == TABLE.getRowCount() ) findrow = 0;

        if ( findrow == rowIndex )
          return;
      }
    }
    
    /**
     * Returns the live list itself; the dialog's own getVett() is the one meant for the caller.
     */
    public ArrayList<MyHashMap> getVett()
    {
      return vett_rows;
    }

    /**
     * Returns null instead of throwing for any index outside the list, so callers only need a null
     * check.
     */
    public MyHashMap getRowAt(int rowIndex)
    {
      if ( vett_rows == null ) return null;
      if ( rowIndex < 0 || rowIndex >= vett_rows.size() ) return null;
      return vett_rows.get(rowIndex);
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      // A column key missing from the row map shows as an empty cell (null).
      Object ret = null;
      if ( vett_rows.get(rowIndex).containsKey(TABLE.lp.DATA_COLS[columnIndex]) )
      {
        Object value = vett_rows.get(rowIndex).get(TABLE.lp.DATA_COLS[columnIndex]);

        Integer int_val = Globs.DEF_INT;
        Double double_val = Globs.DEF_DOUBLE;
        String str_val = "";

        ret = value;
        if ( value != null )
        {
          // Integers, doubles and strings are returned unchanged unless one of the two conversions
          // below applies; str_val and int_val keep a text and a number form for those
          // conversions.
          if ( value instanceof Integer ) 
          {
            int_val = (Integer) value;
            str_val = String.valueOf(int_val); // lo converto comunque cosi' lo uso cmq per i campi di tipo data
            ret = int_val;
          }
          if ( value instanceof Double ) 
          {
            double_val = (Double) value;
            str_val = String.valueOf(int_val); // lo converto comunque cosi' lo uso cmq per i campi di tipo data
            ret = double_val;
          }
          else if ( value instanceof String )
          {
            str_val = (String) value;
            int_val = Globs.chartoint (str_val);
            ret = str_val;
          }
          
          // eventuale formattazione in modo visuale della data
          if ( columnIndex == getColIndex("anacap_dtnasc") || columnIndex == getColIndex("anacap_dtmac") ) 
          {
            ret = Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,str_val);
          }
          
          // cambio combo categoria macellazione (rappresentato in modo visuale)
          if ( columnIndex == getColIndex("anacap_catmac") ) 
          {
            // The stored value, either an Integer or a numeric String run through chartoint, is an
            // index into GlobsMac.CATMAC_ITEMS; the default 0 set in addRow shows CATMAC_ITEMS[0].
            ret = GlobsMac.CATMAC_ITEMS[int_val];
          }

        }
      }
      return ret;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
      // Stores aValue under the column's DATA_COLS key, fires a row update and recomputes the
      // totals. Two columns get extra handling first.
      if (rowIndex < 0 || rowIndex >= vett_rows.size()) return;

      Object valore_vecchio = vett_rows.get(rowIndex).get(getColName(columnIndex));

      if ( getColName(columnIndex).equals("macmov_codcapo") )
      {
        if ( vett_rows.get(rowIndex).getString("macmov_specie").equals(GlobsMac.SPEC_BOV) )
        {
          // An empty code is accepted here. A non-empty code that fails the check shows a warning
          // and sets block_cell, but the value is still stored below; check_table_corpo rejects it
          // again on add, duplicate and Conferma.
          if (! Globs.checkNullEmpty((String)aValue) && ! GlobsMac.checkIdentificativo((String)aValue))
          {
            Globs.mexbox(context,"Attenzione","Codice identificativo non valido!",JOptionPane.WARNING_MESSAGE);
            block_cell = true;
          }
        }
      }
      else if ( getColName(columnIndex).equals("desc_anacap_catspec") || getColName(columnIndex).equals("desc_anacap_allevnasc") || getColName(columnIndex).equals("desc_anacap_allevingr") || getColName(columnIndex).equals("desc_anacap_matmac") )
      {
        // Only an empty string clears the hidden code key paired with the description column. A
        // non-empty text is stored under the description key only, so the list button sets the
        // code key itself before calling setValueAt.
        if (aValue instanceof String && Globs.checkNullEmpty((String)aValue))
        {
          if ( getColName(columnIndex).equals("desc_anacap_catspec") )
          {
            vett_rows.get(rowIndex).put("anacap_catspec",Globs.DEF_STRING);
            vett_rows.get(rowIndex).put("desc_anacap_catspec",Globs.DEF_STRING);
          }
          else if ( getColName(columnIndex).equals("desc_anacap_allevnasc") )
          {
            vett_rows.get(rowIndex).put("anacap_allevnasc",Globs.DEF_INT);
            vett_rows.get(rowIndex).put("desc_anacap_allevnasc",Globs.DEF_STRING);
          }
          else if ( getColName(columnIndex).equals("desc_anacap_allevingr") )
          {
            vett_rows.get(rowIndex).put("anacap_allevingr",Globs.DEF_INT);
            vett_rows.get(rowIndex).put("desc_anacap_allevingr",Globs.DEF_STRING);
          }
          else if ( getColName(columnIndex).equals("desc_anacap_matmac") )
          {
            vett_rows.get(rowIndex).put("anacap_matmac",Globs.DEF_STRING);
            vett_rows.get(rowIndex).put("desc_anacap_matmac",Globs.DEF_STRING);
          }
        }
      }
      
      // imposta  nuovo valore
      vett_rows.get(rowIndex).put(getColName(columnIndex), aValue);

      // The update event comes before the totals so the table shows the new value as the totals
      // are recomputed.
      super.fireTableRowsUpdated(rowIndex, rowIndex);
      
      // aggiorna totali
      update_row_totals(rowIndex);
    }

    /**
     * Copies each map with Globs.copy_hashmap on a SwingWorker. The copies are appended, the table
     * is notified and sized, the progress bar is finished and the first row's quantity cell is
     * selected only in done(), which runs on the event thread.
     */
    public void addRows(final ArrayList<MyHashMap> vett)
    {
      // doInBackground only copies the incoming maps into vett_new off the event thread; the
      // shared vett_rows is touched there only to create it when it is null.
      class MyTask extends SwingWorker<Object, Object> 
      {
        private ArrayList<MyHashMap> vett_new = new ArrayList<MyHashMap>();

        @Override
        protected String doInBackground()
        {
          if ( vett_rows == null )
            vett_rows = new ArrayList<MyHashMap>();

          if ( vett != null )
          {
            for (int x = 0; x < vett.size(); x++)
            {
              vett_new.add(Globs.copy_hashmap(vett.get(x)));
            }
          }
          // Always returns RET_OK; done() selects the first row only when get() hands back that
          // value without an exception.
          return Globs.RET_OK;
        }

        @Override
        protected void done()
        {
          // This runs on the event thread after doInBackground, so the rows are appended and the
          // table is notified and sized here.
          vett_rows.addAll(vett_new);
          // The outer table_inscapi_model is this same model, so this event reaches the table that
          // shows vett_rows.
          table_inscapi_model.fireTableDataChanged();
          sizeDialog();
          // Mode 3 finishes the progress bar that addRows started with progress.init.
          setMessage(3, null);
          try
          {
            // get() returns the value of doInBackground, or throws ExecutionException if it
            // failed; both exception kinds go to Globs.gest_errore.
            String ret = (String) get();
            if ( ret.equals(Globs.RET_OK) )
            {
             // posiziona sulla prima riga nella colonna della quantita'
             if ( vett_rows != null && vett_rows.size() > 0) 
               table_inscapi_model.setSelectedCell(0, table_inscapi_model.getColIndex("macmov_quantita"), true);
            }
          }
          catch (InterruptedException e)
          {
            Globs.gest_errore(context,e,true,false);
          }
          catch (ExecutionException e)
          {
            Globs.gest_errore(context,e,true,false);
          }
        }

        /**
         * Modes 0 to 2 pass str to progress.setmex with the same mode number, mode 3 finishes the
         * bar, and other values do nothing; only mode 3 is used here.
         */
        public void setMessage(int mode, String str)
        {
          switch (mode)
          {
            case 0:
              progress.setmex(0, str);
              break;
            case 1:
              progress.setmex(1, str);
              break;
            case 2:
              progress.setmex(2, str);
              break;
            case 3:
              progress.finish();
              break;
            default:
              break;
          }
        }
      }

      // SwingWorker
      final MyTask task = new MyTask();

      // execute is queued, so progress.init below runs before the worker starts, and done(), which
      // finishes the bar, always comes after that init.
      SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            task.execute();
          }
        });

      progress.init(0, 100, 0, true);
    }

    /**
     * Appends one row at the end of the list. When values is null a new row is built; insert and
     * numrow only choose which table event is fired. Afterwards the last row is selected and
     * editing starts on it.
     */
    public void addRow(boolean insert, Integer numrow, MyHashMap values)
    {
      String specie = GlobsMac.SPEC_BOV;
      String categ_code = Globs.DEF_STRING;
      String categ_desc = Globs.DEF_STRING;
      if ( rowmov != null )
      {
        // This lookup runs even when values is given, because the species it finds picks the
        // column selected at the end.
        ResultSet anapro = Anapro.findrecord(conn,rowmov.getString("movmag_codepro"));
        if ( anapro != null )
        {
          try
          {
            // Cerco l'informazione sulla categoria e quella sulla specie
            String code = anapro.getString("anapro_modello");
            // The product's anapro_modello is the lookup code, with anapro_categ_3 used when it is
            // empty.
            if ( Globs.checkNullEmpty(code)) code = anapro.getString("anapro_categ_3");
            
            // The code is first looked up as a Maccatspe record, with a null first argument; only
            // if none is found is it looked up as a Macspecie code, which then gives the species
            // alone.
            ResultSet rs = Maccatspe.findrecord(conn,null,code);
            if ( rs != null )
            {
              specie = rs.getString("maccatspe_codespecie");
              categ_code = rs.getString("maccatspe_codecatspe");
              categ_desc = rs.getString("maccatspe_descript");
              rs.close();
            }
            else
            {
              rs = Macspecie.findrecord(conn,code);
              if ( rs != null )
              {
                specie = rs.getString("macspecie_code");
                rs.close();
              }
            }
            anapro.close();
          }
          catch (SQLException e1)
          {
            // On an SQL error the defaults stay: species GlobsMac.SPEC_BOV, with an empty category
            // code and description.
            e1.printStackTrace();
          }
        }
      }
      
      // Aggiunta come mov vuoto
      if ( values == null )
      {
        // Next internal number is the highest macmov_numint in the table plus one. Example: rows
        // numbered 3, 7 and 5 give 8. When no row is above Globs.DEF_INT, the caller's maxnumint +
        // 1 is used if it was given.
        int numint = Globs.DEF_INT;
        if ( vett_rows != null && vett_rows.size() > 0 )
        {
          for (int x = 0; x < vett_rows.size(); x++)
          {
            if (vett_rows.get(x).getInt("macmov_numint").compareTo(numint) > 0) numint =  vett_rows.get(x).getInt("macmov_numint");
          }
          if ( numint > Globs.DEF_INT ) numint++;
        }

        // memorizza per un solo giro l'ultimo numero intero inserito (serve nell'inserimento di piu' capi)
        if ( numint == Globs.DEF_INT && maxnumint != Globs.DEF_INT ) numint = maxnumint + 1; 
        
        // When the number is still 0, the species' protocol (macspecie_protint) is asked for the
        // last number of dtcons's year, and tabprot_lastprot + 1 is used unless tabprot_typenum
        // equals 2.
        if ( numint == 0 ) // e' ragionevolmente un progressivo automatico
        {
          MyHashMap macspecie = null;
          MyHashMap protnumint = null;
          macspecie = DatabaseActions.getMyHashMapFromRS(Macspecie.findrecord(conn,specie));
          if ( macspecie != null )
          {
            protnumint = Tabprot.getLastCurrProt(context,conn,gl.applic,macspecie.getString("macspecie_protint"),Globs.getCampoData(Calendar.YEAR, dtcons),null); 
            if ( protnumint != null && ! protnumint.getInt("tabprot_typenum").equals(2) ) numint = protnumint.getInt("tabprot_lastprot") + 1; 
          }
        }

        // A number that is still 0 after all the steps above becomes 1.
        if ( numint == 0 ) numint = 1;

        values = new MyHashMap();
        values.put("macmov_specie", specie);
        values.put("macmov_codcapo", Globs.DEF_STRING);
        // Year comes from dtcons, which the constructor made non-empty.
        values.put("macmov_anno", Globs.getCampoData(Calendar.YEAR, dtcons));
        values.put("macmov_numint", numint);
        values.put("anacap_catspec", categ_code);
        values.put("desc_anacap_catspec", categ_desc);

        // getLottoCode receives only the species and the number just chosen, so the number must be
        // settled before the lot code is made.
        MyHashMap val = new MyHashMap();
        val.put("anacap_specie", values.getString("macmov_specie"));
        val.put("anacap_numint", values.getString("macmov_numint"));
        values.put("macmov_lotmac",GlobsMac.getLottoCode(conn,context,gl.applic,0,dtcons,val,GENLOTTPERS));

        values.put("macmov_quantita", Globs.DEF_DOUBLE);
        values.put("macmov_numpezzi", Integer.valueOf(1));
        values.put("anacap_dtnasc", Globs.DEF_STRING);
        values.put("anacap_dtmac", Globs.DEF_STRING);
        // Default catmac index 0; the category lookup below replaces it when the category's
        // maccatspe_catmac is positive.
        values.put("anacap_catmac", 0);

        values.put("anacap_matmac", Globs.DEF_STRING);
        values.put("desc_anacap_matmac", Globs.DEF_STRING);
        
        values.put("anacap_allevnasc", Globs.DEF_INT);
        values.put("anacap_allevingr", Globs.DEF_INT);
        values.put("desc_anacap_allevnasc", Globs.DEF_STRING);
        values.put("desc_anacap_allevingr", Globs.DEF_STRING);
        
        // Category defaults apply only when the product lookup above gave a category code.
        if (! Globs.checkNullEmpty(values.getString("anacap_catspec")) )
        {
          ResultSet maccatspe = null;
          try
          {
            maccatspe = Maccatspe.findrecord(conn,values.getString("anacap_specie"),values.getString("anacap_catspec"));
            if (maccatspe != null )
            {
              if ( maccatspe.getInt("maccatspe_catmac") > 0)
                values.put("anacap_catmac",maccatspe.getInt("maccatspe_catmac"));

              maccatspe.close();
            }
          }
          catch (SQLException e)
          {
            Globs.gest_errore(context,e,true,false);
          }
        }
        
        
        // When the movement names a supplier, both farm columns default to it, shown as "ragsoc
        // (ragnaz)", and the matmac columns take the tabmat record with the highest tabmat_asldist
        // for that supplier.
        if ( rowmov != null && ! rowmov.getInt("movmag_cliforcode").equals(Globs.DEF_INT) )
        {
          ResultSet clifor = null;
          try
          {
            clifor = Clifor.findrecord(conn,Clifor.TYPE_FOR,rowmov.getInt("movmag_cliforcode"));
            if ( clifor != null )
            {
              values.put("anacap_allevnasc", clifor.getInt("clifor_code"));
              values.put("anacap_allevingr", clifor.getInt("clifor_code"));
              values.put("desc_anacap_allevnasc", clifor.getString("clifor_ragsoc")+" ("+clifor.getString("clifor_ragnaz")+")");
              values.put("desc_anacap_allevingr", clifor.getString("clifor_ragsoc")+" ("+clifor.getString("clifor_ragnaz")+")");

              // Cerco l'ultimo codice autorizzativo disponibile
              String query = "SELECT * FROM tabmat"+
                            " WHERE tabmat_aslaima = '"+clifor.getInt("clifor_code")+"'"+
                            " ORDER BY "+"tabmat_asldist"+" DESC"+
                            " LIMIT 1";
              DatabaseActions tab = new DatabaseActions(context,conn,"tabmat",gl.applic,false,false,false);
              ArrayList<MyHashMap> vett_tabmat  = DatabaseActions.getArrayListFromRS(tab.selectQuery(query),null,false);
              // With no tabmat record for the supplier, the matmac columns keep their empty
              // defaults.
              if ( vett_tabmat != null && vett_tabmat.size() > 0 )
              {
                values.put("anacap_matmac", vett_tabmat.get(0).getString("tabmat_code"));
                values.put("desc_anacap_matmac", vett_tabmat.get(0).getString("tabmat_bolcemac"));
              }
              clifor.close();
            }
          }
          catch (SQLException e)
          {
            Globs.gest_errore(context,e,true,false);
          }
        }
      }

      // The row is always appended at the end, whatever insert and numrow say.
      vett_rows.add(values);

      // An update event is fired only for an existing numrow with insert false; otherwise an
      // insert event covering rows 0 to the last is fired.
      if ( numrow != null && insert == false )
        super.fireTableRowsUpdated(numrow,numrow);
      else
        super.fireTableRowsInserted(0, vett_rows.size()-1);

      // aggiorna totali
      update_row_totals(null);

      // posiziona nella cella corretta
      // posizionamento sull'ultima riga se non specificato
      if ( numrow == null ) numrow = (TABLE.getRowCount() - 1);
      
      // Bovine rows start at the codcapo column, other species at the birth date; the cell is
      // opened for editing so the user can type at once.
      int selcol = table_inscapi_model.getColIndex("macmov_codcapo");
      if ( ! specie.equals(GlobsMac.SPEC_BOV) ) selcol = table_inscapi_model.getColIndex("anacap_dtnasc");
      setSelectedCell(TABLE.getRowCount() - 1, selcol, true);
      TABLE.editCellAt(TABLE.getRowCount() - 1, selcol);
    }

    /**
     * Duplicates the selected row: the clone gets the next internal number (same rules as addRow,
     * using the clone's species for the protocol) and a new lot code, and is inserted at position
     * or appended.
     */
    public void dupRow(Integer position)
    {
      MyHashMap val;
      int rowIndex = TABLE.getSelectedRow();
      if (TABLE.getRowCount() < 0 || rowIndex < 0) 
      {
        Globs.mexbox(context,"Attenzione","Nessuna riga selezionata!",JOptionPane.WARNING_MESSAGE);
        return;
      }

      // No copy is made once the table holds Gest_Mag.MAX_MOVMAG_ROWS rows.
      if (TABLE.getRowCount() >= Gest_Mag.MAX_MOVMAG_ROWS )
      {
        Globs.mexbox(context,"Attenzione","Limite massimo di righe raggiunto!",JOptionPane.WARNING_MESSAGE);
        return;
      }

      MyHashMap copy = new MyHashMap();
      copy = (MyHashMap)vett_rows.get(rowIndex).clone();
      if (copy != null)
      {
        // Example: with rows 4 and 9 the copy gets 10, even when row 4 is the one duplicated.
        int numint = Globs.DEF_INT;
        if ( vett_rows != null && vett_rows.size() > 0 )
        {
          for (int x = 0; x < vett_rows.size(); x++)
          {
            if (vett_rows.get(x).getInt("macmov_numint").compareTo(numint) > 0) numint =  vett_rows.get(x).getInt("macmov_numint");
          }
          if ( numint > Globs.DEF_INT ) numint++;
        }

        // memorizza per un solo giro l'ultimo numero intero inserito (serve nell'inserimento di piu' capi)
        if ( numint == Globs.DEF_INT && maxnumint != Globs.DEF_INT ) numint = maxnumint + 1; 
        
        if ( numint == 0 ) // e' ragionevolmente un progressivo automatico
        {
          MyHashMap macspecie = null;
          MyHashMap protnumint = null;
          macspecie = DatabaseActions.getMyHashMapFromRS(Macspecie.findrecord(conn,copy.getString("macmov_specie")));
          if ( macspecie != null )
          {
            protnumint = Tabprot.getLastCurrProt(context,conn,gl.applic,macspecie.getString("macspecie_protint"),Globs.getCampoData(Calendar.YEAR, dtcons),null);
            if ( protnumint != null && ! protnumint.getInt("tabprot_typenum").equals(2) ) numint = protnumint.getInt("tabprot_lastprot") + 1; 
          }
        }

        if ( numint == 0 ) numint = 1;
        
        copy.put("macmov_numint", numint);
        
        val = new MyHashMap();
        val.put("anacap_specie", copy.getString("macmov_specie"));
        val.put("anacap_numint", copy.getString("macmov_numint"));
        // A fresh lot code is made from the new number, so the copy does not keep the source row's
        // macmov_lotmac.
        copy.put("macmov_lotmac",GlobsMac.getLottoCode(conn,context,gl.applic,0,dtcons,val,GENLOTTPERS));
        
        if ( position != null )
          vett_rows.add(position, copy);
        else
          vett_rows.add(copy);
      }

      // With a position only the inserted row is announced; when appending, the event covers rows
      // 0 to the last.
      if ( position != null )
        super.fireTableRowsInserted(position, position);
      else
        super.fireTableRowsInserted(0, vett_rows.size()-1);

      // aggiorna totali
      update_row_totals(null);

      // posiziona sulla riga duplicata nella colonna della quantita'
      int selcol = table_inscapi_model.getColIndex("macmov_quantita");
      // The copy is selected on its quantity column, the value most likely to differ from the
      // source row.
      if ( position != null )
        setSelectedCell(position, selcol, true);
      else 
        setSelectedCell(TABLE.getRowCount() - 1, selcol, true);
      
    }

    /**
     * Rows whose OLDROW flag is set cannot be deleted: a warning is shown and the selection is
     * restored. Otherwise the row is removed, the totals are recomputed and the selection moves to
     * the row that took its place.
     */
    public void delRow(int rowIndex)
    {
      if (rowIndex < 0 || rowIndex >= vett_rows.size()) return;

      if ( vett_rows.get(rowIndex).getBoolean("OLDROW") )
      {
        Globs.mexbox(context,"Attenzione","La riga selezionata non può essere eliminata!",JOptionPane.WARNING_MESSAGE);
        setSelectedCell(rowIndex, TABLE.getSelectedColumn(), true);
        return;
      }

      vett_rows.remove(rowIndex);
      super.fireTableRowsDeleted(rowIndex, rowIndex);

      // aggiorna totali
      update_row_totals(null);

      // riposiziona alla riga successiva alla cancellazione
      if ( rowIndex >= TABLE.getRowCount() ) rowIndex = TABLE.getRowCount() - 1;
      // Example: deleting row 4 of 5 leaves 4 rows, so row 3 is selected; deleting the only row
      // gives -1, which setSelectedCell ignores.
      setSelectedCell(rowIndex, TABLE.getSelectedColumn(), true);

    }

    /**
     * Replaces the list with a new empty one, so every row goes, OLDROW rows included; getVett and
     * getRowAt then read the new list.
     */
    public void delAllRow()
    {
      vett_rows = new ArrayList<MyHashMap>();
      super.fireTableDataChanged();

      // aggiorna totali
      update_row_totals(null);
    }

    /**
     * Recomputes all three totals from every row each time: the row count, the sum of
     * macmov_numpezzi and the sum of macmov_quantita. Example: pieces 1, 1, 2 and weights 120.5,
     * 98, 101.25 give 3 rows, 4 pieces and 319.75, formatted by Globs.convDouble with the patterns
     * below.
     */
    public void update_row_totals(Integer rowIndex)
    {

      // scorre tutte le righe della tabella facendo i totali
      int numrighe = table_inscapi.getRowCount();
      double numpezzi = Globs.DEF_DOUBLE;
      double totquant = Globs.DEF_DOUBLE;
      for (int x = 0; x < table_inscapi.getRowCount(); x++)
      {
        numpezzi += table_inscapi_model.getRowAt(x).getDouble("macmov_numpezzi");
        totquant += table_inscapi_model.getRowAt(x).getDouble("macmov_quantita");
      }
      lbl_vett.get("lbl_riep_numrighe").setText(numrighe+"");
      lbl_vett.get("lbl_riep_numpezzi").setText(Globs.convDouble(numpezzi,"###,##0",false));
      lbl_vett.get("lbl_riep_totquant").setText(Globs.convDouble(totquant,"###,##0.00",false));

    }

    /**
     * Checked in order: VIS mode locks every cell; otherwise a cell is editable when the table has
     * an editor for it; the four description columns are always locked; PES mode then overrides
     * everything to allow only macmov_quantita.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      if ( modedlg == MODEDLG_VIS ) return false;

      boolean abil = false; 
      
      // abilitata se la colonna ha un editor
      if ( table_inscapi.getCellEditor(rowIndex, columnIndex) != null ) abil = true; 
      
      // Controllo valori fissi che non vogliamo poter editare
      if ( getColName(columnIndex).equals("desc_anacap_catspec") || getColName(columnIndex).equals("desc_anacap_allevnasc") || getColName(columnIndex).equals("desc_anacap_allevingr") || getColName(columnIndex).equals("desc_anacap_matmac") )
        abil = false;
      
      if ( modedlg == MODEDLG_PES )
      {
        if ( getColName(columnIndex).equals("macmov_quantita") )
          abil = true;
        else
          abil = false;
      }
      
      return abil;
    }

    /**
     * Sorts the row maps by the string value of one column, only for columns whose ORDER_COLS flag
     * is true, then fires a full data change and selects row 0 in that column.
     */
    public void ordinaRighe(final int columnIndex)
    {
      if (TABLE.lp.ORDER_COLS == null) return;
      if (columnIndex < 0 || columnIndex >= TABLE.lp.ORDER_COLS.length) return;
      if (! TABLE.lp.ORDER_COLS[columnIndex]) return;

      // fai riferimento alle colonne della riga (vett_rows) e non a quelle della table
      if (vett_rows == null || vett_rows.size() == 0) return;
      final String colname = getColName(columnIndex);
      if (Globs.checkNullEmpty(colname)) return;

      Collections.sort(vett_rows, new Comparator<MyHashMap>()
      {
        @Override
        public int compare(MyHashMap o1, MyHashMap o2)
        {
          int c = 0;
          // ORDER_SAVE gives the direction: 1 ascending, 2 descending. Any other value makes every
          // compare return 0, and since Collections.sort is stable the order stays the same.
          // Values compare as text, so "10" sorts before "9".
          if (table_inscapi.ORDER_SAVE[columnIndex] == 1)
          {
            c = o1.getString(colname).compareTo(o2.getString(colname));
          }
          else if (table_inscapi.ORDER_SAVE[columnIndex] == 2)
          {
            c = o2.getString(colname).compareTo(o1.getString(colname));
          }
          return c;
        }
      });
      super.fireTableDataChanged();
      setSelectedCell(0, columnIndex, true);
    }
    
    /**
     * Euclid's algorithm; example: gcd(5, 3) goes through gcd(3, 2), gcd(2, 1) and gcd(1, 0),
     * giving 1.
     */
    private int gcd(int i, int j) 
    {
      return j == 0 ? i : gcd(j, i%j);
    }

    /**
     * Rotates the slice v[a..b) in place so each element moves shift places to the right, wrapping
     * around; a negative shift moves left. The slice splits into gcd(size, r) cycles, each walked
     * once with a single saved element.
     */
    private void rotate(ArrayList<MyHashMap> v, int a, int b, int shift)
    {
      int size = b - a;
      int r = size - shift;
      int g = gcd(size, r);
      for (int i = 0; i < g; i++) 
      {
        int to = i;

        MyHashMap tmp = v.get(a + to); 
        // Each slot takes the element r places further on. Example: [A,B,C,D,E] with shift 2 gives
        // r = 3 and one cycle, and ends as [D,E,A,B,C].
        for (int from = (to + r) % size; from != i; from = (to + r) % size) 
        {
          v.set(a + to, v.get(a + from));
          to = from; 
        }
        v.set(a + to, tmp);
      }
    }

    /**
     * Moves the block of rows start..end so it begins at index to, by rotating the smallest range
     * that covers both places; only that range gets an update event.
     */
    public void moveRow(int start, int end, int to)
    {
      int shift = to - start;
      int first, last;
      // Example moving up: rows 3..4 to 1 gives shift -2 and range 1..4, and rotating left by 2
      // puts the old rows 3 and 4 at 1 and 2. Moving down: rows 1..2 to 3 gives range 1..4 rotated
      // right by 2.
      if (shift < 0)
      {
        first = to;
        last = end;
      }
      else
      {
        first = start;
        last = to + end - start;
      }
      rotate(vett_rows, first, last + 1, shift);
      super.fireTableRowsUpdated(first, last);
    }
    
  } // ^^^ **** FINE CLASSE MyTableCorpoModel **** ^^^

  /*--------------------------------------------------------------------------------
  Creazione componenti interfaccia
  --------------------------------------------------------------------------------*/
  public void initialize()
  {

    /*---- Property della FRAME -----*/
    this.setTitle(Lang.traduci("Elenco Capi per Etichette"));
    this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    // Replaces the modality chosen by super(..., true) with TOOLKIT_MODAL before the dialog is
    // shown.
    this.setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
    
    
    // JFRAME PRINCIPALE
    panel_total = new MyPanel(null, new BorderLayout(), null);
    // panel_total holds panel_table in the center (info label, list, buttons stacked top to
    // bottom) and the progress bar at the bottom.
    getContentPane().add(panel_total);

    panel_table = new MyPanel(panel_total, BorderLayout.CENTER, null, null);
    panel_table.setLayout(new BoxLayout(panel_table, BoxLayout.PAGE_AXIS));

    MyPanel panel_info = new MyPanel(panel_table, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
    lbl_info = new MyLabel(panel_info, 2, 0,"", SwingConstants.LEFT, null);

    MyPanel panel_lista = new MyPanel(panel_table, null, "Elenco Capi per Etichette");
    panel_lista.setLayout(new BoxLayout(panel_lista, BoxLayout.PAGE_AXIS));

    // funzioni tabella
    MyPanel panel_funzlista = new MyPanel(panel_lista, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
    panel_funzlista.setLayout(new BoxLayout(panel_funzlista, BoxLayout.LINE_AXIS));

    // pannello ricerca
    MyPanel panel_ricerca = new MyPanel(panel_funzlista, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
    lbl_ricerca = new MyLabel(panel_ricerca, 1, 0, "Ricerca riga", SwingConstants.RIGHT, null);
    txt_ricerca = new MyTextField(panel_ricerca, 30, "W060", "Ricerca il testo nelle righe dei listini (F3 cerca il record successivo)");
    btn_ricerca = new MyButton(panel_ricerca, 0, 0, null, null, "Cerca il record successivo", 0);
    btn_ricerca.setFocusable(false); // non riceve il focus ma appare abilitato
    panel_ricerca.setVisible(false);

    MyPanel panel_tastilista = new MyPanel(panel_funzlista, new FlowLayout(FlowLayout.LEFT, 0, 0), null);
    panel_tastilista.setLayout(new BoxLayout(panel_tastilista,BoxLayout.LINE_AXIS));

    MyPanel panel_tastilista_sx = new MyPanel(panel_tastilista, new FlowLayout(FlowLayout.LEFT, 2, 2), null);
    int btn_height = 18;
    int btn_width = 18;
    btn_corpo_lis = new MyButton(panel_tastilista_sx, btn_height, btn_width, "binocolo.png", null, "Visualizza la lista relativa alla colonna selezionata", -10);
    btn_corpo_lis.setFocusable(false); // non riceve il focus ma appare abilitato
    btn_corpo_del = new MyButton(panel_tastilista_sx, btn_height, btn_width, "segno_meno.png", null, "Elimina la riga selezionata", -30);
    btn_corpo_del.setFocusable(false); // non riceve il focus ma appare abilitato
    btn_corpo_add = new MyButton(panel_tastilista_sx, btn_height, btn_width, "segno_piu.png", null, "Aggiunge una nuova riga alla fine della lista", -5);
    btn_corpo_add.setFocusable(false); // non riceve il focus ma appare abilitato
    btn_corpo_dup = new MyButton(panel_tastilista_sx, btn_height, btn_width, "duplica2.png", null, "Duplica la riga selezionata alla fine della lista", -5);
    btn_corpo_dup.setFocusable(false); // non riceve il focus ma appare abilitato
    btn_corpo_clr = new MyButton(panel_tastilista_sx, btn_height, btn_width, "clean.png", null, "Cancella tutte le righe", -30);
    btn_corpo_clr.setFocusable(false); // non riceve il focus ma appare abilitato
    
    MyPanel panel_tastilista_dx = new MyPanel(panel_tastilista, new FlowLayout(FlowLayout.RIGHT, 2, 2), null);
    btn_corpo_etc_layout = new MyButton(panel_tastilista_dx, btn_height,btn_width, "search_r.png", null, "Ricerca Layout di Stampa", 0);
    txt_corpo_etc_layout = new MyTextField(panel_tastilista_dx,10, null,null);
    txt_corpo_etc_layout.setVisible(false);
    // Shows Lis_Toolbar.NO_LAYOUT until the constructor restores a saved layout or the layout
    // search button sets one.
    lbl_corpo_etc_layout = new MyLabel(panel_tastilista_dx, 1, 30, Lis_Toolbar.NO_LAYOUT, SwingConstants.CENTER, Globs.LBL_BORD_1);
    btn_corpo_etc = new MyButton(panel_tastilista_dx,btn_height,btn_width, "barcode.png", null, "Stampa le etichette relative alle righe selezionate", 0);
    btn_corpo_etc.setFocusable(false); // non riceve il focus ma appare abilitato

    // The three arrays match by position: width, header and row key for each of the 14 columns.
    // The model reads them by index, so a new column needs an entry in the same slot of each
    // array.
    ListParams lp_inscapi = new ListParams(null);
    lp_inscapi.LISTNAME = "table_inscapfor";
    lp_inscapi.LARGCOLS = new Integer[] { 90, 180, 60, 80, 110, 100, 70, 70, 120, 120, 120, 120, 120, 120 };
    lp_inscapi.NAME_COLS = new String[] { "Specie", "Codice Capo", "Anno", "Num. Int.", "Categ. Vendita", "Lotto", "Peso (Kg)", "Pezzi", "Data Nascita", "Data Macellazione", "Categ. Macellaz.", "Aut. Macello", "Paese di Nascita", "Paese di Ingrasso" };
    lp_inscapi.DATA_COLS = new String[] { "macmov_specie", "macmov_codcapo", "macmov_anno", "macmov_numint", "desc_anacap_catspec", "macmov_lotmac", "macmov_quantita", "macmov_numpezzi", "anacap_dtnasc", "anacap_dtmac", "anacap_catmac", "desc_anacap_matmac", "desc_anacap_allevnasc", "desc_anacap_allevingr" };
    table_inscapi = new MyTableInput(gl, gc, lp_inscapi);
    table_inscapi.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Multiple selection is needed because label printing works on getSelectedRows.
    table_inscapi.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); // cosi' ottengo la selezione con ctrl o riga unica
    table_inscapi_model = new MyTableCorpoModel(table_inscapi);
    table_inscapi.setModel(table_inscapi_model);

    table_inscapi_model_col = new MyTableInputColumns();
    // The custom column model must be in place before createDefaultColumnsFromModel builds the
    // columns from getColumnCount and getColumnName, and sizeColumns needs those columns to exist.
    table_inscapi.setColumnModel(table_inscapi_model_col);
    table_inscapi.createDefaultColumnsFromModel();
    table_inscapi_model.sizeColumns();
    
    JScrollPane panel_scroll = new JScrollPane(table_inscapi);
    panel_scroll.setPreferredSize(new Dimension(1100,230));
    panel_lista.add(panel_scroll);

    // Created empty here; the constructor fills its items after initialize returns.
    cell_specie = new MyComboBox(null, 10,null);
    // Editors are installed by model column index. The species combo hands back the selected item,
    // and the catmac combo is built on GlobsMac.CATMAC_ITEMS, the same array getValueAt uses to
    // show the stored index.
    table_inscapi.getColumnModel().getColumn(table_inscapi_model.getColIndex("macmov_specie")).setCellEditor(new MyTableComboEditor(cell_specie, MyTableComboEditor.RET_ITEM));
    table_inscapi.getColumnModel().getColumn(table_inscapi_model.getColIndex("macmov_codcapo")).setCellEditor(new MyTableTextFieldEditor(new MyTextField(null,10, ">W014", null)));
    table_inscapi.getColumnModel().getColumn(table_inscapi_model.getColIndex("macmov_anno")).setCellEditor(new MyTableTextFieldEditor(new MyTextField(null,10, "Z004", null)));
    table_inscapi.getColumnModel().getColumn(table_inscapi_model.getColIndex("macmov_numint")).setCellEditor(new MyTableTextFieldEditor(new MyTextField(null,10, "N006", null)));
    table_inscapi.getColumnModel().getColumn(table_inscapi_model.getColIndex("macmov_lotmac")).setCellEditor(new MyTableTextFieldEditor(new MyTextField(null,10, "W020", null)));
    table_inscapi.getColumnModel().getColumn(table_inscapi_model.getColIndex("macmov_quantita")).setCellEditor(new MyTableTextFieldEditor(new MyTextField(null,10, "N006.N003", null)));
    table_inscapi.getColumnModel().getColumn(table_inscapi_model.getColIndex("macmov_numpezzi")).setCellEditor(new MyTableTextFieldEditor(new MyTextField(null,10, "N006", null)));
    
    table_inscapi.getColumnModel().getColumn(table_inscapi_model.getColIndex("anacap_dtnasc")).setCellEditor(new MyTableTextFieldEditor(new MyTextField(null,10, "date", null)));
    table_inscapi.getColumnModel().getColumn(table_inscapi_model.getColIndex("anacap_dtmac")).setCellEditor(new MyTableTextFieldEditor(new MyTextField(null,10, "date", null)));
    table_inscapi.getColumnModel().getColumn(table_inscapi_model.getColIndex("anacap_catmac")).setCellEditor(new MyTableComboEditor(new MyComboBox(null, 10, GlobsMac.CATMAC_ITEMS), MyTableComboEditor.RET_INDEX));
    
    // pannello totali/funzioni
    MyPanel panel_corpo_riepil = new MyPanel(panel_lista, new FlowLayout(FlowLayout.LEFT, 2, 2), null);
    panel_corpo_riepil.setLayout(new BoxLayout(panel_corpo_riepil, BoxLayout.PAGE_AXIS));
    // The three value labels created below are the ones update_row_totals writes into, by key.
    pnl_vett.put("pnl_total",new MyPanel(panel_corpo_riepil, null, "Totali"));
    pnl_vett.get("pnl_total").setLayout(new BoxLayout(pnl_vett.get("pnl_total"), BoxLayout.PAGE_AXIS));
    pnl_vett.put("pnl_total_orizz",new MyPanel(pnl_vett.get("pnl_total"), null, null));
    pnl_vett.get("pnl_total_orizz").setLayout(new BoxLayout(pnl_vett.get("pnl_total_orizz"), BoxLayout.LINE_AXIS));
    //--------------------------------------
    pnl_vett.put("pnl_total_sx",new MyPanel(pnl_vett.get("pnl_total_orizz"), new FlowLayout(FlowLayout.LEFT, 2, 2), null));
    lbl_vett.put("lbl_riep_numrighe_desc",new MyLabel(pnl_vett.get("pnl_total_sx"), 1, 0, "Numero Righe", SwingConstants.RIGHT, null));
    lbl_vett.put("lbl_riep_numrighe",new MyLabel(pnl_vett.get("pnl_total_sx"), 1, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
    //--------------------------------------
    pnl_vett.put("pnl_total_dx",new MyPanel(pnl_vett.get("pnl_total_orizz"), new FlowLayout(FlowLayout.RIGHT, 2, 2), null));
    lbl_vett.put("lbl_riep_numpezzi_desc",new MyLabel(pnl_vett.get("pnl_total_dx"), 1, 0, "Totale Pezzi", SwingConstants.RIGHT, null));
    lbl_vett.put("lbl_riep_numpezzi",new MyLabel(pnl_vett.get("pnl_total_dx"), 1, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
    lbl_vett.put("lbl_riep_totquant_desc",new MyLabel(pnl_vett.get("pnl_total_dx"), 1, 12, "Totale Quantità", SwingConstants.RIGHT, null));
    lbl_vett.put("lbl_riep_totquant",new MyLabel(pnl_vett.get("pnl_total_dx"), 1, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));

    // BUTTONS
    MyPanel panel_tasti = new MyPanel(panel_table, new FlowLayout(FlowLayout.RIGHT, 5, 10), null);
    btn_conferma = new MyButton(panel_tasti, 1, 10, "si.png", "Ok", "Conferma i dati ed esci (F10)", 20);
    btn_annulla = new MyButton(panel_tasti, 1, 10, "no.png", "Annulla", "Esci senza salvare le modifiche. (ESC)", 0);

    /* Barra di progresso */
    progress = new MyProgressPanel(null);
    panel_total.add(progress, BorderLayout.SOUTH);
  }

  /*--------------------------------------------------------------------------------
  Controllo tabella corpo
  --------------------------------------------------------------------------------*/
  public boolean check_table_corpo(Integer numrow, boolean savedoc)
  {
    // Stopping the editor commits a pending edit through setValueAt, so the checks see the value
    // being typed.
    if ( table_inscapi.isEditing() && table_inscapi.getCellEditor() != null) 
      table_inscapi.getCellEditor().stopCellEditing();

    // Checks every row, or only numrow when it is given; it stops at the first failing row, shows
    // a warning, selects the cell by its view index and returns false.
    int iniz = 0;
    int fine = table_inscapi.getRowCount();
    if ( numrow != null ) 
    {
      iniz = numrow;
      fine = iniz + 1;
    }
    
    for (int x = iniz; x < fine; x++)
    {
      MyHashMap row = table_inscapi_model.getRowAt(x);
      if ( row == null ) continue;

      // Bovine rows need a codcapo accepted by GlobsMac.checkIdentificativo; other species skip
      // this check.
      if ( row.getString("macmov_specie").equals(GlobsMac.SPEC_BOV) ) // controlli specie bovina 
      {
        if ( ! GlobsMac.checkIdentificativo(row.getString("macmov_codcapo")) )
        {
          Globs.mexbox(context,"Attenzione","Codice identificativo non valido!",JOptionPane.WARNING_MESSAGE);
          table_inscapi_model.setSelectedCell(x,table_inscapi_model.getColIndexVis("macmov_codcapo"),true);
          return false;
        }
      }

      // controllo categoria non vuota
      if ( Globs.checkNullEmpty(row.getString("anacap_catspec")) )
      {
        // Every row needs a category code, which the list button or addRow's product lookup sets;
        // typing in the description column cannot set it.
        Globs.mexbox(context,"Attenzione","Categoria non specificata!",JOptionPane.WARNING_MESSAGE);
        table_inscapi_model.setSelectedCell(x,table_inscapi_model.getColIndexVis("desc_anacap_catspec"),true);
        return false;
      }

      // controllo data di nascita/macellazione
      if ( ! Globs.checkNullEmptyDate(row.getDateDB("anacap_dtnasc")) && ! Globs.checkNullEmptyDate(row.getDateDB("anacap_dtmac")) )
      {
        // The two dates are compared as the strings returned by getDateDB, and only when both are
        // filled.
        if ( row.getDateDB("anacap_dtnasc").compareTo(row.getDateDB("anacap_dtmac")) > 0 )
        {
          Globs.mexbox(context,"Attenzione","La data di nascita non può essere superiore alla data di macellazione!",JOptionPane.WARNING_MESSAGE);
          table_inscapi_model.setSelectedCell(x,table_inscapi_model.getColIndexVis("anacap_dtnasc"),true);
          return false;
        }
      }

      // quantità
      if ( row.getDouble("macmov_quantita").compareTo(9999d) > 0 )
      {
        // Quantities above 9999 are refused: 9999 passes, 9999.001 fails.
        Globs.mexbox(context,"Attenzione","Quantità non valida!",JOptionPane.WARNING_MESSAGE);
        table_inscapi_model.setSelectedCell(x,table_inscapi_model.getColIndexVis("macmov_quantita"),true);
        return false;
      }
    }

    // Reached only when every checked row passed.
    return true;
  }

  
  /*--------------------------------------------------------------------------------
  Controllo dei dati
  --------------------------------------------------------------------------------*/
  private boolean checkDati()
  {
    // Returns true in every case; Conferma still calls it after check_table_corpo.
    boolean ret = true;
    return ret;
  }

  /*--------------------------------------------------------------------------------
  Settaggio degli eventi di interfaccia del Parent
  --------------------------------------------------------------------------------*/
  public void settaeventi()
  {
    // In view and weighing modes the buttons that add, remove or look up rows are disabled;
    // duplicate and label printing stay enabled.
    if ( modedlg == MODEDLG_VIS || modedlg == MODEDLG_PES )
    {
      btn_corpo_lis.setEnabled(false);
      btn_corpo_del.setEnabled(false);
      btn_corpo_add.setEnabled(false);
      btn_corpo_clr.setEnabled(false);
    }

    // The info label gets a 2-pixel black line with 5/20 padding inside it.
    Border bord1 = BorderFactory.createEmptyBorder(5, 20, 5, 20);
    Border bord2 = BorderFactory.createLineBorder(Color.BLACK, 2);
    Border bord3 = BorderFactory.createCompoundBorder(bord2, bord1);

    // Info Dialog
    String strinfo = Globs.DEF_STRING;
    // Without a movement the info label stays at Globs.DEF_STRING.
    if ( rowmov != null ) strinfo = "Articolo: "+rowmov.getString("movmag_codepro")+" - "+rowmov.getString("movmag_descpro");
    lbl_info.setFont(lbl_info.getFont().deriveFont(lbl_info.getFont().getSize() + 3f));
    lbl_info.setBorder(bord3);
    lbl_info.setText(strinfo);

    // ESCAPE-ListenFire
    KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
    // The root pane's WHEN_IN_FOCUSED_WINDOW map makes ESC and the function keys work wherever
    // focus is inside the dialog.
    final InputMap inputMap = this.rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    inputMap.put(stroke, "ESCAPE");
    this.rootPane.getActionMap().put("ESCAPE", new AbstractAction()
    {
      @Override
      public void actionPerformed(ActionEvent actionEvent)
      {
        // ESC behaves like Annulla: ret false, then dispose.
        ret = false;
        context.dispose();
      }
    });

    // Binds F1 to F12 to the action names "F1" to "F12"; of these, only F10 gets an action in this
    // class.
    final String strF = "F";
    for (int x = 1; x < 13; x++) // pulisce i tasti funzione dell'applicazione
      inputMap.put(KeyStroke.getKeyStroke(strF + x), strF + x);

    /* ************************ ACTION PER TASTI FUNZIONE ******************************* */
    this.rootPane.getActionMap().put("F10", new AbstractAction()
    {
      // F10 goes through doClick, so Conferma runs the same checks as a mouse click.
      @Override
      public void actionPerformed(ActionEvent actionEvent)
      {
        btn_conferma.doClick();
      }
    });
    // ------------------------------------------------------------------------------------
    
    // ATTIVA TASTO ENTER PER TABLE
    Action enterPrev = new AbstractAction()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Stopping the editor runs setValueAt, which may set block_cell; the selection then stays
        // on the rejected cell and the flag is cleared for the next press.
        if ( table_inscapi.getCellEditor() != null) table_inscapi.getCellEditor().stopCellEditing();
        if ( block_cell )
        {
          block_cell = false;
          return;
        }
        int row = table_inscapi.getSelectedRow();
        int col = table_inscapi.getSelectedColumn();

        // Moves left to the previous editable cell, wrapping to the last column of the row above.
        // Example: at row 2, column 0, it tries row 1, column 13 and then moves left past the
        // locked cells. On row 0 it stops at column 0.
        col--;
        while(true)
        {
          if ( col < 0 ) 
          {
            if ( row > 0 )
            {
              row--;
              col = table_inscapi.getColumnCount()-1;
              continue;
            }
            col = 0;
            break;
          }
          // Editability is checked on the model index, since view columns may be reordered.
          if ( ! table_inscapi_model.isCellEditable(row,table_inscapi_model_col.convColIndexMod(col)) )
            col--;
          else
            break;
        }

        table_inscapi_model.setSelectedCell(row, col,true);
      }
    };

    Action enterNext = new AbstractAction()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Same block_cell handling as Shift+Enter.
        if ( table_inscapi.getCellEditor() != null) table_inscapi.getCellEditor().stopCellEditing();
        if ( block_cell )
        {
          block_cell = false;
          return;
        }
        int row = table_inscapi.getSelectedRow();
        int col = table_inscapi.getSelectedColumn();

        // Moves right to the next editable cell. Past the last column it goes to column 0 of the
        // next row, or of row 0 after the last row; column 0 is taken without the editable check.
        col++;
        while(true)
        {
          if ( col  < table_inscapi.getColumnCount() )
          {
            if ( ! table_inscapi_model.isCellEditable(row,table_inscapi_model_col.convColIndexMod(col)) )
              col++;
            else
              break;
          }
          else
          {
            // Example in PES mode, where only macmov_quantita (column 6) is editable: from column
            // 6 the search runs through columns 7 to 13 to 14, the column count, and jumps to
            // column 0 of the next row.
            if ( col == table_inscapi.getColumnCount() )
            {
              if ( row == table_inscapi.getRowCount() - 1 )
              {
                row = 0; // va all'inizio nella prima colonna
                col = 0;
              }
              else
              {
                row++;
                col = 0;
              }
              break;
            }
          }
        } // while

        table_inscapi_model.setSelectedCell(row, col,true);
      }
    };

    // Enter and Shift+Enter are bound in both the ancestor map and the focused map, so they reach
    // these actions whether the table itself or an open cell editor has focus.
    table_inscapi.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("shift ENTER"), "enterPrev");
    table_inscapi.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "enterNext");
    table_inscapi.getInputMap().put(KeyStroke.getKeyStroke("shift ENTER"), "enterPrev");
    table_inscapi.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "enterNext");
    table_inscapi.getActionMap().put("enterPrev", enterPrev);
    table_inscapi.getActionMap().put("enterNext", enterNext);

    /*---- Selezione di una nuova riga della tabella ----*/
    table_inscapi.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      // Waits until the selection stops changing, then recomputes the totals.
      @Override
      public void valueChanged(ListSelectionEvent event)
      {
        // se pulsante del mouse ancora premuto mi fermo
        if (event.getValueIsAdjusting()) return;

        final int rowIndex = table_inscapi.getSelectedRow();
        final int columnIndex = table_inscapi.getSelectedColumn();

        // aggiorna i totali
        table_inscapi_model.update_row_totals(rowIndex);
      }
    });
    
    /*---- Mouse Listener della Tabella ----*/
    table_inscapi.addMouseListener(new MouseListener()
    {
      public void mouseReleased(MouseEvent e)
      {
      }
      
      public void mousePressed(MouseEvent e)
      {
      }
      
      public void mouseExited(MouseEvent e)
      {
      }
      
      public void mouseEntered(MouseEvent e)
      {
      }
      
      public void mouseClicked(MouseEvent e)
      {
        final int rowIndex = table_inscapi.getSelectedRow();
        final int columnIndex = table_inscapi.getColumnModel().getColumnIndexAtX(e.getX());

        if (e.getButton() == MouseEvent.BUTTON1) // solo click sinistro
        {
          if (e.getClickCount() == 1)
          {
          }
        }
      }
    });

    /*---- KEY Listener ----*/
    table_inscapi.addKeyListener(new KeyListener()
    {
      public void keyTyped(KeyEvent e)
      {
      }
      public void keyReleased(KeyEvent e)
      {
      }
      
      // VISIBILI SOLO CON IL KEY PRESSED
      public void keyPressed(KeyEvent e)
      {
        // get riga e colonna tabella selezionata
        final int selrow = table_inscapi.getSelectedRow();
        final int selcol = table_inscapi.getSelectedColumn();
        // Every key below acts only on a selected row; without a selection each key press is
        // consumed and ignored.
        if ( selrow == -1 ) {e.consume();return;} // funziona solo se c'e' una selezione attiva
        
        if ( e.getKeyCode() == KeyEvent.VK_F2 ) // F2
        {
          e.consume();
          btn_corpo_lis.doClick();
        }
        else if ( e.getKeyCode() == KeyEvent.VK_F7 ) // F7 (Info)
        {
          e.consume();
          
          // F7 opens another program by name, depending on the column: "mac0800" for the category,
          // "mac0200" for the matmac column, and "mac0100" for the species, code, year, number,
          // date, catmac and farm columns. It does nothing on lot, quantity and pieces.
          MyHashMap valrow = table_inscapi_model.getRowAt(selrow);
          if ( valrow == null ) return;
          
          if ( table_inscapi_model.getColName(selcol).equals("desc_anacap_catspec") )
            MyClassLoader.execPrg(context, "mac0800", "", Gest_Lancio.VISMODE_DLG);
          else if ( ! table_inscapi_model.getColName(selcol).equals("macmov_specie") && ! table_inscapi_model.getColName(selcol).equals("macmov_codcapo") && ! table_inscapi_model.getColName(selcol).equals("macmov_anno") && ! table_inscapi_model.getColName(selcol).equals("macmov_numint") && ! table_inscapi_model.getColName(selcol).equals("anacap_dtnasc") && ! table_inscapi_model.getColName(selcol).equals("anacap_dtmac") && ! table_inscapi_model.getColName(selcol).equals("anacap_catmac") && ! table_inscapi_model.getColName(selcol).equals("desc_anacap_allevnasc") && ! table_inscapi_model.getColName(selcol).equals("desc_anacap_allevingr"))
          {
            if ( table_inscapi_model.getColName(selcol).equals("desc_anacap_matmac") )
            {
              // When the movement names a supplier, "mac0200" gets it as a fixed tabmat_aslaima
              // key.
              String params = Globs.DEF_STRING;
              if ( rowmov != null && ! rowmov.getInt("movmag_cliforcode").equals(Globs.DEF_INT) )
                params = Gest_Lancio.PAR_FIXKEYS+"="+"tabmat_aslaima"+"="+rowmov.getInt("movmag_cliforcode");

              MyClassLoader.execPrg(context, "mac0200", params, Gest_Lancio.VISMODE_DLG);
            }
          }
          else
          {
            String params = Globs.DEF_STRING;
            // Keys are passed only when the row has a codcapo or an internal number; they are
            // joined with "~" as name=value pairs.
            if ( ! valrow.getString("macmov_codcapo").isEmpty() || ! valrow.getString("macmov_numint").isEmpty() )
              params = Gest_Lancio.PAR_TMPKEYS+"="+"anacap_specie"+"="+valrow.getString("macmov_specie")+"~"+"anacap_codcapo"+"="+valrow.getString("macmov_codcapo")+"~"+"anacap_anno"+"="+valrow.getString("macmov_anno")+"~"+"anacap_numint"+"="+valrow.getString("macmov_numint");
            
            MyClassLoader.execPrg(context, "mac0100", params, Gest_Lancio.VISMODE_DLG);
          }
        }
        else if ( e.getKeyCode() == KeyEvent.VK_TAB ) // sposta il focus sul tasto conferma
        {
          // TAB sends focus straight to Conferma instead of moving to the next cell.
          btn_conferma.requestFocusInWindow();
        }
        else if ( e.getKeyCode() == KeyEvent.VK_DELETE ) // DELETE
        {
          // Writes Globs.DEF_STRING into the selected cell through setValueAt, so the rules there
          // for the description columns apply.
          e.consume();
          table_inscapi_model.setValueAt(Globs.DEF_STRING, selrow, selcol);
        }
      }
    });
    
    /*------------------------------------------------------------------------------------------------------------------------*/
    /* Listen Fire della Combo di Specie */
    /*------------------------------------------------------------------------------------------------------------------------*/
    cell_specie.addActionListener(new ActionListener()
    {
      // Recomputes macmov_numint for the selected row when a species is picked, with the same
      // highest-plus-one, maxnumint and protocol steps as addRow. The selected row's own number
      // counts: with rows 1 and 2, choosing a species on row 2 gives it 3.
      public void actionPerformed(ActionEvent evt)
      {
        int selrow = table_inscapi.getSelectedRow();
        if ( selrow == -1 ) return;

        String specie = cell_specie.getSelectedItem().toString();
        
        MyHashMap macspecie = null;
        MyHashMap protnumint = null;
        int numint = Globs.DEF_INT;
        if ( table_inscapi_model.vett_rows != null && table_inscapi_model.vett_rows.size() > 0 )
        {
          for (int x = 0; x < table_inscapi_model.vett_rows.size(); x++)
          {
            if (table_inscapi_model.vett_rows.get(x).getInt("macmov_numint").compareTo(numint) > 0) numint =  table_inscapi_model.vett_rows.get(x).getInt("macmov_numint");
          }
          if ( numint > Globs.DEF_INT ) numint++;
        }

        // memorizza per un solo giro l'ultimo numero intero inserito (serve nell'inserimento di piu' capi)
        if ( numint == Globs.DEF_INT && maxnumint != Globs.DEF_INT ) numint = maxnumint + 1; 
        
        if ( numint == 0 ) // e' ragionevolmente un progressivo automatico
        {
          macspecie = DatabaseActions.getMyHashMapFromRS(Macspecie.findrecord(conn,specie));
          if ( macspecie != null )
          {
            protnumint = Tabprot.getLastCurrProt(context,conn,gl.applic,macspecie.getString("macspecie_protint"),Globs.getCampoData(Calendar.YEAR, dtcons),null);
            if ( protnumint != null && ! protnumint.getInt("tabprot_typenum").equals(2) ) numint = protnumint.getInt("tabprot_lastprot") + 1; 
          }
        }
        // Writing through the table fires the usual setValueAt update and the totals.
        table_inscapi.setValueAt(numint, selrow, table_inscapi_model.getColIndex("macmov_numint"));
      }
    });
    
    /*------------------------------------------------------------------------------------------------------------------------*/
    /*-- LISTENFIRE TASTI LISTA --*/
    /*------------------------------------------------------------------------------------------------------------------------*/

    /*---- Azione del pulsante Lista ----*/
    btn_corpo_lis.addActionListener(new ActionListener()
    {
      // Opens a lookup list for the selected cell and copies the choice into the row; the selected
      // view column is first converted to a model index.
      public void actionPerformed(ActionEvent e)
      {
        int selrow = table_inscapi.getSelectedRow();
        int selcol = table_inscapi.getSelectedColumn();
        if (selrow < 0 || selcol < 0) return;
        
        selcol = table_inscapi_model_col.convColIndexMod(selcol);
        
        MyHashMap row = table_inscapi_model.getRowAt(selrow);
        if ( row == null ) return;
        
        // The codcapo column has no list.
        if (table_inscapi_model.getColName(selcol).equals("macmov_codcapo"))
        {
        }
        else if ( table_inscapi_model.getColName(selcol).equals("desc_anacap_catspec") )
        {
          // Category list filtered by the row's species. The code key is set before setValueAt
          // writes the "code - description" text, because setValueAt stores non-empty text under
          // the description key only. A positive maccatspe_catmac also replaces catmac.
          HashMap<String,String> valoresel = Maccatspe.lista(conn,gl.applic,null,row.getString("macmov_specie"),null);
          if (valoresel.size() == 0 || valoresel.get("maccatspe_codecatspe").isEmpty()) return;
          
          table_inscapi_model.vett_rows.get(selrow).put("anacap_catspec", valoresel.get("maccatspe_codecatspe"));
          table_inscapi_model.setValueAt(valoresel.get("maccatspe_codecatspe") + " - " + valoresel.get("maccatspe_descript"), selrow, selcol);
          
          int catmac = Globs.chartoint(valoresel.get("maccatspe_catmac"));
          if ( catmac > 0 ) table_inscapi_model.setValueAt(catmac, selrow, table_inscapi_model.getColIndex("anacap_catmac"));
        }
        else if ( table_inscapi_model.getColName(selcol).equals("desc_anacap_allevnasc") || table_inscapi_model.getColName(selcol).equals("desc_anacap_allevingr") )
        {
          // Supplier list for either farm column; the chosen clifor_code goes to the matching
          // hidden key, and the cell shows "ragsoc (ragnaz)" as addRow does.
          ListParams lp = new ListParams("clifor");
          lp.LARGCOLS = new Integer[] { 60, 400, 140, 120, 80, 100, 140 };
          lp.NAME_COLS = new String[] { "Codice", "Ragione Sociale", "Codice Aziendale", "Città", "Nazione", "Partita IVA", "Codice Fiscale" };
          lp.DB_COLS = new String[] { "clifor_code", "clifor_ragsoc", "clifor_macazi", "clifor_ragcom", "clifor_ragnaz", "clifor_ragpiva", "clifor_ragcf" };
          lp.ORDERBY = " ORDER BY clifor_code";
          HashMap<String,String> valoresel = Clifor.lista(conn,gl.applic,"Lista allevamenti",Clifor.TYPE_FOR,lp);
          if (valoresel.size() == 0) return;

          if ( table_inscapi_model.getColName(selcol).equals("desc_anacap_allevnasc") )
          {
            table_inscapi_model.vett_rows.get(selrow).put("anacap_allevnasc", Globs.chartoint(valoresel.get("clifor_code")));
          }
          else
          {
            table_inscapi_model.vett_rows.get(selrow).put("anacap_allevingr", Globs.chartoint(valoresel.get("clifor_code")));
          }
          
          table_inscapi_model.setValueAt(valoresel.get("clifor_ragsoc") + " (" + valoresel.get("clifor_ragnaz") + ")", selrow, selcol);
        }
        else if ( table_inscapi_model.getColName(selcol).equals("desc_anacap_matmac") )
        {
          ListParams lp = new ListParams("tabmat");
          lp.LARGCOLS = new Integer[] { 60, 250, 150 };
          lp.NAME_COLS = new String[] { "Codice", "Descrizione", "Aut. Macello" };
          lp.DB_COLS = new String[] { "tabmat_code", "tabmat_ragsoc", "tabmat_bolcemac" };
          lp.ORDERBY = " ORDER BY tabmat_code";
          // The authorization list is filtered by the row's macmov_cliforcode, with the movement's
          // supplier used when the row has none.
          int cliforcode = row.getInt("macmov_cliforcode");
          if ( cliforcode == Globs.DEF_INT && rowmov != null ) cliforcode = rowmov.getInt("movmag_cliforcode");
          lp.WHERE = " @AND tabmat_aslaima = '"+cliforcode+"'"; // origine e' il cliforcode del movimento
          HashMap<String,String> valoresel = Tabmat.lista(conn,gl.applic,"Lista Autorizzazioni Macello",lp);
          if (valoresel.size() == 0 || valoresel.get("tabmat_code").isEmpty()) return;

          // Both keys are written directly, not through setValueAt, so the update event and the
          // totals are triggered here by hand.
          table_inscapi_model.vett_rows.get(selrow).put("anacap_matmac", valoresel.get("tabmat_code"));
          table_inscapi_model.vett_rows.get(selrow).put("desc_anacap_matmac", valoresel.get("tabmat_bolcemac"));
          table_inscapi_model.fireTableRowsUpdated(selrow, selrow);
          table_inscapi_model.update_row_totals(selrow);
        }
      }
    });

    /*---- Azione del pulsante cancella ----*/
    btn_corpo_del.addActionListener(new ActionListener()
    {
      // Asks for confirmation, with "No" as the default; only answer 0 ("Si") goes on, and delRow
      // may still refuse an OLDROW row.
      public void actionPerformed(ActionEvent e)
      {
        int retmsg;
        int selrow;

        if ( table_inscapi.isEditing() && table_inscapi.getCellEditor() != null) 
          table_inscapi.getCellEditor().stopCellEditing();

        selrow = table_inscapi.getSelectedRow();
        if ( selrow == -1 ) return;

        Object[] opt = { "    Si    ", "    No    " };
        retmsg = Globs.optbox(context, "Attenzione", "Confermi la cancellazione della riga selezionata?\n", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
        if (retmsg != 0) return;

        table_inscapi_model.delRow(selrow);
      }
    });
    
    /*---- Azione del pulsante aggiungi riga ----*/
    btn_corpo_add.addActionListener(new ActionListener()
    {
      // All rows must pass check_table_corpo before a new row is added, so an invalid row cannot
      // be left behind.
      public void actionPerformed(ActionEvent e)
      {
        if ( ! check_table_corpo(null,false) ) 
          return;

        table_inscapi_model.addRow(false, null, null);
      }
    });

    /*---- Azione del pulsante duplica riga ----*/
    btn_corpo_dup.addActionListener(new ActionListener()
    {
      // Checks all rows, asks for confirmation, then appends a copy of the selected row.
      public void actionPerformed(ActionEvent e)
      {
        int retmsg;

        if ( ! check_table_corpo(null,false) ) 
          return;

        Object[] opt = { "    Si    ", "    No    " };
        retmsg = Globs.optbox(context, "Attenzione", "Confermi la duplica della riga selezionata?\n", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
        if (retmsg != 0) return;

        table_inscapi_model.dupRow(null);
      }
    });

    /*---- Azione del pulsante cancella tutte le righe ----*/
    btn_corpo_clr.addActionListener(new ActionListener()
    {
      // Confirmation is the only guard: after "Si" every row is discarded.
      public void actionPerformed(ActionEvent e)
      {
        int retmsg;

        Object[] opt = { "    Si    ", "    No    " };
        retmsg = Globs.optbox(context, "Attenzione", "Confermi la cancellazione di tutte le righe inserite?\n", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
        if (retmsg != 0) return;

        table_inscapi_model.delAllRow();
      }
    });

    /*---- Azione del pulsante stampa etichette ----*/
    btn_corpo_etc.addActionListener(new ActionListener()
    {
      // Prints labels for the selected rows, in ascending row order, using the layout code in the
      // hidden field; a pending edit is committed first.
      public void actionPerformed(ActionEvent e)
      {
        if ( table_inscapi.isEditing() && table_inscapi.getCellEditor() != null) 
          table_inscapi.getCellEditor().stopCellEditing();

        int[] selrows = table_inscapi.getSelectedRows();
        if ( selrows.length == 0 ) 
        {
          Globs.mexbox(context,"Attenzione","Selezionare le righe per la stampa delle etichette!",JOptionPane.WARNING_MESSAGE);
          return;
        }
        
        ArrayList<MyHashMap> vett_sel = new ArrayList<MyHashMap>();
        for (int x = 0; x < selrows.length; x++)
        {
          vett_sel.add(table_inscapi_model.getRowAt(selrows[x]));
        }
        
        GlobsMac.stampaEtichetteMac(conn,context,gl,progress,txt_corpo_etc_layout.getText(),context.getClass().getSimpleName(),vett_sel);
      }
    });

    
    /*---- Azione del pulsante ricerca layout ----*/
    btn_corpo_etc_layout.addActionListener(new ActionListener()
    {
      // Lets the user pick a label layout; the choice changes only the hidden field and the label
      // shown.
      public void actionPerformed(ActionEvent e)
      {
        if ( table_inscapi.isEditing() && table_inscapi.getCellEditor() != null) 
          table_inscapi.getCellEditor().stopCellEditing();

        ListParams lp = new ListParams("coordi");
        // Layouts listed are those of the current user or with an empty user, saved for this class
        // name, with coordi_type 0.
        lp.WHERE = " @AND ( coordi_utente = '"+Globs.UTENTE.getString("utenti_name")+"'"+
        " OR "+"coordi_utente"+" = '' )"+
        " @AND "+"coordi_progr"+" = '"+context.getClass().getSimpleName()+"'"+
        " @AND "+"coordi_type"+" = "+0;

        lp.LARGCOLS = new Integer[] { 120, 350 };
        lp.NAME_COLS = new String[] { "Codice Layout", "Descrizione" };
        lp.DB_COLS = new String[] { "coordi_code", "coordi_descript" };
        HashMap<String, String> valoresel = Coordi.lista(null,gl.applic,"Lista Layout", null, lp);
        if (valoresel.size() == 0) return;

        // The code goes to the hidden field that printing reads; the label shows code and
        // description inside html tags.
        txt_corpo_etc_layout.setText(valoresel.get("coordi_code"));
        lbl_corpo_etc_layout.setText("<html>"+valoresel.get("coordi_code") + " - " + valoresel.get("coordi_descript")+"</html>");
      }
    });
    
    
    /*---- Azione del pulsante Annulla ----*/
    btn_annulla.addActionListener(new ActionListener()
    {
      // Leaves without checks; ret false tells the caller to discard the rows.
      public void actionPerformed(ActionEvent e)
      {
        ret = false;
        context.dispose();
      }
    });

    /*---- Azione del pulsante Conferma ----*/
    btn_conferma.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // In view mode nothing can have changed, so the dialog closes with ret true and no checks.
        if ( modedlg == MODEDLG_VIS )
        {
          ret = true;
          context.dispose();
          return;
        }
        
        
        // tutto regolare, esce e salva le modifiche
        if ( ! check_table_corpo(null,true) ) 
          return;
        
        // Both checks must pass; on failure the dialog stays open with the offending cell
        // selected.
        if ( ! checkDati() )
          return;

        // ret is set before dispose so that it is already true when setVisible returns in the
        // constructor.
        ret = true;
        context.dispose();
      }
    });

  }

}
