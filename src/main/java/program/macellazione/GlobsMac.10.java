package program.macellazione;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import javax.swing.JOptionPane;
import program.db.DatabaseActions;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;

public class GlobsMac {

	/**
	 * Writes this document's keys onto the cutting (macmovsez) and packaging (macmovcnf) movements
	 * it evades. Existing links to the document are always cleared first, so a re-save starts
	 * clean. Returns false after showing a message when the keys are missing or an update fails.
	 */
	static public boolean scrivi_rifevas(Connection conn,Component context,Gest_Lancio gl,MyHashMap dockeys,ArrayList<MyHashMap> vett_movmag,boolean delete) {
		boolean ret=true;
		
		try {
			// All four keys are needed, because they form both the filter for the clearing step
			// and the values written back.
			if (dockeys==null||dockeys.isEmpty()||
				!dockeys.containsKey("tesdoc_code") ||
				!dockeys.containsKey("tesdoc_date") ||
				!dockeys.containsKey("tesdoc_num")||
				!dockeys.containsKey("tesdoc_group")) {
				Globs.mexbox(context,"Errore","Chiavi documento non valide, impossibile impostare i riferimenti nei movimenti di sezionamento / confezionamento!",JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			DatabaseActions tab_sez = new DatabaseActions(context, conn, "macmovsez", gl.applic);
			tab_sez.values.put("macmovsez_evas_doccode", Globs.DEF_STRING);
			tab_sez.values.put("macmovsez_evas_docdate", Globs.DEF_DATE);
			tab_sez.values.put("macmovsez_evas_docnum", Globs.DEF_INT);
			tab_sez.values.put("macmovsez_evas_docgroup", Globs.DEF_STRING);
			tab_sez.where.put("macmovsez_evas_doccode", dockeys.getString("tesdoc_code"));
			tab_sez.where.put("macmovsez_evas_docdate", dockeys.getDateDB("tesdoc_date"));
			tab_sez.where.put("macmovsez_evas_docnum", dockeys.getInt("tesdoc_num"));
			tab_sez.where.put("macmovsez_evas_docgroup", dockeys.getString("tesdoc_group"));
			if (!tab_sez.update(false)) {
				Globs.mexbox(context,"Errore","Errore pulizia estremi documento di evasione su movimenti di sezionamento!",JOptionPane.ERROR_MESSAGE);
				return false;
			}
			DatabaseActions tab_cnf = new DatabaseActions(context, conn, "macmovcnf", gl.applic);
			tab_cnf.values.put("macmovcnf_evas_doccode", Globs.DEF_STRING);
			tab_cnf.values.put("macmovcnf_evas_docdate", Globs.DEF_DATE);
			tab_cnf.values.put("macmovcnf_evas_docnum", Globs.DEF_INT);
			tab_cnf.values.put("macmovcnf_evas_docgroup", Globs.DEF_STRING);
			tab_cnf.where.put("macmovcnf_evas_doccode", dockeys.getString("tesdoc_code"));
			tab_cnf.where.put("macmovcnf_evas_docdate", dockeys.getDateDB("tesdoc_date"));
			tab_cnf.where.put("macmovcnf_evas_docnum", dockeys.getInt("tesdoc_num"));
			tab_cnf.where.put("macmovcnf_evas_docgroup", dockeys.getString("tesdoc_group"));
			if (!tab_cnf.update(false)) {
				Globs.mexbox(context,"Errore","Errore pulizia estremi documento di evasione su movimenti di confezionamento!",JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// On delete, only the clearing step runs and no new links are written.
			if (delete) {return ret;}
			
			if (vett_movmag!=null && vett_movmag.size()>0) {
				
				for (int numrow=0;numrow<vett_movmag.size();numrow++) {
					MyHashMap row = vett_movmag.get(numrow);
					if (row!=null) {
						
						// New instances for each stock row, so values and filters from the
						// previous row never carry over.
						tab_sez = new DatabaseActions(context, conn, "macmovsez", gl.applic);
						tab_cnf = new DatabaseActions(context, conn, "macmovcnf", gl.applic);
						
						// An explicit list of cutting movements takes precedence over a packaging
						// list. The lot lookup below runs only when the row carries neither list.
						if (row.containsKey("vett_macmovsez") && row.getArrayList("vett_macmovsez")!=null && row.getArrayList("vett_macmovsez").size()>0) {
							for (int numsez=0;numsez<row.getArrayList("vett_macmovsez").size();numsez++) {
								MyHashMap rowsez = (MyHashMap) row.getArrayList("vett_macmovsez").get(numsez);
								if (rowsez!=null) {
									tab_sez.values.put("macmovsez_evas_doccode", dockeys.getString("tesdoc_code"));
									tab_sez.values.put("macmovsez_evas_docdate", dockeys.getDateDB("tesdoc_date"));
									tab_sez.values.put("macmovsez_evas_docnum", dockeys.getInt("tesdoc_num"));
									tab_sez.values.put("macmovsez_evas_docgroup", dockeys.getString("tesdoc_group"));
									tab_sez.values.put("macmovsez_evas_docriga", row.getInt("movmag_riga"));
									tab_sez.where.put("macmovsez_specie", rowsez.getString("macmovsez_specie"));
									tab_sez.where.put("macmovsez_codcapo", rowsez.getString("macmovsez_codcapo"));
									tab_sez.where.put("macmovsez_anno", rowsez.getInt("macmovsez_anno"));
									tab_sez.where.put("macmovsez_numint", rowsez.getInt("macmovsez_numint"));
									tab_sez.where.put("macmovsez_dtsez", rowsez.getDateDB("macmovsez_dtsez"));
									tab_sez.where.put("macmovsez_progmov", rowsez.getInt("macmovsez_progmov"));
									// Only movements not yet evaded by another document are
									// claimed.
									tab_sez.where.put("macmovsez_evas_docdate", Globs.DEF_DATE);
									if (!tab_sez.update()) {
										Globs.mexbox(context,"Errore","Errore aggiornamento estremi documento di evasione su movimenti di sezionamento!",JOptionPane.ERROR_MESSAGE);
										return false;
									}
								}
							}
						} else if (row.containsKey("vett_macmovcnf") && row.getArrayList("vett_macmovcnf")!=null && row.getArrayList("vett_macmovcnf").size()>0) {
							for (int numcnf=0;numcnf<row.getArrayList("vett_macmovcnf").size();numcnf++) {
								MyHashMap rowcnf = (MyHashMap) row.getArrayList("vett_macmovcnf").get(numcnf);
								if (rowcnf!=null) {
									tab_cnf.values.put("macmovcnf_evas_doccode", dockeys.getString("tesdoc_code"));
									tab_cnf.values.put("macmovcnf_evas_docdate", dockeys.getDateDB("tesdoc_date"));
									tab_cnf.values.put("macmovcnf_evas_docnum", dockeys.getInt("tesdoc_num"));
									tab_cnf.values.put("macmovcnf_evas_docgroup", dockeys.getString("tesdoc_group"));
									tab_cnf.values.put("macmovcnf_evas_docriga", row.getInt("movmag_riga"));
									tab_cnf.where.put("macmovcnf_codepro", rowcnf.getString("macmovcnf_codepro"));
									tab_cnf.where.put("macmovcnf_datecnf", rowcnf.getDateDB("macmovcnf_datecnf"));
									tab_cnf.where.put("macmovcnf_progcnf", rowcnf.getInt("macmovcnf_progcnf"));
									tab_cnf.where.put("macmovcnf_evas_docdate", Globs.DEF_DATE);
									if (!tab_cnf.update()) {
										Globs.mexbox(context,"Errore","Errore aggiornamento estremi documento di evasione su movimenti di confezionamento!",JOptionPane.ERROR_MESSAGE);
										return false;
									}
								}
							}
						} else {
							// The search window starts at midnight, four months before the
							// document date. A document in February, for example, looks back to
							// October of the previous year.
							Calendar calprec = Globs.chartocalendar(dockeys.getDateDB("tesdoc_date"));
							calprec.set(Calendar.HOUR_OF_DAY, Globs.DEF_INT); calprec.set(Calendar.MINUTE, Globs.DEF_INT);
							calprec.set(Calendar.SECOND, Globs.DEF_INT); calprec.set(Calendar.MILLISECOND, Globs.DEF_INT);
							calprec.add(Calendar.MONTH, -4);
							String dateprec = Globs.calendartochar(calprec, Globs.DATE_DBS, Globs.TYPE_DATE);
							// The lookup applies only to type 0 rows that have a product, a lot
							// and a non-default piece count.
							if (row.getInt("movmag_typemov").equals(0)&& !Globs.checkNullEmpty(row.getString("movmag_codepro")) && !Globs.checkNullEmpty(row.getString("movmag_numlotto")) && !row.getDouble("movmag_numpezzi").equals(Globs.DEF_DOUBLE)) {
								String codepro_par = row.getString("movmag_codepro");
								String numlotto_par = row.getString("movmag_numlotto");
								// Product and lot are bound as parameters. The window date and the
								// default date are concatenated into the text.
								String query_cnf = "SELECT * FROM macmovcnf WHERE "
										+ "macmovcnf_datecnf >= '"+dateprec+"'"
										+ " AND "+"macmovcnf_codepro"+" = ?"
										+ " AND "+"macmovcnf_lotcnf"+" = ?"
										+ " AND "+"macmovcnf_evas_docdate"+" = '"+Globs.DEF_DATE+"'"
										+ " ORDER BY "+"macmovcnf_datecnf"+","+"macmovcnf_progcnf";
								ArrayList<MyHashMap> vett_cnf = selectCodeproLotto(conn, query_cnf, codepro_par, numlotto_par);
								if (vett_cnf!=null && vett_cnf.size()>0) {
									// Each piece claims one free packaging movement, oldest first,
									// in the order given by the query.
									int pezzupd = 0;
									for (int numpez=0;numpez<row.getInt("movmag_numpezzi");numpez++) {
										MyHashMap rowcnf = null;
										// An exact quantity match is preferred. If none is found,
										// the first free movement is taken regardless of quantity.
										if (!row.getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE)) {
											for (int numcnf=0;numcnf<vett_cnf.size();numcnf++) {
												// The Double comparison is exact, so quantities
												// differing only by rounding do not count as a
												// match.
												if (vett_cnf.get(numcnf)!=null && Globs.checkNullEmptyDate(vett_cnf.get(numcnf).getDateDB("macmovcnf_evas_docdate")) && vett_cnf.get(numcnf).getDouble("macmovcnf_quantita").equals(row.getDouble("movmag_quantita"))) {
													rowcnf = vett_cnf.get(numcnf);
													break;
												}
											}
										}
										if (rowcnf==null) {
											for (int numcnf=0;numcnf<vett_cnf.size();numcnf++) {
												if (vett_cnf.get(numcnf)!=null && Globs.checkNullEmptyDate(vett_cnf.get(numcnf).getDateDB("macmovcnf_evas_docdate"))) {
													rowcnf = vett_cnf.get(numcnf);
													break;
												}
											}
										}
										// When no free movement is left, the remaining pieces stay
										// unlinked and no error is raised.
										if (rowcnf!=null) {
											tab_cnf.values.put("macmovcnf_evas_doccode", dockeys.getString("tesdoc_code"));
											tab_cnf.values.put("macmovcnf_evas_docdate", dockeys.getDateDB("tesdoc_date"));
											tab_cnf.values.put("macmovcnf_evas_docnum", dockeys.getInt("tesdoc_num"));
											tab_cnf.values.put("macmovcnf_evas_docgroup", dockeys.getString("tesdoc_group"));
											tab_cnf.values.put("macmovcnf_evas_docriga", row.getInt("movmag_riga"));
											tab_cnf.where.put("macmovcnf_codepro", rowcnf.getString("macmovcnf_codepro"));
											tab_cnf.where.put("macmovcnf_datecnf", rowcnf.getDateDB("macmovcnf_datecnf"));
											tab_cnf.where.put("macmovcnf_progcnf", rowcnf.getInt("macmovcnf_progcnf"));
											if (!tab_cnf.update()) {
												Globs.mexbox(context,"Errore","Errore aggiornamento estremi documento di evasione su movimenti di confezionamento!",JOptionPane.ERROR_MESSAGE);
												return false;
											}
											// Marks the in-memory copy as taken, so that the
											// checks on evas_docdate skip it for the next piece.
											rowcnf.put("macmovcnf_evas_docdate", dockeys.getDateDB("tesdoc_date"));
											// Stops once as many movements as pieces have been
											// linked.
											if (row.getInt("movmag_numpezzi").equals(++pezzupd)) {
												break;
											}
										}
									}
							   }
							   // Cutting movements are searched even when packaging movements were
							   // already linked for the same row. Only those not yet packaged
							   // (cnf_date at default) qualify.
							   String query_sez = "SELECT * FROM macmovsez WHERE "
										+ "macmovsez_dtsez >= '"+dateprec+"'"
										+ " AND "+"macmovsez_codepro"+" = ?"
										+ " AND "+"macmovsez_lotsez"+" = ?"
										+ " AND "+"macmovsez_evas_docdate"+" = '"+Globs.DEF_DATE+"'"
										+ " AND "+"macmovsez_cnf_date"+" = '"+Globs.DEF_DATE+"'"
										+ " ORDER BY "+"macmovsez_dtsez"+","+"macmovsez_progmov";
								ArrayList<MyHashMap> vett_sez = selectCodeproLotto(conn, query_sez, codepro_par, numlotto_par);
								if (vett_sez!=null && vett_sez.size()>0) {
									int pezzupd = 0;
									for (int numpez=0;numpez<row.getInt("movmag_numpezzi");numpez++) {
										MyHashMap rowsez = null;
										if (!row.getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE)) {
											for (int numsez=0;numsez<vett_sez.size();numsez++) {
												if (vett_sez.get(numsez)!=null && Globs.checkNullEmptyDate(vett_sez.get(numsez).getDateDB("macmovsez_evas_docdate")) && vett_sez.get(numsez).getDouble("macmovsez_quantita").equals(row.getDouble("movmag_quantita"))) {
													rowsez = vett_sez.get(numsez);
													break;
												}
											}
										}
										if (rowsez==null) {
											for (int numsez=0;numsez<vett_sez.size();numsez++) {
												if (vett_sez.get(numsez)!=null && Globs.checkNullEmptyDate(vett_sez.get(numsez).getDateDB("macmovsez_evas_docdate"))) {
													rowsez = vett_sez.get(numsez);
													break;
												}
											}
										}
										if (rowsez!=null) {
											tab_sez.values.put("macmovsez_evas_doccode", dockeys.getString("tesdoc_code"));
											tab_sez.values.put("macmovsez_evas_docdate", dockeys.getDateDB("tesdoc_date"));
											tab_sez.values.put("macmovsez_evas_docnum", dockeys.getInt("tesdoc_num"));
											tab_sez.values.put("macmovsez_evas_docgroup", dockeys.getString("tesdoc_group"));
											tab_sez.values.put("macmovsez_evas_docriga", row.getInt("movmag_riga"));
											tab_sez.where.put("macmovsez_specie", rowsez.getString("macmovsez_specie"));
											tab_sez.where.put("macmovsez_codcapo", rowsez.getString("macmovsez_codcapo"));
											tab_sez.where.put("macmovsez_anno", rowsez.getInt("macmovsez_anno"));
											tab_sez.where.put("macmovsez_numint", rowsez.getInt("macmovsez_numint"));
											tab_sez.where.put("macmovsez_dtsez", rowsez.getDateDB("macmovsez_dtsez"));
											tab_sez.where.put("macmovsez_progmov", rowsez.getInt("macmovsez_progmov"));
											if (!tab_sez.update()) {
												Globs.mexbox(context,"Errore","Errore aggiornamento estremi documento di evasione su movimenti di sezionamento!",JOptionPane.ERROR_MESSAGE);
												return false;
											}
											// Marks the in-memory copy as taken, so that the next
											// piece picks a different movement.
											rowsez.put("macmovsez_evas_docdate", dockeys.getDateDB("tesdoc_date"));
											if (row.getInt("movmag_numpezzi").equals(++pezzupd)) {
												break;
											}
										}
									}
							   }
							}
						}
					}
				}
			}
			
		}
		catch (Exception e) {
			Globs.gest_errore(context,e,true,true);
		}
		return ret;
	}

	/**
	 * The query must hold exactly two placeholders, product code first and lot second. The result
	 * is fully read into the list before the statement is closed.
	 */
	private static ArrayList<MyHashMap> selectCodeproLotto(Connection conn, String query, String codepro, String numlotto) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(query)) {
			ps.setString(1, codepro);
			ps.setString(2, numlotto);
			return DatabaseActions.getArrayListFromRS(ps.executeQuery(),null,true);
		}
	}

}
