package program.ecommerce;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import program.db.DatabaseActions;
import program.db.aziendali.Coordi;
import program.globs.Application;
import program.globs.Globs;
import program.globs.Lis_Form;
import program.globs.MyHashMap;
import program.globs.componenti.MyLabel;
import program.globs.componenti.mytableinput.MyTableInput;
import program.globs.componenti.mytableinput.MyTableInputColumns;

/**
 * Form that lists "anapro" rows filtered by WHERE. OLD_WHERE keeps the last filter loaded so an
 * unchanged filter does not reload.
 */
public class ecom1000 extends Application {
	public Connection conn = null;
	private String WHERE = null;
	private String OLD_WHERE = "";
	private MyTableInput table = null;
	
	private MyTableModel table_model = null;
	private MyTableInputColumns table_model_col = null;
	private MyLabel lbl_countlista = null;
	public Lis_Form baseform = null;
	
	/**
	 * Table model over an in-memory list of rows. Column names, data keys and widths come from
	 * TABLE.lp.
	 */
	class MyTableLogModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private MyTableInput TABLE = null;
		ArrayList<MyHashMap> vett = null;

		public MyTableLogModel(MyTableInput table) {
			TABLE = table;
			if (TABLE != null) {
				TABLE.setModel(this);
				sizeColumns();
			}
		}

		public void sizeColumns() {
			// grandezza delle colonne
			for (int x = 0; x < TABLE.getColumnModel().getColumnCount(); x++) {
				// LARGCOLS must have an entry for every column in the column model, or this index
				// fails.
				TABLE.getColumnModel().getColumn(x).setMinWidth(TABLE.lp.LARGCOLS[x]);
				TABLE.getColumnModel().getColumn(x).setWidth(TABLE.lp.LARGCOLS[x]);
				TABLE.getColumnModel().getColumn(x).setPreferredWidth(TABLE.lp.LARGCOLS[x]);
			}
		}

		@Override
		public int getColumnCount() {
			return (TABLE.lp.NAME_COLS == null ? 0 : TABLE.lp.NAME_COLS.length);
		}

		@Override
		public int getRowCount() {
			return (vett == null ? 0 : vett.size());
		}

		public MyHashMap getRowAt(int index) {
			if (index >= 0 && index < vett.size()) {
				return vett.get(index);
			}
			return null;
		}
		
		public Integer getColIndexModel(String columnName) {
			int columnIndex = -1;
			columnIndex = findColumn(columnName);
			return columnIndex;
		}
		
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
		
		@Override
		public Class getColumnClass(int columnIndex) {
			if (vett == null) {
				return Object.class;
			}
			// The column class is taken from the first row's value. With no rows, a missing key or
			// a null value, it is Object.
			if (vett.size() > 0 && vett.get(0).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
				if (vett.get(0).get(TABLE.lp.DATA_COLS[columnIndex]) != null) {
					return vett.get(0).get(TABLE.lp.DATA_COLS[columnIndex]).getClass();
				} else {
					return Object.class;
				}
			}
			return Object.class;
		}
		
		@Override
		public String getColumnName(int columnIndex) {
			return TABLE.lp.NAME_COLS[columnIndex];
		}
		
		public void setSelectedCell(int row, int col, boolean focustable) {
			if (row < 0 || row >= TABLE.getRowCount()) {
				return;
			}
			if (col < 0 || col >= TABLE.getColumnCount()) {
				return;
			}
			if (focustable) {
				baseform.setFocus(TABLE);
			}
			TABLE.setRowSelectionInterval(row, row);
			TABLE.setColumnSelectionInterval(col, col);
			TABLE.scrollRectToVisible(TABLE.getCellRect(row, col, false));
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Integer int_val = 0;
			Double double_val = Globs.DEF_DOUBLE;
			String str_val = "";
			Object value = null;
			Object ret = null;

			// A row past the end shows as an empty string, while a missing key or a null value
			// gives null.
			if (rowIndex >= vett.size()) {
				return "";
			}
			if (vett.get(rowIndex).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
				value = vett.get(rowIndex).get(TABLE.lp.DATA_COLS[columnIndex]);
				if (value == null) {
					ret = null;
				} else {
					ret = value;
					if (value instanceof Integer) {
						int_val = (Integer) value;
						str_val = String.valueOf(int_val);
						ret = int_val;
					} else if (value instanceof Double) {
						double_val = (Double) value;
						str_val = String.valueOf(double_val);
						ret = double_val;
					} else if (value instanceof String) {
						str_val = (String) value;
						ret = str_val;
					}
				}
			}

			return ret;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (rowIndex < vett.size()) {
				vett.get(rowIndex).put(getColName(columnIndex), aValue);
			}
			super.fireTableDataChanged();
		}

		public void addRow(MyHashMap values) {
			if (values == null) {
				return;
			}
			if (vett == null) {
				vett = new ArrayList<MyHashMap>();
			}
			// Progressive number, 1-based, set before the add. The third row added gets 3.
			values.put("tablog_progr", vett.size()+1);
			
			vett.add(values);
			super.fireTableRowsInserted(vett.size()-1, vett.size()-1);
		}
		
		public void addRows() {
		}
		
		public void delRow(int rowIndex) {
			if (rowIndex < vett.size()) {
				vett.remove(rowIndex);
			}
			super.fireTableRowsDeleted(rowIndex,rowIndex);
		}

		public void delAllRow() {
			vett = new ArrayList<MyHashMap>();
			super.fireTableDataChanged();
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (rowIndex < 0 || vett == null) {
				return false;
			}
				
			// A cell is editable only when its column has its own cell editor.
			if (TABLE.getColumnModel().getColumn(columnIndex).getCellEditor() == null) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Read-only model for the product list, loaded in the background and capped at ROW_LIMIT rows.
	 */
	class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		/**
		 * Used both in the SQL LIMIT and as the cap passed to getArrayListFromRS.
		 */
		private static final int ROW_LIMIT = 2000;
		private MyTableInput TABLE = null;
		public ArrayList<MyHashMap> VETT = null;

		public MyTableModel(MyTableInput table) {
			VETT = new ArrayList<MyHashMap>();
			TABLE = table;
			if (TABLE != null) {
				TABLE.setModel(this);
			}
			// The custom column model must be set before the columns are built from this model's
			// NAME_COLS.
			table_model_col = new MyTableInputColumns();
			TABLE.setColumnModel(table_model_col);
			TABLE.createDefaultColumnsFromModel();
		}

		public void init(boolean force_refresh) {
			sizeColumns();
			setta_filtri(null);
			if (force_refresh) { // solo se serve un refresh della tabella (caso refresh tabella)
				addRows();
				setAllDocs(true);
			} else {
				// equalsIgnoreCase is false for a null WHERE, so a null filter reloads on every
				// call. A filter that differs only in case does not reload.
				if (!OLD_WHERE.equalsIgnoreCase(WHERE)) {
					OLD_WHERE = WHERE;
					addRows();
					setAllDocs(true);
				}
			}
		}

		public void sizeColumns() {
			// grandezza delle colonne
			for (int x = 0; x < TABLE.getColumnModel().getColumnCount(); x++) {
				TABLE.getColumnModel().getColumn(x).setMinWidth(TABLE.lp.LARGCOLS[x]);
				TABLE.getColumnModel().getColumn(x).setWidth(TABLE.lp.LARGCOLS[x]);
				TABLE.getColumnModel().getColumn(x).setPreferredWidth(TABLE.lp.LARGCOLS[x]);
			}
		}
		
		@Override
		public int getColumnCount() {
			return (TABLE.lp.NAME_COLS == null ? 0 : TABLE.lp.NAME_COLS.length);
		}

		@Override
		public int getRowCount() {
			return (VETT == null ? 0 : VETT.size());
		}
		
		/**
		 * Turns a data key into its position in the view through the custom column model.
		 */
		public Integer getColIndexView(String columnName) {
			int columnIndex = -1;
			columnIndex = table_model_col.getColumnIndex(TABLE.getColumnModel().getColumn(getColIndex(columnName)), true);
			
			return columnIndex;
		}
		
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
			// Out of range gives "", so getValueAt looks up the key "".
			if (columnIndex >= 0 && columnIndex < TABLE.lp.DATA_COLS.length) {
				return TABLE.lp.DATA_COLS[columnIndex];
			} else {
				return "";
			}
		}
		
		@Override
		public Class getColumnClass(int columnIndex) {
			if (VETT == null) {
				return Object.class;
			}
			if (VETT.size() > 0 && VETT.get(0).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
				if (VETT.get(0).get(TABLE.lp.DATA_COLS[columnIndex]) != null) {
					return VETT.get(0).get(TABLE.lp.DATA_COLS[columnIndex]).getClass();
				} else {
					return Object.class;
				}
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return TABLE.lp.NAME_COLS[columnIndex];
		}
		
		public void setSelectedCell(int row, int col, boolean focustable) {
			if (row < 0 || row >= TABLE.getRowCount()) {
				return;
			}
			if (col < 0 || col >= TABLE.getColumnCount()) {
				return;
			}
			if (focustable) {
				TABLE.requestFocusInWindow();
			}
			TABLE.setRowSelectionInterval(row, row);
			TABLE.setColumnSelectionInterval(col, col);
			TABLE.scrollRectToVisible(TABLE.getCellRect(row, col, false));
		}
		
		public void searchText(String text) {
			if (TABLE.getRowCount() == 0) {
				return;
			}
			String strtable = "";
			int rowIndex = TABLE.getSelectedRow();
			int findrow, findcol;
			boolean trovato = false;
			// The search starts on the row after the selection and wraps to row 0. With 5 rows and
			// row 4 selected it starts at 0. With no selection it starts at row 1 and checks row 0
			// last.
			if (rowIndex == -1) {
				rowIndex = 0;
			}
			if (rowIndex + 1 < TABLE.getRowCount()) {
				rowIndex++;
			} else {
				rowIndex = 0;
			}
			findrow = rowIndex;
			findcol = 0;
			while (trovato == false) {
				for (findcol = 0; findcol < TABLE.getColumnCount(); findcol++) {
					strtable = String.valueOf(TABLE.getValueAt(findrow, findcol));
					if (strtable != null) {
						// The text is quoted, so regex characters match literally. The match is
						// case-insensitive.
						if (Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE).matcher(strtable).find()) {
							trovato = true;
							break;
						}
					}
				}
				if (trovato) {
					setSelectedCell(findrow, findcol, false);
					return;
				}
				findrow++;
				if (findrow == TABLE.getRowCount()) {
					findrow = 0;
				}
				// Stop after one full pass, so a search with no match cannot loop forever.
				if (findrow == rowIndex) {
					return;
				}
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Object ret = null;

			if (VETT == null || VETT.size() == 0) {
				return ret;
			}
			ret = VETT.get(rowIndex).get(getColName(columnIndex));
			return ret;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (rowIndex < VETT.size()) {
				VETT.get(rowIndex).put(getColName(columnIndex), aValue);
			}
			super.fireTableRowsUpdated(rowIndex, rowIndex);
		}

		public void addRows() {
			// The progress bar is opened on the calling thread, before the worker is scheduled.
			baseform.progress.init(0, 100, 0, true);
			class MyTask extends SwingWorker<Object, Object> {
				private String query = "";
				private String ret = Globs.RET_OK;
				@Override
				protected String doInBackground() {
					VETT = new ArrayList<MyHashMap>();
					// WHERE is rebuilt before the query is composed.
					setta_filtri(null);
					ArrayList<String> fixcols = new ArrayList<String>(); 
					fixcols.add("*");
					query = Coordi.getQuery(null, baseform.getToolBar().coordi_code, gl.applic, "anapro", fixcols,null,WHERE,null,null);
					query = query.concat(" LIMIT "+ROW_LIMIT);
					setMessage(1,"Esecuzione Query...");					
					final DatabaseActions tab = new DatabaseActions(context,conn,"anapro",gl.applic);
					// Remove the handlers left by earlier loads, so one press asks for
					// confirmation only once.
					for (ActionListener act : baseform.progress.btn_annulla.getActionListeners()) {
						baseform.progress.btn_annulla.removeActionListener(act);
					}
					baseform.progress.btn_annulla.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							if (baseform.progress.isCancel()) {
								return;
							}
							Object[] opt = {"    Si    ", "    No    "};
							int retmsg = Globs.optbox(context,"Attenzione","Confermi l'annullamento dell'operazione?",2,0,null,opt,opt[1]);
							// Only the first option ("Si") goes on; any other answer leaves the
							// query running.
							if (retmsg != 0) return;
							// Detach right away so a second press cannot cancel again.
							baseform.progress.btn_annulla.removeActionListener(this);
							baseform.progress.setCancel(true);
							try {
								// Cancels the running statement from the event thread while the
								// loader thread is blocked on it.
								tab.ps_query.cancel();
								ret = Globs.RET_CANCEL;
							} catch (SQLException e1) {
								Globs.gest_errore(null, e1, true, false);
							}
						}
					});
					Thread t = new Thread(new Runnable() {
					    @Override
					    public void run() {
					    	VETT = DatabaseActions.getArrayListFromRS(tab.selectQuery(query),ROW_LIMIT,false);
					    }
					});
					t.start();
					try {
						// The worker waits here until the loader thread ends, either normally or
						// after the statement is cancelled.
						t.join();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						return Globs.RET_CANCEL;
					}
					// A cancel wins over any rows that were read.
					if (baseform.progress.isCancel()) {
						return Globs.RET_CANCEL;
					}
					// A null list means no data. done() replaces it with an empty list so the
					// count and label still work.
					if (VETT == null) {
						return Globs.RET_NODATA;
					}
					return ret;
				}
				
				@Override
				protected void done() {
					setMessage(3,null);
					try {
						// get() rethrows any failure in doInBackground as ExecutionException.
						String ret = (String) get();
						if (VETT == null) {
							VETT = new ArrayList<MyHashMap>();
						}
						table_model.fireTableDataChanged();
						lbl_countlista.setText("Totale records visualizzati: "+VETT.size());
					} catch (InterruptedException e) {
						Globs.gest_errore(null, e, true, false);
					} catch (ExecutionException e) {
						Globs.gest_errore(null, e, true, false);
					} catch (IllegalArgumentException e) {
						Globs.gest_errore(null, e, true, false);
					}
				}
				
				public void setMessage(int mode, String message) {
					switch(mode) {
					case 0:
						baseform.progress.setmex(0,message);
						break;
					case 1:
						baseform.progress.setmex(1,message);
						break;
					case 2:
						baseform.progress.setmex(2,message);
						break;
					case 3:
						baseform.progress.finish();
						break;
					}
				}
			};
			
			final MyTask task = new MyTask();
			Runnable runnable = new Runnable() {
				@Override
			    public void run() {
					task.execute();
			    }
			};
			// execute() is called later on the event thread, after the current event has finished.
			SwingUtilities.invokeLater(runnable);
		}
		public void addRow(Integer numrow) {
			if (numrow == null) {
				// With no row given, the whole range 0..size is reported as inserted.
				super.fireTableRowsInserted(0, VETT.size());
			} else {
				super.fireTableRowsUpdated(numrow, numrow);
			}
		}
		
		public void dupRow() {
		}
		
		public void delRow(int rowIndex) {
		}

		public void delAllRow() {
			VETT = new ArrayList<MyHashMap>();
			super.fireTableRowsDeleted(0, TABLE.getRowCount());
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// The list can never be edited from the table.
			return false;
		}
	}
}
