/*
 * Shows a modal dialog that asks for an export format, a target file and one action to take on the
 * exported file, and hands the choice back through public fields and getFile(). The constructor
 * opens a database connection, builds a default file path, creates the widgets, wires their
 * listeners and then applies defaults taken from its arguments or from stored PRINTYPE and
 * PRINTOPER parameters. setFileName keeps FILE's extension in step with the combo, and the browse
 * button can replace FILE outright. The Escape, Annulla and Ok handlers release the connection and
 * set ret before the caller reads the result.
 */
package program.globs;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.sql.Connection;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import program.db.Database;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyRadioButton;

public class Popup_Export extends JDialog implements FocusListener {

	private static final long serialVersionUID = 1L;
//----------------------------------------------------------------------------------------------------------
	private JDialog context = this;
	/* tipi di esportazione */
	public static int EXP_PDF =		0;
	/**
	 * The EXP_* values are indexes into exp_items and the combo, in the same 0 to 4 order that
	 * setFileName and the browse handler switch on.
	 */
	public static int EXP_XLSX =	1;
	public static int EXP_XLS =		2;
	public static int EXP_CSV =		3;
	public static int EXP_HTML =	4;
	/* operazioni preselezionabili */
	public static int OPER_OPENFILE  = 0;
	/**
	 * OPER_OPENFILE matches no branch in the constructor, so passing it leaves the radio selection
	 * that initialize set up.
	 */
	public static int OPER_SAVEFOLD  = 1;
	public static int OPER_SAVEARCD  = 2;
	public static int OPER_SENDMAIL  = 3;
	public static int OPER_WHATSAPP  = 4;
	/**
	 * The order of these labels fixes the meaning of every combo index, so a new entry needs
	 * matching cases in both switches.
	 */
	public static String[] exp_items = {
				"File PDF (.pdf)",
				"File EXCEL dal 2007 (.xlsx)",
				"File EXCEL 97-2003 (.xls)",
				"File CSV (.csv)",
				"File HTML (.html)",
	};
//----------------------------------------------------------------------------------------------------------
	private JDialog dialog = this;
	/**
	 * Opened in the constructor and released by the Escape, Annulla and Ok handlers.
	 */
	private Connection conn = null;
	/**
	 * True means the user confirmed. It is also forced to true when the dialog is built with
	 * visible false.
	 */
	public boolean ret = false;
	/**
	 * A value of 0 disables the document archive option, while null or any other value leaves it
	 * enabled.
	 */
	public Integer flagarcdocs = null;
//----------------------------------------------------------------------------------------------------------
	private MyPanel panel_total = null;
	public MyComboBox cmb_export = null;
	public MyButton btn_sfoglia = null;
	public MyLabel lbl_pathfile = null;
	public MyRadioButton rad_open = null;
	public MyRadioButton rad_null = null;
	public MyRadioButton rad_mail = null;
	public MyRadioButton rad_arcd = null;
	public MyRadioButton rad_what = null;
	public MyRadioButton rad_opai = null;
	public MyButton btn_annulla = null;
	public MyButton btn_conferma = null;
//----------------------------------------------------------------------------------------------------------
	private File FILE = null; 
	private Gest_Color gc = null;
	private Gest_Lancio gl = null;
//----------------------------------------------------------------------------------------------------------
	public static Popup_Export showDialog(Gest_Lancio gl, String titolo, String filename, Integer oper, Integer fixcombo, Integer flagarcdocs, boolean visible) {
		// Because the dialog is modal, setVisible(true) inside the constructor blocks until a
		// handler disposes it, so the returned object already holds the user's answer.
		return (new Popup_Export(gl, titolo, filename, oper, fixcombo, flagarcdocs, visible));
	}
//----------------------------------------------------------------------------------------------------------
	/* Parametri:
	*	gl: gestore del lancio del programma
	*	titolo: titolo della finestra
	*	filename: nome del file da esportare (null = ricavato dal titolo del programma)
	*	oper: operazione preselezionata (OPER_*)
	*	fixcombo: indice del tipo di esportazione; sotto 50 viene preselezionato e il combo viene disabilitato,
	*		da 50 in su viene preselezionato il valore meno 50 e il combo resta attivo
	*	flagarcdocs: 0 disabilita il salvataggio in archivio documentale
	*	visible: se false la finestra non viene mostrata e la richiesta viene considerata confermata
	*/
	public Popup_Export(final Gest_Lancio gl, String titolo, String filename, Integer oper, Integer fixcombo, Integer flagarcdocs, boolean visible) {
		// Passing true makes the dialog modal. initialize later narrows this to TOOLKIT_MODAL.
		super(Globs.MENUFRAME, titolo, true);
		ret = false;
		
		/* connessione db DISPONIBILE */
		conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
		// With no connection the constructor stops before building any widget, so ret stays false
		// and nothing is shown.
		if (conn == null) {
			return;
		}

		/* memorizzo il Gest_Lancio */
		this.gl = gl;

		/*
		 * preparo il nome di default del file (uguale al titolo del documento con le barre sostituite e al massimo 40 caratteri)
		 */
		String tmp_filename = "stampa";
		// Example: the title "Clienti/Fornitori" becomes "Clienti-Fornitori". Any result longer
		// than 40 characters is cut to its first 40.
		if (gl.titolo != null) {
			// As a regex, "\\\\" matches a single backslash, and the next line treats the forward
			// slash the same way.
			tmp_filename = gl.titolo.replaceAll("\\\\", "-"); // \
			tmp_filename = tmp_filename.replaceAll("\\/", "-"); // /
			if (tmp_filename.length() > 40) {
				tmp_filename = tmp_filename.substring(0, 40);
			}
		}
		// An explicit filename replaces the title-based name completely, with no slash replacement
		// and no length limit.
		if (filename != null) {
			tmp_filename = filename;
		}
		// The name has no extension yet. setFileName adds one near the end of the constructor.
		FILE = new File(Globs.PATH_STAMPE + tmp_filename);

		/* istanzio il gestore dei colori */
		gc = new Gest_Color(gl.program_2);

		// initialize creates cmb_export, the radios and the buttons. If it fails, the error is
		// reported and the dialog is never shown.
		try {
			this.initialize();
		} catch (Exception e) {
			Globs.gest_errore(null, e, true, true);
			return;
		}
		// Colours are applied only once the components exist, and pack then sizes the window to
		// their preferred sizes.
		gc.setComponents(this);
		this.pack();

		
		/*
		 * la finestra appare al centro dello schermo
		 */
		Globs.centerWindow(this);
		
		// This must run after initialize, because it registers listeners on the fields that
		// initialize fills.
		this.settaeventi();

		/*
		 * ricavo i valori di default 
		 */
		if (gl != null) {
			if (fixcombo == null) {
				// The stored value is used only when the caller passed null, and it follows the
				// same below-50 and from-50 rule as the argument.
				String par = Gest_Lancio.getTmpFixValue(gl.confapp, "PRINTYPE", Gest_Lancio.PAR_VALUE);
				if (!Globs.checkNullEmpty(par)) {
					fixcombo = Globs.chartoint(par);
				}
			}
			if (oper == null) {
				String par = Gest_Lancio.getTmpFixValue(gl.confapp, "PRINTOPER", Gest_Lancio.PAR_VALUE);
				if (!Globs.checkNullEmpty(par)) {
					oper = Globs.chartoint(par);
				}
			}
		}
		
		/* setto quale combo è da utilizzare per il tipo di esportazione */
		if (fixcombo != null) {
			// Example: fixcombo 3 selects CSV and locks the combo, while 53 selects CSV and leaves
			// it changeable.
			if (fixcombo < 50) {
				cmb_export.setSelectedIndex(fixcombo);
				cmb_export.setEnabled(false);
			} else {
				cmb_export.setSelectedIndex(fixcombo - 50);
			}
		}
		
		/* setto le opzioni */
		this.flagarcdocs = flagarcdocs;
		// A value of 0 disables the archive radio, so the OPER_SAVEARCD preselection below cannot
		// pick it.
		if (this.flagarcdocs != null && flagarcdocs.equals(0)) { 
			rad_arcd.setEnabled(false);
		}
		// WhatsApp is offered only when the user record has a non-empty utenti_whatsapp value.
		if (Globs.checkNullEmpty(Globs.UTENTE.getString("utenti_whatsapp"))) {
			rad_what.setEnabled(false);
		}
		// Each preselection applies only if its radio is enabled. Otherwise the selection made in
		// initialize stays.
		if (oper != null) {
			if (oper.equals(OPER_SAVEFOLD) && rad_null.isEnabled()) {
				rad_null.setSelected(true);
			} else if (oper.equals(OPER_SAVEARCD) && rad_arcd.isEnabled()) {
				rad_arcd.setSelected(true);
			} else if (oper.equals(OPER_SENDMAIL) && rad_mail.isEnabled()) {
				rad_mail.setSelected(true);
			} else if (oper.equals(OPER_WHATSAPP) && rad_what.isEnabled()) {
				rad_what.setSelected(true);
			}
		}

		// Called explicitly so the extension matches the final combo selection.
		setFileName();
		// When visible is true this call blocks until the dialog is disposed. When it is false,
		// ret is set to true so the caller goes ahead with the defaults without any user input.
		setVisible(visible);
		if (visible == false) {
			ret = true;
		}
	}
//----------------------------------------------------------------------------------------------------
	private void setFileName() {
		// Stays empty if no combo item is selected.
		String cmb_extension = "";
		switch (cmb_export.getSelectedIndex()) {
			case 0:
				cmb_extension = ".pdf";
				break;
			case 1:
				cmb_extension = ".xlsx";
				break;
			case 2:
				cmb_extension = ".xls";
				break;
			case 3:
				cmb_extension = ".csv";
				break;
			case 4:
				cmb_extension = ".html";
				break;
		}

		// String.replace swaps every occurrence of the old extension in the name, not only the
		// trailing one. Example: "Clienti.pdf" becomes "Clienti.csv" when CSV is chosen.
		if (FILE.getName().endsWith(".pdf")) {
			FILE = new File(FILE.getParentFile(), FILE.getName().replace(".pdf", cmb_extension));
		} else if (FILE.getName().endsWith(".xlsx")) {
			FILE = new File(FILE.getParentFile(), FILE.getName().replace(".xlsx", cmb_extension));
		} else if (FILE.getName().endsWith(".xls")) {
			FILE = new File(FILE.getParentFile(), FILE.getName().replace(".xls", cmb_extension));
		} else if (FILE.getName().endsWith(".docx")) {
			FILE = new File(FILE.getParentFile(), FILE.getName().replace(".docx", cmb_extension));
		} else if (FILE.getName().endsWith(".doc")) {
			FILE = new File(FILE.getParentFile(), FILE.getName().replace(".doc", cmb_extension));
		} else if (FILE.getName().endsWith(".csv")) {
			FILE = new File(FILE.getParentFile(), FILE.getName().replace(".csv", cmb_extension));
		} else if (FILE.getName().endsWith(".html")) {
			FILE = new File(FILE.getParentFile(), FILE.getName().replace(".html", cmb_extension));
		} else {
			// A name with no extension, or one not listed above, gets the new extension appended.
			// Example: "stampa" becomes "stampa.pdf" and "x.txt" becomes "x.txt.pdf".
			FILE = new File(FILE.getParentFile(), FILE.getName() + cmb_extension);
		}
		// Keeps the visible path in line with FILE after every format change.
		lbl_pathfile.setText(FILE.getAbsolutePath());
	}
//----------------------------------------------------------------------------------------------------------
	public File getFile() {
		// Returns the path as last set by setFileName or the browse handler.
		return FILE;
	}
//----------------------------------------------------------------------------------------------------------
	public void settaeventi() {
		// TASTO ESCAPE
		KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus. It closes the dialog
		// without touching ret.
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(stroke, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				Globs.DB.disconnetti(conn, false);
				dispose();
			}
		});
//----------------------------------------------------------------------------------------------------------
		// CAMBIO DI SELEZIONE NEL COMBO TIPO DI FILE DA ESPORTARE
		cmb_export.addActionListener(new ActionListener() {
			// Each format change rewrites FILE's extension.
			public void actionPerformed(ActionEvent e) {
				setFileName();
			}
		});
//----------------------------------------------------------------------------------------------------------
		// SELEZIONE ANALIZZA CON AI (forza l'esportazione in CSV)
		rad_opai.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selecting the AI option forces the CSV format. The combo listener then updates
				// the file name to match.
				if (rad_opai.isSelected()) {
					cmb_export.setSelectedIndex(EXP_CSV);
				}
			}
		});
//----------------------------------------------------------------------------------------------------------
		// BOTTONE CHE APRE IL FILE CHOOSER
		btn_sfoglia.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// apre la finestra di dialogo con il percorso di default delle stampe
				JFileChooser fc = new JFileChooser(Globs.PATH_STAMPE);
				fc.setAcceptAllFileFilterUsed(false);
				String extension = "";
				switch (cmb_export.getSelectedIndex()) {
				case 0:
					extension = ".pdf";
					// aggiungo i filtri relativi
					fc.addChoosableFileFilter(new Globs.ExtensionFileFilter(new String[]{ ".PDF" }, exp_items[0]));
					break;
				case 1:
					extension = ".xlsx";
					fc.addChoosableFileFilter(new Globs.ExtensionFileFilter(new String[]{ ".XLSX" }, exp_items[1]));
					break;
				case 2:
					extension = ".xls";
					fc.addChoosableFileFilter(new Globs.ExtensionFileFilter(new String[]{ ".XLS" }, exp_items[2]));
					break;
				case 3:
					extension = ".csv";
					fc.addChoosableFileFilter(new Globs.ExtensionFileFilter(new String[]{ ".CSV" }, exp_items[3]));
					break;
				case 4:
					extension = ".html";
					fc.addChoosableFileFilter(new Globs.ExtensionFileFilter(new String[]{ ".HTML" }, exp_items[4]));
					break;
				}
				// SHOW DIALOG
				fc.showSaveDialog(dialog);

				// assegno il percorso
				if (fc.getSelectedFile() != null) {
					// endsWith is case-sensitive, so a chosen "Report.PDF" becomes
					// "Report.PDF.pdf" when the format is PDF.
					if (fc.getSelectedFile().getName().endsWith(extension) == false) {
						FILE = new File(fc.getSelectedFile().getParentFile(), fc.getSelectedFile().getName() + extension);
					} else {
						FILE = fc.getSelectedFile();
					}
				}

				// applico alla label del percorso di aggiornamento
				lbl_pathfile.setText(FILE.getAbsolutePath());
			}
		});
//----------------------------------------------------------------------------------------------------------
		// CHIUDO CON IL PULSANTE "ANNULLA"
		btn_annulla.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancelling sets ret to false before disposing, so the caller skips the export.
				Globs.DB.disconnetti(conn, false);
				ret = false;
				dispose();
			}
		});
//----------------------------------------------------------------------------------------------------------
		// CHIUDO CON IL PULSANTE "OK"
		btn_conferma.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The connection is released before the permission checks, so it is closed on
				// every Ok path, including a denied one.
				Globs.DB.disconnetti(conn, false);
				// CHECK SULL'ACCESSO O MENO ALL'INVIO DI EMAIL
				if (rad_mail.isSelected()) {
					// E-mail needs the launcher's sendemail permission. If it is missing, the
					// dialog closes with ret false.
					if (! gl.sendemail) {
						Globs.mexbox(context, "Accesso Negato", "L'utente non è autorizzato ad eseguire questa operazione.", JOptionPane.WARNING_MESSAGE);
						ret = false;
						dispose();
						return;
					}
				} else if (rad_arcd.isSelected()) {
					// Saving to the document archive needs the launcher's arcdocinsert permission.
					if (! gl.arcdocinsert) {
						Globs.mexbox(context, "Accesso Negato", "L'utente non è autorizzato ad eseguire questa operazione.", JOptionPane.WARNING_MESSAGE);
						ret = false;
						dispose();
						return;
					}
				}

				// CHECK SULL'ACCESSO O MENO ALL'INVIO DI WHATSAPP
				else if (rad_what.isSelected()) {
					// WhatsApp needs both the e-mail permission and the user's utenti_smsabil
					// flag.
					if (! gl.sendemail || ! Globs.UTENTE.getBoolean("utenti_smsabil")) {
						Globs.mexbox(context, "Accesso Negato", "L'utente non è autorizzato ad eseguire questa operazione.", JOptionPane.WARNING_MESSAGE);
						ret = false;
						dispose();
						return;
					}
				} else if (rad_opai.isSelected()) {
					// These two AI checks return without dispose, so the dialog stays open with
					// ret false and the user can pick another option.
					if (Globs.LIC_CHECK) {
						Globs.mexbox(context, "Attenzione", "Procedura in fase di sviluppo!", JOptionPane.WARNING_MESSAGE);
						ret = false;
						return;
					}
					if (! Globs.UTENTE.getBoolean("utenti_openaijcoabil")) {
						Globs.mexbox(context, "Accesso Negato", "L'utente non è autorizzato ad eseguire questa operazione.", JOptionPane.WARNING_MESSAGE);
						ret = false;
						return;
					}
				}
				// IMPOSTO RICHIESTA OK
				ret = true;
				dispose();
			}
		});
	}
//----------------------------------------------------------------------------------------------------------
	@Override
	public void focusGained(FocusEvent arg0) {
	}
//----------------------------------------------------------------------------------------------------------
	@Override
	public void focusLost(FocusEvent arg0) {
	}
//----------------------------------------------------------------------------------------------------------
	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		// setto le dimensioni del frame
		setResizable(false);
		// The size and position set here are later replaced by pack and centerWindow in the
		// constructor.
		setBounds(100, 100, 650, 350);

		this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		// Replaces the application modality requested by the super constructor with toolkit
		// modality.
		setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);

		panel_total = new MyPanel(null, new BorderLayout(), null);
		getContentPane().add(panel_total);

		// titolo
		MyPanel panel_tit = new MyPanel(panel_total, BorderLayout.NORTH, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
		new MyLabel(panel_tit, 1, 40, "Selezionare le opzioni di esportazione", Integer.valueOf(SwingConstants.CENTER), null);

		// dati
		MyPanel panel_dati = new MyPanel(panel_total, BorderLayout.CENTER, null, null);
		panel_dati.setLayout(new BoxLayout(panel_dati, BoxLayout.PAGE_AXIS));
//----------------------------------------------------------------------------------------------------
		// tipo file da esportare
		MyPanel panel_type = new MyPanel(panel_dati, new FlowLayout(FlowLayout.CENTER, 5, 20), "Tipo File da esportare");
		// Built from exp_items, so each selected index equals the matching EXP_* value.
		cmb_export = new MyComboBox(panel_type, 30, exp_items);
//----------------------------------------------------------------------------------------------------
		// path di salvataggio
		MyPanel panel_saveas = new MyPanel(panel_dati, new FlowLayout(FlowLayout.CENTER, 5, 20), "Cartella Salvataggio File");
		// Shows the path before setFileName adds the extension.
		lbl_pathfile = new MyLabel(panel_saveas, 1, 70, FILE.getAbsolutePath(), Integer.valueOf(SwingConstants.CENTER), Globs.LBL_BORD_1, false);
		btn_sfoglia = new MyButton(panel_saveas, 1, 12, "search_r.png", "Sfoglia...", null, 0);
//----------------------------------------------------------------------------------------------------
		// opzioni
		MyPanel panel_oper = new MyPanel(panel_dati, new FlowLayout(FlowLayout.CENTER, 5, 5), "Operazioni");
		// A 2 by 3 grid that holds the six operation radios.
		MyPanel panel_oper_grid = new MyPanel(panel_oper, new GridLayout(2, 3, 0, 10), null);

		// radgrp_1 is passed to all six radios so that only one operation can be chosen at a time.
		ButtonGroup radgrp_1 = new ButtonGroup();
		rad_open = new MyRadioButton(panel_oper_grid, radgrp_1, 1, 0, "Apri il File", true, false);
		rad_null = new MyRadioButton(panel_oper_grid, radgrp_1, 1, 0, "Salva il File in Cartella", false, false);
		rad_arcd = new MyRadioButton(panel_oper_grid, radgrp_1, 1, 0, "Salva in Archivio Documentale", false, false);
		rad_mail = new MyRadioButton(panel_oper_grid, radgrp_1, 1, 0, "Invia via E-Mail", false, false);
		rad_what = new MyRadioButton(panel_oper_grid, radgrp_1, 1, 0, "Invia via WhatsApp", false, false);
		rad_opai = new MyRadioButton(panel_oper_grid, radgrp_1, 1, 0, "Analizza con AI", false, false);
//----------------------------------------------------------------------------------------------------
		// tasti
		MyPanel panel_tasti = new MyPanel(panel_total, BorderLayout.SOUTH, new FlowLayout(FlowLayout.RIGHT, 5, 5), null);
		// The Ok and Annulla buttons are wired in settaeventi, which sets ret and closes the
		// dialog.
		btn_conferma = new MyButton(panel_tasti, 1, 10, "si.png", "Ok", null, 20);
		btn_annulla = new MyButton(panel_tasti, 1, 10, "no.png", "Annulla", null, 0);
	}
}
