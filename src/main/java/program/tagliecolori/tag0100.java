/*
 * Swing maintenance form for the taggrp table of size groups. It shows a group code as the key, a
 * description, a 10 by 5 grid of fifty size-code fields and a notes area. The constructor connects
 * to the company database, then calls initialize to build the list table and the form, settaeventi
 * to attach listeners, and settacampi to load the selected row in view mode. Toolbar clicks reach
 * TBListener, which handles print and search itself and passes every other button to the form
 * toolbar's esegui. checkChiavi and checkDati validate the key and the size codes, and scriviDB
 * writes every field into one row keyed by the code.
 */
package program.tagliecolori;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Taggrp;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Gest_Table;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.vari.Main;

public class tag0100 extends Application
{
	private static final long serialVersionUID = 1L;
	
	private String progname = "tag0100";
	private String tablename = "taggrp";
	
	/**
	 * Stays null if the connection fails. The constructor then returns before initialize runs, so
	 * baseform also stays null.
	 */
	public Connection conn= null;
	/**
	 * One instance serves both the key field and the data fields registered through setDatiFocus.
	 */
	private MyFocusListener focusListener = new MyFocusListener();
	
	/**
	 * Created in initialize. Its stato_dati and stato_keys flags drive settaStato, and TBListener
	 * identifies buttons by comparing event sources with its toolbar.
	 */
	public Gest_Form baseform = null;
	
	private String esempio() {
   return null;
}

   /**
    * The order of steps matters: gc needs gl.applic, gc.setComponents and settaeventi need the
    * components that initialize creates, and settacampi needs baseform.
    */
   public tag0100(Gest_Lancio gl,String sql_filter)
	{
		conn = Globs.DB.connetti(Database.DBAZI,Database.multiConn);
	    if (conn == null) {
         Globs.mexbox(context,"Errore","Errore nella connessione al Database!",JOptionPane.ERROR_MESSAGE);
	      return;
       }
	    this.gl = gl;
	    gc = new Gest_Color(gl.applic);
	    initialize();
     gc.setComponents(this);
     settaeventi();
     settacampi(Globs.MODE_VIS,true);
	}
	
   /**
    * Called with null after a row is loaded, and with the component that lost focus from
    * MyFocusListener; its body is empty, so neither call changes a field.
    */
   public void settaText(Component comp)
   {
   }
   
   /**
    * Only taggrp_code follows stato_keys, so the key can be edited in a different state from the
    * rest of the form. All other components follow stato_dati, and the full set of component maps
    * is then passed to gl.setKeysData.
    */
   public void settaStato()
   {
      for (Map.Entry<String,MyLabel> entry : lbl_vett.entrySet())
   		entry.getValue().setEnabled(baseform.stato_dati);                                                    
      for (Map.Entry<String,MyTextField> entry : txt_vett.entrySet())
      	if (entry.getKey().equalsIgnoreCase("taggrp_code"))
            entry.getValue().setEnabled(baseform.stato_keys);
        else
            entry.getValue().setEnabled(baseform.stato_dati);
      for (Map.Entry<String,MyCheckBox> entry : chk_vett.entrySet())
			entry.getValue().setEnabled(baseform.stato_dati);
      for (Map.Entry<String,MyComboBox> entry : cmb_vett.entrySet())
			entry.getValue().setEnabled(baseform.stato_dati);
      for (Map.Entry<String,MyTextArea> entry : txa_vett.entrySet())
         entry.getValue().setEnabled(baseform.stato_dati);
      for (Map.Entry<String,MyButton> entry : btn_vett.entrySet())
         entry.getValue().setEnabled(baseform.stato_dati);
      gl.setKeysData(Gest_Lancio.OPT_NULL,lbl_vett,txt_vett,txa_vett,btn_vett,cmb_vett,chk_vett,rad_vett,pnl_vett);
   }

   /**
    * If setOpenMode returns false, only the enabled states are refreshed and the field values stay
    * as they are. Otherwise the selected table row is copied into the fields, or every field is
    * cleared when puli is set.
    */
   public void settacampi(int openmode,boolean settaval)
   {      
      if (baseform == null) return;
      boolean ret = baseform.setOpenMode(openmode,settaval);
      if (!ret) {
         settaStato();
         return;
      }
   	try{
         MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
         // With no row selected, puli is forced to true on baseform, so the loops below clear
         // fields instead of reading from a null row.
         if (row == null) 
            baseform.puli = true;
         
         for (Map.Entry<String,MyTextField> entry : txt_vett.entrySet()) {
            if (!baseform.puli)
               entry.getValue().setMyText(row.getString(entry.getKey()));
            else
               entry.getValue().setText("");
         }
         for (Map.Entry<String,MyComboBox> entry : cmb_vett.entrySet()) {
            if (!baseform.puli)
   				entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
            else
               entry.getValue().setSelectedIndex(0);
         }
         for (Map.Entry<String,MyCheckBox> entry : chk_vett.entrySet()) {
            if (!baseform.puli) 
               entry.getValue().setSelected(row.getBoolean(entry.getKey()));
            else
               entry.getValue().setSelected(false);
         }
         for (Map.Entry<String,MyTextArea> entry : txa_vett.entrySet()) {
            if (!baseform.puli)
               entry.getValue().setText(row.getString(entry.getKey()));
            else
               entry.getValue().setText("");
         }
   		settaText(null);
         settaStato();
         
   	}
   	catch(Exception e){
   		// Enabled states are refreshed even when loading fails, before the error is shown.
   		settaStato();
   		Globs.gest_errore(context,e,true,true);
   	}
      
   }   
   
   /**
    * Runs when Enter is pressed in the code field. A code that is blank after trimming, or one
    * containing a character rejected by checkInvalidChars, stops the check with a warning and puts
    * focus back on the field. Otherwise the toolbar checknew action runs with the code as typed.
    * The method then returns true whatever that action does.
    */
   public Boolean checkChiavi()
   {  
      String msg = "Campo Obbligatorio";
      if (txt_vett.get("taggrp_code").getText().trim().isEmpty()) {
         Globs.mexbox(context,"Attenzione",msg,JOptionPane.WARNING_MESSAGE);
         txt_vett.get("taggrp_code").requestFocusInWindow();
         return false;
      }
      String c = Globs.checkInvalidChars(txt_vett.get("taggrp_code").getText());   
      if (c != null) {
         Globs.mexbox(context,"Attenzione","Il codice gruppo taglia contiene dei caratteri non consentiti. \""+c+"\"",JOptionPane.WARNING_MESSAGE);
         baseform.setFocus(txt_vett.get("taggrp_code"));
         return false;
      }

      ArrayList<String> val_keys = new ArrayList<String>();
      val_keys.add(txt_vett.get("taggrp_code").getText());
      baseform.getToolBar().esegui(this,conn,baseform.getToolBar().btntb_checknew,gest_table,val_keys); 
   
      return true;
   }

   /**
    * Each of the fifty size fields is checked for invalid characters, empty ones included. Each
    * non-empty field is then compared case-insensitively with every other field. For example, "M"
    * in field 3 and "m" in field 7 match when x is 3 and y is 7, so focus goes to field 3 and
    * false is returned.
    */
   public Boolean checkDati()
   {
      for (int x=1; x<=50; x++) {
         // Field keys are built as taggrp_codetag_ followed by the index, for example
         // taggrp_codetag_12, the same keys that initialize registers.
         String c = Globs.checkInvalidChars(txt_vett.get("taggrp_code"+"tag"+"_"+x).getText());
         if (c != null) {
            Globs.mexbox(context,"Attenzione","Il codice taglia contiene dei caratteri non consentiti. \""+c+"\"",JOptionPane.WARNING_MESSAGE);
            baseform.setFocus(txt_vett.get("taggrp_code"+"tag"+"_"+x));
            return false;
         }
         if (!txt_vett.get("taggrp_code"+"tag"+"_"+x).getText().isEmpty()) {
            for (int y=1; y<=50; y++) {
               if (x != y && !txt_vett.get("taggrp_code"+"tag"+"_"+y).getText().isEmpty() &&
                   txt_vett.get("taggrp_code"+"tag"+"_"+y).getText().equalsIgnoreCase(txt_vett.get("taggrp_code"+"tag"+"_"+x).getText()))
               {
                  Globs.mexbox(context,"Attenzione","Il codice taglia risulta già inserito in un altro campo!",JOptionPane.WARNING_MESSAGE);
                  baseform.setFocus(txt_vett.get("taggrp_code"+"tag"+"_"+x));
                  return false;
               }   
            }
         }
      }
      return true;
   }

   /**
    * All text fields are trimmed before writing, but the note is stored as entered. The where
    * clause uses the same trimmed code as the key column, and the result of insert with
    * Globs.DB_ALL is returned unchanged.
    */
   public Boolean scriviDB()
   {
      boolean ret = false;
      
      DatabaseActions tab = new DatabaseActions(context,conn,tablename,progname);
      tab.values.put("taggrp_code",txt_vett.get("taggrp_code").getText().trim());
      tab.values.put("taggrp_descript",txt_vett.get("taggrp_descript").getText().trim());
      for (int x=1; x<=50; x++)
         tab.values.put("taggrp_code"+"tag"+"_"+x,txt_vett.get("taggrp_code"+"tag"+"_"+x).getText().trim());
      tab.values.put("taggrp_note",txa_vett.get("taggrp_note").getText());
      tab.where.put("taggrp_code",txt_vett.get("taggrp_code").getText().trim());
      
      ret = tab.insert(Globs.DB_ALL);
      return ret;
   }
   	
   private class TBListener implements ActionListener
   {
      public void actionPerformed(ActionEvent event)
      {
         if      (event.getSource() == baseform.getToolBar().btntb_progext)
         {
         }
         else if (event.getSource() == baseform.getToolBar().btntb_print)
         {
             // Printing is allowed only in view mode and opens the tag0500 program as a dialog.
             if(baseform.getOpenMode() == Globs.MODE_VIS){
            	MyClassLoader.execPrg(context,"tag0500","",Gest_Lancio.VISMODE_DLG);
             }
         }
         else if (event.getSource() == baseform.getToolBar().btntb_findlist)
         {
        	 HashMap<String,String> valoresel = Taggrp.lista(conn,gl.applic,"Lista Tabella Gruppi Taglie",null);
        	 // The search is abandoned when the list returns nothing or a blank code.
        	 if (valoresel.size()==0 || valoresel.get("taggrp_code").isEmpty()) return;
        	 // The chosen code goes straight into the filter text, then the table is requeried in
        	 // view mode so it shows only that group.
        	 gest_table.DB_FILTRO = " @AND taggrp_code = '"+valoresel.get("taggrp_code")+"'";
        	 gest_table.execQuery(0,null,Globs.MODE_VIS,true,false);
         }
         else 
         {
            // Only the save button passes the key value, and every other button passes null keys
            // to esegui.
            ArrayList<String> val_keys = null;
            if (event.getSource() == baseform.getToolBar().btntb_salva)
            {
               val_keys = new ArrayList<String>();
               val_keys.add(txt_vett.get("taggrp_code").getText());
            }
            baseform.getToolBar().esegui(tag0100.this,conn,(MyButton) event.getSource(),gest_table,val_keys);
         }
      }
   }

   public void settaeventi()
   {
      baseform.setDatiFocus(focusListener);
      txt_vett.get("taggrp_code").addFocusListener(focusListener);
      txt_vett.get("taggrp_code").addKeyListener(new KeyAdapter() { public void keyPressed(KeyEvent e) { if (e.getKeyCode() == KeyEvent.VK_ENTER) checkChiavi(); }});                           
   }
   
   class MyFocusListener implements FocusListener
	{
      public void focusGained(FocusEvent event)
		{
		}
      
		public void focusLost(FocusEvent event)
		{
			settaText(event.getComponent());
		}		
	}

	public void initialize()
	{       
      ListParams lp = new ListParams(tablename);
      lp.PRG_NAME = progname;
      // Widths, headings and database columns pair up by index: the code is 100 wide and the
      // description 400.
      lp.LARGCOLS = new Integer[]{100,400};
      lp.NAME_COLS = new String[]{"Codice","Descrizione"};
      lp.DB_COLS = new String[]{"taggrp_code","taggrp_descript"};
      lp.ORDERBY = " ORDER BY taggrp_code";               
      gest_table = new Gest_Table(context,conn,gl,lp,true);
      
      baseform = new Gest_Form(context,conn,new TBListener(),gest_table,gl);
      
      MyPanel panel_keys1 = new MyPanel(baseform.panel_keys,new FlowLayout(FlowLayout.CENTER,5,10),null);                  
      new MyLabel(panel_keys1,1,22,"Codice Gruppo Taglie",SwingConstants.LEFT,null);   
      txt_vett.put("taggrp_code",new MyTextField(panel_keys1,12,"W010",null));
         
      baseform.panel_corpo.add(Box.createVerticalStrut(15));
      
      //PANEL DESCRIPT
      MyPanel panel_panel1 = new MyPanel(baseform.panel_corpo,null,null);
      panel_panel1.setLayout(new BoxLayout(panel_panel1,BoxLayout.PAGE_AXIS));
      MyPanel panel_descript = new MyPanel(panel_panel1,new FlowLayout(FlowLayout.LEFT,10,10),"");
      new MyLabel(panel_descript,1,10,"Descrizione",null,null);
      txt_vett.put("taggrp_descript",new MyTextField(panel_descript,50,"W128",null));
      txt_vett.get("taggrp_descript").setControlloOrtografico(true);

      panel_panel1.add(Box.createVerticalStrut(15));
      
      //PANEL "TAGLIE"
      MyPanel code_taglie = new MyPanel(panel_panel1,null,"Taglie");
      code_taglie.setLayout(new BoxLayout(code_taglie,BoxLayout.PAGE_AXIS));                
      
      int dim1 = 4;
      int dim2 = 10;
      int hgap = 5;
      int vgap = 5;
      // Ten rows of five columns give exactly fifty cells, one for each field the loop below
      // creates.
      MyPanel panel_taglie = new MyPanel(code_taglie,new GridLayout(10,5,2,2),null);
      
      for (int x=1; x<=50; x++) {
         // Each size field sits in its own centred panel, stored in pnl_vett under the same key as
         // the field.
         pnl_vett.put("taggrp_code"+"tag"+"_"+x,new MyPanel(panel_taglie,new FlowLayout(FlowLayout.CENTER,hgap,vgap),null));
         txt_vett.put("taggrp_code"+"tag"+"_"+x,new MyTextField(pnl_vett.get("taggrp_code"+"tag"+"_"+x),dim2,">W010",null));   
	   }
      // Added to panel_corpo after panel_panel1, so the notes come below the description and size
      // grid.
      baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0,20)));
      MyPanel panel_note = new MyPanel(baseform.panel_corpo,new FlowLayout(FlowLayout.CENTER,5,5),"Annotazioni");   
      txa_vett.put("taggrp_note",new MyTextArea(panel_note,60,4,60,4,""));
      txa_vett.get("taggrp_note").setControlloOrtografico(true);
      
      baseform.setFirstKeyFocus(txt_vett.get("taggrp_code"));
   }
   
   /**
    * Cleanup runs only while the exit button is enabled. A form hosted in a JDialog disposes that
    * dialog, and any other form is removed from the main tab set. The connection is then closed
    * and baseform finalized.
    */
   public void finalize()
   {      
	   if (baseform.getToolBar().btntb_exit.isEnabled()) 
	   {
		   if (context.getTopLevelAncestor().getClass() == JDialog.class)  
		   {
			   ((JDialog) context.getTopLevelAncestor()).dispose();
		   }
		   else
			   Main.tabprog.remove(context);
		   
		   System.out.println("Uscita "+gl.applic);
		   Globs.DB.disconnetti(conn, false);
		   
		   if (baseform != null) baseform.finalize();
	   }
   }
   
}
