/*
 * Reads and writes UCC/EAN-128 barcodes using layouts stored in the barcode128 table, one row per
 * application and table code, with ten slots that each link an identifier to a field name and to
 * start, length, decimal and handling settings. findrecord loads that row. getBarcodeValues walks
 * a barcode without parentheses one identifier at a time, and getBarcodeValuesParentesi searches a
 * barcode whose identifiers are in parentheses; both return a map from field name to value.
 * genBarcode goes the other way and builds the barcode text from such a map. These methods warn
 * through Globs message boxes on the given component and return null on failure, and lista opens a
 * selection popup over the table.
 */
package program.db.aziendali;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import program.db.Database;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyHashMap;
import program.globs.Popup_Lista;

public class Barcode128 {
	
	public static int DB_TYPE = Database.DBAZI;

	//campi tabella barcode128
	public static final String TABLE = "barcode128";

	/**
	 * Column names come in ten numbered slots, and slot n groups CODEAI_n, GESMODE_n, CAMPO_n,
	 * CHARINIZ_n, CHARLEN_n and DECNUM_n. The parsing and building methods do not use these
	 * constants. They rebuild the names as "barcode128_codeai_" + n and so on, so renaming a
	 * column means changing those string literals too.
	 */
	public static final String APPLIC =    "barcode128_applic";
	public static final String CODETAB =   "barcode128_codetab";
	public static final String DESCRIPT =  "barcode128_descript";
	public static final String CODEAI_1 =  "barcode128_codeai_1";
	public static final String CODEAI_2 =  "barcode128_codeai_2";
	public static final String CODEAI_3 =  "barcode128_codeai_3";
	public static final String CODEAI_4 =  "barcode128_codeai_4";
	public static final String CODEAI_5 =  "barcode128_codeai_5";
	public static final String CODEAI_6 =  "barcode128_codeai_6";
	public static final String CODEAI_7 =  "barcode128_codeai_7";
	public static final String CODEAI_8 =  "barcode128_codeai_8";
	public static final String CODEAI_9 =  "barcode128_codeai_9";
	public static final String CODEAI_10 = "barcode128_codeai_10";
	public static final String GESMODE_1 =  "barcode128_gesmode_1";
	public static final String GESMODE_2 =  "barcode128_gesmode_2";
	public static final String GESMODE_3 =  "barcode128_gesmode_3";
	public static final String GESMODE_4 =  "barcode128_gesmode_4";
	public static final String GESMODE_5 =  "barcode128_gesmode_5";
	public static final String GESMODE_6 =  "barcode128_gesmode_6";
	public static final String GESMODE_7 =  "barcode128_gesmode_7";
	public static final String GESMODE_8 =  "barcode128_gesmode_8";
	public static final String GESMODE_9 =  "barcode128_gesmode_9";
	public static final String GESMODE_10 = "barcode128_gesmode_10";
	public static final String CAMPO_1 =  "barcode128_campo_1";
	public static final String CAMPO_2 =  "barcode128_campo_2";
	public static final String CAMPO_3 =  "barcode128_campo_3";
	public static final String CAMPO_4 =  "barcode128_campo_4";
	public static final String CAMPO_5 =  "barcode128_campo_5";
	public static final String CAMPO_6 =  "barcode128_campo_6";
	public static final String CAMPO_7 =  "barcode128_campo_7";
	public static final String CAMPO_8 =  "barcode128_campo_8";
	public static final String CAMPO_9 =  "barcode128_campo_9";
	public static final String CAMPO_10 = "barcode128_campo_10";
	public static final String CHARINIZ_1 =  "barcode128_chariniz_1";
	public static final String CHARINIZ_2 =  "barcode128_chariniz_2";
	public static final String CHARINIZ_3 =  "barcode128_chariniz_3";
	public static final String CHARINIZ_4 =  "barcode128_chariniz_4";
	public static final String CHARINIZ_5 =  "barcode128_chariniz_5";
	public static final String CHARINIZ_6 =  "barcode128_chariniz_6";
	public static final String CHARINIZ_7 =  "barcode128_chariniz_7";
	public static final String CHARINIZ_8 =  "barcode128_chariniz_8";
	public static final String CHARINIZ_9 =  "barcode128_chariniz_9";
	public static final String CHARINIZ_10 = "barcode128_chariniz_10";
	public static final String CHARLEN_1 =  "barcode128_charlen_1";
	public static final String CHARLEN_2 =  "barcode128_charlen_2";
	public static final String CHARLEN_3 =  "barcode128_charlen_3";
	public static final String CHARLEN_4 =  "barcode128_charlen_4";
	public static final String CHARLEN_5 =  "barcode128_charlen_5";
	public static final String CHARLEN_6 =  "barcode128_charlen_6";
	public static final String CHARLEN_7 =  "barcode128_charlen_7";
	public static final String CHARLEN_8 =  "barcode128_charlen_8";
	public static final String CHARLEN_9 =  "barcode128_charlen_9";
	public static final String CHARLEN_10 = "barcode128_charlen_10";
	public static final String DECNUM_1 =  "barcode128_decnum_1";
	public static final String DECNUM_2 =  "barcode128_decnum_2";
	public static final String DECNUM_3 =  "barcode128_decnum_3";
	public static final String DECNUM_4 =  "barcode128_decnum_4";
	public static final String DECNUM_5 =  "barcode128_decnum_5";
	public static final String DECNUM_6 =  "barcode128_decnum_6";
	public static final String DECNUM_7 =  "barcode128_decnum_7";
	public static final String DECNUM_8 =  "barcode128_decnum_8";
	public static final String DECNUM_9 =  "barcode128_decnum_9";
	public static final String DECNUM_10 = "barcode128_decnum_10";
	public static final String NOTE =      "barcode128_note";

	//modalità di gestione del dato
	public static final int GESMODE_M1 = 0, 
							GESMODE_M2 = 1,
						            GESMODE_M3 = 2;

	/**
	 * The primary key is the pair applic and codetab, so findrecord with both arguments set
	 * matches at most one row; CREATE_INDEX adds a second index over the same two columns.
	 */
	public static final String 	
	CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
			APPLIC + " VARCHAR(40) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
			CODETAB + " VARCHAR(40) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
			DESCRIPT + " VARCHAR(128) DEFAULT '', " +
			CODEAI_1 + " VARCHAR(10) DEFAULT '', " +
			CODEAI_2 + " VARCHAR(10) DEFAULT '', " +
			CODEAI_3 + " VARCHAR(10) DEFAULT '', " +
			CODEAI_4 + " VARCHAR(10) DEFAULT '', " +
			CODEAI_5 + " VARCHAR(10) DEFAULT '', " +
			CODEAI_6 + " VARCHAR(10) DEFAULT '', " +
			CODEAI_7 + " VARCHAR(10) DEFAULT '', " +
			CODEAI_8 + " VARCHAR(10) DEFAULT '', " +
			CODEAI_9 + " VARCHAR(10) DEFAULT '', " +
			CODEAI_10 + " VARCHAR(10) DEFAULT '', " +
			GESMODE_1 + " TINYINT DEFAULT 0, " +
			GESMODE_2 + " TINYINT DEFAULT 0, " +
			GESMODE_3 + " TINYINT DEFAULT 0, " +
			GESMODE_4 + " TINYINT DEFAULT 0, " +
			GESMODE_5 + " TINYINT DEFAULT 0, " +
			GESMODE_6 + " TINYINT DEFAULT 0, " +
			GESMODE_7 + " TINYINT DEFAULT 0, " +
			GESMODE_8 + " TINYINT DEFAULT 0, " +
			GESMODE_9 + " TINYINT DEFAULT 0, " +
			GESMODE_10 + " TINYINT DEFAULT 0, " +
			CAMPO_1 + " VARCHAR(40) DEFAULT '', " +
			CAMPO_2 + " VARCHAR(40) DEFAULT '', " +
			CAMPO_3 + " VARCHAR(40) DEFAULT '', " +
			CAMPO_4 + " VARCHAR(40) DEFAULT '', " +
			CAMPO_5 + " VARCHAR(40) DEFAULT '', " +
			CAMPO_6 + " VARCHAR(40) DEFAULT '', " +
			CAMPO_7 + " VARCHAR(40) DEFAULT '', " +
			CAMPO_8 + " VARCHAR(40) DEFAULT '', " +
			CAMPO_9 + " VARCHAR(40) DEFAULT '', " +
			CAMPO_10 + " VARCHAR(40) DEFAULT '', " +
			
			CHARINIZ_1 + " TINYINT DEFAULT 0, " +
			CHARINIZ_2 + " TINYINT DEFAULT 0, " +
			CHARINIZ_3 + " TINYINT DEFAULT 0, " +
			CHARINIZ_4 + " TINYINT DEFAULT 0, " +
			CHARINIZ_5 + " TINYINT DEFAULT 0, " +
			CHARINIZ_6 + " TINYINT DEFAULT 0, " +
			CHARINIZ_7 + " TINYINT DEFAULT 0, " +
			CHARINIZ_8 + " TINYINT DEFAULT 0, " +
			CHARINIZ_9 + " TINYINT DEFAULT 0, " +
			CHARINIZ_10 + " TINYINT DEFAULT 0, " +
			
			CHARLEN_1 + " TINYINT DEFAULT 0, " +
			CHARLEN_2 + " TINYINT DEFAULT 0, " +
			CHARLEN_3 + " TINYINT DEFAULT 0, " +
			CHARLEN_4 + " TINYINT DEFAULT 0, " +
			CHARLEN_5 + " TINYINT DEFAULT 0, " +
			CHARLEN_6 + " TINYINT DEFAULT 0, " +
			CHARLEN_7 + " TINYINT DEFAULT 0, " +
			CHARLEN_8 + " TINYINT DEFAULT 0, " +
			CHARLEN_9 + " TINYINT DEFAULT 0, " +
			CHARLEN_10 + " TINYINT DEFAULT 0, " +
			DECNUM_1 + " TINYINT DEFAULT 0, " +
			DECNUM_2 + " TINYINT DEFAULT 0, " +
			DECNUM_3 + " TINYINT DEFAULT 0, " +
			DECNUM_4 + " TINYINT DEFAULT 0, " +
			DECNUM_5 + " TINYINT DEFAULT 0, " +
			DECNUM_6 + " TINYINT DEFAULT 0, " +
			DECNUM_7 + " TINYINT DEFAULT 0, " +
			DECNUM_8 + " TINYINT DEFAULT 0, " +
			DECNUM_9 + " TINYINT DEFAULT 0, " +
			DECNUM_10 + " TINYINT DEFAULT 0, " +
			NOTE + " VARCHAR(256) DEFAULT '', " +
			"PRIMARY KEY (" + 
			APPLIC + "," +
			CODETAB + 
			")) ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";",
			
	CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX barcode128_keys (" + APPLIC + "," + CODETAB + ")";

	public Barcode128() {}
		
	public static ResultSet findrecord(Component context, Connection conn, String applic, String codetab) {

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			if (conn == null || conn.isClosed()) return null;

			String where = "";
			int x;
			
			if (applic != null) where += " @AND " + APPLIC + " = ?";
			if (codetab != null) where += " @AND " + CODETAB + " = ?";

			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");

			String query = "SELECT * FROM " + TABLE + where;
			
			// A scrollable type is needed because rs.first() is called below, and a forward-only
			// result set rejects that call.
			ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ps.closeOnCompletion();

			x = 1;
			if (applic != null) ps.setString(x++, applic);
			if (codetab != null) ps.setString(x++, codetab);

			rs = ps.executeQuery();

			// The result set comes back already on its first row, so callers read columns without
			// calling next(); if several rows match, only the first is used.
			if (rs.first())
				return rs;
			else {
				ps.close();
				return null;
			}
		} catch (SQLException err) {
			return null;
		}
	}

	/**
	 * Parses a barcode without parentheses from left to right: an identifier, then its value, then
	 * the next identifier, for at most 50 pairs. Each value is stored under the campo name of the
	 * slot whose codeai equals the identifier; identifiers with no slot or an empty campo are read
	 * past and dropped. Returns null on bad input, a missing layout row, or when nothing was
	 * mapped; an unreadable or unknown identifier returns the values gathered so far after a
	 * warning.
	 */
	public static MyHashMap getBarcodeValues(Component context, Connection conn, String applic, String codetab, String barcode) {

		ResultSet rs = null;
		MyHashMap values = null;
		Integer val_int;
		Double val_dbl;
		String val_str;
		
		try {
			if (conn == null || conn.isClosed()) return null;
			
			if (Globs.checkNullEmpty(applic)) {
				Globs.mexbox(context, "Attenzione", "Nome applicazione obbligatorio!", JOptionPane.WARNING_MESSAGE);
				return null;
			}
			
			if (Globs.checkNullEmpty(barcode)) {
				Globs.mexbox(context, "Attenzione", "Barcode vuoto o non valido!", JOptionPane.WARNING_MESSAGE);
				return null;
			}
			
			rs = findrecord(context, conn, applic, codetab);
			
			if (rs == null) {
				Globs.mexbox(context, "Attenzione", "Record della tabella Struttura Barcode UCC/EAN128 non trovato!", JOptionPane.WARNING_MESSAGE);
				return null;
			}
			
			// pos is the index where the next identifier starts, and idxtab is the matching
			// 1-based slot, where 0 means no slot matched.
			int pos = 0, idxtab = 0;
			
			for (int giro=0; giro<50; giro++) {
				val_int = null;
				val_dbl = null;
				val_str = null;
				
				// getBarcodeAI only reads the identifier; each branch below advances pos past the
				// identifier and its value.
				String codeai = getBarcodeAI(barcode, pos);

				if (codeai == null) {
					Globs.mexbox(context, "Attenzione", "Errore lettura Barcode UCC/EAN128: Errore lettura codice identificativo!", JOptionPane.WARNING_MESSAGE);
					return values;
				}
				
				String dato = Globs.DEF_STRING;
				if (codeai.equalsIgnoreCase("00")) { //SSCC
					// Fixed-length fields take exactly the stated number of characters after the
					// identifier; a shorter barcode throws StringIndexOutOfBoundsException, which
					// the handler below reports as an invalid barcode.
					dato = barcode.substring(pos + codeai.length(), pos + codeai.length() + 18);
					// Fixed value lengths by identifier: 18 for 00, 14 for 01 and 02, 6 for the
					// dates and 2 for 20.
					pos = pos + codeai.length() + 18;
				} else if (codeai.equalsIgnoreCase("01") || codeai.equalsIgnoreCase("02")) { //numero di 14 caratteri a lunghezza fissa
					dato = barcode.substring(pos + codeai.length(), pos + codeai.length() + 14);
					pos = pos + codeai.length() + 14;
				} else if (codeai.equalsIgnoreCase("11") || codeai.equalsIgnoreCase("12") ||
						codeai.equalsIgnoreCase("13") || codeai.equalsIgnoreCase("15") || codeai.equalsIgnoreCase("17")) { //date a lunghezza fissa yyMMdd
					dato = barcode.substring(pos + codeai.length(), pos + codeai.length() + 6);
					// The yyMMdd value is rewritten as "20yy-MM-dd", so the century is always
					// taken as 20.
					dato = "20" + dato.substring(0, 2) + "-" + dato.substring(2, 4) + "-" + dato.substring(4);
					pos = pos + codeai.length() + 6;
				} else if (codeai.equalsIgnoreCase("20")) { //numero di 2 caratteri a lunghezza fissa
					dato = barcode.substring(pos + codeai.length(), pos + codeai.length() + 2);
					pos = pos + codeai.length() + 2;
				} else if (codeai.equalsIgnoreCase("10") || codeai.equalsIgnoreCase("21") || codeai.equalsIgnoreCase("22") || codeai.equalsIgnoreCase("240") ||
						codeai.equalsIgnoreCase("241") || codeai.equalsIgnoreCase("242") || codeai.equalsIgnoreCase("250") || codeai.equalsIgnoreCase("251") ||
						codeai.equalsIgnoreCase("253") || codeai.equalsIgnoreCase("254") || codeai.equalsIgnoreCase("30") || codeai.equalsIgnoreCase("37")) { //lunghezza variabile, terminata da "|" o dalla lunghezza in tabella
					
					// A variable-length value ends at the next "|" after the identifier, and that
					// "|" is skipped. Without one, it ends charlen characters after the 1-based
					// chariniz start when charlen is set for that slot, otherwise at the end of the
					// barcode; for example AI "10" with chariniz 0 and charlen 5 takes five
					// characters.
					int  sep = barcode.indexOf("|", pos + codeai.length()), lenfix = 0;
					if (sep == -1) {
						idxtab = getIdxTab(codeai, rs);
						if (lenfix > 0)
							sep = pos + codeai.length() + lenfix;
						else if (rs.getInt("barcode128_charlen_"+idxtab) > 0)
							sep = pos + codeai.length() + Math.max(rs.getInt("barcode128_chariniz_"+idxtab) - 1, 0) + rs.getInt("barcode128_charlen_"+idxtab);
						else
							sep = barcode.length();
						dato = barcode.substring(pos + codeai.length(), sep);
						pos = sep;
					} else {
						dato = barcode.substring(pos + codeai.length(), sep);
						pos = sep+1;
					}
				} else if (codeai.startsWith("310") || codeai.startsWith("311")  || codeai.startsWith("312") || codeai.startsWith("313") ||
						codeai.startsWith("314") || codeai.startsWith("315") || codeai.startsWith("316") || codeai.startsWith("320") || codeai.startsWith("321") || 
						codeai.startsWith("322")  || codeai.startsWith("323") || codeai.startsWith("324")  || codeai.startsWith("325") || codeai.startsWith("326") || 
						codeai.startsWith("327") || codeai.startsWith("328") || codeai.startsWith("329") || codeai.startsWith("330") || codeai.startsWith("331") ||
						codeai.startsWith("332") || codeai.startsWith("333") || codeai.startsWith("334") || codeai.startsWith("335") || codeai.startsWith("336") || 
						codeai.startsWith("340") || codeai.startsWith("341") || codeai.startsWith("342") || codeai.startsWith("343") || codeai.startsWith("344") ||
						codeai.startsWith("345") || codeai.startsWith("346") || codeai.startsWith("347") || codeai.startsWith("348") || codeai.startsWith("349") || 
						codeai.startsWith("350") || codeai.startsWith("351") || codeai.startsWith("352") || codeai.startsWith("353") || codeai.startsWith("354") ||
						codeai.startsWith("355") || codeai.startsWith("356") || codeai.startsWith("357") || codeai.startsWith("360") || codeai.startsWith("361") ||
						codeai.startsWith("362") || codeai.startsWith("363") || codeai.startsWith("364") || codeai.startsWith("365") || codeai.startsWith("366") ||
						codeai.startsWith("367") || codeai.startsWith("368") || codeai.startsWith("369")) { //numerici di 6 cifre, decimali indicati dalla quarta cifra (3xxy)
					// Identifiers in the 31x to 36x range are four characters long; the fourth
					// gives the number of decimals, and the value is always six digits. For
					// example, "3102001250" gives codeai "3102", dato "001250" and ndec 2, and
					// 1250 divided by 10 twice is 12.5.
					dato = barcode.substring(pos + codeai.length(), pos + codeai.length() + 6);
					pos = pos + codeai.length() + 6;
					//estrai numero decimali dal codice identificativo
					int ndec = Globs.chartoint(codeai.substring(3));
					// When ndec is 0, val_dbl stays null and the six digits are stored as a string
					// further down.
					if (ndec > 0) {
						val_dbl = Globs.chartodouble(dato);
						for (int div=1; div<=ndec; div++)
							val_dbl = val_dbl/10;
					}
					// The decimal digit is dropped so the slot lookup compares the bare
					// three-character identifier, such as "310", with codeai in the table.
					codeai = codeai.substring(0, 3);
					
				} else {
					Globs.mexbox(context, "Attenzione", "Errore lettura Barcode UCC/EAN128: Codice Identificativo non riconosciuto (" + codeai + ").", JOptionPane.WARNING_MESSAGE);
					return values;
				}
				
				// An empty value, as when "|" comes right after the identifier, stores nothing but
				// still advances pos.
				if (!dato.isEmpty()) {
					idxtab = getIdxTab(codeai, rs);

					// Slot 0 means no configured codeai matched, so the value is skipped.
					if (idxtab != 0 && !rs.getString("barcode128_campo_"+idxtab).isEmpty()) {
						if (values == null) values = new MyHashMap();
						if (val_dbl != null)
							values.put(rs.getString("barcode128_campo_"+idxtab), val_dbl);
						else {
						
							// chariniz is 1-based and is applied before charlen. For example,
							// chariniz 3 and charlen 4 turn "ABCDEFGH" into "CDEF". Values shorter
							// than these settings throw StringIndexOutOfBoundsException, which
							// ends up in the invalid-barcode handler.
							if (rs.getInt("barcode128_chariniz_"+idxtab) > 0)
								dato = dato.substring(rs.getInt("barcode128_chariniz_"+idxtab)-1);
							if (rs.getInt("barcode128_charlen_"+idxtab) > 0)
								dato = dato.substring(0, rs.getInt("barcode128_charlen_"+idxtab));
							// Only gesmode 1 changes the value, through Globs.justifynozero; any
							// other gesmode stores the value as it is.
							if (rs.getInt("barcode128_gesmode_"+idxtab) > 0) {
								if (rs.getInt("barcode128_gesmode_"+idxtab) == 1)
									dato = Globs.justifynozero(dato);
							}
							values.put(rs.getString("barcode128_campo_"+idxtab), dato);
						}
					}
				}
				
				// Parsing stops once fewer than two characters remain after pos; otherwise it
				// continues until the 50-pair limit is reached.
				if (pos+1 >= barcode.length()) break;
			}
			rs.close();
			// values stays null when no identifier mapped to a slot with a field name.
			if (values == null) {
				Globs.mexbox(context, "Attenzione", "Errore lettura tabella Struttura Barcode UCC/EAN128!", JOptionPane.WARNING_MESSAGE);
				return null;
			}
			
		} catch (SQLException err) {
			Globs.gest_errore(context, err, true, true);
			return null;
		} catch (StringIndexOutOfBoundsException err) {
			Globs.mexbox(context, "Attenzione", "Barcode vuoto o non valido!", JOptionPane.WARNING_MESSAGE);
			return null;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException err) {
				return null;
			}
		}
		return values;
	}
	
	/**
	 * Returns the identifier text that starts at pos, leaving the caller to advance past it.
	 */
	private static String getBarcodeAI(String barcode, int pos) {
		
		String codeai = null;
		
		// 24 or 25 gives a three-character identifier; otherwise first digit 0, 1 or 2 gives a
		// two-character identifier; 3 followed by 0 or 7 also gives
		// two characters, and any other 3x gives four. Any other first digit returns null, which
		// the caller reports as an unreadable identifier. A barcode ending right after the first
		// digit makes charAt or substring throw StringIndexOutOfBoundsException.
		if (barcode.charAt(pos) == '2' && (barcode.charAt(pos+1) == '4' || barcode.charAt(pos+1) == '5')) {
			codeai = barcode.substring(pos, pos+3);
		} else if (barcode.charAt(pos) == '0' || barcode.charAt(pos) == '1' || barcode.charAt(pos) == '2') {
			//codici identificativi letti su 2 cifre
			codeai = barcode.substring(pos, pos+2);
		} else if (barcode.charAt(pos) == '3') {
			//generalmente saranno di 4 cifre
			if (barcode.charAt(pos+1) == '0') { 		//dopo 30 ci possono essere altre 3 cifre
				codeai = barcode.substring(pos, pos+2);
			} else if (barcode.charAt(pos+1) == '7') {	//dopo 37 ci possono essere altre 3 cifre
				codeai = barcode.substring(pos, pos+2);
			} else
				codeai = barcode.substring(pos, pos+4);
		}
		return codeai;
	}

	/**
	 * Scans slots 1 to 10 and returns the first whose codeai equals the identifier, ignoring case,
	 * so a duplicated identifier always resolves to the lower slot. Returns 0 when no slot matches
	 * or when reading a column throws, in which case the stack trace is printed.
	 */
	private static int getIdxTab(String codeai, ResultSet rs) {
		
		int idx = 0;
		
		try {
			for (int x=1; x<=10; x++) {
				if (codeai.equalsIgnoreCase(rs.getString("barcode128_codeai_" + x))) {
					idx = x;
					break;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return idx;
	}
	
	/**
	 * Driven by the table rather than by the barcode. For each configured slot in order, it builds
	 * "(identifier)", adding decnum when it is nonzero, so "310" with decnum 2 becomes "(3102)".
	 * It then takes the text after the first occurrence of that string. Every configured
	 * identifier must appear in the barcode, though in any order; a missing one, or a slot without
	 * a field name, stops the scan and returns null.
	 */
	public static MyHashMap getBarcodeValuesParentesi(Component context, Connection conn, String applic, String codetab, String barcode) {

		ResultSet rs = null;
		MyHashMap values = null;
		
		try {
			if (conn == null || conn.isClosed()) return null;
			
			if (Globs.checkNullEmpty(applic)) {
				Globs.mexbox(context, "Attenzione", "Nome applicazione obbligatorio!", JOptionPane.WARNING_MESSAGE);
				return null;
			}
			
			if (Globs.checkNullEmpty(barcode)) {
				Globs.mexbox(context, "Attenzione", "Barcode vuoto o non valido!", JOptionPane.WARNING_MESSAGE);
				return null;
			}
			
			rs = findrecord(context, conn, applic, codetab);
			
			if (rs == null) {
				Globs.mexbox(context, "Attenzione", "Record della tabella Struttura Barcode UCC/EAN128 non trovato!", JOptionPane.WARNING_MESSAGE);
				return null;
			}
			
			int x;
			boolean check_emptytab = true;
			
			for (x=1; x<=10; x++) {
				String codeai = rs.getString("barcode128_codeai_" + x);
				if (!codeai.isEmpty()) {
					
					check_emptytab = false;
					
					if (rs.getString("barcode128_campo_" + x).isEmpty()) {
						Globs.mexbox(context, "Attenzione", "Manca il nome del campo nella tabella della Struttura Barcode UCC/EAN128!", JOptionPane.WARNING_MESSAGE);
						values = null;
						break;
					}
					
				// Appending decnum here matches the way genBarcode writes the identifier, so the
				// search finds "(3102)" rather than "(310)".
				if (rs.getInt("barcode128_decnum_"+x) != 0)
					codeai = codeai.concat(String.valueOf(rs.getInt("barcode128_decnum_"+x)));
				codeai = "(" + codeai + ")";
				
				if (barcode.contains(codeai)) {
					
					Integer val_int = null;
					Double val_dbl = null;
					String val_str = null;
					
					// The value runs up to the next "(" or to the end. For example, in
					// "(01)12345678901234(10)LOT7", the identifier "(10)" yields "LOT7" and "(01)"
					// yields the 14 digits.
					String tmp = barcode.substring(barcode.indexOf(codeai) + codeai.length());
					if (tmp.contains("("))
						tmp = tmp.substring(0, tmp.indexOf("("));
					
					if (rs.getInt("barcode128_chariniz_" + x) > 0)
						tmp = tmp.substring(rs.getInt("barcode128_chariniz_" + x) - 1);
					
					if (rs.getInt("barcode128_charlen_" + x) > 0)
						tmp = tmp.substring(0, rs.getInt("barcode128_charlen_" + x));

					// The decimal count comes from the table's decnum, not from the barcode:
					// "001250" with decnum 2 is divided by 10 twice, giving 12.5.
					if (rs.getInt("barcode128_decnum_" + x) > 0) {
						val_dbl = Globs.chartodouble(tmp);
						for (int div=1; div<=rs.getInt("barcode128_decnum_"+x); div++)
							val_dbl = val_dbl/10;
					}
					
					if (values == null) values = new MyHashMap();
					if (val_dbl != null)
						values.put(rs.getString("barcode128_campo_"+x), val_dbl);
					else
						values.put(rs.getString("barcode128_campo_"+x), tmp);
					
				} else {
					Globs.mexbox(context, "Attenzione", "Nel barcode manca l'identificativo + " + codeai + "!", JOptionPane.WARNING_MESSAGE);
					values = null;
					break;
				}
				}
			}
			
			rs.close();
			// check_emptytab stays true only when all ten codeai columns are empty.
			if (check_emptytab) {
				Globs.mexbox(context, "Attenzione", "Errore lettura tabella Struttura Barcode UCC/EAN128!", JOptionPane.WARNING_MESSAGE);
				return null;
			}
			
		} catch (SQLException err) {
			Globs.gest_errore(context, err, true, true);
			return null;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException err) {
				return null;
			}
		}
		return values;
	}
	
	/**
	 * Builds the barcode text from values, which is keyed by campo names, going through slots 1 to
	 * 10 and skipping slots with an empty codeai. Each slot writes its identifier (with decnum
	 * appended when it differs from Globs.DEF_INT), wrapped in parentheses when parentesi is set,
	 * followed by the formatted value. showmex only hides the warnings; exceptions still go to
	 * Globs.gest_errore. Returns null on invalid arguments, a missing row, an empty layout or any
	 * exception.
	 */
	public static String genBarcode(Component context, Connection conn, String applic, String codetab, MyHashMap values, boolean parentesi, boolean showmex) {
		
		String barcode = Globs.DEF_STRING;
		MyHashMap tabucc = null;
		
		try {
			
			if (conn == null || conn.isClosed()) return null;
			
			if (Globs.checkNullEmpty(applic)) {
				if (showmex) Globs.mexbox(context, "Attenzione", "Nome applicazione non valido!", JOptionPane.WARNING_MESSAGE);
				return null;
			}
			
			if (Globs.checkNullEmpty(codetab)) {
				if (showmex) Globs.mexbox(context, "Attenzione", "Codice tabella barcode non valido!", JOptionPane.WARNING_MESSAGE);
				return null;
			}
			
			ResultSet rs = findrecord(context, conn, applic, codetab);
			// Copying the row into a map lets the result set, and with it the statement, close
			// before the loop.
			tabucc = DatabaseActions.getMyHashMapFromRS(rs, true);
			if (rs != null) rs.close();
			
			if (tabucc == null) {
				if (showmex) Globs.mexbox(context, "Attenzione", "Record della tabella Struttura Barcode UCC/EAN128 non trovato!", JOptionPane.WARNING_MESSAGE);
				return null;
			}
			
			boolean check_emptytab = true;
			
			for (int x=1; x<=10; x++) {
				if (!tabucc.getString("barcode128_codeai_" + x).isEmpty()) {
					
					check_emptytab = false;
					
					if (tabucc.getString("barcode128_campo_" + x).isEmpty()) {
						if (showmex) Globs.mexbox(context, "Attenzione", "Manca il nome del campo nella tabella della Struttura Barcode UCC/EAN128!", JOptionPane.WARNING_MESSAGE);
						// Breaking here returns the barcode built from the earlier slots, since
						// check_emptytab is already false.
						break;
					}
					
					String codeai = tabucc.getString("barcode128_codeai_" + x);
					if (!tabucc.getInt("barcode128_decnum_" + x).equals(Globs.DEF_INT))
						codeai = codeai.concat(String.valueOf(tabucc.getInt("barcode128_decnum_" + x)));

					if (parentesi)
						barcode = barcode.concat("(" + codeai + ")");
					else
						barcode = barcode.concat(codeai);
					
					String dato = Globs.DEF_STRING;
					if (!tabucc.getInt("barcode128_decnum_" + x).equals(Globs.DEF_INT)) {
						String intstr = Globs.DEF_STRING;
						String decstr = Globs.DEF_STRING;
						// DecimalFormat uses root locale symbols, so the decimal separator is
						// always "." for the split below.
						DecimalFormat df = new DecimalFormat("#0.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
						// "#0.#" with at most decnum fraction digits rounds any extra decimals and
						// drops trailing zeros, so 12.50 with decnum 2 formats as "12.5" and 12.0
						// as "12".
						df.setMaximumFractionDigits(tabucc.getInt("barcode128_decnum_" + x));
						String numstr = df.format(values.getDouble(tabucc.getString("barcode128_campo_" + x)));
						
						int idxpoint = numstr.indexOf(".");

						if (idxpoint != -1) {
							// The integer part is padded with '0' to 6 minus decnum digits and the
							// fraction to decnum digits, giving the six-digit value that
							// getBarcodeValues reads back. For example, decnum 2 turns "12" and
							// "5" into "0012" and "50", so dato is "001250".
							intstr = Globs.justifyStr(numstr.substring(0, idxpoint), '0', 6-tabucc.getInt("barcode128_decnum_" + x), SwingConstants.RIGHT);
							decstr = Globs.justifyStr(numstr.substring(idxpoint+1), '0', tabucc.getInt("barcode128_decnum_" + x), SwingConstants.LEFT);
						} else {
							// A whole number formats without a point; it is padded to 6-decnum
							// characters and the decimals are decnum zeros.
							intstr = Globs.justifyStr(numstr, '0', 6-tabucc.getInt("barcode128_decnum_" + x), SwingConstants.RIGHT);
							decstr = Globs.justifyStr(Globs.DEF_STRING, '0', tabucc.getInt("barcode128_decnum_" + x), SwingConstants.LEFT);
						}
						dato = intstr.concat(decstr);
					} else {
						// With no decnum, codeai is the bare identifier, so a GTIN under "01" is
						// right-justified to 14 characters with spaces.
						if (codeai.equalsIgnoreCase("01")) { //se GTIN imposta 14 caratteri a lunghezza fissa
							dato = Globs.justifyStr(values.getString(tabucc.getString("barcode128_campo_" + x)), ' ', 14, SwingConstants.RIGHT);
						} else if (codeai.equalsIgnoreCase("11") || codeai.equalsIgnoreCase("12") ||
								codeai.equalsIgnoreCase("13") || codeai.equalsIgnoreCase("15") || codeai.equalsIgnoreCase("17")) { //date in formato yyMMdd
								// The date is converted to the database format, and the characters
								// at 2-3, 5-6 and from 8 onward are taken, so a "yyyy-MM-dd"
								// string becomes yyMMdd. An empty date leaves dato empty, and only
								// the identifier is written.
								String data = Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, values.getString(tabucc.getString("barcode128_campo_" + x)));
								if (!Globs.checkNullEmptyDate(data))
									dato = data.substring(2, 4) + data.substring(5, 7) + data.substring(8);
						} else
							dato = values.getString(tabucc.getString("barcode128_campo_" + x));
						//se previsto correggi la lunghezza del dato del barcode (trattare unicamente dati alfanumerici)
						//se chariniz > 0 il dato parte dal carattere in posizione chariniz
						if (tabucc.getInt("barcode128_chariniz_"+x) > 0)
							dato = dato.substring(tabucc.getInt("barcode128_chariniz_"+x)-1);
						//se charlen > 0 allora elimina tutti i caratteri dopo charlen
						if (tabucc.getInt("barcode128_charlen_"+x) > 0)
							dato = dato.substring(0, tabucc.getInt("barcode128_charlen_"+x));
					}
					// Values are appended right after their identifier with no "|" between fields.
					// When reading such a barcode, getBarcodeValues ends a variable-length value
					// at its charlen or at the end of the barcode.
					barcode = barcode.concat(dato);
				}
			}

			if (check_emptytab) {
				if (showmex) Globs.mexbox(context, "Attenzione", "Errore lettura tabella Struttura Barcode UCC/EAN128!", JOptionPane.WARNING_MESSAGE);
				return null;
			}
			
		} catch (Exception err) {
			// Any exception, including chariniz or charlen going past the end of a value, is
			// passed to Globs.gest_errore and the method returns null.
			Globs.gest_errore(context, err, true, true);
			return null;
		}
		
		return barcode;
	}
	
	/**
	 * Creates ListParams for this table when none is given, replaces the title when one is passed,
	 * and returns the selection map from Popup_Lista.showDialog.
	 */
	public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp) {

		if (lp == null)
			lp = new ListParams(Barcode128.TABLE);
		
		if (titolo != null)
			lp.TITOLO = titolo;
		
		HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, Barcode128.TABLE, lp);

		return valoresel;
	}
}
