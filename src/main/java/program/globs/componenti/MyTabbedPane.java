package program.globs.componenti;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Pannello a schede che si aggiunge al padre con il vincolo di layout indicato. scroll mette le
 * schede su una riga scorrevole (altrimenti vanno a capo), focusable fa prendere il focus alle
 * linguette, opaque fa disegnare lo sfondo.
 */
public class MyTabbedPane extends JTabbedPane {
	private static final long serialVersionUID = 1L;

	public MyTabbedPane(JComponent parent, String constraint, int placement, boolean scroll, boolean focusable, boolean opaque) {
		super(placement, scroll ? SCROLL_TAB_LAYOUT : WRAP_TAB_LAYOUT);
		setFocusable(focusable);
		setOpaque(opaque);
		if (parent != null) {
			if (constraint != null)
				parent.add(this, constraint);
			else
				parent.add(this);
		}
	}
}
