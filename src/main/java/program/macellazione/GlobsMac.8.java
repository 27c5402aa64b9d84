package program.macellazione;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Macconfez;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;

public class GlobsMac {

	/**
	 * Writes one confection movement for each of macconfez_numconf, built from the sections listed
	 * in the confection record, and links each section used to it. Returns false when vettcnf
	 * lacks a product code or date, when the confection record is missing, or when an exception
	 * occurs.
	 */
	public static boolean scrivi_macmovcnf(Connection conn, Component context, Gest_Lancio gl, String dtoper, ArrayList<MyHashMap> vettsez_old, MyHashMap vettcnf) {

		boolean ret = true;
		MyHashMap macconfez = null;
		int numsez = 0;
		int numsezcnf = 0;
		int numcnf = 0;
		int progmov = 0;
		Double conf_qta = Globs.DEF_DOUBLE;
		Double conf_pez = Globs.DEF_DOUBLE;
		String specie = null;
		
		try {
			if (vettcnf != null && !Globs.checkNullEmpty(vettcnf.getString("macmovcnf_codepro")) && !Globs.checkNullEmptyDate(vettcnf.getString("macmovcnf_datecnf"))) {
				macconfez = DatabaseActions.getMyHashMapFromRS(Macconfez.findrecord(conn, vettcnf.getString("macmovcnf_codepro")));
				if (macconfez == null) { 
					return false; // non c'è la confezione: esci
				}
				// calcola l'ultimo progressivo già usato per la confezione nella data specificata
				DatabaseActions tab_mov = new DatabaseActions(context, conn, "macmovcnf", gl.applic);
				tab_mov.where.put("macmovcnf_codepro", vettcnf.getString("macmovcnf_codepro"));
				tab_mov.where.put("macmovcnf_datecnf", vettcnf.getString("macmovcnf_datecnf"));
				ResultSet rs = tab_mov.select();
				if (rs != null) {
					while (!rs.isAfterLast()) {
						// Keeps the highest progressive already stored. If rows exist with progcnf
						// 1 and 3, progmov ends at 3.
						if (rs.getInt("macmovcnf_progcnf") > progmov) {
							progmov = rs.getInt("macmovcnf_progcnf");
						}
						rs.next();
					}					
					rs.close();
				}
				//
				Database.setCommit(conn, false);
				System.out.println("conn.getAutoCommit() = "+conn.getAutoCommit());
				// cicla i movimenti di confezionamento da inserire nella data specificata
				for (numcnf = 1; numcnf <= vettcnf.getInt("macconfez_numconf"); numcnf++) {
					ArrayList<MyHashMap> vettsez_cnf = null;
					conf_qta = Globs.DEF_DOUBLE;
					conf_pez = Globs.DEF_DOUBLE;
					// cicla le 10 sezioni della confezione
					for (numsezcnf = 1; numsezcnf <= 10; numsezcnf++) {
						// dal codice sezione ottieni le sezioni del magazzino
						if (!Globs.checkNullEmpty(macconfez.getString("macconfez_sezcode_"+numsezcnf))) {
							// Each call queries again. Sections linked by an earlier pass of this
							// loop already carry a confection date, so they are excluded and each
							// confection takes sections not yet used.
							ArrayList<MyHashMap> vettsez_tmp = getSezioniDaConfez(conn, context, gl, macconfez, dtoper, macconfez.getString("macconfez_sezcode_"+numsezcnf));
							if (vettsez_tmp != null) {
								if (vettsez_cnf == null) {
									vettsez_cnf = new ArrayList<>();
								}
								// Takes the first sezqta_N rows of the result, which is ordered by
								// section date, oldest first. With sezqta_1 = 2 and sezqta_2 = 1,
								// conf_pez becomes 3 and conf_qta is the sum of those three
								// quantities.
								for (numsez = 0; numsez < macconfez.getInt("macconfez_sezqta_"+numsezcnf); numsez++) {
									// The species comes from the first section used in the whole
									// run. It is kept for every confection and for the warehouse
									// accounting.
									if (specie == null) {
										specie = vettsez_tmp.get(numsez).getString("macmovsez_specie");
									}
									conf_qta += vettsez_tmp.get(numsez).getDouble("macmovsez_quantita");
									conf_pez++;
									// aggiungila all'elenco
									MyHashMap tmp = new MyHashMap();
									tmp.putAll(vettsez_tmp.get(numsez));
									vettsez_cnf.add(tmp);
								}
							}
						}
					}
					//
					// aggiungi il movimento combinato delle sezioni
					tab_mov.values.put("macmovcnf_codepro", vettcnf.getString("macmovcnf_codepro"));
					tab_mov.values.put("macmovcnf_datecnf", dtoper);
					// Continues after the highest existing progressive. After 3, two confections
					// get 4 and 5.
					tab_mov.values.put("macmovcnf_progcnf", ++progmov);
					tab_mov.values.put("macmovcnf_lotcnf", vettcnf.getString("macconfez_lotconf"));
					tab_mov.values.put("macmovcnf_quantita", conf_qta);
					// One piece per movement. The number of sections it holds goes in pezzconf.
					tab_mov.values.put("macmovcnf_numpezzi", new Double(1));
					tab_mov.values.put("macmovcnf_pezzconf", conf_pez);
					tab_mov.values.put("macmovcnf_preznettiva", Globs.DEF_DOUBLE);
					tab_mov.values.put("macmovcnf_imponettiva", Globs.DEF_DOUBLE);
					tab_mov.values.put("macmovcnf_flagbil", false);
					tab_mov.values.put("macmovcnf_flagetc", false);
					tab_mov.values.put("macmovcnf_cnf_doccode", Globs.DEF_STRING);
					tab_mov.values.put("macmovcnf_cnf_docdate", Globs.DEF_DATE);
					tab_mov.values.put("macmovcnf_cnf_docnum", Globs.DEF_INT);
					tab_mov.values.put("macmovcnf_cnf_docgroup", Globs.DEF_STRING);
					tab_mov.values.put("macmovcnf_evas_doccode", Globs.DEF_STRING);
					tab_mov.values.put("macmovcnf_evas_docdate", Globs.DEF_DATE);
					tab_mov.values.put("macmovcnf_evas_docnum", Globs.DEF_INT);
					tab_mov.values.put("macmovcnf_evas_docgroup", Globs.DEF_STRING);
					tab_mov.values.put("macmovcnf_utcreaz", Globs.UTENTE.getString("utenti_name"));
					tab_mov.values.put("macmovcnf_dtcreaz", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
					tab_mov.values.put("macmovcnf_utmodif", Globs.DEF_STRING);
					tab_mov.values.put("macmovcnf_dtmodif", Globs.DEF_DATETIME);
					// condizioni where update
					tab_mov.where.put("macmovcnf_codepro", tab_mov.values.getString("macmovcnf_codepro"));
					tab_mov.where.put("macmovcnf_datecnf", tab_mov.values.getDateDB("macmovcnf_datecnf"));
					tab_mov.where.put("macmovcnf_progcnf", tab_mov.values.getInt("macmovcnf_progcnf"));
					// inserisci
					ret = tab_mov.insert(Globs.DB_ALL);
					// se il movimento di confezionamento è stato inserito, cicla nuovamente l'elenco delle sezioni usate
					// modificando il campo di riferimento al codice confezionamento
					if (ret) {
						// The updates run inside the loop, before the next confection selects its
						// sections again.
						for (numsez = 0; numsez < vettsez_cnf.size(); numsez++) {
							DatabaseActions tab_sez = new DatabaseActions(context, conn, "macmovsez", gl.applic, false, true, false);
							tab_sez.values.put("macmovsez_cnf_code", tab_mov.values.getString("macmovcnf_codepro"));
							tab_sez.values.put("macmovsez_cnf_date", tab_mov.values.getDateDB("macmovcnf_datecnf"));
							tab_sez.values.put("macmovsez_cnf_prog", tab_mov.values.getInt("macmovcnf_progcnf"));
							// 
							// condizioni where update
							tab_sez.where.put("macmovsez_specie", vettsez_cnf.get(numsez).getString("macmovsez_specie"));
							tab_sez.where.put("macmovsez_codcapo", vettsez_cnf.get(numsez).getString("macmovsez_codcapo"));
							tab_sez.where.put("macmovsez_anno", vettsez_cnf.get(numsez).getString("macmovsez_anno"));
							tab_sez.where.put("macmovsez_numint", vettsez_cnf.get(numsez).getInt("macmovsez_numint"));
							tab_sez.where.put("macmovsez_dtsez", vettsez_cnf.get(numsez).getDateDB("macmovsez_dtsez"));
							tab_sez.where.put("macmovsez_progmov", vettsez_cnf.get(numsez).getInt("macmovsez_progmov"));
							// 
							tab_sez.update();
						}							
					}
				}
				Database.setCommit(conn, true);
				
				// genera la contabilità di magazzino ==================================================================
				MyHashMap cnfvalues = new MyHashMap();
				cnfvalues.put("macmovsez_specie", specie);
				cnfvalues.put("macmovsez_cnf_date", dtoper);
				
				// Runs only after every confection has been written. Its result does not change
				// ret.
				GlobsMac.scrivi_magcnf(conn, context, gl, cnfvalues);
			}
			else {
				return false;
			}
		}
		catch(Exception e) {
			Globs.gest_errore(context, e, true, true);
			ret = false;
		}
		finally {
        	try {
            	// With auto-commit still off, the batch is committed when ret is true and rolled
            	// back otherwise.
            	if (!conn.getAutoCommit()) {
            		if (ret) {
                    	Database.setCommit(conn, true);
            		}
            		else {
            			Database.setRollback(conn);
            		}
            	}
            }
            catch (Exception e1) {
            	Globs.gest_errore(context, e1, true, false);
            }
	    }
		return ret;
	}
	
	private static ArrayList<MyHashMap> getSezioniDaConfez(Connection conn, Component context, Gest_Lancio gl, MyHashMap macconfez, String datecnf, String codepro) {
		ArrayList<MyHashMap> vettsez = null;
		String where = Globs.DEF_STRING;
		String query_sez;
		
		// considera solo le sezioni degli ultimi 4 mesi
		Calendar calprec = Globs.chartocalendar(datecnf);
		calprec.set(Calendar.HOUR_OF_DAY, Globs.DEF_INT);
		calprec.set(Calendar.MINUTE, Globs.DEF_INT);
		calprec.set(Calendar.SECOND, Globs.DEF_INT);
		calprec.set(Calendar.MILLISECOND, Globs.DEF_INT);
		// Midnight of the confection date, minus four months. Calendar clamps the day to the end
		// of a shorter month.
		calprec.add(Calendar.MONTH, -4);
        String dateprec = Globs.calendartochar(calprec, Globs.DATE_DBS, Globs.TYPE_DATE);
		
		ArrayList<Object> params = new ArrayList<>();
		where = where.concat(" @AND macmovsez_dtsez >= ?");
		// Parameters are added in the same order as their placeholders, and the section codes
		// follow last.
		params.add(dateprec);
		where = where.concat(" @AND macmovsez_codepro = ?");
		params.add(codepro);
		where = where.concat(" @AND macmovsez_evas_docdate = ?");
		params.add(Globs.DEF_DATE);
		where = where.concat(" @AND macmovsez_cnf_date = ?");
		params.add(Globs.DEF_DATE);
		
		String where_sez = Globs.DEF_STRING;
		// Only filled section codes go into the OR group. When none are filled, null is returned
		// without querying.
		for (int numsez = 1; numsez <= 10; numsez++) {
			if (!Globs.checkNullEmpty(macconfez.getString("macconfez_sezcode_"+numsez))) {
				where_sez = where_sez.concat(" @OR macmovsez_codepro = ?");
				params.add(macconfez.getString("macconfez_sezcode_"+numsez));
			}
		}
		if (where_sez.isEmpty()) {
			return vettsez;
		}
		// Must run before the @AND markers are replaced, so that the group opens with "AND (".
		where_sez = where_sez.replaceFirst("@OR", "@AND (");
		where_sez = where_sez.replaceAll("@OR", "OR");
		where_sez = where_sez.concat(")");
		where = where.concat(where_sez);
		//
		where = where.replaceFirst("@AND", "WHERE");
		where = where.replaceAll("@AND", "AND");
		//
		query_sez = "SELECT * FROM macmovsez "+
					"LEFT JOIN anapro ON anapro_code = macmovsez_codepro"+
					where+
					" ORDER BY "+
					"macmovsez_dtsez"+","+
					"macmovsez_specie"+","+
					"macmovsez_codcapo"+","+
					"macmovsez_anno"+","+
					"macmovsez_numint";
		
		// macmovsez
		try {
			// Scrollable so that rs.first() can be called.
			PreparedStatement ps = conn.prepareStatement(query_sez, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			ResultSet rs = ps.executeQuery();
			// Null is returned when nothing matches or the query fails.
			if (rs.first()) {
				vettsez = DatabaseActions.getArrayListFromRS(rs, null, true);
			}
			else {
				rs.close();
			}
		}
		catch (SQLException e) {
			Globs.gest_errore(context, e, true, false);
		}
		return vettsez;
	}
}
