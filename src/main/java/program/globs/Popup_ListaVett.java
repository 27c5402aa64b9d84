/*
 * Shows a modal pick list over a caller-supplied list of MyHashMap rows and returns the row the
 * user confirms as a map of strings. showDialog resets the shared static result map and builds the
 * dialog. The constructor copies list settings from ListParams, builds the search bar, table and
 * progress panel, wires keys and mouse, starts a MyTask, then blocks in setVisible until the
 * dialog is closed. The table model reads rows straight from that list, taking headings from
 * NAME_COLS and row keys from DATA_COLS at the same index. When the worker ends with rows present
 * it applies column widths, selects the first row and, on the first run only, sizes and centres
 * the window.
 */
package program.globs;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.SwingConstants;

import program.db.generali.Lang;
import program.db.generali.Parliste;
import program.db.generali.Tabtit;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyProgressPanel;
import program.globs.componenti.MyTable;
import program.globs.componenti.MyTextField;

public class Popup_ListaVett extends JDialog
{
  private static final long serialVersionUID = 1L;
  /**
   * Points to the dialog itself until finalize sets it to null; done and finalize test it to tell
   * whether the dialog has already been closed.
   */
  public Popup_ListaVett context=this;;
  
  /**
   * The table model keeps this same list object as its rows, so the rows shown are the caller's
   * own list.
   */
  private ArrayList<MyHashMap> vett=null;
  /**
   * The constructor starts from these settings, and the table model keeps reading NAME_COLS,
   * DATA_COLS and LARGCOLS from LP directly rather than from the fields below.
   */
  private ListParams LP=null;
  private String TITOLO="";
  
  public String PRG_NAME="";            //panel vecchio (Popup_ParListe)
  public String TAB_NAME="";              // "
  public String LISTNAME=Globs.DEF_STRING;// "
  public String TAB_TYPE=null;            // "
  public String TAB_KEY1=null;            // "
  public String TAB_KEY2=null;            // "
  public String TAB_KEY3=null;            // "
  
  /**
   * The constructor assigns these array fields the same array references held by LP, so changing
   * an element in place is seen by both the dialog and the model.
   */
  public Integer LARGCOLS[]=null;           //parametri 
  public String NAME_COLS[]=null;           // "
  public Boolean ORDER_COLS[]=null;         // "
  public String DB_COLS[]=null;             // "
  public String QUERY_COLS="";            // "
  public String WHERE="";                 // "
  public String DB_FILTRO="";             // "
  public String JOIN="";                  // "
  public String GROUPBY="";               // "
  public String ORDERBY="";               // "
  public String QUERYUNION="";            // "
  public String QUERYPERS="";             // "
  public int RICTYPE=0;                   // "
  public String RICINIZ="";               // "
  public int ROW_LIMIT=0;                 // "
  public int ROW_TOTAL=0;                 // "
  public int ROW_POSITION=0;              // "
  public int LARGFORM=0;                  // "
  
  //------------------------------------------------------------------------------------------------------
  private MyPanel panel_total=null;
  private MyPanel panel_ricerca=null;
  private MyLabel lbl_ricerca=null;
  private MyButton btn_ricpuli=null;
  private MyTextField txt_ricerca=null;
  private MyButton btn_ricerca=null;
  private MyComboBox cmb_ricerca=null;
  private MyProgressPanel progress=null;
  /**
   * Becomes true as soon as any column margin changes and stays true afterwards.
   */
  private boolean isColWidthChanged=false;
  private int ordercol=-1;  
  private MyTable table=null;
  private MyTableModel table_model=null;
  /**
   * True until the first successful task finishes; it guards the one-time window sizing and the
   * close on an empty table in done.
   */
  private boolean initPopup=true;
  /**
   * Screen size is read once per dialog; done uses it to cap and centre the window.
   */
  private Dimension risoluzione=Toolkit.getDefaultToolkit().getScreenSize();
  /**
   * Static result map: each showDialog call replaces it and returns it, and conferma fills it, so
   * it stays empty when the dialog closes without a confirmed row.
   */
  private static HashMap<String,String> valoresel=null;
  private Gest_Color gc=null;
  
  /**
   * Worker that runs its check off the event thread and then, in done on the event thread, lays
   * out the table and the window.
   */
  class MyTask extends SwingWorker<Object,Object>
  {
    int DIR=0;
    public MyTask(int dir)
    {
      super();
      DIR=dir;
      // The progress panel is started here, so a MyTask may only be created after initialize has
      // built progress.
      progress.init(0,100,0,true);
    }
    @Override
    protected String doInBackground()
    {
      String RICERCA="";
      String LIMIT="";
           
      RICERCA=Popup_ListaVett.this.WHERE+Popup_ListaVett.this.DB_FILTRO;
      RICERCA=RICERCA.replaceAll("WHERE","@AND");
      RICERCA=RICERCA.replaceAll("HAVING","@AND");
      
      if(!Popup_ListaVett.this.txt_ricerca.getText().isEmpty())
      {
        String txtricerca=Popup_ListaVett.this.txt_ricerca.getText();
        
        if(txtricerca.length()==10 && txtricerca.charAt(2)=='/' && txtricerca.charAt(5)=='/')
          txtricerca=txtricerca.substring(6)+"-"+txtricerca.substring(3,5)+"-"+txtricerca.substring(0,2);   
        
        txtricerca=txtricerca.replaceAll("'","\\'\\'");
        String ric_cols[]=Popup_ListaVett.this.DB_COLS;
        if(Popup_ListaVett.this.cmb_ricerca.getSelectedIndex()>0) //SELEZIONATA COLONNA SPECIFICA
          ric_cols=new String[] { ric_cols[Popup_ListaVett.this.cmb_ricerca.getSelectedIndex()-1] };
        RICERCA+=" @AND (";
        for(int x=0;x<ric_cols.length;x++)
        {
          if(x==ric_cols.length-1)
            RICERCA+=ric_cols[x]+" LIKE '%"+txtricerca+"%')";
          else  
            RICERCA+=ric_cols[x]+" LIKE '%"+txtricerca+"%' OR ";
        }
      }  
      RICERCA=RICERCA.replaceFirst("@AND","WHERE");  
      RICERCA=RICERCA.replaceAll("@AND","AND");
      if(Popup_ListaVett.this.ROW_TOTAL!=-1)
        LIMIT=" LIMIT "+Popup_ListaVett.this.ROW_POSITION+","+Popup_ListaVett.this.ROW_TOTAL;
      try
      {
        setMessage(0,"Esecuzione Query...");
        // A cancel from the progress panel ends the task with RET_CANCEL, which done handles like
        // any other non-OK result.
        if(Popup_ListaVett.this.progress.isCancel())
          return(Globs.RET_CANCEL);
        
        // An absent or empty list gives RET_NODATA; only a list with at least one row reaches
        // RET_OK.
        if(Popup_ListaVett.this.vett==null || Popup_ListaVett.this.vett.size()==0)
          return(Globs.RET_NODATA);
      }
      catch(Exception e)
      {
        // Any exception closes the progress display, is reported through Globs.gest_errore and
        // yields RET_ERROR.
        setMessage(3,null);
        Globs.gest_errore(context,e,true,true);
        return(Globs.RET_ERROR);
      } 
      return(Globs.RET_OK);
    }
    @Override
    protected void done()
    {
      // Progress is finished first, on every path, even when the dialog has already gone.
      setMessage(3,null);
      // If Escape or a confirm closed the dialog while the task ran, finalize has nulled context
      // and nothing else is touched.
      if(Popup_ListaVett.this.context==null)
        return;
      // DB_FILTRO is emptied after each run, whatever the result.
      Popup_ListaVett.this.DB_FILTRO="";
      try
      {
        // get() returns the code from doInBackground; widths, selection and sizing happen only for
        // RET_OK.
        if(get().equals(Globs.RET_OK))
        {
          // The column count comes from NAME_COLS, so LARGCOLS needs at least as many entries;
          // min, width and preferred width are set together so the width holds with
          // AUTO_RESIZE_OFF.
          for(int x=0;x<Popup_ListaVett.this.table.getColumnModel().getColumnCount();x++) //setta la larghezza delle colonne
          {
            table.getColumnModel().getColumn(x).setMinWidth(Popup_ListaVett.this.LARGCOLS[x]);                
            table.getColumnModel().getColumn(x).setWidth(Popup_ListaVett.this.LARGCOLS[x]);
            table.getColumnModel().getColumn(x).setPreferredWidth(Popup_ListaVett.this.LARGCOLS[x]);
          }
          
          // Selecting row 0 lets Enter confirm the first row without a click.
          if(Popup_ListaVett.this.table.getRowCount()!=0)
            Popup_ListaVett.this.table.setRowSelectionInterval(0,0);
          
          Popup_ListaVett.this.table.scrollRectToVisible(Popup_ListaVett.this.table.getCellRect(table.getRowCount()-1,0,true));  //mi posiziono alla fine
          Popup_ListaVett.this.table.requestFocusInWindow();
          // This block runs once per dialog, on the first successful task.
          if(Popup_ListaVett.this.initPopup)
          {
            Popup_ListaVett.this.initPopup=false;      //dopo il "requestFocus()" per tabella
            Popup_ListaVett.this.table.repaint();
            // An empty table closes the dialog with no message, leaving the result map empty.
            if(Popup_ListaVett.this.table.getRowCount()<1)
            {
              Popup_ListaVett.this.context.finalize();//x ora senza avvisi
              return;
            }  
            // Focus moves from the table to the search field so the user can type at once.
            Popup_ListaVett.this.txt_ricerca.requestFocusInWindow();
            
            // Width example with LARGFORM 0: columns of 100, 150 and 200 give 450+30=480; a search
            // row of 60+200+30+40=330 is narrower, so 480 stays.
            int fWidth=500,fHeight=0;
            if(Popup_ListaVett.this.LARGFORM==0)
            {
              fWidth=0;
              for(int x=0;x<Popup_ListaVett.this.table.getColumnModel().getColumnCount();x++) //somma la larghezza delle colonne
              {
                fWidth+=Popup_ListaVett.this.table.getColumnModel().getColumn(x).getWidth();
              }
              fWidth+=30;
              int tmp_ricwidth=Popup_ListaVett.this.lbl_ricerca.getWidth()+Popup_ListaVett.this.txt_ricerca.getWidth()+Popup_ListaVett.this.btn_ricerca.getWidth()+40; 
              if(fWidth<tmp_ricwidth)
                fWidth=tmp_ricwidth;
            }
            else
              fWidth=Popup_ListaVett.this.LARGFORM;
            
            // Width is capped at 80 percent of the screen: on a 1920 wide screen any width of 1920
            // or more becomes 1920-384=1536.
            if(fWidth>=Popup_ListaVett.this.risoluzione.width)
              fWidth=Popup_ListaVett.this.risoluzione.width-((Popup_ListaVett.this.risoluzione.width*20)/100);
            
            // Height starts at a fixed 200 and adds, per row, the tallest of the row height and
            // every cell renderer's preferred height.
            fHeight=200;
            for(int numrow=0;numrow<Popup_ListaVett.this.table.getRowCount();numrow++)
            {
              int rowHeight=Popup_ListaVett.this.table.getRowHeight(numrow);
              for(int numcol=0;numcol<Popup_ListaVett.this.table.getColumnCount();numcol++)
              {
                rowHeight=Math.max(rowHeight,Popup_ListaVett.this.table.prepareRenderer(Popup_ListaVett.this.table.getCellRenderer(numrow,numcol),numrow,numcol).getPreferredSize().height);
              }
              fHeight+=rowHeight;
              // The loop stops after row index 20, so at most 21 rows count: 30 rows of 16 pixels
              // give 200+21*16=536.
              if(numrow>=20)  //todo non bellissimo ma abbastanza valido
                break;
            }
              
            // The same 80 percent cap applies to the height.
            if(fHeight>=Popup_ListaVett.this.risoluzione.height)
              fHeight=Popup_ListaVett.this.risoluzione.height-((Popup_ListaVett.this.risoluzione.height*20)/100);
            
            // Centring: on a 1920x1080 screen a 1536x536 window gets x=(1920-1536)/2=192 and
            // y=(1080-536)/2=272.
            int x=(Popup_ListaVett.this.risoluzione.width-fWidth)/2;
            int y=(Popup_ListaVett.this.risoluzione.height-fHeight)/2;
            Popup_ListaVett.this.context.setBounds(x,y,fWidth,fHeight);
          }        
        }  
      }
      catch(InterruptedException e)
      {
        Globs.gest_errore(context,e,true,false);
      }  
      catch(ExecutionException e)
      {
        Globs.gest_errore(context,e,true,false);
      }
    }
    /**
     * Modes 0, 1 and 2 pass the text to progress.setmex with the same mode, 3 finishes the
     * progress display, and any other mode does nothing.
     */
    public void setMessage(int mode,String str)
    {
      switch(mode)  
      {
        case 0: //startmsg
          Popup_ListaVett.this.progress.setmex(0,str);
          break;
        case 1: //execmsg
          Popup_ListaVett.this.progress.setmex(1,str);
          break;
        case 2: //work
          Popup_ListaVett.this.progress.setmex(2,str);
          break;
        case 3: //finish
          Popup_ListaVett.this.progress.finish();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Because the dialog is modal and its constructor calls setVisible(true), this returns only
   * after the dialog is closed, with the map conferma filled or an empty map.
   */
  public static HashMap<String,String> showDialog(JFrame parent,Connection conn,String progname,String tabname,ListParams lp,ArrayList<MyHashMap> vett)
  {
    valoresel=new HashMap<String,String>();
    Popup_ListaVett newthis=new Popup_ListaVett(parent,conn,progname,tabname,lp,vett);
    return(valoresel);
  }
  /**
   * Same as the other overload, with Globs.MENUFRAME as the parent window.
   */
  public static HashMap<String,String> showDialog(Connection conn,String progname,String tabname,ListParams lp,ArrayList<MyHashMap> vett)
  {
    valoresel=new HashMap<String,String>();
    Popup_ListaVett newthis=new Popup_ListaVett(Globs.MENUFRAME,conn,progname,tabname,lp,vett);
    return(valoresel);
  }

  private Popup_ListaVett(JFrame parent,Connection conn,String progname,String tabname,ListParams lp,ArrayList<MyHashMap> vett)
  {
    // The dialog is created modal, and initialize then raises it to toolkit modality.
    super(parent,true);
    // With no connection the constructor returns before building or showing anything, so
    // showDialog returns an empty map at once.
    if(conn==null)
      return;
    
    initPopup=true;
    
    // Without caller settings a default ListParams is built from the table name.
    if(lp==null)
      this.LP=new ListParams(tabname);
    else  
      this.LP=lp;
    
    this.vett=vett;
    
    this.PRG_NAME=progname;
    this.TAB_NAME=tabname;
    this.LISTNAME=this.LP.LISTNAME;
    this.TITOLO=this.LP.TITOLO;
    
    this.TAB_KEY1=this.LP.TAB_KEY1;
    this.TAB_KEY2=this.LP.TAB_KEY2;
    
    this.LARGCOLS=this.LP.LARGCOLS;
    this.NAME_COLS=this.LP.NAME_COLS;
    
    this.DB_COLS=this.LP.DB_COLS;        //da gestire 
    this.QUERY_COLS=this.LP.QUERY_COLS;
    this.ORDER_COLS=this.LP.ORDER_COLS;      //da gestire
    this.WHERE=this.LP.WHERE;
    this.DB_FILTRO=this.LP.DB_FILTRO; 
    this.JOIN=this.LP.JOIN;
    this.GROUPBY=this.LP.GROUPBY;
    this.ORDERBY=this.LP.ORDERBY;
    this.QUERYUNION=this.LP.QUERYUNION;   //da gestire
    this.QUERYPERS=this.LP.QUERYPERS;    //da gestire 
    this.RICTYPE=this.LP.RICTYPE;
    this.RICINIZ=this.LP.RICINIZ;
    this.ROW_LIMIT=this.LP.ROW_LIMIT;
    this.ROW_TOTAL=this.LP.ROW_TOTAL;
    this.ROW_POSITION=this.LP.ROW_POSITION; 
    this.LARGFORM=this.LP.LARGFORM;
    this.gc=new Gest_Color(progname);
  
    // Order matters: initialize builds the table and progress panel, which gc.setComponents,
    // settaeventi and MyTask all need to exist.
    initialize();
    gc.setComponents(context);
  
    settaeventi();
    
    // A starting search text from ListParams is placed in the field before the first task runs.
    if(RICINIZ!=null && !RICINIZ.isEmpty())
      txt_ricerca.setText(RICINIZ);
    
    // The task starts before setVisible; its done runs on the event thread while the modal dialog
    // pumps events, so sizing happens once the dialog is up.
    MyTask tasklist=new MyTask(0);
    tasklist.execute();
    
    
    // Blocks here until finalize hides the dialog.
    context.setVisible(true);
  }
  private void setParliste()
  {
    for(int x=0;x<NAME_COLS.length;x++)
      NAME_COLS[x]=Lang.traduci(NAME_COLS[x]);
    
    MyHashMap PARLISTE=null;
    
    if(PRG_NAME==null)
      return;
    
    PARLISTE=Parliste.findrecord(PRG_NAME,TAB_NAME,LISTNAME,1,TAB_KEY1,TAB_KEY2);
    if(PARLISTE==null)
      return;
      
    if(PARLISTE.getString("parliste_cols_name").isEmpty() || PARLISTE.getString("parliste_cols_size").isEmpty())
      return;
    
    String cols_size[]=PARLISTE.getString("parliste_cols_size").split("~");
    String cols_name[]=PARLISTE.getString("parliste_cols_name").split("~");
    String cols_desc[]=PARLISTE.getString("parliste_cols_desc").split("~"); //può essere vuoto
    String cols_order[]=PARLISTE.getString("parliste_cols_order").split("~");
    
    if(cols_size.length!=cols_name.length)
      return;
    
    int numcols=cols_size.length;
    
    DB_COLS=new String[numcols];
    LARGCOLS=new Integer[numcols];        
    NAME_COLS=new String[numcols];
    ORDER_COLS=new Boolean[numcols];
    
    MyHashMap titcols=null;
    for(int x=0;x<numcols;x++)
    {
      String coldb=cols_name[x],tmp_coldb=coldb;
      if(tmp_coldb.indexOf(".")!=-1)
        tmp_coldb=coldb.substring(coldb.indexOf(".")+1);
      
      //todo i campi presi dal db prendono solo il nome del campo se la query utilizza difinizioni di  tabella.campo (es.articoli.codart)
      DB_COLS[x]=coldb;
      LARGCOLS[x]=Integer.valueOf(cols_size[x]);
      ORDER_COLS[x]=Globs.chartobool(cols_order[x]);
      
    
      String namecol=Globs.DEF_STRING;
      if(namecol.isEmpty() && cols_desc!=null && x<cols_desc.length && !cols_desc[x].isEmpty()) //Controllo se è passata un'intestazione personalizzata
        namecol=Lang.traduci(cols_desc[x]);

      if(namecol.isEmpty())
      {
        if(titcols==null)
          titcols=Tabtit.getTableColumns(PARLISTE.getString("parliste_tabell"));
        if(titcols!=null && titcols.containsKey(tmp_coldb))
          namecol=titcols.getString(tmp_coldb);
      }
      
      if(namecol.isEmpty())
          namecol=coldb; //in caso di errore lo inserisco 
        
      if(!namecol.isEmpty())
        NAME_COLS[x]=namecol;
    }
    if(!PARLISTE.getString("parliste_titlist").isEmpty())
      TITOLO=PARLISTE.getString("parliste_titlist");
    
    JOIN=PARLISTE.getString("parliste_joinpar");
    ROW_LIMIT=PARLISTE.getInt("parliste_row_limit");
    ROW_TOTAL=PARLISTE.getInt("parliste_row_total");
    RICTYPE=PARLISTE.getInt("parliste_rictype");
    LARGFORM=PARLISTE.getInt("parliste_wlista");
  }
  private void conferma()
  {
    // With no row selected nothing is copied and the dialog still closes.
    int row=table.getSelectedRow();
    if(row>=0)
    {
      // convertRowIndexToModel maps the view row to the list index, which matters whenever the
      // table is sorted.
      MyHashMap rowsel=table_model.VETT.get(table.convertRowIndexToModel(row));
      // Every key of the row map is copied as a string, so the result holds all fields of the row,
      // not only the shown columns.
      for(Object key:rowsel.keySet())
        valoresel.put(String.valueOf(key),rowsel.getString(String.valueOf(key)));
    }
    finalize();
  } 
  public void settaeventi()
  {
    KeyStroke stroke=KeyStroke.getKeyStroke("ESCAPE");
    // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus; it closes without
    // filling the result.
    InputMap inputMap=rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    inputMap.put(stroke,"ESCAPE");
    rootPane.getActionMap().put("ESCAPE",
    new AbstractAction()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        Popup_ListaVett.this.context.finalize();
      }
    });
    
    table.getColumnModel().addColumnModelListener(new TableColumnModelListener()
    {
      public void columnAdded(TableColumnModelEvent e) {}
      public void columnRemoved(TableColumnModelEvent e) {}
      public void columnMoved(TableColumnModelEvent e) {}
      public void columnSelectionChanged(ListSelectionEvent e) {}
      public void columnMarginChanged(ChangeEvent e) 
      { 
        if(!isColWidthChanged)
          isColWidthChanged=true;
      }
    });
    table.addMouseListener(new MouseListener() 
    {
      public void mousePressed(MouseEvent arg0) {}
      public void mouseReleased(MouseEvent arg0) {}
      public void mouseEntered(MouseEvent e) {}
      public void mouseExited(MouseEvent e) {}
      public void mouseClicked(MouseEvent e) 
      {
        // The first click of a double click already selects the row, so conferma reads the clicked
        // row.
        if(e.getClickCount()==2)
          conferma();
      }
    });
    table.addKeyListener(new KeyListener() 
    {
      public void keyTyped(KeyEvent e) {}
      public void keyReleased(KeyEvent e) {}
      public void keyPressed(KeyEvent e)
      {
        // Enter in the table confirms the selected row.
        if(e.getKeyCode()==KeyEvent.VK_ENTER)
          conferma();
      }
    });
  }

  /**
   * Read-only model over the row list, mapping column index n to heading NAME_COLS[n] and row key
   * DATA_COLS[n].
   */
  class MyTableModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 1L;
    private MyTable TABLE=null;
    public ArrayList<MyHashMap> VETT=null;
    //-------------------------------------------------------------------------------------------------
    public MyTableModel(MyTable table)
    {
      super();
      // A null list is replaced by an empty one so row count and cell lookups still work.
      VETT=(Popup_ListaVett.this.vett==null ? new ArrayList<MyHashMap>() : Popup_ListaVett.this.vett);
      
      TABLE=table;
      // After the model is set, the columns are rebuilt from it, one per NAME_COLS entry.
      if(TABLE!=null)
        TABLE.setModel(this);
      TABLE.createDefaultColumnsFromModel();
    }
    //-------------------------------------------------------------------------------------------------
    public void sizeColumns()
    {
      // Widths here come from LP.LARGCOLS by column index.
      for(int x=0;x<TABLE.getColumnModel().getColumnCount();x++) //setta la larghezza delle colonne
      {
        TABLE.getColumnModel().getColumn(x).setMinWidth(LP.LARGCOLS[x]);                
        TABLE.getColumnModel().getColumn(x).setWidth(LP.LARGCOLS[x]);
        TABLE.getColumnModel().getColumn(x).setPreferredWidth(LP.LARGCOLS[x]);
      }
    }
    //-------------------------------------------------------------------------------------------------
    @Override
    public int getColumnCount()
    {
      return(LP.NAME_COLS==null ? 0 : LP.NAME_COLS.length);
    }
    //-------------------------------------------------------------------------------------------------
    @Override
    public int getRowCount()
    {
      return(VETT==null ? 0:VETT.size());
    }
    //-------------------------------------------------------------------------------------------------
    public Integer getColIndex(String columnName)
    {
      int columnIndex=-1;
      // Linear search over DATA_COLS; returns -1 when no key matches.
      for(int x=0;x<LP.DATA_COLS.length;x++)
      {
        if(LP.DATA_COLS[x].equals(columnName))
        {
          columnIndex=x;
          break;
        }  
      }
      return(columnIndex);
    }
    //-------------------------------------------------------------------------------------------------
    public String getColName(int columnIndex)
    {
      // An out-of-range index gives an empty key name.
      if(columnIndex>=0 && columnIndex<LP.DATA_COLS.length)
        return(LP.DATA_COLS[columnIndex]);
      else
        return("");
    }
    //-------------------------------------------------------------------------------------------------
    public Class getColumnClass(int columnIndex)
    {
      if(VETT==null)
        return(Object.class);

      // The class is taken from the first row's value for that key, so a whole column takes the
      // first row's type; a missing or null value gives Object.
      if(VETT.size()>0 && VETT.get(0).containsKey(LP.DATA_COLS[columnIndex]))
      {
        if(VETT.get(0).get(LP.DATA_COLS[columnIndex])!=null)
          return(VETT.get(0).get(LP.DATA_COLS[columnIndex]).getClass());
        else 
          return(Object.class);
      }    
      else 
        return(Object.class);
    }
    //-------------------------------------------------------------------------------------------------
    @Override
    public String getColumnName(int columnIndex)
    {
      // Headings and data keys share an index, so NAME_COLS and DATA_COLS must be kept aligned.
      return(LP.NAME_COLS[columnIndex]);
    }
    //-------------------------------------------------------------------------------------------------
    public void setSelectedCell(int row,int col,boolean focustable)
    {
      // Out-of-range cells are ignored without error.
      if(row<0 || row>=TABLE.getRowCount())
        return;
      if(col<0 || col>=TABLE.getColumnCount())
        return;
      if(focustable)
        TABLE.requestFocusInWindow();
      TABLE.setRowSelectionInterval(row,row);
      TABLE.setColumnSelectionInterval(col,col);
      TABLE.scrollRectToVisible(TABLE.getCellRect(row,col,false));
    }
    //-------------------------------------------------------------------------------------------------
    public void searchText(String text)
    {
      if(TABLE.getRowCount()==0) //non posso ricercare nulla
        return;      
      boolean trovato=false;
      // The search starts on the row after the selection: with 5 rows and row 2 selected it starts
      // at 3, with row 4 selected it wraps to 0, and with nothing selected it starts at 1.
      int r=TABLE.getSelectedRow(),findrow=-1,findcol=0; 
      if(r==-1)
        r=0;
      if(r+1<TABLE.getRowCount())
        r++;
      else r=0;
      
      findrow=r;
      findcol=0;
      String strtable="";
      
      while(!trovato)
      {
        for(findcol=0;findcol<TABLE.getColumnCount();findcol++)  
        {
          strtable=String.valueOf(TABLE.getValueAt(findrow,findcol));

          // Pattern.quote makes the text a literal, case-insensitive substring, so "ab" matches
          // "XABY" and characters such as . or * match only themselves.
          if(strtable!=null && Pattern.compile(Pattern.quote(text),Pattern.CASE_INSENSITIVE).matcher(strtable).find()) 
          {
            trovato=true;
            break;
          }  
        }
        if(trovato)
        {
          // The matching cell is selected and scrolled to without moving focus to the table.
          setSelectedCell(findrow,findcol,false);
          break;
        }
        // Rows wrap from the last back to 0 and the loop stops on returning to the start row, so
        // each row is tested once and a miss leaves the selection unchanged.
        findrow++;  
        if(findrow==TABLE.getRowCount())
          findrow=0;
        
        if(findrow==r)
          break;
      }  
    }
    //-------------------------------------------------------------------------------------------------
    @Override
    public Object getValueAt(int rowIndex,int columnIndex)
    {
      Object ret=null;
      // An empty list returns null for any cell.
      if(VETT==null || VETT.size()==0)
        return(ret);
      // The cell value is the row map entry stored under that column's DATA_COLS name.
      ret=VETT.get(rowIndex).get(getColName(columnIndex));
      
      return(ret);
    }
    //-------------------------------------------------------------------------------------------------
    @Override  //TODO da testare
    public void setValueAt(Object aValue,int rowIndex,int columnIndex)
    {
      // The value is stored only for an existing row, while the update event fires in either case.
      if(rowIndex<VETT.size()) //references valid row? 
        VETT.get(rowIndex).put(getColName(columnIndex),aValue);
      super.fireTableRowsUpdated(rowIndex,rowIndex);
    }
    //-------------------------------------------------------------------------------------------------    
    public void addRows()
    {
      // The rows are cleared, then a new MyTask is queued on the event thread.
      delAllRow();
      final MyTask task=new MyTask(0);
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run() 
        {
          task.execute();         
        }
      });      
    }
    public void addRow(Integer numrow)
    {
      // A null index reports rows 0 to the list size as inserted; an index reports that one row as
      // updated.
      if(numrow==null)
        super.fireTableRowsInserted(0,VETT.size());
      else
        super.fireTableRowsUpdated(numrow,numrow);
    }
    //-------------------------------------------------------------------
    public void dupRow()
    { 
    }
    //-------------------------------------------------------------------------------------------------
    public void delRow(int rowIndex)
    {                
    }
    //-------------------------------------------------------------------------------------------------
    public void delAllRow()
    {                
      // A new empty list replaces the current one, so the caller's list object itself is left as
      // it was.
      VETT=new ArrayList<MyHashMap>();
      super.fireTableRowsDeleted(0,TABLE.getRowCount());
    }
    //-------------------------------------------------------------------------------------------------
    public boolean isCellEditable(int rowIndex,int columnIndex)
    {
      // No cell can be edited.
      return(false);
    }
  }
  public void initialize()
  {
    setTitle(Lang.traduci(TITOLO));
    setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    // Toolkit modality blocks input to every other window of the application while the list is
    // open.
    setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
    panel_total=new MyPanel(null,new BorderLayout(),null);
    getContentPane().add(panel_total);
    
    panel_ricerca=new MyPanel(panel_total,"North",null,"");
    panel_ricerca.setLayout(new BoxLayout(panel_ricerca,BoxLayout.PAGE_AXIS));
    
    MyPanel panel_ricerca_1=new MyPanel(panel_ricerca,new FlowLayout(FlowLayout.LEFT,5,5),null);
    lbl_ricerca=new MyLabel(panel_ricerca_1,0,0,"Ricerca",SwingConstants.LEFT,null);
    btn_ricpuli=new MyButton(panel_ricerca_1,12,12,"no.png",null,"Annulla la ricerca corrente",0);
    
    txt_ricerca=new MyTextField(panel_ricerca_1,15,"W030","Inserisci il testo da ricercare. (Per la ricerca di una data è necessario digitarla per intero Es.\"01/01/2000\")");
    txt_ricerca.setName("txt_ricerca");
    btn_ricerca=new MyButton(panel_ricerca_1,0,0,"search_r.png",null,"Inizia Ricerca",0);
    
    MyPanel panel_ricerca_2=new MyPanel(panel_ricerca,new FlowLayout(FlowLayout.LEFT,5,5),null);
    cmb_ricerca=new MyComboBox(panel_ricerca_2,25,null);
    // Index 0 stands for all columns, so an item at index n above zero stands for column n-1.
    cmb_ricerca.addItem("Tutte le colonne");
    for(int x=0;x<NAME_COLS.length;x++)
    {
      String tmp_namecols=NAME_COLS[x];
      // Only these exact-case tags are stripped and line breaks become spaces: a heading
      // "<html>Qta<br>min</html>" appears as "Qta min".
      tmp_namecols=tmp_namecols.replaceAll("<HTML>","").replaceAll("<html>","").replaceAll("</HTML>","").replaceAll("</html>","");
      tmp_namecols=tmp_namecols.replaceAll("<br>"," ").replaceAll("<BR>"," ");  
      cmb_ricerca.addItem(tmp_namecols);
    }
    cmb_ricerca.setToolTipText("Ricerca solo nella colonna specificata.");
    
    // AUTO_RESIZE_OFF keeps the widths set in done, and single selection means conferma always
    // reads one row.
    table=new MyTable(panel_total,BorderLayout.CENTER,null,0,0,JTable.AUTO_RESIZE_OFF,ListSelectionModel.SINGLE_SELECTION);
    table_model=new MyTableModel(table);

    
    // The progress panel sits under the table in the south region.
    progress=new MyProgressPanel(null);
    panel_total.add(progress,BorderLayout.SOUTH);

  }
   @Override
   protected void finalize()
   {
     //cleanup code goes here
     if(context==null)
       return;
     // Hiding the dialog ends the modal block in the constructor, so showDialog returns; nulling
     // context makes later calls return early and tells done to stop.
     context.setVisible(false);
     context.dispose();
     context=null;
   } 
}
