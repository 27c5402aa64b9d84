/*
 * Shows a modal dialog that connects to a weighing scale through Gest_Bil, displays the live
 * weight, tare and stability state, and on confirmation returns the displayed weight less an
 * optional manual tare. The constructor builds the components, applies colours, wires the events
 * and schedules MyTaskBil. setVisible then blocks until the dialog is disposed. MyTaskBil connects
 * in the background, and its done() either attaches a serial data listener or starts a TCP polling
 * thread. Both paths parse readings with getReadValues and write the same labels. Closing by
 * either button disconnects, and windowClosed also detaches the listener or interrupts the thread,
 * so callers read getReturn and getValues once the constructor has returned.
 */
package program.globs.bilance;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import program.db.generali.Lang;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;

/**
 * Modal weighing dialog: the component fields below are created in initialize and then shared by
 * the worker, the serial listener and the TCP thread.
 */
public class Popup_Bil extends JDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Parent passed to error and message dialogs and to Gest_Bil calls, including those made from
	 * background threads.
	 */
	private Component context = this;
	private Connection conn = null;
	private Gest_Lancio gl = null;

	/**
	 * TCP polling thread: created in done() only for connection type 2, then interrupted and
	 * cleared in windowClosed.
	 */
	private Thread bilthread = null;
	
	private MyPanel panel_total = null;
	private MyButton btn_annulla = null;
	private MyButton btn_conferma = null;
	private MyPanel pnl_bilconn = null;
	private MyLabel lbl_bilconn = null;
	private MyPanel pnl_bilstat = null;
	private MyLabel lbl_bilstat = null;
	private MyLabel lbl_tarabil = null;
	private MyTextField txt_taraman = null;
	private MyLabel lbl_pesobil = null;
	private MyTextArea txa_logbil = null;
	
	/**
	 * Stays null until Annulla or Conferma sets it.
	 */
	private Integer ret = null;
	/**
	 * Filled only by Conferma, with the single key "pesonetto"; null after a cancel.
	 */
	private MyHashMap values = null;
	
	/**
	 * Codes returned by getReturn; callers compare them with equals since they are Integer
	 * objects.
	 */
	public static Integer RET_CANCEL = 1;
	public static Integer RET_OK = 2;

	private Gest_Bil gestbil = null;
	private Gest_Color gc = null;
	
	/**Listener sui focus**/
	private MyFocusListener fl = new MyFocusListener();

	/**Task di connessione alla bilancia**/
	class MyTaskBil extends SwingWorker<Object, Object> {
		
		/**
		 * Disables every component of the main panel while connecting, so neither button can be
		 * pressed until done() enables them again.
		 */
		public MyTaskBil() {
			lbl_bilconn.setText("Non connessa");
			lbl_bilconn.setForeground(Gest_Color.DEFCOL_VALNEG);
			Globs.setPanelCompEnabled(panel_total, false);
		}
		
	    /**
	     * After a 3-second pause it connects only if a Gest_Bil is present and not already active.
	     * Connection errors are reported here and RET_OK is still returned, so done() decides the
	     * connected state from isActive alone.
	     */
	    @Override protected String doInBackground() {
	    	try {
	    		publish("Connessione in corso...");
	    		lbl_bilconn.setForeground(Color.BLACK);
	    		Thread.sleep(3000);
	    		if(gestbil!=null && !gestbil.isActive()) {
		    		gestbil.connect(context);
	    		}
	    	} catch(Exception e) {
				Globs.gest_errore(context, e, true, true);
			}
	    	return Globs.RET_OK;
	    }
	 
	    /**
	     * Published messages can arrive in batches; each is set in turn, so the last one stays on
	     * the label.
	     */
	    @Override protected void process(List<Object> messages) {
	    	if (lbl_bilconn == null)
	    		return;
	        try {
	        	for(int num=0; num<messages.size(); num++) {
	    	        lbl_bilconn.setText((String)messages.get(num));
	        	}
	        } catch(Exception e) {
				Globs.gest_errore(context, e, true, false);
			}
	    }
	    
	    /**
	     * Runs on the event thread once the background step finishes. It always re-enables the
	     * panel and shows "Non connessa" first, switching to "Connessa" only when the scale has
	     * parameters and is active. Connection type 0 attaches a serial listener and type 2 starts
	     * a polling thread; any other type gets no reader.
	     */
	    @Override protected void done() {
	        try {
				Globs.setPanelCompEnabled(panel_total, true);
		        lbl_bilconn.setText("Non connessa");
				lbl_bilconn.setForeground(Gest_Color.DEFCOL_VALNEG);
	    	    // get() wraps any exception escaping doInBackground in an ExecutionException,
	    	    // which is caught at the end of this method.
	    	    String ret = (String) get();
	    	    if(!ret.equals(Globs.RET_OK))
	    	    	return;
	    	    if(gestbil ==null || gestbil.getBilParams()==null || !gestbil.isActive())
	    	    	return;
    	        lbl_bilconn.setText("Connessa");
				lbl_bilconn.setForeground(Gest_Color.DEFCOL_VALPOS);
	    	    if(gestbil.getBilParams().getInt("bilance_conntype").equals(0)) { //seriale
	    	    	try {
		    	    	gestbil.getSerialPort().addDataListener(new SerialPortDataListener() {

		    	            // These fields persist across serial events: strdata collects the
		    	            // current packet, resto holds bytes read after its CR, and endread
		    	            // marks a complete packet.
		    	            String strdata = Globs.DEF_STRING;
		    	            String resto = Globs.DEF_STRING;
		    	            boolean endread = false;
		    	            
		    	            @Override public int getListeningEvents() {
		    	            	return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
		    	            }
		    	            
		    	            // Called by jSerialComm when data is available; each call reads every
		    	            // byte buffered at that moment.
		    	            @Override public void serialEvent(SerialPortEvent event) {
		    	            	if(event.getSerialPort().bytesAvailable() == 0)
		    	            		return;
		    	            	//leggo i byte
		    	    	        byte[] newData = new byte[event.getSerialPort().bytesAvailable()];
		    	    	        int numRead = event.getSerialPort().readBytes(newData, newData.length);
		    	                //controllo che abbia letto qualcosa
		    	                if(numRead == 0)
		    	                	return;
		    	                //accumula il pacchetto fino al CR
		    	                if(!gestbil.getBilParams().getInt("bilance_bilmodel").equals(5)) {
			    	                // Characters before CR are appended, and the CR itself is not.
			    	                // Bytes after the CR in the same read, less an LF right
			    	                // after it, are kept for the next packet.
			    	                for(int x = 0; x<newData.length; x++) {
			    	                	char c = (char)newData[x];
			    	                	if(c=='\r') {
			    	                		endread = true;
			    	                		// Example: a read of "12.5\r\nAB" appends "12.5" to
			    	                		// strdata, sets resto to "\nAB", and the leading LF is
			    	                		// stripped, leaving "AB" as the start of the next
			    	                		// packet.
			    	                		resto = new String(newData, x+1, newData.length-x-1).replaceFirst("^\n", "");
			    	                		break;
			    	                	}
			    	                	strdata = strdata.concat(String.valueOf((char)newData[x]));
			    	                }
			    	                // No CR yet: the partial packet stays in strdata until a later
			    	                // event supplies the terminator.
			    	                if(!endread)
			    	                	return;
		    	                } else { //6 cifre seguite da CR LF
		    	                	// For this model each read is checked on its own, with no
		    	                	// buffering across events. The first six characters must be
		    	                	// digits, followed by CR and LF, and the chunk must be at least
		    	                	// those 8 characters.
		    	                	strdata = new String(newData);
		    	                	boolean valid = false;
		    	                	// Example: "001250\r\n" passes. "00125\r\n" is only 7
		    	                	// characters and is dropped, as is any chunk whose first six
		    	                	// characters are not all digits.
		    	                	if(strdata.length()>=8) {
		    	                		if(Character.isDigit(strdata.charAt(0)) && Character.isDigit(strdata.charAt(1))
		    	                				&& Character.isDigit(strdata.charAt(2)) && Character.isDigit(strdata.charAt(3))
		    	                				&& Character.isDigit(strdata.charAt(4)) && Character.isDigit(strdata.charAt(5)) 
		    	                				&& strdata.charAt(6)=='\r' && strdata.charAt(7)=='\n') {
		    	                				valid = true;
		    	                		}
		    	                	}
		    	                	if(!valid)
		    	                		return;
		    	                }
			    	        	//elabora il dato letto
		    	    			MyHashMap readval = gestbil.getReadValues(strdata);
		    	    			// Leftover bytes become the start of the next packet; for model 5
		    	    			// strdata is replaced at every read anyway.
		    	    			strdata = resto; //azzera il buffer per il pacchetto successivo
		    	    			resto = Globs.DEF_STRING;
		    	    			endread = false;
		    	    			// A null result means the packet was not understood, and every
		    	    			// label keeps its previous value.
		    	    			if(readval != null) {
		    	                    // Unstable shows the negative colour, stable and centre of
		    	                    // zero the positive one, and over or below range the
		    	                    // configured label background. A state matching none of these
		    	                    // leaves the status label untouched.
		    	                    if(readval.getInt("STATO").equals(gestbil.PESO_INST)) {
		    	                    	lbl_bilstat.setText("INSTABILE");;
		    	                    	lbl_bilstat.setBackground(Gest_Color.DEFCOL_VALNEG);
		    	                    } else if(readval.getInt("STATO").equals(gestbil.PESO_STAB)) {
		    	                    	lbl_bilstat.setText("STABILE");
		    	                    	lbl_bilstat.setBackground(Gest_Color.DEFCOL_VALPOS);
		    	                    } else if(readval.getInt("STATO").equals(gestbil.PESO_CENT)) {
		    	                    	lbl_bilstat.setText("CENTRO DI ZERO");
		    	                    	lbl_bilstat.setBackground(Gest_Color.DEFCOL_VALPOS);
		    	                    } else if(readval.getInt("STATO").equals(gestbil.PESO_OVER)) {
		    	                    	lbl_bilstat.setText("OVER RANGE");
		    	                    	lbl_bilstat.setBackground(gc.vettcol.getColor("tabcol_colbg_label"));
		    	                    } else if(readval.getInt("STATO").equals(gestbil.PESO_BELOW)) {
		    	                    	lbl_bilstat.setText("BELOW RANGE");
		    	                    	lbl_bilstat.setBackground(gc.vettcol.getColor("tabcol_colbg_label"));
		    	                    }
		    	                    //Peso letto
		    	                    lbl_tarabil.setText(Globs.convDouble(readval.getDouble("TARA"), "###,##0.0##", false));
		    	                    if(!readval.getDouble("NETTO").equals(Globs.DEF_DOUBLE)) { //Netto sempre con priorità
		    	                    	lbl_pesobil.setText(Globs.convDouble(readval.getDouble("NETTO"), "###,##0.0##", false));
		    	                    } else if(!readval.getDouble("LORDO").equals(Globs.DEF_DOUBLE)) { //Lordo
		    	                    	lbl_pesobil.setText(Globs.convDouble(readval.getDouble("LORDO"), "###,##0.0##", false));
		    	                    } else { //se tutto fallisce
		    	                    	lbl_pesobil.setText(Globs.convDouble(Globs.DEF_DOUBLE, "###,##0.0##", false));
		    	                    }
		    	    			}
		    	            }
		    	    	});	    	    		
	    	    	} catch(NoClassDefFoundError e) { //per prevenire errori se non trova la classe SerialPortDataListener
	    	        	Globs.gest_errore(context, e, false, false);
	    			} catch(Exception e) {
	    	        	Globs.gest_errore(context, e, true, false);
	    			}
	    	    } else if(gestbil.getBilParams().getInt("bilance_conntype").equals(2)) { //TCP
	    	    	// Loops while the socket is open, one cycle every 250 ms. The whole loop sits
	    	    	// inside the try, so any exception other than an interrupt reports the error
	    	    	// and ends polling for good.
	    	    	bilthread = new Thread(new Runnable() { 
		                @Override public void run() {
		                	try {
			                	while(gestbil!=null && gestbil.getSocket()!=null && !gestbil.getSocket().isClosed()) {
			                		boolean err = true;
			                    	// Only model 4 is polled with a request each cycle, and the
			                    	// read happens only when sendCommand returns true. Other
			                    	// models are read without a request.
			                    	if(gestbil.getBilParams().getInt("bilance_bilmodel").equals(4)) {
			                    		//richiesta del peso
			                    		String command = Globs.CHAR_SOH+"0"+Globs.CHAR_ETX+"001"+Globs.CHAR_ETX+"254"+Globs.CHAR_ETX+"I?RX02"+Globs.CHAR_CR+Globs.CHAR_LF;
			                    		err = gestbil.sendCommand(context, command);
			                    	}
			                    	if(err) {
			    	            		// A null reply skips parsing for this cycle, and the loop
			    	            		// simply sleeps and tries again.
			    	            		String ret = gestbil.getSockRead(context);
			    	            		if(ret != null) {
			    	            			MyHashMap readval = gestbil.getReadValues(ret);
			    	            			if(readval != null) {
			    	                            if(readval.getInt("STATO").equals(gestbil.PESO_INST)) {
			    	                            	lbl_bilstat.setText("INSTABILE");;
			    	                            	lbl_bilstat.setBackground(Gest_Color.DEFCOL_VALNEG);
			    	                            } else if(readval.getInt("STATO").equals(gestbil.PESO_STAB)) {
			    	                            	lbl_bilstat.setText("STABILE");
			    	                            	lbl_bilstat.setBackground(Gest_Color.DEFCOL_VALPOS);
			    	                            } else if(readval.getInt("STATO").equals(gestbil.PESO_CENT)) {
			    	                            	lbl_bilstat.setText("CENTRO DI ZERO");
			    	                            	lbl_bilstat.setBackground(Gest_Color.DEFCOL_VALPOS);
			    	                            } else if(readval.getInt("STATO").equals(gestbil.PESO_OVER)) {
			    	                            	lbl_bilstat.setText("OVER RANGE");
			    	                            	lbl_bilstat.setBackground(gc.vettcol.getColor("tabcol_colbg_label"));
			    	                            } else if(readval.getInt("STATO").equals(gestbil.PESO_BELOW)) {
			    	                            	lbl_bilstat.setText("BELOW RANGE");
			    	                            	lbl_bilstat.setBackground(gc.vettcol.getColor("tabcol_colbg_label"));
			    	                            }
			    	                            //Peso letto
			    	                            lbl_tarabil.setText(Globs.convDouble(readval.getDouble("TARA"), "###,##0.0##", false));
			    	                            if(!readval.getDouble("NETTO").equals(Globs.DEF_DOUBLE)) { //Netto sempre con priorità
			    	                            	lbl_pesobil.setText(Globs.convDouble(readval.getDouble("NETTO"), "###,##0.0##", false));
			    	                            } else if(!readval.getDouble("LORDO").equals(Globs.DEF_DOUBLE)) { //Lordo
			    	                            	lbl_pesobil.setText(Globs.convDouble(readval.getDouble("LORDO"), "###,##0.0##", false));
			    	                            } else { //se tutto fallisce
			    	                            	lbl_pesobil.setText(Globs.convDouble(Globs.DEF_DOUBLE, "###,##0.0##", false));
			    	                            }
			    	            			}
			    	            		}
			                    	}
		            				// An interrupt from windowClosed during this sleep throws
		            				// InterruptedException. The catch below ends the thread
		            				// without reporting it.
		            				Thread.sleep(250);
			                    }
		                	} catch(InterruptedException e) {
		                		// Interrupt is the normal stop signal from windowClosed, so it
		                		// ends the thread without any message.
		                		return;
		                	} catch(Exception e) {
						        Globs.gest_errore(context, e, true, false);
		                	}
		                } 
		            });
	    	    	// One thread per done() call, and the worker runs once per dialog.
	    	    	bilthread.start();
	    	    }
	        } catch(InterruptedException e) {
	        	Globs.gest_errore(context, e, true, false);
	        } catch(ExecutionException e) {
	        	Globs.gest_errore(context, e, true, false);
	        }
	    }
 	}

	/**
	 * Order matters: initialize creates the fields that gc.setComponents, settaeventi and the
	 * MyTaskBil constructor use. The task is queued with invokeLater so it starts once the modal
	 * dialog is pumping events, because setVisible(true) blocks until dispose.
	 */
	public Popup_Bil(JFrame parent, Connection conn, Gest_Lancio gl, String titolo, Gest_Bil gestbil) {
		super(parent, titolo, true);
		this.conn = conn;
		this.gl = gl;
		this.gestbil = gestbil;
		gc = new Gest_Color(gl.progname);
		initialize();
		gc.setComponents(this);
		settaeventi();
		//visualizzo la finestra
		pack();
		Globs.centerWindow(this);
		MyTaskBil taskbil = new MyTaskBil();
		SwingUtilities.invokeLater(new Runnable() {
		    @Override public void run() {
		    	taskbil.execute();
		    }
		});
		setVisible(true);
	}
 	
 	/**
 	 * Owner is the frame containing parent, falling back to the main menu frame. Because the
 	 * dialog is modal, this returns only after it closes, and getReturn and getValues are then
 	 * ready.
 	 */
 	public static Popup_Bil showDialog(Component parent, Connection conn, Gest_Lancio gl, String titolo, Gest_Bil gestbil) {
	    JFrame frame = Globs.getOwningFrame(parent);
	    if (frame == null) {
	      frame = Globs.MENUFRAME;
	    }
	    return new Popup_Bil(frame, conn, gl, titolo, gestbil);
 	}

	/**
	 * Null unless the dialog was closed with Conferma.
	 */
	public MyHashMap getValues() {
		return values;
	}
	
    public Integer getReturn() {
	    return ret;
    }

    /**
     * Rejects a weight equal to the default value. A manual tare, when entered, must be strictly
     * below the weight. Example: weight 10.0 with tare 10.0 gives compareTo 0 and is refused,
     * while tare 9.5 passes.
     */
    private boolean verifica() {
    	if(lbl_pesobil.getDouble().equals(Globs.DEF_DOUBLE)) {
    		Globs.mexbox(context, "Attenzione", "Peso non valido!", JOptionPane.WARNING_MESSAGE);
    		return false;
    	} else if(!txt_taraman.getDouble().equals(Globs.DEF_DOUBLE) && txt_taraman.getDouble().compareTo(lbl_pesobil.getDouble()) >= 0) {
    		Globs.mexbox(context, "Attenzione", "La tara non può essere maggiore del peso in bilancia!", JOptionPane.WARNING_MESSAGE);
    		txt_taraman.requestFocusInWindow();
    		return false;
    	}
    	return true;
    }
    
	//METODI INIZIALIZZAZIONE ----------------------------------
	//settaeventi
	public void settaeventi() {
		// Cleanup lives in windowClosed, which fires after dispose whichever button closed the
		// dialog.
		addWindowListener(new WindowListener() {
			@Override public void windowActivated(WindowEvent arg0) {
			}
			
			// Serial connections lose their listener and TCP connections have their polling thread
			// interrupted, before a disconnect. The buttons already disconnect before dispose, so
			// disconnect can run twice.
			@Override public void windowClosed(WindowEvent arg0) {
				if(gestbil != null && gestbil.getBilParams()!=null) {
					if(gestbil.getBilParams().getInt("bilance_conntype").equals(0)) { //seriale
						try {
							if(gestbil.getSerialPort() != null)
					        	gestbil.getSerialPort().removeDataListener();
						} catch(NoClassDefFoundError e) { //per prevenire errori se non trova la classe SerialPortDataListener
				        	Globs.gest_errore(context, e, false, false);
						}
					} else if(gestbil.getBilParams().getInt("bilance_conntype").equals(2) && bilthread!=null) { //tcp
			        	bilthread.interrupt();
			        	bilthread = null;
				    }
					gestbil.disconnect();
				}
			}
			
			// With DO_NOTHING_ON_CLOSE, the title-bar close goes through Annulla, so ret becomes
			// RET_CANCEL and dispose runs.
			@Override public void windowClosing(WindowEvent arg0) {
				btn_annulla.doClick();
			}
			
			@Override public void windowDeactivated(WindowEvent arg0) {
			}
			
			@Override public void windowDeiconified(WindowEvent arg0) {
			}
			
			@Override public void windowIconified(WindowEvent arg0) {
			}
			
			@Override public void windowOpened(WindowEvent arg0) {
			}
		});
		// Status text is enlarged by 6 points, and tare and weight by 3, over their current font
		// size.
		lbl_bilstat.setFont(lbl_bilstat.getFont().deriveFont((float)lbl_bilstat.getFont().getSize()+6));
		lbl_tarabil.setFont(lbl_tarabil.getFont().deriveFont((float)lbl_tarabil.getFont().getSize()+3));
		lbl_pesobil.setFont(lbl_pesobil.getFont().deriveFont((float)lbl_pesobil.getFont().getSize()+3));
		// Disconnects before dispose so no reading updates the labels after a cancel.
		btn_annulla.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				if(gestbil != null)
					gestbil.disconnect();
		        ret = RET_CANCEL;
		        dispose();
			}
		});
		// Validation comes first, so a refused weight leaves the scale connected and the dialog
		// open for another try.
		btn_conferma.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				if(!verifica())
					return;
				if(gestbil != null)
					gestbil.disconnect();
		        ret = RET_OK;
		        values=new MyHashMap();
		        // The displayed weight is stored, less the manual tare when one is entered.
		        Double pesonetto = lbl_pesobil.getDouble();
		        // Example: weight 25.0 and manual tare 1.5 store 23.5; with no tare entered, 25.0
		        // is stored.
		        if(!txt_taraman.getDouble().equals(Globs.DEF_DOUBLE))
		        	pesonetto = pesonetto - txt_taraman.getDouble();
		        values.put("pesonetto", pesonetto);
		        dispose();
			}
		});
	}

	/**Funzioni di Listener Focus custom**/
	class MyFocusListener implements FocusListener {
		//focusGained
	    @Override public void focusGained(FocusEvent e) {
		}
	    
		//focusLost
	    @Override public void focusLost(FocusEvent e) {
		}
	}
	
	//initialize
	public void initialize() {
		// A title given by the caller through the super constructor is kept; only a null title
		// gets the translated default.
		if(getTitle()==null) setTitle(Lang.traduci("Pesatura"));
		setResizable(false);
				this.setBounds(100, 100, 300, 120);
				this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
				// Closing is handled by windowClosing, so the dialog is never disposed without ret
				// being set.
				this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Toolkit modality blocks input to every other window of the application while weighing.
		setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
		panel_total = new MyPanel(null, new BorderLayout(), null);
		getContentPane().add(panel_total);
		MyPanel panel_north = new MyPanel(panel_total, BorderLayout.NORTH, null, null);
		panel_north.setLayout(new BoxLayout(panel_north, BoxLayout.PAGE_AXIS));
		pnl_bilconn = new MyPanel(panel_north, new FlowLayout(FlowLayout.CENTER, 5, 5), "Stato collegamento");
		lbl_bilconn = new MyLabel(pnl_bilconn, 1, 0, "Non connessa", SwingConstants.CENTER, null);
		MyPanel panel_center = new MyPanel(panel_total, BorderLayout.CENTER, null, null);
		panel_center.setLayout(new BoxLayout(panel_center, BoxLayout.PAGE_AXIS));
		panel_center.add(Box.createVerticalStrut(5));
		pnl_bilstat = new MyPanel(panel_center, new FlowLayout(FlowLayout.CENTER, 5, 5), "Stato Peso");
 		lbl_bilstat = new MyLabel(pnl_bilstat, 2, 20, "Non disponibile", SwingConstants.CENTER, Globs.LBL_BORD_2);
		panel_center.add(Box.createVerticalStrut(5));
		MyPanel panel_bildati = new MyPanel(panel_center, BorderLayout.CENTER, null, "Dati Bilancia");
		panel_bildati.setLayout(new BoxLayout(panel_bildati, BoxLayout.PAGE_AXIS));
		MyPanel panel_pesonetto = new MyPanel(panel_bildati, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
 		new MyLabel(panel_pesonetto, 1, 15, "Peso Bilancia", SwingConstants.LEFT, null);
		// Holds the weight that verifica and Conferma read back through getDouble.
		lbl_pesobil = new MyLabel(panel_pesonetto, 1, 15, "0,00", SwingConstants.RIGHT, Globs.LBL_BORD_2);
		MyPanel panel_tara = new MyPanel(panel_bildati, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
 		new MyLabel(panel_tara, 1, 15, "Tara Bilancia", SwingConstants.LEFT, null);
		lbl_tarabil = new MyLabel(panel_tara, 1, 15, "0,00", SwingConstants.RIGHT, Globs.LBL_BORD_2);
		MyPanel panel_taraman = new MyPanel(panel_bildati, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_taraman, 1, 15, "Tara manuale", SwingConstants.LEFT, null);
		txt_taraman = new MyTextField(panel_taraman, 18, "N008.N006", null);
		panel_center.add(Box.createVerticalStrut(5));
		MyPanel panel_south = new MyPanel(panel_total, BorderLayout.SOUTH, null, "Azioni");
		panel_south.setLayout(new BoxLayout(panel_south, BoxLayout.LINE_AXIS));
		MyPanel btnpanel_annulla = new MyPanel(panel_south, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
		btn_annulla = new MyButton(btnpanel_annulla, 2, 20, "no.png", "Annulla", "Esce senza acquisire il peso.", 20);
		MyPanel btnpanel_conferma = new MyPanel(panel_south, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
		btn_conferma = new MyButton(btnpanel_conferma, 2, 20, "si.png", "Conferma", "Acquisisce il peso corrente ed esce.", 0);
	}
}
