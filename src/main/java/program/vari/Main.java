package program.vari;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.DatabaseUpd;
import program.db.aziendali.Coordi;
import program.db.aziendali.Aziconf;
import program.db.aziendali.Azienda;
import program.db.generali.Lang;
import program.db.generali.Menu;
import program.db.generali.Tabdbs;
import program.db.generali.Utenti;
import program.db.generali.Valute;
import program.ecommerce.Gest_Ecomm;
import program.globs.Gest_Lancio;
import program.globs.Gest_Lic;
import program.globs.Globs;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.utility.ai.ChatAI;

/**
 * Start of the program: settings -> general database -> user -> company database -> main window
 * with the programs' menu and the tabs they open in.
 */
public class Main {
	/** The tabs programs open in. */
	public static JTabbedPane tabprog = null;
	/** Global values read by the programs: the account and counter currencies. */
	public static GlobVal gv = new GlobVal();
	/** The shared AI chat window. */
	public static ChatAI chatai = null;

	public static class GlobVal {
		public String valconto = "", desconto = "", sigconto = "", smbconto = "";
		public int decconto = 2;
		public double cmbconto = 1;
		public String valcontro = "", descontro = "", sigcontro = "", smbcontro = "";
		public int deccontro = 2;
		public double cmbcontro = 1;
	}

	public static void main(String[] args) {
		if (!init(System.getProperty("program.settings", "program.properties"))) System.exit(1);
		// the user is asked until the login succeeds or is cancelled
		while (true) {
			JTextField txt_user = new JTextField(20);
			JPasswordField txt_pass = new JPasswordField(20);
			JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
			panel.add(new JLabel("Utente")); panel.add(txt_user);
			panel.add(new JLabel("Password")); panel.add(txt_pass);
			if (JOptionPane.showConfirmDialog(null, panel, Globs.APP_NAME + " - Accesso", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) System.exit(0);
			String mex = login(txt_user.getText().trim(), new String(txt_pass.getPassword()));
			if (mex == null) break;
			Globs.mexbox(null, "Attenzione", mex, JOptionPane.WARNING_MESSAGE);
		}
		if (DatabaseUpd.check_agg()) DatabaseUpd.showDialog(null);
		avviaEcommerce();
		SwingUtilities.invokeLater(Main::creaFinestra);
	}

	/**
	 * With e-commerce enabled for the company, starts the timer that imports the shops' orders.
	 */
	public static void avviaEcommerce() {
		if (Globs.AZICONF.getBoolean(Aziconf.ABILECOMMERCE)) new Gest_Ecomm(Globs.DB.CONN_DBAZI, null, new Gest_Lancio("Gest_Ecomm")).startDocumentsTimer();
	}

	/**
	 * Reads the settings and opens the general database, creating it and its tables when missing.
	 */
	public static boolean init(String settings) {
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(settings)) {
			prop.load(in);
		} catch (IOException e) {
			Globs.gest_errore(null, e, true, false);
			return false;
		}
		Database.DBHOST = prop.getProperty("db.host", "localhost");
		Database.DBPORT = prop.getProperty("db.port", "3306");
		Database.DBUSER = prop.getProperty("db.user");
		Database.DBPASS = prop.getProperty("db.pass");
		Database.DBUSER_ROOT = prop.getProperty("db.user_root");
		Database.DBPASS_ROOT = prop.getProperty("db.pass_root");
		Gest_Lic.LIC_HOST = prop.getProperty("lic.host");
		// the folders the programs write their printouts and files into
		for (String dir : new String[] {Globs.PATH_STAMPE, Globs.PATH_FLUSSI}) new File(dir).mkdirs();
		Globs.DB = new Database();
		if (!Globs.DB.checkExistDB(Database.DBGEN_NAME)) {
			if (!Globs.DB.creaDB(Database.DBGEN_NAME) || !Globs.DB.creaTabelle(Database.DBGEN_NAME, null)) return false;
			DatabaseActions tab = new DatabaseActions(null, Globs.DB.CONN_DBGEN, Tabdbs.TABLE, "main");
			tab.values.put(Tabdbs.NAME, Database.DBGEN_NAME);
			tab.values.put(Tabdbs.TYPE, Database.DBGEN);
			tab.values.put(Tabdbs.VERSION, Database.DBGEN_VERSION);
			tab.where.put(Tabdbs.NAME, Database.DBGEN_NAME);
			tab.insert(Globs.DB_ALL);
		}
		Globs.DB.CONN_DBGEN = Globs.DB.connetti(Database.DBGEN_NAME, Database.DBUSER, Database.DBPASS, false);
		// un database generale che c'era gia' riceve i layout di base che gli mancano
		if (Globs.DB.CONN_DBGEN != null) Coordi.creaLayout(Globs.DB.CONN_DBGEN);
		return Globs.DB.CONN_DBGEN != null;
	}

	/**
	 * Checks the user against utenti and opens the user's company database.
	 * @return null when logged in, else the message that refuses the login
	 */
	public static String login(String user, String pass) {
		if (user.isEmpty()) return "Inserire il nome utente";
		Globs.UTENTE = DatabaseActions.getMyHashMapFromRS(Utenti.findrecord(user));
		if (Globs.UTENTE == null || !Globs.UTENTE.getString(Utenti.PASSWORD).equals(pass)) {
			Globs.UTENTE = null;
			return "Utente o password errati";
		}
		if (!Globs.UTENTE.getBoolean(Utenti.ABIL)) return "Utente non abilitato";
		String dbname = Globs.UTENTE.getString(Utenti.DBAZIENDA);
		if (dbname.isEmpty() || Tabdbs.getDbVersion(dbname) == null) return "Nessuna azienda registrata per l'utente " + user;
		Globs.DB.DBAZI_NAME = dbname;
		Globs.DB.CONN_DBAZI = Globs.DB.connetti(dbname, Database.DBUSER, Database.DBPASS, false);
		if (Globs.DB.CONN_DBAZI == null) return "Errore nella connessione al database " + dbname;
		Globs.AZIENDA = Azienda.findrecord(Globs.DB.CONN_DBAZI);
		Globs.AZICONF = Aziconf.findrecord(Globs.DB.CONN_DBAZI);
		// the user's language: the column of lang that Lang.traduci reads the texts from
		Globs.LANGUAGE = Globs.UTENTE.getString(Utenti.LANGUAGE).isEmpty() ? Lang.ITALIANO : Globs.UTENTE.getString(Utenti.LANGUAGE);
		// the account and counter currencies of the company, from valute
		gv.valconto = Globs.AZIENDA.getString(Azienda.VALCONTO);
		gv.valcontro = Globs.AZIENDA.getString(Azienda.VALCONTRO);
		MyHashMap v = DatabaseActions.getMyHashMapFromRS(Valute.findrecord(gv.valconto));
		if (v != null) {
			gv.desconto = v.getString(Valute.DESCRIPT); gv.sigconto = v.getString(Valute.MONETA); gv.smbconto = v.getString(Valute.SIMBOLO);
			gv.decconto = v.getInt(Valute.DECIMALI); gv.cmbconto = v.getDouble(Valute.CAMBIOEUR);
		}
		v = DatabaseActions.getMyHashMapFromRS(Valute.findrecord(gv.valcontro));
		if (v != null) {
			gv.descontro = v.getString(Valute.DESCRIPT); gv.sigcontro = v.getString(Valute.MONETA); gv.smbcontro = v.getString(Valute.SIMBOLO);
			gv.deccontro = v.getInt(Valute.DECIMALI); gv.cmbcontro = v.getDouble(Valute.CAMBIOEUR);
		}
		return null;
	}

	/**
	 * The main window: the user's menu (table menu, code utenti_menu) and the tabs.
	 */
	public static void creaFinestra() {
		JFrame frame = new JFrame(Globs.APP_NAME + " - " + Globs.UTENTE.getString(Utenti.NAME) + " - " + Globs.DB.DBAZI_NAME);
		Globs.MENUFRAME = frame;
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		tabprog = new JTabbedPane();
		frame.getContentPane().add(tabprog, BorderLayout.CENTER);
		JMenuBar bar = new JMenuBar();
		HashMap<String, JMenu> menus = new HashMap<String, JMenu>();
		try {
			PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement("SELECT * FROM " + Menu.TABLE
					+ " LEFT JOIN progra ON " + Menu.NAME + " = progra_applic WHERE " + Menu.CODE + " = ? AND "
					+ Menu.ABIL + " = 1 ORDER BY " + Menu.PROGR);
			ps.setString(1, Globs.UTENTE.getString(Utenti.MENU));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String parent = rs.getString(Menu.PARENT), name = rs.getString(Menu.NAME), descript = rs.getString("progra_descript");
				JMenu menu_parent = menus.get(parent);
				if (rs.getString("progra_applic") == null) {
					// a row that is no program is a submenu
					JMenu menu = new JMenu(name);
					menus.put(name, menu);
					if (menu_parent == null) bar.add(menu); else menu_parent.add(menu);
				} else if (menu_parent != null) {
					JMenuItem item = new JMenuItem(name + " - " + descript);
					item.addActionListener(e -> MyClassLoader.execPrg(tabprog, name, "", Gest_Lancio.VISMODE_TAB));
					menu_parent.add(item);
				}
			}
			ps.close();
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
		}
		frame.setJMenuBar(bar);
		frame.setSize(1280, 900);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
