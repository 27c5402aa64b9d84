/*
 * Maintenance form for the ecommercecorr table, whose rows link a key of account type, account
 * code, table name and internal code to an external code, a description and three alternative
 * codes. The constructor opens a connection and calls initialize, which builds the list
 * parameters, the Gest_Table grid, the Gest_Form and every input, registering each in the
 * inherited maps under the table name plus a column suffix. It then applies colours, wires
 * listeners in settaeventi and opens in view mode through settacampi. settacampi copies the
 * selected grid row into the inputs and settaStato enables key or data inputs from the form flags.
 * checkChiavi, checkDati and scriviDB validate and write, while TBListener routes toolbar buttons.
 */
package program.ecommerce;

import java.awt.Component;
import java.awt.Dimension;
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

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import program.base.GlobsBase;
import program.db.Database;
import program.db.DatabaseActions;
import program.ecommerce.db.Ecommercecorr;
import program.ecommerce.myshop.db.Myshopacc;
import program.globs.Application;
import program.globs.ConvColumn;
import program.globs.Gest_Color;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Gest_Table;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.vari.Main;

/**
 * Screen class; every method reads the component maps and baseform, so initialize has to run
 * before any other instance method.
 */
public class ecom0200 extends Application {

	private static final long serialVersionUID = 1L;
	/**
	 * Program name passed to ListParams and DatabaseActions.
	 */
	private String progname = "ecom0200";
	/**
	 * Table name used as the prefix of every map key and column name, e.g.
	 * "ecommercecorr_codeacc".
	 */
	private String tablename = "ecommercecorr";
	/**
	 * Connection opened in the constructor and closed in finalize; null when the connection
	 * failed.
	 */
	public Connection conn = null;
	/**
	 * One shared focus listener, added to the data fields through baseform and to each key input,
	 * so any focus loss ends in settaText.
	 */
	private MyFocusListener focusListener = new MyFocusListener();
	
	/**
	 * Stays null until initialize runs, and stays null if the connection fails; settacampi returns
	 * at once in that case.
	 */
	public Gest_Form baseform = null;

	/**
	 * Always returns null.
	 */
	private String esempio() {
		return null;
	}
	
	/**
	 * Costruttore
	 */
	public ecom0200(Gest_Lancio gl, String args) {

		// connessione
		this.conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
		// On a failed connection the constructor returns after the message, so gl, gc and baseform
		// are never set and no form is built.
		if(this.conn == null) {
			Globs.mexbox(context, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
			return;
		}

		this.gl = gl;

		gc = new Gest_Color(gl.applic);

		// Must run before gc.setComponents, settaeventi and settacampi, because those read the
		// component maps and baseform that it fills.
		this.initialize();
		
		// setta i colori
		gc.setComponents(this);
		
		// setta i listeners
		this.settaeventi();
		
		// setta apertura form
		this.settacampi(Globs.MODE_VIS, true);
	}

	/**
	 * Codice che valorizza i testi derivati dalle chiavi primarie
	 * 
	 * @param comp - componente
	 */
	public void settaText(Component comp) {
		
		// account
		if(comp == null || (comp.equals(txt_vett.get(tablename + "_codeacc")) && 
				txt_vett.get(tablename + "_codeacc").isTextChanged())) {
			// With comp null the account label is refreshed unconditionally, as after a row load;
			// otherwise it is refreshed only when the focus-losing component is the account code
			// field and its text changed, so leaving other fields causes no lookup.
			Myshopacc.findrecord_obj(conn, txt_vett.get(tablename + "_codeacc"), lbl_vett.get(tablename + "_codeacc"), null);
		}
	}

	/**
	 * Controlla se la chiave e' valida abilitando e disabilitando gli oggetti di ogni stato
	 */
	public void settaStato() {
		
		// labels
		for(Map.Entry<String, MyLabel> entry: lbl_vett.entrySet()) {
			// Labels follow stato_dati and have no key exception.
			entry.getValue().setEnabled(baseform.stato_dati);
		}

		// textfields
		for(Map.Entry<String, MyTextField> entry: txt_vett.entrySet()) {
			// The three key text fields (account code, table name, internal code) follow
			// stato_keys, so they can only be edited while a key is being entered; every other
			// text field follows stato_dati.
			if(entry.getKey().equalsIgnoreCase(tablename + "_codeacc")) {
				entry.getValue().setEnabled(baseform.stato_keys);
			}
			else if(entry.getKey().equalsIgnoreCase(tablename + "_codetab")) {
				entry.getValue().setEnabled(baseform.stato_keys);
			}
			else if(entry.getKey().equalsIgnoreCase(tablename + "_codeint")) {
				entry.getValue().setEnabled(baseform.stato_keys);
			}
			else {
				entry.getValue().setEnabled(baseform.stato_dati);
			}
		}

		// checkbox
		for(Map.Entry<String, MyCheckBox> entry: chk_vett.entrySet()) {
			entry.getValue().setEnabled(baseform.stato_dati);
		}

		// combobox
		for(Map.Entry<String, MyComboBox> entry: cmb_vett.entrySet()) {
			// The account type combo is the fourth key part, so it follows stato_keys like the key
			// text fields.
			if(entry.getKey().equalsIgnoreCase(tablename + "_typeacc")) {
				entry.getValue().setEnabled(baseform.stato_keys);
			}
			else {
				entry.getValue().setEnabled(baseform.stato_dati);
			}
		}

		// textareas
		for(Map.Entry<String, MyTextArea> entry: txa_vett.entrySet()) {
			entry.getValue().setEnabled(baseform.stato_dati);
		}
		
		// buttons
		for(Map.Entry<String, MyButton> entry: btn_vett.entrySet()) {
			// Only the account search button and the internal code button are treated as key
			// buttons; all other buttons follow stato_dati.
			if(entry.getKey().equalsIgnoreCase(tablename + "_codeacc")) {
				entry.getValue().setEnabled(baseform.stato_keys);
			}
			else if(entry.getKey().equalsIgnoreCase(tablename + "_codeint")) {
				entry.getValue().setEnabled(baseform.stato_keys);
			}
			else {
				entry.getValue().setEnabled(baseform.stato_dati);
			}
		}

		// sola lettura
		txt_vett.get(tablename + "_dtinsert").setEnabled(false);
		// The two date fields are disabled after the loops above so the loops cannot leave them
		// enabled; moving this before the loops would let stato_dati re-enable them.
		txt_vett.get(tablename + "_dtupdate").setEnabled(false);
		
		// segnala il cambiamento di stato nella gestione appl 
		gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);
	}


	/**
	 * Setta e inibisce i campi
	 * 
	 * @param openmode - modalita' di apertura
	 * @param settaval - se false non ricarica i dati ma fissa solo i componenti agli stati
	 */
	public void settacampi(int openmode, boolean settaval) {
		
		// form non incominciato
		if(baseform == null) return;
		
		// setta il modo di apertura del form di primo livello
		boolean ret = baseform.setOpenMode(openmode, settaval);
			
		// se non dati solo setta gli stati nella gestione applicazione
		if(ret == false) {
			// When setOpenMode returns false the inputs keep their current values and only the
			// enabled states are refreshed.
			this.settaStato();
			return;
		}
		
		// Any failure while reading the row still refreshes the states in the catch block, so the
		// form is never left half-enabled.
		try {
		// setta i campi per il caricamento dati
		// prende riga
		MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());

		// cancella
		if(row == null) baseform.puli = true;
		
		// textfields
		for(Map.Entry<String, MyTextField> entry: txt_vett.entrySet()) {
			// A null row forces puli to true above, so row is only dereferenced when a row exists
			// and the form is not being cleared.
			if(!baseform.puli) {
				entry.getValue().setMyText(row.getString(entry.getKey()));
			}
			else {
				entry.getValue().setText("");
			}
		}
		
		// combobox
		for(Map.Entry<String, MyComboBox> entry: cmb_vett.entrySet()) {
			if(!baseform.puli) {
				if(!entry.getKey().equalsIgnoreCase(tablename + "_typeacc")) {
					// Combos store the selected index as the column value, so the row's integer
					// becomes the index, e.g. 2 selects the third item; the account type combo is
					// set to index 0 instead; when clearing, combos are left unchanged.
					entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
				}
				else {
					entry.getValue().setSelectedIndex(0);
				}
			}
		}

		// checkbox
		for(Map.Entry<String, MyCheckBox> entry: chk_vett.entrySet()) {
			// Checkboxes take the row's boolean or are cleared to false.
			if(!baseform.puli)
				entry.getValue().setSelected(row.getBoolean(entry.getKey()));
			else
				entry.getValue().setSelected(false);
		}

		// textarea
		for(Map.Entry<String, MyTextArea> entry: txa_vett.entrySet()) {
			if(!baseform.puli) {
				entry.getValue().setText(row.getString(entry.getKey()));
			}
			else {
				entry.getValue().setText("");
			}
		}
			
			// setta i textfield delle chiavi descrittive
			this.settaText(null);
			
			// setta gli stati
			this.settaStato();
		} catch (Exception e) {
			// States are set before the error is shown so the inputs match the form mode even
			// after a failed load.
			this.settaStato();
			Globs.gest_errore(context, e, true, true);
		}
	}

	/**
	 * Controlla il campo delle chiavi se i dati sono validi
	 * 
	 * @return - un boolean col risultato del controllo
	 */
	public Boolean checkChiavi() {
		
		// Key fields are checked in screen order (account code, table name, internal code); the
		// first empty one shows the warning, takes focus and stops the check.
		String msg = "Campo Obbligatorio";
		
		// codice account
		if(txt_vett.get(tablename + "_codeacc").getText().isEmpty()) {
			Globs.mexbox(context, "Attenzione", msg, JOptionPane.WARNING_MESSAGE);
			txt_vett.get(tablename + "_codeacc").requestFocusInWindow();
			return false;
		}

		// codice tabella
		if(txt_vett.get(tablename + "_codetab").getText().isEmpty()) {
			Globs.mexbox(context, "Attenzione", msg, JOptionPane.WARNING_MESSAGE);
			txt_vett.get(tablename + "_codetab").requestFocusInWindow();
			return false;
		}

		// codice interno
		if(txt_vett.get(tablename + "_codeint").getText().isEmpty()) {
			Globs.mexbox(context, "Attenzione", msg, JOptionPane.WARNING_MESSAGE);
			txt_vett.get(tablename + "_codeint").requestFocusInWindow();
			return false;
		}

		// prepara le chiavi
		ArrayList<String> val_keys = new ArrayList<String>();
		// Key values go in the same order as the where map in scriviDB; e.g. type index 1, account
		// "A1", table "products", code "X9" gives ["1","A1","products","X9"]. Unlike scriviDB, the
		// text is not trimmed here.
		val_keys.add(String.valueOf(cmb_vett.get(tablename + "_typeacc").getSelectedIndex()));
		val_keys.add(txt_vett.get(tablename + "_codeacc").getText());
		val_keys.add(txt_vett.get(tablename + "_codetab").getText());
		val_keys.add(txt_vett.get(tablename + "_codeint").getText());

		// controlla la chiave sul db
		baseform.getToolBar().esegui(this, conn, baseform.getToolBar().btntb_checknew, gest_table, val_keys);
		
		// The return value reflects only the emptiness checks, not the outcome of the toolbar's
		// database check.
		return true;
	}
	
	/**
	 * Controlla i dati nel caso fossero sbagliati
	 * 
	 * @return - un boolean col risultato del controllo
	 */
	public Boolean checkDati() {

		// Only the external code is mandatory among the data fields; description and alternative
		// codes may be empty.
		String msg = "Campo Obbligatorio";
		
		// codice esterno
		if(txt_vett.get(tablename + "_codeest").getText().isEmpty()) {
			Globs.mexbox(context, "Attenzione", msg, JOptionPane.WARNING_MESSAGE);
			txt_vett.get(tablename + "_codeest").requestFocusInWindow();
			return false;
		}

		return true;
	}
	
	/**
	 * Scrive i dati sul db
	 */
	public Boolean scriviDB() {

		// Stays false unless the insert call reports success.
		boolean ret = false;

		// istanzio la classe di interrogazione al db custom per ottenere le tabelle
		DatabaseActions tab = new DatabaseActions(context, conn, tablename, progname);
		
		// setta il datahashmap
		tab.values.put("ecommercecorr_typeacc", cmb_vett.get(tablename + "_typeacc").getSelectedIndex());
		// Text values are trimmed before being stored, so "  X9 " is written as "X9".
		tab.values.put("ecommercecorr_codeacc", txt_vett.get(tablename + "_codeacc").getText().trim());
		tab.values.put("ecommercecorr_codetab", txt_vett.get(tablename + "_codetab").getText().trim());
		tab.values.put("ecommercecorr_codeint", txt_vett.get(tablename + "_codeint").getText().trim());
		tab.values.put("ecommercecorr_codeest", txt_vett.get(tablename + "_codeest").getText().trim());
		tab.values.put("ecommercecorr_codealt_1", txt_vett.get(tablename + "_codealt_1").getText().trim());
		tab.values.put("ecommercecorr_codealt_2", txt_vett.get(tablename + "_codealt_2").getText().trim());
		tab.values.put("ecommercecorr_codealt_3", txt_vett.get(tablename + "_codealt_3").getText().trim());
		tab.values.put("ecommercecorr_descript", txt_vett.get(tablename + "_descript").getText().trim());
		// The creation date is written as the field holds it; TBListener fills it with the current
		// time only for new or duplicated records, so edits keep the original value.
		tab.values.put("ecommercecorr_dtinsert", txt_vett.get(tablename + "_dtinsert").getMyText());
		// The last-update date is always replaced with the current date and time on every write.
		tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

		// setta il wherehashmap
		tab.where.put("ecommercecorr_typeacc", cmb_vett.get(tablename + "_typeacc").getSelectedIndex());
		// The where map holds the same four key columns, in the same order, as the keys checked in
		// checkChiavi.
		tab.where.put("ecommercecorr_codeacc", txt_vett.get(tablename + "_codeacc").getText().trim());
		tab.where.put("ecommercecorr_codetab", txt_vett.get(tablename + "_codetab").getText().trim());
		tab.where.put("ecommercecorr_codeint", txt_vett.get(tablename + "_codeint").getText().trim());
		
		// esegue update o insert
		ret = tab.insert(Globs.DB_ALL);
		
		// Returns the outcome of tab.insert.
		return ret;
	}

	/**
	 * Listener per i toolbar pers.:
	 * classe interna per eventi per i bottoni (ActionPerformed)
	 */  
	private class TBListener implements ActionListener {
		/**
		 * Dispatches on the source button; the new, duplicate and program-extension branches are
		 * empty, and every button not named here falls through to the toolbar's own esegui.
		 */
		public void actionPerformed(ActionEvent event) {

			// controlli per i toolbar SC
			if((event.getSource() == baseform.getToolBar().btntb_nuovo_pers) ||
			   (event.getSource() == baseform.getToolBar().btntb_duplica_pers)) {				

			}
			else if(event.getSource() == baseform.getToolBar().btntb_checknew_pers) {
				
				// data inserimento
				if(baseform.getToolBar().check_nuovo || baseform.getToolBar().check_duplica)
					txt_vett.get(tablename + "_dtinsert").setMyText(
							Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
			}
			else if(event.getSource() == baseform.getToolBar().btntb_progext) {

			}
			else if(event.getSource() == baseform.getToolBar().btntb_print) {

				// Printing launches ecom0110 as a dialog, and only while the form is in view mode.
				if(baseform.getOpenMode() == Globs.MODE_VIS) {
					MyClassLoader.execPrg(context, "ecom0110", "", Gest_Lancio.VISMODE_DLG);	
				}
			}
			else if(event.getSource() == baseform.getToolBar().btntb_findlist) {
				
				// chiama la classe esterna lista
				HashMap<String, String> valoresel = Ecommercecorr.lista(conn, gl.applic, "Lista Tabella Account e-commerce", null);

				// Nothing is done when the list returns no selection or an empty table name.
				if(valoresel.size() != 0 &&
				   !valoresel.get(tablename + "_codetab").isEmpty()) {
					
					// Builds one condition per key column joined by the @AND marker; single quotes
					// in text values are doubled, e.g. O'Neil becomes 'O''Neil', and the account
					// type is added unquoted as a number.
					StringBuilder filtro = new StringBuilder(" @AND ");
					filtro.append(tablename + "_typeacc").append(" = ").append(valoresel.get(tablename + "_typeacc")).append(" @AND ");
					filtro.append(tablename + "_codeacc").append(" = '").append(valoresel.get(tablename + "_codeacc").replace("'", "''")).append("'").append(" @AND ");
					filtro.append(tablename + "_codetab").append(" = '").append(valoresel.get(tablename + "_codetab").replace("'", "''")).append("'").append(" @AND ");
					filtro.append(tablename + "_codeint").append(" = '").append(valoresel.get(tablename + "_codeint").replace("'", "''")).append("'");
					gest_table.DB_FILTRO = filtro.toString();
					
					// Reloads the grid with the filter so the selected record becomes the shown
					// row in view mode.
					gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
				}
			}
			else {
				
				// chiavi
				ArrayList<String> val_keys = null; 

				// se salvataggio
				if(event.getSource() == baseform.getToolBar().btntb_salva) {
					// Keys are built only for the save button; every other forwarded button gets a
					// null list.
					val_keys = new ArrayList<String>();
					val_keys.add(String.valueOf(cmb_vett.get(tablename + "_typeacc").getSelectedIndex()));
					val_keys.add(txt_vett.get(tablename + "_codeacc").getText());
					val_keys.add(txt_vett.get(tablename + "_codetab").getText());
					val_keys.add(txt_vett.get(tablename + "_codeint").getText());
				}
				
				// esegue l'azione del bottone
				baseform.getToolBar().esegui(ecom0200.this, conn, (MyButton)event.getSource(), gest_table, val_keys);
			}
		}
	}
	
	/**
	 * Setta gli eventi associati ai componenti
	 */
	public void settaeventi() {
		
		// passaggio di controllo su altri oggetti per chiavi esterne
		baseform.setDatiFocus(focusListener);
		
		// ricerca account
		Myshopacc.btnrecord_obj(conn, gl.applic, btn_vett.get(tablename + "_codeacc"),
				txt_vett.get(tablename + "_codeacc"), null,  null,  lbl_vett.get(tablename + "_codeacc"));

		// combo_tipo account
		cmb_vett.get(tablename + "_typeacc").addFocusListener(focusListener);
		// Pressing Enter, whose key code equals '\n', moves focus from the account type to the
		// table name.
		cmb_vett.get(tablename + "_typeacc").addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == '\n')
					txt_vett.get(tablename + "_codetab").requestFocusInWindow();
			}
		});

		// textfield codice account
		txt_vett.get(tablename + "_codeacc").addFocusListener(focusListener);
		// Enter moves from the account code to the table name.
		txt_vett.get(tablename + "_codeacc").addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == '\n')
					txt_vett.get(tablename + "_codetab").requestFocusInWindow();
			}
		});
		
		// textfield nome tabella
		txt_vett.get(tablename + "_codetab").addFocusListener(focusListener);
		// Enter moves from the table name to the internal code.
		txt_vett.get(tablename + "_codetab").addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == '\n')
					txt_vett.get(tablename + "_codeint").requestFocusInWindow();
			}
		});

		// textfield codice interno
		txt_vett.get(tablename + "_codeint").addFocusListener(focusListener);
		// Enter on the last key field runs the key check, which forwards the keys to the toolbar's
		// new-key check.
		txt_vett.get(tablename + "_codeint").addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == '\n')
					checkChiavi();
			}
		});
	}
	
	/**
	 * Listener per i fuochi assegnati ai componenti
	 */
	class MyFocusListener implements FocusListener {
		public void focusGained(FocusEvent event) {}
		/**
		 * Passes the component that lost focus to settaText, which looks up the account
		 * description only for the account code field.
		 */
		public void focusLost(FocusEvent event) {
			if(event.getSource() instanceof MyTextField) {
				MyTextField source = (MyTextField) event.getSource();

			}
			
			// setta il componente che ha perso il fuoco per il testo derivato 
			settaText(event.getComponent());
		}
	}
	
	/**
	 * Setta le variabili iniziali per l'interrogazione al database
	 * 
	 */
	public void initialize() {
		
		// parametri della lista
		ListParams lp = new ListParams(tablename);
		// The column widths, headers and database columns are parallel six-entry arrays: entry i
		// of each describes grid column i.
		lp.PRG_NAME = progname;
		lp.LARGCOLS = new Integer[]{80, 80, 120, 120, 120, 400};
		lp.NAME_COLS = new String[]{"<html>Tipo<br>Account</html>", "<html>Codice<br>Account</html>", "<html>Codice<br>Tabella</html>", "<html>Nostro<br>Codice</html>", "<html>Vostro<br>Codice</html>", "Descrizione"};
		// The first column shows the account type description instead of its index; it is the
		// alias produced by ConvColumn in QUERY_COLS below.
		lp.DB_COLS = new String[]{"ecommercecorr_typeacc_desc", "ecommercecorr_codeacc", "ecommercecorr_codetab", "ecommercecorr_codeint", "ecommercecorr_codeest", "ecommercecorr_descript"};
		lp.QUERY_COLS = new StringBuilder("*, ").append(
			ConvColumn.convQueryCol(tablename + "_typeacc", tablename + "_typeacc_desc")).toString();
		// Grid rows are sorted by account type index.
		lp.ORDERBY = " ORDER BY " + tablename + "_typeacc";
		
		// istanzio la classe di interrogazione al db custom con gli array per il caricamento dati
		gest_table = new Gest_Table(context, conn, gl, lp, true);

		// setta la base form (passa l'oggetto gesttab ..)
		baseform = new Gest_Form(context, conn, new TBListener(), gest_table, gl);

		// ----- pannello chiavi: layout ----
		
		// crea il pannello per i campi chiave
		MyPanel panel_keys1 = new MyPanel(baseform.panel_keys, new FlowLayout(FlowLayout.LEFT, 5, 15), null);

		// tipo account
		MyLabel myLabel_typeacc1 = new MyLabel(panel_keys1, 1, 15, "Tipo Account", SwingConstants.RIGHT, null);
		// Items come from GlobsBase; the index of the selected item is what is saved and what
		// settacampi restores.
		cmb_vett.put(tablename + "_typeacc", new MyComboBox(panel_keys1, 15, GlobsBase.ECOMMERCEACC_TYPE_ITEMS));

		// codice account
		MyLabel myLabel_codeacc1 = new MyLabel(panel_keys1, 1, 0, "Codice Account", SwingConstants.RIGHT, null);
		txt_vett.put(tablename + "_codeacc", new MyTextField(panel_keys1, 10, "W010", null));
		// Not editable by typing; it is filled through the search button wired in settaeventi,
		// which also fills the description label.
		txt_vett.get(tablename + "_codeacc").setEditable(false);

		// bottone cerca
		btn_vett.put(tablename + "_codeacc", new MyButton(panel_keys1, 0, 0, null, null, "Elenco degli Account Ecommerce", 0));

		// descrizione account
		lbl_vett.put(tablename + "_codeacc", new MyLabel(panel_keys1, 1, 30, "", null, Globs.LBL_BORD_1));

		// crea il pannello per i campi chiave
		MyPanel panel_keys2 = new MyPanel(baseform.panel_keys, new FlowLayout(FlowLayout.LEFT, 5, 15), null);
		
		// nome tabella
		MyLabel myLabel_codetab2 = new MyLabel(panel_keys2, 1, 18, "Nome Tabella", SwingConstants.RIGHT, null);
		// Table names are limited by the "W100" format.
		txt_vett.put(tablename + "_codetab", new MyTextField(panel_keys2, 15, "W100", null));

		// codice interno
		MyLabel myLabel_codeint2 = new MyLabel(panel_keys2, 1, 18, "Nostro Codice Interno", SwingConstants.RIGHT, null);
		// The internal code is the last key part; Enter here triggers checkChiavi.
		txt_vett.put(tablename + "_codeint", new MyTextField(panel_keys2, 40, "W100", null));

		// Vertical gap between the key panel and the data panel.
		baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0, 10)));
		// ----- pannello dati centrale ---
		
		// crea il pannello per i campi centrali
		MyPanel panel_panel1= new MyPanel(baseform.panel_corpo, null, "Dati");
		// Stacks the data rows top to bottom, one per sub-panel added below.
		panel_panel1.setLayout(new BoxLayout(panel_panel1, BoxLayout.PAGE_AXIS));

		// codice esterno
		MyPanel panel_codeest = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		MyLabel myLabel_codeest = new MyLabel(panel_codeest, 1, 20, "Vostro Codice Predefinito", SwingConstants.LEFT, null);
		txt_vett.put(tablename + "_codeest", new MyTextField(panel_codeest, 30, "W100", null));

		// descrizione
		MyLabel myLabel_descript = new MyLabel(panel_codeest, 1, 0, "Descrizione", SwingConstants.LEFT, null);
		txt_vett.put(tablename + "_descript", new MyTextField(panel_codeest, 40, "W128", null));

		// codice alternativo 1
		MyPanel panel_codealt_1 = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		MyLabel myLabel_codealt_1 = new MyLabel(panel_codealt_1, 1, 20, "Vostro Codice Alternativo 1", SwingConstants.LEFT, null);
		txt_vett.put(tablename + "_codealt_1", new MyTextField(panel_codealt_1, 30, "W100", null));

		// codice alternativo 2
		MyPanel panel_codealt_2 = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		MyLabel myLabel_codealt_2 = new MyLabel(panel_codealt_2, 1, 20, "Vostro Codice Alternativo 2", SwingConstants.LEFT, null);
		txt_vett.put(tablename + "_codealt_2", new MyTextField(panel_codealt_2, 30, "W100", null));

		// codice alternativo 3
		MyPanel panel_codealt_3 = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		MyLabel myLabel_codealt_3 = new MyLabel(panel_codealt_3, 1, 20, "Vostro Codice Alternativo 3", SwingConstants.LEFT, null);
		txt_vett.put(tablename + "_codealt_3", new MyTextField(panel_codealt_3, 30, "W100", null));

		// The creation and last-update dates share one row; settaStato always disables both.
		MyPanel panel_dtinsert = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		MyLabel myLabel_dtinsert = new MyLabel(panel_dtinsert, 1, 20, "Data di Creazione", SwingConstants.LEFT, null);
		txt_vett.put(tablename + "_dtinsert", new MyTextField(panel_dtinsert, 15, "datetime", null));

		MyLabel myLabel_dtupdate = new MyLabel(panel_dtinsert, 1, 15, "Data Ultima Modifica", SwingConstants.RIGHT, null);
		// Shows the last-update time written by scriviDB.
		txt_vett.put(tablename + "_dtupdate", new MyTextField(panel_dtinsert, 15, "datetime", null));
		
		// setta il fuoco sul primo campo chiave
		baseform.setFirstKeyFocus(cmb_vett.get(tablename + "_typeacc"));
	}

	/**
	 * Distrugge il programma per liberare la memoria
	 */
	public void finalize() {

		// Teardown runs only while the exit button is enabled, so a form busy with an edit is not
		// closed here.
		if(baseform.getToolBar().btntb_exit.isEnabled()) {
			
			// A form opened as a dialog is disposed; otherwise its panel is removed from the main
			// tab container.
			if(context.getTopLevelAncestor().getClass() == JDialog.class) {
				((JDialog)context.getTopLevelAncestor()).dispose();
			}
			else {
				Main.tabprog.remove(context);
			}
			// The connection is closed before the form is destroyed.
			System.out.println("Uscita " + gl.applic);
	
			// scollego il database  
			Globs.DB.disconnetti(conn, false);
			
			// distruggo il baseform
			if(baseform != null)
				baseform.finalize();
		}
	}
}
