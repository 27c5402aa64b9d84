package program.magazzino;

import java.sql.Connection;
import java.util.HashMap;

import program.db.aziendali.Anapro;
import program.globs.Gest_Lancio;
import program.globs.ListParams;
import program.globs.MyHashMap;

/**
 * Ricerca degli articoli nella lista dell'anagrafica, partendo dal testo digitato.
 */
public class Popup_RicercaProd {

	public static final int TYPE_SEL = 0;	// selezione di un articolo

	/**
	 * Apre la lista degli articoli con testo come ricerca iniziale; values.pardoc_modericprod da' il
	 * tipo di ricerca (0 contenuto, 1 inizio). Torna la riga scelta, vuota se nessuna.
	 */
	public static MyHashMap showDialog(Connection conn, Gest_Lancio gl, String titolo, int type, String testo, ListParams lp, MyHashMap values) {
		if (lp == null) lp = new ListParams(Anapro.TABLE);
		lp.RICINIZ = testo == null ? "" : testo;
		if (values != null)
			lp.RICTYPE = values.getInt("pardoc_modericprod");
		lp.WHERE += " @AND " + Anapro.OBSOLETO + " = 0";
		HashMap<String, String> valoresel = Anapro.lista(conn, gl.applic, titolo, null, lp);
		MyHashMap ret = new MyHashMap();
		if (valoresel != null)
			ret.putAll(valoresel);
		return ret;
	}
}
