/*
 * Defines the movape table, which holds one amount per account key (mastro, conto, sottoconto,
 * tipoconto). Each row also has a Dare/Avere section, a document currency and exchange rate, and a
 * reference to a source document. findrecord runs a filtered query and returns an open, scrollable
 * result set on its first row, leaving the statement for the caller to close. lista only sets the
 * title on a ListParams and opens the selection popup over the table.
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

public class Movape {
	
	public static int DB_TYPE = Database.DBAZI;
		
	public static final String TABLE = "movape";

	public static final String MASTRO = "movape_mastro";
	public static final String CONTO = "movape_conto";
	public static final String SOTTOCONTO = "movape_sottoconto";
	public static final String TIPOCONTO = "movape_tipoconto";
	public static final String DESCSOTTOCONTO = "movape_descsottoconto";
	
	public static final String RIFDOCCODE = "movape_rifdoccode";					// document code
	public static final String RIFDOCDATE = "movape_rifdocdate";					// document date
	public static final String RIFDOCNUM = "movape_rifdocnum";						// document number
	public static final String RIFDOCGROUP = "movape_rifdocgroup";					// document group
	
	public static final String IMPORTO = "movape_importo";							// importo
	public static final String SEZIONE = "movape_sezione";							// SEZIONE_DARE / SEZIONE_AVERE
	public static final String VALUTADOC = "movape_valutadoc";						// valuta del documento
	public static final String VALCAMBIO = "movape_valcambio";						// cambio
	
	/**
	 * SEZIONE stores one of these two codes, and the column default of 0 equals SEZIONE_DARE.
	 */
	public static final int SEZIONE_DARE = 0;
	public static final int SEZIONE_AVERE = 1;
	
	/**
	 * Codes stored in TIPOCONTO, whose column default of 0 equals TIPOCONTO_CLI.
	 */
	public static final int TIPOCONTO_CLI = 0;
	public static final int TIPOCONTO_FOR = 1;
	public static final int TIPOCONTO_PCO = 2;
	
	/**
	 * The primary key is the four account columns, so the table holds at most one row per account
	 * key and a second insert for the same key fails.
	 */
	public static final String CREATE_TABLE = 
		"CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ MASTRO + " TINYINT DEFAULT 0, "
			+ CONTO + " TINYINT DEFAULT 0, "
			+ SOTTOCONTO + " INT DEFAULT 0, "					// sottoconto
			+ TIPOCONTO + " TINYINT DEFAULT 0, "
			
			+ DESCSOTTOCONTO + " VARCHAR(80) DEFAULT '', "
			
			+ RIFDOCCODE + " VARCHAR(10) DEFAULT '',"
			+ RIFDOCDATE + " DATE DEFAULT '" + Globs.DEF_DATE + "', "
			+ RIFDOCNUM + " INT DEFAULT 0, "
			+ RIFDOCGROUP + " VARCHAR(25) DEFAULT '',"
			+ IMPORTO + " DOUBLE DEFAULT 0, "					// importo
			+ SEZIONE + " TINYINT DEFAULT 0, "
			
			+ VALUTADOC + " VARCHAR(10) DEFAULT '',"				// valuta del doc 
			+ VALCAMBIO + " DOUBLE DEFAULT 0, "
			
			+ "PRIMARY KEY (" + MASTRO + ","	
								+ CONTO + ","
								+ SOTTOCONTO + ","
								+ TIPOCONTO 								
								+ ")"
		+ ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
														
														
	/**
	 * Adds single-column indexes on each key column and a composite index on the full key. It also
	 * indexes the document reference in two column orders, code first and date first, plus
	 * mastro/conto/sottoconto together.
	 */
	public static final String CREATE_INDEX =
			"ALTER TABLE " + TABLE
			+ " ADD INDEX " + MASTRO
		 	+ " (" + MASTRO + "), "
		 	
		 	+ " ADD INDEX " + CONTO
		 	+ " (" + CONTO + "), "
		 	
		 	+ " ADD INDEX " + SOTTOCONTO
		 	+ " (" + SOTTOCONTO + "), "
		 	
		 	+ " ADD INDEX " + TIPOCONTO
		 	+ " (" + TIPOCONTO + "), "
		 	
		 	+ " ADD INDEX movape_keys"
		 	+ " (" + MASTRO + "," + CONTO + "," + SOTTOCONTO + "," + TIPOCONTO + "), "

		 	+ " ADD INDEX movape_rif"
		 	+ " (" + RIFDOCCODE + "," + RIFDOCDATE + "," + RIFDOCNUM + "," + RIFDOCGROUP + "), "
		 	
		 	+ " ADD INDEX movape_rif2"
		 	+ " (" + RIFDOCDATE + "," + RIFDOCNUM + "," + RIFDOCCODE + "," + RIFDOCGROUP + "), "

		 	+ " ADD INDEX movape_conti"
		 	+ " (" + MASTRO + "," + CONTO + "," + SOTTOCONTO + ")"
	;
    
	/**
	 * Null arguments are left out of the WHERE, so findrecord(conn, 1, null, null, null) returns
	 * every row with mastro 1, ordered by tipoconto. Returns null on a null or closed connection,
	 * no match or SQLException. A non-null result keeps its statement open until the caller closes
	 * it.
	 */
	public static ResultSet findrecord(Connection conn, Integer mastro, Integer conto, Integer sottoconto, Integer typeco) {
    	
		PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				if (conn == null || conn.isClosed())
					return null;
				String where = "";
				if (mastro != null)
					where += " @AND " + MASTRO + " = ?";
				if (conto != null)
					where += " @AND " + CONTO + " = ?";
				if (sottoconto != null)
					where += " @AND " + SOTTOCONTO + " = ?";
				if (typeco != null)
					where += " @AND " + TIPOCONTO + " = ?";				
				where = where.replaceFirst("@AND", "WHERE");
				where = where.replaceAll("@AND", "AND");
				String query = "SELECT * FROM " + TABLE + where + " ORDER BY " + TIPOCONTO;
				ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				
				// Values are bound in the order the filters were appended above, so the xth
				// placeholder gets the xth non-null argument.
				int x = 1;
				if (mastro != null)
					ps.setInt(x++, mastro);
				if (conto != null)
					ps.setInt(x++, conto);
				if (sottoconto != null)
					ps.setInt(x++, sottoconto);
				if (typeco != null)
					ps.setInt(x++, typeco);							
				
				rs = ps.executeQuery();
				if (rs.first()) {
					return rs;
				}
			}
			catch (SQLException err) {
			}
			// Reached when nothing matched or a SQLException occurred, so the statement is closed
			// here.
			try {
				if (ps != null)
					ps.close();
			}
			catch (SQLException err) {
			}
			return null;
		}
	
	
	
	
	
	
	
	/**
	 * No filter is added here. Only the title is set, and any WHERE already in lp is passed on
	 * unchanged.
	 */
	public static HashMap<String, String> lista(
			Connection conn, String progname
			,String titolo
			,ListParams lp) {
			
    	if (lp == null)
   			lp = new ListParams(TABLE);
   		if (titolo != null)
   			lp.TITOLO = titolo;   			   		
   		HashMap<String, String> valoresel = Popup_Lista.showDialog(
   				conn, progname,
   				TABLE,
   				lp);
   		return valoresel;
    }
	
    
}
