package program.magazzino;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.generali.Tabtit;
import program.globs.Application;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.Popup_Attesa;
import program.globs.Popup_ConfMulti;
import program.globs.componenti.MyButton;
import program.globs.componenti.mytableinput.MyTableInput;

/**
 * Form that saves product records to the anapro table, with their unit conversions in umproconv
 * and an optional e-commerce publish step.
 */
public class ges0400 extends Application {
	
	private String progname = "ges0400";
	public Connection conn = null;

	private MyTableModel umModel = null;
	private MyTableInput umTable = null;
	
	private MyTableInput ecomm_Table = null;
	
	public Gest_Form baseform = null;

	@Override
	public Boolean scriviDB() {
		boolean ret = false;
		
		DatabaseActions tab = new DatabaseActions(context, conn, "anapro", progname);
		
		// The code is trimmed here and again in the single-record where clause, so both use the
		// same key.
		tab.values.put("anapro_code", txt_vett.get("anapro_code").getText().trim());
		tab.values.put("anapro_descript", txt_vett.get("anapro_descript").getText());
		tab.values.put("anapro_oldcode_1", txt_vett.get("anapro_oldcode_1").getText());
		tab.values.put("anapro_oldcode_2", txt_vett.get("anapro_oldcode_2").getText());
		tab.values.put("anapro_riforn", txt_vett.get("anapro_riforn").getText());
		
		tab.values.put("anapro_vuoti", txt_vett.get("anapro_vuoti").getText().trim());
		tab.values.put("anapro_iva", txt_vett.get("anapro_iva").getText().trim());
		tab.values.put("anapro_unitamis", txt_vett.get("anapro_unitamis").getText().trim());
		tab.values.put("anapro_umacq", txt_vett.get("anapro_umacq").getText().trim());
		tab.values.put("anapro_umven", txt_vett.get("anapro_umven").getText().trim());
		
		tab.values.put("anapro_fornabit_1", txt_vett.get("anapro_fornabit_1").getInt());
		tab.values.put("anapro_fornabit_2", txt_vett.get("anapro_fornabit_2").getInt());
		tab.values.put("anapro_gruppo", txt_vett.get("anapro_gruppo").getText().trim());
		tab.values.put("anapro_categ_1", txt_vett.get("anapro_categ_1").getText().trim());
		tab.values.put("anapro_categ_2", txt_vett.get("anapro_categ_2").getText().trim());
		tab.values.put("anapro_categ_3", txt_vett.get("anapro_categ_3").getText().trim());
		tab.values.put("anapro_sconto", txt_vett.get("anapro_sconto").getText().trim());
		tab.values.put("anapro_tabprovv", txt_vett.get("anapro_tabprovv").getText().trim());
		tab.values.put("anapro_tabtaglia", txt_vett.get("anapro_tabtaglia").getText().trim());
		tab.values.put("anapro_tabcolore", txt_vett.get("anapro_tabcolore").getText().trim());
		tab.values.put("anapro_pesolordo", txt_vett.get("anapro_pesolordo").getDouble());
		tab.values.put("anapro_pesonetto", txt_vett.get("anapro_pesonetto").getDouble());
		
		tab.values.put("anapro_numpezzi", txt_vett.get("anapro_numpezzi").getDouble());
		tab.values.put("anapro_numcolli", txt_vett.get("anapro_numcolli").getDouble());
		tab.values.put("anapro_coefmoltip", txt_vett.get("anapro_coefmoltip").getDouble());
		tab.values.put("anapro_indicontab", txt_vett.get("anapro_indicontab").getInt());
		tab.values.put("anapro_giacen", chk_vett.get("anapro_giacen").isSelected());
		tab.values.put("anapro_obsoleto", chk_vett.get("anapro_obsoleto").isSelected());
		
		tab.values.put("anapro_riapprov", txt_vett.get("anapro_riapprov").getInt());
		
		tab.values.put("anapro_classabc", txt_vett.get("anapro_classabc").getText());
		
		tab.values.put("anapro_tabmultimb", txt_vett.get("anapro_tabmultimb").getText());
		tab.values.put("anapro_altezza", txt_vett.get("anapro_altezza").getDouble());
		tab.values.put("anapro_larghezza", txt_vett.get("anapro_larghezza").getDouble());
		tab.values.put("anapro_profond", txt_vett.get("anapro_profond").getDouble());
		tab.values.put("anapro_volume", txt_vett.get("anapro_volume").getDouble());
		
		tab.values.put("anapro_marca", txt_vett.get("anapro_marca").getText().trim());
		tab.values.put("anapro_modello", txt_vett.get("anapro_modello").getText().trim());
		tab.values.put("anapro_aspetto", txt_vett.get("anapro_aspetto").getText().trim());

		tab.values.put("anapro_cencostab", txt_vett.get("anapro_cencostab").getText().trim());
		tab.values.put("anapro_cencostabrg", txt_vett.get("anapro_cencostabrg").getText().trim());
		
		tab.values.put("anapro_dtcreaz", txt_vett.get("anapro_dtcreaz").getDateDB());
		tab.values.put("anapro_dtvalid", txt_vett.get("anapro_dtvalid").getDateDB());
		tab.values.put("anapro_giominscad", txt_vett.get("anapro_giominscad").getInt());
		
		tab.values.put("anapro_ecomm_abil", chk_vett.get("anapro_ecomm_abil").isSelected());
		
		tab.values.put("anapro_note", txa_vett.get("anapro_note").getText());
		
		MyHashMap oldvett = null;
		// In new or duplicate mode oldvett stays null, which forces the single-record branch and
		// marks the record as new for the e-commerce check.
		if (baseform.getToolBar().check_nuovo || baseform.getToolBar().check_duplica) {
		} else {
			oldvett = baseform.gest_table.getSelected();
		}
		// Several rows are edited together only when more than one list row is selected; the form
		// then shows just the selected record, and only fields that differ from it are applied.
		if (oldvett != null && baseform.gest_table.getTable().getSelectedRowCount() > 1) {
			// MODIFICA MULTI-RECORD
			MyHashMap changeval = null;
			for (Map.Entry<String, Object> entry : oldvett.entrySet()) {
				boolean diverso = false;
				// Keys missing from the form values, or null there, never count as changed.
				if (tab.values.containsKey(entry.getKey()) && tab.values.get(entry.getKey()) != null) {
					if (tab.values.get(entry.getKey()) instanceof Boolean) {
						if (entry.getValue() instanceof Boolean) {
							diverso = ! tab.values.get(entry.getKey()).equals(entry.getValue());
						} else if (entry.getValue() instanceof Integer) {
							// A flag read back from the list may be an Integer, so it is turned
							// into a Boolean before comparing; any other type leaves the field
							// unchanged.
							diverso = ! tab.values.get(entry.getKey()).equals(Globs.inttobool((Integer) entry.getValue()));
						}
					} else if ( ! tab.values.get(entry.getKey()).equals(entry.getValue())) {
						diverso = true;
					}
				}
				if (diverso) {
					if (changeval == null) changeval = new MyHashMap();
					changeval.put(entry.getKey(), tab.values.get(entry.getKey()));
				}
			}
			if (changeval != null && ! changeval.isEmpty()) {
				// Column labels come from tabtit; a column with no match or an empty description
				// is listed under its raw name.
				ArrayList<MyHashMap> vett_tabtit = DatabaseActions.getArrayListFromRS(Tabtit.findtabtit("anapro", null), null, false);
				String strchange = Globs.DEF_STRING;
				for (Map.Entry<String, Object> entry : changeval.entrySet()) {
					String strcol = entry.getKey();
					if (vett_tabtit != null) {
						for (int x = 0; x < vett_tabtit.size(); x++) {
							if (vett_tabtit.get(x).getString("tabtit_namecol").equalsIgnoreCase(strcol)) {
								if ( ! vett_tabtit.get(x).getString("tabtit_descript").isEmpty()) {
									strcol = vett_tabtit.get(x).getString("tabtit_descript");
									break;
								}
							}
						}
					}
					strchange = strchange.concat(" - " + strcol + "\n");
				}
				String mex = "Campi da modificare: \n\n" + strchange + "\nConfermi la modifica dei campi per tutti i record selezionati nella lista?";
				Object[] opt = { "    Si    ", "    No    " };
				// The default choice is "No", so pressing Enter cancels the bulk change.
				int retmsg = Globs.optbox(context, "Attenzione", mex, JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, opt, opt[1]);
				if (retmsg != JOptionPane.YES_OPTION) {
					return false;
				}
				if ( ! Popup_ConfMulti.showDialog(conn, gl.applic, null)) {
					return false;
				}
				
				// Only the changed columns remain in the values, so each update leaves the other
				// columns of every selected row as they were.
				tab.values = new MyHashMap();
				tab.values.putAll(changeval);
				int[] selrows = baseform.gest_table.getTable().getSelectedRows();
				// Rows are updated one by one. A failed row shows its code and the loop goes on,
				// and the method still returns true afterwards.
				for (int numrow = 0; numrow < selrows.length; numrow++) {
					tab.where.put("anapro_code", baseform.gest_table.getModel().getRowAt(selrows[numrow]).getString("anapro_code"));
					ret = tab.update();
					if (ret == false) {
						Globs.mexbox(context, "Errore", "Errore modifica record!\n\nCodice: " + tab.where.getString("anapro_code"), JOptionPane.INFORMATION_MESSAGE);
					}
				}
				ret = true;
			} else {
				Globs.mexbox(context, "Attenzione", "Nessun campo modificato!", JOptionPane.INFORMATION_MESSAGE);
				ret = true;
			}
		} else {
			// SINGOLO RECORD
			tab.where.put("anapro_code", txt_vett.get("anapro_code").getText().trim());
			// The where clause holds the trimmed code, so the insert call is keyed on the same
			// code that is written.
			ret = tab.insert(Globs.DB_ALL);
			if (ret) {
				// SCRIVI UM
				DatabaseActions tab_um = new DatabaseActions(context, conn, "umproconv", progname);
				// All conversions for the product are deleted first, so a unit removed from the
				// grid leaves no old row.
				tab_um.where.put("umproconv_code", txt_vett.get("anapro_code").getText());
				tab_um.delete();
				// The grid needs at least two rows and a column past index 1. Row 0 is the base
				// unit and each column from index 2 is a target unit.
				if (umTable.getRowCount()>1 && umTable.getColumnModel().getColumnCount()>2) {
					MyHashMap firstRow = umModel.getRowAt(0);
					tab_um.values.put("umproconv_code", txt_vett.get("anapro_code").getText());
					tab_um.values.put("umproconv_umpro_1", firstRow.getString("tabum_code"));
					for (int ncol = 2; ncol < umTable.getColumnModel().getColumnCount(); ncol++) {
						String key_col = umModel.getVettKey(ncol);
						tab_um.values.put("umproconv_umpro_2", key_col);
						tab_um.values.put("umproconv_rappconv_1", firstRow.getDouble(key_col));
						// The reverse factor is the reciprocal: a factor of 12 stores 12 and
						// 0.0833. A zero factor gives Infinity, not an exception.
						tab_um.values.put("umproconv_rappconv_2", 1 / firstRow.getDouble(key_col));
						// The where clause is set again for each target unit, so every insert is
						// keyed on code, base unit and target unit.
						tab_um.where.put("umproconv_code", tab_um.values.getString("umproconv_code"));
						tab_um.where.put("umproconv_umpro_1", tab_um.values.getString("umproconv_umpro_1"));
						tab_um.where.put("umproconv_umpro_2", tab_um.values.getString("umproconv_umpro_2"));
						tab_um.insert(Globs.DB_INS);
					}
				}
			}
		}

		// CONTROLLO PUBBLICAZIONE E-COMMERCE
		boolean check_publish = false;
		if (oldvett != null) {
			// For an existing record, publishing runs when the flag was switched off or is now on;
			// for a new record, only when it is on.
			if (oldvett.getBoolean("anapro_ecomm_abil") && ! tab.values.getBoolean("anapro_ecomm_abil")) { // DISATTIVA CAMPO
				check_publish = true;
			} else if (tab.values.getBoolean("anapro_ecomm_abil")) { // ATTIVA CAMPO
				check_publish = true;
			}
		} else {
			if (tab.values.getBoolean("anapro_ecomm_abil")) {
				check_publish = true;
			}
		}

		// This runs only if the company has e-commerce enabled and the e-commerce grid has at
		// least one row.
		if (Globs.AZICONF != null && Globs.AZICONF.getBoolean("aziconf_abilecommerce") && check_publish && ecomm_Table.getRowCount()>0) {
			Popup_Attesa attesa = new Popup_Attesa(null, gl.applic, "Attendere");
			MyTaskEcomm task = null;
			// Only new or duplicated records pass their values to the task; edits pass null.
			if (baseform.getToolBar().check_nuovo || baseform.getToolBar().check_duplica) {
				task = new MyTaskEcomm(attesa, tab.values);
			} else {
				task = new MyTaskEcomm(attesa, null);
			}
			// The worker starts first, and the waiting popup opens later on the event thread.
			task.execute();	//Start SwingWorker Task
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					attesa.start(true);
				}
			});
		}

		return ret;
	}

	private class TBListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {
			if (event.getSource()==baseform.getToolBar().btntb_nuovo_pers || event.getSource()==baseform.getToolBar().btntb_duplica_pers) {
				String newcode = Anapro.getNewProCode(context, conn, gl.applic, false);
				// A null or empty code leaves the field as it was.
				if ( ! Globs.checkNullEmpty(newcode)) {
					txt_vett.get("anapro_code").setText(newcode);
				}
			} else if (event.getSource()==baseform.getToolBar().btntb_progext) {
				// The lookup program that opens depends on which field has focus.
				if (getCompFocus()==txt_vett.get("anapro_iva")) MyClassLoader.execPrg(context, "ges2600", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_unitamis")) MyClassLoader.execPrg(context, "ges2470", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_vuoti")) MyClassLoader.execPrg(context, "ges0400", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_fornabit_1")) MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_fornabit_2")) MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_gruppo")) MyClassLoader.execPrg(context, "ges2460", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_categ_1")) MyClassLoader.execPrg(context, "ges2400", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_categ_2")) MyClassLoader.execPrg(context, "ges2400", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_categ_3")) MyClassLoader.execPrg(context, "ges2400", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_sconto")) MyClassLoader.execPrg(context, "ges2900", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_tabprovv")) MyClassLoader.execPrg(context, "ges2800", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_tabtaglia")) MyClassLoader.execPrg(context, "tag0100", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_tabcolore")) MyClassLoader.execPrg(context, "tag0200", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_marca")) MyClassLoader.execPrg(context, "ges2480", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_modello")) MyClassLoader.execPrg(context, "ges2490", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_aspetto")) MyClassLoader.execPrg(context, "ges3850", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_tabmultimb")) MyClassLoader.execPrg(context, "ges0930", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_cencostab")) MyClassLoader.execPrg(context, "cos2850", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_cencostabrg")) MyClassLoader.execPrg(context, "cos2860", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_umacq")) MyClassLoader.execPrg(context, "ges2470", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_umven")) MyClassLoader.execPrg(context, "ges2470", "", Gest_Lancio.VISMODE_DLG);
				// Focus goes back to the same field after the lookup program closes.
				getCompFocus().requestFocusInWindow();
			} else if (event.getSource()==baseform.getToolBar().btntb_checknew_pers) {
				// These defaults are filled in for a new record. The creation date is set only in
				// new or duplicate mode.
				txt_vett.get("anapro_riapprov").setText("30");
				txt_vett.get("anapro_indicontab").setText("1");
				txt_vett.get("anapro_coefmoltip").setText("1");
				txt_vett.get("anapro_numcolli").setText("1");
				txt_vett.get("anapro_numpezzi").setText("1");
				if (baseform.getToolBar().check_nuovo || baseform.getToolBar().check_duplica) {
					txt_vett.get("anapro_dtcreaz").setMyText(Globs.getCurrDateTime(Globs.DATE_VIS, Globs.TYPE_DATE, false));
				}
			} else if (event.getSource()==baseform.getToolBar().btntb_print) {
				// Printing works only in view mode.
				if (baseform.getOpenMode()==Globs.MODE_VIS) {
					MyClassLoader.execPrg(context, "lis0400", "", Gest_Lancio.VISMODE_DLG);
				}
			} else if (event.getSource()==baseform.getToolBar().btntb_findlist) {
				HashMap<String, String> valoresel = Anapro.lista(conn, gl.applic, "Lista Prodotti", null, null);
				// Nothing is filtered when the list returns no selection or an empty code.
				if (valoresel.size()!=0 && ! valoresel.get("anapro_code").isEmpty()) {
					// Single quotes are doubled so the code stays one SQL string literal.
					gest_table.DB_FILTRO = " @AND anapro_code = '" + valoresel.get("anapro_code").replace("'", "''") + "'";
					gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
				}
			} else if (event.getSource()==baseform.getToolBar().btntb_salva_pers) {
				//CHIAMATA ESTERNA
			} else {
				ArrayList<String> val_keys = null;
				// Only the save button passes the current code as a key list; every other button
				// passes null.
				if (event.getSource()==baseform.getToolBar().btntb_salva) {
					val_keys = new ArrayList<String>();
					val_keys.add(txt_vett.get("anapro_code").getText());
				}
				baseform.getToolBar().esegui(context, conn, (MyButton) event.getSource(), gest_table, val_keys);
			}
		}
	}
}
