package program.globs.componenti.mytableinput;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Modello delle colonne di MyTableInput. Tiene anche l'elenco di tutte le colonne nell'ordine del
 * modello dati, che resta fisso quando l'utente sposta le colonne: con onlyVisible false gli
 * indici sono quelli del modello, con true quelli della vista.
 */
public class MyTableInputColumns extends DefaultTableColumnModel {
	private static final long serialVersionUID = 1L;
	private ArrayList<TableColumn> allColumns = new ArrayList<TableColumn>();

	public void addColumn(TableColumn column) {
		allColumns.add(column);
		super.addColumn(column);
	}

	public void removeColumn(TableColumn column) {
		allColumns.remove(column);
		super.removeColumn(column);
	}

	public int getColumnCount(boolean onlyVisible) {
		return onlyVisible ? getColumnCount() : allColumns.size();
	}

	public TableColumn getColumn(int columnIndex, boolean onlyVisible) {
		return onlyVisible ? getColumn(columnIndex) : allColumns.get(columnIndex);
	}

	public int getColumnIndex(TableColumn column, boolean onlyVisible) {
		return onlyVisible ? tableColumns.indexOf(column) : allColumns.indexOf(column);
	}

	/**
	 * Indice nel modello dati della colonna in posizione viewIndex; un indice fuori dalle colonne
	 * resta com'e'.
	 */
	public Integer convColIndexMod(Integer viewIndex) {
		if (viewIndex < 0 || viewIndex >= getColumnCount())
			return viewIndex;
		return getColumn(viewIndex).getModelIndex();
	}

	/**
	 * Posizione nella vista della colonna modelIndex del modello dati; -1 se non c'e'.
	 */
	public Integer convColIndexVis(Integer modelIndex) {
		for (int x = 0; x < getColumnCount(); x++) {
			if (getColumn(x).getModelIndex() == modelIndex)
				return x;
		}
		return -1;
	}
}
