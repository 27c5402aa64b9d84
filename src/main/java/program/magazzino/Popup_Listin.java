/*
 * Shows every listin row of one article, ordered by list, subject type and subject. showDialog
 * reads the rows and, if there are any, opens the modal dialog. In selection mode the chosen row
 * is copied into prezz_ keys and returned. In article mode the price and discount columns are
 * editable, and Salva writes the changed cells back through salva. The table model is filled in
 * the order of rows, so a model index is used directly as an index into rows.
 */
package program.magazzino;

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
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

import program.db.DatabaseActions;
import program.db.aziendali.Listin;
import program.db.generali.Lang;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyPanel;
import program.globs.componenti.mytableinput.MyTableInput;

/**
 * Prezzi di listino di un articolo: scelta di un prezzo per una riga di documento
 * (MODEDLG_PREZSEL) o visualizzazione e modifica dei prezzi dell'articolo (MODEDLG_PREZANAPRO).
 */
public class Popup_Listin extends JDialog {
	private static final long serialVersionUID = 1L;

	public static final int MODEDLG_PREZSEL = 0;	// scelta del prezzo della riga selrow di vett (righe movmag)
	public static final int MODEDLG_PREZANAPRO = 1;	// prezzi del primo articolo di vett (righe anapro), modificabili

	/**
	 * Parallel to NAMES; column 4 is the VAT-inclusive flag and the columns from COL_EDIT on hold
	 * numbers.
	 */
	private static final String[] COLS = {Listin.CODE, Listin.DESCRIPT, Listin.CLIFORTYPE, Listin.CLIFORCODE, Listin.LORDIVA, Listin.PREZATT,
			Listin.PREZMIN, Listin.SCONTOATT_1, Listin.SCONTOATT_2, Listin.SCONTOATT_3, Listin.SCONTOATT_4};
	private static final String[] NAMES = {"Listino", "Descrizione", "Tipo soggetto", "Soggetto", "Ivato", "Prezzo", "Prezzo minimo",
			"Sconto 1", "Sconto 2", "Sconto 3", "Sconto 4"};
	private static final int COL_EDIT = 5;	// colonne modificabili da qui in poi (MODEDLG_PREZANAPRO)

	/**
	 * Set only by Seleziona in MODEDLG_PREZSEL; stays null otherwise.
	 */
	private MyHashMap valoresel = null;

	private Popup_Listin(final Connection conn, Gest_Lancio gl, final int modedlg, String codepro, String codelistin, final ArrayList<MyHashMap> rows) {
		super(Globs.MENUFRAME, Lang.traduci("Prezzi di listino dell'articolo ") + codepro, true);
		final DefaultTableModel model = new DefaultTableModel(NAMES, 0) {
			private static final long serialVersionUID = 1L;
			public boolean isCellEditable(int row, int col) { return modedlg == MODEDLG_PREZANAPRO && col >= COL_EDIT; }
			// Boolean gives a check box for Ivato and Double gives a numeric editor, so edited
			// values come back as Double, which salva casts.
			public Class<?> getColumnClass(int col) { return col == 4 ? Boolean.class : col >= COL_EDIT ? Double.class : String.class; }
		};
		// The preselected row is the last row whose list code equals codelistin, ignoring case, or
		// else the first row; with the query order this is the last subject row of that list.
		int sel = 0;
		for (int r = 0; r < rows.size(); r++) {
			Object[] data = new Object[COLS.length];
			for (int x = 0; x < COLS.length; x++)
				data[x] = x == 4 ? rows.get(r).getBoolean(COLS[x]) : x >= COL_EDIT ? rows.get(r).getDouble(COLS[x]) : rows.get(r).getString(COLS[x]);
			model.addRow(data);
			if (rows.get(r).getString(Listin.CODE).equalsIgnoreCase(codelistin))
				sel = r;
		}
		final JTable table = new MyTableInput(gl, null, null);
		table.setModel(model);
		// rows is never empty here, because showDialog returns before building the dialog when no
		// price is found.
		table.setRowSelectionInterval(sel, sel);
		MyPanel panel_total = new MyPanel(null, new BorderLayout(), null);
		getContentPane().add(panel_total);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(1000, 300));
		panel_total.add(scroll, BorderLayout.CENTER);
		MyPanel panel_tasti = new MyPanel(panel_total, BorderLayout.SOUTH, new FlowLayout(FlowLayout.CENTER, 5, 10), null);
		final MyButton btn_conferma = new MyButton(panel_tasti, 1, 10, "si.png", modedlg == MODEDLG_PREZSEL ? "Seleziona" : "Salva", null, 20);
		MyButton btn_annulla = new MyButton(panel_tasti, 1, 10, "no.png", "Annulla", null, 0);
		btn_conferma.addActionListener(e -> {
			// Commits a cell being edited so salva compares the typed value.
			if (table.getCellEditor() != null)
				table.getCellEditor().stopCellEditing();
			if (modedlg == MODEDLG_PREZSEL) {
				// With no row selected the click does nothing and the dialog stays open.
				if (table.getSelectedRow() < 0)
					return;
				// The selected model row has the same index in rows, so the values come from the
				// row read from the database, not from the table cells.
				MyHashMap row = rows.get(table.getSelectedRow());
				valoresel = new MyHashMap();
				valoresel.put("prezz_prezzo", row.getDouble(Listin.PREZATT));
				valoresel.put("prezz_lordiva", row.getBoolean(Listin.LORDIVA));
				valoresel.put("prezz_codlis", row.getString(Listin.CODE));
				for (int x = 1; x <= 4; x++)
					valoresel.put("prezz_sconto" + x, row.getDouble(Listin.TABLE + "_scontoatt_" + x));
			}
			else if (!salva(conn, gl, model, rows))
				return;
			dispose();
		});
		btn_annulla.addActionListener(e -> dispose());
		getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Enter and double click confirm only in selection mode; in article mode they are left to
		// cell editing.
		if (modedlg == MODEDLG_PREZSEL) {
			table.registerKeyboardAction(e -> btn_conferma.doClick(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
			table.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2)
						btn_conferma.doClick();
				}
			});
		}
		new Gest_Color(gl.progname).setComponents(this);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Scrive nelle righe di listin i prezzi e gli sconti modificati.
	 */
	private boolean salva(Connection conn, Gest_Lancio gl, DefaultTableModel model, ArrayList<MyHashMap> rows) {
		for (int r = 0; r < rows.size(); r++) {
			DatabaseActions tab = new DatabaseActions(this, conn, Listin.TABLE, gl.applic);
			for (int x = COL_EDIT; x < COLS.length; x++) {
				// An emptied cell counts as DEF_DOUBLE, and each cell is compared with the value
				// read, so only changed columns are put. Example: prezzo 10.0 edited to 12.0, with
				// the other cells untouched, updates only PREZATT.
				Double val = model.getValueAt(r, x) == null ? Globs.DEF_DOUBLE : (Double) model.getValueAt(r, x);
				if (!val.equals(rows.get(r).getDouble(COLS[x])))
					tab.values.put(COLS[x], val);
			}
			// Unchanged rows send no update.
			if (tab.values.isEmpty())
				continue;
			// The where uses the list code, subject type, subject and article of the row as it was
			// read.
			for (String key : new String[] {Listin.CODE, Listin.CLIFORTYPE, Listin.CLIFORCODE, Listin.CODEPRO})
				tab.where.put(key, rows.get(r).get(key));
			// The first failed update returns false, and later rows are not written.
			if (!tab.update())
				return false;
		}
		return true;
	}

	/**
	 * Mostra i prezzi dell'articolo della riga selrow di vett (movmag_codepro, o anapro_code della
	 * prima riga con MODEDLG_PREZANAPRO), con preselezionato il listino codelistin. Con
	 * MODEDLG_PREZSEL torna il prezzo scelto (prezz_prezzo, prezz_lordiva, prezz_codlis,
	 * prezz_sconto1..4), altrimenti null.
	 */
	public static MyHashMap showDialog(Connection conn, Gest_Lancio gl, int modedlg, Integer flaglistini, Integer typeprez, Integer flagprezlis,
			Integer typepreziva, String codelistin, Double spesetrasp, Double impotot, ArrayList<MyHashMap> vett, Integer selrow) {
		if (vett == null || vett.isEmpty())
			return null;
		// A null selrow means the first row; in article mode the code is always anapro_code of the
		// first row.
		String codepro = modedlg == MODEDLG_PREZSEL ? vett.get(selrow == null ? 0 : selrow).getString("movmag_codepro") : vett.get(0).getString("anapro_code");
		ArrayList<MyHashMap> rows = null;
		try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + Listin.TABLE + " WHERE " + Listin.CODEPRO + " = ? ORDER BY "
				+ Listin.CODE + "," + Listin.CLIFORTYPE + "," + Listin.CLIFORCODE)) {
			ps.setString(1, codepro);
			// Placeholder binding keeps codepro out of the SQL text.
			rows = DatabaseActions.getArrayListFromRS(ps.executeQuery(), null, true);
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
			return null;
		}
		if (rows.isEmpty()) {
			Globs.mexbox(null, "Attenzione", "Nessun prezzo di listino per l'articolo " + codepro + "!", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		// The constructor returns after the modal dialog closes, so valoresel holds the final
		// result here.
		return new Popup_Listin(conn, gl, modedlg, codepro, codelistin, rows).valoresel;
	}
}
