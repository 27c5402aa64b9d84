/*
 * Imports web orders from the configured e-commerce accounts into local sales documents. For each
 * MyShop account it downloads pending documents, finds or creates the matching customer, delivery
 * address and products, builds a tesdoc header and movmag rows through Gest_Mag, saves them, and
 * confirms the saved ids back to the platform. The work runs in a SwingWorker, started either once
 * with a wait popup by getDocuments or periodically by the Timer from startDocumentsTimer; when
 * the shared attesa field is null the run is unattended, takes a database lock and shows no
 * messages. The ecommercecorr table maps platform ids to local codes for customers, products, VAT
 * codes, price lists, countries and provinces, and gains rows as records are created so later runs
 * reuse them.
 */
package program.ecommerce;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import program.base.GlobsBase;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Aziconf;
import program.db.aziendali.Clifor;
import program.db.aziendali.Pconti;
import program.db.aziendali.Tabiva;
import program.ecommerce.db.Ecommerceacc;
import program.ecommerce.myshop.MyShopApi;
import program.ecommerce.myshop.db.Myshopacc;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.Popup_Attesa;
import program.magazzino.Gest_Mag;

/**
 * Instances hold the connection, UI context and launcher used by the worker, the timer task and
 * getMyShopNazPrv; the worker is an inner class, so it reads attesa and taskdocs from the
 * enclosing instance.
 */
public class Gest_Ecomm {
	
	private Connection conn = null;
	private Component context = null;
	private Gest_Lancio gl = null;
	/**
	 * Wait popup of an interactive run, null for timed runs. It is assigned only in getDocuments
	 * and never reset here, so once set, later workers started by the timer also take the popup
	 * path: no lock check, cancel allowed, message boxes shown.
	 */
	private Popup_Attesa attesa = null;
 	/**
 	 * Created lazily by startDocumentsTimer and returned by getDocumentsTimer.
 	 */
 	private Timer ecmgetord = null;
 	/**
 	 * Most recent worker; the timer task does not start another one while this one is still
 	 * running.
 	 */
 	private MyTaskDocs taskdocs = null; 	
 	
 	/**
 	 * Milliseconds, so 600000 is 10 minutes; used both as the timer period and as the age after
 	 * which another user's task lock counts as stale.
 	 */
 	public static int FREQAGGORD = 600000;
	
	// Costruttore 
	public Gest_Ecomm(Connection conn, Component context, Gest_Lancio gl) {
		this.conn = conn;
		this.context = context;
		this.gl = gl;
	}
	
	// Task di lettura documenti
    class MyTaskDocs extends SwingWorker<Object, Object> {
    	
    	/**
    	 * Never changed by doInBackground, so reaching its final return yields RET_OK; errors and
    	 * cancel return their own codes early.
    	 */
    	private String ret = Globs.RET_OK;      	
    	/**
    	 * Counters read by done(): docnum found, docimp imported, docsal skipped as already
    	 * present, docerr errors. A new map is made for each MyShop account whose download
    	 * succeeds, so with several accounts the summary reflects the last one that got that far.
    	 */
    	private MyHashMap report = null;
		/**
		 * Opened lazily by scrivi_log and closed when it is called with endlog true, which the
		 * finally block of doInBackground does at the end of every run.
		 */
		private FileWriter logfw = null;
		private SimpleDateFormat sdf_log = null;
    	
    	// Costruttore
    	public MyTaskDocs() {
    		// Timestamp prefix for each log line, down to milliseconds.
    		sdf_log = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
    		// Runs on the caller's thread before execute; in timed runs attesa is null and there
    		// is no label to update.
    		if (attesa != null) {
    			attesa.up_label.setText("Ricezione ordini da E-Commerce...");
    		}
    	}
    	
    	// Esegui task
    	@Override
		protected String doInBackground() {
  
    		// Declared outside the try so the finally block can close it after an error or an
    		// early return.
    		ResultSet ecommacc = null;
    		try {
    			
				// Controllo lock
    			if (attesa == null) {
	    			// Only unattended runs check the mode flag and the lock; an interactive run
	    			// skips both. When aziconf_ecommgetord_mode is set, timed imports end at once,
	    			// matching the check in startDocumentsTimer.
	    			MyHashMap aziconf = Aziconf.findrecord(conn);
	    			if (aziconf != null && aziconf.getBoolean("aziconf_ecommgetord_mode")) {
	    				return Globs.RET_OK;
	    			}
	    			
	    			String chiavelock = "ecommerce_getord_task";
	    			// The lock row records user and time. Three cases follow: no lock, so take it;
	    			// lock held by another user, so skip unless stale; lock held by this user, so
	    			// refresh its time.
	    			MyHashMap lock = Globs.DB.isLockDB(Globs.DB.CONN_DBAZI, chiavelock);
	    			if (lock == null) {
	    				Globs.DB.setLockDB(Globs.DB.CONN_DBAZI, "Gest_Ecomm", chiavelock);
	    			} else {
	    				String currdatetime = Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false);
	        			// User names are compared ignoring case.
	        			if (!lock.getString("lockrec_utente").equalsIgnoreCase(Globs.UTENTE.getString("utenti_name"))) {
	            			String lockdatetime = lock.getString("lockrec_dtlock");    		
	            			// Expiry is the lock time plus FREQAGGORD, rebuilt as zero-padded
	            			// "yyyy-MM-dd HH:mm:ss" text so it can be compared with currdatetime
	            			// as strings. For example, a lock stamped 10:00:00 expires at
	            			// 10:10:00, and a check at 10:05:00 sorts lower and returns. The
	            			// textual compare needs currdatetime in the same layout.
	            			Calendar lockCal = Globs.chartocalendar(lockdatetime);
	            			lockCal.add(Calendar.MILLISECOND, FREQAGGORD);
	            			// Calendar months are zero-based, hence the +1 on MONTH.
	            			lockdatetime = (String.format("%04d", lockCal.get(Calendar.YEAR))+"-"+
	        			  				    String.format("%02d", (lockCal.get(Calendar.MONTH)+1))+"-"+
	        			  				    String.format("%02d", lockCal.get(Calendar.DAY_OF_MONTH))+" "+
	        			  				    String.format("%02d", lockCal.get(Calendar.HOUR_OF_DAY))+":"+
	        			  				    String.format("%02d", lockCal.get(Calendar.MINUTE))+":"+
	        			  				    String.format("%02d", lockCal.get(Calendar.SECOND)));
	            			// Still inside the other user's window: the import is left to them and
	            			// the run ends with RET_OK. The finally block still writes the end log
	            			// line.
	            			if (currdatetime.compareTo(lockdatetime) <= 0) {
	            				return Globs.RET_OK;
	            			} else {
	            				// Stale lock: released and taken over under this user, so the
	            				// other user's next tick finds a fresh lock that is not theirs.
	            				Globs.DB.freeLockDB(Globs.DB.CONN_DBAZI, chiavelock);
	            				Globs.DB.setLockDB(Globs.DB.CONN_DBAZI, "Gest_Ecomm", chiavelock);
	            			}
	            		} else {
	            			// Refreshing the time on each tick of this user's timer keeps the lock
	            			// looking active to other users.
	            			Globs.DB.updLockDB(Globs.DB.CONN_DBAZI, "Gest_Ecomm", chiavelock);
	            		}
	    			}
    			}
    			
    			// The first log call of a run opens the log file, overwriting the previous run's
    			// log.
    			scrivi_log("******* Inizio elaborazione", false);

// ============================================================================
//				Lettura account
// ============================================================================
    			
				ecommacc = Ecommerceacc.findrecord(conn, null, null, Globs.DEF_STRING);
				// A non-null result is read before next() is called, so it is taken as already
				// positioned on the first account. Every skip path below calls next() before
				// continue; without it the loop would revisit the same row forever.
				if (ecommacc != null) {
					
					while (!ecommacc.isAfterLast()) {
						
						// Salta account in test
						if (ecommacc.getBoolean("ecommerceacc_disable_test")) {
							// Accounts flagged ecommerceacc_disable_test are skipped without any
							// log line.
							ecommacc.next();
							continue;
						}
						
						// typeacc is used directly as an index into ECOMMERCEACC_TYPE_ITEMS for
						// the description.
						scrivi_log("=== Scaricamento documenti per account: "+ecommacc.getString("ecommerceacc_codeacc")+" - "+ecommacc.getString("ecommerceacc_descript")+" - Tipo account: "+GlobsBase.ECOMMERCEACC_TYPE_ITEMS[ecommacc.getInt("ecommerceacc_typeacc")], false);

// ============================================================================
//						Lettura ordini da MyShop
// ============================================================================
						
						if (ecommacc.getInt("ecommerceacc_typeacc") == 0) {
							
							// Only typeacc 0 is processed, through the MyShop API; other account
							// types only get their start and end log lines. The MyShop settings
							// row is read with the same account code.
							MyHashMap myshop_acc = DatabaseActions.getMyHashMapFromRS(Myshopacc.findrecord(conn, ecommacc.getString("ecommerceacc_codeacc")));
							if (myshop_acc == null || myshop_acc.isEmpty()) {
								scrivi_log("Errore lettura tabella account! ("+ecommacc.getString("ecommerceacc_codeacc")+")", false);
								ecommacc.next();
								continue;
							}
							
							// The document code is mandatory: it selects the document type in
							// Gest_Mag and becomes tesdoc_code for every imported order.
							if (Globs.checkNullEmpty(myshop_acc.getString("myshopacc_codedocord"))) {
								scrivi_log("Errore, codice documento da generare per ordini web mancante! ("+ecommacc.getString("ecommerceacc_codeacc")+")", false);
								ecommacc.next();
								continue;
							}
							
							// One API client per account, built from its settings row and reused
							// for documents, customers, products, countries and the final
							// confirmation.
							MyShopApi myshop_api = new MyShopApi(myshop_acc);
							
			    			MyHashMap params = new MyHashMap();
			    			// The document type filter is passed to the API as the id parameter.
			    			params.put("id", "9");
							MyHashMap retdocs = myshop_api.getDocumentByType(params);
							// A failed or error response skips the account without logging and
							// without touching report.
							if (retdocs == null || retdocs.isEmpty() || retdocs.containsKey("errnum")) {
								ecommacc.next();
								continue;
							}
							
							report = new MyHashMap();
							// Each element of data is one order: header fields plus its
							// documentTransactions and documentCosts lists.
							ArrayList<MyHashMap> vett_docs = (ArrayList<MyHashMap>) retdocs.getArrayList("data");
							if (vett_docs == null || vett_docs.size() == 0) {
								// Even with zero documents docnum is set, so done() can show the
								// "no new documents" text.
								report.put("docnum", 0);
								scrivi_log("=== Documenti trovati: 0", false);
								ecommacc.next();
								continue;
							}
							report.put("docnum", vett_docs.size());
							scrivi_log("=== Documenti trovati: "+vett_docs.size(), false);
							
							// Platform ids of orders saved in full; only these are confirmed at
							// the end of the account.
							ArrayList<String> vett_docs_ok = new ArrayList<String>();
							// Today's date, used as the creation date of new customers and
							// articles and for tesdoc_dtconford.
							String currdate = Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false);
							DatabaseActions tab_tesdoc = null;
							DatabaseActions tab_correl = null;
							DatabaseActions tab_clifor = null;
							DatabaseActions tab_varind = null;
							DatabaseActions tab_anapro = null;
							// Each order ends with docimp incremented, or with continue after
							// counting docerr or docsal. Failures on destinations and links count
							// an error but let the order go on, so one order can add to both
							// docerr and docimp.
							for (int numdoc = 0; numdoc < vett_docs.size(); numdoc++) {
								
								// Cancel returns at once. Orders already saved for this account
								// are not confirmed because postConfirmDocuments is skipped, so
								// they come back on the next run and then hit the duplicate check.
								if (attesa != null && attesa.isCancel) {
									return Globs.RET_CANCEL;
								}
								
								// Delivered to process() on the event thread to update the popup
								// label.
								publish("Scaricamento documento "+(numdoc+1)+" di "+vett_docs.size()+" in corso...");
								scrivi_log("--- Registrazione documento (Id: "+vett_docs.get(numdoc).getString("id")+")", false);								
								// docDate is cut to its first 10 characters, the date part; a
								// shorter value throws and ends the whole run through the outer
								// catch.
								scrivi_log("--- Data documento: "+vett_docs.get(numdoc).getString("docDate").substring(0, 10), false);
								scrivi_log("--- Numero documento: "+vett_docs.get(numdoc).getString("docNumber"), false);
								
								// A fresh Gest_Mag per order holds that order's rows in
								// vett_movmag and the document type row tabdoc.
								Gest_Mag gestmag = new Gest_Mag(conn, context, gl, myshop_acc.getString("myshopacc_codedocord"));
								
								// Customer resolution has three outcomes: an already linked
								// customer, the account's generic customer, or a newly created
								// one. clifor stays null if all of them fail.
								MyHashMap clifor = null;
								// Looks up the customer link by account type, account code, table
								// "clifor", platform customer id and customer type as codealt_1.
								tab_correl = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
								tab_correl.where.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
								tab_correl.where.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
								tab_correl.where.put("ecommercecorr_codetab", "clifor");
								tab_correl.where.put("ecommercecorr_codeest", vett_docs.get(numdoc).getString("customerSupplierId"));
								tab_correl.where.put("ecommercecorr_codealt_1", String.valueOf(Clifor.TYPE_CLI));
								// select() returns null when no row matches; a non-null result is
								// read directly as the matching row.
								ResultSet rs = tab_correl.select();
								if (rs != null) {
									tab_clifor = new DatabaseActions(context, conn, "clifor", gl.applic, false, false, false);
									tab_clifor.where.put("clifor_codetype", Clifor.TYPE_CLI);
									tab_clifor.where.put("clifor_code", Globs.chartoint(rs.getString("ecommercecorr_codeint")));
									clifor = DatabaseActions.getMyHashMapFromRS(tab_clifor.select(), true);
									// Even for a known customer the platform record is fetched
									// again, so that a delivery address used by this order is
									// written to varind.
									if (clifor != null) {
										
										// Controllo destinazioni
						    			params = new MyHashMap();
						    			params.put("id", vett_docs.get(numdoc).getString("customerSupplierId"));
										MyHashMap retclf = myshop_api.getCustomerSupplierById(params);
										// rs is closed here because the continue bypasses the
										// close further down.
										if (retclf == null || retclf.isEmpty()) {
											scrivi_log("### Errore registrazione documento, errore ricerca anagrafica soggetto su account ecommerce. (id: "+vett_docs.get(numdoc).getString("customerSupplierId")+")", false);
											report.put("docerr", report.getInt("docerr")+1);
											rs.close();
											continue;
										} else {
											ArrayList<MyHashMap> vett_ind = (ArrayList<MyHashMap>) retclf.getArrayList("customerSupplierAddresses");
											if (vett_ind != null && vett_ind.size() > 0) {
												for (int x = 0; x < vett_ind.size(); x++) {
													
													// Controllo esistenza destinazione 2
													if (!vett_docs.get(numdoc).getInt("destinationAddressId").equals(Globs.DEF_INT) &&
														vett_ind.get(x).getInt("addressId").equals(vett_docs.get(numdoc).getInt("destinationAddressId")) &&
											    		vett_ind.get(x).getMyHashMap("address") != null) {
														
														// Only the address whose addressId equals the
														// order's destinationAddressId is stored; a
														// destinationAddressId equal to Globs.DEF_INT is
														// treated as no destination.
														tab_varind = new DatabaseActions(context, conn, "varind", gl.applic, false, true, false);
														tab_varind.values.put("varind_type", 0);
														tab_varind.values.put("varind_cliforcode", clifor.getInt("clifor_code"));
														// The platform address id becomes varind_code, the
														// same value later put in tesdoc_coddes_1 when no
														// in-memory address is attached to the customer.
														tab_varind.values.put("varind_code", vett_docs.get(numdoc).getString("destinationAddressId"));
														tab_varind.values.put("varind_ragsoc", Globs.substr(vett_ind.get(x).getMyHashMap("address").getString("firstName"), 0, 80));
														tab_varind.values.put("varind_ragind", Globs.substr(vett_ind.get(x).getMyHashMap("address").getString("address1"), 0, 60));
														tab_varind.values.put("varind_ragcap", vett_ind.get(x).getMyHashMap("address").getString("zipPostalCode"));
														tab_varind.values.put("varind_ragcom", vett_ind.get(x).getMyHashMap("address").getString("city"));
														// Province and country ids become local codes
														// through getMyShopNazPrv, which may call the API
														// and add a link row.
														tab_varind.values.put("varind_ragprv", getMyShopNazPrv(ecommacc.getInt("ecommerceacc_typeacc"), ecommacc.getString("ecommerceacc_codeacc"), myshop_api, "paesi_codprv", vett_ind.get(x).getMyHashMap("address").getString("stateProvinceId")));
														tab_varind.values.put("varind_ragnaz", getMyShopNazPrv(ecommacc.getInt("ecommerceacc_typeacc"), ecommacc.getString("ecommerceacc_codeacc"), myshop_api, "paesi_codnaz", vett_ind.get(x).getMyHashMap("address").getString("countryId")));
														tab_varind.values.put("varind_telefono_1", vett_ind.get(x).getMyHashMap("address").getString("phoneNumber"));
														tab_varind.values.put("varind_fax_1", vett_ind.get(x).getMyHashMap("address").getString("faxNumber"));
														tab_varind.values.put("varind_email", vett_ind.get(x).getMyHashMap("address").getString("email"));
														
														// The where map repeats the destination key (type 0,
														// customer code, address id) used by the insert
														// below.
														tab_varind.where.put("varind_type", tab_varind.values.getInt("varind_type"));
														tab_varind.where.put("varind_cliforcode", tab_varind.values.getInt("varind_cliforcode"));
														tab_varind.where.put("varind_code", tab_varind.values.getString("varind_code"));
														
														// insert returns true on success; a failure is
														// counted, but the order keeps being imported.
														boolean errins = tab_varind.insert(Globs.DB_ALL);
														if (!errins) {
															scrivi_log("### Errore registrazione documento, errore inserimento destinazione del soggetto (id: "+ vett_docs.get(numdoc).getString("customerSupplierId")+").", false);
															report.put("docerr", report.getInt("docerr")+1);
														}
													}
												}
											}
										}
									}
									rs.close();
								} else {
									
									// No link exists, so the customer data comes from the
									// platform.
									params = new MyHashMap();
					    			params.put("id", vett_docs.get(numdoc).getString("customerSupplierId"));
									MyHashMap retclf = myshop_api.getCustomerSupplierById(params);
									if (retclf == null || retclf.isEmpty()) {
										scrivi_log("### Errore registrazione documento, errore ricerca anagrafica soggetto su account ecommerce. (id: "+vett_docs.get(numdoc).getString("customerSupplierId")+")", false);
										report.put("docerr", report.getInt("docerr")+1);
										continue;
									}
									
									tab_clifor = new DatabaseActions(context, conn, "clifor", gl.applic, false, true, false);
									
									// Soggetto senza partita IVA e codice fiscale: uso il cliente generico già impostato sull'account
									if (Globs.checkNullEmpty(retclf.getString("vatNumber")) && Globs.checkNullEmpty(retclf.getString("fiscalNumber")) && !Globs.checkNullZero(myshop_acc.getInt("myshopacc_cliforcode"))) {
										tab_clifor.where.put("clifor_codetype", Clifor.TYPE_CLI);
										tab_clifor.where.put("clifor_code", myshop_acc.getInt("myshopacc_cliforcode"));
										clifor = DatabaseActions.getMyHashMapFromRS(tab_clifor.select(), true); 
									} else {
										
										tab_clifor.values.put("clifor_codetype", Clifor.TYPE_CLI);
										// The new customer code comes from Clifor.findNewCode,
										// converted to int.
										tab_clifor.values.put("clifor_code",  Globs.chartoint(Clifor.findNewCode(conn, Clifor.TYPE_CLI, true)));
										
										// Dati cliente generico (senza partita IVA e codice fiscale)
										if (Globs.checkNullEmpty(retclf.getString("vatNumber")) && Globs.checkNullEmpty(retclf.getString("fiscalNumber"))) {
											// The generic customer is saved with a fixed name and
											// empty address and tax fields; the buyer's own
											// addresses are attached to clifor only in memory
											// further down.
											tab_clifor.values.put("clifor_ragsoc", "Cliente Generico MyShop" );
											tab_clifor.values.put("clifor_ragind", Globs.DEF_STRING);
											tab_clifor.values.put("clifor_ragcap", Globs.DEF_STRING);
											tab_clifor.values.put("clifor_ragcom", Globs.DEF_STRING);
											tab_clifor.values.put("clifor_ragprv", Globs.DEF_STRING);
											tab_clifor.values.put("clifor_ragnaz", Globs.DEF_STRING);
											tab_clifor.values.put("clifor_ragpiva", Globs.DEF_STRING);
											tab_clifor.values.put("clifor_ragcf", Globs.DEF_STRING);											
										} else {
											
											// Named after firstName, cut to 80 characters.
											tab_clifor.values.put("clifor_ragsoc", Globs.substr(retclf.getString("firstName"), 0, 80));
											ArrayList<MyHashMap> vett_ind = (ArrayList<MyHashMap>) retclf.getArrayList("customerSupplierAddresses");
											if (vett_ind != null && vett_ind.size() > 0) {
												for (int x = 0; x < vett_ind.size(); x++) {
													
													// Indirizzo sede del soggetto
													if (!vett_docs.get(numdoc).getInt("customerSupplierAddressId").equals(Globs.DEF_INT) &&
											    		vett_ind.get(x).getInt("addressId").equals(vett_docs.get(numdoc).getInt("customerSupplierAddressId")) &&
												    	vett_ind.get(x).getMyHashMap("address") != null) {
														
														// The address matching the order's
														// customerSupplierAddressId becomes the customer's
														// main address; the street is cut to 60 characters.
														tab_clifor.values.put("clifor_ragind", Globs.substr(vett_ind.get(x).getMyHashMap("address").getString("address1"), 0, 60));
														tab_clifor.values.put("clifor_ragcap", vett_ind.get(x).getMyHashMap("address").getString("zipPostalCode"));
														tab_clifor.values.put("clifor_ragcom", vett_ind.get(x).getMyHashMap("address").getString("city"));
														tab_clifor.values.put("clifor_ragprv", getMyShopNazPrv(ecommacc.getInt("ecommerceacc_typeacc"), ecommacc.getString("ecommerceacc_codeacc"), myshop_api, "paesi_codprv", vett_ind.get(x).getMyHashMap("address").getString("stateProvinceId")));
														tab_clifor.values.put("clifor_ragnaz", getMyShopNazPrv(ecommacc.getInt("ecommerceacc_typeacc"), ecommacc.getString("ecommerceacc_codeacc"), myshop_api, "paesi_codnaz", vett_ind.get(x).getMyHashMap("address").getString("countryId")));
													}
													
													// Controllo esistenza destinazione 2
													if (!vett_docs.get(numdoc).getInt("destinationAddressId").equals(Globs.DEF_INT) &&
														vett_ind.get(x).getInt("addressId").equals(vett_docs.get(numdoc).getInt("destinationAddressId")) &&
														vett_ind.get(x).getMyHashMap("address") != null) {
														
														// Destination rows are written with the new customer
														// code before the customer row itself is inserted
														// below.
														tab_varind = new DatabaseActions(context, conn, "varind", gl.applic, false, true, false);
														tab_varind.values.put("varind_type", 0);
														tab_varind.values.put("varind_cliforcode", tab_clifor.values.getInt("clifor_code"));
														tab_varind.values.put("varind_code", vett_docs.get(numdoc).getString("destinationAddressId"));
														tab_varind.values.put("varind_ragsoc", Globs.substr(vett_ind.get(x).getMyHashMap("address").getString("firstName"), 0, 80));
														tab_varind.values.put("varind_ragind", Globs.substr(vett_ind.get(x).getMyHashMap("address").getString("address1"), 0, 60));
														tab_varind.values.put("varind_ragcap", vett_ind.get(x).getMyHashMap("address").getString("zipPostalCode"));
														tab_varind.values.put("varind_ragcom", vett_ind.get(x).getMyHashMap("address").getString("city"));
														tab_varind.values.put("varind_ragprv", getMyShopNazPrv(ecommacc.getInt("ecommerceacc_typeacc"), ecommacc.getString("ecommerceacc_codeacc"), myshop_api, "paesi_codprv", vett_ind.get(x).getMyHashMap("address").getString("stateProvinceId")));
														tab_varind.values.put("varind_ragnaz", getMyShopNazPrv(ecommacc.getInt("ecommerceacc_typeacc"), ecommacc.getString("ecommerceacc_codeacc"), myshop_api, "paesi_codnaz", vett_ind.get(x).getMyHashMap("address").getString("countryId")));
														tab_varind.values.put("varind_telefono_1", vett_ind.get(x).getMyHashMap("address").getString("phoneNumber"));
														tab_varind.values.put("varind_fax_1", vett_ind.get(x).getMyHashMap("address").getString("faxNumber"));
														tab_varind.values.put("varind_email", vett_ind.get(x).getMyHashMap("address").getString("email"));
														boolean errins = tab_varind.insert(Globs.DB_ALL);
														if (!errins) {
															scrivi_log("### Errore registrazione documento, errore inserimento destinazione del soggetto (id: "+ vett_docs.get(numdoc).getString("customerSupplierId")+").", false);
															report.put("docerr", report.getInt("docerr")+1);
														}
													}
												}
											}
										
											// Both tax ids are copied as given; clifor_ragprivat
											// below depends on the VAT number alone.
											tab_clifor.values.put("clifor_ragpiva", retclf.getString("vatNumber"));
											tab_clifor.values.put("clifor_ragcf", retclf.getString("fiscalNumber"));
										}
										
										// Dati generici
										tab_clifor.values.put("clifor_ragprivat", false);
										// With no VAT number the customer is marked private; this
										// covers every generic customer and buyers that have only
										// a fiscal code.
										if (Globs.checkNullEmpty(tab_clifor.values.getString("clifor_ragpiva"))) {
											tab_clifor.values.put("clifor_ragprivat", true);
										}
										
										// Dati generici
										tab_clifor.values.put("clifor_telefono_1", retclf.getString("tel1"));
										tab_clifor.values.put("clifor_telefono_2", retclf.getString("tel2"));
										tab_clifor.values.put("clifor_fax_1", retclf.getString("fax"));
										tab_clifor.values.put("clifor_email_gen", retclf.getString("email"));
										tab_clifor.values.put("clifor_web", retclf.getString("web"));
										tab_clifor.values.put("clifor_categ_1", Globs.DEF_STRING);
										// Category 1 comes from the account setting when present,
										// otherwise it is left empty.
										if (!Globs.checkNullEmpty(myshop_acc.getString("myshopacc_cliforcat1"))) {
											tab_clifor.values.put("clifor_categ_1", myshop_acc.getString("myshopacc_cliforcat1"));
										}
										tab_clifor.values.put("clifor_codpag", Globs.DEF_STRING);
										
										// Codice listino del soggetto
										tab_clifor.values.put("clifor_codlis", Globs.DEF_STRING);
										// The platform priceListId is mapped to a local price list
										// through a "listin" link; without one the customer gets
										// no price list.
										tab_correl = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
										tab_correl.where.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
										tab_correl.where.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
										tab_correl.where.put("ecommercecorr_codetab", "listin");
										tab_correl.where.put("ecommercecorr_codeest", retclf.getString("priceListId"));
										rs = tab_correl.select();
										if (rs != null) {
											tab_clifor.values.put("clifor_codlis", rs.getString("ecommercecorr_codeint"));
											rs.close();
										}
										
										// Dati C/Mastro e C/Conto
										
										int typeco = 1;
										// typeco selects the kind of ledger row passed to
										// Pconti.findrecord: 1 for customers, 2 for suppliers.
										// codetype was set to TYPE_CLI above.
										if (tab_clifor.values.getInt("clifor_codetype").equals(Clifor.TYPE_FOR)) {
											typeco = 2;
										}
										// The returned row's mastro and conto become the
										// customer's ledger accounts; with no row they are left
										// unset.
										ResultSet pconti = Pconti.findrecord(conn, null, null, null, typeco);
										if (pconti != null) {
											tab_clifor.values.put("clifor_mastro", pconti.getInt("pconti_mastro"));
											tab_clifor.values.put("clifor_conto", pconti.getInt("pconti_conto"));
											pconti.close();
										}

										tab_clifor.values.put("clifor_alliva", true);
										tab_clifor.values.put("clifor_cognome", Globs.DEF_STRING);
										tab_clifor.values.put("clifor_nome", Globs.DEF_STRING);
										// Surname and name are stored only when both are present,
										// each cut to 40 characters.
										if (!Globs.checkNullEmpty(retclf.getString("firstName")) && !Globs.checkNullEmpty(retclf.getString("lastName"))) {
											tab_clifor.values.put("clifor_cognome", Globs.substr(retclf.getString("lastName"), 0, 40));	
											tab_clifor.values.put("clifor_nome", Globs.substr(retclf.getString("firstName"), 0, 40));	
										}
										// The creation date is the import date, not the order
										// date.
										tab_clifor.values.put("clifor_dtcreaz", currdate);
										tab_clifor.values.put("clifor_note", retclf.getString("note"));
										
										// Inserimento nuovo anagrafica
										boolean errins = tab_clifor.insert(Globs.DB_INS);
										// On failure no link is written and the order is counted
										// as an error.
										if (!errins) {
											scrivi_log("### Errore registrazione documento, errore inserimento nuovo soggetto (id: "+ vett_docs.get(numdoc).getString("customerSupplierId")+").", false);
											report.put("docerr", report.getInt("docerr")+1);
											continue;
										}
										
										// A new generic customer's code is saved on the account
										// and copied into myshop_acc only if the update succeeds.
										// The following anonymous orders in the same run then
										// reuse it through the branch above instead of creating
										// another one.
										if (Globs.checkNullEmpty(retclf.getString("vatNumber")) && Globs.checkNullEmpty(retclf.getString("fiscalNumber"))) {										

											// Salvo il codice del cliente generico sull'account
											DatabaseActions tab_acc = new DatabaseActions(context,conn,"myshopacc",gl.applic,false,false,false);
											tab_acc.values.put("myshopacc_cliforcode",tab_clifor.values.getInt("clifor_code"));
											tab_acc.where.put("myshopacc_code",ecommacc.getString("ecommerceacc_codeacc"));
											boolean errupd = tab_acc.update();
											if (errupd) {
												myshop_acc.put("myshopacc_cliforcode",tab_clifor.values.getInt("clifor_code"));
											}
											
										} else {
											
											// Inserisco il collegamento
											tab_correl = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
											// Identified buyers get a link from platform id to the
											// new code, so their next order takes the linked
											// branch; the insert result is not checked.
											tab_correl.values.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
											tab_correl.values.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
											tab_correl.values.put("ecommercecorr_codetab", "clifor");
											tab_correl.values.put("ecommercecorr_codeint", tab_clifor.values.getString("clifor_code"));
											tab_correl.values.put("ecommercecorr_codeest", vett_docs.get(numdoc).getString("customerSupplierId"));
											tab_correl.values.put("ecommercecorr_codealt_1", String.valueOf(Clifor.TYPE_CLI));
											tab_correl.values.put("ecommercecorr_descript", tab_clifor.values.getString("clifor_ragsoc"));
											tab_correl.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
											tab_correl.insert(Globs.DB_INS);
										}	
										
										// Ricerca nuovo anagrafica
										tab_clifor.where.put("clifor_codetype", Clifor.TYPE_CLI);
										// Reloads the saved row so clifor holds the customer as
										// stored.
										tab_clifor.where.put("clifor_code", tab_clifor.values.getInt("clifor_code"));
										clifor = DatabaseActions.getMyHashMapFromRS(tab_clifor.select(), true); 
									}
									
									// For buyers on a generic customer, new or reused, the order's
									// main and delivery addresses are kept in the clifor map under
									// destman1_address and destman2_address. These keys live only
									// in memory and drive the header name and destination texts
									// below.
									if (clifor != null && retclf != null && Globs.checkNullEmpty(retclf.getString("vatNumber")) && Globs.checkNullEmpty(retclf.getString("fiscalNumber")) && retclf.containsKey("customerSupplierAddresses")) {
										ArrayList<MyHashMap> vett_ind = (ArrayList<MyHashMap>) retclf.getArrayList("customerSupplierAddresses");
										if (vett_ind != null && vett_ind.size() > 0) {
											for (int x = 0; x < vett_ind.size(); x++) {
																										
												// Destinazione 1 = sede del soggetto
								    			if (!vett_docs.get(numdoc).getInt("customerSupplierAddressId").equals(Globs.DEF_INT) &&
								    				vett_ind.get(x).getInt("addressId").equals(vett_docs.get(numdoc).getInt("customerSupplierAddressId")) &&
									                vett_ind.get(x).getMyHashMap("address") != null) {
								    				
								    				clifor.put("destman1_address", vett_ind.get(x).getMyHashMap("address"));
								    			}
								    			
												// Destinazione 2
								    			if (!vett_docs.get(numdoc).getInt("destinationAddressId").equals(Globs.DEF_INT) && 
								    				vett_ind.get(x).getInt("addressId").equals(vett_docs.get(numdoc).getInt("destinationAddressId")) &&
				                    				vett_ind.get(x).getMyHashMap("address") != null) {
								    				
								    				clifor.put("destman2_address", vett_ind.get(x).getMyHashMap("address"));
								    			}
											}
										}
									}
								}
								
								// Covers a linked code whose customer row is gone, a failed reload
								// and a generic lookup that found nothing.
								if (clifor == null || clifor.isEmpty()) {
									scrivi_log("### Errore registrazione documento, errore ricerca anagrafica soggetto (id: "+vett_docs.get(numdoc).getString("customerSupplierId")+").", false);
									report.put("docerr", report.getInt("docerr")+1);
									continue;
								}								
								
// ============================================================================
//								Testata documento
// ============================================================================

								tab_tesdoc = new DatabaseActions(context, conn, "tesdoc", gl.applic, false, true, false);
								// Header key: account document code, order date, progressiveNumber
								// as number, docNumber as group, subject type 0 and customer code.
								// The same key is used for the duplicate check before saving.
								tab_tesdoc.values.put("tesdoc_code", myshop_acc.getString("myshopacc_codedocord"));
								tab_tesdoc.values.put("tesdoc_date", vett_docs.get(numdoc).getString("docDate").substring(0, 10));
								tab_tesdoc.values.put("tesdoc_num", vett_docs.get(numdoc).getInt("progressiveNumber"));
								tab_tesdoc.values.put("tesdoc_group", vett_docs.get(numdoc).getString("docNumber"));
								tab_tesdoc.values.put("tesdoc_typesogg", 0);
								tab_tesdoc.values.put("tesdoc_cliforcode", clifor.getInt("clifor_code"));
								
								// Descrizione soggetto
								if (clifor.containsKey("destman1_address")) {
									// For generic customers the shown name is the buyer's name
									// from the main address, not the generic customer's name.
									tab_tesdoc.values.put("tesdoc_clifordesc", clifor.getMyHashMap("destman1_address").getString("firstName"));
								} else {
									tab_tesdoc.values.put("tesdoc_clifordesc", clifor.getString("clifor_ragsoc"));
								}
								
								tab_tesdoc.values.put("tesdoc_codage", clifor.getString("clifor_codage"));
								tab_tesdoc.values.put("tesdoc_codpag", clifor.getString("clifor_codpag"));
								tab_tesdoc.values.put("tesdoc_raggrddt", clifor.getInt("clifor_raggrddt"));
								// For document types with tabdoc_typedoc 1, clifor_raggrord
								// replaces clifor_raggrddt.
								if (gestmag.tabdoc != null && gestmag.tabdoc.getInt("tabdoc_typedoc").equals(1)) {
									// Raggruppamento per ordini
									tab_tesdoc.values.put("tesdoc_raggrddt", clifor.getInt("clifor_raggrord"));
								}
								// The confirmation date is set to today only when the company
								// parameter paramazi_dtconforddoc asks for it.
								if (gestmag.tabdoc.getInt("tabdoc_typedoc").equals(1) && Globs.PARAMAZI != null && Globs.PARAMAZI.getBoolean("paramazi_dtconforddoc")) {
									tab_tesdoc.values.put("tesdoc_dtconford", currdate);
								}
								tab_tesdoc.values.put("tesdoc_art73", Globs.AZIENDA.getBoolean("azienda_art73numdoc"));
								tab_tesdoc.values.put("tesdoc_codmovmag", gestmag.tabdoc.getString("tabdoc_codecausmag"));
								// The reference fields repeat the document's own code, date,
								// number and group.
								tab_tesdoc.values.put("tesdoc_rifdoccode",  tab_tesdoc.values.getString("tesdoc_code"));
								tab_tesdoc.values.put("tesdoc_rifdocdate",  tab_tesdoc.values.getDateDB("tesdoc_date"));
								tab_tesdoc.values.put("tesdoc_rifdocnum",  tab_tesdoc.values.getInt("tesdoc_num"));
								tab_tesdoc.values.put("tesdoc_rifdocgroup",  tab_tesdoc.values.getString("tesdoc_group"));

								// Determino le destinazioni: 1 = sede del soggetto, 2 = destinazione di consegna
								tab_tesdoc.values.put("tesdoc_annotazioni_1", Globs.substr(vett_docs.get(numdoc).getString("note"), 0, 2000));
								// Order notes go into annotations, cut to 2000 characters.
								tab_tesdoc.values.put("tesdoc_coddes_1", Globs.DEF_STRING);
								tab_tesdoc.values.put("tesdoc_descdes_1", Globs.DEF_STRING);
								// Destination 1 text is built from destman1_address with one part
								// per line: name, address1, address2, then postcode and city on
								// one line, the province code in brackets and "Tel. " plus the
								// phone. For example, postcode P, city C and province X give the
								// line "P C (X)"; without a postcode C starts its own line, and
								// the province appears only when a city is present.
								String descdes1 = Globs.DEF_STRING;
								if (clifor.containsKey("destman1_address")) {
									descdes1 = clifor.getMyHashMap("destman1_address").getString("firstName");
									if (!clifor.getMyHashMap("destman1_address").getString("address1").isEmpty()) {
										descdes1 = descdes1.concat("\n"+clifor.getMyHashMap("destman1_address").getString("address1"));
									}
									if (!clifor.getMyHashMap("destman1_address").getString("address2").isEmpty()) {
										descdes1 = descdes1.concat("\n"+clifor.getMyHashMap("destman1_address").getString("address2"));
									}
									if (!clifor.getMyHashMap("destman1_address").getString("zipPostalCode").isEmpty()) {
										descdes1 = descdes1.concat("\n"+clifor.getMyHashMap("destman1_address").getString("zipPostalCode")+" ");
									}
									if (!clifor.getMyHashMap("destman1_address").getString("city").isEmpty()) {
										if (!clifor.getMyHashMap("destman1_address").getString("zipPostalCode").isEmpty()) {
											descdes1 = descdes1.concat(clifor.getMyHashMap("destman1_address").getString("city"));
										} else {
											descdes1 = descdes1.concat("\n"+clifor.getMyHashMap("destman1_address").getString("city"));
										}
										if (!clifor.getMyHashMap("destman1_address").getString("stateProvinceId").isEmpty()) {
											descdes1 = descdes1.concat(" ("+getMyShopNazPrv(ecommacc.getInt("ecommerceacc_typeacc"), ecommacc.getString("ecommerceacc_codeacc"), myshop_api, "paesi_codprv", clifor.getMyHashMap("destman1_address").getString("stateProvinceId"))+")");
										}
									}
									if (!clifor.getMyHashMap("destman1_address").getString("phoneNumber").isEmpty()) {
										descdes1 = descdes1.concat("\nTel. "+clifor.getMyHashMap("destman1_address").getString("phoneNumber"));
									}
									tab_tesdoc.values.put("tesdoc_descdes_1", Globs.substr(descdes1, 0, 2000));
								} else if (!vett_docs.get(numdoc).getInt("destinationAddressId").equals(Globs.DEF_INT)) {
									// Without an in-memory address but with a platform destination
									// id, only the code is stored; it matches the varind_code
									// written for this customer above.
									tab_tesdoc.values.put("tesdoc_coddes_1", vett_docs.get(numdoc).getInt("destinationAddressId"));
								}
								
								tab_tesdoc.values.put("tesdoc_coddes_2", Globs.DEF_STRING);
								tab_tesdoc.values.put("tesdoc_descdes_2", Globs.DEF_STRING);
								// Same layout as destination 1 but taken from destman2_address and
								// cut to 128 characters instead of 2000.
								String descdes2 = Globs.DEF_STRING;
								if (clifor.containsKey("destman2_address")) {
									descdes2 = clifor.getMyHashMap("destman2_address").getString("firstName");
									if (!clifor.getMyHashMap("destman2_address").getString("address1").isEmpty()) {
										descdes2 = descdes2.concat("\n"+clifor.getMyHashMap("destman2_address").getString("address1"));
									}
									if (!clifor.getMyHashMap("destman2_address").getString("address2").isEmpty()) {
										descdes2 = descdes2.concat("\n"+clifor.getMyHashMap("destman2_address").getString("address2"));
									}
									if (!clifor.getMyHashMap("destman2_address").getString("zipPostalCode").isEmpty()) {
										descdes2 = descdes2.concat("\n"+clifor.getMyHashMap("destman2_address").getString("zipPostalCode")+" ");
									}
									if (!clifor.getMyHashMap("destman2_address").getString("city").isEmpty()) {
										if (!clifor.getMyHashMap("destman2_address").getString("zipPostalCode").isEmpty()) {
											descdes2 = descdes2.concat(clifor.getMyHashMap("destman2_address").getString("city"));
										} else {
											descdes2 = descdes2.concat("\n"+clifor.getMyHashMap("destman2_address").getString("city"));
										}
										if (!clifor.getMyHashMap("destman2_address").getString("stateProvinceId").isEmpty()) {
											descdes2 = descdes2.concat(" ("+getMyShopNazPrv(ecommacc.getInt("ecommerceacc_typeacc"), ecommacc.getString("ecommerceacc_codeacc"), myshop_api, "paesi_codprv", clifor.getMyHashMap("destman2_address").getString("stateProvinceId"))+")");
										}
									}
									if (!clifor.getMyHashMap("destman2_address").getString("phoneNumber").isEmpty()) {
										descdes2 = descdes2.concat("\nTel. "+clifor.getMyHashMap("destman2_address").getString("phoneNumber"));
									}
									tab_tesdoc.values.put("tesdoc_descdes_2", Globs.substr(descdes2, 0, 128));
								}

// ============================================================================
//								Corpo documento
// ============================================================================								
								
								boolean errcorpo = false;
								// errcorpo is set when any article row fails; the row loop then
								// breaks and the order is dropped before saving, with its error
								// already counted once.
								ArrayList<MyHashMap> vett_righe = (ArrayList<MyHashMap>) vett_docs.get(numdoc).getArrayList("documentTransactions");
								if (vett_righe != null && vett_righe.size() > 0) {
									
									for (int numrig = 0; numrig < vett_righe.size(); numrig++) {	
										
										// Ricerca articolo
										ResultSet anapro = null;
										// Article lookup by platform productId through an "anapro"
										// link. Linked articles are read as they are; unlinked
										// ones are created from the platform product.
										tab_correl = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
										tab_correl.where.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
										tab_correl.where.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
										tab_correl.where.put("ecommercecorr_codetab", "anapro");
										tab_correl.where.put("ecommercecorr_codeest", vett_righe.get(numrig).getString("productId"));
										rs = tab_correl.select();
										if (rs != null) {
											tab_anapro = new DatabaseActions(context, conn, "anapro", gl.applic, false, false, false);
											tab_anapro.where.put("anapro_code", rs.getString("ecommercecorr_codeint"));
											anapro = tab_anapro.select();
											rs.close();
										} else {
											// Each failure below sets errcorpo, counts docerr once
											// and breaks out of the row loop.
											params = new MyHashMap();
							    			params.put("id", vett_righe.get(numrig).getString("productId"));
											MyHashMap retpro = myshop_api.getProductById(params);
											if (retpro == null || retpro.isEmpty()) {
												errcorpo = true;
												scrivi_log("### Errore registrazione documento, errore ricerca anagrafica articolo su account ecommerce. (id: "+vett_docs.get(numdoc).getString("customerSupplierId")+")", false);
												report.put("docerr", report.getInt("docerr")+1);
												break;
											}
											// The local code is the sku, otherwise the platform
											// id. If that code already belongs to an article, a
											// new progressive code is generated, and if that one
											// is taken too the order fails.
											tab_anapro = new DatabaseActions(context, conn, "anapro", gl.applic, false, true, false);
											
									    	// Codice articolo
									    	if (!Globs.checkNullEmpty(retpro.getString("sku"))) {
									    		tab_anapro.values.put("anapro_code", retpro.getString("sku"));
									    	} else if (!Globs.checkNullEmpty(retpro.getString("id"))) {
									    		tab_anapro.values.put("anapro_code", retpro.getString("id"));
									    	}
									    	anapro = Anapro.findrecord(conn, tab_anapro.values.getString("anapro_code"));
									    	if (anapro != null) {
									    		anapro.close();
												anapro = null;
												
												// Aggiorno codice esistente con un altro progressivo numerico
												tab_anapro.values.put("anapro_code", Anapro.getNewProCode(context, conn, gl.applic, true));
												anapro = Anapro.findrecord(conn, tab_anapro.values.getString("anapro_code"));
												if (anapro != null) {
													anapro.close();
													anapro = null;
													errcorpo = true;
													scrivi_log("### Errore registrazione documento, errore ricerca nuovo codice per inserimento articolo. (id: "+vett_docs.get(numdoc).getString("customerSupplierId")+")", false);
													report.put("docerr", report.getInt("docerr")+1);
													break;
												}
									    	}
									    	
											// Descrizione articolo
				                			if (!Globs.checkNullEmpty(retpro.getString("shortDescription"))) {
												// Description is shortDescription, otherwise name,
												// both cut to 128 characters, otherwise a fixed
												// placeholder text.
												tab_anapro.values.put("anapro_descript", Globs.substr(retpro.getString("shortDescription"), 0, 128));
				                			} else if (!Globs.checkNullEmpty(retpro.getString("name"))) {
				                				tab_anapro.values.put("anapro_descript", Globs.substr(retpro.getString("name"), 0, 128));
				                			} else {
				                				tab_anapro.values.put("anapro_descript", "Descrizione non disponibile");
				                			} 
				                			
				                			// Aliquota IVA
											tab_anapro.values.put("anapro_iva", Globs.DEF_STRING);
											// VAT code: first a "tabiva" link for taxCategoryId,
											// then a VAT row matching taxPercentage; if both fail
											// it stays empty.
											if (!Globs.checkNullEmpty(vett_righe.get(numrig).getString("taxCategoryId"))) {
												tab_correl = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
												tab_correl.where.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
												tab_correl.where.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
												tab_correl.where.put("ecommercecorr_codetab", "tabiva");
												tab_correl.where.put("ecommercecorr_codeest", vett_righe.get(numrig).getString("taxCategoryId"));
												rs = tab_correl.select();
												if (rs != null) {
													tab_anapro.values.put("anapro_iva", rs.getString("ecommercecorr_codeint"));
													rs.close();
												}
											}
											if (Globs.checkNullEmpty(tab_anapro.values.getString("anapro_iva"))) {
												MyHashMap tabiva = DatabaseActions.getMyHashMapFromRS(Tabiva.findpercaliq(conn, vett_righe.get(numrig).getDouble("taxPercentage")), true);
												if (tabiva != null) {
													tab_anapro.values.put("anapro_iva", tabiva.getString("tabiva_code"));
												}
											}

					    					// Unità di misura
				                			tab_anapro.values.put("anapro_unitamis", Globs.substr(retpro.getString("unitOfMeasure"), 0, 10));
											
											// Ricerca dati variante
									    	if (retpro.containsKey("productVariants") && retpro.getArrayList("productVariants").size() > 0) {
									    		// Only the first variant is read: weight and three
									    		// dimensions, plus the gtin of its first attribute
									    		// combination stored as anapro_riforn.
									    		MyHashMap varprod = (MyHashMap) retpro.getArrayList("productVariants").get(0);
									    		if (varprod != null) {
									    			tab_anapro.values.put("anapro_pesonetto", varprod.getDouble("weight")); // Peso articolo
									    			tab_anapro.values.put("anapro_profond", varprod.getDouble("length")); // Lunghezza
									    			tab_anapro.values.put("anapro_larghezza", varprod.getDouble("width")); // Larghezza
									    			tab_anapro.values.put("anapro_altezza", varprod.getDouble("height")); // Altezza
									    			if (varprod.containsKey("productVariantAttributeCombinations")) {
									    				MyHashMap varcomb = (MyHashMap) varprod.getArrayList("productVariantAttributeCombinations").get(0);
									    				if (varcomb != null) {
									    					tab_anapro.values.put("anapro_riforn", varcomb.getString("gtin")); // EAN
									    				}
									    			}
									    		}
									    	}
									    	
									    	// Fattori
									    	tab_anapro.values.put("anapro_numpezzi", 1D);
									    	// New articles get conversion factors of 1 and the
									    	// fixed defaults below.
									    	tab_anapro.values.put("anapro_numcolli", 1D);
									    	tab_anapro.values.put("anapro_coefmoltip", 1D);
									    	
									    	// Dati predefiniti
									    	tab_anapro.values.put("anapro_indicontab", 1);
									    	tab_anapro.values.put("anapro_riapprov", 30); 
									    	tab_anapro.values.put("anapro_dtcreaz", currdate); 
									    	tab_anapro.values.put("anapro_ecomm_abil", true); 
									    	
									    	// Inserimento nuovo articolo
									    	boolean errart = tab_anapro.insert(Globs.DB_INS);
									    	// The article is created before its link, so a failing
									    	// insert leaves no link behind.
									    	if (!errart) {
									    		errcorpo = true;
												scrivi_log("### Errore registrazione documento, errore inserimento articolo su tabella anapro (id: "+vett_righe.get(numrig).getString("productId")+") riga "+(numrig+1), false);
												report.put("docerr", report.getInt("docerr")+1);
												break;
									    	}
		
									    	// Salvo il collegamento
									    	tab_correl = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
									    	tab_correl.values.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
									    	tab_correl.values.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
									    	tab_correl.values.put("ecommercecorr_codetab", "anapro");
									    	tab_correl.values.put("ecommercecorr_codeint", tab_anapro.values.getString("anapro_code"));
									    	tab_correl.values.put("ecommercecorr_codeest", retpro.getString("id"));
									    	tab_correl.values.put("ecommercecorr_codealt_1", Globs.DEF_STRING);
									    	tab_correl.values.put("ecommercecorr_codealt_2", Globs.DEF_STRING);
									    	tab_correl.values.put("ecommercecorr_codealt_3", Globs.DEF_STRING);
									    	tab_correl.values.put("ecommercecorr_descript", tab_anapro.values.getString("anapro_descript")); 
									    	tab_correl.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
									    	if (retpro.containsKey("productVariants") && retpro.getArrayList("productVariants").size() > 0) {
									    		MyHashMap varprod = (MyHashMap) retpro.getArrayList("productVariants").get(0);
									    		if (varprod != null) {
									    			tab_correl.values.put("ecommercecorr_codealt_1", varprod.getString("id"));
									    			if (varprod.containsKey("productVariantAttributeCombinations")) {
									    				MyHashMap varcomb = (MyHashMap) varprod.getArrayList("productVariantAttributeCombinations").get(0);
									    				if (varcomb != null) {
									    					tab_correl.values.put("ecommercecorr_codealt_2", varcomb.getString("id"));
									    					if (varcomb.containsKey("productVariantAttributeCombinationPrices")) {
									    						MyHashMap varpric = (MyHashMap) varcomb.getArrayList("productVariantAttributeCombinationPrices").get(0);
									    						if (varpric != null) {
									    							tab_correl.values.put("ecommercecorr_codealt_3", varpric.getString("id"));
									    						}
									    					}
									    				}
									    			}
									    		}
									    	}
									    	tab_correl.insert(Globs.DB_INS);
									    	
											// Ricerca nuovo articolo
									    	tab_anapro.where.put("anapro_code", tab_anapro.values.getString("anapro_code"));
									    	// Rereads the article so the row passed to Gest_Mag is
									    	// the stored one.
									    	anapro = tab_anapro.select();		
										}
										
										// Covers a linked code whose article row is gone and a
										// failed reread after creation.
										if (anapro == null) {
											errcorpo = true;
											scrivi_log("### Errore registrazione documento, errore ricerca articolo su tabella anapro (id: "+vett_righe.get(numrig).getString("productId")+") riga "+(numrig+1), false);
											report.put("docerr", report.getInt("docerr")+1);
											break;
										}
										
										// The row copies the header key, so every movmag row
										// belongs to the header being built.
										MyHashMap valrow = new MyHashMap();
										valrow.put("movmag_code", tab_tesdoc.values.getString("tesdoc_code"));
										valrow.put("movmag_date", tab_tesdoc.values.getDateDB("tesdoc_date"));
										valrow.put("movmag_num", tab_tesdoc.values.getInt("tesdoc_num"));
										valrow.put("movmag_group", tab_tesdoc.values.getString("tesdoc_group"));
										valrow.put("movmag_typesogg", tab_tesdoc.values.getInt("tesdoc_typesogg"));
										valrow.put("movmag_cliforcode", tab_tesdoc.values.getInt("tesdoc_cliforcode"));
										valrow.put("movmag_descpro", anapro.getString("anapro_descript"));
										valrow.put("movmag_quantita", vett_righe.get(numrig).getDouble("quantity"));
										// clifor is non-null here after the check above. Price
										// list, commission and discount tables come from the
										// customer, while the three discounts are reset.
										if (clifor != null) {
											valrow.put("movmag_codelistin", clifor.getString("clifor_codlis"));
											valrow.put("movmag_tabprovvclf", clifor.getString("clifor_codprovvig"));
											valrow.put("movmag_tabscontoclf", clifor.getString("clifor_codsco"));
										}
										valrow.put("movmag_sconto_1", Globs.DEF_DOUBLE);
										valrow.put("movmag_sconto_2", Globs.DEF_DOUBLE);
										valrow.put("movmag_sconto_3", Globs.DEF_DOUBLE);
										valrow.put("movmag_codiva", anapro.getString("anapro_iva"));
										// Type 0 is an article row; when add_movmag_row returns
										// null, the row is taken to be the last element of
										// vett_movmag.
										Integer numrow = gestmag.add_movmag_row(false, null, 0, anapro, valrow);
										if (numrow == null) {
											numrow = (gestmag.vett_movmag.size()-1);
										}
										// The platform netValue goes into movmag_preznettiva, then
										// price, line amount and line VAT are recomputed in this
										// order.
										gestmag.vett_movmag.get(numrow).put("movmag_preznettiva", vett_righe.get(numrig).getDouble("netValue"));
										gestmag.calcola_prezzo(numrow, null);
										gestmag.calcola_importo_riga(gestmag.vett_movmag, numrow);
										gestmag.calcola_iva_riga(gestmag.vett_movmag, numrow, null);
										if (anapro != null) {
											anapro.close();
										}
										
										// Rows beyond Gest_Mag.MAX_MOVMAG_ROWS are dropped without
										// an error; the costs loop checks the same cap.
										if (gestmag.vett_movmag.size() >= Gest_Mag.MAX_MOVMAG_ROWS) {
											break;
										}
									}
								}
								
								// Inserimento costi aggiuntivi
								ArrayList<MyHashMap> vett_costi = (ArrayList<MyHashMap>) vett_docs.get(numdoc).getArrayList("documentCosts");
								// Extra costs become type 2 rows with no article: name as
								// description, quantity, and value as movmag_preznettiva.
								if (vett_costi != null && vett_costi.size() > 0) {
									for (int numcos = 0; numcos < vett_costi.size(); numcos++) {
										
										MyHashMap valrow = new MyHashMap();
										valrow.put("movmag_code", tab_tesdoc.values.getString("tesdoc_code"));
										valrow.put("movmag_date", tab_tesdoc.values.getDateDB("tesdoc_date"));
										valrow.put("movmag_num", tab_tesdoc.values.getInt("tesdoc_num"));
										valrow.put("movmag_group", tab_tesdoc.values.getString("tesdoc_group"));
										valrow.put("movmag_typesogg", tab_tesdoc.values.getInt("tesdoc_typesogg"));
										valrow.put("movmag_cliforcode", tab_tesdoc.values.getInt("tesdoc_cliforcode"));
										valrow.put("movmag_descpro", vett_costi.get(numcos).getString("name"));
										valrow.put("movmag_quantita", vett_costi.get(numcos).getDouble("quantity"));
										valrow.put("movmag_sconto_1", Globs.DEF_DOUBLE);
										valrow.put("movmag_sconto_2", Globs.DEF_DOUBLE);
										valrow.put("movmag_sconto_3", Globs.DEF_DOUBLE);
										valrow.put("movmag_codiva", Globs.DEF_STRING);
										
										// Aliquota IVA
										if (!Globs.checkNullEmpty(vett_costi.get(numcos).getString("taxCategoryId"))) {
											// VAT follows the same two-step lookup as for
											// articles: link by taxCategoryId, then match by
											// taxPercentage.
											tab_correl = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
											tab_correl.where.put("ecommercecorr_typeacc", ecommacc.getInt("ecommerceacc_typeacc"));
											tab_correl.where.put("ecommercecorr_codeacc", ecommacc.getString("ecommerceacc_codeacc"));
											tab_correl.where.put("ecommercecorr_codetab", "tabiva");
											tab_correl.where.put("ecommercecorr_codeest", vett_costi.get(numcos).getString("taxCategoryId"));
											rs = tab_correl.select();
											if (rs != null) {
												valrow.put("movmag_codiva", rs.getString("ecommercecorr_codeint"));
												rs.close();
											}
										}
										if (Globs.checkNullEmpty(valrow.getString("movmag_codiva"))) {
											MyHashMap tabiva = DatabaseActions.getMyHashMapFromRS(Tabiva.findpercaliq(conn, vett_costi.get(numcos).getDouble("taxPercentage")), true);
											if (tabiva != null) {
												valrow.put("movmag_codiva", tabiva.getString("tabiva_code"));
											}
										}
										
										Integer numrow = gestmag.add_movmag_row(false, null, 2, null, valrow);
										if (numrow == null) {
											numrow = (gestmag.vett_movmag.size()-1);
										}
										gestmag.vett_movmag.get(numrow).put("movmag_preznettiva", vett_costi.get(numcos).getDouble("value"));
										gestmag.calcola_prezzo(numrow, null);
										gestmag.calcola_importo_riga(gestmag.vett_movmag, numrow);
										gestmag.calcola_iva_riga(gestmag.vett_movmag, numrow, null);
										
										if (gestmag.vett_movmag.size() >= Gest_Mag.MAX_MOVMAG_ROWS) {
											break;
										}
									}
								}

// ============================================================================
//								Salvataggio
// ============================================================================								

								if (errcorpo) {
									// An article failure drops the order; it is not confirmed, so
									// the platform can send it again on the next run.
									continue;
								}
								
								// An order with neither article rows nor costs is counted as an
								// error.
								if (gestmag.vett_movmag.size() == 0) {
									scrivi_log("### Errore registrazione documento, non sono presenti righe nel corpo documento", false);
									report.put("docerr", report.getInt("docerr")+1);
									continue;
								}
								
								// Calcolo dati testata
								MyHashMap totali = gestmag.calcola_totali_tesdoc();
								// Parcel, piece and weight totals come from the rows; VAT and
								// document totals are set even when totals is empty.
								if (totali != null && totali.size() > 0) {
									tab_tesdoc.values.put("tesdoc_totcolli", totali.getDouble("tesdoc_totcolli"));
									tab_tesdoc.values.put("tesdoc_totpezzi", totali.getDouble("tesdoc_totpezzi"));
									tab_tesdoc.values.put("tesdoc_totpesonetto", totali.getDouble("tesdoc_totpesonetto"));
									tab_tesdoc.values.put("tesdoc_totpesolordo", totali.getDouble("tesdoc_totpesolordo"));
								}
								tab_tesdoc.values.put("tesdoc_impiva", gestmag.calcola_piede_totiva());								
								tab_tesdoc.values.put("tesdoc_impdoc", gestmag.calcola_piede_totdoc(true));
								tab_tesdoc.values.put("tesdoc_utlastagg", Globs.UTENTE.getString("utenti_name"));
								tab_tesdoc.values.put("tesdoc_dtlastagg", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
								
								// Controllo presenza nuovo documento
								tab_tesdoc.where.put("tesdoc_code", tab_tesdoc.values.getString("tesdoc_code"));
								// A header with the same full key means the order was imported
								// before. It is counted as skipped, not as an error, and since it
								// is not confirmed the platform may send it again.
								tab_tesdoc.where.put("tesdoc_date", tab_tesdoc.values.getDateDB("tesdoc_date"));
								tab_tesdoc.where.put("tesdoc_num", tab_tesdoc.values.getInt("tesdoc_num"));
								tab_tesdoc.where.put("tesdoc_group", tab_tesdoc.values.getString("tesdoc_group"));
								tab_tesdoc.where.put("tesdoc_typesogg", tab_tesdoc.values.getInt("tesdoc_typesogg"));
								tab_tesdoc.where.put("tesdoc_cliforcode", tab_tesdoc.values.getInt("tesdoc_cliforcode"));
								ResultSet check_tesdoc = tab_tesdoc.select();
								if (check_tesdoc != null) {
									check_tesdoc.close();
									scrivi_log("### Errore registrazione documento, documento già esistente", false);
									report.put("docsal", report.getInt("docsal")+1);
									continue;
								}
								
								// Registrazione testata
								boolean err = tab_tesdoc.insert(Globs.DB_ALL);
								// The header is written first, then the rows through
								// scrivi_magazzino with the header values; either failure counts
								// an error and leaves the order unconfirmed.
								if (!err) {
									scrivi_log("### Errore registrazione documento, errore registrazione dati testata (tesdoc)", false);
									report.put("docerr", report.getInt("docerr")+1);
									continue;
								}
								
								// Registrazione movimenti
								err = gestmag.scrivi_magazzino(conn, context, gl.applic, tab_tesdoc.values, false, true);
								if (!err) {
									scrivi_log("### Errore registrazione documento, errore registrazione corpo documento (movmag)", false);
									report.put("docerr", report.getInt("docerr")+1);
									continue;
								}
								
								// Notifiche
								Gest_Mag.sendNotification(context, conn, gl, 0, tab_tesdoc.values);
								
								// Reached only after header and rows were written and the
								// notification was sent, whose result is not checked; only these
								// ids are confirmed.
								vett_docs_ok.add(vett_docs.get(numdoc).getString("id"));								
								scrivi_log("--- Fine registrazione documento (Id: "+vett_docs.get(numdoc).getString("id")+")", false);
								report.put("docimp", report.getInt("docimp")+1);
							}
							
							// Segnalo alla piattaforma l'ok ricezione
							if (vett_docs_ok != null && vett_docs_ok.size() > 0) {
								// Confirmation is sent once per account after all its orders. A
								// failure is only logged, so those orders may be downloaded again
								// and then hit the duplicate check.
								boolean errconf = myshop_api.postConfirmDocuments(vett_docs_ok);
								if (!errconf) {
									scrivi_log("### Errore in procedura di segnalazione dei documenti processati.", false);
								}
							}
						}
						
						// Accounts of other types also reach this end line.
						scrivi_log("=== Fine scaricamento documenti per account: "+ecommacc.getString("ecommerceacc_codeacc")+" - "+ecommacc.getString("ecommerceacc_descript"), false);
						ecommacc.next();	
					}
					ecommacc.close();
				}
				
			} catch (Exception e) {
				// Any exception ends the run for all remaining accounts, and the saved orders of
				// the current account are not confirmed.
				Globs.gest_errore(context, e, true, false);
				scrivi_log("### "+e.getMessage(), false);
				return Globs.RET_ERROR;
			} finally {
				if (ecommacc != null) {
					try {
						ecommacc.close();
					} catch (Exception e) {
						scrivi_log("### "+e.getMessage(), false);
					}
				}
				// Passing true closes the log file and clears logfw.
				scrivi_log("******* Fine elaborazione", true);
			}
			
			return ret;
    	}
    	
    	// Dopo task
    	@Override
		protected void done() {
    		
			// get() returns the value of doInBackground or throws; the catches below report those
			// cases.
			try {
				
				// Recupero ritorno
				String ret = (String) get();
				
				// Messages are shown only when a popup exists, so timed runs finish silently.
				if (ret.equals(Globs.RET_ERROR)) {
					
					if (attesa != null) {
						Globs.mexbox(attesa, "Attenzione", "Elaborazione terminata con errori!", JOptionPane.ERROR_MESSAGE); 					
					}
					
				} else if (ret.equals(Globs.RET_CANCEL)) {
					
					if (attesa != null) {
						Globs.mexbox(attesa, "Attenzione", "Elaborazione interrotta dall'utente!", JOptionPane.WARNING_MESSAGE); 					
					}
					
				} else if (ret.equals(Globs.RET_OK)) {
					
					if (attesa != null) {
						
						int icomex = JOptionPane.INFORMATION_MESSAGE;
						String strmex = "Elaborazione terminata correttamente!"; 
						
						// report stays null when no MyShop account got as far as a successful
						// download; then only the plain success text is shown.
						if (report != null && !report.isEmpty()) {
							
							// A docnum equal to Globs.DEF_INT selects the "no new documents" text
							// instead of the table.
							if (report.getInt("docnum").equals(Globs.DEF_INT)) {
								strmex = strmex.concat("<br><br>Nessun nuovo documento trovato.");
							} else {
								
								// Any counted error switches the title to "with errors" and the
								// icon to a warning, even though the worker returned RET_OK.
								if (!report.getInt("docerr").equals(Globs.DEF_INT)) {
									icomex = JOptionPane.WARNING_MESSAGE; 
									strmex = "Elaborazione terminata con errori!";
								}
								
								strmex = strmex.concat("<br><br>");
								strmex = strmex.concat("<table cellspacing=\"5\">");
								strmex = strmex.concat("<tr><td><center><strong>Riepilogo</strong></center></td></tr>");
								strmex = strmex.concat("<tr><td>Documenti trovati:</td><td align=\"right\">"+report.getInt("docnum")+"</td></tr>");
								strmex = strmex.concat("<tr><td>Documenti importati:</td><td align=\"right\">"+report.getInt("docimp")+"</td></tr>");
								strmex = strmex.concat("<tr><td><strong><font color=\"orange\">Documenti saltati *:</font></strong></td><td align=\"right\"><strong><font color=\"orange\">"+report.getInt("docsal")+"</font></strong></td></tr>");	
								
								if (report.getInt("docerr").equals(Globs.DEF_INT)) {
									strmex = strmex.concat("<tr><td>Errori rilevati:</td><td align=\"right\">"+report.getInt("docerr")+"</td></tr>");
								} else {
									strmex = strmex.concat("<tr><td><strong><font color=\"red\">Errori rilevati:</font></strong></td><td align=\"right\"><strong><font color=\"red\">"+report.getInt("docerr")+"</font></strong></td></tr>");
								}
								
								strmex = strmex.concat("<tr><td></td></tr>");
								strmex = strmex.concat("</table>");
								
								// The footnote explains the orange skipped count and is added only
								// when that count is set.
								if (!report.getInt("docsal").equals(Globs.DEF_INT)) {
									strmex = strmex.concat("* I documenti saltati si intendono già scaricati.");
									strmex = strmex.concat("<br><br>");
								}
							}
						}
						
						Globs.mexbox(attesa, "Informazione", "<HTML>"+strmex+"</HTML>", icomex);
					}	
				}
									
			} catch (ExecutionException e) {
				Globs.gest_errore(attesa, e, true, false);
			} catch (CancellationException e) {
				Globs.gest_errore(attesa, e, true, false);
			} catch (InterruptedException e) {
				Globs.gest_errore(attesa, e, true, false);
			} finally {
				// The popup is closed on every outcome, including exceptions from get().
				if (attesa != null) {
					attesa.dispose();
				}
			}
		}
    	
    	// Scrittura file di log
    	private void scrivi_log(String logtext, boolean endlog) {
    		    		
    		// Logging is on unless aziconf_ecommgetord_logs is false; with AZICONF not loaded, it
    		// logs.
    		if (Globs.AZICONF != null && !Globs.AZICONF.getBoolean("aziconf_ecommgetord_logs")) {
    			return;
    		}
    		
    		try {
    			
    			// The first call of a run opens the file.
    			if (logfw == null) {
    				
    				File logfile = new File(Globs.PATH_STAMPE + "ecommerce" + Globs.PATH_SEP);
    				if (!logfile.exists()) { // Se non esiste lo creo
    					// If the directory cannot be created the line is dropped and logfw stays
    					// null, so each later call tries again.
    					if (!logfile.mkdirs()) { // Se non riesco a creare la directory
    						return;
    					}
    		     	}
    				
    				logfile = new File(Globs.PATH_STAMPE + "ecommerce" + Globs.PATH_SEP + "getdocs_log.txt");
    				// Opened with append false, so each run overwrites getdocs_log.txt and the
    				// file holds only the latest run.
    				logfw = new FileWriter(logfile,false);
    			}
    			
    			logfw.write(sdf_log.format(new Date())+" - "+logtext+"\n");
    			// Each line is flushed, so the file can be read while the worker runs.
    			logfw.flush();
    			
    			// endlog closes and clears logfw, so the next run opens the file again.
    			if (endlog) {
    				logfw.close();
    				logfw = null;
    			}
    			
    		} catch(IOException err) {
    			// Write failures are reported but do not stop the import.
    			Globs.gest_errore(context, err, true, false);
    		} 
		}
    	
    	// Processo task
    	@Override
		protected void process(List<Object> messages) {
			
	        if (messages == null){
	            return;
	        }
	        
			// Timed runs have no popup to update.
			if (attesa == null) {
				return;
			}
			
			try {
				
				// publish can batch several messages into one call; each is set in turn, so the
				// label ends on the latest.
				for (int num = 0; num < messages.size(); num++) {
					attesa.up_label.setText(String.valueOf(messages.get(num)));					
				}
				
			} catch (Exception e) {
				Globs.gest_errore(context, e, true, false);
			}
		}
	}
    
    // Ricezione gestione documenti di magazzino
    public void getDocuments() {
		// The popup is assigned before the worker is built, so the constructor sets its label and
		// doInBackground skips the lock; execute starts the worker before the popup is shown.
		attesa = new Popup_Attesa(conn,gl.applic,"Attendere");
		taskdocs = new MyTaskDocs();
		taskdocs.execute();
		attesa.start(true);
    }
    
    // Timer ricezione gestione documenti di magazzino
 	public void startDocumentsTimer() {
 		
 		// Same flag as the worker's check: when it is set, no timer is scheduled.
 		if (Globs.AZICONF != null && Globs.AZICONF.getBoolean("aziconf_ecommgetord_mode")) {
 			return;
 		}
		
		if (ecmgetord == null) {
	    	ecmgetord = new Timer();
		}
		// Each call schedules one more task on the same Timer, first run at once, then every
		// FREQAGGORD milliseconds.
		ecmgetord.schedule(new EcommDocsTimerTask(), 0, FREQAGGORD);
	}
 	
 	public Timer getDocumentsTimer() {
 		return ecmgetord;
 	}
 	
 	/**
 	 * Runs on the Timer thread and only starts the SwingWorker, so the import itself runs on a
 	 * worker thread.
 	 */
 	public class EcommDocsTimerTask extends TimerTask {
		private boolean pause = false;
		@Override
		public void run() {
			// The tick is skipped while paused or while the previous worker is still running; the
			// next chance comes one period later.
			if (!pause && (taskdocs == null || taskdocs.isDone())) {
				 taskdocs = new MyTaskDocs();
				 taskdocs.execute();
			}
		}
		public void setPause(boolean pause) {
			this.pause = pause;
		}
	 }
	
	// Ricezione nazione e provincia MyShop
	public String getMyShopNazPrv(int typeacc, String codeacc, MyShopApi myshop_api, String column, String codeest) {
		
		// Returns the local code for a platform country or province id, or Globs.DEF_STRING when
		// any input is missing.
		if (myshop_api == null ||
			Globs.checkNullEmpty(codeacc) ||
			Globs.checkNullEmpty(column) ||
			Globs.checkNullEmpty(codeest)) {
			return Globs.DEF_STRING;
		}
		
		String codeint = Globs.DEF_STRING;
    	
		try {
			
			// Controllo collegamento
			DatabaseActions tab_correl = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
			// A stored link in ecommercecorr, with column as the table name, answers without
			// calling the API.
			tab_correl.where.put("ecommercecorr_typeacc", typeacc);
			tab_correl.where.put("ecommercecorr_codeacc", codeacc);
			tab_correl.where.put("ecommercecorr_codetab", column);
			tab_correl.where.put("ecommercecorr_codeest", codeest);
			ResultSet rs_corr = tab_correl.select();
			if (rs_corr != null) {
				
				codeint = rs_corr.getString("ecommercecorr_codeint");
				rs_corr.close();
				
			} else {
				
				// Recupero informazioni piattaforma
    			MyHashMap params = new MyHashMap();
    			params.put("id", codeest);
				MyHashMap retval = null;
				// column selects the API call; any other value leaves retval null, and the result
				// is DEF_STRING.
				if (column.equalsIgnoreCase("paesi_codnaz")) {
					retval = myshop_api.getCountryById(params);
				} else if (column.equalsIgnoreCase("paesi_codprv")) {
					retval = myshop_api.getStateProvinceById(params);
				}
				if (retval != null && !retval.isEmpty() && !retval.containsKey("errnum")) {
					
					// Countries map to twoLetterIsoCode, provinces to abbreviation.
					if (column.equalsIgnoreCase("paesi_codnaz") && retval.containsKey("twoLetterIsoCode")) {
						codeint = retval.getString("twoLetterIsoCode");	
					} else if (column.equalsIgnoreCase("paesi_codprv") && retval.containsKey("abbreviation")) {
						codeint = retval.getString("abbreviation");	
					}										
					
					// A found code is stored as a link, so later lookups for the same platform id
					// skip the API; the insert result is ignored.
					if (!Globs.checkNullEmpty(codeint)) {
						
						// Inserisco il collegamento
						tab_correl = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
						tab_correl.values.put("ecommercecorr_typeacc", typeacc);
						tab_correl.values.put("ecommercecorr_codeacc", codeacc);
						tab_correl.values.put("ecommercecorr_codetab", column);
						tab_correl.values.put("ecommercecorr_codeint", codeint);
						tab_correl.values.put("ecommercecorr_codeest", codeest);
						tab_correl.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));
						
						// Salvataggio
						tab_correl.insert(Globs.DB_INS); 
					}							
				}
			}

			return codeint;
			
		} catch (Exception e) {
			// Any exception, from the database or the API, yields DEF_STRING, the same as the
			// missing-input case.
			return Globs.DEF_STRING;
		} 
	}
}
