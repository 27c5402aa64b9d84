package program.macellazione;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import program.db.aziendali.Clifor;
import program.db.aziendali.Coordi;
import program.db.aziendali.Tabmat;
import program.db.generali.Paesi;
import program.db.generali.Parapps;
import program.globs.ConvColumn;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.anteprima.Print_Export;
import program.globs.componenti.MyProgressPanel;

/**
 * Background print job that writes one page per non-null row of valrows using the layout
 * coordinates of coordiCode/coordiAppl. The result is one of the Globs.RET_* codes, which done()
 * passes to end_doc.
 */
class MyTask extends SwingWorker<Object, Object> {
    /**
     * The cancel listener sets this on the event thread. It is returned only when the loop ends
     * normally, so a cancel confirmed after the last check still reports RET_CANCEL.
     */
    String ret = Globs.RET_OK;
    
    private Print_Export export = null;
    /**
     * For object 2 parameters other than FF_NOTE, the value comes from this map. A parameter
     * missing from the map keeps Globs.DEF_STRING.
     */
    private MyHashMap CC_VALUES = new MyHashMap();
    
    private final Component context;
    private final Gest_Lancio lancio;
    private final String coordiCode;
    private final String coordiAppl;
    private final MyProgressPanel progress;
    private final ArrayList valrows;
    private final Connection conn;
    
    MyTask(Component context,Gest_Lancio lancio, String coordiCode, String coordiAppl, MyProgressPanel progress, ArrayList valrows, Connection conn ){
        this.context = context;
        this.lancio = lancio;
        this.coordiCode = coordiCode;
        this.coordiAppl = coordiAppl;
        this.progress = progress;
        this.valrows = valrows;
        this.conn = conn;
    }
       
    @Override
    protected String doInBackground() {
        try {
            export = new Print_Export(null, context, lancio);
            MyHashMap values = new MyHashMap();
            values.put("parapps_layout",coordiCode);
            // Stores the layout code under the caller's simple class name before the export is
            // configured.
            Parapps.setRecord(context, context.getClass().getSimpleName(), values);
            if (! export.settaGenerali(coordiCode, coordiAppl, Print_Export.EXP_PREVIEW) ) {
                return Globs.RET_ERROR;
            }
            if (! export.settaFile() ) {
                return Globs.RET_ERROR;         
            }
            export.print_posyabs_endpage = false;
            setMessage(0,"Stampa in corso...");            
            // Confirmation listener on the cancel button. The worker polls the panel's cancel flag
            // set here before each row.
            if (progress != null) {
                // richiesta di conferma all'annullamento
                progress.btn_annulla.addActionListener( new  ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (progress.isCancel()) {
                            return;
                        }
                        // Detaches before asking, so this registration prompts at most once.
                        progress.btn_annulla.removeActionListener(this);
                        Object[] opt = {"    Si    ", "    No    "};
                        int retmsg = Globs.optbox(context, 
                                                   "Attenzione", 
                                                    "Confermi l'annullamento dell'operazione?",
                                                    JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null,
                                                    opt, opt[1]);
                        if (retmsg != JOptionPane.YES_OPTION) {
                            return;
                        }
                        progress.setCancel(true);
                        ret = Globs.RET_CANCEL;
                    }
                });    
            }
            // Cancellation is checked before the empty-data test, so it takes priority over
            // RET_NODATA.
            if (progress != null && progress.isCancel() ) {
                return Globs.RET_CANCEL;
            }
            if ( valrows == null || valrows.isEmpty() ) {
                return Globs.RET_NODATA;
            }
            // ricerca coordinate di stampa
            ResultSet coordi_ff = Coordi.findrecord(null, coordiCode, coordiAppl, 1, false, 1, 8);
            ResultSet coordi_fc = Coordi.findrecord(null, coordiCode, coordiAppl, 2, false, 1, 8);
            ResultSet coordi_cc = Coordi.findrecord(null, coordiCode, coordiAppl, 3, false, 1, 8);
            ResultSet coordi_pp = Coordi.findrecord(null, coordiCode, coordiAppl, 4, false, 1, 8);
            ResultSet coordi_fv = Coordi.findrecord(null, coordiCode, coordiAppl, 5, false, 1, 8);
            // The job continues if either ff or cc exists. With only cc, rows are counted but no
            // fixed data is written.
            if (coordi_ff == null && coordi_cc == null) {
                Globs.mexbox(context, "Attenzione", "Errore ricerca coordinate di stampa!", JOptionPane.WARNING_MESSAGE);
                return Globs.RET_NODATA;
            }
            // impostazioni iniziali controllo
            int count_write = 0;
            int numcopie = 1;
            // The bar range is 0..size; it receives the zero-based row index.
            if (progress != null)
                progress.init(0, valrows.size(), 0, false);        
            // esegue ciclo generazione stampa
            for (int row=0; row<valrows.size(); row++) {
                MyHashMap rowdata = (MyHashMap) valrows.get(row);
                // controllo record da stampare
                if (rowdata == null) {
                    continue;
                }
                // aggiornamento progress bar
                if (progress != null) {
                    if (progress.isCancel() ) {
                        return Globs.RET_CANCEL;
                    }
                    progress.setval(row);
                    setMessage(2, "Attendere");
                    // The index is zero-based, so with 3 rows the messages read "0 di 3", "1 di
                    // 3", "2 di 3".
                    setMessage(1,"Elaborazione record "+(row)+" di "+ valrows.size());
                    
                }
                // set paesi
                if (! rowdata.containsKey("naznasc_descript") && ! rowdata.getInt("anacap_allevnasc").equals(Globs.DEF_INT) ) {
                    ResultSet clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, rowdata.getInt("anacap_allevnasc"));
                    if (clifor != null ) {
                        if (! clifor.getString("clifor_ragnaz").isEmpty() ) {
                            rowdata.put("naznasc_descript", clifor.getString("clifor_ragnaz"));
                            ResultSet paesi = Paesi.findrecord(clifor.getString("clifor_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);
                            if (paesi != null) {
                                rowdata.put("naznasc_descript",paesi.getString("paesi_descript"));
                                paesi.close();
                            }
                        }
                        clifor.close();
                    }
                }
                if (! rowdata.containsKey("nazingr_descript") && ! rowdata.getInt("anacap_allevingr").equals(Globs.DEF_INT) ) {
                    ResultSet clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, rowdata.getInt("anacap_allevingr"));
                    if (clifor != null ) {
                        if (! clifor.getString("clifor_ragnaz").isEmpty() ) {
                            rowdata.put("nazingr_descript", clifor.getString("clifor_ragnaz"));
                            ResultSet paesi = Paesi.findrecord(clifor.getString("clifor_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);
                            if (paesi != null) {
                                rowdata.put("nazingr_descript",paesi.getString("paesi_descript"));
                                paesi.close();
                            }
                        }
                        clifor.close();
                    }   
                }
                if (! rowdata.containsKey("nazpropr_descript") && ! rowdata.getInt("anacap_propr").equals(Globs.DEF_INT) ) {
                    ResultSet clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, rowdata.getInt("anacap_propr"));
                    if (clifor != null ) {
                        if (! clifor.getString("clifor_ragnaz").isEmpty() ) {
                            rowdata.put("nazpropr_descript", clifor.getString("clifor_ragnaz"));
                            ResultSet paesi = Paesi.findrecord(clifor.getString("clifor_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);
                            if (paesi != null) {
                                rowdata.put("nazpropr_descript",paesi.getString("paesi_descript"));
                                paesi.close();
                            }
                        }
                        clifor.close();
                    }     
                }
                // Same two-step fill for the animal's matmac code through Tabmat.
                if (! rowdata.containsKey("nazmat_descript") && ! Globs.checkNullEmpty(rowdata.getString("anacap_matmac"))) {
                    ResultSet tabmat = Tabmat.findrecord(conn, rowdata.getString("anacap_matmac"));
                    if (tabmat != null ) {
                        if (! tabmat.getString("tabmat_ragnaz").isEmpty() ) {
                            rowdata.put("nazmat_descript", tabmat.getString("tabmat_ragnaz"));
                            ResultSet paesi = Paesi.findrecord(tabmat.getString("tabmat_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);
                            if (paesi != null) {
                                rowdata.put("nazmat_descript",paesi.getString("paesi_descript"));
                                paesi.close();
                            }
                        }
                        tabmat.close();
                    }
                }
                // forza valore su ragazione proprietario
                if (! rowdata.getInt("macmov_cliforcode").equals(Globs.DEF_INT) ) {
                    ResultSet clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, rowdata.getInt("macmov_cliforcode"));
                    if (clifor != null ) {
                        if (! clifor.getString("clifor_ragnaz").isEmpty() ) {
                            // One Paesi lookup serves all three fields and is closed once after
                            // them.
                            ResultSet paesi = Paesi.findrecord(clifor.getString("clifor_ragnaz"), Globs.DEF_STRING, Globs.DEF_STRING, Globs.DEF_STRING);
                            // nasc
                            if (Globs.checkNullEmpty(rowdata.getString("naznasc_descript"))) {
                                rowdata.put("naznasc_descript", clifor.getString("clifor_ragnaz"));
                                if (paesi != null) {
                                    rowdata.put("naznasc_descript",paesi.getString("paesi_descript"));                                    
                                }
                            }
                            // ingr
                            if (Globs.checkNullEmpty(rowdata.getString("nazingr_descript"))) {
                                rowdata.put("nazingr_descript", clifor.getString("clifor_ragnaz"));
                                if (paesi != null) {
                                    rowdata.put("nazingr_descript",paesi.getString("paesi_descript"));
                                }
                            }
                            // propr
                            if (Globs.checkNullEmpty(rowdata.getString("nazpropr_descript"))) {
                                rowdata.put("nazpropr_descript", clifor.getString("clifor_ragnaz"));
                                if (paesi != null) {
                                    rowdata.put("nazpropr_descript",paesi.getString("paesi_descript"));
                                }
                            }
                            if (paesi != null) {
                                paesi.close();
                            }
                        }
                        clifor.close();
                    }
                }
                // scrive dati testata
                if (coordi_ff != null) {                    
                    // setta_dati overwrites keys in vettdf/vettdc. Keys not in the layout keep
                    // values from earlier rows.
                    setta_dati(coordi_ff, rowdata); // riempie vettori
                    export.scrivi_fissi();
                }
                
                // A page break follows every row except the last. For 3 rows, pages are added
                // after rows 0 and 1.
                if (row < valrows.size() - 1) { // non emette l'ultimo salto pagina
                    export.add_page(false);
                }
                
                if (coordi_ff != null || coordi_cc != null) {
                    count_write++;
                }

            }
            if (count_write == Globs.DEF_INT) {
                return Globs.RET_NODATA;
            }
        }
        catch (Exception e) {
            Globs.gest_errore(context, e, true, true);
            return Globs.RET_ERROR;
        }
        return ret;
    }

    @Override
    protected void done() {
        // The progress panel is closed before the document is finalised.
        setMessage(3,null);
        try {
            // Runs on the event thread. get() returns the code from doInBackground, which end_doc
            // then uses to close the document.
            export.end_doc((String)get());
        }
        catch (ExecutionException e) {
            export.end_doc(Globs.RET_ERROR);
            Globs.gest_errore(context, e, true, false);
        }
        catch (CancellationException e) {
            export.end_doc(Globs.RET_CANCEL);
            Globs.gest_errore(context, e, true, false);
        }
        catch (InterruptedException e) {
            export.end_doc(Globs.RET_CANCEL);
            Globs.gest_errore(context, e, true, false);
        }
    }

    /**
     * setta stato avanzamento
     *
     * @param mode = 0, 1, 2 aggiorna il messaggio corrispondente
     *               3 termina la progress
     * @param str = stringa testo aggiornamento
     */
    public void setMessage(int mode, String str) {
        // Without a progress panel every mode is a no-op. Modes outside 0..3 are ignored.
        if (progress == null) {
            return;
        }
        switch (mode) {
            case 0:
                progress.setmex(0, str);
                break;
            case 1:
                progress.setmex(1, str);
                break;
            case 2:
                progress.setmex(2, str);
                break;
            case 3:
                progress.finish();
                break;
        }
    }


    /**
     * setta dati per la stampa e riempie i vettori vettdf e vettdc di Print_Export
     *
     * @param rs_coordi resultset coordinate di stampa
     * @param rowdata contiene i dati del record selezionato
     */
    public void setta_dati(ResultSet rs_coordi, MyHashMap rowdata) {
        try {
            if (rs_coordi == null) {
                return;
            }
            String param = "";
            String valore = "";
            rs_coordi.first();
            while (!rs_coordi.isAfterLast()) {
                // solo oggetti 1 e 2
                if (rs_coordi.getInt("coordi_object") >= 1 && rs_coordi.getInt("coordi_object") <= 2) {
                    param = rs_coordi.getString("coordi_param");
                    valore = Globs.DEF_STRING;
                    if (rs_coordi.getInt("coordi_object") == 2) {
                        // FF_NOTE is always written blank, whatever CC_VALUES holds.
                        if (param.equalsIgnoreCase("FF_NOTE")) {
                            valore = Globs.DEF_STRING;
                        }
                        else {
                            if (CC_VALUES.containsKey(param)) {
                                valore = String.valueOf(CC_VALUES.get(param));
                            }
                        }
                    }
                    else {
                        // Object 1 values come from the row data, converted by ConvColumn
                        // according to the parameter name.
                        valore = ConvColumn.convIntValues(param, rowdata.getString(param));
                    }
                    // coordi_type 1 goes to the fixed vector vettdf; every other type goes to
                    // vettdc.
                    if (rs_coordi.getInt("coordi_type") == 1) {
                        export.vettdf.put(param, valore);
                    }
                    else {
                        export.vettdc.put(param, valore);
                    }
                }
                rs_coordi.next();
            }

        }
        catch (SQLException e) {
            // The SQL error is reported but not rethrown. Vectors may stay partly filled and the
            // caller goes on printing.
            Globs.gest_errore(context, e, true, false);
        }
    }
    
}
