/*
 * Builds a report form over packaging movement rows (macmovcnf columns), filtered by product code
 * range, packaging date range, packaging lot range and evasion state, and exports the grouped
 * result. The constructor checks the license and the database connection. It then builds the
 * widgets, wires their events and fills in default dates. setta_filtri turns the visible field
 * values into the shared WHERE field and also returns a narrower fragment for the lookup lists.
 * stampa prepares a Print_Export and starts a SwingWorker that runs the query on a helper thread
 * with a cancel button. The worker writes each row as CSV, as HTML or through the layout records
 * that setta_dati turns into parameter values.
 */
package program.macellazione.sezconf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.SwingConstants;

import program.db.Database;
import program.db.aziendali.Anapro;
import program.db.aziendali.Coordi;
import program.db.aziendali.Macmovcnf;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.Lis_Form;
import program.globs.ListParams;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.Popup_Filter;
import program.globs.anteprima.Print_Export;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextField;
import program.macellazione.ConvColumnMac;
import program.macellazione.GlobsMac;
import program.vari.Main;

/**
 * Form class launched with a Gest_Lancio; it fills the widget maps it inherits (txt_vett,
 * btn_vett, lbl_vett, cmb_vett, pnl_vett), and every method reaches its fields through those maps
 * by string key.
 */
public class sez1100 extends Application {

	private static final long serialVersionUID = 1L;

	/**
	 * Program identifier passed to Lis_Form and to the toolbar's esegui call.
	 */
	private String progname = "sez1100";

	/**
	 * Opened in the constructor and released in finalize through Globs.DB.disconnetti; shared by
	 * lookups, the toolbar and the export query.
	 */
	public Connection conn = null;
	/**
	 * Registered on the data fields through baseform.setDatiFocus, so leaving a product field
	 * refreshes its description.
	 */
	private MyFocusListener focusListener = new MyFocusListener();
	/**
	 * Rebuilt from scratch on every setta_filtri call; the export worker calls setta_filtri(null)
	 * just before reading it.
	 */
	private String WHERE;
	/**
	 * Stays null until initialize runs, so a constructor that returns early leaves it null, and
	 * settacampi then does nothing.
	 */
	public Lis_Form baseform;
	/**
	 * A new instance is created on each stampa call and shared by the worker's background code and
	 * its done method.
	 */
	private Print_Export export;

	private String esempio() {

		return null;

	}
	
	/**
	 * Order matters: a failed license or connection check returns before any widget exists.
	 * initialize must fill the maps before gc.setComponents, settaeventi and settaPredef read
	 * them.
	 */
	public sez1100(Gest_Lancio gl, String args) {

		// The license is enforced only when Globs.LIC_CHECK is set; a missing license vector
		// blocks startup just like a false production-package flag.
		if (Globs.LIC_CHECK && ((Globs.GESLIC.getLicVett() == null) || (Globs.GESLIC.getLicVett().getBoolean("licenze_pkg_produzione") == false))) {
			Globs.mexbox(context, "Attenzione", "Applicativo non abilitato nei moduli della licenza!", JOptionPane.ERROR_MESSAGE);
			return;
		}

		conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
		if (conn == null) {
			Globs.mexbox(context, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// gl is assigned only after both early returns, so an aborted start leaves it unset.
		this.gl = gl;
		gc = new Gest_Color(gl.applic);
		initialize();
		gc.setComponents(this);
		settaeventi();
		settacampi(Globs.MODE_NOPRINT, true);
		settaPredef();

	}

	public void settaPredef() {

		// Current date in the application's date format, used as the default end of the packaging
		// date range.
		String curdate = Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, true);
		// Start date defaults to the first of January of the company's management year, built by
		// appending azienda_annogest to the fixed day and month.
		txt_vett.get("dtcnfiniz").setMyText("01/01/" + Globs.AZIENDA.getString("azienda_annogest"));
		txt_vett.get("dtcnffine").setMyText(curdate);
		// A null component makes settaText look up both product descriptions.
		settaText(null);
		// Hands every widget map to Gest_Lancio with OPT_NULL, after the defaults are in place.
		gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);

	}

	/**
	 * Always returns an empty string, which stampa passes as the order argument of
	 * Coordi.getQuery.
	 */
	public String getOrderByCol() {
		String col = "";

		return col;

	}

	/**
	 * Enables or disables text fields, buttons and combo boxes together according to
	 * baseform.stato_dati; labels and panels are not touched. baseform must already exist.
	 */
	public void settaStato() {

		for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
			entry.getValue().setEnabled(baseform.stato_dati);
		}
		for (Map.Entry<String, MyButton> entry : btn_vett.entrySet()) {
			entry.getValue().setEnabled(baseform.stato_dati);
		}
		for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
			entry.getValue().setEnabled(baseform.stato_dati);
		}

	}

	/**
	 * With a null argument both product descriptions are refreshed. Otherwise only the field that
	 * lost focus is refreshed, and only when its text changed, which avoids a lookup on every
	 * focus move.
	 */
	public void settaText(Component comp) {

		if (comp == null || (comp.equals(txt_vett.get("codepro_iniz")) && txt_vett.get("codepro_iniz").isTextChanged())) {
			// Looks up the start code through Anapro and passes the description label to be
			// filled.
			Anapro.findrecord_obj(conn, txt_vett.get("codepro_iniz"), lbl_vett.get("codepro_iniz_des"), null);
		}
		if (comp == null || (comp.equals(txt_vett.get("codepro_fine")) && txt_vett.get("codepro_fine").isTextChanged())) {
			Anapro.findrecord_obj(conn, txt_vett.get("codepro_fine"), lbl_vett.get("codepro_fine_des"), null);
		}

	}

	/**
	 * Returns at once while baseform is null. settaStato runs whichever way setOpenMode answers,
	 * but descriptions are refreshed only when it returns true.
	 */
	public void settacampi(int openmode, boolean settaval) {

		if (baseform == null) {
			return;
		}

		boolean ret = baseform.setOpenMode(openmode, settaval);

		if (ret == false) {
			settaStato();
			return;
		} else {
			settaStato();
			settaText(null);
		}
		return;
	}

	/**
	 * No key fields are checked on this form, so the answer is always true.
	 */
	public Boolean checkChiavi() {

		return true;

	}

	/**
	 * Stops at the first mandatory field found empty while iterating txt_vett: it shows a warning,
	 * moves focus there and returns false. Otherwise it returns true.
	 */
	public Boolean checkDati() {

		for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
			if (entry.getValue().isObblig() && entry.getValue().getMyText().isEmpty()) {
				Globs.mexbox(context, "Attenzione", "Campo obbligatorio!", JOptionPane.WARNING_MESSAGE);
				baseform.setFocus(entry.getValue());
				return false;
			}
		}
		return true;

	}

	public String setta_filtri(ArrayList<String> sel_filters) {

		String tmp_where = "";
		String ret_filters = "";
		String popfilter = null;

		WHERE = "";

		// When the end-date field is visible the start date is a lower bound; otherwise it is
		// matched exactly as a single day.
		if (txt_vett.get("dtcnfiniz").isVisible() && !txt_vett.get("dtcnfiniz").getText().isEmpty()) {
			if (txt_vett.get("dtcnffine").isVisible()) {
				// With both dates filled, WHERE collects " @AND macmovcnf_datecnf >= 'a' @AND
				// macmovcnf_datecnf <= 'b'", which becomes "WHERE macmovcnf_datecnf >= 'a' AND
				// macmovcnf_datecnf <= 'b'" at the end.
				tmp_where = " @AND macmovcnf_datecnf >= '" + txt_vett.get("dtcnfiniz").getDateDB() + "'";
			} else {
				tmp_where = " @AND macmovcnf_datecnf = '" + txt_vett.get("dtcnfiniz").getDateDB() + "'";
			}
			WHERE += tmp_where;
			if (sel_filters != null && sel_filters.contains("dtcnfiniz")) {
				ret_filters += tmp_where;
			}
		}
		if (txt_vett.get("dtcnffine").isVisible() && !txt_vett.get("dtcnffine").getText().isEmpty()) {
			tmp_where = " @AND macmovcnf_datecnf <= '" + txt_vett.get("dtcnffine").getDateDB() + "'";
			WHERE += tmp_where;
			if (sel_filters != null && sel_filters.contains("dtcnffine")) {
				ret_filters += tmp_where;
			}
		}
		if (txt_vett.get("lotcnfiniz").isVisible()) {
			tmp_where = "";
			if (!txt_vett.get("lotcnfiniz").getText().isEmpty()) {
				// Single quotes are doubled so the lot text stays inside its SQL string literal.
				tmp_where += " @AND macmovcnf_lotcnf >= '" + txt_vett.get("lotcnfiniz").getText().replace("'", "''") + "'";
			}
			WHERE += tmp_where;
			if (sel_filters != null && sel_filters.contains("lotcnfiniz")) {
				// For lookup lists the fragment also excludes rows with an empty lot, even when
				// the field itself is empty and contributes no bound.
				ret_filters += tmp_where + " @AND " + "macmovcnf_lotcnf" + " <> ''";
			}
		}
		if (txt_vett.get("lotcnffine").isVisible()) {
			tmp_where = "";
			if (!txt_vett.get("lotcnffine").getText().isEmpty()) {
				tmp_where = " @AND macmovcnf_lotcnf <= '" + txt_vett.get("lotcnffine").getText().replace("'", "''") + "'";
			}
			WHERE += tmp_where;
			if (sel_filters != null && sel_filters.contains("lotcnffine")) {
				ret_filters += tmp_where + " @AND " + "macmovcnf_lotcnf" + " <> ''";
			}
		}
		// Product code range, built the same way as the lot range from the two code fields.
		if (txt_vett.get("codepro_iniz").isVisible()) {
			if (!txt_vett.get("codepro_iniz").getText().isEmpty()) {
				tmp_where = " @AND macmovcnf_codepro >= '" + txt_vett.get("codepro_iniz").getText().replace("'", "''") + "'";
			}
			WHERE += tmp_where;
			if (sel_filters != null && sel_filters.contains("codepro_iniz")) {
				ret_filters += tmp_where + " @AND " + "macmovcnf_codepro" + " <> ''";
			}
		}
		if (txt_vett.get("codepro_fine").isVisible()) {
			if (!txt_vett.get("codepro_fine").getText().isEmpty()) {
				tmp_where = " @AND macmovcnf_codepro <= '" + txt_vett.get("codepro_fine").getText().replace("'", "''") + "'";
			}
			WHERE += tmp_where;
			if (sel_filters != null && sel_filters.contains("codepro_fine")) {
				ret_filters += tmp_where + " @AND " + "macmovcnf_codepro" + " <> ''";
			}
		}

		// Adds the condition built by the multi-selection button, matching anapro_code values
		// against macmovcnf_codepro; it is added only when that button returns a non-empty filter.
		popfilter = btn_vett.get("codepro_lis").getFilterWhere("anapro_code", "macmovcnf_codepro", Popup_Filter.TYPECOL_STR);
		if (!Globs.checkNullEmpty(popfilter)) {
			tmp_where += popfilter;
			WHERE += tmp_where;
		}
		
		// Index 1 keeps rows that have an evasion document code, index 2 keeps rows without one,
		// and any other index adds no condition. The indexes follow the order of
		// GlobsMac.MACMOVCNF_STATOEVAS_ITEMS.
		if (cmb_vett.get("stato_evas").getSelectedIndex() == 1) {
			tmp_where = " @AND macmovcnf_evas_doccode <> '' ";
			WHERE += tmp_where;
			if (sel_filters != null && sel_filters.contains("stato_evas")) {
				ret_filters += tmp_where;
			}
		}else if(cmb_vett.get("stato_evas").getSelectedIndex() == 2){
			tmp_where = " @AND macmovcnf_evas_doccode = '' ";
			WHERE += tmp_where;
			if (sel_filters != null && sel_filters.contains("stato_evas")) {
				ret_filters += tmp_where;
			}
		}
		

		// Fixed keys from the launcher map a column name to a list of arrays holding operator and
		// value. Each entry is added to WHERE only, never to the returned fragment.
		if (gl.fixkeys != null) {
			for (Map.Entry<String, Object> entry : gl.fixkeys.entrySet()) {
				ArrayList<String[]> tmp_vett = (ArrayList<String[]>) entry.getValue();
				for (int x = 0; x < tmp_vett.size(); x++) {
					WHERE = WHERE.concat(" @AND " + entry.getKey() + " " + tmp_vett.get(x)[Gest_Lancio.PAR_OPER] + " '" + tmp_vett.get(x)[Gest_Lancio.PAR_VALUE] + "'");
				}
			}
		}

		// il primo @AND diventa WHERE, i successivi AND
		WHERE = WHERE.replaceFirst("@AND", "WHERE");
		// When no condition was added, WHERE stays an empty string and no WHERE keyword is
		// produced.
		WHERE = WHERE.replaceAll("@AND", "AND");

		return ret_filters;

	}

	/**
	 * Toolbar handler. The external-program button opens ges0400 as a dialog when focus is in
	 * either product field, then puts focus back; every other button goes to the toolbar's esegui
	 * with this form, the connection and progname.
	 */
	private class TBListener implements ActionListener {

		public void actionPerformed(ActionEvent event) {

			if (event.getSource() == baseform.getToolBar().btntb_progext) {
				if (getCompFocus() == txt_vett.get("codepro_iniz")) {
					MyClassLoader.execPrg(context, "ges0400", "", Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("codepro_fine")) {
					MyClassLoader.execPrg(context, "ges0400", "", Gest_Lancio.VISMODE_DLG);
				}
				// Focus returns to whatever component had it, even when neither product field had
				// focus and no program was opened.
				getCompFocus().requestFocusInWindow();
			} else {
				baseform.getToolBar().esegui(sez1100.this, conn, (JButton) event.getSource(), progname);
			}

		}
	}

	/**
	 * Needs initialize to have run, since it reads the buttons and fields from the maps. Each
	 * lookup button narrows its list with the other range fields through setta_filtri, which also
	 * overwrites WHERE as a side effect.
	 */
	public void settaeventi() {

		baseform.setDatiFocus(focusListener);

		btn_vett.get("dtcnfiniz").addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				txt_vett.get("dtcnfiniz").requestFocusInWindow();
				ListParams lp = new ListParams("anacap");
				ArrayList<String> sel_filters = new ArrayList<String>();
				// The start-date list is narrowed only by the end date, so it never offers dates
				// beyond the chosen end.
				sel_filters.add("dtcnffine");
				lp.WHERE = setta_filtri(sel_filters);
				lp.LISTNAME = "dtcnfiniz";
				lp.LARGCOLS = new Integer[] { 150 };
				lp.NAME_COLS = new String[] { "Data Confezionamento" };
				lp.DB_COLS = new String[] { "macmovcnf_datecnf" };
				// Grouping by date lists each packaging date once, newest first.
				lp.GROUPBY = " GROUP BY macmovcnf_datecnf";
				lp.ORDERBY = " ORDER BY macmovcnf_datecnf DESC";
				HashMap<String, String> valoresel = Macmovcnf.lista(conn, gl.applic, "Lista date di confezionamento", null, lp);
				if (valoresel.size() != 0) {
					// An empty selection or empty date leaves the field unchanged.
					if (!Globs.checkNullEmptyDate(valoresel.get("macmovcnf_datecnf"))) {
						txt_vett.get("dtcnfiniz").setMyText(valoresel.get("macmovcnf_datecnf"));
					}
				}
			}
		});
		btn_vett.get("dtcnffine").addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				txt_vett.get("dtcnffine").requestFocusInWindow();
				ListParams lp = new ListParams("anacap");
				ArrayList<String> sel_filters = new ArrayList<String>();
				// Mirror of the start-date list: the end-date list is narrowed by the start date.
				sel_filters.add("dtcnfiniz");
				lp.WHERE = setta_filtri(sel_filters);
				lp.LISTNAME = "dtcnffine";
				lp.LARGCOLS = new Integer[] { 150 };
				lp.NAME_COLS = new String[] { "Data Confezionamento" };
				lp.DB_COLS = new String[] { "macmovcnf_datecnf" };
				lp.GROUPBY = " GROUP BY macmovcnf_datecnf";
				lp.ORDERBY = " ORDER BY macmovcnf_datecnf DESC";
				HashMap<String, String> valoresel = Macmovcnf.lista(conn, gl.applic, "Lista date di confezionamento", null, lp);
				if (valoresel.size() != 0) {
					if (!Globs.checkNullEmptyDate(valoresel.get("macmovcnf_datecnf"))) {
						txt_vett.get("dtcnffine").setMyText(valoresel.get("macmovcnf_datecnf"));
					}
				}
			}
		});
		btn_vett.get("lotcnfiniz").addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				txt_vett.get("lotcnfiniz").requestFocusInWindow();
				ListParams lp = new ListParams("anacap");
				ArrayList<String> sel_filters = new ArrayList<String>();
				// The lot list is narrowed by both dates and by the opposite lot bound, and lists
				// each date and lot pair once.
				sel_filters.add("dtcnfiniz");
				sel_filters.add("dtcnffine");
				sel_filters.add("lotcnffine");
				lp.WHERE = setta_filtri(sel_filters);
				lp.LISTNAME = "lotcnfiniz";
				lp.LARGCOLS = new Integer[] { 150, 200 };
				lp.NAME_COLS = new String[] { "Data Confezionamento", "Lotto Confezionamento" };
				lp.DB_COLS = new String[] { "macmovcnf_datecnf", "macmovcnf_lotcnf" };
				lp.GROUPBY = " GROUP BY macmovcnf_datecnf,macmovcnf_lotcnf";
				lp.ORDERBY = " ORDER BY macmovcnf_datecnf DESC";
				HashMap<String, String> valoresel = Macmovcnf.lista(conn, gl.applic, "Lista Lotti di Confezionamento", null, lp);
				if (valoresel.size() != 0) {
					// Only a non-empty lot from the chosen row is copied into the field.
					if (!valoresel.get("macmovcnf_lotcnf").isEmpty()) {
						txt_vett.get("lotcnfiniz").setMyText(valoresel.get("macmovcnf_lotcnf"));
					}
				}
			}
		});
		btn_vett.get("lotcnffine").addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				txt_vett.get("lotcnffine").requestFocusInWindow();
				ListParams lp = new ListParams("anacap");
				ArrayList<String> sel_filters = new ArrayList<String>();
				sel_filters.add("dtcnfiniz");
				sel_filters.add("dtcnffine");
				sel_filters.add("lotcnfiniz");
				lp.WHERE = setta_filtri(sel_filters);
				lp.LISTNAME = "lotcnffine";
				lp.LARGCOLS = new Integer[] { 150, 200 };
				lp.NAME_COLS = new String[] { "Data Confezionamento", "Lotto Confezionamento" };
				lp.DB_COLS = new String[] { "macmovcnf_datecnf", "macmovcnf_lotcnf" };
				lp.GROUPBY = " GROUP BY macmovcnf_datecnf,macmovcnf_lotcnf";
				lp.ORDERBY = " ORDER BY macmovcnf_datecnf DESC";
				HashMap<String, String> valoresel = Macmovcnf.lista(conn, gl.applic, "Lista Lotti di Confezionamento", null, lp);
				if (valoresel.size() != 0) {
					if (!valoresel.get("macmovcnf_lotcnf").isEmpty()) {
						txt_vett.get("lotcnffine").setMyText(valoresel.get("macmovcnf_lotcnf"));
					}
				}
			}
		});

		// Binds each product lookup button to its code field and description label through Anapro.
		Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get("codepro_iniz"), txt_vett.get("codepro_iniz"), null, null, lbl_vett.get("codepro_iniz_des"));
		Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get("codepro_fine"), txt_vett.get("codepro_fine"), null, null, lbl_vett.get("codepro_fine_des"));

		Globs.gest_event(txt_vett.get("codepro_iniz"), btn_vett.get("codepro_iniz"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("codepro_fine"), btn_vett.get("codepro_fine"), baseform.getToolBar().btntb_progext);

	}

	/**
	 * focusGained does nothing; focusLost hands the component to settaText so that only the field
	 * just left is refreshed.
	 */
	class MyFocusListener implements FocusListener {

		public void focusGained(FocusEvent arg0) {
		}

		public void focusLost(FocusEvent arg0) {
			settaText(arg0.getComponent());

		}

	}

	/**
	 * Returns false only when validation or export setup fails. Otherwise it starts the worker and
	 * returns true at once, and the final outcome is reported later through export.end_doc in
	 * done.
	 */
	public Boolean stampa(final String destin) {

		if (!checkDati()) {
			return false;
		}

		export = new Print_Export(null, context, gl);
		// Loads the general print settings for the toolbar's layout code and the chosen
		// destination; settaFile then prepares the output file.
		if (!export.settaGenerali(baseform.getToolBar().coordi_code, gl.applic, destin)) {
			return false;
		}
		if (!export.settaFile()) {
			return false;
		}

		// Temporary 0 to 100 range; it is re-initialised with the real record count once the query
		// has run.
		baseform.progress.init(0, 100, 0, true);

		// Worker that runs the query and writes the output off the event thread, sharing export,
		// WHERE and baseform.progress with the enclosing form.
		class MyTask extends SwingWorker<Object, Object> {

			/**
			 * Kept as a field so that the cancel handler can cancel it and done can close it.
			 */
			private Statement st = null;
			private String query = Globs.DEF_STRING;
			/**
			 * Starts as RET_OK; the cancel handler switches it to RET_CANCEL, and it is returned
			 * when the loop finishes normally.
			 */
			private String ret = Globs.RET_OK;
			private String coordi_code;
			private String coordi_appl;
			/**
			 * CC_VALUES is cleared for every row, while CF_VALUES keeps running totals for the
			 * whole export.
			 */
			private MyHashMap CC_VALUES;
			private MyHashMap CF_VALUES;

			MyTask() {
				coordi_code = baseform.getToolBar().coordi_code;
				coordi_appl = gl.applic;
				CC_VALUES = new MyHashMap();
				CF_VALUES = new MyHashMap();
			}

			@Override
			protected String doInBackground() {

				try {
					// Called only to refresh WHERE; the returned fragment is ignored.
					setta_filtri(null);
					ArrayList<String> fixcols = new ArrayList<String>();
					// Rows are grouped by product, lot, customer or supplier code and evasion
					// document fields. The loop reads SUM(macmovcnf_numpezzi) and
					// SUM(macmovcnf_quantita) by label, so the layout's query must select those
					// aggregates.
					String groupby = "macmovcnf_codepro,macmovcnf_lotcnf,macmovcnf_cliforcode,macmovcnf_evas_doccode,macmovcnf_evas_docdate,macmovcnf_evas_docnum,macmovcnf_evas_docgroup";
					query = Coordi.getQuery(null, coordi_code, gl.applic, export.coordi_gg.getString("coordi_tablegen"), fixcols, null, WHERE, groupby, getOrderByCol());
					System.out.println(query);
					setMessage(1,"Esecuzione Query...");
					// A scrollable result set is needed because the code later jumps to last,
					// reads getRow and returns to first to count the records.
					st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					// The cancel button is shared across runs, so listeners left by earlier
					// exports are removed first.
					for (ActionListener act : baseform.progress.btn_annulla.getActionListeners()) {
						baseform.progress.btn_annulla.removeActionListener(act);
					}
					// A second click after cancelling is ignored. Otherwise the user must confirm
					// (the default answer is No), and the handler then removes itself, sets the
					// cancel flag and cancels the running statement.
					baseform.progress.btn_annulla.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (baseform.progress.isCancel()) {
								return;
							}
							Object[] opt = { "    Si    ", "    No    " };
							int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
							if (retmsg != JOptionPane.YES_OPTION) {
								return;
							}
							baseform.progress.btn_annulla.removeActionListener(this);
							baseform.progress.setCancel(true);
							try {
								st.cancel();
								ret = Globs.RET_CANCEL;
							} catch (SQLException e1) {
								Globs.gest_errore(null, e, true, false);
							}
						}
					});
					// The query runs on a helper thread while this worker waits on join, so
					// st.cancel from the cancel button can end a long query. On SQLException the
					// error is reported and rs_dati is not assigned.
					Thread t = new Thread(new Runnable() {
						public void run() {
							try {
								export.rs_dati = st.executeQuery(query);
							} catch (SQLException e) {
								Globs.gest_errore(context, e, true, true);
							}
						}
					});
					t.start();
					t.join();
					// Cancellation is checked before the result is inspected, so a cancelled query
					// returns RET_CANCEL rather than no data.
					if (baseform.progress.isCancel()) {
						return Globs.RET_CANCEL;
					}
					if (export.rs_dati == null) {
						return Globs.RET_NODATA;
					}
					// first() is false on an empty result, which is reported as no data.
					if (!export.rs_dati.first()) {
						return Globs.RET_NODATA;
					}

					// The layout records for this code are fetched in several groups. coordi_ff is
					// written once through scrivi_fissi, coordi_cc after every row, coordi_cr
					// after the last row and coordi_cf after the loop. Only coordi_cc is required.
					Database.chiudi(context, Coordi.findrecord(null, coordi_code, gl.applic, 2, false, 1, 8));
					ResultSet coordi_cc = Coordi.findrecord(null, coordi_code, gl.applic, 3, false, 1, 8);
					if (coordi_cc == null) {
						return Globs.RET_ERROR;
					}
					ResultSet coordi_cr = Coordi.findrecord(null, coordi_code, gl.applic, 4, false, 1, 8);
					ResultSet coordi_cf = Coordi.findrecord(null, coordi_code, gl.applic, 5, false, 1, 8);
					ResultSet coordi_ff = Coordi.findrecord(null, coordi_code, gl.applic, 1, false, 1, 8);
					setta_dati(coordi_ff);
					export.scrivi_fissi();

					export.rs_dati.last();
					// The row count drives the progress bar; with 200 rows the bar runs from 0 to
					// 200.
					int totrecords = export.rs_dati.getRow();

					baseform.progress.init(0, totrecords, 0, false);

					export.rs_dati.first();

					ResultSetMetaData rsmd = null;
					rsmd = export.rs_dati.getMetaData();

					// Each pass checks cancellation first, and on cancel closes the layout result
					// sets before returning.
					while (!export.rs_dati.isAfterLast()) {
						
						if (baseform.progress.isCancel()) {
							Database.chiudi(context, coordi_cc, coordi_cr, coordi_cf, coordi_ff);
							return Globs.RET_CANCEL;
						}

						baseform.progress.setval(export.rs_dati.getRow());
						// Integer percentage: at row 50 of 200, 50 * 100 / 200 gives "25 %";
						// fractions are truncated.
						setMessage(2,String.valueOf(export.rs_dati.getRow() * 100 / totrecords) + " %");
						setMessage(1,"Elaborazione Record " + export.rs_dati.getRow() + " di " + totrecords);

						CC_VALUES.clear();
						// Totals for pieces and quantity are added row by row for footer
						// parameters resolved in setta_dati.
						CF_VALUES.put("CF_NUMPEZZI", CF_VALUES.getDouble("CF_NUMPEZZI") + export.rs_dati.getDouble("SUM(macmovcnf_numpezzi)"));
						CF_VALUES.put("CF_QUANTITA", CF_VALUES.getDouble("CF_QUANTITA") + export.rs_dati.getDouble("SUM(macmovcnf_quantita)"));
						// Text output writes a CSV header once before the first row when expcolcsv
						// is set. HTML output writes one header row of column names and then one
						// escaped table row per record. Any other type fills coordi_cc for each
						// row.
						if (export.PRINTYPE.equalsIgnoreCase(Print_Export.EXP_TEXT)) {
							if (export.rs_dati.isFirst() && export.expcolcsv) {
								export.scriviriga_csv(true, rsmd);
							}
							export.scriviriga_csv(false, rsmd);
						} else if (export.PRINTYPE.equalsIgnoreCase(Print_Export.EXP_HTML)) {
							if (export.rs_dati.isFirst()) {
								export.linehtml.append("<tr>\n");
								for (int x = 1; x <= rsmd.getColumnCount(); x++) {
									if (rsmd.getColumnName(x) != null) {
										export.linehtml.append("<td>" + rsmd.getColumnName(x) + "</td>\n");
									} else {
										export.linehtml.append("<td></td>\n");
									}
								}
								export.linehtml.append("</tr>\n");
								export.linehtml.flush();
							}
							export.linehtml.append("<tr>\n");
							for (int x = 1; x <= rsmd.getColumnCount(); x++) {
								if (export.rs_dati.getString(x) != null) {
									export.linehtml.append("<td>" + Print_Export.html(export.rs_dati.getString(x)) + "</td>\n");
								} else {
									export.linehtml.append("<td></td>\n");
								}
							}
							export.linehtml.append("</tr>\n");
							export.linehtml.flush();
						} else {
							setta_dati(coordi_cc);
							export.scrivi_ciclici(coordi_cc);
							// The coordi_cr section is written only after the final row, and only
							// when those records exist.
							if (export.rs_dati.isLast() && coordi_cr != null) {
								setta_dati(coordi_cr);
								export.scrivi_ciclici(coordi_cr);
							}
						}
						export.rs_dati.next();
					}
					
					// The footer section is optional and is written once after all rows.
					if (coordi_cf != null) {
						setta_dati(coordi_cf);
						export.scrivi_ciclici(coordi_cf);
					}
					// lastpage is set before the second scrivi_fissi so the fixed part is written
					// as the closing page.
					export.lastpage = true;
					export.scrivi_fissi();
					Database.chiudi(context, coordi_cc, coordi_cr, coordi_cf, coordi_ff);
				} catch (SQLException e1) {
					Globs.gest_errore(context, e1, true, false);
					return Globs.RET_ERROR;
				} catch (IOException e) {
					Globs.gest_errore(context, e, true, false);
					return Globs.RET_ERROR;
				} catch (InterruptedException e) {
					Globs.gest_errore(context, e, true, false);
					return Globs.RET_CANCEL;
				}
				return ret;
			}

			/**
			 * Runs on the event thread after doInBackground. It passes the returned code to
			 * end_doc, maps an execution failure to RET_ERROR and cancellation or interruption to
			 * RET_CANCEL, and closes the statement last.
			 */
			protected void done() {

				baseform.progress.finish();
				try {
					export.end_doc((String) get());
				} catch (ExecutionException e1) {
					export.end_doc(Globs.RET_ERROR);
					Globs.gest_errore(context, e1, true, false);
				} catch (CancellationException e1) {
					export.end_doc(Globs.RET_CANCEL);
					Globs.gest_errore(context, e1, true, false);
				} catch (InterruptedException e1) {
					export.end_doc(Globs.RET_CANCEL);
					Globs.gest_errore(context, e1, true, false);
				}
				try {
					if (st != null) st.close();
				} catch (SQLException e) {
					Globs.gest_errore(context, e, true, false);
				}

			}

			/**
			 * Modes 0 to 2 set the matching message slot of the progress panel, mode 3 finishes
			 * it, and any other value is ignored.
			 */
			public void setMessage(int mode, String str) {
				switch (mode) {
				case 0:
					baseform.progress.setmex(0, str);
					break;
				case 1:
					baseform.progress.setmex(1, str);
					break;
				case 2:
					baseform.progress.setmex(2, str);
					break;
				case 3:
					baseform.progress.finish();
					break;
				}
			}

			/**
			 * Walks every record of a layout result set from the first row. Only coordi_object 1
			 * and 2 are handled. Object 2 takes named values from the form or the running maps,
			 * and object 1 reads the column named by coordi_param from the current data row.
			 * coordi_type 1 stores into export.vettdf, anything else into export.vettdc.
			 */
			public void setta_dati(ResultSet rs_coordi) {
				try {
					String param = "";
					String valore = "";
					rs_coordi.first();
					while (!rs_coordi.isAfterLast()) {
						if (rs_coordi.getInt("coordi_object") < 1 || rs_coordi.getInt("coordi_object") > 2) {
							rs_coordi.next();
							continue;
						}
						param = rs_coordi.getString("coordi_param");

						// An object-2 parameter matching no branch keeps Globs.DEF_STRING.
						valore = Globs.DEF_STRING;

						if (rs_coordi.getInt("coordi_object") == 2) {

							if (param.equalsIgnoreCase("DATAINIZ")) {
								valore = "";

							} else if (param.equalsIgnoreCase("DATAFINE")) {
								valore = "";

							} else if (param.equalsIgnoreCase("DTINGSTAINIZ")) {
								valore = "";

							} else if (param.equalsIgnoreCase("DTINGSTAFINE")) {
								valore = "";

							} else if (param.equalsIgnoreCase("FF_CNFINIZ")) {
								// Shows "code - description" for the start product, or the
								// Globs.STR_CAMPOINIZ placeholder when the field is empty.
								if (!txt_vett.get("codepro_iniz").getText().isEmpty()) {
									valore = txt_vett.get("codepro_iniz").getText() + " - " + lbl_vett.get("codepro_iniz_des").getText();
								} else {
									valore = Globs.STR_CAMPOINIZ;
								}

							} else if (param.equalsIgnoreCase("FF_CNFFINE")) {
								if (!txt_vett.get("codepro_fine").getText().isEmpty()) {
									valore = txt_vett.get("codepro_fine").getText() + " - " + lbl_vett.get("codepro_fine_des").getText();
								} else {
									valore = Globs.STR_CAMPOFINE;
								}

							} else if (param.equalsIgnoreCase("DTSEZINIZ")) {
								valore = txt_vett.get("dtcnfiniz").getText();

							} else if (param.equalsIgnoreCase("DTSEZFINE")) {
								valore = txt_vett.get("dtcnffine").getText();

							} else if (param.equalsIgnoreCase("LOTSEZINIZ")) {
								valore = txt_vett.get("lotcnfiniz").getText();

							} else if (param.equalsIgnoreCase("LOTSEZFINE")) {
								valore = txt_vett.get("lotcnffine").getText();

							} else if (param.equalsIgnoreCase("VETERINARIO")) {
								valore = "";

							} else if (param.equalsIgnoreCase("STABDISTR")) {
								valore = "";

							} else if (param.equalsIgnoreCase("RIGACORPOPROG")) {
								// Current data row number, counted from 1 by the result set.
								valore = String.valueOf(export.rs_dati.getRow());

							} else if (CC_VALUES.containsKey(param)) {
								valore = String.valueOf(CC_VALUES.get(param));

							} else if (CF_VALUES.containsKey(param)) {
								valore = String.valueOf(CF_VALUES.get(param));

							}

						} else {
							// Column values are converted through ConvColumnMac.convIntValues
							// before they reach the export maps.
							valore = ConvColumnMac.convIntValues(param, export.rs_dati.getString(param));
						}

						if (rs_coordi.getInt("coordi_type") == 1) {
							export.vettdf.put(param, valore);
						} else {
							export.vettdc.put(param, valore);
						}
						rs_coordi.next();
					}
				} catch (SQLException e1) {
					Globs.gest_errore(context, e1, true, false);
				}

			}
		}

		// execute is scheduled on the event thread through invokeLater, so stampa returns before
		// the worker starts.
		final MyTask taskprint = new MyTask();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				taskprint.execute();
			}
		});

		return true;
	}

	/**
	 * Creates the Lis_Form with the toolbar handler, then registers every widget in the maps under
	 * the keys that setta_filtri, settaeventi, settaText and setta_dati look up; renaming a key
	 * here breaks those lookups.
	 */
	public void initialize() {

		baseform = new Lis_Form(conn, progname, this, new TBListener(), gl);

		baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0, 10)));

		pnl_vett.put("pnl_daticnf", new MyPanel(baseform.panel_corpo, null, "Sezionamento"));
		pnl_vett.get("pnl_daticnf").setLayout(new BoxLayout(pnl_vett.get("pnl_daticnf"), BoxLayout.PAGE_AXIS));
		pnl_vett.put("codepro_iniz", new MyPanel(pnl_vett.get("pnl_daticnf"), new FlowLayout(FlowLayout.LEFT, 5, 2), null));
		lbl_vett.put("codepro_iniz", new MyLabel(pnl_vett.get("codepro_iniz"), 1, 22, "Dal codice Confezione", null, null));
		btn_vett.put("codepro_lis", new MyButton(pnl_vett.get("codepro_iniz"), 14, 14, "listmulti.png", null, "Selezione multipla", 0));
		// Sets up the multi-selection button over anapro under the name codepro_lis; setta_filtri
		// reads its filter with getFilterWhere.
		btn_vett.get("codepro_lis").setFilterQuery(conn, gl, null, "anapro", "codepro_lis");
		txt_vett.put("codepro_iniz", new MyTextField(pnl_vett.get("codepro_iniz"), 20, "W025", null));
		btn_vett.put("codepro_iniz", new MyButton(pnl_vett.get("codepro_iniz"), 0, 0, null, null, "Lista prodotti", 0));
		lbl_vett.put("codepro_iniz_des", new MyLabel(pnl_vett.get("codepro_iniz"), 1, 45, "", null, Globs.LBL_BORD_1));

		pnl_vett.put("codepro_fine", new MyPanel(pnl_vett.get("pnl_daticnf"), new FlowLayout(FlowLayout.LEFT, 5, 2), null));
		lbl_vett.put("codepro_fine", new MyLabel(pnl_vett.get("codepro_fine"), 1, 22, "Al codice Confezione", null, null));
		btn_vett.put("codepro_clr", new MyButton(pnl_vett.get("codepro_fine"), 14, 14, "clean.png", null, "Pulisci i filtri impostati", 0));
		txt_vett.put("codepro_fine", new MyTextField(pnl_vett.get("codepro_fine"), 20, "W025", null));
		btn_vett.put("codepro_fine", new MyButton(pnl_vett.get("codepro_fine"), 0, 0, null, null, "Lista prodotti", 0));
		lbl_vett.put("codepro_fine_des", new MyLabel(pnl_vett.get("codepro_fine"), 1, 45, "", null, Globs.LBL_BORD_1));
		
		// The clear button resets both product code fields.
		btn_vett.get("codepro_clr").setFilterClear(context, txt_vett.get("codepro_iniz"), txt_vett.get("codepro_fine"), null, null, null, null);
		
		pnl_vett.put("pnl_daticnf_1", new MyPanel(pnl_vett.get("pnl_daticnf"), null, null));
		// The date column and the lot column sit side by side on a horizontal BoxLayout, each
		// stacking its start and end rows vertically.
		pnl_vett.get("pnl_daticnf_1").setLayout(new BoxLayout(pnl_vett.get("pnl_daticnf_1"), BoxLayout.LINE_AXIS));
		pnl_vett.put("pnl_dtsez", new MyPanel(pnl_vett.get("pnl_daticnf_1"), null, null));
		pnl_vett.get("pnl_dtsez").setLayout(new BoxLayout(pnl_vett.get("pnl_dtsez"), BoxLayout.PAGE_AXIS));
		pnl_vett.put("dtcnfiniz", new MyPanel(pnl_vett.get("pnl_dtsez"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		lbl_vett.put("dtcnfiniz", new MyLabel(pnl_vett.get("dtcnfiniz"), 1, 25, "Dalla data Confezionamento", null, null));
		txt_vett.put("dtcnfiniz", new MyTextField(pnl_vett.get("dtcnfiniz"), 10, "date", null));
		btn_vett.put("dtcnfiniz", new MyButton(pnl_vett.get("dtcnfiniz"), 0, 0, null, null, "Lista Date di Confezionamento", 10));
		
		pnl_vett.put("dtcnffine", new MyPanel(pnl_vett.get("pnl_dtsez"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		lbl_vett.put("dtcnffine", new MyLabel(pnl_vett.get("dtcnffine"), 1, 25, "Alla data Confezionamento", null, null));
		txt_vett.put("dtcnffine", new MyTextField(pnl_vett.get("dtcnffine"), 10, "date", null));
		btn_vett.put("dtcnffine", new MyButton(pnl_vett.get("dtcnffine"), 0, 0, null, null, "Lista Date di Confezionamento", 10));
		pnl_vett.put("pnl_lotcnf", new MyPanel(pnl_vett.get("pnl_daticnf_1"), null, null));
		pnl_vett.get("pnl_lotcnf").setLayout(new BoxLayout(pnl_vett.get("pnl_lotcnf"), BoxLayout.PAGE_AXIS));
		pnl_vett.put("lotcnfiniz", new MyPanel(pnl_vett.get("pnl_lotcnf"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		lbl_vett.put("lotcnfiniz", new MyLabel(pnl_vett.get("lotcnfiniz"), 1, 20, "Dal Lotto di Confezionamento", Integer.valueOf(SwingConstants.RIGHT), null));
		txt_vett.put("lotcnfiniz", new MyTextField(pnl_vett.get("lotcnfiniz"), 21, "W020", null));
		btn_vett.put("lotcnfiniz", new MyButton(pnl_vett.get("lotcnfiniz"), 0, 0, null, null, "Lista Lotti di Confezionamento", 10));
		pnl_vett.put("lotcnffine", new MyPanel(pnl_vett.get("pnl_lotcnf"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		lbl_vett.put("lotcnffine", new MyLabel(pnl_vett.get("lotcnffine"), 1, 20, "Al Lotto di Confezionamento", Integer.valueOf(SwingConstants.RIGHT), null));
		txt_vett.put("lotcnffine", new MyTextField(pnl_vett.get("lotcnffine"), 21, "W020", null));
		btn_vett.put("lotcnffine", new MyButton(pnl_vett.get("lotcnffine"), 0, 0, null, null, "Lista Lotti di Confezionamento", 10));
		pnl_vett.put("stato_evas", new MyPanel(pnl_vett.get("pnl_daticnf"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		lbl_vett.put("stato_evas", new MyLabel(pnl_vett.get("stato_evas"), 1, 25, "Stato Evasione Confezioni", Integer.valueOf(SwingConstants.LEFT), null));
		// The order of the items fixes the indexes that setta_filtri tests for the evasion state.
		cmb_vett.put("stato_evas", new MyComboBox(pnl_vett.get("stato_evas"), 25, GlobsMac.MACMOVCNF_STATOEVAS_ITEMS, false));

	}

	/**
	 * Does nothing while the toolbar's exit button is disabled. Otherwise it disposes the
	 * enclosing dialog or removes the tab from Main.tabprog, releases the toolbar and the
	 * connection, and clears context and baseform.
	 */
	public void finalize() {

		if (!baseform.getToolBar().btntb_exit.isEnabled()) {
			return;
		}
		System.out.println("Uscita " + gl.applic);
		if (context.getTopLevelAncestor() instanceof JDialog) {
			((JDialog) context.getTopLevelAncestor()).dispose();
		} else {
			Main.tabprog.remove(context);
		}
		baseform.getToolBar().finalize();
		Globs.DB.disconnetti(conn, false);
		context = null;
		baseform = null;

	}

}
