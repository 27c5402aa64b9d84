package program.macellazione;

import java.util.HashMap;

/**
 * Colonne della macellazione che nel database tengono l'indice di una lista di voci di GlobsMac
 * (le stesse delle combo): da' la descrizione della voce per le stampe.
 */
public class ConvColumnMac {

	private static final HashMap<String, String[]> ITEMS = new HashMap<String, String[]>();
	static {
		ITEMS.put("anacap_sesso", GlobsMac.SESSO_ITEMS);
		ITEMS.put("anacap_origine", GlobsMac.ORIGINE_ITEMS);
		ITEMS.put("anacap_moting", GlobsMac.MOTING_ITEMS);
		ITEMS.put("anacap_motusc", GlobsMac.MOTUSC_ITEMS);
		ITEMS.put("anacap_catmac", GlobsMac.CATMAC_ITEMS);
		ITEMS.put("anacap_clsmac", GlobsMac.CLSMAC_ITEMS);
		ITEMS.put("anacap_stating", GlobsMac.STATING_ITEMS);
		ITEMS.put("maccatspe_catmac", GlobsMac.CATMAC_ITEMS);
	}

	/**
	 * Descrizione della voce di indice value per la colonna col; per altre colonne, o un indice
	 * fuori lista, torna value com'e'.
	 */
	public static String convIntValues(String col, String value) {
		String[] items = col == null ? null : ITEMS.get(col.toLowerCase());
		if (items == null || value == null)
			return value;
		try {
			int idx = Integer.parseInt(value.trim());
			return (idx >= 0 && idx < items.length) ? items[idx] : value;
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
