package program.globs;

import java.util.HashMap;

import program.base.GlobsBase;

/**
 * Colonne che nel database tengono l'indice di una lista di voci (le stesse delle combo delle
 * maschere): da' la descrizione della voce per le liste (SQL) e per le stampe.
 */
public class ConvColumn {

	private static final HashMap<String, String[]> ITEMS = new HashMap<String, String[]>();
	static {
		ITEMS.put("ecommerceacc_typeacc", GlobsBase.ECOMMERCEACC_TYPE_ITEMS);
		ITEMS.put("ecommercecorr_typeacc", GlobsBase.ECOMMERCEACC_TYPE_ITEMS);
		ITEMS.put("catprod_typenomen", GlobsBase.CATPROD_TYPENOMEN_ITEMS);
		ITEMS.put("tabage_typerapp", GlobsBase.TABAGE_TYPERAPP_ITEMS);
	}

	/**
	 * Espressione SQL "CASE col WHEN 0 THEN 'voce0' ... ELSE '' END AS alias"; una colonna senza lista
	 * resta col AS alias.
	 */
	public static String convQueryCol(String col, String alias) {
		String[] items = ITEMS.get(col);
		if (items == null)
			return col + " AS " + alias;
		StringBuilder sb = new StringBuilder("CASE ").append(col);
		for (int x = 0; x < items.length; x++)
			sb.append(" WHEN ").append(x).append(" THEN '").append(items[x].replace("'", "''")).append("'");
		return sb.append(" ELSE '' END AS ").append(alias).toString();
	}

	/**
	 * Descrizione della voce di indice value per la colonna col; per altre colonne, o un indice
	 * fuori lista, torna value com'e'.
	 */
	public static String convIntValues(String col, String value) {
		// Print parameters may come in upper case.
		String[] items = ITEMS.get(col.toLowerCase());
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
