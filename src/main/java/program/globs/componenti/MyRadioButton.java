package program.globs.componenti;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import program.db.generali.Lang;

/**
 * Radio button che entra nel gruppo e nel pannello indicati; textleft mette il testo a sinistra
 * del pulsante.
 */
public class MyRadioButton extends JRadioButton {
	private static final long serialVersionUID = 1L;
	public int rows = 0;
	public int cols = 0;

	public MyRadioButton(JComponent parent, ButtonGroup group, int rows, int cols, String text, boolean selected, boolean textleft) {
		super(Lang.traduci(text), selected);
		this.rows = rows;
		this.cols = cols;
		if (textleft)
			setHorizontalTextPosition(LEADING);
		if (group != null)
			group.add(this);
		setDimFromFont(getFont());
		if (parent != null)
			parent.add(this);
	}

	/**
	 * Come MyCheckBox: cols 0 tiene la dimensione del look-and-feel.
	 */
	public void setDimFromFont(Font font) {
		if (cols == 0)
			return;
		FontMetrics fontMetrics = getFontMetrics(font);
		setPreferredSize(new Dimension(fontMetrics.stringWidth("O") * cols, fontMetrics.getHeight() * rows));
	}
}
