package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import javax.swing.JOptionPane;
import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Causmag;
import program.db.aziendali.Tabdoc;
import program.ecommerce.myshop.MyShopApi;
import program.ecommerce.myshop.db.Myshopacc;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * The giacen, gialot and giavuo blocks repeat the same build, trim, batch and flush steps, and the
 * flush also appears once more after the loop. A change to the flush or its error handling has to
 * be made in all four places.
 */
@SuppressWarnings("DuplicatedCode")
public class Gest_Mag {

    public MyHashMap causmag = null;

    /**
     * Applies the stock effects of every goods movement (movmag) of one document to the giacen,
     * gialot and giavuo tables. All writes go in one transaction. If the e-commerce option is on,
     * it then pushes the resulting stock to MyShop. It returns false without writing if the
     * document code, its cause or the linked cause can't be found. It also returns false, after a
     * rollback, if any batched statement fails or an SQLException is thrown. Errors during the
     * MyShop push are reported but never change the result.
     */
    public static boolean scrivi_giacenza(Connection conn, Component context, String progname, MyHashMap dockeys, boolean deletedoc, boolean inverso) {

        boolean ret = true;

        // The limit counts statements from all three tables together, because they share one
        // statement and one vett_batch list.
        final int BATCH_LIMIT = 500;
        // Holds one entry per batched statement, in the same order as st.addBatch calls. It lets a
        // failed position in the executeBatch result be traced back to a table, product and row.
        ArrayList<MyHashMap> vett_batch = new ArrayList<>();

        MyHashMap tabdoc = DatabaseActions.getMyHashMapFromRS(Tabdoc.findrecord(conn, dockeys.getString("tesdoc_code")));
        if (tabdoc == null) {
            Globs.mexbox(context, "Errore", "Codice non trovato nella tabella documenti, pertanto non è possibile aggiornare le giacenze", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The standard cause comes from the document table. The linked cause is looked up only
        // when causmag_causagg is not empty, and stays null otherwise.
        MyHashMap causmag_std = DatabaseActions.getMyHashMapFromRS(Causmag.findrecord(conn, tabdoc.getString("tabdoc_codecausmag")));
        if (causmag_std == null) {
            Globs.mexbox(context, "Errore", "Causale di magazzino non valida, pertanto non è possibile aggiornare le giacenze", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        MyHashMap causmag_agg = null;
        if (!causmag_std.getString("causmag_causagg").isEmpty()) {
            causmag_agg = DatabaseActions.getMyHashMapFromRS(Causmag.findrecord(conn, causmag_std.getString("causmag_causagg")));
            if (causmag_agg == null) {
                Globs.mexbox(context, "Errore", "Causale di magazzino collegata non valida, pertanto non è possibile aggiornare le giacenze", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        Statement st = null;
        ResultSet rs_movmag = null;

        try {

            DatabaseActions tab_movmag = new DatabaseActions(context, conn, "movmag", progname);
            tab_movmag.where.put("movmag_code", dockeys.getString("tesdoc_code"));
            tab_movmag.where.put("movmag_date", dockeys.getDateDB("tesdoc_date"));
            tab_movmag.where.put("movmag_num", dockeys.getInt("tesdoc_num"));
            tab_movmag.where.put("movmag_group", dockeys.getString("tesdoc_group"));
            tab_movmag.where.put("movmag_typesogg", dockeys.getInt("tesdoc_typesogg"));
            // When reversing, the movements are searched under the previous customer/supplier code
            // if one is given and differs from DEF_INT. This finds rows stored before that code
            // changed.
            if (inverso && dockeys.containsKey("tesdoc_cliforcode_old") && !dockeys.getInt("tesdoc_cliforcode_old").equals(Globs.DEF_INT)) {
                tab_movmag.where.put("movmag_cliforcode", dockeys.getInt("tesdoc_cliforcode_old"));
            } else {
                tab_movmag.where.put("movmag_cliforcode", dockeys.getInt("tesdoc_cliforcode"));
            }
            rs_movmag = tab_movmag.select();
            if (rs_movmag != null) {

                st = conn.createStatement();

                // Autocommit is switched off before the first batch, so every upsert for this
                // document is committed or rolled back as a unit.
                Database.setCommit(conn, false);

                // The loop only advances through explicit next() calls. Every continue path must
                // call next() first, or the loop never ends.
                while (!rs_movmag.isAfterLast()) {

                    // Only rows with movmag_typemov 0 affect stock. The same filter is repeated in
                    // the MyShop query.
                    if (rs_movmag.getInt("movmag_typemov") != 0) {
                        rs_movmag.next();
                        continue;
                    }

                    MyHashMap row = new MyHashMap();
                    row.putRowRS(rs_movmag, false);

                    /* SCARTO RIGHE DESCRITTIVE */
                    if (row.getString("movmag_codepro").isEmpty()) {
                        rs_movmag.next();
                        continue;
                    }

                    // The cause for this row is the standard one if its code matches
                    // movmag_codemov, ignoring case. Otherwise it is the linked one if that
                    // matches.
                    MyHashMap causmag = null;
                    if (causmag_std != null && causmag_std.getString("causmag_code").equalsIgnoreCase(rs_movmag.getString("movmag_codemov"))) {
                        causmag = causmag_std;
                    } else if (causmag_agg != null && causmag_agg.getString("causmag_code").equalsIgnoreCase(rs_movmag.getString("movmag_codemov"))) {
                        causmag = causmag_agg;
                    }

                    /********************
                     *  GIACENZA ARTICOLO
                     ********************/

                    String movmag_codemov = row.getString("movmag_codemov");
                    // Deposit, tag and colour are trimmed, so whitespace-only values count as
                    // empty in the checks below.
                    String movmag_codedep = row.getString("movmag_codedep").trim();
                    String movmag_codetag = row.getString("movmag_tabtaglia").trim();
                    String movmag_codecol = row.getString("movmag_tabcolore").trim();
                    Integer movmag_typesogg = row.getInt("movmag_typesogg");
                    Integer movmag_cliforcode = row.getInt("movmag_cliforcode");
                    Double movmag_imponettiva = row.getDouble("movmag_imponettiva");
                    Double movmag_quantita = row.getDouble("movmag_quantita");
                    Double movmag_numpezzi = row.getDouble("movmag_numpezzi");
                    // Reset to DEF_DOUBLE for each row, so a net price from the previous row never
                    // carries over.
                    Double movmag_preznettsco = Globs.DEF_DOUBLE;

                    /* SE ARTICOLO CON UNITA' MISURA RPC ALLORA PRENDO LA QUANTITA' REALE */
                    if (!row.getString("movmag_ummagcod").isEmpty() && !row.getDouble("movmag_ummagrpc").equals(Globs.DEF_DOUBLE)) {
                        // With a magazzino unit and a conversion value both set, stock moves by
                        // movmag_ummagqta instead of the document quantity. Every quantity column
                        // and the net price below then use that value.
                        movmag_quantita = row.getDouble("movmag_ummagqta");
                    }

                    // Article stock (giacen and gialot) is only written for rows with a deposit.
                    // The packaging block further down runs whether or not a deposit is set.
                    if (!movmag_codedep.isEmpty()) {

                        /* CONTROLLO SE VIENE DA EVASIONE ORDINE - SE SI ALLORA DEVO PRENDERE LA QUANTITA' EVASA E NON QUELLA ORDINATA */
                        /* in entrata e uscita */
                        Double qtaordimp = movmag_quantita;
                        Double pezordimp = movmag_numpezzi;

                        /* in entrata */
                        Integer flag_ordfor = causmag.getInt("causmag_qtaordfor");

                        /* in uscita */
                        Integer flag_impcli = causmag.getInt("causmag_qtaimpcli");

                        // For document types other than 1, the order and commitment quantities
                        // depend on the row. A row not coming from an order clears both flags. A
                        // row coming from an order uses the evaded quantity instead of the row
                        // quantity. Type 1 documents keep the cause flags and the row's own
                        // quantities.
                        if (tabdoc != null && !tabdoc.getInt("tabdoc_typedoc").equals(1)) {

                            if (row.getString("movmag_codedocorder").isEmpty()) {
                                flag_ordfor = 0;
                                flag_impcli = 0;
                            } else if (!flag_impcli.equals(0) || !flag_ordfor.equals(0)) {
                                // The row's full key and inverso are passed so the evaded total
                                // can be worked out for this single document line.
                                MyHashMap totevaso = Gest_Mag.getEvasOrd(conn, context, progname, null,
                                        row.getString("movmag_code"),
                                        row.getDateDB("movmag_date"),
                                        row.getInt("movmag_num"),
                                        row.getString("movmag_group"),
                                        row.getInt("movmag_typesogg"),
                                        row.getInt("movmag_cliforcode"),
                                        row.getInt("movmag_riga"),
                                        inverso,
                                        false);
                                if (totevaso != null) {
                                    qtaordimp = totevaso.getDouble("movmag_quantita");
                                    pezordimp = totevaso.getDouble("movmag_numpezzi");
                                } else {
                                    // With no evaded total, both values are null. The four order
                                    // and commitment columns are then left out for this row in
                                    // giacen and gialot.
                                    qtaordimp = null;
                                    pezordimp = null;
                                }
                            }

                        }

                        /* giacenza articolo per deposito, taglia, colore */
                        // 1 - prima riga senza taglia e colore
                        // 2 - seconda riga con taglia e colore
                        for (int x = 1; x <= 2; x++) {

                            /* SALTO PER TAGLIA E COLORE SE VUOTI */
                            if (x == 2 && Globs.checkNullEmpty(movmag_codetag) && Globs.checkNullEmpty(movmag_codecol)) {
                                // The second pass is skipped only when both tag and colour are
                                // empty. One of them alone still creates a variant row.
                                break;
                            }

                            String cols = Globs.DEF_STRING;
                            String vals = Globs.DEF_STRING;
                            String updvals = Globs.DEF_STRING;

                            cols = cols.concat("giacen_codepro,");
                            // Text values go through sqlString, because the statement is built as
                            // plain SQL rather than with parameters.
                            vals = vals.concat(sqlString(row.getString("movmag_codepro")) + ",");
                            cols = cols.concat("giacen_codedep,");
                            vals = vals.concat(sqlString(movmag_codedep) + ",");
                            cols = cols.concat("giacen_codetag,");

                            if (x == 1) {
                                vals = vals.concat("'" + Globs.DEF_STRING + "'" + ",");
                            } else if (x == 2) {
                                vals = vals.concat(sqlString(movmag_codetag) + ",");
                            }
                            cols = cols.concat("giacen_codecol,");
                            if (x == 1) {
                                vals = vals.concat("'" + Globs.DEF_STRING + "'" + ",");
                            } else if (x == 2) {
                                vals = vals.concat(sqlString(movmag_codecol) + ",");
                            }
                            // The last-movement dates are only touched when applying, never when
                            // reversing. A reversal therefore leaves them as they were. Value 3
                            // writes the movement date and 4 writes DEF_DATE. Any other value
                            // leaves the column out.
                            if (!inverso) {
                                if (causmag.getInt("causmag_ultdtcar").equals(3)) {
                                    cols = cols.concat("giacen_ultdtcar,");
                                    vals = vals.concat("'" + row.getDateDB("movmag_date") + "'" + ",");
                                    updvals = updvals.concat("giacen_ultdtcar = '" + row.getDateDB("movmag_date") + "'" + ",");
                                } else if (causmag.getInt("causmag_ultdtcar").equals(4)) {
                                    cols = cols.concat("giacen_ultdtcar,");
                                    vals = vals.concat("'" + Globs.DEF_DATE + "'" + ",");
                                    updvals = updvals.concat("giacen_ultdtcar = '" + Globs.DEF_DATE + "'" + ",");
                                }
                                if (causmag.getInt("causmag_ultdtscar").equals(3)) {
                                    cols = cols.concat("giacen_ultdtscar,");
                                    vals = vals.concat("'" + row.getDateDB("movmag_date") + "'" + ",");
                                    updvals = updvals.concat("giacen_ultdtscar = '" + row.getDateDB("movmag_date") + "'" + ",");
                                } else if (causmag.getInt("causmag_ultdtscar").equals(4)) {
                                    cols = cols.concat("giacen_ultdtscar,");
                                    vals = vals.concat("'" + Globs.DEF_DATE + "'" + ",");
                                    updvals = updvals.concat("giacen_ultdtscar = '" + Globs.DEF_DATE + "'" + ",");
                                }
                            }

                            // se presente calcolo il costo netto dai valori
                            if (!movmag_imponettiva.equals(Globs.DEF_DOUBLE) && !movmag_quantita.equals(Globs.DEF_DOUBLE)) {
                                movmag_preznettsco = Globs.DoubleRound(movmag_imponettiva / movmag_quantita, 6);
                            }

                            // The two last-price columns are written only when a net price was
                            // actually computed.
                            if (!movmag_preznettsco.equals(Globs.DEF_DOUBLE)) {
                                //FLAG ULTPREZACQ
                                if (!causmag.getInt("causmag_ultprezacq").equals(0)) {
                                    cols = cols.concat("giacen_ultprezacq,");
                                    // Each flagged column goes through calcola_giacenza_query
                                    // twice. The call with a null column gives the value for a new
                                    // row. The call with the column name gives the update
                                    // expression for an existing row. Prices use 6 decimals;
                                    // quantities and values use 3.
                                    vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezacq"), null, movmag_preznettsco, 6, inverso) + ",");
                                    updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezacq"), "giacen_ultprezacq", movmag_preznettsco, 6, inverso) + ",");
                                }
                                //FLAG ULTPREZVEN
                                if (!causmag.getInt("causmag_ultprezven").equals(0)) {
                                    cols = cols.concat("giacen_ultprezven,");
                                    vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezven"), null, movmag_preznettsco, 6, inverso) + ",");
                                    updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezven"), "giacen_ultprezven", movmag_preznettsco, 6, inverso) + ",");
                                }
                            }

                            //FLAG GIACINIZ
                            if (!causmag.getInt("causmag_giaceiniz").equals(0)) {
                                cols = cols.concat("giacen_giaciniz,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giaceiniz"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giaceiniz"), "giacen_giaciniz", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG GIACATT
                            if (!causmag.getInt("causmag_giacatt").equals(0)) {
                                cols = cols.concat("giacen_giacatt,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacatt"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacatt"), "giacen_giacatt", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG GIACPEZINIZ
                            if (!causmag.getInt("causmag_giacpeziniz").equals(0)) {
                                cols = cols.concat("giacen_giacpeziniz,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpeziniz"), null, movmag_numpezzi, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpeziniz"), "giacen_giacpeziniz", movmag_numpezzi, 3, inverso) + ",");
                            }
                            //FLAG GIACPEZATT
                            if (!causmag.getInt("causmag_giacpezatt").equals(0)) {
                                cols = cols.concat("giacen_giacpezatt,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpezatt"), null, movmag_numpezzi, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpezatt"), "giacen_giacpezatt", movmag_numpezzi, 3, inverso) + ",");
                            }
                            //FLAG COSTOINIZ
                            if (!causmag.getInt("causmag_costoiniz").equals(0)) {
                                cols = cols.concat("giacen_costoiniz,");
                                // Unlike the last-price columns, the initial cost is written even
                                // when no net price could be computed. In that case the default
                                // price is passed.
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_costoiniz"), null, movmag_preznettsco, 6, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_costoiniz"), "giacen_costoiniz", movmag_preznettsco, 6, inverso) + ",");
                            }
                            //FLAG ORDFOR
                            if (qtaordimp != null && !flag_ordfor.equals(0)) {
                                cols = cols.concat("giacen_qtaordfor,");
                                // The order and commitment columns take the evaded quantity
                                // (qtaordimp/pezordimp), not movmag_quantita, and are driven by
                                // the possibly cleared flags.
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, null, qtaordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, "giacen_qtaordfor", qtaordimp, 3, inverso) + ",");
                            }
                            //FLAG IMPCLI
                            if (qtaordimp != null && !flag_impcli.equals(0)) {
                                cols = cols.concat("giacen_qtaimpcli,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, null, qtaordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, "giacen_qtaimpcli", qtaordimp, 3, inverso) + ",");
                            }
                            //FLAG PEZORDFOR
                            if (pezordimp != null && !flag_ordfor.equals(0)) {
                                cols = cols.concat("giacen_pezordfor,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, null, pezordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, "giacen_pezordfor", pezordimp, 3, inverso) + ",");
                            }
                            //FLAG PEZIMPCLI
                            if (pezordimp != null && !flag_impcli.equals(0)) {
                                cols = cols.concat("giacen_pezimpcli,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, null, pezordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, "giacen_pezimpcli", pezordimp, 3, inverso) + ",");
                            }
                            //FLAG QTAACQ
                            if (!causmag.getInt("causmag_qtaacq").equals(0)) {
                                cols = cols.concat("giacen_qtaacq,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaacq"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaacq"), "giacen_qtaacq", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALACQ
                            if (!causmag.getInt("causmag_valacq").equals(0)) {
                                cols = cols.concat("giacen_valacq,");
                                // The value columns take the row's taxable amount unchanged, not a
                                // price multiplied by the quantity.
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valacq"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valacq"), "giacen_valacq", movmag_imponettiva, 3, inverso) + ",");
                            }
                            //FLAG QTAVEN
                            if (!causmag.getInt("causmag_qtaven").equals(0)) {
                                cols = cols.concat("giacen_qtaven,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaven"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaven"), "giacen_qtaven", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALVEN
                            if (!causmag.getInt("causmag_valven").equals(0)) {
                                cols = cols.concat("giacen_valven,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valven"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valven"), "giacen_valven", movmag_imponettiva, 3, inverso) + ",");
                            }
                            //FLAG QTARESIFOR
                            if (!causmag.getInt("causmag_qtaresifor").equals(0)) {
                                cols = cols.concat("giacen_qtaresifor,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaresifor"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaresifor"), "giacen_qtaresifor", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALRESIFOR
                            if (!causmag.getInt("causmag_valresifor").equals(0)) {
                                cols = cols.concat("giacen_valresifor,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valresifor"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valresifor"), "giacen_valresifor", movmag_imponettiva, 3, inverso) + ",");
                            }
                            //FLAG QTARESICLI
                            if (!causmag.getInt("causmag_qtaresicli").equals(0)) {
                                cols = cols.concat("giacen_qtaresicli,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaresicli"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaresicli"), "giacen_qtaresicli", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALRESICLI
                            if (!causmag.getInt("causmag_valresicli").equals(0)) {
                                cols = cols.concat("giacen_valresicli,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valresicli"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valresicli"), "giacen_valresicli", movmag_imponettiva, 3, inverso) + ",");
                            }
                            //FLAG QTAINPROD
                            if (!causmag.getInt("causmag_qtainprod").equals(0)) {
                                cols = cols.concat("giacen_qtainprod,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtainprod"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtainprod"), "giacen_qtainprod", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALINPROD
                            if (!causmag.getInt("causmag_valinprod").equals(0)) {
                                cols = cols.concat("giacen_valinprod,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valinprod"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valinprod"), "giacen_valinprod", movmag_imponettiva, 3, inverso) + ",");
                            }
                            //FLAG QTACALI
                            if (!causmag.getInt("causmag_qtacali").equals(0)) {
                                cols = cols.concat("giacen_qtacali,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtacali"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtacali"), "giacen_qtacali", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALCALI
                            if (!causmag.getInt("causmag_valcali").equals(0)) {
                                cols = cols.concat("giacen_valcali,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valcali"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valcali"), "giacen_valcali", movmag_imponettiva, 3, inverso) + ",");
                            }
                            //FLAG QTAAUMEN
                            if (!causmag.getInt("causmag_qtaaumen").equals(0)) {
                                cols = cols.concat("giacen_qtaaumen,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaaumen"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtaaumen"), "giacen_qtaaumen", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALAUMEN
                            if (!causmag.getInt("causmag_valaumen").equals(0)) {
                                cols = cols.concat("giacen_valaumen,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valaumen"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valaumen"), "giacen_valaumen", movmag_imponettiva, 3, inverso) + ",");
                            }
                            //FLAG QTASCARTI
                            if (!causmag.getInt("causmag_qtascarti").equals(0)) {
                                cols = cols.concat("giacen_qtascarti,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtascarti"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtascarti"), "giacen_qtascarti", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG VALSCARTI
                            if (!causmag.getInt("causmag_valscarti").equals(0)) {
                                cols = cols.concat("giacen_valscarti,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valscarti"), null, movmag_imponettiva, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valscarti"), "giacen_valscarti", movmag_imponettiva, 3, inverso) + ",");
                            }

                            // Every fragment ends with a comma, so exactly one trailing comma is
                            // removed from each list before the SQL is built.
                            if (cols.endsWith(",")) {
                                cols = cols.substring(0, cols.length() - 1);
                            }
                            if (vals.endsWith(",")) {
                                vals = vals.substring(0, vals.length() - 1);
                            }
                            if (updvals.endsWith(",")) {
                                updvals = updvals.substring(0, updvals.length() - 1);
                            }

                            // With no flagged column there is nothing to update, and ON DUPLICATE
                            // KEY UPDATE with an empty list would be invalid SQL. The key columns
                            // alone never produce a statement.
                            if (!Globs.checkNullEmpty(updvals)) {

                                // The INSERT ... SELECT from anapro writes a row only if the
                                // product exists with anapro_giacen = 0. Otherwise the SELECT is
                                // empty and neither insert nor update happens. When the giacen key
                                // already exists, MySQL applies the update list instead.
                                String query = "INSERT INTO " + "giacen" + "(" + cols + ")"
                                        + " SELECT " + vals + " FROM " + "anapro"
                                        + " WHERE " + "anapro_code" + " = " + sqlString(row.getString("movmag_codepro"))
                                        + " AND " + "anapro_giacen" + " = 0"
                                        + " ON DUPLICATE KEY UPDATE " + updvals;
                                // The statement and its vett_batch entry must be added together,
                                // or error positions point to the wrong product.
                                st.addBatch(query);

                                MyHashMap batch = new MyHashMap();
                                batch.put("tabname", "giacen");
                                batch.put("codepro", row.getString("movmag_codepro"));
                                batch.put("numriga", row.getInt("movmag_riga"));
                                vett_batch.add(batch);

                                // JDBC resets the statement's batch after executeBatch, so
                                // vett_batch is cleared to keep the two aligned for the next
                                // chunk.
                                if (vett_batch.size() >= BATCH_LIMIT) {
                                    int[] log = st.executeBatch();
                                    for (int nlog = 0; nlog < log.length; nlog++) {
                                        // Any failed statement rolls back the whole document. If
                                        // the driver returned fewer counts than statements were
                                        // queued, the failing row can't be identified, so only a
                                        // generic message is shown. A BatchUpdateException thrown
                                        // instead falls into the outer SQLException handler, which
                                        // also rolls back.
                                        if (log[nlog] == Statement.EXECUTE_FAILED) {
                                            if (log.length == vett_batch.size()) {
                                                Globs.mexbox(context, "Errore tabella " + vett_batch.get(nlog).getString("tabname"), "Errore salvataggio giacenza del prodotto " + vett_batch.get(nlog).getString("codepro") + " - riga " + vett_batch.get(nlog).getInt("numriga"), JOptionPane.ERROR_MESSAGE);
                                            } else {
                                                Globs.mexbox(context, "Errore", "Errore dimensione vettore batch!", JOptionPane.ERROR_MESSAGE);
                                            }
                                            Database.setRollback(conn);
                                            return false;
                                        }
                                    }
                                    vett_batch.clear();
                                }

                            }

                        }

                        /*
                         * scrivo sulla tabella lotti solo se l'articolo ne ha uno
                         * cosi' evito di ritrovarmi i record misti con
                         * i dati di movmag_numlotto vuoti.
                         */
                        if (!row.getString("movmag_numlotto").isEmpty()) {

                            String cols = Globs.DEF_STRING;
                            String vals = Globs.DEF_STRING;
                            String updvals = Globs.DEF_STRING;

                            cols = cols.concat("gialot_codepro,");
                            vals = vals.concat(sqlString(row.getString("movmag_codepro")) + ",");
                            cols = cols.concat("gialot_codedep,");
                            vals = vals.concat(sqlString(movmag_codedep) + ",");
                            cols = cols.concat("gialot_numlotto,");
                            vals = vals.concat(sqlString(row.getString("movmag_numlotto")) + ",");

                            if (!inverso) {
                                // FLAG ULTDTCAR
                                if (causmag.getInt("causmag_ultdtcar").equals(3)) { // data attuale
                                    cols = cols.concat("gialot_ultdtcar,");
                                    vals = vals.concat("'" + row.getDateDB("movmag_date") + "'" + ",");
                                    updvals = updvals.concat("gialot_ultdtcar = '" + row.getDateDB("movmag_date") + "'" + ",");
                                } else if (causmag.getInt("causmag_ultdtcar").equals(4)) { // nulla
                                    cols = cols.concat("gialot_ultdtcar,");
                                    vals = vals.concat("'" + Globs.DEF_DATE + "'" + ",");
                                    updvals = updvals.concat("gialot_ultdtcar = '" + Globs.DEF_DATE + "'" + ",");
                                }
                                // FLAG ULTDTSCAR
                                if (causmag.getInt("causmag_ultdtscar").equals(3)) { // data attuale
                                    cols = cols.concat("gialot_ultdtscar,");
                                    vals = vals.concat("'" + row.getDateDB("movmag_date") + "'" + ",");
                                    updvals = updvals.concat("gialot_ultdtscar = '" + row.getDateDB("movmag_date") + "'" + ",");
                                } else if (causmag.getInt("causmag_ultdtscar").equals(4)) { // nulla
                                    cols = cols.concat("gialot_ultdtscar,");
                                    vals = vals.concat("'" + Globs.DEF_DATE + "'" + ",");
                                    updvals = updvals.concat("gialot_ultdtscar = '" + Globs.DEF_DATE + "'" + ",");
                                }

                                // SCRIVO DATA SCADENZA
                                cols = cols.concat("gialot_scadenza,");
                                vals = vals.concat("'" + row.getDateDB("movmag_dtscadenza") + "'" + ",");
                                updvals = updvals.concat("gialot_scadenza = '" + row.getDateDB("movmag_dtscadenza") + "'" + ",");
                            }

                            //FLAG GIACINIZ
                            if (!causmag.getInt("causmag_lotqtainiz").equals(0)) {
                                // Lot quantities use their own cause flags
                                // (causmag_lotqtainiz/causmag_lotqtaatt). Piece counts and
                                // order/commitment columns reuse the same flags as giacen.
                                cols = cols.concat("gialot_giaciniz,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtainiz"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtainiz"), "gialot_giaciniz", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG GIACATT
                            if (!causmag.getInt("causmag_lotqtaatt").equals(0)) {
                                cols = cols.concat("gialot_giacatt,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtaatt"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtaatt"), "gialot_giacatt", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG GIACPEZINIZ
                            if (!causmag.getInt("causmag_giacpeziniz").equals(0)) {
                                cols = cols.concat("gialot_giacpeziniz,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpeziniz"), null, movmag_numpezzi, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpeziniz"), "gialot_giacpeziniz", movmag_numpezzi, 3, inverso) + ",");
                            }
                            //FLAG GIACPEZATT
                            if (!causmag.getInt("causmag_giacpezatt").equals(0)) {
                                cols = cols.concat("gialot_giacpezatt,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpezatt"), null, movmag_numpezzi, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giacpezatt"), "gialot_giacpezatt", movmag_numpezzi, 3, inverso) + ",");
                            }
                            //FLAG ORDFOR
                            if (qtaordimp != null && !flag_ordfor.equals(0)) {
                                cols = cols.concat("gialot_qtaordfor,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, null, qtaordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, "gialot_qtaordfor", qtaordimp, 3, inverso) + ",");
                            }
                            //FLAG IMPCLI
                            if (qtaordimp != null && !flag_impcli.equals(0)) {
                                cols = cols.concat("gialot_qtaimpcli,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, null, qtaordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, "gialot_qtaimpcli", qtaordimp, 3, inverso) + ",");
                            }
                            //FLAG PEZORDFOR
                            if (pezordimp != null && !flag_ordfor.equals(0)) {
                                cols = cols.concat("gialot_pezordfor,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, null, pezordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_ordfor, "gialot_pezordfor", pezordimp, 3, inverso) + ",");
                            }
                            //FLAG PEZIMPCLI
                            if (pezordimp != null && !flag_impcli.equals(0)) {
                                cols = cols.concat("gialot_pezimpcli,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, null, pezordimp, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(flag_impcli, "gialot_pezimpcli", pezordimp, 3, inverso) + ",");
                            }
                            //FLAG QTAENTRATA
                            if (!causmag.getInt("causmag_lotqtaatt").equals(0) && causmag.getInt("causmag_typemov").equals(1)) {
                                // Incoming and outgoing lot totals follow the lot current-stock
                                // flag. Only the one matching causmag_typemov (1 or 2) is written;
                                // any other type writes neither.
                                cols = cols.concat("gialot_qtaentrata,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtaatt"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtaatt"), "gialot_qtaentrata", movmag_quantita, 3, inverso) + ",");
                            }
                            //FLAG QTAUSCITA
                            if (!causmag.getInt("causmag_lotqtaatt").equals(0) && causmag.getInt("causmag_typemov").equals(2)) {
                                cols = cols.concat("gialot_qtauscita,");
                                vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtaatt"), null, movmag_quantita, 3, inverso) + ",");
                                updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_lotqtaatt"), "gialot_qtauscita", movmag_quantita, 3, inverso) + ",");
                            }

                            if (cols.endsWith(",")) {
                                cols = cols.substring(0, cols.length() - 1);
                            }
                            if (vals.endsWith(",")) {
                                vals = vals.substring(0, vals.length() - 1);
                            }
                            if (updvals.endsWith(",")) {
                                updvals = updvals.substring(0, updvals.length() - 1);
                            }

                            if (!Globs.checkNullEmpty(updvals)) {

                                String query = "INSERT INTO " + "gialot" + "(" + cols + ")"
                                        + " SELECT " + vals + " FROM " + "anapro"
                                        + " WHERE " + "anapro_code" + " = " + sqlString(row.getString("movmag_codepro"))
                                        + " AND " + "anapro_giacen" + " = 0"
                                        + " ON DUPLICATE KEY UPDATE " + updvals;
                                st.addBatch(query);

                                MyHashMap batch = new MyHashMap();
                                batch.put("tabname", "gialot");
                                batch.put("codepro", row.getString("movmag_codepro"));
                                batch.put("numriga", row.getInt("movmag_riga"));
                                vett_batch.add(batch);

                                if (vett_batch.size() >= BATCH_LIMIT) {
                                    int[] log = st.executeBatch();
                                    for (int nlog = 0; nlog < log.length; nlog++) {
                                        if (log[nlog] == Statement.EXECUTE_FAILED) {
                                            if (log.length == vett_batch.size()) {
                                                Globs.mexbox(context, "Errore tabella " + vett_batch.get(nlog).getString("tabname"), "Errore salvataggio giacenza del prodotto " + vett_batch.get(nlog).getString("codepro") + " - riga " + vett_batch.get(nlog).getInt("numriga"), JOptionPane.ERROR_MESSAGE);
                                            } else {
                                                Globs.mexbox(context, "Errore", "Errore dimensione vettore batch!", JOptionPane.ERROR_MESSAGE);
                                            }
                                            Database.setRollback(conn);
                                            return false;
                                        }
                                    }
                                    vett_batch.clear();
                                }

                            }

                        } // fine if numlotto != vuoto

                    }

                    /********************
                     *  GIACENZA IMBALLAGGIO
                     ********************/

                    Double movmag_vuoticons = row.getDouble("movmag_vuoticons");
                    // Empties consigned and returned, with their unit prices. The unit price for
                    // consigned empties is read from the movmag_impvuoticons column.
                    Double movmag_vuotiresi = row.getDouble("movmag_vuotiresi");
                    Double movmag_prezvuoticons = row.getDouble("movmag_impvuoticons");
                    Double movmag_prezvuotiresi = row.getDouble("movmag_impvuotiresi");
                    // The derived amounts stay at DEF_DOUBLE when a quantity or a price is
                    // missing. The value columns below are then passed that default.
                    Double movmag_impvuoticons = Globs.DEF_DOUBLE;
                    Double movmag_impvuotiresi = Globs.DEF_DOUBLE;

                    // Packaging stock is tracked per customer/supplier. It is skipped for rows
                    // with no packaging code, subject type 2, or no customer/supplier code.
                    if (movmag_codemov.equalsIgnoreCase(causmag.getString("causmag_code"))
                            && !row.getString("movmag_vuoticode").isEmpty()
                            && !movmag_typesogg.equals(2)
                            && !movmag_cliforcode.equals(Globs.DEF_INT)) {

                        String cols = Globs.DEF_STRING;
                        String vals = Globs.DEF_STRING;
                        String updvals = Globs.DEF_STRING;

                        cols = cols.concat("giavuo_codetype,");
                        // Subject type and customer/supplier code are Integers and go into the SQL
                        // unquoted.
                        vals = vals.concat(movmag_typesogg + ",");
                        cols = cols.concat("giavuo_cliforcode,");
                        vals = vals.concat(movmag_cliforcode + ",");
                        cols = cols.concat("giavuo_codepro,");
                        vals = vals.concat(sqlString(row.getString("movmag_vuoticode")) + ",");
                        if (!inverso) {
                            if (!movmag_vuoticons.equals(Globs.DEF_DOUBLE)) {
                                cols = cols.concat("giavuo_ultdtcons,");
                                vals = vals.concat("'" + row.getDateDB("movmag_date") + "'" + ",");
                                // On update, the last consignment date only moves forward. The
                                // CASE keeps the stored date when it is already later, so applying
                                // an older document never moves it back.
                                updvals = updvals.concat("giavuo_ultdtcons = CASE WHEN giavuo_ultdtcons < '" + row.getDateDB("movmag_date") + "' THEN '" + row.getDateDB("movmag_date") + "'" + " ELSE " + "giavuo_ultdtcons" + " END" + ",");
                            }
                            if (!movmag_vuotiresi.equals(Globs.DEF_DOUBLE)) {
                                cols = cols.concat("giavuo_ultdtreso,");
                                vals = vals.concat("'" + row.getDateDB("movmag_date") + "'" + ",");
                                updvals = updvals.concat("giavuo_ultdtreso = CASE WHEN giavuo_ultdtreso < '" + row.getDateDB("movmag_date") + "' THEN '" + row.getDateDB("movmag_date") + "'" + " ELSE " + "giavuo_ultdtreso" + " END" + ",");
                            }
                        }

                        /*
                         *  @ IMPONIBILE DA QUANTITA' X PREZZOUNITARIO */
                        if (!movmag_vuoticons.equals(Globs.DEF_DOUBLE) && !movmag_prezvuoticons.equals(Globs.DEF_DOUBLE)) {
                            // The consigned amount is the unit price times the number of empties,
                            // rounded to 6 decimals. For example, 0.25 × 12 gives 3.000000.
                            movmag_impvuoticons = Globs.DoubleRound(movmag_prezvuoticons * movmag_vuoticons, 6);
                        }

                        /*
                         *  @ IMPONIBILE DA QUANTITA' X PREZZOUNITARIO */
                        if (!movmag_vuotiresi.equals(Globs.DEF_DOUBLE) && !movmag_prezvuotiresi.equals(Globs.DEF_DOUBLE)) {
                            movmag_impvuotiresi = Globs.DoubleRound(movmag_prezvuotiresi * movmag_vuotiresi, 6);
                        }

                        //FLAG GIACINIZ
                        if (!causmag.getInt("causmag_giaceiniz").equals(0)) {
                            cols = cols.concat("giavuo_giaciniz,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giaceiniz"), null, movmag_quantita, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_giaceiniz"), "giavuo_giaciniz", movmag_quantita, 3, inverso) + ",");
                        }
                        //FLAG GIACATT
                        if (!causmag.getInt("causmag_qtavuoticons").equals(0)) {
                            // Current packaging stock moves by the net of consigned minus
                            // returned. For example, 10 consigned and 4 returned gives 6. It is
                            // driven by the consigned-quantity flag, not by causmag_giacatt.
                            Double diff = /* consegnati */ movmag_vuoticons - /* resi */ movmag_vuotiresi;
                            cols = cols.concat("giavuo_giacatt,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtavuoticons"), null, diff, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtavuoticons"), "giavuo_giacatt", diff, 3, inverso) + ",");

                        }
                        //FLAG QTACONS
                        if (!causmag.getInt("causmag_qtavuoticons").equals(0)) {
                            cols = cols.concat("giavuo_qtacons,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtavuoticons"), null, movmag_vuoticons, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtavuoticons"), "giavuo_qtacons", movmag_vuoticons, 3, inverso) + ",");
                        }
                        //FLAG VALCONS
                        if (!causmag.getInt("causmag_valvuoticons").equals(0)) {
                            cols = cols.concat("giavuo_valcons,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valvuoticons"), null, movmag_impvuoticons, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valvuoticons"), "giavuo_valcons", movmag_impvuoticons, 3, inverso) + ",");
                        }
                        //FLAG QTARESO
                        if (!causmag.getInt("causmag_qtavuotiresi").equals(0)) {
                            cols = cols.concat("giavuo_qtareso,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtavuotiresi"), null, movmag_vuotiresi, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_qtavuotiresi"), "giavuo_qtareso", movmag_vuotiresi, 3, inverso) + ",");
                        }
                        //FLAG VALRESO
                        if (!causmag.getInt("causmag_valvuotiresi").equals(0)) {
                            cols = cols.concat("giavuo_valreso,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valvuotiresi"), null, movmag_impvuotiresi, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_valvuotiresi"), "giavuo_valreso", movmag_impvuotiresi, 3, inverso) + ",");
                        }
                        //FLAG ULTPREZACQ
                        if (!causmag.getInt("causmag_ultprezacq").equals(0)) {
                            cols = cols.concat("giavuo_ultprezacq,");
                            // The last prices and the deposit value of packaging all use the
                            // consigned unit price at 3 decimals.
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezacq"), null, movmag_prezvuoticons, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezacq"), "giavuo_ultprezacq", movmag_prezvuoticons, 3, inverso) + ",");
                        }
                        //FLAG ULTPREZVEN
                        if (!causmag.getInt("causmag_ultprezven").equals(0)) {
                            cols = cols.concat("giavuo_ultprezven,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezven"), null, movmag_prezvuoticons, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_ultprezven"), "giavuo_ultprezven", movmag_prezvuoticons, 3, inverso) + ",");
                        }
                        //FLAG CAUZION
                        if (!causmag.getInt("causmag_cauzvuoti").equals(0)) {
                            cols = cols.concat("giavuo_cauzione,");
                            vals = vals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_cauzvuoti"), null, movmag_prezvuoticons, 3, inverso) + ",");
                            updvals = updvals.concat(Gest_Mag.calcola_giacenza_query(causmag.getInt("causmag_cauzvuoti"), "giavuo_cauzione", movmag_prezvuoticons, 3, inverso) + ",");
                        }

                        if (cols.endsWith(",")) {
                            cols = cols.substring(0, cols.length() - 1);
                        }
                        if (vals.endsWith(",")) {
                            vals = vals.substring(0, vals.length() - 1);
                        }
                        if (updvals.endsWith(",")) {
                            updvals = updvals.substring(0, updvals.length() - 1);
                        }

                        if (!Globs.checkNullEmpty(updvals)) {

                            // Here the anapro check is on the packaging code, not on the article
                            // code.
                            String query = "INSERT INTO " + "giavuo" + "(" + cols + ")"
                                    + " SELECT " + vals + " FROM " + "anapro"
                                    + " WHERE " + "anapro_code" + " = " + sqlString(row.getString("movmag_vuoticode"))
                                    + " AND " + "anapro_giacen" + " = 0"
                                    + " ON DUPLICATE KEY UPDATE " + updvals;
                            st.addBatch(query);

                            MyHashMap batch = new MyHashMap();
                            batch.put("tabname", "giavuo");
                            batch.put("codepro", row.getString("movmag_vuoticode"));
                            batch.put("numriga", row.getInt("movmag_riga"));
                            vett_batch.add(batch);

                            if (vett_batch.size() >= BATCH_LIMIT) {
                                int[] log = st.executeBatch();
                                for (int nlog = 0; nlog < log.length; nlog++) {
                                    if (log[nlog] == Statement.EXECUTE_FAILED) {
                                        if (log.length == vett_batch.size()) {
                                            Globs.mexbox(context, "Errore tabella " + vett_batch.get(nlog).getString("tabname"), "Errore salvataggio giacenza del prodotto " + vett_batch.get(nlog).getString("codepro") + " - riga " + vett_batch.get(nlog).getInt("numriga"), JOptionPane.ERROR_MESSAGE);
                                        } else {
                                            Globs.mexbox(context, "Errore", "Errore dimensione vettore batch!", JOptionPane.ERROR_MESSAGE);
                                        }
                                        Database.setRollback(conn);
                                        return false;
                                    }
                                }
                                vett_batch.clear();
                            }

                        }

                    }

                    rs_movmag.next();

                } // fine while records movimenti

                // This flushes what is left below the limit. An empty batch returns an empty array
                // and passes straight through to the commit.
                int[] log = st.executeBatch();
                for (int nlog = 0; nlog < log.length; nlog++) {
                    if (log[nlog] == Statement.EXECUTE_FAILED) {
                        if (log.length == vett_batch.size()) {
                            Globs.mexbox(context, "Errore tabella " + vett_batch.get(nlog).getString("tabname"), "Errore salvataggio giacenza del prodotto " + vett_batch.get(nlog).getString("codepro") + " - riga " + vett_batch.get(nlog).getInt("numriga"), JOptionPane.ERROR_MESSAGE);
                        } else {
                            Globs.mexbox(context, "Errore", "Errore dimensione vettore batch!", JOptionPane.ERROR_MESSAGE);
                        }
                        Database.setRollback(conn);
                        return false;
                    }
                }

                // The commit happens only after every row has been processed and the last flush
                // has succeeded.
                Database.setCommit(conn, true);

            } // fine if rs != null

            /***********************/
            /***** REVISIONE ******/
            /**********************/

            if (Globs.AZICONF.getBoolean("aziconf_abilecommerce") && (deletedoc && inverso || !deletedoc && !inverso)) {

                String where = "";

                where = where.concat(" WHERE movmag_code = " + sqlString(dockeys.getString("tesdoc_code")));
                where = where.concat(" AND " + "movmag_date" + " = '" + dockeys.getDateDB("tesdoc_date") + "'");
                where = where.concat(" AND " + "movmag_num" + " = " + dockeys.getInt("tesdoc_num"));
                where = where.concat(" AND " + "movmag_group" + " = " + sqlString(dockeys.getString("tesdoc_group")));
                where = where.concat(" AND " + "movmag_typesogg" + " = " + dockeys.getInt("tesdoc_typesogg"));
                where = where.concat(" AND " + "movmag_cliforcode" + " = " + dockeys.getInt("tesdoc_cliforcode"));
                where = where.concat(" AND " + "movmag_typemov" + " = " + 0);
                where = where.concat(" AND " + "movmag_codepro" + " <> ''");
                where = where.concat(" AND " + "movmag_codedep" + " <> ''");
                where = where.concat(" AND anapro_ecomm_abil = 1");
                where = where.concat(" AND causmag_giacatt <> 0");
                where = where.concat(" AND ecommacc_test.ecommerceacc_disable = 0");
                where = where.concat(" AND ecommacc_prod.ecommerceacc_codepro IS NOT NULL");
                where = where.concat(" AND ecommcorr_anapro.ecommercecorr_codeest IS NOT NULL");
                where = where.concat(" AND ecommcorr_anapro.ecommercecorr_codealt_2 IS NOT NULL");
                where = where.concat(" AND ecommcorr_anapro.ecommercecorr_codealt_2 <> ''");
                where = where.concat(" AND ecommcorr_depos.ecommercecorr_codeest IS NOT NULL");

                // giacen is joined on the movement's own tag and colour, so the pushed stock is
                // that of the matching variant row. The product mapping is compared with
                // Database.DB_COLLATE_CS, while the deposit mapping uses the column's own
                // collation.
                String query = "SELECT * FROM " + "movmag"
                        + " LEFT JOIN " + "anapro" + " ON  " + "anapro_code" + " = " + "movmag_codepro"
                        + " LEFT JOIN " + "causmag" + " ON  " + "causmag_code" + " = " + "movmag_codemov"
                        + " LEFT JOIN " + "giacen" + " ON  " + "giacen_codepro" + " = " + "movmag_codepro"
                        + " AND " + "giacen_codedep" + " = " + "movmag_codedep"
                        + " AND " + "giacen_codetag" + " = " + "movmag_tabtaglia"
                        + " AND " + "giacen_codecol" + " = " + "movmag_tabcolore"
                        + " LEFT JOIN " + "ecommerceacc" + " AS ecommacc_prod"
                        + " ON " + "ecommacc_prod." + "ecommerceacc_codepro" + " = " + "movmag_codepro"
                        + " LEFT JOIN " + "ecommerceacc" + " AS ecommacc_test"
                        + " ON " + "ecommacc_test." + "ecommerceacc_typeacc" + " = " + "ecommacc_prod." + "ecommerceacc_typeacc"
                        + " AND " + "ecommacc_test." + "ecommerceacc_codeacc" + " = " + "ecommacc_prod." + "ecommerceacc_codeacc"
                        + " AND " + "ecommacc_test." + "ecommerceacc_codepro" + " = " + "movmag_codepro"
                        + " LEFT JOIN " + "ecommercecorr" + " AS ecommcorr_anapro"
                        + " ON " + "ecommcorr_anapro." + "ecommercecorr_typeacc" + " = " + "ecommacc_test." + "ecommerceacc_typeacc"
                        + " AND " + "ecommcorr_anapro." + "ecommercecorr_codeacc" + " = " + "ecommacc_test." + "ecommerceacc_codeacc"
                        + " AND " + "ecommcorr_anapro." + "ecommercecorr_codetab" + " = " + "'" + "anapro" + "'"
                        + " AND " + "ecommcorr_anapro." + "ecommercecorr_codeint" + " COLLATE " + Database.DB_COLLATE_CS + " = " + "movmag_codepro"
                        + " LEFT JOIN " + "ecommercecorr" + " AS ecommcorr_depos"
                        + " ON " + "ecommcorr_depos." + "ecommercecorr_typeacc" + " = " + "ecommacc_test." + "ecommerceacc_typeacc"
                        + " AND " + "ecommcorr_depos." + "ecommercecorr_codeacc" + " = " + "ecommacc_test." + "ecommerceacc_codeacc"
                        + " AND " + "ecommcorr_depos." + "ecommercecorr_codetab" + " = " + "'" + "tabdepos" + "'"
                        + " AND " + "ecommcorr_depos." + "ecommercecorr_codeint" + " = " + "movmag_codedep"
                        + where;

                DatabaseActions tab = new DatabaseActions(context, conn, "movmag", progname, true, false, false);
                ResultSet rs = null;

                MyShopApi myshop_api = null;
                MyHashMap myshop_acc = null;

                try {

                    rs = tab.selectQuery(query);
                    if (rs != null) {

                        while (!rs.isAfterLast()) {

                            /*
                             ***** MYSHOP
                             */

                            if (rs.getInt("ecommacc_prod." + "ecommerceacc_typeacc") == 0) {

                                // The account record and API client are reused while consecutive
                                // rows share the account code, ignoring case. The query has no
                                // ORDER BY, so rows from alternating accounts rebuild the client
                                // each time.
                                if (myshop_acc == null || !myshop_acc.getString("ecommerceacc_codeacc").equalsIgnoreCase(rs.getString("ecommacc_prod." + "ecommerceacc_codeacc"))) {
                                    myshop_acc = DatabaseActions.getMyHashMapFromRS(Myshopacc.findrecord(conn, rs.getString("ecommacc_prod." + "ecommerceacc_codeacc")));
                                    myshop_api = new MyShopApi(myshop_acc);
                                }

                                MyHashMap params = new MyHashMap();
                                params.put("id_varcomb", rs.getString("ecommcorr_anapro." + "ecommercecorr_codealt_2"));
                                params.put("depotId", rs.getString("ecommcorr_depos." + "ecommercecorr_codeest"));
                                // The stock sent is current stock minus the quantity committed to
                                // customers, rounded to 2 decimals. For example, 12.000 − 3.500
                                // gives 8.50.
                                params.put("stock", Globs.DoubleRound(rs.getDouble("giacen_giacatt") - rs.getDouble("giacen_qtaimpcli"), 2));
                                boolean ret_stock = myshop_api.SetProductStockRevision(params);
                                // A rejected update is reported and the loop goes on with the next
                                // row. The method's result is not affected.
                                if (!ret_stock) {
                                    String errmex = "Errore aggiornamento giacenza su MyShop!\n\n"
                                            + "Account: " + rs.getString("ecommacc_prod." + "ecommerceacc_codeacc") + "\n"
                                            + "Articolo: " + rs.getString("anapro_code") + "\n"
                                            + "Deposito: " + rs.getString("giacen_codedep");
                                    Globs.gest_errore(context, errmex, true, true);
                                }

                            }

                            rs.next();
                        }

                        rs.close();

                    }

                } catch (SQLException ex) {
                    // Errors here are only reported. The stock is already committed, so there is
                    // no rollback and ret keeps its value.
                    Globs.gest_errore(context, ex, true, true);
                } catch (Exception ex) {
                    Globs.gest_errore(context, ex, true, true);
                }

            }

        } catch (SQLException ex) {
            // Any SQLException from reading, batching or committing undoes all pending stock
            // writes for the document.
            Globs.gest_errore(context, ex, true, true);
            Database.setRollback(conn);
            ret = false;
        } finally {
            try {
                // This runs on every exit, including the early returns after a failed batch.
                if (rs_movmag != null) {
                    rs_movmag.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return ret;

    }

    /**
     * Builds a quoted SQL literal. Backslashes are doubled because MySQL treats them as escapes by
     * default, and single quotes are doubled. For example, a\b'c becomes 'a\\b''c'. String.valueOf
     * turns a null into the text null, so a null argument becomes the literal 'null', not SQL
     * NULL.
     */
    private static String sqlString(String value) {
        String text = String.valueOf(value);
        return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
    }

}
