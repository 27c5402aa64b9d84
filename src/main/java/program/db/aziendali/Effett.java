/*
 * Describes the effett table and gives two ways to read it. Every column name is built from TABLE
 * plus a suffix and is reused by CREATE_TABLE, CREATE_INDEX and the queries, so the schema and the
 * queries change together. findrecord runs a parameterised lookup on any subset of the seven
 * primary-key columns and returns a result set already on its first row. lista adds quoted filters
 * to a ListParams, fixes the sort order and opens Popup_Lista so the user can pick a row,
 * returning that dialog's map.
 */
package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;

public class Effett {

	/**
	 * Database category of this table, set to Database.DBAZI; it is public and not final, so any
	 * code can reassign it.
	 */
	public static int DB_TYPE = Database.DBAZI;
	
	// EFFETT
	public static final String TABLE = "effett";

	/**
	 * Every column constant is TABLE plus an underscore suffix, e.g. CODE is "effett_code"; the
	 * same strings feed the DDL below and the queries, so they must stay in step with the live
	 * schema.
	 */
	public static final String CODE = TABLE+"_code";
	public static final String DATE = TABLE+"_date";
	public static final String NUM = TABLE+"_num";
	public static final String GROUP = TABLE+"_group";
	public static final String TYPE = TABLE+"_type";
	public static final String CLIFORCODE = TABLE+"_cliforcode";
	public static final String NUMRATA = TABLE+"_numrata";
	public static final String RIFDOCCODE = TABLE+"_rifdoccode";
	public static final String RIFDOCDATE = TABLE+"_rifdocdate";
	public static final String RIFDOCNUM = TABLE+"_rifdocnum";
	public static final String RIFDOCGROUP = TABLE+"_rifdocgroup";
	public static final String CLIFORDESC = TABLE+"_clifordesc";
	public static final String CODPAG = TABLE+"_codpag";
	public static final String TYPEPAG = TABLE+"_typepag";
	public static final String PROTPAG = TABLE+"_protpag";
	public static final String BANCAPP = TABLE+"_bancaapp";
	public static final String ABI = TABLE+"_abi";
	public static final String CAB = TABLE+"_cab";
	public static final String DTDECPAG = TABLE+"_dtdecpag";
	public static final String DTSCADEN = TABLE+"_dtscaden";
	public static final String IMPDOC = TABLE+"_impdoc";
	public static final String IMPRATA = TABLE+"_imprata";
	public static final String VALUTADOC = TABLE+"_valutadoc";
	public static final String VALCAMBIO = TABLE+"_valcambio";
	public static final String IMPDOCVAL = TABLE+"_impdocval";
	public static final String IMPRATAVAL = TABLE+"_imprataval";
	public static final String IMPABBUONO = TABLE+"_impabbuono";
	public static final String TYPERATA = TABLE+"_typerata"; // 0 rata di accconto
	public static final String TYPEFFET = TABLE+"_typeffet"; // 0 effetto normale, 1 accumulo, 2 riepilogo effetti creato da accumulo
	public static final String DISTINTA = TABLE+"_distinta";
	public static final String ANNODISTINTA = TABLE+"_annodistinta";
	public static final String PROGDISTINTA = TABLE+"_progdistinta";
	public static final String BANCADIS = TABLE+"_bancadis";
	public static final String FORNGIR = TABLE+"_forngir";
	public static final String DTFLUSSO = TABLE+"_dtflusso";
	public static final String CAUSCONTAB = TABLE+"_causcontab";
	public static final String DTCONTAB = TABLE+"_dtcontab";
	public static final String NUMCONTAB = TABLE+"_numcontab";
	public static final String RIGCONTAB = TABLE+"_rigcontab";
	public static final String DOCRIEP = TABLE+"_docriep";
	public static final String DTRIEP = TABLE+"_dtriep";
	public static final String NUMRIEP = TABLE+"_numriep";
	public static final String NUMRATARIEP = TABLE+"_numratariep";
	public static final String ORIGDTSCADEN = TABLE+"_origdtscaden";
	public static final String ORIGNUMRATA = TABLE+"_orignumrata";
	public static final String DESCRACCUM = TABLE+"_descraccum";
	public static final String COMPNCRED = TABLE+"_compncred";
	public static final String DTSOLLEC = TABLE+"_dtsollec";
	public static final String NUMSOLLEC = TABLE+"_numsollec";
	public static final String EFFETINSOL = TABLE+"_effetinsol";
	public static final String DTREGINSOL = TABLE+"_dtreginsol";
	public static final String NUMREGINSOL = TABLE+"_numreginsol";
	public static final String RIGREGINSOL = TABLE+"_rigreginsol";
	public static final String SPESEINSOL = TABLE+"_speseinsol";
	public static final String DTINCASSINS = TABLE+"_dtincassins";
	public static final String NUMINCASSINS = TABLE+"_numincassins";
	public static final String RIGINCASSINS = TABLE+"_rigincassins";
	public static final String SENDMAILID = TABLE + "_sendmailid";
	public static final String SENDMAILDT = TABLE + "_sendmaildt";
	public static final String SENDWAID = TABLE + "_sendwaid";
	public static final String SENDWADT = TABLE + "_sendwadt";
	public static final String CHECKSTAMPA = TABLE+"_checkstampa";
	
	/**
	 * Codes stored in TYPE; TYPE_CLI (0) is the column default in CREATE_TABLE, and findrecord
	 * compares its clifortype argument against this column.
	 */
	public static final int TYPE_CLI = 0;
	public static final int TYPE_FOR = 1;

	/**
	 * Codes for TYPERATA; TYPERATA_ACC matches the 0 noted on the column and equals its DDL
	 * default.
	 */
	public static final int TYPERATA_ACC = 0;
	public static final int TYPERATA_SAL = 1;
	/**
	 * Codes for TYPEFFET, 0 to 2 in the order given in the column comment, with TYPEFFET_NORM
	 * matching the DDL default of 0.
	 */
	public static final int TYPEFFET_NORM = 0;
	public static final int TYPEFFET_ACCU = 1;
	public static final int TYPEFFET_RIEP = 2;
	/**
	 * Codes for EFFETINSOL; CREATE_TABLE makes EFFETINSOL_NUL the column default.
	 */
	public static final int EFFETINSOL_NUL = 0;
	public static final int EFFETINSOL_REG = 1;
	public static final int EFFETINSOL_INC = 2;
	
	public static final int EFFRIEP_NUMRATA = 60;
	
	/**
	 * DDL built by concatenation at class load. With the seven-column primary key, two rows may
	 * share code, date, number and group only if they differ in TYPE, CLIFORCODE or NUMRATA; CODE
	 * and GROUP use the case-insensitive collation, so values differing only in case collide. Date
	 * columns default to Globs.DEF_DATE and the DATETIME columns to Globs.DEF_DATETIME rather than
	 * NULL. IF NOT EXISTS makes it a no-op on an existing table, so columns added here never reach
	 * a table that already exists.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
				CODE+" VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
				DATE+" DATE NOT NULL DEFAULT '"+Globs.DEF_DATE+"', "+
				NUM+" INT NOT NULL DEFAULT 0, "+
				GROUP+" VARCHAR(25) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
				TYPE+" TINYINT DEFAULT "+TYPE_CLI+", "+
				CLIFORCODE+" INT DEFAULT 0, "+
				NUMRATA+" TINYINT NOT NULL DEFAULT 0, "+

				RIFDOCCODE+" VARCHAR(10) DEFAULT '',"+
				RIFDOCDATE+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
				RIFDOCNUM+" INT DEFAULT 0, "+
				RIFDOCGROUP+" VARCHAR(25) DEFAULT '',"+
				CLIFORDESC+" VARCHAR(80) DEFAULT '', "+

				CODPAG+" VARCHAR(10) DEFAULT '', "+
				TYPEPAG+" VARCHAR(10) DEFAULT '', "+
				PROTPAG+" INT DEFAULT 0, "+
				BANCAPP+" VARCHAR(10) DEFAULT '', "+
				ABI+" VARCHAR(10) DEFAULT '', "+
				CAB+" VARCHAR(10) DEFAULT '', "+
				DTDECPAG+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+

				DTSCADEN+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
				IMPDOC+" DOUBLE DEFAULT 0, "+
				IMPRATA+" DOUBLE DEFAULT 0, "+

				// valori anagrafiche e vendite
				VALUTADOC+" VARCHAR(10) DEFAULT '', "+
				VALCAMBIO+" DOUBLE DEFAULT 0, "+
				IMPDOCVAL+" DOUBLE DEFAULT 0, "+
				IMPRATAVAL+" DOUBLE DEFAULT 0, "+

				IMPABBUONO+" DOUBLE DEFAULT 0, "+
				TYPERATA+" TINYINT DEFAULT 0, "+
				TYPEFFET+" TINYINT DEFAULT 0, "+
				DISTINTA+" INT DEFAULT 0, "+
				ANNODISTINTA+" INT DEFAULT 0, "+
				PROGDISTINTA+" INT DEFAULT 0, "+
				
				BANCADIS+" VARCHAR(10) DEFAULT '', "+
				
				// solo docess del fornitore
				FORNGIR+" INT DEFAULT 0, "+
				DTFLUSSO+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
				
				CAUSCONTAB+" VARCHAR(10) DEFAULT '', "+
				DTCONTAB+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
				NUMCONTAB+" INT DEFAULT 0, "+
				RIGCONTAB+" INT DEFAULT 0, "+
				
				DOCRIEP+" VARCHAR(10) DEFAULT '', "+
				DTRIEP+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
				NUMRIEP+" INT DEFAULT 0, "+
				NUMRATARIEP+" INT DEFAULT 0, "+

				ORIGDTSCADEN+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
				ORIGNUMRATA+" INT DEFAULT 0, "+
				
				DESCRACCUM+" VARCHAR(128) DEFAULT '', "+

				// campi pubblici solo per EFFETTI per clienti
				COMPNCRED+" DOUBLE DEFAULT 0, "+
				DTSOLLEC+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
				NUMSOLLEC+" TINYINT DEFAULT 0, "+
				EFFETINSOL+" TINYINT DEFAULT "+EFFETINSOL_NUL+", "+
				DTREGINSOL+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
				NUMREGINSOL+" INT DEFAULT 0, "+
				RIGREGINSOL+" INT DEFAULT 0, "+
				SPESEINSOL+" DOUBLE DEFAULT 0, "+
				DTINCASSINS+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
				NUMINCASSINS+" INT DEFAULT 0, "+
				RIGINCASSINS+" INT DEFAULT 0, "+
				SENDMAILID+" INT DEFAULT 0, "+
				SENDMAILDT+" DATETIME DEFAULT '"+Globs.DEF_DATETIME+"', "+
				SENDWAID+" INT DEFAULT 0, "+
				SENDWADT+" DATETIME DEFAULT '"+Globs.DEF_DATETIME+"', "+
				CHECKSTAMPA+" TINYINT DEFAULT 0, "+
				
				"PRIMARY KEY ("+
					CODE+","+
					DATE+","+
					NUM+","+
					GROUP+","+
					TYPE+","+
					CLIFORCODE+","+
					NUMRATA+""+
					")"+
				") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";

	/**
	 * Adds all secondary indexes in one ALTER TABLE: the document key in date-first order, each
	 * key column alone, the TYPE/CLIFORCODE pair, the referenced-document columns in two orders,
	 * the accounting triple, and two sets for EFFETINSOL and the DTINCASSINS group. If any of
	 * these index names already exists, the whole statement fails.
	 */
	public static final String CREATE_INDEX = 
		"ALTER TABLE "+TABLE+" "+ 
				"ADD INDEX "+TABLE+"_keys ("+DATE+","+NUM+","+CODE+","+GROUP+","+NUMRATA+"),"+ 
				"  ADD INDEX "+TABLE+"_code ("+CODE+"),"+ 
				"  ADD INDEX "+TABLE+"_date ("+DATE+"),"+ 
				"  ADD INDEX "+TABLE+"_num ("+NUM+"),"+ 
				"  ADD INDEX "+TABLE+"_group ("+GROUP+"),"+ 
				"  ADD INDEX "+TABLE+"_numrata ("+NUMRATA+"),"+ 
				"  ADD INDEX "+TABLE+"_clifor ("+TYPE+","+CLIFORCODE+"),"+ 
				"  ADD INDEX "+TABLE+"_rif ("+RIFDOCCODE+","+RIFDOCDATE+","+RIFDOCNUM+","+RIFDOCGROUP+"),"+
				"  ADD INDEX "+TABLE+"_rif2 ("+RIFDOCDATE+","+RIFDOCNUM+","+RIFDOCCODE+","+RIFDOCGROUP+"),"+
				"  ADD INDEX "+TABLE+"_contab ("+DTCONTAB+","+NUMCONTAB+","+RIGCONTAB+"),"+ 
				"  ADD INDEX "+TABLE+"_rilevins ("+EFFETINSOL+","+DTINCASSINS+"),"+ 
				"  ADD INDEX "+TABLE+"_incinsol ("+DTINCASSINS+","+NUMINCASSINS+","+RIGINCASSINS+")";
	
	/**
	 * Returns a scrollable, read-only result set positioned on the first row that matches every
	 * non-null argument. It returns null when the connection is null or closed, when no row
	 * matches, or on an SQLException. A null argument drops that column from the filter, so all
	 * nulls read the whole table. On success the statement stays open so the result set remains
	 * usable; on the no-match and exception paths it is closed.
	 */
	public static ResultSet findrecord(Connection conn, String code, String date, Integer num, String group, Integer numrata, Integer clifortype, Integer cliforcode) {
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			if ( conn == null || conn.isClosed() )
				return null;
			
			// Each condition gets an @AND marker; later the first marker becomes WHERE and the
			// rest AND. Example: code "A1" and num 5 give " @AND effett_code = ? @AND effett_num =
			// ?", which turns into " WHERE effett_code = ? AND effett_num = ?".
			String where = "";
			if ( code != null )
				where = where + " @AND " + CODE + " = ?";
			if ( date != null )
				where = where + " @AND " + DATE + " = ?";
			if ( num != null )
				where = where + " @AND " + NUM + " = ?";
			if ( group != null )
				where = where + " @AND " + GROUP + " = ?";
			if ( clifortype != null )
				where = where + " @AND " + TYPE + " = ?";
			if ( cliforcode != null )
				where = where + " @AND " + CLIFORCODE + " = ?";
			// numrata is appended last even though it comes before clifortype in the signature;
			// the binding steps below follow the same order, and the two lists must change
			// together.
			if ( numrata != null )
				where = where + " @AND " + NUMRATA + " = ?";

			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			
			// Sorting by the document key decides which row rs.first() lands on when several
			// match.
			String query = "SELECT * FROM "+TABLE+where+ " ORDER BY "+DATE+","+NUM+","+CODE+","+GROUP+","+NUMRATA;
			// TYPE_SCROLL_INSENSITIVE is needed because rs.first() throws on a forward-only result
			// set.
			ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// x is the 1-based JDBC parameter index and advances only for arguments that added a
			// placeholder, so it stays aligned with the WHERE text. date is bound as a string, so
			// it must already be in a form the database accepts for a DATE comparison.
			int x = 1;
			if ( code != null )
				ps.setString(x++, code);
			if ( date != null )
				ps.setString(x++, date);
			if ( num != null )
				ps.setInt(x++, num);
			if ( group != null )
				ps.setString(x++, group);
			if ( clifortype != null )
				ps.setInt(x++, clifortype);
			if ( cliforcode != null )
				ps.setInt(x++, cliforcode);
			if ( numrata != null )
				ps.setInt(x++, numrata);
				
			rs = ps.executeQuery();
			// first() both tests for a row and moves the cursor there, so callers can read the
			// match without calling next().
			if ( rs.first() )
				return rs;
			else {
				ps.close();
				return null;
			}
		}
		catch(SQLException err) {
			if ( ps != null ) {
				try { ps.close(); } catch(SQLException e) {}
			}
			return null;
		}		
	}


	/**
	 * Opens a Popup_Lista selection on the table, optionally narrowed to one document, and returns
	 * the map from Popup_Lista.showDialog. A null lp gets a fresh ListParams for TABLE. A
	 * passed-in lp has its WHERE extended and its ORDERBY replaced, so the caller's object is
	 * changed. Null or empty strings and a docnum of 0 add no filter.
	 */
	public static HashMap<String,String> lista(Connection conn, String progname, String titolo, String doccode, String docdate, String docgroup, Integer docnum, ListParams lp) {
		if ( lp == null )
			lp = new ListParams(TABLE);
		if ( titolo != null )
			lp.TITOLO = titolo;
		// Conditions use the same @AND marker as findrecord and are appended to whatever lp.WHERE
		// already holds; text values are embedded as quoted literals after escapeSql.
		if ( doccode != null && !doccode.isEmpty() )
			lp.WHERE += " @AND "+CODE+" = '"+escapeSql(doccode)+"'";
		// The date goes through Globs.convdate with DATE_DBS and TYPE_DATE before it is placed in
		// quotes.
		if ( docdate != null && !docdate.isEmpty() )
			lp.WHERE += " @AND "+DATE+" = '"+Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, docdate)+"'";
		if ( docgroup != null && !docgroup.isEmpty() )
			lp.WHERE += " @AND "+GROUP+" = '"+escapeSql(docgroup)+"'";
		// docnum is numeric, so it is embedded unquoted; equals(0) makes 0 mean no filter, the
		// same as null.
		if ( docnum != null && !docnum.equals(0) )
			lp.WHERE += " @AND "+NUM+" = "+docnum;
		// Newest first; this overwrites any ORDERBY the caller had set in lp.
		lp.ORDERBY = " ORDER BY "+DATE+" DESC, "+NUM+" DESC";
		HashMap<String,String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
		return valoresel;
	}

	// escapes a value placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Doubles each backslash and each single quote, e.g. O'Neil\x becomes O''Neil\\x, so a
		// quote in the value does not end the surrounding literal. A null value throws
		// NullPointerException; lista checks for null before calling it.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
}
