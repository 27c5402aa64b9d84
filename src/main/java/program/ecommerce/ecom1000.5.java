package program.ecommerce;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import program.db.Database;
import program.db.aziendali.Coordi;
import program.globs.Application;
import program.globs.ConvColumn;
import program.globs.Globs;
import program.globs.Lis_Form;
import program.globs.MyHashMap;
import program.globs.anteprima.Print_Export;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.mytableinput.MyTableInput;

public class ecom1000 extends Application {

	public Connection conn = null;

	private String WHERE = null;
	private MyLabel lbl_codedep_iniz_des = null;
	private MyLabel lbl_codedep_fine_des = null;
	private MyLabel lbl_codepro_iniz_des = null;
	private MyLabel lbl_codepro_fine_des = null;

	private MyTableInput table = null;
	public Lis_Form baseform = null;
	private Print_Export export = null;
	
	
	class MyFocusListener implements FocusListener {
		public MyFocusListener() {
			super();
		}

		@Override
		public void focusGained(FocusEvent arg0) {
			return;
		}

		@Override
		public void focusLost(FocusEvent arg0) {
			settaText(arg0.getComponent());
			return;
		}
	}
	

	@Override
	public Boolean stampa(String destin) {

		if (!checkDati()) {
			return false;
		}

		this.export = new Print_Export(null, context, gl);
		
		if (!export.settaGenerali(baseform.getToolBar().coordi_code,gl.applic, destin)) {
			return false;
		}

		if (!export.settaFile()) {
			return false;
		}

		baseform.progress.init(0, 100, 0, true);

		class MyTask extends SwingWorker<Object, Object> {

			private String coordi_code;
			private String coordi_appl;
			private Connection conn_giacuff;
			private ResultSet coordi_ff;
			private ResultSet coordi_ct;
			private ResultSet coordi_cc;
			private ResultSet coordi_cr;
			private ResultSet coordi_cf;

			private MyHashMap CT_VALUES;
			private MyHashMap CC_VALUES;
			private MyHashMap CR_VALUES;
			private MyHashMap CF_VALUES;

			private Statement st = null;
			private String query = Globs.DEF_STRING;
			private String ret = Globs.RET_OK;
			private ArrayList<String> fixcols = null;
			
			MyTask() {
				this.coordi_code = baseform.getToolBar().coordi_code;
				this.coordi_appl = gl.applic;
				this.conn_giacuff = Globs.DB.connetti(Database.DBAZI, true);
				this.coordi_ff = null;
				this.coordi_ct = null;
				this.coordi_cc = null;
				this.coordi_cr = null;
				this.coordi_cf = null;
				this.CT_VALUES = new MyHashMap();
				this.CC_VALUES = new MyHashMap();
				this.CR_VALUES = new MyHashMap();
				this.CF_VALUES = new MyHashMap();
			}

			@Override
			protected String doInBackground() {

				try {

					setta_filtri(null);
				
				st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				// JDBC only defines fetch sizes of zero or more, so this negative hint works only
				// if the driver accepts it. Together with the forward-only, read-only statement it
				// means rs_dati can only move forward, which is why the loop below advances only
				// with next().
				st.setFetchSize(Integer.MIN_VALUE);

					// Clears any listeners left on the shared cancel button by an earlier run, so
					// one click cannot trigger two cancel handlers.
					for (ActionListener act : baseform.progress.btn_annulla.getActionListeners()) {
						baseform.progress.btn_annulla.removeActionListener(act);
					}

					baseform.progress.btn_annulla.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// Controlla se è stata annullata l'esportazione
							if (baseform.progress.isCancel()) {
								return;
							}
							Object[] opt = { "    Si    ", "    No    " };

							int retmsg = Globs.optbox(context, "Attenzione", "Confermi l\'annullamento dell\'operazione?",
									2, 0, null, opt, opt[1]);

							if (retmsg != 0) {
								return;
							}

							// The listener removes itself once cancellation is confirmed, so later
							// clicks on the button do nothing for this run.
							baseform.progress.btn_annulla.removeActionListener(this);

							baseform.progress.setCancel(true);

							try {
								// cancel() is called from the event thread while the query thread
								// may still be inside executeQuery, so a long query can be
								// aborted. ret is set so that a cancel arriving after the loop
								// still ends as RET_CANCEL.
								st.cancel();
								ret = Globs.RET_CANCEL;
							} catch (SQLException ex) {
								Globs.gest_errore(context, ex, true, false);
							}
						}
					});

					fixcols = new ArrayList<String>();
					fixcols.add("*");

					String orderby = getOrderByCol();

					query = Coordi.getQuery(null, coordi_code, gl.applic, 
							export.coordi_gg.getString("coordi_tablegen"), fixcols, null, WHERE,
							null, orderby, false);

					setMessage(1, "Esecuzione Query...");

					// The query runs on its own thread, and this worker waits for it with join().
					// A SQL error is reported there and leaves rs_dati null, which is then treated
					// as no data.
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								export.rs_dati = st.executeQuery(query);
							} catch (SQLException e) {
								Globs.gest_errore(context, e, true, true);
							}
						}
					});
					t.start();
					t.join();
					
					// The cancel check comes before the null check, so a cancelled query is
					// reported as cancelled rather than as having no data.
					if (baseform.progress.isCancel()) {
						return Globs.RET_CANCEL;
					}
					
					if (export.rs_dati == null) {
						return Globs.RET_NODATA;
					}

					// Moves to the first row; an empty result ends as RET_NODATA before any header
					// is written. The loop relies on rs_dati already sitting on a row when it
					// starts.
					if (export.rs_dati.next() == false) {
						return Globs.RET_NODATA;
					}

					// SETTA I CICLICI
				
					// coordi_code, coordi_object, ciclico tabelle, codice ordinamento
					coordi_ct = Coordi.findrecord(null, coordi_code, gl.applic, 2, false, 1, 8);
					// coordi_code, coordi_object, ciclico campi, codice ordinamento
					coordi_cc = Coordi.findrecord(null, coordi_code, gl.applic, 3, false, 1, 8);
					// coordi_code, coordi_object, ciclico riferimenti, codice ordinamento
					coordi_cr = Coordi.findrecord(null, coordi_code, gl.applic, 4, false, 1, 8);
					// coordi_code, coordi_object, ciclico firma caratteristica, codice ordinamento
					coordi_cf = Coordi.findrecord(null, coordi_code, gl.applic, 5, false, 1, 8);
					// coordi_code, coordi_object, fissi, codice ordinamento
					coordi_ff = Coordi.findrecord(null, coordi_code, gl.applic, 1, false, 1, 8);
					// imposta i dati dei campi fissi su un array di appoggio che ne tiene il valore
					setta_dati(coordi_ff);
					
					// scrive la testata di sopra
					export.scrivi_fissi();

					// With tot_row at 0 the progress stays without a bound, and each row shows its
					// anapro_code and description instead of a percentage.
					export.tot_row = 0;

					baseform.progress.init(0, export.tot_row, 0, true);

					ResultSetMetaData rsmd = export.rs_dati.getMetaData();

					// CICLO SUI DATI ESTRATTI
					while (export.rs_dati.isAfterLast() == false) {

						// Controlla se è stata annullata l'esportazione
						if (baseform.progress.isCancel()) {
							return Globs.RET_CANCEL;
						}

						export.cur_row++;

						if (export.tot_row > 0) {
							baseform.progress.setval(export.cur_row);
							// Integer percentage, truncated: with cur_row 25 and tot_row 200 this
							// gives 2500 / 200 = 12 %. It stays guarded by tot_row > 0 to avoid
							// dividing by zero.
							setMessage(2, new StringBuilder().append((export.cur_row * 100)
									/ export.tot_row).append(" %").toString());
							setMessage(1, new StringBuilder().append("Elaborazione Record ").append(export.cur_row)
									.append(" di ").append(export.tot_row).toString());
						} else {
							setMessage(2, "Attendere...");
							setMessage(1, new StringBuilder().append("Elaborazione Record ")
									.append(export.rs_dati.getString("anapro_code")).append(" - ")
									.append(export.rs_dati.getString("anapro_descript")).toString());
						}

						// SCRIVI LA RIGA
						if (export.PRINTYPE.equalsIgnoreCase(Print_Export.EXP_TEXT)) {
							// SE esporto csv aggiungo riga intestazione con i nomi delle colonne
							if (export.cur_row == 1 && export.expcolcsv) {
								// The CSV column-name header is written only before the first
								// record, and only when expcolcsv is set.
								export.scriviriga_csv(true, rsmd);
							}
							export.scriviriga_csv(false, rsmd);
						} else if (export.PRINTYPE.equalsIgnoreCase(Print_Export.EXP_HTML)) {
							// For HTML the header row is built from the result-set column names
							// before the first data row; a null name gives an empty cell.
							if (export.cur_row == 1) {
								export.linehtml.append("<tr>\n");
								for (int x = 1; x <= rsmd.getColumnCount(); x++) {
									if (rsmd.getColumnName(x) != null) {
										export.linehtml.append(new StringBuilder().append("<td>").append(rsmd.getColumnName(x))
												.append("</td>\n").toString());
									} else {
										export.linehtml.append("<td></td>\n");
									}
								}
								export.linehtml.append("</tr>\n");
								export.linehtml.flush();
							}

							// SCRIVI DATI
							export.linehtml.append("<tr>\n");

							for (int x = 1; x <= rsmd.getColumnCount(); x++) {
								if (export.rs_dati.getString(x) != null) {
									export.linehtml.append(new StringBuilder().append("<td>")
											.append(export.rs_dati.getString(x)).append("</td>\n").toString());
								} else {
									export.linehtml.append("<td></td>\n");
								}
							}
							export.linehtml.append("</tr>\n");
							export.linehtml.flush();
						} else {

							// carica i dati di tabelle e li scrive
							if (coordi_ct != null) {
								// Table and field cycles are written once per record. Reference
								// and signature cycles below are written only once, after the last
								// record.
								setta_dati(coordi_ct);
								export.scrivi_ciclici(coordi_ct);
							}

							// carica i dati di campi e li scrive
							if (coordi_cc != null) {
								setta_dati(coordi_cc);
								export.scrivi_ciclici(coordi_cc);
							}
						}

						export.rs_dati.next();
					}

					// carica i dati di riferimenti e li scrive
					if (coordi_cr != null) {
						setta_dati(coordi_cr);
						export.scrivi_ciclici(coordi_cr);
					}

					// carica i dati delle firme caratteristiche e li scrive
					if (coordi_cf != null) {
						setta_dati(coordi_cf);
						export.scrivi_ciclici(coordi_cf);
					}

					// PER USCIRE DAL TABULATO
					export.lastpage = true;
					// lastpage must be set before this call so that the final fixed section closes
					// the document.
					export.scrivi_fissi();

				} catch (SQLException e) {
					Globs.gest_errore(context, e, true, true);
					return Globs.RET_ERROR;
				} catch (IOException e) {
					Globs.gest_errore(context, e, true, true);
					return Globs.RET_ERROR;
				} catch (InterruptedException e) {
					Globs.gest_errore(context, e, true, false);
					return Globs.RET_CANCEL;
				} finally {
					try {
						// Releases both connections' resources whatever the outcome, including on
						// cancel and on error.
						Globs.DB.disconnetti(conn_giacuff, false);
						if (export.rs_dati != null) {
							export.rs_dati.close();
						}
						if (st != null) {
							st.close();
						}
					} catch (SQLException e) {
						Globs.gest_errore(context, e, true, false);
					}
				}
				return ret;
			}

			// Can safely update the GUI from this method.
			@Override
			protected void done() {
				// Closes the progress bar before end_doc, which receives the worker's outcome. An
				// exception or a cancellation is mapped to RET_ERROR or RET_CANCEL.
				setMessage(3, null);
				String ret;
				try {
					ret = (String) get();
					export.end_doc(ret);
				} catch (ExecutionException e) {
					export.end_doc(Globs.RET_ERROR);
					Globs.gest_errore(context, e, true, false);
				} catch (CancellationException ce) {
					export.end_doc(Globs.RET_CANCEL);
					Globs.gest_errore(context, ce, true, false);
				} catch (InterruptedException e) {
					export.end_doc(Globs.RET_CANCEL);
					Globs.gest_errore(context, e, true, false);
				}
			}

			// carica i dati della riga corrente
			public void setta_dati(ResultSet rs_coordi) {

				try {
					String param = "";

					rs_coordi.first();

					while (rs_coordi.isAfterLast() == false) {

						String valore = "";

						if (rs_coordi.getInt("coordi_object") < 1 || rs_coordi.getInt("coordi_object") > 2) {
							rs_coordi.next();
							continue;
						}

						param = rs_coordi.getString("coordi_param");

						if (rs_coordi.getInt("coordi_object") == 2) {

							if (param.equalsIgnoreCase("CODE1_INIZ_DES")) {
								valore = lbl_codedep_iniz_des.getText();
							} else if (param.equalsIgnoreCase("CODE1_FINE_DES")) {
								valore = lbl_codedep_fine_des.getText();
							} else if (param.equalsIgnoreCase("CODE2_INIZ_DES")) {
								valore = lbl_codepro_iniz_des.getText();
							} else if (param.equalsIgnoreCase("CODE2_FINE_DES")) {
								valore = lbl_codepro_fine_des.getText();
							} else if (CT_VALUES.containsKey(param)) {
								valore = String.valueOf(CT_VALUES.get(param));
							} else if (CC_VALUES.containsKey(param)) {
								valore = String.valueOf(CC_VALUES.get(param));
							} else if (CR_VALUES.containsKey(param)) {
								valore = String.valueOf(CR_VALUES.get(param));
							} else if (CF_VALUES.containsKey(param)) {
								valore = String.valueOf(CF_VALUES.get(param));
							}

						} else {
							valore = ConvColumn.convIntValues(param, export.rs_dati.getString(param));
						}
						
						if (rs_coordi.getInt("coordi_type") == 1) {
							export.vettdf.put(param, valore);
						} else {
							export.vettdc.put(param, valore);
						}

						rs_coordi.next();
					}
				} catch (SQLException e) {
					Globs.gest_errore(context, e, true, false);
				}
			}

			/**
			 * Modes 0 to 2 set a message slot on the progress panel and mode 3 closes it; any
			 * other mode is ignored.
			 */
			public void setMessage(int mode, String str) {
				switch (mode) {
				case 0:
					baseform.progress.setmex(0, str);
					break;
				case 1: // primo messaggio
					baseform.progress.setmex(1, str);
					break;
				case 2: // secondo messaggio
					baseform.progress.setmex(2, str);
					break;
				case 3: // chiude la barra di avanzamento
					baseform.progress.finish();
					break;
				}
			}
		}

		final MyTask taskprint = new MyTask();

		// The export runs asynchronously, so true means only that it was started. The real outcome
		// reaches end_doc in done().
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				taskprint.execute();
			}
		});

		return true;
	}

	/**
	 * vett stays null until addRows runs. Until then the row count is 0 and no cell is editable.
	 */
	class MyTableEcomSelModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private MyTableInput TABLE;
		// ArrayList che contiene l'intero vettore
		ArrayList<MyHashMap> vett = null;

		public MyTableEcomSelModel(MyTableInput table) {
			super();
			this.TABLE = table;
			if (this.TABLE != null) { 
				this.TABLE.setModel(this);
				sizeColumns();
			}
		}

		/**
		 * LARGCOLS must hold at least one width per column in the column model.
		 */
		public void sizeColumns() {
			for (int x = 0; x < this.TABLE.getColumnModel().getColumnCount(); x++) {
				this.TABLE.getColumnModel().getColumn(x).setMinWidth(this.TABLE.lp.LARGCOLS[x]);
				this.TABLE.getColumnModel().getColumn(x).setWidth(this.TABLE.lp.LARGCOLS[x]);
				this.TABLE.getColumnModel().getColumn(x).setPreferredWidth(this.TABLE.lp.LARGCOLS[x]);
			}
		}

		@Override
		public int getColumnCount() {
			return this.TABLE.lp.NAME_COLS == null ? 0 : this.TABLE.lp.NAME_COLS.length;
		}

		@Override
		public int getRowCount() {
			return this.vett == null ? 0 : this.vett.size();
		}

		public MyHashMap getRowAt(int index) {
			// vett must be non-null here; an index out of range returns null.
			return index >= 0 && index < this.vett.size() ? this.vett.get(index) : null;
		}

		/**
		 * Looks up a column by its display name from NAME_COLS. getColIndex instead searches the
		 * data keys in DATA_COLS and returns -1 when nothing matches.
		 */
		public Integer getColIndexModel(String columnName) {
			int columnIndex = -1;
			columnIndex = this.findColumn(columnName);
			return columnIndex;
		}

		public Integer getColIndex(String columnName) {
			int columnIndex = -1;
			for (int x = 0; x < this.TABLE.lp.DATA_COLS.length; x++) {
				if (this.TABLE.lp.DATA_COLS[x].equals(columnName)) {
					columnIndex = x;
					break;
				}
			}
			return columnIndex;
		}

		public String getColName(int columnIndex) {
			return this.TABLE.lp.DATA_COLS[columnIndex];
		}

		@Override
		@SuppressWarnings("unchecked")
		public Class getColumnClass(int columnIndex) {
			// The column class is taken from the value in the first row. If the table is empty, or
			// that value is absent or null, Object is used.
			if (this.vett == null) {
				return Object.class;
			}
			if (this.vett.size() > 0) {
				if (this.vett.get(0).containsKey(this.TABLE.lp.DATA_COLS[columnIndex])) {
					if (this.vett.get(0).get(this.TABLE.lp.DATA_COLS[columnIndex]) != null) {
						return this.vett.get(0).get(this.TABLE.lp.DATA_COLS[columnIndex]).getClass();
					} else {
						return Object.class;
					}
				} else {
					return Object.class;
				}
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return this.TABLE.lp.NAME_COLS[columnIndex];
		}

		public void setSelectedCell(int row, int col, boolean focustable) {
			if (row < 0 || row >= this.TABLE.getRowCount()) {
				return;
			}
			if (col < 0 || col >= this.TABLE.getColumnCount()) {
				return;
			}
			if (focustable) {
				baseform.setFocus(TABLE);
			}
			this.TABLE.setRowSelectionInterval(row, row);
			this.TABLE.setColumnSelectionInterval(col, col);
			this.TABLE.scrollRectToVisible(this.TABLE.getCellRect(row, col, false));
		}

		@Override
		@SuppressWarnings("unchecked")
		public Object getValueAt(int rowIndex, int columnIndex) {
			Object ret = null;
			// Rows beyond vett show as empty strings; a key missing from a row gives null.
			if (rowIndex >= this.vett.size()) {
				return "";
			}
			if (this.vett.get(rowIndex).containsKey(this.TABLE.lp.DATA_COLS[columnIndex])) {
				Object value = this.vett.get(rowIndex).get(this.TABLE.lp.DATA_COLS[columnIndex]);
				Integer int_val = 0;
				Double double_val = Globs.DEF_DOUBLE;
				String str_val = "";
				if (value != null) {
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
		@SuppressWarnings("unchecked")
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (rowIndex < this.vett.size()) {
				// Writes under the DATA_COLS key, fires a full data change, and then puts
				// selection and focus back on the edited cell.
				this.vett.get(rowIndex).put(this.getColName(columnIndex), aValue);
			}
			super.fireTableDataChanged();
			setSelectedCell(rowIndex, columnIndex, false);
			TABLE.requestFocusInWindow();
		}

		public void addRows() {

			class MyTask extends SwingWorker<Object, Object> {
				private String ret = Globs.RET_OK;

				public MyTask() {
					// The list is replaced and the refresh button disabled on the calling thread,
					// before the background load starts. done() re-enables the button in its
					// finally block, even on failure.
					vett = new ArrayList<MyHashMap>();
					((MyButton) btn_vett.get("tabacc_aggiorna")).setEnabled(false);
				}

				@Override
				protected String doInBackground() {
					ResultSet rs = null;
					try {
						// Loads enabled rows with an empty ecommerceacc_codepro. Only type 0 gets
						// a description, looked up in myshopacc; other types get an empty string.
						String query = new StringBuilder()
								.append("SELECT *,")
			  					.append(ConvColumn.convQueryCol("ecommerceacc_typeacc", "ecommerceacc_typeacc_desc"))
			  					.append(",CASE ")
			  					.append("ecommerceacc_typeacc")
			  					.append(" WHEN ").append(0)
			  					.append(" THEN (SELECT ").append("myshopacc_descript").append(" FROM ")
			  					.append("myshopacc").append(" WHERE ").append("myshopacc_code").append(" = ")
			  					.append("ecommerceacc_codeacc").append(")")
			  					.append(" ELSE ''").append(" END AS 'ecommerceacc_descript'")
								.append(" FROM ").append("ecommerceacc")
								.append(" WHERE ").append("ecommerceacc_codepro").append(" = ''").append(" AND ")
								.append("ecommerceacc_disable").append(" = 0")
								.toString();
	
						// The statement is scrollable because the loop positions the result set
						// with first().
						Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						rs = st.executeQuery(query);

						if((rs != null) && (rs.first())) {
							while(rs.isAfterLast() == false) {
								MyHashMap row = new MyHashMap();
								row.putRowRS(rs, false);
								// Each row's selection flag starts from the current state of the
								// select-all checkbox.
								row.put("column_sel", ((MyCheckBox) chk_vett.get("tabacc_allselect")).isSelected());
								// AGGIUNGE LA RIGA AL VETTORE
								vett.add(row);
								rs.next();
							}
						}
					} catch (SQLException e) {
						Globs.gest_errore(context, e, true, false);
					} finally {
						try {
							if (rs != null) {
								rs.close();
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					return ret;
				}

				// Can safely update the GUI from this method.
				@Override
				protected void done() {
					try {
						fireTableDataChanged();
					} catch (Exception ce) {
						return; // fare vedere messaggio ?
					} finally {
						((MyButton) btn_vett.get("tabacc_aggiorna")).setEnabled(true);
					}
				}
			}

			final MyTask task = new MyTask();

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					task.execute();
				}
			});
		}

		@SuppressWarnings("unchecked")
		public void delRow(int rowIndex) {
			if (rowIndex < this.vett.size()) {
				this.vett.remove(rowIndex);
			}
			// The deletion event is fired even when rowIndex is past the end of vett.
			super.fireTableRowsDeleted(rowIndex, rowIndex);
		}

		@SuppressWarnings("unchecked")
		public void delAllRow() {
			this.vett = new ArrayList<MyHashMap>();
			super.fireTableDataChanged();
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (rowIndex < 0 || this.vett == null) {
				return false;
			}
			// A cell is editable only if its column has its own cell editor.
			if (this.TABLE.getColumnModel().getColumn(columnIndex).getCellEditor() == null) {
				return false;
			} else {
				return true;
			}
		}
	}
}
