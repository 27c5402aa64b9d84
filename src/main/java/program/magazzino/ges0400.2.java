package program.magazzino;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Map;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingWorker;

import program.base.GlobsBase;
import program.db.Database;
import program.db.aziendali.Anapro;
import program.db.aziendali.Catprod;
import program.db.aziendali.Cencostab;
import program.db.aziendali.Cencostabrg;
import program.db.aziendali.Clifor;
import program.db.aziendali.Colgrp;
import program.db.aziendali.Grpprod;
import program.db.aziendali.Tabaspet;
import program.db.aziendali.Tabiva;
import program.db.aziendali.Tabmarca;
import program.db.aziendali.Tabmodello;
import program.db.aziendali.Tabprovv;
import program.db.aziendali.Tabscon;
import program.db.aziendali.Tabum;
import program.db.aziendali.Taggrp;
import program.db.aziendali.Umproconv;
import program.ecommerce.db.Ecommerceacc;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.Popup_Attesa;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.globs.componenti.mytableinput.MyTableInput;
import program.globs.componenti.mytableinput.MyTableTextFieldEditor;

public class ges0400 extends Application {

    private String progname = "ges0400";
    private String tablename = "anapro";

    public Connection conn = null;

    class MyFocusListener implements FocusListener {

	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
	    // Each time a field loses focus, its description is looked up again.
	    settaText(e.getComponent());
	}
    }
    private MyFocusListener focusListener = new MyFocusListener();

    JPopupMenu popup_giacen = null;
    JMenuItem popup_giacen_dep = null;
    JMenuItem popup_giacen_lot = null;
    JMenuItem popup_giacen_vuo = null;
    JMenuItem popup_giacen_tag = null;
    JMenuItem popup_ges_giacen_dep = null;
    JPopupMenu popup_schedemag = null;
    JMenuItem popup_schedemag_lis = null;
    JMenuItem popup_schedemag_print = null;
    JPopupMenu popup_barcode = null;
    JMenuItem popup_barcode_add = null;
    JMenuItem popup_barcode_del = null;
    JMenuItem popup_barcode_ric = null;
    JMenuItem popup_barcode_lis = null;
    JMenuItem popup_barcode_ges = null;
    JMenuItem popup_barcode_prn = null;
    JPopupMenu popup_equival = null;
    JMenuItem popup_equival_lis = null;
    JMenuItem popup_equival_ges = null;
    JPopupMenu popup_kit = null;
    JMenuItem popup_kit_lis = null;
    JMenuItem popup_kit_ges = null;
    JPopupMenu popup_correlat = null;
    JMenuItem popup_correlat_lis = null;
    JMenuItem popup_correlat_ric = null;
    JMenuItem popup_correlat_ges = null;
    private ArrayList<MyHashMap> oldVett = null;
    private MyTableModel umModel = null;
    private MyTableInput umTable = null;
    private MyTableTextFieldEditor cellEdt = null;
    private MyButton btn_del = null;
    private MyButton btn_add = null;
    /** E-Commerce **/
    private ArrayList<MyHashMap> ecomm_oldVett = null;
    private MyTableInput ecomm_Table = null;
    private MyButton btn_ecomm_del = null;
    private MyButton btn_ecomm_add = null;
    public Gest_Form baseform = null;

    /**
     * When the connection fails, the constructor returns before gl is set and before initialize,
     * so none of the form's components exist.
     */
    public ges0400(Gest_Lancio gl, String param) {
        conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
        if (conn == null) {
	    Globs.mexbox(context, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);   
            return;
        }
        this.gl = gl;
        gc = new Gest_Color(gl.applic);
        initialize();
        gc.setComponents(this);
        ecomm_Table.getStdModel().init();
        settaeventi();
        settacampi(Globs.MODE_VIS, true);
    }

    /**
     * Refreshes the description labels next to the coded fields. With a null component every
     * lookup runs, as after loading a record. Otherwise only the field that lost focus is looked
     * up, and only when its text changed.
     */
    public void settaText(Component comp) {
	if (comp == null || (comp.equals(txt_vett.get("anapro_unitamis")) && (txt_vett.get("anapro_unitamis")).isTextChanged())) {
	    Tabum.findrecord_obj(conn, txt_vett.get("anapro_unitamis"), lbl_vett.get("anapro_unitamis"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_iva")) && (txt_vett.get("anapro_iva")).isTextChanged())) {
	    Tabiva.findrecord_obj(conn, txt_vett.get("anapro_iva"), lbl_vett.get("anapro_iva"), null);
	}

        if (comp == null || (comp.equals(txt_vett.get("anapro_vuoti")) && (txt_vett.get("anapro_vuoti")).isTextChanged())) {
	    Anapro.findrecord_obj(conn, txt_vett.get("anapro_vuoti"), lbl_vett.get("anapro_vuoti"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_fornabit_1")) && (txt_vett.get("anapro_fornabit_1")).isTextChanged())) {
	    Clifor.findrecord_obj(conn, Clifor.TYPE_FOR, txt_vett.get("anapro_fornabit_1"), lbl_vett.get("anapro_fornabit_1"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_fornabit_2")) && (txt_vett.get("anapro_fornabit_2")).isTextChanged())) {
	    Clifor.findrecord_obj(conn, Clifor.TYPE_FOR, txt_vett.get("anapro_fornabit_2"), lbl_vett.get("anapro_fornabit_2"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_gruppo")) && (txt_vett.get("anapro_gruppo")).isTextChanged())) {
	    Grpprod.findrecord_obj(conn, txt_vett.get("anapro_gruppo"), lbl_vett.get("anapro_gruppo"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_categ_1")) && (txt_vett.get("anapro_categ_1")).isTextChanged())) {
	    Catprod.findrecord_obj(conn, txt_vett.get("anapro_categ_1"), lbl_vett.get("anapro_categ_1"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_categ_2")) && (txt_vett.get("anapro_categ_2")).isTextChanged())) {
	    Catprod.findrecord_obj(conn, txt_vett.get("anapro_categ_2"), lbl_vett.get("anapro_categ_2"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_categ_3")) && (txt_vett.get("anapro_categ_3")).isTextChanged())) {
	    Catprod.findrecord_obj(conn, txt_vett.get("anapro_categ_3"), lbl_vett.get("anapro_categ_3"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_sconto")) && (txt_vett.get("anapro_sconto")).isTextChanged())) {
	    Tabscon.findrecord_obj(conn, 1, txt_vett.get("anapro_sconto"), null, lbl_vett.get("anapro_sconto"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_tabprovv")) && (txt_vett.get("anapro_tabprovv")).isTextChanged())) {
	    Tabprovv.findrecord_obj(conn, 1, txt_vett.get("anapro_tabprovv"), null, lbl_vett.get("anapro_tabprovv"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_tabtaglia")) && (txt_vett.get("anapro_tabtaglia")).isTextChanged())) {
	    Taggrp.findrecord_obj(conn, txt_vett.get("anapro_tabtaglia"), lbl_vett.get("anapro_tabtaglia"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_tabcolore")) && (txt_vett.get("anapro_tabcolore")).isTextChanged())) {
	    Colgrp.findrecord_obj(conn, txt_vett.get("anapro_tabcolore"), lbl_vett.get("anapro_tabcolore"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_cencostab")) && (txt_vett.get("anapro_cencostab")).isTextChanged())) {
	    Cencostab.findrecord_obj(conn, txt_vett.get("anapro_cencostab"), lbl_vett.get("anapro_cencostab"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_cencostabrg")) && (txt_vett.get("anapro_cencostabrg")).isTextChanged())) {
	    Cencostabrg.findrecord_obj(conn, txt_vett.get("anapro_cencostabrg"), lbl_vett.get("anapro_cencostabrg"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_marca")) && (txt_vett.get("anapro_marca")).isTextChanged())) {
	    Tabmarca.findrecord_obj(conn, txt_vett.get("anapro_marca"), lbl_vett.get("anapro_marca"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_modello")) && (txt_vett.get("anapro_modello")).isTextChanged())) {
	    Tabmodello.findrecord_obj(conn, txt_vett.get("anapro_modello"), lbl_vett.get("anapro_modello"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_aspetto")) && (txt_vett.get("anapro_aspetto")).isTextChanged())) {
	    Tabaspet.findrecord_obj(conn, txt_vett.get("anapro_aspetto"), lbl_vett.get("anapro_aspetto"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_umacq")) && (txt_vett.get("anapro_umacq")).isTextChanged())) {
	    Tabum.findrecord_obj(conn, txt_vett.get("anapro_umacq"), lbl_vett.get("anapro_umacq"), null);
	}

	if (comp == null || (comp.equals(txt_vett.get("anapro_umven")) && (txt_vett.get("anapro_umven")).isTextChanged())) {
	    Tabum.findrecord_obj(conn, txt_vett.get("anapro_umven"), lbl_vett.get("anapro_umven"), null);
	}

	// This must run after the unit-of-measure lookup above, because it copies that lookup's
	// description label into the summary text.
	if ((txt_vett.get("anapro_unitamis")).getText().isEmpty()) {
	    (lbl_vett.get("descmagum")).setText("Unità di Misura di Magazzino: Non specificata.");
	} else {
	    (lbl_vett.get("descmagum")).setText("Unità di Misura di Magazzino: " + (txt_vett.get("anapro_unitamis")).getText() + " - " + (lbl_vett.get("anapro_unitamis")).getText());
	}
    }

    public void settaStato() {
	for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
	    // The product code follows stato_keys rather than stato_dati, so the key can be edited
	    // while the data fields are locked, and the other way round.
	    if (entry.getKey().equalsIgnoreCase("anapro_code")) {
		entry.getValue().setEnabled(baseform.stato_keys);
		continue;
	    }
	    entry.getValue().setEnabled(baseform.stato_dati);
	}
	for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
	    entry.getValue().setEnabled(baseform.stato_dati);
	}
	for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
	    entry.getValue().setEnabled(baseform.stato_dati);
	}
	for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
	    entry.getValue().setEnabled(baseform.stato_dati);
	}
	for (Map.Entry<String, MyButton> entry : btn_vett.entrySet()) {
	    entry.getValue().setEnabled(baseform.stato_dati);
	}
	// These buttons are turned on after the blanket loop above, so they stay usable in every mode.
	// Moving them before the loop would let stato_dati switch them off again.
	btn_vett.get("btncrus_images").setEnabled(true);
	btn_vett.get("btncrus_listini").setEnabled(true);
	btn_vett.get("btncrus_giacen").setEnabled(true);
	btn_vett.get("btncrus_schedemag").setEnabled(true);
	btn_vett.get("btncrus_barcode").setEnabled(true);
	btn_vett.get("btncrus_equival").setEnabled(true);
	btn_vett.get("btncrus_kit").setEnabled(true);
	btn_vett.get("btncrus_correlat").setEnabled(true);

	(txt_vett.get("anapro_dtcreaz")).setEnabled(false);

	btn_del.setEnabled(baseform.stato_dati);
	btn_add.setEnabled(baseform.stato_dati);
	
	btn_ecomm_del.setEnabled(baseform.stato_dati);
	btn_ecomm_add.setEnabled(baseform.stato_dati);
	
	gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett, pnl_vett);
    }

    public void settacampi(int openmode, boolean settaval) {
        // Nothing is done before the base form exists.
        if (baseform == null) {
            return;
        }

        boolean ret = baseform.setOpenMode(openmode, settaval);
	// When the open mode is not applied, only the enabled states are refreshed and the field
	// contents stay as they are.
	if (!ret) {
	    settaStato();
	    return;
	}

	try {
	    MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
            // With no selected row the form is forced into clear mode, so the row is never read in
            // the loops below.
            if (row == null) {
                baseform.puli = true;
            }

	    for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
		if (!baseform.puli) {
		    entry.getValue().setMyText(row.getString(entry.getKey()));
		    continue;
		}
		entry.getValue().setText("");
	    }

	    for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
		if (!baseform.puli) {
		    // Combo values are stored as the selected index, and clearing selects index 0.
		    entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
		    continue;
		}
		entry.getValue().setSelectedIndex(0);
	    }

	    for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
		if (!baseform.puli) {
		    entry.getValue().setSelected(row.getBoolean(entry.getKey()));
		    continue;
		}
		entry.getValue().setSelected(false);
	    }

	    for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
		if (!baseform.puli) {
		    entry.getValue().setText(row.getString(entry.getKey()));
		    continue;
		}
		entry.getValue().setText("");
	    }

	    oldVett = null;
	    umModel.delAllRow();
	    if ((!baseform.puli) && (row != null)) {
		ResultSet umproconv = Umproconv.findrecord(conn, row.getString("anapro_code"), null, null);
		if (umproconv != null) {
		    // The loop reads the current row before calling next, so the result set must already
		    // be on its first row when findrecord returns it.
		    while (!umproconv.isAfterLast()) {
			MyHashMap umrow = new MyHashMap();
			umrow.put("tabum_code", umproconv.getString("umproconv_umpro_2"));
			umModel.addRow(umrow);
			// The ratio goes in column 1 of the row just added, which is always the last one (row
			// count minus one).
			umModel.setValueAt(umproconv.getDouble("umproconv_rappconv_2"), umModel.getRowCount()-1, 1);
			umproconv.next();
		    }
		    umproconv.close();
		}
		// Snapshot of the conversion rows as loaded. It stays null when the form is cleared, so it
		// only exists for a product that was actually read.
		oldVett = Globs.copy_arraylist(umModel.getVett());
	    }

	    ecomm_oldVett = null;
	    ecomm_Table.getStdModel().delAllRow();
	    if ((!baseform.puli) && (row != null)) {
		ResultSet ecommacc = Ecommerceacc.findrecord(conn, null, null, row.getString("anapro_code"));
		if (ecommacc != null) {
		    while (!ecommacc.isAfterLast()) {
			MyHashMap ecommrow = new MyHashMap();
			// The type code is used directly as an index into ECOMMERCEACC_TYPE_ITEMS; a value
			// outside that array throws, and the outer catch then reports the error with the table
			// only partly filled.
			ecommrow.putRowRS(ecommacc, true);
			ecommrow.put("ecommerceacc_typeacc_desc", GlobsBase.ECOMMERCEACC_TYPE_ITEMS[ecommacc.getInt("ecommerceacc_typeacc")]);
			// A missing or empty description is shown with a placeholder text.
			if (Globs.checkNullEmpty(ecommrow.getString("ecommerceacc_descript"))) {
			    ecommrow.put("ecommerceacc_descript", "Descrizione non impostata");
			}
			ecomm_Table.getStdModel().addRow(null, ecommrow);
			ecommacc.next();
		    }
		    ecommacc.close();
		}
		ecomm_oldVett = Globs.copy_arraylist(ecomm_Table.getStdModel().getVett());
	    }

            // All descriptions are looked up only once every field has been filled from the row.
            settaText(null);
	    settaStato();
        } catch (Exception e) {
	    // The enabled states are applied even after a failure, so the form does not stay in its
	    // earlier mode.
	    settaStato();
	    Globs.gest_errore(context, e, true, true);
        }
    }


    /**
     * Background task for publishing an article to the e-commerce site or removing it. done() runs
     * on the Swing event thread and shows the result.
     */
    class MyTaskEcomm extends SwingWorker<Object, Object> {

	private String errmex = "Errore generico.";
	private Popup_Attesa attesa = null;
	private boolean flag_noerr = false;
	private boolean flag_publish = false;

	@Override
	protected void done() {
	    try {
		// get() rethrows any failure from the background work, and the catch blocks below handle
		// it.
		String ret = (String) get();

		// On success, a message appears only when flag_noerr is set, and flag_publish picks
		// between published and removed. A result other than RET_OK or RET_ERROR shows nothing.
		if (ret.equals(Globs.RET_OK)) {
		    if (flag_noerr) {
			if (!flag_publish) {
			    Globs.mexbox(attesa, "Informazione", "Pubblicazione dell'articolo rimossa correttamente da E-Commerce!", JOptionPane.INFORMATION_MESSAGE);
			} else {
			    Globs.mexbox(attesa, "Informazione", "Articolo pubblicato correttamente su E-Commerce!", JOptionPane.INFORMATION_MESSAGE);
			}
		    }
		} else if (ret.equals(Globs.RET_ERROR)) {
		    Globs.mexbox(attesa, "Attenzione", errmex, JOptionPane.ERROR_MESSAGE);
		}
	    } catch (InterruptedException ie) {
		Globs.gest_errore(attesa, ie, true, false);
	    } catch (Exception e) {
		Globs.gest_errore(attesa, e, true, false);
	    } finally {
		// The waiting popup is disposed on every path, including errors.
		if (attesa != null) {
		    attesa.dispose();
		}
	    }
	}
    }

}
