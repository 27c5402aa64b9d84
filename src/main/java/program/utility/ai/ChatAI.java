/*
 * Builds a chat window that talks to an assistant service through openai_api: a one-row list of
 * the current conversation on the left and its messages on the right, with search, deletion, file
 * downloads, voice input and a run-status indicator. showChat checks the configuration, starts a
 * once-a-second polling timer and launches TaskUser, which finds or creates the assistant and the
 * conversation and then starts TaskChat to load the messages. Sending a message (TaskSendMex) or
 * opening with a file attached creates a run and stores it in current_run. The timer's
 * checkRunStatus polls that run until it ends and then reloads the messages. Background work runs
 * in SwingWorkers, each wrapping a plain thread that the progress panel's cancel button can
 * interrupt, and every change to the tables or to current_run is made on the event thread.
 */
package program.utility.ai;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Arc2D;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import javax.accessibility.AccessibleContext;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.SwingConstants;

import program.db.DatabaseActions;
import program.db.generali.Parapps;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.GuidaOnLine;
import program.globs.ListParams;
import program.globs.MyHashMap;
import program.globs.MyImages;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyProgressPanel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.globs.componenti.mytableinput.MyTableInput;
import program.utility.ai.openai.OpenAI;

@SuppressWarnings("all")
public class ChatAI extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Used only as a threshold in the scroll listener: loading older messages by scrolling to the
	 * top is considered only once the message table holds at least 10 rows.
	 */
	private static final int ROWSPERPAGE = 10;
	/**
	 * Period of the polling timer; checkRunStatus runs every 1000 ms with no initial delay, so a
	 * run's status label lags the service by at most about a second plus the request time.
	 */
	private static final int FREQAGGRUNS = 1000; //Millisecondi
	/**
	 * Screen size read once at construction; sizeDialog uses it to centre the frame and to cap its
	 * width.
	 */
	private Dimension risoluzione = Toolkit.getDefaultToolkit().getScreenSize();
	/**
	 * Shared formatter for message dates in the chat renderer and for the conversation description
	 * built by TaskUser; both feed it created_at seconds multiplied by 1000 to get milliseconds.
	 */
	private SimpleDateFormat dtf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	
	/**
	 * Settings for the general assistant, used by createAssistant when no general assistant id is
	 * stored or found. The empty tools string matches the lookup rule in TaskUser, where a general
	 * assistant is one with no tools.
	 */
	private static final String ASSIST1_NAME = "jComet (Generico)";
	private static final String ASSIST1_DESC = "";
	private static final String ASSIST1_MODEL = "gpt-4o";
	private static final String ASSIST1_INSTR = "Rispondi a qualsiasi domanda ti venga fatta.";
	private static final String ASSIST1_TOOLS = "";
	
	/**
	 * Settings for the data-analysis assistant, used when a file is being analysed. Its tool is
	 * code_interpreter, which is what TaskUser looks for as the first tool when it searches for an
	 * existing analysis assistant.
	 */
	private static final String ASSIST2_NAME = "jComet (Analisi)";
	private static final String ASSIST2_DESC = "";
	private static final String ASSIST2_MODEL = "gpt-4o";
	private static final String ASSIST2_INSTR = "Il tuo compito è analizzare i dati contenuti nei file CSV, Excel o PDF generati da un software di gestione aziendale.\r\n"
			+ "Nel caso del file CSV la prima riga del file contiene le intestazioni di colonna mentre le righe successive contengono i dati.\r\n"
			+ "Sia le intestazioni di colonna che i dati del file CSV sono separati dal carattere di tabulazione e la codifica del file è in latin1.\r\n"
			+ "Nella risposta a seguito dell'analisi del file non specificare i nomi delle colonne ma suggerisci solo alcune analisi o report che si possono realizzare.\r\n"
			+ "Nei casi dove viene generato un file rendilo sempre disponibile al download fornendo il link nel messaggio.\r\n"
			+ "Per tutte le richieste che non riguardano l'analisi dei dati rispondi che non puoi rispondere a questa domanda.";
	private static final String ASSIST2_TOOLS = "code_interpreter";
	
	/**
	 * Alias of the frame used as the parent of every dialog and error box; finalize sets it to
	 * null.
	 */
	private JFrame context = this;
	private Connection conn = Globs.DB.CONN_DBGEN;
	private Gest_Lancio gl = null;
	private Gest_Color gc = null;
	
	/**
	 * True until the first showChat has finished; it gates the one-time pack, centring and
	 * user-table set-up, and it forces the first conversation load.
	 */
	private boolean init = true;
	/**
	 * Written by TaskUser's inner thread to pick between the two assistants and their
	 * configuration keys; false means the general assistant.
	 */
	private boolean assist_analisi = false;
	/**
	 * Parameters passed to showChat; a non-null alleg_fileblob entry is the file to upload for
	 * analysis. Starting a new chat sets this to null so the old file is not reused.
	 */
	private MyHashMap params = null;
	private OpenAI openai_api = null;
	/**
	 * Assistant id resolved by TaskUser and passed to createRun when a message is sent; it stays
	 * null until a TaskUser has got that far.
	 */
	private String assistant_id = null;
	/**
	 * Run currently being followed. The polling thread reads it and the event thread replaces it,
	 * hence volatile; null or empty means there is no run and the status shows "Pronto".
	 */
	private volatile MyHashMap current_run = null;
	
	private MyPanel panel_total = null;
	private MyPanel pnl_destchat = null;
	private MyLabel lbl_destchat = null;
	private MyTableInput tabuser = null;
	private MyTabUserInputModel tabuser_model = null;
	private MyButton btn_chatnew = null;
	private MyButton btn_chatdel = null;
	private MyButton btn_chatopt = null;
	private MyLabel lbl_statorun = null;
	private MyTextField txt_ricerca = null;
	private MyButton btn_ricerca = null;
	private MyButton btn_aggiorna = null;
	private ArrayList<String> ric_cols = null;
	private MyTableInput tabchat = null;
	private MyTabChatInputModel tabchat_model = null;
	private MyButton btn_elimina = null;
	private MyButton btn_help = null;
	private MyTextArea txa_message = null;
	private MyButton btn_sendmex = null;
	private MyButton btn_sendaud = null;
	/**
	 * Last vertical scrollbar value seen by the scroll listener; keeping it lets the listener tell
	 * "just reached the top" from "still sitting at the top", so older messages are requested once
	 * per arrival at 0.
	 */
	private int scroll_oldval = 0;
	private StatoRunPanel pnl_statorun = null;
	private MyProgressPanel progress = null;
	
	private int typenotif = 1;
	private Statement st_newmess = null;
	/**
	 * Microphone line shared by TaskAudio, which opens it, and the send-audio button listener,
	 * which stops and closes it on release; both touch it while holding the lock on ChatAI.this.
	 */
	private TargetDataLine target = null;
	/**
	 * Non-null while a recording started by a button press is active; the release handler sets it
	 * to null, and TaskAudio compares it with itself to detect a release that came before the line
	 * was open.
	 */
	private TaskAudio taskaudio = null;
	private TaskUser taskuser = null;
	/**
	 * Most recent message loader; the scroll listener checks isDone so that no second page request
	 * starts while one is running.
	 */
	private TaskChat taskchat = null;
	/**
	 * Timer task and timer behind run polling; both are null when polling is off, which is how
	 * showChat knows to start a new pair.
	 */
	private TTaskNotif ttask_notif = null;
	private Timer timer_notif = null;
	
	/**
	 * Create the application.
	 */
	public ChatAI(Gest_Lancio gl) {
		super();
		this.gl = gl;
		// Must be assigned before initialize, because initialize passes gc to the two MyTableInput
		// constructors, and settaeventi and the renderers read colours from it.
		gc = new Gest_Color("ai0100");
		
		MyHashMap ai_params = new MyHashMap();
		openai_api = new OpenAI(ai_params);
		
		// If building the components fails, the error is reported and the constructor returns, so
		// no colours, events or placeholder loader are set up.
		try {
			initialize();
		} catch (Exception e) {
			Globs.gest_errore(context, e, true, true);
			return;
		}
		
		//Settaggio colori Interfaccia
		gc.setComponents(this);
		
		ric_cols = new ArrayList<String>();
		
		//Settaggio Eventi
		settaeventi();
		
		// Placeholder loader that is created but not executed, so the scroll listener has an
		// object to query. A SwingWorker that was never executed reports isDone false, so page
		// loading stays off until a real TaskChat has run. Constructing it also clears the message
		// table and sets the header label.
		if (taskchat == null)
			taskchat = new TaskChat(null);
	}

	/**
	 * Opens the window for a set of parameters. If the host or API key is missing from the company
	 * configuration, it shows an error and returns without showing the window or starting polling.
	 * The first call sizes the frame and prepares the user table. Later calls reload the
	 * conversation only when a file to analyse is passed in.
	 */
	public void showChat(MyHashMap params) {
		this.params = params;
		
		if (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host")) || Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))) {
			Globs.mexbox(context, "Attenzione", "Parametri di configurazione OpenAI non impostati nella tabella configurazioni azienda!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// One-time set-up: pack and centre the frame, then have tabuser_model.init create its row
		// list and column metadata before TaskUser fills it.
		if (init) {
			//Dimensionamento Dialog
			context.pack();
			Globs.centerWindow(context);
			context.setExtendedState(Frame.NORMAL);
			
			//Rettifica larghezza colonne
			tabuser_model.init();
		}
		
		// Polling is set up when missing; closing the window cancels it and the next showChat starts it again.
		if (ttask_notif == null && timer_notif == null) {
			ttask_notif = new TTaskNotif();
			timer_notif = new Timer();
			timer_notif.schedule(ttask_notif, 0, FREQAGGRUNS);
		}
		
		// The list is reloaded on the first call, or on any call carrying a file. For example, a
		// second call with alleg_fileblob set gives updatelist true and starts a TaskUser that
		// uploads the file.
		boolean updatelist = init;
		if (params != null && !params.isEmpty() && params.get("alleg_fileblob") != null)
			updatelist = true;
		
		if (updatelist)
			tabuser_model.addRows(null, false);
		
		context.setVisible(true);
		
		// Cleared only after a call has got past the configuration check, so a call that failed
		// that check leaves the next call doing the first-time set-up again.
		init = false;
	}
	
	/**
	 * Wires every listener and renderer. It must run after initialize, because it dereferences the
	 * buttons, tables, scroll pane and status panel created there.
	 */
	private void settaeventi() {
		//Setto la risposta al tasto di chiusura finestra
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
			}
			@Override
			public void windowClosing(WindowEvent e) {
				// A cancelled java.util.Timer cannot schedule again, so both fields are set to
				// null here to let the next showChat build a new timer and task.
				if (timer_notif != null)
					timer_notif.cancel();
				timer_notif = null;
				ttask_notif = null;
			}
		});
		
		pnl_destchat.setBackground(gc.vettcol.getColor("tabcol_colbg_tbar"));
		lbl_destchat.setBackground(gc.vettcol.getColor("tabcol_colbg_tbar"));
		
		//Rappresentazione lista users
		MyUserRenderer ur = new MyUserRenderer();
		// A renderer is registered for each likely class because JTable picks the renderer from
		// getColumnClass, which returns the class of the first row's value.
		tabuser.setDefaultRenderer(Object.class, ur);
		tabuser.setDefaultRenderer(String.class, ur);
		tabuser.setDefaultRenderer(Integer.class, ur);
		tabuser.setDefaultRenderer(Double.class, ur);
		tabuser.setDefaultRenderer(Boolean.class, ur);
		
		//Nuova chat
		btn_chatnew.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) { //btn_chatnew
				// Asks for confirmation, defaulting to No. A new chat replaces the current one in
				// the single-row list and the stored thread id is cleared.
				Object[] opt = {"    Si    ", "    No    "};
				int retmsg = Globs.optbox(context, "Attenzione", "Confermi di voler avviare una nuova chat?\n\nN.B. Non sarà più possibile tornare alla chat corrente.", JOptionPane.WARNING_MESSAGE, JOptionPane.ERROR_MESSAGE, null, opt, opt[1]);
				if (retmsg != JOptionPane.YES_OPTION) return;
				
				// Clearing params keeps TaskUser from uploading the previous file again. forcenew
				// true makes TaskUser blank the stored thread id first, so it falls through to
				// creating a new generic thread.
				params = null;
				tabuser_model.delAllRow(true);
				tabuser_model.addRows(null, true);
			}
		});
		
		//Elimina chat
		btn_chatdel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) { //btn_chatdel
			}
		});
		
		//Opzioni chat
		btn_chatopt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) { //btn_chatopt
			}
		});
		
		// Initial state of the status indicator before any run exists; updateRunStatus later sets
		// the same values whenever current_run is empty.
		pnl_statorun.setText("Pronto");
		pnl_statorun.abilProgress(false);
		
		//Ricerca testo nella tabella messaggi
		btn_ricerca.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) { //btn_ricerca
				// Searches the message table from the row after the current selection and wraps
				// around; see MyTabChatInputModel.searchText.
				tabchat_model.searchText(txt_ricerca.getText());
			}
		});
		txt_ricerca.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
			}
			@Override
			public void keyTyped(KeyEvent arg0) {
			}
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter in the search field runs the same action as the search button.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					btn_ricerca.doClick();
				}
			}
		});
		
		//Aggiornamento messaggi
		btn_aggiorna.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) { //btn_aggiorna
				// Reloads the newest page of messages for the selected conversation, clearing the
				// table first.
				tabchat_model.addRows();
			}
		});
		
		//Rappresentazione lista messaggi
		MyChatRenderer cr = new MyChatRenderer();
		// One shared MyChatRenderer draws every message cell; it also records where the download
		// links fall, which the mouse listeners below rely on.
		tabchat.setDefaultRenderer(Object.class, cr);
		tabchat.setDefaultRenderer(String.class, cr);
		tabchat.setDefaultRenderer(Integer.class, cr);
		tabchat.setDefaultRenderer(Double.class, cr);
		tabchat.setDefaultRenderer(Boolean.class, cr);
		
		//Elimina messaggio
		btn_elimina.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) { //btn_elimina
				// Deletes the selected messages in the background. While it runs, polling is
				// paused and the panel is disabled, and both are restored in done.
				class MyTask extends SwingWorker<Object, Object> {
					private MyHashMap selthread = null;
					private int[] selrows = null;
					
					/**
					 * Shows a Yes/No box on the event thread from the worker thread and waits for
					 * the answer. The one-element array carries the choice out of the Runnable,
					 * whose code cannot assign a local variable.
					 */
					private int askOnEdt(final String mex, final Object[] opt) throws Exception {
						final int[] retmsg = new int[1];
						SwingUtilities.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								retmsg[0] = Globs.optbox(context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE, JOptionPane.ERROR_MESSAGE, null, opt, opt[1]);
							}
						});
						return retmsg[0];
					}
					
					/**
					 * Runs on the event thread when the button is clicked, so the conversation and
					 * the selected rows are captured here, before doInBackground reads them on the
					 * worker thread.
					 */
					public MyTask() {
						if (ttask_notif != null)
							ttask_notif.setPause(true);
						
						Globs.setPanelCompEnabled(panel_total, false);
						
						selthread = tabuser_model.getRowAt(tabuser.getSelectedRow());
						selrows = tabchat.getSelectedRows();
						
						progress.init(0, 100, 0, true);
					}
					
					@Override
					protected String doInBackground() {
						setMessage(1, "Eliminazione messaggi...");
						setMessage(2, "Attendere...");
						
						try {
							// Without a conversation id there is nothing to delete; RET_NODATA
							// goes to done, which still re-enables the panel and reloads.
							if (selthread == null || selthread.getString("id").isEmpty())
								return Globs.RET_NODATA;
							
							if (selrows.length == 0) {
								SwingUtilities.invokeAndWait(new Runnable() {
									@Override
									public void run() {
										Globs.mexbox(context, "Attenzione", "Nessun messaggio selezionato!", JOptionPane.WARNING_MESSAGE);
									}
								});
								return Globs.RET_ERROR;
							}
							
							Object[] opt = {"    Si    ", "    No    "};
							int retmsg = askOnEdt("Confermi la cancellazione dei messaggi selezionati? (" + selrows.length + ")", opt);
							if (retmsg != JOptionPane.YES_OPTION) return Globs.RET_CANCEL;
							
							// Rows are removed from the last selected to the first so the earlier
							// indices still point at the same messages. With rows 2 and 5
							// selected, removing 5 first leaves row 2 unchanged, whereas removing
							// 2 first would shift the old row 5 to index 4.
							for (int x = selrows.length - 1; x >= 0; x--) {
								setMessage(1, "Eliminazione messaggio " + (selrows.length - x) + " di " + selrows.length + "...");
								
								MyHashMap rowsel = tabchat_model.getRowAt(selrows[x]);
								if (rowsel == null) return Globs.RET_ERROR;
								
								// If a deletion on the service fails, the user chooses whether to
								// go on with the remaining rows; No ends the task with RET_CANCEL.
								boolean retdel = openai_api.deleteMessages(selthread.getString("id"), rowsel.getString("id"));
								if (!retdel) {
									opt = new Object[] {"    Si    ", "    No    "};
									retmsg = askOnEdt("Errore cancellazione del messaggio " + selrows[x] + ", continuare con la cancellazione dei messaggi successivi?", opt);
									if (retmsg != JOptionPane.YES_OPTION)
										return Globs.RET_CANCEL;
								} else {
									//Se eliminato elimino dalla table
									final int delrow = selrows[x];
									// The row leaves the model on the event thread without firing
									// an event; the full reload in done then repaints the table.
									SwingUtilities.invokeAndWait(new Runnable() {
										@Override
										public void run() {
											tabchat_model.delRow(delrow, false);
										}
									});
								}
							}
						}  catch (Exception e) {
							Globs.gest_errore(context, e, true, false);
						}
						
						return Globs.RET_OK;
					}
					
					@Override
					protected void done() {
						setMessage(3, null);
						Globs.setPanelCompEnabled(panel_total, true);
						
						try {
							String ret = (String) get();
							
							//Ricarico la table
							tabchat_model.addRows();
						}  catch (InterruptedException | ExecutionException e) {
							Globs.gest_errore(context, e, true, false);
						} finally {
							if (ttask_notif != null)
								ttask_notif.setPause(false);
						}
					}
					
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
				
				// The worker is built on the event thread because its constructor reads the
				// selection and disables components; execute is then queued to run after the
				// current event.
				MyTask task = new MyTask();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						task.execute();
					}
				});
			}
		});
		
		//Help Application
		btn_help.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) { //btn_help
				// Opens the help topic for this window.
				GuidaOnLine.apri_guida(context, "ChatApp");
			}
		});
		
		//Evento su area di testo per l'invio del messaggio
		txa_message.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
			}
			@Override
			public void keyTyped(KeyEvent arg0) {
			}
			@Override
			public void keyPressed(KeyEvent e) {
				// Ctrl+Enter sends the message; Enter alone is left to the text area and inserts a
				// new line.
				if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isControlDown()) {
					btn_sendmex.doClick();
					return;
				}
			}
		});
		
		//Invio messaggio
		btn_sendmex.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) { //btn_sendmex
				//Deve avere tutti i permessi...
				if (gl.inserimento && gl.modifica && gl.cancellazione) {
					MyHashMap selthread = tabuser_model.getRowAt(tabuser.getSelectedRow());
					if (selthread == null || selthread.getString("id").isEmpty()) {
						Globs.mexbox(context, "Attenzione", "Nessuna conversazione selezionata!", JOptionPane.WARNING_MESSAGE);
						return;
					}
					
					if (txa_message.getText().isEmpty()) {
						Globs.mexbox(context, "Attenzione", "Scrivere il testo del messaggio!", JOptionPane.WARNING_MESSAGE);
						return;
					}
					
					// TaskSendMex only checks that runparams is not empty; the text it sends is
					// read again from txa_message inside its own thread.
					MyHashMap runparams = new MyHashMap();
					runparams.put("message", txa_message.getText());
					runparams.put("fileId", Globs.DEF_STRING);
							
					TaskSendMex tasksendmex = new TaskSendMex(runparams);
					tasksendmex.execute();
				} else
					Globs.mexbox(context, "Accesso Negato", "L'utente non è autorizzato ad eseguire questa operazione.", JOptionPane.WARNING_MESSAGE);
			}
		});
		
		//Invio Audio (registra finché il pulsante resta premuto)
		btn_sendaud.getModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
			    // The button model fires change events for arm, rollover and press changes as
			    // well, so the null check on taskaudio starts just one recording per press, and
			    // the release branch runs only while one is active.
			    ButtonModel buttonModel = (ButtonModel) e.getSource();
			    
			    if (buttonModel.isPressed()) {
			    	if (taskaudio == null) {
		    			btn_sendaud.setIcon(MyImages.getImage("microfono_stop_blu.png", btn_sendaud.getPreferredSize().width-5, btn_sendaud.getPreferredSize().height-5));
					    
					    taskaudio = new TaskAudio();
					    taskaudio.execute();
			    	}
			    } else {
			    	if (taskaudio != null) {
			    		btn_sendaud.setIcon(MyImages.getImage("microfono_blu.png", btn_sendaud.getPreferredSize().width-5, btn_sendaud.getPreferredSize().height-5));
			    		
			    		// Stopping and closing the line ends the stream that TaskAudio is writing,
			    		// which lets its write call return and the transcription begin. Clearing
			    		// taskaudio under the same lock lets TaskAudio see a release that came
			    		// before its line was open.
			    		synchronized (ChatAI.this) {
			    			taskaudio = null;
				    		if (target != null) {
				    			target.stop();
				    			target.close();
				    		}
			    		}
			    	}
			    }
			}
		});
		
		//Controllo scrolling della chat
		JScrollPane scrollpane = (JScrollPane)tabchat.getParent().getParent();
		if (scrollpane != null) {
			scrollpane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
				@Override
				public void adjustmentValueChanged(AdjustmentEvent arg0) {
					//Se scroll in alto (a 0) richiedo i record piu' vecchi
					JScrollBar sb = (JScrollBar)arg0.getSource();
					
					// Loading older messages needs all of these: at least 10 rows, an enabled
					// table, a scrollbar that has stopped moving, no loader still running, and a
					// has_more flag from the last fetch.
					if (tabchat.getRowCount() == 0) return;
					
					//Se ho stesse righe e scroll in alto a 0 non ripeto
					//N.B. verrà ripristinato solo quando scorro verso il basso...
					if (tabchat.getRowCount() >= ROWSPERPAGE &&
						tabchat.isEnabled() &&
						!arg0.getValueIsAdjusting() &&
						taskchat.isDone() && //deve essere finito il task precedente
						tabchat_model.hasMoreRows()) {
						
						int scroll_newval = sb.getValue();
						// If the previous value was already 0, nothing is loaded. For example, a
						// load lands the view at 0 and the bar reports 0 again; scroll_oldval is
						// 0, so nothing repeats until the user scrolls down and back up.
						if (scroll_newval == 0 && scroll_oldval == 0) {
							//Se rimane a 0 non proseguo a caricare i vecchi dati
							return;
						} else if (scroll_newval == 0) {
							MyHashMap firstrow = tabchat_model.getRowAt(0);
							if (firstrow == null) return;
							
							MyHashMap mexparams = new MyHashMap();
							// The id of the oldest loaded message (row 0) is passed as "after".
							// With TaskChat's default descending order this asks the service for
							// the page of messages older than that one, which is appended and
							// sorted into place.
							mexparams.put("after", firstrow.getString("id"));
							
							taskchat = new TaskChat(mexparams);
							taskchat.execute();
						}
						
						scroll_oldval = scroll_newval;
					}
				}
			});
		}
		
		//Hovering sulla riga + controllo link
		tabchat.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// Shows a hand cursor while the pointer is over a download link. The rectangles
				// come from the renderer in the cell's own coordinates, so the pointer's y is made
				// relative to the cell's top before testing.
				int rowsel = tabchat.rowAtPoint(e.getPoint());
				if (rowsel < 0 || rowsel >= tabchat.getRowCount()) return;
				
				int colsel = tabchat.columnAtPoint(e.getPoint());
				if (colsel < 0 || colsel >= tabchat.getColumnCount()) return;
				
				MyHashMap valrow = tabchat_model.getRowAt(rowsel);
				if (valrow == null) {
					return;
				}
				
				int x = e.getX();
				int y = e.getY();
				Rectangle cellRect = tabchat.getCellRect(rowsel, colsel, true);
				if (cellRect != null)
					y -= cellRect.y;
				
				boolean overalleg = false;
				
				// Present only after the renderer has drawn a message with file annotations; rows
				// without attachments skip the test and keep the default cursor.
				ArrayList<MyHashMap> vett_tmpalleg = (ArrayList<MyHashMap>)valrow.getArrayList("vett_tmpalleg");
				if (vett_tmpalleg != null) {
					for (int numalg = 0; numalg < vett_tmpalleg.size(); numalg++) {
						Rectangle rect = (Rectangle)vett_tmpalleg.get(numalg).get("alleg_rect");
						if (rect != null) {
							if (rect.contains(x, y)) {
								overalleg = true;
								break;
							}
						}
					}
				}
				
				if (overalleg)
					tabchat.setCursor(new Cursor(Cursor.HAND_CURSOR));
				else
					tabchat.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});
		tabchat.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Uses the selected row, which the table has already updated from the press before
				// the click is delivered, and the column under the pointer.
				int rowsel = tabchat.getSelectedRow();
				int colsel = tabchat.getColumnModel().getColumnIndexAtX(e.getX());
				
				// Clicks on the table while it is disabled are consumed, and right clicks are
				// ignored, so only a left click over a link starts a download.
				if (!tabchat.isEnabled()) {
					e.consume();
					return;
				} else if (SwingUtilities.isRightMouseButton(e))
					return;
				
				MyHashMap valrow = tabchat_model.getRowAt(rowsel);
				if (valrow == null) {
					return;
				}
				
				int x = e.getX();
				int y = e.getY();
				Rectangle cellRect = tabchat.getCellRect(rowsel, colsel, true);
				if (cellRect != null)
					y -= cellRect.y;
				
				ArrayList<MyHashMap> vett_tmpalleg = (ArrayList<MyHashMap>)valrow.getArrayList("vett_tmpalleg");
				if (vett_tmpalleg != null) {
					for (int numalg = 0; numalg < vett_tmpalleg.size(); numalg++) {
						Rectangle rect = (Rectangle)vett_tmpalleg.get(numalg).get("alleg_rect");
						if (rect != null) {
							if (rect.contains(x, y)) {
								String fileid = vett_tmpalleg.get(numalg).getString("alleg_fileid");
								String filename = vett_tmpalleg.get(numalg).getString("alleg_filename");
								// Only the last path segment is offered as the file name; for
								// example "a/b/report.csv" becomes "report.csv".
								if (filename.contains("/"))
									filename = filename.substring(filename.lastIndexOf("/") + 1);
								
								//Cerco l'estensione
								String extension = Globs.DEF_STRING;
								// The extension keeps its dot, so "report.csv" gives ".csv" and
								// the save dialog offers only that filter; a name without a dot
								// leaves the accept-all filter on.
								if (filename.contains("."))
									extension = filename.substring(filename.lastIndexOf("."));
								
								// Asks before overwriting an existing file. Yes saves, No or
								// closing the question keeps the save dialog open, and Cancel
								// closes the dialog without saving.
								JFileChooser fc = new JFileChooser(Globs.PATH_STAMPE) {
								        @Override
								        public void approveSelection(){
								            File f = getSelectedFile();
								            if(f.exists() && getDialogType() == SAVE_DIALOG){
								                int result = JOptionPane.showConfirmDialog(this,"Il file esiste già, vuoi sovrascriverlo?",
								                                                    "File già esistente", JOptionPane.YES_NO_CANCEL_OPTION);
								                switch(result){
								                    case JOptionPane.YES_OPTION:
								                       super.approveSelection();
								                        return;
								                    case JOptionPane.NO_OPTION:
								                        return;
								                    case JOptionPane.CLOSED_OPTION:
								                        return;
								                    case JOptionPane.CANCEL_OPTION:
								                        cancelSelection();
								                        return;
								                }
								            }
								            super.approveSelection();
								        }
								};
								fc.setSelectedFile(new File(filename));
								fc.setDialogTitle("Salvataggio file");
								fc.setMultiSelectionEnabled(false);
								if (!Globs.checkNullEmpty(extension)) {
									fc.setAcceptAllFileFilterUsed(false);
									fc.addChoosableFileFilter(new Globs.ExtensionFileFilter(new String[] {extension}, "Files (" + extension + ")"));
								} else
									fc.setAcceptAllFileFilterUsed(true);
								
								//Visualizzo la dialog di salvataggio...
								int retsel = fc.showSaveDialog(context);
								// Nothing is downloaded unless the user approved a file. The
								// service file is saved into the chosen folder under the chosen
								// name.
								if (retsel != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) {
									return;
								}
								String savepath = fc.getSelectedFile().getParent() + File.separator;
								
								// Downloads one file in the background with an indeterminate
								// progress display, then offers to open it.
								class MyTaskDownloadFile extends SwingWorker<Object, Object> {
									private String errmex = Globs.DEF_STRING;
									private boolean error = true;
									private String fileid = null;
									private String filename = null;
									
									public MyTaskDownloadFile(String fileid, String filename) {
										this.fileid = fileid;
										this.filename = filename;
										
										progress.init(0, 0, 0, true);
									}
									
									@Override
									protected String doInBackground() {
										setMessage(2, "Attendere...");
										setMessage(1, "Download del file in corso...");
										
										try {
											// downloadFile's boolean result is kept in error; a
											// false result is treated as failure and leads to the
											// error message shown in done.
											error = openai_api.downloadFile(fileid, savepath, filename);
											if (!error) {
												errmex = "Si sono verificati errori durante il download del file.";
												return Globs.RET_ERROR;
											}
										} catch (Exception e) {
											Globs.gest_errore(context, e, true, false);
											errmex = e.getMessage();
											return Globs.RET_ERROR;
										}
										
										return Globs.RET_OK;
									}
									
									@Override
									protected void done() {
										try {
											setMessage(4, null);
											if (get().equals(Globs.RET_OK)) {
												Object[] opt = {"    Si    ", "    No    "};
												int retmsg = Globs.optbox(context, "Attenzione", "File scaricato correttamente, vuoi aprirlo?", JOptionPane.QUESTION_MESSAGE, JOptionPane.ERROR_MESSAGE, null, opt, opt[1]);
												if (retmsg == JOptionPane.YES_OPTION)
													Globs.apriFile(new File(savepath + filename));
											} else
												Globs.mexbox(context, "Informazione", errmex, JOptionPane.ERROR_MESSAGE);
										} catch (InterruptedException e) {
											Globs.gest_errore(context, e, true, false);
										} catch (ExecutionException e) {
											Globs.gest_errore(context, e, true, false);
										}
									}
									
									public void setMessage(int mode, String str) {
										switch (mode) {
										case 0:
											progress.setmex(mode, str);
											break;
										case 1:
											progress.setmex(mode, str);
											break;
										case 2:
											progress.setmex(mode, str);
											break;
										case 3:
											progress.setval(Integer.valueOf(str));
											break;
										case 4:
											progress.finish();
											break;
										}
									}
								}
								
								MyTaskDownloadFile task = new MyTaskDownloadFile(fileid, fc.getSelectedFile().getName());
								task.execute();
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Runs on the Timer's own thread every FREQAGGRUNS ms. The delete task sets pause while it
	 * changes the message table and clears it when it has finished.
	 */
	class TTaskNotif extends TimerTask {
		private boolean pause = false;

		@Override
		public void run() {
			if (pause) return;
			
			checkRunStatus();
		}
		
		public void setPause(boolean pause) {
			this.pause = pause;
		}
	}
	
	/**
	 * Called from the timer thread: it reads the followed run and, when that run's status is
	 * final, hands the rest to the event thread. A run that is still active is fetched again from
	 * the service and the fresh copy replaces current_run, unless something else replaced it in
	 * the meantime. The status label is refreshed on the event thread after every tick.
	 */
	public void checkRunStatus() {
		try {
			MyHashMap selthread = tabuser_model.getRowAt(tabuser.getSelectedRow());
			if (selthread == null || selthread.getString("id").isEmpty())
				return;
			
			//Se non esiste current_run non controllo nulla
			final MyHashMap oldrun = current_run;
			// No run, an empty run, or a run map carrying an "error" key means there is nothing to
			// poll this tick.
			if (oldrun == null || oldrun.isEmpty() || oldrun.containsKey("error"))
				return;
			
			// A terminal status clears current_run first, so the next tick shows "Pronto" and
			// polls nothing. current_run and the tables are changed on the event thread, and only
			// while current_run is still the run read above.
			if (oldrun.getString("status").equalsIgnoreCase("cancelled") ||
				oldrun.getString("status").equalsIgnoreCase("incomplete")||
				oldrun.getString("status").equalsIgnoreCase("completed")) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (current_run != oldrun) return;
						//Annullata/Incompleta - Completata...
						current_run = null;
						
						taskchat = new TaskChat(null);
						taskchat.execute();
					}
				});
				
				return;
			} else if (oldrun.getString("status").equalsIgnoreCase("failed")) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (current_run != oldrun) return;
						current_run = null;
						
						// The error code and message of a failed run come from its last_error map;
						// without one, a generic failure box is shown.
						MyHashMap valerr = oldrun.getMyHashMap("last_error");
						if (valerr != null) {
							Globs.mexbox(context, "Attenzione", "Si è verificato un errore durante l'elaborazione della richiesta.\n\nCodice errore: " + valerr.getString("code") + "\nDescrizione: " + valerr.getString("message"), JOptionPane.ERROR_MESSAGE);
						} else
							Globs.mexbox(context, "Attenzione", "Si è verificato un errore non specificato durante l'elaborazione della richiesta.", JOptionPane.ERROR_MESSAGE);
					}
				});
				
				return;
			} else {
				//queued - requires_action - in_progress - cancelling - expired
				final MyHashMap newrun = openai_api.getRun(selthread.getString("id"), oldrun.getString("id"));
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (current_run == oldrun)
							current_run = newrun;
					}
				});
			}
		}  catch (Exception e) {
			Globs.gest_errore(context, e, true, false);
		} finally {
			// Runs on every path, including the early returns, so the label follows current_run;
			// after a final status it shows "Pronto" once the queued clear has run.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateRunStatus();
				}
			});
		}
	}
	
	/**
	 * Must run on the event thread. It maps the run status to a label and turns the spinner on
	 * only for queued, in_progress and cancelling; a missing or empty status counts as no run.
	 */
	private void updateRunStatus() {
		try {
			//Nessun run corrente
			if (current_run == null || current_run.isEmpty() || !current_run.containsKey("status") || Globs.checkNullEmpty(current_run.getString("status"))) {
				pnl_statorun.setText("Pronto");
				pnl_statorun.abilProgress(false);
			} else {
				//queued - requires_action - in_progress - cancelling - cancelled - failed - completed - incomplete - expired
				if (current_run.getString("status").equalsIgnoreCase("queued")) {
					pnl_statorun.setText("Analisi Richiesta...");
					pnl_statorun.abilProgress(true);
				} else if (current_run.getString("status").equalsIgnoreCase("in_progress")) {
					pnl_statorun.setText("Elaborazione della risposta...");
					pnl_statorun.abilProgress(true);
				} else if (current_run.getString("status").equalsIgnoreCase("requires_action")) {
					pnl_statorun.setText("Richiesta azione aggiuntiva.");
					pnl_statorun.abilProgress(false);
				} else if (current_run.getString("status").equalsIgnoreCase("cancelling")) {
					pnl_statorun.setText("Annullamento elaborazione...");
					pnl_statorun.abilProgress(true);
				} else if (current_run.getString("status").equalsIgnoreCase("cancelled")) {
					pnl_statorun.setText("Elaborazione annullata.");
					pnl_statorun.abilProgress(false);
				} else if (current_run.getString("status").equalsIgnoreCase("failed")) {
					pnl_statorun.setText("Elaborazione fallita.");
					pnl_statorun.abilProgress(false);
				} else if (current_run.getString("status").equalsIgnoreCase("completed")) {
					pnl_statorun.setText("Elaborazione completata.");
					pnl_statorun.abilProgress(false);
				} else if (current_run.getString("status").equalsIgnoreCase("incomplete")) {
					pnl_statorun.setText("Elaborazione incompleta.");
					pnl_statorun.abilProgress(false);
				} else if (current_run.getString("status").equalsIgnoreCase("expired")) {
					pnl_statorun.setText("Elaborazione scaduta.");
					pnl_statorun.abilProgress(false);
				} else {
					pnl_statorun.setText("Stato elaborazione sconosciuto.");
					pnl_statorun.abilProgress(false);
				}
			}
		} catch (Exception e) {
			Globs.gest_errore(context, e, true, false);
		}
	}
	
	/**
	 * A single text pane draws every conversation cell. rowcur records which row is being drawn so
	 * that paint can look up that row's usernewmex flag.
	 */
	class MyUserRenderer extends JTextPane implements TableCellRenderer { //Component - TableCellRenderer
		private static final long serialVersionUID = 1L;
		int rowcur = -1;
		Border border = BorderFactory.createLineBorder(Color.GREEN, 3);
		SimpleAttributeSet attr_text = null;
		SimpleAttributeSet attr_time = null;
		
		public MyUserRenderer() { //JTextPane
			attr_text = new SimpleAttributeSet();
			StyleConstants.setAlignment(attr_text, StyleConstants.ALIGN_LEFT);
			
			attr_time = new SimpleAttributeSet();
			StyleConstants.setAlignment(attr_time, StyleConstants.ALIGN_CENTER);
			StyleConstants.setItalic(attr_time, true);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			rowcur = row;
			
			// A null value returns the component unchanged, so the cell shows whatever text was
			// set for the previous cell.
			if (value == null) return this;
			
			setText((String)value);
			
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			
			return this;
		}
		
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			
			Graphics2D g2d = (Graphics2D)g;
			MyHashMap row = tabuser_model.getRowAt(rowcur);
			// Draws a red dot at the right edge when the row has usernewmex set. For a 200×20 cell
			// the dot is a 10-pixel circle at x=180, y=5, vertically centred.
			if (row.getBoolean("usernewmex")) {
				//Nuovo messaggio
				g2d.setColor(Color.decode("#FF0000"));
				g2d.fillOval(getWidth()-getHeight(), getHeight()/4, getHeight()/2, getHeight()/2);
			}
		}
	}
	
	/**
	 * Renders each message as HTML in a read-only editor pane, sets the row height to fit, and
	 * records a rectangle for each download link in the row's vett_tmpalleg list, which the mouse
	 * listeners use for the cursor and for downloads.
	 */
	class MyChatRenderer extends JEditorPane implements TableCellRenderer { //Component - TableCellRenderer
		private static final long serialVersionUID = 1L;
		int rowcur = -1;
		/**
		 * The plain and the selected borders are both 5 pixels wide, so selecting a row changes
		 * only its colour, not the space left for the content.
		 */
		Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		Border bordsel;
		
		public MyChatRenderer() { //JEditorPane
			bordsel = BorderFactory.createLineBorder(gc.vettcol.getColor("tabcol_colbd_gridcellfocus"), 5);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			rowcur = row;
			
			if (value == null) return this;
			
			//Elaboro il testo
			Color cellcolor = Color.white;
			String align = "left";
			// Messages with role "user" are right-aligned on a light green background; every other
			// role is left-aligned on white.
			if (((MyHashMap)value).getString("role").equalsIgnoreCase("user")) {
				align = "right";
				cellcolor = Color.decode("#99FFCC");
			}
			
			String text_orig = Globs.DEF_STRING;
			String text_dest = Globs.DEF_STRING; //Nel caso dei file/link vengono sostituiti...
			String strlink = "<a href=\"\">Scarica</a>";
			// created_at is in seconds and Date takes milliseconds, hence the multiplication by
			// 1000. If the message carries run_data, its status is appended to the date line.
			String strdate = "Data: " + dtf.format(new Date(((MyHashMap)value).getLong("created_at") * 1000));
			if (((MyHashMap)value).getMyHashMap("run_data") != null) {
				strdate = strdate.concat(" - Status:" + ((MyHashMap)value).getMyHashMap("run_data").getString("status"));
			}
			
			ArrayList<MyHashMap> vett_tmpalleg = null;
			if (((MyHashMap)value).getArrayList("content") != null) {
				ArrayList<MyHashMap> vett_mex = (ArrayList<MyHashMap>)((MyHashMap)value).getArrayList("content");
				for (int x = 0; x < vett_mex.size(); x++) {
					// Each text part replaces text_orig and text_dest, so the last text part is
					// the one shown, while link entries from every part add up in vett_tmpalleg.
					if (vett_mex.get(x).getString("type").equalsIgnoreCase("text")) {
						text_orig = vett_mex.get(x).getMyHashMap("text").getString("value");
						text_dest = text_orig;
						ArrayList<MyHashMap> vett_alleg = (ArrayList<MyHashMap>)vett_mex.get(x).getMyHashMap("text").getArrayList("annotations");
						if (vett_alleg == null || vett_alleg.isEmpty()) {
							text_dest = vett_mex.get(x).getMyHashMap("text").getString("value");
							continue;
						}
						
						//Esiste allegato...
						for (int numalg = 0; numalg < vett_alleg.size(); numalg++) {
							MyHashMap val_tmpalleg = new MyHashMap();
							
							val_tmpalleg.put("alleg_filename", vett_alleg.get(numalg).getString("text"));
							val_tmpalleg.put("alleg_fileid", vett_alleg.get(numalg).getMyHashMap("file_path").getString("file_id"));
							
							//Sostituzione nel messaggio del link con il testo "Scarica" da parte del componente
							if (vett_alleg.get(numalg).getInt("start_index").equals(Globs.DEF_INT) || vett_alleg.get(numalg).getInt("end_index").equals(Globs.DEF_INT)) {
								text_dest = text_dest.concat("<br><a href=\"\">(Scarica)</a>");
								//Posizioni generiche
								val_tmpalleg.put("alleg_posiniz", text_dest.length() + strdate.length() - "(Scarica)".length()); //Rappresentazione in rettangolo
								val_tmpalleg.put("alleg_posfine", text_dest.length() + strdate.length());
							} else {
								// The annotated substring is replaced by a "Scarica" link. The
								// offset is counted in rendered characters, so it adds the date
								// line's length plus one, because the date paragraph comes first.
								// With a 25-character date line and the substring at index 40,
								// iniz is 66 and fine is 74.
								String strfind = text_orig.substring(vett_alleg.get(numalg).getInt("start_index"), vett_alleg.get(numalg).getInt("end_index"));
								int iniz = text_dest.indexOf(strfind) + strdate.length() + 1;
								int fine = iniz + "Scarica".length() + 1;
								text_dest = text_dest.replace(strfind, strlink);
								val_tmpalleg.put("alleg_posiniz", iniz); //Rappresentazione in rettangolo
								val_tmpalleg.put("alleg_posfine", fine);
								
								//Alla prima posizione non tengo conto delle precedenti iterazioni (compresa quella corrente)
								if (numalg > 0) {
									// indexOf runs on text_dest, which already contains the tags
									// of earlier replacements, and those tags are not rendered.
									// Each earlier link therefore adds the 15 characters of the
									// empty anchor's tags: the second link is moved back by 15,
									// the third by 30.
									val_tmpalleg.put("alleg_posiniz", val_tmpalleg.getInt("alleg_posiniz") - ("<a href=\"\"></a>").length()*numalg);
									val_tmpalleg.put("alleg_posfine", val_tmpalleg.getInt("alleg_posfine") - ("<a href=\"\"></a>").length()*numalg);
								}
							}
							
							//Creo vettore allegati...
							if (vett_tmpalleg == null)
								vett_tmpalleg = new ArrayList<MyHashMap>();
							vett_tmpalleg.add(val_tmpalleg);
						}
					}
				}
			}
			
			// Newlines become HTML breaks only after the link offsets have been worked out; the
			// offsets are taken from the text before this step.
			text_dest = text_dest.replaceAll("\n", "<br>");
			
			String message = "<html><body>" +
								"<p style=\"text-align:center;\"><small><font face=\"Sans-Serif\">" + strdate + "</font></small></p>" +
								"<p style=\"text-align:" + align + ";padding:0px 5px 5px 5px;\"><font face=\"Sans-Serif\">" + text_dest + "</font></p>" +
								"</body>" +
							 "</html>";
			
			// The content type is set before setText so the string is parsed as HTML rather than
			// shown as markup.
			setEditable(false);
			setContentType("text/html");
			setText(message);
			setBackground(cellcolor);
			if (isSelected) {
				//Riga selezionata
				setBorder(bordsel);
			} else
				setBorder(border);
			
			//Imposto l'altezza delle righe...
			setSize(table.getColumnModel().getColumn(column).getWidth(), getPreferredSize().height);
			if (table.getRowHeight(row) < getPreferredSize().height)
				table.setRowHeight(row, getPreferredSize().height + table.getIntercellSpacing().height);
			
			// Link rectangles can be measured only once the HTML is laid out at the right size.
			// They are stored in the model's own row map, so the hover and click handlers read the
			// positions from the last paint.
			if (vett_tmpalleg != null) {
				for (int numalg = 0; numalg < vett_tmpalleg.size(); numalg++) {
					vett_tmpalleg.get(numalg).put("alleg_rect", getTextBounds(this, vett_tmpalleg.get(numalg).getInt("alleg_posiniz"), vett_tmpalleg.get(numalg).getInt("alleg_posfine")));
				}
				tabchat_model.vett.get(row).put("vett_tmpalleg", vett_tmpalleg);
			}
			
			return this;
		}
		
		/**
		 * Returns the box from the first character's bounds to the last one's, or null if an
		 * offset is 0, the pane is empty, or a character has no bounds. For r1 (10,40,7,15) and r2
		 * (60,40,7,15) the result is (10,40,57,15).
		 */
		public Rectangle getTextBounds(JEditorPane txt, int iniz, int fine) {
			if (iniz == 0 || fine == 0)
				return null;
			
			if (txt.getText().length() <= 0)
				return null;
		    
		    AccessibleContext actx = txt.getAccessibleContext();
		    if(actx == null)
		        return null;
		    
		    Rectangle r1 = actx.getAccessibleText().getCharacterBounds(iniz);
		    if (r1 == null)
		        return null;
		    
		    Rectangle r2 = actx.getAccessibleText().getCharacterBounds(fine);
		    if (r2 == null)
		        return null;
		    
		    return new Rectangle(r1.x, r1.y, r2.x + r2.width - r1.x, Math.max(r1.height, r2.height));
		}
		
		@Override
		public void paint(Graphics g) {
			super.paint(g);
		}
	}
	
	/**
	 * Model of the conversation list, backed by vett, a list of thread maps that TaskUser replaces
	 * wholesale. Column metadata lives in the table's lp, which init rewrites.
	 */
	class MyTabUserInputModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private MyTableInput TABLE = null;
		ArrayList<MyHashMap> vett = null;
		
		//Costruttore
		public MyTabUserInputModel(MyTableInput table) {
			TABLE = table;
			
			if (TABLE != null)
				table.setModel(this);  //Associa il model alla Table
		}
		
		/**
		 * Creates an empty row list and resets the single "Chat" column bound to key "id"; the
		 * structure-changed event rebuilds the columns, so widths must be applied again
		 * afterwards.
		 */
		public void init() {
			vett = new ArrayList<MyHashMap>();
			
			//Settaggio dei nomi dei campi
			TABLE.lp.LARGCOLS = new Integer[] {200};
			TABLE.lp.NAME_COLS = new String[] {"Chat"};
			TABLE.lp.DATA_COLS = new String[] {"id"};
			TABLE.lp.ABIL_COLS = new Boolean[] {false};
			TABLE.lp.ORDER_COLS = new Boolean[] {false};
			
			super.fireTableStructureChanged();
			
			sizeColumns(); //Setto la larghezza delle colonne...
		}
		
		/**
		 * Sizes and centres the frame from the columns and rows. With LARGFORM 0 and one 200-pixel
		 * column the width is 250. A width above the screen is cut to 80% of it, for example 1536
		 * on a 1920-pixel screen. With 16-pixel rows the height is 414 for 0 rows and 446 for 5,
		 * and stays 500 from 20 rows up.
		 */
		public void sizeDialog() {
			int fWidth = 500, fHeight = 500;
			
			//DIMENSIONO FORM IN BASE A LARGCOLS
			if (TABLE.lp.LARGFORM == 0) {
				fWidth = 0; //Somma delle larghezze di tutte le colonne
				
				for (int x = 0; x < TABLE.getColumnModel().getColumnCount(); x++)
					fWidth += TABLE.getColumnModel().getColumn(x).getWidth();
				
				fWidth = fWidth + 50;
			} else
				fWidth = TABLE.lp.LARGFORM;
			
			if (fWidth > risoluzione.width)
				fWidth = risoluzione.width - ((risoluzione.width * 20) / 100);
			
			//Calcolo altezza minima/altezza tabella con in base alle righe
			int tmp_fixheight = 350;
			
			//DIMENSIONO FORM IN BASE A ROWCOUNT
			if (TABLE.getRowCount() < 20) {
				if (TABLE.getRowCount() == 0)
					fHeight = tmp_fixheight + (TABLE.getRowHeight() * 4);
				else
					fHeight = tmp_fixheight + ((TABLE.getRowHeight() * (TABLE.getRowCount() + 1))); // + 1 = X Testata...
			}
			
			int x = (risoluzione.width - fWidth) / 2;
			int y = (risoluzione.height - fHeight) / 2;
			ChatAI.this.context.setBounds(x, y, fWidth, fHeight);
		}
		
		/**
		 * Fixes minimum, current and preferred width from LARGCOLS, which needs one entry per
		 * column in the column model.
		 */
		public void sizeColumns() {
			//Setto la larghezza delle colonne
			for (int x = 0; x < TABLE.getColumnModel().getColumnCount(); x++) {
				TABLE.getColumnModel().getColumn(x).setMinWidth(TABLE.lp.LARGCOLS[x]);
				TABLE.getColumnModel().getColumn(x).setWidth(TABLE.lp.LARGCOLS[x]);
				TABLE.getColumnModel().getColumn(x).setPreferredWidth(TABLE.lp.LARGCOLS[x]);
			}
		}
		
		public int getColumnCount() {
			return (TABLE.lp.NAME_COLS == null ? 0 : TABLE.lp.NAME_COLS.length);
		}
		
		public int getRowCount() {
			return (vett == null ? 0 : vett.size());
		}
		
		//Ritorna in base al nome del campo definito nel model l'indice reale sulla table
		public Integer getColIndexModel(String columnName) {
			int columnIndex = -1;
			columnIndex = findColumn(columnName);
			
			return columnIndex;
		}
		
		//Ritorna in base al nome del campo definito DATA_COLS, l'indice della colonna sulla table
		public Integer getColIndex(String columnName) {
			// Finds a column by its data key in DATA_COLS rather than by the header name; -1 if
			// none matches.
			int columnIndex = -1;
			for (int x = 0; x < TABLE.lp.DATA_COLS.length; x++) {
				if (TABLE.lp.DATA_COLS[x].equals(columnName)) {
					columnIndex = x;
					break;
				}
			}
			
			return columnIndex;
		}
		
		//Ritorna in base all'indice della colonna specificato il nome della colonna nel model (DATA_COLS)
		public String getColName(int columnIndex) {
			return TABLE.lp.DATA_COLS[columnIndex];
		}
		
		/**
		 * Reports the class of the first row's value for the column, or Object when there are no
		 * rows or the value is null; JTable uses it to pick a renderer.
		 */
		public Class getColumnClass(int columnIndex) {
			if (vett == null)
				return Object.class;
			else {
				if (vett.size() > 0 && vett.get(0).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
					if (vett.get(0).get(TABLE.lp.DATA_COLS[columnIndex]) != null)
						return vett.get(0).get(TABLE.lp.DATA_COLS[columnIndex]).getClass();
					else
						return Object.class;
				} else
					return Object.class;
			}
		}
		
		public String getColumnName(int columnIndex) {
			return TABLE.lp.NAME_COLS[columnIndex];
		}
		
		/**
		 * Indices outside the table are ignored; otherwise the cell is selected and scrolled into
		 * view.
		 */
		public void setSelectedCell(int row, int col, boolean focustable) {
			if (row < 0 || row >= TABLE.getRowCount()) return;
			if (col < 0 || col >= TABLE.getColumnCount()) return;
			
			if (focustable)
				TABLE.requestFocusInWindow();
			TABLE.setRowSelectionInterval(row, row);
			TABLE.setColumnSelectionInterval(col, col);
			
			TABLE.scrollRectToVisible(TABLE.getCellRect(row, col, false));
		}
		
		/**
		 * Searches case-insensitively, starting one row after the selection and wrapping around.
		 * With 5 rows and row 4 selected it starts at row 0, and it stops on the first match or
		 * after one full turn.
		 */
		public void searchText(String text) {
			if (TABLE.getRowCount() == 0)
				return;
			
			boolean trovato = false;
			int rowIndex = TABLE.getSelectedRow();
			
			//Cerco dalla riga successiva
			if (rowIndex == -1)
				rowIndex = 0;
			
			if ((rowIndex + 1) < TABLE.getRowCount())
				rowIndex++;
			else
				rowIndex = 0;
			
			int findrow = rowIndex;
			int findcol = 0;
		    
		    while (!trovato) {
		    	//Effettuo la ricerca in tutte le colonne...
		    	for (findcol = 0; findcol < TABLE.getColumnCount(); findcol++) {
					String strtable = String.valueOf(TABLE.getValueAt(findrow, findcol));
		    		if (strtable != null) {
			    		// Pattern.quote makes the typed text match literally, so characters such
			    		// as "." or "(" have no regex meaning.
			    		if (Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE).matcher(strtable).find()) {
			    			trovato = true;
						    break;
			    		}
					}
				}
		    	
		    	//Se trovato posiziono l'evidenziatore e esco...
		    	if (trovato) {
		    		setSelectedCell(findrow, findcol, false);
		    		return;
		    	}
		    	
		    	//Non trovato, prosegui la ricerca...
		    	findrow++;
			    
			    //Ritorno al primo record
			    if (findrow == TABLE.getRowCount()) 
			    	findrow = 0;
			    
			    //Ho fatto un giro completo e non ci sono stati riscontri col testo inserito...
			    if (findrow == rowIndex)
			    	return;
			}
		}
		
		/**
		 * Returns null for any index outside the list or when the list does not exist yet, which
		 * callers use to mean no conversation selected.
		 */
		public MyHashMap getRowAt(int rowIndex) {
			if (vett == null || rowIndex < 0 || rowIndex >= vett.size())
				return null;
			
			return vett.get(rowIndex);
		}
		
		/**
		 * Returns the stored value for the column's data key unchanged. An index outside the list
		 * gives Globs.DEF_STRING, and a missing key gives null.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			Object ret = null;
			if (rowIndex < 0 || rowIndex >= vett.size()) return Globs.DEF_STRING;
			
			if (vett.get(rowIndex).containsKey(TABLE.lp.DATA_COLS[columnIndex])) { //vett
				Object value = vett.get(rowIndex).get(TABLE.lp.DATA_COLS[columnIndex]);
				
				Integer int_val = 0;
				Double double_val = Globs.DEF_DOUBLE;
				String str_val = "";
				
				if (value != null) {
					ret = value;
					
					if (value instanceof Integer) {
						int_val = (Integer)value;
						str_val = String.valueOf(int_val);
						ret = int_val;
					}
					
					if (value instanceof Double) {
						double_val = (Double)value;
						str_val = String.valueOf(double_val);
						ret = double_val;
					}
					
					if (value instanceof String) {
						str_val = (String)value;
						ret = str_val;
					}
					
					ret = value;
				}
			}
			
			return ret;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (rowIndex < vett.size())
				vett.get(rowIndex).put(getColName(columnIndex), aValue);
			
			super.fireTableDataChanged();
			TABLE.requestFocusInWindow();
		}
		
		/**
		 * The whole list is rebuilt by a new TaskUser; forcenew true first clears the stored
		 * thread reference so a new conversation is created.
		 */
		public void addRows(String selthread, boolean forcenew) {
			taskuser = new TaskUser(selthread, forcenew);
			taskuser.execute();
		}
		
		/**
		 * New rows go to the top, at index 0.
		 */
		public void addRow(MyHashMap row) {
			if (vett == null || row == null)
				return;
			
			vett.add(0, row);

			super.fireTableRowsInserted(0, 0);
		}
		
		public void delRow(int rowIndex) {
			if (rowIndex < vett.size())
				vett.remove(rowIndex);
			
			super.fireTableRowsDeleted(rowIndex, rowIndex);
		}
		
		/**
		 * Replaces the list instead of clearing it, so a list a background task was holding is
		 * left untouched.
		 */
		public void delAllRow(boolean refresh) {
			vett = new ArrayList<MyHashMap>();
			
			if (refresh)
				super.fireTableDataChanged();
		}		
		
		/**
		 * Cells are editable only when their column has an editor.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (rowIndex < 0 || vett == null)
				return false;
			
			//Se non ha editor sarà comunque sola lettura...
			if (TABLE.getColumnModel().getColumn(columnIndex).getCellEditor() == null)
				return false;

			return true;
		}
	}
	
	/**
	 * Model of the message table. vett holds the raw message maps sorted oldest first, and the
	 * chat renderer writes link rectangles back into those maps.
	 */
	class MyTabChatInputModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private MyTableInput TABLE = null;
		ArrayList<MyHashMap> vett = null;
		/**
		 * Mirrors the has_more flag of the last fetch; the scroll listener loads older messages
		 * only while it is true.
		 */
		private boolean hasMoreRows = false;
		
		//Costruttore
		public MyTabChatInputModel(MyTableInput table) {
			TABLE = table;
			
			if (TABLE != null)
				table.setModel(this);  //Associa il model alla Table
		}
		
		public void init() {
			vett = new ArrayList<MyHashMap>();
			
			//Settaggio dei nomi dei campi
			TABLE.lp.LARGCOLS = new Integer[] {400};
			TABLE.lp.NAME_COLS = new String[] {"Messaggio"};
			TABLE.lp.DATA_COLS = new String[] {"mexcontent"};
			TABLE.lp.ABIL_COLS = new Boolean[] {false};
			TABLE.lp.ORDER_COLS = new Boolean[] {false};
			
			super.fireTableStructureChanged();
			
			sizeColumns(); //Setto la larghezza delle colonne...
			
			// Runs a full load for the selected conversation once the column is set up.
			addRows();
		}
		
		public void sizeDialog() {
			int fWidth = 500, fHeight = 500;
			
			//DIMENSIONO FORM IN BASE A LARGCOLS
			if (TABLE.lp.LARGFORM == 0) {
				fWidth = 0; //Somma delle larghezze di tutte le colonne
				
				for (int x = 0; x < TABLE.getColumnModel().getColumnCount(); x++)
					fWidth += TABLE.getColumnModel().getColumn(x).getWidth();
				
				fWidth = fWidth + 50;
			} else
				fWidth = TABLE.lp.LARGFORM;
			
			if (fWidth > risoluzione.width)
				fWidth = risoluzione.width - ((risoluzione.width * 20) / 100);
			
			//Calcolo altezza minima/altezza tabella con in base alle righe
			int tmp_fixheight = 350;
			
			//DIMENSIONO FORM IN BASE A ROWCOUNT
			if (TABLE.getRowCount() < 20) {
				if (TABLE.getRowCount() == 0)
					fHeight = tmp_fixheight + (TABLE.getRowHeight() * 4);
				else
					fHeight = tmp_fixheight + ((TABLE.getRowHeight() * (TABLE.getRowCount() + 1))); // + 1 = X Testata...
			}
			
			int x = (risoluzione.width - fWidth) / 2;
			int y = (risoluzione.height - fHeight) / 2;
			ChatAI.this.context.setBounds(x, y, fWidth, fHeight);
		}
		
		public void sizeColumns() {
			//Setto la larghezza delle colonne
			for (int x = 0; x < TABLE.getColumnModel().getColumnCount(); x++) {
				TABLE.getColumnModel().getColumn(x).setMinWidth(TABLE.lp.LARGCOLS[x]);
				TABLE.getColumnModel().getColumn(x).setWidth(TABLE.lp.LARGCOLS[x]);
				TABLE.getColumnModel().getColumn(x).setPreferredWidth(TABLE.lp.LARGCOLS[x]);
			}
		}
		
		public int getColumnCount() {
			return (TABLE.lp.NAME_COLS == null ? 0 : TABLE.lp.NAME_COLS.length);
		}
		
		public int getRowCount() {
			return (vett == null ? 0 : vett.size());
		}
		
		//Ritorna in base al nome del campo definito nel model l'indice reale sulla table
		public Integer getColIndexModel(String columnName) {
			int columnIndex = -1;
			columnIndex = findColumn(columnName);
			
			return columnIndex;
		}
		
		//Ritorna in base al nome del campo definito DATA_COLS, l'indice della colonna sulla table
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
		
		//Ritorna in base all'indice della colonna specificato il nome della colonna nel model (DATA_COLS)
		public String getColName(int columnIndex) {
			return TABLE.lp.DATA_COLS[columnIndex];
		}
		
		public Class getColumnClass(int columnIndex) {
			if (vett == null)
				return Object.class;
			else {
				if (vett.size() > 0 && vett.get(0).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
					if (vett.get(0).get(TABLE.lp.DATA_COLS[columnIndex]) != null)
						return vett.get(0).get(TABLE.lp.DATA_COLS[columnIndex]).getClass();
					else
						return Object.class;
				} else
					return Object.class;
			}
		}
		
		public String getColumnName(int columnIndex) {
			return TABLE.lp.NAME_COLS[columnIndex];
		}
		
		public void setSelectedCell(int row, int col, boolean focustable) {
			if (row < 0 || row >= TABLE.getRowCount()) return;
			if (col < 0 || col >= TABLE.getColumnCount()) return;
			
			if (focustable)
				TABLE.requestFocusInWindow();
			TABLE.setRowSelectionInterval(row, row);
			TABLE.setColumnSelectionInterval(col, col);
			
			// Scrolls only when the table returns a cell rectangle.
			Rectangle cellRect = TABLE.getCellRect(row, col, true);
			if (cellRect != null)
				TABLE.scrollRectToVisible(cellRect);
		}
		
		public void searchText(String text) {
			if (TABLE.getRowCount() == 0)
				return;
			
			boolean trovato = false;
			int rowIndex = TABLE.getSelectedRow();
			
			//Cerco dalla riga successiva
			if (rowIndex == -1)
				rowIndex = 0;
			
			if ((rowIndex + 1) < TABLE.getRowCount())
				rowIndex++;
			else
				rowIndex = 0;
			
			int findrow = rowIndex;
			int findcol = 0;
		    
		    while (!trovato) {
		    	//Effettuo la ricerca in tutte le colonne...
		    	for (findcol = 0; findcol < TABLE.getColumnCount(); findcol++) {
					String strtable = String.valueOf(TABLE.getValueAt(findrow, findcol));
		    		if (strtable != null) {
			    		// Because getValueAt returns the whole message map, the search matches
			    		// against that map's string form, so keys, ids and dates can match as well
			    		// as the text.
			    		if (Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE).matcher(strtable).find()) {
			    			trovato = true;
						    break;
			    		}
					}
				}
		    	
		    	//Se trovato posiziono l'evidenziatore e esco...
		    	if (trovato) {
		    		setSelectedCell(findrow, findcol, false);
		    		return;
		    	}
		    	
		    	//Non trovato, prosegui la ricerca...
		    	findrow++;
			    
			    //Ritorno al primo record
			    if (findrow == TABLE.getRowCount()) 
			    	findrow = 0;
			    
			    //Ho fatto un giro completo e non ci sono stati riscontri col testo inserito...
			    if (findrow == rowIndex)
			    	return;
			}
		}
		
		public MyHashMap getRowAt(int rowIndex) {
			if (vett == null || rowIndex < 0 || rowIndex >= vett.size())
				return null;
			
			return vett.get(rowIndex);
		}
		
		/**
		 * The single column's value is the whole message map, which MyChatRenderer casts back; an
		 * index outside the list gives null.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			MyHashMap ret = null;
			if (rowIndex < 0 || rowIndex >= vett.size()) return ret;
			
			//HashMap completa della chat
			ret = vett.get(rowIndex);
			
			return ret;
		}
		
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (rowIndex < vett.size())
				vett.get(rowIndex).put(getColName(columnIndex), aValue);
			
			super.fireTableDataChanged();
			TABLE.requestFocusInWindow();
		}
		
		/**
		 * Appends at the end, which is the newest position in ascending order; empty rows are
		 * ignored. TaskSendMex uses this to show a sent message at once without a reload.
		 */
		public void addRow(MyHashMap row, boolean refresh) {
			if (row == null || row.isEmpty())
				return;
			
			vett.add(row); //In append
			
			if (refresh)
				super.fireTableRowsInserted(vett.size()-1, vett.size()-1);
		}
		
		/**
		 * Starts a full reload; the TaskChat constructor clears the table before the fetch.
		 */
		public void addRows() {
			taskchat = new TaskChat(null);
			taskchat.execute();
		}
		
		/**
		 * With refresh false no event fires, so the caller must repaint or reload the table later.
		 */
		public void delRow(int rowIndex, boolean refresh) {
			if (rowIndex < vett.size())
				vett.remove(rowIndex);
			
			if (refresh)
				super.fireTableRowsDeleted(rowIndex, rowIndex);
		}
		
		public void delAllRow(boolean refresh) {
			vett = new ArrayList<MyHashMap>();
			
			if (refresh)
				super.fireTableDataChanged();
		}
		
		public void sethasMoreRows(boolean hasMoreRows) {
			this.hasMoreRows = hasMoreRows;
		}
		
		public boolean hasMoreRows() {
			return hasMoreRows;
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (rowIndex < 0 || vett == null)
				return false;
			
			//Se non ha editor sarà comunque sola lettura...
			if (TABLE.getColumnModel().getColumn(columnIndex).getCellEditor() == null)
				return false;

			return true;
		}
		
		/**
		 * True when the row's rectangle, translated into viewport coordinates, lies entirely
		 * inside the visible area; a table not placed in a viewport counts as fully visible.
		 */
		public boolean isRowVisible(int rowIndex) {
			if (!(TABLE.getParent() instanceof JViewport))
		        return true;
			
			JViewport viewport = (JViewport)(TABLE.getParent());
			Rectangle rect = TABLE.getCellRect(rowIndex, 0, true);
			rect.setLocation(rect.x - viewport.getViewPosition().x,rect.y - viewport.getViewPosition().y);
			
			return new Rectangle(viewport.getExtentSize()).contains(rect);
		}
	}
	
	/**
	 * Status strip showing the run text and, while processing, a spinning arc animated by its own
	 * Swing timer.
	 */
	class StatoRunPanel extends MyPanel {
		private static final long serialVersionUID = 1L;
		private int width = 200;
		private int height = 30;
		private int diametro = 50;
		private String text = Globs.DEF_STRING;
		private boolean abilProgress = false;
		private double angle;
		private double extent;
		private double angleDelta = -1.0;
		private double extentDelta = -5;
		private boolean flip = false;
		
		public StatoRunPanel() {
			super();
			
			// Set once from the starting height of 30: 30 × 0.75 = 22.5, cast to 22 pixels. It
			// does not follow later resizing.
			diametro = (int) (height * 0.75);
			
			// Every 10 ms the arc turns by -1° and its length changes by -5°. After 72 ticks the
			// length reaches -360, the start angle moves forward 360 and the length jumps to +360,
			// and 72 ticks later it reaches 0 and flips back, so each phase lasts 0.72 s. The
			// timer keeps repainting even while the arc is hidden.
			javax.swing.Timer timer = new javax.swing.Timer(10, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					angle += angleDelta;
					extent += extentDelta;
					if (Math.abs(extent) % 360.0 == 0) {
						angle -= extent;
						flip = !flip;  // Periodic change of direction
						if (flip) {
							extent = 360.0;
						} else {
							extent = 0.0;
						}
					}
					
					repaint();
				}
			});
			timer.start();
		}
		
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			
			Graphics2D g2d = (Graphics2D)g;
			
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			
			// Uses the actual size at each paint so the text stays centred. With height 50, font
			// height 16 and ascent 12, the baseline is (50-16)/2 + 12 = 29.
			width = this.getWidth();
			height = this.getHeight();
			
			int posx = width / 2;
			int posy = height / 2;
			
			if (!Globs.checkNullEmpty(text)) {
				g2d.setFont(gc.vettcol.getFont("tabcol_fontname_tbar"));
				int fonth = g2d.getFontMetrics().getHeight();
				int fontw = g2d.getFontMetrics().stringWidth(text);
				posx = posx - (fontw / 2);
				posy = ((height - fonth) / 2) + g2d.getFontMetrics().getAscent();
				
				int marginUD = 5;
				int marginLR = 10;
				
				g2d.setColor(gc.vettcol.getColor("tabcol_colbg_tbar"));

				g2d.drawString(text, posx, posy);
			}
			
			if (abilProgress) {
				// With text shown, the arc is drawn 10 pixels left of the text's start; without
				// text, it starts at the panel's centre.
				if (!Globs.checkNullEmpty(text))
					posx = (posx - diametro) - 10;
				
				posy = (height / 2) - (diametro / 2);
				
				Arc2D.Double arc = new Arc2D.Double(posx, posy, diametro, diametro, angle, extent, Arc2D.OPEN);
				BasicStroke stroke = new BasicStroke(5.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
				g2d.setStroke(stroke);
				
				g2d.setColor(gc.vettcol.getColor("tabcol_colbg_tbar"));

				g2d.draw(arc);
			}
		}
		
		public void abilProgress(boolean abilProgress) {
			this.abilProgress = abilProgress;
		}
		
		public void setText(String text) {
			this.text = text;
		}
	}
	
	/**
	 * Resolves the assistant and the single conversation, records it in the per-application
	 * settings, and fills the conversation list. It then starts message loading and, when a file
	 * analysis was started, the run to follow.
	 */
	class TaskUser extends SwingWorker<Object, Object> {
		private String ret = Globs.RET_OK;
		private String threadId = null;
		private boolean forcenew = false;
		private MyHashMap vett_threads = null;
		private MyHashMap vett_runs = null;
		
		/**
		 * Built on the event thread, where the progress panel is initialised before the background
		 * work starts.
		 */
		public TaskUser(String threadId, boolean forcenew) {
			this.threadId = threadId;
			this.forcenew = forcenew;
			
			progress.init(0, 100, 0, true);
		}
		
		@Override
		protected String doInBackground() {
			try {
				setMessage(1, "Caricamento conversazioni...");
				
				// The work runs on a separate thread so the cancel button can interrupt it while
				// doInBackground waits in join.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// A new chat blanks the stored thread id, column flag and file name
							// both in the stored settings and in the in-memory copy, so the
							// branches below create a new thread.
							if (forcenew) { //Nuova chat: azzero i riferimenti alla chat corrente
								MyHashMap values = new MyHashMap();
								values.put("parapps_pathfile", Globs.DEF_STRING);
								values.put("parapps_defcolric", Globs.DEF_INT);
								values.put("parapps_flusso", Globs.DEF_STRING);
								Parapps.setRecord(null, gl.applic, values);
								
								if (gl != null && gl.parapps != null) {
									gl.parapps.put("parapps_pathfile", Globs.DEF_STRING);
									gl.parapps.put("parapps_defcolric", Globs.DEF_INT);
									gl.parapps.put("parapps_flusso", Globs.DEF_STRING);
								}
							}
							
							//Controllo se l'assistente ha analisi dati o generico
							assist_analisi = false;
							if (params != null && !params.isEmpty() && params.get("alleg_fileblob") != null)
								assist_analisi = true;
							else if (gl != null && gl.parapps != null && !gl.parapps.getString("parapps_pathfile").isEmpty() && !gl.parapps.getInt("parapps_defcolric").equals(Globs.DEF_INT))
								assist_analisi = true;
							
							//Controllo se esiste l'id dell'assistente per l'applicazione in OpenAI - Eventualmente lo salvo in tabella
							//aziconf_openai_assistid1 - aziconf_openai_assistid2
							assistant_id = Globs.AZICONF.getString("aziconf_openai_assistid1");
							if (assist_analisi)
								assistant_id = Globs.AZICONF.getString("aziconf_openai_assistid2");
							
							//Recupero solo se manca...
							if (Globs.checkNullEmpty(assistant_id)) {
								MyHashMap vett_assist = null;
								
								setMessage(1, "Ricerca assistenti...");
								
								MyHashMap ret_assist = openai_api.getAssistant(null);
								if (ret_assist != null && !ret_assist.isEmpty()) {
									ArrayList<MyHashMap> tmpvett = (ArrayList<MyHashMap>)ret_assist.getArrayList("data");
									if (tmpvett != null && tmpvett.size() > 0) {
										// The loop does not stop on a match, so the last matching
										// assistant in the list wins. With three assistants where
										// the first and third qualify, the third is used.
										for (int x = 0; x < tmpvett.size(); x++) {
											ArrayList<MyHashMap> tmptools = (ArrayList<MyHashMap>)tmpvett.get(x).getArrayList("tools");
											
											if (assist_analisi) {
												//Per analisi dati
												if (tmptools != null && tmptools.size() > 0 && tmptools.get(0).getString("type").equalsIgnoreCase("code_interpreter")) {
													vett_assist = new MyHashMap();
													vett_assist.putAll(tmpvett.get(x));
												}
											} else {
												//Solo per generico...
												if (tmptools == null || tmptools.size() == 0) {
													vett_assist = new MyHashMap();
													vett_assist.putAll(tmpvett.get(x));
												}
											}
										}
									}
								}
								
								//Non trovato, creo...
								if (vett_assist == null || vett_assist.isEmpty()) {
									setMessage(1, "Creazione assistente...");
									if (assist_analisi) {
										vett_assist = openai_api.createAssistant(ASSIST2_MODEL, ASSIST2_NAME, ASSIST2_DESC, ASSIST2_INSTR, ASSIST2_TOOLS, null);
									} else {
										vett_assist = openai_api.createAssistant(ASSIST1_MODEL, ASSIST1_NAME, ASSIST1_DESC, ASSIST1_INSTR, ASSIST1_TOOLS, null);
									}
									
									if (vett_assist == null || vett_assist.isEmpty()) {
										ret = Globs.RET_ERROR;
										return;
									}
								}
								
								assistant_id = vett_assist.getString("id");
								if (Globs.checkNullEmpty(assistant_id)) {
									ret = Globs.RET_ERROR;
									return;
								}
								
								//Salvo l'id nella tabella configurazioni azienda...
								DatabaseActions tab = new DatabaseActions(context, Globs.DB.CONN_DBAZI, "aziconf", gl.applic, true, false, false);
								if (assist_analisi)
									tab.values.put("aziconf_openai_assistid2", assistant_id);
								else
									tab.values.put("aziconf_openai_assistid1", assistant_id);
								tab.where.put("aziconf_code", "0");
								boolean err_aziconf = tab.update();
								 
								if (err_aziconf) {
									if (assist_analisi)
										Globs.AZICONF.put("aziconf_openai_assistid2", assistant_id);
									else
										Globs.AZICONF.put("aziconf_openai_assistid1", assistant_id);
								}
							}
							
							// With a file, it is uploaded first, and the thread and its first run
							// are created in one call with a fixed request to analyse the
							// attachment. The file name goes into the metadata so a reopened
							// thread can still be recognised as an analysis.
							if (params != null && !params.isEmpty() && params.getFile("alleg_fileblob") != null) {
								setMessage(1, "Invio del file da analizzare all' assistente...");
								
								//Invio del file
								MyHashMap retfile = openai_api.uploadFile(params.getFile("alleg_fileblob"));
								if (retfile != null && !retfile.isEmpty() && !Globs.checkNullEmpty(retfile.getString("id"))) {
									//Creo la chat
									setMessage(1, "Creazione nuova chat...");
									
									MyHashMap metadata = new MyHashMap();
									metadata.put("application_name", Globs.APP_NAME);
									metadata.put("application_vers", Globs.APP_VERS);
									metadata.put("alleg_filename",  params.getFile("alleg_fileblob").getName());
									
									vett_runs = openai_api.createThreadAndRun(assistant_id, "Analizza il file in allegato.", retfile.getString("id"), metadata);
								}
							} else if (gl != null && gl.parapps != null && !gl.parapps.getString("parapps_pathfile").isEmpty()) {
								//Recupero la chat
								vett_threads = openai_api.getThread(gl.parapps.getString("parapps_pathfile"));
							} else {
								//Creo una nuova chat generica
								MyHashMap metadata = new MyHashMap();
								metadata.put("application_name", Globs.APP_NAME);
								metadata.put("application_vers", Globs.APP_VERS);
								
								vett_threads = openai_api.createThread(null, null, metadata);
							}
						} catch (Exception e) {
							Globs.gest_errore(context, e, true, true);
							ret = Globs.RET_ERROR;
						}
					}
				});

				// Cancel asks for confirmation. The listener removes itself before showing the box
				// so a second click cannot open another, then marks the progress cancelled and
				// interrupts the work thread.
				ActionListener al_annulla = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) { //btn_annulla
						if (progress.isCancel()) return;
						
						progress.btn_annulla.removeActionListener(this); //Questo prima di apparizione MessageBox Perchè riapriva l'evento
				
						Object[] opt = {"    Si    ", "    No    "};
						int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?", JOptionPane.WARNING_MESSAGE, JOptionPane.ERROR_MESSAGE, null, opt, opt[1]);
						if (retmsg != JOptionPane.YES_OPTION) return;

						ret = Globs.RET_CANCEL;
						progress.setCancel(true);
						t.interrupt();
					}
				};
				progress.btn_annulla.addActionListener(al_annulla);
				
				t.start();
				
				try {
					// join waits until the work thread ends even after a cancel; the cancel flag,
					// any error result, and empty results are then checked in that order.
					t.join();
				} catch (InterruptedException e) {
					return Globs.RET_CANCEL;
				} finally {
					progress.btn_annulla.removeActionListener(al_annulla);
				}
				
				if (progress.isCancel()) return Globs.RET_CANCEL;
				else if (ret.equals(Globs.RET_ERROR)) return ret;
				else if ((vett_threads == null || vett_threads.isEmpty()) &&
						 (vett_runs  == null || vett_runs.isEmpty())) 
					return Globs.RET_NODATA;
			
				// The list always holds exactly one conversation: it is replaced by a new list
				// before the single thread map is added.
				tabuser_model.vett = new ArrayList<MyHashMap>();
				
				//Se ho solo i run ricreo i threads in base ai runs per visualizzare gli stessi dati
				if (vett_runs != null && !vett_runs.isEmpty()) {
					// createThreadAndRun returns a run, not a thread, so a minimal thread map with
					// id, object type and created_at is built from the run's fields for the list.
					vett_threads = new MyHashMap();
					vett_threads.put("id", vett_runs.getString("thread_id"));
					vett_threads.put("object", "thread");
					vett_threads.put("created_at", vett_runs.getLong("created_at"));
				}
				
				// The thread id is saved to the application settings only when it differs from the
				// stored one, or when the in-memory settings are missing.
				if (gl == null || gl.parapps == null || !vett_threads.getString("id").equalsIgnoreCase(gl.parapps.getString("parapps_pathfile"))) {
					MyHashMap values = new MyHashMap();
					values.put("parapps_pathfile", vett_threads.getString("id"));
					
					// && binds tighter than ||, so this reads (a file was passed) or (the thread's
					// metadata has alleg_filename); in either case the column flag is set to 1,
					// and only a passed file also stores its name.
					if (params != null && !params.isEmpty() && params.getFile("alleg_fileblob") != null || vett_threads.getMyHashMap("metadata") != null && vett_threads.getMyHashMap("metadata").containsKey("alleg_filename")) {
						values.put("parapps_defcolric", 1);
						
						if (params != null && !params.isEmpty() && params.getFile("alleg_fileblob") != null)
							values.put("parapps_flusso", params.getFile("alleg_fileblob").getName());
					}
					
					Parapps.setRecord(null, gl.applic, values);
				}
				
				//Descrizione della chat
				if (params != null && !params.isEmpty() && params.getFile("alleg_fileblob") != null)
					vett_threads.put("desc", "Analisi file " + params.getFile("alleg_fileblob").getName() + " (Data inizio: " + dtf.format((long)vett_threads.getLong("created_at") * 1000) + ")");
				else if (gl != null && gl.parapps != null && !gl.parapps.getString("parapps_flusso").isEmpty())
					vett_threads.put("desc", "Analisi file " + gl.parapps.getString("parapps_flusso") + " (Data inizio: " + dtf.format((long)vett_threads.getLong("created_at") * 1000) + ")");
				else
					if (vett_threads.getMyHashMap("metadata") != null && vett_threads.getMyHashMap("metadata").containsKey("alleg_filename"))
						vett_threads.put("desc", "Analisi file " + vett_threads.getMyHashMap("metadata").getString("alleg_filename") + " (Data inizio: " + dtf.format((long)vett_threads.getLong("created_at") * 1000) + ")");
					else
						vett_threads.put("desc", gl.titolo + " (Data inizio: " + dtf.format((long)vett_threads.getLong("created_at") * 1000) + ")");
				
				tabuser_model.vett.add(vett_threads);
			} catch  (Exception e) {
				Globs.gest_errore(context, e, true, true);
				
				return Globs.RET_ERROR;
			}
			
			return Globs.RET_OK;
		}
		
		/**
		 * Runs on the event thread: it repaints the list and selects row 0 before starting
		 * TaskChat, because TaskChat's constructor reads the selected conversation.
		 */
		@Override
		protected void done() {
			setMessage(3, null);
			
			tabuser_model.fireTableDataChanged();
			tabuser_model.setSelectedCell(0, 0, true);
			
			try {
				String ret = (String) get();
				if (ret.equals(Globs.RET_OK)) {
					// When the file upload started a run, it becomes current_run and the label is
					// set at once; the polling timer follows it from then on.
					if (vett_runs != null && !vett_runs.isEmpty() && !vett_runs.getString("id").isEmpty() && vett_runs.getString("object").equalsIgnoreCase("thread.run")) {
						//Appena creata la chat se era creata da un allegato parto già con l'elaborazione...
						taskchat = new TaskChat(null);
						taskchat.execute();
						
						current_run = new MyHashMap();
						current_run.putAll(vett_runs);
						
						updateRunStatus();
					} else {
						//Ricarico la table
						taskchat = new TaskChat(null);
						taskchat.execute();
					}
				}
			} catch (InterruptedException e) {
				Globs.gest_errore(context, e, true, false);
			} catch (ExecutionException e) {
				Globs.gest_errore(context, e, true, false);
			} catch  (Exception e) {
				Globs.gest_errore(context, e, true, true);
			}
		}
		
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
	
	/**
	 * Loads one page of messages for the selected conversation, either replacing the table or, for
	 * paging, adding older messages, and updates the header with the count and whether more exist.
	 */
	class TaskChat extends SwingWorker<Object, Object> {
		private String ret = Globs.RET_OK;
		private String errmex = Globs.DEF_STRING;
		private String desc_row1 = Globs.DEF_STRING; //Riga descrizione thread #1
		private String desc_row2 = Globs.DEF_STRING; //Riga descrizione thread #2
		private MyHashMap mexparams = null;
		private MyHashMap selthread = null;
		private MyHashMap vett_mex = null;
		private int rowsadd = 0;
		
		/**
		 * Runs on the event thread: it reads the selection and sets the header text. A plain load
		 * clears the table now, while a paging load with before or after keeps the current rows.
		 */
		public TaskChat(MyHashMap mexparams) {
			super();
			
			this.mexparams = mexparams;
			if (this.mexparams == null)
				this.mexparams = new MyHashMap();
			
			selthread = tabuser_model.getRowAt(tabuser.getSelectedRow());
			if (selthread != null) {
				if (!selthread.getString("desc").isEmpty())
					desc_row1 = "Chat: " + selthread.getString("desc");
				else {
					if (!selthread.getString("id").isEmpty())
						desc_row1 = "Chat: " + selthread.getString("id");
					else
						desc_row1 = "Chat senza nome";
				}
			} else
				desc_row1 = "Nuova Chat";
			desc_row2 = "Caricamento messaggi...";
			
			//Svuoto la table
			//Eccetto quando a seguito di uno scrolling verso l'alto devo aggiungere dei record appresso
			if (!this.mexparams.containsKey("before") && !this.mexparams.containsKey("after"))
				tabchat_model.delAllRow(true);
			
			//Disegno le descrizioni sull'interfaccia
			lbl_destchat.setText("<html><center>" + desc_row1 + "<br><small>" + desc_row2 + "</small></center></html>");
			
			progress.init(0, 100, 0, true);
		}
		
		@Override
		protected String doInBackground() {
			try {
				setMessage(1, "Caricamento messaggi...");
				
				if (selthread == null || selthread.getString("id").isEmpty())
					return Globs.RET_NODATA;
				
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Descending order is the default, so a plain load returns the newest
							// page and "after" asks for older messages; the sort further down puts
							// them oldest first for display.
							if (!mexparams.containsKey("order")) //esiste in after - before - run_id - limit
								mexparams.put("order", "desc"); //asc | desc
							
							vett_mex = openai_api.getMessages(selthread.getString("id"), mexparams.getString("messageId"), mexparams.getString("limit"), mexparams.getString("order"), mexparams.getString("after"), mexparams.getString("before"), mexparams.getString("run_id"));
						} catch (Exception e) {
							errmex = e.getMessage();
							ret = Globs.RET_ERROR;
						}
					}
				});

				ActionListener al_annulla = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) { //btn_annulla
						if (progress.isCancel()) return;
						
						progress.btn_annulla.removeActionListener(this); //Questo prima di apparizione MessageBox Perchè riapriva l'evento
				
						Object[] opt = {"    Si    ", "    No    "};
						int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?", JOptionPane.WARNING_MESSAGE, JOptionPane.ERROR_MESSAGE, null, opt, opt[1]);
						if (retmsg != JOptionPane.YES_OPTION) return;

						ret = Globs.RET_CANCEL;
						progress.setCancel(true);
						t.interrupt();
					}
				};
				progress.btn_annulla.addActionListener(al_annulla);
				
				t.start();
				
				try {
					t.join();
				} catch (InterruptedException e) {
					return Globs.RET_CANCEL;
				} finally {
					progress.btn_annulla.removeActionListener(al_annulla);
				}
				
				if (progress.isCancel()) return Globs.RET_CANCEL;
				else if (ret.equals(Globs.RET_ERROR)) return ret;
				else if (vett_mex == null || vett_mex.isEmpty())
					return Globs.RET_NODATA;

				ArrayList<MyHashMap> vett_data = (ArrayList<MyHashMap>)vett_mex.getArrayList("data");
				
				//Se non ci sono dati impostati da inserire a video esco...
				if (vett_data == null || vett_data.isEmpty()) return Globs.RET_NODATA;
				
				// The model's list is changed on the event thread and the worker waits for it, so
				// the renderer and the sort never see a half-built list.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						//Nel caso di scrolling verso l'alto
						if (mexparams.containsKey("before") || mexparams.containsKey("after")) {
							if (tabchat_model.vett != null && vett_data != null) {
								//Accodo l'array sotto i dati correnti
								rowsadd = vett_data.size();
								tabchat_model.vett.addAll(vett_data);
							}
						} else {
							//Più bassa è la riga più recente...
							tabchat_model.vett = new ArrayList<MyHashMap>();
							
							if (vett_data != null)
								tabchat_model.vett.addAll(vett_data);
						}
						
						//Ordino i messaggi per data di creazione
						Collections.sort(tabchat_model.vett, new Comparator<MyHashMap>() {
							@Override
							public int compare(MyHashMap o1, MyHashMap o2) {
								return ((o1.getLong("created_at")).compareTo(o2.getLong("created_at")));
							}
						});
					}
				});
			} catch  (Exception e) {
				errmex = e.getMessage();
				
				return Globs.RET_ERROR;
			}
			
			return Globs.RET_OK;
		}
		
		@Override
		protected void done() {
			// Closes the progress panel and repaints the table before anything else, including on
			// error.
			setMessage(3, null);
			
			tabchat_model.fireTableDataChanged();
			
			try {
				String ret = (String) get();
				// Only RET_ERROR produces an error box; a cancelled load or an empty result just
				// updates the header.
				if (!ret.equals(Globs.RET_OK) && !ret.equals(Globs.RET_NODATA)) {
					if (ret.equals(Globs.RET_ERROR)) {
						Globs.gest_errore(context, errmex, true, true);
					}
				}
			} catch (InterruptedException e) {
				Globs.gest_errore(context, e, true, false);
			} catch (ExecutionException e) {
				Globs.gest_errore(context, e, true, false);
			} catch  (Exception e) {
				Globs.gest_errore(context, e, true, false);
			} finally {
				desc_row2 = tabchat.getRowCount() + " messaggi";
				// has_more is compared as the string "true"; any other value counts as all
				// messages loaded.
				if (vett_mex != null && vett_mex.containsKey("has_more") && vett_mex.getString("has_more").equals("true")) {
					tabchat_model.sethasMoreRows(true);
					desc_row2 = desc_row2.concat(" - Scorri all'inizio della chat per caricare i messaggi più vecchi");
				} else {
					tabchat_model.sethasMoreRows(false);
					if (tabchat_model.getRowCount() == 0)
						desc_row2 = desc_row2.concat(" - Ancora nessun messaggio");
					else
						desc_row2 = desc_row2.concat(" - Tutti i messaggi caricati");
				}
				
				//Disegno le descrizioni sull'interfaccia
				lbl_destchat.setText("<html><center>" + desc_row1 + "<br><small>" + desc_row2 + "</small></center></html>");
				if (selthread != null)
					lbl_destchat.setToolTipText("ID Thread: " + selthread.getString("id"));
				
				//Per il posizionamento sulla riga
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (!mexparams.containsKey("before") && !mexparams.containsKey("after"))
							tabchat_model.setSelectedCell(tabchat_model.getRowCount() - 1, 0, false);
						else
							tabchat_model.setSelectedCell(rowsadd, 0, false);
					}
				});
			}
		}
		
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
	
	/**
	 * Posts the typed message to the selected conversation and, if the service returned a message
	 * id, creates a run for it, which polling then follows.
	 */
	class TaskSendMex extends SwingWorker<Object, Object> {
		private String ret = Globs.RET_OK;
		private String errmex = "Errore generico.";
		private MyHashMap selthread = null;
		private MyHashMap runparams = null;
		private MyHashMap val_mex = null;
		private MyHashMap val_run = null;
		
		public TaskSendMex(MyHashMap runparams) {
			super();
			
			// The conversation is captured on the event thread when the task is built, so a
			// selection change during the send has no effect.
			selthread = tabuser_model.getRowAt(tabuser.getSelectedRow());
			this.runparams = runparams;
			
			progress.init(0, 100, 0, true);
		}
		
		@Override
		protected String doInBackground() {
			try {
				setMessage(1, "Invio messaggio...");
				
				if (runparams == null || runparams.isEmpty())
					return Globs.RET_ERROR;
				
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// A run is requested only after the message has an id; if sending
							// fails or returns no id, val_run stays null and no run is followed.
							val_mex = openai_api.sendMessage(selthread.getString("id"), txa_message.getText());
							if (val_mex != null && !val_mex.isEmpty() && !val_mex.getString("id").isEmpty()) {
								//Richiedo l'analisi al messaggio tramite il run
								val_run = openai_api.createRun(selthread.getString("id"), assistant_id, null, null);
							}
						}  catch (Exception e) {
							Globs.gest_errore(context, e, true, true);
							ret = Globs.RET_ERROR;
						}
					}
				});

				ActionListener al_annulla = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) { //btn_annulla
						if (progress.isCancel()) return;
						
						progress.btn_annulla.removeActionListener(this); //Questo prima di apparizione MessageBox Perchè riapriva l'evento
				
						Object[] opt = {"    Si    ", "    No    "};
						int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?", JOptionPane.WARNING_MESSAGE, JOptionPane.ERROR_MESSAGE, null, opt, opt[1]);
						if (retmsg != JOptionPane.YES_OPTION) return;

						ret = Globs.RET_CANCEL;
						progress.setCancel(true);
						t.interrupt();
					}
				};
				progress.btn_annulla.addActionListener(al_annulla);
				
				t.start();
				
				try {
					t.join();
				} catch (InterruptedException e) {
					return Globs.RET_CANCEL;
				} finally {
					progress.btn_annulla.removeActionListener(al_annulla);
				}
				
				if (progress.isCancel()) return Globs.RET_CANCEL;
				else if (ret.equals(Globs.RET_ERROR)) return ret;
			}  catch (Exception e) {
				errmex = e.getMessage();
				return Globs.RET_ERROR;
			}
			
			return Globs.RET_OK;
		}
		
		/**
		 * Runs on the event thread: the returned message is appended and shown at the bottom and
		 * the text area is cleared, then the new run becomes current_run and the label shows its
		 * first status.
		 */
		@Override
		protected void done() {
			setMessage(3, null);
			
			try {
				String ret = (String) get();
				if (ret.equals(Globs.RET_OK)) {
					//Se è andato a buon fine il messaggio è stato inviato
					if (val_mex != null && !val_mex.isEmpty() && !val_mex.getString("id").isEmpty() && val_mex.getString("object").equals("thread.message")) {
						//Aggiungo il messaggio alla table
						tabchat_model.addRow(val_mex, true);
						
						//Cancello tutto
						txa_message.setText(Globs.DEF_STRING);
						
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								tabchat_model.setSelectedCell(tabchat_model.getRowCount() - 1, 0, false);
							}
						});
					}
					
					//Stato del run
					if (val_run != null && !val_run.isEmpty() && !val_run.getString("id").isEmpty() && val_run.getString("object").equals("thread.run")) {
						current_run = new MyHashMap();
						current_run.putAll(val_run);
						
						updateRunStatus(); //Stampa status iniziale...
					}
				} else {
					Globs.mexbox(context, "Errore", errmex, JOptionPane.ERROR_MESSAGE);
				}
			} catch (InterruptedException e) {
				Globs.gest_errore(context, e, true, false);
			} catch (ExecutionException e) {
				Globs.gest_errore(context, e, true, false);
			}
		}
		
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
	
	/**
	 * Records from the microphone while the button is held, saves the sound to a WAV file,
	 * transcribes it, and appends the text to the message box.
	 */
	class TaskAudio extends SwingWorker<Object, Object> {
		private String ret = Globs.RET_OK;
		private String errmex = Globs.DEF_STRING;
		private String filename = Globs.DEF_STRING;
		private MyHashMap selthread = null;
		private MyHashMap retvalues = null;
		
		public TaskAudio() {
			super();
			
			selthread = tabuser_model.getRowAt(tabuser.getSelectedRow());
			// The file name is built from the current date and time plus ".wav".
			filename = Globs.getCurrDateTime(Globs.DATE_FILE3, Globs.TYPE_DATETIME, false) + ".wav";
			
			progress.init(0, 100, 0, true);
		}
		
		@Override
		protected String doInBackground() {
			File fileAudio = null;
			
			try {
				setMessage(1, "Ascolto in corso...");
				
				// 16 kHz, 16-bit, mono, signed little-endian PCM: 16000 samples × 2 bytes = 32000
				// bytes per second of recording.
				float sampleRate = 16000.0F;
				//8000,11025,16000,22050,44100
				int sampleBits = 16;
				//8,16
				int channels = 1;
				//1,2
				boolean signed = true;
				//true,false
				boolean bigEndian = false;
				//true,false
				AudioFormat audioformat = new AudioFormat(sampleRate, sampleBits, channels, signed, bigEndian);
				
				// If the system has no line for this format, the task ends with an error message
				// and nothing is recorded.
				DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioformat);
				//Ottiene e apre il canale per la registrazione audio
				if (!AudioSystem.isLineSupported(info)) {
					errmex = "La linea " + info + " non e'supportata.";
					return Globs.RET_ERROR;
				}
				
				target = (TargetDataLine) AudioSystem.getLine(info);
				target.open();
				target.start(); //Inizia a registrare audio
				// A release before the line was open has already cleared taskaudio; the line is
				// then stopped and closed here, so the recording below ends at once.
				synchronized (ChatAI.this) {
					if (taskaudio != this) {
						target.stop();
						target.close();
					}
				}
				
				fileAudio = new File(OpenAI.PATH_OPENAI_AUD + filename);
				// write keeps reading the line until it is stopped and closed, which happens when
				// the button is released, so the file holds the whole time the button was held.
				AudioSystem.write(new AudioInputStream(target), AudioFileFormat.Type.WAVE, fileAudio);
				
				if (!fileAudio.exists()) {
					errmex = "File audio non generato!";
					return Globs.RET_ERROR;
				}
				
				setMessage(1, "Elaborazione file audio in corso...");
				
				//Trasformo in testo quindi lo mando nella chat
				retvalues = openai_api.postTranscriptions(fileAudio);
			} catch (LineUnavailableException e) {
				errmex = "Impossibile aprire la linea: " + e;
				Globs.gest_errore(context, e, true, false);
				return Globs.RET_ERROR;
			}  catch (Exception e) {
				errmex = "Errore: " + e.getMessage();
				Globs.gest_errore(context, e, true, false);
				return Globs.RET_ERROR;
			} finally {
				// The temporary recording is deleted whether transcription worked or not.
				if (fileAudio != null)
					fileAudio.delete();
			}
		
			return Globs.RET_OK;
		}
		
		@Override
		protected void done() {
			setMessage(3, null);
			
			try {
				String ret = (String) get();
				// The transcribed text is appended after a space, or becomes the whole text when
				// the box is empty, and focus returns to the box for editing before sending.
				if (ret.equals(Globs.RET_OK)) {
					if (retvalues != null && !retvalues.isEmpty() && retvalues.containsKey("text")) {
						if (!txa_message.getText().isEmpty())
							txa_message.setText(txa_message.getText() + " " + retvalues.getString("text"));
						else
							txa_message.setText(retvalues.getString("text"));
						txa_message.requestFocusInWindow();
					}
				} else {
					Globs.mexbox(context, "Errore", errmex, JOptionPane.ERROR_MESSAGE);
				}
			} catch (InterruptedException e) {
				Globs.gest_errore(context, e, true, false);
			} catch (ExecutionException e) {
				Globs.gest_errore(context, e, true, false);
			}
		}
		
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
	
	/**
	 * Initialize the contents of the frame.
	 * @throws ParseException 
	 */
	private void initialize() throws ParseException {
		//Create this dialog form
		setTitle("Chat con AI");
		setResizable(true);
		// Builds the layout: a conversation list on the west (created hidden), and in the centre a
		// toolbar with search, the chat header, the message table, the progress panel and the
		// status strip, with the message entry row at the bottom.
		setBounds(100, 100, 500, 500);
		this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Globs.PATH_IMAGES + "icona_jcomet.png"));
		// Closing disposes the frame and cancels the polling timer.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// TOOLKIT_EXCLUDE keeps this frame usable while modal dialogs elsewhere in the application
		// are open.
		setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
		
		panel_total = new MyPanel(null, new BorderLayout(), null);
		getContentPane().add(panel_total);
		
		//USERLIST PANEL
		//PANEL ACTION
		//PANEL BUTTON LEFT
		//PANEL TABLE USERLIST
		
		int btn_width = 20;
		int btn_height = 20;
		
		// The conversation list panel, with its delete and settings buttons, is created hidden, so
		// the one-row list is not shown.
		MyPanel panel_userlist = new MyPanel(panel_total, "West", null, "Lista Chat"); //panel_userlist
		panel_userlist.setLayout( new BoxLayout( panel_userlist, BoxLayout.PAGE_AXIS));
		panel_userlist.setVisible(false);
		
		//PANEL ACTION
		MyPanel panel_useract = new MyPanel(panel_userlist, null, null, null); //panel_useract
		panel_useract.setLayout( new BoxLayout( panel_useract, BoxLayout.LINE_AXIS));
		
		//PANEL BUTTON LEFT
		MyPanel panel_useract1 = new MyPanel(panel_useract, null, new FlowLayout( FlowLayout.LEFT, 5, 5), null); //panel_useract1
		btn_chatdel = new MyButton(panel_useract1, btn_width, btn_height, "toolbar" + Globs.PATH_SEP + "delete_blu.png", null, "Elimina chat", 20);
		btn_chatopt = new MyButton(panel_useract1, btn_width, btn_height, "toolbar" + Globs.PATH_SEP + "settings_blu.png", null, "Impostazioni chat", 0);
		
		//PANEL TABLE USERLIST
		MyPanel panel_tabuser = new MyPanel(panel_userlist, null, new FlowLayout( FlowLayout.LEFT, 5, 5), null); //panel_tabuser
		panel_tabuser.setLayout( new BoxLayout( panel_tabuser, BoxLayout.PAGE_AXIS));
		
		// ----------------------------------------
		//Tabella User
		//TableInput
		ListParams lp_user = new ListParams(null);
		lp_user.LARGCOLS = new Integer[] {200};
		lp_user.NAME_COLS = new String[] {"Chat"};
		lp_user.DATA_COLS = new String[] {"id"};
		lp_user.ABIL_COLS = new Boolean[] {false};
		lp_user.ORDER_COLS = new Boolean[] {false};
		
		// Column metadata is given here and set again to the same values by tabuser_model.init,
		// which runs on the first showChat.
		tabuser = new MyTableInput(gl, gc, lp_user);
		tabuser.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		tabuser.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Both tables are built without a header because each has a single self-describing column.
		tabuser.setTableHeader(null);
		tabuser_model = new MyTabUserInputModel(tabuser);
		
		//Setto lo scroll
		JScrollPane panel_scroll2 = new JScrollPane(tabuser);
		panel_scroll2.setPreferredSize(new Dimension(200, 500));
		panel_tabuser.add(panel_scroll2);
		// ----------------------------------------
		
		//CHATLIST BORDERLAYOUT
		//PANEL NORTH
		//PANEL CENTER
		//PANEL SOUTH
		MyPanel panel_chatlist = new MyPanel(panel_total, "Center", new BorderLayout(), null);
		
		//PANEL NORTH
		MyPanel panel_north = new MyPanel(panel_chatlist, "North", null, null); //panel_north
		panel_north.setLayout( new BoxLayout( panel_north, BoxLayout.PAGE_AXIS));
		
		//PANEL TABCHAT
		//PANEL ACTIONS
		//PANEL DESTCHAT
		//PANEL STATORUN
		MyPanel panel_tabchat = new MyPanel(panel_chatlist, "Center", null, "Lista Messaggi"); //panel_tabchat
		panel_tabchat.setLayout( new BoxLayout( panel_tabchat, BoxLayout.PAGE_AXIS));
		
		//PANEL ACTIONS
		MyPanel panel_actions = new MyPanel(panel_tabchat, null, null, null); //panel_actions
		panel_actions.setLayout( new BoxLayout( panel_actions, BoxLayout.LINE_AXIS));
		
			//PANEL LEFT
			MyPanel panel_left = new MyPanel(panel_actions, null, new FlowLayout( FlowLayout.LEFT, 5, 5), null); //panel_left
			btn_chatnew = new MyButton(panel_left, btn_width, btn_height, "toolbar" + Globs.PATH_SEP + "nuovo_blu.png", null, "Nuova chat", 20);
			btn_elimina = new MyButton(panel_left, btn_width, btn_height, "toolbar" + Globs.PATH_SEP + "delete_blu.png", null, "Elimina messaggio", 20);
			btn_help = new MyButton(panel_left, btn_width, btn_height, "toolbar" + Globs.PATH_SEP + "help_blu.png", null, "Guida", 0);
		
			//PANEL CENTER
			MyPanel panel_center = new MyPanel(panel_actions, null, new FlowLayout( FlowLayout.CENTER, 5, 5), null); //panel_center
			
			MyPanel panel_ricerca = new MyPanel(panel_center, null, new FlowLayout( FlowLayout.CENTER, 5, 5), null); //panel_ricerca
			new MyLabel(panel_ricerca, 0, 0, "Ricerca nei messaggi", SwingConstants.LEFT, null);
			
			txt_ricerca = new MyTextField(panel_ricerca, 25, "W030", "Inserisci il testo da ricercare. (Per la ricerca di una data è necessario digitarla per intero Es."+("\"01/01/2000\"")+")");
			txt_ricerca.setName("txt_ricerca");
			btn_ricerca = new MyButton(panel_ricerca, btn_width-4, btn_height-4, "search_r.png", null, "Inizia Ricerca", 0);
			
			//PANEL RIGHT
			MyPanel panel_right = new MyPanel(panel_actions, null, new FlowLayout(FlowLayout.RIGHT, 5, 5), null); //panel_right
			btn_aggiorna = new MyButton(panel_right, btn_width, btn_height, "sync.png", null, "Aggiorna Messaggi", -20);
			
		//PANEL DESTCHAT
		MyPanel panel_destchat_root = new MyPanel(panel_tabchat, null, null, null); //panel_destchat_root
		panel_destchat_root.setLayout( new BoxLayout( panel_destchat_root, BoxLayout.PAGE_AXIS));
		
		panel_destchat_root.add(Box.createVerticalStrut(6));

		pnl_destchat = new MyPanel(panel_destchat_root, null, new FlowLayout(FlowLayout.CENTER, 5, 5), null); //pnl_destchat
		lbl_destchat = new MyLabel(pnl_destchat, 1, 0, "Chat", SwingConstants.CENTER, null);
		
		panel_destchat_root.add(Box.createVerticalStrut(6));

		// ----------------------------------------
		//Tabella Chat
		//TableInput
		ListParams lp_chat = new ListParams(null);
		lp_chat.LARGCOLS = new Integer[] {400};
		lp_chat.NAME_COLS = new String[] {"Messaggio"};
		lp_chat.DATA_COLS = new String[] {"mexcontent"};
		lp_chat.ABIL_COLS = new Boolean[] {false};
		lp_chat.ORDER_COLS = new Boolean[] {false};
		
		// The message table allows multiple selection, so several messages can be deleted at once.
		tabchat = new MyTableInput(gl, gc, lp_chat);
		tabchat.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		tabchat.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tabchat.setTableHeader(null);
		tabchat_model = new MyTabChatInputModel(tabchat);
		
		//Setto lo scroll
		JScrollPane panel_scroll = new JScrollPane(tabchat);
		panel_scroll.setPreferredSize(new Dimension(600, 400));
		panel_tabchat.add(panel_scroll);
		
		//ProgressPanel
		progress = new MyProgressPanel(panel_tabchat);
		
		//STATORUN
		GridBagLayout gbl = new GridBagLayout();
		// A single grid cell weighted 1 in both directions lets the status strip fill the row's
		// full width and its 50-pixel minimum height.
		gbl.columnWidths = null;
		gbl.rowHeights = new int[] {50};
		gbl.columnWeights = new double[]{1.0};
		gbl.rowWeights = new double[]{1.0};
		MyPanel panel_userstato = new MyPanel(panel_tabchat, null, gbl, null); //panel_userstato
		panel_userstato.setMaximumSize(new Dimension(3000, 200));
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.ipadx = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1.00;
		
		pnl_statorun = new StatoRunPanel();
		panel_userstato.add(pnl_statorun, gbc);
		// ----------------------------------------
		
		//MESSAGE
		MyPanel panel_message = new MyPanel(panel_chatlist, "South", new FlowLayout(FlowLayout.CENTER, 2, 2), "Nuovo Messaggio"); //panel_message
		// The audio button works as press-and-hold: the ChangeListener on its model starts
		// recording on press and stops it on release.
		btn_sendaud = new MyButton(panel_message, btn_width + 5, btn_height + 5, "microfono_blu.png", null, "Invia Audio", 0);
		txa_message = new MyTextArea(panel_message, 100, 5, 1023, "");
		txa_message.setControlloOrtografico(true);
		// Besides the click, Ctrl+Enter in the text area triggers this button through doClick.
		btn_sendmex = new MyButton(panel_message, btn_width + 10, btn_height + 10, "toolbar" + Globs.PATH_SEP + "arrow_1_dx_gialla.png", null, "Invia messaggio (CTRL + INVIO)", 0);
		// ----------------------------------------
	}
	
	/**
	 * Cancels the polling timer and its task and drops the references held by this frame.
	 */
	@Override
	public void finalize() {
		if (timer_notif != null)
			timer_notif.cancel();
		if (ttask_notif != null)
			ttask_notif.cancel();
		
		timer_notif = null;
		ttask_notif = null;
		
		context = null;
		conn = null;
		gl = null;
	}
}
