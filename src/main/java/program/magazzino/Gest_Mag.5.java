package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import program.db.aziendali.Umproconv;
import program.globs.Globs;
import program.globs.MyHashMap;

// Builds warehouse movement rows, either new ones or updates of existing ones, and
// recalculates the row's prices, VAT, amounts and commissions.
public class Gest_Mag {

	private Connection conn = null;
	private java.awt.Component context = null;
	
	public ArrayList<MyHashMap> vett_movmag = null;
	public MyHashMap pardoc = null;
	public MyHashMap causmag = null;
	/**
	 * This is the upper bound on vett_movmag's size, checked before every append or insert.
	 */
	public static int MAX_MOVMAG_ROWS = 5001;
	
	
	// #########################################################
	// #########################################################
	// ###### FUNZIONI PER MANIPOLARE LA TABELLA MOVMAG ########
	// #########################################################
	// #########################################################

	
	// ######  FUNZIONE PER INSERIRE/SOSTITUIRE UNA RIGA ########
	// Se il parametro insert e' false, sostituisce la riga, altrimenti se insert=true la inserisce
	public Integer add_movmag_row(boolean insert, Integer numrow, Integer typemov, ResultSet anapro, MyHashMap values) {
		// ATTENZIONE: movmag_typesogg sara' uguale a quello della causale, mentre movmag_cliforcode sara' uguale a movmag_contocode del documento
		MyHashMap row = null;
		
		// Any SQLException is reported and null is returned. The caller gets the row's index in
		// vett_movmag only on success. vett_movmag, causmag and values must be non-null before
		// calling.
		try {
			
			// Se il parametro anapro è nullo, più essere stato premuto
			// Ins Testo oppure Inser Nota di Testo
			if (anapro == null) {
				String codiva = Globs.DEF_STRING;
				String unimis = Globs.DEF_STRING;
				// Only typemov 2 takes its unit, and its VAT code when values has none, from the
				// company configuration. Other typemov values leave both at the default.
				if (typemov.equals(2) && Globs.AZICONF != null) {
					if (Globs.checkNullEmpty(values.getString("movmag_codiva")))
						codiva = Globs.AZICONF.getString("aziconf_estcodiva");
					else codiva = values.getString("movmag_codiva");
					unimis = Globs.AZICONF.getString("aziconf_estunimis");
				}				
				
				row = new MyHashMap();
				row.put("movmag_code", values.getString("movmag_code"));
				row.put("movmag_date", values.getDateDB("movmag_date"));
				row.put("movmag_num", values.getInt("movmag_num"));
				// When numrow is given, riga is that 0-based index plus one.
				if (numrow == null) {
					int last_row = 0;
					for (int x=0;x<vett_movmag.size();x++) {
						// The new riga is the highest existing riga plus one, whatever the list
						// order. An empty list gives 1.
						if (vett_movmag.get(x).getInt("movmag_riga").compareTo(last_row) > 0)
							last_row = vett_movmag.get(x).getInt("movmag_riga");
					}
					row.put("movmag_riga", last_row+1);
				} else row.put("movmag_riga", numrow+1);
				row.put("movmag_typemov", typemov);
				row.put("movmag_typesogg", causmag.getInt("causmag_typesogg"));
				row.put("movmag_cliforcode", values.getInt("movmag_cliforcode"));
				row.put("movmag_codepro", Globs.DEF_STRING);
				row.put("movmag_descpro", values.getString("movmag_descpro"));
				// Only typemov 0 takes the deposit from the causal.
				if (typemov.equals(0)) 
					row.put("movmag_codedep", causmag.getString("causmag_deposito"));
				else row.put("movmag_codedep", Globs.DEF_STRING);
				row.put("movmag_codiva", codiva);
				row.put("perciva", Globs.DEF_DOUBLE);
				row.put("impoiva", Globs.DEF_DOUBLE);
				row.put("movmag_numlotto", Globs.DEF_STRING);
				row.put("movmag_unitamis", unimis);
				if (typemov.equals(0) || typemov.equals(2)) {
					// For typemov 0 and 2, a default quantity becomes 1. Every other typemov has a
					// quantity of the default.
					if (!values.getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE))
						row.put("movmag_quantita", values.getDouble("movmag_quantita"));
					else row.put("movmag_quantita", (new Double(1)));
				} else row.put("movmag_quantita", Globs.DEF_DOUBLE);
				row.put("movmag_pesonetto", Globs.DEF_DOUBLE);
				row.put("movmag_pesolordo", Globs.DEF_DOUBLE);
				row.put("movmag_numpezzi", Globs.DEF_DOUBLE);
				row.put("movmag_numcolli", Globs.DEF_DOUBLE);
				row.put("movmag_coefmoltip", Globs.DEF_DOUBLE);
				row.put("movmag_preznettiva", Globs.DEF_DOUBLE);
				row.put("movmag_imponettiva", Globs.DEF_DOUBLE);
				row.put("movmag_prezlordiva", Globs.DEF_DOUBLE);
				row.put("movmag_impolordiva", Globs.DEF_DOUBLE);
				row.put("movmag_omaggio", false);
				row.put("movmag_tabscontopro", Globs.DEF_STRING);
				row.put("movmag_tabscontoclf", Globs.DEF_STRING);
				// E' possibile abilitare i campi sconto solo se si aggiungono Testi o Note di Testo
				row.put("movmag_sconto_1", Globs.DEF_DOUBLE);
				row.put("movmag_sconto_2", Globs.DEF_DOUBLE);
				row.put("movmag_sconto_3", Globs.DEF_DOUBLE);
				row.put("movmag_sconto_4", Globs.DEF_DOUBLE);
				// Discounts from values are copied only for typemov 0 and 2. Any other typemov
				// keeps all four at the default.
				if (typemov.equals(0) || typemov.equals(2)) {
					row.put("movmag_sconto_1", values.getDouble("movmag_sconto_1"));
					row.put("movmag_sconto_2", values.getDouble("movmag_sconto_2"));
					row.put("movmag_sconto_3", values.getDouble("movmag_sconto_3"));
					row.put("movmag_sconto_4", values.getDouble("movmag_sconto_4"));
				}
				row.put("movmag_imposconto", Globs.DEF_DOUBLE);
				row.put("movmag_ummagcod", Globs.DEF_STRING);
				row.put("movmag_ummagrpc", Globs.DEF_DOUBLE);
				row.put("movmag_ummagqta", Globs.DEF_DOUBLE);
				row.put("movmag_tabprovvpro", Globs.DEF_STRING);
				row.put("movmag_tabprovvclf", Globs.DEF_STRING);
				row.put("movmag_percprovv", Globs.DEF_DOUBLE);
				row.put("movmag_impoprovv", Globs.DEF_DOUBLE);
				row.put("movmag_dtscadenza", Globs.DEF_DATE);
				row.put("movmag_vuoticode", Globs.DEF_STRING);
				row.put("movmag_vuoticons", Globs.DEF_DOUBLE);
				row.put("movmag_vuotiresi", Globs.DEF_DOUBLE);
				row.put("movmag_impvuoticons", Globs.DEF_DOUBLE);
				row.put("movmag_impvuotiresi", Globs.DEF_DOUBLE);
				row.put("movmag_statusorder", 0);
				row.put("movmag_codedocorder",Globs.DEF_STRING);
				row.put("movmag_dtdocorder",Globs.DEF_DATE);
				row.put("movmag_numdocorder",Globs.DEF_INT);
				row.put("movmag_groupdocorder", Globs.DEF_STRING);
				row.put("movmag_rigadocorder",Globs.DEF_INT);
				row.put("movmag_origdoccode",Globs.DEF_STRING);
				row.put("movmag_origdocdate",Globs.DEF_DATE);
				row.put("movmag_origdocnum",Globs.DEF_INT);
				row.put("movmag_origdocgroup", Globs.DEF_STRING);
				row.put("movmag_origdocriga",Globs.DEF_INT);
				// Delivery dates are carried over for every typemov except 1.
				if (!typemov.equals(1)) {
					row.put("movmag_dtcons_1", values.getDateDB("movmag_dtcons_1"));
					row.put("movmag_dtcons_2", values.getDateDB("movmag_dtcons_2"));
				} else { 
					row.put("movmag_dtcons_1", Globs.DEF_DATE);
					row.put("movmag_dtcons_2", Globs.DEF_DATE);
				}
				row.put("movmag_indicontab",new Integer(1));
				row.put("movmag_codelistin", Globs.DEF_STRING);
				row.put("movmag_statusgiac", new Boolean(false));
				row.put("movmag_tabtaglia", Globs.DEF_STRING);
				row.put("movmag_tabcolore", Globs.DEF_STRING);
				row.put("movmag_assortpro", Globs.DEF_STRING);
				row.put("movmag_contratto", values.getString("movmag_contratto"));
				row.put("movmag_numerosal", Globs.DEF_INT);
				row.put("movmag_promocode", Globs.DEF_STRING);
				row.put("movmag_promopunti", Globs.DEF_DOUBLE);
				row.put("listin_prezmin",Globs.DEF_DOUBLE);
				row.put("OLDROW", new Boolean(false)); // Informa che è una RIGA NUOVA (da Inserire in DB)
			} else {
				// Normalmente AGGIORNO la riga corrente dell'array vett_movmag, tranne quando serve inserire una riga NUOVA (con parametro insert = true)
				if (numrow!=null && !insert)
					row = vett_movmag.get(numrow);
				else row = new MyHashMap();

				// When numrow is given and insert is false, the existing map is reused, so any key
				// not rewritten below keeps its old value. Presence of a key in values wins even
				// if its value is zero.
				Double movmag_numpezzi = anapro.getDouble("anapro_numpezzi");
				
				if (values.containsKey("movmag_numpezzi"))
					movmag_numpezzi = values.getDouble("movmag_numpezzi");
				
				// The quantity falls back to the piece count when values has no movmag_quantita.
				Double movmag_quantita = movmag_numpezzi;
				if (values.containsKey("movmag_quantita"))
					movmag_quantita = values.getDouble("movmag_quantita");
				
				Double movmag_preznettiva = Globs.DEF_DOUBLE;
				Double movmag_imponettiva = Globs.DEF_DOUBLE;
				Double movmag_prezlordiva = Globs.DEF_DOUBLE;
				Double movmag_impolordiva = Globs.DEF_DOUBLE;
				Double movmag_imposconto = Globs.DEF_DOUBLE;
				Double movmag_percprovv = Globs.DEF_DOUBLE;
				Double movmag_impoprovv = Globs.DEF_DOUBLE;
				
				row.put("movmag_code", values.getString("movmag_code"));
				row.put("movmag_date", values.getString("movmag_date"));
				row.put("movmag_num", values.getInt("movmag_num"));
				// An existing riga is kept. A new row gets the list size plus one, which is
				// counted before this row is added.
				if (!row.containsKey("movmag_riga") || row.getInt("movmag_riga").equals(Globs.DEF_INT))
					row.put("movmag_riga", vett_movmag.size()+1);
				row.put("movmag_typesogg", causmag.getInt("causmag_typesogg"));
				row.put("movmag_cliforcode", values.getInt("movmag_cliforcode"));
				row.put("movmag_typemov", 0);
				row.put("movmag_codepro", anapro.getString("anapro_code"));
				row.put("movmag_descpro", anapro.getString("anapro_descript"));			
				row.put("movmag_codedep", causmag.getString("causmag_deposito"));
				// The deposit, VAT code and lot number from values replace the causal or product
				// values only when they are non-empty.
				if (!values.getString("movmag_codedep").isEmpty())
					row.put("movmag_codedep", values.getString("movmag_codedep"));
				row.put("movmag_codiva", anapro.getString("anapro_iva"));
				if (!values.getString("movmag_codiva").isEmpty())
					row.put("movmag_codiva", values.getString("movmag_codiva"));
				row.put("perciva", Globs.DEF_DOUBLE);
				row.put("impoiva", Globs.DEF_DOUBLE);
				row.put("movmag_numlotto", Globs.DEF_STRING);
				if (!values.getString("movmag_numlotto").isEmpty())
					row.put("movmag_numlotto", values.getString("movmag_numlotto"));				
				row.put("movmag_quantita", movmag_quantita);
				row.put("movmag_pesonetto", anapro.getDouble("anapro_pesonetto"));
				row.put("movmag_pesolordo", anapro.getDouble("anapro_pesolordo"));
				row.put("movmag_numpezzi", movmag_numpezzi);
				row.put("movmag_numcolli", anapro.getDouble("anapro_numcolli"));
				if (values.containsKey("movmag_numcolli"))
					row.put("movmag_numcolli", values.getDouble("movmag_numcolli"));
				row.put("movmag_coefmoltip", anapro.getDouble("anapro_coefmoltip"));
				row.put("movmag_preznettiva", movmag_preznettiva);
				row.put("movmag_imponettiva", movmag_imponettiva);
				row.put("movmag_prezlordiva", movmag_prezlordiva);
				row.put("movmag_impolordiva", movmag_impolordiva);
				row.put("movmag_omaggio", new Boolean(false));
				row.put("movmag_tabscontopro", anapro.getString("anapro_sconto"));
				row.put("movmag_tabscontoclf", values.getString("movmag_tabscontoclf"));
				row.put("movmag_sconto_1", values.getDouble("movmag_sconto_1"));
				row.put("movmag_sconto_2",values.getDouble("movmag_sconto_2"));
				row.put("movmag_sconto_3",values.getDouble("movmag_sconto_3"));
				row.put("movmag_sconto_4",values.getDouble("movmag_sconto_4"));
				row.put("movmag_imposconto", movmag_imposconto);
				row.put("movmag_unitamis", anapro.getString("anapro_unitamis"));
				row.put("anapro_unitamis", anapro.getString("anapro_unitamis"));
				// A causmag_typesogg of 0 uses the sales unit and 1 uses the purchase unit, each
				// only when it is non-empty. Otherwise the product's base unit stays, which is
				// also kept in anapro_unitamis for the comparison below.
				if (causmag.getInt("causmag_typesogg").equals(0) && !anapro.getString("anapro_umven").isEmpty()) 
					row.put("movmag_unitamis", anapro.getString("anapro_umven"));
				else if (causmag.getInt("causmag_typesogg").equals(1) && !anapro.getString("anapro_umacq").isEmpty())
										row.put("movmag_unitamis", anapro.getString("anapro_umacq"));
				row.put("movmag_ummagcod", Globs.DEF_STRING);
				row.put("movmag_ummagrpc", Globs.DEF_DOUBLE);
				row.put("movmag_ummagqta", Globs.DEF_DOUBLE);
				// A conversion is looked up only when the row's unit is not the product's base
				// unit, compared ignoring case. For example, a quantity of 3 with
				// umproconv_rappconv_1 of 12 gives movmag_ummagqta 36. If no record is found, the
				// three movmag_ummag fields keep their defaults.
				if (!Globs.checkNullEmpty(anapro.getString("anapro_unitamis")) && !Globs.checkNullEmpty(row.getString("movmag_unitamis")) && 
					!row.getString("movmag_unitamis").equalsIgnoreCase(anapro.getString("anapro_unitamis"))) {
					
					ResultSet umproconv = Umproconv.findrecord(conn, anapro.getString("anapro_code"), anapro.getString("anapro_unitamis"), row.getString("movmag_unitamis"));
					if (umproconv != null) {
						row.put("movmag_ummagcod", anapro.getString("anapro_unitamis"));
						row.put("movmag_ummagrpc", umproconv.getDouble("umproconv_rappconv_1"));
						row.put("movmag_ummagqta", movmag_quantita * umproconv.getDouble("umproconv_rappconv_1"));
						umproconv.close();
					}
				}
				row.put("movmag_tabprovvpro", anapro.getString("anapro_tabprovv"));
				row.put("movmag_tabprovvclf", values.getString("movmag_tabprovvclf"));
				row.put("movmag_percprovv", movmag_percprovv);
				row.put("movmag_impoprovv", movmag_impoprovv);
				row.put("movmag_dtscadenza", Globs.DEF_DATE);
				if (values.containsKey("movmag_dtscadenza") && !Globs.checkNullEmptyDate(values.getDateDB("movmag_dtscadenza")))
					row.put("movmag_dtscadenza", values.getDateDB("movmag_dtscadenza"));
				
				row.put("movmag_vuoticode", anapro.getString("anapro_vuoti"));
				row.put("movmag_vuoticons", Globs.DEF_DOUBLE);
				// Empties consumed follow the quantity only when the document flag is on and the
				// product has an empties code. Otherwise they stay at the default.
				if (pardoc != null && pardoc.getBoolean("pardoc_flagvuoticonsqta")) {
					if (anapro.getString("anapro_vuoti").isEmpty())
						row.put("movmag_vuoticons", new Double(Globs.DEF_DOUBLE));
					else row.put("movmag_vuoticons", movmag_quantita);
				}
				row.put("movmag_vuotiresi", Globs.DEF_DOUBLE);
				row.put("movmag_impvuoticons", Globs.DEF_DOUBLE);
				row.put("movmag_impvuotiresi", Globs.DEF_DOUBLE);
				row.put("movmag_statusorder", 0);
				row.put("movmag_codedocorder",Globs.DEF_STRING);
				row.put("movmag_dtdocorder",Globs.DEF_DATE);
				row.put("movmag_numdocorder",Globs.DEF_INT);
				row.put("movmag_groupdocorder", Globs.DEF_STRING);
				row.put("movmag_rigadocorder",Globs.DEF_INT);
				row.put("movmag_origdoccode",Globs.DEF_STRING);
				row.put("movmag_origdocdate",Globs.DEF_DATE);
				row.put("movmag_origdocnum",Globs.DEF_INT);
				row.put("movmag_origdocgroup", Globs.DEF_STRING);
				row.put("movmag_origdocriga",Globs.DEF_INT);
				row.put("movmag_dtcons_1", values.getDateDB("movmag_dtcons_1"));
				row.put("movmag_dtcons_2", values.getDateDB("movmag_dtcons_2"));
				row.put("movmag_indicontab", anapro.getInt("anapro_indicontab"));
				row.put("movmag_codelistin", values.getString("movmag_codelistin"));
				row.put("movmag_statusgiac", new Boolean(false));
				row.put("movmag_tabtaglia", values.getString("movmag_tabtaglia"));
				row.put("movmag_tabcolore", values.getString("movmag_tabcolore"));
				row.put("anapro_tabtaglia", anapro.getString("anapro_tabtaglia"));
				row.put("anapro_tabcolore", anapro.getString("anapro_tabcolore"));				
				row.put("movmag_assortpro", Globs.DEF_STRING);
				row.put("movmag_contratto", values.getString("movmag_contratto"));
				row.put("movmag_numerosal", Globs.DEF_INT);
				row.put("movmag_promocode", Globs.DEF_STRING);
				row.put("movmag_promopunti", Globs.DEF_DOUBLE);
				row.put("listin_prezmin",Globs.DEF_DOUBLE);
				row.put("OLDROW", new Boolean(false)); //Informa che è una RIGA NUOVA (da Inserire in DB)
			}
			
			// The discounts are combined only when the first discount is set. If movmag_sconto_1
			// is at its default, the other three are ignored and scontomax stays at the default.
			Double scontomax = Globs.DEF_DOUBLE;
			if (!row.getDouble("movmag_sconto_1").equals(Globs.DEF_DOUBLE)) {
				ArrayList<Double> vett_sconti = new ArrayList<Double>();
				vett_sconti.add(row.getDouble("movmag_sconto_1"));
				vett_sconti.add(row.getDouble("movmag_sconto_2"));
				vett_sconti.add(row.getDouble("movmag_sconto_3"));
				vett_sconti.add(row.getDouble("movmag_sconto_4"));
				scontomax = GlobsMag.calcola_scoeff(vett_sconti);
			}			
			row.put("movmag_scontomax", scontomax);
			
			// With numrow null the row is appended, and the limit is checked before growing, so
			// when the list is full nothing is added and null is returned.
			if (numrow == null) {
				if (vett_movmag.size() >= MAX_MOVMAG_ROWS) {
					Globs.mexbox(this.context, "Attenzione", "Limite massimo di righe raggiunto!", 2);
					return null;
				}
				vett_movmag.add(row);
				numrow = vett_movmag.size()-1;
			} else 
				if (!insert || (numrow.intValue() < 0) || (numrow.intValue() > vett_movmag.size()))
					vett_movmag.set(numrow, row);
				else { // ho voluto creare una riga nuova tra i piedi
					// The limit applies here too, because an insert grows the list just like an
					// append does.
					if (vett_movmag.size() >= MAX_MOVMAG_ROWS) {
						Globs.mexbox(this.context, "Attenzione", "Limite massimo di righe raggiunto!", 2);
						return null;
					}
					vett_movmag.add(numrow.intValue(), row); // inserisce nella posizione numrow e fa slittare di 1 le righe successive
				}
			
			// These run only for product rows, after the row is already in vett_movmag, because
			// each one finds the row by its index numrow. Text and note rows keep their default
			// prices and amounts.
			if (anapro != null) {
				calcola_listino(numrow, true, false);
				calcola_prezzo(numrow, null);
				calcola_importo_riga(vett_movmag, numrow);
				calcola_iva_riga(vett_movmag, numrow, null);
				calcola_provvig_riga(numrow, true, true);
			}

			

			return numrow;
		} catch (SQLException e) {
			Globs.gest_errore(this.context, e, true, false);
			return null;
		}
	}

}
