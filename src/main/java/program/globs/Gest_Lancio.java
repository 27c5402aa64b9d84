package program.globs;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import program.db.generali.Parapps;
import program.db.generali.Progra;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyRadioButton;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;

/**
 * Dati di lancio di un programma: nome, titolo, parametri dell'utente (parapps), permessi e i
 * valori passati dal chiamante nella stringa di lancio "PARAMETRO=chiave=valore~chiave=valore".
 * Ogni mappa dei valori ha per chiave il nome del campo e per valore una lista di String[]
 * {valore, operatore}: l'operatore e' quello che separa chiave e valore (=, <>, >=, <=, >, <, LIKE).
 */
public class Gest_Lancio {

	// modi di visualizzazione del programma
	public static final int VISMODE_TAB = 0;	// tab della finestra principale
	public static final int VISMODE_DLG = 1;	// dialog modale

	// opzioni di setKeysData
	public static final int OPT_NULL = 0;	// valori e stato dei campi
	public static final int OPT_STATE = 1;	// solo stato dei campi

	// posizioni nei String[] dei valori
	public static final int PAR_VALUE = 0;
	public static final int PAR_OPER = 1;

	// parametri della stringa di lancio
	public static final String PAR_FIXKEYS = "FIXKEYS";	// chiavi fisse: filtrano la lista e bloccano i campi
	public static final String PAR_TMPKEYS = "TMPKEYS";	// chiavi del record su cui aprire la lista
	public static final String PAR_TMPDATA = "TMPDATA";	// dati temporanei (es. filtri)
	public static final String PAR_FIXDATA = "FIXDATA";	// dati fissi (es. valori predefiniti)
	public static final String PAR_CONFAPP = "CONFAPP";	// configurazione del programma

	private static final String[] OPERS = { "LIKE", "<>", ">=", "<=", "=", ">", "<" };

	public String applic = null;
	public String progname = null;
	public String program_2 = null;
	public String titolo = null;
	public MyHashMap parapps = null;
	public MyHashMap confapp = null;
	public MyHashMap fixkeys = null;
	public MyHashMap tmpkeys = null;
	public MyHashMap tmpdata = null;
	public MyHashMap fixdata = null;

	// permessi dell'utente sul programma
	public boolean inserimento = true;
	public boolean modifica = true;
	public boolean cancellazione = true;
	public boolean sendemail = true;
	public boolean arcdocinsert = true;

	public Gest_Lancio(String applic) {
		this(applic, null);
	}

	public Gest_Lancio(String applic, String params) {
		this.applic = applic;
		progname = applic;
		program_2 = applic;
		titolo = applic;
		parapps = Parapps.findrecord(applic);
		// titolo del programma dalla tabella dei programmi
		if (Globs.DB.CONN_DBGEN != null) {
			try (PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement("SELECT " + Progra.DESCRIPT + " FROM " + Progra.TABLE + " WHERE " + Progra.APPLIC + " = ?")) {
				ps.setString(1, applic);
				ResultSet rs = ps.executeQuery();
				if (rs.next() && !Globs.checkNullEmpty(rs.getString(1))) titolo = rs.getString(1);
			} catch (SQLException e) {
				// senza tabella dei programmi il titolo resta il nome
			}
		}
		if (params == null || params.indexOf('=') < 0) return;
		String par = params.substring(0, params.indexOf('='));
		MyHashMap values = getValues(params.substring(params.indexOf('=') + 1));
		if (par.equals(PAR_FIXKEYS)) fixkeys = values;
		else if (par.equals(PAR_TMPKEYS)) tmpkeys = values;
		else if (par.equals(PAR_TMPDATA)) tmpdata = values;
		else if (par.equals(PAR_FIXDATA)) fixdata = values;
		else if (par.equals(PAR_CONFAPP)) confapp = values;
	}

	// "chiave=valore~chiave>=valore..." -> chiave, lista di {valore, operatore}
	@SuppressWarnings("unchecked")
	private static MyHashMap getValues(String str) {
		MyHashMap values = new MyHashMap();
		for (String item : str.split("~")) {
			int pos = -1;
			String oper = null;
			for (String op : OPERS) {
				int idx = item.indexOf(op);
				if (idx > 0 && (pos < 0 || idx < pos)) {
					pos = idx;
					oper = op;
				}
			}
			if (pos < 0) continue;
			String key = item.substring(0, pos).trim();
			if (!values.containsKey(key)) values.put(key, new ArrayList<String[]>());
			((ArrayList<String[]>) values.get(key)).add(new String[] { item.substring(pos + oper.length()), oper });
		}
		return values;
	}

	/**
	 * Primo valore (PAR_VALUE) o operatore (PAR_OPER) della chiave nella mappa; stringa vuota se
	 * manca.
	 */
	@SuppressWarnings("unchecked")
	public static String getTmpFixValue(MyHashMap values, String key, int par) {
		if (values == null || !values.containsKey(key)) return Globs.DEF_STRING;
		return ((ArrayList<String[]>) values.get(key)).get(0)[par];
	}

	/**
	 * Applica le chiavi fisse ai campi che hanno il loro nome: i campi sono disabilitati e, con
	 * OPT_NULL, prendono il valore della chiave quando l'operatore e' "=".
	 */
	public void setKeysData(int opt, HashMap<String, MyLabel> lbl_vett, HashMap<String, MyTextField> txt_vett,
			HashMap<String, MyTextArea> txa_vett, HashMap<String, MyButton> btn_vett, HashMap<String, MyComboBox> cmb_vett,
			HashMap<String, MyCheckBox> chk_vett, HashMap<String, MyRadioButton> rad_vett, HashMap<String, MyPanel> pnl_vett) {
		if (fixkeys == null) return;
		for (Map.Entry<String, Object> entry : fixkeys.entrySet()) {
			String key = entry.getKey();
			boolean setval = opt == OPT_NULL && getTmpFixValue(fixkeys, key, PAR_OPER).equals("=");
			String value = getTmpFixValue(fixkeys, key, PAR_VALUE);
			if (txt_vett.containsKey(key)) {
				if (setval) txt_vett.get(key).setMyText(value);
				txt_vett.get(key).setEnabled(false);
			}
			if (cmb_vett.containsKey(key)) {
				if (setval) cmb_vett.get(key).setSelectedItem(value);
				cmb_vett.get(key).setEnabled(false);
			}
			if (chk_vett.containsKey(key)) {
				if (setval) chk_vett.get(key).setSelected(Globs.chartobool(value));
				chk_vett.get(key).setEnabled(false);
			}
			if (btn_vett.containsKey(key)) btn_vett.get(key).setEnabled(false);
		}
	}
}
