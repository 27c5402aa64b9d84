package program.utility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import program.db.Database;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.Popup_ConfMulti;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyProgressPanel;
import program.globs.componenti.MyTextArea;
import program.vari.Main;

/**
 * Utility form that runs the text typed in the "query" area as a single update statement on the
 * database, and appends the progress and outcome to the "logtext" area.
 */
public class uti9700 extends Application 
{
	private static final long serialVersionUID = 1L;
	private String progname = "uti9700";
	public Connection conn = null;
	public JScrollPane baseform = null;
	private MyProgressPanel progress = null;
	
	// costruttore classe: parametri = layer chiamante, argomenti di lancio
	public uti9700(Gest_Lancio gl, String args) 
	{
		// connessione diretta al databases di base
		conn = Globs.DB.connetti(null, Database.DBUSER,Database.DBPASS,true);
		// If the connection fails, the form closes and the constructor returns before gl, the
		// colours and any component are set.
		if (conn==null)
		{
			Globs.mexbox(this, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
			finalize();
			return;
		}

		this.gl = gl;
		
		// setta i colori del form
		gc = new Gest_Color(gl.applic);
		
		// crea il form base utilizzato dall'applicazione
		initialize();
		
		// setta i colori di tutti i componenti dell'applicazione
		gc.setComponents(this);
		
		// setta tutti i listener/eventi dell'applicazione
		settaeventi();
		
		// setta la gestione dei campi dell'applicazione
		settacampi(Globs.MODE_VIS, true);
		
	}
	
	/*
	 * (RICHIAMATA AL CAMBIO DI FUOCO DEL COMPONENTE)
	 * richiamata nel cambio di fuoco sui campi del form di gestione
	 */ 
	 public void settaText(Component comp)
	 {
	 }
    
	/*
	 * SETTA LO STATO DELL'APPLICAZIONE
	 */
	public void settaStato()
	{
		// settaggio variabile globale dello stato degli oggetti (variabile stato attuale)
		gl.setKeysData(Gest_Lancio.OPT_STATE, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);
	}
	
	/*
	 * SETTA I COMPONENTI AL TIPO DI NAVIGAZIONE/RICERCA SCELTA
	 */
	public void settacampi(int openmode, boolean settaval)
	{
	}
    
	/*
	 * esegue controlli primari per le chiavi del dbdati primario
	 */
	public Boolean checkChiavi()
	{
		return true;
	}
	
	/*
	 * CONTROLLA I DATI INSERITI NEI COMPONENTI DEL FORM
	 */
	public Boolean checkDati()
	{
		String msg = "Campo Obbligatorio";
		
		return true;
	}
    
	/*
	 * scrittura dati nel dbdati (nessuna scrittura per questa applicazione)
	 */
	public Boolean scriviDB()
	{
		boolean ret = false;
		
		return ret;
	}

	/*
	 * SETTA I LISTENER/EVENTI
	 */ 
	public void settaeventi()
	{
		// EVENTO PULSANTE CONFERMA OPERAIZONE
		btn_vett.get("elabora").addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					Object[] opt = { "    Si    ", "    No    " };
					// The default choice is opt[1] ("No"), so pressing Enter does not run the
					// query. Any answer other than index 0, including closing the box, returns
					// here.
					int retmsg = Globs.optbox(context,"Attenzione","<HTML><font color=red><strong>L'esecuzione di una query potrebbe causare una perdita di dati dal database.<BR>Si consiglia di procedere solo se autorizzati dall'assistenza dell'applicativo.</strong></font><BR><BR>Procedere comunque?</HTML>",JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null,opt,opt[1]);
					if (retmsg!=0) return;
					
					txa_vett.get("logtext").setText(Globs.DEF_STRING);
					
					// controllo conferma operazione con password
					if (Popup_ConfMulti.showDialog(conn,progname,null)==false) return;
					
					// The Shift state is read from the click event itself. Holding Shift while
					// clicking runs the statement on a separate connection opened with the root
					// credentials instead of conn.
					boolean root = false;
					// se SHIFT+PULSANTE segnala connessioni di tipo root al database
					if ((e.getModifiers() & ActionEvent.SHIFT_MASK) != 0) root = true;
					
					// avvia thread per l'elaborazione
					// NB. la SwingWorker può essere eseguita una sola volta.
					class MyTask extends SwingWorker<Object, Object> 
					{
						/**
						 * Kept for done(), which passes it to disconnetti together with conn_root.
						 */
						private boolean root = false;
						private Connection conn_root = null;
						
						public MyTask(boolean root) 
				        {
							this.root = root;
				        }  
						
						/**
						 * Runs off the event thread. It returns RET_OK or RET_ERROR, and done()
						 * compares the result with RET_OK.
						 */
						protected String doInBackground() 
				        {
				        	setMessage(3,"Attendere...");
				        	setMessage(0,"Inizio elaborazione...");
				
				        	Statement st = null;
				        	setMessage(0,"\nEsecuzione query in corso...");
				        	try
			        		{
				        		if (root==true)
				        		{
				        			// connessione al database in modalità root
				    	    		conn_root = Globs.DB.connetti(null, Database.DBUSER_ROOT,Database.DBPASS_ROOT,true);
				    	    		// The root connection is opened for each run and released only
				    	    		// in done().
				    	    		st = conn_root.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				        		}
				        		else
				        		{
				        			st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				        		}
				        		
				        		// esegue script query
					        	st.executeUpdate(txa_vett.get("query").getText());
			        		}
			        		catch (SQLException ex) 
							{
			        			// The error is written to the log and the worker returns normally,
			        			// so get() in done() yields RET_ERROR rather than throwing.
			        			setMessage(0,"\n\t\t------->\t *** errore: " + ex.getMessage());
								return Globs.RET_ERROR;
							} 
			        		finally
							{
				        		// chiude statement
				        		try {if (st!=null) st.close();} catch (SQLException s) {s.printStackTrace();}
							}
				        	
							return Globs.RET_OK;
				        }
				
				        /**
				         * Runs on the event thread once doInBackground ends. The finally block
				         * re-enables the query area and the button and shows the end message on
				         * every path, exceptions included.
				         */
				        protected void done() 
				        {
				        	try 
				        	{
				        		// When Shift was not held, conn_root is still null here.
				        		Globs.DB.disconnetti(conn_root, root);
				
				        		setMessage(4,null);
				        		if (get().equals(Globs.RET_OK))
				        		{
				        			setMessage(1, null);
				        		}
				        		else setMessage(2, null);
				        	}
				        	catch (InterruptedException ignore)
				        	{
				        		Globs.gest_errore(context, ignore, true,false);
				        		setMessage(2,null);
				        		return;
				        	}
				        	catch (ExecutionException ignore)
				        	{
				        		Globs.gest_errore(context, ignore, true,false);
				        		setMessage(2,null);
				        		return;
				        	}
				        	finally
				        	{
				        		txa_vett.get("query").setEnabled(true);
								btn_vett.get("elabora").setEnabled(true);
				        		Globs.mexbox(context, "Informazione", "Elaborazione terminata.", JOptionPane.INFORMATION_MESSAGE);
				        	}
				        }
				        
				        /**
				         * Mode 0 appends str to the log and the progress line, 1 and 2 append the
				         * fixed end texts, 3 shows a waiting text, 4 closes the progress panel.
				         * Any other value does nothing.
				         */
				        public void setMessage(int mode,String str)
				    	{
				    		if (!SwingUtilities.isEventDispatchThread())
				    		{
				    			final int m = mode;
				    			final String s = str;
				    			SwingUtilities.invokeLater(new Runnable() { public void run() { setMessage(m, s); } });
				    			return;
				    		}
				    		switch(mode)
				    		{
				    			// messaggio vario
				    			case 0 :
				    				txa_vett.get("logtext").setText(txa_vett.get("logtext").getText().concat(str));
				    				progress.setmex(1,str);
				    			break;	
				    			// messaggio di elaborazione terminata correttamente
				    			case 1 :
				    				txa_vett.get("logtext").setText(txa_vett.get("logtext").getText().concat("\nElaborazione terminata con successo."));
				    				progress.setmex(0,"Elaborazione terminata con successo.");
				    			break;	
				    			// messaggio di elaborazione interrotta per errore
				    			case 2 :
				    				txa_vett.get("logtext").setText(txa_vett.get("logtext").getText().concat("\nElaborazione terminata con errori."));
				    				progress.setmex(0,"Elaborazione terminata con errori.");
				    			break;	
				    			// messaggio di attesa caricamento
				    			case 3 :
				    				progress.setmex(2,str);
				    			break;	
				    			// chiude la progress bar
				    			case 4 :
				    				progress.finish();
				    			break;	
				    		}
				    	}
					};
					
					// A SwingWorker runs only once, so each click builds a new MyTask and starts
					// it through this wrapper.
					class MyRunnable implements Runnable
					{
						private MyTask task = null;
						
						// costruttore
						public MyRunnable(MyTask task) 
						{
							this.task = task;
						}
						@Override
						public void run() 
						{
							task.execute();
						}
					};
					
					MyTask task = new MyTask(root);
					MyRunnable myrun = new MyRunnable(task);
					// invokeLater queues execute() after this handler ends, so the controls below
					// are disabled and progress.init runs before the worker's first setMessage.
					SwingUtilities.invokeLater(myrun);
					
					txa_vett.get("query").setEnabled(false);
					btn_vett.get("elabora").setEnabled(false);
					
					// setta il panel di progressbar con alcune caratteristiche e attesa di messaggi
					progress.init(0, 0, 0, true);
				}
			}
		);
		
	}
	
//******** EVENTI DI DEFAULT RICHIESTI DALL'APPLICAZIONE	
	
	// listener applicazione
	class MyFocusListener implements FocusListener
	{
		 // quando un componente prende il focus
		 public void focusGained(FocusEvent event)
		 {
		 }
		 
		 // quando un componente perde il focus
		 public void focusLost(FocusEvent event)
		 {
			 // richiamato nel cambio di fuoco sui campi del form di gestione
			 settaText(event.getComponent());
			 
		 }
	}
//******** EVENTI DI DEFAULT RICHIESTI DALL'APPLICAZIONE
	
	/*
	 * INIZIALIZZA L'APPLICAZIONE
	 */ 
	public void initialize()
	{
		context.setLayout(new BoxLayout(context, BoxLayout.PAGE_AXIS));
		
		baseform = new JScrollPane();
		// Scrolls 16 pixels per wheel step instead of the default 1.
		baseform.getVerticalScrollBar().setUnitIncrement(16);
		// The centred FlowLayout keeps panel_corpo at its preferred width in the middle of the
		// scroll pane.
		MyPanel panel_corpotmp = new MyPanel(null,new FlowLayout(FlowLayout.CENTER,0,0),null);
		baseform.setViewportView(panel_corpotmp);
		MyPanel panel_corpo = new MyPanel(panel_corpotmp,null,null);
		panel_corpo.setLayout(new BoxLayout(panel_corpo,BoxLayout.PAGE_AXIS));
			panel_corpo.add(Box.createVerticalStrut(20));
		context.add(baseform);
		
		MyPanel panel_query = new MyPanel(panel_corpo,null,"Query MySQL");
		panel_query.setLayout(new BoxLayout(panel_query,BoxLayout.PAGE_AXIS));
			MyPanel panel_query1 = new MyPanel(panel_query,new FlowLayout(FlowLayout.LEFT,5,5),null);
				txa_vett.put("query", new MyTextArea());
				JScrollPane scrollpane_query = new JScrollPane(txa_vett.get("query"));
				scrollpane_query.getVerticalScrollBar().setUnitIncrement(16);
				scrollpane_query.setPreferredSize(new Dimension(1000,250));
				panel_query1.add(scrollpane_query);
			MyPanel panel_query2 = new MyPanel(panel_query,new FlowLayout(FlowLayout.CENTER,5,5),null);
				btn_vett.put("elabora", new MyButton(panel_query2,1,20,"toolbar\\ok_verde.png","Elabora","Esegue la query impostata",0));
		
		MyPanel panel_log = new MyPanel(panel_corpo,new FlowLayout(FlowLayout.LEFT,5,5),"Informazioni elaborazione");
		panel_log.setLayout(new BoxLayout(panel_log,BoxLayout.PAGE_AXIS));
			txa_vett.put("logtext", new MyTextArea());
			txa_vett.get("logtext").setEditable(false);
			JScrollPane scrollpane_log = new JScrollPane(txa_vett.get("logtext"));
			scrollpane_log.getVerticalScrollBar().setUnitIncrement(16);
			scrollpane_log.setPreferredSize(new Dimension(1000,250));
			panel_log.add(scrollpane_log);
			
			// The progress panel lives inside the log panel and must exist before the click
			// handler calls progress.init.
			progress = new MyProgressPanel(panel_log);
	}
	
	/** Routine eseguita quando l'applicazione viene chiusa. */
	public void finalize()
	{
		// Exact class comparison: only a plain JDialog is disposed; any other top-level container
		// is removed from Main.tabprog.
		if (context.getTopLevelAncestor().getClass()==JDialog.class ) ((JDialog)context.getTopLevelAncestor()).dispose();
		else Main.tabprog.remove(context);
		// Releases the connection opened in the constructor.
		Globs.DB.disconnetti(conn,false);
	}
}
