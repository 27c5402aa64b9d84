package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import javax.swing.JOptionPane;
import program.db.DatabaseActions;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;

public class Gest_Mag {
	
	// variabili generali
	private Connection conn = null;
	private Component context = null;
	private Gest_Lancio gl = null;
	
	// vettore movimenti magazzino
	public ArrayList<MyHashMap> vett_movmag = null;
	
	// variabili costanti
	public static int MAX_FELMOVMAG_ROWS = 10;

	// Ritorna l'espressione da usare per aggiornare la giacenza
	// parametri:
	// oper		: operazione (1=somma, 2=sottrae, 3=imposta il valore, 4=azzera; invertite se inverso)
	// col		: nome colonna della tabella contenente la giacenza del magazzino
	// val		: valore da sommare o sottrarre alla giacenza di magazzino
	// decimali	: numero di decimali da usare nell'arrotondamento
	// inverso	: inverte le operazioni di somma e sottrazione
	public static String calcola_giacenza_query(Integer oper, String col, Double val, Integer decimali, boolean inverso) {
		String upd = Globs.DEF_STRING;
		// A null decimali is replaced by Globs.DEF_INT, so the SQL ROUND always gets a digit
		// count.
		if (decimali == null)
			decimali = Globs.DEF_INT;
		if (inverso) {
			if (col == null) {
				// giacenza aggiornata senza sapere il valore della giacenza di magazzino
				if (oper.equals(1))
					upd = new StringBuilder("ROUND(-").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(2))
					upd = new StringBuilder("ROUND(+").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(3))
					upd = new StringBuilder("ROUND(").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(4))
					upd = new StringBuilder().append(Globs.DEF_DOUBLE).toString();
			} else {
				// giacenza aggiornata sapendo il valore di partenza della giacenza di magazzino
				if (oper.equals(1))
					upd = new StringBuilder(String.valueOf(col)).append(" = ROUND(").append(col).append(" - ").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(2))
					upd = new StringBuilder(String.valueOf(col)).append(" = ROUND(").append(col).append(" + ").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(3))
					upd = new StringBuilder(String.valueOf(col)).append(" = ROUND(").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(4))
					upd = new StringBuilder(String.valueOf(col)).append(" = ").append(Globs.DEF_DOUBLE).toString();
			}
		} else {
			if (col == null) {
				// giacenza aggiornata senza sapere il valore della giacenza di magazzino
				if (oper.equals(1))
					upd = new StringBuilder("ROUND(+").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(2))
					upd = new StringBuilder("ROUND(-").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(3))
					upd = new StringBuilder("ROUND(").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(4))
					upd = new StringBuilder().append(Globs.DEF_DOUBLE).toString();
			} else {
				// giacenza aggiornata sapendo il valore di partenza della giacenza di magazzino
				if (oper.equals(1))
					upd = new StringBuilder(String.valueOf(col)).append(" = ROUND(").append(col).append(" + ").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(2))
					upd = new StringBuilder(String.valueOf(col)).append(" = ROUND(").append(col).append(" - ").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(3))
					upd = new StringBuilder(String.valueOf(col)).append(" = ROUND(").append(val).append(", ").append(decimali).append(")").toString();
				else if (oper.equals(4))
					upd = new StringBuilder(String.valueOf(col)).append(" = ").append(Globs.DEF_DOUBLE).toString();
			}
		}
		return upd;
	}
	
	// Ritorna il risultato della giacenza
	// parametri:
	// oper			: operazione (1=somma, 2=sottrae, 3=imposta il valore, 4=azzera; invertite se inverso)
	// val1			: valore della giacenza di magazzino
	// val2			: valore da sommare o sottrarre alla giacenza di magazzino
	// decimali		: numero di decimali da usare nell'arrotondamento
	// inverso		: inverte le operazioni di somma e sottrazione
	public static Double calcola_giacenza(Integer oper, Double val1, Double val2, Integer decimali, boolean inverso) {
		// Any null operand returns Globs.DEF_DOUBLE instead of computing.
		if (oper == null || val1 == null || val2 == null)
			return Globs.DEF_DOUBLE;
		Double res = null;
		// With inverso, 1 subtracts and 2 adds, e.g. oper=2, val1=10.0, val2=3.5 gives 13.5.
		// Operations 3 and 4 are the same both ways, and an oper outside 1..4 leaves val1
		// unchanged.
		if (inverso) {
			if (oper.equals(1))
				val1 = val1 - val2;
			else if (oper.equals(2))
				val1 = val1 + val2;
			else if (oper.equals(3))
				val1 = val2;
			else if (oper.equals(4))
				val1 = Globs.DEF_DOUBLE;
		}
		else {
			if (oper.equals(1))
				val1 = val1 + val2;
			else if (oper.equals(2))
				val1 = val1 - val2;
			else if (oper.equals(3))
				val1 = val2;
			else if (oper.equals(4))
				val1 = Globs.DEF_DOUBLE;
		}
		// Unlike calcola_giacenza_query, a null decimali here means no rounding.
		if (decimali != null)
			val1 = Globs.DoubleRound(val1, decimali);
		res = val1;
		return res;
	}
	
	// cancella i movimenti pesate di un determinato documento
	public static boolean annulla_movpes(Connection conn, Component context, String progname, MyHashMap keys) {
		// The key map, code and date are checked first. An error message is shown and false
		// returned before any delete is attempted.
		if (keys == null || keys.isEmpty()) {
			Globs.mexbox(context, "Errore", "Chiavi documento non valide, impossibile cancellare i movimenti delle pesate!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (Globs.checkNullEmpty(keys.getString("movpes_code"))) {
			Globs.mexbox(context, "Errore", "Codice documento non valido, impossibile cancellare i movimenti delle pesate!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (Globs.checkNullEmptyDate(keys.getDateDB("movpes_date"))) {
			Globs.mexbox(context, "Errore", "Data documento non valida, impossibile cancellare i movimenti delle pesate!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		DatabaseActions tab = new DatabaseActions(context, conn, "movpes", progname);
		tab.where = new MyHashMap();
		tab.where.put("movpes_code", keys.getString("movpes_code"));
		tab.where.put("movpes_date", keys.getDateDB("movpes_date"));
		tab.where.put("movpes_num", keys.getInt("movpes_num"));
		tab.where.put("movpes_group", keys.getString("movpes_group"));
		// Subject type and code join the filter only when the key is present in the map.
		if (keys.containsKey("movpes_clifortype"))
			tab.where.put("movpes_clifortype", keys.getInt("movpes_clifortype"));
		if (keys.containsKey("movpes_cliforcode"))
			tab.where.put("movpes_cliforcode", keys.getInt("movpes_cliforcode"));
		// The line filter is added only when movpes_rigamov is present and not Globs.DEF_INT.
		// Without it, every weighing row of the document is deleted, not just one movement line's.
		if (keys.containsKey("movpes_rigamov") && !keys.getInt("movpes_rigamov").equals(Globs.DEF_INT))
			tab.where.put("movpes_rigamov", keys.getInt("movpes_rigamov"));
		if (tab.delete() == false) {
			Globs.mexbox(context, "Errore", "Errore cancellazione movimenti delle pesate!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	// scrive i movimenti pesate
	public boolean scrivi_movpes(Connection conn, Component context, String progname, MyHashMap keys) {
		boolean ret = true;
		// Existing weighings are deleted before writing, so saving always replaces them. An empty
		// vett_movmag still returns true, which leaves the document with no weighings at all.
		if (annulla_movpes(conn, context, progname, keys) == false)
			return false;
		if (vett_movmag == null || vett_movmag.size() == 0)
			return true;
		for (int numprod=0; numprod < vett_movmag.size(); numprod++) {
			MyHashMap rowart = vett_movmag.get(numprod);
			ArrayList<MyHashMap> vett_movpes = (ArrayList<MyHashMap>)rowart.getArrayList("vett_movpes");
			if (vett_movpes == null || vett_movpes.isEmpty())
				continue;
			// A new DatabaseActions is created for each product that has weighings. values and
			// where are then overwritten field by field on every row.
			DatabaseActions tab_movpes = new DatabaseActions((Component)context, conn, "movpes", progname, false, true, false);
			for (int numpes=0; numpes < vett_movpes.size(); numpes++) {
				MyHashMap rowpes = vett_movpes.get(numpes);
				tab_movpes.values.put("movpes_code",rowart.getString("movmag_code"));
				tab_movpes.values.put("movpes_date",rowart.getDateDB("movmag_date"));
				tab_movpes.values.put("movpes_num",rowart.getInt("movmag_num"));
				tab_movpes.values.put("movpes_group",rowart.getString("movmag_group"));
				tab_movpes.values.put("movpes_clifortype",rowart.getInt("movmag_typesogg"));
				tab_movpes.values.put("movpes_cliforcode",rowart.getInt("movmag_cliforcode"));
				tab_movpes.values.put("movpes_rigamov",rowart.getInt("movmag_riga"));
				// movpes_rigapes is renumbered 1..n for each movement line on every save. Any
				// number held in the input rows is ignored.
				tab_movpes.values.put("movpes_rigapes",numpes+1);
				tab_movpes.values.put("movpes_codebil",rowpes.getString("movpes_codebil"));
				tab_movpes.values.put("movpes_codepro",rowart.getString("movmag_codepro"));
				tab_movpes.values.put("movpes_tara",rowpes.getDouble("movpes_tara"));
				tab_movpes.values.put("movpes_pesonetto",rowpes.getDouble("movpes_pesonetto"));
				tab_movpes.values.put("movpes_pesolordo",rowpes.getDouble("movpes_pesolordo"));
				tab_movpes.values.put("movpes_numpezzi",rowpes.getDouble("movpes_numpezzi"));
				tab_movpes.values.put("movpes_numcolli",rowpes.getDouble("movpes_numcolli"));
				tab_movpes.values.put("movpes_dtscaden",rowpes.getDateDB("movpes_dtscaden"));
				tab_movpes.values.put("movpes_dtpesata",rowpes.getDatetimeDB("movpes_dtpesata"));
				// where repeats the full key of the row being inserted, down to movpes_rigapes.
				tab_movpes.where.put("movpes_code", tab_movpes.values.getString("movpes_code"));
				tab_movpes.where.put("movpes_date", tab_movpes.values.getDateDB("movpes_date"));
				tab_movpes.where.put("movpes_num", tab_movpes.values.getInt("movpes_num"));
				tab_movpes.where.put("movpes_group", tab_movpes.values.getString("movpes_group"));
				tab_movpes.where.put("movpes_clifortype", tab_movpes.values.getInt("movpes_clifortype"));
				tab_movpes.where.put("movpes_cliforcode", tab_movpes.values.getInt("movpes_cliforcode"));
				tab_movpes.where.put("movpes_rigamov", tab_movpes.values.getInt("movpes_rigamov"));
				tab_movpes.where.put("movpes_rigapes", tab_movpes.values.getInt("movpes_rigapes"));
				// The loop stops at the first failed insert. Later rows and later products are not
				// attempted, and the delete above has already run.
				ret = tab_movpes.insert(Globs.DB_INS);
				if (ret == false) {
					Globs.mexbox( (Component)context, "Errore", new StringBuilder("Prodotto ").append(rowart.getString("movmag_codepro")).append(" - ").append(rowart.getString("movmag_descpro")).append("\n\n")
					.append("Errore salvataggio riga ").append(tab_movpes.values.getInt("movpes_rigapes")).append(" delle pesate!\n\n").toString(), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		return ret;
	}
	
	// aggiunge una riga al vettore dei dettagli altri dati gestionali (felmovmag)
	// se numrow = null aggiunge la row alla fine del vettore e ritorna il numero della riga
	// se insert = false aggiorna la row del vettore alla posizione numrow (se 0 alla prima posiz)
	// se insert = true inserisce la row nel vettore alla posizione numrow
	public Integer add_felmovmag_row (ArrayList<MyHashMap> vett_det, boolean insert, Integer numrow, ResultSet rs, MyHashMap values) {
		MyHashMap row = null;
		try {
			// Every field gets a default first, then the entries in values override them, so keys
			// missing from values still exist in the row.
			row = new MyHashMap();
			row.put("felmovmag_code",Globs.DEF_STRING);
			row.put("felmovmag_date",Globs.DEF_DATE);
			row.put("felmovmag_num",Globs.DEF_INT);
			row.put("felmovmag_clifortype",Globs.DEF_INT);
			row.put("felmovmag_cliforcode",Globs.DEF_INT);
			row.put("felmovmag_rigamov",Globs.DEF_INT);
			row.put("felmovmag_rigaprg",Globs.DEF_INT);
			row.put("felmovmag_type",0);
			row.put("felmovmag_tipodato",Globs.DEF_STRING);
			row.put("felmovmag_rifertesto",Globs.DEF_STRING);
			row.put("felmovmag_rifernumer",Globs.DEF_DOUBLE);
			row.put("felmovmag_riferdata",Globs.DEF_STRING);
			row.put("OLDROW",new Boolean(false));
			if (values != null && !values.isEmpty()) {
				for (Map.Entry<String, Object> entry : values.entrySet())
					row.put((String)entry.getKey(), entry.getValue());
			}
			if (numrow == null) {
				// Appending is refused once MAX_FELMOVMAG_ROWS rows exist.
				if (vett_det.size() >= MAX_FELMOVMAG_ROWS) {
					Globs.mexbox(context, "Attenzione", "Limite massimo di righe raggiunto!", JOptionPane.WARNING_MESSAGE);
					return null;
				}
				vett_det.add(row);
				numrow = vett_det.size() - 1;
			} else if (insert == false || numrow == null || numrow < 0 || numrow > vett_det.size()) {
				vett_det.set(numrow, row);
			} else {
				// Inserting is subject to the same limit as appending.
				if (vett_det.size() < MAX_FELMOVMAG_ROWS)
					vett_det.add(numrow, row);
				else {
					Globs.mexbox(context, "Attenzione", "Limite massimo di righe raggiunto!", JOptionPane.WARNING_MESSAGE);
					return null;
				}
			}
		} catch (Exception e) {
			Globs.gest_errore(context, e, true, false);
			return null;
		}
		return numrow;
	}
	
	// legge dal database le righe di altri dati gestionali della riga di movimento passata in input
	public ArrayList<MyHashMap> get_felmovmag_rs(MyHashMap movmag) {
		// Returns an empty list when the query yields no result set or when an SQLException is
		// handled.
		ArrayList<MyHashMap> vett_det = new ArrayList<MyHashMap>();
		try {
			String where = Globs.DEF_STRING;
			where = where.concat(new StringBuilder(" @AND felmovmag_code = '").append(String.valueOf(movmag.getString("movmag_code")).replace("'", "''")).append('\'').toString());
			where = where.concat(new StringBuilder(" @AND felmovmag_date = '").append(movmag.getDateDB("movmag_date")).append('\'').toString());
			where = where.concat(new StringBuilder(" @AND felmovmag_num = ").append(movmag.getInt("movmag_num")).toString());
			where = where.concat(new StringBuilder(" @AND felmovmag_clifortype = ").append(movmag.getInt("movmag_typesogg")).toString());
			where = where.concat(new StringBuilder(" @AND felmovmag_cliforcode = ").append(movmag.getInt("movmag_cliforcode")).toString());
			where = where.concat(new StringBuilder(" @AND felmovmag_group = '").append(String.valueOf(movmag.getString("movmag_group")).replace("'", "''")).append('\'').toString());
			where = where.concat(new StringBuilder(" @AND felmovmag_rigamov = ").append(movmag.getInt("movmag_riga")).toString());
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
			DatabaseActions tab = new DatabaseActions(context, conn, "felmovmag", gl.applic, true, false, false);
			ResultSet rs = tab.selectQuery(new StringBuilder("SELECT * FROM felmovmag").append(where).append(" ORDER BY ").append("felmovmag_rigamov").toString());
			if (rs != null) {
				vett_det = DatabaseActions.getArrayListFromRS(rs, null, true);
				rs.close();
			}
		} catch (SQLException e) {
			Globs.gest_errore(context, e, true, false);
		}
		return vett_det;
	}
	
	// cancella le righe di altri dati gestionali di un determinato documento
	public static boolean annulla_felmovmag(Connection conn, Component context, String progname, String doccode, String docdate, Integer docnum, String docgroup, Integer clifortype, Integer cliforcode) {
		if (Globs.checkNullEmpty(doccode)) {
			Globs.mexbox(context, "Errore", "Codice documento non valido, impossibile cancellare le righe di altri dati gestionali!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (Globs.checkNullEmptyDate(docdate)) {
			Globs.mexbox(context, "Errore", "Data documento non valida, impossibile cancellare le righe di altri dati gestionali!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The document is rejected only when both the number and the group are missing. Either one
		// alone is enough to identify it.
		if (Globs.checkNullZero(docnum) && Globs.checkNullEmpty(docgroup)) {
			Globs.mexbox(context, "Errore", "Numero documento non valido, impossibile cancellare le righe di altri dati gestionali!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The filter has no rigamov or rigaprg, so every extra-data row of the document is
		// deleted, whatever its movement line.
		DatabaseActions tab = new DatabaseActions(context, conn, "felmovmag", progname, false, false, false);
		tab.where = new MyHashMap();
		tab.where.put("felmovmag_code",doccode);
		// docdate arrives as a string and is converted to the DB date format before going into the
		// filter.
		tab.where.put("felmovmag_date",Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, docdate));
		tab.where.put("felmovmag_num",docnum);
		tab.where.put("felmovmag_group",docgroup);
		tab.where.put("felmovmag_clifortype",clifortype);
		tab.where.put("felmovmag_cliforcode",cliforcode);
		if (tab.delete() == false) {
			Globs.mexbox(context, "Errore", "Errore cancellazione Altri Dati Gestionali!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	// scrive le righe di altri dati gestionali
	public boolean scrivi_felmovmag(Connection conn, Component context, String progname, String doccode, String docdate, Integer docnum, String docgroup, boolean check_zeroprez) {
		boolean ret = true;
		// An empty vett_movmag returns false here, while scrivi_movpes returns true in the same
		// case.
		if (vett_movmag == null || vett_movmag.size() == 0)
			return false;
		// One DatabaseActions is shared by all rows. Each row overwrites its values and its full
		// where key before the insert.
		DatabaseActions tab = new DatabaseActions(context, conn, "felmovmag", progname, true, false, false);
		for (int nummov=0; nummov < vett_movmag.size(); nummov++) {
			MyHashMap rowmov = vett_movmag.get(nummov);
			ArrayList<MyHashMap> vett_dett = (ArrayList<MyHashMap>)rowmov.getArrayList("vett_altrdatigest");
			if (vett_dett == null || vett_dett.isEmpty())
				continue;
			for (int numdet=0; numdet < vett_dett.size(); numdet++) {
				MyHashMap rowdet = vett_dett.get(numdet);
				tab.values.put("felmovmag_code",rowmov.getString("movmag_code"));
				tab.values.put("felmovmag_date",rowmov.getDateDB("movmag_date"));
				tab.values.put("felmovmag_num",rowmov.getInt("movmag_num"));
				tab.values.put("felmovmag_group",rowmov.getString("movmag_group"));
				tab.values.put("felmovmag_clifortype",rowmov.getInt("movmag_typesogg"));
				tab.values.put("felmovmag_cliforcode",rowmov.getInt("movmag_cliforcode"));
				tab.values.put("felmovmag_rigamov",rowmov.getInt("movmag_riga"));
				// felmovmag_rigaprg is renumbered 1..n inside each movement line, whatever the row
				// held before.
				tab.values.put("felmovmag_rigaprg",numdet+1);
				tab.values.put("felmovmag_type",rowdet.getInt("felmovmag_type"));
				tab.values.put("felmovmag_tipodato",rowdet.getString("felmovmag_tipodato"));
				tab.values.put("felmovmag_rifertesto",rowdet.getString("felmovmag_rifertesto"));
				tab.values.put("felmovmag_rifernumer",rowdet.getDouble("felmovmag_rifernumer"));
				tab.values.put("felmovmag_riferdata",rowdet.getDateDB("felmovmag_riferdata"));
				tab.where.put("felmovmag_code", tab.values.getString("felmovmag_code"));
				tab.where.put("felmovmag_date", tab.values.getDateDB("felmovmag_date"));
				tab.where.put("felmovmag_num", tab.values.getInt("felmovmag_num"));
				tab.where.put("felmovmag_clifortype", tab.values.getInt("felmovmag_clifortype"));
				tab.where.put("felmovmag_cliforcode", tab.values.getInt("felmovmag_cliforcode"));
				tab.where.put("felmovmag_group", tab.values.getString("felmovmag_group"));
				tab.where.put("felmovmag_rigamov", tab.values.getInt("felmovmag_rigamov"));
				tab.where.put("felmovmag_rigaprg", tab.values.getInt("felmovmag_rigaprg"));
				ret = tab.insert(Globs.DB_INS);
				if (ret == false) {
					Globs.mexbox( (Component)context, "Errore", new StringBuilder("TipoDato ").append(rowdet.getString("felmovmag_tipodato")).append("\n\n")
					.append("Errore salvataggio riga ").append(tab.values.getInt("felmovmag_rigaprg")).append(" di Altri Dati Gestionali!\n\n").toString(), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				// aggiorna chiavi vettore righe dei dettagli altri dati gestionali
				vett_dett.get(numdet).put("felmovmag_code",tab.values.getString("felmovmag_code"));
				vett_dett.get(numdet).put("felmovmag_date",tab.values.getDateDB("felmovmag_date"));
				vett_dett.get(numdet).put("felmovmag_num",tab.values.getInt("felmovmag_num"));
				vett_dett.get(numdet).put("felmovmag_group",tab.values.getString("felmovmag_group"));
				vett_dett.get(numdet).put("felmovmag_clifortype",tab.values.getInt("felmovmag_clifortype"));
				vett_dett.get(numdet).put("felmovmag_cliforcode",tab.values.getInt("felmovmag_cliforcode"));
				vett_dett.get(numdet).put("felmovmag_rigamov",tab.values.getInt("felmovmag_rigamov"));
				vett_dett.get(numdet).put("felmovmag_rigaprg",tab.values.getInt("felmovmag_rigaprg"));
			}
			vett_movmag.get(nummov).put("vett_altrdatigest",vett_dett);
		}
		return ret;
	}

}
