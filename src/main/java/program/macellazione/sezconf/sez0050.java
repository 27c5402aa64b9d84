/*
 * Maintenance screen for the macsezioni table, where each record is keyed by an animal species and
 * a category code and holds up to ten section product codes with pieces per head, a UCC/EAN 128
 * table code and notes. The constructor connects to the database, builds the widgets in
 * initialize, wires listeners in settaeventi, then loads the species combo and runs the first
 * query. Widgets live in the inherited maps txt_vett, cmb_vett, btn_vett, lbl_vett and pnl_vett,
 * keyed by column name, and every method finds them by those keys. Focus loss on a lookup field
 * calls settaText to refresh its description label, and toolbar clicks go through TBListener to
 * the toolbar's esegui.
 */
package program.macellazione.sezconf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Barcode128;
import program.db.aziendali.Macsezioni;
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
import program.macellazione.GlobsMac;
import program.vari.Main;

public class sez0050 extends Application {
	private static final long serialVersionUID = 1L;
		
	private String progname = "sez0050";
	/**
	 * Prefix for widget keys and column names; several keys are also written literally as
	 * "macsezioni_...", so the two spellings must stay the same.
	 */
	private String tablename = "macsezioni";
	public Connection conn = null;
	/**
	 * Created at field initialisation, before the constructor body, so settaeventi can attach the
	 * same instance to several fields.
	 */
	private MyFocusListener focusListener = new MyFocusListener();
	public Gest_Form baseform = null;
		
	private String esempio()
	{
		return null;
	}
	
	public sez0050(Gest_Lancio gl,String args)
	{
		// On a failed connection the constructor returns before gl, baseform and the widgets are
		// set up.
		conn = Globs.DB.connetti(Database.DBAZI,Database.multiConn);
		if (conn == null) {
			Globs.mexbox(context, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		this.gl = gl;
		
		gc = new Gest_Color(gl.applic);

		// Must run before gc.setComponents and settaeventi, because both use the widgets and the
		// baseform that initialize creates.
		initialize();
		
		gc.setComponents(this);
		
		settaeventi();
		
		// If the species combo cannot be filled, the form is put in the no-record mode; otherwise
		// the first query loads the table in view mode.
		if (!GlobsMac.setComboSpecie(conn, cmb_vett.get(tablename+"_codespecie"))) {
			Globs.mexbox(context, "Attenzione", "Non esiste la tabella della Specie e Categorie Animali!", JOptionPane.WARNING_MESSAGE);
			settacampi(Globs.MODE_VIS_NULL,false);
		} else
			gest_table.execQuery(0,null,Globs.MODE_VIS,true,false);
		
	}

	public void settaText(Component comp)
	{
	    ResultSet maccatspe = null;
	    
		try {
			// && binds tighter than ||, so a null comp refreshes every label, while a real
			// component refreshes only when it is the category field and its text changed.
			if (comp == null || comp.equals(txt_vett.get("macsezioni_codecatspe")) && txt_vett.get("macsezioni_codecatspe").isTextChanged()) {
				lbl_vett.get("maccatspe_descript").setText("");
				if (cmb_vett.get("macsezioni_codespecie").getSelectedItem() != null && !txt_vett.get("macsezioni_codecatspe").getText().isEmpty()) {
					maccatspe = program.db.aziendali.Maccatspe.findrecord(conn,cmb_vett.get("macsezioni_codespecie").getSelectedItem().toString(), txt_vett.get("macsezioni_codecatspe").getText());
					// The label is set to the no-data marker before the lookup and is overwritten
					// only when a record is found; with no species or an empty code it stays
					// blank.
					lbl_vett.get("maccatspe_descript").setText(Globs.STR_NODATA);
					if (maccatspe != null)
						lbl_vett.get("maccatspe_descript").setText(maccatspe.getString("maccatspe_descript"));
				}
			}				
			if (maccatspe != null) maccatspe.close();	
		} catch (SQLException e) { Globs.gest_errore(context, e, true, false); }
		
		// Same rule for the ten section code fields: Anapro.findrecord_obj looks up the typed
		// product code and writes into the matching label.
		for(int x = 1; x <= 10; x++)
			if (comp == null || comp.equals(txt_vett.get("macsezioni_sezcode_"+x)) && txt_vett.get("macsezioni_sezcode_"+x).isTextChanged())
				program.db.aziendali.Anapro.findrecord_obj(conn,txt_vett.get("macsezioni_sezcode_"+x), lbl_vett.get("macsezioni_sezcode_"+x),null);
		
	}
	
	/**
	 * The key widgets (species combo, category field and its list button) follow stato_keys; every
	 * other widget follows stato_dati, so keys and data can be enabled separately.
	 */
	public void settaStato()
	{
        for(Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
        	if (entry.getKey().equalsIgnoreCase("macsezioni_codecatspe"))
        		entry.getValue().setEnabled(baseform.stato_keys);
        	else
        		entry.getValue().setEnabled(baseform.stato_dati);
        }
	    
	    for(Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
        	if (entry.getKey().equalsIgnoreCase("macsezioni_codespecie"))
        		entry.getValue().setEnabled(baseform.stato_keys);
        	else
        		entry.getValue().setEnabled(baseform.stato_dati);
        }

	    for(Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet())
	    	entry.getValue().setEnabled(baseform.stato_dati);
	    
	    for(Map.Entry<String, MyTextArea> entry : txa_vett.entrySet())
	    	entry.getValue().setEnabled(baseform.stato_dati);
	    
	    for(Map.Entry<String, MyButton> entry : btn_vett.entrySet()) {
        	if (entry.getKey().equalsIgnoreCase("macsezioni_codecatspe"))
        		entry.getValue().setEnabled(baseform.stato_keys);
        	else
        		entry.getValue().setEnabled(baseform.stato_dati);
        }
	    
	    gl.setKeysData(Gest_Lancio.OPT_NULL,lbl_vett,txt_vett,txa_vett,btn_vett,cmb_vett,chk_vett,rad_vett,pnl_vett);
	}
	
	/**
	 * Loads the selected table row into the widgets, or clears them, after baseform.setOpenMode
	 * decides whether values should be set.
	 */
	public void settacampi(int openmode,boolean settaval)
	{
		MyHashMap row = null;
		if (this.baseform == null) return;
		boolean ret = this.baseform.setOpenMode(openmode, settaval);
		// When setOpenMode declines, only the enabled state is refreshed and the current field
		// values are left as they are.
		if (ret == false) {
			settaStato();
			return;
		}
		
		try {
			row = this.gest_table.getModel().getRowAt(this.gest_table.getTable().getSelectedRow());
			// With no selected row the form is forced into clearing mode, so the loops below never
			// read from a null row.
			if (row == null) this.baseform.puli = true;
			for(Map.Entry<String, MyTextField> entry : this.txt_vett.entrySet())
				if (this.baseform.puli)
					entry.getValue().setText("");
				else
					entry.getValue().setMyText(row.getString(entry.getKey()));
			// Combos are not changed when clearing. The species combo is reset to index 0 here and
			// then selected by item below, because its stored value is a code, not an index.
			for (Map.Entry<String, MyComboBox> entry : this.cmb_vett.entrySet())
				if (!this.baseform.puli) {
					if (!entry.getKey().equalsIgnoreCase(tablename+"_codespecie"))
						entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
					else
						entry.getValue().setSelectedIndex(0);
				}
			for(Map.Entry<String, MyCheckBox> entry : this.chk_vett.entrySet())
				entry.getValue().setSelected((this.baseform.puli ? false : row.getBoolean(entry.getKey())));
			for(Map.Entry<String, MyTextArea> entry : this.txa_vett.entrySet())
				entry.getValue().setText((this.baseform.puli ? "" : row.getString(entry.getKey())));

			// Selecting by item relies on the row's species code matching a combo entry; an empty
			// code falls back to index 0.
			if (!this.baseform.puli) {
			   	if (!row.getString(tablename+"_codespecie").isEmpty())
			        this.cmb_vett.get(tablename+"_codespecie").setSelectedItem(row.getString(tablename+"_codespecie"));
			    else
			    	this.cmb_vett.get(tablename+"_codespecie").setSelectedIndex(0);
			}
			// Runs after every field is filled, so all description labels match the loaded codes.
			settaText(null);
			
			settaStato();
		} catch (Exception e) {
			settaStato();
			Globs.gest_errore(context, e, true, true);
		}
	}
	
	/**
	 * Validates the key pair and asks the toolbar to check for a new record; returns false only
	 * when the category is empty.
	 */
	public Boolean checkChiavi()
	{		
		if (this.txt_vett.get(tablename+"_codecatspe").getText().isEmpty()) {
			Globs.mexbox(context, "Attenzione", "Il codice della categoria animale non può essere vuoto", JOptionPane.WARNING_MESSAGE);
			this.txt_vett.get(tablename+"_codecatspe").requestFocusInWindow();
			return false;
		}

		ArrayList<String> val_keys = new ArrayList<String>();
		// getSelectedItem is dereferenced directly, so the species combo must have a selection at
		// this point.
		val_keys.add(this.cmb_vett.get(tablename+"_codespecie").getSelectedItem().toString());
		val_keys.add(this.txt_vett.get(tablename+"_codecatspe").getText());
		
		// The esegui result is not used; true is returned once the category code is present.
		this.baseform.getToolBar().esegui(this, conn, this.baseform.getToolBar().btntb_checknew, gest_table, val_keys);
					
		return true;
	}

	public Boolean checkDati()
	{
		String msg = "Campo Obbligatorio";
		
		// Only the first section code is required; sections 2 to 10 may be left empty.
		if (this.txt_vett.get(tablename+"_sezcode_1").getText().isEmpty()) {
			Globs.mexbox(context, "Codice Articolo Sezione", msg, JOptionPane.ERROR_MESSAGE);
			this.txt_vett.get(tablename+"_sezcode_1").requestFocusInWindow();
			return false;
		}

		return true;
	}

	/**
	 * Collects every column into a DatabaseActions write, with the key pair also placed in the
	 * where map, and returns the result of insert with Globs.DB_ALL.
	 */
	public Boolean scriviDB()
	{
		boolean ret = false;
		DatabaseActions tab = new DatabaseActions(context, conn, tablename, progname);
		tab.values.put(tablename+"_codespecie", this.cmb_vett.get(tablename+"_codespecie").getSelectedItem().toString());								
		tab.values.put(tablename+"_codecatspe", this.txt_vett.get(tablename+"_codecatspe").getText());
		// Each of the ten rows writes a code and a quantity column, e.g. x=3 gives
		// macsezioni_sezcode_3 as text and macsezioni_sezpezz_3 as a double.
		for (int x=1; x<=10; x++) {
			tab.values.put(tablename+"_sezcode_"+x, this.txt_vett.get(tablename+"_sezcode_"+x).getText());
			tab.values.put(tablename+"_sezpezz_"+x, this.txt_vett.get(tablename+"_sezpezz_"+x).getDouble());
		}													
		tab.values.put(tablename+"_tabucc128", this.txt_vett.get(tablename+"_tabucc128").getText());
		tab.values.put(tablename+"_note", this.txa_vett.get(tablename+"_note").getText());
		tab.where.put(tablename+"_codespecie", this.cmb_vett.get(tablename+"_codespecie").getSelectedItem().toString());				
		tab.where.put(tablename+"_codecatspe", this.txt_vett.get(tablename+"_codecatspe").getText());				
		ret = tab.insert(Globs.DB_ALL);
			  
		return ret;
	}
	
	/**
	 * Routes toolbar clicks: three buttons are handled locally and return early, and all others go
	 * to the toolbar's esegui.
	 */
	private class TBListener implements ActionListener {

		public void actionPerformed(ActionEvent event) {
			HashMap<String,String> valoresel = null;
			
			// Pre-fills every pieces-per-head field with 1 and does not pass the click on to
			// esegui.
			if (event.getSource() == baseform.getToolBar().btntb_checknew_pers) {
				for(int x = 1; x <= 10; x++)
					txt_vett.get("macsezioni_sezpezz_"+x).setText("1");
				return;
			}
			
			// Opens the helper program for the focused lookup field, mac0800 for the category,
			// ges0417 for the barcode table and ges0400 for any section code, then gives focus
			// back to that field.
			if (event.getSource() == baseform.getToolBar().btntb_progext) {
				if ( getCompFocus() == txt_vett.get(tablename+"_codecatspe") )
					MyClassLoader.execPrg(context, "mac0800", "", Gest_Lancio.VISMODE_DLG);
				else if ( getCompFocus() == txt_vett.get("macsezioni_tabucc128") )
					MyClassLoader.execPrg(context, "ges0417", "", Gest_Lancio.VISMODE_DLG);
				else {
					for(int x = 1; x <= 10; x++) {
						if (getCompFocus() == txt_vett.get("macsezioni_sezcode_"+x))
							MyClassLoader.execPrg(context, "ges0400", "", Gest_Lancio.VISMODE_DLG);
					}
				}
				getCompFocus().requestFocusInWindow();
				return;
			}
			
			// After a record is picked from the list, the table filter is rebuilt from its species
			// and category and the query is re-run; an empty pick keeps the current filter.
			if (event.getSource() == baseform.getToolBar().btntb_findlist) {
				valoresel = Macsezioni.lista(conn, gl.applic, "Lista Sezioni Carni", null, null, null);
				if (valoresel.size() != 0 && !valoresel.get(tablename+"_codecatspe").isEmpty()) {
					gest_table.DB_FILTRO = " @AND " +
										 tablename+"_codespecie" + " = '" + valoresel.get(tablename+"_codespecie") + "'" + " @AND " +
										 tablename+"_codecatspe" + " = '" + valoresel.get(tablename+"_codecatspe") + "'";

					gest_table.execQuery(0,null,Globs.MODE_VIS,true,false);
				}				
				return;
			}

			
			// Only the save button passes the key pair; every other button reaches esegui with
			// null keys.
			ArrayList<String> val_keys = null;
			if (event.getSource() == baseform.getToolBar().btntb_salva) {		
				val_keys = new ArrayList<String>();
				val_keys.add( cmb_vett.get(tablename+"_codespecie").getSelectedItem().toString());
				val_keys.add( txt_vett.get(tablename+"_codecatspe").getText());
			}
			
			baseform.getToolBar().esegui(sez0050.this, conn, (JButton) event.getSource(), gest_table, val_keys);			
		}		
	}	

	public void settaeventi()
	{									

		// Registers the shared focus listener on the data fields through the form.
		baseform.setDatiFocus(focusListener);
												
		// The category list is filtered by the selected species; the picked code and description
		// are copied into the field and label together.
		btn_vett.get(tablename+"_codecatspe").addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent event) {
		    	txt_vett.get(tablename+"_codecatspe").requestFocusInWindow();
		    	HashMap<String, String> valoresel = program.db.aziendali.Maccatspe.lista(conn, gl.applic, null,cmb_vett.get(tablename+"_codespecie").getSelectedItem().toString(), null);
				if (valoresel.size() != 0 && !valoresel.get("maccatspe_codecatspe").isEmpty()) {
					txt_vett.get(tablename+"_codecatspe").setText(valoresel.get("maccatspe_codecatspe"));
					lbl_vett.get("maccatspe_descript").setText(valoresel.get("maccatspe_descript"));
				}		
		    }
 		});

	    btn_vett.get("macsezioni_tabucc128").addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent event) {
		    	txt_vett.get("macsezioni_tabucc128").requestFocusInWindow();
				// Groups by table code and excludes rows holding Globs.DEF_STRING, so the list
				// shows each barcode table code once.
				ListParams lp = new ListParams("barcode128");
				lp.LARGCOLS = new Integer[] {250};
				lp.NAME_COLS = new String[] {"Codice Tabella"};
				lp.DB_COLS = new String[] {"barcode128_codetab"};
				lp.GROUPBY = " GROUP BY barcode128_codetab";
				lp.WHERE =  " @AND barcode128_codetab <> '"+Globs.DEF_STRING+"'"; 
				HashMap<String, String> valoresel = Barcode128.lista(conn, gl.applic, "Lista Tabella Barcode UCC/128", lp);
				if (valoresel.size() != 0 && !valoresel.get("barcode128_codetab").isEmpty())
					txt_vett.get("macsezioni_tabucc128").setText(valoresel.get("barcode128_codetab"));
		    	
		    }
		});

		// Anapro.btnrecord_obj ties each section's list button to its code field and description
		// label.
		for(int x = 1; x <= 10; x++)			
			Anapro.btnrecord_obj(conn,gl.applic,btn_vett.get("macsezioni_sezcode_"+x),txt_vett.get("macsezioni_sezcode_"+x),null,null,lbl_vett.get("macsezioni_sezcode_"+x));
		
		cmb_vett.get(tablename+"_codespecie").addFocusListener(focusListener);
		// Enter on the species combo moves focus to the category field, the second key.
		cmb_vett.get(tablename+"_codespecie").addKeyListener(new KeyAdapter() {
	         public void keyReleased(KeyEvent e) {  }
	         public void keyTyped(KeyEvent e) { }
	         public void keyPressed(KeyEvent e) {
	             if (e.getKeyCode() == KeyEvent.VK_ENTER)
	        		 txt_vett.get(tablename+"_codecatspe").requestFocusInWindow();
	         }
	    });
	
		
		txt_vett.get(tablename+"_codecatspe").addFocusListener(focusListener);
		// Enter on the category field runs the key check straight away.
		txt_vett.get(tablename+"_codecatspe").addKeyListener(new KeyAdapter() {
	         public void keyReleased(KeyEvent e) {  }
	         public void keyTyped(KeyEvent e) { }
	         public void keyPressed(KeyEvent e) {
	             if (e.getKeyCode() == KeyEvent.VK_ENTER)
	        		 checkChiavi();
	         }
	    });
		
		// Links each lookup field to its list button and to btntb_progext; these are the same
		// fields TBListener checks for that button.
		Globs.gest_event(txt_vett.get(tablename+"_codecatspe"), btn_vett.get(tablename+"_codecatspe"), baseform.getToolBar().btntb_progext);
		for(int x = 1; x <= 10; x++)  		    	
			Globs.gest_event(txt_vett.get("macsezioni_sezcode_"+x), btn_vett.get("macsezioni_sezcode_"+x), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("macsezioni_tabucc128"), btn_vett.get("macsezioni_tabucc128"), baseform.getToolBar().btntb_progext);
	}

	/**
	 * Only focusLost acts: it passes the component to settaText, which ignores any field other
	 * than the category and section codes.
	 */
	class MyFocusListener implements FocusListener {
		public void focusGained(FocusEvent event) {
		}

		public void focusLost(FocusEvent event) {
			settaText(event.getComponent());
		}
	}
	
	/**
	 * Builds the list table, the form, and all widgets, registering each one in the maps under its
	 * column key.
	 */
	public void initialize()
	{
		ListParams lp = new ListParams(tablename);
		lp.PRG_NAME = progname;
		lp.LARGCOLS = new Integer[] {100,80,250};
		lp.NAME_COLS = new String[] {"Specie","Categoria","Descrizione"};
		lp.DB_COLS = new String[] {"macsezioni_codespecie","macsezioni_codecatspe","maccatspe_descript"};
		// The left join adds the category description as the third list column; rows with no
		// matching category still appear.
		lp.JOIN = " LEFT JOIN maccatspe ON maccatspe_codespecie = macsezioni_codespecie AND maccatspe_codecatspe = macsezioni_codecatspe";
		lp.QUERY_COLS = "*";
		lp.GROUPBY = "";
		lp.ORDERBY = " ORDER BY macsezioni_codespecie";		
				
		// The table must exist before Gest_Form, which receives it along with the toolbar
		// listener.
		gest_table = new Gest_Table(context, conn, gl,lp,true);
				
		baseform = new program.globs.Gest_Form(context, conn, new TBListener(), gest_table,gl);
				
		final int dim1 = 20;
		final int dim2 = 40;
		final int dim3 = 10;
		final int dim4 = 47;
		final int hgap = 2;
		final int vgap = 2;

		MyPanel panel_keys1 = new MyPanel(baseform.panel_keys, new FlowLayout(FlowLayout.LEFT, 5, 15),null);
		new MyLabel(panel_keys1, 1, 15, "Specie Animale", Integer.valueOf(SwingConstants.RIGHT), null );
		cmb_vett.put(tablename+"_codespecie", new MyComboBox(panel_keys1, 15, null, false));
		new MyLabel(panel_keys1, 1, 20, "Categoria Animale", Integer.valueOf(SwingConstants.RIGHT), null );
		// Not editable, so the category code is filled through the list button or the lookup
		// program.
		txt_vett.put(tablename+"_codecatspe", new MyTextField(panel_keys1, 12, "W010", null));
		txt_vett.get(tablename+"_codecatspe").setEditable(false);
		btn_vett.put(tablename+"_codecatspe", new MyButton(panel_keys1, 0, 0, null, null, "Lista Categorie", 10));
		lbl_vett.put("maccatspe_descript", new MyLabel(panel_keys1, 1, 40, "", null, Globs.LBL_BORD_1));

		MyPanel panel_sezioni = new MyPanel(baseform.panel_corpo,null,null);
		panel_sezioni.setLayout(new BoxLayout(panel_sezioni, BoxLayout.PAGE_AXIS));		
		panel_sezioni.add(Box.createRigidArea(new Dimension(0, 20)));
		
		// Row 0 holds the column headers; rows 1 to 10 each hold one panel with code field, list
		// button, description label and pieces field.
		MyPanel panel_sezpezzi = new MyPanel(baseform.panel_corpo, new GridBagLayout(), "Sezionamenti");
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.insets = new Insets(2,2,2,2);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		
		MyPanel panel_titsez = new MyPanel(null, new FlowLayout(FlowLayout.CENTER,hgap,vgap),null);
		// Header widths reuse dim1, dim2 and dim3 so each title lines up with its column below.
		new MyLabel(panel_titsez, 1, dim1, "Sezioni", Integer.valueOf(SwingConstants.CENTER), null);
		new MyLabel(panel_titsez, 1, dim2, "Descrizioni", Integer.valueOf(SwingConstants.CENTER), null);
		new MyLabel(panel_titsez, 1, dim3, "Pezzi per Capo", Integer.valueOf(SwingConstants.CENTER), null);
		panel_sezpezzi.add(panel_titsez,constraints);
		
		for(int x = 1; x <= 10; x++) {
			constraints.gridy = x;
			
			pnl_vett.put(tablename+"_sezcode_"+x, new MyPanel(null, new FlowLayout(FlowLayout.CENTER,hgap,vgap),null));
			txt_vett.put(tablename+"_sezcode_"+x, new MyTextField(pnl_vett.get(tablename+"_sezcode_"+x), dim1, "W025", null));
			btn_vett.put(tablename+"_sezcode_"+x, new MyButton(pnl_vett.get(tablename+"_sezcode_"+x), 0, 0, null, null,"Lista Prodotti",10));
			lbl_vett.put(tablename+"_sezcode_"+x, new MyLabel(pnl_vett.get(tablename+"_sezcode_"+x), 1, dim2, "", null, Globs.LBL_BORD_1));
			// The pieces field lives in the sezcode panel, so each pnl_vett entry carries both
			// fields of a section row.
			txt_vett.put(tablename+"_sezpezz_"+x, new MyTextField(pnl_vett.get(tablename+"_sezcode_"+x), dim3, "N002", null));
			txt_vett.get(tablename+"_sezcode_"+x).setEditable(false);
			
			constraints.gridx = 0;
			panel_sezpezzi.add(pnl_vett.get(tablename+"_sezcode_"+x),constraints);
		}		

		baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0, 20)));
		MyPanel panel_tabucc128 = new MyPanel(baseform.panel_corpo,new FlowLayout(FlowLayout.LEFT,hgap,vgap),"Barcode UCC");
		new MyLabel(panel_tabucc128, 1, 25, "Tabella UCC/EAN 128", null, null);
		txt_vett.put("macsezioni_tabucc128", new MyTextField(panel_tabucc128,10,"W010",null));
		txt_vett.get("macsezioni_tabucc128").setEditable(false);
		btn_vett.put("macsezioni_tabucc128", new MyButton(panel_tabucc128, 0, 0, null, null, "Lista Tabelle UCC/EAN 128", 0));
		lbl_vett.put("macsezioni_tabucc128", new MyLabel(panel_tabucc128, 1, 40, "", null, Globs.LBL_BORD_1));

		baseform.panel_corpo.add( Box.createRigidArea(new Dimension(0,40)) );
			
		MyPanel panel_note = new MyPanel(baseform.panel_corpo, new FlowLayout(FlowLayout.CENTER,5,5),"Annotazioni");
		txa_vett.put(tablename+"_note", new MyTextArea(panel_note,60,4,60,4,""));
			
		// Species is the first key, so it gets focus when key entry starts.
		baseform.setFirstKeyFocus(cmb_vett.get(tablename+"_codespecie"));		
	}
	
	public void finalize()
	{
		// Cleanup runs only when the exit button is enabled: it closes the dialog or removes the
		// tab, disconnects, then finalizes the form.
		if (baseform.getToolBar().btntb_exit.isEnabled() == true) {
			if (context.getTopLevelAncestor().getClass() == JDialog.class)
				((JDialog)context.getTopLevelAncestor()).dispose();
			else
				Main.tabprog.remove(context);
			System.out.println("Uscita " + gl.applic);
			Globs.DB.disconnetti(conn,false);
			if (this.baseform != null) this.baseform.finalize();
		}
	}
    

}
