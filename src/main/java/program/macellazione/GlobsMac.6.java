package program.macellazione;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Macspecie;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyProgressPanel;
import program.magazzino.Gest_Mag;

public class GlobsMac {

	/**
	 * Binds params to placeholders 1..n in order. Any SQLException is swallowed and reported only
	 * as false; the statement is closed either way.
	 */
	private static boolean eseguiUpdate(Connection conn, String query, Object... params) {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(query);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
			return true;
		}
		catch (SQLException e) {
			return false;
		}
		finally {
			if (ps != null) {
				try { ps.close(); } catch (SQLException e) { }
			}
		}
	}

	/**
	 * Starts label printing for the selected rows. Returns null without starting anything when no
	 * rows are given or no layout code is chosen, after warning the user.
	 */
	public static SwingWorker<Object, Object> stampaEtichetteSez(Connection conn,
											Component context,
											Gest_Lancio gl,
											MyProgressPanel progress,
											String coordi_code,
											String coordi_appl,
											String printmode,
											ArrayList<MyHashMap> valrows) {
		// Background task that prints the labels of the selected rows
		class MyTask extends SwingWorker<Object, Object> {
			private final MyProgressPanel progress;
			private final Connection conn;
			private final Component context;
			private final Gest_Lancio gl;
			private final String coordi_code;
			private final String coordi_appl;
			private final String printmode;
			private final ArrayList<MyHashMap> valrows;

			MyTask(MyProgressPanel progress,
					Connection conn,
					Component context,
					Gest_Lancio gl,
					String coordi_code,
					String coordi_appl,
					String printmode,
					ArrayList<MyHashMap> valrows) {
				this.progress = progress;
				this.conn = conn;
				this.context = context;
				this.gl = gl;
				this.coordi_code = coordi_code;
				this.coordi_appl = coordi_appl;
				this.printmode = printmode;
				this.valrows = valrows;
			}

			@Override
			protected Object doInBackground() throws Exception {
				return null;
			}
		}

		if (valrows != null && ! valrows.isEmpty()) {
			if (Globs.checkNullEmpty(coordi_code)) {
				Globs.mexbox(context, "Stampa Etichette", 
											  "Selezionare un layout di stampa!",
											  JOptionPane.WARNING_MESSAGE);
				return null;
			}
			final MyTask taskprint = new MyTask(progress,
										conn, context, gl, 
										coordi_code, 
										coordi_appl, 
										printmode, valrows);
			// The task is started later on the Swing event thread, so the caller gets the worker
			// back before it runs.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					taskprint.execute();
				}
			});
			return taskprint;
		}
		else {
			Globs.mexbox(context, "Stampa Etichette", 
						  "Selezionare almeno una riga!",
						  JOptionPane.WARNING_MESSAGE);
		}
		return null;
	}

	/**
	 * Deletes the carcass's cutting movements and resets its cutting data in anacap. It then
	 * rebuilds stock for every cutting date those movements touched. The four key fields must be
	 * present, or nothing is done and false is returned.
	 */
	public static boolean annulla_macmovsez(Connection conn,
											Component context,
											Gest_Lancio gl,
											MyHashMap sezvalues) {
		ArrayList<MyHashMap> vett_tmpmag;
		DatabaseActions tab_mov;
		boolean ret;
		ret = true;
		if (sezvalues == null || sezvalues.isEmpty()) {
			Globs.mexbox(context, "Errore", "Chiavi di ricerca non valide, impossibile cancellare i movimenti di sezionamento!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (! sezvalues.containsKey("macmovsez_specie") ||
			! sezvalues.containsKey("macmovsez_codcapo") ||
			! sezvalues.containsKey("macmovsez_anno") ||
			! sezvalues.containsKey("macmovsez_numint")) {
			Globs.mexbox(context, "Errore", "Chiavi di ricerca non valide, impossibile cancellare i movimenti di sezionamento!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			String query;
			String where;
			ResultSet rs;
			MyHashMap tmprow;
			String currkey;
			int trovato;
			int tmp;
			MyHashMap macspecie;
			Calendar c;
			MyHashMap tesdoc;
			MyHashMap movmag;
			MyHashMap sezvalues2;
			boolean ret2;
			
			vett_tmpmag = null;
			query = new String();

			macspecie = DatabaseActions.getMyHashMapFromRS(Macspecie.findrecord(conn, sezvalues.getString("macmovsez_specie")));
			// Affected dates must be read before the delete below removes the rows. They are
			// collected only when the species has a stock document code; otherwise the stock step
			// is skipped.
			if (macspecie != null && ! Globs.checkNullEmpty(macspecie.getString("macspecie_movcapidocsez"))) {
				where = Globs.DEF_STRING;
				where = where.concat(" @AND macmovsez_specie = ?");
				where = where.concat(" @AND macmovsez_codcapo = ?");
				where = where.concat(" @AND macmovsez_anno = ?");
				where = where.concat(" @AND macmovsez_numint = ?");
				where = where.replaceFirst("@AND", "WHERE");
				where = where.replaceAll("@AND", "AND");
				query = "SELECT * FROM macmovsez LEFT JOIN anacap ON anacap_specie = macmovsez_specie " +
											"AND anacap_codcapo = macmovsez_codcapo " +
											"AND anacap_anno = macmovsez_anno " +
											"AND anacap_numint = macmovsez_numint " +
						"LEFT JOIN maccatspe ON maccatspe_codespecie = anacap_specie " +
											"AND maccatspe_codecatspe = anacap_catspec " +
						"LEFT JOIN anapro ON anapro_code = macmovsez_codepro" +
											where + " ORDER BY " + "macmovsez_codepro" + 
																"," + "macmovsez_lotsez";
				PreparedStatement ps = conn.prepareStatement(query);
				try {
					ps.setObject(1, sezvalues.getString("macmovsez_specie"));
					ps.setObject(2, sezvalues.getString("macmovsez_codcapo"));
					ps.setObject(3, sezvalues.getString("macmovsez_anno"));
					ps.setObject(4, sezvalues.getInt("macmovsez_numint"));
					rs = ps.executeQuery();
					vett_tmpmag = new ArrayList<MyHashMap>();
					while (rs.next()) {
						// One entry per species and cutting date. Matching ignores case, so
						// repeated rows for the same day collapse into one stock rebuild.
						currkey = rs.getString("macmovsez_specie") + "-" + rs.getString("macmovsez_dtsez");
						trovato = -1;
						for (tmp=0;tmp < vett_tmpmag.size();tmp++) {
							tmprow = vett_tmpmag.get(tmp);
							if (tmprow != null && currkey.equalsIgnoreCase(tmprow.getString("keyfind"))) {
								trovato = tmp;
								break;
							}
						}
						if (trovato == -1) {
							tmprow = new MyHashMap();
							tmprow.put("keyfind", currkey);
							tmprow.put("macmovsez_specie", rs.getString("macmovsez_specie"));
							tmprow.put("macmovsez_dtsez", rs.getString("macmovsez_dtsez"));
							vett_tmpmag.add(tmprow);
						}
					}
					rs.close();
				}
				finally {
					ps.close();
				}
			}

			tab_mov = new DatabaseActions(context, conn, "macmovsez", gl.applic);
			tab_mov.where.put("macmovsez_specie", sezvalues.getString("macmovsez_specie"));
			tab_mov.where.put("macmovsez_codcapo", sezvalues.getString("macmovsez_codcapo"));
			tab_mov.where.put("macmovsez_anno", sezvalues.getString("macmovsez_anno"));
			tab_mov.where.put("macmovsez_numint", sezvalues.getInt("macmovsez_numint"));
			// Without a usable progmov, every movement of the carcass is deleted. With one, only
			// that single movement is deleted.
			if (sezvalues.containsKey("macmovsez_progmov") && ! sezvalues.getInt("macmovsez_progmov").equals(Globs.DEF_INT)) {
				tab_mov.where.put("macmovsez_progmov", sezvalues.getInt("macmovsez_progmov"));
			}
			if (! tab_mov.delete()) {
				Globs.mexbox(context, "Errore", "Errore cancellazione movimenti di sezionamento!", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Puts the carcass's cutting date and cut count back to their default values.
			query = "UPDATE anacap SET " + "anacap_dtsez" + " = " + Globs.DEF_DATE +
							  "," + "anacap_numcapisez" + " = " + Globs.DEF_INT +
						 " WHERE " + "anacap_specie" + " = ?" +
						   " AND " + "anacap_codcapo" + " = ?" +
						   " AND " + "anacap_anno" + " = ?" +
						   " AND " + "anacap_numint" + " = ?";
			ret2 = eseguiUpdate(conn, query,
								sezvalues.getString("macmovsez_specie"),
								sezvalues.getString("macmovsez_codcapo"),
								sezvalues.getString("macmovsez_anno"),
								sezvalues.getInt("macmovsez_numint"));
			if (! ret2) {
				Globs.mexbox(context, "Errore", "Errore aggiornamento data di sezionamento e numero capi sezionati in anagrafica capo!", JOptionPane.ERROR_MESSAGE);
			}

			//giacenze
			if (vett_tmpmag != null && vett_tmpmag.size() > 0) {
				for(int num=0;num<vett_tmpmag.size();num++) {
					tmprow = vett_tmpmag.get(num);
					if (tmprow != null) {
						c = Globs.chartocalendar(tmprow.getDateDB("macmovsez_dtsez"));
						tesdoc = new MyHashMap();
						tesdoc.put("tesdoc_code", macspecie.getString("macspecie_movcapidocsez"));
						tesdoc.put("tesdoc_date", tmprow.getDateDB("macmovsez_dtsez"));
						// The document number is the day of the year of the cutting date. For
						// example, 1 February gives 32, so each cutting day has its own document.
						tesdoc.put("tesdoc_num", c.get(Calendar.DAY_OF_YEAR));
						tesdoc.put("tesdoc_group", "SEZING-" + tmprow.getString("macmovsez_specie"));
						tesdoc.put("tesdoc_typesogg", 2);
						tesdoc.put("tesdoc_cliforcode", Globs.DEF_INT);
						ret = Gest_Mag.scrivi_giacenza(conn, context, gl.applic, tesdoc, true, true);

						movmag = new MyHashMap();
						movmag.put("movmag_code", tesdoc.getString("tesdoc_code"));
						movmag.put("movmag_date", tesdoc.getDateDB("tesdoc_date"));
						movmag.put("movmag_num", tesdoc.getInt("tesdoc_num"));
						movmag.put("movmag_group", tesdoc.getString("tesdoc_group"));
						movmag.put("movmag_typesogg", tesdoc.getInt("tesdoc_typesogg"));
						movmag.put("movmag_cliforcode", tesdoc.getInt("tesdoc_cliforcode"));
						// The day's stock movements are cancelled and then rebuilt from the
						// cutting movements still left for that species and date.
						ret2 = Gest_Mag.annulla_magazzino(conn, context, gl.applic, movmag, false);

						sezvalues2 = new MyHashMap();
						sezvalues2.put("macmovsez_specie", tmprow.getString("macmovsez_specie"));
						sezvalues2.put("macmovsez_dtsez", tmprow.getDateDB("macmovsez_dtsez"));
						ret2 = GlobsMac.scrivi_magsez(conn, context, gl, sezvalues2);
					}
				}
			}
		}
		catch (Exception e){
			Globs.gest_errore(context, e, true, true);
		}
	    // The result comes from the last stock write, or stays true if no dates were collected.
	    return ret;
	}
	
	/**
	 * Writes one macmovsez row per cut piece for a carcass and updates its cutting data in anacap.
	 * The rows are committed only if ret is still true at the end; otherwise they are rolled back.
	 */
	public static boolean scrivi_macmovsez(Connection conn,
											Component context,
											Gest_Lancio gl,
											String dtoper,
											MyHashMap vettrow,
											MyHashMap vettsez) {
		DatabaseActions tab_mov;
		MyHashMap anapro;
		String strcapo;
		boolean ret;
		ret = true;
		try {
			String dtscaden;
			int progmov;
			ResultSet rs;
			String lotsez;
			int numcapi;
			int numsez;
			Calendar c;
			int pezzxcapo;
			int numpez;
			boolean ret2;
			MyHashMap sezvalues;
			String query;

			progmov = 0;

			//Calcolo il progressivo
			tab_mov = new DatabaseActions(context, conn, "macmovsez", gl.applic);
			tab_mov.where.put("macmovsez_specie", vettrow.getString("anacap_specie"));
			tab_mov.where.put("macmovsez_codcapo", vettrow.getString("anacap_codcapo"));
			tab_mov.where.put("macmovsez_anno", vettrow.getString("anacap_anno"));
			tab_mov.where.put("macmovsez_numint", vettrow.getInt("anacap_numint"));
			rs = tab_mov.select();
			if (rs != null) { 
				while(! rs.isAfterLast()) {
					if (rs.getInt("macmovsez_progmov") > progmov) progmov = rs.getInt("macmovsez_progmov");
					rs.next();
				}
				rs.close();
			}

			// Auto-commit is turned off only after the read, so the inserts and updates below form
			// one unit that the finally block commits or rolls back.
			Database.setCommit(conn, false);

			lotsez = vettrow.getString("anacap_lotmac");
			// A cut-specific lot replaces the carcass lot only when it is non-empty.
			if (vettsez.containsKey("macsezioni_lotsez") && ! Globs.checkNullEmpty(vettsez.getString("macsezioni_lotsez"))) lotsez = vettsez.getString("macsezioni_lotsez");

			numcapi = vettrow.getInt("anacap_numcapi");
			// A carcass count given on the cut overrides the carcass's own count unless it holds
			// the default value.
			if (vettsez.containsKey("macsezioni_numcapi") && ! vettsez.getInt("macsezioni_numcapi").equals(Globs.DEF_INT)) numcapi = vettsez.getInt("macsezioni_numcapi");
			
			// There are up to ten cut slots, numbered 1 to 10. A slot is used only when it has a
			// product code and is selected.
			for(numsez=1;numsez<=10;numsez++) {
				if (! Globs.checkNullEmpty(vettsez.getString("macsezioni_sezcode_" + numsez)) && vettsez.getBoolean("macsezioni_sezsel_" + numsez)) {

					dtscaden = Globs.DEF_DATE;
					anapro = DatabaseActions.getMyHashMapFromRS(Anapro.findrecord(conn, vettsez.getString("macsezioni_sezcode_" + numsez)), true);
					// Expiry is midnight of the slaughter date plus the product's days. For
					// example, slaughter on 10 March with 5 days gives 15 March. Without those
					// days or a slaughter date, the expiry stays at the default date.
					if (anapro != null &&
						! anapro.getInt("anapro_giominscad").equals(Globs.DEF_INT) &&
						! Globs.checkNullEmptyDate(vettrow.getDateDB("anacap_dtmac"))) {
						c = Globs.chartocalendar(vettrow.getDateDB("anacap_dtmac"));
						c.set(Calendar.HOUR_OF_DAY, 0);
						c.set(Calendar.MINUTE, 0);
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.MILLISECOND, 0);
						c.add(Calendar.DATE, anapro.getInt("anapro_giominscad"));
						dtscaden = Globs.calendartochar(c, Globs.DATE_DBS, Globs.TYPE_DATE);
					}

					pezzxcapo = numcapi;
					// Each piece gets its own row with numpezzi 1. For example, 2 carcasses with 4
					// pieces each give 8 rows. A piece count of 0 or 1 gives one row per carcass.
					if (vettsez.getInt("macsezioni_sezpezz_" + numsez).compareTo(1) > 0) pezzxcapo = (numcapi * vettsez.getInt("macsezioni_sezpezz_" + numsez));
					for(numpez=1;numpez<=pezzxcapo;numpez++) {
						tab_mov.values.put("macmovsez_specie", vettrow.getString("anacap_specie"));
						tab_mov.values.put("macmovsez_codcapo", vettrow.getString("anacap_codcapo"));
						tab_mov.values.put("macmovsez_anno", vettrow.getString("anacap_anno"));
						tab_mov.values.put("macmovsez_numint", vettrow.getInt("anacap_numint"));
						tab_mov.values.put("macmovsez_dtsez", dtoper);
						// The increment comes before the put, so every inserted row gets a progmov
						// that has not been used yet.
						tab_mov.values.put("macmovsez_progmov", ++progmov);
						tab_mov.values.put("macmovsez_lotmac", vettrow.getString("anacap_lotmac"));
						tab_mov.values.put("macmovsez_lotsez", lotsez);
						tab_mov.values.put("macmovsez_codepro", vettsez.getString("macsezioni_sezcode_" + numsez));
						tab_mov.values.put("macmovsez_quantita", Globs.DEF_DOUBLE);
						tab_mov.values.put("macmovsez_numpezzi", new Double(1));
						tab_mov.values.put("macmovsez_preznettiva", Globs.DEF_DOUBLE);
						tab_mov.values.put("macmovsez_imponettiva", Globs.DEF_DOUBLE);
						tab_mov.values.put("macmovsez_flagbil", false);
						tab_mov.values.put("macmovsez_flagetc", false);
						tab_mov.values.put("macmovsez_dtcongel", Globs.DEF_DATE);
						tab_mov.values.put("macmovsez_dtscaden", dtscaden);
						tab_mov.values.put("macmovsez_clifortype", Globs.DEF_INT);
						tab_mov.values.put("macmovsez_cliforcode", Globs.DEF_INT);
						tab_mov.values.put("macmovsez_sez_doccode", Globs.DEF_STRING);
						tab_mov.values.put("macmovsez_sez_docdate", Globs.DEF_DATE);
						tab_mov.values.put("macmovsez_sez_docnum", Globs.DEF_INT);
						tab_mov.values.put("macmovsez_sez_docgroup", Globs.DEF_STRING);
						tab_mov.values.put("macmovsez_evas_doccode", Globs.DEF_STRING);
						tab_mov.values.put("macmovsez_evas_docdate", Globs.DEF_DATE);
						tab_mov.values.put("macmovsez_evas_docnum", Globs.DEF_INT);
						tab_mov.values.put("macmovsez_evas_docgroup", Globs.DEF_STRING);
						tab_mov.values.put("macmovsez_utcreaz", Globs.UTENTE.getString("utenti_name"));
						tab_mov.values.put("macmovsez_dtcreaz", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
						tab_mov.values.put("macmovsez_utmodif", Globs.DEF_STRING);
						tab_mov.values.put("macmovsez_dtmodif", Globs.DEF_DATETIME);
						// The key of the row being inserted is copied into where for the insert
						// call.
						tab_mov.where.put("macmovsez_specie", tab_mov.values.getString("macmovsez_specie"));
						tab_mov.where.put("macmovsez_codcapo", tab_mov.values.getString("macmovsez_codcapo"));
						tab_mov.where.put("macmovsez_anno", tab_mov.values.getString("macmovsez_anno"));
						tab_mov.where.put("macmovsez_numint", tab_mov.values.getInt("macmovsez_numint"));
						tab_mov.where.put("macmovsez_dtsez", tab_mov.values.getDateDB("macmovsez_dtsez"));
						tab_mov.where.put("macmovsez_progmov", tab_mov.values.getInt("macmovsez_progmov"));
						// ret is overwritten by each insert, and an exception clears it in the
						// catch block.
						ret = tab_mov.insert(Globs.DB_ALL);
					}
				}
			}

			strcapo = "Codice capo: " + vettrow.getString("anacap_specie") + " - " +
										vettrow.getString("anacap_codcapo") + " - " +
										vettrow.getString("anacap_anno") + " - " +
										vettrow.getInt("anacap_numint");

			// The cutting date is set only while it still holds the default date, so the first
			// cutting day is kept. The cut count grows by numcapi, but only while it is below
			// anacap_numcapi.
			query = "UPDATE anacap SET " + "anacap_dtsez" + " = CASE WHEN anacap_dtsez = '" + Globs.DEF_DATE + "' THEN ? ELSE " + "anacap_dtsez" + " END" + 
							  "," + "anacap_numcapisez" + " = " + "anacap_numcapisez" + " + " + numcapi +
						 " WHERE " + "anacap_specie" + " = ?" +
						   " AND " + "anacap_codcapo" + " = ?" +
						   " AND " + "anacap_anno" + " = ?" +
						   " AND " + "anacap_numint" + " = ?" +
						   " AND " + "anacap_numcapisez" + " < " + "anacap_numcapi";
			// dtoper fills the first placeholder, ahead of the four key fields.
			ret2 = eseguiUpdate(conn, query,
								dtoper,
								vettrow.getString("anacap_specie"),
								vettrow.getString("anacap_codcapo"),
								vettrow.getString("anacap_anno"),
								vettrow.getInt("anacap_numint"));
			if (! ret2) {
				Globs.mexbox(context, "Errore", "Errore aggiornamento data di sezionamento e numero capi sezionati in anagrafica capo!\n\n" + strcapo, JOptionPane.ERROR_MESSAGE);
			}

			sezvalues = new MyHashMap();
			sezvalues.put("macmovsez_specie", vettrow.getString("anacap_specie"));
			sezvalues.put("macmovsez_dtsez", dtoper);
			// Rebuilds the species' stock for this cutting date so it includes the rows just
			// inserted.
			ret2 = GlobsMac.scrivi_magsez(conn, context, gl, sezvalues);
		}
		catch (Exception e){
			Globs.gest_errore(context, e, true, true);
			ret = false;
		}
		finally {
			if (ret) Database.setCommit(conn, true);
			else Database.setRollback(conn);
		}
	    return ret;
	}

}
