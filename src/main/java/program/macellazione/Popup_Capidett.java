/*
 * Shows and edits the per-head detail of a slaughter batch. The constructor reads the maccapidett
 * rows that match the four batch keys of params, fills the table, records their codes in caricati,
 * and then blocks as a modal dialog. Aggiungi adds a row pre-filled with the owner. Elimina
 * removes selected rows from the table only. Conferma runs scrivi, which checks the codes, deletes
 * loaded codes no longer present and writes every remaining row. Every database action is built by
 * chiavi, so reads, deletes and writes all use the same batch keys.
 */
package program.macellazione;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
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
import program.db.aziendali.Clifor;
import program.db.aziendali.Maccapidett;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;

/**
 * Dettaglio dei capi di una partita (maccapidett): una riga per codice singolo dei capi della
 * partita anacap_specie/codcapo/anno/numint di params. Con TYPE_MOD le righe si aggiungono (al
 * massimo anacap_numcapi, col proprietario anacap_propr), si cambiano e si eliminano; Conferma le
 * scrive, Annulla o Esc chiudono senza scrivere.
 */
public class Popup_Capidett extends JDialog {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_MOD = 1;

	/**
	 * Parallel to NAMES: column 0 is the single-head code, which scrivi uses as a key, and columns
	 * 1 to 5 are written as values.
	 */
	private static final String[] COLS = {Maccapidett.CODSING, Maccapidett.MACDATE, Maccapidett.MACLOTT, Maccapidett.PROP_RAGSOC, Maccapidett.PROP_CODFIS, Maccapidett.PROP_CODAZI};
	private static final String[] NAMES = {"Codice singolo capo", "Data macellazione", "Lotto macellazione", "Proprietario", "Codice fiscale", "Codice azienda"};

	private final Connection conn;
	private final Gest_Lancio gl;
	private final MyHashMap params;
	/**
	 * Codes present when the dialog opened; scrivi uses them to find rows to delete and to give
	 * REGDATE only to new codes.
	 */
	private final ArrayList<String> caricati = new ArrayList<String>();
	private final DefaultTableModel model;
	private final JTable table;

	/**
	 * Modal: setVisible(true) at the end returns only after dispose, so showDialog waits until the
	 * dialog closes.
	 */
	Popup_Capidett(Connection conn, Gest_Lancio gl, String titolo, final int type, MyHashMap params) {
		super(Globs.MENUFRAME, titolo == null ? "Dettaglio capi della partita" : titolo, true);
		this.conn = conn;
		this.gl = gl;
		this.params = params;
		model = new DefaultTableModel(NAMES, 0) {
			private static final long serialVersionUID = 1L;
			// Every column, including code and owner data, is editable only with TYPE_MOD; with
			// any other type the rows are read-only and Aggiungi, Elimina and Conferma stay
			// disabled.
			public boolean isCellEditable(int row, int col) { return type == TYPE_MOD; }
		};
		ArrayList<MyHashMap> righe = DatabaseActions.getArrayListFromRS(chiavi(null).select(DatabaseActions.AND, Maccapidett.CODSING), null, false);
		if (righe != null) for (MyHashMap riga : righe) {
			caricati.add(riga.getString(Maccapidett.CODSING));
			// An empty or null date is blanked so the cell shows nothing.
			if (Globs.checkNullEmptyDate(riga.getString(Maccapidett.MACDATE))) riga.put(Maccapidett.MACDATE, "");
			Object[] data = new Object[COLS.length];
			for (int x = 0; x < COLS.length; x++) data[x] = riga.getString(COLS[x]);
			model.addRow(data);
		}
		table = new JTable(model);
		MyPanel panel_total = new MyPanel(null, new BorderLayout(), null);
		getContentPane().add(panel_total);
		MyPanel panel_testa = new MyPanel(panel_total, BorderLayout.NORTH, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_testa, 1, 90, "Partita " + params.getString("anacap_specie") + " " + params.getString("anacap_codcapo") + " " + params.getString("anacap_anno")
				+ "/" + params.getInt("anacap_numint") + "   Mod. 4: " + params.getString("anacap_mod4car") + " del " + params.getString("anacap_dtmod4car")
				+ "   Numero capi: " + params.getInt("anacap_numcapi"), null, null, false);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(900, 350));
		panel_total.add(scroll, BorderLayout.CENTER);
		MyPanel panel_tasti = new MyPanel(panel_total, BorderLayout.SOUTH, new FlowLayout(FlowLayout.CENTER, 5, 10), null);
		MyButton btn_aggiungi = new MyButton(panel_tasti, 1, 10, "add.png", "Aggiungi", null, 20);
		MyButton btn_elimina = new MyButton(panel_tasti, 1, 10, "delete.png", "Elimina", null, 20);
		MyButton btn_conferma = new MyButton(panel_tasti, 1, 10, "si.png", "Conferma", null, 20);
		MyButton btn_annulla = new MyButton(panel_tasti, 1, 10, "no.png", "Annulla", null, 0);
		btn_aggiungi.setEnabled(type == TYPE_MOD);
		btn_elimina.setEnabled(type == TYPE_MOD);
		btn_conferma.setEnabled(type == TYPE_MOD);
		btn_aggiungi.addActionListener(e -> aggiungi());
		btn_elimina.addActionListener(e -> {
			int[] sel = table.getSelectedRows();
			// Rows are removed from the highest selected index down, so earlier removals do not
			// shift the indices still to remove; the database changes only on Conferma.
			for (int x = sel.length - 1; x >= 0; x--) model.removeRow(sel[x]);
		});
		btn_conferma.addActionListener(e -> { if (scrivi()) dispose(); });
		btn_annulla.addActionListener(e -> dispose());
		getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		new Gest_Color(gl.applic).setComponents(this);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public static void showDialog(Connection conn, Gest_Lancio gl, String titolo, int type, MyHashMap params) {
		new Popup_Capidett(conn, gl, titolo, type, params);
	}

	/* azione sulle righe della partita, del capo codsing se non null */
	private DatabaseActions chiavi(String codsing) {
		// Each call builds a fresh action whose where holds specie, codcapo, anno and numint of
		// the batch.
		DatabaseActions tab = new DatabaseActions(this, conn, Maccapidett.TABLE, gl.applic);
		tab.where.put(Maccapidett.SPECIE, params.getString("anacap_specie"));
		tab.where.put(Maccapidett.CODCAPO, params.getString("anacap_codcapo"));
		tab.where.put(Maccapidett.ANNO, params.getString("anacap_anno"));
		tab.where.put(Maccapidett.NUMINT, params.getInt("anacap_numint"));
		// With codsing the action targets a single head, as scrivi needs for delete and insert;
		// with null it covers the whole batch.
		if (codsing != null) tab.where.put(Maccapidett.CODSING, codsing);
		return tab;
	}

	/* nuova riga col proprietario della partita */
	private void aggiungi() {
		// The limit counts the rows now in the table: with anacap_numcapi 5 and five rows present,
		// a sixth add is refused with a warning.
		if (model.getRowCount() >= params.getInt("anacap_numcapi")) {
			Globs.mexbox(this, "Attenzione", "Il dettaglio ha gia' tutti i " + params.getInt("anacap_numcapi") + " capi della partita!", JOptionPane.WARNING_MESSAGE);
			return;
		}
		String[] data = {"", "", "", "", "", ""};
		// The owner anacap_propr is looked up with Clifor.TYPE_FOR; if no record comes back, owner
		// name, tax code and farm code stay blank for the user to fill in.
		ResultSet clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, params.getInt("anacap_propr"));
		try {
			if (clifor != null) {
				data[3] = clifor.getString("clifor_ragsoc");
				data[4] = clifor.getString("clifor_ragcf");
				data[5] = clifor.getString("clifor_macazi");
				clifor.close();
			}
		} catch (SQLException e) {
			Globs.gest_errore(this, e, true, false);
		}
		model.addRow(data);
		table.setRowSelectionInterval(model.getRowCount() - 1, model.getRowCount() - 1);
	}

	/* scrive le righe della tabella e cancella quelle tolte; false se un codice manca o si ripete */
	private boolean scrivi() {
		// Ends an edit in progress so the value being typed reaches the model before the checks
		// read it.
		if (table.isEditing()) table.getCellEditor().stopCellEditing();
		ArrayList<String> codici = new ArrayList<String>();
		for (int r = 0; r < model.getRowCount(); r++) {
			String codsing = String.valueOf(model.getValueAt(r, 0)).trim();
			// Example: codes A, B, A stop at the third row with the repeated-code warning and
			// select that row; nothing is written while any code is blank or repeated.
			if (codsing.isEmpty() || codici.contains(codsing)) {
				Globs.mexbox(this, "Attenzione", codsing.isEmpty() ? "Codice singolo capo obbligatorio!" : "Codice singolo capo " + codsing + " ripetuto!", JOptionPane.WARNING_MESSAGE);
				table.setRowSelectionInterval(r, r);
				return false;
			}
			codici.add(codsing);
		}
		// Deletes run before the writes, one for each loaded code missing from the table; the
		// first failure returns false and keeps the dialog open.
		for (String codsing : caricati) if (!codici.contains(codsing) && !chiavi(codsing).delete()) return false;
		for (int r = 0; r < model.getRowCount(); r++) {
			// codici holds the trimmed code of row r, so the key written is the trimmed code,
			// while columns 1 to 5 are taken from the model as text.
			DatabaseActions tab = chiavi(codici.get(r));
			for (int x = 1; x < COLS.length; x++) tab.values.put(COLS[x], String.valueOf(model.getValueAt(r, x)));
			// The date typed in the table goes through Globs.convdate with DATE_DBS and TYPE_DATE
			// before it is written.
			tab.values.put(Maccapidett.MACDATE, Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, tab.values.getString(Maccapidett.MACDATE)));
			// Only codes absent at opening get the registration timestamp; codes already loaded
			// are written without REGDATE.
			if (!caricati.contains(codici.get(r))) tab.values.put(Maccapidett.REGDATE, Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
			// A failed write stops the loop and returns false, so the dialog stays open.
			if (!tab.insert(Globs.DB_ALL)) return false;
		}
		return true;
	}
}
