/*
 * Describes the maccosti table, whose rows hold cost values keyed by species code plus date, and
 * looks them up. findrecord returns the newest row for a species whose date is not after a given
 * one, as a result set already on its first row. lista narrows a list dialog to one species and
 * delegates to Popup_Lista.showDialog.
 */
package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;

public class Maccosti
{
	public static int DB_TYPE = Database.DBAZI;

	public static final String TABLE = "maccosti";
	
	public static final String SPECIE = "maccosti_specie";
	public static final String DATEINIZ = "maccosti_dateiniz";
	public static final String COSTOALIM_M1 = "maccosti_costoalim_m1";
	public static final String COSTOALIM_M1_MESE = "maccosti_costoalim_m1_mese";
	public static final String COSTOALIM_M2 = "maccosti_costoalim_m2";
	public static final String COSTOALIM_M2_MESE = "maccosti_costoalim_m2_mese";
	public static final String COSTOALIM_M3 = "maccosti_costoalim_m3";
	public static final String COSTOALIM_M3_MESE = "maccosti_costoalim_m3_mese";
	public static final String COSTOALIM_F1 = "maccosti_costoalim_f1";
	public static final String COSTOALIM_F1_MESE = "maccosti_costoalim_f1_mese";
	public static final String COSTOALIM_F2 = "maccosti_costoalim_f2";
	public static final String COSTOALIM_F2_MESE = "maccosti_costoalim_f2_mese";
	public static final String COSTOALIM_F3 = "maccosti_costoalim_f3";
	public static final String COSTOALIM_F3_MESE = "maccosti_costoalim_f3_mese";
	public static final String COSTODIPE = "maccosti_costodipe";
	public static final String COSTOLIQU = "maccosti_costoliqu";
	public static final String COSTORIT = "maccosti_costorit";
	public static final String COSTOMAC = "maccosti_costomac";
	public static final String COSTOFARM = "maccosti_costofarm";
	public static final String COSTOMORT = "maccosti_costomort";
	public static final String COSTOVARI = "maccosti_costovari";
	public static final String NOTE = "maccosti_note";
	
	/**
	 * The composite key allows one row per species per date, and each COSTOALIM value is paired
	 * with an INT _MESE column.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ SPECIE + " VARCHAR(10) COLLATE "+ Database.DB_COLLATE_CI +" NOT NULL DEFAULT '', "
			+ DATEINIZ + " DATE NOT NULL DEFAULT '"+Globs.DEF_DATE+"', "
			+ COSTOALIM_M1 + " DOUBLE DEFAULT 0, "
			+ COSTOALIM_M1_MESE + " INT DEFAULT 0, "
			+ COSTOALIM_M2 + " DOUBLE DEFAULT 0, "
			+ COSTOALIM_M2_MESE + " INT DEFAULT 0, "
			+ COSTOALIM_M3 + " DOUBLE DEFAULT 0, "
			+ COSTOALIM_M3_MESE + " INT DEFAULT 0, "
			+ COSTOALIM_F1 + " DOUBLE DEFAULT 0, "
			+ COSTOALIM_F1_MESE + " INT DEFAULT 0, "
			+ COSTOALIM_F2 + " DOUBLE DEFAULT 0, "
			+ COSTOALIM_F2_MESE + " INT DEFAULT 0, "
			+ COSTOALIM_F3 + " DOUBLE DEFAULT 0, "
			+ COSTOALIM_F3_MESE + " INT DEFAULT 0, "
			+ COSTODIPE + " DOUBLE DEFAULT 0, "
			+ COSTOLIQU + " DOUBLE DEFAULT 0, "
			+ COSTORIT + " DOUBLE DEFAULT 0, "
			+ COSTOMAC + " DOUBLE DEFAULT 0, "
			+ COSTOFARM + " DOUBLE DEFAULT 0, "
			+ COSTOMORT + " DOUBLE DEFAULT 0, "
			+ COSTOVARI + " DOUBLE DEFAULT 0, "
			+ NOTE + " VARCHAR(256) DEFAULT '', "
			+ "PRIMARY KEY (" + SPECIE + "," + DATEINIZ + ")"
			+ ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
	public static final String CREATE_INDEX = "ALTER TABLE " + TABLE 
			+ " ADD INDEX " + TABLE + "_keys (" + SPECIE + "," + DATEINIZ + ")";
	
	/**
	 * Filters on specie equality and on DATEINIZ <= data, applying each condition only when its
	 * argument is non-null, and sorts newest first. The first row is therefore the latest entry
	 * not after data: given rows dated before and after data, only the earlier one qualifies. data
	 * is bound as a string, so it must be in a form the database compares with a DATE.
	 */
	public static ResultSet findrecord(Connection conn, String specie, String data)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			if ((conn == null) || (conn.isClosed()))
				return null;
			String where = Globs.DEF_STRING;
			if (specie != null)
			{
				where = where + " @AND " + SPECIE + " = ?";
			}
			if (data != null)
			{
				where = where + " @AND " + DATEINIZ + " <= ?";
			}
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			String query = "SELECT * FROM " + TABLE + where + " ORDER BY " + DATEINIZ + " DESC";
			ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			int x = 1;
			if (specie != null)
				ps.setString(x++, specie);
			if (data != null)
				ps.setString(x++, data);
			rs = ps.executeQuery();
			// On a hit ps stays open along with the returned set; when there is no row or an
			// SQLException occurs, ps is closed and null is returned.
			if (rs.first())
				return rs;
			ps.close();
			return null;
		} catch (SQLException err) {
			try { if (ps != null) ps.close(); } catch (SQLException e) {}
		}
		return null;
	}
	public static java.util.HashMap<String,String> lista(Connection conn, String progname, String titolo, String specie, ListParams lp)
	{
		if (lp == null)
		{
			lp = new ListParams(Maccosti.TABLE);
		}
		if (titolo != null)
			lp.TITOLO = titolo;
		// The species is embedded as a literal rather than bound. Backslashes are doubled first
		// and single quotes second, so a'b\ becomes 'a''b\\'. The condition is appended only when
		// Globs.checkNullEmpty(specie) returns true, and its @AND marker is left in lp.WHERE as
		// is.
		if (Globs.checkNullEmpty(specie))
			lp.WHERE = lp.WHERE + " @AND " + Maccosti.SPECIE + " = '" + String.valueOf(specie).replace("\\", "\\\\").replace("'", "''") + "'";

		java.util.HashMap<String,String> valoresel = Popup_Lista.showDialog(conn, progname, Maccosti.TABLE, lp);
		return valoresel;
	}
}
