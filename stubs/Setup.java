// Stand-in for the installer of a licensed site (run by stubs/setup_db.sh): through the program's
// own table-creation code it creates the general database, a first user "admin" (password "admin")
// with a menu of this code's programs, and a first company database "azienda_demo" registered in
// tabdbs. It makes no licence.
import program.db.Database;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.vari.Main;

public class Setup {
	static final String[][] MENU = {
		{"Base", "ges2280", "Tabella delle valute"},
		{"Magazzino", "ges0400", "Anagrafica articoli"},
		{"Magazzino", "ges0410", "Immagini degli articoli"},
		{"Magazzino", "ges0705", "Giacenze per lotto"},
		{"Magazzino", "ges2400", "Categorie dei prodotti"},
		{"Magazzino", "tag0100", "Gruppi taglie e colori"},
		{"Magazzino", "ges0100", "Agenti"},
		{"Macellazione", "mac0100", "Capi macellati"},
		{"Macellazione", "mac0300", "Costi giornalieri per specie"},
		{"Macellazione", "mac0800", "Categorie delle specie"},
		{"Macellazione", "mac0900", "Specie"},
		{"Macellazione", "sez0050", "Sezioni"},
		{"Macellazione", "sez0060", "Confezioni"},
		{"Macellazione", "sez1000", "Stampa sezionamento"},
		{"Macellazione", "sez1100", "Stampa confezionamento"},
		{"E-commerce", "ecom0100", "Account e-commerce"},
		{"E-commerce", "ecom0200", "Correlazioni e-commerce"},
		{"E-commerce", "ecom1000", "Pubblicazione articoli"},
		{"E-commerce", "myshop0100", "Account del negozio"},
		{"Contabilita", "con1200", "Modelli INTRA"},
		{"Contabilita", "ces0680", "Elaborazione cespiti"},
		{"Utilita", "uti9700", "Aggiornamento database"},
		{"Utilita", "uti9900", "Creazione azienda"},
		{"Utilita", "ai0100", "Richiesta all'assistente AI"},
	};

	public static void main(String[] args) {
		if (!Main.init("program.properties")) System.exit(1);
		String dbname = Database.DBGEN_NAME + "_demo";
		if (!Globs.DB.checkExistDB(dbname)) {
			if (!Globs.DB.creaDB(dbname) || !Globs.DB.creaTabelle(dbname, null)) System.exit(1);
			put(dbname + ".azienda", "azienda_code", "0", "azienda_ragsoc", "Azienda dimostrativa", "azienda_annogest", "2026");
			put(dbname + ".aziconf", "aziconf_code", "0");
			put("tabdbs", "tabdbs_name", dbname, "tabdbs_descript", "Azienda dimostrativa", "tabdbs_type", Database.DBAZI,
					"tabdbs_version", Database.DBAZI_VERSION);
		}
		// the tables of table classes newer than the databases (CREATE TABLE IF NOT EXISTS)
		Globs.DB.creaTabelle(Database.DBGEN_NAME, null);
		Globs.DB.creaTabelle(dbname, null);
		put("utenti", "utenti_name", "admin", "utenti_descript", "Amministratore", "utenti_password", "admin",
				"utenti_dbazienda", dbname, "utenti_menu", "MAIN");
		int progr = 0;
		String group = "";
		for (String[] row : MENU) {
			if (!row[0].equals(group)) put("menu", "menu_code", "MAIN", "menu_parent", "", "menu_name", group = row[0], "menu_progr", progr += 10);
			put("menu", "menu_code", "MAIN", "menu_parent", row[0], "menu_name", row[1], "menu_progr", progr += 10);
			put("progra", "progra_applic", row[1], "progra_descript", row[2]);
		}
		System.exit(0);
	}

	/** Writes a row (first column pair is the key) in the general database or in db.table. */
	static void put(String table, Object... colval) {
		DatabaseActions tab = new DatabaseActions(null, Globs.DB.CONN_DBGEN, table, "setup");
		for (int i = 0; i < colval.length; i += 2) tab.values.put((String) colval[i], colval[i + 1]);
		tab.where.put((String) colval[0], colval[1]);
		if (table.equals("menu")) { tab.where.put("menu_parent", colval[3]); tab.where.put("menu_name", colval[5]); }
		tab.insert(Globs.DB_ALL);
	}
}
