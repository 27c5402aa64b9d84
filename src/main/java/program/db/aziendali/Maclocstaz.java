package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.ListParams;
import program.globs.Popup_Lista;

/**
 * Column names, creation DDL and lookup helpers for the maclocstaz table. CODE is the
 * case-insensitive primary key.
 */
public class Maclocstaz {

	// Indica il tipo di database in cui e' presente questa tabella
	public static int DB_TYPE = Database.DBAZI;

	// Indica il nome della tabella
	public static final String TABLE = "maclocstaz";

	// Campi della tabella
	public static final String CODE		= "maclocstaz_code";
	public static final String DESCRIPT	= "maclocstaz_descript";
	public static final String BDNCODE	= "maclocstaz_bdncode";
	/**
	 * Stored as DOUBLE and defaults to 0 when not given.
	 */
	public static final String ETTARI	= "maclocstaz_ettari";
	public static final String NOTE		= "maclocstaz_note";

	// SQL di creazione tabella
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +

												CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +

												DESCRIPT + " VARCHAR(128) DEFAULT '', " +
												BDNCODE + " VARCHAR(20) DEFAULT '', " +
												ETTARI + " DOUBLE DEFAULT 0, " +

												NOTE + " VARCHAR(256) DEFAULT '', " +

												"PRIMARY KEY (" + CODE + ")" +

		    									") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";

	// Indici della tabella
	public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + ")," +
																"  ADD INDEX " + DESCRIPT + " (" + DESCRIPT + ")";

	// ================================= RECORD OPERATIONS ===========================
	// Ricerca record
	public static ResultSet findrecord(Connection conn, String code) {

	// Returns a ResultSet on its first row, or null when there is no connection, no match or an
	// SQLException. With code null the first row of the whole table is returned. The caller closes
	// the result.
	ResultSet rs = null;
	PreparedStatement ps = null;

		try {
			if (conn == null || conn.isClosed()) return null;

			// Costruisco il WHERE dinamicamente in base ai parametri passati
			String where = "";
			if (code != null) where += " @AND " + CODE + " = ?";

			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND"); // se non è il primo ad essere usato nella WHERE!!!

			// Costruisco la SELECT dinamicamente
			String query = "SELECT * FROM " + TABLE + where;
			// The cursor must be scrollable for rs.first() below.
			ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			int x = 1;
			if (code != null) ps.setString(x++, code);

			// Eseguo la query
			rs = ps.executeQuery();

			if (rs.first()) return rs;
			else {
				rs.close();
				ps.close();
				return null;
			}

	} catch (SQLException err) {
		try { if (rs != null) rs.close(); } catch (SQLException e) {}
		try { if (ps != null) ps.close(); } catch (SQLException e) {}
		return null;
	}
}


	// ------------------------------------------------------------------------------------------------
	// Popup_Lista. Restituisce l'elenco di tutti i record presenti sulla tabella
	public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp) {

		// Unlike the other tables' lists, no filter or ordering is added here, so the caller's
		// ListParams is used as given apart from the title.
		if (lp == null) lp = new ListParams(Maclocstaz.TABLE);
		if (titolo != null) lp.TITOLO = titolo;

		HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, Maclocstaz.TABLE, lp);
		return valoresel;
	}
}
