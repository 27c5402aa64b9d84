/*
 * Editable combo, marked as a table cell editor, whose text field opens the popup on focus when it
 * holds text. It stays closed when the list shows exactly one item equal to that text ignoring
 * case, and it closes on focus loss.
 */
package program.globs.componenti;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.text.JTextComponent;

public class MyComboBoxList extends MyComboBox {

	private static final long serialVersionUID = 1L;

	public MyComboBoxList(JComponent parent,
						  int cols,
						  String[] values,
						  String tooltip,
						  boolean translate) {
		
		super(parent, cols, values, translate);

		putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
		setEditable(true);
		if(tooltip!=null)
			setToolTipText(tooltip);
		// The editor component is fetched after setEditable(true); if it is not a text component
		// the constructor throws IllegalStateException rather than run without the focus listener.
		final JTextComponent txt = getTextComponent();
		if (txt != null) {
			txt.addFocusListener(new FocusListener() {
				@Override
				public void focusGained(FocusEvent e) {
					if (txt.getText().length() > 0) {
						if (getItemCount() == 1 && getItemAt(0).toString().equalsIgnoreCase(txt.getText()))
							setPopupVisible(false);
						else
							setPopupVisible(true);
					}
				}

				@Override
				public void focusLost(FocusEvent e) {
					setPopupVisible(false);
				}});
		} else
			throw new IllegalStateException("Editing component is not a JTextComponent!");
	}
	
	public JTextComponent getTextComponent() {
		JTextComponent tc = null;
		Component c = getEditor().getEditorComponent();
		if (c instanceof JTextComponent)
			tc = (JTextComponent) c;
		return tc;
	}

	public JList getPopupList() {
        // Casts the UI's first accessible child to ComboPopup to reach the JList that shows the
        // items.
        ComboPopup popup = (ComboPopup) this.getUI().getAccessibleChild(this, 0);
        if (popup != null)
        	return popup.getList();
        
		return null;
    }
}
