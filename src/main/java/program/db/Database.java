package program.db;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.jar.JarEntry;

import program.db.aziendali.Coordi;
import program.db.generali.Lockrec;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Accesso al server MariaDB: connessioni al database generale (DBGEN_NAME), a quello dell'azienda
 * corrente (DBAZI_NAME) e al server senza database, creazione dei database e delle tabelle,
 * lettura della struttura, lock dei record nella tabella lockrec e transazioni.
 */
public class Database {
	//== TIPI E NOMI DEI DATABASE ==========================================
	public static final int DBGEN = 0;								// database generale
	public static final int DBAZI = 1;								// database aziendale
	/**
	 * Nome del database generale. Le query esistenti lo scrivono per esteso ("azienda.paesi",
	 * "azienda.utenti"); i database aziendali si chiamano DBGEN_NAME + "_" + codice azienda.
	 */
	public static final String DBGEN_NAME = "azienda";
	/**
	 * Versioni della struttura raggiunte da questo codice: le ultime che DatabaseUpd sa trattare.
	 */
	public static final int DBGEN_VERSION = 76;
	public static final int DBAZI_VERSION = 217;
	public static final String DB_CHARSET = "utf8";
	public static final String DB_COLLATE_CI = "utf8_general_ci";
	public static final String DB_COLLATE_CS = "utf8_bin";
	public static final String DB_ENGINE_INNODB = "InnoDB";

	//== PARAMETRI DI CONNESSIONE (impostati dall'avvio dal file delle impostazioni) ===
	public static String DBHOST = "localhost";
	public static String DBPORT = "3306";
	public static String DBUSER = null;
	public static String DBPASS = null;
	public static String DBUSER_ROOT = null;
	public static String DBPASS_ROOT = null;
	/**
	 * true: ogni programma apre una propria connessione; false: usa la connessione condivisa.
	 */
	public static boolean multiConn = false;

	//== CONNESSIONI CONDIVISE =============================================
	public String DBAZI_NAME = null;					// database dell'azienda corrente
	public Connection CONN_DBGEN = null;				// database generale
	public Connection CONN_DBAZI = null;				// database dell'azienda corrente
	public Connection CONN_DBALL = null;				// server, senza database (tabelle scritte come db.tabella)

	//== CONNESSIONE / DISCONNESSIONE ======================================
	/**
	 * Il database generale o quello aziendale con l'utente normale: vedi connetti(String, ...).
	 */
	public Connection connetti(int dbtype, boolean newconn) {
		return connetti(dbtype == DBGEN ? DBGEN_NAME : DBAZI_NAME, DBUSER, DBPASS, newconn);
	}

	/**
	 * Con newconn apre sempre una nuova connessione, che il chiamante chiude con disconnetti.
	 * Altrimenti restituisce la connessione condivisa del database (CONN_DBALL per dbname null,
	 * CONN_DBGEN, CONN_DBAZI), aprendola se manca; un altro database ha sempre una connessione
	 * nuova. Null se la connessione non riesce.
	 */
	public Connection connetti(String dbname, String user, String pass, boolean newconn) {
		Connection conn = null;
		if (!newconn)
			conn = dbname == null ? CONN_DBALL : dbname.equalsIgnoreCase(DBGEN_NAME) ? CONN_DBGEN : dbname.equalsIgnoreCase(DBAZI_NAME) ? CONN_DBAZI : null;
		try {
			if (conn != null && !conn.isClosed()) return conn;
			conn = DriverManager.getConnection("jdbc:mariadb://" + DBHOST + ":" + DBPORT + "/" + (dbname == null ? "" : dbname), user, pass);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		if (!newconn) {
			if (dbname == null) CONN_DBALL = conn;
			else if (dbname.equalsIgnoreCase(DBGEN_NAME)) CONN_DBGEN = conn;
			else if (dbname.equalsIgnoreCase(DBAZI_NAME)) CONN_DBAZI = conn;
		}
		return conn;
	}

	/**
	 * Chiude conn. Una connessione condivisa (CONN_DBGEN, CONN_DBAZI, CONN_DBALL) resta aperta,
	 * a meno di forza; chiusa, il suo campo torna null.
	 */
	public void disconnetti(Connection conn, boolean forza) {
		if (conn == null) return;
		boolean condivisa = conn == CONN_DBGEN || conn == CONN_DBAZI || conn == CONN_DBALL;
		if (condivisa && !forza) return;
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (conn == CONN_DBGEN) CONN_DBGEN = null;
		if (conn == CONN_DBAZI) CONN_DBAZI = null;
		if (conn == CONN_DBALL) CONN_DBALL = null;
	}

	//== CREAZIONE DATABASE E TABELLE ======================================
	public boolean creaDB(String dbname) {
		Connection conn = connetti(null, DBUSER, DBPASS, false);
		if (conn == null) return false;
		try (Statement st = conn.createStatement()) {
			st.executeUpdate("CREATE DATABASE IF NOT EXISTS `" + dbname + "` CHARACTER SET " + DB_CHARSET + " COLLATE " + DB_COLLATE_CI);
			return true;
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
			return false;
		}
	}

	/**
	 * Crea in dbname le tabelle del suo tipo (generale se dbname e' DBGEN_NAME, altrimenti
	 * aziendale): quelle delle classi di program.db.generali, program.db.aziendali e dei db
	 * dell'e-commerce con quel
	 * DB_TYPE e un CREATE_TABLE. CREATE_INDEX (se non vuoto) e' eseguito solo sulle tabelle appena
	 * create. Un
	 * errore e' mostrato e le altre tabelle sono create comunque; il risultato e' allora false.
	 */
	public boolean creaTabelle(String dbname, Component context) {
		Connection conn = connetti(dbname, DBUSER, DBPASS, false);
		if (conn == null) return false;
		Integer dbtype = dbname.equalsIgnoreCase(DBGEN_NAME) ? DBGEN : DBAZI;
		boolean ret = true;
		for (Class<?> cls : getClassiTabelle()) {
			if (!dbtype.equals(campo(cls, "DB_TYPE")) || campo(cls, "CREATE_TABLE") == null) continue;
			try (Statement st = conn.createStatement()) {
				boolean nuova = !checkExistTab(conn, (String) campo(cls, "TABLE"));
				st.executeUpdate((String) campo(cls, "CREATE_TABLE"));
				String indici = (String) campo(cls, "CREATE_INDEX");
				if (nuova && indici != null && !indici.isEmpty()) st.executeUpdate(indici);
			} catch (SQLException e) {
				ret = false;
				Globs.gest_errore(context, e, true, false);
			}
		}
		// i layout di base delle stampe stanno nel database generale
		if (dbtype.equals(DBGEN) && !Coordi.creaLayout(conn)) ret = false;
		disconnetti(conn, false);
		return ret;
	}

	/**
	 * Le classi dei package delle tabelle, lette dal classpath (cartella o jar), senza le classi
	 * interne.
	 */
	private static ArrayList<Class<?>> getClassiTabelle() {
		ArrayList<Class<?>> classi = new ArrayList<Class<?>>();
		ClassLoader cl = Database.class.getClassLoader();
		for (String pkg : new String[] {"program/db/generali", "program/db/aziendali", "program/ecommerce/db", "program/ecommerce/myshop/db"}) {
			try {
				for (URL url : Collections.list(cl.getResources(pkg))) {
					ArrayList<String> nomi = new ArrayList<String>();
					if (url.getProtocol().equals("jar")) {
						for (JarEntry je : Collections.list(((JarURLConnection) url.openConnection()).getJarFile().entries()))
							if (je.getName().startsWith(pkg + "/")) nomi.add(je.getName().substring(pkg.length() + 1));
					}
					else nomi.addAll(Arrays.asList(new File(url.toURI()).list()));
					for (String nome : nomi)
						if (nome.endsWith(".class") && !nome.contains("$") && !nome.contains("/"))
							classi.add(Class.forName(pkg.replace('/', '.') + "." + nome.substring(0, nome.length() - 6), false, cl));
				}
			} catch (IOException | URISyntaxException | ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return classi;
	}

	/**
	 * Valore del campo statico nome della classe, null se la classe non lo ha.
	 */
	private static Object campo(Class<?> cls, String nome) {
		try {
			return cls.getField(nome).get(null);
		} catch (NoSuchFieldException e) {
			return null;
		} catch (ReflectiveOperationException | LinkageError e) {
			e.printStackTrace();
			return null;
		}
	}

	//== STRUTTURA DEL DATABASE ============================================
	public boolean checkExistDB(String dbname) {
		return !leggiLista(connetti(null, DBUSER, DBPASS, false), "SELECT SCHEMA_NAME FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?", dbname).isEmpty();
	}

	public boolean checkExistTab(Connection conn, String tabella) {
		return !leggiLista(conn, "SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?", tabella).isEmpty();
	}

	public boolean checkExistCol(Connection conn, String tabella, String colonna) {
		return !leggiLista(conn, "SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = ?", tabella, colonna).isEmpty();
	}

	/**
	 * Le colonne della tabella nell'ordine della tabella.
	 */
	public ArrayList<String> getTableCols(Connection conn, String tabella) {
		return leggiLista(conn, "SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION", tabella);
	}

	/**
	 * Le colonne della chiave primaria, in ordine, della tabella del database aziendale o, se
	 * li' non c'e', di quello generale.
	 */
	public ArrayList<String> getTableKeys(String tabella) {
		return getTableKeys(checkExistTab(CONN_DBAZI, tabella) ? CONN_DBAZI : CONN_DBGEN, tabella);
	}

	private ArrayList<String> getTableKeys(Connection conn, String tabella) {
		return leggiLista(conn, "SELECT COLUMN_NAME FROM information_schema.KEY_COLUMN_USAGE WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND CONSTRAINT_NAME = 'PRIMARY' ORDER BY ORDINAL_POSITION", tabella);
	}

	/**
	 * True se esiste un record con la chiave primaria val_keys (un valore per colonna della chiave,
	 * in ordine; un valore null non filtra la sua colonna).
	 */
	public boolean findTabRecord(Connection conn, String tabella, ArrayList<String> val_keys) {
		ArrayList<String> keys = getTableKeys(conn, tabella);
		ArrayList<Object> params = new ArrayList<Object>();
		String where = "";
		for (int x = 0; x < val_keys.size(); x++) {
			if (val_keys.get(x) == null) continue;
			where += (where.isEmpty() ? " WHERE " : " AND ") + keys.get(x) + " = ?";
			params.add(val_keys.get(x));
		}
		return !leggiLista(conn, "SELECT 1 FROM " + tabella + where + " LIMIT 1", params.toArray()).isEmpty();
	}

	/**
	 * La prima colonna di ogni riga della query; lista vuota senza connessione o con errore.
	 */
	private ArrayList<String> leggiLista(Connection conn, String query, Object... params) {
		ArrayList<String> lista = new ArrayList<String>();
		if (conn == null) return lista;
		try (PreparedStatement ps = conn.prepareStatement(query)) {
			for (int x = 0; x < params.length; x++) ps.setObject(x + 1, params[x]);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) lista.add(rs.getString(1));
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
		}
		return lista;
	}

	//== LOCK DEI RECORD (tabella lockrec del database generale) ============
	/**
	 * Il lock della chiave sul database di conn (date nel formato del database), null se libera.
	 * Il campo aggiunto "lockrec_mexinfo" descrive chi lo tiene, per i messaggi.
	 */
	public MyHashMap isLockDB(Connection conn, String chiavelock) {
		MyHashMap lock = DatabaseActions.getMyHashMapFromRS(Lockrec.findrecord(conn, chiavelock), true);
		if (lock != null)
			lock.put("lockrec_mexinfo", "\n\nUtente: " + lock.getString(Lockrec.UTENTE) + "\nPostazione: " + lock.getString(Lockrec.NAMEPC) +
					"\nData: " + lock.getString(Lockrec.DTLOCK) + "\nApplicazione: " + lock.getString(Lockrec.APPLIC));
		return lock;
	}

	/**
	 * Prende il lock per l'utente corrente, anche se c'e' gia'.
	 */
	public boolean setLockDB(Connection conn, String applic, String chiavelock) {
		String nomepc;
		try {
			nomepc = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			nomepc = "";
		}
		return eseguiLock("REPLACE INTO " + Lockrec.TABLE + " (" + Lockrec.DATABASE + "," + Lockrec.CHIAVELOCK + "," + Lockrec.UTENTE + "," +
				Lockrec.DTLOCK + "," + Lockrec.NAMEPC + "," + Lockrec.APPLIC + ") VALUES (?,?,?,NOW(),?,?)",
				conn, chiavelock, Globs.UTENTE.getString("utenti_name"), nomepc, applic);
	}

	/**
	 * Rinnova la data del lock e la sua applicazione.
	 */
	public boolean updLockDB(Connection conn, String applic, String chiavelock) {
		return eseguiLock("UPDATE " + Lockrec.TABLE + " SET " + Lockrec.DTLOCK + " = NOW(), " + Lockrec.APPLIC + " = ? WHERE " +
				Lockrec.DATABASE + " = ? AND " + Lockrec.CHIAVELOCK + " = ?", applic, conn, chiavelock);
	}

	public boolean freeLockDB(Connection conn, String chiavelock) {
		return eseguiLock("DELETE FROM " + Lockrec.TABLE + " WHERE " + Lockrec.DATABASE + " = ? AND " + Lockrec.CHIAVELOCK + " = ?", conn, chiavelock);
	}

	/**
	 * Esegue la query su CONN_DBGEN; un parametro Connection vale il nome del suo database.
	 */
	private boolean eseguiLock(String query, Object... params) {
		try (PreparedStatement ps = CONN_DBGEN.prepareStatement(query)) {
			for (int x = 0; x < params.length; x++)
				ps.setObject(x + 1, params[x] instanceof Connection ? ((Connection) params[x]).getCatalog() : params[x]);
			ps.executeUpdate();
			return true;
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
			return false;
		}
	}

	/**
	 * Chiude i result set non nulli; un errore e' mostrato su context.
	 */
	public static void chiudi(Component context, ResultSet... rss) {
		for (ResultSet rs : rss) {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {
				Globs.gest_errore(context, e, true, false);
			}
		}
	}

	//== TRANSAZIONI =======================================================
	/**
	 * false inizia una transazione su conn; true la conferma e torna al commit automatico.
	 */
	public static void setCommit(Connection conn, boolean commit) {
		try {
			if (commit) conn.commit();
			conn.setAutoCommit(commit);
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
		}
	}

	/**
	 * Annulla la transazione su conn e torna al commit automatico.
	 */
	public static void setRollback(Connection conn) {
		try {
			conn.rollback();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
		}
	}
}
