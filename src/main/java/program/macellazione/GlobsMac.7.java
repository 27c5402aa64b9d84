package program.macellazione;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import javax.swing.JOptionPane;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Macspecie;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.magazzino.Gest_Mag;

public class GlobsMac {
    /**
     * Returns the result set already positioned on its first row, so callers must read before
     * calling next(). With no rows it closes the set and returns null. Otherwise the caller owns
     * the set and must close it.
     */
    private static ResultSet primaRiga(PreparedStatement ps) throws SQLException {
    	ResultSet rs = ps.executeQuery();
    	if (rs.next()) {
    		return rs;
    	}
    	rs.close();
    	return null;
    }

    public static boolean scrivi_magsez(Connection conn, Component context, Gest_Lancio gl, MyHashMap sezvalues){
    	boolean ret = true;
    	MyHashMap macspecie = null;
    	String query = null;
    	String where = Globs.DEF_STRING;

    	try {
    		macspecie = DatabaseActions.getMyHashMapFromRS(Macspecie.findrecord(conn, sezvalues.getString("macmovsez_specie")));

    		// Stock is loaded only for species with a sectioning document code configured.
    		// Otherwise nothing is written and the method returns true.
    		if ((macspecie != null) && (!macspecie.getString("macspecie_movcapidocsez").isEmpty())){ // Devo effettuare il Carico magazzino dei pezzi sezionati

	    		java.sql.ResultSet rs = null;
	    		DatabaseActions tab_mov = null;
	    		ArrayList<MyHashMap> tmpvett = null;
	    		int trovato = -1;
	    		String currkey = Globs.DEF_STRING;

	    		MyHashMap tmprow = null;
	    		where = Globs.DEF_STRING;

	    		where = where.concat(" @AND macmovsez_specie = ?");
	    		where = where.concat(" @AND macmovsez_dtsez = ?");

	    		where = where.replaceFirst("@AND", "WHERE");
	    		where = where.replaceAll("@AND", "AND");

	    		query = "SELECT * FROM macmovsez LEFT JOIN anacap ON anacap_specie = macmovsez_specie AND anacap_codcapo = macmovsez_codcapo AND anacap_anno = macmovsez_anno AND anacap_numint = macmovsez_numint LEFT JOIN maccatspe ON maccatspe_codespecie = anacap_specie AND maccatspe_codecatspe = anacap_catspec LEFT JOIN anapro ON anapro_code = macmovsez_codepro"+where+" ORDER BY "+
			    			   "macmovsez_codepro"+","+
			    			   "macmovsez_lotsez";

	    		tab_mov = new DatabaseActions(context, conn, "macmovsez", gl.applic);

	    		// A scrollable set is used because the loop relies on isAfterLast(), which JDBC
	    		// drivers need not support on forward-only sets.
	    		PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    		ps.setString(1, sezvalues.getString("macmovsez_specie"));
	    		ps.setString(2, sezvalues.getDateDB("macmovsez_dtsez"));

	    		rs = primaRiga(ps);

	    		if (rs != null){
	    			tmpvett = new ArrayList<MyHashMap>();

	    			// The cursor already sits on the first row from primaRiga, so next() runs at
	    			// the end of each pass.
	    			while (!rs.isAfterLast()) {
	    				trovato = -1;

	    				// Rows are grouped by category, product and lot. Matching ignores case,
	    				// and a null part becomes the text "null". The query does not sort by
	    				// category, so every collected row has to be searched.
	    				currkey = rs.getString("maccatspe_codecatspe")+"-"+rs.getString("macmovsez_codepro")+"-"+rs.getString("macmovsez_lotsez");

	    				for (int tmp = 0; tmp < tmpvett.size(); tmp++){
	    					tmprow = tmpvett.get(tmp);
	    					if ((tmprow != null) && (currkey.equalsIgnoreCase(tmprow.getString("keyfind")))){
	    						trovato = tmp;
	   	    					break;
	    					}
	    				}

	    				tmprow = null;

	    				if (trovato == -1){ // Raccolgo una nuova riga
	    					tmprow = new MyHashMap();

	    					tmprow.put("keyfind", currkey);

	    					tmprow.put("macmovsez_specie", rs.getString("macmovsez_specie"));
	    					tmprow.put("maccatspe_codecatspe", rs.getString("maccatspe_codecatspe"));
	    					tmprow.put("macmovsez_codepro", rs.getString("macmovsez_codepro"));
	    					tmprow.put("macmovsez_lotsez", rs.getString("macmovsez_lotsez"));
	    					tmprow.put("macmovsez_dtscaden", rs.getString("macmovsez_dtscaden"));
	    					tmprow.put("macmovsez_numpezzi", rs.getDouble("macmovsez_numpezzi"));
	    					tmprow.put("macmovsez_quantita", rs.getDouble("macmovsez_quantita"));

	    					tmpvett.add(tmprow);
	    				} else {
	    					tmprow = tmpvett.get(trovato);

	    					// The piece count is summed and then truncated to an int, so 2.0 plus
	    					// 3.0 is stored as 5.
	    					tmprow.put("macmovsez_numpezzi", (int) (tmprow.getDouble("macmovsez_numpezzi")+rs.getDouble("macmovsez_numpezzi")));
	    					// The quantity sum is rounded to 3 decimals, so 0.1 plus 0.2 is kept
	    					// as 0.3 rather than 0.30000000000000004.
	    					tmprow.put("macmovsez_quantita", Globs.DoubleRound(tmprow.getDouble("macmovsez_quantita")+rs.getDouble("macmovsez_quantita"), 3));

	    					tmpvett.set(trovato, tmprow);
	    				}
	    				rs.next();
	    	    	}

	    			rs.close();
	    		}

	    		if ((tmpvett != null) && (tmpvett.size() > 0)){

	    			Calendar c = Globs.chartocalendar(sezvalues.getDateDB("macmovsez_dtsez"));

	    			MyHashMap tesdoc = new MyHashMap();

	    			tesdoc.put("tesdoc_code", macspecie.getString("macspecie_movcapidocsez"));
	    			tesdoc.put("tesdoc_date", sezvalues.getDateDB("macmovsez_dtsez"));
	    			// The document number is the day of the year of the sectioning date, so 1
	    			// February gives 32. Together with the group, this gives one document per
	    			// species per day.
	    			tesdoc.put("tesdoc_num", c.get(Calendar.DAY_OF_YEAR));
	    			tesdoc.put("tesdoc_group", "SEZING-"+sezvalues.getString("macmovsez_specie"));
	    			tesdoc.put("tesdoc_typesogg", 2);
	    			tesdoc.put("tesdoc_cliforcode", Globs.DEF_INT);

	    			ret = Gest_Mag.scrivi_giacenza(conn, context, gl.applic, tesdoc, true, true);

	    			MyHashMap movmag = new MyHashMap();

	    			movmag.put("movmag_code", tesdoc.getString("tesdoc_code"));
	    			movmag.put("movmag_date", tesdoc.getDateDB("tesdoc_date"));
	    			movmag.put("movmag_num", tesdoc.getInt("tesdoc_num"));
	    			movmag.put("movmag_group", tesdoc.getString("tesdoc_group"));
	    			movmag.put("movmag_typesogg", tesdoc.getInt("tesdoc_typesogg"));
	    			movmag.put("movmag_cliforcode", tesdoc.getInt("tesdoc_cliforcode"));

	    			// Movements already recorded under this document key are cancelled before
	    			// rewriting, so running the same day again does not load the stock twice.
	    			ret = Gest_Mag.annulla_magazzino(conn, context, gl.applic, movmag, true);

	    			Gest_Mag gestmag = new Gest_Mag(conn, context, gl, tesdoc.getString("tesdoc_code"));

	    			for (int num = 0; num < tmpvett.size(); num++) {
	    				tmprow = tmpvett.get(num);

	    				if (tmprow != null){
	    					ResultSet anapro = null;

	    					try {
		    					anapro = Anapro.findrecord(conn, tmprow.getString("macmovsez_codepro"));

		    					// An unknown product is reported and skipped. The finally block
		    					// still runs.
		    					if (anapro == null) {
									Globs.mexbox(context,"Errore","Errore codice articolo \""+tmprow.getString("macmovsez_codepro")+"\" non trovato o non valido!",JOptionPane.ERROR_MESSAGE);
									continue;
								}

		    					MyHashMap movmag_row = new MyHashMap();

		    					movmag_row.put("movmag_code", tesdoc.getString("tesdoc_code"));
		    					movmag_row.put("movmag_date", tesdoc.getDateDB("tesdoc_date"));
		    					movmag_row.put("movmag_num", tesdoc.getInt("tesdoc_num"));
		    					movmag_row.put("movmag_group", tesdoc.getString("tesdoc_group"));
		    					movmag_row.put("movmag_typesogg", tesdoc.getInt("tesdoc_typesogg"));
		    					movmag_row.put("movmag_cliforcode", tesdoc.getInt("tesdoc_cliforcode"));
		    					movmag_row.put("movmag_numlotto", tmprow.getString("macmovsez_lotsez"));
		    					movmag_row.put("movmag_dtscadenza", tmprow.getDateDB("macmovsez_dtscaden"));
		    					if (!Globs.checkNullEmpty(tmprow.getString("maccatspe_movcapidepsez"))) movmag_row.put("movmag_codedep", tmprow.getString("maccatspe_movcapidepsez"));
		    					movmag_row.put("movmag_quantita", tmprow.getDouble("macmovsez_quantita"));
		    					movmag_row.put("movmag_pesonetto", tmprow.getDouble("macmovsez_quantita"));
		    					movmag_row.put("movmag_pesolordo", tmprow.getDouble("macmovsez_quantita"));
		    					movmag_row.put("movmag_numpezzi", tmprow.getDouble("macmovsez_numpezzi"));
		    					movmag_row.put("movmag_numcolli", tmprow.getDouble("macmovsez_numpezzi"));

		    					gestmag.add_movmag_row(false, null, 0, anapro, movmag_row);
		    					ret = gestmag.scrivi_magazzino(conn, context, gl.applic, tesdoc, false, true);

		    					// After a successful write, every sectioning row of this species
		    					// and date is stamped with the document reference. The stamp is
		    					// repeated for each grouped row.
		    					if (ret) { // Ho scritto tutto ora aggiorno la tabella dei movimenti di sezionamento
		    						tab_mov = new DatabaseActions(context, conn, "macmovsez", gl.applic, false, false, false);

		    						tab_mov.values.put("macmovsez_sez_doccode", tesdoc.getString("tesdoc_code"));
		    						tab_mov.values.put("macmovsez_sez_docdate", tesdoc.getDateDB("tesdoc_date"));
		    						tab_mov.values.put("macmovsez_sez_docnum", tesdoc.getInt("tesdoc_num"));
		    						tab_mov.values.put("macmovsez_sez_docgroup", tesdoc.getString("tesdoc_group"));

		    						tab_mov.where.put("macmovsez_specie", sezvalues.getString("macmovsez_specie"));
				    				tab_mov.where.put("macmovsez_dtsez", sezvalues.getDateDB("macmovsez_dtsez"));

				    				tab_mov.update();
		    					} else {
		    						// The first failed write stops the remaining rows, and false
		    						// is returned.
		    						break;
		    					}
	    					} catch (Exception e) {
	    						// An error on one row is reported, and processing continues with
	    						// the next row.
	    						Globs.gest_errore(context,e,true,false);
								continue;
	    					} finally {
	    						try {
	    							if (anapro != null) {
		    							anapro.close();
	    							}
								} catch (SQLException e) {
									e.printStackTrace();
								}
	    					}
	    				}
	    			}
	    		}
	    	}
    	} catch (Exception e) {
    		Globs.gest_errore(context,e,true,true);
    	}

    	return ret;
    }

    public static boolean annulla_macmovcnf(Connection conn, Component context, Gest_Lancio gl, MyHashMap cnfvalues){
    	boolean ret = true;
    	MyHashMap vettsez = null;
		String query_sez = "";
		DatabaseActions tab_mov = null;
		DatabaseActions tab_sez = null;

    	// A null or empty key map is rejected before any database access.
    	if ((cnfvalues == null) || (cnfvalues.isEmpty())) {
    		Globs.mexbox(context, "Errore", "Chiavi di ricerca non valide, impossibile cancellare i movimenti di confezionamento!", JOptionPane.ERROR_MESSAGE);
			return false;
		}

    	if ((!cnfvalues.containsKey("macmovcnf_codepro")) || (!cnfvalues.containsKey("macmovcnf_datecnf")) || (!cnfvalues.containsKey("macmovcnf_progcnf"))){
    		Globs.mexbox(context, "Errore", "Chiavi di ricerca non valide, impossibile cancellare i movimenti di confezionamento!", JOptionPane.ERROR_MESSAGE);
			return false;
    	}

    	try {
    		// Only one linked sectioning row is needed, to read its species. This must happen
    		// before the update below clears the packaging references, or the lookup would find
    		// nothing.
    		query_sez = "SELECT * FROM macmovsez LEFT JOIN anacap ON anacap_specie = macmovsez_specie AND anacap_codcapo = macmovsez_codcapo AND anacap_anno = macmovsez_anno AND anacap_numint = macmovsez_numint LEFT JOIN macspecie ON macspecie_code = anacap_specie LEFT JOIN maccatspe ON maccatspe_codespecie = anacap_specie AND maccatspe_codecatspe = anacap_catspec WHERE macmovsez_cnf_code = ?"+" AND "+
    				"macmovsez_cnf_date"+" = ?"+" AND "+
    				"macmovsez_cnf_prog"+" = ?"+
    				" LIMIT 1";

    		tab_sez = new DatabaseActions(context, conn, "macmovsez", gl.applic, false, false, false);
    		PreparedStatement ps_sez = conn.prepareStatement(query_sez, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    		ps_sez.setString(1, cnfvalues.getString("macmovcnf_codepro"));
    		ps_sez.setString(2, cnfvalues.getDateDB("macmovcnf_datecnf"));
    		ps_sez.setInt(3, cnfvalues.getInt("macmovcnf_progcnf"));
    		vettsez = DatabaseActions.getMyHashMapFromRS(primaRiga(ps_sez));
    		if (vettsez == null){
    			Globs.mexbox(context, "Errore", "Errore ricerca dei movimenti di sezionamento relativi alla confezione!", JOptionPane.ERROR_MESSAGE);
    			return false;
    		}

    		tab_mov = new DatabaseActions(context, conn, "macmovcnf", gl.applic);

    		tab_mov.where.put("macmovcnf_codepro", cnfvalues.getString("macmovcnf_codepro"));
    		tab_mov.where.put("macmovcnf_datecnf", cnfvalues.getDateDB("macmovcnf_datecnf"));
    		tab_mov.where.put("macmovcnf_progcnf", cnfvalues.getInt("macmovcnf_progcnf"));

    		if (!tab_mov.delete()) {
    			Globs.mexbox(context, "Errore", "Errore cancellazione movimenti di confezionamento!", JOptionPane.ERROR_MESSAGE);
    			return false;
    		}

    		tab_sez = new DatabaseActions(context, conn, "macmovsez", gl.applic);

    		tab_sez.values.put("macmovsez_cnf_code", Globs.DEF_STRING);
			tab_sez.values.put("macmovsez_cnf_date", Globs.DEF_DATE);
			tab_sez.values.put("macmovsez_cnf_prog", Globs.DEF_INT);

			// Sectioning rows are linked to the packaging through its product code, date and
			// progressive number.
			tab_sez.where.put("macmovsez_cnf_code", cnfvalues.getString("macmovcnf_codepro"));
			tab_sez.where.put("macmovsez_cnf_date", cnfvalues.getDateDB("macmovcnf_datecnf"));
			tab_sez.where.put("macmovsez_cnf_prog", cnfvalues.getInt("macmovcnf_progcnf"));

    		if (!tab_sez.update()) {
    			Globs.mexbox(context, "Errore", "Errore pulizia estremi confezione su movimenti di sezionamento!", JOptionPane.ERROR_MESSAGE);
    			return false;
    		}

    		// The caller's map is modified in place to carry the species and date needed by
    		// scrivi_magcnf.
    		cnfvalues.put("macmovsez_specie", vettsez.getString("macmovsez_specie"));
    		cnfvalues.put("macmovsez_cnf_date", cnfvalues.getDateDB("macmovcnf_datecnf"));
    		scrivi_magcnf(conn, context, gl, cnfvalues);
		} catch (Exception e) {
			Globs.gest_errore(context,e,true,true);
		}

    	return ret;
    }
}
