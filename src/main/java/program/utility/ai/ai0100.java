/*
 * Adds an application panel with a request text area, an "Elabora" button and a read-only result
 * area, opening its own database connection when created. Clicking the button opens the
 * program-wide ChatAI window kept in Main.chatai. MyTaskAI is a SwingWorker that disables the
 * input, calls OpenAI.getThread in the background and, on the event thread, writes the "response"
 * value or the error message into the result area before enabling the input again. finalize closes
 * the hosting dialog or tab and releases the connection.
 */
package program.utility.ai;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

import program.db.Database;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyProgressPanel;
import program.globs.componenti.MyTextArea;
import program.utility.ai.openai.OpenAI;
import program.vari.Main;

/**
 * The standard Application hooks (settacampi, checkChiavi, checkDati, scriviDB) are kept to a
 * minimum because the panel has no record of its own to load or save.
 */
public class ai0100 extends Application {

	private static final long serialVersionUID = 1L;
	class MyTaskAI extends SwingWorker<Object, Object> {
		private String errmex = Globs.DEF_STRING;
		private OpenAI openai_api = null;
		private MyHashMap retval = null;

		/**
		 * The constructor runs on the creating thread and disables the query area and button
		 * before any background work, so the user cannot start a second run.
		 */
		public MyTaskAI() {
			MyHashMap params = new MyHashMap();
			params.put("openai_apikey","YOUR_OPENAI_API_KEY");
			openai_api = new OpenAI(params);
			txa_vett.get("query").setEnabled(false);
			btn_vett.get("elabora").setEnabled(false);
			// A maximum of 0 sets up the progress panel with no real range; only text messages are
			// shown.
			progress.init(0,0,0,true);
		}

		@Override
		protected String doInBackground() {
			setMessage(2, "Attendere...");
			setMessage(1, "Inizio elaborazione...");
			Statement st = null;
			setMessage(1, "Invio richiesta in corso...");
			try {
				// On success, retval holds the returned map; done() reads its "response" entry.
				retval = openai_api.getThread("YOUR_THREAD_ID");
			} catch (SQLException e) {
				Globs.gest_errore(context, e, true, false);
				errmex = e.getMessage();
				// Each failure keeps the exception message in errmex so done() can show it in the
				// result area.
				return Globs.RET_ERROR;
			} catch (Exception e) {
				Globs.gest_errore(context, e, true, false);
				errmex = e.getMessage();
				return Globs.RET_ERROR;
			} finally {
				try {
					if (st != null) st.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return Globs.RET_OK;
		}

		@Override
		protected void done() {
			try {
				setMessage(4, null);
				Object ret = get();
				// get() returns what doInBackground returned, RET_OK or RET_ERROR.
				if (ret.equals(Globs.RET_OK)) {					
					if (retval != null) txa_vett.get("logtext").setText(retval.getString("response"));
					Globs.mexbox(context, "Informazione", "Elaborazione terminata con successo.", JOptionPane.INFORMATION_MESSAGE);
				} else {
					txa_vett.get("logtext").setText(errmex);
					Globs.mexbox(context, "Informazione", "Elaborazione terminata con errori.", JOptionPane.ERROR_MESSAGE);
				}
			} catch (InterruptedException e) {
				Globs.gest_errore(context, e, true, false);
			} catch (ExecutionException e) {
				Globs.gest_errore(context, e, true, false);
			} finally {
				// In finally, so the input is enabled again even when get() throws.
				txa_vett.get("query").setEnabled(true);
				btn_vett.get("elabora").setEnabled(true);
			}
		}

		/**
		 * Modes 0-2 set progress text lines, mode 3 parses str as the progress value and mode 4
		 * closes the progress display.
		 */
		public void setMessage(int mode, String str) {
			switch (mode) {
				case 0:
					progress.setmex(mode,str);
					break;
				case 1:
					progress.setmex(mode,str);
					break;
				case 2:
					progress.setmex(mode,str);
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

	private String progname = "ai0100";
	public Connection conn = null;
	public JScrollPane baseform = null;
	private MyProgressPanel progress = null;
	
	public ai0100(Gest_Lancio gl,String args) {
		// If the connection fails, finalize closes the window and the constructor stops before the
		// UI is built.
		conn = Globs.DB.connetti(null, Database.DBUSER, Database.DBPASS, true);
		if (conn == null) {
			Globs.mexbox(this, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
			finalize();
			return;
		}
		this.gl = gl;
		gc = new Gest_Color(gl.applic);
		initialize();
		gc.setComponents(this);
		settaeventi();
		settacampi(Globs.MODE_VIS,true);
	}
	
	@Override
	public void settaText(Component comp) {
	}
	
	@Override
	public void settaStato() {
		// Hands every component map to Gest_Lancio so it can set key and data state for this
		// panel.
		gl.setKeysData(gl.OPT_STATE,lbl_vett,txt_vett,txa_vett,btn_vett,cmb_vett,chk_vett,rad_vett,pnl_vett);
	}

	@Override
	public void settacampi(int openmode,boolean settaval) {
	}

	@Override
	public Boolean checkChiavi() {
		return true;
	}
	
	@Override
	public Boolean checkDati() {
		String msg = "Campo Obbligatorio";
		return true;
	}

	@Override
	public Boolean scriviDB() {
		boolean ret = false;
		return ret;
	}
	
	public void settaeventi() {
		// Creates the shared ChatAI window on first use and reuses it later; no attachment is
		// passed.
		btn_vett.get("elabora").addActionListener(new ActionListener() {
	      	public void actionPerformed(ActionEvent e) {
	      		MyHashMap params = new MyHashMap();
	      		params.put("alleg_fileblob",null);
	      		if (Main.chatai == null) Main.chatai = new ChatAI(new Gest_Lancio("ChatAI"));
	      		Main.chatai.showChat(params);
	  	    }
		});
	}
	
	class MyFocusListener implements FocusListener {
		public MyFocusListener() {
		}
		public void focusGained(FocusEvent event) {
		}
		public void focusLost(FocusEvent event) {
			// When a field loses focus, settaText is called with that component.
			settaText(event.getComponent());			
		}
	}

	public void initialize() {
	    // Everything goes in a scroll pane so the two 1000x250 areas can be reached in a smaller
	    // window.
	    context.setLayout(new BoxLayout(context,BoxLayout.PAGE_AXIS));
		baseform = new JScrollPane();
		baseform.getVerticalScrollBar().setUnitIncrement(16);
		MyPanel panel_corpotmp = new MyPanel(null,new FlowLayout(FlowLayout.CENTER,0,0),null);
		baseform.setViewportView(panel_corpotmp);
		MyPanel panel_corpo = new MyPanel(panel_corpotmp,null,null);
		panel_corpo.setLayout(new BoxLayout(panel_corpo,BoxLayout.PAGE_AXIS));
		panel_corpo.add(Box.createVerticalStrut(20));		
	    context.add(baseform);
	    MyPanel panel_query = new MyPanel(panel_corpo,null,"Richiesta");
	    panel_query.setLayout(new BoxLayout(panel_query,BoxLayout.PAGE_AXIS));
	    MyPanel panel_query1 = new MyPanel(panel_query,new FlowLayout(FlowLayout.LEFT,5,5),null);
	    txa_vett.put("query",new MyTextArea());
		JScrollPane scrollpane_query = new JScrollPane(txa_vett.get("query"));
		scrollpane_query.getVerticalScrollBar().setUnitIncrement(16);
	    scrollpane_query.setPreferredSize(new Dimension(1000,250));
	    panel_query1.add(scrollpane_query);
	    MyPanel panel_query2 = new MyPanel(panel_query,new FlowLayout(FlowLayout.CENTER,5,5),null);
	    btn_vett.put("elabora",new MyButton(panel_query2,1,20,"toolbar\\ok_verde.png","Elabora","Esegue la query impostata",0));
	    MyPanel panel_log = new MyPanel(panel_corpo,new FlowLayout(FlowLayout.LEFT,5,5),"Risultato elaborazione");
	    panel_log.setLayout(new BoxLayout(panel_log,BoxLayout.PAGE_AXIS));
		txa_vett.put("logtext",new MyTextArea());
		txa_vett.get("logtext").setEditable(false);
		JScrollPane scrollpane_log = new JScrollPane(txa_vett.get("logtext"));
		scrollpane_log.getVerticalScrollBar().setUnitIncrement(16);
		scrollpane_log.setPreferredSize(new Dimension(1000,250));
	    panel_log.add(scrollpane_log);
	    // The progress panel sits under the result area, where MyTaskAI reports its state.
	    progress = new MyProgressPanel(panel_log);
	}

	public void finalize() {
		// A panel hosted directly in a JDialog disposes that dialog; otherwise it is taken to be a
		// tab and removed from Main.tabprog.
		if (context.getTopLevelAncestor().getClass() == JDialog.class) {
			((JDialog) context.getTopLevelAncestor()).dispose();
		}
		else Main.tabprog.remove(context);
		// Runs in both cases, so the connection is released however the panel was hosted.
		Globs.DB.disconnetti(conn, false);
	}

}
