package program.macellazione;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import program.db.aziendali.Clifor;
import program.globs.Application;
import program.globs.Gest_Form;
import program.globs.Gest_Table;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTabbedPane;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.vari.Main;

/**
 * Data-entry form for table anacap. It provides a six-column list whose proprietor name is joined
 * from clifor, a key panel with species, individual code and year/internal number, and four tabs:
 * animal data, slaughter, cutting and BDN submissions. Fields, buttons and panels are registered
 * in shared maps under string keys.
 */
public class mac0100 extends Application {
	private String progname   = "mac0100";
    private String tablename  = "anacap";

    /**
     * initialize passes this reference to Gest_Table and Gest_Form as it is at that moment.
     * Assigning it later does not reach them. finalize closes it.
     */
    public Connection conn = null;

    /**
	 * Labels allevamenti e clienti
	 */
	private MyLabel lbl_allevnasc_cod;
	private MyLabel lbl_allevnasc_des;
	private MyLabel lbl_allevnasc_ind;
	private MyLabel lbl_allevnasc_cit;

	private MyLabel lbl_allevingr_cod;
	private MyLabel lbl_allevingr_des;
	private MyLabel lbl_allevingr_ind;
	private MyLabel lbl_allevingr_cit;

	private MyLabel lbl_propr_cod;
	private MyLabel lbl_propr_des;
	private MyLabel lbl_propr_ind;
	private MyLabel lbl_propr_cit;

	private MyLabel lbl_rifsogg_cod;
	private MyLabel lbl_rifsogg_des;
	private MyLabel lbl_rifsogg_ind;
	private MyLabel lbl_rifsogg_cit;

	private MyLabel lbl_fiera_cod;
	private MyLabel lbl_fiera_des;
	private MyLabel lbl_fiera_ind;
	private MyLabel lbl_fiera_cit;

	private MyLabel lbl_locstaz_des;
	private MyLabel lbl_catspec_des;
	private MyLabel lbl_razza_des;
	private MyLabel lbl_macell_des;
	private MyLabel lbl_matmac_des;
	private MyLabel lbl_matsez_des;
	private MyLabel lbl_matlav_des;
	private MyLabel lbl_clivivo_des;

	private MyLabel lbl_etacapo;
	
	public Gest_Form baseform = null;

	@Override
	public void initialize() {
		ListParams lp = new ListParams(tablename);
		lp.PRG_NAME = progname;
		// LARGCOLS, NAME_COLS, DB_COLS and ORDER_COLS are parallel arrays: entry i of each
		// describes list column i. They must all keep six entries in the same order, so adding or
		// moving a column means editing all four together.
		lp.LARGCOLS = new Integer[] {60,150,40,60,200,70};
		lp.NAME_COLS = new String[] {"Specie","Codice Capo","Anno","Numero Interno","Proprietario","Data Macellazione"};
		lp.DB_COLS = new String[] {"anacap_specie","anacap_codcapo","anacap_anno","anacap_numint","clifor_ragsoc","anacap_dtmac"};
		// The joined name has to be selected here, or the "clifor_ragsoc" entry in DB_COLS has
		// nothing to read. The anacap columns come from tablename.*, so renaming tablename changes
		// this prefix too.
		lp.QUERY_COLS = tablename+".*, propr.clifor_ragsoc";
		// The only false entry is the proprietor name, the one column that comes from the joined
		// table rather than from anacap.
		lp.ORDER_COLS = new Boolean[] {true, true, true, true, false, true};
		lp.WHERE = "";
		lp.GROUPBY = "";
		// LEFT JOIN keeps records with no matching proprietor in the list, where the name column
		// is simply empty. Only clifor rows of code type Clifor.TYPE_FOR match, so a code that
		// exists only under another type also shows no name. The alias propr must match the one in
		// QUERY_COLS.
		lp.JOIN = " LEFT JOIN clifor AS propr ON anacap_propr = propr.clifor_code AND propr.clifor_codetype = "+Clifor.TYPE_FOR;

		gest_table = new Gest_Table(context, conn, gl, lp, true);
		// gest_table must already exist here because the form is built on it. panel_keys,
		// panel_corpo and panel_tabs are read from baseform only after this constructor returns.
		baseform = new Gest_Form(context, conn, new TBListener(), gest_table, gl);
		MyPanel panel_keys = baseform.panel_keys;
		MyPanel panel_corpo = baseform.panel_corpo;
		ArrayList<MyPanel> panel_tabs = baseform.panel_tabs;

		// Only some rows use these gaps; many rows pass literal 5, 5 or 5, 0. Changing these
		// values does not make the whole form uniform.
		final int hgap = 3;
		final int vgap = 3;
		final int fontsize = 1;

		/**
		 * Form chiavi
		 */
		panel_keys.add(Box.createRigidArea(new Dimension(0,20)));
		MyPanel panel_keys1 = new MyPanel(panel_keys, new FlowLayout(FlowLayout.CENTER, 5,5), null);
		    new MyLabel(panel_keys1,fontsize, 20, "Specie Animale", SwingConstants.RIGHT, null);
		    // Widgets go into the maps under the database column name, e.g. "anacap_specie".
		    // setFirstKeyFocus at the end looks this combo up by that same string, so the two keys
		    // have to stay identical.
		    cmb_vett.put("anacap_specie", new MyComboBox(panel_keys1, 15, null, false));
		    new MyLabel(panel_keys1,fontsize, 23, "Codice Individuale Capo", SwingConstants.RIGHT, null);
			txt_vett.put("anacap_codcapo", new MyTextField(panel_keys1, 14, ">W014", null));
		MyPanel panel_keys2 = new MyPanel(panel_keys, new FlowLayout(FlowLayout.CENTER, 5,5), null);
			new MyLabel(panel_keys2,fontsize, 37, "Numerazione Interna (anno/progressivo)", SwingConstants.RIGHT, null);
			txt_vett.put("anacap_anno",    new MyTextField(panel_keys2,  7, "Z004", null));
			new MyLabel(panel_keys2,fontsize,  3, "/", SwingConstants.CENTER, null);
			txt_vett.put("anacap_numint", new MyTextField(panel_keys2, 10, "N009", null));
		// A zero-width, 60-pixel-high rigid area in a FlowLayout row makes the row at least 60
		// pixels tall, because the row height follows its tallest component.
		panel_keys2.add(Box.createRigidArea(new Dimension(0,60)));

		/**
		 * Tabbed pane
		 */
		baseform.tabbedpane = new MyTabbedPane(baseform.panel_dati, BorderLayout.CENTER, JTabbedPane.TOP, false, false, false);
		baseform.creapaneltabs(0, null, "Dati Capo");
		baseform.creapaneltabs(1, null, "Macellazione");
		baseform.creapaneltabs(2, null, "Sezionamento");
		baseform.creapaneltabs(3, null, "Invio BDN");

		/**
		 * TAB 1
		 * Tab per inserire/visualizzare i dati anagrafici e di registrazione di un singolo capo
		 */
		MyPanel panel_tab1 = new MyPanel(panel_tabs.get(0), null, null);
		// BoxLayout needs its target container at construction, so the panel is created with a
		// null layout and the layout is set afterwards. Sections added later stack top to bottom
		// in the order of the add calls.
		panel_tab1.setLayout(new BoxLayout(panel_tab1, BoxLayout.PAGE_AXIS));
		panel_tab1.add(Box.createVerticalStrut(20));
		/**
		 * etichette numeriche auricolare e mod4
		 */
		pnl_vett.put("panel_auric", new MyPanel(panel_tab1, new FlowLayout(FlowLayout.LEFT, 5,5), "Dati Auricolare"));
		    new MyLabel(pnl_vett.get("panel_auric"),fontsize,  25, "Data Applicazione Marca", null, null);
		    txt_vett.put("anacap_dtauric", new MyTextField(pnl_vett.get("panel_auric"), 10, "date", null));
			new MyLabel(pnl_vett.get("panel_auric"),fontsize,  20, "Vecchio Auricolare", SwingConstants.RIGHT, null);
			txt_vett.put("anacap_oldauric", new MyTextField(pnl_vett.get("panel_auric"), 14, ">W014", null));
		    new MyLabel(pnl_vett.get("panel_auric"),fontsize,  20, "Auricolare Madre", SwingConstants.RIGHT, null);
			txt_vett.put("anacap_auricmadre", new MyTextField(pnl_vett.get("panel_auric"), 14, ">W014", null));
		// The outer panel has zero gaps so that spacing comes only from the two inner rows, which
		// use 5, 5.
		pnl_vett.put("panel_mod4", new MyPanel(panel_tab1, new FlowLayout(FlowLayout.LEFT, 0,0), "Modelli di Carico / Scarico"));
		    MyPanel panel_mod4car = new MyPanel(pnl_vett.get("panel_mod4"), new FlowLayout(FlowLayout.LEFT, 5,5), null);
		        new MyLabel(panel_mod4car,fontsize,  25, "Modello 4 di Carico", null, null);
		        txt_vett.put("anacap_mod4car", new MyTextField(panel_mod4car, 10, "W012", null));
		        new MyLabel(panel_mod4car,fontsize,  8, "Data", SwingConstants.RIGHT, null);
		        txt_vett.put("anacap_dtmod4car", new MyTextField(panel_mod4car, 10, "date", null));
			MyPanel panel_mod4scar = new MyPanel(pnl_vett.get("panel_mod4"), new FlowLayout(FlowLayout.LEFT, 5,5), null);
		        new MyLabel(panel_mod4scar,fontsize,  20, "Modello 4 di Scarico", SwingConstants.RIGHT, null);
		        txt_vett.put("anacap_mod4scar", new MyTextField(panel_mod4scar, 10, "W012", null));
		        new MyLabel(panel_mod4scar,fontsize,  8, "Data", SwingConstants.RIGHT, null);
		        txt_vett.put("anacap_dtmod4scar", new MyTextField(panel_mod4scar, 10, "date", null));
		/**
		 * panel Provenienza e Allevamenti
		 */
		pnl_vett.put("panel_allevprop", new MyPanel(panel_tab1, null, "Provenienza e Allevamenti"));
			pnl_vett.get("panel_allevprop").setLayout(new BoxLayout(pnl_vett.get("panel_allevprop"), BoxLayout.PAGE_AXIS));
		    // allevamento di nascita
			pnl_vett.put("panel_allevnasc", new MyPanel(pnl_vett.get("panel_allevprop"), new FlowLayout(FlowLayout.LEFT, 5,0), ""));
			    new MyLabel(pnl_vett.get("panel_allevnasc"),fontsize, 25, "Allevamento di Nascita", null, null);
			    txt_vett.put("anacap_allevnasc", new MyTextField(pnl_vett.get("panel_allevnasc"), 7, "N007", null));
				// The lookup button uses the same key as its text field. There is no clash because
				// buttons and text fields live in separate maps, btn_vett and txt_vett.
				btn_vett.put("anacap_allevnasc", new MyButton(pnl_vett.get("panel_allevnasc"),0,0, null, null, "Lista Allevamenti", 10));
			    // The 4x1 grid holds exactly the four labels below, stacked as code, description,
			    // address and city. A fifth label would need a fifth grid row.
			    MyPanel panel_dati_allevnasc = new MyPanel(pnl_vett.get("panel_allevnasc"), new GridLayout(4,1,0,0), null);
				lbl_allevnasc_cod = new MyLabel(panel_dati_allevnasc, fontsize, 35, null, null, null);
				lbl_allevnasc_des = new MyLabel(panel_dati_allevnasc, fontsize, 60, null, null, null);
				lbl_allevnasc_ind = new MyLabel(panel_dati_allevnasc, fontsize, 60, null, null, null);
				lbl_allevnasc_cit = new MyLabel(panel_dati_allevnasc, fontsize, 60, null, null, null);
			// allevamento di ingrasso
			pnl_vett.put("panel_allevingr", new MyPanel(pnl_vett.get("panel_allevprop"), new FlowLayout(FlowLayout.LEFT, 5,0), ""));
			    new MyLabel(pnl_vett.get("panel_allevingr"),fontsize, 25, "Allevamento di Ingrasso", null, null);
			    txt_vett.put("anacap_allevingr", new MyTextField(pnl_vett.get("panel_allevingr"), 7, "N007", null));
				btn_vett.put("anacap_allevingr", new MyButton(pnl_vett.get("panel_allevingr"),0,0, null, null, "Lista Allevamenti", 10));
			    MyPanel panel_dati_allevingr = new MyPanel(pnl_vett.get("panel_allevingr"), new GridLayout(4,1,0,0), null);
				lbl_allevingr_cod = new MyLabel(panel_dati_allevingr, fontsize, 35, null, null, null);
				lbl_allevingr_des = new MyLabel(panel_dati_allevingr, fontsize, 60, null, null, null);
				lbl_allevingr_ind = new MyLabel(panel_dati_allevingr, fontsize, 60, null, null, null);
				lbl_allevingr_cit = new MyLabel(panel_dati_allevingr, fontsize, 60, null, null, null);
			// ultimo proprietario
			pnl_vett.put("panel_propr", new MyPanel(pnl_vett.get("panel_allevprop"), new FlowLayout(FlowLayout.LEFT, 5,0), ""));
			new MyLabel(pnl_vett.get("panel_propr"),fontsize, 25, "Ultimo Proprietario", null, null);
			    txt_vett.put("anacap_propr", new MyTextField(pnl_vett.get("panel_propr"), 7, "N007", null));
				btn_vett.put("anacap_propr", new MyButton(pnl_vett.get("panel_propr"),0,0, null, null, "Lista Allevamenti", 10));
			    MyPanel panel_dati_propr = new MyPanel(pnl_vett.get("panel_propr"), new GridLayout(4,1,0,0), null);
				lbl_propr_cod = new MyLabel(panel_dati_propr, fontsize, 35, null, null, null);
				lbl_propr_des = new MyLabel(panel_dati_propr, fontsize, 60, null, null, null);
				lbl_propr_ind = new MyLabel(panel_dati_propr, fontsize, 60, null, null, null);
				lbl_propr_cit = new MyLabel(panel_dati_propr, fontsize, 60, null, null, null);
			// soggetto di riferimento
			pnl_vett.put("panel_rifsogg", new MyPanel(pnl_vett.get("panel_allevprop"), new FlowLayout(FlowLayout.LEFT, 5,0), ""));
			new MyLabel(pnl_vett.get("panel_rifsogg"),fontsize, 25, "Soggetto di Riferimento", null, null);
			    txt_vett.put("anacap_rifsogg", new MyTextField(pnl_vett.get("panel_rifsogg"), 7, "N007", null));
				btn_vett.put("anacap_rifsogg", new MyButton(pnl_vett.get("panel_rifsogg"),0,0, null, null, "Lista soggetti di riferimento", 10));
			    MyPanel panel_dati_rifsogg = new MyPanel(pnl_vett.get("panel_rifsogg"), new GridLayout(4,1,0,0), null);
				lbl_rifsogg_cod = new MyLabel(panel_dati_rifsogg, fontsize, 35, null, null, null);
				lbl_rifsogg_des = new MyLabel(panel_dati_rifsogg, fontsize, 60, null, null, null);
				lbl_rifsogg_ind = new MyLabel(panel_dati_rifsogg, fontsize, 60, null, null, null);
				lbl_rifsogg_cit = new MyLabel(panel_dati_rifsogg, fontsize, 60, null, null, null);
			// fiera/mercato
		    pnl_vett.put("panel_fiera", new MyPanel(pnl_vett.get("panel_allevprop"), new FlowLayout(FlowLayout.LEFT, 5,0), ""));
			    new MyLabel(pnl_vett.get("panel_fiera"),fontsize,  25, "Fiera/Mercato", null, null);
			    txt_vett.put("anacap_fiera", new MyTextField(pnl_vett.get("panel_fiera"), 7, "N007", null));
				btn_vett.put("anacap_fiera", new MyButton(pnl_vett.get("panel_fiera"),0,0, null, null, "Lista Allevamenti", 10));
			    final MyPanel panel_dati_fiera = new MyPanel(pnl_vett.get("panel_fiera"), new GridLayout(4,1,0,0), null);
				lbl_fiera_cod = new MyLabel(panel_dati_fiera, fontsize, 35, null, null, null);
				lbl_fiera_des = new MyLabel(panel_dati_fiera, fontsize, 60, null, null, null);
				lbl_fiera_ind = new MyLabel(panel_dati_fiera, fontsize, 60, null, null, null);
				lbl_fiera_cit = new MyLabel(panel_dati_fiera, fontsize, 60, null, null, null);
		    // localita di staz., stazionamenti
		    pnl_vett.put("panel_locstaz", new MyPanel(pnl_vett.get("panel_allevprop"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), ""));
			    new MyLabel(pnl_vett.get("panel_locstaz"),fontsize,  22, "Località di Stazionamento", null, null);
			    	// This history button has its own key, "anacap_locstaz_stor", distinct from
			    	// the lookup button stored under "anacap_locstaz" two lines below. Both live
			    	// in btn_vett.
			    	btn_vett.put("anacap_locstaz_stor", new MyButton(pnl_vett.get("panel_locstaz"), 14, 14, "listmulti.png", null, "Storico località di stazionamento", 1)); 
			    txt_vett.put("anacap_locstaz", new MyTextField(pnl_vett.get("panel_locstaz"), 7, "W006", null));
				btn_vett.put("anacap_locstaz", new MyButton(pnl_vett.get("panel_locstaz"),0,0, null, null, "Lista Località", 10));
				lbl_locstaz_des = new MyLabel(pnl_vett.get("panel_locstaz"), fontsize, 60, null, null, null);
		/**
		 * panel Dati Anagrafici
		 */
		pnl_vett.put("panel_daticapo", new MyPanel(panel_tab1, null, "Dati Anagrafici"));
			pnl_vett.get("panel_daticapo").setLayout(new BoxLayout(pnl_vett.get("panel_daticapo"), BoxLayout.PAGE_AXIS));
			// categoria
			pnl_vett.put("panel_categoria", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
			    new MyLabel(pnl_vett.get("panel_categoria"),fontsize,  25, "Categoria *", null, null);
			    txt_vett.put("anacap_catspec", new MyTextField(pnl_vett.get("panel_categoria"), 7, "W010", null));
				btn_vett.put("anacap_catspec", new MyButton(pnl_vett.get("panel_categoria"),0,0, null, null, "Lista Categorie", 10));
				    // The description labels use Globs.LBL_BORD_1, while the four-line provenance
				    // labels are created without a border.
				    lbl_catspec_des = new MyLabel(pnl_vett.get("panel_categoria"), fontsize, 40, null, null, Globs.LBL_BORD_1);
			// razza
			pnl_vett.put("panel_razza", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
			    new MyLabel(pnl_vett.get("panel_razza"),fontsize,  25, "Razza", SwingConstants.LEFT, null);
			    txt_vett.put("anacap_razza", new MyTextField(pnl_vett.get("panel_razza"), 7, "W010", null));
				btn_vett.put("anacap_razza", new MyButton(pnl_vett.get("panel_razza"),0,0, null, null, "Lista delle Razze", 10));
				    lbl_razza_des = new MyLabel(pnl_vett.get("panel_razza"), fontsize, 40, null, null, Globs.LBL_BORD_1);
			// sesso
			pnl_vett.put("panel_sesso", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
				new MyLabel(pnl_vett.get("panel_sesso"),fontsize,  25, "Sesso", null, null);
		    	cmb_vett.put("anacap_sesso", new MyComboBox(pnl_vett.get("panel_sesso"), 15, GlobsMac.SESSO_ITEMS));
		    	new MyLabel(pnl_vett.get("panel_sesso"),fontsize,  20, "Peso Capo Vivo", SwingConstants.RIGHT, null);
				txt_vett.put("anacap_pesovivo", new MyTextField(pnl_vett.get("panel_sesso"), 10, "N004.N003", null));
			    // posiz.registro
			    pnl_vett.put("panel_regcar", new MyPanel(pnl_vett.get("panel_sesso"), new FlowLayout(FlowLayout.LEFT, 5,0), null));
	    			new MyLabel(pnl_vett.get("panel_regcar"),fontsize,  25, "Registro di Carico/Scarico", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_posreg", new MyTextField(pnl_vett.get("panel_regcar"), 7, "W007", null));
	     	// data di nascita/origine
			pnl_vett.get("panel_daticapo").add(Box.createVerticalStrut(10));
			pnl_vett.put("panel_datanasc", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
				new MyLabel(pnl_vett.get("panel_datanasc"),fontsize,  25, "Data di Nascita", null, null);
		    	txt_vett.put("anacap_dtnasc", new MyTextField(pnl_vett.get("panel_datanasc"), 10, "date", null));
		    	new MyLabel(pnl_vett.get("panel_datanasc"),fontsize,  25, "Origine Animale", SwingConstants.RIGHT, null);
		    	cmb_vett.put("anacap_origine", new MyComboBox(pnl_vett.get("panel_datanasc"), 40, GlobsMac.ORIGINE_ITEMS));
	     	// ingresso in stalla
			pnl_vett.put("panel_ingrsta", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
				new MyLabel(pnl_vett.get("panel_ingrsta"),fontsize,  25, "Data Ingresso in Stalla", null, null);
		    	txt_vett.put("anacap_dtingsta", new MyTextField(pnl_vett.get("panel_ingrsta"), 10, "date", null));
		    	new MyLabel(pnl_vett.get("panel_ingrsta"),fontsize,  25, "Motivo di Ingresso", SwingConstants.RIGHT, null);
		    	cmb_vett.put("anacap_moting", new MyComboBox(pnl_vett.get("panel_ingrsta"), 40, GlobsMac.MOTING_ITEMS));
	     	// uscita da stalla
			pnl_vett.put("panel_uscsta", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
				new MyLabel(pnl_vett.get("panel_uscsta"),fontsize,  25, "Data Uscita da Stalla", null, null);
		    	txt_vett.put("anacap_dtuscsta", new MyTextField(pnl_vett.get("panel_uscsta"), 10, "date", null));
		    	new MyLabel(pnl_vett.get("panel_uscsta"),fontsize,  25, "Motivo di Uscita", SwingConstants.RIGHT, null);
		    	cmb_vett.put("anacap_motusc", new MyComboBox(pnl_vett.get("panel_uscsta"), 40, GlobsMac.MOTUSC_ITEMS));
		    // ultima data di parto
		    pnl_vett.put("panel_parto", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
				new MyLabel(pnl_vett.get("panel_parto"),fontsize,  22, "Data Ultimo Parto", null, null);
		    	// The list button and the date field share the key "anacap_dtparto", each in its
		    	// own map. The same pattern is used for "anacap_dtfarm".
		    	btn_vett.put("anacap_dtparto", new MyButton(pnl_vett.get("panel_parto"), 14, 14, "listmulti.png", null, "Lista movimentazione parti", 1)); 
				txt_vett.put("anacap_dtparto", new MyTextField(pnl_vett.get("panel_parto"), 10, "date", null));
				pnl_vett.get("panel_parto").add(Box.createHorizontalStrut(30));
				final MyCheckBox chk = new MyCheckBox(pnl_vett.get("panel_parto"), fontsize, 27, "Embryo Transfer", false);
				    chk_vett.put("anacap_embryo", chk);
				final MyCheckBox chk7 = new MyCheckBox(pnl_vett.get("panel_parto"), fontsize, 25, "Domanda Premio Maschi", false);
				    chk_vett.put("anacap_premio", chk7);
				final MyCheckBox chk8 = new MyCheckBox(pnl_vett.get("panel_parto"), fontsize, 25, "Libro Genealogico", false);
				    chk_vett.put("anacap_albgen", chk8);
		    // data decesso
		    pnl_vett.put("panel_morte", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
				new MyLabel(pnl_vett.get("panel_morte"),fontsize,  25, "Data Decesso", null, null);
				txt_vett.put("anacap_dtmorte", new MyTextField(pnl_vett.get("panel_morte"), 10, "date", null));
				pnl_vett.get("panel_morte").add(Box.createHorizontalStrut(30));
				final MyCheckBox chk2 = new MyCheckBox(pnl_vett.get("panel_morte"), fontsize, 27, "Provvedimento Abbattimento", false);
				    chk_vett.put("anacap_abbatt", chk2);
				final MyCheckBox chk3 = new MyCheckBox(pnl_vett.get("panel_morte"), fontsize, 25, "Morto nel Trasporto", false);
				    chk_vett.put("anacap_morte", chk3);
		    // data trattamenti farmaceutici
		    pnl_vett.put("panel_dtfarm", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
				new MyLabel(pnl_vett.get("panel_dtfarm"),fontsize,  22, "Data Trattamento Farmac.", null, null);
		    	btn_vett.put("anacap_dtfarm", new MyButton(pnl_vett.get("panel_dtfarm"), 14, 14, "listmulti.png", null, "Movimentazione trattamenti farmacologici", 1)); 
				txt_vett.put("anacap_dtfarm", new MyTextField(pnl_vett.get("panel_dtfarm"), 10, "date", null));
		    // età del capo
			pnl_vett.put("panel_etacapo", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.CENTER, hgap, vgap), null));
				// Starts with empty text and width argument 0. The age text is set later through
				// the lbl_etacapo field, which is kept as a field rather than in lbl_vett.
				lbl_etacapo = new MyLabel(pnl_vett.get("panel_etacapo"),fontsize, 0, "", null, null);
		    /**
		     * panel costi di gestione
             */
			pnl_vett.put("panel_costicapi", new MyPanel(panel_tab1, null, "Costi di Gestione dei Capi"));
		    	pnl_vett.get("panel_costicapi").setLayout(new BoxLayout(pnl_vett.get("panel_costicapi"), BoxLayout.PAGE_AXIS));
		    	// 1°:costo di acquisto e costi di gestione
		    	pnl_vett.put("panel_costi_1", new MyPanel(pnl_vett.get("panel_costicapi"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("panel_costi_1"),fontsize,  27, "Costo di Acquisto", SwingConstants.LEFT, null);
				// The decimal part of this mask is completed with Main.gv.decconto, so the
				// purchase cost follows the global setting. The management-cost mask on the next
				// field is fixed instead.
				txt_vett.put("anacap_costoacq", new MyTextField(pnl_vett.get("panel_costi_1"), 12, "N006.N00"+Main.gv.decconto, null));
				new MyLabel(pnl_vett.get("panel_costi_1"),fontsize,  27, "Costi di Gestione", SwingConstants.RIGHT, null);
				txt_vett.put("anacap_costovari", new MyTextField(pnl_vett.get("panel_costi_1"), 12, "-N006.N002", null));
		    	// 2°: costo alimenti e macellazione
		    	pnl_vett.put("panel_costi_2", new MyPanel(pnl_vett.get("panel_costicapi"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("panel_costi_2"),fontsize,  27, "Costo Alimentazione", SwingConstants.LEFT, null);
				// Apart from purchase cost and management costs, the costs are read-only labels in
				// lbl_vett, not entry fields. Code that fills them must look them up in lbl_vett.
				lbl_vett.put("anacap_costoalim", new MyLabel(pnl_vett.get("panel_costi_2"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				new MyLabel(pnl_vett.get("panel_costi_2"),fontsize,  27, "Costo di Macellazione", SwingConstants.RIGHT, null);
				lbl_vett.put("anacap_costomac", new MyLabel(pnl_vett.get("panel_costi_2"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				// 3°: costo dipendenti e trattamenti farmaceutici
				pnl_vett.put("panel_costi_3", new MyPanel(pnl_vett.get("panel_costicapi"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("panel_costi_3"),fontsize,  27, "Costo Dipendenti", SwingConstants.LEFT, null);
				lbl_vett.put("anacap_costodipe", new MyLabel(pnl_vett.get("panel_costi_3"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				new MyLabel(pnl_vett.get("panel_costi_3"),fontsize,  27, "Costo Trattamento Farmaceutico", SwingConstants.RIGHT, null);
				lbl_vett.put("anacap_costofarm", new MyLabel(pnl_vett.get("panel_costi_3"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				// 4°: trasporto liquame e mortalità
				pnl_vett.put("panel_costi_4", new MyPanel(pnl_vett.get("panel_costicapi"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("panel_costi_4"),fontsize,  27, "Costo Trasporto Liquame", SwingConstants.LEFT, null);
				lbl_vett.put("anacap_costoliqu", new MyLabel(pnl_vett.get("panel_costi_4"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				new MyLabel(pnl_vett.get("panel_costi_4"),fontsize,  27, "Costo per Mortalità", SwingConstants.RIGHT, null);
				lbl_vett.put("anacap_costomort", new MyLabel(pnl_vett.get("panel_costi_4"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				// 5°: costo di ritiro e costi vari
				pnl_vett.put("panel_costi_5", new MyPanel(pnl_vett.get("panel_costicapi"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("panel_costi_5"),fontsize,  27, "Costo di Ritiro", SwingConstants.LEFT, null);
				lbl_vett.put("anacap_costorit", new MyLabel(pnl_vett.get("panel_costi_5"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				new MyLabel(pnl_vett.get("panel_costi_5"),fontsize,  27, "Costi Vari", SwingConstants.RIGHT, null);
				// This key starts with "maccosti_" rather than "anacap_". Lookups must use it
				// exactly as written. It is also distinct from the text field "anacap_costovari"
				// above.
				lbl_vett.put("maccosti_costovari", new MyLabel(pnl_vett.get("panel_costi_5"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				// riepilogo costi
				pnl_vett.put("panel_costiriep", new MyPanel(pnl_vett.get("panel_costicapi"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("panel_costiriep"),fontsize,  0, "Costo Medio Giornaliero", SwingConstants.LEFT, null);
				// Summary values use keys with no table prefix, because they are not anacap
				// columns: "costomedgiorn", "giostallacost" and "costocompless".
				lbl_vett.put("costomedgiorn", new MyLabel(pnl_vett.get("panel_costiriep"), fontsize, 12, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				pnl_vett.get("panel_costiriep").add(Box.createHorizontalStrut(20));
				new MyLabel(pnl_vett.get("panel_costiriep"),fontsize,  0, "Giorni in Stalla", SwingConstants.RIGHT, null);
				lbl_vett.put("giostallacost", new MyLabel(pnl_vett.get("panel_costiriep"), fontsize, 9, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				pnl_vett.get("panel_costiriep").add(Box.createHorizontalStrut(20));
				new MyLabel(pnl_vett.get("panel_costiriep"),fontsize,  0, "Costo Complessivo", SwingConstants.RIGHT, null);
				lbl_vett.put("costocompless", new MyLabel(pnl_vett.get("panel_costiriep"), fontsize, 12, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				
		/**
		 * TAB 2
		 * Dati macellazione
		 */
		MyPanel panel_tab2 = new MyPanel(panel_tabs.get(1), null, null);
		    panel_tab2.setLayout(new BoxLayout(panel_tab2, BoxLayout.PAGE_AXIS));
		    panel_tab2.add(Box.createVerticalStrut(20));
			// dati macellazione
			pnl_vett.put("panel_datimac", new MyPanel(panel_tab2, null, "Dati di Macellazione"));
			pnl_vett.get("panel_datimac").setLayout(new BoxLayout(pnl_vett.get("panel_datimac"), BoxLayout.PAGE_AXIS));
			    pnl_vett.put("panel_datimac_1", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_datimac_1"),fontsize,  25, "Data Macellazione", null, null);
					txt_vett.put("anacap_dtmac", new MyTextField(pnl_vett.get("panel_datimac_1"), 10, "date", null));
					new MyLabel(pnl_vett.get("panel_datimac_1"),fontsize,  20, "Numero Macellazione", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_macnum", new MyTextField(pnl_vett.get("panel_datimac_1"), 10, "N007", null));
					new MyLabel(pnl_vett.get("panel_datimac_1"),fontsize,  20, "Numero Carcassa", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_carcnum", new MyTextField(pnl_vett.get("panel_datimac_1"), 10, "N006", null));
			    // dati macellazione 2° riga
		    	pnl_vett.put("panel_datimac_2", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_datimac_2"),fontsize,  25, "Peso Carcassa", SwingConstants.LEFT, null);
					txt_vett.put("anacap_carcpeso", new MyTextField(pnl_vett.get("panel_datimac_2"), 10, "N004.N003", null));
					new MyLabel(pnl_vett.get("panel_datimac_2"),fontsize,  20, "Numero Capi", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_numcapi", new MyTextField(pnl_vett.get("panel_datimac_2"), 10, "N006", null));
					new MyLabel(pnl_vett.get("panel_datimac_2"),fontsize,  12, "", SwingConstants.RIGHT, null);
					// The icon path is built with Globs.PATH_SEP rather than a fixed separator.
					btn_vett.put("btn_anacapdett", new MyButton(pnl_vett.get("panel_datimac_2"), 1, 15, "toolbar"+Globs.PATH_SEP+"importa_blu.png", "Dettaglio Partita", "Modifica / Visualizza il dettaglio dei capi della partita", 0));
				// macellatore
				pnl_vett.put("panel_macell", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_macell"),fontsize,  25, "Macellatore", null, null);
					txt_vett.put("anacap_macell", new MyTextField(pnl_vett.get("panel_macell"), 7, "N007", null));
					btn_vett.put("anacap_macell", new MyButton(pnl_vett.get("panel_macell"),0,0, null, null, "Lista Macellatori", 0));
					    lbl_macell_des = new MyLabel(pnl_vett.get("panel_macell"), fontsize, 35, null, null, Globs.LBL_BORD_1);
				// mattatoio macellazione
				pnl_vett.put("panel_matmac", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_matmac"),fontsize,  25, "Mattatoio di Macellazione", null, null);
					txt_vett.put("anacap_matmac", new MyTextField(pnl_vett.get("panel_matmac"), 7, "W006", null));
					btn_vett.put("anacap_matmac", new MyButton(pnl_vett.get("panel_matmac"),0,0, null, null, "Lista Mattatoi", 0));
					    lbl_matmac_des = new MyLabel(pnl_vett.get("panel_matmac"), fontsize, 35, null, null, Globs.LBL_BORD_1);
					new MyLabel(pnl_vett.get("panel_matmac"),fontsize, 7, "Lotto", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_lotmac", new MyTextField(pnl_vett.get("panel_matmac"), 18, "W020", null));
				// categoria macellazione
				pnl_vett.put("panel_catmac", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
			        new MyLabel(pnl_vett.get("panel_catmac"),fontsize,  25, "Categoria Macellazione", null, null);		        	
					cmb_vett.put("anacap_catmac", new MyComboBox(pnl_vett.get("panel_catmac"), 70, GlobsMac.CATMAC_ITEMS));										
				// classe macellazione
				pnl_vett.put("panel_clsmac", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		            new MyLabel(pnl_vett.get("panel_clsmac"),fontsize,  25, "Classe Macellazione", null, null);		        	
					cmb_vett.put("anacap_clsmac", new MyComboBox(pnl_vett.get("panel_clsmac"), 70, GlobsMac.CLSMAC_ITEMS));
				// stato ingrasso
				pnl_vett.put("panel_stating", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_stating"),fontsize,  25, "Stato Ingrassamento", null, null);	
					cmb_vett.put("anacap_stating", new MyComboBox(pnl_vett.get("panel_stating"), 70, GlobsMac.STATING_ITEMS));
				// attestato di macellazione
				pnl_vett.put("panel_attmac", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_attmac"),fontsize,  25, "Attestato di Macellazione", null, null);		        	
					txt_vett.put("anacap_attmac", new MyTextField(pnl_vett.get("panel_attmac"), 7, "N010", null));
					new MyLabel(pnl_vett.get("panel_attmac"),fontsize,  25, "Anno Riferimento Attestato", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_attann", new MyTextField(pnl_vett.get("panel_attmac"), 5, "Z004", null));
				// numero riferimento certificato
				pnl_vett.put("panel_streg", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					// Unlike most captions, this label is kept in lbl_vett under the same key as
					// its field, so it can be reached later by that key.
					lbl_vett.put("anacap_numrifcert", new MyLabel(pnl_vett.get("panel_streg"), fontsize, 25, "Numero Riferimento Certificato", null, null));
					// The tooltip records the rule for this field: it is required when sending the
					// batch sheep and goat slaughter flow to BDN and the animal comes from a
					// foreign state.
					txt_vett.put("anacap_numrifcert", new MyTextField(pnl_vett.get("panel_streg"), 25, "W026", "Obbligatorio per l'invio del flusso di macellazione partite ovicaprini in BDN se il capo proviene da stato estero"));
					pnl_vett.get("panel_streg").add(Box.createHorizontalStrut(25));
					final MyCheckBox chk4 = new MyCheckBox(pnl_vett.get("panel_streg"), fontsize, 40, "Capo Stampato su Registro di Macellazione", false);
					    chk_vett.put("anacap_streg", chk4);
			// The weight summary is a child of panel_tab2 itself, not of panel_datimac. It
			// therefore appears as a separate bordered section below the slaughter data.
			pnl_vett.put("panel_pesoriep", new MyPanel(panel_tab2, null, "Riepilogo Peso"));
				pnl_vett.get("panel_pesoriep").setLayout(new BoxLayout(pnl_vett.get("panel_pesoriep"), BoxLayout.PAGE_AXIS));
				// pre-macellazione
				pnl_vett.put("panel_pesoriep1", new MyPanel(pnl_vett.get("panel_pesoriep"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_pesoriep1"),fontsize,  20, "Peso pre-macellazione", SwingConstants.LEFT, null);
					txt_vett.put("anacap_pesomac", new MyTextField(pnl_vett.get("panel_pesoriep1"), 10, "N004.N003", null));
					new MyLabel(pnl_vett.get("panel_pesoriep1"),fontsize,  3, "Kg", SwingConstants.LEFT, null);
					new MyLabel(pnl_vett.get("panel_pesoriep1"),fontsize,  16, "Incremento Peso", SwingConstants.RIGHT, null);
				    // "incpeso" and "incmedgiorn" are display-only labels with no column prefix,
				    // like the cost summary values.
				    lbl_vett.put("incpeso", new MyLabel(pnl_vett.get("panel_pesoriep1"), fontsize, 12, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
			    // incremento medio giornaliero
			    pnl_vett.put("panel_pesoriep2", new MyPanel(pnl_vett.get("panel_pesoriep"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_pesoriep2"),fontsize,  20, "Incremento Medio Giornaliero", SwingConstants.LEFT, null);
					lbl_vett.put("incmedgiorn", new MyLabel(pnl_vett.get("panel_pesoriep2"), fontsize, 12, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
					new MyLabel(pnl_vett.get("panel_pesoriep2"),fontsize,  16, "Giorni in Stalla", SwingConstants.RIGHT, null);
					// There are two "days in stall" labels, one for weight ("giostallapeso") and
					// one for cost ("giostallacost"). Both must be filled wherever the value is
					// shown.
					lbl_vett.put("giostallapeso", new MyLabel(pnl_vett.get("panel_pesoriep2"), fontsize, 12, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
		    // cliente vendita vivo
			pnl_vett.put("panel_clivivo", new MyPanel(panel_tab2, new FlowLayout(FlowLayout.LEFT, 5, 5), "Cliente Vendita Vivo"));
			    txt_vett.put("anacap_clivivo", new MyTextField(pnl_vett.get("panel_clivivo"), 10, "N007", null));
				btn_vett.put("anacap_clivivo", new MyButton(pnl_vett.get("panel_clivivo"),0,0, null, null, "Lista Clienti", 10));
				    lbl_clivivo_des = new MyLabel(pnl_vett.get("panel_clivivo"), fontsize, 50, null, null, null);
			
				
		/**
		 * TAB 3
		 * Dati sezionamento
		 */
		MyPanel panel_tab3 = new MyPanel(panel_tabs.get(2), null, null);
			panel_tab3.setLayout(new BoxLayout(panel_tab3, BoxLayout.PAGE_AXIS));
			panel_tab3.add(Box.createVerticalStrut(20));
			pnl_vett.put("panel_datisez", new MyPanel(panel_tab3, null, "Dati di Sezionamento"));
				pnl_vett.get("panel_datisez").setLayout(new BoxLayout(pnl_vett.get("panel_datisez"), BoxLayout.PAGE_AXIS));
				// data sezionamento
				pnl_vett.put("panel_datisez_1", new MyPanel(pnl_vett.get("panel_datisez"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_datisez_1"),fontsize,  25, "Data Sezionamento", null, null);
					txt_vett.put("anacap_dtsez", new MyTextField(pnl_vett.get("panel_datisez_1"), 10, "date", null));
					new MyLabel(pnl_vett.get("panel_datisez_1"),fontsize,  20, "Capi Sezionati", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_numcapisez", new MyTextField(pnl_vett.get("panel_datisez_1"), 10, "N006", null));
				// mattatoio sezionamento
				pnl_vett.put("panel_matsez", new MyPanel(pnl_vett.get("panel_datisez"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_matsez"),fontsize,  25, "Mattatoio di Sezionamento", null, null);
					txt_vett.put("anacap_matsez", new MyTextField(pnl_vett.get("panel_matsez"), 7, "W006", null));
					btn_vett.put("anacap_matsez", new MyButton(pnl_vett.get("panel_matsez"),0,0, null, null, "Lista Mattatoi", 0));
					    lbl_matsez_des = new MyLabel(pnl_vett.get("panel_matsez"), fontsize, 35, null, null, Globs.LBL_BORD_1);
					new MyLabel(pnl_vett.get("panel_matsez"),fontsize, 7, "Lotto", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_lotsez", new MyTextField(pnl_vett.get("panel_matsez"), 18, "W020", null));
				// mattatoio lavorazione
				pnl_vett.put("panel_matlav", new MyPanel(pnl_vett.get("panel_datisez"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_matlav"),fontsize,  25, "Mattatoio di Lavorazione", null, null);
					txt_vett.put("anacap_matlav", new MyTextField(pnl_vett.get("panel_matlav"), 7, "W006", null));
					btn_vett.put("anacap_matlav", new MyButton(pnl_vett.get("panel_matlav"),0,0, null, null, "Lista Mattatoi", 0));
					    lbl_matlav_des = new MyLabel(pnl_vett.get("panel_matlav"), fontsize, 35, null, null, Globs.LBL_BORD_1);
					new MyLabel(pnl_vett.get("panel_matlav"),fontsize, 7, "Lotto", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_lotlav", new MyTextField(pnl_vett.get("panel_matlav"), 18, "W020", null));
				
		/**
		 * TAB 4
		 * Sezione invio banca dati
		 */
		MyPanel panel_tab4 = new MyPanel(panel_tabs.get(3), null, null);
			panel_tab4.setLayout(new BoxLayout(panel_tab4, BoxLayout.PAGE_AXIS));
			panel_tab4.add(Box.createVerticalStrut(20));
			// invio a bdn iscrizione/spedizione agea
			pnl_vett.put("panel_aggbd", new MyPanel(panel_tab4, null, "Invio Aggiornamenti a Banca Dati"));
				pnl_vett.get("panel_aggbd").setLayout(new BoxLayout(pnl_vett.get("panel_aggbd"), BoxLayout.PAGE_AXIS));
				    // iscrizione
					pnl_vett.put("panel_iscragea_bd", new MyPanel(pnl_vett.get("panel_aggbd"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
						new MyLabel(pnl_vett.get("panel_iscragea_bd"),fontsize,  30, "Data di Iscrizione", null, null);
						txt_vett.put("anacap_updtiscriz", new MyTextField(pnl_vett.get("panel_iscragea_bd"), 10, "date", null));
						new MyLabel(pnl_vett.get("panel_iscragea_bd"),fontsize,  30, "Data Spedizione AGEA", SwingConstants.RIGHT, null);
						txt_vett.put("anacap_updtagea", new MyTextField(pnl_vett.get("panel_iscragea_bd"), 10, "date", null));
				    // ingr./uscita stalla
					pnl_vett.put("panel_inguscsta_bd", new MyPanel(pnl_vett.get("panel_aggbd"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
						new MyLabel(pnl_vett.get("panel_inguscsta_bd"),fontsize,  30, "Data Ingresso in Stalla", null, null);
						txt_vett.put("anacap_updtingsta", new MyTextField(pnl_vett.get("panel_inguscsta_bd"), 10, "date", null));
						new MyLabel(pnl_vett.get("panel_inguscsta_bd"),fontsize,  30, "Data Uscita da Stalla", SwingConstants.RIGHT, null);
						txt_vett.put("anacap_updtuscsta", new MyTextField(pnl_vett.get("panel_inguscsta_bd"), 10, "date", null));
				    // macellazione/morti
					pnl_vett.put("panel_macmorte_bd", new MyPanel(pnl_vett.get("panel_aggbd"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
						new MyLabel(pnl_vett.get("panel_macmorte_bd"),fontsize,  30, "Data Macellazione", null, null);
						txt_vett.put("anacap_updtmac", new MyTextField(pnl_vett.get("panel_macmorte_bd"), 10, "date", null));
						new MyLabel(pnl_vett.get("panel_macmorte_bd"),fontsize,  30, "Data Morte Accidentale", SwingConstants.RIGHT, null);
						txt_vett.put("anacap_updtmorte", new MyTextField(pnl_vett.get("panel_macmorte_bd"), 10, "date", null));
			// note
			MyPanel panel_note = new MyPanel(panel_tab4, new FlowLayout(FlowLayout.CENTER,5,5), "Annotazioni");
			    MyTextArea txa44 = new MyTextArea(panel_note, 90, 4, 256, "");
				txa_vett.put("anacap_note", txa44);

		// The key must match the one used when the species combo was stored in cmb_vett.
		baseform.setFirstKeyFocus(cmb_vett.get("anacap_specie"));
	}

	@Override
	public void finalize() {
	    if (baseform.getToolBar().btntb_exit.isEnabled()) {
	      // This is an exact class comparison, not instanceof. A top-level window that is a
	      // subclass of JDialog takes the else branch and is removed from Main.tabprog instead of
	      // being disposed.
	      if (context.getTopLevelAncestor().getClass() == JDialog.class)
	    	  ((JDialog) context.getTopLevelAncestor()).dispose();
	      else
	    	  Main.tabprog.remove(context);
	      System.out.println("Uscita "+gl.applic);
	      
	      // chiudo la connessione
		  Globs.DB.disconnetti(conn, false);
	      
		  // rilascio l'oggetto
		  if (baseform != null)
			  baseform.finalize();
		}	
	}
}
