package program.globs;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import program.db.DatabaseActions;

/**
 * Lista dei record sotto un form di gestione: la query descritta da ListParams (piu' le chiavi
 * fisse del lancio e il filtro DB_FILTRO) con le colonne DB_COLS. Una riga selezionata viene
 * mostrata nel form con settacampi(MODE_VIS).
 */
public class Gest_Table {

	public String TAB_NAME = null;
	/** Condizioni aggiunte alla WHERE della lista, con i marcatori " @AND ". */
	public String DB_FILTRO = Globs.DEF_STRING;

	private Component context = null;
	private Connection conn = null;
	private Gest_Lancio gl = null;
	private ListParams lp = null;
	private MyTableModel model = null;
	private JTable table = null;
	private boolean loading = false;

	public Gest_Table(Component context, Connection conn, Gest_Lancio gl, ListParams lp, boolean exec) {
		this.context = context;
		this.conn = conn;
		this.gl = gl;
		this.lp = lp;
		TAB_NAME = lp.TAB_NAME;
		model = new MyTableModel();
		table = new JTable(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		for (int x = 0; x < lp.LARGCOLS.length && x < table.getColumnCount(); x++)
			table.getColumnModel().getColumn(x).setPreferredWidth(lp.LARGCOLS[x]);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting() && !loading) ((Application) Gest_Table.this.context).settacampi(Globs.MODE_VIS, true);
			}
		});
		if (exec) {
			// all'avvio la lista si posiziona sul record delle chiavi temporanee del lancio
			MyHashMap keys = null;
			if (gl.tmpkeys != null) {
				keys = new MyHashMap();
				for (String key : gl.tmpkeys.keySet()) keys.put(key, Gest_Lancio.getTmpFixValue(gl.tmpkeys, key, Gest_Lancio.PAR_VALUE));
			}
			load(0, keys, Globs.MODE_VIS, true);
		}
	}

	public JTable getTable() {
		return table;
	}

	public MyTableModel getModel() {
		return model;
	}

	/** La riga selezionata nella lista (null se nessuna). */
	public MyHashMap getSelected() {
		return model.getRowAt(table.getSelectedRow());
	}

	/**
	 * Riesegue la query e seleziona la riga con le chiavi primarie keys (in ordine) o, senza
	 * chiavi, la riga selrow; poi porta il form nel modo openmode. Con reset il filtro DB_FILTRO
	 * viene tolto.
	 */
	public void execQuery(int selrow, ArrayList<String> keys, int openmode, boolean settaval, boolean reset) {
		if (reset) DB_FILTRO = Globs.DEF_STRING;
		MyHashMap vals = null;
		if (keys != null) {
			vals = new MyHashMap();
			ArrayList<String> cols = Globs.DB.getTableKeys(TAB_NAME);
			for (int x = 0; x < keys.size() && x < cols.size(); x++) if (keys.get(x) != null) vals.put(cols.get(x), keys.get(x));
		}
		load(selrow, vals, openmode, settaval);
	}

	@SuppressWarnings("unchecked")
	private void load(int selrow, MyHashMap vals, int openmode, boolean settaval) {
		String where = lp.WHERE;
		ArrayList<String> params = new ArrayList<String>();
		if (gl.fixkeys != null) {
			for (Map.Entry<String, Object> entry : gl.fixkeys.entrySet()) {
				for (String[] val : (ArrayList<String[]>) entry.getValue()) {
					where += " @AND " + entry.getKey() + " " + val[Gest_Lancio.PAR_OPER] + " ?";
					params.add(val[Gest_Lancio.PAR_VALUE]);
				}
			}
		}
		where = (where + DB_FILTRO).replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
		loading = true;
		model.rows.clear();
		try (PreparedStatement ps = conn.prepareStatement("SELECT " + lp.QUERY_COLS + " FROM " + TAB_NAME + lp.JOIN + where + lp.GROUPBY + lp.ORDERBY)) {
			for (int x = 0; x < params.size(); x++) ps.setString(x + 1, params.get(x));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				MyHashMap row = new MyHashMap();
				row.putRowRS(rs, true);
				model.rows.add(row);
			}
		} catch (SQLException e) {
			Globs.gest_errore(context, e, true, true);
		}
		model.fireTableDataChanged();
		int row = Math.min(selrow, model.rows.size() - 1);
		if (vals != null) row = find(vals, row);
		if (row >= 0) {
			table.setRowSelectionInterval(row, row);
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}
		loading = false;
		((Application) context).settacampi(openmode, settaval);
	}

	// la prima riga con i valori vals (def se nessuna)
	private int find(MyHashMap vals, int def) {
		for (int x = 0; x < model.rows.size(); x++) {
			boolean ok = true;
			for (String key : vals.keySet()) ok = ok && model.rows.get(x).getString(key).equalsIgnoreCase(vals.getString(key));
			if (ok) return x;
		}
		return def;
	}

	/** Cancella dal database il record della riga. */
	boolean delete(MyHashMap row) {
		DatabaseActions tab = new DatabaseActions(context, conn, TAB_NAME, gl.applic);
		for (String key : Globs.DB.getTableKeys(TAB_NAME)) tab.where.put(key, row.get(key));
		return tab.delete();
	}

	/** True se esiste il record con le chiavi primarie keys (in ordine; null non filtra). */
	boolean exists(ArrayList<String> keys) {
		return Globs.DB.findTabRecord(conn, TAB_NAME, keys);
	}

	public void finalize() {
		model.rows.clear();
	}

	/** Righe della lista: le colonne DB_COLS con i titoli NAME_COLS. */
	public class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private ArrayList<MyHashMap> rows = new ArrayList<MyHashMap>();

		public MyHashMap getRowAt(int row) {
			return row >= 0 && row < rows.size() ? rows.get(row) : null;
		}

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return lp.DB_COLS.length;
		}

		public String getColumnName(int col) {
			return lp.NAME_COLS[col];
		}

		public Object getValueAt(int row, int col) {
			return rows.get(row).get(lp.DB_COLS[col]);
		}
	}
}
