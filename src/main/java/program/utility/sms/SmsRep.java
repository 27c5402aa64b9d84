/*
 * Shows the outcome of an SMS send as a modal dialog: a one-column, read-only table holds one row
 * per report string, and a label below it shows the row count. The constructor first checks the
 * current user's SMS permission. It then builds the components, applies colours, opens an SmsAPI
 * on the company connection, fills the table and wires the events, in that order, before packing,
 * centring and showing the dialog. Ok, Escape and the window close button all end the same way:
 * the SMS sender is released and the dialog is disposed.
 */
package program.utility.sms;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import program.globs.Gest_Color;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTable;

public class SmsRep extends JDialog implements FocusListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Alias of this, so anonymous listeners and the warning box can refer to the dialog as owner
	 * or parent.
	 */
	private JDialog context = this;
	private String progname = "SmsRep"; // nome programma
	private MyHashMap params = null; // parametri
	/**
	 * Each string becomes one table row, shown in list order.
	 */
	private ArrayList<String> report  = null; // esiti spedizione
	private boolean ret = false;
	/*
	 * COMPONENTI
	 */
	private MyPanel panel_total = null; // PANNELLO principale
	private MyLabel lbl_totdest = null; // LABEL Numero SMS
	private DefaultTableModel ardep_model = null;	// MODEL colonne
	private MyTable ardep_table = null; // TABELLA colonne
	private MyButton btn_conferma = null; // BUTTON Conferma
	/*
	 * REFERENZE CLASSI E VARIABILI
	 */
	private Gest_Color gc = null; // Colori
	private SmsAPI sms = null;
	
	public SmsRep(String title,MyHashMap mapset,ArrayList<String> lstrep) {
		// The modal flag makes the dialog application-modal here, but initialize later replaces
		// this with TOOLKIT_MODAL.
		super(Globs.MENUFRAME,title,true); // Richiama super classe specificando dialogo modale
		/*
		 * PARAMETRI
		 */
		this.params = mapset; // acquisisco parametri da chiamata
		this.report = lstrep;
		this.ret = false; // di default escluso
		// Without the utenti_smsabil permission, a warning is shown and the constructor returns
		// before any component is built. The dialog is then never made visible and sms stays null.
		if (!Globs.UTENTE.getBoolean("utenti_smsabil")) {
			Globs.mexbox(context,"Accesso Negato","L'utente non è autorizzato ad eseguire questa operazione.",JOptionPane.WARNING_MESSAGE);
			return;
		}
		gc = new Gest_Color(progname); // inizializzo la classe dei COLORI
		/*
		 * PANNELLI E COMPONENTI
		 */
		initialize(); // Inizializzo finestra
		// Colours are set after initialize because setComponents needs the components to exist.
		gc.setComponents(SmsRep.this); // setto colori a tutti i componenti
		/*
		 * API SMS
		 */
		sms = new SmsAPI(context,Globs.DB.CONN_DBAZI,null);
		/*
		 * PRE-SETTAGGI
		 */
		settapredef(); // pre-settaggi componenti
		/*
		 * EVENTI
		 */
		settaeventi(); // setta eventi componenti
		/*
		 * DIMENSIONI FINESTRA
		 */
		pack();
		Globs.centerWindow(this); // centro finestra nello schermo
		// The dialog is modal, so this call blocks until the dialog is disposed. The constructor,
		// and therefore showDialog, returns only after the user closes it.
		setVisible(true); // mostro finestra
	}
	/**
	 * The returned dialog has already been closed, because the constructor blocks in setVisible.
	 */
	public static SmsRep showDialog(String title,MyHashMap params,ArrayList<String> report) {
		SmsRep dialog = new SmsRep(title,params,report); 
		return dialog;
	}
	/**
	 * Needs initialize first, since ardep_model and lbl_totdest are created there. A null or empty
	 * report leaves the table empty and the label reads "Numero SMS: 0"; with three entries there
	 * are three rows and the label reads "Numero SMS: 3".
	 */
	public void settapredef() {
		ardep_model.addColumn("Esito");
		if (report != null && report.size() > 0) {
			for (int x=0; x < report.size(); x++) {
				String[] rows = new String[1];
				rows[0] = report.get(x);
				ardep_model.addRow(rows); // aggiungo alla JTABLE
			}
		}
		lbl_totdest.setText("Numero SMS: "+ardep_table.getRowCount());
	}
	public void settaeventi() {
		KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
		// WHEN_IN_FOCUSED_WINDOW lets Escape fire whichever component inside the dialog has focus.
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(stroke, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", new AbstractAction() {
			private static final long serialVersionUID = 1L;
		    public void actionPerformed(ActionEvent actionEvent) {
		    	ret = false;
		    	sms.finalize(); // chiudo Spedizioniere SMS
		    	SmsRep.this.dispose(); // chiudi finestra
		    }
		});
		context.addWindowListener(new WindowAdapter() {
	        public void windowOpened(WindowEvent e) {
	        	/* evento apertura finestra */
	        }
	        // Runs for the window's close button, giving it the same cleanup as Ok and Escape.
	        public void windowClosing(WindowEvent e) {
	        	sms.finalize(); // chiudo Spedizioniere SMS
	        	SmsRep.this.dispose(); // chiudi finestra
	        }
	        public void windowClosed(WindowEvent e) {
	        	/* evento chiusura finestra */
	        }
	    });
		btn_conferma.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The Ok button, Escape and the window close button each release the SMS sender
				// before disposing.
				sms.finalize(); // chiudo Spedizioniere SMS
				SmsRep.this.dispose();
			}
		});
	}
	/**
	 * Both focus callbacks have empty bodies, so focus events cause no action.
	 */
	public void focusGained(FocusEvent e) {
	}
	public void focusLost(FocusEvent e) {
	}
	private void initialize() {
		// Falls back to a default title when the caller passes null or an empty one.
		if (getTitle() == null || getTitle().isEmpty())
			setTitle("Report Spedizione SMS");
		setResizable(true);
		// This size is replaced by pack() and the position by centerWindow, both called in the
		// constructor.
		setBounds(100, 100, 650, 350);
		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		// Toolkit modality blocks every window of the same toolkit while the dialog is open.
		setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
		
		panel_total = new MyPanel(null,new BorderLayout(),null);
		getContentPane().add(panel_total);
			MyPanel panel_north = new MyPanel(panel_total,"North",null,null);
			panel_north.setLayout(new BoxLayout(panel_north,BoxLayout.PAGE_AXIS));
				MyPanel panel_info = new MyPanel(panel_north,null,null);
				panel_info.setLayout(new BoxLayout(panel_info,BoxLayout.LINE_AXIS));
					// An empty flow panel with no content of its own.
					new MyPanel(panel_info,new FlowLayout(FlowLayout.CENTER,5,5),null);
				MyPanel panel_center = new MyPanel(panel_total,"Center",null,null);
				panel_center.setLayout(new BoxLayout(panel_center,BoxLayout.PAGE_AXIS));
					MyPanel panel_lista = new MyPanel(panel_center,null,"Report");
					panel_lista.setLayout(new BoxLayout(panel_lista,BoxLayout.PAGE_AXIS));
						int timer_size = 18;
						int size_xbut = 18;
						// Every cell is non-editable, so the outcomes can only be read.
						ardep_model = new DefaultTableModel() {
					    	public boolean isCellEditable(int rowIndex, int vColIndex) {
					        	return false; // disattivo tutte le celle
					        }
						};
						ardep_table = new MyTable(panel_lista,null,ardep_model,0,0,JTable.AUTO_RESIZE_ALL_COLUMNS,JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
						// The 800x200 preferred size is wider than the 650-pixel bounds, so pack()
						// widens the dialog to fit the table.
						ardep_table.scrollpane.setPreferredSize(new Dimension(800,200)); // dimensioni tabella
					MyPanel panel_lista_riep = new MyPanel(panel_lista,null,null);
					panel_lista_riep.setLayout(new BoxLayout(panel_lista_riep,BoxLayout.LINE_AXIS));
						MyPanel panel_lista_riep_dx = new MyPanel(panel_lista_riep,new FlowLayout(FlowLayout.LEFT,5,5),null);
						// The placeholder text is overwritten by settapredef with the real row
						// count.
						lbl_totdest = new MyLabel(panel_lista_riep_dx,1,0,"Numero SMS 0",Integer.valueOf(SwingConstants.LEFT),null); // Etichetta Numero SMS
				MyPanel panel_tasti = new MyPanel(panel_total,"South",new FlowLayout(FlowLayout.RIGHT,5,5),"");
					btn_conferma = new MyButton(panel_tasti,1,10,"si.png","Ok",null,20);
	}
	/**
	 * Public override of Object.finalize, so it may also be run by the garbage collector. It
	 * releases the SMS sender the same way the close paths do.
	 */
	public void finalize() {
		sms.finalize();
	}
}
