package program.macellazione;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import program.db.DatabaseActions;
import program.db.aziendali.Macspecie;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyComboBox;

public class GlobsMac {
	
	//Specie accettate
	public static String SPEC_AVI = "AVICOLI"; 
	public static String SPEC_BOV = "BOVINA";
	public static String SPEC_CAP = "CAPRINA";
	public static String SPEC_EQU = "EQUINA";
	public static String SPEC_OVI = "OVINA";
	public static String SPEC_SUI = "SUINA";
	
	
	public static String[] SCELTA_ITEMS = {"Tutti","No","Si"};    
	public static String[] SCSEX_ITEMS = {"Tutti","Maschi","Femmine"};    
	
	public static String[] SESSO_ITEMS	= {"Maschio","Femmina","Nessuno"};
	public static String[] ORIGINE_ITEMS = {"N - Capo nato in stalla","E - Capo scambiato nella UE","T - Capo acquistato da paesi terzi"};
	public static String[] MOTING_ITEMS = {"M - Allevamento","F - Fiera/Mercato"};
	public static String[] MOTUSC_ITEMS = {"N - Nessuna uscita","V - Verso allevamento","M - Verso macello","F - Furto/Smarrimento","U - Verso Fiera/Mercato","E - Verso Paese Estero"};
	public static String[] CATMAC_ITEMS = {"N - Categoria di macellazione non necessaria",
	                                       "A - Carcasse di animali maschi non castrati di età inferiore a 2 anni",
	                                       "B - Carcasse di altri animali maschi non castrati",
	                                       "C - Carcasse di animali maschi castrati",
	                                       "D - Carcasse di animali femmine che hanno già figliato",
	                                       "E - Carcasse di altri animali femmine",
	                                       "V - Carcasse di animali di età non superiore a 8 mesi",
	                                       "Z - Carcasse di animali di età compresa tra 8 e 12 mesi"};
	public static String[] CLSMAC_ITEMS = {"N - Classificazione macellazione non necessaria",
                                           "S - Conformazione superiore",
                                           "E - Conformazione eccellente",
                                           "U - Conformazione ottima",
                                           "O - Conformazione abbastanza buona",
                                           "R - Conformazione buona",
                                           "P - Conformazione mediocre"};
	public static String[] STATING_ITEMS = {"N - Stato di ingrassamento non necessario",
		                                    "1 - Stato di ingrassamento molto scarso",
		                                    "2 - Stato di ingrassamento scarso",
		                                    "3 - Stato di ingrassamento mediamente importante",
		                                    "4 - Stato di ingrassamento abbondante",
		                                    "5 - Stato di ingrassamento molto abbondante"};
	
	public static String STPROUFF_ITEMS[] = {"Stampa di Prova","Stampa Ufficiale"};  

	public static String[] PARTITE_ITEMS= {"Tutte le partite","Partite aperte","Partite chiuse"};
	
	/**
	 * The index in this list is the lotmode value handled by getLottoCode: 0 builds no lot, 1 uses
	 * a custom code, 18 is the last mode.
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

	public static String LOTMACSIGLAPOS_ITEMS[] = {"A Sinistra","A Destra"};
	
	public static String MACFARMART_DOSETYPE_ITEMS[] = {"Dose Fissa","Dose per KG","Dose per QL"};

	public static String GIACTYPECHECK_ITEMS[] = {"Nessun controllo giacenza","Controllo giacenza per quantità","Controllo giacenza per pezzi"};

	public static String MACMOVCNF_STATOEVAS_ITEMS[] = {"Nessun controllo di evasione","Solo le Confezioni Evase","Solo le Confezioni non Evase"};

	public static String MACMOVSEZ_STATOEVAS_ITEMS[] = {"Nessun controllo di evasione","Solo le Sezioni Evase","Solo le Sezioni non Evase"};
	
	/**
	 * Fills the combo with every species code. Returns false when no result set is found or a read
	 * fails.
	 */
	public static Boolean setComboSpecie(Connection conn, MyComboBox cmb){
		Boolean ret = true;
		try {
			ResultSet macspecie = Macspecie.findrecord(conn, null);
			if (macspecie==null) return false;
			// The loop reads the current row before calling next, so it relies on findrecord
			// returning a cursor already placed on the first row. Items are appended to whatever
			// the combo already holds.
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
	 * Codes starting with "IT" are accepted only at exactly 14 characters; other non-empty codes
	 * are accepted without checks.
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
	 * val is the combo index and the first character of the label is the code stored for it. A key
	 * not listed returns "N"; an index outside the list throws.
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
				DatabaseActions tab = new DatabaseActions(context,conn,"maccatspe",progname,true,false,false);
				tab.where.put("maccatspe_codespecie",values.getString("anacap_specie"));
				tab.where.put("maccatspe_codecatspe",values.getString("anacap_catspec"));
				rs = tab.select();
				if (rs!=null) {
					// typelot 0 reads the lotmac columns, 1 the lotsez columns and 2 the lotcnf
					// columns. Any other value leaves the defaults, so no lot is built.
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

			// Species settings are read only when the category row left the mode at 0, or when no
			// category was given. The category result set was already closed above, so rs can be
			// reused.
			if (lotmode==0) {				
				DatabaseActions tab = new DatabaseActions(context,conn,"macspecie",progname,true,false,false);
				tab.where.put("macspecie_code",values.getString("anacap_specie"));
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
			
			// When the section or package lot must follow the slaughter lot, that value is
			// returned as is, with no siglum and no date formatting. The flag is only read for
			// typelot 1 or 2.
			if (lotmacsezcnf) return values.getString("anacap_lotmac"); //il lotto di macellazione diventa quello di sezionato/confezionato
			
			if (lotmode>0) {
				Date dt = new Date();
				// With no date the current date and time are used.
				if (!Globs.checkNullEmptyDate(date)) {
					dt = new Date(Globs.chartocalendar(date).getTimeInMillis());
				}
				SimpleDateFormat sdf=null;

				if (lotmode==1) {
					
					// The code passed by the caller is a fallback, used only when the record holds
					// no custom code.
					if (Globs.checkNullEmpty(lotperscode) && !Globs.checkNullEmpty(lotmacperscode_app)) lotperscode=lotmacperscode_app;
					if (Globs.checkNullEmpty(lotperscode)) return lotto;							
					
					if (lotperscode.equalsIgnoreCase("MILIA1")) {
						String[] vettmesi = {"A","B","C","D","E","F","G","H","I","L","M","N"};
						sdf = new SimpleDateFormat("ddMMyy");
						
						String tmp = sdf.format(dt);
						if (!Globs.checkNullEmpty(tmp)){
							// Example for MILIA1: 25/03/2024 formats as "250324"; the two day
							// digits are swapped ("52"), month 03 maps to "C" and the year becomes
							// 100-24=76, giving "52C76". The month index must be 1 to 12 to fit
							// vettmesi.
							lotto = tmp.substring(1, 2) + tmp.substring(0, 1);
							lotto = lotto.concat(vettmesi[Globs.chartoint(tmp.substring(2, 4))-1]);
							lotto = lotto.concat(String.valueOf(100-Globs.chartoint(tmp.substring(4))));
						}
					}
					else if (lotperscode.equalsIgnoreCase("LOGUDORO1")) {
						sdf = new SimpleDateFormat("ddwwyyyy");
						
						lotto = sdf.format(dt);
					}
					else if (lotperscode.equalsIgnoreCase("IMOS1")) { //numero interno seguito da settimana e anno della data di macellazione
						sdf = new SimpleDateFormat("ww.yyyy");
						Calendar cal=null;
						
						if (!Globs.checkNullEmptyDate(date)) cal = Globs.chartocalendar(date);
						else cal = Calendar.getInstance();							
						
						// A Sunday is moved to the following Monday, so its lot carries the next
						// week's number. dt is replaced only here; on other days it keeps the date
						// set above.
						if (cal.get(Calendar.DAY_OF_WEEK)==1) { //domenica va preso il lunedi successivo
							cal.add(Calendar.DATE,1);
							dt = new Date(cal.getTimeInMillis());
						}
						lotto = Globs.justifyStr(values.getString("anacap_numint"),'0',6,4)+"."+sdf.format(dt);							
					}
					else if (lotperscode.equalsIgnoreCase("MTI1")) {
						Calendar cal=null;
						
						if (!Globs.checkNullEmptyDate(date)) cal = Globs.chartocalendar(date);
						else cal = Calendar.getInstance();							
						
						// Day of year of 31 December, so 365 or 366 depending on the year.
						int daytot = new GregorianCalendar(cal.get(Calendar.YEAR), 11, 31).get(Calendar.DAY_OF_YEAR);	

						// Example for MTI1: 10/02/2024 is day 41, leaving 366-41=325, giving
						// "413252024". Parts are not zero padded, so the length varies with the
						// date.
						lotto = String.valueOf(cal.get(Calendar.DAY_OF_YEAR)); //giorni progrressivi
						lotto += String.valueOf(daytot-cal.get(Calendar.DAY_OF_YEAR)); //giorni dalla fine dell'anno
						lotto += String.valueOf(cal.get(Calendar.YEAR)); //anno							
					}
					
				}
				else if (lotmode==2) {
					sdf = new SimpleDateFormat("ddMMyyyy");
					lotto = sdf.format(dt);
				}
				else if (lotmode==3) {
					sdf = new SimpleDateFormat("ddMMyyyyHHmm");
					lotto = sdf.format(dt);
				}
				else if (lotmode==4) {
					// "DD" is the day of the year, at least two digits, so 10/02/2024 gives
					// "1002202441".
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
					if (!Globs.checkNullEmpty(values.getString("anacap_macnum"))) lotto = values.getString("anacap_macnum");
				}	
				else if (lotmode==12) { //numero progrressivo della macellazione						
					sdf = new SimpleDateFormat("MM");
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
				
				// The siglum is added only to a non-empty lot; lotsiglapos follows
				// LOTMACSIGLAPOS_ITEMS, 0 left and 1 right.
				if (!lotto.isEmpty() && !lotsigla.isEmpty()) {
					if (lotsiglapos==0) lotto = lotsigla+lotto; //a inizio stringa
					else if (lotsiglapos==1) lotto += lotsigla; //a fine stringa					
				}
			}
		}
		catch (SQLException e) {
			Globs.gest_errore(context,e,true,false);
		}
		finally {
			try {
				// Only the last result set assigned to rs is closed here, whether or not an
				// exception was thrown.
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
		if (segno.isEmpty()) return ret;
		if (codcapo.isEmpty() && anno.isEmpty() && numint.isEmpty()) return ret;
							
		// The key joins the values in the same order used for the CONCAT column list below; the
		// two orders must stay aligned.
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
	 * Doubles backslashes and single quotes so the value cannot end the quoted SQL literal it is
	 * placed in.
	 */
	private static String quoteLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
