/*
 * Provides a Swing maintenance screen for maccatspe rows, each keyed by a species code picked from
 * a combo and a category code typed in a text field. The constructor opens a connection, builds
 * the table and form in initialize, attaches listeners in settaeventi and fills the species combo
 * before showing the selected row. Toolbar clicks reach TBListener, which handles the
 * external-program and list-lookup buttons itself and passes every other button to the toolbar's
 * esegui together with this screen. settacampi copies the selected table row into the shared
 * component maps, then settaText refreshes the lookup labels and settaStato enables components.
 * initialize must run before settaeventi and settacampi, because both read baseform and the maps
 * that initialize fills.
 */
package program.macellazione;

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

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Maccatspe;
import program.db.aziendali.Tabdepos;
import program.globs.Application;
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

public class mac0800 extends Application {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Program name handed to ListParams in initialize and to DatabaseActions in scriviDB.
	 */
	private String progname = "mac0800";
	/**
	 * Table written by scriviDB and queried by the Gest_Table built in initialize.
	 */
	private String tablename = "maccatspe";
	/**
	 * Opened in the constructor and passed to every lookup, list, toolbar and insert call;
	 * finalize disconnects it.
	 */
	public Connection conn = null;
	/**
	 * One instance is shared by the key fields and the data fields, so losing focus on any of them
	 * routes through settaText with that component.
	 */
	private MyFocusListener focusListener = new MyFocusListener();
	/**
	 * Stays null until initialize builds it; settacampi checks for null and returns at once, while
	 * the other methods assume it already exists.
	 */
	public Gest_Form baseform = null;
	
	private String esempio() {
		
		return null;
	}
	
	/**
	 * If the connection cannot be opened, the constructor shows an error and returns before
	 * anything else is built, so the form, table and listeners are never created.
	 */
	public mac0800(Gest_Lancio gl, String args) {
		
		conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
		if (conn == null) {
			Globs.mexbox(context,"Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		/**
		 * settaggio variabili generali
		 */
		this.gl = gl;
		// The colour handler is applied after initialize because setComponents needs the
		// components that initialize has just put into the maps.
		gc = new Gest_Color(this.gl.applic);
		// Builds gest_table, baseform and every input component; settaeventi on the next steps
		// dereferences them, so this call must come first.
		initialize();

		// impostazione componenti per tabella
		gc.setComponents(this);
		
		// settaggio eventi
		settaeventi();

		// Loads the species codes into the key combo; a false result means there is no species
		// table to choose from.
		boolean print_set = GlobsMac.setComboSpecie(conn, cmb_vett.get("maccatspe_codespecie"));
		String mex_print = "Non esiste la tabella della Specie e Categorie Animali!";
		if (!print_set) {
			Globs.mexbox(context, "Attenzione", mex_print, JOptionPane.WARNING_MESSAGE);
			// With no species available the form is put in the null view mode and no row values
			// are loaded.
			settacampi(Globs.MODE_VIS_NULL, false);
			return;
		}
		else {
			// Normal start: view mode, with settaval true so that the selected table row is copied
			// into the fields.
			settacampi(Globs.MODE_VIS, true);
		}
		
	}

	
	// *********************************************************************************************
	// Inizio inserimento valori Text
	// *********************************************************************************************
	@Override
	public void settaText(Component obj) {
		// Called with null it refreshes all four lookup labels, which settacampi relies on after
		// loading a row. Called with a component, it refreshes a label only when that component is
		// the matching field and its text has changed, so leaving an unedited field causes no
		// query. The three deposit fields use Tabdepos and the article field uses Anapro.
		if ((obj == null) || (obj.equals(txt_vett.get("maccatspe_movcapidep")) && txt_vett.get("maccatspe_movcapidep").isTextChanged())) Tabdepos.findrecord_obj(conn, txt_vett.get("maccatspe_movcapidep"), lbl_vett.get("maccatspe_movcapidep"),null);
		if ((obj == null) || (obj.equals(txt_vett.get("maccatspe_movcapidepsez")) && txt_vett.get("maccatspe_movcapidepsez").isTextChanged())) Tabdepos.findrecord_obj(conn, txt_vett.get("maccatspe_movcapidepsez"), lbl_vett.get("maccatspe_movcapidepsez"),null);
		if ((obj == null) || (obj.equals(txt_vett.get("maccatspe_movcapidepcnf")) && txt_vett.get("maccatspe_movcapidepcnf").isTextChanged())) Tabdepos.findrecord_obj(conn, txt_vett.get("maccatspe_movcapidepcnf"), lbl_vett.get("maccatspe_movcapidepcnf"),null);
		if ((obj == null) || (obj.equals(txt_vett.get("maccatspe_movcapiart")) && txt_vett.get("maccatspe_movcapiart").isTextChanged())) Anapro.findrecord_obj(conn, txt_vett.get("maccatspe_movcapiart"), lbl_vett.get("maccatspe_movcapiart"),null);
	}
	// *********************************************************************************************
	// Fine inserimento valori Text
	// *********************************************************************************************
				
				
	// *********************************************************************************************
	// Inizio sezione SETTA STATO (settaStato)
	// *********************************************************************************************
	@Override 
	public void settaStato() {
		
		// Labels follow the data state; the loops below give the two key components, category code
		// and species, the key state instead, so keys and data can be locked independently.
		for (Map.Entry<String, MyLabel> entry : lbl_vett.entrySet()) entry.getValue().setEnabled(baseform.stato_dati);
		
		for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
			// Only the category code among the text fields is a key, so it is the one field that
			// follows stato_keys.
			if (entry.getKey().equalsIgnoreCase("maccatspe_codecatspe")) entry.getValue().setEnabled(baseform.stato_keys);
			else entry.getValue().setEnabled(baseform.stato_dati);
		}
		
		for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
			// The species combo is the other half of the key and follows stato_keys like the
			// category code.
			if (entry.getKey().equalsIgnoreCase("maccatspe_codespecie")) entry.getValue().setEnabled(baseform.stato_keys);
			else entry.getValue().setEnabled(baseform.stato_dati);
		}
		
		for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) entry.getValue().setEnabled(baseform.stato_dati);
		
		for (Map.Entry<String, MyTextArea>  entry : txa_vett.entrySet()) entry.getValue().setEnabled(baseform.stato_dati);
		
		// Buttons registered under the two key names stay enabled whatever the form state; every
		// other button, such as the Lista buttons, follows the data state.
		for (Map.Entry<String, MyButton>  entry : btn_vett.entrySet()){
			// sempre abilitati!
			if (entry.getKey().equalsIgnoreCase("maccatspe_codespecie")) {entry.getValue().setEnabled(true);}
			else if (entry.getKey().equalsIgnoreCase("maccatspe_codecatspe")) {entry.getValue().setEnabled(true);}
			else entry.getValue().setEnabled(baseform.stato_dati);
		}

		// Passes every component map to the launcher after the enabled flags have been set.
		gl.setKeysData(Gest_Lancio.OPT_NULL,lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);
		
	}
	// *********************************************************************************************
	// Fine sezione SETTA STATO (settaStato)
	// *********************************************************************************************

		
	
	// *********************************************************************************************
	// Inizio sezione SETTA CAMPI (settacampi) x Array Dialog
	// *********************************************************************************************
	@Override
	public void settacampi(int openmode, boolean settaval) {
		
		if (baseform == null) return;
		// setOpenMode decides whether values are to be loaded for this mode; when it returns false
		// only the enabled state is refreshed and the field contents are left as they are.
		boolean ret = baseform.setOpenMode(openmode, settaval);
		if (!ret) {
			settaStato();
			return;
		}
		
		try{
			// Reads the row under the current table selection; a null row forces puli to true so
			// that the loops below clear the fields instead of reading from a missing row.
			MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
			if (row == null) baseform.puli = true;
			
			for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
				// Each text field key is also a column name in the row, so the maps and the query
				// columns must use the same names.
				if (!baseform.puli) entry.getValue().setMyText(row.getString(entry.getKey()));
				else entry.getValue().setText("");
			}
			
			// When puli is true the combos are not touched, unlike the text fields, check boxes
			// and text areas, which are reset.
			for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
				if (!baseform.puli) {
					if (entry.getKey().equalsIgnoreCase("maccatspe_codespecie")) {
						// The species combo is first set to its first entry here and then set to
						// the stored value further down, after the other fields are loaded.
						entry.getValue().setSelectedIndex(0);
					}
					else {
						// The other combos store their selected index, as scriviDB writes it, so
						// the integer column value is used directly as the index; for example a
						// stored 2 selects the third entry.
						entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
					}
				}
			}
	
			for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
				// Check boxes are loaded from boolean columns and cleared to unchecked when puli
				// is set.
				if (!baseform.puli) entry.getValue().setSelected(row.getBoolean(entry.getKey()));
				else entry.getValue().setSelected(false);
			}
	
			for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
				if (!baseform.puli) entry.getValue().setText(row.getString(entry.getKey()));
				else entry.getValue().setText("");
			}
			
			// The species is stored as the item text, not as an index, so it is selected by value;
			// an empty stored species falls back to the first combo entry.
			if (!baseform.puli) {
				if (!row.getString("maccatspe_codespecie").isEmpty()) cmb_vett.get("maccatspe_codespecie").setSelectedItem(row.getString("maccatspe_codespecie"));
				else cmb_vett.get("maccatspe_codespecie").setSelectedIndex(0);
					
			}

			// Refreshes all lookup labels for the values just loaded, then applies the enabled
			// state for the current mode.
			settaText(null);
			settaStato();
			
		}
		catch (Exception e) {
			// Even after a failure the enabled state is refreshed, so the form stays consistent
			// with the mode before the error is shown.
			settaStato();
			Globs.gest_errore(context,e, true, true);
		}
	}
	// *********************************************************************************************
	// Fine sezione SETTA CAMPI (settacampi)
	// *********************************************************************************************
		
	
	// *********************************************************************************************
	// Inizio CHECK chiavi
	// *********************************************************************************************
	@Override
	public Boolean checkChiavi() {
		// An empty category code stops the check with a warning and puts focus back on that field;
		// the species needs no such test because it always comes from the combo.
		if (txt_vett.get("maccatspe_codecatspe").getText().isEmpty()) {
			String mex = "Il Codice  Categoria Animale non può essere vuoto";
			Globs.mexbox(context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE);
			txt_vett.get("maccatspe_codecatspe").requestFocusInWindow();
			return false;
		}
		// The key list holds the species text first and the category code second, in the same
		// order used by the save button in TBListener.
		ArrayList<String> val_keys = new ArrayList<String>();
		val_keys.add(cmb_vett.get("maccatspe_codespecie").getSelectedItem().toString());
		val_keys.add(txt_vett.get("maccatspe_codecatspe").getText());
		// Hands the keys to the toolbar's new-key check; this method returns true after that call
		// whatever the check finds, so only the empty-code case returns false.
		baseform.getToolBar().esegui(this, conn, baseform.getToolBar().btntb_checknew, gest_table, val_keys);
		return true;
	}
	// *********************************************************************************************
	// Fine CHECK chiavi
	// *********************************************************************************************
	
	
	// *********************************************************************************************
	// Inizio CHECK dati
	// *********************************************************************************************
	@Override
	public Boolean checkDati() {
		
		return true;
	}
	// *********************************************************************************************
	// Fine CHECK dati
	// *********************************************************************************************
	
	
	// *********************************************************************************************
	// Creazione/scrittura nuovo record
	// *********************************************************************************************
	@Override
	public Boolean scriviDB() {
		// Collects every field into the DatabaseActions value map. The species combo is stored as
		// its item text, the other combos as their selected index, and the numeric fields through
		// getInt and getDouble, which settacampi mirrors when reading the row back.
		boolean ret = false;

		DatabaseActions tab = new DatabaseActions(context, conn, tablename, progname);

		tab.values.put("maccatspe_codespecie", cmb_vett.get("maccatspe_codespecie").getSelectedItem().toString());
		tab.values.put("maccatspe_codecatspe", txt_vett.get("maccatspe_codecatspe").getText());
		tab.values.put("maccatspe_descript", txt_vett.get("maccatspe_descript").getText());
		tab.values.put("maccatspe_bdncode", txt_vett.get("maccatspe_bdncode").getText());
		tab.values.put("maccatspe_catmac", cmb_vett.get("maccatspe_catmac").getSelectedIndex());
		tab.values.put("maccatspe_numetich_mac", txt_vett.get("maccatspe_numetich_mac").getInt());
		tab.values.put("maccatspe_certprint", chk_vett.get("maccatspe_certprint").isSelected());

		// Settings for slaughtered animals: deposit, article, stock-check type and tolerance
		// percentage.
		tab.values.put("maccatspe_movcapidep", txt_vett.get("maccatspe_movcapidep").getText());
		tab.values.put("maccatspe_movcapiart", txt_vett.get("maccatspe_movcapiart").getText());
		tab.values.put("maccatspe_giactypecheck", cmb_vett.get("maccatspe_giactypecheck").getSelectedIndex());
		tab.values.put("maccatspe_giacperctoller", txt_vett.get("maccatspe_giacperctoller").getDouble());

		// The same deposit, check-type and tolerance group for the sez fields, saved under their
		// own columns.
		tab.values.put("maccatspe_movcapidepsez", txt_vett.get("maccatspe_movcapidepsez").getText());
		tab.values.put("maccatspe_giactypechecksez", cmb_vett.get("maccatspe_giactypechecksez").getSelectedIndex());
		tab.values.put("maccatspe_giacperctollersez", txt_vett.get("maccatspe_giacperctollersez").getDouble());

		// The same group again for the cnf fields.
		tab.values.put("maccatspe_movcapidepcnf", txt_vett.get("maccatspe_movcapidepcnf").getText());
		tab.values.put("maccatspe_giactypecheckcnf", cmb_vett.get("maccatspe_giactypecheckcnf").getSelectedIndex());
		tab.values.put("maccatspe_giacperctollercnf", txt_vett.get("maccatspe_giacperctollercnf").getDouble());

		// Lot settings: mode index, code, code position index and personalization code, repeated
		// below for the sez and cnf lots with an extra check box each.
		tab.values.put("maccatspe_lotmacmode", cmb_vett.get("maccatspe_lotmacmode").getSelectedIndex());
		tab.values.put("maccatspe_lotmacsigla", txt_vett.get("maccatspe_lotmacsigla").getText());
		tab.values.put("maccatspe_lotmacsiglapos", cmb_vett.get("maccatspe_lotmacsiglapos").getSelectedIndex());
		tab.values.put("maccatspe_lotmacperscode", txt_vett.get("maccatspe_lotmacperscode").getText());
		
		tab.values.put("maccatspe_lotmacsez", chk_vett.get("maccatspe_lotmacsez").isSelected());
		tab.values.put("maccatspe_lotsezmode", cmb_vett.get("maccatspe_lotsezmode").getSelectedIndex());
		tab.values.put("maccatspe_lotsezsigla", txt_vett.get("maccatspe_lotsezsigla").getText());
		tab.values.put("maccatspe_lotsezsiglapos", cmb_vett.get("maccatspe_lotsezsiglapos").getSelectedIndex());
		tab.values.put("maccatspe_lotsezperscode", txt_vett.get("maccatspe_lotsezperscode").getText());
		
		tab.values.put("maccatspe_lotmaccnf", chk_vett.get("maccatspe_lotmaccnf").isSelected());
		tab.values.put("maccatspe_lotcnfmode", cmb_vett.get("maccatspe_lotcnfmode").getSelectedIndex());
		tab.values.put("maccatspe_lotcnfsigla", txt_vett.get("maccatspe_lotcnfsigla").getText());
		tab.values.put("maccatspe_lotcnfsiglapos", cmb_vett.get("maccatspe_lotcnfsiglapos").getSelectedIndex());
		tab.values.put("maccatspe_lotcnfperscode", txt_vett.get("maccatspe_lotcnfperscode").getText());
		
		tab.values.put("maccatspe_note", txa_vett.get("maccatspe_note").getText());

		/**
		 * dati per where
		 */
		tab.where.put("maccatspe_codespecie",cmb_vett.get("maccatspe_codespecie").getSelectedItem().toString());
		// The where map repeats the two key values, species text and category code, that identify
		// the row.
		tab.where.put("maccatspe_codecatspe", txt_vett.get("maccatspe_codecatspe").getText());
		// The insert result becomes the return value, so a failed insert returns false.
		ret = tab.insert(Globs.DB_ALL);
		return ret;
	}
	// *********************************************************************************************
	// Fine Creazione/scrittura nuovo record
	// *********************************************************************************************
	
	
	// *********************************************************************************************
	// Listener bottoni toolbar
	// *********************************************************************************************
	private class TBListener implements ActionListener {
		/**
		 * Dispatches on the identity of the source button: external program, list lookup, and
		 * everything else.
		 */
		@Override
		public void actionPerformed(ActionEvent event) {

			// ---------------------------------------------------------------------------------------
			// inizio bottoni PROGEXT
			// ---------------------------------------------------------------------------------------
			if (event.getSource() == baseform.getToolBar().btntb_progext) {

				// Opens the master program that matches the focused field as a dialog: ges2500 for
				// the three deposit fields and ges0400 for the article field.
				if (getCompFocus() == txt_vett.get("maccatspe_movcapidep")) {
					MyClassLoader.execPrg(context, "ges2500", "", Gest_Lancio.VISMODE_DLG);
				}
				else if (getCompFocus() == txt_vett.get("maccatspe_movcapiart")) {
					MyClassLoader.execPrg(context, "ges0400", "", Gest_Lancio.VISMODE_DLG);
				}
				else if (getCompFocus() == txt_vett.get("maccatspe_movcapidepsez")) {
					MyClassLoader.execPrg(context, "ges2500", "", Gest_Lancio.VISMODE_DLG);
				}
				else if (getCompFocus() == txt_vett.get("maccatspe_movcapidepcnf")) {
					MyClassLoader.execPrg(context, "ges2500", "", Gest_Lancio.VISMODE_DLG);
				}
					// Focus is handed back to the component that had it, whether or not one of the
					// four fields matched.
					getCompFocus().requestFocusInWindow();
				return;
			}
			// ---------------------------------------------------------------------------------------
			// Fine bottoni PROGEXT
			// ---------------------------------------------------------------------------------------
			
				
			// ---------------------------------------------------------------------------------------
			// inizio bottoni FINDLIST
			// ---------------------------------------------------------------------------------------
			else if (event.getSource() == baseform.getToolBar().btntb_findlist) {
				
				// Shows the category list; an empty map, or a chosen row with an empty category
				// code, means nothing was picked and the handler returns.
				HashMap<String, String> valoresel = Maccatspe.lista(conn, gl.applic, "Lista Categorie Animali", null,null);
				
				if (valoresel.size() == 0 ) return;
				if (valoresel.get("maccatspe_codecatspe").isEmpty()) return;
				
				// Builds a filter on both keys; for species BOV and category 01 the result is "
				// @AND maccatspe_codespecie = 'BOV' @AND maccatspe_codecatspe = '01'".
				gest_table.DB_FILTRO = new StringBuilder(" @AND maccatspe_codespecie = '")
				.append(valoresel.get("maccatspe_codespecie")).append("'")
				.append(" @AND ").append("maccatspe_codecatspe").append(" = '")
				.append(valoresel.get("maccatspe_codecatspe")).append("'")
				.toString();
				// Reruns the table query with that filter in view mode, so the table shows just
				// the picked row.
				gest_table.execQuery(0, null,Globs.MODE_VIS, true,false);
				return;
			}
			// ---------------------------------------------------------------------------------------
			// Fine bottoni FINDLIST
			// ---------------------------------------------------------------------------------------
			
			else {
				// Only the save button carries the key list, species then category; every other
				// button reaches esegui with null keys.
				ArrayList<String> val_keys = null;
				if (event.getSource() == baseform.getToolBar().btntb_salva) {
					val_keys = new ArrayList<String>();
					val_keys.add(cmb_vett.get("maccatspe_codespecie").getSelectedItem().toString());
					val_keys.add(txt_vett.get("maccatspe_codecatspe").getText());
				}
				// mac0800.this is needed because plain this inside the inner class would be the
				// listener.
				baseform.getToolBar().esegui(mac0800.this, conn, (JButton) event.getSource(),gest_table, val_keys);
				return;
			}
		}
	}
	// *********************************************************************************************
	// Fine listener bottoni toolbar
	// *********************************************************************************************
	
	
	// *********************************************************************************************
	// Inizio sezione SETTA EVENTI
	// *********************************************************************************************
	@Override
	public void settaeventi() {
		
		// Hands the shared focus listener to the form for its data components.
		baseform.setDatiFocus(focusListener);
		
	  // Lot mode index 1 shows the personalization-code panel and any other index hides it; the
	  // sez and cnf mode combos below toggle their own panels the same way.
	  cmb_vett.get("maccatspe_lotmacmode").addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (cmb_vett.get("maccatspe_lotmacmode").getSelectedIndex() == 1) {
					Globs.setPanelCompVisible(pnl_vett.get("pnl_lotmacperscode"), true);
				}
				else {
					Globs.setPanelCompVisible(pnl_vett.get("pnl_lotmacperscode"), false);
				}
			}
		});

	  cmb_vett.get("maccatspe_lotsezmode").addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (cmb_vett.get("maccatspe_lotsezmode").getSelectedIndex() == 1) {
					Globs.setPanelCompVisible(pnl_vett.get("pnl_lotsezperscode"), true);
				}
				else {
					Globs.setPanelCompVisible(pnl_vett.get("pnl_lotsezperscode"), false);
				}
			}
		});

	  cmb_vett.get("maccatspe_lotcnfmode").addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (cmb_vett.get("maccatspe_lotcnfmode").getSelectedIndex() == 1) {
					Globs.setPanelCompVisible(pnl_vett.get("pnl_lotcnfperscode"), true);
				}
				else {
					Globs.setPanelCompVisible(pnl_vett.get("pnl_lotcnfperscode"), false);
				}
			}
		});
		
		// Binds each Lista button to the lookup that fills its field and label: deposit lookups
		// for the three deposit fields and the article lookup for the article field.
		Tabdepos.btnrecord_obj(conn, gl.applic, btn_vett.get("maccatspe_movcapidep"), txt_vett.get("maccatspe_movcapidep"), null, null, lbl_vett.get("maccatspe_movcapidep"));
		Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get("maccatspe_movcapiart"), txt_vett.get("maccatspe_movcapiart"), null,null,lbl_vett.get("maccatspe_movcapiart"));
		Tabdepos.btnrecord_obj(conn, gl.applic, btn_vett.get("maccatspe_movcapidepsez"), txt_vett.get("maccatspe_movcapidepsez"), null, null, lbl_vett.get("maccatspe_movcapidepsez"));
		Tabdepos.btnrecord_obj(conn, gl.applic, btn_vett.get("maccatspe_movcapidepcnf"), txt_vett.get("maccatspe_movcapidepcnf"), null, null, lbl_vett.get("maccatspe_movcapidepcnf"));

		
		// Focus loss on the species combo also calls settaText, which refreshes nothing for it
		// because the combo matches none of the four lookup fields.
		cmb_vett.get("maccatspe_codespecie").addFocusListener(focusListener);
		cmb_vett.get("maccatspe_codespecie").addKeyListener(new KeyAdapter() {
			@Override public void keyTyped(KeyEvent e) {}
			@Override public void keyReleased(KeyEvent e) {}
		
			@Override
			public void keyPressed(KeyEvent e) {
				
		      int code = e.getKeyCode();
		      // Enter on the species combo moves to the category code, so the user enters the key
		      // in order, species first.
		      if (code == KeyEvent.VK_ENTER) {
		    	  txt_vett.get("maccatspe_codecatspe").requestFocusInWindow();
		    	  return;
		      }
			}
		});
		
		txt_vett.get("maccatspe_codecatspe").addFocusListener(focusListener);
		txt_vett.get("maccatspe_codecatspe").addKeyListener(new KeyAdapter() {
			@Override public void keyTyped(KeyEvent e) {}
			@Override public void keyReleased(KeyEvent e) {}
		
			@Override
			public void keyPressed(KeyEvent e) {
				
		      int code = e.getKeyCode();
		      // Enter on the category code runs the key check straight away, so the new-key check
		      // can start without using the toolbar.
		      if (code == KeyEvent.VK_ENTER) {
		    	  checkChiavi();
		    	  return;
		      }
			}
		});
		
		// Links each lookup field to its Lista button and to the toolbar's external-program
		// button, which TBListener handles by checking which field has focus.
		Globs.gest_event(txt_vett.get("maccatspe_movcapidep"),btn_vett.get("maccatspe_movcapidep"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("maccatspe_movcapiart"),btn_vett.get("maccatspe_movcapiart"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("maccatspe_movcapidepsez"),btn_vett.get("maccatspe_movcapidepsez"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("maccatspe_movcapidepcnf"),btn_vett.get("maccatspe_movcapidepcnf"), baseform.getToolBar().btntb_progext);
	}
	// *********************************************************************************************
	// Fine sezione SETTA EVENTI
	// *********************************************************************************************


	class MyFocusListener implements FocusListener {

		/**
		 * Gaining focus needs no work; only the value left behind on focus loss matters.
		 */
		@Override
		public void focusGained(FocusEvent e) {
		}

		@Override
		public void focusLost(FocusEvent e) {
			// Passes the component that lost focus, so settaText refreshes only that field's label
			// and only if its text changed.
			settaText(e.getComponent());
		}
	}
	

	
	/**
	 * Inizializzazione di tutto cioò che e' necessario: vars, controls
	 * 
	 */
	@Override
	public void initialize() {

		// classe x costruire la query per popolare la tabella
		ListParams lp = new ListParams(tablename);
		// The three column widths, headings and database columns match by position, so all three
		// arrays must keep the same length and order.
		lp.PRG_NAME = progname;
		lp.LARGCOLS = new Integer[] { 100, 100, 250 };
		lp.NAME_COLS = new String[] { "Specie", "Cod. Categoria","Descrizione"};
		lp.DB_COLS = new String[] { "maccatspe_codespecie", "maccatspe_codecatspe", "maccatspe_descript"};
		// Selecting every column lets settacampi read each field from the table row, not just the
		// three shown.
		lp.QUERY_COLS = "*";
		lp.GROUPBY = "";
		// Rows are sorted by species only; the order within a species is not set here.
		lp.ORDERBY = " ORDER BY maccatspe_codespecie";

		// tabella
		gest_table = new Gest_Table(context, conn, gl, lp, true);
		baseform = new Gest_Form(context, conn,new TBListener(), gest_table, gl);

		// ******** panel per KEYS  e componenti
		MyPanel panel_keys = new MyPanel(baseform.panel_keys, new FlowLayout(FlowLayout.CENTER, 5, 15), null);
		new MyLabel(panel_keys, 1, 15, "Specie Animale", Integer.valueOf(SwingConstants.RIGHT), null);
		// Created without items; the constructor fills it through setComboSpecie after initialize
		// returns.
		cmb_vett.put("maccatspe_codespecie", new MyComboBox(panel_keys, 15, null, false));
		new MyLabel(panel_keys, 1, 18, "Codice Categoria", Integer.valueOf(SwingConstants.RIGHT), null);
		txt_vett.put("maccatspe_codecatspe", new MyTextField(panel_keys, 12, "W010", null));
		// ******** PANEL

		// ********** panel corpo
		baseform.panel_corpo.add(Box.createVerticalStrut(15));
			// Each body section is a titled panel with a vertical box layout, so its rows stack in
			// the order they are added.
			MyPanel panel_panel1 = new MyPanel(baseform.panel_corpo, null, "Dati Generali");
			panel_panel1.setLayout(new BoxLayout(panel_panel1, BoxLayout.PAGE_AXIS));
			MyPanel panel_descript = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 10), null);
				new MyLabel(panel_descript, 1, 22, "Descrizione Categoria", null, null);
				txt_vett.put("maccatspe_descript", new MyTextField(panel_descript, 66, "W128", null));
			MyPanel panel_bdncode = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_bdncode, 1, 22, "Codice Categoria in BDN", null, null);
				txt_vett.put("maccatspe_bdncode", new MyTextField(panel_bdncode, 10, "W010", null));
			MyPanel panel_catmac = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_catmac, 1, 22, "Categoria di Macellazione", null, null);
				// Its selected index is what scriviDB stores and settacampi restores.
				cmb_vett.put("maccatspe_catmac", new MyComboBox(panel_catmac, 45, GlobsMac.CATMAC_ITEMS));
			MyPanel panel_print = new MyPanel(panel_panel1, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_print, 1, 22, "Numero Etichette (Macellazione)", null, null);
				txt_vett.put("maccatspe_numetich_mac", new MyTextField(panel_print, 10, "N002", null));
				panel_print.add(Box.createHorizontalStrut(25));
				chk_vett.put("maccatspe_certprint",new MyCheckBox(panel_print, 1, 0, "Stampa del cerificato",false));
				
		baseform.panel_corpo.add(Box.createVerticalStrut(15));
			MyPanel panel_movcapi = new MyPanel(baseform.panel_corpo, null, "Gestione Movimentazione di Magazzino dei Capi Macellati");
			panel_movcapi.setLayout(new BoxLayout(panel_movcapi, BoxLayout.PAGE_AXIS));
			MyPanel panel_movcapi_1 = new MyPanel(panel_movcapi, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_movcapi_1, 1, 22, "Codice Deposito (Cella)", null, null);
				txt_vett.put("maccatspe_movcapidep", new MyTextField(panel_movcapi_1, 10, "W010", null));
				// Each deposit or article field has a Lista button and a bordered label under the
				// same key, which settaText and settaeventi look up together.
				btn_vett.put("maccatspe_movcapidep", new MyButton(panel_movcapi_1, 0, 0, null, null, "Lista", 0));
				lbl_vett.put("maccatspe_movcapidep", new MyLabel(panel_movcapi_1, 1, 43, "", null, Globs.LBL_BORD_1));
			MyPanel panel_movcapi_2 = new MyPanel(panel_movcapi, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_movcapi_2, 1, 22, "Codice Articolo", null, null);
				txt_vett.put("maccatspe_movcapiart", new MyTextField(panel_movcapi_2, 20, "W025", null));
				btn_vett.put("maccatspe_movcapiart", new MyButton(panel_movcapi_2, 0, 0, null, null, "Lista", 0));
				lbl_vett.put("maccatspe_movcapiart", new MyLabel(panel_movcapi_2, 1, 35, "", null, Globs.LBL_BORD_1));
			MyPanel panel_movcapi_3 = new MyPanel(panel_movcapi, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_movcapi_3, 1, 22, "Tipo controllo giacenza", null, null);
				// The same item list is used by all three stock-check combos, so a given index
				// means the same check type in each.
				cmb_vett.put("maccatspe_giactypecheck", new MyComboBox(panel_movcapi_3, 30, GlobsMac.GIACTYPECHECK_ITEMS));
				new MyLabel(panel_movcapi_3, 1, 20, "Tolleranza Quantità %", Integer.valueOf(SwingConstants.RIGHT), null);
				txt_vett.put("maccatspe_giacperctoller", new MyTextField(panel_movcapi_3, 7, "N002.N002", null));

		baseform.panel_corpo.add(Box.createVerticalStrut(15));
			MyPanel panel_movcapisez = new MyPanel(baseform.panel_corpo, null, "Gestione Movimentazione di Magazzino dei Capi Sezionati");
			panel_movcapisez.setLayout(new BoxLayout(panel_movcapisez, BoxLayout.PAGE_AXIS));
			MyPanel panel_movcapi_4 = new MyPanel(panel_movcapisez, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_movcapi_4, 1, 22, "Codice Deposito (Cella)", null, null);
				txt_vett.put("maccatspe_movcapidepsez", new MyTextField(panel_movcapi_4, 10, "W010", null));
				btn_vett.put("maccatspe_movcapidepsez", new MyButton(panel_movcapi_4, 0, 0, null, null, "Lista", 0));
				lbl_vett.put("maccatspe_movcapidepsez", new MyLabel(panel_movcapi_4, 1, 43, "", null, Globs.LBL_BORD_1));
			MyPanel panel_movcapi_5 = new MyPanel(panel_movcapisez, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_movcapi_5, 1, 22, "Tipo controllo giacenza", null, null);
				cmb_vett.put("maccatspe_giactypechecksez", new MyComboBox(panel_movcapi_5, 30, GlobsMac.GIACTYPECHECK_ITEMS));
				new MyLabel(panel_movcapi_5, 1, 20, "Tolleranza Quantità %", Integer.valueOf(SwingConstants.RIGHT), null);
				txt_vett.put("maccatspe_giacperctollersez", new MyTextField(panel_movcapi_5, 7, "N002.N002", null));

		baseform.panel_corpo.add(Box.createVerticalStrut(15));
			MyPanel panel_movcapicnf = new MyPanel(baseform.panel_corpo, null, "Gestione Movimentazione di Magazzino dei Capi Confezionati");
			panel_movcapicnf.setLayout(new BoxLayout(panel_movcapicnf, BoxLayout.PAGE_AXIS));
			MyPanel panel_movcapi_6 = new MyPanel(panel_movcapicnf, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_movcapi_6, 1, 22, "Codice Deposito (Cella)", null, null);
				txt_vett.put("maccatspe_movcapidepcnf", new MyTextField(panel_movcapi_6, 10, "W010", null));
				btn_vett.put("maccatspe_movcapidepcnf", new MyButton(panel_movcapi_6, 0, 0, null, null, "Lista", 0));
				lbl_vett.put("maccatspe_movcapidepcnf", new MyLabel(panel_movcapi_6, 1, 43, "", null, Globs.LBL_BORD_1));
			MyPanel panel_movcapi_7 = new MyPanel(panel_movcapicnf, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_movcapi_7, 1, 22, "Tipo controllo giacenza", null, null);
				cmb_vett.put("maccatspe_giactypecheckcnf", new MyComboBox(panel_movcapi_7, 30, GlobsMac.GIACTYPECHECK_ITEMS));
				new MyLabel(panel_movcapi_7, 1, 20, "Tolleranza Quantità %", Integer.valueOf(SwingConstants.RIGHT), null);
				txt_vett.put("maccatspe_giacperctollercnf", new MyTextField(panel_movcapi_7, 7, "N002.N002", null));

		
		baseform.panel_corpo.add(Box.createVerticalStrut(15));
			MyPanel panel_geslott = new MyPanel(baseform.panel_corpo, null, "Gestione Lotto di Macellazione per Categoria (se non è impostato viene gestito dalla tabella Specie Animali)");
			panel_geslott.setLayout(new BoxLayout(panel_geslott, BoxLayout.PAGE_AXIS));
			MyPanel panel_lotmacmode = new MyPanel(panel_geslott, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_lotmacmode, 1, 22, "Metodo di Impostazione Lotto", null, null);
				cmb_vett.put("maccatspe_lotmacmode", new MyComboBox(panel_lotmacmode, 48, GlobsMac.LOTMACMODE_ITEMS));
			// The personalization-code panels are kept in pnl_vett so the lot mode listeners can
			// show or hide them by name.
			pnl_vett.put("pnl_lotmacperscode", new MyPanel(panel_geslott, new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("pnl_lotmacperscode"), 1, 22, "Codice Personalizzazione", null, null);
				txt_vett.put("maccatspe_lotmacperscode", new MyTextField(pnl_vett.get("pnl_lotmacperscode"), 28, "W040", null));
			pnl_vett.put("pnl_lotmacsigla", new MyPanel(panel_geslott, new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("pnl_lotmacsigla"), 1, 22, "Eventuale Sigla da Abbinare", null, null);
				txt_vett.put("maccatspe_lotmacsigla", new MyTextField(pnl_vett.get("pnl_lotmacsigla"), 10, "W020", null));
				pnl_vett.get("pnl_lotmacsigla").add(Box.createHorizontalStrut(20));
				cmb_vett.put("maccatspe_lotmacsiglapos", new MyComboBox(pnl_vett.get("pnl_lotmacsigla"), 15, GlobsMac.LOTMACSIGLAPOS_ITEMS));

		baseform.panel_corpo.add(Box.createVerticalStrut(15));
			MyPanel panel_geslottsez = new MyPanel(baseform.panel_corpo, null, "Gestione Lotto di Sezionamento per Categoria (se non è impostato viene gestito dalla tabella Specie Animali)");
			panel_geslottsez.setLayout(new BoxLayout(panel_geslottsez, BoxLayout.PAGE_AXIS));
			MyPanel panel_lotmacsez = new MyPanel(panel_geslottsez, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				// The sez lot group adds this check box ahead of its mode combo; the cnf group
				// below has the same layout.
				chk_vett.put("maccatspe_lotmacsez",new MyCheckBox(panel_lotmacsez, 1, 0, "Utilizza lo Stesso Lotto di Macellazione", false));
			MyPanel panel_lotsezmode = new MyPanel(panel_geslottsez, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_lotsezmode, 1, 30, "Metodo di Impostazione Lotto", null, null);
				cmb_vett.put("maccatspe_lotsezmode", new MyComboBox(panel_lotsezmode, 48, GlobsMac.LOTMACMODE_ITEMS));
			pnl_vett.put("pnl_lotsezperscode", new MyPanel(panel_geslottsez, new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("pnl_lotsezperscode"), 1, 30, "Codice Personalizzazione", null, null);
				txt_vett.put("maccatspe_lotsezperscode", new MyTextField(pnl_vett.get("pnl_lotsezperscode"), 28, "W040", null));
			pnl_vett.put("pnl_lotsezsigla", new MyPanel(panel_geslottsez, new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("pnl_lotsezsigla"), 1, 30, "Eventuale Sigla da Abbinare", null, null);
				txt_vett.put("maccatspe_lotsezsigla", new MyTextField(pnl_vett.get("pnl_lotsezsigla"), 10, "W020", null));
				pnl_vett.get("pnl_lotsezsigla").add(Box.createHorizontalStrut(20));
				cmb_vett.put("maccatspe_lotsezsiglapos", new MyComboBox(pnl_vett.get("pnl_lotsezsigla"), 15, GlobsMac.LOTMACSIGLAPOS_ITEMS));

		baseform.panel_corpo.add(Box.createVerticalStrut(15));
			MyPanel panel_geslottcnf = new MyPanel(baseform.panel_corpo, null, "Gestione Lotto di Confezionamento per Categoria (se non è impostato viene gestito dalla tabella Specie Animali)");
			panel_geslottcnf.setLayout(new BoxLayout(panel_geslottcnf, BoxLayout.PAGE_AXIS));
			MyPanel panel_lotmaccnf = new MyPanel(panel_geslottcnf, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				chk_vett.put("maccatspe_lotmaccnf",new MyCheckBox(panel_lotmaccnf, 1, 0, "Utilizza lo Stesso Lotto di Macellazione", false));
			MyPanel panel_lotcnfmode = new MyPanel(panel_geslottcnf, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_lotcnfmode, 1, 30, "Metodo di Impostazione Lotto", null, null);
				cmb_vett.put("maccatspe_lotcnfmode", new MyComboBox(panel_lotcnfmode, 48, GlobsMac.LOTMACMODE_ITEMS));
			pnl_vett.put("pnl_lotcnfperscode", new MyPanel(panel_geslottcnf, new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("pnl_lotcnfperscode"), 1, 30, "Codice Personalizzazione", null, null);
				txt_vett.put("maccatspe_lotcnfperscode", new MyTextField(pnl_vett.get("pnl_lotcnfperscode"), 28, "W040", null));
			pnl_vett.put("pnl_lotcnfsigla", new MyPanel(panel_geslottcnf, new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("pnl_lotcnfsigla"), 1, 30, "Eventuale Sigla da Abbinare", null, null);
				txt_vett.put("maccatspe_lotcnfsigla", new MyTextField(pnl_vett.get("pnl_lotcnfsigla"), 10, "W020", null));
				pnl_vett.get("pnl_lotcnfsigla").add(Box.createHorizontalStrut(20));
				cmb_vett.put("maccatspe_lotcnfsiglapos", new MyComboBox(pnl_vett.get("pnl_lotcnfsigla"), 15, GlobsMac.LOTMACSIGLAPOS_ITEMS));

		
		baseform.panel_corpo.add(Box.createVerticalStrut(15));
			MyPanel panel_note = new MyPanel(baseform.panel_corpo, new FlowLayout(FlowLayout.CENTER, 5, 5), "Annotazioni");
				// Note text is stored and loaded as a plain string through txa_vett.
				txa_vett.put("maccatspe_note", new MyTextArea(panel_note, 60, 4, 255, Globs.DEF_STRING));


		// Initial key focus goes to the species combo, the first half of the key.
		baseform.setFirstKeyFocus(cmb_vett.get("maccatspe_codespecie"));
	}

	/**
	 * cancellazione in sicurezza...
	 */
	@Override
	public void finalize() {
		
		// Nothing is released unless the toolbar's exit button is enabled.
		if (baseform.getToolBar().btntb_exit.isEnabled()) { 
			// The test is an exact class match, so a subclass of JDialog takes the else branch and
			// is removed from the program tabs instead of being disposed.
			if (context.getTopLevelAncestor().getClass() == JDialog.class) {
	            ((JDialog) context.getTopLevelAncestor()).dispose();
	        }
			else Main.tabprog.remove(context);
			System.out.println("Uscita " + gl.applic);
			// The connection is closed after the window has been closed or removed, and the form
			// is released last.
			Globs.DB.disconnetti(conn, false);
			if (baseform != null) baseform.finalize();
		}
	}

}
