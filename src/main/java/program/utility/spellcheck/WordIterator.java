package program.utility.spellcheck;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Implementazione di un iterator per la scansione del database
 * delle parole, ordinate alfabeticamente.
 **/
public class WordIterator implements Iterator<String> {
	/**
	 * Il campo della parola corrente.
	 **/
	private String word;

	/**
	 * Statement-campo per l'esecuzione delle query.
	 **/
	private Statement st = null;

	/**
	 * ResultSet-campo per le query SELECT.
	 **/
	private ResultSet rs = null;

	/**
	 * Il costruttore della classe.
	 * 
	 * @param lingua la lingua sul quale fare il processo iterativo.
	 * @throws IOException
	 */
	public WordIterator(String lingua) throws IOException {
		// Without a dictionary no word is loaded, so hasNext is false from the start.
		DictionaryDB dictdb = SpellChecker.getDictionaryDB();
		if (dictdb == null)
			return;

		try {
			// -1 applies no filter on the personal flag.
			rs = dictdb.getWordsRS(lingua,-1);
			if (rs != null && rs.first())
				word = rs.getString("dizionario_parola");
		} catch (SQLException ex) { SpellChecker.getMessageHandler().handleException(ex); } // messaggistica personalizzata
	}

	/**
	 * Indica se e' presente una parola da restituire.
	 * 
	 * @see java.util.Iterator
	 **/
	public boolean hasNext() {
		if (word != null)
			return true;
		return false;
	}

	/**
	 * @see java.util.Iterator
	 **/
	public String next() {
		if (!hasNext())
			throw new NoSuchElementException();
		// word always holds one word read ahead; the result set is closed and dropped once it runs
		// out.
		String next = word;
		try {
			if (rs != null) {
		        if(rs.next())
		        	word = rs.getString("dizionario_parola");
		        else
		        	word = null;
		        // A null column value also ends the iteration.
		        if (word == null) {
		        	rs.close();
		        	rs = null;
		        }
			} else
				word = null;
		} catch (SQLException ex) {
			// An SQL error ends the iteration.
			word = null;
			SpellChecker.getMessageHandler().handleException(ex);
		}
		return next;
	}

	/**
	 * @see java.util.Iterator
	 **/
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
