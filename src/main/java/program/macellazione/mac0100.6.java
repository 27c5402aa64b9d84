package program.macellazione;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import program.db.DatabaseActions;
import program.db.aziendali.Anacap;
import program.db.aziendali.Macdef;
import program.db.aziendali.Macspecie;
import program.globs.Application;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyClassLoader;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyTextField;

public class mac0100 extends Application {
	private String progname = "mac0100";

	public Connection conn = null;

	public Gest_Form baseform = null;

	private class TBListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Event Click su Nuovo/Duplica
			if (e.getSource() == baseform.getToolBar().btntb_nuovo_pers || e.getSource() == baseform.getToolBar().btntb_duplica_pers) {

				// Se la specie non e' modificabile porto il focus sul codice capo
				if (!((MyComboBox) cmb_vett.get("anacap_specie")).isEnabled()) {
					// When the species is locked, input starts from the animal code.
					baseform.setFocus((Component) txt_vett.get("anacap_codcapo"));
				}

				// In duplicate mode the fields keep the values of the copied record. Only a new
				// record gets the default species and the management year. The progressive number
				// is refreshed in both modes.
				if (baseform.getOpenMode() != Globs.MODE_DUP) {
					String macdef_defspecie = Globs.DEF_STRING;

					// Imposto la specie di default da click destro
					macdef_defspecie = Gest_Lancio.getTmpFixValue(gl.fixdata, "anacap_specie", Gest_Lancio.PAR_VALUE);

					// Se non c'e' valore da click destro
					if (Globs.checkNullEmpty(macdef_defspecie)) {
						ResultSet macdef = Macdef.findpredef(conn);
						if (macdef != null) {
							try {
								// Acquisisco i dati di default
								macdef_defspecie = macdef.getString("macdef_defspecie");
								// Chiudo il recordset
								macdef.close();

								// Setto il focus sul codice capo
								baseform.setFocus((Component) txt_vett.get("anacap_codcapo"));

							} catch (SQLException err) {
								// #sql-error
								Globs.gest_errore(context, err, true, false);
							}
						}
					}

					// setto / rinfresco il valore sul combo
					if (!macdef_defspecie.isEmpty())
						((MyComboBox) cmb_vett.get("anacap_specie")).setSelectedItem(macdef_defspecie);

					// Imposto l'anno di gestione
					((MyTextField) txt_vett.get("anacap_anno")).setText(Globs.AZIENDA.getString("azienda_annogest"));

				}

				// Aggiorno il progressivo capo
				aggiorna_numint();
			}
			// Event Click su verifica per la duplicazione del nuovo record
			else if (e.getSource() == baseform.getToolBar().btntb_checknew_pers) {
				// Duplicating keeps the copied values, so the defaults below are not applied.
				if (baseform.getToolBar().check_duplica) {
					// ESCE E NON FA IL CONTROLLO SE FA DUPLICA
				} else {

					// Setto il numero capi a 1 se bovini
					if (((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem().toString().equalsIgnoreCase(GlobsMac.SPEC_BOV))
						((MyTextField) txt_vett.get("anacap_numcapi")).setText("1");

					ResultSet macdef = Macdef.findpredef(conn);
					if (macdef != null) {
						try {

							// Acquisisco i dati di default
							((MyTextField) txt_vett.get("anacap_matmac")).setText(macdef.getString("macdef_defmatmac"));
							((MyTextField) txt_vett.get("anacap_matsez")).setText(macdef.getString("macdef_defmatsez"));
							((MyTextField) txt_vett.get("anacap_matlav")).setText(macdef.getString("macdef_defmatlav"));
							((MyTextField) txt_vett.get("anacap_macell")).setText(macdef.getString("macdef_defmacell"));

							// Chiudo il recordset
							macdef.close();

						} catch (SQLException err) {
							// #sql-error
							Globs.gest_errore(context, err, true, false);
						}
					}

					ResultSet macspecie = Macspecie.findrecord(conn, ((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem().toString());

					if (macspecie != null) {
						try {

							// Salvo l'elenco degli action listener esistenti
							ActionListener[] vettact = ((MyComboBox) cmb_vett.get("anacap_sesso")).getActionListeners();

							// Cancello Tutti gli actionlistener
							for(int x=0;x<vettact.length;x++) {
								((MyComboBox) cmb_vett.get("anacap_sesso")).removeActionListener(vettact[x]);
							}
							// Acquisisco i dati di default
							((MyComboBox) cmb_vett.get("anacap_sesso")).setSelectedIndex(macspecie.getInt("macspecie_defsesso"));
							// Reinserisco gli actionlistener dopo aver settato tutti i campi del sesso
							for(int x=0;x<vettact.length;x++) {
								((MyComboBox) cmb_vett.get("anacap_sesso")).addActionListener(vettact[x]);
							}
							
							return;

						} catch (SQLException err) {
							// #sql-error
							Globs.gest_errore(context, err, true, false);
						}
					}

				}
			}
			// Elimina tutti i dati capo delle tabelle collegate
			else if (e.getSource() == baseform.getToolBar().btntb_delete_pers) {
				// Removes the detail rows whose specie, codcapo, anno and numint match the row
				// selected in the table.
				DatabaseActions tab = new DatabaseActions(context, conn, "maccapidett", progname);
				tab.where.put("maccapidett_specie", gest_table.getSelected().getString("anacap_specie"));
				tab.where.put("maccapidett_codcapo", gest_table.getSelected().getString("anacap_codcapo"));
				tab.where.put("maccapidett_anno", gest_table.getSelected().getString("anacap_anno"));
				tab.where.put("maccapidett_numint", gest_table.getSelected().getInt("anacap_numint"));
				tab.delete();

			}
			// Richiamo al programma associato ad ogni comp focus
			else if (e.getSource() == baseform.getToolBar().btntb_progext) {

				// These fields open the same program ges0300 with no parameters.
				if (getCompFocus() == txt_vett.get("anacap_allevnasc")) {

					MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_allevingr")) {

					MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_propr")) {

					MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_rifsogg")) {

					MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_fiera")) {

					MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_locstaz")) {

					// The parameter string is the key prefix, "=", and then field=value pairs
					// joined by "~". For example, with species B and code 01 it reads
					// prefix=maccatspe_codespecie=B~maccatspe_codecatspe=01.
					String paramexec = "";
					paramexec += Gest_Lancio.PAR_TMPKEYS + "=";
					paramexec += "maclocstaz_code" + "=";
					paramexec += ((MyTextField) txt_vett.get("anacap_locstaz")).getText();

					MyClassLoader.execPrg(context, "mac0700", paramexec, Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_catspec")) {

					// Richiedo il programma del campo
					String paramexec = "";
					paramexec += Gest_Lancio.PAR_TMPKEYS + "=";
					paramexec += "maccatspe_codespecie" + "=";
					paramexec += ((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem();
					paramexec += "~";
					paramexec += "maccatspe_codecatspe" + "=";
					paramexec += ((MyTextField) txt_vett.get("anacap_catspec")).getText();

					MyClassLoader.execPrg(context, "mac0800", paramexec, Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_razza")) {

					String paramexec = "";
					paramexec += Gest_Lancio.PAR_TMPKEYS + "=";
					paramexec += "macrazze_codespecie" + "=";
					paramexec += ((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem();
					paramexec += "~";
					paramexec += "macrazze_coderazza" + "=";
					paramexec += ((MyTextField) txt_vett.get("anacap_razza")).getText();

					MyClassLoader.execPrg(context, "mac0600", paramexec, Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_dtparto")) {

					Object paramvalue = "";
					String paramexec = "";
					// Births are passed as fixed keys rather than temporary keys. All four fields
					// of the record key go along, so the called program works on this record's
					// births.
					paramexec += Gest_Lancio.PAR_FIXKEYS + "=";

					paramexec += "macparti_specie" + "=";
					paramvalue = ((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem();
					paramexec += paramvalue + "~";

					paramexec += "macparti_codcapo" + "=";
					paramvalue = ((MyTextField) txt_vett.get("anacap_codcapo")).getText();
					paramexec += paramvalue + "~";

					paramexec += "macparti_anno" + "=";
					paramvalue = ((MyTextField) txt_vett.get("anacap_anno")).getText();
					paramexec += paramvalue + "~";

					paramexec += "macparti_numint" + "=";
					// The progressive number is passed as an integer read from the field, not as
					// raw text.
					paramvalue = ((MyTextField) txt_vett.get("anacap_numint")).getInt();
					paramexec += paramvalue;

					MyClassLoader.execPrg(context, "mac0500", paramexec, Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_macell")) {

					MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_matmac")) {

					String paramexec = "";
					paramexec += Gest_Lancio.PAR_TMPKEYS + "=";
					paramexec += "tabmat_code" + "=";
					paramexec += ((MyTextField) txt_vett.get("anacap_matmac")).getText();

					MyClassLoader.execPrg(context, "mac0200", paramexec, Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_matsez")) {

					String paramexec = "";
					paramexec += Gest_Lancio.PAR_TMPKEYS + "=";
					paramexec += "tabmat_code" + "=";
					paramexec += ((MyTextField) txt_vett.get("anacap_matsez")).getText();

					MyClassLoader.execPrg(context, "mac0200", paramexec, Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_matlav")) {

					String paramexec = "";
					paramexec += Gest_Lancio.PAR_TMPKEYS + "=";
					paramexec += "tabmat_code" + "=";
					paramexec += ((MyTextField) txt_vett.get("anacap_matlav")).getText();

					MyClassLoader.execPrg(context, "mac0200", paramexec, Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_clivivo")) {

					MyClassLoader.execPrg(context, "ges0200", "", Gest_Lancio.VISMODE_DLG);

				}

				// Lo riporto al comp focus da dove ero partito
				getCompFocus().requestFocusInWindow();
			}
			// STAMPE
			else if (e.getSource() == baseform.getToolBar().btntb_print) {
				// Printing is offered in view mode, or in other modes only when the focus is on
				// the birth farm field.
				if (baseform.getOpenMode() == Globs.MODE_VIS) {
					MyClassLoader.execPrg(context, "mac1400", "", Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("anacap_allevnasc")) {
					MyClassLoader.execPrg(context, "mac1400", "", Gest_Lancio.VISMODE_DLG);
				}
			}
			// APERTURA LISTA PER RICERCA
			else if (e.getSource() == baseform.getToolBar().btntb_findlist) {

				HashMap<String, String> valoresel = Anacap.lista(conn, gl.applic, "Lista Capi", null);

				// An empty map means nothing was chosen, and the current filter is left as it is.
				if (valoresel.size() != 0) {

					// Builds the filter from the four key fields of the chosen row. Text values go
					// through sqlString, so a code like D'A becomes D''A inside the quotes. The
					// numeric part is trimmed and parsed, so a non-numeric value throws
					// NumberFormatException.
					gest_table.DB_FILTRO = " @AND " + "anacap_specie" + " = '" + sqlString(valoresel.get("anacap_specie")) + "'"
							+ " @AND " + "anacap_codcapo" + " = '" + sqlString(valoresel.get("anacap_codcapo")) + "'"
							+ " @AND " + "anacap_anno" + " = '" + sqlString(valoresel.get("anacap_anno")) + "'"
							+ " @AND " + "anacap_numint" + " = " + Integer.parseInt(valoresel.get("anacap_numint").trim());

					// aggiorno la tabella con i valori di filtro
					gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
				}
			}
			// Click su altri btn
			else {

				// Inizializzo le chiavi
				ArrayList<String> val_keys = null;

				// Se devo salvare controllo se sono gia presenti
				if (e.getSource() == baseform.getToolBar().btntb_salva) {

					// Inizializzo il vettore chiavi
					val_keys = new ArrayList<String>();

					// An empty progressive number becomes "0". The key list always holds four
					// entries, in the order specie, codcapo, anno, numint.
					String key_numint = "0";
					if (!((MyTextField) txt_vett.get("anacap_numint")).getText().isEmpty()) key_numint = ((MyTextField) txt_vett.get("anacap_numint")).getText();

					val_keys.add(((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem().toString());
					val_keys.add(((MyTextField) txt_vett.get("anacap_codcapo")).getText());
					val_keys.add(((MyTextField) txt_vett.get("anacap_anno")).getText());
					val_keys.add(key_numint);
				}
				// Richiama la funzione generica di esecuzione di ogni btn di tool.
				baseform.getToolBar().esegui(mac0100.this, conn, (MyButton) e.getSource(), gest_table, val_keys);
			}
		}

	}

	/**
	 * Doubles every single quote so the value can sit inside a quoted SQL literal. For example,
	 * it'as becomes it''as. A null value is returned unchanged.
	 */
	private static String sqlString(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
