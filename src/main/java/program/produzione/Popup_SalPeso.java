/*
 * Shows a modal weighing dialog for one production row. It displays the row's required weight and
 * the tolerance found for that product in the prodcomp record of the finished product. When a
 * serially connected scale is active, it streams the scale's readings into the dialog and colours
 * each one by whether it lies inside the tolerance window. The constructor builds the components,
 * connects the scale, finds the tolerance and wires the events before it shows the dialog, which
 * blocks until the dialog is disposed. Callers then read getReturn and getValues; only a confirmed
 * weight inside the window gives RET_OK and a "pesonetto" entry.
 */
package program.produzione;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.Connection;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import program.db.DatabaseActions;
import program.db.aziendali.Prodcomp;
import program.db.generali.Lang;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.bilance.Gest_Bil;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyProgressPanel;

public class Popup_SalPeso extends JDialog {

	private static final long serialVersionUID = 1L;
	private Component context = null;
	private Connection conn = null;
	private Gest_Lancio gl = null;
	private MyHashMap rowsel = null;
	/**
	 * Holds the tolerance from the prodcomp slot whose code matches the selected row. It stays
	 * 0, as an empty slot's tolerance, when no record or slot matches.
	 */
	private Double tollpeso = Globs.DEF_DOUBLE;
	private MyPanel panel_total = null;
	private MyLabel lbl_art = null;
	private MyLabel lbl_bilstato = null;
	private MyLabel lbl_pesocur = null;
	private MyLabel lbl_pesotol = null;
	private MyLabel lbl_pesobil = null;
	private MyButton btn_annulla = null;
	private MyButton btn_conferma = null;
	/**
	 * Starts as RET_CANCEL, so any exit that does not pass through the confirm button, including
	 * the window close box, reports a cancel.
	 */
	private int ret = RET_CANCEL;
	private MyHashMap values = null;
	private MyProgressPanel progress = null;
	public static Integer RET_CANCEL = 1;
	public static Integer RET_OK = 2;
	/**
	 * Scale manager passed in by the caller; it may be null, and then no readings arrive and the
	 * state label keeps "Non disponibile".
	 */
	private Gest_Bil gestbil = null;
	private Gest_Color gc = null;
	private MyFocusListener fl = new MyFocusListener();

	/**
	 * The order of steps matters: rowsel must be set before initialize, which reads it for the
	 * product label. initialize must create the labels before settaeventi uses them, and the
	 * tolerance must be found before settaeventi displays it. Because the dialog is modal,
	 * setVisible(true) blocks, so the constructor returns only after the user has left the dialog.
	 */
	public Popup_SalPeso(JFrame parent, Connection conn, Gest_Lancio gl, String prodfin, Gest_Bil gestbil, MyHashMap rowsel) {
		super(parent, "Pesatura", true);
		this.context = this;
		this.conn = conn;
		this.gl = gl;
		this.gestbil = gestbil;
		this.rowsel = rowsel;
    	this.gc = new Gest_Color(gl.progname);
		initialize();
		
    	gc.setComponents(this);

		/* attiva la bilancia */
		if (this.gestbil != null) {
    		// Connects only when the scale is not already active, so a connection opened by an
    		// earlier dialog is reused.
    		if (!this.gestbil.isActive()) {
    			this.gestbil.connect(context);
    		};
		};
      
		/* cerca la tolleranza nel record di prodcomp sulla base del codice salina */
		MyHashMap prodcomp = DatabaseActions.getMyHashMapFromRS(Prodcomp.findrecord(this.conn, prodfin));
		if (prodcomp != null) {
			// The sixteen slots are scanned in order, and the first one whose product code equals
			// the row's code supplies the tolerance. For example, a match in prodcomp_codeprosal_3
			// takes prodcomp_tolsal_3, and the later slots are skipped.
			for (int x = 1; x <= 16; x++) {
				String prodcode = "prodcomp_codeprosal_" + x;
				if (rowsel.getString("prodmov_procode").equals(prodcomp.getString(prodcode))) {
					String tolname = "prodcomp_tolsal_" + x;
					tollpeso = prodcomp.getDouble(tolname);
					break;
				};
			};
		};

		settaeventi();
        pack();
		Globs.centerWindow(this);
    	context.setVisible(true);
	}
	
	/**
	 * Falls back to Globs.MENUFRAME when the parent has no owning frame. The dialog it returns has
	 * already closed, so getReturn and getValues can be read at once.
	 */
	public static Popup_SalPeso showDialog(Component parent, Connection conn, Gest_Lancio gl, String prodfin, Gest_Bil gestbil, MyHashMap rowsel) {
		JFrame frame = Globs.getOwningFrame(parent);
		if (frame == null) {
			frame = Globs.MENUFRAME;
		};
		return new Popup_SalPeso(frame, conn, gl, prodfin, gestbil, rowsel);
	}
	
    public MyHashMap getValues() {
    	return values;
    }
	
	public int getReturn() {
		return ret;
	}
	    
   	/**
   	 * The accepted window is inclusive and rounded to three decimals. With a required weight of
   	 * 25.000 and a tolerance of 0.250, readings from 24.750 to 25.250 pass, while 25.251 shows the
   	 * warning and keeps the dialog open.
   	 */
   	private boolean verifica() {
   		Double pesobil = lbl_pesobil.getDouble();
   		Double pesomin = Globs.DoubleRound(lbl_pesocur.getDouble() - tollpeso, 3);
   		Double pesomax = Globs.DoubleRound(lbl_pesocur.getDouble() + tollpeso, 3); 
   		if (pesobil.compareTo(pesomin) >= 0 && pesobil.compareTo(pesomax) <= 0) {
   			return true;
   		} else {
   			Globs.mexbox(context, "Attenzione", "Peso non valido!", JOptionPane.WARNING_MESSAGE);
   			return false;
   		}
   	};
	
 	public void settaeventi() {
 		
 		lbl_art.setBackground(Color.decode("#FFEFCE"));

 		/* acquisisce il peso richiesto */
 		if (rowsel != null) {
			lbl_pesocur.setText(Globs.convDouble(rowsel.getDouble("prodmov_quantita"), "###,##0.000", false));
		};
		lbl_pesotol.setText(Globs.convDouble(tollpeso, "###,##0.000", false));
 		
 		// bilparams is null without a scale or its parameters, and every scale step below checks
 		// it first.
 		final MyHashMap bilparams = gestbil != null ? gestbil.getBilParams() : null;

    	/* serve a gestire il close della window con la x */
    	this.addWindowListener(new WindowListener() {
    		public void windowActivated(WindowEvent arg0) {}
    		public void windowClosed(WindowEvent arg0) {
    			System.out.println("windowClosed");
    			if (bilparams != null) {
    				if (bilparams.getInt("bilance_conntype").equals(0)) { // seriale
    	    			gestbil.getSerialPort().removeDataListener();
    				}; 
    			};
    		}
    		public void windowClosing(WindowEvent arg0) {
    			System.out.println("windowClosing");
    			if (bilparams != null) {
    				if (bilparams.getInt("bilance_conntype").equals(0)) { // seriale
        				gestbil.getSerialPort().removeDataListener();
    				};
    			};
    			// The close box leaves as a cancel, with getValues null.
    			dispose();
    		}
    		public void windowDeactivated(WindowEvent arg0) {}
    		public void windowDeiconified(WindowEvent arg0) {}
    		public void windowIconified(WindowEvent arg0) {}
    		public void windowOpened(WindowEvent arg0) {}
    	});

		/* Rende possibile l'uso del tasto ESCAPE */
    	KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
    	// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component has focus. doClick sends it
    	// through the cancel handler, so Escape also asks for confirmation and detaches the
    	// listener.
    	InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    	inputMap.put(stroke, "ESCAPE");
    	rootPane.getActionMap().put("ESCAPE", new AbstractAction() {
    		public void actionPerformed(ActionEvent actionEvent) {
    			btn_annulla.doClick();                 // clicca il bottone di uscita
    		};
    	});

 		/* acquisisce i valori dalla bilancia */
 		if (bilparams != null) {
			// If connecting failed, no listener is registered, and the weight and state labels
			// keep their initial text.
			if (gestbil.isActive()) {
				if (bilparams.getInt("bilance_conntype").equals(0)) { // seriale
					// The port belongs to gestbil and outlives this dialog. jSerialComm keeps one
					// data listener per port, so each exit path removes this listener; that stops
					// it updating a disposed dialog and leaves the port free for the next one.
					gestbil.getSerialPort().addDataListener(new SerialPortDataListener() { 
						boolean beep = false;
						public int getListeningEvents() {
							return SerialPort.LISTENING_EVENT_DATA_AVAILABLE; 
						};
			            public void serialEvent(SerialPortEvent event)	{
			            	// Reads every byte available at this event; an event that yields zero
			            	// bytes is ignored. new String decodes the bytes with the platform
			            	// default charset.
			            	byte[] newData = new byte[event.getSerialPort().bytesAvailable()];
			            	int numRead = event.getSerialPort().readBytes(newData, newData.length);
			            	if (numRead == 0) {
			            		return;
			            	};
			                String received = new String(newData);
			                /* estrae i comandi dalla chiamata seriale */
			             	final MyHashMap readval = gestbil.getReadValues(received);
			                if (readval != null) {
				        		// Maps the scale state to the label text and colour; a state
				        		// outside these five leaves the label as it was.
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
				        		};
   				        		// Uses the same inclusive window as verifica, so the green colour
   				        		// matches what confirm will accept. For a required weight of
   				        		// 10.000 and a tolerance of 0.100, a reading of 10.080 turns green
   				        		// and 10.120 turns red.
   				        		Double pesomin = Globs.DoubleRound(lbl_pesocur.getDouble() - tollpeso, 3);
				        		Double pesomax = Globs.DoubleRound(lbl_pesocur.getDouble() + tollpeso, 3); 
   				        		if (readval.getDouble("NETTO").compareTo(pesomin) >= 0 && readval.getDouble("NETTO").compareTo(pesomax) <= 0) {
				        			lbl_pesobil.setBackground(Gest_Color.DEFCOL_VALPOS);
				        			// The flag makes the beep sound once when a reading enters the
				        			// window, not on every reading inside it. Leaving the window
				        			// clears the flag, so entering it again beeps again.
				        			if (!beep) {
										/* lancia il beep */
					        			Globs.beep(2);
					        			beep = true;
				        			};
				        		} else {
									lbl_pesobil.setBackground(Gest_Color.DEFCOL_VALNEG);
				        			beep = false;
				        		};
			                	lbl_pesobil.setText(Globs.convDouble(readval.getDouble("NETTO"), "###,##0.000", false));
			                };
			            };
					});
				} else if (bilparams.getInt("bilance_conntype").equals(2)) {
				};
			};
		};
 		
		/* aumenta la grandezza dei font dei campi */
		lbl_bilstato.setFont(lbl_bilstato.getFont().deriveFont((float) lbl_bilstato.getFont().getSize() + 6));
   		lbl_pesobil.setFont(lbl_pesobil.getFont().deriveFont((float) lbl_pesobil.getFont().getSize() + 3));
		lbl_pesocur.setFont(lbl_pesocur.getFont().deriveFont((float) lbl_pesocur.getFont().getSize() + 3));

 		/* gestione dei bottoni */
		btn_annulla.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Asks for confirmation only when the weight label differs from the default value.
				// opt[1] makes "No" the preselected answer.
				if (!lbl_pesobil.getDouble().equals(Globs.DEF_DOUBLE)) {
			        Object[] opt = {"    Si    ", "    No    "};
			        int retmsg = Globs.optbox(context, "Attenzione", "Il peso non verr\u00e0 acquisito, continuare comunque?\n", JOptionPane.WARNING_MESSAGE, 
			        		JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
			        if (retmsg != JOptionPane.YES_OPTION) {
			        	return;
			        };
				};
				if (bilparams != null) {
					if (bilparams.getInt("bilance_conntype").equals(0)) { // seriale
						gestbil.getSerialPort().removeDataListener();
					};
				};
				// Clears values so that a cancel never exposes a weight, even after an earlier
				// reading.
				values = null;
			    ret = RET_CANCEL;
				dispose();
			};
		});

		// Confirmation is refused while the displayed weight is outside the window, and the
		// listener stays attached so readings keep updating.
		btn_conferma.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (!verifica()) {
					return;
				};
				if (bilparams != null) {
					if (bilparams.getInt("bilance_conntype").equals(0)) { // seriale
						gestbil.getSerialPort().removeDataListener();
					};
				};
				// The weight is read back from the label, which shows the latest reading to three
				// decimals.
				values = new MyHashMap();
				values.put("pesonetto", lbl_pesobil.getDouble());
			    ret = RET_OK;
				dispose();
			};
		});
	};

	class MyFocusListener implements FocusListener {
	    public void focusGained(FocusEvent e)  {
	    }
	    public void focusLost(FocusEvent e)  {
	    };
	};

	public void initialize() {
        if (getTitle() == null) {
        	setTitle(Lang.traduci("Pesatura"));
        };
        setResizable(false);
		// This size is only provisional: the constructor later calls pack, which resizes the
		// dialog to its preferred size.
		setBounds(100, 100, 400, 200);
        setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
        // DO_NOTHING_ON_CLOSE serve per catturare l'uscita dalla dialog
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // TOOLKIT_MODAL blocks input to every window of the application while weighing, not just
        // to the parent frame.
        setModalityType(java.awt.Dialog.ModalityType.TOOLKIT_MODAL);
        
        /*** panel_total ***/
        panel_total = new MyPanel(null, new BorderLayout(), null);
        getContentPane().add(panel_total);

    	/* larghezza panelli e grandezza label standard */
		int btn_height = 18;
		int btn_width = 18;
    	
		/*** panel_north ***/
    	MyPanel panel_north = new MyPanel(panel_total, BorderLayout.NORTH, null, null);
        panel_north.setLayout(new BoxLayout(panel_north, BoxLayout.PAGE_AXIS));
        
        /***** panel_bilstato *****/
    	MyPanel panel_bilstato = new MyPanel(panel_north, new FlowLayout(FlowLayout.CENTER, 5, 5), "Stato Peso");
    	panel_bilstato.setTitleJustification(TitledBorder.CENTER);
		lbl_bilstato = new MyLabel(panel_bilstato, 2, 20, "Non disponibile", SwingConstants.CENTER, Globs.LBL_BORD_2);

		/*** panel_center ***/
    	MyPanel panel_center = new MyPanel(panel_total, BorderLayout.CENTER, null, null);
        panel_center.setLayout(new BoxLayout(panel_center, BoxLayout.PAGE_AXIS));
        
        /***** panel_datibil *****/
        MyPanel panel_datibil = new MyPanel(panel_north, null, null, "");
        panel_datibil.setLayout(new BoxLayout(panel_datibil, BoxLayout.PAGE_AXIS));
        panel_datibil.add(Box.createVerticalStrut(5));
        /******* panel_artdesc *******/
        MyPanel panel_artdesc = new MyPanel(panel_datibil, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		lbl_art = new MyLabel(panel_artdesc, 1, 40, "", SwingConstants.LEFT, null);
		if (rowsel != null) {
			if (!rowsel.getString("prodmov_procode").isEmpty()) {
				lbl_art.setText("Prodotto: " + rowsel.getString("prodmov_procode") + " - " + rowsel.getString("prodmov_prodesc"));			
			};
		};
        panel_datibil.add(Box.createVerticalStrut(5));
        /******* panel_pesocur *******/
        MyPanel panel_pesocur = new MyPanel(panel_datibil, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
        new MyLabel(panel_pesocur, 1, 15, "Peso richiesto", SwingConstants.RIGHT, null);
        lbl_pesocur = new MyLabel(panel_pesocur, 1, 10, "0,000", SwingConstants.RIGHT, Globs.LBL_BORD_2);
        panel_datibil.add(Box.createVerticalStrut(5));
        /******* panel_pesotol *******/
        MyPanel panel_pesotol = new MyPanel(panel_datibil, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
		new MyLabel(panel_pesotol, 1, 15, "Tolleranza", SwingConstants.RIGHT, null);
		lbl_pesotol = new MyLabel(panel_pesotol, 1, 10, "0,000", SwingConstants.RIGHT, Globs.LBL_BORD_2);
        panel_datibil.add(Box.createVerticalStrut(5));
        /******* panel_pesobil *******/
        MyPanel panel_pesobil = new MyPanel(panel_datibil, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
        new MyLabel(panel_pesobil, 1, 15, "Peso bilancia", SwingConstants.RIGHT, null);
        lbl_pesobil = new MyLabel(panel_pesobil, 1, 10, "0,000", SwingConstants.RIGHT, Globs.LBL_BORD_2);
        panel_datibil.add(Box.createVerticalStrut(5));

        /***** panel_tasti *****/
        MyPanel panel_tasti = new MyPanel(panel_center, new FlowLayout(FlowLayout.CENTER, 5, 10), null);
        /******* panel_btn1 *******/
		MyPanel panel_btn1 = new MyPanel(panel_tasti, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
        btn_conferma = new MyButton(panel_btn1, 2, 15, "si.png", "Conferma", "Acquisisce il peso totale ed esce.", 40);
        /******* panel_btn2 *******/
		MyPanel panel_btn2 = new MyPanel(panel_tasti, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
        btn_annulla = new MyButton(panel_btn2, 2, 15, "no.png", "Annulla", "Esce senza acquisire il peso.", 0);
		
        /*** panel_south ***/
		progress = new MyProgressPanel(null);
		// The progress panel is placed in the south area directly, below the buttons.
		panel_total.add(progress, BorderLayout.SOUTH);
	};
};
