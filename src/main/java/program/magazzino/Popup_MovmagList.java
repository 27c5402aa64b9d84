/*
 * Builds a SELECT over movmag from the column-to-value pairs passed in, runs it on the given
 * connection and shows the rows in a modal table dialog over the main frame. Each map entry
 * becomes an equality test joined by AND, and its value is bound as a parameter in the same order.
 * On an SQL error the error is reported and no dialog opens.
 */
package program.magazzino;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Lista (modale) dei movimenti di magazzino (tabella movmag) filtrati sui valori passati
 * (colonna -> valore), in ordine di data.
 */
public class Popup_MovmagList {
	public static final int TYPE_CLIFOR = 0;	// movimenti con il cliente/fornitore

	/**
	 * COLS and TITLES go in step: the i-th title heads the column read from the i-th selected
	 * field, so both arrays must keep the same length and order.
	 */
	private static final String[] COLS = {"movmag_date", "movmag_code", "movmag_num", "movmag_group", "movmag_typesogg", "movmag_cliforcode",
			"movmag_codedep", "movmag_codepro", "movmag_unitamis", "movmag_quantita", "movmag_preznettiva", "movmag_imponettiva"};
	private static final String[] TITLES = {"Data", "Documento", "Numero", "Gruppo", "Tipo soggetto", "Soggetto", "Deposito", "Articolo", "Um",
			"Quantita'", "Prezzo", "Importo"};

	public static void showDialog(Connection conn, Gest_Lancio gl, String titolo, int type, MyHashMap values) {
		String where = "";
		ArrayList<Object> params = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			where += (where.isEmpty() ? " WHERE " : " AND ") + e.getKey() + " = ?";
			params.add(e.getValue());
		}
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		try (PreparedStatement ps = conn.prepareStatement("SELECT " + String.join(",", COLS) + " FROM movmag" + where + " ORDER BY movmag_date, movmag_num")) {
			// JDBC parameters are 1-based, so params index i binds placeholder i+1. Keys and
			// values were added in the same loop, so they stay aligned.
			for (int i = 0; i < params.size(); i++) ps.setObject(i + 1, params.get(i));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Vector<Object> row = new Vector<Object>();
				for (int c = 1; c <= COLS.length; c++) row.add(rs.getObject(c));
				rows.add(row);
			}
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, true);
			return;
		}
		// The dialog is modal, so setVisible blocks until the user closes it.
		JDialog dlg = new JDialog(Globs.MENUFRAME, titolo, true);
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JTable table = new JTable(rows, new Vector<String>(Arrays.asList(TITLES)));
		dlg.add(new JScrollPane(table));
		dlg.setSize(900, 500);
		dlg.setLocationRelativeTo(Globs.MENUFRAME);
		dlg.setVisible(true);
	}
}
