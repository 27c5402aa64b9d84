package program.contabilitue0;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import program.base.GlobsBase;
import program.globs.Application;
import program.globs.ConvColumn;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.Lis_Form;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.Popup_Flussi;
import program.globs.anteprima.Print_Export;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextField;
import program.vari.Main;

public class con1200 extends Application {
	
	private String progname = "con0550";
	public Connection conn = null;

	private Popup_Flussi flussi = null;
	private Print_Export export = null;
	private MyHashMap intermed = null;
	private MyHashMap FF_VALUES = null;
	private MyHashMap CT_VALUES = null;
	private MyHashMap CC_VALUES = null;
	private MyHashMap CR_VALUES = null;
	private MyHashMap CF_VALUES = null;
	
	private String[] TIPOSTAMPA_ITEMS = {"Comunicazione Intrastat"};
	private String[] TYPEDATI_TYPE_ITEMS = {"Fatture Emesse e Ricevute", "Solo Fatture Emesse", "Solo Fatture Ricevute"};
	private String[] NCPERIODO_ITEMS = {"In base al periodo corrente", "Riferite al Mese precedente", "Riferite al Trimestre precedente"};
	private String[] ORDERBY_ITEMS = {"Disposizione dati nel file XML", "Data registrazione e protocollo iva", "Data registrazione e num. prima nota"};
	
	public Lis_Form baseform = null;
	

    /**
     * Gestore degli eventi provenienti dalla toolbar della lista
     */
    private class TBListener implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            // While the intermediary field has focus, the external-program button opens ges0000 as
            // a dialog; focus then goes back to the component that had it.
            if (ev.getSource() == baseform.getToolBar().btntb_progext) {
	     		if (getCompFocus() == txt_vett.get("intermediario")) {
  	     	    	MyClassLoader.execPrg(context, "ges0000", "", Gest_Lancio.VISMODE_DLG);
	     	    }
	     		
	      		getCompFocus().requestFocusInWindow();
	      		
           	}
            else {
                // Every other toolbar button is handled by the toolbar itself, under the progname
                // key.
                baseform.getToolBar().esegui(con1200.this, conn, (JButton) ev.getSource(), progname);
            }
        }
    }
	
  	/**
	 * Gestore del focus dei componenti della lista 
	 */
    class MyFocusListener implements FocusListener {
	    public void focusGained(FocusEvent ev) {
	    }
	    /**
	     * Every component that loses focus, whether a text field or not, reaches settaText.
	     */
	    public void focusLost(FocusEvent ev) {
	      	if (!(ev.getSource() instanceof MyTextField)) {
	      		// nn devo fare niente
	      	}
	      	else {
	      		MyTextField txt = (MyTextField) ev.getSource(); 
	      		if (txt == null) {
	      			return;
	      		}
	      	}
	      	
	      	settaText(ev.getComponent());
    	}
    }

    
    /**
     * Returns false without printing when the input check or the export setup fails.
     */
    public Boolean stampa(String destin) {

    	if (!checkDati()) {
    		return false;
    	}
    	
    	// per prima cosa mi creo l'oggetto per la stampa
        export = new Print_Export(null,context, gl);
        
		// setto i dati generali
		if (!export.settaGenerali(baseform.getToolBar().coordi_code, gl.applic, destin)) {
			return false;
		}
		
		// setto i files
		if (!export.settaFile()) {
			return false;
		}
		
		// The progress bar is reset to 0..100 before the task starts so it begins from zero.
		baseform.progress.init(0, 100, 0, true);
 
		final MyTaskPrint taskprint = new MyTaskPrint();
        // The print task is only queued on the event thread, so a true result means the task was
        // started, not that the output was produced.
        SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				taskprint.execute();
			}
    	});
   		

		return true;    	
    }
     
    
    /**
     * Calcola i valori
     * dati: resultset contentente i dati provenienti dalla lista collegata.
     */
    public void setta_dati_comuni(Integer type, ResultSet rs_coordi, ResultSet dati) {

    	HashMap<String,String> vettdf = null;
		HashMap<String,String> vettdc = null;
		
		String col_type = "coordi_type";
		String col_object = "coordi_object";
		String col_param = "coordi_param";
		int val_coldb = 1;
		int val_var = 2;
		int val_type_ff = 1;
		 	        
        if (type.equals(0)) {
        	vettdf = export.vettdf;
    		vettdc = export.vettdc;
        }
        else if (type.equals(1)) {
			col_type = "flussi_type";
			col_object = "flussi_object";
			col_param = "flussi_param";
			val_coldb = 1;
			val_var = 2;
			val_type_ff = 0;
        	vettdf = flussi.vettdf;
    		vettdc = flussi.vettdc;
        }
     
        try {
			// first() needs a scrollable result set; a null or empty layout writes nothing into
			// the maps.
			if (rs_coordi == null || !rs_coordi.first()) {
				return;
			}
    
			while (!rs_coordi.isAfterLast()) {
				String valore = "";
				// Object 1 takes the value from the column of dati named by param; object 2
				// resolves param as a variable. Rows with any other object are skipped.
				if (rs_coordi.getInt(col_object) == val_coldb || rs_coordi.getInt(col_object) == val_var) { // colonna db o variabile
					String param = rs_coordi.getString(col_param);
					if (rs_coordi.getInt(col_object) == val_var) {
						if (param.equalsIgnoreCase("CONTRIB_RAGSOC")) { 
							valore = Globs.AZIENDA.getString("azienda_ragsoc");
						}
						else if (param.equalsIgnoreCase("CONTRIB_RAGPIVA")) {
							valore = Globs.AZIENDA.getString("azienda_ragpiva");
						}
						else if (param.equalsIgnoreCase("CONTRIB_RAGCF")) { 
							valore = Globs.AZIENDA.getString("azienda_ragcf");
						}
						else if (param.equalsIgnoreCase("CONTRIB_ATECO")) { 
							valore = Globs.AZIENDA.getString("azienda_ateco");
						}
						else if (param.equalsIgnoreCase("CONTRIB_CONTABSEP")) {
							// Flag encoding depends on the target: type 0 writes "X" or an empty
							// string, type 1 writes "1" or "0".
							if (type.intValue() == 0) {
								if (Globs.AZIENDA.getBoolean("azienda_contabsep")) {
									valore = "X";
								}
								else {
									valore = "";
								}
							}
							else if (type.intValue() == 1) {
								if (Globs.AZIENDA.getBoolean("azienda_contabsep")) {
									valore = "1";
								}
								else {
									valore = "0";
								}
							}
						}
						else if (param.equalsIgnoreCase("CONTRIB_SUBFORN")) {
							if (type.intValue() == 0) {
								if (chk_vett.get("subforn").isSelected()) {
									valore = "X";
								}
								else {
									valore = "";
								}
							}
							else if (type.intValue() == 1) {
								if (chk_vett.get("subforn").isSelected()) {
									valore = "1";
								}
								else {
									valore = "0";
								}
							}
						}
						else if (param.equalsIgnoreCase("CONTRIB_EVENTECC")) {
							if (type.intValue() == 0) {
								// Index 0 gives an empty value, 1 gives "1", 2 gives "9"; any
								// other index leaves the value empty. Both types use the same
								// encoding.
								if (cmb_vett.get("eventecc").getSelectedIndex() == 0) {
									valore = "";
								}
								else if (cmb_vett.get("eventecc").getSelectedIndex() == 1) {
									valore = "1";
								}
								else if (cmb_vett.get("eventecc").getSelectedIndex() == 2) {
									valore = "9";
								}
							}
							else if (type.intValue() == 1) {
								if (cmb_vett.get("eventecc").getSelectedIndex() == 0) {
									valore = "";
								}
								else if (cmb_vett.get("eventecc").getSelectedIndex() == 1) {
									valore = "1";
								}
								else if (cmb_vett.get("eventecc").getSelectedIndex() == 2) {
									valore = "9";
								}
							}
						}
						else if (param.equalsIgnoreCase("CONTRIB_FISCF")) {
							// The declarant's code goes here only when it is longer than 11
							// characters; an 11-character code goes to CONTRIB_FISPIVA instead, so
							// a 16-character code fills this field and leaves CONTRIB_FISPIVA
							// empty.
							if (Globs.AZIENDA.getBoolean("azienda_fispers") && Globs.AZIENDA.getInt("azienda_fiscarica") > 0 &&
								!Globs.AZIENDA.getString("azienda_fiscf").equalsIgnoreCase(Globs.AZIENDA.getString("azienda_ragcf")) &&
								Globs.AZIENDA.getString("azienda_fiscf").length() > 11) {
								valore = Globs.AZIENDA.getString("azienda_fiscf");
							}
						}
						else if (param.equalsIgnoreCase("CONTRIB_FISCARICA")) {
							// Unlike CONTRIB_FISCF and CONTRIB_FISPIVA, there is no length
							// condition here.
							if (Globs.AZIENDA.getBoolean("azienda_fispers") && Globs.AZIENDA.getInt("azienda_fiscarica") > 0 &&
								!Globs.AZIENDA.getString("azienda_fiscf").equalsIgnoreCase(Globs.AZIENDA.getString("azienda_ragcf"))) {
								valore = Globs.AZIENDA.getString("azienda_fiscarica");
							}
						}
						else if (param.equalsIgnoreCase("CONTRIB_FISPIVA")) {
							if (Globs.AZIENDA.getBoolean("azienda_fispers") && Globs.AZIENDA.getInt("azienda_fiscarica") > 0 &&
								!Globs.AZIENDA.getString("azienda_fiscf").equalsIgnoreCase(Globs.AZIENDA.getString("azienda_ragcf")) &&
								Globs.AZIENDA.getString("azienda_fiscf").length() == 11) {
								valore = Globs.AZIENDA.getString("azienda_fiscf");
							}
						}
						else if (param.equalsIgnoreCase("DTFLUSSO_GG")) {
							valore = Globs.getCampoData(Calendar.DATE, txt_vett.get("dtflusso").getText()); 
						}
						else if (param.equalsIgnoreCase("DTFLUSSO_MM")) {
							valore = Globs.getCampoData(Calendar.MONTH, txt_vett.get("dtflusso").getText()); 
						}
						else if (param.equalsIgnoreCase("DTFLUSSO_YY")) {
							valore = Globs.getCampoData(Calendar.YEAR, txt_vett.get("dtflusso").getText()); 
						}
						else if (param.equalsIgnoreCase("DTFLUSSO")) {
							valore = txt_vett.get("dtflusso").getDateDB(); 
						}
						else if (param.equalsIgnoreCase("DFPERIODO")) {
							valore = cmb_vett.get("dfperiodo").getSelectedItem().toString();
						}
						else if (param.equalsIgnoreCase("ANNOELAB")) {
							valore = txt_vett.get("annoelab").getText(); 
						}
						else if (param.equalsIgnoreCase("PREDISP_INTERM")) {
							// Index 1 of the "predisposed by" combo means the intermediary; type 0
							// encodes it as "2" against "1", type 1 as "1" against "0".
							if (type.intValue() == 0){
								if (cmb_vett.get("predisp").getSelectedIndex() == 1) {
									valore = "2";
								}
								else {
									valore = "1";
								}
							}
							else if (type.intValue() == 1) {
								if (cmb_vett.get("predisp").getSelectedIndex() == 1) {
									valore = "1";
								}
								else {
									valore = "0";
								}
							}
						}
						else if (param.equalsIgnoreCase("PREDISP_CONTRIB")) {
							if (type.intValue() == 0) {
								if (cmb_vett.get("predisp").getSelectedIndex() == 0) {
									valore = "X";
								}
								else {
									valore = "";
								}
							}
							else if (type.intValue() == 1) {
								if (cmb_vett.get("predisp").getSelectedIndex() == 0) {
									valore = "1";
								}
								else {
									valore = "0";
								}
							}
						}
						else if (param.equalsIgnoreCase("INTERM_CODE")) {
							// The intermediary code replaces the company code only when the
							// "predisposed by" combo is at index 1 and an intermediary record is
							// loaded; INTERM_TYPEINT below uses the same condition to choose
							// between "01" and "10".
							valore = Globs.AZIENDA.getString("azienda_code");
							if (cmb_vett.get("predisp").getSelectedIndex() == 1 && intermed != null) {
								valore = intermed.getString("intermed_code");
							}
						}
						else if (param.equalsIgnoreCase("INTERM_TYPEINT")) {
							valore = "01";
							if (cmb_vett.get("predisp").getSelectedIndex() == 1 && intermed != null) {
								valore = "10";
							}
						}
						else if (param.equalsIgnoreCase("INTERM_RAGCF")) {
							// Unlike INTERM_CODE, the intermediary's fiscal code is used whenever
							// one is loaded, whatever the "predisposed by" choice.
							valore = Globs.AZIENDA.getString("azienda_ragcf");
							if (intermed != null) {
								valore = intermed.getString("intermed_ragcf");
							}
						}
						else if (param.equalsIgnoreCase("INTERM_CAFISCR") && intermed != null) {
							valore = intermed.getString("intermed_cafiscr");
						}
						else if (param.equalsIgnoreCase("NUMREC_B")) {
							valore = "1";
						}
						else {
							// The maps are searched in the order FF, CT, CC, CR, CF and the first
							// one holding the key wins; a key in none of them gives an empty
							// value. All five maps must be non-null here.
							if (FF_VALUES.containsKey(param)) {
								valore = FF_VALUES.get(param).toString();
							}
							else if (CT_VALUES.containsKey(param)) {
								valore = CT_VALUES.get(param).toString();
							}
							else if (CC_VALUES.containsKey(param)) {
								valore = CC_VALUES.get(param).toString();
							}
							else if (CR_VALUES.containsKey(param)) {
								valore = CR_VALUES.get(param).toString();
							}
							else if (CF_VALUES.containsKey(param)) {
								valore = CF_VALUES.get(param).toString();
							}
						}
					}
					else {
						// Without a data result set, column entries are stored as empty strings.
						if (dati != null) {
							valore = ConvColumn.convIntValues(param, dati.getString(param));
						}
					}
						                		
					// A row goes to vettdf when its type column equals val_type_ff (1 for coordi
					// rows, 0 for flussi rows), otherwise to vettdc. A later row with the same
					// param overwrites the earlier value.
					if (rs_coordi.getInt(col_type) == val_type_ff) {
						vettdf.put(param, valore);
					}
					else {
						vettdc.put(param, valore);
					}
				}
           			
				// The cursor advances only here, so every path through the loop body must reach
				// this call.
				rs_coordi.next();
			}                            
		} 
		catch (SQLException e) {
			Globs.gest_errore(context, e, true, false);
		}
	}
    
    public void initialize() {
		
    	// The form must be built first, because every panel below is attached to its panel_corpo.
    	this.baseform = new Lis_Form(conn, progname, this, new TBListener(), gl);

		baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0,50)));
		
		pnl_vett.put("tipostampa", new MyPanel(baseform.panel_corpo, new FlowLayout(FlowLayout.CENTER, 5, 5), null));
		lbl_vett.put("tipostampa", new MyLabel(pnl_vett.get("tipostampa"), 1, 0, "Tipo stampa", Integer.valueOf(4), null));
		cmb_vett.put("tipostampa", new MyComboBox(pnl_vett.get("tipostampa"), 30, TIPOSTAMPA_ITEMS, false));
				
    	
    	pnl_vett.put("pnl_periodo", new MyPanel(baseform.panel_corpo, null, "Periodo dati comunicazione"));
    	pnl_vett.get("pnl_periodo").setLayout(new BoxLayout(pnl_vett.get("pnl_periodo"), BoxLayout.PAGE_AXIS));
    	pnl_vett.put("dfperiodo", new MyPanel(pnl_vett.get("pnl_periodo"), new FlowLayout(FlowLayout.CENTER, 5, 5), null));
    	lbl_vett.put("dfperiodo", new MyLabel(pnl_vett.get("dfperiodo"), 1, 0, "Periodo di Riferimento", Integer.valueOf(2), null));
    	cmb_vett.put("dfperiodo", new MyComboBox(pnl_vett.get("dfperiodo"), 25, DFPERIODO_TYPE_ITEMS, false));
    	lbl_vett.put("annoelab", new MyLabel(pnl_vett.get("dfperiodo"), 1, 8, "Anno", Integer.valueOf(4), null));
    	txt_vett.put("annoelab", new MyTextField(pnl_vett.get("dfperiodo"), 5, "Z004", null));

    	
    	pnl_vett.put("pnl_stampacontr", new MyPanel(baseform.panel_corpo, null, null));
    	pnl_vett.get("pnl_stampacontr").setLayout(new BoxLayout(pnl_vett.get("pnl_stampacontr"), BoxLayout.PAGE_AXIS));

    	pnl_vett.put("pnl_contropt", new MyPanel(pnl_vett.get("pnl_stampacontr"), null, "Opzioni"));
    	pnl_vett.get("pnl_contropt").setLayout(new BoxLayout(pnl_vett.get("pnl_contropt"), BoxLayout.PAGE_AXIS));
    	pnl_vett.put("printorder", new MyPanel(pnl_vett.get("pnl_contropt"), new FlowLayout(FlowLayout.CENTER, 5, 5), null));
    	lbl_vett.put("printorder", new MyLabel(pnl_vett.get("printorder"), 1, 0, "Ordinamento per", Integer.valueOf(2), null));
    	cmb_vett.put("printorder", new MyComboBox(pnl_vett.get("printorder"), 30, ORDERBY_ITEMS, false));
    	
    	
    	pnl_vett.put("pnl_opzioni", new MyPanel(baseform.panel_corpo, null, "Opzioni"));    	
    	pnl_vett.get("pnl_opzioni").setLayout(new BoxLayout(pnl_vett.get("pnl_opzioni"), BoxLayout.PAGE_AXIS));

    	pnl_vett.put("pnl_opzioni_1", new MyPanel(pnl_vett.get("pnl_opzioni"), new FlowLayout(FlowLayout.LEFT, 5, 15), null));
    	pnl_vett.put("typedati", new MyPanel(pnl_vett.get("pnl_opzioni_1"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
    	lbl_vett.put("typedati", new MyLabel(pnl_vett.get("typedati"), 1, 0, "Dati da comunicare", Integer.valueOf(2), null));
    	cmb_vett.put("typedati", new MyComboBox(pnl_vett.get("typedati"), 25, TYPEDATI_TYPE_ITEMS, false));
    	pnl_vett.put("ncperiodo", new MyPanel(pnl_vett.get("pnl_opzioni_1"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
    	lbl_vett.put("ncperiodo", new MyLabel(pnl_vett.get("ncperiodo"), 1, 0, "Periodo Riferimento Note di Credito", Integer.valueOf(2), null));
    	cmb_vett.put("ncperiodo", new MyComboBox(pnl_vett.get("ncperiodo"), 30, NCPERIODO_ITEMS, false));

    	
    	
    	pnl_vett.put("pnl_telematico", new MyPanel(baseform.panel_corpo, null, "Telematico"));
    	pnl_vett.get("pnl_telematico").setLayout(new BoxLayout(pnl_vett.get("pnl_telematico"), BoxLayout.PAGE_AXIS));

    	
    	pnl_vett.put("pnl_intra_1", new MyPanel(pnl_vett.get("pnl_telematico"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		new MyLabel(pnl_vett.get("pnl_intra_1"), 1, 20, "Sezione Doganale", null, null);
		txt_vett.put("intrasezdog", new MyTextField(pnl_vett.get("pnl_intra_1"), 12,"W010" , null));
		btn_vett.put("intrasezdog", new MyButton(pnl_vett.get("pnl_intra_1"), 0, 0, null, null, "Lista Sezioni Doganali", 0));
		lbl_vett.put("intrasezdog", new MyLabel(pnl_vett.get("pnl_intra_1"), 1, 35, "", null, Globs.LBL_BORD_1));
    	
    	
		pnl_vett.put("pnl_intra_2", new MyPanel(pnl_vett.get("pnl_telematico"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		new MyLabel(pnl_vett.get("pnl_intra_2"), 1, 20, "Codice Utente Abilitato", null, null);
		txt_vett.put("utabil", new MyTextField(pnl_vett.get("pnl_intra_2"), 12,"W004" , null));

		new MyLabel(pnl_vett.get("pnl_intra_2"), 1, 20, "Progressivo Invio Giornaliero", Integer.valueOf(4), null);
		txt_vett.put("gioprg", new MyTextField(pnl_vett.get("pnl_intra_2"), 12,"N002" , null));
    	

    	pnl_vett.put("casipart", new MyPanel(pnl_vett.get("pnl_telematico"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		lbl_vett.put("casipart", new MyLabel(pnl_vett.get("casipart"), 1, 20, "Casi Particolari:", null, null));
		chk_vett.put("primoelenco", new MyCheckBox(pnl_vett.get("casipart"), 1, 20, "Primo elenco presentato", false));
		chk_vett.put("cessvarpiva", new MyCheckBox(pnl_vett.get("casipart"), 1, 0, "Cessazione attività / Variazione partita IVA", false));
		
		
		pnl_vett.put("predisp", new MyPanel(pnl_vett.get("pnl_telematico"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		lbl_vett.put("predisp", new MyLabel(pnl_vett.get("predisp"), 1, 20, "Predisposto da", Integer.valueOf(2), null));
		// Indexes 0 and 1 of this combo drive the PREDISP_* and INTERM_* values in
		// setta_dati_comuni.
		cmb_vett.put("predisp", new MyComboBox(pnl_vett.get("predisp"), 25, GlobsBase.AZIENDA_TELPREDISP_ITEMS, false));
    	lbl_vett.put("dtflusso", new MyLabel(pnl_vett.get("predisp"), 1, 18, "Data trasmissione", Integer.valueOf(4), null));
    	txt_vett.put("dtflusso", new MyTextField(pnl_vett.get("predisp"), 12, "date", null));

    	
    	pnl_vett.put("intermediario", new MyPanel(pnl_vett.get("pnl_telematico"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
    	new MyLabel(pnl_vett.get("intermediario"), 1, 20, "Intermediario", null, null);
    	// While this field has focus, the toolbar external-program button opens ges0000.
    	txt_vett.put("intermediario", new MyTextField(pnl_vett.get("intermediario"), 12,"W010" , null));
    	btn_vett.put("intermediario", new MyButton(pnl_vett.get("intermediario"), 0, 0, null, null, "Lista intermediari", 0));
    	lbl_vett.put("intermediario", new MyLabel(pnl_vett.get("intermediario"), 1, 35, "", null, Globs.LBL_BORD_1));
        	


 		pnl_vett.put("telemoper", new MyPanel(pnl_vett.get("pnl_telematico"), new FlowLayout(FlowLayout.CENTER, 15, 10), null));
		btn_vett.put("docpdfvis", new MyButton(pnl_vett.get("telemoper"), 2, 20, "logo_pdf.png", "Visualizza Dati Fatture", "Visualizzazione Modello in PDF", 30));
		btn_vett.put("telemcheck", new MyButton(pnl_vett.get("telemoper"), 2, 20, "logo_xml.png", "Controlla Telematico", "Controlla la validità del file telematico",20));
    	btn_vett.put("telemgen", new MyButton(pnl_vett.get("telemoper"), 2, 18, "toolbar" + Globs.PATH_SEP + "esporta_blu.png", 
    			"Genera telematico", "Generazione telematico", 0));
		
	}
    
    /**
     * Does nothing while the exit button is disabled. Otherwise the window is closed first, while
     * context is still set; then the toolbar is released, the connection is closed and the
     * references are cleared.
     */
    public void finalize() {
  		if (!baseform.getToolBar().btntb_exit.isEnabled()) {
  			return;
  		}
  		System.out.println("Uscita "+gl.applic);
      	if (context.getTopLevelAncestor() instanceof JDialog) {
      		((JDialog)context.getTopLevelAncestor()).dispose();
      	}
      	else {
      		Main.tabprog.remove(context);
		}
      	baseform.getToolBar().finalize();
     	Globs.DB.disconnetti(conn, false);
     	context = null;
     	baseform = null;
    }
}
