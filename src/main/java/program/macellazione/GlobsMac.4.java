package program.macellazione;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Anacap;
import program.db.aziendali.Macspecie;
import program.db.aziendali.Tabprot;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;

public class GlobsMac {
	
	/**
	 * Rebuilds the slaughter movements of one document from its stock-movement rows and commits or
	 * rolls back at the end. A null row list is loaded from movmag using the document key. Returns
	 * false when the rows can't be found, the old movements can't be cleared, or an exception
	 * occurs.
	 */
	public static boolean scrivi_macmov(Connection conn_def, Component context, Gest_Lancio gl, String codedoc, String datedoc, Integer numdoc, String groupdoc, Integer clifortype, Integer cliforcode, Integer old_cliforcode, ArrayList<MyHashMap> vett_movmag) {
		boolean ret = true;
		
		try {
			if (vett_movmag == null) {
				DatabaseActions tab_movmag = new DatabaseActions(context, conn_def, "movmag", gl.applic);
				tab_movmag.where = new MyHashMap();
				tab_movmag.where.put("movmag_code", codedoc);
				tab_movmag.where.put("movmag_date", Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, datedoc));
				tab_movmag.where.put("movmag_num", numdoc);
				tab_movmag.where.put("movmag_group", groupdoc);
				tab_movmag.where.put("movmag_typesogg", clifortype);
				tab_movmag.where.put("movmag_cliforcode", cliforcode);
				ResultSet movmag = tab_movmag.select();
				if (movmag != null) {
					vett_movmag = DatabaseActions.getArrayListFromRS(movmag, null, true);
					movmag.close();
				}				
			}
			
			// Null here means the movmag select gave no result set. An empty list passes and only
			// clears the old movements.
			if (vett_movmag == null) {
				Globs.mexbox(context, "Attenzione", "Errore ricerca righe documento per salvataggio movimenti di macellazione!", 0);
				return false;
			}
			
			// With no previous customer code, the old movements are looked up under the current
			// one.
			if (old_cliforcode == null) {
				old_cliforcode = cliforcode;
			}			
			
			// Existing movements are cleared first so the inserts below don't meet rows left by an
			// earlier save of the same document.
			if (annulla_macmov(conn_def, context, gl.applic, codedoc, datedoc, numdoc, groupdoc, clifortype, old_cliforcode) == false) {
				return false;
			}
			
			DatabaseActions tab_macmov = new DatabaseActions(context, conn_def, "macmov", gl.applic);
			int nummov, sottoriga, nummac;
			int totpez;
			
			// Autocommit stays off for the inserts and updates below, so the finally block can
			// commit or roll them back together.
			Database.setCommit(conn_def, false);
			
			MyHashMap vett_protint = null;
			MyHashMap movmag_row = null;
			ArrayList<MyHashMap> vett_dett = null;
			MyHashMap macmov_row = null;
			ResultSet anacap = null;
			for(nummov = 0; nummov < vett_movmag.size(); nummov++) {
				movmag_row = vett_movmag.get(nummov);
				if (movmag_row == null) {
					continue;
				} else if (movmag_row.getInt("movmag_typemov").equals(1)) {
					continue;
				}
				//ARRAYLIST SOTTORIGHE
				vett_dett = (ArrayList<MyHashMap>)movmag_row.getArrayList("vett_macmov");
				// A row without sub-rows gives at most one movement, and only if an animal record
				// can be matched to it.
				if (vett_dett == null || vett_dett.isEmpty()) {
					//ABBINA CAPO
					anacap = GlobsMac.findAnacapDoc(conn_def, context, gl, movmag_row.getDateDB("movmag_date"), movmag_row.getString("movmag_numlotto"), movmag_row.getString("movmag_noteriga"));
					// The second lookup is tried only when the first finds no record, or one
					// without a slaughter lot number.
					if (anacap == null || Globs.checkNullEmpty(anacap.getString("anacap_lotmac"))) {  //NON TROVATO O PRIVO DI NUM LOTTO
						//ABBINA MOVIMENTO
						ResultSet macmov  = findMacmovDoc(conn_def, context, gl, movmag_row.getDateDB("movmag_date"), movmag_row.getString("movmag_numlotto"));
						if (macmov != null) {
							anacap = Anacap.findrecord(conn_def, macmov.getString("macmov_specie"), macmov.getString("macmov_codcapo"), macmov.getString("macmov_anno"), macmov.getInt("macmov_numint"));
							macmov.close();
						}
					}
					// With no matching animal, nothing is written for this row.
					if (anacap != null) {
						tab_macmov.values.put("macmov_codemov", movmag_row.getString("movmag_codemov"));
						tab_macmov.values.put("macmov_code", movmag_row.getString("movmag_code"));
						tab_macmov.values.put("macmov_date", movmag_row.getDateDB("movmag_date"));
						tab_macmov.values.put("macmov_num", movmag_row.getInt("movmag_num"));
						tab_macmov.values.put("macmov_group", movmag_row.getString("movmag_group"));
						tab_macmov.values.put("macmov_riga", movmag_row.getInt("movmag_riga"));
						tab_macmov.values.put("macmov_type", movmag_row.getInt("movmag_typesogg"));
						tab_macmov.values.put("macmov_cliforcode", movmag_row.getInt("movmag_cliforcode"));
						// A whole-row movement carries the default sub-row number, while sub-row
						// movements are numbered from 1. Prices and the mod4 values come only on
						// this path.
						tab_macmov.values.put("macmov_sottoriga", Globs.DEF_INT);
						tab_macmov.values.put("macmov_codepro", movmag_row.getString("movmag_codepro"));
						tab_macmov.values.put("macmov_descpro", movmag_row.getString("movmag_descpro"));
						tab_macmov.values.put("macmov_specie", anacap.getString("anacap_specie"));
						tab_macmov.values.put("macmov_codcapo", anacap.getString("anacap_codcapo"));
						tab_macmov.values.put("macmov_anno", anacap.getString("anacap_anno"));
						tab_macmov.values.put("macmov_numint", anacap.getInt("anacap_numint"));
						tab_macmov.values.put("macmov_lotmac", movmag_row.getString("movmag_numlotto"));
						
						tab_macmov.values.put("macmov_quantita", movmag_row.getDouble("movmag_quantita"));
						tab_macmov.values.put("macmov_numpezzi", movmag_row.getDouble("movmag_numpezzi"));
						tab_macmov.values.put("macmov_preznettiva", movmag_row.getDouble("movmag_preznettiva"));
						tab_macmov.values.put("macmov_imponettiva", movmag_row.getDouble("movmag_imponettiva"));
						tab_macmov.values.put("macmov_prezlordiva", movmag_row.getDouble("movmag_prezlordiva"));
						tab_macmov.values.put("macmov_impolordiva", movmag_row.getDouble("movmag_impolordiva"));
						
						tab_macmov.values.put("macmov_mod4car", anacap.getString("anacap_mod4car"));
						tab_macmov.values.put("macmov_mod4scar", anacap.getString("anacap_mod4scar"));
						
						tab_macmov.where.put("macmov_codemov", movmag_row.getString("movmag_codemov"));
						tab_macmov.where.put("macmov_code", movmag_row.getString("movmag_code"));
						tab_macmov.where.put("macmov_date", movmag_row.getDateDB("movmag_date"));
						tab_macmov.where.put("macmov_num", movmag_row.getInt("movmag_num"));
						tab_macmov.where.put("macmov_group", movmag_row.getString("movmag_group"));
						tab_macmov.where.put("macmov_riga", movmag_row.getInt("movmag_riga"));
						tab_macmov.where.put("macmov_type", movmag_row.getInt("movmag_typesogg"));
						tab_macmov.where.put("macmov_cliforcode", movmag_row.getInt("movmag_cliforcode"));
						tab_macmov.where.put("macmov_sottoriga", Globs.DEF_INT);
						//E SALVA
						ret = tab_macmov.insert(Globs.DB_ALL);
						anacap.close();
					}
					continue;
				}
				// The sub-row counter restarts for each stock row, so numbering is per document
				// row, not per document.
				sottoriga = 0;
				for(nummac = 0; nummac < vett_dett.size(); nummac++) {
					macmov_row = vett_dett.get(nummac);
					if (macmov_row == null) {
						continue;
					}
					// The animal record is updated if it exists and inserted otherwise.
					DatabaseActions tab_anacap = new DatabaseActions(context, conn_def, "anacap", gl.applic);
					tab_anacap.where.put("anacap_specie", macmov_row.getString("macmov_specie"));
					tab_anacap.where.put("anacap_codcapo", macmov_row.getString("macmov_codcapo"));
					tab_anacap.where.put("anacap_anno", macmov_row.getString("macmov_anno"));
					tab_anacap.where.put("anacap_numint", macmov_row.getInt("macmov_numint"));
					anacap = tab_anacap.select();
					boolean err;
					if (anacap != null) {
						// Breeder of birth and breeder of entry default to the document's
						// customer/supplier. A non-default value on the sub-row overrides that.
						tab_anacap.values.put("anacap_allevnasc", movmag_row.getInt("movmag_cliforcode"));
						if (!macmov_row.getInt("anacap_allevnasc").equals(Globs.DEF_INT)) {
							tab_anacap.values.put("anacap_allevnasc", macmov_row.getInt("anacap_allevnasc"));
						}
						tab_anacap.values.put("anacap_allevingr", movmag_row.getInt("movmag_cliforcode"));
						if (!macmov_row.getInt("anacap_allevingr").equals(Globs.DEF_INT)) {
							tab_anacap.values.put("anacap_allevingr", macmov_row.getInt("anacap_allevingr"));
						}
						tab_anacap.values.put("anacap_propr", movmag_row.getInt("movmag_cliforcode"));
						tab_anacap.values.put("anacap_catspec", macmov_row.getString("anacap_catspec"));
						tab_anacap.values.put("anacap_sesso", 2);
						tab_anacap.values.put("anacap_dtnasc", macmov_row.getDateDB("anacap_dtnasc"));
						tab_anacap.values.put("anacap_dtmac", macmov_row.getDateDB("anacap_dtmac"));
						tab_anacap.values.put("anacap_catmac", macmov_row.getInt("anacap_catmac"));
						tab_anacap.values.put("anacap_motusc", 2);
						tab_anacap.values.put("anacap_numcapi", 1);
						tab_anacap.values.put("anacap_carcnum", 1);
						tab_anacap.values.put("anacap_carcpeso", Globs.DEF_DOUBLE);
						tab_anacap.values.put("anacap_macell", movmag_row.getInt("movmag_cliforcode"));
						tab_anacap.values.put("anacap_matmac", macmov_row.getString("anacap_matmac"));
						tab_anacap.update();
						anacap.close();
					} else {
						//INSERISCI IN ANAGRAFICA
						tab_anacap.values.put("anacap_specie", macmov_row.getString("macmov_specie"));
						tab_anacap.values.put("anacap_codcapo", macmov_row.getString("macmov_codcapo"));
						tab_anacap.values.put("anacap_anno", macmov_row.getString("macmov_anno"));
						tab_anacap.values.put("anacap_numint", macmov_row.getInt("macmov_numint"));
						tab_anacap.values.put("anacap_allevnasc", movmag_row.getInt("movmag_cliforcode"));
						if (!macmov_row.getInt("anacap_allevnasc").equals(Globs.DEF_INT)) {
							tab_anacap.values.put("anacap_allevnasc", macmov_row.getInt("anacap_allevnasc"));
						}
						tab_anacap.values.put("anacap_allevingr", movmag_row.getInt("movmag_cliforcode"));
						if (!macmov_row.getInt("anacap_allevingr").equals(Globs.DEF_INT)) {
							tab_anacap.values.put("anacap_allevingr", macmov_row.getInt("anacap_allevingr"));
						}
						tab_anacap.values.put("anacap_propr", movmag_row.getInt("movmag_cliforcode"));
						tab_anacap.values.put("anacap_catspec", macmov_row.getString("anacap_catspec"));
						tab_anacap.values.put("anacap_sesso", 2);
						tab_anacap.values.put("anacap_dtnasc", macmov_row.getDateDB("anacap_dtnasc"));
						tab_anacap.values.put("anacap_dtmac", macmov_row.getDateDB("anacap_dtmac"));
						tab_anacap.values.put("anacap_catmac", macmov_row.getInt("anacap_catmac"));
						tab_anacap.values.put("anacap_motusc", 2);
						tab_anacap.values.put("anacap_numcapi", 1);
						tab_anacap.values.put("anacap_carcnum", 1);
						tab_anacap.values.put("anacap_carcpeso", Globs.DEF_DOUBLE);
						tab_anacap.values.put("anacap_macell", movmag_row.getInt("movmag_cliforcode"));
						tab_anacap.values.put("anacap_matmac", macmov_row.getString("anacap_matmac"));
						err = tab_anacap.insert(Globs.DB_INS);
						// Only newly inserted animals advance the internal protocol. Updated ones
						// leave it unchanged.
						if (err) {
							//AGGIORNA PROTINT
							if (vett_protint == null) {
								vett_protint = new MyHashMap();
							}
							// This keeps the highest internal number per species. If 12 and then 9
							// are inserted for one species, 12 stays.
							if (vett_protint.getInt(tab_anacap.values.getString("anacap_specie")).compareTo(tab_anacap.values.getInt("anacap_numint")) < 0) {
								vett_protint.put(tab_anacap.values.getString("anacap_specie"), tab_anacap.values.getInt("anacap_numint"));
							}
						}
					}
					
					// A missing piece count is stored as 1.
					totpez = macmov_row.getInt("macmov_numpezzi");
					if (totpez == Globs.DEF_INT) {
						totpez = 1;
					}
					tab_macmov.values.put("macmov_codemov", movmag_row.getString("movmag_codemov"));
					tab_macmov.values.put("macmov_code", movmag_row.getString("movmag_code"));
					tab_macmov.values.put("macmov_date", movmag_row.getDateDB("movmag_date"));
					tab_macmov.values.put("macmov_num", movmag_row.getInt("movmag_num"));
					tab_macmov.values.put("macmov_group", movmag_row.getString("movmag_group"));
					tab_macmov.values.put("macmov_riga", movmag_row.getInt("movmag_riga"));
					tab_macmov.values.put("macmov_type", movmag_row.getInt("movmag_typesogg"));
					tab_macmov.values.put("macmov_cliforcode", movmag_row.getInt("movmag_cliforcode"));
					tab_macmov.values.put("macmov_sottoriga", ++sottoriga);
					tab_macmov.values.put("macmov_codepro", movmag_row.getString("movmag_codepro"));
					tab_macmov.values.put("macmov_descpro", movmag_row.getString("movmag_descpro"));
					tab_macmov.values.put("macmov_specie", macmov_row.getString("macmov_specie"));
					tab_macmov.values.put("macmov_codcapo", macmov_row.getString("macmov_codcapo"));
					tab_macmov.values.put("macmov_anno", macmov_row.getString("macmov_anno"));
					tab_macmov.values.put("macmov_numint", macmov_row.getInt("macmov_numint"));
					tab_macmov.values.put("macmov_lotmac", macmov_row.getString("macmov_lotmac"));
					tab_macmov.values.put("macmov_quantita", macmov_row.getDouble("macmov_quantita"));
					tab_macmov.values.put("macmov_numpezzi", totpez);
					// Sub-row movements carry zero prices and empty mod4 fields.
					tab_macmov.values.put("macmov_preznettiva", Globs.DEF_DOUBLE);
					tab_macmov.values.put("macmov_imponettiva", Globs.DEF_DOUBLE);
					tab_macmov.values.put("macmov_prezlordiva", Globs.DEF_DOUBLE);
					tab_macmov.values.put("macmov_impolordiva", Globs.DEF_DOUBLE);
					tab_macmov.values.put("macmov_mod4car", Globs.DEF_STRING);
					tab_macmov.values.put("macmov_mod4scar", Globs.DEF_STRING);
					
					// The where keys are copied from the values just set, so the two always match.
					tab_macmov.where.put("macmov_codemov", tab_macmov.values.getString("macmov_codemov"));
					tab_macmov.where.put("macmov_code", tab_macmov.values.getString("macmov_code"));
					tab_macmov.where.put("macmov_date", tab_macmov.values.getString("macmov_date"));
					tab_macmov.where.put("macmov_num", tab_macmov.values.getInt("macmov_num"));
					tab_macmov.where.put("macmov_group", tab_macmov.values.getString("macmov_group"));
					tab_macmov.where.put("macmov_riga", tab_macmov.values.getInt("macmov_riga"));
					tab_macmov.where.put("macmov_type", tab_macmov.values.getInt("macmov_type"));
					tab_macmov.where.put("macmov_cliforcode", tab_macmov.values.getInt("macmov_cliforcode"));
					tab_macmov.where.put("macmov_sottoriga", tab_macmov.values.getInt("macmov_sottoriga"));
					ret = tab_macmov.insert(Globs.DB_ALL);
				}
			}

			//AGGIORNA PROTOCOLLO SPECIE
			if (vett_protint != null && !vett_protint.isEmpty()) {
				for (Map.Entry<String, Object> entry : vett_protint.entrySet()) {
					ResultSet macspecie = Macspecie.findrecord(conn_def, entry.getKey());
					if (macspecie != null) {
						if (!Globs.checkNullEmpty(macspecie.getString("macspecie_protint"))) {
						Tabprot.setLastProt(context, conn_def, macspecie.getString("macspecie_protint"), Globs.getCampoData(1, Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, datedoc)), (Integer)entry.getValue());							
						}
						macspecie.close();
					}
				}				
			}
			
			
		} catch (Exception e){
			Globs.gest_errore(context, e, true, true);
			ret = false;
		} finally {
			// Any exception sets ret to false, which leads to a rollback. Otherwise the work is
			// committed.
			if (ret) {
				Database.setCommit(conn_def, true);
			} else {
				Database.setRollback(conn_def);
			}
		}

		return ret;
	}
	
	/**
	 * Finds the most recent type-1 slaughter movement with the given lot, dated from four months
	 * before datedoc up to datedoc. The row comes joined with its animal record. Returns null if
	 * the date or lot is empty, nothing matches, or the query fails. On a match the result set is
	 * already positioned on its row, and the caller must close it.
	 */
	public static ResultSet findMacmovDoc(Connection conn_def, Component context, Gest_Lancio gl, String datedoc, String numlotto) {
		ResultSet anacap = null;
		
		if (Globs.checkNullEmptyDate(datedoc) == false && Globs.checkNullEmpty(numlotto) == false) {
			Calendar calprec = Globs.chartocalendar(datedoc);
			calprec.set(Calendar.HOUR_OF_DAY, Globs.DEF_INT);
			calprec.set(Calendar.MINUTE, Globs.DEF_INT);
			calprec.set(Calendar.SECOND, Globs.DEF_INT);
			calprec.set(Calendar.MILLISECOND, Globs.DEF_INT);
			// Calendar clamps the day when the target month is shorter. A datedoc of 30 June gives
			// a window start on the last day of February.
			calprec.add(Calendar.MONTH, -4);
			String dateprec = Globs.calendartochar(calprec, Globs.DATE_DBS, Globs.TYPE_DATE);
			
			String query = "SELECT * FROM macmov";
			query += " LEFT JOIN anacap ON anacap_specie = macmov_specie AND anacap_codcapo = macmov_codcapo AND anacap_anno = macmov_anno AND anacap_numint = macmov_numint";
			query += " WHERE macmov_date >= ?";
			query += " AND macmov_date <= ?";
			query += " AND macmov_type = ?";
			query += " AND macmov_lotmac = ?";
			// Newest first with a limit of 1, so only the latest matching movement is returned.
			query += " ORDER BY macmov_date DESC";
			query += " LIMIT 1";
			
			PreparedStatement ps = null;
			try {
				ps = conn_def.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				ps.setString(1, dateprec);
				ps.setString(2, datedoc);
				ps.setInt(3, 1);
				ps.setString(4, numlotto);
				ResultSet rsvett = ps.executeQuery();
				if (rsvett != null && rsvett.next()) {
					// The statement closes when the returned result set is closed, so the caller
					// needs to close only the result set.
					ps.closeOnCompletion();
					anacap = rsvett;
				} else {
					if (rsvett != null) {
						rsvett.close();
					}
					ps.close();
				}
			} catch (Exception e) {
				try {
					if (ps != null) {
						ps.close();
					}
				} catch (Exception ignored) {
				}
				Globs.gest_errore(context, e, true, true);
				anacap = null;
			}
		}
		
		return anacap;	
	}

}
