package program.globs.componenti.mytableinput;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.EventObject;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import program.globs.componenti.MyTextField;

/**
 * Modifica una cella con un MyTextField, che ne applica il formato. Il valore restituito e' quello
 * di MyTextField.getObject (Double per i decimali, Integer per gli interi, altrimenti il testo).
 */
public class MyTableTextFieldEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	public MyTextField comp = null;
	private EventObject event = null;

	public MyTableTextFieldEditor(MyTextField comp) {
		this.comp = comp;
		this.comp.setBorder(BorderFactory.createEmptyBorder());
		// Without focus traversal keys TAB and shift-TAB reach the table, which ends the edit and
		// moves to the next or previous cell.
		Set<AWTKeyStroke> empty = Collections.emptySet();
		this.comp.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, empty);
		this.comp.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, empty);
	}

	public Object getCellEditorValue() {
		return comp.getObject();
	}

	/**
	 * Con il mouse la modifica parte solo con il doppio clic.
	 */
	public boolean isCellEditable(EventObject anEvent) {
		event = anEvent;
		if (anEvent instanceof MouseEvent)
			return ((MouseEvent) anEvent).getClickCount() >= 2;
		return true;
	}

	/**
	 * La modifica resta aperta finche' il testo non rispetta il formato del campo.
	 */
	public boolean stopCellEditing() {
		if (!comp.isValid())
			return false;
		fireEditingStopped();
		return true;
	}

	/**
	 * Una modifica iniziata digitando parte dal campo vuoto (il tasto arriva poi al campo), una
	 * iniziata con il mouse o con F2 parte dal valore della cella, tutto selezionato.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		comp.setFont(table.getFont());
		if (event instanceof KeyEvent && ((KeyEvent) event).getKeyChar() != KeyEvent.CHAR_UNDEFINED)
			comp.setText("");
		else {
			comp.setMyText(value == null ? "" : String.valueOf(value));
			comp.selectAll();
		}
		event = null;
		// Focus moves to the field once it is placed in the table.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				comp.requestFocusInWindow();
			}
		});
		return comp;
	}
}
