/*
 * Provides a modal dialog where the logged-in user picks the chat notification type and a WAV
 * notification sound, then saves both to the "utenti" table. The private constructor builds the
 * widgets (initialize), applies colors, wires listeners (settaeventi), fills fields from
 * Globs.UTENTE (settacampi) and shows itself; initialize must run first because the later steps
 * look up the components it stores in the maps. Because the dialog is modal, setVisible blocks
 * until a button disposes it, and the static valoresel then carries the outcome back to
 * showDialog. A background SwingWorker can download the default alert sounds while the panel is
 * disabled.
 */
package program.utility.ai;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;

import program.db.DatabaseActions;
import program.globs.Gest_Color;
import program.globs.Globs;
import program.globs.Sound;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyPassField;
import program.globs.componenti.MyProgressPanel;
import program.globs.componenti.MyRadioButton;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;

/**
 * Edits only two columns of the current user's record, utenti_chatnotif and utenti_chatsound,
 * keyed by utenti_name.
 */
public class ChatAI_Opt extends JDialog implements FocusListener {

	private static final long serialVersionUID = 1L;
	private JDialog context = this;
	private String progname = null;
	private MyLabel lbl_username = null;
	private MyPanel panel_total = null;
	private MyButton btn_annulla = null;
	private MyButton btn_conferma = null;
	private MyProgressPanel progress = null;
	/**
	 * Static so it can outlive the disposed dialog: showDialog resets it to false and reads it
	 * after the modal constructor returns; only a successful save sets it to true.
	 */
	private static boolean valoresel = false;
	private Thread process = null;
	private Gest_Color gc = null;
	// Vettori elemento(HashMap)
	public static String[] CHATNOTIF_ITEMS = {"Nessuna Notifica","Notifica Standard","Notifica a Comparsa"};
	/**
	 * The maps are keyed by user-record column names, so settacampi and scriviDB can read and
	 * write Globs.UTENTE with the same key as the widget.
	 */
	protected HashMap<String,MyPanel> pnl_vett = new HashMap<String,MyPanel>();
	protected HashMap<String,MyLabel> lbl_vett = new HashMap<String,MyLabel>();
	protected HashMap<String,MyTextField> txt_vett = new HashMap<String,MyTextField>();
	protected HashMap<String,MyTextArea> txa_vett = new HashMap<String,MyTextArea>();
	protected HashMap<String,MyPassField> txp_vett = new HashMap<String,MyPassField>();
	protected HashMap<String,MyButton> btn_vett = new HashMap<String,MyButton>();
	protected HashMap<String,MyComboBox> cmb_vett = new HashMap<String,MyComboBox>();
	protected HashMap<String,MyCheckBox> chk_vett = new HashMap<String,MyCheckBox>();
	protected HashMap<String,MyRadioButton> rad_vett = new HashMap<String,MyRadioButton>();
	
	private ChatAI_Opt(JFrame parent, String progname) {
		// Passes a null title and modal=true; initialize then supplies the default title, and
		// setVisible below blocks until dispose.
		super(parent,null,true);
		this.progname = progname;
		gc = new Gest_Color(progname);
		try {
			initialize();
		}
		catch (Exception e) {
			// If building the UI fails, the dialog is never shown, and showDialog returns false.
			Globs.gest_errore(null, e, true, true);
			// The dialog was never shown, so showDialog sees valoresel still false.
			return;
		}
		gc.setComponents(this);
		settaeventi();
		settacampi();
		pack();
		Globs.centerWindow(this);
		// On a modal dialog this call blocks, so the constructor returns only after Save or Exit
		// has disposed the window.
		setVisible(true);
	}

	public static boolean showDialog(JFrame parent, String progname) {
		// Reset before each opening so that a result left over from an earlier use is not
		// returned.
		valoresel = false;
		new ChatAI_Opt(parent,progname);
		return valoresel;
	}

	// Esegue thread
	public void execThread(boolean attesa,int dir) {
		// When attesa is true the caller loops until the thread ends, which holds the calling
		// thread for the thread's whole run.
		process = new ProcessThread();
		process.start();
		if (attesa) {
			while (process.isAlive()) {}
		}
	}

	class ProcessThread extends Thread {
		public ProcessThread() {
		}
		public void run() {
		}
	}

	public void settacampi() {
		// With no logged-in user every field keeps its empty initial state.
		if (Globs.UTENTE == null) return;
		try {
			for (Map.Entry<String,MyTextField> entry:txt_vett.entrySet()) {
				entry.getValue().setMyText(Globs.UTENTE.getString(entry.getKey()));
			}
			for (Map.Entry<String,MyComboBox> entry:cmb_vett.entrySet()) {
				// The stored integer is used directly as the combo index into CHATNOTIF_ITEMS, so
				// it must be 0, 1 or 2.
				entry.getValue().setSelectedIndex(Globs.UTENTE.getInt(entry.getKey()));
			}
			for (Map.Entry<String,MyCheckBox> entry:chk_vett.entrySet()) {
				entry.getValue().setSelected(Globs.UTENTE.getBoolean(entry.getKey()));
			}
			for (Map.Entry<String,MyTextArea> entry:txa_vett.entrySet()) {
				entry.getValue().setText(Globs.UTENTE.getString(entry.getKey()));
			}
		}
		catch (Exception e) {
			Globs.gest_errore(this, e, true, true);
		}
	}
	
	/**
	 * Writes the user's row through DatabaseActions with the user name as both value and where
	 * key. When the insert reports success, the cached Globs.UTENTE is updated from tab.values so
	 * the rest of the program sees the new settings without reloading.
	 */
	public Boolean scriviDB() {
		boolean ret = false;
		DatabaseActions tab = new DatabaseActions(this,Globs.DB.CONN_DBGEN,"utenti",progname);
		tab.values.put("utenti_name",Globs.UTENTE.getString("utenti_name"));
		// Stores the position, not the text: choosing "Notifica a Comparsa" saves 2.
		tab.values.put("utenti_chatnotif",cmb_vett.get("utenti_chatnotif").getSelectedIndex());
		tab.values.put("utenti_chatsound",txt_vett.get("utenti_chatsound").getText());
		tab.where.put("utenti_name",Globs.UTENTE.getString("utenti_name"));
		ret = tab.insert(Globs.DB_ALL);
		if (ret && Globs.UTENTE != null) {
			Globs.UTENTE.put("utenti_chatnotif",tab.values.getInt("utenti_chatnotif"));
			Globs.UTENTE.put("utenti_chatsound",tab.values.getString("utenti_chatsound"));
		}
		return ret;
	}
	
	public void settaeventi() {
		// The compound border draws a 2-pixel black line outside 5 px of vertical and 20 px of
		// horizontal padding around the user label.
		Border  bord1 = BorderFactory.createEmptyBorder(5,20,5,20); 
		Border bord2 = BorderFactory.createLineBorder(Color.BLACK,2);
		Border bord3 = BorderFactory.createCompoundBorder(bord2, bord1);
		// Enlarges the label font by 3 points, for example from 12 to 15.
		lbl_username.setFont(lbl_username.getFont().deriveFont((float) (lbl_username.getFont().getSize() + 3)));
		lbl_username.setBorder(bord3);
		cmb_vett.get("utenti_chatnotif").requestFocusInWindow();
		// Escape anywhere in the window triggers the Exit button, so it follows the same path as
		// clicking it.
		KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE"); 
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW); 
		inputMap.put(stroke, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", new AbstractAction() {
			private static final long serialVersionUID = 1L;
		      public void actionPerformed(ActionEvent actionEvent) {
		    	  btn_annulla.doClick();
		      }
		});
		btn_vett.get("utenti_chatsound").addActionListener(new ActionListener() {
	      	public void actionPerformed(ActionEvent event) {
	      		// The chooser opens in the sounds folder and shows only .wav files; cancelling or
	      		// choosing nothing leaves the path unchanged.
	      		JFileChooser fc = new JFileChooser(Globs.PATH_SOUNDS);
	      		fc.setAcceptAllFileFilterUsed(false);
	      		fc.addChoosableFileFilter(new Globs.ExtensionFileFilter(new String[] { ".wav" }, "Files Audio WAV"));
	      		int ret = fc.showOpenDialog(context);
	      		if (fc.getSelectedFile() == null || ret == JFileChooser.CANCEL_OPTION) return;
				// The text field is not editable, so this is the only way the path is set.
				txt_vett.get("utenti_chatsound").setText(fc.getSelectedFile().getAbsolutePath());
	      	  }
		 });
		btn_vett.get("utenti_chatsound_play").addActionListener(new ActionListener() {
	      	public void actionPerformed(ActionEvent event) {
	      		// With no file chosen, a warning appears instead of trying to play an empty path.
	      		if (txt_vett.get("utenti_chatsound").getText().isEmpty()) {
	      			Globs.mexbox(context, "Attenzione", "Nessun file audio selezionato!",JOptionPane.WARNING_MESSAGE);
	      			return;
	      		}
	      		Sound.play(txt_vett.get("utenti_chatsound").getText());
	      	  }
		 });
		btn_vett.get("utenti_chatsound_download").addActionListener(new ActionListener() {
	      	public void actionPerformed(ActionEvent event) {
	      		// Without FTP credentials the button does nothing.
	      		if (Globs.FTP_USER == null || Globs.FTP_PASS == null) return;
	      		class MyTask extends SwingWorker<Object, Object> {
	      			public MyTask() {
	      			}
	      			/**
	      			 * Runs off the event thread and downloads the four default alerts one after
	      			 * another into the sounds folder; it returns RET_OK once the last call
	      			 * returns.
	      			 */
	      			protected String doInBackground() {
	      				setMessage(1,"Download audio in corso...");
	      				setMessage(2,"Attendere...");
	      				Globs.DownloadFile(context,Globs.SERVERAGG + "sounds/",
      							Globs.PATH_SOUNDS,"alert1.wav",
      							true,true,false);
	      				Globs.DownloadFile(context,Globs.SERVERAGG + "sounds/",
      							Globs.PATH_SOUNDS,"alert2.wav",
      							true,true,false);
      					Globs.DownloadFile(context,Globs.SERVERAGG + "sounds/",
    							Globs.PATH_SOUNDS,"alert3.wav",
    							true,true,false);
      					Globs.DownloadFile(context,Globs.SERVERAGG + "sounds/",
    							Globs.PATH_SOUNDS,"alert4.wav",
    							true,true,false);
      					return Globs.RET_OK;
	      			}
		      		/**
		      		 * Runs on the event thread when the work ends: it closes the progress display,
		      		 * enables the panel again and confirms success, reporting any failure from
		      		 * get().
		      		 */
		      		protected void done() {
		    			setMessage(3,null);
		    			Globs.setPanelCompEnabled(panel_total,true);
		    			try {
			   				String ret = (String) get();
			   				if (ret.equals(Globs.RET_OK)) {
			   					Globs.mexbox(context, "Informazione", "Audio scaricati correttamente!", JOptionPane.INFORMATION_MESSAGE);
			   				}
						} catch (InterruptedException e) {
							Globs.gest_errore(context, e, true, false);
						} catch (ExecutionException e) {
							Globs.gest_errore(context, e, true, false);
						}
		    		}
	      			/**
	      			 * Mode 0-2 set the progress text lines; mode 3 closes the progress display.
	      			 */
	      			public void setMessage(int mode,String str) {
	      				switch (mode) {
	      					case 0 : progress.setmex(0,str); break;
	      					case 1 : progress.setmex(1,str); break;
	      					case 2 : progress.setmex(2,str); break;
	      					case 3 : progress.finish(); break;
	      				}
	      			}
	      		}
	      		final MyTask task = new MyTask();
	      		// execute is queued with invokeLater, so the panel is disabled and the progress
	      		// display started below before the worker begins.
	      		SwingUtilities.invokeLater(new Runnable() {
	      			public void run() {
	      				task.execute();
	      			}
	      		});
	      		// Disabling the panel prevents Save, Exit or another download while the worker
	      		// runs; done() enables it again.
	      		Globs.setPanelCompEnabled(panel_total,false);
	      		progress.init(0,100,0,true);
	      	  }
		 });
		btn_annulla.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				valoresel = false;
				dispose();
			}
		});
		btn_conferma.addActionListener(new ActionListener() {
	      	public void actionPerformed(ActionEvent e) {
				// If the save fails, the dialog stays open and valoresel stays false.
				if (!scriviDB()) return;
				valoresel = true;
				dispose();
			}
		});
	 }

	@Override
	public void focusGained(FocusEvent event) {
		// Switches the focused field's background to the palette's focus color; focusLost restores
		// the normal field color. Both do nothing if gc is null.
		if (gc != null) setSelCol((Component) event.getSource(),gc.vettcol.getColor("tabcol_colbg_fieldfocus"));
	}

	@Override
	public void focusLost(FocusEvent event) {
		if (gc != null) setSelCol((Component) event.getSource(),gc.vettcol.getColor("tabcol_colbg_field"));
	}

	private void setSelCol(Component comp, Color col) {
		comp.setBackground(col);
	}

	private void initialize() {
		// The constructor passed a null title, so this default is always applied.
		if (getTitle() == null) setTitle("Impostazioni Chat");
		setResizable(false);
		setBounds(100,100,500,500);
		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		// Toolkit-modal blocks input to every window of the application while the dialog is open.
		this.setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
		panel_total = new MyPanel(null,new BorderLayout(),null);
		getContentPane().add(panel_total);
		MyPanel panel_north = new MyPanel(panel_total,"North",null,null);
		panel_north.setLayout(new BoxLayout(panel_north,BoxLayout.PAGE_AXIS));
		// Needs Globs.UTENTE to be set; if it is null this line throws, the constructor reports
		// the error and the dialog is not shown.
		String strinfo = "Utente: " + Globs.UTENTE.getString("utenti_name");
		MyPanel panel_username = new MyPanel(panel_north,null,new FlowLayout(FlowLayout.CENTER,5,15),null);
		lbl_username = new MyLabel(panel_username,1,0,strinfo,JLabel.CENTER,null);
		MyPanel panel_dati = new MyPanel(panel_total,"Center",null,null);
		panel_dati.setLayout(new BoxLayout(panel_dati,BoxLayout.PAGE_AXIS));
		MyPanel panel_notif = new MyPanel(panel_dati,null,"Notifiche");
		panel_notif.setLayout(new BoxLayout(panel_notif,BoxLayout.PAGE_AXIS));
		MyPanel panel_chatnotif = new MyPanel(panel_notif,new FlowLayout(FlowLayout.LEFT,5,5),null);
		new MyLabel(panel_chatnotif,Font.BOLD,12,"Tipo Notifica",JLabel.LEFT,null);
		// The combo entries come from CHATNOTIF_ITEMS, whose positions are the values stored in
		// utenti_chatnotif.
		cmb_vett.put("utenti_chatnotif",new MyComboBox(panel_chatnotif,20,CHATNOTIF_ITEMS,false));
		MyPanel panel_chatsound = new MyPanel(panel_notif,new FlowLayout(FlowLayout.LEFT,5,5),null);
		new MyLabel(panel_chatsound,Font.BOLD,12,"Suono Notifica",null,null);
		btn_vett.put("utenti_chatsound",new MyButton(panel_chatsound,0,0,"search_r.png",null,null,0));
		txt_vett.put("utenti_chatsound",new MyTextField(panel_chatsound,40,null,null));
		txt_vett.get("utenti_chatsound").setEditable(false);
		btn_vett.put("utenti_chatsound_play",new MyButton(panel_chatsound,15,15,"toolbar" + Globs.PATH_SEP + "freccia_avanti_blu.png",null,null,0));
		MyPanel panel_download = new MyPanel(panel_notif,new FlowLayout(FlowLayout.CENTER,5,5),null);
		btn_vett.put("utenti_chatsound_download",new MyButton(panel_download,1,25,"","Scarica Audio Predefiniti",null,0));
		MyPanel panel_south = new MyPanel(panel_total,"South",null,null);
		panel_south.setLayout(new BoxLayout(panel_south,BoxLayout.PAGE_AXIS));
		// Shared with the download worker, which drives its messages and finish.
		progress = new MyProgressPanel(panel_south);
		MyPanel panel_tasti = new MyPanel(panel_south,new FlowLayout(FlowLayout.CENTER,5,5),null);
		// Save calls scriviDB; Exit only disposes.
		btn_conferma = new MyButton(panel_tasti,1,10,"si.png","Salva",null,20);
		btn_annulla = new MyButton(panel_tasti,1,10,"no.png","Esci",null,0);
	}

}
