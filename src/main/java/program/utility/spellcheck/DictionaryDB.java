package program.utility.spellcheck;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import program.globs.Globs;

/**
 * Serve per l'accesso al database per lo spell-check.
 **/
public class DictionaryDB {
	/**
	 * Statement-campo per l'esecuzione delle query.
	 **/
	private Statement st = null;

	/**
	 * ResultSet-campo per le query SELECT.
	 **/
	private ResultSet rs = null;

	/**
	 * Il costruttore istanzia il campo statement.
	 */
	public DictionaryDB() {
		// A failure is passed to the message handler and st stays null.
		try {
			if (st == null)
				st = Globs.DB.CONN_DBGEN.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException ex) {
			SpellChecker.getMessageHandler().handleException(ex);
		}
	}

	/**
	 * Ritorna il ResultSet della query con il risultato dei record di database.
	 * 
	 * @param lingua valore di ricerca del campo chiave (lingua).
	 * @param flagpers filtro sulle parole personali (-1 nessun filtro).
	 * @return il ResultSet della query richiesta.
	 */
	public ResultSet getWordsRS(String lingua, int flagpers) {
		// A null or empty language returns null without querying.
		if (Globs.checkNullEmpty(lingua)) return null;
		try {
			// Each condition starts with @AND; the first becomes WHERE, the rest AND. With
			// flagpers 1 this yields " WHERE dizionario_lingua = ? AND dizionario_flagpers = 1".
			String where = " @AND dizionario_lingua = ?"; // @AND PLACEHOLDER FUNZIONE REPLACEALL
			if (flagpers != -1)
				where = where + " @AND dizionario_flagpers = "+flagpers; // @AND PLACEHOLDER REPLACEALL
			where = where.replaceFirst("@AND","WHERE"); // prima occorrenza con WHERE
			where = where.replaceAll("@AND","AND"); // altre occorrenze con AND
			// The result set is scrollable so callers can use first().
			PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement("SELECT dizionario_parola FROM dizionario"+where+" ORDER BY dizionario_parola ASC",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ps.setString(1, lingua);
			ps.closeOnCompletion();
			rs = ps.executeQuery();
		} catch (SQLException ex) { rs = null; SpellChecker.getMessageHandler().handleException(ex); } // messaggistica personalizzata
		// After an SQL error this returns null.
		return rs;
	}
	
	/**
	 * Aggiunge una parola personale al db.
	 * 
	 * @param parola la parola da aggiungere.
	 **/
	public boolean addWordUser(String parola) {
		if (Globs.checkNullEmpty(parola)) return false;
		int ret = 0;
		try {
			// REPLACE overwrites a row with the same unique key instead of failing; flag 1 marks a
			// personal word, stored under the current locale's toString.
			try (PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement("REPLACE INTO dizionario (dizionario_lingua,dizionario_parola,dizionario_flagpers,dizionario_dtagg) VALUES  (?,?,1,?)")) {
			ps.setString(1, SpellChecker.getCurrentLocale().toString());
			ps.setString(2, parola);
			ps.setString(3, Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false));
			ret = ps.executeUpdate();
			}
			if (ret != 0)
				return true;
		} catch (SQLException ex) { SpellChecker.getMessageHandler().handleException(ex); } // messaggistica personalizzata
		return false;
	}

	/**
	 * Rimuove una parola personale dal db.
	 * 
	 * @param parola la parola da rimuovere.
	 **/
	public boolean delWordUser(String parola) {
		if (Globs.checkNullEmpty(parola)) return false;
		int ret = 0;
		try {
			PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement("DELETE FROM dizionario WHERE dizionario_lingua = ?"+
							   	   " AND dizionario_parola = ?"+
							   	   " AND dizionario_flagpers = 1"); // cancello solo parole personali
			ps.setString(1, SpellChecker.getCurrentLocale().toString());
			ps.setString(2, parola);
			ret = ps.executeUpdate();
			ps.close();
			if (ret != 0)
				return true;
		} catch (SQLException ex) { SpellChecker.getMessageHandler().handleException(ex); } // messaggistica personalizzata
		return false;
	}
}
