/*
 * Describes the "bilance" table of the general database: its column names, the integer codes
 * stored in its TINYINT columns and the DDL that creates it and its index. findrecord reads one
 * row by code over Globs.DB.CONN_DBGEN and hands back a cursor already on that row. findrecord_obj
 * uses it to show in a label the description for the code typed in a field. btnrecord_obj binds a
 * button to the list dialog opened by lista, optionally bounded by a second field, and copies the
 * chosen code and description back into the form.
 */
package program.db.generali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;

public class Bilance {
	public static int DB_TYPE = Database.DBGEN; 		// database di riferimento della tabella

	public static final String TABLE			= "bilance";
	public static final String CODE				= "bilance_code";
	public static final String DESCRIPT			= "bilance_descript";
	public static final String NUMSERIAL		= "bilance_numserial";
	public static final String BILMODEL			= "bilance_bilmodel";
	public static final String CONNTYPE			= "bilance_conntype";
	public static final String PORTNAME			= "bilance_portname";
	public static final String VELBAUDS			= "bilance_velbauds";
	public static final String BITDATA			= "bilance_bitdata";
	public static final String BITSTOP			= "bilance_bitstop";
	public static final String PARITY			= "bilance_parity";
	public static final String FLOWCTRL			= "bilance_flowctrl";
	public static final String TYPERICEREC		= "bilance_typericerec";
	public static final String TIMEOUTRICE		= "bilance_timeoutrice";
	public static final String TIMEOUTSEND		= "bilance_timeoutsend";
	public static final String CHECKPESOINST	= "bilance_checkpesoinst";
	public static final String API_HOST			= "bilance_api_host";
	public static final String API_USER			= "bilance_api_user";
	public static final String API_PASS			= "bilance_api_pass";
	public static final String ANNOTAZIONI		= "bilance_annotazioni";

	// --- bilance_bilmodel ---
	public static final int BILMODEL_NONE		= 0;
	public static final int BILMODEL_EUROBIL1	= 1;
	public static final int BILMODEL_RADWAG1	= 2;
	public static final int BILMODEL_BILVENUS	= 3;
	public static final int BILMODEL_BIZERBA1	= 4;
	public static final int BILMODEL_LAUMAS1	= 5;

	// --- bilance_conntype ---
	public static final int CONNTYPE_SER		= 0;
	public static final int CONNTYPE_USB		= 1;
	public static final int CONNTYPE_ETH		= 2;
	public static final int CONNTYPE_API		= 3;

	// --- bilance_parity ---
	public static final int PARITY_NONE			= 0;
	public static final int PARITY_PARI			= 1;
	public static final int PARITY_DISP			= 2;
	public static final int PARITY_INDI			= 3;
	public static final int PARITY_SPAZ			= 4;

	// --- bilance_flowctrl ---
	public static final int FLOWCTRL_NONE		= 0;
	public static final int FLOWCTRL_HARDWARE	= 1;
	public static final int FLOWCTRL_XONXOFF	= 2;

	// --- bilance_checkpesoinst ---
	public static final int CHECKPESOINST_NONE	= 0;
	public static final int CHECKPESOINST_MEX	= 1;
	public static final int CHECKPESOINST_BLOCK	= 2;

	/**
	 * The code is the primary key and uses the case-insensitive collation, so "b01" and "B01" name
	 * the same row; the stop-bits column is DOUBLE rather than INT, so it can hold fractional
	 * values.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
		   + CODE + " VARCHAR(40) COLLATE " +Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
		   + DESCRIPT + " VARCHAR(256) DEFAULT '', "
		   + NUMSERIAL + " VARCHAR(40) DEFAULT '', "
		   + BILMODEL + " TINYINT DEFAULT 0, "
		   + CONNTYPE + " TINYINT DEFAULT 0, "
		   + PORTNAME + " VARCHAR(20) DEFAULT '', "
		   + VELBAUDS + " INT DEFAULT 0, "
		   + BITDATA + " INT DEFAULT 0, "
		   + BITSTOP + " DOUBLE DEFAULT 0, "
		   + PARITY + " TINYINT DEFAULT 0, "
		   + FLOWCTRL + " TINYINT DEFAULT 0, "
		   + TYPERICEREC + " TINYINT DEFAULT 0, "
		   + TIMEOUTRICE + " INT DEFAULT 0, "
		   + TIMEOUTSEND + " INT DEFAULT 0, "
		   + CHECKPESOINST + " TINYINT DEFAULT 0, "
		   + API_HOST + " VARCHAR(512) DEFAULT '', "
		   + API_USER + " VARCHAR(60) DEFAULT '', "
		   + API_PASS + " VARCHAR(60) DEFAULT '', "
		   + ANNOTAZIONI + " VARCHAR(256) DEFAULT '', "
		   + "PRIMARY KEY (" + CODE + ")"
		   + ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";

	public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + ")";

	// metodo findrecord
	public static ResultSet findrecord(String code) {
		// A missing connection returns null, the same result as a code that is not found, so
		// callers cannot tell the two apart.
		if (Globs.DB.CONN_DBGEN == null) return null;
		
		ResultSet rs = null;
		try {
			// Each condition is added with an "@AND" marker; the first marker becomes WHERE and
			// any others AND. With code "B01" the query is "SELECT * FROM bilance WHERE
			// bilance_code = ?", while a null code adds no condition and the first row of the
			// whole table is returned.
			String where = "";
			if (code != null) {
				where += " @AND " + CODE + " = ?"; }
			
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			String query = "SELECT * FROM " + Bilance.TABLE + where;
			
			// The scrollable type is what allows rs.first(); closeOnCompletion makes the statement
			// close when the returned ResultSet is closed, so the caller must close it.
			PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ps.closeOnCompletion();
			int x = 1;
			if (code != null) ps.setString(x++, code);
			
			rs = ps.executeQuery();
			// On success the cursor is left on the first row, ready for getString; an empty result
			// is closed here and reported as null.
			if (rs.first()) { 
				return rs;
			} else {
				rs.close();
				return null;
			}
		} catch (SQLException err) {
			return null;
		}
	}

	// findrecord_obj(...)
	public static void findrecord_obj(MyTextField objtxt, MyLabel objlbl, String strlbl) {
		// The label is reset first, so an empty code field leaves only the given text, or "" when
		// it is null.
		if (strlbl == null) strlbl = "";
		objlbl.setText(strlbl);
		
		try {
			if (!objtxt.getText().isEmpty()) {
				ResultSet rs = Bilance.findrecord(objtxt.getText());
				// The no-data marker is set before checking the result, so it stays visible when
				// the code is not found and is replaced only when a row comes back.
				objlbl.setText(Globs.STR_NODATA);
				if (rs != null) {
					objlbl.setText(rs.getString(Bilance.DESCRIPT));
					rs.close();
				}
			}
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
		}
	}

	// btnrecord_obj(...)
	public static void btnrecord_obj(final String progname, final MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
		// rimuovo tutti gli actionlistener
		ActionListener al[] = objbtn.getActionListeners();
		// Existing listeners are removed first, so calling this again on the same button leaves
		// one handler instead of opening several lists per click.
		for (int x = 0; x < al.length; x++) { objbtn.removeActionListener(al[x]); }
		objbtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (objtxt1 == null) return;
				
				objtxt1.requestFocusInWindow();
				
				ListParams lp = null;
				// A filter is built only when the second field and the filter mode are both given;
				// otherwise lp stays null and lista builds default parameters.
				if (objtxt1 != null && objtxt2 != null && filter != null) {
					lp = new ListParams(Bilance.TABLE);
					
					if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
						// escape del valore inserito nel filtro
						String valore = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
						// Mode 0 keeps codes up to the other field (an upper bound) and any other
						// mode keeps codes from it; with mode 0 and "B10" the condition is
						// bilance_code <= 'B10'.
						if (filter.equals(0))
							lp.WHERE = " @AND "+Bilance.CODE + " <= '" + valore + "'";
						else
							lp.WHERE = " @AND "+Bilance.CODE + " >= '" + valore + "'";
					}
				}

				HashMap<String, String> valoresel = Bilance.lista(progname, "Lista Bilance", lp);
				// An empty map or an empty code means nothing was chosen, and both fields are left
				// unchanged.
				if (valoresel.size() == 0 || valoresel.get(Bilance.CODE).isEmpty()) return;
				
				objtxt1.setText(valoresel.get(Bilance.CODE));
				objlbl.setText(valoresel.get(Bilance.DESCRIPT));
			}
		});
	}
	
	// metodo lista
	public static HashMap<String, String> lista(String progname, String titolo, ListParams lp) {
		// Callers without parameters get defaults for this table; the title is replaced only when
		// one is given.
		if (lp == null) {
			lp = new ListParams(Bilance.TABLE); }

		if (titolo != null) {
			lp.TITOLO = titolo; }
		
		HashMap<String, String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, Bilance.TABLE, lp);
		return valoresel;
	}
}
