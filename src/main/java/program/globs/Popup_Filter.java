package program.globs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import program.db.generali.Lang;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyPanel;

/**
 * Filtro a selezione multipla: l'elenco dei record scelti dalla lista della tabella di lp, ognuno
 * da includere o (spunta "Escludi") da escludere. Le righe di getFilterVett tengono le colonne del
 * record e "flagincesc" (0 includi, 1 escludi).
 */
public class Popup_Filter extends JDialog {
	private static final long serialVersionUID = 1L;
	/** Tipo della colonna filtrata, per scrivere i valori nella WHERE. */
	public static final int TYPECOL_STR = 0;
	public static final int TYPECOL_INT = 1;

	private Connection conn = null;
	private Gest_Lancio gl = null;
	private ListParams lp = null;
	private int colkey = 0;
	private ArrayList<MyHashMap> vett_init = new ArrayList<MyHashMap>();
	private ArrayList<MyHashMap> vett = new ArrayList<MyHashMap>();
	private boolean ret = false;
	private AbstractTableModel model = null;
	private JTable table = null;
	private String[] cols = new String[0];
	private String[] names = new String[0];

	/**
	 * colkey e' l'indice nelle colonne mostrate della colonna che identifica il record: un record gia' in
	 * elenco non viene aggiunto di nuovo. Le righe iniziali sono un filtro gia' attivo: Annulla torna
	 * a quelle.
	 */
	public Popup_Filter(Connection conn, Gest_Lancio gl, String titolo, int colkey, ListParams lp, ArrayList<MyHashMap> init_rows, boolean visible) {
		super(Globs.MENUFRAME, Lang.traduci(titolo == null ? "Filtro" : titolo), true);
		this.conn = conn;
		this.gl = gl;
		this.lp = lp;
		this.colkey = colkey;
		if (init_rows != null)
			vett_init.addAll(init_rows);
		ret = !vett_init.isEmpty();
		restore();
		initialize();
		if (visible)
			setVisible(true);
	}

	public static Popup_Filter showDialog(Connection conn, Gest_Lancio gl, String titolo, int colkey, ListParams lp, ArrayList<MyHashMap> init_rows) {
		return new Popup_Filter(conn, gl, titolo, colkey, lp, init_rows, true);
	}

	// Riporta l'elenco alle righe iniziali (copiate, cosi' le modifiche non le toccano).
	private void restore() {
		vett = new ArrayList<MyHashMap>();
		for (MyHashMap row : vett_init) {
			MyHashMap copy = new MyHashMap();
			copy.putAll(row);
			vett.add(copy);
		}
	}

	/**
	 * Colonne mostrate: lp.DB_COLS con i titoli lp.NAME_COLS; senza DB_COLS le colonne della prima
	 * riga, in ordine alfabetico, con il loro nome come titolo.
	 */
	private void setCols() {
		if (lp.DB_COLS != null)
			cols = lp.DB_COLS;
		else if (!vett.isEmpty()) {
			TreeSet<String> keys = new TreeSet<String>(vett.get(0).keySet());
			keys.remove("flagincesc");
			cols = keys.toArray(new String[0]);
		}
		names = lp.NAME_COLS != null && lp.NAME_COLS.length == cols.length ? lp.NAME_COLS : cols;
	}

	private void initialize() {
		setCols();
		MyPanel panel = new MyPanel(null, new BorderLayout(5, 5), null);
		model = new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			public int getColumnCount() {
				return cols.length + 1;
			}

			public int getRowCount() {
				return vett.size();
			}

			public String getColumnName(int col) {
				return Lang.traduci(col < cols.length ? names[col] : "Escludi");
			}

			public Class<?> getColumnClass(int col) {
				return col < cols.length ? String.class : Boolean.class;
			}

			public boolean isCellEditable(int row, int col) {
				return col == cols.length;
			}

			public Object getValueAt(int row, int col) {
				if (col < cols.length)
					return vett.get(row).getString(cols[col]);
				return vett.get(row).getInt("flagincesc").equals(1);
			}

			public void setValueAt(Object value, int row, int col) {
				vett.get(row).put("flagincesc", Boolean.TRUE.equals(value) ? 1 : 0);
			}
		};
		table = new JTable(model);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(600, 300));
		panel.add(scroll, BorderLayout.CENTER);

		MyPanel pnl_tasti = new MyPanel(panel, BorderLayout.SOUTH, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
		MyButton btn_add = new MyButton(pnl_tasti, 1, 12, "segno_piu.png", "Aggiungi", "Aggiunge un record dalla lista", 0);
		MyButton btn_del = new MyButton(pnl_tasti, 1, 12, "segno_meno.png", "Elimina", "Elimina le righe selezionate", 0);
		MyButton btn_ok = new MyButton(pnl_tasti, 1, 12, "si.png", "Conferma", "Conferma il filtro", 0);
		MyButton btn_annulla = new MyButton(pnl_tasti, 1, 12, "no.png", "Annulla", "Esce senza modificare il filtro", 0);
		for (MyButton btn : new MyButton[] { btn_add, btn_del, btn_ok, btn_annulla })
			btn.setDimFromFont(btn.getFont());
		btn_add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addRecord();
			}
		});
		btn_del.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				int[] selrows = table.getSelectedRows();
				for (int x = selrows.length - 1; x >= 0; x--)
					vett.remove(selrows[x]);
				model.fireTableDataChanged();
			}
		});
		btn_ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				ret = true;
				dispose();
			}
		});
		btn_annulla.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restore();
				dispose();
			}
		});
		// Closing the window is Annulla.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				restore();
			}
		});
		getContentPane().add(panel);
		new Gest_Color(gl != null ? gl.applic : null).setComponents(panel);
		pack();
		setLocationRelativeTo(getOwner());
	}

	// Sceglie un record dalla lista della tabella e lo aggiunge come "da includere".
	private void addRecord() {
		HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, gl != null ? gl.progname : lp.PRG_NAME, lp.TAB_NAME, lp);
		if (valoresel == null || valoresel.isEmpty())
			return;
		for (MyHashMap row : vett) {
			if (colkey < cols.length && row.getString(cols[colkey]).equals(valoresel.get(cols[colkey])))
				return;
		}
		MyHashMap row = new MyHashMap();
		row.putAll(valoresel);
		row.put("flagincesc", Integer.valueOf(0));
		vett.add(row);
		setCols();
		model.fireTableStructureChanged();
	}

	public ArrayList<MyHashMap> getFilterVett() {
		return vett;
	}

	/**
	 * true se il filtro e' stato confermato (o era gia' attivo all'apertura).
	 */
	public boolean getReturn() {
		return ret;
	}

	public void clearFilterVett() {
		vett.clear();
	}

	/**
	 * Condizione aggiuntiva della lista dei record tra cui scegliere.
	 */
	public void setFilterWhere(String where) {
		lp.WHERE = where;
	}
}
