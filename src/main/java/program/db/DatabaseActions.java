package program.db;

import java.awt.Component;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import program.db.generali.Log;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Letture e scritture su una tabella costruite da due mappe colonna -> valore: values (i valori da
 * scrivere) e where (le condizioni, unite con AND), sempre passate come parametri.
 * abilmex: gli errori sono mostrati con Globs.gest_errore (altrimenti solo stampati).
 * abillog: insert, update e delete sono registrati nella tabella log (applic = programma), con le
 * condizioni where o, con logdati, con tutti i valori scritti.
 */
public class DatabaseActions {
	/** Operatore che unisce le condizioni di where. */
	public static final String AND = "AND";

	public MyHashMap values = new MyHashMap();
	public MyHashMap where = new MyHashMap();
	/** L'ultima query di select, selectQuery e insupddelQuery: un altro thread puo' annullarla con cancel(). */
	public PreparedStatement ps_query = null;

	private Component context = null;
	private Connection conn = null;
	private String table = null;
	private String applic = null;
	private boolean abilmex = true;
	private boolean abillog = false;
	private boolean logdati = false;
	private PreparedStatement ps_batch = null;
	private ArrayList<String> cols_batch = null;

	public DatabaseActions(Component context, Connection conn, String table, String applic) {
		this(context, conn, table, applic, true, false, false);
	}

	public DatabaseActions(Component context, Connection conn, String table, String applic, boolean abilmex, boolean abillog, boolean logdati) {
		this.context = context;
		this.conn = conn;
		this.table = table;
		this.applic = applic;
		this.abilmex = abilmex;
		this.abillog = abillog;
		this.logdati = logdati;
	}

	//== LETTURA ===========================================================
	public ResultSet select() {
		return select(AND, null);
	}

	/**
	 * Le righe che soddisfano where (condizioni unite da oper), ordinate per orderby se non null.
	 * Il ResultSet e' posizionato sulla prima riga; null se vuoto o in errore.
	 */
	public ResultSet select(String oper, String orderby) {
		ArrayList<Object> params = new ArrayList<Object>();
		String query = "SELECT * FROM " + table + creaWhere(oper, params) + (orderby == null ? "" : " ORDER BY " + orderby);
		return eseguiQuery(query, params);
	}

	/**
	 * Come select, con una query scritta dal chiamante.
	 */
	public ResultSet selectQuery(String query) {
		return eseguiQuery(query, new ArrayList<Object>());
	}

	private ResultSet eseguiQuery(String query, ArrayList<Object> params) {
		try {
			ps_query = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			for (int x = 0; x < params.size(); x++) ps_query.setObject(x + 1, params.get(x));
			ResultSet rs = ps_query.executeQuery();
			if (rs.first()) return rs;
		} catch (SQLException e) {
			errore(e);
		}
		return null;
	}

	//== SCRITTURA =========================================================
	/**
	 * Globs.DB_INS inserisce una riga nuova. Globs.DB_UPD aggiorna la riga che soddisfa where (false
	 * se non c'e'). Globs.DB_ALL aggiorna la riga che soddisfa where o, se non c'e', la inserisce.
	 * La riga inserita ha le colonne di where e di values (vince values).
	 */
	public boolean insert(int mode) {
		try {
			if (mode != Globs.DB_INS && esiste()) return update();
			if (mode == Globs.DB_UPD) return false;
			MyHashMap riga = getRiga();
			ArrayList<String> cols = new ArrayList<String>(riga.keySet());
			eseguiUpdate(creaInsert(cols, false), getValori(riga, cols));
			scriviLog(Log.TYPE_INSERT);
			return true;
		} catch (SQLException e) {
			errore(e);
			return false;
		}
	}

	public boolean update() {
		return update(true);
	}

	/**
	 * Scrive values nelle righe che soddisfano where. Con checkrec nessuna riga trovata e' un
	 * errore (false).
	 */
	public boolean update(boolean checkrec) {
		try {
			ArrayList<Object> params = new ArrayList<Object>();
			String set = "";
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				set += (set.isEmpty() ? "" : ", ") + entry.getKey() + " = ?";
				params.add(entry.getValue());
			}
			int numrec = eseguiUpdate("UPDATE " + table + " SET " + set + creaWhere(AND, params), params);
			if (numrec > 0) scriviLog(Log.TYPE_UPDATE);
			return !checkrec || numrec > 0;
		} catch (SQLException e) {
			errore(e);
			return false;
		}
	}

	/**
	 * Cancella le righe che soddisfano where.
	 */
	public boolean delete() {
		try {
			ArrayList<Object> params = new ArrayList<Object>();
			eseguiUpdate("DELETE FROM " + table + creaWhere(AND, params), params);
			scriviLog(Log.TYPE_DELETE);
			return true;
		} catch (SQLException e) {
			errore(e);
			return false;
		}
	}

	/**
	 * Esegue una query di scrittura (o di struttura) scritta dal chiamante.
	 */
	public boolean insupddelQuery(String query) {
		try {
			ps_query = conn.prepareStatement(query);
			ps_query.executeUpdate();
			return true;
		} catch (SQLException e) {
			errore(e);
			return false;
		}
	}

	//== SCRITTURA A BLOCCHI ===============================================
	/**
	 * Senza exec accoda la riga di values e where (come in insert) e restituisce null (in errore
	 * l'esito Statement.EXECUTE_FAILED); con exec
	 * esegue le righe accodate e restituisce l'esito di ognuna (Statement.EXECUTE_FAILED per un
	 * errore, che e' mostrato se mex). Le righe devono avere tutte le colonne della prima. Con un
	 * mode diverso da Globs.DB_INS una riga con la stessa chiave primaria e' aggiornata.
	 */
	public int[] insertBatch(int mode, boolean mex, boolean exec) {
		try {
			if (exec) {
				if (ps_batch == null) return new int[0];
				try {
					return ps_batch.executeBatch();
				} finally {
					ps_batch.close();
					ps_batch = null;
				}
			}
			MyHashMap riga = getRiga();
			if (ps_batch == null) {
				cols_batch = new ArrayList<String>(riga.keySet());
				ps_batch = conn.prepareStatement(creaInsert(cols_batch, mode != Globs.DB_INS));
			}
			ArrayList<Object> params = getValori(riga, cols_batch);
			for (int x = 0; x < params.size(); x++) ps_batch.setObject(x + 1, params.get(x));
			ps_batch.addBatch();
			scriviLog(Log.TYPE_INSERT);
			return null;
		} catch (BatchUpdateException e) {
			if (mex) Globs.gest_errore(context, e, true, false);
			// l'errore deve comparire negli esiti anche se il driver si e' fermato prima
			int[] esiti = e.getUpdateCounts();
			if (Arrays.stream(esiti).noneMatch(n -> n == Statement.EXECUTE_FAILED)) {
				esiti = Arrays.copyOf(esiti, esiti.length + 1);
				esiti[esiti.length - 1] = Statement.EXECUTE_FAILED;
			}
			return esiti;
		} catch (SQLException e) {
			if (mex) Globs.gest_errore(context, e, true, false);
			return new int[] {Statement.EXECUTE_FAILED};
		}
	}

	/**
	 * insertBatch che inserisce la riga o aggiorna quella con la stessa chiave primaria.
	 */
	public int[] insupdBatch(boolean exec) {
		return insertBatch(Globs.DB_ALL, abilmex, exec);
	}

	public void close() {
		try {
			if (ps_query != null) ps_query.close();
			if (ps_batch != null) ps_batch.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//== ROUTINE INTERNE ===================================================
	private String creaWhere(String oper, ArrayList<Object> params) {
		String str = "";
		for (Map.Entry<String, Object> entry : where.entrySet()) {
			str += (str.isEmpty() ? " WHERE " : " " + oper + " ") + entry.getKey() + " = ?";
			params.add(entry.getValue());
		}
		return str;
	}

	private String creaInsert(ArrayList<String> cols, boolean aggiorna) {
		String query = "INSERT INTO " + table + " (" + String.join(",", cols) + ") VALUES (" + "?,".repeat(cols.size()).replaceAll(",$", "") + ")";
		if (aggiorna) {
			String upd = "";
			for (String col : values.keySet()) upd += (upd.isEmpty() ? "" : ", ") + col + " = VALUES(" + col + ")";
			query += " ON DUPLICATE KEY UPDATE " + upd;
		}
		return query;
	}

	private boolean esiste() throws SQLException {
		if (where.isEmpty()) return false;
		ArrayList<Object> params = new ArrayList<Object>();
		try (PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM " + table + creaWhere(AND, params) + " LIMIT 1")) {
			for (int x = 0; x < params.size(); x++) ps.setObject(x + 1, params.get(x));
			return ps.executeQuery().next();
		}
	}

	private int eseguiUpdate(String query, ArrayList<Object> params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(query)) {
			for (int x = 0; x < params.size(); x++) ps.setObject(x + 1, params.get(x));
			return ps.executeUpdate();
		}
	}

	/** where e values insieme (values vince). */
	private MyHashMap getRiga() {
		MyHashMap riga = new MyHashMap();
		riga.putAll(where);
		riga.putAll(values);
		return riga;
	}

	private static ArrayList<Object> getValori(MyHashMap riga, ArrayList<String> cols) {
		ArrayList<Object> valori = new ArrayList<Object>();
		for (String col : cols) valori.add(riga.get(col));
		return valori;
	}

	private void errore(SQLException e) {
		if (abilmex) Globs.gest_errore(context, e, true, false);
		else e.printStackTrace();
	}

	private void scriviLog(Integer type) {
		if (!abillog) return;
		String dati = "";
		for (Map.Entry<String, Object> entry : (logdati ? getRiga() : where).entrySet())
			dati += entry.getKey() + "=" + entry.getValue() + Log.SEP_DATA;
		try (PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement("INSERT INTO " + Log.TABLE + " (" + Log.UTENTE + "," + Log.PERIODO + "," +
				Log.DBNAME + "," + Log.TABLENAME + "," + Log.TYPE + "," + Log.APPLIC + "," + Log.DATI + ") VALUES (?,NOW(),?,?,?,?,?)")) {
			ps.setString(1, Globs.UTENTE.getString("utenti_name"));
			ps.setString(2, conn.getCatalog());
			ps.setString(3, table);
			ps.setInt(4, type);
			ps.setString(5, applic);
			ps.setString(6, dati);
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//== CONVERSIONI =======================================================
	public static MyHashMap getMyHashMapFromRS(ResultSet rs) {
		return getMyHashMapFromRS(rs, false);
	}

	/**
	 * La riga corrente di rs (la prima se rs non e' ancora posizionato); null se rs e' null o
	 * vuoto. dbformat: date e ore nel formato del database invece che in quello di visualizzazione
	 * (MyHashMap.putRowRS).
	 */
	public static MyHashMap getMyHashMapFromRS(ResultSet rs, boolean dbformat) {
		if (rs == null) return null;
		try {
			if (rs.getRow() == 0 && !rs.next()) return null;
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
			return null;
		}
		MyHashMap row = new MyHashMap();
		row.putRowRS(rs, dbformat);
		return row;
	}

	/**
	 * Le righe di rs dalla prima, al massimo maxrows se non null; null se rs e' null. dbformat come
	 * in getMyHashMapFromRS.
	 */
	public static ArrayList<MyHashMap> getArrayListFromRS(ResultSet rs, Integer maxrows, boolean dbformat) {
		if (rs == null) return null;
		ArrayList<MyHashMap> vett = new ArrayList<MyHashMap>();
		try {
			if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) rs.beforeFirst();
			while ((maxrows == null || vett.size() < maxrows) && rs.next()) {
				MyHashMap row = new MyHashMap();
				row.putRowRS(rs, dbformat);
				vett.add(row);
			}
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
		}
		return vett;
	}
}
