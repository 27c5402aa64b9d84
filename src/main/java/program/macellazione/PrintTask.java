package program.macellazione;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Barcode128;
import program.db.aziendali.Clifor;
import program.db.aziendali.Coordi;
import program.db.aziendali.Tabmat;
import program.db.generali.Paesi;
import program.db.generali.Parapps;
import program.globs.ConvColumn;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.anteprima.Print_Export;
import program.globs.componenti.MyProgressPanel;

/**
 * Background print job that emits one page per non-null row of valRows using the coordinates of
 * the chosen layout. It returns a Globs.RET_* string that done() passes to export.end_doc.
 */
class PrintTask extends SwingWorker<Object, Object> {
	
	String ret = Globs.RET_OK;
	private Print_Export export = null;
	private MyHashMap CC_VALUES = new MyHashMap(); /* vettore con chiave-valore dei codici a barre della sezione */

	private final Connection conn;
	private final Component context;
	private final Gest_Lancio gl;
	private final String coordiCode;
	private final String coordiAppl;
	private final String printmode;
	private final MyProgressPanel progress;
    private final ArrayList valRows;
    

	/* costruttore */
    public PrintTask(MyProgressPanel p, Connection c, Component ctx, Gest_Lancio gest_lan, String coordCode, String coordApplic, String printMode, ArrayList vett) {
        super();
		progress = p;
		conn = c;
		context = ctx;
		gl = gest_lan;
		coordiCode = coordCode;
		coordiAppl = coordApplic;
		printmode = printMode;
		valRows = vett;
		// The panel is optional; every later use checks it for null.
		if (progress!=null) {
			progress.init(0, 100, 0, false);
		}
	}
     
    @Override
    protected String doInBackground() {
		ResultSet coordi_ff = null;
		ResultSet coordi_cc = null;
		try {
			Connection coordi_conn = null;
			coordi_conn = conn;
			export = new Print_Export(coordi_conn, context, gl);

			MyHashMap values = new MyHashMap();
			values.put("parapps_layout", coordiCode);
			// The chosen layout is saved in parapps under the calling component's class name
			// before printing starts.
			Parapps.setRecord(context, context.getClass().getSimpleName(), values);

			if (!export.settaGenerali(coordiCode, coordiAppl, printmode)) {
				return Globs.RET_ERROR;
			}

			if (!export.settaFile()) {
				return Globs.RET_ERROR;
			}

			// In direct mode the job goes straight to the printer without the print dialog.
			if (printmode.equals(Print_Export.EXP_DIRETTA)) {
				/* disabilita la visualizzazione della finestra di stampa */
				export.setShowPrintDlg(false);
			}

			/* disabilita il messaggio di chiamata 'print_posyabs' da ogni nuova pagina */
			export.print_posyabs_endpage = false;

			setMessage(0, "Stampa in corso...");

			// "Si" sets the cancel flag, which is polled before each row, and aborts the export
			// immediately. "No" leaves the job running.
			if (progress!=null) progress.btn_annulla.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					try {
						String[] values = new String[] {"Si", "No"};
						if (Globs.custom_mexbox(context, "Annulla", "Annullare la stampa?", JOptionPane.QUESTION_MESSAGE, Globs.DEF_INT, null, values, values[1]) == Globs.DEF_INT.intValue()) {
							/* pulsante "Si" */
							/* alza la flag per comunicare l'annullamento al Task della stampa */
							progress.cancel();
							/* abortisce la stampa */
							export.abort();
						}
					} catch (Exception e1) {
						Globs.gest_errore(context, e1, true, false);
					}
				}
			});
			
			// The user may already have cancelled before any row is read.
			if (progress!=null && progress.isCancel()) {
				return Globs.RET_CANCEL;
			}			
				
			if (valRows==null || valRows.isEmpty()) {
				return Globs.RET_NODATA;
			}

			/* estrae le coordinate fisse */
			coordi_ff = Coordi.findrecord(coordi_conn, coordiCode, coordiAppl, 1, false, 1, 8);
			/* estrae le coordinate di tipo 2 */
			Database.chiudi(context, Coordi.findrecord(coordi_conn, coordiCode, coordiAppl, 2, false, 1, 8));
			/* estrae le coordinate ciclo */
			coordi_cc = Coordi.findrecord(coordi_conn, coordiCode, coordiAppl, 3, false, 1, 8);
			/* estrae le coordinate di tipo 4 e 5 */
			Database.chiudi(context, Coordi.findrecord(coordi_conn, coordiCode, coordiAppl, 4, false, 1, 8));
			Database.chiudi(context, Coordi.findrecord(coordi_conn, coordiCode, coordiAppl, 5, false, 1, 8));

			/* se non ha trovato nessuna coordinata, esce */
			if (coordi_ff==null && coordi_cc==null) {
				// The message appears only when both fixed and cyclic coordinates are missing.
				// Either one alone is enough to print.
				Globs.mexbox(context, "Attenzione", "Errore ricerca coordinate di stampa!", JOptionPane.WARNING_MESSAGE);
				return Globs.RET_NODATA;
			}

			int count_write = 0;
	
			int numcopie = 1;	/* lascia sempre uno */
			if (progress!=null) {
				// The bar is re-ranged to the row count. setval gets the zero-based index, so with
				// 5 rows it reaches 4 before finish() clears it.
				progress.init(0, valRows.size(), 0, false);
			}   
			for (int row=0; row<valRows.size(); row++) {

				MyHashMap rowdata = (MyHashMap) valRows.get(row);
				
				if (rowdata != null) {

					/* aggiorna la progress bar */
					if (progress!=null) {
						if (progress.isCancel()) {
							return Globs.RET_CANCEL;
						}
						progress.setval(row);

						setMessage(2, "Attendere");
						// The index shown is zero-based, e.g. "Elaborazione record 0 di 5" for the
						// first of five rows.
						setMessage(1, "Elaborazione record "+row+" di "+valRows.size());
					}

					/* carica in memoria i vari blocchi dati */
					
					/* prepara il codice a barre della sezione */
					CC_VALUES.clear();
					/* se e' una sezione */
					if (!rowdata.getString("macsezioni_tabucc128").isEmpty()) {
						// A section barcode takes precedence over a package barcode. If both codes
						// are empty, CC_VALUES holds no barcode keys and the CC_BARCODE_*
						// coordinates print empty. The two calls differ only in the flag that
						// selects the bar image or the text form.
						CC_VALUES.put("CC_BARCODE_BAR", Barcode128.genBarcode(context, conn, gl.applic, rowdata.getString("macsezioni_tabucc128"), rowdata, false, false));
						CC_VALUES.put("CC_BARCODE_STR", Barcode128.genBarcode(context, conn, gl.applic, rowdata.getString("macsezioni_tabucc128"), rowdata, true, false));
					/* altrimenti se e' una confezione */
					} else if (!rowdata.getString("macconfez_tabucc128").isEmpty()) {
						CC_VALUES.put("CC_BARCODE_BAR", Barcode128.genBarcode(context, conn, gl.applic, rowdata.getString("macconfez_tabucc128"), rowdata, false, false));
						CC_VALUES.put("CC_BARCODE_STR", Barcode128.genBarcode(context, conn, gl.applic, rowdata.getString("macconfez_tabucc128"), rowdata, true, false));
					}
					
					/* imposta la stringa temperatura conservazione (0/4 o -18 gradi se e' presente la data di congelamento) */ 
					CC_VALUES.put("CC_TEMPERATURA", "CONSERVARE 0\u00b0C / 4\u00b0C");
					// The 0/4 default is put first and replaced only when a freezing date is
					// present. The section date is checked before the package date.
					if (rowdata.containsKey("macmovsez_dtcongel") && !Globs.checkNullEmptyDate(rowdata.getDateDB("macmovsez_dtcongel"))) {
						CC_VALUES.put("CC_TEMPERATURA", "CONSERVARE -18\u00b0C"); 
					} else
					if (rowdata.containsKey("macmovcnf_dtcongel") && !Globs.checkNullEmptyDate(rowdata.getDateDB("macmovcnf_dtcongel"))) {
						CC_VALUES.put("CC_TEMPERATURA", "CONSERVARE -18\u00b0C"); 
					}
					
					
					/* sbiancamento flag ri-stampa */
					if (rowdata.containsKey("macmovsez_flagetc") && rowdata.getBoolean("macmovsez_flagetc")==false) {
						// The print flag is written to the database before the page is printed. A
						// row cancelled or failing later in this loop therefore already has the
						// flag set. Section keys are checked before package keys, and only one of
						// the two tables is updated per row.
						DatabaseActions tab_sez = new DatabaseActions(context, conn, "macmovsez", gl.applic, false, false, false);
						tab_sez.values.put("macmovsez_flagetc", true);
						tab_sez.where.put("macmovsez_specie", rowdata.getString("macmovsez_specie"));
						tab_sez.where.put("macmovsez_codcapo", rowdata.getString("macmovsez_codcapo"));
						tab_sez.where.put("macmovsez_anno", rowdata.getString("macmovsez_anno"));
						tab_sez.where.put("macmovsez_numint", rowdata.getInt("macmovsez_numint"));
						tab_sez.where.put("macmovsez_dtsez", rowdata.getDateDB("macmovsez_dtsez"));
						tab_sez.where.put("macmovsez_progmov", rowdata.getInt("macmovsez_progmov"));
						tab_sez.update();
					} else 
					if (rowdata.containsKey("macmovcnf_flagetc") && rowdata.getBoolean("macmovcnf_flagetc")==false) {
						DatabaseActions tab_cnf = new DatabaseActions(context, conn, "macmovcnf", gl.applic, false, false, false);
						tab_cnf.values.put("macmovcnf_flagetc", true);
						tab_cnf.where.put("macmovcnf_codepro", rowdata.getString("macmovcnf_codepro"));
						tab_cnf.where.put("macmovcnf_datecnf", rowdata.getDateDB("macmovcnf_datecnf"));
						tab_cnf.where.put("macmovcnf_progcnf", rowdata.getInt("macmovcnf_progcnf"));
						tab_cnf.update(); 
					}


					/* prepara i dati di macmovsez per le macsezioni */
					if (rowdata.containsKey("macmovcnf_codepro")) {
						/* raddoppia gli apici del codice per non alterare la query */
						String query_sez = "SELECT * FROM macmovsez "+
								"LEFT JOIN anacap ON anacap_specie = macmovsez_specie AND anacap_codcapo = macmovsez_codcapo AND anacap_anno = macmovsez_anno AND anacap_numint = macmovsez_numint "+
								"LEFT JOIN macspecie ON macspecie_code = anacap_specie "+
								"LEFT JOIN maccatspe ON maccatspe_codespecie = anacap_specie AND maccatspe_codecatspe = anacap_catspec "+
								"WHERE macmovsez_cnf_code = '" + String.valueOf(rowdata.getString("macmovcnf_codepro")).replace("'", "''") + "' AND macmovsez_cnf_date = '" + rowdata.getDateDB("macmovcnf_datecnf") + "' AND macmovsez_cnf_prog = " + rowdata.getInt("macmovcnf_progcnf") + " LIMIT 1";
						// Loads the first section linked to this package (LIMIT 1). putAll
						// overwrites any rowdata key of the same name. This must run before the
						// nation lookups below, because they read the anacap_* fields brought in
						// by this join.
						DatabaseActions tab_sez = new DatabaseActions(context, conn, "macmovsez", gl.applic, false, false, false);
						MyHashMap vettsez = DatabaseActions.getMyHashMapFromRS(tab_sez.selectQuery(query_sez));
						if (vettsez != null) rowdata.putAll(vettsez);
					}
					
					
					/* Se non vi fossero macsezioni da cui traslare le macconfez, prende il nome della nazione dall'anacap della sezione */

					/* nascita */
					if (!rowdata.containsKey("naznasc_descript") && !rowdata.getInt("anacap_allevnasc").equals(Globs.DEF_INT)) {
						/* estrae la clifor allevatore */
						ResultSet clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, rowdata.getInt("anacap_allevnasc"));
						if (clifor != null) {
							/* se in clifor ci sono i dati relativi alla nazione */
							if (!clifor.getString("clifor_ragnaz").isEmpty()) {
								// The raw nation code is stored first, so it stays as the
								// description when Paesi has no match.
								rowdata.put("naznasc_descript", clifor.getString("clifor_ragnaz")); 
								/* cerca la descrizione della nazione nella tabella dei paesi */
								ResultSet paesi = Paesi.findrecord(clifor.getString("clifor_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);
								/* se la trova */
								if (paesi != null) {
									rowdata.put("naznasc_descript", paesi.getString("paesi_descript")); /* in paesi c'e' la descrizione della nazione */
									paesi.close();
								}
							}
							clifor.close();
						}
					}
					
					/* ingrasso */
					if (!rowdata.containsKey("nazingr_descript") && !rowdata.getInt("anacap_allevingr").equals(Globs.DEF_INT)) {
						/* estrae la clifor allevatore */
						ResultSet clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, rowdata.getInt("anacap_allevingr"));
						if (clifor != null) {
							/* se in clifor ci sono i dati relativi alla nazione */
							if (!clifor.getString("clifor_ragnaz").isEmpty()) {
								rowdata.put("nazingr_descript", clifor.getString("clifor_ragnaz")); 
								/* cerca la descrizione della nazione nella tabella dei paesi */
								ResultSet paesi = Paesi.findrecord(clifor.getString("clifor_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);
								/* se la trova */
								if (paesi != null) {
									rowdata.put("nazingr_descript", paesi.getString("paesi_descript")); /* in paesi c'e' la descrizione della nazione */
									paesi.close();
								}
							}
							clifor.close();
						}
					}					

					/* proprietario */
					if (!rowdata.containsKey("nazpropr_descript") && !rowdata.getInt("anacap_propr").equals(Globs.DEF_INT)) {
						/* estrae la clifor allevatore */
						ResultSet clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, rowdata.getInt("anacap_propr"));
						if (clifor != null) {
							/* se in clifor ci sono i dati relativi alla nazione */
							if (!clifor.getString("clifor_ragnaz").isEmpty()) {
								rowdata.put("nazpropr_descript", clifor.getString("clifor_ragnaz")); 
								/* cerca la descrizione della nazione nella tabella dei paesi */
								ResultSet paesi = Paesi.findrecord(clifor.getString("clifor_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);
								/* se la trova */
								if (paesi != null) {
									rowdata.put("nazpropr_descript", paesi.getString("paesi_descript")); /* in paesi c'e' la descrizione della nazione */
									paesi.close();
								}
							}
							clifor.close();
						}
					}
					
					/* matmac */
					if (!rowdata.containsKey("nazmat_descript") && !Globs.checkNullEmpty(rowdata.getString("anacap_matmac"))) {
						/* estrae la tabmat */
						ResultSet tabmat = Tabmat.findrecord(conn, rowdata.getString("anacap_matmac"));
						if (tabmat != null) {
							/* se le tab ci sono i dati relativi alla nazione */
							if (!tabmat.getString("tabmat_ragnaz").isEmpty()) {
								rowdata.put("nazmat_descript", tabmat.getString("tabmat_ragnaz")); 
								/* cerca la descrizione della nazione nella tabella dei paesi */
								ResultSet paesi = Paesi.findrecord(tabmat.getString("tabmat_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);
								/* se la trova */
								if (paesi != null) {
									rowdata.put("nazmat_descript", paesi.getString("paesi_descript")); /* in paesi c'e' la descrizione della nazione */
									paesi.close();
								}
							}
							tabmat.close();
						}
					}
					
					/* se non vi fosse il nome della descrizione della nazione (ingresso, nascita, proprieta'), prende la ragione sociale del fornitore dalla macmov e la compara con la tabpaesi */
					if (!rowdata.getInt("macmov_cliforcode").equals(Globs.DEF_INT)) {
						/* estrae la clifor allevatore */
						ResultSet clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, rowdata.getInt("macmov_cliforcode"));
						// This fallback runs even when the earlier lookups succeeded. It fills
						// only the birth, fattening and owner descriptions that are still empty,
						// and never nazmat_descript.
						if (clifor != null) {
							/* se in clifor ci sono i dati relativi alla nazione */
							if (!clifor.getString("clifor_ragnaz").isEmpty()) {
								/* cerca la descrizione della nazione nella tabella dei paesi */
								ResultSet paesi = Paesi.findrecord(clifor.getString("clifor_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);

								/* se la sezione non aveva specificato la nazione di nascita, la prende dalla movimentazione */
								if (Globs.checkNullEmpty(rowdata.getString("naznasc_descript"))) {
									rowdata.put("naznasc_descript", clifor.getString("clifor_ragnaz"));
									if (paesi != null) rowdata.put("naznasc_descript", paesi.getString("paesi_descript"));
								}
								
								/* se la sezione non aveva specificato la nazione di ingresso, la prende dalla movimentazione */
								if (Globs.checkNullEmpty(rowdata.getString("nazingr_descript"))) {
									rowdata.put("nazingr_descript", clifor.getString("clifor_ragnaz"));
									if (paesi != null) rowdata.put("nazingr_descript", paesi.getString("paesi_descript"));
								}

								/* se la sezione non aveva specificato la nazione del proprietario, la prende dalla movimentazione */
								if (Globs.checkNullEmpty(rowdata.getString("nazpropr_descript"))) {
									rowdata.put("nazpropr_descript", clifor.getString("clifor_ragnaz"));
									if (paesi != null) rowdata.put("nazpropr_descript", paesi.getString("paesi_descript"));
								}

								/* se e' anche andato a buon fine */
								if (paesi != null) paesi.close();
							}
							clifor.close();
						}
					}
						
					/* esegue la stampa (le stampe vere e proprie stampano a seguire) */
					
					/* stampa dati fissi */
					if (coordi_ff!=null) {
						setta_dati(coordi_ff, rowdata);
						export.scrivi_fissi(); 
					}
					
					/* stampa dati ciclici */
					if (coordi_cc!=null) {
						setta_dati(coordi_cc, rowdata);
						export.scrivi_ciclici(coordi_cc);
					}
					
					// A page break is added after every row index except the last, so the document
					// does not end with a blank page.
					if (row < valRows.size()-1) export.add_page(false);
					
					if (coordi_ff!=null || coordi_cc!=null) count_write++;

				}
			}
	
			/* se non ha stampato nessuna pagina, esce senza dati */
			if (count_write == Globs.DEF_INT) return Globs.RET_NODATA;
			
		} catch (Exception e) {
			// Any exception in the row loop stops the whole job with RET_ERROR, and done() then
			// closes the document with that code.
			Globs.gest_errore(context, e, true, true);
			/* esce con errore */
			return Globs.RET_ERROR;
		} finally {
			Database.chiudi(context, coordi_ff, coordi_cc);
		}
			
		return ret;
    }

     
    @Override
    protected void done() {
    	/* pulisce la barra di progressione */
    	setMessage(3, null);

		// The progress panel is finished first. end_doc is then called exactly once, with the task
		// result or with RET_ERROR or RET_CANCEL when get() throws.
		try {
			/* fine documento */
			export.end_doc((String) get());
		} catch (ExecutionException e) {
			export.end_doc(Globs.RET_ERROR);
			Globs.gest_errore(context, e, true, false);
		} catch (CancellationException e) {
			export.end_doc(Globs.RET_CANCEL);
			Globs.gest_errore(context, e, true, false);
		} catch (InterruptedException e) {
			export.end_doc(Globs.RET_CANCEL);
			Globs.gest_errore(context, e, true, false);
		}
	}


    /* setta le informazioni nel pannello di stato */
	public void setMessage(int mode, String msg) {
		// Without a progress panel all messages are ignored. Mode 3 closes the panel, and modes
		// outside 0 to 3 do nothing.
		if (progress==null) return;
		switch (mode) {
		  case 0:
			progress.setmex(0, msg);
			break;
		  case 1:
			progress.setmex(1, msg);
			break;
		  case 2:
			progress.setmex(2, msg);
			break;
		  case 3:
			progress.finish();
			break;
		}
		
	} 

	public void setta_dati(ResultSet rs_coordi, MyHashMap rowdata) {
		try {

			if (rs_coordi == null) return;

    		String param = "";
    		String valore = "";
    		// The same coordinate ResultSet is reused for every row, so the cursor is moved back
    		// to the first record each time. The previous pass left it after the last record.
    		rs_coordi.first();
    		while (rs_coordi.isAfterLast()==false) {
    			/* accetta i valori dato e derivati */	            			
    			if (rs_coordi.getInt("coordi_object")>=1 && rs_coordi.getInt("coordi_object")<=2) {
    				/* se e' un parametro dato */
    				if (rs_coordi.getInt("coordi_object")==1) {
    					param = rs_coordi.getString("coordi_param");
    					valore = ConvColumn.convIntValues(param, rowdata.getString(param));
    				} else 
    				/* se e' un parametro derivato */	            				
    				if (rs_coordi.getInt("coordi_object")==2) {
    					param = rs_coordi.getString("coordi_param");
    					valore = Globs.DEF_STRING;
    					if (param.equalsIgnoreCase("FF_NOTE")==true) {
    						/* salta le note in quanto gia' stampate */ 
    						valore = Globs.DEF_STRING;
    					} else
    					if (CC_VALUES.containsKey(param)) {
    						valore = String.valueOf(CC_VALUES.get(param));
    					}
    				}
        			/* se il tipo di coordinata e' fissa */
        			if (rs_coordi.getInt("coordi_type")==1) {
        				/* aggiunge il parametro non-ciclico */                			
        				export.vettdf.put(param, valore);
        			} else {
        				/* aggiunge il parametro ciclico */
        				export.vettdc.put(param, valore);
        			}
        		}
    			/* record successivo */
    			rs_coordi.next();
    		}
		} catch (SQLException e) {
			Globs.gest_errore(context, e, true, false);
		}
	}

} /* fine classe */
