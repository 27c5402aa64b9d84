package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JOptionPane;
import program.db.Database;
import program.db.DatabaseActions;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.macellazione.GlobsMac;
import program.vari.Main;

/**
 * Writes a document's rows to movmag. The caller fills the public fields before calling
 * scrivi_magazzino.
 */
public class Gest_Mag {
    private Gest_Lancio gl = null;
    /**
     * Document rows to write. They are updated in place with the key fields of the movement they
     * produced.
     */
    public ArrayList<MyHashMap> vett_movmag = null;
    public MyHashMap pardoc = null;
    /**
     * The causale of the first pass. It supplies movmag_codemov and the default deposit.
     */
    public MyHashMap causmag = null;
    public MyHashMap causmag_agg=null;  // causale aggiuntiva
    // QUESTO METODO SCRIVE IL MAGAZZINO COME RIGHE
    public boolean scrivi_magazzino(
    		Connection conn,
    		Component context,
    		String progname,
    		MyHashMap tesdoc,
    		boolean check_zeroprez,
    		boolean scrivi_giac) { // se false scrive solo
        // il magazzino e non la giacenza
        boolean ret = true;
        boolean check_time = false ;
        if(check_time) System.out.println("scrivi_magazzino INIZIO = " + Globs.logdf.format(new Date()));
        // Returns false without writing anything when the header is missing. The code and date are
        // required, and the number may be DEF_INT only if a group is given.
        if (tesdoc == null || tesdoc.isEmpty())
            return false;
        if (Globs.checkNullEmpty(tesdoc.getString("tesdoc_code"))
                || Globs.checkNullEmptyDate(tesdoc.getDateDB("tesdoc_date"))
                || (tesdoc.getInt("tesdoc_num").equals(Globs.DEF_INT) && Globs
                .checkNullEmpty(tesdoc.getString("tesdoc_group")))
        ) {
            return false;
        }
        // utilizzo il codice vecchio solo se esiste e se <> DEF_INT
        Integer cliforcode = tesdoc.getInt("tesdoc_cliforcode");
        // The old client code is used only when the key exists and holds a value other than
        // DEF_INT.
        if (tesdoc.containsKey("tesdoc_cliforcode_old")
                && !tesdoc.getInt("tesdoc_cliforcode_old").equals(Globs.DEF_INT))
            cliforcode = tesdoc.getInt("tesdoc_cliforcode_old");
        // aggiorno la giacenza solo se previsto e necessario
        if(check_time) System.out.println("scrivi_magazzino passo 1 = " + Globs.logdf.format(new Date()));
        if (scrivi_giac) {
            // Runs before the existing movements are deleted, with true as the last argument. The
            // call at the end of the method passes false. A failure here stops the method before
            // anything is deleted.
            if (!scrivi_giacenza(conn, context, progname, tesdoc, false, true))
                return false;
        }
        if(check_time) System.out.println("scrivi_magazzino passo 2 = " + Globs.logdf.format(new Date()));
        // cancello eventuale movmag in essere
        MyHashMap keys = new MyHashMap();
        keys.put("movmag_code", tesdoc.getString("tesdoc_code"));
        keys.put("movmag_date", tesdoc.getDateDB("tesdoc_date"));
        keys.put("movmag_num", tesdoc.getInt("tesdoc_num"));
        keys.put("movmag_group", tesdoc.getString("tesdoc_group"));
        keys.put("movmag_typesogg", tesdoc.getInt("tesdoc_typesogg"));
        // Deletion uses the old client code when there is one, while the new rows are written with
        // the current tesdoc_cliforcode, so a document whose client changed loses its old
        // movements and gets new ones under the new client.
        keys.put("movmag_cliforcode", cliforcode);
        if (!annulla_magazzino(conn, context, progname, keys, false))
            return false;
        if(check_time) System.out.println("scrivi_magazzino passo 3 = " + Globs.logdf.format(new Date()));
        DatabaseActions tab_movmag = null;
        DatabaseActions tab_ultprezdoc = null;
        try {
            // Autocommit is off so that all movement rows and last prices are committed or rolled
            // back as one unit. The finally block turns it back on for every exit path, including
            // the return after a failed batch.
            conn.setAutoCommit(false);
            // Two passes over the same rows. The second pass writes every row again under the
            // additional causale and its deposit. The rows keep the same movmag_riga, and
            // movmag_codemov is part of the where keys, so the two sets of rows do not collide.
            for(int countcausmag=0;countcausmag < 2 ; countcausmag++) {
                // la seconda passata avviene solo se è presente la causale aggiuntiva
                if(countcausmag==1 && causmag_agg==null) break ;
                for (int count = 0; count < vett_movmag.size(); count++) {
                    MyHashMap row = vett_movmag.get(count);
                    if (tab_movmag == null) {
                        // Created on first use and reused for every row of both passes. With an
                        // empty vett_movmag it stays null, nothing is executed and an empty
                        // transaction is committed. vett_movmag must be set before the call; if it
                        // is null, the loop throws and the catch returns false.
                        tab_movmag = new DatabaseActions(context, conn, "movmag", progname, true, scrivi_giac,false);
                    }
                    if(countcausmag==1) {
                        tab_movmag.values.put("movmag_codemov", causmag_agg.getString("causmag_code"));
                    } else {
                        tab_movmag.values.put("movmag_codemov", causmag.getString("causmag_code"));
                    }
                    tab_movmag.values.put("movmag_code", tesdoc.getString("tesdoc_code"));
                    tab_movmag.values.put("movmag_date", tesdoc.getDateDB("tesdoc_date"));
                    tab_movmag.values.put("movmag_num", tesdoc.getInt("tesdoc_num"));
                    tab_movmag.values.put("movmag_group", tesdoc.getString("tesdoc_group"));
                    tab_movmag.values.put("movmag_riga", count + 1);
                    tab_movmag.values.put("movmag_typesogg", tesdoc.getInt("tesdoc_typesogg"));
                    tab_movmag.values.put("movmag_cliforcode", tesdoc.getInt("tesdoc_cliforcode"));
                    // The key fields are copied back into vett_movmag so later steps such as
                    // scrivi_rifevas see them. After a second pass the rows carry the additional
                    // causale code in movmag_codemov.
                    row.put("movmag_codemov", tab_movmag.values.getString("movmag_codemov"));
                    row.put("movmag_code", tab_movmag.values.getString("movmag_code"));
                    row.put("movmag_date", tab_movmag.values.getDateDB("movmag_date"));
                    row.put("movmag_num", tab_movmag.values.getInt("movmag_num"));
                    row.put("movmag_group", tab_movmag.values.getString("movmag_group"));
                    row.put("movmag_riga", tab_movmag.values.getInt("movmag_riga"));
                    row.put("movmag_typesogg", tab_movmag.values.getInt("movmag_typesogg"));
                    row.put("movmag_cliforcode", tab_movmag.values.getInt("movmag_cliforcode"));
                    vett_movmag.set(count, row);
                    tab_movmag.values.put("movmag_typemov", row.getInt("movmag_typemov"));
                    tab_movmag.values.put("movmag_codepro", row.getString("movmag_codepro"));
                    tab_movmag.values.put("movmag_descpro", row.getString("movmag_descpro"));
                    if(countcausmag==1) {
                        tab_movmag.values.put("movmag_codedep", causmag_agg.getString("causmag_deposito"));
                    } else {
                        // An empty or null row deposit falls back to the causale deposit. In the
                        // second pass the additional causale deposit is always used.
                        if ((row.getString("movmag_codedep") == null || row.getString("movmag_codedep").isEmpty())) {
                            tab_movmag.values.put("movmag_codedep", causmag.getString("causmag_deposito"));
                        } else {
                            tab_movmag.values.put("movmag_codedep", row.getString("movmag_codedep"));
                        }
                    }
                    tab_movmag.values.put("movmag_codiva", row.getString("movmag_codiva").trim());
                    tab_movmag.values.put("movmag_numlotto", row.getString("movmag_numlotto"));
                    tab_movmag.values.put("movmag_unitamis", row.getString("movmag_unitamis"));
                    tab_movmag.values.put("movmag_quantita", row.getDouble("movmag_quantita"));
                    tab_movmag.values.put("movmag_quantita2", row.getDouble("movmag_quantita2"));
                    // Weights, piece counts and packages are rounded to 3 decimals. Amounts are
                    // rounded to Main.gv.decconto decimals; for example, 12.34567 with 2 decimals
                    // becomes 12.35.
                    tab_movmag.values.put("movmag_pesonetto", Globs.DoubleRound(row.getDouble("movmag_pesonetto"), 3));
                    tab_movmag.values.put("movmag_pesolordo", Globs.DoubleRound(row.getDouble("movmag_pesolordo"), 3));
                    tab_movmag.values.put("movmag_numpezzi", Globs.DoubleRound(row.getDouble("movmag_numpezzi"), 3));
                    tab_movmag.values.put("movmag_numpezzi2", Globs.DoubleRound(row.getDouble("movmag_numpezzi2"), 3));
                    tab_movmag.values.put("movmag_numcolli", Globs.DoubleRound(row.getDouble("movmag_numcolli"), 3));
                    tab_movmag.values.put("movmag_coefmoltip", row.getDouble("movmag_coefmoltip"));
                    tab_movmag.values.put("movmag_preznettiva", row.getDouble("movmag_preznettiva"));
                    tab_movmag.values.put("movmag_imponettiva", Globs.DoubleRound(row.getDouble("movmag_imponettiva"),Main.gv.decconto));
                    tab_movmag.values.put("movmag_prezlordiva", row.getDouble("movmag_prezlordiva"));
                    tab_movmag.values.put("movmag_impolordiva", Globs.DoubleRound(row.getDouble("movmag_impolordiva"), Main.gv.decconto));
                    tab_movmag.values.put("movmag_omaggio", row.getBoolean("movmag_omaggio"));
                    tab_movmag.values.put("movmag_tabscontopro", row.getString("movmag_tabscontopro").trim());
                    tab_movmag.values.put("movmag_tabscontoclf", row.getString("movmag_tabscontoclf").trim());
                    tab_movmag.values.put("movmag_sconto_1", row.getDouble("movmag_sconto_1"));
                    tab_movmag.values.put("movmag_sconto_2", row.getDouble("movmag_sconto_2"));
                    tab_movmag.values.put("movmag_sconto_3", row.getDouble("movmag_sconto_3"));
                    tab_movmag.values.put("movmag_sconto_4", row.getDouble("movmag_sconto_4"));
                    tab_movmag.values.put("movmag_scontomax", row.getDouble("movmag_scontomax"));
                    tab_movmag.values.put("movmag_imposconto", Globs.DoubleRound(row.getDouble("movmag_imposconto"), Main.gv.decconto));
                    tab_movmag.values.put("movmag_ummagcod", row.getString("movmag_ummagcod"));
                    tab_movmag.values.put("movmag_ummagrpc", row.getDouble("movmag_ummagrpc"));
                    tab_movmag.values.put("movmag_ummagqta", row.getDouble("movmag_ummagqta"));
                    tab_movmag.values.put("movmag_tabprovvpro", row.getString("movmag_tabprovvpro").trim());
                    tab_movmag.values.put("movmag_tabprovvclf", row.getString("movmag_tabprovvclf").trim());
                    tab_movmag.values.put("movmag_percprovv", row.getDouble("movmag_percprovv"));
                    tab_movmag.values.put("movmag_impoprovv", row.getDouble("movmag_impoprovv"));
                    tab_movmag.values.put("movmag_dtscadenza", row.getDateDB("movmag_dtscadenza"));
                    // When both container quantities are DEF_DOUBLE, the container code is cleared
                    // too, so the row keeps no code without quantities.
                    if ((row.getDouble("movmag_vuoticons").equals(Globs.DEF_DOUBLE))
                            && (row.getDouble("movmag_vuotiresi").equals(Globs.DEF_DOUBLE))) {
                        tab_movmag.values.put("movmag_vuoticode", Globs.DEF_STRING);
                        tab_movmag.values.put("movmag_vuoticons", Globs.DEF_DOUBLE);
                        tab_movmag.values.put("movmag_vuotiresi", Globs.DEF_DOUBLE);
                    } else {
                        tab_movmag.values.put("movmag_vuoticode", row.getString("movmag_vuoticode"));
                        tab_movmag.values.put("movmag_vuoticons", row.getDouble("movmag_vuoticons"));
                        tab_movmag.values.put("movmag_vuotiresi", row.getDouble("movmag_vuotiresi"));
                    }
                    tab_movmag.values.put("movmag_impvuoticons", row.getDouble("movmag_impvuoticons"));
                    tab_movmag.values.put("movmag_impvuotiresi", row.getDouble("movmag_impvuotiresi"));
                    tab_movmag.values.put("movmag_statusorder", row.getInt("movmag_statusorder"));
                    tab_movmag.values.put("movmag_codedocorder", row.getString("movmag_codedocorder"));
                    tab_movmag.values.put("movmag_dtdocorder", row.getDateDB("movmag_dtdocorder"));
                    tab_movmag.values.put("movmag_numdocorder", row.getInt("movmag_numdocorder"));
                    tab_movmag.values.put("movmag_groupdocorder", row.getString("movmag_groupdocorder"));
                    tab_movmag.values.put("movmag_rigadocorder", row.getInt("movmag_rigadocorder"));
                    tab_movmag.values.put("movmag_origdoccode", row.getString("movmag_origdoccode"));
                    tab_movmag.values.put("movmag_origdocdate", row.getDateDB("movmag_origdocdate"));
                    tab_movmag.values.put("movmag_origdocnum", row.getInt("movmag_origdocnum"));
                    tab_movmag.values.put("movmag_origdocgroup", row.getString("movmag_origdocgroup"));
                    tab_movmag.values.put("movmag_origdocriga", row.getInt("movmag_origdocriga"));
                    tab_movmag.values.put("movmag_dtcons_1", row.getDateDB("movmag_dtcons_1"));
                    // The row's own delivery date wins. Only an empty one is filled from the
                    // header, and rows with movmag_typemov 1 never take the header date.
                    if (Globs.checkNullEmptyDate(row.getDateDB("movmag_dtcons_1"))
                            && !Globs.checkNullEmptyDate(tesdoc.getDateDB("tesdoc_dtcons_1"))
                            && !row.getInt("movmag_typemov").equals(1)) {
                        tab_movmag.values.put("movmag_dtcons_1", tesdoc.getDateDB("tesdoc_dtcons_1"));
                    }
                    tab_movmag.values.put("movmag_dtcons_2", row.getDateDB("movmag_dtcons_2"));
                    if (Globs.checkNullEmptyDate(row.getDateDB("movmag_dtcons_2"))
                            && !Globs.checkNullEmptyDate(tesdoc.getDateDB("tesdoc_dtcons_2"))
                            && !row.getInt("movmag_typemov").equals(1)) {
                        tab_movmag.values.put("movmag_dtcons_2", tesdoc.getDateDB("tesdoc_dtcons_2"));
                    }
                    tab_movmag.values.put("movmag_indicontab", row.getInt("movmag_indicontab"));
                    tab_movmag.values.put("movmag_codelistin", row.getString("movmag_codelistin").trim());
                    tab_movmag.values.put("movmag_statusgiac", row.getBoolean("movmag_statusgiac"));
                    tab_movmag.values.put("movmag_tabtaglia", row.getString("movmag_tabtaglia").trim());
                    tab_movmag.values.put("movmag_tabcolore", row.getString("movmag_tabcolore").trim());
                    tab_movmag.values.put("movmag_assortpro", row.getString("movmag_assortpro"));
                    tab_movmag.values.put("movmag_contratto", row.getString("movmag_contratto").trim());
                    tab_movmag.values.put("movmag_numerosal", row.getInt("movmag_numerosal"));
                    tab_movmag.values.put("movmag_promocode", row.getString("movmag_promocode"));
                    tab_movmag.values.put("movmag_promotype", row.getInt("movmag_promotype"));
                    tab_movmag.values.put("movmag_promopunti", row.getDouble("movmag_promopunti"));
                    tab_movmag.values.put("movmag_noteriga", row.getString("movmag_noteriga"));
                    tab_movmag.where.put("movmag_codemov",tab_movmag.values.getString("movmag_codemov"));
                    tab_movmag.where.put("movmag_code",tab_movmag.values.getString("movmag_code"));
                    tab_movmag.where.put("movmag_date",tab_movmag.values.getDateDB("movmag_date"));
                    tab_movmag.where.put("movmag_num",tab_movmag.values.getInt("movmag_num"));
                    tab_movmag.where.put("movmag_group",tab_movmag.values.getString("movmag_group"));
                    tab_movmag.where.put("movmag_riga",tab_movmag.values.getInt("movmag_riga"));
                    tab_movmag.where.put("movmag_typesogg",tab_movmag.values.getInt("movmag_typesogg"));
                    tab_movmag.where.put("movmag_cliforcode",tab_movmag.values.getInt("movmag_cliforcode"));
                    tab_movmag.insertBatch(Globs.DB_INS, true, false);
                    // This is only a warning. The row is already queued and will still be saved
                    // with no price. Rows with movmag_typemov 1 are never checked.
                    if (check_zeroprez) {
                        if (!tab_movmag.values.getInt("movmag_typemov").equals(1)
                                && tab_movmag.values.getDouble("movmag_preznettiva").equals(Globs.DEF_DOUBLE)) {
                            String mex = "Nella riga " + tab_movmag.values.getInt("movmag_riga")
                                    + " del documento " + tab_movmag.values.getString("movmag_code")
                                    + " numero " + tab_movmag.values.getInt("movmag_num")
                                    + " del " + Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE,
                                    tab_movmag.values.getDateDB("movmag_date")) + " \n non \u00e8 presente il prezzo unitario!";
                            Globs.mexbox(context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE);
                        }
                    }
                    // The last price is written only in the first pass. It is written only for
                    // rows with movmag_typemov 0, a price other than DEF_DOUBLE and a
                    // movmag_typesogg other than 2. Rows are keyed by client type, client code and
                    // product, so a later row for the same product replaces the earlier one.
                    if (countcausmag == 0) {
                        // AGGIORNO L'ULTIMO PREZZO (solo per il primo causmag)
                        if (tab_movmag.values.getInt("movmag_typemov").equals(0)
                                && !tab_movmag.values.getDouble("movmag_preznettiva").equals(Globs.DEF_DOUBLE)
                                && !tab_movmag.values.getInt("movmag_typesogg").equals(2)) {
                            if (tab_ultprezdoc == null) {
                            	tab_ultprezdoc = new DatabaseActions(context, conn, "ultprezdoc",progname, true, false,false);
                            }
                            tab_ultprezdoc.values.put("ultprezdoc_prezzo",tab_movmag.values.getDouble("movmag_preznettiva"));
                            tab_ultprezdoc.values.put("ultprezdoc_sconto_1",tab_movmag.values.getDouble("movmag_sconto_1"));
                            tab_ultprezdoc.values.put("ultprezdoc_sconto_2",tab_movmag.values.getDouble("movmag_sconto_2"));
                            tab_ultprezdoc.values.put("ultprezdoc_sconto_3",tab_movmag.values.getDouble("movmag_sconto_3"));
                            tab_ultprezdoc.values.put("ultprezdoc_sconto_4",tab_movmag.values.getDouble("movmag_sconto_4"));
                            tab_ultprezdoc.where.put("ultprezdoc_clifortype",tab_movmag.values.getInt("movmag_typesogg"));
                            tab_ultprezdoc.where.put("ultprezdoc_cliforcode",tab_movmag.values.getInt("movmag_cliforcode"));
                            tab_ultprezdoc.where.put("ultprezdoc_procode",tab_movmag.values.getString("movmag_codepro"));
                            tab_ultprezdoc.insupdBatch(false);
                        }
                    }
                }
                if (tab_movmag != null) {
                    // The call with the last argument true returns one status per queued
                    // statement. The first EXECUTE_FAILED rolls back everything written since
                    // autocommit was turned off, including the first pass, and the method returns
                    // false.
                    int[] log = tab_movmag.insertBatch(Globs.DB_INS,
                            true, true);
                    for (int nlog = 0; nlog < log.length; nlog++) {
                        if (log[nlog] == Statement.EXECUTE_FAILED) {
                            // When the status count differs from the row count, a failed position
                            // cannot be mapped to a row number, so only a generic message is
                            // shown.
                            if (log.length != vett_movmag.size()) {
                                Globs.mexbox(context, "Errore",
                                        "Errore dimensione vettore batch!",
                                        JOptionPane.ERROR_MESSAGE);
                            } else {
                                Globs.mexbox(context, "Errore",
                                        "Errore salvataggio riga "+ (nlog + 1) + "!",
                                        JOptionPane.ERROR_MESSAGE);
                            }
                            Database.setRollback(conn);
                            return false;
                        }
                    }
                }
            }
            // Rows queued with insupdBatch(false) are sent here, before the commit, so prices and
            // movements are committed together.
            if (tab_ultprezdoc !=null ) {
                tab_ultprezdoc.insupdBatch(true);
            }
            conn.commit();
        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (SQLException e1) {e1.printStackTrace();}
            Globs.gest_errore(context, e, true, true);
            return false;
        } finally {
            try {
                conn.setAutoCommit(true);
            } catch (SQLException e) {e.printStackTrace();}
        }
        // scrivo ancora solo se ho scritto prima
        if(check_time) System.out.println("scrivi_magazzino passo 5 = " + Globs.logdf.format(new Date()));
        // This runs after the commit, outside the transaction. If it fails, the movements stay
        // saved and the method returns false.
        if (scrivi_giac) {
            ret = scrivi_giacenza(conn, context, progname, tesdoc, false, false);
            if (!ret)
                return false;
        }

        // riferimenti distinta base
        if(check_time) System.out.println("scrivi_magazzino passo 6 = " + Globs.logdf.format(new Date()));
        try {
            // Runs only when the document parameters enable the bill-of-materials flag. If
            // GlobsMac cannot be loaded, the step is skipped and the method returns as if it had
            // succeeded.
            if (pardoc != null && pardoc.getBoolean("pardoc_flagdistbase")) {
                GlobsMac.scrivi_rifevas(conn, context,gl,tesdoc,vett_movmag,false);
            }
        } catch (java.lang.NoClassDefFoundError err) {
        }

		if(check_time) System.out.println("scrivi_magazzino FINE = " + Globs.logdf.format(new Date()));
		return ret;
	}
}
