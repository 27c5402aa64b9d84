/*
 * Defines the appuntamenti table of appointments in the general database and offers two helpers on
 * the shared Globs.DB.CONN_DBGEN connection. checkAppDate reports whether the logged-in user can
 * see at least one appointment whose start–end range covers a given day. lista opens the generic
 * list popup on the table. Both return early (false or null) when that connection is missing.
 */
package program.db.generali;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;

public class Appuntamenti {
	public static int DB_TYPE = Database.DBGEN;
	
	//==========================================================================================================================
	public static final String TABLE = "appuntamenti";
	/**
	 * Auto-increment id and the first column of the composite primary key.
	 */
	public static final String ID = "appuntamenti_id";
	public static final String UTENTE = "appuntamenti_utente";
	public static final String DTREGAPP = "appuntamenti_dtregapp"; //Date Time Registrazione Appuntamento (dtreg+timereg)
	public static final String DESCRIPT = "appuntamenti_descript";
	public static final String INIZDATE = "appuntamenti_inizdate";
	public static final String INIZTIME = "appuntamenti_iniztime";
	public static final String FINEDATE = "appuntamenti_finedate";
	public static final String FINETIME = "appuntamenti_finetime";
	public static final String LUOGO = "appuntamenti_luogo";
	public static final String CLIFORTYPE = "appuntamenti_clifortype"; //tipo cli/for (v.tab clifor)
	public static final String CLIFORCODE = "appuntamenti_cliforcode";
	/**
	 * Holds one of the TYPEVIS_* codes; the column defaults to 0, which is TYPEVIS_PRIV.
	 */
	public static final String TYPEVIS = "appuntamenti_typevis"; //x default priv 
	public static final String CATEGCOL = "appuntamenti_categcol";
	public static final String NOTIFTEMP = "appuntamenti_notiftemp";
	/**
	 * Holds one of the NOTIFDIV_* codes 0–4, paired with the number in NOTIFTEMP.
	 */
	public static final String NOTIFDIV = "appuntamenti_notifdiv";
	public static final String NOTIFDATE = "appuntamenti_notifdate";
	public static final String NOTIFTYPE = "appuntamenti_notiftype"; //v.costanti NOTIFTYPE_*
	public static final String NOTIFCHECK = "appuntamenti_notifcheck";
	public static final String NOTE = "appuntamenti_note";

	/**
	 * checkAppDate applies these codes: public rows are visible to everyone, private rows only to
	 * the user in UTENTE, and group rows to users whose utenti group matches the owner's.
	 */
	public static final int TYPEVIS_PRIV = 0; //x default priv 
	public static final int TYPEVIS_PUBB = 1;
	public static final int TYPEVIS_GRUP = 2; //visibile agli utenti dello stesso gruppo (v.tab utenti)
	
	public static final int NOTIFDIV_MIN = 0;
	public static final int NOTIFDIV_ORE = 1;
	public static final int NOTIFDIV_DAY = 2;
	public static final int NOTIFDIV_SET = 3;
	public static final int NOTIFDIV_MES = 4;
	public static final int NOTIFTYPE_NULL = 0;
	public static final int NOTIFTYPE_POPUP = 1; 
	public static final int CATEGCOL_NULL = 0;
	public static final int CATEGCOL_BLU = 1;
	public static final int CATEGCOL_TURCH = 2;
	public static final int CATEGCOL_VERDE = 3;
	public static final int CATEGCOL_GIALLO = 4;
	public static final int CATEGCOL_ARANC = 5;
	public static final int CATEGCOL_ROSSO = 6;
	public static final int CATEGCOL_VIOLA = 7;
	                                        		
	/**
	 * The primary key is (id, utente, dtregapp); the date and time columns default to the Globs
	 * DEF_* values instead of NULL.
	 */
	public static final String CREATE_TABLE = 	
							"CREATE TABLE IF NOT EXISTS "+TABLE+" (" +
							ID+" INT NOT NULL AUTO_INCREMENT, " +
							UTENTE+" VARCHAR(40) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', " +
							DTREGAPP+" DATETIME NOT NULL DEFAULT '"+Globs.DEF_DATETIME+"', " +
							DESCRIPT+" VARCHAR(256) DEFAULT '', " +
							INIZDATE+" DATE DEFAULT '"+Globs.DEF_DATE+"', " +
							INIZTIME+" TIME DEFAULT '"+Globs.DEF_TIME+"', " +
							FINEDATE+" DATE DEFAULT '"+Globs.DEF_DATE+"', " +
							FINETIME+" TIME DEFAULT '"+Globs.DEF_TIME+"', " +
							LUOGO+" VARCHAR(128) DEFAULT '', " +
							CLIFORTYPE+" INT DEFAULT -1, " +
							CLIFORCODE+" INT DEFAULT 0, " +
							TYPEVIS+" TINYINT DEFAULT 0, " +
							CATEGCOL+" TINYINT DEFAULT 0, " +
							NOTIFTEMP+" INT DEFAULT 0, " +
							NOTIFDIV+" TINYINT DEFAULT 0, " +
							NOTIFDATE+" DATETIME DEFAULT '"+Globs.DEF_DATETIME+"', " +
							NOTIFTYPE+" TINYINT DEFAULT 0, " +
							NOTIFCHECK+" BOOL DEFAULT 0, " +
							NOTE+" VARCHAR(512) DEFAULT '', " +
								"PRIMARY KEY ("+ID+","+UTENTE+","+DTREGAPP+")" +
							") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" " +
							"COLLATE="+Database.DB_COLLATE_CI+";";
	
	public static final String CREATE_INDEX = 
					"ALTER TABLE "+TABLE+" ADD INDEX "+TABLE+"_keys ("+ID+","+UTENTE+","+DTREGAPP+"), ADD INDEX "+UTENTE+" ("+UTENTE+"), ADD INDEX "+DTREGAPP+" ("+DTREGAPP+"), ADD INDEX "+INIZDATE+" ("+INIZDATE+")";	
	
	//==========================================================================================================================

	public static boolean checkAppDate(Calendar date) {
		// Returns true as soon as any matching row exists. The check needs the general connection
		// and reads the current user's name and group from Globs.UTENTE.
		if (Globs.DB.CONN_DBGEN == null) return false;
		
		boolean checkapp = false;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			// The date is inserted as a literal in Globs.DATE_DBS format, so a row matches when
			// inizdate <= day <= finedate. The @AND markers inside the parentheses are also turned
			// into AND by replaceAll, because only the first marker becomes WHERE.
			String where = Globs.DEF_STRING;
			where = where.concat(" @AND "+INIZDATE+" <= '"+Globs.calendartochar(date, Globs.DATE_DBS, Globs.TYPE_DATE)+"'");
			where = where.concat(" @AND "+FINEDATE+" >= '"+Globs.calendartochar(date, Globs.DATE_DBS, Globs.TYPE_DATE)+"'");
			where = where.concat(" @AND (("+TYPEVIS+" = "+Appuntamenti.TYPEVIS_PUBB+") OR ("+TYPEVIS+" = "+Appuntamenti.TYPEVIS_PRIV+" @AND "+UTENTE+" = ?)"+
															  " OR ("+TYPEVIS+" = "+Appuntamenti.TYPEVIS_GRUP+" @AND utenti_gruppo = ?))");
			where = where.replaceFirst("@AND", "WHERE"); //rimpiazza solo la prima occorrenza
			where = where.replaceAll("@AND", "AND");
			// The LEFT JOIN on the owner's name brings in utenti_gruppo, which the
			// group-visibility clause compares against parameter 2.
			String query = "SELECT * FROM "+TABLE+
						   " LEFT JOIN utenti ON utenti_name = "+UTENTE+
						   where;
			ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// Parameter 1 is the current user, matched against private appointments; parameter 2
			// is the current user's group, matched against group appointments.
			ps.setString(1, Globs.UTENTE.getString("utenti_name"));
			ps.setString(2, Globs.UTENTE.getString("utenti_gruppo"));
			rs = ps.executeQuery();
			if (rs != null && rs.first()) {
				checkapp = true;
			}
		}catch(SQLException err){
			// Any SQL failure counts as "no appointment"; the finally block still closes rs and ps
			// before that false is returned.
			return false;
		}finally{
			// Both objects are closed here on every path, so unlike the findrecord methods no
			// ResultSet leaves this method.
			try {
				if(rs != null) {
					rs.close();
				}
				if(ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return checkapp;
	}
	
	/**
	 * Reuses lp when one is given, otherwise builds a fresh ListParams for this table; a non-null
	 * titolo replaces its title.
	 */
	public static HashMap<String, String> lista(String progname, String titolo, ListParams lp) {
		if (Globs.DB.CONN_DBGEN == null) return null;
		
		if (lp == null){
			lp = new ListParams(TABLE);
		}
		if (titolo != null)
			lp.TITOLO=titolo;
		
		// Returns whatever selection map the popup gives back, unchanged.
		HashMap<String, String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, Appuntamenti.TABLE, lp);
		return valoresel;
	}
	
}//FINE CLASSE
