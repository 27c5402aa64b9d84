package program.globs.componenti.mytableinput;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import program.globs.componenti.MyComboBox;

/**
 * Modifica una cella con una MyComboBox. Il valore restituito e' l'indice della voce scelta
 * (RET_INDEX) o la voce stessa (RET_ITEM).
 */
public class MyTableComboEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;
	public static final int RET_INDEX = 0;
	public static final int RET_ITEM = 1;

	public MyComboBox comp = null;
	private int rettype = RET_INDEX;

	public MyTableComboEditor(MyComboBox comp, int rettype) {
		this.comp = comp;
		this.rettype = rettype;
	}

	public Object getCellEditorValue() {
		return rettype == RET_INDEX ? (Object) Integer.valueOf(comp.getSelectedIndex()) : comp.getSelectedItem();
	}

	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof MouseEvent)
			return ((MouseEvent) anEvent).getClickCount() >= 2;
		return true;
	}

	/**
	 * Un valore intero seleziona la voce di quell'indice, altrimenti la voce uguale al valore.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		comp.setFont(table.getFont());
		if (value instanceof Integer && (Integer) value >= 0 && (Integer) value < comp.getItemCount())
			comp.setSelectedIndex((Integer) value);
		else
			comp.setSelectedItem(value);
		return comp;
	}
}
