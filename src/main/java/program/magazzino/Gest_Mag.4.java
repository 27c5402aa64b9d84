package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Clifor;
import program.db.aziendali.Listin;
import program.db.aziendali.Promocard;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.vari.Main;

public class Gest_Mag {
    private Connection conn = null;
    private Component context = null;
    private Gest_Lancio gl = null;
    public ArrayList<MyHashMap> vett_movmag = null;
    public MyHashMap pardoc = null; //parametri per tipo documento da Pardoc
    public MyHashMap tabdoc = null; //valori su tipo documento da Tabdoc
    public MyHashMap causmag = null; //valori su causale magazzino
    public MyHashMap promo = null; //valori Promoart + Promofiltri
    public Gest_Listin gestlis = null;

    public void setPromoArt(Integer numrow, MyHashMap movmag, MyHashMap listin, boolean solopunti) {
        if (movmag == null)
            //riga del movimento assente
            return;
        // The promotion fields are reset before any early return, so a row with no promotion or no
        // matching filter never keeps values from an earlier calculation.
        movmag.put("promocalc", false);
        movmag.put("movmag_promocode", Globs.DEF_STRING);
        movmag.put("movmag_promotype", 0);
        movmag.put("movmag_promopunti", Globs.DEF_INT);
        movmag.put("promopun_num", Globs.DEF_DOUBLE);
        movmag.put("promopun_imp", Globs.DEF_DOUBLE);
        if (promo == null || promo.isEmpty())
            //promozione assente
            return;
        MyHashMap anapro = DatabaseActions.getMyHashMapFromRS(Anapro.findrecord(conn, movmag.getString("movmag_codepro")), true);
        MyHashMap clifor = null;
        // Customer/supplier data is loaded only when movmag_typesogg is not 2 and a subject code
        // is set. Otherwise filters on table 1 are skipped.
        if (!movmag.getInt("movmag_typesogg").equals(2) && !movmag.getInt("movmag_cliforcode").equals(Globs.DEF_INT))
            clifor = DatabaseActions.getMyHashMapFromRS(Clifor.findrecord(conn, movmag.getInt("movmag_typesogg"), movmag.getInt("movmag_cliforcode")), true);
        MyHashMap promocard = null;
        if (promo.containsKey("tesdoc_promocard") && !Globs.checkNullEmpty(promo.getString("tesdoc_promocard")))
            promocard = DatabaseActions.getMyHashMapFromRS(Promocard.findrecord(conn, promo.getString("tesdoc_promocard"), null, false), true);
        // check is only true just before the break, so a filter with an unknown
        // promofiltri_filtermod leaves it false.
        boolean check = false;
        ArrayList<MyHashMap> vett_filtri = (ArrayList<MyHashMap>) promo.getArrayList("vett_filtri");
        if (vett_filtri != null) {
            //ciclo i filtri e applico il primo che risulta verificato
            for (int x = 0; x < vett_filtri.size(); x++) {
                String val_orig = null;
                String val_dest = vett_filtri.get(x).getString("promofiltri_filterval");
                //tabella filtro: 0 = articoli, 1 = clienti/fornitori, 2 = promocard
                if (anapro != null && vett_filtri.get(x).getInt("promofiltri_filtertab").equals(0))
                    val_orig = anapro.getString(vett_filtri.get(x).getString("promofiltri_filtercol"));
                else if (clifor != null && vett_filtri.get(x).getInt("promofiltri_filtertab").equals(1))
                    val_orig = clifor.getString(vett_filtri.get(x).getString("promofiltri_filtercol"));
                else if (promocard != null && vett_filtri.get(x).getInt("promofiltri_filtertab").equals(2))
                    val_orig = promocard.getString(vett_filtri.get(x).getString("promofiltri_filtercol"));
                else
                    continue;
                // The filter column has no value in the record, so this filter is skipped.
                if (val_orig == null)
                    continue;
                //trasformo in lowercase se la colonna non e' il codice articolo
                if (!vett_filtri.get(x).getString("promofiltri_filtercol").equals("anapro_code")) {
                    val_orig = val_orig.toLowerCase();
                    val_dest = val_dest.toLowerCase();
                }
                //filtro 0 = uguale
                if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(0))
                    check = val_orig.equals(val_dest);
                    //filtro 1 = diverso
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(1))
                    check = !val_orig.equals(val_dest);
                    //filtro 2 = inizia per
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(2))
                    check = val_orig.startsWith(val_dest);
                    //filtro 3 = non inizia per
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(3))
                    check = !val_orig.startsWith(val_dest);
                    //filtro 4 = contiene
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(4))
                    check = val_orig.contains(val_dest);
                    //filtro 5 = non contiene
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(5))
                    check = !val_orig.contains(val_dest);
                    //filtro 6 = minore
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(6))
                    check = val_orig.compareTo(val_dest) < 0;
                    //filtro 7 = maggiore
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(7))
                    check = val_orig.compareTo(val_dest) > 0;
                    //filtro 8 = minore uguale
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(8))
                    check = val_orig.compareTo(val_dest) <= 0;
                    //filtro 9 = maggiore uguale
                else if (vett_filtri.get(x).getInt("promofiltri_filtermod").equals(9))
                    check = val_orig.compareTo(val_dest) >= 0;
                // The first filter that passes wins, and the break below ignores all later
                // filters.
                if (check) {
                    //prima applico la promozione sul listino e poi verifico i punti
                    if (!solopunti && vett_filtri.get(x).getInt("promofiltri_promotype").equals(0)) {
                        movmag.put("promocalc", true);
                        movmag.put("movmag_promocode", promo.getString("promocamp_promocode"));
                        if (listin != null) {
                            // Type 0 sets the first discount to the promotion value and clears
                            // discounts 2 to 4, so the promotion does not stack with list
                            // discounts.
                            listin.put("listin_scontoatt_1", vett_filtri.get(x).getDouble("promofiltri_promoval_dec"));
                            listin.put("listin_scontoatt_2", Globs.DEF_DOUBLE);
                            listin.put("listin_scontoatt_3", Globs.DEF_DOUBLE);
                            listin.put("listin_scontoatt_4", Globs.DEF_DOUBLE);
                        }
                    } else if (!solopunti && vett_filtri.get(x).getInt("promofiltri_promotype").equals(1)) {
                        movmag.put("promocalc", true);
                        movmag.put("movmag_promocode", promo.getString("promocamp_promocode"));
                        if (listin != null) {
                            // Type 1 sets a fixed price and clears all four discounts.
                            listin.put("listin_prezatt", vett_filtri.get(x).getDouble("promofiltri_promoval_dec"));
                            listin.put("listin_scontoatt_1", Globs.DEF_DOUBLE);
                            listin.put("listin_scontoatt_2", Globs.DEF_DOUBLE);
                            listin.put("listin_scontoatt_3", Globs.DEF_DOUBLE);
                            listin.put("listin_scontoatt_4", Globs.DEF_DOUBLE);
                        }
                    } else if (!solopunti && vett_filtri.get(x).getInt("promofiltri_promotype").equals(2)) {
                        movmag.put("promocalc", true);
                        movmag.put("movmag_promocode", promo.getString("promocamp_promocode"));
                        // Type 2 switches to the price list named in promofiltri_promoval_str, but
                        // only when it differs from the current one.
                        if (listin != null && !listin.getString("listin_code").equalsIgnoreCase(vett_filtri.get(x).getString("promofiltri_promoval_str"))) {
                            //gestisco valori listino facendo procedura getValues
                            //se trovo il prezzo lo ricopio nel listino gestito, altrimenti lascio quello che c'e' da gestione listino
                            movmag.put("movmag_codelistin", vett_filtri.get(x).getString("promofiltri_promoval_str"));
                            // Needs gestlis to be set whenever a type 2 filter can match.
                            MyHashMap listin_promo = gestlis.getValues(movmag.getString("movmag_codelistin"), movmag.getString("movmag_date"),
                                    movmag.getInt("movmag_typesogg"), movmag.getInt("movmag_cliforcode"), movmag.getString("movmag_codepro"),
                                    movmag.getString("movmag_codedep"), movmag.getString("movmag_tabtaglia"), movmag.getString("movmag_tabcolore"),
                                    movmag.getDouble("movmag_quantita"), movmag.getString("movmag_tabscontopro"),
                                    movmag.getString("movmag_tabscontoclf"));
                            if (listin_promo != null && !listin_promo.isEmpty()) {
                                listin.putAll(listin_promo);
                            }
                        }
                    }
                    //verifica punti
                    if (!Globs.checkNullZero(vett_filtri.get(x).getDouble("promofiltri_promopun_num")) && !Globs.checkNullZero(vett_filtri.get(x).getDouble("promofiltri_promopun_imp"))) {
                        movmag.put("promocalc", true);
                        movmag.put("movmag_promocode", promo.getString("promocamp_promocode"));
                        // Type 1 marks the row as a points row. calcola_totpunti(1) sums these
                        // rows.
                        movmag.put("movmag_promotype", 1);
                        movmag.put("promopun_num", vett_filtri.get(x).getDouble("promofiltri_promopun_num"));
                        movmag.put("promopun_imp", vett_filtri.get(x).getDouble("promofiltri_promopun_imp"));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sums movmag_promopunti over the rows of vett_movmag whose movmag_promotype equals promotype,
     * then rounds to Main.gv.decconto decimals. vett_movmag must be set.
     */
    public Double calcola_totpunti(int promotype) {
        Double totpunti = Globs.DEF_DOUBLE;
        for (int count = 0; count < vett_movmag.size(); count++) {
            if (vett_movmag.get(count).getInt("movmag_promotype").equals(promotype))
                totpunti = totpunti + vett_movmag.get(count).getDouble("movmag_promopunti");
        }
        return Globs.DoubleRound(totpunti, Main.gv.decconto);
    }

    /**
     * Looks up non-obsolete articles by a typed code. The lookup order depends on typericprod, and
     * the first lookup that finds something stops the search. Returns null when nothing is found.
     */
    public ArrayList<MyHashMap> getAnapro(String codepro, Integer cliforcode, Integer typericprod) {
        ArrayList<MyHashMap> vett = null;
        ArrayList<MyHashMap> barcode = null;
        MyHashMap felprod = null;
        ResultSet anapro = null;
        try {
            DatabaseActions tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
            // An explicit typericprod takes precedence over the document parameter.
            if (typericprod == null && pardoc != null)
                typericprod = pardoc.getInt("pardoc_typericprod");
            // Null, 0 or 1: search by article code, then by old code 1, then by old code 2.
            if (typericprod == null || typericprod.equals(0) || typericprod.equals(1)) {
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                    tab.where.put("anapro_code", codepro);
                    tab.where.put("anapro_obsoleto", false);
                    anapro = tab.select();
                }
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                    tab.where.put("anapro_oldcode_1", codepro);
                    tab.where.put("anapro_obsoleto", false);
                    anapro = tab.select();
                }
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                    tab.where.put("anapro_oldcode_2", codepro);
                    tab.where.put("anapro_obsoleto", false);
                    anapro = tab.select();
                }
            } else if (typericprod.equals(2)) {
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                    tab.where.put("anapro_riforn", codepro);
                    tab.where.put("anapro_obsoleto", false);
                    anapro = tab.select(DatabaseActions.AND, "anapro_riforn");
                }
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                    tab.where.put("anapro_code", codepro);
                    tab.where.put("anapro_obsoleto", false);
                    anapro = tab.select();
                }
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "barcode", gl.applic, true, false, false);
                    String where;
                    tab.where.put("barcode_barcode", codepro);
                    barcode = DatabaseActions.getArrayListFromRS(tab.select(), null, false);
                    if (barcode != null && barcode.size() > 0) {
                        where = Globs.DEF_STRING;
                        // With several barcodes the codes are joined with OR inside parentheses.
                        // For two barcodes this gives " WHERE ( anapro_code = ? OR anapro_code =
                        // ?) AND anapro_obsoleto = ?".
                        if (barcode.size() > 1) {
                            for (int x = 0; x < barcode.size(); x++) {
                                where = where.concat(" @AND ").concat("anapro_code");
                                where = where.concat(" = ?");
                            }
                            where = where.concat(")");
                            where = where.replaceFirst("@AND", "WHERE (");
                            where = where.replaceAll("@AND", "OR");
                        } else if (barcode.size() == 1) {
                            where = where.concat(" WHERE ").concat("anapro_code");
                            where = where.concat(" = ?");
                        }
                        where = where.concat(" AND ").concat("anapro_obsoleto").concat(" = ?");
                        String select = new StringBuilder("SELECT * FROM ").append("anapro").append(where).toString();
                        select = select.replaceFirst("@AND", "WHERE");
                        select = select.replaceAll("@AND", "AND");
                        // A scrollable result set is needed so that first() can position the
                        // cursor before the read loop below.
                        PreparedStatement ps_sel = conn.prepareStatement(select, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                        // The placeholders are bound in the same order they were built: one per
                        // barcode, then the obsolete flag. That makes barcode.size() + 1
                        // parameters.
                        int x = 1;
                        for (int numbc = 0; numbc < barcode.size(); numbc++)
                            ps_sel.setString(x++, barcode.get(numbc).getString("barcode_code"));
                        ps_sel.setBoolean(x++, false);
                        anapro = ps_sel.executeQuery();
                        // An empty result becomes null so the later lookups still run.
                        if (anapro == null || !anapro.first())
                            anapro = null;
                    }
                }
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "felprod", gl.applic, true, false, false);
                    tab.where.put("felprod_codealtern", codepro);
                    felprod = DatabaseActions.getMyHashMapFromRS(tab.select());
                    if (felprod != null) {
                        tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                        tab.where.put("anapro_code", felprod.getString("felprod_codeintern"));
                        tab.where.put("anapro_obsoleto", false);
                        anapro = tab.select();
                    }
                }
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                    tab.where.put("anapro_oldcode_1", codepro);
                    tab.where.put("anapro_obsoleto", false);
                    anapro = tab.select();
                }
                if (anapro == null) {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, true, false, false);
                    tab.where.put("anapro_oldcode_2", codepro);
                    tab.where.put("anapro_obsoleto", false);
                    anapro = tab.select();
                }
            }
            if (anapro != null) {
                // When the document requires the article to be in a price list, an article with no
                // row in the document's list is discarded. The check uses the code of the current
                // row only.
                if (pardoc != null && !pardoc.getInt("pardoc_artlistin").equals(Globs.DEF_INT)) {
                    String codlis = Gest_Listin.getListinDoc(context, conn, tabdoc.getString("tabdoc_code"), causmag.getInt("causmag_typesogg"), cliforcode);
                    if (!Globs.checkNullEmpty(codlis)) {
                        try {
                            ResultSet listin = Listin.findrecord(conn, codlis, 0, Globs.DEF_INT, anapro.getString("anapro_code"));
                            if (listin == null) {
                                anapro.close();
                                anapro = null;
                            } else
                                listin.close();
                        } catch (SQLException e) {
                            // After an SQL error in this check the error is reported and the
                            // article is kept.
                            Globs.gest_errore(context, e, true, false);
                        }
                    }
                }
            }
            if (anapro != null) {
                vett = new ArrayList<MyHashMap>();
                // The loop reads from the current row, so the result set must already be on its
                // first row. Each row becomes one map.
                while (!anapro.isAfterLast()) {
                    MyHashMap vals = new MyHashMap();
                    vals.putRowRS(anapro, true);
                    // The size and colour come from the first barcode whose code matches the
                    // article.
                    if (barcode != null) {
                        for (int x = 0; x < barcode.size(); x++) {
                            if (barcode.get(x).getString("barcode_code").equals(vals.getString("anapro_code"))) {
                                vals.put("barcode_codetag", barcode.get(x).getString("barcode_codetag"));
                                vals.put("barcode_codecol", barcode.get(x).getString("barcode_codecol"));
                                break;
                            }
                        }
                    }
                    vett.add(vals);
                    anapro.next();
                }
                anapro.close();
                return vett;
            }
        } catch (SQLException e) {
            // After an SQL error the result is null, or the rows collected before the error.
            Globs.gest_errore(context, e, true, false);
        }
        return vett;
    }

}
