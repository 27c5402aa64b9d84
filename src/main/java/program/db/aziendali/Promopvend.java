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

public class Promopvend {
	
	/**
	 * not final, so it can be reassigned at run time
	 */
	public static int DB_TYPE = Database.DBAZI;
	public static final String TABLE = "promopvend"; // tabella punti vendita promoz.vendita
	public static final String CODE = "promopvend_code";
	public static final String DESCRIPT = "promopvend_descript";
	public static final String RAGIND = "promopvend_ragind";
	public static final String RAGCAP = "promopvend_ragcap";
	public static final String RAGCOM = "promopvend_ragcom";
	public static final String RAGPRV = "promopvend_ragprv";
	public static final String RAGNAZ = "promopvend_ragnaz";
	public static final String TELEFONO_1 = "promopvend_telefono_1";
	public static final String TELEFONO_2 = "promopvend_telefono_2";
	public static final String EMAIL_1 = "promopvend_email_1";
	public static final String EMAIL_2 = "promopvend_email_2";
	public static final String WEB = "promopvend_web";
	public static final String ZONA = "promopvend_zona"; // lega a tabzone
	public static final String GEOLAT = "promopvend_geolat"; // georeferenziazione
	public static final String GEOLON = "promopvend_geolon"; // georeferenziazione
	public static final String TIMEZONE = "promopvend_timezone"; // fuso orario
	public static final String CHIUSURA = "promopvend_chiusura";
	public static final String ABILDTINIZ = "promopvend_abildtiniz"; // data inizio abilitazione operazioni con I/S
	public static final String ABILDTFINE = "promopvend_abildtfine"; // data fine abilitazione ...; 
	public static final String FLAGSOSP = "promopvend_flagsosp"; // sospeso tutto sul prodotto
	public static final String PUNTI_NUM = "promopvend_punti_num"; // num.punti x ricaricare il saldo presso il punto vendita
	public static final String PUNTI_IMP = "promopvend_punti_imp"; // importo in Euro x ricaricare il saldo presso il punto vendita
	public static final String FLAGPREMI = "promopvend_flagpremi"; // se vero a questo P.V., oltre al cliente, vengono attribuiti punti premio anche all'agente
	public static final String UTENTE = "promopvend_utente";
	public static final String NOTE = "promopvend_note";
	
	// statement CREATE 'table'
	public static final String CREATE_TABLE = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(TABLE).append(" (")
			.append(CODE+" VARCHAR(10) COLLATE ").append(Database.DB_COLLATE_CI).append(" NOT NULL DEFAULT '', ")
			.append(DESCRIPT+" VARCHAR(80) DEFAULT '', ")
			.append(RAGIND+" VARCHAR(60) DEFAULT '', ")
			.append(RAGCAP+" VARCHAR(10) DEFAULT '', ")
			.append(RAGCOM+" VARCHAR(60) DEFAULT '', ")
			.append(RAGPRV+" VARCHAR(40) DEFAULT '', ")
			.append(RAGNAZ+" VARCHAR(10) DEFAULT '', ")
			.append(TELEFONO_1+" VARCHAR(20) DEFAULT '', ")
			.append(TELEFONO_2+" VARCHAR(20) DEFAULT '', ")
			.append(EMAIL_1+" VARCHAR(200) DEFAULT '', ")
			.append(EMAIL_2+" VARCHAR(200) DEFAULT '', ")
			.append(WEB+" VARCHAR(300) DEFAULT '', ")
			.append(ZONA+" VARCHAR(10) DEFAULT '', ")
			.append(GEOLAT+" DOUBLE DEFAULT 0, ")
			.append(GEOLON+" DOUBLE DEFAULT 0, ")
			.append(TIMEZONE+" VARCHAR(6) DEFAULT '', ")
			.append(CHIUSURA+" TINYINT DEFAULT 0, ")
			.append(ABILDTINIZ+" DATE DEFAULT '").append(Globs.DEF_DATE).append("', ")
			.append(ABILDTFINE+" DATE DEFAULT '").append(Globs.DEF_DATE).append("', ")
			.append(FLAGSOSP+" BOOL DEFAULT 0, ")
			.append(PUNTI_NUM+" DOUBLE DEFAULT 0, ")
			.append(PUNTI_IMP+" DOUBLE DEFAULT 0, ")
			.append(FLAGPREMI+" BOOL DEFAULT 0, ")
			.append(UTENTE+" VARCHAR(40) DEFAULT '', ")
			.append(NOTE+" VARCHAR(256) DEFAULT '', ")
			.append("PRIMARY KEY (").append(CODE).append(")")
			.append(") ENGINE = ")
			.append(Database.DB_ENGINE_INNODB).append(" DEFAULT CHARSET=")
			.append(Database.DB_CHARSET).append(" COLLATE=")
			.append(Database.DB_COLLATE_CI).append(";")
			.toString();
	// statement CREATE 'indici'
	public static final String CREATE_INDEX = "ALTER TABLE "+TABLE
			+" ADD INDEX "+DESCRIPT+" ("+DESCRIPT+"),"
			+"  ADD INDEX "+RAGCOM+" ("+RAGCOM+")";
	
	// cerca il record indicato, ritorna un ResultSet (null se non trovato o in caso di errore)
	public static ResultSet findrecord(Connection conn, String code) {
		ResultSet rs = null;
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
			PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// parameters are bound in the same order their markers were appended
			int x=1;
			// --- setto i parametri ---
			if (code != null) ps.setString(x++, code);
			// -------------------------
			rs = ps.executeQuery();
			ps.closeOnCompletion();
			// first() needs the scrollable type set above; the ResultSet is returned already on
			// its first row and the caller closes it; with code null this is the first row of the
			// whole table
			if (rs.first()) return rs;
			rs.close();
		}
		catch (SQLException err) {
			// SQL errors are not reported here, the caller just gets null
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
				// cerco il punto vendita
				ResultSet tabdepos = Promopvend.findrecord(conn, objtxt.getText());
				// descrizione del punto vendita
				objlbl.setText(Globs.STR_NODATA);
				if (tabdepos != null) {
					objlbl.setText(tabdepos.getString(Promopvend.DESCRIPT));
					tabdepos.close();
				}
			} 
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
		}
	}

	// associa la JTextField e la JLable ad un bottone
	public static void btnrecord_obj(Connection conn, String progname, MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl1, final MyLabel objlbl2) {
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
				// without txt1 the button does nothing, so the later txt1 != null checks always
				// hold
				if (objtxt1 == null) return;
				// sposto il 'focus' su 'txt1'
				objtxt1.requestFocusInWindow();
				// parametri preimpostati
				ListParams lp = null;
				// lp stays null unless txt1, txt2 and filter are all given; lista then builds a
				// default ListParams without WHERE
				if (objtxt1 != null && objtxt2 != null && filter != null) {
					lp = new ListParams(TABLE);
					// --- se la 'txt2' ha del testo ---
					if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
						// valore con apici e backslash raddoppiati per il filtro SQL
						String code2 = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
						// the typed value is put inside single quotes, so backslashes and quotes
						// are doubled first, e.g. O'Neil becomes O''Neil and a\b becomes a\\b;
						// filter 0 keeps codes up to txt2, any other value keeps codes from txt2
						// on
						if (filter.equals(0)) lp.WHERE = " @AND "+CODE+" <= '"+code2+"'";
						else lp.WHERE = " @AND "+CODE+" >= '"+code2+"'";
					}
					// --------------------------------
				}
				// cerco il punto vendita
				HashMap<String, String> valoresel = Promopvend.lista(conn, progname, "Lista dei Punti Vendita", lp);
				// an empty map is taken as no selection; a non-empty map must hold CODE, otherwise
				// get(CODE).isEmpty() throws
				if (valoresel.size() != 0 && !valoresel.get(CODE).isEmpty()) {
					// with both fields empty the chosen code fills both ends of the range (from =
					// to); otherwise, or when txt2 is null, only txt1 and its label change
					if (objtxt1 != null && objtxt1.getText().isEmpty() && objtxt2 != null && objtxt2.getText().isEmpty()) {
						objtxt1.setText(valoresel.get(CODE));
						if (objlbl1 != null) objlbl1.setText(valoresel.get(DESCRIPT));
						objtxt2.setText(valoresel.get(CODE));
						if (objlbl2 != null) objlbl2.setText(valoresel.get(DESCRIPT));
					} else {
						objtxt1.setText(valoresel.get(CODE));
						if (objlbl1 != null) objlbl1.setText(valoresel.get(DESCRIPT));
					}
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
