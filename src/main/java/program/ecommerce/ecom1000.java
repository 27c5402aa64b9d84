package program.ecommerce;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Connection;
import java.util.Map;

import javax.swing.JOptionPane;

import program.db.Database;
import program.db.aziendali.Anapro;
import program.db.aziendali.Catprod;
import program.db.aziendali.Clifor;
import program.db.aziendali.Colgrp;
import program.db.aziendali.Grpprod;
import program.db.aziendali.Tabdepos;
import program.db.aziendali.Tabiva;
import program.db.aziendali.Tabmarca;
import program.db.aziendali.Tabmodello;
import program.db.aziendali.Tabprovv;
import program.db.aziendali.Tabscon;
import program.db.aziendali.Taggrp;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.Lis_Form;
import program.globs.anteprima.Print_Export;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;
import program.globs.componenti.mytableinput.MyTableInput;
import program.globs.componenti.mytableinput.MyTableInputColumns;

public class ecom1000 extends Application
{
	// Refreshes the description labels when a filter field loses focus
	class MyFocusListener implements FocusListener 
	{
		@Override
		public void focusGained(FocusEvent e) 
		{
		}
		@Override
		public void focusLost(FocusEvent e) 
		{
		  settaText(e.getComponent());
		}
	}
	private static final long serialVersionUID = 1L;
	private String progname = "ecom1000";
	
	public Connection conn=null;
	private ecom1000.MyFocusListener focusListener = new ecom1000.MyFocusListener();
	
	private String WHERE=null;	
	private String OLD_WHERE="";	
	private static int GIACMAG_PRINT = 0;
	private static int GIACMAG_RESTORE = 1;
	private static boolean ESCLMOVNOTAGCOL = false;
	private MyLabel lbl_codedep_iniz_des=null;
	private MyLabel lbl_codedep_fine_des=null;
	private MyLabel lbl_codepro_iniz_des=null;
	private MyLabel lbl_codepro_fine_des=null;

	private MyTableInput tabacc=null;
	private MyTableEcomSelModel tabacc_model=null;
	private MyTableInput tablog=null;
	private MyTableLogModel tablog_model=null;

	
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
	private MyTableInput table=null;
	private MyTableModel table_model=null;
	private MyTableInputColumns table_model_col=null;
	private MyLabel lbl_countlista=null;
	private String TIPOSTAMPA_ITEMS[]={"Pubblicazione Articoli su E-Commerce","Rimozione Articoli da E-Commerce"};
	private String TYPERESTORE_ITEMS[]={"Aggiorna i dati degli articoli già pubblicati","Inserisce i nuovi articoli e aggiorna quelli esistenti","Inserisce solo gli articoli non pubblicati su e-commerce"};
	private String OBSOLETI_ITEMS[]={"Non Obsoleti","Solo Obsoleti","Tutti"};
	private String ORDERBY_ITEMS[]= {"Codice prodotto","Descrizione prodotto"};
	private String RAGGR_ITEMS[]={"Prodotto","Deposito","Categoria"};
	private String SOTTOSCORTA_ITEMS[]={"Non specificato","Tutti i prodotti sottoscorta","Prodotti con Sottoscorta a zero","Prodotti con Sottoscorta negativa"};
	public Lis_Form baseform=null;
	private Print_Export export=null;
	
	/**
	 * Ticking "allselect" disables the table so the user cannot narrow the full selection by hand.
	 * Unticking clears the selection. On an empty table it returns before selecting, because the
	 * range 0..rowCount-1 would have no valid end.
	 */
	public void setAllDocs(boolean state)
	{
		chk_vett.get("allselect").setSelected(state);
		table.setEnabled(!chk_vett.get("allselect").isSelected());
		if (table.getRowCount() <= 0) return;
		if (chk_vett.get("allselect").isSelected()) table.setRowSelectionInterval(0,table.getRowCount()-1);
		else table.clearSelection();
	}
	public ecom1000(Gest_Lancio gl,String args)
	{
		
		// Every description lookup in settaText runs on this connection, so it is opened before
		// any field is built.
		conn= Globs.DB.connetti(Globs.DB.DBAZI_NAME,Database.DBUSER_ROOT,Database.DBPASS_ROOT,Database.multiConn);
		// On failure the constructor returns before gl, gc and the components are set, leaving the
		// form empty.
		if (conn == null) { Globs.mexbox(context,"Errore","Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE); return; }
		this.gl=gl;
		// Needs gl, so gl is assigned first.
		gc= new Gest_Color(gl.applic);
		initialize();
		// Colours and events are applied only after initialize() has created the components they
		// refer to.
		gc.setComponents(this);
		settaeventi();
		// Runs last because it uses gl and the table models built by initialize().
		settaPredef();
        // The size/colour panel is hidden only when a company configuration exists and has the
        // flag off. With no configuration it stays visible.
        if (Globs.AZICONF!=null && !Globs.AZICONF.getBoolean("aziconf_abiltagliecolori")) 
			  {pnl_vett.get("pnl_taglia_pro").setVisible(false);}
		 
	}	
	@Override
	public void settaPredef()
	{
		this.gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett,btn_vett,cmb_vett,chk_vett,rad_vett,pnl_vett);
		// Sets the form to non-print mode, then fills the selection table.
		settacampi(Globs.MODE_NOPRINT,true);
		tabacc_model.addRows();
	}
	/**
	 * The index follows the order of ORDERBY_ITEMS. Any other index, including none selected,
	 * yields DEF_STRING.
	 */
	public String getOrderByCol()
	{
		String col=Globs.DEF_STRING;
		if (cmb_vett.get("printorder").getSelectedIndex() == 0) col="anapro_code ASC";
		else if (cmb_vett.get("printorder").getSelectedIndex() == 1) col="anapro_descript ASC";
		return col;
	}
	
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
		
		// Runs after the blanket pass, so the per-key settings in gl win over it. Text areas,
		// radio buttons and panels are adjusted only here.
		this.gl.setKeysData(Gest_Lancio.OPT_STATE,lbl_vett,txt_vett,txa_vett,btn_vett,cmb_vett,chk_vett,rad_vett,pnl_vett);
	}
	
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
		// Supplier lookups are restricted to Clifor.TYPE_FOR.
		if (comp == null ||	(comp.equals(txt_vett.get("fornabit_1_iniz")) && txt_vett.get("fornabit_1_iniz").isTextChanged()))
		Clifor.findrecord_obj(conn,Clifor.TYPE_FOR,txt_vett.get("fornabit_1_iniz"),lbl_fornabit_1_iniz_des,Globs.STR_CAMPOINIZ);
		if (comp == null ||	(comp.equals(txt_vett.get("fornabit_1_fine")) && txt_vett.get("fornabit_1_fine").isTextChanged()))
		Clifor.findrecord_obj(conn,Clifor.TYPE_FOR,txt_vett.get("fornabit_1_fine"),lbl_fornabit_1_fine_des,Globs.STR_CAMPOFINE);
		if (comp == null ||	(comp.equals(txt_vett.get("fornabit_2_iniz")) && txt_vett.get("fornabit_2_iniz").isTextChanged()))
		Clifor.findrecord_obj(conn,Clifor.TYPE_FOR,txt_vett.get("fornabit_2_iniz"),lbl_fornabit_2_iniz_des,Globs.STR_CAMPOINIZ);
		if (comp == null ||	(comp.equals(txt_vett.get("fornabit_2_fine")) && txt_vett.get("fornabit_2_fine").isTextChanged()))
		Clifor.findrecord_obj(conn,Clifor.TYPE_FOR,txt_vett.get("fornabit_2_fine"),lbl_fornabit_2_fine_des,Globs.STR_CAMPOFINE);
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
		// Brand, model, size and colour are single filters with no end field, so they pass
		// STR_TUTTE or STR_TUTTI instead of a range placeholder.
		if (comp == null ||	(comp.equals(txt_vett.get("marca_pro_iniz")) && txt_vett.get("marca_pro_iniz").isTextChanged()))
		Tabmarca.findrecord_obj(conn,txt_vett.get("marca_pro_iniz"),lbl_marca_pro_iniz_des,Globs.STR_TUTTE);
		if (comp == null ||	(comp.equals(txt_vett.get("modello_pro_iniz")) && txt_vett.get("modello_pro_iniz").isTextChanged()))
		Tabmodello.findrecord_obj(conn,txt_vett.get("modello_pro_iniz"),lbl_modello_pro_iniz_des,Globs.STR_TUTTI);
		if (comp == null ||	(comp.equals(txt_vett.get("taglia_pro_iniz")) && txt_vett.get("taglia_pro_iniz").isTextChanged()))
		Taggrp.findrecord_obj(conn,txt_vett.get("taglia_pro_iniz"),lbl_taglia_pro_iniz_des,Globs.STR_TUTTI);
		if (comp == null ||	(comp.equals(txt_vett.get("colore_pro_iniz")) && txt_vett.get("colore_pro_iniz").isTextChanged()))
		Colgrp.findrecord_obj(conn,txt_vett.get("colore_pro_iniz"),lbl_colore_pro_iniz_des,Globs.STR_TUTTI);
	}
	@Override
	public void settacampi(int openmode, boolean settaval)
	{
		// Does nothing until baseform is set.
		if (baseform == null) return;
		boolean ret = baseform.setOpenMode(openmode,settaval);
		// If setOpenMode reports failure, the enabled state is still refreshed but the description
		// labels are not reloaded.
		if (!ret) {settaStato(); return;}
		
		settaStato();
		// Null makes settaText reload every label, not just a changed one.
		settaText(null);
	}
	@Override
	public Boolean checkChiavi()
	{
		// No key validation: always accepts.
		return true;
	}
	@Override
	public Boolean checkDati()
	{
		// No data validation: always accepts.
		return true;
	}
}
