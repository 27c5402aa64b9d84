/*
 * Fills species combos, checks ear-tag codes, builds lot codes and rearing costs, and writes the
 * drug, slaughter, cutting and packaging movements of the slaughter side of the program, plus the
 * certificate and label print runs. Slaughter movements (macmov) come from warehouse document rows
 * and are linked to animal records (anacap). Cutting movements (macmovsez) are created one per
 * piece and then grouped by category, article and lot into daily stock documents through Gest_Mag.
 * Packaging movements (macmovcnf) use up free cuttings and produce stock documents of their own.
 * Several writers turn auto-commit off and commit or roll back in finally, so the stock rebuilds
 * they call run in the same transaction. The print routines build output with Print_Export inside
 * SwingWorker tasks that are started on the event thread.
 */
package program.macellazione;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.SwingConstants;
import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Anacap;
import program.db.aziendali.Anapro;
import program.db.aziendali.Clifor;
import program.db.aziendali.Coordi;
import program.db.aziendali.Maccatspe;
import program.db.aziendali.Macconfez;
import program.db.aziendali.Maccosti;
import program.db.aziendali.Macfarmmov;
import program.db.aziendali.Macparti;
import program.db.aziendali.Macspecie;
import program.db.aziendali.Tabmat;
import program.db.aziendali.Tabprot;
import program.db.generali.Paesi;
import program.db.generali.Parapps;
import program.globs.Application;
import program.globs.ConvColumn;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.anteprima.Print_Export;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyProgressPanel;
import program.magazzino.Gest_Mag;

/**
 * Every member is static and no method keeps state between calls, so each call receives the
 * connection, the parent component and the program name or Gest_Lancio it needs.
 */
public class GlobsMac {
	
	//Specie accettate
	public static String SPEC_AVI = "AVICOLI"; 
	/**
	 * SPEC_BOV is the only species that the category correction in aggiorna_daticapo acts on.
	 * stampaCertificato also reads its macspecie record for the layout that opens the output. All
	 * these values are compared with macspecie codes as plain strings.
	 */
	public static String SPEC_BOV = "BOVINA";
	public static String SPEC_CAP = "CAPRINA";
	public static String SPEC_EQU = "EQUINA";
	public static String SPEC_OVI = "OVINA";
	public static String SPEC_SUI = "SUINA";
	
	
	/**
	 * In both filter arrays index 0 is the "Tutti" choice, and the later indexes narrow the
	 * filter.
	 */
	public static String[] SCELTA_ITEMS = {"Tutti","No","Si"};    
	public static String[] SCSEX_ITEMS = {"Tutti","Maschi","Femmine"};    
	
	/**
	 * The index is the stored anacap_sesso value. aggiorna_daticapo treats 0 as male and 1 as
	 * female, and scrivi_macmov stores 2, "Nessuno", for the animals it writes from document
	 * sub-rows.
	 */
	public static String[] SESSO_ITEMS	= {"Maschio","Femmina","Nessuno"};
	/**
	 * Each item starts with the one-letter code that getValBDN returns for the stored index, so
	 * the letter must stay first and the order must not change. The text after the dash is only
	 * shown to the user.
	 */
	public static String[] ORIGINE_ITEMS = {"N - Capo nato in stalla","E - Capo scambiato nella UE","T - Capo acquistato da paesi terzi"};
	public static String[] MOTING_ITEMS = {"M - Allevamento","F - Fiera/Mercato"};
	/**
	 * Same letter-first layout as the arrays above. scrivi_macmov writes anacap_motusc 2, which is
	 * the index of "M - Verso macello".
	 */
	public static String[] MOTUSC_ITEMS = {"N - Nessuna uscita","V - Verso allevamento","M - Verso macello","F - Furto/Smarrimento","U - Verso Fiera/Mercato","E - Verso Paese Estero"};
	/**
	 * getValBDN decodes the stored anacap_catmac index to the leading letter. aggiorna_daticapo
	 * uses index 6 (V, up to 8 months), index 7 (Z, 8 to 12 months) and index 0 (N) when it
	 * rewrites the category, so inserting items would shift those meanings.
	 */
	public static String[] CATMAC_ITEMS = {"N - Categoria di macellazione non necessaria",
	                                       "A - Carcasse di animali maschi non castrati di età inferiore a 2 anni",
	                                       "B - Carcasse di altri animali maschi non castrati",
	                                       "C - Carcasse di animali maschi castrati",
	                                       "D - Carcasse di animali femmine che hanno già figliato",
	                                       "E - Carcasse di altri animali femmine",
	                                       "V - Carcasse di animali di età non superiore a 8 mesi",
	                                       "Z - Carcasse di animali di età compresa tra 8 e 12 mesi"};
	/**
	 * Conformation classes. getValBDN reduces the stored anacap_clsmac index to the leading
	 * letter, which goes from N through P.
	 */
	public static String[] CLSMAC_ITEMS = {"N - Classificazione macellazione non necessaria",
                                           "S - Conformazione superiore",
                                           "E - Conformazione eccellente",
                                           "U - Conformazione ottima",
                                           "O - Conformazione abbastanza buona",
                                           "R - Conformazione buona",
                                           "P - Conformazione mediocre"};
	/**
	 * Fat-cover levels. getValBDN reads anacap_stating as "N" at index 0 and the digits 1 to 5 at
	 * indexes 1 to 5.
	 */
	public static String[] STATING_ITEMS = {"N - Stato di ingrassamento non necessario",
		                                    "1 - Stato di ingrassamento molto scarso",
		                                    "2 - Stato di ingrassamento scarso",
		                                    "3 - Stato di ingrassamento mediamente importante",
		                                    "4 - Stato di ingrassamento abbondante",
		                                    "5 - Stato di ingrassamento molto abbondante"};
	
	/**
	 * Index 0 selects the trial print and index 1 the official one.
	 */
	public static String STPROUFF_ITEMS[] = {"Stampa di Prova","Stampa Ufficiale"};  

	/**
	 * Batch filter: index 0 selects every batch, 1 only open batches and 2 only closed ones.
	 */
	public static String[] PARTITE_ITEMS= {"Tutte le partite","Partite aperte","Partite chiuse"};
	
	/**
	 * The positions equal the lotmode values that getLottoCode branches on. 0 produces nothing, 1
	 * runs the custom routine named by the configured code, 2 to 10 format the date, 11 to 14 use
	 * the slaughter number and 15 to 18 the internal number. A new item therefore needs a matching
	 * branch there.
	 */
	public static String[] LOTMACMODE_ITEMS = { "Nessuna",
                                                "Personalizzato (in base a specifica richiesta)",
                                                "Data corrente",
                                                "Data e ora corrente",
                                                "Data corrente + giorno dell'anno",
                                                "Data e ora corrente + giorno dell'anno",
                                                "Data corrente + numero della settimana",
                                                "Data e ora corrente + numero della settimana",
                                                "Numero della settimana",
                                                "Numero della settimana + giorno del mese",
                                                "Numero della settimana + giorno dell'anno",
                                                "Numero di Macellazione",
                                                "Numero di Macellazione / mese a 2 cifre",
                                                "Numero di Macellazione / anno a 2 cifre",
                                                "Numero di Macellazione / mese / anno a 2 cifre",
                                                "Numero Interno",
                                                "Numero Interno + mese",
                                                "Numero Interno + anno",
                                                "Numero Interno + mese + anno"
                                               };

	/**
	 * Index 0 puts the configured sigla in front of the lot and index 1 after it, matching
	 * lotsiglapos in getLottoCode.
	 */
	public static String LOTMACSIGLAPOS_ITEMS[] = {"A Sinistra","A Destra"};
	
	/**
	 * Dose choices for a drug: a fixed dose, or a dose per kilogram or per quintal.
	 */
	public static String MACFARMART_DOSETYPE_ITEMS[] = {"Dose Fissa","Dose per KG","Dose per QL"};

	/**
	 * Index 0 means no stock check; 1 checks stock by quantity and 2 by pieces.
	 */
	public static String GIACTYPECHECK_ITEMS[] = {"Nessun controllo giacenza","Controllo giacenza per quantità","Controllo giacenza per pezzi"};

	/**
	 * Evasion filters for packaging movements: index 0 shows all, 1 only shipped ones, 2 only
	 * unshipped ones.
	 */
	public static String MACMOVCNF_STATOEVAS_ITEMS[] = {"Nessun controllo di evasione","Solo le Confezioni Evase","Solo le Confezioni non Evase"};

	/**
	 * Same three evasion choices, applied to cutting movements.
	 */
	public static String MACMOVSEZ_STATOEVAS_ITEMS[] = {"Nessun controllo di evasione","Solo le Sezioni Evase","Solo le Sezioni non Evase"};
	
	/**
	 * Appends each macspecie_code to the combo in result-set order, without clearing the items
	 * already there. The loop reads a row before calling next, so it expects Macspecie.findrecord
	 * to return the set already on its first row. Returns false when there are no species or an
	 * exception is reported.
	 */
	public static Boolean setComboSpecie(Connection conn, MyComboBox cmb){
		Boolean ret = true;
		try {
			ResultSet macspecie = Macspecie.findrecord(conn, null);
			if (macspecie==null) return false;
			while (!macspecie.isAfterLast()) {
				cmb.addItem(new String(macspecie.getString("macspecie_code")));
				macspecie.next();
			}
			macspecie.close();
		}
		catch (Exception e) {
			Globs.gest_errore(null,e,true,true);
			ret = false;			
		}
		return ret;
	}	
	
	/**
	 * Only codes starting with "IT" are checked for length. Null or empty gives false and any
	 * other prefix gives true. An IT code must be exactly 14 characters, so "IT" plus twelve more
	 * passes and "IT123" fails.
	 */
	public static boolean checkIdentificativo(String codcapo) {
		boolean ret = true;
		try {
			if (Globs.checkNullEmpty(codcapo)) return false;
			if (!codcapo.startsWith("IT")) return true;
			if (codcapo.length() == 14) return true;
			return false;
		}
		catch (Exception e) {
			Globs.gest_errore(null,e,true,true);
			ret = false;
		}
		return ret;		
	}
	
	
	/**
	 * Maps a stored combo index to the single letter at the start of the matching item; for
	 * example key anacap_catmac with val 6 gives "V". An unrecognised key returns "N". The key
	 * must not be null and val must be a valid index of the chosen array, because nothing here
	 * catches the resulting exception.
	 */
	public static String getValBDN(String key,int val){
		String ret = "N";
		
		if (key.equals("anacap_catmac")) ret = GlobsMac.CATMAC_ITEMS[val].substring(0,1);
		else if (key.equals("anacap_clsmac")) ret = GlobsMac.CLSMAC_ITEMS[val].substring(0,1);
		else if (key.equals("anacap_stating")) ret =GlobsMac.STATING_ITEMS[val].substring(0,1);
		else if (key.equals("anacap_origine")) ret = GlobsMac.ORIGINE_ITEMS[val].substring(0,1);
		else if (key.equals("anacap_moting")) ret = GlobsMac.MOTING_ITEMS[val].substring(0,1);
		else if (key.equals("anacap_motusc")) ret = GlobsMac.MOTUSC_ITEMS[val].substring(0,1);
		
		return ret;
	}
	
	/**
	 * Builds the lot code for a slaughter lot (typelot 0), a cutting lot (1) or a packaging lot
	 * (2). Settings come from the maccatspe row of the animal's category and, if lotmode is still
	 * 0 after that, from the macspecie row. When those settings say the cutting or packaging lot
	 * reuses the slaughter lot, anacap_lotmac is returned unchanged. Otherwise the mode builds the
	 * code and the sigla is attached on the configured side. Globs.DEF_STRING is returned when
	 * values or the species are missing or no branch applies.
	 */
	public static String getLottoCode(Connection conn,Component context,String progname,int typelot,String date,MyHashMap values,String lotmacperscode_app) {
		String lotto= Globs.DEF_STRING;
		
		if (values==null || values.isEmpty()) return lotto;
		if (Globs.checkNullEmpty(values.getString("anacap_specie"))) return lotto;			
		
		ResultSet rs=null;
		try {
			int lotmode = Globs.DEF_INT;
			String lotsigla = Globs.DEF_STRING;
			int lotsiglapos = Globs.DEF_INT;
			String lotperscode = Globs.DEF_STRING;			
			boolean lotmacsezcnf = false;
			
			if (!Globs.checkNullEmpty(values.getString("anacap_catspec"))) {
				// The category row is keyed by species and category code. It holds three separate
				// groups of lot settings, one each for slaughter, cutting and packaging.
				DatabaseActions tab = new DatabaseActions(context,conn,"maccatspe",progname,true,false,false);
				tab.where.put("maccatspe_codespecie",values.getString("anacap_specie"));
				tab.where.put("maccatspe_codecatspe",values.getString("anacap_catspec"));
				rs = tab.select();
				if (rs!=null) {
					// typelot selects the column group. The cutting and packaging groups also read
					// the flag that makes their lot the same as the slaughter lot.
					if (typelot==0) {
						lotmode = rs.getInt("maccatspe_lotmacmode");
						lotsigla = rs.getString("maccatspe_lotmacsigla");
						lotsiglapos = rs.getInt("maccatspe_lotmacsiglapos");
						lotperscode = rs.getString("maccatspe_lotmacperscode");						
					} else if (typelot==1) {
						lotmode = rs.getInt("maccatspe_lotsezmode");
						lotsigla = rs.getString("maccatspe_lotsezsigla");
						lotsiglapos = rs.getInt("maccatspe_lotsezsiglapos");
						lotperscode = rs.getString("maccatspe_lotsezperscode");
						lotmacsezcnf = rs.getBoolean("maccatspe_lotmacsez");						
					} else if (typelot==2) {
						lotmode = rs.getInt("maccatspe_lotcnfmode");
						lotsigla = rs.getString("maccatspe_lotcnfsigla");
						lotsiglapos = rs.getInt("maccatspe_lotcnfsiglapos");
						lotperscode = rs.getString("maccatspe_lotcnfperscode");
						lotmacsezcnf = rs.getBoolean("maccatspe_lotmaccnf");						
					}
					rs.close();
				}	
			}

			if (lotmode==0) {				
				DatabaseActions tab = new DatabaseActions(context,conn,"macspecie",progname,true,false,false);
				tab.where.put("macspecie_code",values.getString("anacap_specie"));
				// This second set is not closed inside the branch; the finally block closes
				// whichever set rs points to last.
				rs = tab.select();
				if (rs!=null) {
					if (typelot==0) {
						lotmode = rs.getInt("macspecie_lotmode");
						lotsigla = rs.getString("macspecie_lotsigla");
						lotsiglapos = rs.getInt("macspecie_lotsiglapos");
						lotperscode = rs.getString("macspecie_lotperscode");						
					} else if (typelot==1) {
						lotmode = rs.getInt("macspecie_lotsezmode");
						lotsigla = rs.getString("macspecie_lotsezsigla");
						lotsiglapos = rs.getInt("macspecie_lotsezsiglapos");
						lotperscode = rs.getString("macspecie_lotsezperscode");
						lotmacsezcnf = rs.getBoolean("macspecie_lotmacsez");						
					} else if (typelot==2) {
						lotmode = rs.getInt("macspecie_lotcnfmode");
						lotsigla = rs.getString("macspecie_lotcnfsigla");
						lotsiglapos = rs.getInt("macspecie_lotcnfsiglapos");
						lotperscode = rs.getString("macspecie_lotcnfperscode");
						lotmacsezcnf = rs.getBoolean("macspecie_lotmaccnf");						
					}					
				}	
			}				
			
			if (lotmacsezcnf) return values.getString("anacap_lotmac"); //il lotto di macellazione diventa quello di sezionato/confezionato
			
			// Every positive mode works from dt, which is the current moment unless date is given;
			// in that case it is the date as Globs.chartocalendar reads it.
			if (lotmode>0) {
				Date dt = new Date();
				if (!Globs.checkNullEmptyDate(date)) {
					dt = new Date(Globs.chartocalendar(date).getTimeInMillis());
				}
				SimpleDateFormat sdf=null;

				if (lotmode==1) {
					
					// An empty custom code in the configuration falls back to the one passed by
					// the caller. With neither, mode 1 returns the initial Globs.DEF_STRING.
					if (Globs.checkNullEmpty(lotperscode) && !Globs.checkNullEmpty(lotmacperscode_app)) lotperscode=lotmacperscode_app;
					if (Globs.checkNullEmpty(lotperscode)) return lotto;							
					
					// For 25/03/2024 the ddMMyy text is 250324. The two day digits are swapped to
					// 52, month 03 picks the third letter C, and year 24 becomes 100-24=76, giving
					// 52C76. The month letters run A to I, then L, M, N, twelve in all.
					if (lotperscode.equalsIgnoreCase("MILIA1")) {
						String[] vettmesi = {"A","B","C","D","E","F","G","H","I","L","M","N"};
						sdf = new SimpleDateFormat("ddMMyy");
						
						String tmp = sdf.format(dt);
						if (!Globs.checkNullEmpty(tmp)){
							lotto = tmp.substring(1, 2) + tmp.substring(0, 1);
							lotto = lotto.concat(vettmesi[Globs.chartoint(tmp.substring(2, 4))-1]);
							lotto = lotto.concat(String.valueOf(100-Globs.chartoint(tmp.substring(4))));
						}
					}
					else if (lotperscode.equalsIgnoreCase("LOGUDORO1")) {
						// Day of month, week of year and four-digit year are joined with no
						// separator; for example 25/03/2024 in week 13 gives 25132024. The week
						// number follows the default locale's week rules.
						sdf = new SimpleDateFormat("ddwwyyyy");
						
						lotto = sdf.format(dt);
					}
					else if (lotperscode.equalsIgnoreCase("IMOS1")) { //numero interno seguito da settimana e anno della data di macellazione
						sdf = new SimpleDateFormat("ww.yyyy");
						Calendar cal=null;
						
						if (!Globs.checkNullEmptyDate(date)) cal = Globs.chartocalendar(date);
						else cal = Calendar.getInstance();							
						
						if (cal.get(Calendar.DAY_OF_WEEK)==1) { //domenica va preso il lunedi successivo
							cal.add(Calendar.DATE,1);
							dt = new Date(cal.getTimeInMillis());
						}
						// The internal number is right-justified in six characters with zeros, so
						// numint 42 in week 13 of 2024 gives 000042.13.2024. dt only changes on a
						// Sunday, when it moves to Monday's week; on other days it keeps the value
						// set from date above.
						lotto = Globs.justifyStr(values.getString("anacap_numint"),'0',6,SwingConstants.RIGHT)+"."+sdf.format(dt);							
					}
					else if (lotperscode.equalsIgnoreCase("MTI1")) {
						Calendar cal=null;
						
						if (!Globs.checkNullEmptyDate(date)) cal = Globs.chartocalendar(date);
						else cal = Calendar.getInstance();							
						
						// daytot is the day of the year of 31 December (month index 11), so 365 or
						// 366. For 1 March 2024 the parts are 61, then 366-61=305, then 2024,
						// giving 613052024.
						int daytot = new GregorianCalendar(cal.get(Calendar.YEAR), 11, 31).get(Calendar.DAY_OF_YEAR);	

						lotto = String.valueOf(cal.get(Calendar.DAY_OF_YEAR)); //giorni progrressivi
						lotto += String.valueOf(daytot-cal.get(Calendar.DAY_OF_YEAR)); //giorni dalla fine dell'anno
						lotto += String.valueOf(cal.get(Calendar.YEAR)); //anno							
					}
					
				}
				else if (lotmode==2) {
					// Modes 2 to 10 differ only in the pattern: dd day of month, MM month, yyyy
					// year, HHmm hour and minute, DD or DDD day of year, ww week of year. For
					// 25/03/2024 mode 2 gives 25032024 and mode 4 gives 2503202485.
					sdf = new SimpleDateFormat("ddMMyyyy");
					lotto = sdf.format(dt);
				}
				else if (lotmode==3) {
					sdf = new SimpleDateFormat("ddMMyyyyHHmm");
					lotto = sdf.format(dt);
				}
				else if (lotmode==4) {
					sdf = new SimpleDateFormat("ddMMyyyyDD");
					lotto = sdf.format(dt);
				}
				else if (lotmode==5) {
					sdf = new SimpleDateFormat("ddMMyyyyHHmmDD");
					lotto = sdf.format(dt);
				}
				else if (lotmode==6) { //ww
					sdf = new SimpleDateFormat("ddMMyyyyww");
					lotto = sdf.format(dt);						
				}
				else if (lotmode==7) { //ww
					sdf = new SimpleDateFormat("ddMMyyyyHHmmww");
					lotto = sdf.format(dt);
				}
				else if (lotmode==8) { //ww
					sdf = new SimpleDateFormat("ww");
					lotto = sdf.format(dt);
				}
				else if (lotmode==9) { //ww
					sdf = new SimpleDateFormat("wwdd");
					lotto = sdf.format(dt);
				}
				else if (lotmode==10) { //ww
					sdf = new SimpleDateFormat("wwDDD");
					lotto = sdf.format(dt);
				}
				else if (lotmode==11) { //numero progrressivo della macellazione
					// Modes 11 to 14 leave the lot at its default when the animal has no slaughter
					// number.
					if (!Globs.checkNullEmpty(values.getString("anacap_macnum"))) lotto = values.getString("anacap_macnum");
				}	
				else if (lotmode==12) { //numero progrressivo della macellazione						
					sdf = new SimpleDateFormat("MM");
					// Slaughter number 15 in March 2024 gives 15/03 here; mode 13 gives 15/24 and
					// mode 14 gives 15/03/24.
					if (!Globs.checkNullEmpty(values.getString("anacap_macnum"))) lotto = values.getString("anacap_macnum")+"/"+sdf.format(dt);
				}							
				else if (lotmode==13) { //numero progrressivo della macellazione						
					sdf = new SimpleDateFormat("yy");
					if (!Globs.checkNullEmpty(values.getString("anacap_macnum"))) lotto = values.getString("anacap_macnum")+"/"+sdf.format(dt);
				}							
				else if (lotmode==14) { //numero progrressivo della macellazione						
					sdf = new SimpleDateFormat("MM/yy");
					if (!Globs.checkNullEmpty(values.getString("anacap_macnum"))) lotto = values.getString("anacap_macnum")+"/"+sdf.format(dt);
				}
				else if (lotmode==15) { //numero interno
					// Modes 15 to 18 append to the internal number with no separator. numint 42 in
					// March 2024 gives 42, 4203, 422024 or 42032024.
					if (!Globs.checkNullEmpty(values.getString("anacap_numint"))) lotto = values.getString("anacap_numint");
				}
				else if (lotmode==16) { //numero interno
					sdf = new SimpleDateFormat("MM");
					if (!Globs.checkNullEmpty(values.getString("anacap_numint"))) lotto = values.getString("anacap_numint")+sdf.format(dt);
				}							
				else if (lotmode==17) { //numero interno
					sdf = new SimpleDateFormat("yyyy");
					if (!Globs.checkNullEmpty(values.getString("anacap_numint"))) lotto = values.getString("anacap_numint")+sdf.format(dt);
				}							
				else if (lotmode==18) { //numero interno
					sdf = new SimpleDateFormat("MMyyyy");
					if (!Globs.checkNullEmpty(values.getString("anacap_numint"))) lotto = values.getString("anacap_numint")+sdf.format(dt);
				}													
				
				// The sigla is attached only to a non-empty lot. With sigla A, position 0 turns
				// 15/03 into A15/03 and position 1 turns it into 15/03A; any other position leaves
				// the lot as it is.
				if (!lotto.isEmpty() && !lotsigla.isEmpty()) {
					if (lotsiglapos==0) lotto = lotsigla+lotto; //a inizio stringa
					else if (lotsiglapos==1) lotto += lotsigla; //a fine stringa					
				}
			}
		}
		catch (SQLException e) {
			// An SQL error is reported and the lot built so far is returned, which may still be
			// the default.
			Globs.gest_errore(context,e,true,false);
		}
		finally {
			try {
				if (rs!=null) rs.close();
			}
			catch (SQLException e) {
				Globs.gest_errore(context,e,false,false);
			}
		}
		return lotto;
	}
	
	
	public static String getFiltroCapi(String codcapo,String anno,String numint,String segno) {
		String ret = Globs.DEF_STRING;
		if (codcapo==null) codcapo = Globs.DEF_STRING;
		if (anno==null) anno = Globs.DEF_STRING;
		if (numint==null) numint = Globs.DEF_STRING;
		if (segno==null) segno = Globs.DEF_STRING;
		// An empty operator, or all three keys empty, yields Globs.DEF_STRING, so callers add no
		// condition.
		if (segno.isEmpty()) return ret;
		if (codcapo.isEmpty() && anno.isEmpty() && numint.isEmpty()) return ret;
							
		// The joined value goes into the SQL text between single quotes rather than into a bound
		// parameter, so it passes through quoteLiteral first.
		String tmpkey = quoteLiteral(codcapo+anno+numint);        			
		int num=0;
		if (!codcapo.isEmpty()) num++;
		if (!anno.isEmpty()) num++;
		if (!numint.isEmpty()) num++;
		if (num==1) {
			ret = Globs.DEF_STRING;
			if (!codcapo.isEmpty()) ret = " @AND anacap_codcapo "+segno+" '"+tmpkey+"'";
			else if (!anno.isEmpty()) ret = " @AND anacap_anno "+segno+" '"+tmpkey+"'";
			else if (!numint.isEmpty()) ret = " @AND anacap_numint "+segno+" '"+tmpkey+"'";
		}
		else if (num>1){
			ret = " @AND CONCAT(";
			if (!codcapo.isEmpty()) ret = ret.concat("anacap_codcapo,");
			if (!anno.isEmpty()) ret = ret.concat("anacap_anno,");
			if (!numint.isEmpty()) ret = ret.concat("anacap_numint,");
			//tolgo l'ultima virgola
			ret = ret.substring(0,ret.length()-1);
			ret = ret.concat(") "+segno+" '"+tmpkey+"'");					
		}
		return ret;
	}
	
	/**
	 * Doubles each backslash and each single quote, so it's becomes it''s and a\b becomes a\\b.
	 * The value then stays inside the surrounding quotes of the fragment.
	 */
	private static String quoteLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}



    /**
     * Reloads the animal by species and code, plus year and internal number when keys has them. It
     * collects corrections in tab.values and runs a single update at the end: bovine species and
     * slaughter categories derived from age, the unloading mod4 date, and the fattening holding.
     * When abilmex is true each category change is confirmed in a Si/No box. When it is false
     * retmsg stays 0, the Si index, so changes are applied without asking.
     */
    public static void aggiorna_daticapo(Connection conn, Component context, String progname, 
    		                             MyHashMap keys, boolean abilmex)
    {
    	//============================================================
    	// correzione categoria specie e di macellazione
    	//============================================================
    	String anno = null;
    	Integer numint = null;
    	String mex = null;
    	if (keys.containsKey("anacap_anno")) anno = keys.getString("anacap_anno");
    	if (keys.containsKey("anacap_numint")) numint = keys.getInt("anacap_numint");
    	MyHashMap anacap = DatabaseActions.getMyHashMapFromRS(
    			Anacap.findrecord(conn, 
    					          keys.getString("anacap_specie"), 
    					          keys.getString("anacap_codcapo"),
    							  anno, numint));
    	// A missing animal ends the method. The update keys are taken from the loaded record, so
    	// they are complete even when keys lacked the year or number.
    	if (anacap==null) return;
        DatabaseActions tab = new DatabaseActions(context, conn, "anacap", progname);
        tab.where.put("anacap_specie", anacap.getString("anacap_specie"));
        tab.where.put("anacap_codcapo", anacap.getString("anacap_codcapo"));
        tab.where.put("anacap_anno", anacap.getString("anacap_anno"));
        tab.where.put("anacap_numint", anacap.getInt("anacap_numint"));
        // Age is computed only when a birth date exists. It runs to today unless the animal has a
        // slaughter, death or stable-exit date, checked in that order, and type names that end
        // date in the message.
        if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtnasc")))
        {
        	String dtcurr = Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false);
        	String type = "odierna";
        	int diff_mesi = Globs.getEtaMesi(anacap.getDateDB("anacap_dtnasc"), dtcurr);
        	if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac")))
        	{
        		type = "di macellazione";
        		diff_mesi = Globs.getEtaMesi(anacap.getDateDB("anacap_dtnasc"), anacap.getDateDB("anacap_dtmac"));
        	}
        	else
        	if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmorte")))
        	{
        		type = "di morte";
        		diff_mesi = Globs.getEtaMesi(anacap.getDateDB("anacap_dtnasc"), anacap.getDateDB("anacap_dtmorte"));
        	}
        	else
           	if (!Globs.checkNullEmptyDate(anacap.getString("anacap_dtuscsta")))
           	{
           		type = "di uscita da stalla";
           		diff_mesi = Globs.getEtaMesi(anacap.getString("anacap_dtnasc"), anacap.getString("anacap_dtuscsta"));
           	}
        	
        	// mex keeps two %s slots. Each branch fills them with String.format using the category
        	// name and the slaughter-category text.
        	mex = "Capo: "+anacap.getString("anacap_specie")+" - "+anacap.getString("anacap_codcapo")+" - "+
  	               anacap.getString("anacap_anno")+" - "+anacap.getInt("anacap_numint")+"\n\n"+
        	       "Sono passati "+diff_mesi+" mesi dalla data di nascita alla data "+type+".\n\n"+
		           " - Imposto la categoria della specie su: \"%s\"\n"+
		           " - Imposto la categoria di macellazione su \"%s\"" +"\n\n"+
		           "Confermi la variazione?";
		    // Index 0 is Si and the default button is No, so any answer other than index 0 leaves
		    // the record as it was.
		    Object[] opt = { "    Si    ", "    No    " };
		    int retmsg = 0;
		    
        	// SE BOVINO
        	if (anacap.getString("anacap_specie").equals(SPEC_BOV) && 
        			   (anacap.getString("anacap_catspec").equalsIgnoreCase("BOV1") ||
        			    anacap.getString("anacap_catspec").equalsIgnoreCase("BOV2") ||
                        anacap.getString("anacap_catspec").equalsIgnoreCase("BOV3") ||
                        anacap.getString("anacap_catspec").equalsIgnoreCase("BOV4") ||
                        anacap.getString("anacap_catspec").equalsIgnoreCase("BOV5") ||
                        anacap.getString("anacap_catspec").equalsIgnoreCase("BOV6") ||
                        anacap.getString("anacap_catspec").equalsIgnoreCase("BOV7") ||
                        anacap.getString("anacap_catspec").equalsIgnoreCase("BOV8") ||
                        anacap.getString("anacap_catspec").equalsIgnoreCase("BOV9")))
        	{
        		// capo macellato
            	if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac")))
            	{
            		// Only bovines whose category is already one of BOV1 to BOV9 reach this point.
            		// Slaughtered animals under 8 months become BOV5 if male or BOV6 if female,
            		// with slaughter category 6 (V). From 8 to under 12 months any sex becomes
            		// BOV3 with category 7 (Z). From 12 months the category is BOV4, or BOV9 for a
            		// female under 24 months with no calving when a BOV9 row exists, both with
            		// category 0.
            		if (diff_mesi < 8)
            		{
            			if (anacap.getInt("anacap_sesso").equals(0) && !anacap.getString("anacap_catspec").equalsIgnoreCase("BOV5"))
            			{
            				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vitello",CATMAC_ITEMS[6]), 
                 					   JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
            				if (retmsg==0)
            				{
            				   tab.values.put("anacap_catspec", "BOV5");
            				   tab.values.put("anacap_catmac", 6);
            				}
            			}
            			else
            			if (anacap.getInt("anacap_sesso").equals(1) && !anacap.getString("anacap_catspec").equalsIgnoreCase("BOV6"))
            			{
            				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vitella",CATMAC_ITEMS[6]), 
                 					   JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
            				if (retmsg==0)
            				{
            				   tab.values.put("anacap_catspec", "BOV6");
            				   tab.values.put("anacap_catmac", 6);
            				}
            			}
            		}
            		else
            		if (diff_mesi >= 8 && diff_mesi < 12)
            		{
            			if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV3"))
            			{
            				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vitellone",CATMAC_ITEMS[7]), 
                 					   JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
            				if (retmsg==0)
            				{
            				   tab.values.put("anacap_catspec", "BOV3");
            				   tab.values.put("anacap_catmac", 7);
            				}
            			}
            		}
            		else
            		if (diff_mesi >= 12)
            		{
            			if (diff_mesi < 24 && anacap.getInt("anacap_sesso").equals(1) && 
            				Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtparto")))
                		{
            				// adulto scottona
            				ResultSet rs = Maccatspe.findrecord(conn, SPEC_BOV, "BOV9"); 
            				if (rs!=null)
            				{
            					try { rs.close(); } catch (SQLException e) { e.printStackTrace(); }
                    			if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV9"))
                    			{
                    				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"bovino adulto scottona",CATMAC_ITEMS[0]), 
                         					       JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
                    				if (retmsg==0)
                    				{
                    					tab.values.put("anacap_catspec", "BOV9");
                           				tab.values.put("anacap_catmac", 0);
                    				}
                    			}
                    			
            				}
            				else 
            				{
	            				if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV4"))
	                			{
	                				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"bovino adulto",CATMAC_ITEMS[0]), 
	                     					       JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
	                				if (retmsg==0)
	                				{
	                	 			   tab.values.put("anacap_catspec", "BOV4");
	                   			       tab.values.put("anacap_catmac", 0);
	                				}
	                			}
            				}
                		}
            			else
            			if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV4"))
            			{
            				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"bovino adulto",CATMAC_ITEMS[0]), 
                 					   JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
            				if (retmsg==0)
            				{
            				   tab.values.put("anacap_catspec", "BOV4");
            				   tab.values.put("anacap_catmac", 0);
            				}
            			}
            		}
            	}
            	// capo non macellato
            	else
            	{
            		// maschi
            		if (anacap.getInt("anacap_sesso").equals(0))
            		{
            			// Males not yet slaughtered become BOV5 under 8 months, BOV3 from 8 to
            			// under 24 months and BOV1 from 24 months, using the month count from
            			// Globs.getEtaMesi.
            			if (diff_mesi < 8)
                		{
            				if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV5"))
                			{
                				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vitello",CATMAC_ITEMS[6]), 
                     					   JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
                				if (retmsg==0)
                				{
                				   tab.values.put("anacap_catspec", "BOV5");
                				   if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
                				}
                			}
                		}
            			else
            			if (diff_mesi >= 8 && diff_mesi < 24)
                		{
                			if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV3"))
                			{
                				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vitellone",CATMAC_ITEMS[7]), 
                     					   JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
                				if (retmsg==0)
                				{
                				   tab.values.put("anacap_catspec", "BOV3");
                				   if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
                				}
                			}
                		}
            			else
            			if (diff_mesi >= 24)
            			if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV1"))
            			{
            				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"toro",CATMAC_ITEMS[0]), 
                 					   JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
            				if (retmsg==0)
            				{
            				   tab.values.put("anacap_catspec", "BOV1");
            				   if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
            				}
            			}
            		}
            		else
            		// femmine
            		if (anacap.getInt("anacap_sesso").equals(1))
            		{
            			// Females not yet slaughtered become BOV6 under 8 months and BOV3 from 8
            			// to under 12 months. From 12 to under 36 months they become BOV2 if a
            			// calving date exists and BOV7 otherwise, and from 36 months BOV2 whatever
            			// the calving. For example a 20-month female with no dtparto becomes BOV7.
            			if (diff_mesi < 8)
                		{
            				if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV6"))
                			{
                				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vitella",CATMAC_ITEMS[6]), 
                     					   JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
                				if (retmsg==0)
                				{
                				  tab.values.put("anacap_catspec", "BOV6");
                				  if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
                				}
                			}
                		}
            			else
            			if (diff_mesi >= 8 && diff_mesi < 12)
                		{
                			if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV3"))
                			{
                				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vitellone",CATMAC_ITEMS[7]), 
                     					   JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
                				if (retmsg==0)
                				{
                				   tab.values.put("anacap_catspec", "BOV3");
                				   if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
                				}
                			}
                		}
            			else
                		if (diff_mesi >= 12)
                		{
            				if (diff_mesi < 36)
                    		{
            					if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtparto")))
                                {
            						if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV2")) 
                    				{
                    					if (abilmex) retmsg = Globs.optbox(context, "Attenzione", 
                    							                           String.format(mex,"vacca",CATMAC_ITEMS[0]), 
                         					                               JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
                       				    if (retmsg==0)
                       				    {
                       				       tab.values.put("anacap_catspec", "BOV2");
                       				       if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
                       				    }
                             			
                          	        }
                                }
            					else
            					{
	            					if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV7")) 
	                				{
	                					if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"manza",CATMAC_ITEMS[0]), 
	                     					                               JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
	                				    if (retmsg==0)
	                	 			    {
	                	 				    tab.values.put("anacap_catspec", "BOV7");
	                 				        if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
	                				    }
	                      				
	                 	    	    }
            					}
                    		}
            				else
                    		if (diff_mesi >= 36)
                    		{
                    			if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV2"))
                    			{
                    				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vacca",CATMAC_ITEMS[0]), 
                         					   JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
                    				if (retmsg==0)
                    				{
                    				   tab.values.put("anacap_catspec", "BOV2");
                    				   if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
                    				}
                    			}
                    		}
                		}
            		}
            	}
            }
        }
    	// data del mod4 di scarico
		if (!anacap.getString("anacap_mod4scar").isEmpty())
		{
			// When an unloading mod4 number is set but its date is empty, the date is filled from
			// the slaughter date, else the stable-exit date, else today.
			if (Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmod4scar")))
			{
				if (!anacap.getDateDB("anacap_dtmac").equals(Globs.DEF_DATE))
				   tab.values.put("anacap_dtmod4scar", anacap.getDateDB("anacap_dtmac"));
				else 
				    if (!anacap.getDateDB("anacap_dtuscsta").equals(Globs.DEF_DATE))
				       tab.values.put("anacap_dtmod4scar", anacap.getDateDB("anacap_dtuscsta"));
				    else
				       tab.values.put("anacap_dtmod4scar", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false));
				    	
			}
		}
		// allevamento di ingresso
		if (anacap.getInt("anacap_allevingr").equals(0))
		{
			// An unset entry holding (0) first defaults to the birth holding. If the animal
			// entered the stable and stayed more than 3 months before slaughter, or before leaving
			// the stable when there is no slaughter date, the owner becomes the entry holding
			// instead. For example an entry in January and slaughter in June is 5 months, so
			// anacap_propr is used.
			tab.values.put("anacap_allevingr", anacap.getInt("anacap_allevnasc"));
			if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtingsta")))
			{
		    	if (!anacap.getDateDB("anacap_dtmac").equals(Globs.DEF_DATE))
		    	{
		    		int diff_mesi = Globs.getEtaMesi(anacap.getDateDB("anacap_dtingsta"), anacap.getDateDB("anacap_dtmac"));
		    		if (diff_mesi > 3)
		        	tab.values.put("anacap_allevingr", anacap.getInt("anacap_propr"));
		    	}
		    	else
		    	if (!anacap.getDateDB("anacap_dtuscsta").equals(Globs.DEF_DATE))
		    	{
		    		int diff_mesi = Globs.getEtaMesi(anacap.getDateDB("anacap_dtingsta"), anacap.getDateDB("anacap_dtuscsta"));
		    		if (diff_mesi > 3)
		        	tab.values.put("anacap_allevingr", anacap.getInt("anacap_propr"));
		    	}
			}
		}
    	// tab.values fills only when a correction was chosen, so records that need nothing are not
    	// rewritten.
    	if (tab.values!=null && !tab.values.isEmpty()) tab.update();
    	return;
    }

    
    /**
     * Records a calving when keys carry a calving date and macparti has no row for the animal on
     * that date. Macparti.checkDataParto validates the date first, showing its messages when
     * mexcheckparto is true, and a refusal ends the method. The new row gets the next progressive
     * number and one newborn. An existing row is only closed, so repeated calls for the same date
     * insert once.
     */
    public static void aggiorna_macparti(Connection conn, Component context, String progname, 
    		                             MyHashMap keys, boolean abilmex, boolean mexcheckparto)
    {
    	if (keys==null || keys.isEmpty()) return;
    	String anno = null;
    	Integer numint = null;
    	if (keys.containsKey("anacap_anno")) anno = keys.getString("anacap_anno");
    	if (keys.containsKey("anacap_numint")) numint = keys.getInt("anacap_numint");
    	if (Globs.checkNullEmptyDate(keys.getString("anacap_dtparto"))) return;
    	MyHashMap anacap = DatabaseActions.getMyHashMapFromRS(
    			Anacap.findrecord(conn, 
    					          keys.getString("anacap_specie"), 
    					          keys.getString("anacap_codcapo"),
    							  anno, numint));
    	if (anacap==null) return;
        DatabaseActions tab = new DatabaseActions(context, conn, "macparti", progname);
        tab.where.put("macparti_specie", anacap.getString("anacap_specie"));
        tab.where.put("macparti_codcapo", anacap.getString("anacap_codcapo"));
        tab.where.put("macparti_anno", anacap.getString("anacap_anno"));
        tab.where.put("macparti_numint", anacap.getInt("anacap_numint"));
        tab.where.put("macparti_dtparto", keys.getDateDB("anacap_dtparto"));
        ResultSet macparti = tab.select();
        if (macparti == null)
        {
        	boolean check = Macparti.checkDataParto(conn, context, 
        			                                anacap.getString("anacap_specie"),
        			                                anacap.getString("anacap_codcapo"),
        			                                anacap.getString("anacap_anno"),
        			                                anacap.getInt("anacap_numint"),
        			                                keys.getDateDB("anacap_dtparto"), 
        			                                mexcheckparto);
        	if (!check) return;
        	// The progressive number is the animal's last one plus one; with two calvings recorded
        	// the new row gets 3.
        	int maxnumprogr = Macparti.getLastNumProgr(conn, 
        			                                   anacap.getString("anacap_specie"),
		                                               anacap.getString("anacap_codcapo"),
		                                               anacap.getString("anacap_anno"),
		                                               anacap.getInt("anacap_numint"));
        	tab.values.put("macparti_specie", anacap.getString("anacap_specie"));
            tab.values.put("macparti_codcapo", anacap.getString("anacap_codcapo"));
            tab.values.put("macparti_anno", anacap.getString("anacap_anno"));
            tab.values.put("macparti_numint", anacap.getInt("anacap_numint"));
            tab.values.put("macparti_dtparto", keys.getDateDB("anacap_dtparto"));
            tab.values.put("macparti_numprogr", maxnumprogr+1);
            tab.values.put("macparti_numnati", 1);
            tab.insert(Globs.DB_INS);
        }
        else
        {
        	try { macparti.close(); } catch (SQLException e) { e.printStackTrace(); }
        }
    	return;
    }

    
    /**
     * Writes one history row for the animal dated today. The key columns and a default progressive
     * number are filled first, then datistor is merged over them with putAll, so any key or date
     * it contains takes precedence. The where map repeats the key with today and the default
     * progressive for the Globs.DB_ALL insert. Nothing happens when either map is null or empty.
     */
    public static void aggiorna_storcapi(Connection conn, Component context, String progname, 
    		                             MyHashMap daticapo, MyHashMap datistor, boolean abilmex)
    {
    	if (daticapo==null || daticapo.isEmpty()) return;
    	if (datistor==null || datistor.isEmpty()) return;
    	DatabaseActions tab = new DatabaseActions(context, conn, "macstorcapi", progname,
    	        abilmex, false, false);
        tab.values.put("macstorcapi_specie", daticapo.getString("anacap_specie"));
        tab.values.put("macstorcapi_codcapo", daticapo.getString("anacap_codcapo"));
        tab.values.put("macstorcapi_anno", daticapo.getString("anacap_anno"));
        tab.values.put("macstorcapi_numint", daticapo.getInt("anacap_numint"));
        tab.values.put("macstorcapi_dtmodif", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false));
        tab.values.put("macstorcapi_numprogr", Globs.DEF_INT);
        tab.values.putAll(datistor);
        tab.where.put("macstorcapi_specie", daticapo.getString("anacap_specie"));
        tab.where.put("macstorcapi_codcapo", daticapo.getString("anacap_codcapo"));
        tab.where.put("macstorcapi_anno", daticapo.getString("anacap_anno"));
        tab.where.put("macstorcapi_numint", daticapo.getInt("anacap_numint"));
        tab.where.put("macstorcapi_dtmodif", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false));
        tab.where.put("macstorcapi_numprogr", Globs.DEF_INT);
        tab.insert(Globs.DB_ALL);
    	return;
    }

	
	/**
	 * Returns a map of rearing costs for one animal. It counts whole days from stable entry to the
	 * first of slaughter, stable exit or death, or to today. If the species has dated cost periods
	 * (Maccosti) each day is priced with its own period; otherwise the daily rates of macspecie
	 * are multiplied by the days. Keys are giornistalla, the totals costoalim, costodipe and
	 * costoliqu, the fixed costs, and per-period or macspecie_ detail entries. The map stays empty
	 * when there is no entry date or no day to count.
	 */
	public static MyHashMap calcola_costicapo(Connection conn, Component context, 
                                          String progname, MyHashMap daticapo) {
    MyHashMap vettcosti = new MyHashMap();
		try {
			Calendar cal_dateiniz;
			Calendar cal_datefine;
			String dateiniz = daticapo.getDateDB("anacap_dtingsta");
			String datefine = Globs.DEF_DATE;
			String tmpdate;
			if (Globs.checkNullEmptyDate(dateiniz)) {
				return vettcosti;
			}
			if (! Globs.checkNullEmptyDate(
							daticapo.getDateDB("anacap_dtmac"))) {
				datefine = daticapo.getDateDB("anacap_dtmac");
			} else if (! Globs.checkNullEmptyDate(
							daticapo.getDateDB("anacap_dtuscsta"))) {
				datefine = daticapo.getDateDB("anacap_dtuscsta");
			} else if (! Globs.checkNullEmptyDate(
						daticapo.getDateDB("anacap_dtmorte"))) {
				datefine = daticapo.getDateDB("anacap_dtmorte");
			} else {
				datefine = Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false);
			}
			cal_dateiniz = Globs.chartocalendar(dateiniz);
            // Both calendars are set to midnight so the loop counts calendar days. Entry on 1
            // January and slaughter on 11 January give giornistalla 10, because the end day is not
            // counted.
            cal_dateiniz.set(Calendar.HOUR, 0);
            cal_dateiniz.set(Calendar.HOUR_OF_DAY, 0);
            cal_dateiniz.set(Calendar.MINUTE, 0);
            cal_dateiniz.set(Calendar.SECOND, 0);
            cal_dateiniz.set(Calendar.MILLISECOND, 0);
            cal_datefine = Globs.chartocalendar(datefine);
            cal_datefine.set(Calendar.HOUR, 0);
            cal_datefine.set(Calendar.HOUR_OF_DAY, 0);
            cal_datefine.set(Calendar.MINUTE, 0);
            cal_datefine.set(Calendar.SECOND, 0);
            cal_datefine.set(Calendar.MILLISECOND, 0);
			/* calcolo il numero dei giorni di permanenza in stalla */
			while (cal_dateiniz.compareTo(cal_datefine) < 0) {
				vettcosti.put("giornistalla", vettcosti.getInt("giornistalla") + 1);
				cal_dateiniz.add(Calendar.DATE, 1);
			}
			if (vettcosti.getInt("giornistalla") > 0) {
				/* se trovo la specie negli allevamenti
				 * i costi di allevamento li prendo da qui
				 */
				ResultSet maccosti = Maccosti.findrecord(conn, daticapo.getString("anacap_specie"), null);
				if (maccosti != null) {
					int eta_mesi;
					Double costoalim = Globs.DEF_DOUBLE;
					// The calendars are rebuilt because the counting loop moved cal_dateiniz
					// forward to the end date.
					cal_dateiniz = Globs.chartocalendar(dateiniz);
		            cal_dateiniz.set(Calendar.HOUR, 0);
		            cal_dateiniz.set(Calendar.HOUR_OF_DAY, 0);
		            cal_dateiniz.set(Calendar.MINUTE, 0);
		            cal_dateiniz.set(Calendar.SECOND, 0);
		            cal_dateiniz.set(Calendar.MILLISECOND, 0);
		            cal_datefine = Globs.chartocalendar(datefine);
		            cal_datefine.set(Calendar.HOUR, 0);
		            cal_datefine.set(Calendar.HOUR_OF_DAY, 0);
		            cal_datefine.set(Calendar.MINUTE, 0);
		            cal_datefine.set(Calendar.SECOND, 0);
		            cal_datefine.set(Calendar.MILLISECOND, 0);
					while (cal_dateiniz.compareTo(cal_datefine) < 0) {
                        tmpdate = Globs.calendartochar(cal_dateiniz, Globs.DATE_DBS, Globs.TYPE_DATE);
                        cal_dateiniz.add(Calendar.DATE, 1);
                        int rowfind = 0;
                        // Ricerco record valido, in base alla data iniziale del periodo indicato
                        maccosti.first();
                        while(maccosti.isAfterLast() != true) {
                            if (tmpdate.compareTo(maccosti.getString("maccosti_dateiniz")) >= 0) {
                                rowfind = maccosti.getRow();
                                break;
                            }
                            maccosti.next();
                        }
                        if (rowfind != 0) {
                            maccosti.absolute(rowfind);
                        } else {
                            maccosti.last();
                        }
                        // Females use f1 when no month threshold is set or the birth date is
                        // missing. Otherwise they use the highest band whose threshold and cost
                        // are both set and whose threshold the age on that day reaches, falling
                        // back to f1. For example thresholds 0, 12 and 24 with an age of 15 months
                        // select f2.
                        if (daticapo.getInt("anacap_sesso").equals(1)) {
                            /* se FEMMINA */
                            if (maccosti.getInt("maccosti_costoalim_f1_mese") == Globs.DEF_INT &&
                                maccosti.getInt("maccosti_costoalim_f2_mese") == Globs.DEF_INT &&
                                maccosti.getInt("maccosti_costoalim_f3_mese") == Globs.DEF_INT ||
                                Globs.checkNullEmptyDate(daticapo.getDateDB("anacap_dtnasc"))) {
                                costoalim = maccosti.getDouble("maccosti_costoalim_f1");
                            } else {
                                eta_mesi = Globs.getEtaMesi(daticapo.getDateDB("anacap_dtnasc"), tmpdate);
                                if (maccosti.getInt("maccosti_costoalim_f3_mese") != Globs.DEF_INT &&
                                    maccosti.getDouble("maccosti_costoalim_f3") != Globs.DEF_DOUBLE &&
                                    eta_mesi >= maccosti.getInt("maccosti_costoalim_f3_mese")) {
                                    costoalim = maccosti.getDouble("maccosti_costoalim_f3");
                                } else if (maccosti.getInt("maccosti_costoalim_f2_mese") != Globs.DEF_INT &&
                                           maccosti.getDouble("maccosti_costoalim_f2") != Globs.DEF_DOUBLE &&
                                           eta_mesi >= maccosti.getInt("maccosti_costoalim_f2_mese")) {
                                    costoalim = maccosti.getDouble("maccosti_costoalim_f2");
                                } else if (maccosti.getInt("maccosti_costoalim_f1_mese") != Globs.DEF_INT &&
                                           maccosti.getDouble("maccosti_costoalim_f1") != Globs.DEF_DOUBLE &&
                                           eta_mesi >= maccosti.getInt("maccosti_costoalim_f1_mese")) {
                                    costoalim = maccosti.getDouble("maccosti_costoalim_f1");
                                } else {
                                    costoalim = maccosti.getDouble("maccosti_costoalim_f1");
                                }
                            }
                        } else {
                            /* se MASCHIO */
                            eta_mesi = Globs.getEtaMesi(daticapo.getDateDB("anacap_dtnasc"), tmpdate);
                            if (maccosti.getInt("maccosti_costoalim_m3_mese") != Globs.DEF_INT &&
                                maccosti.getDouble("maccosti_costoalim_m3") != Globs.DEF_DOUBLE &&
                                eta_mesi >= maccosti.getInt("maccosti_costoalim_m3_mese")) {
                                costoalim = maccosti.getDouble("maccosti_costoalim_m3");
                            } else if (maccosti.getInt("maccosti_costoalim_m2_mese") != Globs.DEF_INT &&
                                       maccosti.getDouble("maccosti_costoalim_m2") != Globs.DEF_DOUBLE &&
                                       eta_mesi >= maccosti.getInt("maccosti_costoalim_m2_mese")) {
                                costoalim = maccosti.getDouble("maccosti_costoalim_m2");
                            } else if (maccosti.getInt("maccosti_costoalim_m1_mese") != Globs.DEF_INT &&
                                       maccosti.getDouble("maccosti_costoalim_m1") != Globs.DEF_DOUBLE &&
                                       eta_mesi >= maccosti.getInt("maccosti_costoalim_m1_mese")) {
                                costoalim = maccosti.getDouble("maccosti_costoalim_m1");
                            } else {
                                costoalim = maccosti.getDouble("maccosti_costoalim_m1");
                            }
                        }
                        // The totals add the chosen food cost and the period's costodipe and
                        // costoliqu each day. The per-period keys count the days spent in each
                        // period and keep that period's daily rates.
                        vettcosti.put("costoalim", vettcosti.getDouble("costoalim") + costoalim);
                        vettcosti.put("costodipe", vettcosti.getDouble("costodipe") + maccosti.getDouble("maccosti_costodipe"));
                        vettcosti.put("costoliqu", vettcosti.getDouble("costoliqu") + maccosti.getDouble("maccosti_costoliqu"));
                        vettcosti.put("giorni_" + maccosti.getString("maccosti_dateiniz"), vettcosti.getInt("giorni_" + maccosti.getString("maccosti_dateiniz")) + 1);
                        vettcosti.put("costoalim_" + maccosti.getString("maccosti_dateiniz"), costoalim);
                        vettcosti.put("costodipe_" + maccosti.getString("maccosti_dateiniz"), maccosti.getDouble("maccosti_costodipe"));
                        vettcosti.put("costoliqu_" + maccosti.getString("maccosti_dateiniz"), maccosti.getDouble("maccosti_costoliqu"));

                    }
					// Ricerco record valido (dateiniz <= datefine)
                    maccosti.first();
                    while(maccosti.isAfterLast() != true) {
                        if (maccosti.getString("maccosti_dateiniz").compareTo(datefine) <= 0) {
                            vettcosti.put("costomac", maccosti.getDouble("maccosti_costomac"));
                            vettcosti.put("costorit", maccosti.getDouble("maccosti_costorit"));
                            vettcosti.put("costofarm", maccosti.getDouble("maccosti_costofarm"));
                            vettcosti.put("costomort", maccosti.getDouble("maccosti_costomort"));
                            vettcosti.put("costovari", maccosti.getDouble("maccosti_costovari"));
                            break;
                        }
                        maccosti.next();
                    }
					maccosti.close();
				} else {
					/* se non trovo la specie negli allevamenti
					 * devo calcolare i costi partendo dai costi allev. per specie
					 */
					ResultSet macspecie = Macspecie.findrecord(conn, daticapo.getString("anacap_specie"));
					if (macspecie != null) {
						if (daticapo.getInt("anacap_sesso").equals(1)) {
		                    /* se FEMMINA */
							vettcosti.put("costoalim", vettcosti.getInt("giornistalla") * (Double)macspecie.getDouble("macspecie_costoalim_f"));
						} else {
		                    /* se MASCHIO */
							vettcosti.put("costoalim", vettcosti.getInt("giornistalla") * (Double)macspecie.getDouble("macspecie_costoalim"));
						}
						vettcosti.put("costodipe", vettcosti.getInt("giornistalla") * (Double)macspecie.getDouble("macspecie_costodipe"));
						vettcosti.put("costoliqu", vettcosti.getInt("giornistalla") * (Double)macspecie.getDouble("macspecie_costoliqu"));
						/* questi costi non so' quali siano giornalieri o fissi
						 * ipotizzo che siano fissi
						 */
						vettcosti.put("costomac", macspecie.getDouble("macspecie_costomac"));
						vettcosti.put("costorit", macspecie.getDouble("macspecie_costorit"));
						vettcosti.put("costofarm", macspecie.getDouble("macspecie_costofarm"));
						vettcosti.put("costomort", macspecie.getDouble("macspecie_costomort"));
						vettcosti.put("costovari", macspecie.getDouble("macspecie_costovari"));

						// The macspecie_ keys keep the day count and daily rates that were
						// applied, so each total can be traced back to its inputs.
						vettcosti.put("macspecie_giorni", vettcosti.getInt("giornistalla"));
						if (daticapo.getInt("anacap_sesso").equals(1)) {
							/* se FEMMINA */
							vettcosti.put("macspecie_costoalim", macspecie.getDouble("macspecie_costoalim_f"));
						} else {
							vettcosti.put("macspecie_costoalim", macspecie.getDouble("macspecie_costoalim"));
						}
						vettcosti.put("macspecie_costodipe", macspecie.getDouble("macspecie_costodipe"));
						vettcosti.put("macspecie_costoliqu", macspecie.getDouble("macspecie_costoliqu"));
						macspecie.close();
					}
				}
			}
		} catch (Exception e) {
			Globs.gest_errore(context, e, true, false);
		}
		return vettcosti;
	}

    /**
     * Registers each selected drug for each animal on the administration date, which is today when
     * values has none. A drug is skipped only when it carries farmart_chksel set to false. Each
     * registration takes the animal's next progressive number and a withdrawal date equal to the
     * administration date plus macfarmart_sospgior days. A registration that already exists for
     * the same drug, animal and date is repeated only if the user agrees. The method returns false
     * for missing inputs, an unknown animal, or when the last insert for a drug failed.
     */
    public static boolean scrivi_macfarmmov(Connection conn, Component context,
                                             String progname, MyHashMap values, ArrayList<MyHashMap> farm, ArrayList<MyHashMap> capi, boolean abilmex) {
      if (farm == null || farm.isEmpty()) {
          return false;
      }
      if (capi == null || capi.isEmpty()) {
          return false;
      }
      if (values == null || values.isEmpty()) {
          return false;
      }
      MyHashMap anacap;
      String query;
      String dtscaden = Globs.DEF_DATE;
      int numfarm;
      int numcapo;
      // retmsg starts as YES. Once the checkbox is ticked, the last dialog answer stays in retmsg
      // and decides every later duplicate without a new dialog.
      int retmsg = JOptionPane.YES_OPTION;
      Object[] params;
      boolean firstfarm = true;

      String dtsommin = values.getDateDB("macfarmmov_dtsommin");
      if (Globs.checkNullEmptyDate(dtsommin)) {
          dtsommin = Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false);
      }
      
      boolean ret = true;
        String strcapo = "";
        String message = "";
        int maxnumprogr;
        // The same checkbox is shown for every duplicate. Once it is ticked, the answer given to
        // that dialog is applied to later duplicates without asking.
        JCheckBox  checkbox = new JCheckBox("Applica questa scelta a tutti i capi");
        DatabaseActions tab = new DatabaseActions(context,conn,"macfarmmov",progname);
        for (numfarm = 0; numfarm < farm.size(); numfarm++) {
            if (farm.get(numfarm).containsKey("farmart_chksel") &&
                farm.get(numfarm).getBoolean("farmart_chksel") == false) {
                continue;
            }
            for (numcapo = 0; numcapo < capi.size(); numcapo++) {
                strcapo = "Codice capo: " + capi.get(numcapo).getString("anacap_specie") +
                                        " - " + capi.get(numcapo).getString("anacap_codcapo") +
                                        " - " + capi.get(numcapo).getString("anacap_anno") +
                                        " - " + capi.get(numcapo).getInt("anacap_numint");
                anacap = DatabaseActions.getMyHashMapFromRS(
                             Anacap.findrecord(conn, capi.get(numcapo).getString("anacap_specie"),
                                                     capi.get(numcapo).getString("anacap_codcapo"),
                                                     capi.get(numcapo).getString("anacap_anno"),
                                                     capi.get(numcapo).getInt("anacap_numint")));
                if (anacap == null) {
                    Globs.mexbox(context, "Errore",
                                 "Capo non valido!\n\n" + strcapo,
                                 JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // The where and values maps of the one DatabaseActions are refilled with the same
                // keys on every pass, so each pass overwrites the previous animal's values.
                tab.where.put("macfarmmov_specie", anacap.getString("anacap_specie"));
                tab.where.put("macfarmmov_codcapo", anacap.getString("anacap_codcapo"));
                tab.where.put("macfarmmov_anno", anacap.getString("anacap_anno"));
                tab.where.put("macfarmmov_numint", anacap.getInt("anacap_numint"));
                tab.where.put("macfarmmov_codefarm", farm.get(numfarm).getString("macfarmart_code"));
                tab.where.put("macfarmmov_dtsommin", dtsommin);
                ResultSet macfarmmov = tab.select();
                // A non-null set means this drug was already given to this animal on that date.
                if (macfarmmov != null) {
                    try {
                        macfarmmov.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    if (checkbox.isSelected() == false) {
                        message = "Farmaco " + farm.get(numfarm).getString("macfarmart_code") +
                                  " già somministrato nella data specificata!\n\n" +
                                  strcapo + "\n\n" +
                                  "Registrare un'altra somministrazione?\n\n";
                        params = new Object [] {message, checkbox};
                        retmsg = JOptionPane.showConfirmDialog(context, params, "Attenzione", JOptionPane.YES_NO_OPTION);
                        if (retmsg != JOptionPane.YES_OPTION) {
                            continue;
                        }
                    } else if (retmsg != JOptionPane.YES_OPTION) {
                        continue;
                    }
                }
                maxnumprogr = Macfarmmov.getLastNumProgr(conn, anacap.getString("anacap_specie"),
                                                               anacap.getString("anacap_codcapo"),
                                                               anacap.getString("anacap_anno"),
                                                               anacap.getInt("anacap_numint"));
                // For example, administration on 10 May 2024 with 28 days of suspension gives a
                // withdrawal date of 7 June 2024.
                Calendar c = Globs.chartocalendar(dtsommin);
                c.add(Calendar.DATE, farm.get(numfarm).getInt("macfarmart_sospgior"));
                dtscaden = Globs.calendartochar(c, Globs.DATE_DBS, Globs.TYPE_DATE);
  
                tab.values.put("macfarmmov_specie", anacap.getString("anacap_specie"));
                tab.values.put("macfarmmov_codcapo", anacap.getString("anacap_codcapo"));
                tab.values.put("macfarmmov_anno", anacap.getString("anacap_anno"));
                tab.values.put("macfarmmov_numint", anacap.getInt("anacap_numint"));
                tab.values.put("macfarmmov_numprogr", maxnumprogr + 1);
                tab.values.put("macfarmmov_codefarm", farm.get(numfarm).getString("macfarmart_code"));
                tab.values.put("macfarmmov_dtsommin", dtsommin);
                tab.values.put("macfarmmov_dtscaden", dtscaden);
                tab.values.put("macfarmmov_note", values.getString("macfarmmov_note"));
                ret = tab.insert(Globs.DB_INS);
                // Only during the first drug that is not skipped, and only after a successful
                // insert, anacap_dtfarm is moved forward. The "< ?" condition leaves a later date
                // already stored as it is. A failure here is shown to the user but does not change
                // the result.
                if (ret == true && firstfarm == true) {
                    // AGGIORNO campo data di somministrazione farmaco in anagrafica capo
                    query = "UPDATE anacap SET anacap_dtfarm = ?"
                          + " WHERE " + "anacap_specie" + " = ?"
                          + " AND " + "anacap_codcapo" + " = ?"
                          + " AND " + "anacap_anno" + " = ?"
                          + " AND " + "anacap_numint" + " = ?"
                          + " AND " + "anacap_dtfarm" + " < ?";
                    boolean ret2;
                    try (PreparedStatement pstmt = conn.prepareStatement(query)) {
                        pstmt.setString(1, dtsommin);
                        pstmt.setString(2, anacap.getString("anacap_specie"));
                        pstmt.setString(3, anacap.getString("anacap_codcapo"));
                        pstmt.setString(4, anacap.getString("anacap_anno"));
                        pstmt.setInt(5, anacap.getInt("anacap_numint"));
                        pstmt.setString(6, dtsommin);
                        pstmt.executeUpdate();
                        ret2 = true;
                    } catch (SQLException e) {
                        e.printStackTrace();
                        ret2 = false;
                    }
                    if (!ret2) {
                        Globs.mexbox(context, "Errore",
                                     "Errore aggiornamento data di somministrazione farmaco in anagrafica capo!\n\n" +
                                     strcapo, JOptionPane.ERROR_MESSAGE);
                    }
                }
            } /* end_for(numcapo) */
            firstfarm = false;
            if (!ret) {
                return ret;
            }
        } /* end_for(numfarm) */
      return ret;
    }
    
	/**
	 * Deletes every slaughter movement of one document, matched by code, date converted to DB
	 * format, number, group, subject type and client/supplier code. When the code or date is empty
	 * it refuses with a message; a failed delete is also reported. Returns true otherwise.
	 */
	public static boolean annulla_macmov(Connection conn, Component context, String progname,
										String codedoc, String datedoc, Integer numdoc, String groupdoc,
										Integer clifortype, Integer cliforcode) {
		if (Globs.checkNullEmpty(codedoc) || Globs.checkNullEmptyDate(datedoc)) {
			Globs.mexbox(context, "Errore", "Chiavi del documento non valide, impossibile cancellare i movimenti di macellazione!",
								JOptionPane.ERROR_MESSAGE);
			return false;
		}
		DatabaseActions tab_macmov = new DatabaseActions(context, conn, "macmov", progname);
		tab_macmov.where = new MyHashMap();
		tab_macmov.where.put("macmov_code", codedoc);
		tab_macmov.where.put("macmov_date", Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, datedoc));
		tab_macmov.where.put("macmov_num", numdoc);
		tab_macmov.where.put("macmov_group", groupdoc);
		tab_macmov.where.put("macmov_type", clifortype);
		tab_macmov.where.put("macmov_cliforcode", cliforcode);
		if (tab_macmov.delete() == false) {
			Globs.mexbox(context, "Errore", "Errore cancellazione movimenti di macellazione!",
								JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	
	/**
	 * Rebuilds a warehouse document's slaughter movements in one transaction. The old rows are
	 * deleted first. Each row of vett_movmag that is not typemov 1 then gives either one movement
	 * linked to the animal found for its lot, or one movement per entry of its vett_macmov list,
	 * creating or updating those animals. New animals raise their species' internal protocol. The
	 * finally block commits when ret is true and rolls back otherwise, so an early failure also
	 * undoes the delete.
	 */
	public static boolean scrivi_macmov(Connection conn_def, Component context, Gest_Lancio gl, String codedoc, String datedoc, Integer numdoc, String groupdoc, Integer clifortype, Integer cliforcode, Integer old_cliforcode, ArrayList<MyHashMap> vett_movmag) {
		boolean ret = true;
		
		try {
			// When the caller passes no rows, they are read again from movmag using the same
			// document key.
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
			
			if (vett_movmag == null) {
				Globs.mexbox(context, "Attenzione", "Errore ricerca righe documento per salvataggio movimenti di macellazione!", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// The delete uses old_cliforcode, falling back to cliforcode, so rows stored under a
			// previous code are removed; the new rows take the code found on each movmag row.
			if (old_cliforcode == null) {
				old_cliforcode = cliforcode;
			}			
			
			// Auto-commit goes off before the delete, so the delete, the animal writes and the
			// inserts are committed or rolled back together.
			Database.setCommit(conn_def, false);
			if (annulla_macmov(conn_def, context, gl.applic, codedoc, datedoc, numdoc, groupdoc, clifortype, old_cliforcode) == false) {
				ret = false;
				return false;
			}
			
			DatabaseActions tab_macmov = new DatabaseActions(context, conn_def, "macmov", gl.applic);
			int nummov, sottoriga, nummac;
			int totpez;
			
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
				// A row without sub-rows is matched to a single animal. The first attempt uses the
				// "#ANACAP#" key in movmag_noteriga or the lot within four months. If that finds
				// nothing, or an animal with no slaughter lot, an earlier slaughter movement with
				// the same lot supplies the animal.
				if (vett_dett == null || vett_dett.isEmpty()) {
					//ABBINA CAPO
					anacap = GlobsMac.findAnacapDoc(conn_def, context, gl, movmag_row.getDateDB("movmag_date"), movmag_row.getString("movmag_numlotto"), movmag_row.getString("movmag_noteriga"));
					if (anacap == null || Globs.checkNullEmpty(anacap.getString("anacap_lotmac"))) {  //NON TROVATO O PRIVO DI NUM LOTTO
						//ABBINA MOVIMENTO
						ResultSet macmov  = findMacmovDoc(conn_def, context, gl, movmag_row.getDateDB("movmag_date"), movmag_row.getString("movmag_numlotto"));
						if (macmov != null) {
							if (anacap != null) anacap.close();
							anacap = Anacap.findrecord(conn_def, macmov.getString("macmov_specie"), macmov.getString("macmov_codcapo"), macmov.getString("macmov_anno"), macmov.getInt("macmov_numint"));
							macmov.close();
						}
					}
					// The movement copies prices and quantities from the document row and the mod4
					// numbers from the animal. sottoriga is Globs.DEF_INT here, while movements
					// written from sub-rows are numbered from 1. A row with no animal writes
					// nothing.
					if (anacap != null) {
						tab_macmov.values.put("macmov_codemov", movmag_row.getString("movmag_codemov"));
						tab_macmov.values.put("macmov_code", movmag_row.getString("movmag_code"));
						tab_macmov.values.put("macmov_date", movmag_row.getDateDB("movmag_date"));
						tab_macmov.values.put("macmov_num", movmag_row.getInt("movmag_num"));
						tab_macmov.values.put("macmov_group", movmag_row.getString("movmag_group"));
						tab_macmov.values.put("macmov_riga", movmag_row.getInt("movmag_riga"));
						tab_macmov.values.put("macmov_type", movmag_row.getInt("movmag_typesogg"));
						tab_macmov.values.put("macmov_cliforcode", movmag_row.getInt("movmag_cliforcode"));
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
				sottoriga = 0;
				for(nummac = 0; nummac < vett_dett.size(); nummac++) {
					macmov_row = vett_dett.get(nummac);
					if (macmov_row == null) {
						continue;
					}
					// For each sub-row the animal is updated if it exists or inserted if not. Both
					// paths set sex 2, exit reason 2, one head and one carcass, with owner and
					// slaughterer equal to the document's client/supplier. The birth and entry
					// holdings come from the sub-row when it sets them, otherwise from that same
					// code.
					DatabaseActions tab_anacap = new DatabaseActions(context, conn_def, "anacap", gl.applic);
					tab_anacap.where.put("anacap_specie", macmov_row.getString("macmov_specie"));
					tab_anacap.where.put("anacap_codcapo", macmov_row.getString("macmov_codcapo"));
					tab_anacap.where.put("anacap_anno", macmov_row.getString("macmov_anno"));
					tab_anacap.where.put("anacap_numint", macmov_row.getInt("macmov_numint"));
					anacap = tab_anacap.select();
					boolean err;
					if (anacap != null) {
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
						// Only a successful insert counts. vett_protint keeps the largest inserted
						// internal number per species, so inserts of 5 and 9 for one species leave
						// 9.
						if (err) {
							//AGGIORNA PROTINT
							if (vett_protint == null) {
								vett_protint = new MyHashMap();
							}
							if (vett_protint.getInt(tab_anacap.values.getString("anacap_specie")).compareTo(tab_anacap.values.getInt("anacap_numint")) < 0) {
								vett_protint.put(tab_anacap.values.getString("anacap_specie"), tab_anacap.values.getInt("anacap_numint"));
							}
						}
					}
					
					// An unset piece count is written as 1.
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
					// sottoriga numbers the movements 1, 2, 3 within each document row and
					// restarts for every row.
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
					tab_macmov.values.put("macmov_preznettiva", Globs.DEF_DOUBLE);
					tab_macmov.values.put("macmov_imponettiva", Globs.DEF_DOUBLE);
					tab_macmov.values.put("macmov_prezlordiva", Globs.DEF_DOUBLE);
					tab_macmov.values.put("macmov_impolordiva", Globs.DEF_DOUBLE);
					tab_macmov.values.put("macmov_mod4car", Globs.DEF_STRING);
					tab_macmov.values.put("macmov_mod4scar", Globs.DEF_STRING);
					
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
						Tabprot.setLastProt(context, conn_def, macspecie.getString("macspecie_protint"), Globs.getCampoData(Calendar.YEAR, Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, datedoc)), (Integer)entry.getValue());							
						}
						macspecie.close();
					}
				}				
			}
			
			
		} catch (Exception e){
			Globs.gest_errore(context, e, true, true);
			ret = false;
		} finally {
			// Commit or rollback happens here on every exit, including the early return after a
			// failed delete and exceptions caught above.
			if (ret) {
				Database.setCommit(conn_def, true);
			} else {
				Database.setRollback(conn_def);
			}
		}

		return ret;
	}
	
	/**
	 * Finds the most recent slaughter movement (macmov_type 1) with the given lot, dated from four
	 * months before datedoc up to datedoc, joined with its animal. For example datedoc 2024-06-15
	 * searches from 2024-02-15. The set is returned on its row and its statement closes with it;
	 * the result is null when a key is empty, nothing matches or the query fails.
	 */
	public static ResultSet findMacmovDoc(Connection conn_def, Component context, Gest_Lancio gl, String datedoc, String numlotto) {
		ResultSet anacap = null;
		
		if (Globs.checkNullEmptyDate(datedoc) == false && Globs.checkNullEmpty(numlotto) == false) {
			Calendar calprec = Globs.chartocalendar(datedoc);
			calprec.set(Calendar.HOUR_OF_DAY, Globs.DEF_INT);
			calprec.set(Calendar.MINUTE, Globs.DEF_INT);
			calprec.set(Calendar.SECOND, Globs.DEF_INT);
			calprec.set(Calendar.MILLISECOND, Globs.DEF_INT);
			calprec.add(Calendar.MONTH, -4);
			String dateprec = Globs.calendartochar(calprec, Globs.DATE_DBS, Globs.TYPE_DATE);
			
			String query = "SELECT * FROM macmov";
			query += " LEFT JOIN anacap ON anacap_specie = macmov_specie AND anacap_codcapo = macmov_codcapo AND anacap_anno = macmov_anno AND anacap_numint = macmov_numint";
			query += " WHERE macmov_date >= ?";
			query += " AND macmov_date <= ?";
			query += " AND macmov_type = ?";
			query += " AND macmov_lotmac = ?";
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
					// closeOnCompletion ties the statement to the returned set, so the caller only
					// has to close the set.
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
		
		// A key from the document row takes priority; the lot search runs only when the key gives
		// no animal.
		ResultSet anacap = null;
		
		// se presente stringa chiave anacap, ricavo i campi e restituisco il recordset
		if (!Globs.checkNullEmpty(anacap_key) && anacap_key.startsWith("#ANACAP#")) {
			
			// The key has the form #ANACAP#specie~codcapo~anno~numint, for example
			// #ANACAP#X~Y~2024~7. Splitting with limit -2 keeps empty trailing parts, so the key
			// is used only when it has exactly four parts.
			String anacap_vett[] = anacap_key.replace("#ANACAP#","").split("~",-2);
			
			if (anacap_vett.length == 4) anacap = Anacap.findrecord(conn, anacap_vett[0], anacap_vett[1], anacap_vett[2], Globs.chartoint(anacap_vett[3]));
		}
		
		// se non ho trovato il record di anacap cerco se c'è un documento di lotto simile nell'intervallo di tempo stabilito
		if (anacap == null && !Globs.checkNullEmptyDate(datedoc) && !Globs.checkNullEmpty(numlotto)) {
			
			// calcolo data precedente
			Calendar calprec = Globs.chartocalendar(datedoc);
			calprec.set(Calendar.HOUR_OF_DAY,Globs.DEF_INT);
			calprec.set(Calendar.MINUTE,Globs.DEF_INT);
			calprec.set(Calendar.SECOND,Globs.DEF_INT);
			calprec.set(Calendar.MILLISECOND,Globs.DEF_INT);
			calprec.add(Calendar.MONTH,-4);
			
			String dateprec = Globs.calendartochar(calprec, Globs.DATE_DBS, Globs.TYPE_DATE);
			
			String query = "SELECT * FROM anacap" +
			" WHERE anacap_lotmac = ?" +
			" AND anacap_dtmac >= ?" +
			" AND anacap_dtmac <= ?" +
			" ORDER BY anacap_dtmac DESC" +
			" LIMIT 1";
			
			// Only the latest animal with that lot slaughtered in the window is taken. The dates
			// are compared as DB-format strings.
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
		
		// Both a document date and a lot are required, even when a key is passed, because the
		// second attempt needs them for its window.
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
			
			// The extra columns come from aliased joins. They bring the names of the birth,
			// fattening, owner and linked subjects, and the nation and region codes and names for
			// each holding and for the slaughter place.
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
			// The default filter is the lot within the four-month slaughter window. A valid
			// #ANACAP# key replaces it with the exact animal key, with numint written into the
			// text as an integer because selectFirst binds only strings.
			params.add(numlotto);
			params.add(dateprec);
			params.add(datedoc);
			
			if (!Globs.checkNullEmpty(anacap_key) && anacap_key.startsWith("#ANACAP#")) {
				
				String anacap_vett[] = anacap_key.replace("#ANACAP#","").split("~",-2);
				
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
			
			// Nation rows in azienda.paesi are those with empty region, province and commune
			// codes. Region rows need a non-empty region equal to the subject's, so each alias
			// matches one level only.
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
				// Second attempt, taken when no animal matched or the match has no slaughter lot.
				// The same columns are read through slaughter movements of type 1, narrowed again
				// to the exact animal when a key is given.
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
		
		// Nothing happens for a null or empty list. Without a secondary printer in the user
		// settings a warning is shown, because the worker prints only to that printer.
		if (vettcapi == null || vettcapi.size() == Globs.DEF_INT) return ;
		
		if (Globs.UTENTE.getString("utenti_printagg").isEmpty()) {
			
			Globs.mexbox(context,"Stampa certificati","Stampante secondaria non impostata nei parametri utente!",JOptionPane.WARNING_MESSAGE);
			return ;
		}
		
		int retmsg = Globs.DEF_INT;
		
		if (optbox) {
			
			Object[] opt = {"    Stampa diretta    ","    Anteprima di Stampa    ","    Esporta PDF /Invia Email    ","    Nessuna operazione    "};
			retmsg = Globs.optbox(context, "Attenzione", "Sono presenti certificati di macellazione relativi al documento.\n\nSelezionare l'operazione da eseguire:\n\n", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[0]);
			
			// Only the first three buttons go on. "Nessuna operazione" (index 3) or closing the
			// box returns. Without optbox the worker receives Globs.DEF_INT and prints directly
			// unless that value is 1 or 2.
			if (retmsg < 0 || retmsg > 2) return;
		}
		
// Worker for the certificate run. doInBackground lays out the pages through Print_Export off the
// event thread, and done passes its result code to export.end_doc on the event thread.
class MyTask extends SwingWorker<Object, Object> {
    /**
     * Returned by doInBackground at its end. The cancel listener may set it to RET_CANCEL, and the
     * loop stops at its next check of the panel flag.
     */
    String ret = Globs.RET_OK;
    /**
     * Layout currently loaded. It starts empty, so the first animal always loads its layout and
     * coordinates.
     */
    private String coordi_code = Globs.DEF_STRING;
    private String coordi_appl = Globs.DEF_STRING;
    private Print_Export export = null;
    /**
     * Values for type-2 layout objects, rebuilt for each animal; only CC_ETAMESI is set.
     */
    private MyHashMap CC_VALUES = new MyHashMap();
    /**
     * Choice from the dialog: 1 means preview, 2 export, any other value direct print.
     */
    private int retoptbox = Globs.DEF_INT;
 
    // variabili passate al costruttore
    private final Connection conn;
    private final Component context;
    private final Gest_Lancio gl;
    private final MyProgressPanel progress;
    private final ArrayList vettcapi;
 
    // costruttore
    public MyTask(int retoptbox, Connection conn, Component context, Gest_Lancio gl,
        MyProgressPanel progress, ArrayList vettcapi) {
      super();
      this.conn = conn;
      this.context = context;
      this.gl = gl;
      this.progress = progress;
      this.vettcapi = vettcapi;
      this.retoptbox = retoptbox;
    }
 
    // operazioni di lunga durata (worker thread)
    @Override
    protected String doInBackground() {
      ResultSet macspecie = null;
      String strexp = Print_Export.EXP_DIRETTA;
      ResultSet coordi_ct = null;
      ResultSet coordi_cc = null;
      ResultSet coordi_cr = null;
      ResultSet coordi_cf = null;
      ResultSet coordi_ff = null;
      int count_write = 0;
      int numcopie = 1;
      int repxnum = 0;
      int repynum = 0;
      int totrecords = 0;
      String curr_change = Globs.DEF_STRING;
      String save_change = Globs.DEF_STRING;

      try {
        // creo oggetto Print_Export
        export = new Print_Export(conn, (Application) context, gl);
        // The bovine species record supplies the layout that opens the output before any animal is
        // read. Without that layout the run ends with RET_ERROR.
        macspecie = Macspecie.findrecord(conn, GlobsMac.SPEC_BOV);
        if (macspecie == null || macspecie.getString("macspecie_layoutcert").isEmpty()) {
          if (macspecie != null)
            macspecie.close();
          return Globs.RET_ERROR;
        }

        if (retoptbox == 1)
          strexp = Print_Export.EXP_PREVIEW;
        else if (retoptbox == 2)
          strexp = "EXPORT";

        if (! export.settaGenerali(macspecie.getString("macspecie_layoutcert"), coordi_appl, strexp))
          return Globs.RET_ERROR;
        
        if (! export.settaFile())
          return Globs.RET_CANCEL;

        // setta name printer
        export.setPrinter(Globs.UTENTE.getString("utenti_printagg"));
        export.setShowPrintDlg(false); // disabilita il dialog di stampa
        export.print_posyabs_endpage = false; // la posizione Y sulla pagina rimane alla fine della scrittura
        // setta i messaggi del Dialog box del canvas
        setMessage(1, "Esecuzione Query...");

        if (progress != null) {
          // The listener detaches itself before asking, so it acts at most once. A confirmed Si
          // sets the panel's cancel flag, which the loop checks, and sets ret.
          progress.btn_annulla.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent ae) {
                if (progress.isCancel())
                  return;
                // rimuove Actionlistener
                progress.btn_annulla.removeActionListener(this);
                Object[] opt = {"    Si    ", "    No    "};
                int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
                if (retmsg != 0)
                  return;
                // setta progress.annulla
                progress.setCancel(true);
                ret = Globs.RET_CANCEL;
              }
          });
        }

        if (progress != null && progress.isCancel())
          return Globs.RET_CANCEL;

        if (vettcapi == null || vettcapi.size() == Globs.DEF_INT)
          return Globs.RET_NODATA;

        // ordina vettcapi per id documento/capo
        Collections.sort(vettcapi, new Comparator<MyHashMap>() {
          @Override
          public int compare(MyHashMap m1, MyHashMap m2) {
            int c = 0;
                                              
            c = m1.getString("tesdoc_code").compareTo(m2.getString("tesdoc_code"));
            if (c == 0)
              c = m1.getDateDB("tesdoc_date").compareTo(m2.getDateDB("tesdoc_date"));
            if (c == 0)
              c = m1.getInt("tesdoc_num").compareTo(m2.getInt("tesdoc_num"));
            if (c == 0)
              c = m1.getString("tesdoc_group").compareTo(m2.getString("tesdoc_group"));
            if (c == 0)
              c = m1.getInt("tesdoc_typesogg").compareTo(m2.getInt("tesdoc_typesogg"));
            if (c == 0)
              c = m1.getInt("tesdoc_cliforcode").compareTo(m2.getInt("tesdoc_cliforcode"));
            if (c == 0)
              c = m1.getString("anacap_specie").compareTo(m2.getString("anacap_specie"));
            if (c == 0)
              c = m1.getString("anacap_lotmac").compareTo(m2.getString("anacap_lotmac"));
            if (c == 0)
              c = m1.getString("macmov_lotmac").compareTo(m2.getString("macmov_lotmac"));
            return c;
          }
        });

        // cerca il layout del certificato di ogni capo
        for (int idxrow = 0; idxrow < vettcapi.size(); idxrow++) {
          MyHashMap row = (MyHashMap) vettcapi.get(idxrow);
          if (row == null)
            continue;
          
          // legge la specie del capo
          macspecie = Macspecie.findrecord(conn, row.getString("anacap_specie"));
          // Animals whose species has no certificate layout are skipped and produce no output.
          if (macspecie == null || macspecie.getString("macspecie_layoutcert").isEmpty())
            continue;

          // svuota le descrizioni di regione/nazione diverse da quelle della specie
          if (! Globs.checkNullEmpty(macspecie.getString("macspecie_certstaregnas"))) {
            if (! Globs.checkNullEmpty(row.getString("regnasc_code"))
                  && ! row.getString("regnasc_code").equalsIgnoreCase(macspecie.getString("macspecie_certstaregnas")))
              row.put("regnasc_descript", Globs.DEF_STRING);
            if (! Globs.checkNullEmpty(row.getString("regingr_code"))
                  && ! row.getString("regingr_code").equalsIgnoreCase(macspecie.getString("macspecie_certstaregnas")))
              row.put("regingr_descript", Globs.DEF_STRING);
          }          
          if (! Globs.checkNullEmpty(macspecie.getString("macspecie_certstanaznas"))) {
            if (! Globs.checkNullEmpty(row.getString("naznasc_code"))
                  && ! row.getString("naznasc_code").equalsIgnoreCase(macspecie.getString("macspecie_certstanaznas")))
              row.put("naznasc_descript", Globs.DEF_STRING);
            if (! Globs.checkNullEmpty(row.getString("nazingr_code"))
                  && ! row.getString("nazingr_code").equalsIgnoreCase(macspecie.getString("macspecie_certstanaznas")))
              row.put("nazingr_descript", Globs.DEF_STRING);
          }          

          // apri nuovo file e coordinate layout cert_specie diverso da quello corrente
          if (! coordi_code.equalsIgnoreCase(macspecie.getString("macspecie_layoutcert"))) {
            coordi_code = macspecie.getString("macspecie_layoutcert");
            coordi_appl = Globs.DEF_STRING;
            if (macspecie != null)
              macspecie.close();

            // setta codice e appliazione file coordinate
            if (! export.settaGenerali(coordi_code, coordi_appl, export.PRINTYPE))
              return Globs.RET_ERROR;
            export.setImages();
            // Sets of the previous layout are closed before the new ones replace them.
            chiudiResultSet(coordi_ff);
            chiudiResultSet(coordi_ct);
            chiudiResultSet(coordi_cc);
            chiudiResultSet(coordi_cr);
            chiudiResultSet(coordi_cf);
            coordi_ff = Coordi.findrecord(conn, coordi_code, coordi_appl, 1, false, 1, 8);
            coordi_ct = Coordi.findrecord(conn, coordi_code, coordi_appl, 2, false, 1, 8);
            coordi_cc = Coordi.findrecord(conn, coordi_code, coordi_appl, 3, false, 1, 8);
            coordi_cr = Coordi.findrecord(conn, coordi_code, coordi_appl, 4, false, 1, 8);
            coordi_cf = Coordi.findrecord(conn, coordi_code, coordi_appl, 5, false, 1, 8);
          }

          totrecords = 0;
          // setta massimo del progressbar
          if (progress != null) {
            totrecords = vettcapi.size();
            progress.init(0, totrecords, 0, false);
          }

          if (progress != null && progress.isCancel())
            return Globs.RET_CANCEL;

          avanti:
          {
            // valorizza variabili extra coordinate
            CC_VALUES.clear();
            // CC_ETAMESI is the age in months from birth to slaughter, offered to type-2 layout
            // objects.
            CC_VALUES.put("CC_ETAMESI", Globs.getEtaMesi(row.getDateDB("anacap_dtnasc"), row.getDateDB("anacap_dtmac")));

            // aggiorna il progress bar
            if (progress != null) {
              progress.setval(idxrow);
              // The percentage uses integer division, so row 5 of 20 shows 25 %.
              setMessage(2, (idxrow * 100 / totrecords) + " %");
              setMessage(1, "Elaborazione Record " + idxrow + " di " + totrecords);
            }

            // valorizza i dati fissi del certificato
            setta_dati(coordi_ff,  row);

            // se ho etichette multiple su stessa riga o multiple copie allora...
            if (export.repxnum != 0 && export.repynum != 0) {
              // se l'id del documento cambia ...
              curr_change = row.getString("tesdoc_code") + row.getString("tesdoc_date") + row.getString("tesdoc_num")
                                + row.getString("tesdoc_group") + row.getString("tesdoc_typesogg") + row.getString("tesdoc_cliforcode")
                                + row.getString("anacap_specie");

              // With a label grid, a new document-and-species key writes the fixed part on the
              // first write, or starts a new page afterwards, and resets the grid to its top-left
              // cell. Animals of the same document fill the same page.
              if (! save_change.equalsIgnoreCase(curr_change)) {
                save_change = curr_change;
                repxnum = 0;
                repynum = 0;
                // prima riga
                if (count_write == 0) {
                  export.scrivi_fissi();
                }
                else {
                  export.add_page(true);
                }
              }
              
              // scrive più copie
              for (int copie = 0; copie < numcopie; copie++) {
                // posizione dell'etichetta sulla pagina
                export.repxdim = export.repxdim_fix * repxnum;
                // A label's offset on the page is its column and row index times the fixed cell
                // width and height.
                export.repydim = export.repydim_fix * repynum;
                if (coordi_cc != null) {
                  setta_dati(coordi_cc,  row);
                  export.scrivi_ciclici(coordi_cc);
                }
                // se lotti multipli sulla riga
                if (repxnum == (export.repxnum - 1)) {
                  // Cells fill left to right, then downward. With 2 columns and 3 rows the cells
                  // go (0,0), (1,0), (0,1), (1,1), (0,2), (1,2).
                  repxnum = 0;
                  repynum++;
                }
                else
                  repxnum++;

                // se numero righe eccesso e c'e nuovo lotto nuova pagina
                if (repynum == export.repynum) {
                  // A full grid returns to the top-left cell. Unless this is the last animal,
                  // save_change is cleared so the next animal starts a new page even within the
                  // same document.
                  repxnum = 0;
                  repynum = 0;
                  export.repxdim = 0; // inizio del foglio
                  export.repydim = 0;
                  if (idxrow < (vettcapi.size() - 1)) {
                    save_change = Globs.DEF_STRING;
                  }
                }
              }
            }
            // se non ho etichette multiple su stessa riga o multiple copie allora ...
            else {
              // prima riga
              if (count_write == 0)
                export.scrivi_fissi();
              else
                export.add_page(true);

              // Without a grid each animal starts its own page, and each extra copy adds one more
              // page; numcopie is fixed at 1 here.
              for (int copie = 0; copie < numcopie; copie++) {
                // copie successive su nuova pagina
                if (copie > 0)
                  export.add_page(true);

                // variabili fisse e cicliche
                if (coordi_cc != null) {
                  setta_dati(coordi_cc,  row);
                  export.scrivi_ciclici(coordi_cc);
                }
              }
            }

            count_write++;
          } // fine blocco avanti:
        } // fine ciclo principale

        // ultima pagina
        export.lastpage = true;
        // The final fixed-part write is marked as the last page.
        export.scrivi_fissi();
      }
      catch (SQLException e) {
        Globs.gest_errore(context, e, true, true);
        return Globs.RET_ERROR;
      }
      catch (Exception e) {
        Globs.gest_errore(context, e, true, true);
        return Globs.RET_ERROR;
      }
      finally {
        // The coordinate sets are closed on every exit, including early returns from inside the
        // loop.
        chiudiResultSet(coordi_ff);
        chiudiResultSet(coordi_ct);
        chiudiResultSet(coordi_cc);
        chiudiResultSet(coordi_cr);
        chiudiResultSet(coordi_cf);
      }
      return ret;
    }
 
    // invocato sull'EDT quando doInBackground e' completato
    @Override
    protected void done() {
      if (progress != null)
        progress.finish();
       // Ottiene result, come tornato da doInBackground
      try {
    	// get() returns the code from doInBackground. When the worker failed, was cancelled or was
    	// interrupted, end_doc receives RET_ERROR or RET_CANCEL and the exception is reported.
    	export.end_doc((String) get());
      }
      catch (ExecutionException ee) {
    	export.end_doc(Globs.RET_ERROR);
    	Globs.gest_errore(context, ee, true, false);
      }
      catch (CancellationException ce) {
    	export.end_doc(Globs.RET_CANCEL);
      	Globs.gest_errore(context, ce, true, false);
      }
      catch (InterruptedException ie) {
      	export.end_doc(Globs.RET_CANCEL);
      	Globs.gest_errore(context, ie, true, false);
      }
    }
    
    // setta i messaggi del Dialog box
    public void setMessage(int mode, String str) {
      // Modes 0 to 2 set the panel's three message lines and mode 3 finishes the panel; nothing
      // happens without a panel.
      if (progress == null)
        return;

      switch(mode) {
        case 0 : progress.setmex(0, str);
                 break;
        case 1 : progress.setmex(1, str);
                 break;
        case 2 : progress.setmex(2, str);
                 break;
        case 3 : progress.finish();
                 break;
      }
    }
    
    // valorizza i dati delle coordinate del certificato
    public void setta_dati(ResultSet rs_coordi, MyHashMap row) {
      // Walks every coordinate row from the first one. Type-1 objects read the same-named column
      // of the row through ConvColumnMac.convIntValues, type-2 objects read CC_VALUES, and other
      // types are skipped. Rows with coordi_type 1 go to the fixed map vettdf and all others to
      // the repeated map vettdc.
      try {
        if (rs_coordi == null)
          return;
                          
        String param = "";
        String valore = "";
        rs_coordi.first();
        
          while (!rs_coordi.isAfterLast()) {
            // solo oggetti di tipo 1 e 2
            if (!(rs_coordi.getInt("coordi_object") >= 1 && rs_coordi.getInt("coordi_object") <= 2)) {
              rs_coordi.next();
              continue;
            }

            param = rs_coordi.getString("coordi_param");
            valore = Globs.DEF_STRING;
            if (rs_coordi.getInt("coordi_object") == 2) {
              if (CC_VALUES.containsKey(param))
                valore = CC_VALUES.get(param).toString();
            }
            else {
              valore = ConvColumnMac.convIntValues(param, row.getString(param));
            }
            if (rs_coordi.getInt("coordi_type") == 1)
              export.vettdf.put(param, valore);
            else
              export.vettdc.put(param, valore);
            rs_coordi.next();
          }
      }
      catch (SQLException e) {
        Globs.gest_errore(context, e, true, false);
      }
    }
  }
		
		/**
		* Task del processo di stampa e invio email
		*/
		MyTask taskprint = new MyTask(retmsg,conn,context,gl,progress,vettcapi);
		
		// The worker starts through invokeLater, so execute runs on the event thread after this
		// method returns.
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
		
		// Checks that rows and a layout are present and asks for confirmation. A worker then
		// prints one label page per selected row in preview mode.
		if (valrows == null || valrows.isEmpty()) {
			
			Globs.mexbox(context, "Stampa Etichette", "Selezionare almeno una riga!", JOptionPane.WARNING_MESSAGE);
			
			return ;
		}
		
		if (Globs.checkNullEmpty(coordi_code)) {
			
			Globs.mexbox(context, "Stampa Etichette", "Selezionare un layout di stampa!", JOptionPane.WARNING_MESSAGE);
			
			return ;
		}
		
		Object[] opt = {"    Si    ","    No    "};
		int retmsg = Globs.optbox(context, "Attenzione", "Si desidera stampare le etichette relative alle righe selezionate?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[0]);
		
		if (retmsg != 0) return ;
		
// Label worker. Its fields mirror the method arguments, and ret is the code doInBackground returns
// unless an early return or the cancel listener changes it.
class MyTask extends SwingWorker<Object, Object> {
    String ret = Globs.RET_OK;
    
    private Print_Export export = null;
    private MyHashMap CC_VALUES = new MyHashMap();
    
    private final Component context;
    private final Gest_Lancio lancio;
    private final String coordiCode;
    private final String coordiAppl;
    private final MyProgressPanel progress;
    private final ArrayList valrows;
    private final Connection conn;
    
    MyTask(Component context,Gest_Lancio lancio, String coordiCode, String coordiAppl, MyProgressPanel progress, ArrayList valrows, Connection conn ){
        this.context = context;
        this.lancio = lancio;
        this.coordiCode = coordiCode;
        this.coordiAppl = coordiAppl;
        this.progress = progress;
        this.valrows = valrows;
        this.conn = conn;
    }
       
    @Override
    protected String doInBackground() {
        try {
            export = new Print_Export(null, context, lancio);
            MyHashMap values = new MyHashMap();
            values.put("parapps_layout",coordiCode);
            // The chosen layout is saved as parapps_layout under the simple class name of context.
            Parapps.setRecord(context, context.getClass().getSimpleName(), values);
            if (! export.settaGenerali(coordiCode, coordiAppl, Print_Export.EXP_PREVIEW) ) {
                return Globs.RET_ERROR;
            }
            if (! export.settaFile() ) {
                return Globs.RET_ERROR;         
            }
            export.print_posyabs_endpage = false;
            setMessage(0,"Stampa in corso...");            
            if (progress != null) {
                // richiesta di conferma all'annullamento
                progress.btn_annulla.addActionListener( new  ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (progress.isCancel()) {
                            return;
                        }
                        progress.btn_annulla.removeActionListener(this);
                        Object[] opt = {"    Si    ", "    No    "};
                        int retmsg = Globs.optbox(context, 
                                                   "Attenzione", 
                                                    "Confermi l'annullamento dell'operazione?",
                                                    JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null,
                                                    opt, opt[1]);
                        if (retmsg != JOptionPane.YES_OPTION) {
                            return;
                        }
                        progress.setCancel(true);
                        ret = Globs.RET_CANCEL;
                    }
                });    
            }
            if (progress != null && progress.isCancel() ) {
                return Globs.RET_CANCEL;
            }
            if ( valrows == null || valrows.isEmpty() ) {
                return Globs.RET_NODATA;
            }
            // ricerca coordinate di stampa
            ResultSet coordi_ff = Coordi.findrecord(null, coordiCode, coordiAppl, 1, false, 1, 8);
            ResultSet coordi_fc = Coordi.findrecord(null, coordiCode, coordiAppl, 2, false, 1, 8);
            ResultSet coordi_cc = Coordi.findrecord(null, coordiCode, coordiAppl, 3, false, 1, 8);
            ResultSet coordi_pp = Coordi.findrecord(null, coordiCode, coordiAppl, 4, false, 1, 8);
            ResultSet coordi_fv = Coordi.findrecord(null, coordiCode, coordiAppl, 5, false, 1, 8);
            // The run needs at least the fixed set (type 1) or the repeated set (type 3); with
            // neither it warns and returns RET_NODATA.
            if (coordi_ff == null && coordi_cc == null) {
                Globs.mexbox(context, "Attenzione", "Errore ricerca coordinate di stampa!", JOptionPane.WARNING_MESSAGE);
                return Globs.RET_NODATA;
            }
            // impostazioni iniziali controllo
            int count_write = 0;
            int numcopie = 1;
            if (progress != null)
                progress.init(0, valrows.size(), 0, false);        
            // esegue ciclo generazione stampa
            for (int row=0; row<valrows.size(); row++) {
                MyHashMap rowdata = (MyHashMap) valrows.get(row);
                // controllo record da stampare
                if (rowdata == null) {
                    continue;
                }
                // aggiornamento progress bar
                if (progress != null) {
                    if (progress.isCancel() ) {
                        return Globs.RET_CANCEL;
                    }
                    progress.setval(row);
                    setMessage(2, "Attendere");
                    setMessage(1,"Elaborazione record "+(row)+" di "+ valrows.size());
                    
                }
                // set paesi
                if (! rowdata.containsKey("naznasc_descript") && ! rowdata.getInt("anacap_allevnasc").equals(Globs.DEF_INT) ) {
                    ResultSet clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, rowdata.getInt("anacap_allevnasc"));
                    if (clifor != null ) {
                        if (! clifor.getString("clifor_ragnaz").isEmpty() ) {
                            rowdata.put("naznasc_descript", clifor.getString("clifor_ragnaz"));
                            ResultSet paesi = Paesi.findrecord(clifor.getString("clifor_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);
                            if (paesi != null) {
                                rowdata.put("naznasc_descript",paesi.getString("paesi_descript"));
                                paesi.close();
                            }
                        }
                        clifor.close();
                    }
                }
                if (! rowdata.containsKey("nazingr_descript") && ! rowdata.getInt("anacap_allevingr").equals(Globs.DEF_INT) ) {
                    ResultSet clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, rowdata.getInt("anacap_allevingr"));
                    if (clifor != null ) {
                        if (! clifor.getString("clifor_ragnaz").isEmpty() ) {
                            rowdata.put("nazingr_descript", clifor.getString("clifor_ragnaz"));
                            ResultSet paesi = Paesi.findrecord(clifor.getString("clifor_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);
                            if (paesi != null) {
                                rowdata.put("nazingr_descript",paesi.getString("paesi_descript"));
                                paesi.close();
                            }
                        }
                        clifor.close();
                    }   
                }
                if (! rowdata.containsKey("nazpropr_descript") && ! rowdata.getInt("anacap_propr").equals(Globs.DEF_INT) ) {
                    ResultSet clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, rowdata.getInt("anacap_propr"));
                    if (clifor != null ) {
                        if (! clifor.getString("clifor_ragnaz").isEmpty() ) {
                            rowdata.put("nazpropr_descript", clifor.getString("clifor_ragnaz"));
                            ResultSet paesi = Paesi.findrecord(clifor.getString("clifor_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);
                            if (paesi != null) {
                                rowdata.put("nazpropr_descript",paesi.getString("paesi_descript"));
                                paesi.close();
                            }
                        }
                        clifor.close();
                    }     
                }
                // The nation of the slaughter place comes from tabmat for anacap_matmac and goes
                // into nazmat_descript in the same way.
                if (! rowdata.containsKey("nazmat_descript") && ! Globs.checkNullEmpty(rowdata.getString("anacap_matmac"))) {
                    ResultSet tabmat = Tabmat.findrecord(conn, rowdata.getString("anacap_matmac"));
                    if (tabmat != null ) {
                        if (! tabmat.getString("tabmat_ragnaz").isEmpty() ) {
                            rowdata.put("nazmat_descript", tabmat.getString("tabmat_ragnaz"));
                            ResultSet paesi = Paesi.findrecord(tabmat.getString("tabmat_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);
                            if (paesi != null) {
                                rowdata.put("nazmat_descript",paesi.getString("paesi_descript"));
                                paesi.close();
                            }
                        }
                        tabmat.close();
                    }
                }
                // forza valore su ragazione proprietario
                if (! rowdata.getInt("macmov_cliforcode").equals(Globs.DEF_INT) ) {
                    ResultSet clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, rowdata.getInt("macmov_cliforcode"));
                    if (clifor != null ) {
                        if (! clifor.getString("clifor_ragnaz").isEmpty() ) {
                            ResultSet paesi = Paesi.findrecord(clifor.getString("clifor_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);
                            // nasc
                            if (Globs.checkNullEmpty(rowdata.getString("naznasc_descript"))) {
                                rowdata.put("naznasc_descript", clifor.getString("clifor_ragnaz"));
                                if (paesi != null) {
                                    rowdata.put("naznasc_descript",paesi.getString("paesi_descript"));                                    
                                }
                            }
                            // ingr
                            if (Globs.checkNullEmpty(rowdata.getString("nazingr_descript"))) {
                                rowdata.put("nazingr_descript", clifor.getString("clifor_ragnaz"));
                                if (paesi != null) {
                                    rowdata.put("nazingr_descript",paesi.getString("paesi_descript"));
                                }
                            }
                            // propr
                            if (Globs.checkNullEmpty(rowdata.getString("nazpropr_descript"))) {
                                rowdata.put("nazpropr_descript", clifor.getString("clifor_ragnaz"));
                                if (paesi != null) {
                                    rowdata.put("nazpropr_descript",paesi.getString("paesi_descript"));
                                }
                            }
                            if (paesi != null) {
                                paesi.close();
                            }
                        }
                        clifor.close();
                    }
                }
                // scrive dati testata
                if (coordi_ff != null) {                    
                    // Each row fills the maps and writes the fixed part. A page break follows
                    // every row except the last, so N rows give N pages.
                    setta_dati(coordi_ff, rowdata); // riempie vettori
                    export.scrivi_fissi();
                }
                
                if (row < valrows.size() - 1) { // non emette l'ultimo salto pagina
                    export.add_page(false);
                }
                
                // Rows count as written when either set exists; with no rows counted the run ends
                // with RET_NODATA.
                if (coordi_ff != null || coordi_cc != null) {
                    count_write++;
                }

            }
            if (count_write == Globs.DEF_INT) {
                return Globs.RET_NODATA;
            }
        }
        catch (Exception e) {
            Globs.gest_errore(context, e, true, true);
            return Globs.RET_ERROR;
        }
        return ret;
    }

    @Override
    protected void done() {
        // The panel is finished first. end_doc then receives the worker's code, or RET_ERROR or
        // RET_CANCEL when get fails.
        setMessage(3,null);
        try {
            export.end_doc((String)get());
        }
        catch (ExecutionException e) {
            export.end_doc(Globs.RET_ERROR);
            Globs.gest_errore(context, e, true, false);
        }
        catch (CancellationException e) {
            export.end_doc(Globs.RET_CANCEL);
            Globs.gest_errore(context, e, true, false);
        }
        catch (InterruptedException e) {
            export.end_doc(Globs.RET_CANCEL);
            Globs.gest_errore(context, e, true, false);
        }
    }

    /**
     * setta stato avanzamento
     *
     * @param mode = 0, 1, 2 aggiorna il messaggio corrispondente
     *               3 termina la progress
     * @param str = stringa testo aggiornamento
     */
    public void setMessage(int mode, String str) {
        if (progress == null) {
            return;
        }
        switch (mode) {
            case 0:
                progress.setmex(0, str);
                break;
            case 1:
                progress.setmex(1, str);
                break;
            case 2:
                progress.setmex(2, str);
                break;
            case 3:
                progress.finish();
                break;
        }
    }


    /**
     * setta dati per la stampa e riempie i vettori vettdf e vettdc di Print_Export
     *
     * @param rs_coordi resultset coordinate di stampa
     * @param rowdata contiene i dati del record selezionato
     */
    public void setta_dati(ResultSet rs_coordi, MyHashMap rowdata) {
        try {
            if (rs_coordi == null) {
                return;
            }
            String param = "";
            String valore = "";
            rs_coordi.first();
            while (!rs_coordi.isAfterLast()) {
                // solo oggetti 1 e 2
                if (rs_coordi.getInt("coordi_object") >= 1 && rs_coordi.getInt("coordi_object") <= 2) {
                    param = rs_coordi.getString("coordi_param");
                    valore = Globs.DEF_STRING;
                    if (rs_coordi.getInt("coordi_object") == 2) {
                        // FF_NOTE is always blank on labels; other type-2 objects take their value
                        // from CC_VALUES when present.
                        if (param.equalsIgnoreCase("FF_NOTE")) {
                            valore = Globs.DEF_STRING;
                        }
                        else {
                            if (CC_VALUES.containsKey(param)) {
                                valore = String.valueOf(CC_VALUES.get(param));
                            }
                        }
                    }
                    else {
                        // Type-1 objects read the column named by coordi_param and format it
                        // through ConvColumn.convIntValues.
                        valore = ConvColumn.convIntValues(param, rowdata.getString(param));
                    }
                    if (rs_coordi.getInt("coordi_type") == 1) {
                        export.vettdf.put(param, valore);
                    }
                    else {
                        export.vettdc.put(param, valore);
                    }
                }
                rs_coordi.next();
            }

        }
        catch (SQLException e) {
            Globs.gest_errore(context, e, true, false);
        }
    }
    
}

// Cancel-button listener bound to one task. It detaches itself, asks for confirmation with No as
// the default, and on Si sets the panel's cancel flag and the task's ret to RET_CANCEL.
class MyTask2CancelListener implements ActionListener {
	final MyTask task;
	  private final MyProgressPanel progress;
	  private final Component context;
	 

	MyTask2CancelListener(MyTask task, MyProgressPanel progress, Component context) {
		this.task = task;
	    this.progress = progress;
	    this.context = context;
	}

	  @Override
	  public void actionPerformed(ActionEvent ae) {
        if (progress.isCancel())
          return;
        // rimuove Actionlistener
        progress.btn_annulla.removeActionListener(this);
        Object[] opt = {"    Si    ", "    No    "};
        int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
        if (retmsg != 0)
          return;
        // setta progress.annulla
        progress.setCancel(true);
        task.ret = Globs.RET_CANCEL;
	  }
}
		
		// Scheduling returns at once and the progress init below runs right after it;
		// doInBackground later sets the maximum to the row count.
		MyTask taskprint = new MyTask(context,gl,coordi_code, coordi_appl, progress, valrows, conn);
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				taskprint.execute();
			}
		});
		
		if (progress != null) progress.init(0, 100, 0, false);
	}
	
	/**
	* Esegue la query con i parametri indicati e restituisce il ResultSet
	* posizionato sul primo record, o null se non ci sono record
	*/
	private static ResultSet selectFirst(Connection conn,Component context,String query,String... params) {
		
		try {
			PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// Parameters are bound as strings in order, so numeric keys have to be written into
			// the query text, as findAnacapDocPrint does for numint.
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				// Closing the returned set also closes its statement; an empty result closes both
				// and returns null.
				ps.closeOnCompletion();
				return rs;
			}
			rs.close();
			ps.close();
			return null;
		} catch (SQLException e) {
			Globs.gest_errore(context,e,true,false);
			return null;
		}
	}



	/**
	 * Runs one parameterised update, binding each value with setObject in order. Returns true on
	 * success and false on any SQLException, and closes the statement either way. The affected row
	 * count is not checked, so an update that matches nothing still returns true.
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
	 * Closes the result set when it is not null, reporting any error on the console.
	 */
	private static void chiudiResultSet(ResultSet rs) {
		try {
			if (rs != null) rs.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the selected rows and the layout. When both are present it schedules a print worker
	 * on the event thread and returns it; otherwise it shows a message and returns null.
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
			String ret = Globs.RET_OK;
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

/**
 * chiede conferma all'annullamento e segnala l'annullamento al task
 */
class MyTask3CancelListener implements ActionListener {
    final MyTask task;
    private final MyProgressPanel progress;
    private final Component context;
    
    MyTask3CancelListener(MyTask task, MyProgressPanel progress, Component context){
        this.task = task;
        this.progress = progress;
        this.context = context;
    }
       
    @Override
    public void actionPerformed(ActionEvent e) {
        if (progress.isCancel()) {
            return;
        }
        // Detaching first makes the listener act once. The default button is No, and only Si marks
        // the panel and the task as cancelled.
        progress.btn_annulla.removeActionListener(this);
        Object[] opt = {"    Si    ", "    No    "};
        int retmsg = Globs.optbox(context, 
                                   "Attenzione", 
                                    "Confermi l'annullamento dell'operazione?",
                                    JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null,
                                    opt, opt[1]);
        if (retmsg != JOptionPane.YES_OPTION) {
            return;
        }
        progress.setCancel(true);
        task.ret = Globs.RET_CANCEL;
    }

}

		// A layout is required only when rows are present. An empty or null list shows the
		// row-selection warning and returns null.
		if (valrows != null && ! valrows.isEmpty()) {
			if (Globs.checkNullEmpty(coordi_code)) {
				Globs.mexbox(context, "Stampa Etichette", 
											  "Selezionare un layout di stampa!",
											  JOptionPane.WARNING_MESSAGE);
				return null;
			}
			// The worker gets the same arguments, including printmode. It is returned after
			// scheduling so the caller holds the running SwingWorker.
			final PrintTask taskprint = new PrintTask(progress,
										conn, context, gl, 
										coordi_code, 
										coordi_appl, 
										printmode, valrows);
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
	 * Deletes the cutting movements of one animal: all of them, or one progmov when sezvalues
	 * gives a non-default value. It resets the animal's cutting date and cut-head count. When the
	 * species has a cutting load document it rebuilds the stock of every cutting date the animal
	 * had. The species, code, year and internal-number keys are required.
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
			// The dates are collected before the delete, because afterwards the rows that name
			// them are gone. Each distinct species and cutting date is kept once.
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
						currkey = rs.getString("macmovsez_specie") + "-" + rs.getString("macmovsez_dtsez");
						trovato = -1;
						// Duplicates are detected by a linear search on keyfind, ignoring case.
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
			// A non-default progmov narrows the delete to that one movement; otherwise every
			// cutting of the animal is removed.
			if (sezvalues.containsKey("macmovsez_progmov") && ! sezvalues.getInt("macmovsez_progmov").equals(Globs.DEF_INT)) {
				tab_mov.where.put("macmovsez_progmov", sezvalues.getInt("macmovsez_progmov"));
			}
			if (! tab_mov.delete()) {
				Globs.mexbox(context, "Errore", "Errore cancellazione movimenti di sezionamento!", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// The animal's cutting date and head count go back to their defaults. A failure is
			// shown but does not change the result.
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
				// For each collected date the day's stock document is recomputed and cleared, then
				// scrivi_magsez rewrites it from the cuttings that remain, so other animals cut
				// that day stay in stock. The document number is the day of the year, so 10
				// February gives 41, and the group is SEZING- plus the species.
				for(int num=0;num<vett_tmpmag.size();num++) {
					tmprow = vett_tmpmag.get(num);
					if (tmprow != null) {
						c = Globs.chartocalendar(tmprow.getDateDB("macmovsez_dtsez"));
						tesdoc = new MyHashMap();
						tesdoc.put("tesdoc_code", macspecie.getString("macspecie_movcapidocsez"));
						tesdoc.put("tesdoc_date", tmprow.getDateDB("macmovsez_dtsez"));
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
			ret = false;
		}
	    // The result comes from the last stock write, stays true if no dates were collected, and
	    // is false after an exception.
	    return ret;
	}
	
	/**
	 * Creates cutting movements for one animal. For each of the ten section slots with an article
	 * code that is selected, it writes one movement per piece, numbered after the animal's highest
	 * progmov. It then adds the cut heads to the animal and rebuilds the day's stock with
	 * scrivi_magsez. Auto-commit is off from the first insert; finally commits when the last
	 * insert succeeded and nothing threw, and rolls back otherwise.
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
			// progmov ends as the animal's highest existing value across all dates, so new numbers
			// never repeat for that animal.
			if (rs != null) { 
				while(! rs.isAfterLast()) {
					if (rs.getInt("macmovsez_progmov") > progmov) progmov = rs.getInt("macmovsez_progmov");
					rs.next();
				}
				rs.close();
			}

			Database.setCommit(conn, false);

			// The lot defaults to the slaughter lot and the head count to the animal's; a
			// non-empty value in vettsez overrides each.
			lotsez = vettrow.getString("anacap_lotmac");
			if (vettsez.containsKey("macsezioni_lotsez") && ! Globs.checkNullEmpty(vettsez.getString("macsezioni_lotsez"))) lotsez = vettsez.getString("macsezioni_lotsez");

			numcapi = vettrow.getInt("anacap_numcapi");
			if (vettsez.containsKey("macsezioni_numcapi") && ! vettsez.getInt("macsezioni_numcapi").equals(Globs.DEF_INT)) numcapi = vettsez.getInt("macsezioni_numcapi");
			
			for(numsez=1;numsez<=10;numsez++) {
				if (! Globs.checkNullEmpty(vettsez.getString("macsezioni_sezcode_" + numsez)) && vettsez.getBoolean("macsezioni_sezsel_" + numsez)) {

					dtscaden = Globs.DEF_DATE;
					anapro = DatabaseActions.getMyHashMapFromRS(Anapro.findrecord(conn, vettsez.getString("macsezioni_sezcode_" + numsez)), true);
					// The expiry date is the slaughter day at midnight plus anapro_giominscad
					// days; slaughter on 3 May with 7 days gives 10 May. Without either value it
					// stays Globs.DEF_DATE.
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

					// Pieces per slot are numcapi, or numcapi times macsezioni_sezpezz when that
					// is above 1. For example 2 heads with 3 pieces per head give 6 movements of
					// one piece each.
					pezzxcapo = numcapi;
					if (vettsez.getInt("macsezioni_sezpezz_" + numsez).compareTo(1) > 0) pezzxcapo = (numcapi * vettsez.getInt("macsezioni_sezpezz_" + numsez));
					for(numpez=1;numpez<=pezzxcapo;numpez++) {
						tab_mov.values.put("macmovsez_specie", vettrow.getString("anacap_specie"));
						tab_mov.values.put("macmovsez_codcapo", vettrow.getString("anacap_codcapo"));
						tab_mov.values.put("macmovsez_anno", vettrow.getString("anacap_anno"));
						tab_mov.values.put("macmovsez_numint", vettrow.getInt("anacap_numint"));
						tab_mov.values.put("macmovsez_dtsez", dtoper);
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
						tab_mov.where.put("macmovsez_specie", tab_mov.values.getString("macmovsez_specie"));
						tab_mov.where.put("macmovsez_codcapo", tab_mov.values.getString("macmovsez_codcapo"));
						tab_mov.where.put("macmovsez_anno", tab_mov.values.getString("macmovsez_anno"));
						tab_mov.where.put("macmovsez_numint", tab_mov.values.getInt("macmovsez_numint"));
						tab_mov.where.put("macmovsez_dtsez", tab_mov.values.getDateDB("macmovsez_dtsez"));
						tab_mov.where.put("macmovsez_progmov", tab_mov.values.getInt("macmovsez_progmov"));
						// ret keeps only the result of the most recent insert, and that value
						// decides the commit in finally.
						ret = tab_mov.insert(Globs.DB_ALL);
					}
				}
			}

			strcapo = "Codice capo: " + vettrow.getString("anacap_specie") + " - " +
										vettrow.getString("anacap_codcapo") + " - " +
										vettrow.getString("anacap_anno") + " - " +
										vettrow.getInt("anacap_numint");

			// The update sets anacap_dtsez only while it still holds the default date. It adds
			// numcapi to the cut-head count only while that count is below anacap_numcapi, so an
			// animal already fully cut is not counted again.
			query = "UPDATE anacap SET " + "anacap_dtsez" + " = CASE WHEN anacap_dtsez = '" + Globs.DEF_DATE + "' THEN ? ELSE " + "anacap_dtsez" + " END" + 
							  "," + "anacap_numcapisez" + " = " + "anacap_numcapisez" + " + " + numcapi +
						 " WHERE " + "anacap_specie" + " = ?" +
						   " AND " + "anacap_codcapo" + " = ?" +
						   " AND " + "anacap_anno" + " = ?" +
						   " AND " + "anacap_numint" + " = ?" +
						   " AND " + "anacap_numcapisez" + " < " + "anacap_numcapi";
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
			// The stock rebuild runs on the same connection inside the open transaction; its
			// result does not change the returned value.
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


    /**
     * Executes the statement and returns its set on the first row, or closes an empty set and
     * returns null. The statement stays open and the caller must close it.
     */
    private static ResultSet primaRiga(PreparedStatement ps) throws SQLException {
    	ResultSet rs = ps.executeQuery();
    	if (rs.next()) {
    		return rs;
    	}
    	rs.close();
    	return null;
    }

    /**
     * Rebuilds a species' cutting load document for one day when macspecie_movcapidocsez is set.
     * All cuttings of that day are grouped by category, article and lot, summing pieces and
     * quantities. The day's document is recomputed and cleared, then one warehouse row per group
     * is written and the day's cuttings get the document reference. An unknown article is reported
     * and skipped, and a failed warehouse write stops the loop.
     */
    public static boolean scrivi_magsez(Connection conn, Component context, Gest_Lancio gl, MyHashMap sezvalues){
    	boolean ret = true;
    	MyHashMap macspecie = null;
    	String query = null;
    	String where = Globs.DEF_STRING;

    	try {
    		macspecie = DatabaseActions.getMyHashMapFromRS(Macspecie.findrecord(conn, sezvalues.getString("macmovsez_specie")));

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

	    		PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    		ps.setString(1, sezvalues.getString("macmovsez_specie"));
	    		ps.setString(2, sezvalues.getDateDB("macmovsez_dtsez"));

	    		rs = primaRiga(ps);

	    		if (rs != null){
	    			tmpvett = new ArrayList<MyHashMap>();

	    			while (!rs.isAfterLast()) {
	    				trovato = -1;

	    				// Grouping key example: category BOV4, article 100 and lot L1 give
	    				// BOV4-100-L1. The comparison ignores case.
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
	    					tmprow.put("maccatspe_movcapidepsez", rs.getString("maccatspe_movcapidepsez"));
	    					tmprow.put("macmovsez_numpezzi", rs.getDouble("macmovsez_numpezzi"));
	    					tmprow.put("macmovsez_quantita", rs.getDouble("macmovsez_quantita"));

	    					tmpvett.add(tmprow);
	    				} else {
	    					tmprow = tmpvett.get(trovato);

	    					// Pieces are summed as an integer and quantity is rounded to three
	    					// decimals, so 1.2344 plus 2.0 gives 3.234.
	    					tmprow.put("macmovsez_numpezzi", (int) (tmprow.getDouble("macmovsez_numpezzi")+rs.getDouble("macmovsez_numpezzi")));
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
	    			// The day of the year as number and SEZING- plus species as group give one
	    			// document per species and day, the same key that annulla_macmovsez uses.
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

	    			ret = Gest_Mag.annulla_magazzino(conn, context, gl.applic, movmag, true);

	    			Gest_Mag gestmag = new Gest_Mag(conn, context, gl, tesdoc.getString("tesdoc_code"));

	    			for (int num = 0; num < tmpvett.size(); num++) {
	    				tmprow = tmpvett.get(num);

	    				if (tmprow != null){
	    					ResultSet anapro = null;

	    					try {
		    					anapro = Anapro.findrecord(conn, tmprow.getString("macmovsez_codepro"));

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
		    					// The deposit comes from the category's maccatspe_movcapidepsez
		    					// only when it is set. Quantity, net and gross weight all take the
		    					// summed quantity, and pieces and packages take the summed pieces.
		    					if (!Globs.checkNullEmpty(tmprow.getString("maccatspe_movcapidepsez"))) movmag_row.put("movmag_codedep", tmprow.getString("maccatspe_movcapidepsez"));
		    					movmag_row.put("movmag_quantita", tmprow.getDouble("macmovsez_quantita"));
		    					movmag_row.put("movmag_pesonetto", tmprow.getDouble("macmovsez_quantita"));
		    					movmag_row.put("movmag_pesolordo", tmprow.getDouble("macmovsez_quantita"));
		    					movmag_row.put("movmag_numpezzi", tmprow.getDouble("macmovsez_numpezzi"));
		    					movmag_row.put("movmag_numcolli", tmprow.getDouble("macmovsez_numpezzi"));

		    					// scrivi_magazzino runs after each row is added to the same
		    					// Gest_Mag instance.
		    					gestmag.add_movmag_row(false, null, 0, anapro, movmag_row);
		    					ret = gestmag.scrivi_magazzino(conn, context, gl.applic, tesdoc, false, true);

		    					if (ret) { // Ho scritto tutto ora aggiorno la tabella dei movimenti di sezionamento
		    						// After each successful write, every cutting of the species on
		    						// that day gets the document reference, not only the rows of
		    						// this group.
		    						tab_mov = new DatabaseActions(context, conn, "macmovsez", gl.applic, false, false, false);

		    						tab_mov.values.put("macmovsez_sez_doccode", tesdoc.getString("tesdoc_code"));
		    						tab_mov.values.put("macmovsez_sez_docdate", tesdoc.getDateDB("tesdoc_date"));
		    						tab_mov.values.put("macmovsez_sez_docnum", tesdoc.getInt("tesdoc_num"));
		    						tab_mov.values.put("macmovsez_sez_docgroup", tesdoc.getString("tesdoc_group"));

		    						tab_mov.where.put("macmovsez_specie", sezvalues.getString("macmovsez_specie"));
				    				tab_mov.where.put("macmovsez_dtsez", sezvalues.getDateDB("macmovsez_dtsez"));

				    				tab_mov.update();
		    					} else {
		    						break;
		    					}
	    					} catch (Exception e) {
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

    /**
     * Deletes one packaging movement, identified by article, date and progressive, and frees the
     * cuttings it used by clearing their macmovsez_cnf_ fields. It then rebuilds that date's
     * packaging stock through scrivi_magcnf. The species comes from one cutting linked to the
     * packaging, so a packaging with no linked cutting is refused before anything is deleted.
     */
    public static boolean annulla_macmovcnf(Connection conn, Component context, Gest_Lancio gl, MyHashMap cnfvalues){
    	boolean ret = true;
    	MyHashMap vettsez = null;
		String query_sez = "";
		DatabaseActions tab_mov = null;
		DatabaseActions tab_sez = null;

    	if ((cnfvalues == null) || (cnfvalues.isEmpty())) {
    		Globs.mexbox(context, "Errore", "Chiavi di ricerca non valide, impossibile cancellare i movimenti di confezionamento!", JOptionPane.ERROR_MESSAGE);
			return false;
		}

    	if ((!cnfvalues.containsKey("macmovcnf_codepro")) || (!cnfvalues.containsKey("macmovcnf_datecnf")) || (!cnfvalues.containsKey("macmovcnf_progcnf"))){
    		Globs.mexbox(context, "Errore", "Chiavi di ricerca non valide, impossibile cancellare i movimenti di confezionamento!", JOptionPane.ERROR_MESSAGE);
			return false;
    	}

    	try {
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

			tab_sez.where.put("macmovsez_cnf_code", cnfvalues.getString("macmovcnf_codepro"));
			tab_sez.where.put("macmovsez_cnf_date", cnfvalues.getDateDB("macmovcnf_datecnf"));
			tab_sez.where.put("macmovsez_cnf_prog", cnfvalues.getInt("macmovcnf_progcnf"));

    		if (!tab_sez.update()) {
    			Globs.mexbox(context, "Errore", "Errore pulizia estremi confezione su movimenti di sezionamento!", JOptionPane.ERROR_MESSAGE);
    			return false;
    		}

    		// scrivi_magcnf reads the species and date under macmovsez_ keys, so they are added to
    		// the caller's own map before the call. The result of scrivi_magcnf is not used.
    		cnfvalues.put("macmovsez_specie", vettsez.getString("macmovsez_specie"));
    		cnfvalues.put("macmovsez_cnf_date", cnfvalues.getDateDB("macmovcnf_datecnf"));
    		scrivi_magcnf(conn, context, gl, cnfvalues);
		} catch (Exception e) {
			Globs.gest_errore(context,e,true,true);
			ret = false;
		}

    	return ret;
    }


	/**
	 * Makes up to macconfez_numconf packages of the article in vettcnf on dtoper. For each of the
	 * ten section codes of its Macconfez definition, a package takes the required number of free
	 * cuttings from the last four months, oldest first. Each package is inserted with the next
	 * progressive for that article and date, and the cuttings it used are marked with that key.
	 * After the commit, scrivi_magcnf rebuilds the packaging stock for the species of the first
	 * cutting used.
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
							// Cuttings are read again for every package. Cuttings marked for an
							// earlier package in this transaction now carry a packaging date and
							// no longer match the free-cutting filter.
							ArrayList<MyHashMap> vettsez_tmp = getSezioniDaConfez(conn, context, gl, macconfez, dtoper, macconfez.getString("macconfez_sezcode_"+numsezcnf));
							// Without enough free sections of a code the confection cannot be
							// completed, so no further confection is made.
							if (vettsez_tmp == null || vettsez_tmp.size() < macconfez.getInt("macconfez_sezqta_"+numsezcnf)) {
								vettsez_cnf = null;
								break;
							}
							if (vettsez_tmp != null) {
								if (vettsez_cnf == null) {
									vettsez_cnf = new ArrayList<>();
								}
								// The first sezqta cuttings of the list are taken. For example 2
								// of article A and 1 of B use three cuttings, giving conf_pez 3
								// and conf_qta as the sum of their quantities.
								for (numsez = 0; numsez < macconfez.getInt("macconfez_sezqta_"+numsezcnf); numsez++) {
									// The species of the first cutting used in the run is later
									// passed to the stock rebuild.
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
					if (vettsez_cnf == null) break;
					//
					// aggiungi il movimento combinato delle sezioni
					tab_mov.values.put("macmovcnf_codepro", vettcnf.getString("macmovcnf_codepro"));
					tab_mov.values.put("macmovcnf_datecnf", dtoper);
					// Each package counts as one piece; macmovcnf_pezzconf holds the number of
					// cuttings and the lot comes from vettcnf.
					tab_mov.values.put("macmovcnf_progcnf", ++progmov);
					tab_mov.values.put("macmovcnf_lotcnf", vettcnf.getString("macconfez_lotconf"));
					tab_mov.values.put("macmovcnf_quantita", conf_qta);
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
						// Only after a successful insert are the cuttings marked. Each update is
						// keyed on species, animal, cutting date and progmov, so it touches a
						// single cutting.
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
				// The packages are committed before the stock rebuild, and the rebuild's result is
				// not checked.
				Database.setCommit(conn, true);
				
				// genera la contabilità di magazzino ==================================================================
				MyHashMap cnfvalues = new MyHashMap();
				cnfvalues.put("macmovsez_specie", specie);
				cnfvalues.put("macmovsez_cnf_date", dtoper);
				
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
            	// If auto-commit is still off, the open transaction is committed on success or
            	// rolled back on failure.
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
	
	/**
	 * Returns the free cuttings of one article for packaging. They must be cut in the four months
	 * before datecnf, not shipped (default evasion date) and not packaged (default packaging
	 * date). They are ordered by cutting date and animal so the oldest come first. The OR group
	 * over the definition's section codes also requires the article to belong to it. Returns null
	 * when there are no codes, no rows or a query error.
	 */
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
		calprec.add(Calendar.MONTH, -4);
        String dateprec = Globs.calendartochar(calprec, Globs.DATE_DBS, Globs.TYPE_DATE);
		
		ArrayList<Object> params = new ArrayList<>();
		where = where.concat(" @AND macmovsez_dtsez >= ?");
		params.add(dateprec);
		where = where.concat(" @AND macmovsez_codepro = ?");
		params.add(codepro);
		where = where.concat(" @AND macmovsez_evas_docdate = ?");
		params.add(Globs.DEF_DATE);
		where = where.concat(" @AND macmovsez_cnf_date = ?");
		params.add(Globs.DEF_DATE);
		
		String where_sez = Globs.DEF_STRING;
		for (int numsez = 1; numsez <= 10; numsez++) {
			if (!Globs.checkNullEmpty(macconfez.getString("macconfez_sezcode_"+numsez))) {
				where_sez = where_sez.concat(" @OR macmovsez_codepro = ?");
				params.add(macconfez.getString("macconfez_sezcode_"+numsez));
			}
		}
		if (where_sez.isEmpty()) {
			return vettsez;
		}
		// The OR chain becomes a bracketed group, so codes A and B give @AND ( macmovsez_codepro =
		// ? OR macmovsez_codepro = ?).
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
			PreparedStatement ps = conn.prepareStatement(query_sez, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			ResultSet rs = ps.executeQuery();
			if (rs.first()) {
				// rs.first() places the set on its first row before it is copied into the list.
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


    /**
     * Rebuilds a species' two stock documents for a packaging date. With
     * macspecie_movcapidocsezusc set, cuttings of that date are grouped by category, article and
     * lot into an unloading document, group SEZUSC- plus species. With macspecie_movcapidoccnf
     * set, all packaging movements of the date are grouped by article and lot into a load
     * document, group CNFING- plus day of year. Both use the day of the year as number, clear the
     * document, write a row per group and stamp the sources. A missing species returns true.
     */
    public static boolean scrivi_magcnf(Connection conn,
            Component context,
            Gest_Lancio gl,
            MyHashMap cnfvalues) {

        boolean ret = true;
        try {

            ret = true;
            MyHashMap macspecie = DatabaseActions.getMyHashMapFromRS(Macspecie.findrecord(conn, cnfvalues.getString("macmovsez_specie")));
            if (macspecie == null)
                return ret;

            if (!macspecie.getString("macspecie_movcapidocsezusc").isEmpty()) {

                ResultSet rs = null;
                ArrayList<MyHashMap> tmpvett = null;

                String where = Globs.DEF_STRING;
                where = where.concat(" @AND macmovsez_specie = ?");
                where = where.concat(" @AND macmovsez_cnf_date = ?");
                where = where.replaceFirst("@AND", "WHERE");
                where = where.replaceAll("@AND", "AND");
                String query = "SELECT * FROM macmovsez" +
                        " LEFT JOIN anacap ON anacap_specie = macmovsez_specie AND anacap_codcapo = macmovsez_codcapo AND anacap_anno = macmovsez_anno AND anacap_numint = macmovsez_numint" +
                        " LEFT JOIN maccatspe ON maccatspe_codespecie = anacap_specie AND maccatspe_codecatspe = anacap_catspec" +
                        " LEFT JOIN anapro ON anapro_code = macmovsez_codepro" +
                        where +
                        " ORDER BY " + "macmovsez_codepro" + "," + "macmovsez_lotsez";

                PreparedStatement ps = conn.prepareStatement(query);
                ps.setString(1, cnfvalues.getString("macmovsez_specie"));
                ps.setString(2, cnfvalues.getDateDB("macmovsez_cnf_date"));
                rs = ps.executeQuery();
                if (rs != null) {

                    // Groups the rows by category, article and lot, summing pieces and quantity
                    tmpvett = new ArrayList<MyHashMap>();
                    while (rs.next()) {
                        String currkey = rs.getString("maccatspe_codecatspe") + "-" + rs.getString("macmovsez_codepro") + "-" + rs.getString("macmovsez_lotsez");

                        MyHashMap tmprow = null;
                        int trovato = -1;
                        for (int tmp = 0; tmp < tmpvett.size(); ++tmp) {
                            tmprow = tmpvett.get(tmp);
                            if (tmprow != null &&
                                    currkey.equalsIgnoreCase(tmprow.getString("keyfind"))) {
                                trovato = tmp;
                                break;
                            }
                        }

                        tmprow = null;
                        if (trovato == -1) {
                            tmprow = new MyHashMap();
                            tmprow.put("keyfind", currkey);
                            tmprow.put("macmovsez_specie", rs.getString("macmovsez_specie"));
                            tmprow.put("maccatspe_codecatspe", rs.getString("maccatspe_codecatspe"));
                            tmprow.put("macmovsez_codepro", rs.getString("macmovsez_codepro"));
                            tmprow.put("macmovsez_lotsez", rs.getString("macmovsez_lotsez"));
                            tmprow.put("macmovsez_dtscaden", rs.getString("macmovsez_dtscaden"));
                            tmprow.put("maccatspe_movcapidepsez", rs.getString("maccatspe_movcapidepsez"));
                            tmprow.put("macmovsez_numpezzi", rs.getDouble("macmovsez_numpezzi"));
                            tmprow.put("macmovsez_quantita", rs.getDouble("macmovsez_quantita"));
                            tmpvett.add(tmprow);
                        } else {
                            tmprow = tmpvett.get(trovato);
                            tmprow.put("macmovsez_numpezzi", (int) (tmprow.getDouble("macmovsez_numpezzi") + rs.getDouble("macmovsez_numpezzi")));
                            tmprow.put("macmovsez_quantita", Globs.DoubleRound(tmprow.getDouble("macmovsez_quantita") + rs.getDouble("macmovsez_quantita"), 3));
                            tmpvett.set(trovato, tmprow);
                        }
                    }
                    rs.close();
                }
                ps.close();

                // A packaging date of 10 February gives document number 41.
                Calendar c = Globs.chartocalendar(cnfvalues.getDateDB("macmovsez_cnf_date"));
                MyHashMap tesdoc = new MyHashMap();
                tesdoc.put("tesdoc_code", macspecie.getString("macspecie_movcapidocsezusc"));
                tesdoc.put("tesdoc_date", cnfvalues.getDateDB("macmovsez_cnf_date"));
                tesdoc.put("tesdoc_num", c.get(Calendar.DAY_OF_YEAR));
                tesdoc.put("tesdoc_group", "SEZUSC-" + cnfvalues.getString("macmovsez_specie"));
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

                ret = Gest_Mag.annulla_magazzino(conn, context, gl.applic, movmag, true);

                if (tmpvett != null && tmpvett.size() > 0) {
                    Gest_Mag gestmag = new Gest_Mag(conn, context, gl, tesdoc.getString("tesdoc_code"));

                    for (int num = 0; num < tmpvett.size(); ++num) {
                        MyHashMap tmprow = tmpvett.get(num);

                        if (tmprow != null) {
                            ResultSet anapro = null;
                            try {
                                anapro = Anapro.findrecord(conn, tmprow.getString("macmovsez_codepro"));
                                if (anapro == null) {
                                    Globs.mexbox(context, "Errore", "Errore codice articolo \"" + tmprow.getString("macmovsez_codepro") + "\" non trovato o non valido!", JOptionPane.ERROR_MESSAGE);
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
                                if (!Globs.checkNullEmpty(tmprow.getString("maccatspe_movcapidepsez")))
                                    movmag_row.put("movmag_codedep", tmprow.getString("maccatspe_movcapidepsez"));

                                movmag_row.put("movmag_quantita", tmprow.getDouble("macmovsez_quantita"));
                                movmag_row.put("movmag_pesonetto", tmprow.getDouble("macmovsez_quantita"));
                                movmag_row.put("movmag_pesolordo", tmprow.getDouble("macmovsez_quantita"));
                                movmag_row.put("movmag_numpezzi", tmprow.getDouble("macmovsez_numpezzi"));
                                movmag_row.put("movmag_numcolli", tmprow.getDouble("macmovsez_numpezzi"));

                                gestmag.add_movmag_row(false, null, 0, anapro, movmag_row);

                                ret = gestmag.scrivi_magazzino(conn, context, gl.applic, tesdoc, false, true);
                                if (ret) {
                                    DatabaseActions tab_sez = new DatabaseActions(context, conn, "macmovsez", gl.applic, false, false, false);
                                    tab_sez.values.put("macmovsez_sez_doccode", tesdoc.getString("tesdoc_code"));
                                    tab_sez.values.put("macmovsez_sez_docdate", tesdoc.getDateDB("tesdoc_date"));
                                    tab_sez.values.put("macmovsez_sez_docnum", tesdoc.getInt("tesdoc_num"));
                                    tab_sez.values.put("macmovsez_sez_docgroup", tesdoc.getString("tesdoc_group"));
                                    // The reference goes to every cutting of the species whose
                                    // cutting date equals the packaging date.
                                    tab_sez.where.put("macmovsez_specie", cnfvalues.getString("macmovsez_specie"));
                                    tab_sez.where.put("macmovsez_dtsez", cnfvalues.getDateDB("macmovsez_cnf_date"));
                                    tab_sez.update();
                                } else {
                                    // A failed warehouse write ends the whole method with false,
                                    // so the packaging document below is not processed.
                                    return ret;
                                }
                            } catch (Exception e) {
                                Globs.gest_errore(context, e, true, false);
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

            if (!macspecie.getString("macspecie_movcapidoccnf").isEmpty()) {
                ResultSet rs = null;
                ArrayList<MyHashMap> tmpvett = null;

                String where = Globs.DEF_STRING;
                where = where.concat(" @AND macmovcnf_datecnf = ?");
                where = where.replaceFirst("@AND", "WHERE");
                where = where.replaceAll("@AND", "AND");
                String query = "SELECT * FROM macmovcnf" +
                        " LEFT JOIN anapro ON anapro_code = macmovcnf_codepro" +
                        where +
                        " ORDER BY " + "macmovcnf_codepro" + "," + "macmovcnf_lotcnf";

                PreparedStatement ps = conn.prepareStatement(query);
                ps.setString(1, cnfvalues.getDateDB("macmovsez_cnf_date"));
                rs = ps.executeQuery();
                if (rs != null) {

                    // Groups the rows by article and lot, summing pieces and quantity
                    tmpvett = new ArrayList<MyHashMap>();
                    while (rs.next()) {
                        // Packaging groups ignore species because the query filters only on the
                        // date.
                        String currkey = rs.getString("macmovcnf_codepro") + "-" + rs.getString("macmovcnf_lotcnf");

                        MyHashMap tmprow = null;
                        int trovato = -1;
                        for (int tmp = 0; tmp < tmpvett.size(); ++tmp) {
                            tmprow = tmpvett.get(tmp);
                            if (tmprow != null &&
                                    currkey.equalsIgnoreCase(tmprow.getString("keyfind"))) {
                                trovato = tmp;
                                break;
                            }
                        }

                        tmprow = null;
                        if (trovato == -1) {
                            tmprow = new MyHashMap();
                            tmprow.put("keyfind", currkey);
                            tmprow.put("macmovcnf_codepro", rs.getString("macmovcnf_codepro"));
                            tmprow.put("macmovcnf_lotcnf", rs.getString("macmovcnf_lotcnf"));
                            tmprow.put("macmovcnf_numpezzi", rs.getDouble("macmovcnf_numpezzi"));
                            tmprow.put("macmovcnf_quantita", rs.getDouble("macmovcnf_quantita"));
                            tmpvett.add(tmprow);
                        } else {
                            tmprow = tmpvett.get(trovato);
                            tmprow.put("macmovcnf_numpezzi", (int) (tmprow.getDouble("macmovcnf_numpezzi") + rs.getDouble("macmovcnf_numpezzi")));
                            tmprow.put("macmovcnf_quantita", Globs.DoubleRound(tmprow.getDouble("macmovcnf_quantita") + rs.getDouble("macmovcnf_quantita"), 3));
                            tmpvett.set(trovato, tmprow);
                        }
                    }
                    rs.close();
                }
                ps.close();

                Calendar c = Globs.chartocalendar(cnfvalues.getDateDB("macmovsez_cnf_date"));
                MyHashMap tesdoc = new MyHashMap();
                tesdoc.put("tesdoc_code", macspecie.getString("macspecie_movcapidoccnf"));
                tesdoc.put("tesdoc_date", cnfvalues.getDateDB("macmovsez_cnf_date"));
                tesdoc.put("tesdoc_num", c.get(Calendar.DAY_OF_YEAR));
                tesdoc.put("tesdoc_group", "CNFING-" + c.get(Calendar.DAY_OF_YEAR));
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

                ret = Gest_Mag.annulla_magazzino(conn, context, gl.applic, movmag, true);

                if (tmpvett != null && tmpvett.size() > 0) {
                    Gest_Mag gestmag = new Gest_Mag(conn, context, gl, tesdoc.getString("tesdoc_code"));

                    for (int num = 0; num < tmpvett.size(); ++num) {
                        MyHashMap tmprow = tmpvett.get(num);

                        if (tmprow != null) {
                            ResultSet anapro = null;
                            try {
                                anapro = Anapro.findrecord(conn, tmprow.getString("macmovcnf_codepro"));
                                if (anapro == null) {
                                    Globs.mexbox(context, "Errore", "Errore codice articolo \"" + tmprow.getString("macmovcnf_codepro") + "\" non trovato o non valido!", JOptionPane.ERROR_MESSAGE);
                                    continue;
                                }

                                MyHashMap movmag_row = new MyHashMap();
                                movmag_row.put("movmag_code", tesdoc.getString("tesdoc_code"));
                                movmag_row.put("movmag_date", tesdoc.getDateDB("tesdoc_date"));
                                movmag_row.put("movmag_num", tesdoc.getInt("tesdoc_num"));
                                movmag_row.put("movmag_group", tesdoc.getString("tesdoc_group"));
                                movmag_row.put("movmag_typesogg", tesdoc.getInt("tesdoc_typesogg"));
                                movmag_row.put("movmag_cliforcode", tesdoc.getInt("tesdoc_cliforcode"));
                                movmag_row.put("movmag_numlotto", tmprow.getString("macmovcnf_lotcnf"));
                                movmag_row.put("movmag_dtscadenza", tmprow.getDateDB("macmovcnf_dtscaden"));

                                movmag_row.put("movmag_quantita", tmprow.getDouble("macmovcnf_quantita"));
                                movmag_row.put("movmag_pesonetto", tmprow.getDouble("macmovcnf_quantita"));
                                movmag_row.put("movmag_pesolordo", tmprow.getDouble("macmovcnf_quantita"));
                                movmag_row.put("movmag_numpezzi", tmprow.getDouble("macmovcnf_numpezzi"));
                                movmag_row.put("movmag_numcolli", tmprow.getDouble("macmovcnf_numpezzi"));

                                gestmag.add_movmag_row(false, null, 0, anapro, movmag_row);

                                ret = gestmag.scrivi_magazzino(conn, context, gl.applic, tesdoc, false, true);
                                if (ret) {
                                    DatabaseActions tab_cnf = new DatabaseActions(context, conn, "macmovcnf", gl.applic, false, false, false);
                                    tab_cnf.values.put("macmovcnf_cnf_doccode", tesdoc.getString("tesdoc_code"));
                                    tab_cnf.values.put("macmovcnf_cnf_docdate", tesdoc.getDateDB("tesdoc_date"));
                                    tab_cnf.values.put("macmovcnf_cnf_docnum", tesdoc.getInt("tesdoc_num"));
                                    tab_cnf.values.put("macmovcnf_cnf_docgroup", tesdoc.getString("tesdoc_group"));
                                    // The load reference is written on every packaging movement of
                                    // that date.
                                    tab_cnf.where.put("macmovcnf_datecnf", cnfvalues.getDateDB("macmovsez_cnf_date"));
                                    tab_cnf.update();
                                } else {
                                    return ret;
                                }
                            } catch (Exception e) {
                                Globs.gest_errore(context, e, true, false);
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
            Globs.gest_errore(context, e, true, true);
        }

        return ret;
    }



	/**
	 * Links cuttings and packages to a shipping document. It first clears the shipping reference
	 * from every cutting and package that points at dockeys; with delete true it stops there.
	 * Otherwise each document row marks the cuttings or packages listed in vett_macmovsez or
	 * vett_macmovcnf. A goods row (typemov 0) with article, lot and pieces but no list is matched
	 * automatically against unshipped packages, then unpackaged cuttings. A failed update is shown
	 * and returns false.
	 */
	static public boolean scrivi_rifevas(Connection conn,Component context,Gest_Lancio gl,MyHashMap dockeys,ArrayList<MyHashMap> vett_movmag,boolean delete) {
		boolean ret=true;
		
		try {
			if (dockeys==null||dockeys.isEmpty()||
				!dockeys.containsKey("tesdoc_code") ||
				!dockeys.containsKey("tesdoc_date") ||
				!dockeys.containsKey("tesdoc_num")||
				!dockeys.containsKey("tesdoc_group")) {
				Globs.mexbox(context,"Errore","Chiavi documento non valide, impossibile impostare i riferimenti nei movimenti di sezionamento / confezionamento!",JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			DatabaseActions tab_sez = new DatabaseActions(context, conn, "macmovsez", gl.applic);
			tab_sez.values.put("macmovsez_evas_doccode", Globs.DEF_STRING);
			tab_sez.values.put("macmovsez_evas_docdate", Globs.DEF_DATE);
			tab_sez.values.put("macmovsez_evas_docnum", Globs.DEF_INT);
			tab_sez.values.put("macmovsez_evas_docgroup", Globs.DEF_STRING);
			tab_sez.where.put("macmovsez_evas_doccode", dockeys.getString("tesdoc_code"));
			tab_sez.where.put("macmovsez_evas_docdate", dockeys.getDateDB("tesdoc_date"));
			tab_sez.where.put("macmovsez_evas_docnum", dockeys.getInt("tesdoc_num"));
			tab_sez.where.put("macmovsez_evas_docgroup", dockeys.getString("tesdoc_group"));
			if (!tab_sez.update(false)) {
				Globs.mexbox(context,"Errore","Errore pulizia estremi documento di evasione su movimenti di sezionamento!",JOptionPane.ERROR_MESSAGE);
				return false;
			}
			DatabaseActions tab_cnf = new DatabaseActions(context, conn, "macmovcnf", gl.applic);
			tab_cnf.values.put("macmovcnf_evas_doccode", Globs.DEF_STRING);
			tab_cnf.values.put("macmovcnf_evas_docdate", Globs.DEF_DATE);
			tab_cnf.values.put("macmovcnf_evas_docnum", Globs.DEF_INT);
			tab_cnf.values.put("macmovcnf_evas_docgroup", Globs.DEF_STRING);
			tab_cnf.where.put("macmovcnf_evas_doccode", dockeys.getString("tesdoc_code"));
			tab_cnf.where.put("macmovcnf_evas_docdate", dockeys.getDateDB("tesdoc_date"));
			tab_cnf.where.put("macmovcnf_evas_docnum", dockeys.getInt("tesdoc_num"));
			tab_cnf.where.put("macmovcnf_evas_docgroup", dockeys.getString("tesdoc_group"));
			if (!tab_cnf.update(false)) {
				Globs.mexbox(context,"Errore","Errore pulizia estremi documento di evasione su movimenti di confezionamento!",JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if (delete) {return ret;}
			
			if (vett_movmag!=null && vett_movmag.size()>0) {
				
				for (int numrow=0;numrow<vett_movmag.size();numrow++) {
					MyHashMap row = vett_movmag.get(numrow);
					if (row!=null) {
						
						tab_sez = new DatabaseActions(context, conn, "macmovsez", gl.applic);
						tab_cnf = new DatabaseActions(context, conn, "macmovcnf", gl.applic);
						
						// An explicit list takes priority. Only entries still unshipped (default
						// evasion date) receive the document and row reference.
						if (row.containsKey("vett_macmovsez") && row.getArrayList("vett_macmovsez")!=null && row.getArrayList("vett_macmovsez").size()>0) {
							for (int numsez=0;numsez<row.getArrayList("vett_macmovsez").size();numsez++) {
								MyHashMap rowsez = (MyHashMap) row.getArrayList("vett_macmovsez").get(numsez);
								if (rowsez!=null) {
									tab_sez.values.put("macmovsez_evas_doccode", dockeys.getString("tesdoc_code"));
									tab_sez.values.put("macmovsez_evas_docdate", dockeys.getDateDB("tesdoc_date"));
									tab_sez.values.put("macmovsez_evas_docnum", dockeys.getInt("tesdoc_num"));
									tab_sez.values.put("macmovsez_evas_docgroup", dockeys.getString("tesdoc_group"));
									tab_sez.values.put("macmovsez_evas_docriga", row.getInt("movmag_riga"));
									tab_sez.where.put("macmovsez_specie", rowsez.getString("macmovsez_specie"));
									tab_sez.where.put("macmovsez_codcapo", rowsez.getString("macmovsez_codcapo"));
									tab_sez.where.put("macmovsez_anno", rowsez.getInt("macmovsez_anno"));
									tab_sez.where.put("macmovsez_numint", rowsez.getInt("macmovsez_numint"));
									tab_sez.where.put("macmovsez_dtsez", rowsez.getDateDB("macmovsez_dtsez"));
									tab_sez.where.put("macmovsez_progmov", rowsez.getInt("macmovsez_progmov"));
									tab_sez.where.put("macmovsez_evas_docdate", Globs.DEF_DATE);
									if (!tab_sez.update()) {
										Globs.mexbox(context,"Errore","Errore aggiornamento estremi documento di evasione su movimenti di sezionamento!",JOptionPane.ERROR_MESSAGE);
										return false;
									}
								}
							}
						} else if (row.containsKey("vett_macmovcnf") && row.getArrayList("vett_macmovcnf")!=null && row.getArrayList("vett_macmovcnf").size()>0) {
							for (int numcnf=0;numcnf<row.getArrayList("vett_macmovcnf").size();numcnf++) {
								MyHashMap rowcnf = (MyHashMap) row.getArrayList("vett_macmovcnf").get(numcnf);
								if (rowcnf!=null) {
									tab_cnf.values.put("macmovcnf_evas_doccode", dockeys.getString("tesdoc_code"));
									tab_cnf.values.put("macmovcnf_evas_docdate", dockeys.getDateDB("tesdoc_date"));
									tab_cnf.values.put("macmovcnf_evas_docnum", dockeys.getInt("tesdoc_num"));
									tab_cnf.values.put("macmovcnf_evas_docgroup", dockeys.getString("tesdoc_group"));
									tab_cnf.values.put("macmovcnf_evas_docriga", row.getInt("movmag_riga"));
									tab_cnf.where.put("macmovcnf_codepro", rowcnf.getString("macmovcnf_codepro"));
									tab_cnf.where.put("macmovcnf_datecnf", rowcnf.getDateDB("macmovcnf_datecnf"));
									tab_cnf.where.put("macmovcnf_progcnf", rowcnf.getInt("macmovcnf_progcnf"));
									tab_cnf.where.put("macmovcnf_evas_docdate", Globs.DEF_DATE);
									if (!tab_cnf.update()) {
										Globs.mexbox(context,"Errore","Errore aggiornamento estremi documento di evasione su movimenti di confezionamento!",JOptionPane.ERROR_MESSAGE);
										return false;
									}
								}
							}
						} else {
							// Automatic matching only considers movements from four months before
							// the document date onward.
							Calendar calprec = Globs.chartocalendar(dockeys.getDateDB("tesdoc_date"));
							calprec.set(Calendar.HOUR_OF_DAY, Globs.DEF_INT); calprec.set(Calendar.MINUTE, Globs.DEF_INT);
							calprec.set(Calendar.SECOND, Globs.DEF_INT); calprec.set(Calendar.MILLISECOND, Globs.DEF_INT);
							calprec.add(Calendar.MONTH, -4);
							String dateprec = Globs.calendartochar(calprec, Globs.DATE_DBS, Globs.TYPE_DATE);
							if (row.getInt("movmag_typemov").equals(0)&& !Globs.checkNullEmpty(row.getString("movmag_codepro")) && !Globs.checkNullEmpty(row.getString("movmag_numlotto")) && !row.getDouble("movmag_numpezzi").equals(Globs.DEF_DOUBLE)) {
								String codepro_par = row.getString("movmag_codepro");
								String numlotto_par = row.getString("movmag_numlotto");
								// The candidates are unshipped packages of the row's article and
								// lot, oldest first.
								String query_cnf = "SELECT * FROM macmovcnf WHERE "
										+ "macmovcnf_datecnf >= '"+dateprec+"'"
										+ " AND "+"macmovcnf_codepro"+" = ?"
										+ " AND "+"macmovcnf_lotcnf"+" = ?"
										+ " AND "+"macmovcnf_evas_docdate"+" = '"+Globs.DEF_DATE+"'"
										+ " ORDER BY "+"macmovcnf_datecnf"+","+"macmovcnf_progcnf";
								ArrayList<MyHashMap> vett_cnf = selectCodeproLotto(conn, query_cnf, codepro_par, numlotto_par);
								if (vett_cnf!=null && vett_cnf.size()>0) {
									int pezzupd = 0;
									// One package is chosen per piece: first one whose quantity
									// equals the row's quantity when the row has one, otherwise
									// the first still unshipped. Its local copy is stamped so it
									// is not chosen again, and the loop stops after
									// movmag_numpezzi packages. For example, 3 pieces of 1.5 take
									// up to three packages of 1.5 first.
									for (int numpez=0;numpez<row.getInt("movmag_numpezzi");numpez++) {
										MyHashMap rowcnf = null;
										if (!row.getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE)) {
											for (int numcnf=0;numcnf<vett_cnf.size();numcnf++) {
												if (vett_cnf.get(numcnf)!=null && Globs.checkNullEmptyDate(vett_cnf.get(numcnf).getDateDB("macmovcnf_evas_docdate")) && vett_cnf.get(numcnf).getDouble("macmovcnf_quantita").equals(row.getDouble("movmag_quantita"))) {
													rowcnf = vett_cnf.get(numcnf);
													break;
												}
											}
										}
										if (rowcnf==null) {
											for (int numcnf=0;numcnf<vett_cnf.size();numcnf++) {
												if (vett_cnf.get(numcnf)!=null && Globs.checkNullEmptyDate(vett_cnf.get(numcnf).getDateDB("macmovcnf_evas_docdate"))) {
													rowcnf = vett_cnf.get(numcnf);
													break;
												}
											}
										}
										if (rowcnf!=null) {
											tab_cnf.values.put("macmovcnf_evas_doccode", dockeys.getString("tesdoc_code"));
											tab_cnf.values.put("macmovcnf_evas_docdate", dockeys.getDateDB("tesdoc_date"));
											tab_cnf.values.put("macmovcnf_evas_docnum", dockeys.getInt("tesdoc_num"));
											tab_cnf.values.put("macmovcnf_evas_docgroup", dockeys.getString("tesdoc_group"));
											tab_cnf.values.put("macmovcnf_evas_docriga", row.getInt("movmag_riga"));
											tab_cnf.where.put("macmovcnf_codepro", rowcnf.getString("macmovcnf_codepro"));
											tab_cnf.where.put("macmovcnf_datecnf", rowcnf.getDateDB("macmovcnf_datecnf"));
											tab_cnf.where.put("macmovcnf_progcnf", rowcnf.getInt("macmovcnf_progcnf"));
											if (!tab_cnf.update()) {
												Globs.mexbox(context,"Errore","Errore aggiornamento estremi documento di evasione su movimenti di confezionamento!",JOptionPane.ERROR_MESSAGE);
												return false;
											}
											rowcnf.put("macmovcnf_evas_docdate", dockeys.getDateDB("tesdoc_date"));
											if (row.getInt("movmag_numpezzi").equals(++pezzupd)) {
												break;
											}
										}
									}
							   }
							   // The same matching then runs on cuttings of that article and lot
							   // that are neither shipped nor packaged.
							   String query_sez = "SELECT * FROM macmovsez WHERE "
										+ "macmovsez_dtsez >= '"+dateprec+"'"
										+ " AND "+"macmovsez_codepro"+" = ?"
										+ " AND "+"macmovsez_lotsez"+" = ?"
										+ " AND "+"macmovsez_evas_docdate"+" = '"+Globs.DEF_DATE+"'"
										+ " AND "+"macmovsez_cnf_date"+" = '"+Globs.DEF_DATE+"'"
										+ " ORDER BY "+"macmovsez_dtsez"+","+"macmovsez_progmov";
								ArrayList<MyHashMap> vett_sez = selectCodeproLotto(conn, query_sez, codepro_par, numlotto_par);
								if (vett_sez!=null && vett_sez.size()>0) {
									int pezzupd = 0;
									for (int numpez=0;numpez<row.getInt("movmag_numpezzi");numpez++) {
										MyHashMap rowsez = null;
										if (!row.getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE)) {
											for (int numsez=0;numsez<vett_sez.size();numsez++) {
												if (vett_sez.get(numsez)!=null && Globs.checkNullEmptyDate(vett_sez.get(numsez).getDateDB("macmovsez_evas_docdate")) && vett_sez.get(numsez).getDouble("macmovsez_quantita").equals(row.getDouble("movmag_quantita"))) {
													rowsez = vett_sez.get(numsez);
													break;
												}
											}
										}
										if (rowsez==null) {
											for (int numsez=0;numsez<vett_sez.size();numsez++) {
												if (vett_sez.get(numsez)!=null && Globs.checkNullEmptyDate(vett_sez.get(numsez).getDateDB("macmovsez_evas_docdate"))) {
													rowsez = vett_sez.get(numsez);
													break;
												}
											}
										}
										if (rowsez!=null) {
											tab_sez.values.put("macmovsez_evas_doccode", dockeys.getString("tesdoc_code"));
											tab_sez.values.put("macmovsez_evas_docdate", dockeys.getDateDB("tesdoc_date"));
											tab_sez.values.put("macmovsez_evas_docnum", dockeys.getInt("tesdoc_num"));
											tab_sez.values.put("macmovsez_evas_docgroup", dockeys.getString("tesdoc_group"));
											tab_sez.values.put("macmovsez_evas_docriga", row.getInt("movmag_riga"));
											tab_sez.where.put("macmovsez_specie", rowsez.getString("macmovsez_specie"));
											tab_sez.where.put("macmovsez_codcapo", rowsez.getString("macmovsez_codcapo"));
											tab_sez.where.put("macmovsez_anno", rowsez.getInt("macmovsez_anno"));
											tab_sez.where.put("macmovsez_numint", rowsez.getInt("macmovsez_numint"));
											tab_sez.where.put("macmovsez_dtsez", rowsez.getDateDB("macmovsez_dtsez"));
											tab_sez.where.put("macmovsez_progmov", rowsez.getInt("macmovsez_progmov"));
											if (!tab_sez.update()) {
												Globs.mexbox(context,"Errore","Errore aggiornamento estremi documento di evasione su movimenti di sezionamento!",JOptionPane.ERROR_MESSAGE);
												return false;
											}
											rowsez.put("macmovsez_evas_docdate", dockeys.getDateDB("tesdoc_date"));
											if (row.getInt("movmag_numpezzi").equals(++pezzupd)) {
												break;
											}
										}
									}
							   }
							}
						}
					}
				}
			}
			
		}
		catch (Exception e) {
			Globs.gest_errore(context,e,true,true);
		}
		return ret;
	}

	/**
	 * Binds the article and lot to the first two placeholders, copies all rows into a list, and
	 * closes the statement on return. Any other value has to be written into the query text.
	 */
	private static ArrayList<MyHashMap> selectCodeproLotto(Connection conn, String query, String codepro, String numlotto) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(query)) {
			ps.setString(1, codepro);
			ps.setString(2, numlotto);
			return DatabaseActions.getArrayListFromRS(ps.executeQuery(),null,true);
		}
	}

}
