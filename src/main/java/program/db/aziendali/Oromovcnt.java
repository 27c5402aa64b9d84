/*
 * Defines the oromovcnt table of metal-account movements, one row per account number and operation
 * number. Each row records operation type and date, metal code, price, grams and amount, a source
 * document, a customer or supplier, a reference quotation and audit fields. findrecord looks up
 * rows by account and/or operation with a prepared query and returns a scrollable result set
 * already on its first row, whose statement the caller must close. lista adds the same filters as
 * literal SQL to a ListParams and opens the selection popup sorted by account and operation.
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

public class Oromovcnt {

	/**
	 * 
	 * 
	 * TABELLA MOVIMENTI ORO
	 */
	
	public static int DB_TYPE = Database.DBAZI;
		
	public static final String TABLE = "oromovcnt";				// Conti Oro Movimenti

	public static final String NUMCONTO = "oromovcnt_numconto";							// numconto - VARCHAR 25
	public static final String NUMOPERAZ = "oromovcnt_numoperaz";						// numoperaz - INT
	
	/**
	 * Codes stored in TYPEOPERAZ, whose column default of 0 equals TYPEOPERAZ_VR.
	 */
	public static final String TYPEOPERAZ = "oromovcnt_typeoperaz";						// typeoperaz - TINYINT - [TYPEOPERAZ_...]
		public static final int TYPEOPERAZ_VR = 0;
		public static final int TYPEOPERAZ_VL = 1;
		public static final int TYPEOPERAZ_PV = 2;
		public static final int TYPEOPERAZ_PC = 3;
		public static final int TYPEOPERAZ_DM = 4;		// deposito ceduto
	public static final String DTOPERAZ = "oromovcnt_dtoperaz";							// data operaz. - DATE
	public static final String NUMCONFORD = "oromovcnt_numconford";						// numero conto a fondo VARCHAR 25
	public static final String METALCODE = "oromovcnt_metalcode";						// codice metallo VARCHAR 10 e.g.: AU=Oro, AG=Argento, 
	public static final String PREZZO = "oromovcnt_prezzo";								// prezzo - DOUBLE
	public static final String GRAMMIRATA = "oromovcnt_grammirata";						// quantita - DOUBLE
	public static final String IMPORTORATA = "oromovcnt_importorata";					// importo - DOUBLE
	
	public static final String DOCCODE = "oromovcnt_doccode";							// documento di riferimento - VARCHAR 10 - codice
	public static final String DOCDATE = "oromovcnt_docdate";							// documento di riferimento - data
	public static final String DOCNUM = "oromovcnt_docnum";								// documento di riferimento - numero
	public static final String DOCGROUP = "oromovcnt_docgroup";							// documento di riferimento - gruppo VARCHAR 25
	
	/**
	 * CLIFORTYPE tells whether CLIFORCODE is a customer (0, also the column default) or a supplier
	 * (1).
	 */
	public static final String CLIFORTYPE = "oromovcnt_clifortype";						// clifortype TINYINT
		public static final int CLIFORTYPE_CLI = 0;
		public static final int CLIFORTYPE_FOR = 1;
	public static final String CLIFORCODE = "oromovcnt_cliforcode";						// codice cliente/fornitore - INT
	
	public static final String QUOTDATARIF = "oromovcnt_quotdatarif";					// data quotazione riferimento
	public static final String QUOTMERCATO = "oromovcnt_quotmercato";					// descr. mercato di riferimento
	public static final String QUOTIMPORTO = "oromovcnt_quotimporto"; 					// quotimportoquotazione
	public static final String ANNOTAZIONI = "oromovcnt_annotazioni";					// annotazioni 
		
	public static final String UTLASTAGG = "oromovcnt_utlastagg";						// utlastagg - utente ultimo aggiornamento
	public static final String DTLASTAGG = "oromovcnt_dtlastagg";						// dtlastagg - data ultimo aggiornamento record
	public static final String EXPORTDATE = "oromovcnt_exportdate";						// exportdate - data export tabella
				
	/**
	 * The primary key (numconto, numoperaz) allows one row per operation number within an account.
	 * TYPEOPERAZ, CLIFORTYPE, the DOUBLE columns and DTLASTAGG are the only columns without NOT
	 * NULL.
	 */
	public static final String CREATE_TABLE = 
			
		"CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ NUMCONTO + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ NUMOPERAZ + " INT NOT NULL DEFAULT 0, "
			
			+ TYPEOPERAZ + " TINYINT DEFAULT 0, "
			
			+ DTOPERAZ + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', "
			
			+ NUMCONFORD + " VARCHAR(25) NOT NULL DEFAULT '', "
			
			+ METALCODE + " VARCHAR(10) NOT NULL DEFAULT '', "
			
			+ PREZZO + " DOUBLE DEFAULT 0, "
			+ GRAMMIRATA + " DOUBLE DEFAULT 0, "
			+ IMPORTORATA + " DOUBLE DEFAULT 0, "
			
			+ DOCCODE + " VARCHAR(10) NOT NULL DEFAULT '', "
			
			+ DOCDATE + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', "
			
			+ DOCNUM + " INT NOT NULL DEFAULT 0, "
			
			+ DOCGROUP + " VARCHAR(25) NOT NULL DEFAULT '',"
			
			+ CLIFORTYPE + " TINYINT DEFAULT 0, "
			
			+ CLIFORCODE + " INT NOT NULL DEFAULT 0, "
			
			+ QUOTDATARIF + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', "
			
			+ QUOTMERCATO + " VARCHAR(512) NOT NULL DEFAULT '', "
			
			
			+ QUOTIMPORTO + " DOUBLE DEFAULT 0, "
			
			+ ANNOTAZIONI + " VARCHAR(128) NOT NULL DEFAULT '', "
			
			+ UTLASTAGG + " VARCHAR(40) NOT NULL DEFAULT '', "
			+ DTLASTAGG + " DATETIME DEFAULT '" + Globs.DEF_DATETIME + "', "
			
			+ EXPORTDATE + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', "
			
			+ "PRIMARY KEY (" + NUMCONTO + "," + NUMOPERAZ + ")"
					
		+ ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
		
														
	/**
	 * Only the operation date and the customer/supplier code get secondary indexes. Lookups by
	 * account can use the primary key, whose first column is numconto.
	 */
	public static final String CREATE_INDEX =
			"ALTER TABLE " + TABLE
			
			+ " ADD INDEX " + DTOPERAZ
		 	+ " (" + DTOPERAZ + "), "
		 	
		 	+ " ADD INDEX " + CLIFORCODE
		 	+ " (" + CLIFORCODE + ")";
	
				
	
	
	/**
	 * With both arguments the whole key is given, so at most one row matches. With only numconto
	 * every operation of that account is returned, and with both null the whole table. No ORDER BY
	 * is used. Returns null on a null or closed connection, no match or SQLException.
	 */
	public static ResultSet findrecord(Connection conn, String numconto, Integer numoperaz) {
    	
		PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				if (conn == null || conn.isClosed())
					return null;
				String where = "";
				if (numconto != null)
					where += " @AND " + NUMCONTO + " = ?";
				if (numoperaz != null)
					where += " @AND " + NUMOPERAZ + " = ?";
				where = where.replaceFirst("@AND", "WHERE");
				where = where.replaceAll("@AND", "AND");
				String query = "SELECT * FROM " + TABLE + where;
				ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				
				// Placeholders are bound in the order the filters were appended, numconto first.
				int x = 1;
				if (numconto != null)
					ps.setString(x++, numconto);
				if (numoperaz != null)
					ps.setInt(x++, numoperaz);
				
				
				rs = ps.executeQuery();
				if (rs != null &&  rs.first()) {
					return rs;
				}
				
			}
			catch (SQLException err) {
			}
			// Reached when nothing matched or a SQLException occurred. A returned result set keeps
			// its statement open instead.
			if (ps != null) try { ps.close(); } catch (SQLException e) { }
			return null;
		}
	
	
	
	
	
	
	
	public static HashMap<String, String> lista(
			Connection conn, String progname
			,String titolo
			,String numconto
			,Integer numoperaz
			,ListParams lp) {
			
    	if (lp == null)
   			lp = new ListParams(TABLE);
   		if (titolo != null)
   			lp.TITOLO = titolo;   			   	
   		// Filters are written as SQL literals with the @AND marker and appended to any WHERE
   		// already in lp. numconto is skipped when Globs.checkNullEmpty(numconto) is true.
   		if (!Globs.checkNullEmpty(numconto))
			lp.WHERE += " @AND " + NUMCONTO + " = " + sqlLiteral(numconto);
   		// numoperaz is skipped when it equals Globs.DEF_INT. Being an Integer it is written
   		// unquoted, so 12 gives " @AND oromovcnt_numoperaz = 12".
   		if (numoperaz != null && !numoperaz.equals(Globs.DEF_INT))
   			lp.WHERE += " @AND " + NUMOPERAZ + " = " + numoperaz;
   		// Rows are listed by account and then by operation number, both ascending, which matches
   		// the primary key order.
   		lp.ORDERBY = " ORDER BY " + NUMCONTO + " ASC, " + NUMOPERAZ + " ASC";
   		HashMap<String, String> valoresel = Popup_Lista.showDialog(
   				conn, progname,
   				TABLE,
   				lp);
   		return valoresel;
    }
	
	/**
	 * Doubles backslashes and single quotes before quoting the value, so a'b becomes 'a''b' and
	 * stays one literal inside the WHERE text.
	 */
	private static String sqlLiteral(String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
	
    
}
