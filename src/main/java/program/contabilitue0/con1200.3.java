package program.contabilitue0;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import program.db.DatabaseActions;
import program.db.aziendali.Tabprot;
import program.db.generali.Intermed;
import program.globs.Application;
import program.globs.Globs;
import program.globs.Lis_Form;
import program.globs.MyHashMap;
import program.utility.sendemail.Popup_Mail;
import program.utility.sendemail.SendEmail;

public class con1200
	extends Application
{
	public Connection conn = null;
	
	private MyFocusListener focusListener = new MyFocusListener();
	
	private String WHERE = null;
	
	
	private MyHashMap intermed = null;
	private JFileChooser fc = new JFileChooser();
	
	public Lis_Form baseform = null;
	
	
	/**
	 * Wires the form's event handlers. The telemgen button runs the whole flow generation in a
	 * background task.
	 */
	public void settaeventi()
	{
		
		baseform.setDatiFocus(focusListener);
		
		// Index 0 shows the options and telematic panels and hides the control-print panel. Index
		// 1 does the reverse, and other indices change nothing.
		cmb_vett.get("tipostampa").addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				if(cmb_vett.get("tipostampa").getSelectedIndex() == 0)
				{
					
					Globs.setPanelCompVisible(pnl_vett.get("pnl_stampacontr"),false);
					Globs.setPanelCompVisible(pnl_vett.get("pnl_opzioni"),true);
					Globs.setPanelCompVisible(pnl_vett.get("pnl_telematico"),true);
				}else if(cmb_vett.get("tipostampa").getSelectedIndex() == 1){
					
					Globs.setPanelCompVisible(pnl_vett.get("pnl_stampacontr"),true);
					Globs.setPanelCompVisible(pnl_vett.get("pnl_opzioni"),false);
					Globs.setPanelCompVisible(pnl_vett.get("pnl_telematico"),false);
				}
			}
		});
    	
		cmb_vett.get("dfperiodo").addActionListener(new ActionListener()
    	{ 
			public void actionPerformed(ActionEvent arg0)
			{
				
			}
    	});
		
		cmb_vett.get("typedati").addActionListener(new ActionListener()
    	{ 
			public void actionPerformed(ActionEvent arg0)
			{
				
			}
    	});
		
    	Intermed.btnrecord_obj(gl.applic, btn_vett.get("intermediario"), txt_vett.get("intermediario"), null, null, lbl_vett.get("intermediario"));
		
   		btn_vett.get("telemcheck").addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
			}
		});
		
		btn_vett.get("telemgen").addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				int retmsg = 0;
				
				// checkDati must pass before the confirmation is shown. If it fails, no file or
				// protocol is touched.
				if(!checkDati())
				{
					return;
				}
				
				Object[] opt = {"    Si    ", "    No    "};
				retmsg = Globs.optbox(context, "Attenzione", "Confermare la generazione del file telematico?",
						JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION,
						null, opt, opt[1]);
				if(retmsg != JOptionPane.YES_OPTION)
				{
					return;
				}
				
				// Fields are set to print mode for the whole run. done() restores them, including
				// after cancel, error or no data.
				settacampi(Globs.MODE_PRINT, true);
				
				baseform.progress.init(0, 100, 0, true);
				
				class MyTask
				extends SwingWorker<Object,Object>
				{
					private String ret = Globs.RET_OK;
					private String errmex = "Errore generico!";
					
					/**
					 * The statement and query thread are fields so the cancel handler, which runs
					 * on the event thread, can reach them.
					 */
					private Statement st = null;
					private ResultSet rs_ft = null;
					private ResultSet rs_nc = null;
					private String query = null;
					private Thread th_query = null;
					
					private RandomAccessFile raf = null;
					private String filename = null;
					
					@SuppressWarnings("unused")
					public MyTask(ArrayList<MyHashMap> vettsel)
					{
	
					}
					
					@Override
					protected String doInBackground()
					{
						
						int prot_elenco = 0;
						MyHashMap tabprot = null;
						
						int numrow = 0;
						
						MyHashMap seztotals = null;
						
						boolean err_prot = false;
						
						
						try
						{
							setMessage(1, "Esecuzione Query...");
							setMessage(2, "Attendere...");
							
							// Scroll-insensitive because both result sets are scanned once for the
							// totals and then rewound with first() once per section. A
							// forward-only cursor would fail on the second pass.
							st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
							
							// Removes every earlier listener from the shared cancel button first.
							// Without this, repeated runs would stack several confirmation
							// handlers on the same button.
							for(ActionListener act : baseform.progress.btn_annulla.getActionListeners())
							{
								baseform.progress.btn_annulla.removeActionListener(act);
							}
							baseform.progress.btn_annulla.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent e)
								{
									if(baseform.progress.isCancel())
									{
										return;
									}
									Object[] opt = {"    Si    ", "    No    "};
									int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?",
											JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION,
											null, opt, opt[1]);
									if(retmsg != JOptionPane.YES_OPTION)
									{
										return;
									}
									// The handler removes itself once confirmed, so a second click
									// does not ask again. The isCancel check above covers clicks
									// that arrive after cancellation.
									baseform.progress.btn_annulla.removeActionListener(this);
									baseform.progress.setCancel(true);
									try
									{
										if(st != null)
										{
											// Cancelling the statement and interrupting the query
											// thread both target a query still running.
											// Cancellation is checked only after each query
											// returns, not while the file is being written.
											st.cancel();
										}
										if(th_query != null)
										{
											th_query.interrupt();
										}
										ret = Globs.RET_CANCEL;
									}catch(SQLException e1){
										Globs.gest_errore(null, e1, true, false);
									}
								}
							});
							
							
							// Rebuilds WHERE before each query. The two queries are textually
							// identical apart from WHERE, so this call alone separates rs_ft from
							// rs_nc.
							setta_filtri(null,0);
							
							String orderby = "clifor_codetype,clifor_ragpiva";
							
							String col_importo = "ROUND(SUM(intramov_importo),0)";
							String col_importo_val = "ROUND(SUM(intramov_importo_val),0)";
							String col_massanetta = "ROUND(SUM(intramov_massanetta),0)";
							String col_valorestat = "ROUND(SUM(intramov_valorestat),0)";
							String col_unitasuppl = "ROUND(SUM(intramov_unitasuppl),0)";
							
							// WHERE is concatenated right after the join condition, so it must
							// begin with a space or be empty. Rows are grouped per counterpart and
							// per combination of nature, nomenclature, delivery, transport and
							// countries, with each sum rounded to whole units.
							query =  "SELECT *,"+
									col_importo+","+
									col_importo_val+","+
									col_massanetta+","+
									col_valorestat+","+
									col_unitasuppl+
									" FROM "+"intramov"+
									" LEFT JOIN "+"tabdoc"+" ON "+
									"intramov_doccode"+" = "+"tabdoc_code"+
									" LEFT JOIN "+"clifor"+" ON "+"clifor_codetype"+" = "+"intramov_clifortype"+
										" AND "+"clifor_code"+" = "+"intramov_cliforcode"+
									WHERE+
									" GROUP BY "+"intramov_clifortype"+","+"intramov_cliforcode"+","+"intramov_typebenser"+","+"intramov_codnatura_a"+","+"intramov_nomenclcomb"+","+"intramov_codconsegna"+","+"intramov_codmodtrasp"+","+"intramov_codnazorig"+","+"intramov_codnazacqven"+
									" ORDER BY "+orderby;
							
							System.out.println("Query ft = "+query);
							
							// The query runs on its own thread so the cancel handler can interrupt
							// it while this worker waits in join(). An SQL error is reported
							// inside the thread and leaves rs_ft null, which the check at line 290
							// handles.
							th_query = new Thread(new Runnable()
							{
								public void run()
								{
									try
									{
										rs_ft = st.executeQuery(query);
									}catch(SQLException e){
										Globs.gest_errore(context, e, true, true);
									}
								}
							}); 
							th_query.start();
							th_query.join();
							
							
							if(baseform.progress.isCancel())
							{
								return Globs.RET_CANCEL;
							}
							
							
							setta_filtri(null,1);
							
							query =  "SELECT *,"+
									col_importo+","+
									col_importo_val+","+
									col_massanetta+","+
									col_valorestat+","+
									col_unitasuppl+
									" FROM "+"intramov"+
									" LEFT JOIN "+"tabdoc"+" ON "+
									"intramov_doccode"+" = "+"tabdoc_code"+
									" LEFT JOIN "+"clifor"+" ON "+"clifor_codetype"+" = "+"intramov_clifortype"+
										" AND "+"clifor_code"+" = "+"intramov_cliforcode"+
									WHERE+
									" GROUP BY "+"intramov_clifortype"+","+"intramov_cliforcode"+","+"intramov_typebenser"+","+"intramov_codnatura_a"+","+"intramov_nomenclcomb"+","+"intramov_codconsegna"+","+"intramov_codmodtrasp"+","+"intramov_codnazorig"+","+"intramov_codnazacqven"+
									" ORDER BY "+orderby;
							
							th_query = new Thread(new Runnable()
							{
								public void run()
								{
									try
									{
										rs_nc = st.executeQuery(query);
									}catch(SQLException e){
										Globs.gest_errore(context, e, true, true);
									}
								}
							}); 
							th_query.start();
							th_query.join();
							
							
							if(baseform.progress.isCancel())
							{
								return Globs.RET_CANCEL;
							}
							
							// RET_NODATA is returned only when both result sets are missing or
							// empty. In that case no file is created and no protocol is consumed.
							if((rs_ft == null || !rs_ft.first()) && (rs_nc == null || !rs_nc.first()))
							{
								return Globs.RET_NODATA;
							}
							
							// Sender identifier: the company VAT number, or its tax code when the
							// VAT number is empty. With predisp index 1 and an intermediary found,
							// the intermediary's VAT number or tax code replaces it.
							String piva_present = Globs.AZIENDA.getString("azienda_ragpiva");
							if(Globs.checkNullEmpty(piva_present))
							{
								piva_present = Globs.AZIENDA.getString("azienda_ragcf");
							}
							
							if(cmb_vett.get("predisp").getSelectedIndex() == 1)
							{
								// The intermediary record is loaded once and kept in the field.
								// Later runs reuse it even if the intermediario text has changed
								// since.
								if(intermed == null)
								{
									intermed = DatabaseActions.getMyHashMapFromRS(Intermed.findrecord(txt_vett.get("intermediario").getText()));
								}
								
								if(intermed != null)
								{
									piva_present = intermed.getString("intermed_ragpiva");
									if(Globs.checkNullEmpty(piva_present))
									{
										piva_present = intermed.getString("intermed_ragcf");
									}
								}
							}
							
							
							// The protocol is looked up by the company's intra protocol code and
							// the year being processed. A null result stops the task before the
							// file is opened, and errmex carries the message shown in done().
							tabprot = Tabprot.getLastCurrProt(context, conn, gl.applic, Globs.AZIENDA.getString("azienda_intra_protinvio"), txt_vett.get("annoelab").getText(), null);
							if(tabprot == null)
							{
								errmex = "Errore ricerca protocollo per numero riferimento elenco.";
								return Globs.RET_ERROR;
							}
							
							// File name: utabil, then characters 3-4 and 0-1 of dtflusso, then
							// ".I" and the progressive from gioprg. For example, dtflusso
							// "25/03/2024" adds "0325". The substrings throw if dtflusso is
							// shorter than 5 characters.
							filename = txt_vett.get("utabil").getText();
							filename = filename.concat(txt_vett.get("dtflusso").getText().substring(3, 5));
							filename = filename.concat(txt_vett.get("dtflusso").getText().substring(0, 2));
							filename = filename.concat(".I");
							filename = filename.concat(Globs.justifyStr(txt_vett.get("gioprg").getText(), '0', 2, 4));
							
							File filedata = new File(Globs.PATH_FLUSSI+filename); 
							// Any existing file is deleted first because "rw" mode does not
							// truncate. A shorter new flow would otherwise keep trailing bytes
							// from the old file.
							if(filedata.exists())
							{
								filedata.delete();
							}
							
							raf = new RandomAccessFile(filedata, "rw");
							
							seztotals = new MyHashMap();
							
							
							if(rs_ft != null && rs_ft.first())
							{
								while(!rs_ft.isAfterLast())
								{
									
									// In the totals, typeoperaz 1 feeds the intra1 sections and 0
									// feeds intra2. Within each, typebenser 0 goes to sez1 and 1
									// goes to sez3. Only intra1 has a catch-all sez5 for any other
									// typebenser.
									if(rs_ft.getInt("intramov_typeoperaz") == 1)
									{
										if(rs_ft.getInt("intramov_typebenser") == 0)
										{
											// The sum columns are read back using their expression
											// text as the column label, so the col_ strings must
											// match the SELECT text exactly. Rows whose rounded
											// amount equals Globs.DEF_INT are left out of both the
											// counts and the detail records.
											if(rs_ft.getInt(col_importo) != Globs.DEF_INT)
											{
												seztotals.put("intra1_sez1_rows", seztotals.getInt("intra1_sez1_rows") + 1);
												seztotals.put("intra1_sez1_impo", seztotals.getInt("intra1_sez1_impo") + rs_ft.getInt(col_importo));
											}
										}
										else if(rs_ft.getInt("intramov_typebenser") == 1)
										{
											if(rs_ft.getInt(col_importo) != Globs.DEF_INT)
											{
												seztotals.put("intra1_sez3_rows", seztotals.getInt("intra1_sez3_rows") + 1);
												seztotals.put("intra1_sez3_impo", seztotals.getInt("intra1_sez3_impo") + rs_ft.getInt(col_importo));
											}
										}else{
											if(rs_ft.getInt(col_importo) != Globs.DEF_INT)
											{
												seztotals.put("intra1_sez5_rows", seztotals.getInt("intra1_sez5_rows") + 1);
												seztotals.put("intra1_sez5_impo", seztotals.getInt("intra1_sez5_impo") + rs_ft.getInt(col_importo));
											}
										}
									}
									else if(rs_ft.getInt("intramov_typeoperaz") == 0)
									{
										if(rs_ft.getInt("intramov_typebenser") == 0)
										{
											if(rs_ft.getInt(col_importo) != Globs.DEF_INT)
											{
												seztotals.put("intra2_sez1_rows", seztotals.getInt("intra2_sez1_rows") + 1);
												seztotals.put("intra2_sez1_impo", seztotals.getInt("intra2_sez1_impo") + rs_ft.getInt(col_importo));
											}
										}
										else if(rs_ft.getInt("intramov_typebenser") == 1)
										{
											if(rs_ft.getInt(col_importo) != Globs.DEF_INT)
											{
												seztotals.put("intra2_sez3_rows", seztotals.getInt("intra2_sez3_rows") + 1);
												seztotals.put("intra2_sez3_impo", seztotals.getInt("intra2_sez3_impo") + rs_ft.getInt(col_importo));
											}
										}
									}
									rs_ft.next();
								}
							}
							
							if(rs_nc != null && rs_nc.first())
							{
								// Result-set rows feed sez2 (typebenser 0) and sez4 (typebenser
								// 1). Unlike the first loop, every row is counted here whatever
								// its amount.
								while(!rs_nc.isAfterLast())
								{
									if(rs_nc.getInt("intramov_typeoperaz") == 1)
									{
										if(rs_nc.getInt("intramov_typebenser") == 0)
										{
											seztotals.put("intra1_sez2_rows", seztotals.getInt("intra1_sez2_rows") + 1);
											seztotals.put("intra1_sez2_impo", seztotals.getInt("intra1_sez2_impo") + rs_nc.getInt(col_importo));
										}
										else if(rs_nc.getInt("intramov_typebenser") == 1)
										{
											seztotals.put("intra1_sez4_rows", seztotals.getInt("intra1_sez4_rows") + 1);
											seztotals.put("intra1_sez4_impo", seztotals.getInt("intra1_sez4_impo") + rs_nc.getInt(col_importo));
										}
										
									}
									else if(rs_nc.getInt("intramov_typeoperaz") == 0)
									{
										if(rs_nc.getInt("intramov_typebenser") == 0)
										{
											seztotals.put("intra2_sez2_rows", seztotals.getInt("intra2_sez2_rows") + 1);
											seztotals.put("intra2_sez2_impo", seztotals.getInt("intra2_sez2_impo") + rs_nc.getInt(col_importo));
										}
										else if(rs_nc.getInt("intramov_typebenser") == 1)
										{
											seztotals.put("intra2_sez4_rows", seztotals.getInt("intra2_sez4_rows") + 1);
											seztotals.put("intra2_sez4_impo", seztotals.getInt("intra2_sez4_impo") + rs_nc.getInt(col_importo));
										}
									}
									rs_nc.next();
								}
							}
							
							seztotals.put("intra1_sez1_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez1_impo"), 0));
							seztotals.put("intra1_sez2_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez2_impo"), 0));
							seztotals.put("intra1_sez3_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez3_impo"), 0));
							seztotals.put("intra1_sez4_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez4_impo"), 0));
							seztotals.put("intra1_sez5_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez5_impo"), 0));
							seztotals.put("intra2_sez1_impo", Globs.DoubleRound(seztotals.getDouble("intra2_sez1_impo"), 0));
							seztotals.put("intra2_sez2_impo", Globs.DoubleRound(seztotals.getDouble("intra2_sez2_impo"), 0));
							seztotals.put("intra2_sez3_impo", Globs.DoubleRound(seztotals.getDouble("intra2_sez3_impo"), 0));
							seztotals.put("intra2_sez4_impo", Globs.DoubleRound(seztotals.getDouble("intra2_sez4_impo"), 0));
							
							
							// Record di testa del flusso
							raf.writeBytes(Globs.justifyStr(txt_vett.get("utabil").getText(),' ',4, 2));
							// Header layout: utabil (4), empty (12), file name (12), empty (12),
							// intrasezdog (6), empty (4), sender identifier (16), fixed "001" (3),
							// empty (1), then the record count.
							raf.writeBytes(Globs.justifyStr(Globs.DEF_STRING,' ',12, 2));
							raf.writeBytes(Globs.justifyStr(filename,' ',12, 2));
							raf.writeBytes(Globs.justifyStr(Globs.DEF_STRING,' ',12, 2));
							raf.writeBytes(Globs.justifyStr(txt_vett.get("intrasezdog").getText(),' ',6, 2));
							raf.writeBytes(Globs.justifyStr(Globs.DEF_STRING,' ',4, 2));
							raf.writeBytes(Globs.justifyStr(piva_present,' ',16, 2));
							raf.writeBytes(Globs.justifyStr("001",' ',3, 2));
							raf.writeBytes(Globs.justifyStr(Globs.DEF_STRING,' ',1, 2));
							
							// Record count written into the flow header: one for the header
							// itself, one per detail row counted, and one frontispiece per list
							// present. For example, 3 rows in intra1_sez1 and 2 rows in
							// intra2_sez2 give 1 + 5 + 1 + 1 = 8.
							int numrecords = 1;
							
							numrecords += seztotals.getInt("intra1_sez1_rows");
							numrecords += seztotals.getInt("intra1_sez2_rows");
							numrecords += seztotals.getInt("intra1_sez3_rows");
							numrecords += seztotals.getInt("intra1_sez4_rows");
							numrecords += seztotals.getInt("intra1_sez5_rows");
							numrecords += seztotals.getInt("intra2_sez1_rows");
							numrecords += seztotals.getInt("intra2_sez2_rows");
							numrecords += seztotals.getInt("intra2_sez3_rows");
							numrecords += seztotals.getInt("intra2_sez4_rows");
							
							
							// Un record di frontespizio in piu' per ogni elenco presente
							if(!seztotals.getInt("intra1_sez1_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez2_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez3_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez4_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez5_rows").equals(Globs.DEF_INT))
							{
								numrecords++;
							}
							
							if(!seztotals.getInt("intra2_sez1_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra2_sez2_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra2_sez3_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra2_sez4_rows").equals(Globs.DEF_INT))
							{
								numrecords++;
							}
							
							// The count is written with width 5 and '0' fill, followed by CRLF,
							// which closes the header record.
							raf.writeBytes(Globs.justifyStr(String.valueOf(numrecords),'0',5, 4));
							raf.writeBytes(Globs.CHAR_CRLF);
							
							
							
							// The first list takes the current protocol number as it is. Line 813
							// adds one for the second list, whether or not the first list was
							// written, so a file with only the second list uses the current number
							// plus one.
							prot_elenco = tabprot.getInt("tabprot_currprotint");
							
							if(!seztotals.getInt("intra1_sez1_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez2_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez3_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez4_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez5_rows").equals(Globs.DEF_INT))
							{
							
							
							// First-list frontispiece. The record type "0" and progressive "0"
							// after the protocol mark it apart from the detail records, which
							// carry section digits "1", "2" or "3" and their own progressive.
							raf.writeBytes(Globs.justifyStr("EUROX",' ',5, 2));
							raf.writeBytes(Globs.justifyStr(piva_present,'0',11, 4));
							raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, 4));
							raf.writeBytes(Globs.justifyStr("0",'0',1, 4));
							raf.writeBytes(Globs.justifyStr("0",'0',5, 4));
							
							raf.writeBytes(Globs.justifyStr("C",' ',1, 2));
							// Only the last two digits of the year are written, so "2024" becomes
							// "24". This throws if annoelab has fewer than 2 characters.
							raf.writeBytes(Globs.justifyStr(txt_vett.get("annoelab").getText().substring(2),'0',2, 4));
							
							// dfperiodo indices 0-11 are months, written as "M" plus index+1
							// (index 2 gives "03"). Indices 12-15 are quarters 1-4, written as "T"
							// plus the quarter.
							if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
							{
								raf.writeBytes(Globs.justifyStr("M",' ',1, 2));
								raf.writeBytes(Globs.justifyStr(String.valueOf(cmb_vett.get("dfperiodo").getSelectedIndex()+1),'0',2, 4));
							}else{
								raf.writeBytes(Globs.justifyStr("T",' ',1, 2));
								
								if(cmb_vett.get("dfperiodo").getSelectedIndex() == 12)
								{
									raf.writeBytes(Globs.justifyStr("1",'0',2, 4));
								}else if(cmb_vett.get("dfperiodo").getSelectedIndex() == 13){
									raf.writeBytes(Globs.justifyStr("2",'0',2, 4));
								}else if(cmb_vett.get("dfperiodo").getSelectedIndex() == 14){
									raf.writeBytes(Globs.justifyStr("3",'0',2, 4));
								}else if(cmb_vett.get("dfperiodo").getSelectedIndex() == 15){
									raf.writeBytes(Globs.justifyStr("4",'0',2, 4));
								}
							}
							
							// This field uses the company VAT number directly, not piva_present,
							// so it stays the company's even when an intermediary is the sender.
							raf.writeBytes(Globs.justifyStr(Globs.AZIENDA.getString("azienda_ragpiva"),'0',11, 4));
							raf.writeBytes(Globs.justifyStr("0",'0',1, 4));
							
							// Each of the two checkboxes contributes a flag: only primoelenco
							// gives 7, only cessvarpiva gives 8, both give 9, and neither gives 0.
							if(chk_vett.get("primoelenco").isSelected() && !chk_vett.get("cessvarpiva").isSelected())
							{
								raf.writeBytes(Globs.justifyStr("7",'0',1, 4));
							}else if(!chk_vett.get("primoelenco").isSelected() && chk_vett.get("cessvarpiva").isSelected()){
								raf.writeBytes(Globs.justifyStr("8",'0',1, 4));
							}else if(chk_vett.get("primoelenco").isSelected() && chk_vett.get("cessvarpiva").isSelected()){
								raf.writeBytes(Globs.justifyStr("9",'0',1, 4));
							}else{
								raf.writeBytes(Globs.justifyStr("0",'0',1, 4));
							}
							
							// The intermediary VAT number is filled in only in intermediary mode
							// with a non-empty VAT number. Otherwise the field is written from an
							// empty string.
							if(cmb_vett.get("predisp").getSelectedIndex() == 1 && intermed != null &&
									!Globs.checkNullEmpty(intermed.getString("intermed_ragpiva")))
							{
								raf.writeBytes(Globs.justifyStr(intermed.getString("intermed_ragpiva"),'0',11, 4));
							}else{
								raf.writeBytes(Globs.justifyStr(Globs.DEF_STRING,'0',11, 4));
							}
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez1_rows")),'0',5, 4));
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez1_impo")),'0',13, 4));
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez2_rows")),'0',5, 4));
							String str_impo = String.valueOf(seztotals.getInt("intra1_sez2_impo"));
							// Totale negativo: l'ultima cifra viene sostituita da una lettera (0=p ... 9=y)
							if(str_impo.startsWith("-"))
							{
								str_impo = str_impo.replace("-", "");
								if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("0"))
								{
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "p";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("1")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "q";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("2")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "r";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("3")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "s";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("4")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "t";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("5")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "u";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("6")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "v";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("7")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "w";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("8")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "x";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("9")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "y";
								}
							}
							raf.writeBytes(Globs.justifyStr(str_impo,'0',13, 4));
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez3_rows")),'0',5, 4));
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez3_impo")),'0',13, 4));
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez4_rows")),'0',5, 4));
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez4_impo")),'0',13, 4));
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez5_rows")),'0',5, 4));
							
							raf.writeBytes(Globs.CHAR_CRLF);

							
							
							
							// Each section's detail pass restarts numrow, so progressives begin at
							// 1 in every section. A non-zero row count for sez1 implies rs_ft had
							// rows, so rewinding without a null check holds here.
							if(!seztotals.getInt("intra1_sez1_rows").equals(Globs.DEF_INT))
							{
								numrow = 0;
								rs_ft.first();
								while(!rs_ft.isAfterLast())
								{
									if(rs_ft.getInt("intramov_typeoperaz") == 1 && rs_ft.getInt("intramov_typebenser") == 0)
									{
										if(rs_ft.getInt(col_importo) != Globs.DEF_INT)
										{
											numrow++;
											raf.writeBytes(Globs.justifyStr("EUROX",' ',5, 2));
											raf.writeBytes(Globs.justifyStr(piva_present,'0',11, 4));
											raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, 4));
											raf.writeBytes(Globs.justifyStr("1",'0',1, 4));
											raf.writeBytes(Globs.justifyStr(String.valueOf(numrow),'0',5, 4));
											
											raf.writeBytes(Globs.justifyStr(rs_ft.getString("clifor_ragnaz"),' ',2, 2));
											// When the counterpart VAT number begins with its
											// country code, the prefix is stripped, so ragnaz "DE"
											// and "DE123456789" give "123456789". replaceFirst
											// treats ragnaz as a regular expression.
											String clifor_piva = rs_ft.getString("clifor_ragpiva");
											if(clifor_piva.startsWith(rs_ft.getString("clifor_ragnaz")))
											{
												clifor_piva = clifor_piva.replaceFirst(rs_ft.getString("clifor_ragnaz"), Globs.DEF_STRING);
											}
											raf.writeBytes(Globs.justifyStr(clifor_piva,' ',12, 2));
											raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_importo)),'0',13, 4));
											raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnatura_a"),' ',1, 2));
											raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_nomenclcomb"),'0',8, 4));
											
											
											// Mass, supplementary units, statistical value,
											// delivery, transport and country fields are written
											// only for monthly periods. Quarterly detail records
											// are therefore shorter.
											if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
											{
												raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_massanetta)),'0',10, 4));
												raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_unitasuppl)),'0',10, 4));
												
												// The statistical value is written as an absolute
												// value, so a negative sum loses its sign.
												raf.writeBytes(Globs.justifyStr(String.valueOf(Math.abs(rs_ft.getInt(col_valorestat))),'0',13, 4));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codconsegna"),' ',1, 2));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codmodtrasp"),'0',1, 4));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnazacqven"),' ',2, 2));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codprvacqven"),' ',2, 2));
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnatura_b"),' ',1, 2));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnazorig"),' ',2, 2));
											}
											raf.writeBytes(Globs.CHAR_CRLF);
										}
									}
									rs_ft.next();
								}
							}
							
							
							
							if(!seztotals.getInt("intra1_sez2_rows").equals(Globs.DEF_INT))
							{
								numrow = 0;
								if(rs_nc != null && rs_nc.first())
								{
									while(!rs_nc.isAfterLast())
									{
										if(rs_nc.getInt("intramov_typeoperaz") == 1 && rs_nc.getInt("intramov_typebenser") == 0)
										{
											if(rs_nc.getInt(col_importo) != Globs.DEF_INT)
											{
												// annorett, meserett and trimrett stay at
												// Globs.DEF_INT when the reference date is empty,
												// and whichever of month or quarter is not chosen
												// also keeps that value.
												int annorett = Globs.DEF_INT;
												int meserett = Globs.DEF_INT;
												int trimrett = Globs.DEF_INT;
												if(!Globs.checkNullEmptyDate(rs_nc.getString("intramov_rifdocdtreg")))
												{
													// The reference year is reduced to two digits by
													// subtracting 2000, so 2023 gives 23.
													annorett = Globs.chartoint(Globs.getCampoData(1, rs_nc.getString("intramov_rifdocdtreg"))) - 2000;
													
													// With ncperiodo 0, the correction follows the list
													// period: month for monthly lists, quarter for
													// quarterly ones. ncperiodo 1 forces month and 2
													// forces quarter.
													if(cmb_vett.get("ncperiodo").getSelectedIndex() == 0)
													{
														if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
														{
															meserett = Globs.chartoint(Globs.getCampoData(2, rs_nc.getString("intramov_rifdocdtreg")));
														}else if(cmb_vett.get("dfperiodo").getSelectedIndex() > 11){
															// Months 1-3, 4-6, 7-9 and 10-12 map to quarters
															// 1-4. A month outside 1-12 leaves trimrett at its
															// default.
															int tmp_mese = Globs.chartoint(Globs.getCampoData(2, rs_nc.getString("intramov_rifdocdtreg")));
															if(tmp_mese >= 1 && tmp_mese <= 3)
															{
																trimrett = 1;
															}if(tmp_mese >= 4 && tmp_mese <= 6)
															{
																trimrett = 2;
															}else if(tmp_mese >= 7 && tmp_mese <= 9){
																trimrett = 3;
															}else if(tmp_mese >= 10 && tmp_mese <= 12){
																trimrett = 4;
															}
														}
													}else if(cmb_vett.get("ncperiodo").getSelectedIndex() == 1){
														meserett = Globs.chartoint(Globs.getCampoData(2, rs_nc.getString("intramov_rifdocdtreg")));
													}else if(cmb_vett.get("ncperiodo").getSelectedIndex() == 2){
														int tmp_mese = Globs.chartoint(Globs.getCampoData(2, rs_nc.getString("intramov_rifdocdtreg")));
														if(tmp_mese >= 1 && tmp_mese <= 3)
														{
															trimrett = 1;
														}if(tmp_mese >= 4 && tmp_mese <= 6)
														{
															trimrett = 2;
														}else if(tmp_mese >= 7 && tmp_mese <= 9){
															trimrett = 3;
														}else if(tmp_mese >= 10 && tmp_mese <= 12){
															trimrett = 4;
														}
													}
												}
												
												raf.writeBytes(Globs.justifyStr("EUROX",' ',5, 2));
												raf.writeBytes(Globs.justifyStr(piva_present,'0',11, 4));
												raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, 4));
												raf.writeBytes(Globs.justifyStr("2",'0',1, 4));
												numrow++;
												raf.writeBytes(Globs.justifyStr(String.valueOf(numrow),'0',5, 4));
												
												raf.writeBytes(Globs.justifyStr(String.valueOf(meserett),'0',2, 4));
												raf.writeBytes(Globs.justifyStr(String.valueOf(trimrett),'0',1, 4));
												raf.writeBytes(Globs.justifyStr(String.valueOf(annorett),'0',2, 4));
												
												raf.writeBytes(Globs.justifyStr(rs_nc.getString("clifor_ragnaz"),' ',2, 2));
												String clifor_piva = rs_nc.getString("clifor_ragpiva");
												if(clifor_piva.startsWith(rs_nc.getString("clifor_ragnaz")))
												{
													clifor_piva = clifor_piva.replaceFirst(rs_nc.getString("clifor_ragnaz"), Globs.DEF_STRING);
												}
												raf.writeBytes(Globs.justifyStr(clifor_piva,' ',12, 2));
												
												// Correction records carry the sign as a separate
												// character before the absolute amount. The
												// frontispiece total uses the letter encoding
												// instead.
												if(rs_nc.getInt(col_importo) < 0)
												{
													raf.writeBytes(Globs.justifyStr("-",' ',1, 2));
												}else{
													raf.writeBytes(Globs.justifyStr("+",' ',1, 2));
												}
												
												raf.writeBytes(Globs.justifyStr(String.valueOf(Math.abs(rs_nc.getInt(col_importo))),'0',13, 4));
												
												raf.writeBytes(Globs.justifyStr(rs_nc.getString("intramov_codnatura_a"),' ',1, 2));
												
												raf.writeBytes(Globs.justifyStr(rs_nc.getString("intramov_nomenclcomb"),'0',8, 4));
												
												if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
												{
													raf.writeBytes(Globs.justifyStr(String.valueOf(Math.abs(rs_nc.getInt(col_valorestat))),'0',13, 4));
												}
												raf.writeBytes(Globs.CHAR_CRLF);
											}
										}
										rs_nc.next();
									}
								}
							}
							
							if(!seztotals.getInt("intra1_sez3_rows").equals(Globs.DEF_INT))
							{
								numrow = 0;
								rs_ft.first();
								while(!rs_ft.isAfterLast())
								{
									// Service rows are selected with the same three conditions as
									// the sez3 count, so the written rows match intra1_sez3_rows.
									if(rs_ft.getInt("intramov_typeoperaz") == 1 && rs_ft.getInt("intramov_typebenser") == 1 && rs_ft.getInt(col_importo) != Globs.DEF_INT)
									{
										
										raf.writeBytes(Globs.justifyStr("EUROX",' ',5, 2));
										raf.writeBytes(Globs.justifyStr(piva_present,'0',11, 4));
										raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, 4));
										raf.writeBytes(Globs.justifyStr("3",'0',1, 4));
										numrow++;
										raf.writeBytes(Globs.justifyStr(String.valueOf(numrow),'0',5, 4));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("clifor_ragnaz"),' ',2, 2));
										String clifor_piva = rs_ft.getString("clifor_ragpiva");
										if(clifor_piva.startsWith(rs_ft.getString("clifor_ragnaz")))
										{
											clifor_piva = clifor_piva.replaceFirst(rs_ft.getString("clifor_ragnaz"), Globs.DEF_STRING);
										}
										raf.writeBytes(Globs.justifyStr(clifor_piva,' ',12, 2));
										
										raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_importo)),'0',13, 4));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_docgroup"),' ',15, 2));
										
										// Data documento da aaaa-mm-gg a ggmmaa
										String docdate = Globs.DEF_STRING;
										if(!Globs.checkNullEmptyDate(rs_ft.getString("intramov_docdate")))
										{
											// For example, "2024-03-25" becomes "250324". The date
											// must be at least 10 characters in that layout.
											docdate = rs_ft.getString("intramov_docdate").substring(8)+rs_ft.getString("intramov_docdate").substring(5, 7)+rs_ft.getString("intramov_docdate").substring(2, 4);
										}
										
										raf.writeBytes(Globs.justifyStr(docdate,' ',6, 2));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_servcode"),'0',6, 4));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_moderogaz"),' ',1, 2));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_modincass"),' ',1, 2));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnazpag"),' ',2, 2));
										
										raf.writeBytes(Globs.CHAR_CRLF);
										
										
									}
									rs_ft.next();
								}
							}
							}
							
							
							
							if(!seztotals.getInt("intra2_sez1_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra2_sez2_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra2_sez3_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra2_sez4_rows").equals(Globs.DEF_INT))
							{
								
							// The second list gets its own reference number. Every record of this
							// list, header and details, repeats this incremented value.
							prot_elenco++;
							
							
							raf.writeBytes(Globs.justifyStr("EUROX",' ',5, 2));
							raf.writeBytes(Globs.justifyStr(piva_present,'0',11, 4));
							raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, 4));
							raf.writeBytes(Globs.justifyStr("0",'0',1, 4));
							raf.writeBytes(Globs.justifyStr("0",'0',5, 4));
							
							raf.writeBytes(Globs.justifyStr("A",' ',1, 2));
							raf.writeBytes(Globs.justifyStr(txt_vett.get("annoelab").getText().substring(2),'0',2, 4));
							
							if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
							{
								raf.writeBytes(Globs.justifyStr("M",' ',1, 2));
								raf.writeBytes(Globs.justifyStr(String.valueOf(cmb_vett.get("dfperiodo").getSelectedIndex()+1),'0',2, 4));
							}else{
								raf.writeBytes(Globs.justifyStr("T",' ',1, 2));
								
								if(cmb_vett.get("dfperiodo").getSelectedIndex() == 12)
								{
									raf.writeBytes(Globs.justifyStr("1",'0',2, 4));
								}else if(cmb_vett.get("dfperiodo").getSelectedIndex() == 13){
									raf.writeBytes(Globs.justifyStr("2",'0',2, 4));
								}else if(cmb_vett.get("dfperiodo").getSelectedIndex() == 14){
									raf.writeBytes(Globs.justifyStr("3",'0',2, 4));
								}else if(cmb_vett.get("dfperiodo").getSelectedIndex() == 15){
									raf.writeBytes(Globs.justifyStr("4",'0',2, 4));
								}
							}
							
							raf.writeBytes(Globs.justifyStr(Globs.AZIENDA.getString("azienda_ragpiva"),'0',11, 4));
							raf.writeBytes(Globs.justifyStr("0",'0',1, 4));
							
							if(chk_vett.get("primoelenco").isSelected() && !chk_vett.get("cessvarpiva").isSelected())
							{
								raf.writeBytes(Globs.justifyStr("7",'0',1, 4));
							}else if(!chk_vett.get("primoelenco").isSelected() && chk_vett.get("cessvarpiva").isSelected()){
								raf.writeBytes(Globs.justifyStr("8",'0',1, 4));
							}else if(chk_vett.get("primoelenco").isSelected() && chk_vett.get("cessvarpiva").isSelected()){
								raf.writeBytes(Globs.justifyStr("9",'0',1, 4));
							}else{
								raf.writeBytes(Globs.justifyStr("0",'0',1, 4));
							}
							
							if(cmb_vett.get("predisp").getSelectedIndex() == 1 && intermed != null &&
									!Globs.checkNullEmpty(intermed.getString("intermed_ragpiva")))
							{
								raf.writeBytes(Globs.justifyStr(intermed.getString("intermed_ragpiva"),'0',11, 4));
							}else{
								raf.writeBytes(Globs.justifyStr(Globs.DEF_STRING,'0',11, 4));
							}
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra2_sez1_rows")),'0',5, 4));
							// Totals are read with getInt after the rounding pass at line 431
							// stores them back, so each is written as a whole number in a width-13
							// field.
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra2_sez1_impo")),'0',13, 4));
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra2_sez2_rows")),'0',5, 4));
							String str_impo = String.valueOf(seztotals.getInt("intra2_sez2_impo"));
							// Totale negativo: l'ultima cifra viene sostituita da una lettera (0=p ... 9=y)
							if(str_impo.startsWith("-"))
							{
								str_impo = str_impo.replace("-", "");
								if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("0"))
								{
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "p";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("1")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "q";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("2")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "r";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("3")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "s";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("4")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "t";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("5")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "u";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("6")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "v";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("7")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "w";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("8")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "x";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("9")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "y";
								}
							}
							raf.writeBytes(Globs.justifyStr(str_impo,'0',13, 4));
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra2_sez3_rows")),'0',5, 4));
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra2_sez3_impo")),'0',13, 4));
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra2_sez4_rows")),'0',5, 4));
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra2_sez4_impo")),'0',13, 4));
							
							raf.writeBytes(Globs.CHAR_CRLF);
							
							
							
							if(!seztotals.getInt("intra2_sez1_rows").equals(Globs.DEF_INT))
							{
								numrow = 0;
								rs_ft.first();
								while(!rs_ft.isAfterLast())
								{
									if(rs_ft.getInt("intramov_typeoperaz") == 0 && rs_ft.getInt("intramov_typebenser") == 0)
									{
										if(rs_ft.getInt(col_importo) != Globs.DEF_INT)
										{
											raf.writeBytes(Globs.justifyStr("EUROX",' ',5, 2));
											raf.writeBytes(Globs.justifyStr(piva_present,'0',11, 4));
											raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, 4));
											raf.writeBytes(Globs.justifyStr("1",'0',1, 4));
											numrow++;
											raf.writeBytes(Globs.justifyStr(String.valueOf(numrow),'0',5, 4));
											
											raf.writeBytes(Globs.justifyStr(rs_ft.getString("clifor_ragnaz"),' ',2, 2));
											String clifor_piva = rs_ft.getString("clifor_ragpiva");
											if(clifor_piva.startsWith(rs_ft.getString("clifor_ragnaz")))
											{
												clifor_piva = clifor_piva.replaceFirst(rs_ft.getString("clifor_ragnaz"), Globs.DEF_STRING);
											}
											raf.writeBytes(Globs.justifyStr(clifor_piva,' ',12, 2));
											
											raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_importo)),'0',13, 4));
											// Purchase records add the value in currency right
											// after the amount. This second amount field is not
											// present in the intra1 records.
											raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_importo_val)),'0',13, 4));
											
											raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnatura_a"),' ',1, 2));
											
											raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_nomenclcomb"),'0',8, 4));
											
											if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
											{
												raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_massanetta)),'0',10, 4));
												raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_unitasuppl)),'0',10, 4));
												raf.writeBytes(Globs.justifyStr(String.valueOf(Math.abs(rs_ft.getInt(col_valorestat))),'0',13, 4));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codconsegna"),' ',1, 2));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codmodtrasp"),'0',1, 4));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnazacqven"),' ',2, 2));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnazorig"),' ',2, 2));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codprvacqven"),' ',2, 2));
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnatura_b"),' ',1, 2));
											}
											raf.writeBytes(Globs.CHAR_CRLF);
										}
									}
									rs_ft.next();
								}
							}
							
							
							if(!seztotals.getInt("intra2_sez2_rows").equals(Globs.DEF_INT))
							{
								numrow = 0;
								if(rs_nc != null && rs_nc.first())
								{
									while(!rs_nc.isAfterLast())
									{
										if(rs_nc.getInt("intramov_typeoperaz") == 0 && rs_nc.getInt("intramov_typebenser") == 0)
										{
											if(rs_nc.getInt(col_importo) != Globs.DEF_INT)
											{
												int annorett = Globs.DEF_INT;
												int meserett = Globs.DEF_INT;
												int trimrett = Globs.DEF_INT;
												if(!Globs.checkNullEmptyDate(rs_nc.getString("intramov_rifdocdtreg")))
												{
													annorett = Globs.chartoint(Globs.getCampoData(1, rs_nc.getString("intramov_rifdocdtreg"))) - 2000;
													
													if(cmb_vett.get("ncperiodo").getSelectedIndex() == 0)
													{
														if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
														{
															meserett = Globs.chartoint(Globs.getCampoData(2, rs_nc.getString("intramov_rifdocdtreg")));
														}else if(cmb_vett.get("dfperiodo").getSelectedIndex() > 11){
															int tmp_mese = Globs.chartoint(Globs.getCampoData(2, rs_nc.getString("intramov_rifdocdtreg")));
															if(tmp_mese >= 1 && tmp_mese <= 3)
															{
																trimrett = 1;
															}else if(tmp_mese >= 4 && tmp_mese <= 6){
																trimrett = 2;
															}else if(tmp_mese >= 7 && tmp_mese <= 9){
																trimrett = 3;
															}else if(tmp_mese >= 10 && tmp_mese <= 12){
																trimrett = 4;
															}
														}
													}else if(cmb_vett.get("ncperiodo").getSelectedIndex() == 1){
														meserett = Globs.chartoint(Globs.getCampoData(2, rs_nc.getString("intramov_rifdocdtreg")));
													}else if(cmb_vett.get("ncperiodo").getSelectedIndex() == 2){
														int tmp_mese = Globs.chartoint(Globs.getCampoData(2, rs_nc.getString("intramov_rifdocdtreg")));
														if(tmp_mese >= 1 && tmp_mese <= 3)
														{
															trimrett = 1;
														}else if(tmp_mese >= 4 && tmp_mese <= 6){
															trimrett = 2;
														}else if(tmp_mese >= 7 && tmp_mese <= 9){
															trimrett = 3;
														}else if(tmp_mese >= 10 && tmp_mese <= 12){
															trimrett = 4;
														}
													}
												}
												
												raf.writeBytes(Globs.justifyStr("EUROX",' ',5, 2));
												raf.writeBytes(Globs.justifyStr(piva_present,'0',11, 4));
												raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, 4));
												raf.writeBytes(Globs.justifyStr("2",'0',1, 4));
												numrow++;
												raf.writeBytes(Globs.justifyStr(String.valueOf(numrow),'0',5, 4));
												
												raf.writeBytes(Globs.justifyStr(String.valueOf(meserett),'0',2, 4));
												raf.writeBytes(Globs.justifyStr(String.valueOf(trimrett),'0',1, 4));
												raf.writeBytes(Globs.justifyStr(String.valueOf(annorett),'0',2, 4));
												
												raf.writeBytes(Globs.justifyStr(rs_nc.getString("clifor_ragnaz"),' ',2, 2));
												String clifor_piva = rs_nc.getString("clifor_ragpiva");
												if(clifor_piva.startsWith(rs_nc.getString("clifor_ragnaz")))
												{
													clifor_piva = clifor_piva.replaceFirst(rs_nc.getString("clifor_ragnaz"), Globs.DEF_STRING);
												}
												raf.writeBytes(Globs.justifyStr(clifor_piva,' ',12, 2));
												
												if(rs_nc.getInt(col_importo) < 0)
												{
													raf.writeBytes(Globs.justifyStr("-",' ',1, 2));
												}else{
													raf.writeBytes(Globs.justifyStr("+",' ',1, 2));
												}
												
												raf.writeBytes(Globs.justifyStr(String.valueOf(Math.abs(rs_nc.getInt(col_importo))),'0',13, 4));
												// Both amounts are written as absolute values after
												// the single sign character, which reflects only
												// col_importo.
												raf.writeBytes(Globs.justifyStr(String.valueOf(Math.abs(rs_nc.getInt(col_importo_val))),'0',13, 4));
												raf.writeBytes(Globs.justifyStr(rs_nc.getString("intramov_codnatura_a"),' ',1, 2));
												
												raf.writeBytes(Globs.justifyStr(rs_nc.getString("intramov_nomenclcomb"),'0',8, 4));
												
												if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
												{
													raf.writeBytes(Globs.justifyStr(String.valueOf(Math.abs(rs_nc.getInt(col_valorestat))),'0',13, 4));
												}
												raf.writeBytes(Globs.CHAR_CRLF);
											}
										}
										rs_nc.next();
									}
								}
							}
							
							if(!seztotals.getInt("intra2_sez3_rows").equals(Globs.DEF_INT))
							{
								numrow = 0;
								rs_ft.first();
								while(!rs_ft.isAfterLast())
								{
									if(rs_ft.getInt("intramov_typeoperaz") == 0 && rs_ft.getInt("intramov_typebenser") == 1 && rs_ft.getInt(col_importo) != Globs.DEF_INT)
									{
										
										raf.writeBytes(Globs.justifyStr("EUROX",' ',5, 2));
										raf.writeBytes(Globs.justifyStr(piva_present,'0',11, 4));
										raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, 4));
										raf.writeBytes(Globs.justifyStr("3",'0',1, 4));
										numrow++;
										raf.writeBytes(Globs.justifyStr(String.valueOf(numrow),'0',5, 4));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("clifor_ragnaz"),' ',2, 2));
										String clifor_piva = rs_ft.getString("clifor_ragpiva");
										if(clifor_piva.startsWith(rs_ft.getString("clifor_ragnaz")))
										{
											clifor_piva = clifor_piva.replaceFirst(rs_ft.getString("clifor_ragnaz"), Globs.DEF_STRING);
										}
										raf.writeBytes(Globs.justifyStr(clifor_piva,' ',12, 2));
										
										raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_importo)),'0',13, 4));
										raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_importo_val)),'0',13, 4));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_docgroup"),' ',15, 2));
										
										// Data documento da aaaa-mm-gg a ggmmaa
										String docdate = Globs.DEF_STRING;
										if(!Globs.checkNullEmptyDate(rs_ft.getString("intramov_docdate")))
										{
											docdate = rs_ft.getString("intramov_docdate").substring(8)+rs_ft.getString("intramov_docdate").substring(5, 7)+rs_ft.getString("intramov_docdate").substring(2, 4);
										}
										
										raf.writeBytes(Globs.justifyStr(docdate,' ',6, 2));
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_servcode"),'0',6, 4));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_moderogaz"),' ',1, 2));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_modincass"),' ',1, 2));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnazpag"),' ',2, 2));
										
										raf.writeBytes(Globs.CHAR_CRLF);
										
									}
									rs_ft.next();
								}
							}
							}
							
							// Saves prot_elenco as the last protocol used. It is the current value
							// when only the first list is written, and that value plus one when
							// the second list is present. This runs only after the whole file has
							// been written, so an exception earlier leaves the stored protocol
							// unchanged.
							err_prot = Tabprot.setLastProt(context, conn, tabprot.getString("tabprot_code"), tabprot.getString("tabprot_anno"), prot_elenco);
							// A failed protocol update only shows a warning. The file stays on
							// disk and the task still returns RET_OK.
							if(!err_prot)
							{
								Globs.mexbox(context, "Attenzione", "Errore aggiornamento protocollo elenco intrastat!", JOptionPane.WARNING_MESSAGE);
							}
							
						}catch(Exception e){
							Globs.gest_errore(context, e, true, true);
							return Globs.RET_ERROR;
						}finally{
								
							// The file is closed before the result sets and statement. A failure
							// while closing is reported but does not change the returned value.
							try
							{
								if(raf != null)
								{
									raf.close();
								}
								
								if(rs_ft != null)
								{
									rs_ft.close();
								}
								if(rs_nc != null)
								{
									rs_nc.close();
								}
								if(st != null)
								{
									st.close();
								}
								
							}catch(SQLException e){
								Globs.gest_errore(context, e, true, false);
							}
							catch(IOException e){
								Globs.gest_errore(context, e, true, false);
							}							
						}
						
						// Reached only when the try block completed without returning earlier.
						return Globs.RET_OK;
					}
					
					
					@Override
					protected void done()
					{
						// done() runs on the event thread. The progress bar is closed and the
						// fields are re-enabled before any message is shown.
						baseform.progress.finish();
						settacampi(Globs.MODE_NOPRINT, true);
						try
						{
							// This local ret is the value returned by doInBackground. It is
							// separate from the task's ret field, which the cancel handler sets.
							String ret = (String) get();
							
							if(ret.equals(Globs.RET_CANCEL))
							{
								Globs.mexbox(context, "Informazione", "Operazione Annullata.",
										JOptionPane.INFORMATION_MESSAGE);
							}else if(ret.equals(Globs.RET_ERROR)){
								Globs.mexbox(context, "Errore", this.errmex,
										JOptionPane.ERROR_MESSAGE);
							}else if(ret.equals(Globs.RET_NODATA)){
								Globs.mexbox(context, "Informazione", "L'elaborazione richiesta non contiene dati!",
										JOptionPane.ERROR_MESSAGE);
							}else if(!ret.equals(Globs.RET_OK)){
								Globs.mexbox(context, "Attenzione", ret,
										JOptionPane.ERROR_MESSAGE);
							}else{
								File file = new File(Globs.PATH_FLUSSI+filename);
								// The menu is offered only if the file actually exists at the
								// expected path.
								if(file != null && file.exists())
								{
									Object[] opt = {"    Invia il file per Email    ", "    Salva il file su PC    ", "    Nessuna Operazione    "};
									// The default highlighted option is "no operation", so
									// pressing Enter leaves the file only in PATH_FLUSSI.
									int retmsg = Globs.optbox(context, "Informazione",
											"Elaborazione terminata correttamente.\n\n Selezionare l'operazione da eseguire:",
											JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION,
											null, opt, opt[2]);
									// The first button sends the file by e-mail, the second copies
									// it to a chosen folder, and the third or closing the dialog
									// does nothing.
									if(retmsg == JOptionPane.YES_OPTION)
									{
										MyHashMap mailvalues = new MyHashMap();
										mailvalues.put(SendEmail.OGGETTO, "File Telematico per Comunicazione Intrastat");
										mailvalues.put(SendEmail.TESTO, "In allegato il file telematico per la comunicazione intrastat relativo a "+cmb_vett.get("dfperiodo").getSelectedItem().toString()+" del "+txt_vett.get("annoelab").getText()+".\n"+
												"\nDistinti Saluti.");
										Popup_Mail pop_mail = Popup_Mail.showDialog("Invio file per e-mail", mailvalues);
										if(pop_mail != null && pop_mail.mailvalues != null)
										{
											SendEmail sm = new SendEmail(null);
											// Mail is sent only if the account chosen in the popup
											// can be set. Otherwise nothing is sent.
											if(sm.setAccount(pop_mail.mailvalues.getString(SendEmail.ACCOUNT)))
											{
												sm.mailvalues.put(SendEmail.DESTIN_A, pop_mail.mailvalues.get(SendEmail.DESTIN_A));
												sm.mailvalues.put(SendEmail.DESTIN_CC, pop_mail.mailvalues.get(SendEmail.DESTIN_CC));
												sm.mailvalues.put(SendEmail.DESTIN_CCN, pop_mail.mailvalues.get(SendEmail.DESTIN_CCN));
												sm.mailvalues.put(SendEmail.OGGETTO, pop_mail.mailvalues.getString(SendEmail.OGGETTO));
												sm.mailvalues.put(SendEmail.TESTO, pop_mail.mailvalues.getString(SendEmail.TESTO));
												sm.mailvalues.put(SendEmail.ALLEGNAME, Globs.PATH_FLUSSI+filename);
												sm.send(true);
											}
										}
									}else if(retmsg == JOptionPane.NO_OPTION){
										// Only a directory is chosen. The copy keeps the same file
										// name and overwrites any file with that name already in
										// the folder.
										fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
										int retsel = fc.showSaveDialog(context);
										if(retsel == JFileChooser.APPROVE_OPTION)
										{
											try
											{
												Files.copy(Paths.get(Globs.PATH_FLUSSI+filename), Paths.get(fc.getSelectedFile().getAbsolutePath()+Globs.PATH_SEP+filename),
														StandardCopyOption.REPLACE_EXISTING);
												Globs.mexbox(context, "Informazione", "Il file è stato salvato correttamente!", JOptionPane.INFORMATION_MESSAGE);
											}catch(IOException e){
												Globs.gest_errore(context, e, true, true);
												Globs.mexbox(context, "Informazione", "Si sono verificati errori nel salvataggio del file!", JOptionPane.ERROR_MESSAGE);
											}catch(Exception e){
												Globs.gest_errore(context, e, true, true);
												Globs.mexbox(context, "Informazione", "Si sono verificati errori nel salvataggio del file!", JOptionPane.ERROR_MESSAGE);
											}
										}
									}
								}else{
									Globs.mexbox(context, "Attenzione", "Il file telematico non è stato generato correttamente!",
											JOptionPane.ERROR_MESSAGE);
								}
							}
							
						}catch(ExecutionException e){
							Globs.gest_errore(context, e, true, false);
						}catch(CancellationException e){
							Globs.gest_errore(context, e, true, false);
						}catch(InterruptedException e){
							Globs.gest_errore(context, e, true, false);
						}catch(Exception e){
							Globs.gest_errore(context, e, true, true);
						}
					}
					
					/**
					 * Modes 0-2 set the matching progress message line, mode 3 closes the progress
					 * panel, and any other mode is ignored.
					 */
					public void setMessage(int mode, String mex)
					{
						switch(mode)
						{
							case 0:
								baseform.progress.setmex(0, mex);
								break;
							case 1:
								baseform.progress.setmex(1, mex);
								break;
							case 2:
								baseform.progress.setmex(2, mex);
								break;
							case 3:
								baseform.progress.finish();
								break;
						}
					}
				}
				
				
				// The task is started through invokeLater, so execute() is called on the event
				// thread after the current event has finished.
				final MyTask taskgentel = new MyTask(null);
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						taskgentel.execute();
					}
				});
				
				
			}
		});
		
		
		Globs.gest_event(txt_vett.get("annoelab"), null, baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("intermediario"), btn_vett.get("intermediario"), baseform.getToolBar().btntb_progext);
		
	}
}
