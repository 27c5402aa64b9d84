/*
 * Runs one of three batch operations over fixed-asset records, chosen in a combo: computing yearly
 * amortization quotas into cespmov, posting not-yet-posted cespmov movements to the accounts
 * through Gest_Cont, or deleting the cespmov movements that match the filters. Every query reads
 * the shared WHERE string, which setta_filtri rebuilds from the range fields, the selection list
 * and the per-operation filters, so setta_filtri is called before each query. The Elabora button
 * runs the chosen operation in a SwingWorker in ACTION_CALC mode. stampa first runs
 * calcola_ammortamento in ACTION_PRINT mode into a temporary cespmov table on conn and then
 * streams a report through Print_Export. The list loader, the Elabora task and the print task all
 * use baseform.progress: each one swaps in its own cancel listener and polls isCancel while it
 * works.
 */
package program.cespiti;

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
import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map.Entry;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.SwingConstants;

import program.base.GlobsBase;
import program.contabilitue0.Gest_Cont;
import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Cespanagr;
import program.db.aziendali.Cespcatfisc;
import program.db.aziendali.Cespcoeffamm;
import program.db.aziendali.Cespgrpfisc;
import program.db.aziendali.Cespmov;
import program.db.aziendali.Coordi;
import program.db.generali.Lang;
import program.globs.Application;
import program.globs.ConvColumn;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.Lis_Form;
import program.globs.ListParams;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.Popup_ConfMulti;
import program.globs.anteprima.Print_Export;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTabbedPane;
import program.globs.componenti.MyTextField;
import program.globs.componenti.mytableinput.MyTableInput;
import program.globs.componenti.mytableinput.MyTableInputColumns;
import program.vari.Main;

/**
 * The form controls live in the string-keyed maps lbl_vett, txt_vett, cmb_vett, btn_vett, chk_vett
 * and pnl_vett, which initialize fills; any key read elsewhere in this class must match one put
 * there, or the lookup yields null.
 */
public class ces0680 extends Application {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed as the program name to Lis_Form, DatabaseActions and the toolbar's esegui, so it ties
	 * this form to its stored settings and actions.
	 */
	private String progname = "ces0680";

	/**
	 * Main company connection opened by the constructor; it stays null when the constructor stops
	 * early. The list loader, the report query and the inserts and commit of calcola_ammortamento
	 * all go through it.
	 */
	public Connection conn = null;
	private MyFocusListener focusListener = new MyFocusListener();
	/**
	 * Rebuilt on every setta_filtri call; it is either empty or a string that starts with "
	 * WHERE", so it can be appended directly after a table name.
	 */
	private String WHERE = null;
	/**
	 * WHERE value used for the last list load; init(false) reloads the list only when the current
	 * WHERE differs from it, ignoring case. Because it starts empty, the first visit to the list
	 * tab loads rows whenever WHERE is not empty.
	 */
	private String OLD_WHERE = "";
	/**
	 * Mode flags for the three operation methods: ACTION_PRINT fills a temporary cespmov table for
	 * the report, while ACTION_CALC writes real movements. contabilizza_cespiti and delete_cespmov
	 * do nothing in print mode.
	 */
	private static int ACTION_PRINT = 0;
	private static int ACTION_CALC = 1;

	/**
	 * Description labels beside the six range fields; settaText fills them, and setta_dati copies
	 * their text into the report through the CODE*_DES parameters.
	 */
	private MyLabel 			lbl_cespcatiniz_des = null;
	private MyLabel 			lbl_cespcatfine_des = null;
	private MyLabel 			lbl_cespcodeiniz_des = null;
	private MyLabel 			lbl_cespcodefine_des = null;
	private MyLabel 			lbl_cespdotaziniz_des = null;
	private MyLabel 			lbl_cespdotazfine_des = null;

	/**
	 * table shows the selection list, and table_model backs it with the rows in VETT;
	 * table_model_col is assigned inside the MyTableModel constructor, not here.
	 */
	private MyTableInput  table = null;
	private MyTableModel  table_model = null;
	private MyTableInputColumns table_model_col = null;

	/**
	 * Shows how many rows the last list load produced; the done method of addRows sets it.
	 */
	private MyLabel 			lbl_countlista = null;
	/**
	 * The combo index of these items, 0, 1 or 2, selects the branch in checkDati, setta_filtri,
	 * stampa, setta_dati and the Elabora task, so the order of the items is part of the logic.
	 */
	private String[] TIPOSTAMPA_ITEMS =     {"Calcolo quote ammortamento", "Contabilizzazione quote ammortamento", "Eliminazione quote ammortamento"};
	/**
	 * Only the selected index is used: it is passed to Gest_Cont.contabil_cespiti as the posting
	 * type.
	 */
	private String[] TYPECONT_ITEMS =   	  {"Prima nota e aggiornamento anagrafica cespiti", "Solo registrazione prima nota", "Solo aggiornamento anagrafica cespiti"};

	/**
	 * getOrderByCol maps index 0 to ordering by code and index 1 to ordering by description.
	 */
	private String[] ORDERBY_ITEMS = {"Codice cespite", "Descrizione cespite"};

	/**
	 * Created in initialize; settacampi returns at once while it is null, which is the case when
	 * the constructor stopped before initialize.
	 */
	public Lis_Form baseform = null;

	/**
	 * A new exporter is created on each stampa call and shared with that call's worker; done
	 * passes the task result to end_doc.
	 */
	private Print_Export export = null;

	//***************************************************************************
	// Seleziona o deseleziona tutte le righe della lista
	//***************************************************************************
	public void setAllDocs(boolean state) {
		// The checkbox is set here as well, so calls from init tick it too. The table is disabled
		// while everything is selected, because setta_filtri then ignores the row selection and
		// uses the range fields instead.
		chk_vett.get("allselect").setSelected(state);
		table.setEnabled(!chk_vett.get("allselect").isSelected());
		// With no rows, setRowSelectionInterval(0, -1) would throw, so the method stops once the
		// checkbox and the enabled state are updated.
		if (table.getRowCount() <= 0)
			return;
	  if (chk_vett.get("allselect").isSelected())
	  	table.setRowSelectionInterval(0,table.getRowCount()-1);
	  else
	  	table.clearSelection();
	}

	/**
	 * Opens the company database as root, then checks the company's fiscal asset group, and only
	 * then builds the form. If either step fails it returns early, leaving baseform null and, for
	 * a bad group, conn null.
	 */
	public ces0680(Gest_Lancio gl, String args) {
		conn = Globs.DB.connetti(Globs.DB.DBAZI_NAME, Database.DBUSER_ROOT,Database.DBPASS_ROOT, true);
	  if (conn == null) {
			Globs.mexbox(context, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// calcola_ammortamento looks up every coefficient by azienda_gruppocesp, so the code must
		// be non-empty and must exist in Cespgrpfisc; otherwise the connection is closed and the
		// form is not built.
		if (Globs.checkNullEmpty(Globs.AZIENDA.getString("azienda_gruppocesp")) == true) {
			Globs.mexbox(context, "Errore", "Codice gruppo fiscale cespiti in anagrafica azienda non valido!", JOptionPane.ERROR_MESSAGE);
			Globs.DB.disconnetti(conn, false);
			conn = null;
			return;
		}
		if (Cespgrpfisc.findrecord(conn, Globs.AZIENDA.getString("azienda_gruppocesp")) == null) {
			Globs.mexbox(context, "Errore", "Codice gruppo fiscale cespiti in anagrafica azienda non valido!", JOptionPane.ERROR_MESSAGE);
			Globs.DB.disconnetti(conn, false);
			conn = null;
			return;
		}

		// The order matters: initialize creates the controls and baseform, gc.setComponents
		// colours them, settaeventi attaches listeners that need both, and settaPredef fills
		// defaults into the existing fields.
		this.gl = gl;
		this.gc = new Gest_Color(gl.applic);

		initialize();

		gc.setComponents(this);

		settaeventi();

		settaPredef();
	}

 	/**
 	 * Fills default values for the whole management year of the company, then switches to the
 	 * no-print mode, which refreshes the enabled state and the descriptions.
 	 */
 	public void settaPredef() {
		// For management year Y the range defaults are Y-01-01 and Y-12-31; the calculation date
		// and the end date of the calculation range both take the year-end value.
		String docdateiniz = Globs.AZIENDA.getString("azienda_annogest")+"-01-01";
		String docdatefine = Globs.AZIENDA.getString("azienda_annogest")+"-12-31";
		// The current date, used only as the default posting date for the accounting operation.
		String docdatecurr = Globs.getCurrDateTime(Globs.DATE_VIS, Globs.TYPE_DATE, true);

		txt_vett.get("datecalc").setMyText(docdatefine);
		// Period index 0 shows the years field, and months 0 to 11 cover the whole year; the years
		// default of 1 computes one year per asset.
		cmb_vett.get("periodocalc").setSelectedIndex(0);
		txt_vett.get("annicalc").setMyText("1");
		cmb_vett.get("meseinizcalc").setSelectedIndex(0);
		cmb_vett.get("mesefinecalc").setSelectedIndex(11);
		txt_vett.get("dateinizcalc").setMyText(docdateiniz);
		txt_vett.get("datefinecalc").setMyText(docdatefine);
		// Only visible fields receive defaults; setta_filtri likewise skips hidden fields, so a
		// hidden field never takes part in a filter.
		if (txt_vett.get("datecont").isVisible() == true)
			txt_vett.get("datecont").setMyText(docdatecurr);
		if (txt_vett.get("condateiniz").isVisible() == true)
			txt_vett.get("condateiniz").setMyText(docdateiniz);
		if (txt_vett.get("condatefine").isVisible() == true)
			txt_vett.get("condatefine").setMyText(docdatefine);
		if (txt_vett.get("deldateiniz").isVisible() == true)
			txt_vett.get("deldateiniz").setMyText(docdateiniz);
		if (txt_vett.get("deldatefine").isVisible() == true)
			txt_vett.get("deldatefine").setMyText(docdatefine);

		// Passes every control map to Gest_Lancio with OPT_NULL, then settacampi applies
		// MODE_NOPRINT.
		gl.setKeysData(Gest_Lancio.OPT_NULL,lbl_vett,txt_vett,txa_vett,btn_vett,cmb_vett,chk_vett,rad_vett,pnl_vett);
		settacampi(Globs.MODE_NOPRINT, true);
	}

 	//setta la colonna di ordinamento
 	public String getOrderByCol() {
 		// Both orders start with the fiscal category, which the category break in stampa relies
 		// on, and both end with cespmov_dtoper. An index other than 0 or 1 returns
 		// Globs.DEF_STRING.
 		String col = Globs.DEF_STRING;
	  if (cmb_vett.get("printorder").getSelectedIndex() == 0)
	  	col = "cespanagr_codecatfisc"+" ASC,"+"cespanagr_codecespite"+" ASC,"+"cespanagr_codedotaz"+" ASC,"+"cespmov_dtoper"+" ASC";
	  else if (cmb_vett.get("printorder").getSelectedIndex() == 1)
	  	col = "cespanagr_codecatfisc"+" ASC,"+"cespanagr_desccespite"+" ASC,"+"cespanagr_descdotaz"+" ASC,"+"cespmov_dtoper"+" ASC";
	  return col;
	}

	//*****************************************************************************************
	// SETTA LO STATO DEI CAMPI
	//*****************************************************************************************
	public void settaStato() {
	  // Enables or disables every label, text field, button and combo according to
	  // baseform.stato_dati; checkboxes are not in these loops, and setKeysData with OPT_STATE
	  // then receives all the maps.
	  for (Entry<String,MyLabel> entry : lbl_vett.entrySet())
			entry.getValue().setEnabled(baseform.stato_dati);
	  for (Entry<String, MyTextField> entry : txt_vett.entrySet())
			entry.getValue().setEnabled(baseform.stato_dati);
	  for (Entry<String,MyButton> entry : btn_vett.entrySet())
			entry.getValue().setEnabled(baseform.stato_dati);
	  for (Entry<String,MyComboBox> entry : cmb_vett.entrySet())
			entry.getValue().setEnabled(baseform.stato_dati);
		gl.setKeysData(Gest_Lancio.OPT_STATE,lbl_vett,txt_vett,txa_vett,btn_vett,cmb_vett,chk_vett,rad_vett,pnl_vett);
	}

	/**
	 * Clears the four cespite and dotazione descriptions first, so a stale description disappears
	 * once the range no longer points to a single category. The category descriptions are looked
	 * up again when comp is null, or when comp is that field and its text has changed.
	 */
	public void settaText(Component comp) {
		lbl_cespcodeiniz_des.setText(Globs.STR_CAMPOINIZ);
		lbl_cespcodefine_des.setText(Globs.STR_CAMPOFINE);
		lbl_cespdotaziniz_des.setText(Globs.STR_CAMPOINIZ);
		lbl_cespdotazfine_des.setText(Globs.STR_CAMPOFINE);
	  if (comp == null || (comp.equals(txt_vett.get("cespcatiniz")) && txt_vett.get("cespcatiniz").isTextChanged() == true))
	  	Cespcatfisc.findrecord_obj(conn, txt_vett.get("cespcatiniz"), lbl_cespcatiniz_des, Globs.STR_CAMPOINIZ);
		if (comp == null || (comp.equals(txt_vett.get("cespcatfine")) && txt_vett.get("cespcatfine").isTextChanged() == true))
			Cespcatfisc.findrecord_obj(conn, txt_vett.get("cespcatfine"), lbl_cespcatfine_des, Globs.STR_CAMPOFINE);

	  // A cespite lookup needs one category: both category fields must be non-empty and equal
	  // ignoring case, so "a" and "A" pass and the lookup uses cespcatiniz. Otherwise the cespite
	  // labels keep the placeholder text.
	  if (txt_vett.get("cespcatiniz").getText().isEmpty() == true || txt_vett.get("cespcatfine").getText().isEmpty() == true
	  	|| txt_vett.get("cespcatiniz").getText().equalsIgnoreCase(txt_vett.get("cespcatfine").getText()) == false) {
	  	return;
	  }
	  Cespanagr.findrecord_obj(conn, txt_vett.get("cespcatiniz"), txt_vett.get("cespcodeiniz"), null, 0, lbl_cespcodeiniz_des, Globs.STR_CAMPOINIZ);
	  Cespanagr.findrecord_obj(conn, txt_vett.get("cespcatiniz"), txt_vett.get("cespcodefine"), null, 0, lbl_cespcodefine_des, Globs.STR_CAMPOFINE);

	  // The dotazione descriptions need one cespite as well: both code fields must be non-empty
	  // and equal ignoring case, and both lookups use cespcodeiniz as the parent code.
	  if (txt_vett.get("cespcodeiniz").getText().isEmpty() == true || txt_vett.get("cespcodefine").getText().isEmpty() == true
	  	|| txt_vett.get("cespcodeiniz").getText().equalsIgnoreCase(txt_vett.get("cespcodefine").getText()) == false) {
	  	return;
	  }
	  Cespanagr.findrecord_obj(conn, txt_vett.get("cespcatiniz"), txt_vett.get("cespcodeiniz"), txt_vett.get("cespdotaziniz"), 1, lbl_cespdotaziniz_des, Globs.STR_CAMPOINIZ);
	  Cespanagr.findrecord_obj(conn, txt_vett.get("cespcatiniz"), txt_vett.get("cespcodeiniz"), txt_vett.get("cespdotazfine"), 1, lbl_cespdotazfine_des, Globs.STR_CAMPOFINE);
	}

	//*****************************************************************************************
	// setta il titolo del Tab e lo stato di abilitazione dei pulsanti a seconda del modo
	//*****************************************************************************************
	public void settacampi(int openmode, boolean settaval) {
		// Sets the open mode through baseform. When setOpenMode returns false, only the enabled
		// state is refreshed; when it returns true, the descriptions are recomputed as well.
		if (baseform == null)
			return;
		boolean ret = baseform.setOpenMode(openmode, settaval);
		if (ret != true) {
			settaStato();
			return;
		}
		settaStato();
		settaText(null);
	}

	//*****************************************************************************************
	// check chiavi
	//*****************************************************************************************
	public Boolean checkChiavi() {
		// There are no key fields to validate on this form, so the check always passes.
		return true;
	}
	//*****************************************************************************************
	// check dati
	//*****************************************************************************************
	public Boolean checkDati() {
	  // Validation depends on the operation. Calculation needs a calculation date plus checks tied
	  // to the period type. Posting checks the year of the posting date. Deletion has no checks
	  // here.
	  if (cmb_vett.get("tipostampa").getSelectedIndex() == 0) {
		  if (Globs.checkNullEmptyDate(txt_vett.get("datecalc").getDateDB())) {
			  Globs.mexbox(context, "Attenzione", "Data operazione obbligatoria!", JOptionPane.WARNING_MESSAGE);
			  baseform.setFocus(txt_vett.get("datecalc"));
			  return false;
		  }
	  	// Period index 0 (years) needs nothing more; index 1 requires the start month to be no
	  	// later than the end month, and index 2 requires both dates.
	  	if (cmb_vett.get("periodocalc").getSelectedIndex() == 0) {
	  	}
	  	else if (cmb_vett.get("periodocalc").getSelectedIndex() == 1) {
		    if (cmb_vett.get("meseinizcalc").getSelectedIndex() > cmb_vett.get("mesefinecalc").getSelectedIndex()) {
			  	Globs.mexbox(context, "Attenzione", "Il mese iniziale non può essere maggiore al mese finale!", JOptionPane.WARNING_MESSAGE);
			  	baseform.setFocus(cmb_vett.get("meseinizcalc"));
			  	return false;
		    }
	  	}
	  	else if (cmb_vett.get("periodocalc").getSelectedIndex() == 2) {
		  	if (Globs.checkNullEmptyDate(txt_vett.get("dateinizcalc").getDateDB())) {
			  	Globs.mexbox(context, "Attenzione", "Data inizio calcolo obbligatoria!", JOptionPane.WARNING_MESSAGE);
			  	baseform.setFocus(txt_vett.get("dateinizcalc"));
			  	return false;
		  	}
		  	if (Globs.checkNullEmptyDate(txt_vett.get("datefinecalc").getDateDB())) {
			  	Globs.mexbox(context, "Attenzione", "Data fine calcolo obbligatoria!", JOptionPane.WARNING_MESSAGE);
			  	baseform.setFocus(txt_vett.get("datefinecalc"));
			  	return false;
		  	}
	  		// The years are compared as text from getCampoData. With a calculation date in year Y,
	  		// a range that starts in Y-1 and ends in Y is rejected.
	  		String annocalc = Globs.getCampoData(Calendar.YEAR, txt_vett.get("datecalc").getDateDB());
		  	if (Globs.getCampoData(Calendar.YEAR, txt_vett.get("dateinizcalc").getDateDB()).equalsIgnoreCase(annocalc) == false
		      || Globs.getCampoData(Calendar.YEAR, txt_vett.get("datefinecalc").getDateDB()).equalsIgnoreCase(annocalc) == false) {
			  	Globs.mexbox(context, "Attenzione", "Data inizio e fine calcolo devono essere nello stesso anno della data operazione!", JOptionPane.WARNING_MESSAGE);
			  	baseform.setFocus(txt_vett.get("dateinizcalc"));
			  	return false;
		    }
	  	}
	  }
	  else if (cmb_vett.get("tipostampa").getSelectedIndex() == 1) {
	  	// These checks run only when the posting year differs from the management year. Parameter
	  	// value 1 asks for confirmation, value 2 refuses, and any other value goes on to the upper
	  	// limit below.
	  	if (Globs.getCampoData(Calendar.YEAR, txt_vett.get("datecont").getDateDB()).equals(Globs.AZIENDA.getString("azienda_annogest")) == false) {
	    	if (Globs.PARAMAZI != null && Globs.PARAMAZI.getInt("paramazi_blocannocont").equals(1)) {
			    Object[] opt = {"    Si    ", "    No    "};
			    int retmsg = Globs.optbox(context, "Attenzione", "L'anno di inserimento è diverso dall'anno di gestione, Continuare comunque?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
					if (retmsg != 0) {
					  txt_vett.get("datecont").requestFocusInWindow();
				    return false;
					}
		  	}
			  else if (Globs.PARAMAZI != null && Globs.PARAMAZI.getInt("paramazi_blocannocont").equals(2)) {
			    txt_vett.get("datecont").requestFocusInWindow();
	  			Globs.mexbox(context, "Attenzione", "Non è consentito l'inserimento di registrazioni contabili con l'anno diverso dall'anno di gestione in anagrafica azienda!", JOptionPane.WARNING_MESSAGE);
			    return false;
			  }
			  // Even after confirmation, a posting year more than one past the management year Y
			  // is refused: Y+1 passes and Y+2 fails.
			  int annoreg = Globs.chartoint(Globs.getCampoData(Calendar.YEAR, txt_vett.get("datecont").getDateDB()));
			  int annoges = Globs.chartoint(Globs.AZIENDA.getString("azienda_annogest"));
			  if (annoreg > (annoges + 1)) {
	  			Globs.mexbox(context, "Attenzione", "Non è consentita la registrazione di operazioni nell'anno specificato! ("+String.valueOf(annoreg)+")"
	        																	+"\n\nPer effettuare la registrazione è necessario modificare l'anno di gestione in anagrafica azienda.", JOptionPane.ERROR_MESSAGE);
				  return false;
			  }
	    }
	  }
		return true;
	}

  //setta where per query
	public String setta_filtri(ArrayList<String> sel_filters) {
		// Clauses are first joined with an "@AND" placeholder; at the end the first one becomes
		// WHERE and the rest become AND. ret_filters gathers only the clauses whose field key is
		// in sel_filters. Every call in this class passes null, so it builds WHERE and returns an
		// empty string.
		String tmp_where = "";
		String ret_filters = "";
		WHERE = "";

	  // All three operations take the asset filter below: either the rows picked in the list or
	  // the code ranges.
	  if (cmb_vett.get("tipostampa").getSelectedIndex() == 0 || cmb_vett.get("tipostampa").getSelectedIndex() == 1 || cmb_vett.get("tipostampa").getSelectedIndex() == 2) {
	  	// Each selected row gives a group (category AND code AND dotazione). For two rows the text
	  	// " @AND g1 @AND g2" gets ")" appended, becomes " OR g1 OR g2)" after replaceAll, and
	  	// becomes " @AND ( g1 OR g2)" after replaceFirst.
	  	if (chk_vett.get("allselect").isSelected() == false) {
				tmp_where = Globs.DEF_STRING;
	  		int[] rowsel = table.getSelectedRows();
	  		MyHashMap row = null;
	  		for (int x = 0; x < rowsel.length; ++x) {
	  			row = table_model.VETT.get(rowsel[x]);
	  			if (row != null)	{
		  	    tmp_where += " @AND "
	  	                + "cespanagr_codecatfisc" + " = '" + sqlLiteral(row.getString("cespanagr_codecatfisc")) + "'"
		  	            + " AND "
	  	                + "cespanagr_codecespite" + " = '" + sqlLiteral(row.getString("cespanagr_codecespite")) + "'"
		  	            + " AND "
	  	                + "cespanagr_codedotaz" + " = '" + sqlLiteral(row.getString("cespanagr_codedotaz")) + "'";
	  			}
	  		}
	    	// With no row selected, a single condition on an empty category code is added, so the
	    	// parentheses still hold a condition and the query is not left unfiltered.
	    	if (tmp_where.isEmpty() == true)
  				tmp_where = " @AND cespanagr_codecatfisc" + " = ''";

  			tmp_where = tmp_where.concat(")");
				tmp_where = tmp_where.replaceAll("@AND", "OR");
				tmp_where = tmp_where.replaceFirst("OR", "@AND (");
				WHERE += tmp_where;
	  	}
	  	else {
		  	// The range bounds are inclusive text comparisons, >= for the start field and <= for
		  	// the end field; a field that is empty or hidden adds no bound.
		  	if (txt_vett.get("cespcatiniz").isVisible() == true && txt_vett.get("cespcatiniz").getText().isEmpty() == false) {
			  	tmp_where = " @AND cespanagr_codecatfisc >= '" + sqlLiteral(txt_vett.get("cespcatiniz").getText()) + "'";
			  	WHERE = WHERE.concat(tmp_where);
			  	if (sel_filters != null && sel_filters.contains("cespcatiniz") == true)
			  		ret_filters = ret_filters.concat(tmp_where);
			  }
		  	if (txt_vett.get("cespcatfine").isVisible() == true && txt_vett.get("cespcatfine").getText().isEmpty() == false) {
			  	tmp_where = " @AND cespanagr_codecatfisc <= '" + sqlLiteral(txt_vett.get("cespcatfine").getText()) + "'";
			  	WHERE = WHERE.concat(tmp_where);
			  	if (sel_filters != null && sel_filters.contains("cespcatfine") == true)
			  		ret_filters = ret_filters.concat(tmp_where);
		  	}
		  	if (txt_vett.get("cespcodeiniz").isVisible() == true && txt_vett.get("cespcodeiniz").getText().isEmpty() == false) {
			  	tmp_where = " @AND cespanagr_codecespite >= '" + sqlLiteral(txt_vett.get("cespcodeiniz").getText()) + "'";
			  	WHERE = WHERE.concat(tmp_where);
			  	if (sel_filters != null && sel_filters.contains("cespcodeiniz") == true)
			  		ret_filters = ret_filters.concat(tmp_where);
			  }
		  	if (txt_vett.get("cespcodefine").isVisible() == true && txt_vett.get("cespcodefine").getText().isEmpty() == false) {
			  	tmp_where = " @AND cespanagr_codecespite <= '" + sqlLiteral(txt_vett.get("cespcodefine").getText()) + "'";
			  	WHERE = WHERE.concat(tmp_where);
			  	if (sel_filters != null && sel_filters.contains("cespcodefine") == true)
			  		ret_filters = ret_filters.concat(tmp_where);
		  	}
		  	if (txt_vett.get("cespdotaziniz").isVisible() == true && txt_vett.get("cespdotaziniz").getText().isEmpty() == false) {
			  	tmp_where = " @AND cespanagr_codedotaz >= '" + sqlLiteral(txt_vett.get("cespdotaziniz").getText()) + "'";
			  	WHERE = WHERE.concat(tmp_where);
			  	if (sel_filters != null && sel_filters.contains("cespdotaziniz") == true)
			  		ret_filters = ret_filters.concat(tmp_where);
			  }
		  	if (txt_vett.get("cespdotazfine").isVisible() == true && txt_vett.get("cespdotazfine").getText().isEmpty() == false) {
			  	tmp_where = " @AND cespanagr_codedotaz <= '" + sqlLiteral(txt_vett.get("cespdotazfine").getText()) + "'";
			  	WHERE = WHERE.concat(tmp_where);
			  	if (sel_filters != null && sel_filters.contains("cespdotazfine") == true)
			  		ret_filters = ret_filters.concat(tmp_where);
		  	}
	  	}

	  	// The posting operation filters on movement dates and on the movement type. The contypemov
	  	// index is used as the cespmov_typemov value directly, because that combo has no "all"
	  	// entry.
	  	if (cmb_vett.get("tipostampa").getSelectedIndex() == 1) {
		  	if (txt_vett.get("condateiniz").isVisible() == true && txt_vett.get("condateiniz").getText().isEmpty() == false) {
			  	tmp_where = " @AND cespmov_dtoper >= '" + sqlLiteral(txt_vett.get("condateiniz").getDateDB()) + "'";
			  	WHERE = WHERE.concat(tmp_where);
			  	if (sel_filters != null && sel_filters.contains("condateiniz") == true)
			  		ret_filters = ret_filters.concat(tmp_where);
	  		}

		  	if (txt_vett.get("condatefine").isVisible() == true && txt_vett.get("condatefine").getText().isEmpty() == false) {
			  	tmp_where = " @AND cespmov_dtoper <= '" + sqlLiteral(txt_vett.get("condatefine").getDateDB()) + "'";
			  	WHERE = WHERE.concat(tmp_where);
			  	if (sel_filters != null && sel_filters.contains("condatefine") == true)
			  		ret_filters = ret_filters.concat(tmp_where);
	  		}

		  	if (cmb_vett.get("contypemov").isVisible() == true) {
				  tmp_where = " @AND cespmov_typemov"+" = "+cmb_vett.get("contypemov").getSelectedIndex();
				  WHERE = WHERE.concat(tmp_where);
				  if (sel_filters != null && sel_filters.contains("contypemov") == true)
				    ret_filters = ret_filters.concat(tmp_where);
		  	}
	  	}
	  	else if (cmb_vett.get("tipostampa").getSelectedIndex() == 2) {
		  	// The deletion filters use index minus one, because index 0 means no filter:
		  	// deltypeamm index 2 gives cespmov_typeamm = 1.
		  	if (txt_vett.get("deldateiniz").isVisible() == true && txt_vett.get("deldateiniz").getText().isEmpty() == false) {
			  	tmp_where = " @AND cespmov_dtoper >= '" + sqlLiteral(txt_vett.get("deldateiniz").getDateDB()) + "'";
			  	WHERE = WHERE.concat(tmp_where);
			  	if (sel_filters != null && sel_filters.contains("deldateiniz") == true)
			  		ret_filters = ret_filters.concat(tmp_where);
	  		}
		  	if (txt_vett.get("deldatefine").isVisible() == true && txt_vett.get("deldatefine").getText().isEmpty() == false) {
			  	tmp_where = " @AND cespmov_dtoper <= '" + sqlLiteral(txt_vett.get("deldatefine").getDateDB()) + "'";
			  	WHERE = WHERE.concat(tmp_where);
			  	if (sel_filters != null && sel_filters.contains("deldatefine") == true)
			  		ret_filters = ret_filters.concat(tmp_where);
	  		}
		  	if (cmb_vett.get("deltypeamm").isVisible() == true && cmb_vett.get("deltypeamm").getSelectedIndex() > 0) {
				  tmp_where = " @AND cespmov_typeamm"+" = "+(cmb_vett.get("deltypeamm").getSelectedIndex()-1);
				  WHERE = WHERE.concat(tmp_where);
				  if (sel_filters != null && sel_filters.contains("deltypeamm") == true)
				    ret_filters = ret_filters.concat(tmp_where);
		  	}
		  	if (cmb_vett.get("deltypemov").isVisible() == true && cmb_vett.get("deltypemov").getSelectedIndex() > 0) {
				  tmp_where = " @AND cespmov_typemov"+" = "+(cmb_vett.get("deltypemov").getSelectedIndex()-1);
				  WHERE = WHERE.concat(tmp_where);
				  if (sel_filters != null && sel_filters.contains("deltypemov") == true)
				    ret_filters = ret_filters.concat(tmp_where);
		  	}
		  	// Index 1 keeps movements whose cespmov_regconcaus equals Globs.DEF_STRING, and index
		  	// 2 keeps those with any other value.
		  	if (cmb_vett.get("delcontabil").isVisible() == true && cmb_vett.get("delcontabil").getSelectedIndex() > 0) {
		  		if (cmb_vett.get("delcontabil").getSelectedIndex() == 1)
		  			tmp_where = " @AND cespmov_regconcaus = '"+Globs.DEF_STRING+"'";
		  		else if (cmb_vett.get("delcontabil").getSelectedIndex() == 2)
		  			tmp_where = " @AND cespmov_regconcaus <> '"+Globs.DEF_STRING+"'";
				  WHERE = WHERE.concat(tmp_where);
				  if (sel_filters != null && sel_filters.contains("delcontabil") == true)
				    ret_filters = ret_filters.concat(tmp_where);
		  	}
		  	// Index 1 keeps movements with cespmov_aggcespite 0, and index 2 those with 1.
		  	if (cmb_vett.get("delagganagr").isVisible() == true && cmb_vett.get("delagganagr").getSelectedIndex() > 0) {
		  		if (cmb_vett.get("delagganagr").getSelectedIndex() == 1)
		  			tmp_where = " @AND cespmov_aggcespite = "+0;
		  		else if (cmb_vett.get("delagganagr").getSelectedIndex() == 2)
		  			tmp_where = " @AND cespmov_aggcespite = "+1;
				  WHERE = WHERE.concat(tmp_where);
				  if (sel_filters != null && sel_filters.contains("delagganagr") == true)
				    ret_filters = ret_filters.concat(tmp_where);
		  	}
	  	}

	  }

	  // For the calculation, an asset is kept when its cespanagr_venfattdt is the default date or
	  // falls after the calculation date, so assets whose date is on or before it are left out.
	  if (cmb_vett.get("tipostampa").getSelectedIndex() == 0) {
	  	WHERE = WHERE.concat(" @AND ("+"cespanagr_venfattdt"+" = '"+Globs.DEF_DATE+"'"+" OR "+"cespanagr_venfattdt"+" > '"+sqlLiteral(txt_vett.get("datecalc").getDateDB())+"')");
	  }
	  else if (cmb_vett.get("tipostampa").getSelectedIndex() == 1) {
	  	// Posting always keeps only the movements whose cespmov_regconcaus still equals
	  	// Globs.DEF_STRING, whatever the other filters say.
	  	WHERE = WHERE.concat(" @AND cespmov_regconcaus = '"+Globs.DEF_STRING+"'");
	  }

 		// Each fixkeys entry maps a column to a list of [operator, value] pairs, and each pair
 		// adds "column operator 'value'". Only the value goes through sqlLiteral; the key and the
 		// operator are inserted as they are.
 		if (gl.fixkeys != null) {
  		for (Entry<String, Object> entry : gl.fixkeys.entrySet()) {
				@SuppressWarnings("unchecked")
				ArrayList<String[]> tmp_vett = (ArrayList<String[]>)entry.getValue();
				for (int x = 0; x < tmp_vett.size(); ++x) {
					WHERE = WHERE.concat(" @AND " + entry.getKey() + " " + tmp_vett.get(x)[Gest_Lancio.PAR_OPER] + " '" + sqlLiteral(tmp_vett.get(x)[Gest_Lancio.PAR_VALUE]) + "'");
				}
  		}
  	}

		// Resolves the placeholders; a WHERE with no clauses stays an empty string.
		WHERE = WHERE.replaceFirst("@AND", "WHERE");
		WHERE = WHERE.replaceAll("@AND", "AND");
		ret_filters = ret_filters.replaceFirst("@AND", "WHERE");
		ret_filters = ret_filters.replaceAll("@AND", "AND");
		return ret_filters;
	}

	//raddoppia apici e barre rovesciate di un valore inserito fra apici nella query
	private static String sqlLiteral(String value) {
		// Doubles each backslash and each quote, so a'b\c becomes a''b\\c inside the quotes. A
		// null input returns null, which string concatenation then writes as the text null.
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Handles toolbar clicks. The external-program button (F7) opens the category manager ges0650
	 * for the category fields and ges0665 for the cespite and dotazione fields, then gives focus
	 * back; every other button goes to the toolbar's esegui.
	 */
	private class TBListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			// tasto F7: apre la gestione collegata al campo che ha il focus
			if (event.getSource() == baseform.getToolBar().btntb_progext) {
				if (getCompFocus() == txt_vett.get("cespcatiniz")) {
						MyClassLoader.execPrg(context, "ges0650", "", Gest_Lancio.VISMODE_DLG);
				}
				else if (getCompFocus() == txt_vett.get("cespcatfine")) {
						MyClassLoader.execPrg(context, "ges0650", "", Gest_Lancio.VISMODE_DLG);
	      }
				else if (getCompFocus() == txt_vett.get("cespcodeiniz")) {
					MyClassLoader.execPrg(context, "ges0665", "", Gest_Lancio.VISMODE_DLG);
	      }
				else if (getCompFocus() == txt_vett.get("cespcodefine")) {
					 MyClassLoader.execPrg(context, "ges0665", "", Gest_Lancio.VISMODE_DLG);
	      }
				else if (getCompFocus() == txt_vett.get("cespdotaziniz")) {
					 MyClassLoader.execPrg(context, "ges0665", "", Gest_Lancio.VISMODE_DLG);
	      }
				else if (getCompFocus() == txt_vett.get("cespdotazfine")) {
					 MyClassLoader.execPrg(context, "ges0665", "", Gest_Lancio.VISMODE_DLG);
	      }
				getCompFocus().requestFocusInWindow();
			}
			else
				baseform.getToolBar().esegui(context, conn, (JButton)event.getSource(), progname);
		}
	}

	/**
	 * Wires the focus, tab, checkbox, period, lookup and Elabora events. It is called once from
	 * the constructor, after initialize has built the controls it reads.
	 */
	public void settaeventi() {
		baseform.setDatiFocus(focusListener);

  	if (baseform.tabbedpane != null) {
	    baseform.tabbedpane.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
        	// Tab 1 is the selection list; opening it calls init(false), which reloads only when
        	// the filters have changed since the last load.
        	if (baseform.tabbedpane.getSelectedIndex() == 0) {
        	}
        	else if (baseform.tabbedpane.getSelectedIndex() == 1) {
        		table_model.init(false);
        	}
        }
      });
  	}

	  chk_vett.get("allselect").addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ces0680.this.setAllDocs(chk_vett.get("allselect").isSelected());
      }
    });

		// Shows only the inputs for the chosen period: index 0 years, 1 month range, 2 date range.
		// calcola_ammortamento reads annicalc whatever the period choice.
		cmb_vett.get("periodocalc").addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      	if (cmb_vett.get("periodocalc").getSelectedIndex() == 0) {
			  	lbl_vett.get("annicalc").setVisible(true);
			  	txt_vett.get("annicalc").setVisible(true);
			  	lbl_vett.get("meseinizcalc").setVisible(false);
			  	cmb_vett.get("meseinizcalc").setVisible(false);
			  	lbl_vett.get("mesefinecalc").setVisible(false);
			  	cmb_vett.get("mesefinecalc").setVisible(false);
			  	lbl_vett.get("dateinizcalc").setVisible(false);
			  	txt_vett.get("dateinizcalc").setVisible(false);
			  	lbl_vett.get("datefinecalc").setVisible(false);
			  	txt_vett.get("datefinecalc").setVisible(false);
      	}
      	else if (cmb_vett.get("periodocalc").getSelectedIndex() == 1) {
			  	lbl_vett.get("annicalc").setVisible(false);
			  	txt_vett.get("annicalc").setVisible(false);
			  	lbl_vett.get("meseinizcalc").setVisible(true);
			  	cmb_vett.get("meseinizcalc").setVisible(true);
			  	lbl_vett.get("mesefinecalc").setVisible(true);
			  	cmb_vett.get("mesefinecalc").setVisible(true);
			  	lbl_vett.get("dateinizcalc").setVisible(false);
			  	txt_vett.get("dateinizcalc").setVisible(false);
			  	lbl_vett.get("datefinecalc").setVisible(false);
			  	txt_vett.get("datefinecalc").setVisible(false);
      	}
      	else if (cmb_vett.get("periodocalc").getSelectedIndex() == 2) {
			  	lbl_vett.get("annicalc").setVisible(false);
			  	txt_vett.get("annicalc").setVisible(false);
			  	lbl_vett.get("meseinizcalc").setVisible(false);
			  	cmb_vett.get("meseinizcalc").setVisible(false);
			  	lbl_vett.get("mesefinecalc").setVisible(false);
			  	cmb_vett.get("mesefinecalc").setVisible(false);
			  	lbl_vett.get("dateinizcalc").setVisible(true);
			  	txt_vett.get("dateinizcalc").setVisible(true);
			  	lbl_vett.get("datefinecalc").setVisible(true);
			  	txt_vett.get("datefinecalc").setVisible(true);
      	}
      }
    });

  	// Binds each lookup button to its field and to the matching partner field. For the Cespanagr
  	// bindings the first number picks code (0) or dotazione (1) and the second picks start (0) or
  	// end (1), in line with the kinds used in settaText.
  	Cespcatfisc.btnrecord_obj(conn, gl.applic, btn_vett.get("cespcatiniz"), txt_vett.get("cespcatiniz"), txt_vett.get("cespcatfine"), 0, lbl_vett.get("cespcatiniz"));
  	Cespcatfisc.btnrecord_obj(conn, gl.applic, btn_vett.get("cespcatfine"), txt_vett.get("cespcatfine"), txt_vett.get("cespcatiniz"), 1, lbl_vett.get("cespcatfine"));
    Cespanagr.btnrecord_obj(conn, gl.applic, btn_vett.get("cespcodeiniz"), txt_vett.get("cespcatiniz"), txt_vett.get("cespcatfine"), txt_vett.get("cespcodeiniz"), txt_vett.get("cespcodefine"), 0, 0, lbl_cespcodeiniz_des);
    Cespanagr.btnrecord_obj(conn, gl.applic, btn_vett.get("cespcodefine"), txt_vett.get("cespcatiniz"), txt_vett.get("cespcatfine"), txt_vett.get("cespcodefine"), txt_vett.get("cespcodeiniz"), 0, 1, lbl_cespcodefine_des);
    Cespanagr.btnrecord_obj(conn, gl.applic, btn_vett.get("cespdotaziniz"), txt_vett.get("cespcatiniz"), txt_vett.get("cespcatfine"), txt_vett.get("cespcodeiniz"), txt_vett.get("cespcodefine"), 0, 0, lbl_cespcodeiniz_des);
    Cespanagr.btnrecord_obj(conn, gl.applic, btn_vett.get("cespdotaziniz"), txt_vett.get("cespcatiniz"), txt_vett.get("cespcatfine"), txt_vett.get("cespdotaziniz"), txt_vett.get("cespdotazfine"), 1, 0, lbl_cespdotaziniz_des);
    Cespanagr.btnrecord_obj(conn, gl.applic, btn_vett.get("cespdotazfine"), txt_vett.get("cespcatiniz"), txt_vett.get("cespcatfine"), txt_vett.get("cespdotazfine"), txt_vett.get("cespdotaziniz"), 1, 1, lbl_cespdotazfine_des);

  	// Runs the selected operation. It requires insert, modify and delete rights all at once, then
  	// valid data, then the confirmation of Popup_ConfMulti; only then does the worker start.
  	btn_vett.get("elabora").addActionListener(new ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent event) {
  	  	if (gl.inserimento == false || gl.modifica == false || gl.cancellazione == false) {
  	  	  Globs.mexbox(context, "Accesso Negato", "L'utente non è autorizzato ad eseguire questa operazione.", JOptionPane.WARNING_MESSAGE);
  	  	  return;
  	  	}

  			if (checkDati() == false)
  				return;

  			if (Popup_ConfMulti.showDialog(conn, gl.applic, null) == false)
  				return;

  			//eseguo task separato per rendere fruibile la progress bar
  			baseform.progress.init(0, 100, 0, true);

			  //task separato per l'elaborazione
			  class MyTask extends SwingWorker<Object, Object> {
	      	/**
	      	 * Set to RET_CANCEL by the cancel listener below.
	      	 */
	      	private String ret = Globs.RET_OK;
	        private Connection conn_uff = null;
	      	public MyTask() {
	      		// A separate connection, opened when the task is built on the event thread and
	      		// closed in done, whatever the outcome.
	      		conn_uff = Globs.DB.connetti(Database.DBAZI, true);
	      	}

					@Override
					protected String doInBackground() {
				    // Removes whatever cancel listener an earlier task left on the shared button,
				    // so a click reaches only this task.
				    try {
				    	//disabilito temporaneamente il vecchio listener attuale
						  for (ActionListener act: baseform.progress.btn_annulla.getActionListeners())
					    	baseform.progress.btn_annulla.removeActionListener(act);

				    	//aggiungo listener per l'annullamento
					    baseform.progress.btn_annulla.addActionListener(new ActionListener() {
		            public void actionPerformed(ActionEvent e) {
		            	// A repeated click during cancellation is ignored. After confirmation the
		            	// listener removes itself and raises the cancel flag, which the loops of
		            	// the operation methods poll through isCancel.
		            	if (baseform.progress.isCancel())
		            		return;

			    	    Object[] opt = {"    Si    ", "    No    "};
								int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
								if (retmsg != 0)
				          return;
	                //rimuovo il listener
	                baseform.progress.btn_annulla.removeActionListener(this);

		              //setto a true la variabile che mi indica l'annullamento in corso
		              baseform.progress.setCancel(true);

		              ret = Globs.RET_CANCEL;
		            }
				    	});

				      String ret = Globs.RET_OK;

				      // Each operation method returns RET_OK at once unless the combo selects it,
				      // so only the chosen method does any work.
				      if (cmb_vett.get("tipostampa").getSelectedIndex() == 0)
				      	ret = calcola_ammortamento(conn_uff, ACTION_CALC);
				      else if (cmb_vett.get("tipostampa").getSelectedIndex() == 1)
				      	ret = contabilizza_cespiti(conn_uff, ACTION_CALC);
				      else if (cmb_vett.get("tipostampa").getSelectedIndex() == 2)
				      	ret = delete_cespmov(conn_uff, ACTION_CALC);

			    		if (ret.equals(Globs.RET_OK) == false) {
			    			return ret;
			    		}
				    }
				    catch (SQLException e) {
				      // An SQLException from an operation is reported here and turns into
				      // RET_ERROR.
				      Globs.gest_errore(context, e, true, true);
				      return Globs.RET_ERROR;
				    }

					  return ret;
					}

					//Al termine della Task
					@Override
					protected void done() {
						// Closes the progress display and the extra connection before reading the
						// result; only RET_OK shows the completion message, and any other result
						// shows nothing here.
						baseform.progress.finish();
						try {
							Globs.DB.disconnetti(conn_uff, false);
							String ret = (String) get();		//ottengo il valore di ritorno
							if (ret.equals(Globs.RET_OK)) {
					    	Globs.mexbox(context, "Informazione", "Elaborazione terminata correttamente!", JOptionPane.INFORMATION_MESSAGE);
							}
						}
						catch (ExecutionException e) {
							Globs.gest_errore(context, e, true, false);
						}
						catch (CancellationException e) {
							Globs.gest_errore(context, e, true, false);
						}
						catch (InterruptedException e) {
							Globs.gest_errore(context, e, true, false);
						}
					}
				}

				final MyTask taskprint = new MyTask();

			  // The worker is started through invokeLater, after the listener that scheduled it
			  // has returned.
			  SwingUtilities.invokeLater(new Runnable() {
	        public void run() {
				  	taskprint.execute();
	        }
				});
      }
    });


	  //assegno l'ascoltatore ai campi con lista di ricerca
		Globs.gest_event(txt_vett.get("cespcatiniz"), btn_vett.get("cespcatiniz"), baseform.getToolBar().btntb_progext);
		// Binds each range field to its lookup button and to the toolbar's external-program
		// button, which TBListener then routes by focused field.
		Globs.gest_event(txt_vett.get("cespcatfine"), btn_vett.get("cespcatfine"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("cespcodeiniz"), btn_vett.get("cespcodeiniz"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("cespcodefine"), btn_vett.get("cespcodefine"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("cespdotaziniz"), btn_vett.get("cespdotaziniz"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("cespdotazfine"), btn_vett.get("cespdotazfine"), baseform.getToolBar().btntb_progext);
	}

	//aggiorna le descrizioni dei campi alla perdita del focus
	class MyFocusListener implements FocusListener {
		public void focusGained(FocusEvent event) {
		}

		public void focusLost(FocusEvent event) {
			// Passes the field that lost focus, so settaText refreshes only the descriptions tied
			// to that field.
			settaText(event.getComponent());
		}
	}

 	//esegue la stampa
	public Boolean stampa(String destin) {

	  // The report runs only after the same validation as Elabora. It returns false when the
	  // exporter cannot set its general data or its output file; otherwise it returns true as soon
	  // as the worker is scheduled, and the final status goes to end_doc in done.
	  if (checkDati() == false)
	  	return false;

	  export = new Print_Export(null, context, gl);

	  if (export.settaGenerali(baseform.getToolBar().coordi_code, gl.applic, destin) == false) {
	  	return false;
	  }

	  if (export.settaFile() == false)
	  	return false;

		//eseguo task separato per rendere fruibile la progress bar
		baseform.progress.init(0, 100, 0, true);

	  //task separato per la stampa su DB
	  class MyTask extends SwingWorker<Object, Object> {
	    /**
	     * Created on conn, not on conn_uff: the ACTION_PRINT calculation creates its temporary
	     * cespmov table on conn, and a temporary table is visible only to the connection that
	     * created it.
	     */
	    private Statement st = null;
	    private String query = Globs.DEF_STRING;
	    private String ret = Globs.RET_OK;

	    private ArrayList<String> fixcols = null;
	    private String coordi_code;
	    private String coordi_appl;
	    private Connection conn_uff;

	    /**
	     * One coordinate layout per report section: 1 fixed data, 2 category header, 3 cespite
	     * detail, 4 category summary, 5 final footer, as the findrecord calls below load them.
	     */
	    private ResultSet coordi_ff;		//dati fissi
	    private ResultSet coordi_ct;	  //dati categoria
	    private ResultSet coordi_cc;	  //dati dettaglio cespiti
	    private ResultSet coordi_cr;	  //dati riepilogo per categoria
	    private ResultSet coordi_cf;	  //dati piede finale

	    /**
	     * Template variables for the category header; they are reset to the default for every row
	     * and have no other assignment.
	     */
	    private String CT_VAR_1 = Globs.DEF_STRING;
	    private String CT_VAR_2 = Globs.DEF_STRING;
	    private String CT_VAR_3 = Globs.DEF_STRING;

	    /**
	     * Built for each row as "code - description", or "code / dotazione - dotazione
	     * description" when a dotazione code is present.
	     */
	    private String CC_DESCESDOT = Globs.DEF_STRING;	 //descrizione cespite/dotazione
	    private Double CC_GIACATT = Globs.DEF_DOUBLE;	 //giacenza attuale
	    /**
	     * Running total of cespmov_impoquota for the current category; scrivi_riepil resets it
	     * after writing each category summary.
	     */
	    private Double CR_IMPOQUOTA = Globs.DEF_DOUBLE;

		  /**
		   * Captures the layout code and the application name on the calling thread and opens
		   * conn_uff, which done closes.
		   */
		  public MyTask() {
	      coordi_code = baseform.getToolBar().coordi_code;
	      coordi_appl = gl.applic;
	      conn_uff = Globs.DB.connetti(Database.DBAZI, true);
	      coordi_ff = null;
	      coordi_ct = null;
	      coordi_cc = null;
	      coordi_cr = null;
	      coordi_cf = null;
	    }

			@Override
			protected String doInBackground() {
		    try {
		    	// Refreshes WHERE for the report query; calcola_ammortamento rebuilds it again
		    	// from the same fields before its own query.
		    	setta_filtri(null);

	        // Forward-only and read-only are what allow a streaming fetch, so a large report is
	        // not loaded into memory at once.
	        st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	        //fattore che determina il batch di lettura (MySQL = Integer.MIN_VALUE)
	        st.setFetchSize(1); // MariaDB: 1 = streaming (Integer.MIN_VALUE is refused)

		    	//disabilito temporaneamente il vecchio listener attuale
				  for (ActionListener act: baseform.progress.btn_annulla.getActionListeners())
			    	baseform.progress.btn_annulla.removeActionListener(act);

		    	//aggiungo listener per l'annullamento
			    baseform.progress.btn_annulla.addActionListener(new ActionListener() {
	          // On top of the shared cancel handling, this listener calls st.cancel(), so a
	          // long-running report query is aborted on the server.
	          public void actionPerformed(ActionEvent e) {
	          	if (baseform.progress.isCancel())
	          		return;

		    	    Object[] opt = {"    Si    ", "    No    "};
							int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
							if (retmsg != 0)
			          return;
                //rimuovo il listener
                baseform.progress.btn_annulla.removeActionListener(this);

	              //setto a true la variabile che mi indica l'annullamento in corso
	              baseform.progress.setCancel(true);

	              try {
        	        //cancello qualsiasi esecuzione di query in corso
		            	st.cancel();
		              ret = Globs.RET_CANCEL;
	              }
	              catch (SQLException e1) {
		              Globs.gest_errore(context, e, true, false);
	              }
	            }
			    });

	        // Fills the temporary cespmov table before the report query reads it; a result other
	        // than RET_OK ends the print with that result. For the posting and deletion choices
	        // the call returns RET_OK without writing anything.
	        String ret = calcola_ammortamento(conn_uff, ACTION_PRINT);
	        if (ret.equals(Globs.RET_OK) == false) {
	        	return ret;
	        }

	        // colonne fisse
	        fixcols = new ArrayList<String>();
	        // "*" asks Coordi.getQuery to select every column, so setta_dati can read any
	        // parameter name as a column.
	        fixcols.add("*");

	        String orderby = getOrderByCol();

	        String groupby = Globs.DEF_STRING;

	        // For the calculation report no totcount column is requested, so progress has no known
	        // total; the other two operations read it from the first row.
	        boolean abil_totcount = true;
					if (cmb_vett.get("tipostampa").getSelectedIndex()== 0) {
						abil_totcount = false;
					}

	        // Coordi.getQuery builds the report SQL from the layout's source table, the shared
	        // WHERE and the chosen order.
	        query = Coordi.getQuery(null, coordi_code, gl.applic, export.coordi_gg.getString("coordi_tablegen"), fixcols, null, WHERE, groupby, orderby, abil_totcount);
	        System.out.println(query);

	        // esegue query anagrafica
	        setMessage(1, "Esecuzione Query...");

	        //esecuzione del thread separato per gestire l'annullamento della
	        //query attraverso la proprietà cancel
	        Thread t = new Thread(new Runnable() {
	          public void run() {
					    try {
					    	export.rs_dati = st.executeQuery(query);
					    }
					    catch (SQLException e) {
		            Globs.gest_errore(context, e, true, true);
					    }
	          }
	        });
	        // The query runs on its own thread and the worker waits on join. A cancel aborts
	        // executeQuery with an SQLException, which is reported, and the isCancel check that
	        // follows returns RET_CANCEL.
	        t.start();
	        t.join();

	        //controllo preliminare
	        if (baseform.progress.isCancel() == true)
	        	return Globs.RET_CANCEL;

	        // rs_dati stays null when executeQuery failed, and the report then ends as no data.
	        if (export.rs_dati == null)
	        	return Globs.RET_NODATA;

	        // Moves to the first row, so totcount and the fixed data can be read before the loop;
	        // the loop itself advances with next at the end of each pass and stops on isAfterLast.
	        if (export.rs_dati.next() == false)
	        	return Globs.RET_NODATA;

			    // Loads every section layout up front; a null layout just skips its section inside
			    // the loop.
			    coordi_ct = Coordi.findrecord(null, coordi_code, gl.applic, 2, false, 1, 8);
			    coordi_cc = Coordi.findrecord(null, coordi_code, gl.applic, 3, false, 1, 8);
			    coordi_cr = Coordi.findrecord(null, coordi_code, gl.applic, 4, false, 1, 8);
			    coordi_cf = Coordi.findrecord(null, coordi_code, gl.applic, 5, false, 1, 8);

			    //setta dati fissi
			    coordi_ff = Coordi.findrecord(null, coordi_code, gl.applic, 1, false, 1, 8);

			    // The fixed data is taken from the first data row and the header is written before
			    // any detail.
			    setta_dati(coordi_ff);
			    export.scrivi_fissi();

					// With no total, progress is initialized to 0 and the percentage branch below
					// is skipped.
					if (cmb_vett.get("tipostampa").getSelectedIndex() == 0) {
	          export.tot_row = 0;
	          baseform.progress.init(0, export.tot_row, 0, true);
					}
					else if (cmb_vett.get("tipostampa").getSelectedIndex() == 1 || cmb_vett.get("tipostampa").getSelectedIndex() == 2) {
	          export.tot_row = export.rs_dati.getInt("totcount");
	          baseform.progress.init(0, export.tot_row, 0, false);
					}

	        ResultSetMetaData rsmd = export.rs_dati.getMetaData();

	        String save_ct = Globs.DEF_STRING;
	        String curr_ct = Globs.DEF_STRING;

	        while (export.rs_dati.isAfterLast() == false) {
	          if (baseform.progress.isCancel() == true)
	          	return Globs.RET_CANCEL;

	          // cur_row counts from 1. With 25 of 200 rows done, the integer division 25*100/200
	          // shows 12 %.
	          export.cur_row++;
	          String strdoc = "Cespite: "+export.rs_dati.getString("cespanagr_codecatfisc")+" - "+export.rs_dati.getString("cespanagr_codecespite")+" - "+export.rs_dati.getString("cespanagr_desccespite");
	          if (export.rs_dati.getString("cespanagr_descdotaz").isEmpty() == false)
		          strdoc = strdoc.concat(" / "+export.rs_dati.getString("cespanagr_codedotaz")+" - "+export.rs_dati.getString("cespanagr_descdotaz"));

	          baseform.progress.setval(export.cur_row);
	          if (export.tot_row > 0) {
				      setMessage(2, String.valueOf((export.cur_row*100)/export.tot_row)+" %");
				      setMessage(1, "Elaborazione Record "+export.cur_row+" di "+export.tot_row);
	          }
	          else {
				      setMessage(2, "Attendere...");
				      setMessage(1, "Elaborazione "+strdoc);
	          }

	          CC_DESCESDOT = export.rs_dati.getString("cespanagr_codecespite")+" - "+export.rs_dati.getString("cespanagr_desccespite");
	          if (export.rs_dati.getString("cespanagr_codedotaz").isEmpty() == false)
	          	CC_DESCESDOT = export.rs_dati.getString("cespanagr_codecespite")+" / "+export.rs_dati.getString("cespanagr_codedotaz")+" - "+export.rs_dati.getString("cespanagr_descdotaz");

	          // Text output writes CSV lines with an optional header on the first row; HTML writes
	          // a header row from the metadata, then every column escaped by Print_Export.html;
	          // any other type goes through the layout sections.
	          if (export.PRINTYPE.equalsIgnoreCase(Print_Export.EXP_TEXT)) {
	            if (export.cur_row == 1 && export.expcolcsv == true) {
	              /* scrive nastro intestazione colonne */
	              export.scriviriga_csv(true,rsmd);
	            }
	            export.scriviriga_csv(false, rsmd);
	          }
	          else if (export.PRINTYPE.equalsIgnoreCase(Print_Export.EXP_HTML)) {
	            if (export.cur_row == 1) {
	              export.linehtml.append("<tr>\n");
	              for (int x=1; x <= rsmd.getColumnCount(); ++x) {
	                if (rsmd.getColumnName(x) != null)
	                  export.linehtml.append("<td>" + rsmd.getColumnName(x) + "</td>\n");
	                else
	                  export.linehtml.append("<td></td>\n");
	              }
	              export.linehtml.append("</tr>\n");
	              export.linehtml.flush();
	            }
	            export.linehtml.append("<tr>\n");
	            for (int x=1; x <= rsmd.getColumnCount(); ++x) {
	              if (export.rs_dati.getString(x) != null)
	                export.linehtml.append("<td>" + Print_Export.html(export.rs_dati.getString(x)) + "</td>\n");
	              else
	                export.linehtml.append("<td></td>\n");
	            }
	            export.linehtml.append("</tr>\n");
	            export.linehtml.flush();
	          }
	          else {
	            CT_VAR_1 = Globs.DEF_STRING;
	            CT_VAR_2 = Globs.DEF_STRING;
	          	CT_VAR_3 = Globs.DEF_STRING;

						// A category break happens on the first row or whenever the category
						// changes. Rows A, A, B write header A, two details, summary A with both
						// quotas added, then header B; this works only because the order begins
						// with the category.
						curr_ct = export.rs_dati.getString("cespanagr_codecatfisc");
	          	if ((export.cur_row== 1 && save_ct.isEmpty()== true) || save_ct.equals(curr_ct) == false) {
	            	save_ct = curr_ct;
	            	if (export.cur_row > 1)
		            	scrivi_riepil();
	            	if (coordi_ct != null) {
			                setta_dati(coordi_ct);
			                export.scrivi_ciclici(coordi_ct);
		                }
		            }

		            //aggiorna i totali
		            CR_IMPOQUOTA += export.rs_dati.getDouble("cespmov_impoquota");

		            if (coordi_cc != null) {
		                setta_dati(coordi_cc);
		                export.scrivi_ciclici(coordi_cc);
		            }
	          }

	          // Advances at the end of the pass, because the first row was already fetched before
	          // the loop.
	          export.rs_dati.next();
	        }

	        // After the last row, the summary of the final category and then the final footer are
	        // written.
	        if (coordi_cr != null) {
	            setta_dati(coordi_cr);
	            export.scrivi_ciclici(coordi_cr);
	        }

	        if (coordi_cf != null) {
	            setta_dati(coordi_cf);
	            export.scrivi_ciclici(coordi_cf);
	        }

	        /* scrive footer */
	        export.lastpage = true;
	        // lastpage is set first, so this call writes the closing part of the document.
	        export.scrivi_fissi();
		    }
		    catch (SQLException e) {
	        Globs.gest_errore(context, e, true, true);
	        return Globs.RET_ERROR;
		    }
		    catch (IOException e) {
			    Globs.gest_errore(context, e, true, true);
			    return Globs.RET_ERROR;
		    }
		    catch (InterruptedException e) {
			    // An interrupt while waiting for the query thread counts as a cancellation.
			    Globs.gest_errore(context, e, true, false);
			    return Globs.RET_CANCEL;
		    }

	  	  return ret;
			}

			//Al termine della Task
			@Override
			protected void done() {
				// Closes the extra connection, the result set and the statement before passing the
				// outcome to end_doc; each kind of exception maps to RET_ERROR or RET_CANCEL.
				baseform.progress.finish();
				try {
	        Globs.DB.disconnetti(conn_uff, false);
	        if (export.rs_dati != null)
	        	export.rs_dati.close();
	        if (st != null)
		        st.close();
					String ret = (String) get();	//ottengo il valore di ritorno
					export.end_doc(ret);
				}
				catch (ExecutionException e) {
					export.end_doc(Globs.RET_ERROR);
					Globs.gest_errore(context, e, true, false);
				}
				catch (CancellationException e) {
					export.end_doc(Globs.RET_CANCEL);
					Globs.gest_errore(context, e, true, false);
				}
				catch (InterruptedException e) {
					export.end_doc(Globs.RET_CANCEL);
					Globs.gest_errore(context, e, true, false);
				}
				catch (SQLException e) {
					export.end_doc(Globs.RET_ERROR);
					Globs.gest_errore(context, e, true, false);
				}
			}

		  /**
		   * Writes the summary for the category just finished and resets its total, so the next
		   * category starts from zero.
		   */
		  private void scrivi_riepil() {
	        if (coordi_cr != null) {
	            setta_dati(coordi_cr);
	            export.scrivi_ciclici(coordi_cr);
	        }
	        CR_IMPOQUOTA = Globs.DEF_DOUBLE;
	    }

	    // popola variabili dati (a seconda della riga di coordinate browsata)
	    public void setta_dati(ResultSet rs_coordi) {
		    // Walks every coordinate row from the start, which needs a scrollable result set.
		    // Object type 2 is a computed value chosen by parameter name, type 1 is a column of
		    // the current data row, and any other type is skipped.
		    try {
		    	String param = "";
		    	rs_coordi.first();
		    	while (rs_coordi.isAfterLast() == false) {
	          String valore = "";
	          if (rs_coordi.getInt("coordi_object") < 1 || rs_coordi.getInt("coordi_object") > 2) {
	          	rs_coordi.next();
	          	continue;
	          }
	          param = rs_coordi.getString("coordi_param");     //colonna db
		        if (rs_coordi.getInt("coordi_object") == 2) {
		            // DATAINIZ and DATAFINE depend on the operation: for the calculation the start
		            // is the calculation date and the end is Globs.DEF_STRING; the other two use
		            // their own date ranges.
		            if (param.equalsIgnoreCase("DATAINIZ")) {
		          	  if (cmb_vett.get("tipostampa").getSelectedIndex() == 0)
		          	  	valore = txt_vett.get("datecalc").getText();
		          	  else if (cmb_vett.get("tipostampa").getSelectedIndex() == 1)
		    		        valore = txt_vett.get("condateiniz").getText();
		          	  else if (cmb_vett.get("tipostampa").getSelectedIndex() == 2)
		    		        valore = txt_vett.get("deldateiniz").getText();
		            }
		            else if (param.equalsIgnoreCase("DATAFINE")) {
		          	  if (cmb_vett.get("tipostampa").getSelectedIndex() == 0)
		          	  	valore = Globs.DEF_STRING;
		          	  else if (cmb_vett.get("tipostampa").getSelectedIndex() == 1)
		    		        valore = txt_vett.get("condatefine").getText();
		          	  else if (cmb_vett.get("tipostampa").getSelectedIndex() == 2)
		    		        valore = txt_vett.get("deldatefine").getText();
		            }
		            else if (param.equalsIgnoreCase("CODE1_INIZ_DES"))
		                valore = lbl_cespcatiniz_des.getText();
		            else if (param.equalsIgnoreCase("CODE1_FINE_DES"))
		                valore = lbl_cespcatfine_des.getText();
		            else if (param.equalsIgnoreCase("CODE2_INIZ_DES"))
		                valore = lbl_cespcodeiniz_des.getText();
		            else if (param.equalsIgnoreCase("CODE2_FINE_DES"))
		                valore = lbl_cespcodefine_des.getText();
		            else if (param.equalsIgnoreCase("CODE3_INIZ_DES"))
		                valore = lbl_cespdotaziniz_des.getText();
		            else if (param.equalsIgnoreCase("CODE3_FINE_DES"))
		                valore = lbl_cespdotazfine_des.getText();
		            else if (param.equalsIgnoreCase("CT_VAR_1"))
		                valore = CT_VAR_1;
		            else if (param.equalsIgnoreCase("CT_VAR_2"))
		                valore = CT_VAR_2;
		            else if (param.equalsIgnoreCase("CT_VAR_3"))
		                valore = CT_VAR_3;
		            else if (param.equalsIgnoreCase("RIGACORPOPROG"))
		                valore = String.valueOf(export.cur_row);
		            else if (param.equalsIgnoreCase("CC_DESCESDOT"))
		                valore = CC_DESCESDOT;
		            else if (param.equalsIgnoreCase("CC_GIACATT"))
		                valore = CC_GIACATT.toString();
		            else if (param.equalsIgnoreCase("CR_IMPOQUOTA"))
		                valore = CR_IMPOQUOTA.toString();
		        }
		        else {
		          // The parameter is used as a column name of the current data row. A name that
		          // the query does not return throws SQLException, which ends this pass over the
		          // layout and is reported below.
		          valore = ConvColumn.convIntValues(param,export.rs_dati.getString(param));
		        }
	          // Type 1 values go to the fixed map vettdf and all others to the cyclic map vettdc
	          // of the exporter.
	          if (rs_coordi.getInt("coordi_type") == 1)
	              export.vettdf.put(param, valore);
	          else
	              export.vettdc.put(param, valore);
  	        rs_coordi.next();
		    	}
		    }
		    catch (SQLException e) {
	      	Globs.gest_errore(context, e, true, false);
		    }
	    }

	    /* scrive messaggi */
	    public void setMessage(int mode, String str) {
	    	// Modes 0 to 2 set one of the progress message lines, mode 3 closes the progress
	    	// display, and any other mode does nothing.
	    	switch (mode) {
	        case (0): baseform.progress.setmex(0, str);
	        				break;
	        case (1): baseform.progress.setmex(1, str);
	        				break;
	        case (2): baseform.progress.setmex(2, str);
	        				break;
	        case (3): baseform.progress.finish();
	        				break;
	    	}
	    }
		}

		final MyTask taskprint = new MyTask();

	  SwingUtilities.invokeLater(new Runnable() {
      public void run() {
		  	taskprint.execute();
      }
		});

	  return true;
	}

	//******************************************************************************
	// Calcola le quote di ammortamento
	//******************************************************************************
	private String calcola_ammortamento(Connection conn_uff, int action) throws SQLException {

		// Only the calculation choice does any work here; for the other choices the method returns
		// RET_OK, and stampa relies on that to print the other operations.
		if (cmb_vett.get("tipostampa").getSelectedIndex() != 0)
			return Globs.RET_OK;

	  baseform.progress.setmex(1, "Calcolo quote di ammortamento...");
	  baseform.progress.setmex(2, "Attendere...");

    // For amortization types 1 to 3, the year of the calculation date is checked against the limit
    // the message states; a calculation date in 2008 returns RET_ERROR before anything is written.
    if (cmb_vett.get("typeamm").getSelectedIndex() == 1 || cmb_vett.get("typeamm").getSelectedIndex() == 2 || cmb_vett.get("typeamm").getSelectedIndex() == 3) {
    	//calcolo anno per controllo alert operazione
  		int annocalc = Globs.chartoint(Globs.getCampoData(Calendar.YEAR, txt_vett.get("datecalc").getDateDB()));
  		if (annocalc > 2007) {
    		Globs.mexbox(context, "Attenzione", "Il tipo di ammortamento selezionato non è valido per gli anni successivi al 2007!", JOptionPane.WARNING_MESSAGE);
    		return Globs.RET_ERROR;
    	}
    }

		// Deletions of already stored quotas go through conn_uff, while inserts go through conn,
		// which is the connection that may hold the temporary table.
		DatabaseActions del_cespmov = new DatabaseActions(context, conn_uff, "cespmov", progname);
		DatabaseActions tab_cespmov = new DatabaseActions(context, conn, "cespmov", progname);

		// In print mode a temporary cespmov table is created on conn; it hides the permanent table
		// of the same name for that connection, and TRUNCATE clears rows from an earlier print on
		// it. In calculation mode it is dropped, so the inserts on conn reach the permanent table.
		if (action == ACTION_PRINT) {
			//creo tabella temporanea e la svuoto
			boolean err_tmp = tab_cespmov.insupddelQuery(Cespmov.CREATE_TABLE.replace("CREATE TABLE", "CREATE TEMPORARY TABLE"));
	    if (err_tmp == false) {
	    	Globs.mexbox(context, "Attenzione", "Errore creazione tabella temporanea!", JOptionPane.ERROR_MESSAGE);
	      return Globs.RET_ERROR;
	    }
	    tab_cespmov.insupddelQuery("TRUNCATE TABLE cespmov");
		}
		else if (action == ACTION_CALC) {
			//elimina la tabella temporanea
			tab_cespmov.insupddelQuery("DROP TEMPORARY TABLE IF EXISTS cespmov");
		}

		Connection conn_calc = null;
    Statement st_calc = null;
		ResultSet cespanagr = null;

    // The finally block closes the asset result set, its statement and conn_calc on every exit,
    // including the early returns.
    try
    {
      setta_filtri(null);

		  // The query reads only cespanagr, which works because the calculation WHERE refers only
		  // to cespanagr columns.
		  String query_cesp = "SELECT * FROM cespanagr"
		  	                  + WHERE
		  	                  + " ORDER BY "
		  	                  + "cespanagr_codecatfisc"
		  	                  + " ASC,"
		  	                  + "cespanagr_codecespite"
		  	                  + " ASC,"
		  	                  + "cespanagr_codedotaz"
		  	                  + " ASC";
      System.out.println("Query cespiti = "+ query_cesp);

		  // A streaming result set keeps its connection busy until it is read or closed, so the
		  // asset scan gets a connection of its own and leaves conn and conn_uff free for the
		  // lookups and writes inside the loop.
		  conn_calc = Globs.DB.connetti(Database.DBAZI, true);
      st_calc = conn_calc.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      //fattore che determina il batch di lettura (MySQL = Integer.MIN_VALUE)
      st_calc.setFetchSize(1); // MariaDB: 1 = streaming (Integer.MIN_VALUE is refused)
		  cespanagr = st_calc.executeQuery(query_cesp);
		  if (cespanagr == null)
			  return Globs.RET_NODATA;

			boolean check_err = true;	//abilita la ricezione messaggi di errore

			// Autocommit is turned off on conn, so the inserts are committed together at the end
			// or rolled back on cancel or error; the commit and rollback calls here act on conn
			// only.
			Database.setCommit(conn, false);

		  while (cespanagr.next()) {

	      // Cancellation is checked once per asset, before any of its years are computed.
	      if (baseform.progress.isCancel() == true) {
	      	Database.setRollback(conn);
	      	return Globs.RET_CANCEL;
	      }

	  	  String strcesp = "Cespite: "+cespanagr.getString("cespanagr_codecatfisc")+" - "+cespanagr.getString("cespanagr_codecespite")+" - "+cespanagr.getString("cespanagr_desccespite");
         if (cespanagr.getString("cespanagr_descdotaz").isEmpty() == false)
         	strcesp = strcesp.concat(" / "+cespanagr.getString("cespanagr_codedotaz")+" - "+cespanagr.getString("cespanagr_descdotaz"));

    	  baseform.progress.setmex(1, "Elaborazione "+strcesp);

		  	String strgrpcat = "\n\nGruppo fiscale = "+Globs.AZIENDA.getString("azienda_gruppocesp")+"\n"+
		                       "Categoria fiscale = "+cespanagr.getString("cespanagr_codecatfisc")+"\n\n";

		  	// The number of years is at least 1. A value of 3 produces movements at the
		  	// calculation date and at one and two years after it.
		  	int annicalc = 1;
		  	if (txt_vett.get("annicalc").getInt().compareTo(1) > 0)
		  		annicalc = txt_vett.get("annicalc").getInt();

		  	// Ciclo su fiscali e civilistici
		  	for (int civfis = Cespmov.TYPEMOV_FIS; civfis <= Cespmov.TYPEMOV_CIV; ++civfis) {

					// The fiscal pass and the civil pass read separate column sets and are
					// computed independently. Only assets whose start-of-use date is set and, as a
					// yyyy-MM-dd text, not after the calculation date are computed.
					String col_dtinizutil = "cespanagr_dtinizutil_fis";
					String col_valammort  = "cespanagr_valammort_fis";
					String col_valcespite  = "cespanagr_valcespite_fis";
					String col_fondoammort = "cespanagr_fondoammort_fis";
					String col_residammort = "cespanagr_residammort_fis";
					if (civfis == Cespmov.TYPEMOV_CIV) {
						col_dtinizutil = "cespanagr_dtinizutil_civ";
						col_valammort  = "cespanagr_valammort_civ";
						col_valcespite  = "cespanagr_valcespite_civ";
						col_fondoammort = "cespanagr_fondoammort_civ";
						col_residammort = "cespanagr_residammort_civ";
					}

	          // Solo cespiti già utilizzati alla data selezionata
					if (cespanagr.getString(col_dtinizutil) != null
						&& cespanagr.getString(col_dtinizutil).compareTo(txt_vett.get("datecalc").getDateDB()) <= 0) {

						// quote
						Calendar tmpdateoper = Globs.chartocalendar(txt_vett.get("datecalc").getDateDB());
						// These carry the fund and the residual from one computed year to the
						// next; while they hold the default value, the first year is still to be
						// computed for this asset and type.
						Double prec_fondoammort = Globs.DEF_DOUBLE;
						Double prec_residammort = Globs.DEF_DOUBLE;
						for (int anno = 1; anno <= annicalc; ++anno) {
							// Every pass after the first moves the operation date one year
							// forward, so each year gets its own dtoper.
							if (anno > 1)
								tmpdateoper.add(Calendar.YEAR, 1);
			  			String dtoper = Globs.calendartochar(tmpdateoper, Globs.DATE_DBS, Globs.TYPE_DATE);
							if (dtoper != null) {

								// The coefficient depends on the group, the category, the
								// start-of-use date, the operation date, the amortization type
								// index and the fiscal or civil type.
								Double coeffamm = Cespcoeffamm.getCoeffAmm(conn_uff, context, progname, Globs.AZIENDA.getString("azienda_gruppocesp"),
									                                         cespanagr.getString("cespanagr_codecatfisc"), cespanagr.getString(col_dtinizutil), dtoper,
									                                         cmb_vett.get("typeamm").getSelectedIndex(),
									                                         civfis);

								//Controllo coefficiente
		    			    String strerr = Globs.DEF_STRING;
								// When both checks fail, the value message replaces the
								// coefficient message, so only one message is shown.
								if (coeffamm == null || coeffamm.equals(Globs.DEF_DOUBLE)) {
									strerr = "Coefficiente di ammortamento non trovato!"+strgrpcat+strcesp+"\n\nNon verrà calcolata la quota di ammortamento!"+"\n\n";
								}

								//Controllo valore da ammortizzare
								if (cespanagr.getDouble(col_valammort) == Globs.DEF_DOUBLE) {
			    			  strerr = "Valore da ammortizzare uguale a zero!"+"\n\n"+strcesp+"\n\nNon verrà calcolata la quota di ammortamento!"+"\n\n";
								}

		 		    		// Once "Ignora tutti" has been chosen, later problems skip their year
		 		    		// without asking. "Continua" skips only this year, and "Annulla" rolls
		 		    		// back conn and cancels.
		 		    		if (strerr.isEmpty() == false) {
			                  if (check_err == false)
			                      continue;

                        strerr = strerr.concat("Continuare comunque?\n");
			                  Object[] btn = {Lang.traduci("    Continua    "), Lang.traduci("    Ignora tutti    "), Lang.traduci("    Annulla    ")};
			                  int retmsg = Globs.optbox(context, Lang.traduci("Attenzione"), strerr, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, btn, btn[0], false);
			                  if (retmsg == 0 || retmsg == 1) {
			                    if (retmsg == 1)
			                      check_err = false;
			                    continue;
			                  }
			                  else if (retmsg == 2) {
			                      Database.setRollback(conn);
			                      return Globs.RET_CANCEL;
			                  }
		 		    		}

		            // Only in calculation mode: an existing movement for this year and type is
		            // kept, with the year skipped, when cespmov_aggcespite is true; otherwise it
		            // is deleted, so the insert below replaces it.
		            if (action == ACTION_CALC) {
				    				//leggo il movimento dell'anno: se già aggiornato in anagrafica non lo ricalcolo, altrimenti lo cancello
										MyHashMap currquota = Cespmov.getAnnoMov(conn_uff, context, progname, cespanagr.getString("cespanagr_codecatfisc"),
				                                                             cespanagr.getString("cespanagr_codecespite"), cespanagr.getString("cespanagr_codedotaz"),
											                                       dtoper, civfis);
				    				if (currquota != null) {
				    					if (currquota.getBoolean("cespmov_aggcespite"))
				    						continue;
							        del_cespmov.where.put("cespmov_codecatfisc", currquota.getString("cespmov_codecatfisc"));
							        del_cespmov.where.put("cespmov_codecespite", currquota.getString("cespmov_codecespite"));
							        del_cespmov.where.put("cespmov_codedotaz", currquota.getString("cespmov_codedotaz"));
							        del_cespmov.where.put("cespmov_dtoper", currquota.getDateDB("cespmov_dtoper"));
							        del_cespmov.where.put("cespmov_typemov", currquota.getInt("cespmov_typemov"));
							        del_cespmov.where.put("cespmov_typeamm", currquota.getInt("cespmov_typeamm"));
							        del_cespmov.delete();
				    				}
				    			}

				    			// calcola quota
										if (cmb_vett.get("periodocalc").getSelectedIndex() > 0) {
											// Scales the yearly coefficient to the chosen period.
											// A coefficient of 20 over months index 3 to 8 (six
											// months) becomes 20/12*6 = 10.
											if (cmb_vett.get("periodocalc").getSelectedIndex() == 1) {
												int mesi = (cmb_vett.get("mesefinecalc").getSelectedIndex() - cmb_vett.get("meseinizcalc").getSelectedIndex()) + 1;
												if (mesi > 0)
													coeffamm = (coeffamm / 12) * mesi;
											}
											else if (cmb_vett.get("periodocalc").getSelectedIndex() == 2) {
												// Calcola periodo
												try {
												  DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd");
													LocalDate dateinizcalc = LocalDate.parse(txt_vett.get("dateinizcalc").getDateDB(), dtf);
													LocalDate datefinecalc = LocalDate.parse(txt_vett.get("datefinecalc").getDateDB(), dtf);
													// DAYS.between leaves out the end date, and the
													// increment adds it back. A reversed range counts
													// the same days, and more than 365 is capped, so a
													// full year keeps the whole coefficient.
													int giorni = (int)ChronoUnit.DAYS.between(dateinizcalc, datefinecalc);
													if (giorni < 0)
														giorni = Math.abs(giorni);
													++giorni; //aggiunge un giorno conteggiando anche quello iniziale
													System.out.println("Giorni: "+giorni);
													if (giorni > 0) {
														if (giorni > 365)
															giorni = 365;
														// For example 100 days at a coefficient of 20 gives
														// 20/365*100, about 5.48. A parse failure is only
														// printed, and the coefficient stays unscaled.
														coeffamm = (coeffamm / 365) * giorni;
													}
												}
												catch (Exception e) { e.printStackTrace(); }
											}
										}

					  				// The quota is the value to amortize times the coefficient
					  				// over 100, rounded to Main.gv.decconto decimals: 10000 at 20
					  				// gives 2000.
					  				Double impoquota = Globs.DoubleRound(cespanagr.getDouble(col_valammort) * coeffamm / 100, Main.gv.decconto);

										Double fondoammort = Globs.DEF_DOUBLE;
										Double residammort = Globs.DEF_DOUBLE;
										// For the first year computed the starting fund and residual come
										// from the movement returned by Cespmov.getLastMov. Only
										// if that yields no fund are the columns of the cespite
										// record used. Whichever residual is found caps the quota,
										// so it never exceeds what is left.
										if (prec_fondoammort.equals(Globs.DEF_DOUBLE) == true) {
		                  //leggo l'ultimo movimento del cespite
				    					MyHashMap lastquota = Cespmov.getLastMov(conn_uff, context, progname, cespanagr.getString("cespanagr_codecatfisc"),
				                                                     cespanagr.getString("cespanagr_codecespite"), cespanagr.getString("cespanagr_codedotaz"),
											                                 dtoper, civfis);
				    					// The last movement's residual caps the quota, and its
				    					// fund becomes the starting fund; values equal to the
				    					// default are treated as absent.
				    					if (lastquota != null) {
				    						if (lastquota.getDouble("cespmov_residammort").equals(Globs.DEF_DOUBLE) == false) {
				    							if (impoquota.compareTo(lastquota.getDouble("cespmov_residammort")) > 0)
				    								impoquota = lastquota.getDouble("cespmov_residammort");
				    							residammort = lastquota.getDouble("cespmov_residammort");
				    						}
				    						if (lastquota.getDouble("cespmov_fondoammort").equals(Globs.DEF_DOUBLE) == false) {
			    								fondoammort = lastquota.getDouble("cespmov_fondoammort");
				    						}
				    					}

				    					if (fondoammort.equals(Globs.DEF_DOUBLE) == true) {
			                	if (cespanagr.getDouble(col_residammort) != Globs.DEF_DOUBLE) {
			    				    		if (impoquota.compareTo(cespanagr.getDouble(col_residammort)) > 0)
			                        impoquota = cespanagr.getDouble(col_residammort);
			    							residammort = cespanagr.getDouble(col_residammort);
			                	}
			                	if (cespanagr.getDouble(col_fondoammort) != Globs.DEF_DOUBLE) {
		      				    	fondoammort = cespanagr.getDouble(col_fondoammort);
			                	}
					    				}

				    					// A fund with no residual left means the cespite is fully
				    					// amortized, and no year is computed. Example: value
				    					// 10000, fund 8500, residual 1500 and quota 2000 give a
				    					// quota capped to 1500, residual 0 and fund 10000.
				    					if (fondoammort.equals(Globs.DEF_DOUBLE) == false && residammort.compareTo(Globs.DEF_DOUBLE) <= 0)
				    						break;

				    					// With no fund found anywhere, this is the first quota:
				    					// value 10000 and quota 2000 give fund 2000 and residual
				    					// 8000.
				    					if (fondoammort.equals(Globs.DEF_DOUBLE) == true) {
						    				residammort = Globs.DoubleRound(cespanagr.getDouble(col_valammort) - impoquota, Main.gv.decconto);
				    						fondoammort = impoquota;
				    					}
										  else {
				    						// Otherwise the quota moves from the residual to the
				    						// fund: residual 8000, fund 2000 and quota 2000 give
				    						// residual 6000 and fund 4000.
				    						residammort = Globs.DoubleRound(residammort - impoquota, Main.gv.decconto);
										  	fondoammort = Globs.DoubleRound(fondoammort + impoquota, Main.gv.decconto);
				    					}
									  	// Saved so the next year continues from these figures
									  	// instead of reading the last movement again.
									  	prec_residammort = residammort;
									  	prec_fondoammort = fondoammort;
										}
										else {
											// After a computed year only the carried values are used.
											// Once the residual is used up, no further years are
											// written for this cespite and type.
											if (prec_fondoammort.equals(Globs.DEF_DOUBLE) == false && prec_residammort.compareTo(Globs.DEF_DOUBLE) <= 0)
												break;
											// The quota never exceeds what is left: residual 1500
											// with quota 2000 writes 1500, leaving residual 0, and
											// the next year then stops.
											if (impoquota.compareTo(prec_residammort) > 0)
												impoquota = prec_residammort;
											residammort = Globs.DoubleRound(prec_residammort - impoquota, Main.gv.decconto);
										  fondoammort = Globs.DoubleRound(prec_fondoammort + impoquota, Main.gv.decconto);
										  prec_residammort = residammort;
										  prec_fondoammort = fondoammort;
									  }

				    	      //insert movimento
									tab_cespmov.values.put("cespmov_codecatfisc", cespanagr.getString("cespanagr_codecatfisc"));
									// cespmov_valcespite receives the value to amortize, and
									// cespmov_percquota receives the coefficient after period
									// scaling; the where map repeats the six key columns that the
									// delete above uses.
									tab_cespmov.values.put("cespmov_codecespite", cespanagr.getString("cespanagr_codecespite"));
									tab_cespmov.values.put("cespmov_codedotaz", cespanagr.getString("cespanagr_codedotaz"));
									tab_cespmov.values.put("cespmov_dtoper", dtoper);
									tab_cespmov.values.put("cespmov_typemov", civfis);
									tab_cespmov.values.put("cespmov_typeamm", cmb_vett.get("typeamm").getSelectedIndex());
									tab_cespmov.values.put("cespmov_valcespite", cespanagr.getDouble(col_valammort));
									tab_cespmov.values.put("cespmov_impoquota", impoquota);
									tab_cespmov.values.put("cespmov_percquota", coeffamm);
									tab_cespmov.values.put("cespmov_fondoammort", fondoammort);
									tab_cespmov.values.put("cespmov_residammort", residammort);
				    					tab_cespmov.where.put("cespmov_codecatfisc", cespanagr.getString("cespanagr_codecatfisc"));
							        tab_cespmov.where.put("cespmov_codecespite", cespanagr.getString("cespanagr_codecespite"));
							        tab_cespmov.where.put("cespmov_codedotaz", cespanagr.getString("cespanagr_codedotaz"));
				    					tab_cespmov.where.put("cespmov_dtoper", dtoper);
				    					tab_cespmov.where.put("cespmov_typemov", civfis);
								    	tab_cespmov.where.put("cespmov_typeamm", cmb_vett.get("typeamm").getSelectedIndex());

								    	// One failed insert rolls back every insert made on conn
								    	// during this run and stops with RET_ERROR.
								    	if (tab_cespmov.insert(Globs.DB_ALL) == false) {
						            Database.setRollback(conn);
								        return Globs.RET_ERROR;
		 		    		    }
							}
						}
					}
		  	}
			}

	    // A single commit covers all assets and years, and autocommit is switched back on.
	    Database.setCommit(conn, true);
		}
		catch (SQLException e) {
		  // Any SQL error rolls back conn, is reported, and returns RET_ERROR.
		  Database.setRollback(conn);
			Globs.gest_errore(context, e, true, false);
		  return Globs.RET_ERROR;
		}
		finally {
			if (cespanagr != null)
				cespanagr.close();
	    if (st_calc != null)
	      st_calc.close();
			Globs.DB.disconnetti(conn_calc, false);
		}

		return Globs.RET_OK;
	}

	//******************************************************************************
	// Contabilizza i cespiti
	//******************************************************************************
	private String contabilizza_cespiti(Connection conn_uff, int action) throws SQLException {

		// Posting runs only for its own choice and only in calculation mode; in print mode the
		// report shows the movements that would be posted.
		if (cmb_vett.get("tipostampa").getSelectedIndex() != 1)
			return Globs.RET_OK;

		if (action == ACTION_PRINT)
			return Globs.RET_OK;

		DatabaseActions tab_cespmov = new DatabaseActions(context, conn_uff, "cespmov", progname, true, true, false);

		try {
		  baseform.progress.setmex(1, "Contabilizzazione movimenti dei cespiti...");
		  baseform.progress.setmex(2, "Attendere...");

	  	setta_filtri(null);

		  // The join makes both cespmov and cespanagr columns usable in WHERE. A movement with no
		  // matching asset has null cespanagr columns, so any cespanagr range in WHERE leaves it
		  // out.
		  String query_cesp = "SELECT * FROM cespmov LEFT JOIN cespanagr ON "
		                      + "cespmov_codecatfisc = cespanagr_codecatfisc AND "
		                      + "cespmov_codecespite = cespanagr_codecespite AND "
		                      + "cespmov_codedotaz = cespanagr_codedotaz"
		  	                  + WHERE
		  	                  + " ORDER BY "
		  	                  + "cespmov_codecatfisc"
		  	                  + " ASC,"
		  	                  + "cespmov_codecespite"
		  	                  + " ASC,"
		  	                  + "cespmov_codedotaz"
		  	                  + " ASC,"
		  	                  + "cespmov_dtoper"
		  	                  + " ASC";
      System.out.println("Query cespiti = "+ query_cesp);

		  // A null result is treated as no data, and the table helper is closed on that path as on
		  // every other.
		  ResultSet cespmov = tab_cespmov.selectQuery(query_cesp);
		  if (cespmov == null) {
			  tab_cespmov.close();
			  return Globs.RET_NODATA;
		  }

		  Gest_Cont gestcon = new Gest_Cont(conn_uff, context, gl, null);
      // Gest_Cont receives the result set, the posting date, the posting type index and the
      // progress display; a false result is returned as RET_NODATA.
      boolean ret = gestcon.contabil_cespiti(cespmov, txt_vett.get("datecont").getDateDB(), cmb_vett.get("typecont").getSelectedIndex(), baseform.progress);
	  	if (ret == false) {
        tab_cespmov.close();
        return Globs.RET_NODATA;
      }

	  	tab_cespmov.close();
		}
		catch (Exception e) {
		  // Any exception closes the helper, is reported, and becomes RET_ERROR.
		  tab_cespmov.close();
			Globs.gest_errore(context, e, true, false);
		  return Globs.RET_ERROR;
		}

		return Globs.RET_OK;
	}


	//******************************************************************************
	// Elimina i movimenti cespiti
	//******************************************************************************
	private String delete_cespmov(Connection conn_uff, int action) {

		// Deletion runs only for its own choice and only in calculation mode.
		if (cmb_vett.get("tipostampa").getSelectedIndex() != 2)
			return Globs.RET_OK;

		if (action == ACTION_PRINT)
			return Globs.RET_OK;

		DatabaseActions tab_cespmov = new DatabaseActions(context, conn_uff, "cespmov", progname, true, true, false);

		try {
		  baseform.progress.setmex(1, "Eliminazione movimenti dei cespiti...");
		  baseform.progress.setmex(2, "Attendere...");

	  	setta_filtri(null);

		  // A multi-table DELETE removes only cespmov rows; the join lets the asset filters apply.
		  // With the list fully selected, every filter empty and no fixed keys, WHERE is empty and
		  // every cespmov row is deleted.
		  String query_cesp = "DELETE cespmov FROM cespmov LEFT JOIN cespanagr ON "
		                      + "cespmov_codecatfisc = cespanagr_codecatfisc AND "
		                      + "cespmov_codecespite = cespanagr_codecespite AND "
		                      + "cespmov_codedotaz = cespanagr_codedotaz"
		  	                  + WHERE;
      System.out.println("Query cespiti = "+ query_cesp);

	    // A false result from insupddelQuery becomes RET_ERROR, after the helper is closed.
	    boolean err = tab_cespmov.insupddelQuery(query_cesp);
		  if (err == false) {
        tab_cespmov.close();
        return Globs.RET_ERROR;
      }

	  	tab_cespmov.close();
		}
		catch (Exception e) {
		  tab_cespmov.close();
			Globs.gest_errore(context, e, true, false);
		  return Globs.RET_ERROR;
		}

		return Globs.RET_OK;
	}


  //***********************************************************************
  // definizione tabella e modello - colonne
  //***********************************************************************
  class MyTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    /**
     * Caps a list load twice: as a LIMIT on the query and as a guard in the reading loop.
     */
    private static final int ROW_LIMIT = 2000;
    private MyTableInput TABLE = null;
  	/**
  	 * Rows of the selection list, one map per asset keyed by column name; addRows replaces the
  	 * whole list on each load, and setta_filtri reads the selected entries by row index.
  	 */
  	public ArrayList<MyHashMap> VETT = null;

  	//*****************************************
  	// PUBLIC - Costruttore
  	//*****************************************
  	public MyTableModel(MyTableInput table) {
  		// Installs itself as the table's model, then creates the column model into the outer field
  		// and builds the columns from getColumnCount and getColumnName.
  		VETT = new ArrayList<MyHashMap>();
  		TABLE = table;
	    if (TABLE != null)
	      TABLE.setModel(this);

  	  table_model_col = new MyTableInputColumns();
  	  TABLE.setColumnModel(table_model_col);
      TABLE.createDefaultColumnsFromModel();
  	}

  	//*****************************************
  	//PUBLIC - Aggiorna la lista se cambiano i filtri
  	//*****************************************
  	public void init(boolean force_refresh) {
  		// Rebuilds WHERE first, so the comparison with OLD_WHERE sees the current filters. A
  		// forced refresh always reloads; otherwise a load happens only when the filters have
  		// changed.
  		sizeColumns();
		  ces0680.this.setta_filtri(null);
  		if (force_refresh == true) {
  			// se forzato refresh aggiorna sempre
  			addRows();
  			ces0680.this.setAllDocs(true);
		  }
  		else if (ces0680.this.OLD_WHERE.equalsIgnoreCase(ces0680.this.WHERE) == false) {
  			// altrimenti solo cambiando le condizioni di WHERE
  			ces0680.this.OLD_WHERE = ces0680.this.WHERE;
  			addRows();
  			ces0680.this.setAllDocs(true);
  		}
		}

  	//*****************************************
  	//PUBLIC - Setta larghezza delle colonne
  	//*****************************************
  	public void sizeColumns() {
    	// Applies LARGCOLS by column position, so LARGCOLS needs at least as many entries as the
    	// table has columns.
    	for (int x=0; x < TABLE.getColumnModel().getColumnCount(); ++x) {
    		TABLE.getColumnModel().getColumn(x).setMinWidth(TABLE.lp.LARGCOLS[x]);
    		TABLE.getColumnModel().getColumn(x).setWidth(TABLE.lp.LARGCOLS[x]);
    		TABLE.getColumnModel().getColumn(x).setPreferredWidth(TABLE.lp.LARGCOLS[x]);
      }
  	}

  	//*****************************************
  	// PUBLIC - Conta le colonne
  	//*****************************************
    @Override
    public int getColumnCount() {
      // The column count comes from NAME_COLS, while values are looked up through DATA_COLS at the
      // same index, so both arrays must line up.
      return (TABLE.lp.NAME_COLS == null ? 0 : TABLE.lp.NAME_COLS.length);
    }

  	//*****************************************
  	// PUBLIC - Conta le righe
  	//*****************************************
    @Override
    public int getRowCount() {
      return (VETT == null ? 0 : VETT.size());
    }

  	//*****************************************
  	// PUBLIC - getColIndexView - Restituisce indice colonna in base a eventualmente colonne su view sopra TableModel
  	//*****************************************
    public Integer getColIndexView(String columnName) {
    	// Converts a data column name to its position in the view; the name must appear in
    	// DATA_COLS.
    	int columnIndex = -1;
      columnIndex = table_model_col.getColumnIndex(TABLE.getColumnModel().getColumn(getColIndex(columnName)), true);
    	return columnIndex;
    }

  	//*****************************************
  	// PUBLIC - Restituisce indice colonna
  	//*****************************************
    public Integer getColIndex(final String columnName) {
    	// Linear search that returns the first match in DATA_COLS, or -1 when the name is absent.
    	int columnIndex = -1;
    	for (int x=0; x < TABLE.lp.DATA_COLS.length; ++x)
    		if (TABLE.lp.DATA_COLS[x].equals(columnName)) {
    			columnIndex = x;
    			break;
    		}
     	return columnIndex;
    }

  	//*****************************************
  	// PUBLIC - Restituisce nome colonna
  	//*****************************************
    public String getColName(final int columnIndex) {
    	// An index out of range returns an empty name, which no row key matches.
    	if (columnIndex >= 0 && columnIndex < TABLE.lp.DATA_COLS.length)
    		return TABLE.lp.DATA_COLS[columnIndex];
     	return "";
    }

  	//*****************************************
  	// PUBLIC - Restituisce tipo colonna
  	//*****************************************
    @SuppressWarnings("rawtypes")
		@Override
    public Class getColumnClass(int columnIndex) {
      // The type comes from the first row's value: a non-null value gives its class, while a null
      // value, a missing key or an empty list gives Object.
      if (VETT == null)
        return Object.class;
      if (VETT.size() > 0 && VETT.get(0).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
      	if (VETT.get(0).get(TABLE.lp.DATA_COLS[columnIndex]) != null)
          return VETT.get(0).get(TABLE.lp.DATA_COLS[columnIndex]).getClass();
      	else
      		return Object.class;
      }
      else
      	return Object.class;
    }

  	//*****************************************
  	// PUBLIC - Restituisce nome colonna
  	//*****************************************
    @Override
    public String getColumnName(int columnIndex) {
      return TABLE.lp.NAME_COLS[columnIndex];
    }

  	//*****************************************
  	//PUBLIC - Imposta cella selezionata
  	//*****************************************
    public void setSelectedCell(int row, int col, boolean focustable) {
    	// Ignores out-of-range coordinates, then selects the single cell and scrolls it into view,
    	// asking for focus only when focustable is true.
    	if (row < 0 || row >= TABLE.getRowCount())
    		return;

    	if (col < 0 || col >= TABLE.getColumnCount())
    		return;

    	if (focustable == true)
    		TABLE.requestFocusInWindow();
  	  TABLE.setRowSelectionInterval(row, row);
  	  TABLE.setColumnSelectionInterval(col, col);
  	  TABLE.scrollRectToVisible(TABLE.getCellRect(row,col,false));
    }

  	//*****************************************
  	// PUBLIC - Ricerca un testo all'interno dei valori della tabella
  	//*****************************************
    public void searchText(String text) {
      // Searches from the row after the selection, wrapping around, for a literal case-insensitive
      // match in any column. With 5 rows and row 4 selected the search starts at row 0; with no
      // selection it starts at row 1, so row 0 comes last.
      if (TABLE.getRowCount() == 0)
      	return;
      boolean trovato = false;
      int rowIndex = TABLE.getSelectedRow();
      if (rowIndex == -1)
      	rowIndex = 0;
      if (rowIndex+1 < TABLE.getRowCount())
      	rowIndex++;
      else
      	rowIndex = 0;
    	int findrow = rowIndex;
    	int findcol = 0;
      while (trovato == false) {
	      for (findcol=0; findcol < TABLE.getColumnCount(); ++findcol) {
		      String strtable = String.valueOf(TABLE.getValueAt(findrow, findcol));
		      if (strtable != null) {
		        // cerca indipendentemente dal tipo di carattere
		      	if (Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE).matcher(strtable).find() == true) {
		        	trovato = true;
		        	break;
		        }
		      }
	      }
	      if (trovato == true) {
	      	setSelectedCell(findrow,findcol,false);
	      	return;
	      }
      	findrow++;
      	if (findrow == TABLE.getRowCount())
      		findrow = 0;
      	// The search stops once it is back at the starting row, so each row is visited at most
      	// once.
      	if (findrow == rowIndex)
      		return;
      }
    }

  	//*****************************************
  	// PUBLIC - Restituisce il valore della cella richiesta
  	//*****************************************
    @Override
		public Object getValueAt(int rowIndex,int columnIndex) {
      // An empty list gives null for every cell; otherwise the value is looked up in the row map
      // by the column's data name.
      Object ret = null;
      if (VETT == null || VETT.size() == 0) {
        return ret;
      }
      ret =  VETT.get(rowIndex).get(getColName(columnIndex));
    	return ret;
  	}

  	//*****************************************
  	// PUBLIC - setta il valore della cella richiesta
  	//*****************************************
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
    	// A row index out of range is not stored, but the update event is still sent.
    	if (rowIndex < VETT.size())
  	    this.VETT.get(rowIndex).put(getColName(columnIndex), aValue);
      super.fireTableRowsUpdated(rowIndex, rowIndex);
    }

  	/**
  	 * Cells are read-only; the table is used only to pick rows.
  	 */
  	public boolean isCellEditable(int rowIndex, int columnIndex) {
    	return false;
  	}

  	// eventi
    public void addRows() {
		  //eseguo task separato per rendere fruibile la progress bar
		  baseform.progress.init(0, 100, 0, true);

		  //task separato per il popolamento della tabella dal DB
		  class MyTask extends SwingWorker<Object, Object> {
        //query da lanciare
        private String query = Globs.DEF_STRING;
        /**
         * Set to RET_CANCEL by the cancel listener; doInBackground returns it.
         */
        private String ret = Globs.RET_OK;
        private ResultSet rs = null;

				@Override
				protected String doInBackground() {
					// The list is replaced on the worker thread; done then tells the table that
					// the data changed.
					VETT = new ArrayList<MyHashMap>();

	  	    ces0680.this.setta_filtri(null);
			    // colonne fisse
	        ArrayList<String> fixcols = new ArrayList<String>();
	        fixcols.add("*");
			    // Grouping by the three asset keys yields one list row per asset, whatever the
			    // other columns are.
			    String groupby = "cespanagr_codecatfisc"+","+"cespanagr_codecespite"+","+"cespanagr_codedotaz";
	  	    String orderby = getOrderByCol();
	    	  query = Coordi.getQuery(null, baseform.getToolBar().coordi_code, gl.applic, "cespanagr", fixcols, null, WHERE, groupby, orderby);

	  	    // limite 2000 records
				  query = query.concat(" LIMIT "+ROW_LIMIT);

		      // esegue query anagrafica
		      setMessage(1, "Esecuzione Query...");

          // The cancel listener calls this helper's ps_query.cancel(), so a slow list query can be
          // aborted.
          final DatabaseActions tab = new DatabaseActions(context, conn, "cespanagr", gl.applic);

          for (ActionListener act: baseform.progress.btn_annulla.getActionListeners())
      	    baseform.progress.btn_annulla.removeActionListener(act);

          //aggiungo listener per l'annullamento
	        baseform.progress.btn_annulla.addActionListener(new ActionListener() {
            // Same confirmation flow as the other workers; it also cancels the query and marks the
            // result as cancelled.
            public void actionPerformed(ActionEvent e) {
            	if (baseform.progress.isCancel())
            		return;

	    	    Object[] opt = {"    Si    ", "    No    "};
						int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
						if (retmsg != 0)
		          return;
              //rimuovo il listener
              baseform.progress.btn_annulla.removeActionListener(this);

              //setto a true la variabile che mi indica l'annullamento in corso
              baseform.progress.setCancel(true);

              try {
          	    //cancello qualsiasi esecuzione di query in corso
			            tab.ps_query.cancel();
	              ret = Globs.RET_CANCEL;
              }
              catch (SQLException e1) {
	              Globs.gest_errore(null, e, true, false);
              }
            }
	        });

	        //esecuzione del thread separato per gestire l'annullamento della
	        //query attraverso la proprietà cancel
	        Thread t = new Thread(new Runnable() {
	          // The select runs on its own thread and the worker joins it, so a cancel can abort
	          // it while the worker waits.
	          public void run() {
		    	    rs = tab.selectQuery(query);
	          }
	        });
	        t.start();
	        try {
						t.join();
					}
	        catch (InterruptedException e1) {
						e1.printStackTrace();
		        return Globs.RET_CANCEL;
					}

	        //controllo preliminare
	        if (baseform.progress.isCancel() == true) {
        		// On cancel the helper is closed before returning, because the finally block below
        		// is not reached from here.
        		tab.close();
        		return Globs.RET_CANCEL;
        	}

					try {
		  	    if (rs == null)
		  	    	return Globs.RET_NODATA;

			      MyHashMap row = null;
		  	    // Stops at ROW_LIMIT even when the result holds more rows.
		  	    while (rs.isAfterLast() == false && VETT.size() < ROW_LIMIT) {

					  	row = new MyHashMap();

		  	    	row.putRowRS(rs,false);

		  	    	// elabora la descrizione
		  	    	String estremicespite = row.getString("cespanagr_codecespite")+" - "+row.getString("cespanagr_desccespite");
		  	    	// Builds the text for the "estremicespite" column named in DATA_COLS, adding
		  	    	// the dotazione part only when its code is present.
		  	    	if (row.getString("cespanagr_codedotaz").isEmpty() == false)
		  	    		estremicespite = row.getString("cespanagr_codecespite")+" - "+row.getString("cespanagr_desccespite")+" / "+row.getString("cespanagr_codedotaz")+" - "+row.getString("cespanagr_descdotaz");
					  	row.put("estremicespite", estremicespite);

						  VETT.add(row);
				      rs.next();
		  	    }
          rs.close();
					}
					catch (SQLException e) {
	      	  Globs.gest_errore(context, e, true, false);
					}
					finally {
						// Closes the result set and the helper on every path after the query,
						// including after an SQL error.
						try {
							if (rs != null)
								rs.close();
						}
						catch (SQLException e) {
							Globs.gest_errore(context, e, true, false);
						}
						tab.close();
					}
					return ret;
				}

				@Override
				protected void done() {
			    // Closes the progress display, tells the table that the data changed, and updates
			    // the count label; exceptions are only reported.
			    setMessage(3, null);

			    try {
				      String ret = (String) get();
				      if (VETT == null)
				      	VETT = new ArrayList<MyHashMap>();
				      table_model.fireTableDataChanged();
				      if (VETT != null)
				      	lbl_countlista.setText("Totale records visualizzati: "+VETT.size());
				      else
				      	lbl_countlista.setText("Totale records visualizzati: 0");
			    }
				  catch (InterruptedException e) {
		        Globs.gest_errore(null, e, true, false);
					}
				  catch (ExecutionException e) {
		        Globs.gest_errore(null, e, true, false);
					}
				  catch (IllegalArgumentException e) {
			      Globs.gest_errore(null, e, true, false);
					}
				}

		    /**
		     * Same mapping as the print task: modes 0 to 2 set message lines, mode 3 closes the
		     * progress display.
		     */
		    public void setMessage(int mode, String str) {
		    	switch (mode) {
		        case (0): baseform.progress.setmex(0, str);
		        				break;
		        case (1): baseform.progress.setmex(1, str);
		        				break;
		        case (2): baseform.progress.setmex(2, str);
		        				break;
		        case (3): baseform.progress.finish();
		        				break;
		    	}
		    }
			}

      final MyTask task = new MyTask();

		  SwingUtilities.invokeLater(new Runnable() {
	      public void run() {
	        task.execute();
	      }
	    });
    }

    /**
     * With null, announces inserted rows from 0 to the current size; otherwise it announces one
     * updated row.
     */
    public void addRow(Integer numrow) {
    	if (numrow == null)
    		super.fireTableRowsInserted(0, VETT.size());
    	else
    		super.fireTableRowsUpdated(numrow, numrow);
    }

  	public void dupRow() {
    }

  	public void delRow(int rowIndex) {
  	}

    /**
     * Replaces the list with an empty one and tells the table that the data changed.
     */
    public void delAllRow() {
      VETT = new ArrayList<MyHashMap>();
      super.fireTableDataChanged();
    }
  }

	//******************************************************************************
	// Inizializza il pannello grafico
	//******************************************************************************
  public void initialize() {

		// The base form gets TBListener for its toolbar. The two tabs created next have indices 0
		// (filters) and 1 (list), which the tab listener in settaeventi relies on.
		baseform = new Lis_Form(conn, progname, this, new ces0680.TBListener(), gl);
    baseform.tabbedpane = new MyTabbedPane(baseform.panel_dati, "Center", JTabbedPane.TOP, false, false, false);

		baseform.creapaneltabs(0, null, "Filtri generali");
		baseform.creapaneltabs(1, null, "Lista di selezione");

	  MyPanel panel_tab0 = new MyPanel(baseform.panel_tabs.get(0), null, null);
	  panel_tab0.setLayout(new BoxLayout(panel_tab0,BoxLayout.PAGE_AXIS));

	  MyPanel panel_tab1 = new MyPanel(baseform.panel_tabs.get(1), null, null);
	  panel_tab1.setLayout(new BoxLayout(panel_tab1,BoxLayout.PAGE_AXIS));

	  //************************************************************************************
	  // TAB 1 - Filtri generali
	  //************************************************************************************
  	panel_tab0.add(Box.createRigidArea(new Dimension(0,20)));
    MyPanel panel_dati_tab0 = new MyPanel(panel_tab0, null, null);
    panel_dati_tab0.setLayout(new BoxLayout(panel_dati_tab0,BoxLayout.PAGE_AXIS));

  	// The operation combo that drives the branching of every method.
  	pnl_vett.put("tipostampa", new MyPanel(panel_dati_tab0, new FlowLayout(FlowLayout.CENTER,5,5), "Operazione da Eseguire"));
    lbl_vett.put("tipostampa", new MyLabel(pnl_vett.get("tipostampa"), 1, 0, "Scelta operazione", SwingConstants.LEFT, null));
  	cmb_vett.put("tipostampa", new MyComboBox(pnl_vett.get("tipostampa"), 35, TIPOSTAMPA_ITEMS, false));

  	pnl_vett.put("elabora", new MyPanel(panel_dati_tab0, new FlowLayout(FlowLayout.CENTER,5,5), "Elaborazione"));
  	btn_vett.put("elabora", new MyButton(pnl_vett.get("elabora"), 1, 20, "toolbar\\ok_verde.png", "Elabora", "Elabora l'operazione selezionata.", 0));

  	pnl_vett.put("pnl_calcolo", new MyPanel(panel_dati_tab0, null, "Dati per Calcolo"));
  	pnl_vett.get("pnl_calcolo").setLayout(new BoxLayout(pnl_vett.get("pnl_calcolo"),BoxLayout.PAGE_AXIS));

  	pnl_vett.put("datecalc", new MyPanel(pnl_vett.get("pnl_calcolo"), new FlowLayout(FlowLayout.LEFT,5,2), null));
    lbl_vett.put("datecalc", new MyLabel(pnl_vett.get("datecalc"), 1, 20, "Data Operazione", null, null));
    txt_vett.put("datecalc", new MyTextField(pnl_vett.get("datecalc"), 10, "date", null));

  	pnl_vett.put("typecalc", new MyPanel(pnl_vett.get("pnl_calcolo"), new FlowLayout(FlowLayout.LEFT,5,2), null));
    lbl_vett.put("typeamm", new MyLabel(pnl_vett.get("typecalc"), 1, 20, "Tipo ammortamento", SwingConstants.LEFT, null));
	  // The selected index is passed to the coefficient lookup and stored as cespmov_typeamm;
	  // indices 1 to 3 are subject to the year check in calcola_ammortamento.
	  cmb_vett.put("typeamm", new MyComboBox(pnl_vett.get("typecalc"), 30, GlobsBase.CESPMOV_TYPEAMM2_ITEMS));

	  pnl_vett.put("periodocalc", new MyPanel(pnl_vett.get("pnl_calcolo"), new FlowLayout(FlowLayout.LEFT,5,2), null));
    lbl_vett.put("periodocalc", new MyLabel(pnl_vett.get("periodocalc"), 1, 20, "Periodo ammortamento", SwingConstants.LEFT, null));
	  // The period index chooses years, a month range or a date range, both for visibility in
	  // settaeventi and for coefficient scaling.
	  cmb_vett.put("periodocalc", new MyComboBox(pnl_vett.get("periodocalc"), 15, GlobsBase.CESPMOV_PERIODOAMM_ITEMS));

    lbl_vett.put("annicalc", new MyLabel(pnl_vett.get("periodocalc"), 1, 12, "Anni di calcolo", SwingConstants.RIGHT, null));
  	txt_vett.put("annicalc", new MyTextField(pnl_vett.get("periodocalc"), 6, "N002", null));

    lbl_vett.put("meseinizcalc", new MyLabel(pnl_vett.get("periodocalc"), 1, 10, "Dal mese", SwingConstants.RIGHT, null));
	  cmb_vett.put("meseinizcalc", new MyComboBox(pnl_vett.get("periodocalc"), 15, null));

    lbl_vett.put("mesefinecalc", new MyLabel(pnl_vett.get("periodocalc"), 1, 10, "Al mese", SwingConstants.RIGHT, null));
	  cmb_vett.put("mesefinecalc", new MyComboBox(pnl_vett.get("periodocalc"), 15, null));

	  DateFormatSymbols dfs = new DateFormatSymbols();
	  // getMonths returns thirteen entries, the last one empty, so the loop adds twelve months at
	  // indices 0 to 11; settaPredef relies on index 11 being the last month.
	  String [] vett_mesi = dfs.getMonths();
	  for (int i = 0; i < vett_mesi.length-1; ++i) {
	    cmb_vett.get("meseinizcalc").addItem(vett_mesi[i]);
	  	cmb_vett.get("mesefinecalc").addItem(vett_mesi[i]);
	  }

    lbl_vett.put("dateinizcalc", new MyLabel(pnl_vett.get("periodocalc"), 1, 10, "Dalla data", SwingConstants.RIGHT, null));
    txt_vett.put("dateinizcalc", new MyTextField(pnl_vett.get("periodocalc"), 10, "date", null));
    lbl_vett.put("datefinecalc", new MyLabel(pnl_vett.get("periodocalc"), 1, 10, "Alla data", SwingConstants.RIGHT, null));
    txt_vett.put("datefinecalc", new MyTextField(pnl_vett.get("periodocalc"), 10, "date", null));

    pnl_vett.put("pnl_contab", new MyPanel(panel_dati_tab0, null, "Dati per Contabilizzazione"));
    pnl_vett.get("pnl_contab").setLayout(new BoxLayout(pnl_vett.get("pnl_contab"),BoxLayout.PAGE_AXIS));

  	pnl_vett.put("datecont", new MyPanel(pnl_vett.get("pnl_contab"), new FlowLayout(FlowLayout.LEFT,5,2), null));
    lbl_vett.put("datecont", new MyLabel(pnl_vett.get("datecont"), 1, 20, "Data registrazione", null, null));
    txt_vett.put("datecont", new MyTextField(pnl_vett.get("datecont"), 10, "date", null));

    lbl_vett.put("typecont", new MyLabel(pnl_vett.get("datecont"), 1, 16, "Tipo registrazione", SwingConstants.RIGHT, null));
	  // Only the selected index is used, and it is passed to Gest_Cont as the posting type.
	  cmb_vett.put("typecont", new MyComboBox(pnl_vett.get("datecont"), 43, TYPECONT_ITEMS));

    pnl_vett.put("condate", new MyPanel(pnl_vett.get("pnl_contab"), new FlowLayout(FlowLayout.LEFT,5,2), null));
    lbl_vett.put("condateiniz", new MyLabel(pnl_vett.get("condate"), 1, 20, "Movimenti dalla data", null, null));
    txt_vett.put("condateiniz", new MyTextField(pnl_vett.get("condate"), 10, "date", null));
    lbl_vett.put("condatefine", new MyLabel(pnl_vett.get("condate"), 1, 16, "alla data", SwingConstants.RIGHT, null));
    txt_vett.put("condatefine", new MyTextField(pnl_vett.get("condate"), 10, "date", null));

    lbl_vett.put("contypemov", new MyLabel(pnl_vett.get("condate"), 1, 12, "Tipo quote", SwingConstants.RIGHT, null));
	  // The index is written as cespmov_typemov directly, so the order of these items must match
	  // the stored type codes.
	  cmb_vett.put("contypemov", new MyComboBox(pnl_vett.get("condate"), 10, GlobsBase.CESPMOV_TYPEMOV4_ITEMS));

    pnl_vett.put("pnl_delete", new MyPanel(panel_dati_tab0, null, "Dati per Eliminazione"));
    pnl_vett.get("pnl_delete").setLayout(new BoxLayout(pnl_vett.get("pnl_delete"),BoxLayout.PAGE_AXIS));

  	pnl_vett.put("deldate", new MyPanel(pnl_vett.get("pnl_delete"), new FlowLayout(FlowLayout.LEFT,5,2), null));
    lbl_vett.put("deldateiniz", new MyLabel(pnl_vett.get("deldate"), 1, 20, "Movimenti dalla data", null, null));
    txt_vett.put("deldateiniz", new MyTextField(pnl_vett.get("deldate"), 10, "date", null));
    lbl_vett.put("deldatefine", new MyLabel(pnl_vett.get("deldate"), 1, 16, "alla data", SwingConstants.RIGHT, null));
    txt_vett.put("deldatefine", new MyTextField(pnl_vett.get("deldate"), 10, "date", null));

    pnl_vett.put("deltype", new MyPanel(pnl_vett.get("pnl_delete"), new FlowLayout(FlowLayout.LEFT,5,2), null));
    lbl_vett.put("deltypeamm", new MyLabel(pnl_vett.get("deltype"), 1, 20, "Tipo operazione", SwingConstants.LEFT, null));
	  // Index 0 means no filter; the other indices are stored minus one in the WHERE.
	  cmb_vett.put("deltypeamm", new MyComboBox(pnl_vett.get("deltype"), 30, GlobsBase.CESPMOV_TYPEAMM3_ITEMS));

    lbl_vett.put("deltypemov", new MyLabel(pnl_vett.get("deltype"), 1, 16, "Tipo calcolo", SwingConstants.RIGHT, null));
	  cmb_vett.put("deltypemov", new MyComboBox(pnl_vett.get("deltype"), 13, GlobsBase.CESPMOV_TYPEMOV3_ITEMS));

  	pnl_vett.put("deltype2", new MyPanel(pnl_vett.get("pnl_delete"), new FlowLayout(FlowLayout.LEFT,5,2), null));
    lbl_vett.put("delcontabil", new MyLabel(pnl_vett.get("deltype2"), 1, 20, "Movimenti contabilizzati", SwingConstants.LEFT, null));
	  // For both combos, index 0 means no filter, and indices 1 and 2 choose the two opposite
	  // conditions in setta_filtri.
	  cmb_vett.put("delcontabil", new MyComboBox(pnl_vett.get("deltype2"), 10, GlobsBase.SCELTA_ITEMS));

    lbl_vett.put("delagganagr", new MyLabel(pnl_vett.get("deltype2"), 1, 30, "Movimenti aggiornati in anagrafica", SwingConstants.RIGHT, null));
	  cmb_vett.put("delagganagr", new MyComboBox(pnl_vett.get("deltype2"), 10, GlobsBase.SCELTA_ITEMS));

    pnl_vett.put("pnl_cespiti", new MyPanel(panel_dati_tab0, null, "Cespiti"));
    pnl_vett.get("pnl_cespiti").setLayout(new BoxLayout(pnl_vett.get("pnl_cespiti"),BoxLayout.PAGE_AXIS));

  	pnl_vett.put("cespcatiniz", new MyPanel(pnl_vett.get("pnl_cespiti"), new FlowLayout(FlowLayout.LEFT,5,2), null));
  	lbl_vett.put("cespcatiniz", new MyLabel(pnl_vett.get("cespcatiniz"), 1, 20, "Dalla categoria", null, null));
  	txt_vett.put("cespcatiniz", new MyTextField(pnl_vett.get("cespcatiniz"), 10, "W010", null));
  	btn_vett.put("cespcatiniz", new MyButton(pnl_vett.get("cespcatiniz"), 0, 0, null, null, "Lista categorie fiscali cespiti", 10));
    // Each description label sits beside its field and button; settaText writes to it and the
    // report reads it.
    lbl_cespcatiniz_des = new MyLabel(pnl_vett.get("cespcatiniz"), 1, 45 , "", null, Globs.LBL_BORD_1);

  	pnl_vett.put("cespcatfine", new MyPanel(pnl_vett.get("pnl_cespiti"), new FlowLayout(FlowLayout.LEFT,5,2), null));
  	lbl_vett.put("cespcatfine", new MyLabel(pnl_vett.get("cespcatfine"), 1, 20, "Alla categoria", null, null));
  	txt_vett.put("cespcatfine", new MyTextField(pnl_vett.get("cespcatfine"), 10, "W010", null));
  	btn_vett.put("cespcatfine", new MyButton(pnl_vett.get("cespcatfine"), 0, 0, null, null, "Lista categorie fiscali cespiti", 10));
    lbl_cespcatfine_des = new MyLabel(pnl_vett.get("cespcatfine"), 1, 45 , "", null, Globs.LBL_BORD_1);

  	pnl_vett.put("cespcodeiniz", new MyPanel(pnl_vett.get("pnl_cespiti"), new FlowLayout(FlowLayout.LEFT,5,2), null));
  	lbl_vett.put("cespcodeiniz", new MyLabel(pnl_vett.get("cespcodeiniz"), 1, 20, "Dal cespite", null, null));
  	txt_vett.put("cespcodeiniz", new MyTextField(pnl_vett.get("cespcodeiniz"), 10, "W010", null));
  	btn_vett.put("cespcodeiniz", new MyButton(pnl_vett.get("cespcodeiniz"), 0, 0, null, null, "Lista cespiti", 10));
    lbl_cespcodeiniz_des = new MyLabel(pnl_vett.get("cespcodeiniz"), 1, 45 , "", null, Globs.LBL_BORD_1);

  	pnl_vett.put("cespcodefine", new MyPanel(pnl_vett.get("pnl_cespiti"), new FlowLayout(FlowLayout.LEFT,5,2), null));
  	lbl_vett.put("cespcodefine", new MyLabel(pnl_vett.get("cespcodefine"), 1, 20, "Al cespite", null, null));
  	txt_vett.put("cespcodefine", new MyTextField(pnl_vett.get("cespcodefine"), 10, "W010", null));
  	btn_vett.put("cespcodefine", new MyButton(pnl_vett.get("cespcodefine"), 0, 0, null, null, "Lista cespiti", 10));
    lbl_cespcodefine_des = new MyLabel(pnl_vett.get("cespcodefine"), 1, 45 , "", null, Globs.LBL_BORD_1);

  	pnl_vett.put("cespdotaziniz", new MyPanel(pnl_vett.get("pnl_cespiti"), new FlowLayout(FlowLayout.LEFT,5,2), null));
  	lbl_vett.put("cespdotaziniz", new MyLabel(pnl_vett.get("cespdotaziniz"), 1, 20, "Dalla dotazione", null, null));
  	txt_vett.put("cespdotaziniz", new MyTextField(pnl_vett.get("cespdotaziniz"), 10, "W010", null));
  	btn_vett.put("cespdotaziniz", new MyButton(pnl_vett.get("cespdotaziniz"), 0, 0, null, null, "Lista dotazioni dei cespiti", 10));
    lbl_cespdotaziniz_des = new MyLabel(pnl_vett.get("cespdotaziniz"), 1, 45 , "", null, Globs.LBL_BORD_1);

  	pnl_vett.put("cespdotazfine", new MyPanel(pnl_vett.get("pnl_cespiti"), new FlowLayout(FlowLayout.LEFT,5,2), null));
  	lbl_vett.put("cespdotazfine", new MyLabel(pnl_vett.get("cespdotazfine"), 1, 20, "Alla dotazione", null, null));
  	txt_vett.put("cespdotazfine", new MyTextField(pnl_vett.get("cespdotazfine"), 10, "W010", null));
  	btn_vett.put("cespdotazfine", new MyButton(pnl_vett.get("cespdotazfine"), 0, 0, null, null, "Lista dotazioni dei cespiti", 10));
    lbl_cespdotazfine_des = new MyLabel(pnl_vett.get("cespdotazfine"), 1, 45 , "", null, Globs.LBL_BORD_1);

    pnl_vett.put("pnl_parametri", new MyPanel(panel_dati_tab0, null, "Parametri stampa"));
    pnl_vett.get("pnl_parametri").setLayout(new BoxLayout(pnl_vett.get("pnl_parametri"),BoxLayout.PAGE_AXIS));

  	pnl_vett.put("printorder", new MyPanel(pnl_vett.get("pnl_parametri"), new FlowLayout(FlowLayout.LEFT,5,2), null));
    lbl_vett.put("printorder", new MyLabel(pnl_vett.get("printorder"), 1, 20, "Ordinamento per", SwingConstants.LEFT, null));
	  cmb_vett.put("printorder", new MyComboBox(pnl_vett.get("printorder"), 30, ORDERBY_ITEMS, false));

	  //************************************************************************************
	  // TAB 2 - Lista di selezione
	  //************************************************************************************

  	panel_tab1.add(Box.createRigidArea(new Dimension(0,20)));
    MyPanel panel_dati_tab3 = new MyPanel(panel_tab1, null, null);
    panel_dati_tab3.setLayout(new BoxLayout(panel_dati_tab3,BoxLayout.PAGE_AXIS));

    pnl_vett.put("listasel", new MyPanel(panel_dati_tab3, null, "Lista di selezione"));
    pnl_vett.get("listasel").setLayout(new BoxLayout(pnl_vett.get("listasel"),BoxLayout.PAGE_AXIS));

    // Aggiunge pannello opzione selezione lista
    MyPanel panel_tastilista = new MyPanel(pnl_vett.get("listasel"), null, null);
    panel_tastilista.setLayout(new BoxLayout(panel_tastilista,BoxLayout.LINE_AXIS));
    MyPanel panel_seldocs = new MyPanel(panel_tastilista, new FlowLayout(FlowLayout.RIGHT,5,5), null);
    // The list starts fully selected, so the range fields apply until the user unticks the box and
    // picks rows.
    chk_vett.put("allselect", new MyCheckBox(panel_seldocs, 1, 25, "Seleziona Tutti", true));

    // Crea controlli lista
    ListParams lp_table2 = new ListParams(null);
    // LARGCOLS, NAME_COLS and DATA_COLS are matched by position, and DATA_COLS entries are keys
    // into the row maps, including the estremicespite value built in addRows.
    lp_table2.PRG_NAME    = progname;
    lp_table2.LISTNAME    = "table_cespsel";
    lp_table2.LARGCOLS    = new Integer[] {150,250,130};
    lp_table2.NAME_COLS   = new String[]  {"Categoria Fiscale","Cespite / Dotazione", "Costo storico"};
    lp_table2.DATA_COLS   = new String[]  {"cespanagr_codecatfisc",  "estremicespite", "cespanagr_costostorico"};

    table = new MyTableInput(gl, gc, lp_table2);
  	// Table model
    table_model = new MyTableModel(table);

    // Ridimensiona le colonne successive
    table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    // Several row ranges can be picked, and setta_filtri turns each picked row into its own OR
    // group.
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    JScrollPane panel_scroll_table = new JScrollPane(table);
    panel_scroll_table.setPreferredSize(new Dimension(600,300));
    pnl_vett.get("listasel").add(panel_scroll_table);

    // Aggiunge pannello per il conteggio della lista
    MyPanel panel_fondolista = new MyPanel(pnl_vett.get("listasel"), null, null);
    panel_fondolista.setLayout(new BoxLayout(panel_fondolista,BoxLayout.LINE_AXIS));
    MyPanel panel_infolista = new MyPanel(panel_fondolista, new FlowLayout(FlowLayout.LEFT,5,5), null);
    lbl_countlista = new MyLabel(panel_infolista, 1, 0, "Totale records visualizzati: ", null, null);

  }

  //**************************************************************************
  // distrugge la form
  //**************************************************************************
	@Override
  public void finalize() {
    // Esce solo se il pulsante di uscita e' abilitato
    if (baseform.getToolBar().btntb_exit.isEnabled() == false)
    	return;

    // Runs only when the exit button is enabled. It closes the dialog that holds the form, or else
    // removes the form's tab, then shuts down the toolbar and the main connection.
    System.out.println("Uscita "+gl.applic);

    if (context.getTopLevelAncestor() instanceof JDialog)
    	((JDialog)context.getTopLevelAncestor()).dispose();
    else
  		Main.tabprog.remove(context);

    baseform.getToolBar().finalize();
		Globs.DB.disconnetti(conn, false);

		// The references are cleared last, after the toolbar and the connection, because both
		// steps above still read baseform and context.
		context = null;
    baseform = null;
	}

}
