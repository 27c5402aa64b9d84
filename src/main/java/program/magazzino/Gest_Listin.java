package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import program.db.DatabaseActions;
import program.db.aziendali.Clifor;
import program.db.aziendali.Listin;
import program.db.aziendali.Tabdoc;
import program.db.aziendali.Tabscon;
import program.db.aziendali.Ultprezdoc;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Prezzo e sconti di un articolo secondo il tipo prezzo del documento (Tabdoc.TYPEPREZ_...): dal
 * listino del soggetto o dell'azienda, dall'ultimo prezzo del documento o dai progressivi di
 * magazzino (giacen). I valori tornano con le colonne di listin (listin_prezatt, ...).
 */
public class Gest_Listin {

	// colonne di giacen per i tipi prezzo da TYPEPREZ_ULTPREZACQ in poi (null: tipo senza dati)
	private static final String[] GIACEN_COLS = {"ultprezacq", "ultprezven", "costoiniz", "acq", "ven", "resifor", "resicli", "inprod",
			null, "cali", "aumen", "scarti"};

	private Connection conn = null;
	private int typeprez = Tabdoc.TYPEPREZ_LISTCLIFOR;

	public Gest_Listin(Connection conn, int typeprez) {
		this.conn = conn;
		this.typeprez = typeprez;
	}

	/**
	 * Listino dell'azienda per il tipo soggetto: vendita (0 cliente), acquisto (1 fornitore),
	 * interno (altri).
	 */
	private static String getListinAzienda(Integer typesogg) {
		if (Globs.AZIENDA == null) return Globs.DEF_STRING;
		return Globs.AZIENDA.getString(typesogg == null || typesogg > 1 ? "azienda_codlisint" : typesogg == 0 ? "azienda_codlisven" : "azienda_codlisacq");
	}

	/**
	 * Codice del listino del documento doccode per il soggetto: con i listini dei soggetti quello
	 * del cliente/fornitore, se impostato, altrimenti (e con il listino aziendale) quello
	 * dell'azienda; null per gli altri tipi prezzo.
	 */
	public static String getListinDoc(Component context, Connection conn, String doccode, Integer typesogg, Integer cliforcode) {
		MyHashMap tabdoc = DatabaseActions.getMyHashMapFromRS(Tabdoc.findrecord(conn, doccode));
		if (tabdoc == null || tabdoc.getInt(Tabdoc.TYPEPREZ) > Tabdoc.TYPEPREZ_LISTAZIEND) return null;
		if (tabdoc.getInt(Tabdoc.TYPEPREZ).equals(Tabdoc.TYPEPREZ_LISTCLIFOR) && cliforcode != null && typesogg != null && typesogg < 2) {
			MyHashMap clifor = DatabaseActions.getMyHashMapFromRS(Clifor.findrecord(conn, typesogg, cliforcode));
			if (clifor != null && !clifor.getString(Clifor.CODLIS).isEmpty()) return clifor.getString(Clifor.CODLIS);
		}
		return getListinAzienda(typesogg);
	}

	/**
	 * Valori di prezzo dell'articolo codepro per la quantita', null se non c'e' un prezzo. Listini:
	 * la riga del soggetto (typesogg 0 o 1, cliforcode) o quella generale del listino codelistin
	 * (quello aziendale se vuoto o con TYPEPREZ_LISTAZIEND), con l'offerta prendi/paghi e lo sconto
	 * della quantita' raggiunta nel primo sconto libero. Per gli altri tipi il prezzo e' quello
	 * del tipo (deposito, taglia e colore vuoti o null valgono tutti). Senza sconti, quelli della
	 * tabella sconti di tabscontopro/tabscontoclf alla data.
	 */
	public MyHashMap getValues(String codelistin, String date, Integer typesogg, Integer cliforcode, String codepro, String codedep,
			String codetag, String codecol, Double quantita, String tabscontopro, String tabscontoclf) {
		MyHashMap values = null;
		try {
			if (typeprez <= Tabdoc.TYPEPREZ_LISTAZIEND) {
				String code = typeprez == Tabdoc.TYPEPREZ_LISTAZIEND || Globs.checkNullEmpty(codelistin) ? getListinAzienda(typesogg) : codelistin;
				if (code.isEmpty()) return null;
				if (typesogg != null && typesogg < 2 && !Globs.checkNullZero(cliforcode))
					values = DatabaseActions.getMyHashMapFromRS(Listin.findrecord(conn, code, typesogg, cliforcode, codepro), true);
				if (values == null)
					values = DatabaseActions.getMyHashMapFromRS(Listin.findrecord(conn, code, 0, 0, codepro), true);
				if (values == null) return null;
				double qta = quantita == null ? 0 : quantita;
				int prendi = values.getInt(Listin.PRENDI), paghi = values.getInt(Listin.PAGHI);
				// prendi 3 paghi 2: 7 pezzi si pagano 2+2+1, il prezzo unitario scende a 5/7
				if (paghi > 0 && paghi < prendi && qta >= prendi)
					values.put(Listin.PREZATT, values.getDouble(Listin.PREZATT) * (Math.floor(qta / prendi) * paghi + qta % prendi) / qta);
				Double sconqta = Globs.DEF_DOUBLE;
				for (int x = 1; x <= 4; x++)
					if (values.getDouble(Listin.TABLE + "_qtascon_" + x) > 0 && qta >= values.getDouble(Listin.TABLE + "_qtascon_" + x)
							&& !values.getDouble(Listin.TABLE + "_sconqta_" + x).equals(Globs.DEF_DOUBLE))
						sconqta = values.getDouble(Listin.TABLE + "_sconqta_" + x);
				for (int x = 1; x <= 4 && !sconqta.equals(Globs.DEF_DOUBLE); x++)
					if (values.getDouble(Listin.TABLE + "_scontoatt_" + x).equals(Globs.DEF_DOUBLE)) {
						values.put(Listin.TABLE + "_scontoatt_" + x, sconqta);
						break;
					}
			}
			else if (typeprez == Tabdoc.TYPEPREZ_ULTPREZDOC) {
				MyHashMap ultprez = DatabaseActions.getMyHashMapFromRS(Ultprezdoc.findrecord(conn, typesogg, cliforcode, codepro), true);
				if (ultprez == null) return null;
				values = newValues(ultprez.getDouble(Ultprezdoc.PREZZO));
				for (int x = 1; x <= 4; x++)
					values.put(Listin.TABLE + "_scontoatt_" + x, ultprez.getDouble(Ultprezdoc.TABLE + "_sconto_" + x));
			}
			else {
				Double prezzo = getPrezzoGiacen(codepro, codedep, codetag, codecol);
				if (prezzo == null) return null;
				values = newValues(prezzo);
			}
			if (!Globs.checkNullEmpty(tabscontopro) && !Globs.checkNullEmpty(tabscontoclf) && values.getDouble(Listin.SCONTOATT_1).equals(Globs.DEF_DOUBLE)
					&& values.getDouble(Listin.SCONTOATT_2).equals(Globs.DEF_DOUBLE) && values.getDouble(Listin.SCONTOATT_3).equals(Globs.DEF_DOUBLE)
					&& values.getDouble(Listin.SCONTOATT_4).equals(Globs.DEF_DOUBLE)) {
				MyHashMap tabscon = DatabaseActions.getMyHashMapFromRS(Tabscon.findrecord(conn, tabscontopro, tabscontoclf, date), true);
				if (tabscon != null) {
					// come in Gest_Mag.calcola_tabsconti: i 4 sconti, o il solo sconto effettivo se
					// la tabella ne ha 6
					boolean sei = !tabscon.getDouble(Tabscon.PERCSCONT_ + 5).equals(Globs.DEF_DOUBLE) || !tabscon.getDouble(Tabscon.PERCSCONT_ + 6).equals(Globs.DEF_DOUBLE);
					for (int x = 1; x <= 4; x++)
						values.put(Listin.TABLE + "_scontoatt_" + x, sei ? (x == 1 ? tabscon.getDouble(Tabscon.SCONTEFFET) : Globs.DEF_DOUBLE) : tabscon.getDouble(Tabscon.PERCSCONT_ + x));
				}
			}
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
			return null;
		}
		return values;
	}

	/**
	 * Valori di un prezzo non di listino: netto iva, senza arrotondamento e senza listino.
	 */
	private static MyHashMap newValues(Double prezzo) {
		MyHashMap values = new MyHashMap();
		values.put(Listin.CODE, Globs.DEF_STRING);
		values.put(Listin.PREZATT, prezzo);
		values.put(Listin.LORDIVA, false);
		values.put(Listin.ARROTOND, 10);
		return values;
	}

	/**
	 * Prezzo dai progressivi di giacen per il tipo prezzo: ultimo acquisto o vendita (del carico o
	 * scarico piu' recente), costo d'inventario, o valore / quantita' dei movimenti del tipo; null
	 * senza dati.
	 */
	private Double getPrezzoGiacen(String codepro, String codedep, String codetag, String codecol) throws SQLException {
		int idx = typeprez - Tabdoc.TYPEPREZ_ULTPREZACQ;
		if (idx < 0 || idx >= GIACEN_COLS.length || GIACEN_COLS[idx] == null) return null;
		String col = GIACEN_COLS[idx];
		String query = idx <= 2 ? "SELECT giacen_" + col + " FROM giacen" : "SELECT SUM(giacen_val" + col + ") / NULLIF(SUM(giacen_qta" + col + "), 0) FROM giacen";
		ArrayList<String> params = new ArrayList<String>();
		params.add(codepro);
		query += " WHERE giacen_codepro = ?";
		String[][] filtri = {{"giacen_codedep", codedep}, {"giacen_codetag", codetag}, {"giacen_codecol", codecol}};
		for (String[] filtro : filtri)
			if (!Globs.checkNullEmpty(filtro[1])) {
				query += " AND " + filtro[0] + " = ?";
				params.add(filtro[1]);
			}
		if (idx <= 1) query += " ORDER BY " + (idx == 0 ? "giacen_ultdtcar" : "giacen_ultdtscar") + " DESC";
		try (PreparedStatement ps = conn.prepareStatement(query + " LIMIT 1")) {
			for (int x = 0; x < params.size(); x++)
				ps.setString(x + 1, params.get(x));
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) return null;
			double prezzo = rs.getDouble(1);
			return rs.wasNull() ? null : prezzo;
		}
	}
}
