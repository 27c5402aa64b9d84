/*
 * Maintains anapro product records. initialize builds the key field, a dashboard of popup-menu
 * buttons and four tabs, settaeventi wires listeners, and settacampi copies the selected list row
 * into fields whose map keys equal the column names. checkChiavi and checkDati validate code, VAT,
 * supplier reference, size/colour groups and unit ratios; scriviDB writes anapro plus one
 * umproconv row per secondary unit, or only the changed fields across a multi-row selection. Unit
 * ratios live in MyTableModel, whose rows and columns are both units. When e-commerce is enabled,
 * scriviDB starts the MyTaskEcomm worker, which relinks accounts and pushes product, images,
 * categories, brand, price and stock to the shop API.
 */
package program.magazzino;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import program.base.GlobsBase;
import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Barcode;
import program.db.aziendali.Catprod;
import program.db.aziendali.Cencostab;
import program.db.aziendali.Cencostabrg;
import program.db.aziendali.Clifor;
import program.db.aziendali.Colgrp;
import program.db.aziendali.Equival;
import program.db.aziendali.Felprod;
import program.db.aziendali.Giacen;
import program.db.aziendali.Gialot;
import program.db.aziendali.Giavuo;
import program.db.aziendali.Grpprod;
import program.db.aziendali.Imgpro;
import program.db.aziendali.Tabaspet;
import program.db.aziendali.Tabiva;
import program.db.aziendali.Tabmarca;
import program.db.aziendali.Tabmodello;
import program.db.aziendali.Tabprovv;
import program.db.aziendali.Tabscon;
import program.db.aziendali.Tabum;
import program.db.aziendali.Taggrp;
import program.db.aziendali.Umproconv;
import program.db.generali.Tabtit;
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
import program.globs.Popup_ConfMulti;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyFocusPanelPolicy;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTabbedPane;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.globs.componenti.mytableinput.MyTableInput;
import program.globs.componenti.mytableinput.MyTableTextFieldEditor;
import program.tagliecolori.Popup_Tagcol;
import program.vari.Main;

/*
 * Article form: event wiring for the buttons, lookup dialogs, barcode helpers,
 * the unit-of-measure and e-commerce account tables, and focus handling.
 */
/**
 * Product master-data screen: dashboard buttons with their popup menus, the tabbed data panels,
 * the unit-of-measure and e-commerce tables, and the cleanup on exit.
 */
public class ges0400 extends Application {

/**
 * Passed as the program name to most DatabaseActions instances and list dialogs created in this
 * class, and stored in both ListParams objects built in initialize.
 */
private String progname="ges0400";			// Nome del Programma
/**
 * Only feeds the ListParams of the main list in initialize; every query in this class names the
 * anapro table literally instead of reading this field.
 */
private String tablename="anapro";			// Nome Tabella

/**
 * Opened in the constructor and closed in finalize; the same connection is also used from the
 * MyTaskEcomm background thread while the form stays open, so it must not be closed while a
 * publication is running.
 */
public Connection conn=null;							// Connessione al DB
/**
 * Created in initialize together with the toolbar listener; settacampi returns at once while it is
 * still null, and most other methods dereference it without a check, so initialize must run first.
 */
public Gest_Form baseform=null;
    /**
     * One instance serves every data field (through setDatiFocus), the product code field and the
     * fields of the add-barcode dialog; on focus loss it calls settaText, which only runs a lookup
     * when the component is one of the lookup fields and its text changed.
     */
    private MyFocusListener focusListener = new MyFocusListener();

	private static final long serialVersionUID = 1L;

  /**
   * Menu items are compared by reference in PopupListener. They stay null until the popup menu is
   * built.
   */
// Popup-Menu Scorte Depositi
JPopupMenu popup_giacen=null;					// Popup-Menu Scorte Depositi
/**
 * Each item gets its own PopupListener instance in initialize; the listener tells them apart by
 * reference, so replacing an item object without re-registering it breaks dispatch.
 */
JMenuItem popup_giacen_dep=null;				// MenuItem Giacenza Prodotti in Deposito
JMenuItem popup_giacen_lot=null;				// MenuItem Scorte Lotti
JMenuItem popup_giacen_vuo=null;				// MenuItem Scorte Vuoti
    JMenuItem popup_giacen_tag = null;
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

	/* -----------------------------------------------------------------------------------------
	 * -- LOCAL TABLE MODEL MANAGMENT                                                        --
	 * ----------------------------------------------------------------------------------------- */  		
// Pannello Unità di Misura
    private ArrayList<MyHashMap> oldVett = null;
/**
 * Owns both the rows and the column model of umTable; see MyTableModel for how units appear as
 * rows and as columns.
 */
private MyTableModel umModel=null;							// Modello dati per i dati della tabella
private MyTableInput umTable=null;							// Tabella dei dati
/**
 * One editor instance shared by every column except column 0; the model reassigns it after each
 * structure change because new TableColumn objects start without an editor.
 */
private MyTableTextFieldEditor cellEdt=null;				// Editor Celle Tabella
private MyButton btn_del=null;								// Bottone per Cancellare Riga Tabella
private MyButton btn_add=null;								// Bottone per Aggiungere Riga Tabella

// Pannello E-Commerce
    private ArrayList<MyHashMap> ecomm_oldVett = null;
/**
 * Its rows are the list of accounts the worker relinks to each product, so what the user sees in
 * this table replaces the stored ecommerceacc links on every publication.
 */
private MyTableInput ecomm_Table=null;						// Tabella degli Account E-Commerce
private MyButton btn_ecomm_del=null;						// Bottone per Cancellare Riga Tabella
private MyButton btn_ecomm_add=null;						// Bottone per Aggiungere Riga Tabella

	// Pubblica gli articoli selezionati (o quello passato) sugli account e-commerce associati:
	// articolo, immagini, categorie, produttore, listino e giacenze
	class MyTaskEcomm extends SwingWorker<Object, Object> {

		/**
		 * Message shown by done() when doInBackground returns RET_ERROR; it stays at this default
		 * when the error comes from the empty-selection check and is replaced by the exception
		 * text on an exception.
		 */
		private String errmex = "Errore generico.";
		/**
		 * Progress popup whose label the constructor changes; it is the parent of every message
		 * box raised by the worker and is always disposed in done().
		 */
		private Popup_Attesa attesa = null;
		/**
		 * When not null, the single record to publish (the values just written for a new or
		 * duplicated product); when null the worker reads the rows selected in the main list
		 * instead.
		 */
		private MyHashMap rowpro_new = null;
		/**
		 * Rebuilt for each account from its myshopacc record, so every call in one pass of the
		 * account loop targets that account.
		 */
		private MyShopApi myshop_api = null;
		/**
		 * Account record read for the current account; besides building the API client it supplies
		 * the price-list code and the optional depot used for stock.
		 */
		private MyHashMap myshop_acc = null;
		/**
		 * Set to true when at least one account finishes its pass; done() shows a success message
		 * only when this is true, so a run that skipped every account ends silently.
		 */
		private boolean flag_noerr = false;
		/**
		 * Reflects the last account processed: false when the product is not enabled for
		 * e-commerce, which makes done() report a removal instead of a publication.
		 */
		private boolean flag_publish = false;

		/**
		 * The popup is created by the caller; only its label text is changed here, before the
		 * worker is executed.
		 */
		public MyTaskEcomm (Popup_Attesa _attesa, MyHashMap _rowpro_new) {
			attesa = _attesa;
			rowpro_new = _rowpro_new;
			attesa.up_label.setText("Pubblicazione articolo su E-Commerce...");
		}

		// esegue la query con i parametri indicati; ritorna il resultset posizionato sul primo record o null se vuoto
		private ResultSet selectQueryParams(String query, Object... params) throws SQLException {
			// A scroll-insensitive cursor lets callers test isAfterLast() in their loops;
			// parameters are bound 1-based in array order, so the order of params must match the
			// order of the ? placeholders.
			PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			// An empty result closes both objects and yields null, so callers test for null
			// instead of calling next(); a non-empty result comes back already on its first row.
			if (!rs.next()) {
				rs.close();
				ps.close();
				return null;
			}
			// Closing the returned ResultSet then also closes its statement, which is why callers
			// only ever close the ResultSet.
			ps.closeOnCompletion();
			return rs;
		}

		// chiude il resultset indicato se ancora aperto
		private void closeRS(ResultSet res) {
			// Used only on the exception path of doInBackground, where any of the four cursors may
			// still be open or already closed.
			try {
				if (res != null) res.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground () {
			ResultSet ecommacc = null;
			ResultSet rs = null;
			ResultSet imgpro = null;
			ResultSet rs_gia = null;
			try {

				// Defaults to one pass so that a product passed in rowpro_new is published exactly
				// once without consulting the list selection.
				int selrowslen = 1;
				int[] selrows = null;
				if (rowpro_new == null) {
					selrows = baseform.gest_table.getTable().getSelectedRows();
					// With nothing selected the user is warned here and done() then shows errmex
					// as a second message.
					if (selrows.length == 0) {
						Globs.mexbox(attesa, "Attenzione", "Nessun articolo selezionato!", JOptionPane.WARNING_MESSAGE);
						return Globs.RET_ERROR;
					}
					selrowslen = selrows.length;
				}

				for (int numrow = 0; numrow < selrowslen; numrow++) {

					// estrae riga articolo da tabella
					MyHashMap rowpro_old = null;
					// With rowpro_new set, every pass would use the same record, which is why
					// selrowslen stays at 1 in that case.
					if (rowpro_new != null)
						rowpro_old = rowpro_new;
					else
						rowpro_old = baseform.gest_table.getModel().getRowAt(selrows[numrow]);
					// Selected rows that the list model cannot return are skipped rather than
					// treated as errors.
					if (rowpro_old == null || rowpro_old.isEmpty())
						continue;

					// estrae riga articolo da anagrafico prodotti
					String query = "SELECT * FROM anapro " +
							"LEFT JOIN tabiva ON tabiva_code = anapro_iva " +
							"WHERE anapro_code = ?";

					DatabaseActions tab = new DatabaseActions(attesa, conn, "anapro", gl.applic, false, false, false);
					// The product is re-read from the database, joined with tabiva, so the
					// publication uses the stored values and has tabiva_percaliq available for the
					// tax logic below; a code that no longer exists is skipped.
					MyHashMap rowpro = DatabaseActions.getMyHashMapFromRS(selectQueryParams(query, rowpro_old.getString("anapro_code")), true);
					if (rowpro == null || rowpro.isEmpty())
						continue;

					// elimina account ecommerce associati ad articolo
					tab = new DatabaseActions(attesa, conn, "ecommerceacc", gl.applic, false, false, false);
					tab.where.put("ecommerceacc_codepro", rowpro.getString("anapro_code"));
					if (!tab.delete())
						Globs.mexbox(attesa, "Attenzione", "Errore pulizia account ecommerce associati ad articolo!" +
								"\n\nArticolo: " + rowpro.getString("anapro_code"), JOptionPane.WARNING_MESSAGE);

					// associa nuovi account ecommerce ad articolo
					for (int numacc = 0; numacc < ecomm_Table.getRowCount(); numacc++) {
						MyHashMap rowacc = ecomm_Table.getStdModel().getRowAt(numacc);
						if (rowacc != null) {
							// The same DatabaseActions object is reused for every account row;
							// each put overwrites the previous row's values before the insert.
							tab.values.put("ecommerceacc_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
							tab.values.put("ecommerceacc_codeacc", rowacc.getString("ecommerceacc_codeacc"));
							tab.values.put("ecommerceacc_codepro", rowpro.getString("anapro_code"));
							tab.values.put("ecommerceacc_disable", false);
							if (!tab.insert(Globs.DB_INS))
								Globs.mexbox(attesa,
										"Attenzione", "Errore associazione articolo ad account ecommerce!" +
												"\n\nArticolo: " + rowpro.getString("anapro_code") +
												"\nAccount: " + rowacc.getString("ecommerceacc_codeacc"),
										JOptionPane.WARNING_MESSAGE);
						}
					}

					// processo pubblicazione di articolo verso ogni account associato
					ecommacc = Ecommerceacc.findrecord(conn, null, null, rowpro.getString("anapro_code"));
					if (ecommacc != null) {
						// Every branch that skips an account must call next() before continue,
						// otherwise this loop never advances past that row.
						while (!ecommacc.isAfterLast()) {

							// escludi account di test da processo pubblicazione
							if (ecommacc.getBoolean("ecommerceacc_disable_test")) {
								ecommacc.next();
								continue;
							}

							// legge dati account (solo account MyShop)
							if (ecommacc.getInt("ecommerceacc_typeacc") == 0) {
								myshop_acc = DatabaseActions.getMyHashMapFromRS(Myshopacc.findrecord(conn, ecommacc.getString("ecommerceacc_codeacc")));
								if (myshop_acc == null || myshop_acc.isEmpty()) {
									Globs.mexbox(attesa, "Attenzione", "Errore lettura tabella account! " +
											"(" + ecommacc.getString("ecommerceacc_codeacc") + ")", JOptionPane.WARNING_MESSAGE);
									ecommacc.next();
									continue;
								}
								// A new client per account, built from that account's myshopacc
								// record.
								myshop_api = new MyShopApi(myshop_acc);
							} else {
								ecommacc.next();
								continue;
							}

							// lettura correlazione di preesistenza aliquota IVA
							rowpro.remove("TaxCategoryId");
							rs = null;
							tab = new DatabaseActions(attesa, conn, "ecommercecorr", gl.applic, false, false, false);
							tab.where.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
							tab.where.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
							tab.where.put("ecommercecorr_codetab", "tabiva");
							tab.where.put("ecommercecorr_codeint", rowpro.getString("anapro_iva"));
							rs = tab.select();
							// A stored mapping for the VAT code wins over any lookup by rate; the
							// product is marked exempt when its rate equals Globs.DEF_DOUBLE.
							if (rs != null) {
								rowpro.put("TaxCategoryId", rs.getString("ecommercecorr_codeest"));
								rowpro.put("IsTaxExempt", false);
								if (rowpro.getDouble("tabiva_percaliq").equals(Globs.DEF_DOUBLE))
									rowpro.put("IsTaxExempt", true);
								rs.close();
							} else {
								// lettura categoria imposta da aliquota
								if (!rowpro.getDouble("tabiva_percaliq").equals(Globs.DEF_DOUBLE)) {
									// Without a mapping the category is asked of the shop by rate;
									// when the reply lacks taxCategoryId the key stays absent from
									// rowpro and only IsTaxExempt is set.
									MyHashMap taxparams = new MyHashMap();
									taxparams.put("taxRate", rowpro.getDouble("tabiva_percaliq"));
									taxparams.put("countryId", "45");
									taxparams = myshop_api.GetByTaxRate(taxparams);
									if (taxparams != null && !taxparams.isEmpty() && taxparams.containsKey("taxCategoryId"))
										rowpro.put("TaxCategoryId", taxparams.getInt("taxCategoryId"));
									rowpro.put("IsTaxExempt", false);
								} else
									rowpro.put("IsTaxExempt", true);
							}

							// lettura correlazione di preesistenza articolo
							tab = new DatabaseActions(attesa, conn, "ecommercecorr", gl.applic, false, false, false);
							tab.where.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
							tab.where.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
							tab.where.put("ecommercecorr_codetab", "anapro");
							tab.where.put("ecommercecorr_codeint", rowpro.getString("anapro_code"));
							rs = tab.select();
							if (rs != null) {
								// The mapping stores the external product id and three alternative
								// ids: the first variant, its first attribute combination and that
								// combination's first price.
								rowpro.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
								rowpro.put("id_varprod", Globs.chartoint(rs.getString("ecommercecorr_codealt_1")));
								rowpro.put("id_varcomb", Globs.chartoint(rs.getString("ecommercecorr_codealt_2")));
								rowpro.put("id_varpric", Globs.chartoint(rs.getString("ecommercecorr_codealt_3")));
								rs.close();
							} else {
								// Globs.DEF_INT in id marks the product as never published on this
								// account, which selects the insert action below.
								rowpro.put("id", Globs.DEF_INT);
								rowpro.put("id_varprod", Globs.DEF_INT);
								rowpro.put("id_varcomb", Globs.DEF_INT);
								rowpro.put("id_varpric", Globs.DEF_INT);
							}

							// pubblica articolo su MyShop (0 = inserimento, 1 = aggiornamento)
							MyHashMap values = null;
							// Action 0 creates the product, action 1 updates it; the same
							// convention is used below for categories, brands and price lists.
							int action = 0;
							if (!rowpro.getInt("id").equals(Globs.DEF_INT))
								action = 1;

							values = myshop_api.postProduct(action, rowpro);
							// A reply is accepted only when it contains an id; anything else falls
							// to the warning at the bottom of the account loop and flag_noerr is
							// not set for this account.
							if (values != null && !values.isEmpty() && values.containsKey("id")) {
								rowpro.put("id", values.getInt("id"));

								// On a first publication a mapping row is inserted; tab still
								// carries the where clause from the lookup, and only its values
								// are filled here.
								if (action == 0) {
									// salva flag articolo pubblicato
									tab.values.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
									tab.values.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
									tab.values.put("ecommercecorr_codetab", "anapro");
									tab.values.put("ecommercecorr_codeint", rowpro.getString("anapro_code"));
									tab.values.put("ecommercecorr_codeest", values.getString("id"));
									tab.values.put("ecommercecorr_descript", rowpro.getString("anapro_descript"));

									// The nested ids are copied both into the mapping row and into
									// rowpro, so the stock update later in this same pass can use
									// id_varcomb without re-reading the mapping.
									if (values.containsKey("productVariants") && values.getArrayList("productVariants").size() > 0) {
										MyHashMap varprod= (MyHashMap) values.getArrayList("productVariants").get(0);
										if (varprod != null) {
											tab.values.put("ecommercecorr_codealt_1", varprod.getString("id"));
											rowpro.put("id_varprod", varprod.getString("id"));

											if (varprod.containsKey("productVariantAttributeCombinations") && varprod.getArrayList("productVariantAttributeCombinations").size() > 0) {
												MyHashMap varcomb= (MyHashMap) varprod.getArrayList("productVariantAttributeCombinations").get(0);
												if (varcomb != null) {
													tab.values.put("ecommercecorr_codealt_2", varcomb.getString("id"));
													rowpro.put("id_varcomb", varcomb.getString("id"));

													if (varcomb.containsKey("productVariantAttributeCombinationPrices") && varcomb.getArrayList("productVariantAttributeCombinationPrices").size() > 0) {
														MyHashMap varpric= (MyHashMap) varcomb.getArrayList("productVariantAttributeCombinationPrices").get(0);
														if (varpric != null) {
															tab.values.put("ecommercecorr_codealt_3", varpric.getString("id"));
															rowpro.put("id_varpric", varpric.getString("id"));
														}
													}
												}
											}
										}
									}

									tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
									// insert() returns false on failure, so the warning is shown
									// when this variable is false.
									boolean err = tab.insert(Globs.DB_INS);
									if (!err) {
										Globs.mexbox(attesa, "Attenzione",
												"Errore inserimento record articolo su tabella correlazione!", JOptionPane.WARNING_MESSAGE);
									}
								} else if (action == 1) {
									// aggiorna flag articolo pubblicato
									tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
									// update() uses the where clause set for the product lookup,
									// so only this product's mapping row on this account is
									// touched.
									boolean err = tab.update();
									if (!err)
										Globs.mexbox(attesa, "Attenzione", "Errore aggiornamento record articolo su tabella correlazione!", JOptionPane.WARNING_MESSAGE);
								}

								// salta aggiornamento dati ausiliari se articolo non abilitato all'ecommerce
								if (!rowpro.getBoolean("anapro_ecomm_abil")) {
										flag_noerr = true;
										flag_publish = false;
										ecommacc.next();
										continue; // articolo solo inserito su MyShop, senza sincronizzazione campi facoltativi ausiliari
								} else
										flag_publish = true;

								// Aggiornamento immagini articolo
								imgpro = Imgpro.findrecord(conn, rowpro.getString("anapro_code"));
								if (imgpro != null) {
									for (int numimg = 1; numimg <= 10; numimg++) {
										String coldata = "imgpro_image_" + numimg;
										String colname = "imgpro_imagename_" + numimg;
										if (imgpro.getBytes(coldata) != null && imgpro.getBytes(coldata).length > 0) {

											// lettura correlazione di preesistenza immagine
											tab = new DatabaseActions(attesa, conn, "ecommercecorr", gl.applic, false, false, false);
											tab.where.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
											tab.where.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
											tab.where.put("ecommercecorr_codetab", "imgpro");
											tab.where.put("ecommercecorr_codeint", rowpro.getString("anapro_code") + "-" + numimg);
											rs = tab.select();

											// A mapped image is updated by its external id (action
											// 1); an unmapped one is created on the product's
											// external id (action 0).
											if (rs != null) {
												MyHashMap params = new MyHashMap();
												params.put("id", rs.getString("ecommercecorr_codeest"));
												params.put(coldata, imgpro.getBytes(coldata));
												if (!Globs.checkNullEmpty(imgpro.getString(colname)))
													params.put(colname, imgpro.getString(colname));

												values = myshop_api.postPictures(1, params);
												if (values == null || values.isEmpty() || !values.containsKey("id"))
													Globs.mexbox(attesa, "Attenzione", "Errore aggiornamento immagine " + numimg + " articolo su E-Commerce!", JOptionPane.WARNING_MESSAGE);

												rs.close();
											} else {
												MyHashMap params = new MyHashMap();
												params.put("id", rowpro.getString("id"));
												params.put(coldata, imgpro.getBytes(coldata));
												if (!Globs.checkNullEmpty(imgpro.getString(colname)))
													params.put(colname, imgpro.getString(colname));

												values = myshop_api.postPictures(0, params);
												// The create call can return several ids in data;
												// each one is stored as its own mapping row under
												// the same codeint.
												if (values != null && !values.isEmpty() && values.containsKey("data") && values.getArrayList("data") != null) {
													ArrayList<MyHashMap> vett_id = (ArrayList<MyHashMap>) values.getArrayList("data");
													for (int x = 0; x < vett_id.size(); x++) {
														// salva id immagine pubblicata
														tab.values.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
														tab.values.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
														tab.values.put("ecommercecorr_codetab", "imgpro");
														tab.values.put("ecommercecorr_codeint", rowpro.getString("anapro_code") + "-" + numimg);
														tab.values.put("ecommercecorr_codeest", vett_id.get(x).getString("id"));
														tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

														boolean err = tab.insert(Globs.DB_INS);
														if (!err) {
															Globs.mexbox(attesa, "Attenzione",
																	"Errore inserimento record immagine " + numimg + " articolo su tabella correlazione!", JOptionPane.WARNING_MESSAGE);
														}
													}
												}
											}
										}
									}
									imgpro.close();
								}

								// Aggiornamento categorie articolo
								if (!rowpro.getString("anapro_categ_1").isEmpty() || !rowpro.getString("anapro_categ_2").isEmpty() || !rowpro.getString("anapro_categ_3").isEmpty()) {
									for (int ncat = 1; ncat <= 3; ncat++) {
										String colcat = "anapro_categ_" + ncat;
										if (!rowpro.getString(colcat).isEmpty()) {
											MyHashMap rowcat = DatabaseActions.getMyHashMapFromRS(Catprod.findrecord(conn, rowpro.getString(colcat)));
											if (rowcat != null) {

												// lettura correlazione di preesistenza categoria
												tab = new DatabaseActions(attesa, conn, "ecommercecorr", gl.applic, false, false, false);
												tab.where.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
												tab.where.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
												tab.where.put("ecommercecorr_codetab", "catprod");
												tab.where.put("ecommercecorr_codeint", rowpro.getString(colcat));
												rs = tab.select();
												// When a mapping exists its external id goes into
												// rowcat, so the action below becomes an update of
												// that category.
												if (rs != null) {
													rowcat.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
													rs.close();
												}

												// pubblica categoria su MyShop
												action = 0;
												if (!rowcat.getInt("id").equals(Globs.DEF_INT))
													action = 1;

												values = myshop_api.postCategory(action, rowcat);
												if (values != null && !values.isEmpty() && values.containsKey("id")) {
													// associa categoria con articolo
													MyHashMap params = new MyHashMap();
													params.put("productId", rowpro.getInt("id"));
													params.put("categoryId", values.getInt("id"));
													// The link between product and category is requested
													// on every pass, whether the category was just
													// created or already existed; its result is not
													// checked.
													myshop_api.SetProductCategoryMapping(params);

													if (action == 0) {
														// salva flag categoria pubblicata
														tab.values.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
														tab.values.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
														tab.values.put("ecommercecorr_codetab", "catprod");
														tab.values.put("ecommercecorr_codeint", rowpro.getString(colcat));
														tab.values.put("ecommercecorr_codeest", values.getString("id"));
														tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
														boolean err = tab.insert(Globs.DB_INS);
														if (!err) {
															Globs.mexbox(attesa, "Attenzione",
																	"Errore inserimento record categoria " + ncat + " su tabella correlazione!", JOptionPane.WARNING_MESSAGE);
														}
													} else if (action == 1) {
														// aggiorna flag categoria pubblicata
														tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
														boolean err = tab.update();
														if (!err)
															Globs.mexbox(attesa, "Attenzione", "Errore aggiornamento record categoria " + ncat + " su tabella correlazione!", JOptionPane.WARNING_MESSAGE);
													}
												} else
													Globs.mexbox(attesa, "Attenzione", "Errore aggiornamento categoria " + ncat + " su MyShop!", JOptionPane.WARNING_MESSAGE);
											}
										}
									}
								}

								// Aggiornamento produttore (marca) articolo
								if (!rowpro.getString("anapro_marca").isEmpty()) {
									MyHashMap rowmarca = DatabaseActions.getMyHashMapFromRS(Tabmarca.findrecord(conn, rowpro.getString("anapro_marca")));
									if (rowmarca != null) {

										// lettura correlazione di preesistenza produttore (marca)
										tab = new DatabaseActions(attesa, conn, "ecommercecorr", gl.applic, false, false, false);
										tab.where.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
										tab.where.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
										tab.where.put("ecommercecorr_codetab", "tabmarca");
										tab.where.put("ecommercecorr_codeint", rowpro.getString("anapro_marca"));
										rs = tab.select();
										if (rs != null) {
											rowmarca.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
											rs.close();
										}

										// pubblica produttore (marca) su MyShop
										action = 0;
										if (!rowmarca.getInt("id").equals(Globs.DEF_INT))
											action = 1;

										values = myshop_api.postManufacturer(action, rowmarca);
										if (values != null && !values.isEmpty() && values.containsKey("id")) {
											// associa produttore con articolo
											MyHashMap params = new MyHashMap();
											params.put("productId", rowpro.getInt("id"));
											params.put("manufacturerId", values.getInt("id"));
											myshop_api.SetProductManufacturerMapping(params);

											if (action == 0) {
												// salva flag produttore (marca) pubblicato
												tab.values.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
												tab.values.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
												tab.values.put("ecommercecorr_codetab", "tabmarca");
												tab.values.put("ecommercecorr_codeint", rowpro.getString("anapro_marca"));
												tab.values.put("ecommercecorr_codeest", values.getString("id"));
												tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
												boolean err = tab.insert(Globs.DB_INS);
												if (!err) {
													Globs.mexbox(attesa, "Attenzione",
															"Errore inserimento record produttore (marca) su tabella correlazione!", JOptionPane.WARNING_MESSAGE);
												}
											} else if (action == 1) {
												// aggiorna flag produttore (marca) pubblicato
												tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
												boolean err = tab.update();
												if (!err)
													Globs.mexbox(attesa, "Attenzione", "Errore aggiornamento record produttore (marca) su tabella correlazione!", JOptionPane.WARNING_MESSAGE);
											}
										} else
											Globs.mexbox(attesa, "Attenzione", "Errore aggiornamento produttore (marca) su MyShop!", JOptionPane.WARNING_MESSAGE);
									}
								}

								// aggiornamento prezzo articolo
								if (!Globs.checkNullEmpty(myshop_acc.getString("myshopacc_codelis"))) {
									// lettura prezzo attuale
									String curdate = Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false);
									final Gest_Listin gestlis = new Gest_Listin(conn,0);
									MyHashMap listin = gestlis.getValues(myshop_acc.getString("myshopacc_codelis"),
																		curdate,
																		0,
																		null,
																	  rowpro.getString("anapro_code"),
																	  	null,
																		Globs.DEF_STRING,
																		Globs.DEF_STRING,
																		1.0,
																		null,
																		null);
									if (listin != null) {

										// lettura correlazione di preesistenza listino
										tab = new DatabaseActions(attesa, conn, "ecommercecorr", gl.applic, false, false, false);
										tab.where.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
										tab.where.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
										tab.where.put("ecommercecorr_codetab", "listin");
										// The price-list mapping is keyed on listin_code, so all
										// products priced from one list share the same external
										// price list.
										tab.where.put("ecommercecorr_codeint", listin.getString("listin_code"));
										rs = tab.select();
										if (rs != null) {
											listin.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
											rs.close();
										}

										// pubblica listino su MyShop
										action = 0;
										if (!listin.getInt("id").equals(Globs.DEF_INT))
											action = 1;

										values = myshop_api.postPriceList(action, listin);
										if (values != null && !values.isEmpty() && values.containsKey("id")) {
											MyHashMap params = new MyHashMap();
											params.put("productId", rowpro.getInt("id"));
											params.put("priceListId", values.getInt("id"));
											// The price comes from listin_prezatt; isNetPrice is
											// sent as "false" only when the list's listin_lordiva
											// flag is set, otherwise "true".
											params.put("newPrice", listin.getDouble("listin_prezatt"));
											params.put("isNetPrice", "true");
											// prezzo lordo IVA se il listino e' ivato
											if (listin.getBoolean("listin_lordiva"))
												params.put("isNetPrice", "false");
											params.put("countryId", "45");

											// Associa articolo con il listino
											boolean errprice = myshop_api.CreateProductPrice(params);
											if (!errprice)
												Globs.mexbox(attesa, "Attenzione", "Errore associazione prezzo su listino MyShop!", JOptionPane.WARNING_MESSAGE);

											if (action == 0) {
												// salva flag listino pubblicato
												tab.values.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
												tab.values.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
												tab.values.put("ecommercecorr_codetab", "listin");
												tab.values.put("ecommercecorr_codeint", listin.getString("listin_code"));
												tab.values.put("ecommercecorr_codeest", values.getString("id"));
												tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
												boolean err = tab.insert(Globs.DB_INS);
												if (!err) {
													Globs.mexbox(attesa, "Attenzione",
															"Errore inserimento record listino su tabella correlazione!", JOptionPane.WARNING_MESSAGE);
												}
											} else if (action == 1) {
												// aggiorna flag listino pubblicato
												tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
												boolean err = tab.update();
												if (!err)
													Globs.mexbox(attesa, "Attenzione", "Errore aggiornamento record listino su tabella correlazione!", JOptionPane.WARNING_MESSAGE);
											}
										} else
											Globs.mexbox(attesa, "Attenzione", "Errore aggiornamento listino su MyShop!", JOptionPane.WARNING_MESSAGE);
									}
								}

								// aggiornamento giacenza articolo
								if (!rowpro.getInt("id_varcomb").equals(Globs.DEF_INT)) {
									// Values are added in the order of the ? placeholders: account
									// type and account code in the JOIN, then the product code,
									// then the depot code when the account restricts stock to one
									// depot.
									ArrayList<Object> params_gia = new ArrayList<Object>();
									params_gia.add(ecommacc.getInt("ecommerceacc_typeacc"));
									params_gia.add(ecommacc.getString("ecommerceacc_codeacc"));
									params_gia.add(rowpro.getString("anapro_code"));
									String where_gia = " WHERE giacen_codepro = ?";
									if (!myshop_acc.getString("myshopacc_codedep").isEmpty()) {
										where_gia = where_gia.concat(" AND giacen_codedep = ?");
										params_gia.add(myshop_acc.getString("myshopacc_codedep"));
									}
									// Depots with no mapping on this account have a null codeest
									// after the LEFT JOIN and are filtered out here, so only
									// mapped depots are sent.
									where_gia = where_gia.concat(" AND ecommercecorr_codeest IS NOT NULL");

									// repertamento associazioni giacenze / depositi con elementi correlati su ecommerce
									String query_gia = "SELECT * FROM giacen " +
													"LEFT JOIN tabdepos ON tabdepos_code = giacen_codedep " +
													"LEFT JOIN ecommercecorr ON ecommercecorr_typeacc = ?" +
													" AND " + "ecommercecorr_codeacc" + " = ?" +
													" AND " + "ecommercecorr_codetab" + " = '" + "tabdepos" + "'" +
													" AND " + "ecommercecorr_codeint" + " = " + "tabdepos_code" +
													where_gia;
									rs_gia = selectQueryParams(query_gia, params_gia.toArray());
									if (rs_gia != null) {
										while(!rs_gia.isAfterLast()) {
											MyHashMap params = new MyHashMap();
											params.put("id_varcomb", rowpro.getInt("id_varcomb"));
											params.put("depotId", rs_gia.getString("ecommercecorr_codeest"));
											// Stock sent is giacen_giacatt minus giacen_qtaimpcli
											// rounded to two decimals, for example 10 on hand with
											// 2.5 committed to customers sends 7.5.
											params.put("stock", Globs.DoubleRound(rs_gia.getDouble("giacen_giacatt") - rs_gia.getDouble("giacen_qtaimpcli"), 2));
											boolean ret_stock = myshop_api.SetProductStockRevision(params);
											if (!ret_stock)
												Globs.mexbox(attesa, "Attenzione", "Errore aggiornamento giacenza su MyShop! " +
														"Deposito: " + rs_gia.getString("giacen_codedep"), JOptionPane.WARNING_MESSAGE);
											rs_gia.next();
										}
										rs_gia.close();
									}
								}

								// Reached only when the product post succeeded; later warnings for
								// images, categories, brand, price or stock do not undo it.
								flag_noerr = true;

							} else {
								Globs.mexbox(attesa, "Attenzione", "Errore aggiornamento prodotto su MyShop!", JOptionPane.WARNING_MESSAGE);
							}

							ecommacc.next();
						}
						ecommacc.close();
					}
				}

			} catch(Exception e) {
				Globs.gest_errore(attesa, e, true, false);
				errmex = e.getMessage();
				closeRS(rs);
				closeRS(imgpro);
				closeRS(rs_gia);
				closeRS(ecommacc);
				return Globs.RET_ERROR;
			}

			return Globs.RET_OK;
		}

	@Override
	protected void done() {
	    try {
		String ret = (String) get();

		if (ret.equals(Globs.RET_OK)) {
		    // A RET_OK run in which no account completed, for example when every linked account
		    // was skipped, ends without any message.
		    if (flag_noerr) {
			if (!flag_publish) {
			    Globs.mexbox(attesa, "Informazione", "Pubblicazione dell'articolo rimossa correttamente da E-Commerce!", JOptionPane.INFORMATION_MESSAGE);
			} else {
			    Globs.mexbox(attesa, "Informazione", "Articolo pubblicato correttamente su E-Commerce!", JOptionPane.INFORMATION_MESSAGE);
			}
		    }
		} else if (ret.equals(Globs.RET_ERROR)) {
		    Globs.mexbox(attesa, "Attenzione", errmex, JOptionPane.ERROR_MESSAGE);
		}
	    } catch (InterruptedException ie) {
		Globs.gest_errore(attesa, ie, true, false);
	    } catch (Exception e) {
		Globs.gest_errore(attesa, e, true, false);
	    } finally {
		if (attesa != null) {
		    attesa.dispose();
		}
	    }
	}
	}

    /**
     * Order matters: gl must be set before initialize, which reads gl.applic, gc must exist before
     * the renderer is built, and gc.setComponents runs after initialize so it sees the created
     * components. A failed connection returns early and leaves the form unbuilt.
     */
    public ges0400(Gest_Lancio gl, String param) {
        conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
        if (conn == null) {
	    Globs.mexbox(context, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);   
            return;
        }
        this.gl = gl;
        gc = new Gest_Color(gl.applic);
        initialize();
        gc.setComponents(this);
        // The e-commerce table model is initialised before settacampi, which clears and fills it.
        ecomm_Table.getStdModel().init();
        // Listeners are attached only after initialize has put every field and button into the
        // maps they are looked up from.
        settaeventi();
        settacampi(Globs.MODE_VIS, true);
    }

    /**
     * With null every lookup label is refreshed, which settacampi does after loading a record;
     * with a component only the lookup bound to that field runs, and only if its text changed. The
     * summary label of the base unit is rebuilt on every call.
     */
    public void settaText(Component comp) {
	if (comp == null || (comp.equals(txt_vett.get("anapro_unitamis")) && (txt_vett.get("anapro_unitamis")).isTextChanged())) {
	    Tabum.findrecord_obj(conn, txt_vett.get("anapro_unitamis"), lbl_vett.get("anapro_unitamis"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_iva")) && (txt_vett.get("anapro_iva")).isTextChanged())) {
	    Tabiva.findrecord_obj(conn, txt_vett.get("anapro_iva"), lbl_vett.get("anapro_iva"), null);
	}

        if (comp == null || (comp.equals(txt_vett.get("anapro_vuoti")) && (txt_vett.get("anapro_vuoti")).isTextChanged())) {
	    Anapro.findrecord_obj(conn, txt_vett.get("anapro_vuoti"), lbl_vett.get("anapro_vuoti"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_fornabit_1")) && (txt_vett.get("anapro_fornabit_1")).isTextChanged())) {
	    Clifor.findrecord_obj(conn, Clifor.TYPE_FOR, txt_vett.get("anapro_fornabit_1"), lbl_vett.get("anapro_fornabit_1"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_fornabit_2")) && (txt_vett.get("anapro_fornabit_2")).isTextChanged())) {
	    Clifor.findrecord_obj(conn, Clifor.TYPE_FOR, txt_vett.get("anapro_fornabit_2"), lbl_vett.get("anapro_fornabit_2"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_gruppo")) && (txt_vett.get("anapro_gruppo")).isTextChanged())) {
	    Grpprod.findrecord_obj(conn, txt_vett.get("anapro_gruppo"), lbl_vett.get("anapro_gruppo"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_categ_1")) && (txt_vett.get("anapro_categ_1")).isTextChanged())) {
	    Catprod.findrecord_obj(conn, txt_vett.get("anapro_categ_1"), lbl_vett.get("anapro_categ_1"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_categ_2")) && (txt_vett.get("anapro_categ_2")).isTextChanged())) {
	    Catprod.findrecord_obj(conn, txt_vett.get("anapro_categ_2"), lbl_vett.get("anapro_categ_2"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_categ_3")) && (txt_vett.get("anapro_categ_3")).isTextChanged())) {
	    Catprod.findrecord_obj(conn, txt_vett.get("anapro_categ_3"), lbl_vett.get("anapro_categ_3"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_sconto")) && (txt_vett.get("anapro_sconto")).isTextChanged())) {
	    Tabscon.findrecord_obj(conn, 1, txt_vett.get("anapro_sconto"), null, lbl_vett.get("anapro_sconto"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_tabprovv")) && (txt_vett.get("anapro_tabprovv")).isTextChanged())) {
	    Tabprovv.findrecord_obj(conn, 1, txt_vett.get("anapro_tabprovv"), null, lbl_vett.get("anapro_tabprovv"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_tabtaglia")) && (txt_vett.get("anapro_tabtaglia")).isTextChanged())) {
	    Taggrp.findrecord_obj(conn, txt_vett.get("anapro_tabtaglia"), lbl_vett.get("anapro_tabtaglia"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_tabcolore")) && (txt_vett.get("anapro_tabcolore")).isTextChanged())) {
	    Colgrp.findrecord_obj(conn, txt_vett.get("anapro_tabcolore"), lbl_vett.get("anapro_tabcolore"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_cencostab")) && (txt_vett.get("anapro_cencostab")).isTextChanged())) {
	    Cencostab.findrecord_obj(conn, txt_vett.get("anapro_cencostab"), lbl_vett.get("anapro_cencostab"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_cencostabrg")) && (txt_vett.get("anapro_cencostabrg")).isTextChanged())) {
	    Cencostabrg.findrecord_obj(conn, txt_vett.get("anapro_cencostabrg"), lbl_vett.get("anapro_cencostabrg"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_marca")) && (txt_vett.get("anapro_marca")).isTextChanged())) {
	    Tabmarca.findrecord_obj(conn, txt_vett.get("anapro_marca"), lbl_vett.get("anapro_marca"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_modello")) && (txt_vett.get("anapro_modello")).isTextChanged())) {
	    Tabmodello.findrecord_obj(conn, txt_vett.get("anapro_modello"), lbl_vett.get("anapro_modello"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_aspetto")) && (txt_vett.get("anapro_aspetto")).isTextChanged())) {
	    Tabaspet.findrecord_obj(conn, txt_vett.get("anapro_aspetto"), lbl_vett.get("anapro_aspetto"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_umacq")) && (txt_vett.get("anapro_umacq")).isTextChanged())) {
	    Tabum.findrecord_obj(conn, txt_vett.get("anapro_umacq"), lbl_vett.get("anapro_umacq"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_umven")) && (txt_vett.get("anapro_umven")).isTextChanged())) {
	    Tabum.findrecord_obj(conn, txt_vett.get("anapro_umven"), lbl_vett.get("anapro_umven"), null);
	}

	// The summary label of the units tab follows the base unit field, combining its code and the
	// description found by the Tabum lookup.
	if ((txt_vett.get("anapro_unitamis")).getText().isEmpty()) {
	    (lbl_vett.get("descmagum")).setText("Unità di Misura di Magazzino: Non specificata.");
	} else {
	    (lbl_vett.get("descmagum")).setText("Unità di Misura di Magazzino: " + (txt_vett.get("anapro_unitamis")).getText() + " - " + (lbl_vett.get("anapro_unitamis")).getText());
	}
    }

    /**
     * Applies the form state: the product code follows baseform.stato_keys, every other field,
     * check box, combo, text area and button follows baseform.stato_dati, and then the exceptions
     * below are applied; the order of these steps matters because the later lines override the
     * loops.
     */
    public void settaStato() {
	for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
	    if (entry.getKey().equalsIgnoreCase("anapro_code")) {
		entry.getValue().setEnabled(baseform.stato_keys);
		continue;
	    }
	    entry.getValue().setEnabled(baseform.stato_dati);
	}
	for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
	    entry.getValue().setEnabled(baseform.stato_dati);
	}
	for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
	    entry.getValue().setEnabled(baseform.stato_dati);
	}
	for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
	    entry.getValue().setEnabled(baseform.stato_dati);
	}
	for (Map.Entry<String, MyButton> entry : btn_vett.entrySet()) {
	    entry.getValue().setEnabled(baseform.stato_dati);
	}
	// The loop above also disabled the dashboard buttons; they are switched back on so their
	// popups and dialogs work in view mode.
	btn_vett.get("btncrus_images").setEnabled(true);
	btn_vett.get("btncrus_listini").setEnabled(true);
	btn_vett.get("btncrus_giacen").setEnabled(true);
	btn_vett.get("btncrus_schedemag").setEnabled(true);
	btn_vett.get("btncrus_barcode").setEnabled(true);
	btn_vett.get("btncrus_equival").setEnabled(true);
	btn_vett.get("btncrus_kit").setEnabled(true);
	btn_vett.get("btncrus_correlat").setEnabled(true);

	(txt_vett.get("anapro_dtcreaz")).setEnabled(false);

	// The plus and minus buttons of both tables follow the data state; the unit table cells are
	// further limited by isCellEditable to modify mode.
	btn_del.setEnabled(baseform.stato_dati);
	btn_add.setEnabled(baseform.stato_dati);
	
	btn_ecomm_del.setEnabled(baseform.stato_dati);
	btn_ecomm_add.setEnabled(baseform.stato_dati);
	
	// Hands all component maps to gl.setKeysData after their state has been set.
	gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);
    }

    /**
     * Switches the form mode and, when baseform.setOpenMode accepts it, reloads the fields and
     * both tables from the selected list row or clears them; the text fields are filled before the
     * unit table because MyTableModel.addRow reads the base unit from its field.
     */
    public void settacampi(int openmode, boolean settaval) {
        if (baseform == null) {
            return;
        }

        boolean ret = baseform.setOpenMode(openmode, settaval);
	// When the mode change is refused only the enabled state is refreshed and the fields keep
	// their content.
	if (!ret) {
	    settaStato();
	    return;
	}

	try {
	    MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
            // Without a selected row the form is forced to clear, so the loops below never read
            // from a null row.
            if (row == null) {
                baseform.puli = true;
            }

	    for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
		if (!baseform.puli) {
		    // Each field is filled from the row value whose key equals its map key, so the keys
		    // given in initialize must match anapro column names.
		    entry.getValue().setMyText(row.getString(entry.getKey()));
		    continue;
		}
		entry.getValue().setText("");
	    }

	    for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
		if (!baseform.puli) {
		    // The combo index is taken directly from the integer stored in the column.
		    entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
		    continue;
		}
		entry.getValue().setSelectedIndex(0);
	    }

	    for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
		if (!baseform.puli) {
		    entry.getValue().setSelected(row.getBoolean(entry.getKey()));
		    continue;
		}
		entry.getValue().setSelected(false);
	    }

	    for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
		if (!baseform.puli) {
		    entry.getValue().setText(row.getString(entry.getKey()));
		    continue;
		}
		entry.getValue().setText("");
	    }

	    oldVett = null;
	    // delAllRow also removes every column, so the table starts from scratch before the stored
	    // conversions are added.
	    umModel.delAllRow();
	    if ((!baseform.puli) && (row != null)) {
		// Each umproconv row adds one secondary unit; the first addRow also creates the base-unit
		// row. The ratio is then written in column 1, the base unit column, and setValueAt mirrors
		// its reciprocal into the base row: a stored 0.1 for unit X gives 10 in the base row under
		// X.
		ResultSet umproconv = Umproconv.findrecord(conn, row.getString("anapro_code"), null, null);
		if (umproconv != null) {
		    while (!umproconv.isAfterLast()) {
			MyHashMap umrow = new MyHashMap();
			umrow.put("tabum_code", umproconv.getString("umproconv_umpro_2"));
			umModel.addRow(umrow);
			umModel.setValueAt(umproconv.getDouble("umproconv_rappconv_2"), umModel.getRowCount()-1, 1);
			umproconv.next();
		    }
		    umproconv.close();
		}
		// The snapshot is a copy, so later edits in the table do not change it and checkDati can
		// detect them.
		oldVett = Globs.copy_arraylist(umModel.getVett());
	    }

	    ecomm_oldVett = null;
	    ecomm_Table.getStdModel().delAllRow();
	    if ((!baseform.puli) && (row != null)) {
		// Account rows get a display text for the account type, indexed by ecommerceacc_typeacc
		// into ECOMMERCEACC_TYPE_ITEMS, and a placeholder when their description is empty.
		ResultSet ecommacc = Ecommerceacc.findrecord(conn, null, null, row.getString("anapro_code"));
		if (ecommacc != null) {
		    while (!ecommacc.isAfterLast()) {
			MyHashMap ecommrow = new MyHashMap();
			ecommrow.putRowRS(ecommacc, true);
			ecommrow.put("ecommerceacc_typeacc_desc", GlobsBase.ECOMMERCEACC_TYPE_ITEMS[ecommacc.getInt("ecommerceacc_typeacc")]);
			if (Globs.checkNullEmpty(ecommrow.getString("ecommerceacc_descript"))) {
			    ecommrow.put("ecommerceacc_descript", "Descrizione non impostata");
			}
			ecomm_Table.getStdModel().addRow(null, ecommrow);
			ecommacc.next();
		    }
		    ecommacc.close();
		}
		ecomm_oldVett = Globs.copy_arraylist(ecomm_Table.getStdModel().getVett());
	    }

            // Lookup labels are refreshed only after all fields hold their new values.
            settaText(null);
	    settaStato();
        } catch (Exception e) {
	    // On any error the enabled state is still applied before the error is reported.
	    settaStato();
	    Globs.gest_errore(context, e, true, true);
        }
    }

    @Override
    public Boolean checkChiavi() {
        String msg = "Campo Obbligatorio";
        if (txt_vett.get("anapro_code").getText().trim().isEmpty()) {
            Globs.mexbox(context, "Attenzione", msg, JOptionPane.WARNING_MESSAGE);
            txt_vett.get("anapro_code").requestFocusInWindow();
            return false;
        }

        if (Globs.AZICONF != null) {
            // Default maximum length, replaced by aziconf_codeproeditmax when that is set.
            int lencode = 25;
            // Format 1 accepts digits only, checked with the regular expression \d+ on the whole
            // text.
            if (Globs.AZICONF.getInt("aziconf_codeproformat").equals(1)/*codice solo numerico*/
                    && !txt_vett.get("anapro_code").getText().matches("\\d+")) {
                Globs.mexbox(context, "Attenzione", "Il contenuto del codice articolo deve essere con soli caratteri numerici", JOptionPane.WARNING_MESSAGE);
                txt_vett.get("anapro_code").requestFocusInWindow();
                return false;
            }
            // A minimum length applies only when aziconf_codeproeditmin is set; with 4, the code
            // "123" is rejected.
            if (!Globs.AZICONF.getInt("aziconf_codeproeditmin").equals(Globs.DEF_INT) && txt_vett.get("anapro_code").getText().length() < Globs.AZICONF.getInt("aziconf_codeproeditmin")) {
                Globs.mexbox(context, "Attenzione", "La lunghezza del codice prodotto non può essere minore di " + Globs.AZICONF.getInt("aziconf_codeproeditmin") + " caratteri", JOptionPane.WARNING_MESSAGE);
                txt_vett.get("anapro_code").requestFocusInWindow();
                return false;
            }
            // With aziconf_codeproeditmax at 12, a 13-character code is rejected here.
            if (!Globs.AZICONF.getInt("aziconf_codeproeditmax").equals(Globs.DEF_INT)) {
                lencode = Globs.AZICONF.getInt("aziconf_codeproeditmax");
                if (txt_vett.get("anapro_code").getText().length() > Globs.AZICONF.getInt("aziconf_codeproeditmax")) {
                    Globs.mexbox(context, "Attenzione", "La lunghezza del codice prodotto non può essere maggiore di " + lencode + " caratteri", JOptionPane.WARNING_MESSAGE);
                    txt_vett.get("anapro_code").requestFocusInWindow();
                    return false;
                }
            }
            // Without a configured maximum the default of 25 applies, so a 26-character code is
            // rejected here.
            if (txt_vett.get("anapro_code").getText().length() > lencode) {
                Globs.mexbox(context, "Attenzione", "La lunghezza del codice prodotto supera il valore massimo stabilito nei parametri generali azienda compresi i campi prefissi e suffissi.", JOptionPane.WARNING_MESSAGE);
                txt_vett.get("anapro_code").requestFocusInWindow();
                return false;
            }
        }

        // A non-null return is the offending text, shown in quotes in the warning.
        String c = Globs.checkInvalidChars(txt_vett.get("anapro_code").getText());
        if (c != null) {
            Globs.mexbox(context, "Attenzione", "Il codice prodotto contiene dei caratteri non consentiti. \"" + c + "\"", JOptionPane.WARNING_MESSAGE);
            baseform.setFocus(txt_vett.get("anapro_code"));
            return false;
        }
        ArrayList<String> val_keys = new ArrayList<>();
        val_keys.add(txt_vett.get("anapro_code").getText());
        baseform.getToolBar().esegui(context, conn, baseform.getToolBar().btntb_checknew, gest_table, val_keys);

        return true;
    }

    @Override
    public Boolean checkDati() {
        String msg = "Campo Obbligatorio";

        if (txt_vett.get("anapro_code").getText().isEmpty()) {
            Globs.mexbox(context, "Attenzione", "Codice prodotto obbligatorio. Si sta cercando di modificare un codice precedentemente caricato come alfanumerico, mentre il formato attuale è numerico.", JOptionPane.WARNING_MESSAGE);
            txt_vett.get("anapro_code").requestFocusInWindow();
            return false;
        }

        if (txt_vett.get("anapro_iva").getText().isEmpty()) {
            Globs.mexbox(context, "Aliquota iva", msg, JOptionPane.ERROR_MESSAGE);
            baseform.setFocus(txt_vett.get("anapro_iva"));
            return false;
        }
        // The index of contabilization must be set and not above 20.
        if (txt_vett.get("anapro_indicontab").getInt() == Globs.DEF_INT || txt_vett.get("anapro_indicontab").getInt() > 20) {
            Globs.mexbox(context, "Attenzione", "Indice di Contabilizzazione Errato", JOptionPane.ERROR_MESSAGE);
            baseform.setFocus(txt_vett.get("anapro_indicontab"));
            return false;
        }
        if (!txt_vett.get("anapro_riforn").getText().isEmpty() && Globs.AZICONF != null) {
            // The check-digit test runs unless aziconf_riforncheckdigit is 2, and only on
            // all-digit references of 8 or 13 characters; mode 0 lets the user confirm a mismatch,
            // any other mode blocks the save.
            if (!Globs.AZICONF.getInt("aziconf_riforncheckdigit").equals(2) && (txt_vett.get("anapro_riforn").getText().length() == 8 || txt_vett.get("anapro_riforn").getText().length() == 13) && Globs.checkStrNumber(txt_vett.get("anapro_riforn").getText())) {
                String tmp_barcode = GlobsMag.getEANCheckDigit(txt_vett.get("anapro_riforn").getText());
                if (!txt_vett.get("anapro_riforn").getText().equalsIgnoreCase(tmp_barcode)) {
                    if (!Globs.AZICONF.getInt("aziconf_riforncheckdigit").equals(0)) {
                        Globs.mexbox(context, "Attenzione", "Check-Digit errato in codice a barre nel campo riferimento fornitore", JOptionPane.WARNING_MESSAGE);
                        baseform.setFocus(txt_vett.get("anapro_riforn"));
                        return false;
                    } else {
                        Object[] opt = {"    Si    ", "    No    "};
                        int retmsg = Globs.optbox(context, "Attenzione", "Check-Digit errato in codice a barre nel campo riferimento fornitore, Continuare comunque?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
                        if (retmsg != 0) {
                            baseform.setFocus(txt_vett.get("anapro_riforn"));
                            return false;
                        } 
                    }
                }
            }
            // When aziconf_riforncheckexist is false, a supplier reference already used by another
            // product blocks the save and names that product.
            if (!Globs.AZICONF.getBoolean("aziconf_riforncheckexist")) {
                DatabaseActions tab = new DatabaseActions(context, conn, "anapro", gl.applic);
                String query = "SELECT * FROM anapro WHERE "
                        + "anapro_code <> '" + txt_vett.get("anapro_code").getText().replace("'", "''") + "'" + " AND "
                        + "anapro_riforn" + " = '" + txt_vett.get("anapro_riforn").getText().replace("'", "''") + "'";
                ResultSet rs = tab.selectQuery(query);
                if (rs != null) {
                    try {
                        String mex = "Il codice di riferimento fornitore è già stato associato "
                                + "al seguente articolo: \n\n"
                                + rs.getString("anapro_code") + " - " + rs.getString("anapro_descript");
                        Globs.mexbox(context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE);
                    } catch (SQLException e) {
                        Globs.gest_errore(context, e, true, false);
                    } finally {
                        try {
                            rs.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    baseform.setFocus(txt_vett.get("anapro_riforn"));
                    return false;
                }
            }
        }

        // Only in modify mode: clearing the size or colour group of a product that had one is
        // refused when the product has any movement with a size or colour code.
        if (!baseform.getToolBar().check_nuovo && !baseform.getToolBar().check_duplica) {
            MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
            if (row != null && !row.isEmpty() && !row.getString("anapro_tabtaglia").isEmpty() && txt_vett.get("anapro_tabtaglia").getText().isEmpty()
                    || row != null && !row.isEmpty() && !row.getString("anapro_tabcolore").isEmpty() && txt_vett.get("anapro_tabcolore").getText().isEmpty()) {
                DatabaseActions tab_movmag = new DatabaseActions(context, conn, "movmag", progname, true, false, false);
                String query = "SELECT * FROM movmag WHERE "
                        + "movmag_codepro = '" + txt_vett.get("anapro_code").getText().replace("'", "''") + "'" + " AND ("
                        + "movmag_tabtaglia" + " <> '" + Globs.DEF_STRING + "'" + " OR "
                        + "movmag_tabcolore" + " <> '" + Globs.DEF_STRING + "'"
                        + ")"
                        + " LIMIT 1";
                ResultSet movmag = tab_movmag.selectQuery(query);
                if (movmag != null) {
                    try {
                        movmag.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    String mex = "Sono stati rilevati dei movimenti di magazzino per taglia / colore "
                            + "relativi all'articolo selezionato.\n"
                            + "Pertanto non è possibile eliminare i codici dei gruppi taglia / colore.";
                    Globs.mexbox(context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE);
                    if (txt_vett.get("anapro_tabtaglia").getText().isEmpty()) {
                        baseform.setFocus(txt_vett.get("anapro_tabtaglia"));
                    } else {
                        if (txt_vett.get("anapro_tabcolore").getText().isEmpty()) {
                            baseform.setFocus(txt_vett.get("anapro_tabcolore"));
                        }
                    }
                    return false;
                }
            }
        }

        // The default purchase unit must appear as a row of the conversion table; with an empty
        // table any non-empty purchase unit is rejected.
        if (!txt_vett.get("anapro_umacq").getText().isEmpty()) {
            boolean trovato = false;
            for (int nrow = 0; nrow < umTable.getRowCount(); nrow++) {
                MyHashMap row = umModel.getRowAt(nrow);
                if (row != null && !row.isEmpty() && row.getString("tabum_code").equalsIgnoreCase(txt_vett.get("anapro_umacq").getText())) {
                    trovato = true;
                    break;
                }
            }
            if (!trovato) {
                Globs.mexbox(context, "Attenzione", "Per l'unità di misura d'acquisto predefinita non è stato specificato il rapporto di conversione!", JOptionPane.WARNING_MESSAGE);
                baseform.setFocus(txt_vett.get("anapro_umacq"));
                return false;
            }
        }

        // The same rule applies to the default sales unit.
        if (!txt_vett.get("anapro_umven").getText().isEmpty()) {
            boolean trovato = false;
            for (int nrow = 0; nrow < umTable.getRowCount(); nrow++) {
                MyHashMap row = umModel.getRowAt(nrow);
                if (row != null && !row.isEmpty() && row.getString("tabum_code").equalsIgnoreCase(txt_vett.get("anapro_umven").getText())) {
                    trovato = true;
                    break;
                }
            }
            if (!trovato) {
                Globs.mexbox(context, "Attenzione", "Per l'unità di misura di vendita predefinita non è stato specificato il rapporto di conversione!", JOptionPane.WARNING_MESSAGE);
                baseform.setFocus(txt_vett.get("anapro_umven"));
                return false;
            }
        }

        // deve essere obbligatoria la compilazione della tabella delle conversioni UM
        if (umTable.getRowCount() > 1) {
            MyHashMap firstRow = umModel.getRowAt(0);
            for (int ncol = 2; ncol < umTable.getColumnModel().getColumnCount(); ncol++) {
                String key_col = umModel.getVettKey(ncol);
                if (firstRow.getDouble(key_col).equals(Globs.DEF_DOUBLE)) {
                    Globs.mexbox(context, "Attenzione", "Specificare il rapporto di conversione tra " + firstRow.getString("tabum_code") + " e " + key_col + " nella relativa tabella!", JOptionPane.WARNING_MESSAGE);
                    baseform.setFocus(umTable);
                    umModel.setSelectedCell(0, ncol, false);
                    return false;
                }
            }
        }

        // Runs only when a conversion table had been stored before; with movements on the product
        // the base unit cannot change, and any change to the table needs an explicit confirmation.
        if (oldVett != null && oldVett.size() > 1) {
            DatabaseActions tab_movmag = new DatabaseActions(context, conn, "movmag", progname, true, false, false);
            ResultSet movmag = tab_movmag.selectQuery("SELECT * FROM movmag WHERE "
                    + "movmag_codepro = '" + txt_vett.get("anapro_code").getText().replace("'", "''") + "'"
                    + " LIMIT 1");
            if (movmag != null) {
                try {
                    movmag.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (!oldVett.get(0).getString("tabum_code").equalsIgnoreCase(txt_vett.get("anapro_unitamis").getText())) {
                    Globs.mexbox(context, "Attenzione", "L'unità di misura principale non può essere modificata, in quanto essendo presenti dei movimenti\n"
                            + "relativi all'articolo, si potrebbero creare degli scompensi nelle giacenze di magazzino!", JOptionPane.WARNING_MESSAGE);
                    baseform.setFocus(txt_vett.get("anapro_unitamis"));
                    return false;
                }
                // The live rows are compared with the snapshot taken at load time.
                if (!oldVett.equals(umModel.getVett())) {
                    Object[] opt = {"    Si    ", "    No    "};
                    int retmsg = Globs.optbox(context, "Attenzione", "Sono state rilevate delle modifiche alla tabella dei rapporti di conversione.\n"
                            + "Modificando i valori di un'unità di misura già utilizzata per movimentare l'articolo,\n"
                            + "si potrebbero creare degli scompensi nelle giacenze di magazzino.\n\n"
                            + "Continuare comunque?\n", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
                    if (retmsg != 0) {
                        baseform.setFocus(umTable);
                        return false;
                    }
                }
            }
        }

        return true;
    }

	@Override
	public Boolean scriviDB() {
		boolean ret = false;
		
		DatabaseActions tab = new DatabaseActions(context, conn, "anapro", progname);
		
		// Codes and lookup keys are trimmed before saving, while descriptive text fields are
		// stored as typed.
		tab.values.put("anapro_code", txt_vett.get("anapro_code").getText().trim());
		tab.values.put("anapro_descript", txt_vett.get("anapro_descript").getText());
		tab.values.put("anapro_oldcode_1", txt_vett.get("anapro_oldcode_1").getText());
		tab.values.put("anapro_oldcode_2", txt_vett.get("anapro_oldcode_2").getText());
		tab.values.put("anapro_riforn", txt_vett.get("anapro_riforn").getText());
		
		tab.values.put("anapro_vuoti", txt_vett.get("anapro_vuoti").getText().trim());
		tab.values.put("anapro_iva", txt_vett.get("anapro_iva").getText().trim());
		tab.values.put("anapro_unitamis", txt_vett.get("anapro_unitamis").getText().trim());
		tab.values.put("anapro_umacq", txt_vett.get("anapro_umacq").getText().trim());
		tab.values.put("anapro_umven", txt_vett.get("anapro_umven").getText().trim());
		
		tab.values.put("anapro_fornabit_1", txt_vett.get("anapro_fornabit_1").getInt());
		tab.values.put("anapro_fornabit_2", txt_vett.get("anapro_fornabit_2").getInt());
		tab.values.put("anapro_gruppo", txt_vett.get("anapro_gruppo").getText().trim());
		tab.values.put("anapro_categ_1", txt_vett.get("anapro_categ_1").getText().trim());
		tab.values.put("anapro_categ_2", txt_vett.get("anapro_categ_2").getText().trim());
		tab.values.put("anapro_categ_3", txt_vett.get("anapro_categ_3").getText().trim());
		tab.values.put("anapro_sconto", txt_vett.get("anapro_sconto").getText().trim());
		tab.values.put("anapro_tabprovv", txt_vett.get("anapro_tabprovv").getText().trim());
		tab.values.put("anapro_tabtaglia", txt_vett.get("anapro_tabtaglia").getText().trim());
		tab.values.put("anapro_tabcolore", txt_vett.get("anapro_tabcolore").getText().trim());
		tab.values.put("anapro_pesolordo", txt_vett.get("anapro_pesolordo").getDouble());
		tab.values.put("anapro_pesonetto", txt_vett.get("anapro_pesonetto").getDouble());
		
		tab.values.put("anapro_numpezzi", txt_vett.get("anapro_numpezzi").getDouble());
		tab.values.put("anapro_numcolli", txt_vett.get("anapro_numcolli").getDouble());
		tab.values.put("anapro_coefmoltip", txt_vett.get("anapro_coefmoltip").getDouble());
		tab.values.put("anapro_indicontab", txt_vett.get("anapro_indicontab").getInt());
		tab.values.put("anapro_giacen", chk_vett.get("anapro_giacen").isSelected());
		tab.values.put("anapro_obsoleto", chk_vett.get("anapro_obsoleto").isSelected());
		
		tab.values.put("anapro_riapprov", txt_vett.get("anapro_riapprov").getInt());
		
		tab.values.put("anapro_classabc", txt_vett.get("anapro_classabc").getText());
		
		tab.values.put("anapro_tabmultimb", txt_vett.get("anapro_tabmultimb").getText());
		tab.values.put("anapro_altezza", txt_vett.get("anapro_altezza").getDouble());
		tab.values.put("anapro_larghezza", txt_vett.get("anapro_larghezza").getDouble());
		tab.values.put("anapro_profond", txt_vett.get("anapro_profond").getDouble());
		tab.values.put("anapro_volume", txt_vett.get("anapro_volume").getDouble());
		
		tab.values.put("anapro_marca", txt_vett.get("anapro_marca").getText().trim());
		tab.values.put("anapro_modello", txt_vett.get("anapro_modello").getText().trim());
		tab.values.put("anapro_aspetto", txt_vett.get("anapro_aspetto").getText().trim());

		tab.values.put("anapro_cencostab", txt_vett.get("anapro_cencostab").getText().trim());
		tab.values.put("anapro_cencostabrg", txt_vett.get("anapro_cencostabrg").getText().trim());
		
		tab.values.put("anapro_dtcreaz", txt_vett.get("anapro_dtcreaz").getDateDB());
		tab.values.put("anapro_dtvalid", txt_vett.get("anapro_dtvalid").getDateDB());
		tab.values.put("anapro_giominscad", txt_vett.get("anapro_giominscad").getInt());
		
		tab.values.put("anapro_ecomm_abil", chk_vett.get("anapro_ecomm_abil").isSelected());
		
		tab.values.put("anapro_note", txa_vett.get("anapro_note").getText());
		
		// The previously selected row is kept only when editing, so new and duplicated records
		// compare against nothing.
		MyHashMap oldvett = null;
		if (baseform.getToolBar().check_nuovo || baseform.getToolBar().check_duplica) {
		} else {
			oldvett = baseform.gest_table.getSelected();
		}
		// More than one selected list row switches to multi-record editing, where only fields that
		// differ from the current row are applied to every selection.
		if (oldvett != null && baseform.gest_table.getTable().getSelectedRowCount() > 1) {
			// MODIFICA MULTI-RECORD
			MyHashMap changeval = null;
			for (Map.Entry<String, Object> entry : oldvett.entrySet()) {
				boolean diverso = false;
				// Keys with no new value are ignored; a Boolean compared with an Integer column is
				// converted through Globs.inttobool first.
				if (tab.values.containsKey(entry.getKey()) && tab.values.get(entry.getKey()) != null) {
					if (tab.values.get(entry.getKey()) instanceof Boolean) {
						if (entry.getValue() instanceof Boolean) {
							diverso = ! tab.values.get(entry.getKey()).equals(entry.getValue());
						} else if (entry.getValue() instanceof Integer) {
							diverso = ! tab.values.get(entry.getKey()).equals(Globs.inttobool((Integer) entry.getValue()));
						}
					} else if ( ! tab.values.get(entry.getKey()).equals(entry.getValue())) {
						diverso = true;
					}
				}
				if (diverso) {
					if (changeval == null) changeval = new MyHashMap();
					changeval.put(entry.getKey(), tab.values.get(entry.getKey()));
				}
			}
			if (changeval != null && ! changeval.isEmpty()) {
				// Column titles from tabtit replace raw column names in the confirmation text when
				// a non-empty description exists.
				ArrayList<MyHashMap> vett_tabtit = DatabaseActions.getArrayListFromRS(Tabtit.findtabtit("anapro", null), null, false);
				String strchange = Globs.DEF_STRING;
				for (Map.Entry<String, Object> entry : changeval.entrySet()) {
					String strcol = entry.getKey();
					if (vett_tabtit != null) {
						for (int x = 0; x < vett_tabtit.size(); x++) {
							if (vett_tabtit.get(x).getString("tabtit_namecol").equalsIgnoreCase(strcol)) {
								if ( ! vett_tabtit.get(x).getString("tabtit_descript").isEmpty()) {
									strcol = vett_tabtit.get(x).getString("tabtit_descript");
									break;
								}
							}
						}
					}
					strchange = strchange.concat(" - " + strcol + "\n");
				}
				String mex = "Campi da modificare: \n\n" + strchange + "\nConfermi la modifica dei campi per tutti i record selezionati nella lista?";
				Object[] opt = { "    Si    ", "    No    " };
				// Two confirmations are needed: this box, whose default is No, and
				// Popup_ConfMulti.
				int retmsg = Globs.optbox(context, "Attenzione", mex, JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, opt, opt[1]);
				if (retmsg != JOptionPane.YES_OPTION) {
					return false;
				}
				if ( ! Popup_ConfMulti.showDialog(conn, gl.applic, null)) {
					return false;
				}
				
				// tab.values is replaced by the changed fields only, so the e-commerce check
				// further down sees only those fields in this mode.
				tab.values = new MyHashMap();
				tab.values.putAll(changeval);
				int[] selrows = baseform.gest_table.getTable().getSelectedRows();
				for (int numrow = 0; numrow < selrows.length; numrow++) {
					tab.where.put("anapro_code", baseform.gest_table.getModel().getRowAt(selrows[numrow]).getString("anapro_code"));
					ret = tab.update();
					// A failed row is reported and the loop moves on; the method still returns
					// true after the loop.
					if (ret == false) {
						Globs.mexbox(context, "Errore", "Errore modifica record!\n\nCodice: " + tab.where.getString("anapro_code"), JOptionPane.INFORMATION_MESSAGE);
					}
				}
				ret = true;
			} else {
				Globs.mexbox(context, "Attenzione", "Nessun campo modificato!", JOptionPane.INFORMATION_MESSAGE);
				ret = true;
			}
		} else {
			// SINGOLO RECORD
			tab.where.put("anapro_code", txt_vett.get("anapro_code").getText().trim());
			ret = tab.insert(Globs.DB_ALL);
			if (ret) {
				// SCRIVI UM
				DatabaseActions tab_um = new DatabaseActions(context, conn, "umproconv", progname);
				tab_um.where.put("umproconv_code", txt_vett.get("anapro_code").getText());
				tab_um.delete();
				if (umTable.getRowCount()>1 && umTable.getColumnModel().getColumnCount()>2) {
					MyHashMap firstRow = umModel.getRowAt(0);
					tab_um.values.put("umproconv_code", txt_vett.get("anapro_code").getText());
					tab_um.values.put("umproconv_umpro_1", firstRow.getString("tabum_code"));
					for (int ncol = 2; ncol < umTable.getColumnModel().getColumnCount(); ncol++) {
						String key_col = umModel.getVettKey(ncol);
						tab_um.values.put("umproconv_umpro_2", key_col);
						// The base-row cell is stored as rappconv_1 and its reciprocal as
						// rappconv_2: 10 in the base row under X stores 10 and 0.1.
						tab_um.values.put("umproconv_rappconv_1", firstRow.getDouble(key_col));
						tab_um.values.put("umproconv_rappconv_2", 1 / firstRow.getDouble(key_col));
						tab_um.where.put("umproconv_code", tab_um.values.getString("umproconv_code"));
						tab_um.where.put("umproconv_umpro_1", tab_um.values.getString("umproconv_umpro_1"));
						tab_um.where.put("umproconv_umpro_2", tab_um.values.getString("umproconv_umpro_2"));
						tab_um.insert(Globs.DB_INS);
					}
				}
			}
		}

		// CONTROLLO PUBBLICAZIONE E-COMMERCE
		boolean check_publish = false;
		// With a previous row, switching the flag off still triggers a run so the worker reports
		// the removal, and a flag that is on always triggers one; a new record triggers only when
		// the flag is on.
		if (oldvett != null) {
			if (oldvett.getBoolean("anapro_ecomm_abil") && ! tab.values.getBoolean("anapro_ecomm_abil")) { // DISATTIVA CAMPO
				check_publish = true;
			} else if (tab.values.getBoolean("anapro_ecomm_abil")) { // ATTIVA CAMPO
				check_publish = true;
			}
		} else {
			if (tab.values.getBoolean("anapro_ecomm_abil")) {
				check_publish = true;
			}
		}

		// The worker starts only when e-commerce is enabled company-wide and at least one account
		// is listed in the table.
		if (Globs.AZICONF != null && Globs.AZICONF.getBoolean("aziconf_abilecommerce") && check_publish && ecomm_Table.getRowCount()>0) {
			Popup_Attesa attesa = new Popup_Attesa(null, gl.applic, "Attendere");
			MyTaskEcomm task = null;
			// A new or duplicated product is not yet in the list selection, so its written values
			// are handed to the worker; otherwise the worker reads the selected rows.
			if (baseform.getToolBar().check_nuovo || baseform.getToolBar().check_duplica) {
				task = new MyTaskEcomm(attesa, tab.values);
			} else {
				task = new MyTaskEcomm(attesa, null);
			}
			task.execute();	//Start SwingWorker Task
			// The popup is started through invokeLater, after execute() has already started the
			// worker.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					attesa.start(true);
				}
			});
		}

		return ret;
	}

	/**
	 * Dispatches toolbar buttons by identity; buttons with no branch of their own fall to the
	 * generic esegui call at the end.
	 */
	private class TBListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {
			// The new or duplicated record gets a generated code when Anapro.getNewProCode returns
			// a non-empty one; otherwise the field keeps its text.
			if (event.getSource()==baseform.getToolBar().btntb_nuovo_pers || event.getSource()==baseform.getToolBar().btntb_duplica_pers) {
				String newcode = Anapro.getNewProCode(context, conn, gl.applic, false);
				if ( ! Globs.checkNullEmpty(newcode)) {
					txt_vett.get("anapro_code").setText(newcode);
				}
			} else if (event.getSource()==baseform.getToolBar().btntb_progext) {
				if (getCompFocus()==txt_vett.get("anapro_iva")) MyClassLoader.execPrg(context, "ges2600", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_unitamis")) MyClassLoader.execPrg(context, "ges2470", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_vuoti")) MyClassLoader.execPrg(context, "ges0400", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_fornabit_1")) MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_fornabit_2")) MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_gruppo")) MyClassLoader.execPrg(context, "ges2460", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_categ_1")) MyClassLoader.execPrg(context, "ges2400", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_categ_2")) MyClassLoader.execPrg(context, "ges2400", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_categ_3")) MyClassLoader.execPrg(context, "ges2400", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_sconto")) MyClassLoader.execPrg(context, "ges2900", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_tabprovv")) MyClassLoader.execPrg(context, "ges2800", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_tabtaglia")) MyClassLoader.execPrg(context, "tag0100", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_tabcolore")) MyClassLoader.execPrg(context, "tag0200", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_marca")) MyClassLoader.execPrg(context, "ges2480", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_modello")) MyClassLoader.execPrg(context, "ges2490", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_aspetto")) MyClassLoader.execPrg(context, "ges3850", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_tabmultimb")) MyClassLoader.execPrg(context, "ges0930", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_cencostab")) MyClassLoader.execPrg(context, "cos2850", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_cencostabrg")) MyClassLoader.execPrg(context, "cos2860", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_umacq")) MyClassLoader.execPrg(context, "ges2470", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus()==txt_vett.get("anapro_umven")) MyClassLoader.execPrg(context, "ges2470", "", Gest_Lancio.VISMODE_DLG);
				getCompFocus().requestFocusInWindow();
			} else if (event.getSource()==baseform.getToolBar().btntb_checknew_pers) {
				// Defaults for a new record: replenishment 30 days and 1 for index, multiplier,
				// packages and pieces, which also satisfies the index check in checkDati.
				txt_vett.get("anapro_riapprov").setText("30");
				txt_vett.get("anapro_indicontab").setText("1");
				txt_vett.get("anapro_coefmoltip").setText("1");
				txt_vett.get("anapro_numcolli").setText("1");
				txt_vett.get("anapro_numpezzi").setText("1");
				if (baseform.getToolBar().check_nuovo || baseform.getToolBar().check_duplica) {
					txt_vett.get("anapro_dtcreaz").setMyText(Globs.getCurrDateTime(Globs.DATE_VIS, Globs.TYPE_DATE, false));
				}
			} else if (event.getSource()==baseform.getToolBar().btntb_print) {
				// The print program is launched only in view mode.
				if (baseform.getOpenMode()==Globs.MODE_VIS) {
					MyClassLoader.execPrg(context, "lis0400", "", Gest_Lancio.VISMODE_DLG);
				}
			} else if (event.getSource()==baseform.getToolBar().btntb_findlist) {
				// The picked code becomes a list filter with its quotes doubled, and the list
				// query is re-run in view mode.
				HashMap<String, String> valoresel = Anapro.lista(conn, gl.applic, "Lista Prodotti", null, null);
				if (valoresel.size()!=0 && ! valoresel.get("anapro_code").isEmpty()) {
					gest_table.DB_FILTRO = " @AND anapro_code = '" + valoresel.get("anapro_code").replace("'", "''") + "'";
					gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
				}
			} else if (event.getSource()==baseform.getToolBar().btntb_salva_pers) {
				//CHIAMATA ESTERNA
			} else {
				ArrayList<String> val_keys = null;
				// Only the save button passes the current code as key to esegui.
				if (event.getSource()==baseform.getToolBar().btntb_salva) {
					val_keys = new ArrayList<String>();
					val_keys.add(txt_vett.get("anapro_code").getText());
				}
				baseform.getToolBar().esegui(context, conn, (MyButton) event.getSource(), gest_table, val_keys);
			}
		}
	}

  @Override
  public void settaeventi() {

    baseform.setDatiFocus(focusListener);

    // Registers an action named F9 in the context's action map that clicks the price-list button.
    context.getActionMap().put("F9", new AbstractAction() {
      public void actionPerformed(ActionEvent actionEvent) {
        btn_vett.get("btncrus_listini").doClick();
      }
    });
    btn_vett.get("btncrus_images").addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        // The image program opens with imgpro_code fixed to the current code, passed as
        // PAR_FIXKEYS=imgpro_code=code.
        String param = Gest_Lancio.PAR_FIXKEYS+"="+"imgpro_code"+"="+txt_vett.get("anapro_code").getText();
        MyClassLoader.execPrg(context, "ges0410", param, Gest_Lancio.VISMODE_DLG);
      }
    });

    /*
     *  LISTINI DA CHIAVE ANAPRO
     */
    btn_vett.get("btncrus_listini").addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {       
        // The dialog receives the current field values, including unsaved edits, as a single-row
        // list.
        ArrayList<MyHashMap> vett_anapro = new ArrayList<MyHashMap>();
        MyHashMap row_anapro = new MyHashMap();
        row_anapro.put("anapro_code", txt_vett.get("anapro_code").getText());
        row_anapro.put("anapro_descript", txt_vett.get("anapro_descript").getText());
        row_anapro.put("anapro_sconto", txt_vett.get("anapro_sconto").getText());
        row_anapro.put("anapro_ecomm_abil", chk_vett.get("anapro_ecomm_abil").isSelected());
        vett_anapro.add(row_anapro);
        Popup_Listin.showDialog(conn, gl, Popup_Listin.MODEDLG_PREZANAPRO,2, null, null,0,null,  null, null, vett_anapro , null);
      }
    });


    /*
     *  RIFORNIMENTO: CALCOLO CHECK DIGIT
     */
    btn_vett.get("riforn_checkdigit").addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {       
        // Focus moves to the reference field first, then its text is replaced by what
        // getEANCheckDigit returns for it.
        txt_vett.get("anapro_riforn").requestFocusInWindow();
        txt_vett.get("anapro_riforn").setText(GlobsMag.getEANCheckDigit(txt_vett.get("anapro_riforn").getText()));
      }
    });

    /*
     *  RIFORNIMENTO: PROSSIMO BARCODE DOPO L'ULTIMO CON CHECK DIGIT
     */
    btn_vett.get("riforn_lastbarcode").addActionListener(new ActionListener() {
      
      @Override
      public void actionPerformed(ActionEvent arg0) { 
        txt_vett.get("anapro_riforn").requestFocusInWindow();
        ResultSet rs = null; 
        DatabaseActions tab = new DatabaseActions(context, conn, "anapro", gl.applic);
        // The last character of each reference is dropped and the rest cast to a number, so
        // ordering is numeric ("1000" after "999"); the highest value plus one goes through
        // getEANCheckDigit, and with no references "1" is used.
        String query = "SELECT CAST(SUBSTRING(anapro_riforn,1,LENGTH(anapro_riforn)-1) AS UNSIGNED) FROM anapro WHERE "+
                       "anapro_riforn <> '' "+
                       "ORDER BY 1 DESC LIMIT 1";
        rs = tab.selectQuery(query);
        if (rs != null) {
          try {
            txt_vett.get("anapro_riforn").setText(GlobsMag.getEANCheckDigit(String.valueOf(rs.getBigDecimal(1).add(new BigDecimal(1)))));
          } catch (SQLException e) {
            Globs.gest_errore(context, e, true, false);
          } finally { 
            try {
              rs.close();
            } catch (SQLException e) {
              e.printStackTrace();
            }
          }
        } 
        else {
          txt_vett.get("anapro_riforn").setText(GlobsMag.getEANCheckDigit("1"));
        }
      }
    });

    /*
     * IMPOSTO MODALITA' RECORD-OBJECT SU DETERMINATO CAMPO
     */
    
    Tabum.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_unitamis"), txt_vett.get("anapro_unitamis"), null, null, lbl_vett.get("anapro_unitamis"));
    Tabiva.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_iva"), txt_vett.get("anapro_iva"), null, null, lbl_vett.get("anapro_iva"));
    Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_vuoti"), txt_vett.get("anapro_vuoti"), null, null, lbl_vett.get("anapro_vuoti"));
    Clifor.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_fornabit_1"), Clifor.TYPE_FOR, txt_vett.get("anapro_fornabit_1"), null, null, lbl_vett.get("anapro_fornabit_1"));
    Clifor.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_fornabit_2"), Clifor.TYPE_FOR, txt_vett.get("anapro_fornabit_2"), null, null, lbl_vett.get("anapro_fornabit_2"));
    Grpprod.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_gruppo"), txt_vett.get("anapro_gruppo"), null, null, lbl_vett.get("anapro_gruppo"));
    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_categ_1"), txt_vett.get("anapro_categ_1"), null, null, lbl_vett.get("anapro_categ_1"));
    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_categ_2"), txt_vett.get("anapro_categ_2"), null, null, lbl_vett.get("anapro_categ_2"));
    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_categ_3"), txt_vett.get("anapro_categ_3"), null, null, lbl_vett.get("anapro_categ_3"));
    Tabscon.btnrecord_obj(conn, gl.applic, 1, btn_vett.get("anapro_sconto"), null, "tabscon_codepro", null, txt_vett.get("anapro_sconto"), lbl_vett.get("anapro_sconto"));
    Tabprovv.btnrecord_obj(conn, gl.applic, 1, btn_vett.get("anapro_tabprovv"), null, "tabprovv_codepro", null, txt_vett.get("anapro_tabprovv"), lbl_vett.get("anapro_tabprovv"));
    Taggrp.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_tabtaglia"), txt_vett.get("anapro_tabtaglia"), null, null, lbl_vett.get("anapro_tabtaglia"));
    Colgrp.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_tabcolore"), txt_vett.get("anapro_tabcolore"), null, null, lbl_vett.get("anapro_tabcolore"));
    Cencostab.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_cencostab"), txt_vett.get("anapro_cencostab"), null, null, lbl_vett.get("anapro_cencostab"));
    Cencostabrg.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_cencostabrg"), txt_vett.get("anapro_cencostabrg"), null, null, lbl_vett.get("anapro_cencostabrg"));
    Tabmarca.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_marca"), txt_vett.get("anapro_marca"), null, null, lbl_vett.get("anapro_marca"));
    Tabmodello.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_modello"), txt_vett.get("anapro_modello"), null, null, lbl_vett.get("anapro_modello"));
    Tabaspet.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_aspetto"), txt_vett.get("anapro_aspetto"), null, null, lbl_vett.get("anapro_aspetto"));
    
    /*
     * UNITA DI MISURA ACQUISTI/VENDITE
     */
    Tabum.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_umacq"), txt_vett.get("anapro_umacq"), null, null, lbl_vett.get("anapro_umacq"));
    Tabum.btnrecord_obj(conn, gl.applic, btn_vett.get("anapro_umven"), txt_vett.get("anapro_umven"), null, null, lbl_vett.get("anapro_umven"));

    /*
     * TABELLA UNITA DI MISURA : IMPOSTO EVENTI PER I PULSANTI SOTTO LA TABELLA (+ -)
     */
    btn_del.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        
        // A cell still being edited is committed first so the edit is not lost or applied to a
        // removed row.
        if(umTable.isEditing() && umTable.getCellEditor() != null)
          umTable.getCellEditor().stopCellEditing();
        
        int selrow = umTable.getSelectedRow();
        if(selrow >= 0 && selrow < umTable.getRowCount()) {
          Object opt[] = {"    Si    ", "    No    "};
          // Confirmation defaults to No; the model itself handles the base unit, which clears the
          // whole table.
          int retmsg = Globs.optbox(context, "Attenzione", "Confermi la cancellazione della riga selezionata?\n", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
          if(retmsg != JOptionPane.YES_OPTION)
            return;
          umModel.delRow(selrow);
        }
        else
          Globs.mexbox(context, "Attenzione", "Selezionare una riga!", JOptionPane.WARNING_MESSAGE);
      }
    });
    btn_add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        
        if(umTable.isEditing() && umTable.getCellEditor() != null)
          umTable.getCellEditor().stopCellEditing();
        
        // The base unit is required because addRow builds the first row and column from it.
        if ( txt_vett.get("anapro_unitamis").getText().isEmpty() ) {
          Globs.mexbox(context, "Attenzione", "Impostare l'unita di misura principale! (magazzino)",  JOptionPane.WARNING_MESSAGE);
          baseform.setFocus((Component)txt_vett.get("anapro_unitamis"));
          return;
        }
        
        HashMap <String,String> valoresel = Tabum.lista(conn, progname, null, null);
        if(valoresel.size() == 0 || valoresel.get("tabum_code").isEmpty())
          return;

        /*
         * UM PRINCIPALE
         */
        if( valoresel.get("tabum_code").equalsIgnoreCase(txt_vett.get("anapro_unitamis").getText()) ) {
          if (umTable.getRowCount() == 0)
            Globs.mexbox(context, "Attenzione", "L'unita di misura principale (magazzino) verrà inserita in automatico! Selezionare un'unità di misura diversa!",  JOptionPane.WARNING_MESSAGE);
          else 
            Globs.mexbox(context, "Attenzione", "L'unita di misura principale (magazzino) è già stata inserita! Selezionare un'unità di misura diversa!",  JOptionPane.WARNING_MESSAGE);
          baseform.setFocus(umTable);
          return;
        }

        /*
         * AGGIUNGO UNITA' DI MISURA ALLA TABELLA
         */
        MyHashMap row = new MyHashMap();
        row.put("tabum_code", valoresel.get("tabum_code"));
        // Duplicates are rejected inside addRow with their own warning.
        umModel.addRow(row);
      }
    });
    
    /*
     * TABELLA COLLEGAMENTO E-COMM ACC : IMPOSTO EVENTI PER I PULSANTI SOTTO LA TABELLA (+ -)
     */
    btn_ecomm_del.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        
        if(ecomm_Table.isEditing() && ecomm_Table.getCellEditor() != null)
          ecomm_Table.getCellEditor().stopCellEditing();
        
        int selrow = ecomm_Table.getSelectedRow();
        if(selrow >= 0 && selrow < ecomm_Table.getRowCount()) {
          Object opt[] = {"    Si    ", "    No    "};
          int retmsg = Globs.optbox(context, "Attenzione", "Confermi la cancellazione della riga selezionata?\n", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
          if(retmsg != JOptionPane.YES_OPTION)
            return;
          // Rows removed here disappear from the stored links on the next publication, since the
          // worker rebuilds links from this table.
          ecomm_Table.getStdModel().delRow(selrow);
        }
        else
          Globs.mexbox(context, "Attenzione", "Selezionare una riga!", JOptionPane.WARNING_MESSAGE);
      }
    });
    btn_ecomm_add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        
        if(ecomm_Table.isEditing() && ecomm_Table.getCellEditor() != null)
          ecomm_Table.getCellEditor().stopCellEditing();

        // Accounts can be added only while the e-commerce flag is checked.
        if ( !chk_vett.get("anapro_ecomm_abil").isSelected() ) {
          Globs.mexbox(context, "Attenzione", "E' necessario selezionare il flag di pubblicazione articolo su e-commerce prima di assegnare gli accounts!",  JOptionPane.WARNING_MESSAGE);
          return;
        }
       
        HashMap <String,String> valoresel = Ecommerceacc.lista(conn, progname, "Lista E-Commerce", null);
        if(valoresel.size() == 0 || valoresel.get("ecommerceacc_codeacc").isEmpty())
          return;

        // The full account row is re-read by type and code so the table shows the same columns as
        // rows loaded in settacampi.
        MyHashMap rowacc = DatabaseActions.getMyHashMapFromRS(Ecommerceacc.findrecord(conn, Globs.chartoint(valoresel.get("ecommerceacc_typeacc")), valoresel.get("ecommerceacc_codeacc"), Globs.DEF_STRING), true);
        if(rowacc == null || rowacc.isEmpty())
          return;

        rowacc.put("ecommerceacc_typeacc_desc", GlobsBase.ECOMMERCEACC_TYPE_ITEMS[rowacc.getInt("ecommerceacc_typeacc")]);
        
        ecomm_Table.getStdModel().addRow(null,rowacc);
        
      }
    });



    /*
     * ENTER SUL CODICE ARTICOLO: CONTROLLO CHIAVI
     */
    txt_vett.get("anapro_code").addFocusListener(focusListener);
    // Enter in the code field runs checkChiavi directly, in addition to the focus listener added
    // just before.
    txt_vett.get("anapro_code").addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
      }
      @Override
      public void keyReleased(KeyEvent e) {
      }
      @Override
      public void keyPressed(KeyEvent e) {
        if(e.getKeyCode() == KeyEvent.VK_ENTER)
           checkChiavi();
      }
    });


    /*
     * EVENTI SUI CAMPI CON PULSANTE DI RICERCA
     */
    Globs.gest_event(txt_vett.get("anapro_iva"),btn_vett.get("anapro_iva"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_unitamis"),btn_vett.get("anapro_unitamis"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_fornabit_1"),btn_vett.get("anapro_fornabit_1"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_fornabit_2"),btn_vett.get("anapro_fornabit_2"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_gruppo"),btn_vett.get("anapro_gruppo"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_categ_1"),btn_vett.get("anapro_categ_1"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_categ_2"),btn_vett.get("anapro_categ_2"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_categ_3"),btn_vett.get("anapro_categ_3"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_sconto"),btn_vett.get("anapro_sconto"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_tabprovv"),btn_vett.get("anapro_tabprovv"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_tabtaglia"),btn_vett.get("anapro_tabtaglia"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_tabcolore"),btn_vett.get("anapro_tabcolore"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_marca"),btn_vett.get("anapro_marca"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_modello"),btn_vett.get("anapro_modello"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_aspetto"),btn_vett.get("anapro_aspetto"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_tabmultimb"),btn_vett.get("anapro_tabmultimb"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_cencostab"),btn_vett.get("anapro_cencostab"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_cencostabrg"),btn_vett.get("anapro_cencostabrg"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_umacq"),btn_vett.get("anapro_umacq"),baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("anapro_umven"),btn_vett.get("anapro_umven"),baseform.getToolBar().btntb_progext);
 
  }

  /**
   * Shared focus listener; only focus loss matters, and settaText decides from the component
   * whether a lookup is needed.
   */
  class MyFocusListener implements FocusListener {

    public void focusGained(FocusEvent arg0) {

    }

    public void focusLost(FocusEvent arg0) {
      settaText(arg0.getComponent());
    }

  }


  /**********************************************************************************************/
  private class PopupListener implements ActionListener {
    public void actionPerformed(ActionEvent arg0) {
      // One instance is attached to each menu item; the handler compares the source with the
      // stored items by reference.
      if (!(arg0.getSource() instanceof JMenuItem)) return;
      JMenuItem menuItem = (JMenuItem)arg0.getSource();
      if (menuItem == popup_giacen_dep) { // Visualizza Giacenza Deposito
        String titolo = "Lista giacenza del prodotto "+txt_vett.get("anapro_code").getText()+" - "+txt_vett.get("anapro_descript").getText();
        // The list dialogs receive the current product code as filter and a title built from code
        // and description.
        Giacen.lista(conn, gl.applic, titolo, txt_vett.get("anapro_code").getText(), null, null);
      }
      else if (menuItem == popup_giacen_lot) { // Visualizza Giacenza Lotti
        String titolo = "Lista giacenza lotti del prodotto "+txt_vett.get("anapro_code").getText()+" - "+txt_vett.get("anapro_descript").getText();
        Gialot.lista(conn, gl.applic, titolo, txt_vett.get("anapro_code").getText(), null, null, null);
      }
      else if (menuItem == popup_giacen_vuo) { // Visualizza Giacenza Vuoti
        String titolo = "Lista giacenza vuoti del prodotto "+txt_vett.get("anapro_code").getText()+" - "+txt_vett.get("anapro_descript").getText();
        Giavuo.lista(conn, gl.applic, titolo, null, null, txt_vett.get("anapro_code").getText(), null);
      }
      else if (menuItem == popup_giacen_tag) {
        // Nessuna azione prevista
      }
      else if (menuItem == popup_ges_giacen_dep) { // GESTIONE GIACENZA DEPOSITO
        String param = "";
        // The stock program opens with giacen_codepro passed as a temporary key.
        param = Gest_Lancio.PAR_TMPKEYS+"="+"giacen_codepro"+"="+txt_vett.get("anapro_code").getText();
        MyClassLoader.execPrg(context, "ges0700", param, Gest_Lancio.VISMODE_DLG);
      }
      else if (menuItem == popup_schedemag_lis) { // Lista Movimentazione Articolo
        MyHashMap values = new MyHashMap();
        values.put("movmag_codepro", txt_vett.get("anapro_code").getText());
        String titolo = "Movimentazione del prodotto "+txt_vett.get("anapro_descript").getText();
        Popup_MovmagList.showDialog(conn, gl, titolo, Popup_MovmagList.TYPE_CLIFOR, values);
      }
      else if (menuItem == popup_schedemag_print) { // Statistica Scheda di Magazzino Articolo
        // The report receives a code range from and to the current code, so only this product's
        // movements are printed.
        String params = Gest_Lancio.PAR_TMPDATA+"="+"PRINT_ANALSINT=0|#NULL#"+"~"+"CODEPRO_INIZ="+ txt_vett.get("anapro_code").getText()+"|#NULL#"+"~"+"CODEPRO_FINE="+ txt_vett.get("anapro_code").getText()+"|#NULL#";
        MyClassLoader.execPrg(context, "mag2300", params, Gest_Lancio.VISMODE_DLG);
      }
      else if (menuItem == popup_barcode_lis) { // Visualizza Barcodes
        String titolo = "Lista barcode del prodotto "+txt_vett.get("anapro_code").getText()+" - "+txt_vett.get("anapro_descript").getText();
        Barcode.lista(conn, gl.applic, titolo, txt_vett.get("anapro_code").getText(), null);
      }
      else if (menuItem == popup_barcode_ges) { // GESTIONE BARCODE
        String param = Globs.DEF_STRING;
        MyClassLoader.execPrg(context, "ges0415", param, Gest_Lancio.VISMODE_DLG);
      }
      else if (menuItem == popup_barcode_prn) { // STAMPA BARCODE
        String params = Gest_Lancio.PAR_TMPDATA+"="+"CODEPRO_INIZ="+ txt_vett.get("anapro_code").getText()+"|#NULL#"+"~"+"CODEPRO_FINE="+ txt_vett.get("anapro_code").getText()+"|#NULL#";
        MyClassLoader.execPrg(context, "lis0500", params, Gest_Lancio.VISMODE_DLG);
      }
      else if (menuItem == popup_barcode_add) { // Inserisci Barcode
        //Carico il pannello
        MyPanel panel_dati = new MyPanel(null, null, null);
        panel_dati.setLayout(new BoxLayout(panel_dati, BoxLayout.PAGE_AXIS));
          MyPanel panel_info = new MyPanel(panel_dati, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
            new MyLabel(panel_info, 2, 0, "<HTML>Inserisci o spara il codice a barre da aggiungere all'articolo: <BR><BR><strong>"+txt_vett.get("anapro_code").getText()+" - "+txt_vett.get("anapro_descript").getText()+"</strong></HTML>", null, null);
          MyPanel panel_barcode = new MyPanel(panel_dati, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
            new MyLabel(panel_barcode, 1, 13, "Codice a Barre", null, null);
            final MyTextField txt_barcode = new MyTextField(panel_barcode, 48, "W128", null);
            MyButton btn_barcode = new MyButton(panel_barcode, 16, 16, "import2.png", null, "Genera un codice a barre a partire dall'ultimo utilizzato", 0);
            btn_barcode.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent arg0) {
                // Same next-number logic as the supplier reference button, applied to the barcode
                // table: the last character is dropped, the highest number plus one goes through
                // getEANCheckDigit, or "1" when there are none.
                txt_barcode.requestFocusInWindow();
                //Cerco l'ultimo barcode utilizzato e lo incremento
                DatabaseActions tab = new DatabaseActions(context, conn, "anapro", gl.applic);
                String query = "SELECT CAST(SUBSTRING(barcode_barcode,1,LENGTH(barcode_barcode)-1) AS UNSIGNED) FROM barcode WHERE barcode_barcode <> '' ORDER BY 1 DESC LIMIT 1";
                ResultSet rs = tab.selectQuery(query);
                if (rs != null) {
                  try {
                    txt_barcode.setText(GlobsMag.getEANCheckDigit(String.valueOf(rs.getBigDecimal(1).add(new BigDecimal(1)))));
                  }
                  catch (SQLException e) {
                    Globs.gest_errore(context, e, true, false);
                  }
                  finally {
                    try {
                      rs.close();
                    }
                    catch (SQLException e) {
                      e.printStackTrace();
                    }
                  }
                }
                else {
                  txt_barcode.setText(GlobsMag.getEANCheckDigit("1"));
                }
              }
            });
            MyPanel panel_fornabit = new MyPanel(panel_dati, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
              new MyLabel(panel_fornabit, 1, 13, "Fornitore abituale", null, null);
              // Not editable, so the supplier can only come from the list button; Delete or
              // Backspace clears only the description label.
              final MyTextField txt_fornabit = new MyTextField(panel_fornabit, 8, "N007", null); // FORNABIT
              txt_fornabit.setEditable(false);
              MyButton btn_fornabit = new MyButton(panel_fornabit, 0, 0, null, null, "Lista Soggetti", 0);
              final MyLabel lbl_fornabit = new MyLabel(panel_fornabit, 1, 30, "", null, Globs.LBL_BORD_1);
              txt_fornabit.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) { }
                public void keyTyped(KeyEvent e)    { }
                public void keyPressed(KeyEvent e)  {
                  if (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                    lbl_fornabit.setText(Globs.DEF_STRING);
                  }
                }
              });
              btn_fornabit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                  // APRO FORM SELEZIONE SOGGETTI
                  ListParams lp = new ListParams("clifor");
                  // Subjects with status STATUS_NONATT are excluded from the supplier list.
                  lp.WHERE += " @AND "+"clifor_status"+" <> "+Clifor.STATUS_NONATT;
                  HashMap<String,String> valoresel = Clifor.lista(conn, gl.applic, "Lista Soggetti", Clifor.TYPE_FOR, lp);
                  if (valoresel.size() != 0 && !valoresel.get("clifor_code").isEmpty()) {
                    txt_fornabit.setText(valoresel.get("clifor_code"));
                    lbl_fornabit.setText(valoresel.get("clifor_ragsoc"));
                  }
                }
              });
            //Se è attiva la gestione Taglie/Colori aggiungo due bottoni per la scelta della taglia e del colore
            MyTextField txt_codetag = null;
            MyTextField txt_codecol = null;
            // Size and colour fields exist only when aziconf_abiltagliecolori is on; otherwise
            // they stay null, and the insert below skips barcode_codetag and barcode_codecol.
            if (Globs.AZICONF != null && Globs.AZICONF.getBoolean("aziconf_abiltagliecolori")) {
              MyPanel panel_tagcol = new MyPanel(panel_dati, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
                new MyLabel(panel_tagcol, 1, 0, "Taglia", SwingConstants.RIGHT, null);
                txt_codetag = new MyTextField(panel_tagcol, 10, ">W010", null);
                MyButton btn_codetag = new MyButton(panel_tagcol, 0, 0, null, null, "Lista Taglie", 10);
                new MyLabel(panel_tagcol, 1, 8, "Colore", SwingConstants.RIGHT, null);
                txt_codecol = new MyTextField(panel_tagcol, 10, ">W010", null);
                MyButton btn_codecol = new MyButton(panel_tagcol, 0, 0, null, null, "Lista Colori", 10);
                // Final copies let the anonymous listeners reach fields whose local variables are
                // assigned after declaration.
                final MyTextField txt_tag = txt_codetag;
                btn_codetag.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent arg0) {
                    txt_tag.requestFocusInWindow();

                    MyHashMap values = new MyHashMap();
                    values.put("anapro_code", txt_vett.get("anapro_code").getText());
                    // The first row of the selection supplies the code through its codesel key.
                    ArrayList<MyHashMap> valoresel = Popup_Tagcol.showDialog(context, conn, gl, null, Popup_Tagcol.OPTMODE_SELTAG, values, null);
                    if (valoresel != null && valoresel.size() > 0) {
                      MyHashMap val = valoresel.get(0);
                      if (val == null || val.isEmpty()) return;
                      txt_tag.setText(val.getString("codesel"));
                    }
                  }
                });
                final MyTextField txt_col = txt_codecol;
                btn_codecol.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent arg0) {
                    txt_col.requestFocusInWindow();

                    MyHashMap values = new MyHashMap();
                    values.put("anapro_code", txt_vett.get("anapro_code").getText());
                    ArrayList<MyHashMap> valoresel = Popup_Tagcol.showDialog(context, conn, gl, null, Popup_Tagcol.OPTMODE_SELCOL, values, null);
                    if (valoresel != null && valoresel.size() > 0) {
                      MyHashMap val = valoresel.get(0);
                      if (val == null || val.isEmpty()) return;
                      txt_col.setText(val.getString("codesel"));
                    }
                  }
                });
            }

          //Imposto la politica del focus sul pannello
          List<Component> vettFocus = Globs.getFocusComponents(panel_dati);
          // The panel becomes its own focus cycle ordered by MyFocusPanelPolicy over its focusable
          // components.
          panel_dati.setFocusCycleRoot(true);
          panel_dati.setFocusTraversalPolicy(new MyFocusPanelPolicy(vettFocus));

          //Oggetto listener per spostare il colore di background
          for (int y=0; y < vettFocus.size(); y++) {
            vettFocus.get(y).addFocusListener(focusListener);
          }

          //GESTIONE TASTO TAB PER NAVIGAZIONE
          //il tasto INVIO sposta il focus come il tasto TAB
          Set forwardKeys = panel_dati.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
          // Enter is added to the forward keys and Shift+Enter to the backward keys, so Enter
          // moves through the fields like Tab.
          Set<KeyStroke> newForwardKeys = new HashSet<KeyStroke>(forwardKeys);
          newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
          panel_dati.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys);
          Set backwardKeys = panel_dati.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
          Set<KeyStroke> newBackwardKeys = new HashSet<KeyStroke>(backwardKeys);
          newBackwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK));
          panel_dati.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newBackwardKeys);

        // SETTO I COMPONENTI NEL SISTEMA DI NAVIGAZIONE
        gc.setComponents(panel_dati);

        //Richiedo il focus sul campo del codice a barre all'apertura del dialog
        txt_barcode.addAncestorListener (new AncestorListener() {
          public void ancestorRemoved(AncestorEvent event) {}
          public void ancestorMoved(AncestorEvent event) {}
          public void ancestorAdded(final AncestorEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                event.getComponent().requestFocusInWindow();
                //Dopo aver spostato il focus rimuovo il listener
                event.getComponent().removeAncestorListener(txt_barcode.getAncestorListeners()[txt_barcode.getAncestorListeners().length-1]);
              }
            });
          }
        });

        // Mostro il dialog di inserimento barcode
        String barcode = Globs.DEF_STRING;
        // The dialog reappears while the barcode is empty; each showing sets the form colours on
        // option panes and restores the previous ones right after.
        while (barcode.isEmpty()) {
          //Salvo i colori default e imposto i colori del form sui JOptionPane
          Object paneBG = UIManager.get("OptionPane.background");
          Object panelBG = UIManager.get("Panel.background");
          UIManager.put("OptionPane.background", gc.vettcol.getColor("tabcol_colbg_form"));
          UIManager.put("Panel.background", gc.vettcol.getColor("tabcol_colbg_form"));

          int result = JOptionPane.showConfirmDialog(context, panel_dati, "Aggiungi Codice a Barre", JOptionPane.OK_CANCEL_OPTION);

          //Ripristino i colori default
          UIManager.put("OptionPane.background", paneBG);
          UIManager.put("Panel.background", panelBG);

          //Controllo che sia stata confermata la finestra
          if (result != JOptionPane.OK_OPTION) return;

          barcode = txt_barcode.getText();
          if (barcode == null) return;

          //Controllo che il codice sia stato inserito
          if (barcode.isEmpty()) {
            Globs.mexbox(context, "Attenzione", "Inserire o sparare un codice a barre!", JOptionPane.WARNING_MESSAGE);
            barcode = Globs.DEF_STRING;
            continue;
          }
          else if (barcode.length() > 128) {
            Globs.mexbox(context, "Attenzione", "Il codice a barre non è valido! (Lunghezza maggiore di 128)", JOptionPane.WARNING_MESSAGE);
            barcode = Globs.DEF_STRING;
            continue;
          }

          //Controllo che il codice a barre non sia già utilizzato!
          if (!barcode.isEmpty()) {
            // Controllo che il barcode non sia già stato assegnato al prodotto corrente
            boolean check_curpro = false;
            String check_strpro = Globs.DEF_STRING;
            // Existing rows with this barcode are scanned; other products are listed, at most ten
            // rows are examined, and a match on the current product is flagged separately.
            DatabaseActions tab = new DatabaseActions(context, conn, "barcode", progname, true, false, false);
            tab.where.put("barcode_barcode", barcode);
            ResultSet rs = tab.select();
            if (rs != null) {
              try {
                int count = 0;
                while (! rs.isAfterLast()) {
                  if (!rs.getString("barcode_code").equals(txt_vett.get("anapro_code").getText())) {
                    String prodesc = "Descrizione non disponibile";
                    ResultSet anapro = Anapro.findrecord(conn, rs.getString("barcode_code"));
                    if (anapro != null) {
                      prodesc = anapro.getString("anapro_descript");
                      anapro.close();
                    }
                    check_strpro = check_strpro.concat(rs.getString("barcode_code")+" - "+prodesc+"\n");
                  }
                  else {
                    // Barcode già assegnato al prodotto corrente
                    check_curpro = true;
                  }
                  if (++count == 10) {
                    check_strpro = check_strpro.concat("ed altri articoli...\n");
                    break;
                  }
                  rs.next();
                }
                rs.close();
              }
              catch (SQLException e) {
                Globs.gest_errore(context, e, true, false);
                return;
              }
            }
            // A barcode already on this product ends without inserting, with a message that also
            // lists other products using it.
            if (check_curpro) {
              // Controllo se il codice risulta assegnato al prodotto corrente oppure ad altri articoli
              if (!check_strpro.isEmpty()) {
                Globs.mexbox(context, "Attenzione", "Il codice a barre \""+barcode+"\" è già assegnato al prodotto corrente!\n\n"+
                                                    " Inoltre risulta assegnato anche ai seguenti articoli: \n\n"+check_strpro+"\n", JOptionPane.WARNING_MESSAGE);
              }
              else {
                Globs.mexbox(context, "Attenzione", "Il codice a barre \""+barcode+"\" è già assegnato al prodotto corrente!", JOptionPane.WARNING_MESSAGE);
              }
              barcode = Globs.DEF_STRING;
              return;
            }
            else if (!check_strpro.isEmpty()) {
              // Conferma inserimento di un barcode già assegnato ad altri articoli
              Object[] opt = {"    Si    ","    No    "};
              // A barcode used by other products needs confirmation, defaulting to No; a free
              // barcode is confirmed with Yes as default.
              int retmsg = Globs.optbox(context, "Attenzione", "Il codice a barre \""+barcode+"\" è già assegnato ai seguenti articoli: \n\n "+
                                                               check_strpro+"\nContinuare comunque?", JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
              if (retmsg != 0) {
                barcode = Globs.DEF_STRING;
                return;
              }
            }
            else {
              // Conferma inserimento del barcode
              Object[] opt = {"    Si    ","    No    "};
              int retmsg = Globs.optbox(context, "Attenzione", "Codice a barre \""+barcode+"\"\n\nConfermi l'inserimento?\n\n", JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[0]);
              if (retmsg != 0) {
                barcode = Globs.DEF_STRING;
                return;
              }
            }
            //Inserisco il barcode
            tab.values.put("barcode_code", txt_vett.get("anapro_code").getText());
            tab.values.put("barcode_barcode", barcode);
            // Fornitore abituale se indicato
            if (! txt_fornabit.getInt().equals(Globs.DEF_INT)) {
              tab.values.put("barcode_fornabit_1", txt_fornabit.getInt());
            }
            //Se la gestione Taglie/Colori è attiva uso i dati inseriti
            if (txt_codetag != null && txt_codecol != null) {
              tab.values.put("barcode_codetag", txt_codetag.getText());
              tab.values.put("barcode_codecol", txt_codecol.getText());
            }
            boolean ret = tab.insert(Globs.DB_INS);
            if (!ret) barcode = Globs.DEF_STRING;
            return;
          }
        }
      }
      else if (menuItem == popup_barcode_del) { // Elimina Barcode
        //Controllo che non sia aperto in modifica l'articolo da cui si prendono i dati
        if (baseform.getOpenMode() == Globs.MODE_MOD) {
          Globs.mexbox(context, "Attenzione", "Uscire dalla modifica dell'articolo per eseguire l'operazione!", JOptionPane.WARNING_MESSAGE);
          return;
        }

        // Lista barcodes dell'articolo corrente
        HashMap<String,String> valoresel = Barcode.lista(conn, gl.applic, "Seleziona il barcode da eliminare", txt_vett.get("anapro_code").getText(), null);
        if (valoresel.size() != 0 && !valoresel.get("barcode_code").isEmpty()) {
          Object[] opt = {"    Si    ","    No    "};
          int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'eliminazione del codice a barre \""+valoresel.get("barcode_barcode")+"\" ?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
          if (retmsg != 0) return;

          //Elimino il codice a barre selezionato
          DatabaseActions tab = new DatabaseActions(context, conn, "barcode", progname);
          // Deletion matches both the product code and the selected barcode, so the same barcode
          // on other products stays.
          tab.where.put("barcode_code", txt_vett.get("anapro_code").getText());
          tab.where.put("barcode_barcode", valoresel.get("barcode_barcode"));
          if (!tab.delete()) {
            // Condizione di errore
            Globs.mexbox(context, "Attenzione", "Si è verificato un errore in fase di cancellazione del record!", JOptionPane.WARNING_MESSAGE);
          }
        }
      }
      else if (menuItem == popup_barcode_ric) { // Ricerca da Barcode
        //Controllo che non sia aperto in modifica l'articolo da cui si prendono i dati
        if (baseform.getOpenMode() == Globs.MODE_MOD) {
          Globs.mexbox(context, "Attenzione", "Uscire dalla modifica dell'articolo per eseguire la ricerca!", JOptionPane.WARNING_MESSAGE);
          return;
        }

        //Leggo barcode da ricercare
        String barcode = Globs.DEF_STRING;
        //Salvo i colori default e imposto i colori del form sui JOptionPane
        Object paneBG = UIManager.get("OptionPane.background");
        Object panelBG = UIManager.get("Panel.background");
        UIManager.put("OptionPane.background", gc.vettcol.getColor("tabcol_colbg_form"));
        UIManager.put("Panel.background", gc.vettcol.getColor("tabcol_colbg_form"));

        // The input dialog repeats only after a length error; a search attempt, found or not,
        // leaves the loop through the break.
        while (barcode.isEmpty()) {
          //Mostro il dialog
          barcode = JOptionPane.showInputDialog(context, "Inserisci o spara il codice a barre dell'articolo da ricercare: \n\n", "Ricerca Articolo da Codice a Barre", JOptionPane.PLAIN_MESSAGE);
          //Controllo che sia stato inserito un barcode
          if (barcode == null) break;

          //Controllo la lunghezza del codice inserito
          if (barcode.length() <= 0 || barcode.length() > 128) {
            Globs.mexbox(context, "Attenzione", "Il codice a barre non è valido! (La lunghezza deve essere compresa tra 1 e 128 caratteri)", JOptionPane.WARNING_MESSAGE);
            barcode = Globs.DEF_STRING;
          }
          else {
            //Cerco prima il prodotto in base al codice fornitore abituale!
            ResultSet anapro = null;
            try {
              DatabaseActions tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
              tab.where.put("anapro_riforn", barcode);
              anapro = tab.select(DatabaseActions.AND, "anapro_riforn");
              //se non trovo i dati cerco in barcode
              if (anapro == null) {
                //Cerco barcode
                tab = new DatabaseActions(context, conn, "barcode", gl.applic, true, false, false);
                tab.where.put("barcode_barcode", barcode);
                ResultSet rsbarcode = tab.select();
                if (rsbarcode != null) {
                  tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                  tab.where.put("anapro_code", rsbarcode.getString("barcode_code"));
                  anapro = tab.select();
                  rsbarcode.close();
                }
                //se non trovo i dati li cerco per codice articolo
                if (anapro == null) {
                  //Cerco per codice
                  tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                  tab.where.put("anapro_code", barcode);
                  anapro = tab.select();
                }
              }

              // A match filters the main list on its code and re-runs the query in view mode.
              if (anapro != null) {
                // Se l'articolo e' presente visualizzo la relativa scheda
                gest_table.DB_FILTRO = " @AND anapro_code = '"+anapro.getString("anapro_code")+"'";
                gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
                barcode = Globs.DEF_STRING;
                anapro.close();
              }
              else {
                // Condizione di errore
                Globs.mexbox(context, "Attenzione", "Articolo non trovato!", JOptionPane.WARNING_MESSAGE);
                barcode = Globs.DEF_STRING;
              }
            }
            catch (SQLException e) {
              Globs.gest_errore(context, e, true, true);
            }
            break;
          }
        }
        //Ripristino i colori default
        UIManager.put("OptionPane.background", paneBG);
        UIManager.put("Panel.background", panelBG);
      }
      else if (menuItem == popup_equival_lis) { // Lista Prodotti Equivalenti
        String titolo = "Lista prodotti equivalenti a "+txt_vett.get("anapro_code").getText()+" - "+txt_vett.get("anapro_descript").getText();
        Equival.lista(conn, gl.applic, titolo, txt_vett.get("anapro_code").getText(), null);
      }
      else if (menuItem == popup_equival_ges) { // GESTIONE EQUIVALENTI
        String param = "";
        MyClassLoader.execPrg(context, "ges0420", param, Gest_Lancio.VISMODE_DLG);
      }
      else if (menuItem == popup_correlat_lis) { // Visualizza Relazione Prodotti Correlati
        String titolo = "Lista correlazione prodotti "+txt_vett.get("anapro_code").getText()+" - "+txt_vett.get("anapro_descript").getText();
        Felprod.lista(conn, gl.applic, titolo, txt_vett.get("anapro_code").getText(), null);
      }
      else if (menuItem == popup_correlat_ric) { // Ricerca da Codice Correlato
        //Controllo che non sia aperto in modifica l'articolo da cui si prendono i dati
        if (baseform.getOpenMode() == Globs.MODE_MOD) {
          Globs.mexbox(context, "Attenzione", "Uscire dalla modifica dell'articolo per eseguire la ricerca!", JOptionPane.WARNING_MESSAGE);
          return;
        }

        //Leggo il codice da ricercare
        String barcode = Globs.DEF_STRING;
        //Salvo i colori default e imposto i colori del form sui JOptionPane
        Object paneBG = UIManager.get("OptionPane.background");
        Object panelBG = UIManager.get("Panel.background");
        UIManager.put("OptionPane.background", gc.vettcol.getColor("tabcol_colbg_form"));
        UIManager.put("Panel.background", gc.vettcol.getColor("tabcol_colbg_form"));
        while (barcode.isEmpty()) {
          //Mostro il dialog
          barcode = JOptionPane.showInputDialog(context, "Inserisci o spara il codice a barre dell'articolo da ricercare: \n\n", "Ricerca Articolo da codice correlato", JOptionPane.PLAIN_MESSAGE);
          //Controllo che sia stato inserito un codice
          if (barcode == null) break;

          //Controllo la lunghezza del codice inserito
          if (barcode.length() <= 0 || barcode.length() > 128) {
            Globs.mexbox(context, "Attenzione", "Il codice non è valido! (La lunghezza deve essere compresa tra 1 e 128 caratteri)", JOptionPane.WARNING_MESSAGE);
            barcode = Globs.DEF_STRING;
          }
          else {
            ResultSet anapro = null;
            try {
              //Cerco il codice correlato
              DatabaseActions tab = new DatabaseActions(context, conn, "felprod", gl.applic, true, false, false);
              tab.where.put("felprod_codealtern", barcode);
              ResultSet felprod = tab.select();
              if (felprod != null) {
                tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                tab.where.put("anapro_code", felprod.getString("felprod_codeintern"));
                anapro = tab.select();
                felprod.close();
              }
              if (anapro != null) {
                // Se l'articolo e' presente visualizzo la relativa scheda
                gest_table.DB_FILTRO = " @AND anapro_code = '" + anapro.getString("anapro_code") + "'";
                gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
                barcode = Globs.DEF_STRING;
                anapro.close();
              }
              else {
                // Condizione di errore
                Globs.mexbox(context, "Attenzione", "Articolo non trovato!", JOptionPane.WARNING_MESSAGE);
                barcode = Globs.DEF_STRING;
              }
            }
            catch (SQLException e) {
              Globs.gest_errore(context, e, true, true);
            }
            break;
          }
        }
        //Ripristino i colori default
        UIManager.put("OptionPane.background", paneBG);
        UIManager.put("Panel.background", panelBG);
      }
      else if (menuItem == popup_correlat_ges) { // GESTIONE PRODOTTI CODICI CORRELATI
        String param = "";
        MyClassLoader.execPrg(context, "fel0300", param, Gest_Lancio.VISMODE_DLG);
      }
    }
  }


	/* -----------------------------------------------------------------------------------------
	 * -- TVIEW_INPUT - customize table renderer and behaivour                               --
	 * ----------------------------------------------------------------------------------------- */  		
	private class MyTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		
		private EmptyBorder  border_nosel = null;
		private MatteBorder  border_sel   = null;
		
		public MyTableCellRenderer () {
			super();
			border_nosel = new EmptyBorder(new Insets(2,2,2,2));
	     	// Focus border defaults to a darker selection colour, replaced by the theme colour
	     	// when gc defines one.
	     	border_sel   = new MatteBorder(new Insets(2,2,2,2),umTable.getSelectionBackground().darker());
			if( gc != null && gc.vettcol.getColor("tabcol_colbd_gridcellfocus") != null )
				border_sel = new MatteBorder(new Insets(2,2,2,2),gc.vettcol.getColor("tabcol_colbd_gridcellfocus"));
		}
		/**
		 * Formats one cell. The unit pair is the row's tabum_code over getColumnName(col), which
		 * reads the unit of row col-1; this relies on addRow creating columns in the same order as
		 * rows.
		 */
		public Component getTableCellRendererComponent(JTable t, Object val, boolean isSel, boolean isFoc, int row, int col ){
			String wval = ""; String um1="";  String um2=""; MyHashMap valrow=null;
			JLabel comp = (JLabel)super.getTableCellRendererComponent(t, val, isSel, isFoc, row, col);
			if( col>0 ) {
				// When a value contains both '.' and ',', the dots are treated as thousands
				// separators and removed, so "1.234,5" becomes "1234,5" before conversion.
				wval= String.valueOf(val);
				// toglie i separatori delle migliaia
				if( wval.contains(".") && wval.contains(",") ) wval=wval.replace(".","");
				val=Globs.convDouble(Globs.chartodouble(wval), "###,##0.00###", false);
				
				um1=Globs.DEF_STRING; um2=Globs.DEF_STRING;
				valrow=umModel.getRowAt(row);
				if( valrow != null ) um1 = valrow.getString("tabum_code");
				um2 = umModel.getColumnName(col);
				// A set ratio shows as two centred lines, the value and "row/column", for example
				// 10 over "U/X"; an unset one renders blank.
				if( Globs.chartodouble(wval) != Globs.DEF_DOUBLE.doubleValue() ) {
					if( !um1.isEmpty() && !um2.isEmpty() )
						val = ("<HTML><CENTER>"+val+"<BR>"+ "<SMALL>"+um1+"/"+um2+"</SMALL>"+ "</CENTER></HTML>");				
				}else val=Globs.DEF_STRING;		
				// The tooltip reads: the ratio is how many of the row's unit make one of the
				// column's unit.
				if( !um1.isEmpty() && !um2.isEmpty() && !um1.equalsIgnoreCase(um2) ) {
					comp.setToolTipText("Inserire il rapporto di conversione in "+um1+" per ogni "+um2);	
				}else comp.setToolTipText(null);	
			}else {
				comp.setToolTipText(null);	
			}
			comp.setText( String.valueOf(val) );
			
			comp.setVerticalAlignment( JLabel.CENTER );
			comp.setHorizontalAlignment( JLabel.CENTER );
			
	      	this.setBackground( t.getBackground() );			
	      	comp.setBorder(border_nosel);
	      	if( gc != null && gc.vettcol.getColor("tabcol_colfg_grid") != null )
	      		comp.setForeground( gc.vettcol.getColor("tabcol_colfg_grid") );
	      	if( gc != null && gc.vettcol.getColor("tabcol_colbg_grid") != null )
	      		comp.setBackground( gc.vettcol.getColor("tabcol_colbg_grid") );
	      	
	      	// Selected rows and selected cell
			if( isSel ) {
				this.setBackground( t.getSelectionBackground() );
				if( gc != null && gc.vettcol.getColor("tabcol_colfg_gridfocus") != null )
					comp.setForeground( gc.vettcol.getColor("tabcol_colfg_gridfocus") );
				if( gc != null && gc.vettcol.getColor("tabcol_colbg_gridfocus") != null )
					comp.setBackground( gc.vettcol.getColor("tabcol_colbg_gridfocus") );
			}
	      	
			if( isFoc ) {
				if( gc != null && gc.vettcol.getColor("tabcol_colbg_gridcellfocus") != null )
					comp.setBackground( gc.vettcol.getColor("tabcol_colbg_gridcellfocus") );		// sfondo cella con focus
				if( gc != null && gc.vettcol.getColor("tabcol_colfg_gridcellfocus") != null )
					comp.setForeground( gc.vettcol.getColor("tabcol_colfg_gridcellfocus") );		// testo cella con focus
				comp.setBorder(border_sel);
			}
			// Rows grow to fit the two-line content plus five pixels, and never shrink here.
			if( comp.getPreferredSize().height > t.getRowHeight(row)) {
				t.setRowHeight( row, comp.getPreferredSize().height + 5 );
			}

			return comp;
		}		
	}
	
	/* -----------------------------------------------------------------------------------------
	 * -- MYTABLE_MODEL - define table model/controller and permits  to dialog with VETT data --
	 * ----------------------------------------------------------------------------------------- */     
	public class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private ArrayList<MyHashMap> VETT  = null;
		private MyTableInput         TABLE = null;
		private TableColumnModel  COLMODEL = null;
		private int COL_WIDTH = 70;
		
		public MyTableModel( MyTableInput table ) {
			VETT  = new ArrayList<MyHashMap>(); 
			TABLE = table;
			if( TABLE != null ) {
				TABLE.setModel( this );
				COLMODEL = TABLE.getColumnModel();
			}
		}
		public int getColIndex() { return COL_WIDTH;}
		/**
		 * The last row holds tabum_code plus one key per unit, which equals the blank column plus
		 * one column per unit.
		 */
		public int getColumnCount(){
			if( VETT==null || VETT.size()==0 )
				return Globs.DEF_INT;
			return VETT.get(VETT.size()-1).entrySet().size();
		}
		public int getRowCount() { return VETT==null?0:VETT.size(); }
		/**
		 * Case-insensitive match on header text; -1 when no column has that header.
		 */
		public Integer getColumnIndex( String columnName ) {
			int columnIndex = -1;
			for( int x=0; x<COLMODEL.getColumnCount(); x++ ){
				if( columnName.equalsIgnoreCase( COLMODEL.getColumn(x).getHeaderValue().toString() )) {
					columnIndex=x;
					break;
				}
			}
			return columnIndex;
		}		
		public String getColumnName( int columnIndex ) {
			String colname=Globs.DEF_STRING;
			if( columnIndex == 0 ) colname = Globs.DEF_STRING;
			else {
				if( (columnIndex-1)<VETT.size() )
					colname = VETT.get(columnIndex-1).getString( "tabum_code" );
			}
			return colname;
		}
		/**
		 * Cell values come from the row key equal to the column header, so a header must equal a
		 * unit code stored in the rows.
		 */
		public String getVettKey( int columnIndex ) {
			String key = Globs.DEF_STRING;
			if( columnIndex == 0 ) key = "tabum_code";
			else key = COLMODEL.getColumn(columnIndex).getHeaderValue().toString();
			return key;
		}		
		public Class getColumnClass(int columnIndex) {
			if( VETT == null )
				return Object.class;
      	  return Object.class;
		}
		/**
		 * Out-of-range rows or columns are ignored; focus is optionally requested before changing
		 * the selection.
		 */
		public void setSelectedCell(int row,int col,boolean focustable){
			if( row<0 || row>=TABLE.getRowCount() ) return;
			if( col<0 || col>=TABLE.getColumnCount() ) return;
			if(focustable) TABLE.requestFocusInWindow();	// attivare il focus sulla tabella prima di cambiare la cella selezionata
			TABLE.setRowSelectionInterval(row,row);
			TABLE.setColumnSelectionInterval(col,col);
        	TABLE.scrollRectToVisible(TABLE.getCellRect(row,col,false));		// Se necessario, fa scorrere fino alla cella	
		}		  		
		public MyHashMap getRowAt( int index ) {
			if( index>=0 && index<VETT.size() )
				return VETT.get( index );
			return null;
		}
		public ArrayList<MyHashMap> getVett(){ return VETT; }
  	  
		public Object getValueAt( int rowIndex, int columnIndex ) {
			Object ret=null;
			if( VETT==null || VETT.size()==0 ) return ret;
			ret = VETT.get(rowIndex).get( getVettKey(columnIndex) );
			return ret;
		}
		// setValueAt -- specifiche colonna
		public void setValueAt(Object aValue, int rowIndex, String columnName) {
			if( rowIndex < VETT.size() ) {
				 VETT.get(rowIndex).put(columnName, aValue);
			}
			super.fireTableRowsUpdated(rowIndex, rowIndex);
	  	}  		
		// setValueAt -- specifiche colonna
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if( rowIndex >= VETT.size() ) return;
			if( columnIndex >= COLMODEL.getColumnCount() ) return;
			String key_col = getVettKey(columnIndex);
			String key_row = VETT.get(rowIndex).getString("tabum_code");
			// Only existing keys are overwritten; a header with no matching key leaves the row
			// unchanged.
			if( !Globs.checkNullEmpty(key_col) )
			if( VETT.get(rowIndex).containsKey( key_col ) == true )
				VETT.get(rowIndex).put(key_col, aValue);
			super.fireTableRowsUpdated(rowIndex, rowIndex);
			
			// aggiorna anche la colonna speculare
			if( !key_row.equalsIgnoreCase(key_col)) {
				for( int x=0; x<VETT.size(); x++ ) {
					if( x==rowIndex ) continue;
					if( VETT.get(x).getString("tabum_code").equalsIgnoreCase(key_col) 
							&& ((Double)aValue).doubleValue() != Globs.DEF_DOUBLE.doubleValue() ){
						VETT.get(x).put(key_row, (1/((Double)aValue).doubleValue()));
						super.fireTableRowsUpdated(x, x);
					}
				}
			}
		}  		
		/**
		 * Adds one unit as both a row and a column; the first call on an empty table also creates
		 * the blank column and the base-unit row with ratio 1.
		 */
		public void addRow( MyHashMap row ) {
			TableColumn  column = null; 
			if( row==null ) return;
			if( VETT==null ) VETT = new ArrayList<MyHashMap>();
			
			// Tabella vuota: crea la colonna senza descrizione e quella dell'unità di misura
			// di magazzino, con la relativa riga
			if( TABLE.getRowCount() == 0 ) {
				column = new TableColumn();
				column.setHeaderValue( Globs.DEF_STRING );
				COLMODEL.addColumn( column );
				// Crea la colonna di riferimento e la riga
				column = new TableColumn();
				column.setHeaderValue( txt_vett.get("anapro_unitamis").getText() );
				COLMODEL.addColumn( column );
				MyHashMap rowmag = new MyHashMap();		
				rowmag.put( "tabum_code" , txt_vett.get("anapro_unitamis").getText() );
				rowmag.put( txt_vett.get("anapro_unitamis").getText(), 1d );
				VETT.add( rowmag );
				super.fireTableRowsInserted( 0, VETT.size() );					
			}
			
			// Verfica se esiste già l'unità misura
			boolean exist = false;
			for(int nrow=0; nrow<VETT.size(); nrow++ ) {
				if( VETT.get(nrow).getString( "tabum_code" ).equalsIgnoreCase(row.getString("tabum_code")) ) {
					exist = true;
					break;
				}
			}
			
			// Inserisci il codice come nuova colonna
			// ed aggiunge il relativo rate nella colonna corrente
			if( !exist ) {
				// New columns appear in the same order as rows; every existing row gets the new
				// key set to Globs.DEF_DOUBLE, and the new row gets 1 in its own column and
				// Globs.DEF_DOUBLE elsewhere.
				column = new TableColumn();
				column.setHeaderValue( row.getString("tabum_code") );	// imposta la chiave di riferimento per la colonna.
				COLMODEL.addColumn( column );
				
				for( int x=0; x<COLMODEL.getColumnCount(); x++ ) {
					if( x>0 ) {
						if( row.getString("tabum_code").equalsIgnoreCase( COLMODEL.getColumn(x).getHeaderValue().toString() ) )
							row.put( COLMODEL.getColumn(x).getHeaderValue().toString(), 1d );
						else
							row.put( COLMODEL.getColumn(x).getHeaderValue().toString(), Globs.DEF_DOUBLE );
						// si tratta di colonne esistenti allora aggiorna le righe...
						for(int nrow=0; nrow<VETT.size(); nrow++ ) {
							if( !VETT.get(nrow).containsKey(COLMODEL.getColumn(x).getHeaderValue().toString()) )
								VETT.get(nrow).put( COLMODEL.getColumn(x).getHeaderValue().toString(), Globs.DEF_DOUBLE );
						}
					}
				}
				VETT.add( row );		// inserisci la riga in lista
				
				super.fireTableRowsInserted( 0, VETT.size() );
				// After the structure change the shared editor is set again on every column but
				// the first, and rows are set to 30 pixels to fit two lines.
				super.fireTableStructureChanged();	//Definizione nuova colonna
				
				TABLE.setRowHeight( 30 );
				for( int x=0; x<COLMODEL.getColumnCount(); x++ ){
					if( x==0 ) continue;		// colonna (temp) senza descrizione
					COLMODEL.getColumn( x ).setCellEditor( cellEdt );
				}
				
			}else Globs.mexbox(context, "Attenzione", "L'unità di misura è già stata inserita!", JOptionPane.WARNING_MESSAGE);
		}	
		/**
		 * Appends rows without creating any columns.
		 */
		public void addRows( ArrayList<MyHashMap> rows ) {
			if( rows==null ) return;
			if( VETT==null ) VETT = new ArrayList<MyHashMap>();
			for( int x=0; x<rows.size(); x++ ) 
				VETT.add( rows.get(x) );
			super.fireTableRowsInserted( 0, VETT.size() );
		}
		
		public void dupRow() {
		}
		
		/**
		 * Removing the base unit clears the whole table after confirmation. Removing another unit
		 * drops its row, its key in every row and its column; if only the base row would remain,
		 * the table is cleared instead, since one unit has nothing to convert.
		 */
		public void delRow( int rowIndex ) {
			String columnName=null;
			if( rowIndex<0 || rowIndex>=VETT.size() ) return;
			
			columnName=VETT.get(rowIndex).getString("tabum_code");
			
			// Unita di misura di magazzino
			if( columnName.equalsIgnoreCase(txt_vett.get("anapro_unitamis").getText()) ) {
				// Eliminare tutta la tabella delle conversioni
				Object []opt = {"    Si    ","    No    "};
				int retmsg = Globs.optbox(context, "Attenzione", "Eliminando l'unità di misura di magazzino saranno cancellati tutti i rapporti di conversione inseriti. \n\nContinuare comunque?", JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);
				if( retmsg != 0 ) return;
				delAllRow();
			}else {
				// Rimuovi riga 
				VETT.remove(rowIndex);
				super.fireTableRowsDeleted( rowIndex, rowIndex );						
				// Cancella la colonna dell'unità di misura rimossa
				if( VETT.size()>1 ) {
					for( int nrow=0; nrow<VETT.size(); nrow++ )
						VETT.get(nrow).remove( columnName );
					
					if( !Globs.checkNullEmpty(columnName) ) {
						COLMODEL.removeColumn( COLMODEL.getColumn(getColumnIndex(columnName)) );
						super.fireTableStructureChanged();	//Definizione nuova colonna
						for( int x=0; x<COLMODEL.getColumnCount(); x++ ){
							if( x==0 ) continue;		// colonna (temp) senza descrizione
							COLMODEL.getColumn( x ).setCellEditor( cellEdt );
						}
					}
				}else {
					// Eliminare tutta la tabella delle conversioni
					delAllRow();
				}
			}
		}
		// delAllRow
		public void delAllRow() {
			// Columns are removed from last to first so indexes stay valid during removal.
			VETT = new ArrayList<MyHashMap>();						
			super.fireTableRowsDeleted( 0, TABLE.getRowCount() );
			// Cancella tutte le colonne
			for( int ncol=COLMODEL.getColumnCount()-1; ncol>=0; ncol-- ) 
				COLMODEL.removeColumn( COLMODEL.getColumn(ncol) );
			super.fireTableStructureChanged();	//Definizione nuova colonna
		}
		// isCellEditable
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			MyHashMap row=null;
			if( baseform.getOpenMode() != Globs.MODE_MOD ) return false;
			if( columnIndex <= 0 ) return false;
			row = getRowAt( rowIndex );
			if( row == null ) return false;
			if( row.getString("tabum_code").equalsIgnoreCase(COLMODEL.getColumn(columnIndex).getHeaderValue().toString())) return false;
			if( !row.getString("tabum_code").equalsIgnoreCase( txt_vett.get("anapro_unitamis").getText() ) ) 
			if( !COLMODEL.getColumn(columnIndex).getHeaderValue().toString().equalsIgnoreCase(txt_vett.get("anapro_unitamis").getText()) ) return false;
			return true;						
		}
	    /**
	     * Euclid's algorithm: gcd(6,4) calls gcd(4,2), then gcd(2,0), which returns 2.
	     */
	    private int gcd(int i, int j) {
	        return (j == 0) ? i : gcd(j, i % j);
	    }
	    /**
	     * Cycle rotation in place: the range is split into gcd(size, shift) cycles, each moved
	     * with one saved element. rotate(v,0,5,2) turns v0..v4 into v3,v4,v0,v1,v2.
	     */
	    private void rotate(ArrayList<MyHashMap> v, int start, int end, int shift) {
	        //...rotate the elements from start (inclusive) to end (exclusive) by shift
	        MyHashMap tmp;
	        int i;
	        int from;
	        int to;
	        int size = end - start;
	        shift = size - shift;  //...recompute s for "down" rotation
	        int g = gcd(size, shift);
	        //...going to treat the problem as g rotations of size/g
	          for (i = 0; i < g; i++) {
	            to=i;
	            tmp = v.get(start + to);
	            from = (to + shift) % size;
	            while(from != i) {
	              v.set(start + to, v.get(start + from));
	              to = from;
	              from = (to + shift) % size;
	            }
	            v.set(start + to, tmp);
	          }        
	    }
	    /**
	     * Moves rows start..end so that start lands at index to, by rotating the affected span:
	     * moveRow(0,0,2) turns rows 0,1,2 into 1,2,0.
	     */
	    public void moveRow(int start, int end, int to) {
	        int shift = to - start;
	        //...figure out which edge of the region to rotate
	        int first;
	        int last;
	        if (shift < 0) {
	            first = to;
	            last = end;
	        }
	        else {
	            first = start;
	            last = to + end - start;
	        }
	        rotate(VETT, first, last + 1, shift);
	        this.fireTableRowsUpdated(first, last);
	    }		  	  	  
	}	

@Override
public void initialize() {
	ListParams lp = new ListParams(tablename);
	lp.PRG_NAME=progname;	
	// Widths, titles and columns of the main list are parallel arrays matched by position.
	lp.LARGCOLS=new Integer[] {150, 400, 150, 60, 30, 30, 60, 60, 60};
    lp.NAME_COLS=new String[] {"Codice", "Descrizione", "Riferim. Fornitore", "Um", "Iva", "Gruppo", "Cat. 1", "Cat. 2", "Cat. 3"};
    lp.DB_COLS=new String[] {"anapro_code", "anapro_descript", "anapro_riforn","anapro_unitamis", "anapro_iva", "anapro_gruppo", "anapro_categ_1", "anapro_categ_2", "anapro_categ_3"};
    lp.QUERY_COLS="*";
	lp.GROUPBY="";
    lp.ORDERBY=" ORDER BY anapro_code";
    
    gest_table=new Gest_Table(context, conn, gl, lp, true);
	baseform = new Gest_Form(context, conn, new TBListener(), gest_table, gl);	
	
	// Variabili per il Layout
	int hgap=3;
	int vgap=2;
	
	//----------------------------//
	//-- Pannello Chiavi Tabella -//
	//----------------------------//
	String lencode="W025";
	if (Globs.AZICONF != null) {
		int maxcode=25;
		if (!Globs.AZICONF.getInt("aziconf_codeproeditmax").equals(Globs.DEF_INT)) maxcode=Globs.AZICONF.getInt("aziconf_codeproeditmax"); 
		// The code field width follows the configured maximum, for example 12 gives "W012" and the
		// default 25 gives "W025".
		lencode=String.format("W%03d",maxcode);
	}
	MyPanel panel_keys = new MyPanel(baseform.panel_keys,new FlowLayout(FlowLayout.CENTER,5,15),null);
	
	// Codice Prodotto
	new MyLabel(panel_keys,1,15,"Codice Prodotto",SwingConstants.RIGHT,null);
	MyTextField txt_code = new MyTextField(panel_keys,20,lencode,null);
	txt_vett.put("anapro_code",txt_code);

	//-------------------------------//
	//-- Pannello Principale Dati ---//
	//-------------------------------//
	
	// Toglie il Pannello dei Dati standard e lo sostituisce con uno nuovo
	baseform.panel_dati.remove(baseform.scrollpane_dati);
	baseform.panel_dati.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	
	// Pannello Cruscotto con Finestre di Collegamento
	pnl_vett.put("panel_cruscotto",new MyPanel(baseform.panel_dati,null,"Cruscotto"));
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
	// Each popup opens at the mouse position when a dashboard button is pressed.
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
	// Only the management item is added to this menu.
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

	// Tab indexes 0 to 3 are relied on below by panel_tabs and by setEnabledAt for the e-commerce
	// tab.
	baseform.tabbedpane=new MyTabbedPane(baseform.panel_dati,"Center",JTabbedPane.TOP,false,false,false);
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
	new MyLabel(panel_descript,1,22,"Descrizione prodotto",SwingConstants.LEFT,null);
	MyTextField txt_descript = new MyTextField(panel_descript,72,"W128",null);
	txt_vett.put("anapro_descript",txt_descript);

	// Pannello Obsoleto / No Giacen
	MyPanel panel_obsolgiacen = new MyPanel(panel_datigen,new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	new MyLabel(panel_obsolgiacen,1,22,"",SwingConstants.LEFT,null);

	// Prodotto Obsoleto 
	MyCheckBox chk_obsoleto=new MyCheckBox(panel_obsolgiacen,1,25,"Prodotto Obsoleto",false);
	chk_vett.put("anapro_obsoleto",chk_obsoleto);
	
	// Disabilita Movimentazione Giacenze 
	MyCheckBox chk_nogiacen=new MyCheckBox(panel_obsolgiacen,1,0,"Disabilita Movimentazione Giacenze",false);
	// The check box shown as disabling stock movements is stored in anapro_giacen.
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
	new MyLabel(panel_riapprovcls,1,22,"Classe (ABCD)",SwingConstants.RIGHT,null);
	MyTextField txt_classabc = new MyTextField(panel_riapprovcls,5,"W001",null);
	txt_vett.put("anapro_classabc",txt_classabc);

	// Pannello Coefficiente + Indice Contabilizzazione
	MyPanel panel_coeffindcont = new MyPanel(panel_datigen,new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);
	// Coefficiente Moltiplicativo
	new MyLabel(panel_coeffindcont,1,22,"Coefficiente Moltiplicativo",null,null);
	MyTextField txt_coefmoltip = new MyTextField(panel_coeffindcont,5,"N003.N002",null);
	txt_vett.put("anapro_coefmoltip",txt_coefmoltip);
	// Indice Contabilizzazione
	new MyLabel(panel_coeffindcont,1,22,"Indice di Contabilizzazione",SwingConstants.RIGHT,null);
	MyTextField txt_indievmag = new MyTextField(panel_coeffindcont,5,"N002",null);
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
	new MyLabel(pnl_vett.get("pnl_oldcode"),1,22,"Vecchio Codice 2",SwingConstants.RIGHT,null);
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
	new MyLabel(panel_dtcreazvalid,1,25,"Data di creazione",SwingConstants.RIGHT,null);
	MyTextField txt_dtcreaz = new MyTextField(panel_dtcreazvalid,10,"date",null);
	txt_vett.put("anapro_dtcreaz",txt_dtcreaz);
	// Data Validità
	new MyLabel(panel_dtcreazvalid,1,25,"Data validità",SwingConstants.RIGHT,null);
	MyTextField txt_dtvalid = new MyTextField(panel_dtcreazvalid,10,"date",null);
	txt_vett.put("anapro_dtvalid",txt_dtvalid);
	// Scadenza Minima
	new MyLabel(panel_dtcreazvalid,1,25,"Scadenza Minima (Giorni)",SwingConstants.RIGHT,null);
	MyTextField txt_giominscad = new MyTextField(panel_dtcreazvalid,10,"N004",null);
	txt_vett.put("anapro_giominscad",txt_giominscad);

	// Pannello Note
	MyPanel panel_note = new MyPanel(panel_tab1,new FlowLayout(FlowLayout.CENTER,hgap,vgap),"Annotazioni");
	MyTextArea txa_note = new MyTextArea(panel_note,60,4,127,"");
	txa_vett.put("anapro_note",txa_note);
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
	new MyLabel(panel_riga_1,1,18,"Larghezza",SwingConstants.RIGHT,null);
	MyTextField txt_larghezza=new MyTextField(panel_riga_1,10,"N006.N003",null);
	txt_vett.put("anapro_larghezza",txt_larghezza);

	// Aggiunge la Riga "Profondità" + "Volume"
	MyPanel panel_riga_2 = new MyPanel(pnl_vett.get("pnl_dimensioni"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);

	new MyLabel(panel_riga_2,1,18,"Profondità",null,null);
	MyTextField txt_profond=new MyTextField(panel_riga_2,10,"N006.N003",null);
	txt_vett.put("anapro_profond",txt_profond);
	new MyLabel(panel_riga_2,1,18,"Volume",SwingConstants.RIGHT,null);
	MyTextField txt_volume=new MyTextField(panel_riga_2,10,"N006.N003",null);
	txt_vett.put("anapro_volume",txt_volume);

	// Aggiunge la Riga "Peso Netto" + "Peso Lordo"
	MyPanel panel_riga_3 = new MyPanel(pnl_vett.get("pnl_dimensioni"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);

	new MyLabel(panel_riga_3,1,18,"Peso netto",null,null);
	MyTextField txt_pesonetto=new MyTextField(panel_riga_3,10,"N006.N003",null);
	txt_vett.put("anapro_pesonetto",txt_pesonetto);
	new MyLabel(panel_riga_3,1,18,"Peso lordo",SwingConstants.RIGHT,null);
	MyTextField txt_pesolordo=new MyTextField(panel_riga_3,10,"N006.N003",null);
	txt_vett.put("anapro_pesolordo",txt_pesolordo);

	// Aggiunge la Riga "Numero Pezzi" + "Numero Colli"
	MyPanel panel_riga_4 = new MyPanel(pnl_vett.get("pnl_dimensioni"),new FlowLayout(FlowLayout.LEFT,hgap,vgap),null);

	new MyLabel(panel_riga_4,1,18,"Pezzi",null,null);
	MyTextField txt_numpezzi=new MyTextField(panel_riga_4,10,"N006.N003",null);
	txt_vett.put("anapro_numpezzi",txt_numpezzi);
	new MyLabel(panel_riga_4,1,18,"Colli",SwingConstants.RIGHT,null);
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

	pnl_vett.put("panel_tasti",new MyPanel(pnl_vett.get("pnl_umlist"),null,null));
	pnl_vett.get("panel_tasti").setLayout(new BoxLayout(pnl_vett.get("panel_tasti"), BoxLayout.LINE_AXIS));

	// Pannello tasti a sx
	MyPanel panel_tasti_sx = new MyPanel(pnl_vett.get("panel_tasti"),new FlowLayout(FlowLayout.LEFT,5,5),null);
	MyLabel lbl_descmagum = new MyLabel(panel_tasti_sx,1,30,"",null,null);
	lbl_vett.put("descmagum",lbl_descmagum);
	
	// Pannello tasti a dx
	MyPanel panel_tasti_dx = new MyPanel(pnl_vett.get("panel_tasti"),new FlowLayout(FlowLayout.RIGHT,5,5),null);

	btn_del = new MyButton(panel_tasti_dx,btn_height,btn_width,"segno_meno.png",null,null,0);
	btn_del.setFocusable(false);
	
	btn_add = new MyButton(panel_tasti_dx,btn_height,btn_width,"segno_piu.png",null,null,0);
	btn_add.setFocusable(false);
	
	// Numeric editor shared by all ratio columns.
	cellEdt=new MyTableTextFieldEditor(new MyTextField(null,10,"N005.N005",null));

	// The unit table has no ListParams; its columns are managed entirely by MyTableModel.
	umTable=new MyTableInput(gl,gc,null);
	umTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	umTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
	// Creazione Modello Tabella
	umModel=new MyTableModel(umTable);
	umTable.setModel(umModel);

	JScrollPane panel_scrolltable = new JScrollPane(umTable);
	panel_scrolltable.setPreferredSize(new Dimension(500,200));
	
	pnl_vett.get("pnl_umlist").add(panel_scrolltable);

	MyTableCellRenderer cr=new MyTableCellRenderer();
	// The same renderer is registered for every class because the model reports Object for all
	// columns.
	umTable.setDefaultRenderer(Object.class,cr);
	umTable.setDefaultRenderer(String.class,cr);
	umTable.setDefaultRenderer(Integer.class,cr);
	umTable.setDefaultRenderer(Double.class,cr);
	umTable.setDefaultRenderer(Boolean.class,cr);
	
	DefaultTableCellRenderer renderer=(DefaultTableCellRenderer) umTable.getTableHeader().getDefaultRenderer();
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
	
	//-----------------------------------------//
	//--- Dati nel pannello tab4 ---//
	//-----------------------------------------//

	baseform.panel_tabs.get(3).add(Box.createVerticalStrut(10));

	// The e-commerce tab stays disabled unless aziconf_abilecommerce is on.
	if (Globs.AZICONF == null || !Globs.AZICONF.getBoolean("aziconf_abilecommerce")) baseform.tabbedpane.setEnabledAt(3,false);
	
	MyPanel panel_tab4 = new MyPanel(baseform.panel_tabs.get(3),null,null);
	panel_tab4.setLayout(new BoxLayout(panel_tab4, BoxLayout.PAGE_AXIS));
	
	// E-Commerce Accounts
	pnl_vett.put("pnl_ecommerce",new MyPanel(panel_tab4,null,"Lista E-Commerce associati all'Articolo"));
	pnl_vett.get("pnl_ecommerce").setLayout(new BoxLayout(pnl_vett.get("pnl_ecommerce"), BoxLayout.PAGE_AXIS));
	
	pnl_vett.put("pnl_ecomm_tasti",new MyPanel(pnl_vett.get("pnl_ecommerce"),null,null));
	pnl_vett.get("pnl_ecomm_tasti").setLayout(new BoxLayout(pnl_vett.get("pnl_ecomm_tasti"), BoxLayout.LINE_AXIS));

	// Pannello tasti a sx
	pnl_vett.put("pnl_ecomm_tasti_sx",new MyPanel(pnl_vett.get("pnl_ecomm_tasti"),new FlowLayout(FlowLayout.LEFT,5,5),null));
	// The e-commerce flag lives on the e-commerce tab and is also read by the add-account button
	// and scriviDB.
	chk_vett.put("anapro_ecomm_abil",new MyCheckBox(pnl_vett.get("pnl_ecomm_tasti_sx"),1,0,"Articolo Pubblicato su E-Commerce",false));

	// Pannello tasti a dx
	pnl_vett.put("pnl_ecomm_tasti_dx",new MyPanel(pnl_vett.get("pnl_ecomm_tasti"),new FlowLayout(FlowLayout.RIGHT,5,5),null));

	btn_ecomm_del = new MyButton(pnl_vett.get("pnl_ecomm_tasti_dx"),btn_height,btn_width,"segno_meno.png",null,null,0);
	btn_ecomm_del.setFocusable(false);
	
	btn_ecomm_add = new MyButton(pnl_vett.get("pnl_ecomm_tasti_dx"),btn_height,btn_width,"segno_piu.png",null,null,0);
	btn_ecomm_add.setFocusable(false);
	
	ListParams lp_ecomm=new ListParams(null);
	lp_ecomm.PRG_NAME=progname;
	lp_ecomm.TAB_NAME="ecommerceacc";
	lp_ecomm.LISTNAME="ecommerceacc_"+gl.applic;
	lp_ecomm.LARGCOLS=new Integer[] {120, 120, 400, 100};
	lp_ecomm.NAME_COLS=new String[] {"Tipo Account", "Codice Account", "Descrizione Account", "Disabilitato"};
	// Column keys must match the keys of the rows added in settacampi and by the add button,
	// including the ecommerceacc_typeacc_desc text built there.
	lp_ecomm.DATA_COLS=new String[] {"ecommerceacc_typeacc_desc", "ecommerceacc_codeacc", "ecommerceacc_descript", "ecommerceacc_disable_test"};
	lp_ecomm.ABIL_COLS=new Boolean[] {false, false, false, false};

	ecomm_Table=new MyTableInput(gl,gc,lp_ecomm);
	ecomm_Table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	ecomm_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	ecomm_Table.setStdModel();
	
	// La colonna "Disabilitato" viene mostrata come checkbox
	ecomm_Table.getColumnModel().getColumn(3).setCellRenderer(ecomm_Table.getDefaultRenderer(Boolean.class));
	
	JScrollPane panel_scrollecommerce = new JScrollPane(ecomm_Table);
	panel_scrollecommerce.setPreferredSize(new Dimension(750,200));
	
	pnl_vett.get("pnl_ecommerce").add(panel_scrollecommerce);
	 
	// Focus goes to the product code when keys are entered.
	baseform.setFirstKeyFocus(txt_code);
}

@Override
public void finalize() {
	if (baseform.getToolBar().btntb_exit.isEnabled()) {
		// The class is compared exactly, so only a plain JDialog is disposed; any other container
		// is removed from Main.tabprog.
		if (context.getTopLevelAncestor().getClass() == JDialog.class) {
			((JDialog) context.getTopLevelAncestor()).dispose();
		} else {
			Main.tabprog.remove(context);
		}
		System.out.println("Uscita "+gl.applic);
		Globs.DB.disconnetti(conn,false);
		if (baseform!=null) baseform.finalize();
	}
}

}
