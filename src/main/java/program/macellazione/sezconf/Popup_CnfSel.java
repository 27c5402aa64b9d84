/*
 * Shows a modal dialog that asks how many packs to produce from a list of section totals and which
 * packaging lot code to use, and hands the result back to the caller. The constructor builds the
 * widgets, wires focus and button handling, then starts MyTaskDati, which works out the largest
 * pack count the sections allow and a proposed lot code and fills the two fields. Pressing Ok
 * checks the count against that limit and runs MyTaskSave, which copies both fields into retval
 * and closes the dialog. Callers read getRet() and getVal() after the constructor's
 * setVisible(true) returns.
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
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.SwingConstants;

import program.db.DatabaseActions;
import program.db.aziendali.Anacap;
import program.db.aziendali.Macconfez;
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

/**
 * Callers normally create it through showDialog and then read getRet() and getVal(); getVal() is
 * null whenever getRet() is false.
 */
public class Popup_CnfSel extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Loads the recipe and the animal record off the event thread, sets maxconf and a proposed lot
	 * code, and leaves filling the fields to done() on the event thread.
	 */
	class MyTaskDati extends SwingWorker<Object, Object>
	{
		private DatabaseActions tab = null;
		private int numconf = 1;
		private String lotconf = Globs.DEF_STRING;

		public MyTaskDati()
		{
			super();
		}

		@Override
		protected String doInBackground()
		{
			String ret = Globs.RET_OK;

			try
			{
				// A null or empty list is reported in done() as "no sections" rather than as an error.
				if(vettsez == null || vettsez.isEmpty()) return Globs.RET_NODATA;

				MyHashMap macconfez = DatabaseActions.getMyHashMapFromRS(Macconfez.findrecord(conn, params.getString("macmovcnf_codepro")));
				if(macconfez == null) return Globs.RET_ERROR;

				// Each of the ten recipe slots with a section code counts toward the limit; slots
				// with an empty code are skipped.
				for(int numcnf = 1; numcnf <= 10; numcnf++)
				{
					if(Globs.checkNullEmpty(macconfez.getString("macconfez_sezcode_" + numcnf))) continue;
					for(int numsez = 0; numsez < vettsez.size(); numsez++)
					{
						// Every section row whose product code equals the slot's code adds its
						// summed piece count to the slot's current pieces, so duplicate rows for
						// one code add up.
						if(vettsez.get(numsez).getString("macmovsez_codepro").equals(macconfez.getString("macconfez_sezcode_" + numcnf)))
						{
							macconfez.put("macconfez_pezcur_" + numcnf, macconfez.getDouble("macconfez_pezcur_" + numcnf) + vettsez.get(numsez).getDouble("SUM(macmovsez_numpezzi)"));
							// Packs the slot can supply are current pieces divided by pieces
							// needed per pack, e.g. 7 pieces with a quantity of 2 gives 3.5. A
							// quantity of 0 gives Infinity or NaN, which the int cast below turns
							// into Integer.MAX_VALUE or 0.
							macconfez.put("macconfez_cnfcur_" + numcnf, macconfez.getDouble("macconfez_pezcur_" + numcnf) / macconfez.getDouble("macconfez_sezqta_" + numcnf));
						}
					}
					// Keeps the smallest whole number over all slots, since the scarcest section
					// limits the packs. With slot 1 at 3.5 and slot 2 at 5.0, maxconf ends at 3.
					// The slot's stored value is used even when no section row matched it.
					if(maxconf == null || maxconf.compareTo((int) macconfez.getDouble("macconfez_cnfcur_" + numcnf).doubleValue()) > 0) maxconf = (int) macconfez.getDouble("macconfez_cnfcur_" + numcnf).doubleValue();
				}

				// With no configured slot, maxconf stays null and the proposed count stays at 1.
				if(maxconf != null) numconf = maxconf;

				// Recupero i dati del capo
				MyHashMap anacap = DatabaseActions.getMyHashMapFromRS(Anacap.findrecord(conn, vettsez.get(0).getString("macmovsez_specie"), vettsez.get(0).getString("macmovsez_codcapo"), vettsez.get(0).getString("macmovsez_anno"), vettsez.get(0).getInt("macmovsez_numint")));
				// The animal record is taken from the first section row only, and its columns
				// overwrite same-named keys in the caller's params map.
				if(anacap != null) params.putAll(anacap);

				// The lot code is built from params, so the merge above must come first; params
				// must also hold macmovsez_dtsez.
				lotconf = GlobsMac.getLottoCode(conn, context, gl.applic, 2, params.getDateDB("macmovsez_dtsez"), params, null);
			}
			catch (Exception e)
			{
				// The error is shown here, so done() adds no message of its own for RET_ERROR.
				Globs.gest_errore(dialog, e, true, true);
				ret = Globs.RET_ERROR;
			}

			return ret;
		}

		@Override
		protected void done()
		{
			try
			{
				String taskret = (String) get();

				// The fields are filled only on success; RET_NODATA shows an information box and
				// an error leaves both fields empty.
				if(taskret.equals(Globs.RET_OK))
				{
					txt_vett.get("macconfez_numconf").setText(String.valueOf(numconf));
					txt_vett.get("macconfez_lotconf").setText(lotconf);
				}
				else if(taskret.equals(Globs.RET_NODATA)) Globs.mexbox(dialog, "Attenzione", "Non sono state trovate sezioni da confezionare!", JOptionPane.INFORMATION_MESSAGE);
			}
			catch (ExecutionException e)
			{
				Globs.gest_errore(context, e, true, false);
			}
			catch (CancellationException e)
			{
				Globs.gest_errore(context, e, true, false);
			}
			catch (InterruptedException e)
			{
				Globs.gest_errore(context, e, true, false);
			}
			finally
			{
				// Runs whatever the outcome, so the dialog is resized to its content and focus
				// lands on the pack count even after a failure.
				dialog.pack();
				Globs.centerWindow(dialog);
				settaText(null);
				txt_vett.get("macconfez_numconf").requestFocusInWindow();
			}
		}
	}

	/**
	 * Shows a wait popup while the entered values are collected, and closes the dialog with a
	 * positive result once that is done.
	 */
	class MyTaskSave extends SwingWorker<Object, Object>
	{
		private Popup_Attesa progress = null;

		public MyTaskSave(Popup_Attesa attesa)
		{
			super();
			progress = attesa;
		}

		@Override
		protected String doInBackground()
		{
			String ret = Globs.RET_OK;

			// Builds a new map on each confirm, so a later cancel that sets retval to null does
			// not touch a map a caller already holds.
			retval = new MyHashMap();
			retval.put("macconfez_numconf", txt_vett.get("macconfez_numconf").getInt());
			retval.put("macconfez_lotconf", txt_vett.get("macconfez_lotconf").getText());

			return ret;
		}

		@Override
		protected void done()
		{
			progress.setVisible(false);

			try
			{
				String taskret = (String) get();
				if(taskret.equals(Globs.RET_OK))
				{
					// Only this path sets a true result; cancelling sets it back to false.
					reterr = true;
					dispose();
				}
			}
			catch (ExecutionException e)
			{
				Globs.gest_errore(dialog, e, true, false);
			}
			catch (CancellationException e)
			{
				Globs.gest_errore(dialog, e, true, false);
			}
			catch (InterruptedException e)
			{	
				Globs.gest_errore(dialog, e, true, false);
			}
		}
	}

	/**
	 * Lets the anonymous listeners and inner tasks refer to the dialog without this-qualification.
	 */
	private JDialog dialog = this;
	private Connection conn = null;
	private Component context = null;
	private Gest_Lancio gl = null;
	private MyHashMap params = null;
	private ArrayList<MyHashMap> vettsez = null;
	/**
	 * Upper limit for the pack count set by MyTaskDati; while it is null, checkDati accepts any
	 * number.
	 */
	private Integer maxconf = null;
	private MyPanel panel_total = null;
	private MyPanel panel_center = null;
	private MyButton btn_annulla = null;
	private MyButton btn_conferma = null;
	/**
	 * True only after a confirmed save; getRet exposes it.
	 */
	private boolean reterr = false;
	/**
	 * Holds macconfez_numconf as a number and macconfez_lotconf as text after a confirmed save,
	 * otherwise null.
	 */
	private MyHashMap retval = null;

    protected HashMap<String, MyPanel> pnl_vett = new HashMap<String, MyPanel>();
    protected HashMap<String, MyLabel> lbl_vett = new HashMap<String, MyLabel>();
    protected HashMap<String, MyTextField> txt_vett = new HashMap<String, MyTextField>();
    protected HashMap<String, MyTextArea> txa_vett = new HashMap<String, MyTextArea>();
    protected HashMap<String, MyButton> btn_vett = new HashMap<String, MyButton>();
    protected HashMap<String, MyComboBox> cmb_vett = new HashMap<String, MyComboBox>();
    protected HashMap<String, MyCheckBox> chk_vett = new HashMap<String, MyCheckBox>();
    protected HashMap<String, MyRadioButton> rad_vett = new HashMap<String, MyRadioButton>();

	private Gest_Color gc = null;
	
	/**
	 * The order matters: initialize creates panel_total and the buttons that settaeventi uses, and
	 * settacampi needs the text fields to exist. The dialog is modal, so setVisible(true) at the
	 * end does not return until dispose() is called.
	 */
	public Popup_CnfSel(Connection conn, Component context, Gest_Lancio gl, String titolo, MyHashMap params, ArrayList<MyHashMap> vettsez)
	{
		super(Globs.MENUFRAME, titolo, true);
		this.conn = conn;
		this.context = context;
		this.gl = gl;
		this.params = params;
		this.vettsez = vettsez;
		
		// Inizializza la gestione dei colori
		gc = new Gest_Color(gl.applic);

		initialize();
		
		// Riempie le istanze utilizzate con i riferimenti agli oggetti effettivi
		gc.setComponents(this);
		
		// Setta gli eventi ai componenti
		settaeventi();
		
		// Imposta i campi del database ai componenti java
		settacampi();
		
		setVisible(true);
	}

	/**
	 * Returns only after the dialog has closed, so the instance is ready to be asked for getRet
	 * and getVal.
	 */
	public static Popup_CnfSel showDialog(Connection conn, Component context, Gest_Lancio gl, String titolo, MyHashMap params, ArrayList<MyHashMap> vettsez)
	{
		Popup_CnfSel dialog = new Popup_CnfSel(conn, context, gl, titolo, params, vettsez);
		return dialog;
	}

	public boolean getRet() {
		return reterr;
	}

	public MyHashMap getVal() {
		return retval;
	}

	/**
	 * Empty hook called when a text field loses focus with a changed value and after loading; it
	 * currently reacts to nothing.
	 */
	public void settaText(Component comp)
	{
	}
	
	public void settacampi()
	{
		MyTaskDati task = new MyTaskDati();
		task.execute();
	}

	public void settaeventi()
	{
		// Setto le informazioni di FocusTraversalPolicy per il panel
		List<Component> vettFocus = Globs.getFocusComponents(panel_total);
		// Making the panel a focus cycle root keeps Tab, Enter and Shift+Enter cycling among this
		// dialog's own components in the order given by getFocusComponents.
		panel_total.setFocusCycleRoot(true);
		panel_total.setFocusTraversalPolicy(new MyFocusPanelPolicy(vettFocus));

		MyFocusListener focusListener = this.new MyFocusListener();
		for (int y = 0; y < vettFocus.size(); y++) vettFocus.get(y).addFocusListener(focusListener);
		
		// Aggiungo Invio e Shift+Invio ai tasti di spostamento del focus del panel
		Set forwardKeys = panel_total.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
		Set<KeyStroke> newForwardKeys = new HashSet<KeyStroke>(forwardKeys);
		newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		panel_total.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys);

		Set backwardKeys = panel_total.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
		Set<KeyStroke> newBackwardKeys = new HashSet<KeyStroke>(backwardKeys);
		newBackwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK));
		panel_total.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newBackwardKeys);
		
		btn_annulla.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				Object[] opt = {"    Si    ","    No    "};					
				int retmsg = Globs.optbox(dialog, "Attenzione", "Uscire?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
				// Any answer other than the first option, including closing the question box,
				// keeps the dialog open.
				if(retmsg != 0) return;
				reterr = false;
				retval = null;
				dispose();
			}
	   	});

		btn_conferma.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {

				// A failed check has already reset the field to the limit, so the user can just
				// press Ok again.
				if(!checkDati()) return;

				Popup_Attesa attesa = new Popup_Attesa(conn, gl.applic, null);
				MyTaskSave task = new MyTaskSave(attesa);
				task.execute();
				// The wait popup is started after the task so that its done() can hide it.
				attesa.start(true);
			}
	   	});
	}
	
	private boolean checkDati()
	{
		// A count above the limit is replaced by the limit, e.g. entering 5 with maxconf 3 warns,
		// writes 3 and refocuses the field. Values at or below the limit pass unchanged.
		if(maxconf != null)
		{
			if(txt_vett.get("macconfez_numconf").getInt().compareTo(maxconf) > 0)
			{
				Globs.mexbox(dialog, "Attenzione", "Non è possibile produrre il numero di confezioni impostate! (Sezioni non sufficienti)\n\nConfezioni massime: " + maxconf, JOptionPane.WARNING_MESSAGE);
				txt_vett.get("macconfez_numconf").setText(String.valueOf(maxconf));
				txt_vett.get("macconfez_numconf").requestFocusInWindow();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Remembers a text field's value on focus gain and calls settaText only when the same field
	 * loses focus with different text; other component types are ignored.
	 */
	class MyFocusListener implements FocusListener
	{
		MyTextField objGain = null;
		MyTextField objLost = null;
		String oldval = Globs.DEF_STRING;
		
		@Override
		public void focusGained(FocusEvent event) {
			
			// Se l'oggetto non è una MyTextField esco dalla funzione
			if(!(event.getSource() instanceof MyTextField)) return;

			// Inizializzo l'oggetto che acquisisce il focus
			objGain = (MyTextField) event.getSource();
			
			if(objGain != null) oldval = objGain.getText();

		}

		@Override
		public void focusLost(FocusEvent event) {
			
			// Se l'oggetto non è una MyTextField esco dalla funzione
			if(!(event.getSource() instanceof MyTextField)) return;
			
			// Inizializzo l'oggetto che perde il focus
			objLost = (MyTextField) event.getSource();
			
			// The comparison ignores case, so changing only upper or lower case does not count as
			// a change.
			if(objLost.equals(objGain))	if(!objGain.getText().equalsIgnoreCase(oldval)) settaText(event.getComponent());
		}
	}

	public void initialize() {
		// The fallback title is set only when the caller passed no title.
		if(getTitle() == null) setTitle(Lang.traduci("Seleziona le sezioni da generare"));
		setResizable(false);
		setBounds(100, 100, 300, 120);
		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		// Toolkit modality blocks every window of the application while the dialog is open, not
		// only its owner.
		setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);

		// Pannello principale
		panel_total = new MyPanel(null, new BorderLayout(), null);
		getContentPane().add(panel_total);

		// Istruzioni
		MyPanel panel_north = new MyPanel(panel_total, BorderLayout.NORTH, null, "Info");
		panel_north.setLayout(new BoxLayout(panel_north, BoxLayout.PAGE_AXIS));

		String strinfo = "<HTML><CENTER>Impostare i dati relativi al confezionamento da eseguire, <BR>e fare click sul tasto \"Ok\" o altrimenti su \"Annulla\"</CENTER></HTML>";
		
		MyPanel panel_north_1 = new MyPanel(panel_north, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
		lbl_vett.put("info",	new MyLabel(panel_north_1, JLabel.LEFT, 0,	strinfo, null, null));

		// Dettaglio campi
		panel_center = new MyPanel(panel_total, BorderLayout.CENTER, null, null);
		panel_center.setLayout(new BoxLayout(panel_center, BoxLayout.PAGE_AXIS));
		
		// Dati confezioni da generare
		pnl_vett.put("pnl_cnfdati", new MyPanel(panel_center, null, "Dati confezionamento"));
		pnl_vett.get("pnl_cnfdati").setLayout(new BoxLayout(pnl_vett.get("pnl_cnfdati"), BoxLayout.PAGE_AXIS));

		// Dati confezioni da generare
		pnl_vett.put("pnl_cnfdati_1", new MyPanel(pnl_vett.get("pnl_cnfdati"), new FlowLayout(FlowLayout.CENTER, 5, 5), null));
		lbl_vett.put("macconfez_numconf", new MyLabel(pnl_vett.get("pnl_cnfdati_1"), 1, 0, "Confezioni da produrre", Integer.valueOf(SwingConstants.CENTER), null));
		// The field format codes are passed to MyTextField as given; getInt on this field supplies
		// the value checked by checkDati and saved by MyTaskSave.
		txt_vett.put("macconfez_numconf", new MyTextField(pnl_vett.get("pnl_cnfdati_1"), 10, "N006", null));

		lbl_vett.put("macconfez_lotconf", new MyLabel(pnl_vett.get("pnl_cnfdati_1"), 1, 0, "  Lotto di confezionamento", Integer.valueOf(SwingConstants.CENTER), null));
		txt_vett.put("macconfez_lotconf", new MyTextField(pnl_vett.get("pnl_cnfdati_1"), 20, "W020", null));

		// Bottoni
		MyPanel panel_tasti = new MyPanel(panel_total, "South", new FlowLayout(FlowLayout.CENTER, 5, 10), null);
		btn_conferma = new MyButton(panel_tasti, 1, 10, "si.png", "Ok", null, 20);
		btn_annulla = new MyButton(panel_tasti, 1, 10, "no.png", "Annulla", null, 0);

	}
}
