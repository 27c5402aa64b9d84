package program.tagliecolori;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import program.db.aziendali.Anapro;
import program.db.aziendali.Colgrp;
import program.db.aziendali.Taggrp;
import program.db.generali.Lang;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Scelta di una taglia o di un colore tra quelli del gruppo taglie o colori dell'articolo.
 */
public class Popup_Tagcol {

	public static final int OPTMODE_SELTAG = 0;	// scelta di una taglia
	public static final int OPTMODE_SELCOL = 1;	// scelta di un colore

	/**
	 * Elenca i codici del gruppo dell'articolo values.anapro_code (anapro_tabtaglia o
	 * anapro_tabcolore) con codesel preselezionato; torna una riga con il codice scelto in
	 * "codesel", null se non c'e' scelta.
	 */
	public static ArrayList<MyHashMap> showDialog(Component context, Connection conn, Gest_Lancio gl, String titolo, int optmode,
			MyHashMap values, String codesel) {
		boolean tag = optmode == OPTMODE_SELTAG;
		if (titolo == null)
			titolo = tag ? "Lista Taglie" : "Lista Colori";
		ArrayList<String> codes = new ArrayList<String>();
		try {
			ResultSet anapro = Anapro.findrecord(conn, values.getString("anapro_code"));
			if (anapro != null) {
				String grp = anapro.getString(tag ? Anapro.TABTAGLIA : Anapro.TABCOLORE);
				anapro.close();
				ResultSet rs = grp.isEmpty() ? null : tag ? Taggrp.findrecord(conn, grp) : Colgrp.findrecord(conn, grp);
				if (rs != null) {
					for (int x = 1; x <= 50; x++) {
						String code = rs.getString((tag ? "taggrp_codetag_" : "colgrp_codecol_") + x);
						if (code != null && !code.isEmpty())
							codes.add(code);
					}
					rs.close();
				}
			}
		} catch (SQLException e) {
			Globs.gest_errore(context, e, true, false);
			return null;
		}
		if (codes.isEmpty()) {
			Globs.mexbox(context, "Attenzione", tag ? "Nessuna taglia per l'articolo!" : "Nessun colore per l'articolo!", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		Object sel = JOptionPane.showInputDialog(context, Lang.traduci(tag ? "Taglia" : "Colore"), Lang.traduci(titolo),
				JOptionPane.QUESTION_MESSAGE, null, codes.toArray(), codes.contains(codesel) ? codesel : codes.get(0));
		if (sel == null)
			return null;
		ArrayList<MyHashMap> vett = new ArrayList<MyHashMap>();
		MyHashMap row = new MyHashMap();
		row.put("codesel", sel);
		vett.add(row);
		return vett;
	}
}
