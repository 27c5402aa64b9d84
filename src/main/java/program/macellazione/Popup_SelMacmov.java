package program.macellazione;

import java.sql.Connection;
import java.util.ArrayList;

import program.globs.Gest_Lancio;
import program.globs.MyHashMap;

/**
 * Lista dei movimenti dei capi di tipo 1 (macmov) con lotto di macellazione, con i dati del capo,
 * filtrata per la specie e la categoria di values (anacap_specie, anacap_catspec): torna le righe
 * scelte.
 */
public class Popup_SelMacmov {

	public static final int TYPE_SEL = 0;	// selezione delle righe

	public static ArrayList<MyHashMap> showDialog(Connection conn, Gest_Lancio gl, String titolo, int type, MyHashMap values) {
		String where = " WHERE macmov_type = 1 AND macmov_lotmac <> ''";
		if (values != null && !values.getString("anacap_specie").isEmpty()) where += " AND macmov_specie = ?";
		if (values != null && !values.getString("anacap_catspec").isEmpty()) where += " AND anacap_catspec = ?";
		return Popup_SelLotMac.showQuery(conn, gl, titolo, "SELECT * FROM macmov LEFT JOIN anacap ON anacap_specie = macmov_specie"
				+ " AND anacap_codcapo = macmov_codcapo AND anacap_anno = macmov_anno AND anacap_numint = macmov_numint"
				+ where + " ORDER BY macmov_date DESC, macmov_lotmac", values,
				new String[] {"macmov_lotmac", "macmov_date", "macmov_specie", "macmov_codcapo", "macmov_anno", "macmov_numint", "macmov_descpro"},
				new String[] {"Lotto", "Data", "Specie", "Codice capo", "Anno", "Numero interno", "Descrizione"});
	}
}
