package program.base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import program.db.aziendali.Pconti;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Voci delle combo (l'indice della voce e' il valore salvato nella colonna) e funzioni comuni dei
 * programmi di base.
 */
public class GlobsBase {

	public static String[] SCELTA_ITEMS = {"Tutti","No","Si"};

	// indice 0: nessuna carica; gli altri completano "Codice fiscale del ..."
	public static String[] AZIENDA_FISCARICA_ITEM = {"Nessuna", "Rappresentante legale", "Rappresentante di minore o interdetto",
	                                                 "Curatore fallimentare", "Commissario liquidatore", "Custode giudiziario",
	                                                 "Rappresentante fiscale di soggetto non residente", "Erede", "Liquidatore volontario"};
	public static String[] AZIENDA_TELPREDISP_ITEMS = {"Contribuente", "Incaricato alla trasmissione"};

	public static String[] CATPROD_TYPENOMEN_ITEMS = {"Non definita", "Beni", "Servizi"};

	// cespmov_typeamm; i tipi da 1 a 3 valgono solo fino al 2007
	public static String[] CESPMOV_TYPEAMM2_ITEMS = {"Ordinario", "Anticipato", "Accelerato", "Anticipato e accelerato"};
	// filtro: indice 0 nessun filtro, indice n = tipo n-1
	public static String[] CESPMOV_TYPEAMM3_ITEMS = {"Tutti", "Ordinario", "Anticipato", "Accelerato", "Anticipato e accelerato"};
	// filtro: indice 0 nessun filtro, indice n = cespmov_typemov n-1 (fiscale, civilistico)
	public static String[] CESPMOV_TYPEMOV3_ITEMS = {"Tutti", "Fiscale", "Civilistico"};
	public static String[] CESPMOV_TYPEMOV4_ITEMS = {"Fiscali", "Civilistiche"};
	public static String[] CESPMOV_PERIODOAMM_ITEMS = {"Anno intero", "Da mese a mese", "Da data a data"};

	public static String[] ECOMMERCEACC_TYPE_ITEMS = {"MyShop"};

	public static String[] TABAGE_TYPERAPP_ITEMS = {"Non in esclusiva", "In esclusiva"};

	// le prime tre lettere sono la sigla Incoterms (Tabport.TYPE_...)
	public static String[] TABPORT_TYPE_ITEMS = {"Non definito", "EXW - Franco fabbrica", "FCA - Franco vettore",
	                                             "FAS - Franco lungo bordo", "FOB - Franco a bordo", "CFR - Costo e nolo",
	                                             "CIF - Costo, assicurazione e nolo", "CPT - Trasporto pagato fino a",
	                                             "CIP - Trasporto e assicurazione pagati fino a", "DAF - Reso frontiera",
	                                             "DES - Reso franco nave", "DEQ - Reso banchina", "DDU - Reso non sdoganato",
	                                             "DDP - Reso sdoganato"};

	/**
	 * Controlla che il conto mastro-conto-sottoconto esista nel piano dei conti. Un conto non
	 * impostato (0-0-0) e' valido solo se non obbligatorio.
	 */
	public static boolean checkPconti(Connection conn, Integer mm, Integer cc, Integer ss, boolean obblig) {
		if (Globs.checkNullZero(mm) && Globs.checkNullZero(cc) && Globs.checkNullZero(ss))
			return !obblig;
		ResultSet rs = Pconti.findrecord(conn, mm, cc, ss, null);
		if (rs == null)
			return false;
		try {
			rs.close();
		} catch (SQLException e) {}
		return true;
	}

	/**
	 * Contropartite merci del documento, una per indice di contabilizzazione: tabdoc_contrmerci
	 * le tiene come "mm-cc-ss" separati da "~" (indice 1 la prima). Torna null se la stringa e'
	 * errata.
	 */
	public static ArrayList<MyHashMap> getContrMerci(Connection conn, MyHashMap tabdoc) {
		ArrayList<MyHashMap> vett = new ArrayList<MyHashMap>();
		String str = tabdoc.getString("tabdoc_contrmerci");
		if (str.isEmpty())
			return vett;
		String[] conti = str.split("~");
		for (int x = 0; x < conti.length; x++) {
			String[] liv = conti[x].trim().split("-");
			if (liv.length != 3 || !Globs.checkStrNumber(liv[0]) || !Globs.checkStrNumber(liv[1]) || !Globs.checkStrNumber(liv[2]))
				return null;
			MyHashMap row = new MyHashMap();
			row.put("contrmerci_ic", x + 1);
			row.put("contrmerci_mm", Globs.chartoint(liv[0]));
			row.put("contrmerci_cc", Globs.chartoint(liv[1]));
			row.put("contrmerci_ss", Globs.chartoint(liv[2]));
			vett.add(row);
		}
		return vett;
	}

	/**
	 * Codice dei parametri documento di default per tipo soggetto (0 cliente, 1 fornitore, 2
	 * nessuno) e tipo documento, es. "DEF0-4"; null senza uno dei due.
	 */
	public static String getPardocDefaultCode(Integer typesogg, Integer typedoc) {
		if (typesogg == null || typedoc == null)
			return null;
		return "DEF" + typesogg + "-" + typedoc;
	}

	/**
	 * Importo al netto dell'iva compresa: 122 al 22% da' 100 (senza arrotondamento).
	 */
	public static Double scorporo(Double importo, Double perciva) {
		return importo * 100d / (100d + perciva);
	}
}
