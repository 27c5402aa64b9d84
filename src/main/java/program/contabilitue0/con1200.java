package program.contabilitue0;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import javax.swing.SwingWorker;
import program.db.aziendali.Coordi;
import program.globs.Application;
import program.globs.Globs;
import program.globs.Lis_Form;
import program.globs.MyHashMap;
import program.globs.anteprima.Print_Export;

/**
 * Report of intramov movements grouped into INTRA 1 and INTRA 2 models and their sections, written
 * through a record layout read with Coordi.
 */
public class con1200 extends Application {

    public Connection conn = null;
    // filtri
    private String WHERE = null;
    // hashmaps fissi e ciclici
    private MyHashMap FF_VALUES = null;
    /**
     * CT holds the header keys (CT_*), CC the detail row keys, CR the section total keys and CF
     * the model total keys, as filled in below.
     */
    private MyHashMap CT_VALUES = null;
    private MyHashMap CC_VALUES = null;
    private MyHashMap CR_VALUES = null;
    private MyHashMap CF_VALUES = null;
    // form di lancio del report
    public Lis_Form baseform = null;
    // classe Print_Export
    private Print_Export export = null;

    private static final long serialVersionUID = 1L;

    /**
     * Builds the report off the event thread. It reads both sets, decides which INTRA sections
     * have rows, then writes the header, detail and total records through export.
     */
    class MyTaskPrint extends SwingWorker<Object, Object> {

        /**
         * ret is written by the cancel listener on the event thread and read when the task
         * returns.
         */
        private String ret = Globs.RET_OK;
        private Statement st = null;
        private ResultSet rs_ft = null;
        private ResultSet rs_nc = null;
        private String query = null;
        private Thread th_query = null;
        private String coordi_code, coordi_appl;
        private ResultSet coordi_ct;
        private ResultSet coordi_cc;
        private ResultSet coordi_cr;
        private ResultSet coordi_cf;
        private ResultSet coordi_ff;

        public MyTaskPrint() {
            // The layout code and application are captured when the task is created, so the task
            // keeps the layout chosen at launch.
            coordi_code = baseform.getToolBar().coordi_code;
            coordi_appl = gl.applic;
            coordi_ct = null;
            coordi_cc = null;
            coordi_cr = null;
            coordi_cf = null;
            coordi_ff = null;
        }

        @Override
        protected String doInBackground() {
            try {
                // inizializzo gli hashmap fissi e ciclici
                FF_VALUES = new MyHashMap();
                CT_VALUES = new MyHashMap();
                CC_VALUES = new MyHashMap();
                CR_VALUES = new MyHashMap();
                CF_VALUES = new MyHashMap();

                // cerco il tracciato record
                Coordi.findrecord(null, coordi_code, coordi_appl, 0, false, 0, 0);

                // Line 1 of the progress message shows the current phase and line 2 asks the user
                // to wait.
                setMessage(1, "Esecuzione Query...");
                setMessage(2, "Attendere...");
                // The statement is scrollable because every result set is rewound with first()
                // several times: once for the section totals and once more for each section that
                // reads it. A forward-only statement would fail on the second first().
                st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                // rimuovo listener per evitare accumulo
                for (ActionListener act : baseform.progress.btn_annulla.getActionListeners()) {
                    baseform.progress.btn_annulla.removeActionListener(act);
                }
                // aggiungo listener per terminare il task
                baseform.progress.btn_annulla.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // se ha gia'cliccato su annulla non e'ammesso
                        if (baseform.progress.isCancel())
                            return;
                        // richiede la conferma
                        Object[] opt = { "    Si    ", "    No    " };
                        // opt[1] ("No") is the default choice. Only 0, the "Si" button, goes on to
                        // cancel; closing the dialog or choosing "No" leaves the task running.
                        int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?",
                            2, 0, null, opt, opt[1]);
                        if (retmsg != 0)
                            return;
                        // rimuove il listener
                        baseform.progress.btn_annulla.removeActionListener(this);
                        baseform.progress.setCancel(true);

                        try {
                            // st.cancel() stops a query still running on the query thread, and
                            // interrupt() wakes that thread. ret is set to RET_CANCEL so the final
                            // return reports the cancel even if the worker is not between steps
                            // that check isCancel().
                            if (st != null)
                                st.cancel();
                            if (th_query != null)
                                th_query.interrupt();
                            ret = Globs.RET_CANCEL;
                        } catch (SQLException sqlEx) {
                            Globs.gest_errore(null, sqlEx, true, false);
                        }
                    }
                });

                // setta_filtri mode 0 builds the WHERE for the first set, read by the odd
                // sections. Mode 1 below builds it for the second set, read by the rettifiche
                // sections 2 and 4.
                con1200.this.setta_filtri(null, 0);
                final String orderby = "intramov_dtreg,intramov_numreg";
                // WHERE is concatenated straight after the join, so setta_filtri must return it
                // with a leading space, or an empty string when there is no filter. The ORDER BY
                // keeps detail rows in registration date and number order.
                query = "SELECT * FROM intramov LEFT JOIN tabdoc ON intramov_doccode = tabdoc_code LEFT JOIN clifor ON clifor_codetype = intramov_clifortype AND clifor_code = intramov_cliforcode" +
                        con1200.this.WHERE +
                        " ORDER BY " + orderby;
                // The query runs on its own thread so the cancel listener has a thread to
                // interrupt. The worker waits with join(). An SQLException is reported inside that
                // thread and leaves rs_ft null, and the null check further down handles that.
                th_query = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            rs_ft = st.executeQuery(query);
                        } catch (SQLException e) {
                            Globs.gest_errore(context, e, true, true);
                        }
                    }
                });
                th_query.start();
                // If the worker itself is interrupted while waiting, join() throws
                // InterruptedException, which the catch below turns into RET_CANCEL.
                th_query.join();
                // A cancel during the query is checked here, before the next query is built.
                if (baseform.progress.isCancel())
                    return Globs.RET_CANCEL;

                // The same statement and the same query field are reused for the second set, so
                // the first thread has already finished through join() before query is
                // overwritten.
                con1200.this.setta_filtri(null, 1);
                query = "SELECT * FROM intramov LEFT JOIN tabdoc ON intramov_doccode = tabdoc_code LEFT JOIN clifor ON clifor_codetype = intramov_clifortype AND clifor_code = intramov_cliforcode" +
                        con1200.this.WHERE +
                        " ORDER BY " + orderby;
                th_query = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            rs_nc = st.executeQuery(query);
                        } catch (SQLException e) {
                            Globs.gest_errore(context, e, true, true);
                        }
                    }
                });
                th_query.start();
                th_query.join();
                if (baseform.progress.isCancel())
                    return Globs.RET_CANCEL;

                // The report is empty only when both sets are null or have no rows. A single
                // non-empty set is enough to go on.
                if ((rs_ft == null || !rs_ft.first()) && (rs_nc == null || !rs_nc.first()))
                    return Globs.RET_NODATA;

                // cerco singoli livelli del tracciato record
                int li_padre = 1;
                // Level 2 is read for the column header, 3 for the detail row, 4 for the section
                // total and 5 for the model total. All use father 1 and the same last argument 8.
                // Any of them may be null, and each write below is skipped in that case.
                coordi_ct = Coordi.findrecord(null, coordi_code, coordi_appl, 2, false, li_padre, 8);
                coordi_cc = Coordi.findrecord(null, coordi_code, coordi_appl, 3, false, li_padre, 8);
                coordi_cr = Coordi.findrecord(null, coordi_code, coordi_appl, 4, false, li_padre, 8);
                coordi_cf = Coordi.findrecord(null, coordi_code, coordi_appl, 5, false, li_padre, 8);
                // ricavo c.r. fissi
                coordi_ff = Coordi.findrecord(null, coordi_code, coordi_appl, 1, false, 1, 8);

                // inizializzo
                con1200.this.setta_dati(coordi_ff, null);
                export.scrivi_fissi();

                // calcolo totali modello-sezione
                MyHashMap seztotals = new MyHashMap();
            	// In INTRA 1, a first-set row whose typebenser is neither 0 nor 1 is counted in
            	// section 5. In INTRA 2 the same row is not counted anywhere, and neither is any
            	// row whose typeoperaz is not 0 or 1.
            	if (rs_ft != null && rs_ft.first()) {
            	    while(!rs_ft.isAfterLast()) {
            	        if (rs_ft.getInt("intramov_typeoperaz") == 1) {
            	            if (rs_ft.getInt("intramov_typebenser") == 0) {
            	                seztotals.put("intra1_sez1_rows", seztotals.getInt("intra1_sez1_rows") + 1);
            	                // importo is added here through getInt, while the printed section
            	                // and model totals add it through getDouble. Importi of 10.75 and
            	                // 4.50 give 14 here but 15.25 in CR_TOTSEZIMPO.
            	                seztotals.put("intra1_sez1_impo", seztotals.getInt("intra1_sez1_impo") + rs_ft.getInt("intramov_importo"));
            	            } else if (rs_ft.getInt("intramov_typebenser") == 1) {
                                seztotals.put("intra1_sez3_rows", seztotals.getInt("intra1_sez3_rows") + 1);
                                seztotals.put("intra1_sez3_impo", seztotals.getInt("intra1_sez3_impo") + rs_ft.getInt("intramov_importo"));
                            } else {
                                seztotals.put("intra1_sez5_rows", seztotals.getInt("intra1_sez5_rows") + 1);
                                seztotals.put("intra1_sez5_impo", seztotals.getInt("intra1_sez5_impo") + rs_ft.getInt("intramov_importo"));
                            }
            	        } else if (rs_ft.getInt("intramov_typeoperaz") == 0) {
                            if (rs_ft.getInt("intramov_typebenser") == 0) {
                                seztotals.put("intra2_sez1_rows", seztotals.getInt("intra2_sez1_rows") + 1);
                                seztotals.put("intra2_sez1_impo", seztotals.getInt("intra2_sez1_impo") + rs_ft.getInt("intramov_importo"));
                            } else if (rs_ft.getInt("intramov_typebenser") == 1) {
                                seztotals.put("intra2_sez3_rows", seztotals.getInt("intra2_sez3_rows") + 1);
                                seztotals.put("intra2_sez3_impo", seztotals.getInt("intra2_sez3_impo") + rs_ft.getInt("intramov_importo"));
                            }
                        }
            	        rs_ft.next();
            	    }
            	}
                if (rs_nc != null && rs_nc.first()) {
                    while(!rs_nc.isAfterLast()) {
                        if (rs_nc.getInt("intramov_typeoperaz") == 1) {
                            if (rs_nc.getInt("intramov_typebenser") == 0) {
                                seztotals.put("intra1_sez2_rows", seztotals.getInt("intra1_sez2_rows") + 1);
                                seztotals.put("intra1_sez2_impo", seztotals.getInt("intra1_sez2_impo") + rs_nc.getInt("intramov_importo"));
                            } else if (rs_nc.getInt("intramov_typebenser") == 1) {
                                seztotals.put("intra1_sez4_rows", seztotals.getInt("intra1_sez4_rows") + 1);
                                seztotals.put("intra1_sez4_impo", seztotals.getInt("intra1_sez4_impo") + rs_nc.getInt("intramov_importo"));
                            }
                        } else if (rs_nc.getInt("intramov_typeoperaz") == 0) {
                            if (rs_nc.getInt("intramov_typebenser") == 0) {
                                seztotals.put("intra2_sez2_rows", seztotals.getInt("intra2_sez2_rows") + 1);
                                seztotals.put("intra2_sez2_impo", seztotals.getInt("intra2_sez2_impo") + rs_nc.getInt("intramov_importo"));
                            } else if (rs_nc.getInt("intramov_typebenser") == 1) {
                                seztotals.put("intra2_sez4_rows", seztotals.getInt("intra2_sez4_rows") + 1);
                                seztotals.put("intra2_sez4_impo", seztotals.getInt("intra2_sez4_impo") + rs_nc.getInt("intramov_importo"));
                            }
                        }
                        rs_nc.next();
                    }
                }
                // Each section amount is rounded to 0 decimals. Only the row counts are used below
                // to choose what to print.
                seztotals.put("intra1_sez1_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez1_impo"), 0));
                seztotals.put("intra1_sez2_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez2_impo"), 0));
                seztotals.put("intra1_sez3_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez3_impo"), 0));
                seztotals.put("intra1_sez4_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez4_impo"), 0));
                seztotals.put("intra1_sez5_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez5_impo"), 0));
                seztotals.put("intra2_sez1_impo", Globs.DoubleRound(seztotals.getDouble("intra2_sez1_impo"), 0));
                seztotals.put("intra2_sez2_impo", Globs.DoubleRound(seztotals.getDouble("intra2_sez2_impo"), 0));
                seztotals.put("intra2_sez3_impo", Globs.DoubleRound(seztotals.getDouble("intra2_sez3_impo"), 0));
                seztotals.put("intra2_sez4_impo", Globs.DoubleRound(seztotals.getDouble("intra2_sez4_impo"), 0));

                // MODELLO INTRA 1 - se esistono righe soggette
                if (!seztotals.getInt("intra1_sez1_rows").equals(Globs.DEF_INT) ||
                    !seztotals.getInt("intra1_sez2_rows").equals(Globs.DEF_INT) ||
                    !seztotals.getInt("intra1_sez3_rows").equals(Globs.DEF_INT) ||
                    !seztotals.getInt("intra1_sez4_rows").equals(Globs.DEF_INT) ||
                    !seztotals.getInt("intra1_sez5_rows").equals(Globs.DEF_INT)) {
                // CT_VALUES is cleared when a model starts, so its description replaces the other
                // model's. CF_VALUES is cleared so the model total starts again from zero.
                CT_VALUES.clear();
                CT_VALUES.put("CT_DESCMOD", "INTRA1 - CESSIONI");
                CF_VALUES.clear();

                // sezione 1
                if (!seztotals.getInt("intra1_sez1_rows").equals(Globs.DEF_INT)) {
                // The column titles must be set before the header is written, because setta_dati
                // copies them from CT_VALUES.
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 1 - CESSIONI DI BENI");
                CT_VALUES.put("CT_COL1", "Nomenclatura");
                CT_VALUES.put("CT_COL2", "Massa Netta");
                CT_VALUES.put("CT_COL3", "Unità Suppl.");
                CT_VALUES.put("CT_COL4", "Valore Stat.");
                // CR_VALUES is cleared for every section so CR_TOTSEZIMPO sums only this section.
                // CF_TOTMODIMPO keeps growing across all sections of the model.
                CR_VALUES.clear();
                export.rs_dati = rs_ft;
                // first() rewinds the set, because the totals pass and any earlier section left
                // the cursor after the last row. The column header is only written when the set
                // has at least one row.
                if (export.rs_dati.first()) {
                    // The header uses the first row of the set as its current record.
                    if (coordi_ct != null) {
                        con1200.this.setta_dati(coordi_ct, export.rs_dati);
                        export.scrivi_ciclici(coordi_ct);
                    }
                    while(!export.rs_dati.isAfterLast()) {
                        // controllo se ha cliccato su "annulla"
                        if (baseform.progress.isCancel())
                            return Globs.RET_CANCEL;
                        // cur_row grows for every scanned row, including skipped ones, and is
                        // never reset between sections. With 10 rows in each set and six sections
                        // printed, the message reaches 60.
                        export.cur_row++;
                        setMessage(2, "Attendere...");
                        setMessage(1, "Elaborazione Record "+export.cur_row+"...");
                        // The whole result set is scanned for every section and only the matching
                        // rows are written. This filter must match the classification used for
                        // seztotals, or a section can be opened with no detail rows.
                        if (export.rs_dati.getInt("intramov_typeoperaz") == 1 && export.rs_dati.getInt("intramov_typebenser") == 0) {
                            CC_VALUES.clear();
                            CC_VALUES.put("CC_DOCDESC", Globs.getDocDesc(export.rs_dati.getString("intramov_doccode"), export.rs_dati.getString("intramov_docdate"), export.rs_dati.getInt("intramov_docnum"), export.rs_dati.getString("intramov_docgroup"), export.rs_dati.getInt("intramov_cliforcode")));
                            CC_VALUES.put("CC_CLIFORDESC", export.rs_dati.getString("clifor_code")+"-"+export.rs_dati.getString("clifor_ragsoc"));
                            CC_VALUES.put("CC_COL1",    export.rs_dati.getString("intramov_nomenclcomb"));
                            // Quantities and values are formatted with two decimals and thousands
                            // separators. For example, 1234.5 is shown as 1,234.50.
                            CC_VALUES.put("CC_COL2",    Globs.convDouble(export.rs_dati.getDouble("intramov_massanetta"),   "###,##0.00", false));
                            CC_VALUES.put("CC_COL3",    Globs.convDouble(export.rs_dati.getDouble("intramov_unitasuppl"),   "###,##0.00", false));
                            CC_VALUES.put("CC_COL4",    Globs.convDouble(export.rs_dati.getDouble("intramov_valorestat"),   "###,##0.00", false));
                            if (coordi_cc != null) {
                                setta_dati(coordi_cc, export.rs_dati);
                                export.scrivi_ciclici(coordi_cc);
                            }
                            // The section and model totals add only the rows written above, as
                            // doubles, in the same pass.
                            CR_VALUES.put("CR_TOTSEZIMPO", CR_VALUES.getDouble("CR_TOTSEZIMPO") + export.rs_dati.getDouble("intramov_importo"));
                            CF_VALUES.put("CF_TOTMODIMPO", CF_VALUES.getDouble("CF_TOTMODIMPO") + export.rs_dati.getDouble("intramov_importo"));
                        }
                        export.rs_dati.next();
                    }
                }
                // The section total row is written after the detail loop, once every matching row
                // has been added.
                CR_VALUES.put("CR_TOTSEZDESC", "TOTALE SEZIONE 1");
                if (coordi_cr != null) {
                    setta_dati(coordi_cr, export.rs_dati);
                    export.scrivi_ciclici(coordi_cr);
                }
                }
                // sezione 2
                if (!seztotals.getInt("intra1_sez2_rows").equals(Globs.DEF_INT)) {
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 2 - RETTIFICHE SU CESSIONI DI BENI");
                CT_VALUES.put("CT_COL1", "Nomenclatura");
                CT_VALUES.put("CT_COL2", "Massa Netta");
                CT_VALUES.put("CT_COL3", "Unità Suppl.");
                CT_VALUES.put("CT_COL4", "Valore Stat.");
                CR_VALUES.clear();
                export.rs_dati = rs_nc;
                if (export.rs_dati.first()) {
                    if (coordi_ct != null) {
                        con1200.this.setta_dati(coordi_ct, export.rs_dati);
                        export.scrivi_ciclici(coordi_ct);
                    }
                    while(!export.rs_dati.isAfterLast()) {
                        // controllo se ha cliccato su "annulla"
                        if (baseform.progress.isCancel())
                            return Globs.RET_CANCEL;
                        export.cur_row++;
                        setMessage(2, "Attendere...");
                        setMessage(1, "Elaborazione Record "+export.cur_row+"...");
                        if (export.rs_dati.getInt("intramov_typeoperaz") == 1 && export.rs_dati.getInt("intramov_typebenser") == 0) {
                            CC_VALUES.clear();
                            CC_VALUES.put("CC_DOCDESC", Globs.getDocDesc(export.rs_dati.getString("intramov_doccode"), export.rs_dati.getString("intramov_docdate"), export.rs_dati.getInt("intramov_docnum"), export.rs_dati.getString("intramov_docgroup"), export.rs_dati.getInt("intramov_cliforcode")));
                            CC_VALUES.put("CC_CLIFORDESC", export.rs_dati.getString("clifor_code")+"-"+export.rs_dati.getString("clifor_ragsoc"));
                            CC_VALUES.put("CC_COL1",    export.rs_dati.getString("intramov_nomenclcomb"));
                            CC_VALUES.put("CC_COL2",    Globs.convDouble(export.rs_dati.getDouble("intramov_massanetta"),   "###,##0.00", false));
                            CC_VALUES.put("CC_COL3",    Globs.convDouble(export.rs_dati.getDouble("intramov_unitasuppl"),   "###,##0.00", false));
                            CC_VALUES.put("CC_COL4",    Globs.convDouble(export.rs_dati.getDouble("intramov_valorestat"),   "###,##0.00", false));
                            if (coordi_cc != null) {
                                setta_dati(coordi_cc, export.rs_dati);
                                export.scrivi_ciclici(coordi_cc);
                            }
                            CR_VALUES.put("CR_TOTSEZIMPO", CR_VALUES.getDouble("CR_TOTSEZIMPO") + export.rs_dati.getDouble("intramov_importo"));
                            CF_VALUES.put("CF_TOTMODIMPO", CF_VALUES.getDouble("CF_TOTMODIMPO") + export.rs_dati.getDouble("intramov_importo"));
                        }
                        export.rs_dati.next();
                    }
                }
                CR_VALUES.put("CR_TOTSEZDESC", "TOTALE SEZIONE 2");
                if (coordi_cr != null) {
                    setta_dati(coordi_cr, export.rs_dati);
                    export.scrivi_ciclici(coordi_cr);
                }
                }
                // sezione 3
                if (!seztotals.getInt("intra1_sez3_rows").equals(Globs.DEF_INT)) {
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 3 - SERVIZI RESI");
                CT_VALUES.put("CT_COL1", "Servizio");
                CT_VALUES.put("CT_COL2", "Mod. Erogaz.");
                CT_VALUES.put("CT_COL3", "Mod. Incasso");
                CT_VALUES.put("CT_COL4", "Paese Pagam.");
                CR_VALUES.clear();
                export.rs_dati = rs_ft;
                if (export.rs_dati.first()) {
                    if (coordi_ct != null) {
                        con1200.this.setta_dati(coordi_ct, export.rs_dati);
                        export.scrivi_ciclici(coordi_ct);
                    }
                    while(!export.rs_dati.isAfterLast()) {
                        // controllo se ha cliccato su "annulla"
                        if (baseform.progress.isCancel())
                            return Globs.RET_CANCEL;
                        export.cur_row++;
                        setMessage(2, "Attendere...");
                        setMessage(1, "Elaborazione Record "+export.cur_row+"...");
                        if (export.rs_dati.getInt("intramov_typeoperaz") == 1 && export.rs_dati.getInt("intramov_typebenser") == 1) {
                            CC_VALUES.clear();
                            CC_VALUES.put("CC_DOCDESC", Globs.getDocDesc(export.rs_dati.getString("intramov_doccode"), export.rs_dati.getString("intramov_docdate"), export.rs_dati.getInt("intramov_docnum"), export.rs_dati.getString("intramov_docgroup"), export.rs_dati.getInt("intramov_cliforcode")));
                            CC_VALUES.put("CC_CLIFORDESC", export.rs_dati.getString("clifor_code")+"-"+export.rs_dati.getString("clifor_ragsoc"));
                            CC_VALUES.put("CC_COL1",    export.rs_dati.getString("intramov_servcode"));
                            // Only the codes tested here get a description. Any other code leaves
                            // CC_COL2 unset after the clear.
                            if (export.rs_dati.getString("intramov_moderogaz").equalsIgnoreCase("I"))
                            CC_VALUES.put("CC_COL2",    export.rs_dati.getString("intramov_moderogaz")+" - Istantanea");
                            else if (export.rs_dati.getString("intramov_moderogaz").equalsIgnoreCase("I"))
                                CC_VALUES.put("CC_COL2",    export.rs_dati.getString("intramov_moderogaz")+" - A più riprese");
                            // modincass B, A and X get a description. Other codes leave CC_COL3
                            // unset after the clear.
                            if (export.rs_dati.getString("intramov_modincass").equalsIgnoreCase("B"))
                                CC_VALUES.put("CC_COL3",    export.rs_dati.getString("intramov_modincass")+" - Bonifico");
                            else if (export.rs_dati.getString("intramov_modincass").equalsIgnoreCase("A"))
                                CC_VALUES.put("CC_COL3",    export.rs_dati.getString("intramov_modincass")+" - Accredito");
                            else if (export.rs_dati.getString("intramov_modincass").equalsIgnoreCase("X"))
                                CC_VALUES.put("CC_COL3",    export.rs_dati.getString("intramov_modincass")+" - Altro");
                            CC_VALUES.put("CC_COL4",    export.rs_dati.getString("intramov_codnazpag"));
                            if (coordi_cc != null) {
                                setta_dati(coordi_cc, export.rs_dati);
                                export.scrivi_ciclici(coordi_cc);
                            }
                            CR_VALUES.put("CR_TOTSEZIMPO", CR_VALUES.getDouble("CR_TOTSEZIMPO") + export.rs_dati.getDouble("intramov_importo"));
                            CF_VALUES.put("CF_TOTMODIMPO", CF_VALUES.getDouble("CF_TOTMODIMPO") + export.rs_dati.getDouble("intramov_importo"));
                        }
                        export.rs_dati.next();
                    }
                }
                CR_VALUES.put("CR_TOTSEZDESC", "TOTALE SEZIONE 3");
                if (coordi_cr != null) {
                    setta_dati(coordi_cr, export.rs_dati);
                    export.scrivi_ciclici(coordi_cr);
                }
                }
                // sezione 4
                if (!seztotals.getInt("intra1_sez4_rows").equals(Globs.DEF_INT)) {
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 4 - RETTIFICHE SU SERVIZI RESI");
                CT_VALUES.put("CT_COL1", "Servizio");
                CT_VALUES.put("CT_COL2", "Mod. Erogaz.");
                CT_VALUES.put("CT_COL3", "Mod. Incasso");
                CT_VALUES.put("CT_COL4", "Paese Pagam.");
                CR_VALUES.clear();
                export.rs_dati = rs_nc;
                if (export.rs_dati.first()) {
                    if (coordi_ct != null) {
                        con1200.this.setta_dati(coordi_ct, export.rs_dati);
                        export.scrivi_ciclici(coordi_ct);
                    }
                    while(!export.rs_dati.isAfterLast()) {
                        // controllo se ha cliccato su "annulla"
                        if (baseform.progress.isCancel())
                            return Globs.RET_CANCEL;
                        export.cur_row++;
                        setMessage(2, "Attendere...");
                        setMessage(1, "Elaborazione Record "+export.cur_row+"...");
                        // Section 4 writes only the document and the customer or supplier. Its
                        // column titles are set above, but no CC_COL values are filled in.
                        if (export.rs_dati.getInt("intramov_typeoperaz") == 1 && export.rs_dati.getInt("intramov_typebenser") == 1) {
                            CC_VALUES.clear();
                            CC_VALUES.put("CC_DOCDESC", Globs.getDocDesc(export.rs_dati.getString("intramov_doccode"), export.rs_dati.getString("intramov_docdate"), export.rs_dati.getInt("intramov_docnum"), export.rs_dati.getString("intramov_docgroup"), export.rs_dati.getInt("intramov_cliforcode")));
                            CC_VALUES.put("CC_CLIFORDESC", export.rs_dati.getString("clifor_code")+"-"+export.rs_dati.getString("clifor_ragsoc"));
                            if (coordi_cc != null) {
                                setta_dati(coordi_cc, export.rs_dati);
                                export.scrivi_ciclici(coordi_cc);
                            }
                            CR_VALUES.put("CR_TOTSEZIMPO", CR_VALUES.getDouble("CR_TOTSEZIMPO") + export.rs_dati.getDouble("intramov_importo"));
                            CF_VALUES.put("CF_TOTMODIMPO", CF_VALUES.getDouble("CF_TOTMODIMPO") + export.rs_dati.getDouble("intramov_importo"));
                        }
                        export.rs_dati.next();
                    }
                }
                CR_VALUES.put("CR_TOTSEZDESC", "TOTALE SEZIONE 4");
                if (coordi_cr != null) {
                    setta_dati(coordi_cr, export.rs_dati);
                    export.scrivi_ciclici(coordi_cr);
                }
                }
                // sezione 5
                if (!seztotals.getInt("intra1_sez5_rows").equals(Globs.DEF_INT)) {
                // Section 5 has no detail loop. Only its description and its total row are
                // written.
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 5 - CALL OFF STOCK");
                CR_VALUES.clear();
                CR_VALUES.put("CR_TOTSEZDESC", "TOTALE SEZIONE 5");
                if (coordi_cr != null) {
                    setta_dati(coordi_cr, null);
                    export.scrivi_ciclici(coordi_cr);
                }
                }
                // totale modello
                CF_VALUES.put("CF_TOTMODDESC", "TOTALE MODELLO INTRA 1");
                // The model total is written after all of that model's sections, with the
                // CF_TOTMODIMPO added across them.
                if (coordi_cf != null) {
                    setta_dati(coordi_cf, null);
                    export.scrivi_ciclici(coordi_cf);
                }
                }

                // MODELLO INTRA 2 - se esistono righe soggette
                if (!seztotals.getInt("intra2_sez1_rows").equals(Globs.DEF_INT) ||
                    !seztotals.getInt("intra2_sez2_rows").equals(Globs.DEF_INT) ||
                    !seztotals.getInt("intra2_sez3_rows").equals(Globs.DEF_INT) ||
                    !seztotals.getInt("intra2_sez4_rows").equals(Globs.DEF_INT)) {
                CT_VALUES.clear();
                // INTRA 2 clears the INTRA 1 header and model total before its own sections, so no
                // value carries over.
                CT_VALUES.put("CT_DESCMOD", "INTRA2 - ACQUISTI");
                CF_VALUES.clear();

                // sezione 1
                if (!seztotals.getInt("intra2_sez1_rows").equals(Globs.DEF_INT)) {
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 1 - ACQUISTI DI BENI");
                CT_VALUES.put("CT_COL1", "Nomenclatura");
                CT_VALUES.put("CT_COL2", "Massa Netta");
                CT_VALUES.put("CT_COL3", "Unità Suppl.");
                CT_VALUES.put("CT_COL4", "Valore Stat.");
                CR_VALUES.clear();
                export.rs_dati = rs_ft;
                if (export.rs_dati.first()) {
                    if (coordi_ct != null) {
                        con1200.this.setta_dati(coordi_ct, export.rs_dati);
                        export.scrivi_ciclici(coordi_ct);
                    }
                    while(!export.rs_dati.isAfterLast()) {
                        // controllo se ha cliccato su "annulla"
                        if (baseform.progress.isCancel())
                            return Globs.RET_CANCEL;
                        export.cur_row++;
                        setMessage(2, "Attendere...");
                        setMessage(1, "Elaborazione Record "+export.cur_row+"...");
                        // typeoperaz 0 selects the rows counted in intra2 above. It must stay in
                        // step with the seztotals pass.
                        if (export.rs_dati.getInt("intramov_typeoperaz") == 0 && export.rs_dati.getInt("intramov_typebenser") == 0) {
                            CC_VALUES.clear();
                            CC_VALUES.put("CC_DOCDESC", Globs.getDocDesc(export.rs_dati.getString("intramov_doccode"), export.rs_dati.getString("intramov_docdate"), export.rs_dati.getInt("intramov_docnum"), export.rs_dati.getString("intramov_docgroup"), export.rs_dati.getInt("intramov_cliforcode")));
                            CC_VALUES.put("CC_CLIFORDESC", export.rs_dati.getString("clifor_code")+"-"+export.rs_dati.getString("clifor_ragsoc"));
                            CC_VALUES.put("CC_COL1",    export.rs_dati.getString("intramov_nomenclcomb"));
                            CC_VALUES.put("CC_COL2",    Globs.convDouble(export.rs_dati.getDouble("intramov_massanetta"),   "###,##0.00", false));
                            CC_VALUES.put("CC_COL3",    Globs.convDouble(export.rs_dati.getDouble("intramov_unitasuppl"),   "###,##0.00", false));
                            CC_VALUES.put("CC_COL4",    Globs.convDouble(export.rs_dati.getDouble("intramov_valorestat"),   "###,##0.00", false));
                            if (coordi_cc != null) {
                                setta_dati(coordi_cc, export.rs_dati);
                                export.scrivi_ciclici(coordi_cc);
                            }
                            CR_VALUES.put("CR_TOTSEZIMPO", CR_VALUES.getDouble("CR_TOTSEZIMPO") + export.rs_dati.getDouble("intramov_importo"));
                            CF_VALUES.put("CF_TOTMODIMPO", CF_VALUES.getDouble("CF_TOTMODIMPO") + export.rs_dati.getDouble("intramov_importo"));
                        }
                        export.rs_dati.next();
                    }
                }
                CR_VALUES.put("CR_TOTSEZDESC", "TOTALE SEZIONE 1");
                if (coordi_cr != null) {
                    setta_dati(coordi_cr, null);
                    export.scrivi_ciclici(coordi_cr);
                }
                }
                // sezione 2
                if (!seztotals.getInt("intra2_sez2_rows").equals(Globs.DEF_INT)) {
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 2 - RETTIFICHE SU ACQUISTI DI BENI");
                CT_VALUES.put("CT_COL1", "Nomenclatura");
                CT_VALUES.put("CT_COL2", "Massa Netta");
                CT_VALUES.put("CT_COL3", "Unità Suppl.");
                CT_VALUES.put("CT_COL4", "Valore Stat.");
                CR_VALUES.clear();
                export.rs_dati = rs_nc;
                if (export.rs_dati.first()) {
                    if (coordi_ct != null) {
                        con1200.this.setta_dati(coordi_ct, export.rs_dati);
                        export.scrivi_ciclici(coordi_ct);
                    }
                    while(!export.rs_dati.isAfterLast()) {
                        // controllo se ha cliccato su "annulla"
                        if (baseform.progress.isCancel())
                            return Globs.RET_CANCEL;
                        export.cur_row++;
                        setMessage(2, "Attendere...");
                        setMessage(1, "Elaborazione Record "+export.cur_row+"...");
                        // The second set is filtered in the same way as section 1, and its rows
                        // feed the rettifiche section.
                        if (export.rs_dati.getInt("intramov_typeoperaz") == 0 && export.rs_dati.getInt("intramov_typebenser") == 0) {
                            CC_VALUES.clear();
                            CC_VALUES.put("CC_DOCDESC", Globs.getDocDesc(export.rs_dati.getString("intramov_doccode"), export.rs_dati.getString("intramov_docdate"), export.rs_dati.getInt("intramov_docnum"), export.rs_dati.getString("intramov_docgroup"), export.rs_dati.getInt("intramov_cliforcode")));
                            CC_VALUES.put("CC_CLIFORDESC", export.rs_dati.getString("clifor_code")+"-"+export.rs_dati.getString("clifor_ragsoc"));
                            CC_VALUES.put("CC_COL1",    export.rs_dati.getString("intramov_nomenclcomb"));
                            CC_VALUES.put("CC_COL2",    Globs.convDouble(export.rs_dati.getDouble("intramov_massanetta"),   "###,##0.00", false));
                            CC_VALUES.put("CC_COL3",    Globs.convDouble(export.rs_dati.getDouble("intramov_unitasuppl"),   "###,##0.00", false));
                            CC_VALUES.put("CC_COL4",    Globs.convDouble(export.rs_dati.getDouble("intramov_valorestat"),   "###,##0.00", false));
                            if (coordi_cc != null) {
                                setta_dati(coordi_cc, export.rs_dati);
                                export.scrivi_ciclici(coordi_cc);
                            }
                            CR_VALUES.put("CR_TOTSEZIMPO", CR_VALUES.getDouble("CR_TOTSEZIMPO") + export.rs_dati.getDouble("intramov_importo"));
                            CF_VALUES.put("CF_TOTMODIMPO", CF_VALUES.getDouble("CF_TOTMODIMPO") + export.rs_dati.getDouble("intramov_importo"));
                        }
                        export.rs_dati.next();
                    }
                }
                CR_VALUES.put("CR_TOTSEZDESC", "TOTALE SEZIONE 2");
                if (coordi_cr != null) {
                    setta_dati(coordi_cr, rs_ft);
                    export.scrivi_ciclici(coordi_cr);
                }
                }
                // sezione 3
                if (!seztotals.getInt("intra2_sez3_rows").equals(Globs.DEF_INT)) {
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 3 - SERVIZI RICEVUTI");
                CT_VALUES.put("CT_COL1", "Servizio");
                CT_VALUES.put("CT_COL2", "Mod. Erogaz.");
                CT_VALUES.put("CT_COL3", "Mod. Incasso");
                CT_VALUES.put("CT_COL4", "Paese Pagam.");
                CR_VALUES.clear();
                export.rs_dati = rs_ft;
                if (export.rs_dati.first()) {
                    if (coordi_ct != null) {
                        con1200.this.setta_dati(coordi_ct, export.rs_dati);
                        export.scrivi_ciclici(coordi_ct);
                    }
                    while(!export.rs_dati.isAfterLast()) {
                        // controllo se ha cliccato su "annulla"
                        if (baseform.progress.isCancel())
                            return Globs.RET_CANCEL;
                        export.cur_row++;
                        setMessage(2, "Attendere...");
                        setMessage(1, "Elaborazione Record "+export.cur_row+"...");
                        // Services received use typebenser 1 on the first set, as counted in
                        // intra2_sez3_rows.
                        if (export.rs_dati.getInt("intramov_typeoperaz") == 0 && export.rs_dati.getInt("intramov_typebenser") == 1) {
                            CC_VALUES.clear();
                            CC_VALUES.put("CC_DOCDESC", Globs.getDocDesc(export.rs_dati.getString("intramov_doccode"), export.rs_dati.getString("intramov_docdate"), export.rs_dati.getInt("intramov_docnum"), export.rs_dati.getString("intramov_docgroup"), export.rs_dati.getInt("intramov_cliforcode")));
                            CC_VALUES.put("CC_CLIFORDESC", export.rs_dati.getString("clifor_code")+"-"+export.rs_dati.getString("clifor_ragsoc"));
                            CC_VALUES.put("CC_COL1",    export.rs_dati.getString("intramov_servcode"));
                            if (export.rs_dati.getString("intramov_moderogaz").equalsIgnoreCase("I"))
                                CC_VALUES.put("CC_COL2",    export.rs_dati.getString("intramov_moderogaz")+" - Istantanea");
                            else if (export.rs_dati.getString("intramov_moderogaz").equalsIgnoreCase("I"))
                                CC_VALUES.put("CC_COL2",    export.rs_dati.getString("intramov_moderogaz")+" - A più riprese");
                            if (export.rs_dati.getString("intramov_modincass").equalsIgnoreCase("B"))
                                CC_VALUES.put("CC_COL3",    export.rs_dati.getString("intramov_modincass")+" - Bonifico");
                            else if (export.rs_dati.getString("intramov_modincass").equalsIgnoreCase("A"))
                                CC_VALUES.put("CC_COL3",    export.rs_dati.getString("intramov_modincass")+" - Accredito");
                            else if (export.rs_dati.getString("intramov_modincass").equalsIgnoreCase("X"))
                                CC_VALUES.put("CC_COL3",    export.rs_dati.getString("intramov_modincass")+" - Altro");
                            CC_VALUES.put("CC_COL4",    export.rs_dati.getString("intramov_codnazpag"));
                            if (coordi_cc != null) {
                                setta_dati(coordi_cc, export.rs_dati);
                                export.scrivi_ciclici(coordi_cc);
                            }
                            CR_VALUES.put("CR_TOTSEZIMPO", CR_VALUES.getDouble("CR_TOTSEZIMPO") + export.rs_dati.getDouble("intramov_importo"));
                            CF_VALUES.put("CF_TOTMODIMPO", CF_VALUES.getDouble("CF_TOTMODIMPO") + export.rs_dati.getDouble("intramov_importo"));
                        }
                        export.rs_dati.next();
                    }
                }
                CR_VALUES.put("CR_TOTSEZDESC", "TOTALE SEZIONE 3");
                if (coordi_cr != null) {
                    setta_dati(coordi_cr, null);
                    export.scrivi_ciclici(coordi_cr);
                }
                }
                // sezione 4
                if (!seztotals.getInt("intra2_sez4_rows").equals(Globs.DEF_INT)) {
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 4 - RETTIFICHE SU SERVIZI RICEVUTI");
                CT_VALUES.put("CT_COL1", "Servizio");
                CT_VALUES.put("CT_COL2", "Mod. Erogaz.");
                CT_VALUES.put("CT_COL3", "Mod. Incasso");
                CT_VALUES.put("CT_COL4", "Paese Pagam.");
                CR_VALUES.clear();
                export.rs_dati = rs_nc;
                if (export.rs_dati.first()) {
                    if (coordi_ct != null) {
                        con1200.this.setta_dati(coordi_ct, export.rs_dati);
                        export.scrivi_ciclici(coordi_ct);
                    }
                    while(!export.rs_dati.isAfterLast()) {
                        // controllo se ha cliccato su "annulla"
                        if (baseform.progress.isCancel())
                            return Globs.RET_CANCEL;
                        export.cur_row++;
                        setMessage(2, "Attendere...");
                        setMessage(1, "Elaborazione Record "+export.cur_row+"...");
                        // Rows of the second set with typebenser 1 match intra2_sez4_rows.
                        if (export.rs_dati.getInt("intramov_typeoperaz") == 0 && export.rs_dati.getInt("intramov_typebenser") == 1) {
                            CC_VALUES.clear();
                            CC_VALUES.put("CC_DOCDESC", Globs.getDocDesc(export.rs_dati.getString("intramov_doccode"), export.rs_dati.getString("intramov_docdate"), export.rs_dati.getInt("intramov_docnum"), export.rs_dati.getString("intramov_docgroup"), export.rs_dati.getInt("intramov_cliforcode")));
                            CC_VALUES.put("CC_CLIFORDESC", export.rs_dati.getString("clifor_code")+"-"+export.rs_dati.getString("clifor_ragsoc"));
                            if (coordi_cc != null) {
                                setta_dati(coordi_cc, export.rs_dati);
                                export.scrivi_ciclici(coordi_cc);
                            }
                            CR_VALUES.put("CR_TOTSEZIMPO", CR_VALUES.getDouble("CR_TOTSEZIMPO") + export.rs_dati.getDouble("intramov_importo"));
                            CF_VALUES.put("CF_TOTMODIMPO", CF_VALUES.getDouble("CF_TOTMODIMPO") + export.rs_dati.getDouble("intramov_importo"));
                        }
                        export.rs_dati.next();
                    }
                }
                CR_VALUES.put("CR_TOTSEZDESC", "TOTALE SEZIONE 4");
                if (coordi_cr != null) {
                    setta_dati(coordi_cr, null);
                    export.scrivi_ciclici(coordi_cr);
                }
                }
                // totale modello
                CF_VALUES.put("CF_TOTMODDESC", "TOTALE MODELLO INTRA 2");
                if (coordi_cf != null) {
                    setta_dati(coordi_cf, null);
                    export.scrivi_ciclici(coordi_cf);
                }
                }

                // lastpage is true only while the closing fixed part is written and is reset
                // straight after. A later scrivi_fissi on the same export object therefore sees it
                // false again.
                export.lastpage = true;
                export.scrivi_fissi();
                export.lastpage = false;

            } catch (SQLException sqlEx) {
                Globs.gest_errore(context, sqlEx, true, true);
                return Globs.RET_ERROR;
            } catch (InterruptedException e) {
                Globs.gest_errore(context, e, true, false);
                return Globs.RET_CANCEL;
            }
            // ret is RET_OK unless the cancel listener changed it while the task was running.
            return ret;
        }
    }
}
