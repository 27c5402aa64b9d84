/*
 * Shows a modal dialog that lists the pending schema changes for the general and company databases
 * and runs them one at a time. setAggiornamenti compares Database.DBGEN_VERSION and DBAZI_VERSION
 * with the versions stored through Tabdbs, and addTableAgg appends one table row per SQL command
 * for each missing version. The table model and the update task share the vett_agg list. The
 * update button starts UpdateTask, which executes each row's command on a connection chosen by the
 * row's type, writes the outcome back into the row and stops at the first error outside its
 * tolerated list. After a clean run, done() stores the new versions in tabdbs and sets the static
 * ret_agg that showDialog returns; leaving while any row is unmarked, or refusing the update,
 * releases the locks and ends the program.
 */
package program.db;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.DialogTypeSelection;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.SwingConstants;

import program.db.aziendali.Arcfel;
import program.db.aziendali.Clifor;
import program.db.aziendali.Tabdoc;
import program.db.generali.Lang;
import program.db.generali.Tabdbs;
import program.db.generali.Whatsappacc;
import program.fattelettr.Fattel;
import program.fattelettr.classi.fattura.FatturaElettronicaBodyType;
import program.fattelettr.classi.fattura.FatturaElettronicaType;
import program.globs.Gest_Color;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyProgressPanel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.globs.componenti.mytableinput.MyTableInput;
import program.utility.sendemail.Popup_Mail;
import program.utility.sendemail.SendEmail;

/**
 * The constructor builds, fills and shows the dialog. Because the dialog is modal, the constructor
 * returns only after the dialog is disposed, so showDialog can read ret_agg right after creating
 * the instance.
 */
public class DatabaseUpd extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Name of the list handed to ListParams. The other string constants are the keys of each row
	 * map and also the DATA_COLS entries, so getValueAt, setValueAt and addRowUpdate find cells
	 * through them.
	 */
	public static final String TABLE = "database_upd";
	public static final String TYPEDB = "typedb";
	public static final String TABNAME = "tabname";
	public static final String VERSION = "version";
	public static final String DATEAGG = "dateagg";
	public static final String COMMAND = "command";
	public static final String ESITO_BOOL = "esito_bool";
	public static final String ESITO_TEXT = "esito_text";
	public static final String NOTEAGG = "noteagg";
	
	/**
	 * Values stored under TYPEDB: rows for the general database carry 0 and rows for the company
	 * database carry 1. done() tests these values to decide which tabdbs version records to write.
	 */
	public static final int TYPEDB_GEN = 0;
	public static final int TYPEDB_AZI = 1;
	
	/**
	 * Parent window for message boxes and DatabaseActions, reachable from the inner classes and
	 * listeners, where this would mean the inner object.
	 */
	private JDialog context = this;
	/**
	 * Connection opened with the root user and password to the general database. UpdateTask runs
	 * rows for table licenze on it when their type is not the company one. It is closed in done(),
	 * when the update is refused and by the exit button.
	 */
	private Connection conn_lic = null;
	public String progname = "DatabaseUpd";
	/**
	 * Screen size, read once; sizeDialog caps and centers the dialog against it.
	 */
	private Dimension risoluzione = Toolkit.getDefaultToolkit().getScreenSize();
	private MyPanel panel_total = null;
	private MyButton btn_aggiorna = null;
	private MyButton btn_savelog = null;
	private MyButton btn_printlog = null;
	private MyButton btn_sendlog = null;
	private MyButton btn_uscita = null;
	private MyTextArea txa_log = null;
	private MyProgressPanel progress = null;
	private MyPanel panel_table = null;
	private MyTableInput table = null;
	private MyTableInputModel table_model = null;
	private MyPanel panel_ricerca = null;
	private MyLabel lbl_ricerca = null;
	private MyTextField txt_ricerca = null;
	private MyButton btn_ricerca = null;
	
	/**
	 * Static result that showDialog reads after the modal dialog closes. The constructor resets it
	 * to false. done() sets it true only after a run that ended with RET_OK, and verifica sets it
	 * back to false when a row is still unmarked.
	 */
	private static boolean ret_agg = true;
	/**
	 * Set when the user confirms the update; until then the send-log button does nothing.
	 */
	private boolean start_agg = false;
	/**
	 * MyTableInputModel.init makes this same list object the model's vett. Rows added through the
	 * model are therefore the rows that UpdateTask runs and verifica checks.
	 */
	public ArrayList<MyHashMap> vett_agg = null;
	/**
	 * Initial ESITO_TEXT of each row built by addRow, shown until the task writes an outcome.
	 */
	public static String NOEXEC = Lang.traduci("Non ancora eseguito.");
	
	/**
	 * Applies colours to this dialog's components and is also handed to the table.
	 */
	private Gest_Color gc = null;

	/**
	 * Runs the command rows off the event thread. doInBackground walks vett_agg in order and
	 * returns a RET_ value, which done() receives on the event thread. Rows never run in parallel,
	 * so a later row can rely on columns an earlier row created.
	 */
	class UpdateTask extends SwingWorker<Object, Object> {
		/**
		 * Connection chosen for the current row, reassigned on each pass of the loop.
		 */
		private Connection conn = null;
		/**
		 * One timer per row. It is cancelled before the next row's timer is created and again in
		 * done(), so the elapsed-time text follows the current row.
		 */
		private Timer timer = null;
		
		public UpdateTask() {
		}

		// This is run on a separate thread.
		@Override
		protected String doInBackground() {
			// Stays RET_OK unless an early return happens. A tolerated SQL error leaves it
			// unchanged, so such a run still counts as successful.
			String ret = Globs.RET_OK;
			setMessage(2, "Attendere prego...");
			setMessage(1, "Aggiornamento tabelle...");
			// Rows run in table order. The first failing row returns at once, so every row after
			// it keeps its NOEXEC text and a false outcome.
			for (int x = 0; x < vett_agg.size(); x++) {
				
				MyHashMap row_info = vett_agg.get(x);
				// A null entry is skipped, and its outcome is left as it was.
				if (row_info == null)
					continue;
				
				if (timer != null)
					timer.cancel();
				timer = new Timer();
				// Counts timer ticks. The first tick fires at once because the delay is 0, so the
				// display starts at 00:01. After 75 ticks sec has wrapped once and the text reads
				// 01:15.
				class MyTimerTask extends TimerTask {
					private int min = 0;
					private int sec = 0;
					
					@Override
					public void run() {
						sec++;
						if (sec == 60) {
							sec = 0;
							min++;
						}
						setMessage(1, "Aggiornamento tabella " + row_info.getString(TABNAME) + ": Tempo trascorso " +
								String.format("%02d:%02d", min, sec));
					}
					
					/**
					 * Read by the task thread when it writes the row's final message, giving the
					 * elapsed time at that moment.
					 */
					public String getTime() {
						return String.format("%02d:%02d", min, sec);
					}
				}
				MyTimerTask ttask = new MyTimerTask();
				// Starts immediately and repeats every 1000 ms.
				timer.schedule(ttask, 0, 1000);
				
				// Selecting the row scrolls the table to the row being processed. Like every change
				// to the table and the progress panel, it runs on the event thread.
				final int row = x;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						table_model.setSelectedCell(row, 0, false);
					}
				});
				// Checked before the row's command runs. A cancelled run marks the current row as
				// interrupted and returns RET_CANCEL, which done() treats like any other failure.
				if (progress.isCancel()) {
					addRowUpdate(x, "Errore: Operazione interrotta dall'utente.", false);
					return Globs.RET_CANCEL;					
				}
				try {
					// Picks the connection for the row. A type equal to Database.DBAZI goes to
					// CONN_DBAZI. Otherwise the table name licenze, compared ignoring case,
					// selects conn_lic, and everything else runs on CONN_DBGEN. For example, a
					// general row for table utenti runs on CONN_DBGEN.
					conn = Globs.DB.CONN_DBGEN;
					if (row_info.getInt(TYPEDB).equals(Database.DBAZI))
						conn = Globs.DB.CONN_DBAZI;
					else if (row_info.getString(TABNAME).equalsIgnoreCase("licenze"))
						conn = conn_lic;

					Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					// An empty command runs nothing and the row is marked completed. Two marker
					// strings are not SQL: ###PROC### runs altreProcAgg with the row's version,
					// and #WAIT# pauses this thread for ten seconds. Any other text is executed as
					// an update statement.
					if (!row_info.getString(COMMAND).isEmpty()) {
						if (row_info.getString(COMMAND).equals("###PROC###")) {
							// A false result from the procedure marks the row failed and ends the
							// run with RET_ERROR.
							if (!altreProcAgg(row_info.getInt(VERSION))) {
								ret = "Errore in esecuzione della procedura!"; 
								addRowUpdate(x, ret, false);
								return Globs.RET_ERROR;								
							}
						}
						else if (row_info.getString(COMMAND).equals("#WAIT#")) {
							// An interrupt during the pause is only printed; the row is still
							// marked completed.
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						else
							stmt.executeUpdate(row_info.getString(COMMAND));
					}
					// Reached after a successful command, procedure, pause or empty command. The
					// elapsed time comes from this row's timer task.
					addRowUpdate(x, "Aggiornamento completato correttamente. Tempo impiegato: " + ttask.getTime(), true);
				} catch (SQLException e) {
					System.out.println("Errore = " + e.getErrorCode() + "-" + e.getMessage());
					// The listed codes mark the row true with a no-change message, and the loop
					// moves on to the next row. For example, repeating an ADD COLUMN whose column
					// already exists raises 1060 and does not stop the update. Any other code
					// fails the row and ends the run with RET_ERROR.
					if (e.getErrorCode() != 1051 &&		// TABELLA NON ESISTENTE
						e.getErrorCode() != 1054 &&		// COLONNA NON ESISTENTE
						e.getErrorCode() != 1060 &&		// COLONNA ESISTENTE
						e.getErrorCode() != 1061 &&		// CHIAVE ESISTENTE
						e.getErrorCode() != 1091 &&		// CAMPO O CHIAVE MANCANTE IN FASE DI CANCELLAZIONE
						e.getErrorCode() != 1142 &&		// COMANDO NON CONSENTITO SULLA TABELLA
						e.getErrorCode() != 1146) {		// TABELLA NON ESISTENTE
						e.printStackTrace();
						ret = e.getMessage();
						addRowUpdate(x, "Errore: " + e.getMessage(), false);
						return Globs.RET_ERROR;
					}
					addRowUpdate(x, "Nessuna modifica effettuata: " + e.getMessage(), true);
				}
			}
			return ret;
		}

		// Can safely update the GUI from this method.
		@Override
		protected void done() {
			// Stops the last row's timer before the progress panel is finished, so no further
			// ticks are scheduled.
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;				
			}
			// Finishes the progress panel through the same event-thread path the worker uses.
			setMessage(3, null);
			try {
				// get() returns the RET_ value from doInBackground. An exception thrown there
				// arrives as ExecutionException and is reported as a failed update.
				String ret = (String) get();
				// Only RET_OK counts as success. RET_ERROR, RET_CANCEL and null all take the error
				// branch, which sets ret_agg to false.
				if (ret != null && ret.equals(Globs.RET_OK)) {
					DatabaseActions tab = null;
					boolean check_dbgen = false;
					boolean check_dbazi = false;
					// Scans every row to learn which databases had pending changes, so only their
					// version records are written.
					for (int x = 0; x < vett_agg.size(); x++) {
						if (vett_agg.get(x).getInt(TYPEDB).equals(TYPEDB_GEN))
							check_dbgen = true;
						if (vett_agg.get(x).getInt(TYPEDB).equals(TYPEDB_AZI))
							check_dbazi = true;
					}
					if (check_dbgen) {
						// Stores the general database's new version in tabdbs, with tabdbs_name as
						// the where key, through an insert with Globs.DB_ALL. A failed write only
						// shows a message; the success message after it still appears.
						tab = new DatabaseActions(context, Globs.DB.CONN_DBGEN, "tabdbs", progname, false, false, false);
						tab.values.put("tabdbs_name", Database.DBGEN_NAME);
						tab.values.put("tabdbs_version", Database.DBGEN_VERSION);
						tab.values.put("tabdbs_dateagg", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
						tab.where.put("tabdbs_name", Database.DBGEN_NAME);
						if (!tab.insert(Globs.DB_ALL))
							Globs.mexbox(context, "Errore", "Errore durante l'aggiornamento della versione nella tabella dei database. Contattare l'amministratore del sistema", JOptionPane.ERROR_MESSAGE);
					}
					if (check_dbazi) {
						// Same record for the company database. It is also kept in the general
						// database's tabdbs, under the company database name.
						tab = new DatabaseActions(context, Globs.DB.CONN_DBGEN, "tabdbs", progname, false, false, false);
						tab.values.put("tabdbs_name", Globs.DB.DBAZI_NAME);
						tab.values.put("tabdbs_version", Database.DBAZI_VERSION);
						tab.values.put("tabdbs_dateagg", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
						tab.where.put("tabdbs_name", Globs.DB.DBAZI_NAME);
						if (!tab.insert(Globs.DB_ALL))
							Globs.mexbox(context, "Errore", "Errore durante l'aggiornamento della versione nella tabella dei database. Contattare l'amministratore del sistema", JOptionPane.ERROR_MESSAGE);
					}
					Globs.mexbox(context, "Aggiornamento", "Aggiornamento eseguito correttamente.", JOptionPane.INFORMATION_MESSAGE);
					ret_agg = true;
				}
				else {
					Globs.mexbox(context, "Errore", "Si sono verificati degli errori durante la procedura di aggiornamento. Contattare l'amministratore del sistema", JOptionPane.ERROR_MESSAGE);
					ret_agg = false;
				}
			} catch (InterruptedException e1) {
				// An interrupted wait prints the trace and shows no message, and ret_agg keeps the
				// value it already had.
				e1.printStackTrace();
			} catch (ExecutionException e1) {
				e1.printStackTrace();
				Globs.mexbox(context, "Errore", "Si sono verificati degli errori durante la procedura di aggiornamento. Contattare l'amministratore del sistema", JOptionPane.ERROR_MESSAGE);
			}	
			finally {
				// These buttons are enabled after success, failure or an exception of the run, so
				// the log can be saved, printed or sent, and the dialog left.
				btn_savelog.setEnabled(true);
				btn_sendlog.setEnabled(true);
				btn_printlog.setEnabled(true);
				btn_uscita.setEnabled(true);
				// conn_lic is closed here after every run, whatever the outcome.
				Globs.DB.disconnetti(conn_lic, false);
			}
		}

		/**
		 * Queues progress changes on the event thread, so the worker thread never touches the
		 * panel directly. Modes 0 to 2 set the message with that index, and mode 3 finishes the
		 * panel and ignores str. Any other mode does nothing.
		 */
		public void setMessage(final int mode, final String str) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					switch (mode) {
						case 0 : progress.setmex(0, str); break;
						case 1 : progress.setmex(1, str); break;
						case 2 : progress.setmex(2, str); break;
						case 3 : progress.finish(); break;
					}
				}
			});
		}
	}
	
	/**
	 * Table model over a list of row maps. Column i is described by three ListParams arrays read
	 * at the same index: NAME_COLS for the header, DATA_COLS for the map key and LARGCOLS for the
	 * width. These arrays must keep the same length and order.
	 */
	class MyTableInputModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
	    private MyTableInput TABLE = null;
	    private ArrayList<MyHashMap> vett = null;
	    
	    /**
	     * Registers itself as the table's model at once; a null table skips that step.
	     */
	    public MyTableInputModel(MyTableInput table) {
			TABLE = table;
			if (TABLE != null)
				TABLE.setModel(this);
		}
	        
	    /**
	     * Must run before any addRow: addRow appends to vett, and vett stays null until this
	     * point. The column and dialog sizes are computed here, while the list is still empty.
	     */
	    public void init() {
	    	vett = vett_agg;
	    	sizeColumns();
	    	sizeDialog();
	    }
	    
	    /**
	     * When LARGFORM is 0, the width is the sum of the column widths plus 50; with the widths
	     * set in initialize that is 5×90 + 2×500 + 50 = 1500. A width larger than the screen
	     * becomes 80 percent of it; a 1366-pixel screen gives 1366 - 273 = 1093. The height is 500
	     * for 20 or more rows. Below 20 rows it is 450 plus one row height per row and one more,
	     * or four row heights when the table is empty. The dialog is then centered on the screen.
	     */
	    public void sizeDialog() {
	    	int fWidth = 500;
	    	int fHeight = 500;

	    	if (TABLE.lp.LARGFORM == 0) {
	    		fWidth = 0;
	    		for (int x = 0; x < table.getColumnModel().getColumnCount(); x++)
	    			fWidth += table.getColumnModel().getColumn(x).getWidth();
	    		fWidth += 50;
	    	}
	    	else
	        	fWidth = TABLE.lp.LARGFORM;
	        
	    	if (fWidth > risoluzione.width) 
				fWidth = risoluzione.width - (risoluzione.width * 20/100);
	        
	    	int tmp_fixheight = 450;
	    	if (table.getRowCount() < 20) {
				if (table.getRowCount() == 0)
					fHeight = tmp_fixheight + (table.getRowHeight() * 4);
	    		else
					fHeight = tmp_fixheight + (table.getRowHeight() * (table.getRowCount() + 1));
	    	}
	        
	    	int x = (risoluzione.width - fWidth) / 2;
			int y = (risoluzione.height - fHeight) / 2;
			context.setBounds(x, y, fWidth, fHeight);
	    }
	    
		/**
		 * Sets each column's minimum, current and preferred width to its LARGCOLS entry;
		 * sizeDialog then adds up these widths.
		 */
		public void sizeColumns() {
			for (int x = 0; x < TABLE.getColumnModel().getColumnCount(); x++) {
				TABLE.getColumnModel().getColumn(x).setMinWidth(TABLE.lp.LARGCOLS[x]);
				TABLE.getColumnModel().getColumn(x).setWidth(TABLE.lp.LARGCOLS[x]);
				TABLE.getColumnModel().getColumn(x).setPreferredWidth(TABLE.lp.LARGCOLS[x]);
			}
		}
	    
	    @Override
	    public int getColumnCount() {
	        // The column count follows NAME_COLS; DATA_COLS and LARGCOLS are read with the same
	        // column indexes.
	        return TABLE.lp.NAME_COLS == null ? 0 : TABLE.lp.NAME_COLS.length;
	    }
	 
	    @Override
	    public int getRowCount() {
	        // Before init the model reports zero rows.
	        return vett == null ? 0 : vett.size();
	    }
	    
	    /**
	     * Returns null for an index outside the list instead of throwing.
	     */
	    public MyHashMap getRowAt(int index) {
	    	if (index >= 0 && index < vett.size())
	    		return vett.get(index);
	    	else
	    		return null;
	    }

	    /**
	     * findColumn matches the header names in NAME_COLS, such as Esito, and returns -1 when
	     * none match. getColIndex below matches the map keys in DATA_COLS instead.
	     */
	    public Integer getColIndexModel(String columnName) {
	    	int columnIndex = -1;
	    	columnIndex = super.findColumn(columnName);
	    	return columnIndex;
	    }

	    /**
	     * Returns -1 for a key that is not a column; addRowUpdate passes the result straight to
	     * setValueAt.
	     */
	    public Integer getColIndex(String columnName) {
	    	int columnIndex = -1;
	    	for (int x = 0; x < TABLE.lp.DATA_COLS.length; x++) {
	    		if (TABLE.lp.DATA_COLS[x].equals(columnName)) {
	    			columnIndex = x;
	    			break;
	    		}
	    	}
	    	return columnIndex;
	    }

	    public String getColName(int columnIndex) {
	    	return TABLE.lp.DATA_COLS[columnIndex];
	    }

	    /**
	     * The class comes from the first row's value under the column's key, and the table renders
	     * cells according to it. An Integer version gives Integer.class and a Boolean outcome
	     * gives Boolean.class. A missing key, a null value or an empty list gives Object.
	     */
	    @Override
	    public Class getColumnClass(int columnIndex) {
	    	if (vett == null)
	    		return Object.class;
	        
	    	if (vett.size() > 0 && vett.get(0).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
	    		if (vett.get(0).get(TABLE.lp.DATA_COLS[columnIndex]) != null)
	    			return vett.get(0).get(TABLE.lp.DATA_COLS[columnIndex]).getClass();
				else
					return Object.class;
			}
			else
	    		return Object.class;	        
	    }
	    
		@Override
		public String getColumnName(int columnIndex) {
			return TABLE.lp.NAME_COLS[columnIndex];
		}

		/**
		 * An out-of-range row or column is ignored. Otherwise exactly one cell is selected and
		 * scrolled into view; focustable also moves keyboard focus to the table.
		 */
		public void setSelectedCell(int row, int col, boolean focustable) {
			if (row < 0 || row >= TABLE.getRowCount())
				return;
			if (col < 0 || col >= TABLE.getColumnCount())
				return;
				
			if (focustable)
				TABLE.requestFocusInWindow();
			TABLE.setRowSelectionInterval(row, row);
			TABLE.setColumnSelectionInterval(col, col);
			TABLE.scrollRectToVisible(TABLE.getCellRect(row, col, false));			
		}

		/**
		 * Searches for the literal text, ignoring case; Pattern.quote makes regex characters match
		 * as plain characters. The scan starts at the row after the selected one and wraps around.
		 * With 5 rows and row 2 selected, rows 3, 4, 0, 1 and 2 are checked in that order; with
		 * nothing selected the scan starts at row 1. The first matching cell is selected, and no
		 * match leaves the selection unchanged.
		 */
		public void searchText(String text) {
			if (TABLE.getRowCount() == 0)
				return;

			boolean trovato = false;
			int rowIndex = TABLE.getSelectedRow();
			if (rowIndex == -1)
				rowIndex = 0;
			if (rowIndex + 1 < TABLE.getRowCount())
				rowIndex++;
			else
				rowIndex = 0;
			int findrow = rowIndex;
			int findcol = 0;

			while(true) {
				for (findcol = 0; findcol < TABLE.getColumnCount(); findcol++) {
					String strtable = String.valueOf(TABLE.getValueAt(findrow, findcol));
					if (strtable != null) {
						Matcher search = Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE).matcher(strtable);
						if (search.find()) {
							trovato = true;
							break;
						}
					}
				}
				if (trovato)
					break;
				findrow++;
				if (findrow == TABLE.getRowCount())
					findrow = 0;
				// Stops when the scan is back at its starting row, so each row is checked once.
				if (findrow == rowIndex)
					break;
			}
			if (trovato) {
				setSelectedCell(findrow, findcol, false);
			}
		}

	    /**
	     * Rows past the end of the list read as empty text, and a missing key or null value gives
	     * null. The type column shows Aziendale for TYPEDB_AZI and Generale for any other value.
	     * The date column is converted by Globs.convdate with DATE_VIS, and all other values are
	     * returned unchanged.
	     */
	    @Override
	    public Object getValueAt(int rowIndex, int columnIndex) {
	    	Object ret = null;
	    	
	    	if (rowIndex >= vett.size())
	    		return "";	    	
	    	
	    	if (vett.get(rowIndex).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
	    		
	    		Object value = vett.get(rowIndex).get(TABLE.lp.DATA_COLS[columnIndex]);
				Integer int_val = 0;
				Double double_val = Globs.DEF_DOUBLE;
				String str_val = "";
				
	        	if (value != null) {
	        		if (getColName(columnIndex).equalsIgnoreCase(TYPEDB)) {
	        			ret = "Generale";
	        			if (vett.get(rowIndex).getInt(TYPEDB).equals(TYPEDB_AZI))
	        				ret = "Aziendale";
	        		}
					else if (getColName(columnIndex).equalsIgnoreCase(DATEAGG)) {
						ret = Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE, vett.get(rowIndex).getString(DATEAGG));							
					}
					else {
		        		ret = value;
						if (value instanceof Integer) {
							int_val = (Integer) value;
							str_val = String.valueOf(int_val);
							ret = int_val;
						}
						else if (value instanceof Double) {
							double_val = (Double) value;
							str_val = String.valueOf(double_val);
							ret = double_val;
						}
						else if (value instanceof String) {
							str_val = (String) value;
							ret = str_val;
						}
	        		}
	        	}
	    	}
	        return ret;
	    }

        /**
         * Writes into the row map only when the row exists, but always fires a full data change
         * and reselects the cell. Each call therefore repaints the whole table and moves the
         * selection.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        	if (rowIndex < vett.size())
        		vett.get(rowIndex).put(getColName(columnIndex), aValue);
            super.fireTableDataChanged();
        	setSelectedCell(rowIndex, columnIndex, false);
			TABLE.requestFocusInWindow();
        }

        /**
         * Builds a row with outcome false and text NOEXEC and appends it to vett, which is
         * vett_agg after init. addTableAgg calls it once per command, so the table order is the
         * run order.
         */
        public void addRow(Integer typedb, String tabname, String dateagg, Integer version, String command, String noteagg) {
    		MyHashMap row = new MyHashMap();
    		row.put(TYPEDB, typedb);
    		row.put(TABNAME, tabname);
    		row.put(DATEAGG, dateagg);
    		row.put(VERSION, version);
    		row.put(COMMAND, command);
    		row.put(ESITO_BOOL, false);
    		row.put(ESITO_TEXT, NOEXEC);
    		row.put(NOTEAGG, noteagg);
			vett.add(row);
			super.fireTableRowsInserted(vett.size(), vett.size());  
			TABLE.requestFocusInWindow();
        }
        
        /**
         * A row index past the end removes nothing, but the deletion event is still fired.
         */
        public void delRow(int rowIndex) {
        	if (rowIndex < vett.size())
	    		vett.remove(rowIndex); 
        	super.fireTableRowsDeleted(rowIndex, rowIndex);
        }

        /**
         * Replaces vett with a new list. From then on the model no longer shares vett_agg, and
         * rows added later are not seen by UpdateTask or verifica.
         */
        public void delAllRow() {
    		vett = new ArrayList<MyHashMap>();
			super.fireTableDataChanged();
        }
    	
        /**
         * A cell is editable only when its column has an editor set in the column model. Negative
         * rows and a null list are never editable.
         */
        @Override
    	public boolean isCellEditable(int rowIndex, int columnIndex) {
    		if (rowIndex >= 0 && vett != null) {
    			if (TABLE.getColumnModel().getColumn(columnIndex).getCellEditor() == null)
    				return false;
    			else
    				return true;
    		}
    		else
    			return false;
    	}
	}
	
	/**
	 * Create the dialog.
	 */
	public DatabaseUpd(JFrame parent) {
		// The order of these steps matters. initialize creates the components that
		// gc.setComponents and settaeventi use. init binds the model to vett_agg before
		// setAggiornamenti adds rows. setVisible comes last, because the modal dialog blocks there
		// until it is disposed.
		super(parent, "Aggiornamento database", true);
		ret_agg = false;
		start_agg = false;
		vett_agg = new ArrayList<MyHashMap>();
		// Opened before the dialog is shown and kept for the whole session.
		conn_lic = Globs.DB.connetti(Database.DBGEN_NAME, Database.DBUSER_ROOT, Database.DBPASS_ROOT, true);
		gc = new Gest_Color(progname);
		initialize();
		gc.setComponents(this);
		settaeventi();
		table_model.init();

		setAggiornamenti();

		setVisible(true);
	}
	
	/**
	 * Returns only after the modal dialog closes. The result is true only if a run ended with
	 * RET_OK and verifica did not reset it afterwards.
	 */
	public static boolean showDialog(JFrame parent) {
		new DatabaseUpd(parent);
		return ret_agg;
	}
	
	/**
	 * Reports whether either database is behind the version compiled into Database. If either
	 * stored version comes back null, the answer is false. For example, a stored general version
	 * of 75 against a compiled 76 gives true.
	 */
	public static boolean check_agg() {
		boolean check_agg = false;
		Integer new_genversion = Database.DBGEN_VERSION;
		Integer new_aziversion = Database.DBAZI_VERSION;
		Integer cur_genversion = Tabdbs.getDbVersion(Database.DBGEN_NAME);
		Integer cur_aziversion = Tabdbs.getDbVersion(Globs.DB.DBAZI_NAME);
		if (cur_genversion == null || cur_aziversion == null)
			return check_agg;
		
		if (new_genversion > cur_genversion)
			check_agg = true;
		if (new_aziversion > cur_aziversion)
			check_agg = true;
		return check_agg;
	}

	/**
	 * Same comparison as check_agg, but it also fills the table with the commands of each missing
	 * version, general rows before company rows. Returns whether anything was added.
	 */
	public boolean setAggiornamenti() {
		boolean check_agg = false;
		Integer new_genversion = Database.DBGEN_VERSION;
		Integer new_aziversion = Database.DBAZI_VERSION;
		Integer cur_genversion = Tabdbs.getDbVersion(Database.DBGEN_NAME);
		Integer cur_aziversion = Tabdbs.getDbVersion(Globs.DB.DBAZI_NAME);
		if (cur_genversion == null || cur_aziversion == null)
			return check_agg;
		
		if (new_genversion > cur_genversion) {
			check_agg = true;
			addTableAgg(TYPEDB_GEN, cur_genversion, new_genversion);
		}
		if (new_aziversion > cur_aziversion) {
			check_agg = true;
			addTableAgg(TYPEDB_AZI, cur_aziversion, new_aziversion);
		}
		return check_agg;
	}

	/**
	 * Adds the commands of each version after cur_version up to new_version, in ascending order.
	 * With cur_version 63 and new_version 66 for the general database, versions 64, 65 and 66 are
	 * added in that order. A version with no branch adds nothing.
	 */
	private void addTableAgg(Integer typedb, Integer cur_version, Integer new_version) {
		for (int version = cur_version + 1; version <= new_version; version++)
		{
			if (typedb.equals(TYPEDB_GEN)) {
				// The oldest general versions are filled in by DatabaseUpd_001; from 61 on, the
				// commands are listed here.
				if (version >= 1 && version <= 60) {
					DatabaseUpd_001.addTableAgg(context, table_model, typedb, version);
				}
				else if (version == 61) {
					String date = "13/07/2022";
					// Text columns take their charset and collation from the Database constants
					// concatenated into the statement.
					table_model.addRow(typedb, "utenti", date, version, 
							"ALTER TABLE utenti ADD COLUMN utenti_whatsapp VARCHAR(200) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER utenti_email;", 
							"Campo per numero di telefono whatsapp");
				}
				else if (version == 62) {
					String date = "05/09/2022";
					table_model.addRow(typedb, "tabtit", date, version, 
							"ALTER TABLE tabtit CHANGE COLUMN tabtit_tabell tabtit_tabell VARCHAR(30) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '';", 
							"Variazione dimensione colonna.");
					table_model.addRow(typedb, "parliste", date, version, 
							"ALTER TABLE parliste CHANGE COLUMN parliste_tabell parliste_tabell VARCHAR(30) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '';", 
							"Variazione dimensione colonna.");
					table_model.addRow(typedb, "tabdbs", date, version, 
							"ALTER TABLE tabdbs ADD COLUMN tabdbs_dbcloud TINYINT NOT NULL DEFAULT 0 AFTER tabdbs_dbms;", 
							"Campo per ubicazione database.");
					table_model.addRow(typedb, "utenti", date, version, 
							"ALTER TABLE utenti ADD COLUMN utenti_mexabil BOOL DEFAULT 1 AFTER utenti_smsabil;", 
							"Flag per abilitare la ricezione di messaggi dal fornitore del software.");
				}
				else if (version == 63) {
					String date = "21/10/2022";
					table_model.addRow(typedb, "licenze", date, version, 
							"ALTER TABLE licenze ADD COLUMN licenze_pkg_whatsapp BOOL NULL DEFAULT 0 AFTER licenze_pkg_tagcol;", 
							"Campo per abilitazione package WhatsApp.");
					table_model.addRow(typedb, "utenti", date, version,				
							"ALTER TABLE utenti ADD COLUMN utenti_whatsappweb BOOL NULL DEFAULT 0 AFTER utenti_whatsapp;",
							"Campo abilitazione Browser per WhatsApp WEB.");
				}
				else if (version == 64) {
					String date = "14/04/2023";
					table_model.addRow(typedb, "licenze", date, version, 
							"ALTER TABLE licenze ADD COLUMN licenze_pkg_commzinc TINYINT NOT NULL DEFAULT 0 AFTER licenze_pkg_whatsapp;",
							"Campo per abilitazione licenza.");
				}
				else if (version == 65) {
					String date = "12/05/2023";
					table_model.addRow(typedb, "casrittab", date, version, 
							"ALTER TABLE casrittab ADD COLUMN casrittab_percimpdef DOUBLE NULL DEFAULT 0 AFTER casrittab_ftelcode;", 
							"Campo percentuale imponibile.");
				}
				else if (version == 66) {
					String date = "22/05/2023";
					table_model.addRow(typedb, "licenze", date, version, 
							"ALTER TABLE licenze ADD COLUMN licenze_pkg_titposs BOOL NOT NULL DEFAULT 0 AFTER licenze_pkg_commzinc;",
							"Campo per abilitazione licenza.");
					table_model.addRow(typedb, "paramazi", date, version,
							"ALTER TABLE paramazi ADD COLUMN paramazi_titoliposs_avvscad TINYINT NULL DEFAULT 0 AFTER paramazi_ftelpas_giorit;", 
							"Stabilisce se e quando visualizzare un avviso, per i titoli in possesso scaduti");
					table_model.addRow(typedb, "paramazi", date, version,
							"ALTER TABLE paramazi ADD COLUMN paramazi_titoliposs_gioscad INT NULL DEFAULT 0 AFTER paramazi_titoliposs_avvscad;", 
							"Cerca le scadenze dei titoli in possesso in base ai giorni impostati fino alla data odierna");
				}
				else if (version == 67) {
					String date = "14/06/2023";
					table_model.addRow(typedb, "coordi", date, version, 
							"ALTER TABLE coordi CHANGE COLUMN coordi_formato coordi_formato VARCHAR(200) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '';", 
							Globs.DEF_STRING);
				}
				else if (version == 68) {
					String date = "10/07/2023";
					table_model.addRow(typedb, "licenze", date, version, 
							"ALTER TABLE licenze ADD COLUMN licenze_pkg_promozioni BOOL NOT NULL DEFAULT 0 AFTER licenze_pkg_titposs;",
							"Campo per abilitazione licenza.");
				}
				else if (version == 69) {
					String date = "06/09/2023";
					table_model.addRow(typedb, "licenze", date, version, 
							"ALTER TABLE licenze CHANGE COLUMN licenze_pkg_promozioni licenze_pkg_promozioni TINYINT NULL DEFAULT 0;",
							"Conversione campo in numero");
				}
				else if (version == 70) {
					String date = "12/12/2023";
					table_model.addRow(typedb, "opercassa", date, version,				
							"ALTER TABLE opercassa ADD COLUMN opercassa_abilsconto BOOL NOT NULL DEFAULT 1 AFTER opercassa_visdescart;",
							"Campo per abilitazione sconto su scontrino.");
					table_model.addRow(typedb, "opercassa", date, version,				
							"ALTER TABLE opercassa ADD COLUMN opercassa_abilpag_contanti BOOL NOT NULL DEFAULT 1 AFTER opercassa_pagpredef;",
							"Campo per abilitazione pagamento su scontrino.");
					table_model.addRow(typedb, "opercassa", date, version,
							"ALTER TABLE opercassa ADD COLUMN opercassa_abilpag_assegni BOOL NOT NULL DEFAULT 1 AFTER opercassa_abilpag_contanti;",
							"Campo per abilitazione pagamento su scontrino.");
					table_model.addRow(typedb, "opercassa", date, version,
							"ALTER TABLE opercassa ADD COLUMN opercassa_abilpag_cartael BOOL NOT NULL DEFAULT 1 AFTER opercassa_abilpag_assegni;",
							"Campo per abilitazione pagamento su scontrino.");
					table_model.addRow(typedb, "opercassa", date, version,
							"ALTER TABLE opercassa ADD COLUMN opercassa_abilpag_buopasto BOOL NOT NULL DEFAULT 1 AFTER opercassa_abilpag_cartael;",
							"Campo per abilitazione pagamento su scontrino.");
					table_model.addRow(typedb, "opercassa", date, version,
							"ALTER TABLE opercassa ADD COLUMN opercassa_abilpag_credito BOOL NOT NULL DEFAULT 1 AFTER opercassa_abilpag_buopasto;",
							"Campo per abilitazione pagamento su scontrino.");
					table_model.addRow(typedb, "opercassa", date, version,
							"ALTER TABLE opercassa ADD COLUMN opercassa_abilpag_generico BOOL NOT NULL DEFAULT 1 AFTER opercassa_abilpag_credito;",
							"Campo per abilitazione pagamento su scontrino.");
				}
				else if (version == 71) {
					String date = "18/03/2024";
					table_model.addRow(typedb, "licenze", date, version, 
							"ALTER TABLE licenze ADD COLUMN licenze_pkg_trasporti BOOL NOT NULL DEFAULT 0 AFTER licenze_pkg_promozioni;",
							"Campo per abilitazione licenza.");
					table_model.addRow(typedb, "paramazi", date, version,
							"ALTER TABLE paramazi ADD COLUMN paramazi_traspmezzi_avvscad TINYINT NULL DEFAULT 0 AFTER paramazi_titoliposs_gioscad;", 
							"Stabilisce se e quando visualizzare un avviso, per le scadenze della tabella flotta automezzi");
					table_model.addRow(typedb, "paramazi", date, version,
							"ALTER TABLE paramazi ADD COLUMN paramazi_traspmezzi_antescad INT NULL DEFAULT 0 AFTER paramazi_traspmezzi_avvscad;", 
							"Visualizza la notifica a partire dal numero di giorni impostati fino alla scadenza");
					table_model.addRow(typedb, "paramazi", date, version,
							"ALTER TABLE paramazi ADD COLUMN paramazi_traspmezzi_postscad INT NULL DEFAULT 0 AFTER paramazi_traspmezzi_antescad;", 
							"Visualizza la notifica fino ai giorni impostati oltre la scadenza");
				}
				else if (version == 72) {
					String date = "28/08/2024";
					table_model.addRow(typedb, "valute", date, version, 
							"ALTER TABLE valute ADD COLUMN valute_simbolo VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER valute_moneta;", 
							"Creazione campo per simbolo della valuta.");
				}
				else if (version == 73) {
					String date = "30/08/2024";
					table_model.addRow(typedb, "utenti", date, version,
							"ALTER TABLE utenti ADD COLUMN utenti_openaigenabil BOOL NULL DEFAULT 0 AFTER utenti_mexabil;",
							"Campo abilitazione al servizio generico di OPENAI.");
					table_model.addRow(typedb, "utenti", date, version,
							"ALTER TABLE utenti ADD COLUMN utenti_openaijcoabil BOOL NULL DEFAULT 0 AFTER utenti_openaigenabil;",
							"Campo abilitazione al servizio jComet di OPENAI.");
					table_model.addRow(typedb, "whatsappacc", date, version, 
							"ALTER TABLE whatsappacc ADD COLUMN whatsappacc_typeappl TINYINT NULL DEFAULT " + Whatsappacc.TYPEAPPL_WAB + " AFTER whatsappacc_api_devid;", 
							"Campo per tipo account whatsapp.");
				}
				else if (version == 74) {
					String date = "13/09/2024";
					table_model.addRow(typedb, "licenze", date, version, 
							"ALTER TABLE licenze ADD COLUMN licenze_pkg_ecommerce BOOL NOT NULL DEFAULT 0 AFTER licenze_pkg_trasporti;",
							"Campo per abilitazione licenza.");
				}
				else if (version == 75) {
					String date = "03/02/2025";
					table_model.addRow(typedb, "opercassa", date, version,				
							"ALTER TABLE opercassa ADD COLUMN opercassa_abilpag_giftcard BOOL DEFAULT 0 AFTER opercassa_abilpag_generico;",
							"Flag per abilitazione pagamento tramite Gift Card.");
				}
				else if (version == 76) {
					String date = "17/04/2025";
					table_model.addRow(typedb, "tabmail", date, version,
							"ALTER TABLE tabmail CHANGE COLUMN tabmail_copiamail tabmail_copiamail VARCHAR(2048) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '';",
							"Modifica dimensione campo.");
					table_model.addRow(typedb, "tabmail", date, version,
							"ALTER TABLE tabmail ADD COLUMN tabmail_copiamail_ccn VARCHAR(2048) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER tabmail_copiamail;",
							"Aggiunto campo per indirizzi CCN.");
				}			
			}
			else if (typedb.equals(TYPEDB_AZI)) {
				// Company versions 1 to 200 are delegated to DatabaseUpd_001. The two databases
				// number their versions independently.
				if (version >= 1 && version <= 200) {
					DatabaseUpd_001.addTableAgg(context, table_model, typedb, version);
				}
				else if (version == 201) {
					String date = "06/06/2024";
					// The column check is made while the list is built. The two value shifts are
					// listed only while macspecie_lotperscode is absent. Once the ALTER below has
					// run, a later session does not add 1 to these values again; a stored lotmode
					// of 2 becomes 3 once only.
					if (!Globs.DB.checkExistCol(Globs.DB.CONN_DBAZI, "macspecie", "macspecie_lotperscode")) {
						table_model.addRow(typedb, "macspecie", date, version,
								"UPDATE macspecie SET macspecie_lotmode = macspecie_lotmode + 1 WHERE macspecie_lotmode >= 1;",
								"Aggiornamento valore campo.");
						table_model.addRow(typedb, "maccatspe", date, version,
								"UPDATE maccatspe SET maccatspe_lotmacmode = maccatspe_lotmacmode + 1 WHERE maccatspe_lotmacmode >= 1;",
								"Aggiornamento valore campo.");
					}
					table_model.addRow(typedb, "macspecie", date, version, 
							"ALTER TABLE macspecie ADD COLUMN macspecie_lotperscode VARCHAR(40) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER macspecie_lotsiglapos;", 
							"Creazione nuovo campo.");
					table_model.addRow(typedb, "maccatspe", date, version, 
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_lotmacperscode VARCHAR(40) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER maccatspe_lotmacsiglapos;", 
							"Creazione nuovo campo tabella");
				}
				else if (version == 202) {
					String date = "03/07/2024";
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_calctotpeso TINYINT NULL DEFAULT 5 AFTER pardoc_abilvett_2;", 
							"Campo per modalità di calcolo del totale del peso nei documenti");
				}
				else if (version == 203) {
					String date = "30/07/2024";
					table_model.addRow(typedb, "clifor", date, version, 
							"ALTER TABLE clifor ADD COLUMN clifor_parampers_1 VARCHAR(100) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER clifor_tabucc128;", 
							"Creazione nuovo campo per procedure / filtri personalizzati.");
					table_model.addRow(typedb, "clifor", date, version, 
							"ALTER TABLE clifor ADD COLUMN clifor_parampers_2 VARCHAR(100) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER clifor_parampers_1;", 
							"Creazione nuovo campo per procedure / filtri personalizzati.");
					table_model.addRow(typedb, "clifor", date, version, 
							"ALTER TABLE clifor ADD COLUMN clifor_parampers_3 VARCHAR(100) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER clifor_parampers_2;", 
							"Creazione nuovo campo per procedure / filtri personalizzati.");
					table_model.addRow(typedb, "maccatspe", date, version, 
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_catmac TINYINT DEFAULT 0 AFTER maccatspe_bdncode;", 
							"Creazione nuovo campo.");
				}
				else if (version == 204) {
					String date = "20/08/2024";
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_dtconspredef TINYINT DEFAULT 0 AFTER pardoc_abildtcons;", 
							"Campo per data di consegna predefinitita nei documenti");
					// Must follow the ALTER above, because it writes the column that ALTER
					// creates. Rows whose pardoc_abildtcons is not 2 get the value 1.
					table_model.addRow(typedb, "pardoc", date, version, 
							"UPDATE pardoc SET pardoc_dtconspredef = 1 WHERE pardoc_abildtcons <> 2;", 
							"Aggiornamento campo data di consegna predefinita.");
				}
				else if (version == 205) {
					String date = "28/08/2024";
					table_model.addRow(typedb, "macspecie", date, version, 
							"ALTER TABLE macspecie ADD COLUMN macspecie_certstanaznas VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER macspecie_certstaregnas;", 
							"Creazione nuovo campo.");
				}
				else if (version == 206) {
					String date = "30/08/2024";
					table_model.addRow(typedb, "aziconf", date, version, 
							"ALTER TABLE aziconf ADD COLUMN aziconf_openai_host VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER aziconf_mooxapi_passw;", 
							"Campo URL dell'host di accesso al servizio OpenAI");
					table_model.addRow(typedb, "aziconf", date, version, 
							"ALTER TABLE aziconf ADD COLUMN aziconf_openai_apikey VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER aziconf_openai_host;", 
							"chiave univoca API per autenticazione al servizio OpenAI");
					table_model.addRow(typedb, "aziconf", date, version, 
							"ALTER TABLE aziconf ADD COLUMN aziconf_openai_assistid1 VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER aziconf_openai_apikey;", 
							"id dell'assistente generico OpenAI");
					table_model.addRow(typedb, "aziconf", date, version, 
							"ALTER TABLE aziconf ADD COLUMN aziconf_openai_assistid2 VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER aziconf_openai_assistid1;", 
							"id dell'assistente per l'analisi dei files OpenAI");
				}
				else if (version == 207) {
					String date = "13/09/2024";
					table_model.addRow(typedb, "aziconf", date, version, 
							"ALTER TABLE aziconf ADD COLUMN aziconf_abilecommerce BOOL NULL DEFAULT 0 AFTER aziconf_promocardprot;", 
							"Abilitazione gestione vendite su e-commerce.");
					table_model.addRow(typedb, "anapro", date, version, 
							"ALTER TABLE anapro ADD COLUMN anapro_ecomm_abil BOOL DEFAULT 0 AFTER anapro_giominscad;", 
							"Campo per pubblicazione articolo su e-commerce");
					table_model.addRow(typedb, "catprod", date, version, 
							"ALTER TABLE catprod ADD COLUMN catprod_codepadre VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER catprod_descript;", 
							"Campo per categoria prodotto padre");
				}
				else if (version == 208) {
					String date = "16/09/2024";
					// The key column is created first because the primary key rebuilt in the next
					// row includes ecommercecorr_codeacc.
					table_model.addRow(typedb, "ecommercecorr", date, version, 
							"ALTER TABLE ecommercecorr ADD COLUMN ecommercecorr_codeacc VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER ecommercecorr_typeacc;", 
							"Campo chiave tabella correlazione dati ecommerce.");
					table_model.addRow(typedb, "ecommercecorr", date, version, 
							"ALTER TABLE ecommercecorr DROP PRIMARY KEY, ADD PRIMARY KEY(ecommercecorr_typeacc,ecommercecorr_codeacc,ecommercecorr_codetab,ecommercecorr_codeint);", 
							"Ricreazione chiavi primarie");
					table_model.addRow(typedb, "ecommercecorr", date, version, 
							"ALTER TABLE ecommercecorr ADD COLUMN ecommercecorr_codealt_1 VARCHAR(100) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER ecommercecorr_codeest;", 
							"Campo codice alternativo 1 della tabella correlazione dati ecommerce.");
					table_model.addRow(typedb, "ecommercecorr", date, version, 
							"ALTER TABLE ecommercecorr ADD COLUMN ecommercecorr_codealt_2 VARCHAR(100) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER ecommercecorr_codealt_1;", 
							"Campo codice alternativo 1 della tabella correlazione dati ecommerce.");
					table_model.addRow(typedb, "ecommercecorr", date, version, 
							"ALTER TABLE ecommercecorr ADD COLUMN ecommercecorr_codealt_3 VARCHAR(100) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER ecommercecorr_codealt_2;", 
							"Campo codice alternativo 1 della tabella correlazione dati ecommerce.");
				}
				else if (version == 209) {
					String date = "23/09/2024";
					table_model.addRow(typedb, "myshopacc", date, version, 
							"ALTER TABLE myshopacc ADD COLUMN myshopacc_cliforcode INT NULL DEFAULT 0 AFTER myshopacc_cliforcat1;", 
							"Campo per codice cliente generico predefinito.");
					table_model.addRow(typedb, "aziconf", date, version, 
							"ALTER TABLE aziconf ADD COLUMN aziconf_ecommgetord_mode BOOL NULL DEFAULT 0 AFTER aziconf_abilecommerce;", 
							"Abilita lo scarico manuale degli ordini generati su e-commerce.");
					table_model.addRow(typedb, "aziconf", date, version, 
							"ALTER TABLE aziconf ADD COLUMN aziconf_ecommgetord_logs BOOL NULL DEFAULT 0 AFTER aziconf_ecommgetord_mode;", 
							"Abilita un file di log per lo scarico degli ordini generati su e-commerce.");
					table_model.addRow(typedb, "clifor", date, version, 
							"ALTER TABLE clifor ADD COLUMN clifor_notif_doc BOOL NULL DEFAULT 1 AFTER clifor_email_pec;", 
							"Campo per abilitare la notifica per l'emissione di nuovi documenti.");
					table_model.addRow(typedb, "tabage", date, version, 
							"ALTER TABLE tabage ADD COLUMN tabage_notif_doc BOOL NULL DEFAULT 1 AFTER tabage_enasarco;", 
							"Campo per abilitare la notifica per l'emissione di nuovi documenti.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifclf_docnew BOOL NULL DEFAULT 0 AFTER pardoc_abilabicab;", 
							"Campo per abilitare la notifica all'intestatario per l'emissione di nuovi documenti.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifclf_docmod BOOL NULL DEFAULT 0 AFTER pardoc_notifclf_docnew;", 
							"Campo per abilitare la notifica all'intestatario per la modifica di un documento.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifclf_docdel BOOL NULL DEFAULT 0 AFTER pardoc_notifclf_docmod;", 
							"Campo per abilitare la notifica all'intestatario per l'eliminazione di un documento.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifclf_mail BOOL NULL DEFAULT 0 AFTER pardoc_notifclf_docdel;", 
							"Campo per inviare la notifica via email all'intestatario del documento.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifclf_sms BOOL NULL DEFAULT 0 AFTER pardoc_notifclf_mail;", 
							"Campo per inviare la notifica via SMS all'intestatario del documento.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifclf_wa BOOL NULL DEFAULT 0 AFTER pardoc_notifclf_sms;", 
							"Campo per inviare la notifica via Whatsapp all'intestatario del documento.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifage_docnew BOOL NULL DEFAULT 0 AFTER pardoc_notifclf_wa;", 
							"Campo per abilitare la notifica all'agente per l'emissione di nuovi documenti.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifage_docmod BOOL NULL DEFAULT 0 AFTER pardoc_notifage_docnew;", 
							"Campo per abilitare la notifica all'agente per la modifica di un documento.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifage_docdel BOOL NULL DEFAULT 0 AFTER pardoc_notifage_docmod;", 
							"Campo per abilitare la notifica all'agente per l'eliminazione di un documento.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifage_mail BOOL NULL DEFAULT 0 AFTER pardoc_notifage_docdel;", 
							"Campo per inviare la notifica via email all'agente del documento.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifage_sms BOOL NULL DEFAULT 0 AFTER pardoc_notifage_mail;", 
							"Campo per inviare la notifica via SMS all'agente del documento.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifage_wa BOOL NULL DEFAULT 0 AFTER pardoc_notifage_sms;", 
							"Campo per inviare la notifica via Whatsapp all'agente del documento.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifage_type TINYINT DEFAULT 0 AFTER pardoc_notifage_wa;", 
							"Flag per tipologia di invio notifica all'agente.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifgen_docnew BOOL NULL DEFAULT 0 AFTER pardoc_notifage_type;", 
							"Campo per abilitare la notifica a terzi per l'emissione di nuovi documenti.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifgen_docmod BOOL NULL DEFAULT 0 AFTER pardoc_notifgen_docnew;", 
							"Campo per abilitare la notifica a terzi per la modifica di un documento.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifgen_docdel BOOL NULL DEFAULT 0 AFTER pardoc_notifgen_docmod;", 
							"Campo per abilitare la notifica a terzi per l'eliminazione di un documento.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifgen_mail VARCHAR(2000) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER pardoc_notifgen_docdel;", 
							"Campo per specificare gli indirizzi email ai quali inviare la notifica.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifgen_sms VARCHAR(2000) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER pardoc_notifgen_mail;", 
							"Campo per specificare i numeri di telefono ai quali inviare la notifica via SMS.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifgen_wa VARCHAR(2000) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER pardoc_notifgen_sms;", 
							"Campo per specificare i numeri di telefono ai quali inviare la notifica via WhatAapp.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notifgen_chat VARCHAR(2000) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER pardoc_notifgen_wa;", 
							"Campo per specificare i nomi utente ai quali inviare la notifica via chat.");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc ADD COLUMN pardoc_notif_usermitt VARCHAR(40) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER pardoc_notifgen_chat;", 
							"Campo per specificare il nome utente predefinito per inviare la notifica.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_imagename_1 VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER imgpro_image_1;", 
							"campo per nome immagine 1.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_imagename_2 VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER imgpro_image_2;", 
							"campo per nome immagine 2.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_imagename_3 VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER imgpro_image_3;", 
							"campo per nome immagine 3.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_imagename_4 VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER imgpro_image_4;", 
							"campo per nome immagine 4.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_image_5 MEDIUMBLOB AFTER imgpro_imagename_4;", 
							"campo per dati immagine 5.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_imagename_5 VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER imgpro_image_5;", 
							"campo per nome immagine 5.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_image_6 MEDIUMBLOB AFTER imgpro_imagename_5;", 
							"campo per dati immagine 6.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_imagename_6 VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER imgpro_image_6;", 
							"campo per nome immagine 6.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_image_7 MEDIUMBLOB AFTER imgpro_imagename_6;", 
							"campo per dati immagine 7.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_imagename_7 VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER imgpro_image_7;", 
							"campo per nome immagine 7.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_image_8 MEDIUMBLOB AFTER imgpro_imagename_7;", 
							"campo per dati immagine 8.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_imagename_8 VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER imgpro_image_8;", 
							"campo per nome immagine 8.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_image_9 MEDIUMBLOB AFTER imgpro_imagename_8;", 
							"campo per dati immagine 9.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_imagename_9 VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER imgpro_image_9;", 
							"campo per nome immagine 9.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_image_10 MEDIUMBLOB AFTER imgpro_imagename_9;", 
							"campo per dati immagine 10.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_imagename_10 VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER imgpro_image_10;", 
							"campo per nome immagine 10.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_schedatec_name VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER imgpro_schedatec;", 
							"campo per nome file scheda tecnica.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_schedasic_name VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER imgpro_schedasic;", 
							"campo per nome file scheda sicurezza.");
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_utlastagg VARCHAR(40) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER imgpro_schedasic_name;", 
							"Utente che ha eseguito l'ultima modifica del record");
					// The default is the Globs.DEF_DATETIME string, placed between quotes in the
					// statement.
					table_model.addRow(typedb, "imgpro", date, version, 
							"ALTER TABLE imgpro ADD COLUMN imgpro_dtlastagg DATETIME DEFAULT '" + Globs.DEF_DATETIME + "' AFTER imgpro_utlastagg;", 
							"Data dell'ultima modifica del record");
				}
				else if (version == 210) {
					String date = "22/10/2024";
					table_model.addRow(typedb, "tesdoc", date, version, 
							"ALTER TABLE tesdoc CHANGE COLUMN tesdoc_annotazioni_1 tesdoc_annotazioni_1 VARCHAR(2000) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '';", 
							"Aumentata grandezza campo delle annotazioni 1");
					table_model.addRow(typedb, "tesdoc", date, version, 
							"ALTER TABLE tesdoc CHANGE COLUMN tesdoc_annotazioni_2 tesdoc_annotazioni_2 VARCHAR(2000) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '';", 
							"Aumentata grandezza campo delle annotazioni 2");
					table_model.addRow(typedb, "tesdoc", date, version, 
							"ALTER TABLE tesdoc CHANGE COLUMN tesdoc_descdes_1 tesdoc_descdes_1 VARCHAR(2000) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '';", 
							"Aumentata grandezza campo della destinazione manuale 1");
					table_model.addRow(typedb, "tesdoc", date, version, 
							"ALTER TABLE tesdoc CHANGE COLUMN tesdoc_descdes_2 tesdoc_descdes_2 VARCHAR(2000) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '';", 
							"Aumentata grandezza campo della destinazione manuale 2");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc CHANGE COLUMN pardoc_annotazioni_1 pardoc_annotazioni_1 VARCHAR(2000) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '';", 
							"Aumentata grandezza campo delle annotazioni 1");
					table_model.addRow(typedb, "pardoc", date, version, 
							"ALTER TABLE pardoc CHANGE COLUMN pardoc_annotazioni_2 pardoc_annotazioni_2 VARCHAR(2000) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '';", 
							"Aumentata grandezza campo delle annotazioni 2");
				}
				else if (version == 211) {
					String date = "29/10/2024";
					table_model.addRow(typedb, "oroparams", date, version, 
							"ALTER TABLE oroparams ADD COLUMN oroparams_apiprez_markeurusd VARCHAR(512) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER oroparams_apiprez_pass;", 
							"campo per codice mercato alternativo per cambio euro/dollaro.");
					table_model.addRow(typedb, "azienda", date, version, 
							"ALTER TABLE azienda ADD COLUMN azienda_intra_sezdog VARCHAR(20) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER azienda_ftelpec;", 
							"codice sezione doganale per intrastat.");
					table_model.addRow(typedb, "azienda", date, version, 
							"ALTER TABLE azienda ADD COLUMN azienda_intra_utabil VARCHAR(20) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER azienda_intra_sezdog;", 
							"codice utente abilitato per intrastat.");
					table_model.addRow(typedb, "azienda", date, version, 
							"ALTER TABLE azienda ADD COLUMN azienda_intra_protinvio VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER azienda_intra_utabil;", 
							"protocollo invio file intrastat.");
				}
				else if (version == 212) {
					String date = "09/01/2025";
					// Adds taggrp_codetag_21 to taggrp_codetag_50, each after the one before: x =
					// 21 adds a column after taggrp_codetag_20. That is 30 rows here and 30 more
					// for colgrp below.
					for (int x = 21; x <= 50; x++) {
						String after = "taggrp_codetag_" + (x - 1);
						table_model.addRow(typedb, "taggrp", date, version, 
							"ALTER TABLE taggrp ADD COLUMN taggrp_codetag_" + x + " VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER " + after + ";", 
							"Codice Taglia " + x);
					}
					for (int x = 21; x <= 50; x++) {
						String after = "colgrp_codecol_" + (x - 1);
						table_model.addRow(typedb, "colgrp", date, version, 
							"ALTER TABLE colgrp ADD COLUMN colgrp_codecol_" + x + " VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER " + after + ";", 
							"Codice Colore " + x);
					}
				}
				else if (version == 213) {
					String date = "28/01/2025";
					table_model.addRow(typedb, "clifor", date, version,
							"ALTER TABLE clifor ADD COLUMN clifor_intrastat BOOL DEFAULT 0 AFTER clifor_alliva;",
							"Flag includere un soggetto in comunicazione dati INTRASTAT.");
				}
				else if (version == 214) {
					String date = "31/01/2025";
					table_model.addRow(typedb, "titoliposstes", date, version,
							"ALTER TABLE titoliposstes DROP PRIMARY KEY, ADD PRIMARY KEY(titoliposstes_id,titoliposstes_dtinsert);",
							"Ricreazione chiavi primarie");
					table_model.addRow(typedb, "titoliposstes", date, version,
							"ALTER TABLE titoliposstes ADD INDEX titoliposstes_numserial (titoliposstes_numserial ASC);",
							"Nuovo indice per ricerca titoli in possesso.");
				}
				else if (version == 215) {
					String date = "10/03/2025";
					table_model.addRow(typedb, "anacap", date, version,
							"ALTER TABLE anacap ADD COLUMN anacap_numcapisez INT NULL DEFAULT 0 AFTER anacap_numcapi;",
							"Campo per numero capi sezionati.");
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_lotmacsez BOOL DEFAULT 0 AFTER macspecie_lotperscode;",
							"creazione nuovo campo");
					// The AFTER clause names macspecie_lotsezmode, which the row above adds. Rows
					// of one version must therefore keep their order, as must earlier versions
					// relative to later ones.
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_lotsezmode INT NULL DEFAULT 0 AFTER macspecie_lotmacsez;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_lotsezsigla VARCHAR(40) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER macspecie_lotsezmode;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_lotsezsiglapos INT NULL DEFAULT 0 AFTER macspecie_lotsezsigla;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_lotsezperscode VARCHAR(40) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER macspecie_lotsezsiglapos;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_movcapidocsez VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER macspecie_movcapidoc;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_lotmaccnf BOOL DEFAULT 0 AFTER macspecie_lotsezperscode;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_lotcnfmode INT NULL DEFAULT 0 AFTER macspecie_lotmaccnf;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_lotcnfsigla VARCHAR(40) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER macspecie_lotcnfmode;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_lotcnfsiglapos INT NULL DEFAULT 0 AFTER macspecie_lotcnfsigla;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_lotcnfperscode VARCHAR(40) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER macspecie_lotcnfsiglapos;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_movcapidocusc VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER macspecie_movcapidoc;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_movcapidocsezusc VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER macspecie_movcapidocsez;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_movcapidoccnf VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER macspecie_movcapidocsezusc;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macspecie", date, version,
							"ALTER TABLE macspecie ADD COLUMN macspecie_movcapidoccnfusc VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER macspecie_movcapidoccnf;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_lotmacsez BOOL DEFAULT 0 AFTER maccatspe_lotmacperscode;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_lotsezmode INT NULL DEFAULT 0 AFTER maccatspe_lotmacsez;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_lotsezsigla VARCHAR(40) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER maccatspe_lotsezmode;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_lotsezsiglapos INT NULL DEFAULT 0 AFTER maccatspe_lotsezsigla;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_lotsezperscode VARCHAR(40) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER maccatspe_lotsezsiglapos;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_movcapidepsez VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER maccatspe_giacperctoller;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_giactypechecksez TINYINT DEFAULT 0 AFTER maccatspe_movcapidepsez;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_giacperctollersez DOUBLE NULL DEFAULT 0 AFTER maccatspe_giactypechecksez;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_lotmaccnf BOOL DEFAULT 0 AFTER maccatspe_lotsezperscode;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_lotcnfmode INT NULL DEFAULT 0 AFTER maccatspe_lotmaccnf;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_lotcnfsigla VARCHAR(40) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER maccatspe_lotcnfmode;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_lotcnfsiglapos INT NULL DEFAULT 0 AFTER maccatspe_lotcnfsigla;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_lotcnfperscode VARCHAR(40) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER maccatspe_lotcnfsiglapos;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_movcapidepcnf VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER maccatspe_giacperctollersez;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_giactypecheckcnf TINYINT DEFAULT 0 AFTER maccatspe_movcapidepcnf;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "maccatspe", date, version,
							"ALTER TABLE maccatspe ADD COLUMN maccatspe_giacperctollercnf DOUBLE NULL DEFAULT 0 AFTER maccatspe_giactypecheckcnf;",
							"creazione nuovo campo");
					// The indexes are dropped before macsezioni_descript itself.
					// macsezioni_codesezione is renamed to macsezioni_codecatspe before the new
					// columns are placed after it.
					table_model.addRow(typedb, "macsezioni", date, version,
							"ALTER TABLE macsezioni DROP INDEX macsezioni_codespecie;",
							"eliminazione vecchio indice.");
					table_model.addRow(typedb, "macsezioni", date, version,
							"ALTER TABLE macsezioni DROP INDEX macsezioni_codesezione;",
							"eliminazione vecchio indice.");
					table_model.addRow(typedb, "macsezioni", date, version,
							"ALTER TABLE macsezioni DROP INDEX macsezioni_descript;",
							"eliminazione vecchio indice.");
					table_model.addRow(typedb, "macsezioni", date, version,
							"ALTER TABLE macsezioni DROP COLUMN macsezioni_descript;",
							"eliminazione vecchio campo.");
					table_model.addRow(typedb, "macsezioni", date, version,
							"ALTER TABLE macsezioni DROP COLUMN macsezioni_numetic;",
							"eliminazione vecchio campo.");
					table_model.addRow(typedb, "macsezioni", date, version,
							"ALTER TABLE macsezioni DROP COLUMN macsezioni_grpstamp;",
							"eliminazione vecchio campo.");
					table_model.addRow(typedb, "macsezioni", date, version,
							"ALTER TABLE macsezioni CHANGE COLUMN macsezioni_codesezione macsezioni_codecatspe VARCHAR(10) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '';", 
							"creazione nuovo campo.");
					// Chains twenty columns by tracking the previous column name. numsez 1 adds
					// sezcode_1 after codecatspe and sezpezz_1 after sezcode_1, numsez 2 adds
					// sezcode_2 after sezpezz_1, and so on. The code columns use the
					// case-sensitive collation.
					String colprec = "macsezioni_codecatspe";
					for (int numsez = 1; numsez <= 10; numsez++) {
						String colcurr = "macsezioni_sezcode_" + numsez;
						table_model.addRow(typedb, "macsezioni", date, version,
								"ALTER TABLE macsezioni ADD COLUMN macsezioni_sezcode_" + numsez + " VARCHAR(25) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CS + " NULL DEFAULT '' AFTER " + colprec + ";",
								"creazione nuovo campo");
						colprec = colcurr;
						colcurr = "macsezioni_sezpezz_" + numsez;
						table_model.addRow(typedb, "macsezioni", date, version,
								"ALTER TABLE macsezioni ADD COLUMN macsezioni_sezpezz_" + numsez + " DOUBLE DEFAULT 1 AFTER " + colprec + ";",
								"creazione nuovo campo");
						colprec = colcurr;
					}
					// Placed after macsezioni_sezpezz_10, the last column the loop creates.
					table_model.addRow(typedb, "macsezioni", date, version,
							"ALTER TABLE macsezioni ADD COLUMN macsezioni_tabucc128 VARCHAR(40) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER macsezioni_sezpezz_10;",
							"creazione nuovo campo.");
				}
				else if (version == 216) {
					String date = "04/04/2025";
					table_model.addRow(typedb, "gialot", date, version,
							"ALTER TABLE gialot ADD COLUMN gialot_qtaordfor DOUBLE DEFAULT 0 AFTER gialot_giacatt;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "gialot", date, version,
							"ALTER TABLE gialot ADD COLUMN gialot_qtaimpcli DOUBLE DEFAULT 0 AFTER gialot_qtaordfor;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "gialot", date, version,
							"ALTER TABLE gialot ADD COLUMN gialot_pezordfor DOUBLE DEFAULT 0 AFTER gialot_giacpezatt;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "gialot", date, version,
							"ALTER TABLE gialot ADD COLUMN gialot_pezimpcli DOUBLE DEFAULT 0 AFTER gialot_pezordfor;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macmovsez", date, version,
							"ALTER TABLE macmovsez ADD COLUMN macmovsez_flagetc BOOL DEFAULT 0 AFTER macmovsez_flagbil;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macmovsez", date, version,
							"ALTER TABLE macmovsez ADD COLUMN macmovsez_evas_docriga INT DEFAULT 0 AFTER macmovsez_evas_docgroup;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macmovcnf", date, version,
							"ALTER TABLE macmovcnf ADD COLUMN macmovcnf_flagetc BOOL DEFAULT 0 AFTER macmovcnf_flagbil;",
							"creazione nuovo campo");
					table_model.addRow(typedb, "macmovcnf", date, version,
							"ALTER TABLE macmovcnf ADD COLUMN macmovcnf_evas_docriga INT DEFAULT 0 AFTER macmovcnf_evas_docgroup;",
							"creazione nuovo campo");
				}
				else if (version == 217) {
					String date = "17/12/2026";
					// The command is the full create statement held in Arcfel.CREATE_TABLE rather
					// than an ALTER.
					table_model.addRow(typedb, "arcfel", date, version, Arcfel.CREATE_TABLE,
							"Archivio dei file XML delle fatture elettroniche.");
					table_model.addRow(typedb, "felparams", date, version,
							"ALTER TABLE felparams ADD COLUMN felparams_sdipec VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER felparams_sdicanaletype;",
							"Indirizzo PEC del Sistema di Interscambio.");
					table_model.addRow(typedb, "felparams", date, version,
							"ALTER TABLE felparams ADD COLUMN felparams_sdiwshost VARCHAR(128) CHARACTER SET " + Database.DB_CHARSET + " COLLATE " + Database.DB_COLLATE_CI + " NULL DEFAULT '' AFTER felparams_sdipec;",
							"Host del web service del Sistema di Interscambio.");
				}
			}
		}
	}
	
	/**
	 * Runs the data procedure for a ###PROC### row, chosen by the row's version. Versions without
	 * a case, and 92 whose case is empty, return true. Cases 97, 112, 137 and 173 read from a
	 * separate company connection and write through the shared connections. They close their own
	 * result set, statement and connection in finally, which also runs on the early returns inside
	 * try.
	 */
	private boolean altreProcAgg(int version) {
		boolean ret = true;

		switch (version)
		{
			case 92 :
				break;
				

			case 97 :
				Connection conn_query = null;
				Statement st = null;
				ResultSet rs = null;
				try {
					// A separate connection, not CONN_DBAZI; if it is null, the step fails.
					conn_query = Globs.DB.connetti(Database.DBAZI, true);
					if (conn_query == null)
						return false;
					st = conn_query.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					// With the MariaDB driver, a fetch size of 1 streams rows one at a time instead
					// of loading the whole table (it refuses MySQL's Integer.MIN_VALUE). While the
					// stream is open its connection cannot run other statements. That is why reads
					// use the dedicated conn_query and writes go through Globs.DB.CONN_DBAZI.
					st.setFetchSize(1);
					rs = st.executeQuery("SELECT * FROM arcmail ORDER BY arcmail_id");
			        // The cursor moves to the first row here, and each pass ends with rs.next(),
			        // so the loop runs until the cursor passes the last row. An empty table
			        // succeeds at once.
			        if (rs.next() == false) 
	            		return ret;
			        
					// One DatabaseActions object serves every insert; the fields set below
					// overwrite its values for each row.
					DatabaseActions tab = new DatabaseActions(context, Globs.DB.CONN_DBAZI, "arcmaildest", "DatabaseUpd", false, false, false);
			        while (rs.isAfterLast() == false) { 
						// Each message gets a recipient row with typedest 0 for arcmail_destin.
						// When arcmail_copiamail is not empty, a second row with typedest 1 holds
						// it.
						tab.values.put("arcmaildest_idmail", rs.getInt("arcmail_id"));
						tab.values.put("arcmaildest_typedest", 0);
						tab.values.put("arcmaildest_maildest", rs.getString("arcmail_destin"));
						tab.values.put("arcmaildest_clifortype", rs.getInt("arcmail_clifortype"));
						tab.values.put("arcmaildest_cliforcode", rs.getInt("arcmail_cliforcode"));
						boolean err = tab.insert(Globs.DB_INS);
						if (err == false) {
							Object[] opt = {"    Si    ", "    No    "};
							// After a failed insert the user decides. Any answer but the first
							// option returns false, which fails the row and stops the update.
							int retmsg = Globs.optbox(context, "Attenzione", "Errore inserimento indirizzo: " + rs.getString("arcmail_destin") + "\n\n  Proseguire comunque?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
							if (retmsg != 0) 
								return false;
						}

						if (rs.getString("arcmail_copiamail").isEmpty() == false) {
							tab.values.put("arcmaildest_typedest", 1);
							tab.values.put("arcmaildest_maildest", rs.getString("arcmail_copiamail"));
							err = tab.insert(Globs.DB_INS);
							if (err == false) {
								Object[] opt = {"    Si    ", "    No    "};
								int retmsg = Globs.optbox(context, "Attenzione", "Errore inserimento indirizzo: " + rs.getString("arcmail_destin") + "\n\n  Proseguire comunque?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
								if (retmsg != 0) 
									return false;
							}
						}

						rs.next();
					}
				} 
				catch (SQLException e) {
					// An SQL error fails the step, so its version is not recorded as done.
					e.printStackTrace();
					ret = false;
				}
				finally {
					try {
						if (rs != null) 
							rs.close();
						if (st != null) 
							st.close();
						Globs.DB.disconnetti(conn_query, false);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				break;

			case 112 :
				conn_query = null;
				st = null;
				rs = null;
				try {
					conn_query = Globs.DB.connetti(Database.DBAZI, true);
					if (conn_query == null)
						return false;
					st = conn_query.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					st.setFetchSize(1);
					// Fills arcfel_doctype where it is still empty. Customer rows take the code
					// from the document table, and supplier rows take it from the stored XML. Rows
					// of any other type are left alone.
					rs = st.executeQuery("SELECT * FROM arcfel");
			        if (rs.next() == false) 
	            		return ret;
			        
					DatabaseActions tab = new DatabaseActions(context, Globs.DB.CONN_DBAZI, "arcfel", "DatabaseUpd", false, false, false);
			        while (rs.isAfterLast() == false) { 
			        	
			        	String tipodoc = Globs.DEF_STRING;
			        	
			        	if (rs.getInt("arcfel_clifortype") == Clifor.TYPE_CLI) {
			        		
			        		// CERCO UN RECORD IN TABELLA TABDOC
							ResultSet tabdoc = Tabdoc.findrecord(Globs.DB.CONN_DBAZI, rs.getString("arcfel_doccode"));
							// Each skip path calls rs.next() before continue; without it the loop
							// would read the same row forever.
							if (tabdoc == null) {
								rs.next();
								continue;
							}
							
							// SE NON VALORIZZATA SE NE CREA UNA AD HOC
							tipodoc = tabdoc.getString("tabdoc_ftelcodedoc");
							// When tabdoc_ftelcodedoc is empty, tabdoc_typedoc values 4, 7 and 8
							// map to TD01, TD04 and TD05. Any other value leaves the code empty,
							// and the row is skipped below.
							if (Globs.checkNullEmpty(tipodoc)) {
								if (tabdoc.getInt("tabdoc_typedoc") == 4)
									tipodoc = "TD01";
								else if (tabdoc.getInt("tabdoc_typedoc") == 7)
									tipodoc = "TD04";
								else if (tabdoc.getInt("tabdoc_typedoc") == 8)
									tipodoc = "TD05";
							}
							tabdoc.close();
							
							if (Globs.checkNullEmpty(tipodoc)) {
								rs.next();
								continue;
							}
			        	}
			        	else if (rs.getInt("arcfel_clifortype") == Clifor.TYPE_FOR) {
		        			// A null blob, or one of a single byte or less, is skipped before any
		        			// file is written.
		        			if (rs.getBytes("arcfel_xmlfile") == null || rs.getBytes("arcfel_xmlfile").length <= 1) {
								rs.next();
								continue;
		        			}
		        			
			        		// The XML is written to tmp.xml under Globs.PATH_STAMPE and read back
			        		// by Fattel. The same file name serves every row, and the file is
			        		// deleted after the body scan.
			        		File xmlfile = Globs.blobtofile(rs.getBinaryStream("arcfel_xmlfile"), Globs.PATH_STAMPE + "tmp.xml");
		        			Fattel fattel = new Fattel(context, Globs.DB.CONN_DBAZI, null);
		        			FatturaElettronicaType fatt = (FatturaElettronicaType) fattel.unmarshallXml(xmlfile);
		        			if (fatt == null) {
								rs.next();
								continue;
		        			}
		        			
		        			// PRENDE IL TIPO DOCUMENTO DAL PRIMO CORPO FATTURA CHE LO RIPORTA
			        		for (int fattnum = 0; fattnum < fatt.getFatturaElettronicaBody().size(); fattnum++) {
			        			FatturaElettronicaBodyType fattbody = fatt.getFatturaElettronicaBody().get(fattnum);
			        			if (fattbody == null || fattbody.getDatiGenerali() == null || fattbody.getDatiGenerali().getDatiGeneraliDocumento() == null || fattbody.getDatiGenerali().getDatiGeneraliDocumento().getTipoDocumento() == null)
			        				continue;
			        				
			        			tipodoc = fattbody.getDatiGenerali().getDatiGeneraliDocumento().getTipoDocumento().value();
			        			if (Globs.checkNullEmpty(tipodoc)) 
			        				continue;
			        			
			        			break;
			        		}
			        		xmlfile.delete();

	        				if (Globs.checkNullEmpty(tipodoc)) {
								rs.next();
								continue;
	        				}
			        	}
			        	else {
							rs.next();
							continue;
			        	}
			        	
			        	// The three updates use the same document key and match only rows whose
			        	// type is still empty. A type that is already set is never overwritten,
			        	// and running the step again leaves filled rows unchanged.
			        	execUpdate(Globs.DB.CONN_DBAZI, "UPDATE arcfel SET arcfel_doctype = ?" + 
			        				   " WHERE arcfel_doccode = ?" + 
			        				   " AND arcfel_docdate = ?" + 
			        				   " AND arcfel_docnum = ?" + 
			        				   " AND arcfel_docgroup = ?" + 
			        				   " AND arcfel_doctype = ''",
			        				   tipodoc, rs.getString("arcfel_doccode"), rs.getString("arcfel_docdate"),
			        				   rs.getInt("arcfel_docnum"), rs.getString("arcfel_docgroup"));
			        	execUpdate(Globs.DB.CONN_DBAZI, "UPDATE arcfelalleg SET arcfelalleg_doctype = ?" + 
								   " WHERE arcfelalleg_doccode = ?" + 
								   " AND arcfelalleg_docdate = ?" + 
								   " AND arcfelalleg_docnum = ?" + 
								   " AND arcfelalleg_docgroup = ?" + 
								   " AND arcfelalleg_doctype = ''",
								   tipodoc, rs.getString("arcfel_doccode"), rs.getString("arcfel_docdate"),
								   rs.getInt("arcfel_docnum"), rs.getString("arcfel_docgroup"));
			        	
			        	execUpdate(Globs.DB.CONN_DBAZI, "UPDATE arcfelricev SET arcfelricev_doctype = ?" + 
								   " WHERE arcfelricev_doccode = ?" + 
								   " AND arcfelricev_docdate = ?" + 
								   " AND arcfelricev_docnum = ?" + 
								   " AND arcfelricev_docgroup = ?" + 
								   " AND arcfelricev_doctype = ''",
								   tipodoc, rs.getString("arcfel_doccode"), rs.getString("arcfel_docdate"),
								   rs.getInt("arcfel_docnum"), rs.getString("arcfel_docgroup"));
			        	
						rs.next();
					}
				} 
				catch (SQLException e) {
					e.printStackTrace();
					ret = false;
				}
				finally {
					try {
						if (rs != null) 
							rs.close();
						if (st != null) 
							st.close();
						Globs.DB.disconnetti(conn_query, false);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				break;				
				
			case 137 :
				conn_query = null;
				st = null;
				rs = null;
				try {
					conn_query = Globs.DB.connetti(Database.DBAZI, true);
					if (conn_query == null)
						return false;
					st = conn_query.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					st.setFetchSize(1);
					rs = st.executeQuery("SELECT * FROM felregcon");
			        if (rs.next() == false) 
	            		return ret;
			        
					DatabaseActions tab = new DatabaseActions(context, Globs.DB.CONN_DBAZI, "felregcon", "DatabaseUpd", false, false, false);
			        while (rs.isAfterLast() == false) { 
			        	
			        	// Empty values are skipped. Otherwise the value is split on ~ into parts
			        	// and each part on =; limit -1 keeps empty trailing parts, so the
			        	// separators survive. A second field of 0 becomes empty, 1 to 7 become N1
			        	// to N7, and other values stay as they are. For example, A=0~B=3 becomes
			        	// A=~B=N3, and A=3~ becomes A=N3~.
			        	if (rs.getString("felregcon_aliqiva").isEmpty()) {
							rs.next();
							continue;
			        	}
			        	
			        	// CONVERTE I CODICI NATURA IVA NUMERICI NEL FORMATO N1..N7
        				String aliqivanew = Globs.DEF_STRING;
			        	String[] aliqiva_vett = rs.getString("felregcon_aliqiva").split("~", -1);
			        	if (aliqiva_vett.length > 0) {
			        		
				        	for (int x = 0; x < aliqiva_vett.length; x++) {
				        		String[] aliqiva_vals = aliqiva_vett[x].split("=", -1);
				        		if (aliqiva_vals.length > 0) {
				        			if (aliqiva_vals.length < 2) {
				        				// A part with no "=" has no value to convert and is copied as is.
				        			}
				        			else if (aliqiva_vals[1].equalsIgnoreCase("0"))
				        				aliqiva_vals[1] = Globs.DEF_STRING;
				        			else if (aliqiva_vals[1].equalsIgnoreCase("1"))
				        				aliqiva_vals[1] = "N1";
				        			else if (aliqiva_vals[1].equalsIgnoreCase("2"))
				        				aliqiva_vals[1] = "N2";
				        			else if (aliqiva_vals[1].equalsIgnoreCase("3"))
				        				aliqiva_vals[1] = "N3";
				        			else if (aliqiva_vals[1].equalsIgnoreCase("4"))
				        				aliqiva_vals[1] = "N4";
				        			else if (aliqiva_vals[1].equalsIgnoreCase("5"))
				        				aliqiva_vals[1] = "N5";
				        			else if (aliqiva_vals[1].equalsIgnoreCase("6"))
				        				aliqiva_vals[1] = "N6";
				        			else if (aliqiva_vals[1].equalsIgnoreCase("7"))
				        				aliqiva_vals[1] = "N7";
				        			
						        	// Rejoins the fields with =, so a part with more than two
						        	// fields keeps its extra fields: A=2=X becomes A=N2=X.
						        	for (int y = 0; y < aliqiva_vals.length; y++) {
						        		if (y < aliqiva_vals.length - 1)
						        			aliqivanew = aliqivanew.concat(aliqiva_vals[y] + "=");
						        		else
						        			aliqivanew = aliqivanew.concat(aliqiva_vals[y]);
						        	}
						        	if (x < aliqiva_vett.length - 1)
						        		aliqivanew = aliqivanew.concat("~");
				        		}
				        	}
			        	}
			        	
			        	// The rewritten value is stored on the row matched by customer/supplier
			        	// type, code and document code.
			        	if (aliqivanew.isEmpty() == false)
				        	execUpdate(Globs.DB.CONN_DBAZI, "UPDATE felregcon SET felregcon_aliqiva = ?" + 
				        				   " WHERE felregcon_clifortype = ?" + 
				        				   " AND felregcon_cliforcode = ?" + 
				        				   " AND felregcon_doccode = ?",
				        				   aliqivanew, rs.getInt("felregcon_clifortype"),
				        				   rs.getInt("felregcon_cliforcode"), rs.getString("felregcon_doccode"));
			        	
						rs.next();
					}
				} 
				catch (SQLException e) {
					e.printStackTrace();
					ret = false;
				}
				finally {
					try {
						if (rs != null) 
							rs.close();
						if (st != null) 
							st.close();
						Globs.DB.disconnetti(conn_query, false);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				break;				
				
			case 173 :
				conn_query = null;
				st = null;
				rs = null;
				try {
					conn_query = Globs.DB.connetti(Database.DBAZI, true);
					if (conn_query == null)
						return false;
					// Moves paramazi from the company database into the general one. If the
					// company database has no paramazi table, the step succeeds without changes.
					if (Globs.DB.checkExistTab(conn_query, "paramazi") == false) 
						return true;
					st = conn_query.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					st.setFetchSize(1);
					// The join brings in the user record from the utenti table of the azienda
					// schema, so each parameter row arrives with its user's name and company
					// database.
					String query = "SELECT * FROM paramazi LEFT JOIN azienda.utenti ON utenti_name = paramazi_utente";
					rs = st.executeQuery(query);
			        // An empty source table is dropped at once, and the step succeeds.
			        if (rs.next() == false) {
			        	st.executeUpdate("DROP TABLE paramazi");
	            		return ret;
			        }
			        
			        // TRASFERISCE I PARAMETRI AZIENDALI NEL DATABASE GENERALE
			        ArrayList<String> newcols = Globs.DB.getTableCols(Globs.DB.CONN_DBGEN, "paramazi");
					DatabaseActions tab = new DatabaseActions(context, Globs.DB.CONN_DBGEN, "paramazi", "DatabaseUpd", false, false, false);
			        while (rs.isAfterLast() == false) { 
			        	
			        	// Rows whose user is missing or belongs to another company database are
			        	// not copied.
			        	if (rs.getString("utenti_name") == null || 
			        		rs.getString("utenti_dbazienda").equalsIgnoreCase(Globs.DB.DBAZI_NAME) == false) {
							rs.next();
							continue;
			        	}
			        	
				        for (int x = 1; x <= rs.getMetaData().getColumnCount(); x++) {
				        	for (int y = 0; y < newcols.size(); y++) {
				        		if (rs.getMetaData().getColumnName(x).equalsIgnoreCase(newcols.get(y)) == false)
				        			continue;
				        			
					        	// The getter follows the source column's SQL type; a column whose
					        	// type is not listed here is not put into values.
					        	if (rs.getMetaData().getColumnType(x) == Types.VARCHAR || rs.getMetaData().getColumnType(x) == Types.LONGVARCHAR)
									tab.values.put(newcols.get(y), rs.getString(newcols.get(y)));
								else if (rs.getMetaData().getColumnType(x) == Types.DATE)
									tab.values.put(newcols.get(y), rs.getString(newcols.get(y)));
								else if (rs.getMetaData().getColumnType(x) == Types.TIME)
									tab.values.put(newcols.get(y), rs.getString(newcols.get(y)));
								else if (rs.getMetaData().getColumnType(x) == Types.TIMESTAMP)
									tab.values.put(newcols.get(y), rs.getString(newcols.get(y)));
								else if (rs.getMetaData().getColumnType(x) == Types.INTEGER)
									tab.values.put(newcols.get(y), rs.getInt(newcols.get(y)));
								else if (rs.getMetaData().getColumnType(x) == Types.TINYINT)
									tab.values.put(newcols.get(y), rs.getInt(newcols.get(y)));
								else if (rs.getMetaData().getColumnType(x) == Types.DOUBLE)
									tab.values.put(newcols.get(y), rs.getDouble(newcols.get(y)));
								else if (rs.getMetaData().getColumnType(x) == Types.BIT)
									tab.values.put(newcols.get(y), rs.getBoolean(newcols.get(y)));
								else if (rs.getMetaData().getColumnType(x) == Types.LONGVARBINARY)
									tab.values.put(newcols.get(y), rs.getBytes(newcols.get(y)));
				        	}
				        }
				        // The user name is the where key for the insert with DB_ALL. The insert's
				        // result is not checked, and the loop moves on.
				        tab.where.put("paramazi_utente", tab.values.getString("paramazi_utente"));
						tab.insert(Globs.DB_ALL);
						rs.next();
					}
			        // After the last row, the source table is dropped through the same statement.
			        st.executeUpdate("DROP TABLE paramazi");
				} 
				catch (SQLException e) {
					e.printStackTrace();
					ret = false;
				}
				finally {
					try {
						if (rs != null) 
							rs.close();
						if (st != null) 
							st.close();
						Globs.DB.disconnetti(conn_query, false);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				break;				
				
		}
		return ret;
	}
	
	/**
	 * Binds params to the placeholders in order, the first param to the first ?. An SQL error
	 * reaches the step's catch, which fails the step.
	 */
	private void execUpdate(Connection conn, String query, Object... params) throws SQLException {
		// try-with-resources closes the statement whether the update succeeds or throws.
		try (PreparedStatement ps = conn.prepareStatement(query)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
	}
	
	/**
	 * Ignores null or out-of-range rows. verifica later checks the outcome flag, so a row marked
	 * true here counts as applied even when its message says nothing changed.
	 */
	private void addRowUpdate(final Integer numrow, final String message, final boolean result) {
		if (numrow == null || numrow < 0 || numrow >= table_model.getRowCount())
			return;
		// Called by the update task, so the cells change on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table_model.setValueAt(result, numrow, table_model.getColIndex(DatabaseUpd.ESITO_BOOL));
				table_model.setValueAt(message, numrow, table_model.getColIndex(DatabaseUpd.ESITO_TEXT));
			}
		});
	}
	
	public void settaeventi() {
		
		// Proposes a file named with the current timestamp in the print folder, accepts only .txt,
		// and adds the extension when the chosen name lacks it. Cancelling the chooser writes
		// nothing.
		btn_savelog.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				
				File logfile = new File(Globs.PATH_STAMPE + Globs.PATH_SEP + "logmail_" + Globs.getCurrDateTime(Globs.DATE_FILE, Globs.TYPE_DATETIME, false) + ".txt");
				
				final String[] extensions = new String[]{".txt"};
				JFileChooser fc = new JFileChooser();
				fc.setAcceptAllFileFilterUsed(false);
				fc.addChoosableFileFilter(new Globs.ExtensionFileFilter(extensions, "File di Testo (*.txt)"));
				fc.setSelectedFile(logfile);
				
				if (fc.showSaveDialog(context) != JFileChooser.APPROVE_OPTION) {
					logfile.delete();
					return;
				}

				logfile = fc.getSelectedFile();
				if (logfile.getName().endsWith(extensions[0]) == false)
					logfile = new File(fc.getSelectedFile().getParentFile(), fc.getSelectedFile().getName() + extensions[0]);
				
				scrivi_logfile(logfile);
			}
		});
		
		// The dialog is hidden while the print dialog and job run, and is shown again afterwards,
		// also after a print error. PrinterAbortException is caught before PrinterException
		// because it is a subclass; the opposite order would not compile.
		btn_printlog.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MessageFormat header = new MessageFormat("Stampa report email in data " + Globs.getCurrDateTime(Globs.DATE_VIS, Globs.TYPE_DATETIME, false));
				MessageFormat footer = new MessageFormat("Pagina {0,number,integer}");
				context.setVisible(false);
				
				PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
				aset.add(DialogTypeSelection.NATIVE);
			    try {
					table.print(JTable.PrintMode.FIT_WIDTH, header, footer, true, aset, true);
				} catch (PrinterAbortException err) {
					Globs.gest_errore(context, err, true, true);
				} catch (PrinterException err) {
					Globs.gest_errore(context, err, true, true);
				}
			
				context.setVisible(true);

			}
		});
		
		// Does nothing before the update has started or when the table is empty. The log goes to a
		// timestamped file, which is attached to the mail. The mail is sent only when the popup
		// returns values and the chosen account can be set.
		btn_sendlog.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				
				if (start_agg == false || table.getRowCount() == 0)
					return;

				File logfile = new File(Globs.PATH_STAMPE + Globs.PATH_SEP + "logmail_" + Globs.getCurrDateTime(Globs.DATE_FILE, Globs.TYPE_DATETIME, false) + ".txt");
				if (scrivi_logfile(logfile)) {

					Popup_Mail pop_mail = Popup_Mail.showDialog("Invio log per e-mail", null);
					if (pop_mail != null && pop_mail.mailvalues != null) {
						
						SendEmail sm = new SendEmail(null);
						if (sm.setAccount(pop_mail.mailvalues.getString(SendEmail.ACCOUNT))) {
							sm.mailvalues.put(SendEmail.DESTIN_A, pop_mail.mailvalues.get(SendEmail.DESTIN_A));
							sm.mailvalues.put(SendEmail.DESTIN_CC, pop_mail.mailvalues.get(SendEmail.DESTIN_CC));
							sm.mailvalues.put(SendEmail.DESTIN_CCN, pop_mail.mailvalues.get(SendEmail.DESTIN_CCN));
							sm.mailvalues.put(SendEmail.OGGETTO, pop_mail.mailvalues.getString(SendEmail.OGGETTO));
							sm.mailvalues.put(SendEmail.TESTO, pop_mail.mailvalues.getString(SendEmail.TESTO));
							sm.mailvalues.put(SendEmail.ALLEGNAME, logfile.getAbsolutePath());
							sm.send(true);
						}
					}
				}
			}
		});
		
		// Any answer but the first option releases this user's login lock and the ###ALL### lock,
		// closes the general, company and shared connections, and exits the program.
		btn_aggiorna.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String mex = "Prima di procedere con l'aggiornamento è consigliato eseguire una COPIA DEGLI ARCHIVI, in quanto una qualsiasi interruzione può causare danni alla struttura dei dati.\n\nE' necessario inoltre chiudere l'applicativo in tutte le postazioni di lavoro attive.\n\n  Procedere con l'aggiornamento?";
				Object[] opt = {"    Si    ", "    No    "};
				int retmsg = Globs.optbox(context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
				if (retmsg != JOptionPane.YES_OPTION) {
					Globs.DB.disconnetti(conn_lic, false);
					Globs.DB.freeLockDB(Globs.DB.CONN_DBGEN, "Loginutenti" + Globs.UTENTE.getString("utenti_name"));
					Globs.DB.freeLockDB(Globs.DB.CONN_DBGEN, "###ALL###");
					Globs.DB.disconnetti(Globs.DB.CONN_DBGEN, true);
					Globs.DB.disconnetti(Globs.DB.CONN_DBAZI, true);
					Globs.DB.disconnetti(Globs.DB.CONN_DBALL, true);
					System.exit(0);
				}
				else {
					// Starts the task once: btn_aggiorna is never enabled again. Save and exit are
					// disabled here, print and send have been disabled since initialize, and
					// done() enables all four. Cancelling is switched off for the run.
					start_agg = true;
					final UpdateTask task = new UpdateTask();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							task.execute();
						}
					});
					btn_aggiorna.setEnabled(false);
					btn_savelog.setEnabled(false);
					btn_uscita.setEnabled(false);
					progress.setCancelEnabled(false);
					progress.init(0, 100, 0, true);
				}
			}
		});
		
		// Exit closes conn_lic first. When verifica finds unmarked rows, the program ends with the
		// same lock release as a refused update. Otherwise the dialog is disposed, and showDialog
		// returns.
		btn_uscita.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Globs.DB.disconnetti(conn_lic, false);
				if (verifica() == false) {
					Globs.DB.freeLockDB(Globs.DB.CONN_DBGEN, "Loginutenti" + Globs.UTENTE.getString("utenti_name"));
					Globs.DB.freeLockDB(Globs.DB.CONN_DBGEN, "###ALL###");
					Globs.DB.disconnetti(Globs.DB.CONN_DBGEN, true);
					Globs.DB.disconnetti(Globs.DB.CONN_DBAZI, true);
					Globs.DB.disconnetti(Globs.DB.CONN_DBALL, true);
					System.exit(0);
				}
				else
					context.dispose();
			}
		});
	}
	
	/**
	 * Appends to the file if it already exists. Each row is written as its map values, each
	 * followed by a tab, and the line ends with CHAR_CRLF. The field order follows the map's
	 * iteration order. An IOException is reported, and the method returns false.
	 */
	private boolean scrivi_logfile(File logfile) {
		String sepcols = "\t";
		FileWriter logfw;
		BufferedWriter logbw;
		try {
			logfw = new FileWriter(logfile, true);
			logbw = new BufferedWriter(logfw);

			for (int numrows = 0; numrows < table.getRowCount(); numrows++) {
				MyHashMap row = table_model.getRowAt(numrows);
				String rowstr = "";
				for (Map.Entry<String, Object> entry : row.entrySet())
					rowstr = rowstr.concat(entry.getValue().toString() + sepcols);
				rowstr = rowstr.concat(Globs.CHAR_CRLF);
				logbw.write(rowstr);
				logbw.flush();
			}
			
			logbw.close();
			logfw.close();
		} catch (IOException err) {
			Globs.gest_errore(context, err, true, true);
			return false;
		}
		return true;
	}
	
	/**
	 * An empty list means nothing was pending, which counts as done. Otherwise each row needs
	 * ESITO_BOOL true. addRow sets every row to false, so leaving before a run fails this check.
	 */
	private boolean verifica() {
		if (vett_agg.isEmpty())
			return true;
		
		boolean check_agg = true;
		for (int x = 0; x < vett_agg.size(); x++) {
			if (vett_agg.get(x).getBoolean(ESITO_BOOL) == false)
				check_agg = false;
		}
		if (check_agg == false) {
			ret_agg = false;
			Globs.mexbox(context, "Errore", "Finchè non viene eseguito l'aggiornamento del database, non sarà possibile utilizzare le procedure.", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Initialize the contents of the dialog.
	 */
	public void initialize() {
		this.setResizable(true);
		this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		// TOOLKIT_MODAL replaces the modality set in the constructor and blocks the application's
		// other windows while the dialog is shown. Closing from the window frame does nothing, so
		// the buttons are the only way out.
		setModalityType(ModalityType.TOOLKIT_MODAL);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// The title includes the company name when a company is loaded.
		if (Globs.AZIENDA != null)
			this.setTitle("Aggiornamento database " + Globs.AZIENDA.getString("azienda_ragsoc"));
		
		panel_total = new MyPanel(null, new BorderLayout(), null);
		getContentPane().add(panel_total);
		
		MyPanel panel_north = new MyPanel(panel_total, BorderLayout.NORTH, null, null);
		panel_north.setLayout(new BoxLayout(panel_north, BoxLayout.PAGE_AXIS));
		String message = "<HTML><FONT COLOR=RED><B>Aggiornamento database. La procedura potrebbe richiedere diversi minuti.<br>Non spegnere il computer fino al completamento delle operazioni.</B></FONT></HTML>";
		
		MyPanel panel_message = new MyPanel(panel_north, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_message, 0, 0, message, SwingConstants.LEFT, null);
		
		progress = new MyProgressPanel(null);
		panel_north.add(progress);

		MyPanel panel_center = new MyPanel(panel_total, BorderLayout.CENTER, null, "Log aggiornamento");
		panel_center.setLayout(new BoxLayout(panel_center, BoxLayout.PAGE_AXIS));

		panel_table = new MyPanel(panel_center, BorderLayout.CENTER, null, null);
		panel_table.setLayout(new BoxLayout(panel_table, BoxLayout.PAGE_AXIS));
		
		// RICERCA
		// lista funzioni
		MyPanel panel_funzlista = new MyPanel(panel_table, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		panel_funzlista.setLayout(new BoxLayout(panel_funzlista, BoxLayout.LINE_AXIS));
		MyPanel panel_ricerca = new MyPanel(panel_funzlista, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		lbl_ricerca = new MyLabel(panel_ricerca, 1, 0, "Ricerca riga", SwingConstants.RIGHT, null);
		txt_ricerca = new MyTextField(panel_ricerca, 30, "W060", "Ricerca il testo nelle righe della lista (F3 cerca il record successivo)");
		btn_ricerca = new MyButton(panel_ricerca, 0, 0, null, null, "Cerca il record successivo", 0);
		btn_ricerca.setFocusable(false);

		// table
		ListParams lp = new ListParams(null);
		lp.PRG_NAME = "DatabaseUpd";
		lp.LISTNAME = TABLE;
		// Column widths, headers and row keys, all by position. The three arrays must stay in
		// step, because the model reads all of them with the same column index.
		lp.LARGCOLS = new Integer[] {90, 90, 90, 90, 90, 500, 500};
		lp.NAME_COLS = new String[] {"Versione", "Data", "Database", "Tabella", "Esito", "Messaggio", "Note aggiornamento"};
		lp.DATA_COLS = new String[] {VERSION, DATEAGG, TYPEDB, TABNAME, ESITO_BOOL, ESITO_TEXT, NOTEAGG};
		table = new MyTableInput(null, gc, lp);
		table_model = new MyTableInputModel(table);
		JScrollPane panel_scroll = new JScrollPane(table);
    	panel_scroll.setPreferredSize(new Dimension(900, 300));
	    panel_table.add(panel_scroll);

	    MyPanel panel_tasti_log = new MyPanel(panel_table, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
		btn_savelog = new MyButton(panel_tasti_log, 1, 12, "toolbar" + Globs.PATH_SEP + "esporta_blu.png", "Salva log", null, 40);
		btn_printlog = new MyButton(panel_tasti_log, 1, 12, "toolbar" + Globs.PATH_SEP + "print_blu.png", "Stampa log", null, 40);
		btn_sendlog = new MyButton(panel_tasti_log, 1, 12, "toolbar" + Globs.PATH_SEP + "maildocs_giallo.png", "Invio log", null, 40);
	
	    // The log actions stay disabled until done() enables them after a run.
	    btn_savelog.setEnabled(false);
	    btn_printlog.setEnabled(false);
	    btn_sendlog.setEnabled(false);
	    
		MyPanel panel_tasti = new MyPanel(panel_total, BorderLayout.SOUTH, new FlowLayout(FlowLayout.RIGHT, 5, 5), null);
		btn_uscita = new MyButton(panel_tasti, 1, 10, "no.png", "Uscita", null, 20);
		btn_aggiorna = new MyButton(panel_tasti, 1, 15, "sync.png", "Aggiorna tabelle", null, 0);
	}

}
