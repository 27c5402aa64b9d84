package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import javax.swing.JOptionPane;
import program.db.DatabaseActions;
import program.db.aziendali.Clifor;
import program.db.aziendali.Felmovmag;
import program.db.aziendali.Movpes;
import program.db.aziendali.Tabdoc;
import program.db.aziendali.Tabiva;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Builds the row list of a warehouse document from stored movement rows, attaching the linked
 * movpes, felmovmag, macmov and macmovsez records to each row.
 */
public class Gest_Mag {

    private Connection conn = null;
    private Component context = null;
    private Gest_Lancio gl = null;

    public ArrayList<MyHashMap> vett_movmag = null;
    public MyHashMap pardoc = null;
    public MyHashMap tabdoc = null;
    
    /**
     * Checked only when a new row would be added; rows merged into an existing row do not count
     * against it.
     */
    public static int MAX_MOVMAG_ROWS = 5001;
    
    /**
     * Written into movmag_origdocgroup instead of the source group when rows are merged by
     * product, so the origin reference marks a grouped row.
     */
    public static String RAGGRARTCODE = "#RAGGRART#"; // Codice riferimento "raggruppamento articoli"

    /**
     * Copies the warehouse movement rows of the result set into vett_movmag.
     * When addqtaprod is set, rows with the same product, VAT code, gift flag
     * and depot are summed into one row; every new row gets its own linked
     * movpes, felmovmag, macmov and macmovsez records.
     */
    public void add_movmag_RS(ResultSet rs,
                              boolean deleterows,
                              boolean addqtazero,
                              boolean addqtaprod,
                              String newcode,
                              String newdate,
                              Integer newnum,
                              String newgroup,
                              String newdepos,
                              Integer typesogg,
                              Integer cliforcode,
							  boolean estdocorig) {
        // With deleterows false the rows are appended to the current vett_movmag, which must
        // already be non-null, and merging can also hit rows from earlier calls.
        if (deleterows) {
            vett_movmag = new ArrayList<MyHashMap> ();
        }
        boolean check_time = false;
        ArrayList<MyHashMap> vett_aliq = null;
        ArrayList<MyHashMap> vett_movpes = null;
        ArrayList<MyHashMap> vett_datigest = null;
        ArrayList<MyHashMap> vett_macmov = null;
        ArrayList<MyHashMap> vett_macmovsez = null;
        try {
            // first() needs a scrollable result set; an empty one leaves vett_movmag as it was.
            // All linked records below are loaded once using the keys of the first row, so every
            // row of rs must belong to the same document.
            if (rs != null && rs.first()) {
                Integer typedoc_orig = null;
                Integer typedoc_dest = null;
                // Document types are looked up only when the rows are moved to a new document
                // code; otherwise both stay null and the order and origin links below are left
                // untouched.
                if (newcode != null && !newcode.isEmpty()) {
                    ResultSet tabdoc = Tabdoc.findrecord(conn, rs.getString("movmag_code")); // Tipo doc originario
                    if (tabdoc != null) {
                        typedoc_orig = tabdoc.getInt("tabdoc_typedoc");
                    }
                    tabdoc = Tabdoc.findrecord(conn, newcode); // Tipo doc destinazione
                    if (tabdoc != null) {
                        typedoc_dest = tabdoc.getInt("tabdoc_typedoc");
                    }
                }
                ResultSet tabiva = Tabiva.findrecord(conn, null);
                if (tabiva != null) {
                    vett_aliq = DatabaseActions.getArrayListFromRS(tabiva, null, true);
                    tabiva.close();
                }
                ResultSet movpes = Movpes.findrecord(conn,
                        rs.getString("movmag_code"),
                        rs.getString("movmag_date"),
                        rs.getInt("movmag_num"),
                        rs.getString("movmag_group"),
                        rs.getInt("movmag_typesogg"),
                        rs.getInt("movmag_cliforcode"),
                        null, null);
                if (movpes != null) {
                    vett_movpes = DatabaseActions.getArrayListFromRS(movpes, null, true);
                    movpes.close();
                }
                ResultSet felmovmag = Felmovmag.findrecord(conn,
                        rs.getString("movmag_code"),
                        rs.getString("movmag_date"),
                        rs.getInt("movmag_num"),
                        rs.getString("movmag_group"),
                        rs.getInt("movmag_typesogg"),
                        rs.getInt("movmag_cliforcode"),
                        null, null);
                if (felmovmag != null) {
                    vett_datigest = DatabaseActions.getArrayListFromRS(felmovmag, null, true);
                    felmovmag.close();
                }
                // Animal movements are loaded only for subject type 1; for other types vett_macmov
                // stays null and no row gets a vett_macmov list.
                if (rs.getInt("movmag_typesogg") == 1) {
                    String desc_catspe = ", CASE WHEN maccatspe_descript IS NOT NULL THEN CONCAT(maccatspe_codecatspe, ' - ', maccatspe_descript) " +
                            "ELSE '' " +
                            "END AS desc_anacap_catspec";
                    String desc_allevnasc = ", CASE WHEN allevnasc.clifor_ragsoc IS NOT NULL THEN CONCAT(allevnasc.clifor_ragsoc, ' (', allevnasc.clifor_ragnaz, ' )') " +
                            "ELSE '' " +
                            "END AS desc_anacap_allevnasc";
                    String desc_allevingr = ", CASE WHEN allevingr.clifor_ragsoc IS NOT NULL THEN CONCAT(allevingr.clifor_ragsoc, ' (', allevingr.clifor_ragnaz, ' )') " +
                            "ELSE '' " +
                            "END AS desc_anacap_allevingr";
                    String desc_matmac = ", CASE WHEN matmac.tabmat_bolcemac IS NOT NULL THEN tabmat_bolcemac " +
                            "ELSE '' " +
                            "END AS desc_anacap_matmac"; // Descrizione matricola MAC
                    // LEFT JOINs keep macmov rows whose animal, category, farm or serial lookup is
                    // missing; the CASE columns then give '' instead of null. The seven
                    // placeholders are bound in order codemov, code, date, num, group, type,
                    // cliforcode.
                    String query = "SELECT *"
                            + desc_catspe
                            + desc_allevnasc
                            + desc_allevingr
                            + desc_matmac
                            + " FROM " + "macmov"
                            + " LEFT JOIN " + "anacap" + " ON " + "anacap_specie" + " = " + "macmov_specie"
                            + " AND " + "anacap_codcapo" + " = " + "macmov_codcapo"
                            + " AND " + "anacap_anno" + " = " + "macmov_anno"
                            + " AND " + "anacap_numint" + " = " + "macmov_numint"
                            + " LEFT JOIN " + "maccatspe" + " ON " + "maccatspe_codespecie" + " = " + "anacap_specie"
                            + " AND " + "maccatspe_codecatspe" + " = " + "anacap_catspec"
                            + " LEFT JOIN " + "clifor" + " AS allevnasc" + " ON allevnasc." + "clifor_codetype" + " = " + Clifor.TYPE_FOR
                            + " AND allevnasc." + "clifor_code" + " = " + "anacap_allevnasc"
                            + " LEFT JOIN " + "clifor" + " AS allevingr" + " ON allevingr." + "clifor_codetype" + " = " + Clifor.TYPE_FOR
                            + " AND allevingr." + "clifor_code" + " = " + "anacap_allevingr"
                            + " LEFT JOIN " + "tabmat" + " AS matmac" + " ON matmac." + "tabmat_code" + " = " + "anacap_matmac"
                            + " WHERE " + "macmov_codemov" + " = ?"
                            + " AND " + "macmov_code" + " = ?"
                            + " AND " + "macmov_date" + " = ?"
                            + " AND " + "macmov_num" + " = ?"
                            + " AND " + "macmov_group" + " = ?"
                            + " AND " + "macmov_type" + " = ?"
                            + " AND " + "macmov_cliforcode" + " = ?"
                            + " ORDER BY " + "macmov_riga" + " ASC," + "macmov_sottoriga" + " ASC";
                    vett_macmov = selectRows(query,
                            rs.getString("movmag_codemov"),
                            rs.getString("movmag_code"),
                            rs.getString("movmag_date"),
                            rs.getInt("movmag_num"),
                            rs.getString("movmag_group"),
                            rs.getInt("movmag_typesogg"),
                            rs.getInt("movmag_cliforcode"));
                }
                // Only records with a positive line number can match a movmag_riga below.
                String query = "SELECT * FROM macmovsez"
                        + " WHERE " + "macmovsez_evas_doccode" + " = ?"
                        + " AND " + "macmovsez_evas_docdate" + " = ?"
                        + " AND " + "macmovsez_evas_docnum" + " = ?"
                        + " AND " + "macmovsez_evas_docgroup" + " = ?"
                        + " AND " + "macmovsez_evas_docriga" + " > 0"
                        + " ORDER BY " + "macmovsez_evas_docriga" + " ASC";
                vett_macmovsez = selectRows(query,
                        rs.getString("movmag_code"),
                        rs.getString("movmag_date"),
                        rs.getInt("movmag_num"),
                        rs.getString("movmag_group"));
                MyHashMap row = null;
                int num = 1;
                while (rs.isAfterLast() == false) {
                    if (check_time) {
                        System.out.println("copia su vettore record " + (num++) + " = " + Globs.logdf.format(new Date()));
                    }
                    // Unless addqtazero is set, rows with movement type 0 and the default quantity
                    // are skipped.
                    if (addqtazero || !(rs.getInt("movmag_typemov") == 0
                            && rs.getDouble("movmag_quantita") == Globs.DEF_DOUBLE.doubleValue())) {
                        row = new MyHashMap();
                        row.putRowRS(rs, true);
                        // The document keys are replaced so the copied row belongs to the
                        // destination document; the source keys are still read from rs below.
                        if (newcode != null && !newcode.isEmpty()) {
                            row.put("movmag_code", newcode);
                            row.put("movmag_date", newdate);
                            row.put("movmag_num", newnum);
                            row.put("movmag_group", newgroup);
                            row.put("movmag_typesogg", typesogg);
                            row.put("movmag_cliforcode", cliforcode);
                        }
                        if (!Globs.checkNullEmpty(newdepos)) {
                            row.put("movmag_codedep", newdepos);
                        }
                        // When the source document is not of type 1, an existing order link is
                        // cleared. This and the type 1 block below exclude each other, so their
                        // order does not matter.
                        if (typedoc_orig != null
                                && typedoc_dest != null
                                && !typedoc_orig.equals(1) && !row.getString("movmag_codedocorder").isEmpty()) {
                            row.put("movmag_statusorder", 0);
                            row.put("movmag_codedocorder", Globs.DEF_STRING);
                            row.put("movmag_dtdocorder", Globs.DEF_DATE);
                            row.put("movmag_numdocorder", Globs.DEF_INT);
                            row.put("movmag_groupdocorder", Globs.DEF_STRING);
                            row.put("movmag_rigadocorder", Globs.DEF_INT);
                        }
						// Copying from a type 1 document to a different type links each row back
						// to its source row with status 3.
						if (estdocorig) {
	                        if (typedoc_orig != null
	                                && typedoc_dest != null
	                                && typedoc_orig.equals(1)
	                                && !typedoc_dest.equals(1)) {
	                            row.put("movmag_statusorder", 3);
	                            row.put("movmag_codedocorder", rs.getString("movmag_code"));
	                            row.put("movmag_dtdocorder", rs.getString("movmag_date"));
	                            row.put("movmag_numdocorder", rs.getInt("movmag_num"));
	                            row.put("movmag_groupdocorder", rs.getString("movmag_group"));
	                            row.put("movmag_rigadocorder", rs.getInt("movmag_riga"));
	                        }
	                        // For source types 2 and 3 the row records the document and line it
	                        // was taken from.
	                        if (typedoc_orig != null
	                                && (typedoc_orig.equals(2)
	                                || typedoc_orig.equals(3))) {
	                            row.put("movmag_origdoccode", rs.getString("movmag_code"));
	                            row.put("movmag_origdocdate", rs.getString("movmag_date"));
	                            row.put("movmag_origdocnum", rs.getInt("movmag_num"));
	                            if (addqtaprod) {
	                                row.put("movmag_origdocgroup", RAGGRARTCODE);
	                            } else {
	                                row.put("movmag_origdocgroup", rs.getString("movmag_group"));
	                            }
	                            row.put("movmag_origdocriga", rs.getInt("movmag_riga"));
	                            // Quantity is netted by the returned empties and the amount
	                            // recomputed, e.g. quantity 10 with 2 empties returned gives 8.
	                            if (pardoc != null && pardoc.getBoolean("pardoc_flagqtanettresi")
	                            		&& row.getDouble("movmag_quantita").compareTo(Globs.DEF_DOUBLE) > 0
	                            		&& row.getDouble("movmag_vuotiresi").compareTo(Globs.DEF_DOUBLE) > 0) {
	                            	Double diffqta = row.getDouble("movmag_quantita") - row.getDouble("movmag_vuotiresi");
	                            	row.put("movmag_quantita", diffqta);
	                            	row = calcola_importo(row, false);
	                            }
	                        }
	                    }
                        // OLDROW marks the row as loaded from stored data rather than entered by
                        // hand.
                        row.put("listin_prezmin", Globs.DEF_DOUBLE);
                        row.put("OLDROW", new Boolean(true));
                        Integer find = null;
                        // Merge key: product code exactly, VAT code and depot ignoring case, gift
                        // flag equal. The first matching row wins.
                        if (addqtaprod) {
                            for (int x = 0; x < vett_movmag.size() ; x++) {
                                if ((vett_movmag.get(x).getString("movmag_codepro").equals(row.getString("movmag_codepro")))
                                        && (vett_movmag.get(x).getString("movmag_codiva").equalsIgnoreCase(row.getString("movmag_codiva")))
                                        && (vett_movmag.get(x).getBoolean("movmag_omaggio").equals(row.getBoolean("movmag_omaggio")))
                                        && (vett_movmag.get(x).getString("movmag_codedep").equalsIgnoreCase(row.getString("movmag_codedep"))) ) {
                                    find = x;
                                    break;
                                }
                            }
                        }
                        if (find != null) {
                            MyHashMap oldrow = vett_movmag.get(find);
                            // Quantity is rounded to 3 decimals so repeated sums do not drift,
                            // e.g. 0.1 + 0.2 is stored as 0.3. Per-row discounts cannot be summed,
                            // so they are zeroed and the average price is recomputed from the
                            // summed amounts.
                            oldrow.put("movmag_quantita",Globs.DoubleRound(oldrow.getDouble("movmag_quantita")+row.getDouble("movmag_quantita"),3));
                            oldrow.put("movmag_sconto_1",Globs.DEF_DOUBLE);
                            oldrow.put("movmag_sconto_2",Globs.DEF_DOUBLE);
                            oldrow.put("movmag_sconto_3",Globs.DEF_DOUBLE);
                            oldrow.put("movmag_sconto_4",Globs.DEF_DOUBLE);
                            oldrow.put("movmag_imponettiva",oldrow.getDouble("movmag_imponettiva")+row.getDouble("movmag_imponettiva"));
                            oldrow.put("movmag_impolordiva",oldrow.getDouble("movmag_impolordiva")+row.getDouble("movmag_impolordiva"));
                            oldrow.put("movmag_pesonetto",oldrow.getDouble("movmag_pesonetto")+row.getDouble("movmag_pesonetto"));
                            oldrow.put("movmag_pesolordo",oldrow.getDouble("movmag_pesolordo")+row.getDouble("movmag_pesolordo"));
                            oldrow.put("movmag_vuoticons",oldrow.getDouble("movmag_vuoticons")+row.getDouble("movmag_vuoticons"));
                            oldrow.put("movmag_vuotiresi",oldrow.getDouble("movmag_vuotiresi")+row.getDouble("movmag_vuotiresi"));
                            oldrow.put("movmag_numpezzi",oldrow.getDouble("movmag_numpezzi")+row.getDouble("movmag_numpezzi"));
                            oldrow.put("movmag_numcolli",oldrow.getDouble("movmag_numcolli")+row.getDouble("movmag_numcolli"));
                            vett_movmag.set(find, oldrow);
                            // Average price first, then VAT, because VAT is calculated on the
                            // updated row.
                            calcola_prezmedio_riga(vett_movmag, find);
                            calcola_iva_riga(vett_movmag, find, vett_aliq);
                        } else {
                            // Stops the whole copy: rows added so far stay in vett_movmag and the
                            // remaining rows of rs are not read.
                            if (vett_movmag.size() >= MAX_MOVMAG_ROWS) {
                                Globs.mexbox(context, "Attenzione", "Limite massimo di righe raggiunto!",
                                        JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            // Linked records are matched on the source line number and removed
                            // from the pool, so each is attached to one row only. The loop runs
                            // backwards so remove(x) does not shift indexes still to visit; add(0,
                            // ...) keeps the loaded order.
                            if (vett_movpes != null && vett_movpes.size() > 0) {
                                ArrayList<MyHashMap> tmpvett = null;
                                for (int x = (vett_movpes.size() - 1); x >= 0; x--) {
                                    if (vett_movpes.get(x).getInt("movpes_rigamov").equals(rs.getInt("movmag_riga"))) {
                                        if (tmpvett == null) {
                                            tmpvett = new ArrayList<MyHashMap> ();
                                        }
                                        tmpvett.add(0, Globs.copy_hashmap(vett_movpes.get(x)));
                                        vett_movpes.remove(x);
                                    }
                                }
                                if (tmpvett != null) {
                                    row.put("vett_movpes", tmpvett);
                                }
                            }
                            if (vett_datigest != null && vett_datigest.size() > 0) {
                                ArrayList<MyHashMap> tmpvett = null;
                                // Appended while walking backwards, so this list ends up in
                                // reverse of the loaded order.
                                for (int x = (vett_datigest.size() - 1); x >= 0; x--) {
                                    if (vett_datigest.get(x).getInt("felmovmag_rigamov").equals(rs.getInt("movmag_riga"))) {
                                        if (tmpvett == null) {
                                            tmpvett = new ArrayList<MyHashMap> ();
                                        }
                                        tmpvett.add(Globs.copy_hashmap(vett_datigest.get(x)));
                                        vett_datigest.remove(x);
                                    }
                                }
                                if (tmpvett != null) {
                                    row.put("vett_altrdatigest", tmpvett);
                                }
                            }
                            if (vett_macmov != null && vett_macmov.size() > 0) {
                                ArrayList<MyHashMap> tmpvett = null;
                                for (int x = (vett_macmov.size() - 1); x >= 0; x--) {
                                    if (vett_macmov.get(x).getInt("macmov_riga").equals(rs.getInt("movmag_riga"))) {
                                        if (tmpvett == null) {
                                            tmpvett = new ArrayList<MyHashMap> ();
                                        }
                                        tmpvett.add(Globs.copy_hashmap(vett_macmov.get(x)));
                                        vett_macmov.remove(x);
                                    }
                                }
                                if (tmpvett != null) {
                                    // Sorting restores sub-line order after the reverse walk.
                                    Collections.sort(tmpvett, new Comparator<MyHashMap>() {
                                        @Override
                                        public int compare(MyHashMap o1, MyHashMap o2) {
                                            return (o1.getInt("macmov_sottoriga")).compareTo(o2.getInt("macmov_sottoriga"));
                                        }
                                    });
                                    row.put("vett_macmov", tmpvett);
                                }
                            }
                            if (vett_macmovsez != null && vett_macmovsez.size() > 0) {
                                ArrayList<MyHashMap> tmpvett = null;
                                for (int x = (vett_macmovsez.size() - 1); x >= 0; x--) {
                                    // Appended while walking backwards, so this list ends up in
                                    // reverse of the loaded order.
                                    if (vett_macmovsez.get(x).getInt("macmovsez_evas_docriga").equals(rs.getInt("movmag_riga"))) {
                                        if (tmpvett == null) {
                                            tmpvett = new ArrayList<MyHashMap> ();
                                        }
                                        tmpvett.add(Globs.copy_hashmap(vett_macmovsez.get(x)));
                                        vett_macmovsez.remove(x);
                                    }
                                }
                                if (tmpvett != null) {
                                    row.put("vett_macmovsez", tmpvett);
                                }
                            }
                            vett_movmag.add(row);
                            // Amount before VAT, both on the row just appended; vett_aliq is null
                            // when no VAT table was returned.
                            calcola_importo_riga(vett_movmag, vett_movmag.size() - 1);
                            calcola_iva_riga(vett_movmag, vett_movmag.size() - 1, vett_aliq);
                        }
                    }
                    rs.next();
                }
            }
        } catch (SQLException quex) {
            quex.printStackTrace();
        }
    }

    /**
     * Runs a parameterised query and copies its rows into a list. Integer parameters are bound
     * with setInt and all others are cast to String, so only these two types can be passed.
     * Returns null on an SQL error, which callers treat the same as no records.
     */
    private ArrayList<MyHashMap> selectRows(String query, Object... params) {
        try (PreparedStatement ps = conn.prepareStatement(query,
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof Integer) {
                    ps.setInt(i + 1, (Integer) params[i]);
                } else {
                    ps.setString(i + 1, (String) params[i]);
                }
            }
            try (ResultSet res = ps.executeQuery()) {
                return DatabaseActions.getArrayListFromRS(res, null, true);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
