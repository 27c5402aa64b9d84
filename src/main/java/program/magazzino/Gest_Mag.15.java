package program.magazzino;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import program.base.GlobsBase;
import program.db.aziendali.Tabiva;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.vari.Main;

/**
 * Builds a document footer from the per-rate rows in vett_aliqiva, using pardoc, tabdoc and spese,
 * which callers set before calling.
 */
public class Gest_Mag {

    private Connection conn = null;
    /**
     * Holds one map per VAT code with piede_* keys. calcola_piede_spese updates these rows in
     * place and may add or remove rows.
     */
    public ArrayList<MyHashMap> vett_aliqiva = null;
    public MyHashMap pardoc = null;
    public MyHashMap tabdoc = null;
    public MyHashMap spese = null;


    /**
     * par_spese is copied only when not null, so passing null reuses the spese from the previous
     * call.
     */
    public void calcola_piede_spese(MyHashMap par_spese) {
        if (par_spese!=null)
            spese = Globs.copy_hashmap(par_spese);
        // With no VAT rows the expenses are kept in spese but placed on no row, including
        // speseescl and the casrit amounts.
        if (vett_aliqiva==null || vett_aliqiva.size()==0)
            return;
        Double speseincasso = spese.getDouble("tesdoc_speseincasso");
        Double spesetrasp = spese.getDouble("tesdoc_spesetrasp");
        Double speseassic = spese.getDouble("tesdoc_speseassic");
        Double speseescl = spese.getDouble("tesdoc_speseescl");
        Double spesecontras = spese.getDouble("tesdoc_spesecontras");
        Double spesevarie = spese.getDouble("tesdoc_spesevarie");
        MyHashMap row_aliqiva = null;
        String piede_aliqiva = Globs.DEF_STRING;
        String piede_ivadescript = Globs.DEF_STRING;
        Double perciva = Globs.DEF_DOUBLE;
        Double max_perciva = Globs.DEF_DOUBLE;
        Integer riga_ivamax = 0;
        ResultSet rs_iva = null;

        // Picks the row with the highest piede_perciva to carry the expenses and the direct
        // discount. The comparison is strict, so on a tie the first such row wins, and if no rate
        // exceeds Globs.DEF_DOUBLE row 0 is used. calcola_piede_scontoimpo and
        // calcola_piede_scontoperc choose the row the same way, so all three must stay in step or
        // the discount lands on a row this method does not read it from.
        for (int count = 0; count <  vett_aliqiva.size(); count++) {
            row_aliqiva = vett_aliqiva.get(count);
            perciva = row_aliqiva.getDouble("piede_perciva");
            if (perciva.compareTo(max_perciva) > 0) {
                max_perciva = perciva;
                riga_ivamax = count;
            }

            if (pardoc.getInt("pardoc_typepreziva").equals(1) ||
                    pardoc.getInt("pardoc_typepreziva").equals(3)) {
                // piede_imponibile is rebuilt from piede_impocorpo on every call, so expenses
                // added by an earlier call are not carried into this one and the method can be
                // rerun after the expenses change. With typepreziva 1 or 3 the amount first goes
                // through GlobsBase.scorporo at the row's rate.
                row_aliqiva.put("piede_imponibile",
                        GlobsBase.scorporo(row_aliqiva.getDouble("piede_impocorpo"),
                                row_aliqiva.getDouble("piede_perciva")));
            } else {
                row_aliqiva.put("piede_imponibile", row_aliqiva.getDouble("piede_impocorpo"));
            }
            vett_aliqiva.set(count, row_aliqiva);
        }

        Double piede_impocorpo = Globs.DEF_DOUBLE;
        Double piede_imponibile = Globs.DEF_DOUBLE;
        Double piede_imposta = Globs.DEF_DOUBLE;
        Double piede_perciva = Globs.DEF_DOUBLE;
        String piede_naturaiva = Globs.DEF_STRING;
        Integer piede_typeoper = 0;
        Integer piede_typealiq = 0;
        boolean piede_revcharge = false;
        Double piede_totale = Globs.DEF_DOUBLE;

        // assegno le spese alla riga con l'aliquota iva piu' alta
        row_aliqiva = vett_aliqiva.get(riga_ivamax);
        piede_imponibile = row_aliqiva.getDouble("piede_imponibile");

        // sottraggo l'imponibile dello sconto impostato direttamente
        // prima dello scorporo
        if (!row_aliqiva.getDouble("piede_imposconto").equals(Globs.DEF_DOUBLE)) {
            Double imposconto =
                    row_aliqiva.getDouble("piede_imposconto");
            if (pardoc.getInt("pardoc_typepreziva").equals(1) ||
                    pardoc.getInt("pardoc_typepreziva").equals(3)) {
                imposconto = GlobsBase.scorporo(row_aliqiva.getDouble("piede_imposconto"),
                        row_aliqiva.getDouble("piede_perciva"));
            }
            piede_imponibile -= imposconto;
        }

        // Only these five expenses go to the highest-rate row; speseescl goes to the row named by
        // tabdoc_ivaspeesc.
        piede_imponibile += speseincasso;
        piede_imponibile += spesetrasp;
        piede_imponibile += speseassic;
        piede_imponibile += spesecontras;
        piede_imponibile += spesevarie;
        row_aliqiva.put("piede_imponibile", piede_imponibile);
        vett_aliqiva.set(riga_ivamax, row_aliqiva);
        Integer riga_ivaspeseesc = -1;
        // An empty tabdoc_ivaspeesc means speseescl is never added to any row.
        if (!tabdoc.getString("tabdoc_ivaspeesc").isEmpty()) {
            // There is no break, so if the code appears more than once the last match is used;
            // case is ignored.
            for (int count = 0; count < vett_aliqiva.size(); count++) {
                row_aliqiva = vett_aliqiva.get(count);
                piede_aliqiva = row_aliqiva.getString("piede_aliqiva");
                if (piede_aliqiva.equalsIgnoreCase(tabdoc.getString("tabdoc_ivaspeesc"))) {
                    riga_ivaspeseesc = count;
                }
            }

            // se non esiste && le speseescl sono != da 0 inserisco una nuova riga con
            // speseescl = imponibile
            if (riga_ivaspeseesc.equals(-1)) {
                // The new row has rate Globs.DEF_DOUBLE and an empty description, so the final
                // loop fills its description, type and nature from Tabiva.
                if (!speseescl.equals(Globs.DEF_DOUBLE)) {
                    row_aliqiva = new MyHashMap();
                    row_aliqiva.put("piede_impocorpo", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_imponibile", speseescl);
                    row_aliqiva.put("piede_imposta", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_totale", speseescl);
                    row_aliqiva.put("piede_omaggi", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_imposconto", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_percsconto", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_perciva", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_aliqiva", tabdoc.getString("tabdoc_ivaspeesc"));
                    row_aliqiva.put("piede_ivadescript", Globs.DEF_STRING);
                    row_aliqiva.put("piede_typeoper", piede_typeoper);
                    row_aliqiva.put("piede_typealiq", piede_typealiq);
                    row_aliqiva.put("piede_revcharge", piede_revcharge);
                    row_aliqiva.put("piede_naturaiva", piede_naturaiva);
                    vett_aliqiva.add(row_aliqiva);
                }
            } else {
                // aggiorno l'imponibile - se = 0 && piede_impocorpo = 0 cancello
                piede_impocorpo = Globs.DEF_DOUBLE;
                row_aliqiva = vett_aliqiva.get(riga_ivaspeseesc);
                piede_impocorpo = row_aliqiva.getDouble("piede_impocorpo");
                piede_imponibile = row_aliqiva.getDouble("piede_imponibile");
                piede_imponibile += speseescl;
                // Exact equality on doubles: the row is removed only when both amounts come out
                // exactly Globs.DEF_DOUBLE, for example when speseescl cancels the row's taxable.
                if (piede_imponibile.equals(Globs.DEF_DOUBLE) &&
                        piede_impocorpo.equals(Globs.DEF_DOUBLE)) {
                    vett_aliqiva.remove(riga_ivaspeseesc.intValue());
                } else {
                    row_aliqiva.put("piede_imponibile", piede_imponibile);
                    vett_aliqiva.set(riga_ivaspeseesc, row_aliqiva);
                }
            }

        }
        if (spese.containsKey("vett_casrit") && spese.getArrayList("vett_casrit")!=null &&
                    spese.getArrayList("vett_casrit").size()>0) {
                for (int numcass = 0; numcass < spese.getArrayList("vett_casrit").size(); numcass++) {
                    MyHashMap rowcass = (MyHashMap)spese.getArrayList("vett_casrit").get(numcass);
                    // typemov 0 rows are the ones calcola_piede_ritacconto totals, and they never
                    // change the taxable; only other kinds, such as the typemov 1 rows of
                    // calcola_piede_cassaprev, are added. Rows with no VAT code or with an amount
                    // equal to Globs.DEF_DOUBLE are skipped too.
                    if (rowcass==null || rowcass.getInt("casritmov_typemov").equals(0) ||
                            rowcass.getString("casritmov_aliqiva").isEmpty() ||
                            rowcass.getDouble("casritmov_importo").equals(Globs.DEF_DOUBLE))
                        continue;
                    // cerco la riga con l'aliquota della cassa che sara' uguale a quella
                    // dell'importo che aggiungero
                    Integer riga_ivacass = -1;
                    // The search is repeated for every casrit row because an earlier one may have
                    // added or removed a row and shifted the indexes.
                    for (int count = 0; count < vett_aliqiva.size(); count++) {
                        row_aliqiva = vett_aliqiva.get(count);
                        piede_aliqiva = row_aliqiva.getString("piede_aliqiva");
                        if (piede_aliqiva.equalsIgnoreCase(rowcass.getString("casritmov_aliqiva"))) {
                            riga_ivacass = count;
                        }
                    }
                    // se non esiste inserisco una nuova riga con
                    // importo della cassa = imponibile
                    if (riga_ivacass.equals(-1)) {
                        row_aliqiva = new MyHashMap();
                        row_aliqiva.put("piede_impocorpo", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_imponibile", rowcass.getDouble("casritmov_importo"));
                        row_aliqiva.put("piede_imposta", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_totale", rowcass.getDouble("casritmov_importo"));
                        row_aliqiva.put("piede_omaggi", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_imposconto", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_percsconto", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_perciva", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_aliqiva", rowcass.getString("casritmov_aliqiva"));
                        row_aliqiva.put("piede_ivadescript", Globs.DEF_STRING);
                        row_aliqiva.put("piede_typeoper", piede_typeoper);
                        row_aliqiva.put("piede_typealiq", piede_typealiq);
                        row_aliqiva.put("piede_revcharge", piede_revcharge);
                        row_aliqiva.put("piede_naturaiva", piede_naturaiva);
                        vett_aliqiva.add(row_aliqiva);
                    } else {
                        // aggiorno l'imponibile - se = 0 && piede_impocorpo = 0 cancello
                        row_aliqiva = vett_aliqiva.get(riga_ivacass);
                        piede_imponibile = row_aliqiva.getDouble("piede_imponibile");
                        piede_imponibile += rowcass.getDouble("casritmov_importo");
                        if (piede_imponibile.equals(Globs.DEF_DOUBLE) &&
                                row_aliqiva.getDouble("piede_impocorpo").equals(Globs.DEF_DOUBLE)) {
                            vett_aliqiva.remove(riga_ivacass.intValue());
                        } else {
                            row_aliqiva.put("piede_imponibile", piede_imponibile);
                            vett_aliqiva.set(riga_ivacass, row_aliqiva);
                        }
                    }
                }
            }


        for (int count = 0; count <  vett_aliqiva.size(); count++) {
            row_aliqiva = vett_aliqiva.get(count);
            piede_imponibile = row_aliqiva.getDouble("piede_imponibile");
            piede_imposta = row_aliqiva.getDouble("piede_imposta");
            piede_perciva = row_aliqiva.getDouble("piede_perciva");
            piede_aliqiva = row_aliqiva.getString("piede_aliqiva");
            piede_ivadescript = row_aliqiva.getString("piede_ivadescript");
            piede_typeoper = row_aliqiva.getInt("piede_typeoper");
            piede_typealiq = row_aliqiva.getInt("piede_typealiq");
            piede_revcharge = row_aliqiva.getBoolean("piede_revcharge");
            piede_naturaiva = row_aliqiva.getString("piede_naturaiva");
            piede_totale = row_aliqiva.getDouble("piede_totale");

            if (piede_ivadescript==null || piede_ivadescript.isEmpty()) {
                // Tabiva supplies description, rate type, reverse-charge flag and nature only when
                // the row has no description; piede_typeoper always keeps the row's value. If
                // findrecord returns null the row keeps its earlier values.
                rs_iva = Tabiva.findrecord(conn, piede_aliqiva);
                if (rs_iva != null) {
                    try {
                        piede_ivadescript = rs_iva.getString("tabiva_descript");
                        piede_typealiq = rs_iva.getInt("tabiva_typealiq");
                        piede_revcharge = rs_iva.getBoolean("tabiva_revcharge");
                        piede_naturaiva = rs_iva.getString("tabiva_naturaiva");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            rs_iva.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Example: taxable 200.00 at 22 gives tax 44.00 and total 244.00. The total is
            // computed from unrounded values and rounded separately, so it can differ by one unit
            // in the last decimal from rounded taxable plus rounded tax.
            piede_imposta = piede_imponibile * piede_perciva / 100;
            piede_totale = piede_imponibile + piede_imposta;

            row_aliqiva.put("piede_imponibile", Globs.DoubleRound(piede_imponibile,
                    Main.gv.decconto));
            row_aliqiva.put("piede_imposta", Globs.DoubleRound(piede_imposta,
                    Main.gv.decconto));
            row_aliqiva.put("piede_totale", Globs.DoubleRound(piede_totale,
                    Main.gv.decconto));
            row_aliqiva.put("piede_ivadescript", piede_ivadescript);
            row_aliqiva.put("piede_typeoper", piede_typeoper);
            row_aliqiva.put("piede_typealiq", piede_typealiq);
            row_aliqiva.put("piede_revcharge", piede_revcharge);
            row_aliqiva.put("piede_naturaiva", piede_naturaiva);
            vett_aliqiva.set(count, row_aliqiva);
        }
    }

    /**
     * Sums the typemov 0 casrit rows, the ones calcola_piede_spese keeps out of the taxable.
     */
    public Double calcola_piede_ritacconto() {
        if (spese==null || spese.size()==0)
            return Globs.DEF_DOUBLE;

        ArrayList<MyHashMap> vett = (ArrayList<MyHashMap>)spese.getArrayList("vett_casrit");
        if (vett==null || vett.isEmpty())
            return Globs.DEF_DOUBLE;
        Double totrit = Globs.DEF_DOUBLE;
        for (int x=0; x<vett.size(); x++) {
            if (vett.get(x).getInt("casritmov_typemov").equals(0))
                totrit += vett.get(x).getDouble("casritmov_importo");
        }
        return Globs.DoubleRound(totrit, Main.gv.decconto);
    }

    public Double calcola_piede_cassaprev() {
        if (spese==null || spese.size()==0)
            return Globs.DEF_DOUBLE;

        ArrayList<MyHashMap> vett = (ArrayList<MyHashMap>)spese.getArrayList("vett_casrit");
        if (vett==null || vett.isEmpty())
            return Globs.DEF_DOUBLE;
        Double totcas = Globs.DEF_DOUBLE;
        for (int x=0; x<vett.size(); x++) {
            if (vett.get(x).getInt("casritmov_typemov").equals(1))
                totcas += vett.get(x).getDouble("casritmov_importo");
        }
        return Globs.DoubleRound(totcas, Main.gv.decconto);
    }

    public Double calcola_piede_omaggi() {
        Double totomaggi = Globs.DEF_DOUBLE;
        if (vett_aliqiva==null || vett_aliqiva.size()==0)
            return totomaggi;

        for (int count = 0; count <  vett_aliqiva.size(); count++) {
            totomaggi += vett_aliqiva.get(count).getDouble("piede_omaggi");
        }
        return Globs.DoubleRound(totomaggi, Main.gv.decconto);
    }

    public Double calcola_piede_scontoimpo(int typesco, Double percscontopiede) {
        Double totmerce = Globs.DEF_DOUBLE;
        // This is the same typepreziva test calcola_piede_spese uses to decide on scorporo.
        if (pardoc!=null && (pardoc.getInt("pardoc_typepreziva").equals(1) ||
                pardoc.getInt("pardoc_typepreziva").equals(3))) {
            totmerce = calcola_importo_tot(1);
        } else {
            totmerce = calcola_importo_tot(0);
        }
        Double imposcontopiede = Globs.DEF_DOUBLE;
        // typesco 0 derives the amount from the percentage, so 10 on 500.00 gives 50.00. Any other
        // typesco clears the percentage and leaves the amount at Globs.DEF_DOUBLE, which clears
        // the discount on that row.
        if (typesco==0)
            imposcontopiede = Globs.DoubleRound((totmerce * percscontopiede / 100),Main.gv.decconto);
        else
            percscontopiede = Globs.DEF_DOUBLE;
        if (vett_aliqiva==null || vett_aliqiva.size()==0)
            return imposcontopiede;
        Double max_perciva = Globs.DEF_DOUBLE;
        Integer riga_ivamax = 0;
        for (int count = 0; count <  vett_aliqiva.size(); count++) {
            if (vett_aliqiva.get(count).getDouble("piede_perciva").compareTo(max_perciva)>0) {
                max_perciva = vett_aliqiva.get(count).getDouble("piede_perciva");
                riga_ivamax = count;
            }
        }
        MyHashMap row_aliqiva = vett_aliqiva.get(riga_ivamax);
        row_aliqiva.put("piede_typesconto", 0);
        row_aliqiva.put("piede_percsconto", percscontopiede);
        row_aliqiva.put("piede_imposconto", imposcontopiede);
        vett_aliqiva.set(riga_ivamax, row_aliqiva);
        return imposcontopiede;
    }

    public Double calcola_piede_scontoperc(int typesco, Double imposcontopiede) {
        Double totmerce = Globs.DEF_DOUBLE;

        if (pardoc.getInt("pardoc_typepreziva").equals(1) ||
                pardoc.getInt("pardoc_typepreziva").equals(3)) {
            totmerce = calcola_importo_tot(1);
        } else {
            totmerce = calcola_importo_tot(0);
        }

        Double percscontopiede = Globs.DEF_DOUBLE;
        // This is the reverse of calcola_piede_scontoimpo: 50.00 on 500.00 gives 10. When totmerce
        // equals Globs.DEF_DOUBLE no percentage is computed and the amount is cleared, as for any
        // typesco other than 0.
        if (typesco==0 && !totmerce.equals(Globs.DEF_DOUBLE))
            percscontopiede = Globs.DoubleRound(((imposcontopiede / totmerce) * 100),Main.gv.decconto);
        else
            imposcontopiede = Globs.DEF_DOUBLE;
        if (vett_aliqiva==null || vett_aliqiva.size()==0)
            return percscontopiede;
        Double max_perciva = Globs.DEF_DOUBLE;
        Integer riga_ivamax = 0;
        for (int count = 0; count <  vett_aliqiva.size(); count++) {
            if (vett_aliqiva.get(count).getDouble("piede_perciva").compareTo(max_perciva)>0) {
                max_perciva = vett_aliqiva.get(count).getDouble("piede_perciva");
                riga_ivamax = count;
            }
        }

        MyHashMap row_aliqiva = vett_aliqiva.get(riga_ivamax);
        // calcola_piede_scontoimpo stores 0 here, so this value tells which of the two methods set
        // the discount.
        row_aliqiva.put("piede_typesconto", 1);
        row_aliqiva.put("piede_percsconto", percscontopiede);
        row_aliqiva.put("piede_imposconto", imposcontopiede);
        vett_aliqiva.set(riga_ivamax, row_aliqiva);

        return percscontopiede;
    }

    public Double calcola_piede_totimp(boolean omaggi) {
        MyHashMap row_aliqiva = null;
        Double totimp = Globs.DEF_DOUBLE;
        Double totomaggi = Globs.DEF_DOUBLE;
        if (vett_aliqiva==null || vett_aliqiva.size()==0)
            return totimp;
        for (int count = 0; count <  vett_aliqiva.size(); count++) {
            row_aliqiva = vett_aliqiva.get(count);
            totimp += row_aliqiva.getDouble("piede_imponibile");
            totomaggi += row_aliqiva.getDouble("piede_omaggi");
        }

        // Example: taxable 1000.00 with 100.00 of piede_omaggi gives 900.00.
        if (omaggi)
            totimp -= totomaggi;
        return Globs.DoubleRound(totimp, Main.gv.decconto);
    }

    public Double calcola_piede_totiva() {
        Double totiva = Globs.DEF_DOUBLE;
        MyHashMap row_aliqiva = null;
        if (vett_aliqiva==null || vett_aliqiva.size()==0)
            return totiva;

        for (int count = 0; count <  vett_aliqiva.size(); count++) {
            row_aliqiva = vett_aliqiva.get(count);
            // Reverse-charge rows add no tax, though their taxable still counts in
            // calcola_piede_totimp and so in the document total.
            if (!row_aliqiva.getBoolean("piede_revcharge"))
                totiva += row_aliqiva.getDouble("piede_imposta");
        }

        return Globs.DoubleRound(totiva, Main.gv.decconto);
    }

    public Double calcola_piede_totdoc(boolean omaggi) {
        Double totdoc = Globs.DEF_DOUBLE;
        if (vett_aliqiva==null || vett_aliqiva.size()==0)
            return totdoc;

        // Each part is already rounded, and the sum is rounded again.
        totdoc = calcola_piede_totimp(omaggi) +
                calcola_piede_totiva();

        return Globs.DoubleRound(totdoc, Main.gv.decconto);
    }



}
