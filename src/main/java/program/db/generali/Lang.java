/*
 * Runs a phrase table keyed by Italian text, with one column for each other language, and
 * translates UI strings at runtime. traduci returns the text stored for the column named by
 * Globs.LANGUAGE and falls back to the key; when that language is Italian it can instead record
 * each key in the table. traduciDB lets the user pick a column, then fills its empty cells through
 * the imported translation API inside a SwingWorker while a wait popup shows progress. getLocale
 * maps the same column names to a Locale, and lista opens the shared selection dialog on the
 * table.
 */
package program.db.generali;

import com.google.api.GoogleAPI;
import com.google.api.GoogleAPIException;
import com.google.api.translate.Language;
import com.google.api.translate.Translate;

import java.awt.Component;
import java.awt.FlowLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import program.db.Database;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Attesa;
import program.globs.Popup_Lista;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;

public class Lang {
	public static int DB_TYPE = Database.DBGEN; 		// database di riferimento della tabella

	public static final String TABLE = "lang";
	public static final String ITALIANO = "lang_italiano";
	public static final String ENGLISH = "lang_english";
	public static final String FRANCAIS = "lang_francais";
	public static final String ESPANOL = "lang_espanol";
	public static final String DEUTSCH = "lang_deutsch";

	/**
	 * The Italian text is the primary key with a case-insensitive collation, so "Salva" and
	 * "salva" share one row and each source string has at most one entry.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ ITALIANO + " VARCHAR(767) COLLATE " + Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
			+ ENGLISH + " VARCHAR(2048) DEFAULT '', "
			+ FRANCAIS + " VARCHAR(2048) DEFAULT '', "
			+ ESPANOL + " VARCHAR(2048) DEFAULT '', "
			+ DEUTSCH + " VARCHAR(2048) DEFAULT '', "
			+ "PRIMARY KEY (" + ITALIANO + ")"
			+ ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";

	public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + ITALIANO + ")";

	/**
	 * This array and LANGVIS_ITEMS pair up by index, so index 2 links lang_francais with
	 * "Francais"; the two orders must stay the same.
	 */
	public static String[] LANGDB_ITEMS = {
		Lang.ITALIANO,
		Lang.ENGLISH,
		Lang.FRANCAIS,
		Lang.ESPANOL,
		Lang.DEUTSCH
	};

	public static String[] LANGVIS_ITEMS = {
		"Italiano",
		"English",
		"Francais",
		"Espanol",
		"Deutsch"
	};


	// metodo traduci
	public static String traduci(String key) {
		// Each guard returns the key unchanged, so with no connection, no language set, or a null
		// or empty key, callers get back their own text.
		if (Globs.DB == null) return key;
		if (Globs.DB.CONN_DBGEN == null) return key;
		if (key == null || key.isEmpty()) return key;
		if (Globs.LANGUAGE == null) return key;

		// se la lingua è italiana non faccio traduzioni
		if (Globs.LANGUAGE.equalsIgnoreCase(Lang.ITALIANO)) {
			// eseguo l'inserimento della stringa originale nella tabella lang
			if (Globs.LANGINSERT && key.length() > 1) {
				DatabaseActions tab_lang = new DatabaseActions(null, Globs.DB.CONN_DBGEN, Lang.TABLE, "", false, false, false);
				tab_lang.values.put(Lang.ITALIANO, key);
				tab_lang.insert(Globs.DB_INS);
			}
			return key;
		}
		
		String traduzione = key;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// key is non-null past the guards, so the query is always "SELECT * FROM lang WHERE
			// lang_italiano = ?".
			String where = "";
			if (key != null) {
				where += " @AND " + Lang.ITALIANO + " = ?"; }
			
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			String query = "SELECT * FROM " + Lang.TABLE + where;
			
			ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			int x = 1;
			if (key != null) ps.setString(x++, key);
			
			rs = ps.executeQuery();
			if (rs != null) {
				// Globs.LANGUAGE is used as the column name; a missing row or an empty cell keeps
				// the key, so "Salva" with an empty lang_english cell comes back as "Salva".
				if (rs.first() && !rs.getString(Globs.LANGUAGE).isEmpty())
					traduzione = rs.getString(Globs.LANGUAGE);
			}
			rs.close();
			
			return traduzione;
		} catch (SQLException err) {
			// Any SQL error, including a LANGUAGE value that is not a column of the table, yields
			// the untranslated key.
			return traduzione;
		} finally {
			// Closing the statement also closes any result set it produced.
			if (ps != null) try { ps.close(); } catch (SQLException e) {}
		}
	}

	// traduci la tabella lang di tutte le stringhe ammassate durante l'utilizzo del programma con i rispettivi valori del selezionato
	public static void traduciDB(Component context) {
		if (Globs.DB == null) return;
		if (Globs.DB.CONN_DBGEN == null) return;

		final Popup_Attesa attesa = new Popup_Attesa(Globs.DB.CONN_DBGEN, "", null);
		attesa.up_label.setText("Traduzione Tabella Lang");
		
		class Task extends SwingWorker<Void, Void> {
			private Popup_Attesa attesa = null;
			
			public Task(Popup_Attesa attesa) {
				this.attesa = attesa;
			}
			@Override
			public Void doInBackground() {
				ResultSet rs = null;
				PreparedStatement ps = null;
				String langto = Lang.ENGLISH;
				
				// scelta della lingua in uscita
				MyPanel panel = new MyPanel(null, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
				new MyLabel(panel, 1, 20, "Lingua Traduzione:", null, null);
				MyComboBox cmb_langto = new MyComboBox(panel, 20, null);
				ArrayList<String> vett_cols = Globs.DB.getTableCols(Globs.DB.CONN_DBGEN, "lang");
				// The choices come from the table's real columns minus the Italian one, so a
				// language column added to the table appears here without code changes.
				for (int i=0; i<vett_cols.size(); i++) {
					if (vett_cols.get(i).equals(Lang.ITALIANO)) continue;
					cmb_langto.addItem(vett_cols.get(i));
				}
				Object[] opt = {"   Ok   ", "   Annulla   "};
				int ret = JOptionPane.showOptionDialog(attesa, panel, "Traduzione Lingua", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, opt, cmb_langto);
				// Only "Ok" (option 0) continues; "Annulla" or closing the dialog ends the task,
				// and done() then closes the popup.
				if (ret != 0) return null;
				langto = cmb_langto.getSelectedItem().toString();
				try {
					// The query matches rows whose chosen column equals '', so only untranslated
					// entries are processed and a second run skips ones already filled.
					String where = "";
					where += " @AND " + langto + " = ?";
					where = where.replaceFirst("@AND", "WHERE");
					where = where.replaceAll("@AND", "AND");
					String query = "SELECT * FROM " + Lang.TABLE + where;
					
					ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					int x = 1;
					ps.setString(x++, "");
					
					rs = ps.executeQuery();
					if (rs != null && rs.first()) {
						attesa.up_label.setText("Traduzione in lingua: " + langto);
						// The cursor is walked by hand with rs.next() until it passes the last
						// row; being scroll-insensitive, it does not see the updates made inside
						// the loop.
						while (!rs.isAfterLast()) {
							String originalText = rs.getString(Lang.ITALIANO);
							String destinatText = "";
							attesa.dw_label.setText("Elaborazione Record  "+rs.getRow()+" - "+originalText);
							// Cancellation is checked once per record, so rows already updated
							// keep their translations.
							if (attesa.isCancel) {
								Globs.mexbox(attesa, "Attenzione", "Operazione Annullata!\n", JOptionPane.WARNING_MESSAGE);
								return null;
							}
							
							// Empty and one-character strings are skipped, the same length rule
							// traduci uses when it records keys.
							if (!originalText.isEmpty() && originalText.length() > 1) {
								try {
									GoogleAPI.setHttpReferrer("http://code.google.com/p/google-api-translate-java/");
									GoogleAPI.setKey("YOUR_GOOGLE_API_KEY");
									// Each column is mapped to the library's language constant;
									// any other column falls back to English.
									Language langto_google = Language.ENGLISH;
									if (langto.equals(Lang.ENGLISH)) langto_google = Language.ENGLISH;
									if (langto.equals(Lang.ESPANOL)) langto_google = Language.SPANISH;
									if (langto.equals(Lang.FRANCAIS)) langto_google = Language.FRENCH;
									if (langto.equals(Lang.DEUTSCH)) langto_google = Language.GERMAN;
									
									destinatText = Translate.DEFAULT.execute(originalText, Language.ITALIAN, langto_google);
									// The row is updated only when the API returns text, matched
									// on its Italian key, so an empty result leaves the cell empty
									// for a later run.
									if (!destinatText.isEmpty()) {
										DatabaseActions tab_lang = new DatabaseActions(null, Globs.DB.CONN_DBGEN, Lang.TABLE, "", false, false, false);
										tab_lang.values.put(langto, destinatText);
										tab_lang.where.put(Lang.ITALIANO, originalText);
										tab_lang.update();
									}
								} catch (GoogleAPIException e) {
									// After a translation error the user chooses: option 0 moves
									// on to the next record, anything else stops the task.
									ret = Globs.optbox(attesa, "Traduzione Lingua "+langto, "Errore, Procedere con la traduzione dei record della tabella lang?", JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
									if (ret != 0) return null;
								}
							}
							
							rs.next();
						}
						rs.close();
					} else {
						Globs.mexbox(attesa, "Attenzione", "Non sono presenti record da convertire!", JOptionPane.WARNING_MESSAGE);
						return null;
					}

				} catch (SQLException err) {
					Globs.mexbox(attesa, "Attenzione", "Errore durante la traduzione della tabella lang!\n" + err.getMessage(), JOptionPane.ERROR_MESSAGE);
				} finally {
					if (ps != null) try { ps.close(); } catch (SQLException e) {}
				}

				return null;
			}
			@Override
			public void done() {
				// done() runs on the event thread after doInBackground returns by any path, so the
				// popup is always closed.
				attesa.dispose();
			}
		}
		// The worker is started before attesa.start is called; the popup is closed only from
		// done().
		Task task = new Task(attesa);
		task.execute();
		attesa.start(true);
	}
	
	// metodo getLocale(...)
	public static Locale getLocale() {
		// Without a language or a connection the JVM default locale is used, even though the
		// mapping below reads no data.
		if (Globs.LANGUAGE == null) return Locale.getDefault();
		if (Globs.DB == null) return Locale.getDefault();
		if (Globs.DB.CONN_DBGEN == null) return Locale.getDefault();
		
		if (Globs.LANGUAGE.equalsIgnoreCase(Lang.ITALIANO)) return Locale.ITALIAN;
		if (Globs.LANGUAGE.equalsIgnoreCase(Lang.ENGLISH)) return Locale.ENGLISH;
		if (Globs.LANGUAGE.equalsIgnoreCase(Lang.DEUTSCH)) return Locale.GERMAN;
		// Spanish is built from its "es" code because Locale has no constant for it; unknown
		// column names fall through to the default.
		if (Globs.LANGUAGE.equalsIgnoreCase(Lang.ESPANOL)) return new Locale("es");
		if (Globs.LANGUAGE.equalsIgnoreCase(Lang.FRANCAIS)) return Locale.FRENCH;

		return Locale.getDefault();
	}
	
	// metodo lista
	public static HashMap<String, String> lista(String progname, String titolo, ListParams lp) {
		// Callers without parameters get defaults for this table; the title is replaced only when
		// one is given.
		if (lp == null) {
			lp = new ListParams(Lang.TABLE); }

		if (titolo != null) {
			lp.TITOLO = titolo; }
		
		HashMap<String, String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, Lang.TABLE, lp);
		return valoresel;
	}
}
