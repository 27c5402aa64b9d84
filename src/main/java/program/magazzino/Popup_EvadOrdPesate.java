/*
 * Collects the weighings for one product in a modal Swing dialog, reading them from a connected
 * scale or from typed fields, and lists them in an editable table with running totals. The
 * constructor checks the MODEDLG parameter, builds the components in initialize, applies
 * configuration flags, wires the events in settaeventi and starts the scale link in
 * collega_bilancia before it loads the starting rows through the inner table model. Scale readings
 * reach the dialog on a serial listener or a socket-polling thread, and are shown in labels on the
 * event thread. The add buttons turn those labels, or the manual fields, into row maps that
 * MyTableCorpoModel stores and totals. Because the dialog is modal and the constructor shows it,
 * callers read getReturn and getValues only after it has been disposed.
 */
package program.magazzino;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.SwingConstants;

import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.generali.Lang;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyHashMap;
import program.globs.anteprima.Print_Export;
import program.globs.bilance.Gest_Bil;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyProgressPanel;
import program.globs.componenti.MyRadioButton;
import program.globs.componenti.MyTextField;
import program.globs.componenti.mytableinput.MyTableInput;
import program.globs.componenti.mytableinput.MyTableInputColumns;
import program.globs.componenti.mytableinput.MyTableTextFieldEditor;

/**
 * The constructor itself calls setVisible on a modal dialog, so creating an instance blocks until
 * the user confirms or cancels and the window is disposed.
 */
public class Popup_EvadOrdPesate extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Points to the dialog itself and is used as the parent of every message box and as the
	 * component handed to the scale connection calls.
	 */
	private Component context = null;
	private Component parent = null;
	private Connection conn = null;
	private Gest_Lancio gl = null;
	private MyHashMap params = null;
	/**
	 * Polling thread used only for network scales; collega_bilancia creates it once the connection
	 * is active, and windowClosed interrupts it and clears the field.
	 */
	private Thread bilthread = null;

	private MyPanel panel_total = null;
	private MyPanel panel_pesobil = null;
	private MyLabel lbl_bilstato = null;
	private MyLabel lbl_tarabil = null;
	private MyLabel lbl_pesobil = null;
	private MyPanel panel_pesoman = null;
	private MyRadioButton rad_pesolord = null;
	private MyRadioButton rad_pesonett = null;
	private MyTextField txt_taraman = null;
	private MyTextField txt_pezziman = null;
	private MyTextField txt_pesoman = null;
	private MyPanel panel_funzlista = null;
	private MyPanel panel_table = null;
	private MyTableInput table = null;
	private MyTableCorpoModel table_model = null;
	private MyTableInputColumns table_model_col = null;
	/**
	 * Dedicated editors for the editable table columns, attached by column index in initialize.
	 */
	private MyTextField cell_tara = null;
	private MyTextField cell_pesonett = null;
	private MyTextField cell_pesolord = null;
	private MyTextField cell_numpezzi = null;
	private MyTextField cell_dtscaden = null;
	private MyButton btn_corpo_addbil = null;
	private MyButton btn_corpo_addman = null;
	private MyButton btn_corpo_del = null;
	private MyButton btn_corpo_etc = null;
	private MyLabel lbl_numpesate = null;
	private MyLabel lbl_totnetto = null;
	private MyLabel lbl_totlordo = null;
	private MyLabel lbl_tottara = null;
	private MyLabel lbl_totpezzi = null;
	private MyLabel lbl_mediapes = null;
	private MyButton btn_annulla = null;
	private MyButton btn_conferma = null;
	/**
	 * Starts as RET_CANCEL, so any way of closing other than the confirm button reports a cancel
	 * to the caller.
	 */
	private int ret = RET_CANCEL;
	/**
	 * Set to the model's live row list on confirm and to null on cancel; getValues does not read
	 * it and copies the model rows instead.
	 */
	private ArrayList<MyHashMap> values = null;
	/**
	 * Cleared when the NO-TARA configuration value is 1; while true, the first manual weighing
	 * asks for confirmation if no tare has been typed.
	 */
	private boolean check_tara = true;
	/**
	 * Screen size read once at construction, used by sizeDialog to cap and centre the window.
	 */
	private Dimension risoluzione = Toolkit.getDefaultToolkit().getScreenSize();
	private MyProgressPanel progress = null;

	/**
	 * Each is compared with params.getInt("MODEDLG") to pick the visible panels, whether the scale
	 * is connected, which warning cancel shows and what confirm does.
	 */
	public static Integer MODEDLG_PESOBIL = 0; // nuove pesate da bilancia;
	public static Integer MODEDLG_PESOMAN = 1; // nuove pesate manuali;
	public static Integer MODEDLG_PESOALL = 2; // nuove pesate da bilancia o manuali;
	public static Integer MODEDLG_PESOVIS = 3; // sola visualizzazione;
	public static Integer MODEDLG_PESOMOD = 4; // modifica delle pesate esistenti;
	/**
	 * Values returned by getReturn; RET_OK is set only after confirm passes its checks or, in
	 * modify mode, after every update succeeds.
	 */
	public static Integer RET_CANCEL = 1;
	public static Integer RET_OK = 2;

	private Gest_Bil gestbil = null;
	private Gest_Color gc = null;
	private MyFocusListener fl = new MyFocusListener();

	/**
	 * Create the dialog.
	 */

	public Popup_EvadOrdPesate(JFrame parent, Connection conn, Gest_Lancio gl, String titolo, Gest_Bil gestbil,
			MyHashMap params, ArrayList<MyHashMap> vett_rows) {
		// The true flag makes the dialog modal, so the setVisible call at the end of the
		// constructor does not return until dispose.
		super(parent, titolo, true);
		context = this;
		this.parent = parent;
		this.conn = conn;
		this.gl = gl;
		this.gestbil = gestbil;
		this.params = params;
		// Without MODEDLG the constructor shows an error and returns before initialize runs, so no
		// components are built and the dialog is never made visible.
		if (params == null || !params.containsKey("MODEDLG")) {
			Globs.mexbox(parent, "Errore", "Parametri di esecuzione non specificati!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The colour manager is keyed by the program name and is created before initialize because
		// the table is built with it; it is applied to every component right after the layout
		// exists.
		gc = new Gest_Color(gl.progname);
		try {
			initialize();
		} catch (Exception e) {
			Globs.gest_errore(null, e, true, true);
			return;
		}
		gc.setComponents(this);
		if (gl != null) {
			// A NO-TARA value of 1 turns off the missing-tare prompt for manual weighings; any
			// other value leaves it on.
			int notara = Globs.chartoint(Gest_Lancio.getTmpFixValue(gl.confapp, "NO-TARA", Gest_Lancio.PAR_VALUE));
			if (notara == 1) {
				check_tara = false;
			}
			// PESOTYPE 0 selects net weight and 1 selects gross weight for both scale and manual
			// entries; any other value keeps the net default set in initialize.
			int pesotype = Globs.chartoint(Gest_Lancio.getTmpFixValue(gl.confapp, "PESOTYPE", Gest_Lancio.PAR_VALUE));
			if (pesotype == 0) {
				rad_pesolord.setSelected(false);
				rad_pesonett.setSelected(true);
			} else if (pesotype == 1) {
				rad_pesolord.setSelected(true);
				rad_pesonett.setSelected(false);
			}
		}
		// The events need the components from initialize, and the scale link needs the status
		// labels, so both run only after the layout exists.
		settaeventi();
		collega_bilancia();
		// Posted to the event queue, so the rows load while the modal dialog is already open
		// rather than before it is shown.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table_model.init(vett_rows);
			}
		});
		pack();
		Globs.centerWindow(this);
		// Blocks here until the dialog is disposed by confirm or cancel.
		context.setVisible(true);
	}

	/**
	 * Uses the frame that owns the given component as the parent, falling back to the main menu
	 * frame; the keys map must contain MODEDLG. Because the constructor blocks, the returned
	 * dialog is already closed and ready for getReturn and getValues.
	 */
	public static Popup_EvadOrdPesate showDialog(Component parent, Connection conn, Gest_Lancio gl, String titolo,
			Gest_Bil gestbil, MyHashMap keys, ArrayList<MyHashMap> vett_rows) {
		JFrame frame = Globs.getOwningFrame(parent);
		if (frame == null) {
			frame = Globs.MENUFRAME;
		}
		return new Popup_EvadOrdPesate(frame, conn, gl, titolo, gestbil, keys, vett_rows);
	}

	/**
	 * Returns a list built by Globs.copy_arraylist from the model rows whatever the outcome, so
	 * callers should check getReturn first.
	 */
	public ArrayList<MyHashMap> getValues() {
		return Globs.copy_arraylist(table_model.getVett());
	}

	public int getReturn() {
		return ret;
	}

	/**
	 * Opens the scale connection off the event thread, then attaches the reader that fits the
	 * connection type once the worker finishes.
	 */
	private void collega_bilancia() {
		class MyTask extends SwingWorker<Object, Object> {
			public MyTask() {
			}

			/**
			 * Connects only in PESOALL or PESOBIL mode, when scale parameters exist and the scale
			 * is not already active. Errors are reported but the method still returns RET_OK, so
			 * done always runs and then skips setup when isActive is false.
			 */
			protected String doInBackground() {
				try {
					if (params.getInt("MODEDLG").equals(MODEDLG_PESOALL) || params.getInt("MODEDLG").equals(MODEDLG_PESOBIL)) {
						if (gestbil != null && gestbil.getBilParams() != null) {
							if (!gestbil.isActive()) {
								gestbil.connect(context);
							}
						}
					}
				} catch (Exception e) {
					Globs.gest_errore(null, e, true, false);
				}
				return Globs.RET_OK;
			}
			@Override
			protected void done() {
				try {
					// Reads back the String returned by doInBackground; it is always RET_OK, so
					// the checks below decide whether a reader is attached.
					String ret = (String) get();
					if (ret.equals(Globs.RET_OK)) {
						if (gestbil != null) {
							if (gestbil.getBilParams() != null) {
								if (gestbil.isActive()) {
									// connessione seriale
									if (gestbil.getBilParams().getInt("bilance_conntype").equals(0)) {
										try {
											// The listener stays registered on the port until
											// windowClosed removes it.
											gestbil.getSerialPort().addDataListener(new SerialPortDataListener() {
												// Kept between events because one reading can arrive
												// split across several serial events; endread flags
												// that a full line has been collected.
												String strdata = Globs.DEF_STRING;
												boolean endread = false;
												@Override
												public int getListeningEvents() {
													return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
												}
												@Override
												public void serialEvent(SerialPortEvent event) {
													// Returns early when no bytes are waiting, or when
													// the read returns none, so nothing is parsed and no
													// label changes.
													if (event.getSerialPort().bytesAvailable() == 0) {
														return;
													}
													byte[] newData = new byte[event.getSerialPort().bytesAvailable()];
													int numRead = event.getSerialPort().readBytes(newData, newData.length);
													if (numRead == 0) {
														return;
													}
													// For models other than 5, characters are appended
													// until a carriage return. For example, events
													// "12.5" and then "0\r\n" give the frame "12.50" on
													// the second event; bytes after the CR in the same
													// event are dropped.
													if (!gestbil.getBilParams().getInt("bilance_bilmodel").equals(5)) {
														for (int x = 0; x < newData.length; x++) {
															char c = (char) newData[x];
															if (c == '\r') {
																endread = true;
																break;
															}
															strdata = strdata.concat(String.valueOf(c));
														}
														if (!endread) {
															return;
														}
													} else {
														// Model 5 frames are not accumulated: each event
														// must on its own be longer than eight characters,
														// start with six digits and have CR and LF at
														// positions 6 and 7, or it is discarded.
														strdata = new String(newData);
														boolean valid = false;
														if (strdata.length() > 8) {
															if (Character.isDigit(strdata.charAt(0)) &&
																Character.isDigit(strdata.charAt(1)) &&
																Character.isDigit(strdata.charAt(2)) &&
																Character.isDigit(strdata.charAt(3)) &&
																Character.isDigit(strdata.charAt(4)) &&
																Character.isDigit(strdata.charAt(5)) &&
																strdata.charAt(6) == '\r' &&
																strdata.charAt(7) == '\n') {
																valid = true;
															}
														}
														if (!valid) {
															return;
														}
													}
													// Gest_Bil parses the frame into a map with STATO,
													// TARA, NETTO and LORDO; the buffer and flag are
													// reset before the UI update so the next frame
													// starts empty.
													final MyHashMap readval = gestbil.getReadValues(strdata);
													strdata = Globs.DEF_STRING;
													endread = false;
													// The serial callback runs on the port library's
													// thread, so label changes are posted to the event
													// thread.
													SwingUtilities.invokeLater(new Runnable() {
														public void run() {
													if (readval != null) {
														// Maps each scale state to a label text and colour;
														// a state that matches none of these leaves the
														// previous text in place, which later affects the
														// stability check in the scale add button.
														if (readval.getInt("STATO").equals(Gest_Bil.PESO_INST)) {
															lbl_bilstato.setText("INSTABILE");
															lbl_bilstato.setBackground(Gest_Color.DEFCOL_VALNEG);
														} else if (readval.getInt("STATO").equals(Gest_Bil.PESO_STAB)) {
															lbl_bilstato.setText("STABILE");
															lbl_bilstato.setBackground(Gest_Color.DEFCOL_VALPOS);
														} else if (readval.getInt("STATO").equals(Gest_Bil.PESO_CENT)) {
															lbl_bilstato.setText("CENTRO DI ZERO");
															lbl_bilstato.setBackground(Gest_Color.DEFCOL_VALPOS);
														} else if (readval.getInt("STATO").equals(Gest_Bil.PESO_OVER)) {
															lbl_bilstato.setText("OVER RANGE");
															lbl_bilstato.setBackground(gc.vettcol.getColor("tabcol_colbg_label"));
														} else if (readval.getInt("STATO").equals(Gest_Bil.PESO_BELOW)) {
															lbl_bilstato.setText("BELOW RANGE");
															lbl_bilstato.setBackground(gc.vettcol.getColor("tabcol_colbg_label"));
														}
														lbl_tarabil.setText(Globs.convDouble(readval.getDouble("TARA"), "###,##0.0##", false));
														// Shows NETTO when it is set, otherwise LORDO,
														// otherwise the default value. The scale add button
														// reads this label back, so it is the only hand-off
														// between the scale and the table.
														if (!readval.getDouble("NETTO").equals(Globs.DEF_DOUBLE)) {
															lbl_pesobil.setText(Globs.convDouble(readval.getDouble("NETTO"), "###,##0.0##", false));
														} else if (!readval.getDouble("LORDO").equals(Globs.DEF_DOUBLE)) {
															lbl_pesobil.setText(Globs.convDouble(readval.getDouble("LORDO"), "###,##0.0##", false));
														} else {
															lbl_pesobil.setText(Globs.convDouble(Globs.DEF_DOUBLE, "###,##0.0##", false));
														}
													}
														}
													});
												}
											});
										} catch (NoClassDefFoundError e) {
											// Caught apart from other exceptions because it is an
											// Error, which the plain Exception catch would not
											// catch, and it is raised when the serial library
											// classes cannot be loaded.
											Globs.gest_errore(context, e, false, false);
										} catch (Exception e) {
											Globs.gest_errore(context, e, true, false);
										}
									// connessione di rete
									} else if (gestbil.getBilParams().getInt("bilance_conntype").equals(2)) {
										// Polls the socket on its own thread, since reads block
										// and must not run on the event thread.
										bilthread = new Thread(new Runnable() {
											public void run() {
												try {
													// Runs until the socket is closed or gestbil is
													// gone; an interrupt from windowClosed usually lands
													// in the sleep below and ends the loop through the
													// catch.
													while (gestbil != null && gestbil.getSocket() != null && !gestbil.getSocket().isClosed()) {
														boolean err = true;
														// The flag is true unless a send fails: for model 4
														// a fixed request is sent before each read and the
														// read happens only when sendCommand returns true,
														// while other models are read directly.
														if (gestbil.getBilParams().getInt("bilance_bilmodel").equals(4)) {
															String command = String.valueOf(Globs.CHAR_SOH) + "0" + Globs.CHAR_ETX + "001" + Globs.CHAR_ETX + "254"
																	+ Globs.CHAR_ETX + "I?RX02" + Globs.CHAR_CR + Globs.CHAR_LF;
															err = gestbil.sendCommand(context, command);
														}
														if (err) {
															String ret = gestbil.getSockRead(context);
															// A null read skips the update for this cycle and
															// the loop goes on polling.
															if (ret != null) {
																final MyHashMap readval = gestbil.getReadValues(ret);
																SwingUtilities.invokeLater(new Runnable() {
																	public void run() {
																if (readval != null) {
																	if (readval.getInt("STATO").equals(Gest_Bil.PESO_INST)) {
																		lbl_bilstato.setText("INSTABILE");
																		lbl_bilstato.setBackground(Gest_Color.DEFCOL_VALNEG);
																	} else if (readval.getInt("STATO").equals(Gest_Bil.PESO_STAB)) {
																		lbl_bilstato.setText("STABILE");
																		lbl_bilstato.setBackground(Gest_Color.DEFCOL_VALPOS);
																	} else if (readval.getInt("STATO").equals(Gest_Bil.PESO_CENT)) {
																		lbl_bilstato.setText("CENTRO DI ZERO");
																		lbl_bilstato.setBackground(Gest_Color.DEFCOL_VALPOS);
																	} else if (readval.getInt("STATO").equals(Gest_Bil.PESO_OVER)) {
																		lbl_bilstato.setText("OVER RANGE");
																		lbl_bilstato.setBackground(gc.vettcol.getColor("tabcol_colbg_label"));
																	} else if (readval.getInt("STATO").equals(Gest_Bil.PESO_BELOW)) {
																		lbl_bilstato.setText("BELOW RANGE");
																		lbl_bilstato.setBackground(gc.vettcol.getColor("tabcol_colbg_label"));
																	}
																	lbl_tarabil.setText(Globs.convDouble(readval.getDouble("TARA"), "###,##0.0##", false));
																	if (!readval.getDouble("NETTO").equals(Globs.DEF_DOUBLE)) {
																		lbl_pesobil.setText(Globs.convDouble(readval.getDouble("NETTO"), "###,##0.0##", false));
																	} else if (!readval.getDouble("LORDO").equals(Globs.DEF_DOUBLE)) {
																		lbl_pesobil.setText(Globs.convDouble(readval.getDouble("LORDO"), "###,##0.0##", false));
																	} else {
																		lbl_pesobil.setText(Globs.convDouble(Globs.DEF_DOUBLE, "###,##0.0##", false));
																	}
																}
																	}
																});
															}
														}
														// Waits 250 ms between polls, about four readings a
														// second.
														Thread.sleep(250);
													}
												} catch (Exception e) {
													Globs.gest_errore(context, e, true, false);
												}
											}
										});
										bilthread.start();
									}
								}
							}
						}
					}
				} catch (InterruptedException e) {
					Globs.gest_errore(context, e, true, false);
				} catch (ExecutionException e) {
					Globs.gest_errore(context, e, true, false);
				}
			}
		}

		final MyTask mytask = new MyTask();
		// The worker is started from the event queue rather than directly from the caller's
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mytask.execute();
			}
		});
	}

	/**
	 * Checks new weighings before confirm: there must be at least one row, no row may have a gross
	 * weight that does not exceed its tare, and the net total must differ from the default value.
	 */
	private boolean verifica() {
		if (table.getRowCount() == 0) {
			Globs.mexbox(context, "Attenzione", "Nessuna pesata!", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		Double totnetto = Globs.DEF_DOUBLE;
		for (int numrow = 0; numrow < table.getRowCount(); numrow++) {
			MyHashMap row = table_model.getRowAt(numrow);
			if (row != null) {
				// The net weight of every row is summed, including rows whose tare or gross is
				// unset.
				totnetto = totnetto + row.getDouble("movpes_pesonetto");
				// The comparison runs only when both tare and gross are set. For example tare 2.0
				// with gross 2.0 gives compareTo 0 and is rejected, and the gross cell of that row
				// is selected for correction.
				if (!row.getDouble("movpes_tara").equals(Globs.DEF_DOUBLE) && !row.getDouble("movpes_pesolordo").equals(Globs.DEF_DOUBLE)) {
					if (row.getDouble("movpes_tara").compareTo(row.getDouble("movpes_pesolordo")) >= 0) {
						Globs.mexbox(context, "Attenzione", "Riga " + Integer.toString(numrow + 1) + ", la pesata lorda non può essere inferiore alla tara!",
								JOptionPane.WARNING_MESSAGE);
						table_model.setSelectedCell(numrow, table_model.getColIndex("movpes_pesolordo"), true);
						return false;
					}
				}
			}
		}
		// The sum starts from Globs.DEF_DOUBLE, so a list whose net weights are all unset, or
		// cancel out, fails this check.
		if (totnetto.equals(Globs.DEF_DOUBLE)) {
			Globs.mexbox(context, "Attenzione", "Il totale delle pesate non può essere zero!", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	public void settaeventi() {

		// View-only mode hides entry panels, list buttons and cancel, so confirm (F10) or the
		// window close button is the way out; confirm in this mode just returns RET_OK.
		if (params.getInt("MODEDLG").equals(MODEDLG_PESOVIS)) { // sola visualizzazione;
			Globs.setPanelCompVisible(panel_pesobil, false);
			Globs.setPanelCompVisible(panel_pesoman, false);
			Globs.setPanelCompVisible(panel_funzlista, false);
			btn_annulla.setVisible(false);
		} else if (params.getInt("MODEDLG").equals(MODEDLG_PESOMOD)) { // modifica delle pesate esistenti;
			Globs.setPanelCompVisible(panel_pesobil, false);
			Globs.setPanelCompVisible(panel_pesoman, false);
			Globs.setPanelCompVisible(panel_funzlista, false);
		} else if (params.getInt("MODEDLG").equals(MODEDLG_PESOALL)) { // nuove pesate da bilancia o manuali;
			Globs.setPanelCompVisible(panel_pesobil, true);
			Globs.setPanelCompVisible(panel_pesoman, true);
			Globs.setPanelCompVisible(panel_funzlista, true);
		} else if (params.getInt("MODEDLG").equals(MODEDLG_PESOBIL)) { // nuove pesate da bilancia;
			Globs.setPanelCompVisible(panel_pesobil, true);
			Globs.setPanelCompVisible(panel_pesoman, false);
			Globs.setPanelCompVisible(panel_funzlista, true);
		} else if (params.getInt("MODEDLG").equals(MODEDLG_PESOMAN)) { // nuove pesate manuali;
			Globs.setPanelCompVisible(panel_pesobil, false);
			Globs.setPanelCompVisible(panel_pesoman, true);
			Globs.setPanelCompVisible(panel_funzlista, true);
		}

		// Window events tie scale cleanup and the close button to the dialog lifecycle.
		this.addWindowListener(new WindowListener() {
			@Override
			public void windowActivated(WindowEvent arg0) {
			}

			@Override
			public void windowClosed(WindowEvent arg0) {
				if (gestbil != null) {
					if (gestbil.getBilParams() != null) {
						if (gestbil.getBilParams().getInt("bilance_conntype").equals(0)) {
							try {
								if (gestbil.getSerialPort() != null) {
									gestbil.getSerialPort().removeDataListener();
								}
							} catch (NoClassDefFoundError e) {
								Globs.gest_errore(context, e, false, false);
							}
						} else if (gestbil.getBilParams().getInt("bilance_conntype").equals(2)) {
							if (bilthread != null) {
								bilthread.interrupt();
								bilthread = null;
							}
						}
						gestbil.disconnect();
					}
				}
			}

			@Override
			public void windowClosing(WindowEvent arg0) {
				btn_annulla.doClick();
			}

			@Override
			public void windowDeactivated(WindowEvent arg0) {
			}

			@Override
			public void windowDeiconified(WindowEvent arg0) {
			}

			@Override
			public void windowIconified(WindowEvent arg0) {
			}

			@Override
			public void windowOpened(WindowEvent arg0) {
			}
		});

		// WHEN_IN_FOCUSED_WINDOW makes these keys work whichever component has focus.
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				btn_annulla.doClick();
			}
		});
		// F1 to F12 all get action names, but this method puts actions only for F8, F9 and F10 in
		// the action map.
		for (int x = 1; x < 13; x++) {
			inputMap.put(KeyStroke.getKeyStroke("F" + Integer.toString(x)), "F" + Integer.toString(x));
		}

		// Setting the table's own bindings for these keys to "none" stops the focused table from
		// consuming them, so the root pane actions fire.
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F8"), "none");
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F9"), "none");
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F10"), "none");
		rootPane.getActionMap().put("F8", new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				btn_corpo_addbil.doClick();
			}
		});
		rootPane.getActionMap().put("F9", new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				btn_corpo_addman.doClick();
			}
		});
		rootPane.getActionMap().put("F10", new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				btn_conferma.doClick();
			}
		});

		// Enter moves focus from the tare field to pieces and then to weight, so a manual weighing
		// can be typed without the mouse.
		txt_taraman.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent arg0) {
			}

			@Override
			public void keyTyped(KeyEvent arg0) {

			}

			@Override
			public void keyPressed(KeyEvent keyevent) {
				int keyCode = keyevent.getKeyCode();
				if (keyCode == KeyEvent.VK_ENTER) {
					txt_pezziman.requestFocusInWindow();
				}
			}
		});

		txt_pezziman.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent arg0) {
			}

			@Override
			public void keyTyped(KeyEvent arg0) {
			}

			@Override
			public void keyPressed(KeyEvent keyevent) {
				int keyCode = keyevent.getKeyCode();
				if (keyCode == KeyEvent.VK_ENTER) {
					txt_pesoman.requestFocusInWindow();
				}
			}
		});

		txt_pesoman.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent arg0) {
			}

			@Override
			public void keyTyped(KeyEvent arg0) {
			}

			@Override
			public void keyPressed(KeyEvent keyevent) {
				int keyCode = keyevent.getKeyCode();
				if (keyCode == KeyEvent.VK_ENTER) {
					// Ctrl+Invio conferma, Invio acquisisce la pesata
					if ((keyevent.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0) {
						btn_conferma.doClick();
					} else {
						btn_corpo_addman.doClick();
					}
				}
			}
		});

		// Enlarges the live scale labels so the status and weight stand out from the rest of the
		// form.
		lbl_bilstato.setFont(lbl_bilstato.getFont().deriveFont(lbl_bilstato.getFont().getSize() + 6.0f));
		lbl_tarabil.setFont(lbl_tarabil.getFont().deriveFont(lbl_tarabil.getFont().getSize() + 3.0f));
		lbl_pesobil.setFont(lbl_pesobil.getFont().deriveFont(lbl_pesobil.getFont().getSize() + 3.0f));

		// Builds a row from the live scale labels rather than from a fresh reading.
		btn_corpo_addbil.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The label starts at "0,00" and is parsed back with getDouble; a default value
				// means no weight has arrived yet.
				if (lbl_pesobil.getDouble().equals(Globs.DEF_DOUBLE)) {
					Globs.mexbox(context, "Attenzione", "Peso non rilevato!", JOptionPane.WARNING_MESSAGE);
					return;
				}
				MyHashMap values = new MyHashMap();
				if (gestbil != null) {
					values.put("movpes_codebil", gestbil.getBilCode());
				}
				// Tare comes from the scale when it reports one, otherwise from the manual tare
				// field, otherwise the default.
				if (!lbl_tarabil.getDouble().equals(Globs.DEF_DOUBLE)) {
					values.put("movpes_tara", lbl_tarabil.getDouble());
				} else {
					if (!txt_taraman.getDouble().equals(Globs.DEF_DOUBLE)) {
						values.put("movpes_tara", txt_taraman.getDouble());
					} else {
						values.put("movpes_tara", Globs.DEF_DOUBLE);
					}
				}
				// The selected radio decides which value the scale weight is. With a reading of
				// 12.5 and tare 0.5, gross selected gives gross 12.5 and net 12.0, and net
				// selected gives net 12.5 and gross 13.0, both rounded to three decimals.
				if (rad_pesolord.isSelected()) {
					values.put("movpes_pesolordo", lbl_pesobil.getDouble());
					values.put("movpes_pesonetto", Globs.DoubleRound(values.getDouble("movpes_pesolordo") - values.getDouble("movpes_tara"), 3));
				} else if (rad_pesonett.isSelected()) {
					values.put("movpes_pesonetto", lbl_pesobil.getDouble());
					values.put("movpes_pesolordo", Globs.DoubleRound(values.getDouble("movpes_pesonetto") + values.getDouble("movpes_tara"), 3));
				}
				// An empty pieces field counts as one piece, and each weighing is one package.
				if (txt_pezziman.getDouble().equals(Globs.DEF_DOUBLE)) {
					values.put("movpes_numpezzi", 1.0);
				} else {
					values.put("movpes_numpezzi", txt_pezziman.getDouble());
				}
				values.put("movpes_numcolli", 1.0);

				// Any state other than STABILE, including CENTRO DI ZERO, goes through this check
				// when scale parameters exist: bilance_checkpesoinst 1 asks for confirmation, 2
				// refuses the weighing, and other values add it without asking.
				if (!lbl_bilstato.getText().equalsIgnoreCase("STABILE")) {
					if (gestbil != null) {
						if (gestbil.getBilParams() != null) {
							String mex = "Peso instabile";
							if (lbl_bilstato.getText().equalsIgnoreCase("OVER RANGE")) {
								mex = "Peso sopra il limite consentito";
							} else if (lbl_bilstato.getText().equalsIgnoreCase("BELOW RANGE")) {
								mex = "Peso sotto il limite consentito";
							}
							if (gestbil.getBilParams().getInt("bilance_checkpesoinst").equals(1)) {
								Object[] opt = { "    Si    ", "    No    " };
								int retmsg = Globs.optbox(context, "Attenzione", mex + ", confermi l'acquisizione della pesata?\n", JOptionPane.WARNING_MESSAGE,
										JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
								if (retmsg != JOptionPane.YES_OPTION) {
									return;
								}
							} else if (gestbil.getBilParams().getInt("bilance_checkpesoinst").equals(2)) {
								Globs.mexbox(context, "Attenzione", mex + ", la pesata non verrà registrata!", JOptionPane.WARNING_MESSAGE);
								return;
							}
						}
					}
				}

				// Appends at the end; addRow adds the row number, time stamp, product code and
				// average.
				table_model.addRow(false, null, values);
			}
		});

		btn_corpo_addman.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The missing-tare prompt appears only for the first weighing, when the table is
				// empty and the tare field is unset; later weighings are not asked again.
				if (check_tara) {
					if (txt_taraman.getDouble().equals(Globs.DEF_DOUBLE) && table.getRowCount() == 0) {
						Object[] opt = { "    Si    ", "    No    " };
						int retmsg = Globs.optbox(context, "Attenzione", "Tara non impostata, confermi l'acquisizione della pesata?\n",
								JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
						if (retmsg != JOptionPane.YES_OPTION) {
							return;
						}
					}
				}

				if (txt_pesoman.getDouble().equals(Globs.DEF_DOUBLE)) {
					Globs.mexbox(context, "Attenzione", "Peso non valido!", JOptionPane.WARNING_MESSAGE);
					txt_pesoman.requestFocusInWindow();
					return;
				}
				MyHashMap values = new MyHashMap();
				// Manual rows carry an empty scale code, while scale rows carry
				// gestbil.getBilCode().
				values.put("movpes_codebil", Globs.DEF_STRING);
				// The tare field is stored as typed, so an unset tare makes net and gross equal
				// apart from rounding.
				values.put("movpes_tara", txt_taraman.getDouble());
				if (rad_pesolord.isSelected()) {
					values.put("movpes_pesolordo", txt_pesoman.getDouble());
					values.put("movpes_pesonetto", Globs.DoubleRound(values.getDouble("movpes_pesolordo") - values.getDouble("movpes_tara"), 3));
				} else if (rad_pesonett.isSelected()) {
					values.put("movpes_pesonetto", txt_pesoman.getDouble());
					values.put("movpes_pesolordo", Globs.DoubleRound(values.getDouble("movpes_pesonetto") + values.getDouble("movpes_tara"), 3));
				}
				if (txt_pezziman.getDouble().equals(Globs.DEF_DOUBLE)) {
					values.put("movpes_numpezzi", 1.0);
				} else {
					values.put("movpes_numpezzi", txt_pezziman.getDouble());
				}
				values.put("movpes_numcolli", 1.0);
				table_model.addRow(false, null, values);
				// Only the weight is cleared; tare and pieces stay, so a run of weighings with the
				// same tare needs just a new weight and Enter.
				txt_pesoman.setText(Globs.DEF_STRING);
				txt_pesoman.requestFocusInWindow();
			}
		});

		btn_corpo_del.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stopping the edit first writes any pending cell value into its row before the
				// row list changes.
				if (table.isEditing() && table.getCellEditor() != null) {
					table.getCellEditor().stopCellEditing();
				}
				int selrow = table.getSelectedRow();
				if (selrow == -1) {
					return;
				}
				Object[] opt = { "    Si    ", "    No    " };
				int retmsg = Globs.optbox(context, "Attenzione", "Confermi la cancellazione della pesata selezionata?\n", JOptionPane.WARNING_MESSAGE,
						JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
				if (retmsg != JOptionPane.YES_OPTION) {
					return;
				}
				// delRow refuses rows flagged OLDROW and renumbers the rest.
				table_model.delRow(selrow);
			}
		});

		// Prints a label for the selected weighing: it builds one movmag-style row with the
		// product code, its description from the product record, the net weight as quantity and
		// one package, and opens it as a print preview.
		btn_corpo_etc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selrow = table.getSelectedRow();
				if (selrow < 0 || selrow > table.getRowCount() - 1) {
					return;
				}
				MyHashMap rowpes = table_model.getRowAt(selrow);
				if (rowpes == null) {
					return;
				}
				ArrayList<MyHashMap> vett = new ArrayList<MyHashMap>();
				MyHashMap row = new MyHashMap();
				row.put("movmag_codepro", rowpes.getString("movpes_codepro"));
				ResultSet anapro = Anapro.findrecord(conn, rowpes.getString("movpes_codepro"));
				// A missing product record leaves the description unset; the label is still
				// printed.
				if (anapro != null) {
					try {
						row.put("movmag_descpro", anapro.getString("anapro_descript"));
						anapro.close();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
				row.put("movmag_quantita", rowpes.getDouble("movpes_pesonetto"));
				row.put("movmag_numcolli", 1.0);
				vett.add(row);

				if (params != null && vett != null) {
					GlobsMag.stampaEtichetteEvas(conn, context, gl, params, vett, progress, 1, 0, Print_Export.EXP_PREVIEW, true);
				}

			}
		});

		btn_annulla.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// New-entry modes warn that new weighings will be lost, modify mode warns that
				// edits will be lost, and view mode closes with no prompt.
				if (params.getInt("MODEDLG").equals(MODEDLG_PESOALL) || params.getInt("MODEDLG").equals(MODEDLG_PESOBIL)
						|| params.getInt("MODEDLG").equals(MODEDLG_PESOMAN)) {
					Object[] opt = { "    Si    ", "    No    " };
					int retmsg = Globs.optbox(context, "Attenzione", "Le nuove pesate andranno perse, continuare comunque?\n", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION,
							null, opt, opt[1]);
					if (retmsg != JOptionPane.YES_OPTION) {
						return;
					}
				} else if (params.getInt("MODEDLG").equals(MODEDLG_PESOMOD)) {
					Object[] opt = { "    Si    ", "    No    " };
					int retmsg = Globs.optbox(context, "Attenzione", "Eventuali modifiche alle pesate andranno perse, continuare comunque?\n", JOptionPane.WARNING_MESSAGE,
							JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
					if (retmsg != JOptionPane.YES_OPTION) {
						return;
					}
				}
				// dispose triggers windowClosed, which releases the scale connection.
				values = null;
				ret = RET_CANCEL;
				dispose();
			}
		});

		btn_conferma.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Takes the model's live list, not a copy, so later changes to the model would
				// show in it.
				values = table_model.getVett();
				if (params.getInt("MODEDLG").equals(MODEDLG_PESOALL) || params.getInt("MODEDLG").equals(MODEDLG_PESOBIL) || params.getInt("MODEDLG").equals(MODEDLG_PESOMAN)) {
					// In new-entry modes the dialog only checks the rows; storing them is left to
					// the caller through getValues.
					if (!verifica()) {
						return;
					}
				} else if (params.getInt("MODEDLG").equals(MODEDLG_PESOMOD)) {
					// In modify mode each row is written back to movpes at once, matched on its
					// eight key fields from the original row.
					DatabaseActions tab_movpes = new DatabaseActions(context, conn, "movpes", gl.applic, false, true, false);
					for (int numpes = 0; numpes < values.size(); numpes++) {
						// The same DatabaseActions object is reused, and each pass sets the same
						// keys in values and where, so every update uses only the current row's
						// data.
						tab_movpes.values.put("movpes_codebil", values.get(numpes).getString("movpes_codebil"));
						tab_movpes.values.put("movpes_codepro", values.get(numpes).getString("movpes_codepro"));
						tab_movpes.values.put("movpes_tara", values.get(numpes).getDouble("movpes_tara"));
						tab_movpes.values.put("movpes_pesonetto", values.get(numpes).getDouble("movpes_pesonetto"));
						tab_movpes.values.put("movpes_pesolordo", values.get(numpes).getDouble("movpes_pesolordo"));
						tab_movpes.values.put("movpes_numpezzi", values.get(numpes).getDouble("movpes_numpezzi"));
						tab_movpes.values.put("movpes_numcolli", values.get(numpes).getDouble("movpes_numcolli"));
						tab_movpes.values.put("movpes_dtscaden", values.get(numpes).getDateDB("movpes_dtscaden"));
						tab_movpes.values.put("movpes_dtpesata", values.get(numpes).getDatetimeDB("movpes_dtpesata"));
						tab_movpes.where.put("movpes_code", values.get(numpes).getString("movpes_code"));
						tab_movpes.where.put("movpes_date", values.get(numpes).getDateDB("movpes_date"));
						tab_movpes.where.put("movpes_num", values.get(numpes).getInt("movpes_num"));
						tab_movpes.where.put("movpes_group", values.get(numpes).getString("movpes_group"));
						tab_movpes.where.put("movpes_clifortype", values.get(numpes).getInt("movpes_clifortype"));
						tab_movpes.where.put("movpes_cliforcode", values.get(numpes).getInt("movpes_cliforcode"));
						tab_movpes.where.put("movpes_rigamov", values.get(numpes).getInt("movpes_rigamov"));
						tab_movpes.where.put("movpes_rigapes", values.get(numpes).getInt("movpes_rigapes"));
						// update returns true on success; on the first failure a message is shown
						// and the dialog stays open, and rows already written stay written.
						boolean err = tab_movpes.update();
						if (!err) {
							Globs.mexbox(context, "Errore", "Errore salvataggio riga " + values.get(numpes).getInt("movpes_rigapes") + " delle pesate!\n\n",
									JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
				}
				ret = RET_OK;
				dispose();
			}
		});
	}

	class MyFocusListener implements FocusListener {
		public void focusGained(FocusEvent arg0) {
		}

		public void focusLost(FocusEvent arg0) {
		}
	}

	/**
	 * Table model backed by a list of MyHashMap rows: ListParams NAME_COLS give the headers and
	 * DATA_COLS give the map key of each column, so the column index and the key are linked by
	 * position.
	 */
	class MyTableCorpoModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private MyTableInput TABLE = null;
		private ArrayList<MyHashMap> vett_rows = null;

		/**
		 * Creates the backing list and installs itself as the model of the given table.
		 */
		public MyTableCorpoModel(MyTableInput table) {
			if (vett_rows == null) {
				vett_rows = new ArrayList<MyHashMap>();
			}
			this.TABLE = table;
			if (this.TABLE != null) {
				TABLE.setModel(this);
			}
		}

		/**
		 * Column widths are set before the rows load in the background.
		 */
		public void init(ArrayList<MyHashMap> vett) {
			sizeColumns();
			addRows(vett);
		}

		/**
		 * Width is the sum of the column widths plus 50, or LARGFORM when set. With the widths
		 * from initialize this is 885 + 50 = 935. Height is 400 plus one row height per row plus
		 * one, or seven rows when empty, and stays 500 from 20 rows up. For example three rows of
		 * height 20 give 480. The window is then centred on screen.
		 */
		public void sizeDialog() {
			int fWidth = 500;
			int fHeight = 500;
			if (TABLE.lp.LARGFORM == 0) {
				fWidth = 0;
				for (int x = 0; x < table.getColumnModel().getColumnCount(); x++) {
					fWidth = fWidth + table.getColumnModel().getColumn(x).getWidth();
				}
				fWidth = fWidth + 50; // scrollbar + bordi + scroller
			} else {
				fWidth = TABLE.lp.LARGFORM;
			}
			// A width wider than the screen is cut to 80% of the screen, for example 640 on an
			// 800-pixel screen.
			if (fWidth > risoluzione.width) {
				fWidth = risoluzione.width - (risoluzione.width * 20 / 100);
			}

			final int tmp_fixheight = 400;
			if (table.getRowCount() < 20) {
				if (table.getRowCount() == 0) {
					fHeight = tmp_fixheight + (table.getRowHeight() * 7);
				} else {
					fHeight = tmp_fixheight + (table.getRowHeight() * (table.getRowCount() + 1));
				}
			}
			int x, y;
			x = (risoluzione.width - fWidth) / 2;
			y = (risoluzione.height - fHeight) / 2;

			context.setBounds(x, y, fWidth, fHeight);
		}

		/**
		 * Widths are taken from LARGCOLS by position, so that array must have at least one entry
		 * per column.
		 */
		public void sizeColumns() {
			for (int x = 0; x < table_model_col.getColumnCount(false); x++) {
				table_model_col.getColumn(x, false).setMinWidth(TABLE.lp.LARGCOLS[x]);
				table_model_col.getColumn(x, false).setWidth(TABLE.lp.LARGCOLS[x]);
				table_model_col.getColumn(x, false).setPreferredWidth(TABLE.lp.LARGCOLS[x]);
			}
		}

		@Override
		public int getColumnCount() {
			return (TABLE.lp.NAME_COLS == null ? 0 : TABLE.lp.NAME_COLS.length);
		}

		@Override
		public int getRowCount() {
			return (vett_rows == null ? 0 : vett_rows.size());
		}

		/**
		 * Linear search over DATA_COLS; returns -1 when the key is not a column, which initialize
		 * checks before attaching some editors.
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

		/**
		 * Passes the model index through the column model's conversions.
		 */
		public Integer getColIndexMod(String columnName) {
			return table_model_col.convColIndexMod(getColIndex(columnName));
		}

		public Integer getColIndexVis(String columnName) {
			return table_model_col.convColIndexVis(getColIndex(columnName));
		}

		public String getColName(int columnIndex) {
			if (columnIndex >= 0 && columnIndex < TABLE.lp.DATA_COLS.length) {
				return TABLE.lp.DATA_COLS[columnIndex];
			} else {
				return "";
			}
		}

		/**
		 * The class comes from the first row's value for that column; an empty list, a missing key
		 * or a null value gives Object, so the renderer choice depends on the first row.
		 */
		@Override
		public Class getColumnClass(int columnIndex) {
			if (vett_rows == null) {
				return Object.class;
			}
			if (vett_rows.size() > 0) {
				if (vett_rows.get(0).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
					if (vett_rows.get(0).get(TABLE.lp.DATA_COLS[columnIndex]) != null) {
						return vett_rows.get(0).get(TABLE.lp.DATA_COLS[columnIndex]).getClass();
					} else {
						return Object.class;
					}
				} else {
					return Object.class;
				}
			} else {
				return Object.class;
			}
		}

		@Override
		public String getColumnName(int columnIndex) {
			return TABLE.lp.NAME_COLS[columnIndex];
		}

		/**
		 * Out-of-range rows or columns are ignored. A valid call selects exactly one cell, can
		 * take focus, and scrolls it into view.
		 */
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
			TABLE.scrollRectToVisible(TABLE.getCellRect(row, col, true));
		}

		/**
		 * Searches case-insensitively for the literal text, starting at the row after the
		 * selection and wrapping around. With five rows and row 1 selected the order is 2, 3, 4,
		 * 0, 1, so the selected row is checked last. The search stops after one full cycle with no
		 * match.
		 */
		public void searchText(String text) {
			if (TABLE.getRowCount() == 0) {
				return;
			}
			boolean trovato = false;
			int rowIndex = TABLE.getSelectedRow();
			if (rowIndex == -1) {
				rowIndex = 0;
			}
			if (rowIndex + 1 < TABLE.getRowCount()) {
				rowIndex += 1;
			} else {
				rowIndex = 0;
			}
			int findrow = rowIndex;
			int findcol = 0;
			while (!trovato) {
				for (findcol = 0; findcol < TABLE.getColumnCount(); findcol++) {
					// String.valueOf turns a null cell into the text "null", which is what gets
					// searched.
					String strtable = String.valueOf(TABLE.getValueAt(findrow, findcol));
					if (strtable != null) {
						Pattern p = Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE);
						Matcher m = p.matcher(strtable);
						if (m.find()) {
							trovato = true;
							break;
						}
					}
				}
				if (trovato) {
					setSelectedCell(findrow, findcol, false);
					return;
				}
				findrow += 1;
				if (findrow == TABLE.getRowCount()) {
					findrow = 0;
				}
				if (findrow == rowIndex) {
					return;
				}
			}
		}

		/**
		 * Returns the live list itself; confirm stores this reference, and delAllRow replaces it
		 * rather than clearing it.
		 */
		public ArrayList<MyHashMap> getVett() {
			return vett_rows;
		}

		public MyHashMap getRowAt(int rowIndex) {
			if (vett_rows != null && rowIndex >= 0 && rowIndex < vett_rows.size()) {
				return vett_rows.get(rowIndex);
			} else {
				return null;
			}
		}

		/**
		 * Returns the stored value with its own type, or null when the row lacks the key. Values
		 * in the two date columns are cast to String and converted from database format to display
		 * format.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Object ret = null;
			if (vett_rows.get(rowIndex).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
				Object value = vett_rows.get(rowIndex).get(TABLE.lp.DATA_COLS[columnIndex]);
				Integer int_val = Globs.DEF_INT;
				Double double_val = Globs.DEF_DOUBLE;
				String str_val = "";
				ret = value;
				if (value != null) {
					if (value instanceof Integer) {
						int_val = (Integer) value;
						str_val = String.valueOf(int_val);
						ret = int_val;
					}
					if (value instanceof Double) {
						double_val = (Double) value;
						str_val = String.valueOf(int_val);
						ret = double_val;
					} else if (value instanceof String) {
						str_val = (String) value;
						int_val = Globs.chartoint(str_val);
						ret = str_val;
					}
					if (columnIndex == getColIndex("movpes_dtpesata")) {
						ret = Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATETIME, (String) ret);
					} else if (columnIndex == getColIndex("movpes_dtscaden")) {
						ret = Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE, (String) ret);
					}
				}
			}
			return ret;
		}

		/**
		 * Stores the edited value under the column's key. Editing net sets gross to net plus tare,
		 * editing gross sets net to gross minus tare, and editing tare changes neither; both
		 * recalculations need a set tare. For example, tare 0.5 with gross edited to 10.0 gives
		 * net 9.5, and with 2 pieces an average of 4.75. The derived weights here are not rounded.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (rowIndex < 0 || rowIndex >= vett_rows.size()) {
				return;
			}
			vett_rows.get(rowIndex).put(getColName(columnIndex), aValue);
			if (!getColName(columnIndex).equalsIgnoreCase("movpes_tara")) {
				if (getColName(columnIndex).equalsIgnoreCase("movpes_pesonetto")) {
					if (!vett_rows.get(rowIndex).getDouble("movpes_tara").equals(Globs.DEF_DOUBLE)) {
						vett_rows.get(rowIndex).put("movpes_pesolordo", vett_rows.get(rowIndex).getDouble("movpes_pesonetto") + vett_rows.get(rowIndex).getDouble("movpes_tara"));
					}
				} else if (getColName(columnIndex).equalsIgnoreCase("movpes_pesolordo")) {
					if (!vett_rows.get(rowIndex).getDouble("movpes_tara").equals(Globs.DEF_DOUBLE)) {
						vett_rows.get(rowIndex).put("movpes_pesonetto", vett_rows.get(rowIndex).getDouble("movpes_pesolordo") - vett_rows.get(rowIndex).getDouble("movpes_tara"));
					}
				}
			}
			// The average is refreshed only when net and pieces are both set; otherwise the
			// previous average stays.
			if (!vett_rows.get(rowIndex).getDouble("movpes_pesonetto").equals(Globs.DEF_DOUBLE) && !vett_rows.get(rowIndex).getDouble("movpes_numpezzi").equals(Globs.DEF_DOUBLE)) {
				vett_rows.get(rowIndex).put("check_mediapes",
						Globs.DoubleRound(vett_rows.get(rowIndex).getDouble("movpes_pesonetto") / vett_rows.get(rowIndex).getDouble("movpes_numpezzi"), 3));
			}
			// Each edit fires a row update and refreshes the summary labels.
			super.fireTableRowsUpdated(rowIndex, rowIndex);
			update_row_totals();
		}

		/**
		 * Replaces the row list with a copy of the given list and fills in averages on a worker;
		 * done redraws the table, ends the progress bar, selects the first cell and updates the
		 * totals.
		 */
		public void addRows(ArrayList<MyHashMap> vett) {
			class MyTask extends SwingWorker<Object, Object> {
				protected String doInBackground() {
					if (vett_rows == null) {
						vett_rows = new ArrayList<MyHashMap>();
					}
					// A null list keeps the current rows.
					if (vett != null) {
						vett_rows = Globs.copy_arraylist(vett);
					}
					for (int x = 0; x < vett_rows.size(); x++) {
						if (!vett_rows.get(x).getDouble("movpes_pesonetto").equals(Globs.DEF_DOUBLE) && !vett_rows.get(x).getDouble("movpes_numpezzi").equals(Globs.DEF_DOUBLE)) {
							vett_rows.get(x).put("check_mediapes", Globs.DoubleRound(vett_rows.get(x).getDouble("movpes_pesonetto") / vett_rows.get(x).getDouble("movpes_numpezzi"), 3));
						}
					}
					return Globs.RET_OK;
				}

				@Override
				protected void done() {
					// The data-changed event comes first so the table's row count matches the list
					// before the selection and totals, which read table.getRowCount.
					table_model.fireTableDataChanged();
					setMessage(3, null);
					try {
						String ret = (String) get();
						if (ret.equals(Globs.RET_OK)) {
							if (vett_rows != null) {
								if (vett_rows.size() > 0) {
									table_model.setSelectedCell(0, 0, true);
								}
							}
							table_model.update_row_totals();
							// In modes that allow manual entry, focus goes to the tare field so
							// the user can start typing at once.
							if (params.getInt("MODEDLG").equals(MODEDLG_PESOALL) || params.getInt("MODEDLG").equals(MODEDLG_PESOMAN)) {
								txt_taraman.requestFocusInWindow();
							}
						}
					} catch (InterruptedException e) {
						Globs.gest_errore(context, e, true, false);
					} catch (ExecutionException e) {
						Globs.gest_errore(context, e, true, false);
					}
				}

				/**
				 * Modes 0 to 2 write a message line on the progress panel, and mode 3 closes it.
				 */
				public void setMessage(int mode, String str) {
					switch (mode) {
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
					}
				}
			}

			MyTask task = new MyTask();
			final MyTask otask = task;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					otask.execute();
				}
			});
			// Runs before the posted execute, so the progress bar is set up before the worker
			// starts.
			progress.init(0, 100, 0, true);
		}

		/**
		 * Fills in the time of the weighing in database format, the next row number, the product
		 * code from params and the average, then appends the row. insert and numrow choose only
		 * which table event fires, not the position. For example, with three rows the new row gets
		 * rigapes 4 and is selected as the last row.
		 */
		public void addRow(boolean insert, Integer numrow, MyHashMap values) {
			// Null or empty maps are ignored, so no row or row number is used up.
			if (values == null || values.isEmpty()) {
				return;
			}
			// inserimento dati riga
			values.put("movpes_dtpesata", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
			values.put("movpes_rigapes", vett_rows.size() + 1);
			if (params != null) {
				values.put("movpes_codepro", params.getString("movmag_codepro"));
			}
			if (!values.getDouble("movpes_pesonetto").equals(Globs.DEF_DOUBLE) && !values.getDouble("movpes_numpezzi").equals(Globs.DEF_DOUBLE)) {
				values.put("check_mediapes", Globs.DoubleRound(values.getDouble("movpes_pesonetto") / values.getDouble("movpes_numpezzi"), 3));
			}
			vett_rows.add(values);
			if (numrow != null && !insert) {
				super.fireTableRowsUpdated(numrow, numrow);
			} else {
				super.fireTableRowsInserted(0, vett_rows.size() - 1);
			}
			table_model.setSelectedCell(vett_rows.size() - 1, 0, true);
			update_row_totals();
		}

		/**
		 * Copies the selected row and inserts it at the given position or at the end; the copy
		 * keeps the source row's rigapes, and a limit of Gest_Mag.MAX_MOVMAG_ROWS applies.
		 */
		public void dupRow(Integer position) {
			int rowIndex = TABLE.getSelectedRow();
			if (TABLE.getRowCount() < 0 || rowIndex < 0) {
				Globs.mexbox(context, "Attenzione", "Nessuna riga selezionata!", JOptionPane.WARNING_MESSAGE);
				return;
			}
			if (TABLE.getRowCount() >= Gest_Mag.MAX_MOVMAG_ROWS) {
				Globs.mexbox(context, "Attenzione", "Limite massimo di righe raggiunto!", JOptionPane.WARNING_MESSAGE);
				return;
			}
			MyHashMap copy = new MyHashMap();
			// .clone() perchè fa una copia reale delle righe e non solamente del riferimento al vettore!
			copy = (MyHashMap) vett_rows.get(rowIndex).clone();
			if (copy != null) {
				if (position != null) {
					vett_rows.add(position, copy);
				} else {
					vett_rows.add(copy);
				}
			}
			if (position != null) {
				super.fireTableRowsInserted(position, position);
			} else {
				super.fireTableRowsInserted(0, vett_rows.size() - 1);
			}
			update_row_totals();
			if (position != null) {
				table_model.setSelectedCell(position, 0, true);
			} else {
				table_model.setSelectedCell(TABLE.getRowCount() - 1, 0, true);
			}
		}

		/**
		 * Rows flagged OLDROW cannot be deleted. Otherwise the row is removed, rigapes is
		 * renumbered 1..n through setValueAt, and the selection stays at the same index or moves
		 * to the new last row. For example, deleting index 1 of four rows leaves rows numbered 1
		 * to 3 with index 1 selected; emptying the table gives index -1, which setSelectedCell
		 * ignores.
		 */
		public void delRow(int rowIndex) {
			if (rowIndex < 0 || rowIndex >= vett_rows.size()) {
				return;
			}
			if (vett_rows.get(rowIndex).getBoolean("OLDROW")) {
				Globs.mexbox(context, "Attenzione", "La riga selezionata non può essere eliminata!", JOptionPane.WARNING_MESSAGE);
				table_model.setSelectedCell(rowIndex, TABLE.getSelectedColumn(), true);
				return;
			}
			vett_rows.remove(rowIndex);
			for (int x = 0; x < vett_rows.size(); x++) {
				// rinumera le pesate
				table_model.setValueAt(x + 1, x, table_model.getColIndex("movpes_rigapes"));
			}
			super.fireTableRowsDeleted(rowIndex, rowIndex);
			update_row_totals();
			if (rowIndex >= TABLE.getRowCount()) {
				rowIndex = TABLE.getRowCount() - 1;
			}
			table_model.setSelectedCell(rowIndex, TABLE.getSelectedColumn(), true);
		}

		/**
		 * Uses a new list rather than clearing the old one, so a list obtained earlier through
		 * getVett keeps its rows.
		 */
		public void delAllRow() {
			vett_rows = new ArrayList<MyHashMap>();
			super.fireTableDataChanged();
			update_row_totals();
		}

		/**
		 * Resets every summary label, then sums net, gross, tare and pieces over all rows. The
		 * pieces total is rounded to a whole number, and the average is total net divided by total
		 * pieces. For example, nets 10.0 and 5.5 with 3 and 2 pieces show an average of 3.100.
		 */
		public void update_row_totals() {
			lbl_numpesate.setText("0");
			lbl_totnetto.setText("0.00");
			lbl_totlordo.setText("0.00");
			lbl_tottara.setText("0.00");
			lbl_totpezzi.setText("0.00");
			lbl_mediapes.setText("0.00");
			if (vett_rows == null) {
				return;
			}
			final int numpesate = table.getRowCount();
			Double totnetto = Globs.DEF_DOUBLE;
			Double totlordo = Globs.DEF_DOUBLE;
			Double tottara = Globs.DEF_DOUBLE;
			Double totpezzi = Globs.DEF_DOUBLE;
			Double totcolli = Globs.DEF_DOUBLE;
			for (int numrow = 0; numrow < table.getRowCount(); numrow++) {
				MyHashMap row = table_model.getRowAt(numrow);
				if (row == null) {
					return;
				}
				totnetto = totnetto + row.getDouble("movpes_pesonetto");
				totlordo = totlordo + row.getDouble("movpes_pesolordo");
				tottara = tottara + row.getDouble("movpes_tara");
				totpezzi = totpezzi + row.getDouble("movpes_numpezzi");
				totcolli = totcolli + row.getDouble("movpes_numcolli");
			}
			lbl_numpesate.setText(String.valueOf(numpesate));
			lbl_totnetto.setText(Globs.convDouble(Globs.DoubleRound(totnetto, 3), "###,##0.000", false));
			lbl_totlordo.setText(Globs.convDouble(Globs.DoubleRound(totlordo, 3), "###,##0.000", false));
			lbl_tottara.setText(Globs.convDouble(Globs.DoubleRound(tottara, 3), "###,##0.000", false));
			lbl_totpezzi.setText(Globs.convDouble(Globs.DoubleRound(totpezzi, 0), "###,##0", false));
			// The average is shown only when both totals are set, which leaves "0.00" for an empty
			// list and avoids a division by an unset pieces total.
			if (!totnetto.equals(Globs.DEF_DOUBLE) && !totpezzi.equals(Globs.DEF_DOUBLE)) {
				lbl_mediapes.setText(Globs.convDouble(Globs.DoubleRound(totnetto / totpezzi, 3), "###,##0.000", false));
			}
		}

		/**
		 * A cell is editable only when its ABIL_COLS flag is set, the mode is not view-only and
		 * the column has a cell editor, so only the columns given editors in initialize can be
		 * changed.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			boolean editable = table.lp.ABIL_COLS[columnIndex];
			if (params.getInt("MODEDLG").equals(MODEDLG_PESOVIS)) {
				editable = false;
			}
			if (TABLE.getColumnModel().getColumn(columnIndex).getCellEditor() == null) {
				editable = false;
			}
			return editable;
		}

		/**
		 * Sorts the rows by the getString value of the column, so the order is by text.
		 * table.ORDER_SAVE gives the direction: 1 ascending, 2 descending; any other value
		 * compares every pair as equal, and the stable sort keeps the current order. After
		 * sorting, the first cell of that column is selected.
		 */
		public void ordinaRighe(final int columnIndex) {
			if (TABLE.lp.ORDER_COLS == null) {
				return;
			}
			if (columnIndex < 0 || columnIndex >= TABLE.lp.ORDER_COLS.length) {
				return;
			}
			if (!TABLE.lp.ORDER_COLS[columnIndex]) {
				return;
			}
			if (vett_rows == null || vett_rows.size() == 0) {
				return;
			}
			final String colname = getColName(columnIndex);
			if (Globs.checkNullEmpty(colname)) {
				return;
			}

			Collections.sort(vett_rows, new Comparator<MyHashMap>() {
				@Override
				public int compare(MyHashMap o1, MyHashMap o2) {
					int c = 0;
					if (table.ORDER_SAVE[columnIndex] == 1) {
						c = o1.getString(colname).compareTo(o2.getString(colname));
					} else if (table.ORDER_SAVE[columnIndex] == 2) {
						c = o2.getString(colname).compareTo(o1.getString(colname));
					}
					return c;
				}
			});

			super.fireTableDataChanged();
			table_model.setSelectedCell(0, columnIndex, true);
		}

		/**
		 * Greatest common divisor by Euclid's method, for example gcd(6, 4) → gcd(4, 2) → gcd(2,
		 * 0) = 2; rotate uses it as its number of cycles.
		 */
		private int gcd(int i, int j) {
			return j == 0 ? i : gcd(j, i % j);
		}

		/**
		 * Rotates v[a..b) in place to the right by shift using gcd(size, r) cycles of moves. For
		 * example [A,B,C,D] with shift 1 gives r 3 and one cycle, with the result [D,A,B,C]. A
		 * shift of 0 makes r equal to size, and each element is written back to its own slot.
		 */
		private void rotate(ArrayList<MyHashMap> v, int a, int b, int shift) {
			int size = b - a;
			int r = size - shift;
			int g = gcd(size, r);
			for (int i = 0; i < g; i++) {
				int to = i;
				MyHashMap tmp = v.get(a + to);
				for (int from = (to + r) % size; from != i; from = (to + r) % size) {
					v.set(a + to, v.get(a + from));
					to = from;
				}
				v.set(a + to, tmp);
			}
		}

		/**
		 * Moves the block from start to end so it begins at row to, by rotating the range covered
		 * by the move. For example moveRow(3, 3, 1) gives shift -2 and rotates rows 1 to 3 right
		 * by one, putting row 3 at 1. moveRow(1, 1, 3) rotates rows 1 to 3 right by two, putting
		 * row 1 at 3. rigapes values are not renumbered.
		 */
		public void moveRow(int start, int end, int to) {
			// start=indice riga di partenza
			// end=indice riga finale
			// to=riga di arrivo
			final int first, last;
			int shift = to - start;
			if (shift < 0) {
				first = to;
				last = end;
			} else {
				first = start;
				last = to + end - start;
			}
			rotate(vett_rows, first, last + 1, shift);
			super.fireTableRowsUpdated(first, last);
		}
	}

	/**
	 * Initialize the contents of the dialog.
	 */
	public void initialize() {
		// A default title is set only when the caller passed none.
		if (getTitle() == null) {
			setTitle(Lang.traduci("Pesatura"));
		}
		setResizable(false);
		setBounds(100, 100, 400, 200);
		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		// Closing by the window button is handled by windowClosing in settaeventi, which goes
		// through the cancel checks.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Toolkit modality blocks every other top-level window of the application while the
		// weighing dialog is open.
		setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);

		// panel_total
		panel_total = new MyPanel(null, new BorderLayout(), null);
		getContentPane().add(panel_total);
		int btn_height = 18;
		int btn_width = 18;

		// panel_north
		{
			MyPanel panel_north = new MyPanel(panel_total, BorderLayout.NORTH, null, null);
			panel_north.setLayout(new BoxLayout(panel_north, BoxLayout.PAGE_AXIS));

			panel_pesobil = new MyPanel(panel_north, null, null, "Pesate Bilancia");
			panel_pesobil.setLayout(new BoxLayout(panel_pesobil, BoxLayout.PAGE_AXIS));
			MyPanel pnl_bilstato = new MyPanel(panel_pesobil, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
			MyLabel lbl_statolabel = new MyLabel(pnl_bilstato, 1, 0, "Stato Peso", SwingConstants.CENTER, null);
			// Starts as "Non disponibile", and only the scale readers change it; the scale add
			// button accepts the weight without asking only when this reads STABILE.
			lbl_bilstato = new MyLabel(pnl_bilstato, 2, 20, "Non disponibile", SwingConstants.CENTER, Globs.LBL_BORD_2);
			MyPanel panel_pesonetto = new MyPanel(panel_pesobil, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
			MyLabel lbl_pesolabel = new MyLabel(panel_pesonetto, 1, 0, "Peso", SwingConstants.RIGHT, null);
			lbl_pesobil = new MyLabel(panel_pesonetto, 1, 10, "0,00", SwingConstants.RIGHT, Globs.LBL_BORD_2);
			btn_corpo_addbil = new MyButton(panel_pesonetto, btn_height, btn_width, "toolbar" + Globs.PATH_SEP + "modifica_giallo.png", null,
					"Acquisisci la pesata da bilancia (F8)", 60);
			btn_corpo_addbil.setFocusable(false);
			panel_pesonetto.add(Box.createHorizontalStrut(10));
			MyLabel lbl_taralabel = new MyLabel(panel_pesonetto, 1, 0, "Tara", SwingConstants.RIGHT, null);
			lbl_tarabil = new MyLabel(panel_pesonetto, 1, 10, "0,00", SwingConstants.RIGHT, Globs.LBL_BORD_2);

			panel_pesoman = new MyPanel(panel_north, null, null, "Pesate Manuali");
			panel_pesoman.setLayout(new BoxLayout(panel_pesoman, BoxLayout.PAGE_AXIS));
			MyPanel panel_pesoman_1 = new MyPanel(panel_pesoman, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
			panel_pesoman_1.add(Box.createHorizontalStrut(10));
			MyLabel lbl_taramanlabel = new MyLabel(panel_pesoman_1, 1, 0, "Tara", SwingConstants.RIGHT, null);
			txt_taraman = new MyTextField(panel_pesoman_1, 10, "N004.N003", null);

			panel_pesoman_1.add(Box.createHorizontalStrut(10));

			MyLabel lbl_pezziman = new MyLabel(panel_pesoman_1, 1, 0, "Pezzi", SwingConstants.RIGHT, null);
			txt_pezziman = new MyTextField(panel_pesoman_1, 8, "N004", null);

			panel_pesoman_1.add(Box.createHorizontalStrut(10));

			MyPanel panel_pesotype = new MyPanel(panel_pesoman_1, null, new GridLayout(2, 1), null);
			ButtonGroup radgrp_1 = new ButtonGroup();
			// Both radios share one group, and net weight starts selected; the constructor may
			// switch it from the PESOTYPE setting.
			rad_pesonett = new MyRadioButton(panel_pesotype, radgrp_1, 1, 0, "Peso Netto", true, false);
			rad_pesolord = new MyRadioButton(panel_pesotype, radgrp_1, 1, 0, "Peso Lordo", false, false);

			txt_pesoman = new MyTextField(panel_pesoman_1, 12, "N007.N003", null);
			btn_corpo_addman = new MyButton(panel_pesoman_1, btn_height, btn_width, "toolbar" + Globs.PATH_SEP + "modifica_giallo.png", null,
					"Acquisisci la pesata manuale (Invio o F9)", 60);
			btn_corpo_addman.setFocusable(false);

		} // fine di panel_north

		// panel_center
		{
			MyPanel panel_center = new MyPanel(panel_total, BorderLayout.CENTER, null, null);
			panel_center.setLayout(new BoxLayout(panel_center, BoxLayout.PAGE_AXIS));

			panel_table = new MyPanel(panel_center, null, new BorderLayout(), "Lista pesate");

			panel_funzlista = new MyPanel(panel_table, BorderLayout.NORTH, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
			panel_funzlista.setLayout(new BoxLayout(panel_funzlista, BoxLayout.LINE_AXIS));
			MyPanel panel_tastilista = new MyPanel(panel_funzlista, null, null);
			panel_tastilista.setLayout(new BoxLayout(panel_tastilista, BoxLayout.LINE_AXIS));
			MyPanel panel_tastilista_sx = new MyPanel(panel_tastilista, new FlowLayout(FlowLayout.LEFT, 2, 2), null);
			btn_corpo_del = new MyButton(panel_tastilista_sx, btn_height, btn_width, "toolbar" + Globs.PATH_SEP + "delete2_giallo.png", null, "Elimina la pesata", -20);
			btn_corpo_del.setFocusable(false);

			MyPanel panel_tastilista_cx = new MyPanel(panel_tastilista, new FlowLayout(FlowLayout.CENTER, 2, 2), null);
			MyLabel lbl_art = new MyLabel(panel_tastilista_cx, 1, 40, "", SwingConstants.CENTER, null);
			// Shows "code - description" for the product being weighed when params carries a
			// product code.
			if (params != null) {
				if (!params.getString("movmag_codepro").isEmpty()) {
					lbl_art.setText(params.getString("movmag_codepro") + " - " + params.getString("movmag_descpro"));
				}
			}

			MyPanel panel_tastilista_dx = new MyPanel(panel_tastilista, new FlowLayout(FlowLayout.RIGHT, 2, 2), null);
			btn_corpo_etc = new MyButton(panel_tastilista_dx, btn_height, btn_width, "barcode.png", null, "Stampa etichetta", 30);
			btn_corpo_etc.setFocusable(false);

			// Defines the eight columns; DATA_COLS must match the keys used in the row maps, and
			// every getColIndex lookup in this class depends on these names.
			ListParams lp = new ListParams(null);
			lp.PRG_NAME = context.getClass().getSimpleName();
			lp.LISTNAME = "table_evadpesate";
			lp.LARGCOLS = new Integer[] { 100, 95, 120, 120, 100, 100, 110, 140 };
			lp.NAME_COLS = new String[] { "N. Pesata", "Tara", "Peso Netto", "Peso Lordo", "Pezzi", "Media Pesata", "Scadenza", "Data e ora pesata" };
			lp.DATA_COLS = new String[] { "movpes_rigapes", "movpes_tara", "movpes_pesonetto", "movpes_pesolordo", "movpes_numpezzi", "check_mediapes", "movpes_dtscaden",
					"movpes_dtpesata" };
			lp.ABIL_COLS = new Boolean[] { false, true, true, true, true, false, true, false };

			// The model installs itself on the table, then the custom column model is set, the
			// columns are created from the model and their widths applied, in this order so that
			// the columns exist before they are sized.
			table = new MyTableInput(gl, gc, lp);
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			table_model = new MyTableCorpoModel(table);
			table_model_col = new MyTableInputColumns();
			table.setColumnModel(table_model_col);
			table.createDefaultColumnsFromModel();
			table_model.sizeColumns();

			JScrollPane panel_scroll = new JScrollPane(table);
			panel_scroll.setPreferredSize(new Dimension(900, 250));
			panel_table.add(panel_scroll, BorderLayout.CENTER);

			// personalizzazione delle caselle in editazione
			cell_tara = new MyTextField(null, 10, "N005.N003", null);
			// The tare, net and gross editors are attached without a -1 check because those keys
			// are always in DATA_COLS above.
			table.getColumnModel().getColumn(table_model.getColIndex("movpes_tara")).setCellEditor(new MyTableTextFieldEditor(cell_tara));

			cell_pesonett = new MyTextField(null, 10, "N007.N004", null);
			table.getColumnModel().getColumn(table_model.getColIndex("movpes_pesonetto")).setCellEditor(new MyTableTextFieldEditor(cell_pesonett));

			cell_pesolord = new MyTextField(null, 10, "N007.N004", null);
			table.getColumnModel().getColumn(table_model.getColIndex("movpes_pesolordo")).setCellEditor(new MyTableTextFieldEditor(cell_pesolord));

			cell_numpezzi = new MyTextField(null, 10, "N005", null);
			if (table_model.getColIndex("movpes_numpezzi") != -1) {
				table.getColumnModel().getColumn(table_model.getColIndex("movpes_numpezzi")).setCellEditor(new MyTableTextFieldEditor(cell_numpezzi));
			}

			cell_dtscaden = new MyTextField(null, 10, "date", null);
			if (table_model.getColIndex("movpes_dtscaden") != -1) {
				table.getColumnModel().getColumn(table_model.getColIndex("movpes_dtscaden")).setCellEditor(new MyTableTextFieldEditor(cell_dtscaden));
			}

			// riepilogo e tasti
			{
				MyPanel panel_orig_riepil = new MyPanel(panel_table, BorderLayout.SOUTH, new FlowLayout(FlowLayout.LEFT, 2, 2), null);
				panel_orig_riepil.setLayout(new BoxLayout(panel_orig_riepil, BoxLayout.PAGE_AXIS));

				MyPanel pnl_table_riep = new MyPanel(panel_orig_riepil, null, "Riepilogo pesate");
				pnl_table_riep.setLayout(new BoxLayout(pnl_table_riep, BoxLayout.PAGE_AXIS));
				MyPanel panel_riep_1 = new MyPanel(pnl_table_riep, new FlowLayout(FlowLayout.RIGHT, 2, 2), null);
				MyLabel lbl_numpesatelabel = new MyLabel(panel_riep_1, 1, 10, "Numero Pesate", SwingConstants.RIGHT, null);
				lbl_numpesate = new MyLabel(panel_riep_1, 1, 8, "0", SwingConstants.RIGHT, Globs.LBL_BORD_1);
				MyLabel lbl_totpezzilabel = new MyLabel(panel_riep_1, 1, 10, "Totale Pezzi", SwingConstants.RIGHT, null);
				lbl_totpezzi = new MyLabel(panel_riep_1, 1, 8, "0.00", SwingConstants.RIGHT, Globs.LBL_BORD_1);
				MyLabel lbl_mediapeslabel = new MyLabel(panel_riep_1, 1, 10, "Media Pesate", SwingConstants.RIGHT, null);
				lbl_mediapes = new MyLabel(panel_riep_1, 1, 8, "0.00", SwingConstants.RIGHT, Globs.LBL_BORD_1);

				MyPanel panel_riep_2 = new MyPanel(pnl_table_riep, new FlowLayout(FlowLayout.RIGHT, 2, 2), null);
				MyLabel lbl_totnettolabel = new MyLabel(panel_riep_2, 1, 10, "Peso Netto", SwingConstants.RIGHT, null);
				lbl_totnetto = new MyLabel(panel_riep_2, 1, 8, "0.00", SwingConstants.RIGHT, Globs.LBL_BORD_1);
				MyLabel lbl_tottaralabel = new MyLabel(panel_riep_2, 1, 10, "Tara", SwingConstants.RIGHT, null);
				lbl_tottara = new MyLabel(panel_riep_2, 1, 8, "0.00", SwingConstants.RIGHT, Globs.LBL_BORD_1);
				MyLabel lbl_totlordolabel = new MyLabel(panel_riep_2, 1, 10, "Peso Lordo", SwingConstants.RIGHT, null);
				lbl_totlordo = new MyLabel(panel_riep_2, 1, 8, "0.00", SwingConstants.RIGHT, Globs.LBL_BORD_1);

				MyPanel panel_tasti = new MyPanel(panel_orig_riepil, new FlowLayout(FlowLayout.CENTER, 5, 10), null);
				MyPanel panconf = new MyPanel(panel_tasti, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
				btn_conferma = new MyButton(panconf, 2, 15, "si.png", "Conferma", "Acquisisce il peso totale ed esce. (F10)", 0);
				// The spacing strut is added only in the new-entry modes.
				if (params.getInt("MODEDLG").equals(MODEDLG_PESOALL) || params.getInt("MODEDLG").equals(MODEDLG_PESOBIL) || params.getInt("MODEDLG").equals(MODEDLG_PESOMAN)) {
					panel_tasti.add(Box.createHorizontalStrut(30));
				}
				MyPanel pananul = new MyPanel(panel_tasti, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
				btn_annulla = new MyButton(pananul, 2, 15, "no.png", "Annulla", "Esce senza acquisire il peso. (ESC)", 0);
			}
		}

		// addRows uses the progress panel when it starts loading; it exists before then because
		// the row loading is posted to the event queue after initialize returns.
		progress = new MyProgressPanel(null);
		panel_total.add(progress, BorderLayout.SOUTH);
	}
}
