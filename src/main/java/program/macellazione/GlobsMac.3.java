package program.macellazione;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import program.db.DatabaseActions;
import program.db.aziendali.Anacap;
import program.db.aziendali.Maccosti;
import program.db.aziendali.Macfarmmov;
import program.db.aziendali.Macspecie;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Helpers for the slaughter module: cost totals per head, drug administration entries and deletion
 * of slaughter movements.
 */
public class GlobsMac {
	
	/**
	 * Builds the cost map of a head from its stable entry date up to its end date. Daily costs
	 * come from the Maccosti rate rows, or from the Macspecie flat daily rates when there are
	 * none. The map is empty if the entry date is missing.
	 */
	public static MyHashMap calcola_costicapo(Connection conn, Component context, 
                                          String progname, MyHashMap daticapo) {
    MyHashMap vettcosti = new MyHashMap();
		try {
			Calendar cal_dateiniz;
			Calendar cal_datefine;
			String dateiniz = (String)daticapo.getDateDB("anacap_dtingsta");
			String datefine = Globs.DEF_DATE;
			String tmpdate;
			if (Globs.checkNullEmptyDate(dateiniz)) {
				return vettcosti;
			}
			// The end date is the first one present among slaughter, stable exit and death.
			// Otherwise today is used.
			if (! Globs.checkNullEmptyDate(
							(String)daticapo.getDateDB("anacap_dtmac"))) {
				datefine = (String)daticapo.getDateDB("anacap_dtmac");
			} else if (! Globs.checkNullEmptyDate(
							(String)daticapo.getDateDB("anacap_dtuscsta"))) {
				datefine = (String)daticapo.getDateDB("anacap_dtuscsta");
			} else if (! Globs.checkNullEmptyDate(
						(String)daticapo.getDateDB("anacap_dtmorte"))) {
				datefine = (String)daticapo.getDateDB("anacap_dtmorte");
			} else {
				datefine = Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false);
			}
			cal_dateiniz = Globs.chartocalendar(dateiniz);
            // HOUR and HOUR_OF_DAY are both cleared so compareTo looks only at the calendar day. A
            // leftover time of day on either date could count one day more or one day less.
            cal_dateiniz.set(Calendar.HOUR, 0);
            cal_dateiniz.set(Calendar.HOUR_OF_DAY, 0);
            cal_dateiniz.set(Calendar.MINUTE, 0);
            cal_dateiniz.set(Calendar.SECOND, 0);
            cal_dateiniz.set(Calendar.MILLISECOND, 0);
            cal_datefine = Globs.chartocalendar(datefine);
            cal_datefine.set(Calendar.HOUR, 0);
            cal_datefine.set(Calendar.HOUR_OF_DAY, 0);
            cal_datefine.set(Calendar.MINUTE, 0);
            cal_datefine.set(Calendar.SECOND, 0);
            cal_datefine.set(Calendar.MILLISECOND, 0);
			/* calcolo il numero dei giorni di permanenza in stalla */
			while (cal_dateiniz.compareTo(cal_datefine) < 0) {
				vettcosti.put("giornistalla", (Integer)vettcosti.getInt("giornistalla") + 1);
				cal_dateiniz.add(Calendar.DATE, 1);
			}
			// With zero days no rates are looked up and only giornistalla is returned.
			if ((Integer)vettcosti.getInt("giornistalla") > 0) {
				/* se trovo la specie negli allevamenti
				 * i costi di allevamento li prendo da qui
				 */
				ResultSet maccosti = Maccosti.findrecord(conn, (String)daticapo.getString("anacap_specie"), null);
				if (maccosti != null) {
					int eta_mesi;
					Double costoalim = Globs.DEF_DOUBLE;
					// The day-count loop has already moved cal_dateiniz up to the end date, so
					// both calendars are rebuilt before the daily walk.
					cal_dateiniz = Globs.chartocalendar(dateiniz);
		            cal_dateiniz.set(Calendar.HOUR, 0);
		            cal_dateiniz.set(Calendar.HOUR_OF_DAY, 0);
		            cal_dateiniz.set(Calendar.MINUTE, 0);
		            cal_dateiniz.set(Calendar.SECOND, 0);
		            cal_dateiniz.set(Calendar.MILLISECOND, 0);
		            cal_datefine = Globs.chartocalendar(datefine);
		            cal_datefine.set(Calendar.HOUR, 0);
		            cal_datefine.set(Calendar.HOUR_OF_DAY, 0);
		            cal_datefine.set(Calendar.MINUTE, 0);
		            cal_datefine.set(Calendar.SECOND, 0);
		            cal_datefine.set(Calendar.MILLISECOND, 0);
					while (cal_dateiniz.compareTo(cal_datefine) < 0) {
                        tmpdate = Globs.calendartochar(cal_dateiniz, Globs.DATE_DBS, Globs.TYPE_DATE);
                        cal_dateiniz.add(Calendar.DATE, 1);
                        int rowfind = 0;
                        // Ricerco record valido, in base alla data iniziale del periodo indicato
                        maccosti.first();
                        while(maccosti.isAfterLast() != true) {
                            if (tmpdate.compareTo(maccosti.getString("maccosti_dateiniz")) >= 0) {
                                rowfind = maccosti.getRow();
                                break;
                            }
                            maccosti.next();
                        }
                        if (rowfind != 0) {
                            maccosti.absolute(rowfind);
                        } else {
                            maccosti.last();
                        }
                        if (daticapo.getInt("anacap_sesso").equals(1)) {
                            /* se FEMMINA */
                            if (maccosti.getInt("maccosti_costoalim_f1_mese") == Globs.DEF_INT &&
                                maccosti.getInt("maccosti_costoalim_f2_mese") == Globs.DEF_INT &&
                                maccosti.getInt("maccosti_costoalim_f3_mese") == Globs.DEF_INT ||
                                Globs.checkNullEmptyDate((String)daticapo.getDateDB("anacap_dtnasc"))) {
                                costoalim = maccosti.getDouble("maccosti_costoalim_f1");
                            } else {
                                eta_mesi = Globs.getEtaMesi((String)daticapo.getDateDB("anacap_dtnasc"), tmpdate);
                                // Bands are tried from the highest down. A band applies only if
                                // its month, its rate and the reached age are all present.
                                // Otherwise the f1 rate is used.
                                if (maccosti.getInt("maccosti_costoalim_f3_mese") != Globs.DEF_INT &&
                                    maccosti.getDouble("maccosti_costoalim_f3") != Globs.DEF_DOUBLE &&
                                    eta_mesi >= maccosti.getInt("maccosti_costoalim_f3_mese")) {
                                    costoalim = maccosti.getDouble("maccosti_costoalim_f3");
                                } else if (maccosti.getInt("maccosti_costoalim_f2_mese") != Globs.DEF_INT &&
                                           maccosti.getDouble("maccosti_costoalim_f2") != Globs.DEF_DOUBLE &&
                                           eta_mesi >= maccosti.getInt("maccosti_costoalim_f2_mese")) {
                                    costoalim = maccosti.getDouble("maccosti_costoalim_f2");
                                } else if (maccosti.getInt("maccosti_costoalim_f1_mese") != Globs.DEF_INT &&
                                           maccosti.getDouble("maccosti_costoalim_f1") != Globs.DEF_DOUBLE &&
                                           eta_mesi >= maccosti.getInt("maccosti_costoalim_f1_mese")) {
                                    costoalim = maccosti.getDouble("maccosti_costoalim_f1");
                                } else {
                                    costoalim = maccosti.getDouble("maccosti_costoalim_f1");
                                }
                            }
                        } else {
                            /* se MASCHIO */
                            eta_mesi = Globs.getEtaMesi((String)daticapo.getDateDB("anacap_dtnasc"), tmpdate);
                            if (maccosti.getInt("maccosti_costoalim_m3_mese") != Globs.DEF_INT &&
                                maccosti.getDouble("maccosti_costoalim_m3") != Globs.DEF_DOUBLE &&
                                eta_mesi >= maccosti.getInt("maccosti_costoalim_m3_mese")) {
                                costoalim = maccosti.getDouble("maccosti_costoalim_m3");
                            } else if (maccosti.getInt("maccosti_costoalim_m2_mese") != Globs.DEF_INT &&
                                       maccosti.getDouble("maccosti_costoalim_m2") != Globs.DEF_DOUBLE &&
                                       eta_mesi >= maccosti.getInt("maccosti_costoalim_m2_mese")) {
                                costoalim = maccosti.getDouble("maccosti_costoalim_m2");
                            } else if (maccosti.getInt("maccosti_costoalim_m1_mese") != Globs.DEF_INT &&
                                       maccosti.getDouble("maccosti_costoalim_m1") != Globs.DEF_DOUBLE &&
                                       eta_mesi >= maccosti.getInt("maccosti_costoalim_m1_mese")) {
                                costoalim = maccosti.getDouble("maccosti_costoalim_m1");
                            } else {
                                costoalim = maccosti.getDouble("maccosti_costoalim_m1");
                            }
                        }
                        vettcosti.put("costoalim", (Double)vettcosti.getDouble("costoalim") + costoalim);
                        vettcosti.put("costodipe", (Double)vettcosti.getDouble("costodipe") + maccosti.getDouble("maccosti_costodipe"));
                        vettcosti.put("costoliqu", (Double)vettcosti.getDouble("costoliqu") + maccosti.getDouble("maccosti_costoliqu"));
                        // Per-period keys are suffixed with the rate row's start date. giorni_
                        // counts the days billed on that row. The costoalim_, costodipe_ and
                        // costoliqu_ keys are overwritten each day, so they hold the rates of the
                        // last day in that period.
                        vettcosti.put("giorni_" + maccosti.getString("maccosti_dateiniz"), (Integer)vettcosti.getInt("giorni_" + maccosti.getString("maccosti_dateiniz")) + 1);
                        vettcosti.put("costoalim_" + maccosti.getString("maccosti_dateiniz"), costoalim);
                        vettcosti.put("costodipe_" + maccosti.getString("maccosti_dateiniz"), maccosti.getDouble("maccosti_costodipe"));
                        vettcosti.put("costoliqu_" + maccosti.getString("maccosti_dateiniz"), maccosti.getDouble("maccosti_costoliqu"));

                    }
					// Ricerco record valido (dateiniz <= datefine)
                    maccosti.first();
                    while(maccosti.isAfterLast() != true) {
                        if (maccosti.getString("maccosti_dateiniz").compareTo(datefine) <= 0) {
                            vettcosti.put("costomac", maccosti.getDouble("maccosti_costomac"));
                            vettcosti.put("costorit", maccosti.getDouble("maccosti_costorit"));
                            vettcosti.put("costofarm", maccosti.getDouble("maccosti_costofarm"));
                            vettcosti.put("costomort", maccosti.getDouble("maccosti_costomort"));
                            vettcosti.put("costovari", maccosti.getDouble("maccosti_costovari"));
                            break;
                        }
                        maccosti.next();
                    }
					maccosti.close();
				} else {
					/* se non trovo la specie negli allevamenti
					 * devo calcolare i costi partendo dai costi allev. per specie
					 */
					ResultSet macspecie = Macspecie.findrecord(conn, (String)daticapo.getString("anacap_specie"));
					// Daily rates are multiplied by the days in stable. For example, 10 days at
					// 2.5 give a costoalim of 25.
					if (macspecie != null) {
						if (daticapo.getInt("anacap_sesso").equals(1)) {
		                    /* se FEMMINA */
							vettcosti.put("costoalim", (Integer)vettcosti.getInt("giornistalla") * (Double)macspecie.getDouble("macspecie_costoalim_f"));
						} else {
		                    /* se MASCHIO */
							vettcosti.put("costoalim", (Integer)vettcosti.getInt("giornistalla") * (Double)macspecie.getDouble("macspecie_costoalim"));
						}
						vettcosti.put("costodipe", (Integer)vettcosti.getInt("giornistalla") * (Double)macspecie.getDouble("macspecie_costodipe"));
						vettcosti.put("costoliqu", (Integer)vettcosti.getInt("giornistalla") * (Double)macspecie.getDouble("macspecie_costoliqu"));
						/* questi costi non so' quali siano giornalieri o fissi
						 * ipotizzo che siano fissi
						 */
						vettcosti.put("costomac", macspecie.getDouble("macspecie_costomac"));
						vettcosti.put("costorit", macspecie.getDouble("macspecie_costorit"));
						vettcosti.put("costofarm", macspecie.getDouble("macspecie_costofarm"));
						vettcosti.put("costomort", macspecie.getDouble("macspecie_costomort"));
						vettcosti.put("costovari", macspecie.getDouble("macspecie_costovari"));

						// The macspecie_ keys keep the days and the daily rates so the product can
						// be broken down later.
						vettcosti.put("macspecie_giorni", vettcosti.getInt("giornistalla"));
						if (daticapo.getInt("anacap_sesso").equals(1)) {
							/* se FEMMINA */
							vettcosti.put("macspecie_costoalim", macspecie.getDouble("macspecie_costoalim_f"));
						} else {
							vettcosti.put("macspecie_costoalim", macspecie.getDouble("macspecie_costoalim"));
						}
						vettcosti.put("macspecie_costodipe", macspecie.getDouble("macspecie_costodipe"));
						vettcosti.put("macspecie_costoliqu", macspecie.getDouble("macspecie_costoliqu"));
						macspecie.close();
					}
				}
			}
		} catch (Exception e) {
			// The error is reported and the map is returned as filled so far.
			Globs.gest_errore(context, e, true, false);
		}
		return vettcosti;
	}

    /**
     * Writes one macfarmmov row for every selected drug and every head, all on the same
     * administration date. It returns false on any empty input list, on an unknown head, or when
     * an insert fails.
     */
    public static boolean scrivi_macfarmmov(Connection conn, Component context,
                                             String progname, MyHashMap values, ArrayList<MyHashMap> farm, ArrayList<MyHashMap> capi, boolean abilmex) {
      if (farm == null || farm.isEmpty()) {
          return false;
      }
      if (capi == null || capi.isEmpty()) {
          return false;
      }
      if (values == null || values.isEmpty()) {
          return false;
      }
      MyHashMap anacap;
      String query;
      String dtscaden = Globs.DEF_DATE;
      int numfarm;
      int numcapo;
      int retmsg;
      Object[] params;
      boolean firstfarm = true;

      String dtsommin = (String)values.getDateDB("macfarmmov_dtsommin");
      // A missing administration date falls back to today.
      if (Globs.checkNullEmptyDate(dtsommin)) {
          dtsommin = Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false);
      }
      
      boolean ret = true;
        String strcapo = "";
        String message = "";
        int maxnumprogr;
        // The same checkbox is shown for every duplicate. Once it is ticked, later duplicates are
        // registered without asking, whatever the answer to that dialog was.
        JCheckBox  checkbox = new JCheckBox("Applica questa scelta a tutti i capi");
        DatabaseActions tab = new DatabaseActions(context,conn,"macfarmmov",progname);
        for (numfarm = 0; numfarm < farm.size(); numfarm++) {
            // Only an explicit false skips a drug. Rows without the farmart_chksel key are
            // processed.
            if (farm.get(numfarm).containsKey("farmart_chksel") &&
                farm.get(numfarm).getBoolean("farmart_chksel") == false) {
                continue;
            }
            for (numcapo = 0; numcapo < capi.size(); numcapo++) {
                strcapo = "Codice capo: " + capi.get(numcapo).getString("anacap_specie") +
                                        " - " + capi.get(numcapo).getString("anacap_codcapo") +
                                        " - " + capi.get(numcapo).getString("anacap_anno") +
                                        " - " + capi.get(numcapo).getInt("anacap_numint");
                anacap = DatabaseActions.getMyHashMapFromRS(
                             Anacap.findrecord(conn, capi.get(numcapo).getString("anacap_specie"),
                                                     capi.get(numcapo).getString("anacap_codcapo"),
                                                     capi.get(numcapo).getString("anacap_anno"),
                                                     capi.get(numcapo).getInt("anacap_numint")));
                if (anacap == null) {
                    Globs.mexbox(context, "Errore",
                                 "Capo non valido!\n\n" + strcapo,
                                 JOptionPane.ERROR_MESSAGE);
                    // This aborts the whole run. Rows already inserted for earlier heads or drugs
                    // stay written.
                    return false;
                }
                // The same DatabaseActions object is reused. Each where and values key is
                // overwritten on every pass, so no entries from the previous head remain.
                tab.where.put("macfarmmov_specie", anacap.getString("anacap_specie"));
                tab.where.put("macfarmmov_codcapo", anacap.getString("anacap_codcapo"));
                tab.where.put("macfarmmov_anno", anacap.getString("anacap_anno"));
                tab.where.put("macfarmmov_numint", anacap.getInt("anacap_numint"));
                tab.where.put("macfarmmov_codefarm", farm.get(numfarm).getString("macfarmart_code"));
                tab.where.put("macfarmmov_dtsommin", dtsommin);
                ResultSet macfarmmov = tab.select();
                // A row found for the same head, drug and date means this administration already
                // exists.
                if (macfarmmov != null) {
                    try {
                        macfarmmov.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    if (checkbox.isSelected() == false) {
                        message = "Farmaco " + farm.get(numfarm).getString("macfarmart_code") +
                                  " già somministrato nella data specificata!\n\n" +
                                  strcapo + "\n\n" +
                                  "Registrare un'altra somministrazione?\n\n";
                        params = new Object [] {message, checkbox};
                        retmsg = JOptionPane.showConfirmDialog(context, params, "Attenzione", JOptionPane.YES_NO_OPTION);
                        // Answering No skips only this head for this drug.
                        if (retmsg != JOptionPane.YES_OPTION) {
                            continue;
                        }
                    }
                }
                maxnumprogr = Macfarmmov.getLastNumProgr(conn, anacap.getString("anacap_specie"),
                                                               anacap.getString("anacap_codcapo"),
                                                               anacap.getString("anacap_anno"),
                                                               anacap.getInt("anacap_numint"));
                Calendar c = Globs.chartocalendar(dtsommin);
                // The withdrawal end date is the administration date plus the drug's sospgior
                // days. For example, 5 days gives a date five days after dtsommin.
                c.add(Calendar.DATE, farm.get(numfarm).getInt("macfarmart_sospgior"));
                dtscaden = Globs.calendartochar(c, Globs.DATE_DBS, Globs.TYPE_DATE);
  
                tab.values.put("macfarmmov_specie", anacap.getString("anacap_specie"));
                tab.values.put("macfarmmov_codcapo", anacap.getString("anacap_codcapo"));
                tab.values.put("macfarmmov_anno", anacap.getString("anacap_anno"));
                tab.values.put("macfarmmov_numint", anacap.getInt("anacap_numint"));
                // The new progressive number is one above the highest already stored for this
                // head.
                tab.values.put("macfarmmov_numprogr", maxnumprogr + 1);
                tab.values.put("macfarmmov_codefarm", farm.get(numfarm).getString("macfarmart_code"));
                tab.values.put("macfarmmov_dtsommin", dtsommin);
                tab.values.put("macfarmmov_dtscaden", dtscaden);
                tab.values.put("macfarmmov_note", values.getString("macfarmmov_note"));
                ret = tab.insert(Globs.DB_INS);
                // The registry date is only updated for the first selected drug. The later drugs
                // carry the same dtsommin.
                if (ret == true && firstfarm == true) {
                    // AGGIORNO campo data di somministrazione farmaco in anagrafica capo
                    query = "UPDATE anacap SET anacap_dtfarm = ?"
                          + " WHERE " + "anacap_specie" + " = ?"
                          + " AND " + "anacap_codcapo" + " = ?"
                          + " AND " + "anacap_anno" + " = ?"
                          + " AND " + "anacap_numint" + " = ?"
                          + " AND " + "anacap_dtfarm" + " < ?";
                    boolean ret2;
                    try (PreparedStatement pstmt = conn.prepareStatement(query)) {
                        pstmt.setString(1, dtsommin);
                        pstmt.setString(2, anacap.getString("anacap_specie"));
                        pstmt.setString(3, anacap.getString("anacap_codcapo"));
                        pstmt.setString(4, anacap.getString("anacap_anno"));
                        pstmt.setInt(5, anacap.getInt("anacap_numint"));
                        pstmt.setString(6, dtsommin);
                        pstmt.executeUpdate();
                        ret2 = true;
                    } catch (SQLException e) {
                        e.printStackTrace();
                        ret2 = false;
                    }
                    // A failed registry update is only reported. It does not change the returned
                    // result.
                    if (!ret2) {
                        Globs.mexbox(context, "Errore",
                                     "Errore aggiornamento data di somministrazione farmaco in anagrafica capo!\n\n" +
                                     strcapo, JOptionPane.ERROR_MESSAGE);
                    }
                }
            } /* end_for(numcapo) */
            // This is only reached by drugs that were not skipped, so firstfarm turns false after
            // the first selected drug.
            firstfarm = false;
            // An insert failure is checked only after all heads of the current drug are processed.
            if (!ret) {
                return ret;
            }
        } /* end_for(numfarm) */
      return ret;
    }
    
	/**
	 * Deletes every macmov row of one document, matched on code, date, number, group, customer or
	 * supplier type and code. Only the code and the date are checked before the delete.
	 */
	public static boolean annulla_macmov(Connection conn, Component context, String progname,
										String codedoc, String datedoc, Integer numdoc, String groupdoc,
										Integer clifortype, Integer cliforcode) {
		if (Globs.checkNullEmpty(codedoc) || Globs.checkNullEmptyDate(datedoc)) {
			Globs.mexbox(context, "Errore", "Chiavi del documento non valide, impossibile cancellare i movimenti di macellazione!",
								JOptionPane.ERROR_MESSAGE);
			return false;
		}
		DatabaseActions tab_macmov = new DatabaseActions(context, conn, "macmov", progname);
		// A fresh map ensures no conditions other than these six reach the delete.
		tab_macmov.where = new MyHashMap();
		tab_macmov.where.put("macmov_code", codedoc);
		// The document date is turned into the DB format before matching.
		tab_macmov.where.put("macmov_date", Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, datedoc));
		tab_macmov.where.put("macmov_num", numdoc);
		tab_macmov.where.put("macmov_group", groupdoc);
		tab_macmov.where.put("macmov_type", clifortype);
		tab_macmov.where.put("macmov_cliforcode", cliforcode);
		if (tab_macmov.delete() == false) {
			Globs.mexbox(context, "Errore", "Errore cancellazione movimenti di macellazione!",
								JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
