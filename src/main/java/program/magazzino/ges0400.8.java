package program.magazzino;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import program.globs.Application;
import program.globs.Gest_Form;
import program.globs.Gest_Table;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTabbedPane;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.globs.componenti.mytableinput.MyTableInput;
import program.globs.componenti.mytableinput.MyTableTextFieldEditor;
import program.vari.Main;

/**
 * Product master-data screen: dashboard buttons with their popup menus, the tabbed data panels,
 * the unit-of-measure and e-commerce tables, and the cleanup on exit.
 */
public class ges0400 extends Application {

private String progname="ges0400";			// Nome del Programma
private String tablename="anapro";			// Nome Tabella

public Connection conn=null;							// Connessione al DB
public Gest_Form baseform=null;

// Popup-Menu Scorte Depositi
JPopupMenu popup_giacen=null;					// Popup-Menu Scorte Depositi
JMenuItem popup_giacen_dep=null;				// MenuItem Giacenza Prodotti in Deposito
JMenuItem popup_giacen_lot=null;				// MenuItem Scorte Lotti
JMenuItem popup_giacen_vuo=null;				// MenuItem Scorte Vuoti
JMenuItem popup_ges_giacen_dep=null;			// MenuItem Gestione Giacenze Depositi

// Popup-Menu Schede Magazzino
JPopupMenu popup_schedemag=null;				// Popup-Menu Schede Magazzino
JMenuItem popup_schedemag_lis=null;				// MenuItem Lista Movimenti Magazzino
JMenuItem popup_schedemag_print=null;			// MenuItem Stampa Movimenti Magazzino

// Popup-Menu Barcode
JPopupMenu popup_barcode=null;					// Popup-Menu Barcode
JMenuItem popup_barcode_add=null;				// MenuItem Aggiungi Codici Barcode
JMenuItem popup_barcode_del=null;				// MenuItem Cancella Codici Barcode
JMenuItem popup_barcode_ric=null;				// MenuItem Ricerca Articoli per Codici Barcode
JMenuItem popup_barcode_lis=null;				// MenuItem Lista Codici Barcode
JMenuItem popup_barcode_ges=null;				// MenuItem Gestione Codici Barcode
JMenuItem popup_barcode_prn=null;				// MenuItem Stampa Codici Barcode

// Popup-Menu Equivalenze
JPopupMenu popup_equival=null;					// Popup-Menu Equivalenze
JMenuItem popup_equival_lis=null;				// MenuItem Lista Equivalenze
JMenuItem popup_equival_ges=null;				// MenuItem Gestione Equivalenze

// Popup-Menu Articoli Kit
JPopupMenu popup_kit=null;						// Popup-Menu Articoli Kit
JMenuItem popup_kit_lis=null;					// MenuItem Lista Kit
JMenuItem popup_kit_ges=null;					// MenuItem Gestione Kit

// Popup-Menu Correlazioni
JPopupMenu popup_correlat=null;					// Popup-Menu Correlazioni
JMenuItem popup_correlat_lis=null;				// MenuItem Lista Correlazioni
JMenuItem popup_correlat_ric=null;				// MenuItem Ricerca da Correlato
JMenuItem popup_correlat_ges=null;				// MenuItem Gestione Correlazioni

// Pannello Unità di Misura
private MyTableModel umModel=null;							// Modello dati per i dati della tabella
private MyTableInput umTable=null;							// Tabella dei dati
private MyTableTextFieldEditor cellEdt=null;				// Editor Celle Tabella
private MyButton btn_del=null;								// Bottone per Cancellare Riga Tabella
private MyButton btn_add=null;								// Bottone per Aggiungere Riga Tabella

// Pannello E-Commerce
private MyTableInput ecomm_Table=null;						// Tabella degli Account E-Commerce
private MyButton btn_ecomm_del=null;						// Bottone per Cancellare Riga Tabella
private MyButton btn_ecomm_add=null;						// Bottone per Aggiungere Riga Tabella

/**
 * Builds the product screen: list columns and form, key panel, dashboard buttons with their popup
 * menus, four data tabs and the two tables. Steps run top to bottom, and later ones look up panels
 * in pnl_vett by keys put there earlier.
 */
@Override
public void initialize() {
	ListParams lp = new ListParams(tablename);
	lp.PRG_NAME=progname;	
	// LARGCOLS, NAME_COLS and DB_COLS are parallel: entry i of each describes the same list
	// column, nine in all.
	lp.LARGCOLS=new Integer[] {150, 400, 150, 60, 30, 30, 60, 60, 60};
    lp.NAME_COLS=new String[] {"Codice", "Descrizione", "Riferim. Fornitore", "Um", "Iva", "Gruppo", "Cat. 1", "Cat. 2", "Cat. 3"};
    lp.DB_COLS=new String[] {"anapro_code", "anapro_descript", "anapro_riforn","anapro_unitamis", "anapro_iva", "anapro_gruppo", "anapro_categ_1", "anapro_categ_2", "anapro_categ_3"};
    lp.QUERY_COLS="*";
	lp.GROUPBY="";
    // Rows are listed in product-code order.
    lp.ORDERBY=" ORDER BY anapro_code";
    
    // gest_table must exist before baseform, which receives it in its constructor.
    gest_table=new Gest_Table(context, conn, gl, lp, true);
	baseform = new Gest_Form(context, conn, new TBListener(), gest_table, gl);	
	
	// Variabili per il Layout
	int hgap=3;
	int vgap=2;
	
	//----------------------------//
	//-- Pannello Chiavi Tabella -//
	//----------------------------//
	String lencode="W025";
	// The code-field mask defaults to W025; when the company configuration is loaded,
	// aziconf_codeproeditmax replaces the width of 25 unless it still holds Globs.DEF_INT.
	if (Globs.AZICONF != null) {
		int maxcode=25;
		if (!Globs.AZICONF.getInt("aziconf_codeproeditmax").equals(Globs.DEF_INT)) maxcode=Globs.AZICONF.getInt("aziconf_codeproeditmax"); 
		// Zero-padded to three digits to match the fixed masks used elsewhere: a configured 30
		// gives "W030", 8 gives "W008".
		lencode=String.format("W%03d",maxcode);
	}
	MyPanel panel_keys = new MyPanel(baseform.panel_keys,new FlowLayout(FlowLayout.CENTER,5,15),null);
	
	// Codice Prodotto
	new MyLabel(panel_keys,1,15,"Codice Prodotto",4,null);
	MyTextField txt_code = new MyTextField(panel_keys,20,lencode,null);
	// Fields are registered under the anapro column name they show; keys in txt_vett, chk_vett,
	// btn_vett and lbl_vett follow the same naming throughout.
	txt_vett.put("anapro_code",txt_code);

	//-------------------------------//
	//-- Pannello Principale Dati ---//
	//-------------------------------//
	
	// Toglie il Pannello dei Dati standard e lo sostituisce con uno nuovo
	baseform.panel_dati.remove(baseform.scrollpane_dati);
	baseform.panel_dati.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	
	// Pannello Cruscotto con Finestre di Collegamento
	pnl_vett.put("panel_cruscotto",new MyPanel(baseform.panel_dati,null,"Cruscotto"));
	// The dashboard stacks its rows of buttons vertically; the three casts below assume MyPanel
	// gives a titled panel a TitledBorder.
	pnl_vett.get("panel_cruscotto").setLayout(new BoxLayout(pnl_vett.get("panel_cruscotto"), BoxLayout.PAGE_AXIS));
	((TitledBorder) pnl_vett.get("panel_cruscotto").getBorder()).setTitlePosition(TitledBorder.TOP);
	((TitledBorder) pnl_vett.get("panel_cruscotto").getBorder()).setTitleJustification(TitledBorder.CENTER);
	((TitledBorder) pnl_vett.get("panel_cruscotto").getBorder()).setBorder(BorderFactory.createLineBorder(Color.black,2,true));
	
	int hgap_btn=5;
	int vgap_btn=5;
	MyPanel panel_bottoni1 = new MyPanel(pnl_vett.get("panel_cruscotto"),new FlowLayout(FlowLayout.CENTER,hgap_btn,vgap_btn),null);
	btn_vett.put("btncrus_images",new MyButton(panel_bottoni1,1,10,"","Immagini","Visualizza / Modifica Immagini e Documenti relativi al prodotto",0));
	btn_vett.put("btncrus_listini",new MyButton(panel_bottoni1,1,10,"","Listini","Visualizza / Modifica Prezzi di Listino (F9)",0));

	btn_vett.put("btncrus_giacen",new MyButton(panel_bottoni1,1,10,"","Giacenze","Lista",0));
	// Each menu item gets its own PopupListener instance; items appear in the menu in the order
	// they are added.
	popup_giacen=new JPopupMenu();
	popup_giacen_dep=new JMenuItem("Giacenza prodotti in deposito");
	popup_giacen_dep.addActionListener(new PopupListener());
	popup_giacen.add(popup_giacen_dep);
	popup_giacen_lot=new JMenuItem("Giacenza lotti");
	popup_giacen_lot.addActionListener(new PopupListener());
	popup_giacen.add(popup_giacen_lot);
	popup_giacen_vuo=new JMenuItem("Giacenza vuoti");
	popup_giacen_vuo.addActionListener(new PopupListener());
	popup_giacen.add(popup_giacen_vuo);
	popup_ges_giacen_dep=new JMenuItem("Gestione archivio giacenze");
	popup_ges_giacen_dep.addActionListener(new PopupListener());
	popup_giacen.add(popup_ges_giacen_dep);
	// The popup opens on mouse press at the click point inside the button; no action of its own is
	// attached to the button here.
	btn_vett.get("btncrus_giacen").addMouseListener(new MouseAdapter() { 
		public void mousePressed(MouseEvent e) { 
			popup_giacen.show(e.getComponent(),e.getX(),e.getY()); 
		} 
	} );
	
	btn_vett.put("btncrus_schedemag",new MyButton(panel_bottoni1,1,15,"","Schede magazzino","Lista",0));
	popup_schedemag=new JPopupMenu();
	popup_schedemag_lis=new JMenuItem("Lista movimentazione di magazzino");
	popup_schedemag_lis.addActionListener(new PopupListener());
	popup_schedemag.add(popup_schedemag_lis);
	popup_schedemag_print=new JMenuItem("Stampa movimentazione di magazzino");
	popup_schedemag_print.addActionListener(new PopupListener());
	popup_schedemag.add(popup_schedemag_print);
	btn_vett.get("btncrus_schedemag").addMouseListener(new MouseAdapter() { 
		public void mousePressed(MouseEvent e) { 
			popup_schedemag.show(e.getComponent(),e.getX(),e.getY()); 
		} 
	} );
	
	MyPanel panel_bottoni2 = new MyPanel(pnl_vett.get("panel_cruscotto"),new FlowLayout(FlowLayout.CENTER,hgap_btn,vgap_btn),null);
	btn_vett.put("btncrus_barcode",new MyButton(panel_bottoni2,1,15,"","Codici a barre","Lista",0));
	popup_barcode=new JPopupMenu();
	popup_barcode_add=new JMenuItem("Aggiungi barcode");
	popup_barcode_add.addActionListener(new PopupListener());
	popup_barcode.add(popup_barcode_add);
	popup_barcode_del=new JMenuItem("Elimina barcode");
	popup_barcode_del.addActionListener(new PopupListener());
	popup_barcode.add(popup_barcode_del);
	popup_barcode_ric=new JMenuItem("Ricerca articolo da barcode");
	popup_barcode_ric.addActionListener(new PopupListener());
	popup_barcode.add(popup_barcode_ric);
	popup_barcode_lis=new JMenuItem("Lista barcode");
	popup_barcode_lis.addActionListener(new PopupListener());
	popup_barcode.add(popup_barcode_lis);
	popup_barcode_ges=new JMenuItem("Gestione barcode");
	popup_barcode_ges.addActionListener(new PopupListener());
	popup_barcode.add(popup_barcode_ges);
	popup_barcode_prn=new JMenuItem("Stampa barcode");
	popup_barcode_prn.addActionListener(new PopupListener());
	popup_barcode.add(popup_barcode_prn);
	btn_vett.get("btncrus_barcode").addMouseListener(new MouseAdapter() { 
		public void mousePressed(MouseEvent e) { 
			popup_barcode.show(e.getComponent(),e.getX(),e.getY()); 
		} 
	} );

	btn_vett.put("btncrus_equival",new MyButton(panel_bottoni2,1,10,"","Equivalenti","Lista",0));
	popup_equival=new JPopupMenu();
	popup_equival_lis=new JMenuItem("Lista equivalenti");
	popup_equival_lis.addActionListener(new PopupListener());
	popup_equival.add(popup_equival_lis);
	popup_equival_ges=new JMenuItem("Gestione equivalenti");
	popup_equival_ges.addActionListener(new PopupListener());
	popup_equival.add(popup_equival_ges);
	btn_vett.get("btncrus_equival").addMouseListener(new MouseAdapter() { 
		public void mousePressed(MouseEvent e) { 
			popup_equival.show(e.getComponent(),e.getX(),e.getY()); 
		} 
	} );
	
	btn_vett.put("btncrus_kit",new MyButton(panel_bottoni2,1,10,"","Kit","Lista",0));
	popup_kit=new JPopupMenu();
	popup_kit_lis=new JMenuItem("Lista kit");
	popup_kit_ges=new JMenuItem("Gestione kit");
	popup_kit_ges.addActionListener(new PopupListener());
	popup_kit.add(popup_kit_ges);
	btn_vett.get("btncrus_kit").addMouseListener(new MouseAdapter() { 
		public void mousePressed(MouseEvent e) { 
			popup_kit.show(e.getComponent(),e.getX(),e.getY()); 
		} 
	} );
	
	btn_vett.put("btncrus_correlat",new MyButton(panel_bottoni2,1,10,"","Correlazioni","Lista",0));
	popup_correlat=new JPopupMenu();
	popup_correlat_lis=new JMenuItem("Lista correlazioni");
	popup_correlat_lis.addActionListener(new PopupListener());
	popup_correlat.add(popup_correlat_lis);
	popup_correlat_ric=new JMenuItem("Ricerca articolo da codice correlato");
	popup_correlat_ric.addActionListener(new PopupListener());
	popup_correlat.add(popup_correlat_ric);
	popup_correlat_ges=new JMenuItem("Gestione correlazioni");
	popup_correlat_ges.addActionListener(new PopupListener());
	popup_correlat.add(popup_correlat_ges);
	btn_vett.get("btncrus_correlat").addMouseListener(new MouseAdapter() { 
		public void mousePressed(MouseEvent e) { 
			popup_correlat.show(e.getComponent(),e.getX(),e.getY()); 
		} 
	} );	

	// Tab indices 0-3 are positional: panel_tabs.get(n) further down and setEnabledAt(3, ...)
	// depend on this creation order.
	baseform.tabbedpane=new MyTabbedPane(baseform.panel_dati,"Center",1,false,false,false);
	baseform.creapaneltabs(0,null,"Dati Generali");
	baseform.creapaneltabs(1,null,"Caratteristiche");
	baseform.creapaneltabs(2,null,"Unità di Misura");
	baseform.creapaneltabs(3,null,"E-Commerce");
	
	//-----------------------------------------//
	//--- Dati nel pannello tab1 ---//
	//-----------------------------------------//
	
	baseform.panel_tabs.get(0).add(Box.createVerticalStrut(10));

	MyPanel panel_tab1 = new MyPanel(baseform.panel_tabs.get(0),null,null);
	panel_tab1.setLayout(new BoxLayout(panel_tab1, BoxLayout.PAGE_AXIS));
	
	// Pannello Dati Generali
	MyPanel panel_datigen = new MyPanel(panel_tab1,null,"Dati Generali");
	panel_datigen.setLayout(new BoxLayout(panel_datigen, BoxLayout.PAGE_AXIS));

	// Pannello Descrizione
	MyPanel panel_descript = new MyPanel(panel_datigen,new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);

	// Descrizione Prodotto
	new MyLabel(panel_descript,1,22,"Descrizione prodotto",2,null);
	MyTextField txt_descript = new MyTextField(panel_descript,72,"W128",null);
	txt_vett.put("anapro_descript",txt_descript);

	// Pannello Obsoleto / No Giacen
	MyPanel panel_obsolgiacen = new MyPanel(panel_datigen,new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_obsolgiacen,1,22,"",2,null);

	// Prodotto Obsoleto 
	MyCheckBox chk_obsoleto=new MyCheckBox(panel_obsolgiacen,1,25,"Prodotto Obsoleto",false);
	chk_vett.put("anapro_obsoleto",chk_obsoleto);
	
	// Disabilita Movimentazione Giacenze 
	MyCheckBox chk_nogiacen=new MyCheckBox(panel_obsolgiacen,1,0,"Disabilita Movimentazione Giacenze",false);
	chk_vett.put("anapro_giacen",chk_nogiacen);
	
	// Pannello IVA
	MyPanel panel_iva = new MyPanel(panel_datigen,new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);

	// Aliquota IVA
	new MyLabel(panel_iva,1,22,"Aliquota IVA *",null,null);
	MyTextField txt_iva=new MyTextField(panel_iva,10,"W010",null);
	txt_vett.put("anapro_iva",txt_iva);
	MyButton btn_iva=new MyButton(panel_iva,0,0,null,null,"Lista Aliquote IVA",0);
	btn_vett.put("anapro_iva",btn_iva);
	MyLabel lbl_iva_1 = new MyLabel(panel_iva,1,50,"",null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_iva",lbl_iva_1);

	// Pannello Unità di Misura
	MyPanel panel_unitamis = new MyPanel(panel_datigen,new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);

	// Unità di Misura
	new MyLabel(panel_unitamis,1,22,"Unità di Misura Principale",null,null);
	MyTextField txt_unitamis=new MyTextField(panel_unitamis,10,"W010",null);
	txt_vett.put("anapro_unitamis",txt_unitamis);
	MyButton btn_unitamis=new MyButton(panel_unitamis,0,0,null,null,"Lista unità di misura",0);
	btn_vett.put("anapro_unitamis",btn_unitamis);
	MyLabel lbl_unitamis_1 = new MyLabel(panel_unitamis,1,50,"",null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_unitamis",lbl_unitamis_1);

	// Pannello Riapprovvigionamento + Classe
	MyPanel panel_riapprovcls = new MyPanel(panel_datigen,new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);

	// Giorni Riapprovvigionamento
	new MyLabel(panel_riapprovcls,1,22,"Giorni di Riapprovvigionamento",null,null);
	MyTextField txt_riapprov = new MyTextField(panel_riapprovcls,5,"N003",null);
	txt_vett.put("anapro_riapprov",txt_riapprov);

	// Classe ABCD
	new MyLabel(panel_riapprovcls,1,22,"Classe (ABCD)",4,null);
	MyTextField txt_classabc = new MyTextField(panel_riapprovcls,5,"W001",null);
	txt_vett.put("anapro_classabc",txt_classabc);

	// Pannello Coefficiente + Indice Contabilizzazione
	MyPanel panel_coeffindcont = new MyPanel(panel_datigen,new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	// Coefficiente Moltiplicativo
	new MyLabel(panel_coeffindcont,1,22,"Coefficiente Moltiplicativo",null,null);
	MyTextField txt_coefmoltip = new MyTextField(panel_coeffindcont,5,"N003.N002",null);
	txt_vett.put("anapro_coefmoltip",txt_coefmoltip);
	// Indice Contabilizzazione
	new MyLabel(panel_coeffindcont,1,22,"Indice di Contabilizzazione",4,null);
	MyTextField txt_indievmag = new MyTextField(panel_coeffindcont,5,"N002",null);
	// The key is anapro_indicontab even though the local variable is named txt_indievmag; the key
	// is what identifies the field.
	txt_vett.put("anapro_indicontab",txt_indievmag);
	
	// Pannello Vuoti
	MyPanel panel_vuoti = new MyPanel(panel_datigen,new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);

	// Codice Abbinato con i Vuoti
	new MyLabel(panel_vuoti,1,22,"Codice per Vuoti",null,null);
	MyTextField txt_vuoti = new MyTextField(panel_vuoti,20,"W025",null);
	txt_vett.put("anapro_vuoti",txt_vuoti);
	MyButton btn_vuoti=new MyButton(panel_vuoti,0,0,null,null,"Lista prodotti",0);
	btn_vett.put("anapro_vuoti",btn_vuoti);
	MyLabel lbl_vuoti_1 = new MyLabel(panel_vuoti,1,42,"",null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_vuoti",lbl_vuoti_1);

	// Pannello Vecchi Codici
	pnl_vett.put("pnl_oldcode",new MyPanel(panel_datigen,new FlowLayout(FlowLayout.LEFT,hgap,vgap),null));

	// Vecchio Codice 1
	new MyLabel(pnl_vett.get("pnl_oldcode"),1,22,"Vecchio Codice 1",null,null);
	MyTextField txt_oldcode_1 = new MyTextField(pnl_vett.get("pnl_oldcode"),20,"W025",null);
	txt_vett.put("anapro_oldcode_1",txt_oldcode_1);

	// Vecchio Codice 2
	new MyLabel(pnl_vett.get("pnl_oldcode"),1,22,"Vecchio Codice 2",4,null);
	MyTextField txt_oldcode_2 = new MyTextField(pnl_vett.get("pnl_oldcode"),20,"W025",null);
	txt_vett.put("anapro_oldcode_2",txt_oldcode_2);

	// Pannello Fornitori
	pnl_vett.put("pnl_fornabit",new MyPanel(panel_tab1,new FlowLayout(FlowLayout.CENTER,0,0),"Fornitori"));
	pnl_vett.get("pnl_fornabit").setLayout(new BoxLayout(pnl_vett.get("pnl_fornabit"), BoxLayout.PAGE_AXIS));
	
	// Rif. Fornitore
	MyPanel panel_riforn = new MyPanel(pnl_vett.get("pnl_fornabit"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_riforn,1,18,"Riferimento Fornitore",null,null);
	MyTextField txt_riforn = new MyTextField(panel_riforn,20,"W025",null);
	txt_vett.put("anapro_riforn",txt_riforn);
	// Bottone per Calcolo Codice a Barre
	MyButton btn_calcbarcod=new MyButton(panel_riforn,16,16,"barcode.png",null,"Calcola il codice a barre EAN 8-13",-10);
	// These two buttons are registered under keys that are not column names.
	btn_vett.put("riforn_checkdigit",btn_calcbarcod);
	// Bottone per Pick Barcode
	MyButton btn_lastbarcoduse=new MyButton(panel_riforn,16,16,"import2.png",null,"Richiama l'ultimo codice a barre utilizzato",-10);
	btn_vett.put("riforn_lastbarcode",btn_lastbarcoduse);
		
	// Fornitore Abituale 1
	MyPanel panel_fornabit_1 = new MyPanel(pnl_vett.get("pnl_fornabit"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_fornabit_1,1,18,"Fornitore abituale 1",null,null);
	MyTextField txt_fornabit_1=new MyTextField(panel_fornabit_1,10,"N007",null);
	txt_vett.put("anapro_fornabit_1",txt_fornabit_1);
	MyButton btn_fornabit_1=new MyButton(panel_fornabit_1,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_fornabit_1",btn_fornabit_1);
	MyLabel lbl_fornabit_1_1 = new MyLabel(panel_fornabit_1,1,50,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_fornabit_1",lbl_fornabit_1_1);

	// Fornitore Abituale 2
	MyPanel panel_fornabit_2 = new MyPanel(pnl_vett.get("pnl_fornabit"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_fornabit_2,1,18,"Fornitore abituale 2",null,null);
	MyTextField txt_fornabit_2=new MyTextField(panel_fornabit_2,10,"N007",null);
	txt_vett.put("anapro_fornabit_2",txt_fornabit_2);
	MyButton btn_fornabit_2=new MyButton(panel_fornabit_2,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_fornabit_2",btn_fornabit_2);
	MyLabel lbl_fornabit_2_1 = new MyLabel(panel_fornabit_2,1,50,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_fornabit_2",lbl_fornabit_2_1);

	// Pannello Gruppo / Categorie
	pnl_vett.put("panel_gruppocateg",new MyPanel(panel_tab1,new FlowLayout(FlowLayout.CENTER,0,0),"Gruppo / Categorie Prodotto"));
	pnl_vett.get("panel_gruppocateg").setLayout(new BoxLayout(pnl_vett.get("panel_gruppocateg"), BoxLayout.PAGE_AXIS));
	
	// Gruppo
	MyPanel panel_gruppo = new MyPanel(pnl_vett.get("panel_gruppocateg"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_gruppo,1,18,"Gruppo prodotto",null,null);
	MyTextField txt_gruppo=new MyTextField(panel_gruppo,10,"W010",null);
	txt_vett.put("anapro_gruppo",txt_gruppo);
	MyButton btn_gruppo=new MyButton(panel_gruppo,0,0,null,null,"Lista gruppi prodotti",10);
	btn_vett.put("anapro_gruppo",btn_gruppo);
	MyLabel lbl_gruppo_1 = new MyLabel(panel_gruppo,1,50,"",null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_gruppo",lbl_gruppo_1);

	// Categoria 1
	MyPanel panel_categ_1 = new MyPanel(pnl_vett.get("panel_gruppocateg"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_categ_1,1,18,"Categoria 1",null,null);
	MyTextField txt_categ_1=new MyTextField(panel_categ_1,10,"W010",null);
	txt_vett.put("anapro_categ_1",txt_categ_1);
	MyButton btn_categ_1=new MyButton(panel_categ_1,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_categ_1",btn_categ_1);
	MyLabel lbl_categ_1_1 = new MyLabel(panel_categ_1,1,50,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_categ_1",lbl_categ_1_1);

	// Categoria 2
	MyPanel panel_categ_2 = new MyPanel(pnl_vett.get("panel_gruppocateg"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_categ_2,1,18,"Categoria 2",null,null);
	MyTextField txt_categ_2=new MyTextField(panel_categ_2,10,"W010",null);
	txt_vett.put("anapro_categ_2",txt_categ_2);
	MyButton btn_categ_2=new MyButton(panel_categ_2,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_categ_2",btn_categ_2);
	MyLabel lbl_categ_2_1 = new MyLabel(panel_categ_2,1,50,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_categ_2",lbl_categ_2_1);

	// Categoria 3
	MyPanel panel_categ_3 = new MyPanel(pnl_vett.get("panel_gruppocateg"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_categ_3,1,18,"Categoria 3",null,null);
	MyTextField txt_categ_3=new MyTextField(panel_categ_3,10,"W010",null);
	txt_vett.put("anapro_categ_3",txt_categ_3);
	MyButton btn_categ_3=new MyButton(panel_categ_3,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_categ_3",btn_categ_3);
	MyLabel lbl_categ_3_1 = new MyLabel(panel_categ_3,1,50,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_categ_3",lbl_categ_3_1);

	// Pannello Tabelle Collegate
	pnl_vett.put("pnl_tabelle",new MyPanel(panel_tab1,new FlowLayout(FlowLayout.CENTER,0,0),"Tabelle Collegate"));
	pnl_vett.get("pnl_tabelle").setLayout(new BoxLayout(pnl_vett.get("pnl_tabelle"), BoxLayout.PAGE_AXIS));
	
	// Tabella Sconti
	MyPanel panel_tabsconto = new MyPanel(pnl_vett.get("pnl_tabelle"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_tabsconto,1,18,"Tabella sconti",null,null);
	MyTextField txt_tabsconto=new MyTextField(panel_tabsconto,10,"W010",null);
	txt_vett.put("anapro_sconto",txt_tabsconto);
	MyButton btn_tabsconto=new MyButton(panel_tabsconto,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_sconto",btn_tabsconto);
	MyLabel lbl_tabsconto_1 = new MyLabel(panel_tabsconto,1,50,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_sconto",lbl_tabsconto_1);

	// Tabella Provvigioni
	MyPanel panel_tabprovv = new MyPanel(pnl_vett.get("pnl_tabelle"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_tabprovv,1,18,"Tabella provvigioni",null,null);
	MyTextField txt_tabprovv=new MyTextField(panel_tabprovv,10,"W010",null);
	txt_vett.put("anapro_tabprovv",txt_tabprovv);
	MyButton btn_tabprovv=new MyButton(panel_tabprovv,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_tabprovv",btn_tabprovv);
	MyLabel lbl_tabprovv_1 = new MyLabel(panel_tabprovv,1,50,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_tabprovv",lbl_tabprovv_1);

	// Tabella Multipli di Imballo
	MyPanel panel_tabmultimb = new MyPanel(pnl_vett.get("pnl_tabelle"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_tabmultimb,1,18,"Tabella multipli di imballo",null,null);
	MyTextField txt_tabmultimb=new MyTextField(panel_tabmultimb,10,"W010",null);
	txt_vett.put("anapro_tabmultimb",txt_tabmultimb);
	MyButton btn_tabmultimb=new MyButton(panel_tabmultimb,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_tabmultimb",btn_tabmultimb);
	MyLabel lbl_tabmultimb_1 = new MyLabel(panel_tabmultimb,1,50,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_tabmultimb",lbl_tabmultimb_1);

	// Pannello Varianti
	pnl_vett.put("pnl_varianti",new MyPanel(panel_tab1,new FlowLayout(FlowLayout.CENTER,0,0),"Varianti Prodotto"));
	pnl_vett.get("pnl_varianti").setLayout(new BoxLayout(pnl_vett.get("pnl_varianti"), BoxLayout.PAGE_AXIS));

	// Tabella Gruppo Taglie
	MyPanel panel_tabtaglia = new MyPanel(pnl_vett.get("pnl_varianti"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_tabtaglia,1,18,"Gruppi taglie",null,null);
	MyTextField txt_tabtaglia=new MyTextField(panel_tabtaglia,10,"W010",null);
	txt_vett.put("anapro_tabtaglia",txt_tabtaglia);
	MyButton btn_tabtaglia=new MyButton(panel_tabtaglia,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_tabtaglia",btn_tabtaglia);
	MyLabel lbl_tabtaglia_1 = new MyLabel(panel_tabtaglia,1,50,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_tabtaglia",lbl_tabtaglia_1);

	// Tabella Gruppo Colori
	MyPanel panel_tabcolor = new MyPanel(pnl_vett.get("pnl_varianti"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_tabcolor,1,18,"Gruppi colori",null,null);
	MyTextField txt_tabcolor=new MyTextField(panel_tabcolor,10,"W010",null);
	txt_vett.put("anapro_tabcolore",txt_tabcolor);
	MyButton btn_tabcolor=new MyButton(panel_tabcolor,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_tabcolore",btn_tabcolor);
	MyLabel lbl_tabcolor_1 = new MyLabel(panel_tabcolor,1,50,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_tabcolore",lbl_tabcolor_1);

	// Pannello Centri di Costo
	pnl_vett.put("panel_centricosto",new MyPanel(panel_tab1,new FlowLayout(FlowLayout.CENTER,0,0),"Centri di Costo"));
	pnl_vett.get("panel_centricosto").setLayout(new BoxLayout(pnl_vett.get("panel_centricosto"), BoxLayout.PAGE_AXIS));

	// Tabella Centri di Costo
	MyPanel panel_cencostab = new MyPanel(pnl_vett.get("panel_centricosto"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_cencostab,1,18,"Codice Centri di Costo",null,null);
	MyTextField txt_cencostab=new MyTextField(panel_cencostab,10,"W010",null);
	txt_vett.put("anapro_cencostab",txt_cencostab);
	MyButton btn_cencostab=new MyButton(panel_cencostab,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_cencostab",btn_cencostab);
	MyLabel lbl_cencostab_1 = new MyLabel(panel_cencostab,1,50,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_cencostab",lbl_cencostab_1);

	// Tabella Raggruppamento Centri di Costo
	MyPanel panel_cencostabrg = new MyPanel(pnl_vett.get("panel_centricosto"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	// HTML label text splits the caption over two lines.
	new MyLabel(panel_cencostabrg,2,18,"<html>Tabella Raggruppamento<br>Centri di Costo</html>",null,null);
	MyTextField txt_cencostabrg=new MyTextField(panel_cencostabrg,10,"W010",null);
	txt_vett.put("anapro_cencostabrg",txt_cencostabrg);
	MyButton btn_cencostabrg=new MyButton(panel_cencostabrg,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_cencostabrg",btn_cencostabrg);
	MyLabel lbl_cencostabrg_1 = new MyLabel(panel_cencostabrg,1,50,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_cencostabrg",lbl_cencostabrg_1);
	
	// Pannello Data Creaz. / Validità / Scadenza Minima
	pnl_vett.put("dtcreazvalid",new MyPanel(panel_tab1,new FlowLayout(FlowLayout.CENTER,0,0),"Altro"));
	pnl_vett.get("dtcreazvalid").setLayout(new BoxLayout(pnl_vett.get("dtcreazvalid"), BoxLayout.PAGE_AXIS));

	// Pannello Valori
	MyPanel panel_dtcreazvalid = new MyPanel(pnl_vett.get("dtcreazvalid"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	// Data Creazione
	new MyLabel(panel_dtcreazvalid,1,25,"Data di creazione",4,null);
	MyTextField txt_dtcreaz = new MyTextField(panel_dtcreazvalid,10,"date",null);
	txt_vett.put("anapro_dtcreaz",txt_dtcreaz);
	// Data Validità
	new MyLabel(panel_dtcreazvalid,1,25,"Data validità",4,null);
	MyTextField txt_dtvalid = new MyTextField(panel_dtcreazvalid,10,"date",null);
	txt_vett.put("anapro_dtvalid",txt_dtvalid);
	// Scadenza Minima
	new MyLabel(panel_dtcreazvalid,1,25,"Scadenza Minima (Giorni)",4,null);
	MyTextField txt_giominscad = new MyTextField(panel_dtcreazvalid,10,"N004",null);
	txt_vett.put("anapro_giominscad",txt_giominscad);

	// Pannello Note
	MyPanel panel_note = new MyPanel(panel_tab1,new FlowLayout(FlowLayout.CENTER,hgap,vgap),"Annotazioni");
	MyTextArea txa_note = new MyTextArea(panel_note,60,4,127,"");
	txa_vett.put("anapro_note",txa_note);
	// Spell checking is turned on for the notes area only.
	txa_vett.get("anapro_note").setControlloOrtografico(true);

	//-----------------------------------------//
	//--- Dati nel pannello tab2 ---//
	//-----------------------------------------//

	baseform.panel_tabs.get(1).add(Box.createVerticalStrut(10));
	MyPanel panel_tab2 = new MyPanel(baseform.panel_tabs.get(1),null,null);
	panel_tab2.setLayout(new BoxLayout(panel_tab2, BoxLayout.PAGE_AXIS));
	
	// Aggiunge il Pannello Dimensioni
	pnl_vett.put("pnl_dimensioni",new MyPanel(panel_tab2,null,"Caratteristiche prodotto"));
	pnl_vett.get("pnl_dimensioni").setLayout(new BoxLayout(pnl_vett.get("pnl_dimensioni"), BoxLayout.PAGE_AXIS));

	// Aggiunge la Zona "Marca"
	MyPanel panel_marca = new MyPanel(pnl_vett.get("pnl_dimensioni"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_marca,1,18,"Marca",null,null);
	MyTextField txt_marca=new MyTextField(panel_marca,10,"W010",null);
	txt_vett.put("anapro_marca",txt_marca);
	MyButton btn_marca=new MyButton(panel_marca,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_marca",btn_marca);
	MyLabel lbl_marca_1 = new MyLabel(panel_marca,1,30,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_marca",lbl_marca_1);

	// Aggiunge la Riga "Modello"
	MyPanel panel_riga_0 = new MyPanel(pnl_vett.get("pnl_dimensioni"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);

	new MyLabel(panel_riga_0,1,18,"Modello",null,null);
	MyTextField txt_modello=new MyTextField(panel_riga_0,10,"W030",null);
	txt_vett.put("anapro_modello",txt_modello);
	MyButton btn_modello=new MyButton(panel_riga_0,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_modello",btn_modello);
	MyLabel lbl_modello_1 = new MyLabel(panel_riga_0,1,30,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_modello",lbl_modello_1);

	// Aggiunge la Riga "Aspetto Bene"
	MyPanel panel_aspetto = new MyPanel(pnl_vett.get("pnl_dimensioni"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_aspetto,1,18,"Aspetto Bene",null,null);
	MyTextField txt_aspetto=new MyTextField(panel_aspetto,10,"W030",null);
	txt_vett.put("anapro_aspetto",txt_aspetto);
	MyButton btn_aspetto=new MyButton(panel_aspetto,0,0,null,null,"Lista",10);
	btn_vett.put("anapro_aspetto",btn_aspetto);
	MyLabel lbl_aspetto_1 = new MyLabel(panel_aspetto,1,30,null,null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_aspetto",lbl_aspetto_1);

	// Aggiunge la Riga "Altezza" + "Larghezza"
	MyPanel panel_riga_1 = new MyPanel(pnl_vett.get("pnl_dimensioni"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);

	new MyLabel(panel_riga_1,1,18,"Altezza",null,null);
	MyTextField txt_altezza=new MyTextField(panel_riga_1,10,"N006.N003",null);
	txt_vett.put("anapro_altezza",txt_altezza);
	new MyLabel(panel_riga_1,1,18,"Larghezza",4,null);
	MyTextField txt_larghezza=new MyTextField(panel_riga_1,10,"N006.N003",null);
	txt_vett.put("anapro_larghezza",txt_larghezza);

	// Aggiunge la Riga "Profondità" + "Volume"
	MyPanel panel_riga_2 = new MyPanel(pnl_vett.get("pnl_dimensioni"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);

	new MyLabel(panel_riga_2,1,18,"Profondità",null,null);
	MyTextField txt_profond=new MyTextField(panel_riga_2,10,"N006.N003",null);
	txt_vett.put("anapro_profond",txt_profond);
	new MyLabel(panel_riga_2,1,18,"Volume",4,null);
	MyTextField txt_volume=new MyTextField(panel_riga_2,10,"N006.N003",null);
	txt_vett.put("anapro_volume",txt_volume);

	// Aggiunge la Riga "Peso Netto" + "Peso Lordo"
	MyPanel panel_riga_3 = new MyPanel(pnl_vett.get("pnl_dimensioni"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);

	new MyLabel(panel_riga_3,1,18,"Peso netto",null,null);
	MyTextField txt_pesonetto=new MyTextField(panel_riga_3,10,"N006.N003",null);
	txt_vett.put("anapro_pesonetto",txt_pesonetto);
	new MyLabel(panel_riga_3,1,18,"Peso lordo",4,null);
	MyTextField txt_pesolordo=new MyTextField(panel_riga_3,10,"N006.N003",null);
	txt_vett.put("anapro_pesolordo",txt_pesolordo);

	// Aggiunge la Riga "Numero Pezzi" + "Numero Colli"
	MyPanel panel_riga_4 = new MyPanel(pnl_vett.get("pnl_dimensioni"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);

	new MyLabel(panel_riga_4,1,18,"Pezzi",null,null);
	MyTextField txt_numpezzi=new MyTextField(panel_riga_4,10,"N006.N003",null);
	txt_vett.put("anapro_numpezzi",txt_numpezzi);
	new MyLabel(panel_riga_4,1,18,"Colli",4,null);
	MyTextField txt_numcolli=new MyTextField(panel_riga_4,10,"N006.N003",null);
	txt_vett.put("anapro_numcolli",txt_numcolli);

	//-----------------------------------------//
	//--- Dati nel pannello tab3 ---//
	//-----------------------------------------//

	baseform.panel_tabs.get(2).add(Box.createVerticalStrut(10));

	MyPanel panel_tab3 = new MyPanel(baseform.panel_tabs.get(2),null,null);
	panel_tab3.setLayout(new BoxLayout(panel_tab3, BoxLayout.PAGE_AXIS));
	
	// Unità di Misura Predefinite
	pnl_vett.put("pnl_unitamis",new MyPanel(panel_tab3,null,"Unità di Misura Predefinite"));
	pnl_vett.get("pnl_unitamis").setLayout(new BoxLayout(pnl_vett.get("pnl_unitamis"), BoxLayout.PAGE_AXIS));

	// Unità di Misura Acquisti
	MyPanel panel_umacq = new MyPanel(pnl_vett.get("pnl_unitamis"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	
	new MyLabel(panel_umacq,1,22,"Unità di Misura (Acquisti)",null,null);
	MyTextField txt_umacq=new MyTextField(panel_umacq,10,"W010",null);
	txt_vett.put("anapro_umacq",txt_umacq);
	MyButton btn_umacq=new MyButton(panel_umacq,0,0,null,null,"Lista unità di misura",0);
	btn_vett.put("anapro_umacq",btn_umacq);
	MyLabel lbl_umacq_1 = new MyLabel(panel_umacq,1,40,"",null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_umacq",lbl_umacq_1);

	// Unità di Misura Vendite
	MyPanel panel_umven = new MyPanel(pnl_vett.get("pnl_unitamis"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	
	new MyLabel(panel_umven,1,22,"Unità di Misura (Vendite)",null,null);
	MyTextField txt_umven=new MyTextField(panel_umven,10,"W010",null);
	txt_vett.put("anapro_umven",txt_umven);
	MyButton btn_umven=new MyButton(panel_umven,0,0,null,null,"Lista unità di misura",0);
	btn_vett.put("anapro_umven",btn_umven);
	MyLabel lbl_umven_1 = new MyLabel(panel_umven,1,40,"",null,Globs.LBL_BORD_1);
	lbl_vett.put("anapro_umven",lbl_umven_1);
	
	// Rapporti di Conversione delle Unità di misura
	pnl_vett.put("pnl_umlist",new MyPanel(panel_tab3,null,"Rapporti di Conversione delle Unità di misura secondarie"));
	pnl_vett.get("pnl_umlist").setLayout(new BoxLayout(pnl_vett.get("pnl_umlist"), BoxLayout.PAGE_AXIS));
	
	int btn_height=18;
	int btn_width=18;

	// Row above the conversion table: a label on the left, the remove and add buttons on the
	// right.
	pnl_vett.put("panel_tasti",new MyPanel(pnl_vett.get("pnl_umlist"),null,null));
	pnl_vett.get("panel_tasti").setLayout(new BoxLayout(pnl_vett.get("panel_tasti"), BoxLayout.LINE_AXIS));

	// Pannello tasti a sx
	MyPanel panel_tasti_sx = new MyPanel(pnl_vett.get("panel_tasti"),new FlowLayout(FlowLayout.LEFT,5,5),null);
	MyLabel lbl_descmagum = new MyLabel(panel_tasti_sx,1,30,"",null,null);
	lbl_vett.put("descmagum",lbl_descmagum);
	
	// Pannello tasti a dx
	MyPanel panel_tasti_dx = new MyPanel(pnl_vett.get("panel_tasti"),new FlowLayout(FlowLayout.RIGHT,5,5),null);

	btn_del = new MyButton(panel_tasti_dx,btn_height,btn_width,"segno_meno.png",null,null,0);
	// Not focusable, so clicking the button does not take keyboard focus away from the table.
	btn_del.setFocusable(false);
	
	btn_add = new MyButton(panel_tasti_dx,btn_height,btn_width,"segno_piu.png",null,null,0);
	btn_add.setFocusable(false);
	
	cellEdt=new MyTableTextFieldEditor(new MyTextField(null,10,"N005.N005",null));

	// Built without ListParams: the model comes right after from MyTableModel, unlike the
	// e-commerce table, which uses setStdModel.
	umTable=new MyTableInput(gl,gc,null);
	// Columns keep their own widths; a wider table scrolls horizontally inside its scroll pane.
	umTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	// Only one row can be selected at a time.
	umTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
	// Creazione Modello Tabella
	umModel=new MyTableModel(umTable);
	umTable.setModel(umModel);

	JScrollPane panel_scrolltable = new JScrollPane(umTable);
	panel_scrolltable.setPreferredSize(new Dimension(500,200));
	
	pnl_vett.get("pnl_umlist").add(panel_scrolltable);

	// JTable picks a default renderer by column class, so the same renderer is registered for
	// every class the model may report; otherwise Integer, Double and Boolean columns would fall
	// back to the Swing defaults.
	MyTableCellRenderer cr=new MyTableCellRenderer();
	umTable.setDefaultRenderer(Object.class,cr);
	umTable.setDefaultRenderer(String.class,cr);
	umTable.setDefaultRenderer(Integer.class,cr);
	umTable.setDefaultRenderer(Double.class,cr);
	umTable.setDefaultRenderer(Boolean.class,cr);
	
	// The cast assumes the header renderer is a DefaultTableCellRenderer, as the standard Swing
	// header renderer is; any other type would throw ClassCastException.
	DefaultTableCellRenderer renderer=(DefaultTableCellRenderer) umTable.getTableHeader().getDefaultRenderer();
	// Centres the header text of every column of this table.
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
	
	//-----------------------------------------//
	//--- Dati nel pannello tab4 ---//
	//-----------------------------------------//

	baseform.panel_tabs.get(3).add(Box.createVerticalStrut(10));

	// Only the tab header is disabled when the company flag is off; the E-Commerce panel and its
	// table are still built below.
	if (!Globs.AZICONF.getBoolean("aziconf_abilecommerce")) baseform.tabbedpane.setEnabledAt(3,false);
	
	MyPanel panel_tab4 = new MyPanel(baseform.panel_tabs.get(3),null,null);
	panel_tab4.setLayout(new BoxLayout(panel_tab4, BoxLayout.PAGE_AXIS));
	
	// E-Commerce Accounts
	pnl_vett.put("pnl_ecommerce",new MyPanel(panel_tab4,null,"Lista E-Commerce associati all'Articolo"));
	pnl_vett.get("pnl_ecommerce").setLayout(new BoxLayout(pnl_vett.get("pnl_ecommerce"), BoxLayout.PAGE_AXIS));
	
	pnl_vett.put("pnl_ecomm_tasti",new MyPanel(pnl_vett.get("pnl_ecommerce"),null,null));
	pnl_vett.get("pnl_ecomm_tasti").setLayout(new BoxLayout(pnl_vett.get("pnl_ecomm_tasti"), BoxLayout.LINE_AXIS));

	// Pannello tasti a sx
	pnl_vett.put("pnl_ecomm_tasti_sx",new MyPanel(pnl_vett.get("pnl_ecomm_tasti"),new FlowLayout(FlowLayout.LEFT,5,5),null));
	// The publish checkbox is held in chk_vett under anapro_ecomm_abil, alongside the other data
	// checkboxes.
	chk_vett.put("anapro_ecomm_abil",new MyCheckBox(pnl_vett.get("pnl_ecomm_tasti_sx"),1,0,"Articolo Pubblicato su E-Commerce",false));

	// Pannello tasti a dx
	pnl_vett.put("pnl_ecomm_tasti_dx",new MyPanel(pnl_vett.get("pnl_ecomm_tasti"),new FlowLayout(FlowLayout.RIGHT,5,5),null));

	btn_ecomm_del = new MyButton(pnl_vett.get("pnl_ecomm_tasti_dx"),btn_height,btn_width,"segno_meno.png",null,null,0);
	// Not focusable for the same reason as the unit-of-measure buttons.
	btn_ecomm_del.setFocusable(false);
	
	btn_ecomm_add = new MyButton(pnl_vett.get("pnl_ecomm_tasti_dx"),btn_height,btn_width,"segno_piu.png",null,null,0);
	btn_ecomm_add.setFocusable(false);
	
	ListParams lp_ecomm=new ListParams(null);
	lp_ecomm.PRG_NAME=progname;
	lp_ecomm.TAB_NAME="ecommerceacc";
	// The list name carries gl.applic, so each application keeps its own ecommerceacc list.
	lp_ecomm.LISTNAME="ecommerceacc_"+gl.applic;
	// LARGCOLS, NAME_COLS and DATA_COLS are parallel arrays of four entries; a column added to one
	// must go at the same index in the others.
	lp_ecomm.LARGCOLS=new Integer[] {120, 120, 400, 100};
	lp_ecomm.NAME_COLS=new String[] {"Tipo Account", "Codice Account", "Descrizione Account", "Disabilitato"};
	lp_ecomm.DATA_COLS=new String[] {"ecommerceacc_typeacc_desc", "ecommerceacc_codeacc", "ecommerceacc_descript", "ecommerceacc_disable_test"};
	// One flag per column, all false, so no column of the e-commerce list is editable.
	lp_ecomm.ABIL_COLS=new Boolean[] {false, false, false, false};

	ecomm_Table=new MyTableInput(gl,gc,lp_ecomm);
	ecomm_Table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	ecomm_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	// The standard model is set after the table is built with lp_ecomm and before column 3 is
	// looked up in the column model.
	ecomm_Table.setStdModel();
	
	// La colonna "Disabilitato" viene mostrata come checkbox
	ecomm_Table.getColumnModel().getColumn(3).setCellRenderer(ecomm_Table.getDefaultRenderer(Boolean.class));
	
	JScrollPane panel_scrollecommerce = new JScrollPane(ecomm_Table);
	panel_scrollecommerce.setPreferredSize(new Dimension(750,200));
	
	pnl_vett.get("pnl_ecommerce").add(panel_scrollecommerce);
	 
	// Initial focus goes to the product code key field.
	baseform.setFirstKeyFocus(txt_code);
}

/**
 * Closes the screen: disposes its dialog or removes it from the main tab set, closes the
 * connection and finalizes the form.
 */
@Override
public void finalize() {
	// Teardown runs only while the toolbar exit button is enabled; with it disabled the call
	// returns without closing the window, disconnecting or finalizing the form.
	if (baseform.getToolBar().btntb_exit.isEnabled()) {
		// Exact class comparison: only a plain JDialog host is disposed; any other top-level
		// ancestor, including a JDialog subclass, is treated as a tab of Main.tabprog.
		if (context.getTopLevelAncestor().getClass() == JDialog.class) {
			((JDialog) context.getTopLevelAncestor()).dispose();
		} else {
			Main.tabprog.remove(context);
		}
		System.out.println("Uscita "+gl.applic);
		// The connection is closed after the screen has been detached and before the form's own
		// cleanup runs.
		Globs.DB.disconnetti(conn,false);
		if (baseform!=null) baseform.finalize();
	}
}

}
