/*
 * Combo box that loads its items from a string array, optionally passing each one through
 * Lang.traduci, and takes its width from a prototype of cols characters rather than from its
 * items. The constructor sets translate before setValues because setValues reads it. It loads
 * items before setComboScroll because that step gives up on an empty list.
 */
package program.globs.componenti;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import program.db.generali.Lang;

public class MyComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;
	private MyComboBox combo = this;
	private int oldSelIndex = 0;
	private String oldSelItem = null;
	public boolean translate = true; // traduce o meno le scritte inserite
	public int cols = 0;

	public MyComboBox(JComponent parent, int cols, String[] values) {
		this(parent, cols, values, true);
	}

	public MyComboBox(JComponent parent, int cols, String[] values, boolean translate) {
		super();
		
		this.translate = translate;
		this.cols = cols;
		setValues(values, true);
		setComboScroll();

		setDimFromFont(getFont());

		if (parent != null)
			parent.add(this);
	}

	@SuppressWarnings("rawtypes")
	private void setComboScroll() {
		if (getItemCount() == 0)
			return;

		// Asks the UI for its first accessible child, which standard combo UIs expose as the
		// popup; any other result leaves the popup as it is.
		Object comp = this.getUI().getAccessibleChild(this, 0);
		if (!(comp instanceof JPopupMenu))
			return;

		JPopupMenu popup = (JPopupMenu) comp;

		JScrollPane scrollPane = null;
		if (popup.getComponent(0) instanceof JScrollPane)
			scrollPane = (JScrollPane) popup.getComponent(0);

		if (scrollPane == null)
			return;

		// Gives the popup's scroll pane a horizontal bar, so items wider than the popup can be
		// scrolled sideways.
		scrollPane.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.revalidate();
	}

	public void setValues(String[] values, boolean puli) {
		// With puli false the new values are appended after the existing items; a null array adds
		// nothing.
		if (puli) {
			if (getItemCount() > 0)
				removeAllItems();
		}

		if (values != null) {
			for (int x = 0; x < values.length; x++) {
				if (translate)
					addItem(Lang.traduci(values[x]));
				else
					addItem(values[x]);
			}
		}

	}

	/* Ottiene il riferimento al button */
	public JButton getButtonList(Container container) {
		// Walks depth-first, but only into the first child that is a Container, and returns
		// whatever that branch yields; a container with no children yields null.
		if (container instanceof JButton)
			return (JButton) container;
		Component[] components = container.getComponents();
		for (Component component : components) {
			if (component instanceof Container) {
				return getButtonList((Container) component);
			}
		}
		return null;
	}

	public void setOldSelIndex(int index) {
		this.oldSelIndex = index;
	}

	public int getOldSelIndex() {
		return this.oldSelIndex;
	}

	public void setOldSelItem(String item) {
		this.oldSelItem = item;
	}

	public String getOldSelItem() {
		return this.oldSelItem;
	}

	public void setDimFromFont(Font font) {
		// Uses cols copies of 'Y' as the prototype value (cols 4 gives "YYYY"), so the preferred
		// width follows that text.
		setPrototypeDisplayValue(new String(new char[cols]).replace('\0', 'Y'));
	}

}
