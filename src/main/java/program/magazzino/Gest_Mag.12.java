package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import program.base.GlobsBase;
import program.db.aziendali.Anapro;
import program.db.aziendali.Clifor;
import program.db.aziendali.Tabiva;
import program.db.aziendali.Tabscon;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Keeps the magazzino rows of one document and recalculates their subject data, price list,
 * discounts, prices and VAT in place, reading the row maps through vett_movmag and writing the
 * results back into the same maps.
 */
public class Gest_Mag {

	private Connection conn = null;
	private Component context = null;
	public ArrayList<MyHashMap> vett_movmag = null;
	public MyHashMap pardoc = null;
	public Gest_Listin gestlis = null;

	/**
	 * A null numrow applies to every row; otherwise only that index, which must exist in
	 * vett_movmag. OLDROW true makes calcola_tabsconti skip the row and, when its check_oldrow is
	 * true, calcola_listino skip it too.
	 */
	public void set_oldrow(Integer numrow, boolean state) {
		if (vett_movmag == null) {
			return;
		}
		MyHashMap row = null;
		int iniz = 0;
		int fine = vett_movmag.size();
		if (numrow != null) {
			iniz = numrow;
			fine = iniz + 1;
		}
		for (int count = iniz; count < fine; count++) {
			row = vett_movmag.get(count);
			row.put("OLDROW", state);
			vett_movmag.set(count, row);
		}
	}

	public void aggiorna_clifor_movmag(ResultSet clifor) {
		if (vett_movmag == null || vett_movmag.size() == 0) {
			return;
		}
		if (clifor == null) {
			return;
		}
		try {
			ResultSet oldclifor = null;
			for (int count = 0; count < vett_movmag.size(); count++) {
				if (!vett_movmag.get(count).getInt("movmag_typemov").equals(1)) {
					if (oldclifor == null && !vett_movmag.get(count).getInt("movmag_cliforcode").equals(Globs.DEF_INT)
							&& !vett_movmag.get(count).getInt("movmag_typesogg").equals(2)) {
						// Looked up only once, from the first non-typemov-1 row with a subject
						// code and typesogg other than 2, and then reused for every row. It must
						// run before movmag_cliforcode is overwritten below, or it would read the
						// new subject instead of the old one.
						oldclifor = Clifor.findrecord(conn, vett_movmag.get(count).getInt("movmag_typesogg"),
								vett_movmag.get(count).getInt("movmag_cliforcode"));
					}
					// The new subject's own VAT code always wins. Otherwise the standard code is
					// restored only if the old subject had one of its own, so a code the user
					// typed by hand is kept.
					if (!clifor.getString("clifor_codesiva").isEmpty()) {
						vett_movmag.get(count).put("movmag_codiva", clifor.getString("clifor_codesiva"));
					} else if (oldclifor != null && !oldclifor.getString("clifor_codesiva").isEmpty()) {
						// il vecchio soggetto aveva un'aliquota propria: ripristina quella standard
						if (vett_movmag.get(count).getInt("movmag_typemov").equals(0)) {
							ResultSet anapro = Anapro.findrecord(conn, vett_movmag.get(count).getString("movmag_codepro"));
							if (anapro != null) {
								vett_movmag.get(count).put("movmag_codiva", anapro.getString("anapro_iva"));
								anapro.close();
							}
						} else if (vett_movmag.get(count).getInt("movmag_typemov").equals(2)) {
							if (Globs.AZICONF != null
									&& !Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_estcodiva"))) {
								vett_movmag.get(count).put("movmag_codiva", Globs.AZICONF.getString("aziconf_estcodiva"));
							}
						}
					}
					vett_movmag.get(count).put("movmag_cliforcode", clifor.getInt("clifor_code"));
					vett_movmag.get(count).put("movmag_codelistin", clifor.getString("clifor_codlis"));
					vett_movmag.get(count).put("movmag_sconto_1", clifor.getString("clifor_sconto_1"));
					vett_movmag.get(count).put("movmag_sconto_2", clifor.getString("clifor_sconto_2"));
					vett_movmag.get(count).put("movmag_sconto_3", clifor.getString("clifor_sconto_3"));
					// The fourth discount is cleared because the subject carries only three.
					vett_movmag.get(count).put("movmag_sconto_4", Globs.DEF_DOUBLE);
					if (vett_movmag.get(count).getInt("movmag_typemov").equals(0)) {
						vett_movmag.get(count).put("movmag_tabscontoclf", clifor.getString("clifor_codsco"));
						vett_movmag.get(count).put("movmag_tabprovvclf", clifor.getString("clifor_codprovvig"));
					}
				}
			}
			if (oldclifor != null) {
				oldclifor.close();
			}
		} catch (SQLException e) {
			Globs.gest_errore(context, e, true, false);
		}
	}

	public void calcola_tabsconti(Integer numrow) {
		MyHashMap row = null;
		String tabscontopro = Globs.DEF_STRING;
		String tabscontoclf = Globs.DEF_STRING;
		Double sconto_1 = Globs.DEF_DOUBLE;
		Double sconto_2 = Globs.DEF_DOUBLE;
		Double sconto_3 = Globs.DEF_DOUBLE;
		Double sconto_4 = Globs.DEF_DOUBLE;
		Boolean oldrow = false;
		String daterif = Globs.DEF_DATE;
		int iniz = 0;
		int fine = vett_movmag.size();
		if (numrow != null) {
			iniz = numrow;
			fine = iniz + 1;
		}
		for (int count = iniz; count < fine; count++) {
			row = vett_movmag.get(count);
			tabscontopro = row.getString("movmag_tabscontopro");
			tabscontoclf = row.getString("movmag_tabscontoclf");
			sconto_1 = row.getDouble("movmag_sconto_1");
			sconto_2 = row.getDouble("movmag_sconto_2");
			sconto_3 = row.getDouble("movmag_sconto_3");
			sconto_4 = row.getDouble("movmag_sconto_4");
			oldrow = row.getBoolean("OLDROW");
			daterif = row.getDateDB("movmag_date");
			boolean scofissi = false;
			if (!sconto_1.equals(Globs.DEF_DOUBLE) || !sconto_2.equals(Globs.DEF_DOUBLE)
					|| !sconto_3.equals(Globs.DEF_DOUBLE) || !sconto_4.equals(Globs.DEF_DOUBLE)) {
				scofissi = true;
			}
			// The discount table is skipped when any of the four discounts is already set, when
			// the row already exists, or when either table code is empty.
			if (!scofissi && !oldrow && tabscontopro != null && !tabscontopro.isEmpty() && tabscontoclf != null
					&& !tabscontoclf.isEmpty()) {
				ResultSet rs = Tabscon.findrecord(conn, tabscontopro, tabscontoclf, daterif);
				if (rs != null) {
					try {
						// With both percscont_5 and percscont_6 at zero the four table discounts
						// are copied; otherwise only the effective discount goes into sconto_1.
						// scontomax is set to the effective discount in both cases.
						if (rs.getDouble("tabscon_percscont_5") == Globs.DEF_DOUBLE.doubleValue()
								&& rs.getDouble("tabscon_percscont_6") == Globs.DEF_DOUBLE.doubleValue()) {
							// usa tutti e 4 gli sconti
							row.put("movmag_sconto_1", rs.getDouble("tabscon_percscont_1"));
							row.put("movmag_sconto_2", rs.getDouble("tabscon_percscont_2"));
							row.put("movmag_sconto_3", rs.getDouble("tabscon_percscont_3"));
							row.put("movmag_sconto_4", rs.getDouble("tabscon_percscont_4"));
						} else {
							// usa 1 sconto pari allo sconto effettivo
							row.put("movmag_sconto_1", rs.getDouble("tabscon_sconteffet"));
							row.put("movmag_sconto_2", Globs.DEF_DOUBLE);
							row.put("movmag_sconto_3", Globs.DEF_DOUBLE);
							row.put("movmag_sconto_4", Globs.DEF_DOUBLE);
						}
						row.put("movmag_scontomax", rs.getDouble("tabscon_sconteffet"));
						rs.close();
					} catch (SQLException e) {
						Globs.gest_errore(context, e, true, false);
					}
				}
				vett_movmag.set(count, row);
			}
		}
	}

	/**
	 * Calcola il listino associato alle righe movmag, compresi i vuoti se gli
	 * articoli li hanno, e imposta i valori nelle righe
	 * 
	 * @param numrow       intero riga del documento di riferimento (se null vengono
	 *                     controllate tutte le righe)
	 * @param check_oldrow se a true controlla il campo boolean OLDROW, se la riga
	 *                     è già esistente allora non ricalcola il listino
	 * @param change_qta   se a true ricalcola prezzo e sconti solo se il listino
	 *                     prevede condizioni legate alla quantità
	 */
	public void calcola_listino(Integer numrow, boolean check_oldrow, boolean change_qta) {
		MyHashMap row = null;
		MyHashMap values = null;
		int iniz = 0;
		int fine = vett_movmag.size();
		if (numrow != null) {
			iniz = numrow;
			fine = iniz + 1;
		}
		for (int count = iniz; count < fine; count++) {
			row = vett_movmag.get(count);
			// Existing rows keep their price; only point promotions are rechecked, and only when
			// the row has no points or amount yet.
			if (check_oldrow && row.getBoolean("OLDROW")) {
				if (row.getDouble("promopun_num").equals(Globs.DEF_DOUBLE)
						&& row.getDouble("promopun_imp").equals(Globs.DEF_DOUBLE)) {
					// controlla solo le promozioni a punti
					setPromoArt(count, row, null, true);
				}
			} else if (!row.getString("movmag_codepro").isEmpty()) {
				values = gestlis.getValues(row.getString("movmag_codelistin"), row.getString("movmag_date"),
						row.getInt("movmag_typesogg"), row.getInt("movmag_cliforcode"), row.getString("movmag_codepro"),
						row.getString("movmag_codedep"), row.getString("movmag_tabtaglia"),
						row.getString("movmag_tabcolore"), row.getDouble("movmag_quantita"),
						row.getString("movmag_tabscontopro"), row.getString("movmag_tabscontoclf"));
				if (values != null) {
					if (change_qta) {
						// controlla se il listino dipende dalla quantità
						boolean aggprez = false;
						// A "prendi" different from "paghi" (take 3, pay 2) makes the price depend
						// on quantity, as does any quantity threshold paired with a non-zero
						// discount.
						if (!values.getInt("listin_prendi").equals(values.getInt("listin_paghi"))) {
							aggprez = true;
						} else if (!values.getDouble("listin_qtascon_1").equals(Globs.DEF_DOUBLE)
								&& !values.getDouble("listin_sconqta_1").equals(Globs.DEF_DOUBLE)) {
							aggprez = true;
						} else if (!values.getDouble("listin_qtascon_2").equals(Globs.DEF_DOUBLE)
								&& !values.getDouble("listin_sconqta_2").equals(Globs.DEF_DOUBLE)) {
							aggprez = true;
						} else if (!values.getDouble("listin_qtascon_3").equals(Globs.DEF_DOUBLE)
								&& !values.getDouble("listin_sconqta_3").equals(Globs.DEF_DOUBLE)) {
							aggprez = true;
						} else if (!values.getDouble("listin_qtascon_4").equals(Globs.DEF_DOUBLE)
								&& !values.getDouble("listin_sconqta_4").equals(Globs.DEF_DOUBLE)) {
							aggprez = true;
						}
						if (!aggprez) {
							// la quantità non influisce sul prezzo
							continue;
						}
					}

					row.put("movmag_codelistin", values.getString("listin_code"));
					setPromoArt(count, row, values, false);
					// A conversion factor turns the unit price into the storage unit price, e.g.
					// 2.50 per piece with ummagrpc 12 becomes 30.00. When listin_arrotond is 10,
					// the scaled prices are left unrounded.
					if (!row.getString("movmag_ummagcod").isEmpty()
							&& !row.getDouble("movmag_ummagrpc").equals(Globs.DEF_DOUBLE)) {
						values.put("listin_prezatt",
								values.getDouble("listin_prezatt") * row.getDouble("movmag_ummagrpc"));
						values.put("listin_prezmin",
								values.getDouble("listin_prezmin") * row.getDouble("movmag_ummagrpc"));
						if (!values.getInt("listin_arrotond").equals(10)) {
							values.put("listin_prezatt",
									Globs.DoubleRound(values.getDouble("listin_prezatt"), values.getInt("listin_arrotond")));
							values.put("listin_prezmin",
									Globs.DoubleRound(values.getDouble("listin_prezmin"), values.getInt("listin_arrotond")));
						}
					} else if (!Globs.checkNullEmpty(values.getString("listin_unitamis"))) {
						row.put("movmag_unitamis", values.getString("listin_unitamis"));
					}
					if (values.getBoolean("listin_lordiva")) {
						// prezzo di listino iva inclusa
						row.put("movmag_prezlordiva", values.getDouble("listin_prezatt"));
						// calcola_prezzo reads the price from the same map just filled, so the put
						// must come first.
						calcola_prezzo(count, 1); // calcola il prezzo netto iva
					} else {
						// prezzo di listino netto iva
						row.put("movmag_preznettiva", values.getDouble("listin_prezatt"));
						calcola_prezzo(count, 0); // calcola il prezzo iva inclusa
					}
					// aggiorna sconti
					if (!check_oldrow || row.getDouble("movmag_sconto_1").equals(Globs.DEF_DOUBLE)) {
						if (!values.getDouble("listin_scontoatt_1").equals(Globs.DEF_DOUBLE)) {
							row.put("movmag_sconto_1",
									Globs.DoubleRound(values.getDouble("listin_scontoatt_1"), 2));
						}
						if (!values.getDouble("listin_scontoatt_2").equals(Globs.DEF_DOUBLE)) {
							row.put("movmag_sconto_2",
									Globs.DoubleRound(values.getDouble("listin_scontoatt_2"), 2));
						}
						if (!values.getDouble("listin_scontoatt_3").equals(Globs.DEF_DOUBLE)) {
							row.put("movmag_sconto_3",
									Globs.DoubleRound(values.getDouble("listin_scontoatt_3"), 2));
						}
						if (!values.getDouble("listin_scontoatt_4").equals(Globs.DEF_DOUBLE)) {
							row.put("movmag_sconto_4",
									Globs.DoubleRound(values.getDouble("listin_scontoatt_4"), 2));
						}
					}
					Double scontomax = Globs.DEF_DOUBLE;
					// scontomax stays zero when sconto_1 is empty, even if later discounts are
					// set.
					if (!row.getDouble("movmag_sconto_1").equals(Globs.DEF_DOUBLE)) {
						// calcola percentuale totale degli sconti
						ArrayList<Double> vett_sconti = new ArrayList<Double>();
						vett_sconti.add(row.getDouble("movmag_sconto_1"));
						vett_sconti.add(row.getDouble("movmag_sconto_2"));
						vett_sconti.add(row.getDouble("movmag_sconto_3"));
						vett_sconti.add(row.getDouble("movmag_sconto_4"));
						scontomax = GlobsMag.calcola_scoeff(vett_sconti);
					}
					row.put("movmag_scontomax", scontomax);
					row.put("listin_prezmin", values.getDouble("listin_prezmin"));
					vett_movmag.set(count, row);
				} else {
					// With no price list found, discounts fall back to the discount table.
					calcola_tabsconti(count);
				}

				// Empties take their price from their own article's list. When the code equals the
				// row article, the values just read are reused, and nothing is set if no list was
				// found.
				if (!row.getString("movmag_vuoticode").isEmpty()) {
					// controlla vuoti
					if (!row.getString("movmag_codepro")
							.equalsIgnoreCase(row.getString("movmag_vuoticode"))) {
						// legge listino di un altro articolo
						values = gestlis.getValues(row.getString("movmag_codelistin"), row.getString("movmag_date"),
								row.getInt("movmag_typesogg"), row.getInt("movmag_cliforcode"),
								row.getString("movmag_vuoticode"), row.getString("movmag_codedep"),
								row.getString("movmag_tabtaglia"), row.getString("movmag_tabcolore"),
								row.getDouble("movmag_quantita"), row.getString("movmag_tabscontopro"),
								row.getString("movmag_tabscontoclf"));
						if (values != null) {
							row.put("movmag_impvuoticons", values.getDouble("listin_prezatt"));
							row.put("movmag_impvuotiresi", values.getDouble("listin_prezatt"));
							vett_movmag.set(count, row);
						}
					} else if (values != null) {
						// usa listino attuale
						row.put("movmag_impvuoticons", values.getDouble("listin_prezatt"));
						row.put("movmag_impvuotiresi", values.getDouble("listin_prezatt"));
						vett_movmag.set(count, row);
					}
				}
			} else {
				calcola_tabsconti(count);
			}
		}
	}

	/**
	 * Calcola il prezzo mancante calcolandolo con il prezzo alternativo (senza
	 * modificare iva e sconti)
	 * 
	 * @param numrow    riga del vettore delle righe dei movimenti (numrow null
	 *                  esegue il calcolo per tutto il vettore)
	 * @param typeprez: 0 calcola dal prezzo netto, 1 calcola dal prezzo lordo
	 */
	public void calcola_prezzo(Integer numrow, Integer typeprez) {
		MyHashMap row = null;
		int iniz = 0;
		int fine = vett_movmag.size();
		if (numrow != null) {
			iniz = numrow;
			fine = iniz + 1;
		}
		for (int count = iniz; count < fine; count++) {
			row = vett_movmag.get(count);
			Double perciva = Globs.DEF_DOUBLE;
			Double preznettiva = row.getDouble("movmag_preznettiva");
			Double prezlordiva = row.getDouble("movmag_prezlordiva");
			// Rows with neither price set are left untouched.
			if (!preznettiva.equals(Globs.DEF_DOUBLE) || !prezlordiva.equals(Globs.DEF_DOUBLE)) {
				ResultSet rs_iva = null;
				try {
					rs_iva = Tabiva.findrecord(conn, row.getString("movmag_codiva"));
					if (rs_iva != null) {
						// recupera l'aliquota iva del movmag
						perciva = rs_iva.getDouble("tabiva_percaliq");
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					try {
						if (rs_iva != null) {
							rs_iva.close();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				// Resolved once from the document: typepreziva 1 or 3 means gross prices. With
				// numrow null the same choice then holds for every later row.
				if (typeprez == null) {
					if (!pardoc.getInt("pardoc_typepreziva").equals(1)
							&& !pardoc.getInt("pardoc_typepreziva").equals(3)) {
						typeprez = 0; // netto iva
					} else {
						typeprez = 1; // lordo iva
					}
				}

				// Any value other than Globs.DEF_INT computes net from gross, e.g. net 100 at 22%
				// gives gross 122.0. Both prices are stored rounded to 6 decimals.
				if (typeprez.equals(Globs.DEF_INT)) {
					if (!preznettiva.equals(Globs.DEF_DOUBLE)) {
						// calcola lordo iva
						prezlordiva = preznettiva+(preznettiva*perciva/100d);
					} else {
						prezlordiva = Globs.DEF_DOUBLE;
					}
				} else {
					if (!prezlordiva.equals(Globs.DEF_DOUBLE)) {
						// calcola netto iva
						preznettiva = GlobsBase.scorporo(prezlordiva, perciva);
					} else {
						preznettiva = Globs.DEF_DOUBLE;
					}
				}

				row.put("movmag_prezlordiva", Globs.DoubleRound(prezlordiva, 6));
				row.put("movmag_preznettiva", Globs.DoubleRound(preznettiva, 6));
				vett_movmag.set(count, row);
			}
		}
	}

	/**
	 * Calcola il totale dell'IVA nel vettore di movmag (campo impoiva)
	 * 
	 * @return il totale dell'IVA
	 */
	public Double calcola_iva_tot() {
		// Sums the impoiva written by calcola_iva_riga, so that must run first. Rounding to 2
		// decimals is applied only to the total.
		Double totiva = Globs.DEF_DOUBLE;
		for (int count = 0; count < vett_movmag.size(); count++) {
			totiva += vett_movmag.get(count).getDouble("impoiva");
		}
		totiva = Globs.DoubleRound(totiva, 2);
		return totiva;
	}

	/**
	 * Writes perciva and impoiva into every row in range, zero when the VAT code is empty or not
	 * found. With vett_aliq given, the first code matching case-insensitively is used and the
	 * database is not read.
	 */
	public void calcola_iva_riga(ArrayList<MyHashMap> vett, Integer numrow, ArrayList<MyHashMap> vett_aliq) {
		MyHashMap row = null;
		int iniz = 0;
		int fine = vett.size();
		if (numrow != null) {
			iniz = numrow;
			fine = iniz + 1;
		}
		for (int count = iniz; count < fine; count++) {
			row = vett.get(count);
			Double perciva = Globs.DEF_DOUBLE;
			Double impoiva = Globs.DEF_DOUBLE;
			if (!row.getString("movmag_codiva").isEmpty()) {
				if (vett_aliq != null) {
					// cerca l'aliquota nel vettore passato alla funzione
					for (int x = 0; x < vett_aliq.size(); x++) {
						if (vett_aliq.get(x).getString("tabiva_code").equalsIgnoreCase(row.getString("movmag_codiva"))) {
							perciva = vett_aliq.get(x).getDouble("tabiva_percaliq");
							break;
						}
					}
				} else {
					// cerca l'aliquota iva sul database
					ResultSet rs_iva = null;
					try {
						rs_iva = Tabiva.findrecord(conn, row.getString("movmag_codiva"));
						if (rs_iva != null) {
							// recupera l'aliquota iva del movmag
							perciva = rs_iva.getDouble("tabiva_percaliq");
						}
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						try {
							if (rs_iva != null) {
								rs_iva.close();
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (!perciva.equals(Globs.DEF_DOUBLE)) {
				if (!pardoc.getInt("pardoc_typepreziva").equals(1)
						&& !pardoc.getInt("pardoc_typepreziva").equals(3)) {
					// calcola l'impoiva con l'imponibile iva (imponibile netto iva)
					if (!row.getDouble("movmag_imponettiva").equals(Globs.DEF_DOUBLE)) {
						// Net base: 100.00 at 22% gives 22.00.
						impoiva = Globs.DoubleRound((row.getDouble("movmag_imponettiva") * perciva) / 100, 2);
					}
				} else {
					// calcola l'impoiva con l'imporiva (imponibile lordo iva)
					if (!row.getDouble("movmag_impolordiva").equals(Globs.DEF_DOUBLE)) {
						// Gross base: the tax is taken out of the amount, e.g. 122.00 at 22% gives
						// 122*22/122 = 22.00.
						impoiva = Globs.DoubleRound(row.getDouble("movmag_impolordiva") * perciva / (100 + perciva), 2);
					}
				}
			}
			// imposta aliquota e imposta nella riga
			row.put("perciva", perciva);
			row.put("impoiva", impoiva);
			vett.set(count, row);
		}
	}

	/**
	 * Calcola il totale dell'importo(netto o lordo iva) nel vettore di movmag
	 * 
	 * @param type: 0 usa imponibile netto iva, 1 usa imponibile lordo iva
	 * @return il totale dell'importo
	 */
	public Double calcola_importo_tot(Integer type) {
		// A type of 0 sums the net amounts and any other value sums the gross ones. A null type
		// throws NullPointerException.
		Double totimporto = Globs.DEF_DOUBLE;
		for (int count = 0; count < vett_movmag.size(); count++) {
			if (type.equals(0)) {
				totimporto = totimporto + vett_movmag.get(count).getDouble("movmag_imponettiva");
			} else {
				totimporto = totimporto + vett_movmag.get(count).getDouble("movmag_impolordiva");
			}
		}
		totimporto = Globs.DoubleRound(totimporto, 2);
		return totimporto;
	}

}
