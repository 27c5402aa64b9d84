package program.globs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import program.db.generali.Lang;
import program.db.generali.Tabtit;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextField;

/**
 * Lista modale di selezione sui record di una tabella: la query descritta da ListParams, le
 * colonne DB_COLS (tutte quelle della query se non indicate) e un campo di ricerca che filtra le
 * righe. Restituisce tutte le colonne della riga scelta.
 */
public class Popup_Lista extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every instance. showDialog replaces it before each dialog opens.
	 */
	private static HashMap<String, String> valoresel = null;

	private String DB_COLS[] = null;
	private String NAME_COLS[] = null;
	private ArrayList<MyHashMap> vett = new ArrayList<MyHashMap>();
	private JTable table = null;
	private MyTextField txt_ricerca = null;

	/**
	 * Mostra la lista e restituisce i valori (colonna -> valore) della riga scelta; una mappa vuota
	 * se la lista e' chiusa senza scelta.
	 */
	public static HashMap<String, String> showDialog(Connection conn, String progname, String tabname, ListParams lp) {
		valoresel = new HashMap<String, String>();
		new Popup_Lista(conn, progname, tabname, lp);
		return valoresel;
	}

	private Popup_Lista(Connection conn, String progname, String tabname, ListParams lp) {
		super(Globs.MENUFRAME, true);
		// Without a connection the caller gets the empty map.
		if (conn == null) return;
		if (lp == null) lp = new ListParams(tabname);
		DB_COLS = lp.DB_COLS;
		NAME_COLS = lp.NAME_COLS;
		String where = (lp.WHERE + lp.DB_FILTRO).replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
		try (PreparedStatement ps = conn.prepareStatement("SELECT " + lp.QUERY_COLS + " FROM " + tabname + lp.JOIN + where + lp.GROUPBY + lp.ORDERBY);
				ResultSet rs = ps.executeQuery()) {
			if (DB_COLS == null) {
				ResultSetMetaData md = rs.getMetaData();
				DB_COLS = new String[md.getColumnCount()];
				for (int x = 0; x < DB_COLS.length; x++) DB_COLS[x] = md.getColumnLabel(x + 1);
			}
			while (rs.next()) {
				MyHashMap row = new MyHashMap();
				row.putRowRS(rs, true);
				vett.add(row);
			}
			ps.close();
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, true);
			return;
		}
		// titoli mancanti: descrizione della colonna in tabtit o il nome della colonna
		if (NAME_COLS == null) {
			MyHashMap titcols = Tabtit.getTableColumns(tabname);
			NAME_COLS = new String[DB_COLS.length];
			for (int x = 0; x < DB_COLS.length; x++)
				NAME_COLS[x] = titcols != null && !titcols.getString(DB_COLS[x]).isEmpty() ? titcols.getString(DB_COLS[x]) : DB_COLS[x];
		}
		initialize(lp);
		new Gest_Color(progname).setComponents(this);
		settaeventi();
		pack();
		setLocationRelativeTo(getOwner());
		// The dialog is modal, so this call blocks until it is closed.
		setVisible(true);
	}

	private void initialize(ListParams lp) {
		setTitle(Lang.traduci(lp.TITOLO));
		MyPanel panel_ricerca = new MyPanel(null, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_ricerca, 0, 0, "Ricerca", null, null);
		txt_ricerca = new MyTextField(panel_ricerca, 30, "W100", "Inserisci il testo da ricercare");
		txt_ricerca.setName("txt_ricerca");
		txt_ricerca.setText(lp.RICINIZ);
		getContentPane().add(panel_ricerca, BorderLayout.NORTH);

		AbstractTableModel model = new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			public int getRowCount() {
				return vett.size();
			}

			public int getColumnCount() {
				return DB_COLS.length;
			}

			public String getColumnName(int col) {
				return Lang.traduci(NAME_COLS[col]);
			}

			public Object getValueAt(int row, int col) {
				return vett.get(row).get(DB_COLS[col]);
			}
		};
		table = new JTable(model);
		table.setRowSorter(new TableRowSorter<AbstractTableModel>(model));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		int width = 0;
		for (int x = 0; x < DB_COLS.length; x++) {
			int largcol = lp.LARGCOLS != null && x < lp.LARGCOLS.length ? lp.LARGCOLS[x] : 100;
			table.getColumnModel().getColumn(x).setPreferredWidth(largcol);
			width += largcol;
		}
		// larghezza della somma delle colonne (o LARGFORM), al piu' l'80% dello schermo
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		width = Math.min(lp.LARGFORM != 0 ? lp.LARGFORM : width + 20, screen.width * 8 / 10);
		table.setPreferredScrollableViewportSize(new Dimension(width, Math.min(table.getRowHeight() * 20, screen.height * 6 / 10)));
		if (table.getRowCount() > 0) table.setRowSelectionInterval(0, 0);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		filtra();
	}

	// mostra solo le righe che contengono il testo della ricerca (in una colonna qualsiasi)
	@SuppressWarnings("unchecked")
	private void filtra() {
		String text = txt_ricerca.getText();
		((TableRowSorter<AbstractTableModel>) table.getRowSorter()).setRowFilter(text.isEmpty() ? null : RowFilter.regexFilter("(?i)" + Pattern.quote(text)));
		if (table.getRowCount() > 0) table.setRowSelectionInterval(0, 0);
	}

	// restituisce la riga selezionata e chiude
	private void conferma() {
		if (table.getSelectedRow() < 0) return;
		for (Map.Entry<String, Object> entry : vett.get(table.convertRowIndexToModel(table.getSelectedRow())).entrySet())
			valoresel.put(entry.getKey(), entry.getValue() == null ? Globs.DEF_STRING : String.valueOf(entry.getValue()));
		dispose();
	}

	private void settaeventi() {
		AbstractAction act_conferma = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				conferma();
			}
		};
		// Escape chiude senza scelta da qualsiasi componente; Invio sceglie la riga
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "conferma");
		table.getActionMap().put("conferma", act_conferma);
		txt_ricerca.addActionListener(act_conferma);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) conferma();
			}
		});
		txt_ricerca.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				filtra();
			}

			public void removeUpdate(DocumentEvent e) {
				filtra();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
	}
}
