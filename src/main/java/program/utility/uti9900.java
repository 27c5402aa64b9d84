package program.utility;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.SwingConstants;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.generali.Utenti;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyClassLoader;
import program.globs.Pers_Form;
import program.globs.Popup_ConfMulti;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextField;
import program.vari.Main;

/**
 * Form that creates a company database named DBGEN_NAME + "_" + company code, builds its tables,
 * registers it in tabdbs and can link a user to it.
 */
public class uti9900 extends Application 
{
	private static final long serialVersionUID = 1L;
	private String progname = "uti9900";
	public Connection conn = null;
	/**
	 * Created at field initialisation, before the constructor, so settaeventi can hand it to
	 * baseform.
	 */
	private MyFocusListener focusListener = new MyFocusListener();
	
	private MyButton btn_elabora = null;
	public Pers_Form baseform = null;
	
	// costruttore classe: parametri = layer chiamante, argomenti di lancio
	public uti9900(Gest_Lancio gl, String args) 
	{
		this.gl = gl;
		
		// connessione al database
		conn = Globs.DB.CONN_DBGEN;
		// This is the shared general connection taken by reference, not opened here. If it is
		// null, the form closes at once.
		if (conn==null)
		{
			Globs.mexbox(this, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
			// disconnette il db prima di uscire dal programma
			finalize();
			return;
		}
		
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
		gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);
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
		
		// An empty company code stops the run before the password prompt and moves the focus back
		// to the field.
		if (txt_vett.get("azienda_code").getText().isEmpty())
		{
			Globs.mexbox(context, "Attenzione", "Codice azienda obbligatorio.", JOptionPane.WARNING_MESSAGE);
			baseform.setFocus(txt_vett.get("azienda_code"));
			return false;
		}
		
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

	/** Listener per tutti i pulsanti della barra degli strumenti */
	private class TBListener implements ActionListener
	{
		/**
		 * The utility button opens uti9410 as a dialog only while the user name field has focus.
		 * In every case the focus goes back to the component that had it.
		 */
		public void actionPerformed(ActionEvent event)
		{
			// PULSANTE DI UTILITA
			if (event.getSource() == baseform.getToolBar().btntb_progext)
			{
				// pulsante della gestione dati utente per la ricerca dell'utente
				if (getCompFocus()==(txt_vett.get("utenti_name"))) MyClassLoader.execPrg(context,"uti9410","",Gest_Lancio.VISMODE_DLG);
				
				// rimette il focus sul componente chiamante
				getCompFocus().requestFocusInWindow();
			}
			else 
			{
				// ESEGUE AZIONE DEL TOOLBAR
				baseform.getToolBar().esegui(context,conn,(JButton)event.getSource(),progname);
			}
		}
	}

	/*
	 * SETTA I LISTENER/EVENTI
	 */ 
	public void settaeventi()
	{
		// listener di focus per i campi del form base
		baseform.setDatiFocus(focusListener);
		
		// evento sul pulsante di selezione di un utente da collegare all'azienda
		btn_vett.get("utenti_name").addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event) 
				{
					txt_vett.get("utenti_name").requestFocusInWindow();
					
					// An empty map means nothing was selected. The field is overwritten only with
					// a non-empty name, and since it is not editable, this list is the only way to
					// fill it.
					HashMap<String,String> valoresel = Utenti.lista(gl.applic,"Lista utenti",null);
					
					// in caso di selezione: rimette il valore nel campo del form
					if (valoresel.size()!=0)
					{
						if (!valoresel.get("utenti_name").isEmpty()) txt_vett.get("utenti_name").setText(valoresel.get("utenti_name"));
					}
				}
			}
		);

		// EVENTO PULSANTE CONFERMA INTERROGAZIONE
		btn_elabora.addActionListener
		(
			new ActionListener()
			{
				// The data check comes first, so a missing code never triggers the password
				// dialog.
				public void actionPerformed(ActionEvent e) 
				{
					// controlla dati obbligatori form
					if (checkDati()==false) return;
					
					// evento per conferma operazione con password
					if (Popup_ConfMulti.showDialog(conn,progname,null)==false) return;
					
					elabora();
				}
			}
		);
	}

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
	
	// routine di elaborazione
	private void elabora()
	{
		// avvia thread per l'elaborazione
		class MyTask extends SwingWorker<Object, Object> 
		{
			/**
			 * Steps run in order and stop at the first failure with RET_ERROR. Whatever the
			 * earlier steps created stays in place.
			 */
			protected String doInBackground() 
	        {
	        	setMessage(2,"Attendere...");
	        	setMessage(1,"Inizio elaborazione...");
	        	
	        	try
	        	{
	        		DatabaseActions tab = null;
	        		
	        		// For example, code "01" gives a database name of DBGEN_NAME followed by
	        		// "_01".
	        		String dbname = Database.DBGEN_NAME+"_"+txt_vett.get("azienda_code").getText();
	        		// controlla se il dbdati dell'azienda esiste già
	        		if (Globs.DB.checkExistDB(dbname)==true)
	        		{
	        			Globs.mexbox(context,"Attenzione","Il codice azienda specificato esiste già!",JOptionPane.WARNING_MESSAGE);
	        			return Globs.RET_ERROR;
	        		}
	        		
	        		// controllo della licenza, se il controllo licenze è attivo
	        		if (Globs.LIC_CHECK)
	            	{
	        			setMessage(1,"Controllo licenza...");
	        			if (Globs.GESLIC.download_lic(txt_vett.get("azienda_ragpiva").getText(), txt_vett.get("licenze_numserial").getText())==false)
	        			{
	        				if (Globs.GESLIC.controlla_lic(txt_vett.get("azienda_ragpiva").getText(), txt_vett.get("licenze_numserial").getText())==false)
	            			{
	            				Globs.mexbox(context,"Attenzione","Licenza non presente nel database delle licenze o connessione internet assente!",JOptionPane.WARNING_MESSAGE);
	            				return Globs.RET_ERROR;
	            			}	
	        			}
	        			else
	        			{
	        				if (Globs.GESLIC.controlla_lic(txt_vett.get("azienda_ragpiva").getText(), txt_vett.get("licenze_numserial").getText())==false)
	        				{
	        					return Globs.RET_ERROR;
	        				}
	        			}	
	            	}
	        		
	        		setMessage(1,"Creazione database "+dbname+"...");
	        		// crea database azienda
	        		if (Globs.DB.creaDB(dbname)==false) return Globs.RET_ERROR;
	
	        		setMessage(1,"Creazione tabelle database aziendale...");
	        		// crea le tabelle dell'azienda
	        		if (Globs.DB.creaTabelle(dbname,null)==false) return Globs.RET_ERROR;
	        		
	        		// aggiunge l'azienda al database aziende
	    			tab = new DatabaseActions(context,Globs.DB.CONN_DBALL,dbname + "." + "azienda",progname);
	    			// Inside the new database the company row always has code "0". The code the
	    			// user typed survives only in the database name.
	    			tab.values.put("azienda_code", "0");
	    			tab.values.put("azienda_ragsoc", txt_vett.get("azienda_ragsoc").getText());
	    			tab.values.put("azienda_ragpiva", txt_vett.get("azienda_ragpiva").getText());
	    			tab.values.put("azienda_ragcf", txt_vett.get("azienda_ragcf").getText());
	    			// The first four characters of the current date-time in DATE_DBS format are
	    			// stored as the management year.
	    			tab.values.put("azienda_annogest", Globs.getCurrDateTime(Globs.DATE_DBS,Globs.TYPE_DATETIME,false).substring(0,4));
	    			tab.where.put("azienda_code", "0");
	        		tab.insert(Globs.DB_ALL);
	        		
	        		// inserisce l'azienda nel database generale
	    			tab = new DatabaseActions(context,conn,"tabdbs",progname);
	    			tab.values.put("tabdbs_name", dbname);
	    			tab.values.put("tabdbs_descript", txt_vett.get("azienda_ragsoc").getText());
	    			tab.values.put("tabdbs_type", Database.DBAZI);
	    			tab.values.put("tabdbs_version", Database.DBAZI_VERSION);
	    			tab.values.put("tabdbs_dateagg", Globs.getCurrDateTime(Globs.DATE_DBS,Globs.TYPE_DATETIME,false));
	    			tab.where.put("tabdbs_name", dbname);
	        		tab.insert(Globs.DB_ALL);
	        		
	        		// imposta il nome del database all'utente (se presente)
	        		if (!txt_vett.get("utenti_name").getText().isEmpty())
	        		{
	        			tab = new DatabaseActions(context,conn,"utenti",progname);
	        			tab.values.put("utenti_dbazienda", dbname);
	            		tab.where.put("utenti_name", txt_vett.get("utenti_name").getText());
	            		tab.update();
	        		}
	        	}
	        	catch (SQLException ex)
	        	{
	        		// Reported through gest_errore and turned into RET_ERROR, so done() shows no
	        		// success message.
	        		Globs.gest_errore(context,ex,true,true);
	        		return Globs.RET_ERROR;
	        	}
	    		
				return Globs.RET_OK;
	        }
	
	        /**
	         * The progress panel is closed and the button re-enabled before get(), so the button
	         * is usable again even when get() throws. Failures already showed their own message in
	         * doInBackground, so only RET_OK produces a box here.
	         */
	        protected void done() 
	        {
	        	try 
	        	{
	        		setMessage(3,null);
	        		btn_elabora.setEnabled(true);
	        		
	        		String ret = (String) get();
	        		if (ret.equals(Globs.RET_OK))
	        		{
	        			Globs.mexbox(context, "Informazione", "Elaborazione terminata con successo!", JOptionPane.INFORMATION_MESSAGE);
	        		}
	        	}
	        	catch (InterruptedException ignore)
	        	{
	        		ignore.printStackTrace();
	        		setMessage(2,null);
	        	}
	        	catch (ExecutionException ignore)
	        	{
	        		ignore.printStackTrace();
	        		setMessage(2,null);
	        	}
	        }
	        
	        /**
	         * Mode 0 is the end line, 1 a general message, 2 the waiting text, 3 closes the
	         * progress panel. Any other value does nothing.
	         */
	        public void setMessage(int mode,String str)
	    	{
	    		switch(mode)
	    		{
	    			// messaggio di fine elaborazione
	    			case 0 :
	    				baseform.progress.setmex(0,str);
	    			break;	
	    			// messaggio vario
	    			case 1 :
	    				baseform.progress.setmex(1,str);
	    			break;	
	    			// messaggio di attesa caricamento
	    			case 2 :
	    				baseform.progress.setmex(2,str);
	    			break;	
	    			// chiude la progress bar
	    			case 3 :
	    				baseform.progress.finish();
	    			break;	
	    		}
	    	}
		};
		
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
		
		MyTask task = new MyTask();
		MyRunnable myrun = new MyRunnable(task);
		// The worker starts after this method returns, so the button is disabled and the progress
		// panel set up before the first setMessage.
		SwingUtilities.invokeLater(myrun);
		
		btn_elabora.setEnabled(false);
		
		// setta il panel di progressbar della barra degli strumenti con alcune caratteristiche e attesa di messaggi
		baseform.progress.setCancelEnabled(false);	
		// Range 0 to 100. Cancel was disabled just above, so the run cannot be stopped from the
		// panel.
		baseform.progress.init(0, 100, 0, true);
	}
	
	/*
	 * INIZIALIZZA L'APPLICAZIONE
	 */ 
	public void initialize()
	{
		// imposta il layout del contenitore principale
		context.setLayout(new BoxLayout(context, BoxLayout.PAGE_AXIS));
		
		// crea il form base dell'applicazione
		baseform = new Pers_Form(context,conn,progname,this,new TBListener(),gl,false); 
		
		// spazio iniziale nel contenitore corpo
		baseform.panel_corpo.add(Box.createVerticalStrut(30));
			MyPanel panel_datilice = new MyPanel(baseform.panel_corpo,null,"Dati licenza");
			panel_datilice.setLayout(new BoxLayout(panel_datilice,BoxLayout.PAGE_AXIS));
				MyPanel panel_numserial = new MyPanel(panel_datilice,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
					new MyLabel(panel_numserial,1,15,"Numero di serie *",null,null);
					txt_vett.put("licenze_numserial", new MyTextField(panel_numserial,50,"W050","Inserire il numero di serie della licenza (Alfanumerico)."));
		
		MyPanel panel_datiazi = new MyPanel(baseform.panel_corpo,null,"Dati azienda");
		panel_datiazi.setLayout(new BoxLayout(panel_datiazi,BoxLayout.PAGE_AXIS));
			MyPanel panel_azicode = new MyPanel(panel_datiazi,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
				new MyLabel(panel_azicode,1,15,"Codice Azienda *",null,null);
				txt_vett.put("azienda_code", new MyTextField(panel_azicode,15,"W020","Inserire il codice dell'azienda (Numerico o Alfanumerico)."));
			MyPanel panel_aziragsoc = new MyPanel(panel_datiazi,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
				new MyLabel(panel_aziragsoc,1,15,"Ragione sociale",null,null);
				txt_vett.put("azienda_ragsoc", new MyTextField(panel_aziragsoc,60,"W120","Ragione sociale dell'azienda."));
			MyPanel panel_ragpiva = new MyPanel(panel_datiazi,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
				new MyLabel(panel_ragpiva,1,15,"Partita Iva *",null,null);
				txt_vett.put("azienda_ragpiva", new MyTextField(panel_ragpiva,10,"Z011",null));
				new MyLabel(panel_ragpiva,1,15,"Codice Fiscale",Integer.valueOf(SwingConstants.RIGHT),null);
				txt_vett.put("azienda_ragcf", new MyTextField(panel_ragpiva,16,">W016",null));

		MyPanel panel_datiutente = new MyPanel(baseform.panel_corpo,null,"Dati utente");
		panel_datiutente.setLayout(new BoxLayout(panel_datiutente,BoxLayout.PAGE_AXIS));
			MyPanel panel_username = new MyPanel(panel_datiutente,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
				new MyLabel(panel_username,1,15,"Nome Utente",null,null);
				txt_vett.put("utenti_name", new MyTextField(panel_username,20,"W020",null));
				btn_vett.put("utenti_name", new MyButton(panel_username,0,0,null,null,"Selezionare un utente per l'accesso alla nuova azienda.",10));
				// Filled only through the user list button.
				txt_vett.get("utenti_name").setEditable(false);
				
			pnl_vett.put("pnl_elabora", new MyPanel(baseform.panel_corpo,new FlowLayout(FlowLayout.CENTER, 5, 15),null));
				btn_elabora = new MyButton(pnl_vett.get("pnl_elabora"),1,14,"toolbar\\ok_verde.png","Elabora","Elabora le operazioni selezionate",0);
	}
	
	/** Routine eseguita quando l'applicazione viene chiusa. */
	public void finalize()
	{
		// controlla il pulsante di uscita, qualora sia disabilitato non effettuare la procedura di finalize
		if (baseform!=null && baseform.getToolBar().btntb_exit.isEnabled()==false) return;
		
		// Reached when the toolbar exit button is enabled or the form was never built; otherwise the form stays open.
		System.out.println("Uscita "+gl.applic);

		// dispose del dialog o remove del tabprog
		if (context.getTopLevelAncestor() instanceof JDialog)
		{
			((JDialog)context.getTopLevelAncestor()).dispose();
		}
		else
		{
			// Any top level that is not a JDialog or one of its subclasses is treated as a tab of
			// Main.tabprog.
			Main.tabprog.remove(context);
		}
		
		// The helpers are closed before the connection reference is released.
		if (gest_table!=null) gest_table.finalize();
		if (baseform!=null) baseform.getToolBar().finalize();
		
		// disconnette il database (connessione presa in carico come riferimento)
		Globs.DB.disconnetti(conn,false);
		
		// rilascia i riferimenti della procedura
		context = null;
		// After this the form holds no context or baseform and cannot be used again.
		baseform = null;
	}
}
