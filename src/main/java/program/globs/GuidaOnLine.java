package program.globs;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Guida in linea: apre con il browser del sistema la pagina della guida di un programma.
 */
public class GuidaOnLine {

	/**
	 * Apre la pagina "guida/programma.html" del server dell'applicazione (Globs.SERVERAGG).
	 */
	public static void apri_guida(JFrame frame, String programma) {
		try {
			if (Globs.SERVERAGG == null || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Globs.mexbox(frame, "Attenzione", "Impossibile aprire la guida in linea!", JOptionPane.WARNING_MESSAGE);
				return;
			}
			Desktop.getDesktop().browse(new URI(Globs.SERVERAGG + "guida/" + programma + ".html"));
		} catch (Exception e) {
			Globs.gest_errore(frame, e, true, false);
		}
	}
}
