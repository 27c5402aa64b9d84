package program.magazzino;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import javax.swing.JOptionPane;
import program.db.DatabaseActions;
import program.globs.Application;
import program.globs.Gest_Form;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.mytableinput.MyTableInput;

/**
 * Product master form over the anapro table. checkChiavi validates the product code as the record
 * key, and checkDati validates the other fields before saving. Each check that fails shows a
 * warning, moves focus to the offending field and returns false.
 */
public class ges0400 extends Application {

    private String progname = "ges0400";
    public Connection conn = null;
    private ArrayList<MyHashMap> oldVett = null;
    private MyTableModel umModel = null;
    private MyTableInput umTable = null;
    public Gest_Form baseform = null;

    @Override
    public Boolean checkChiavi() {
        String msg = "Campo Obbligatorio";
        // A code made only of spaces counts as empty here. The length checks below measure the
        // untrimmed text.
        if (txt_vett.get("anapro_code").getText().trim().isEmpty()) {
            Globs.mexbox(context, "Attenzione", msg, JOptionPane.WARNING_MESSAGE);
            txt_vett.get("anapro_code").requestFocusInWindow();
            return false;
        }

        if (Globs.AZICONF != null) {
            // Fallback cap used when aziconf_codeproeditmax is Globs.DEF_INT. For example, with no
            // maximum configured, a 26-character code is rejected by the final length check.
            int lencode = 25;
            if (Globs.AZICONF.getInt("aziconf_codeproformat").equals(1)/*codice solo numerico*/
                    && !txt_vett.get("anapro_code").getText().matches("\\d+")) {
                Globs.mexbox(context, "Attenzione", "Il contenuto del codice articolo deve essere con soli caratteri numerici", JOptionPane.WARNING_MESSAGE);
                txt_vett.get("anapro_code").requestFocusInWindow();
                return false;
            }
            // The minimum-length rule is skipped when aziconf_codeproeditmin holds Globs.DEF_INT.
            if (!Globs.AZICONF.getInt("aziconf_codeproeditmin").equals(Globs.DEF_INT) && txt_vett.get("anapro_code").getText().length() < Globs.AZICONF.getInt("aziconf_codeproeditmin")) {
                Globs.mexbox(context, "Attenzione", "La lunghezza del codice prodotto non può essere minore di " + Globs.AZICONF.getInt("aziconf_codeproeditmin") + " caratteri", JOptionPane.WARNING_MESSAGE);
                txt_vett.get("anapro_code").requestFocusInWindow();
                return false;
            }
            if (!Globs.AZICONF.getInt("aziconf_codeproeditmax").equals(Globs.DEF_INT)) {
                // A configured maximum replaces the fallback of 25. For example, with a maximum of
                // 10, a 12-character code is rejected here.
                lencode = Globs.AZICONF.getInt("aziconf_codeproeditmax");
                if (txt_vett.get("anapro_code").getText().length() > Globs.AZICONF.getInt("aziconf_codeproeditmax")) {
                    Globs.mexbox(context, "Attenzione", "La lunghezza del codice prodotto non può essere maggiore di " + lencode + " caratteri", JOptionPane.WARNING_MESSAGE);
                    txt_vett.get("anapro_code").requestFocusInWindow();
                    return false;
                }
            }
            if (txt_vett.get("anapro_code").getText().length() > lencode) {
                Globs.mexbox(context, "Attenzione", "La lunghezza del codice prodotto supera il valore massimo stabilito nei parametri generali azienda compresi i campi prefissi e suffissi.", JOptionPane.WARNING_MESSAGE);
                txt_vett.get("anapro_code").requestFocusInWindow();
                return false;
            }
        }

        // A non-null result is shown to the user between quotes as the disallowed content.
        String c = Globs.checkInvalidChars(txt_vett.get("anapro_code").getText());
        if (c != null) {
            Globs.mexbox(context, "Attenzione", "Il codice prodotto contiene dei caratteri non consentiti. \"" + c + "\"", JOptionPane.WARNING_MESSAGE);
            baseform.setFocus(txt_vett.get("anapro_code"));
            return false;
        }
        ArrayList<String> val_keys = new ArrayList<>();
        val_keys.add(txt_vett.get("anapro_code").getText());
        // The entered code is passed as the only key value to the toolbar's check-new action.
        baseform.getToolBar().esegui(context, conn, baseform.getToolBar().btntb_checknew, gest_table, val_keys);

        return true;
    }

    @Override
    public Boolean checkDati() {
        String msg = "Campo Obbligatorio";

        if (txt_vett.get("anapro_code").getText().isEmpty()) {
            Globs.mexbox(context, "Attenzione", "Codice prodotto obbligatorio. Si sta cercando di modificare un codice precedentemente caricato come alfanumerico, mentre il formato attuale è numerico.", JOptionPane.WARNING_MESSAGE);
            txt_vett.get("anapro_code").requestFocusInWindow();
            return false;
        }

        if (txt_vett.get("anapro_iva").getText().isEmpty()) {
            Globs.mexbox(context, "Aliquota iva", msg, JOptionPane.ERROR_MESSAGE);
            baseform.setFocus(txt_vett.get("anapro_iva"));
            return false;
        }
        // Rejected when unset (Globs.DEF_INT) or above 20.
        if (txt_vett.get("anapro_indicontab").getInt() == Globs.DEF_INT || txt_vett.get("anapro_indicontab").getInt() > 20) {
            Globs.mexbox(context, "Attenzione", "Indice di Contabilizzazione Errato", JOptionPane.ERROR_MESSAGE);
            baseform.setFocus(txt_vett.get("anapro_indicontab"));
            return false;
        }
        if (!txt_vett.get("anapro_riforn").getText().isEmpty() && Globs.AZICONF != null) {
            // The check digit is verified only for all-digit values of 8 or 13 characters (EAN-8 /
            // EAN-13 lengths), and never when aziconf_riforncheckdigit is 2. For example, a
            // 12-digit value skips the check.
            if (!Globs.AZICONF.getInt("aziconf_riforncheckdigit").equals(2) && (txt_vett.get("anapro_riforn").getText().length() == 8 || txt_vett.get("anapro_riforn").getText().length() == 13) && Globs.checkStrNumber(txt_vett.get("anapro_riforn").getText())) {
                String tmp_barcode = GlobsMag.getEANCheckDigit(txt_vett.get("anapro_riforn").getText());
                // The whole entered value is compared with the result of getEANCheckDigit.
                if (!txt_vett.get("anapro_riforn").getText().equalsIgnoreCase(tmp_barcode)) {
                    // Any setting other than 0 blocks the save. A setting of 0 only asks for
                    // confirmation.
                    if (!Globs.AZICONF.getInt("aziconf_riforncheckdigit").equals(0)) {
                        Globs.mexbox(context, "Attenzione", "Check-Digit errato in codice a barre nel campo riferimento fornitore", JOptionPane.WARNING_MESSAGE);
                        baseform.setFocus(txt_vett.get("anapro_riforn"));
                        return false;
                    } else {
                        Object[] opt = {"    Si    ", "    No    "};
                        int retmsg = Globs.optbox(context, "Attenzione", "Check-Digit errato in codice a barre nel campo riferimento fornitore, Continuare comunque?", JOptionPane.WARNING_MESSAGE, 0, null, opt, opt[1]);
                        // Any answer other than the first option ("Si") keeps the user on the
                        // field.
                        if (retmsg != 0) {
                            baseform.setFocus(txt_vett.get("anapro_riforn"));
                            return false;
                        } 
                    }
                }
            }
            // The duplicate lookup runs only when aziconf_riforncheckexist is false. It excludes
            // the product being edited, so re-saving the same reference is allowed.
            if (!Globs.AZICONF.getBoolean("aziconf_riforncheckexist")) {
                DatabaseActions tab = new DatabaseActions(context, conn, "anapro", gl.applic);
                String query = "SELECT * FROM anapro WHERE "
                        + "anapro_code <> '" + txt_vett.get("anapro_code").getText().replace("'", "''") + "'" + " AND "
                        + "anapro_riforn" + " = '" + txt_vett.get("anapro_riforn").getText().replace("'", "''") + "'";
                ResultSet rs = tab.selectQuery(query);
                // A non-null result is treated as a match, and the save is refused.
                if (rs != null) {
                    try {
                        String mex = "Il codice di riferimento fornitore è già stato associato "
                                + "al seguente articolo: \n\n"
                                + rs.getString("anapro_code") + " - " + rs.getString("anapro_descript");
                        Globs.mexbox(context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE);
                    } catch (SQLException e) {
                        Globs.gest_errore(context, e, true, false);
                    } finally {
                        try {
                            rs.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    baseform.setFocus(txt_vett.get("anapro_riforn"));
                    return false;
                }
            }
        }

        // Applies only when editing an existing product, not when creating or duplicating one. The
        // selected grid row holds the stored values to compare against.
        if (!baseform.getToolBar().check_nuovo && !baseform.getToolBar().check_duplica) {
            MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
            // && binds tighter than ||, so each half repeats the row checks. The condition is true
            // when a stored size group or a stored colour group has been cleared on the form.
            if (row != null && !row.isEmpty() && !row.getString("anapro_tabtaglia").isEmpty() && txt_vett.get("anapro_tabtaglia").getText().isEmpty()
                    || row != null && !row.isEmpty() && !row.getString("anapro_tabcolore").isEmpty() && txt_vett.get("anapro_tabcolore").getText().isEmpty()) {
                DatabaseActions tab_movmag = new DatabaseActions(context, conn, "movmag", progname, true, false, false);
                // LIMIT 1 because only the existence of a size/colour movement matters.
                String query = "SELECT * FROM movmag WHERE "
                        + "movmag_codepro = '" + txt_vett.get("anapro_code").getText().replace("'", "''") + "'" + " AND ("
                        + "movmag_tabtaglia" + " <> '" + Globs.DEF_STRING + "'" + " OR "
                        + "movmag_tabcolore" + " <> '" + Globs.DEF_STRING + "'"
                        + ")"
                        + " LIMIT 1";
                ResultSet movmag = tab_movmag.selectQuery(query);
                if (movmag != null) {
                    try {
                        movmag.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    String mex = "Sono stati rilevati dei movimenti di magazzino per taglia / colore "
                            + "relativi all'articolo selezionato.\n"
                            + "Pertanto non è possibile eliminare i codici dei gruppi taglia / colore.";
                    Globs.mexbox(context, "Attenzione", mex, JOptionPane.WARNING_MESSAGE);
                    // Focus goes to the size group if it is empty, otherwise to the colour group.
                    if (txt_vett.get("anapro_tabtaglia").getText().isEmpty()) {
                        baseform.setFocus(txt_vett.get("anapro_tabtaglia"));
                    } else {
                        if (txt_vett.get("anapro_tabcolore").getText().isEmpty()) {
                            baseform.setFocus(txt_vett.get("anapro_tabcolore"));
                        }
                    }
                    return false;
                }
            }
        }

        if (!txt_vett.get("anapro_umacq").getText().isEmpty()) {
            boolean trovato = false;
            for (int nrow = 0; nrow < umTable.getRowCount(); nrow++) {
                MyHashMap row = umModel.getRowAt(nrow);
                // The default purchase UM must appear, ignoring case, as a tabum_code row in the
                // conversion table.
                if (row != null && !row.isEmpty() && row.getString("tabum_code").equalsIgnoreCase(txt_vett.get("anapro_umacq").getText())) {
                    trovato = true;
                    break;
                }
            }
            if (!trovato) {
                Globs.mexbox(context, "Attenzione", "Per l'unità di misura d'acquisto predefinita non è stato specificato il rapporto di conversione!", JOptionPane.WARNING_MESSAGE);
                baseform.setFocus(txt_vett.get("anapro_umacq"));
                return false;
            }
        }

        if (!txt_vett.get("anapro_umven").getText().isEmpty()) {
            boolean trovato = false;
            for (int nrow = 0; nrow < umTable.getRowCount(); nrow++) {
                MyHashMap row = umModel.getRowAt(nrow);
                // The same rule as for the purchase UM applies to the default sale UM.
                if (row != null && !row.isEmpty() && row.getString("tabum_code").equalsIgnoreCase(txt_vett.get("anapro_umven").getText())) {
                    trovato = true;
                    break;
                }
            }
            if (!trovato) {
                Globs.mexbox(context, "Attenzione", "Per l'unità di misura di vendita predefinita non è stato specificato il rapporto di conversione!", JOptionPane.WARNING_MESSAGE);
                baseform.setFocus(txt_vett.get("anapro_umven"));
                return false;
            }
        }

        // deve essere obbligatoria la compilazione della tabella delle conversioni UM
        if (umTable.getRowCount() > 1) {
            MyHashMap firstRow = umModel.getRowAt(0);
            // Columns 0 and 1 are skipped. Each remaining column key names a UM, and the first row
            // needs a ratio other than Globs.DEF_DOUBLE for each of them.
            for (int ncol = 2; ncol < umTable.getColumnModel().getColumnCount(); ncol++) {
                String key_col = umModel.getVettKey(ncol);
                if (firstRow.getDouble(key_col).equals(Globs.DEF_DOUBLE)) {
                    Globs.mexbox(context, "Attenzione", "Specificare il rapporto di conversione tra " + firstRow.getString("tabum_code") + " e " + key_col + " nella relativa tabella!", JOptionPane.WARNING_MESSAGE);
                    baseform.setFocus(umTable);
                    // Selects the missing cell so the user lands directly on it.
                    umModel.setSelectedCell(0, ncol, false);
                    return false;
                }
            }
        }

        // oldVett holds the earlier conversion rows. These rules apply only when it has more than
        // one row and the product already has stock movements.
        if (oldVett != null && oldVett.size() > 1) {
            DatabaseActions tab_movmag = new DatabaseActions(context, conn, "movmag", progname, true, false, false);
            ResultSet movmag = tab_movmag.selectQuery("SELECT * FROM movmag WHERE "
                    + "movmag_codepro = '" + txt_vett.get("anapro_code").getText().replace("'", "''") + "'"
                    + " LIMIT 1");
            if (movmag != null) {
                try {
                    movmag.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The main UM must still match the first stored row, because existing movements
                // were recorded against it.
                if (!oldVett.get(0).getString("tabum_code").equalsIgnoreCase(txt_vett.get("anapro_unitamis").getText())) {
                    Globs.mexbox(context, "Attenzione", "L'unità di misura principale non può essere modificata, in quanto essendo presenti dei movimenti\n"
                            + "relativi all'articolo, si potrebbero creare degli scompensi nelle giacenze di magazzino!", JOptionPane.WARNING_MESSAGE);
                    baseform.setFocus(txt_vett.get("anapro_unitamis"));
                    return false;
                }
                // List equality compares rows in order, so reordering rows also counts as a
                // change.
                if (!oldVett.equals(umModel.getVett())) {
                    Object[] opt = {"    Si    ", "    No    "};
                    int retmsg = Globs.optbox(context, "Attenzione", "Sono state rilevate delle modifiche alla tabella dei rapporti di conversione.\n"
                            + "Modificando i valori di un'unità di misura già utilizzata per movimentare l'articolo,\n"
                            + "si potrebbero creare degli scompensi nelle giacenze di magazzino.\n\n"
                            + "Continuare comunque?\n", JOptionPane.WARNING_MESSAGE, 0, null, opt, opt[1]);
                    if (retmsg != 0) {
                        baseform.setFocus(umTable);
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
