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

public class Tabage {
	
	public static int DB_TYPE = Database.DBAZI;
	public static final String TABLE = "tabage"; // agenti
	public static final String CODE = "tabage_code";
	public static final String RAGSOC = "tabage_ragsoc";
	public static final String RAGIND = "tabage_ragind";
	public static final String RAGNUM = "tabage_ragnum";
	public static final String RAGCAP = "tabage_ragcap";
	public static final String RAGCOM = "tabage_ragcom";
	public static final String RAGPRV = "tabage_ragprv";
	public static final String RAGNAZ = "tabage_ragnaz";
	public static final String TELEFONO_1 = "tabage_telefono_1";
	public static final String TELEFONO_2 = "tabage_telefono_2";
	public static final String TELEFONO_3 = "tabage_telefono_3";
	public static final String TELEFONO_4 = "tabage_telefono_4";
	public static final String FAX_1 = "tabage_fax_1";
	public static final String FAX_2 = "tabage_fax_2";
	public static final String EMAIL_1 = "tabage_email_1";
	public static final String EMAIL_2 = "tabage_email_2";
	public static final String WEB = "tabage_web";
	public static final String ZONA = "tabage_zona"; // lega a tabzone
	public static final String CODEFOR = "tabage_codefor"; // codice FORNITORE per emissione FAT.ACCONTO
	public static final String CAPOAREA = "tabage_capoarea"; // se agente di zona (Capo-Area o Plurimandatario), lega a tabzone
	public static final String TYPERAPP = "tabage_typerapp"; // Tipo di rapporto (VEDI 'TYPERAPP_...')
	public static final String DTRAPPINI = "tabage_dtrappini";
	public static final String DTRAPPFIN = "tabage_dtrappfin";
	public static final String ENASARCO = "tabage_enasarco";
	/**
	 * this column defaults to 1, unlike the other BOOL columns here, so new agents get
	 * notifications unless turned off
	 */
	public static final String NOTIF_DOC = "tabage_notif_doc"; // emette una notifica appena ricevuto un doc. di vendita pervenuto da wikamobi
	public static final String NOTE = "tabage_note";
	// Tipo di rapporto --------
	public static final int TYPERAPP_NULL = 0;
	public static final int TYPERAPP_ESCL = 0;
	// ------------------------	
	
	// statement CREATE 'table'
	public static final String CREATE_TABLE = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(TABLE).append(" (")
			.append(CODE+" VARCHAR(10) COLLATE ").append(Database.DB_COLLATE_CI).append(" NOT NULL DEFAULT '', ")
			.append(RAGSOC+" VARCHAR(80) DEFAULT '', ")
			.append(RAGIND+" VARCHAR(60) DEFAULT '', ")
			.append(RAGNUM+" VARCHAR(10) DEFAULT '', ")
			.append(RAGCAP+" VARCHAR(10) DEFAULT '', ")
			.append(RAGCOM+" VARCHAR(60) DEFAULT '', ")
			.append(RAGPRV+" VARCHAR(40) DEFAULT '', ")
			.append(RAGNAZ+" VARCHAR(10) DEFAULT '', ")
			.append(TELEFONO_1+" VARCHAR(20) DEFAULT '', ")
			.append(TELEFONO_2+" VARCHAR(20) DEFAULT '', ")
			.append(TELEFONO_3+" VARCHAR(20) DEFAULT '', ")
			.append(TELEFONO_4+" VARCHAR(20) DEFAULT '', ")
			.append(FAX_1+" VARCHAR(20) DEFAULT '', ")
			.append(FAX_2+" VARCHAR(20) DEFAULT '', ")
			.append(EMAIL_1+" VARCHAR(60) DEFAULT '', ")
			.append(EMAIL_2+" VARCHAR(60) DEFAULT '', ")
			.append(WEB+" VARCHAR(80) DEFAULT '', ")
			.append(ZONA+" VARCHAR(10) DEFAULT '', ")
			.append(CODEFOR+" INT DEFAULT 0, ")
			.append(CAPOAREA+" VARCHAR(10) DEFAULT '', ")
			.append(TYPERAPP+" BOOL DEFAULT 0, ")
			.append(DTRAPPINI+" DATE DEFAULT '").append(Globs.DEF_DATE).append("', ")
			.append(DTRAPPFIN+" DATE DEFAULT '").append(Globs.DEF_DATE).append("', ")
			.append(ENASARCO+" VARCHAR(20) DEFAULT '', ")
			.append(NOTIF_DOC+" BOOL DEFAULT 1, ")
			.append(NOTE+" VARCHAR(256) DEFAULT '', ")
			.append("PRIMARY KEY (").append(CODE).append(")")
			.append(") ENGINE = ")
			.append(Database.DB_ENGINE_INNODB).append(" DEFAULT CHARSET=")
			.append(Database.DB_CHARSET).append(" COLLATE=")
			.append(Database.DB_COLLATE_CI).append(";")
			.toString();
	// statement CREATE 'indici'
	public static final String CREATE_INDEX = "ALTER TABLE "+TABLE
			+" ADD INDEX "+RAGSOC+" ("+RAGSOC+"),"
			+"  ADD INDEX "+RAGIND+" ("+RAGIND+"),"
			+"  ADD INDEX "+RAGCOM+" ("+RAGCOM+"),"
			+"  ADD INDEX "+CODEFOR+" ("+CODEFOR+"),"
			+"  ADD INDEX tabage_keys ("+CODE+")";
	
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
			// parameters are bound in the same order their markers were appended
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
			try { if (ps != null) ps.close(); } catch (SQLException e) {}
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
		// one its company name
		objlbl.setText(strlbl);
		try {
			if (objtxt.getText().isEmpty() == false) {
				// cerco l'agente
				ResultSet tabage = Tabage.findrecord(conn, objtxt.getText());
				// ragione sociale dell'agente
				objlbl.setText(Globs.STR_NODATA);
				if (tabage != null) {
					// the label takes RAGSOC, since this table has no DESCRIPT column
					objlbl.setText(tabage.getString(Tabage.RAGSOC));
					tabage.close();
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
				// cerco l'agente
				HashMap<String, String> valoresel = Tabage.lista(conn, progname, "Lista Agenti", lp);
				// an empty map is taken as no selection; objlbl is required here, since unlike
				// txt1 it is not checked for null
				if (valoresel.size() != 0 && !valoresel.get(CODE).isEmpty()) {
					objtxt1.setText(valoresel.get(CODE));
					objlbl.setText(valoresel.get(RAGSOC));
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
