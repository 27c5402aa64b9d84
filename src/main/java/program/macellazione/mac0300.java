/*
 * Runs a Swing form that keeps per-species cost records in the maccosti table, each keyed by a
 * species code and a start date. The constructor opens a connection, builds the list table and
 * form in initialize, wires key handling in settaeventi, fills the species combo, and then loads
 * the selected row through settacampi. The shared Gest_Form baseform holds the open mode, the
 * clear flag puli and the stato_keys and stato_dati flags that settaStato turns into enabled
 * states. Toolbar clicks go through TBListener to the toolbar's esegui, which is handed the key
 * values and this form so it can call checkChiavi, checkDati and scriviDB. initialize must run
 * before settaeventi and settacampi, because both read baseform and the widget maps it fills.
 */
package program.macellazione;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import program.db.aziendali.Maccosti;
import program.db.aziendali.Macdef;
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

/**
 * The widget maps inherited from Application are keyed by tablename plus a suffix, and that key is
 * also the column name. So settacampi reads row values by map key, and scriviDB writes column
 * values under those same strings.
 */
public class mac0300 extends Application
{
	private static final long serialVersionUID=1L;
	/**
	 * Passed to ListParams and to DatabaseActions as the program name.
	 */
	private String progname="mac0300";
	/**
	 * Prefix for every widget key and column name, so "maccosti_specie" names both the species
	 * combo and its column.
	 */
	private String tablename="maccosti";
	@SuppressWarnings("unused")
	private String esempio()
	{
		return(null);
	}

	/**
	 * Opened in the constructor and released in finalize through Globs.DB.disconnetti.
	 */
	public Connection		conn			=null;
	/**
	 * One shared instance is registered on the data fields and the two key fields, and it forwards
	 * each focus loss to settaText.
	 */
	private MyFocusListener focusListener	=new MyFocusListener();
    public 	Gest_Form		baseform		=null;

    @SuppressWarnings("static-access")
	public mac0300(Gest_Lancio gl, String atype)
	{
		// The connection must exist before initialize, because Gest_Table and Gest_Form are built
		// on it. If it is null the constructor returns early and baseform stays null, so later
		// settacampi calls return at once.
		conn=Globs.DB.connetti(Database.DBAZI, Database.multiConn);
		if (conn==null) { Globs.mexbox(context, "Errore","Errore nella connessione al Database!",JOptionPane.ERROR_MESSAGE); return;}
    	this.gl=gl;
		gc=new Gest_Color(gl.applic);

		// Builds baseform and fills the widget maps that gc.setComponents and settaeventi then
		// walk and look up by key.
		initialize();
		gc.setComponents(this);
        settaeventi();
		
		/* *********************************************************** */
		/* settaggio altre combo e strutture ...                       */
		/* *********************************************************** */
        if (!GlobsMac.setComboSpecie(conn,cmb_vett.get("maccosti_specie")))
        {
        	// If the species combo cannot be filled, the form opens in MODE_VIS_NULL without
        	// loading row values, and the final MODE_VIS call is skipped.
        	Globs.mexbox(context,"Attenzione","Non esiste la tabella della Specie e Categorie Animali!",JOptionPane.WARNING_MESSAGE);
        	settacampi(Globs.MODE_VIS_NULL,false);
        	return;
        }
        
		// settaval true makes settacampi copy the currently selected table row into the widgets.
		settacampi(Globs.MODE_VIS,true);
	}

	@Override
	public void settaText(Component item)
	{
	}

	/**
	 * Enables widgets from baseform's two flags. The species combo and the start date follow
	 * stato_keys, and every other label, field, checkbox, text area and button follows stato_dati.
	 */
	@Override
	public void settaStato()
	{
		for (Map.Entry<String, MyLabel> entry : lbl_vett.entrySet())
			entry.getValue().setEnabled(baseform.stato_dati);

		for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet())
		{
			// The key comparison ignores case, so only this exact column name is treated as a key
			// field.
			if (entry.getKey().equalsIgnoreCase(tablename+"_dateiniz"))	entry.getValue().setEnabled(baseform.stato_keys);
			else entry.getValue().setEnabled(baseform.stato_dati);
		}
		for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet())
			entry.getValue().setEnabled(baseform.stato_dati);

		for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet())
		{
			if (entry.getKey().equalsIgnoreCase(tablename+"_specie")) entry.getValue().setEnabled(baseform.stato_keys);
			else entry.getValue().setEnabled(baseform.stato_dati);
		}
		for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet())
			entry.getValue().setEnabled(baseform.stato_dati);

		for (Map.Entry<String, MyButton> entry : btn_vett.entrySet())
			entry.getValue().setEnabled(baseform.stato_dati);
		
		// Hands every widget map to the launcher with OPT_NULL after the enabled states are set.
		gl.setKeysData(Gest_Lancio.OPT_NULL,lbl_vett,txt_vett,txa_vett,btn_vett,cmb_vett,chk_vett,rad_vett,pnl_vett);
	}

	/**
	 * baseform.setOpenMode decides whether values need reloading. When it returns false, only
	 * enabled states are refreshed and the fields keep their contents.
	 */
	@Override
	public void settacampi(int openmode, boolean settaval)
	{
		if (baseform==null) return;
		boolean ret=baseform.setOpenMode(openmode, settaval);
		if (ret==false) { settaStato(); return;}
		try
		{
			// With no selected row the model gives null, and puli is forced true so every text
			// field, checkbox and note is cleared rather than read from a null row. Combos are not
			// reset in that case and keep their current selection.
			MyHashMap row=gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
			if (row==null) baseform.puli=true;
			for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet())
			{
				if (baseform.puli==false) entry.getValue().setMyText(row.getString(entry.getKey()));
				else entry.getValue().setText("");
			}
			for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet())
			{
				if (baseform.puli==false)
				{
					// Non-species combos take an index straight from an integer column. The
					// species combo is set to index 0 here and then set by text a few steps later.
					if (!entry.getKey().equalsIgnoreCase(tablename+"_specie")) entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
					else entry.getValue().setSelectedIndex(0);
				}
			}
			for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet())
			{
				if (baseform.puli==false)    entry.getValue().setSelected(row.getBoolean(entry.getKey()));
				else entry.getValue().setSelected(false);
			}
			for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet())
			{
				if (baseform.puli==false)	entry.getValue().setText(row.getString(entry.getKey()));
				else entry.getValue().setText("");
			}
			if (baseform.puli==false)
			{
				// The species is chosen by its stored code text, and an empty code falls back to
				// the first entry, so a row with a blank species still shows a selection.
				if (!row.getString(tablename+"_specie").isEmpty())
				     cmb_vett.get(tablename+"_specie").setSelectedItem(row.getString(tablename+"_specie"));
				else cmb_vett.get(tablename+"_specie").setSelectedIndex(0);
			}
			// settaText is empty in this form, so this call only matters if a subclass fills it
			// in.
			settaText(null);
			settaStato();
		}
		catch (Exception e) { settaStato(); Globs.gest_errore(context, e, true, true); }
	}

	/**
	 * Runs when Enter is pressed in the date field. A blank date shows a warning, returns focus to
	 * the date field and returns false. Otherwise it asks the toolbar's checknew action to test
	 * the species and date key against gest_table, and it returns true whatever that check finds.
	 */
	@Override
	public Boolean checkChiavi()
	{
		String msg="Campo Obbligatorio";
		if (txt_vett.get(tablename+"_dateiniz").getText().isEmpty())
		{
			Globs.mexbox(context, "Attenzione",msg, JOptionPane.WARNING_MESSAGE);
			txt_vett.get(tablename+"_dateiniz").requestFocusInWindow(); return(false);
		}
		ArrayList<String> val_keys = new ArrayList<String>();
		// Key order is species then date, the same order the save branch of TBListener builds, so
		// esegui gets the same key list from both paths.
		val_keys.add(cmb_vett.get(tablename+"_specie").getSelectedItem().toString());
		// getDateDB gives the date in the database form, not the displayed text.
		val_keys.add(txt_vett.get(tablename+"_dateiniz").getDateDB());        
		baseform.getToolBar().esegui(this, conn, baseform.getToolBar().btntb_checknew, gest_table, val_keys);
		return(true);
	}

	/**
	 * No cross-field validation: any values that pass the field masks are accepted.
	 */
	@Override
	public Boolean checkDati() { return(true); }

    /**
     * Copies every field into a column-to-value map, converting cost fields with getDouble and the
     * start-month fields with getInt. It then calls insert with DB_ALL and returns its result. The
     * where map holds the same species and date key that checkChiavi sent to the toolbar.
     */
    @Override
    public Boolean scriviDB()
    {
        boolean ret=false;
		DatabaseActions tab=new DatabaseActions(context,conn,"maccosti",progname);
		tab.values.put(tablename+"_specie",cmb_vett.get(tablename+"_specie").getSelectedItem().toString());
		tab.values.put(tablename+"_dateiniz",txt_vett.get(tablename+"_dateiniz").getDateDB());        
		tab.values.put(tablename+"_costoalim_m1",txt_vett.get(tablename+"_costoalim_m1").getDouble());
		tab.values.put(tablename+"_costoalim_m1_mese",txt_vett.get(tablename+"_costoalim_m1_mese").getInt());
		tab.values.put(tablename+"_costoalim_m2",txt_vett.get(tablename+"_costoalim_m2").getDouble());
		tab.values.put(tablename+"_costoalim_m2_mese",txt_vett.get(tablename+"_costoalim_m2_mese").getInt());
		tab.values.put(tablename+"_costoalim_m3",txt_vett.get(tablename+"_costoalim_m3").getDouble());
		tab.values.put(tablename+"_costoalim_m3_mese",txt_vett.get(tablename+"_costoalim_m3_mese").getInt());
		tab.values.put(tablename+"_costoalim_f1",txt_vett.get(tablename+"_costoalim_f1").getDouble());
		tab.values.put(tablename+"_costoalim_f1_mese",txt_vett.get(tablename+"_costoalim_f1_mese").getInt());
		tab.values.put(tablename+"_costoalim_f2",txt_vett.get(tablename+"_costoalim_f2").getDouble());
		tab.values.put(tablename+"_costoalim_f2_mese",txt_vett.get(tablename+"_costoalim_f2_mese").getInt());
		tab.values.put(tablename+"_costoalim_f3",txt_vett.get(tablename+"_costoalim_f3").getDouble());
		tab.values.put(tablename+"_costoalim_f3_mese",txt_vett.get(tablename+"_costoalim_f3_mese").getInt());
		tab.values.put(tablename+"_costodipe",txt_vett.get(tablename+"_costodipe").getDouble());
		tab.values.put(tablename+"_costoliqu",txt_vett.get(tablename+"_costoliqu").getDouble());
		tab.values.put(tablename+"_costorit",txt_vett.get(tablename+"_costorit").getDouble());
		tab.values.put(tablename+"_costomac",txt_vett.get(tablename+"_costomac").getDouble());
		tab.values.put(tablename+"_costofarm",txt_vett.get(tablename+"_costofarm").getDouble());
		tab.values.put(tablename+"_costomort",txt_vett.get(tablename+"_costomort").getDouble());
		tab.values.put(tablename+"_costovari",txt_vett.get(tablename+"_costovari").getDouble());
		// The notes are the only value taken from a text area. All other values come from text
		// fields or the species combo.
		tab.values.put(tablename+"_note",txa_vett.get(tablename+"_note").getText());
		
		tab.where.put(tablename+"_specie",cmb_vett.get(tablename+"_specie").getSelectedItem().toString()); tab.where.put(tablename+"_dateiniz",txt_vett.get(tablename+"_dateiniz").getDateDB());
    	ret=tab.insert(Globs.DB_ALL);
        return(ret);
    }

	/**
	 * Handles toolbar buttons that need form-specific work here and passes every other button to
	 * the toolbar's esegui.
	 */
	private class TBListener implements ActionListener
	{
		@SuppressWarnings("unchecked")
		@Override
		public void actionPerformed(ActionEvent event)
		{
 		    // New and duplicate both preset the species from the default record returned by
 		    // Macdef.findpredef, when one exists, and then set the start date to today.
 		    if 			(event.getSource()==baseform.getToolBar().btntb_nuovo_pers || event.getSource()==baseform.getToolBar().btntb_duplica_pers)
		    {
		    	ResultSet macdef=Macdef.findpredef(conn);
		    	if (macdef!=null)
		    	{
					try
					{
				    	// An empty default species leaves the current combo selection unchanged.
				    	if (!macdef.getString("macdef_defspecie").isEmpty()) cmb_vett.get(tablename+"_specie").setSelectedItem(macdef.getString("macdef_defspecie"));
				    	// The result set is closed right after its one value is read. An
				    	// SQLException is reported without stopping the date preset below.
				    	macdef.close();
				    	baseform.setFocus(txt_vett.get(tablename+"_dateiniz"));
					}
					catch (SQLException e) { Globs.gest_errore(context, e, true, false); }
		    	}
		    	// Runs even when no default record was found, so a new record always starts with
		    	// the current date.
		    	txt_vett.get(tablename+"_dateiniz").setMyText(Globs.getCurrDateTime(Globs.DATE_VIS,Globs.TYPE_DATE,false));
		    }    
  		    else if (event.getSource()==baseform.getToolBar().btntb_progext)
		    {
		    }
  		    else if (event.getSource()==baseform.getToolBar().btntb_print)
		    {
		    	// Printing opens mac0350 as a dialog, and only when the form is in plain view
		    	// mode. In other modes the print button does nothing here.
		    	if (baseform.getOpenMode()==Globs.MODE_VIS)
	 		    {
		    		MyClassLoader.execPrg(context, "mac0350", "", Gest_Lancio.VISMODE_DLG);
	 		    }
		    }
 		    else if (event.getSource()==baseform.getToolBar().btntb_findlist)
			{
		    	// Maccosti.lista returns the chosen row as a column-to-value map. An empty map, or
		    	// a row with an empty species, ends the handler without changing the filter.
		    	HashMap<String, String> valoresel=Maccosti.lista(conn,gl.applic,"Lista Tabella Costi dei Capi",null,null);
		    	if (valoresel.size()==0) return;
		    	if (valoresel.get(tablename+"_specie").isEmpty()) return;
		    	// The filter is replaced, not appended, with species and date conditions. The
		    	// query is then rerun in view mode, so the table shows only the picked record.
		    	gest_table.DB_FILTRO  = " @AND "+tablename+"_specie = '"+valoresel.get(tablename+"_specie")+"'";
				gest_table.DB_FILTRO += " @AND "+tablename+"_dateiniz"+" = '"+valoresel.get(tablename+"_dateiniz")+"'";
				gest_table.execQuery(0,null,Globs.MODE_VIS,true,false);
			}
			else
 		    {
	 	    	// Only the save button supplies key values. Every other button reaches esegui with
	 	    	// null keys.
	 	    	ArrayList<String> val_keys=null;
	 	    	if (event.getSource()==baseform.getToolBar().btntb_salva)
	 	    	{
			    	val_keys=new ArrayList<String>();
			    	val_keys.add(cmb_vett.get(tablename+"_specie").getSelectedItem().toString());
			    	val_keys.add(txt_vett.get(tablename+"_dateiniz").getDateDB());
	 	    	}
				// mac0300.this is needed because plain this would be the listener, not the form
				// that esegui calls back.
				baseform.getToolBar().esegui(mac0300.this, conn, (MyButton)event.getSource(), gest_table, val_keys);
 		    }
		}
	}

	@SuppressWarnings("all")
	@Override
	public void settaeventi()
	{
		// Gives the shared focus listener to the data fields through baseform. The two key widgets
		// are registered by hand below.
		baseform.setDatiFocus(focusListener);
        cmb_vett.get(tablename+"_specie").addFocusListener(focusListener);
        cmb_vett.get(tablename+"_specie").addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {}
			public void keyPressed(KeyEvent e)
			{
				// Enter in the species combo only moves focus to the date field and does not check
				// the key yet.
				if (e.getKeyCode()==KeyEvent.VK_ENTER) txt_vett.get(tablename+"_dateiniz").requestFocusInWindow();
			}
		});
		
        txt_vett.get(tablename+"_dateiniz").addFocusListener(focusListener);
        txt_vett.get(tablename+"_dateiniz").addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {}
			public void keyPressed(KeyEvent e)
			{
				// Enter in the date field runs the key check, which either warns about a blank
				// date or starts the toolbar's new-record check.
				if (e.getKeyCode()==KeyEvent.VK_ENTER) checkChiavi();
			}
		});
	}
	
	/**
	 * On focus loss it passes the component to settaText, which is empty in this form.
	 */
	@SuppressWarnings("all")
    class MyFocusListener implements FocusListener
    {
    	public void focusGained(FocusEvent e) {}
        public void focusLost(FocusEvent e)
		{
            if (e.getSource() instanceof MyTextField)
			{
			    @SuppressWarnings("unused")
			    MyTextField source=(MyTextField)e.getSource();
			}
			settaText(e.getComponent());
		}
    }

	/**
	 * Builds the list table first, then baseform around it, then the key panel and the cost
	 * panels. Each input widget is put in its map under its column name.
	 */
	@SuppressWarnings("all")
	@Override
	public void initialize()
	{
		
		/* *********************************************************** */ 	
		/* tabella maccosti                                          */
		/* *********************************************************** */ 	
    	ListParams lp=new ListParams(tablename);
    	lp.PRG_NAME=progname;
    	// Column widths are in pixels, in the same order as the list columns below.
    	lp.LARGCOLS=new Integer[] {70,150,80,300,80,80};
    	lp.NAME_COLS=new String[] {
    			   "<html>Codice<br>Specie</html>",
				   "<html>Data<br>Inizio</html>",
			 	   "<html>Costo Dipend.<br>Giorno</html>",
			 	   "<html>Costo Trasp.<br>Giorno</html>",
				   "<html>Costo<br>Macellazione</html>"
    	};
    	// Database columns shown in the list, matching the headers above position by position.
    	lp.DB_COLS=new String[] {
    			   tablename+"_specie",
				   tablename+"_dateiniz",
				   tablename+"_costodipe",
				   tablename+"_costoliqu",
				   tablename+"_costomac"
    	};
    	// Sorts list rows by start date.
    	lp.ORDERBY=" ORDER BY "+tablename+"_dateiniz";
		// Must be created before Gest_Form, which takes the table and a new TBListener as
		// arguments.
		gest_table=new Gest_Table(context,conn,gl,lp,true);
		
		/* *********************************************************** */ 	
		/* layout form e tabella                                       */
		/* *********************************************************** */
		baseform=new Gest_Form(context,conn,new TBListener(),gest_table, gl);

	    /* *********************************************************** */ 	
		/* Pannello Keys                                               */
	    /* *********************************************************** */ 	
	    MyPanel panel_keys1=new MyPanel(baseform.panel_keys,new FlowLayout(FlowLayout.LEFT, 5, 15),null);
        new MyLabel(panel_keys1,1,15,"Specie Animale",SwingConstants.RIGHT,null);
	    cmb_vett.put(tablename+"_specie", new MyComboBox(panel_keys1,15,null,false));
        new MyLabel(panel_keys1,1,18,"Data Inizio",SwingConstants.RIGHT,null);
	    txt_vett.put(tablename+"_dateiniz", new MyTextField(panel_keys1,12,"date",null));
	    
	    /* *********************************************************** */ 	
		/* Pannello Dati Costi                                         */
	    /* *********************************************************** */ 	
		baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0,10)));
		// Cost rows are stacked vertically inside one titled panel, and each row uses its own
		// left-aligned FlowLayout.
		MyPanel panel_panel2=new MyPanel(baseform.panel_corpo,null,"Costi per Capo");
		panel_panel2.setLayout(new BoxLayout(panel_panel2,BoxLayout.PAGE_AXIS));

		MyPanel panel_costoalim_m1=new MyPanel(panel_panel2,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    new MyLabel(panel_costoalim_m1,1,35,"Costo Giornaliero Alimentazione Maschi 1",null,null);
		// Every cost field uses this same signed numeric mask. scriviDB reads each one with
		// getDouble.
		txt_vett.put(tablename+"_costoalim_m1",new MyTextField(panel_costoalim_m1,10,"-N007.N005",null));
	    new MyLabel(panel_costoalim_m1,1,0,"Mese Inizio",null,null);
		// Start-month fields use an integer mask and are read with getInt.
		txt_vett.put(tablename+"_costoalim_m1_mese",new MyTextField(panel_costoalim_m1,10,"N003",null));
		
		MyPanel panel_costoalim_m2=new MyPanel(panel_panel2,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    new MyLabel(panel_costoalim_m2,1,35,"Costo Giornaliero Alimentazione Maschi 2",null,null);
		txt_vett.put(tablename+"_costoalim_m2",new MyTextField(panel_costoalim_m2,10,"-N007.N005",null));
	    new MyLabel(panel_costoalim_m2,1,0,"Mese Inizio",null,null);
		txt_vett.put(tablename+"_costoalim_m2_mese",new MyTextField(panel_costoalim_m2,10,"N003",null));

		MyPanel panel_costoalim_m3=new MyPanel(panel_panel2,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    new MyLabel(panel_costoalim_m3,1,35,"Costo Giornaliero Alimentazione Maschi 3",null,null);
		txt_vett.put(tablename+"_costoalim_m3",new MyTextField(panel_costoalim_m3,10,"-N007.N005",null));
	    new MyLabel(panel_costoalim_m3,1,0,"Mese Inizio",null,null);
		txt_vett.put(tablename+"_costoalim_m3_mese",new MyTextField(panel_costoalim_m3,10,"N003",null));
		
		MyPanel panel_costoalim_f1=new MyPanel(panel_panel2,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    new MyLabel(panel_costoalim_f1,1,35,"Costo Giornaliero Alimentazione Femmine 1",null,null);
		txt_vett.put(tablename+"_costoalim_f1",new MyTextField(panel_costoalim_f1,10,"-N007.N005",null));
	    new MyLabel(panel_costoalim_f1,1,0,"Mese Inizio",null,null);
		txt_vett.put(tablename+"_costoalim_f1_mese",new MyTextField(panel_costoalim_f1,10,"N003",null));

		MyPanel panel_costoalim_f2=new MyPanel(panel_panel2,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    new MyLabel(panel_costoalim_f2,1,35,"Costo Giornaliero Alimentazione Femmine 2",null,null);
		txt_vett.put(tablename+"_costoalim_f2",new MyTextField(panel_costoalim_f2,10,"-N007.N005",null));
	    new MyLabel(panel_costoalim_f2,1,0,"Mese Inizio",null,null);
		txt_vett.put(tablename+"_costoalim_f2_mese",new MyTextField(panel_costoalim_f2,10,"N003",null));
		
		MyPanel panel_costoalim_f3=new MyPanel(panel_panel2,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    new MyLabel(panel_costoalim_f3,1,35,"Costo Giornaliero Alimentazione Femmine 3",null,null);
		txt_vett.put(tablename+"_costoalim_f3",new MyTextField(panel_costoalim_f3,10,"-N007.N005",null));
	    new MyLabel(panel_costoalim_f3,1,0,"Mese Inizio",null,null);
		txt_vett.put(tablename+"_costoalim_f3_mese",new MyTextField(panel_costoalim_f3,10,"N003",null));
		
		MyPanel panel_costodipe=new MyPanel(panel_panel2,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    new MyLabel(panel_costodipe,1,35,"Costo Giornaliero Personale Dipendente",null,null);
		txt_vett.put(tablename+"_costodipe",new MyTextField(panel_costodipe,10,"-N007.N005",null));
		
		MyPanel panel_costoliqu=new MyPanel(panel_panel2,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    new MyLabel(panel_costoliqu,1,35,"Costo Giornaliero Trasporto Liquame",null,null);
		txt_vett.put(tablename+"_costoliqu",new MyTextField(panel_costoliqu,10,"-N007.N005",null));
		
		MyPanel panel_costorit=new MyPanel(panel_panel2,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    new MyLabel(panel_costorit,1,35,"Costo di Ritiro Capo",null,null);
		txt_vett.put(tablename+"_costorit",new MyTextField(panel_costorit,10,"-N007.N005",null));
		
		MyPanel panel_costomac=new MyPanel(panel_panel2,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    new MyLabel(panel_costomac,1,35,"Costo di Macellazione",null,null);
		txt_vett.put(tablename+"_costomac",new MyTextField(panel_costomac,10,"-N007.N005",null));
		
		MyPanel panel_costofarm=new MyPanel(panel_panel2,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    new MyLabel(panel_costofarm,1,35,"Costo Trattamento Farmaceutico",null,null);
		txt_vett.put(tablename+"_costofarm",new MyTextField(panel_costofarm,10,"-N007.N005",null));
		
		MyPanel panel_costomort=new MyPanel(panel_panel2,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    new MyLabel(panel_costomort,1,35,"Costo Mortalità",null,null);
		txt_vett.put(tablename+"_costomort",new MyTextField(panel_costomort,10,"-N007.N005",null));
		
		MyPanel panel_costovari=new MyPanel(panel_panel2,new FlowLayout(FlowLayout.LEFT, 5, 5),null);
	    new MyLabel(panel_costovari,1,35,"Costi Vari",null,null);
		txt_vett.put(tablename+"_costovari",new MyTextField(panel_costovari,10,"-N007.N005",null));

		MyPanel panel_note=new MyPanel(baseform.panel_corpo,new FlowLayout(FlowLayout.CENTER, 5, 5),"Annotazioni");
		txa_vett.put(tablename+"_note",new MyTextArea(panel_note,60,4,60,4,""));
		// Turns on spell checking for the notes area only.
		txa_vett.get(tablename+"_note").setControlloOrtografico(true);
		
        // The species combo gets focus first when a key is entered, which starts the Enter chain
        // species, then date, then checkChiavi.
        baseform.setFirstKeyFocus(cmb_vett.get(tablename+"_specie"));
		
	}

	/**
	 * Does nothing while the exit button is disabled. Otherwise it closes the enclosing dialog or
	 * removes the form's tab from Main.tabprog, then releases the connection and finalizes
	 * baseform.
	 */
	@SuppressWarnings("unused")
	public void finalize()
	{
		if (!baseform.getToolBar().btntb_exit.isEnabled()) return;

		// The exact class check means only a plain JDialog ancestor is disposed. Any other
		// ancestor is treated as a tab.
		if (context.getTopLevelAncestor().getClass()==JDialog.class) { ((JDialog)context.getTopLevelAncestor()).dispose(); }
		else 																				Main.tabprog.remove(context);
		System.out.println("Uscita "+gl.applic);

		Globs.DB.disconnetti(conn,false);
		
		if (baseform!=null) baseform.finalize();
	}
}
