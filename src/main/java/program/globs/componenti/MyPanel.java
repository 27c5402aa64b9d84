package program.globs.componenti;

import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import program.db.generali.Lang;

/**
 * Pannello che si aggiunge al pannello padre (con il vincolo di layout indicato, es.
 * BorderLayout.NORTH) e, con un titolo, ha un bordo titolato.
 */
public class MyPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public MyPanel() {
	}

	public MyPanel(JComponent parent, LayoutManager layout, String title) {
		this(parent, null, layout, title);
	}

	public MyPanel(JComponent parent, String constraint, LayoutManager layout, String title) {
		// A null layout keeps the FlowLayout of JPanel; callers often set a BoxLayout afterwards.
		if (layout != null)
			setLayout(layout);
		if (title != null)
			setBorder(BorderFactory.createTitledBorder(Lang.traduci(title)));
		if (parent != null) {
			if (constraint != null)
				parent.add(this, constraint);
			else
				parent.add(this);
		}
	}

	/**
	 * Allineamento del titolo (TitledBorder.LEFT/CENTER/RIGHT); senza titolo non fa nulla.
	 */
	public void setTitleJustification(int justification) {
		if (getBorder() instanceof TitledBorder)
			((TitledBorder) getBorder()).setTitleJustification(justification);
	}
}
