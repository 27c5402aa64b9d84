/*
 * Builds a three-tab Swing form that selects products from anapro through range, list and
 * selection filters, then publishes them to, or withdraws them from, the e-commerce accounts
 * ticked in an account table, writing one log row per product and account. setta_filtri turns the
 * form's fields into the shared WHERE string. The product list loader, the publish worker and the
 * print worker each rebuild that string just before running their own query. The publish worker
 * streams products on its own connection, writes flags and link rows on conn, calls MyShopApi for
 * type 0 accounts and reports to the log table through publish and process. stampa exports the
 * same selection through Print_Export, using layout records read with Coordi. All workers share
 * one progress dialog, so each replaces the dialog's cancel listener before it runs.
 */
package program.ecommerce;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Catprod;
import program.db.aziendali.Clifor;
import program.db.aziendali.Colgrp;
import program.db.aziendali.Coordi;
import program.db.aziendali.Grpprod;
import program.db.aziendali.Imgpro;
import program.db.aziendali.Tabdepos;
import program.db.aziendali.Tabiva;
import program.db.aziendali.Tabmarca;
import program.db.aziendali.Tabmodello;
import program.db.aziendali.Tabprovv;
import program.db.aziendali.Tabscon;
import program.db.aziendali.Taggrp;
import program.ecommerce.myshop.MyShopApi;
import program.ecommerce.myshop.db.Myshopacc;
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
import program.globs.Popup_Filter;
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
import program.magazzino.Gest_Listin;
import program.vari.Main;

/**
 * Form for publishing products to, or removing them from, e-commerce accounts. It has three tabs:
 * general filters, product filters, and the resulting selection list.
 *
 * Screen that turns its filter fields into an SQL condition on the anapro_ article columns.
 *
 * Form that lists "anapro" rows filtered by WHERE. OLD_WHERE keeps the last filter loaded so an
 * unchanged filter does not reload.
 */
public class ecom1000 extends Application
{
	// Refreshes the description labels when a filter field loses focus
	class MyFocusListener implements FocusListener {
		public MyFocusListener() {
			super();
		}

		@Override
		public void focusGained(FocusEvent arg0) {
			return;
		}

		@Override
		public void focusLost(FocusEvent arg0) {
			// Passes on only the component that lost focus; settaText then reloads just that
			// field's description label, and only if isTextChanged reports an edit.
			settaText(arg0.getComponent());
			return;
		}
	}
	private static final long serialVersionUID = 1L;
	/**
   * Passed as the program name to the toolbar's esegui for forwarded actions.
	 * Used as the form name and as PRG_NAME of the account and product lists.
	 */
	private String progname = "ecom1000";
	
	/**
	 * Main connection, opened in the constructor. Lookups, description labels, list loads and
	 * every write of the publish worker use it, and finalize closes it.
	 */
	public Connection conn=null;
	/**
	 * A single listener instance; settaeventi registers it on all data fields through
	 * baseform.setDatiFocus.
	 */
	private ecom1000.MyFocusListener focusListener = new ecom1000.MyFocusListener();
	
	/**
	 * Filter condition built by setta_filtri. Once built it starts with " WHERE"; it is null until
	 * the first call. Several readers share it: the product list loader, the publish worker and
	 * the print worker each rebuild it immediately before reading it, often on a worker thread.
	 */
	private String WHERE=null;	
	/**
	 * Starts empty, while a built WHERE always holds at least the anapro_giacen condition, so the
	 * first init(false) on the list tab always loads. Later visits reload only when the rebuilt
	 * filter differs, compared ignoring case.
	 */
	private String OLD_WHERE="";	
	private static int GIACMAG_PRINT = 0;
	private static int GIACMAG_RESTORE = 1;
	private static boolean ESCLMOVNOTAGCOL = false;
	/**
	 * Description labels filled by settaText. The depot and product pairs also answer the CODE1_*
	 * and CODE2_* layout parameters in the print worker's setta_dati.
	 */
	private MyLabel lbl_codedep_iniz_des=null;
	private MyLabel lbl_codedep_fine_des=null;
	private MyLabel lbl_codepro_iniz_des=null;
	private MyLabel lbl_codepro_fine_des=null;

	/**
	 * Account table and its model. Each row is one account with a boolean column_sel; the publish
	 * worker sends every product to each row with column_sel set.
	 */
	private MyTableInput tabacc=null;
	private MyTableEcomSelModel tabacc_model=null;
	/**
	 * Log table and its model. The publish worker adds one row per product and account, then
	 * overwrites that row's outcome as the steps run.
	 */
	private MyTableInput tablog=null;
	private MyTableLogModel tablog_model=null;

	
	/**
	 * Description labels for the product filter tab, each filled by settaText from the lookup of
	 * its own field.
	 */
	private MyLabel lbl_catpro_1_iniz_des=null;
	private MyLabel lbl_catpro_1_fine_des=null;
	private MyLabel lbl_catpro_2_iniz_des=null;
	private MyLabel lbl_catpro_2_fine_des=null;
	private MyLabel lbl_catpro_3_iniz_des=null;
	private MyLabel lbl_catpro_3_fine_des=null;
	private MyLabel lbl_gruppo_pro_iniz_des=null;
	private MyLabel lbl_gruppo_pro_fine_des=null;
	private MyLabel lbl_fornabit_1_iniz_des=null;
	private MyLabel lbl_fornabit_1_fine_des=null;
	private MyLabel lbl_fornabit_2_iniz_des=null;
	private MyLabel lbl_fornabit_2_fine_des=null;
	private MyLabel lbl_sconto_pro_iniz_des=null;
	private MyLabel lbl_sconto_pro_fine_des=null;
	private MyLabel lbl_provv_pro_iniz_des=null;
	private MyLabel lbl_provv_pro_fine_des=null;
	private MyLabel lbl_codiva_pro_iniz_des=null;
	private MyLabel lbl_codiva_pro_fine_des=null;
	private MyLabel lbl_taglia_pro_iniz_des=null;
	private MyLabel lbl_colore_pro_iniz_des=null;
	private MyLabel lbl_marca_pro_iniz_des=null;
	private MyLabel lbl_modello_pro_iniz_des=null;
	/**
	 * Product list on the last tab. When allselect is cleared, its selected rows become the
	 * product filter in setta_filtri.
	 */
	private MyTableInput table=null;
	private MyTableModel table_model=null;
	private MyTableInputColumns table_model_col=null;
	/**
	 * Shows the number of rows the last list load returned, set in the list worker's done().
	 */
	private MyLabel lbl_countlista=null;
	/**
	 * Items of the tipostampa combo. The publish worker sets anapro_ecomm_abil to true for index 0
	 * and to false for index 1.
	 */
	private String TIPOSTAMPA_ITEMS[]={"Pubblicazione Articoli su E-Commerce","Rimozione Articoli da E-Commerce"};
	/**
	 * Items of the typepubblic combo. In setta_filtri, index 0 keeps products with
	 * anapro_ecomm_abil = 1, index 2 keeps those with 0, and index 1 adds no condition.
	 */
	private String TYPERESTORE_ITEMS[]={"Aggiorna i dati degli articoli già pubblicati","Inserisce i nuovi articoli e aggiorna quelli esistenti","Inserisce solo gli articoli non pubblicati su e-commerce"};
	/**
	 * Items of the obsoleti combo: index 0 keeps anapro_obsoleto = 0, index 1 keeps 1, and index 2
	 * adds no condition.
	 */
	private String OBSOLETI_ITEMS[]={"Non Obsoleti","Solo Obsoleti","Tutti"};
	/**
	 * Items of the printorder combo, mapped by getOrderByCol: index 0 to anapro_code ASC and index
	 * 1 to anapro_descript ASC.
	 */
	private String ORDERBY_ITEMS[]= {"Codice prodotto","Descrizione prodotto"};
	private String RAGGR_ITEMS[]={"Prodotto","Deposito","Categoria"};
	private String SOTTOSCORTA_ITEMS[]={"Non specificato","Tutti i prodotti sottoscorta","Prodotti con Sottoscorta a zero","Prodotti con Sottoscorta negativa"};
	/**
	 * Base form built in initialize. It holds the toolbar, the tabs, the shared progress dialog
	 * and the stato_dati flag read by settaStato; finalize sets it to null.
	 */
	public Lis_Form baseform=null;
	/**
	 * Created anew by each stampa call and read by that call's worker and by its done().
	 */
	private Print_Export export=null;
	
	/**
	 * Ticks or clears the allselect box and mirrors it in the product list. When ticked, the table
	 * is disabled and every row selected, so setta_filtri uses the range filters; when cleared,
	 * the selection is emptied and rows are picked by hand. With an empty table, only the box and
	 * the enabled state change.
	 */
	public void setAllDocs(boolean state)
	{
		chk_vett.get("allselect").setSelected(state);
		table.setEnabled(!chk_vett.get("allselect").isSelected());
		if (table.getRowCount() <= 0) return;
		// Selects the whole row range: with 3 rows the interval is 0 to 2.
		if (chk_vett.get("allselect").isSelected()) table.setRowSelectionInterval(0,table.getRowCount()-1);
		else table.clearSelection();
	}
	/**
	 * Builds the form in a fixed order. The connection comes first, because initialize and the
	 * lookups use conn. gl and gc are set before initialize, because the tables are built with
	 * them. settaeventi runs after initialize, because it attaches to components that initialize
	 * creates. settaPredef runs last; it sets the defaults and starts loading the account list.
	 */
	public ecom1000(Gest_Lancio gl,String args)
	{
		
		// Opens the company database with root credentials and the shared multi-connection
		// setting.
		conn= Globs.DB.connetti(Globs.DB.DBAZI_NAME,Database.DBUSER_ROOT,Database.DBPASS_ROOT,Database.multiConn);
		// If the connection fails, the message is shown and the constructor returns with no
		// components built.
		if (conn == null) { Globs.mexbox(context,"Errore","Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE); return; }
		this.gl=gl;
		gc= new Gest_Color(gl.applic);
		initialize();
		gc.setComponents(this);
		settaeventi();
		settaPredef();
        // When company configuration is loaded and sizes and colours are turned off, the size and
        // colour panel on the product filter tab is hidden.
        if (Globs.AZICONF!=null && !Globs.AZICONF.getBoolean("aziconf_abiltagliecolori")) 
			  {pnl_vett.get("pnl_taglia_pro").setVisible(false);}
		 
	}	
	/**
	 * Applies gl's key data with OPT_NULL, sets the fields in no-print mode with default values,
	 * and then starts the background load of the account table.
	 */
	@Override
	public void settaPredef()
	{
		this.gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett,btn_vett,cmb_vett,chk_vett,rad_vett,pnl_vett);
		settacampi(Globs.MODE_NOPRINT,true);
		tabacc_model.addRows();
	}
	/**
	 * Returns the ORDER BY column for the printorder combo; any index other than 0 or 1 gives
	 * Globs.DEF_STRING. The publish worker adds the " ORDER BY " prefix itself, while stampa
	 * passes the bare value to Coordi.getQuery.
	 */
	public String getOrderByCol()
	{
		String col=Globs.DEF_STRING;
		if (cmb_vett.get("printorder").getSelectedIndex() == 0) col="anapro_code ASC";
		else if (cmb_vett.get("printorder").getSelectedIndex() == 1) col="anapro_descript ASC";
		return col;
	}
	
	/**
	 * Enables or disables every label, text field, button, combo and checkbox from
	 * baseform.stato_dati, then lets gl apply its OPT_STATE key data after that blanket pass.
	 */
	@Override
	public void settaStato()
	{
		for (Map.Entry<String, MyLabel> pairs : lbl_vett.entrySet())
		{
			pairs.getValue().setEnabled(baseform.stato_dati);
		}
		for (Map.Entry<String, MyTextField> pairs : txt_vett.entrySet())
		{
			pairs.getValue().setEnabled(baseform.stato_dati);
		}
		for (Map.Entry<String, MyButton> pairs : btn_vett.entrySet())
		{
			pairs.getValue().setEnabled(baseform.stato_dati);
		}
		for (Map.Entry<String, MyComboBox> pairs : cmb_vett.entrySet())
		{
			pairs.getValue().setEnabled(baseform.stato_dati);
		}
		for (Map.Entry<String, MyCheckBox> pairs : chk_vett.entrySet())
		{
			pairs.getValue().setEnabled(baseform.stato_dati);
		}
		
		this.gl.setKeysData(Gest_Lancio.OPT_STATE,lbl_vett,txt_vett,txa_vett,btn_vett,cmb_vett,chk_vett,rad_vett,pnl_vett);
	}
	
	/**
	 * With comp null, every description label is reloaded. With a component, only the matching
	 * field is looked up, and only when its text changed. Range start fields pass STR_CAMPOINIZ
	 * and range end fields pass STR_CAMPOFINE, while single-value fields pass STR_TUTTE or
	 * STR_TUTTI.
	 */
	@Override
	public void settaText(Component comp)
	{
		if (comp == null ||	(comp.equals(txt_vett.get("codedep_iniz")) && txt_vett.get("codedep_iniz").isTextChanged()))
		Tabdepos.findrecord_obj(conn,txt_vett.get("codedep_iniz"),lbl_codedep_iniz_des,Globs.STR_CAMPOINIZ);
		if (comp == null ||	(comp.equals(txt_vett.get("codedep_fine")) && txt_vett.get("codedep_fine").isTextChanged()))
		Tabdepos.findrecord_obj(conn,txt_vett.get("codedep_fine"),lbl_codedep_fine_des,Globs.STR_CAMPOFINE);
		if (comp == null ||	(comp.equals(txt_vett.get("codepro_iniz")) && txt_vett.get("codepro_iniz").isTextChanged()))
		Anapro.findrecord_obj(conn,txt_vett.get("codepro_iniz"),lbl_codepro_iniz_des,Globs.STR_CAMPOINIZ);
		if (comp == null ||	(comp.equals(txt_vett.get("codepro_fine")) && txt_vett.get("codepro_fine").isTextChanged()))
		Anapro.findrecord_obj(conn,txt_vett.get("codepro_fine"),lbl_codepro_fine_des,Globs.STR_CAMPOFINE);
		if (comp == null ||	(comp.equals(txt_vett.get("catpro_1_iniz")) && txt_vett.get("catpro_1_iniz").isTextChanged()))
		Catprod.findrecord_obj(conn,txt_vett.get("catpro_1_iniz"),lbl_catpro_1_iniz_des,Globs.STR_CAMPOINIZ);
		if (comp == null ||	(comp.equals(txt_vett.get("catpro_1_fine")) && txt_vett.get("catpro_1_fine").isTextChanged()))
		Catprod.findrecord_obj(conn,txt_vett.get("catpro_1_fine"),lbl_catpro_1_fine_des,Globs.STR_CAMPOFINE);
		if (comp == null ||	(comp.equals(txt_vett.get("catpro_2_iniz")) && txt_vett.get("catpro_2_iniz").isTextChanged()))
		Catprod.findrecord_obj(conn,txt_vett.get("catpro_2_iniz"),lbl_catpro_2_iniz_des,Globs.STR_CAMPOINIZ);
		if (comp == null ||	(comp.equals(txt_vett.get("catpro_2_fine")) && txt_vett.get("catpro_2_fine").isTextChanged()))
		Catprod.findrecord_obj(conn,txt_vett.get("catpro_2_fine"),lbl_catpro_2_fine_des,Globs.STR_CAMPOFINE);
		if (comp == null ||	(comp.equals(txt_vett.get("catpro_3_iniz")) && txt_vett.get("catpro_3_iniz").isTextChanged()))
		Catprod.findrecord_obj(conn,txt_vett.get("catpro_3_iniz"),lbl_catpro_3_iniz_des,Globs.STR_CAMPOINIZ);
		if (comp == null ||	(comp.equals(txt_vett.get("catpro_3_fine")) && txt_vett.get("catpro_3_fine").isTextChanged()))
		Catprod.findrecord_obj(conn,txt_vett.get("catpro_3_fine"),lbl_catpro_3_fine_des,Globs.STR_CAMPOFINE);
		if (comp == null ||	(comp.equals(txt_vett.get("gruppo_pro_iniz")) && txt_vett.get("gruppo_pro_iniz").isTextChanged()))
		Grpprod.findrecord_obj(conn,txt_vett.get("gruppo_pro_iniz"),lbl_gruppo_pro_iniz_des,Globs.STR_CAMPOINIZ);
		if (comp == null ||	(comp.equals(txt_vett.get("gruppo_pro_fine")) && txt_vett.get("gruppo_pro_fine").isTextChanged()))
		Grpprod.findrecord_obj(conn,txt_vett.get("gruppo_pro_fine"),lbl_gruppo_pro_fine_des,Globs.STR_CAMPOFINE);
		if (comp == null ||	(comp.equals(txt_vett.get("fornabit_1_iniz")) && txt_vett.get("fornabit_1_iniz").isTextChanged()))
		Clifor.findrecord_obj(conn,Clifor.TYPE_FOR,txt_vett.get("fornabit_1_iniz"),lbl_fornabit_1_iniz_des,Globs.STR_CAMPOINIZ);
		if (comp == null ||	(comp.equals(txt_vett.get("fornabit_1_fine")) && txt_vett.get("fornabit_1_fine").isTextChanged()))
		Clifor.findrecord_obj(conn,Clifor.TYPE_FOR,txt_vett.get("fornabit_1_fine"),lbl_fornabit_1_fine_des,Globs.STR_CAMPOFINE);
		if (comp == null ||	(comp.equals(txt_vett.get("fornabit_2_iniz")) && txt_vett.get("fornabit_2_iniz").isTextChanged()))
		Clifor.findrecord_obj(conn,Clifor.TYPE_FOR,txt_vett.get("fornabit_2_iniz"),lbl_fornabit_2_iniz_des,Globs.STR_CAMPOINIZ);
		if (comp == null ||	(comp.equals(txt_vett.get("fornabit_2_fine")) && txt_vett.get("fornabit_2_fine").isTextChanged()))
		Clifor.findrecord_obj(conn,Clifor.TYPE_FOR,txt_vett.get("fornabit_2_fine"),lbl_fornabit_2_fine_des,Globs.STR_CAMPOFINE);
		// The discount and commission lookups take a leading 1 and an extra field slot; the
		// commission lookup passes the same field in both slots.
		if (comp == null ||	(comp.equals(txt_vett.get("sconto_pro_iniz")) && txt_vett.get("sconto_pro_iniz").isTextChanged()))
		Tabscon.findrecord_obj(conn,1,txt_vett.get("sconto_pro_iniz"),null,lbl_sconto_pro_iniz_des,Globs.STR_CAMPOINIZ);
		if (comp == null ||	(comp.equals(txt_vett.get("sconto_pro_fine")) && txt_vett.get("sconto_pro_fine").isTextChanged()))
		Tabscon.findrecord_obj(conn,1,txt_vett.get("sconto_pro_fine"),null,lbl_sconto_pro_fine_des,Globs.STR_CAMPOFINE);
		if (comp == null ||	(comp.equals(txt_vett.get("provv_pro_iniz")) && txt_vett.get("provv_pro_iniz").isTextChanged()))
		Tabprovv.findrecord_obj(conn,1,txt_vett.get("provv_pro_iniz"),txt_vett.get("provv_pro_iniz"),lbl_provv_pro_iniz_des,Globs.STR_CAMPOINIZ);
		if (comp == null ||	(comp.equals(txt_vett.get("provv_pro_fine")) && txt_vett.get("provv_pro_fine").isTextChanged()))
		Tabprovv.findrecord_obj(conn,1,txt_vett.get("provv_pro_fine"),txt_vett.get("provv_pro_fine"),lbl_provv_pro_fine_des,Globs.STR_CAMPOFINE);
		if (comp == null ||	(comp.equals(txt_vett.get("codiva_pro_iniz")) && txt_vett.get("codiva_pro_iniz").isTextChanged()))
		Tabiva.findrecord_obj(conn,txt_vett.get("codiva_pro_iniz"),lbl_codiva_pro_iniz_des,Globs.STR_CAMPOINIZ);
		if (comp == null ||	(comp.equals(txt_vett.get("codiva_pro_fine")) && txt_vett.get("codiva_pro_fine").isTextChanged()))
		Tabiva.findrecord_obj(conn,txt_vett.get("codiva_pro_fine"),lbl_codiva_pro_fine_des,Globs.STR_CAMPOFINE);
		if (comp == null ||	(comp.equals(txt_vett.get("marca_pro_iniz")) && txt_vett.get("marca_pro_iniz").isTextChanged()))
		Tabmarca.findrecord_obj(conn,txt_vett.get("marca_pro_iniz"),lbl_marca_pro_iniz_des,Globs.STR_TUTTE);
		if (comp == null ||	(comp.equals(txt_vett.get("modello_pro_iniz")) && txt_vett.get("modello_pro_iniz").isTextChanged()))
		Tabmodello.findrecord_obj(conn,txt_vett.get("modello_pro_iniz"),lbl_modello_pro_iniz_des,Globs.STR_TUTTI);
		if (comp == null ||	(comp.equals(txt_vett.get("taglia_pro_iniz")) && txt_vett.get("taglia_pro_iniz").isTextChanged()))
		Taggrp.findrecord_obj(conn,txt_vett.get("taglia_pro_iniz"),lbl_taglia_pro_iniz_des,Globs.STR_TUTTI);
		if (comp == null ||	(comp.equals(txt_vett.get("colore_pro_iniz")) && txt_vett.get("colore_pro_iniz").isTextChanged()))
		Colgrp.findrecord_obj(conn,txt_vett.get("colore_pro_iniz"),lbl_colore_pro_iniz_des,Globs.STR_TUTTI);
	}
	/**
	 * Does nothing before baseform exists. If setOpenMode reports failure, the states are still
	 * applied but the labels are not refreshed; otherwise settaText(null) reloads every label
	 * after the states.
	 */
	@Override
	public void settacampi(int openmode, boolean settaval)
	{
		if (baseform == null) return;
		boolean ret = baseform.setOpenMode(openmode,settaval);
		if (!ret) {settaStato(); return;}
		
		settaStato();
		settaText(null);
	}
	/**
	 * Always accepts, because the form has no keys to check.
	 */
	@Override
	public Boolean checkChiavi()
	{
		return true;
	}
	/**
	 * Always accepts, so stampa never stops at its first check.
	 */
	@Override
	public Boolean checkDati()
	{
		return true;
	}

	public String setta_filtri(ArrayList<String> sel_filters) {
		
		ArrayList<String[]> tmp_vett = null;
		String tmp_where = "", ret_filters = "";
		String popfilter = null;
		
		//inizializzo condizione WHERE di base con cui mi carico le anagrafiche base
		WHERE = "";
		
		/*
		 * specifico range anagrafica articoli selezionati
		 */
		if(!chk_vett.get("allselect").isSelected()) {
		
			// With allselect cleared, the code range, code list, description range, obsolete and
			// publication filters are replaced by an OR list of the rows selected in the product
			// table. The category, group and later filters still apply in both modes.
			tmp_where = "";
			
			// getSelectedRows returns view indices, and they are used here directly as positions
			// in VETT.
			int rowsel[] = table.getSelectedRows();
			MyHashMap row = null;
			for(int x=0; x<rowsel.length; x++) {
		
				// A null row adds nothing, so if every selected row is null the list falls back to
				// the empty-code test below.
				row = table_model.VETT.get(rowsel[x]);
				if(row!=null) 
					tmp_where += " @AND anapro_code = '"+row.getString("anapro_code").replace("'", "''")+"'";
			}
			
			// With no usable selection, the list holds a single anapro_code = '' test, so only a
			// product with an empty code could match.
			if(tmp_where.isEmpty()) tmp_where = " @AND anapro_code = ''";
	
			// Worked example for codes A and B: " @AND anapro_code = 'A' @AND anapro_code = 'B'"
			// gets ")" appended, every @AND becomes OR, and the first OR becomes "@AND (". The
			// result is " @AND ( anapro_code = 'A' OR anapro_code = 'B')".
			tmp_where = tmp_where.concat(")");
			tmp_where = tmp_where.replaceAll("@AND", "OR");
			tmp_where = tmp_where.replaceFirst("OR", "@AND (");
					
			WHERE = WHERE+tmp_where;
		}
		/*
		 * specifico range anagrafica articoli
		 */
		else {
				
			// The code range and the code list popup apply only while both description fields are
			// empty; filling either description bound makes them take no part.
			if(txt_vett.get("descpro_iniz").getText().isEmpty() && txt_vett.get("descpro_fine").getText().isEmpty()) {
				
				// Each bound is added only when its field is visible and not empty, and both
				// bounds are inclusive: codes A10 to A20 keep A10 and A20.
				if(txt_vett.get("codepro_iniz").isVisible() && !txt_vett.get("codepro_iniz").getText().isEmpty()) {
			
					tmp_where = " @AND anapro_code >= '"+txt_vett.get("codepro_iniz").getText().replace("'", "''")+"'";
					WHERE = WHERE+tmp_where;
					if(sel_filters!=null && sel_filters.contains("codepro_iniz")) ret_filters+=tmp_where;
				}
		
				if( txt_vett.get("codepro_fine").isVisible() && !txt_vett.get("codepro_fine").getText().isEmpty() ){
						
					tmp_where = " @AND anapro_code <= '"+txt_vett.get("codepro_fine").getText().replace("'", "''")+"'";
					WHERE = WHERE+tmp_where;
					if(sel_filters!=null && sel_filters.contains("codepro_fine")) ret_filters+=tmp_where;
				}
					
				// Filtro sulla lista codici articoli
				popfilter = btn_vett.get("codepro_lis").getFilterWhere("anapro_code", "anapro_code", Popup_Filter.TYPECOL_STR);
				if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);			
			}
					
			if(txt_vett.get("descpro_iniz").isVisible() && !txt_vett.get("descpro_iniz").getText().isEmpty()) {
		
				tmp_where = " @AND anapro_descript >= '"+txt_vett.get("descpro_iniz").getText().replace("'", "''")+"'";
				WHERE = WHERE+tmp_where;
				if(sel_filters!=null && sel_filters.contains("descpro_iniz")) ret_filters+=tmp_where;
			}
					
			if(txt_vett.get("descpro_fine").isVisible() && !txt_vett.get("descpro_fine").getText().isEmpty()) {
		
				tmp_where = " @AND anapro_descript <= '"+txt_vett.get("descpro_fine").getText().replace("'", "''")+"'";
				WHERE = WHERE+tmp_where;
				if(sel_filters!=null && sel_filters.contains("descpro_fine")) ret_filters+=tmp_where;
			}
								
			//specifico situazione articoli
			if(cmb_vett.get("obsoleti").isVisible() && cmb_vett.get("obsoleti").getSelectedIndex()<2) {
				
				// Index 0 keeps products that are not obsolete and index 1 keeps only obsolete
				// ones. Index 2 never gets here because of the < 2 test.
				if( cmb_vett.get("obsoleti").getSelectedIndex()==0) tmp_where = " @AND anapro_obsoleto = 0";	 
				else if( cmb_vett.get("obsoleti").getSelectedIndex()==1) tmp_where = " @AND anapro_obsoleto = 1";	 
												
				WHERE = WHERE.concat(tmp_where);
				if(sel_filters!=null && sel_filters.contains("obsoleti")) ret_filters+=tmp_where;
			}
			 			
	 		// Filtro Tipo pubblicazione
	 		if( cmb_vett.get("typepubblic").isVisible() && cmb_vett.get("typepubblic").getSelectedIndex()!=1 ){
	 			
	 			// Index 0 keeps products already flagged for e-commerce and index 2 keeps
	 			// unflagged ones. Index 1 is excluded by the != 1 test, so it adds no condition.
	 			if( cmb_vett.get("typepubblic").getSelectedIndex()==0 ) tmp_where = " @AND anapro_ecomm_abil = 1";
	 	        else if( cmb_vett.get("typepubblic").getSelectedIndex()==2 ) tmp_where = " @AND anapro_ecomm_abil = 0";
				
	 			WHERE = WHERE.concat(tmp_where);
				if(sel_filters!=null && sel_filters.contains("typepubblic")) ret_filters+=tmp_where;
	 		}
		}
		
		// Filtro sulla categoria 1
		if(txt_vett.get("catpro_1_iniz").isVisible() && !txt_vett.get("catpro_1_iniz").getText().isEmpty()) {
				
			// From here on, filters apply in both selection modes. Category, group, supplier,
			// discount, commission and VAT filters share one pattern: inclusive start and end
			// bounds from text fields, then an optional list from the matching popup button.
			tmp_where = " @AND anapro_categ_1 >= '"+txt_vett.get("catpro_1_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("catpro_1_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("catpro_1_fine").isVisible() && !txt_vett.get("catpro_1_fine").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_categ_1 <= '"+txt_vett.get("catpro_1_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("catpro_1_fine")) ret_filters+=tmp_where;
		}
			
		// Filtro sulla lista categoria 1
		popfilter = btn_vett.get("catpro_1_lis").getFilterWhere("catprod_code", "anapro_categ_1", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		
		// Filtro sulla categoria 2
		if(txt_vett.get("catpro_2_iniz").isVisible() && !txt_vett.get("catpro_2_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_categ_2 >= '"+txt_vett.get("catpro_2_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("catpro_2_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("catpro_2_fine").isVisible() && !txt_vett.get("catpro_2_fine").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_categ_2 <= '"+txt_vett.get("catpro_2_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("catpro_2_fine")) ret_filters+=tmp_where;
			
		}
			
		// Filtro sulla lista categoria 2
		popfilter = btn_vett.get("catpro_2_lis").getFilterWhere("catprod_code", "anapro_categ_2", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		
		// Filtro sulla categoria 3
		if(txt_vett.get("catpro_3_iniz").isVisible() && !txt_vett.get("catpro_3_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_categ_3 >= '"+txt_vett.get("catpro_3_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("catpro_3_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("catpro_3_fine").isVisible() && !txt_vett.get("catpro_3_fine").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_categ_3 <= '"+txt_vett.get("catpro_3_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("catpro_3_fine")) ret_filters+=tmp_where;
		}
			
		// Filtro sulla lista categoria 3
		popfilter = btn_vett.get("catpro_3_lis").getFilterWhere("catprod_code", "anapro_categ_3", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		if(txt_vett.get("gruppo_pro_iniz").isVisible() && !txt_vett.get("gruppo_pro_iniz").getText().isEmpty()) {

			tmp_where = " @AND anapro_gruppo >= '"+txt_vett.get("gruppo_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("gruppo_pro_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("gruppo_pro_fine").isVisible() && !txt_vett.get("gruppo_pro_fine").getText().isEmpty()) {
		
			tmp_where = " @AND anapro_gruppo <= '"+txt_vett.get("gruppo_pro_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("gruppo_pro_fine")) ret_filters+=tmp_where;
		}
					
		// Filtro sulla lista gruppi
		popfilter = btn_vett.get("gruppo_pro_lis").getFilterWhere("grpprod_code", "anapro_gruppo", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		// Filtro sul fornitore abituale 1
		if(txt_vett.get("fornabit_1_iniz").isVisible() && !txt_vett.get("fornabit_1_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_fornabit_1 >= '"+txt_vett.get("fornabit_1_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("fornabit_1_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("fornabit_1_fine").isVisible() && !txt_vett.get("fornabit_1_fine").getText().isEmpty()) {
		
			tmp_where = " @AND anapro_fornabit_1 <= '"+txt_vett.get("fornabit_1_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("fornabit_1_fine")) ret_filters+=tmp_where;
		}
			
		// Filtro sulla lista fornitori abituali 1
		popfilter = btn_vett.get("fornabit_1_lis").getFilterWhere("clifor_code", "anapro_fornabit_1", Popup_Filter.TYPECOL_INT);
		// The supplier list popups are read with TYPECOL_INT, whereas the other lists use
		// TYPECOL_STR. The supplier range bounds above are still written as quoted strings.
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		
		// Filtro sul fornitore abituale 2
		if(txt_vett.get("fornabit_2_iniz").isVisible() && !txt_vett.get("fornabit_2_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_fornabit_2 >= '"+txt_vett.get("fornabit_2_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("fornabit_2_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("fornabit_2_fine").isVisible() && !txt_vett.get("fornabit_2_fine").getText().isEmpty()) {
		
			tmp_where = " @AND anapro_fornabit_2 <= '"+txt_vett.get("fornabit_2_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("fornabit_2_fine")) ret_filters+=tmp_where;
		}
			
		// Filtro sulla lista fornitori abituali 2
		popfilter = btn_vett.get("fornabit_2_lis").getFilterWhere("clifor_code", "anapro_fornabit_2", Popup_Filter.TYPECOL_INT);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		
		// Filtro sullo sconto
		if(txt_vett.get("sconto_pro_iniz").isVisible() && !txt_vett.get("sconto_pro_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_sconto >= '"+txt_vett.get("sconto_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("sconto_pro_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("sconto_pro_fine").isVisible() && !txt_vett.get("sconto_pro_fine").getText().isEmpty()) {

			tmp_where = " @AND anapro_sconto <= '"+txt_vett.get("sconto_pro_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("sconto_pro_fine")) ret_filters+=tmp_where;
		}
			
		// Filtro sulla lista tabsconto
		popfilter = btn_vett.get("sconto_pro_lis").getFilterWhere("tabscon_codepro", "anapro_sconto", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
				
		
		// Filtro sulla provvigione
		if(txt_vett.get("provv_pro_iniz").isVisible() && !txt_vett.get("provv_pro_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_tabprovv >= '"+txt_vett.get("provv_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("provv_pro_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("provv_pro_fine").isVisible() && !txt_vett.get("provv_pro_fine").getText().isEmpty()) {

			tmp_where = " @AND anapro_tabprovv <= '"+txt_vett.get("provv_pro_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("provv_pro_fine")) ret_filters+=tmp_where;
		}
			
		// Filtro sulla lista tabprovv
		popfilter = btn_vett.get("provv_pro_lis").getFilterWhere("tabprovv_codepro", "anapro_tabprovv", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		
		// Filtro sul tabiva
		if(txt_vett.get("codiva_pro_iniz").isVisible() && !txt_vett.get("codiva_pro_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_iva >= '"+txt_vett.get("codiva_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("codiva_pro_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("codiva_pro_fine").isVisible() && !txt_vett.get("codiva_pro_fine").getText().isEmpty()) {

			tmp_where = " @AND anapro_iva <= '"+txt_vett.get("codiva_pro_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("codiva_pro_fine")) ret_filters+=tmp_where;
		}
			
		// Filtro sulla lista tabiva
		popfilter = btn_vett.get("codiva_pro_lis").getFilterWhere("tabiva_code", "anapro_iva", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		
		// Filtro sul tabmarca
		if(txt_vett.get("marca_pro_iniz").isVisible() && !txt_vett.get("marca_pro_iniz").getText().isEmpty()) {
			
			// Brand, model, size group and colour group take one value compared with equality, not
			// a range.
			tmp_where = " @AND anapro_marca = '"+txt_vett.get("marca_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("marca_pro_iniz")) ret_filters+=tmp_where;
		}
					
		// Filtro sulla lista del tabmarca
		popfilter = btn_vett.get("marca_pro_iniz_lis").getFilterWhere("tabmarca_code", "anapro_marca", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
	
		
		// Filtro sul tabmodello
		if(txt_vett.get("modello_pro_iniz").isVisible() && !txt_vett.get("modello_pro_iniz").getText().isEmpty()) {
			
			tmp_where = " @AND anapro_modello = '"+txt_vett.get("modello_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("modello_pro_iniz")) ret_filters+=tmp_where;
		}
							
		// Filtro sulla lista del tabmodello
		popfilter = btn_vett.get("modello_pro_iniz_lis").getFilterWhere("tabmodello_code", "anapro_modello", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		
		// Filtro sul tabtaglia
		if(txt_vett.get("taglia_pro_iniz").isVisible() && !txt_vett.get("taglia_pro_iniz").getText().isEmpty()) {
			
			tmp_where = " @AND anapro_tabtaglia = '"+txt_vett.get("taglia_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("taglia_pro_iniz")) ret_filters+=tmp_where;
		}
		
		// Filtro sul tabcolore
		if(txt_vett.get("colore_pro_iniz").isVisible() && !txt_vett.get("colore_pro_iniz").getText().isEmpty()) {
			
			tmp_where = " @AND anapro_tabcolore = '"+txt_vett.get("colore_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("colore_pro_iniz")) ret_filters+=tmp_where;
		}	
					
		// Filtro sulla lista gruppi taglie
		popfilter = btn_vett.get("taglia_pro_iniz_lis").getFilterWhere("taggrp_code", "anapro_tabtaglia", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		// Filtro sulla lista gruppi colori
		popfilter = btn_vett.get("colore_pro_iniz_lis").getFilterWhere("colgrp_code", "anapro_tabcolore", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		// Appended every time, so the built WHERE is never empty. It is never part of the returned
		// subset.
		WHERE = WHERE.concat(" @AND anapro_giacen = 0");
		
		// Fixed keys from gl are appended as "column operator 'value'", one condition for each
		// entry in a column's list. For example, key anapro_categ_1 with the entry {"=", "A1"}
		// adds " AND anapro_categ_1 = 'A1'".
		if(gl.fixkeys!=null) {
			
			Iterator<Map.Entry<String, Object>> keys = gl.fixkeys.entrySet().iterator();
			Map.Entry<String, Object> entry = null;
			while (keys.hasNext()) {
				entry = keys.next(); 
				// Each fixkeys value is cast to a list of String arrays indexed by
				// Gest_Lancio.PAR_OPER and PAR_VALUE.
				tmp_vett = (ArrayList<String[]>) entry.getValue();
					
				for (int x=0; x<tmp_vett.size(); x++) 
					WHERE = WHERE.concat(" @AND "+entry.getKey()+" "+tmp_vett.get(x)[Gest_Lancio.PAR_OPER]+" '"+String.valueOf(tmp_vett.get(x)[Gest_Lancio.PAR_VALUE]).replace("'", "''")+"'");
			}
		}
		
		// Only the first placeholder becomes WHERE and every later one becomes AND. Popup
		// fragments and fixed keys are converted too, because they were appended before this step.
		WHERE = WHERE.replaceFirst("@AND", "WHERE");
		WHERE = WHERE.replaceAll("@AND", "AND");
		// The returned subset gets the same conversion on its own, so it reads as a complete WHERE
		// clause by itself.
		ret_filters = ret_filters.replaceFirst("@AND", "WHERE");
		ret_filters = ret_filters.replaceAll("@AND", "AND");
		
		return ret_filters;
	}

  // Toolbar listener: opens the lookup program for the focused field, or forwards other toolbar actions
  private class TBListener implements ActionListener {
      
	    @Override
	    public void actionPerformed(ActionEvent e) {

	      // The external-program button opens, as a dialog, the management program for the table
	      // behind the focused filter field; both ends of a range open the same program. If focus
	      // is on any other component, nothing opens, but focus is still requested back. Every
	      // other toolbar button is passed to the toolbar's esegui with this form's program name.
	      if (e.getSource()==baseform.getToolBar().btntb_progext)  {
	        if ((getCompFocus()==txt_vett.get("codedep_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2500","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("codedep_fine"))) {
	          MyClassLoader.execPrg(context,"ges2500","",Gest_Lancio.VISMODE_DLG);
	        }	        
	        else if ((getCompFocus()==txt_vett.get("codepro_iniz"))) {
	          MyClassLoader.execPrg(context,"ges0400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("codepro_fine"))) {
	          MyClassLoader.execPrg(context,"ges0400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("catpro_1_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("catpro_1_fine"))) {
	          MyClassLoader.execPrg(context,"ges2400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("catpro_2_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("catpro_2_fine"))) {
	          MyClassLoader.execPrg(context,"ges2400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("catpro_3_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("catpro_3_fine"))) {
	          MyClassLoader.execPrg(context,"ges2400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("gruppo_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2460","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("gruppo_pro_fine"))) {
	          MyClassLoader.execPrg(context,"ges2460","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("fornabit_1_iniz"))) {
	          MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("fornabit_1_fine"))) {
	          MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("fornabit_2_iniz"))) {
	          MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("fornabit_2_fine"))) {
	          MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("sconto_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2900","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("sconto_pro_fine"))) {
	          MyClassLoader.execPrg(context,"ges2900","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("provv_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2800","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("provv_pro_fine"))) {
	          MyClassLoader.execPrg(context,"ges2800","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("codiva_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2600","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("codiva_pro_fine"))) {
	          MyClassLoader.execPrg(context,"ges2600","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("marca_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2480","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("modello_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2490","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("taglia_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"tag0100","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("colore_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"tag0200","",Gest_Lancio.VISMODE_DLG);
	        }
  
	        getCompFocus().requestFocusInWindow();
	      }
	      else  {
	        baseform.getToolBar().esegui(context,conn,(JButton)e.getSource(),progname);
	      }
	    }
	  }

  @Override
  public void settaeventi()
  {
    // Wires every handler once initialize has built the components: label refresh on focus loss,
    // list reload on tab change, the account table controls, select-all, the publish worker, the
    // lookup buttons and the toolbar link of each filter field.
    baseform.setDatiFocus(focusListener);

    if (baseform.tabbedpane != null)
    {
      baseform.tabbedpane.addChangeListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          // Index 2 is the "Lista di selezione" tab created in initialize. Showing it rebuilds the
          // filter and reloads the list only when the filter changed.
          if (baseform.tabbedpane.getSelectedIndex() == 2)
            table_model.init(false);
        }
      });
    }

    // Reloading the accounts applies the box's state to every row, because addRows sets column_sel
    // from it.
    chk_vett.get("tabacc_allselect").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        tabacc_model.addRows();
      }
    });

    // Reloads the account list from the database; addRows keeps this button disabled while the
    // load runs.
    btn_vett.get("tabacc_aggiorna").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        tabacc_model.addRows();
      }
    });

    // Lets the box drive both the product table's selection and the filter mode that setta_filtri
    // uses.
    chk_vett.get("allselect").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setAllDocs(chk_vett.get("allselect").isSelected());
      }
    });

    btn_vett.get("btn_elabora").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        // The run needs all three rights, insert, modify and delete; lacking any one of them
        // blocks it.
        if (gl.inserimento == false || gl.modifica == false || gl.cancellazione == false)
        {
          Globs.mexbox(context, "Accesso Negato", "L'utente non è autorizzato ad eseguire questa operazione.", JOptionPane.WARNING_MESSAGE);
          return;
        }

        // At least one of the six data kinds must be ticked; otherwise focus moves to the article
        // checkbox and nothing runs.
        if (chk_vett.get("chk_send_art").isSelected() == false &&
            chk_vett.get("chk_send_img").isSelected() == false &&
            chk_vett.get("chk_send_cat").isSelected() == false &&
            chk_vett.get("chk_send_man").isSelected() == false &&
            chk_vett.get("chk_send_lis").isSelected() == false &&
            chk_vett.get("chk_send_gia").isSelected() == false)
        {
          Globs.mexbox(context, "Attenzione", "E' necessario selezionare almeno un dato da inviare a E-Commerce!", JOptionPane.WARNING_MESSAGE);
          chk_vett.get("chk_send_art").requestFocusInWindow();
          return;
        }

        // A multi-confirmation dialog must be accepted before anything is written.
        if (Popup_ConfMulti.showDialog(conn, gl.applic, null) == false)
          return;

        // Background worker for publishing or withdrawing. For each streamed product and each
        // ticked account, it updates the publish flag, records the product link in ecommerceacc
        // and, for type 0 accounts, sends the ticked data kinds through MyShopApi. It reports
        // through publish: typeoper "progress" sets the dialog text, "writelog_add" opens a log
        // row, and "writelog_set" sets the outcome of the newest row.
        class MyTask extends SwingWorker<Object, Object>
        {
          /**
           * Final result unless a return path overrides it; the cancel listener changes it to
           * RET_CANCEL.
           */
          private String ret = Globs.RET_OK;
          /**
           * Set by any per-account failure; done() then reports errors even when the returned
           * value is RET_OK.
           */
          private boolean err_chk = false;
          private String err_mex = Globs.DEF_STRING;
          /**
           * Separate connection used only for the streamed product query, closed in the finally
           * block. The per-row lookups and writes run on conn while that stream is open.
           */
          private Connection conn_query = null;
          /**
           * Thread running the product query, kept so that the cancel listener can interrupt it.
           */
          private Thread tq = null;
          private Statement st = null;
          /**
           * Cursor over the products, read by the main loop. Inside the per-account try, a local
           * rs of the same name hides this field, so lookups there do not move the product cursor.
           */
          private ResultSet rs = null;

          private MyHashMap progress = null;
          /**
           * The account settings and API client of the last type 0 account used. Both are kept
           * while consecutive accounts have the same code, and rebuilt when the code changes.
           */
          private MyShopApi myshop_api = null;
          private MyHashMap myshop_acc = null;

          /**
           * Runs on the event thread when the button is pressed: it opens the progress dialog and
           * empties the log before the worker starts.
           */
          public MyTask()
          {
            baseform.progress.init(0, 100, 0, true);
            baseform.progress.setmex(2, "Attendere prego...");

            tablog_model.delAllRow();
          }

          protected String doInBackground()
          {
            try
            {
              // A null connection ends the run with RET_ERROR before any listener is installed.
              conn_query = Globs.DB.connetti(Database.DBAZI, true);
              if (conn_query == null)
              {
                err_mex = "Errore connessione database!";
                return Globs.RET_ERROR;
              }

              st = conn_query.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
              st.setFetchSize(1); // MariaDB: 1 = streaming (Integer.MIN_VALUE is refused)

              // The progress dialog is shared with the list loader and the print worker, so their
              // cancel listeners are removed before this worker's listener is added.
              for (final ActionListener act : baseform.progress.btn_annulla.getActionListeners())
                baseform.progress.btn_annulla.removeActionListener(act);

              baseform.progress.btn_annulla.addActionListener(new ActionListener()
              {
                public void actionPerformed(ActionEvent e)
                {
                  // A second press after the cancel was confirmed does nothing.
                  if (baseform.progress.isCancel())
                    return;

                  Object opt[] = {"    Si    ", "    No    "};
                  int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
                  if (retmsg != 0)
                    return;

                  // The listener removes itself once the cancel is confirmed, so the question is
                  // not asked again.
                  baseform.progress.btn_annulla.removeActionListener(this);

                  baseform.progress.setCancel(true);
                  // Interrupts the query thread if it still runs; the loop itself stops at its
                  // next check of the cancel flag.
                  if (tq != null)
                    tq.interrupt();
                  ret = Globs.RET_CANCEL;
                }
              });

              // Rebuilds WHERE from the current form state on this worker thread. In selected-row
              // mode it reads the product table's selection.
              setta_filtri(null);

              // getOrderByCol may return an empty value; " ORDER BY " is added here in any case.
              String orderby = " ORDER BY " + getOrderByCol();
              String groupby = Globs.DEF_STRING;

              // tabiva is joined so that every product row carries tabiva_percaliq for the tax
              // step.
              final String query = "SELECT * FROM anapro LEFT JOIN tabiva ON tabiva_code = anapro_iva" + WHERE + groupby + orderby;

              progress = new MyHashMap();
              progress.put("typeoper", "progress");
              progress.put("message", "Esecuzione Query...");
              this.publish(progress);

              // The query runs on its own thread while this worker waits in join. The cancel flag
              // is checked as soon as join returns.
              tq = new Thread(new Runnable()
              {
                public void run()
                {
                  try
                  {
                    rs = st.executeQuery(query);
                  }
                  catch(SQLException e)
                  {
                    Globs.gest_errore(context, e, true, true);
                  }
                }
              });

              tq.start();
              tq.join();

              if (baseform.progress.isCancel())
                return Globs.RET_CANCEL;

              // rs stays null when executeQuery failed; gest_errore has already shown that error.
              if (rs == null)
                return Globs.RET_NODATA;

              // Reads one product at a time, and checks the cancel flag before each product.
              while (rs.next())
              {
                if (baseform.progress.isCancel())
                  return Globs.RET_CANCEL;

                MyHashMap rowpro = new MyHashMap();
                rowpro.putRowRS(rs, true);

                // Rows that convert to an empty map are skipped without a log row.
                if (rowpro == null || rowpro.isEmpty())
                  continue;

                // "code - description" labels the product in the progress text and in the log.
                String name_record = rowpro.getString("anapro_code") + " - " + rowpro.getString("anapro_descript");

                progress = new MyHashMap();
                progress.put("typeoper", "progress");
                progress.put("message", "Elaborazione articolo: " + name_record);
                this.publish(progress);

                // Every product goes to each ticked account in table order. Rows that are null,
                // empty or have column_sel false are skipped without a log row.
                for (int numacc = 0; numacc < tabacc_model.getRowCount(); numacc++)
                {
                  MyHashMap rowacc = tabacc_model.getRowAt(numacc);
                  if (rowacc == null || rowacc.isEmpty() || rowacc.getBoolean("column_sel") == false)
                    continue;

                  // Opens the log row for this product and account. Each later writelog_set
                  // overwrites that row's outcome until the next pair opens a new row.
                  progress = new MyHashMap();
                  progress.put("typeoper", "writelog_add");
                  progress.put("tablog_art", name_record);
                  progress.put("tablog_acc", rowacc.getString("ecommerceacc_descript"));
                  progress.put("tablog_esito", "Elaborazione in corso...");
                  this.publish(progress);

                  DatabaseActions tab = null;

                  // Index 1 of tipostampa withdraws and sets the flag to false; any other index
                  // publishes with true.
                  boolean flag_publish = true;
                  if (cmb_vett.get("tipostampa").getSelectedIndex() == 1)
                    flag_publish = false;
                  // The flag is written only when it differs from the stored value. rowpro is then
                  // updated, so for the second account the flag already matches and no second
                  // write is made.
                  if (rowpro.getBoolean("anapro_ecomm_abil").equals(flag_publish) == false)
                  {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, false, false, false);
                    tab.values.put("anapro_ecomm_abil", flag_publish);
                    tab.where.put("anapro_code", rowpro.getString("anapro_code"));
                    // A failed flag update marks the run as errored and moves to the next account,
                    // leaving its log row with the update error.
                    boolean err = tab.insert(Globs.DB_UPD);
                    if (err == false)
                    {
                      progress = new MyHashMap();
                      progress.put("typeoper", "writelog_set");
                      progress.put("tablog_esito", "Errore aggiornamento flag di pubblicazione su tabella articoli.");
                      this.publish(progress);
                      err_chk = true;

                      continue;
                    }
                    rowpro.put("anapro_ecomm_abil", flag_publish);
                  }

                  // Records the link of this product to this account in ecommerceacc, using the
                  // same three keys as values and as where. The result of insert(Globs.DB_ALL) is
                  // not checked.
                  tab = new DatabaseActions(context, conn, "ecommerceacc", gl.applic, false, false, false);
                  tab.values.put("ecommerceacc_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                  tab.values.put("ecommerceacc_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                  tab.values.put("ecommerceacc_codepro", rowpro.getString("anapro_code"));
                  tab.where.put("ecommerceacc_typeacc", tab.values.getInt("ecommerceacc_typeacc"));
                  tab.where.put("ecommerceacc_codeacc", tab.values.getString("ecommerceacc_codeacc"));
                  tab.where.put("ecommerceacc_codepro", tab.values.getString("ecommerceacc_codepro"));
                  tab.insert(Globs.DB_ALL);

                  // A row flagged disabled is logged as not published and the next account
                  // follows.
                  if (rowacc.getBoolean("ecommerceacc_disable"))
                  {
                    progress = new MyHashMap();
                    progress.put("typeoper", "writelog_set");
                    progress.put("tablog_esito", "Account disabilitato, prodotto non pubblicato.");
                    this.publish(progress);

                    continue;
                  }
                  else
                  {
                    // account type 0: MyShop
                    if (rowacc.getInt("ecommerceacc_typeacc").equals(0))
                    {
                      // Rebuilds the API client only when the account code changes. With two
                      // accounts A and B ticked, each product uses A then B, so the client is
                      // rebuilt at each switch.
                      if (myshop_acc == null || rowacc.getString("ecommerceacc_codeacc").equals(myshop_acc.getString("myshopacc_code")) == false)
                      {
                        myshop_acc = DatabaseActions.getMyHashMapFromRS(Myshopacc.findrecord(conn, rowacc.getString("ecommerceacc_codeacc")));
                        myshop_api = null;
                      }
                      // The client is created from myshop_acc, which is the myshopacc record for
                      // the current account code.
                      if (myshop_api == null)
                        myshop_api = new MyShopApi(myshop_acc);

                      // Any exception in this block, including the ones thrown for bad API
                      // replies, is written as the outcome of this account's log row. The
                      // remaining steps for this product and account are skipped, and the next
                      // account follows. Accounts of any type other than 0 skip this block and are
                      // logged as completed.
                      try
                      {
                        // ecommercecorr maps local codes to the ids on the e-commerce side
                        tab = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
                        // This tab keeps its where keys through the article step, so the tax
                        // lookup uses a separate tab_iva, and the product link insert or update
                        // below reuses this one.
                        tab.where.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                        tab.where.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                        tab.where.put("ecommercecorr_codetab", "anapro");
                        tab.where.put("ecommercecorr_codeint", rowpro.getString("anapro_code"));
                        // The local rs declared here hides the product cursor field until the end
                        // of the try. select() gives null when no link row exists; otherwise its
                        // current row is read directly.
                        ResultSet rs = tab.select();
                        if (rs != null)
                        {
                          // The external ids are stored as text and parsed with chartoint: the
                          // product id plus the variant, combination and combination-price ids
                          // from the first send.
                          rowpro.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
                          rowpro.put("id_varprod", Globs.chartoint(rs.getString("ecommercecorr_codealt_1")));
                          rowpro.put("id_varcomb", Globs.chartoint(rs.getString("ecommercecorr_codealt_2")));
                          rowpro.put("id_varpric", Globs.chartoint(rs.getString("ecommercecorr_codealt_3")));
                          rs.close();
                        }
                        else
                        {
                          // Without a link row, all four ids are Globs.DEF_INT, which the later
                          // steps read as not yet present on the e-commerce side.
                          rowpro.put("id", Globs.DEF_INT);
                          rowpro.put("id_varprod", Globs.DEF_INT);
                          rowpro.put("id_varcomb", Globs.DEF_INT);
                          rowpro.put("id_varpric", Globs.DEF_INT);
                        }

                        // Article step: sends the product and then creates or updates its link
                        // row.
                        if (chk_vett.get("chk_send_art").isSelected())
                        {
                          // rowpro is reused for every account, so a tax category left by the
                          // previous account is removed first.
                          rowpro.remove("TaxCategoryId");
                          DatabaseActions tab_iva = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
                          tab_iva.where.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                          tab_iva.where.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                          tab_iva.where.put("ecommercecorr_codetab", "tabiva");
                          tab_iva.where.put("ecommercecorr_codeint", rowpro.getString("anapro_iva"));
                          rs = tab_iva.select();
                          // When the VAT code has a link row, its external id is the tax category.
                          // The product counts as tax exempt only when its rate equals
                          // Globs.DEF_DOUBLE.
                          if (rs != null)
                          {
                            rowpro.put("TaxCategoryId", rs.getString("ecommercecorr_codeest"));
                            rowpro.put("IsTaxExempt", false);
                            if (rowpro.getDouble("tabiva_percaliq").equals(Globs.DEF_DOUBLE))
                              rowpro.put("IsTaxExempt", true);
                            rs.close();
                          }
                          else if (rowpro.getDouble("tabiva_percaliq").equals(Globs.DEF_DOUBLE) == false)
                          {
                            // With no VAT link and a non-default rate, the tax category is asked
                            // of the API by rate with a fixed country id, and the product is not
                            // exempt. With no link and the default rate, the product is sent as
                            // exempt with no category.
                            MyHashMap taxparams = new MyHashMap();
                            taxparams.put("taxRate", rowpro.getDouble("tabiva_percaliq"));
                            taxparams.put("countryId", "45");
                            taxparams = myshop_api.GetByTaxRate(taxparams);
                            if (taxparams != null && taxparams.isEmpty() == false)
                            {
                              if (taxparams.containsKey("taxCategoryId"))
                                rowpro.put("TaxCategoryId", taxparams.getInt("taxCategoryId"));
                            }
                            rowpro.put("IsTaxExempt", false);
                          }
                          else
                            rowpro.put("IsTaxExempt", true);

                          // 0 = new record, 1 = update of an existing one
                          int action = 0;
                          // A product id read from the link row makes this an update;
                          // Globs.DEF_INT makes it a first insert.
                          if (rowpro.getInt("id").equals(Globs.DEF_INT) == false)
                            action = 1;
                          // A reply without an id throws into the catch below. The returned id
                          // replaces the stored one, so the mapping calls in later steps use it.
                          MyHashMap values = myshop_api.postProduct(action, rowpro);
                          if (values == null || values.isEmpty() || values.containsKey("id") == false)
                            throw new Exception("Errore aggiornamento record prodotto su MyShop!");
                          rowpro.put("id", values.getInt("id"));

                          // A new product gets a link row holding its id and, from the reply, the
                          // ids of the first variant, its first combination and that combination's
                          // first price. The same ids go into rowpro, so the stock step in this
                          // pass can use id_varcomb.
                          if (action == 0)
                          {
                            tab.values.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                            tab.values.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                            tab.values.put("ecommercecorr_codetab", "anapro");
                            tab.values.put("ecommercecorr_codeint", rowpro.getString("anapro_code"));
                            tab.values.put("ecommercecorr_codeest", values.getString("id"));
                            tab.values.put("ecommercecorr_descript", rowpro.getString("anapro_descript"));
                            if (values.containsKey("productVariants") && values.getArrayList("productVariants").size() > 0)
                            {
                              MyHashMap varprod = (MyHashMap)values.getArrayList("productVariants").get(0);
                              if (varprod != null)
                              {
                                tab.values.put("ecommercecorr_codealt_1", varprod.getString("id"));
                                rowpro.put("id_varprod", varprod.getString("id"));
                                if (varprod.containsKey("productVariantAttributeCombinations") && varprod.getArrayList("productVariantAttributeCombinations").size() > 0)
                                {
                                  MyHashMap varcomb = (MyHashMap)varprod.getArrayList("productVariantAttributeCombinations").get(0);
                                  if (varcomb != null)
                                  {
                                    tab.values.put("ecommercecorr_codealt_2", varcomb.getString("id"));
                                    rowpro.put("id_varcomb", varcomb.getString("id"));
                                    if (varcomb.containsKey("productVariantAttributeCombinationPrices") && varcomb.getArrayList("productVariantAttributeCombinationPrices").size() > 0)
                                    {
                                      MyHashMap varpric = (MyHashMap)varcomb.getArrayList("productVariantAttributeCombinationPrices").get(0);
                                      if (varpric != null)
                                      {
                                        tab.values.put("ecommercecorr_codealt_3", varpric.getString("id"));
                                        rowpro.put("id_varpric", varpric.getString("id"));
                                      }
                                    }
                                  }
                                }
                              }
                            }
                            // Insert time of the new link row, as a database-format date and time.
                            tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                            // A failed insert throws, so the account is logged with the
                            // correlation error even though the product has already been sent.
                            boolean err = tab.insert(Globs.DB_INS);
                            if (err == false)
                              throw new Exception("Errore inserimento record articolo su tabella correlazione!");
                          }
                          else if (action == 1)
                          {
                            // On update, only the update time is set; the row is located by the
                            // where keys from the lookup.
                            tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                            boolean err = tab.update();
                            if (err == false)
                              throw new Exception("Errore aggiornamento record articolo su tabella correlazione!");
                          }

                          // For a withdrawn product, once its article data has been sent, the
                          // account is logged as completed and images, categories, brand, prices
                          // and stock are skipped. This shortcut exists only inside the article
                          // step; with that step unticked, a withdrawal runs the later steps too.
                          if (rowpro.getBoolean("anapro_ecomm_abil") == false)
                          {
                            progress = new MyHashMap();
                            progress.put("typeoper", "writelog_set");
                            progress.put("tablog_esito", "Elaborazione completata correttamente.");
                            this.publish(progress);

                            continue;
                          }
                        }

                        // Image step. Each of the ten image slots of the product's imgpro record
                        // has its own link row.
                        if (chk_vett.get("chk_send_img").isSelected())
                        {
                          // A product without an imgpro record sends no images.
                          ResultSet imgpro = Imgpro.findrecord(conn, rowpro.getString("anapro_code"));
                          if (imgpro != null)
                          {
                            // Slots without data, or with zero-length data, are skipped. A slot's
                            // link key is the product code, a dash and the slot number: product
                            // A10, slot 3, uses "A10-3".
                            for (int numimg = 1; numimg <= 10; numimg++)
                            {
                              String coldata = "imgpro_image_" + numimg;
                              String colname = "imgpro_imagename_" + numimg;
                              if (imgpro.getBytes(coldata) == null || imgpro.getBytes(coldata).length <= 0)
                                continue;

                              tab = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
                              tab.where.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                              tab.where.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                              tab.where.put("ecommercecorr_codetab", "imgpro");
                              tab.where.put("ecommercecorr_codeint", rowpro.getString("anapro_code") + "-" + numimg);
                              rs = tab.select();
                              // An image that already has a link row is sent with postPictures(1)
                              // and its stored id, and the reply must carry an id.
                              if (rs != null)
                              {
                                MyHashMap params = new MyHashMap();
                                params.put("id", rs.getString("ecommercecorr_codeest"));
                                params.put(coldata, imgpro.getBytes(coldata));
                                if (Globs.checkNullEmpty(imgpro.getString(colname)) == false)
                                  params.put(colname, imgpro.getString(colname));

                                MyHashMap values = myshop_api.postPictures(1, params);
                                if (values == null || values.isEmpty() || values.containsKey("id") == false)
                                  throw new Exception("Errore aggiornamento immagine " + numimg + " articolo su E-Commerce!");

                                rs.close();
                              }
                              else
                              {
                                // A new image is sent with postPictures(0) and the product id.
                                // Each id in the reply's "data" list gets a link row with the same
                                // slot key.
                                MyHashMap params = new MyHashMap();
                                params.put("id", rowpro.getString("id"));
                                params.put(coldata, imgpro.getBytes(coldata));
                                if (Globs.checkNullEmpty(imgpro.getString(colname)) == false)
                                  params.put(colname, imgpro.getString(colname));

                                MyHashMap values = myshop_api.postPictures(0, params);
                                // For a new image, an empty reply is not treated as an error:
                                // nothing is stored and the next slot follows.
                                if (values != null && values.isEmpty() == false)
                                {
                                  if (values.containsKey("data") && values.getArrayList("data") != null)
                                  {
                                    ArrayList<MyHashMap> vett_id = (ArrayList<MyHashMap>)values.getArrayList("data");
                                    for (int x = 0; x < vett_id.size(); x++)
                                    {
                                      tab = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
                                      tab.values.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                                      tab.values.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                                      tab.values.put("ecommercecorr_codetab", "imgpro");
                                      tab.values.put("ecommercecorr_codeint", rowpro.getString("anapro_code") + "-" + numimg);
                                      tab.values.put("ecommercecorr_codeest", vett_id.get(x).getString("id"));
                                      tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                                      boolean err = tab.insert(Globs.DB_INS);
                                      if (err == false)
                                        throw new Exception("Errore inserimento record immagine " + numimg + " articolo su tabella correlazione!");
                                    }
                                  }
                                }
                              }
                            }
                            imgpro.close();
                          }
                        }

                        // Category step. Slots 1 to 3 are handled in order; an empty slot, or a
                        // code not found in catprod, is skipped.
                        if (chk_vett.get("chk_send_cat").isSelected())
                        {
                          if (rowpro.getString("anapro_categ_1").isEmpty() == false ||
                              rowpro.getString("anapro_categ_2").isEmpty() == false ||
                              rowpro.getString("anapro_categ_3").isEmpty() == false)
                          {
                            for (int ncat = 1; ncat <= 3; ncat++)
                            {
                              String colcat = "anapro_categ_" + ncat;
                              if (rowpro.getString(colcat).isEmpty())
                                continue;

                              MyHashMap rowcat = DatabaseActions.getMyHashMapFromRS(Catprod.findrecord(conn, rowpro.getString(colcat)));
                              if (rowcat == null)
                                continue;

                              tab = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
                              tab.where.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                              tab.where.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                              tab.where.put("ecommercecorr_codetab", "catprod");
                              tab.where.put("ecommercecorr_codeint", rowpro.getString(colcat));
                              rs = tab.select();
                              if (rs != null)
                              {
                                // A linked category gets its external id. Without a link row,
                                // rowcat keeps whatever id the catprod record provides, and the
                                // test below decides the action.
                                rowcat.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
                                rs.close();
                              }

                              // Action 1 only when the id differs from Globs.DEF_INT; otherwise
                              // the category is created on the e-commerce side.
                              int action = 0;
                              if (rowcat.getInt("id").equals(Globs.DEF_INT) == false)
                                action = 1;

                              MyHashMap values = myshop_api.postCategory(action, rowcat);
                              if (values == null || values.isEmpty() || values.containsKey("id") == false)
                                throw new Exception("Errore aggiornamento record categoria " + ncat + " su tabella MyShop!");

                              // The category is mapped to the product only when the product id is
                              // known, either from the link row or from this pass's article step.
                              // With the article step unticked and no link row, the category is
                              // sent but not mapped.
                              if (rowpro.getInt("id").equals(Globs.DEF_INT) == false)
                              {
                                MyHashMap params = new MyHashMap();
                                params.put("productId", rowpro.getInt("id"));
                                params.put("categoryId", values.getInt("id"));

                                myshop_api.SetProductCategoryMapping(params);
                              }

                              // A new category gets a link row keyed by its catprod code, so it is
                              // updated rather than created when it is sent again for another
                              // product.
                              if (action == 0)
                              {
                                tab.values.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                                tab.values.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                                tab.values.put("ecommercecorr_codetab", "catprod");
                                tab.values.put("ecommercecorr_codeint", rowpro.getString(colcat));
                                tab.values.put("ecommercecorr_codeest", values.getString("id"));
                                tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                                boolean err = tab.insert(Globs.DB_INS);
                                if (err == false)
                                  throw new Exception("Errore inserimento record categoria " + ncat + " su tabella correlazione!");
                              }
                              else if (action == 1)
                              {
                                tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                                boolean err = tab.update();
                                if (err == false)
                                  throw new Exception("Errore aggiornamento record categoria " + ncat + " su tabella correlazione!");
                              }
                            }
                          }
                        }

                        // Brand step, following the same lookup, send, map and link pattern as
                        // categories, for the single anapro_marca code.
                        if (chk_vett.get("chk_send_man").isSelected())
                        {
                          // Products without a brand code skip this step, as do codes not found in
                          // Tabmarca.
                          if (rowpro.getString("anapro_marca").isEmpty() == false)
                          {
                            MyHashMap rowmarca = DatabaseActions.getMyHashMapFromRS(Tabmarca.findrecord(conn, rowpro.getString("anapro_marca")));
                            if (rowmarca != null)
                            {
                              tab = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
                              tab.where.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                              tab.where.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                              tab.where.put("ecommercecorr_codetab", "tabmarca");
                              tab.where.put("ecommercecorr_codeint", rowpro.getString("anapro_marca"));
                              rs = tab.select();
                              if (rs != null)
                              {
                                rowmarca.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
                                rs.close();
                              }

                              // Action 1 when the brand's link row gave an id other than
                              // Globs.DEF_INT.
                              int action = 0;
                              if (rowmarca.getInt("id").equals(Globs.DEF_INT) == false)
                                action = 1;

                              MyHashMap values = myshop_api.postManufacturer(action, rowmarca);
                              if (values == null || values.isEmpty() || values.containsKey("id") == false)
                                throw new Exception("Errore aggiornamento produttore (marca) su MyShop!");

                              // The manufacturer is mapped to the product only when the product id
                              // is known.
                              if (rowpro.getInt("id").equals(Globs.DEF_INT) == false)
                              {
                                MyHashMap params = new MyHashMap();
                                params.put("productId", rowpro.getInt("id"));
                                params.put("manufacturerId", values.getInt("id"));

                                myshop_api.SetProductManufacturerMapping(params);
                              }

                              if (action == 0)
                              {
                                tab.values.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                                tab.values.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                                tab.values.put("ecommercecorr_codetab", "tabmarca");
                                tab.values.put("ecommercecorr_codeint", rowpro.getString("anapro_marca"));
                                tab.values.put("ecommercecorr_codeest", values.getString("id"));
                                tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                                boolean err = tab.insert(Globs.DB_INS);
                                if (err == false)
                                  throw new Exception("Errore inserimento record produttore (marca) su tabella correlazione!");
                              }
                              else if (action == 1)
                              {
                                tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                                boolean err = tab.update();
                                if (err == false)
                                  throw new Exception("Errore aggiornamento record produttore (marca) su tabella correlazione!");
                              }
                            }
                          }
                        }

                        // Price list step.
                        if (chk_vett.get("chk_send_lis").isSelected())
                        {
                          // Runs only when the account names a price list in myshopacc_codelis.
                          if (Globs.checkNullEmpty(myshop_acc.getString("myshopacc_codelis")) == false)
                          {
                            // Today's date, in database format, selects the price in force.
                            String curdate = Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false);

                            Gest_Listin gestlis = new Gest_Listin(conn, 0);
                            // Gest_Listin returns this product's entry in that price list at
                            // today's date; a null result skips the step.
                            MyHashMap listin = gestlis.getValues(myshop_acc.getString("myshopacc_codelis"), curdate, 0, null, rowpro.getString("anapro_code"), null, Globs.DEF_STRING, Globs.DEF_STRING, 1.00d, null, null);
                            if (listin != null)
                            {
                              tab = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
                              tab.where.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                              tab.where.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                              tab.where.put("ecommercecorr_codetab", "listin");
                              // The price list link is keyed by listin_code, so each list is
                              // created once per account and updated for later products.
                              tab.where.put("ecommercecorr_codeint", listin.getString("listin_code"));
                              rs = tab.select();
                              if (rs != null)
                              {
                                listin.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
                                rs.close();
                              }

                              // Action 1 when the list's link row gave an id other than
                              // Globs.DEF_INT.
                              int action = 0;
                              if (listin.getInt("id").equals(Globs.DEF_INT) == false)
                                action = 1;

                              MyHashMap values = myshop_api.postPriceList(action, listin);
                              if (values == null || values.isEmpty() || values.containsKey("id") == false)
                                throw new Exception("Errore aggiornamento record listino su MyShop!");

                              if (rowpro.getInt("id").equals(Globs.DEF_INT) == false)
                              {
                                MyHashMap params = new MyHashMap();
                                params.put("productId", rowpro.getInt("id"));
                                params.put("priceListId", values.getInt("id"));
                                // Sends listin_prezatt as the price. isNetPrice is "true" unless
                                // listin_lordiva is set; a list priced gross of VAT sends "false".
                                params.put("newPrice", listin.getDouble("listin_prezatt"));
                                params.put("isNetPrice", "true");
                                if (listin.getBoolean("listin_lordiva"))
                                  params.put("isNetPrice", "false");
                                params.put("countryId", "45");

                                // A false return from CreateProductPrice throws, and the account
                                // is logged with the price error.
                                boolean errprice = myshop_api.CreateProductPrice(params);
                                if (errprice == false)
                                  throw new Exception("Errore associazione prezzo su listino MyShop!");
                              }

                              if (action == 0)
                              {
                                tab.values.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                                tab.values.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                                tab.values.put("ecommercecorr_codetab", "listin");
                                tab.values.put("ecommercecorr_codeint", listin.getString("listin_code"));
                                tab.values.put("ecommercecorr_codeest", values.getString("id"));
                                tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                                boolean err = tab.insert(Globs.DB_INS);
                                if (err == false)
                                  throw new Exception("Errore inserimento record listino su tabella correlazione!");
                              }
                              else if (action == 1)
                              {
                                tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                                boolean err = tab.update();
                                if (err == false)
                                  throw new Exception("Errore aggiornamento record listino su tabella correlazione!");
                              }
                            }
                          }
                        }

                        // Stock step.
                        if (chk_vett.get("chk_send_gia").isSelected())
                        {
                          // Stock is sent only when the product's combination id is known, either
                          // from the link row or from this pass's article step.
                          if (rowpro.getInt("id_varcomb").equals(Globs.DEF_INT) == false)
                          {
                            // Parameters are added in the order their placeholders appear in
                            // query_gia: the two JOIN placeholders (account type as text, then
                            // account code) come before the WHERE ones.
                            List<String> params_gia = new ArrayList<String>();
                            params_gia.add(String.valueOf(rowacc.getInt("ecommerceacc_typeacc")));
                            params_gia.add(rowacc.getString("ecommerceacc_codeacc"));

                            String where_gia = " WHERE giacen_codepro = ?";
                            params_gia.add(rowpro.getString("anapro_code"));
                            // An account with a fixed depot sends only that depot. Otherwise the
                            // depot range on the general tab bounds the depots; with both ends
                            // empty, every depot of the product qualifies. The depot fields are
                            // read here from the worker thread.
                            if (myshop_acc.getString("myshopacc_codedep").isEmpty() == false)
                            {
                              where_gia = where_gia.concat(" AND giacen_codedep = ?");
                              params_gia.add(myshop_acc.getString("myshopacc_codedep"));
                            }
                            else
                            {
                              if (txt_vett.get("codedep_iniz").getText().isEmpty() == false)
                              {
                                where_gia = where_gia.concat(" AND giacen_codedep >= ?");
                                params_gia.add(txt_vett.get("codedep_iniz").getText());
                              }
                              if (txt_vett.get("codedep_fine").getText().isEmpty() == false)
                              {
                                where_gia = where_gia.concat(" AND giacen_codedep <= ?");
                                params_gia.add(txt_vett.get("codedep_fine").getText());
                              }
                            }
                            // Keeps only depots that have a link row for this account, so unlinked
                            // depots are not sent.
                            where_gia = where_gia.concat(" AND ecommercecorr_codeest IS NOT NULL");

                            // Each giacen row is joined to its depot and to that depot's link row
                            // for this account; ecommercecorr_codeest supplies the depotId.
                            String query_gia = "SELECT * FROM giacen LEFT JOIN tabdepos ON tabdepos_code = giacen_codedep" +
                                               " LEFT JOIN ecommercecorr ON ecommercecorr_typeacc = ?" +
                                                                      " AND " + "ecommercecorr_codeacc" + " = ?" +
                                                                      " AND " + "ecommercecorr_codetab" + " = '" + "tabdepos" + "'" +
                                                                      " AND " + "ecommercecorr_codeint" + " = " + "tabdepos_code" +
                                               where_gia;

                            // Prepared on conn, and closed in the finally block even when a stock
                            // call throws.
                            PreparedStatement ps_gia = conn.prepareStatement(query_gia);
                            try
                            {
                              for (int np = 0; np < params_gia.size(); np++)
                                ps_gia.setString(np + 1, params_gia.get(np));

                              ResultSet rs_gia = ps_gia.executeQuery();
                              while (rs_gia.next())
                              {
                                MyHashMap params = new MyHashMap();
                                params.put("id_varcomb", rowpro.getInt("id_varcomb"));
                                params.put("depotId", rs_gia.getString("ecommercecorr_codeest"));
                                // The stock sent is the on-hand quantity minus the
                                // customer-committed quantity, rounded to two decimals: 12.5 on
                                // hand with 3 committed sends 9.5.
                                params.put("stock", Globs.DoubleRound(rs_gia.getDouble("giacen_giacatt") - rs_gia.getDouble("giacen_qtaimpcli"), 2));

                                // The first depot whose revision fails throws, naming that depot;
                                // depots after it are not sent for this account.
                                boolean ret_stock = myshop_api.SetProductStockRevision(params);
                                if (ret_stock == false)
                                  throw new Exception("Errore aggiornamento giacenza su MyShop! Deposito: " + rs_gia.getString("giacen_codedep"));
                              }
                              rs_gia.close();
                            }
                            finally
                            {
                              ps_gia.close();
                            }
                          }
                        }
                      }
                      catch(Exception e)
                      {
                        // Shows the error without stopping the worker, marks the run as errored
                        // and writes the message as this account's outcome.
                        Globs.gest_errore(context, e, true, false);

                        err_chk = true;
                        err_mex = e.getMessage();

                        progress = new MyHashMap();
                        progress.put("typeoper", "writelog_set");
                        progress.put("tablog_esito", err_mex);
                        this.publish(progress);

                        continue;
                      }
                    }

                    // Reached when no step was skipped through continue, including accounts of any
                    // type other than 0.
                    progress = new MyHashMap();
                    progress.put("typeoper", "writelog_set");
                    progress.put("tablog_esito", "Elaborazione completata correttamente.");
                    this.publish(progress);
                  }
                }
              }
            }
            catch(Exception e)
            {
              // A failure outside the per-account block, such as a read error on the product
              // cursor, ends the run with RET_ERROR.
              Globs.gest_errore(context, e, true, true);

              return Globs.RET_ERROR;
            }
            finally
            {
              // Closes the product cursor and statement, then releases the query connection, for
              // every return path.
              try
              {
                if (rs != null)
                  rs.close();
                if (st != null)
                  st.close();

                // If closing fails, this return replaces whatever value the try returned.
                Globs.DB.disconnetti(conn_query, false);
              }
              catch(SQLException e)
              {
                Globs.gest_errore(context, e, true, true);

                return Globs.RET_ERROR;
              }
            }

            return ret;
          }

          /**
           * Runs on the event thread once the worker ends: it closes the progress dialog and shows
           * one summary message.
           */
          protected void done()
          {
            baseform.progress.finish();

            try
            {
              String ret = (String)get();

              // err_chk takes precedence, so a run with any account error reports errors even if
              // it was later cancelled. RET_NODATA matches none of the branches, so an empty
              // result closes with no message.
              if (err_chk || ret.equals(Globs.RET_ERROR))
                Globs.mexbox(context, "Attenzione", "Elaborazione terminata con errori, si prega di controllare il LOG!", JOptionPane.ERROR_MESSAGE);
              else if (ret.equals(Globs.RET_OK))
                Globs.mexbox(context, "Informazione", "Elaborazione terminata correttamente!", JOptionPane.INFORMATION_MESSAGE);
              else if (ret.equals(Globs.RET_CANCEL))
                Globs.mexbox(context, "Attenzione", "Elaborazione interrotta dall'utente!", JOptionPane.WARNING_MESSAGE);
            }
            catch(ExecutionException e)
            {
              Globs.gest_errore(context, e, true, false);
            }
            catch(CancellationException e)
            {
              Globs.gest_errore(context, e, true, false);
            }
            catch(InterruptedException e)
            {
              Globs.gest_errore(context, e, true, false);
            }
          }

          /**
           * Runs on the event thread with batches of published maps, applied in publish order, so
           * a writelog_set always follows the writelog_add of its own row.
           */
          protected void process(List<Object> messages)
          {
            // Does nothing if the progress dialog is gone or no batch was given.
            if (baseform.progress == null)
              return;

            if (messages == null)
              return;

            try
            {
              MyHashMap progress = null;
              for (int num = 0; num < messages.size(); num++)
              {
                progress = (MyHashMap)messages.get(num);
                if (progress == null || progress.isEmpty())
                  continue;

                // "progress" updates the dialog's first message line, "writelog_add" appends a log
                // row, and "writelog_set" changes the outcome of the last row.
                if (progress.getString("typeoper").equals("progress"))
                {
                  baseform.progress.setmex(1, progress.getString("message"));
                }
                else if (progress.getString("typeoper").equals("writelog_add"))
                {
                  tablog_model.addRow(progress);
                  // Selects the outcome cell of the new row so that the log scrolls to it.
                  tablog_model.setSelectedCell(tablog_model.getRowCount() - 1, tablog_model.getColIndex("tablog_esito"), false);
                }
                else if (progress.getString("typeoper").equals("writelog_set"))
                {
                  // Always targets the last row, which is the one opened by the latest
                  // writelog_add.
                  tablog_model.setValueAt(progress.getString("tablog_esito"), tablog_model.getRowCount() - 1, tablog_model.getColIndex("tablog_esito"));
                  tablog_model.setSelectedCell(tablog_model.getRowCount() - 1, tablog_model.getColIndex("tablog_esito"), false);
                }
              }
            }
            catch(Exception e)
            {
              Globs.gest_errore(context, e, true, false);
            }
          }
        }

        // Built on the event thread, because its constructor touches the progress dialog and the
        // log table.
        final MyTask taskprint = new MyTask();
        // execute() is deferred to a later event, after this listener returns.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            taskprint.execute();
          }
        });
      }
    });

    // Each lookup button is bound to its field, to the field at the other end of its range, to 0
    // for a start field or 1 for an end field, and to its description label.
    Tabdepos.btnrecord_obj(conn, gl.applic, btn_vett.get("codedep_iniz"), txt_vett.get("codedep_iniz"), txt_vett.get("codedep_fine"), 0, lbl_codedep_iniz_des);
    Tabdepos.btnrecord_obj(conn, gl.applic, btn_vett.get("codedep_fine"), txt_vett.get("codedep_fine"), txt_vett.get("codedep_iniz"), 1, lbl_codedep_fine_des);
    Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get("codepro_iniz"), txt_vett.get("codepro_iniz"), txt_vett.get("codepro_fine"), 0, lbl_codepro_iniz_des);
    Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get("codepro_fine"), txt_vett.get("codepro_fine"), txt_vett.get("codepro_iniz"), 1, lbl_codepro_fine_des);

    // Opens the product list by description; when the end description is filled, the list is
    // limited to descriptions up to it. Choosing a product fills the start description.
    btn_vett.get("descpro_iniz").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        txt_vett.get("descpro_iniz").requestFocusInWindow();

        ListParams lp = new ListParams("anapro");
        // Quotes are doubled so that a description such as "Dell'Acqua" stays inside the SQL
        // literal.
        if (txt_vett.get("descpro_fine").isVisible() && txt_vett.get("descpro_fine").getText().isEmpty() == false)
          lp.WHERE = " @AND anapro_descript <= " + "'" + txt_vett.get("descpro_fine").getText().replace("'", "''") + "'";
        lp.LISTNAME = "descpro_iniz";
        lp.ORDERBY = " ORDER BY anapro_descript";

        HashMap<String , String> valoresel = Anapro.lista(conn ,gl.applic, "Lista", null, lp);

        // An empty map means nothing was chosen, and the field keeps its text.
        if (valoresel.size() != 0)
          txt_vett.get("descpro_iniz").setText(valoresel.get("anapro_descript"));
      }
    });

    // Mirror of the start button: the list is limited to descriptions from the start value on, and
    // a choice fills the end description.
    btn_vett.get("descpro_fine").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        txt_vett.get("descpro_fine").requestFocusInWindow();

        ListParams lp = new ListParams("anapro");
        if (txt_vett.get("descpro_iniz").isVisible() && txt_vett.get("descpro_iniz").getText().isEmpty() == false)
          lp.WHERE = " @AND anapro_descript >= " + "'" + txt_vett.get("descpro_iniz").getText().replace("'", "''") + "'";
        lp.LISTNAME = "descpro_fine";
        lp.ORDERBY = " ORDER BY anapro_descript";

        HashMap<String , String> valoresel = Anapro.lista(conn ,gl.applic, "Lista", null, lp);

        if (valoresel.size() != 0)
          txt_vett.get("descpro_fine").setText(valoresel.get("anapro_descript"));
      }
    });

    // The three category pairs use the same catprod lookup, each tied to its own fields and
    // labels.
    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("catpro_1_iniz"), txt_vett.get("catpro_1_iniz"), txt_vett.get("catpro_1_fine"), 0, lbl_catpro_1_iniz_des);
    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("catpro_1_fine"), txt_vett.get("catpro_1_fine"), txt_vett.get("catpro_1_iniz"), 1, lbl_catpro_1_fine_des);

    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("catpro_2_iniz"), txt_vett.get("catpro_2_iniz"), txt_vett.get("catpro_2_fine"), 0, lbl_catpro_2_iniz_des);
    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("catpro_2_fine"), txt_vett.get("catpro_2_fine"), txt_vett.get("catpro_2_iniz"), 1, lbl_catpro_2_fine_des);

    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("catpro_3_iniz"), txt_vett.get("catpro_3_iniz"), txt_vett.get("catpro_3_fine"), 0, lbl_catpro_3_iniz_des);
    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("catpro_3_fine"), txt_vett.get("catpro_3_fine"), txt_vett.get("catpro_3_iniz"), 1, lbl_catpro_3_fine_des);

    Grpprod.btnrecord_obj(conn, gl.applic, btn_vett.get("gruppo_pro_iniz"), txt_vett.get("gruppo_pro_iniz"), txt_vett.get("gruppo_pro_fine"), 0, lbl_gruppo_pro_iniz_des);
    Grpprod.btnrecord_obj(conn, gl.applic, btn_vett.get("gruppo_pro_fine"), txt_vett.get("gruppo_pro_fine"), txt_vett.get("gruppo_pro_iniz"), 1, lbl_gruppo_pro_fine_des);

    Clifor.btnrecord_obj(conn, gl.applic, btn_vett.get("fornabit_1_iniz"), Clifor.TYPE_FOR, txt_vett.get("fornabit_1_iniz"), txt_vett.get("fornabit_1_fine"), 0, lbl_fornabit_1_iniz_des);
    Clifor.btnrecord_obj(conn, gl.applic, btn_vett.get("fornabit_1_fine"), Clifor.TYPE_FOR, txt_vett.get("fornabit_1_fine"), txt_vett.get("fornabit_1_iniz"), 1, lbl_fornabit_1_fine_des);

    Clifor.btnrecord_obj(conn, gl.applic, btn_vett.get("fornabit_2_iniz"), Clifor.TYPE_FOR, txt_vett.get("fornabit_2_iniz"), txt_vett.get("fornabit_2_fine"), 0, lbl_fornabit_2_iniz_des);
    Clifor.btnrecord_obj(conn, gl.applic, btn_vett.get("fornabit_2_fine"), Clifor.TYPE_FOR, txt_vett.get("fornabit_2_fine"), txt_vett.get("fornabit_2_iniz"), 1, lbl_fornabit_2_fine_des);

    // Discount and commission buttons take a leading 1, a key column and no paired field, so the
    // start and end buttons are bound separately.
    Tabscon.btnrecord_obj(conn, gl.applic, 1, btn_vett.get("sconto_pro_iniz"), null, "tabscon_codepro", null, txt_vett.get("sconto_pro_iniz"), lbl_sconto_pro_iniz_des);
    Tabscon.btnrecord_obj(conn, gl.applic, 1, btn_vett.get("sconto_pro_fine"), null, "tabscon_codepro", null, txt_vett.get("sconto_pro_fine"), lbl_sconto_pro_fine_des);

    Tabprovv.btnrecord_obj(conn, gl.applic, 1, btn_vett.get("provv_pro_iniz"), null, "tabprovv_codepro", null, txt_vett.get("provv_pro_iniz"), lbl_provv_pro_iniz_des);
    Tabprovv.btnrecord_obj(conn, gl.applic, 1, btn_vett.get("provv_pro_fine"), null, "tabprovv_codepro", null, txt_vett.get("provv_pro_fine"), lbl_provv_pro_fine_des);

    Tabiva.btnrecord_obj(conn, gl.applic, btn_vett.get("codiva_pro_iniz"), txt_vett.get("codiva_pro_iniz"), txt_vett.get("codiva_pro_fine"), 0, lbl_codiva_pro_iniz_des);
    Tabiva.btnrecord_obj(conn, gl.applic, btn_vett.get("codiva_pro_fine"), txt_vett.get("codiva_pro_fine"), txt_vett.get("codiva_pro_iniz"), 1, lbl_codiva_pro_fine_des);

    // Single-value fields pass null as their paired field, with 0 as their role.
    Tabmarca.btnrecord_obj(conn, gl.applic, btn_vett.get("marca_pro_iniz"), txt_vett.get("marca_pro_iniz"), null, 0, lbl_marca_pro_iniz_des);
    Tabmodello.btnrecord_obj(conn, gl.applic, btn_vett.get("modello_pro_iniz"), txt_vett.get("modello_pro_iniz"), null, 0, lbl_modello_pro_iniz_des);

    Taggrp.btnrecord_obj(conn, gl.applic, btn_vett.get("taglia_pro_iniz"), txt_vett.get("taglia_pro_iniz"), null, 0, lbl_taglia_pro_iniz_des);
    Colgrp.btnrecord_obj(conn, gl.applic, btn_vett.get("colore_pro_iniz"), txt_vett.get("colore_pro_iniz"), null, 0, lbl_colore_pro_iniz_des);

    // Each filter field is passed with its lookup button and the toolbar's external-program
    // button, which TBListener handles.
    Globs.gest_event(txt_vett.get("codedep_iniz"), btn_vett.get("codedep_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("codedep_fine"), btn_vett.get("codedep_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("codepro_iniz"), btn_vett.get("codepro_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("codepro_fine"), btn_vett.get("codepro_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("catpro_1_iniz"), btn_vett.get("catpro_1_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("catpro_1_fine"), btn_vett.get("catpro_1_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("catpro_2_iniz"), btn_vett.get("catpro_2_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("catpro_2_fine"), btn_vett.get("catpro_2_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("catpro_3_iniz"), btn_vett.get("catpro_3_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("catpro_3_fine"), btn_vett.get("catpro_3_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("gruppo_pro_iniz"), btn_vett.get("gruppo_pro_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("gruppo_pro_fine"), btn_vett.get("gruppo_pro_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("fornabit_1_iniz"), btn_vett.get("fornabit_1_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("fornabit_1_fine"), btn_vett.get("fornabit_1_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("fornabit_2_iniz"), btn_vett.get("fornabit_2_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("fornabit_2_fine"), btn_vett.get("fornabit_2_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("sconto_pro_iniz"), btn_vett.get("sconto_pro_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("sconto_pro_fine"), btn_vett.get("sconto_pro_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("provv_pro_iniz"), btn_vett.get("provv_pro_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("provv_pro_fine"), btn_vett.get("provv_pro_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("codiva_pro_iniz"), btn_vett.get("codiva_pro_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("codiva_pro_fine"), btn_vett.get("codiva_pro_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("marca_pro_iniz"), btn_vett.get("marca_pro_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("modello_pro_iniz"), btn_vett.get("modello_pro_iniz"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("taglia_pro_iniz"), btn_vett.get("taglia_pro_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("colore_pro_iniz"), btn_vett.get("colore_pro_iniz"), baseform.getToolBar().btntb_progext);
  }

	/**
	 * Exports the filtered products with the layout chosen in the toolbar. It stops early if
	 * settaGenerali or settaFile refuse; otherwise it returns true at once while a worker does the
	 * export, and export.end_doc in done() reports the outcome.
	 */
	@Override
	public Boolean stampa(String destin) {

		if (!checkDati()) {
			return false;
		}

		// A fresh exporter for each call; the worker and its done() read it through the field.
		this.export = new Print_Export(null, context, gl);
		
		if (!export.settaGenerali(baseform.getToolBar().coordi_code,gl.applic, destin)) {
			return false;
		}

		if (!export.settaFile()) {
			return false;
		}

		// Opens the shared progress dialog before the worker is built.
		baseform.progress.init(0, 100, 0, true);

		// Export worker. It rebuilds WHERE, runs the layout query, loads the layout record sets
		// and writes the header, one block per data row, the trailing sections and the footer.
		class MyTask extends SwingWorker<Object, Object> {

			private String coordi_code;
			private String coordi_appl;
			private Connection conn_giacuff;
			private ResultSet coordi_ff;
			private ResultSet coordi_ct;
			private ResultSet coordi_cc;
			private ResultSet coordi_cr;
			private ResultSet coordi_cf;

			/**
			 * Values looked up by name in setta_dati for type 2 parameters that no label answers.
			 */
			private MyHashMap CT_VALUES;
			private MyHashMap CC_VALUES;
			private MyHashMap CR_VALUES;
			private MyHashMap CF_VALUES;

			private Statement st = null;
			private String query = Globs.DEF_STRING;
			private String ret = Globs.RET_OK;
			private ArrayList<String> fixcols = null;
			
			MyTask() {
				this.coordi_code = baseform.getToolBar().coordi_code;
				this.coordi_appl = gl.applic;
				// Separate connection for the export query; it is released in the finally block.
				this.conn_giacuff = Globs.DB.connetti(Database.DBAZI, true);
				this.coordi_ff = null;
				this.coordi_ct = null;
				this.coordi_cc = null;
				this.coordi_cr = null;
				this.coordi_cf = null;
				this.CT_VALUES = new MyHashMap();
				this.CC_VALUES = new MyHashMap();
				this.CR_VALUES = new MyHashMap();
				this.CF_VALUES = new MyHashMap();
			}

			@Override
			protected String doInBackground() {

				try {

					// Rebuilds WHERE on this worker thread from the current form state.
					setta_filtri(null);
				
				// Forward-only and read-only, so rows stream in; the loop below moves only
				// forward.
				st = conn_giacuff.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				st.setFetchSize(1); // MariaDB: 1 = streaming (Integer.MIN_VALUE is refused)

					// The dialog is shared, so the listeners of earlier runs are removed before
					// this worker adds its own.
					for (ActionListener act : baseform.progress.btn_annulla.getActionListeners()) {
						baseform.progress.btn_annulla.removeActionListener(act);
					}

					// After a confirmed cancel, the listener removes itself, sets the cancel flag
					// and cancels the running statement.
					baseform.progress.btn_annulla.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// Controlla se è stata annullata l'esportazione
							if (baseform.progress.isCancel()) {
								return;
							}
							Object[] opt = { "    Si    ", "    No    " };

							int retmsg = Globs.optbox(context, "Attenzione", "Confermi l\'annullamento dell\'operazione?",
									JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);

							if (retmsg != 0) {
								return;
							}

							baseform.progress.btn_annulla.removeActionListener(this);

							baseform.progress.setCancel(true);

							try {
								// Statement.cancel stops the query even while the query thread is
								// still waiting on the database.
								st.cancel();
								ret = Globs.RET_CANCEL;
							} catch (SQLException ex) {
								Globs.gest_errore(context, ex, true, false);
							}
						}
					});

					// Asks Coordi.getQuery for every column.
					fixcols = new ArrayList<String>();
					fixcols.add("*");

					String orderby = getOrderByCol();

					// Builds the query over the layout's coordi_tablegen table with the current
					// WHERE and the bare order column.
					query = Coordi.getQuery(null, coordi_code, gl.applic, 
							export.coordi_gg.getString("coordi_tablegen"), fixcols, null, WHERE,
							null, orderby, false);

					setMessage(1, "Esecuzione Query...");

					// The query runs on its own thread so that the cancel listener can act while
					// this worker waits in join.
					Thread t = new Thread(new Runnable() {
						@Override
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
					
					// A cancel during the query returns before any output is written.
					if (baseform.progress.isCancel()) {
						return Globs.RET_CANCEL;
					}
					
					// rs_dati stays null when executeQuery failed; the error has already been
					// shown.
					if (export.rs_dati == null) {
						return Globs.RET_NODATA;
					}

					// Moves to the first row; an empty result ends with RET_NODATA. The loop below
					// starts from this row, which is already current.
					if (export.rs_dati.next() == false) {
						return Globs.RET_NODATA;
					}

					// SETTA I CICLICI
				
					// coordi_code, coordi_object, ciclico tabelle, codice ordinamento
					coordi_ct = Coordi.findrecord(null, coordi_code, gl.applic, 2, false, 1, 8);
					// coordi_code, coordi_object, ciclico campi, codice ordinamento
					coordi_cc = Coordi.findrecord(null, coordi_code, gl.applic, 3, false, 1, 8);
					// coordi_code, coordi_object, ciclico riferimenti, codice ordinamento
					coordi_cr = Coordi.findrecord(null, coordi_code, gl.applic, 4, false, 1, 8);
					// coordi_code, coordi_object, ciclico firma caratteristica, codice ordinamento
					coordi_cf = Coordi.findrecord(null, coordi_code, gl.applic, 5, false, 1, 8);
					// coordi_code, coordi_object, fissi, codice ordinamento
					coordi_ff = Coordi.findrecord(null, coordi_code, gl.applic, 1, false, 1, 8);
					// imposta i dati dei campi fissi su un array di appoggio che ne tiene il valore
					setta_dati(coordi_ff);
					
					// scrive la testata di sopra
					export.scrivi_fissi();

					// tot_row is zero here, so the bar is set up with a maximum of zero, and each
					// row shows its code and description instead of a percentage.
					export.tot_row = 0;

					baseform.progress.init(0, export.tot_row, 0, true);

					// Column metadata, used for the CSV and HTML header rows and for the HTML
					// column count.
					ResultSetMetaData rsmd = export.rs_dati.getMetaData();

					// CICLO SUI DATI ESTRATTI
					while (export.rs_dati.isAfterLast() == false) {

						// Controlla se è stata annullata l'esportazione
						if (baseform.progress.isCancel()) {
							return Globs.RET_CANCEL;
						}

						// cur_row counts from 1 on the first row, and that value triggers the CSV
						// and HTML header rows.
						export.cur_row++;

						// The percentage uses integer division: row 50 of 200 gives 25 %, and row
						// 1 of 3 gives 33 %.
						if (export.tot_row > 0) {
							baseform.progress.setval(export.cur_row);
							setMessage(2, new StringBuilder().append((export.cur_row * 100)
									/ export.tot_row).append(" %").toString());
							setMessage(1, new StringBuilder().append("Elaborazione Record ").append(export.cur_row)
									.append(" di ").append(export.tot_row).toString());
						} else {
							// Without a total, the dialog shows a wait text and the current
							// product.
							setMessage(2, "Attendere...");
							setMessage(1, new StringBuilder().append("Elaborazione Record ")
									.append(export.rs_dati.getString("anapro_code")).append(" - ")
									.append(export.rs_dati.getString("anapro_descript")).toString());
						}

						// SCRIVI LA RIGA
						if (export.PRINTYPE.equalsIgnoreCase(Print_Export.EXP_TEXT)) {
							// SE esporto csv aggiungo riga intestazione con i nomi delle colonne
							if (export.cur_row == 1 && export.expcolcsv) {
								// In text mode, a header row of column names is written before the
								// first row only when expcolcsv is set.
								export.scriviriga_csv(true, rsmd);
							}
							export.scriviriga_csv(false, rsmd);
						} else if (export.PRINTYPE.equalsIgnoreCase(Print_Export.EXP_HTML)) {
							// In HTML mode, the first row is preceded by a header row of column
							// names; a null name gives an empty cell.
							if (export.cur_row == 1) {
								export.linehtml.append("<tr>\n");
								for (int x = 1; x <= rsmd.getColumnCount(); x++) {
									if (rsmd.getColumnName(x) != null) {
										export.linehtml.append(new StringBuilder().append("<td>").append(rsmd.getColumnName(x))
												.append("</td>\n").toString());
									} else {
										export.linehtml.append("<td></td>\n");
									}
								}
								export.linehtml.append("</tr>\n");
								export.linehtml.flush();
							}

							// SCRIVI DATI
							export.linehtml.append("<tr>\n");

							// Every column becomes one cell, escaped with Print_Export.html; null
							// values give empty cells.
							for (int x = 1; x <= rsmd.getColumnCount(); x++) {
								if (export.rs_dati.getString(x) != null) {
									export.linehtml.append(new StringBuilder().append("<td>")
											.append(Print_Export.html(export.rs_dati.getString(x))).append("</td>\n").toString());
								} else {
									export.linehtml.append("<td></td>\n");
								}
							}
							export.linehtml.append("</tr>\n");
							export.linehtml.flush();
						} else {

							// carica i dati di tabelle e li scrive
							if (coordi_ct != null) {
								// In layout mode, each data row refreshes the table parameters and
								// then the field parameters, and writes both cyclic sections.
								setta_dati(coordi_ct);
								export.scrivi_ciclici(coordi_ct);
							}

							// carica i dati di campi e li scrive
							if (coordi_cc != null) {
								setta_dati(coordi_cc);
								export.scrivi_ciclici(coordi_cc);
							}
						}

						// Moves forward; the loop ends once the cursor is past the last row.
						export.rs_dati.next();
					}

					// carica i dati di riferimenti e li scrive
					if (coordi_cr != null) {
						// After all rows, the reference and signature sections are written once,
						// from the values left by the last row.
						setta_dati(coordi_cr);
						export.scrivi_ciclici(coordi_cr);
					}

					// carica i dati delle firme caratteristiche e li scrive
					if (coordi_cf != null) {
						setta_dati(coordi_cf);
						export.scrivi_ciclici(coordi_cf);
					}

					// PER USCIRE DAL TABULATO
					export.lastpage = true;
					// With lastpage set, this second scrivi_fissi call writes the closing fixed
					// section.
					export.scrivi_fissi();

				} catch (SQLException e) {
					Globs.gest_errore(context, e, true, true);
					return Globs.RET_ERROR;
				} catch (IOException e) {
					Globs.gest_errore(context, e, true, true);
					return Globs.RET_ERROR;
				} catch (InterruptedException e) {
					// An interrupted wait for the query thread counts as a cancel, not an error.
					Globs.gest_errore(context, e, true, false);
					return Globs.RET_CANCEL;
				} finally {
					try {
						// Releases the export connection first, then closes the result set and the
						// statement. A failure here is shown but leaves the return value
						// unchanged.
						Globs.DB.disconnetti(conn_giacuff, false);
						if (export.rs_dati != null) {
							export.rs_dati.close();
						}
						if (st != null) {
							st.close();
						}
					} catch (SQLException e) {
						Globs.gest_errore(context, e, true, false);
					}
				}
				return ret;
			}

			// Can safely update the GUI from this method.
			@Override
			protected void done() {
				// Closes the progress dialog before the document is finished.
				setMessage(3, null);
				String ret;
				try {
					ret = (String) get();
					// end_doc gets the worker's result: RET_OK, RET_NODATA, RET_CANCEL or
					// RET_ERROR.
					export.end_doc(ret);
				} catch (ExecutionException e) {
					export.end_doc(Globs.RET_ERROR);
					Globs.gest_errore(context, e, true, false);
				} catch (CancellationException ce) {
					export.end_doc(Globs.RET_CANCEL);
					Globs.gest_errore(context, ce, true, false);
				} catch (InterruptedException e) {
					export.end_doc(Globs.RET_CANCEL);
					Globs.gest_errore(context, e, true, false);
				}
			}

			// carica i dati della riga corrente
			public void setta_dati(ResultSet rs_coordi) {

				// Fills export.vettdf or export.vettdc with the value of each layout parameter in
				// rs_coordi, for the current data row. An SQL error is shown, and the parameters
				// after it are left unset.
				try {
					String param = "";

					// first() rewinds the record set for every data row, which needs a scrollable
					// result from Coordi.findrecord.
					rs_coordi.first();

					while (rs_coordi.isAfterLast() == false) {

						String valore = "";

						// Only objects 1 and 2 carry values; any other object is skipped.
						if (rs_coordi.getInt("coordi_object") < 1 || rs_coordi.getInt("coordi_object") > 2) {
							rs_coordi.next();
							continue;
						}

						param = rs_coordi.getString("coordi_param");

						// Object 2 is a form value: CODE1 labels are the depot range, CODE2 labels
						// the product range, then the four value maps. An unmatched parameter
						// keeps an empty value.
						if (rs_coordi.getInt("coordi_object") == 2) {

							if (param.equalsIgnoreCase("CODE1_INIZ_DES")) {
								valore = lbl_codedep_iniz_des.getText();
							} else if (param.equalsIgnoreCase("CODE1_FINE_DES")) {
								valore = lbl_codedep_fine_des.getText();
							} else if (param.equalsIgnoreCase("CODE2_INIZ_DES")) {
								valore = lbl_codepro_iniz_des.getText();
							} else if (param.equalsIgnoreCase("CODE2_FINE_DES")) {
								valore = lbl_codepro_fine_des.getText();
							} else if (CT_VALUES.containsKey(param)) {
								valore = String.valueOf(CT_VALUES.get(param));
							} else if (CC_VALUES.containsKey(param)) {
								valore = String.valueOf(CC_VALUES.get(param));
							} else if (CR_VALUES.containsKey(param)) {
								valore = String.valueOf(CR_VALUES.get(param));
							} else if (CF_VALUES.containsKey(param)) {
								valore = String.valueOf(CF_VALUES.get(param));
							}

						} else {
							// Object 1 reads the column named by the parameter from the current
							// data row and passes it through ConvColumn.convIntValues.
							valore = ConvColumn.convIntValues(param, export.rs_dati.getString(param));
						}
						
						// coordi_type 1 stores into vettdf; every other type stores into vettdc.
						if (rs_coordi.getInt("coordi_type") == 1) {
							export.vettdf.put(param, valore);
						} else {
							export.vettdc.put(param, valore);
						}

						rs_coordi.next();
					}
				} catch (SQLException e) {
					Globs.gest_errore(context, e, true, false);
				}
			}

			/**
			 * Modes 1 and 2 set the two message lines, mode 0 sets the remaining line and mode 3
			 * closes the dialog; other modes do nothing.
			 */
			public void setMessage(int mode, String str) {
				switch (mode) {
				case 0:
					baseform.progress.setmex(0, str);
					break;
				case 1: // primo messaggio
					baseform.progress.setmex(1, str);
					break;
				case 2: // secondo messaggio
					baseform.progress.setmex(2, str);
					break;
				case 3: // chiude la barra di avanzamento
					baseform.progress.finish();
					break;
				}
			}
		}

		// Built on the calling thread, so the constructor opens the export connection before the
		// worker starts.
		final MyTask taskprint = new MyTask();

		// execute() runs on a later event, so stampa returns before the export begins.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				taskprint.execute();
			}
		});

		// true only means the worker was started; the outcome goes to export.end_doc.
		return true;
	}

	@Override 
	public void initialize(){
		
		// Creates the base form with TBListener as toolbar handler, then lays out the operation
		// bar, the three tabs, the account and log tables and the product list. The keys put in
		// the component maps are the ones setta_filtri, settaText and settaeventi read, so a key
		// renamed here must be renamed there too.
		this.baseform = new Lis_Form(this.conn,this.progname,this,new TBListener(),gl);
		
		// Passed to the refresh button as height and then width; both are 18, so their order has
		// no effect.
		int btn_width = 18;
		int btn_height = 18;

		//definizione barra sopra
		baseform.panel_corpo.add(Box.createVerticalStrut(20));
		// Operation bar above the tabs, holding the combo that the publish worker reads as
		// tipostampa.
		pnl_vett.put("tipostampa",new MyPanel(baseform.panel_corpo,new FlowLayout(FlowLayout.CENTER, 5, 5),null));
		lbl_vett.put("tipostampa",new MyLabel( pnl_vett.get("tipostampa") ,1 ,0 ,"Selezione operazione",Integer.valueOf(SwingConstants.LEFT),null));
		// Index 0 publishes and index 1 withdraws.
		cmb_vett.put("tipostampa",new MyComboBox( pnl_vett.get("tipostampa"),40,TIPOSTAMPA_ITEMS ));
		
		pnl_vett.put("pnl_elabora",new MyPanel(baseform.panel_corpo,new FlowLayout(FlowLayout.CENTER, 5, 10),null));
		// Starts the publish worker set up in settaeventi.
		btn_vett.put("btn_elabora", new MyButton( pnl_vett.get("pnl_elabora") ,1 ,20,"toolbar\\ok_verde.png","Elabora","Pubblica / Rimuove pubblicazione dei prodotti selezionati da e-commerce", -20) );

		//definizione tabs
		baseform.tabbedpane = new MyTabbedPane( baseform.panel_dati ,"Center",JTabbedPane.TOP,false,false,false); 		
		// Tab indices 0, 1 and 2; index 2 is the one whose selection reloads the product list.
		baseform.creapaneltabs(0,null,"Filtri generali");
		baseform.creapaneltabs(1,null,"Filtri prodotti");
		baseform.creapaneltabs(2,null,"Lista di selezione");
		
		//pannelli di contenimento principali
		MyPanel panel_tab0 = new MyPanel(baseform.panel_tabs.get(0),null,null);				 
		// Each tab stacks its panels vertically.
		panel_tab0.setLayout(new BoxLayout( panel_tab0,BoxLayout.PAGE_AXIS));

		MyPanel panel_tab1 = new MyPanel(baseform.panel_tabs.get(1),null,null);				 
		panel_tab1.setLayout(new BoxLayout( panel_tab1,BoxLayout.PAGE_AXIS));

		MyPanel panel_tab2 = new MyPanel(baseform.panel_tabs.get(2),null,null);				 
		panel_tab2.setLayout(new BoxLayout( panel_tab2,BoxLayout.PAGE_AXIS));				 
		
		MyPanel panel_dati_tab0;
		
		// TAB 0 --> FILTRI GENERALI ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
		
		panel_tab0.add(Box.createRigidArea(new Dimension(0,20)));
		
		panel_dati_tab0 = new MyPanel(panel_tab0,null,null);				 
		panel_dati_tab0.setLayout(new BoxLayout( panel_dati_tab0,BoxLayout.PAGE_AXIS));
		
		//pannelli di contenimento dei filtri alti
		pnl_vett.put("pnl_filters_orizz",new MyPanel(panel_dati_tab0,null,null));				 
		pnl_vett.get("pnl_filters_orizz").setLayout(new BoxLayout( pnl_vett.get("pnl_filters_orizz"),BoxLayout.LINE_AXIS));
		
		pnl_vett.put("pnl_filters_sx",new MyPanel(pnl_vett.get("pnl_filters_orizz"),null,null));				 
		pnl_vett.get("pnl_filters_sx").setLayout(new BoxLayout( pnl_vett.get("pnl_filters_sx"),BoxLayout.PAGE_AXIS));
				
		pnl_vett.put("pnl_deposito",new MyPanel(pnl_vett.get("pnl_filters_sx"),null,"Deposito"));				 
		pnl_vett.get("pnl_deposito").setLayout(new BoxLayout( pnl_vett.get("pnl_deposito"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("codedep_iniz", new MyPanel( pnl_vett.get("pnl_deposito"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("codedep_iniz",new MyLabel( pnl_vett.get("codedep_iniz"), 1, 17, "Dal codice", null, null ));
		
		// Multi-selection button for depots, attached to a tabdepos filter query.
		btn_vett.put("codedep_lis", new MyButton( pnl_vett.get("codedep_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ) );
		btn_vett.get("codedep_lis").setFilterQuery(conn,gl,null,"tabdepos", "codedep_lis");
		
		txt_vett.put("codedep_iniz", new MyTextField( pnl_vett.get("codedep_iniz"), 10 , "W010", null));
		btn_vett.put("codedep_iniz", new MyButton( pnl_vett.get("codedep_iniz"), 0 ,0, null, null, "Lista depositi", 0 ));
		lbl_codedep_iniz_des = new MyLabel( pnl_vett.get("codedep_iniz"),1,40,"",null, Globs.LBL_BORD_1);

		pnl_vett.put("codedep_fine",new MyPanel( pnl_vett.get("pnl_deposito"), new FlowLayout(FlowLayout.LEFT, 5, 2),null));
		lbl_vett.put("codedep_fine",new MyLabel( pnl_vett.get("codedep_fine"), 1, 17, "Al codice", null, null ));
		
		btn_vett.put("codedep_clr", new MyButton( pnl_vett.get("codedep_fine"), 14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );		
		txt_vett.put("codedep_fine", new MyTextField( pnl_vett.get("codedep_fine"), 10 , "W010", null));
		btn_vett.put("codedep_fine", new MyButton( pnl_vett.get("codedep_fine"), 0 ,0, null, null, "Lista depositi", 0));
		lbl_codedep_fine_des = new MyLabel( pnl_vett.get("codedep_fine"),1,40,"",null,Globs.LBL_BORD_1);
		
		// Clears both ends of the depot range.
		btn_vett.get("codedep_clr").setFilterClear(context, 
							txt_vett.get("codedep_iniz") , txt_vett.get("codedep_fine") , null, null, null , null );


		pnl_vett.put("pnl_prolot",new MyPanel(pnl_vett.get("pnl_filters_sx"),null,null));				 
		pnl_vett.get("pnl_prolot").setLayout(new BoxLayout( pnl_vett.get("pnl_prolot"),BoxLayout.LINE_AXIS));
		
		pnl_vett.put("pnl_prodotti",new MyPanel(pnl_vett.get("pnl_prolot"),null,"Prodotti"));				 
		pnl_vett.get("pnl_prodotti").setLayout(new BoxLayout( pnl_vett.get("pnl_prodotti"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("codepro_iniz", new MyPanel( pnl_vett.get("pnl_prodotti"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("codepro_iniz",new MyLabel( pnl_vett.get("codepro_iniz"), 1, 17, "Dal codice", null, null ));
		
		btn_vett.put("codepro_lis", new MyButton( pnl_vett.get("codepro_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ) );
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

		pnl_vett.put("descpro_iniz", new MyPanel( pnl_vett.get("pnl_prodotti"), new FlowLayout(FlowLayout.LEFT, 5, 5),null) );		
		lbl_vett.put("descpro_iniz",new MyLabel( pnl_vett.get("descpro_iniz"), 1, 20, "Dalla descrizione prodotto", null, null ));		
		txt_vett.put("descpro_iniz", new MyTextField( pnl_vett.get("descpro_iniz"), 40 , "W080", null));
		btn_vett.put("descpro_iniz", new MyButton( pnl_vett.get("descpro_iniz"), 0 ,0, null, null, "Lista prodotti",10));

		pnl_vett.put("descpro_fine", new MyPanel( pnl_vett.get("pnl_prodotti"), new FlowLayout(FlowLayout.LEFT, 5, 5),null) );				
		lbl_vett.put("descpro_fine",new MyLabel( pnl_vett.get("descpro_fine"), 1, 20, "Alla descrizione prodotto", null, null ));
		txt_vett.put("descpro_fine", new MyTextField( pnl_vett.get("descpro_fine"), 40 , "W080", null));
		btn_vett.put("descpro_fine", new MyButton( pnl_vett.get("descpro_fine"), 0 ,0, null, null, "Lista prodotti",10));

		pnl_vett.put("obsoleti", new MyPanel( pnl_vett.get("pnl_prodotti"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );			
		lbl_vett.put("obsoleti",new MyLabel( pnl_vett.get("obsoleti"), 1, 20, "Prodotti obsoleti", Integer.valueOf(SwingConstants.LEFT),null));		
		// Starts on index 0, so by default only products that are not obsolete are listed.
		cmb_vett.put("obsoleti",new MyComboBox( pnl_vett.get("obsoleti"),15, OBSOLETI_ITEMS,false));		
		
		pnl_vett.put("pnl_filters_dx",new MyPanel(pnl_vett.get("pnl_filters_orizz"),null,null));				 
		pnl_vett.get("pnl_filters_dx").setLayout(new BoxLayout( pnl_vett.get("pnl_filters_dx"),BoxLayout.PAGE_AXIS));
				
		pnl_vett.put("pnl_param_pubb",new MyPanel(pnl_vett.get("pnl_filters_dx"),null,"Parametri Pubblicazione"));				 
		pnl_vett.get("pnl_param_pubb").setLayout(new BoxLayout( pnl_vett.get("pnl_param_pubb"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("typepubblic", new MyPanel( pnl_vett.get("pnl_param_pubb"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );		
		lbl_vett.put("typepubblic",new MyLabel( pnl_vett.get("typepubblic"), 1, 20, "Opzioni Pubblicazione", Integer.valueOf(SwingConstants.LEFT),null));
		// Index 0 keeps flagged products, index 1 keeps all, index 2 keeps unflagged ones.
		cmb_vett.put("typepubblic",new MyComboBox( pnl_vett.get("typepubblic"),45, TYPERESTORE_ITEMS,false));
		
		pnl_vett.put("pnl_send_art",new MyPanel(pnl_vett.get("pnl_param_pubb"),new FlowLayout(FlowLayout.LEFT, 5, 2),null));				 
		// The six data-kind boxes are read by the publish worker; at least one must be ticked
		// before it starts.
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
					
		pnl_vett.put("pnl_parlog",new MyPanel( panel_dati_tab0,null,null));				 
		pnl_vett.get("pnl_parlog").setLayout(new BoxLayout( pnl_vett.get("pnl_parlog"),BoxLayout.LINE_AXIS));
		
		pnl_vett.put("pnl_parlog_sx",new MyPanel(pnl_vett.get("pnl_parlog"),null,null));				 
		pnl_vett.get("pnl_parlog_sx").setLayout(new BoxLayout( pnl_vett.get("pnl_parlog_sx"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("pnl_param_print",new MyPanel(pnl_vett.get("pnl_parlog_sx"),null,"Parametri Stampa"));				 
		pnl_vett.get("pnl_param_print").setLayout(new BoxLayout( pnl_vett.get("pnl_param_print"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("printorder",		 new MyPanel( pnl_vett.get("pnl_param_print"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );		
		lbl_vett.put("printorder",		 new MyLabel( pnl_vett.get("printorder"), 1, 20, "Ordinamento per", Integer.valueOf(SwingConstants.LEFT)  ,null ));
		// Read by getOrderByCol for both the publish query and the export query.
		cmb_vett.put("printorder",new MyComboBox( pnl_vett.get("printorder"),30, ORDERBY_ITEMS,false));
		
		pnl_vett.put("pnl_tabacc",new MyPanel(pnl_vett.get("pnl_parlog_sx"),null,"Selezione E-Commerce"));				 
		pnl_vett.get("pnl_tabacc").setLayout(new BoxLayout( pnl_vett.get("pnl_tabacc"),BoxLayout.PAGE_AXIS));

		pnl_vett.put("pnl_tabacc_tasti",new MyPanel( pnl_vett.get("pnl_tabacc"),null,null));				 
		pnl_vett.get("pnl_tabacc_tasti").setLayout(new BoxLayout( pnl_vett.get("pnl_tabacc_tasti"),BoxLayout.LINE_AXIS));
		
		pnl_vett.put("pnl_tabacc_tasti_sx",new MyPanel(pnl_vett.get("pnl_tabacc_tasti") , new FlowLayout(FlowLayout.LEFT, 5, 5),null));		
		// Its state is copied into every account row's column_sel when the account list loads.
		chk_vett.put("tabacc_allselect",new MyCheckBox( pnl_vett.get("pnl_tabacc_tasti_sx"), 1 , 0,"Seleziona Tutti" , true));
		
		pnl_vett.put("pnl_tabacc_tasti_dx",new MyPanel(pnl_vett.get("pnl_tabacc_tasti") , new FlowLayout(FlowLayout.RIGHT, 5, 5),null));		
		btn_vett.put("tabacc_aggiorna", new MyButton(pnl_vett.get("pnl_tabacc_tasti_dx"),btn_height,btn_width, "sync.png", null, null, 0));
		
		//parametri tabella di selezione account
		ListParams lp_table = new ListParams(null);
		// The account table uses this form's program name; the log table below uses gl.applic.
		lp_table.PRG_NAME = progname;
	    lp_table.LISTNAME = "table_ecommpubblsel";
	    // Widths by column position, read by sizeColumns; the list needs one entry per column.
	    lp_table.LARGCOLS = new Integer[]{35,100,100,320};
	    lp_table.NAME_COLS = new String[]{""                  ,"Tipo Account"         ,"Codice Account"           ,"Descrizione Account"};
	    lp_table.DATA_COLS = new String[]{"column_sel"        ,"ecommerceacc_typeacc_desc" ,"ecommerceacc_codeacc"       ,"ecommerceacc_descript"};
	    

	    // Only one account row can be selected at a time; which accounts are processed depends on
	    // their column_sel, not on the selection.
	    tabacc  = new MyTableInput(gl,gc,lp_table);
	    tabacc.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	    		
		tabacc_model = new MyTableEcomSelModel(tabacc);		
		// The Boolean editor and renderer show column_sel as a checkbox, and having an editor
		// makes that column editable in isCellEditable.
		tabacc.getColumnModel().getColumn (tabacc_model.getColIndex("column_sel"))
			   .setCellEditor(tabacc.getDefaultEditor(Boolean.class));
		tabacc.getColumnModel().getColumn (tabacc_model.getColIndex("column_sel"))
        	   .setCellRenderer(tabacc.getDefaultRenderer(Boolean.class));
	    
		JScrollPane scrollpane_tableinput = new JScrollPane(tabacc);		
		scrollpane_tableinput.setPreferredSize(new Dimension(300,100));
		pnl_vett.get("pnl_tabacc").add(scrollpane_tableinput);
		
		pnl_vett.put("pnl_logelab",new MyPanel( pnl_vett.get("pnl_parlog"),null,"Log Elaborazione"));				 
		pnl_vett.get("pnl_logelab").setLayout(new BoxLayout( pnl_vett.get("pnl_logelab"),BoxLayout.PAGE_AXIS));
		
		// Columns of the log: the number assigned by addRow, the product label, the account
		// description and the outcome.
		ListParams lp = new ListParams(null);
		lp.PRG_NAME = gl.applic;
	    lp.LISTNAME = "tablog";
	    lp.LARGCOLS = new Integer[]{40,230,100,230};
	    lp.NAME_COLS = new String[]{"N."         ,"Articolo"     ,"Account"           ,"Esito"};
	    lp.DATA_COLS = new String[]{"tablog_progr"  ,"tablog_art"       ,"tablog_acc"             ,"tablog_esito"    };
	    
	    // Built without gl, unlike the other two tables.
	    tablog = new MyTableInput(null,gc,lp);
	    tablog_model = new MyTableLogModel(tablog);
	    JScrollPane panel_tablog_scroll = new JScrollPane(tablog);
		panel_tablog_scroll.setPreferredSize(new Dimension(850,200));		
		pnl_vett.get("pnl_logelab").add(panel_tablog_scroll);
		
	    // TAB 1 --> FILTRI PRODOTTI ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------	
		
		panel_tab1.add(Box.createRigidArea(new Dimension(0,20)));
		
		MyPanel panel_dati_tab1;
		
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
		ListParams lp_clifor = new ListParams("clifor");
		// Limits the supplier multi-selection to clifor rows of supplier type.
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
		btn_vett.get("marca_pro_iniz_lis").setFilterQuery(conn,gl,null,"tabmarca", "marca_pro_iniz_lis");

		txt_vett.put("marca_pro_iniz", new MyTextField( pnl_vett.get("marca_pro_iniz"), 10 , "W010", null));
		btn_vett.put("marca_pro_iniz", new MyButton( pnl_vett.get("marca_pro_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_marca_pro_iniz_des = new MyLabel( pnl_vett.get("marca_pro_iniz"),1,30,"",null,Globs.LBL_BORD_1);
		
		pnl_vett.put("modello_pro_iniz", new MyPanel( pnl_vett.get("pnl_marcamodello"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) ); 
		lbl_vett.put("modello_pro_iniz",new MyLabel( pnl_vett.get("modello_pro_iniz"), 1, 12, "Modello", null, null ));
		
		// Clear button next to the model field.
		btn_vett.put("modello_pro_iniz_clr", new MyButton( pnl_vett.get("modello_pro_iniz"),14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );
		btn_vett.put("modello_pro_iniz_lis", new MyButton( pnl_vett.get("modello_pro_iniz"), 14 , 14, "listmulti.png", null, "Selezione multipla", 0 ) );
		btn_vett.get("modello_pro_iniz_lis").setFilterQuery(conn,gl,null,"tabmodello", "modello_pro_iniz_lis");
		txt_vett.put("modello_pro_iniz", new MyTextField( pnl_vett.get("modello_pro_iniz"), 10 , "W010", null));
		btn_vett.put("modello_pro_iniz", new MyButton( pnl_vett.get("modello_pro_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_modello_pro_iniz_des = new MyLabel( pnl_vett.get("modello_pro_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		// This clear button empties both the brand and the model field.
		btn_vett.get("modello_pro_iniz_clr").setFilterClear(context, 
							txt_vett.get("marca_pro_iniz") , txt_vett.get("modello_pro_iniz") ,  null ,  null , null , null );

		pnl_vett.put("pnl_taglia_pro",new MyPanel(pnl_vett.get("filtriprod"),null,"Taglie e Colori"));				 
		pnl_vett.get("pnl_taglia_pro").setLayout(new BoxLayout( pnl_vett.get("pnl_taglia_pro"),BoxLayout.PAGE_AXIS));
		
		pnl_vett.put("taglia_pro_iniz", new MyPanel( pnl_vett.get("pnl_taglia_pro"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) );
		lbl_vett.put("taglia_pro_iniz",new MyLabel( pnl_vett.get("taglia_pro_iniz"), 1, 15, "Gruppo Taglia", null, null ));

		btn_vett.put("taglia_pro_iniz_lis", new MyButton( pnl_vett.get("taglia_pro_iniz"), 14 , 14,"listmulti.png", null, "Selezione multipla", 0 ) );
		btn_vett.get("taglia_pro_iniz_lis").setFilterQuery(conn,gl,null,"taggrp", "taglia_pro_iniz_lis");

		txt_vett.put("taglia_pro_iniz", new MyTextField( pnl_vett.get("taglia_pro_iniz"), 10 , "W010", null));
		btn_vett.put("taglia_pro_iniz", new MyButton( pnl_vett.get("taglia_pro_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_taglia_pro_iniz_des = new MyLabel( pnl_vett.get("taglia_pro_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		pnl_vett.put("colore_pro_iniz", new MyPanel( pnl_vett.get("pnl_taglia_pro"), new FlowLayout(FlowLayout.LEFT, 5, 2),null) ); 
		lbl_vett.put("colore_pro_iniz",new MyLabel( pnl_vett.get("colore_pro_iniz"), 1, 12, "Gruppo Colore", null, null ));
		
		btn_vett.put("colore_pro_iniz_clr", new MyButton( pnl_vett.get("colore_pro_iniz"),14 , 14,"clean.png", null, "Pulisci i filtri impostati", 0 ) );
		btn_vett.put("colore_pro_iniz_lis", new MyButton( pnl_vett.get("colore_pro_iniz"), 14 , 14, "listmulti.png", null, "Selezione multipla", 0 ) );
		btn_vett.get("colore_pro_iniz_lis").setFilterQuery(conn,gl,null,"colgrp", "colore_pro_iniz_lis");
		txt_vett.put("colore_pro_iniz", new MyTextField( pnl_vett.get("colore_pro_iniz"), 10 , "W010", null));
		btn_vett.put("colore_pro_iniz", new MyButton( pnl_vett.get("colore_pro_iniz"), 0 ,0, null, null, "Lista", 10 ));
		lbl_colore_pro_iniz_des = new MyLabel( pnl_vett.get("colore_pro_iniz"),1,30,"",null, Globs.LBL_BORD_1);
		
		// This clear button empties both the size group and the colour group field.
		btn_vett.get("colore_pro_iniz_clr").setFilterClear(context, 
							txt_vett.get("taglia_pro_iniz") , txt_vett.get("colore_pro_iniz") ,  null ,  null , null , null );

		// TAB 2 --> Lista di selezione ---------------------------------------------------------------------------------------------------------------------------- 
		
		panel_tab2.add(Box.createRigidArea(new Dimension(0,20)));
		
		MyPanel panel_dati_tab2;
		
		panel_dati_tab2 = new MyPanel(panel_tab2,null,null);				 
		panel_dati_tab2.setLayout(new BoxLayout( panel_dati_tab2,BoxLayout.PAGE_AXIS));

		pnl_vett.put("listasel", new MyPanel(panel_dati_tab2,null,"Lista di selezione"));
		pnl_vett.get("listasel").setLayout(new BoxLayout(pnl_vett.get("listasel"), BoxLayout.PAGE_AXIS));
		MyPanel panel_tastilista = new MyPanel(pnl_vett.get("listasel"),null,null); 
		panel_tastilista.setLayout(new BoxLayout(panel_tastilista, BoxLayout.LINE_AXIS));
		MyPanel panel_seldocs = new MyPanel( panel_tastilista, new FlowLayout(FlowLayout.RIGHT, 5, 5),null);
		// Drives setAllDocs, and decides whether setta_filtri uses the range filters or the
		// selected rows.
		chk_vett.put("allselect", new MyCheckBox( panel_seldocs, 1 , 25,"Seleziona Tutti" , true));
		
		// parametri lista di selezione prodotti
		ListParams lp_table2 = new ListParams(null);
		// Product list columns: code and description.
		lp_table2.PRG_NAME = progname;
	    lp_table2.LISTNAME = "table_selprod";
	    lp_table2.LARGCOLS = new Integer[]{200,450};
	    lp_table2.NAME_COLS = new String[]{"Codice"                  ,"Descrizione"};
	    lp_table2.DATA_COLS = new String[]{"anapro_code"          ,"anapro_descript"};
	    	    
	    // Creating the model installs it and a MyTableInputColumns column model on the table.
	    table = new MyTableInput(gl,gc,lp_table2);
	    table_model = new MyTableModel(table);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// Multiple selection lets several rows form the OR list in setta_filtri.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		JScrollPane panel_scroll_table = new JScrollPane(table);
		panel_scroll_table.setPreferredSize(new Dimension(800,350));		
		pnl_vett.get("listasel").add(panel_scroll_table);
		
		MyPanel panel_fondolista = new MyPanel(pnl_vett.get("listasel"),null,null); 
		panel_fondolista.setLayout(new BoxLayout(panel_fondolista, BoxLayout.LINE_AXIS));
		MyPanel panel_infolista = new MyPanel( panel_fondolista, new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    // Updated with the row count each time the list load finishes.
	    lbl_countlista = new MyLabel( panel_infolista, 1 , 0 ,"Totale records visualizzati: " ,null, null);
		
	}
	
	/**
	 * Closes the form only while the toolbar's exit button is enabled: it disposes the dialog or
	 * removes the form from Main.tabprog, closes the toolbar, disconnects conn, and drops context
	 * and baseform.
	 */
	@Override
	public void finalize(){

		if (!baseform.getToolBar().btntb_exit.isEnabled()) return;
		System.out.println("Uscita "+gl.applic);
		// A form opened inside a dialog disposes that dialog; otherwise it is removed from the
		// main tab set.
		if (context.getTopLevelAncestor() instanceof JDialog) {
			((JDialog)context.getTopLevelAncestor()).dispose();
		} else {
			Main.tabprog.remove(context);
		}		
		baseform.getToolBar().finalize();
		Globs.DB.disconnetti(conn,false);
		context = null;
		baseform = null;

	}

	/**
	 * Model of the account table. Rows are maps read from ecommerceacc plus a boolean column_sel,
	 * and columns follow the table's DATA_COLS order.
	 */
	class MyTableEcomSelModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private MyTableInput TABLE;
		// ArrayList che contiene l'intero vettore
		ArrayList<MyHashMap> vett = null;

		/**
		 * Installs itself on the table and applies the column widths; with a null table neither
		 * happens.
		 */
		public MyTableEcomSelModel(MyTableInput table) {
			super();
			this.TABLE = table;
			if (this.TABLE != null) { 
				this.TABLE.setModel(this);
				sizeColumns();
			}
		}

		/**
		 * Applies the LARGCOLS widths by position as minimum, current and preferred width.
		 */
		public void sizeColumns() {
			for (int x = 0; x < this.TABLE.getColumnModel().getColumnCount(); x++) {
				this.TABLE.getColumnModel().getColumn(x).setMinWidth(this.TABLE.lp.LARGCOLS[x]);
				this.TABLE.getColumnModel().getColumn(x).setWidth(this.TABLE.lp.LARGCOLS[x]);
				this.TABLE.getColumnModel().getColumn(x).setPreferredWidth(this.TABLE.lp.LARGCOLS[x]);
			}
		}

		@Override
		public int getColumnCount() {
			// The column count follows NAME_COLS, so NAME_COLS and DATA_COLS need the same length.
			return this.TABLE.lp.NAME_COLS == null ? 0 : this.TABLE.lp.NAME_COLS.length;
		}

		@Override
		public int getRowCount() {
			return this.vett == null ? 0 : this.vett.size();
		}

		/**
		 * An out-of-range index gives null; the publish worker skips such rows.
		 */
		public MyHashMap getRowAt(int index) {
			return index >= 0 && index < this.vett.size() ? this.vett.get(index) : null;
		}

		/**
		 * AbstractTableModel.findColumn compares display names from NAME_COLS; getColIndex below
		 * searches the data keys in DATA_COLS instead.
		 */
		public Integer getColIndexModel(String columnName) {
			int columnIndex = -1;
			columnIndex = this.findColumn(columnName);
			return columnIndex;
		}

		/**
		 * Returns the position of a data key in DATA_COLS, or -1 when absent; column_sel gives 0.
		 */
		public Integer getColIndex(String columnName) {
			int columnIndex = -1;
			for (int x = 0; x < this.TABLE.lp.DATA_COLS.length; x++) {
				if (this.TABLE.lp.DATA_COLS[x].equals(columnName)) {
					columnIndex = x;
					break;
				}
			}
			return columnIndex;
		}

		public String getColName(int columnIndex) {
			return this.TABLE.lp.DATA_COLS[columnIndex];
		}

		/**
		 * The class is taken from the first row's value, so a Boolean column_sel gets checkbox
		 * rendering. With no rows, a missing key or a null value, it is Object.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public Class getColumnClass(int columnIndex) {
			if (this.vett == null) {
				return Object.class;
			}
			if (this.vett.size() > 0) {
				if (this.vett.get(0).containsKey(this.TABLE.lp.DATA_COLS[columnIndex])) {
					if (this.vett.get(0).get(this.TABLE.lp.DATA_COLS[columnIndex]) != null) {
						return this.vett.get(0).get(this.TABLE.lp.DATA_COLS[columnIndex]).getClass();
					} else {
						return Object.class;
					}
				} else {
					return Object.class;
				}
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return this.TABLE.lp.NAME_COLS[columnIndex];
		}

		/**
		 * Rows or columns out of range are ignored. Otherwise it selects the single cell and
		 * scrolls it into view, moving focus to the table first only when asked.
		 */
		public void setSelectedCell(int row, int col, boolean focustable) {
			if (row < 0 || row >= this.TABLE.getRowCount()) {
				return;
			}
			if (col < 0 || col >= this.TABLE.getColumnCount()) {
				return;
			}
			if (focustable) {
				baseform.setFocus(TABLE);
			}
			this.TABLE.setRowSelectionInterval(row, row);
			this.TABLE.setColumnSelectionInterval(col, col);
			this.TABLE.scrollRectToVisible(this.TABLE.getCellRect(row, col, false));
		}

		/**
		 * Rows past the end read as an empty string, a missing key reads as null, and any value
		 * present is returned as stored.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public Object getValueAt(int rowIndex, int columnIndex) {
			Object ret = null;
			if (rowIndex >= this.vett.size()) {
				return "";
			}
			if (this.vett.get(rowIndex).containsKey(this.TABLE.lp.DATA_COLS[columnIndex])) {
				Object value = this.vett.get(rowIndex).get(this.TABLE.lp.DATA_COLS[columnIndex]);
				Integer int_val = 0;
				Double double_val = Globs.DEF_DOUBLE;
				String str_val = "";
				if (value != null) {
					ret = value;
					if (value instanceof Integer) {
						int_val = (Integer) value;
						str_val = String.valueOf(int_val);
						ret = int_val;
					} else if (value instanceof Double) {
						double_val = (Double) value;
						str_val = String.valueOf(double_val);
						ret = double_val;
					} else if (value instanceof String) {
						str_val = (String) value;
						ret = str_val;
					}
				}
			}
			return ret;
		}

		/**
		 * Stores the edit under the column's data key and refreshes the whole table, then selects
		 * the edited cell again and focuses the table.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (rowIndex < this.vett.size()) {
				this.vett.get(rowIndex).put(this.getColName(columnIndex), aValue);
			}
			super.fireTableDataChanged();
			setSelectedCell(rowIndex, columnIndex, false);
			TABLE.requestFocusInWindow();
		}

		/**
		 * Reloads the account list in a worker. Its constructor runs on the caller's thread,
		 * emptying vett and disabling the refresh button at once; done() puts in the loaded rows
		 * and enables the button again even if that fails.
		 */
		public void addRows() {

			class MyTask extends SwingWorker<Object, Object> {
				private String ret = Globs.RET_OK;
				private ArrayList<MyHashMap> rows = new ArrayList<MyHashMap>();

				public MyTask() {
					vett = new ArrayList<MyHashMap>();
					btn_vett.get("tabacc_aggiorna").setEnabled(false);
				}

				@Override
				protected String doInBackground() {
					ResultSet rs = null;
					Statement st = null;
					try {
						// Loads account rows, which are the rows with an empty
						// ecommerceacc_codepro, leaving out the product link rows that the publish
						// worker writes to the same table; disabled accounts are excluded. For
						// type 0, the description comes from myshopacc by account code; any other
						// type gets an empty description.
						String query = new StringBuilder()
								.append("SELECT *,")
			  					.append(ConvColumn.convQueryCol("ecommerceacc_typeacc", "ecommerceacc_typeacc_desc"))
			  					.append(",CASE ")
			  					.append("ecommerceacc_typeacc")
			  					.append(" WHEN ").append(0)
			  					.append(" THEN (SELECT ").append("myshopacc_descript").append(" FROM ")
			  					.append("myshopacc").append(" WHERE ").append("myshopacc_code").append(" = ")
			  					.append("ecommerceacc_codeacc").append(")")
			  					.append(" ELSE ''").append(" END AS 'ecommerceacc_descript'")
								.append(" FROM ").append("ecommerceacc")
								.append(" WHERE ").append("ecommerceacc_codepro").append(" = ''").append(" AND ")
								.append("ecommerceacc_disable").append(" = 0")
								.toString();
	
						// A scrollable statement, because the loop below starts with first() and
						// stops at isAfterLast().
						st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						rs = st.executeQuery(query);

						// An empty result leaves rows empty, and the table is cleared in done().
						if((rs != null) && (rs.first())) {
							while(rs.isAfterLast() == false) {
								MyHashMap row = new MyHashMap();
								row.putRowRS(rs, false);
								// Every account starts ticked or unticked according to the
								// "Seleziona Tutti" box at load time.
								row.put("column_sel", chk_vett.get("tabacc_allselect").isSelected());
								// AGGIUNGE LA RIGA AL VETTORE
								rows.add(row);
								rs.next();
							}
						}
					} catch (SQLException e) {
						Globs.gest_errore(context, e, true, false);
					} finally {
						try {
							if (rs != null) {
								rs.close();
							}
							if (st != null) {
								st.close();
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					return ret;
				}

				// Can safely update the GUI from this method.
				@Override
				protected void done() {
					// Rows are collected on the worker thread and handed over here on the event
					// thread, followed by one full table refresh.
					try {
						vett = rows;
						fireTableDataChanged();
					} catch (Exception ce) {
						return; // fare vedere messaggio ?
					} finally {
						// The refresh button is enabled again on every path.
						btn_vett.get("tabacc_aggiorna").setEnabled(true);
					}
				}
			}

			// execute() runs on a later event.
			final MyTask task = new MyTask();

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					task.execute();
				}
			});
		}

		/**
		 * An out-of-range index removes nothing, but the deletion event is still fired for that
		 * index.
		 */
		@SuppressWarnings("unchecked")
		public void delRow(int rowIndex) {
			if (rowIndex < this.vett.size()) {
				this.vett.remove(rowIndex);
			}
			super.fireTableRowsDeleted(rowIndex, rowIndex);
		}

		/**
		 * Replaces the rows with an empty list and refreshes the table.
		 */
		@SuppressWarnings("unchecked")
		public void delAllRow() {
			this.vett = new ArrayList<MyHashMap>();
			super.fireTableDataChanged();
		}

		/**
		 * A cell is editable exactly when its column has a cell editor; initialize sets one only
		 * on column_sel.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (rowIndex < 0 || this.vett == null) {
				return false;
			}
			if (this.TABLE.getColumnModel().getColumn(columnIndex).getCellEditor() == null) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Model of the log table. Its rows are the maps that the publish worker sends with
	 * writelog_add, numbered in tablog_progr.
	 */
	class MyTableLogModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private MyTableInput TABLE = null;
		ArrayList<MyHashMap> vett = null;

		/**
		 * Installs itself on the table and applies the LARGCOLS widths.
		 */
		public MyTableLogModel(MyTableInput table) {
			TABLE = table;
			if (TABLE != null) {
				TABLE.setModel(this);
				sizeColumns();
			}
		}

		public void sizeColumns() {
			// grandezza delle colonne
			for (int x = 0; x < TABLE.getColumnModel().getColumnCount(); x++) {
				TABLE.getColumnModel().getColumn(x).setMinWidth(TABLE.lp.LARGCOLS[x]);
				TABLE.getColumnModel().getColumn(x).setWidth(TABLE.lp.LARGCOLS[x]);
				TABLE.getColumnModel().getColumn(x).setPreferredWidth(TABLE.lp.LARGCOLS[x]);
			}
		}

		@Override
		public int getColumnCount() {
			return (TABLE.lp.NAME_COLS == null ? 0 : TABLE.lp.NAME_COLS.length);
		}

		@Override
		public int getRowCount() {
			return (vett == null ? 0 : vett.size());
		}

		/**
		 * An out-of-range index gives null.
		 */
		public MyHashMap getRowAt(int index) {
			if (index >= 0 && index < vett.size()) {
				return vett.get(index);
			}
			return null;
		}
		
		public Integer getColIndexModel(String columnName) {
			int columnIndex = -1;
			columnIndex = findColumn(columnName);
			return columnIndex;
		}
		
		public Integer getColIndex(String columnName) {
			int columnIndex = -1;
			for (int x = 0; x < TABLE.lp.DATA_COLS.length; x++) {
				if (TABLE.lp.DATA_COLS[x].equals(columnName)) {
					columnIndex = x;
					break;
				}
			}
			return columnIndex;
		}
		
		public String getColName(int columnIndex) {
			return TABLE.lp.DATA_COLS[columnIndex];
		}
		
		@Override
		public Class getColumnClass(int columnIndex) {
			if (vett == null) {
				return Object.class;
			}
			if (vett.size() > 0 && vett.get(0).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
				if (vett.get(0).get(TABLE.lp.DATA_COLS[columnIndex]) != null) {
					return vett.get(0).get(TABLE.lp.DATA_COLS[columnIndex]).getClass();
				} else {
					return Object.class;
				}
			}
			return Object.class;
		}
		
		@Override
		public String getColumnName(int columnIndex) {
			return TABLE.lp.NAME_COLS[columnIndex];
		}
		
		public void setSelectedCell(int row, int col, boolean focustable) {
			if (row < 0 || row >= TABLE.getRowCount()) {
				return;
			}
			if (col < 0 || col >= TABLE.getColumnCount()) {
				return;
			}
			if (focustable) {
				baseform.setFocus(TABLE);
			}
			TABLE.setRowSelectionInterval(row, row);
			TABLE.setColumnSelectionInterval(col, col);
			TABLE.scrollRectToVisible(TABLE.getCellRect(row, col, false));
		}

		/**
		 * Rows past the end read as an empty string, a missing key or a null value reads as null,
		 * and any other value is returned as stored.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Integer int_val = 0;
			Double double_val = Globs.DEF_DOUBLE;
			String str_val = "";
			Object value = null;
			Object ret = null;

			if (rowIndex >= vett.size()) {
				return "";
			}
			if (vett.get(rowIndex).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
				value = vett.get(rowIndex).get(TABLE.lp.DATA_COLS[columnIndex]);
				if (value == null) {
					ret = null;
				} else {
					ret = value;
					if (value instanceof Integer) {
						int_val = (Integer) value;
						str_val = String.valueOf(int_val);
						ret = int_val;
					} else if (value instanceof Double) {
						double_val = (Double) value;
						str_val = String.valueOf(double_val);
						ret = double_val;
					} else if (value instanceof String) {
						str_val = (String) value;
						ret = str_val;
					}
				}
			}

			return ret;
		}

		/**
		 * Stores the value under the column's data key and refreshes the whole table; writelog_set
		 * updates the outcome column this way.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (rowIndex < vett.size()) {
				vett.get(rowIndex).put(getColName(columnIndex), aValue);
			}
			super.fireTableDataChanged();
		}

		/**
		 * A null map is ignored, and the list is created on first use.
		 */
		public void addRow(MyHashMap values) {
			if (values == null) {
				return;
			}
			if (vett == null) {
				vett = new ArrayList<MyHashMap>();
			}
			// Numbers rows from 1: the first row gets tablog_progr 1 and the fifth gets 5. The map
			// itself becomes the row.
			values.put("tablog_progr", vett.size()+1);
			
			vett.add(values);
			super.fireTableRowsInserted(vett.size()-1, vett.size()-1);
		}
		
		public void addRows() {
		}
		
		public void delRow(int rowIndex) {
			if (rowIndex < vett.size()) {
				vett.remove(rowIndex);
			}
			super.fireTableRowsDeleted(rowIndex,rowIndex);
		}

		/**
		 * Called by the publish worker's constructor, so each run starts with an empty log.
		 */
		public void delAllRow() {
			vett = new ArrayList<MyHashMap>();
			super.fireTableDataChanged();
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (rowIndex < 0 || vett == null) {
				return false;
			}
				
			if (TABLE.getColumnModel().getColumn(columnIndex).getCellEditor() == null) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Model of the product list. VETT holds at most ROW_LIMIT rows from the last load, and
	 * setta_filtri also reads it to turn selected rows into codes.
	 */
	class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		/**
		 * Appended to the query as LIMIT and passed as the read limit, so a filter matching 3000
		 * products lists 2000.
		 */
		private static final int ROW_LIMIT = 2000;
		private MyTableInput TABLE = null;
		/**
		 * Public so setta_filtri can map selected rows to their anapro_code. The list loader
		 * replaces it from worker threads.
		 */
		public ArrayList<MyHashMap> VETT = null;

		/**
		 * Installs a MyTableInputColumns column model, then rebuilds the columns from this model.
		 * It needs a non-null table, and it sets the form's table_model_col, which getColIndexView
		 * uses.
		 */
		public MyTableModel(MyTableInput table) {
			VETT = new ArrayList<MyHashMap>();
			TABLE = table;
			if (TABLE != null) {
				TABLE.setModel(this);
			}
			// The enclosing form's table_model_col is set here, so it refers to this table's
			// column model.
			table_model_col = new MyTableInputColumns();
			TABLE.setColumnModel(table_model_col);
			TABLE.createDefaultColumnsFromModel();
		}

		/**
		 * Applies the column widths, rebuilds WHERE and reloads when asked to, or when the filter
		 * changed. addRows only schedules its worker, so setAllDocs(true) runs first, and the
		 * worker's own setta_filtri call sees the allselect box ticked.
		 */
		public void init(boolean force_refresh) {
			sizeColumns();
			setta_filtri(null);
			// A forced refresh reloads even when the filter is unchanged.
			if (force_refresh) { // solo se serve un refresh della tabella (caso refresh tabella)
				addRows();
				setAllDocs(true);
			} else {
				// OLD_WHERE is updated before the reload, so reopening the tab with the same
				// filter does not load again.
				if (!OLD_WHERE.equalsIgnoreCase(WHERE)) {
					OLD_WHERE = WHERE;
					addRows();
					setAllDocs(true);
				}
			}
		}

		public void sizeColumns() {
			// grandezza delle colonne
			for (int x = 0; x < TABLE.getColumnModel().getColumnCount(); x++) {
				TABLE.getColumnModel().getColumn(x).setMinWidth(TABLE.lp.LARGCOLS[x]);
				TABLE.getColumnModel().getColumn(x).setWidth(TABLE.lp.LARGCOLS[x]);
				TABLE.getColumnModel().getColumn(x).setPreferredWidth(TABLE.lp.LARGCOLS[x]);
			}
		}
		
		@Override
		public int getColumnCount() {
			return (TABLE.lp.NAME_COLS == null ? 0 : TABLE.lp.NAME_COLS.length);
		}

		@Override
		public int getRowCount() {
			return (VETT == null ? 0 : VETT.size());
		}
		
		/**
		 * Maps a data key to its current view position through table_model_col, so it stays right
		 * after columns are moved.
		 */
		public Integer getColIndexView(String columnName) {
			int columnIndex = -1;
			columnIndex = table_model_col.getColumnIndex(TABLE.getColumnModel().getColumn(getColIndex(columnName)), true);
			
			return columnIndex;
		}
		
		public Integer getColIndex(String columnName) {
			int columnIndex = -1;
			for (int x = 0; x < TABLE.lp.DATA_COLS.length; x++) {
				if (TABLE.lp.DATA_COLS[x].equals(columnName)) {
					columnIndex = x;
					break;
				}
			}
			return columnIndex;
		}
		
		/**
		 * Out-of-range indices give an empty key, which matches no row value.
		 */
		public String getColName(int columnIndex) {
			if (columnIndex >= 0 && columnIndex < TABLE.lp.DATA_COLS.length) {
				return TABLE.lp.DATA_COLS[columnIndex];
			} else {
				return "";
			}
		}
		
		/**
		 * The class is taken from the first row's value; with no rows, a missing key or a null
		 * value, it is Object.
		 */
		@Override
		public Class getColumnClass(int columnIndex) {
			if (VETT == null) {
				return Object.class;
			}
			if (VETT.size() > 0 && VETT.get(0).containsKey(TABLE.lp.DATA_COLS[columnIndex])) {
				if (VETT.get(0).get(TABLE.lp.DATA_COLS[columnIndex]) != null) {
					return VETT.get(0).get(TABLE.lp.DATA_COLS[columnIndex]).getClass();
				} else {
					return Object.class;
				}
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return TABLE.lp.NAME_COLS[columnIndex];
		}
		
		/**
		 * Selects and scrolls to one cell; out-of-range rows or columns are ignored.
		 */
		public void setSelectedCell(int row, int col, boolean focustable) {
			if (row < 0 || row >= TABLE.getRowCount()) {
				return;
			}
			if (col < 0 || col >= TABLE.getColumnCount()) {
				return;
			}
			// Unlike the other two models, this one focuses the table directly, not through
			// baseform.setFocus.
			if (focustable) {
				TABLE.requestFocusInWindow();
			}
			TABLE.setRowSelectionInterval(row, row);
			TABLE.setColumnSelectionInterval(col, col);
			TABLE.scrollRectToVisible(TABLE.getCellRect(row, col, false));
		}
		
		/**
		 * Searches the cells of each row for text, case-insensitive and taken literally, and
		 * selects the first match. It starts on the row after the selected one and wraps around;
		 * it stops after visiting every row once.
		 */
		public void searchText(String text) {
			if (TABLE.getRowCount() == 0) {
				return;
			}
			String strtable = "";
			int rowIndex = TABLE.getSelectedRow();
			int findrow, findcol;
			boolean trovato = false;
			// With no selection the start becomes row 1, so row 0 is checked last. With 5 rows and
			// row 4 selected, the search starts at row 0.
			if (rowIndex == -1) {
				rowIndex = 0;
			}
			// Moves to the next row, wrapping from the last row to row 0.
			if (rowIndex + 1 < TABLE.getRowCount()) {
				rowIndex++;
			} else {
				rowIndex = 0;
			}
			findrow = rowIndex;
			findcol = 0;
			// Each pass checks every column of findrow, in view order.
			while (trovato == false) {
				for (findcol = 0; findcol < TABLE.getColumnCount(); findcol++) {
					strtable = String.valueOf(TABLE.getValueAt(findrow, findcol));
					if (strtable != null) {
						// Pattern.quote treats characters such as '.' or '*' in the text
						// literally.
						if (Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE).matcher(strtable).find()) {
							trovato = true;
							break;
						}
					}
				}
				if (trovato) {
					setSelectedCell(findrow, findcol, false);
					return;
				}
				findrow++;
				if (findrow == TABLE.getRowCount()) {
					findrow = 0;
				}
				// Stops without a match once the scan is back at its starting row.
				if (findrow == rowIndex) {
					return;
				}
			}
		}

		/**
		 * An empty list reads as null; otherwise the value under the column's data key.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Object ret = null;

			// Rows are not range-checked beyond the empty case.
			if (VETT == null || VETT.size() == 0) {
				return ret;
			}
			ret = VETT.get(rowIndex).get(getColName(columnIndex));
			return ret;
		}

		/**
		 * Stores the value and refreshes only that row.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (rowIndex < VETT.size()) {
				VETT.get(rowIndex).put(getColName(columnIndex), aValue);
			}
			super.fireTableRowsUpdated(rowIndex, rowIndex);
		}

		/**
		 * Opens the progress dialog at once, then loads the list in a worker that rebuilds WHERE
		 * and builds the anapro query with the toolbar's layout. The read runs on a separate
		 * thread, so that the cancel listener can call ps_query.cancel on the running statement.
		 */
		public void addRows() {
			baseform.progress.init(0, 100, 0, true);
			class MyTask extends SwingWorker<Object, Object> {
				private String query = "";
				private String ret = Globs.RET_OK;
				@Override
				protected String doInBackground() {
					// VETT is emptied on the worker thread; getValueAt reads null while it is
					// empty, and done() notifies the table once the load ends.
					VETT = new ArrayList<MyHashMap>();
					setta_filtri(null);
					ArrayList<String> fixcols = new ArrayList<String>(); 
					fixcols.add("*");
					// Asks Coordi.getQuery for every column of anapro under the current WHERE,
					// with no order.
					query = Coordi.getQuery(null, baseform.getToolBar().coordi_code, gl.applic, "anapro", fixcols,null,WHERE,null,null);
					// LIMIT caps the database read at ROW_LIMIT rows.
					query = query.concat(" LIMIT "+ROW_LIMIT);
					setMessage(1,"Esecuzione Query...");					
					// Built before the listener so that the listener can reach its prepared
					// statement.
					final DatabaseActions tab = new DatabaseActions(context,conn,"anapro",gl.applic);
					for (ActionListener act : baseform.progress.btn_annulla.getActionListeners()) {
						baseform.progress.btn_annulla.removeActionListener(act);
					}
					baseform.progress.btn_annulla.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							if (baseform.progress.isCancel()) {
								return;
							}
							Object[] opt = {"    Si    ", "    No    "};
							int retmsg = Globs.optbox(context,"Attenzione","Confermi l'annullamento dell'operazione?",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);
							if (retmsg != 0) return;
							baseform.progress.btn_annulla.removeActionListener(this);
							baseform.progress.setCancel(true);
							try {
								// Cancelling the running statement makes the read return early;
								// the cancel flag is checked after join.
								tab.ps_query.cancel();
								ret = Globs.RET_CANCEL;
							} catch (SQLException e1) {
								Globs.gest_errore(null, e1, true, false);
							}
						}
					});
					// The read runs on its own thread so that the cancel listener can act while
					// this worker waits in join.
					Thread t = new Thread(new Runnable() {
					    @Override
					    public void run() {
					    	// Reads at most ROW_LIMIT rows into VETT; a failed query can leave
					    	// VETT null.
					    	VETT = DatabaseActions.getArrayListFromRS(tab.selectQuery(query),ROW_LIMIT,false);
					    }
					});
					t.start();
					try {
						// An interrupted wait counts as a cancel.
						t.join();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						return Globs.RET_CANCEL;
					}
					if (baseform.progress.isCancel()) {
						return Globs.RET_CANCEL;
					}
					// A null VETT ends with RET_NODATA; done() then replaces it with an empty
					// list.
					if (VETT == null) {
						return Globs.RET_NODATA;
					}
					return ret;
				}
				
				/**
				 * Closes the dialog, makes sure VETT is a list and refreshes the table and the
				 * count, whatever the result.
				 */
				@Override
				protected void done() {
					setMessage(3,null);
					try {
						String ret = (String) get();
						// Guarantees a non-null list, so getRowCount and the count label can read
						// it.
						if (VETT == null) {
							VETT = new ArrayList<MyHashMap>();
						}
						table_model.fireTableDataChanged();
						// Shows how many rows were loaded, at most ROW_LIMIT.
						lbl_countlista.setText("Totale records visualizzati: "+VETT.size());
					} catch (InterruptedException e) {
						Globs.gest_errore(null, e, true, false);
					} catch (ExecutionException e) {
						Globs.gest_errore(null, e, true, false);
					} catch (IllegalArgumentException e) {
						Globs.gest_errore(null, e, true, false);
					}
				}
				
				public void setMessage(int mode, String message) {
					switch(mode) {
					case 0:
						baseform.progress.setmex(0,message);
						break;
					case 1:
						baseform.progress.setmex(1,message);
						break;
					case 2:
						baseform.progress.setmex(2,message);
						break;
					case 3:
						baseform.progress.finish();
						break;
					}
				}
			};
			
			final MyTask task = new MyTask();
			Runnable runnable = new Runnable() {
				@Override
			    public void run() {
					task.execute();
			    }
			};
			SwingUtilities.invokeLater(runnable);
		}
		/**
		 * A null row number announces rows 0 to VETT.size() as inserted; otherwise that single row
		 * is announced as updated.
		 */
		public void addRow(Integer numrow) {
			if (numrow == null) {
				super.fireTableRowsInserted(0, VETT.size());
			} else {
				super.fireTableRowsUpdated(numrow, numrow);
			}
		}
		
		public void dupRow() {
		}
		
		public void delRow(int rowIndex) {
		}

		/**
		 * Replaces the rows with an empty list and refreshes the table.
		 */
		public void delAllRow() {
			VETT = new ArrayList<MyHashMap>();
			super.fireTableDataChanged();
		}

		/**
		 * No cell of the product list is editable; the selection drives the filter instead.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}
}
