package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import javax.swing.JOptionPane;
import program.db.Database;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.vari.Main;

/**
 * Holds the movements to write (vett_movmag) and the optional warehouse reason (causmag). Callers
 * fill both before calling scrivi_magazzino_prod, which also changes the maps inside vett_movmag.
 */
public class Gest_Mag {

	/* Vettore contenente le scritture movimenti magazzino */
	public ArrayList<MyHashMap> vett_movmag = null;

	/* Causale di magazzino */
	public MyHashMap causmag = null;
	
	/**
	 * Effettua la scrittura in "movmag" dei movimenti contenuti in vett_movmag
	 * 
	 * @param conn
	 *            : connessione al database
	 * @param context
	 *            : frame chiamante
	 * @param progname
	 *            : nome del programma
	 * @param codedoc
	 *            : codice documento
	 * @param datedoc
	 *            : data documento
	 * @param numdoc
	 *            : numero documento
	 * @param groupdoc
	 *            : gruppo documento
	 * @param check_zeroprez
	 *            : true: avvisa se una riga non ha il prezzo unitario
	 * @param scrivi_giac
	 *            : true: aggiorna anche la giacenza
	 * 
	 * @return
	 * 
	 *         true: la scrittura è andata a buon fine false: si è verificato un errore nella scrittura
	 */
	
	public boolean scrivi_magazzino_prod(Connection conn, Component context, String progname, String codedoc, String datedoc, Integer numdoc, String groupdoc,
			boolean check_zeroprez, boolean scrivi_giac) {
		
		boolean ret = true;
		String mex = null;
		MyHashMap row = null;
		MyHashMap tesdoc = new MyHashMap();

		tesdoc.put("tesdoc_code", codedoc);
		tesdoc.put("tesdoc_date", datedoc);
		tesdoc.put("tesdoc_num", numdoc);
		tesdoc.put("tesdoc_group", groupdoc);
		// Without a causmag the type stays null in both tesdoc and keys. The two blocks must stay
		// aligned, because both describe the same document.
		tesdoc.put("tesdoc_typesogg", null);
		if(causmag != null)
			tesdoc.put("tesdoc_typesogg", causmag.getInt("causmag_typesogg"));
		tesdoc.put("tesdoc_cliforcode", Globs.DEF_INT);

		/* Scrive giacenza */
		if (scrivi_giac) {
			// This first call happens before annulla_magazzino and before any insert. A failure
			// here returns false before this method has written anything.
			if (!scrivi_giacenza(conn, context, progname, tesdoc, false, true)) {
				return false;
			}
		}
		
		MyHashMap keys = new MyHashMap();

		keys.put("movmag_code", codedoc);
		keys.put("movmag_date", datedoc);
		keys.put("movmag_num", numdoc);
		keys.put("movmag_group", groupdoc);
		keys.put("movmag_typesogg", null);
		if(causmag != null)
			keys.put("movmag_typesogg", causmag.getInt("causmag_typesogg"));
		keys.put("movmag_cliforcode", Globs.DEF_INT);

		// This runs even when vett_movmag is empty, so an empty list still goes through
		// annulla_magazzino.
		if (!annulla_magazzino(conn, context, progname, keys, false)) {
			return false;
		}

		// An empty list returns here, so with scrivi_giac true the second scrivi_giacenza call
		// never runs.
		if (vett_movmag == null || vett_movmag.size() == 0) {
			return true;
		}

		DatabaseActions tab_movmag = new DatabaseActions(context, conn, "movmag", progname, true, true, false);
		
		try {
			
			// All rows of the document form one transaction. The finally block turns autocommit
			// back on for every exit path, including the return after the rollback below.
			conn.setAutoCommit(false);

			/* Inserisce righe magazzino per riga */
			for (int count = 0; count < vett_movmag.size(); count++) {

				row = vett_movmag.get(count);
				
				// The caller's maps are changed in place, so after the call they carry the
				// document key fields.
				row.put("movmag_code", codedoc);
				row.put("movmag_date", datedoc);
				row.put("movmag_num", numdoc);
				row.put("movmag_group", groupdoc);
				// Unlike keys, type and clifor code come from the row itself, not from causmag or
				// DEF_INT.
				row.put("movmag_typesogg", row.getInt("movmag_typesogg"));
				row.put("movmag_cliforcode", row.getInt("movmag_cliforcode"));
				vett_movmag.set(count, row);

				/* Inserimento movmag */
				tab_movmag.values.put("movmag_codemov", row.getString("movmag_codemov"));
				tab_movmag.values.put("movmag_code", row.getString("movmag_code"));
				tab_movmag.values.put("movmag_date", row.getDateDB("movmag_date"));
				tab_movmag.values.put("movmag_num", row.getInt("movmag_num"));
				tab_movmag.values.put("movmag_group", row.getString("movmag_group"));
				// Rows are numbered from 1 in list order; for example, the third element gets riga
				// 3. The error message below relies on the same numbering (nlog + 1).
				tab_movmag.values.put("movmag_riga", (count + 1));
				tab_movmag.values.put("movmag_typesogg", row.getInt("movmag_typesogg"));
				tab_movmag.values.put("movmag_cliforcode", row.getInt("movmag_cliforcode"));
				tab_movmag.values.put("movmag_typemov", row.getInt("movmag_typemov"));

				tab_movmag.values.put("movmag_codepro", row.getString("movmag_codepro"));
				tab_movmag.values.put("movmag_descpro", row.getString("movmag_descpro"));
				tab_movmag.values.put("movmag_codedep", row.getString("movmag_codedep"));

				tab_movmag.values.put("movmag_codiva", row.getString("movmag_codiva"));
				tab_movmag.values.put("movmag_numlotto", row.getString("movmag_numlotto"));
				tab_movmag.values.put("movmag_unitamis", row.getString("movmag_unitamis"));

				tab_movmag.values.put("movmag_quantita", row.getDouble("movmag_quantita"));

				// Weights, pieces and packages are rounded to 3 decimals. The amounts below are
				// rounded to Main.gv.decconto decimals. Quantity, prices and discounts are stored
				// as given.
				tab_movmag.values.put("movmag_pesonetto", Globs.DoubleRound(row.getDouble("movmag_pesonetto"), 3));
				tab_movmag.values.put("movmag_pesolordo", Globs.DoubleRound(row.getDouble("movmag_pesolordo"), 3));
				tab_movmag.values.put("movmag_numpezzi", Globs.DoubleRound(row.getDouble("movmag_numpezzi"), 3));
				tab_movmag.values.put("movmag_numcolli", Globs.DoubleRound(row.getDouble("movmag_numcolli"), 3));
				tab_movmag.values.put("movmag_coefmoltip", row.getDouble("movmag_coefmoltip"));
				tab_movmag.values.put("movmag_preznettiva", row.getDouble("movmag_preznettiva"));
				tab_movmag.values.put("movmag_imponettiva", Globs.DoubleRound(row.getDouble("movmag_imponettiva"), Main.gv.decconto));
				tab_movmag.values.put("movmag_prezlordiva", row.getDouble("movmag_prezlordiva"));
				tab_movmag.values.put("movmag_impolordiva", Globs.DoubleRound(row.getDouble("movmag_impolordiva"), Main.gv.decconto));

				tab_movmag.values.put("movmag_omaggio", row.getBoolean("movmag_omaggio"));
				tab_movmag.values.put("movmag_tabscontopro", row.getString("movmag_tabscontopro"));
				tab_movmag.values.put("movmag_tabscontoclf", row.getString("movmag_tabscontoclf"));
				tab_movmag.values.put("movmag_sconto_1", row.getDouble("movmag_sconto_1"));
				tab_movmag.values.put("movmag_sconto_2", row.getDouble("movmag_sconto_2"));
				tab_movmag.values.put("movmag_sconto_3", row.getDouble("movmag_sconto_3"));
				tab_movmag.values.put("movmag_sconto_4", row.getDouble("movmag_sconto_4"));
				tab_movmag.values.put("movmag_scontomax", row.getDouble("movmag_scontomax"));
				tab_movmag.values.put("movmag_imposconto", Globs.DoubleRound(row.getDouble("movmag_imposconto"), Main.gv.decconto));

				tab_movmag.values.put("movmag_ummagcod", row.getString("movmag_ummagcod"));
				tab_movmag.values.put("movmag_ummagrpc", row.getDouble("movmag_ummagrpc"));
				tab_movmag.values.put("movmag_ummagqta", row.getDouble("movmag_ummagqta"));

				tab_movmag.values.put("movmag_tabprovvpro", row.getString("movmag_tabprovvpro"));
				tab_movmag.values.put("movmag_tabprovvclf", row.getString("movmag_tabprovvclf"));
				tab_movmag.values.put("movmag_percprovv", row.getDouble("movmag_percprovv"));
				tab_movmag.values.put("movmag_impoprovv", row.getDouble("movmag_impoprovv"));

				tab_movmag.values.put("movmag_dtscadenza", row.getDateDB("movmag_dtscadenza"));

				// When both empties quantities are the default, the code and both quantities are
				// reset together. This keeps a leftover vuoticode from being stored without
				// quantities.
				if (row.getDouble("movmag_vuoticons").equals(Globs.DEF_DOUBLE) && row.getDouble("movmag_vuotiresi").equals(Globs.DEF_DOUBLE)) {
					tab_movmag.values.put("movmag_vuoticode", Globs.DEF_STRING);
					tab_movmag.values.put("movmag_vuoticons", Globs.DEF_DOUBLE);
					tab_movmag.values.put("movmag_vuotiresi", Globs.DEF_DOUBLE);
				} else {
					tab_movmag.values.put("movmag_vuoticode", row.getString("movmag_vuoticode"));
					tab_movmag.values.put("movmag_vuoticons", row.getDouble("movmag_vuoticons"));
					tab_movmag.values.put("movmag_vuotiresi", row.getDouble("movmag_vuotiresi"));
				}
				tab_movmag.values.put("movmag_impvuoticons", row.getDouble("movmag_impvuoticons"));
				tab_movmag.values.put("movmag_impvuotiresi", row.getDouble("movmag_impvuotiresi"));

				tab_movmag.values.put("movmag_statusorder", row.getInt("movmag_statusorder"));
				tab_movmag.values.put("movmag_codedocorder", row.getString("movmag_codedocorder"));
				tab_movmag.values.put("movmag_dtdocorder", row.getDateDB("movmag_dtdocorder"));
				tab_movmag.values.put("movmag_numdocorder", row.getInt("movmag_numdocorder"));
				tab_movmag.values.put("movmag_groupdocorder", row.getString("movmag_groupdocorder"));
				tab_movmag.values.put("movmag_rigadocorder", row.getInt("movmag_rigadocorder"));

				tab_movmag.values.put("movmag_origdoccode", row.getString("movmag_origdoccode"));
				tab_movmag.values.put("movmag_origdocdate", row.getDateDB("movmag_origdocdate"));
				tab_movmag.values.put("movmag_origdocnum", row.getInt("movmag_origdocnum"));
				tab_movmag.values.put("movmag_origdocgroup", row.getString("movmag_origdocgroup"));
				tab_movmag.values.put("movmag_origdocriga", row.getInt("movmag_origdocriga"));

				tab_movmag.values.put("movmag_dtcons_1", row.getDateDB("movmag_dtcons_1"));
				tab_movmag.values.put("movmag_dtcons_2", row.getDateDB("movmag_dtcons_2"));
				tab_movmag.values.put("movmag_indicontab", row.getInt("movmag_indicontab"));
				tab_movmag.values.put("movmag_codelistin", row.getString("movmag_codelistin"));
				tab_movmag.values.put("movmag_statusgiac", row.getBoolean("movmag_statusgiac"));
				tab_movmag.values.put("movmag_tabtaglia", row.getString("movmag_tabtaglia"));
				tab_movmag.values.put("movmag_tabcolore", row.getString("movmag_tabcolore"));

				tab_movmag.values.put("movmag_assortpro", row.getString("movmag_assortpro"));
				tab_movmag.values.put("movmag_contratto", row.getString("movmag_contratto"));
				tab_movmag.values.put("movmag_numerosal", row.getInt("movmag_numerosal"));
				tab_movmag.values.put("movmag_noteriga", row.getString("movmag_noteriga"));

				tab_movmag.where.put("movmag_codemov", tab_movmag.values.getString("movmag_codemov"));
				tab_movmag.where.put("movmag_code", tab_movmag.values.getString("movmag_code"));
				tab_movmag.where.put("movmag_date", tab_movmag.values.getDateDB("movmag_date"));
				tab_movmag.where.put("movmag_num", tab_movmag.values.getInt("movmag_num"));
				tab_movmag.where.put("movmag_group", tab_movmag.values.getString("movmag_group"));
				tab_movmag.where.put("movmag_riga", tab_movmag.values.getInt("movmag_riga"));
				tab_movmag.where.put("movmag_typesogg", tab_movmag.values.getInt("movmag_typesogg"));
				tab_movmag.where.put("movmag_cliforcode", tab_movmag.values.getInt("movmag_cliforcode"));

				// Inside the loop this call uses false as its last argument. The call with true
				// runs once after the loop, and only its result is checked.
				tab_movmag.insertBatch(Globs.DB_INS, true, false);

				/* Aggiorna i valori di "movmag" per la giacenza */
				vett_movmag.get(count).put("movmag_code", tab_movmag.values.getString("movmag_code"));
				vett_movmag.get(count).put("movmag_date", tab_movmag.values.getDateDB("movmag_date"));
				vett_movmag.get(count).put("movmag_num", tab_movmag.values.getInt("movmag_num"));
				vett_movmag.get(count).put("movmag_group", tab_movmag.values.getString("movmag_group"));
				vett_movmag.get(count).put("movmag_riga", tab_movmag.values.getInt("movmag_riga"));
				vett_movmag.get(count).put("movmag_typesogg", tab_movmag.values.getInt("movmag_typesogg"));
				vett_movmag.get(count).put("movmag_cliforcode", tab_movmag.values.getInt("movmag_cliforcode"));

				// This is only a warning; the row is still saved. Rows with typemov 1 are exempt.
				// The warning appears before the batch runs, so it can name a row whose insert
				// later fails.
				if (check_zeroprez && !tab_movmag.values.getInt("movmag_typemov").equals(1)
						&& tab_movmag.values.getDouble("movmag_preznettiva").equals(Globs.DEF_DOUBLE)) {
					mex = "Nella riga " + tab_movmag.values.getInt("movmag_riga") + " del documento " + tab_movmag.values.getString("movmag_code")
							+ " numero " + tab_movmag.values.getInt("movmag_num") + " del "
							+ Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE, tab_movmag.values.getDateDB("movmag_date")) + " \n non è presente il prezzo unitario!";
					Globs.mexbox(context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE);
				}
			}

			/* Esegue il batch di inserimento */
			int log[] = tab_movmag.insertBatch(Globs.DB_INS, true, true);

			/* Verifica log inserimento */
			for (int nlog = 0; nlog < log.length; nlog++) {
				// The first failed statement rolls back the whole document. If the result count
				// differs from the list size, the index cannot be mapped to a row, so a generic
				// message is shown.
				if (log[nlog] == Statement.EXECUTE_FAILED) {
					if (log.length != vett_movmag.size()) {
						Globs.mexbox(context, "Errore", "Errore dimensione vettore batch!", JOptionPane.ERROR_MESSAGE);
					} else {
						Globs.mexbox(context, "Errore", "Errore salvataggio riga " + (nlog + 1) + "!", JOptionPane.ERROR_MESSAGE);
					}
					Database.setRollback(conn);
					return false;
				}
			}

			conn.commit();

		} catch (Exception e) {
			// Any exception, including one from commit, rolls back. A failed rollback is only
			// printed, and the method still returns false.
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			Globs.gest_errore(context, e, true, true);
			return false;
		} finally {
			try {
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		/* Scrive giacenza */
		if (scrivi_giac) {
			// This runs only after the commit. If it fails, the committed movmag rows stay in
			// place and false is returned.
			ret = scrivi_giacenza(conn, context, progname, tesdoc, false, false);
			if (!ret)
				return false;
		}

		return ret;
	}

}
