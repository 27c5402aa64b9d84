/*
 * Stores per-user, per-application settings in the parapps table, keyed by the user's name and an
 * application name: list mode, divider positions, dialog position and size, a startup flag with
 * its order, and layout and path strings. findrecord reads the current user's row for one
 * application. findappinit returns the applications flagged to start, ordered by APPORDER.
 * setRecord writes only the settings present in a MyHashMap, either inline or on a SwingWorker.
 * The user name comes from the utenti_name field of Globs.UTENTE.
 */
package program.db.generali;

import java.awt.Component;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import program.db.Database;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.MyHashMap;

public class Parapps {
	
	/**
	 * Not read by the methods below, which use Globs.DB.CONN_DBGEN directly.
	 */
	public  static int           DB_TYPE = Database.DBGEN;
	
	public  static final String  TABLE = "parapps";
	public  static final String  UTENTE = "parapps_utente";
	public  static final String  APPLIC = "parapps_applic";
	public  static final String  LISTMODE = "parapps_listmode";
	public  static final String  DIVIDERPOS = "parapps_dividerpos";
	public  static final String  DLGPOSX = "parapps_dlgposx";
	public  static final String  DLGPOSY = "parapps_dlgposy";
	public  static final String  DLGDIMH = "parapps_dlgdimh";
	public  static final String  DLGDIMW = "parapps_dlgdimw";
	public  static final String  DLGDIVPOS = "parapps_dlgdivpos";
	public  static final String  APPINIT = "parapps_appinit";
	public  static final String  APPORDER = "parapps_apporder";
	public  static final String  LAYOUT = "parapps_layout";
	public  static final String  FLUSSO = "parapps_flusso";
	public  static final String  PATHFILE = "parapps_pathfile";
	public  static final String  DEFCOLRIC = "parapps_defcolric";
	public  static final String  ARCFOLDER = "parapps_arcfolder";
	
	/**
	 * The composite primary key (UTENTE, APPLIC), both case-insensitive, allows one row per user
	 * and application. ARCFOLDER alone defaults to -1; every other numeric or BOOL column defaults
	 * to 0.
	 */
	public  static final String  CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
			UTENTE + " VARCHAR(40) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
			APPLIC + " VARCHAR(40) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " + 
			LISTMODE + " INT DEFAULT 0, " + 
			DIVIDERPOS + " INT DEFAULT 0, " + 
			DLGPOSX + " INT DEFAULT 0, " +
			DLGPOSY + " INT DEFAULT 0, " +
			DLGDIMH + " INT DEFAULT 0, " +
			DLGDIMW + " INT DEFAULT 0, " +
			DLGDIVPOS + " INT DEFAULT 0, " +
			APPINIT + " BOOL DEFAULT 0, " +
			APPORDER + " INT DEFAULT 0, " +
			LAYOUT + " VARCHAR(40) DEFAULT '', " +
			FLUSSO + " VARCHAR(40) DEFAULT '', " +
			PATHFILE + " VARCHAR(1024) DEFAULT '', " +
			DEFCOLRIC + " TINYINT DEFAULT 0, " +
			ARCFOLDER + " INT DEFAULT -1, " +
			"PRIMARY KEY (" + UTENTE + "," + APPLIC + ")) ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
	public  static final String  CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + UTENTE + "," + APPLIC + ")";

	
	/* Find record da struttura MyHashMap
	 */
	public static MyHashMap findrecord(String applic) {
		
		if (Globs.DB.CONN_DBGEN == null) return null;
		// A null applic returns null before any query, so the applic tests further down always
		// pass.
		if (applic == null) return null;
		MyHashMap row = null;
		
		try {
			String where = Globs.DEF_STRING;
			// Conditions use the "@AND" marker, which becomes WHERE first and AND after. The user
			// is bound first and the application after it, at the next free position.
			if (Globs.UTENTE != null) where += " @AND " + UTENTE + " = ?";
			if (applic != null) where += " @AND " + APPLIC + " = ?";
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			String query = "SELECT * FROM " + TABLE + where;
		    // try-with-resources closes the statement once getMyHashMapFromRS returns.
		    try (PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
				int x = 1;
				// With Globs.UTENTE null only the application is filtered, so rows of any user
				// match.
				if (Globs.UTENTE != null) ps.setString(x++, Globs.UTENTE.getString("utenti_name"));
				if (applic != null) ps.setString(x++, applic);
				row = DatabaseActions.getMyHashMapFromRS(ps.executeQuery());
		    }
			return row;
		}
		catch (SQLException err) {
			// Returns whatever row holds, null when the error came before the result was read.
			return row; 
		}
	}
	/* Estrai vettore delle applicazioni dell'utente corrente con parapps_appinit=1, ordinate per parapps_apporder
	 */
	public static ArrayList<MyHashMap> findappinit() {
		if (Globs.DB.CONN_DBGEN == null) return null;
		ArrayList<MyHashMap> vett = null;
		try {
			String where = Globs.DEF_STRING;
			where += " @AND " + UTENTE + " = ?";
			where += " @AND " + APPINIT + " = ?";
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
		    String query = "SELECT * FROM " + TABLE + where + " ORDER BY " + APPORDER;
		    try (PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
			    int x = 1;
				// Unlike findrecord there is no null check on Globs.UTENTE, so a current user must
				// be set before this is called.
				ps.setString(x++, Globs.UTENTE.getString("utenti_name"));
				// Binds true for APPINIT, so only flagged rows come back; e.g. flagged rows with
				// APPORDER 2, 0, 1 are returned as 0, 1, 2.
				ps.setBoolean(x++, true);
			    vett = DatabaseActions.getArrayListFromRS(ps.executeQuery(), null, true);
		    }
			return vett;
		}
		catch (SQLException err) {
			// Returns null on SQL errors, the same as with no connection.
			return vett; 
		}
	}
	
	/* Inserisce nuovo record con i dati presi da una struttura MyHashMap
	 */
	public static void setRecord(Component context, String applic, MyHashMap values, boolean background) {
		if (Globs.DB.CONN_DBGEN == null) return;
		// Checked here as well so an empty map never starts a background task.
		if (values == null || values.isEmpty()) return;
		if (background) {
			// Attiva un thread in background che esegue l'azione principale
			class MyTaskParapps extends SwingWorker<Object, Object> {
				@Override
				protected String doInBackground() {
					setRecord(context, applic, values);
					return Globs.RET_OK;
				}
				@Override
				protected void done() {
				}
			}
	  		final MyTaskParapps task = new MyTaskParapps();
			// Avvia il thread in background tramite la coda degli eventi
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					task.execute();
				}
			});
		}
		else setRecord(context, applic, values);
	}
	public static void setRecord(Component context, String applic, MyHashMap values) {
		try {
			// isValid waits up to 3 seconds; a dead connection makes the call return without
			// writing or reporting.
			if (Globs.DB.CONN_DBGEN == null || !Globs.DB.CONN_DBGEN.isValid(3)) return;
			if (values == null || values.isEmpty()) return;
			DatabaseActions tab = new DatabaseActions(context, Globs.DB.CONN_DBGEN, TABLE, applic, false, false, false);
			// The key columns are always filled from the current user and applic, which needs
			// Globs.UTENTE to be non-null.
			tab.values.put(UTENTE, Globs.UTENTE.getString("utenti_name"));
			if (applic != null) tab.values.put(APPLIC, applic);
			// Each setting is copied only when its key is present, through a getter matching the
			// column type; e.g. values holding just LISTMODE=2 put only UTENTE, APPLIC and
			// LISTMODE into tab.values.
			if (values.containsKey(LISTMODE)) tab.values.put(LISTMODE, values.getInt(LISTMODE));
			if (values.containsKey(DIVIDERPOS)) tab.values.put(DIVIDERPOS, values.getInt(DIVIDERPOS));
			if (values.containsKey(DLGPOSX)) tab.values.put(DLGPOSX, values.getInt(DLGPOSX));
			if (values.containsKey(DLGPOSY)) tab.values.put(DLGPOSY, values.getInt(DLGPOSY));
			if (values.containsKey(DLGDIMH)) tab.values.put(DLGDIMH, values.getInt(DLGDIMH));
			if (values.containsKey(DLGDIMW)) tab.values.put(DLGDIMW, values.getInt(DLGDIMW));
			if (values.containsKey(DLGDIVPOS)) tab.values.put(DLGDIVPOS, values.getInt(DLGDIVPOS));
			if (values.containsKey(APPINIT)) tab.values.put(APPINIT, values.getBoolean(APPINIT));
			if (values.containsKey(APPORDER)) tab.values.put(APPORDER, values.getInt(APPORDER));
			if (values.containsKey(LAYOUT)) tab.values.put(LAYOUT, values.getString(LAYOUT));
			if (values.containsKey(FLUSSO)) tab.values.put(FLUSSO, values.getString(FLUSSO));
			if (values.containsKey(PATHFILE)) tab.values.put(PATHFILE, values.getString(PATHFILE));
			if (values.containsKey(DEFCOLRIC)) tab.values.put(DEFCOLRIC, values.getInt(DEFCOLRIC));
			if (values.containsKey(ARCFOLDER)) tab.values.put(ARCFOLDER, values.getInt(ARCFOLDER));
			// where carries the same key pair as values, naming the row by user and application.
			tab.where.put(UTENTE, Globs.UTENTE.getString("utenti_name"));
			if (applic != null) tab.where.put(APPLIC, applic);
			tab.insert(Globs.DB_ALL);
		}
		catch (SQLException e) {
			// Errors go to gest_errore with the caller's component as context.
			Globs.gest_errore(context, e, true, false);
		}
	}
	
}
