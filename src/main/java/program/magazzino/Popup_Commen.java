package program.magazzino;

import java.awt.Component;
import java.sql.Connection;

import javax.swing.JOptionPane;

import program.globs.Globs;

/**
 * Scelta del tipo di commenti da elencare per una riga di documento.
 */
public class Popup_Commen {

	private static final String[] OPT_ITEMS = {"Generici", "Del cliente / fornitore", "Del prodotto", "Del documento", "Annulla"};
	// tipo di commento di ogni scelta (Commen: 0 generico, 1 soggetto, 3 prodotto, 4 documento)
	private static final int[] OPT_TYPES = {0, 1, 3, 4, -1};

	/**
	 * Torna il tipo di commento scelto, -1 se la scelta e' annullata o la finestra chiusa.
	 */
	public static Integer showDialog(Connection conn, String applic, Component context) {
		int ret = Globs.optbox(context == null ? Globs.MENUFRAME : context, "Lista commenti", "Quali commenti vuoi elencare?",
				JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, OPT_ITEMS, OPT_ITEMS[0]);
		return ret < 0 ? -1 : OPT_TYPES[ret];
	}
}
