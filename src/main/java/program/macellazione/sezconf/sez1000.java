/*
 * Builds a Swing filter form over slaughtered animals and their sectioning movements, and prints
 * or exports the matching rows. The constructor checks the licence and opens a connection.
 * initialize then places every widget in the inherited maps by string key, settaeventi wires the
 * list buttons, and settaPredef fills the defaults. settaText refreshes the description label
 * beside each code on focus loss or after a list pick. stampa validates with checkDati, then a
 * SwingWorker calls setta_filtri to rebuild the shared WHERE string, runs the layout query and
 * writes each row through Print_Export.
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
import java.util.Calendar;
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
import program.db.aziendali.Anacap;
import program.db.aziendali.Anapro;
import program.db.aziendali.Clifor;
import program.db.aziendali.Coordi;
import program.db.aziendali.Maccatspe;
import program.db.aziendali.Macdef;
import program.db.aziendali.Macmovsez;
import program.db.aziendali.Tabmat;
import program.db.generali.Lang;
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
 * The widget maps txt_vett, btn_vett, cmb_vett, lbl_vett and pnl_vett, and context, gl and gc,
 * come from Application. Every method here reaches a widget only by the string key it was given in
 * initialize, so renaming a key means changing each get call, each sel_filters entry and each
 * setta_filtri check that uses it.
 */
public class sez1000 extends Application {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Passed to Lis_Form in initialize and to the toolbar's esegui in TBListener, so both know
	 * which program the commands belong to.
	 */
	private String progname = "sez1000";
	
	/**
	 * Opened once in the constructor and used by every lookup, list popup and the print query;
	 * finalize hands it back through Globs.DB.disconnetti.
	 */
	public  Connection             conn  = null;
	/**
	 * One shared listener, attached to the data fields through baseform.setDatiFocus in
	 * settaeventi, so that leaving any field refreshes only that field's description.
	 */
	private MyFocusListener 	   focusListener = new MyFocusListener();

	/**
	 * Output of setta_filtri: the full condition with a leading WHERE, read by the print task. The
	 * list buttons also call setta_filtri and overwrite it, which is harmless because
	 * doInBackground rebuilds it before querying.
	 */
	private String WHERE;
	
	/**
	 * Static, so the defaults read by settaPredef are shared by every open instance of this form
	 * and are overwritten by whichever instance reads them last.
	 */
	private static String MACDEF_SPECIE = "";
	private static String MACDEF_MATMAC = "";
	
	static private String VAL_DTMACINIZ    = "";
	static private String VAL_DTMACFINE    = "";
	static private String VAL_DTINGSTAINIZ = "";
	static private String VAL_DTINGSTAFINE = "";
	static private String VAL_DTUSCSTAINIZ = "";
	static private String VAL_DTUSCSTAFINE = "";

	/**
	 * Description labels beside the code fields. settaText and the list handlers write them, and
	 * setta_dati reads several of them back as printed header values, so their text must stay
	 * meaningful at print time.
	 */
	private MyLabel		   lbl_allevnasc_des;
	private MyLabel		   lbl_allevingr_des;
	private MyLabel		   lbl_propr_des;
	private MyLabel		   lbl_fiera_des;
	private MyLabel		   lbl_rifsogg_des;
	private MyLabel		   lbl_catspec_des;
	private MyLabel		   lbl_capoiniz_des;
	private MyLabel		   lbl_capofine_des;
	private MyLabel        lbl_macell_des;
	private MyLabel		   lbl_matmac_des;
	
	/**
	 * The position of each entry is the combo index that getOrderByCol maps to a column list, so
	 * inserting or reordering items here also needs the matching branch there.
	 */
	private String[] ORDERBY_ITEMS = {"Nessun ordinamento",
                                      "Specie",
                                      "Codice capo",
                                      "Macellatore",
                                      "Proprietario",
                                      "Data di macellazione",
                                      "Numero macellazione",
                                      "Numero carcassa"};
	
	/**
	 * Built in initialize. Its stato_dati flag drives settaStato, its toolbar supplies coordi_code
	 * and the buttons, and its progress panel shows the print task's state.
	 */
	public Lis_Form baseform;

	/**
	 * Created anew on each stampa call and read by the background task and by done, which hands it
	 * the final result code through end_doc.
	 */
	private Print_Export    export;
	
	private String esempio() {
		String WHERE = null;
		return WHERE;
	}

	/** Costruttore
	 */
	public sez1000(Gest_Lancio gl,String args) {
		// When licence checking is on, a missing licence vector or a false production flag stops
		// construction here. initialize never runs, so baseform stays null and settacampi and the
		// listeners are never set up.
		if (Globs.LIC_CHECK && (Globs.GESLIC.getLicVett() == null || !Globs.GESLIC.getLicVett().getBoolean("licenze_pkg_produzione"))) {
			Globs.mexbox(context,"Attenzione","Applicativo non abilitato nei moduli della licenza!",JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A null connection also ends construction before any widget exists, because every later
		// step, including building the species combo, needs conn.
		conn = Globs.DB.connetti(Database.DBAZI,Database.multiConn);
		if (conn == null) {
			Globs.mexbox(context,"Errore","Errore nella connessione al Database!",JOptionPane.ERROR_MESSAGE);
			return;
		}
		// gl must be stored before initialize, which passes it to Lis_Form and to the filter
		// buttons. gc.setComponents and settaeventi run after initialize because they work on the
		// components it creates.
		this.gl = gl;
		gc = new Gest_Color(gl.applic);
		initialize();
		gc.setComponents(this);
		settaeventi();		
		// setComboSpecie fills the species combo from the database. A false return means the
		// species table is missing, so the form opens in MODE_VIS_NULL instead of the normal
		// no-print mode.
		if (GlobsMac.setComboSpecie(conn, cmb_vett.get("anacap_specie")) == false) {
			Globs.mexbox(context, "Attenzione", "Non esiste la tabella della Specie e Categorie Animali!", JOptionPane.WARNING_MESSAGE);
			settacampi(Globs.MODE_VIS_NULL,false);
		} else {
			settacampi(Globs.MODE_NOPRINT,true);
		}
		// Runs last because it selects the default species in the combo that was just filled and
		// fills the date fields that initialize created.
		settaPredef();
	}
	
	@Override
	public void settaPredef() {
		
		// Reads the predefined settings row; when findpredef returns null the default species and
		// slaughterhouse are skipped but the date range below is still set.
		ResultSet macdef = Macdef.findpredef(conn);
		
		if (macdef != null) {
			try {
				MACDEF_SPECIE = macdef.getString("macdef_defspecie");
				MACDEF_MATMAC = macdef.getString("macdef_defmatmac");
				// Defaults go only into visible fields, so a hidden species or slaughterhouse
				// field never carries a value that setta_filtri could pick up.
				if (cmb_vett.get("anacap_specie").isVisible()) cmb_vett.get("anacap_specie").setSelectedItem(MACDEF_SPECIE);
				if (txt_vett.get("anacap_matmac").isVisible()) txt_vett.get("anacap_matmac").setMyText(MACDEF_MATMAC);
				macdef.close();
			} catch(SQLException e) {
				Globs.gest_errore(context,e,true,false);
			}
		}		
		// The sectioning range defaults from the first of January of the company's management year
		// (azienda_annogest) up to the current date, so a fresh form already limits the print to
		// the current year.
		String curdate = Globs.getCurrDateTime(Globs.DATE_DBS,Globs.TYPE_DATE,true);
		txt_vett.get("dtseziniz").setMyText("01/01/"+Globs.AZIENDA.getString("azienda_annogest"));
		txt_vett.get("dtsezfine").setMyText(curdate);
		// Passing null makes settaText refresh every description label, so the labels match the
		// defaults written just above.
		settaText(null);
		// Hands all widget maps to the launcher through OPT_NULL; what it does with them lies in
		// Gest_Lancio.
		gl.setKeysData(Gest_Lancio.OPT_NULL,lbl_vett,txt_vett,txa_vett,btn_vett,cmb_vett,chk_vett,rad_vett,pnl_vett);
	}
	
	/**
	 * Maps the printorder combo index to an ORDER BY column list for Coordi.getQuery. Index 1
	 * gives "anacap_specie,anacap_macnum", and index 0 or any index above 7 leaves the empty
	 * string, meaning no ordering. The species break in the print loop relies on rows of one
	 * species being adjacent.
	 */
	public String getOrderByCol() {
        String col = "";
        if (cmb_vett.get("printorder").getSelectedIndex() == 0)      col = "";
        else if (cmb_vett.get("printorder").getSelectedIndex() == 1) col = "anacap_specie,anacap_macnum";
        else if (cmb_vett.get("printorder").getSelectedIndex() == 2) col = "anacap_codcapo";
        else if (cmb_vett.get("printorder").getSelectedIndex() == 3) col = "anacap_macell";
        else if (cmb_vett.get("printorder").getSelectedIndex() == 4) col = "anacap_propr";
        else if (cmb_vett.get("printorder").getSelectedIndex() == 5) col = "anacap_dtmac";
        else if (cmb_vett.get("printorder").getSelectedIndex() == 6) col = "anacap_macnum";
        else if (cmb_vett.get("printorder").getSelectedIndex() == 7) col = "anacap_carcnum";
        return col;
    }
	
	@Override
	public void settaStato() {
		// Text fields, buttons and combos all follow the form's stato_dati flag together; labels
		// and panels are left as they are.
		for(Map.Entry<String,MyTextField> entry : txt_vett.entrySet()) {entry.getValue().setEnabled(baseform.stato_dati);}
		for(Map.Entry<String,MyButton> entry : btn_vett.entrySet()) {entry.getValue().setEnabled(baseform.stato_dati);}
		for(Map.Entry<String,MyComboBox> entry : cmb_vett.entrySet()) {entry.getValue().setEnabled(baseform.stato_dati);}
	}
	
	@Override
	public void settaText(Component comp) {
		// Controllo allevamenti di nascita
		try {
			// One set of result variables serves all the lookups, so each clifor lookup closes the
			// previous result before reusing the variable, and all three are closed once at the
			// end.
			ResultSet clifor = null;
			ResultSet tabmat = null;
			ResultSet maccatspe = null;
			// Two cases do the work: comp null refreshes every label, as after defaults or a mode
			// change, while a component refreshes only when it is this field and isTextChanged is
			// true, which skips the lookup when focus leaves an unchanged field.
			if (comp == null || (comp.equals(txt_vett.get("anacap_allevnasc")) && txt_vett.get("anacap_allevnasc").isTextChanged())) {
				// The "all" text is the result for an empty code; a getInt equal to Globs.DEF_INT
				// is treated as no code entered.
				lbl_allevnasc_des.setText(Lang.traduci("Tutti gli allevamenti")); 
				if (!txt_vett.get("anacap_allevnasc").getInt().equals(Globs.DEF_INT)) {
					// STR_NODATA stays on the label when findrecord returns null, so an unknown
					// code is visibly marked rather than shown as "all".
					lbl_allevnasc_des.setText(Globs.STR_NODATA);
					clifor = (Clifor.findrecord(conn, Clifor.TYPE_FOR, txt_vett.get("anacap_allevnasc").getInt()));
					if (clifor != null) {
						// When the supplier has a clifor_macazi value the label shows it before
						// the company name, for example "X1 - Name"; otherwise only clifor_ragsoc
						// appears.
						if (!Globs.checkNullEmpty(clifor.getString("clifor_macazi"))) {
							lbl_allevnasc_des.setText(clifor.getString("clifor_macazi")+" - "+clifor.getString("clifor_ragsoc"));	
						} else {
							lbl_allevnasc_des.setText(clifor.getString("clifor_ragsoc"));	
						}
					}
				}
			}
			// Controllo allevamenti di ingrasso
			if (comp == null || (comp.equals(txt_vett.get("anacap_allevingr")) && txt_vett.get("anacap_allevingr").isTextChanged())) {
				lbl_allevingr_des.setText(Lang.traduci("Tutti gli allevamenti"));
				if (!txt_vett.get("anacap_allevingr").getInt().equals(Globs.DEF_INT)) {
					lbl_allevingr_des.setText(Globs.STR_NODATA);
					// The same lookup pattern repeats for the fattening farm, owner, fair and
					// reference subject, all searched as Clifor.TYPE_FOR records.
					if (clifor != null) clifor.close();
					clifor = (Clifor.findrecord(conn, Clifor.TYPE_FOR, txt_vett.get("anacap_allevingr").getInt()));
					if (clifor != null) {
						if (!Globs.checkNullEmpty(clifor.getString("clifor_macazi"))) {
							lbl_allevingr_des.setText(clifor.getString("clifor_macazi")+" - "+clifor.getString("clifor_ragsoc"));	
						} else {
							lbl_allevingr_des.setText(clifor.getString("clifor_ragsoc"));	
						}						
					}
				}
			}
			// Controllo proprietari
			if (comp == null || (comp.equals(txt_vett.get("anacap_propr")) && txt_vett.get("anacap_propr").isTextChanged())) {
				lbl_propr_des.setText(Lang.traduci("Tutti i proprietari"));
				if (!txt_vett.get("anacap_propr").getInt().equals(Globs.DEF_INT)) {
					lbl_propr_des.setText(Globs.STR_NODATA);
					if (clifor != null) clifor.close();
					clifor = (Clifor.findrecord(conn, Clifor.TYPE_FOR, txt_vett.get("anacap_propr").getInt()));
					if (clifor != null) {
						if (!Globs.checkNullEmpty(clifor.getString("clifor_macazi"))) {
							lbl_propr_des.setText(clifor.getString("clifor_macazi")+" - "+clifor.getString("clifor_ragsoc"));	
						} else {
							lbl_propr_des.setText(clifor.getString("clifor_ragsoc"));
						}
					}
				}
			}
			// Controllo fiere/mercati
			if (comp == null || (comp.equals(txt_vett.get("anacap_fiera")) && txt_vett.get("anacap_fiera").isTextChanged())) {
				lbl_fiera_des.setText(Lang.traduci("Tutte le fiere"));
				if (!txt_vett.get("anacap_fiera").getInt().equals(Globs.DEF_INT)) {
					lbl_fiera_des.setText(Globs.STR_NODATA);
					if (clifor != null) clifor.close();
					clifor = (Clifor.findrecord(conn, Clifor.TYPE_FOR, txt_vett.get("anacap_fiera").getInt()));
					if (clifor != null) {
						if (!Globs.checkNullEmpty(clifor.getString("clifor_macazi"))) {
							lbl_fiera_des.setText(clifor.getString("clifor_macazi")+" - "+clifor.getString("clifor_ragsoc"));	
						} else {
							lbl_fiera_des.setText(clifor.getString("clifor_ragsoc"));	
						}
					}
				}
			}
			// Controllo soggettti di riferimento
			if (comp == null || (comp.equals(txt_vett.get("anacap_rifsogg")) && txt_vett.get("anacap_rifsogg").isTextChanged())) {
				lbl_rifsogg_des.setText(Lang.traduci("Tutti i soggetti"));
				if (!txt_vett.get("anacap_rifsogg").getInt().equals(Globs.DEF_INT)) {
					lbl_rifsogg_des.setText(Globs.STR_NODATA);
					if (clifor != null) clifor.close();
					clifor = (Clifor.findrecord(conn, Clifor.TYPE_FOR, txt_vett.get("anacap_rifsogg").getInt()));
					if (clifor != null) {
						if (!Globs.checkNullEmpty(clifor.getString("clifor_macazi"))) {
							lbl_rifsogg_des.setText(clifor.getString("clifor_macazi")+" - "+clifor.getString("clifor_ragsoc"));	
						} else {
							lbl_rifsogg_des.setText(clifor.getString("clifor_ragsoc"));	
						}
					}
				}
			}
			// Categoria della specie animale
			if (comp == null || (comp.equals(txt_vett.get("anacap_catspec")) && txt_vett.get("anacap_catspec").isTextChanged())) {
				lbl_catspec_des.setText(Lang.traduci("Tutte le categorie"));
				// The category is looked up by the selected species plus the typed code, so the
				// same code can describe different categories per species. An unknown code is
				// wiped from the field and the label keeps the "all categories" text.
				if (!txt_vett.get("anacap_catspec").getText().isEmpty()) {
					// getSelectedItem is read without a null check, so the species combo must hold
					// a selection whenever a category is entered.
					maccatspe = (Maccatspe.findrecord(conn,cmb_vett.get("anacap_specie").getSelectedItem().toString(),txt_vett.get("anacap_catspec").getText()));
					if (maccatspe != null) {
						lbl_catspec_des.setText(maccatspe.getString("maccatspe_descript"));
					} else {
						txt_vett.get("anacap_catspec").setText("");
					}
				}
			}
			// Codice mattatoio
			if (comp == null || (comp.equals(txt_vett.get("anacap_matmac")) && txt_vett.get("anacap_matmac").isTextChanged())) {
				lbl_matmac_des.setText(Lang.traduci("Tutti i mattatoi"));
				if (!txt_vett.get("anacap_matmac").getText().isEmpty()) {
					// An unknown slaughterhouse code is cleared and the label is reset to the
					// "all" text, so setta_filtri adds no slaughterhouse condition for it.
					tabmat = Tabmat.findrecord(conn,txt_vett.get("anacap_matmac").getText());
					if (tabmat != null) {
						lbl_matmac_des.setText(tabmat.getString("tabmat_ragsoc"));
					} else {
						txt_vett.get("anacap_matmac").setText("");
						lbl_matmac_des.setText(Lang.traduci("Tutti i mattatoi"));
					}
				}
			}
			// Codice macellatore
			if (comp == null || (comp.equals(txt_vett.get("anacap_macell")) && txt_vett.get("anacap_macell").isTextChanged())) {
				// findrecord_obj fills lbl_macell_des itself and takes "Tutti i macellatori" as
				// its empty-field text, unlike the hand-written lookups above.
				Clifor.findrecord_obj(conn, Clifor.TYPE_FOR, txt_vett.get("anacap_macell"), lbl_macell_des, "Tutti i macellatori");
			}
			
			// The animal range labels are rebuilt on every call, whatever comp is, as code, year
			// and internal number. For example "AB12", "20" and "7" show as "AB12 - 20/7"; all
			// three empty show STR_CAMPOINIZ.
			if (txt_vett.get("codcapoiniz").getText().isEmpty() && txt_vett.get("annoiniz").getText().isEmpty() && txt_vett.get("numintiniz").getText().isEmpty()) {
				lbl_capoiniz_des.setText(Globs.STR_CAMPOINIZ);
			} else {
				lbl_capoiniz_des.setText(txt_vett.get("codcapoiniz").getText()+
						                 " - "+
						                 txt_vett.get("annoiniz").getText()+
						                 "/"+
						                 txt_vett.get("numintiniz").getText());
				
			}				
			if (txt_vett.get("codcapofine").getText().isEmpty() && txt_vett.get("annofine").getText().isEmpty() && txt_vett.get("numintfine").getText().isEmpty()) {
				lbl_capofine_des.setText(Globs.STR_CAMPOFINE);
			} else {
				lbl_capofine_des.setText(txt_vett.get("codcapofine").getText()+
						                 " - "+
						                 txt_vett.get("annofine").getText()+
						                 "/"+
						                 txt_vett.get("numintfine").getText());				
			}
			// Product descriptions go to labels stored in lbl_vett under the "_des" keys;
			// Anapro.findrecord_obj gets null as its empty text.
			if (comp == null || (comp.equals(txt_vett.get("codepro_iniz")) && txt_vett.get("codepro_iniz").isTextChanged())) {
				Anapro.findrecord_obj(conn, txt_vett.get("codepro_iniz"),lbl_vett.get("codepro_iniz_des"), null);
			}
			if (comp == null || (comp.equals(txt_vett.get("codepro_fine")) && txt_vett.get("codepro_fine").isTextChanged())) {
				Anapro.findrecord_obj(conn, txt_vett.get("codepro_fine"),lbl_vett.get("codepro_fine_des"), null);
			}
			// Only the last result held by each variable is still open here; earlier clifor
			// results were closed before the variable was reused.
			if (clifor 	  != null) clifor.close();
			if (tabmat 	  != null) tabmat.close();
			if (maccatspe != null) maccatspe.close();
		} catch (SQLException e) {
			Globs.gest_errore(context,e,true,false);
		}
	}
	
	@Override
	public void settacampi(int openmode, boolean settaval) {
		// Guards against calls made when initialize never ran, as when the licence or connection
		// check returned early.
		if (baseform==null) return;
		// setOpenMode reports whether the mode was applied. On false only the enabled state is
		// synced; on true the descriptions are also refreshed for the new contents.
		boolean ret = baseform.setOpenMode(openmode,settaval);
		if (ret==false) {
			settaStato();
			return;
		}
		settaStato();
		settaText(null);
	}
	
	@Override
	public Boolean checkChiavi() {		
		// This form edits no record, so there is no key to validate and the check always passes.
		return true;
	}
	
	@Override
	public Boolean checkDati() {
		
		// The first mandatory field found empty stops validation with a warning and takes the
		// focus, so at most one message is shown per attempt.
		for (Map.Entry<String,MyTextField> entry : txt_vett.entrySet()) {
			if (entry.getValue().isObblig() && entry.getValue().getMyText().isEmpty() == true) {
				Globs.mexbox(context,"Attenzione","Campo obbligatorio!",JOptionPane.WARNING_MESSAGE);
				baseform.setFocus(entry.getValue());
				return false;
			}
		}
		// Only the code part of the animal key is compared, ignoring case and skipping the year
		// and number. "ab1" to "AB1" passes, while "B" to "A" is rejected; the check runs only
		// when both codes are filled.
		if (!txt_vett.get("codcapoiniz").getText().isEmpty() && !txt_vett.get("codcapofine").getText().isEmpty()) {
			if (txt_vett.get("codcapoiniz").getText().compareToIgnoreCase(txt_vett.get("codcapofine").getText()) > 0) {
				Globs.mexbox(context, "Attenzione", "Il codice capo iniziale non può essere maggiore di quello finale!", JOptionPane.WARNING_MESSAGE);
				txt_vett.get("codcapoiniz").requestFocusInWindow();
				return false;
			}
		}
		// The slaughter dates are compared only while the end field is visible, because
		// setta_filtri turns a lone start date into an equality test rather than a range.
		if (txt_vett.get("dtmacfine").isVisible() && !txt_vett.get("dtmaciniz").getText().isEmpty() && !txt_vett.get("dtmacfine").getText().isEmpty()) {
			// Controllo date di macellazione
			Calendar data1 = Globs.chartocalendar(txt_vett.get("dtmaciniz").getText());
			Calendar data2 = Globs.chartocalendar(txt_vett.get("dtmacfine").getText());
			if (data1.compareTo(data2) > 0) {
				Globs.mexbox(context,"Data Macellazione","Data di inizio non può essere superiore a Data di fine!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("dtmaciniz").requestFocusInWindow();
				return false;
			}
		}
		// Controllo numeri di Macellazione
		if (txt_vett.get("macnuminiz").isVisible() && !txt_vett.get("macnuminiz").getInt().equals(0) && !txt_vett.get("macnumfine").getInt().equals(0) && txt_vett.get("macnuminiz").getInt() > txt_vett.get("macnumfine").getInt()) {
			Globs.mexbox(context,"Numero Macellazione","Numero Macellazione iniziale non può essere superiore a Numero Macellazione finale!",JOptionPane.WARNING_MESSAGE);
			txt_vett.get("macnuminiz").requestFocusInWindow();
			return false;
		}
		return true;
	}
	
	/**
	 * Prepares a value for a single-quoted SQL literal: null becomes "", each backslash is doubled
	 * and each quote doubled, so O'Brien becomes O''Brien. Every free-text value placed between
	 * quotes in setta_filtri goes through here.
	 */
	private static String sqlStr(String val) {
		if (val == null) return "";
		return val.replace("\\", "\\\\").replace("'", "''");
	}
	
	public String setta_filtri(ArrayList<String> sel_filters) {
		String tmp_where = "";
		String ret_filters = "";
		String popfilter = null;
		// WHERE is reset on every call, so the last caller, whether a list button or the print
		// task, decides its contents.
		WHERE = "";
		// Index 0 of the species combo adds no condition; any other index compares anacap_specie
		// with the selected item's text.
		if (cmb_vett.get("anacap_specie").getSelectedIndex() != 0) {
			tmp_where = " @AND anacap_specie = '"+sqlStr(cmb_vett.get("anacap_specie").getSelectedItem().toString())+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("anacap_specie")) {
				ret_filters+=tmp_where;
			}
		}
		// Codice Capo iniziale
		if (!txt_vett.get("codcapoiniz").getText().isEmpty() || 
			!txt_vett.get("annoiniz").getText().isEmpty() ||
			!txt_vett.get("numintiniz").getText().isEmpty()) {
			String tmpkey = txt_vett.get("codcapoiniz").getText()+
							txt_vett.get("annoiniz").getText()+
							txt_vett.get("numintiniz").getText();
			// The start of the animal range is checked as text on the concatenation of code, year
			// and internal number, so "AB" + "20" + "7" gives the bound 'AB207'. Being a string
			// comparison, it orders by character, not by number.
			tmp_where = " @AND CONCAT(anacap_codcapo,anacap_anno,anacap_numint) >= '"+sqlStr(tmpkey)+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("codcapoiniz")) {
				ret_filters+=tmp_where;
			}			
		}
		// Codice Capo finale
		if (!txt_vett.get("codcapofine").getText().isEmpty() || 
			!txt_vett.get("annofine").getText().isEmpty() ||
			!txt_vett.get("numintfine").getText().isEmpty()) {
			String tmpkey = txt_vett.get("codcapofine").getText()+
							txt_vett.get("annofine").getText()+
							txt_vett.get("numintfine").getText();
			tmp_where = " @AND CONCAT(anacap_codcapo,anacap_anno,anacap_numint) <= '"+sqlStr(tmpkey)+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("codcapofine")) {
				ret_filters+=tmp_where;
			}			
		}
		// Codice Categoria Specie Animali
		if (txt_vett.get("anacap_catspec").isVisible() && !txt_vett.get("anacap_catspec").getText().isEmpty()) {
			tmp_where = " @AND anacap_catspec = '"+sqlStr(txt_vett.get("anacap_catspec").getText())+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("anacap_catspec")) {
				ret_filters+=tmp_where;
			}
		}
		// Sesso Capo filtro
		if (cmb_vett.get("anacap_sesso").getSelectedIndex() != 0) {
			// The sex combo index is shifted down by one, so index 1 filters anacap_sesso = 0,
			// index 2 filters 1, and index 0 adds no condition.
			tmp_where = " @AND anacap_sesso = "+(cmb_vett.get("anacap_sesso").getSelectedIndex()-1);
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("anacap_sesso")) {
				ret_filters+=tmp_where;
			}
		}
		// Codice Allevamento di Nascita dal filtro
		if (txt_vett.get("anacap_allevnasc").isVisible() && !txt_vett.get("anacap_allevnasc").getInt().equals(Globs.DEF_INT)) {
			tmp_where = " @AND anacap_allevnasc = "+txt_vett.get("anacap_allevnasc").getInt();
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("anacap_allevnasc")) {
				ret_filters+=tmp_where;
			}
		}
		// The multi-selection button returns its own condition for anacap_allevnasc from
		// clifor_code. It is joined onto tmp_where and added to WHERE only, never to ret_filters,
		// so list popups ignore it.
		popfilter = btn_vett.get("anacap_allevnasc_lis").getFilterWhere("clifor_code","anacap_allevnasc",Popup_Filter.TYPECOL_INT);
		if (!Globs.checkNullEmpty(popfilter)) {
			tmp_where = tmp_where+=popfilter;
			WHERE+=tmp_where;
		}
		// Codice Allevamento di Ingrasso dal filtro
		if (txt_vett.get("anacap_allevingr").isVisible() && !txt_vett.get("anacap_allevingr").getInt().equals(Globs.DEF_INT)) {
			tmp_where = " @AND anacap_allevingr = "+txt_vett.get("anacap_allevingr").getInt();
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("anacap_allevingr")) {
				ret_filters+=tmp_where;
			}
		}
		popfilter = btn_vett.get("anacap_allevingr_lis").getFilterWhere("clifor_code","anacap_allevingr",Popup_Filter.TYPECOL_INT);
		if (!Globs.checkNullEmpty(popfilter)) {
			tmp_where = tmp_where+=popfilter;
			WHERE+=tmp_where;
		}
		// Codice Proprietario dal filtro
		if (txt_vett.get("anacap_propr").isVisible() && !txt_vett.get("anacap_propr").getInt().equals(Globs.DEF_INT)) {
			tmp_where = " @AND anacap_propr = "+txt_vett.get("anacap_propr").getInt();
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("anacap_propr")) {
				ret_filters+=tmp_where;
			}
		}
		popfilter = btn_vett.get("anacap_propr_lis").getFilterWhere("clifor_code","anacap_propr",Popup_Filter.TYPECOL_INT);
		if (!Globs.checkNullEmpty(popfilter)) {
			tmp_where = tmp_where+=popfilter;
			WHERE+=tmp_where;
		}
		// Codice Fiera dal filtro
		if (txt_vett.get("anacap_fiera").isVisible() && !txt_vett.get("anacap_fiera").getInt().equals(Globs.DEF_INT)) {
			tmp_where = " @AND anacap_fiera = "+txt_vett.get("anacap_fiera").getInt();
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("anacap_fiera")) {
				ret_filters+=tmp_where;
			}
		}
		popfilter = btn_vett.get("anacap_fiera_lis").getFilterWhere("clifor_code","anacap_fiera",Popup_Filter.TYPECOL_INT);
		if (!Globs.checkNullEmpty(popfilter)) {
			tmp_where = tmp_where+=popfilter;
			WHERE+=tmp_where;
		}
		// Codice Soggetto dal filtro
		if (txt_vett.get("anacap_rifsogg").isVisible() && !txt_vett.get("anacap_rifsogg").getInt().equals(Globs.DEF_INT)) {
			tmp_where = " @AND anacap_rifsogg = "+txt_vett.get("anacap_rifsogg").getInt();
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("anacap_rifsogg")) {
				ret_filters+=tmp_where;
			}
		}
		popfilter = btn_vett.get("anacap_rifsogg_lis").getFilterWhere("clifor_code","anacap_rifsogg",Popup_Filter.TYPECOL_INT);
		if (!Globs.checkNullEmpty(popfilter)) {
			tmp_where = tmp_where+=popfilter;
			WHERE+=tmp_where;
		}
		// Codice Mattatoio dal filtro
		if (txt_vett.get("anacap_matmac").isVisible() && !txt_vett.get("anacap_matmac").getText().isEmpty()) {
			tmp_where = " @AND anacap_matmac = '"+sqlStr(txt_vett.get("anacap_matmac").getText())+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("anacap_matmac")) {
				ret_filters+=tmp_where;
			}			
		}
		// Codice Macellatore dal filtro
		if (txt_vett.get("anacap_macell").isVisible() && !txt_vett.get("anacap_macell").getText().isEmpty()) {
			// The emptiness test uses the raw text while the condition uses getInt, so the value
			// is compared as a number without quotes.
			tmp_where = " @AND anacap_macell = "+txt_vett.get("anacap_macell").getInt();
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("anacap_macell")) {
				ret_filters+=tmp_where;
			}			
		}
		// Data di macellazione iniziale
		if (txt_vett.get("dtmaciniz").isVisible() && !txt_vett.get("dtmaciniz").getText().isEmpty()) {
			// With the end-date field visible the start date is a lower bound; with it hidden the
			// start date becomes an exact match on anacap_dtmac.
			if (txt_vett.get("dtmacfine").isVisible())
				tmp_where = " @AND anacap_dtmac >= '"+txt_vett.get("dtmaciniz").getDateDB()+"'";
			else
				tmp_where = " @AND anacap_dtmac = '"+txt_vett.get("dtmaciniz").getDateDB()+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("dtmaciniz")) {
				ret_filters+=tmp_where;
			}
		}
		// Data di macellazione finale
		if (txt_vett.get("dtmacfine").isVisible() && !txt_vett.get("dtmacfine").getText().isEmpty()) {
			tmp_where = " @AND anacap_dtmac <= '"+txt_vett.get("dtmacfine").getDateDB()+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("dtmacfine")) {
				ret_filters+=tmp_where;
			}			
		}
		// Numero macellazione iniziale
		if (txt_vett.get("macnuminiz").isVisible() && !txt_vett.get("macnuminiz").getText().isEmpty()) {
			tmp_where = " @AND anacap_macnum >= "+txt_vett.get("macnuminiz").getInt();
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("macnuminiz")) {
				ret_filters+=tmp_where;
			}
		}
		// Numero macellazione finale
		if (txt_vett.get("macnumfine").isVisible() && !txt_vett.get("macnumfine").getText().isEmpty()) {
			tmp_where = " @AND anacap_macnum <= "+txt_vett.get("macnumfine").getInt();
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("macnumfine")) {
				ret_filters+=tmp_where;
			}
		}
		// Lotto di macellazione dal filtro
		if (txt_vett.get("lotmaciniz").isVisible()) {
			// tmp_where is cleared first so that an empty bound adds nothing to WHERE. When the
			// caller asked for this key, ret_filters still gets the "anacap_lotmac <> ''"
			// condition, which keeps rows with no lot out of the lot list.
			tmp_where = "";
			if (!txt_vett.get("lotmaciniz").getText().isEmpty()) tmp_where+=" @AND anacap_lotmac >= '"+sqlStr(txt_vett.get("lotmaciniz").getText())+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("lotmaciniz")) {
				ret_filters+=tmp_where+" @AND "+"anacap_lotmac"+" <> ''";		
			}
		}
		// Lotto di macellazione al filtro
		if (txt_vett.get("lotmacfine").isVisible()) {
			tmp_where = "";
			if (!txt_vett.get("lotmacfine").getText().isEmpty()) tmp_where = " @AND anacap_lotmac <= '"+sqlStr(txt_vett.get("lotmacfine").getText())+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("lotmacfine")) {
				ret_filters+=tmp_where+" @AND "+"anacap_lotmac"+" <> ''";		
			}
		}		
		// Data di sezionamento iniziale
		if (txt_vett.get("dtseziniz").isVisible() && !txt_vett.get("dtseziniz").getText().isEmpty()) {
			// The sectioning dates follow the same rule as the slaughter dates, on
			// macmovsez_dtsez: a lone start date becomes an equality test.
			if (txt_vett.get("dtsezfine").isVisible())
				tmp_where = " @AND macmovsez_dtsez >= '"+txt_vett.get("dtseziniz").getDateDB()+"'";
			else
				tmp_where = " @AND macmovsez_dtsez = '"+txt_vett.get("dtseziniz").getDateDB()+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("dtseziniz")) {
				ret_filters+=tmp_where;
			}
		}
		// Data di sezionamento finale
		if (txt_vett.get("dtsezfine").isVisible() && !txt_vett.get("dtsezfine").getText().isEmpty()) {
			tmp_where = " @AND macmovsez_dtsez <= '"+txt_vett.get("dtsezfine").getDateDB()+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("dtsezfine")) {
				ret_filters+=tmp_where;
			}			
		}
		// Lotto di sezionamento dal filtro
		if (txt_vett.get("lotseziniz").isVisible()) {
			// Same scheme as the slaughter lots, applied to macmovsez_lotsez; requesting the key
			// always adds the non-empty lot condition to ret_filters.
			tmp_where = "";
			if (!txt_vett.get("lotseziniz").getText().isEmpty()) tmp_where+=" @AND macmovsez_lotsez >= '"+sqlStr(txt_vett.get("lotseziniz").getText())+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("lotseziniz")) {
				ret_filters+=tmp_where+" @AND "+"macmovsez_lotsez"+" <> ''";		
			}
		}
		// Lotto di sezionamento al filtro
		if (txt_vett.get("lotsezfine").isVisible()) {
			tmp_where = "";
			if (!txt_vett.get("lotsezfine").getText().isEmpty()) tmp_where = " @AND macmovsez_lotsez <= '"+sqlStr(txt_vett.get("lotsezfine").getText())+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("lotsezfine")) {
				ret_filters+=tmp_where+" @AND "+"macmovsez_lotsez"+" <> ''";		
			}
		}		
		// Codice prodotto dal filtro
		if (txt_vett.get("codepro_iniz").isVisible()) {
			// Product codes are compared as quoted strings, so the range is alphabetical: "A10"
			// sorts before "A9".
			if (!txt_vett.get("codepro_iniz").getText().isEmpty()) tmp_where = " @AND macmovsez_codepro >= '"+sqlStr(txt_vett.get("codepro_iniz").getText())+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("codepro_iniz")) {
				ret_filters+=tmp_where+" @AND "+"macmovsez_codepro"+" <> ''";		
			}			
		}
		// Codice prodotto al filtro
		if (txt_vett.get("codepro_fine").isVisible()) {
			if (!txt_vett.get("codepro_fine").getText().isEmpty()) tmp_where = " @AND macmovsez_codepro <= '"+sqlStr(txt_vett.get("codepro_fine").getText())+"'";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("codepro_fine")) {
				ret_filters+=tmp_where+" @AND "+"macmovsez_codepro"+" <> ''";		
			}			
		}
		// The product multi-selection adds its condition on macmovsez_codepro against anapro_code
		// the same way as the supplier buttons, to WHERE only.
		popfilter = btn_vett.get("codepro_lis").getFilterWhere("anapro_code","macmovsez_codepro",Popup_Filter.TYPECOL_STR);
		if (!Globs.checkNullEmpty(popfilter)) {
			tmp_where = tmp_where+=popfilter;
			WHERE+=tmp_where;
		}		
		// Stato evasione movimentazione
		if (cmb_vett.get("stato_evas").getSelectedIndex() == 1) {
			tmp_where = " @AND macmovsez_evas_doccode <> '' ";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("stato_evas")) {
				ret_filters+=tmp_where;
			}			
		} else if (cmb_vett.get("stato_evas").getSelectedIndex() == 2) {
			tmp_where = " @AND macmovsez_evas_doccode = '' ";
			WHERE+=tmp_where;
			if (sel_filters != null && sel_filters.contains("stato_evas")) {
				ret_filters+=tmp_where;
			}			
		}
		// Always added, so only animals that have a sectioning date reach the print, whatever else
		// is filtered.
		WHERE+=" @AND "+"macmovsez_dtsez"+" IS NOT NULL";
		if (gl.fixkeys != null) {
			// Filtro sul database in base ad eventuali chiavi fisse della gestione
			@SuppressWarnings("unchecked")
			ArrayList <String[]> tmp_vett;
			// Each entry of gl.fixkeys holds a list of String arrays. For every array, one
			// condition is added: the map key as column, the PAR_OPER element as operator and the
			// PAR_VALUE element quoted as value. These go into WHERE only.
			for (Map.Entry<String,Object> entry : gl.fixkeys.entrySet()) {
				tmp_vett = (ArrayList <String[]>)entry.getValue();
				for (int x=0;x<tmp_vett.size();x++) {
					WHERE = WHERE.concat(" @AND "+entry.getKey()+" "+tmp_vett.get(x)[Gest_Lancio.PAR_OPER]+" '"+tmp_vett.get(x)[Gest_Lancio.PAR_VALUE]+"'");
				}
			}				
		}
		// Only the first marker becomes WHERE and the rest become AND. " @AND a = 1 @AND b = 2"
		// becomes " WHERE a = 1 AND b = 2". Since the IS NOT NULL test is always added, WHERE is
		// never empty here.
		WHERE = WHERE.replaceFirst("@AND","WHERE");
		WHERE = WHERE.replaceAll("@AND","AND");
		// ret_filters keeps its "@AND" markers unconverted, the same form that initialize
		// concatenates onto a ListParams WHERE, so list callers pass it straight into lp.WHERE.
		return ret_filters;
	}

	/**
	 * Routes toolbar clicks. The external-program button opens the management program tied to
	 * whichever field has the focus, shown as a dialog; every other button goes to the toolbar's
	 * esegui together with this form, its connection and progname.
	 */
	private class TBListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == baseform.getToolBar().btntb_progext) {
				if (getCompFocus() == txt_vett.get("anacap_catspec")) {
					MyClassLoader.execPrg(context,"mac0800","",Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("codcapoiniz")) {
					MyClassLoader.execPrg(context,"mac0100","",Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("codcapofine")) {
					MyClassLoader.execPrg(context,"mac0100","",Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("anacap_matmac")) {
					MyClassLoader.execPrg(context,"mac0200","",Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("anacap_macell")) {
					MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("anacap_allevnasc")) {
					MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("anacap_allevingr")) {
					MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("anacap_propr")) {
					MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("anacap_fiera")) {
					MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("anacap_rifsogg")) {
					MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("lotmaciniz")) {
					MyClassLoader.execPrg(context,"mac0100","",Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("lotmacfine")) {
					MyClassLoader.execPrg(context,"mac0100","",Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("codepro_iniz")) {
					MyClassLoader.execPrg(context,"ges0400","",Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("codepro_fine")) {
					MyClassLoader.execPrg(context,"ges0400","",Gest_Lancio.VISMODE_DLG);
				}
				// Focus goes back to the field after the launched program, so the same field is
				// still active when the user returns. A focus on any field not listed above opens
				// nothing but still reaches this line.
				getCompFocus().requestFocusInWindow();
			} else {
				baseform.getToolBar().esegui(sez1000.this,conn,(JButton)event.getSource(),progname);				
			}
		}
	}

	@Override
	public void settaeventi() {
		// Registers the shared focus listener first, so leaving a field calls settaText even
		// before the list buttons are wired.
		baseform.setDatiFocus(focusListener);
		// Each list button first moves focus to its field, then opens a selection list. An empty
		// map means nothing was chosen and the field is left as it was; on a pick the code is
		// written and settaText refreshes just that label.
		btn_vett.get("anacap_allevnasc").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("anacap_allevnasc").requestFocusInWindow();
            	HashMap<String,String> valoresel = Clifor.lista(conn,gl.applic,"Lista allevamenti di nascita",Clifor.TYPE_FOR,null);
                if (valoresel.size() != 0) {
                	txt_vett.get("anacap_allevnasc").setMyText(valoresel.get("clifor_code"));
                	settaText(txt_vett.get("anacap_allevnasc"));
                }
            }
        });
		btn_vett.get("anacap_allevingr").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("anacap_allevingr").requestFocusInWindow();
            	// Only the fattening-farm list gets a ListParams for "clifor"; the other supplier
            	// lists pass null.
            	ListParams lp = new ListParams("clifor");
            	HashMap<String,String> valoresel = Clifor.lista(conn,gl.applic,"Lista allevamenti di ingrasso",Clifor.TYPE_FOR,lp);
                if (valoresel.size() != 0) {
                	txt_vett.get("anacap_allevingr").setMyText(valoresel.get("clifor_code"));
                	settaText(txt_vett.get("anacap_allevingr"));
                }
            }
        });
		btn_vett.get("anacap_propr").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("anacap_propr").requestFocusInWindow();
            	HashMap<String,String> valoresel = Clifor.lista(conn,gl.applic,"Lista proprietari",Clifor.TYPE_FOR,null);
                if (valoresel.size() != 0) {
                	txt_vett.get("anacap_propr").setText(valoresel.get("clifor_code"));
                	settaText(txt_vett.get("anacap_propr"));
                }
            }
        });
		btn_vett.get("anacap_fiera").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("anacap_fiera").requestFocusInWindow();
            	HashMap<String,String> valoresel = Clifor.lista(conn,gl.applic,"Lista Fiere o Mercati",Clifor.TYPE_FOR,null);
                if (valoresel.size() != 0) {
                	txt_vett.get("anacap_fiera").setMyText(valoresel.get("clifor_code"));
                	settaText(txt_vett.get("anacap_fiera"));
                }
            }
        });
		btn_vett.get("anacap_rifsogg").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("anacap_rifsogg").requestFocusInWindow();
            	HashMap<String,String> valoresel = Clifor.lista(conn,gl.applic,"Lista Soggetti di Riferimento",Clifor.TYPE_FOR,null);
                if (valoresel.size() != 0) {
                	txt_vett.get("anacap_rifsogg").setMyText(valoresel.get("clifor_code"));
                	settaText(txt_vett.get("anacap_rifsogg"));
                }
            }
        });
		// The slaughterhouse pick writes code and name directly, skipping the settaText lookup,
		// and an empty tabmat_code counts as no selection.
		btn_vett.get("anacap_matmac").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("anacap_matmac").requestFocusInWindow();
            	HashMap<String,String> valoresel = Tabmat.lista(conn,gl.applic,"Lista Mattatoi", null);
                if (valoresel.size() != 0 && !valoresel.get("tabmat_code").isEmpty()) {
                	txt_vett.get("anacap_matmac").setText(valoresel.get("tabmat_code"));
                	lbl_matmac_des.setText(valoresel.get("tabmat_ragsoc"));
                }
            }
        });
		btn_vett.get("anacap_macell").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("anacap_macell").requestFocusInWindow();
            	HashMap<String,String> valoresel = Clifor.lista(conn,gl.applic,"Lista macellatori",Clifor.TYPE_FOR,null);
                if (valoresel.size() != 0) {
                	txt_vett.get("anacap_macell").setText(valoresel.get("clifor_code"));
                	lbl_macell_des.setText(valoresel.get("clifor_ragsoc"));
                }
            }
        });
		btn_vett.get("anacap_catspec").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("anacap_catspec").requestFocusInWindow();
            	// The category list is limited to the species selected now, the same key settaText
            	// uses to look up the description.
            	HashMap<String,String> valoresel = Maccatspe.lista(conn,gl.applic,null,cmb_vett.get("anacap_specie").getSelectedItem().toString(),null);
                if (valoresel.size() != 0 && !valoresel.get("maccatspe_codecatspe").isEmpty()) {
                	txt_vett.get("anacap_catspec").setText(valoresel.get("maccatspe_codecatspe"));
                	lbl_catspec_des.setText(valoresel.get("maccatspe_descript"));
                }
            }
        });
		// The animal list is filtered by the other active filters named in sel_filters, including
		// the opposite end of the range, so only animals that fit the current form are offered.
		// The newest slaughter dates come first.
		btn_vett.get("codcapoiniz").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("codcapoiniz").requestFocusInWindow();
            	ListParams lp = new ListParams("anacap");
            	ArrayList<String> sel_filters = new ArrayList<String>(); 
				sel_filters.add("anacap_specie");
				sel_filters.add("anacap_catspec");
				sel_filters.add("anacap_sesso");
				sel_filters.add("anacap_matmac");
				sel_filters.add("codcapofine");
				lp.WHERE = setta_filtri(sel_filters);				
				lp.LISTNAME = "codcapoiniz";
				lp.ORDERBY = " ORDER BY anacap_dtmac DESC";
            	HashMap<String,String> valoresel = Anacap.lista(conn,gl.applic,"Lista Capi",lp);
                // An empty species in the returned row is taken as no selection. On a pick all
                // three key parts are written, then each is passed to settaText in turn.
                if (valoresel.size() != 0 && !valoresel.get("anacap_specie").isEmpty()) {
                	txt_vett.get("codcapoiniz").setMyText(valoresel.get("anacap_codcapo"));
                	txt_vett.get("annoiniz").setMyText(valoresel.get("anacap_anno"));
                	txt_vett.get("numintiniz").setMyText(valoresel.get("anacap_numint"));
                	settaText(txt_vett.get("codcapoiniz"));
                	settaText(txt_vett.get("annoiniz"));
                	settaText(txt_vett.get("numintiniz"));
                }                
            }
        });
		btn_vett.get("codcapofine").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("codcapofine").requestFocusInWindow();
            	ListParams lp = new ListParams("anacap");
            	ArrayList<String> sel_filters = new ArrayList<String>();
				sel_filters.add("anacap_specie");
				sel_filters.add("anacap_catspec");
				sel_filters.add("anacap_sesso");
				sel_filters.add("anacap_matmac");
				sel_filters.add("codcapoiniz");
				lp.WHERE = setta_filtri(sel_filters);				
				lp.LISTNAME = "codcapofine";
				lp.ORDERBY = " ORDER BY anacap_dtmac DESC";
            	HashMap<String,String> valoresel = Anacap.lista(conn,gl.applic,"Lista Capi",lp);
                if (valoresel.size() != 0 && !valoresel.get("anacap_specie").isEmpty()) {
                	txt_vett.get("codcapofine").setMyText(valoresel.get("anacap_codcapo"));
                	txt_vett.get("annofine").setMyText(valoresel.get("anacap_anno"));
                	txt_vett.get("numintfine").setMyText(valoresel.get("anacap_numint"));
                	settaText(txt_vett.get("codcapofine"));
                	settaText(txt_vett.get("annofine"));
                	settaText(txt_vett.get("numintfine"));
                }
            }
        });
		// The date lists group by date so each slaughter date appears once, with the species
		// column alongside; the date is accepted only when checkNullEmptyDate says it is a real
		// date.
		btn_vett.get("dtmaciniz").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("dtmaciniz").requestFocusInWindow();
            	ListParams lp = new ListParams("anacap");
            	ArrayList<String> sel_filters = new ArrayList<String>();
				sel_filters.add("anacap_specie");
				sel_filters.add("anacap_catspec");
				sel_filters.add("anacap_sesso");
				sel_filters.add("anacap_matmac");
				sel_filters.add("dtmacfine");
				sel_filters.add("codcapoiniz");
				sel_filters.add("codcapofine");
				lp.WHERE = setta_filtri(sel_filters);				
				lp.LISTNAME = "dtmaciniz";
				lp.LARGCOLS  = new Integer[]{120,150};
                lp.NAME_COLS = new String[] {"Specie","Data Macellazione"};
                lp.DB_COLS   = new String[] {"anacap_specie","anacap_dtmac"};
				lp.GROUPBY = " GROUP BY anacap_dtmac"; 
				lp.ORDERBY = " ORDER BY anacap_dtmac DESC";
            	HashMap<String,String> valoresel = Anacap.lista(conn,gl.applic,"Lista Capi",lp);
                if (valoresel.size() != 0 && !Globs.checkNullEmptyDate(valoresel.get("anacap_dtmac"))) {
                	txt_vett.get("dtmaciniz").setMyText(valoresel.get("anacap_dtmac"));
                }
            }
        });
		btn_vett.get("dtmacfine").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("dtmacfine").requestFocusInWindow();
            	ListParams lp = new ListParams("anacap");
            	ArrayList<String> sel_filters = new ArrayList<String>();
				sel_filters.add("anacap_specie");
				sel_filters.add("anacap_catspec");
				sel_filters.add("anacap_sesso");
				sel_filters.add("anacap_matmac");
				sel_filters.add("dtmaciniz");
				sel_filters.add("codcapoiniz");
				sel_filters.add("codcapofine");
				lp.WHERE = setta_filtri(sel_filters);				
				lp.LISTNAME = "dtmacfine";
				lp.LARGCOLS  = new Integer[]{120,150};
				lp.NAME_COLS = new String[] {"Specie","Data Macellazione"};
                lp.DB_COLS   = new String[] {"anacap_specie","anacap_dtmac"};
				lp.GROUPBY = " GROUP BY anacap_dtmac";
				lp.ORDERBY = " ORDER BY anacap_dtmac DESC";
            	HashMap<String,String> valoresel = Anacap.lista(conn,gl.applic,"Lista Capi",lp);
                if (valoresel.size() != 0 && !Globs.checkNullEmptyDate(valoresel.get("anacap_dtmac"))) {
                	txt_vett.get("dtmacfine").setMyText(valoresel.get("anacap_dtmac"));
                }
            }
        });
		// Lot lists group by anacap_lotmac so each lot appears once. Since setta_filtri adds the
		// non-empty lot condition when the lot key is requested, lots with no code are left out.
		btn_vett.get("lotmaciniz").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("lotmaciniz").requestFocusInWindow();
            	ListParams lp = new ListParams("anacap");
            	ArrayList<String> sel_filters = new ArrayList<String>();
				sel_filters.add("anacap_specie");
				sel_filters.add("anacap_catspec");
				sel_filters.add("anacap_sesso");
				sel_filters.add("anacap_matmac");
				sel_filters.add("dtmaciniz");
				sel_filters.add("dtmacfine");
				sel_filters.add("codcapoiniz");
				sel_filters.add("codcapofine");
				sel_filters.add("lotmacfine");
				lp.WHERE = setta_filtri(sel_filters);				
				lp.LISTNAME = "lotmaciniz";
				lp.LARGCOLS  = new Integer[]{120,120,200};
                lp.NAME_COLS = new String[] {"Specie","Data Macellazione","Lotto"};
                lp.DB_COLS   = new String[] {"anacap_specie","anacap_dtmac","anacap_lotmac"};
				lp.GROUPBY = " GROUP BY anacap_lotmac"; 
				lp.ORDERBY = " ORDER BY anacap_dtmac DESC";
            	HashMap<String,String> valoresel = Anacap.lista(conn,gl.applic,"Lista Lotti di Macellazione",lp);
                if (valoresel.size() != 0 && !valoresel.get("anacap_lotmac").isEmpty()) {
                	txt_vett.get("lotmaciniz").setMyText(valoresel.get("anacap_lotmac"));
                }
            }
        });
		btn_vett.get("lotmacfine").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("lotmacfine").requestFocusInWindow();
            	ListParams lp = new ListParams("anacap");
            	ArrayList<String> sel_filters = new ArrayList<String>();
				sel_filters.add("anacap_specie");
				sel_filters.add("anacap_catspec");
				sel_filters.add("anacap_sesso");
				sel_filters.add("anacap_matmac");
				sel_filters.add("dtmaciniz");
				sel_filters.add("dtmacfine");
				sel_filters.add("codcapoiniz");
				sel_filters.add("codcapofine");
				sel_filters.add("lotmaciniz");
				lp.WHERE = setta_filtri(sel_filters);				
				lp.LISTNAME = "lotmacfine";
				lp.LARGCOLS  = new Integer[]{120,120,200};
                lp.NAME_COLS = new String[] {"Specie","Data Macellazione","Lotto"};
                lp.DB_COLS   = new String[] {"anacap_specie","anacap_dtmac","anacap_lotmac"};
				lp.GROUPBY = " GROUP BY anacap_lotmac";
				lp.ORDERBY = " ORDER BY anacap_dtmac DESC";
            	HashMap<String,String> valoresel = Anacap.lista(conn,gl.applic,"Lista Lotti di Macellazione",lp);
                if (valoresel.size() != 0 && !valoresel.get("anacap_lotmac").isEmpty()) {
                	txt_vett.get("lotmacfine").setMyText(valoresel.get("anacap_lotmac"));
                }
            }
        });
		// Sectioning lists start from the movement table. The LEFT JOIN brings in animal columns
		// through the four-part key of species, code, year and internal number, so the animal
		// filters in sel_filters can apply to movements.
		btn_vett.get("dtseziniz").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("dtseziniz").requestFocusInWindow();
            	ListParams lp = new ListParams("anacap");
            	ArrayList<String> sel_filters = new ArrayList<String>();
				sel_filters.add("anacap_specie");
				sel_filters.add("anacap_catspec");
				sel_filters.add("anacap_sesso");
				sel_filters.add("anacap_matmac");
				sel_filters.add("dtmaciniz");
				sel_filters.add("dtmacfine");
				sel_filters.add("codcapoiniz");
				sel_filters.add("codcapofine");
				sel_filters.add("dtsezfine");
				lp.WHERE = setta_filtri(sel_filters);				
				lp.LISTNAME = "dtseziniz";
				lp.LARGCOLS  = new Integer[]{120,150};
                lp.NAME_COLS = new String[] {"Specie","Data Sezionamento"};
                lp.DB_COLS   = new String[] {"anacap_specie","macmovsez_dtsez"};
                lp.JOIN = " LEFT JOIN anacap ON anacap_specie = macmovsez_specie AND anacap_codcapo = macmovsez_codcapo AND anacap_anno = macmovsez_anno AND anacap_numint = macmovsez_numint";
                lp.GROUPBY = " GROUP BY macmovsez_dtsez";
                lp.ORDERBY = " ORDER BY macmovsez_dtsez DESC";
            	HashMap<String,String> valoresel = Macmovsez.lista(conn,gl.applic,"Lista Capi Sezionati",null,lp);
                if (valoresel.size() != 0 && !Globs.checkNullEmptyDate(valoresel.get("macmovsez_dtsez"))) {
                	txt_vett.get("dtseziniz").setMyText(valoresel.get("macmovsez_dtsez"));
                }
            }
        });
		btn_vett.get("dtsezfine").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("dtsezfine").requestFocusInWindow();
            	ListParams lp = new ListParams("anacap");
            	ArrayList<String> sel_filters = new ArrayList<String>();
				sel_filters.add("anacap_specie");
				sel_filters.add("anacap_catspec");
				sel_filters.add("anacap_sesso");
				sel_filters.add("anacap_matmac");
				sel_filters.add("dtmaciniz");
				sel_filters.add("dtmacfine");
				sel_filters.add("codcapoiniz");
				sel_filters.add("codcapofine");
				sel_filters.add("dtseziniz");
				lp.WHERE = setta_filtri(sel_filters);				
				lp.LISTNAME = "dtsezfine";
				lp.LARGCOLS  = new Integer[]{120,150};
				lp.NAME_COLS = new String[] {"Specie","Data Sezionamento"};
                lp.DB_COLS   = new String[] {"anacap_specie","macmovsez_dtsez"};
                lp.JOIN = " LEFT JOIN anacap ON anacap_specie = macmovsez_specie AND anacap_codcapo = macmovsez_codcapo AND anacap_anno = macmovsez_anno AND anacap_numint = macmovsez_numint";
				lp.GROUPBY = " GROUP BY macmovsez_dtsez";
				lp.ORDERBY = " ORDER BY macmovsez_dtsez DESC";
            	HashMap<String,String> valoresel = Macmovsez.lista(conn,gl.applic,"Lista Capi Sezionati",null,lp);
                if (valoresel.size() != 0 && !Globs.checkNullEmptyDate(valoresel.get("macmovsez_dtsez"))) {
                	txt_vett.get("dtsezfine").setMyText(valoresel.get("macmovsez_dtsez"));
                }
            }
        });
		// Sectioning lots are grouped by date and lot, so the same lot code on two dates shows as
		// two rows; only the lot code is copied back.
		btn_vett.get("lotseziniz").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("lotseziniz").requestFocusInWindow();
            	ListParams lp = new ListParams("anacap");
            	ArrayList<String> sel_filters = new ArrayList<String>();
				sel_filters.add("anacap_specie");
				sel_filters.add("anacap_catspec");
				sel_filters.add("anacap_sesso");
				sel_filters.add("anacap_matmac");
				sel_filters.add("dtmaciniz");
				sel_filters.add("dtmacfine");
				sel_filters.add("codcapoiniz");
				sel_filters.add("codcapofine");
				sel_filters.add("dtseziniz");
				sel_filters.add("dtsezfine");
				sel_filters.add("lotsezfine");
				lp.WHERE = setta_filtri(sel_filters);				
				lp.LISTNAME = "lotseziniz";
				lp.LARGCOLS  = new Integer[]{120,150,200,200};
                lp.NAME_COLS = new String[] {"Specie","Data Sezionamento","Lotto Macellazione","Lotto Sezionamento"};
                lp.DB_COLS   = new String[] {"anacap_specie","macmovsez_dtsez","macmovsez_lotmac","macmovsez_lotsez"};
                lp.JOIN = " LEFT JOIN anacap ON anacap_specie = macmovsez_specie AND anacap_codcapo = macmovsez_codcapo AND anacap_anno = macmovsez_anno AND anacap_numint = macmovsez_numint";
                lp.GROUPBY = " GROUP BY macmovsez_dtsez,macmovsez_lotsez";
                lp.ORDERBY = " ORDER BY macmovsez_dtsez DESC";
            	HashMap<String,String> valoresel = Macmovsez.lista(conn,gl.applic,"Lista Lotti di Sezionamento",null,lp);
                if (valoresel.size() != 0 && !valoresel.get("macmovsez_lotsez").isEmpty()) {
                	txt_vett.get("lotseziniz").setMyText(valoresel.get("macmovsez_lotsez"));
                }
            }
        });
		btn_vett.get("lotsezfine").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent arg0) {
            	txt_vett.get("lotsezfine").requestFocusInWindow();
            	ListParams lp = new ListParams("anacap");
            	ArrayList<String> sel_filters = new ArrayList<String>();
				sel_filters.add("anacap_specie");
				sel_filters.add("anacap_catspec");
				sel_filters.add("anacap_sesso");
				sel_filters.add("anacap_matmac");
				sel_filters.add("dtmaciniz");
				sel_filters.add("dtmacfine");
				sel_filters.add("codcapoiniz");
				sel_filters.add("codcapofine");
				sel_filters.add("dtseziniz");
				sel_filters.add("dtsezfine");
				sel_filters.add("lotseziniz");
				lp.WHERE = setta_filtri(sel_filters);				
				lp.LISTNAME = "lotsezfine";
				lp.LARGCOLS = new Integer[]{120,150,200,200};
                lp.NAME_COLS = new String[] {"Specie","Data Sezionamento","Lotto Macellazione","Lotto Sezionamento"};
                lp.DB_COLS   = new String[] {"anacap_specie","macmovsez_dtsez","macmovsez_lotmac","macmovsez_lotsez"};
                lp.JOIN = " LEFT JOIN anacap ON anacap_specie = macmovsez_specie AND anacap_codcapo = macmovsez_codcapo AND anacap_anno = macmovsez_anno AND anacap_numint = macmovsez_numint";
				lp.GROUPBY = " GROUP BY macmovsez_dtsez,macmovsez_lotsez";
				lp.ORDERBY = " ORDER BY macmovsez_dtsez DESC";
            	HashMap<String,String> valoresel = Macmovsez.lista(conn,gl.applic,"Lista Lotti di Sezionamento",null,lp);
                if (valoresel.size() != 0 && !valoresel.get("macmovsez_lotsez").isEmpty()) {
                	txt_vett.get("lotsezfine").setMyText(valoresel.get("macmovsez_lotsez"));
                }
            }
        });		
		
		// Anapro.btnrecord_obj wires the product list buttons to their fields and description
		// labels, in place of the handwritten listeners used above.
		Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get("codepro_iniz"), txt_vett.get("codepro_iniz"), null,null, lbl_vett.get("codepro_iniz_des"));
		Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get("codepro_fine"), txt_vett.get("codepro_fine"), null,null, lbl_vett.get("codepro_fine_des"));

		// These are the same fields that TBListener checks for focus when the external-program
		// button is pressed, each passed with its own list button.
		Globs.gest_event(txt_vett.get("anacap_catspec"),btn_vett.get("anacap_catspec"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("codcapoiniz"),btn_vett.get("codcapoiniz"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("codcapofine"),btn_vett.get("codcapofine"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_allevnasc"),btn_vett.get("anacap_allevnasc"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_allevingr"),btn_vett.get("anacap_allevingr"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_propr"),btn_vett.get("anacap_propr"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_fiera"),btn_vett.get("anacap_fiera"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_rifsogg"),btn_vett.get("anacap_rifsogg"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_matmac"),btn_vett.get("anacap_matmac"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_macell"),btn_vett.get("anacap_macell"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("lotmaciniz"),btn_vett.get("lotmaciniz"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("lotmacfine"),btn_vett.get("lotmacfine"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("lotseziniz"),btn_vett.get("lotseziniz"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("lotsezfine"),btn_vett.get("lotsezfine"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("codepro_iniz"),btn_vett.get("codepro_iniz"),baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("codepro_fine"),btn_vett.get("codepro_fine"),baseform.getToolBar().btntb_progext);

	}
	
	/**
	 * Refreshes descriptions only when focus leaves a field; focusGained does nothing.
	 */
	class MyFocusListener implements FocusListener {
		public void focusGained(FocusEvent arg0) {}
	
		@Override
		public void focusLost(FocusEvent arg0) {
			// Passing the component that lost focus lets settaText skip every lookup except the
			// one for that field.
			settaText(arg0.getComponent());
		}
	}

	
	/**
	 * Validates, prepares the export and queues the background task, then returns true at once.
	 * The real outcome reaches the user later through export.end_doc in done, so callers must not
	 * treat true as a finished print.
	 */
	@Override
	public Boolean stampa(String destin) {
		if (!checkDati()) {
			return false;
		}
		export = new Print_Export(null,context,gl);
		// settaGenerali loads the layout chosen in the toolbar for the destination; a false from
		// it or from settaFile stops before any task is created.
		if (export.settaGenerali(baseform.getToolBar().coordi_code, gl.applic, destin) == false) return false;		
		if (export.settaFile()==false) return false;
		baseform.progress.init(0,100,0,true);
		// The worker that runs the query and writes the output off the event thread. Its fields
		// are shared with the cancel listener and with done.
		class MyTask extends SwingWorker<Object,Object> {
			private Statement st = null;
			private String    query = Globs.DEF_STRING;
			/**
			 * Starts at RET_OK; only the cancel listener sets it to RET_CANCEL, and it is returned
			 * when the loop ends normally.
			 */
			private String    ret = Globs.RET_OK;
			private String    coordi_code;
			private String    coordi_appl;
			/**
			 * CC_VALUES holds per-row values and is cleared on every row. CF_VALUES keeps running
			 * totals across the whole print; both are read by setta_dati as fallback parameters.
			 */
			private MyHashMap CC_VALUES;
			private MyHashMap CF_VALUES;
			/**
			 * The constructor runs on the calling thread, so the layout code and application name
			 * are captured before the background work starts.
			 */
			MyTask () {
				coordi_code = baseform.getToolBar().coordi_code;
				coordi_appl = gl.applic;
				CC_VALUES = new MyHashMap();
				CF_VALUES = new MyHashMap();
			}
			@Override
			protected String doInBackground() {
				try {
					// Called with null only to rebuild WHERE from the current form state; the
					// returned list filter is not used here.
					setta_filtri(null);				
					// These columns are passed to Coordi.getQuery along with the layout's own
					// columns, so setta_dati and the totals can rely on them. The two SUM
					// expressions are later read by these exact names.
					ArrayList<String> fixcols = new ArrayList<String>();
					fixcols.add("anacap_pesovivo");
					fixcols.add("anacap_pesomac");
					fixcols.add("anacap_numcapi");
					fixcols.add("anacap_carcpeso");
					fixcols.add("anacap_dtingsta");
					fixcols.add("anacap_dtmac");
					fixcols.add("anacap_locstaz");
					fixcols.add("SUM(macmovsez_numpezzi)");
					fixcols.add("SUM(macmovsez_quantita)");					
					// Rows are aggregated per product, sectioning lot, customer and evasion
					// document, so the quantities summed in SUM(...) belong to one such group.
					String groupby = "macmovsez_codepro,macmovsez_lotsez,macmovsez_cliforcode,macmovsez_evas_doccode,macmovsez_evas_docdate,macmovsez_evas_docnum,macmovsez_evas_docgroup";
					query = Coordi.getQuery(null, coordi_code, gl.applic, export.coordi_gg.getString("coordi_tablegen"), fixcols, null, WHERE, groupby, getOrderByCol());
					System.out.println(query);
					setMessage(1,"Esecuzione Query...");
					// A scrollable statement is needed because the loop jumps to last() to count
					// rows and back to first(); a forward-only result set would reject those
					// moves.
					st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					// Earlier print runs may have left listeners on the shared cancel button, so
					// all are removed before adding the one for this run's statement.
					for (ActionListener act : baseform.progress.btn_annulla.getActionListeners()) {
					    baseform.progress.btn_annulla.removeActionListener(act);
					}
					baseform.progress.btn_annulla.addActionListener (new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Ignored when a cancel is already in progress. Otherwise the user
							// must confirm; on yes the listener removes itself, sets the cancel
							// flag and asks the driver to abort the running statement.
							if (baseform.progress.isCancel()) return;
							int retmsg;
							Object [] opt = {"    Si    ","    No    "};
							retmsg = Globs.optbox(context,"Attenzione","Confermi l'annullamento dell'operazione?",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);
							if (retmsg != JOptionPane.YES_OPTION) return;
							baseform.progress.btn_annulla.removeActionListener(this);
							baseform.progress.setCancel(true);
							try {
								st.cancel();
								ret = Globs.RET_CANCEL;
							} catch (SQLException e1) {
								Globs.gest_errore(null,e1,true,false);
							}
						}
					});
					// The query runs on its own thread and the worker waits on join; the cancel
					// flag is checked only after it returns, so a cancelled query ends as
					// RET_CANCEL rather than as missing data.
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								export.rs_dati = st.executeQuery(query);
							} catch (SQLException e) {
								Globs.gest_errore(context,e,true,true);
							}
						}
					});
					t.start();
					t.join();
					if (baseform.progress.isCancel())            return Globs.RET_CANCEL;
					// A failed query leaves rs_dati null and an empty result makes first() false;
					// both end as RET_NODATA.
					if (export.rs_dati == null)                  return Globs.RET_NODATA;
					if (export.rs_dati.first() == false) return Globs.RET_NODATA;
					
					// Loads the layout rows for five sections, held as coordi_ct, coordi_cc,
					// coordi_cr, coordi_cf and coordi_ff. Only coordi_cc is required: without it
					// the task closes what it opened and returns RET_ERROR, while a null in any
					// other is skipped where it is used.
					ResultSet coordi_ct = (Coordi.findrecord(null, coordi_code, gl.applic,2,false,1,8));
					ResultSet coordi_cc = (Coordi.findrecord(null, coordi_code, gl.applic,3,false,1,8));
					if (coordi_cc == null) { Database.chiudi(context, coordi_ct); return Globs.RET_ERROR; }
					ResultSet coordi_cr = (Coordi.findrecord(null, coordi_code, gl.applic,4,false,1,8));
					ResultSet coordi_cf = (Coordi.findrecord(null, coordi_code, gl.applic,5,false,1,8));
					ResultSet coordi_ff = (Coordi.findrecord(null, coordi_code, gl.applic,1,false,1,8));					
					// coordi_ff values are loaded into the export maps before the first
					// scrivi_fissi, so the fixed parts are written with the header values of the
					// current filters.
					setta_dati(coordi_ff);
					
					export.scrivi_fissi();
					// The row count comes from the position of the last row, for example 200 rows
					// gives 200, and it resets the progress bar to count records instead of
					// percent.
					export.rs_dati.last();
					int totrecords=export.rs_dati.getRow();
					baseform.progress.init(0,totrecords,0,false);
					export.rs_dati.first();
					// Holds the species of the group being printed; starting empty means the first
					// row always opens a group without closing a previous one.
					String strspecie = Globs.DEF_STRING;
					ResultSetMetaData rsmd = export.rs_dati.getMetaData();
					int x;
					// Ciclo sulla tabella dei dati
					while (export.rs_dati.isAfterLast()==false) {
						// Cancellation is checked before each row; on cancel all layout results
						// are closed and RET_CANCEL is returned without writing the closing parts.
						if (baseform.progress.isCancel()) { Database.chiudi(context, coordi_ct, coordi_cc, coordi_cr, coordi_cf, coordi_ff); return Globs.RET_CANCEL; }
						baseform.progress.setval(export.rs_dati.getRow());
						// Integer division gives the percentage: row 25 of 200 shows "12 %".
						setMessage(2,(export.rs_dati.getRow()*100/totrecords)+" %");
						setMessage(1,"Elaborazione Record "+(export.rs_dati.getRow())+" di "+totrecords);
						// imposto i valori ciclici principali
						CC_VALUES.clear();
						CF_VALUES.put("CF_NUMPEZZI",CF_VALUES.getDouble("CF_NUMPEZZI")+export.rs_dati.getDouble("SUM(macmovsez_numpezzi)"));
						CF_VALUES.put("CF_QUANTITA",CF_VALUES.getDouble("CF_QUANTITA")+export.rs_dati.getDouble("SUM(macmovsez_quantita)"));
						
						// Text export writes one CSV line per row, with a column-name line first
						// only on the first row and only when expcolcsv is set.
						if (export.PRINTYPE.equalsIgnoreCase(Print_Export.EXP_TEXT)) {
							if (export.rs_dati.isFirst() && export.expcolcsv) export.scriviriga_csv(true,rsmd);
							export.scriviriga_csv(false,rsmd);
						} else if (export.PRINTYPE.equalsIgnoreCase(Print_Export.EXP_HTML)) {
							// HTML export writes a header row of column names before the first
							// data row, then one table row per record; a null column name or value
							// becomes an empty cell.
							if (export.rs_dati.isFirst()) {
								// Stampa dei nomi delle colonne all'inizio della tabella
								export.linehtml.append("<tr>\n");
								for (x=1;x<=rsmd.getColumnCount(); x++) {
									if (rsmd.getColumnName(x) != null) {
										export.linehtml.append("<td>"+rsmd.getColumnName(x)+"</td>\n");
									} else {
										export.linehtml.append("<td></td>\n");
									}
								}
								export.linehtml.append("</tr>\n");
								export.linehtml.flush();
							}
							export.linehtml.append("<tr>\n");
							for (x=1;x<=rsmd.getColumnCount(); x++) {
								if (export.rs_dati.getString(x) != null) {
									// Values pass through Print_Export.html before being placed in
									// a cell; the text is flushed after every row.
									export.linehtml.append("<td>"+Print_Export.html(export.rs_dati.getString(x))+"</td>\n");
								} else {
									export.linehtml.append("<td></td>\n");
								}
							}
							export.linehtml.append("</tr>\n");
							export.linehtml.flush();
						} else {
							// For the printed layout a change of species closes the previous group
							// with coordi_cr and opens the new one with coordi_ct. Species A, A, B
							// gives ct, cc, cc, cr, ct, cc, cr, the final cr coming from the
							// last-row check below.
							if (strspecie.equalsIgnoreCase(export.rs_dati.getString("anacap_specie")) == false) {
								if (!strspecie.isEmpty() && coordi_cr != null) {
									setta_dati(coordi_cr);
									export.scrivi_ciclici(coordi_cr);
								}
								if (coordi_ct != null) {
									setta_dati(coordi_ct);
									export.scrivi_ciclici(coordi_ct);
								}
								strspecie = export.rs_dati.getString("anacap_specie");
							}
							// Every row writes the body section, after setta_dati loads its
							// values, including the running totals and the row number.
							setta_dati(coordi_cc);
							export.scrivi_ciclici(coordi_cc);
							if (export.rs_dati.isLast() && coordi_cr != null) {
								setta_dati(coordi_cr);
								export.scrivi_ciclici(coordi_cr);
							}
						}
						// The loop ends once next() moves past the last row, which isAfterLast
						// then reports.
						export.rs_dati.next();
					}
					// The closing section is written once after all rows, so it sees the final
					// CF_VALUES totals.
					if (coordi_cf != null) {
						setta_dati(coordi_cf);
						export.scrivi_ciclici(coordi_cf);
					}
					// Marks the last page before the second scrivi_fissi, so the fixed parts
					// written now are the closing ones.
					export.lastpage = true;
					export.scrivi_fissi();
					Database.chiudi(context, coordi_ct, coordi_cc, coordi_cr, coordi_cf, coordi_ff);
				} catch(SQLException e) {
					Globs.gest_errore(context,e,true,false);
					return Globs.RET_ERROR;					
				} catch (IOException e) {
					Globs.gest_errore(context,e,true,false);
					return Globs.RET_ERROR;
				} catch (InterruptedException e) {
					Globs.gest_errore(context,e,true,false);
					return Globs.RET_CANCEL;
				}
				return ret;
			}
			@Override
			protected void done() {
				baseform.progress.finish();				
				String ret;
				try {
					ret = (String) get();
					export.end_doc(ret);
				} catch(ExecutionException e) {
					export.end_doc(Globs.RET_ERROR);
					Globs.gest_errore(context,e,true,false);
				} catch(CancellationException e) {
					export.end_doc(Globs.RET_CANCEL);	
					Globs.gest_errore(context,e,true,false);					
				} catch (InterruptedException e) {
					export.end_doc(Globs.RET_CANCEL);
					Globs.gest_errore(context,e,true,false);
				}
				try {
					// The statement is closed here, not in doInBackground, so the cancel listener
					// can still reach it while the query runs.
					if (st != null) st.close();
				} catch (SQLException e) {
					Globs.gest_errore(context,e,true,false);
				}
			}
			/**
			 * Modes 0 to 2 set the matching progress message line and mode 3 finishes the progress
			 * display; any other mode does nothing.
			 */
			public void setMessage(int mode,String str) {
				switch(mode) {
					case 0: baseform.progress.setmex(0,str);
					break;
					case 1: baseform.progress.setmex(1,str);
					break;
					case 2: baseform.progress.setmex(2,str);
					break;
					case 3: baseform.progress.finish();
					break;
				}
			}				
			/**
			 * Walks every row of one layout section and fills the export's value maps. Rows with
			 * coordi_object 2 take a value computed from the form, rows with coordi_object 1 read
			 * the column named by coordi_param from the current data row, and any other object
			 * value is skipped.
			 */
			public void setta_dati(ResultSet rs_coordi) {
				try {
					String param = "";
					String valore = "";
					rs_coordi.first();
					while (rs_coordi.isAfterLast() == false) {
						if (rs_coordi.getInt("coordi_object") >= 1 && rs_coordi.getInt("coordi_object") <= 2) {
							param = rs_coordi.getString("coordi_param");
							valore = Globs.DEF_STRING;
							if (rs_coordi.getInt("coordi_object") == 2) {
								// Header parameters come from what the form shows, such as the
								// description labels and field texts. An unknown parameter first
								// falls back to CC_VALUES, then to CF_VALUES, and else stays
								// Globs.DEF_STRING.
								if (param.equalsIgnoreCase("MATMAC_RAGSOC")) {
									valore = lbl_matmac_des.getText();
								} else if (param.equalsIgnoreCase("MACELL_RAGSOC")) {
									valore = lbl_macell_des.getText();
								} else if (param.equalsIgnoreCase("ANACAP_CATSPEC")) {
									valore = txt_vett.get("anacap_catspec").getText()+" - "+lbl_catspec_des.getText();
								} else if (param.equalsIgnoreCase("SPECIEDESC")) {
									valore = cmb_vett.get("anacap_specie").getSelectedItem().toString();
								} else if (param.equalsIgnoreCase("CODCAPOINIZ")) {
									valore = lbl_capoiniz_des.getText();
								} else if (param.equalsIgnoreCase("CODCAPOFINE")) {
									valore = lbl_capofine_des.getText();
								} else if (param.equalsIgnoreCase("ANACAP_SESSO")) {
									valore = cmb_vett.get("anacap_sesso").getSelectedItem().toString();
								} else if (param.equalsIgnoreCase("DATAINIZ"))    {
									valore = "";
								} else if (param.equalsIgnoreCase("DATAFINE"))    {
									valore = "";
								} else if (param.equalsIgnoreCase("DTINGSTAINIZ")) {
									valore = "";
								} else if (param.equalsIgnoreCase("DTINGSTAFINE")) {
									valore = "";
								} else if (param.equalsIgnoreCase("DTMACINIZ")) {
									valore = txt_vett.get("dtmaciniz").getText();
								} else if (param.equalsIgnoreCase("DTMACFINE")) {
									valore = txt_vett.get("dtmacfine").getText();
								} else if (param.equalsIgnoreCase("DTSEZINIZ")) {
									valore = txt_vett.get("dtseziniz").getText();
								} else if (param.equalsIgnoreCase("DTSEZFINE")) {
									valore = txt_vett.get("dtsezfine").getText();
								} else if (param.equalsIgnoreCase("LOTSEZINIZ")) {
									valore = txt_vett.get("lotseziniz").getText();
								} else if (param.equalsIgnoreCase("LOTSEZFINE")) {
									valore = txt_vett.get("lotsezfine").getText(); 
								} else if (param.equalsIgnoreCase("VETERINARIO"))  {
									valore = "";
								} else if (param.equalsIgnoreCase("STABDISTR")) {
									valore = "";
								} else if (param.equalsIgnoreCase("ANACAP_PROPR")) {
									// When the owner multi-selection is active the header shows
									// "Selezione Multipla" instead of the single owner's name.
									if (btn_vett.get("anacap_propr_lis").getCircle()) {
										valore = "Selezione Multipla";
									} else {
										valore = lbl_propr_des.getText();	
									}
 								} else if (param.equalsIgnoreCase("RIGACORPOPROG")) {
									// Gives the current position in rs_dati, so row 7 prints "7".
									valore = String.valueOf(export.rs_dati.getRow());
								} else if (CC_VALUES.containsKey(param)) {
									valore = String.valueOf(CC_VALUES.get(param));
								} else if (CF_VALUES.containsKey(param)) {
									valore = String.valueOf(CF_VALUES.get(param));
								}
							} else {
								// Data values go through ConvColumnMac.convIntValues, which
								// receives the parameter name together with the raw text from the
								// current row.
								valore = ConvColumnMac.convIntValues(param,export.rs_dati.getString(param));
							}
							// coordi_type 1 stores the value in export.vettdf and every other type
							// in export.vettdc, under the same parameter name.
							if (rs_coordi.getInt("coordi_type") == 1) {
								export.vettdf.put(param, valore);
							} else {
								export.vettdc.put(param, valore);
							}
						}			
						rs_coordi.next();
					}
				} catch(SQLException e) {
					Globs.gest_errore(context,e,true,false);
				}
			}
		}
		// The task is started through invokeLater, so stampa returns before it begins;
		// doInBackground then runs on a worker thread and done on the event thread.
		final MyTask taskprint = new MyTask();
		SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	taskprint.execute();
            }
        });
		return true;
	}


	@Override
	public void initialize() {
		
		// The Lis_Form must exist first: it provides panel_corpo, the toolbar and the progress
		// panel, and it gets the TBListener that handles every toolbar button.
		baseform = new Lis_Form (conn,progname,this,new TBListener(),gl);
		
		baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0,10)));
		
		// The ordering combo's index is read by getOrderByCol when the print query is built.
		pnl_vett.put("printorder",new MyPanel(baseform.panel_corpo,new FlowLayout(FlowLayout.LEFT,5,5),"Ordinamento Stampa"));
  		
  		lbl_vett.put("printorder", new MyLabel(pnl_vett.get("printorder"), 1, 25, "Ordinamento per", null, null));		
  		cmb_vett.put("printorder", new MyComboBox(pnl_vett.get("printorder"), 30, ORDERBY_ITEMS, false));
  		
  		
  		pnl_vett.put("daticapo",new MyPanel(baseform.panel_corpo,null,"Filtro Capi"));
		pnl_vett.get("daticapo").setLayout(new BoxLayout(pnl_vett.get("daticapo"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("speciecateg",new MyPanel(pnl_vett.get("daticapo"),new FlowLayout(FlowLayout.LEFT,0,0),null));     
		
			pnl_vett.put("anacap_specie",new MyPanel(pnl_vett.get("speciecateg"),new FlowLayout(FlowLayout.LEFT,5,5),null));
	  		
	  		lbl_vett.put("anacap_specie", new MyLabel(pnl_vett.get("anacap_specie"), 1, 25, "Specie Animale", null, null));
	  		// Created with no items; the constructor fills it through GlobsMac.setComboSpecie
	  		// after initialize returns.
	  		cmb_vett.put("anacap_specie", new MyComboBox(pnl_vett.get("anacap_specie"), 25, null, false));
	  		
	  		pnl_vett.put("anacap_catspec",new MyPanel(pnl_vett.get("speciecateg"),new FlowLayout(FlowLayout.LEFT,5,5),null));
	  		
	  		lbl_vett.put("anacap_catspec", new MyLabel(pnl_vett.get("anacap_catspec"), 1, 20, "Categoria", SwingConstants.RIGHT, null));	    
	  		// The category field and its label share a panel with the species combo because the
	  		// category lookup depends on the species selected.
	  		txt_vett.put("anacap_catspec", new MyTextField(pnl_vett.get("anacap_catspec"), 7, "W010", null));
	  		btn_vett.put("anacap_catspec", new MyButton(pnl_vett.get("anacap_catspec"), 0, 0, null, null, "Lista Categorie", 10));
	  		lbl_catspec_des = new MyLabel(pnl_vett.get("anacap_catspec"), 1, 25, null, null, null);
		
		
  		pnl_vett.put("anacap_sesso",new MyPanel(pnl_vett.get("daticapo"),new FlowLayout(FlowLayout.LEFT,5,5),null));
  		
  		lbl_vett.put("anacap_sesso", new MyLabel(pnl_vett.get("anacap_sesso"), 1, 25, "Sesso dei Capi", null, null));
  		// GlobsMac.SCSEX_ITEMS fills the sex combo; setta_filtri treats index 0 as no filter and
  		// stores the index minus one for the others.
  		cmb_vett.put("anacap_sesso", new MyComboBox(pnl_vett.get("anacap_sesso"), 15, GlobsMac.SCSEX_ITEMS, false));
		  
		// The animal key is entered in three fields, code, year and internal number, which
		// setta_filtri joins into one string bound and settaText shows as "code - year/number".
		pnl_vett.put("codcapoiniz",new MyPanel(pnl_vett.get("daticapo"), new FlowLayout(FlowLayout.LEFT,5,5),null));
		
		lbl_vett.put("codcapoiniz", new MyLabel(pnl_vett.get("codcapoiniz"),1,25,"Dal Codice Capo",null,null));
		txt_vett.put("codcapoiniz", new MyTextField(pnl_vett.get("codcapoiniz"),15,"W014",null));
		new MyLabel(pnl_vett.get("codcapoiniz"), 1, 2, "-", SwingConstants.CENTER, null);
		txt_vett.put("annoiniz",new MyTextField(pnl_vett.get("codcapoiniz"),7,"Z004","Anno"));
		new MyLabel(pnl_vett.get("codcapoiniz"), 1, 2, "/", SwingConstants.CENTER, null);
		txt_vett.put("numintiniz",new MyTextField(pnl_vett.get("codcapoiniz"),10,"N009","Numero Interno"));
		btn_vett.put("codcapoiniz",new MyButton(pnl_vett.get("codcapoiniz"),0,0,null,null,"Lista Capi",10));
		lbl_capoiniz_des = new MyLabel(pnl_vett.get("codcapoiniz"),1,60,"",null,null);
		  
		pnl_vett.put("codcapofine",new MyPanel(pnl_vett.get("daticapo"), new FlowLayout(FlowLayout.LEFT,5,5),null));
  
		lbl_vett.put("codcapofine", new MyLabel(pnl_vett.get("codcapofine"),1,25,"Al Codice Capo",null,null));
		txt_vett.put("codcapofine", new MyTextField(pnl_vett.get("codcapofine"),15,"W014",null));
		new MyLabel(pnl_vett.get("codcapofine"), 1, 2, "-", SwingConstants.CENTER, null);
		txt_vett.put("annofine",new MyTextField(pnl_vett.get("codcapofine"),7,"Z004","Anno"));
		new MyLabel(pnl_vett.get("codcapofine"), 1, 2, "/",SwingConstants.CENTER,null);
		txt_vett.put("numintfine",new MyTextField(pnl_vett.get("codcapofine"),10,"N009","Numero Interno"));
		btn_vett.put("codcapofine",new MyButton(pnl_vett.get("codcapofine"),0,0,null,null,"Lista Capi",10));
		lbl_capofine_des = new MyLabel(pnl_vett.get("codcapofine"),1,60,"",null,null);
		
		pnl_vett.put("allevpropr",new MyPanel(baseform.panel_corpo,null,"Allevamenti/Proprietari"));
  		pnl_vett.get("allevpropr").setLayout(new BoxLayout(pnl_vett.get("allevpropr"),BoxLayout.PAGE_AXIS));
  		
  		// One ListParams limited to Clifor.TYPE_FOR serves the four multi-selection buttons below,
  		// using the "@AND" marker form that the list code expects.
  		ListParams lp = new ListParams("clifor");
		lp.WHERE = lp.WHERE.concat(" @AND clifor_codetype = "+Clifor.TYPE_FOR);
  		
  		// Allevamento di nascita
  		pnl_vett.put("anacap_allevnasc", new MyPanel(pnl_vett.get("allevpropr"),new FlowLayout(FlowLayout.LEFT,5,5),null));
  		lbl_vett.put("anacap_allevnasc", new MyLabel(pnl_vett.get("anacap_allevnasc"),1,22,"Allevamento di Nascita",null,null));
  		// Each multi-selection button sits before its text field and returns through
  		// getFilterWhere an extra condition that setta_filtri adds to WHERE.
  		btn_vett.put("anacap_allevnasc_lis", new MyButton(pnl_vett.get("anacap_allevnasc"),14,14,"listmulti.png",null,"Selezione multipla",0));
  		btn_vett.get("anacap_allevnasc_lis").setFilterQuery(conn,gl,lp,"clifor","anacap_allevnasc_lis");
  		txt_vett.put("anacap_allevnasc", new MyTextField(pnl_vett.get("anacap_allevnasc"),7,"W006",null));
		btn_vett.put("anacap_allevnasc", new MyButton(pnl_vett.get("anacap_allevnasc"),0,0,null,null,"Lista Allevamenti",10));
		lbl_allevnasc_des = new MyLabel(pnl_vett.get("anacap_allevnasc"),1,60,"",null,Globs.LBL_BORD_1);
		// Allevamento di ingrasso
		pnl_vett.put("anacap_allevingr", new MyPanel(pnl_vett.get("allevpropr"),new FlowLayout(FlowLayout.LEFT,5,5),null));
  		lbl_vett.put("anacap_allevingr", new MyLabel(pnl_vett.get("anacap_allevingr"),1,22,"Allevamento di Ingrasso",null,null));
  		btn_vett.put("anacap_allevingr_lis", new MyButton(pnl_vett.get("anacap_allevingr"),14,14,"listmulti.png",null,"Selezione multipla",0));
  		btn_vett.get("anacap_allevingr_lis").setFilterQuery(conn,gl,lp,"clifor","anacap_allevingr_lis");
  		txt_vett.put("anacap_allevingr", new MyTextField(pnl_vett.get("anacap_allevingr"),7,"W006",null));
		btn_vett.put("anacap_allevingr", new MyButton(pnl_vett.get("anacap_allevingr"),0,0,null,null,"Lista Allevamenti",10));
		lbl_allevingr_des = new MyLabel(pnl_vett.get("anacap_allevingr"),1,60,"",null,Globs.LBL_BORD_1);
		// Proprietario
		pnl_vett.put("anacap_propr", new MyPanel(pnl_vett.get("allevpropr"),new FlowLayout(FlowLayout.LEFT,5,5),null));
  		lbl_vett.put("anacap_propr", new MyLabel(pnl_vett.get("anacap_propr"),1,22,"Proprietario",null,null));
  		btn_vett.put("anacap_propr_lis", new MyButton(pnl_vett.get("anacap_propr"),14,14,"listmulti.png",null,"Selezione multipla",0));
  		btn_vett.get("anacap_propr_lis").setFilterQuery(conn,gl,lp,"clifor","anacap_propr_lis");
  		txt_vett.put("anacap_propr", new MyTextField(pnl_vett.get("anacap_propr"),7,"W006",null));
		btn_vett.put("anacap_propr", new MyButton(pnl_vett.get("anacap_propr"),0,0,null,null,"Lista Proprietari",10));
		lbl_propr_des = new MyLabel(pnl_vett.get("anacap_propr"),1,60,"",null,Globs.LBL_BORD_1);
		// Fiera/Mercato di provenienza
		pnl_vett.put("anacap_fiera", new MyPanel(pnl_vett.get("allevpropr"),new FlowLayout(FlowLayout.LEFT,5,5),null));
  		lbl_vett.put("anacap_fiera", new MyLabel(pnl_vett.get("anacap_fiera"),1,22,"Fiera/Mercato",null,null));
  		btn_vett.put("anacap_fiera_lis", new MyButton(pnl_vett.get("anacap_fiera"),14,14,"listmulti.png",null,"Selezione multipla",0));
  		btn_vett.get("anacap_fiera_lis").setFilterQuery(conn,gl,lp,"clifor","anacap_fiera_lis");
  		txt_vett.put("anacap_fiera", new MyTextField(pnl_vett.get("anacap_fiera"),7,"W006",null));
		btn_vett.put("anacap_fiera", new MyButton(pnl_vett.get("anacap_fiera"),0,0,null,null,"Lista Fiere",10));
		lbl_fiera_des = new MyLabel(pnl_vett.get("anacap_fiera"),1,60,"",null,Globs.LBL_BORD_1);
		// Soggetto di riferimento
		pnl_vett.put("anacap_rifsogg", new MyPanel(pnl_vett.get("allevpropr"),new FlowLayout(FlowLayout.LEFT,5,5),null));
  		lbl_vett.put("anacap_rifsogg", new MyLabel(pnl_vett.get("anacap_rifsogg"),1,22,"Soggetto di Riferimento",null,null));
  		btn_vett.put("anacap_rifsogg_lis", new MyButton(pnl_vett.get("anacap_rifsogg"),14,14,"listmulti.png",null,"Selezione multipla",0));
  		btn_vett.get("anacap_rifsogg_lis").setFilterQuery(conn,gl,lp,"clifor","anacap_rifsogg_lis");
  		txt_vett.put("anacap_rifsogg", new MyTextField(pnl_vett.get("anacap_rifsogg"),7,"W006",null));
		btn_vett.put("anacap_rifsogg", new MyButton(pnl_vett.get("anacap_rifsogg"),0,0,null,null,"Lista Fiere",10));
		lbl_rifsogg_des = new MyLabel(pnl_vett.get("anacap_rifsogg"),1,60,"",null,Globs.LBL_BORD_1);
		
		// Slaughter section: slaughterhouse and butcher codes, then side by side the date range,
		// the number range and the lot range.
		pnl_vett.put("datimacell",new MyPanel(baseform.panel_corpo,null,"Macellazione"));
  		pnl_vett.get("datimacell").setLayout(new BoxLayout(pnl_vett.get("datimacell"),BoxLayout.PAGE_AXIS));
  		
  		// Codice Mattatoio
  		pnl_vett.put("anacap_matmac", new MyPanel(pnl_vett.get("datimacell"),new FlowLayout(FlowLayout.LEFT,5,5),null));
  		lbl_vett.put("anacap_matmac", new MyLabel(pnl_vett.get("anacap_matmac"),1,25,"Mattatoio di Macellazione",null,null));
  		txt_vett.put("anacap_matmac", new MyTextField(pnl_vett.get("anacap_matmac"),7,"W006",null));
		btn_vett.put("anacap_matmac", new MyButton(pnl_vett.get("anacap_matmac"),0,0,null,null,"Lista Mattatoi",10));
		lbl_matmac_des = new MyLabel(pnl_vett.get("anacap_matmac"),1,50,null,null,null);
		// Codice Macellatore
		pnl_vett.put("anacap_macell", new MyPanel(pnl_vett.get("datimacell"),new FlowLayout(FlowLayout.LEFT,5,5),null));
  		lbl_vett.put("anacap_macell", new MyLabel(pnl_vett.get("anacap_macell"),1,25,"Macellatore",null,null));
  		txt_vett.put("anacap_macell", new MyTextField(pnl_vett.get("anacap_macell"),7,"W006",null));
		btn_vett.put("anacap_macell", new MyButton(pnl_vett.get("anacap_macell"),0,0,null,null,"Lista Macellatori",10));
		lbl_macell_des = new MyLabel(pnl_vett.get("anacap_macell"),1,50,null,null,null);
		
		pnl_vett.put("macdtnum",new MyPanel(pnl_vett.get("datimacell"),new FlowLayout(FlowLayout.LEFT,0,0),null));     
		
			pnl_vett.put("dtmac",new MyPanel(pnl_vett.get("macdtnum"),null,null));
		  		pnl_vett.get("dtmac").setLayout(new BoxLayout(pnl_vett.get("dtmac"),BoxLayout.PAGE_AXIS));
		  		
			  	pnl_vett.put("dtmaciniz",new MyPanel(pnl_vett.get("dtmac"),new FlowLayout(FlowLayout.LEFT,5,5),null));
		  		lbl_vett.put("dtmaciniz", new MyLabel(pnl_vett.get("dtmaciniz"),1,25,"Dalla data di Macellazione",null,null));
		  		// The "date" format lets setta_filtri read these fields with getDateDB and
		  		// checkDati convert them with chartocalendar.
		  		txt_vett.put("dtmaciniz", new MyTextField(pnl_vett.get("dtmaciniz"),10,"date",null));
		  		btn_vett.put("dtmaciniz", new MyButton(pnl_vett.get("dtmaciniz"),0,0,null,null,"Lista Date di Macellazione",10));
		  		
		  		pnl_vett.put("dtmacfine",new MyPanel(pnl_vett.get("dtmac"),new FlowLayout(FlowLayout.LEFT,5,5),null));
		  		lbl_vett.put("dtmacfine", new MyLabel(pnl_vett.get("dtmacfine"),1,25,"Alla data di Macellazione",null,null));
		  		txt_vett.put("dtmacfine", new MyTextField(pnl_vett.get("dtmacfine"),10,"date",null));
		  		btn_vett.put("dtmacfine", new MyButton(pnl_vett.get("dtmacfine"),0,0,null,null,"Lista Date di Macellazione",10));
		
		
		  	pnl_vett.put("macnum",new MyPanel(pnl_vett.get("macdtnum"),null,null));
	  		pnl_vett.get("macnum").setLayout(new BoxLayout(pnl_vett.get("macnum"),BoxLayout.PAGE_AXIS));
	  		
	  		pnl_vett.put("macnuminiz",new MyPanel(pnl_vett.get("macnum"),new FlowLayout(FlowLayout.LEFT,5,5),null));
	  		lbl_vett.put("macnuminiz", new MyLabel(pnl_vett.get("macnuminiz"), 1, 20, "Dal numero macellazione", SwingConstants.RIGHT, null));		
	  		// Number fields read through getInt, where 0 counts as unset in checkDati.
	  		txt_vett.put("macnuminiz", new MyTextField(pnl_vett.get("macnuminiz"), 10, "N006", null));		
	  		
	  		pnl_vett.put("macnumfine",new MyPanel(pnl_vett.get("macnum"),new FlowLayout(FlowLayout.LEFT,5,5),null));
	  		lbl_vett.put("macnumfine", new MyLabel(pnl_vett.get("macnumfine"), 1, 20, "Al numero macellazione", SwingConstants.RIGHT, null));		
	  		txt_vett.put("macnumfine", new MyTextField(pnl_vett.get("macnumfine"), 10, "N006", null));
	  		
	  		
	  	pnl_vett.put("lotmac",new MyPanel(pnl_vett.get("macdtnum"),null,null));
	  		pnl_vett.get("lotmac").setLayout(new BoxLayout(pnl_vett.get("lotmac"),BoxLayout.PAGE_AXIS));
	  		
	  		pnl_vett.put("lotmaciniz",new MyPanel(pnl_vett.get("lotmac"),new FlowLayout(FlowLayout.LEFT,5,5),null));
	  		lbl_vett.put("lotmaciniz", new MyLabel(pnl_vett.get("lotmaciniz"), 1, 20, "Dal Lotto di Macellazione", SwingConstants.RIGHT, null));
	  		txt_vett.put("lotmaciniz", new MyTextField(pnl_vett.get("lotmaciniz"), 21, "W020", null));	
	  		btn_vett.put("lotmaciniz", new MyButton(pnl_vett.get("lotmaciniz"), 0, 0, null, null, "Lista Lotti di Macellazione", 10));
	  		
	  		pnl_vett.put("lotmacfine",new MyPanel(pnl_vett.get("lotmac"),new FlowLayout(FlowLayout.LEFT,5,5),null));
	  		lbl_vett.put("lotmacfine", new MyLabel(pnl_vett.get("lotmacfine"), 1, 20, "Al Lotto di Macellazione", SwingConstants.RIGHT, null));	  		 
	  		txt_vett.put("lotmacfine", new MyTextField(pnl_vett.get("lotmacfine"), 21, "W020", null));
	  		btn_vett.put("lotmacfine", new MyButton(pnl_vett.get("lotmacfine"), 0, 0, null, null, "Lista Lotti di Macellazione", 10));
	  		
	  		
	  	
	  		
	  	// Sectioning section: product range, sectioning dates, lots and evasion state, all
	  	// filtering columns of the movement table.
	  	pnl_vett.put("datisez",new MyPanel(baseform.panel_corpo,null,"Sezionamento"));
  		pnl_vett.get("datisez").setLayout(new BoxLayout(pnl_vett.get("datisez"),BoxLayout.PAGE_AXIS));
  		
  		// Movimentato - Prodotto
  		pnl_vett.put("codepro_iniz", new MyPanel(pnl_vett.get("datisez"),new FlowLayout(FlowLayout.LEFT,5,2),null));
  		lbl_vett.put("codepro_iniz", new MyLabel(pnl_vett.get("codepro_iniz"),1,22,"Dal codice Sezione",null,null));
  		// The product multi-selection button is set up on the anapro table with a null ListParams,
  		// so its list is not limited the way the supplier lists are.
  		btn_vett.put("codepro_lis", new MyButton(pnl_vett.get("codepro_iniz"),14,14,"listmulti.png",null,"Selezione multipla",0));
  		btn_vett.get("codepro_lis").setFilterQuery(conn,gl,null,"anapro","codepro_lis");
  		txt_vett.put("codepro_iniz",new MyTextField(pnl_vett.get("codepro_iniz"),20,"W025",null));
		btn_vett.put("codepro_iniz",new MyButton(pnl_vett.get("codepro_iniz"),0,0,null,null,"Lista prodotti",10));		
		lbl_vett.put("codepro_iniz_des",new MyLabel(pnl_vett.get("codepro_iniz"),1,60,"",null,Globs.LBL_BORD_1));

  		pnl_vett.put("codepro_fine", new MyPanel(pnl_vett.get("datisez"),new FlowLayout(FlowLayout.LEFT,5,2),null));
  		lbl_vett.put("codepro_fine", new MyLabel(pnl_vett.get("codepro_fine"),1,22,"Al codice Sezione",null,null));
  		// Configured with both product fields through setFilterClear, to clear the product filter
  		// in one click.
  		btn_vett.put("codepro_clr", new MyButton(pnl_vett.get("codepro_fine"),14,14,"clean.png",null,"Pulisci i filtri impostati",0));
  		txt_vett.put("codepro_fine",new MyTextField(pnl_vett.get("codepro_fine"),20,"W025",null));
		btn_vett.put("codepro_fine",new MyButton(pnl_vett.get("codepro_fine"),0,0,null,null,"Lista prodotti",10));		
		lbl_vett.put("codepro_fine_des",new MyLabel(pnl_vett.get("codepro_fine"),1,60,"",null,Globs.LBL_BORD_1));
		
		btn_vett.get("codepro_clr").setFilterClear(context, txt_vett.get("codepro_iniz"), txt_vett.get("codepro_fine"), null, null, null, null);
		
  		pnl_vett.put("sezdata",new MyPanel(pnl_vett.get("datisez"),new FlowLayout(FlowLayout.LEFT,0,0),null));     
		
		pnl_vett.put("dtsez",new MyPanel(pnl_vett.get("sezdata"),null,null));
	  		pnl_vett.get("dtsez").setLayout(new BoxLayout(pnl_vett.get("dtsez"),BoxLayout.PAGE_AXIS));
	  		
		  	pnl_vett.put("dtseziniz",new MyPanel(pnl_vett.get("dtsez"),new FlowLayout(FlowLayout.LEFT,5,5),null));
	  		lbl_vett.put("dtseziniz", new MyLabel(pnl_vett.get("dtseziniz"),1,25,"Dalla data di Sezionamento",null,null));
	  		txt_vett.put("dtseziniz", new MyTextField(pnl_vett.get("dtseziniz"),10,"date",null));
	  		btn_vett.put("dtseziniz", new MyButton(pnl_vett.get("dtseziniz"),0,0,null,null,"Lista Date di Sezionamento",10));
	  		
	  		pnl_vett.put("dtsezfine",new MyPanel(pnl_vett.get("dtsez"),new FlowLayout(FlowLayout.LEFT,5,5),null));
	  		lbl_vett.put("dtsezfine", new MyLabel(pnl_vett.get("dtsezfine"),1,25,"Alla data di Sezionamento",null,null));
	  		txt_vett.put("dtsezfine", new MyTextField(pnl_vett.get("dtsezfine"),10,"date",null));
	  		btn_vett.put("dtsezfine", new MyButton(pnl_vett.get("dtsezfine"),0,0,null,null,"Lista Date di Sezionamento",10));
		
		
		  	pnl_vett.put("lotsez",new MyPanel(pnl_vett.get("sezdata"),null,null));
	  		pnl_vett.get("lotsez").setLayout(new BoxLayout(pnl_vett.get("lotsez"),BoxLayout.PAGE_AXIS));
	  		
	  		pnl_vett.put("lotseziniz",new MyPanel(pnl_vett.get("lotsez"),new FlowLayout(FlowLayout.LEFT,5,5),null));
	  		lbl_vett.put("lotseziniz", new MyLabel(pnl_vett.get("lotseziniz"), 1, 20, "Dal Lotto di Sezionamento", SwingConstants.RIGHT, null));
	  		txt_vett.put("lotseziniz", new MyTextField(pnl_vett.get("lotseziniz"), 21, "W020", null));	
	  		btn_vett.put("lotseziniz", new MyButton(pnl_vett.get("lotseziniz"), 0, 0, null, null, "Lista Lotti di Sezionamento", 10));
	  		
	  		pnl_vett.put("lotsezfine",new MyPanel(pnl_vett.get("lotsez"),new FlowLayout(FlowLayout.LEFT,5,5),null));
	  		lbl_vett.put("lotsezfine", new MyLabel(pnl_vett.get("lotsezfine"), 1, 20, "Al Lotto di Sezionamento", SwingConstants.RIGHT, null));	  		 
	  		txt_vett.put("lotsezfine", new MyTextField(pnl_vett.get("lotsezfine"), 21, "W020", null));
	  		btn_vett.put("lotsezfine", new MyButton(pnl_vett.get("lotsezfine"), 0, 0, null, null, "Lista Lotti di Sezionamento", 10));
	  		
	  		// The evasion combo sits on the last sectioning-lot panel. Its index 1 or 2 picks
	  		// evaded or not-evaded movements in setta_filtri.
	  		lbl_vett.put("stato_evas", new MyLabel(pnl_vett.get("lotsezfine"), 1, 15, "Stato Evasione Sezioni", SwingConstants.RIGHT, null));	  		 
	  		cmb_vett.put("stato_evas", new MyComboBox(pnl_vett.get("lotsezfine"), 25, GlobsMac.MACMOVSEZ_STATOEVAS_ITEMS, false));
		
		
		
	}

	@Override
	public void finalize() {
		// While the toolbar's exit button is disabled, closing does nothing, so the form, its
		// connection and any running task stay in place.
		if (baseform.getToolBar().btntb_exit.isEnabled()==false) return;
		System.out.println("Uscita "+gl.applic);
		// A form opened as a dialog disposes that dialog; otherwise its tab is removed from
		// Main.tabprog.
		if (context.getTopLevelAncestor() instanceof JDialog) {
			((JDialog)context.getTopLevelAncestor()).dispose();
		} else {
			Main.tabprog.remove(context);
		}
		baseform.getToolBar().finalize();
		// The connection goes back through Globs.DB after the toolbar is finalized; after this,
		// conn must not be used by any pending list or print task.
		Globs.DB.disconnetti(conn,false);
		// Clearing context and baseform makes any later call that needs them fail rather than act
		// on a closed form.
		context = null;
		baseform = null;
		
	}
			
}
