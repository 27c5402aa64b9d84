package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import program.db.DatabaseActions;
import program.db.aziendali.Felparams;
import program.db.generali.Lang;
import program.fattelettr.Fattel;
import program.globs.Application;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyProgressPanel;
import program.vari.Main;

public class Gest_Mag {

    private Connection conn = null;
    private Component context = null;

    private Gest_Lancio gl = null;


    public ArrayList<MyHashMap> vett_aliqiva = null;
    public MyHashMap spese = null;


    /**
     * Net payable = taxable + VAT − withholding ∓ fixed footer discount/expense + rounding −
     * amount already paid, rounded to Main.gv.decconto decimals. For example, 100 + 22 − 20 − 5
     * (discount) − 50 (paid) = 47.
     */
    public Double calcola_piede_netpag(boolean omaggi) {

        Double netpag = calcola_piede_totimp(omaggi);

        // se aliquote iva non vuote
        if (vett_aliqiva != null && vett_aliqiva.size() > 0) {

            // se tipo aliquota della prima riga diverso da 5
            if (!vett_aliqiva.get(0).getInt("piede_typealiq").equals(5)) {

                // somma totale iva
                netpag += calcola_piede_totiva();
            }

        }


        // sottrae ritenuta d'acconto
        netpag = netpag - calcola_piede_ritacconto();


        // A field equal to Globs.DEF_DOUBLE counts as unset and leaves netpag unchanged. With
        // scpiedetype other than 1 or 2, the amount is ignored.
        if (spese != null && !spese.getDouble("tesdoc_scpiedeimpo").equals(Globs.DEF_DOUBLE)) {

            // se sconto piede in valore (fisso)
            if (spese.getInt("tesdoc_scpiedetype").equals(1)) {

                // decremento netpag
                netpag = netpag - spese.getDouble("tesdoc_scpiedeimpo");
            }

            // se spesa piede in valore (fisso)
            else if (spese.getInt("tesdoc_scpiedetype").equals(2)) {

                // incremento netpag
                netpag = netpag + spese.getDouble("tesdoc_scpiedeimpo");
            }

        }


        // The rounding amount is added as it stands, so a negative value lowers the total.
        if (spese != null && !spese.getDouble("tesdoc_arrotdoc").equals(Globs.DEF_DOUBLE)) {
            netpag = netpag + spese.getDouble("tesdoc_arrotdoc");
        }


        // Amounts already paid are subtracted last, so the result is what is still due.
        if (spese != null && !spese.getDouble("tesdoc_imppag").equals(Globs.DEF_DOUBLE)) {
            netpag = netpag - spese.getDouble("tesdoc_imppag");
        }


        return Globs.DoubleRound(netpag, Main.gv.decconto);
    }


    public void sendFattelSdi(final Application app, final MyProgressPanel progress, MyHashMap vettdoc) {

        if (vettdoc == null || vettdoc.isEmpty()) {
            Globs.mexbox(context, "Attenzione", "Dati documento non validi!", JOptionPane.WARNING_MESSAGE);
            return;
        }

        Object[] opt = {"    Si    ", "    No    "};
        // The default button is "No", so an accidental Enter does not transmit the file.
        int retmsg = Globs.optbox(context, "Attenzione", "Confermi la trasmissione al Sistema di Interscambio (SdI) del file XML del documento?",
            JOptionPane.WARNING_MESSAGE,
            JOptionPane.YES_OPTION, null, opt, opt[1]);

        if (retmsg != JOptionPane.YES_OPTION) {
            return;
        }


        final ArrayList<MyHashMap> vettsel = new ArrayList<>();

        // The Fattel send methods take a list, so the single document is wrapped in one.
        vettsel.add(vettdoc);


        progress.init(0, 100, 0, true);


        class MyTask extends SwingWorker<Object, Object> {

            ArrayList<MyHashMap> vettsel = null;
            Fattel fattel = null;
            String chiavelock = Globs.DEF_STRING;

            public MyTask(ArrayList<MyHashMap> vettsel) {
                this.vettsel = vettsel;

                fattel = new Fattel(context, conn, gl);
                // The report is cleared so that done() shows only the counts from this send.
                fattel.getReport().clear();
            }


            protected String doInBackground() {

                boolean ret = true;
                int retmsg;



                // verifica elaborazione gia' in corso
                chiavelock = "arcfel##FTELSENDSDI##";

                MyHashMap lock = Globs.DB.isLockDB(conn, chiavelock);
                // Keeps asking until the lock disappears or the user gives up. The key is fixed,
                // so only one SdI send can run at a time across all operators.
                while (lock != null) {
                    String mex = Lang.traduci("L'invio dei messaggi a SdI è già in esecuzione dal seguente operatore:") + lock.getString("lockrec_mexinfo") + "\n\n";

                    Object[] btn = {Lang.traduci("    Riprova    "), Lang.traduci("    Annulla    ")};
                    retmsg = Globs.optbox(context, Lang.traduci("Attenzione"), mex, JOptionPane.WARNING_MESSAGE, JOptionPane.OK_OPTION, null, btn, btn[0], false);
                    if (retmsg != JOptionPane.OK_OPTION) {
                        return Globs.RET_CANCEL;
                    }

                    lock = Globs.DB.isLockDB(conn, chiavelock);
                }


                //write lock
                Globs.DB.setLockDB(conn, gl.applic, chiavelock);


                MyHashMap felparams = DatabaseActions.getMyHashMapFromRS(Felparams.findrecord(conn));
                if (felparams == null) {
                    Globs.mexbox(context, "Errore", "Errore su ricerca tabella parametri fattura elettronica!", JOptionPane.ERROR_MESSAGE);
                    return Globs.RET_ERROR;
                }


                // se modalita' di comunicazione non impostata
                if (felparams.getInt("felparams_sdicanaletype").equals(0)) {

                    Globs.mexbox(context, "Attenzione", "Modalità di Comunicazione non specificata nei parametri fattura elettronica!", JOptionPane.WARNING_MESSAGE);
                    ret = false;
                }


                // se modalita' di comunicazione via email pec inviata a SdI
                else if (felparams.getInt("felparams_sdicanaletype").equals(1)) {

                    ret = fattel.invio_SDIPec(vettsel, progress);
                }


                // se modalita' di comunicazione upload file ftp a SdI
                else if (felparams.getInt("felparams_sdicanaletype").equals(2)) {

                    // non attiva
                    Globs.mexbox(context, "Attenzione", "Servizio FTP non attivo!", JOptionPane.WARNING_MESSAGE);
                    ret = false;
                }


                // se modalita' di comunicazione via webservice SdI
                else if (felparams.getInt("felparams_sdicanaletype").equals(3)) {

                    ret = fattel.invio_SDI_ws(vettsel, progress);
                }




                if (!ret) {
                    return Globs.RET_ERROR;
                }

                return Globs.RET_OK;
            }


            // This runs on the event-dispatching thread.
            protected void done() {

                // The progress bar is closed before any outcome dialog, including the error paths.
                progress.finish();

                String ret = null;

                try {

                    ret = (String) get();

                    if (!ret.equals(Globs.RET_CANCEL)) {

                        int icomex = JOptionPane.INFORMATION_MESSAGE;
                        String strmex;
                        strmex = "Elaborazione terminata correttamente!";

                        if (fattel.getReport() != null && !fattel.getReport().isEmpty()) {

                            // docerr equal to Globs.DEF_INT means no send errors; any other value
                            // turns the summary into a warning.
                            if (!fattel.getReport().getInt("docerr").equals(Globs.DEF_INT)) {
                                icomex = JOptionPane.WARNING_MESSAGE;
                                strmex = "Elaborazione terminata con errori!";
                            }

                            strmex = strmex + "<br>";
                            strmex = strmex + "<br><nobr>Documenti selezionati:&nbsp;&nbsp;" + fattel.getReport().getInt("docnum") + "</nobr>";
                            strmex = strmex + "<br>Documenti inviati con successo:&nbsp;&nbsp;" + fattel.getReport().getInt("docimp") + "</nobr>";

                            // The error count is shown in red only when some documents failed.
                            if (fattel.getReport().getInt("docerr").equals(Globs.DEF_INT)) {
                                strmex = strmex + "<br>Documenti con errori di invio:&nbsp;&nbsp;" + fattel.getReport().getInt("docerr") + "</nobr>";
                            } else {
                                strmex = strmex + "<br><strong><font color=\"red\">Documenti con errori di invio:&nbsp;&nbsp;" + fattel.getReport().getInt("docerr") + "</font></strong></nobr>";
                            }

                            strmex = strmex + "<br><br>";

                        }
                        Globs.mexbox(context, "Informazione", "<HTML>" + strmex + "</HTML>", icomex);
                    }

                } catch (InterruptedException e) {

                    Globs.gest_errore(context, e, true, false);

                } catch (CancellationException e) {

                    Globs.gest_errore(context, e, true, false);


                } catch (ExecutionException e) {

                    Globs.gest_errore(context, e, true, false);


                } finally {

                    // The lock is freed only when the task got past the lock check: a cancel from
                    // the retry dialog returns before setLockDB, so there is no lock of its own to
                    // release.
                    if (ret != null && !ret.equalsIgnoreCase(Globs.RET_CANCEL)) {
                        Globs.DB.freeLockDB(conn, chiavelock);
                    }
                }

            }

        }


        final MyTask task = new MyTask(vettsel);


        // execute() is scheduled on the event thread, after the confirmation dialog has returned.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                task.execute();
            }
        });



    }


}
