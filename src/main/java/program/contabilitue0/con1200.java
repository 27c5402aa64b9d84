/*
 * Drives an Intrastat form: it builds Swing widgets for period, year, data type and transmission
 * options, validates them, and turns intramov rows joined to tabdoc and clifor into either a
 * printed report or a fixed-width telematic file. Both paths call setta_filtri twice, once for
 * rows of the chosen period and once for credit-note rows that refer to other periods, and run
 * each resulting WHERE field as a query into its own scrollable result set. Each row is then
 * classified by intramov_typeoperaz into INTRA 1 or INTRA 2 and by intramov_typebenser into
 * sections. Printing must pass checkDati and prepare a Print_Export in stampa before MyTaskPrint
 * runs, while the file is built by MyTask from the telemgen button. Shared state lives in fields:
 * conn, WHERE, the five value maps read by setta_dati, the cached intermediary record and the
 * widget maps used through the whole class.
 */
package program.contabilitue0;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.SwingConstants;

import program.base.GlobsBase;
import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Clifor;
import program.db.aziendali.Coordi;
import program.db.aziendali.Tabprot;
import program.db.generali.Intermed;
import program.globs.Application;
import program.globs.ConvColumn;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.Lis_Form;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.Popup_Flussi;
import program.globs.anteprima.Print_Export;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextField;
import program.utility.sendemail.Popup_Mail;
import program.utility.sendemail.SendEmail;
import program.vari.Main;

/**
 * Report of intramov movements grouped into INTRA 1 and INTRA 2 models and their sections, written
 * through a record layout read with Coordi.
 *
 * Intrastat data export form: default values, form state, validation,
 * filter building and event listeners.
 */
public class con1200 extends Application {

    /**
     * Company database connection opened in the constructor. Both query statements, the protocol
     * lookup and update, the Lis_Form and the toolbar actions use it, and finalize disconnects it.
     */
    public Connection conn = null;
    // filtri
    private String WHERE = null;
    // hashmaps fissi e ciclici
    private MyHashMap FF_VALUES = null;
    /**
     * CT_VALUES, CC_VALUES, CR_VALUES and CF_VALUES, together with FF_VALUES above, hold values
     * keyed by record-layout parameter name. setta_dati searches them in the order FF, CT, CC, CR,
     * CF, so a key present in an earlier map hides the same key in a later one. MyTaskPrint
     * recreates all five at the start of each run, so they start empty for every print.
     */
    private MyHashMap CT_VALUES = null;
    private MyHashMap CC_VALUES = null;
    private MyHashMap CR_VALUES = null;
    private MyHashMap CF_VALUES = null;
    // form di lancio del report
    public Lis_Form baseform = null;
    // classe Print_Export
    private Print_Export export = null;
  /**
   * This source identifier.
   */
    private String progname="con1200";
 /**
   * The identifier of the main table for the data management.
   */  
    private String tablename = "intramov";
    /**
     * Single listener that settaeventi registers on the form's data fields; on focus loss it lets
     * settaText refresh the intermediary description.
     */
    private MyFocusListener focusListener = new MyFocusListener();
    /**
     * Intermediary record loaded by checkDati from the code in the intermediario field, or null
     * when no record matches. The telematic task reloads it only while it is still null, and
     * setta_dati_comuni reads it for the INTERM_ parameters and the predisp-dependent values.
     */
    private MyHashMap intermed = null;
    /**
     * Starts with no permits and receives one release at the end of each MyTaskPrint.done; no
     * method of this class acquires it.
     */
    private final Semaphore semaphore = new Semaphore(0);
    /**
     * Chooser shared by every save request; the save branch switches it to directories only just
     * before showing it.
     */
    private JFileChooser fc = new JFileChooser();
    /**
     * Items of the tipostampa combo; getOrderByCol and the tipostampa listener branch on the
     * selected index of this list.
     */
    private String[] TIPOSTAMPA_ITEMS = {"Comunicazione Intrastat"};
    /**
     * Indexes 0 to 11 are the calendar months and 12 to 15 the quarters. setta_filtri,
     * getIdPeriodo and the period fields of the telematic records all test these indexes directly,
     * so new items must go after index 15 or every one of those checks must change with them.
     */
    private String[] DFPERIODO_TYPE_ITEMS = {"Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno", "Luglio",
            "Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre", "1\u00b0 Trimestre", "2\u00b0 Trimestre",
            "3\u00b0 Trimestre", "4\u00b0 Trimestre"};
    /**
     * Index 1 restricts setta_filtri to customer rows (Clifor.TYPE_CLI), index 2 to supplier rows
     * (Clifor.TYPE_FOR); index 0 adds no counterpart-type condition.
     */
    private String[] TYPEDATI_TYPE_ITEMS = {"Fatture Emesse e Ricevute", "Solo Fatture Emesse", "Solo Fatture Ricevute"};
    /**
     * Choice used by section 2 records of the telematic file: index 0 follows the period type
     * chosen in dfperiodo, index 1 always writes a month and index 2 always a quarter for the
     * period of the referenced document.
     */
    private String[] NCPERIODO_ITEMS = {"In base al periodo corrente", "Riferite al Mese precedente",
            "Riferite al Trimestre precedente"};
    private String[] TYPEDATI_ACQVEN_ITEMS = {"Dati Fiscali e Statistici", "Solo dati Fiscali", "Solo dati Statistici"};
    /**
     * Items of the printorder combo placed in the print-control panel.
     */
    private String[] ORDERBY_ITEMS = {"Disposizione dati nel file XML", "Data registrazione e protocollo iva",
            "Data registrazione e num. prima nota"};
    /**
     * Source of the vettdf and vettdc maps when setta_dati_comuni runs with type 1.
     */
    private Popup_Flussi flussi = null;

    private static final long serialVersionUID = 1L;

    /**
     * Background worker for the printed report. It runs the two queries on helper threads, counts
     * rows per model and section, then walks the result sets once per section, filling the value
     * maps and handing them to Print_Export through setta_dati and scrivi_ciclici. Its cancel
     * handler and the row loops share baseform.progress, so a user cancel stops either the running
     * query or the next row.
     */
    class MyTaskPrint extends SwingWorker<Object, Object> {

        /**
         * Result returned when no early exit happens; the cancel handler sets it to RET_CANCEL
         * from the event thread.
         */
        private String ret = Globs.RET_OK;
        /**
         * One statement serves both queries; it is a field so the cancel handler can call cancel
         * on it while a query runs.
         */
        private Statement st = null;
        private ResultSet rs_ft = null;
        private ResultSet rs_nc = null;
        private String query = null;
        /**
         * Thread running the query in progress; the cancel handler interrupts it and the worker
         * waits for it with join.
         */
        private Thread th_query = null;
        /**
         * Layout code from the toolbar and application id from gl, captured once at construction
         * and passed to every Coordi.findrecord call of the run.
         */
        private String coordi_code, coordi_appl;
        /**
         * Record-layout rows per level, loaded only after the data queries succeed. Any of them
         * may be null, and every write through them is guarded by a null check, so a missing level
         * is simply not printed.
         */
        private ResultSet coordi_ct;
        private ResultSet coordi_cc;
        private ResultSet coordi_cr;
        private ResultSet coordi_cf;
        private ResultSet coordi_ff;

        /**
         * Must be created after initialize has built baseform, since it reads the layout code from
         * the toolbar.
         */
        public MyTaskPrint() {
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
                // Fresh maps for each run, so values set by a previous print cannot reach this
                // one.
                CT_VALUES = new MyHashMap();
                CC_VALUES = new MyHashMap();
                CR_VALUES = new MyHashMap();
                CF_VALUES = new MyHashMap();

                // cerco il tracciato record
                Coordi.findrecord(null, coordi_code, coordi_appl, 0, false, 0, 0);

                // Slot 1 carries the main progress message and slot 2 the secondary line, routed
                // through setMessage.
                setMessage(1, "Esecuzione Query...");
                setMessage(2, "Attendere...");
                // A scroll-insensitive type is required: both result sets are rewound with first()
                // several times, once for the totals and again for each section that reads them.
                st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                // rimuovo listener per evitare accumulo
                for (ActionListener act : baseform.progress.btn_annulla.getActionListeners()) {
                    // Listeners from earlier runs are dropped so one click on the cancel button
                    // triggers only this task's handler.
                    baseform.progress.btn_annulla.removeActionListener(act);
                }
                // aggiungo listener per terminare il task
                baseform.progress.btn_annulla.addActionListener(new ActionListener() {

                    // Runs on the event thread. It ignores clicks once cancel is already flagged,
                    // asks for confirmation with No as the default, then detaches itself, flags
                    // the progress as cancelled and aborts both the statement and the query
                    // thread.
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // se ha gia'cliccato su annulla non e'ammesso
                        if (baseform.progress.isCancel())
                            return;
                        // richiede la conferma
                        Object[] opt = { "    Si    ", "    No    " };
                        int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?",
                            JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
                        // Index 0 is the Si option; any other answer, including closing the
                        // dialog, leaves the task running.
                        if (retmsg != 0)
                            return;
                        // rimuove il listener
                        baseform.progress.btn_annulla.removeActionListener(this);
                        // This flag is what doInBackground polls after each query and before each
                        // row, so it ends the task even when nothing is running on the statement.
                        baseform.progress.setCancel(true);

                        try {
                            if (st != null)
                                st.cancel();
                            if (th_query != null)
                                th_query.interrupt();
                            // If st.cancel throws, the interrupt and this assignment are skipped,
                            // but the flag set above still makes the worker stop at its next
                            // check.
                            ret = Globs.RET_CANCEL;
                        } catch (SQLException sqlEx) {
                            Globs.gest_errore(null, sqlEx, true, false);
                        }
                    }
                });

                // typedoc 0 rewrites the WHERE field for rows of the chosen period; the query
                // concatenates that field, which already starts with a space and the WHERE
                // keyword.
                con1200.this.setta_filtri(null, 0);
                // Registration date then registration number for both queries, so rows come out in
                // chronological order inside every section.
                final String orderby = "intramov_dtreg,intramov_numreg";
                query = "SELECT * FROM intramov LEFT JOIN tabdoc ON intramov_doccode = tabdoc_code LEFT JOIN clifor ON clifor_codetype = intramov_clifortype AND clifor_code = intramov_cliforcode" +
                        con1200.this.WHERE +
                        " ORDER BY " + orderby;
                // The query runs on its own thread and the worker waits on join until it returns.
                // An SQL error is reported inside that thread and leaves rs_ft null, which the
                // no-data test below treats like an empty set.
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
                th_query.join();
                // Checked after the join because a cancelled statement can come back without
                // usable data.
                if (baseform.progress.isCancel())
                    return Globs.RET_CANCEL;

                // typedoc 1 switches WHERE to credit-note rows whose referenced document date lies
                // outside the period; this query fills rs_nc.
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

                // No data only when both sets are missing or empty; first() also leaves each set
                // on its first row.
                if ((rs_ft == null || !rs_ft.first()) && (rs_nc == null || !rs_nc.first()))
                    return Globs.RET_NODATA;

                // cerco singoli livelli del tracciato record
                int li_padre = 1;
                // Levels 2 to 5 feed the section header (CT), detail row (CC), section total (CR)
                // and model total (CF) writes below; level 1 is the fixed part written at the
                // start and again on the last page.
                coordi_ct = Coordi.findrecord(null, coordi_code, coordi_appl, 2, false, li_padre, 8);
                coordi_cc = Coordi.findrecord(null, coordi_code, coordi_appl, 3, false, li_padre, 8);
                coordi_cr = Coordi.findrecord(null, coordi_code, coordi_appl, 4, false, li_padre, 8);
                coordi_cf = Coordi.findrecord(null, coordi_code, coordi_appl, 5, false, li_padre, 8);
                // ricavo c.r. fissi
                coordi_ff = Coordi.findrecord(null, coordi_code, coordi_appl, 1, false, 1, 8);

                // inizializzo
                setta_dati(coordi_ff, null);
                // The setta_dati call just above passes no data row, so database-column parameters
                // stay at the default string and only form and map values resolve in the fixed
                // part.
                export.scrivi_fissi();

                // calcolo totali modello-sezione
                MyHashMap seztotals = new MyHashMap();
            	// Counting pass over rs_ft: rows and intramov_importo are summed per model and
            	// section key, and the row keys later decide which models and sections are
            	// printed. typeoperaz 1 goes to intra1 keys and 0 to intra2; typebenser 0 goes to
            	// section 1, 1 to section 3, and for INTRA 1 any other value to section 5. Rows
            	// with other typeoperaz values are not counted.
            	if (rs_ft != null && rs_ft.first()) {
            	    while(!rs_ft.isAfterLast()) {
            	        if (rs_ft.getInt("intramov_typeoperaz") == 1) {
            	            if (rs_ft.getInt("intramov_typebenser") == 0) {
            	                seztotals.put("intra1_sez1_rows", seztotals.getInt("intra1_sez1_rows") + 1);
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
                // Counting pass over the credit-note set: typebenser 0 feeds section 2 and 1 feeds
                // section 4; other typebenser values are not counted here.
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
                // A model is printed when any of its sections counted rows. CT_VALUES restarts
                // with the model title and CF_VALUES is emptied so CF_TOTMODIMPO sums only this
                // model's sections.
                CT_VALUES.clear();
                CT_VALUES.put("CT_DESCMOD", "INTRA1 - CESSIONI");
                CF_VALUES.clear();

                // sezione 1
                if (!seztotals.getInt("intra1_sez1_rows").equals(Globs.DEF_INT)) {
                // INTRA 1 section 1 lists rows of rs_ft with typeoperaz 1 and typebenser 0; the
                // four CT_COL headers name the goods columns filled into CC_COL1 to CC_COL4 below.
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 1 - CESSIONI DI BENI");
                CT_VALUES.put("CT_COL1", "Nomenclatura");
                CT_VALUES.put("CT_COL2", "Massa Netta");
                CT_VALUES.put("CT_COL3", "Unità Suppl.");
                CT_VALUES.put("CT_COL4", "Valore Stat.");
                // Cleared per section so CR_TOTSEZIMPO restarts from nothing; the description key
                // is added after the loop.
                CR_VALUES.clear();
                // export.rs_dati is the set Print_Export reads from; each section points it at
                // rs_ft or rs_nc before rewinding it.
                export.rs_dati = rs_ft;
                if (export.rs_dati.first()) {
                    // The section header is written once, with the first row as its data row,
                    // before any detail.
                    if (coordi_ct != null) {
                        setta_dati(coordi_ct, export.rs_dati);
                        export.scrivi_ciclici(coordi_ct);
                    }
                    // Every row of the set is visited and counted in export.cur_row whether it
                    // matches or not, so the record number in the progress message keeps growing
                    // across sections and models.
                    while(!export.rs_dati.isAfterLast()) {
                        // controllo se ha cliccato su "annulla"
                        if (baseform.progress.isCancel())
                            return Globs.RET_CANCEL;
                        export.cur_row++;
                        setMessage(2, "Attendere...");
                        setMessage(1, "Elaborazione Record "+export.cur_row+"...");
                        if (export.rs_dati.getInt("intramov_typeoperaz") == 1 && export.rs_dati.getInt("intramov_typebenser") == 0) {
                            CC_VALUES.clear();
                            // Document description and counterpart code plus name are rebuilt for
                            // each matching row; clearing CC_VALUES first keeps a value from the
                            // previous row from reappearing when a column is missing.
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
                            // Both totals add the unrounded intramov_importo of each matching row:
                            // the section total is printed after the loop and the model total
                            // after the last section of the model.
                            CR_VALUES.put("CR_TOTSEZIMPO", CR_VALUES.getDouble("CR_TOTSEZIMPO") + export.rs_dati.getDouble("intramov_importo"));
                            CF_VALUES.put("CF_TOTMODIMPO", CF_VALUES.getDouble("CF_TOTMODIMPO") + export.rs_dati.getDouble("intramov_importo"));
                        }
                        export.rs_dati.next();
                    }
                }
                // Section total: the description is set here and the amount was accumulated by the
                // loop above.
                CR_VALUES.put("CR_TOTSEZDESC", "TOTALE SEZIONE 1");
                if (coordi_cr != null) {
                    setta_dati(coordi_cr, export.rs_dati);
                    export.scrivi_ciclici(coordi_cr);
                }
                }
                // sezione 2
                if (!seztotals.getInt("intra1_sez2_rows").equals(Globs.DEF_INT)) {
                // Same filter as section 1, but on the credit-note set rs_nc, so this section
                // lists INTRA 1 goods rows whose referenced document belongs to another period.
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 2 - RETTIFICHE SU CESSIONI DI BENI");
                CT_VALUES.put("CT_COL1", "Nomenclatura");
                CT_VALUES.put("CT_COL2", "Massa Netta");
                CT_VALUES.put("CT_COL3", "Unità Suppl.");
                CT_VALUES.put("CT_COL4", "Valore Stat.");
                CR_VALUES.clear();
                export.rs_dati = rs_nc;
                if (export.rs_dati.first()) {
                    if (coordi_ct != null) {
                        setta_dati(coordi_ct, export.rs_dati);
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
                // Period rows with typebenser 1. The codes in intramov_moderogaz and
                // intramov_modincass are shown with a description; any other code leaves CC_COL2
                // or CC_COL3 unset after the clear.
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 3 - SERVIZI RESI");
                CT_VALUES.put("CT_COL1", "Servizio");
                CT_VALUES.put("CT_COL2", "Mod. Erogaz.");
                CT_VALUES.put("CT_COL3", "Mod. Incasso");
                CT_VALUES.put("CT_COL4", "Paese Pagam.");
                CR_VALUES.clear();
                export.rs_dati = rs_ft;
                if (export.rs_dati.first()) {
                    if (coordi_ct != null) {
                        setta_dati(coordi_ct, export.rs_dati);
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
                            // equalsIgnoreCase lets lower-case codes match too, and the stored
                            // text is kept in front of the label, e.g. a code r is shown as r - A
                            // più riprese.
                            if (export.rs_dati.getString("intramov_moderogaz").equalsIgnoreCase("I"))
                            CC_VALUES.put("CC_COL2",    export.rs_dati.getString("intramov_moderogaz")+" - Istantanea");
                            else if (export.rs_dati.getString("intramov_moderogaz").equalsIgnoreCase("R"))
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
                    setta_dati(coordi_cr, export.rs_dati);
                    export.scrivi_ciclici(coordi_cr);
                }
                }
                // sezione 4
                if (!seztotals.getInt("intra1_sez4_rows").equals(Globs.DEF_INT)) {
                // Credit-note service rows print only the document and counterpart descriptions.
                // CC_COL1 to CC_COL4 stay absent after the clear, so layout parameters with those
                // names resolve to the default string unless the FF or CT map holds the same key.
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 4 - RETTIFICHE SU SERVIZI RESI");
                CT_VALUES.put("CT_COL1", "Servizio");
                CT_VALUES.put("CT_COL2", "Mod. Erogaz.");
                CT_VALUES.put("CT_COL3", "Mod. Incasso");
                CT_VALUES.put("CT_COL4", "Paese Pagam.");
                CR_VALUES.clear();
                export.rs_dati = rs_nc;
                if (export.rs_dati.first()) {
                    if (coordi_ct != null) {
                        setta_dati(coordi_ct, export.rs_dati);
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
                // Section 5 writes only its title and its total line; no detail rows are written
                // and no amount is added to CR_VALUES for it.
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
                // The model total reads CF_VALUES, whose amount was increased by every detail row
                // of the model's sections.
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
                // INTRA 2 repeats the INTRA 1 pattern for rows with typeoperaz 0 under the
                // ACQUISTI titles; it has four sections and no section 5.
                CT_VALUES.clear();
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
                        setta_dati(coordi_ct, export.rs_dati);
                        export.scrivi_ciclici(coordi_ct);
                    }
                    while(!export.rs_dati.isAfterLast()) {
                        // controllo se ha cliccato su "annulla"
                        if (baseform.progress.isCancel())
                            return Globs.RET_CANCEL;
                        export.cur_row++;
                        setMessage(2, "Attendere...");
                        setMessage(1, "Elaborazione Record "+export.cur_row+"...");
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
                    // This total passes no data row, so database-column parameters of the total
                    // level stay at the default string.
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
                        setta_dati(coordi_ct, export.rs_dati);
                        export.scrivi_ciclici(coordi_ct);
                    }
                    while(!export.rs_dati.isAfterLast()) {
                        // controllo se ha cliccato su "annulla"
                        if (baseform.progress.isCancel())
                            return Globs.RET_CANCEL;
                        export.cur_row++;
                        setMessage(2, "Attendere...");
                        setMessage(1, "Elaborazione Record "+export.cur_row+"...");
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
                // INTRA 2 section 3 lists period service rows with typeoperaz 0 and typebenser 1,
                // with the same description mapping for delivery and payment modes as INTRA 1
                // section 3.
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 3 - SERVIZI RICEVUTI");
                CT_VALUES.put("CT_COL1", "Servizio");
                CT_VALUES.put("CT_COL2", "Mod. Erogaz.");
                CT_VALUES.put("CT_COL3", "Mod. Incasso");
                CT_VALUES.put("CT_COL4", "Paese Pagam.");
                CR_VALUES.clear();
                export.rs_dati = rs_ft;
                if (export.rs_dati.first()) {
                    if (coordi_ct != null) {
                        setta_dati(coordi_ct, export.rs_dati);
                        export.scrivi_ciclici(coordi_ct);
                    }
                    while(!export.rs_dati.isAfterLast()) {
                        // controllo se ha cliccato su "annulla"
                        if (baseform.progress.isCancel())
                            return Globs.RET_CANCEL;
                        export.cur_row++;
                        setMessage(2, "Attendere...");
                        setMessage(1, "Elaborazione Record "+export.cur_row+"...");
                        if (export.rs_dati.getInt("intramov_typeoperaz") == 0 && export.rs_dati.getInt("intramov_typebenser") == 1) {
                            CC_VALUES.clear();
                            CC_VALUES.put("CC_DOCDESC", Globs.getDocDesc(export.rs_dati.getString("intramov_doccode"), export.rs_dati.getString("intramov_docdate"), export.rs_dati.getInt("intramov_docnum"), export.rs_dati.getString("intramov_docgroup"), export.rs_dati.getInt("intramov_cliforcode")));
                            CC_VALUES.put("CC_CLIFORDESC", export.rs_dati.getString("clifor_code")+"-"+export.rs_dati.getString("clifor_ragsoc"));
                            CC_VALUES.put("CC_COL1",    export.rs_dati.getString("intramov_servcode"));
                            if (export.rs_dati.getString("intramov_moderogaz").equalsIgnoreCase("I"))
                                CC_VALUES.put("CC_COL2",    export.rs_dati.getString("intramov_moderogaz")+" - Istantanea");
                            else if (export.rs_dati.getString("intramov_moderogaz").equalsIgnoreCase("R"))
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
                // INTRA 2 section 4 lists credit-note service rows, again with only document and
                // counterpart descriptions.
                CT_VALUES.put("CT_DESCSEZ", "SEZIONE 4 - RETTIFICHE SU SERVIZI RICEVUTI");
                CT_VALUES.put("CT_COL1", "Servizio");
                CT_VALUES.put("CT_COL2", "Mod. Erogaz.");
                CT_VALUES.put("CT_COL3", "Mod. Incasso");
                CT_VALUES.put("CT_COL4", "Paese Pagam.");
                CR_VALUES.clear();
                export.rs_dati = rs_nc;
                if (export.rs_dati.first()) {
                    if (coordi_ct != null) {
                        setta_dati(coordi_ct, export.rs_dati);
                        export.scrivi_ciclici(coordi_ct);
                    }
                    while(!export.rs_dati.isAfterLast()) {
                        // controllo se ha cliccato su "annulla"
                        if (baseform.progress.isCancel())
                            return Globs.RET_CANCEL;
                        export.cur_row++;
                        setMessage(2, "Attendere...");
                        setMessage(1, "Elaborazione Record "+export.cur_row+"...");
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

                // lastpage is raised only for this closing write of the fixed part and reset right
                // after, so Print_Export can tell it apart from the opening write made at the
                // start.
                export.lastpage = true;
                export.scrivi_fissi();
                export.lastpage = false;

            } catch (SQLException sqlEx) {
                Globs.gest_errore(context, sqlEx, true, true);
                // Any SQL error while reading or writing ends the task as an error; done passes
                // this code on to end_doc.
                return Globs.RET_ERROR;
            } catch (InterruptedException e) {
                Globs.gest_errore(context, e, true, false);
                // An interrupted join is treated as a cancellation.
                return Globs.RET_CANCEL;
            }
            // RET_OK, or RET_CANCEL when the cancel handler ran after the last row check.
            return ret;
        }

        @Override
        protected void done() {
            // Runs on the event thread after doInBackground: the progress closes first, then
            // end_doc receives the task result, or RET_ERROR or RET_CANCEL when get throws.
            baseform.progress.finish();
            try {
                // get rethrows failures of doInBackground wrapped in ExecutionException, so even a
                // runtime error in the task still reaches end_doc, as RET_ERROR.
                String ret = (String) get();
                export.end_doc(ret);
            } 
            catch (ExecutionException e) {
                export.end_doc(Globs.RET_ERROR);
                Globs.gest_errore(context,e,true,false);
            } 
            catch (CancellationException e) {
                export.end_doc(Globs.RET_CANCEL);
                Globs.gest_errore(context,e,true,false);
            } 
            catch (InterruptedException e) {
                export.end_doc(Globs.RET_CANCEL);
                Globs.gest_errore(context,e,true,false);
            }
            
            try {
                // Result sets and statement are closed only after end_doc has been called; a close
                // failure is reported but does not prevent the release below.
                if (rs_ft != null)
                    rs_ft.close();
                if (rs_nc != null)
                    rs_nc.close();
                if (st != null)
                    st.close();
            } catch (SQLException e) {
                Globs.gest_errore(context,e,true,false);
            }

            // Released on every outcome, after the cleanup above.
            semaphore.release();
        }
        
        /**
         * Maps a mode to the progress bar: 0, 1 and 2 set the message line with the same number, 3
         * closes the progress, any other mode does nothing.
         */
        public void setMessage(int mode, String str) {
            switch (mode) {
                case 0:
                    baseform.progress.setmex(0, str);
                    break;
                case 1:
                    baseform.progress.setmex(1, str);
                    break;
                case 2:
                    baseform.progress.setmex(2, str);
                    break;
                case 3:
                    baseform.progress.finish();
                    break;
            }
        }
          
        /**
         * Fills export.vettdf and export.vettdc for one layout level. It rewinds rs_coordi and,
         * for each row whose coordi_object is 1 or 2, resolves coordi_param into a value: object 2
         * is a variable taken from the form or the value maps, object 1 names a column of dati
         * converted by ConvColumn. Rows with any other object code are skipped.
         */
        public void setta_dati(ResultSet rs_coordi, ResultSet dati) {
            try {
                String param = Globs.DEF_STRING, valore = Globs.DEF_STRING;
                
                for (rs_coordi.first() ; !rs_coordi.isAfterLast() ; rs_coordi.next()) {
                    // Both are reset for each layout row, so a parameter with no source gets
                    // Globs.DEF_STRING instead of the value of the previous row.
                    param = Globs.DEF_STRING;
                    valore = Globs.DEF_STRING;
                    if (rs_coordi.getInt("coordi_object") >= 1 && rs_coordi.getInt("coordi_object") <= 2) {
                        param = rs_coordi.getString("coordi_param");

                        if (rs_coordi.getInt("coordi_object") == 2) { // setto direttamente il valore
                            // DFPERIODO, ANNOELAB and TYPEDATI come straight from the widgets
                            // before any map lookup, so no map can override them. RIGACORPOPROG is
                            // tested last and gives the current row number of dati, e.g. 3 while
                            // dati is on its third row, or the default string without dati.
                            if (param.equalsIgnoreCase("DFPERIODO"))
                                valore = cmb_vett.get("dfperiodo").getSelectedItem().toString();
                            else if (param.equalsIgnoreCase("ANNOELAB"))
                                valore = txt_vett.get("annoelab").getText();
                            else if (param.equalsIgnoreCase("TYPEDATI"))
                                valore = cmb_vett.get("typedati").getSelectedItem().toString();
                            else if (FF_VALUES.containsKey(param))
                                valore = FF_VALUES.get(param).toString();
                            else if (CT_VALUES.containsKey(param))
                                valore = CT_VALUES.get(param).toString();
                            else if (CC_VALUES.containsKey(param))
                                valore = CC_VALUES.get(param).toString();
                            else if (CR_VALUES.containsKey(param))
                                valore = CR_VALUES.get(param).toString();
                            else if (CF_VALUES.containsKey(param))
                                valore = CF_VALUES.get(param).toString();
                            else if (param.equalsIgnoreCase("RIGACORPOPROG")) // Progressivo Riga
                                valore = (dati != null ? String.valueOf(dati.getRow()) : valore);
                        }
                        else {
                            // Without a data row, column parameters keep the default string;
                            // fixed-part, model-total and several section-total writes call this
                            // with null.
                            if (dati != null) {
                                valore = ConvColumn.convIntValues(param, dati.getString(param));
                            }
                        }

                        // coordi_type 1 goes to vettdf; every other value goes to vettdc.
                        if (rs_coordi.getInt("coordi_type") == 1) // DF
                            export.vettdf.put(param, valore);    
                        else // DC
                            export.vettdc.put(param, valore);    
                    }
                }
            } 
            catch (SQLException e) {
                // An SQL error is reported without stopping the caller; values already stored stay
                // in the export maps.
                Globs.gest_errore(context,e,true,false);
            }
        }
    }
    
  /**
   * The constructor.
   */
  public con1200(Gest_Lancio gl, String arg) {
    // Opens a company database connection of its own. On failure it shows an error and returns
    // before gl, baseform and the widgets are set, leaving the form empty.
    conn = Globs.DB.connetti(Database.DBAZI,Database.multiConn);
    if (conn==null) {
      Globs.mexbox(context, "Errore", "Errore nella connessione al Database!",JOptionPane.ERROR_MESSAGE);
      return;
    }

    // gl must be stored before initialize, which hands it to Lis_Form.
    this.gl = gl;
	/** ///////// INIZIO INIZIALIZZAZIONE CAMPI ///////////////// */
    gc = new Gest_Color(gl.applic);
    
    // initialize creates baseform and every widget; gc.setComponents, settaeventi and settaPredef
    // below all work on them, so this order must be kept.
    initialize();
  
    gc.setComponents(this);
    settaeventi();        
    settaPredef();
    
    // AGGIUNGERE GESTIONE GUI E CAMPI ESCLUSIVAMENTE DOPO LA INIT LISFORM    
    btn_vett.get("docpdfvis").setVisible(false);
    btn_vett.get("telemcheck").setVisible(false);
  }

  /**
   * This method preset some graphic components.
   */
    @Override
  public void settaPredef() {
    // Fills the defaults: year from the company record, transmission date set to today, period set
    // to the previous month, and transmission fields from company settings; then the form enters
    // no-print mode and gl records the widget set.
    Calendar datecurr = Calendar.getInstance(); // data corrente
    
    // Only visible fields get a default, so a form that hides them keeps their text untouched.
    if (txt_vett.get("annoelab").isVisible())
        txt_vett.get("annoelab").setMyText(Globs.AZIENDA.getString("azienda_annogest"));
    
    if (txt_vett.get("dtflusso").isVisible())
        txt_vett.get("dtflusso").setMyText(Globs.calendartochar(datecurr,Globs.DATE_VIS,Globs.TYPE_DATE));
    
    // Calendar.MONTH is 0-based like the month indexes of dfperiodo: in May (4) index 3, April, is
    // selected. In January (0) and February (1) the combo keeps its initial selection.
    int mese = datecurr.get(Calendar.MONTH);
    if (mese > 1) {
        mese--;
        cmb_vett.get("dfperiodo").setSelectedIndex(mese);  // carico comunque il mese solare precedente all'attuale
    }
    // The company value is used directly as the combo index, so azienda_compredisp must stay
    // within the items of AZIENDA_TELPREDISP_ITEMS.
    cmb_vett.get("predisp").setSelectedIndex(Globs.AZIENDA.getInt("azienda_compredisp")); // 1 Terzo, 0 Contribuente
    txt_vett.get("intermediario").setText(Globs.AZIENDA.getString("azienda_comintermed") ); 
    txt_vett.get("intrasezdog").setText(Globs.AZIENDA.getString("azienda_intra_sezdog")); 
    txt_vett.get("utabil").setText(Globs.AZIENDA.getString("azienda_intra_utabil")); 
    
    // Daily sending counter starts at 1; padded to two digits it ends the telematic file name,
    // e.g. 1 gives .I01.
    txt_vett.get("gioprg").setText("1");
    
    // Puts the form in no-print mode and refreshes enable state and intermediary label; the
    // OPT_NULL call then records the initial widget set in gl.
    settacampi(Globs.MODE_NOPRINT, true);
    gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);    
  }
 
  /**
   * Returns a month number from 1 to 12 for the selected period: months give index plus one,
   * quarters give their last month. Worked through: index 13, 2° Trimestre, gives 14 and then 6.
   */
  private int getIdPeriodo() {
      int id = (cmb_vett.get("dfperiodo").getSelectedIndex()+1);
      
      // Se id == 13, 14, 15, 16 è un trimestre
      
      if (id == 13) { // MARZO
          id = 3;
      }
      else if (id == 14) { // GIUGNO
          id = 6;
      }
      else if (id == 15) { // SETTEMBRE
          id = 9;
      }
      else if (id == 16) { // DICEMBRE
          id = 12;
      }
      
      return id;
  }
  
    /**
     * With print type 0 the order is counterpart type, counterpart code, registration date and
     * number; otherwise the default string is returned.
     */
    public String getOrderByCol() {
        String col = Globs.DEF_STRING; 

        if (cmb_vett.get("tipostampa").getSelectedIndex() == 0)
            col = "intramov_clifortype,intramov_cliforcode,intramov_dtreg,intramov_numreg";
        else {
            cmb_vett.get("tipostampa").getSelectedIndex();
        }
        
        return col;
    }

  /**
   * This method set active/inactive the graphic components. It is called by the Gest_Lancio
   * and it is overriding the previous setting.
   * See setta_struttura in Gest_Lancio for further information.
   */
    @Override
  public void settaStato() {
    // Enables or disables every label, text field, button and combo according to
    // baseform.stato_dati, then passes all widget maps to gl with OPT_STATE. Check boxes, text
    // areas, radio buttons and panels are not touched by the loops and reach gl only through
    // setKeysData, which runs last and so decides their final state.
    for (Map.Entry<String,MyLabel> entry : lbl_vett.entrySet())
      entry.getValue().setEnabled(baseform.stato_dati);
    for (Map.Entry<String,MyTextField> entry : txt_vett.entrySet()) {
      entry.getValue().setEnabled(baseform.stato_dati);
    }
    for (Map.Entry<String,MyButton> entry : btn_vett.entrySet())
        entry.getValue().setEnabled(baseform.stato_dati);
    for (Map.Entry<String,MyComboBox> entry : cmb_vett.entrySet())
      entry.getValue().setEnabled(baseform.stato_dati);

    gl.setKeysData(Gest_Lancio.OPT_STATE, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);
  }

  /**
   * This method associate the label value to the correspondent textfield number identifier.
   * If comp is null all the textfield are considered.
   */
    @Override
  public void settaText(Component comp) {
    // --------> CONTROLLO SE L'INTERMEDIARIO E' PRESENTE
    if (comp==null || comp.equals(txt_vett.get("intermediario")) && txt_vett.get("intermediario").isTextChanged() ) {
        // && binds tighter than ||: a null comp always reloads the intermediary description, while
        // a specific component reloads it only when it is the intermediario field and its text has
        // changed.
        Intermed.findrecord_obj(txt_vett.get("intermediario"), lbl_vett.get("intermediario"), Globs.DEF_STRING);
    }
  }


  /**
   * This method set the correct opening mode of the form.
   */
  @Override
  public void settacampi(int openmode, boolean settaval) {
    // Guards calls made before initialize has built baseform. When setOpenMode returns false only
    // the enable state is refreshed; otherwise the intermediary label is also reloaded through
    // settaText(null).
    if (baseform == null) return;
    boolean ret = baseform.setOpenMode(openmode, settaval);
    if (!ret) {
      settaStato();
      return;
    }
    settaStato();
    settaText(null);
  }

  /**
   * This method check the key fields.
   */
  @Override
  public Boolean checkChiavi() {
    // No key fields exist on this form, so this check always lets the launch go on.
    return true;
  }

  /**
   * This method check the data fields.
   */
    @Override
  public Boolean checkDati() {
    // Controllo Anno di riferimento
    if ( ( txt_vett.get("annoelab").getInt().equals( Globs.DEF_INT ) ) ) {  
      // A year equal to Globs.DEF_INT stops the run with focus on the year field.
      Globs.mexbox(context,"Attenzione","Anno di riferimento non valido!",JOptionPane.WARNING_MESSAGE);
      baseform.setFocus( txt_vett.get("annoelab") );
      return false;
    }
    
    // The intermediary is looked up on every check, whatever the predisp choice, and kept in the
    // intermed field for the telematic task and setta_dati_comuni.
    intermed = DatabaseActions.getMyHashMapFromRS(Intermed.findrecord( txt_vett.get("intermediario").getText() ));
    
    // Se l'intermediario DEVE presentare la dichiarazione
    if (cmb_vett.get("predisp").getSelectedIndex() == 1) { // Predisposizione 0 Contribuente 1 Incaricato alla trasmissione
        // With predisp index 1 the intermediary must exist and have a fiscal code or a VAT number;
        // either one is enough.
        if (intermed == null) {
            Globs.mexbox(context,"Attenzione","Codice intermediario non valido!",JOptionPane.WARNING_MESSAGE);
            baseform.setFocus( txt_vett.get("intermediario") );
            return false;
        } 
        else {
            if (intermed.getString("intermed_ragcf").isEmpty() && intermed.getString("intermed_ragpiva").isEmpty()) {
                Globs.mexbox(context,"Attenzione","Codice fiscale / Partita IVA dell'intermediario non valido!",JOptionPane.WARNING_MESSAGE);
                baseform.setFocus( txt_vett.get("intermediario") );
                return false;
            }
        }
    }
    else {
        // Otherwise the company itself must have both a VAT number and a fiscal code, checked in
        // that order.
        if (Globs.AZIENDA.getString("azienda_ragpiva").isEmpty()) {
            Globs.mexbox(context,"Attenzione","Partita IVA in anagrafica azienda non valida!",JOptionPane.WARNING_MESSAGE);
            baseform.setFocus( cmb_vett.get("predisp") );
            return false;
        }

        if (Globs.AZIENDA.getString("azienda_ragcf").isEmpty()) {
            Globs.mexbox(context,"Attenzione","Codice fiscale in anagrafica azienda non valido!",JOptionPane.WARNING_MESSAGE);
            baseform.setFocus( cmb_vett.get("predisp") );
            return false;
        }
    }
    
    // A fiscal representative role (azienda_fiscarica above 0) needs its fiscal code; the role
    // name in the message is AZIENDA_FISCARICA_ITEM at that same index.
    if ( ( Globs.AZIENDA.getInt("azienda_fiscarica") > 0) && Globs.AZIENDA.getString("azienda_fiscf").isEmpty()) {
       Globs.mexbox(context,"Attenzione","Codice fiscale del " + GlobsBase.AZIENDA_FISCARICA_ITEM[Globs.AZIENDA.getInt("azienda_fiscarica")] + " in anagrafica azienda non valido!",JOptionPane.WARNING_MESSAGE);
       baseform.setFocus( cmb_vett.get("predisp") );
       return false;
    }
    
    return true;
  }

  /**
   * This method sets all the additional filters in the SQL where condition.
   */
  public String setta_filtri(ArrayList<String> sel_filters, int typedoc) {
    // Builds the condition into the WHERE field: each clause is appended behind an @AND marker,
    // then the first marker becomes WHERE and the others AND, e.g. " @AND a @AND b" turns into "
    // WHERE a AND b". Callers in this class read the WHERE field, not the returned string.
    String tmp_where = "";
    String ret_filters = "";
    ArrayList<String[]> tmp_vett = new ArrayList<String[]>();    
    String popfilter = null;
    WHERE = Globs.DEF_STRING;
    
    // Both calendars start from the current instant; only year, month and day are set, and
    // calendartochar with TYPE_DATE formats just the date part.
    Calendar dateiniz = Calendar.getInstance();
    Calendar datefine = Calendar.getInstance();

    // Month indexes match Calendar's 0-based months. Day 1 is set before getActualMaximum so the
    // maximum is taken for the target month and not the current one; when today is the 31st,
    // setting a 30-day month with the current day would roll over into the next month.
    if (cmb_vett.get("dfperiodo").getSelectedIndex() <= 11) {
            dateiniz.set( txt_vett.get("annoelab").getInt(), cmb_vett.get("dfperiodo").getSelectedIndex(), 1);    
            datefine.set( txt_vett.get("annoelab").getInt(), cmb_vett.get("dfperiodo").getSelectedIndex(), 1);    
            datefine.set( txt_vett.get("annoelab").getInt(), cmb_vett.get("dfperiodo").getSelectedIndex(), datefine.getActualMaximum(Calendar.DATE));
    }
    else {
        // Quarters map to their first month: index 12 to 0, 13 to 3, 14 to 6, 15 to 9. The end is
        // the last day of the month two later, so index 13 covers month indexes 3 to 5.
        int meseiniz = 0;
        
        if (cmb_vett.get("dfperiodo").getSelectedIndex() == 12)
            meseiniz = 0;
        else if (cmb_vett.get("dfperiodo").getSelectedIndex() == 13)
           meseiniz = 3;   
        else if (cmb_vett.get("dfperiodo").getSelectedIndex() == 14)
            meseiniz = 6;
        else if (cmb_vett.get("dfperiodo").getSelectedIndex() == 15)
            meseiniz = 9;
        
        dateiniz.set( txt_vett.get("annoelab").getInt(), meseiniz, 1);    
        datefine.set( txt_vett.get("annoelab").getInt(), meseiniz+2, 1);    
        datefine.set( txt_vett.get("annoelab").getInt(), meseiniz+2, datefine.getActualMaximum(Calendar.DATE));            
    }
    
    // Registration date bounds are inclusive at both ends.
    WHERE = WHERE.concat(" @AND intramov_dtreg >= '" + Globs.calendartochar(dateiniz,Globs.DATE_DBS,Globs.TYPE_DATE) + "'");  
    WHERE = WHERE.concat(" @AND intramov_dtreg <= '" + Globs.calendartochar(datefine,Globs.DATE_DBS,Globs.TYPE_DATE) + "'");  
    
    if (cmb_vett.get("typedati").getSelectedIndex() == 1) { // Solo Emesse
        WHERE = WHERE.concat(" @AND intramov_clifortype = " + Clifor.TYPE_CLI);  
    }
    else if (cmb_vett.get("typedati").getSelectedIndex() == 2) { // Solo Ricevute
        WHERE = WHERE.concat(" @AND intramov_clifortype = " + Clifor.TYPE_FOR);  
    }  
    
    // typedoc 0 keeps rows with no referenced document date, stored as Globs.DEF_DATE, or with one
    // that falls inside the same period.
    if (typedoc == 0) {
        WHERE = WHERE.concat(" @AND (intramov_rifdocdtreg = '" + Globs.DEF_DATE + "'");
        WHERE = WHERE.concat(" OR (intramov_rifdocdtreg >= '" + Globs.calendartochar(dateiniz,Globs.DATE_DBS,Globs.TYPE_DATE) + "'" + 
                             " AND " + "intramov_rifdocdtreg" + " <= '" + Globs.calendartochar(datefine,Globs.DATE_DBS,Globs.TYPE_DATE) + "'))");      
    }
    else if (typedoc == 1) {
        // typedoc 1 keeps only rows with a referenced date outside the period, a referenced
        // document code different from their own, and a tabdoc_typedoc of 7 or 8; these rows form
        // the credit-note set.
        WHERE = WHERE.concat(" @AND intramov_rifdocdtreg <> '" + Globs.DEF_DATE + "'");
        WHERE = WHERE.concat(" @AND (intramov_rifdocdtreg < '" + Globs.calendartochar(dateiniz,Globs.DATE_DBS,Globs.TYPE_DATE) + "'" + 
                             " OR " + "intramov_rifdocdtreg" + " > '" + Globs.calendartochar(datefine,Globs.DATE_DBS,Globs.TYPE_DATE) + "')");     

        WHERE = WHERE.concat(" @AND intramov_rifdoccode <> intramov_doccode"); 
        WHERE = WHERE.concat(" @AND (tabdoc_typedoc = 7 OR tabdoc_typedoc = 8)"); 
    }
  
    // Each fixed key from the launcher adds one clause per operator and value pair, with the value
    // in quotes, e.g. key k with operator = and value X adds @AND k = 'X'.
    if (gl.fixkeys != null) 
      for (Map.Entry<String,Object> entry : gl.fixkeys.entrySet()) {
        tmp_vett = (ArrayList<String[]>)entry.getValue();
        for (int x=0;x<tmp_vett.size();x++)
          WHERE = WHERE.concat(" @AND " + entry.getKey() + " " + tmp_vett.get(x)[Gest_Lancio.PAR_OPER] + " '" + tmp_vett.get(x)[Gest_Lancio.PAR_VALUE] + "'");
      }

    // Sostituisco
    WHERE = WHERE.replaceFirst("@AND", "WHERE");      
    // replaceFirst and replaceAll take regular expressions; @AND holds no special characters, so
    // it matches literally.
    WHERE = WHERE.replaceAll("@AND", "AND");      

    ret_filters = ret_filters.replaceFirst("@AND", "WHERE");      
    ret_filters = ret_filters.replaceAll("@AND", "AND");      

    return ret_filters;
  }
	
	
	public void settaeventi()
	{
		
		// Wires the form after initialize: focus handling on data fields, panel switching on
		// tipostampa, the intermediary lookup button and the telemgen button that builds the
		// telematic file; at the end year and intermediary fields are tied to the toolbar's
		// external-program button.
		baseform.setDatiFocus(focusListener);
		
		cmb_vett.get("tipostampa").addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// Print type 0 shows the option and telematic panels and hides the print-control
				// panel; index 1 does the opposite.
				if(cmb_vett.get("tipostampa").getSelectedIndex() == 0)
				{
					
					Globs.setPanelCompVisible(pnl_vett.get("pnl_stampacontr"),false);
					Globs.setPanelCompVisible(pnl_vett.get("pnl_opzioni"),true);
					Globs.setPanelCompVisible(pnl_vett.get("pnl_telematico"),true);
				}else if(cmb_vett.get("tipostampa").getSelectedIndex() == 1){
					
					Globs.setPanelCompVisible(pnl_vett.get("pnl_stampacontr"),true);
					Globs.setPanelCompVisible(pnl_vett.get("pnl_opzioni"),false);
					Globs.setPanelCompVisible(pnl_vett.get("pnl_telematico"),false);
				}
			}
		});
    	
		cmb_vett.get("dfperiodo").addActionListener(new ActionListener()
    	{ 
			public void actionPerformed(ActionEvent arg0)
			{
				
			}
    	});
		
		cmb_vett.get("typedati").addActionListener(new ActionListener()
    	{ 
			public void actionPerformed(ActionEvent arg0)
			{
				
			}
    	});
		
    	// Connects the intermediary list button to its text field and description label.
    	Intermed.btnrecord_obj(gl.applic, btn_vett.get("intermediario"), txt_vett.get("intermediario"), null, null, lbl_vett.get("intermediario"));
		
   		btn_vett.get("telemcheck").addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
			}
		});
		
		// Generation: checkDati must pass and the user must confirm with Si, No being the default;
		// then the form switches to print mode and MyTask starts.
		btn_vett.get("telemgen").addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				int retmsg = 0;
				
				if(!checkDati())
				{
					return;
				}
				
				Object[] opt = {"    Si    ", "    No    "};
				retmsg = Globs.optbox(context, "Attenzione", "Confermare la generazione del file telematico?",
						JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION,
						null, opt, opt[1]);
				if(retmsg != JOptionPane.YES_OPTION)
				{
					return;
				}
				
				// The form stays in print mode while the task runs; MyTask.done restores no-print
				// mode on every outcome.
				settacampi(Globs.MODE_PRINT, true);
				
				baseform.progress.init(0, 100, 0, true);
				
				// Worker that writes the telematic file: two grouped queries, section totals, a
				// header record, then for each model present a frontispiece and its detail
				// records, and finally the stored protocol number.
				class MyTask
				extends SwingWorker<Object,Object>
				{
					private String ret = Globs.RET_OK;
					/**
					 * Message shown by done for RET_ERROR; only a failed protocol lookup replaces
					 * the generic text.
					 */
					private String errmex = "Errore generico!";
					
					private Statement st = null;
					private ResultSet rs_ft = null;
					private ResultSet rs_nc = null;
					private String query = null;
					private Thread th_query = null;
					
					/**
					 * Output file handle, closed in the finally block on every exit path.
					 */
					private RandomAccessFile raf = null;
					/**
					 * Built from the form fields before writing; done uses it to find, send or
					 * copy the generated file.
					 */
					private String filename = null;
					
					/**
					 * The argument is not used; the caller passes null.
					 */
					@SuppressWarnings("unused")
					public MyTask(ArrayList<MyHashMap> vettsel)
					{
	
					}
					
					@Override
					protected String doInBackground()
					{
						
						// List number written into every record; it starts from the protocol read
						// from tabprot and is the value setLastProt stores at the end.
						int prot_elenco = 0;
						MyHashMap tabprot = null;
						
						int numrow = 0;
						
						MyHashMap seztotals = null;
						
						// True when the protocol update succeeded.
						boolean err_prot = false;
						
						
						try
						{
							setMessage(1, "Esecuzione Query...");
							setMessage(2, "Attendere...");
							
							// Scrollable for the same reason as the print task: each set is
							// rewound once for counting and once for every section written.
							st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
							
							// Drops handlers of earlier runs so a cancel click reaches only this
							// task.
							for(ActionListener act : baseform.progress.btn_annulla.getActionListeners())
							{
								baseform.progress.btn_annulla.removeActionListener(act);
							}
							baseform.progress.btn_annulla.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent e)
								{
									if(baseform.progress.isCancel())
									{
										return;
									}
									Object[] opt = {"    Si    ", "    No    "};
									int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?",
											JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION,
											null, opt, opt[1]);
									// JOptionPane.YES_OPTION is 0, the index of the Si option, so
									// this is the same test the print task makes with a literal.
									if(retmsg != JOptionPane.YES_OPTION)
									{
										return;
									}
									baseform.progress.btn_annulla.removeActionListener(this);
									baseform.progress.setCancel(true);
									try
									{
										if(st != null)
										{
											// Cancelling the statement and interrupting the query
											// thread both target a query still running.
											// Cancellation is checked after each query returns
											// and again before the protocol is updated.
											st.cancel();
										}
										if(th_query != null)
										{
											th_query.interrupt();
										}
										ret = Globs.RET_CANCEL;
									}catch(SQLException e1){
										Globs.gest_errore(null, e1, true, false);
									}
								}
							});
							
							
							// Period rows first; the order keeps customers and suppliers apart and
							// sorts by VAT number inside each.
							setta_filtri(null,0);
							
							String orderby = "clifor_codetype,clifor_ragpiva";
							
							// Each aggregate is read back with getInt by passing this same
							// expression text as column label, so these strings must match the
							// SELECT list exactly.
							String col_importo = "ROUND(SUM(intramov_importo),0)";
							String col_importo_val = "ROUND(SUM(intramov_importo_val),0)";
							String col_massanetta = "ROUND(SUM(intramov_massanetta),0)";
							String col_valorestat = "ROUND(SUM(intramov_valorestat),0)";
							String col_unitasuppl = "ROUND(SUM(intramov_unitasuppl),0)";
							
							// Groups by counterpart type and code, intramov_typebenser,
							// intramov_codnatura_a, intramov_nomenclcomb, intramov_codconsegna,
							// intramov_codmodtrasp, intramov_codnazorig and intramov_codnazacqven;
							// each group becomes one detail record with its amounts summed and
							// rounded to whole units.
							query =  "SELECT *,"+
									col_importo+","+
									col_importo_val+","+
									col_massanetta+","+
									col_valorestat+","+
									col_unitasuppl+
									" FROM "+"intramov"+
									" LEFT JOIN "+"tabdoc"+" ON "+
									"intramov_doccode"+" = "+"tabdoc_code"+
									" LEFT JOIN "+"clifor"+" ON "+"clifor_codetype"+" = "+"intramov_clifortype"+
										" AND "+"clifor_code"+" = "+"intramov_cliforcode"+
									WHERE+
									" GROUP BY "+"intramov_clifortype"+","+"intramov_cliforcode"+","+"intramov_typebenser"+","+"intramov_codnatura_a"+","+"intramov_nomenclcomb"+","+"intramov_codconsegna"+","+"intramov_codmodtrasp"+","+"intramov_codnazorig"+","+"intramov_codnazacqven"+
									" ORDER BY "+orderby;
							
							System.out.println("Query ft = "+query);
							
							// The query runs on a helper thread that the cancel handler can
							// interrupt, while the worker waits on join.
							th_query = new Thread(new Runnable()
							{
								public void run()
								{
									try
									{
										rs_ft = st.executeQuery(query);
									}catch(SQLException e){
										Globs.gest_errore(context, e, true, true);
									}
								}
							}); 
							th_query.start();
							th_query.join();
							
							
							if(baseform.progress.isCancel())
							{
								return Globs.RET_CANCEL;
							}
							
							
							// Credit-note rows with the same grouping and order; this query fills
							// rs_nc.
							setta_filtri(null,1);
							
							query =  "SELECT *,"+
									col_importo+","+
									col_importo_val+","+
									col_massanetta+","+
									col_valorestat+","+
									col_unitasuppl+
									" FROM "+"intramov"+
									" LEFT JOIN "+"tabdoc"+" ON "+
									"intramov_doccode"+" = "+"tabdoc_code"+
									" LEFT JOIN "+"clifor"+" ON "+"clifor_codetype"+" = "+"intramov_clifortype"+
										" AND "+"clifor_code"+" = "+"intramov_cliforcode"+
									WHERE+
									" GROUP BY "+"intramov_clifortype"+","+"intramov_cliforcode"+","+"intramov_typebenser"+","+"intramov_codnatura_a"+","+"intramov_nomenclcomb"+","+"intramov_codconsegna"+","+"intramov_codmodtrasp"+","+"intramov_codnazorig"+","+"intramov_codnazacqven"+
									" ORDER BY "+orderby;
							
							th_query = new Thread(new Runnable()
							{
								public void run()
								{
									try
									{
										rs_nc = st.executeQuery(query);
									}catch(SQLException e){
										Globs.gest_errore(context, e, true, true);
									}
								}
							}); 
							th_query.start();
							th_query.join();
							
							
							if(baseform.progress.isCancel())
							{
								return Globs.RET_CANCEL;
							}
							
							// No data only when both sets are missing or empty; nothing has been
							// written yet, so no file is created.
							if((rs_ft == null || !rs_ft.first()) && (rs_nc == null || !rs_nc.first()))
							{
								return Globs.RET_NODATA;
							}
							
							// Sender id: the company VAT number, or its fiscal code when that is
							// empty; with predisp index 1 the intermediary's VAT number, or its
							// fiscal code, replaces it.
							String piva_present = Globs.AZIENDA.getString("azienda_ragpiva");
							if(Globs.checkNullEmpty(piva_present))
							{
								piva_present = Globs.AZIENDA.getString("azienda_ragcf");
							}
							
							if(cmb_vett.get("predisp").getSelectedIndex() == 1)
							{
								// checkDati, which runs before the task starts, already loads the
								// record; this lookup runs only if it is still null.
								if(intermed == null)
								{
									intermed = DatabaseActions.getMyHashMapFromRS(Intermed.findrecord(txt_vett.get("intermediario").getText()));
								}
								
								if(intermed != null)
								{
									piva_present = intermed.getString("intermed_ragpiva");
									if(Globs.checkNullEmpty(piva_present))
									{
										piva_present = intermed.getString("intermed_ragcf");
									}
								}
							}
							
							
							// Current protocol for the company's azienda_intra_protinvio code and
							// the entered year; a null result ends the task with a specific
							// message before the file is created.
							tabprot = Tabprot.getLastCurrProt(context, conn, gl.applic, Globs.AZIENDA.getString("azienda_intra_protinvio"), txt_vett.get("annoelab").getText(), null);
							if(tabprot == null)
							{
								errmex = "Errore ricerca protocollo per numero riferimento elenco.";
								return Globs.RET_ERROR;
							}
							
							// File name: utabil, then characters 3 and 4, then 0 and 1 of the
							// transmission date text, then .I and gioprg right-aligned with zeros
							// to two digits, e.g. gioprg 1 ends the name with .I01.
							filename = txt_vett.get("utabil").getText();
							filename = filename.concat(txt_vett.get("dtflusso").getText().substring(3, 5));
							filename = filename.concat(txt_vett.get("dtflusso").getText().substring(0, 2));
							filename = filename.concat(".I");
							filename = filename.concat(Globs.justifyStr(txt_vett.get("gioprg").getText(), '0', 2, SwingConstants.RIGHT));
							
							// An existing file of the same name is deleted first, because rw mode
							// writes from the start of an existing file and would leave its old
							// trailing bytes in place.
							File filedata = new File(Globs.PATH_FLUSSI+filename); 
							if(filedata.exists())
							{
								filedata.delete();
							}
							
							raf = new RandomAccessFile(filedata, "rw");
							
							seztotals = new MyHashMap();
							
							
							// Counting pass: in sections 1, 3 and 5 only groups whose rounded
							// amount differs from Globs.DEF_INT are counted, the same test the
							// detail loops apply before writing a record.
							if(rs_ft != null && rs_ft.first())
							{
								while(!rs_ft.isAfterLast())
								{
									
									if(rs_ft.getInt("intramov_typeoperaz") == 1)
									{
										if(rs_ft.getInt("intramov_typebenser") == 0)
										{
											if(rs_ft.getInt(col_importo) != Globs.DEF_INT)
											{
												seztotals.put("intra1_sez1_rows", seztotals.getInt("intra1_sez1_rows") + 1);
												seztotals.put("intra1_sez1_impo", seztotals.getInt("intra1_sez1_impo") + rs_ft.getInt(col_importo));
											}
										}
										else if(rs_ft.getInt("intramov_typebenser") == 1)
										{
											if(rs_ft.getInt(col_importo) != Globs.DEF_INT)
											{
												seztotals.put("intra1_sez3_rows", seztotals.getInt("intra1_sez3_rows") + 1);
												seztotals.put("intra1_sez3_impo", seztotals.getInt("intra1_sez3_impo") + rs_ft.getInt(col_importo));
											}
										}else{
											if(rs_ft.getInt(col_importo) != Globs.DEF_INT)
											{
												seztotals.put("intra1_sez5_rows", seztotals.getInt("intra1_sez5_rows") + 1);
												seztotals.put("intra1_sez5_impo", seztotals.getInt("intra1_sez5_impo") + rs_ft.getInt(col_importo));
											}
										}
									}
									else if(rs_ft.getInt("intramov_typeoperaz") == 0)
									{
										if(rs_ft.getInt("intramov_typebenser") == 0)
										{
											if(rs_ft.getInt(col_importo) != Globs.DEF_INT)
											{
												seztotals.put("intra2_sez1_rows", seztotals.getInt("intra2_sez1_rows") + 1);
												seztotals.put("intra2_sez1_impo", seztotals.getInt("intra2_sez1_impo") + rs_ft.getInt(col_importo));
											}
										}
										else if(rs_ft.getInt("intramov_typebenser") == 1)
										{
											if(rs_ft.getInt(col_importo) != Globs.DEF_INT)
											{
												seztotals.put("intra2_sez3_rows", seztotals.getInt("intra2_sez3_rows") + 1);
												seztotals.put("intra2_sez3_impo", seztotals.getInt("intra2_sez3_impo") + rs_ft.getInt(col_importo));
											}
										}
									}
									rs_ft.next();
								}
							}
							
							if(rs_nc != null && rs_nc.first())
							{
								// Result-set rows feed sez2 (typebenser 0) and sez4 (typebenser
								// 1). As in the first loop, sez2 leaves out rows whose rounded
								// amount equals Globs.DEF_INT; sez4 counts every row.
								while(!rs_nc.isAfterLast())
								{
									if(rs_nc.getInt("intramov_typeoperaz") == 1)
									{
										if(rs_nc.getInt("intramov_typebenser") == 0 && rs_nc.getInt(col_importo) != Globs.DEF_INT)
										{
											seztotals.put("intra1_sez2_rows", seztotals.getInt("intra1_sez2_rows") + 1);
											seztotals.put("intra1_sez2_impo", seztotals.getInt("intra1_sez2_impo") + rs_nc.getInt(col_importo));
										}
										else if(rs_nc.getInt("intramov_typebenser") == 1)
										{
											seztotals.put("intra1_sez4_rows", seztotals.getInt("intra1_sez4_rows") + 1);
											seztotals.put("intra1_sez4_impo", seztotals.getInt("intra1_sez4_impo") + rs_nc.getInt(col_importo));
										}
										
									}
									else if(rs_nc.getInt("intramov_typeoperaz") == 0)
									{
										if(rs_nc.getInt("intramov_typebenser") == 0 && rs_nc.getInt(col_importo) != Globs.DEF_INT)
										{
											seztotals.put("intra2_sez2_rows", seztotals.getInt("intra2_sez2_rows") + 1);
											seztotals.put("intra2_sez2_impo", seztotals.getInt("intra2_sez2_impo") + rs_nc.getInt(col_importo));
										}
										else if(rs_nc.getInt("intramov_typebenser") == 1)
										{
											seztotals.put("intra2_sez4_rows", seztotals.getInt("intra2_sez4_rows") + 1);
											seztotals.put("intra2_sez4_impo", seztotals.getInt("intra2_sez4_impo") + rs_nc.getInt(col_importo));
										}
									}
									rs_nc.next();
								}
							}
							
							// Totals are stored back as rounded doubles; the frontispiece later
							// reads them with getInt.
							seztotals.put("intra1_sez1_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez1_impo"), 0));
							seztotals.put("intra1_sez2_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez2_impo"), 0));
							seztotals.put("intra1_sez3_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez3_impo"), 0));
							seztotals.put("intra1_sez4_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez4_impo"), 0));
							seztotals.put("intra1_sez5_impo", Globs.DoubleRound(seztotals.getDouble("intra1_sez5_impo"), 0));
							seztotals.put("intra2_sez1_impo", Globs.DoubleRound(seztotals.getDouble("intra2_sez1_impo"), 0));
							seztotals.put("intra2_sez2_impo", Globs.DoubleRound(seztotals.getDouble("intra2_sez2_impo"), 0));
							seztotals.put("intra2_sez3_impo", Globs.DoubleRound(seztotals.getDouble("intra2_sez3_impo"), 0));
							seztotals.put("intra2_sez4_impo", Globs.DoubleRound(seztotals.getDouble("intra2_sez4_impo"), 0));
							
							
							// Record di testa del flusso
							raf.writeBytes(Globs.justifyStr(txt_vett.get("utabil").getText(),' ',4, SwingConstants.LEFT));
							// Header record widths: 4 + 12 + 12 + 12 + 6 + 4 + 16 + 3 + 1 + 5 = 75
							// characters before CRLF, with empty fields filled by spaces.
							raf.writeBytes(Globs.justifyStr(Globs.DEF_STRING,' ',12, SwingConstants.LEFT));
							raf.writeBytes(Globs.justifyStr(filename,' ',12, SwingConstants.LEFT));
							raf.writeBytes(Globs.justifyStr(Globs.DEF_STRING,' ',12, SwingConstants.LEFT));
							raf.writeBytes(Globs.justifyStr(txt_vett.get("intrasezdog").getText(),' ',6, SwingConstants.LEFT));
							raf.writeBytes(Globs.justifyStr(Globs.DEF_STRING,' ',4, SwingConstants.LEFT));
							raf.writeBytes(Globs.justifyStr(piva_present,' ',16, SwingConstants.LEFT));
							raf.writeBytes(Globs.justifyStr("001",' ',3, SwingConstants.LEFT));
							raf.writeBytes(Globs.justifyStr(Globs.DEF_STRING,' ',1, SwingConstants.LEFT));
							
							// Record count for the header: the header itself, one per counted
							// detail row, and one frontispiece per model present. Worked through:
							// with 3 rows in INTRA 1 section 1 and the other sections adding
							// nothing, 1 + 3 + 1 gives 5.
							int numrecords = 1;
							
							numrecords += seztotals.getInt("intra1_sez1_rows");
							numrecords += seztotals.getInt("intra1_sez2_rows");
							numrecords += seztotals.getInt("intra1_sez3_rows");
							numrecords += seztotals.getInt("intra1_sez4_rows");
							numrecords += seztotals.getInt("intra1_sez5_rows");
							numrecords += seztotals.getInt("intra2_sez1_rows");
							numrecords += seztotals.getInt("intra2_sez2_rows");
							numrecords += seztotals.getInt("intra2_sez3_rows");
							numrecords += seztotals.getInt("intra2_sez4_rows");
							
							
							// Un record di frontespizio in piu' per ogni elenco presente
							if(!seztotals.getInt("intra1_sez1_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez2_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez3_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez4_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez5_rows").equals(Globs.DEF_INT))
							{
								numrecords++;
							}
							
							if(!seztotals.getInt("intra2_sez1_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra2_sez2_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra2_sez3_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra2_sez4_rows").equals(Globs.DEF_INT))
							{
								numrecords++;
							}
							
							// Right-aligned and zero-padded to five digits, e.g. 12 becomes 00012.
							raf.writeBytes(Globs.justifyStr(String.valueOf(numrecords),'0',5, SwingConstants.RIGHT));
							raf.writeBytes(Globs.CHAR_CRLF);
							
							
							
							// INTRA 1 uses the current protocol as read; INTRA 2 below uses the
							// next one.
							prot_elenco = tabprot.getInt("tabprot_currprotint");
							
							// The INTRA 1 frontispiece and its detail records are written only
							// when some INTRA 1 section has rows.
							if(!seztotals.getInt("intra1_sez1_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez2_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez3_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez4_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra1_sez5_rows").equals(Globs.DEF_INT))
							{
							
							
							// Common prefix of every record: EUROX, sender id zero-padded to 11,
							// list number to 6, record type (0 for the frontispiece) and a 5-digit
							// row number, 00000 here.
							raf.writeBytes(Globs.justifyStr("EUROX",' ',5, SwingConstants.LEFT));
							raf.writeBytes(Globs.justifyStr(piva_present,'0',11, SwingConstants.RIGHT));
							raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, SwingConstants.RIGHT));
							raf.writeBytes(Globs.justifyStr("0",'0',1, SwingConstants.RIGHT));
							raf.writeBytes(Globs.justifyStr("0",'0',5, SwingConstants.RIGHT));
							
							// C marks this list and A the INTRA 2 list; then the year text from
							// its third character on, so a four-character year gives its last two.
							raf.writeBytes(Globs.justifyStr("C",' ',1, SwingConstants.LEFT));
							raf.writeBytes(Globs.justifyStr(txt_vett.get("annoelab").getText().substring(2),'0',2, SwingConstants.RIGHT));
							
							// Period: M plus the month number for indexes 0 to 11, e.g. index 4
							// gives M05; T plus the quarter number for indexes 12 to 15, e.g.
							// index 13 gives T02.
							if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
							{
								raf.writeBytes(Globs.justifyStr("M",' ',1, SwingConstants.LEFT));
								raf.writeBytes(Globs.justifyStr(String.valueOf(cmb_vett.get("dfperiodo").getSelectedIndex()+1),'0',2, SwingConstants.RIGHT));
							}else{
								raf.writeBytes(Globs.justifyStr("T",' ',1, SwingConstants.LEFT));
								
								if(cmb_vett.get("dfperiodo").getSelectedIndex() == 12)
								{
									raf.writeBytes(Globs.justifyStr("1",'0',2, SwingConstants.RIGHT));
								}else if(cmb_vett.get("dfperiodo").getSelectedIndex() == 13){
									raf.writeBytes(Globs.justifyStr("2",'0',2, SwingConstants.RIGHT));
								}else if(cmb_vett.get("dfperiodo").getSelectedIndex() == 14){
									raf.writeBytes(Globs.justifyStr("3",'0',2, SwingConstants.RIGHT));
								}else if(cmb_vett.get("dfperiodo").getSelectedIndex() == 15){
									raf.writeBytes(Globs.justifyStr("4",'0',2, SwingConstants.RIGHT));
								}
							}
							
							// Always the company VAT number, even when the sender id above belongs
							// to the intermediary.
							raf.writeBytes(Globs.justifyStr(Globs.AZIENDA.getString("azienda_ragpiva"),'0',11, SwingConstants.RIGHT));
							raf.writeBytes(Globs.justifyStr("0",'0',1, SwingConstants.RIGHT));
							
							// Special-case code from the two check boxes: first list only gives 7,
							// cessation or VAT change only gives 8, both give 9, neither gives 0.
							if(chk_vett.get("primoelenco").isSelected() && !chk_vett.get("cessvarpiva").isSelected())
							{
								raf.writeBytes(Globs.justifyStr("7",'0',1, SwingConstants.RIGHT));
							}else if(!chk_vett.get("primoelenco").isSelected() && chk_vett.get("cessvarpiva").isSelected()){
								raf.writeBytes(Globs.justifyStr("8",'0',1, SwingConstants.RIGHT));
							}else if(chk_vett.get("primoelenco").isSelected() && chk_vett.get("cessvarpiva").isSelected()){
								raf.writeBytes(Globs.justifyStr("9",'0',1, SwingConstants.RIGHT));
							}else{
								raf.writeBytes(Globs.justifyStr("0",'0',1, SwingConstants.RIGHT));
							}
							
							// Intermediary VAT number only with predisp index 1 and a non-empty
							// value; otherwise the field is filled with zeros.
							if(cmb_vett.get("predisp").getSelectedIndex() == 1 && intermed != null &&
									!Globs.checkNullEmpty(intermed.getString("intermed_ragpiva")))
							{
								raf.writeBytes(Globs.justifyStr(intermed.getString("intermed_ragpiva"),'0',11, SwingConstants.RIGHT));
							}else{
								raf.writeBytes(Globs.justifyStr(Globs.DEF_STRING,'0',11, SwingConstants.RIGHT));
							}
							
							// For each section: row count in 5 digits and amount in 13, both
							// zero-padded on the left.
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez1_rows")),'0',5, SwingConstants.RIGHT));
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez1_impo")),'0',13, SwingConstants.RIGHT));
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez2_rows")),'0',5, SwingConstants.RIGHT));
							// The section 2 total can be negative. Worked through: -1230 loses its
							// sign and becomes 1230, its last digit 0 is replaced as the comment
							// below describes giving 123p, then padding makes 000000000123p.
							String str_impo = String.valueOf(seztotals.getInt("intra1_sez2_impo"));
							// Totale negativo: l'ultima cifra viene sostituita da una lettera (0=p ... 9=y)
							if(str_impo.startsWith("-"))
							{
								str_impo = str_impo.replace("-", "");
								if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("0"))
								{
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "p";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("1")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "q";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("2")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "r";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("3")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "s";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("4")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "t";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("5")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "u";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("6")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "v";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("7")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "w";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("8")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "x";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("9")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "y";
								}
							}
							raf.writeBytes(Globs.justifyStr(str_impo,'0',13, SwingConstants.RIGHT));
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez3_rows")),'0',5, SwingConstants.RIGHT));
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez3_impo")),'0',13, SwingConstants.RIGHT));
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez4_rows")),'0',5, SwingConstants.RIGHT));
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez4_impo")),'0',13, SwingConstants.RIGHT));
							
							// Section 5 carries only a row count, with no amount.
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra1_sez5_rows")),'0',5, SwingConstants.RIGHT));
							
							raf.writeBytes(Globs.CHAR_CRLF);

							
							
							
							// Section 1 details: rescans rs_ft for INTRA 1 goods groups with the
							// same amount test as the count, numbering rows from 1.
							if(!seztotals.getInt("intra1_sez1_rows").equals(Globs.DEF_INT))
							{
								numrow = 0;
								rs_ft.first();
								while(!rs_ft.isAfterLast())
								{
									if(rs_ft.getInt("intramov_typeoperaz") == 1 && rs_ft.getInt("intramov_typebenser") == 0)
									{
										if(rs_ft.getInt(col_importo) != Globs.DEF_INT)
										{
											numrow++;
											raf.writeBytes(Globs.justifyStr("EUROX",' ',5, SwingConstants.LEFT));
											raf.writeBytes(Globs.justifyStr(piva_present,'0',11, SwingConstants.RIGHT));
											raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, SwingConstants.RIGHT));
											raf.writeBytes(Globs.justifyStr("1",'0',1, SwingConstants.RIGHT));
											raf.writeBytes(Globs.justifyStr(String.valueOf(numrow),'0',5, SwingConstants.RIGHT));
											
											// Country code in 2 characters, then the VAT number
											// without that country prefix when present, e.g.
											// country DE and VAT DE123 give 123; replaceFirst
											// reads the country code as a regular expression.
											raf.writeBytes(Globs.justifyStr(rs_ft.getString("clifor_ragnaz"),' ',2, SwingConstants.LEFT));
											String clifor_piva = rs_ft.getString("clifor_ragpiva");
											if(clifor_piva.startsWith(rs_ft.getString("clifor_ragnaz")))
											{
												clifor_piva = clifor_piva.replaceFirst(rs_ft.getString("clifor_ragnaz"), Globs.DEF_STRING);
											}
											raf.writeBytes(Globs.justifyStr(clifor_piva,' ',12, SwingConstants.LEFT));
											// The amount is written as read, zero-padded to 13
											// characters.
											raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_importo)),'0',13, SwingConstants.RIGHT));
											raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnatura_a"),' ',1, SwingConstants.LEFT));
											raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_nomenclcomb"),'0',8, SwingConstants.RIGHT));
											
											
											// Monthly periods add mass, supplementary units,
											// absolute statistical value, delivery and transport
											// codes, destination country and province, second
											// nature code and origin country; quarterly records
											// end after the nomenclature code.
											if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
											{
												raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_massanetta)),'0',10, SwingConstants.RIGHT));
												raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_unitasuppl)),'0',10, SwingConstants.RIGHT));
												
												raf.writeBytes(Globs.justifyStr(String.valueOf(Math.abs(rs_ft.getInt(col_valorestat))),'0',13, SwingConstants.RIGHT));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codconsegna"),' ',1, SwingConstants.LEFT));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codmodtrasp"),'0',1, SwingConstants.RIGHT));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnazacqven"),' ',2, SwingConstants.LEFT));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codprvacqven"),' ',2, SwingConstants.LEFT));
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnatura_b"),' ',1, SwingConstants.LEFT));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnazorig"),' ',2, SwingConstants.LEFT));
											}
											raf.writeBytes(Globs.CHAR_CRLF);
										}
									}
									rs_ft.next();
								}
							}
							
							
							
							// Section 2 details: INTRA 1 goods groups from the credit-note set,
							// skipped when rs_nc is missing or empty.
							if(!seztotals.getInt("intra1_sez2_rows").equals(Globs.DEF_INT))
							{
								numrow = 0;
								if(rs_nc != null && rs_nc.first())
								{
									while(!rs_nc.isAfterLast())
									{
										if(rs_nc.getInt("intramov_typeoperaz") == 1 && rs_nc.getInt("intramov_typebenser") == 0)
										{
											if(rs_nc.getInt(col_importo) != Globs.DEF_INT)
											{
												// Year, month and quarter of the referenced document
												// start at Globs.DEF_INT and stay there when
												// intramov_rifdocdtreg is empty.
												int annorett = Globs.DEF_INT;
												int meserett = Globs.DEF_INT;
												int trimrett = Globs.DEF_INT;
												if(!Globs.checkNullEmptyDate(rs_nc.getString("intramov_rifdocdtreg")))
												{
													// Subtracting 2000 gives the two-digit year written
													// below, e.g. 2019 gives 19.
													annorett = Globs.chartoint(Globs.getCampoData(Calendar.YEAR, rs_nc.getString("intramov_rifdocdtreg"))) - 2000;
													
													// ncperiodo 0 follows dfperiodo, writing a month for
													// monthly runs and a quarter for quarterly ones; 1
													// forces the month and 2 the quarter. Worked
													// through: a referenced month 8 in quarter mode sets
													// trimrett to 3 and leaves meserett unset.
													if(cmb_vett.get("ncperiodo").getSelectedIndex() == 0)
													{
														if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
														{
															meserett = Globs.chartoint(Globs.getCampoData(Calendar.MONTH, rs_nc.getString("intramov_rifdocdtreg")));
														}else if(cmb_vett.get("dfperiodo").getSelectedIndex() > 11){
															int tmp_mese = Globs.chartoint(Globs.getCampoData(Calendar.MONTH, rs_nc.getString("intramov_rifdocdtreg")));
															if(tmp_mese >= 1 && tmp_mese <= 3)
															{
																trimrett = 1;
															}if(tmp_mese >= 4 && tmp_mese <= 6)
															{
																trimrett = 2;
															}else if(tmp_mese >= 7 && tmp_mese <= 9){
																trimrett = 3;
															}else if(tmp_mese >= 10 && tmp_mese <= 12){
																trimrett = 4;
															}
														}
													}else if(cmb_vett.get("ncperiodo").getSelectedIndex() == 1){
														meserett = Globs.chartoint(Globs.getCampoData(Calendar.MONTH, rs_nc.getString("intramov_rifdocdtreg")));
													}else if(cmb_vett.get("ncperiodo").getSelectedIndex() == 2){
														int tmp_mese = Globs.chartoint(Globs.getCampoData(Calendar.MONTH, rs_nc.getString("intramov_rifdocdtreg")));
														if(tmp_mese >= 1 && tmp_mese <= 3)
														{
															trimrett = 1;
														}if(tmp_mese >= 4 && tmp_mese <= 6)
														{
															trimrett = 2;
														}else if(tmp_mese >= 7 && tmp_mese <= 9){
															trimrett = 3;
														}else if(tmp_mese >= 10 && tmp_mese <= 12){
															trimrett = 4;
														}
													}
												}
												
												// Record type 2; the referenced month (2), quarter
												// (1) and year (2) follow the row number, ahead of
												// the counterpart.
												raf.writeBytes(Globs.justifyStr("EUROX",' ',5, SwingConstants.LEFT));
												raf.writeBytes(Globs.justifyStr(piva_present,'0',11, SwingConstants.RIGHT));
												raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, SwingConstants.RIGHT));
												raf.writeBytes(Globs.justifyStr("2",'0',1, SwingConstants.RIGHT));
												numrow++;
												raf.writeBytes(Globs.justifyStr(String.valueOf(numrow),'0',5, SwingConstants.RIGHT));
												
												raf.writeBytes(Globs.justifyStr(String.valueOf(meserett),'0',2, SwingConstants.RIGHT));
												raf.writeBytes(Globs.justifyStr(String.valueOf(trimrett),'0',1, SwingConstants.RIGHT));
												raf.writeBytes(Globs.justifyStr(String.valueOf(annorett),'0',2, SwingConstants.RIGHT));
												
												raf.writeBytes(Globs.justifyStr(rs_nc.getString("clifor_ragnaz"),' ',2, SwingConstants.LEFT));
												String clifor_piva = rs_nc.getString("clifor_ragpiva");
												if(clifor_piva.startsWith(rs_nc.getString("clifor_ragnaz")))
												{
													clifor_piva = clifor_piva.replaceFirst(rs_nc.getString("clifor_ragnaz"), Globs.DEF_STRING);
												}
												raf.writeBytes(Globs.justifyStr(clifor_piva,' ',12, SwingConstants.LEFT));
												
												// A sign character followed by the absolute amount,
												// e.g. -450 is written as - then 0000000000450.
												if(rs_nc.getInt(col_importo) < 0)
												{
													raf.writeBytes(Globs.justifyStr("-",' ',1, SwingConstants.LEFT));
												}else{
													raf.writeBytes(Globs.justifyStr("+",' ',1, SwingConstants.LEFT));
												}
												
												raf.writeBytes(Globs.justifyStr(String.valueOf(Math.abs(rs_nc.getInt(col_importo))),'0',13, SwingConstants.RIGHT));
												
												raf.writeBytes(Globs.justifyStr(rs_nc.getString("intramov_codnatura_a"),' ',1, SwingConstants.LEFT));
												
												raf.writeBytes(Globs.justifyStr(rs_nc.getString("intramov_nomenclcomb"),'0',8, SwingConstants.RIGHT));
												
												// Statistical value is written only for monthly
												// periods.
												if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
												{
													raf.writeBytes(Globs.justifyStr(String.valueOf(Math.abs(rs_nc.getInt(col_valorestat))),'0',13, SwingConstants.RIGHT));
												}
												raf.writeBytes(Globs.CHAR_CRLF);
											}
										}
										rs_nc.next();
									}
								}
							}
							
							// Section 3 details: INTRA 1 service groups, with document group,
							// document date, service code, delivery mode, payment mode and payment
							// country.
							if(!seztotals.getInt("intra1_sez3_rows").equals(Globs.DEF_INT))
							{
								numrow = 0;
								rs_ft.first();
								while(!rs_ft.isAfterLast())
								{
									if(rs_ft.getInt("intramov_typeoperaz") == 1 && rs_ft.getInt("intramov_typebenser") == 1 && rs_ft.getInt(col_importo) != Globs.DEF_INT)
									{
										
										raf.writeBytes(Globs.justifyStr("EUROX",' ',5, SwingConstants.LEFT));
										raf.writeBytes(Globs.justifyStr(piva_present,'0',11, SwingConstants.RIGHT));
										raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, SwingConstants.RIGHT));
										raf.writeBytes(Globs.justifyStr("3",'0',1, SwingConstants.RIGHT));
										numrow++;
										raf.writeBytes(Globs.justifyStr(String.valueOf(numrow),'0',5, SwingConstants.RIGHT));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("clifor_ragnaz"),' ',2, SwingConstants.LEFT));
										String clifor_piva = rs_ft.getString("clifor_ragpiva");
										if(clifor_piva.startsWith(rs_ft.getString("clifor_ragnaz")))
										{
											clifor_piva = clifor_piva.replaceFirst(rs_ft.getString("clifor_ragnaz"), Globs.DEF_STRING);
										}
										raf.writeBytes(Globs.justifyStr(clifor_piva,' ',12, SwingConstants.LEFT));
										
										raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_importo)),'0',13, SwingConstants.RIGHT));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_docgroup"),' ',15, SwingConstants.LEFT));
										
										// Data documento da aaaa-mm-gg a ggmmaa
										String docdate = Globs.DEF_STRING;
										if(!Globs.checkNullEmptyDate(rs_ft.getString("intramov_docdate")))
										{
											docdate = rs_ft.getString("intramov_docdate").substring(8)+rs_ft.getString("intramov_docdate").substring(5, 7)+rs_ft.getString("intramov_docdate").substring(2, 4);
										}
										
										raf.writeBytes(Globs.justifyStr(docdate,' ',6, SwingConstants.LEFT));
										
										// Service code right-aligned with zeros to 6 characters.
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_servcode"),'0',6, SwingConstants.RIGHT));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_moderogaz"),' ',1, SwingConstants.LEFT));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_modincass"),' ',1, SwingConstants.LEFT));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnazpag"),' ',2, SwingConstants.LEFT));
										
										raf.writeBytes(Globs.CHAR_CRLF);
										
										
									}
									rs_ft.next();
								}
							}
							}
							
							
							
							// The INTRA 2 list is written only when one of its four sections has
							// rows.
							if(!seztotals.getInt("intra2_sez1_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra2_sez2_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra2_sez3_rows").equals(Globs.DEF_INT) ||
									!seztotals.getInt("intra2_sez4_rows").equals(Globs.DEF_INT))
							{
								
							// INTRA 2 takes the next number; this increment happens whether or not
							// an INTRA 1 list was written, and the resulting value is what gets
							// stored at the end.
							prot_elenco++;
							
							
							raf.writeBytes(Globs.justifyStr("EUROX",' ',5, SwingConstants.LEFT));
							raf.writeBytes(Globs.justifyStr(piva_present,'0',11, SwingConstants.RIGHT));
							raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, SwingConstants.RIGHT));
							raf.writeBytes(Globs.justifyStr("0",'0',1, SwingConstants.RIGHT));
							raf.writeBytes(Globs.justifyStr("0",'0',5, SwingConstants.RIGHT));
							
							// A marks the INTRA 2 list; the rest of the frontispiece follows the
							// INTRA 1 layout.
							raf.writeBytes(Globs.justifyStr("A",' ',1, SwingConstants.LEFT));
							raf.writeBytes(Globs.justifyStr(txt_vett.get("annoelab").getText().substring(2),'0',2, SwingConstants.RIGHT));
							
							if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
							{
								raf.writeBytes(Globs.justifyStr("M",' ',1, SwingConstants.LEFT));
								raf.writeBytes(Globs.justifyStr(String.valueOf(cmb_vett.get("dfperiodo").getSelectedIndex()+1),'0',2, SwingConstants.RIGHT));
							}else{
								raf.writeBytes(Globs.justifyStr("T",' ',1, SwingConstants.LEFT));
								
								if(cmb_vett.get("dfperiodo").getSelectedIndex() == 12)
								{
									raf.writeBytes(Globs.justifyStr("1",'0',2, SwingConstants.RIGHT));
								}else if(cmb_vett.get("dfperiodo").getSelectedIndex() == 13){
									raf.writeBytes(Globs.justifyStr("2",'0',2, SwingConstants.RIGHT));
								}else if(cmb_vett.get("dfperiodo").getSelectedIndex() == 14){
									raf.writeBytes(Globs.justifyStr("3",'0',2, SwingConstants.RIGHT));
								}else if(cmb_vett.get("dfperiodo").getSelectedIndex() == 15){
									raf.writeBytes(Globs.justifyStr("4",'0',2, SwingConstants.RIGHT));
								}
							}
							
							raf.writeBytes(Globs.justifyStr(Globs.AZIENDA.getString("azienda_ragpiva"),'0',11, SwingConstants.RIGHT));
							raf.writeBytes(Globs.justifyStr("0",'0',1, SwingConstants.RIGHT));
							
							if(chk_vett.get("primoelenco").isSelected() && !chk_vett.get("cessvarpiva").isSelected())
							{
								raf.writeBytes(Globs.justifyStr("7",'0',1, SwingConstants.RIGHT));
							}else if(!chk_vett.get("primoelenco").isSelected() && chk_vett.get("cessvarpiva").isSelected()){
								raf.writeBytes(Globs.justifyStr("8",'0',1, SwingConstants.RIGHT));
							}else if(chk_vett.get("primoelenco").isSelected() && chk_vett.get("cessvarpiva").isSelected()){
								raf.writeBytes(Globs.justifyStr("9",'0',1, SwingConstants.RIGHT));
							}else{
								raf.writeBytes(Globs.justifyStr("0",'0',1, SwingConstants.RIGHT));
							}
							
							if(cmb_vett.get("predisp").getSelectedIndex() == 1 && intermed != null &&
									!Globs.checkNullEmpty(intermed.getString("intermed_ragpiva")))
							{
								raf.writeBytes(Globs.justifyStr(intermed.getString("intermed_ragpiva"),'0',11, SwingConstants.RIGHT));
							}else{
								raf.writeBytes(Globs.justifyStr(Globs.DEF_STRING,'0',11, SwingConstants.RIGHT));
							}
							
							// The INTRA 2 frontispiece carries counts and amounts for sections 1
							// to 4, with the same negative-total encoding for section 2.
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra2_sez1_rows")),'0',5, SwingConstants.RIGHT));
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra2_sez1_impo")),'0',13, SwingConstants.RIGHT));
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra2_sez2_rows")),'0',5, SwingConstants.RIGHT));
							String str_impo = String.valueOf(seztotals.getInt("intra2_sez2_impo"));
							// Totale negativo: l'ultima cifra viene sostituita da una lettera (0=p ... 9=y)
							if(str_impo.startsWith("-"))
							{
								str_impo = str_impo.replace("-", "");
								if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("0"))
								{
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "p";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("1")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "q";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("2")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "r";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("3")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "s";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("4")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "t";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("5")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "u";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("6")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "v";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("7")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "w";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("8")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "x";
								}else if(Character.toString(str_impo.charAt(str_impo.length() - 1)).equalsIgnoreCase("9")){
									str_impo = str_impo.substring(0, str_impo.length() - 1) + "y";
								}
							}
							raf.writeBytes(Globs.justifyStr(str_impo,'0',13, SwingConstants.RIGHT));
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra2_sez3_rows")),'0',5, SwingConstants.RIGHT));
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra2_sez3_impo")),'0',13, SwingConstants.RIGHT));
							
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra2_sez4_rows")),'0',5, SwingConstants.RIGHT));
							raf.writeBytes(Globs.justifyStr(String.valueOf(seztotals.getInt("intra2_sez4_impo")),'0',13, SwingConstants.RIGHT));
							
							raf.writeBytes(Globs.CHAR_CRLF);
							
							
							
							// INTRA 2 section 1 details add col_importo_val after the main amount
							// and, in monthly mode, write the origin country before province and
							// second nature code, an order different from INTRA 1 section 1.
							if(!seztotals.getInt("intra2_sez1_rows").equals(Globs.DEF_INT))
							{
								numrow = 0;
								rs_ft.first();
								while(!rs_ft.isAfterLast())
								{
									if(rs_ft.getInt("intramov_typeoperaz") == 0 && rs_ft.getInt("intramov_typebenser") == 0)
									{
										if(rs_ft.getInt(col_importo) != Globs.DEF_INT)
										{
											raf.writeBytes(Globs.justifyStr("EUROX",' ',5, SwingConstants.LEFT));
											raf.writeBytes(Globs.justifyStr(piva_present,'0',11, SwingConstants.RIGHT));
											raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, SwingConstants.RIGHT));
											raf.writeBytes(Globs.justifyStr("1",'0',1, SwingConstants.RIGHT));
											numrow++;
											raf.writeBytes(Globs.justifyStr(String.valueOf(numrow),'0',5, SwingConstants.RIGHT));
											
											raf.writeBytes(Globs.justifyStr(rs_ft.getString("clifor_ragnaz"),' ',2, SwingConstants.LEFT));
											String clifor_piva = rs_ft.getString("clifor_ragpiva");
											if(clifor_piva.startsWith(rs_ft.getString("clifor_ragnaz")))
											{
												clifor_piva = clifor_piva.replaceFirst(rs_ft.getString("clifor_ragnaz"), Globs.DEF_STRING);
											}
											raf.writeBytes(Globs.justifyStr(clifor_piva,' ',12, SwingConstants.LEFT));
											
											raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_importo)),'0',13, SwingConstants.RIGHT));
											raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_importo_val)),'0',13, SwingConstants.RIGHT));
											
											raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnatura_a"),' ',1, SwingConstants.LEFT));
											
											raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_nomenclcomb"),'0',8, SwingConstants.RIGHT));
											
											if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
											{
												raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_massanetta)),'0',10, SwingConstants.RIGHT));
												raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_unitasuppl)),'0',10, SwingConstants.RIGHT));
												raf.writeBytes(Globs.justifyStr(String.valueOf(Math.abs(rs_ft.getInt(col_valorestat))),'0',13, SwingConstants.RIGHT));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codconsegna"),' ',1, SwingConstants.LEFT));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codmodtrasp"),'0',1, SwingConstants.RIGHT));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnazacqven"),' ',2, SwingConstants.LEFT));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnazorig"),' ',2, SwingConstants.LEFT));
												
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codprvacqven"),' ',2, SwingConstants.LEFT));
												raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnatura_b"),' ',1, SwingConstants.LEFT));
											}
											raf.writeBytes(Globs.CHAR_CRLF);
										}
									}
									rs_ft.next();
								}
							}
							
							
							// INTRA 2 section 2 details: both amounts are written as absolute
							// values behind the one sign taken from the main amount.
							if(!seztotals.getInt("intra2_sez2_rows").equals(Globs.DEF_INT))
							{
								numrow = 0;
								if(rs_nc != null && rs_nc.first())
								{
									while(!rs_nc.isAfterLast())
									{
										if(rs_nc.getInt("intramov_typeoperaz") == 0 && rs_nc.getInt("intramov_typebenser") == 0)
										{
											if(rs_nc.getInt(col_importo) != Globs.DEF_INT)
											{
												int annorett = Globs.DEF_INT;
												int meserett = Globs.DEF_INT;
												int trimrett = Globs.DEF_INT;
												if(!Globs.checkNullEmptyDate(rs_nc.getString("intramov_rifdocdtreg")))
												{
													annorett = Globs.chartoint(Globs.getCampoData(Calendar.YEAR, rs_nc.getString("intramov_rifdocdtreg"))) - 2000;
													
													if(cmb_vett.get("ncperiodo").getSelectedIndex() == 0)
													{
														if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
														{
															meserett = Globs.chartoint(Globs.getCampoData(Calendar.MONTH, rs_nc.getString("intramov_rifdocdtreg")));
														}else if(cmb_vett.get("dfperiodo").getSelectedIndex() > 11){
															int tmp_mese = Globs.chartoint(Globs.getCampoData(Calendar.MONTH, rs_nc.getString("intramov_rifdocdtreg")));
															if(tmp_mese >= 1 && tmp_mese <= 3)
															{
																trimrett = 1;
															}else if(tmp_mese >= 4 && tmp_mese <= 6){
																trimrett = 2;
															}else if(tmp_mese >= 7 && tmp_mese <= 9){
																trimrett = 3;
															}else if(tmp_mese >= 10 && tmp_mese <= 12){
																trimrett = 4;
															}
														}
													}else if(cmb_vett.get("ncperiodo").getSelectedIndex() == 1){
														meserett = Globs.chartoint(Globs.getCampoData(Calendar.MONTH, rs_nc.getString("intramov_rifdocdtreg")));
													}else if(cmb_vett.get("ncperiodo").getSelectedIndex() == 2){
														int tmp_mese = Globs.chartoint(Globs.getCampoData(Calendar.MONTH, rs_nc.getString("intramov_rifdocdtreg")));
														if(tmp_mese >= 1 && tmp_mese <= 3)
														{
															trimrett = 1;
														}else if(tmp_mese >= 4 && tmp_mese <= 6){
															trimrett = 2;
														}else if(tmp_mese >= 7 && tmp_mese <= 9){
															trimrett = 3;
														}else if(tmp_mese >= 10 && tmp_mese <= 12){
															trimrett = 4;
														}
													}
												}
												
												raf.writeBytes(Globs.justifyStr("EUROX",' ',5, SwingConstants.LEFT));
												raf.writeBytes(Globs.justifyStr(piva_present,'0',11, SwingConstants.RIGHT));
												raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, SwingConstants.RIGHT));
												raf.writeBytes(Globs.justifyStr("2",'0',1, SwingConstants.RIGHT));
												numrow++;
												raf.writeBytes(Globs.justifyStr(String.valueOf(numrow),'0',5, SwingConstants.RIGHT));
												
												raf.writeBytes(Globs.justifyStr(String.valueOf(meserett),'0',2, SwingConstants.RIGHT));
												raf.writeBytes(Globs.justifyStr(String.valueOf(trimrett),'0',1, SwingConstants.RIGHT));
												raf.writeBytes(Globs.justifyStr(String.valueOf(annorett),'0',2, SwingConstants.RIGHT));
												
												raf.writeBytes(Globs.justifyStr(rs_nc.getString("clifor_ragnaz"),' ',2, SwingConstants.LEFT));
												String clifor_piva = rs_nc.getString("clifor_ragpiva");
												if(clifor_piva.startsWith(rs_nc.getString("clifor_ragnaz")))
												{
													clifor_piva = clifor_piva.replaceFirst(rs_nc.getString("clifor_ragnaz"), Globs.DEF_STRING);
												}
												raf.writeBytes(Globs.justifyStr(clifor_piva,' ',12, SwingConstants.LEFT));
												
												if(rs_nc.getInt(col_importo) < 0)
												{
													raf.writeBytes(Globs.justifyStr("-",' ',1, SwingConstants.LEFT));
												}else{
													raf.writeBytes(Globs.justifyStr("+",' ',1, SwingConstants.LEFT));
												}
												
												raf.writeBytes(Globs.justifyStr(String.valueOf(Math.abs(rs_nc.getInt(col_importo))),'0',13, SwingConstants.RIGHT));
												raf.writeBytes(Globs.justifyStr(String.valueOf(Math.abs(rs_nc.getInt(col_importo_val))),'0',13, SwingConstants.RIGHT));
												raf.writeBytes(Globs.justifyStr(rs_nc.getString("intramov_codnatura_a"),' ',1, SwingConstants.LEFT));
												
												raf.writeBytes(Globs.justifyStr(rs_nc.getString("intramov_nomenclcomb"),'0',8, SwingConstants.RIGHT));
												
												if(cmb_vett.get("dfperiodo").getSelectedIndex() <= 11)
												{
													raf.writeBytes(Globs.justifyStr(String.valueOf(Math.abs(rs_nc.getInt(col_valorestat))),'0',13, SwingConstants.RIGHT));
												}
												raf.writeBytes(Globs.CHAR_CRLF);
											}
										}
										rs_nc.next();
									}
								}
							}
							
							// INTRA 2 section 3 details: the INTRA 1 section 3 layout plus
							// col_importo_val after the main amount.
							if(!seztotals.getInt("intra2_sez3_rows").equals(Globs.DEF_INT))
							{
								numrow = 0;
								rs_ft.first();
								while(!rs_ft.isAfterLast())
								{
									if(rs_ft.getInt("intramov_typeoperaz") == 0 && rs_ft.getInt("intramov_typebenser") == 1 && rs_ft.getInt(col_importo) != Globs.DEF_INT)
									{
										
										raf.writeBytes(Globs.justifyStr("EUROX",' ',5, SwingConstants.LEFT));
										raf.writeBytes(Globs.justifyStr(piva_present,'0',11, SwingConstants.RIGHT));
										raf.writeBytes(Globs.justifyStr(String.valueOf(prot_elenco),'0',6, SwingConstants.RIGHT));
										raf.writeBytes(Globs.justifyStr("3",'0',1, SwingConstants.RIGHT));
										numrow++;
										raf.writeBytes(Globs.justifyStr(String.valueOf(numrow),'0',5, SwingConstants.RIGHT));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("clifor_ragnaz"),' ',2, SwingConstants.LEFT));
										String clifor_piva = rs_ft.getString("clifor_ragpiva");
										if(clifor_piva.startsWith(rs_ft.getString("clifor_ragnaz")))
										{
											clifor_piva = clifor_piva.replaceFirst(rs_ft.getString("clifor_ragnaz"), Globs.DEF_STRING);
										}
										raf.writeBytes(Globs.justifyStr(clifor_piva,' ',12, SwingConstants.LEFT));
										
										raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_importo)),'0',13, SwingConstants.RIGHT));
										raf.writeBytes(Globs.justifyStr(String.valueOf(rs_ft.getInt(col_importo_val)),'0',13, SwingConstants.RIGHT));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_docgroup"),' ',15, SwingConstants.LEFT));
										
										// Data documento da aaaa-mm-gg a ggmmaa
										String docdate = Globs.DEF_STRING;
										if(!Globs.checkNullEmptyDate(rs_ft.getString("intramov_docdate")))
										{
											docdate = rs_ft.getString("intramov_docdate").substring(8)+rs_ft.getString("intramov_docdate").substring(5, 7)+rs_ft.getString("intramov_docdate").substring(2, 4);
										}
										
										raf.writeBytes(Globs.justifyStr(docdate,' ',6, SwingConstants.LEFT));
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_servcode"),'0',6, SwingConstants.RIGHT));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_moderogaz"),' ',1, SwingConstants.LEFT));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_modincass"),' ',1, SwingConstants.LEFT));
										
										raf.writeBytes(Globs.justifyStr(rs_ft.getString("intramov_codnazpag"),' ',2, SwingConstants.LEFT));
										
										raf.writeBytes(Globs.CHAR_CRLF);
										
									}
									rs_ft.next();
								}
							}
							}
							
							// Last cancel check before the protocol update: a run cancelled here
							// keeps the file written so far but does not store the new protocol.
							if(baseform.progress.isCancel())
							{
								return Globs.RET_CANCEL;
							}
							// Stores prot_elenco as last protocol for the tabprot code and year; a
							// failure only warns, and the task still returns RET_OK.
							err_prot = Tabprot.setLastProt(context, conn, tabprot.getString("tabprot_code"), tabprot.getString("tabprot_anno"), prot_elenco);
							if(!err_prot)
							{
								Globs.mexbox(context, "Attenzione", "Errore aggiornamento protocollo elenco intrastat!", JOptionPane.WARNING_MESSAGE);
							}
							
						}catch(Exception e){
							// Any failure, IO errors on the file included, ends as RET_ERROR with
							// errmex still holding the generic text.
							Globs.gest_errore(context, e, true, true);
							return Globs.RET_ERROR;
						}finally{
								
							// finally runs on every return path, cancel and no data included,
							// closing the file before the result sets and statement.
							try
							{
								if(raf != null)
								{
									raf.close();
								}
								
								if(rs_ft != null)
								{
									rs_ft.close();
								}
								if(rs_nc != null)
								{
									rs_nc.close();
								}
								if(st != null)
								{
									st.close();
								}
								
							}catch(SQLException e){
								Globs.gest_errore(context, e, true, false);
							}
							catch(IOException e){
								Globs.gest_errore(context, e, true, false);
							}							
						}
						
						// Reached only when the try block completes without returning.
						return Globs.RET_OK;
					}
					
					
					@Override
					protected void done()
					{
						// Closes the progress and restores no-print mode, then reports the result;
						// only RET_OK checks for the file and offers to send or save it.
						baseform.progress.finish();
						settacampi(Globs.MODE_NOPRINT, true);
						try
						{
							String ret = (String) get();
							
							if(ret.equals(Globs.RET_CANCEL))
							{
								Globs.mexbox(context, "Informazione", "Operazione Annullata.",
										JOptionPane.INFORMATION_MESSAGE);
							}else if(ret.equals(Globs.RET_ERROR)){
								Globs.mexbox(context, "Errore", this.errmex,
										JOptionPane.ERROR_MESSAGE);
							}else if(ret.equals(Globs.RET_NODATA)){
								Globs.mexbox(context, "Informazione", "L'elaborazione richiesta non contiene dati!",
										JOptionPane.ERROR_MESSAGE);
							}else if(!ret.equals(Globs.RET_OK)){
								Globs.mexbox(context, "Attenzione", ret,
										JOptionPane.ERROR_MESSAGE);
							}else{
								File file = new File(Globs.PATH_FLUSSI+filename);
								if(file != null && file.exists())
								{
									// Three choices with no operation as default: YES_OPTION sends
									// by e-mail, NO_OPTION saves a copy, any other answer does
									// nothing.
									Object[] opt = {"    Invia il file per Email    ", "    Salva il file su PC    ", "    Nessuna Operazione    "};
									int retmsg = Globs.optbox(context, "Informazione",
											"Elaborazione terminata correttamente.\n\n Selezionare l'operazione da eseguire:",
											JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION,
											null, opt, opt[2]);
									if(retmsg == JOptionPane.YES_OPTION)
									{
										MyHashMap mailvalues = new MyHashMap();
										mailvalues.put(SendEmail.OGGETTO, "File Telematico per Comunicazione Intrastat");
										mailvalues.put(SendEmail.TESTO, "In allegato il file telematico per la comunicazione intrastat relativo a "+cmb_vett.get("dfperiodo").getSelectedItem().toString()+" del "+txt_vett.get("annoelab").getText()+".\n"+
												"\nDistinti Saluti.");
										Popup_Mail pop_mail = Popup_Mail.showDialog("Invio file per e-mail", mailvalues);
										if(pop_mail != null && pop_mail.mailvalues != null)
										{
											SendEmail sm = new SendEmail(null);
											// Nothing is sent unless the mail dialog returns
											// values and the chosen account is set successfully;
											// recipients, subject, text and the file as attachment
											// are then copied in before sending.
											if(sm.setAccount(pop_mail.mailvalues.getString(SendEmail.ACCOUNT)))
											{
												sm.mailvalues.put(SendEmail.DESTIN_A, pop_mail.mailvalues.get(SendEmail.DESTIN_A));
												sm.mailvalues.put(SendEmail.DESTIN_CC, pop_mail.mailvalues.get(SendEmail.DESTIN_CC));
												sm.mailvalues.put(SendEmail.DESTIN_CCN, pop_mail.mailvalues.get(SendEmail.DESTIN_CCN));
												sm.mailvalues.put(SendEmail.OGGETTO, pop_mail.mailvalues.getString(SendEmail.OGGETTO));
												sm.mailvalues.put(SendEmail.TESTO, pop_mail.mailvalues.getString(SendEmail.TESTO));
												sm.mailvalues.put(SendEmail.ALLEGNAME, Globs.PATH_FLUSSI+filename);
												sm.send(true);
											}
										}
									}else if(retmsg == JOptionPane.NO_OPTION){
										// Directory mode: the copy keeps the generated name inside
										// the chosen folder and replaces a file of that name
										// already there.
										fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
										int retsel = fc.showSaveDialog(context);
										if(retsel == JFileChooser.APPROVE_OPTION)
										{
											try
											{
												Files.copy(Paths.get(Globs.PATH_FLUSSI+filename), Paths.get(fc.getSelectedFile().getAbsolutePath()+Globs.PATH_SEP+filename),
														StandardCopyOption.REPLACE_EXISTING);
												Globs.mexbox(context, "Informazione", "Il file è stato salvato correttamente!", JOptionPane.INFORMATION_MESSAGE);
											}catch(IOException e){
												Globs.gest_errore(context, e, true, true);
												Globs.mexbox(context, "Informazione", "Si sono verificati errori nel salvataggio del file!", JOptionPane.ERROR_MESSAGE);
											}catch(Exception e){
												Globs.gest_errore(context, e, true, true);
												Globs.mexbox(context, "Informazione", "Si sono verificati errori nel salvataggio del file!", JOptionPane.ERROR_MESSAGE);
											}
										}
									}
								}else{
									Globs.mexbox(context, "Attenzione", "Il file telematico non è stato generato correttamente!",
											JOptionPane.ERROR_MESSAGE);
								}
							}
							
						}catch(ExecutionException e){
							Globs.gest_errore(context, e, true, false);
						}catch(CancellationException e){
							Globs.gest_errore(context, e, true, false);
						}catch(InterruptedException e){
							Globs.gest_errore(context, e, true, false);
						}catch(Exception e){
							Globs.gest_errore(context, e, true, true);
						}
					}
					
					/**
					 * Same mode routing as the print task: 0 to 2 set a message line, 3 closes the
					 * progress.
					 */
					public void setMessage(int mode, String mex)
					{
						switch(mode)
						{
							case 0:
								baseform.progress.setmex(0, mex);
								break;
							case 1:
								baseform.progress.setmex(1, mex);
								break;
							case 2:
								baseform.progress.setmex(2, mex);
								break;
							case 3:
								baseform.progress.finish();
								break;
						}
					}
				}
				
				
				// Built here and started from the event queue; execute then runs doInBackground on
				// a worker thread.
				final MyTask taskgentel = new MyTask(null);
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						taskgentel.execute();
					}
				});
				
				
			}
		});
		
		
		// Ties the year and intermediary fields to the toolbar's external-program button; for the
		// intermediary its list button is passed as well.
		Globs.gest_event(txt_vett.get("annoelab"), null, baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("intermediario"), btn_vett.get("intermediario"), baseform.getToolBar().btntb_progext);
		
	}
	

    /**
     * Gestore degli eventi provenienti dalla toolbar della lista
     */
    private class TBListener implements ActionListener {
        /**
         * The external-program button opens ges0000 in a dialog only while the intermediary field
         * has focus, then gives focus back to the focused field; every other toolbar button goes
         * to the toolbar's esegui with this form, the connection and the program id.
         */
        public void actionPerformed(ActionEvent ev) {
            if (ev.getSource() == baseform.getToolBar().btntb_progext) {
	     		if (getCompFocus() == txt_vett.get("intermediario")) {
  	     	    	MyClassLoader.execPrg(context, "ges0000", "", Gest_Lancio.VISMODE_DLG);
	     	    }
	     		
	      		getCompFocus().requestFocusInWindow();
	      		
           	}
            else {
                baseform.getToolBar().esegui(con1200.this, conn, (JButton) ev.getSource(), progname);
            }
        }
    }
	
  	/**
	 * Gestore del focus dei componenti della lista 
	 */
    class MyFocusListener implements FocusListener {
	    public void focusGained(FocusEvent ev) {
	    }
	    /**
	     * Calls settaText with the component that lost focus; only the intermediario field with
	     * changed text reloads its description, so other components pass through without effect.
	     */
	    public void focusLost(FocusEvent ev) {
	      	if (!(ev.getSource() instanceof MyTextField)) {
	      		// nn devo fare niente
	      	}
	      	else {
	      		MyTextField txt = (MyTextField) ev.getSource(); 
	      		if (txt == null) {
	      			return;
	      		}
	      	}
	      	
	      	settaText(ev.getComponent());
    	}
    }

    
    /**
     * Validates the form, creates Print_Export, sets its general data and files, then schedules
     * MyTaskPrint. It returns true as soon as the task is scheduled; the outcome arrives later
     * through end_doc.
     */
    public Boolean stampa(String destin) {

    	// Validation comes first, so a rejected form never creates an export object.
    	if (!checkDati()) {
    		return false;
    	}
    	
    	// per prima cosa mi creo l'oggetto per la stampa
        export = new Print_Export(null,context, gl);
        
		// setto i dati generali
		if (!export.settaGenerali(baseform.getToolBar().coordi_code, gl.applic, destin)) {
			return false;
		}
		
		// setto i files
		if (!export.settaFile()) {
			return false;
		}
		
		baseform.progress.init(0, 100, 0, true);
 
		final MyTaskPrint taskprint = new MyTaskPrint();
        SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				taskprint.execute();
			}
    	});
   		

		return true;    	
    }
     
    
    /**
     * Calcola i valori
     * dati: resultset contentente i dati provenienti dalla lista collegata.
     */
    public void setta_dati_comuni(Integer type, ResultSet rs_coordi, ResultSet dati) {

    	// Resolves layout parameters like setta_dati but with more variables: company identity,
    	// fiscal representative, transmission date parts, predisp flags and intermediary data.
    	// Type 0 reads coordi columns into the Print_Export maps with fixed type 1; type 1 reads
    	// flussi columns into the Popup_Flussi maps with fixed type 0. type must be 0 or 1, since
    	// any other value leaves both target maps null.
    	HashMap<String,String> vettdf = null;
		HashMap<String,String> vettdc = null;
		
		String col_type = "coordi_type";
		String col_object = "coordi_object";
		String col_param = "coordi_param";
		int val_coldb = 1;
		int val_var = 2;
		int val_type_ff = 1;
		 	        
        if (type.equals(0)) {
        	vettdf = export.vettdf;
    		vettdc = export.vettdc;
        }
        else if (type.equals(1)) {
			col_type = "flussi_type";
			col_object = "flussi_object";
			col_param = "flussi_param";
			val_coldb = 1;
			val_var = 2;
			val_type_ff = 0;
        	vettdf = flussi.vettdf;
    		vettdc = flussi.vettdc;
        }
     
        try {
			// A null or empty layout returns without touching the maps.
			if (rs_coordi == null || !rs_coordi.first()) {
				return;
			}
    
			while (!rs_coordi.isAfterLast()) {
				// The value starts empty for each row, not as Globs.DEF_STRING.
				String valore = "";
				if (rs_coordi.getInt(col_object) == val_coldb || rs_coordi.getInt(col_object) == val_var) { // colonna db o variabile
					String param = rs_coordi.getString(col_param);
					if (rs_coordi.getInt(col_object) == val_var) {
						if (param.equalsIgnoreCase("CONTRIB_RAGSOC")) { 
							valore = Globs.AZIENDA.getString("azienda_ragsoc");
						}
						else if (param.equalsIgnoreCase("CONTRIB_RAGPIVA")) {
							valore = Globs.AZIENDA.getString("azienda_ragpiva");
						}
						else if (param.equalsIgnoreCase("CONTRIB_RAGCF")) { 
							valore = Globs.AZIENDA.getString("azienda_ragcf");
						}
						else if (param.equalsIgnoreCase("CONTRIB_ATECO")) { 
							valore = Globs.AZIENDA.getString("azienda_ateco");
						}
						else if (param.equalsIgnoreCase("CONTRIB_CONTABSEP")) {
							// Flag parameters differ by type: X or empty for type 0, 1 or 0 for
							// type 1.
							if (type.intValue() == 0) {
								if (Globs.AZIENDA.getBoolean("azienda_contabsep")) {
									valore = "X";
								}
								else {
									valore = "";
								}
							}
							else if (type.intValue() == 1) {
								if (Globs.AZIENDA.getBoolean("azienda_contabsep")) {
									valore = "1";
								}
								else {
									valore = "0";
								}
							}
						}
						else if (param.equalsIgnoreCase("CONTRIB_SUBFORN")) {
							if (type.intValue() == 0) {
								if (chk_vett.get("subforn").isSelected()) {
									valore = "X";
								}
								else {
									valore = "";
								}
							}
							else if (type.intValue() == 1) {
								if (chk_vett.get("subforn").isSelected()) {
									valore = "1";
								}
								else {
									valore = "0";
								}
							}
						}
						else if (param.equalsIgnoreCase("CONTRIB_EVENTECC")) {
							if (type.intValue() == 0) {
								// Same mapping for both types: index 0 empty, index 1 gives 1,
								// index 2 gives 9.
								if (cmb_vett.get("eventecc").getSelectedIndex() == 0) {
									valore = "";
								}
								else if (cmb_vett.get("eventecc").getSelectedIndex() == 1) {
									valore = "1";
								}
								else if (cmb_vett.get("eventecc").getSelectedIndex() == 2) {
									valore = "9";
								}
							}
							else if (type.intValue() == 1) {
								if (cmb_vett.get("eventecc").getSelectedIndex() == 0) {
									valore = "";
								}
								else if (cmb_vett.get("eventecc").getSelectedIndex() == 1) {
									valore = "1";
								}
								else if (cmb_vett.get("eventecc").getSelectedIndex() == 2) {
									valore = "9";
								}
							}
						}
						else if (param.equalsIgnoreCase("CONTRIB_FISCF")) {
							// CONTRIB_FISCF and CONTRIB_FISPIVA share one condition and split by
							// length: a representative code longer than 11 characters fills FISCF,
							// exactly 11 fills FISPIVA, e.g. a 16-character code fills only FISCF.
							if (Globs.AZIENDA.getBoolean("azienda_fispers") && Globs.AZIENDA.getInt("azienda_fiscarica") > 0 &&
								!Globs.AZIENDA.getString("azienda_fiscf").equalsIgnoreCase(Globs.AZIENDA.getString("azienda_ragcf")) &&
								Globs.AZIENDA.getString("azienda_fiscf").length() > 11) {
								valore = Globs.AZIENDA.getString("azienda_fiscf");
							}
						}
						else if (param.equalsIgnoreCase("CONTRIB_FISCARICA")) {
							// The role code is written under the same condition, with no length
							// test.
							if (Globs.AZIENDA.getBoolean("azienda_fispers") && Globs.AZIENDA.getInt("azienda_fiscarica") > 0 &&
								!Globs.AZIENDA.getString("azienda_fiscf").equalsIgnoreCase(Globs.AZIENDA.getString("azienda_ragcf"))) {
								valore = Globs.AZIENDA.getString("azienda_fiscarica");
							}
						}
						else if (param.equalsIgnoreCase("CONTRIB_FISPIVA")) {
							if (Globs.AZIENDA.getBoolean("azienda_fispers") && Globs.AZIENDA.getInt("azienda_fiscarica") > 0 &&
								!Globs.AZIENDA.getString("azienda_fiscf").equalsIgnoreCase(Globs.AZIENDA.getString("azienda_ragcf")) &&
								Globs.AZIENDA.getString("azienda_fiscf").length() == 11) {
								valore = Globs.AZIENDA.getString("azienda_fiscf");
							}
						}
						else if (param.equalsIgnoreCase("DTFLUSSO_GG")) {
							// Day, month and year come from Globs.getCampoData on the displayed
							// text; DTFLUSSO uses getDateDB for the database form.
							valore = Globs.getCampoData(Calendar.DATE, txt_vett.get("dtflusso").getText()); 
						}
						else if (param.equalsIgnoreCase("DTFLUSSO_MM")) {
							valore = Globs.getCampoData(Calendar.MONTH, txt_vett.get("dtflusso").getText()); 
						}
						else if (param.equalsIgnoreCase("DTFLUSSO_YY")) {
							valore = Globs.getCampoData(Calendar.YEAR, txt_vett.get("dtflusso").getText()); 
						}
						else if (param.equalsIgnoreCase("DTFLUSSO")) {
							valore = txt_vett.get("dtflusso").getDateDB(); 
						}
						else if (param.equalsIgnoreCase("DFPERIODO")) {
							valore = cmb_vett.get("dfperiodo").getSelectedItem().toString();
						}
						else if (param.equalsIgnoreCase("ANNOELAB")) {
							valore = txt_vett.get("annoelab").getText(); 
						}
						else if (param.equalsIgnoreCase("PREDISP_INTERM")) {
							// Type 0 writes 2 for intermediary and 1 for contributor; type 1
							// writes 1 and 0.
							if (type.intValue() == 0){
								if (cmb_vett.get("predisp").getSelectedIndex() == 1) {
									valore = "2";
								}
								else {
									valore = "1";
								}
							}
							else if (type.intValue() == 1) {
								if (cmb_vett.get("predisp").getSelectedIndex() == 1) {
									valore = "1";
								}
								else {
									valore = "0";
								}
							}
						}
						else if (param.equalsIgnoreCase("PREDISP_CONTRIB")) {
							if (type.intValue() == 0) {
								if (cmb_vett.get("predisp").getSelectedIndex() == 0) {
									valore = "X";
								}
								else {
									valore = "";
								}
							}
							else if (type.intValue() == 1) {
								if (cmb_vett.get("predisp").getSelectedIndex() == 0) {
									valore = "1";
								}
								else {
									valore = "0";
								}
							}
						}
						else if (param.equalsIgnoreCase("INTERM_CODE")) {
							// Company code unless an intermediary prepares the file and was
							// loaded.
							valore = Globs.AZIENDA.getString("azienda_code");
							if (cmb_vett.get("predisp").getSelectedIndex() == 1 && intermed != null) {
								valore = intermed.getString("intermed_code");
							}
						}
						else if (param.equalsIgnoreCase("INTERM_TYPEINT")) {
							// 01 by default, 10 with a loaded intermediary under predisp index 1.
							valore = "01";
							if (cmb_vett.get("predisp").getSelectedIndex() == 1 && intermed != null) {
								valore = "10";
							}
						}
						else if (param.equalsIgnoreCase("INTERM_RAGCF")) {
							// Falls back to the company fiscal code, but any loaded intermediary
							// wins whatever the predisp choice.
							valore = Globs.AZIENDA.getString("azienda_ragcf");
							if (intermed != null) {
								valore = intermed.getString("intermed_ragcf");
							}
						}
						else if (param.equalsIgnoreCase("INTERM_CAFISCR") && intermed != null) {
							// Without an intermediary, INTERM_CAFISCR falls through to the map
							// lookups below.
							valore = intermed.getString("intermed_cafiscr");
						}
						else if (param.equalsIgnoreCase("NUMREC_B")) {
							valore = "1";
						}
						else {
							// Any other name is searched in the FF, CT, CC, CR, CF maps in that
							// order, as in setta_dati.
							if (FF_VALUES.containsKey(param)) {
								valore = FF_VALUES.get(param).toString();
							}
							else if (CT_VALUES.containsKey(param)) {
								valore = CT_VALUES.get(param).toString();
							}
							else if (CC_VALUES.containsKey(param)) {
								valore = CC_VALUES.get(param).toString();
							}
							else if (CR_VALUES.containsKey(param)) {
								valore = CR_VALUES.get(param).toString();
							}
							else if (CF_VALUES.containsKey(param)) {
								valore = CF_VALUES.get(param).toString();
							}
						}
					}
					else {
						// Column parameters are read from dati and pass through ConvColumn;
						// without dati the value stays empty.
						if (dati != null) {
							valore = ConvColumn.convIntValues(param, dati.getString(param));
						}
					}
						                		
					// A type column equal to val_type_ff goes to vettdf, any other value to
					// vettdc.
					if (rs_coordi.getInt(col_type) == val_type_ff) {
						vettdf.put(param, valore);
					}
					else {
						vettdc.put(param, valore);
					}
				}
           			
				rs_coordi.next();
			}                            
		} 
		catch (SQLException e) {
			Globs.gest_errore(context, e, true, false);
		}
	}
    
    public void initialize() {
		
    	// Creates the Lis_Form with this form and a TBListener, then lays out the panels top to
    	// bottom. Every widget is stored under a key that the rest of the class uses to reach it,
    	// so renaming a key means changing every lookup that uses it.
    	this.baseform = new Lis_Form(conn, progname, this, new TBListener(), gl);

		baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0,50)));
		
		// pnl_vett, lbl_vett and cmb_vett are separate maps, so the same tipostampa key can name a
		// panel, a label and a combo without clashing.
		pnl_vett.put("tipostampa", new MyPanel(baseform.panel_corpo, new FlowLayout(FlowLayout.CENTER, 5, 5), null));
		lbl_vett.put("tipostampa", new MyLabel(pnl_vett.get("tipostampa"), 1, 0, "Tipo stampa", Integer.valueOf(SwingConstants.RIGHT), null));
		cmb_vett.put("tipostampa", new MyComboBox(pnl_vett.get("tipostampa"), 30, TIPOSTAMPA_ITEMS, false));
				
    	
    	pnl_vett.put("pnl_periodo", new MyPanel(baseform.panel_corpo, null, "Periodo dati comunicazione"));
    	pnl_vett.get("pnl_periodo").setLayout(new BoxLayout(pnl_vett.get("pnl_periodo"), BoxLayout.PAGE_AXIS));
    	pnl_vett.put("dfperiodo", new MyPanel(pnl_vett.get("pnl_periodo"), new FlowLayout(FlowLayout.CENTER, 5, 5), null));
    	lbl_vett.put("dfperiodo", new MyLabel(pnl_vett.get("dfperiodo"), 1, 0, "Periodo di Riferimento", Integer.valueOf(SwingConstants.LEFT), null));
    	cmb_vett.put("dfperiodo", new MyComboBox(pnl_vett.get("dfperiodo"), 25, DFPERIODO_TYPE_ITEMS, false));
    	lbl_vett.put("annoelab", new MyLabel(pnl_vett.get("dfperiodo"), 1, 8, "Anno", Integer.valueOf(SwingConstants.RIGHT), null));
    	// Its text is read as a number by checkDati and setta_filtri and cut from the third
    	// character on for the year in telematic records, so that cut needs at least two
    	// characters.
    	txt_vett.put("annoelab", new MyTextField(pnl_vett.get("dfperiodo"), 5, "Z004", null));

    	
    	// Print-control panel, shown only for print type 1.
    	pnl_vett.put("pnl_stampacontr", new MyPanel(baseform.panel_corpo, null, null));
    	pnl_vett.get("pnl_stampacontr").setLayout(new BoxLayout(pnl_vett.get("pnl_stampacontr"), BoxLayout.PAGE_AXIS));

    	pnl_vett.put("pnl_contropt", new MyPanel(pnl_vett.get("pnl_stampacontr"), null, "Opzioni"));
    	pnl_vett.get("pnl_contropt").setLayout(new BoxLayout(pnl_vett.get("pnl_contropt"), BoxLayout.PAGE_AXIS));
    	pnl_vett.put("printorder", new MyPanel(pnl_vett.get("pnl_contropt"), new FlowLayout(FlowLayout.CENTER, 5, 5), null));
    	lbl_vett.put("printorder", new MyLabel(pnl_vett.get("printorder"), 1, 0, "Ordinamento per", Integer.valueOf(SwingConstants.LEFT), null));
    	cmb_vett.put("printorder", new MyComboBox(pnl_vett.get("printorder"), 30, ORDERBY_ITEMS, false));
    	
    	
    	pnl_vett.put("pnl_opzioni", new MyPanel(baseform.panel_corpo, null, "Opzioni"));    	
    	pnl_vett.get("pnl_opzioni").setLayout(new BoxLayout(pnl_vett.get("pnl_opzioni"), BoxLayout.PAGE_AXIS));

    	pnl_vett.put("pnl_opzioni_1", new MyPanel(pnl_vett.get("pnl_opzioni"), new FlowLayout(FlowLayout.LEFT, 5, 15), null));
    	pnl_vett.put("typedati", new MyPanel(pnl_vett.get("pnl_opzioni_1"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
    	lbl_vett.put("typedati", new MyLabel(pnl_vett.get("typedati"), 1, 0, "Dati da comunicare", Integer.valueOf(SwingConstants.LEFT), null));
    	cmb_vett.put("typedati", new MyComboBox(pnl_vett.get("typedati"), 25, TYPEDATI_TYPE_ITEMS, false));
    	pnl_vett.put("ncperiodo", new MyPanel(pnl_vett.get("pnl_opzioni_1"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
    	lbl_vett.put("ncperiodo", new MyLabel(pnl_vett.get("ncperiodo"), 1, 0, "Periodo Riferimento Note di Credito", Integer.valueOf(SwingConstants.LEFT), null));
    	cmb_vett.put("ncperiodo", new MyComboBox(pnl_vett.get("ncperiodo"), 30, NCPERIODO_ITEMS, false));

    	
    	
    	// Telematic panel: customs section, enabled user code, daily counter, special cases,
    	// preparer, transmission date and intermediary, with the action buttons at the bottom.
    	pnl_vett.put("pnl_telematico", new MyPanel(baseform.panel_corpo, null, "Telematico"));
    	pnl_vett.get("pnl_telematico").setLayout(new BoxLayout(pnl_vett.get("pnl_telematico"), BoxLayout.PAGE_AXIS));

    	
    	pnl_vett.put("pnl_intra_1", new MyPanel(pnl_vett.get("pnl_telematico"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		new MyLabel(pnl_vett.get("pnl_intra_1"), 1, 20, "Sezione Doganale", null, null);
		txt_vett.put("intrasezdog", new MyTextField(pnl_vett.get("pnl_intra_1"), 12,"W010" , null));
		btn_vett.put("intrasezdog", new MyButton(pnl_vett.get("pnl_intra_1"), 0, 0, null, null, "Lista Sezioni Doganali", 0));
		lbl_vett.put("intrasezdog", new MyLabel(pnl_vett.get("pnl_intra_1"), 1, 35, "", null, Globs.LBL_BORD_1));
    	
    	
		pnl_vett.put("pnl_intra_2", new MyPanel(pnl_vett.get("pnl_telematico"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		new MyLabel(pnl_vett.get("pnl_intra_2"), 1, 20, "Codice Utente Abilitato", null, null);
		// Its text opens both the header record and the file name.
		txt_vett.put("utabil", new MyTextField(pnl_vett.get("pnl_intra_2"), 12,"W004" , null));

		new MyLabel(pnl_vett.get("pnl_intra_2"), 1, 20, "Progressivo Invio Giornaliero", Integer.valueOf(SwingConstants.RIGHT), null);
		txt_vett.put("gioprg", new MyTextField(pnl_vett.get("pnl_intra_2"), 12,"N002" , null));
    	

    	pnl_vett.put("casipart", new MyPanel(pnl_vett.get("pnl_telematico"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		lbl_vett.put("casipart", new MyLabel(pnl_vett.get("casipart"), 1, 20, "Casi Particolari:", null, null));
		chk_vett.put("primoelenco", new MyCheckBox(pnl_vett.get("casipart"), 1, 20, "Primo elenco presentato", false));
		chk_vett.put("cessvarpiva", new MyCheckBox(pnl_vett.get("casipart"), 1, 0, "Cessazione attività / Variazione partita IVA", false));
		
		
		pnl_vett.put("predisp", new MyPanel(pnl_vett.get("pnl_telematico"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		lbl_vett.put("predisp", new MyLabel(pnl_vett.get("predisp"), 1, 20, "Predisposto da", Integer.valueOf(SwingConstants.LEFT), null));
		cmb_vett.put("predisp", new MyComboBox(pnl_vett.get("predisp"), 25, GlobsBase.AZIENDA_TELPREDISP_ITEMS, false));
    	lbl_vett.put("dtflusso", new MyLabel(pnl_vett.get("predisp"), 1, 18, "Data trasmissione", Integer.valueOf(SwingConstants.RIGHT), null));
    	// Its text is sliced by character position for the file name, so the displayed format
    	// decides which characters are used.
    	txt_vett.put("dtflusso", new MyTextField(pnl_vett.get("predisp"), 12, "date", null));

    	
    	pnl_vett.put("intermediario", new MyPanel(pnl_vett.get("pnl_telematico"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
    	new MyLabel(pnl_vett.get("intermediario"), 1, 20, "Intermediario", null, null);
    	txt_vett.put("intermediario", new MyTextField(pnl_vett.get("intermediario"), 12,"W010" , null));
    	btn_vett.put("intermediario", new MyButton(pnl_vett.get("intermediario"), 0, 0, null, null, "Lista intermediari", 0));
    	lbl_vett.put("intermediario", new MyLabel(pnl_vett.get("intermediario"), 1, 35, "", null, Globs.LBL_BORD_1));
        	


 		// Row of action buttons; docpdfvis and telemcheck are hidden by the constructor, telemgen
 		// starts the file generation.
 		pnl_vett.put("telemoper", new MyPanel(pnl_vett.get("pnl_telematico"), new FlowLayout(FlowLayout.CENTER, 15, 10), null));
		btn_vett.put("docpdfvis", new MyButton(pnl_vett.get("telemoper"), 2, 20, "logo_pdf.png", "Visualizza Dati Fatture", "Visualizzazione Modello in PDF", 30));
		btn_vett.put("telemcheck", new MyButton(pnl_vett.get("telemoper"), 2, 20, "logo_xml.png", "Controlla Telematico", "Controlla la validità del file telematico",20));
    	btn_vett.put("telemgen", new MyButton(pnl_vett.get("telemoper"), 2, 18, "toolbar" + Globs.PATH_SEP + "esporta_blu.png", 
    			"Genera telematico", "Generazione telematico", 0));
		
	}
    
    public void finalize() {
  		// Exit is skipped while the toolbar exit button is disabled. Otherwise the form disposes
  		// its dialog or removes its tab from Main.tabprog, finalizes the toolbar, disconnects the
  		// database and drops context and baseform.
  		if (!baseform.getToolBar().btntb_exit.isEnabled()) {
  			return;
  		}
  		System.out.println("Uscita "+gl.applic);
      	if (context.getTopLevelAncestor() instanceof JDialog) {
      		((JDialog)context.getTopLevelAncestor()).dispose();
      	}
      	else {
      		Main.tabprog.remove(context);
		}
      	baseform.getToolBar().finalize();
     	Globs.DB.disconnetti(conn, false);
     	context = null;
     	baseform = null;
    }
}
