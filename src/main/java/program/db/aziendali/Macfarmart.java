package program.db.aziendali;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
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
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;

/**
 * Column names, creation DDL and lookup helpers for the macfarmart table in the Database.DBAZI
 * database. CODE is the primary key and compares case-insensitively through DB_COLLATE_CI.
 */
public class Macfarmart {

	// Indica il tipo di database in cui e' presente questa tabella
	public static int DB_TYPE = Database.DBAZI;

	// Indica il nome della tabella
	public static final String TABLE = "macfarmart";

	// Campi della tabella
	public static final String CODE			= "macfarmart_code";
	public static final String DESCRIPT		= "macfarmart_descript";

	public static final String SOSPGIOR		= "macfarmart_sospgior";

	public static final String DOSETYPE		= "macfarmart_dosetype";	// TINYINT
	public static final String DOSEQTA		= "macfarmart_doseqta";

	public static final String NOTE			= "macfarmart_note";

	// Dose Type, DOSETYPE_FISSA: non varia per capo, DOSETYPE_PERKG: dose x Kg di peso live, DOSETYPE_PERQL: dose per quintale di peso live
	public static final int DOSETYPE_FISSA	= 0;
	/**
	 * Allowed values for DOSETYPE, stored in a TINYINT column. The column default 0 means
	 * DOSETYPE_FISSA.
	 */
	public static final int DOSETYPE_PERKG	= 1;
	public static final int DOSETYPE_PERQL	= 2;


	// SQL di creazione tabella
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +

												CODE + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
												DESCRIPT + " VARCHAR(128) DEFAULT ''," +

												SOSPGIOR + " INT NOT NULL DEFAULT 0, " +

												DOSETYPE + " TINYINT NOT NULL DEFAULT 0, " +
												DOSEQTA + " DOUBLE NOT NULL DEFAULT 0, " +

												NOTE + " VARCHAR(256) DEFAULT '', " +

												"PRIMARY KEY (" + CODE + ")" +

												") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";

	// Indici della tabella
	public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + SOSPGIOR + " (" + SOSPGIOR + ")";

	// ================================= RECORD OPERATIONS ===========================
	// Ricerca record
	public static ResultSet findrecord(Connection conn, String code) {

	// Returns a ResultSet already on its first row, or null when the connection is null or closed,
	// nothing matches, or an SQLException occurs. With code null there is no WHERE, so the first
	// row of the whole table comes back. The caller closes the result.
	ResultSet rs = null;
	PreparedStatement ps = null;

		try {
			if (conn == null || conn.isClosed()) return null;

			// Costruisco il WHERE dinamicamente in base ai parametri passati
			String where = "";
			// Each condition starts with @AND. The first one becomes WHERE and the rest become
			// AND. The order of conditions here must match the order of the set calls below.
			if (code != null) where += " @AND " + CODE + " = ?";

			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND"); // se non è il primo ad essere usato nella WHERE!!!

			// Costruisco la SELECT dinamicamente
			String query = "SELECT * FROM " + TABLE + where;
			// The cursor is scrollable because rs.first() is called below, which a forward-only
			// cursor does not allow.
			ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			int x = 1;
			if (code != null) ps.setString(x++, code);

			// Eseguo la query
			rs = ps.executeQuery();

			if (rs.first()) {
				ps.closeOnCompletion();
				return rs;
			}
			else {
				ps.close();
				return null;
			}

	} catch (SQLException err) {
		// Errors are not reported, so callers see them the same as "not found".
		return null;
	}
}


	// Visualizza i dati della tabella. Se ho immesso il codice accedo in lettura al db e visualizzo la descrizione
	public static void findrecord_obj(Connection conn, MyTextField objtxt, Component objlbl, String strlbl) {

		// Only MyLabel and MyTextArea can be filled. For any other component the method returns
		// before the database is queried.
		if (strlbl == null) strlbl = "";

		// Se il componente che dovrà visualizzare i dati è del tipo giusto
		if (objlbl instanceof MyLabel) ((MyLabel) objlbl).setText(strlbl);
		else if (objlbl instanceof MyTextArea) ((MyTextArea) objlbl).setText(strlbl);
		else  return;

		ResultSet rs = null;
		try {
			// Ho immesso il codice, quindi se esiste lo accedo anche nella tabella della descrizione e visualizzo...
			if (!objtxt.getText().isEmpty()) {
				rs = findrecord(conn, objtxt.getText());

				// STR_NODATA is shown first and overwritten only if the code exists, so an unknown
				// code leaves the marker visible.
				if (objlbl instanceof MyLabel) ((MyLabel) objlbl).setText(Globs.STR_NODATA);
				else if (objlbl instanceof MyTextArea) ((MyTextArea) objlbl).setText(Globs.STR_NODATA);

				// Se ho accesso allora posso leggere i campi ed aggiornare il pannello
				if (rs != null) {
					if (objlbl instanceof MyLabel) ((MyLabel) objlbl).setText(rs.getString(DESCRIPT));
					else if (objlbl instanceof MyTextArea) ((MyTextArea) objlbl).setText(rs.getString(Macfarmart.DESCRIPT));
					rs.close();
				}
			}
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
		}
	}


	// ----------------------------------------------------------------------------
	// Visualizza la lista della PK e restituisce il valore come stringa SE PREMO SUL BUTTON
	public static void btnrecord_obj(Connection conn, String progname, final MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final Component objlbl) {

		// Tolgo eventuali listener acquisiti in precedenza
		ActionListener[] al = objbtn.getActionListeners();
		// Removes the previous listeners so repeated calls on the same button do not stack
		// handlers and open several popups per click.
		for (int x = 0; x < al.length; x++) objbtn.removeActionListener(al[x]);

		// Premendo il bottone devo leggere l'elenco e selezionare il record relativo
		objbtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				if (objtxt1 == null) return;
				objtxt1.requestFocusInWindow();

				// Lancio la finestra popup della lista ed attendo la scelta...
				ListParams lp = null;
				// txt2 indica la seconda casella dove ho inserito altri valori per restringere la lista da visualizzare
				// filter mi dice se devo considerare quelli <= per la TO, oppure >= per la FROM
				if (objtxt1 != null && objtxt2 != null && filter != null) {
					// The range filter applies only when objtxt2 and filter are both given and
					// objtxt2 is visible and not empty. filter 0 gives an upper bound (<=) and any
					// other value a lower bound (>=). For example, "F100" with filter 0 lists
					// codes up to 'F100'.
					lp = new ListParams(Macfarmart.TABLE);

					// txt2 è visibile ed ho immesso qualcosa...
					if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
						if (filter.equals(0)) lp.WHERE = " @AND " + Macfarmart.CODE + " <= '" + quoteValue(objtxt2.getText()) + "'";
						else lp.WHERE = " @AND " + Macfarmart.CODE + " >= '" + quoteValue(objtxt2.getText()) + "'";
					}
				}

				// lp may still be null here, and lista then builds a default one.
				HashMap<String, String> valoresel = Macfarmart.lista(conn, progname, "Lista Farmaci", null, lp);
				// An empty map or an empty code means nothing was chosen, so the field and label
				// stay as they were.
				if (valoresel.size() == 0 || valoresel.get(CODE).isEmpty()) return;
				objtxt1.setText(valoresel.get(CODE));

				// Se il componente che dovrà visualizzare i dati è del tipo giusto
				if (objlbl instanceof MyLabel) ((MyLabel) objlbl).setText(valoresel.get(DESCRIPT));
				else if (objlbl instanceof MyTextArea) ((MyTextArea) objlbl).setText(valoresel.get(DESCRIPT));
			}
		});
	}

	// ------------------------------------------------------------------------------------------------
	// Popup_Lista. Restituisce l'elenco di tutti i record presenti sulla tabella
	public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String code, ListParams lp) {

		// The code filter is appended to any WHERE the caller supplied. ORDERBY is always replaced
		// with ordering by CODE.
		if (lp == null) lp = new ListParams(Macfarmart.TABLE);
		if (titolo != null) lp.TITOLO = titolo;

		if (code != null && !code.isEmpty()) lp.WHERE += " @AND " + CODE + " = '" + quoteValue(code) + "'";
		lp.ORDERBY = " ORDER BY " + CODE;
		HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, Macfarmart.TABLE, lp);
		return valoresel;
	}

	// Prepara un valore per essere inserito in una stringa SQL tra apici
	private static String quoteValue(String value) {
		// Backslashes are doubled as well as quotes because the value goes inside a MySQL string
		// literal, where a backslash escapes. Example: a\'b becomes a\\''b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
