/*
 * Runs the maintenance screen for lot stock records in the gialot table, each identified by
 * product code, deposit code and lot number. The constructor opens the company database connection
 * and calls initialize to build the list table and the Gest_Form with its fields. It then calls
 * settaeventi to wire the listeners and settacampi to show the form in view mode. settacampi
 * copies the selected table row into the fields. settaText refreshes the product and deposit
 * descriptions and recomputes the two read-only availability totals, and settaStato enables key or
 * data components according to the form state.
 */
package program.magazzino;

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
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Gialot;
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

/**
 * The component maps (txt_vett, lbl_vett, btn_vett, cmb_vett, chk_vett, txa_vett) are not declared
 * here but inherited from Application; each is keyed by the gialot column name, and settacampi and
 * scriviDB rely on those keys matching real columns.
 */
public class ges0705 extends Application {
	private static final long serialVersionUID = 1L;
	/**
	 * progname and tablename are passed to both ListParams and DatabaseActions, so the list query
	 * and the write target the same table.
	 */
	private String progname = "ges0705";
	private String tablename = "gialot";
	/**
	 * Opened in the constructor and closed by finalize through Globs.DB.disconnetti.
	 */
	public Connection conn = null;
	/**
	 * One shared instance: settaeventi hands it to baseform.setDatiFocus and adds it to the three
	 * key fields, so every focus loss ends in settaText.
	 */
	private MyFocusListener focusListener = new MyFocusListener();
	/**
	 * Computed availability fields kept outside txt_vett, so settacampi never loads them from a
	 * row, scriviDB never saves them, and settaStato must disable them separately.
	 */
	private MyTextField txt_qtadisponib = null,txt_pezdisponib = null;
	/**
	 * Stays null until initialize runs; settacampi returns early while it is null.
	 */
	public Gest_Form baseform = null;
	
	/**
	 * The order matters: gc needs gl.applic, settaeventi needs the components created by
	 * initialize, and settacampi needs both the table and the form. If the connection fails, the
	 * constructor returns before any of these steps, leaving gl unset and baseform null.
	 */
	public ges0705(Gest_Lancio gl, String args) {
		conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
		if (conn == null) {
			Globs.mexbox(context, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		this.gl = gl;
		gc = new  Gest_Color(gl.applic);
		initialize();
		gc.setComponents(this);
		settaeventi();
		settacampi(Globs.MODE_VIS, true);
	}

	/**
	 * With comp null, as after loading a row, both lookups run. Otherwise only the field that lost
	 * focus is looked up, and only when its text changed. Because && binds tighter than ||, each
	 * condition reads "null, or (this field and changed)". The availability totals below are
	 * recomputed on every call, whatever comp is.
	 */
	@Override
	public void settaText(Component comp) {
		// Prodotto e deposito
		if (comp == null || comp.equals(txt_vett.get("gialot_codepro")) && txt_vett.get("gialot_codepro").isTextChanged()) {
			Anapro.findrecord_obj(conn, txt_vett.get("gialot_codepro"), lbl_vett.get("gialot_codepro"), null);
		}
		if (comp == null || comp.equals(txt_vett.get("gialot_codedep")) && txt_vett.get("gialot_codedep").isTextChanged()) {
			Tabdepos.findrecord_obj(conn, txt_vett.get("gialot_codedep"), lbl_vett.get("gialot_codedep"), null);
		}
		// ############## Giacenze
		// #### Quantita
		// quantita disponibile
		Double qtadisponib = Globs.DEF_DOUBLE;
		// Availability is current stock plus supplier orders minus the customer commitment. For
		// example, stock 10, ordered 5 and committed 3 gives 12 when 3 is above DEF_DOUBLE.
		if (txt_vett.get("gialot_qtaimpcli").getDouble().compareTo(Globs.DEF_DOUBLE) > 0) {
			qtadisponib = txt_vett.get("gialot_giacatt").getDouble() + txt_vett.get("gialot_qtaordfor").getDouble()-txt_vett.get("gialot_qtaimpcli").getDouble();
		} else {
			// In this branch the commitment's sign is flipped before subtracting, so a stored
			// commitment of -3 also gives 10 + 5 - 3 = 12.
			qtadisponib = txt_vett.get("gialot_giacatt").getDouble() + txt_vett.get("gialot_qtaordfor").getDouble()-(-1*txt_vett.get("gialot_qtaimpcli").getDouble());
		}
		// The result is rounded to three decimals, then formatted with the two-decimal "#0.00"
		// pattern for display.
		txt_qtadisponib.setText(Globs.convDouble(Globs.DoubleRound(qtadisponib, 3), "#0.00", false));
		// #### Pezzi
		// pezzi disponibili
		Double pezdisponib = Globs.DEF_DOUBLE;
		// Same rule as the quantity total, applied to the piece columns: stock pieces plus pieces
		// ordered, minus pieces committed, with the commitment's sign flipped when it is not above
		// DEF_DOUBLE.
		if (txt_vett.get("gialot_pezimpcli").getDouble().compareTo(Globs.DEF_DOUBLE) > 0) {
			pezdisponib = txt_vett.get("gialot_giacpezatt").getDouble() + txt_vett.get("gialot_pezordfor").getDouble()-txt_vett.get("gialot_pezimpcli").getDouble();
		} else {
			pezdisponib = txt_vett.get("gialot_giacpezatt").getDouble() + txt_vett.get("gialot_pezordfor").getDouble()-(-1*txt_vett.get("gialot_pezimpcli").getDouble());
		}
		txt_pezdisponib.setText(Globs.convDouble(Globs.DoubleRound(pezdisponib, 3), "#0.00", false));    			
	}

	/**
	 * The three key fields follow stato_keys and every other component follows stato_dati, so keys
	 * can be edited separately from the data fields.
	 */
	@Override
	public void settaStato() {
		for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
			if(entry.getKey().equalsIgnoreCase("gialot_codepro")) {
				entry.getValue().setEnabled(this.baseform.stato_keys);
			} else 	if(entry.getKey().equalsIgnoreCase("gialot_codedep")) {
				entry.getValue().setEnabled(this.baseform.stato_keys);
			} else 	if(entry.getKey().equalsIgnoreCase("gialot_numlotto")) {
				entry.getValue().setEnabled(this.baseform.stato_keys);
			} else {
				entry.getValue().setEnabled(this.baseform.stato_dati);
			}	
		}
		for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
			entry.getValue().setEnabled(this.baseform.stato_dati);
		}
		for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
			entry.getValue().setEnabled(this.baseform.stato_dati);
		}
		for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
			entry.getValue().setEnabled(this.baseform.stato_dati);
		}
		// Only the product and deposit list buttons follow stato_keys, because the lot number has
		// no list button.
		for (Map.Entry<String, MyButton> entry : btn_vett.entrySet()) {
			if(entry.getKey().equalsIgnoreCase("gialot_codepro")) {
				entry.getValue().setEnabled(this.baseform.stato_keys);
			} else 	if(entry.getKey().equalsIgnoreCase("gialot_codedep")) {
				entry.getValue().setEnabled(this.baseform.stato_keys);
			} else {
				entry.getValue().setEnabled(this.baseform.stato_dati);
			}	
		}
		// The loops above cover only the maps, so the two computed fields are forced off here on
		// every state change.
		txt_qtadisponib.setEnabled(false);
		txt_pezdisponib.setEnabled(false);
		// Passes every component map to the launcher after the enable states are final.
		gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);
	}

	/**
	 * Loads the form for the requested mode from the row selected in gest_table, or clears it.
	 */
	@Override
	public void settacampi(int openmode, boolean settaval_inlineedit) {
		// se il form non è ancora stato creato
		if (this.baseform == null) {
			return;
		}
		// se il mode è cambiato...
		boolean ret = this.baseform.setOpenMode(openmode, settaval_inlineedit);
		// When setOpenMode reports no mode change, field contents are left as they are and only
		// the enable states are reapplied.
		if (ret == false) {
			settaStato();
			return;
		}
		try {
			MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
			// With no row available the form is forced into clearing mode, so the loops below
			// never read from a null row.
			if (row == null) {
				this.baseform.puli = true;
			}
			// scandisco i campi
			for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
				if (!this.baseform.puli) {
					entry.getValue().setMyText(row.getString(entry.getKey()));
				} else {
					entry.getValue().setText("");
				}
			}
			for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
				if (!this.baseform.puli) {
					// The combo index is taken straight from the integer column value.
					entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
				} else {
					entry.getValue().setSelectedIndex(0);
				}
			}
			for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
				if (!this.baseform.puli) {
					entry.getValue().setSelected(row.getBoolean(entry.getKey()));
				} else {
					entry.getValue().setSelected(false);
				}
			}
			for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
				if (!this.baseform.puli) {
					entry.getValue().setText(row.getString(entry.getKey()));
				} else {
					entry.getValue().setText("");
				}
			}
			// Called with null so both descriptions and both availability totals match the freshly
			// loaded values before the enable states are applied.
			settaText(null);
			settaStato();
		} catch (Exception e) {
			settaStato();
			Globs.gest_errore(context, e, true, true);
		}

	}

	/**
	 * Checks run in key order and stop at the first failure, showing a warning and moving focus to
	 * the offending field. The lot number is checked only for emptiness, since it has no lookup
	 * label.
	 */
	@Override
	public Boolean checkChiavi() {
		String msg = "Campo Obbligatorio";
		if (txt_vett.get("gialot_codepro").getText().trim().isEmpty()) {
			Globs.mexbox(context, "Attenzione", msg, JOptionPane.WARNING_MESSAGE);
			txt_vett.get("gialot_codepro").requestFocusInWindow();
			return false;
		}
		if (txt_vett.get("gialot_codedep").getText().trim().isEmpty()) {
			Globs.mexbox(context, "Attenzione", msg, JOptionPane.WARNING_MESSAGE);
			txt_vett.get("gialot_codedep").requestFocusInWindow();
			return false;
		}
		if (txt_vett.get("gialot_numlotto").getText().trim().isEmpty()) {
			Globs.mexbox(context, "Attenzione", msg, JOptionPane.WARNING_MESSAGE);
			txt_vett.get("gialot_numlotto").requestFocusInWindow();
			return false;
		}
		// A lookup label whose text equals Globs.STR_NODATA is treated as a code with no matching
		// record.
		if (lbl_vett.get("gialot_codepro").getText().equals(Globs.STR_NODATA)) {
			Globs.mexbox(context, "Attenzione", "Record inesistente", JOptionPane.WARNING_MESSAGE);
			txt_vett.get("gialot_codepro").requestFocusInWindow();
			return false;
		}
		if (lbl_vett.get("gialot_codedep").getText().equals(Globs.STR_NODATA)) {
			Globs.mexbox(context, "Attenzione", "Record inesistente", JOptionPane.WARNING_MESSAGE);
			txt_vett.get("gialot_codedep").requestFocusInWindow();
			return false;
		}
		// controllo che le chiavi siano effettivamente libere
		ArrayList<String> val_keys = new ArrayList<String>();
		val_keys.add(txt_vett.get("gialot_codepro").getText());
		val_keys.add(txt_vett.get("gialot_codedep").getText());
		val_keys.add(txt_vett.get("gialot_numlotto").getText());
		baseform.getToolBar().esegui(this, conn, baseform.getToolBar().btntb_checknew, gest_table, val_keys);
		return true;
	}

	@Override
	public Boolean checkDati() {
		return true;
	}

	/**
	 * Copies every field into the column map and the three trimmed keys into the where map, then
	 * returns the insert result. Dates go through getDateDB and numbers through getDouble. The
	 * matricola is the only text column stored without trim.
	 */
	@Override
	public Boolean scriviDB() {
		boolean ret = false;
		DatabaseActions tab = new DatabaseActions(context, conn, tablename, progname);
		tab.values.put("gialot_codepro", txt_vett.get("gialot_codepro").getText().trim());
		tab.values.put("gialot_codedep", txt_vett.get("gialot_codedep").getText().trim());
		tab.values.put("gialot_numlotto", txt_vett.get("gialot_numlotto").getText().trim());
		tab.values.put("gialot_ubicazione", txt_vett.get("gialot_ubicazione").getText().trim());
		tab.values.put("gialot_scadenza", txt_vett.get("gialot_scadenza").getDateDB());
		tab.values.put("gialot_matricola", txt_vett.get("gialot_matricola").getText());
		tab.values.put("gialot_giaciniz", txt_vett.get("gialot_giaciniz").getDouble());
		tab.values.put("gialot_giacatt", txt_vett.get("gialot_giacatt").getDouble());
		tab.values.put("gialot_qtaordfor", txt_vett.get("gialot_qtaordfor").getDouble());
		tab.values.put("gialot_qtaimpcli", txt_vett.get("gialot_qtaimpcli").getDouble());
		tab.values.put("gialot_giacpeziniz", txt_vett.get("gialot_giacpeziniz").getDouble());
		tab.values.put("gialot_giacpezatt", txt_vett.get("gialot_giacpezatt").getDouble());
		tab.values.put("gialot_pezordfor", txt_vett.get("gialot_pezordfor").getDouble());
		tab.values.put("gialot_pezimpcli", txt_vett.get("gialot_pezimpcli").getDouble());
		tab.values.put("gialot_ultdtcar", txt_vett.get("gialot_ultdtcar").getDateDB());
		tab.values.put("gialot_ultdtscar", txt_vett.get("gialot_ultdtscar").getDateDB());
		tab.values.put("gialot_qtaentrata", txt_vett.get("gialot_qtaentrata").getDouble());
		tab.values.put("gialot_qtauscita", txt_vett.get("gialot_qtauscita").getDouble());
		tab.where.put("gialot_codepro", txt_vett.get("gialot_codepro").getText().trim());
		tab.where.put("gialot_codedep", txt_vett.get("gialot_codedep").getText().trim());
		tab.where.put("gialot_numlotto", txt_vett.get("gialot_numlotto").getText().trim());
		ret = tab.insert(Globs.DB_ALL);
		return ret;
	}

	/**
	 * Routes each toolbar button by its source. The external-program, print and list buttons are
	 * handled here, and every other button goes to the toolbar's esegui.
	 */
	private class TBListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == baseform.getToolBar().btntb_progext) {
				// Which program opens depends on the focused field: the product field opens
				// ges0400 and the deposit field opens ges2500, both as a dialog. Any other focus
				// does nothing.
				if (getCompFocus() == txt_vett.get("gialot_codepro")) {
					MyClassLoader.execPrg(context, "ges0400", "",Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("gialot_codedep")) {
					MyClassLoader.execPrg(context, "ges2500", "",Gest_Lancio.VISMODE_DLG);
				}
			} else if (event.getSource() == baseform.getToolBar().btntb_print) {
				baseform.getOpenMode();
			} else if (event.getSource() == baseform.getToolBar().btntb_findlist) {
				// ritorna hashmap direttamente
				HashMap<String, String> valoresel =Gialot.lista(conn, gl.applic,"Lista Giacenze Lotti",  null, null, null, null);
	    		// An empty map means the list was closed without a choice, and the current filter
	    		// is left as it was.
	    		if (valoresel.size() != 0) {
	        		if (!valoresel.get("gialot_codepro").isEmpty()) {
	        			// filtro sul lotto selezionato, apici raddoppiati
	        			gest_table.DB_FILTRO = " @AND gialot_codepro = '" + valoresel.get("gialot_codepro").replace("'", "''") +"'"+
	        									" @AND "+"gialot_codedep" + " = '" + valoresel.get("gialot_codedep").replace("'", "''") + "'"+
	        									" @AND "+"gialot_numlotto" + " = '" + valoresel.get("gialot_numlotto").replace("'", "''") + "'";	
	        			// Reloads the table in view mode with the new three-key filter.
	        			gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
	        		}
	        	}
			} else {
				ArrayList<String> val_keys = null;
				// Only save receives the key values. Every other generic button is passed a null
				// key list.
				if (event.getSource() == baseform.getToolBar().btntb_salva) {
					// campi chiavi
					val_keys = new ArrayList<String>();
					val_keys.add(txt_vett.get("gialot_codepro").getText());
					val_keys.add(txt_vett.get("gialot_codedep").getText());
					val_keys.add(txt_vett.get("gialot_numlotto").getText());
				}
				baseform.getToolBar().esegui(ges0705.this, conn, (MyButton) event.getSource(), gest_table, val_keys);
			}
		}
	}

	/**
	 * Wires the list buttons, focus handling and the Enter-key chain product, then deposit, then
	 * lot, then key check. It needs the components built by initialize.
	 */
	@Override
	public void settaeventi() {
		// focus navigation
		this.baseform.setDatiFocus(focusListener);
		// Lista Prodotti
		btn_vett.get("gialot_codepro").addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Focus is moved to the field before the list opens.
				txt_vett.get("gialot_codepro").requestFocusInWindow();
				// ritorna hashmap direttamente
				HashMap<String, String> valoresel =Anapro.lista(conn, gl.applic, "Lista Prodotti", null, null);
	    		if (valoresel.size() != 0) {
	        		// settaText is called directly after the value is set, so the description and
	        		// totals update at once instead of waiting for a focus loss.
	        		if (!valoresel.get("anapro_code").isEmpty()) {
	        			txt_vett.get("gialot_codepro").setMyText(valoresel.get("anapro_code"));
	        			settaText(txt_vett.get("gialot_codepro"));
	        		}
	        	}
			}
		});
		// Lista Depositi
		btn_vett.get("gialot_codedep").addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				txt_vett.get("gialot_codedep").requestFocusInWindow();
				// ritorna hashmap direttamente
				HashMap<String, String> valoresel =Tabdepos.lista(conn, gl.applic,  "Lista Depositi", null);
	    		if (valoresel.size() != 0) {
	        		// The choice is accepted only when the chosen deposit's description is
	        		// non-empty, but it is the deposit code that goes into the field.
	        		if (!valoresel.get("tabdepos_descript").isEmpty()) {
	        			txt_vett.get("gialot_codedep").setMyText(valoresel.get("tabdepos_code"));
	        			settaText(txt_vett.get("gialot_codedep"));
	        		}
	        	}
			}
		});
		// ############## Focus ed eventi Specifici
		// #### Prodotto
		// Gestione dell'evento di focus per il campo Codice
		txt_vett.get("gialot_codepro").addFocusListener(focusListener);
		txt_vett.get("gialot_codepro").addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent arg0) {
				if (arg0.getKeyCode() == KeyEvent.VK_ENTER) {
					txt_vett.get("gialot_codedep").requestFocusInWindow();
				}
			}
			public void keyTyped(KeyEvent arg0) {
			}
			public void keyReleased(KeyEvent arg0) {
			}
		});
		// #### Deposito
		// Gestione dell'evento di focus per il campo Codice
		txt_vett.get("gialot_codedep").addFocusListener(focusListener);
		txt_vett.get("gialot_codedep").addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent arg0) {
				if (arg0.getKeyCode() == KeyEvent.VK_ENTER) {
					txt_vett.get("gialot_numlotto").requestFocusInWindow();
				}
			}
			public void keyTyped(KeyEvent arg0) {
			}
			public void keyReleased(KeyEvent arg0) {
			}
		});
		// #### Numero Lotto
		// Gestione dell'evento di focus per il campo Numero Lotto
		txt_vett.get("gialot_numlotto").addFocusListener(focusListener);
		txt_vett.get("gialot_numlotto").addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent arg0) {
				if (arg0.getKeyCode() == KeyEvent.VK_ENTER) {
					// Enter on the last key runs the full key validation and check-new action. Its
					// boolean result is not used here.
					checkChiavi();
				}
			}
			public void keyTyped(KeyEvent arg0) {
			}
			public void keyReleased(KeyEvent arg0) {
			}
		});
		Globs.gest_event(txt_vett.get("gialot_codepro"), btn_vett.get("gialot_codepro"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("gialot_codedep"), btn_vett.get("gialot_codedep"), baseform.getToolBar().btntb_progext);
	}

	/**
	 * Only focus loss matters: it hands the component to settaText, which performs a lookup only
	 * for a changed product or deposit field.
	 */
	class MyFocusListener implements FocusListener {
		@Override
		public void focusGained(FocusEvent arg0) {
		}

		@Override
		public void focusLost(FocusEvent arg0) {
			settaText(arg0.getComponent());
		}
	}

	/**
	 * Builds the list parameters, the table and the form, then lays out the key panel and the data
	 * panels. gest_table must exist before Gest_Form, which receives it.
	 */
	@Override
	public void initialize() {
		ListParams lp = new ListParams(tablename);
		lp.PRG_NAME = progname;
		// LARGCOLS, NAME_COLS and DB_COLS are parallel arrays of ten entries, one per list column,
		// so they must change together.
		lp.LARGCOLS = new Integer[] { 120, 300, 70, 300, 150, 80, 70, 200, 70, 70}; 
		lp.NAME_COLS = new String[] { "<html>Codice<br>Prodotto</html>", "Descrizione Prodotto", "Deposito ",
									  "Descrizione Deposito", "Lotto", 
									  "<html>Giacenza<br>Attuale</html>", "Scadenza",
									  "Ubicazione","<html>Ultimo<br>Carico</html>","<html>Ultimo<br>Scarico</html>"};
		lp.DB_COLS = new String[] {"gialot_codepro","anapro_descript", "gialot_codedep", "tabdepos_descript", "gialot_numlotto",
				"gialot_giacatt", "gialot_scadenza","gialot_ubicazione","gialot_ultdtcar","gialot_ultdtscar"}; 
		lp.QUERY_COLS = "*";
		// The LEFT JOINs supply anapro_descript and tabdepos_descript for the list, while still
		// listing lots whose product or deposit has no record.
		lp.JOIN = " LEFT JOIN anapro ON gialot_codepro = anapro_code LEFT JOIN tabdepos ON gialot_codedep = tabdepos_code";
		lp.GROUPBY = "";
		// Rows are sorted by product, then lot, then deposit. This is not the key order used in
		// the filter and in checkChiavi.
		lp.ORDERBY = " ORDER BY gialot_codepro ASC,gialot_numlotto ASC,gialot_codedep ASC";
		gest_table = new Gest_Table(context, conn, gl, lp, true);
		baseform = new Gest_Form(context, conn, new TBListener(), gest_table, gl);
		// definisco i campi chiave nel panel superiore
		final MyPanel panel_keys1 = new MyPanel(baseform.panel_keys, new FlowLayout(FlowLayout.LEFT, 5, 10), null);
		new MyLabel(panel_keys1, 1, 20, "Codice Prodotto", SwingConstants.RIGHT, null);
		// Each key field is stored under its column name. The description label uses the same key,
		// so the lookups in settaText can find their target label.
		txt_vett.put("gialot_codepro", new MyTextField(panel_keys1, 15, "W025", null));
		btn_vett.put("gialot_codepro", new MyButton(panel_keys1, 0, 0, null, null, "Lista Prodotti", 10));
		lbl_vett.put("gialot_codepro", new MyLabel(panel_keys1, 1, 50, null, null, Globs.LBL_BORD_1));
		// deposito
		final MyPanel panel_keys2 = new MyPanel(baseform.panel_keys, new FlowLayout(FlowLayout.LEFT, 5, 10), null);
		new MyLabel(panel_keys2, 1, 20, "Codice Deposito", SwingConstants.RIGHT, null);
		txt_vett.put("gialot_codedep", new MyTextField(panel_keys2, 15, "W010", null));
		btn_vett.put("gialot_codedep", new MyButton(panel_keys2, 0, 0, null, null, "Lista Depositi", 10));
		lbl_vett.put("gialot_codedep", new MyLabel(panel_keys2, 1, 50, null, null, Globs.LBL_BORD_1));
		// Lotto
		final MyPanel panel_keys3 = new MyPanel(baseform.panel_keys, new FlowLayout(FlowLayout.LEFT, 5, 10), null);
		new MyLabel(panel_keys3, 1, 20, "Numero Lotto  ", SwingConstants.RIGHT, null);
		// The lot number gets a text field only, with no list button or description label.
		txt_vett.put("gialot_numlotto", new MyTextField(panel_keys3, 20, "W020", null));
		// pannello dei dati
		// corpo tab1
		final MyPanel panel_tab1 = new MyPanel(baseform.panel_corpo, null, null);
		panel_tab1.setLayout(new BoxLayout(panel_tab1, BoxLayout.PAGE_AXIS));
		panel_tab1.add(Box.createVerticalStrut(15));
		// panel 1 ubicazione.
		final MyPanel panel_ubicazione = new MyPanel(panel_tab1, new FlowLayout(FlowLayout.LEFT, 5, 5),"");
		new MyLabel(panel_ubicazione, 1, 25, "Ubicazione Merce", null, null);
		txt_vett.put("gialot_ubicazione", new MyTextField(panel_ubicazione, 60, "W030", null));
		panel_tab1.add(Box.createVerticalStrut(15));
		// panel 1.1 dati Lotto.
		final MyPanel panel_datilott = new MyPanel(panel_tab1, new FlowLayout(FlowLayout.LEFT, 5, 5),"Dati Lotto");
		new MyLabel(panel_datilott, 1, 25, "Data Scadenza", null, null);
		txt_vett.put("gialot_scadenza", new MyTextField(panel_datilott, 12, "date", null));
		new MyLabel(panel_datilott, 1, 23, "Numero Matricola", SwingConstants.RIGHT, null);
		txt_vett.put("gialot_matricola", new MyTextField(panel_datilott, 20, "W020", null));
		panel_tab1.add(Box.createVerticalStrut(15));
		// panel giacenza bordo
		final MyPanel panel_giacqta = new MyPanel(panel_tab1, null,"Giacenza quantità");
		panel_giacqta.setLayout(new BoxLayout(panel_giacqta, BoxLayout.PAGE_AXIS));
		// panel date carico scarico
	    final MyPanel panel_dtcarscar = new MyPanel(panel_giacqta, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
	    new MyLabel(panel_dtcarscar, 1, 25, "Data Ultimo Carico", null, null);
		txt_vett.put("gialot_ultdtcar", new MyTextField(panel_dtcarscar, 12, "date", null));
		new MyLabel(panel_dtcarscar, 1, 28, "Data Ultimo Scarico", SwingConstants.RIGHT, null);
		txt_vett.put("gialot_ultdtscar", new MyTextField(panel_dtcarscar, 12, "date", null));
	    // panel giacenza inizilae attuale
		final MyPanel panel_giacinizatt = new MyPanel(panel_giacqta, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_giacinizatt, 1, 25, "Giacenza Attuale", null, null);
		txt_vett.put("gialot_giacatt", new MyTextField(panel_giacinizatt, 15, "-N010.N003", null));
		new MyLabel(panel_giacinizatt, 1, 25, "Giacenza Ultimo Inventario", SwingConstants.RIGHT, null);
		txt_vett.put("gialot_giaciniz", new MyTextField(panel_giacinizatt, 15, "-N008.N003", null));
		// panel quantità entrata uscita
		final MyPanel panel_ultprez = new MyPanel(panel_giacqta, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_ultprez, 1, 25, "Quantità Entrata", null, null);
		txt_vett.put("gialot_qtaentrata", new MyTextField(panel_ultprez, 15, "-N007.N006", null));
		new MyLabel(panel_ultprez, 1, 25, "Quantità Uscita", SwingConstants.RIGHT, null);
		txt_vett.put("gialot_qtauscita", new MyTextField(panel_ultprez, 15, "-N007.N006", null));
		// panel quatità ordfor impcli
		final MyPanel panel_qtaclifor = new MyPanel(panel_giacqta, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_qtaclifor, 1, 25, "Quantità Ordinata da Fornitori", null, null);
		txt_vett.put("gialot_qtaordfor", new MyTextField(panel_qtaclifor, 15, "-N008.N003", null));
		new MyLabel(panel_qtaclifor, 1, 25, "Quantità Impegnata da Clienti", SwingConstants.RIGHT, null);
		txt_vett.put("gialot_qtaimpcli", new MyTextField(panel_qtaclifor, 15, "-N008.N003", null));
		// panel quantità disponiiblie
		final MyPanel panel_qtadisp = new MyPanel(panel_giacqta, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_qtadisp, 1, 25, "Disponibilità", null, null);
		// Created directly rather than put in txt_vett, so it stays out of loading and saving. It
		// is filled only by settaText.
		txt_qtadisponib = new MyTextField(panel_qtadisp, 15, "-N008.N003", null);
		txt_qtadisponib.setEnabled(false);
		// panel giacenze pezzi bordo
		panel_tab1.add(Box.createVerticalStrut(15));
		final MyPanel panel_giacpez = new MyPanel(panel_tab1, null,"Giacenza pezzi");
		panel_giacpez.setLayout(new BoxLayout(panel_giacpez, BoxLayout.PAGE_AXIS));
		// panel pezzi giacenza inizilae attuale
		final MyPanel panel_giacpez_1 = new MyPanel(panel_giacpez, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_giacpez_1, 1, 25, "Giacenza Attuale", SwingConstants.LEFT, null);
		txt_vett.put("gialot_giacpezatt", new MyTextField(panel_giacpez_1, 15, "-N008.N003", null));
		new MyLabel(panel_giacpez_1, 1, 25, "Giacenza Ultimo Inventario", SwingConstants.RIGHT, null);
		txt_vett.put("gialot_giacpeziniz", new MyTextField(panel_giacpez_1, 15, "-N008.N003", null));
		// panel quatità ordfor impcli pezzi
		final MyPanel panel_giacpez_2 = new MyPanel(panel_giacpez, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_giacpez_2, 1, 25, "Pezzi Ordinati da Fornitori", null, null);
		txt_vett.put("gialot_pezordfor", new MyTextField(panel_giacpez_2, 15, "-N008.N003", null));
		new MyLabel(panel_giacpez_2, 1, 25, "Pezzi Impegnati da Clienti", SwingConstants.RIGHT, null);
		txt_vett.put("gialot_pezimpcli", new MyTextField(panel_giacpez_2, 15, "-N008.N003", null));
		// panel quantità disponiiblie
		final MyPanel panel_pezdispscor = new MyPanel(panel_giacpez, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_pezdispscor, 1, 25, "Disponibilità", null, null);
		// The piece counterpart of txt_qtadisponib, filled only by settaText and never saved.
		txt_pezdisponib = new MyTextField(panel_pezdispscor, 15, "-N008.N003", null);
		txt_pezdisponib.setEnabled(false);
		// Sets the first key field to receive focus.
		this.baseform.setFirstKeyFocus(txt_vett.get("gialot_codepro"));
	}

	/**
	 * Cleanup runs only while the exit button is enabled. The screen is disposed when its
	 * top-level container's class is exactly JDialog; otherwise it is removed from Main.tabprog as
	 * a tab.
	 */
	@Override
	public void finalize() {
		if (this.baseform.getToolBar().btntb_exit.isEnabled()) {
			if (context.getTopLevelAncestor().getClass() == JDialog.class) {
				((JDialog) context.getTopLevelAncestor()).dispose();
			} else {
				Main.tabprog.remove(context);
			}
			System.out.println("Uscita " + gl.applic);
			// The connection is released before the form's own finalize runs.
			Globs.DB.disconnetti(conn, false);
			if (baseform != null) {
				baseform.finalize();
			}
		}
	}
}
