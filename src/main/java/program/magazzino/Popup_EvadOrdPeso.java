/*
 * Runs the fulfilment screen for one stored order, where the user weighs goods, assigns lots and
 * adjusts prices on the order lines before saving. The constructor reads launch parameters and
 * builds a Gest_Mag for the document. It then builds the components in initialize(), wires the
 * listeners in settaeventi(), and queues the model's init(). Because the dialog is modal,
 * setVisible blocks until dispose. The inner MyTableCorpoModel reads and writes
 * gestmag.vett_movmag directly, so the table, the validation methods and the save path all share
 * that one list of row maps. On confirm, check_table_corpo and checkDati validate the rows, then
 * scriviDB recomputes totals through Gest_Mag and writes header, stock movements, weighings and
 * customer risk.
 */
package program.magazzino;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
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
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.JOptionPane;

import program.base.GlobsBase;
import program.db.DatabaseActions;
import program.db.aziendali.Abildocs;
import program.db.aziendali.Anapro;
import program.db.aziendali.Clifor;
import program.db.aziendali.Commen;
import program.db.aziendali.Gialot;
import program.db.aziendali.Maccatspe;
import program.db.aziendali.Macspecie;
import program.db.aziendali.Tabiva;
import program.db.generali.Lang;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.anteprima.Print_Export;
import program.globs.bilance.Gest_Bil;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyProgressPanel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.globs.componenti.mytableinput.MyTableComboEditor;
import program.globs.componenti.mytableinput.MyTableInput;
import program.globs.componenti.mytableinput.MyTableInputColumns;
import program.globs.componenti.mytableinput.MyTableTextAreaEditor;
import program.globs.componenti.mytableinput.MyTableTextFieldEditor;
import program.macellazione.GlobsMac;
import program.macellazione.Popup_SelLotMac;
import program.macellazione.Popup_SelMacmov;
import program.macellazione.sezconf.Popup_SezCnfEvad;

public class Popup_EvadOrdPeso extends JDialog {
	private static final long serialVersionUID = 1L;
	private Connection conn = null;
	private Gest_Lancio gl = null;
	private Gest_Bil gestbil = null;
	/**
	 * Always this dialog. It is kept as a field so anonymous listeners and the inner model can
	 * pass it as parent to popups and DatabaseActions without qualifying the outer this.
	 */
	private JDialog context = this;

	private MyPanel panel_total = null;
	private MyPanel panel_ricerca = null;
	private MyLabel lbl_ricerca = null;
	private MyTextField txt_ricerca = null;
	private MyButton btn_ricerca = null;
	private MyLabel lbl_info = null;
	private MyLabel lbl_annotazioni = null;
	private MyPanel panel_table = null;
	private MyPanel panel_tastilista = null;
	private MyTableInput table = null;
	private MyTableCorpoModel table_model = null;
	private MyTableInputColumns table_model_col = null;
	private MyButton btn_corpo_lis = null;		// Lista dei record del dato selezionato (F2)
	private MyComboBox cmb_corpo_etc = null;
	private MyTextField txt_corpo_etc = null;
	private MyButton btn_corpo_etc = null;		// Stampa etichetta di evasione (F9)
	private MyButton btn_corpo_bil = null;		// Apertura popup pesate (F8)
	private MyButton btn_corpo_mac = null;		// Lista lotti di macellazione
	private MyButton btn_corpo_sezcnf = null;	// Lista lotti di sezionamento / confezionamento
	private MyButton btn_corpo_del = null;		// Rimuove la riga selezionata
	private MyButton btn_corpo_ins = null;		// Inserisce una riga vuota alla posizione di quella selezionata
	private MyButton btn_corpo_add = null;		// Aggiunge una riga vuota dopo l'ultima
	private MyComboBox cell_typemov = null;
	private MyTextField cell_codepro = null;
	private MyTextArea cell_descpro = null;
	private MyTextField cell_qta = null;
	private MyTextField cell_pezzi = null;
	private MyTextField cell_colli = null;
	private MyTextField cell_lotto = null;
	private MyTextField cell_preznettiva = null;
	private MyTextField cell_depos = null;
	private MyLabel lbl_rigpesonump = null;
	private MyLabel lbl_rigpesotara = null;
	private MyLabel lbl_rigpesonett = null;
	private MyLabel lbl_rigpesolord = null;
	private MyLabel lbl_totpezzi = null;
	private MyLabel lbl_totcolli = null;
	private MyLabel lbl_totquant = null;
	private MyButton btn_conferma = null;
	private MyButton btn_annulla = null;

	/**
	 * Set to true by the Conferma button just before conferma() runs, and set back to false by
	 * Annulla. conferma() disposes the dialog only while it is true, so a failed save leaves the
	 * dialog open.
	 */
	public boolean ret = false;
	private MyProgressPanel progress = null;
	private Dimension risoluzione = Toolkit.getDefaultToolkit().getScreenSize();
	/**
	 * Static, so it is shared by every instance and is what showDialog hands back. showDialog
	 * resets it to an empty map and Annulla sets it to null. The locals named valoresel inside the
	 * list-button listener shadow it, so after a confirmed save the caller receives an empty,
	 * non-null map, and after a cancel it receives null.
	 */
	private static MyHashMap valoresel = null;
	public static int MODEDLG_NORM = 0;
	/**
	 * Stored from the caller's argument, with MODEDLG_NORM (0) as the default when the field is
	 * initialised.
	 */
	private Integer modedlg = MODEDLG_NORM;
	private MyHashMap keys = null;
	/**
	 * Starts true and is turned off only when the launch parameter NO-TARA parses to 1.
	 */
	private boolean check_tara = true;
	/**
	 * When true, initialize() builds the ten-column layout that adds the net price column and the
	 * amount column. It is decided before the table exists, so it cannot change once the dialog is
	 * open.
	 */
	private boolean abil_modprez = false;
	/**
	 * Gates changes to rows that came from the stored order, which are flagged OLDROW. Without it,
	 * isCellEditable locks their type and code columns and delRow refuses to delete them.
	 */
	private boolean abil_modprod = false;
	/**
	 * Raised by setValueAt when checkDati rejects a quantity or lot. The next Enter or Shift+Enter
	 * action lowers it and returns without moving, so the cursor stays on the rejected cell.
	 */
	private boolean block_cell = false;
	/**
	 * The index of the selected item is passed to GlobsMag.stampaEtichetteEvas as the print mode.
	 * Index 2 also makes the F9 handler send every table row rather than only the selected ones.
	 */
	private String[] TYPEETC_ITEMS = {
			"Stampa un etichetta per singolo collo di ogni riga selezionata", 
			"Stampa un etichetta per il totale colli di ogni riga selezionata", 
			"Stampa un etichetta per il totale colli di tutte le righe dell'ordine"
	};
	private Gest_Color gc = null;

	/**
	 * Owns vett_movmag, the list of row maps behind the table, together with pardoc (document
	 * parameters) and the calculation methods used by setValueAt and scriviDB.
	 */
	private Gest_Mag gestmag = null;
	
	/** 
     * Costruttore Popup Evasione dell'Ordine
     */
	private Popup_EvadOrdPeso(Connection conn, Gest_Lancio gl, Gest_Bil gestbil, Integer modedlg, MyHashMap keys) {
		// Modal on the main frame. The setVisible call at the end of this constructor therefore
		// blocks until dispose(), which is what lets showDialog return valoresel right after
		// construction.
		super(Globs.MENUFRAME, true);
		// With no connection nothing is built or shown, and showDialog returns the empty map it
		// created beforehand.
		if (conn == null)
			return;
		this.conn = conn;
		this.gl = gl;
		this.gestbil = gestbil;
		this.modedlg = modedlg;
		this.keys = keys;
		int etichmode = 0;
		
		// Gestione Parametri Passati
		if (gl != null) {
			// Each launch flag is read from gl.confapp and counts as on only when it parses to 1.
			// For example, NO-TARA=1 clears check_tara, while 0 or any other number leaves it
			// true.
			int notara = Globs.chartoint(Gest_Lancio.getTmpFixValue(gl.confapp,"NO-TARA",Gest_Lancio.PAR_VALUE));
			if (notara == 1)
				check_tara = false;
			etichmode = Globs.chartoint(Gest_Lancio.getTmpFixValue(gl.confapp,"ETICHMODE",Gest_Lancio.PAR_VALUE));
			int modprod = Globs.chartoint(Gest_Lancio.getTmpFixValue(gl.confapp,"ABIL-MODPROD",Gest_Lancio.PAR_VALUE));
			if (modprod == 1)
				abil_modprod = true;
			int modprez = Globs.chartoint(Gest_Lancio.getTmpFixValue(gl.confapp,"ABIL-MODPREZ",Gest_Lancio.PAR_VALUE));
			if (modprez == 1)
				abil_modprez = true;
		}
		// Must be created before initialize(), because the MyTableCorpoModel constructor replaces
		// gestmag.vett_movmag. It needs keys to hold tesdoc_code.
		gestmag = new Gest_Mag(conn, context, gl, this.keys.getString("tesdoc_code"));
		// Implementazione Colori e Dimensioni Dinamiche
		gc = new Gest_Color(gl.applic);
		initialize();
		// Runs after initialize() so that the colour and size settings reach components that
		// already exist.
		gc.setComponents(context);
		// ETICHMODE selects the initial label mode. A value outside 0..2 would not match an item
		// of TYPEETC_ITEMS.
		if (etichmode >= 0)
			cmb_corpo_etc.setSelectedIndex(etichmode);
		// Tasto sezionamento / confezionamento visibile solo con distribuzione basata abilitata
		if (gestmag != null && gestmag.pardoc != null && !gestmag.pardoc.getBoolean("pardoc_flagdistbase"))
			btn_corpo_sezcnf.setVisible(false);
		
		// Must follow initialize(), because it styles the labels, fills them from keys and
		// attaches listeners to the buttons and cell editors created there.
		settaeventi();
		// Lettura dal database
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			table_model.init();
		}});
		// Visualizza la dialog
		context.setVisible(true);
	}

	/** 
     * Visualizza la dialog e ritorna valoresel (null se annullata)
     */
	public static MyHashMap showDialog(Connection conn, Gest_Lancio gl, Gest_Bil gestbil, Integer modedlg, MyHashMap keys) {
		// Reset before construction, so a dialog that returns early (no connection) still yields
		// an empty map rather than the previous call's value.
		valoresel = new MyHashMap();
		new Popup_EvadOrdPeso(conn, gl, gestbil, modedlg, keys);
		return valoresel;
	}

	/** 
     * CONFERMA
     */
	private void conferma() {
		// Commits any value still in a cell editor through setValueAt, so the checks below see
		// what the user typed.
		if (table.getCellEditor() != null)
			table.getCellEditor().stopCellEditing();

		// Passing null for both row and column checks every row and every check. Checks that need
		// a single row (the lot ones) are skipped in this mode.
		if (!checkDati(null, null))
			return;
		if (!scriviDB())
			return;

		// The save can fail part-way and return false. In that case the dialog stays open with the
		// rows intact so the user can retry.
		if (ret)
			dispose();
	}

	/**
	 * Controlla la congruenza dei dati di tutte le righe o della sola riga passata
	 */
	private boolean checkDati(Integer numrow, String check_col) {
		boolean ret = true;
		// Holds the answer to the zero-quantity question: -1 means not asked yet. optbox returns
		// the option index, so 0 ("Si Tutti") stops further questions for later rows, 1 ("Si")
		// asks again on the next zero row, and 2 ("No") or closing the box aborts.
		int retmex_lotmac = -1;
		int retmex_pesate = -1;
		
		// A null numrow scans the whole table. With numrow 3 the loop runs only for x = 3, which
		// is how setValueAt validates just the edited row.
		int start = 0;
		int end = table.getRowCount();
		if (numrow != null) {
			start = numrow;
			end = start + 1;
		}

		for (int x = start; x < end; x++) {
			MyHashMap row = table_model.getRowAt(x);
			if (row == null)
				continue;

			Double totpesnett = Globs.DEF_DOUBLE;
			Double totpeslord = Globs.DEF_DOUBLE;
			// Rows of type 1 (comment lines) carry no quantity and skip every check. The message
			// header names the row by position, as "riga x+1", and shows the description alone for
			// type 2.
			if (!row.getInt("movmag_typemov").equals(1)) {
				String mex = "Articolo riga " + (x+1) + ": " + row.getString("movmag_codepro") + " - " + row.getString("movmag_descpro") + "\n\n";
				if (row.getInt("movmag_typemov").equals(2))
					mex = "Estemporaneo riga " + (x+1) + ": " + row.getString("movmag_descpro") + "\n\n";
				// Controllo se pesate senza quantità
				if ((check_col == null || check_col.equalsIgnoreCase("movmag_quantita")) && row.getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE) && (retmex_pesate == -1 || retmex_pesate == 1)) {
					Object[] opt = { "    Si Tutti   ", "    Si    ", "    No    " };
					retmex_pesate = Globs.optbox(context, "Attenzione", mex + "Quantità uguale a zero!" + "\n\n" + "Continuare comunque?\n", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[2]);
					if (retmex_pesate == 2 || retmex_pesate == -1) {
						table_model.setSelectedCell(x, table_model.getColIndex("movmag_quantita"), true);
						return false;
					}
				}
				
				// Lot checks run only when the document parameters enable the slaughter flag, and
				// only inside single-row validation, because of the numrow test below.
				if (gestmag != null && gestmag.pardoc != null && gestmag.pardoc.getBoolean("pardoc_flagmacell")) {
					// Controlla che il lotto di macellazione inserito sia presente in anagrafica capi
					ResultSet anacap = null;
					ResultSet gialot = null;
					ResultSet maccatspe = null;
					try {
						if (numrow != null) {
							if (!row.getString("movmag_numlotto").isEmpty())
								anacap = GlobsMac.findAnacapDoc(conn, context, gl, row.getDateDB("movmag_date"), row.getString("movmag_numlotto"), row.getString("movmag_noteriga"));
							if (anacap == null && (check_col == null || check_col.equalsIgnoreCase("movmag_numlotto"))) {
								Object[] opt = { "    Si    ", "    No    " };
								int retmsg = Globs.optbox(context, "Attenzione", mex + "Lotto non trovato in anagrafica capi!" + "\n\n" + "Continuare comunque?\n", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
								if (retmsg != 0) {
									table_model.setSelectedCell(x, table_model.getColIndex("movmag_numlotto"), true);
									return false;
								}
							}
							// The availability check needs a register match and a non-zero
							// quantity. It runs for whole-row checks and for edits of either the
							// lot column or the quantity column.
							if ((check_col == null || check_col.equalsIgnoreCase("movmag_numlotto") || check_col.equalsIgnoreCase("movmag_quantita")) && anacap != null && !row.getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE)) {
								// Controllo quantita disponibile da gialot
								maccatspe = Maccatspe.findrecord(conn, anacap.getString("anacap_specie"), anacap.getString("anacap_catspec"));
								// maccatspe_giactypecheck selects what is compared: 0 disables the
								// check, 1 uses quantity stock (gialot_giacatt) and 2 uses piece
								// stock (gialot_giacpezatt).
								if (maccatspe != null && maccatspe.getInt("maccatspe_giactypecheck") != 0) {
									Double qta_evasa = Globs.DEF_DOUBLE;
									// Adds the absolute rounded quantity of every table row
									// carrying the same lot, compared case-insensitively and
									// including the current row. For example, rows of 12.5 and
									// -3.0 on one lot give 15.5.
									for (int z = 0; z < table.getRowCount(); z++) {
										MyHashMap rowlott = table_model.getRowAt(z);
										if (rowlott != null && rowlott.getString("movmag_numlotto").equalsIgnoreCase(row.getString("movmag_numlotto")) && !rowlott.getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE))
											qta_evasa = qta_evasa + Math.abs(Globs.DoubleRound(rowlott.getDouble("movmag_quantita"), 3));
									}
									if (!qta_evasa.equals(Globs.DEF_DOUBLE)) {
										DatabaseActions tab = new DatabaseActions(context, conn, "gialot", null);
										// Each condition is prefixed with an @AND marker. The
										// first marker then becomes WHERE and the rest become AND.
										// Single quotes are doubled so a quote inside a value
										// stays within the SQL string literal.
										String where = Globs.DEF_STRING; 
										where += " @AND gialot_codedep = '" + String.valueOf(row.getString("movmag_codedep")).replace("'", "''") + "'";
										where += " @AND gialot_numlotto = '" + String.valueOf(row.getString("movmag_numlotto")).replace("'", "''") + "'";
										where = where.replaceFirst("@AND", "WHERE");
										where = where.replaceAll("@AND", "AND");
										String query = "SELECT * FROM gialot" + where;
										Double qta_evadib = Globs.DEF_DOUBLE;
										gialot = tab.selectQuery(query);
										// With no stock record for that depot and lot,
										// availability stays at Globs.DEF_DOUBLE. Any positive
										// issued total is then compared against just the
										// tolerance.
										if (gialot != null) {
											if (maccatspe.getInt("maccatspe_giactypecheck") == 1)
												qta_evadib = gialot.getDouble("gialot_giacatt");
											else if (maccatspe.getInt("maccatspe_giactypecheck") == 2)
												qta_evadib = gialot.getDouble("gialot_giacpezatt");
										}
										Double perctoller = maccatspe.getDouble("maccatspe_giacperctoller");
										Double impotoller = Globs.DEF_DOUBLE;
										// The tolerance is a percentage of availability, rounded
										// to three decimals. For example, availability 100 with 5%
										// gives 5.0 and a limit of 105.0, so an issued total of
										// 106 asks for confirmation.
										if (!perctoller.equals(Globs.DEF_DOUBLE))
											impotoller = Globs.DoubleRound((qta_evadib * perctoller) / 100.0, 3);
										Double qta_evadib_tot = Globs.DoubleRound(qta_evadib + impotoller, 3);
										if (qta_evasa.compareTo(qta_evadib_tot) > 0) {
											String mex2 = "Lotto: " + row.getString("movmag_numlotto") + " - Quantità evasa = " + qta_evasa + "\n\n"
													+ "Disponibilità = " + qta_evadib + " - Tolleranza (" + perctoller + "%) = " + impotoller + " - Totale = " + qta_evadib_tot + "\n\n"
													+ "La quantità evasa del lotto è maggiore della disponibilità in giacenza, Continuare comunque?\n\n";

											Object[] opt = {"    Si    ", "    No    "};
											int retmsg = Globs.optbox(context, "Attenzione", mex + mex2, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
											if(retmsg != 0) {
												// Reselects whichever column is currently selected,
												// not a fixed one, because either the lot edit or
												// the quantity edit can lead here.
												table_model.setSelectedCell(x, table.getSelectedColumn(), true);
												return false;
											}
										}
									}
								}
							}
						}
					}
					catch (SQLException e) {
						Globs.gest_errore(context, e, true, false);
					}
					catch(NoClassDefFoundError e) {
						// Modulo di macellazione non disponibile: controllo saltato
					}
					finally {
						// Closes all three result sets whichever path left the try block. A close
						// failure is reported without interrupting the check.
						try {
							if (anacap != null)
								anacap.close();
							if (gialot != null)
								gialot.close();
							if (maccatspe != null)
								maccatspe.close();
						}
						catch(SQLException e) {
							Globs.gest_errore(context, e, true, false);
						}
					}
				}
			}
		}
		return ret;
	}	
	/**
	 * Controlla la quantità immessa rispetto al peso carcassa e alla disponibilità del lotto
	 */
	private boolean getQtaEvasa(MyHashMap row, Double pesocarc, Double qta_curr) {
		boolean ret = true;
		// Returns true at once (accept) when there is no row, no lot, or no carcass weight to
		// compare against.
		if (row == null || Globs.checkNullEmpty(row.getString("movmag_numlotto")) || Globs.checkNullZero(pesocarc) || Globs.checkNullZero(pesocarc))
			return ret;
		// Fixed 5% tolerance, applied both to the carcass weight and to the remaining
		// availability.
		Double perctoller = 5d;
		DatabaseActions tab = new DatabaseActions(context, conn, "movmag", gl.applic);
		// Concatenates this row's document key fields in the same order as the CONCAT in the
		// query. The query can then exclude the current document's own lines from the lot's
		// ordered total.
		String keysorder = row.getString("movmag_code") + row.getDateDB("movmag_date") + row.getInt("movmag_num") + row.getString("movmag_group") + row.getString("movmag_typesogg") + row.getString("movmag_cliforcode");
		try {
			// The look-back window starts one calendar month before the row's date, and both
			// queries only count movements from then on.
			Calendar tmpcal = Globs.chartocalendar(row.getDateDB("movmag_date"));
			tmpcal.add(Calendar.MONTH, -1);
			// Query di select per data ordine superiore al mese antecedente l'inserimento
			String queryord = " SELECT movmag_quantita FROM movmag"
					+ " LEFT JOIN tesdoc ON tesdoc_code = movmag_code AND tesdoc_date = movmag_date AND tesdoc_num = movmag_num AND tesdoc_group = movmag_group"
					+ " AND tesdoc_typesogg = movmag_typesogg AND tesdoc_cliforcode = movmag_cliforcode AND tesdoc_gendoccode = ''"
					+ " LEFT JOIN tabdoc ON tabdoc_code = movmag_code AND tabdoc_typedoc = 1"
					+ " WHERE movmag_codemov <> '' AND movmag_code <> '' AND movmag_date >= '" + Globs.calendartochar(tmpcal, Globs.DATE_DBS, Globs.TYPE_DATE) + "'"
					+ " AND " + "movmag_num" + " <> 0" 
					+ " AND " + "movmag_numlotto" + " = '" + String.valueOf(row.getString("movmag_numlotto")).replace("'", "''") + "'" 
					+ " AND " + "CONCAT(" + "movmag_code" + "," + "movmag_date" + "," + "movmag_num" + "," + "movmag_group" + "," + "movmag_typesogg" + "," + "movmag_cliforcode" + ") <> '" + keysorder.replace("'", "''") + "'";
			Double qta_ord = Globs.DEF_DOUBLE;
			Double qta_ven = Globs.DEF_DOUBLE;
			// Aggiunge le quantità degli ordini
			ResultSet rs_ord = tab.selectQuery(queryord);			
			if (rs_ord != null) {
				// Reads the current row before calling next(), so it relies on selectQuery
				// returning a set already positioned on its first row. The same pattern is used in
				// the sales loop below.
				while (!rs_ord.isAfterLast()) {
					qta_ord += rs_ord.getDouble("movmag_quantita");
					rs_ord.next();
				}
				rs_ord.close();
			}
			// Query di select di tutti i documenti di vendita a partire dalla data
			String queryven = " SELECT movmag_quantita FROM movmag"
					+ " LEFT JOIN causmag ON causmag_code = movmag_codemov AND causmag_typemov = 2"
					+ " WHERE movmag_codemov <> '' AND movmag_code <> '' AND movmag_date >= '" + Globs.calendartochar(tmpcal, Globs.DATE_DBS, Globs.TYPE_DATE) + "'"
					+ " AND " + "movmag_num" + " <> 0" 
					+ " AND " + "movmag_numlotto" + " = '" + String.valueOf(row.getString("movmag_numlotto")).replace("'", "''") + "'" 
					+ " AND " + "movmag_statusorder" + " = " + 0
					+ " AND " + "movmag_codedocorder" + " = ''";
			// Aggiunge le quantità dei documenti di vendita
			ResultSet rs_ven = tab.selectQuery(queryven);			
			if (rs_ven != null) {
				while (!rs_ven.isAfterLast()) {
					qta_ven += rs_ven.getDouble("movmag_quantita");
					rs_ven.next();
				}
				rs_ven.close();
			}
			boolean check_mex = false;
			Double qta_evasa = Globs.DoubleRound(qta_ord + qta_ven, 3); 
			// Worked case: carcass 300, ordered plus sold 250, so 50 remains. The carcass
			// tolerance is 15 and the carcass limit 315, so entering 320 triggers the first
			// warning.
			Double qta_evadib = Globs.DoubleRound(pesocarc - qta_evasa, 3);
			Double pesocarc_toller = Globs.DoubleRound((pesocarc * perctoller) / 100.0, 3);
			Double pesocarc_total = Globs.DoubleRound(pesocarc + pesocarc_toller, 3);
			if (qta_curr.compareTo(pesocarc_total) > 0) {
				String mex = "Lotto = " + row.getString("movmag_numlotto") + " - " + row.getString("movmag_descpro") + "\n"
						+ "Peso carcassa = " + pesocarc + " - Tolleranza (" + perctoller + "%) = " + pesocarc_toller + " - Totale = " + pesocarc_total + "\n\n"
						+ "La quantità immessa (" + qta_curr + ") è maggiore del peso della carcassa, Continuare comunque?\n\n";
				check_mex = true;
				Object[] opt = {"    Si    ", "    No    "};
				int retmsg = Globs.optbox(context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
				if(retmsg != 0)
					ret = false;
			}
			Double qta_evadib_toller = Globs.DoubleRound((qta_evadib * perctoller) / 100.0, 3);
			// The availability limit adds the carcass tolerance rather than qta_evadib_toller,
			// which appears only in the message. With the numbers above, the limit is 50 + 15 = 65
			// and the message shows a 2.5 tolerance.
			Double qta_evadib_total = Globs.DoubleRound(qta_evadib + pesocarc_toller, 3);
			
			// Asks only when the carcass warning was not shown and the value is still accepted, so
			// at most one question is asked per call.
			if (!check_mex && ret && qta_curr.compareTo(qta_evadib_total) > 0) {
				String mex = "Lotto = " + row.getString("movmag_numlotto") + " - " + row.getString("movmag_descpro") + " - Quantità ordinata / evasa = " + qta_evasa + "\n\n"
						+ "Disponibilità = " + qta_evadib + " - Tolleranza (" + perctoller + "%) = " + qta_evadib_toller + " - Totale = " + qta_evadib_total + "\n\n"
						+ "La quantità immessa (" + qta_curr + ") è maggiore della disponibilità, Continuare comunque?\n\n";
				Object[] opt = { "    Si    ", "    No    " };
				int retmsg = Globs.optbox(context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
				if (retmsg != 0)
					ret = false;
			}
		} 
		catch (SQLException e) {
			// A database error is reported and the method returns its current verdict, which is
			// true unless the user already answered No.
			Globs.gest_errore(context, e, true, true);
		}
		return ret;
	}	
	/**
	 * Effettua la scrittura dei dati sul database
	 */
	private boolean scriviDB() {
		boolean ret = true;
		// Turns false when any non-comment row still has zero quantity. That decides later whether
		// the order's confirmation date is stamped or cleared.
		boolean check_evaso = true;
		for (int x = 0; x < table.getRowCount(); x++) {
			MyHashMap row = table_model.getRowAt(x);
			if (row == null)
				continue;
			if (!row.getInt("movmag_typemov").equals(1) && row.getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE)) {
				check_evaso = false;
			}
			// Rows with weighings drop a note holding # and ~ because their weighings are saved on
			// movpes below; an #ANACAP# key set by the slaughter-lot button is kept.
			if(row.containsKey("vett_movpes") && row.getArrayList("vett_movpes") != null && row.getArrayList("vett_movpes").size() > 0 
					&& row.getString("movmag_noteriga").contains("#") && row.getString("movmag_noteriga").contains("~") && !row.getString("movmag_noteriga").startsWith("#ANACAP#")) {
				row.put("movmag_noteriga", Globs.DEF_STRING);
			}
		}

		// Ricalcolo di listino, importi, iva e provvigioni delle righe
		gestmag.calcola_listino(null, true, true);
		gestmag.calcola_importo_riga(gestmag.vett_movmag, null);
		gestmag.calcola_iva_riga(gestmag.vett_movmag, null, null);
		gestmag.calcola_provvig_riga(null, true, false);

		gestmag.calcola_piede_doc();
		// Totali iva e documento
		Double ivadoc = gestmag.calcola_piede_totiva();
		// The VAT total and document total are read after calcola_piede_doc, which they depend on.
		// Both go into the header update below.
		Double totdoc = gestmag.calcola_piede_totdoc(true);
		// Aggiorna tutti i totali del documento
		MyHashMap totali = gestmag.calcola_totali_tesdoc();

		try {
			DatabaseActions tab_tesdoc = new DatabaseActions(context, conn, "tesdoc", gl.applic);
			tab_tesdoc.values.put("tesdoc_impiva", ivadoc);
			tab_tesdoc.values.put("tesdoc_impdoc", totdoc);
			// The collo, piece and weight totals are written only when Gest_Mag returned any.
			// Otherwise the header keeps its stored totals.
			if (totali != null && totali.size() > 0) {
				tab_tesdoc.values.put("tesdoc_totcolli", totali.getDouble("tesdoc_totcolli"));
				tab_tesdoc.values.put("tesdoc_totpezzi", totali.getDouble("tesdoc_totpezzi"));
				tab_tesdoc.values.put("tesdoc_totpesonetto", totali.getDouble("tesdoc_totpesonetto"));
				tab_tesdoc.values.put("tesdoc_totpesolordo", totali.getDouble("tesdoc_totpesolordo"));
			}
			tab_tesdoc.values.put("tesdoc_utlastagg", Globs.UTENTE.getString("utenti_name"));
			tab_tesdoc.values.put("tesdoc_dtlastagg", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
			// The six key fields identify the order header, and the same six are used again for
			// the second update further down.
			tab_tesdoc.where.put("tesdoc_code", keys.getString("tesdoc_code"));
			tab_tesdoc.where.put("tesdoc_date", keys.getDateDB("tesdoc_date"));
			tab_tesdoc.where.put("tesdoc_num", keys.getInt("tesdoc_num"));
			tab_tesdoc.where.put("tesdoc_group", keys.getString("tesdoc_group"));
			tab_tesdoc.where.put("tesdoc_typesogg", keys.getInt("tesdoc_typesogg"));
			tab_tesdoc.where.put("tesdoc_cliforcode", keys.getInt("tesdoc_cliforcode"));
			// Legge dal database per salvare tutti i dati precedenti
			MyHashMap tesdoc = DatabaseActions.getMyHashMapFromRS(tab_tesdoc.select(), true);
			if (tesdoc == null) {
				Globs.mexbox(context, "Errore", "Errore ricerca testata documento!", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Aggiorna il rischio cliente / fornitore prima della registrazione
			ret = Gest_Mag.scrivi_rischioclifor(conn, context, gl.applic, keys.getString("tesdoc_code"), keys.getDateDB("tesdoc_date"), keys.getInt("tesdoc_num"), keys.getString("tesdoc_group"), keys.getInt("tesdoc_typesogg"), keys.getInt("tesdoc_cliforcode"), true);
			if (!ret)
				return false;
			ret = tab_tesdoc.update();
			if (!ret)
				return false;

			// Re-reads the header after the update, so scrivi_magazzino receives the freshly
			// written totals instead of the values read earlier.
			tesdoc = DatabaseActions.getMyHashMapFromRS(tab_tesdoc.select(), true);
			ret = gestmag.scrivi_magazzino(conn, context, gl.applic, tesdoc, false, true);
			if (!ret)
				return false;

			// Salva le pesate del documento su movpes
			MyHashMap movpes_val = new MyHashMap();
			movpes_val.put("movpes_code", tesdoc.getString("tesdoc_code"));
			movpes_val.put("movpes_date", tesdoc.getDateDB("tesdoc_date"));
			movpes_val.put("movpes_num", tesdoc.getInt("tesdoc_num"));
			movpes_val.put("movpes_group", tesdoc.getString("tesdoc_group"));
			movpes_val.put("movpes_clifortype", tesdoc.getInt("tesdoc_typesogg"));
			movpes_val.put("movpes_cliforcode", tesdoc.getInt("tesdoc_cliforcode"));
			ret = gestmag.scrivi_movpes(conn, context, gl.applic, movpes_val);
			if (!ret)
				return false;

			// A fresh DatabaseActions writes only the confirmation date. When every article row
			// has a quantity it gets today's date, otherwise it is reset to Globs.DEF_DATE.
			tab_tesdoc = new DatabaseActions(context, conn, "tesdoc", gl.applic);
			if(check_evaso)
				tab_tesdoc.values.put("tesdoc_dtconford", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false));
			else
				tab_tesdoc.values.put("tesdoc_dtconford", Globs.DEF_DATE);
			tab_tesdoc.where.put("tesdoc_code", keys.getString("tesdoc_code"));
			tab_tesdoc.where.put("tesdoc_date", keys.getDateDB("tesdoc_date"));
			tab_tesdoc.where.put("tesdoc_num", keys.getInt("tesdoc_num"));
			tab_tesdoc.where.put("tesdoc_group", keys.getString("tesdoc_group"));
			tab_tesdoc.where.put("tesdoc_typesogg", keys.getInt("tesdoc_typesogg"));
			tab_tesdoc.where.put("tesdoc_cliforcode", keys.getInt("tesdoc_cliforcode"));
			if (!tab_tesdoc.update())
				return false;
			
			ret = Gest_Mag.scrivi_rischioclifor(conn, context, gl.applic, keys.getString("tesdoc_code"), keys.getDateDB("tesdoc_date"), keys.getInt("tesdoc_num"), keys.getString("tesdoc_group"), keys.getInt("tesdoc_typesogg"), keys.getInt("tesdoc_cliforcode"), false);		
			if (ret)
				return ret;
			return false;
		}
		catch (Exception e) {
			Globs.gest_errore(context, e, true, true);
			return false;
		}
	}
	/**
	 * Controlla che è stato inserito un codice prodotto valido (anagrafica o riferimento o barcode)
	 */
	public void controlla_codepro() {
		int rowsel = table.getSelectedRow();
		String codepro = cell_codepro.getText();
		// The code currently stored on the selected row is compared with the typed one before any
		// lookup.
		String old_codepro = gestmag.vett_movmag.get(rowsel).getString("movmag_codepro");

		// Re-entering the same non-empty code does not reload the row. The edit is dropped and the
		// cursor jumps to the quantity column instead.
		if(!codepro.isEmpty() && codepro.equals(old_codepro)) {
			if (table.getCellEditor() != null)
				table.getCellEditor().cancelCellEditing();
			table.requestFocusInWindow();
			if (rowsel >= 0) {
				table.setRowSelectionInterval(rowsel, rowsel);
				table.setColumnSelectionInterval(table_model.getColIndex("movmag_quantita"), table_model.getColIndex("movmag_quantita"));
			}
			return;
		}
		
		DatabaseActions tab = null;
		ResultSet anapro = null;

		// pardoc_typericprod picks the lookup. 0 matches the product code among non-obsolete
		// products. 2 tries the supplier reference, then the product code, then a barcode mapped
		// to its product code. Any other value finds nothing and falls through to the search list.
		if (gestmag.pardoc != null) {
			if (gestmag.pardoc.getInt("pardoc_typericprod").equals(0)) {
				tab = new DatabaseActions(context, conn, "anapro", context.getClass().getSimpleName());
				tab.where.put("anapro_code", codepro);
				tab.where.put("anapro_obsoleto", false);
				anapro = tab.select();
			}
			else if (gestmag.pardoc.getInt("pardoc_typericprod").equals(2)) {
				tab = new DatabaseActions(context, conn, "anapro", context.getClass().getSimpleName());
				tab.where.put("anapro_riforn", codepro);
				anapro = tab.select(DatabaseActions.AND, "anapro_riforn");
				if (anapro == null) {
					tab = new DatabaseActions(context, conn, "anapro", context.getClass().getSimpleName());
					tab.where.put("anapro_code", codepro);
					anapro = tab.select();
					if (anapro == null) {
						tab = new DatabaseActions(context, conn, "barcode", context.getClass().getSimpleName());
						tab.where.put("barcode_barcode", codepro);
						MyHashMap barcode = DatabaseActions.getMyHashMapFromRS(tab.select());
						if (barcode != null) {
							tab = new DatabaseActions(context, conn, "anapro", context.getClass().getSimpleName());
							tab.where.put("anapro_code", barcode.getString("barcode_code"));
							tab.where.put("anapro_obsoleto", false);
							anapro = tab.select();
						}
					}
				}
			}
		}
		else {
			tab = new DatabaseActions(context, conn, "anapro", context.getClass().getSimpleName());
			tab.where.put("anapro_code", codepro);
			tab.where.put("anapro_obsoleto", false);
			anapro = tab.select();
		}				
		if (anapro != null) {
			if (table.getCellEditor() != null)
				table.getCellEditor().stopCellEditing();
			// Replaces the selected row in place (insert false) with the found product. addRow
			// then fills in customer pricing and moves to the pieces column.
			table_model.addRow(false, rowsel, 0, anapro);
		}
		else
			btn_corpo_lis.doClick();
	}
	/**
	 * table_corpo: Controlla la congruenza dei dati 
	 */
	public boolean check_table_corpo(boolean savedoc) {
		if (table.isEditing() && table.getCellEditor() != null)
			table.getCellEditor().stopCellEditing();
		boolean check_art = false;
		// When saving, an empty table is refused before any row is examined.
		if (savedoc && table_model.getRowCount() <= 0) {
			Globs.mexbox(context, "Attenzione", "Inserire almeno un articolo / estemporaneo!", JOptionPane.WARNING_MESSAGE);
			table.requestFocusInWindow();
			return false;
		}
		for (int x = 0; x < table.getRowCount(); x++) {
			MyHashMap row = gestmag.vett_movmag.get(x);

			// Only article rows (0) and extemporaneous rows (2) have a VAT code checked. The
			// result set is closed at once, because only its presence matters.
			if (row.getInt("movmag_typemov").equals(0) || row.getInt("movmag_typemov").equals(2)){ 
				ResultSet tabiva = Tabiva.findrecord(conn, row.getString("movmag_codiva"));
				if (tabiva != null) {
					try {
						tabiva.close();
					}
					catch (SQLException e) {
						e.printStackTrace();
					}
				}
				if (row.getInt("movmag_typemov").equals(0)) {
					if (row.getString("movmag_codepro").isEmpty()) {
						// An article row with no code on the last line is treated as an unfinished
						// new row. It is removed and the method returns true without reaching the
						// "at least one article" check.
						if (x == table.getRowCount()-1) {
							table_model.delRow(x);
							return true;
						}
						Globs.mexbox(context, "Attenzione", "Inserire un articolo!", JOptionPane.WARNING_MESSAGE);
						table_model.setSelectedCell(x, table_model.getColIndexVis("movmag_codepro"), true);
						return false;
					}
					if (row.getString("movmag_descpro").isEmpty()) {
						Globs.mexbox(context, "Attenzione", "Articolo non valido!", JOptionPane.WARNING_MESSAGE);
						table_model.setSelectedCell(x, table_model.getColIndexVis("movmag_codepro"), true);
						return false;
					}
					if (tabiva == null) {
						Globs.mexbox(context, "Attenzione", "Codice aliquota IVA non valido!", JOptionPane.WARNING_MESSAGE);
						table_model.setSelectedCell(x, table_model.getColIndexVis("movmag_codiva"), true);
						return false;
					}
				}
				else if (row.getInt("movmag_typemov").equals(2)){ 
					if (tabiva == null) {
						Globs.mexbox(context, "Attenzione", "Codice aliquota IVA non valido!", JOptionPane.WARNING_MESSAGE);
						table_model.setSelectedCell(x, table_model.getColIndexVis("movmag_codiva"), true);
						return false;
					}
				}
				check_art = true;
			}
			// Applies to every row type: a second delivery date earlier than the first is refused.
			Calendar dtcons1 = Globs.chartocalendar(row.getString("movmag_dtcons_1"));
			Calendar dtcons2 = Globs.chartocalendar(row.getString("movmag_dtcons_2"));
			if(dtcons1 != null && dtcons2 != null && dtcons1.after(dtcons2)) {
				Globs.mexbox(context, "Attenzione", "La data di consegna 2 non può essere antecedente alla data di consegna 1!", JOptionPane.WARNING_MESSAGE);
				table_model.setSelectedCell(x, table_model.getColIndexVis("movmag_dtcons_2"), true);
				return false;				
			}
			if (gestmag.pardoc != null && gestmag.pardoc.getBoolean("pardoc_flagcontab") && (row.getInt("movmag_typemov").intValue() == 0 || row.getInt("movmag_typemov").intValue() == 2)) {
				// The accounting index is 1-based in the row but 0-based in vett_contrmerci. For
				// example, index 3 reads element 2, and index 0 becomes -1 and is refused.
				Integer movmag_indicontab = row.getInt("movmag_indicontab").intValue() - 1;
				// Controllo che l'indice di contabilizzazione sia valido
				if(movmag_indicontab.intValue() < 0) {
					Globs.mexbox(context, "Errore", "L'indice di contabilizzazione non può essere uguale a zero!", JOptionPane.ERROR_MESSAGE);
					table_model.setSelectedCell(x, table_model.getColIndexVis("movmag_indicontab"), true);
					return false;
				}
				// Checks that the mm-cc-ss account found at that index is valid. Otherwise it
				// reports the account and index number and selects the cell.
				if(!GlobsBase.checkPconti(conn, gestmag.vett_contrmerci.get(movmag_indicontab).getInt("contrmerci_mm"), gestmag.vett_contrmerci.get(movmag_indicontab).getInt("contrmerci_cc"), gestmag.vett_contrmerci.get(movmag_indicontab).getInt("contrmerci_ss"), true)) {
					String message = "Errore su riga " + (x+1) + "\n\n" +
							"Conto " + gestmag.vett_contrmerci.get(movmag_indicontab.intValue()).getInt("contrmerci_mm") + "-" + gestmag.vett_contrmerci.get(movmag_indicontab.intValue()).getInt("contrmerci_cc") + "-" + gestmag.vett_contrmerci.get(movmag_indicontab.intValue()).getInt("contrmerci_ss") + " errato all'indice di contabilizzazione numero " + gestmag.vett_contrmerci.get(movmag_indicontab.intValue()).getInt("contrmerci_ic");
					Globs.mexbox(context, "Errore", message, JOptionPane.ERROR_MESSAGE);
					table_model.setSelectedCell(x, table_model.getColIndexVis("movmag_indicontab"), true);
					return false;
				}			
			}
		}
		// When saving, at least one article or extemporaneous row must have passed the checks. A
		// table holding only comment rows is refused.
		if (savedoc && !check_art) {
			Globs.mexbox(context, "Attenzione", "Inserire almeno un articolo / estemporaneo!", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}
	/**
	 * SETTA gli eventi
	 */
	@SuppressWarnings("unchecked")
	public void settaeventi() {
		Border bord1 = BorderFactory.createEmptyBorder(5, 20, 5, 20);
		Border bord2 = BorderFactory.createLineBorder(Color.BLACK, 2);
		// Compound border: a 2-pixel black line outside, with 5/20 pixels of empty padding inside.
		Border bord3 = BorderFactory.createCompoundBorder(bord2, bord1);
		
		lbl_info.setFont(lbl_info.getFont().deriveFont(lbl_info.getFont().getSize() + 3.0f));
		lbl_info.setBorder(bord3);
		
		// Each summary label first grows by 5 points and then turns bold. The second call starts
		// from the enlarged font, so both changes stick.
		lbl_rigpesonump.setFont(lbl_rigpesonump.getFont().deriveFont(lbl_rigpesonump.getFont().getSize() + 5.0f));
		lbl_rigpesonump.setFont(lbl_rigpesonump.getFont().deriveFont(Font.BOLD));
		lbl_rigpesotara.setFont(lbl_rigpesotara.getFont().deriveFont(lbl_rigpesotara.getFont().getSize() + 5.0f));
		lbl_rigpesotara.setFont(lbl_rigpesotara.getFont().deriveFont(Font.BOLD));
		lbl_rigpesolord.setFont(lbl_rigpesolord.getFont().deriveFont(lbl_rigpesolord.getFont().getSize() + 5.0f));
		lbl_rigpesolord.setFont(lbl_rigpesolord.getFont().deriveFont(Font.BOLD));
		lbl_rigpesonett.setFont(lbl_rigpesonett.getFont().deriveFont(lbl_rigpesonett.getFont().getSize() + 5.0f));
		lbl_rigpesonett.setFont(lbl_rigpesonett.getFont().deriveFont(Font.BOLD));
		lbl_totpezzi.setFont(lbl_totpezzi.getFont().deriveFont(lbl_totpezzi.getFont().getSize() + 5.0f));
		lbl_totpezzi.setFont(lbl_totpezzi.getFont().deriveFont(Font.BOLD));
		lbl_totcolli.setFont(lbl_totcolli.getFont().deriveFont(lbl_totcolli.getFont().getSize() + 5.0f));
		lbl_totcolli.setFont(lbl_totcolli.getFont().deriveFont(Font.BOLD));
		lbl_totquant.setFont(lbl_totquant.getFont().deriveFont(lbl_totquant.getFont().getSize() + 5.0f));
		lbl_totquant.setFont(lbl_totquant.getFont().deriveFont(Font.BOLD));
		
		// The title shows the document code in brackets, the date converted for display, and the
		// number, with "/group" appended only when a group is set.
		String estremiordine = "(" + keys.getString("tesdoc_code") + ")" + " del " + Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE, keys.getString("tesdoc_date")) + " n. " + keys.getInt("tesdoc_num");
		if (!keys.getString("tesdoc_group").isEmpty())
			estremiordine += "/" + keys.getString("tesdoc_group");
		setTitle("Evasione ordine " + estremiordine);
		
		// HTML markup lets the <BR> split the label into two lines: customer code and name, then
		// the address.
		String estremiclifor = "<HTML>";
		if (!keys.getString("tesdoc_clifordesc").isEmpty())
			estremiclifor += keys.getInt("tesdoc_cliforcode") + " - " + keys.getString("tesdoc_clifordesc");
		estremiclifor += "<BR>";
		if (!keys.getString("varind_ragind").isEmpty() || !keys.getString("varind_ragcom").isEmpty())
			estremiclifor = estremiclifor + keys.getString("varind_ragind") + " " +  keys.getString("varind_ragnum");
		if (!keys.getString("varind_ragcap").isEmpty() || !keys.getString("varind_ragcom").isEmpty())
			estremiclifor = estremiclifor + " " + keys.getString("varind_ragcap") + " " + keys.getString("varind_ragcom");
		if (!keys.getString("varind_ragprv").isEmpty())
			estremiclifor = estremiclifor + " (" +  keys.getString("varind_ragprv") + ")";
		estremiclifor += "</HTML>";
		lbl_info.setText(estremiclifor);

		String annotazioni = "<HTML>";
		if (!keys.getString("tesdoc_annotazioni_1").isEmpty())
			annotazioni += keys.getString("tesdoc_annotazioni_1");
		annotazioni += "<BR>";
		if (!keys.getString("tesdoc_annotazioni_2").isEmpty())
			annotazioni += keys.getString("tesdoc_annotazioni_2");
		annotazioni += "</HTML>";
		lbl_annotazioni.setFont(lbl_annotazioni.getFont().deriveFont(lbl_annotazioni.getFont().getSize() + 2.0f));
		lbl_annotazioni.setFont(lbl_annotazioni.getFont().deriveFont(Font.BOLD));
		lbl_annotazioni.setForeground(Color.RED);
		lbl_annotazioni.setText(annotazioni);

		// Controllo se l'ordine è stato evaso, disattivo i pulsanti relativi
		if (!keys.getString("tesdoc_gendoccode").isEmpty()) {
			setTitle(getTitle() + " (NON MODIFICABILE)");
			btn_corpo_mac.setEnabled(false);
			btn_corpo_sezcnf.setEnabled(false);
			btn_corpo_del.setEnabled(false);
			btn_corpo_ins.setEnabled(false);
			btn_corpo_add.setEnabled(false);
			btn_conferma.setEnabled(false);
		}

		// Definisco quello che succede quando viene chiusa la finestra
		this.addWindowListener(new WindowListener() {

			@Override
			public void windowActivated(WindowEvent arg0) {}
			@Override
			public void windowClosed(WindowEvent arg0) {}
			@Override
			public void windowClosing(WindowEvent arg0) {
				btn_annulla.doClick();
			}
			@Override
			public void windowDeactivated(WindowEvent arg0) {}
			@Override
			public void windowDeiconified(WindowEvent arg0) {}
			@Override
			public void windowIconified(WindowEvent arg0) {}
			@Override
			public void windowOpened(WindowEvent arg0) {}

		});

		// ESCAPE
		KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
		InputMap inputMap = this.rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(stroke, "ESCAPE");
		this.rootPane.getActionMap().put("ESCAPE", new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				btn_annulla.doClick();
			}
		});
		// F1 ... F12
		for (int x = 1; x < 13; x++) {
			inputMap.put(KeyStroke.getKeyStroke("F" + x), "F" + x);
		}
		// F10
		this.rootPane.getActionMap().put("F10", new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				btn_conferma.doClick();
			}
		});
		// Indietro con enter
		@SuppressWarnings("serial")
		Action enterPrev = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (table.getCellEditor() != null)
					table.getCellEditor().stopCellEditing();
				// Consumes the single Enter that follows a rejected value, leaving the selection
				// on that cell.
				if (block_cell) {
					block_cell = false;
					return;
				}
				int row = table.getSelectedRow();
				int col = table.getSelectedColumn();
				col--;
				// Cerca la cella editabile precedente, passando alla riga precedente se necessario
				while (true) {
					if (col >= 0) {
						if (!table_model.isCellEditable(row, table_model_col.convColIndexMod(col))) {
							col--;
							continue;
						}
					}
					else if (row > 0) {
						row--;
						col = table.getColumnCount() - 1;
						continue;
					}
					else {
						col = 0;
					}
					break;
				}
				table_model.setSelectedCell(row, col, true);
			}
		};
		// Avanti con enter
		@SuppressWarnings("serial")
		Action enterNext = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (table.getCellEditor() != null)
					table.getCellEditor().stopCellEditing();
				if (block_cell) {
					block_cell = false;
					return;
				}
				int row = table.getSelectedRow();
				int col = table.getSelectedColumn();
				col++;
				// Walks right to the next editable column. Past the last column it goes to the
				// quantity column of the next row, wrapping from the last row to row 0.
				while (col < table.getColumnCount() && !table_model.isCellEditable(row, table_model_col.convColIndexMod(col)))
					col++;
				if (col == table.getColumnCount()) {
					if (row == table.getRowCount() - 1) {
						row = 0;
						col = table_model_col.convColIndexMod(table_model.getColIndex("movmag_quantita"));
					}
					else {
						row++;
						col = table_model_col.convColIndexMod(table_model.getColIndex("movmag_quantita"));
					}
				}
				table_model.setSelectedCell(row, col, true);
			}
		};		
		// Assegno la combinazione shift + ENTER alla cella precedente
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("shift ENTER"), "enterPrev");
		// Assegno ENTER alla cella successiva
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "enterNext");

		table.getInputMap().put(KeyStroke.getKeyStroke("shift ENTER"), "enterPrev");
		table.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "enterNext");

		table.getActionMap().put("enterPrev", enterPrev);
		table.getActionMap().put("enterNext", enterNext);

		// Selezione di una riga
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			// Mostra i totali 
			public void valueChanged(ListSelectionEvent event) {
				// Intermediate events while a selection is being dragged are ignored, so totals
				// update only once per change.
				if (event.getValueIsAdjusting())	
					return;
				int rowIndex = table.getSelectedRow();
				table.getSelectedColumn();
				// Refreshes the weighing summary for the newly selected row. The scale and section
				// buttons then show a marker when that row carries weighings or section lots.
				table_model.update_row_totals(rowIndex);

				if(table_model.getRowAt(rowIndex) != null && table_model.getRowAt(rowIndex).getArrayList("vett_movpes") != null && table_model.getRowAt(rowIndex).getArrayList("vett_movpes").size() > 0)
					btn_corpo_bil.setNotifyCheck(true);
				else
					btn_corpo_bil.setNotifyCheck(false);
				btn_corpo_sezcnf.setNotifyCheck(false);
				if(table_model.getRowAt(rowIndex) != null && table_model.getRowAt(rowIndex).getArrayList("vett_macmovsez") != null)
					btn_corpo_sezcnf.setNotifyCheck(true);
			}
		});

		// listener tabella click su cella
		table.addMouseListener(new MouseListener() {
			@Override
			public void mousePressed(MouseEvent arg0) {}
			@Override
			public void mouseReleased(MouseEvent arg0) {}
			@Override
			public void mouseEntered(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				int rowsel = table.getSelectedRow();
				int colsel = table.getColumnModel().getColumnIndexAtX(e.getX());
				// A double click on one of the document-key columns opens program mag0100 for the
				// selected row's document. The fixed keys are passed as name=value pairs joined by
				// ~.
				if(e.getClickCount() == 2 && (colsel == table_model.getColIndex("movmag_code") || colsel == table_model.getColIndex("movmag_date") 
						|| colsel == table_model.getColIndex("movmag_num") || colsel == table_model.getColIndex("movmag_group"))) {
					MyClassLoader.execPrg(context, "mag0100", Gest_Lancio.PAR_FIXKEYS + "=" + 
							"tesdoc_code" + "=" + gestmag.vett_movmag.get(rowsel).getString("movmag_code") + "~"   
							+ "tesdoc_date" + "=" + gestmag.vett_movmag.get(rowsel).getDateDB("movmag_date") + "~"
							+ "tesdoc_num"  + "=" + gestmag.vett_movmag.get(rowsel).getString("movmag_num") + "~"
							+ "tesdoc_group" + "=" + gestmag.vett_movmag.get(rowsel).getString("movmag_group") + "~"
							+ "tesdoc_typesogg" + "=" + gestmag.vett_movmag.get(rowsel).getString("movmag_typesogg") + "~"
							+ "tesdoc_cliforcode" + "=" + gestmag.vett_movmag.get(rowsel).getString("movmag_cliforcode"), Gest_Lancio.VISMODE_DLG);
				}
			}
		});
		// Listener per la tabella
		table.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {}
			@Override
			public void keyTyped(KeyEvent e) {}
			
			@Override
			public void keyPressed(KeyEvent e) {
				int row = table.getSelectedRow();
				table.getSelectedColumn();
				// With no selected row, every key is swallowed so none of the shortcuts below act
				// on an invalid row.
				if (row == -1) {
					e.consume();
					return;
				}
				if (e.getKeyCode() == KeyEvent.VK_F2) { // F2 -> Scelta da articoli
					e.consume();
					btn_corpo_lis.doClick();
				}
				else if (e.getKeyCode() == KeyEvent.VK_F8) { // F8 -> Spostamento sul tasto Bilancia per gestire pesate
					e.consume();
					btn_corpo_bil.doClick();
				}
				else if (e.getKeyCode() == KeyEvent.VK_F9) { // F9 -> Spostamento sul tasto Etichetta per gestire evasione
					e.consume();
					btn_corpo_etc.doClick();
				}
				else if (e.getKeyCode() == KeyEvent.VK_TAB) { // TAB -> Spostamento sul tasto Conferma
					btn_conferma.requestFocusInWindow();
				}
			}
		});
		// Combo tipo prodotto
		cell_typemov.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int rowsel = table.getSelectedRow();
				if (rowsel < 0 || rowsel >= table.getRowCount())
					return;
				
				// Index 2 (extemporaneous) is refused here and the edit cancelled. Other types
				// rebuild the row through addRow with no product, which starts editing the code or
				// the description.
				if (cell_typemov.getSelectedIndex() == 2) {
					table.getCellEditor().cancelCellEditing();
					Globs.mexbox(context, "Attenzione", "Gli estemporanei possono essere inseriti solo dalla gestione dell'ordine!", JOptionPane.WARNING_MESSAGE);
				}
				else
					table_model.addRow(false, rowsel, cell_typemov.getSelectedIndex(), null);
			}
		});
		// Campo codice prodotto
		cell_codepro.addKeyListener(new KeyAdapter() {
			@Override	
			public void keyReleased(KeyEvent e) {}
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override	
			public void keyPressed(KeyEvent e) {
				// Only Enter and Tab trigger the lookup. The event is consumed so the table's own
				// Enter action does not also move the cursor.
				if (e.getKeyCode() != KeyEvent.VK_ENTER && e.getKeyCode() != KeyEvent.VK_TAB)
					return;
				controlla_codepro();
				e.consume();
			}
		});
		// Bottone lista del dato selezionato (articoli, commenti, lotti, prezzi) 
		btn_corpo_lis.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int selrow = table.getSelectedRow();
				int selcol = table.getSelectedColumn();
				// Returns when the selected cell is not editable, so a fulfilled order or locked
				// column never opens a picker. The view column is then converted to the model
				// index used by getColName.
				if (selrow != -1 && selcol != -1 && !table.isCellEditable(selrow, selcol))
					return;
				selcol = table_model_col.convColIndexMod(selcol);
				final MyHashMap rowsel = table_model.getRowAt(selrow);
				if (rowsel == null)
					return;
				
				// The branch is chosen by the focused cell editor or, with the table focused, by
				// the selected column. The product search gets the row's depot, size and colour,
				// plus the customer/supplier unless the subject type is 2.
				if (cell_codepro.isFocusOwner() || (table.isFocusOwner() && table_model.getColName(selcol).equals("movmag_codepro"))) {
					MyHashMap values = new MyHashMap();
					values.put("giacen_codedep", gestmag.vett_movmag.get(selrow).getString("movmag_codedep"));
					values.put("giacen_codetag", gestmag.vett_movmag.get(selrow).getString("movmag_tabtaglia"));
					values.put("giacen_codecol", gestmag.vett_movmag.get(selrow).getString("movmag_tabcolore"));
					values.put("pardoc_modericprod", gestmag.pardoc.getInt("pardoc_modericprod"));
					if (!keys.getInt("tesdoc_typesogg").equals(2)) {
						values.put("clifor_codetype", keys.getInt("tesdoc_typesogg"));
						values.put("clifor_code", keys.getInt("tesdoc_cliforcode"));
					}
					MyHashMap valoresel = Popup_RicercaProd.showDialog(conn, gl, "Ricerca articoli", Popup_RicercaProd.TYPE_SEL, cell_codepro.getText(), null, values);
					if (valoresel == null || valoresel.size() == 0)
						return;
					DatabaseActions tab = new DatabaseActions(context, conn, "anapro", context.getClass().getSimpleName());
					tab.where.put("anapro_code", valoresel.get("anapro_code"));
					ResultSet anapro = tab.select();
					if (anapro != null) {
						if (table.getCellEditor() != null)
							table.getCellEditor().stopCellEditing();
						// The chosen product is reloaded by code and written into the same row
						// through addRow, as with a typed code.
						table_model.addRow(false, selrow, 0, anapro);
					}
				}
				else if (cell_descpro.isFocusOwner() || (table.isFocusOwner() && table_model.getColName(selcol).equals("movmag_descpro"))) {
					String titolo = "Lista commenti";
					Integer commen_type = null;
					String commen_codetype = null;
					// Popup_Commen returns -1 for cancel. 1 lists the order subject's comments:
					// customer type 1 when typesogg is 0, supplier type 2 when it is 1, otherwise
					// generic. 3 lists product comments, 4 lists document comments.
					commen_type = Popup_Commen.showDialog(conn, gl.applic, null);
					if (!commen_type.equals(-1)) {						
						if (commen_type.equals(1)) {
							commen_codetype = keys.getInt("tesdoc_cliforcode").toString();
							if (keys.getInt("tesdoc_typesogg").equals(0)) {
								commen_type = 1;
								titolo = "Lista commenti del cliente: " + commen_codetype;
							}
							else if (keys.getInt("tesdoc_typesogg").equals(1)) {
								commen_type = 2;
								titolo = "Lista commenti del fornitore: " + commen_codetype;
							}
							else {
								commen_type = 0;
								commen_codetype = null;
								titolo = "Lista commenti generici";
							}
						}
						else if (commen_type.equals(3)) {
							commen_codetype = "";
							// Product comments are filtered by the previous row's code only when
							// that row is an article. Otherwise the list covers all products.
							if(selrow >= 1 && gestmag.vett_movmag.get(selrow-1).getInt("movmag_typemov").intValue() == 0) {
								commen_codetype = (String)table_model.getValueAt(selrow-1, table_model.getColIndex("movmag_codepro"));
							}
							if (commen_codetype != null && !commen_codetype.isEmpty()) 
								titolo = "Lista commenti del prodotto: " + commen_codetype;
							else
								titolo = "Lista commenti di tutti i prodotti";
						}
						else if (commen_type.equals(4)) {
							commen_codetype = keys.getString("tesdoc_code");
							titolo = "Lista commenti del documento: " + commen_codetype;
						}
						ListParams lp = new ListParams("commen");
						lp.LARGCOLS = new Integer[] { 60, 200, 300 };
						lp.NAME_COLS = new String[] { "Codice", "Descrizione","Testo" };
						lp.DB_COLS = new String[] { "commen_code", "commen_descript", "commen_testo"};
						HashMap<String, String> valoresel = Commen.lista(conn, gl.applic, titolo, null, commen_type, commen_codetype, lp);
						if (valoresel != null && valoresel.size() > 0) {
							String commen_testo = "";
							// On a comment row the chosen text replaces the description. On other
							// rows it is appended on a new line after the current description.
							if (rowsel.getInt("movmag_typemov").equals(1))
								commen_testo = valoresel.get("commen_testo");
							else {
								commen_testo = (String)table_model.getValueAt(selrow, table_model.getColIndex("movmag_descpro"));
								commen_testo = commen_testo + "\n" + valoresel.get("commen_testo");
							}
							if (table.getCellEditor() != null)
								table.getCellEditor().stopCellEditing();
							table_model.setValueAt(commen_testo, selrow, table_model.getColIndex("movmag_descpro"));
						}
					}
					table_model.setSelectedCell(selrow, table_model.getColIndex("movmag_descpro"), true);
				}
				else if (cell_lotto.isFocusOwner() || (table.isFocusOwner() && table_model.getColName(selcol).equals("movmag_numlotto"))) {
					// Lots are listed only for article rows that already have a product code.
					if (!rowsel.getInt("movmag_typemov").equals(0) || rowsel.getString("movmag_codepro").isEmpty())
						return;
					if (table.getCellEditor() != null)
						table.getCellEditor().stopCellEditing();
					ListParams lp = new ListParams("gialot");
					lp.LISTNAME = "gialot_movmag";
					lp.TITOLO = "Lista Giacenze dei lotti del prodotto " + rowsel.getString("movmag_codepro") + " - " + rowsel.getString("movmag_descpro");
					lp.LARGCOLS = new Integer[] { 60, 280, 160, 100, 130, 130, 130, 130, 130,
							130, 130, 130, 130 };
					lp.NAME_COLS = new String[] { "Deposito ", "Descrizione Deposito", "Lotto", "Scadenza", "Ultimo carico", 
							"Giacenza quantità", "Ord. da For.", "Imp. da Cli.", "Disp. Quantità",
							"Giacenza pezzi", "Ord. da For.", "Imp. da Cli.", "Disp. Pezzi" };
					lp.DB_COLS = new String[] { "gialot_codedep", "tabdepos_descript", "gialot_numlotto", "gialot_scadenza", "gialot_ultdtcar", 
							"gialot_giacatt", "gialot_qtaordfor", "gialot_qtaimpcli", "gialot_qtadisp",
							"gialot_giacpezatt", "gialot_pezordfor", "gialot_pezimpcli", "gialot_pezdisp"};
					// Available stock is computed in the query as stock plus supplier orders minus
					// customer commitments. For example, 10 + 5 - 3 gives 12, rounded to three
					// decimals for quantity and two for pieces.
					lp.QUERY_COLS = "*,ROUND(gialot_giacatt + gialot_qtaordfor - gialot_qtaimpcli, 3) AS gialot_qtadisp," + 
								"ROUND(gialot_giacpezatt + gialot_pezordfor - gialot_pezimpcli, 2) AS gialot_pezdisp";                        
					lp.JOIN = " LEFT JOIN tabdepos ON gialot_codedep = tabdepos_code";
					// Restricts the list to lots with positive quantity or piece stock, oldest
					// last load first.
					lp.WHERE = lp.WHERE + " @AND (ROUND(" + "gialot_giacatt" + ", 3) > 0 OR " + "gialot_giacpezatt" + " > 0)";
					lp.ORDERBY = " ORDER BY " + "gialot_ultdtcar";                        
					HashMap<String, String> valoresel = Gialot.lista(conn, gl.applic, null, rowsel.getString("movmag_codepro"), null, null, lp);
					// Setting the lot through setValueAt also looks up its depot in gialot and
					// runs the single-row lot checks, and may undo the change.
					if (valoresel.size() != 0) {
						table_model.setValueAt(valoresel.get("gialot_codedep"), selrow, table_model.getColIndex("movmag_codedep"));
						table_model.setValueAt(valoresel.get("gialot_numlotto"), selrow, table_model.getColIndex("movmag_numlotto"));
					}
				}
				else if (cell_preznettiva.isFocusOwner() || (table.isFocusOwner() && table_model.getColName(selcol).equals("movmag_preznettiva"))) {
					if (!rowsel.getInt("movmag_typemov").equals(0))
						return;
					// Controllo che l'utente sia abilitato al cambio prezzi
					if (gestmag.abildocs_doc != null && !Abildocs.checkDocAut(context, keys.getString("tesdoc_code"), gestmag.abildocs_doc, "abildocs_docaut_prz", false)) {
						Globs.mexbox(context, "Errore", "L'utente non è autorizzato ad eseguire l'operazione!", JOptionPane.WARNING_MESSAGE);
						return;
					}			
					MyHashMap valoresel = Popup_Listin.showDialog(conn, gl, Popup_Listin.MODEDLG_PREZSEL, gestmag.pardoc.getInt("pardoc_flaglistini"), gestmag.tabdoc.getInt("tabdoc_typeprez"), gestmag.pardoc.getInt("pardoc_flagprezlis"), gestmag.pardoc.getInt("pardoc_typepreziva"), rowsel.getString("movmag_codelistin"), keys.getDouble("tesdoc_spesetrasp"), gestmag.calcola_importo_tot(0), gestmag.vett_movmag, selrow);
					// A cancelled popup, or a price equal to Globs.DEF_DOUBLE, leaves the row
					// untouched.
					if (valoresel == null || valoresel.size() == 0 || valoresel.getDouble("prezz_prezzo").equals(Globs.DEF_DOUBLE))
						return;
					if (table.getCellEditor() != null)
						table.getCellEditor().stopCellEditing();
					// A gross price is stored directly and the net price derived by calcola_prezzo
					// mode 1. A net price goes through setValueAt, which recomputes with mode 0
					// and warns below the list minimum.
					if ((Boolean)valoresel.get("prezz_lordiva")) {
						table_model.setValueVett(valoresel.get("prezz_prezzo"), selrow, "movmag_prezlordiva");
						gestmag.calcola_prezzo(selrow, 1);
					}
					else
						table_model.setValueAt(valoresel.get("prezz_prezzo"), selrow,table_model.getColIndexMod("movmag_preznettiva"));
					if (valoresel.get("prezz_codlis") != null && !((String)valoresel.get("prezz_codlis")).isEmpty())
						table_model.setValueVett(valoresel.get("prezz_codlis"), selrow, "movmag_codelistin");
					// The list's four discounts are copied only when the row's first discount is
					// still at the default, so discounts already on the row are kept.
					if (gestmag.vett_movmag.get(selrow).getDouble("movmag_sconto_1").equals(Globs.DEF_DOUBLE)) {
						table_model.setValueVett(valoresel.get("prezz_sconto1"), selrow, "movmag_sconto_1");
						table_model.setValueVett(valoresel.get("prezz_sconto2"), selrow, "movmag_sconto_2");
						table_model.setValueVett(valoresel.get("prezz_sconto3"), selrow, "movmag_sconto_3");
						table_model.setValueVett(valoresel.get("prezz_sconto4"), selrow, "movmag_sconto_4");
					}
					gestmag.calcola_importo_riga(gestmag.vett_movmag, selrow);
					gestmag.calcola_iva_riga(gestmag.vett_movmag, selrow, null);
					table_model.fireTableRowsUpdated(selrow, selrow);
					table_model.update_row_totals(selrow);
				}
			}
		});
		// bottone stampa etichetta di evasione (F9)
		btn_corpo_etc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] idxselrows = table.getSelectedRows();
				if(idxselrows.length > 0) {
					ArrayList<MyHashMap> selrows = new ArrayList<MyHashMap>();
					// Mode 2 sends every row, but the button still needs at least one selected row
					// to do anything.
					if(cmb_corpo_etc.getSelectedIndex() == 2) {
						for(int x = 0; x < table.getRowCount(); x++)
							selrows.add(table_model.getRowAt(x));
					}
					else {
						for(int x = 0; x < idxselrows.length; x++)
							selrows.add(table_model.getRowAt(idxselrows[x]));
					}
					// PRINTMODE comes from the launch parameters and falls back to preview when
					// empty.
					String printmode = Gest_Lancio.getTmpFixValue(gl.confapp, "PRINTMODE", Gest_Lancio.PAR_VALUE);
					if (Globs.checkNullEmpty(printmode))
						printmode = Print_Export.EXP_PREVIEW;

					GlobsMag.stampaEtichetteEvas(conn, context, gl, keys, selrows, progress, cmb_corpo_etc.getSelectedIndex(),txt_corpo_etc.getInt(), printmode, false);
				}
			}
		});
		// Bottone Bilancia (F8)
		btn_corpo_bil.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (table.getSelectedRow() < 0 || table.getSelectedRow() > table.getRowCount()-1) {
					Globs.mexbox(context, "Attenzione", "Nessuna riga selezionata!", JOptionPane.WARNING_MESSAGE);
					return;
				}
				MyHashMap rowsel = table_model.getRowAt(table.getSelectedRow());
				if (rowsel == null)
					return;
				// A row with no stored line number uses its table position plus one. For example,
				// the fifth row (index 4) is passed as 5.
				if (rowsel.getInt("movmag_riga").equals(Globs.DEF_INT))
					keys.put("movmag_riga", table.getSelectedRow()+1); // riga senza numero: usa la posizione in tabella
				else
					keys.put("movmag_riga", rowsel.getInt("movmag_riga"));
				keys.put("movmag_codepro", rowsel.getString("movmag_codepro"));
				keys.put("movmag_descpro", rowsel.getString("movmag_descpro"));
				// keys is the dialog's own map, so these entries stay in it after the popup and
				// are overwritten on the next use.
				keys.put("CC_DOCDATE", keys.getDateDB("tesdoc_date"));
				keys.put("CC_DOCNUM", keys.getInt("tesdoc_num"));
				// Ordine già evaso: pesate in sola visualizzazione
				if (keys.getString("tesdoc_gendoccode").isEmpty())
					keys.put("MODEDLG", Popup_EvadOrdPesate.MODEDLG_PESOALL);
				else
					keys.put("MODEDLG", Popup_EvadOrdPesate.MODEDLG_PESOVIS);
				Popup_EvadOrdPesate poppesate = Popup_EvadOrdPesate.showDialog(context, conn, gl, null, gestbil, keys, (ArrayList<MyHashMap>)rowsel.getArrayList("vett_movpes"));
				// Weighings are taken back only on OK and only in editable mode. An empty result
				// keeps the row's previous weighings.
				if(poppesate != null && poppesate.getReturn() == Popup_EvadOrdPesate.RET_OK.intValue() && !keys.getInt("MODEDLG").equals(Popup_EvadOrdPesate.MODEDLG_PESOVIS)) {
					ArrayList<MyHashMap> vett_movpes = poppesate.getValues();
					if(vett_movpes == null || vett_movpes.isEmpty())
						return;

					rowsel.put("vett_movpes", vett_movpes);
					btn_corpo_bil.setNotifyCheck(true);

					Double totnetto = Globs.DEF_DOUBLE;
					Double totpezzi = Globs.DEF_DOUBLE;

					// Sums net weight and pieces over all weighings. For example, nets of 12.340
					// and 11.905 set the quantity to 24.245. The pieces cell is rewritten only
					// when the total differs from the row's value.
					for(int numrow = 0; numrow < vett_movpes.size(); numrow++) {
						totnetto = totnetto + vett_movpes.get(numrow).getDouble("movpes_pesonetto");
						totpezzi =  totpezzi + vett_movpes.get(numrow).getDouble("movpes_numpezzi");						
					}

					// The quantity is written through setValueAt, so the zero-quantity and lot
					// checks for this row run and can reject it.
					table_model.setValueAt(Globs.DoubleRound(totnetto,3), table.getSelectedRow(), table_model.getColIndex("movmag_quantita"));

					if(!totpezzi.equals(table_model.getRowAt(table.getSelectedRow()).getDouble("movmag_numpezzi"))) {
						table_model.setValueAt(Globs.DoubleRound(totpezzi,0), table.getSelectedRow(), table_model.getColIndex("movmag_numpezzi"));
					}
				}
			}
		});
		// Bottone Lista Lotti di Macellazione
		btn_corpo_mac.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (table.isEditing() && table.getCellEditor() != null)
					table.getCellEditor().stopCellEditing();
				final MyHashMap rowsel = table_model.getRowAt(table.getSelectedRow());
				if (rowsel == null)
					return;
				if (!rowsel.getInt("movmag_typemov").equals(0) || rowsel.getString("movmag_codepro").isEmpty())
					return;

				MyHashMap values = new MyHashMap();
				ResultSet anapro = Anapro.findrecord(conn, rowsel.getString("movmag_codepro"));
				if (anapro == null)
					return;
				try {
					// The species filter comes from the product's model field or, when empty, its
					// third category. That code is tried first as a category in maccatspe and then
					// as a species in macspecie.
					String code = anapro.getString("anapro_modello");
					if (Globs.checkNullEmpty(code))
						code = anapro.getString("anapro_categ_3");
					ResultSet rs = Maccatspe.findrecord(conn, null, code);
					if (rs != null) {
						values.put("anacap_specie", rs.getString("maccatspe_codespecie"));
						values.put("anacap_catspec", rs.getString("maccatspe_codecatspe"));
						rs.close();
					} else {
						rs = Macspecie.findrecord(conn, code);
						if (rs != null) {
							values.put("anacap_specie", rs.getString("macspecie_code"));
							rs.close();
						}
					}
					anapro.close();
				}
				catch (SQLException e1) {
					e1.printStackTrace();
				}
				
				String lotmac = Globs.DEF_STRING;
				ArrayList<MyHashMap> selcapi = null;

				Calendar calprec = Globs.chartocalendar(keys.getDateDB("tesdoc_date"));
				calprec.set(Calendar.HOUR_OF_DAY, Globs.DEF_INT);
				calprec.set(Calendar.MINUTE, Globs.DEF_INT);
				calprec.set(Calendar.SECOND, Globs.DEF_INT);
				calprec.set(Calendar.MILLISECOND, Globs.DEF_INT);
				// The window runs from midnight four calendar months before the order date up to
				// the order date.
				calprec.add(Calendar.MONTH, -4);
				String dateprec = Globs.calendartochar(calprec, Globs.DATE_DBS, Globs.TYPE_DATE);
				// Se esistono movimenti macmov negli ultimi 4 mesi si sceglie da quelli, altrimenti dall'anagrafica capi
				String query = "SELECT * FROM macmov WHERE macmov_date >= '" + dateprec + "'" + " AND " + "macmov_date" + " <= '" + keys.getDateDB("tesdoc_date") + "'" + " AND " + "macmov_type" + " = " + 1 + " LIMIT 1";
				ResultSet rs = null;
				try {
					rs = new DatabaseActions(context, conn, "macmov", gl.applic, false, false, false).selectQuery(query);
					if (rs != null) {
						selcapi = Popup_SelMacmov.showDialog(conn, gl , "Lista Lotti di Macellazione", Popup_SelMacmov.TYPE_SEL, values);
						if (selcapi != null && selcapi.size() > 0)
							lotmac = selcapi.get(0).getString("macmov_lotmac");
						rs.close();
					}
					else {
						selcapi = Popup_SelLotMac.showDialog(conn, gl , "Lista Lotti di Macellazione", Popup_SelLotMac.TYPE_SEL, values);
						if (selcapi != null && selcapi.size() > 0)
							lotmac = selcapi.get(0).getString("anacap_lotmac");
					}
				}
				catch (SQLException e1) {
					e1.printStackTrace();
				}
				
				if (selcapi == null || selcapi.size() == 0)
					return;
				// Only the first selected entry is used, for both the lot and the note key.
				table_model.setValueAt(lotmac, table.getSelectedRow(), table_model.getColIndex("movmag_numlotto"));
				String anacap_key = Globs.DEF_STRING;
				if (!Globs.checkNullEmpty(selcapi.get(0).getString("anacap_specie")))
					anacap_key = "#ANACAP#" + selcapi.get(0).getString("anacap_specie") + "~" + selcapi.get(0).getString("anacap_codcapo") + "~" + selcapi.get(0).getString("anacap_anno") + "~" + selcapi.get(0).getString("anacap_numint");
				gestmag.vett_movmag.get(table.getSelectedRow()).put("movmag_noteriga", anacap_key);
			}
		});
		// Bottone Lista Lotti di Sezionamento / Confezionamento
		btn_corpo_sezcnf.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (table.isEditing() && table.getCellEditor() != null)
					table.getCellEditor().stopCellEditing();
				final MyHashMap rowsel = table_model.getRowAt(table.getSelectedRow());
				if (rowsel == null)
					return;
				if (!rowsel.getInt("movmag_typemov").equals(0) || rowsel.getString("movmag_codepro").isEmpty())
					return;

				Popup_SezCnfEvad popup = Popup_SezCnfEvad.showDialog(conn, gl, rowsel, (ArrayList<MyHashMap>)rowsel.getArrayList("vett_macmovsez"), Popup_SezCnfEvad.OPT_SEL);
				// Only a confirmed popup changes the row. Its list replaces vett_macmovsez even
				// when empty.
				if(popup.ret) {
					rowsel.put("vett_macmovsez", popup.getVett());
					// Lista vuota: reimposto lotto, quantità e pezzi
					if(popup.getVett() == null || popup.getVett().size() <= 0) {
						btn_corpo_sezcnf.setNotifyCheck(false);
						table_model.setValueAt(Globs.DEF_STRING, table.getSelectedRow(), table_model.getColIndexMod("movmag_numlotto"));
						table_model.setValueAt(Globs.DEF_DOUBLE, table.getSelectedRow(), table_model.getColIndexMod("movmag_quantita"));
						table_model.setValueAt(Globs.DEF_DOUBLE, table.getSelectedRow(), table_model.getColIndexMod("movmag_numpezzi"));						
						return;
					}
					else {
						btn_corpo_sezcnf.setNotifyCheck(true);
						// Depot and lot come from the first entry, while quantity and pieces are
						// summed over all entries. Pieces are truncated, so 2.6 + 3.7 gives 6.
						String dep = popup.getVett().get(0).getString("movmag_codedep");
						String lot = popup.getVett().get(0).getString("macmovsez_lotsez");
						Double qta = Globs.DEF_DOUBLE;
						Double pez = Globs.DEF_DOUBLE;
						for(int x = 0; x < popup.getVett().size(); x++) {
							qta += popup.getVett().get(x).getDouble("macmovsez_quantita");
							pez += popup.getVett().get(x).getDouble("macmovsez_numpezzi");
						}

						// Setto righe su tabella principale
						if (!Globs.checkNullEmpty(dep) && !dep.equalsIgnoreCase(rowsel.getString("movmag_codedep")))
							table_model.setValueAt(dep, table.getSelectedRow(), table_model.getColIndexMod("movmag_codedep"));
						table_model.setValueAt(lot, table.getSelectedRow(), table_model.getColIndexMod("movmag_numlotto"));
						table_model.setValueAt(Globs.DoubleRound(qta, 3), table.getSelectedRow(), table_model.getColIndexMod("movmag_quantita"));
						table_model.setValueAt(pez.intValue(), table.getSelectedRow(), table_model.getColIndexMod("movmag_numpezzi"));						
						
					}
				}
			}
		});
		// Elimina la riga selezionata
		btn_corpo_del.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (table.isEditing() && table.getCellEditor() != null)
					table.getCellEditor().stopCellEditing();
				int selrow = table.getSelectedRow();
				if (selrow == -1)
					return;
				// Msg di conferma della cancellazione
				Object[] opt = { "    Si    ", "    No    " };
				// Only a "Si" answer (index 0) proceeds. delRow then applies its own OLDROW checks
				// and may still refuse.
				int retmsg = Globs.optbox(context, "Attenzione", "Confermi la cancellazione della riga selezionata?\n", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
				if (retmsg != 0)
					return;
				table_model.delRow(selrow);
			}
		});
		// Inserisce una riga vuota alla posizione di quella selezionata
		btn_corpo_ins.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The current rows must pass validation before a new row is added, so an
				// unfinished row is not left behind.
				if (!check_table_corpo(false))
					return;
				int selrow = table.getSelectedRow();
				if (selrow >= 0 && selrow < table.getRowCount())
					table_model.addRow(true, selrow, null, null);
			}
		});
		// Aggiunge una riga vuota dopo l'ultima
		btn_corpo_add.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!check_table_corpo(false))
					return;
				table_model.addRow(false, null, null, null);
			}
		});
		// Bottone Annulla
		btn_annulla.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object[] opt = { "    Si    ", "    No    " };
				int retmsg = Globs.optbox(context, "Attenzione", "Le modifiche effettuate andranno perse, continuare comunque?\n", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
				if (retmsg != 0)
					return;
				ret = false;
				// Clearing the shared result tells showDialog's caller the dialog was cancelled.
				// Unsaved edits to vett_movmag are not written anywhere.
				valoresel = null;
				dispose();
			}
		});
		// Bottone Conferma
		btn_conferma.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs the save-time table checks first, then marks the result as accepted before
				// conferma() validates and writes.
				if (!check_table_corpo(true))
					return;
				ret = true;
				conferma();
			}
		});
	}
	/**
	 * Modello della tabella, lavora direttamente su ArrayList di HashMap
	 */
	class MyTableCorpoModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private MyTableInput TABLE = null;

		public MyTableCorpoModel(MyTableInput table) {
			// Starts the shared list empty. That is why the dialog creates the model only after
			// gestmag exists and before the rows are loaded.
			gestmag.vett_movmag = new ArrayList<MyHashMap>();

			TABLE = table;
			if (TABLE != null)
				TABLE.setModel(this);
		}
		/**
		 * Inizializza il modello della tabella dimensionando le colonne e caricando le righe
		 */
		public void init() {
			// Columns are sized before the rows are loaded, because addRows resizes the dialog
			// from the column widths when loading ends.
			sizeColumns();
			addRows();
		}
		/**
		 * Metodo che dimensiona la dialog
		 */
		public void sizeDialog() {
			int fWidth = 500;
			int fHeight = 500;
			int x, y;
			// With LARGFORM at 0, the width is the sum of the column widths plus 50, but at least
			// the button bar plus 30. The default eight columns give 1035 + 50 = 1085. A width
			// beyond the screen drops to 80% of it.
			if (TABLE.lp.LARGFORM == 0) {
				fWidth = 0;
				for (x = 0; x < table.getColumnModel().getColumnCount(); x++) {
					fWidth += table.getColumnModel().getColumn(x).getWidth();
				}
				fWidth += 50;
				int tmp_fixwidth = panel_tastilista.getWidth() + 30;
				if (fWidth < tmp_fixwidth)
					fWidth = tmp_fixwidth;
			}
			else
				fWidth = TABLE.lp.LARGFORM;
			if (fWidth > risoluzione.width)
				fWidth = risoluzione.width - ((risoluzione.width * 20) / 100);

			int tmp_fixheight = 400;
			int rowcount = 10;
			if (table.getRowCount() > rowcount)
				rowcount = table.getRowCount();
			// Height is 400 plus one row height for each of max(rows, 10) + 1 rows. For example,
			// with rows of 16 pixels and 25 rows the height is 400 + 16 * 26 = 816, capped at 80%
			// of the screen and centred.
			fHeight = tmp_fixheight + (table.getRowHeight() * (rowcount + 1));
			if (fHeight > risoluzione.height)
				fHeight = risoluzione.height - ((risoluzione.height * 20) / 100);

			x = (risoluzione.width - fWidth) / 2;
			y = (risoluzione.height - fHeight) / 2;
			context.setBounds(x, y, fWidth, fHeight);
		}
		/**
		 * Imposta le colonne della tabella
		 */
		public void sizeColumns() {
			for (int x = 0; x < table_model_col.getColumnCount(false); x++) {
				table_model_col.getColumn(x, false).setMinWidth(TABLE.lp.LARGCOLS[x]);
				table_model_col.getColumn(x, false).setWidth(TABLE.lp.LARGCOLS[x]);
				table_model_col.getColumn(x, false).setPreferredWidth(TABLE.lp.LARGCOLS[x]);
				// The description column takes pardoc_dimcoldescpro as its width when that
				// parameter is non-zero, in place of the LARGCOLS value.
				if (x == getColIndex("movmag_descpro") && gestmag != null && gestmag.pardoc != null && !gestmag.pardoc.getInt("pardoc_dimcoldescpro").equals(0)) {
					table_model_col.getColumn(x, false).setMinWidth(gestmag.pardoc.getInt("pardoc_dimcoldescpro"));
					table_model_col.getColumn(x, false).setWidth(gestmag.pardoc.getInt("pardoc_dimcoldescpro"));
					table_model_col.getColumn(x, false).setPreferredWidth(gestmag.pardoc.getInt("pardoc_dimcoldescpro"));				
				}
			}
		}
		/**
		 * Aggiorna gli headers delle colonne
		 */
		public void aggiornaHeader() {
			for (int x = 0; x < table_model_col.getColumnCount(false); x++) {
				// In barcode mode the code header becomes "Codice a Barre" and the other headers
				// are left as they are. In the other modes every header is reset from NAME_COLS.
				if (gestmag != null && gestmag.pardoc != null && gestmag.pardoc.getInt("pardoc_typericprod").equals(2)) {
					if (x == getColIndex("movmag_codepro"))
						table_model_col.getColumn(x, false).setHeaderValue("Codice a Barre");
				}
				else
					table_model_col.getColumn(x, false).setHeaderValue(getColumnName(x));
			}
			table.getTableHeader().repaint();
		}
		/**
		 * Conta le colonne
		 */
		public int getColumnCount() {
			return TABLE.lp.NAME_COLS == null?0:TABLE.lp.NAME_COLS.length;
		}
		/**
		 * Conta le righe
		 */
		public int getRowCount() {
			return gestmag.vett_movmag == null?0:gestmag.vett_movmag.size();
		}
		/**
		 * Ritorna l'indice della colonna con un dato nome
		 */
		public Integer getColIndex(String columnName) {
			int columnIndex = -1;
			// Linear search over DATA_COLS returning -1 when absent. Callers such as
			// setSelectedCell ignore -1, and initialize checks for it before attaching the price
			// editor.
			for (int x = 0; x < TABLE.lp.DATA_COLS.length; x++) {
				if (TABLE.lp.DATA_COLS[x].equals(columnName)) { 
					columnIndex = x;
					break;
				}
			}
			return columnIndex;
		}
		/**
		 * modifica l'indice di una colonna, ad esempio passando da controllo 3 a database 0
		 */
		public Integer getColIndexMod(String columnName) {
			return table_model_col.convColIndexMod(getColIndex(columnName));
		}
		/**
		 * modifica l'indice di una colonna, ad esempio passando da database 0 a controllo 3
		 */
		public Integer getColIndexVis(String columnName) {
			return table_model_col.convColIndexVis(getColIndex(columnName));
		}
		/**
		 * metodo per ottenere il nome di una colonna passando un indice
		 */
		public String getColName(int columnIndex) {
			if (columnIndex >= 0 && columnIndex < TABLE.lp.DATA_COLS.length)
				return TABLE.lp.DATA_COLS[columnIndex];
			return "";
		}
		/**
		 * Metodo per ottenere la classe di una colonna passando un indice
		 */
		public Class getColumnClass(int columnIndex) {
			// A column's class is taken from the first row's value. With no rows, a missing key or
			// a null value, it is Object.
			if (gestmag.vett_movmag == null)
				return Object.class;
			else if (gestmag.vett_movmag.size() > 0 && gestmag.vett_movmag.get(0).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
				if (gestmag.vett_movmag.get(0).get(TABLE.lp.DATA_COLS[columnIndex]) != null)
					return gestmag.vett_movmag.get(0).get(TABLE.lp.DATA_COLS[columnIndex]).getClass();
				else
					return Object.class;
			}
			else
				return Object.class;
		}
		/**
		 * Metodo per ottenere il nome di una colonna
		 */
		public String getColumnName(int columnIndex) {
			return TABLE.lp.NAME_COLS[columnIndex];
		}
		/**
		 * Seleziona una cella data riga e colonna
		 */
		public void setSelectedCell(int row, int col, boolean focustable) {
			// Out-of-range rows or columns, including -1, are ignored, so callers can pass
			// unchecked indexes.
			if (row < 0 || row >= TABLE.getRowCount())
				return;
			if (col < 0 || col >= TABLE.getColumnCount())
				return;
			if (focustable)
				TABLE.requestFocusInWindow();
			TABLE.setRowSelectionInterval(row, row);
			TABLE.setColumnSelectionInterval(col, col);
			TABLE.scrollRectToVisible(TABLE.getCellRect(row, col, true));
		}
		/**
		 * Ricerca all'interno della tabella e si posiziona sull'elemento trovato
		 */
		public void searchText(String text) {
			if (TABLE.getRowCount() == 0)
				return;
			int findrow;
			int findcol;
			String strtable;
			boolean trovato = false;
			int rowIndex = TABLE.getSelectedRow();
			if (rowIndex == -1)
				rowIndex = 0;
			// The search starts on the row after the selection, wrapping to row 0 from the last
			// row. It ends once it comes back to the starting row, so each row is examined once.
			if ((rowIndex + 1) < TABLE.getRowCount())
				rowIndex = rowIndex + 1;
			else
				rowIndex = 0;
			findrow = rowIndex;
			findcol = 0;

			while (trovato == false) {
				for (findcol = 0; findcol < TABLE.getColumnCount(); findcol++) {
					// String.valueOf turns a null cell into the text "null", so the null check
					// never skips. The pattern is quoted, so the search text is matched literally
					// and case-insensitively.
					strtable = String.valueOf(TABLE.getValueAt(findrow, findcol));
					if (strtable != null) {
						Pattern p = Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE);
						if (p.matcher(strtable).find()) {
							trovato = true;
							break;
						}
					}
				}
				if (trovato) {
					setSelectedCell(findrow, findcol, false);
					break;
				}

				findrow++;
				if (findrow == TABLE.getRowCount())
					findrow = 0;
				if (findrow == rowIndex)
					break;
			}
		}
		/**
		 * Metodo per ottenere una riga di dati dati un certo indice
		 */
		public MyHashMap getRowAt(int rowIndex) {
			// Returns null for any index outside the list, and many callers rely on that instead
			// of checking the selection.
			if (gestmag.vett_movmag == null || rowIndex < 0 || rowIndex >= gestmag.vett_movmag.size())
				return null;
			return gestmag.vett_movmag.get(rowIndex);
		}
		/**
		 * Metodo per ottenere un valore dati un certo indice di riga e di colonna
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			Object ret = null;
			// Type and status columns show the label at the stored index. For example, typemov 2
			// displays MOVMAG_TYPEMOV_ITEMS[2]. A non-numeric string index falls back to 0.
			if (gestmag.vett_movmag.get(rowIndex).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
				Object value = gestmag.vett_movmag.get(rowIndex).get(TABLE.lp.DATA_COLS[columnIndex]);
				Integer int_val = 0;
				String str_val = "";
				if (value != null) {
					if (value instanceof Integer) {
						int_val = (Integer)value;
						str_val = String.valueOf(int_val);
					}
					else if (value instanceof String) {
						str_val = (String)value;
						try {
							int_val = Integer.valueOf(str_val);
						}
						catch (NumberFormatException ex) {
						}
					}
					if (columnIndex == getColIndex("movmag_typemov"))
						ret = GlobsMag.MOVMAG_TYPEMOV_ITEMS[int_val];
					else if (columnIndex == getColIndex("movmag_statusorder"))
						ret = GlobsMag.MOVMAG_STATUSORDER_ITEMS[int_val];
					else
						ret = value;
				}
			}
			return ret;
		}
		/**
		 * Metodo per settare un valore all'interno dell'HashMap
		 */
		public void setValueVett(Object aValue, int rowIndex, String columnName) {
			// Writes into the row map without recalculation or table events. The caller must
			// recompute and fire the update itself.
			if (gestmag.vett_movmag == null || rowIndex < 0 || rowIndex >= gestmag.vett_movmag.size())
				return;
			gestmag.vett_movmag.get(rowIndex).put(columnName, aValue);
		}
		/**
		 * Metodo per settare un valore dati riga e colonna, riesegue i conteggi e aggiorna la tabella
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (rowIndex < 0 || rowIndex >= gestmag.vett_movmag.size())
				return;

			if (getColName(columnIndex).equals("movmag_typemov")) {
				Integer typemov = (Integer)aValue;
				// Switching a row to extemporaneous (2) through the type editor is ignored here as
				// well as in the combo listener.
				if (typemov != null && typemov.equals(2))
					return;
			}
			if (getColName(columnIndex).equals("movmag_codepro")) {
				String codepro = (String)aValue;
				// On article rows an empty code is ignored, and a code not found in the product
				// register is stored as an empty string.
				if (gestmag.vett_movmag.get(rowIndex).getInt("movmag_typemov").equals(0)) {
					if (codepro == null || codepro.isEmpty())
						return;
					ResultSet anapro = Anapro.findrecord(conn, codepro);
					if (anapro == null)
						aValue = Globs.DEF_STRING;
					else {
						try {
							anapro.close();
						}
						catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}	
			}

			// The old value and old depot are kept so a rejected quantity or lot can be restored,
			// including the depot that the lot lookup below may change.
			Object oldValue = gestmag.vett_movmag.get(rowIndex).get(getColName(columnIndex));
			Object oldCodedep = gestmag.vett_movmag.get(rowIndex).get("movmag_codedep");
			gestmag.vett_movmag.get(rowIndex).put(getColName(columnIndex), aValue);

			if (!getColName(columnIndex).equalsIgnoreCase("movmag_quantita") && !getColName(columnIndex).equalsIgnoreCase("movmag_numlotto")) {
				// Net price, gross price or VAT changes recompute the price pair with mode 0, 1 or
				// null respectively before the minimum-price check.
				if (getColName(columnIndex).equals("movmag_preznettiva") || getColName(columnIndex).equals("movmag_prezlordiva") || getColName(columnIndex).equals("movmag_codiva")) {
					if (getColName(columnIndex).equals("movmag_preznettiva"))
						gestmag.calcola_prezzo(rowIndex, 0);
					else if (getColName(columnIndex).equals("movmag_prezlordiva"))
						gestmag.calcola_prezzo(rowIndex, 1);
					else if (getColName(columnIndex).equals("movmag_codiva"))
						gestmag.calcola_prezzo(rowIndex, null);
					// Controllo che non stiano inserendo un prezzo minore del prezzo minimo del listino
					Double prezmin = gestmag.vett_movmag.get(rowIndex).getDouble("listin_prezmin");
					Double prezcur = gestmag.vett_movmag.get(rowIndex).getDouble("movmag_preznettiva");
					// With pardoc_typepreziva 1 or 3, prices are handled VAT-included, so the
					// gross price is the one compared with the list minimum.
					if (gestmag.pardoc.getInt("pardoc_typepreziva").equals(1) || gestmag.pardoc.getInt("pardoc_typepreziva").equals(3))
						prezcur = gestmag.vett_movmag.get(rowIndex).getDouble("movmag_prezlordiva");
					if (!prezmin.equals(Globs.DEF_DOUBLE) && prezcur.compareTo(prezmin) < 0) 
						Globs.mexbox(context, "Attenzione", "Il prezzo inserito è minore del prezzo minimo del listino di " + prezmin.toString(), JOptionPane.WARNING_MESSAGE);
				}
			}
			else {
				if (getColName(columnIndex).equalsIgnoreCase("movmag_numlotto")) {
					// The depot is taken from the first stock record of the lot with positive
					// quantity, before checkDati validates it.
					String query = "SELECT * FROM gialot WHERE gialot_numlotto = '" + String.valueOf(gestmag.vett_movmag.get(rowIndex).getString("movmag_numlotto")).replace("'", "''") + "'" + " AND ROUND(" + "gialot_giacatt" + ", 3) > 0";
					DatabaseActions tab = new DatabaseActions(context, conn, "gialot", null);                       
					ResultSet gialot = tab.selectQuery(query);
					if (gialot != null) {
						try {
							gestmag.vett_movmag.get(rowIndex).put("movmag_codedep", gialot.getString("gialot_codedep"));
							gialot.close();
						}
						catch(SQLException e) {
							e.printStackTrace();
						}
					}
				}
				// Single-row validation for the edited column. On refusal both values are restored
				// and block_cell stops the next Enter from moving on.
				if(!checkDati(rowIndex, getColName(columnIndex))) {
					block_cell = true;
					gestmag.vett_movmag.get(rowIndex).put(getColName(columnIndex), oldValue);
					gestmag.vett_movmag.get(rowIndex).put("movmag_codedep", oldCodedep);
				}
			}
			// Amounts and VAT are recomputed for every edit, including a restored one, before the
			// row is redrawn and the totals refreshed.
			gestmag.calcola_importo_riga(gestmag.vett_movmag, rowIndex);
			gestmag.calcola_iva_riga(gestmag.vett_movmag, rowIndex, null);
			super.fireTableRowsUpdated(rowIndex, rowIndex);
			update_row_totals(rowIndex);
		}
		/**
		 * Carica in background le righe dell'ordine e le relative pesate
		 */
		public void addRows() {
			class MyTask extends SwingWorker<Object, Object> {
				@Override
				protected String doInBackground() {
					setMessage(1, "Esecuzione Query...");
					String where = Globs.DEF_STRING; 
					// Code, date and number are required. Without them the load stops with
					// RET_ERROR and the table stays empty.
					if (!keys.containsKey("tesdoc_code") || !keys.containsKey("tesdoc_date") || !keys.containsKey("tesdoc_num"))
						return Globs.RET_ERROR;
					if (keys.containsKey("tesdoc_code"))
						where += " @AND movmag_code = '" + String.valueOf(keys.getString("tesdoc_code")).replace("'", "''") + "'";
					if (keys.containsKey("tesdoc_date"))
						where += " @AND movmag_date = '" + String.valueOf(keys.getDateDB("tesdoc_date")).replace("'", "''") + "'";
					if (keys.containsKey("tesdoc_num"))
						where += " @AND movmag_num = " + keys.getInt("tesdoc_num");
					if (keys.containsKey("tesdoc_group"))
						where += " @AND movmag_group = '" + String.valueOf(keys.getString("tesdoc_group")).replace("'", "''") + "'";
					if (keys.containsKey("tesdoc_typesogg"))
						where += " @AND movmag_typesogg = " + keys.getInt("tesdoc_typesogg");
					if (keys.containsKey("tesdoc_cliforcode"))
						where += " @AND movmag_cliforcode = " + keys.getInt("tesdoc_cliforcode");

					where = where.replaceFirst("@AND", "WHERE");
					where = where.replaceAll("@AND", "AND");
					if (where.isEmpty())
						return Globs.RET_NODATA;

					String query = "SELECT * FROM movmag" + where + " ORDER BY " + "movmag_riga" + " ASC";
					DatabaseActions tab = new DatabaseActions(context, conn, "movmag", null);                       
					ResultSet movmag = tab.selectQuery(query);
					if (movmag != null) {
						// Gest_Mag fills vett_movmag from the result set. The set is then rewound
						// with first() and scanned again to rebuild each row's weighings from its
						// note.
						gestmag.add_movmag_RS(movmag, true, true, false, null, null, null, null, null, null, null, false);
						// Legge le pesate delle righe dalle note riga
						try {
						    movmag.first();
						    while(!movmag.isAfterLast()) {
						    	for(int x = 0; x < gestmag.vett_movmag.size(); x++) {
						    		// Rows are matched by line number, so every loaded row with
						    		// the same movmag_riga as the current record gets its
						    		// weighings.
						    		if(movmag.getInt("movmag_riga") == gestmag.vett_movmag.get(x).getInt("movmag_riga")) {
						    			if(movmag.getString("movmag_noteriga").contains("#") && movmag.getString("movmag_noteriga").contains("~") && !movmag.getString("movmag_noteriga").startsWith("#ANACAP#")) {
						    				// A note holding weighings has the form
						    				// a=tare#b=w1~w2~... The text before each = is not
						    				// read. The tare comes from the first part and the
						    				// gross weights from the second. Notes without both #
						    				// and ~, or holding an #ANACAP# key, are left alone.
						    				String[] cmdstr = movmag.getString("movmag_noteriga").split("#");
						    				// Example: note "a=0.5#b=10.5~12.0" gives a tare of
						    				// 0.5 and gross weights 10.5 and 12.0, for a net total
						    				// of 10.0 + 11.5 = 21.5.
						    				Double tara = Globs.chartodouble(cmdstr[0].split("=")[1]);
						    				String[] pesate = cmdstr[1].split("=")[1].split("~");
							    			Double totpeso = Globs.DEF_DOUBLE;
						    				for(int numpes = 0; numpes < pesate.length; numpes++) {
									    		totpeso = totpeso + (Globs.chartodouble(pesate[numpes]) - tara);
							    			}
							    			// The rebuilt net total becomes the quantity only when
							    			// the stored quantity is still at the default, so an
							    			// existing quantity is never overwritten.
							    			if(!totpeso.equals(Globs.DEF_DOUBLE) && gestmag.vett_movmag.get(x).getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE))
							    				gestmag.vett_movmag.get(x).put("movmag_quantita", Globs.DoubleRound(totpeso, 3));
							    			// Crea un array con tutte le righe delle pesate
						    				ArrayList<MyHashMap> vett_movpes = new ArrayList<MyHashMap>();
							    			// Zero gross weights are skipped, but line numbers
							    			// follow the note's position. With weights 10.5, 0 and
							    			// 12.0, the weighing lines get numbers 1 and 3.
							    			for(int numpes = 0; numpes < pesate.length; numpes++) {
							    				Double pesolordo = Globs.chartodouble(pesate[numpes]);
							    				if(!pesolordo.equals(Globs.DEF_DOUBLE)) {
									    			MyHashMap rowpes = new MyHashMap();
									    			rowpes.put("movpes_code", gestmag.vett_movmag.get(x).getString("movmag_code"));
									    			rowpes.put("movpes_date", gestmag.vett_movmag.get(x).getDateDB("movmag_date"));
									    			rowpes.put("movpes_num", gestmag.vett_movmag.get(x).getInt("movmag_num"));
									    			rowpes.put("movpes_group", gestmag.vett_movmag.get(x).getString("movmag_group"));
									    			rowpes.put("movpes_clifortype", gestmag.vett_movmag.get(x).getInt("movmag_typesogg"));
									    			rowpes.put("movpes_cliforcode", gestmag.vett_movmag.get(x).getInt("movmag_cliforcode"));
										    		rowpes.put("movpes_rigamov", gestmag.vett_movmag.get(x).getInt("movmag_riga"));
										    		rowpes.put("movpes_rigapes", (numpes+1));

									    			rowpes.put("movpes_codebil", Globs.DEF_STRING);
									    			rowpes.put("movpes_codepro", gestmag.vett_movmag.get(x).getString("movmag_codepro"));
									    			rowpes.put("movpes_tara", tara);
									    			rowpes.put("movpes_pesonetto", Globs.DoubleRound(pesolordo - tara,3));
									    			rowpes.put("movpes_pesolordo", pesolordo);
									    			rowpes.put("movpes_numpezzi", Globs.DEF_DOUBLE);
									    			rowpes.put("movpes_numcolli", Globs.DEF_DOUBLE);

									    			rowpes.put("movpes_dtscaden", Globs.DEF_DATE);
									    			rowpes.put("movpes_dtpesata", Globs.DEF_DATETIME);

									    			vett_movpes.add(rowpes);
							    				}
							    			}
									    	gestmag.vett_movmag.get(x).put("vett_movpes", vett_movpes);
						    			}
						    		}
						    	}
						    	movmag.next();
						    }
					    	movmag.close();
						}
						catch(SQLException e) {
							Globs.gest_errore(context, e, true, false);
						}
					}
					return Globs.RET_OK;
				}
				@Override
				protected void done() {
					// Runs on the event thread. It redraws the table, closes the progress panel,
					// selects the first row's quantity after a successful load, and in every case
					// resizes the dialog.
					if (gestmag.vett_movmag == null)
						gestmag.vett_movmag = new ArrayList<MyHashMap>();
					table_model.fireTableDataChanged();
					setMessage(3, null);
					try {
						String ret = (String) get();
						if (ret.equals(Globs.RET_OK) && gestmag.vett_movmag.size() > 0)
							table_model.setSelectedCell(0, table_model.getColIndex("movmag_quantita"), true);
					} 
					catch (InterruptedException e) {
						Globs.gest_errore(context, e, true, false);
					}
					catch (ExecutionException e) {
						Globs.gest_errore(context, e, true, false);
					}
					finally {
						sizeDialog();
					}
				}
				public void setMessage(int mode, String str) {
					// Mode 0 to 2 write a message into the progress panel line with the same
					// index. Mode 3 closes the panel.
					switch (mode) {
					case 0:
						progress.setmex(0,str);
						break;
					case 1:
						progress.setmex(1,str);
						break;
					case 2:
						progress.setmex(2,str);
						break;
					case 3:
						progress.finish();
						break;
					}
				}
			}
			final MyTask task = new MyTask();
			// Clearing and starting the worker are queued on the event thread, while the progress
			// panel is started immediately on the calling thread.
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				delAllRow();
				task.execute();
			}});
			progress.init(0, 100, 0, true);
		}
		/**
		 * Aggiunge, inserisce o aggiorna una riga con i dati del cliente / fornitore dell'ordine
		 */
		public void addRow(boolean insert, Integer numrow, Integer typemov, ResultSet anapro) {
			// A null type means article (0). The customer/supplier pricing fields default to empty
			// values when the subject is not found.
			if (typemov == null)
				typemov = 0;

			String clifor_codlis = Globs.DEF_STRING;
			String clifor_codprovvig = Globs.DEF_STRING;
			String clifor_codsco = Globs.DEF_STRING;
			Double clifor_sc1 = Globs.DEF_DOUBLE;
			Double clifor_sc2 = Globs.DEF_DOUBLE;
			Double clifor_sc3 = Globs.DEF_DOUBLE;

			// Legge i dati del cliente / fornitore dell'ordine
			ResultSet clifor = Clifor.findrecord(conn, keys.getInt("tesdoc_typesogg"), keys.getInt("tesdoc_cliforcode"));
			if (clifor != null) {
				try {
					clifor_codlis = clifor.getString("clifor_codlis");
					clifor_codprovvig = clifor.getString("clifor_codprovvig");
					clifor_codsco = clifor.getString("clifor_codsco");
					clifor_sc1 = clifor.getDouble("clifor_sconto_1");
					clifor_sc2 = clifor.getDouble("clifor_sconto_2");
					clifor_sc3 = clifor.getDouble("clifor_sconto_3");
				} 
				catch (SQLException e) {
					e.printStackTrace();
				}
				finally {
					try {
						clifor.close();
					}
					catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}

			// The new or replaced row inherits the order's keys, delivery dates and VAT code, plus
			// the subject's price list, commission table, discount table and three discounts.
			MyHashMap values = new MyHashMap();
			values.put("movmag_code", keys.getString("tesdoc_code"));
			values.put("movmag_date", keys.getDateDB("tesdoc_date"));
			values.put("movmag_num", keys.getInt("tesdoc_num"));
			values.put("movmag_cliforcode", keys.getInt("tesdoc_cliforcode"));
			values.put("movmag_dtcons_1", keys.getDateDB("tesdoc_dtcons_1"));
			values.put("movmag_dtcons_2", keys.getDateDB("tesdoc_dtcons_2"));
			values.put("movmag_codelistin", clifor_codlis);
			values.put("movmag_tabprovvclf", clifor_codprovvig);
			values.put("movmag_tabscontoclf", clifor_codsco);
			values.put("movmag_sconto_1", clifor_sc1);
			values.put("movmag_sconto_2", clifor_sc2);
			values.put("movmag_sconto_3", clifor_sc3);
			values.put("movmag_codiva", keys.getString("tesdoc_codesivadoc"));

			// A null result from Gest_Mag means no row was added or changed, so no events or focus
			// changes follow.
			Integer ret = gestmag.add_movmag_row(insert, numrow, typemov, anapro, values);
			if (ret == null)
				return;

			// Replacing a row fires an update for that row only. Inserting or appending fires an
			// insert over the whole range 0..size-1.
			if (numrow != null && !insert)
				super.fireTableRowsUpdated(numrow, numrow);
			else
				super.fireTableRowsInserted(0, gestmag.vett_movmag.size()-1);
			update_row_totals(null);

			TABLE.requestFocusInWindow();
			if (numrow == null)
				numrow = TABLE.getRowCount() - 1;

			// Without a product the cursor goes into the code cell for articles, or the
			// description cell for comments and extemporaneous rows. With a product it moves to
			// pieces, and in barcode mode a new row is appended at once for the next code.
			if (anapro == null) {
				TABLE.setRowSelectionInterval(numrow, numrow);
				if (typemov.equals(0)) {
					TABLE.setColumnSelectionInterval(getColIndex("movmag_codepro"), getColIndex("movmag_codepro"));
					TABLE.scrollRectToVisible(TABLE.getCellRect(numrow, 0, false));
					TABLE.editCellAt(numrow, getColIndex("movmag_codepro"));
					cell_codepro.requestFocusInWindow();
				}
				else if (typemov.equals(1) || typemov.equals(2)) {
					TABLE.setColumnSelectionInterval(getColIndex("movmag_descpro"), getColIndex("movmag_descpro"));
					TABLE.scrollRectToVisible(TABLE.getCellRect(numrow, 0, false));
					TABLE.editCellAt(numrow, getColIndex("movmag_descpro"));
					cell_descpro.requestFocusInWindow();
				}
			}
			else {
				TABLE.setColumnSelectionInterval(getColIndexVis("movmag_numpezzi"), getColIndexVis("movmag_numpezzi"));
				if (gestmag != null && gestmag.pardoc != null && gestmag.pardoc.getInt("pardoc_typericprod").equals(2))
					btn_corpo_add.doClick();
			}
		}
		/**
		 * Duplica una riga della tabella
		 */
		public void dupRow() {
			int rowIndex = TABLE.getSelectedRow();
			if (TABLE.getRowCount() < 0 || rowIndex < 0) {
				Globs.mexbox(context, "Attenzione", "Nessuna riga selezionata!", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Gest_Mag.MAX_MOVMAG_ROWS caps the table. The copy is appended at the end, not next
			// to the source row.
			if (TABLE.getRowCount() >= Gest_Mag.MAX_MOVMAG_ROWS) {
				Globs.mexbox(context, "Attenzione", "Limite massimo di righe raggiunto!", JOptionPane.WARNING_MESSAGE);
				return;
			}
			MyHashMap copy = new MyHashMap();
			copy = (MyHashMap)gestmag.vett_movmag.get(rowIndex).clone();
			if (copy != null)
				gestmag.vett_movmag.add(copy);

			super.fireTableRowsInserted(0, gestmag.vett_movmag.size()-1);
			update_row_totals(null);
			setSelectedCell(TABLE.getRowCount()-1, 0, true);
		}
		/**
		 * Cancella una riga dalla tabella
		 */
		public void delRow(int rowIndex) {
			if (rowIndex < 0 || rowIndex >= gestmag.vett_movmag.size())
				return;

			// Rows loaded from the stored order need abil_modprod and a second confirmation before
			// removal.
			if (gestmag.vett_movmag.get(rowIndex).getBoolean("OLDROW")) {
				if (!abil_modprod) {
					Globs.mexbox(context, "Attenzione", "La riga selezionata può essere eliminata solo dalla gestione dell'ordine!", JOptionPane.WARNING_MESSAGE);
					setSelectedCell(rowIndex, TABLE.getSelectedColumn(), true);
					return;
				}
				Object[] opt = {"    Si    ", "    No    "};
				int retmsg = Globs.optbox(context, "Attenzione", "La riga selezionata è stata inserita in fase di registrazione dell'ordine.\n\nConfermi comunque l'eliminazione?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
				if(retmsg != 0)
					return;
			}

			gestmag.vett_movmag.remove(rowIndex);
			super.fireTableRowsDeleted(rowIndex, rowIndex);

			update_row_totals(null);
			// After removing the last row the selection moves to the new last one. With an empty
			// table the index becomes -1, which setSelectedCell ignores.
			if (rowIndex >= TABLE.getRowCount())
				rowIndex = TABLE.getRowCount()-1;
			setSelectedCell(rowIndex, TABLE.getSelectedColumn(), true);
		}
		/**
		 * Cancella tutte le righe dalla tabella
		 */
		public void delAllRow() {
			// Replaces the list instead of clearing it, so any outside reference to the old list
			// keeps its contents.
			gestmag.vett_movmag = new ArrayList<MyHashMap>();
			super.fireTableDataChanged();
			update_row_totals(null);
		}
		/**
		 * Aggiorna il riepilogo pesate della riga selezionata e i totali di quantità, pezzi e colli dell'ordine
		 */
		public void update_row_totals(Integer rowIndex) {
			// All labels are reset first, so an empty table or an invalid selection shows zeros.
			lbl_rigpesonump.setText("0");
			lbl_rigpesotara.setText("0.00");
			lbl_rigpesonett.setText("0.00");
			lbl_rigpesolord.setText("0.00");
			lbl_totquant.setText("0.00");
			lbl_totpezzi.setText("0.00");
			lbl_totcolli.setText("0.00");
			if (gestmag.vett_movmag == null)
				return;
			if (rowIndex == null)
				rowIndex = table.getSelectedRow();
			if (rowIndex < 0 || rowIndex >= gestmag.vett_movmag.size())
				return;
			int rigpesonump = Globs.DEF_INT;
			Double rigpesonett = Globs.DEF_DOUBLE;
			Double rigpesolord = Globs.DEF_DOUBLE;
			Double totquant = Globs.DEF_DOUBLE;
			Double totpezzi = Globs.DEF_DOUBLE;
			Double totcolli = Globs.DEF_DOUBLE;
			MyHashMap row = null;
			for (int numrow = 0; numrow < table.getRowCount(); numrow++) {
				row = getRowAt(numrow);
				// A missing row stops the method and leaves the labels at zero.
				if (row == null)
					return;
				// Weighing totals are taken only from the selected row, while quantity, pieces and
				// colli are summed over every row.
				if(numrow == rowIndex && row.containsKey("vett_movpes") && row.getArrayList("vett_movpes") != null && row.getArrayList("vett_movpes").size() > 0) {
					rigpesonump = row.getArrayList("vett_movpes").size();
					for(int numpes = 0; numpes < row.getArrayList("vett_movpes").size(); numpes++) {
						rigpesonett = rigpesonett + ((MyHashMap)row.getArrayList("vett_movpes").get(numpes)).getDouble("movpes_pesonetto");
						rigpesolord = rigpesolord + ((MyHashMap)row.getArrayList("vett_movpes").get(numpes)).getDouble("movpes_pesolordo");
					}
					rigpesonett = Globs.DoubleRound(rigpesonett,3);
					rigpesolord = Globs.DoubleRound(rigpesolord,3);
				}
				totquant += row.getDouble("movmag_quantita");
				totpezzi += row.getDouble("movmag_numpezzi");
				totcolli += row.getDouble("movmag_numcolli");
			}
			lbl_rigpesonump.setText(String.valueOf(rigpesonump));
			lbl_rigpesonett.setText(Globs.convDouble(rigpesonett, "###,##0.000", false));
			// Tare is shown as gross minus net. For example, gross 25.000 and net 24.245 show a
			// tare of 0.755. Colli are shown unrounded.
			lbl_rigpesotara.setText(Globs.convDouble(Globs.DoubleRound(rigpesolord-rigpesonett,3), "###,##0.000", false));
			lbl_rigpesolord.setText(Globs.convDouble(rigpesolord, "###,##0.000", false));
			totquant = Globs.DoubleRound(totquant,3);
			totpezzi = Globs.DoubleRound(totpezzi,3);
			lbl_totquant.setText(Globs.convDouble(totquant, "###,##0.000", false));
			lbl_totpezzi.setText(Globs.convDouble(totpezzi, "###,##0.000", false));
			lbl_totcolli.setText(Globs.convDouble(totcolli, "###,##0.000", false));
		}
		/**
		 * Stabilisce se la cella (riga/colonna) è editabile
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// A fulfilled order is fully read-only. Enter navigation and the list button both
			// depend on this answer.
			if (!keys.getString("tesdoc_gendoccode").isEmpty())
				return false;
			Integer typemov = gestmag.vett_movmag.get(rowIndex).getInt("movmag_typemov");
			if (typemov == null)
				return false;

			// Columns disabled in ABIL_COLS stay open only for the description, VAT and accounting
			// index of extemporaneous rows, and the description of comment rows.
			if (!TABLE.lp.ABIL_COLS[columnIndex]) {
				if (typemov.intValue() == 2) {
					if (columnIndex == getColIndex("movmag_descpro") || columnIndex == getColIndex("movmag_codiva") || columnIndex == getColIndex("movmag_indicontab"))
						return true;
				}
				else if (typemov.intValue() == 1) {
					if (columnIndex == getColIndex("movmag_descpro"))
						return true;
				}
				return false;
			}
			// Senza abilitazione tipo e codice delle righe originali dell'ordine non sono modificabili
			if (!abil_modprod) {
				if (columnIndex == getColIndex("movmag_typemov") && gestmag.vett_movmag.get(rowIndex).getBoolean("OLDROW"))
					return false;
				if (columnIndex == getColIndex("movmag_codepro") && gestmag.vett_movmag.get(rowIndex).getBoolean("OLDROW"))
					return false;
			}
			// Comment rows allow only the type and description. Extemporaneous rows lock code,
			// depot, expiry and container columns.
			if (typemov.intValue() == 1) {
				if (!(columnIndex == getColIndex("movmag_typemov") || columnIndex == getColIndex("movmag_descpro")))
					return false;
			}
			else if (typemov.intValue() == 2) {
				if (columnIndex == getColIndex("movmag_codepro") || columnIndex == getColIndex("movmag_codedep") || columnIndex == getColIndex("movmag_dtscadenza") || columnIndex == getColIndex("movmag_vuoticons") || columnIndex == getColIndex("movmag_vuotiresi"))
					return false;
			}
			else if (typemov.intValue() == 0) {
				if (columnIndex == getColIndex("movmag_vuoticons") || columnIndex == getColIndex("movmag_vuotiresi")) {
					// Se l'articolo non ha i vuoti impedisco l'accesso alle colonne di quantità vuoti consegnati e resi
					if (gestmag.vett_movmag.get(rowIndex).getString("movmag_vuoticode").isEmpty()) {
						// Container columns on an article open only if the row or the product
						// register names a container. This reads the register on every call for
						// those columns.
						MyHashMap anapro = DatabaseActions.getMyHashMapFromRS(Anapro.findrecord(conn, gestmag.vett_movmag.get(rowIndex).getString("movmag_codepro")));
						if (anapro == null || anapro.getString("anapro_vuoti").isEmpty())
							return false;
					}
				}
				else if (columnIndex == getColIndex("movmag_unitamis"))
					return false;
				else if (columnIndex == getColIndex("movmag_descpro"))
					return false;
			}
			return true;
		}
		/**
		 * Ordina le righe in ascendente o discendente in base alla colonna selezionata
		 */
		public void ordinaRighe(int columnIndex) {
			if (TABLE.lp.ORDER_COLS == null)
				return;
			if (columnIndex < 0 || columnIndex >= TABLE.lp.ORDER_COLS.length)
				return;
			if (!TABLE.lp.ORDER_COLS[columnIndex])
				return;
			if (gestmag.vett_movmag == null || gestmag.vett_movmag.size() == 0)
				return;

			final String colname = getColName(columnIndex);
			if (Globs.checkNullEmpty(colname))
				return;

			// Verso dell'ordinamento secondo ORDER_SAVE (1 ascendente, 2 discendente)
			Collections.sort(gestmag.vett_movmag, new Comparator<MyHashMap>() {
				public int compare(MyHashMap o1, MyHashMap o2) {
					int c = 0;
					// ORDER_SAVE holds 1 for ascending and 2 for descending. Any other value makes
					// every pair equal, and the stable sort keeps the order. Values are compared
					// as strings, so "10" sorts before "9".
					if (table.ORDER_SAVE[columnIndex] == 1) {
						c = o1.getString(colname).compareTo(o2.getString(colname));
					}
					else if (table.ORDER_SAVE[columnIndex] == 2) {
						c = o2.getString(colname).compareTo(o1.getString(colname));
					}
					return c;
				}
			});
			super.fireTableDataChanged();
			setSelectedCell(0, columnIndex, true);
		}

		private int gcd(int i, int j) {
			// Euclid's algorithm. For example, gcd(6, 4) → gcd(4, 2) → gcd(2, 0) = 2.
			return j == 0 ? i : gcd(j, i%j);
		}
		private void rotate(ArrayList<MyHashMap> items, int start, int end, int shift) {
			int i, from, to, size;
			MyHashMap tmp;

			size = end - start;
			// Rotates items[start..end) right by shift by following gcd(size, size-shift) cycles,
			// using one temporary per cycle. For example, with a b c d e f and shift 2, the slice
			// becomes e f a b c d. A shift of 0 leaves it unchanged.
			shift = size - shift;
			int g = gcd(size, shift);
			for (i = 0; i < g; i++) {
				to = i;
				tmp = items.get(start + to);
				from = (to + shift) % size;
				while(from != i) {
					items.set(start + to, items.get(start+from));
					to = from;
					from = (from + shift) % size;
				}
				items.set(start + to, tmp);
			}
		}
		public void moveRow(int start, int end, int to) {
			int first, last;
			// Moves rows start..end to position to by rotating the covering slice. For example,
			// moving row 3 to 1 rotates rows 1..3 right by 1, and moving row 1 to 3 rotates rows
			// 1..3 left by one.
			int shift = to - start;
			if (shift < 0) {
				first = to;
				last = end;
			}
			else {
				first = start;
				last = to + end - start;
			}
			rotate(gestmag.vett_movmag, first, last + 1, shift);
			super.fireTableRowsUpdated(first, last);
		}
	}
	
	// Inizialize
	public void initialize() {
		setTitle(Lang.traduci("Evasione ordine")); 
		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		// The window closes only through the Annulla listener, and toolkit modality blocks every
		// other window while it is open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);

		// Creazione elementi di livello piu alto: label di info, tabella, riepiloghi e bottoni 
		panel_total = new MyPanel(null, new BorderLayout(), null);
		getContentPane().add(panel_total);
		
		// panel_info
		panel_table = new MyPanel(panel_total, BorderLayout.CENTER, null, "");
		panel_table.setLayout(new BoxLayout(panel_table, BoxLayout.PAGE_AXIS));

		MyPanel panel_info = new MyPanel(panel_table, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
		lbl_info = new MyLabel(panel_info, 2, 0, "", SwingConstants.LEFT, null);
		
		MyPanel panel_annotazioni = new MyPanel(panel_table, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
		lbl_annotazioni = new MyLabel(panel_annotazioni, 2, 0, "", SwingConstants.LEFT, null);
		
		MyPanel panel_funzlista = new MyPanel(panel_table, null, null);
		panel_funzlista.setLayout(new BoxLayout(panel_funzlista, BoxLayout.LINE_AXIS));

		MyPanel panel_ricerca = new MyPanel(panel_funzlista, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		lbl_ricerca = new MyLabel(panel_ricerca, 1, 0, "Ricerca riga", SwingConstants.RIGHT, null);
		txt_ricerca = new MyTextField(panel_ricerca, 30, "W060", "Ricerca il testo nelle righe dei listini (F3 cerca il record successivo)");
		btn_ricerca = new MyButton(panel_ricerca, 0, 0, null, null, "Cerca il record successivo", 0);
		btn_ricerca.setFocusable(false);
		panel_ricerca.setVisible(false);	// dapprima non è visibile
		
		int btn_height = 18;
		int btn_width  = 18;
		panel_tastilista = new MyPanel(panel_funzlista, null, null);
		panel_tastilista.setLayout(new BoxLayout(panel_tastilista, BoxLayout.LINE_AXIS));
		// Tasti Lista
		MyPanel panel_tastilista_sx = new MyPanel(panel_tastilista, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		btn_corpo_lis = new MyButton(panel_tastilista_sx, btn_height, btn_width, "binocolo.png", null, "Visualizza la lista dei record del dato selezionato (F2)", 50);
		btn_corpo_lis.setFocusable(false);

		MyPanel panel_tastilista_cx = new MyPanel(panel_tastilista, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
		cmb_corpo_etc = new MyComboBox(panel_tastilista_cx, 55,TYPEETC_ITEMS);
		txt_corpo_etc = new MyTextField(panel_tastilista_cx, 5,"N003","Numero colli alternativo da stampare nell'etichetta");
		btn_corpo_etc = new MyButton(panel_tastilista_cx, btn_height, btn_width, "barcode.png", null, "Stampa etichetta di evasione (F9)", 0);
		btn_corpo_etc.setFocusable(false);

		MyPanel panel_tastilista_dx = new MyPanel(panel_tastilista, new FlowLayout(FlowLayout.RIGHT, 5, 5), null);
		btn_corpo_bil = new MyButton(panel_tastilista_dx, btn_height, btn_width, "bilancia2_blu.png", null, "Visualizza il popup per effettuare le pesate (F8)", 50);
		btn_corpo_bil.setFocusable(false);
		btn_corpo_mac = new MyButton(panel_tastilista_dx, btn_height, btn_width, "lotmac_giallo.png", null, "Lista dei lotti di macellazione", 50);
		btn_corpo_mac.setFocusable(false);
		btn_corpo_sezcnf = new MyButton(panel_tastilista_dx, btn_height, btn_width, "lotmac_verde.png", null, "Lista dei lotti di sezionamento / confezionamento", 50);
		btn_corpo_sezcnf.setFocusable(false);
		btn_corpo_del = new MyButton(panel_tastilista_dx, btn_height, btn_width, "segno_meno.png", null, "Elimina la riga selezionata", 10);
		btn_corpo_del.setFocusable(false);
		btn_corpo_ins = new MyButton(panel_tastilista_dx, btn_height, btn_width, "segno_ins.png", null, "Aggiunge una nuova riga alla posizione di quella selezionata", 5);
		btn_corpo_ins.setFocusable(false);
		btn_corpo_add = new MyButton(panel_tastilista_dx, btn_height, btn_width, "segno_piu.png", null, "Aggiunge una nuova riga alla fine del documento", 5);
		btn_corpo_add.setFocusable(false);

		// Creazione della tabella (important PRG_NAME)
		ListParams lp = new ListParams(null);
		lp.PRG_NAME = context.getClass().getSimpleName();
		lp.LISTNAME = "table_corpo";
		// The four arrays are index-aligned and must have the same length. getColumnCount uses
		// NAME_COLS, sizeColumns uses LARGCOLS, and isCellEditable uses ABIL_COLS.
		lp.LARGCOLS    = new Integer[] { 95, 130, 350, 85, 85, 120, 85, 85 };
		lp.NAME_COLS = new String[] { "Tipo", "Codice Articolo", "Descrizione", "Pezzi", "Colli", "Lotto", "Quantità", "Deposito" };
		lp.DATA_COLS = new String[] { "movmag_typemov", "movmag_codepro", "movmag_descpro", "movmag_numpezzi", "movmag_numcolli", "movmag_numlotto", "movmag_quantita", "movmag_codedep" };
		lp.ABIL_COLS = new Boolean[] { true, true, true, true, true, true, true, true };
		if (abil_modprez) {
			lp.LARGCOLS    = new Integer[] { 95, 130, 350, 85, 85, 120, 85, 100, 120, 85 };
			lp.NAME_COLS = new String[] { "Tipo", "Codice Articolo", "Descrizione", "Pezzi", "Colli", "Lotto", "Quantità", "Prezzo", "Importo", "Deposito" };
			lp.DATA_COLS = new String[] { "movmag_typemov", "movmag_codepro", "movmag_descpro", "movmag_numpezzi", "movmag_numcolli", "movmag_numlotto", "movmag_quantita", "movmag_preznettiva", "movmag_imponettiva", "movmag_codedep" };
			// The amount column is disabled in ABIL_COLS and is not among the exceptions in
			// isCellEditable, so it stays read-only.
			lp.ABIL_COLS = new Boolean[] { true, true, true, true, true, true, true, true, false, true };
		}
		table = new MyTableInput(gl, gc, lp);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The model attaches itself to the table and empties vett_movmag. The custom column model
		// is then installed, and the columns are built from the model's count before sizing.
		table_model = new MyTableCorpoModel(table);
		table_model_col = new MyTableInputColumns();
		table.setColumnModel(table_model_col);
		table.createDefaultColumnsFromModel();

		table_model.sizeColumns();
		
		JScrollPane panel_scroll = new JScrollPane(table);
		panel_scroll.setPreferredSize(new Dimension(1000, 600));
		panel_table.add(panel_scroll);

		// Riepilogo tabella
		MyPanel panel_orig_riepil = new MyPanel(panel_table, new FlowLayout(FlowLayout.LEFT, 2, 2), null);
		panel_orig_riepil.setLayout(new BoxLayout(panel_orig_riepil, BoxLayout.PAGE_AXIS));	// righe multiple
			
		MyPanel pnl_table_riep_1 = new MyPanel(panel_orig_riepil, new FlowLayout(FlowLayout.LEFT, 2, 2), "Riepilogo pesate riga");
		pnl_table_riep_1.setLayout(new BoxLayout(pnl_table_riep_1, BoxLayout.PAGE_AXIS));	// righe multiple

		MyPanel panel_riep1_row1 = new MyPanel(pnl_table_riep_1, new FlowLayout(FlowLayout.RIGHT, 2, 2), null);

		new MyLabel(panel_riep1_row1, 1, 15, "Numero pesate", SwingConstants.RIGHT, null);
		lbl_rigpesonump = new MyLabel(panel_riep1_row1, 1, 15, "0.00", SwingConstants.RIGHT, Globs.LBL_BORD_1);
		panel_riep1_row1.add(Box.createHorizontalStrut(20));	// add separator
		new MyLabel(panel_riep1_row1, 1, 15, "Totale tara", SwingConstants.RIGHT, null);
		lbl_rigpesotara = new MyLabel(panel_riep1_row1, 1, 15, "0.00", SwingConstants.RIGHT, Globs.LBL_BORD_1);
			
		MyPanel panel_riep1_row2 = new MyPanel(pnl_table_riep_1, new FlowLayout(FlowLayout.RIGHT, 2, 2), null);

		new MyLabel(panel_riep1_row2, 1, 15, "Totale pesate (Netto)", SwingConstants.RIGHT, null);
		lbl_rigpesonett = new MyLabel(panel_riep1_row2, 1, 15, "0.00", SwingConstants.RIGHT, Globs.LBL_BORD_1);
		panel_riep1_row2.add(Box.createHorizontalStrut(20));	// add separator
		new MyLabel(panel_riep1_row2, 1, 15, "Totale pesate (Lordo)", SwingConstants.RIGHT, null);
		lbl_rigpesolord = new MyLabel(panel_riep1_row2, 1, 15, "0.00", SwingConstants.RIGHT, Globs.LBL_BORD_1);

		MyPanel pnl_table_riep_2 = new MyPanel(panel_orig_riepil, new FlowLayout(FlowLayout.LEFT, 2, 2), "Riepilogo totale ordine");
		pnl_table_riep_2.setLayout(new BoxLayout(pnl_table_riep_2, BoxLayout.LINE_AXIS)); 	// righe vincolate
		MyPanel panel_orig_totcount = new MyPanel(pnl_table_riep_2, new FlowLayout(FlowLayout.RIGHT, 2, 2), null);
			
		new MyLabel(panel_orig_totcount, 1, 12, "Totale pezzi", SwingConstants.RIGHT, null);
		lbl_totpezzi = new MyLabel(panel_orig_totcount, 1, 12, "0.00", SwingConstants.RIGHT, Globs.LBL_BORD_1);
		panel_orig_totcount.add(Box.createHorizontalStrut(20));	// add separator
		new MyLabel(panel_orig_totcount, 1, 12, "Totale colli", SwingConstants.RIGHT, null);
		lbl_totcolli = new MyLabel(panel_orig_totcount, 1, 12, "0.00", SwingConstants.RIGHT, Globs.LBL_BORD_1);
		panel_orig_totcount.add(Box.createHorizontalStrut(20));	// add separator
		new MyLabel(panel_orig_totcount, 1, 15, "Totale Quantità", SwingConstants.RIGHT, null);
		lbl_totquant = new MyLabel(panel_orig_totcount, 1, 15, "0.00", SwingConstants.RIGHT, Globs.LBL_BORD_1);

		cell_typemov = new MyComboBox(null, 10, GlobsMag.MOVMAG_TYPEMOV_ITEMS);
		// RET_INDEX makes the combo hand back the item index, which setValueAt reads as the
		// Integer row type.
		table.getColumnModel().getColumn(table_model.getColIndex("movmag_typemov")).setCellEditor(new MyTableComboEditor(cell_typemov, MyTableComboEditor.RET_INDEX));

		cell_codepro= new MyTextField(null, 10, "W025", null);
		table.getColumnModel().getColumn(table_model.getColIndex("movmag_codepro")).setCellEditor(new MyTableTextFieldEditor(cell_codepro));

		cell_descpro = new MyTextArea(null, 10, 10, 8192,"");
		table.getColumnModel().getColumn(table_model.getColIndex("movmag_descpro")).setCellEditor(new MyTableTextAreaEditor(cell_descpro));

		cell_pezzi = new MyTextField(null, 10, "N007.N006", null);
		table.getColumnModel().getColumn(table_model.getColIndex("movmag_numpezzi")).setCellEditor(new MyTableTextFieldEditor(cell_pezzi));

		cell_colli = new MyTextField(null, 10, "N007.N006", null);
		table.getColumnModel().getColumn(table_model.getColIndex("movmag_numcolli")).setCellEditor(new MyTableTextFieldEditor(cell_colli));

		cell_lotto = new MyTextField(null, 10, "W020", null);
		table.getColumnModel().getColumn(table_model.getColIndex("movmag_numlotto")).setCellEditor(new MyTableTextFieldEditor(cell_lotto));

		cell_qta = new MyTextField(null, 10,"N007.N003", null);
		table.getColumnModel().getColumn(table_model.getColIndex("movmag_quantita")).setCellEditor(new MyTableTextFieldEditor(cell_qta));

		cell_preznettiva = new MyTextField(null, 10,"N007.N006", null);
		// The price editor exists only in the ten-column layout, because getColIndex returns -1
		// otherwise.
		if (table_model.getColIndex("movmag_preznettiva") != -1)
			table.getColumnModel().getColumn(table_model.getColIndex("movmag_preznettiva")).setCellEditor(new MyTableTextFieldEditor(cell_preznettiva));

		cell_depos= new MyTextField(null, 10, "W010", null);
		table.getColumnModel().getColumn(table_model.getColIndex("movmag_codedep")).setCellEditor(new MyTableTextFieldEditor(cell_depos));


		// panel per i bottoni in basso (conferma, annulla)
		MyPanel panel_tasti = new MyPanel(panel_table, new FlowLayout(FlowLayout.RIGHT, 5, 10), null);
		btn_conferma = new MyButton(panel_tasti, 1, 10, "si.png", "Salva", "Aggiorna l'evasione del documento (F10)", 20);
		btn_annulla	= new MyButton(panel_tasti, 1, 10, "no.png", "Annulla",  "Uscita senza salvare le modifiche. (ESC)", 0);

		// Progress Panel
		progress = new MyProgressPanel(null);
		// The progress panel sits at the bottom and is driven by the row-loading task in addRows.
		panel_total.add(progress, BorderLayout.SOUTH);
	}
}
