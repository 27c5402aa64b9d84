package program.db.aziendali;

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
import program.globs.componenti.MyTextField;

public class Tabaspet {
	
	public static int DB_TYPE = Database.DBAZI;
	public static final String TABLE = "tabaspet"; // tabella aspetto esteriore dei beni
	public static final String CODE = "tabaspet_code";
	public static final String DESCRIPT = "tabaspet_descript"; // Descrizione
	public static final String NOTE = "tabaspet_note";
	
	// statement CREATE 'table'
	public static final String CREATE_TABLE = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(TABLE).append(" (")
			.append(CODE+" VARCHAR(10) COLLATE ").append(Database.DB_COLLATE_CI).append(" NOT NULL DEFAULT '', ")
			.append(DESCRIPT+" VARCHAR(128) DEFAULT '', ")
			.append(NOTE+" VARCHAR(256) DEFAULT '', ")
			.append("PRIMARY KEY (").append(CODE).append(")")
			.append(") ENGINE = ")
			.append(Database.DB_ENGINE_INNODB).append(" DEFAULT CHARSET=")
			.append(Database.DB_CHARSET).append(" COLLATE=")
			.append(Database.DB_COLLATE_CI).append(";")
			.toString();
	// statement CREATE 'indici'
	public static final String CREATE_INDEX = "ALTER TABLE "+TABLE
			+" ADD INDEX "+TABLE+"_keys"+" ("+CODE+"),"
			+"  ADD INDEX "+DESCRIPT+" ("+DESCRIPT+")";
	
	// cerca il record indicato, ritorna un ResultSet (null se non trovato o in caso di errore)
	public static ResultSet findrecord(Connection conn, String code) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			if (conn == null) return null;
			if (conn.isClosed()) return null;
			// creo il filtro
			String where = "";
			// --- filtro per codice ---
			if (code != null) where = where+" @AND "+CODE+" = ?";
			// ------------------------------------
			// sistemo l'inizio del filtro (AND != WHERE)
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			// creo il query string
			String query = new StringBuilder("SELECT * FROM ").append(TABLE).append(where).toString();
			// recupero il record
			ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ps.closeOnCompletion();
			int x=1;
			// --- setto i parametri ---
			if (code != null) ps.setString(x++, code);
			// -------------------------
			rs = ps.executeQuery();
			// first() needs the scrollable type set above; the ResultSet is returned already on
			// its first row and the caller closes it; with code null this is the first row of the
			// whole table
			if (rs.first()) return rs;
			ps.close();
		}
		catch (SQLException err) {
			// SQL errors are not reported here, the caller just gets null
			try { if (ps != null) ps.close(); } catch (SQLException e) { }
			return null;
		}
		return null;
	}

	// cerca il record indicato e valorizza una TextField e una Label
	// (usa 'findrecord')
	public static void findrecord_obj(Connection conn, MyTextField objtxt, MyLabel objlbl, String strlbl) {
		// testo label di default se non 'null'
		if (strlbl == null) strlbl = "";
		// an empty field leaves strlbl on the label; a code not found shows STR_NODATA, a found
		// one its description
		objlbl.setText(strlbl);
		try {
			if (objtxt.getText().isEmpty() == false) {
				// cerco l'aspetto dei beni
				ResultSet tabaspet = Tabaspet.findrecord(conn, objtxt.getText());
				// descrizione dell'aspetto dei beni
				objlbl.setText(Globs.STR_NODATA);
				if (tabaspet != null) {
					objlbl.setText(tabaspet.getString(Tabaspet.DESCRIPT));
					tabaspet.close();
				}
			} 
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
		}
	}

	// associa la JTextField e la JLable ad un bottone
	public static void btnrecord_obj(Connection conn, String progname, MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
		// rimuove tutti gli 'actionListener' precedentemente creati
		ActionListener[] al = objbtn.getActionListeners();
		// listeners are removed first so that calling this again on the same button does not open
		// several lists per click
		for (int x=0; x < al.length; x++) {
			objbtn.removeActionListener(al[x]);
		}
		// aggiungo l'actionlistener al bottone
		objbtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// without txt1 the button does nothing
				if (objtxt1 == null) return;
				// sposto il 'focus' su 'txt1'
				objtxt1.requestFocusInWindow();
				// parametri preimpostati
				ListParams lp = null;
				if (objtxt1 != null && objtxt2 != null && filter != null) {
					lp = new ListParams(TABLE);
					// --- se la 'txt2' ha del testo ---
					if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
						if (filter.equals(0)) lp.WHERE = " @AND "+CODE+" <= '"+objtxt2.getText()+"'";
						else lp.WHERE = " @AND "+CODE+" >= '"+objtxt2.getText()+"'";
					}
					// --------------------------------
				}
				// cerco l'aspetto dei beni
				HashMap<String, String> valoresel = Tabaspet.lista(conn, progname, "Lista Aspetto Esteriore dei Beni", lp);
				// an empty map is taken as no selection; objlbl is required here, since it is not
				// checked for null
				if (valoresel.size() != 0 && !valoresel.get(CODE).isEmpty()) {
					objtxt1.setText(valoresel.get(CODE));
					objlbl.setText(valoresel.get(DESCRIPT));
				}
			}
		});
	}

	// visualizza la lista richiesta
	public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp) {
		// parametri per 'Popup_Lista.showDialog'
		if (lp == null) lp = new ListParams(TABLE);
		// a null title keeps the title already in lp
		if (titolo != null) lp.TITOLO = titolo;
		// mostra la lista
		HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
		return valoresel;
	}

}
