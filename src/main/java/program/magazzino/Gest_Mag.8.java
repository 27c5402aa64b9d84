package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.promozioni.Gest_Promo;
import program.vari.Main;

/**
 * Static helpers over the movmag table: totals of quantities already fulfilled against orders, and
 * removal of a document's warehouse movements.
 */
public class Gest_Mag {
    /**
     * ritorna il totale evaso di un documento partendo da tutte le righe dello stesso,
     * i relativi ordini e da tutti i movimenti legati ai suddetti ordini
     *
     * Quando è evasione totale ritorna il totale residuo dell'ordine (pari al conteggio di tutti i movimenti
     * di evasione successivi all'ordine stesso).
     * Quando siamo invece in evasione parziale si dovrà ritornare il totale del condizionamento.
     *
     * Se la qta residua si annulla (qta residua pari a zero) e stiamo cercando di togliere l'evasione totale
     * di un DDT di evasione o di una parte di una evasione parziale, devo ritornare la quantita evasa + quella di ripristino (fantasma).
     * (es. caso di un riposrtino che riporta lo stato a zero, devo ritornare la quantita evasa + quella di ripristino).
     *
     * @param conn
     * @param context
     * @param progname
     * @param pardoc - parametri documento letti dalla gest_doc().getParTipoDoc()
     * @param code - code del documento
     * @param date - date del documento
     * @param num - numero del documento
     * @param group - arttipo del documento
     * @param riga - riga articolo del documento che si sta cancellando
     * @param inverso - settare a TRUE se sto cancellando qta da una evasione parziale (trasforma il DDT parziale in qta ordinata).
     * @param ripristino - se settato a TRUE significa che sto cercando di ripristinare la quantita di un DDT di evasione parziale
     * @return
     */
    public static MyHashMap getEvasOrd(Connection conn, java.awt.Component context, String progname, MyHashMap pardoc, String code, String date, Integer num, String group,
                                       Integer clifortype, Integer cliforcode, Integer riga, boolean inverso, boolean ripristino) {
        // Sums, over the document rows linked to an order (status above 1), the quantity, pieces
        // and amounts to restore. Each row's share depends on whether its order line has a status
        // 3 movement and on inverso and ripristino.
        String queryevas;
        String queryord;
        // totale evaso
        MyHashMap totevaso = null;
        ResultSet movmag = null;
        ResultSet rs_order = null;
        ResultSet rs_evasi = null;
        DatabaseActions tab = new DatabaseActions(context, conn,"movmag",null,true,false,false);
        tab.where.put("movmag_code",code);
        tab.where.put("movmag_date", date);
        tab.where.put("movmag_num",num);
        tab.where.put("movmag_group",group);
        tab.where.put("movmag_typesogg",clifortype);
        tab.where.put("movmag_cliforcode",cliforcode);
        // With riga null, every row of the document is examined and the totals add up all of them.
        if (riga != null) {
            tab.where.put("movmag_riga",riga);
        }
        movmag = tab.select();
        if (movmag != null) {
            try {
                // The loop reads the current row before calling next(), so the cursor from
                // select() must already be on a row.
                while (!movmag.isAfterLast()) {
                    // analizzo ogni singola riga dell'evaso prelevando il suo riferimento del rigaordine
                    if (movmag.getInt("movmag_statusorder") == 0 || movmag.getInt("movmag_statusorder") == 1)
                    // le righe con stato 0 o 1 non sono legate a un'evasione e vengono saltate
                    {
                        // The cursor must advance before continue, otherwise the loop would read
                        // the same row forever.
                        movmag.next();
                        continue;
                    }
                    // alla prima riga valida creo la mappa che conterra' il totale evaso
                    if (totevaso == null) {
                        // The map stays null, and null is returned, when the select found nothing
                        // or every row had status 0 or 1.
                        totevaso = new MyHashMap();
                    }
                    // estraggo tutti i dati di riga dell'ordine (qta ordinata, prezzi e pezzi)
                    queryord = " SELECT "
                            + "movmag_quantita"
                            + "," + "movmag_numpezzi"
                            + "," + "movmag_impolordiva"
                            + "," + "movmag_imponettiva"
                            + " FROM " +"movmag"
                            + " WHERE " + "movmag_code" + " = ?"
                            + " AND " + "movmag_date" + " = ?"
                            + " AND " + "movmag_num" + " = ?"
                            + " AND " + "movmag_group" + " = ?"
                            + " AND " + "movmag_riga" + " = ?"
                            + " AND " + "movmag_typesogg" + " = ?"
                            + " AND " + "movmag_cliforcode" + " = ?";
                    // dati dall'ordine relativo all'articolo preso in esame nella fase superiore esterna
                    MyHashMap tmp = new MyHashMap();
                    tmp.put("qta_order", Globs.DEF_DOUBLE);
                    tmp.put("pez_order", Globs.DEF_DOUBLE);
                    tmp.put("imn_order", Globs.DEF_DOUBLE);
                    tmp.put("iml_order", Globs.DEF_DOUBLE);
                    // --------------------------------------------------------------------------------------------------------------//
                    // ---  DATI ORDINE  ----------------------------------------------------------------------------------------//
                    // --------------------------------------------------------------------------------------------------------------//
                    rs_order = selectRows(conn, queryord,
                            movmag.getString("movmag_codedocorder"),
                            movmag.getString("movmag_dtdocorder"),
                            movmag.getInt("movmag_numdocorder"),
                            movmag.getString("movmag_groupdocorder"),
                            movmag.getInt("movmag_rigadocorder"),
                            movmag.getInt("movmag_typesogg"),
                            movmag.getInt("movmag_cliforcode"));
                    // selectRows returns the cursor already on the first row, so values are read
                    // without next(). If no order row is found, the order fields keep the default.
                    if (rs_order != null) {
                        // dati dall'ordine relativo all'articolo preso in esame nella fase superiore esterna
                        tmp.put("qta_order", rs_order.getDouble("movmag_quantita"));
                        tmp.put("pez_order", rs_order.getDouble("movmag_numpezzi"));
                        tmp.put("imn_order", rs_order.getDouble("movmag_imponettiva"));
                        tmp.put("iml_order", rs_order.getDouble("movmag_impolordiva"));
                        rs_order.close();
                    }
                    // --------------------------------------------------------------------------------------------------------------//
                    // -------------------------------------------------------------------------------------------------//
                    // --- estraggo tutti gli articoli img relativi all'ordine ---------------------------------------//
                    // ------------------------------------------------------------------------------------------//
                    String dtnow = movmag.getString("movmag_dtdocorder");
                    // FORCE INDEX is MySQL/MariaDB syntax, so this query runs only on such a
                    // backend and fails if the movmag_riforder index does not exist. It finds
                    // movements of the same subject tied to the same order line, dated on or after
                    // the order date, with status above 1.
                    queryevas = "SELECT * FROM " + "movmag"
                            + " FORCE INDEX (movmag_riforder)"
                            + " WHERE " + "movmag_date" + " >= ?"   // movmag_date
                            + " AND " + "movmag_typesogg" + " = ?"
                            + " AND " + "movmag_cliforcode" + " = ?"
                            + " AND " + "movmag_codedocorder" + " = ?"
                            + " AND " + "movmag_dtdocorder" + " = ?"
                            + " AND " + "movmag_numdocorder" + " = ?"
                            + " AND " + "movmag_groupdocorder" + " = ?"
                            + " AND " + "movmag_rigadocorder" + " = ?"
                            + " AND " + "movmag_statusorder" + " > " + "1";
                    // contiene i dati totali di evaso: qta, pezzi, importi e i dati singoli di carico
                    // e scarico per ricostruire il totale evaso finale e quello ancora da evadere
                    // relativo al movimento preso in esame nella fase esterna
                    tmp.put("qta_conti", Globs.DEF_DOUBLE);
                    tmp.put("pez_conti", Globs.DEF_DOUBLE);
                    tmp.put("imn_conti", Globs.DEF_DOUBLE);
                    tmp.put("iml_conti", Globs.DEF_DOUBLE);
                    // questi valori salvano il totale di scarico
                    tmp.put("qta_saldo", Globs.DEF_DOUBLE);
                    tmp.put("pez_saldo", Globs.DEF_DOUBLE);
                    tmp.put("imn_saldo", Globs.DEF_DOUBLE);
                    tmp.put("iml_saldo", Globs.DEF_DOUBLE);
                    // questi valori saranno usati alla fine del while per aggiornare i valori totali
                    // dell'evaso complessivo (se l'evaso e' parziale) oppure il valore totale evaso per
                    // quella registrazione (se l'evaso e' totale e quindi il magazzino "scarica i saldi")
                    tmp.put("qta_final", Globs.DEF_DOUBLE);
                    tmp.put("pez_final", Globs.DEF_DOUBLE);
                    tmp.put("imn_final", Globs.DEF_DOUBLE);
                    tmp.put("iml_final", Globs.DEF_DOUBLE);
                    // tengo solo traccia delle quantita imponibili dei singoli carichi e scarichi,
                    // servira' eventualmente al ritorno del while per storni e ripristini parziali
                    tmp.put("qta_curcon", Globs.DEF_DOUBLE);
                    tmp.put("pez_curcon", Globs.DEF_DOUBLE);
                    tmp.put("imn_curcon", Globs.DEF_DOUBLE);
                    tmp.put("iml_curcon", Globs.DEF_DOUBLE);
                    // saldi all'interno del ciclo..
                    tmp.put("qta_cursal", Globs.DEF_DOUBLE);
                    tmp.put("pez_cursal", Globs.DEF_DOUBLE);
                    tmp.put("imn_cursal", Globs.DEF_DOUBLE);
                    tmp.put("iml_cursal", Globs.DEF_DOUBLE);
                    // flag per segnalare, una volta uscito dal ciclo dei movimenti di magazzino, se c'è stato
                    // un consumo per scarico saldi (evaso totale) all'interno del ciclo
                    boolean check_saldo = false;
                    rs_evasi = selectRows(conn, queryevas,
                            dtnow,
                            movmag.getInt("movmag_typesogg"),
                            movmag.getInt("movmag_cliforcode"),
                            movmag.getString("movmag_codedocorder"),
                            movmag.getString("movmag_dtdocorder"),
                            movmag.getInt("movmag_numdocorder"),
                            movmag.getString("movmag_groupdocorder"),
                            movmag.getInt("movmag_rigadocorder"));
                    if (rs_evasi != null) {
                        // il ciclo sotto cerca tra i movimenti legati alla riga d'ordine
                        // un eventuale scarico saldi (evasione totale)
                        rs_evasi.first();
                        while (!rs_evasi.isAfterLast()) {
                            // se e' scarico saldi dopo l'evaso totale devo impostare il saldo al
                            // totale ordine. Questo caso viene verificato con
                            // un valore boolean "check_saldo" che successivamente, a fine operazione
                            // dispone di tutti gli elementi per fare il return
                            if (rs_evasi.getInt("movmag_statusorder") == 3) {
                                check_saldo = true;
                                // se l'evaso e' totale devo azzerare il saldo e ridare i valori del saldo
                                // stesso prima dell'evasione totale
                                tmp.put("qta_saldo", tmp.getDouble("qta_order"));
                                tmp.put("pez_saldo", tmp.getDouble("pez_order"));
                                tmp.put("imn_saldo", tmp.getDouble("imn_order"));
                                tmp.put("iml_saldo", tmp.getDouble("iml_order"));
                                // se trovo il saldo non ha senso continuare l'analisi dei valori
                                // cerco subito di sapere cosa e' stato scaricato dopo l'ultimo evaso
                                break;
                            }
                            rs_evasi.next();
                        }
                        // torno all'inizio del ciclo dei movimenti magazzino per cercare i valori saldo
                        // o carico contatore all'interno del ciclo
                        rs_evasi.first();
                        while (!rs_evasi.isAfterLast()) {
                            // accodo i valori delle evasioni parziali per avere il totale evaso
                            if (rs_evasi.getInt("movmag_statusorder") == 2) {
                                tmp.put("qta_conti", tmp.getDouble("qta_conti") + rs_evasi.getDouble("movmag_quantita"));
                                tmp.put("pez_conti", tmp.getDouble("pez_conti") + rs_evasi.getDouble("movmag_numpezzi"));
                                tmp.put("imn_conti", tmp.getDouble("imn_conti") + rs_evasi.getDouble("movmag_imponettiva"));
                                tmp.put("iml_conti", tmp.getDouble("iml_conti") + rs_evasi.getDouble("movmag_impolordiva"));
                            }
                            // --------------------------------------------------------------------------------------//
                            // - rintraccio la quantita o il carico del movimento preso in esame nel for esterno ---//
                            // --------------------------------------------------------------------------------------//
                            if (rs_evasi.getString("movmag_code")
                                    .equalsIgnoreCase(movmag.getString("movmag_code"))
                                    && rs_evasi.getString("movmag_date")
                                    .equalsIgnoreCase(movmag.getString("movmag_date"))
                                    && rs_evasi.getInt("movmag_num") == movmag.getInt("movmag_num")
                                    && rs_evasi.getString("movmag_group")
                                    .equalsIgnoreCase(movmag.getString("movmag_group"))
                                    && rs_evasi.getInt("movmag_riga")
                                    == movmag.getInt("movmag_riga")
                                    && rs_evasi.getInt("movmag_statusorder") == 2) {
                                // devo imbarcare il valore per sottrarlo più tardi
                                // al valore evaso totale se sono in annullamento di
                                // una evasione parziale
                                tmp.put("qta_curcon", rs_evasi.getDouble("movmag_quantita"));
                                tmp.put("pez_curcon", rs_evasi.getDouble("movmag_numpezzi"));
                                tmp.put("imn_curcon", rs_evasi.getDouble("movmag_imponettiva"));
                                tmp.put("iml_curcon", rs_evasi.getDouble("movmag_impolordiva"));
                            }
                            // -------------------------------------------------------------------------------------------------//
                            // - rintraccio la quantita o il saldo del movimento preso in esame nel for esterno ---------------//
                            // -------------------------------------------------------------------------------------------------//
                            if (rs_evasi.getString("movmag_code")
                                    .equalsIgnoreCase(movmag.getString("movmag_code"))
                                    && rs_evasi.getString("movmag_date")
                                    .equalsIgnoreCase(movmag.getString("movmag_date"))
                                    && rs_evasi.getInt("movmag_num") == movmag.getInt("movmag_num")
                                    && rs_evasi.getString("movmag_group")
                                    .equalsIgnoreCase(movmag.getString("movmag_group"))
                                    && rs_evasi.getInt("movmag_riga")
                                    == movmag.getInt("movmag_riga")
                                    && rs_evasi.getInt("movmag_statusorder") == 3) {
                                // devo imbarcare il valore per sottrarlo più tardi
                                // al valore evaso totale se sono in annullamento di
                                // una evasione parziale
                                tmp.put("qta_cursal", rs_evasi.getDouble("movmag_quantita"));
                                tmp.put("pez_cursal", rs_evasi.getDouble("movmag_numpezzi"));
                                tmp.put("imn_cursal", rs_evasi.getDouble("movmag_imponettiva"));
                                tmp.put("iml_cursal", rs_evasi.getDouble("movmag_impolordiva"));
                            }
                            rs_evasi.next();
                        }
                        // fine ciclo in cui scandaglio i movimenti a contatore tenendo traccia
                        // dei carichi/scarichi per capire il totale evaso o da evadere
                        // posso quindi chiudere il gruppo di evasi in cui sono finito
                        // (quelli per lo stessi documento relativi alla riga attuale del
                        // ciclo in cui io ho aperto il primo ciclo)
                        rs_evasi.close();
                    } // end if (rs_evasi != null)
                    // --------------------------------------------------------------------------------------------------------------//
                    // ---  CHIUDO CICLO SUGLI EVASI E METTO FINALMENTE I VALORI PER RIPRISTINARE IL TUTTO  --------------------------//
                    // --------------------------------------------------------------------------------------------------------------//
                    if (check_saldo) // se impostato a true significa che c'e' o c'e' stato un evaso totale
                    {
                        // These branches run only when the order line has a status 3 movement. If
                        // curcon still equals the default, no status 2 row of this document row
                        // was found, and control falls to the subtraction branch. A status 2 row
                        // whose quantity happens to equal the default is handled the same way.
                        if (!tmp.getDouble("qta_curcon").equals(Globs.DEF_DOUBLE) && inverso) {
                            // il saldo ovviamente e' totale (l'ordine) e le qta dei vari double in
                            // ballo (contatore e saldi) sono abolite (qta residua totale)
                            tmp.put("qta_final", Globs.DEF_DOUBLE);
                            tmp.put("pez_final", Globs.DEF_DOUBLE);
                            tmp.put("imn_final", Globs.DEF_DOUBLE);
                            tmp.put("iml_final", Globs.DEF_DOUBLE);
                        } else if (!tmp.getDouble("qta_curcon").equals(Globs.DEF_DOUBLE) && !inverso && ripristino) {
                            // Without inverso but with ripristino, only this row's partial
                            // quantity is returned and its status 3 value is ignored.
                            tmp.put("qta_final", tmp.getDouble("qta_curcon"));
                            tmp.put("pez_final", tmp.getDouble("pez_curcon"));
                            tmp.put("imn_final", tmp.getDouble("imn_curcon"));
                            tmp.put("iml_final", tmp.getDouble("iml_curcon"));
                        } else {
                            // quantitaevasa = (saldo) - (caricoparziale)
                            tmp.put("qta_final", tmp.getDouble("qta_cursal") - tmp.getDouble("qta_curcon"));
                            tmp.put("pez_final", tmp.getDouble("pez_cursal") - tmp.getDouble("pez_curcon"));
                            tmp.put("imn_final", tmp.getDouble("imn_cursal") - tmp.getDouble("imn_curcon"));
                            tmp.put("iml_final", tmp.getDouble("iml_cursal") - tmp.getDouble("iml_curcon"));
                        }
                    } else {
                        // metto tutto relativo al carico ed alla riga preso in esame
                        // nel for esterno, dato che sono nell'evaso parziale
                        tmp.put("qta_final", tmp.getDouble("qta_curcon"));
                        tmp.put("pez_final", tmp.getDouble("pez_curcon"));
                        tmp.put("imn_final", tmp.getDouble("imn_curcon"));
                        tmp.put("iml_final", tmp.getDouble("iml_curcon"));
                    }
                    // -------------------------------------------------------------------------------------------------------------//
                    totevaso.put("movmag_quantita",totevaso.getDouble("movmag_quantita") + tmp.getDouble("qta_final"));
                    totevaso.put("movmag_numpezzi",totevaso.getDouble("movmag_numpezzi") + tmp.getDouble("pez_final"));
                    // Amounts are totalled only when pardoc is given and pardoc_espord is not 0.
                    // Otherwise both amount keys are set to null on every row, while quantity and
                    // pieces are always summed. Rounding to Main.gv.decconto happens after each
                    // addition, so the total is a running rounded sum rather than one rounding at
                    // the end.
                    if (pardoc != null && !pardoc.getInt("pardoc_espord").equals(0)) {
                        totevaso.put("movmag_imponettiva",Globs.DoubleRound(totevaso.getDouble("movmag_imponettiva") + tmp.getDouble("imn_final"), Main.gv.decconto));
                        totevaso.put("movmag_impolordiva",Globs.DoubleRound(totevaso.getDouble("movmag_impolordiva") + tmp.getDouble("iml_final"), Main.gv.decconto));
                    } else {
                        totevaso.put("movmag_imponettiva", null);
                        totevaso.put("movmag_impolordiva", null);
                    }
                    movmag.next();
                }

            } catch (SQLException e) {
                // After a SQL error the message is shown and the method still returns whatever
                // totevaso had collected, so the result may cover only part of the rows.
                Globs.gest_errore(context, e, true, false);
            } finally {
                try {if (movmag != null) movmag.close();} catch (SQLException e) {e.printStackTrace();}
            }
        }
        // questo return puo tornare null quando l'articolo non evaso
        // oppure puo tornare per valori positivi oppure negativi che rappresentano
        // rispettivamente evaso totale dell'ordine o evasione parziale o sforamento d'ordine
        return totevaso;
    }

    private static ResultSet selectRows(Connection conn, String sql, Object... params) throws SQLException {
        // Scroll-insensitive and read-only, so callers can call first() again and walk the rows a
        // second time.
        PreparedStatement ps = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        for (int i = 0; i < params.length; i++) {
            // Null and String values go through setString. A null bound in "= ?" never matches in
            // SQL, so the query then finds no rows. JDBC parameter indexes start at 1.
            if (params[i] == null || params[i] instanceof String) {
                ps.setString(i + 1, (String) params[i]);
            } else {
                ps.setObject(i + 1, params[i]);
            }
        }
        ResultSet rs = ps.executeQuery();
        // An empty result closes both objects and returns null, so callers test for null, not for
        // an empty set. A non-null result is already on its first row.
        if (!rs.first()) {
            rs.close();
            ps.close();
            return null;
        }
        // Closing the returned ResultSet also closes the statement, and that close is the caller's
        // job.
        ps.closeOnCompletion();
        return rs;
    }

    /**
     * Cancella i movimenti di magazzino legati ad un documento
     * @param conn
     * @param cont
     * @param progname
     * @param keys -> MyHashMap con le chiavi documento
     * @param deletedoc
     * @return
     */
    public static boolean annulla_magazzino(Connection conn, Component cont, String progname, MyHashMap keys, boolean deletedoc) {
        // Returns false without touching the database when the keys are missing or the document
        // code is empty.
        if (keys == null || keys.isEmpty()) {
            Globs.mexbox(cont,"Errore", "Chiavi documento non valide, impossibile cancellare i movimenti di magazzino!", 0);
            return false;
        }
        
        if (keys.getString("movmag_code").isEmpty()) {
            Globs.mexbox(cont,"Errore", "Codice documento non valido, impossibile cancellare i movimenti di magazzino!", 0);
            return false;
        }
        
        //verifico e cancello i movimenti di magazzino associati al documento
        DatabaseActions tab_movmag = new DatabaseActions(cont,conn,"movmag",progname,true,deletedoc,false);
        // The where map is replaced so that only the six document keys filter the delete. No riga
        // is given, so every row of the document is removed.
        tab_movmag.where = new MyHashMap();
        tab_movmag.where.put("movmag_code",keys.getString("movmag_code"));
        tab_movmag.where.put("movmag_date",keys.getDateDB("movmag_date"));
        tab_movmag.where.put("movmag_num",keys.getInt("movmag_num"));
        tab_movmag.where.put("movmag_group",keys.getString("movmag_group"));
        tab_movmag.where.put("movmag_typesogg",keys.getInt("movmag_typesogg"));
        tab_movmag.where.put("movmag_cliforcode",keys.getInt("movmag_cliforcode"));
        // A failed delete returns before the fel links and promotions are reset.
        if (!tab_movmag.delete()) {
            Globs.mexbox(cont,"Errore","Errore cancellazione movimenti di magazzino!",0);
            return false;
        }
        //azzero eventuali associazioni tra fel e i relativi movimenti di magazzino
        annulla_felmovmag(conn, cont, progname, keys.getString("movmag_code"),keys.getDateDB("movmag_date"),keys.getInt("movmag_num"),keys.getString("movmag_group"),
                keys.getInt("movmag_typesogg"), keys.getInt("movmag_cliforcode"));
        
        //se presente annullo promozioni
        if (Globs.AZICONF != null && Globs.AZICONF.getBoolean("aziconf_abilpromozioni")) {
            Gest_Promo.annulla_cardmov(conn, cont, progname, null,null,keys.getString("movmag_code"), keys.getDateDB("movmag_date"), keys.getInt("movmag_num"), keys.getString("movmag_group"));            
        }
        
        // The results of annulla_felmovmag and annulla_cardmov are not checked. True is returned
        // as soon as the delete has succeeded.
        return true;
    }
}
