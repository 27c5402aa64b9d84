package program.globs.componenti.mytableinput;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import program.db.generali.Lang;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyHashMap;
import program.globs.componenti.MyTextField;

/**
 * Griglia di input: colonne descritte da lp (NAME_COLS intestazioni, DATA_COLS chiavi delle righe,
 * LARGCOLS larghezze, ABIL_COLS colonne modificabili, ORDER_COLS colonne ordinabili) e colori della
 * griglia da gc. Il modello lo da' il chiamante, o quello standard di setStdModel. Un clic
 * sull'intestazione alterna l'ordinamento della colonna (ORDER_SAVE: 1 ascendente, 2 discendente)
 * e chiama ordinaRighe(colonna) del modello, se lo ha. Il menu del tasto destro copia righe o celle.
 */
public class MyTableInput extends JTable {
	private static final long serialVersionUID = 1L;

	public ListParams lp = null;
	/** Verso dell'ordinamento per colonna del modello: 0 nessuno, 1 ascendente, 2 discendente. */
	public int[] ORDER_SAVE = new int[0];
	private Gest_Color gc = null;
	private MyTableStdModel stdmodel = null;

	public MyTableInput(Gest_Lancio gl, Gest_Color gc, ListParams lp) {
		this.lp = lp;
		this.gc = gc;
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		if (gc != null) {
			setBackground(gc.vettcol.getColor("tabcol_colbg_grid"));
			setForeground(gc.vettcol.getColor("tabcol_colfg_grid"));
			setSelectionBackground(gc.vettcol.getColor("tabcol_colbg_gridfocus"));
			setSelectionForeground(gc.vettcol.getColor("tabcol_colfg_gridfocus"));
		}
		MyCellRenderer cr = new MyCellRenderer();
		for (Class<?> cls : new Class<?>[] { Object.class, Number.class, Double.class, Float.class })
			setDefaultRenderer(cls, cr);
		// i decimali si modificano come nei campi: la virgola digitata diventa punto
		setDefaultEditor(Double.class, new MyTableTextFieldEditor(new MyTextField(null, 10, "-N010.N008", null)));

		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int col = columnAtPoint(e.getPoint());
				if (col != -1)
					ordina(convertColumnIndexToModel(col));
			}
		});

		JPopupMenu popup = new JPopupMenu();
		CopyPasteTableListener cpl = new CopyPasteTableListener(this);
		JMenuItem mnu_row = new JMenuItem(Lang.traduci("Copia righe selezionate"));
		mnu_row.setActionCommand("copyrow");
		mnu_row.addActionListener(cpl);
		popup.add(mnu_row);
		JMenuItem mnu_col = new JMenuItem(Lang.traduci("Copia celle selezionate"));
		mnu_col.setActionCommand("copycol");
		mnu_col.addActionListener(cpl);
		popup.add(mnu_col);
		setComponentPopupMenu(popup);
	}

	/**
	 * Nuovo modello: l'ordinamento di tutte le colonne riparte da zero.
	 */
	public void setModel(TableModel model) {
		super.setModel(model);
		ORDER_SAVE = new int[model.getColumnCount()];
	}

	// Alterna il verso della colonna (le altre tornano a 0) e riordina le righe del modello.
	private void ordina(int col) {
		if (col >= ORDER_SAVE.length)
			return;
		int verso = ORDER_SAVE[col] == 1 ? 2 : 1;
		ORDER_SAVE = new int[ORDER_SAVE.length];
		ORDER_SAVE[col] = verso;
		if (isEditing())
			getCellEditor().stopCellEditing();
		try {
			Method method = getModel().getClass().getMethod("ordinaRighe", int.class);
			method.setAccessible(true);
			method.invoke(getModel(), col);
		} catch (NoSuchMethodException e) {
			// The model has no sort.
		} catch (ReflectiveOperationException e) {
			Globs.gest_errore(this, e, true, false);
		}
	}

	/**
	 * Usa il modello standard sulle colonne di lp.
	 */
	public void setStdModel() {
		stdmodel = new MyTableStdModel();
		setModel(stdmodel);
	}

	public MyTableStdModel getStdModel() {
		return stdmodel;
	}

	/**
	 * Colori di gc: righe selezionate, cella con il focus (sfondo, testo e bordo); numeri a destra.
	 */
	class MyCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setBackground(null);
			setForeground(null);
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setHorizontalAlignment(value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT);
			if (gc != null && isSelected && hasFocus) {
				setBackground(gc.vettcol.getColor("tabcol_colbg_gridcellfocus"));
				setForeground(gc.vettcol.getColor("tabcol_colfg_gridcellfocus"));
				setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, gc.vettcol.getColor("tabcol_colbd_gridcellfocus")));
			}
			return this;
		}
	}

	/**
	 * Modello standard: una MyHashMap per riga, colonna i = chiave lp.DATA_COLS[i].
	 */
	public class MyTableStdModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private ArrayList<MyHashMap> vett = new ArrayList<MyHashMap>();

		/**
		 * Larghezze delle colonne da lp.LARGCOLS.
		 */
		public void init() {
			for (int x = 0; x < getColumnModel().getColumnCount() && lp.LARGCOLS != null && x < lp.LARGCOLS.length; x++) {
				getColumnModel().getColumn(x).setMinWidth(lp.LARGCOLS[x]);
				getColumnModel().getColumn(x).setWidth(lp.LARGCOLS[x]);
				getColumnModel().getColumn(x).setPreferredWidth(lp.LARGCOLS[x]);
			}
		}

		public int getColumnCount() {
			return lp.NAME_COLS == null ? 0 : lp.NAME_COLS.length;
		}

		public int getRowCount() {
			return vett.size();
		}

		public String getColumnName(int column) {
			return lp.NAME_COLS[column];
		}

		public boolean isCellEditable(int row, int column) {
			return lp.ABIL_COLS != null && lp.ABIL_COLS[column];
		}

		public Object getValueAt(int row, int column) {
			return vett.get(row).get(lp.DATA_COLS[column]);
		}

		public void setValueAt(Object value, int row, int column) {
			vett.get(row).put(lp.DATA_COLS[column], value);
			fireTableCellUpdated(row, column);
		}

		public ArrayList<MyHashMap> getVett() {
			return vett;
		}

		public MyHashMap getRowAt(int row) {
			return row >= 0 && row < vett.size() ? vett.get(row) : null;
		}

		/**
		 * Aggiunge la riga in posizione pos, o in fondo con pos null.
		 */
		public void addRow(Integer pos, MyHashMap row) {
			int idx = pos == null ? vett.size() : pos;
			vett.add(idx, row);
			fireTableRowsInserted(idx, idx);
		}

		public void delRow(int row) {
			vett.remove(row);
			fireTableRowsDeleted(row, row);
		}

		public void delAllRow() {
			vett = new ArrayList<MyHashMap>();
			fireTableDataChanged();
		}
	}
}
