package program.db.aziendali;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Calendar;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;
import program.macellazione.GlobsMac;
import javax.swing.JOptionPane;

/*****************************************************************************
 * Classe MACPARTI
 *****************************************************************************/
public class Macparti {

	/**
	 * Table of births (parti) per animal, keyed by specie, codcapo, anno, numint, dtparto and
	 * numprogr. numprogr tells apart several births of the same animal.
	 */
	public static int DB_TYPE = Database.DBAZI;						// database aziendale

	// -----------------------------------------
	// definizione tabella Macparti
	// -----------------------------------------
	public static final String TABLE = "macparti";
	public static final String SPECIE = TABLE + "_specie";
	public static final String CODCAPO = TABLE + "_codcapo";
	public static final String ANNO = TABLE + "_anno";
	public static final String NUMINT = TABLE + "_numint";						// numero interno
	public static final String DTPARTO = TABLE + "_dtparto";					// data parto
	public static final String NUMPROGR = TABLE + "_numprogr";					// numero progressivo
	public static final String NUMNATI = TABLE + "_numnati";					// numero dei nati
	public static final String NOTE = TABLE + "_note";								// note

	// SQL create table
	public static final String CREATE_TABLE ="CREATE TABLE IF NOT EXISTS " + TABLE + " ("

			+ SPECIE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ CODCAPO + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ ANNO + " VARCHAR(4) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ NUMINT + " INT NOT NULL DEFAULT 0, "
			+ DTPARTO + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', "
			+ NUMPROGR + " INT NOT NULL DEFAULT 0, "
			+ NUMNATI + " INT DEFAULT 0,"
			+ NOTE + " VARCHAR(256) DEFAULT '', "

			+ "PRIMARY KEY ("
			+ SPECIE + ","
			+ CODCAPO + ","
			+ ANNO + ","
			+ NUMINT + ","
			+ DTPARTO + ","
			+ NUMPROGR
			+ ")"
			+ ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";

	// SQL create index
	public static final String CREATE_INDEX =
			"ALTER TABLE " + TABLE + " "
			+ "ADD INDEX " + NUMNATI + " "
			+ "(" + NUMNATI + ")";

	//-- costanti locali

	/**
	 * Numero minimo di giorni tra due parti di bovini
	 */
	public static final int MAXDAYS_BOV = 280;

	/**
	 * Per la lettura del recordset preparato dal chiamante.
	 *
	 * @param conn
	 * @param specie
	 * @param codcapo
	 * @param anno
	 * @param numint
	 * @param dtparto
	 * @param numprogr
	 *
	 * @return Si restituisce il resultset "rs", altrimenti null;
	 */
	public static ResultSet findrecord(Connection conn,
															String specie,
															String codcapo,
															String anno,
															Integer numint,
															String dtparto,
															Integer numprogr)
	{
		ResultSet rs = null;

		try {
			if (conn == null || conn.isClosed()) {
				return null;
			}
			// Same "@AND" scheme as above: the first marker becomes WHERE and the rest become AND.
			// Null arguments add no filter.
			String where = "";
			if (specie != null) {
				where += " @AND " + SPECIE + " = ?";
			}
			if (codcapo != null) {
				where += " @AND " + CODCAPO + " = ?";
			}
			if (anno != null) {
				where += " @AND " + ANNO + " = ?";
			}
			if (numint != null) {
				where += " @AND " + NUMINT + " = ?";
			}
			if (dtparto != null) {
				where += " @AND " + DTPARTO + " = ?";
			}
			if (numprogr != null) {
				where += " @AND " + NUMPROGR + " = ?";
			}
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			final String query = "SELECT * FROM " + TABLE + where;
			// Scrollable because first() is called on the result. The parameters below must keep
			// the same order and null checks as the conditions.
			final PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ps.closeOnCompletion();
			// riempo i vari parametri
			int x = 1;
			if (specie != null) {
				ps.setString(x++, specie);
			}
			if (codcapo != null) {
				ps.setString(x++, codcapo);
			}
			if (anno != null) {
				ps.setString(x++, anno);
			}
			if (numint != null) {
				ps.setInt(x++, numint.intValue());
			}
			if (dtparto != null) {
				ps.setString(x++, dtparto);
			}
			if (numprogr != null) {
				ps.setInt(x++, numprogr.intValue());
			}
			rs = ps.executeQuery();
			if(rs.first()) {
				return rs;
			}
			ps.close();
			return null;
		} catch(SQLException err) {
			return null;
		}
	}

	/**
	 * Ottiene l'ultimo numero progressivo per identificare più parti per una singola capa (si spera!)
	 *
	 * @param conn
	 * @param specie
	 * @param codcapo
	 * @param anno
	 * @param numint
	 *
	 * @return Ritorna il numprogr maggiore trovato
	 */
	public static int getLastNumProgr(Connection conn, String specie, String codcapo, String anno, Integer numint) 
	{
		// Returns 0 on a null or closed connection or when no row matches. On an SQLException it
		// reports the error and returns the largest value read so far. Example: rows with numprogr
		// 1, 3 and 2 give 3.
		ResultSet rs = null;
		int maxnumprogr = 0;
		try {
			if (conn == null || conn.isClosed()) {
				return 0;
			}
			rs = findrecord(conn, specie, codcapo, anno, numint, null, null);
			if (rs == null) {
				return 0;
			}
			// findrecord already placed the cursor on the first row. The loop therefore reads
			// before it advances, and calling next() first would skip that row.
			while(!rs.isAfterLast()) {
				if(rs.getInt(NUMPROGR) > maxnumprogr) {
					maxnumprogr = rs.getInt(NUMPROGR);
				}
				rs.next();
			}
		} catch (SQLException err) {
			Globs.gest_errore(null, err, true, false);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return maxnumprogr;
	}
	
	/**
	 * 
	 * @param conn
	 * @param context
	 * @param specie
	 * @param codcapo
	 * @param anno
	 * @param numint
	 * @param dtparto
	 * @param mex - Se si vuole che generi un messaggio di errore
	 * 
	 * @return true se la data parto è valida
	 */
	public static boolean checkDataParto(Connection conn, Component context, String specie, String codcapo, String anno, Integer numint, String dtparto, boolean mex) 
	{
		// Starts as valid. A missing connection, specie, date or animal record is treated as valid
		// and is not rejected.
		boolean check = true;
		ResultSet rs = null;
		try {
			if (conn == null || conn.isClosed()) {
				return check;
			}
			if (Globs.checkNullEmpty(specie)) {
				return check;
			}
			if (Globs.checkNullEmptyDate(dtparto)) {
				return check;
			}
			if (specie.equalsIgnoreCase(GlobsMac.SPEC_BOV)) {
				rs = Anacap.findrecord(conn, specie, codcapo, anno, numint);
				if (rs == null) {
					return check;
				}
				// differenza in mesi tra nascita e parto
				int diff = Math.abs(Globs.getDiffDate(Calendar.MONTH, rs.getString("anacap_dtnasc"), dtparto));
				if (diff < 20) {
					if (mex) {
						Globs.mexbox(context, "Attenzione", "Data parto non valida perchè il capo non ha compiuto 20 mesi di età!", JOptionPane.WARNING_MESSAGE);
					}
					// rs still points to the anacap result here, so the finally block closes it.
					return false;
				}
				// Closed before rs is reused for the births query.
				rs.close();
			}
			rs = findrecord(conn, specie, codcapo, anno, numint, null, null);
			if (rs == null) {
				return check;
			}
			while(!rs.isAfterLast()) {
				// salta il proprio record
				if (!Globs.checkNullEmptyDate(rs.getString(Macparti.DTPARTO)) && rs.getString(Macparti.DTPARTO).equalsIgnoreCase(dtparto)) {
					rs.next();
					continue;
				}
				// calcola la differenza in giorni tra le due date
				int diffdays = Math.abs(Globs.getDiffDate(Calendar.DATE, rs.getString(Macparti.DTPARTO), dtparto));
				// Only bovine species get a limit. For any other specie maxdays stays 0, so no row
				// can fail.
				int maxdays = 0;
				if (specie.equalsIgnoreCase(GlobsMac.SPEC_BOV)) {
					maxdays = Macparti.MAXDAYS_BOV;
				}
				if (maxdays > 0 && maxdays > diffdays) {
					check = false;
					if (mex) {
						Globs.mexbox(context, "Attenzione", "Data parto non valida perchè non sono passati " + maxdays + " giorni dal parto del " + 
								Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE, rs.getString(Macparti.DTPARTO)) + "!", JOptionPane.WARNING_MESSAGE);
					}
					// Stops at the first conflicting birth; the message names that birth's date.
					break;
				}
				rs.next();
			}
		} catch (SQLException err) {
			Globs.gest_errore(null, err, true, false);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return check;
	}

	/**
	 *
	 * Metodo statico per visualizzare una lista macparti
	 *
	 * @param conn
	 * @param progname
	 * @param titolo
	 * @param specie
	 * @param codcapo
	 * @param anno
	 * @param numint
	 * @param lp
	 *
	 * @return { valoresel }
	 */
	public static HashMap<String,String> lista(Connection conn, String progname, String titolo, String specie, String codcapo, String anno, Integer numint, ListParams lp)
	{
		// A caller's lp is changed in place: TITOLO is overwritten, conditions are appended to
		// WHERE, and ORDERBY is replaced.
		if(lp == null) {
			lp = new ListParams(TABLE);
		}
		if(titolo != null) {
			lp.TITOLO = titolo;
		}
		// specie
		if (specie != null && !specie.isEmpty()) {
			lp.WHERE += " @AND " + SPECIE + " = '" + specie.replace("\\", "\\\\").replace("'", "''") + "'";
		}
		// codcapo
		if (codcapo != null) {
			// Unlike specie and anno, an empty codcapo still adds a filter that matches only empty
			// codes.
			lp.WHERE += " @AND " + CODCAPO + " = '" + codcapo.replace("\\", "\\\\").replace("'", "''") + "'";
		}
		// anno
		if (anno != null && !anno.isEmpty()) {
			lp.WHERE += " @AND " + ANNO + " = '" + anno.replace("\\", "\\\\").replace("'", "''") + "'";
		}
		// numint
		if (numint != null) {
			// numint is written as a quoted literal, and the database compares it with the INT
			// column.
			lp.WHERE += " @AND " + NUMINT + " = '" + numint + "'";
		}
		// Newest births first; rows with the same date are ordered by animal code, descending.
		lp.ORDERBY = " ORDER BY " + DTPARTO + " DESC, " + CODCAPO + " DESC";
		HashMap<String,String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
		return valoresel;
	}

}
