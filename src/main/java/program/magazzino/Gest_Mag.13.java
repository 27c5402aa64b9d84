package program.magazzino;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import program.db.aziendali.Tabprovv;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.vari.Main;

/**
 * Calculations over a document's warehouse movement rows. Each row is a MyHashMap keyed by column
 * name, and every method writes its results back into the rows.
 */
public class Gest_Mag  {
  private Connection conn = null;
  public ArrayList<MyHashMap> vett_movmag = null;
  public MyHashMap pardoc = null;

  /**
   * With numrow null every row is processed, otherwise only the row at that index.
   */
  public void calcola_importo_riga(ArrayList<MyHashMap> vett, Integer numrow) {
    MyHashMap row=null;
    int btsm = 0;
    int btem = vett.size();
    if (numrow!= null) {
      btsm = numrow;
      btem = btsm+1;
    }
    for (int count = btsm;count<btem;count++) {
      row = vett.get(count);
      // The amounts must be recomputed before the points below, which read the fresh
      // movmag_impolordiva.
      row = calcola_importo(row,true);
      // The converted quantity is refreshed only when a unit code and a conversion ratio are both
      // set. For example, 4 x 0.25 gives 1.0.
      if (! row.getString("movmag_ummagcod").isEmpty() && ! row.getDouble("movmag_ummagrpc").equals(Globs.DEF_DOUBLE)) {
          row.put("movmag_ummagqta",Globs.DoubleRound(row.getDouble("movmag_quantita") * row.getDouble("movmag_ummagrpc"),7));
      }
      // Ricalcolo i punti fedelta'
      if (row.getInt("movmag_promotype").equals(1)) {
        row.put("movmag_promopunti",Globs.DEF_DOUBLE);
        if (! row.getDouble("movmag_impolordiva").equals(Globs.DEF_DOUBLE) && !row.getDouble("promopun_num").equals(Globs.DEF_DOUBLE)
            && !row.getDouble("promopun_imp").equals(Globs.DEF_DOUBLE)) {
          Double punti = row.getDouble("movmag_impolordiva") / row.getDouble("promopun_imp");
          // Points count whole multiples of promopun_imp only. For example, 57 / 10 = 5.7 becomes
          // 5, and with promopun_num 2 that gives 10 points.
          punti = ((int) punti.doubleValue())*row.getDouble("promopun_num");
          row.put("movmag_promopunti",Globs.DoubleRound(punti,2));
        }
      }
      vett.set(count,row);
    }
  }

  /**
   * Updates the passed row in place and returns that same map. With round true, amounts are
   * rounded to Main.gv.decconto decimals.
   */
  public static MyHashMap calcola_importo(MyHashMap row,boolean round) {
    Double quantita =row.getDouble("movmag_quantita");
    Double preznettiva = row.getDouble("movmag_preznettiva");
    Double prezlordiva = row.getDouble("movmag_prezlordiva");
    Double sconto_1 = row.getDouble("movmag_sconto_1");
    Double sconto_2 = row.getDouble("movmag_sconto_2");
    Double sconto_3 = row.getDouble("movmag_sconto_3");
    Double sconto_4 = row.getDouble("movmag_sconto_4");
    Double imponettiva=Globs.DEF_DOUBLE;
    Double impolordiva=Globs.DEF_DOUBLE;
    Double imposconto=Globs.DEF_DOUBLE;
    Double imponettsco=Globs.DEF_DOUBLE;
    // Calcolo l'importo netto iva
    if (! preznettiva.equals(Globs.DEF_DOUBLE)) {
      // The undiscounted amount is taken before the cascade below changes preznettiva. It becomes
      // the base for movmag_imposconto.
      if (!quantita.equals(Globs.DEF_DOUBLE))
        imponettsco = quantita * preznettiva;
      // Discounts cascade, each applied to the already discounted price. For example, 100 with 10
      // then 5 gives 90, then 85.5, not 85.
      if (!sconto_1.equals(Globs.DEF_DOUBLE))
        preznettiva = preznettiva - (preznettiva * sconto_1 / 100);
      if (!sconto_2.equals(Globs.DEF_DOUBLE))
        preznettiva = preznettiva - (preznettiva * sconto_2 / 100);
      if (!sconto_3.equals(Globs.DEF_DOUBLE))
        preznettiva = preznettiva - (preznettiva * sconto_3 / 100);
      if (!sconto_4.equals(Globs.DEF_DOUBLE))
        preznettiva = preznettiva - (preznettiva * sconto_4 / 100);
    }
    if (!quantita.equals(Globs.DEF_DOUBLE) && !preznettiva.equals(Globs.DEF_DOUBLE))
      imponettiva = quantita * Globs.DoubleRound(preznettiva,7);
    if (round)
      imponettiva = Globs.DoubleRound(imponettiva,Main.gv.decconto);
    
    if (!imponettsco.equals(Globs.DEF_DOUBLE))
      imposconto = imponettsco - imponettiva;
    row.put("movmag_imponettiva",imponettiva);
    row.put("movmag_imposconto",imposconto);
    // Calcolo l'importo lordo iva
    if (! prezlordiva.equals(Globs.DEF_DOUBLE)) {
      if (!sconto_1.equals(Globs.DEF_DOUBLE))
        prezlordiva = prezlordiva - (prezlordiva * sconto_1 / 100);
      if (!sconto_2.equals(Globs.DEF_DOUBLE))
        prezlordiva = prezlordiva - (prezlordiva * sconto_2 / 100);
      if (!sconto_3.equals(Globs.DEF_DOUBLE))
        prezlordiva = prezlordiva - (prezlordiva * sconto_3 / 100);
      if (!sconto_4.equals(Globs.DEF_DOUBLE))
        prezlordiva = prezlordiva - (prezlordiva * sconto_4 / 100);
    }
    if (!quantita.equals(Globs.DEF_DOUBLE) && !prezlordiva.equals(Globs.DEF_DOUBLE))
      impolordiva = quantita * prezlordiva;
    if (round)
      impolordiva = Globs.DoubleRound(impolordiva,Main.gv.decconto);
    row.put("movmag_impolordiva",impolordiva);
    return row;
  }

  
  public void calcola_prezmedio_riga(ArrayList<MyHashMap> vett, Integer numrow) {
    MyHashMap row=null;
    Double quantita=Globs.DEF_DOUBLE;
    Double imponettiva=Globs.DEF_DOUBLE;
    Double impolordiva=Globs.DEF_DOUBLE;
    Double prezmedionett=Globs.DEF_DOUBLE;
    Double prezmediolord=Globs.DEF_DOUBLE;
    int btsm = 0;
    int btem = vett.size();
    if (numrow!= null) {
      btsm = numrow;
      btem = btsm+1;
    }
    for (int count = btsm;count<btem;count++) {
      row = vett.get(count);
      quantita = row.getDouble("movmag_quantita");
      imponettiva = row.getDouble("movmag_imponettiva");
      impolordiva = row.getDouble("movmag_impolordiva");
      // The unit price is amount divided by quantity, to 6 decimals. For example, 100 / 3 gives
      // 33.333333.
      if (quantita != 0 && imponettiva != 0)
        prezmedionett = Globs.DoubleRound(imponettiva / quantita, 6);
      if (quantita != 0 && impolordiva != 0)
        prezmediolord=Globs.DoubleRound(impolordiva / quantita, 6);
      row.put("movmag_preznettiva",prezmedionett);
      row.put("movmag_prezlordiva",prezmediolord);
      vett.set(count,row);
    }
  }
  
  public  Double calcola_totimpscorig() {
    Double totsco = Globs.DEF_DOUBLE;
    for (int count = 0;count<vett_movmag.size();count++) 
      totsco = totsco + vett_movmag.get(count).getDouble("movmag_imposconto");
    return Globs.DoubleRound(totsco,Main.gv.decconto);
  }
  
  public Double calcola_totimpresi( ) {
    Double totimpresi=Globs.DEF_DOUBLE;
    for (int count = 0;count<vett_movmag.size();count++) {
      if (! vett_movmag.get(count).getDouble("movmag_vuotiresi").equals(Globs.DEF_DOUBLE) && !vett_movmag.get(count).getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE))
       totimpresi = totimpresi + (vett_movmag.get(count).getDouble("movmag_impolordiva") * vett_movmag.get(count).getDouble("movmag_vuotiresi")) / vett_movmag.get(count).getDouble("movmag_quantita");
    }
    return Globs.DoubleRound(totimpresi,Main.gv.decconto);
  }
  
  public Double calcola_totqta( ) {
    Double totqta=Globs.DEF_DOUBLE;
    for (int count = 0;count<vett_movmag.size();count++) 
      totqta = totqta + vett_movmag.get(count).getDouble("movmag_quantita");
    // Quantities are totalled to 3 decimals, like the weight totals.
    return Globs.DoubleRound(totqta,3);
  }

  /**
   * Returns null when there are no rows. Rows with movmag_typemov 1 add nothing to any total.
   */
  public MyHashMap calcola_totali_tesdoc( ) {
    MyHashMap totali = null;
    if (vett_movmag == null || vett_movmag.size() == 0)
      return totali;
    Double movmag_pesonetto_tot=Globs.DEF_DOUBLE;
    Double movmag_pesolordo_tot=Globs.DEF_DOUBLE;
    Double movmag_numpezzi_tot=Globs.DEF_DOUBLE;
    Double movmag_numcolli_tot=Globs.DEF_DOUBLE;
    for (int x = 0; x < vett_movmag.size(); x++) {
      if (! vett_movmag.get(x).getInt("movmag_typemov").equals(1)) {
        boolean umpes = true;
        // Weight units are matched without regard to case. A quantity in one of these units is
        // counted as weight exactly as stored, without conversion between units.
        if (! (vett_movmag.get(x).getString("movmag_unitamis").equalsIgnoreCase("GR") || vett_movmag.get(x).getString("movmag_unitamis").equalsIgnoreCase("HG") ||vett_movmag.get(x).getString("movmag_unitamis").equalsIgnoreCase("KG") || vett_movmag.get(x).getString("movmag_unitamis").equalsIgnoreCase("QL") || vett_movmag.get(x).getString("movmag_unitamis").equalsIgnoreCase("TN")))
          umpes = false;
        // pardoc_calctotpeso values other than 0 to 5 add no weight, but pieces and packages are
        // still summed.
        if (pardoc != null) {
          if (pardoc.getInt("pardoc_calctotpeso").equals(0)) { // Non calcola i pesi
          } else if (pardoc.getInt("pardoc_calctotpeso").equals(1)) { // Somma i pesi dei righi
            movmag_pesolordo_tot = movmag_pesolordo_tot + vett_movmag.get(x).getDouble("movmag_pesolordo");
            movmag_pesonetto_tot = movmag_pesonetto_tot + vett_movmag.get(x).getDouble("movmag_pesonetto");
          } else if (pardoc.getInt("pardoc_calctotpeso").equals(2)) { // Peso della riga, altrimenti la qta se espressa in unita' di peso
            if (! vett_movmag.get(x).getDouble("movmag_pesolordo").equals(Globs.DEF_DOUBLE))
              movmag_pesolordo_tot=movmag_pesolordo_tot+vett_movmag.get(x).getDouble("movmag_pesolordo");
            else if (umpes && ! vett_movmag.get(x).getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE))
              movmag_pesolordo_tot=movmag_pesolordo_tot+vett_movmag.get(x).getDouble("movmag_quantita");
            if (! vett_movmag.get(x).getDouble("movmag_pesonetto").equals(Globs.DEF_DOUBLE))
              movmag_pesonetto_tot=movmag_pesonetto_tot+vett_movmag.get(x).getDouble("movmag_pesonetto");
            else if ( umpes && ! vett_movmag.get(x).getDouble("movmag_quantita").equals(Globs.DEF_DOUBLE))
              movmag_pesonetto_tot=movmag_pesonetto_tot +vett_movmag.get(x).getDouble("movmag_quantita");
          } else if (pardoc.getInt("pardoc_calctotpeso").equals(3)) { // Peso riga x numero pezzi
            movmag_pesolordo_tot = movmag_pesolordo_tot +(vett_movmag.get(x).getDouble("movmag_pesolordo") * vett_movmag.get(x).getDouble("movmag_numpezzi"));
            movmag_pesonetto_tot = movmag_pesonetto_tot + (vett_movmag.get(x).getDouble("movmag_pesonetto") * vett_movmag.get(x).getDouble("movmag_numpezzi"));
          } else  if (pardoc.getInt("pardoc_calctotpeso").equals(4)) { // Peso riga x numero colli
            movmag_pesolordo_tot=movmag_pesolordo_tot + (vett_movmag.get(x).getDouble("movmag_pesolordo") * vett_movmag.get(x).getDouble("movmag_numcolli"));
            movmag_pesonetto_tot=movmag_pesonetto_tot + (vett_movmag.get(x).getDouble("movmag_pesonetto") * vett_movmag.get(x).getDouble("movmag_numcolli"));
          } else  if (pardoc.getInt("pardoc_calctotpeso").equals(5)) { // Peso riga X qta riga, o la qta se espressa in unita' di peso
            if (! umpes) {
              movmag_pesolordo_tot=movmag_pesolordo_tot + (vett_movmag.get(x).getDouble("movmag_pesolordo") * vett_movmag.get(x).getDouble("movmag_quantita"));
              movmag_pesonetto_tot=movmag_pesonetto_tot + (vett_movmag.get(x).getDouble("movmag_pesonetto") * vett_movmag.get(x).getDouble("movmag_quantita"));
            } else {
              movmag_pesolordo_tot=movmag_pesolordo_tot+vett_movmag.get(x).getDouble("movmag_quantita");
              movmag_pesonetto_tot=movmag_pesonetto_tot+ vett_movmag.get(x).getDouble("movmag_quantita");
            }
          }
        } else if (! umpes) {
          movmag_pesolordo_tot=movmag_pesolordo_tot+(vett_movmag.get(x).getDouble("movmag_pesolordo") * vett_movmag.get(x).getDouble("movmag_quantita"));
          movmag_pesonetto_tot=movmag_pesonetto_tot+(vett_movmag.get(x).getDouble("movmag_pesonetto") * vett_movmag.get(x).getDouble("movmag_quantita"));          
        } else {
          movmag_pesolordo_tot=movmag_pesolordo_tot+ vett_movmag.get(x).getDouble("movmag_quantita");
          movmag_pesonetto_tot=movmag_pesonetto_tot+ vett_movmag.get(x).getDouble("movmag_quantita");          
        }
        // Pieces and packages are summed for every counted row, whatever the weight mode.
        movmag_numpezzi_tot=movmag_numpezzi_tot+vett_movmag.get(x).getDouble("movmag_numpezzi");
        movmag_numcolli_tot=movmag_numcolli_tot+vett_movmag.get(x).getDouble("movmag_numcolli");
      }
    }
    totali = new MyHashMap();
    totali.put("tesdoc_totpesolordo",Globs.DoubleRound(movmag_pesolordo_tot,3));
    totali.put("tesdoc_totpesonetto",Globs.DoubleRound(movmag_pesonetto_tot,3));
    totali.put("tesdoc_totpezzi",Globs.DoubleRound(movmag_numpezzi_tot,3));
    totali.put("tesdoc_totcolli",Globs.DoubleRound(movmag_numcolli_tot,3));
    return totali;
  }

  public void calcola_provvig_riga(Integer numrow,boolean check_oldrow,boolean change_sconto) {
    MyHashMap row=null;
    Double imponettiva=Globs.DEF_DOUBLE;
    Double percprovv = Globs.DEF_DOUBLE;
    Double percprovv_ca = Globs.DEF_DOUBLE;
    Double impoprovv=Globs.DEF_DOUBLE;
    String daterif = Globs.DEF_DATE;
    int btsm = 0;
    int btem = vett_movmag.size();
    if (numrow!= null) {
      btsm = numrow;
      btem = btsm+1;
    }
    for (int count = btsm;count<btem;count++) {
      row = vett_movmag.get(count);
      daterif = row.getDateDB("movmag_date");
      imponettiva = row.getDouble("movmag_imponettiva");
      percprovv = row.getDouble("movmag_percprovv");
      percprovv_ca = row.getDouble("provvperc_capoarea");
      // The amount is reset for each row, so a row without a percentage or amount stores
      // DEF_DOUBLE, not the previous row's value.
      impoprovv = Globs.DEF_DOUBLE;
      // The condition reduces to "row not marked OLDROW, or check_oldrow false". So rows marked
      // OLDROW are skipped only when check_oldrow is true, and then keep their stored percentages.
      if (((check_oldrow && ! row.getBoolean("OLDROW")) || (!check_oldrow  && ! row.getBoolean("OLDROW")) || (!check_oldrow  && row.getBoolean("OLDROW")))) {
        // The table is read only when the discount changed or no percentage is stored yet, and
        // both table codes are set. Otherwise the row's existing movmag_percprovv is reused as is.
        if ((change_sconto || row.getDouble("movmag_percprovv").equals(Globs.DEF_DOUBLE)) && !row.getString("movmag_tabprovvpro").isEmpty() && ! row.getString("movmag_tabprovvclf").isEmpty()) {
          ResultSet rs = Tabprovv.findrecord(conn,row.getString("movmag_tabprovvpro"),row.getString("movmag_tabprovvclf"),daterif);
          if (rs != null) {
            try {
              if (!row.getDouble("movmag_sconto_1").equals(Globs.DEF_DOUBLE) || !row.getDouble("movmag_sconto_2").equals(Globs.DEF_DOUBLE)
                  || !row.getDouble("movmag_sconto_3").equals(Globs.DEF_DOUBLE) || !row.getDouble("movmag_sconto_4").equals(Globs.DEF_DOUBLE)) {
                ArrayList<Double> vett_sconti = new ArrayList<Double>();
                vett_sconti.add(row.getDouble("movmag_sconto_1"));
                vett_sconti.add(row.getDouble("movmag_sconto_2"));
                vett_sconti.add(row.getDouble("movmag_sconto_3"));
                vett_sconti.add(row.getDouble("movmag_sconto_4"));
                Double scontoeff = GlobsMag.calcola_scoeff(vett_sconti);
                Double tmp_percprovv = Globs.DEF_DOUBLE;
                Double tmp_limsconto = Globs.DEF_DOUBLE;
                // Primo scaglione il cui limite di sconto copre lo sconto effettivo, altrimenti l'ultimo
                for (int x = 1; x<= 9;x++) {
                  tmp_percprovv = rs.getDouble("tabprovv_percprovv_"+x);
                  tmp_limsconto = rs.getDouble("tabprovv_limsconto_"+x);
                  if (tmp_limsconto.equals(Globs.DEF_DOUBLE) || scontoeff.compareTo(tmp_limsconto) <= 0 )
                    break;
                }
                percprovv = tmp_percprovv;
              } else
                percprovv = rs.getDouble("tabprovv_percprovv_1");
              // The area-manager percentage always comes from column 10, whatever the discount.
              percprovv_ca = rs.getDouble("tabprovv_percprovv_10");
            }catch (SQLException e) { e.printStackTrace(); }  
            finally {
              // The result set is closed even when reading a column fails.
              try { rs.close(); } catch(SQLException e) { e.printStackTrace(); }
            }
          }
        }
      }
      if (! percprovv.equals(Globs.DEF_DOUBLE) && ! imponettiva.equals(Globs.DEF_DOUBLE)) 
          impoprovv = imponettiva * percprovv / 100;
      row.put("movmag_percprovv", percprovv);
      row.put("movmag_impoprovv", Globs.DoubleRound(impoprovv,Main.gv.decconto));
      row.put("provvperc_capoarea", percprovv_ca);
      // The area-manager amount is cleared first, so a stale value does not survive when the
      // percentage or amount is missing.
      row.put("provvimpo_capoarea", Globs.DEF_DOUBLE);
      if (! percprovv_ca.equals(Globs.DEF_DOUBLE) && ! imponettiva.equals(Globs.DEF_DOUBLE)) 
        row.put("provvimpo_capoarea", Globs.DoubleRound((imponettiva * percprovv_ca) / 100,Main.gv.decconto));
      vett_movmag.set(count,row);
    }
  }
  
  //type 0 = provvig normali .. Type = 1 provvig capoarea
  public Double calcola_provvig_maturate(int type) {
    Double totprovv = Globs.DEF_DOUBLE;
    for (int count = 0;count<vett_movmag.size();count++) {
      if (type == 0)
        totprovv = totprovv + vett_movmag.get(count).getDouble("movmag_impoprovv");
      else if (type == 1)
        totprovv = totprovv + vett_movmag.get(count).getDouble("provvimpo_capoarea");
   }
    return Globs.DoubleRound(totprovv,Main.gv.decconto);
  }

  //type 0 = provvig normali .. Type = 1 provvig capoarea
  public Double calcola_provvig_impbase(int type) {
    Double impbase = Globs.DEF_DOUBLE;
    for (int count = 0;count<vett_movmag.size();count++) {
      if (type == 0) {
        if (! vett_movmag.get(count).getDouble("movmag_percprovv").equals(Globs.DEF_DOUBLE))
          impbase = impbase + vett_movmag.get(count).getDouble("movmag_imponettiva");
      } else if (type == 1) {
        if (! vett_movmag.get(count).getDouble("provvperc_capoarea").equals(Globs.DEF_DOUBLE))
          impbase = impbase + vett_movmag.get(count).getDouble("movmag_imponettiva");
      }
    }
    return Globs.DoubleRound(impbase,Main.gv.decconto);
  }
}
