package program.globs;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Immagini dell'applicazione, lette dalla cartella Globs.PATH_IMAGES.
 */
public class MyImages {

	/**
	 * Icona del file name (percorso relativo a PATH_IMAGES) scalata a width x height; con una misura
	 * non positiva l'icona resta nella sua dimensione. Un file mancante da' null.
	 */
	public static ImageIcon getImage(String name, int width, int height) {
		File file = new File(Globs.PATH_IMAGES + name);
		if (!file.isFile())
			return null;
		ImageIcon icon = new ImageIcon(file.getPath());
		if (width <= 0 || height <= 0)
			return icon;
		return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}
}
