/*
 * Records e-mail addresses per user and per company database in the arcindmail table on the
 * general connection. addRecord stores an address tagged with the current user and
 * Globs.DB.DBAZI_NAME. findrecord looks an address up with the same optional tags and returns an
 * open ResultSet that the caller must close.
 */
package program.db.generali;

import java.awt.Component;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;
import program.db.DatabaseActions;
import program.globs.Globs;

public class Arcindmail {
	public static int DB_TYPE = Database.DBGEN;
	
	//==========================================================================================================================
	public static final String TABLE = "arcindmail";
	public static final String MAILADDRESS = "arcindmail_mailaddress";
	public static final String UTENTE = "arcindmail_utente";
	public static final String DATABASE = "arcindmail_database";
	
	/**
	 * The key is (address, user), so DATABASE is stored but does not make a row unique: one user
	 * cannot hold the same address under two databases.
	 */
	public static final String CREATE_TABLE =
								"CREATE TABLE IF NOT EXISTS "+TABLE+" (" +
								MAILADDRESS+" VARCHAR(60) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', " +
								UTENTE+" VARCHAR(40) DEFAULT '', " +
								DATABASE+" VARCHAR(40) DEFAULT '', " +
									"PRIMARY KEY ("+MAILADDRESS+","+UTENTE+")" +
								") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" " +
								"COLLATE="+Database.DB_COLLATE_CI+";";

	public static final String CREATE_INDEX = 
						"ALTER TABLE "+TABLE+" ADD INDEX "+TABLE+"_keys ("+MAILADDRESS+"),  ADD INDEX "+UTENTE+" ("+UTENTE+"),  ADD INDEX "+DATABASE+" ("+DATABASE+")";
	
	//==========================================================================================================================

	//============================================================================================================
	// FUNCTION pub
	//============================================================================================================
	public static ResultSet findrecord(String mailaddress, boolean check_utente, boolean check_database) {
		// Each check flag adds a filter bound to the current session rather than to an argument:
		// check_utente uses Globs.UTENTE's utenti_name, and check_database uses
		// Globs.DB.DBAZI_NAME. With mailaddress null and both flags false, no filter is built and
		// the first row of the table is returned.
		if (Globs.DB.CONN_DBGEN == null) return null;
		
		ResultSet rs = null; //con un record.first() sono sull 1mo(unico) record trovato quindi DEVO CHIUDERE il ResultSet nel chiamante del metodo !!!
		try{
			String where = "";
			if (mailaddress != null)
				where = where+" @AND "+MAILADDRESS+" = ?";
			if (check_utente)
				where = where+" @AND "+UTENTE+" = ?"; 
			if (check_database)
				where = where+" @AND "+DATABASE+" = ?";

			where = where.replaceFirst("@AND", "WHERE"); //rimpiazza solo la prima occorrenza
			where = where.replaceAll("@AND", "AND");
			String query = "SELECT * FROM "+TABLE+where;
			PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY); //x avere rs.previous()
			// Closing the returned ResultSet therefore also closes the statement.
			ps.closeOnCompletion();
			int x = 1;
			if(mailaddress!=null) ps.setString(x++, mailaddress);
			if(check_utente) ps.setString(x++, Globs.UTENTE.getString("utenti_name"));
			if(check_database) ps.setString(x++, Globs.DB.DBAZI_NAME);
			
			rs = ps.executeQuery();
			// The cursor is on the first row when returned; on an empty result both objects are
			// closed here, and null is returned.
			if (rs != null && rs.first()) {
				return rs;
			}else{
				if (rs != null) rs.close();
				ps.close();
				return null;
			}
		}catch(SQLException e){ 
			// Unlike the silent varind lookup, errors are reported through Globs.gest_errore
			// before null is returned.
			Globs.gest_errore(null, e, true, false);
			return null;
		}//FINE CATCH-TRY PRINCIPALE
	}
	
	/**
	 * Null or empty addresses are ignored. Otherwise a row is inserted through DatabaseActions
	 * with the current user name and company database name, the same values findrecord binds when
	 * its check flags are set.
	 */
	public static void addRecord(Component context, String mailaddress) {
		if (Globs.DB.CONN_DBGEN == null) return;
		
		if (Globs.checkNullEmpty(mailaddress))
			return;
		
		DatabaseActions tab = new DatabaseActions(context, Globs.DB.CONN_DBGEN, TABLE, null, false, false, false);
		tab.values.put(MAILADDRESS, mailaddress);
		tab.values.put(UTENTE, Globs.UTENTE.getString("utenti_name"));
		tab.values.put(DATABASE, Globs.DB.DBAZI_NAME);
		tab.insert(Globs.DB_INS);
	}
	
}//FINE CLASSE
