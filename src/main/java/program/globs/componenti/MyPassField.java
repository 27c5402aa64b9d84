/*
 * Builds a password field with a translated tooltip that adds itself to its parent and, when cols
 * is nonzero, sizes itself to cols widths of "O" by one line height plus 5 pixels.
 */
package program.globs.componenti;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

import program.db.generali.Lang;

/**
 * Campo password largo cols caratteri, con tooltip.
 */
public class MyPassField extends JPasswordField {
	private static final long serialVersionUID = 1L;
	private int cols = 0;

	public MyPassField(JComponent parent, int cols, String tooltip, boolean obblig) {
		this.cols = cols;
		if (tooltip != null)
			setToolTipText(Lang.traduci(tooltip));
		// Sizing runs only after cols is stored, because setDimFromFont reads that field and
		// returns early while it is still 0.
		setDimFromFont(getFont());
		if (parent != null)
			parent.add(this);
	}

	public void setDimFromFont(Font font) {
		if (cols == 0)
			return;
		FontMetrics fontMetrics = getFontMetrics(font);
		setPreferredSize(new Dimension(fontMetrics.stringWidth("O") * cols, fontMetrics.getHeight() + 5));
	}
}
