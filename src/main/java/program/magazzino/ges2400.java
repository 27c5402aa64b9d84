/*
 * Maintains product category records of the company database: list, view, edit, save, print and
 * optional publication to e-commerce. The constructor opens a connection, builds a Gest_Table list
 * and a Gest_Form around it, wires events and loads the selected row in view mode. Row selection
 * feeds settacampi, which copies the row into the fields keyed by column name; settaStato then
 * enables them from the form's stato flags. Toolbar clicks go through TBListener, mostly to the
 * toolbar's esegui, while one button runs a SwingWorker that pushes the selected categories to
 * each active MyShop account. finalize closes the container and the connection.
 */
package program.magazzino;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import program.base.GlobsBase;
import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Catprod;
import program.ecommerce.db.Ecommerceacc;
import program.ecommerce.myshop.MyShopApi;
import program.ecommerce.myshop.db.Myshopacc;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Gest_Table;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.Popup_Attesa;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.vari.Main;

public class ges2400 extends Application {
	private static final long serialVersionUID = 1L;

	/**
	 * progname identifies the program to DatabaseActions and ListParams, and tablename names the
	 * table the list reads and scriviDB writes.
	 */
	private  String progname  = "ges2400";
	private  String tablename = "catprod";
	
	/**
	 * Opened in the constructor, used by every query and lookup here, and released in finalize.
	 */
	public  Connection conn  = null;
	
	/**
	 * One listener instance is shared by the form's data fields (via setDatiFocus) and the code
	 * field, so any focus loss reaches settaText with the component that lost it.
	 */
	private MyFocusListener focusListener = new MyFocusListener(); 

	public Gest_Form baseform = null;
	
	private   String esempio() { return null; }

	/**
	 * The order matters: without a connection the error is shown and construction stops with
	 * baseform still null, which makes settacampi return at once; initialize must run before
	 * settaeventi, which dereferences baseform and the fields created there.
	 */
	public ges2400(Gest_Lancio gl, String args) {		
		conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
		if (conn == null) {
			Globs.mexbox(context, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		this.gl = gl;
		this.gc = new Gest_Color(gl.applic);
		initialize();
		gc.setComponents(this);
		settaeventi();
		// Starts in view mode and copies the currently selected list row into the fields.
		settacampi(Globs.MODE_VIS, true);
	}
	
	@Override
	public void settaText(Component comp) {
		if (comp == null || (comp.equals(txt_vett.get("catprod_codepadre")) && txt_vett.get("catprod_codepadre").isTextChanged())) {
			Catprod.findrecord_obj(conn, txt_vett.get("catprod_codepadre"), lbl_vett.get("catprod_codepadre"), null);
		}
	}
	
	@Override
	public void settaStato() {
		for (Map.Entry<String, MyLabel> entry : lbl_vett.entrySet()) {
			entry.getValue().setEnabled(baseform.stato_dati);
		}
		for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
			if (entry.getKey().equalsIgnoreCase("catprod_code")) {
				entry.getValue().setEnabled(baseform.stato_keys);
			}
			else {
				entry.getValue().setEnabled(baseform.stato_dati);
			}
		}
		for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
			entry.getValue().setEnabled(baseform.stato_dati);
		}
		for (     Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
			entry.getValue().setEnabled(baseform.stato_dati);
		}
		for (     Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
			entry.getValue().setEnabled(baseform.stato_dati);
		}
		for (Map.Entry<String, MyButton> entry : btn_vett.entrySet()) {
			if (entry.getKey().equalsIgnoreCase("catprod_code")) {
				entry.getValue().setEnabled(true);
			}
			else {
				entry.getValue().setEnabled(baseform.stato_dati);
			}
		}
		
		gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);
	}
	
	@Override
	public void settacampi(int openmode, boolean settaval) {
		if (baseform == null) return;

		boolean ret = baseform.setOpenMode(openmode, settaval);
		if (ret == false) {
			settaStato();
			return;
		}
		
		try {
			MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
			if (row == null) {
				baseform.puli = true;
			}
			
			for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
				if (!baseform.puli) {
					entry.getValue().setMyText(row.getString(entry.getKey()));
				}
				else {
					entry.getValue().setText("");
				}
			}					
			for (      Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
				if (!baseform.puli) {
					entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
				}
				else {
					entry.getValue().setSelectedIndex(0);
				}
			}		
			for (   Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
				if (!baseform.puli) {
					entry.getValue().setSelected((boolean)row.getBoolean(entry.getKey()));
				}
				else {
					entry.getValue().setSelected(false);
				}
			}
			for (    Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
				if (!baseform.puli) {
					entry.getValue().setText(row.getString(entry.getKey()));
				}
				else {
					entry.getValue().setText("");
				}
			}
			this.settaText(null);
			settaStato();
		}
		catch(Exception e) {
			settaStato();
			Globs.gest_errore(context, e, true, true);
		}	
	}

	@Override
	public Boolean checkChiavi() {
		String msg = "Campo Obbligatorio";
		if (txt_vett.get("catprod_code").getText().trim().isEmpty()) {
			Globs.mexbox(context, "Attenzione", msg, JOptionPane.WARNING_MESSAGE);
			txt_vett.get("catprod_code").requestFocusInWindow();
			return false;
		}

		ArrayList<String> val_keys = new ArrayList<String>();
		val_keys.add(txt_vett.get("catprod_code").getText());
		
		baseform.getToolBar().esegui(this, conn, baseform.getToolBar().btntb_checknew, gest_table, val_keys);
		return true;		
	}

	@Override
	public Boolean checkDati() {
		String msg = "Campo Obbligatorio";
		if ((txt_vett.get("catprod_descript").getText().isEmpty())) {
			Globs.mexbox(context, "Descrizione", msg, JOptionPane.ERROR_MESSAGE);
			txt_vett.get("catprod_descript").requestFocusInWindow();
			return false;
		}
		return true;
	}
	
	@Override
	public Boolean scriviDB() {
		boolean ret = false;
		
		DatabaseActions tab = new DatabaseActions(context, conn, tablename, progname);
		tab.values.put("catprod_code", txt_vett.get("catprod_code").getText().trim());
		tab.values.put("catprod_descript", txt_vett.get("catprod_descript").getText());
		tab.values.put("catprod_codepadre", txt_vett.get("catprod_codepadre").getText().trim());
		tab.values.put("catprod_nomenclat", txt_vett.get("catprod_nomenclat").getText().trim());
		tab.values.put("catprod_typenomen", cmb_vett.get("catprod_typenomen").getSelectedIndex());
		tab.values.put("catprod_coefconv", txt_vett.get("catprod_coefconv").getDouble());
		tab.values.put("catprod_note", txa_vett.get("catprod_note").getText()); 
																			
		tab.where.put("catprod_code", txt_vett.get("catprod_code").getText());

		ret = tab.insert(Globs.DB_ALL);
		return ret;
	}

	/**
	 * Dispatches on the clicked toolbar button; buttons without a branch of their own fall through
	 * to the toolbar's esegui.
	 */
	private class TBListener implements ActionListener {		
		public void actionPerformed(ActionEvent event) {		
			if(event.getSource() == baseform.getToolBar().btntb_progext) {
				// The external-program button acts only while the parent-code field has focus,
				// opening this same category program as a dialog.
				if (ges2400.this.getCompFocus() == txt_vett.get("catprod_codepadre")) {
					MyClassLoader.execPrg(context, "ges2400", "", Gest_Lancio.VISMODE_DLG);
				}
			}
			else if(event.getSource() == baseform.getToolBar().btntb_print) {
				// Printing is allowed only in view mode and opens lis2400 as a dialog.
				if (baseform.getOpenMode() == Globs.MODE_VIS) {
					MyClassLoader.execPrg(ges2400.this.context, "lis2400", "", Gest_Lancio.VISMODE_DLG);
				}
			}
			else if(event.getSource() == baseform.getToolBar().btntb_findlist) {
				HashMap<String, String> valoresel = Catprod.lista(conn, gl.applic, "Lista Categorie Merceologiche Prodotti", null);
				// An empty map or empty code from the list means nothing was chosen.
				if (valoresel.size() == 0 || valoresel.get("catprod_code").isEmpty()) {
					return;
				}
				// Single quotes are doubled for the SQL literal, e.g. code A'B gives catprod_code
				// = 'A''B'; the query is then rerun in view mode with this filter.
				gest_table.DB_FILTRO = " @AND catprod_code = '"+valoresel.get("catprod_code").replace("'", "''")+"'";
				gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
			}
			else if (event.getSource() == baseform.getToolBar().btntb_salva_pers) {
				/************************************************************************
				 * PUBBLICAZIONE CATEGORIA PRODOTTO SU E-COMMERCE
				 ***********************************************************************/
				
				if (Globs.AZICONF == null || !Globs.AZICONF.getBoolean("aziconf_abilecommerce")) {
					// Publication runs only when a company configuration exists and has
					// aziconf_abilecommerce set.
					return;
				}

				// The wait popup supplies the cancel button and the parent for the messages the
				// worker shows.
				Popup_Attesa attesa = new Popup_Attesa(null, gl.applic, "Attendere");

				// Runs the publication off the event thread; errmex carries the exception message
				// to done, and flag_publish becomes true once any category is updated both on
				// MyShop and in the correspondence table.
				class MyTaskEcomm extends SwingWorker<Object, Object> {				
					private   String errmex = "Errore generico.";
					private Popup_Attesa attesa = null;
					private MyShopApi myshop_api = null;
					private  MyHashMap myshop_acc = null;
					private  boolean flag_publish = false;
					
					public MyTaskEcomm(Popup_Attesa attesa) { 
						this.attesa = attesa;
						this.attesa.up_label.setText("Pubblicazione categoria articolo su E-Commerce...");
					}

					@Override
					protected String doInBackground() {	
						try {
					        // After confirmation, cancel(true) interrupts the worker, and done
					        // then receives a CancellationException from get.
					        attesa.btn_annulla.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									Object[] opt = {"    Si    ", "    No    "};
									int retmsg = Globs.optbox(attesa, "Attenzione", "Confermi l'annullamento dell'operazione?",
											JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
									if (retmsg != javax.swing.JOptionPane.YES_OPTION) {
										return;
									}
									cancel(true);
								}
							});		
							
							// With no selected rows the worker stops with RET_ERROR, and done
							// shows errmex.
							int[] selrows = baseform.gest_table.getTable().getSelectedRows();
							if (selrows.length == 0) {
								Globs.mexbox(attesa, "Attenzione", "Nessun record selezionato!", JOptionPane.WARNING_MESSAGE);
								return Globs.RET_ERROR;
							}
							// For each selected row the record is reloaded from the database by
							// code, so rows deleted since the list was loaded are skipped.
							for (int numrow = 0; numrow < selrows.length; numrow++) {
								MyHashMap rowcat_old = baseform.gest_table.getModel().getRowAt(selrows[numrow]);
								if (rowcat_old == null || rowcat_old.isEmpty()) {
									continue;
								}
								
								DatabaseActions tab = new DatabaseActions(attesa, conn, "catprod", gl.applic, false, false, false);
								MyHashMap rowcat = DatabaseActions.getMyHashMapFromRS(Catprod.findrecord(conn, rowcat_old.getString("catprod_code")), true);
								if (rowcat == null || rowcat.isEmpty()) {
									continue;
								}
								
								// Each selected category is sent to every account in this result
								// set, and the set is closed in the finally after the loop over
								// accounts.
								ResultSet ecommacc = Ecommerceacc.findrecord(conn, null, null, Globs.DEF_STRING);
								if (ecommacc == null) {
									continue;
								}
								try {
								// Every path through the loop body calls next before continuing,
								// because isAfterLast is the only exit; a new branch that skips
								// next would loop forever.
								for (;;) {
									if (ecommacc.isAfterLast()) break;
									// Accounts flagged ecommerceacc_disable_test are skipped.
									if (ecommacc.getBoolean("ecommerceacc_disable_test") == true) {
										ecommacc.next();
										continue;
									}
									
									// Only account type 0 is handled; accounts of other types just
									// advance the cursor.
									if (ecommacc.getInt("ecommerceacc_typeacc") == 0) { // MY-SHOP
										myshop_acc = DatabaseActions.getMyHashMapFromRS(Myshopacc.findrecord(conn, ecommacc.getString("ecommerceacc_codeacc")));
										if (myshop_acc == null || myshop_acc.isEmpty()) {
											ecommacc.next();
											continue;
										}
										
										// Connessione a MyShop!!!
										myshop_api = new MyShopApi(myshop_acc);
										
										// Recupero Record tabella Corrispondenza Codici!!!
										tab = new DatabaseActions(attesa, conn, "ecommercecorr", gl.applic, false, false, false);
										// These four keys select the correspondence row linking
										// this account and this category code to an external code.
										tab.where.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
										tab.where.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
										tab.where.put("ecommercecorr_codetab", "catprod");
										tab.where.put("ecommercecorr_codeint", rowcat.getString("catprod_code"));
										ResultSet rs = tab.select();
										if (rs == null) {
											ecommacc.next();
											continue;
										}
										try {
											// The external code, converted to an int, becomes the
											// id field sent in the category payload.
											rowcat.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
										}
										finally {
											rs.close();
										}
										
										// Pubblicazione della categoria su MY-SHOP
										MyHashMap values = myshop_api.postCategory(1, rowcat);
										// A response missing id counts as a failure: a warning is
										// shown and the loop moves to the next account rather than
										// aborting.
										if (values == null || values.isEmpty() || !values.containsKey("id")) {
											Globs.mexbox(attesa, "Attenzione", "Errore aggiornamento categoria su MyShop!", JOptionPane.WARNING_MESSAGE);
										}
										else {
											// The same tab, with the correspondence where clause
											// still set, updates only the update date-time to the
											// current moment.
											tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
											boolean err = tab.update();
											if (err == false) {
												Globs.mexbox(attesa, "Attenzione", "Errore aggiornamento record categoria su tabella correlazione!", JOptionPane.WARNING_MESSAGE);
											}
											else {	
												flag_publish = true;
											}
										}
									}
										
									ecommacc.next();
								}
								}
								finally {
						        ecommacc.close();
								}
							}
							
						} 
						catch(Exception e) {
							Globs.gest_errore(attesa, e, true, false);
			                errmex = e.getMessage();
			                return Globs.RET_ERROR;
						}
						return Globs.RET_OK;
			        }
					
					@Override
					protected void  done() {    
						try {
							String ret = (String) get();
							if (ret.equals(Globs.RET_OK)) {
								if (flag_publish) {
									Globs.mexbox(attesa, "Informazione", "Categoria pubblicata correttamente su E-Commerce!", JOptionPane.INFORMATION_MESSAGE);									
								}
							}
							else if (ret.equals(Globs.RET_CANCEL)) {
								Globs.mexbox(attesa, "Attenzione", "Operazione annullata dall'utente!", JOptionPane.INFORMATION_MESSAGE);
							}	
							else if (ret.equals(Globs.RET_ERROR)) {
								Globs.mexbox(attesa, "Attenzione", errmex, JOptionPane.ERROR_MESSAGE);
							}
						}
						catch(CancellationException e) {
							Globs.mexbox(attesa, "Attenzione", "Operazione annullata dall'utente!", JOptionPane.INFORMATION_MESSAGE); 
						} 
						catch(InterruptedException e) {
							Globs.gest_errore(attesa, e, true, false);
						}
						catch(Exception e) {
							Globs.gest_errore(attesa, e, true, false);
						}
						finally {
							if (attesa != null) attesa.dispose();
						}
			        }
				}
				// The task is executed before the popup is started, so the worker is already
				// running while the popup is shown.
				final MyTaskEcomm task = new MyTaskEcomm(attesa);
		        task.execute();				
				attesa.start(true);
			}
			else {
				// Only the save button passes the current code as key; other buttons give esegui a
				// null key list.
				ArrayList<String> val_keys = null;
				if (event.getSource() == baseform.getToolBar().btntb_salva) {
					val_keys = new ArrayList<String>();
					val_keys.add(txt_vett.get("catprod_code").getText());
				}
				baseform.getToolBar().esegui(ges2400.this, conn, (MyButton)event.getSource(), gest_table, val_keys);					
			}
		}
	}
	
	@Override
	public void settaeventi() {
		baseform.setDatiFocus(focusListener);
		
		Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("catprod_codepadre"), txt_vett.get("catprod_codepadre"), null, null, lbl_vett.get("catprod_codepadre"));
		
		txt_vett.get("catprod_code").addFocusListener(focusListener);
		txt_vett.get("catprod_code").addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
			}
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					checkChiavi();
				}
			}
			@Override
			public void keyReleased(KeyEvent e) {}
		});

		Globs.gest_event(txt_vett.get("catprod_codepadre"), btn_vett.get("catprod_codepadre"), baseform.getToolBar().btntb_progext);
	}

	/**
	 * Only focusLost does work, refreshing the lookup label through settaText.
	 */
	class MyFocusListener implements FocusListener {
		@Override
		public void focusGained(FocusEvent event)  {		 
		}
		@Override
		public void focusLost(FocusEvent event)  {		
			 settaText(event.getComponent());
		}
	}
	
	@Override
	public void initialize() {
		ListParams lp = new ListParams(tablename);
		lp.PRG_NAME = this.progname;
		lp.LARGCOLS = new Integer[] {100, 400};
		lp.NAME_COLS = new String[] {"Codice", "Descrizione"};
		lp.DB_COLS   = new String[] {"catprod_code", "catprod_descript"};
		lp.GROUPBY  = "";
		lp.ORDERBY = " ORDER BY catprod_code";
		gest_table = new Gest_Table(context, conn, gl, lp, true);
		baseform = new Gest_Form(context, conn, new TBListener(), gest_table, this.gl);

		MyPanel panel_keys1 = new MyPanel(baseform.panel_keys, new FlowLayout(FlowLayout.CENTER, 5, 15), null);
			new MyLabel(panel_keys1, 1, 22, "Codice Categoria", JLabel.RIGHT, null);
			txt_vett.put("catprod_code", new MyTextField(panel_keys1, 12, "W010", null));
		
		baseform.panel_corpo.add(Box.createVerticalStrut(15));
		
		MyPanel pnl_datigen = new MyPanel(baseform.panel_corpo, null, "Dati Generali");
		pnl_datigen.setLayout(new BoxLayout(pnl_datigen, BoxLayout.PAGE_AXIS));
			MyPanel panel_descript = new MyPanel(pnl_datigen, new FlowLayout(FlowLayout.LEFT, 5, 15), null);
				new MyLabel(panel_descript, 1, 25, "Descrizione *", null, null);
				txt_vett.put("catprod_descript", new MyTextField(panel_descript, 50, "W128", null));
				txt_vett.get("catprod_descript").setControlloOrtografico(true);
			MyPanel panel_codepadre = new MyPanel(pnl_datigen, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_codepadre, 1, 25, "Codice Categoria Padre", null, null);
				txt_vett.put("catprod_codepadre", new MyTextField(panel_codepadre, 12, "W010", null));
				btn_vett.put("catprod_codepadre", new MyButton(panel_codepadre, 0, 0, null, null, "Lista Categorie", 0));
				lbl_vett.put("catprod_codepadre", new MyLabel(panel_codepadre, 1, 45, null, null, Globs.LBL_BORD_1));
			MyPanel panel_coefconv = new MyPanel(pnl_datigen, new FlowLayout(FlowLayout.LEFT, 5, 15), null);
				new MyLabel(panel_coefconv, 1, 25, "Coeficiente di Conversione", null, null);
				txt_vett.put("catprod_coefconv", new MyTextField(panel_coefconv, 25, "N011.N005", null));
		
		MyPanel pnl_intra = new MyPanel(baseform.panel_corpo, null, "Dati per Intrastat");
		pnl_intra.setLayout(new BoxLayout(pnl_intra, BoxLayout.PAGE_AXIS));
			MyPanel panel_nomenclat = new MyPanel(pnl_intra, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_nomenclat, 1, 25, "Nomenclatura Comb. / Servizio", null, null);
				txt_vett.put("catprod_nomenclat", new MyTextField(panel_nomenclat, 15, "W020", null));
				btn_vett.put("catprod_nomenclat", new MyButton(panel_nomenclat, 0, 0, null, null, "Lista Nomenclature", 0));
				lbl_vett.put("catprod_nomenclat", new MyLabel(panel_nomenclat, 1, 45, null, null, Globs.LBL_BORD_1));
			MyPanel panel_typenomen = new MyPanel(pnl_intra, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
				new MyLabel(panel_typenomen, 1, 25, "Tipologia Bene / Servizio", null, null);
				cmb_vett.put("catprod_typenomen", new MyComboBox(panel_typenomen, 30, GlobsBase.CATPROD_TYPENOMEN_ITEMS));				
				
		MyPanel panel_note = new MyPanel(baseform.panel_corpo, new FlowLayout(FlowLayout.CENTER, 5, 5), "Annotazioni");
			txa_vett.put("catprod_note", new MyTextArea(panel_note, 60, 4, 60, 4, ""));
			txa_vett.get("catprod_note").setControlloOrtografico(true);
						
		// Focus starts on the key field when the form asks for a key.
		baseform.setFirstKeyFocus(txt_vett.get("catprod_code"));		
	}

	@Override
	public void finalize() {
		if (baseform.getToolBar().btntb_exit.isEnabled()) {
			if (context.getTopLevelAncestor().getClass() == JDialog.class) {
				((JDialog)context.getTopLevelAncestor()).dispose();				
			}
			else {
				Main.tabprog.remove(context);
			}
			System.out.println("Uscita "+gl.applic);
			Globs.DB.disconnetti(conn, false);
			if (baseform != null) {
				baseform.finalize();
			}
		}
	}

}
