package program.globs.componenti;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Tabella dentro un proprio scrollpane, che viene aggiunto al padre con il vincolo di layout
 * indicato. rows e cols (0 = libero) danno l'altezza in righe e la larghezza in caratteri.
 */
public class MyTable extends JTable {
	private static final long serialVersionUID = 1L;
	public JScrollPane scrollpane = null;

	public MyTable(JComponent parent, String constraint, TableModel model, int rows, int cols, int autoresize, int selmode) {
		if (model != null)
			setModel(model);
		setAutoResizeMode(autoresize);
		setSelectionMode(selmode);
		scrollpane = new JScrollPane(this);
		if (rows > 0 && cols > 0)
			scrollpane.setPreferredSize(new Dimension(getFontMetrics(getFont()).stringWidth("O") * cols, getRowHeight() * rows));
		if (parent != null) {
			if (constraint != null)
				parent.add(scrollpane, constraint);
			else
				parent.add(scrollpane);
		}
	}
}
