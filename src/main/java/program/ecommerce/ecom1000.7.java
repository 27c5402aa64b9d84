package program.ecommerce;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.sql.Connection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import program.db.aziendali.Clifor;
import program.globs.Application;
import program.globs.Globs;
import program.globs.Lis_Form;
import program.globs.ListParams;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTabbedPane;
import program.globs.componenti.MyTextField;
import program.globs.componenti.mytableinput.MyTableInput;
import program.vari.Main;

/**
 * Form for publishing products to, or removing them from, e-commerce accounts. It has three tabs:
 * general filters, product filters, and the resulting selection list.
 */
public class ecom1000 extends Application {

	/**
	 * Used as the form name and as PRG_NAME of the account and product lists.
	 */
	private String progname = "ecom1000";
	
	public Connection conn = null;
	
	/**
	 * Description labels next to each code field start empty, with text "", and use the LBL_BORD_1
	 * border.
	 */
	private MyLabel lbl_codedep_iniz_des = null;			
	private MyLabel lbl_codedep_fine_des = null;  		
	private MyLabel lbl_codepro_iniz_des = null;		
	private MyLabel lbl_codepro_fine_des = null;
    	
	/**
	 * The account selection table and its model are kept together. The model is what provides
	 * getColIndex for the checkbox column.
	 */
	private MyTableInput tabacc = null;					
	private MyTableEcomSelModel tabacc_model = null;
	
	/**
	 * The log table and its model have columns progressive number, article, account and result.
	 */
	private MyTableInput tablog = null;					
	private MyTableLogModel tablog_model = null;
	
	private MyLabel lbl_catpro_1_iniz_des = null;			
	private MyLabel lbl_catpro_1_fine_des = null;    				
	private MyLabel lbl_catpro_2_iniz_des = null;		
	private MyLabel lbl_catpro_2_fine_des = null;    				
	private MyLabel lbl_catpro_3_iniz_des = null;			
	private MyLabel lbl_catpro_3_fine_des = null;    			
	private MyLabel lbl_gruppo_pro_iniz_des = null;			
	private MyLabel lbl_gruppo_pro_fine_des = null;    			
	private MyLabel lbl_fornabit_1_iniz_des = null;			
	private MyLabel lbl_fornabit_1_fine_des = null;    			
	private MyLabel lbl_fornabit_2_iniz_des = null;			
	private MyLabel lbl_fornabit_2_fine_des = null;    			
	private MyLabel lbl_sconto_pro_iniz_des = null;			
	private MyLabel lbl_sconto_pro_fine_des = null;    		
	private MyLabel lbl_provv_pro_iniz_des = null;			
	private MyLabel lbl_provv_pro_fine_des = null;    			
	private MyLabel lbl_codiva_pro_iniz_des = null;			
	private MyLabel lbl_codiva_pro_fine_des = null;    	
	private MyLabel lbl_taglia_pro_iniz_des = null;			
	private MyLabel lbl_colore_pro_iniz_des = null;	
	private MyLabel lbl_marca_pro_iniz_des = null;			
	private MyLabel lbl_modello_pro_iniz_des = null;			
	
	/**
	 * The product selection list on the third tab.
	 */
	private MyTableInput table = null;					
	private MyTableModel table_model = null;
	
	/**
	 * Shows the count of rows currently listed.
	 */
	private MyLabel lbl_countlista = null;				
	
	/**
	 * The combo shows these entries in this order. Any code reading the selected position gets
	 * publish first and removal second.
	 */
	private String[] TIPOSTAMPA_ITEMS = { "Pubblicazione Articoli su E-Commerce", "Rimozione Articoli da E-Commerce" };
	/**
	 * Three publication modes, shown in this order: update only, insert and update, insert only.
	 */
	private String[] TYPERESTORE_ITEMS = { "Aggiorna i dati degli articoli già pubblicati",
		                                   "Inserisce i nuovi articoli e aggiorna quelli esistenti",
	                                       "Inserisce solo gli articoli non pubblicati su e-commerce" };
	/**
	 * The obsolete filter offers three choices: exclude obsolete, only obsolete, or all.
	 */
	private String[] OBSOLETI_ITEMS = { "Non Obsoleti", "Solo Obsoleti", "Tutti" };
	/**
	 * Ordering choices for the print, by product code or by product description.
	 */
	private String[] ORDERBY_ITEMS = {"Codice prodotto", "Descrizione prodotto"};
	
	public Lis_Form baseform = null;
	
	/**
	 * Builds the whole form: the operation bar, then tab 0 (filters, publication and print
	 * parameters, accounts, log), tab 1 (product filters) and tab 2 (product list). No data is
	 * loaded here.
	 */
	@Override 
	public void initialize(){
		
		// The form, and every setFilterQuery call below, gets conn as it stands now. Assigning a
		// new connection after initialize does not reach them.
		this.baseform = new Lis_Form(this.conn,this.progname,this,new TBListener(),gl);
		
		// Both sizes are 18. The sync button passes them as height then width, so swapping them
		// changes nothing while they stay equal.
		int btn_width = 18;
		int btn_height = 18;

		//definizione barra sopra
		baseform.panel_corpo.add(Box.createVerticalStrut(20));
		// The operation selector sits in panel_corpo, above the tabbed pane, so it stays visible
		// whichever tab is open.
		pnl_vett.put("tipostampa",new MyPanel(baseform.panel_corpo,new FlowLayout(FlowLayout.CENTER, 5, 5),null));
		lbl_vett.put("tipostampa",new MyLabel( pnl_vett.get("tipostampa") ,1 ,0 ,"Selezione operazione",Integer.valueOf(2),null));
		cmb_vett.put("tipostampa",new MyComboBox( pnl_vett.get("tipostampa"),40,TIPOSTAMPA_ITEMS ));
		
		pnl_vett.put("pnl_elabora",new MyPanel(baseform.panel_corpo,new FlowLayout(FlowLayout.CENTER, 5, 10),null));
		// The doubled backslash is a Java string escape; the path contains a single backslash.
		btn_vett.put("btn_elabora", new MyButton( pnl_vett.get("pnl_elabora") ,1 ,20,"toolbar\\ok_verde.png","Elabora","Pubblica / Rimuove pubblicazione dei prodotti selezionati da e-commerce", -20) );

		//definizione tabs
		baseform.tabbedpane = new MyTabbedPane( baseform.panel_dati ,"Center",JTabbedPane.TOP,false,false,false); 		
		// Tab indices 0, 1 and 2 are the keys later read back through panel_tabs.get(n). Adding or
		// reordering tabs means changing those lookups too.
		baseform.creapaneltabs(0,null,"Filtri generali");
		baseform.creapaneltabs(1,null,"Filtri prodotti");
		baseform.creapaneltabs(2,null,"Lista di selezione");
		
		//pannelli di contenimento principali
		MyPanel panel_tab0 = new MyPanel(baseform.panel_tabs.get(0),null,null);				 
		// A BoxLayout must be built with the very panel it is installed on; a layout built for
		// another container throws when that container is laid out. The same pattern repeats for
		// every panel below.
		panel_tab0.setLayout(new BoxLayout( panel_tab0,BoxLayout.PAGE_AXIS));

		MyPanel panel_tab1 = new MyPanel(baseform.panel_tabs.get(1),null,null);				 
		panel_tab1.setLayout(new BoxLayout( panel_tab1,BoxLayout.PAGE_AXIS));

		MyPanel panel_tab2 = new MyPanel(baseform.panel_tabs.get(2),null,null);				 
		panel_tab2.setLayout(new BoxLayout( panel_tab2,BoxLayout.PAGE_AXIS));				 
		
		MyPanel panel_dati_tab0;
		
		// TAB 0 --> FILTRI GENERALI ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
		
		panel_tab0.add(Box.createRigidArea(new Dimension(0,20)));
		
		// Everything on tab 0 hangs off this panel, stacked top to bottom.
		panel_dati_tab0 = new MyPanel(panel_tab0,null,null);				 
		panel_dati_tab0.setLayout(new BoxLayout( panel_dati_tab0,BoxLayout.PAGE_AXIS));
		
		//pannelli di contenimento dei filtri alti
		pnl_vett.put("pnl_filters_orizz",new MyPanel(panel_dati_tab0,null,null));				 
		// LINE_AXIS puts the left filter column and the right publication-parameters column side
		// by side.
		pnl_vett.get("pnl_filters_orizz").setLayout(new BoxLayout( pnl_vett.get("pnl_filters_orizz"),BoxLayout.LINE_AXIS));
		
		pnl_vett.put("pnl_filters_sx",new MyPanel(pnl_vett.get("pnl_filters_orizz"),null,null));				 
		pnl_vett.get("pnl_filters_sx").setLayout(new BoxLayout( pnl_vett.get("pnl_filters_sx"),BoxLayout.PAGE_AXIS));
				
		pnl_vett.put("pnl_deposito",new MyPanel(pnl_vett.get("pnl_filters_sx"),null,"Deposito"));				 
		pnl_vett.get("pnl_deposito").setLayout(new BoxLayout( pnl_vett.get("pnl_deposito"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("codedep_iniz", new MyPanel( pnl_vett.get("pnl_deposito"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("codedep_iniz",new MyLabel( pnl_vett.get("codedep_iniz"), 1, 17, "Dal codice", null, null ));
		
		// Each range row follows the same key scheme. "x_iniz"/"x_fine" name the panel, label,
		// text field and lookup button of the two ends; "x_lis" is the multi-select button;
		// "x_clr" is the clear button.
		btn_vett.put("codedep_lis", new MyButton( pnl_vett.get("codedep_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ) );
		// The last argument repeats this button's own map key, "codedep_lis". Renaming the key
		// means changing both places. "tabdepos" names the table the multi-select list reads.
		btn_vett.get("codedep_lis").setFilterQuery(conn,gl,null,"tabdepos", "codedep_lis");
		
		// The deposit range fields are 10 columns wide with format "W010". The product code fields
		// further down use 20 and "W025".
		txt_vett.put("codedep_iniz", new MyTextField( pnl_vett.get("codedep_iniz"), 10 , "W010", null));
		btn_vett.put("codedep_iniz", new MyButton( pnl_vett.get("codedep_iniz"), 0 ,0, null, null, "Lista depositi", 0 ));
		lbl_codedep_iniz_des = new MyLabel( pnl_vett.get("codedep_iniz"),1,40,"",null, Globs.LBL_BORD_1);

		pnl_vett.put("codedep_fine",new MyPanel( pnl_vett.get("pnl_deposito"), new FlowLayout(FlowLayout.LEFT, 5, 2),null));
		lbl_vett.put("codedep_fine",new MyLabel( pnl_vett.get("codedep_fine"), 1, 17, "Al codice", null, null ));
		
		btn_vett.put("codedep_clr", new MyButton( pnl_vett.get("codedep_fine"), 14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );		
		txt_vett.put("codedep_fine", new MyTextField( pnl_vett.get("codedep_fine"), 10 , "W010", null));
		btn_vett.put("codedep_fine", new MyButton( pnl_vett.get("codedep_fine"), 0 ,0, null, null, "Lista depositi", 0));
		lbl_codedep_fine_des = new MyLabel( pnl_vett.get("codedep_fine"),1,40,"",null,Globs.LBL_BORD_1);
		
		// The clear button is bound to the two text fields of the deposit range. The four trailing
		// nulls mean no further fields are cleared.
		btn_vett.get("codedep_clr").setFilterClear(context, 
							txt_vett.get("codedep_iniz") , txt_vett.get("codedep_fine") , null, null, null , null );


		pnl_vett.put("pnl_prolot",new MyPanel(pnl_vett.get("pnl_filters_sx"),null,null));				 
		pnl_vett.get("pnl_prolot").setLayout(new BoxLayout( pnl_vett.get("pnl_prolot"),BoxLayout.LINE_AXIS));
		
		pnl_vett.put("pnl_prodotti",new MyPanel(pnl_vett.get("pnl_prolot"),null,"Prodotti"));				 
		pnl_vett.get("pnl_prodotti").setLayout(new BoxLayout( pnl_vett.get("pnl_prodotti"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("codepro_iniz", new MyPanel( pnl_vett.get("pnl_prodotti"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("codepro_iniz",new MyLabel( pnl_vett.get("codepro_iniz"), 1, 17, "Dal codice", null, null ));
		
		btn_vett.put("codepro_lis", new MyButton( pnl_vett.get("codepro_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ) );
		// The product code multi-select reads "anapro".
		btn_vett.get("codepro_lis").setFilterQuery(conn,gl,null,"anapro", "codepro_lis");
		
		txt_vett.put("codepro_iniz", new MyTextField( pnl_vett.get("codepro_iniz"), 20 , "W025", null));
		btn_vett.put("codepro_iniz", new MyButton( pnl_vett.get("codepro_iniz"), 0 ,0, null, null, "Lista prodotti", 0 ));
		lbl_codepro_iniz_des = new MyLabel( pnl_vett.get("codepro_iniz"),1,35,"",null, Globs.LBL_BORD_1);

		pnl_vett.put("codepro_fine",new MyPanel( pnl_vett.get("pnl_prodotti"), new FlowLayout(FlowLayout.LEFT, 5, 2),null));
		lbl_vett.put("codepro_fine",new MyLabel( pnl_vett.get("codepro_fine"), 1, 17, "Al codice", null, null ));
		
		btn_vett.put("codepro_clr", new MyButton( pnl_vett.get("codepro_fine"), 14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );		
		txt_vett.put("codepro_fine", new MyTextField( pnl_vett.get("codepro_fine"), 20 , "W025", null));
		btn_vett.put("codepro_fine", new MyButton( pnl_vett.get("codepro_fine"), 0 ,0, null, null, "Lista prodotti", 0));
		lbl_codepro_fine_des = new MyLabel( pnl_vett.get("codepro_fine"),1,35,"",null,Globs.LBL_BORD_1);
		
		btn_vett.get("codepro_clr").setFilterClear(context, 
							txt_vett.get("codepro_iniz") , txt_vett.get("codepro_fine") , null, null, null , null );

		// The description range is free text, 40 columns wide. It has no multi-select or clear
		// button, unlike the code ranges.
		pnl_vett.put("descpro_iniz", new MyPanel( pnl_vett.get("pnl_prodotti"), new FlowLayout(FlowLayout.LEFT, 5, 5),null) );		
		lbl_vett.put("descpro_iniz",new MyLabel( pnl_vett.get("descpro_iniz"), 1, 20, "Dalla descrizione prodotto", null, null ));		
		// Both description ends use the same "W080" format as each other.
		txt_vett.put("descpro_iniz", new MyTextField( pnl_vett.get("descpro_iniz"), 40 , "W080", null));
		btn_vett.put("descpro_iniz", new MyButton( pnl_vett.get("descpro_iniz"), 0 ,0, null, null, "Lista prodotti",10));

		pnl_vett.put("descpro_fine", new MyPanel( pnl_vett.get("pnl_prodotti"), new FlowLayout(FlowLayout.LEFT, 5, 5),null) );				
		lbl_vett.put("descpro_fine",new MyLabel( pnl_vett.get("descpro_fine"), 1, 20, "Alla descrizione prodotto", null, null ));
		txt_vett.put("descpro_fine", new MyTextField( pnl_vett.get("descpro_fine"), 40 , "W080", null));
		btn_vett.put("descpro_fine", new MyButton( pnl_vett.get("descpro_fine"), 0 ,0, null, null, "Lista prodotti",10));

		pnl_vett.put("obsoleti", new MyPanel( pnl_vett.get("pnl_prodotti"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );			
		lbl_vett.put("obsoleti",new MyLabel( pnl_vett.get("obsoleti"), 1, 20, "Prodotti obsoleti", Integer.valueOf(2),null));		
		// The obsolete filter combo is built with its final flag set to false, like the other
		// option combos on this form; the operation selector uses the shorter constructor.
		cmb_vett.put("obsoleti",new MyComboBox( pnl_vett.get("obsoleti"),15, OBSOLETI_ITEMS,false));		
		
		pnl_vett.put("pnl_filters_dx",new MyPanel(pnl_vett.get("pnl_filters_orizz"),null,null));				 
		pnl_vett.get("pnl_filters_dx").setLayout(new BoxLayout( pnl_vett.get("pnl_filters_dx"),BoxLayout.PAGE_AXIS));
				
		pnl_vett.put("pnl_param_pubb",new MyPanel(pnl_vett.get("pnl_filters_dx"),null,"Parametri Pubblicazione"));				 
		pnl_vett.get("pnl_param_pubb").setLayout(new BoxLayout( pnl_vett.get("pnl_param_pubb"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("typepubblic", new MyPanel( pnl_vett.get("pnl_param_pubb"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );		
		lbl_vett.put("typepubblic",new MyLabel( pnl_vett.get("typepubblic"), 1, 20, "Opzioni Pubblicazione", Integer.valueOf(2),null));
		cmb_vett.put("typepubblic",new MyComboBox( pnl_vett.get("typepubblic"),45, TYPERESTORE_ITEMS,false));
		
		pnl_vett.put("pnl_send_art",new MyPanel(pnl_vett.get("pnl_param_pubb"),new FlowLayout(FlowLayout.LEFT, 5, 2),null));				 
		// All six "Invia dati" checkboxes start ticked, so by default every kind of data is
		// included.
		chk_vett.put("chk_send_art",new MyCheckBox( pnl_vett.get("pnl_send_art"), 1 , 0,"Invia dati articolo" , true));		
		
		pnl_vett.put("pnl_send_img",new MyPanel(pnl_vett.get("pnl_param_pubb"),new FlowLayout(FlowLayout.LEFT, 5, 2),null));				 
		chk_vett.put("chk_send_img",new MyCheckBox( pnl_vett.get("pnl_send_img"), 1 , 0,"Invia dati immagini" , true));		
		
		pnl_vett.put("pnl_send_cat",new MyPanel(pnl_vett.get("pnl_param_pubb"),new FlowLayout(FlowLayout.LEFT, 5, 2),null));				 
		chk_vett.put("chk_send_cat",new MyCheckBox( pnl_vett.get("pnl_send_cat"), 1 , 0,"Invia dati categorie" , true));		
		
		pnl_vett.put("pnl_send_man",new MyPanel(pnl_vett.get("pnl_param_pubb"),new FlowLayout(FlowLayout.LEFT, 5, 2),null));				 
		chk_vett.put("chk_send_man",new MyCheckBox( pnl_vett.get("pnl_send_man"), 1 , 0,"Invia dati produttore (marca)" , true));		
		
		pnl_vett.put("pnl_send_lis",new MyPanel(pnl_vett.get("pnl_param_pubb"),new FlowLayout(FlowLayout.LEFT, 5, 2),null));				 
		chk_vett.put("chk_send_lis",new MyCheckBox( pnl_vett.get("pnl_send_lis"), 1 , 0,"Invia dati listini" , true));		
		
		pnl_vett.put("pnl_send_gia",new MyPanel(pnl_vett.get("pnl_param_pubb"),new FlowLayout(FlowLayout.LEFT, 5, 2),null));				 
		chk_vett.put("chk_send_gia",new MyCheckBox( pnl_vett.get("pnl_send_gia"), 1 , 0,"Invia dati giacenze" , true));		
					
		// This row is added to panel_dati_tab0 after pnl_filters_orizz, so it appears below the
		// filters: print/account settings on the left, log on the right.
		pnl_vett.put("pnl_parlog",new MyPanel( panel_dati_tab0,null,null));				 
		pnl_vett.get("pnl_parlog").setLayout(new BoxLayout( pnl_vett.get("pnl_parlog"),BoxLayout.LINE_AXIS));
		
		pnl_vett.put("pnl_parlog_sx",new MyPanel(pnl_vett.get("pnl_parlog"),null,null));				 
		pnl_vett.get("pnl_parlog_sx").setLayout(new BoxLayout( pnl_vett.get("pnl_parlog_sx"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("pnl_param_print",new MyPanel(pnl_vett.get("pnl_parlog_sx"),null,"Parametri Stampa"));				 
		pnl_vett.get("pnl_param_print").setLayout(new BoxLayout( pnl_vett.get("pnl_param_print"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("printorder",		 new MyPanel( pnl_vett.get("pnl_param_print"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );		
		lbl_vett.put("printorder",		 new MyLabel( pnl_vett.get("printorder"), 1, 20, "Ordinamento per", Integer.valueOf(2)  ,null ));
		cmb_vett.put("printorder",new MyComboBox( pnl_vett.get("printorder"),30, ORDERBY_ITEMS,false));
		
		pnl_vett.put("pnl_tabacc",new MyPanel(pnl_vett.get("pnl_parlog_sx"),null,"Selezione E-Commerce"));				 
		pnl_vett.get("pnl_tabacc").setLayout(new BoxLayout( pnl_vett.get("pnl_tabacc"),BoxLayout.PAGE_AXIS));

		pnl_vett.put("pnl_tabacc_tasti",new MyPanel( pnl_vett.get("pnl_tabacc"),null,null));				 
		pnl_vett.get("pnl_tabacc_tasti").setLayout(new BoxLayout( pnl_vett.get("pnl_tabacc_tasti"),BoxLayout.LINE_AXIS));
		
		pnl_vett.put("pnl_tabacc_tasti_sx",new MyPanel(pnl_vett.get("pnl_tabacc_tasti") , new FlowLayout(FlowLayout.LEFT, 5, 5),null));		
		// The account list starts with "Seleziona Tutti" ticked.
		chk_vett.put("tabacc_allselect",new MyCheckBox( pnl_vett.get("pnl_tabacc_tasti_sx"), 1 , 0,"Seleziona Tutti" , true));
		
		pnl_vett.put("pnl_tabacc_tasti_dx",new MyPanel(pnl_vett.get("pnl_tabacc_tasti") , new FlowLayout(FlowLayout.RIGHT, 5, 5),null));		
		// The argument order here is btn_height then btn_width. That only matters if the two
		// values ever differ.
		btn_vett.put("tabacc_aggiorna", new MyButton(pnl_vett.get("pnl_tabacc_tasti_dx"),btn_height,btn_width, "sync.png", null, null, 0));
		
		//parametri tabella di selezione account
		ListParams lp_table = new ListParams(null);
		// The account table's list parameters are registered under this program's name, not
		// gl.applic as the log table's are.
		lp_table.PRG_NAME = progname;
	    lp_table.LISTNAME = "table_ecommpubblsel";
	    // LARGCOLS, NAME_COLS and DATA_COLS are parallel arrays and must keep the same length (4
	    // here). Entry i of each describes one column, e.g. width 35, empty header, data
	    // "column_sel".
	    lp_table.LARGCOLS = new Integer[]{35,100,100,320};
	    lp_table.NAME_COLS = new String[]{""                  ,"Tipo Account"         ,"Codice Account"           ,"Descrizione Account"};
	    lp_table.DATA_COLS = new String[]{"column_sel"        ,"ecommerceacc_typeacc_desc" ,"ecommerceacc_codeacc"       ,"ecommerceacc_descript"};
	    

	    tabacc  = new MyTableInput(gl,gc,lp_table);
	    // Row selection is limited to one row. Ticking several accounts goes through the
	    // column_sel checkboxes, not through row selection.
	    tabacc.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	    		
		tabacc_model = new MyTableEcomSelModel(tabacc);		
		// The checkbox column is found by its data name, not by position. Reordering DATA_COLS
		// therefore keeps the Boolean editor on the right column.
		tabacc.getColumnModel().getColumn (tabacc_model.getColIndex("column_sel"))
			   .setCellEditor(tabacc.getDefaultEditor(Boolean.class));
		// Editor and renderer are both set to the Boolean defaults, so the cell is drawn and
		// edited as a checkbox rather than as text.
		tabacc.getColumnModel().getColumn (tabacc_model.getColIndex("column_sel"))
        	   .setCellRenderer(tabacc.getDefaultRenderer(Boolean.class));
	    
		// The account table is wrapped in a scroll pane sized 300x100, so longer account lists
		// scroll instead of growing the panel.
		JScrollPane scrollpane_tableinput = new JScrollPane(tabacc);		
		scrollpane_tableinput.setPreferredSize(new Dimension(300,100));
		pnl_vett.get("pnl_tabacc").add(scrollpane_tableinput);
		
		pnl_vett.put("pnl_logelab",new MyPanel( pnl_vett.get("pnl_parlog"),null,"Log Elaborazione"));				 
		pnl_vett.get("pnl_logelab").setLayout(new BoxLayout( pnl_vett.get("pnl_logelab"),BoxLayout.PAGE_AXIS));
		
		ListParams lp = new ListParams(null);
		// The log table takes its program name from gl.applic rather than from progname.
		lp.PRG_NAME = gl.applic;
	    lp.LISTNAME = "tablog";
	    // Same parallel-array rule as the account table: 4 widths, 4 headers, 4 data names, index
	    // by index.
	    lp.LARGCOLS = new Integer[]{40,230,100,230};
	    lp.NAME_COLS = new String[]{"N."         ,"Articolo"     ,"Account"           ,"Esito"};
	    lp.DATA_COLS = new String[]{"tablog_progr"  ,"tablog_art"       ,"tablog_acc"             ,"tablog_esito"    };
	    
	    // The log table is built with a null first argument, unlike the other two tables built
	    // with gl.
	    tablog = new MyTableInput(null,gc,lp);
	    tablog_model = new MyTableLogModel(tablog);
	    JScrollPane panel_tablog_scroll = new JScrollPane(tablog);
		// The log area gets a preferred size of 850x200.
		panel_tablog_scroll.setPreferredSize(new Dimension(850,200));		
		pnl_vett.get("pnl_logelab").add(panel_tablog_scroll);
		
	    // TAB 1 --> FILTRI PRODOTTI ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------	
		
		panel_tab1.add(Box.createRigidArea(new Dimension(0,20)));
		
		MyPanel panel_dati_tab1;
		
		// Holds every product filter group on tab 1, stacked top to bottom.
		panel_dati_tab1 = new MyPanel(panel_tab1,null,null);				 
		panel_dati_tab1.setLayout(new BoxLayout( panel_dati_tab1,BoxLayout.PAGE_AXIS));
		
		//pannelli di contenimento dei filtri prodotti
		pnl_vett.put("filtriprod",new MyPanel(panel_dati_tab1,null,null));				 
		pnl_vett.get("filtriprod").setLayout(new BoxLayout( pnl_vett.get("filtriprod"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("pnl_catprod",new MyPanel(pnl_vett.get("filtriprod"),null,null));				 
		pnl_vett.get("pnl_catprod").setLayout(new BoxLayout( pnl_vett.get("pnl_catprod"),BoxLayout.LINE_AXIS));

		pnl_vett.put("pnl_catpro_1",new MyPanel(pnl_vett.get("pnl_catprod"),null,"Categoria 1 Prodotto"));				 
		pnl_vett.get("pnl_catpro_1").setLayout(new BoxLayout( pnl_vett.get("pnl_catpro_1"),BoxLayout.PAGE_AXIS));
				
		pnl_vett.put("catpro_1_iniz", new MyPanel( pnl_vett.get("pnl_catpro_1"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("catpro_1_iniz",new MyLabel( pnl_vett.get("catpro_1_iniz"), 1, 15, "Dalla categoria", null, null ));
		
		btn_vett.put("catpro_1_lis", new MyButton( pnl_vett.get("catpro_1_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ) );
		// All three category filters read the same "catprod" table; only their map keys differ.
		btn_vett.get("catpro_1_lis").setFilterQuery(conn,gl,null,"catprod", "catpro_1_lis");
		
		txt_vett.put("catpro_1_iniz", new MyTextField( pnl_vett.get("catpro_1_iniz"), 10 , "W010", null));
		btn_vett.put("catpro_1_iniz", new MyButton( pnl_vett.get("catpro_1_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_catpro_1_iniz_des = new MyLabel( pnl_vett.get("catpro_1_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		pnl_vett.put("catpro_1_fine",new MyPanel( pnl_vett.get("pnl_catpro_1"), new FlowLayout(FlowLayout.LEFT, 5, 2),null));
		lbl_vett.put("catpro_1_fine",new MyLabel( pnl_vett.get("catpro_1_fine"), 1, 15, "Alla categoria", null, null ));
				
		btn_vett.put("catpro_1_clr", new MyButton( pnl_vett.get("catpro_1_fine"), 14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );		
		txt_vett.put("catpro_1_fine", new MyTextField( pnl_vett.get("catpro_1_fine"), 10 , "W010", null));
		btn_vett.put("catpro_1_fine", new MyButton( pnl_vett.get("catpro_1_fine"), 0 ,0, null, null, "Lista", 10 ));
		lbl_catpro_1_fine_des = new MyLabel( pnl_vett.get("catpro_1_fine"),1,30,"",null,Globs.LBL_BORD_1);
		
		btn_vett.get("catpro_1_clr").setFilterClear(context, 
							txt_vett.get("catpro_1_iniz") , txt_vett.get("catpro_1_fine") , null, null, null , null );

		pnl_vett.put("pnl_catpro_2",new MyPanel(pnl_vett.get("pnl_catprod"),null,"Categoria 2 Prodotto"));				 
		pnl_vett.get("pnl_catpro_2").setLayout(new BoxLayout( pnl_vett.get("pnl_catpro_2"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("catpro_2_iniz", new MyPanel( pnl_vett.get("pnl_catpro_2"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("catpro_2_iniz",new MyLabel( pnl_vett.get("catpro_2_iniz"), 1, 15, "Dalla categoria", null, null ));
		
		btn_vett.put("catpro_2_lis", new MyButton( pnl_vett.get("catpro_2_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ) );
		btn_vett.get("catpro_2_lis").setFilterQuery(conn,gl,null,"catprod", "catpro_2_lis");
		
		txt_vett.put("catpro_2_iniz", new MyTextField( pnl_vett.get("catpro_2_iniz"), 10 , "W010", null));
		btn_vett.put("catpro_2_iniz", new MyButton( pnl_vett.get("catpro_2_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_catpro_2_iniz_des = new MyLabel( pnl_vett.get("catpro_2_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		pnl_vett.put("catpro_2_fine",new MyPanel( pnl_vett.get("pnl_catpro_2"), new FlowLayout(FlowLayout.LEFT, 5, 2),null));
		lbl_vett.put("catpro_2_fine",new MyLabel( pnl_vett.get("catpro_2_fine"), 1, 15, "Alla categoria", null, null ));
				
		btn_vett.put("catpro_2_clr", new MyButton( pnl_vett.get("catpro_2_fine"), 14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );		
		txt_vett.put("catpro_2_fine", new MyTextField( pnl_vett.get("catpro_2_fine"), 10 , "W010", null));
		btn_vett.put("catpro_2_fine", new MyButton( pnl_vett.get("catpro_2_fine"), 0 ,0, null, null, "Lista", 10 ));
		lbl_catpro_2_fine_des = new MyLabel( pnl_vett.get("catpro_2_fine"),1,30,"",null,Globs.LBL_BORD_1);
		
		btn_vett.get("catpro_2_clr").setFilterClear(context, 
							txt_vett.get("catpro_2_iniz") , txt_vett.get("catpro_2_fine") , null, null, null , null );

		
		pnl_vett.put("pnl_gruppo_prod",new MyPanel(pnl_vett.get("filtriprod"),null,null));				 
		pnl_vett.get("pnl_gruppo_prod").setLayout(new BoxLayout( pnl_vett.get("pnl_gruppo_prod"),BoxLayout.LINE_AXIS));

		pnl_vett.put("pnl_catpro_3",new MyPanel(pnl_vett.get("pnl_gruppo_prod"),null,"Categoria 3 Prodotto"));				 
		pnl_vett.get("pnl_catpro_3").setLayout(new BoxLayout( pnl_vett.get("pnl_catpro_3"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("catpro_3_iniz", new MyPanel( pnl_vett.get("pnl_catpro_3"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("catpro_3_iniz",new MyLabel( pnl_vett.get("catpro_3_iniz"), 1, 15, "Dalla categoria", null, null ));

		btn_vett.put("catpro_3_lis", new MyButton( pnl_vett.get("catpro_3_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ) );
		btn_vett.get("catpro_3_lis").setFilterQuery(conn,gl,null,"catprod", "catpro_3_lis");

		txt_vett.put("catpro_3_iniz", new MyTextField( pnl_vett.get("catpro_3_iniz"), 10 , "W010", null));
		btn_vett.put("catpro_3_iniz", new MyButton( pnl_vett.get("catpro_3_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_catpro_3_iniz_des = new MyLabel( pnl_vett.get("catpro_3_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		pnl_vett.put("catpro_3_fine",new MyPanel( pnl_vett.get("pnl_catpro_3"), new FlowLayout(FlowLayout.LEFT, 5, 2),null));
		lbl_vett.put("catpro_3_fine",new MyLabel( pnl_vett.get("catpro_3_fine"), 1, 15, "Alla categoria", null, null ));
				
		btn_vett.put("catpro_3_clr", new MyButton( pnl_vett.get("catpro_3_fine"), 14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );		
		txt_vett.put("catpro_3_fine", new MyTextField( pnl_vett.get("catpro_3_fine"), 10 , "W010", null));
		btn_vett.put("catpro_3_fine", new MyButton( pnl_vett.get("catpro_3_fine"), 0 ,0, null, null, "Lista", 10 ));
		lbl_catpro_3_fine_des = new MyLabel( pnl_vett.get("catpro_3_fine"),1,30,"",null,Globs.LBL_BORD_1);
		
		btn_vett.get("catpro_3_clr").setFilterClear(context, 
							txt_vett.get("catpro_3_iniz") , txt_vett.get("catpro_3_fine") , null, null, null , null );

		pnl_vett.put("pnl_gruppo_pro",new MyPanel(pnl_vett.get("pnl_gruppo_prod"),null,"Gruppo Prodotto"));				 
		pnl_vett.get("pnl_gruppo_pro").setLayout(new BoxLayout( pnl_vett.get("pnl_gruppo_pro"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("gruppo_pro_iniz", new MyPanel( pnl_vett.get("pnl_gruppo_pro"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("gruppo_pro_iniz",new MyLabel( pnl_vett.get("gruppo_pro_iniz"), 1, 15, "Dal gruppo", null, null ));

		btn_vett.put("gruppo_pro_lis",new MyButton(pnl_vett.get("gruppo_pro_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ) );
		btn_vett.get("gruppo_pro_lis").setFilterQuery(conn,gl,null,"grpprod", "gruppo_pro_lis");

		txt_vett.put("gruppo_pro_iniz", new MyTextField( pnl_vett.get("gruppo_pro_iniz"), 10 , "W010", null));
		btn_vett.put("gruppo_pro_iniz", new MyButton( pnl_vett.get("gruppo_pro_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_gruppo_pro_iniz_des = new MyLabel( pnl_vett.get("gruppo_pro_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		pnl_vett.put("gruppo_pro_fine",new MyPanel( pnl_vett.get("pnl_gruppo_pro"), new FlowLayout(FlowLayout.LEFT, 5, 2),null));
		lbl_vett.put("gruppo_pro_fine",new MyLabel( pnl_vett.get("gruppo_pro_fine"), 1, 15, "Al gruppo", null, null ));
				
		btn_vett.put("gruppo_pro_clr", new MyButton( pnl_vett.get("gruppo_pro_fine"), 14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );		
		txt_vett.put("gruppo_pro_fine", new MyTextField( pnl_vett.get("gruppo_pro_fine"), 10 , "W010", null));
		btn_vett.put("gruppo_pro_fine", new MyButton( pnl_vett.get("gruppo_pro_fine"), 0 ,0, null, null, "Lista", 10 ));
		lbl_gruppo_pro_fine_des = new MyLabel( pnl_vett.get("gruppo_pro_fine"),1,30,"",null,Globs.LBL_BORD_1);
		
		btn_vett.get("gruppo_pro_clr").setFilterClear(context, 
							txt_vett.get("gruppo_pro_iniz") , txt_vett.get("gruppo_pro_fine") ,  null ,  null , null , null );

		
		pnl_vett.put("pnl_fornabit",new MyPanel(pnl_vett.get("filtriprod"),null,null));				 
		pnl_vett.get("pnl_fornabit").setLayout(new BoxLayout( pnl_vett.get("pnl_fornabit"),BoxLayout.LINE_AXIS));

		pnl_vett.put("pnl_fornabit_1",new MyPanel(pnl_vett.get("pnl_fornabit"),null,"Fornitore abituale 1"));				 
		pnl_vett.get("pnl_fornabit_1").setLayout(new BoxLayout( pnl_vett.get("pnl_fornabit_1"),BoxLayout.PAGE_AXIS));
						
		pnl_vett.put("fornabit_1_iniz", new MyPanel( pnl_vett.get("pnl_fornabit_1"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("fornabit_1_iniz",new MyLabel( pnl_vett.get("fornabit_1_iniz"), 1, 15, "Dal codice", null, null ));

		btn_vett.put("fornabit_1_lis",new MyButton( pnl_vett.get("fornabit_1_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ) );
		// The supplier lists draw from "clifor" filtered to Clifor.TYPE_FOR, so customers do not
		// appear in them.
		ListParams lp_clifor = new ListParams("clifor");
		// The supplier restriction is appended to whatever WHERE the "clifor" list already has.
		// The "@AND" marker is kept exactly as the list parameters expect it.
		lp_clifor.WHERE = lp_clifor.WHERE.concat(" @AND clifor_codetype = "+Clifor.TYPE_FOR);
		btn_vett.get("fornabit_1_lis").setFilterQuery(conn,gl,lp_clifor,"clifor", "fornabit_1_lis");

		txt_vett.put("fornabit_1_iniz", new MyTextField( pnl_vett.get("fornabit_1_iniz"), 10 , "W010", null));
		btn_vett.put("fornabit_1_iniz", new MyButton( pnl_vett.get("fornabit_1_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_fornabit_1_iniz_des = new MyLabel( pnl_vett.get("fornabit_1_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		pnl_vett.put("fornabit_1_fine",new MyPanel( pnl_vett.get("pnl_fornabit_1"), new FlowLayout(FlowLayout.LEFT, 5, 2),null));
		lbl_vett.put("fornabit_1_fine",new MyLabel( pnl_vett.get("fornabit_1_fine"), 1, 15, "Al codice", null, null ));
				
		btn_vett.put("fornabit_1_clr", new MyButton( pnl_vett.get("fornabit_1_fine"), 14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );
		txt_vett.put("fornabit_1_fine", new MyTextField( pnl_vett.get("fornabit_1_fine"), 10 , "W010", null));
		btn_vett.put("fornabit_1_fine", new MyButton( pnl_vett.get("fornabit_1_fine"), 0 ,0, null, null, "Lista", 10 ));
		lbl_fornabit_1_fine_des = new MyLabel( pnl_vett.get("fornabit_1_fine"),1,30,"",null,Globs.LBL_BORD_1);
		
		btn_vett.get("fornabit_1_clr").setFilterClear(context, 
							txt_vett.get("fornabit_1_iniz") , txt_vett.get("fornabit_1_fine") ,  null ,  null , null , null );

		pnl_vett.put("pnl_fornabit_2",new MyPanel(pnl_vett.get("pnl_fornabit"),null,"Fornitore abituale 2"));				 
		pnl_vett.get("pnl_fornabit_2").setLayout(new BoxLayout( pnl_vett.get("pnl_fornabit_2"),BoxLayout.PAGE_AXIS));
						
		pnl_vett.put("fornabit_2_iniz", new MyPanel( pnl_vett.get("pnl_fornabit_2"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("fornabit_2_iniz",new MyLabel( pnl_vett.get("fornabit_2_iniz"), 1, 15, "Dal codice", null, null ));

		btn_vett.put("fornabit_2_lis",new MyButton( pnl_vett.get("fornabit_2_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ) );
		// A fresh ListParams is built instead of reusing the first one. Concatenating onto the
		// same WHERE again would append the supplier clause a second time, and both buttons would
		// share one object.
		lp_clifor = new ListParams("clifor");
		lp_clifor.WHERE = lp_clifor.WHERE.concat(" @AND clifor_codetype = "+Clifor.TYPE_FOR);
		btn_vett.get("fornabit_2_lis").setFilterQuery(conn,gl,lp_clifor,"clifor", "fornabit_2_lis");

		txt_vett.put("fornabit_2_iniz", new MyTextField( pnl_vett.get("fornabit_2_iniz"), 10 , "W010", null));
		btn_vett.put("fornabit_2_iniz", new MyButton( pnl_vett.get("fornabit_2_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_fornabit_2_iniz_des = new MyLabel( pnl_vett.get("fornabit_2_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		pnl_vett.put("fornabit_2_fine",new MyPanel( pnl_vett.get("pnl_fornabit_2"), new FlowLayout(FlowLayout.LEFT, 5, 2),null));
		lbl_vett.put("fornabit_2_fine",new MyLabel( pnl_vett.get("fornabit_2_fine"), 1, 15, "Al codice", null, null ));
				
		btn_vett.put("fornabit_2_clr", new MyButton( pnl_vett.get("fornabit_2_fine"), 14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );
		txt_vett.put("fornabit_2_fine", new MyTextField( pnl_vett.get("fornabit_2_fine"), 10 , "W010", null));
		btn_vett.put("fornabit_2_fine", new MyButton( pnl_vett.get("fornabit_2_fine"), 0 ,0, null, null, "Lista", 10 ));
		lbl_fornabit_2_fine_des = new MyLabel( pnl_vett.get("fornabit_2_fine"),1,30,"",null,Globs.LBL_BORD_1);
		
		btn_vett.get("fornabit_2_clr").setFilterClear(context, 
							txt_vett.get("fornabit_2_iniz") , txt_vett.get("fornabit_2_fine") ,  null ,  null , null , null );

		pnl_vett.put("pnl_sconto_prod",new MyPanel(pnl_vett.get("filtriprod"),null,null));				 
		pnl_vett.get("pnl_sconto_prod").setLayout(new BoxLayout( pnl_vett.get("pnl_sconto_prod"),BoxLayout.LINE_AXIS));

		pnl_vett.put("pnl_sconto_pro",new MyPanel(pnl_vett.get("pnl_sconto_prod"),null,"Tabella degli Sconti"));				 
		pnl_vett.get("pnl_sconto_pro").setLayout(new BoxLayout( pnl_vett.get("pnl_sconto_pro"),BoxLayout.PAGE_AXIS));
				
		pnl_vett.put("sconto_pro_iniz", new MyPanel( pnl_vett.get("pnl_sconto_pro"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("sconto_pro_iniz",new MyLabel( pnl_vett.get("sconto_pro_iniz"), 1, 15, "Dal codice", null, null ));

		btn_vett.put("sconto_pro_lis",new MyButton( pnl_vett.get("sconto_pro_iniz"),14 , 14,"listmulti.png", null, "Selezione multipla", 0 )  );
		btn_vett.get("sconto_pro_lis").setFilterQuery(conn,gl,null,"tabscon", "sconto_pro_lis");

		txt_vett.put("sconto_pro_iniz", new MyTextField( pnl_vett.get("sconto_pro_iniz"), 10 , "W010", null));
		btn_vett.put("sconto_pro_iniz", new MyButton( pnl_vett.get("sconto_pro_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_sconto_pro_iniz_des = new MyLabel( pnl_vett.get("sconto_pro_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		pnl_vett.put("sconto_pro_fine",new MyPanel( pnl_vett.get("pnl_sconto_pro"), new FlowLayout(FlowLayout.LEFT, 5, 2),null));
		lbl_vett.put("sconto_pro_fine",new MyLabel( pnl_vett.get("sconto_pro_fine"), 1, 15, "Al codice", null, null ));
				
		btn_vett.put("sconto_pro_clr", new MyButton( pnl_vett.get("sconto_pro_fine"), 14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );
		txt_vett.put("sconto_pro_fine", new MyTextField( pnl_vett.get("sconto_pro_fine"), 10 , "W010", null));
		btn_vett.put("sconto_pro_fine", new MyButton( pnl_vett.get("sconto_pro_fine"), 0 ,0, null, null, "Lista", 10 ));
		lbl_sconto_pro_fine_des = new MyLabel( pnl_vett.get("sconto_pro_fine"),1,30,"",null,Globs.LBL_BORD_1);
		
		btn_vett.get("sconto_pro_clr").setFilterClear(context, 
							txt_vett.get("sconto_pro_iniz") , txt_vett.get("sconto_pro_fine") ,  null ,  null , null , null );

		pnl_vett.put("pnl_provv_pro",new MyPanel(pnl_vett.get("pnl_sconto_prod"),null,"Tabella delle Provvigioni"));				 
		pnl_vett.get("pnl_provv_pro").setLayout(new BoxLayout( pnl_vett.get("pnl_provv_pro"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("provv_pro_iniz", new MyPanel( pnl_vett.get("pnl_provv_pro"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("provv_pro_iniz",new MyLabel( pnl_vett.get("provv_pro_iniz"), 1, 15, "Dal codice", null, null ));
		
		btn_vett.put("provv_pro_lis",new MyButton( pnl_vett.get("provv_pro_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ));
		btn_vett.get("provv_pro_lis").setFilterQuery(conn,gl,null,"tabprovv", "provv_pro_lis");
		
		txt_vett.put("provv_pro_iniz", new MyTextField( pnl_vett.get("provv_pro_iniz"), 10 , "W010", null));
		btn_vett.put("provv_pro_iniz", new MyButton( pnl_vett.get("provv_pro_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_provv_pro_iniz_des = new MyLabel( pnl_vett.get("provv_pro_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		pnl_vett.put("provv_pro_fine",new MyPanel( pnl_vett.get("pnl_provv_pro"), new FlowLayout(FlowLayout.LEFT, 5, 2),null));
		lbl_vett.put("provv_pro_fine",new MyLabel( pnl_vett.get("provv_pro_fine"), 1, 15, "Al codice", null, null ));
				
		btn_vett.put("provv_pro_clr", new MyButton( pnl_vett.get("provv_pro_fine"), 14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );		
		txt_vett.put("provv_pro_fine", new MyTextField( pnl_vett.get("provv_pro_fine"), 10 , "W010", null));
		btn_vett.put("provv_pro_fine", new MyButton( pnl_vett.get("provv_pro_fine"), 0 ,0, null, null, "Lista", 10 ));
		lbl_provv_pro_fine_des = new MyLabel( pnl_vett.get("provv_pro_fine"),1,30,"",null,Globs.LBL_BORD_1);
		
		btn_vett.get("provv_pro_clr").setFilterClear(context, 
							txt_vett.get("provv_pro_iniz") , txt_vett.get("provv_pro_fine") ,  null ,  null , null , null );

		pnl_vett.put("pnl_codiva_prod",new MyPanel(pnl_vett.get("filtriprod"),null,null));				 
		pnl_vett.get("pnl_codiva_prod").setLayout(new BoxLayout( pnl_vett.get("pnl_codiva_prod"),BoxLayout.LINE_AXIS));

		pnl_vett.put("pnl_codiva_pro",new MyPanel(pnl_vett.get("pnl_codiva_prod"),null,"Codice Iva"));				 
		pnl_vett.get("pnl_codiva_pro").setLayout(new BoxLayout( pnl_vett.get("pnl_codiva_pro"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("codiva_pro_iniz", new MyPanel( pnl_vett.get("pnl_codiva_pro"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("codiva_pro_iniz",new MyLabel( pnl_vett.get("codiva_pro_iniz"), 1, 15, "Dal codice", null, null ));
		
		btn_vett.put("codiva_pro_lis",new MyButton( pnl_vett.get("codiva_pro_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ));
		btn_vett.get("codiva_pro_lis").setFilterQuery(conn,gl,null,"tabiva", "codiva_pro_lis");
		
		txt_vett.put("codiva_pro_iniz", new MyTextField( pnl_vett.get("codiva_pro_iniz"), 10 , "W010", null));
		btn_vett.put("codiva_pro_iniz", new MyButton( pnl_vett.get("codiva_pro_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_codiva_pro_iniz_des = new MyLabel( pnl_vett.get("codiva_pro_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		pnl_vett.put("codiva_pro_fine",new MyPanel( pnl_vett.get("pnl_codiva_pro"), new FlowLayout(FlowLayout.LEFT, 5, 2),null));
		lbl_vett.put("codiva_pro_fine",new MyLabel( pnl_vett.get("codiva_pro_fine"), 1, 15, "Al codice", null, null ));
				
		btn_vett.put("codiva_pro_clr", new MyButton( pnl_vett.get("codiva_pro_fine"), 14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );		
		txt_vett.put("codiva_pro_fine", new MyTextField( pnl_vett.get("codiva_pro_fine"), 10 , "W010", null));
		btn_vett.put("codiva_pro_fine", new MyButton( pnl_vett.get("codiva_pro_fine"), 0 ,0, null, null, "Lista", 10 ));
		lbl_codiva_pro_fine_des = new MyLabel( pnl_vett.get("codiva_pro_fine"),1,30,"",null,Globs.LBL_BORD_1);
		
		btn_vett.get("codiva_pro_clr").setFilterClear(context, 
							txt_vett.get("codiva_pro_iniz") , txt_vett.get("codiva_pro_fine") ,  null ,  null , null , null );

		pnl_vett.put("pnl_marcamodello",new MyPanel(pnl_vett.get("pnl_codiva_prod"),null,"Marca / Modello"));				 
		pnl_vett.get("pnl_marcamodello").setLayout(new BoxLayout( pnl_vett.get("pnl_marcamodello"),BoxLayout.PAGE_AXIS));

		pnl_vett.put("marca_pro_iniz", new MyPanel( pnl_vett.get("pnl_marcamodello"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("marca_pro_iniz",new MyLabel( pnl_vett.get("marca_pro_iniz"), 1, 15, "Marca", null, null ));

		btn_vett.put("marca_pro_iniz_lis", new MyButton( pnl_vett.get("marca_pro_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ) );
		// Marca and modello read separate tables, "tabmarca" and "tabmodello".
		btn_vett.get("marca_pro_iniz_lis").setFilterQuery(conn,gl,null,"tabmarca", "marca_pro_iniz_lis");

		txt_vett.put("marca_pro_iniz", new MyTextField( pnl_vett.get("marca_pro_iniz"), 10 , "W010", null));
		btn_vett.put("marca_pro_iniz", new MyButton( pnl_vett.get("marca_pro_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_marca_pro_iniz_des = new MyLabel( pnl_vett.get("marca_pro_iniz"),1,30,"",null,Globs.LBL_BORD_1);
		
		// Modello sits directly under marca in the same "Marca / Modello" box.
		pnl_vett.put("modello_pro_iniz", new MyPanel( pnl_vett.get("pnl_marcamodello"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) ); 
		lbl_vett.put("modello_pro_iniz",new MyLabel( pnl_vett.get("modello_pro_iniz"), 1, 12, "Modello", null, null ));
		
		btn_vett.put("modello_pro_iniz_clr", new MyButton( pnl_vett.get("modello_pro_iniz"),14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );
		btn_vett.put("modello_pro_iniz_lis", new MyButton( pnl_vett.get("modello_pro_iniz"), 14 , 14, "listmulti.png", null, "Selezione multipla", 0 ) );
		btn_vett.get("modello_pro_iniz_lis").setFilterQuery(conn,gl,null,"tabmodello", "modello_pro_iniz_lis");
		txt_vett.put("modello_pro_iniz", new MyTextField( pnl_vett.get("modello_pro_iniz"), 10 , "W010", null));
		btn_vett.put("modello_pro_iniz", new MyButton( pnl_vett.get("modello_pro_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_modello_pro_iniz_des = new MyLabel( pnl_vett.get("modello_pro_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		// This one clear button empties two separate filters, marca and modello, not a from/to
		// range. Marca and modello each take a single value and have no "fine" field.
		btn_vett.get("modello_pro_iniz_clr").setFilterClear(context, 
							txt_vett.get("marca_pro_iniz") , txt_vett.get("modello_pro_iniz") ,  null ,  null , null , null );

		// Size and colour are added straight to "filtriprod", not to a side-by-side row like the
		// other groups.
		pnl_vett.put("pnl_taglia_pro",new MyPanel(pnl_vett.get("filtriprod"),null,"Taglie e Colori"));				 
		pnl_vett.get("pnl_taglia_pro").setLayout(new BoxLayout( pnl_vett.get("pnl_taglia_pro"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("taglia_pro_iniz", new MyPanel( pnl_vett.get("pnl_taglia_pro"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("taglia_pro_iniz",new MyLabel( pnl_vett.get("taglia_pro_iniz"), 1, 15, "Gruppo Taglia", null, null ));

		btn_vett.put("taglia_pro_iniz_lis", new MyButton( pnl_vett.get("taglia_pro_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ) );
		// The size group reads "taggrp" and the colour group "colgrp".
		btn_vett.get("taglia_pro_iniz_lis").setFilterQuery(conn,gl,null,"taggrp", "taglia_pro_iniz_lis");

		txt_vett.put("taglia_pro_iniz", new MyTextField( pnl_vett.get("taglia_pro_iniz"), 10 , "W010", null));
		btn_vett.put("taglia_pro_iniz", new MyButton( pnl_vett.get("taglia_pro_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_taglia_pro_iniz_des = new MyLabel( pnl_vett.get("taglia_pro_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		// Colour group sits directly under size group in the "Taglie e Colori" box.
		pnl_vett.put("colore_pro_iniz", new MyPanel( pnl_vett.get("pnl_taglia_pro"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) ); 
		lbl_vett.put("colore_pro_iniz",new MyLabel( pnl_vett.get("colore_pro_iniz"), 1, 12, "Gruppo Colore", null, null ));
		
		btn_vett.put("colore_pro_iniz_clr", new MyButton( pnl_vett.get("colore_pro_iniz"),14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );
		btn_vett.put("colore_pro_iniz_lis", new MyButton( pnl_vett.get("colore_pro_iniz"), 14 , 14, "listmulti.png", null, "Selezione multipla", 0 ) );
		btn_vett.get("colore_pro_iniz_lis").setFilterQuery(conn,gl,null,"colgrp", "colore_pro_iniz_lis");
		txt_vett.put("colore_pro_iniz", new MyTextField( pnl_vett.get("colore_pro_iniz"), 10 , "W010", null));
		btn_vett.put("colore_pro_iniz", new MyButton( pnl_vett.get("colore_pro_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_colore_pro_iniz_des = new MyLabel( pnl_vett.get("colore_pro_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		// As with marca/modello, one clear button resets two single-value filters, the size group
		// and the colour group.
		btn_vett.get("colore_pro_iniz_clr").setFilterClear(context, 
							txt_vett.get("taglia_pro_iniz") , txt_vett.get("colore_pro_iniz") ,  null ,  null , null , null );

		// TAB 2 --> Lista di selezione ---------------------------------------------------------------------------------------------------------------------------- 
		
		panel_tab2.add(Box.createRigidArea(new Dimension(0,20)));
		
		MyPanel panel_dati_tab2;
		
		// Holds the selection list, its select-all box and its count on tab 2.
		panel_dati_tab2 = new MyPanel(panel_tab2,null,null);				 
		panel_dati_tab2.setLayout(new BoxLayout( panel_dati_tab2,BoxLayout.PAGE_AXIS));

		pnl_vett.put("listasel", new MyPanel(panel_dati_tab2,null,"Lista di selezione"));
		pnl_vett.get("listasel").setLayout(new BoxLayout(pnl_vett.get("listasel"), BoxLayout.PAGE_AXIS));
		MyPanel panel_tastilista = new MyPanel(pnl_vett.get("listasel"),null,null); 
		panel_tastilista.setLayout(new BoxLayout(panel_tastilista, BoxLayout.LINE_AXIS));
		MyPanel panel_seldocs = new MyPanel( panel_tastilista, new FlowLayout(FlowLayout.RIGHT, 5, 5),null);
		// The product list also starts with "Seleziona Tutti" ticked.
		chk_vett.put("allselect", new MyCheckBox( panel_seldocs, 1 , 25,"Seleziona Tutti" , true));
		
		// parametri lista di selezione prodotti
		ListParams lp_table2 = new ListParams(null);
		lp_table2.PRG_NAME = progname;
	    lp_table2.LISTNAME = "table_selprod";
	    // Two columns: widths 200 and 450 go with "Codice"/anapro_code and
	    // "Descrizione"/anapro_descript in that order.
	    lp_table2.LARGCOLS = new Integer[]{200,450};
	    lp_table2.NAME_COLS = new String[]{"Codice"                  ,"Descrizione"};
	    lp_table2.DATA_COLS = new String[]{"anapro_code"          ,"anapro_descript"};
	    	    
	    table = new MyTableInput(gl,gc,lp_table2);
	    table_model = new MyTableModel(table);
		// When a column is resized, the columns to its right absorb the change, so the table keeps
		// its overall width.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// Several products, including non-adjacent rows, can be selected at once in the product
		// list.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		JScrollPane panel_scroll_table = new JScrollPane(table);
		// The product list scrolls inside an 800x350 viewport.
		panel_scroll_table.setPreferredSize(new Dimension(800,350));		
		pnl_vett.get("listasel").add(panel_scroll_table);
		
		MyPanel panel_fondolista = new MyPanel(pnl_vett.get("listasel"),null,null); 
		panel_fondolista.setLayout(new BoxLayout(panel_fondolista, BoxLayout.LINE_AXIS));
		MyPanel panel_infolista = new MyPanel( panel_fondolista, new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    // The label text ends with a space, so a count appended to it reads as "...visualizzati:
	    // N".
	    lbl_countlista = new MyLabel( panel_infolista, 1 , 0 ,"Totale records visualizzati: " ,null, null);
		
	}
	
	@Override
	public void finalize(){

		// While the toolbar exit button is disabled, nothing is released and the form stays open.
		// Only an enabled exit button lets the teardown below run.
		if (!baseform.getToolBar().btntb_exit.isEnabled()) return;
		System.out.println("Uscita "+gl.applic);
		// The same form can be hosted in a dialog or as a tab of the main window. The dialog case
		// disposes the window; the tab case removes the context from Main.tabprog.
		if (context.getTopLevelAncestor() instanceof JDialog) {
			((JDialog)context.getTopLevelAncestor()).dispose();
		} else {
			Main.tabprog.remove(context);
		}		
		// The toolbar is finalized before the connection is closed, so anything it still does runs
		// while conn is open.
		baseform.getToolBar().finalize();
		Globs.DB.disconnetti(conn,false);
		// Clearing context and baseform makes this teardown one-shot. A second call would fail on
		// baseform.getToolBar(), so call it once only.
		context = null;
		baseform = null;

	}
	
}
