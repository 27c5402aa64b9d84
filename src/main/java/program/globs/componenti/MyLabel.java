package program.globs.componenti;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

import program.db.generali.Lang;
import program.globs.Globs;

/**
 * Etichetta personalizzata: testo tradotto, allineamento e bordo opzionali, dimensione in righe e
 * colonne di caratteri.
 */
public class MyLabel extends JLabel {
	private static final long serialVersionUID = 1L;
	public int rows = 0;
	public int cols = 0;

	public MyLabel() {
	}

	public MyLabel(JComponent parent, int rows, int cols, String text, Integer align, Border border) {
		this(parent, rows, cols, text, align, border, true);
	}

	/**
	 * translate false mostra il testo com'e' (es. un percorso di file).
	 */
	public MyLabel(JComponent parent, int rows, int cols, String text, Integer align, Border border, boolean translate) {
		super(text == null || !translate ? text : Lang.traduci(text));
		this.rows = rows;
		this.cols = cols;
		if (align != null)
			setHorizontalAlignment(align);
		// A bordered label is opaque, so the background set by the callers or by Gest_Color shows.
		if (border != null) {
			setBorder(border);
			setOpaque(true);
		}
		setDimFromFont(getFont());
		if (parent != null)
			parent.add(this);
	}

	/**
	 * Valore numerico del testo: accetta "1.234,567" (formato italiano) e "1234.567"; testo vuoto o
	 * non numerico da' DEF_DOUBLE.
	 */
	public Double getDouble() {
		String str = getText() == null ? "" : getText().trim().replace("'", "");
		if (str.indexOf(",") != -1)
			str = str.replace(".", "").replace(",", ".");
		try {
			return Double.valueOf(str);
		} catch (NumberFormatException e) {
			return Globs.DEF_DOUBLE;
		}
	}

	/**
	 * Ridimensiona l'etichetta in base al font: larghezza "O" per cols, altezza (riga + 5) per rows;
	 * cols 0 lascia la dimensione naturale.
	 */
	public void setDimFromFont(Font font) {
		if (cols == 0)
			return;
		FontMetrics fontMetrics = getFontMetrics(font);
		setPreferredSize(new Dimension(fontMetrics.stringWidth("O") * cols, (fontMetrics.getHeight() + 5) * rows));
	}
}
