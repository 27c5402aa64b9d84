package program.magazzino;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import program.db.DatabaseActions;
import program.db.aziendali.Catprod;
import program.db.aziendali.Imgpro;
import program.db.aziendali.Tabmarca;
import program.ecommerce.db.Ecommerceacc;
import program.ecommerce.myshop.MyShopApi;
import program.ecommerce.myshop.db.Myshopacc;
import program.globs.Application;
import program.globs.Gest_Form;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.Popup_Attesa;
import program.globs.componenti.mytableinput.MyTableInput;

public class ges0400 extends Application {

	public Connection conn = null;

	private MyTableInput ecomm_Table = null;

	public Gest_Form baseform = null;

	private static final long serialVersionUID = 1L;

	// Pubblica gli articoli selezionati (o quello passato) sugli account e-commerce associati:
	// articolo, immagini, categorie, produttore, listino e giacenze
	class MyTaskEcomm extends SwingWorker<Object, Object> {

		private String errmex = "Errore generico.";
		private Popup_Attesa attesa = null;
		private MyHashMap rowpro_new = null;
		private MyShopApi myshop_api = null;
		private MyHashMap myshop_acc = null;
		private boolean flag_noerr = false;
		private boolean flag_publish = false;

		public MyTaskEcomm (Popup_Attesa _attesa, MyHashMap _rowpro_new) {
			attesa = _attesa;
			rowpro_new = _rowpro_new;
			attesa.up_label.setText("Pubblicazione articolo su E-Commerce...");
		}

		// esegue la query con i parametri indicati; ritorna il resultset posizionato sul primo record o null se vuoto
		private ResultSet selectQueryParams(String query, Object... params) throws SQLException {
			// Scroll-insensitive so callers can test isAfterLast() while walking the rows; the
			// returned set already sits on the first record.
			PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			// An empty result closes both statement and result set and returns null, so callers
			// test for null instead of calling next().
			if (!rs.next()) {
				rs.close();
				ps.close();
				return null;
			}
			// Closing the returned result set also closes the statement, so the caller only has to
			// close the result set.
			ps.closeOnCompletion();
			return rs;
		}

		@Override
		protected String doInBackground () {
			try {

				int selrowslen = 1;
				int[] selrows = null;
				if (rowpro_new == null) {
					selrows = baseform.gest_table.getTable().getSelectedRows();
					// With nothing selected, the user is warned and no publishing is done.
					if (selrows.length == 0) {
						Globs.mexbox(attesa, "Attenzione", "Nessun articolo selezionato!", JOptionPane.WARNING_MESSAGE);
						return Globs.RET_ERROR;
					}
					selrowslen = selrows.length;
				}

				// With a row passed in, the loop runs once on it and the table selection is
				// ignored.
				for (int numrow = 0; numrow < selrowslen; numrow++) {

					// estrae riga articolo da tabella
					MyHashMap rowpro_old = null;
					if (rowpro_new != null)
						rowpro_old = rowpro_new;
					else
						rowpro_old = baseform.gest_table.getModel().getRowAt(selrows[numrow]);
					// Empty rows from the model are skipped rather than treated as errors.
					if (rowpro_old == null || rowpro_old.isEmpty())
						continue;

					// estrae riga articolo da anagrafico prodotti
					String query = "SELECT * FROM anapro " +
							"LEFT JOIN tabiva ON tabiva_code = anapro_iva " +
							"WHERE anapro_code = ?";

					DatabaseActions tab = new DatabaseActions(attesa, conn, "anapro", gl.applic, false, false, false);
					// The product is read again from anapro, joined with tabiva, so the publish
					// uses stored data and the VAT rate instead of the table row's copy.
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
							// The same values map is overwritten on each pass, so every key must
							// be set each time to avoid carrying data over from the previous
							// account.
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
					ResultSet ecommacc = Ecommerceacc.findrecord(conn, null, null, rowpro.getString("anapro_code"));
					if (ecommacc != null) {
						// The loop reads the current row before moving, so it expects the result
						// set already positioned on the first record; every continue path must
						// call next() first or the loop never ends.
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
								myshop_api = new MyShopApi(myshop_acc);
							} else {
								ecommacc.next();
								continue;
							}

							// lettura correlazione di preesistenza aliquota IVA
							ResultSet rs = null;
							tab = new DatabaseActions(attesa, conn, "ecommercecorr", gl.applic, false, false, false);
							tab.where.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
							tab.where.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
							tab.where.put("ecommercecorr_codetab", "tabiva");
							tab.where.put("ecommercecorr_codeint", rowpro.getString("anapro_iva"));
							rs = tab.select();
							// A stored tax correlation wins; the product is marked exempt only
							// when the rate equals the default double.
							if (rs != null) {
								rowpro.put("TaxCategoryId", rs.getString("ecommercecorr_codeest"));
								rowpro.put("IsTaxExempt", false);
								if (rowpro.getDouble("tabiva_percaliq").equals(Globs.DEF_DOUBLE))
									rowpro.put("IsTaxExempt", true);
								rs.close();
							} else {
								// lettura categoria imposta da aliquota
								if (!rowpro.getDouble("tabiva_percaliq").equals(Globs.DEF_DOUBLE)) {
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
								rowpro.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
								rowpro.put("id_varprod", Globs.chartoint(rs.getString("ecommercecorr_codealt_1")));
								rowpro.put("id_varcomb", Globs.chartoint(rs.getString("ecommercecorr_codealt_2")));
								rowpro.put("id_varpric", Globs.chartoint(rs.getString("ecommercecorr_codealt_3")));
								rs.close();
							}

							// pubblica articolo su MyShop (0 = inserimento, 1 = aggiornamento)
							MyHashMap values = null;
							int action = 0;
							// With no correlation found, id keeps its default and the product is
							// inserted; any stored id turns the call into an update.
							if (!rowpro.getInt("id").equals(Globs.DEF_INT))
								action = 1;

							values = myshop_api.postProduct(action, rowpro);
							if (values != null && !values.isEmpty() && values.containsKey("id")) {
								// The product id from the response replaces the stored one,
								// because the category, manufacturer, price and stock calls below
								// key on it.
								rowpro.put("id", values.getInt("id"));

								// On insert the correlation row takes the MyShop id from the
								// response; on update the row already exists and only its update
								// timestamp changes.
								if (action == 0) {
									// salva flag articolo pubblicato
									tab.values.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
									tab.values.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
									tab.values.put("ecommercecorr_codetab", "anapro");
									tab.values.put("ecommercecorr_codeint", rowpro.getString("anapro_code"));
									tab.values.put("ecommercecorr_codeest", values.getString("id"));
									tab.values.put("ecommercecorr_descript", rowpro.getString("anapro_descript"));

									// Only the first variant, its first combination and that
									// combination's first price are recorded; their ids go in
									// codealt_1..3 and are read back on later updates.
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
									boolean err = tab.insert(Globs.DB_INS);
									// insert() returns true on success, so a false here is the
									// failing case; the same holds for update() further on.
									if (!err) {
										Globs.mexbox(attesa, "Attenzione",
												"Errore inserimento record articolo su tabella correlazione!", JOptionPane.WARNING_MESSAGE);
									}
								} else if (action == 1) {
									// aggiorna flag articolo pubblicato
									tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
									// This update has no where of its own: it reuses the where set
									// at 183-186 to read the product correlation, so no new
									// DatabaseActions may be created between that select and here,
									// or the update would target other rows.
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
								ResultSet imgpro = Imgpro.findrecord(conn, rowpro.getString("anapro_code"));
								if (imgpro != null) {
									// Ten image slots are checked; each correlation key is the
									// product code plus the slot number, e.g. slot 3 of A100 is
									// "A100-3".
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

											// An existing image correlation updates that picture
											// by its stored id; otherwise the picture is attached
											// to the product and every id returned is stored under
											// the same slot key.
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
												if (values != null && !values.isEmpty() && values.containsKey("data") && values.getArrayList("data") != null) {
													ArrayList<MyHashMap> vett_id = (ArrayList<MyHashMap>) values.getArrayList("data");
													// The values map is rewritten on each pass, so each
													// returned picture id gets its own correlation row.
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
									// Each non-empty category slot, up to three, is published and
									// then mapped to the product; the mapping result is not
									// checked.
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
												if (rs != null) {
													rowcat.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
													rs.close();
												}

												// pubblica categoria su MyShop
												action = 0;
												// As for the product, a stored correlation id
												// switches the call from insert to update.
												if (!rowcat.getInt("id").equals(Globs.DEF_INT))
													action = 1;

												values = myshop_api.postCategory(action, rowcat);
												if (values != null && !values.isEmpty() && values.containsKey("id")) {
													// associa categoria con articolo
													MyHashMap params = new MyHashMap();
													params.put("productId", rowpro.getInt("id"));
													params.put("categoryId", values.getInt("id"));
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

										// The manufacturer follows the same insert-or-update rule
										// as categories, then is mapped to the product.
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
										// The price list correlation is keyed by listin_code, so
										// all products on the same list share one MyShop price
										// list.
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
											params.put("newPrice", listin.getDouble("listin_prezatt"));
											// MyShop gets the flag as the strings "true"/"false":
											// the price counts as gross when the list includes
											// VAT.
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
									ArrayList<Object> params_gia = new ArrayList<Object>();
									params_gia.add(ecommacc.getInt("ecommerceacc_typeacc"));
									params_gia.add(ecommacc.getString("ecommerceacc_codeacc"));
									params_gia.add(rowpro.getString("anapro_code"));
									String where_gia = " WHERE giacen_codepro = ?";
									if (!myshop_acc.getString("myshopacc_codedep").isEmpty()) {
										where_gia = where_gia.concat(" AND giacen_codedep = ?");
										params_gia.add(myshop_acc.getString("myshopacc_codedep"));
									}
									// This filter keeps only depots that already have a MyShop
									// correlation, since the depot id sent with the stock comes
									// from ecommercecorr_codeest.
									where_gia = where_gia.concat(" AND ecommercecorr_codeest IS NOT NULL");

									// repertamento associazioni giacenze / depositi con elementi correlati su ecommerce
									String query_gia = "SELECT * FROM giacen " +
													"LEFT JOIN tabdepos ON tabdepos_code = giacen_codedep " +
													"LEFT JOIN ecommercecorr ON ecommercecorr_typeacc = ?" +
													" AND " + "ecommercecorr_codeacc" + " = ?" +
													" AND " + "ecommercecorr_codetab" + " = '" + "tabdepos" + "'" +
													" AND " + "ecommercecorr_codeint" + " = " + "tabdepos_code" +
													where_gia;
									// Positional parameters must follow the placeholder order:
									// account type and code for the join, then product code, then
									// the depot only when one is set on the account.
									ResultSet rs_gia = selectQueryParams(query_gia, params_gia.toArray());
									if (rs_gia != null) {
										while(!rs_gia.isAfterLast()) {
											MyHashMap params = new MyHashMap();
											params.put("id_varcomb", rowpro.getInt("id_varcomb"));
											params.put("depotId", rs_gia.getString("ecommercecorr_codeest"));
											// The stock sent is current stock minus
											// customer-committed quantity, rounded to 2 decimals,
											// e.g. 10.5 - 3.25 = 7.25; nothing clamps it, so 2 - 5
											// sends -3.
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

								// This is set once any account completes and is never reset to
								// false, so a later account's failure leaves it true.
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
				// Any exception stops all remaining products and accounts; its message replaces
				// the default in errmex.
				Globs.gest_errore(attesa, e, true, false);
				errmex = e.getMessage();
				return Globs.RET_ERROR;
			}

			return Globs.RET_OK;
		}
	}
}
