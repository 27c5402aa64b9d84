/*
 * Lists slaughtered heads, or movements, that carry a slaughter lot and returns the rows the user
 * picks. showDialog here, or Popup_SelMacmov, builds the SQL and the column set. showQuery binds
 * the filter values and runs the query. If nothing is found it warns and returns null; otherwise
 * it opens the modal dialog and returns its valoresel once the dialog closes.
 */
package program.macellazione;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.JOptionPane;

import program.db.DatabaseActions;
import program.db.generali.Lang;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyPanel;

/**
 * Lista dei capi macellati dell'anagrafica capi con il loro lotto di macellazione, filtrata per la
 * specie e la categoria di values (anacap_specie, anacap_catspec): torna le righe scelte.
 */
public class Popup_SelLotMac extends JDialog {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_SEL = 0;	// selezione delle righe

	/**
	 * Stays null for Annulla, Esc or closing the window; Seleziona sets it to the chosen rows of
	 * vett.
	 */
	private ArrayList<MyHashMap> valoresel = null;

	/**
	 * Dialog modale con le righe di vett nelle colonne cols (titoli names): Seleziona, Invio o il
	 * doppio clic tornano le righe scelte, Annulla o Esc nessuna (null).
	 */
	Popup_SelLotMac(Gest_Lancio gl, String titolo, final ArrayList<MyHashMap> vett, String[] cols, String[] names) {
		super(Globs.MENUFRAME, Lang.traduci(titolo), true);
		DefaultTableModel model = new DefaultTableModel(names, 0) {
			private static final long serialVersionUID = 1L;
			public boolean isCellEditable(int row, int col) { return false; }
		};
		// Rows are added in vett order and the table has no sorter, so a table index is also the
		// vett index used by Seleziona.
		for (MyHashMap row : vett) {
			Object[] data = new Object[cols.length];
			for (int x = 0; x < cols.length; x++)
				data[x] = row.getString(cols[x]);
			model.addRow(data);
		}
		final JTable table = new JTable(model);
		// The first row is preselected so Invio picks it at once.
		if (table.getRowCount() > 0)
			table.setRowSelectionInterval(0, 0);
		MyPanel panel_total = new MyPanel(null, new BorderLayout(), null);
		getContentPane().add(panel_total);
		JScrollPane scroll = new JScrollPane(table);
		// 150 pixels per column: the seven columns of showDialog give a list 1050 pixels wide.
		scroll.setPreferredSize(new Dimension(150 * cols.length, 400));
		panel_total.add(scroll, BorderLayout.CENTER);
		MyPanel panel_tasti = new MyPanel(panel_total, BorderLayout.SOUTH, new FlowLayout(FlowLayout.CENTER, 5, 10), null);
		MyButton btn_conferma = new MyButton(panel_tasti, 1, 10, "si.png", "Seleziona", null, 20);
		MyButton btn_annulla = new MyButton(panel_tasti, 1, 10, "no.png", "Annulla", null, 0);
		btn_conferma.addActionListener(e -> {
			// A new list is built on each click; with no row selected it is returned empty, not
			// null.
			valoresel = new ArrayList<MyHashMap>();
			for (int sel : table.getSelectedRows())
				valoresel.add(vett.get(sel));
			dispose();
		});
		btn_annulla.addActionListener(e -> dispose());
		// Bound on the table with WHEN_FOCUSED so Invio confirms instead of moving to the next
		// row.
		table.registerKeyboardAction(e -> btn_conferma.doClick(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
		getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					btn_conferma.doClick();
			}
		});
		new Gest_Color(gl.progname).setComponents(this);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public static ArrayList<MyHashMap> showDialog(Connection conn, Gest_Lancio gl, String titolo, int type, MyHashMap values) {
		String where = " WHERE anacap_lotmac <> ''";
		// Each filter is added only for a non-empty value, in the same order as the binds in
		// showQuery. Example: specie set and catspec empty gives a single ? bound to specie.
		if (values != null && !values.getString("anacap_specie").isEmpty()) where += " AND anacap_specie = ?";
		if (values != null && !values.getString("anacap_catspec").isEmpty()) where += " AND anacap_catspec = ?";
		// Newest slaughter date first, then by lot.
		return showQuery(conn, gl, titolo, "SELECT * FROM anacap" + where + " ORDER BY anacap_dtmac DESC, anacap_lotmac", values,
				new String[] {"anacap_lotmac", "anacap_dtmac", "anacap_specie", "anacap_catspec", "anacap_codcapo", "anacap_anno", "anacap_numint"},
				new String[] {"Lotto", "Data macellazione", "Specie", "Categoria", "Codice capo", "Anno", "Numero interno"});
	}

	/**
	 * Esegue query con i valori non vuoti di anacap_specie e anacap_catspec di values come parametri,
	 * nell'ordine, e mostra la lista delle righe.
	 */
	static ArrayList<MyHashMap> showQuery(Connection conn, Gest_Lancio gl, String titolo, String query, MyHashMap values, String[] cols, String[] names) {
		ArrayList<MyHashMap> vett = null;
		try (PreparedStatement ps = conn.prepareStatement(query)) {
			// x counts the placeholders, so the catspec value goes to index 1 or 2 depending on
			// whether specie was bound.
			int x = 1;
			if (values != null && !values.getString("anacap_specie").isEmpty()) ps.setString(x++, values.getString("anacap_specie"));
			if (values != null && !values.getString("anacap_catspec").isEmpty()) ps.setString(x++, values.getString("anacap_catspec"));
			vett = DatabaseActions.getArrayListFromRS(ps.executeQuery(), null, false);
		} catch (SQLException e) {
			// A query error is shown and null is returned, the same result as a cancel.
			Globs.gest_errore(null, e, true, false);
			return null;
		}
		if (vett.isEmpty()) {
			Globs.mexbox(null, "Attenzione", "Nessun lotto di macellazione trovato!", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		// The constructor returns only after the modal dialog is disposed, so valoresel already
		// holds the outcome.
		return new Popup_SelLotMac(gl, titolo, vett, cols, names).valoresel;
	}
}
