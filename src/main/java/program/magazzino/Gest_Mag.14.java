package program.magazzino;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import program.base.GlobsBase;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.vari.Main;

/**
 * VAT breakdown of a warehouse document: copies the operation type from the
 * VAT movement rows onto the rows of the VAT breakdown, rebuilds the totals per
 * VAT code and per accounting index from the movement rows, and rounds the
 * results.
 */
public class Gest_Mag {
    public ArrayList<MyHashMap> vett_movmag = null;
    public ArrayList<MyHashMap> vett_aliqiva = null;
    public ArrayList<MyHashMap> vett_indcont = null;
    public MyHashMap pardoc = null;

    /**
     * Copies piede_typeoper from each VAT movement row onto every breakdown row with the same VAT
     * code, compared case-insensitively. If several movement rows share a code, the last one read
     * wins. The loop reads the current row before calling next(), so the cursor must already be on
     * the first row. Nothing happens, and the result set is left open, when vett_aliqiva is null
     * or empty.
     */
    public void set_piede_ivamov(ResultSet ivamov) {
        if ((vett_aliqiva != null) && (!(vett_aliqiva.size() == 0))) {
            int x;
            try {
                if (ivamov != null) {
                    while (!ivamov.isAfterLast())  {
                        for (x = 0; x < vett_aliqiva.size(); x++)  {
                            MyHashMap row_aliqiva = vett_aliqiva.get(x);
                            if (row_aliqiva.getString("piede_aliqiva").equalsIgnoreCase(ivamov.getString("ivamov_codiva")))  {
                                row_aliqiva.put("piede_typeoper", ivamov.getInt("ivamov_typeoper"));
                                vett_aliqiva.set(x, row_aliqiva);
                            }
                        }
                        ivamov.next();
                    }
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
            finally {
                // The result set is closed here even after an SQLException, so the caller must not
                // use it after this call.
                try {
                    if (ivamov != null) ivamov.close();
                }
                catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ArrayList<MyHashMap> vett_contrmerci = null;

    /**
     * Rebuilds vett_aliqiva and vett_indcont from vett_movmag, so earlier totals and discounts are
     * discarded. vett_movmag and pardoc must be set before calling.
     */
    public void calcola_piede_doc() {
        int x, y;
        Integer movmag_typemov = 0;
        Double movmag_importo = Globs.DEF_DOUBLE;
        Double movmag_imponettiva = Globs.DEF_DOUBLE;
        Double movmag_impolordiva = Globs.DEF_DOUBLE;
        Double movmag_omaggi = Globs.DEF_DOUBLE;
        Double movmag_totale = Globs.DEF_DOUBLE;
        Double movmag_perciva = Globs.DEF_DOUBLE;
        Double movmag_impoiva = Globs.DEF_DOUBLE;
        String movmag_codiva = "";
        Integer movmag_indicontab = new Integer(1);
        MyHashMap row_aliqiva;
        MyHashMap row_indcont = null;
        Integer postemp = -1;
        MyHashMap row = null;
        // The per-code attributes are not carried by the movement rows, so they are saved here and
        // put back by VAT code at the end of the method.
        ArrayList<MyHashMap> vett_saveiva = null;
        if ((vett_aliqiva != null) && vett_aliqiva.size()>0) {
            vett_saveiva = new ArrayList<MyHashMap>();
            for (x = 0; x<vett_aliqiva.size(); x++) {
                row = new MyHashMap();
                row.put("piede_aliqiva", vett_aliqiva.get(x).getString("piede_aliqiva"));
                row.put("piede_typeoper", vett_aliqiva.get(x).getInt("piede_typeoper"));
                row.put("piede_typealiq", vett_aliqiva.get(x).getInt("piede_typealiq"));
                row.put("piede_revcharge", vett_aliqiva.get(x).getBoolean("piede_revcharge"));
                row.put("piede_naturaiva", vett_aliqiva.get(x).getString("piede_naturaiva"));
                vett_saveiva.add(row);
            }
        }
      
        vett_aliqiva = new ArrayList<MyHashMap>();
        vett_indcont = new ArrayList<MyHashMap>();
        row_aliqiva = null;
        row_indcont = null;
        for (x = 0; x < vett_movmag.size(); x++) {
            row = vett_movmag.get(x);
            movmag_typemov = row.getInt("movmag_typemov");
            movmag_imponettiva = row.getDouble("movmag_imponettiva");
            movmag_impolordiva = row.getDouble("movmag_impolordiva");
            movmag_perciva = row.getDouble("perciva");
            movmag_impoiva = row.getDouble("impoiva");
            movmag_codiva = row.getString("movmag_codiva");
            // movmag_indicontab starts at 1 and is not reset between rows. A row whose index
            // equals Globs.DEF_INT inherits the index of the last row that had one.
            if (row.getInt("movmag_indicontab").equals(Globs.DEF_INT) == false)  {
                movmag_indicontab = row.getInt("movmag_indicontab");
            }
            // Rows with movmag_typemov 1, or a null type, add nothing to either breakdown.
            if ((movmag_typemov != null) && movmag_typemov.equals(1) == false)  {
                // With pardoc_typepreziva 1 or 3 the amounts are gross. Taxable amount and total
                // both take the gross figure, and the taxable amount is net-extracted after the
                // loop. Otherwise total = net + VAT, for example 100.00 + 22.00 = 122.00.
                if (pardoc.getInt("pardoc_typepreziva").equals(1) || pardoc.getInt("pardoc_typepreziva").equals(3) )  {
                    movmag_importo = movmag_impolordiva;
                    movmag_totale = movmag_impolordiva;
                }
                else  {
                    movmag_importo = movmag_imponettiva;
                    movmag_totale = movmag_imponettiva + movmag_impoiva;
                }
                if (vett_aliqiva.size() != 0) {
                    postemp = -1;
                    for (y = 0; y < vett_aliqiva.size(); y++) {
                        row_aliqiva = vett_aliqiva.get(y);
                        if (vett_aliqiva.get(y).getString("piede_aliqiva").equalsIgnoreCase(movmag_codiva)) {
                            postemp = y;
                            break;
                        }
                    }
                    // Only the amounts are added here. piede_perciva keeps the value from the
                    // first row with this code.
                    if (postemp.equals(-1) == false) {
                        row_aliqiva.put("piede_impocorpo", row_aliqiva.getDouble("piede_impocorpo") + movmag_importo);
                        row_aliqiva.put("piede_imponibile", row_aliqiva.getDouble("piede_imponibile") + movmag_importo);
                        row_aliqiva.put("piede_imposta", row_aliqiva.getDouble("piede_imposta") + movmag_impoiva);
                        row_aliqiva.put("piede_totale", row_aliqiva.getDouble("piede_totale") + movmag_totale);
                        if (row.getBoolean("movmag_omaggio"))
                            row_aliqiva.put("piede_omaggi", row_aliqiva.getDouble("piede_omaggi") + movmag_importo);
                        // Discounts are reset on every merge, so any discount set before this call
                        // is lost.
                        row_aliqiva.put("piede_typesconto", 0);
                        row_aliqiva.put("piede_imposconto", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_percsconto", Globs.DEF_DOUBLE);
                        vett_aliqiva.set(postemp, row_aliqiva);
                    } 
                    else {
                        row_aliqiva = new MyHashMap();
                        row_aliqiva.put("piede_impocorpo", movmag_importo);
                        row_aliqiva.put("piede_imponibile", movmag_importo);
                        row_aliqiva.put("piede_imposta", movmag_impoiva);
                        row_aliqiva.put("piede_totale", movmag_totale);
                        if (row.getBoolean("movmag_omaggio")) {
                            row_aliqiva.put("piede_omaggi", movmag_importo);
                        }
                        else {
                            row_aliqiva.put("piede_omaggi", Globs.DEF_DOUBLE);
                        }
                        row_aliqiva.put("piede_typesconto", 0);
                        row_aliqiva.put("piede_imposconto", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_percsconto", Globs.DEF_DOUBLE);
                        row_aliqiva.put("piede_perciva", movmag_perciva);
                        row_aliqiva.put("piede_aliqiva", movmag_codiva);
                        row_aliqiva.put("piede_ivadescript", Globs.DEF_STRING);
                        row_aliqiva.put("piede_typeoper", 0);
                        row_aliqiva.put("piede_typealiq", 0);
                        row_aliqiva.put("piede_revcharge", false);
                        row_aliqiva.put("piede_naturaiva", Globs.DEF_STRING);
                        vett_aliqiva.add(row_aliqiva);
                    }
                }
                else {
                    row_aliqiva = new MyHashMap();
                    if (row.getBoolean("movmag_omaggio")) {
                        movmag_omaggi = movmag_importo;
                    }
                    else {
                        movmag_omaggi = Globs.DEF_DOUBLE;
                    }
                    row_aliqiva.put("piede_impocorpo", movmag_importo);
                    row_aliqiva.put("piede_imponibile", movmag_importo);
                    row_aliqiva.put("piede_imposta", movmag_impoiva);
                    row_aliqiva.put("piede_totale", movmag_totale);
                    row_aliqiva.put("piede_omaggi", movmag_omaggi);
                    row_aliqiva.put("piede_typesconto", 0);
                    row_aliqiva.put("piede_imposconto", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_percsconto", Globs.DEF_DOUBLE);
                    row_aliqiva.put("piede_perciva", movmag_perciva);
                    row_aliqiva.put("piede_aliqiva", movmag_codiva);
                    row_aliqiva.put("piede_ivadescript", Globs.DEF_STRING);
                    row_aliqiva.put("piede_typeoper", 0);
                    row_aliqiva.put("piede_typealiq", 0);
                    row_aliqiva.put("piede_revcharge", false);
                    row_aliqiva.put("piede_naturaiva", Globs.DEF_STRING);
                    vett_aliqiva.add(row_aliqiva);
                }
                // The accounting index breakdown is built only when vett_contrmerci is set.
                if (vett_contrmerci != null) {
                    if (vett_indcont.size() != 0) {
                        postemp = -1;
                        for (y = 0; y < vett_indcont.size(); y++) {
                            row_indcont = vett_indcont.get(y);
                            if (row_indcont.getInt("movmag_indicontab").equals(movmag_indicontab)) {
                                postemp = y;
                                break;
                            }
                        }
                        if (postemp.equals(-1) == false) {
                            row_indcont.put("movmag_imponettiva", row_indcont.getDouble("movmag_imponettiva") + movmag_imponettiva);
                            row_indcont.put("movmag_impolordiva", row_indcont.getDouble("movmag_impolordiva") + movmag_impolordiva);
                            vett_indcont.set(postemp, row_indcont);
                        }
                        else {
                            row_indcont = new MyHashMap();
                            row_indcont.put("movmag_indicontab", movmag_indicontab);
                            row_indcont.put("movmag_imponettiva", movmag_imponettiva);
                            row_indcont.put("movmag_impolordiva", movmag_impolordiva);
                            // vett_contrmerci is indexed by accounting index minus one: index 1
                            // reads element 0. Each index used must therefore be between 1 and
                            // vett_contrmerci.size().
                            row_indcont.put("contrmerci_mm", vett_contrmerci.get(movmag_indicontab-1).getInt("contrmerci_mm"));
                            row_indcont.put("contrmerci_cc", vett_contrmerci.get(movmag_indicontab-1).getInt("contrmerci_cc"));
                            row_indcont.put("contrmerci_ss", vett_contrmerci.get(movmag_indicontab-1).getInt("contrmerci_ss"));
                            vett_indcont.add(row_indcont);
                        }
                    }
                    else {
                        row_indcont = new MyHashMap();
                        row_indcont.put("movmag_indicontab", movmag_indicontab);
                        row_indcont.put("movmag_imponettiva", movmag_imponettiva);
                        row_indcont.put("movmag_impolordiva", movmag_impolordiva);
                        row_indcont.put("contrmerci_mm", vett_contrmerci.get(movmag_indicontab-1).getInt("contrmerci_mm"));
                        row_indcont.put("contrmerci_cc", vett_contrmerci.get(movmag_indicontab-1).getInt("contrmerci_cc"));
                        row_indcont.put("contrmerci_ss", vett_contrmerci.get(movmag_indicontab-1).getInt("contrmerci_ss"));
                        vett_indcont.add(row_indcont);
                    }
                }
            }
        }
        if ((vett_aliqiva != null) && vett_aliqiva.size()>0) {
            for (x = 0; x<vett_aliqiva.size(); x++) {
                // For gross pricing, taxable amount and gifts are net-extracted with the row's own
                // rate. piede_impocorpo and piede_totale stay gross.
                if ((pardoc.getInt("pardoc_typepreziva").equals(1) || pardoc.getInt("pardoc_typepreziva").equals(3)))  {
                    vett_aliqiva.get(x).put("piede_imponibile", GlobsBase.scorporo(vett_aliqiva.get(x).getDouble("piede_imponibile"), vett_aliqiva.get(x).getDouble("piede_perciva")));
                    vett_aliqiva.get(x).put("piede_omaggi", GlobsBase.scorporo(vett_aliqiva.get(x).getDouble("piede_omaggi"), vett_aliqiva.get(x).getDouble("piede_perciva")));
                }
                vett_aliqiva.get(x).put("piede_impocorpo", Globs.DoubleRound(vett_aliqiva.get(x).getDouble("piede_impocorpo"), Main.gv.decconto));
                vett_aliqiva.get(x).put("piede_imponibile", Globs.DoubleRound(vett_aliqiva.get(x).getDouble("piede_imponibile"), Main.gv.decconto));
                vett_aliqiva.get(x).put("piede_imposta", Globs.DoubleRound(vett_aliqiva.get(x).getDouble("piede_imposta"), Main.gv.decconto));
                vett_aliqiva.get(x).put("piede_totale", Globs.DoubleRound(vett_aliqiva.get(x).getDouble("piede_totale"), Main.gv.decconto));
            }
        }
        // totmerce is summed from the rounded taxable amounts. It is the figure that the
        // accounting index rows are forced to match.
        Double totmerce = Globs.DEF_DOUBLE;
        for (x = 0; x < vett_aliqiva.size(); x++) {
            totmerce = totmerce + vett_aliqiva.get(x).getDouble("piede_imponibile");
        }
        Double totindcont = Globs.DEF_DOUBLE;
        for (x = 0; x < vett_indcont.size(); x++) {
            totindcont = totindcont + vett_indcont.get(x).getDouble("movmag_imponettiva");
        }
        // rounding difference goes onto the first accounting index row
        Double diff = totmerce-totindcont;
        // The comparison is exact, so any floating residue also triggers the adjustment. Example:
        // breakdown 100.00 + 50.00 = 150.00, index rows 99.99 + 50.00 = 149.99, diff 0.01, so the
        // first index row becomes 100.00.
        if (vett_indcont.size() > 0 && totmerce.equals(Globs.DEF_DOUBLE) == false && diff.equals(Globs.DEF_DOUBLE) == false) {
            vett_indcont.get(0).put("movmag_imponettiva", Globs.DoubleRound(vett_indcont.get(0).getDouble("movmag_imponettiva") + diff, Main.gv.decconto));
        }
        // Codes that were not in the saved list keep the defaults set above (0, false,
        // Globs.DEF_STRING). If the saved list holds a code twice, the later entry wins.
        if ((vett_saveiva != null) && (vett_saveiva.size()>0))  {
            for (x = 0; x < vett_aliqiva.size(); x++) {
                row_aliqiva = vett_aliqiva.get(x);
                for (y = 0; y < vett_saveiva.size(); y++) {
                    if (row_aliqiva.getString("piede_aliqiva").equalsIgnoreCase(vett_saveiva.get(y).getString("piede_aliqiva"))) {
                        row_aliqiva.put("piede_typeoper", vett_saveiva.get(y).getInt("piede_typeoper"));
                        row_aliqiva.put("piede_typealiq", vett_saveiva.get(y).getInt("piede_typealiq"));
                        row_aliqiva.put("piede_revcharge", vett_saveiva.get(y).getBoolean("piede_revcharge"));
                        row_aliqiva.put("piede_naturaiva", vett_saveiva.get(y).getString("piede_naturaiva"));
                        vett_aliqiva.set(x, row_aliqiva);
                    }
                }
            }
        }
    }

}
