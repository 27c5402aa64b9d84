package program.macellazione;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Macspecie;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.magazzino.Gest_Mag;

/**
 * Static helpers for the macellazione package that post slaughter movements to the warehouse.
 */
public class GlobsMac {

    /**
     * Posts the sectioning and confirmation movements of one species and date as warehouse
     * documents. Returns true when the species is not found. Otherwise it returns the result of
     * the last warehouse call made, so an earlier false can be overwritten by a later true. A
     * failed row write returns false at once and skips everything after it.
     */
    public static boolean scrivi_magcnf(Connection conn,
            Component context,
            Gest_Lancio gl,
            MyHashMap cnfvalues) {

        boolean ret = true;
        try {

            ret = true;
            // When no species record matches, nothing is written and the method returns true.
            MyHashMap macspecie = DatabaseActions.getMyHashMapFromRS(Macspecie.findrecord(conn, cnfvalues.getString("macmovsez_specie")));
            if (macspecie == null)
                return ret;

            // The sectioning document is posted only when the species has a document code for it;
            // an empty code skips this whole block.
            if (!macspecie.getString("macspecie_movcapidocsezusc").isEmpty()) {

                ResultSet rs = null;
                ArrayList<MyHashMap> tmpvett = null;

                // The first "@AND" becomes WHERE and the others become AND. The placeholders must
                // stay in the same order as the setString calls below.
                String where = Globs.DEF_STRING;
                where = where.concat(" @AND macmovsez_specie = ?");
                where = where.concat(" @AND macmovsez_cnf_date = ?");
                where = where.replaceFirst("@AND", "WHERE");
                where = where.replaceAll("@AND", "AND");
                String query = "SELECT * FROM macmovsez" +
                        " LEFT JOIN anacap ON anacap_specie = macmovsez_specie AND anacap_codcapo = macmovsez_codcapo AND anacap_anno = macmovsez_anno AND anacap_numint = macmovsez_numint" +
                        " LEFT JOIN maccatspe ON maccatspe_codespecie = anacap_specie AND maccatspe_codecatspe = anacap_catspec" +
                        " LEFT JOIN anapro ON anapro_code = macmovsez_codepro" +
                        where +
                        " ORDER BY " + "macmovsez_codepro" + "," + "macmovsez_lotsez";

                PreparedStatement ps = conn.prepareStatement(query);
                // Parameter 1 is the species and parameter 2 is the date, matching the order of
                // the conditions above.
                ps.setString(1, cnfvalues.getString("macmovsez_specie"));
                ps.setString(2, cnfvalues.getDateDB("macmovsez_cnf_date"));
                rs = ps.executeQuery();
                if (rs != null) {

                    // Groups the rows by category, article and lot, summing pieces and quantity
                    tmpvett = new ArrayList<MyHashMap>();
                    while (rs.next()) {
                        // Key example: category "C1", article "P100", lot "L7" gives "C1-P100-L7".
                        // A null column, possible through the LEFT JOINs, is concatenated as
                        // "null", so such rows still group together.
                        String currkey = rs.getString("maccatspe_codecatspe") + "-" + rs.getString("macmovsez_codepro") + "-" + rs.getString("macmovsez_lotsez");

                        MyHashMap tmprow = null;
                        int trovato = -1;
                        // Linear search with a case-insensitive match, so "p100" and "P100" merge.
                        // The first row's values are kept.
                        for (int tmp = 0; tmp < tmpvett.size(); ++tmp) {
                            tmprow = tmpvett.get(tmp);
                            if (tmprow != null &&
                                    currkey.equalsIgnoreCase(tmprow.getString("keyfind"))) {
                                trovato = tmp;
                                break;
                            }
                        }

                        tmprow = null;
                        if (trovato == -1) {
                            tmprow = new MyHashMap();
                            tmprow.put("keyfind", currkey);
                            tmprow.put("macmovsez_specie", rs.getString("macmovsez_specie"));
                            tmprow.put("maccatspe_codecatspe", rs.getString("maccatspe_codecatspe"));
                            tmprow.put("macmovsez_codepro", rs.getString("macmovsez_codepro"));
                            tmprow.put("macmovsez_lotsez", rs.getString("macmovsez_lotsez"));
                            // The first row of a key stores the raw doubles. Later rows for the
                            // same key add onto them.
                            tmprow.put("macmovsez_numpezzi", rs.getDouble("macmovsez_numpezzi"));
                            tmprow.put("macmovsez_quantita", rs.getDouble("macmovsez_quantita"));
                            tmpvett.add(tmprow);
                        } else {
                            tmprow = tmpvett.get(trovato);
                            // Pieces are truncated to int and quantity is rounded to three
                            // decimals. For example, 2.0 + 3.0 pieces gives 5, and 1.2345 + 2.0001
                            // gives 3.235.
                            tmprow.put("macmovsez_numpezzi", (int) (tmprow.getDouble("macmovsez_numpezzi") + rs.getDouble("macmovsez_numpezzi")));
                            tmprow.put("macmovsez_quantita", Globs.DoubleRound(tmprow.getDouble("macmovsez_quantita") + rs.getDouble("macmovsez_quantita"), 3));
                            tmpvett.set(trovato, tmprow);
                        }
                    }
                    rs.close();
                }
                ps.close();

                Calendar c = Globs.chartocalendar(cnfvalues.getDateDB("macmovsez_cnf_date"));
                MyHashMap tesdoc = new MyHashMap();
                tesdoc.put("tesdoc_code", macspecie.getString("macspecie_movcapidocsezusc"));
                tesdoc.put("tesdoc_date", cnfvalues.getDateDB("macmovsez_cnf_date"));
                // The document number is the day of the year of the date, so 1 February gives 32.
                // Each date therefore maps to one document number.
                tesdoc.put("tesdoc_num", c.get(Calendar.DAY_OF_YEAR));
                // The group is fixed per species, for example "SEZUSC-" followed by the species
                // code.
                tesdoc.put("tesdoc_group", "SEZUSC-" + cnfvalues.getString("macmovsez_specie"));
                tesdoc.put("tesdoc_typesogg", 2);
                tesdoc.put("tesdoc_cliforcode", Globs.DEF_INT);

                // The header is written before the rows. Its result is overwritten by the next
                // call.
                ret = Gest_Mag.scrivi_giacenza(conn, context, gl.applic, tesdoc, true, true);

                MyHashMap movmag = new MyHashMap();
                movmag.put("movmag_code", tesdoc.getString("tesdoc_code"));
                movmag.put("movmag_date", tesdoc.getDateDB("tesdoc_date"));
                movmag.put("movmag_num", tesdoc.getInt("tesdoc_num"));
                movmag.put("movmag_group", tesdoc.getString("tesdoc_group"));
                movmag.put("movmag_typesogg", tesdoc.getInt("tesdoc_typesogg"));
                movmag.put("movmag_cliforcode", tesdoc.getInt("tesdoc_cliforcode"));

                // Uses the same code, date, number, group and subject as the header, so it targets
                // this document's movements before the rows are written again.
                ret = Gest_Mag.annulla_magazzino(conn, context, gl.applic, movmag, true);

                // When the query returned no rows, no movement rows are written and no sectioning
                // rows are updated.
                if (tmpvett != null && tmpvett.size() > 0) {
                    Gest_Mag gestmag = new Gest_Mag(conn, context, gl, tesdoc.getString("tesdoc_code"));

                    for (int num = 0; num < tmpvett.size(); ++num) {
                        MyHashMap tmprow = tmpvett.get(num);

                        if (tmprow != null) {
                            ResultSet anapro = null;
                            try {
                                anapro = Anapro.findrecord(conn, tmprow.getString("macmovsez_codepro"));
                                if (anapro == null) {
                                    Globs.mexbox(context, "Errore", "Errore codice articolo \"" + tmprow.getString("macmovsez_codepro") + "\" non trovato o non valido!", 0);
                                    // An unknown article is reported in a dialog and only that row
                                    // is skipped; the remaining rows are still processed.
                                    continue;
                                }

                                MyHashMap movmag_row = new MyHashMap();
                                movmag_row.put("movmag_code", tesdoc.getString("tesdoc_code"));
                                movmag_row.put("movmag_date", tesdoc.getDateDB("tesdoc_date"));
                                movmag_row.put("movmag_num", tesdoc.getInt("tesdoc_num"));
                                movmag_row.put("movmag_group", tesdoc.getString("tesdoc_group"));
                                movmag_row.put("movmag_typesogg", tesdoc.getInt("tesdoc_typesogg"));
                                movmag_row.put("movmag_cliforcode", tesdoc.getInt("tesdoc_cliforcode"));
                                movmag_row.put("movmag_numlotto", tmprow.getString("macmovsez_lotsez"));
                                movmag_row.put("movmag_dtscadenza", tmprow.getDateDB("macmovsez_dtscaden"));
                                if (!Globs.checkNullEmpty(tmprow.getString("maccatspe_movcapidepsez")))
                                    movmag_row.put("movmag_codedep", tmprow.getString("maccatspe_movcapidepsez"));

                                movmag_row.put("movmag_quantita", tmprow.getDouble("macmovsez_quantita"));
                                // Net and gross weight are both set to the summed quantity, and
                                // pieces also fill the package count.
                                movmag_row.put("movmag_pesonetto", tmprow.getDouble("macmovsez_quantita"));
                                movmag_row.put("movmag_pesolordo", tmprow.getDouble("macmovsez_quantita"));
                                movmag_row.put("movmag_numpezzi", tmprow.getDouble("macmovsez_numpezzi"));
                                movmag_row.put("movmag_numcolli", tmprow.getDouble("macmovsez_numpezzi"));

                                gestmag.add_movmag_row(false, null, 0, anapro, movmag_row);

                                // The document is written once per grouped row. On false the
                                // method returns at once, which also skips the confirmation block.
                                ret = gestmag.scrivi_magazzino(conn, context, gl.applic, tesdoc, false, true);
                                if (ret) {
                                    // Stamps the document reference on the sectioning rows of this
                                    // species whose sectioning date equals the confirmation date.
                                    DatabaseActions tab_sez = new DatabaseActions(context, conn, "macmovsez", gl.applic, false, false, false);
                                    tab_sez.values.put("macmovsez_sez_doccode", tesdoc.getString("tesdoc_code"));
                                    tab_sez.values.put("macmovsez_sez_docdate", tesdoc.getDateDB("tesdoc_date"));
                                    tab_sez.values.put("macmovsez_sez_docnum", tesdoc.getInt("tesdoc_num"));
                                    tab_sez.values.put("macmovsez_sez_docgroup", tesdoc.getString("tesdoc_group"));
                                    tab_sez.where.put("macmovsez_specie", cnfvalues.getString("macmovsez_specie"));
                                    tab_sez.where.put("macmovsez_dtsez", cnfvalues.getDateDB("macmovsez_cnf_date"));
                                    tab_sez.update();
                                } else {
                                    return ret;
                                }
                            } catch (Exception e) {
                                // A row that throws is reported and the loop moves on to the next
                                // row.
                                Globs.gest_errore(context, e, true, false);
                            } finally {
                                try {
                                    if (anapro != null) {
                                        anapro.close();
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }

            }

            // Runs only when the species has a confirmation document code and the sectioning block
            // did not return early.
            if (!macspecie.getString("macspecie_movcapidoccnf").isEmpty()) {
                ResultSet rs = null;
                ArrayList<MyHashMap> tmpvett = null;

                String where = Globs.DEF_STRING;
                where = where.concat(" @AND macmovcnf_datecnf = ?");
                where = where.replaceFirst("@AND", "WHERE");
                where = where.replaceAll("@AND", "AND");
                // This query filters only by date, so it reads the confirmations of every species
                // for that day.
                String query = "SELECT * FROM macmovcnf" +
                        " LEFT JOIN anapro ON anapro_code = macmovcnf_codepro" +
                        where +
                        " ORDER BY " + "macmovcnf_codepro" + "," + "macmovcnf_lotcnf";

                PreparedStatement ps = conn.prepareStatement(query);
                // The only parameter is the confirmation date taken from cnfvalues.
                ps.setString(1, cnfvalues.getDateDB("macmovsez_cnf_date"));
                rs = ps.executeQuery();
                if (rs != null) {

                    // Groups the rows by article and lot, summing pieces and quantity
                    tmpvett = new ArrayList<MyHashMap>();
                    while (rs.next()) {
                        // Key example: article "P100" with lot "L7" gives "P100-L7". Nulls become
                        // "null", just as in the sectioning key.
                        String currkey = rs.getString("macmovcnf_codepro") + "-" + rs.getString("macmovcnf_lotcnf");

                        MyHashMap tmprow = null;
                        int trovato = -1;
                        for (int tmp = 0; tmp < tmpvett.size(); ++tmp) {
                            tmprow = tmpvett.get(tmp);
                            if (tmprow != null &&
                                    currkey.equalsIgnoreCase(tmprow.getString("keyfind"))) {
                                trovato = tmp;
                                break;
                            }
                        }

                        tmprow = null;
                        if (trovato == -1) {
                            tmprow = new MyHashMap();
                            tmprow.put("keyfind", currkey);
                            tmprow.put("macmovcnf_codepro", rs.getString("macmovcnf_codepro"));
                            tmprow.put("macmovcnf_lotcnf", rs.getString("macmovcnf_lotcnf"));
                            tmprow.put("macmovcnf_numpezzi", rs.getDouble("macmovcnf_numpezzi"));
                            tmprow.put("macmovcnf_quantita", rs.getDouble("macmovcnf_quantita"));
                            tmpvett.add(tmprow);
                        } else {
                            tmprow = tmpvett.get(trovato);
                            // Same summing as the sectioning block: pieces are truncated to int
                            // and quantity is rounded to three decimals.
                            tmprow.put("macmovcnf_numpezzi", (int) (tmprow.getDouble("macmovcnf_numpezzi") + rs.getDouble("macmovcnf_numpezzi")));
                            tmprow.put("macmovcnf_quantita", Globs.DoubleRound(tmprow.getDouble("macmovcnf_quantita") + rs.getDouble("macmovcnf_quantita"), 3));
                            tmpvett.set(trovato, tmprow);
                        }
                    }
                    rs.close();
                }
                ps.close();

                Calendar c = Globs.chartocalendar(cnfvalues.getDateDB("macmovsez_cnf_date"));
                MyHashMap tesdoc = new MyHashMap();
                tesdoc.put("tesdoc_code", macspecie.getString("macspecie_movcapidoccnf"));
                tesdoc.put("tesdoc_date", cnfvalues.getDateDB("macmovsez_cnf_date"));
                tesdoc.put("tesdoc_num", c.get(Calendar.DAY_OF_YEAR));
                // The group is built from the day of the year rather than the species, for example
                // "CNFING-32" for 1 February.
                tesdoc.put("tesdoc_group", "CNFING-" + c.get(Calendar.DAY_OF_YEAR));
                tesdoc.put("tesdoc_typesogg", 2);
                tesdoc.put("tesdoc_cliforcode", Globs.DEF_INT);

                ret = Gest_Mag.scrivi_giacenza(conn, context, gl.applic, tesdoc, true, true);

                MyHashMap movmag = new MyHashMap();
                movmag.put("movmag_code", tesdoc.getString("tesdoc_code"));
                movmag.put("movmag_date", tesdoc.getDateDB("tesdoc_date"));
                movmag.put("movmag_num", tesdoc.getInt("tesdoc_num"));
                movmag.put("movmag_group", tesdoc.getString("tesdoc_group"));
                movmag.put("movmag_typesogg", tesdoc.getInt("tesdoc_typesogg"));
                movmag.put("movmag_cliforcode", tesdoc.getInt("tesdoc_cliforcode"));

                // Targets the movements of this confirmation document, as in the sectioning block.
                ret = Gest_Mag.annulla_magazzino(conn, context, gl.applic, movmag, true);

                if (tmpvett != null && tmpvett.size() > 0) {
                    Gest_Mag gestmag = new Gest_Mag(conn, context, gl, tesdoc.getString("tesdoc_code"));

                    for (int num = 0; num < tmpvett.size(); ++num) {
                        MyHashMap tmprow = tmpvett.get(num);

                        if (tmprow != null) {
                            ResultSet anapro = null;
                            try {
                                anapro = Anapro.findrecord(conn, tmprow.getString("macmovcnf_codepro"));
                                if (anapro == null) {
                                    // Only the unknown article is skipped; the other grouped rows
                                    // continue.
                                    Globs.mexbox(context, "Errore", "Errore codice articolo \"" + tmprow.getString("macmovcnf_codepro") + "\" non trovato o non valido!", 0);
                                    continue;
                                }

                                MyHashMap movmag_row = new MyHashMap();
                                movmag_row.put("movmag_code", tesdoc.getString("tesdoc_code"));
                                movmag_row.put("movmag_date", tesdoc.getDateDB("tesdoc_date"));
                                movmag_row.put("movmag_num", tesdoc.getInt("tesdoc_num"));
                                movmag_row.put("movmag_group", tesdoc.getString("tesdoc_group"));
                                movmag_row.put("movmag_typesogg", tesdoc.getInt("tesdoc_typesogg"));
                                movmag_row.put("movmag_cliforcode", tesdoc.getInt("tesdoc_cliforcode"));
                                movmag_row.put("movmag_numlotto", tmprow.getString("macmovcnf_lotcnf"));
                                movmag_row.put("movmag_dtscadenza", tmprow.getDateDB("macmovcnf_dtscaden"));

                                movmag_row.put("movmag_quantita", tmprow.getDouble("macmovcnf_quantita"));
                                movmag_row.put("movmag_pesonetto", tmprow.getDouble("macmovcnf_quantita"));
                                movmag_row.put("movmag_pesolordo", tmprow.getDouble("macmovcnf_quantita"));
                                movmag_row.put("movmag_numpezzi", tmprow.getDouble("macmovcnf_numpezzi"));
                                movmag_row.put("movmag_numcolli", tmprow.getDouble("macmovcnf_numpezzi"));

                                gestmag.add_movmag_row(false, null, 0, anapro, movmag_row);

                                // Written once per grouped row; a false result returns at once and
                                // skips the remaining rows.
                                ret = gestmag.scrivi_magazzino(conn, context, gl.applic, tesdoc, false, true);
                                if (ret) {
                                    DatabaseActions tab_cnf = new DatabaseActions(context, conn, "macmovcnf", gl.applic, false, false, false);
                                    tab_cnf.values.put("macmovcnf_cnf_doccode", tesdoc.getString("tesdoc_code"));
                                    tab_cnf.values.put("macmovcnf_cnf_docdate", tesdoc.getDateDB("tesdoc_date"));
                                    tab_cnf.values.put("macmovcnf_cnf_docnum", tesdoc.getInt("tesdoc_num"));
                                    tab_cnf.values.put("macmovcnf_cnf_docgroup", tesdoc.getString("tesdoc_group"));
                                    // Updates every confirmation row of that date, without
                                    // filtering by species.
                                    tab_cnf.where.put("macmovcnf_datecnf", cnfvalues.getDateDB("macmovsez_cnf_date"));
                                    tab_cnf.update();
                                } else {
                                    return ret;
                                }
                            } catch (Exception e) {
                                // The exception is reported and the next row is processed.
                                Globs.gest_errore(context, e, true, false);
                            } finally {
                                try {
                                    if (anapro != null) {
                                        anapro.close();
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }

            }

        } catch (Exception e) {
            // Any exception outside the row loops ends the method, which then returns the last ret
            // value it assigned.
            Globs.gest_errore(context, e, true, true);
        }

        return ret;
    }

}
