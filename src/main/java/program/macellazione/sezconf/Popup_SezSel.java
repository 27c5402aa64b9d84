/*
 * Modal dialog that loads the section setup for one species and category, shows the head count, a
 * lot code and up to ten section checkboxes, and hands the user's choices back to the caller. The
 * constructor runs initialize, settaeventi and settacampi in that order, then blocks in
 * setVisible(true) until the dialog is disposed. settacampi starts MyTaskDati, which reads the
 * database off the event thread and builds the section rows in done(). Confirm runs checkDati and
 * then MyTaskSave, which copies the inputs into retsez and disposes with getRet() true. Cancel
 * disposes with getRet() false and a null getVal().
 */
package program.macellazione.sezconf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.SwingConstants;

import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Macsezioni;
import program.db.generali.Lang;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.Popup_Attesa;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyFocusPanelPolicy;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyRadioButton;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.macellazione.GlobsMac;

public class Popup_SezSel extends JDialog {
	private static final long serialVersionUID = 1L;

/* VARIABILI COMUNI A TUTTE LE FINESTRE */
    private JDialog dialog = this;                          // serve per le showmessagedialog
    private java.sql.Connection conn = null;                // serve per tutte le query
    private Component context = null;						// padre chiamante
    private Gest_Lancio gl = null;      					// parametri di lancio del programma
	private MyHashMap params = null;    					// parametri passati alla finestra

	private MyPanel panel_total = null;
	private MyPanel panel_center = null;
	private MyButton btn_annulla = null;
	private MyButton btn_conferma = null;

	/**
	 * Set to true only by MyTaskSave.done after a successful save, and reset to false on cancel;
	 * getRet exposes it to the caller.
	 */
	private boolean reterr = false;
	/**
	 * Filled by MyTaskDati from the Macsezioni record plus one sezdesc_N per code. On save it also
	 * gets numcapi, lotsez and sezsel_N. It is null when no record exists or after cancel.
	 */
	private MyHashMap retsez = null;						// ritorno del risultato

    /**
     * Component maps keyed by field name; each section row uses the same key
     * "macsezioni_sezcode_N" in pnl_vett, chk_vett and lbl_vett, which is how checkDati and
     * MyTaskSave find the checkbox that belongs to a code.
     */
    protected HashMap<String,MyPanel> pnl_vett = new HashMap<String,MyPanel>();             // vettore di panel
    protected HashMap<String,MyLabel> lbl_vett = new HashMap<String,MyLabel>();             // vettore di label
    protected HashMap<String,MyTextField> txt_vett = new HashMap<String,MyTextField>();     // vettore di text field
    protected HashMap<String,MyTextArea> txa_vett = new HashMap<String,MyTextArea>();       // vettore di text area
    protected HashMap<String,MyButton> btn_vett = new HashMap<String,MyButton>();           // vettore di bottoni
    protected HashMap<String,MyComboBox> cmb_vett = new HashMap<String,MyComboBox>();       // vettore di combo box
    protected HashMap<String,MyCheckBox> chk_vett = new HashMap<String,MyCheckBox>();       // vettore di check box
    protected HashMap<String,MyRadioButton> rad_vett = new HashMap<String,MyRadioButton>(); // vettore di radio button

    private Gest_Color gc = null;                  			// oggetto per la gestione dei colori

    
    /**
     * Loads the section record in doInBackground, off the event thread, then builds the rows in
     * done on the event thread, so the Swing components are only created there.
     */
    class MyTaskDati extends SwingWorker<Object,Object> {
        private DatabaseActions tab = null;					// oggetto per gestire la tabella
        private String lotsez = Globs.DEF_STRING;
        /**
         * Costruttore iniziale
         */
        public MyTaskDati() {
        }

        @Override
        protected String doInBackground() {
            String ret = Globs.RET_OK;
            try {
                // The record is looked up by the anacap_specie and anacap_catspec values from
                // params; a null map is reported as RET_NODATA, so done shows the "no sections"
                // message.
                retsez = DatabaseActions.getMyHashMapFromRS(Macsezioni.findrecord(conn,params.getString("anacap_specie"),params.getString("anacap_catspec")),true);
                if (retsez == null) return Globs.RET_NODATA;
                // Slots run from 1 to 10. Each non-empty code first gets a placeholder
                // description, which stays in place when the Anapro lookup returns null.
                for (int numsez=1;numsez<=10;numsez++) {
                	if (!Globs.checkNullEmpty(retsez.getString("macsezioni_sezcode_"+numsez))) {
                		retsez.put("macsezioni_sezdesc_"+numsez,"Articolo non trovato");
                		MyHashMap anapro = DatabaseActions.getMyHashMapFromRS(Anapro.findrecord(conn,retsez.getString("macsezioni_sezcode_"+numsez)),true);
                		if (anapro != null) {
                    		retsez.put("macsezioni_sezdesc_"+numsez,anapro.getString("anapro_descript"));
                		}
                	}
                }
	        	// The lot code is derived from the sectioning date in params and kept in lotsez,
	        	// so done can prefill the lot field on the event thread.
	        	lotsez = GlobsMac.getLottoCode(conn,context,gl.applic,1,params.getDateDB("macmovsez_dtsez"),params,null);
                return ret;
            } catch (Exception e) {
                Globs.gest_errore(dialog, e, true, true);
                // An exception leaves retsez possibly half-filled, but RET_ERROR sends done to the
                // message branch, so no rows are built from it.
                ret = Globs.RET_ERROR;
            }
            return ret;
        }

        @Override
        protected void done() {
            try {
                // The outer panel is created before the result is read so that both the row branch
                // and the message branch have a parent.
                pnl_vett.put("pnl_sezdati",new MyPanel(panel_center,null,"Lista sezioni"));
                pnl_vett.get("pnl_sezdati").setLayout(new BoxLayout(pnl_vett.get("pnl_sezdati"),BoxLayout.PAGE_AXIS));
                // get() returns the string from doInBackground; only RET_OK builds the rows, while
                // RET_NODATA and RET_ERROR fall through to the message.
                String taskret = (String) get();
                if (taskret.equals(Globs.RET_OK)) {
                	/* visualizzo i capi, il lotto e le sezioni impostate */
                	if (retsez != null) {
	                	pnl_vett.put("pnl_sezdati_1",new MyPanel(pnl_vett.get("pnl_sezdati"),new FlowLayout(FlowLayout.CENTER,5,5),null));
	                    lbl_vett.put("macsezioni_numcapi",new MyLabel(pnl_vett.get("pnl_sezdati_1"),1,0,"Capi da sezionare",SwingConstants.CENTER,null));
	                    txt_vett.put("macsezioni_numcapi",new MyTextField(pnl_vett.get("pnl_sezdati_1"),10,"N006",null));
	                    lbl_vett.put("macsezioni_lotsez",new MyLabel(pnl_vett.get("pnl_sezdati_1"),1,0,"  Lotto di sezionamento",SwingConstants.CENTER,null));
	                    txt_vett.put("macsezioni_lotsez",new MyTextField(pnl_vett.get("pnl_sezdati_1"),20,"W020",null));
	                    if (!Globs.checkNullEmpty(lotsez)) txt_vett.get("macsezioni_lotsez").setText(lotsez);
	                    /* setto il numero di capi ancora da sezionare */
	                    if (params != null && !Globs.checkNullZero(params.getInt("anacap_numcapi"))) {
	                    	if (!Globs.checkNullZero(params.getInt("anacap_numcapisez")) && params.getInt("anacap_numcapisez").compareTo(params.getInt("anacap_numcapi")) < 0) {
	                    		txt_vett.get("macsezioni_numcapi").setText(""+(params.getInt("anacap_numcapi")-params.getInt("anacap_numcapisez")));
	                    	} else {
			                    txt_vett.get("macsezioni_numcapi").setText(""+params.getInt("anacap_numcapi"));
	                    	} 
	                    } else {
		                    txt_vett.get("macsezioni_numcapi").setText("1");
	                    }
		                // Rows are built only for non-empty codes, so chk_vett has no entry for
		                // empty slots; later loops must use the same emptiness test before they
		                // call chk_vett.get.
		                for (int numsez=1;numsez<=10;numsez++) {
		                	if (!Globs.checkNullEmpty(retsez.getString("macsezioni_sezcode_"+numsez))) {
		                		pnl_vett.put("macsezioni_sezcode_"+numsez,new MyPanel(pnl_vett.get("pnl_sezdati"),new FlowLayout(FlowLayout.LEFT,5,5),null));
				                chk_vett.put("macsezioni_sezcode_"+numsez,new MyCheckBox(pnl_vett.get("macsezioni_sezcode_"+numsez),1,0,"",true));
			                    lbl_vett.put("macsezioni_sezcode_"+numsez,new MyLabel(pnl_vett.get("macsezioni_sezcode_"+numsez),1,45,"",SwingConstants.LEFT,Globs.LBL_BORD_1));
			                    lbl_vett.get("macsezioni_sezcode_"+numsez).setText(retsez.getString("macsezioni_sezcode_"+numsez)+" - "+retsez.getString("macsezioni_sezdesc_"+numsez));
		                	}
		                }
                	} else {
	                	pnl_vett.put("macsezioni_errsez",new MyPanel(pnl_vett.get("pnl_sezdati"),new FlowLayout(FlowLayout.CENTER,5,5),null));
	                    lbl_vett.put("macsezioni_errsez",new MyLabel(pnl_vett.get("macsezioni_errsez"),1,45,"Nessuna sezione impostata nella tabella",SwingConstants.CENTER,null));
                	}
                    // Colors are applied again because these components were added after the
                    // constructor's gc.setComponents call.
                    gc.setComponents(panel_center);
                } else {
                	pnl_vett.put("macsezioni_errsez",new MyPanel(pnl_vett.get("pnl_sezdati"),new FlowLayout(FlowLayout.CENTER,5,5),null));
                    lbl_vett.put("macsezioni_errsez",new MyLabel(pnl_vett.get("macsezioni_errsez"),1,45,"Nessuna sezione impostata nella tabella",SwingConstants.CENTER,null));
                    gc.setComponents(panel_center);
                }
            } catch (ExecutionException e) {
                Globs.gest_errore(context, e, true, false);
            } catch (CancellationException e) {
                Globs.gest_errore(context, e, true, false);
            } catch (InterruptedException e) {
                Globs.gest_errore(context, e, true, false);
            } finally {
            	dialog.pack();
            	Globs.centerWindow(dialog);
            	settaText(null);
            	if (txt_vett.get("macsezioni_numcapi") != null) txt_vett.get("macsezioni_numcapi").requestFocusInWindow();
            }
        }
    }
    
    /**
     * Copies the user's input into retsez and, when it finishes, closes both the wait popup and
     * the dialog.
     */
    class MyTaskSave extends SwingWorker<Object,Object> {
        private Popup_Attesa progress = null;                   // oggetto che visualizza l'attesa di lavorazione
        /**
         * Costruttore iniziale
         * @param attesa	=	finestra di attesa da chiudere al termine
         */
        public MyTaskSave(Popup_Attesa attesa) {
			progress = attesa;
        }

        @Override
        protected String doInBackground() {
            String ret = Globs.RET_OK;
        	// Writes into retsez, which checkDati has already confirmed to be non-null before this
        	// task is started.
        	retsez.put("macsezioni_numcapi", txt_vett.get("macsezioni_numcapi").getInt());
        	retsez.put("macsezioni_lotsez", txt_vett.get("macsezioni_lotsez").getText());
            for (int numsez=1;numsez<=10;numsez++) {
            	// The same emptiness test as the row builder, so sezsel_N is written only for
            	// slots that have a checkbox.
            	if (!Globs.checkNullEmpty(retsez.getString("macsezioni_sezcode_"+numsez))) {
            		retsez.put("macsezioni_sezsel_"+numsez,chk_vett.get("macsezioni_sezcode_"+numsez).isSelected());
            	}
            }
            
            return ret;
        }

        @Override
        protected void done() {
			// The wait popup is hidden first, so it closes even when get() throws.
			progress.setVisible(false);
            try {
                String taskret = (String) get();
                if (taskret.equals(Globs.RET_OK)) {
                	reterr = true;
					dispose();
                }
            } catch (ExecutionException e) {
                Globs.gest_errore(dialog, e, true, false);
            } catch (CancellationException e) {
                Globs.gest_errore(dialog, e, true, false);
            } catch (InterruptedException e) {
                Globs.gest_errore(dialog, e, true, false);
            }
        }
    }

	/**
	 * costruttore della finestra per modalita' Modal
     * @param conn 		=	connessione db
	 * @param context	=	panel chiamante
	 * @param gl		=	oggetto che gestisce i lanci
	 * @param titolo	=	titolo della finestra
	 * @param params	=	parametri
	 */
	public Popup_SezSel(java.sql.Connection conn,Component context,Gest_Lancio gl,String titolo,MyHashMap params) {
		// Owned by Globs.MENUFRAME and modal; initialize later narrows the modality to
		// TOOLKIT_MODAL.
		super(Globs.MENUFRAME,titolo,true);             // finestra in modalita' modal
		this.conn = conn;
		this.context = context;
		this.gl = gl;
		this.params = params;
		gc = new Gest_Color(gl.applic);
        // initialize must run first because gc.setComponents and settaeventi use panel_total and
        // the buttons it creates. settacampi comes last and starts the async load, and
        // setVisible(true) then blocks until dispose.
        initialize();                           // disegna la finestra
		gc.setComponents(this);
		settaeventi();                          // setta gli eventi della finestra
		settacampi();							// setta i campi della finestra
		setVisible(true);
	}

	/**
	 * metodo che richiama la finestra e restituisce l'oggetto
     * @param conn      =   oggetto db connection
	 * @param context   =   panel chiamante
	 * @param gl        =   oggetto che gestisce i lanci
	 * @param titolo   =   titolo da assegnare alla finestra
	 * @param params	=	parametri
	 * @return la finestra creata
	 */
	public static Popup_SezSel showDialog(java.sql.Connection conn,Component context,Gest_Lancio gl,String titolo,MyHashMap params) {
	    // Returns only after the modal dialog has been closed, so the caller can read getRet and
	    // getVal straight away.
	    Popup_SezSel dialog = new Popup_SezSel(conn,context,gl,titolo,params);
		return dialog;
	}

    /* ritorna il valore dopo aver fatto dispose */
	public boolean getRet() {
		// True only after a confirmed save; the default false also covers a dialog closed by other
		// means.
		return reterr;
	}
	
	/* ritorna i dati delle sezioni dopo il dispose */
	public MyHashMap getVal() {
        // Null after cancel or when no section record was found; otherwise it holds the loaded
        // fields plus what MyTaskSave wrote.
        return retsez;
    }
	
// qui passo il text uscito
	public void settaText(Component comp) {
		
	}
	
	public void settacampi() {
    	// Only starts the background load; the section rows appear later, when MyTaskDati.done
    	// runs.
    	MyTaskDati task = new MyTaskDati();
    	task.execute();
	}
	
	public void settaeventi() {
		/* Abilita la gestione degli eventi in caso di cambio focus */
      	List<Component> vettFocus = Globs.getFocusComponents(panel_total);
      	panel_total.setFocusCycleRoot(true);
      	panel_total.setFocusTraversalPolicy(new MyFocusPanelPolicy(vettFocus));
		// trapasso di eventi di modifica sotto
		MyFocusListener focusListener = new MyFocusListener();
		for (int y=0;y<vettFocus.size();y++) {
			vettFocus.get(y).addFocusListener(focusListener);
		}
		/* Abilita il poter andare al prossimo campo con invio */
		@SuppressWarnings("unchecked")
		Set forwardKeys = panel_total.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
		@SuppressWarnings("unchecked")
		Set<KeyStroke> newForwardKeys = new HashSet<KeyStroke>(forwardKeys);
		// Enter moves forward like Tab, and Shift+Enter moves back; each key is added to a new set
		// copied from the existing traversal keys, so the default keys keep working.
		newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0));
		panel_total.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,newForwardKeys);
		@SuppressWarnings("unchecked")
		Set backwardKeys = panel_total.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
		@SuppressWarnings("unchecked")
		Set<KeyStroke> newBackwardKeys = new HashSet<KeyStroke>(backwardKeys);
		newBackwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,InputEvent.SHIFT_DOWN_MASK));
		panel_total.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,newBackwardKeys);
		/* Bottoni */
    	/* bottone di uscita */
		btn_annulla.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Object[] opt = {"    Si    ", "    No    "};
					// "No" is the default choice; any answer other than YES returns and leaves the
					// dialog open.
					int retmsg = Globs.optbox(dialog, "Attenzione", "Uscire?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
					if (retmsg != JOptionPane.YES_OPTION) return;
					// Clearing retsez makes getVal return null after cancel, so callers cannot use
					// half-loaded data.
					reterr = false;
					retsez = null;
					dispose();
				}
		});
		/* bottone di conferma */
		btn_conferma.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The task is executed before attesa.start, so its done method has the popup to
				// hide however long the work takes.
				if (!checkDati()) return;
				Popup_Attesa attesa = new Popup_Attesa(conn,gl.applic,null);
		        MyTaskSave task = new MyTaskSave(attesa);
		        task.execute();
				attesa.start(true);
			}
		});
	}

    // controllo alcuni dati
    private boolean checkDati() {
    	// Returns false without a message when nothing was loaded, so Ok has no effect in the "no
    	// sections" state.
    	if (retsez == null || txt_vett.get("macsezioni_numcapi") == null) return false;
    	// Uses the same remaining-heads rule as done. With 10 total and 4 sectioned the limit is
    	// 6, so entering 7 shows the warning and moves focus back to the field.
    	if (params != null && !Globs.checkNullZero(params.getInt("anacap_numcapi"))) {
			/* verifico i capi totali disponibili */
			int numcapi = params.getInt("anacap_numcapi");
			if (!Globs.checkNullZero(params.getInt("anacap_numcapisez")) && params.getInt("anacap_numcapisez").compareTo(params.getInt("anacap_numcapi")) < 0) {
				numcapi = params.getInt("anacap_numcapi")-params.getInt("anacap_numcapisez");
			}
			if (txt_vett.get("macsezioni_numcapi").getInt().compareTo(numcapi) > 0) {
				Globs.mexbox(dialog, "Attenzione", "Il numero capi da sezionare non pu\u00f2 essere maggiore ai capi che rimangono ancora da sezionare! ("+numcapi+")", JOptionPane.WARNING_MESSAGE);
				txt_vett.get("macsezioni_numcapi").requestFocusInWindow();
				return false;
			}
		}
    	/* controllo che sia selezionata almeno una sezione */
    	boolean check_onesel = false;
        // Stops at the first selected checkbox; slots with empty codes are skipped because they
        // have no checkbox.
        for (int numsez=1;numsez<=10;numsez++) {
        	if (!Globs.checkNullEmpty(retsez.getString("macsezioni_sezcode_"+numsez))) {
        		if (chk_vett.get("macsezioni_sezcode_"+numsez).isSelected()) {
        			check_onesel = true;
        			break;
        		}
        	}
        }
        if (!check_onesel) {
        	Globs.mexbox(dialog, "Attenzione", "Selezionare almeno una sezione da generare!", JOptionPane.WARNING_MESSAGE);
        	return false;
        }
    	return true;
    }

    // ************************************************************************************
    // classe per il cambiamento di testo nei campi di testo
    // ************************************************************************************
    class MyFocusListener implements FocusListener {
    	/**
    	 * Keeps the text a field had when it gained focus. On focus loss from that same field it
    	 * calls settaText if the text changed, ignoring case. Components that are not MyTextField
    	 * are ignored.
    	 */
    	MyTextField objGain = null;
    	MyTextField objLost = null;
    	String oldval = Globs.DEF_STRING;
    	public void focusGained(FocusEvent event) {
    		if (!(event.getSource() instanceof MyTextField)) return;
    		objGain = (MyTextField) event.getSource();
    		if (objGain != null) oldval = objGain.getText();
        }
        public void focusLost(FocusEvent event) {
    		if (!(event.getSource() instanceof MyTextField)) return;
        	objLost = (MyTextField) event.getSource();
        	if (objLost.equals(objGain)) {
        		if (!objGain.getText().equalsIgnoreCase(oldval)) settaText(event.getComponent()); 
        	}
        }
    }
    // ************************************************************************************
	
    public void initialize() {
       	// The constructor passes its title to super, so the translated default applies only when
       	// that title was null.
       	if (getTitle() == null) setTitle(Lang.traduci("Seleziona le sezioni da generare"));
       	setResizable(false);
        setBounds(100,100,300,120);
        setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
        // panel_total is the root: an info panel at NORTH, panel_center at CENTER (filled later by
        // MyTaskDati) and the Ok/Annulla buttons at SOUTH.
        panel_total = new MyPanel(null,new BorderLayout(),null);
        getContentPane().add(panel_total);
        /* pannelli */
        MyPanel panel_north = new MyPanel(panel_total,BorderLayout.NORTH,null,"Info");
        panel_north.setLayout(new BoxLayout(panel_north,BoxLayout.PAGE_AXIS));
        /* infomazioni aggiuntive */
        String strinfo = "<HTML><CENTER>Selezionare le sezioni che si intende generare dai capi selezionati, <BR>e fare click sul tasto \"Ok\" o altrimenti su \"Annulla\"</CENTER></HTML>";
        MyPanel panel_north_1 = new MyPanel(panel_north,new FlowLayout(FlowLayout.CENTER,5,5),null);
        lbl_vett.put("info",new MyLabel(panel_north_1,2,0,strinfo,null,null));
        panel_center = new MyPanel(panel_total,BorderLayout.CENTER,null,null);
        panel_center.setLayout(new BoxLayout(panel_center,BoxLayout.PAGE_AXIS));
        MyPanel panel_tasti = new MyPanel(panel_total,BorderLayout.SOUTH,new FlowLayout(FlowLayout.CENTER,5,10),null);
        btn_conferma = new MyButton(panel_tasti,1,10,"si.png","Ok",null,20);
        btn_annulla = new MyButton(panel_tasti,1,10,"no.png","Annulla",null,0);
	 }
}
