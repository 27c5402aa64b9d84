/*
 * Shows, in a modal dialog, the section rows from macmovsez that belong either to one section
 * (rowsez) or to one confezione (rowcnf), with totals, in-cell editing, scale weighing and label
 * printing. The constructor builds the widgets in initialize, restores the saved label layout,
 * wires every listener in settaeventi, then queues table_model.init, which starts MyTaskListaSez
 * to run one joined SELECT in the background and load the rows into MyTableCorpoModel. Editing a
 * quantity, expiry date, freezing date or customer writes an UPDATE straight away in
 * MyTableCorpoModel.setValueAt. A quantity change also shifts the matching movmag quantity and
 * recomputes stock through Gest_Mag.scrivi_giacenza. The caller gets control back only when the
 * dialog closes and then reads ret.
 */
package program.macellazione.sezconf;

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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import program.db.DatabaseActions;
import program.db.aziendali.Clifor;
import program.db.aziendali.Coordi;
import program.db.generali.Lang;
import program.db.generali.Parapps;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.Lis_Toolbar;
import program.globs.ListParams;
import program.globs.MyHashMap;
import program.globs.anteprima.Print_Export;
import program.globs.bilance.Gest_Bil;
import program.globs.bilance.Popup_Bil;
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
import program.globs.componenti.mytableinput.MyTableTextFieldEditor;
import program.macellazione.GlobsMac;
import program.magazzino.Gest_Mag;

public class Popup_SezDett extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Connection used by every query in the dialog; when it is null the constructor returns before
	 * building anything, so showDialog hands back a dialog that was never shown.
	 */
	private Connection conn=null;
	private Gest_Lancio gl=null;
	private Gest_Bil gestbil=null;
	/**
	 * With MODEDLG_VIS, isCellEditable refuses every cell and the list, delete and scale buttons
	 * are disabled.
	 */
	private int modedlg=MODEDLG_MOD;
	/**
	 * Selects which rows are loaded; rowsez is checked before rowcnf, and with both null the load
	 * task returns RET_ERROR and the table stays empty.
	 */
	private MyHashMap rowsez=null;
	private MyHashMap rowcnf=null;
	/**
	 * Alias of the dialog for use inside the anonymous and inner classes, where this would mean
	 * the inner object.
	 */
	private JDialog context=this;
	private MyPanel panel_total=null;
	
	private MyPanel panel_ricerca=null;
	private MyLabel lbl_ricerca=null;
	private MyTextField txt_ricerca=null;
	private MyButton btn_ricerca=null;
	private MyLabel lbl_info=null;
	
	private MyPanel panel_table=null;
	private MyTableInput table=null;
	private MyTableCorpoModel table_model=null;
	private MyTableInputColumns table_model_col=null;
	private MyButton btn_corpo_lis=null;
	private MyButton btn_corpo_del=null;
	private MyButton btn_corpo_bil=null;
	private MyButton btn_corpo_etc=null;
	private MyButton btn_corpo_etc_layout=null;
	private MyTextField txt_corpo_etc_layout=null;
	private MyLabel lbl_corpo_etc_layout=null;
	
	private MyButton btn_conferma=null;
	private MyButton btn_annulla=null;

	//restituzione...
	public boolean ret=false;
	/**
	 * Progress panel shared by the load and delete tasks; the load task rewires its cancel button
	 * each time it runs.
	 */
	private MyProgressPanel progress=null;
	/**
	 * Plain static ints compared with ==, so the value passed as modedlg must be one of these two.
	 */
	public static int MODEDLG_MOD=0;
	public static int MODEDLG_VIS=1;
	
	/**
	 * Screen size read once; sizeDialog uses it to clamp the width and to center the dialog.
	 */
	private Dimension risoluzione = Toolkit.getDefaultToolkit().getScreenSize();
	/**
	 * While true, the next Enter or Shift+Enter only clears this flag instead of moving the
	 * selection.
	 */
	private boolean block_cell=false;
	/**
	 * Parapps record keyed by this class's simple name; its parapps_layout field preselects the
	 * label layout.
	 */
	private MyHashMap parapps=null;
	
	//Vettori di supporto...
	protected HashMap<String,MyPanel> pnl_vett=new HashMap<String,MyPanel>();
	/**
	 * Labels looked up by key; update_row_totals needs lbl_riep_numrighe, lbl_riep_numpezzi and
	 * lbl_riep_totquant, which initialize creates.
	 */
	protected HashMap<String,MyLabel> lbl_vett=new HashMap<String,MyLabel>();
	protected HashMap<String,MyTextField> txt_vett=new HashMap<String,MyTextField>();
	protected HashMap<String,MyTextArea> txa_vett=new HashMap<String,MyTextArea>();
	protected HashMap<String,MyButton> btn_vett=new HashMap<String,MyButton>();
	protected HashMap<String,MyComboBox> cmb_vett=new HashMap<String,MyComboBox>();
	protected HashMap<String,MyCheckBox> chk_vett=new HashMap<String,MyCheckBox>();
	protected HashMap<String,MyRadioButton> rad_vett=new HashMap<String,MyRadioButton>();
	private Gest_Color gc=null;

	
	/**
	 * Create the dialog.
	 */
	private Popup_SezDett(Connection conn, Gest_Lancio gl, Gest_Bil gestbil, Integer modedlg, 
			MyHashMap rowsez, MyHashMap rowcnf) {
		// Modal dialog owned by the main menu frame; initialize later sets TOOLKIT_MODAL on it as
		// well.
		super(Globs.MENUFRAME, true);
		if(conn==null)
			return;
		this.conn=conn;
		this.gl=gl;
		this.gestbil=gestbil;
		this.modedlg=modedlg;
		this.rowsez=rowsez;
		this.rowcnf=rowcnf;
		// Gest_Color is created before initialize but applied only after it, so that setComponents
		// sees every component already built.
		gc=new Gest_Color(gl.progname);
		initialize();
		gc.setComponents(this);
		// The layout preference is stored per dialog class, so the key is the simple class name.
		parapps=Parapps.findrecord(context.getClass().getSimpleName());
		if(parapps!=null && !parapps.getString("parapps_layout").isEmpty())
		{
			txt_corpo_etc_layout.setText(parapps.getString("parapps_layout"));
			// The placeholder text stays when the saved code has no Coordi record; otherwise the
			// description replaces it.
			lbl_corpo_etc_layout.setText(Globs.STR_NODATA);
			// Looks up the saved layout code for this program with type 0, the same type the
			// layout list button filters on.
			MyHashMap coordi_gg=DatabaseActions.getMyHashMapFromRS(Coordi.findrecord(conn,parapps.getString("parapps_layout"),context.getClass().getSimpleName(),0,false,null,null));
			if(coordi_gg!=null)
				lbl_corpo_etc_layout.setText(coordi_gg.getString("coordi_descript"));
		}
		// Must run after initialize, since it attaches listeners to the buttons and to the table
		// created there.
		settaeventi();
		if(modedlg==MODEDLG_VIS)
			btn_corpo_bil.setEnabled(false);
		// Loading is queued rather than run here because the next line blocks in the modal
		// setVisible; the queued runnable runs while the dialog is on screen.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				table_model.init();
			}
		});
		// For a modal dialog this call returns only after dispose, so the constructor, and with it
		// showDialog, ends when the user closes the window.
		context.setVisible(true);
	}
	
	/**
	 * Returns after the dialog has closed; ret is true only when Ok or F10 was used.
	 */
	public static Popup_SezDett showDialog(Connection conn, Gest_Lancio gl, Gest_Bil gestbil, Integer modedlg, 
			MyHashMap rowsez, MyHashMap rowcnf) 
	{
		return new Popup_SezDett(conn,gl,gestbil,modedlg,rowsez,rowcnf);
	}
	
	/**
	 * Commits any cell being edited, so its value goes through setValueAt, and returns true
	 * whatever numrow and savedoc are.
	 */
	public boolean check_table_corpo(Integer numrow,boolean savedoc)
	{
		if(table.isEditing() && table.getCellEditor()!=null)
			table.getCellEditor().stopCellEditing();
		int iniz=0;
		int fine=table.getRowCount();
		if(numrow!=null)
		{
			iniz=numrow;
			fine=iniz+1;
		}
		return true;
	}
	
	/**
	 * Returns true in every case.
	 */
	private boolean checkDati()
	{
		boolean ret=true;
		
		
		
		return ret;
	}

	public void settaeventi()
	{
		// In view mode only the list and delete buttons are disabled here; the scale button is
		// disabled by the constructor.
		if(modedlg==MODEDLG_VIS)
		{
			btn_corpo_lis.setEnabled(false);
			btn_corpo_del.setEnabled(false);
		}
		// The heading has a 2-pixel black line outside and 5/20-pixel padding inside.
		Border bord1=BorderFactory.createEmptyBorder(5,20,5,20);
		Border bord2=BorderFactory.createLineBorder(Color.BLACK,2);
		Border bord3=BorderFactory.createCompoundBorder(bord2,bord1);
		String strinfo=Globs.DEF_STRING;
		// The heading shows the product code and description of rowsez, or of rowcnf when rowsez
		// is null, or DEF_STRING when both are null.
		if(rowsez!=null)
			strinfo="Sezione: "+rowsez.getString("macmovsez_codepro")+" - "+rowsez.getString("anapro_descript");
		else if(rowcnf!=null)
			strinfo="Confezione: "+rowcnf.getString("macmovcnf_codepro")+" - "+rowcnf.getString("anapro_descript");
		// The heading font is 3 points larger than the label's default.
		lbl_info.setFont(lbl_info.getFont().deriveFont((float)(lbl_info.getFont().getSize()+3)));
		lbl_info.setBorder(bord3);
		lbl_info.setText(strinfo);
		
		// Registered on the root pane for the whole window, so Escape closes the dialog with ret
		// false whichever component has focus.
		KeyStroke stroke=KeyStroke.getKeyStroke("ESCAPE");
		InputMap inputMap=rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(stroke,"ESCAPE");
		rootPane.getActionMap().put("ESCAPE", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				ret=false;
				dispose(); 
			}});
		// definizione tasti di funzione: F1=112...
		for(int x=1;x<13;x++)
		{
			// Maps F1 to F12 to action names; this method gives an action only to F10, so the
			// other keys do nothing at window level.
			inputMap.put(KeyStroke.getKeyStroke("F"+x),"F"+x);
		}
		rootPane.getActionMap().put("F10",new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				// F10 goes through doClick, so it runs exactly the Ok listener.
				btn_conferma.doClick();
			}
		});
		// Moves the selection backwards to the previous editable cell, going from the start of a
		// row to the last column of the row above. From row 2, column 11 it checks columns 10 down
		// to 3, which are not editable, and stops on column 2 (Peso). From row 0 it stops on
		// column 0 even if that cell is read-only.
		Action enterPrev=new AbstractAction()
		{
			public void  actionPerformed(ActionEvent e) 
			{
	            if(table.getCellEditor()!=null)
	            	table.getCellEditor().stopCellEditing();
	            if(block_cell)
					block_cell=false;
	            else
	            {
		            int row = table.getSelectedRow();
		            int col = table.getSelectedColumn();
		            // Starts from the cell before the current one, so the current cell is never
		            // chosen again.
		            col--;
		            for (;;) 
		            {
		              	//inizio colonna
		                if(col>=0)
		                {
			                // The view column is turned into the model column before asking the
			                // model, because isCellEditable indexes ABIL_COLS by model column.
			                if(table_model.isCellEditable(row, table_model_col.convColIndexMod(col)))
			                	break;
			                else
			                	col--;
		                }
		                else if(row>0)//non è la prima riga --> va a fine colonna della riga precedente
		                {
			                // Past the first column of a row other than the first, the search goes
			                // on from the last column of the row above.
			                col=table.getColumnCount() - 1;
			                row--;
		                }
		                else
		                {
			                // On the first row with no editable cell left to the left, the search
			                // gives up at column 0.
			                col=0;
		                	break;
		                }
            		}
            		// setSelectedCell ignores out-of-range targets, so a failed search leaves the
            		// selection as it is.
            		table_model.setSelectedCell(row,col,true);
	            }
			}
		};
		// Moves forwards to the next editable cell in the same row. Past the last column it goes
		// to column 0 of the next row without checking that cell, or to row 0, column 0 when the
		// current row is the last. From row 3, column 12 it checks 13 and 14, reaches 15 (the
		// column count) and lands on row 4, column 0.
		Action enterNext=new AbstractAction()
		{
			public void  actionPerformed(ActionEvent e)
			{
	            if(table.getCellEditor()!=null)
	            	table.getCellEditor().stopCellEditing();
	            if(block_cell)
					block_cell=false;
	            else
	            {
		            int row = table.getSelectedRow();
		            int col = table.getSelectedColumn();
		            col++;
		            for (;;) 
		            {
		                if(col<table.getColumnCount())
		                {
			                if(table_model.isCellEditable(row,table_model_col.convColIndexMod(col)))
			                	break;
		                	else
		                		col++;
		                }
		                else if(col==table.getColumnCount())
		                {
		                	if(row==(table.getRowCount()-1))
		                	{
		                		row=0;
		                		col=0;
		                	}
		                	else
							{
		                		row++;
		                		col=0;
							}
		                	break;
		                }
            		}
            		// The target is always in range here, unless the table has no rows.
            		table_model.setSelectedCell(row,col,true);
            	}
            }
        };
		// Both input maps are set: the ancestor map applies while a cell editor inside the table
		// has focus, and the default map applies while the table itself has focus. Enter is
		// therefore handled by these actions in both cases, in place of JTable's default Enter
		// binding.
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("shift ENTER"),"enterPrev");
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"),"enterNext");
		table.getInputMap().put(KeyStroke.getKeyStroke("shift ENTER"),"enterPrev");
		table.getInputMap().put(KeyStroke.getKeyStroke("ENTER"),"enterNext");
		table.getActionMap().put("enterPrev",enterPrev);
		table.getActionMap().put("enterNext",enterNext);
		// Recomputes the totals when a selection settles; adjusting events are skipped so that a
		// drag triggers one recount. update_row_totals sums every row whatever index it receives.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
		    public void valueChanged(ListSelectionEvent event){
		        if (event.getValueIsAdjusting())
		            return;
		        int rowIndex=table.getSelectedRow();
		        int colIndex=table.getSelectedColumn();
		        table_model.update_row_totals(rowIndex);
		    }
		});
		// A double left click on the customer column opens the customer list, just like the list
		// button.
		table.addMouseListener(new MouseListener(){
			@Override
			public void mousePressed(MouseEvent e) {}
			@Override
			public void mouseReleased(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
			@Override
			public void mouseClicked(MouseEvent e) 
			{
				int rowsel=table.getSelectedRow();
				int colsel=table.getColumnModel().getColumnIndexAtX(e.getX());
				//doppio click del mouse su campo clifor -> funz. lista clifor...
	            if(e.getButton()==MouseEvent.BUTTON1 && e.getClickCount()==2)
				{
	            	if(colsel==table_model.getColIndex("cliforsez_ragsoc"))
						btn_corpo_lis.doClick();
				}
			}
	     });
		// Keyboard shortcuts on the table: F2 opens the list, F7 is consumed, F8 starts label
		// printing through btn_corpo_etc, Tab moves focus to Ok, and Delete clears the customer.
		table.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {}
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyPressed(KeyEvent e) 
			{
				int selrow=table.getSelectedRow();
				int selcol=table.getSelectedColumn();
				// With no row selected every key is consumed, so none of the shortcuts below, nor
				// Tab, works on an empty table.
				if(selrow==-1)//non ci sono righe... solo alcuni pulsanti possono funzionare...
				{
					e.consume();
					return;
				}
				if(e.getKeyCode()==KeyEvent.VK_F2)
				{
					e.consume();
					btn_corpo_lis.doClick();
				}
				else if((e.getKeyCode()==KeyEvent.VK_F7))
				{
					e.consume();
					MyHashMap valrow=table_model.getRowAt(selrow);
					if(valrow==null)
						return;
				}
				else if(e.getKeyCode()==KeyEvent.VK_F8)
				{
					e.consume();
					MyHashMap valrow=table_model.getRowAt(selrow);
					if(valrow==null)
						return;
					btn_corpo_etc.doClick();
				}
				else if(e.getKeyCode()==KeyEvent.VK_TAB)
					btn_conferma.requestFocusInWindow();
				else if(e.getKeyCode()==KeyEvent.VK_DELETE)
				{
					e.consume();
					// Delete acts only on the customer column; other columns keep their value.
					if(table_model.getColName(selcol).equals("cliforsez_ragsoc"))
					{
						// The customer code is set to 0 first, because the customer branch of
						// setValueAt reads macmovsez_cliforcode from the row to build its UPDATE.
						table_model.setValueVett(0,selrow,"macmovsez_cliforcode");
						table_model.setValueAt(Globs.DEF_STRING,selrow,selcol);
					}
				}
	        }
		});
		// Opens the customer list for the selected row when the selected column is the customer
		// column; for any other column the button does nothing.
		btn_corpo_lis.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e)
			{
				int selrow=table.getSelectedRow();
				int selcol=table.getSelectedColumn();
				if(selrow==-1 || selcol==-1)
					return;
				// getColName and the column check below work with model indices, so the view
				// column is converted first.
				selcol=table_model_col.convColIndexMod(selcol);
				MyHashMap row=table_model.getRowAt(selrow);
				if(row==null)
					return;
				if(table_model.getColName(selcol).equals("cliforsez_ragsoc"))
				{
					ListParams lp=new  ListParams("clifor");
					lp.LARGCOLS=new Integer[]{60,400,180,120,100,140,140};
					lp.NAME_COLS=new String[]{"Codice","Ragione Sociale","Indirizzo","Città","Partita IVA","Codice Fiscale","Codice Aziendale"};
					lp.DB_COLS=new String[]{"clifor_code","clifor_ragsoc","clifor_ragind","clifor_ragcom","clifor_ragpiva","clifor_ragcf","clifor_macazi"};
					lp.ORDERBY=" ORDER BY clifor_code";
					// Clifor.lista returns an empty map when nothing is picked, in which case the
					// row is left unchanged.
					HashMap<String,String> valoresel=Clifor.lista(conn,gl.applic,"Lista clienti",Clifor.TYPE_CLI,lp);
					if(valoresel.size()!=0)//Dati sel. dalla lista
					{
						// The numeric code is stored before the display text, since setValueAt on
						// the customer column reads the code from the row to write
						// macmovsez_cliforcode.
						table_model.setValueVett(Globs.chartoint(valoresel.get("clifor_code")),selrow,"macmovsez_cliforcode");
						// The display text uses the same "code - name" form that the SELECT builds
						// for cliforsez_ragsoc.
						table_model.setValueAt(valoresel.get("clifor_code")+" - "+valoresel.get("clifor_ragsoc"),selrow,selcol);
					}
				}
			}
		});
		// Commits any open edit, needs a selected row and asks for confirmation with No as the
		// default; the button itself is hidden by initialize.
		btn_corpo_del.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e)
			{
				if(table.isEditing() && table.getCellEditor()!=null)
					table.getCellEditor().stopCellEditing();
				int selrow=table.getSelectedRow();
				if(selrow==-1)
					return;
				Object[] opt={ "    Si    ", "    No    " };
				int retmsg=Globs.optbox(context,"Attenzione",
							"Confermi la cancellazione della sezione selezionata?"+"\n",
							JOptionPane.WARNING_MESSAGE,JOptionPane.YES_OPTION, null,opt, opt[1]);
				if(retmsg!=JOptionPane.YES_OPTION)
					return;
			}
		});
		// Weighs the selected row on the scale: it needs a valid selection and a row that is not
		// evaded, and on a confirmed weighing it writes the net weight as the new quantity.
		btn_corpo_bil.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e)
			{
				if(table.getSelectedRow()<0 || table.getSelectedRow()>table.getRowCount()-1)
				{
					Globs.mexbox(context,"Attenzione",
							"Nessuna riga selezionata!",JOptionPane.WARNING_MESSAGE);
					return;
				}
				MyHashMap rowsel=table_model.getRowAt(table.getSelectedRow());
				if(rowsel==null)
					return;
				// A non-empty evas_docdate marks the section as evaded, and its quantity is then
				// locked, the same rule isCellEditable applies.
				if(!Globs.checkNullEmptyDate(rowsel.getDateDB("macmovsez_evas_docdate")))
				{
					Globs.mexbox(context,"Attenzione",
							"Sezione evasa, non è possibile modificare la quantità!",JOptionPane.WARNING_MESSAGE);
					return;
				}
				Popup_Bil popbil=Popup_Bil.showDialog(context,conn,gl,"Pesatura",gestbil);
				// The quantity changes only when the scale popup returns RET_OK together with a
				// non-empty value map.
				if(popbil!=null && popbil.getReturn().equals(Popup_Bil.RET_OK) && popbil.getValues()!=null && !popbil.getValues().isEmpty())
				{
					// The four-argument setValueAt with true stores macmovsez_flagbil as 1. The
					// weight is rounded to three decimals, so 12.34567 becomes 12.346.
					table_model.setValueAt(
							Globs.DoubleRound(popbil.getValues().getDouble("pesonetto"),3),
							table.getSelectedRow(),
							table_model.getColIndex("macmovsez_quantita"),true);
				}
			}
		});
		// Prints labels for every selected row with the layout code held in the hidden
		// txt_corpo_etc_layout.
		btn_corpo_etc.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e)
			{
				if(table.isEditing() && table.getCellEditor()!=null)
					table.getCellEditor().stopCellEditing();
				// MULTIPLE_INTERVAL_SELECTION is set in initialize, so several rows can be printed
				// at once.
				int selrows[]=table.getSelectedRows();
				if(selrows.length==0)
				{
					Globs.mexbox(context,"Attenzione",
							"Selezionare le righe per la stampa delle etichette!",JOptionPane.WARNING_MESSAGE);
					return;
				}
				// Asks for confirmation, with No as the default, when at least one selected row
				// already has macmovsez_flagetc set; the wording changes when more than one row is
				// selected.
				boolean check_print=false;
				for(int x=0;x<selrows.length;x++)
				{
					MyHashMap row=table_model.getRowAt(selrows[x]);
					if(row!=null && row.getBoolean("macmovsez_flagetc"))
					{
						check_print=true;
						break;
					}
				}
				if(check_print)
				{
					Object[] opt={ "    Si    ", "    No    " };
					String mex="Etichetta già stampata per la sezione selezionata, procedere comunque?";
					if(selrows.length>1)
						mex="Le etichette di alcune sezioni selezionate risultano già stampate, procedere comunque?";
					int retmsg=Globs.optbox(context,"Attenzione",
							mex,
							JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_OPTION, null,opt, opt[1]);
					if(retmsg!=JOptionPane.YES_OPTION)
						return;
				}
				// The print mode comes from the PRINTMODE setting of the launch configuration;
				// when it is empty the labels are previewed.
				String printmode=Gest_Lancio.getTmpFixValue(gl.confapp,"PRINTMODE",Gest_Lancio.PAR_VALUE);
				if(Globs.checkNullEmpty(printmode))
					printmode=Print_Export.EXP_PREVIEW;
				// The rows are passed in the order of getSelectedRows, which is ascending view
				// order.
				ArrayList<MyHashMap> vett_sel=new ArrayList<MyHashMap>();
				for(int x=0;x<selrows.length;x++)
					vett_sel.add(table_model.getRowAt(selrows[x]));
				// A null task means nothing was started, so no row is marked as printed.
				final SwingWorker<Object,Object> task=GlobsMac.stampaEtichetteSez(conn,context,gl,progress,txt_corpo_etc_layout.getText(),context.getClass().getSimpleName(),printmode,vett_sel);
				if(task!=null)
				{
					// The rows are marked when the task reports its end, on the event thread,
					// which stays free while the labels print.
					task.addPropertyChangeListener(new PropertyChangeListener()
					{
						@Override
						public void propertyChange(PropertyChangeEvent evt)
						{
							// SwingWorker also reports progress through this listener; only the
							// DONE state is acted on.
							if (evt.getNewValue()!=SwingWorker.StateValue.DONE)
								return;
							String ret=null;
							try 
							{
								// Marks the rows only when the print task returned RET_OK.
								// setValueAt writes no SQL for the macmovsez_flagetc column, so
								// here only the in-memory rows and their display change.
								ret=(String)task.get();
								if(ret!=null && ret.equals(Globs.RET_OK))
								{
									for(int x=0;x<selrows.length;x++)
										table_model.setValueAt(true,selrows[x],table_model.getColIndex("macmovsez_flagetc"));
								}
							}
							catch (InterruptedException e) 
							{
								e.printStackTrace();
							} 
							catch (ExecutionException e)
							{
								e.printStackTrace();
							}  
						}
					});
				}
			}
		});
		// Lets the user pick a print layout for this dialog from Coordi.
		btn_corpo_etc_layout.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent arg0)
			{
				if(table.isEditing() && table.getCellEditor()!=null)
					table.getCellEditor().stopCellEditing();
				
				// Shows the layouts of the current user or with a blank user, for this dialog's
				// class name, with type 0.
				ListParams lp=new ListParams("coordi");
				lp.WHERE=" @AND (coordi_utente = '"+Globs.UTENTE.getString("utenti_name")+"'"+
						" OR coordi_utente = '')"+
						" @AND coordi_progr = '"+context.getClass().getSimpleName()+"'"+
						" @AND coordi_type = "+0;
				lp.LARGCOLS=new Integer[]{120,350};
				lp.NAME_COLS=new String[]{"Codice Layout","Descrizione"};
				lp.DB_COLS=new String[]{"coordi_code","coordi_descript"};
				HashMap<String,String> valoresel=Coordi.lista(conn,gl.applic,"Lista Layout",null,lp);
				if(valoresel.size()!=0)//Dati sel. dalla lista
				{
					// The code goes into the hidden field that label printing reads, and the
					// visible label shows code and description.
					txt_corpo_etc_layout.setText(valoresel.get("coordi_code"));
					lbl_corpo_etc_layout.setText("<html>"+valoresel.get("coordi_code")+" - "+valoresel.get("coordi_descript")+"</html>");
				}
			}
		});
		// The Annulla button is hidden; Escape performs the same close with ret false.
		btn_annulla.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e)
			{
				ret=false;
				dispose();
			}
		});
		// Only sets ret and closes. Cell edits were already written to the database when each
		// value was set, so neither Ok nor Annulla saves or reverts them here.
		btn_conferma.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e)
				{
					ret=true;
					dispose();
				}
			});
	}
	
	// MODEL ====================================================================
	class MyTableCorpoModel extends AbstractTableModel 
	{
		private static final long serialVersionUID = 1L;
		/**
		 * The table this model feeds; its ListParams supplies column names, data keys, widths and
		 * editability.
		 */
		private MyTableInput TABLE=null;
		/**
		 * One MyHashMap per row, keyed by the result-set column names plus the aliases built in
		 * the SELECT.
		 */
		private ArrayList<MyHashMap> vett_rows=null;
		private Statement updst=null;
		
		/**
		 * Registers itself as the table's model at once when a table is given.
		 */
		public MyTableCorpoModel(MyTableInput table)
		{
			if(vett_rows==null)
				vett_rows=new ArrayList<MyHashMap>();
			TABLE=table;
			if(TABLE!=null)
				TABLE.setModel(this);
		}
		/**
		 * addRows only queues the load, so sizeDialog runs while the table is still empty and uses
		 * the empty-table height.
		 */
		public void init()
		{
			addRows();
			sizeDialog();
		}
		/**
		 * Sets the dialog size from the table's columns and rows and centers it on the screen.
		 */
		public void sizeDialog()
		{
			int fWidth=500,fHeight=500;
			// When LARGFORM is 0 the width is the sum of the current column widths plus 50; with
			// the widths still equal to LARGCOLS that is 1370 + 50 = 1420.
			if(TABLE.lp.LARGFORM==0)
			{
				fWidth=0;
				for (int x=0;x<table.getColumnModel().getColumnCount();x++)
					fWidth+=table.getColumnModel().getColumn(x).getWidth();
				fWidth+=50;
			}
			else fWidth=TABLE.lp.LARGFORM;
			//controlla che sia entro max risoluzione
			if (fWidth>risoluzione.width)
				fWidth=risoluzione.width-(risoluzione.width*20/100);
			// Height is 500 from 20 rows up. Below that it is 400 plus one row height per row plus
			// one, or 400 plus 7 rows when the table is empty: with 16-pixel rows, 0 rows give 512
			// and 5 rows give 496.
			int tmp_fixheight=400;
			if(table.getRowCount()<20)
			{
				if(table.getRowCount()==0)
					fHeight=tmp_fixheight+table.getRowHeight()*7;
				else
					fHeight=tmp_fixheight+table.getRowHeight()*(table.getRowCount()+1);
			}
			// Centers the dialog; a dialog taller or wider than the screen gets negative
			// coordinates.
			int x=(risoluzione.width-fWidth)/2;
			int y=(risoluzione.height-fHeight)/2;
			context.setBounds(x,y,fWidth,fHeight);
		}
		/**
		 * Each column's minimum, current and preferred width come from LARGCOLS at the same index,
		 * so LARGCOLS needs an entry for every column.
		 */
		public void sizeColumns()
		{
			for (int x=0;x<table_model_col.getColumnCount(false);x++)
			{
				table_model_col.getColumn(x,false).setMinWidth(TABLE.lp.LARGCOLS[x]);
				table_model_col.getColumn(x,false).setWidth(TABLE.lp.LARGCOLS[x]);
				table_model_col.getColumn(x,false).setPreferredWidth(TABLE.lp.LARGCOLS[x]);
			}
		}
		/**
		 * Copies NAME_COLS into the column headers and repaints the header.
		 */
		public void aggiornaHeader()
		{
			for (int x=0;x<table_model_col.getColumnCount(false);x++)
				table_model_col.getColumn(x,false).setHeaderValue(getColumnName(x));
			table.getTableHeader().repaint();
		}
		/**
		 * The column count comes from NAME_COLS, while values come from DATA_COLS and editability
		 * from ABIL_COLS at the same index, so these arrays must have equal length and matching
		 * order.
		 */
		public int getColumnCount() 
		{
			return TABLE.lp.NAME_COLS==null?0:TABLE.lp.NAME_COLS.length;
		}
	    public int getRowCount() 
	    {
	        return vett_rows==null?0:vett_rows.size();
	    }
	    /**
	     * Linear search of DATA_COLS returning the model index, or -1 for an unknown key.
	     */
	    public Integer getColIndex(String columnName) 
	    {
	    	int columnIndex=-1;
	    	for(int x=0;x<TABLE.lp.DATA_COLS.length;x++)
	    	{
	    		if(TABLE.lp.DATA_COLS[x].equals(columnName))
	    		{
	    			columnIndex=x;
	    			break;
	    		}
	    	}
	    	return columnIndex;
	    }
	    public Integer getColIndexMod(String columnName) 
	    {
	    	return table_model_col.convColIndexMod(getColIndex(columnName));
	    }
	    public Integer getColIndexVis(String columnName) 
	    {
	    	return table_model_col.convColIndexVis(getColIndex(columnName));
	    }
	    /**
	     * Returns "" for an out-of-range index, so equals checks on the result never meet null.
	     */
	    public String getColName(int columnIndex) 
	    {
	    	if(columnIndex>=0 && columnIndex<TABLE.lp.DATA_COLS.length)
	    		return TABLE.lp.DATA_COLS[columnIndex];
	    	return "";
	    }
	    /**
	     * The first row decides the class of the whole column; with no rows, no such key or a null
	     * value, the class is Object. The class reported here is what chooses the cell renderer.
	     */
	    public Class getColumnClass(int columnIndex) 
	    {
	        if(vett_rows==null)
	        	return Object.class;
	        if(vett_rows.size()>0 && vett_rows.get(0).containsKey(TABLE.lp.DATA_COLS[columnIndex]))
	        {
	        	if(vett_rows.get(0).get(TABLE.lp.DATA_COLS[columnIndex])!=null)
	        		return vett_rows.get(0).get(TABLE.lp.DATA_COLS[columnIndex]).getClass();
	        	else return Object.class;
	        }
	        else return Object.class;
	    }
		public String getColumnName(int columnIndex) 
		{
            return TABLE.lp.NAME_COLS[columnIndex];
		}
		/**
		 * Out-of-range rows or columns are ignored, so selecting row 0, column 0 on an empty table
		 * does nothing.
		 */
		public void setSelectedCell(int row, int col,boolean focustable)
		{
			//se la cella è fuori range...
			if(row<0 || row>=TABLE.getRowCount())
				return;
			if(col<0 || col>=TABLE.getColumnCount())
				return;
			//focus jtable...
			if(focustable)
				TABLE.requestFocusInWindow();
			//seleziona riga+colonna desiderata
			TABLE.setRowSelectionInterval(row,row); 
			TABLE.setColumnSelectionInterval(col,col);
			//move rettangle...
		    TABLE.scrollRectToVisible(TABLE.getCellRect(row,col,true));
		}
		/**
		 * Finds the next cell containing text, case-insensitively and as a literal string because
		 * of Pattern.quote, starting from the row after the selection and wrapping round.
		 */
		public void searchText(String text)
		{
			if(TABLE.getRowCount()==0)
				return;
			boolean trovato=false;
			// With no selection the start becomes row 0 and then row 1; with 5 rows and row 4
			// selected the start wraps to row 0.
			int rowIndex = table.getSelectedRow();
			if(rowIndex==-1)
				rowIndex=0;
			if((rowIndex+1)<table.getRowCount())
				rowIndex++;
			else
				rowIndex=0;
			// The rows are visited from the start row to the end, then from row 0 on, so the
			// selected row is checked last.
			int findrow=rowIndex;
			int findcol=0;
			do
            {
				for(findcol=0;findcol<table.getColumnCount();findcol++)
				{
					String strtable=String.valueOf(table.getValueAt(findrow, findcol));
					if(strtable!=null)
					{
						// Each cell is compared through String.valueOf, so numbers and dates match
						// on their string form.
						if(Pattern.compile(Pattern.quote(text),Pattern.CASE_INSENSITIVE).matcher(strtable).find())
						{
		    				trovato=true;
		    				break;
						}
					}
				}
				if(trovato)
				{
					setSelectedCell(findrow, findcol,false);
					break;
				}
				// The search ends when the row index returns to the start row, after every row has
				// been checked once.
				findrow++;
    			if(findrow==table.getRowCount())//sono alla fine del db
    				findrow=0;
    			if(findrow==rowIndex)//ho ciclato senza trovare niente...
    				break;
			}while(!trovato);
		}
		/**
		 * Returns the live row list, so changes made through it reach the table without any fire
		 * event.
		 */
		public ArrayList<MyHashMap> getVett() 
		{
			return vett_rows;
		}
		/**
		 * Returns null for an index outside the list, which callers check before reading a row.
		 */
		public MyHashMap getRowAt(int rowIndex) 
		{
	    	if(vett_rows==null || (rowIndex<0 || rowIndex>=vett_rows.size()))
	    		return null;
	    	else
	    		return vett_rows.get(rowIndex);
		}
		/**
		 * Returns the row's stored value for the model column; a key missing from the row gives
		 * null. rowIndex must be a valid row, since the list is read without a bounds check.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) 
	    {
			Object ret=null;
			if(vett_rows.get(rowIndex).containsKey(TABLE.lp.DATA_COLS[columnIndex]))
			{
				Object value=vett_rows.get(rowIndex).get(TABLE.lp.DATA_COLS[columnIndex]);
				Integer int_val=Globs.DEF_INT;
				Double double_val=Globs.DEF_DOUBLE;
				String str_val="";
				ret=value;
				if(value==null)
					return ret;
				if(value instanceof Integer)
				{
					int_val=(Integer)value;
					str_val=String.valueOf(int_val);
					ret=int_val;
				}
				if(value instanceof Double)
				{
					double_val=(Double)value;
					str_val=String.valueOf(int_val);
					ret=double_val;
				}
				else if(value instanceof String)
				{
					str_val=(String)value;
					int_val=Globs.chartoint(str_val);
					ret=str_val;
				}
				if((columnIndex==getColIndex("anacap_dtnasc") || columnIndex==getColIndex("anacap_dtmac")))
				{
					ret=Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,str_val);
				}
				else if(columnIndex==getColIndex("anacap_catmac"))
				{
					ret=GlobsMac.CATMAC_ITEMS[int_val];
				}
			}
			return ret;
	    }
		/**
		 * Stores a value in the row map only: no SQL, no repaint and no totals update. It is used
		 * to stage the customer code before setValueAt on the customer column.
		 */
		@SuppressWarnings("unchecked")
		public void setValueVett(Object aValue,int rowIndex,String columnName)
		{
			if(vett_rows==null)
				return;
			if(rowIndex<0 || rowIndex>=vett_rows.size())
				return;
			vett_rows.get(rowIndex).put(columnName,aValue);
		}
		/**
		 * Used by the cell editors; it passes flagbil false, so a quantity typed by hand stores
		 * macmovsez_flagbil as 0.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
		{
			setValueAt(aValue,rowIndex,columnIndex,false);
		}
		/**
		 * Only the quantity, expiry date, freezing date and customer columns are written to
		 * macmovsez; every column, written or not, is then updated in memory by the finally block.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex,boolean flagbil) 
		{
			if(vett_rows==null)
				return;
			if(rowIndex<0 || rowIndex>=vett_rows.size())
				return;
			
			try
			{
				// The previous value is read before anything changes, because the movmag update
				// below needs the difference between the old and new quantity.
				Object oldValue=vett_rows.get(rowIndex).get(getColName(columnIndex));
				if(columnIndex==getColIndex("macmovsez_quantita") ||
						columnIndex==getColIndex("macmovsez_dtscaden") ||
						columnIndex==getColIndex("macmovsez_dtcongel") ||
						columnIndex==getColIndex("cliforsez_ragsoc"))
				{
					String col_upd=Globs.DEF_STRING;
					ArrayList<Object> par_upd=new ArrayList<Object>();
					// The quantity and flagbil are written together; aValue must be a Double here,
					// which the numeric editor and the scale path supply.
					if(columnIndex==getColIndex("macmovsez_quantita"))
					{
						col_upd="macmovsez_quantita = ?,"+"macmovsez_flagbil"+" = ?";
						par_upd.add((Double)aValue);
						par_upd.add(flagbil?1:0);
					}
					else if(columnIndex==getColIndex("macmovsez_dtscaden"))
					{
						col_upd="macmovsez_dtscaden = ?";
						// The date columns arrive as display strings and are converted to the
						// database date format before binding.
						par_upd.add(Globs.convdate(Globs.DATE_DBS,Globs.TYPE_DATE,(String)aValue));
					}
					else if(columnIndex==getColIndex("macmovsez_dtcongel"))
					{
						col_upd="macmovsez_dtcongel = ?";
						par_upd.add(Globs.convdate(Globs.DATE_DBS,Globs.TYPE_DATE,(String)aValue));
					}
					else if(columnIndex==getColIndex("cliforsez_ragsoc"))
					{
						// The customer type is always Clifor.TYPE_CLI; the code comes from the
						// row, staged there before this call, while aValue, the "code - name"
						// text, is not sent to the database.
						col_upd="macmovsez_clifortype = "+Clifor.TYPE_CLI+","+"macmovsez_cliforcode"+" = ?";
						par_upd.add(vett_rows.get(rowIndex).getInt("macmovsez_cliforcode"));
					}
						
							
					if(!Globs.checkNullEmpty(col_upd))
					{
						// The row is found through its five key columns specie, codcapo, anno,
						// numint and progmov, taken from the row map.
						String query_upd="UPDATE macmovsez SET "+col_upd+" WHERE "+
								"macmovsez_specie"+" = ?"+" AND "+
								"macmovsez_codcapo"+" = ?"+" AND "+
								"macmovsez_anno"+" = ?"+" AND "+
								"macmovsez_numint"+" = ?"+" AND "+
								"macmovsez_progmov"+" = ?";
						par_upd.add(vett_rows.get(rowIndex).getString("macmovsez_specie"));
						par_upd.add(vett_rows.get(rowIndex).getString("macmovsez_codcapo"));
						par_upd.add(vett_rows.get(rowIndex).getString("macmovsez_anno"));
						par_upd.add(vett_rows.get(rowIndex).getInt("macmovsez_numint"));
						par_upd.add(vett_rows.get(rowIndex).getInt("macmovsez_progmov"));
						// A count of 0 shows an error, but the finally block still puts the new
						// value in the row, so the screen can differ from the database.
						int countagg=executeUpdateParams(query_upd,par_upd);
						if(countagg!=0)
						{
							// The database gets 1 or 0 while the row map keeps a Boolean, so the
							// Bil. column shows the Boolean.
							if(columnIndex==getColIndex("macmovsez_quantita"))
								vett_rows.get(rowIndex).put("macmovsez_flagbil",flagbil);
							//se è la quantità aggiorno anche il movimento di magazzino del sezionamento...
							if(columnIndex==getColIndex("macmovsez_quantita"))
							{
								// Rebuilds the key of the stock document for this section: the
								// document code from macspecie_movcapidocsez, the section date,
								// the day of the year of that date as its number, and the group
								// "SEZING-" plus the specie, for example "SEZING-B".
								Calendar c=Globs.chartocalendar(vett_rows.get(rowIndex).getDateDB("macmovsez_dtsez"));
								MyHashMap tesdoc=new MyHashMap();
								tesdoc.put("tesdoc_code",vett_rows.get(rowIndex).getString("macspecie_movcapidocsez"));
								tesdoc.put("tesdoc_date",vett_rows.get(rowIndex).getDateDB("macmovsez_dtsez"));
								tesdoc.put("tesdoc_num",c.get(Calendar.DAY_OF_YEAR));
								tesdoc.put("tesdoc_group","SEZING-"+vett_rows.get(rowIndex).getString("macmovsez_specie"));
								tesdoc.put("tesdoc_typesogg",2);
								tesdoc.put("tesdoc_cliforcode",Globs.DEF_INT);
								// Stock is handled in two steps: scrivi_giacenza is called with
								// last flag true, movmag is adjusted only when that call returns
								// true, and after a successful adjustment it is called again with
								// false.
								boolean ret2=Gest_Mag.scrivi_giacenza(conn,context,gl.applic,tesdoc,false,true);
								if(ret2)
								{
									// Moves the quantity by the difference rather than overwriting
									// it: an old value of 10.5 and a new value of 12.0 add 1.5 to
									// movmag_quantita. The row is matched by the document key, the
									// product and the section lot.
									query_upd="UPDATE movmag SET movmag_quantita = movmag_quantita - ? + ? WHERE "+
											"movmag_code"+" = ?"+" AND "+
											"movmag_date"+" = ?"+" AND "+
											"movmag_num"+" = ?"+" AND "+
											"movmag_group"+" = ?"+" AND "+
											"movmag_typesogg"+" = ?"+" AND "+
											"movmag_cliforcode"+" = ?"+" AND "+
											"movmag_codepro"+" = ?"+" AND "+
											"movmag_numlotto"+" = ?";
									ArrayList<Object> par_mag=new ArrayList<Object>();
									par_mag.add((Double)oldValue);
									par_mag.add((Double)aValue);
									par_mag.add(tesdoc.getString("tesdoc_code"));
									par_mag.add(tesdoc.getDateDB("tesdoc_date"));
									par_mag.add(tesdoc.getInt("tesdoc_num"));
									par_mag.add(tesdoc.getString("tesdoc_group"));
									par_mag.add(tesdoc.getInt("tesdoc_typesogg"));
									par_mag.add(tesdoc.getInt("tesdoc_cliforcode"));
									par_mag.add(vett_rows.get(rowIndex).getString("macmovsez_codepro"));
									par_mag.add(vett_rows.get(rowIndex).getString("macmovsez_lotsez"));
									countagg=executeUpdateParams(query_upd,par_mag);
									if(countagg!=0)
										ret2=Gest_Mag.scrivi_giacenza(conn,context,gl.applic,tesdoc,false,false);
									else
										Globs.mexbox(context,"Errore","Errore aggiornamento quantità su movimenti di magazzino relativi a sezionamento!",JOptionPane.ERROR_MESSAGE);
								}
							}
						}
						else
							Globs.mexbox(context,"Errore","Errore aggiornamento dato su movimenti di sezionamento!",JOptionPane.ERROR_MESSAGE);
					}
                }
			}
			catch(SQLException ex) 
			{
				// SQL errors are shown through gest_errore and not rethrown; the finally block
				// still runs.
				Globs.gest_errore(context,ex,true,true);
			}
			finally
			{
				// Always runs: stores aValue, repaints this one row and recomputes the totals,
				// whatever the database outcome.
				vett_rows.get(rowIndex).put(getColName(columnIndex),aValue);
				super.fireTableRowsUpdated(rowIndex,rowIndex);
				update_row_totals(rowIndex);
			}
		}
		/**
		 * Binds the parameters in list order to placeholders 1..n with setObject, returns the
		 * affected row count and closes the statement even when execution throws.
		 */
		private int executeUpdateParams(String query,ArrayList<Object> params) throws SQLException
		{
			PreparedStatement ps=conn.prepareStatement(query);
			try
			{
				for(int x=0;x<params.size();x++)
					ps.setObject(x+1,params.get(x));
				return ps.executeUpdate();
			}
			finally
			{
				ps.close();
			}
		}
		/**
		 * Each call creates a new load task; execute is queued on the event thread, and the task's
		 * constructor has already reset the progress panel on the calling thread.
		 */
		public void addRows()
		{
			final MyTaskListaSez task=new MyTaskListaSez();
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					task.execute();
				}
			});
		}
		/**
		 * Aggiunge in coda una riga con i valori indicati.
		 * @param insert
		 * @param numrow
		 * @param values
		 */
		public void addRow(boolean insert,Integer numrow,MyHashMap values)
		{
			vett_rows.add(values);
		}
		public void dupRow(Integer position)
		{
		}
		/**
		 * Removes a row unless it is marked OLDROW, then recomputes the totals and reselects the
		 * same index. Deleting the last of 5 rows (index 4) selects row 3; when no row is left the
		 * index becomes -1 and setSelectedCell ignores it.
		 */
		public void delRow(int rowIndex)
		{
            if(rowIndex<0 || rowIndex>=vett_rows.size())
            	return;
            if(vett_rows.get(rowIndex).getBoolean("OLDROW"))
            {
            	Globs.mexbox(context,"Attenzione",
    					"La riga selezionata non può essere eliminata!",JOptionPane.WARNING_MESSAGE);
            	setSelectedCell(rowIndex,TABLE.getSelectedColumn(),true);
            	return;
            }
            vett_rows.remove(rowIndex);
            super.fireTableRowsDeleted(rowIndex,rowIndex);
            //aggiorna totali
            update_row_totals(null);
            if(rowIndex>=TABLE.getRowCount())
            	rowIndex=TABLE.getRowCount()-1;
            setSelectedCell(rowIndex,TABLE.getSelectedColumn(),true);
		}
		public void delAllRow()
		{
			vett_rows=new ArrayList<MyHashMap>();
			super.fireTableRowsDeleted(0,TABLE.getRowCount());
			//aggiorna totali
			update_row_totals(null);
		}
		/**
		 * Recounts the footer from every row, whatever rowIndex is. For rows with 2, 3 and 1
		 * pieces and quantities 1.25, 2.5 and 3 it shows 3 rows, 6 pieces and 6.75, with pieces
		 * formatted without decimals and quantity with two.
		 */
		public void update_row_totals(Integer rowIndex)
		{
			int numrighe=table.getRowCount();
			double numpezzi=Globs.DEF_DOUBLE;
			double totquant=Globs.DEF_DOUBLE;
			for (int x=0;x<table.getRowCount();x++)
			{
				numpezzi+=table_model.getRowAt(x).getDouble("macmovsez_numpezzi");
				totquant+=table_model.getRowAt(x).getDouble("macmovsez_quantita");
			}
			lbl_vett.get("lbl_riep_numrighe").setText(""+numrighe);
			lbl_vett.get("lbl_riep_numpezzi").setText(Globs.convDouble(numpezzi,"###,##0",false));
			lbl_vett.get("lbl_riep_totquant").setText(Globs.convDouble(totquant,"###,##0.00",false));
	    }
	    /**
	     * Editing is refused for every cell in view mode and for every cell of an evaded row;
	     * otherwise ABIL_COLS decides, which opens only Peso, Data Scad. and Data Cong.
	     */
	    public boolean isCellEditable(int rowIndex, int columnIndex) 
	    {
	    	if(modedlg==MODEDLG_VIS)
	    		return false;
	    	//è evasa?
	    	if(!Globs.checkNullEmptyDate(vett_rows.get(rowIndex).getDateDB("macmovsez_evas_docdate")))
	    		return false;
			return table.lp.ABIL_COLS[columnIndex];
	    }
	    /**
	     * Sorts the rows by the string form of the column when ORDER_COLS allows that column, then
	     * selects row 0 in that column.
	     */
	    public void ordinaRighe(final int columnIndex)
	    {
	    	if(table.lp.ORDER_COLS==null)
	    		return;
			if(columnIndex<0||columnIndex>=table.lp.ORDER_COLS.length)
				return;
			if(table.lp.ORDER_COLS[columnIndex]==false)
				return;
			
	    	if(vett_rows==null||vett_rows.size()==0)
	    		return;
	    	final String colname=getColName(columnIndex);
	    	if(Globs.checkNullEmpty(colname))
	    		return;
	    	// Values are compared as text, so "10" sorts before "9". An ORDER_SAVE value of 1
	    	// gives ascending order, 2 descending, and anything else compares all rows as equal,
	    	// which leaves the order unchanged because Collections.sort is stable.
	    	Collections.sort(vett_rows,new Comparator<MyHashMap>(){
	    		@Override
	    	    public int compare(MyHashMap o1, MyHashMap o2)
	    		{
	    			int c=0;
	    	    	if(table.ORDER_SAVE[columnIndex]==1)
	    	    		c=o1.getString(colname).compareTo(o2.getString(colname));
	    			else if(table.ORDER_SAVE[columnIndex]==2)
	    				c=o2.getString(colname).compareTo(o1.getString(colname));
	    	        return c;
	    	    }});
	    	super.fireTableDataChanged();
	        setSelectedCell(0,columnIndex,true);
	    }
	    /**
	     * Algoritmo di Euclide per il massimo comune divisore tra due numeri
	     */
	    private int gcd(int i, int j) 
	    {
		    return (j == 0) ? i : gcd(j, i % j);
	    }
	    /**
	     * Ruota circolarmente gli elementi di v compresi tra gli indici
	     * a (incluso) e b (escluso), spostandoli di shift posizioni.
		 * @param v
		 * @param a Indice iniziale dell'intervallo.
		 * @param b Indice finale (escluso) dell'intervallo.
		 * @param shift Numero di posizioni dello spostamento
		 */
		private void rotate(ArrayList<MyHashMap> v, int a, int b, int shift)
		{
	    	int size = b - a;
		    int r = size - shift;
		    int g = gcd(size, r);
		    for (int i = 0; i < g; i++)
		    {
		    	int to = i;
		    	MyHashMap tmp = v.get(a + to);// punto inizio
			    for (int from = (to + r) % size; from != i; from = (to + r) % size) 
			    {
			    	v.set(a + to, v.get(a + from));
				    to = from;
			    }
			    v.set(a + to, tmp);// fine
		    }
		}
		/**
		 * Sposta la selezione dalla posizione corrente alla nuova posizione specificata.
		 * @param start La riga iniziale della selezione
		 * @param end La riga finale
		 * @param to La posizione di dove la selezione deve essere spostata
		 */
		public void moveRow(int start, int end, int to)
		{
			int shift = to - start;
		    int first, last;
		    // For a move upward the shift is negative, and rotate moves each element left by that
		    // amount within to..end.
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
	}
    /**
     * Background load of the rows: builds the WHERE clause from rowsez or rowcnf, runs the query
     * on a helper thread that the progress panel can cancel, copies each record into the model,
     * and in done refreshes the table, the selection and the totals on the event thread.
     */
    class MyTaskListaSez extends SwingWorker<Object,Object>
	{
    	/**
    	 * Result of the load; the cancel listener sets it to RET_CANCEL from the event thread
    	 * while the query runs.
    	 */
    	private String ret=Globs.RET_OK;
		private DatabaseActions tab=null;
		/**
		 * Written by the helper query thread and read after join, which makes the assignment
		 * visible to this thread.
		 */
		private ResultSet rs=null;
    	public MyTaskListaSez()
    	{
			progress.init(0,100,0,true);
    	}
		@Override
		protected String doInBackground()
		{
			tab=new DatabaseActions(context,conn,"macmovsez",null);
		 	try
			{
		 		setMessage(1,"Aggiornamento lista sezioni...");
		 		// Conditions are collected with an "@AND" marker; the first marker later becomes
		 		// WHERE and the rest AND, so " @AND a = 1 @AND b = 2" becomes " WHERE a = 1 AND b
		 		// = 2".
		 		String where=Globs.DEF_STRING;
		 		//Carica i dettagli relativi alla tabella scelta...
		 		if(rowsez!=null)
		 		{
					// A rowsez that carries macmovcnf_datecnf gets the other filter: same lot and
					// product, section date from four months before the confezione date, not
					// evaded and not yet assigned to a confezione.
					if(!rowsez.containsKey("macmovcnf_datecnf"))
					{
						where+=" @AND macmovsez_dtsez = '"+rowsez.getDateDB("macmovsez_dtsez")+"'";
						where+=" @AND macmovsez_lotsez = '"+rowsez.getString("macmovsez_lotsez")+"'";
						where+=" @AND macmovsez_codepro = '"+rowsez.getString("macmovsez_codepro")+"'";
					}
					else//controllo "alternativo" su confezioni..
					{
						// The time is cleared so that the lower bound starts at midnight;
						// Calendar.add then steps back four months and clamps the day when the
						// target month is shorter, so a day-31 date falling in a 30-day month
						// becomes day 30.
						Calendar calprec=Globs.chartocalendar(rowsez.getDateDB("macmovcnf_datecnf"));
						calprec.set(Calendar.HOUR_OF_DAY,Globs.DEF_INT);
						calprec.set(Calendar.MINUTE,Globs.DEF_INT);
						calprec.set(Calendar.SECOND,Globs.DEF_INT);
						calprec.set(Calendar.MILLISECOND,Globs.DEF_INT);
						//prende le sezioni tra data conf -4mesi e oggi
						calprec.add(Calendar.MONTH,-4);
						String dateprec=Globs.calendartochar(calprec,Globs.DATE_DBS,Globs.TYPE_DATE);
						where+=" @AND macmovsez_dtsez >= '"+dateprec+"'";
						where+=" @AND macmovsez_lotsez = '"+rowsez.getString("macmovsez_lotsez")+"'";
						where+=" @AND macmovsez_codepro = '"+rowsez.getString("macmovsez_codepro")+"'";
						where+=" @AND macmovsez_evas_docdate = '"+Globs.DEF_DATE+"'";
						where+=" @AND macmovsez_cnf_code = '"+Globs.DEF_STRING+"'";
					}
		 		}
		 		else if(rowcnf!=null)
		 		{
		 			where+=" @AND macmovsez_cnf_code = '"+rowcnf.getString("macmovcnf_codepro")+"'";
					where+=" @AND macmovsez_cnf_date = '"+rowcnf.getDateDB("macmovcnf_datecnf")+"'";
					where+=" @AND macmovsez_cnf_prog = "+rowcnf.getInt("macmovcnf_progcnf");
		 		}
		 		else
		 			return Globs.RET_ERROR;
				// A non-empty search text adds an OR of LIKE conditions over every DATA_COLS
				// column.
				if(!txt_ricerca.getText().isEmpty())
		 		{
		 			String txtricerca=txt_ricerca.getText();
		 			// Text shaped like dd/mm/yyyy, with length 10 and slashes at positions 2 and
		 			// 5, is rearranged into the yyyy-mm-dd form, so "12/34/5678" becomes
		 			// "5678-34-12".
		 			if(txtricerca.length()==10 && txtricerca.charAt(2)=='/' && txtricerca.charAt(5)=='/')
		 				txtricerca=txtricerca.substring(6)+"-"+txtricerca.substring(3,5)+"-"+txtricerca.substring(0,2);
		 			// In the replacement string each backslash escapes the following quote, so
		 			// every single quote becomes two single quotes.
		 			txtricerca=txtricerca.replaceAll("'", "\\'\\'");
					where+=" @AND (";
					for(int x=0;x<table.lp.DATA_COLS.length;x++)
					{
						if(x==table.lp.DATA_COLS.length-1)
							where+=table.lp.DATA_COLS[x]+" LIKE '%"+txtricerca+"%')";
						else
							where+=table.lp.DATA_COLS[x]+" LIKE '%"+txtricerca+"%' OR ";
					}
				}
				where=where.replaceFirst("@AND","WHERE");
				where=where.replaceAll("@AND","AND");
				// SELECT * plus three aliases whose names are in DATA_COLS: the names of the birth
				// and fattening farms, joined as Clifor.TYPE_FOR, and cliforsez_ragsoc as "code -
				// name", or an empty string when no customer matches. The LEFT JOINs keep section
				// rows that have no match.
				final String query="SELECT *,"+
							"allevnasc.clifor_ragsoc"+" AS allevnasc_ragsoc,"+
							"allevingr.clifor_ragsoc"+" AS allevingr_ragsoc,"+
							"CASE WHEN cliforsez.clifor_code IS NOT NULL THEN CONCAT(cliforsez.clifor_code,' - ',cliforsez.clifor_ragsoc)"+
							"ELSE '' END AS cliforsez_ragsoc"+
							" FROM macmovsez"+
							" LEFT JOIN anacap ON anacap_specie = macmovsez_specie"+
							" AND anacap_codcapo = macmovsez_codcapo"+
							" AND anacap_anno = macmovsez_anno"+
							" AND anacap_numint = macmovsez_numint"+
							" LEFT JOIN macspecie ON macspecie_code = anacap_specie"+
							" LEFT JOIN maccatspe ON maccatspe_codespecie = anacap_specie"+
							" AND maccatspe_codecatspe = anacap_catspec"+
							" LEFT JOIN macsezioni ON macsezioni_codespecie = anacap_specie"+
							" AND macsezioni_codecatspe = anacap_catspec"+
							" LEFT JOIN anapro ON anapro_code = macmovsez_codepro"+
							" LEFT JOIN clifor AS allevnasc ON allevnasc.clifor_codetype = "+Clifor.TYPE_FOR+" AND allevnasc.clifor_code = anacap_allevnasc"+
							" LEFT JOIN clifor AS allevingr ON allevingr.clifor_codetype = "+Clifor.TYPE_FOR+" AND allevingr.clifor_code = anacap_allevingr"+
							" LEFT JOIN clifor AS cliforsez ON cliforsez.clifor_codetype = macmovsez_clifortype AND cliforsez.clifor_code = macmovsez_cliforcode"+
							where+" ORDER BY macmovsez_codepro";
				// The query runs on its own thread while this worker waits in join, and meanwhile
				// the cancel listener can call cancel on tab.ps_query.
				Thread t=new Thread(new Runnable() {
							public void run() {
								rs=tab.selectQuery(query);}});
				// Earlier listeners are removed so that repeated loads do not stack cancel
				// handlers on the shared button.
				for(ActionListener act:progress.btn_annulla.getActionListeners())
					progress.btn_annulla.removeActionListener(act);
				progress.btn_annulla.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent e) 
					{
						// Clicks after a confirmed cancel are ignored, and the listener also
						// removes itself once cancel is confirmed.
						if(progress.isCancel())
							return;
						Object[] opt={"    Si    ","    No    "};
						int retmsg=Globs.optbox(context,"Attenzione",
								"Confermi l'annullamento dell'operazione?",
								JOptionPane.WARNING_MESSAGE,JOptionPane.YES_OPTION, null,opt, opt[1]);
						if(retmsg!=JOptionPane.YES_OPTION)
							return;
						progress.btn_annulla.removeActionListener(this);
						progress.setCancel(true);
						try 
						{
							// Cancels the running statement; the worker sees isCancel after join
							// and returns RET_CANCEL.
							tab.ps_query.cancel();
							ret=Globs.RET_CANCEL;
						}
						catch(SQLException ex) 
						{
							Globs.gest_errore(null,ex,true,false);
						}
					}
				});
				t.start();
				try
				{
					// An interrupt while waiting is treated as a cancel.
					t.join();
				} 
				catch (InterruptedException ex) 
				{
					return Globs.RET_CANCEL;
				}
				if(progress.isCancel())
					return Globs.RET_CANCEL;
				// A null result set means selectQuery returned nothing usable, which ends the load
				// with RET_NODATA.
				if(rs==null)
					return Globs.RET_NODATA;
		 		MyHashMap values=null;
		 		// last, getRow and first count the records for the progress bar; JDBC allows these
		 		// moves only on a scrollable result set.
		 		rs.last();
				int totrecords=rs.getRow();
		 		progress.init(0,totrecords,0,false);
				rs.first();
				int cont=0;
				while(!rs.isAfterLast())
				{
					if(progress.isCancel())
						return Globs.RET_CANCEL;
					cont=rs.getRow();
					progress.setval(cont);
					setMessage(1,"Elaborazione Record "+cont+" di "+totrecords);
					// The percentage uses integer division: record 3 of 8 gives 300/8 = 37 %.
					setMessage(2,(cont*100/totrecords)+" %");
					values=new MyHashMap();
					// Copies the current record's columns into a new map, which is appended to the
					// model without a table event.
					values.putRowRS(rs,false);
					table_model.addRow(false,null,values);
					rs.next();
				}
		 	}
		 	catch(Exception e)
			{
				// Any exception is shown through gest_errore; the finally block then closes the
				// resources and ret is returned as it stood.
				Globs.gest_errore(context,e,true,true);
			}
			finally 
		    {
		        try 
		        {
		            // Closes the result set and the DatabaseActions on every path, including
		            // cancel returns.
		            if(rs!=null)rs.close();
		            if(tab!=null)tab.close();
		        } catch (SQLException e)
		        {
		            e.printStackTrace();
		        }
		    }
		 	return ret;
		}
		// Can safely update the GUI from this method.
		@Override protected void  done()
		{
			// Runs after every outcome of the load: closes the progress panel, refreshes the whole
			// table, selects row 0, column 0 and recomputes the totals. The returned string is
			// fetched but not used to pick a message.
			setMessage(3,null);
			String ret=null;
			try 
			{
				ret=(String)get();
			}
			catch (InterruptedException ex) 
			{
				ex.printStackTrace();
			} 
			catch (ExecutionException ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				table_model.fireTableDataChanged();
				table_model.setSelectedCell(0,0,true);
				table_model.update_row_totals(null);
			}
		}
		/**
		 * Mode 0 sets the title, 1 the message, 2 the count, and 3 closes the panel; any other
		 * mode does nothing.
		 */
		public void setMessage(int mode,String str)
		{
	        switch(mode)
	        {
	            case 0://Title
	                progress.setmex(0,str);
	                break;
	            case 1://Message
	                progress.setmex(1,str);
	                break;
	            case 2://Count
	                progress.setmex(2,str);
	                break;
	            case 3://Finish
	                progress.finish();
	                break;
	        }
	    }
	}
    /**
     * Background removal of the sections of one animal: it refuses when any matching row is
     * evaded, otherwise calls GlobsMac.annulla_macmovsez, and in done reports the result and
     * refreshes the table.
     */
    class MyTaskDelSez extends SwingWorker<Object,Object>
	{
		private MyHashMap rowsel=null;
		public MyTaskDelSez(MyHashMap rowsel)
    	{
			this.rowsel=rowsel;
			progress.init(0,100,0,true);
    	}
		@Override
		protected String doInBackground()
		{
			setMessage(1,"Esecuzione operazioni...");
			String ret=Globs.RET_OK;
		    ResultSet rs=null;
		 	try
			{
		 		if(rowsel==null || rowsel.isEmpty())
		 			return Globs.RET_ERROR;
		 		// The key identifies the sections through specie, codcapo, anno, numint, section
		 		// date and progmov, taken from the selected row.
		 		MyHashMap keys=new MyHashMap();
		 		keys.put("macmovsez_specie",rowsel.getString("macmovsez_specie"));
		 		keys.put("macmovsez_codcapo",rowsel.getString("macmovsez_codcapo"));
		 		keys.put("macmovsez_anno",rowsel.getString("macmovsez_anno"));
		 		keys.put("macmovsez_numint",rowsel.getInt("macmovsez_numint"));
		 		keys.put("macmovsez_dtsez",rowsel.getDateDB("macmovsez_dtsez"));
		 		keys.put("macmovsez_progmov",rowsel.getInt("macmovsez_progmov"));
		 		//controlla se evaso...
		 		DatabaseActions tab_mov=new DatabaseActions(context,conn,"macmovsez",gl.applic);
		 		// The key values become equality conditions of the select on macmovsez.
		 		tab_mov.where.putAll(keys);
		        rs=tab_mov.select();
		        if(rs!=null)
		        {
		        	boolean check_evad=false;
		        	// One evaded row, with a non-empty evas_docdate, is enough to stop the whole
		        	// removal with RET_CANCEL after a warning.
		        	while(!rs.isAfterLast())
			        {
		        		if(!Globs.checkNullEmptyDate(rs.getString("macmovsez_evas_docdate")))
		        		{
		        			check_evad=true;
		        			break;
		        		}
		        		rs.next();
			        }
		        	if(check_evad)
		        	{
		        		Globs.mexbox(context, "Attenzione", "Le sezioni relative al capo risultano evase, non è possibile eliminarle!", JOptionPane.WARNING_MESSAGE);
						return Globs.RET_CANCEL;
		        	}
		        	// A false result from annulla_macmovsez gives RET_ERROR.
		        	boolean err=GlobsMac.annulla_macmovsez(conn,context,gl,keys);
		        	if(!err)
		        		return Globs.RET_ERROR;
		        }
		        else
		        	return Globs.RET_NODATA;
		 	}
		 	catch(SQLException e)
			{
				Globs.gest_errore(context,e,true,false);
			}
			finally 
		    {
		        try 
		        {
		            if(rs!=null)rs.close();
		        } catch (SQLException e)
		        {
		            Globs.gest_errore(context,e,true,false);
		        }
		    }
		 	return ret;
		}
		// Can safely update the GUI from this method.
		@Override protected void  done()
		{
			// RET_OK and RET_NODATA get an information message, RET_CANCEL none, and any other
			// value an error message. The returns in the catch blocks still pass through the
			// finally block, which refreshes the table and the totals.
			setMessage(3,null);
			String ret=null;
			try 
			{
				ret=(String)get();
				if(ret.equals(Globs.RET_OK))
					Globs.mexbox(context,"Informazione","Operazione eseguita con successo!",JOptionPane.INFORMATION_MESSAGE);
		    	else if(ret.equals(Globs.RET_NODATA))
		        	Globs.mexbox(context,"Informazione","Sezioni da eliminare non trovate!",JOptionPane.INFORMATION_MESSAGE);
		    	else if(!ret.equals(Globs.RET_CANCEL))
		        	Globs.mexbox(context,"Informazione","Si sono verificati errori durante l'elaborazione!",JOptionPane.ERROR_MESSAGE);
		    			
			}
			catch (InterruptedException ex) 
			{
				Globs.gest_errore(context,ex,true,true);
				return;
			} 
			catch (ExecutionException ex)
			{
				Globs.gest_errore(context,ex,true,true);
				return;
			}
			finally
			{
				table_model.fireTableDataChanged();
				table_model.setSelectedCell(0,0,true);
				table_model.update_row_totals(null);
			}
		}
		public void setMessage(int mode,String str)
		{
	        switch(mode)
	        {
	            case 0://Title
	                progress.setmex(0,str);
	                break;
	            case 1://Message
	                progress.setmex(1,str);
	                break;
	            case 2://Count
	                progress.setmex(2,str);
	                break;
	            case 3://Finish
	                progress.finish();
	                break;
	        }
	    }
	}
	
    /**
     * Builds the heading, the button bar, the table with its editors, the totals box, the
     * Ok/Annulla bar and the progress panel; settaeventi and update_row_totals depend on the
     * components created here.
     */
    public void initialize()
	{
    	// The title depends on which of rowsez or rowcnf was given, with rowsez checked first.
    	if(rowsez!=null)
			setTitle(Lang.traduci("Dettaglio dei pezzi della sezione"));
		else if(rowcnf!=null)
			setTitle(Lang.traduci("Dettaglio sezioni della confezione"));
		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		// TOOLKIT_MODAL blocks input to every other window of the application while the dialog is
		// open.
		setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
		// TOTAL
		panel_total=new MyPanel(null,new BorderLayout(),null);
		getContentPane().add(panel_total);


		// TABLE
		panel_table=new MyPanel(panel_total,BorderLayout.CENTER,null,null);
		panel_table.setLayout(new BoxLayout(panel_table,BoxLayout.PAGE_AXIS));

		MyPanel panel_info=new MyPanel(panel_table,new FlowLayout(FlowLayout.CENTER,5,5),null);
		lbl_info=new MyLabel(panel_info,SwingConstants.LEFT,0,"",SwingConstants.LEFT,null);
		
		MyPanel panel_lista=new MyPanel(panel_table,null,"Lista dettagli");
		panel_lista.setLayout(new BoxLayout(panel_lista,BoxLayout.PAGE_AXIS));
		
				// CORPO FUNZIONI
		{
			MyPanel panel_funzlista=new MyPanel(panel_lista,new FlowLayout(FlowLayout.LEFT,5,5),null);
			panel_funzlista.setLayout(new BoxLayout(panel_funzlista,BoxLayout.LINE_AXIS));
					// CORPO RICERCA
			{
				// A local panel that shadows the field of the same name; the search controls are
				// built but hidden.
				MyPanel panel_ricerca=new MyPanel(panel_funzlista,new FlowLayout(FlowLayout.LEFT,5,5),null);
				lbl_ricerca=new MyLabel(panel_ricerca,1,0,"Ricerca riga",SwingConstants.RIGHT,null);
				txt_ricerca=new MyTextField(panel_ricerca,30,"W060","Ricerca il testo nelle righe");
				btn_ricerca=new MyButton(panel_ricerca,0,0,null,null,"Cerca il record successivo",0);
				btn_ricerca.setFocusable(false);
				panel_ricerca.setVisible(false);
			}
					// CORPO TASTI
			{
				MyPanel panel_tastilista=new MyPanel(panel_funzlista,new FlowLayout(FlowLayout.LEFT,0,0),null);
				panel_tastilista.setLayout(new BoxLayout(panel_tastilista,BoxLayout.LINE_AXIS));
				int btn_height=18;
				int btn_width=btn_height;
				{
					MyPanel panel_tastilista_sx=new MyPanel(panel_tastilista,new FlowLayout(FlowLayout.LEFT,2,2),null);
					btn_corpo_lis=new MyButton(panel_tastilista_sx,btn_height,btn_width,"binocolo.png",null,"Visualizza la lista relativa alla colonna selezionata",-10);
					btn_corpo_lis.setFocusable(false);
					btn_corpo_del=new MyButton(panel_tastilista_sx,btn_height,btn_width,"segno_meno.png",null,"Elimina la riga selezionata",-50);
					btn_corpo_del.setFocusable(false);
					// The delete button exists for its listener but is hidden.
					btn_corpo_del.setVisible(false);
					btn_corpo_bil=new MyButton(panel_tastilista_sx,btn_height,btn_width,"bilancia2_blu.png",null,"Visualizza il popup per effettuare le pesate (F8)",-50);
					btn_corpo_bil.setFocusable(false);
				}
				{
					MyPanel panel_tastilista_dx=new MyPanel(panel_tastilista,new FlowLayout(FlowLayout.RIGHT,2,2),null);
					btn_corpo_etc_layout=new MyButton(panel_tastilista_dx,btn_height,btn_width,"search_r.png",null,"Ricerca Layout di Stampa",0);
					// Hidden holder of the chosen layout code; label printing reads it and the
					// layout button and the constructor fill it.
					txt_corpo_etc_layout=new MyTextField(panel_tastilista_dx,10,null,null);
					txt_corpo_etc_layout.setVisible(false);
					// Shows Lis_Toolbar.NO_LAYOUT until a layout is restored or chosen.
					lbl_corpo_etc_layout=new MyLabel(panel_tastilista_dx,1,30,Lis_Toolbar.NO_LAYOUT,SwingConstants.CENTER,Globs.LBL_BORD_1);
					btn_corpo_etc=new MyButton(panel_tastilista_dx,btn_height,btn_width,"barcode.png",null,"Stampa le etichette relative alle righe selezionate (F8)",0);
					btn_corpo_etc.setFocusable(false);
				}
			}
		}
		// Crea la tabella
		ListParams lp_sez=new ListParams(null);
		lp_sez.LISTNAME="table_sezdett";
		// The four arrays have 15 entries each and index i of every array describes model column
		// i; changing a column means changing all four at the same position.
		lp_sez.LARGCOLS=new Integer[]{60,60,70,40,40,150,150,90,90,90,90,100,100,150,90};
		lp_sez.NAME_COLS=new String[]{"Progr.","Pezzi","Peso","Bil.","Etic.",
				"Allev. Nascita","Allev. Ingrasso",
				"Data Mac.","Lotto Mac.","Data Sez.","Lotto Sez.","Data Scad.","Data Cong.","Cliente",
				"Data Evasione"};
		// The keys must match the column names or aliases produced by the SELECT in
		// MyTaskListaSez, because getValueAt reads the rows by these keys.
		lp_sez.DATA_COLS=new String[]{"macmovsez_progmov","macmovsez_numpezzi","macmovsez_quantita","macmovsez_flagbil","macmovsez_flagetc",
				"allevnasc_ragsoc",
				"allevingr_ragsoc",
				"anacap_dtmac","macmovsez_lotmac","macmovsez_dtsez","macmovsez_lotsez","macmovsez_dtscaden",
				"macmovsez_dtcongel","cliforsez_ragsoc","macmovsez_evas_docdate"};
		// Only Peso (2), Data Scad. (11) and Data Cong. (12) are editable; the customer column
		// changes only through the list button and the Delete key.
		lp_sez.ABIL_COLS=new Boolean[]{false, false,true, false,false, false,false, false,false, false,false, true,true, false,false};
		
		// The row selection mode allows several ranges at once, which label printing relies on.
		table=new MyTableInput(gl,gc,lp_sez);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// The column model is replaced before the columns are created from the model, and
			// sizeColumns needs those columns to exist, so these steps must stay in this order.
			table_model=new MyTableCorpoModel(table);
			table.setModel(table_model);
			table_model_col=new MyTableInputColumns();
			table.setColumnModel(table_model_col);
			table.createDefaultColumnsFromModel();
			table_model.sizeColumns();
		
		JScrollPane panel_scroll=new JScrollPane(table);
		panel_scroll.setPreferredSize(new Dimension(800,230));
		panel_lista.add(panel_scroll);
		
		// getColIndex gives the model index, which is used here as the column position; the
		// quantity gets a numeric editor and the two dates get date editors.
		table.getColumnModel().getColumn(table_model.getColIndex("macmovsez_quantita")).setCellEditor(new MyTableTextFieldEditor(new MyTextField(null,10,"N006.N003",null)));
		table.getColumnModel().getColumn(table_model.getColIndex("macmovsez_dtscaden")).setCellEditor(new MyTableTextFieldEditor(new MyTextField(null,10,"date",null)));
		table.getColumnModel().getColumn(table_model.getColIndex("macmovsez_dtcongel")).setCellEditor(new MyTableTextFieldEditor(new MyTextField(null,10,"date",null)));

		MyPanel panel_corpo_riepil=new MyPanel(panel_lista,new FlowLayout(FlowLayout.LEFT,2,2),null);
		panel_corpo_riepil.setLayout(new BoxLayout(panel_corpo_riepil,BoxLayout.PAGE_AXIS));
		{
			// Values
			{
				// The totals box holds the labels that update_row_totals fills, under the keys it
				// looks up.
				pnl_vett.put("pnl_total",new MyPanel(panel_corpo_riepil,null,"Totali"));
					pnl_vett.get("pnl_total").setLayout(new BoxLayout(pnl_vett.get("pnl_total"),BoxLayout.PAGE_AXIS));
				pnl_vett.put("pnl_total_orizz",new MyPanel(pnl_vett.get("pnl_total"),null,null));
					pnl_vett.get("pnl_total_orizz").setLayout(new BoxLayout(pnl_vett.get("pnl_total_orizz"),BoxLayout.LINE_AXIS));
				{
					pnl_vett.put("pnl_total_sx",new MyPanel(pnl_vett.get("pnl_total_orizz"),new FlowLayout(FlowLayout.LEFT,2,2),null));
					lbl_vett.put("lbl_riep_numrighe_desc",new MyLabel(pnl_vett.get("pnl_total_sx"),1,0,"Numero Righe",SwingConstants.RIGHT,null));
					lbl_vett.put("lbl_riep_numrighe",new MyLabel(pnl_vett.get("pnl_total_sx"),1,10,"",SwingConstants.RIGHT,Globs.LBL_BORD_1));
				}
				{
					pnl_vett.put("pnl_total_dx",new MyPanel(pnl_vett.get("pnl_total_orizz"),new FlowLayout(FlowLayout.RIGHT,2,2),null));
					lbl_vett.put("lbl_riep_numpezzi_desc",new MyLabel(pnl_vett.get("pnl_total_dx"),1,0,"Totale Pezzi",SwingConstants.RIGHT,null));
					lbl_vett.put("lbl_riep_numpezzi",new MyLabel(pnl_vett.get("pnl_total_dx"),1,10,"",SwingConstants.RIGHT,Globs.LBL_BORD_1));
					lbl_vett.put("lbl_riep_totquant_desc",new MyLabel(pnl_vett.get("pnl_total_dx"),1,12,"Totale Quantità",SwingConstants.RIGHT,null));
					lbl_vett.put("lbl_riep_totquant",new MyLabel(pnl_vett.get("pnl_total_dx"),1,10,"",SwingConstants.RIGHT,Globs.LBL_BORD_1));
				}
			}
		}
		
		//  buttons
		MyPanel panel_tasti=new MyPanel(panel_table,new FlowLayout(FlowLayout.RIGHT,5,10),null);
		btn_conferma=new MyButton(panel_tasti,1,10,"si.png","Ok","Conferma i dati ed esci (F10)",20);
		btn_annulla=new MyButton(panel_tasti,1,10,"no.png","Annulla","Esci senza salvare le modifiche. (ESC)",0);
		// Annulla is hidden; Escape still closes the dialog with ret false.
		btn_annulla.setVisible(false);
		// Shared progress panel at the bottom of the dialog, driven by the background tasks.
		progress=new MyProgressPanel(null);
		panel_total.add(progress,BorderLayout.SOUTH);
	}
}
