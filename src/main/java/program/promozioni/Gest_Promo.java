package program.promozioni;

import java.awt.Component;
import java.sql.Connection;

import program.db.DatabaseActions;
import program.globs.Globs;

/**
 * Movimenti delle carte promozionali (punti e premi) legati ai documenti.
 */
public class Gest_Promo {

	private static final String TABLE_CARDMOV = "promocardmov";	// movimenti delle carte

	/**
	 * Cancella i movimenti delle carte generati dal documento (code, date, num, group), della
	 * sola carta cardcode e della sola promozione promocode se non null. Senza la tabella dei
	 * movimenti non c'e' nulla da annullare.
	 */
	public static boolean annulla_cardmov(Connection conn, Component context, String progname, String cardcode, String promocode,
			String code, String date, Integer num, String group) {
		if (!Globs.DB.checkExistTab(conn, TABLE_CARDMOV))
			return true;
		DatabaseActions tab = new DatabaseActions(context, conn, TABLE_CARDMOV, progname);
		if (cardcode != null) tab.where.put(TABLE_CARDMOV + "_cardcode", cardcode);
		if (promocode != null) tab.where.put(TABLE_CARDMOV + "_promocode", promocode);
		tab.where.put(TABLE_CARDMOV + "_doccode", code);
		tab.where.put(TABLE_CARDMOV + "_docdate", date);
		tab.where.put(TABLE_CARDMOV + "_docnum", num);
		tab.where.put(TABLE_CARDMOV + "_docgroup", group);
		return tab.delete();
	}
}
