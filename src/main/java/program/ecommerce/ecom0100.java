/*
 * Runs a Swing form that keeps rows of the ecommerceacc table, keyed by account type (a combo
 * index), account code and product code, with a disabled flag and notes. The constructor opens the
 * company database connection, builds the list table and form in initialize, wires lookups and
 * keys in settaeventi, then loads the selected row with settacampi in view mode. Focus loss calls
 * settaText to refresh description labels, and toolbar clicks reach TBListener, which hands most
 * actions to the toolbar's esegui. That path calls back checkChiavi and scriviDB. All methods
 * share conn, baseform and the component maps inherited from Application, keyed by tablename plus
 * a field suffix.
 */
package program.ecommerce;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import program.base.GlobsBase;
import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.ecommerce.db.Ecommerceacc;
import program.ecommerce.myshop.db.Myshopacc;
import program.globs.Application;
import program.globs.ConvColumn;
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


public class ecom0100 extends Application {
	private static final long serialVersionUID = 1L;

	private String progname = "ecom0100";
	/**
	 * Prefix of every component-map key and every column name used in queries, filters and writes.
	 */
	private String tablename = "ecommerceacc";

	
	/**
	 * Opened in the constructor, used by every lookup and write, and released in finalize.
	 */
	public Connection conn = null;
	/**
	 * One listener instance, shared by the form's data fields, the type combo and the account code
	 * field.
	 */
	private MyFocusListener focusListener = new MyFocusListener();

	/**
	 * Stays null until initialize runs; settacampi returns early while it is null.
	 */
	public Gest_Form baseform = null;
	
	private String esempio() {
    	return null;
    }
	
	/*
	 * CONTRUTTORE DEL PROGRAMMA
	 */
	public ecom0100(Gest_Lancio gl, String args) {
		
		//connessione al Database
		conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
		// On a failed connection the constructor stops here, so initialize never runs and no
		// components or form exist.
		if (conn==null) {
			Globs.mexbox(context, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		this.gl = gl;
		
		gc = new Gest_Color(gl.applic);
		// initialize must come before settaeventi and settacampi, which dereference baseform and
		// the maps it fills.
		initialize();
		
		gc.setComponents(this);
		
		settaeventi();
		settacampi(Globs.MODE_VIS, true);
		
	}
	
	/*
	 * METODI OVERRIDE DA IMPLEMENTARE
	 */
	public void settaText(Component cmp) {
		
		// Because && binds tighter than ||, a null cmp (as passed by settacampi) runs both lookups
		// unconditionally. Otherwise a lookup runs only for the component that lost focus, and
		// only if its text changed.
		if (cmp==null || cmp.equals(txt_vett.get(tablename+"_codeacc")) && txt_vett.get(tablename+"_codeacc").isTextChanged()) Myshopacc.findrecord_obj(conn, txt_vett.get(tablename+"_codeacc"), lbl_vett.get(tablename+"_codeacc"), null);
		
		if (cmp==null || cmp.equals(txt_vett.get(tablename+"_codepro")) && txt_vett.get(tablename+"_codepro").isTextChanged()) Anapro.findrecord_obj(conn, txt_vett.get(tablename+"_codepro"), lbl_vett.get(tablename+"_codepro"), null);
		
		
	}
	
	public void settaStato() {
		// Key widgets (both code fields, their buttons and the type combo) follow stato_keys, and
		// every other widget follows stato_dati.
		for(Entry<String, MyLabel> entry: lbl_vett.entrySet()) entry.getValue().setEnabled(baseform.stato_dati);
		for(Entry<String, MyTextField> entry: txt_vett.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(tablename+"_codeacc")) entry.getValue().setEnabled(baseform.stato_keys);
			else if (entry.getKey().equalsIgnoreCase(tablename+"_codepro")) entry.getValue().setEnabled(baseform.stato_keys);
			else entry.getValue().setEnabled(baseform.stato_dati);
		}
		for(Entry<String, MyCheckBox> entry: chk_vett.entrySet()) entry.getValue().setEnabled(baseform.stato_dati);
		for(Entry<String, MyComboBox> entry: cmb_vett.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(tablename+"_typeacc")) entry.getValue().setEnabled(baseform.stato_keys);
			else entry.getValue().setEnabled(baseform.stato_dati);
		}
		for(Entry<String, MyTextArea> entry: txa_vett.entrySet()) entry.getValue().setEnabled(baseform.stato_dati);;
		for(Entry<String, MyButton> entry: btn_vett.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(tablename+"_codeacc")) entry.getValue().setEnabled(baseform.stato_keys);
			else if (entry.getKey().equalsIgnoreCase(tablename+"_codepro")) entry.getValue().setEnabled(baseform.stato_keys);
			else entry.getValue().setEnabled(baseform.stato_dati);
		}
		gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);
	}
	
	public void settacampi(int modo, boolean lanciaseek) {
		
		// Guards the case where the constructor returned early after a failed connection.
		if (baseform == null) return;
		
		/*
		 * settaggio del modo di apertura del form
		 */
		boolean ret = baseform.setOpenMode(modo, lanciaseek);
		// When setOpenMode refuses the mode, only the enabled state is refreshed and the fields
		// keep their contents.
		if(!ret) {
			settaStato();
			return;
		}
		
		try {
			MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
			// With no selected row the form switches to clearing, so the loops below blank the
			// fields instead of reading a null row.
			if (row == null) baseform.puli = true;
			
			for(Entry<String, MyTextField> entry: txt_vett.entrySet()) {
				if (!baseform.puli) entry.getValue().setMyText(row.getString(entry.getKey()));
				else entry.getValue().setText("");
			}
			for(Entry<String, MyComboBox> entry: cmb_vett.entrySet()) {
				if (!baseform.puli) {
					// When loading from a row, the type combo is set to index 0 rather than read
					// from the row. When clearing, combos keep their current selection.
					if (entry.getKey().equalsIgnoreCase(tablename+"_typeacc")) {
						entry.getValue().setSelectedIndex(0);
					} else {
						entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
					}
				}
			}
			for(Entry<String, MyCheckBox> entry: chk_vett.entrySet()) {
				if (!baseform.puli) entry.getValue().setSelected(row.getBoolean(entry.getKey()));
				else entry.getValue().setSelected(false);
			}
			for(Entry<String, MyTextArea> entry: txa_vett.entrySet()) {
				if (!baseform.puli) entry.getValue().setText(row.getString(entry.getKey()));
				else entry.getValue().setText("");
			}
			
			// A null component makes settaText refresh both description labels for the values just
			// loaded.
			settaText(null);
			
			settaStato();

		} catch (Exception e) {
			// The enabled state is refreshed even on failure, so widgets match the open mode
			// before the error is shown.
			settaStato();
			Globs.gest_errore(context, e, true, true);
		}
		
	}
	
	public Boolean checkChiavi() {
		/*
		 * verifico i campi chiave
		 */
		String msg = "Campo Obbligatorio";
		
		// Only the account code is mandatory. An empty code warns, returns focus to the field and
		// stops before the duplicate check.
		if (txt_vett.get(tablename+"_codeacc").getText().isEmpty()) {
			Globs.mexbox(context, "Attenzione", msg, JOptionPane.WARNING_MESSAGE);
			txt_vett.get(tablename+"_codeacc").requestFocusInWindow();
			return false;
		}
		
		//verifico se le chiavi sono già esistenti
		ArrayList<String> val_keys = new ArrayList<String>();
		// The key order is type index, account code, product code, the same as the save branch in
		// TBListener. For example, type 1, code "ABC" and an empty product give ["1","ABC",""].
		// The method returns true whatever the check finds.
		val_keys.add(String.valueOf(cmb_vett.get(tablename+"_typeacc").getSelectedIndex()));
		val_keys.add(txt_vett.get(tablename+"_codeacc").getText());
		val_keys.add(txt_vett.get(tablename+"_codepro").getText());
		baseform.getToolBar().esegui(this, conn, baseform.getToolBar().btntb_checknew, gest_table, val_keys);
		
		return true;
	}
	
	public Boolean checkDati() {
		/*
		 * verifico la correttezza dei dati immessi
		 */
		return true;
	}
	
	/**
	 * Builds one insert through DatabaseActions and returns its result.
	 */
	public Boolean scriviDB() {
		
		boolean ret = false;
		
		DatabaseActions tab = new DatabaseActions(context, conn, tablename, progname);
		
		// The type is stored as the combo index, not its text. Codes are trimmed, while the note
		// is written as typed.
		tab.values.put(tablename+"_typeacc", cmb_vett.get(tablename+"_typeacc").getSelectedIndex());
		tab.values.put(tablename+"_codeacc", txt_vett.get(tablename+"_codeacc").getText().trim());
		tab.values.put(tablename+"_codepro", txt_vett.get(tablename+"_codepro").getText().trim());
		tab.values.put(tablename+"_disable", chk_vett.get(tablename+"_disable").isSelected());
		tab.values.put(tablename+"_note", txa_vett.get(tablename+"_note").getText());
		
		// The where map repeats the three key columns with the same values used as insert values.
		tab.where.put(tablename+"_typeacc", cmb_vett.get(tablename+"_typeacc").getSelectedIndex());
		tab.where.put(tablename+"_codeacc", txt_vett.get(tablename+"_codeacc").getText().trim());
		tab.where.put(tablename+"_codepro", txt_vett.get(tablename+"_codepro").getText().trim());
		
		ret = tab.insert(Globs.DB_ALL); 

		return ret;
	}
	
	/**
	 * Dispatches toolbar clicks. The custom new, duplicate and external-program buttons do
	 * nothing, print and find-list are handled here, and every other button goes to the toolbar's
	 * esegui.
	 */
	private class TBListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			/*
			 * se l'utente ha sfruttato le opzioni dell'interfaccia richiamo il metodo 
			 * opportuno contenuto all'interno dell'oggetto 'toolBar' della classe
			 * Gest_ToolBar
			 */
			if (ae.getSource()==baseform.getToolBar().btntb_nuovo_pers) {
			} else if (ae.getSource()==baseform.getToolBar().btntb_duplica_pers) {
			} else if (ae.getSource()==baseform.getToolBar().btntb_progext) {
			} else if (ae.getSource()==baseform.getToolBar().btntb_print) {
				// Printing opens ecom0110 as a dialog, and only in view mode.
				if (baseform.getOpenMode() == Globs.MODE_VIS)
					MyClassLoader.execPrg(context, "ecom0110", "", Gest_Lancio.VISMODE_DLG);
			} else if (ae.getSource()==baseform.getToolBar().btntb_findlist) {
				// 'findlist' è un metodo può restituire i dati della nuova ricerca 
				HashMap<String, String> valoresel = Ecommerceacc.lista(conn, gl.applic, "Lista Tabella Account e-commerce", null);
				// An empty result or an empty account code means nothing was picked, so the table
				// filter is left unchanged.
				if (valoresel.size()==0 || valoresel.get(tablename+"_codeacc").isEmpty())
					return;
				
				//dati validi: riconfiguro la tabella
				gest_table.DB_FILTRO = new StringBuilder()
						.append(" @AND ").append(tablename+"_typeacc").append(" = ").append("'").append(valoresel.get(tablename+"_typeacc")).append("'")
						.append(" @AND ").append(tablename+"_codeacc").append(" = ").append("'").append(valoresel.get(tablename+"_codeacc").replace("'", "''")).append("'")
						.append(" @AND ").append(tablename+"_codepro").append(" = ").append("'").append(valoresel.get(tablename+"_codepro").replace("'", "''")).append("'")
						.toString();
				// Reloads the list with the new filter, in view mode.
				gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
			} else {
				// Only the save button sends key values; every other button passes null.
				ArrayList<String> val_keys = null;
				if (ae.getSource()==baseform.getToolBar().btntb_salva) {
					val_keys = new ArrayList<String>();
					val_keys.add(String.valueOf(cmb_vett.get(tablename+"_typeacc").getSelectedIndex()));
					val_keys.add(txt_vett.get(tablename+"_codeacc").getText());
					val_keys.add(txt_vett.get(tablename+"_codepro").getText());
				}
				// Uses ecom0100.this because a bare this here would be the listener, not the form.
				baseform.getToolBar().esegui(ecom0100.this, conn, (MyButton) ae.getSource(), gest_table, val_keys);
			}
		}
	}

	/**
	 * Wires the lookup buttons and the Enter-key path: on the type combo Enter moves to the
	 * account code, and on the account code Enter runs checkChiavi.
	 */
	public void settaeventi() {
		baseform.setDatiFocus(focusListener);
		
		//configurazione bottoni di ricerca
		Myshopacc.btnrecord_obj(conn, gl.applic, btn_vett.get(tablename+"_codeacc"), txt_vett.get(tablename+"_codeacc"), null, null, lbl_vett.get(tablename+"_codeacc"));
		Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get(tablename+"_codepro"), txt_vett.get(tablename+"_codepro"), null, null, lbl_vett.get(tablename+"_codepro"));
		
			
			cmb_vett.get(tablename+"_typeacc").addFocusListener(focusListener);
			cmb_vett.get(tablename+"_typeacc").addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent ke) {}
				public void keyTyped(KeyEvent ke) {}
				public void keyPressed(KeyEvent ke) {
					if (ke.getKeyCode()==KeyEvent.VK_ENTER) {
						txt_vett.get(tablename+"_codeacc").requestFocusInWindow();
					}
				}
			});
			
			txt_vett.get(tablename+"_codeacc").addFocusListener(focusListener);
			txt_vett.get(tablename+"_codeacc").addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent ke) {}
				public void keyTyped(KeyEvent ke) {}
				public void keyPressed(KeyEvent ke) {
					if (ke.getKeyCode()==KeyEvent.VK_ENTER) {
						checkChiavi();
					}
				}
			});
		
		}
	
	
	/**
	 * Forwards every focus loss to settaText, which decides from the component and its changed
	 * flag whether a lookup runs.
	 */
	class MyFocusListener implements FocusListener {
		public void focusGained(FocusEvent fe) {}

		public void focusLost(FocusEvent fe) {
			
			MyTextField src;
			if (fe.getSource() instanceof MyTextField) {
				src = (MyTextField) fe.getSource();
			}
			
			settaText(fe.getComponent());
		}
	}
	
	/**
	 * Builds the list and form. The three headers in NAME_COLS match the three DB_COLS, and the
	 * first of those is the alias produced in QUERY_COLS.
	 */
	@Override
	public void initialize() {
		ListParams lp = new ListParams(tablename);
		lp.PRG_NAME = progname;
		
        //posizioni delle colonne
        lp.LARGCOLS = new Integer[] {100, 100, 100};
		//nomi delle colonne
		lp.NAME_COLS = new String[] {"<html>Tipo<br>Account</html>", "<html>Codice<br>Account</html>", "<html>Account<br>Disabilitato</html>"};
		//colonne del db
		lp.DB_COLS = new String[] {"ecommerceacc_typeacc_desc", "ecommerceacc_codeacc", "ecommerceacc_disable"};
		// Selects all columns plus a description column converted from the type code, aliased as
		// ecommerceacc_typeacc_desc.
		lp.QUERY_COLS = new StringBuilder()
			.append("*, ")
			.append(ConvColumn.convQueryCol(tablename+"_typeacc", tablename+"_typeacc_desc"))
			.toString();
		// Limits the list to rows whose product code is empty.
		lp.WHERE = new StringBuilder()
		.append(" @AND ").append(tablename+"_codepro").append(" = ''")
		.toString();
		// Orders the list by the stored type index.
		lp.ORDERBY = new StringBuilder().append(" ORDER BY ").append(tablename+"_typeacc").toString();
		
		//creazione tabella corrente
		gest_table = new Gest_Table(context, conn, gl, lp, true);
		
		// Passing TBListener here is what routes toolbar clicks to the handler above.
		baseform = new Gest_Form(context, conn, new TBListener(), gest_table, gl);

		/*
		 * Pannello SINISTRO (raggruppamento dati chiave)
		 */
		 //dichiarazione del pannello superiore
		MyPanel panel_keys1 = new MyPanel(baseform.panel_keys, new FlowLayout(FlowLayout.LEFT, 5, 15), null);

			/*
			 * RIGA 1
			 */
				 //label descrizione
				new MyLabel(panel_keys1, 1, 15, "Tipo Account", SwingConstants.RIGHT, null);

				//combo del tipo di account
				cmb_vett.put(tablename+"_typeacc", new MyComboBox(panel_keys1, 15, GlobsBase.ECOMMERCEACC_TYPE_ITEMS));
				
				 //label descrizione
				new MyLabel(panel_keys1, 1, 18, "Codice Account", SwingConstants.RIGHT, null);
		
				//definizione campo di testo classico
				txt_vett.put(tablename+"_codeacc", new MyTextField(panel_keys1, 12, "W010", null));
				// The account code cannot be typed. Enter on it still triggers checkChiavi through
				// its key listener.
				txt_vett.get(tablename+"_codeacc").setEditable(false);
				
				btn_vett.put(tablename+"_codeacc", new MyButton(panel_keys1, 0, 0, null, null, "Elenco degli Account Ecommerce", 0));
				
				//label descrizione
				lbl_vett.put(tablename+"_codeacc", new MyLabel(panel_keys1, 1, 40, "", null, Globs.LBL_BORD_1));
		MyPanel panel_keys2 = new MyPanel(baseform.panel_keys, new FlowLayout(FlowLayout.LEFT, 5, 15), null);
			/*
			 * RIGA 2
			 */
				 //label descrizione
				new MyLabel(panel_keys2, 1, 18, "Codice Prodotto", SwingConstants.RIGHT, null);
		
				//definizione campo di testo classico
				txt_vett.put(tablename+"_codepro", new MyTextField(panel_keys2, 20, "W025", null));
				btn_vett.put(tablename+"_codepro", new MyButton(panel_keys2, 0, 0, null, null, "Elenco dei Prodotti", 0));
				lbl_vett.put(tablename+"_codepro", new MyLabel(panel_keys2, 1, 40, "", null, Globs.LBL_BORD_1));
		// Hides the whole product row, so the product code, its button and its label are not
		// visible.
		panel_keys2.setVisible(false);
		
		
		/*
		 * Pannello CENTRALE
		 */
		baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0,10)));

		
			/*
			 * SOTTO-Pannello 2
			 */
			 //inizializzazione del pannello vero è proprio sottostante al tavella
			MyPanel panel_panel2 = new MyPanel(baseform.panel_corpo, null, "Dati");
			// Stacks the data sub-panels vertically.
			panel_panel2.setLayout(new BoxLayout(panel_panel2, BoxLayout.PAGE_AXIS));

				MyPanel panel_disable = new MyPanel(panel_panel2, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
					chk_vett.put(tablename+"_disable", new MyCheckBox(panel_disable, 1, 20, "Account Disabilitato", false));
		MyPanel panel_note = new MyPanel(baseform.panel_corpo, new FlowLayout(FlowLayout.CENTER, 5, 5), "Annotazioni");
				txa_vett.put(tablename+"_note", new MyTextArea(panel_note, 60, 4, 60, 4, ""));
				txa_vett.get(tablename+"_note").setControlloOrtografico(true);
				
		// The account code field is the first key field to get focus.
		baseform.setFirstKeyFocus(txt_vett.get(tablename+"_codeacc"));
	}
	
	public void finalize() {
		// Cleanup runs only while the exit button is enabled; otherwise this method does nothing.
		if (baseform.getToolBar().btntb_exit.isEnabled()) {
			
			/*
			 * rimuovo il tab contenete la tabella dalla lista principale
			 */
			if (context.getTopLevelAncestor().getClass() == JDialog.class)
				((JDialog) context.getTopLevelAncestor()).dispose();
			else
				Main.tabprog.remove(context);

			System.out.println("Uscita " + gl.applic);
			
			//chiudo la connessione al database e il suo contesto
			Globs.DB.disconnetti(conn, false);
			
			if (baseform != null)
				baseform.finalize();
		}
	}
}
