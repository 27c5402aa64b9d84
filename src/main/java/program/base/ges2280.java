/*
 * A Swing maintenance form for rows of the "valute" table: initialize builds a list (Gest_Table)
 * and a form (Gest_Form) with one key field and several data fields, all stored in the inherited
 * component maps. settacampi copies the selected list row into those fields, and settaStato
 * enables them according to the form's key and data state flags. Toolbar clicks reach TBListener,
 * which handles printing and searching itself and passes other buttons to the toolbar's esegui.
 * scriviDB either inserts one record or updates only the changed columns across several selected
 * rows. After each successful write it refreshes the values cached in Main.gv when the code
 * matches valconto or valcontro.
 */
package program.base;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import program.db.DatabaseActions;
import program.db.generali.Tabtit;
import program.db.generali.Valute;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Gest_Table;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.Popup_ConfMulti;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.vari.Main;

public class ges2280 extends Application {
    private static final long serialVersionUID = 1L;
    /**
     * Used as the program name for DatabaseActions and ListParams, and to build the print program
     * name in TBListener.
     */
    private String            progname	    = "ges2280";                 // nome del programma
    /**
     * Passed to both ListParams and DatabaseActions, so the list and the writes target the same
     * table.
     */
    private String tablename = "valute";

    /**
     * Taken from Globs.DB.CONN_DBGEN in the constructor; when it is null the form is never built.
     */
    public Connection conn = null;
    /**
     * One instance is shared by every data field, through baseform.setDatiFocus, and by the code
     * field.
     */
    private MyFocusListener focusListener = new MyFocusListener();
    public  Gest_Form       baseform       = null;

    private String esempio(){
    	return null ;
    }

	/**
	 * On a null connection it shows an error and returns before initialize, so baseform stays null
	 * and only the null guard in settacampi protects later calls. The order matters: initialize
	 * creates baseform and the fields that gc.setComponents, settaeventi and settacampi all read.
	 */
	public ges2280(Gest_Lancio awindow, String path) {
        conn = Globs.DB.CONN_DBGEN;
        if (conn == null) {
        	Globs.mexbox(context,"Errore","Errore nella connessione al Database!",JOptionPane.ERROR_MESSAGE);
        	return;
        }
        gl = awindow;
	    gc = new Gest_Color(awindow.applic);
	    initialize();
	    gc.setComponents(this);
	    settaeventi();
	    settacampi(Globs.MODE_VIS, true);
	}


	@Override
	public void settaText(Component component) {
	}

	@Override
	public void settaStato() {
		for (Map.Entry<String, MyLabel> entry : lbl_vett.entrySet()) {
			entry.getValue().setEnabled(baseform.stato_dati);
		}
		for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
			if(entry.getKey().equalsIgnoreCase("valute_code")) {
				entry.getValue().setEnabled(baseform.stato_keys);
			} else {
				entry.getValue().setEnabled(baseform.stato_dati);
			}
		}
		for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
			entry.getValue().setEnabled(baseform.stato_dati);
		}
		for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
			entry.getValue().setEnabled(baseform.stato_dati);
		}
		for (Map.Entry<String, MyButton> entry : btn_vett.entrySet()) {
			if(entry.getKey().equalsIgnoreCase("valute_code")) {
				entry.getValue().setEnabled(true);
			} else {
				entry.getValue().setEnabled(baseform.stato_dati);
			}
		}
		// Hands every component map, including combos, radios and panels not touched above, to the
		// launcher.
		gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);
	}

	@Override
	public void settacampi(int openmode, boolean settaval) {
		if(baseform == null) return;
    	boolean ret;
		// When setOpenMode returns false, the field contents are left as they are and only the
		// enabling is refreshed.
		ret = baseform.setOpenMode(openmode, settaval);
		if (ret == false) {
			settaStato();
			return;
		}

    	try {
			// With no selection getSelectedRow returns -1. A null row forces puli to true, which
			// clears every field.
			MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
			if(row == null) baseform.puli = true;
			// Txt
			for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
				if (baseform.puli == false) {
					entry.getValue().setText(row.getString(entry.getKey()));
				} else {
					entry.getValue().setText("");
    			}
			}
			// Cmb
			for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
				if (baseform.puli == false) {
	    			// Combos take the stored integer as a position in the list, so a stored value
	    			// of 2 selects the third item.
	    			entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
				} else {
					entry.getValue().setSelectedIndex(0);
    			}
			}
			// Chk
			for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
				if (baseform.puli == false) {
					entry.getValue().setSelected(row.getBoolean(entry.getKey()));
				} else {
					entry.getValue().setSelected(false);
    			}
    		}
			// Txa
			for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
				if (baseform.puli == false) {
	    			entry.getValue().setText(row.getString(entry.getKey()));
				} else {
					entry.getValue().setText("");
				}
	    	}
	    	settaText(null);
	    	settaStato();
    	} catch (Exception e) {
    		settaStato();
    		Globs.gest_errore(context,e,true, true);
    		return;
		}
	}


	@Override
	public Boolean checkChiavi() {
		ArrayList<String> val_keys;
    	if (txt_vett.get("valute_code").getText().trim().isEmpty()) {
    		Globs.mexbox(context,"Attenzione","Il Codice della Valuta non pu\u00f2 essere vuoto",JOptionPane.WARNING_MESSAGE);
    		txt_vett.get("valute_code").requestFocusInWindow();
    		return false;
		}
		val_keys = new ArrayList<String>();
		val_keys.add(txt_vett.get("valute_code").getText());
		baseform.getToolBar().esegui(this, conn, baseform.getToolBar().btntb_checknew, gest_table, val_keys);
		return true;
	}

	@Override
	public Boolean checkDati() {
		return true;
	}

	@Override
	public Boolean scriviDB() {
		boolean ret = false;
		DatabaseActions tab = new DatabaseActions(context, conn, tablename,  progname);
		// ---- Scrive Tabella
		tab.values.put("valute_code", txt_vett.get("valute_code").getText().trim());
		tab.values.put("valute_descript", txt_vett.get("valute_descript").getText().trim());
		tab.values.put("valute_note", txa_vett.get("valute_note").getText());
		tab.values.put("valute_moneta", txt_vett.get("valute_moneta").getText().trim());
		tab.values.put("valute_simbolo", txt_vett.get("valute_simbolo").getText().trim());
		tab.values.put("valute_cambioeur", txt_vett.get("valute_cambioeur").getDouble());
		tab.values.put("valute_decimali", txt_vett.get("valute_decimali").getInt());
		tab.values.put("valute_monetaue", chk_vett.get("valute_monetaue").isSelected());
		// A single-record write applies when creating, when duplicating, or when at most one list
		// row is selected.
		if (baseform.getToolBar().check_nuovo == true || baseform.getToolBar().check_duplica == true ||
			baseform.gest_table.getTable().getSelectedRowCount() <= 1) {
			// ---- macrostato = scrive nuovo oppure modifica oppure duplica un solo valore oppure seleziona un singolo valore nella lista
			tab.where.put("valute_code", txt_vett.get("valute_code").getText().trim());
			// The where key is set to the trimmed code before insert is called with Globs.DB_ALL.
			ret = tab.insert(Globs.DB_ALL);
	    	if(ret == true){
	    		// The comparison ignores case. Because it is an else-if, a code equal to both
	    		// valconto and valcontro refreshes only the valconto set.
	    		if(tab.where.getString("valute_code").equalsIgnoreCase(Main.gv.valconto)){
					Main.gv.desconto = tab.values.getString("valute_descript");
					Main.gv.sigconto = tab.values.getString("valute_moneta");
					Main.gv.smbconto = tab.values.getString("valute_simbolo");
					Main.gv.decconto = tab.values.getInt("valute_decimali");
					Main.gv.cmbconto = tab.values.getDouble("valute_cambioeur");
	    		} else if(tab.where.getString("valute_code").equalsIgnoreCase(Main.gv.valcontro)){
					Main.gv.descontro = tab.values.getString("valute_descript");
					Main.gv.sigcontro = tab.values.getString("valute_moneta");
					Main.gv.smbcontro = tab.values.getString("valute_simbolo");
					Main.gv.deccontro = tab.values.getInt("valute_decimali");
					Main.gv.cmbcontro = tab.values.getDouble("valute_cambioeur");
	    		}
			}
		} else {
			// seleziono almeno 2 record incluso il singolo puntato da modificare -- non faccio insert (non duplico) ma update
			MyHashMap changeval = null;
			boolean diverso = false;
			// riempio un MyHashMap con solo i valori che non sono uguali alla selezione
			MyHashMap oldvett = baseform.gest_table.getSelected();
			for (Map.Entry<String, Object> entry : oldvett.entrySet())  {
				diverso = false;
				if(tab.values.containsKey(entry.getKey()) && tab.values.get(entry.getKey()) != null){
					// nb il valore di ritorno di tab.values.get(entry.getKey()) puo' variare a seconda del tipo di campo
					if(tab.values.get(entry.getKey()) instanceof Boolean){
						if(entry.getValue() instanceof Boolean){
							diverso = !(tab.values.get(entry.getKey()).equals(entry.getValue()));
						} else if(entry.getValue() instanceof Integer){
							diverso = !(tab.values.get(entry.getKey()).equals(Globs.inttobool((int)entry.getValue())));
						}
					} else {
						// equals is type-sensitive, so an Integer form value never matches a Long
						// or Double stored value of the same number and is counted as changed.
						if(tab.values.get(entry.getKey()).equals(entry.getValue()) == false) diverso = true;
					}
				}
				if(diverso == true){
					if(changeval == null) changeval = new MyHashMap();
					changeval.put(entry.getKey(), tab.values.get(entry.getKey())); // aggiungo il valore in oggetto
				}
			}
			//
			if(changeval != null && changeval.isEmpty() == false){
				// recupero la denominazione in tabtit di ogni nome colonna
				ArrayList<MyHashMap> vett_tabtit = DatabaseActions.getArrayListFromRS(Tabtit.findtabtit("valute", null), null, false);
				String mex, strcol;
				String strchange = Globs.DEF_STRING;
				for (Map.Entry<String, Object> entry : changeval.entrySet())  {
					strcol = entry.getKey();
					if(vett_tabtit != null){
						for(int x=0;x < vett_tabtit.size(); x++){
							// For each changed column, the first matching title with a non-empty
							// description is used; otherwise the raw column name stays.
							if(vett_tabtit.get(x).getString("tabtit_namecol").equalsIgnoreCase(strcol)){
								if(vett_tabtit.get(x).getString("tabtit_descript").isEmpty() == false){
									strcol = vett_tabtit.get(x).getString("tabtit_descript");
									break;
								}
							}
						}
					}
					// For example, changing the symbol and the decimals adds two lines, each in
					// the form " - <title>".
					strchange += " - " + strcol + "\n";
				}
				mex  = "Campi da modificare: \n\n" + strchange + "\n";
				mex += "Confermi la modifica dei campi per tutti i record selezionati nella lista?";
				Object[] opt = {"    Si    ", "    No    "};
				// "No" is the default choice. Any result other than index 0, including closing the
				// box, aborts with false.
				int retmsg = Globs.optbox(context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE,
						                  JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
				if (retmsg != 0) return false;
				// confermo le opzioni
				if(!Popup_ConfMulti.showDialog(conn, gl.applic, null)) return false;
				//
				tab.values = new MyHashMap();
				tab.values.putAll(changeval); // setto i valori loro (dati cambiati)
				int[] selrows = baseform.gest_table.getTable().getSelectedRows();
				for (int numrow = 0; numrow < selrows.length; numrow++) {
					// Each row's key comes from the table model at that row's selected index.
					tab.where.put("valute_code", baseform.gest_table.getModel().getRowAt(selrows[numrow]).getString("valute_code"));
					ret = tab.update();
			    	if (ret) {
			    		// Only the cached fields whose column is present in changeval are
			    		// refreshed, so unchanged cached values are kept.
			    		if(tab.where.getString("valute_code").equalsIgnoreCase(Main.gv.valconto)){
							if(tab.values.containsKey("valute_descript")) Main.gv.desconto = tab.values.getString("valute_descript");
							if(tab.values.containsKey("valute_moneta")) Main.gv.sigconto = tab.values.getString("valute_moneta");
							if(tab.values.containsKey("valute_simbolo")) Main.gv.smbconto = tab.values.getString("valute_simbolo");
							if(tab.values.containsKey("valute_decimali")) Main.gv.decconto = tab.values.getInt("valute_decimali");
							if(tab.values.containsKey("valute_cambioeur")) Main.gv.cmbconto = tab.values.getDouble("valute_cambioeur");
			    		} else if(tab.where.getString("valute_code").equalsIgnoreCase(Main.gv.valcontro)){
							if(tab.values.containsKey("valute_descript")) Main.gv.descontro = tab.values.getString("valute_descript");
							if(tab.values.containsKey("valute_moneta")) Main.gv.sigcontro = tab.values.getString("valute_moneta");
							if(tab.values.containsKey("valute_simbolo")) Main.gv.smbcontro = tab.values.getString("valute_simbolo");
							if(tab.values.containsKey("valute_decimali")) Main.gv.deccontro = tab.values.getInt("valute_decimali");
							if(tab.values.containsKey("valute_cambioeur")) Main.gv.cmbcontro = tab.values.getDouble("valute_cambioeur");
			    		}
					} else{
						// A failed row is reported and the loop moves on to the next one. ret is
						// set to true after the loop in every case.
						Globs.mexbox(context, "Errore", "Errore modifica record!"+"\n\n"+"Codice: "+tab.where.getString("valute_code"), JOptionPane.INFORMATION_MESSAGE);
					}
				}
				ret = true;
			}else{
				// When nothing differs from the selected row, the user is told, nothing is
				// written, and the result counts as success.
				Globs.mexbox(context, "Attenzione", "Nessun campo modificato!", JOptionPane.INFORMATION_MESSAGE);
				ret = true;
			}
		}
		return ret;
	}

	// ---------------------------------------------------------------- //
	//  funzioni per il focus listener                                  //
	// ---------------------------------------------------------------- //

	class MyFocusListener implements FocusListener {
		public void focusGained(FocusEvent arg0) {}
		public void focusLost(FocusEvent arg0) { settaText(arg0.getComponent()); }
	}


	// ---------------------------------------------------------------- //
	//          comandi tasti della toolbar                             //
	// ---------------------------------------------------------------- //
	private class TBListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == baseform.getToolBar().btntb_progext) {
				// nessuna azione
			} else if (event.getSource() == baseform.getToolBar().btntb_print) {
			    // Printing works only in view mode. For "ges2280", substring(3) gives "2280", so
			    // the program launched as a dialog is "lis2280".
			    if (baseform.getOpenMode() == Globs.MODE_VIS) {
					MyClassLoader.execPrg(context, "lis" + progname.substring(3), "", Gest_Lancio.VISMODE_DLG);
			    }
			} else if (event.getSource() == baseform.getToolBar().btntb_findlist) {
				// An empty result map or an empty code means no choice was made, and the list is
				// left unchanged.
				HashMap<String, String> valoresel = Valute.lista(gl.applic, "Lista Valute", null);
				if (valoresel.size() == 0 || valoresel.get("valute_code").isEmpty()) return; // nessuna scelta
				// Single quotes are doubled before the code is placed into the filter, so A'B
				// becomes 'A''B'. The query is then run again in view mode.
				gest_table.DB_FILTRO = " @AND " + "valute_code = '" + valoresel.get("valute_code").replace("'", "''") +"'";
				gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
			} else {
				// Only Save passes the key list, so esegui can check whether the code already
				// exists; every other button passes null.
				ArrayList<String> val_keys = null;
				// per salva passo le chiavi per effettuare il check se non esistono
				if (event.getSource() == baseform.getToolBar().btntb_salva)  {
					val_keys = new ArrayList<String>();
					val_keys.add(txt_vett.get("valute_code").getText());
				}
				// The cast relies on every other source being a MyButton from the toolbar.
				baseform.getToolBar().esegui(ges2280.this, conn, (MyButton)event.getSource(), gest_table, val_keys);
			}
		}
	}

	@Override
	public void settaeventi() {
		baseform.setDatiFocus(this.focusListener);
		txt_vett.get("valute_code").addFocusListener(this.focusListener);
		txt_vett.get("valute_code").addKeyListener(
	    		new KeyAdapter() {
	    	         @Override
					public void keyReleased(KeyEvent e) {}
	    	         @Override
					public void keyTyped(KeyEvent e) {}
	    	         @Override
					public void keyPressed(KeyEvent e) {
	    	        	 if(e.getKeyCode() == KeyEvent.VK_ENTER) checkChiavi();
	    	   	}
	    });
	}

	@Override
	public void initialize() {
		ListParams lp = new ListParams(tablename);
	 	lp.PRG_NAME    = progname;
	 	lp.LARGCOLS    = new Integer[] {100, 400};
	 	lp.NAME_COLS   = new String[]  {"Codice", "Descrizione"};
	 	lp.DB_COLS     = new String[]  {"valute_code", "valute_descript"};
	 	lp.QUERY_COLS  = "*";
	 	lp.GROUPBY     = "";
	 	lp.ORDERBY     = " ORDER BY valute_code";
	 	//

		gest_table = new Gest_Table(context , conn , gl , lp , true);
		baseform = new Gest_Form(context, conn , new TBListener(), gest_table, gl);

		// campi keys
		MyPanel panel_keys1   = new MyPanel(baseform.panel_keys, new FlowLayout(FlowLayout.CENTER, 5, 15), null);
			new MyLabel(panel_keys1, 1, 22, "Codice della Valuta", null, null);
			// Each map key matches a column name; settacampi and scriviDB read the fields back by
			// these keys.
			txt_vett.put("valute_code", new MyTextField(panel_keys1, 12, "W010", null));

	 	//----------------------------------------------------------------------------------------------------------------------
		// dati
	    /// panel custom
	    MyPanel panel_panel1=new MyPanel(baseform.panel_corpo,null,"");
	    panel_panel1.setLayout(new BoxLayout(panel_panel1,BoxLayout.PAGE_AXIS));
		//
		MyPanel panel_descript = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 15), null);
			new MyLabel(panel_descript, 1, 30, "Descrizione", null, null);
			txt_vett.put("valute_descript", new MyTextField(panel_descript, 50, "W128", null));
		//
		MyPanel panel_siglamon = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
			new MyLabel(panel_siglamon, 1, 30, "Sigla Moneta", null, null);
			txt_vett.put("valute_moneta", new MyTextField(panel_siglamon, 10, "W005", null));
			new MyLabel(panel_siglamon, 1, 0, "Simbolo Moneta", null, null);
			txt_vett.put("valute_simbolo", new MyTextField(panel_siglamon, 5, "W002", null));
			chk_vett.put("valute_monetaue", new MyCheckBox(panel_siglamon, 1, 0, "Moneta dell' UE", false));
		//
		MyPanel panel_decimali = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
			new MyLabel(panel_decimali, 1, 30, "Decimali Valuta", null, null);
			txt_vett.put("valute_decimali", new MyTextField(panel_decimali, 5, "N001", null));
		//
		MyPanel panel_valcambio = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
			new MyLabel(panel_valcambio, 1, 30, "Valore di Cambio in base a EURO", null, null);
			txt_vett.put("valute_cambioeur", new MyTextField(panel_valcambio, 20, "N010.N010", null));
		//
		/// panel custom
		MyPanel panel_note = new MyPanel(baseform.panel_corpo, new FlowLayout(FlowLayout.CENTER, 5, 5), "Annotazioni");
			txa_vett.put("valute_note", new MyTextArea(panel_note, 60, 4, 60, 4, ""));
			// Spell checking is enabled only on the note area.
			txa_vett.get("valute_note").setControlloOrtografico(true);

		// campo che riceve il fuoco all'avvio
		baseform.setFirstKeyFocus(txt_vett.get("valute_code"));
	}

	@Override
	public void finalize() { // quando si chiude l'applicazione
	 	if (baseform.getToolBar().btntb_exit.isEnabled() == true) {
	 		if (context.getTopLevelAncestor().getClass() == JDialog.class)
	 	    	((JDialog) context.getTopLevelAncestor()).dispose();
	 	    else
	 	    	Main.tabprog.remove(context);
	 		System.out.println("Uscita "+gl.applic); // debug
	 		// Runs after the window is disposed or the tab is removed, letting the form release
	 		// its own resources.
	 		if (baseform != null) baseform.finalize();
	 		}
	}
}
