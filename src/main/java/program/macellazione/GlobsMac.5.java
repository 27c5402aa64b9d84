package program.macellazione;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import javax.swing.SwingUtilities;
import program.db.aziendali.Anacap;
import program.db.aziendali.Clifor;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyProgressPanel;

/**
 * Static helpers that look up anacap records by key or by lot and start the print tasks for
 * certificates and labels.
 */
public class GlobsMac {
	

	/**
	* Recupera il record di anacap se è presente a partire dalla chiave e
	* dalla data documento. Se non è presente, cerco il record di anacap
	* con lo stesso numero di lotto nell'arco di 4 mesi prima della data documento.
	*
	* @param conn - connessione al Db
	* @param context - il contesto o null (D)
	* @param gl - il riferimento alla classe gestione lanci
	* @param datedoc - data documento (D)
	* @param numlotto - numero di lotto (D)
	* @param anacap_key - la chiave del record anacap (O)
	* @return ResultSet o null
	*/
	public static ResultSet findAnacapDoc(Connection conn,Component context,Gest_Lancio gl,String datedoc,String numlotto,String anacap_key) {
		
		ResultSet anacap = null;
		
		// se presente stringa chiave anacap, ricavo i campi e restituisco il recordset
		if (!Globs.checkNullEmpty(anacap_key) && anacap_key.startsWith("#ANACAP#")) {
			
			// The key is "#ANACAP#" followed by four fields joined by "~". The negative limit
			// keeps trailing empty fields, so "#ANACAP#a~b~~" still splits into four parts: "a",
			// "b", "", "".
			String anacap_vett[] = anacap_key.replace("#ANACAP#","").split("~",-2);
			
			// Only a key with exactly four fields is used. The fourth is converted to int, and any
			// other shape leaves anacap null so the lot search runs.
			if (anacap_vett.length == 4) anacap = Anacap.findrecord(conn, anacap_vett[0], anacap_vett[1], anacap_vett[2], Globs.chartoint(anacap_vett[3]));
		}
		
		// se non ho trovato il record di anacap cerco se c'è un documento di lotto simile nell'intervallo di tempo stabilito
		if (anacap == null && !Globs.checkNullEmptyDate(datedoc) && !Globs.checkNullEmpty(numlotto)) {
			
			// calcolo data precedente
			Calendar calprec = Globs.chartocalendar(datedoc);
			// The time is cleared before going back four months, so the lower bound starts at the
			// beginning of that day.
			calprec.set(Calendar.HOUR_OF_DAY,Globs.DEF_INT);
			calprec.set(Calendar.MINUTE,Globs.DEF_INT);
			calprec.set(Calendar.SECOND,Globs.DEF_INT);
			calprec.set(Calendar.MILLISECOND,Globs.DEF_INT);
			calprec.add(Calendar.MONTH,-4);
			
			String dateprec = Globs.calendartochar(calprec, Globs.DATE_DBS, Globs.TYPE_DATE);
			
			// Both bounds are inclusive. The descending order with LIMIT 1 picks the most recent
			// record of the lot inside the window.
			String query = "SELECT * FROM anacap" +
			" WHERE anacap_lotmac = ?" +
			" AND anacap_dtmac >= ?" +
			" AND anacap_dtmac <= ?" +
			" ORDER BY anacap_dtmac DESC" +
			" LIMIT 1";
			
			anacap = selectFirst(conn, context, query, numlotto, dateprec, datedoc);
		}
		
		return anacap;
	}
	
	/**
	* Recupera il record di anacap per stampa certificato 
	* 
	* Se è presente a partire dalla chiave e dalla data documento. 
	* Se non è presente, cerco il record di anacap con lo stesso numero di lotto 
	* nell'arco di 4 mesi prima della data documento; in mancanza, cerco tra i
	* movimenti di macellazione.
	*
	* @param conn - connessione al Db
	* @param context - il contesto o null (D)
	* @param gl - il riferimento alla classe gestione lanci
	* @param datedoc - data documento (D)
	* @param numlotto - numero di lotto (D)
	* @param anacap_key - la chiave del record anacap (O)
	* @return ResultSet o null
	*/
	public static ResultSet findAnacapDocPrint(Connection conn,Component context,Gest_Lancio gl,String datedoc,String numlotto,String anacap_key) {
		
		ResultSet rs = null;
		
		// Unlike findAnacapDoc, a valid key alone is not enough here, because both the date and
		// the lot are required first.
		if (Globs.checkNullEmptyDate(datedoc)) return rs;
		if (Globs.checkNullEmpty(numlotto)) return rs;
		
		ArrayList<String> params = new ArrayList<String>();
		
		try {
			
			// calcolo data precedente
			Calendar calprec = Globs.chartocalendar(datedoc);
			calprec.set(Calendar.HOUR_OF_DAY,Globs.DEF_INT);
			calprec.set(Calendar.MINUTE,Globs.DEF_INT);
			calprec.set(Calendar.SECOND,Globs.DEF_INT);
			calprec.set(Calendar.MILLISECOND,Globs.DEF_INT);
			calprec.add(Calendar.MONTH,-4);
			
			String dateprec = Globs.calendartochar(calprec, Globs.DATE_DBS, Globs.TYPE_DATE);
			
			String where;
			
			// Aliases keep the four clifor joins and the eight paesi joins apart in the result
			// columns.
			String colsagg = ",allevnasc.clifor_ragsoc AS allevnasc_ragsoc" + // anagrafica allevatore nascita
			",allevingr.clifor_ragsoc AS allevingr_ragsoc" + // anagrafica allevatore ingrasso
			",ultpropr.clifor_ragsoc AS ultpropr_ragsoc" + // anagrafica ultimo proprietario
			",soggrif.clifor_ragsoc AS soggrif_ragsoc" + // anagrafica altro soggetto collegato
			// nazione
			",naznasc.paesi_codnaz AS naznasc_code,naznasc.paesi_descript AS naznasc_descript" + // allevatore di nascita
			",nazingr.paesi_codnaz AS nazingr_code,nazingr.paesi_descript AS nazingr_descript" + // allevatore di ingrasso
			",nazpropr.paesi_codnaz AS nazpropr_code,nazpropr.paesi_descript AS nazpropr_descript" + // ultimo proprietario
			",nazmac.paesi_codnaz AS nazmac_code,nazmac.paesi_descript AS nazmac_descript" + // paese di macellazione
			// regione
			",regnasc.paesi_codreg AS regnasc_code,regnasc.paesi_descript AS regnasc_descript" + // allevatore di nascita
			",regingr.paesi_codreg AS regingr_code,regingr.paesi_descript AS regingr_descript" + // allevatore di ingrasso
			",regpropr.paesi_codreg AS regpropr_code,regpropr.paesi_descript AS regpropr_descript" + // ultimo proprietario
			",regmac.paesi_codreg AS regmac_code,regmac.paesi_descript AS regmac_descript" ; // paese di macellazione
			
			String query;
			
			// atto 1 
			where = " WHERE anacap_lotmac = ?" +
			" AND anacap_dtmac >= ?" +
			" AND anacap_dtmac <= ?";
			// The values must follow the order of the three placeholders in where. The select
			// columns and joins contain no placeholders.
			params.add(numlotto);
			params.add(dateprec);
			params.add(datedoc);
			
			if (!Globs.checkNullEmpty(anacap_key) && anacap_key.startsWith("#ANACAP#")) {
				
				String anacap_vett[] = anacap_key.replace("#ANACAP#","").split("~",-2);
				
				// A valid key replaces the lot and date filter entirely. Only three values are
				// bound, since the fourth field is put into the SQL as an int.
				if (anacap_vett.length == 4) {
					where = " WHERE anacap_specie = ?" +
					" AND anacap_codcapo = ?" +
					" AND anacap_anno = ?" +
					" AND anacap_numint = " + Globs.chartoint(anacap_vett[3]);
					params.clear();
					params.add(anacap_vett[0]);
					params.add(anacap_vett[1]);
					params.add(anacap_vett[2]);
				}
			}
			
			// LEFT JOINs keep the anacap row even when lookup rows are absent. The aliased columns
			// are then null.
			query = "SELECT *" + 
			colsagg +
			" FROM anacap" +
			" LEFT JOIN macspecie ON macspecie_code = anacap_specie" +
			" LEFT JOIN maccatspe ON maccatspe_codespecie = anacap_specie AND maccatspe_codecatspe = anacap_catspec" +
			
			" LEFT JOIN clifor AS allevnasc ON allevnasc.clifor_codetype = " + Clifor.TYPE_FOR +
			" AND allevnasc.clifor_code = anacap_allevnasc" +
			
			" LEFT JOIN clifor AS allevingr ON allevingr.clifor_codetype = " + Clifor.TYPE_FOR +
			" AND allevingr.clifor_code = anacap_allevingr" +
			
			" LEFT JOIN clifor AS ultpropr ON ultpropr.clifor_codetype = " + Clifor.TYPE_FOR +
			" AND ultpropr.clifor_code = anacap_propr" +
			
			" LEFT JOIN clifor AS soggrif ON soggrif.clifor_codetype = " + Clifor.TYPE_FOR +
			" AND soggrif.clifor_code = anacap_rifsogg" +
			
			" LEFT JOIN tabmat ON tabmat_code = anacap_matmac" +
			
			" LEFT JOIN azienda.paesi AS naznasc" +
			" ON naznasc.paesi_codnaz = allevnasc.clifor_ragnaz" +
			" AND naznasc.paesi_codreg = ''" +
			" AND naznasc.paesi_codprv = ''" +
			" AND naznasc.paesi_codcom = ''" +
			
			" LEFT JOIN azienda.paesi AS regnasc" +
			" ON regnasc.paesi_codnaz = allevnasc.clifor_ragnaz" +
			" AND regnasc.paesi_codreg <> ''" +
			" AND regnasc.paesi_codreg = allevnasc.clifor_ragreg" +
			" AND regnasc.paesi_codprv = ''" +
			" AND regnasc.paesi_codcom = ''" +
			
			" LEFT JOIN azienda.paesi AS nazingr" +
			" ON nazingr.paesi_codnaz = allevingr.clifor_ragnaz" +
			" AND nazingr.paesi_codreg = ''" +
			" AND nazingr.paesi_codprv = ''" +
			" AND nazingr.paesi_codcom = ''" +
			
			" LEFT JOIN azienda.paesi AS regingr" +
			" ON regingr.paesi_codnaz = allevingr.clifor_ragnaz" +
			" AND regingr.paesi_codreg <> ''" +
			" AND regingr.paesi_codreg = allevingr.clifor_ragreg" +
			" AND regingr.paesi_codprv = ''" +
			" AND regingr.paesi_codcom = ''" +
			
			" LEFT JOIN azienda.paesi AS nazpropr" +
			" ON nazpropr.paesi_codnaz = ultpropr.clifor_ragnaz" +
			" AND nazpropr.paesi_codreg = ''" +
			" AND nazpropr.paesi_codprv = ''" +
			" AND nazpropr.paesi_codcom = ''" +
			
			" LEFT JOIN azienda.paesi AS regpropr" +
			" ON regpropr.paesi_codnaz = ultpropr.clifor_ragnaz" +
			" AND regpropr.paesi_codreg <> ''" +
			" AND regpropr.paesi_codreg = ultpropr.clifor_ragreg" +
			" AND regpropr.paesi_codprv = ''" +
			" AND regpropr.paesi_codcom = ''" +
			
			" LEFT JOIN azienda.paesi AS nazmac" +
			" ON nazmac.paesi_codnaz = tabmat_ragnaz" +
			" AND nazmac.paesi_codreg = ''" +
			" AND nazmac.paesi_codprv = ''" +
			" AND nazmac.paesi_codcom = ''" +
			
			" LEFT JOIN azienda.paesi AS regmac" +
			" ON regmac.paesi_codnaz = tabmat_ragnaz" +
			" AND regmac.paesi_codreg <> ''" +
			" AND regmac.paesi_codreg = tabmat_ragreg" +
			" AND regmac.paesi_codprv = ''" +
			" AND regmac.paesi_codcom = ''" +
			
			where +
			" ORDER BY anacap_dtmac DESC" +
			" LIMIT 1";
			
			rs = selectFirst(conn, context, query, params.toArray(new String[0]));
			
			// atto 2
			if (rs == null || Globs.checkNullEmpty(rs.getString("anacap_lotmac"))) {
				
				where = " WHERE macmov_date >= ?" +
				" AND macmov_date <= ?" +
				" AND macmov_type = 1" +
				" AND macmov_lotmac = ?";
				params.clear();
				params.add(dateprec);
				params.add(datedoc);
				params.add(numlotto);
				
				if (!Globs.checkNullEmpty(anacap_key) && anacap_key.startsWith("#ANACAP#")) {
					
					String anacap_vett[] = anacap_key.replace("#ANACAP#","").split("~",-2);
					
					if (anacap_vett.length == 4) {
						where = " WHERE macmov_type = 1" + 
						" AND macmov_specie = ?" +
						" AND macmov_codcapo = ?" +
						" AND macmov_anno = ?" +
						" AND macmov_numint = " + Globs.chartoint(anacap_vett[3]);
						params.clear();
						params.add(anacap_vett[0]);
						params.add(anacap_vett[1]);
						params.add(anacap_vett[2]);
					}
				}
				
				query = "SELECT *" + 
				colsagg +
				" FROM macmov" +
				" LEFT JOIN anacap ON anacap_specie = macmov_specie AND anacap_codcapo = macmov_codcapo AND anacap_anno = macmov_anno AND anacap_numint = macmov_numint" +
				
				" LEFT JOIN macspecie ON macspecie_code = anacap_specie" +
				" LEFT JOIN maccatspe ON maccatspe_codespecie = anacap_specie AND maccatspe_codecatspe = anacap_catspec" +
				
				" LEFT JOIN clifor AS allevnasc ON allevnasc.clifor_codetype = " + Clifor.TYPE_FOR +
				" AND allevnasc.clifor_code = anacap_allevnasc" +
				
				" LEFT JOIN clifor AS allevingr ON allevingr.clifor_codetype = " + Clifor.TYPE_FOR +
				" AND allevingr.clifor_code = anacap_allevingr" +
				
				" LEFT JOIN clifor AS ultpropr ON ultpropr.clifor_codetype = " + Clifor.TYPE_FOR +
				" AND ultpropr.clifor_code = anacap_propr" +
				
				" LEFT JOIN clifor AS soggrif ON soggrif.clifor_codetype = " + Clifor.TYPE_FOR +
				" AND soggrif.clifor_code = anacap_rifsogg" +
				
				" LEFT JOIN tabmat ON tabmat_code = anacap_matmac" +
				
				" LEFT JOIN azienda.paesi AS naznasc" +
				" ON naznasc.paesi_codnaz = allevnasc.clifor_ragnaz" +
				" AND naznasc.paesi_codreg = ''" +
				" AND naznasc.paesi_codprv = ''" +
				" AND naznasc.paesi_codcom = ''" +
				
				" LEFT JOIN azienda.paesi AS regnasc" +
				" ON regnasc.paesi_codnaz = allevnasc.clifor_ragnaz" +
				" AND regnasc.paesi_codreg <> ''" +
				" AND regnasc.paesi_codreg = allevnasc.clifor_ragreg" +
				" AND regnasc.paesi_codprv = ''" +
				" AND regnasc.paesi_codcom = ''" +
				
				" LEFT JOIN azienda.paesi AS nazingr" +
				" ON nazingr.paesi_codnaz = allevingr.clifor_ragnaz" +
				" AND nazingr.paesi_codreg = ''" +
				" AND nazingr.paesi_codprv = ''" +
				" AND nazingr.paesi_codcom = ''" +
				
				" LEFT JOIN azienda.paesi AS regingr" +
				" ON regingr.paesi_codnaz = allevingr.clifor_ragnaz" +
				" AND regingr.paesi_codreg <> ''" +
				" AND regingr.paesi_codreg = allevingr.clifor_ragreg" +
				" AND regingr.paesi_codprv = ''" +
				" AND regingr.paesi_codcom = ''" +
				
				" LEFT JOIN azienda.paesi AS nazpropr" +
				" ON nazpropr.paesi_codnaz = ultpropr.clifor_ragnaz" +
				" AND nazpropr.paesi_codreg = ''" +
				" AND nazpropr.paesi_codprv = ''" +
				" AND nazpropr.paesi_codcom = ''" +
				
				" LEFT JOIN azienda.paesi AS regpropr" +
				" ON regpropr.paesi_codnaz = ultpropr.clifor_ragnaz" +
				" AND regpropr.paesi_codreg <> ''" +
				" AND regpropr.paesi_codreg = ultpropr.clifor_ragreg" +
				" AND regpropr.paesi_codprv = ''" +
				" AND regpropr.paesi_codcom = ''" +
				
				" LEFT JOIN azienda.paesi AS nazmac" +
				" ON nazmac.paesi_codnaz = tabmat_ragnaz" +
				" AND nazmac.paesi_codreg = ''" +
				" AND nazmac.paesi_codprv = ''" +
				" AND nazmac.paesi_codcom = ''" +
				
				" LEFT JOIN azienda.paesi AS regmac" +
				" ON regmac.paesi_codnaz = tabmat_ragnaz" +
				" AND regmac.paesi_codreg <> ''" +
				" AND regmac.paesi_codreg = tabmat_ragreg" +
				" AND regmac.paesi_codprv = ''" +
				" AND regmac.paesi_codcom = ''" +
				
				where +
				" ORDER BY macmov_date DESC" +
				" LIMIT 1";
				
				rs = selectFirst(conn, context, query, params.toArray(new String[0]));
			}
			
		} catch (SQLException e) {
			
			// This catch also covers the getString call on the first result.
			Globs.gest_errore(context,e,true,false);
			
			return null;
		}
		
		return rs;
	}
	
	/**
	* Stampa di certificati di macellazione
	*
	* @param conn
	* @param context
	* @param gl
	* @param vettcapi - elenco dei capi
	* @param progress - barra di avanzamento
	* @param optbox - se true chiede l'operazione da eseguire
	*/
	public static void stampaCertificato(Connection conn,Component context,Gest_Lancio gl,ArrayList<MyHashMap> vettcapi,MyProgressPanel progress,boolean optbox) {
		
		if (vettcapi == null || vettcapi.size() == Globs.DEF_INT) return ;
		
		// Without a secondary printer in the user parameters, nothing is printed and a message is
		// shown.
		if (Globs.UTENTE.getString("utenti_printagg").isEmpty()) {
			
			Globs.mexbox(context,"Stampa certificati","Stampante secondaria non impostata nei parametri utente!",2);
			return ;
		}
		
		int retmsg = Globs.DEF_INT;
		
		if (optbox) {
			
			Object[] opt = {"    Stampa diretta    ","    Anteprima di Stampa    ","    Esporta PDF /Invia Email    ","    Nessuna operazione    "};
			retmsg = Globs.optbox(context, "Attenzione", "Sono presenti certificati di macellazione relativi al documento.\n\nSelezionare l'operazione da eseguire:\n\n", 2, 0, null, opt, opt[0]);
			
			// Only the first three options (0 to 2) go on. "Nessuna operazione" (3) or a closed
			// dialog (negative) stops here. Without optbox, retmsg keeps DEF_INT.
			if (retmsg < 0 || retmsg > 2) return;
		}
		
		/**
		* Task del processo di stampa e invio email
		*/
		MyTask taskprint = new MyTask(retmsg,conn,context,gl,progress,vettcapi);
		
		// The task is queued on the event thread and starts after the current event has been
		// handled.
		SwingUtilities.invokeLater(new Runnable() {
			
			
			@Override
			public void run() {
				taskprint.execute();
			}
		});
	}
	
	/**
	* Stampa di etichette
	*/
	public static void stampaEtichetteMac(Connection conn,Component context,Gest_Lancio gl,MyProgressPanel progress,String coordi_code,String coordi_appl,ArrayList<MyHashMap> valrows) {
		
		if (valrows == null || valrows.isEmpty()) {
			
			Globs.mexbox(context, "Stampa Etichette", "Selezionare almeno una riga!", 2);
			
			return ;
		}
		
		if (Globs.checkNullEmpty(coordi_code)) {
			
			Globs.mexbox(context, "Stampa Etichette", "Selezionare un layout di stampa!", 2);
			
			return ;
		}
		
		Object[] opt = {"    Si    ","    No    "};
		int retmsg = Globs.optbox(context, "Attenzione", "Si desidera stampare le etichette relative alle righe selezionate?", 2, 0, null, opt, opt[0]);
		
		// Only the first option, "Si", goes on.
		if (retmsg != 0) return ;
		
		MyTask taskprint = new MyTask(context,gl,coordi_code, coordi_appl, progress, valrows, conn);
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				taskprint.execute();
			}
		});
		
		// This runs before the queued task starts, because invokeLater defers it. The progress
		// panel is set to the range 0–100.
		if (progress != null) progress.init(0, 100, 0, false);
	}
	
	/**
	* Esegue la query con i parametri indicati e restituisce il ResultSet
	* posizionato sul primo record, o null se non ci sono record
	*/
	private static ResultSet selectFirst(Connection conn,Component context,String query,String... params) {
		
		try {
			// The statement stays open after a row is found because closing a JDBC Statement also
			// closes its ResultSet. The caller owns the returned set, and the scrollable read-only
			// type lets it move freely over the rows.
			PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// Values are bound from index 1, in the order given.
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			// The cursor is left on the first row, so callers read columns directly without
			// calling next().
			if (rs.next()) return rs;
			// With no rows, both the set and the statement are closed before returning null.
			rs.close();
			ps.close();
			return null;
		} catch (SQLException e) {
			// An SQL error is reported here and gives null, so callers cannot tell a failure from
			// an empty result.
			Globs.gest_errore(context,e,true,false);
			return null;
		}
	}

}
