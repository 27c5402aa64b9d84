/*
 * Maintains single animal records in table anacap. The constructor opens a connection, then builds
 * the widgets and widget maps in initialize and attaches handlers in settaeventi. settacampi
 * copies the selected list row into the widgets, computes the cost map vettcosti, then calls
 * settaText for labels and totals and settaStato for which widgets are enabled. checkChiavi vets
 * the key fields when Enter is pressed on the last key field, checkDati validates the whole
 * record, and scriviDB writes it. After a successful write, scriviDB also updates the mother's
 * last birth date, the protocol counters, the birth records and the stall-location history.
 */
package program.macellazione;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Anacap;
import program.db.aziendali.Clifor;
import program.db.aziendali.Maccatspe;
import program.db.aziendali.Macdef;
import program.db.aziendali.Macfarmmov;
import program.db.aziendali.Maclocstaz;
import program.db.aziendali.Macparti;
import program.db.aziendali.Macrazze;
import program.db.aziendali.Macspecie;
import program.db.aziendali.Macstorcapi;
import program.db.aziendali.Tabmat;
import program.db.aziendali.Tabprot;
import program.db.generali.Paesi;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Gest_Table;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTabbedPane;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.vari.Main;

/**
 * Data-entry form for table anacap. It provides a six-column list whose proprietor name is joined
 * from clifor, a key panel with species, individual code and year/internal number, and four tabs:
 * animal data, slaughter, cutting and BDN submissions. Fields, buttons and panels are registered
 * in shared maps under string keys.
 *
 * Form screen for the anacap record. settaeventi wires its handlers to the buttons, text fields
 * and combos in btn_vett, txt_vett and cmb_vett, all looked up by field name.
 *
 * Validation for the animal record form. checkDati runs its checks in order and stops at the first
 * failure, showing a warning and moving focus to the offending field. It returns true only when
 * every check passes or the user answered Yes to each confirmation prompt. Some steps also change
 * the form or the protocol table along the way.
 */
public class mac0100 extends Application {

    private static final long serialVersionUID = 1L;
    /**
     * Program name handed to Tabprot.getLastCurrProt, DatabaseActions and the list parameters, so
     * those helpers can tell which screen is calling.
     */
    private String progname = "mac0100";
//tabelle di riferimento
    private String tablename = "anacap";
    /**
	 * The same connection serves both the lookups here and the background weight thread.
     * initialize passes this reference to Gest_Table and Gest_Form as it is at that moment.
     * Assigning it later does not reach them. finalize closes it.
     */
    public Connection conn = null;    
    
    /**
     * Returns the context component, which every message box, lookup list and child program of
     * this screen receives as its first argument.
     */
    public JComponent getInstance() {
      return context;
    }
    
    /**
     * Focus handler installed on the data fields through baseform.setDatiFocus and again on the
     * three key text fields. Gaining focus does nothing; all the work happens when focus is lost.
     */
    class MyFocusListener implements FocusListener {
        @Override
		public void focusGained(FocusEvent arg0) {
        }
        @Override
		public void focusLost(FocusEvent arg0) {
            // Only a MyTextField can match the slaughter-date field, so any other source leaves
            // obj null and skips the state refresh.
            MyTextField obj = null;
            if(arg0.getSource() instanceof MyTextField) {
                obj = (MyTextField) arg0.getSource();
            }
            // Leaving the slaughter date reruns settaStato at once, so the slaughter, carcass and
            // cutting widgets unlock or lock as soon as the date is filled or cleared, without
            // waiting for a reload.
            if(obj != null && obj == txt_vett.get("anacap_dtmac"))
                settaStato();
            // Every focus loss, from any component, refreshes the derived displays for that
            // component; settaText skips lookups for fields whose text did not change.
            settaText(arg0.getComponent());
        }

    }
    /**
     * One shared instance serves every field it is attached to, so it holds no per-field state.
     */
    private MyFocusListener focusListener = new MyFocusListener();

//dati scheda
    private MyHashMap vettcosti = null;
    /**
	 * Labels allevamenti e clienti
	 */
    private MyLabel lbl_allevnasc_cod;
    /**
     * Each party block (birth farm, fattening farm, owner, reference subject, fair) has four
     * stacked labels: company code line, name, street, and town with region and nation. settaText
     * clears and refills all four whenever the code field changes.
     */
    private MyLabel lbl_allevnasc_des;
    private MyLabel lbl_allevnasc_ind;
    private MyLabel lbl_allevnasc_cit;
    private MyLabel lbl_allevingr_cod;
    private MyLabel lbl_allevingr_des;
    private MyLabel lbl_allevingr_ind;
    private MyLabel lbl_allevingr_cit;
    private MyLabel lbl_propr_cod;
    private MyLabel lbl_propr_des;
    private MyLabel lbl_propr_ind;
    private MyLabel lbl_propr_cit;
    private MyLabel lbl_rifsogg_cod;
    private MyLabel lbl_rifsogg_des;
    private MyLabel lbl_rifsogg_ind;
    private MyLabel lbl_rifsogg_cit;
    private MyLabel lbl_fiera_cod;
    private MyLabel lbl_fiera_des;
    private MyLabel lbl_fiera_ind;
    private MyLabel lbl_fiera_cit;
    /**
     * Single description labels for the coded lookups. settaText fills them from their tables, and
     * the list buttons in settaeventi fill them directly from the chosen row.
     */
    private MyLabel lbl_locstaz_des;
    private MyLabel lbl_catspec_des;
    private MyLabel lbl_razza_des;
    private MyLabel lbl_macell_des;
    private MyLabel lbl_matmac_des;
    private MyLabel lbl_matsez_des;
    private MyLabel lbl_matlav_des;
    private MyLabel lbl_clivivo_des;
    /**
     * Shows the age that settaText computes from the birth date to the first exit date it finds,
     * or to today.
     */
    private MyLabel lbl_etacapo;
    
//form riferiemnto per eventi
    public Gest_Form baseform = null;

    /**
     * Builds the town line for a clifor row. It starts with clifor_ragcom, then adds the
     * description found by nation plus region, then the description found by nation alone, joining
     * each part with three spaces, a dash and three spaces. A lookup that returns null just drops
     * its part, so a row whose region is not found yields comune, dash, nation. The rs cursor is
     * only read; the caller still owns and closes it. On an SQL error, the error is reported and
     * whatever was built so far is returned.
     */
    private String des_reg_naz(ResultSet rs){
        String tmp_reg_stato = "";
        try {
            tmp_reg_stato = rs.getString("clifor_ragcom");
            ResultSet paesi = Paesi.findrecord(rs.getString("clifor_ragnaz"), rs.getString("clifor_ragreg"),"","");
            if(paesi != null) {
                tmp_reg_stato+="   -   "+paesi.getString("paesi_descript");
                paesi.close();
            }
            paesi = Paesi.findrecord(rs.getString("clifor_ragnaz"),"","","");
            if(paesi != null) {
                tmp_reg_stato+="   -   "+paesi.getString("paesi_descript");
                paesi.close();
            }
        } catch (SQLException e) {
            Globs.gest_errore(context, e, true, false);
        }
        return tmp_reg_stato;
    }

    /**
     * Proposes the next internal number for the species in the combo. It reads the species row for
     * its internal-numbering protocol code and hands that code, with the company management year,
     * to aggiorna_protobj. If the species row is missing nothing changes.
     */
    private void aggiorna_numint() {
        String codeprot_numint = "";
        Integer currprotint = 0;

        ResultSet macspecie = Macspecie.findrecord(conn,cmb_vett.get("anacap_specie").getSelectedItem().toString());
        if( macspecie != null ) {
            try {
                codeprot_numint = macspecie.getString("macspecie_protint");
                macspecie.close();
            } catch (SQLException e) {
                Globs.gest_errore(context, e, true, false);
            }
            // Only non-bovine species require a protocol. When the code is empty the form drops
            // back to clean view mode and nothing is proposed. For bovines an empty code still
            // goes on to aggiorna_protobj.
            if(!cmb_vett.get("anacap_specie").getSelectedItem().toString().equals(GlobsMac.SPEC_BOV) && codeprot_numint.isEmpty() ){
                Globs.mexbox(context, "Attenzione", "Protocollo Numerazione Interna inesistente!",JOptionPane.WARNING_MESSAGE);
                settacampi(Globs.MODE_VIS_PULI,true);
                return;
            }

            aggiorna_protobj(codeprot_numint, Globs.AZIENDA.getString("azienda_annogest"), txt_vett.get("anacap_numint"));
        }
    }
    
    /**
     * Reads the latest counter for codeprot and anno and sets obj by tabprot_typenum. Type 0 shows
     * the current value and leaves it editable; type 1 shows it and locks the field; type 2
     * empties the field for manual entry. Any other type, or a null protocol, leaves obj
     * untouched. Example: type 1 with currprotint 42 puts 42 in a disabled field, and while it
     * stays disabled Enter on the year field runs checkChiavi directly.
     */
    public void aggiorna_protobj(String codeprot, String anno,MyTextField obj){
        MyHashMap tabprot = Tabprot.getLastCurrProt(context, conn, progname, codeprot, anno, null);
        if(tabprot == null)
            return;
        if(tabprot.getInt("tabprot_typenum") == 0){
            obj.setEnabled(true);
            obj.setText(tabprot.getString("tabprot_currprotint"));
        }else if(tabprot.getInt("tabprot_typenum") == 1){
            obj.setEnabled(false);
            obj.setText(tabprot.getString("tabprot_currprotint"));
        }else if(tabprot.getInt("tabprot_typenum") == 2){
            obj.setEnabled(true);
            obj.setText("");
        }
    }
    
    /**
     * Without a connection, an error box is shown and the constructor returns before any widget,
     * form or handler exists, which leaves baseform null. The order of the calls after that
     * matters: initialize creates baseform and fills the widget maps, settaeventi looks up both,
     * and the species combo is loaded before settacampi so the first row can select its species by
     * item.
     */
    public mac0100(Gest_Lancio gl, String args) {
    	conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
        if(conn == null) {
            Globs.mexbox(context, "Errore", "Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
            return;
        }
        this.gl = gl;
        gc  = new Gest_Color(gl.applic);
        initialize();
        gc.setComponents(this);
        settaeventi();
        // When setComboSpecie fails, the form opens in MODE_VIS_NULL without loading values.
        // Otherwise it opens in MODE_VIS and loads the selected row.
        if(!GlobsMac.setComboSpecie(conn,cmb_vett.get("anacap_specie"))) {
            Globs.mexbox(context,"Attenzione","Non esiste la tabella della Specie e Categorie Animali!",JOptionPane.WARNING_MESSAGE);
            settacampi(Globs.MODE_VIS_NULL,false);
        } else
            settacampi(Globs.MODE_VIS,true);
    }

	/**
	 * Refreshes derived displays, either for one component or, when comp is null, for every field.
	 * A coded field is looked up only when comp is that field and isTextChanged is true, so
	 * leaving an unrelated field costs no queries. Once the lookups are done, the method always
	 * recomputes the age and the cost labels and tooltips from vettcosti, then starts a thread for
	 * the weight gain. vettcosti must already be set, which settacampi and the sex handler do
	 * before calling here.
	 */
	@Override
	public void settaText(Component comp) {

		try {
			// These handles are declared up front and reused across blocks so that the closing
			// code after the thread start can release the last one assigned to each.
			ResultSet clifor = null;
			ResultSet tabmat = null;
			ResultSet maccatspe = null;
			ResultSet macrazze = null;
			ResultSet maclocstaz = null;

			// This pattern repeats for the five party fields. The four labels are cleared, and a
			// non-zero code is looked up among suppliers. The name label gets Globs.STR_NODATA
			// first, so a code without a clifor row stays visibly marked. A found row overwrites
			// that marker, adds the company-code line only when clifor_macazi is non-empty, and
			// fills street and town.
			if ((comp == null) || (comp.equals(txt_vett.get("anacap_allevnasc")) && txt_vett.get("anacap_allevnasc").isTextChanged())) {
				lbl_allevnasc_cod.setText("");
				lbl_allevnasc_des.setText("");
				lbl_allevnasc_ind.setText("");
				lbl_allevnasc_cit.setText("");

				if (!txt_vett.get("anacap_allevnasc").getInt().equals(0)) {
					clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, txt_vett.get("anacap_allevnasc").getInt());
					lbl_allevnasc_des.setText(Globs.STR_NODATA);
					if (clifor != null) {
						if ((clifor.getString("clifor_macazi") != null) && !clifor.getString("clifor_macazi").isEmpty()) lbl_allevnasc_cod.setText("Codice Azienda: " + clifor.getString("clifor_macazi"));
						lbl_allevnasc_des.setText(clifor.getString("clifor_ragsoc"));
						lbl_allevnasc_ind.setText(clifor.getString("clifor_ragind"));
						lbl_allevnasc_cit.setText(des_reg_naz(clifor));
						clifor.close();
					}
				}
			}

			// Fattening-farm block, the same supplier lookup applied to its own four labels.
			if ((comp == null) || (comp.equals(txt_vett.get("anacap_allevingr")) && txt_vett.get("anacap_allevingr").isTextChanged())) {
				lbl_allevingr_cod.setText("");
				lbl_allevingr_des.setText("");
				lbl_allevingr_ind.setText("");
				lbl_allevingr_cit.setText("");

				if (!txt_vett.get("anacap_allevingr").getInt().equals(0)) {
					clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, txt_vett.get("anacap_allevingr").getInt());
					lbl_allevingr_des.setText(Globs.STR_NODATA);
					if (clifor != null) {
						if ((clifor.getString("clifor_macazi") != null) && !clifor.getString("clifor_macazi").isEmpty()) lbl_allevingr_cod.setText("Codice Azienda: " + clifor.getString("clifor_macazi"));
						lbl_allevingr_des.setText(clifor.getString("clifor_ragsoc"));
						lbl_allevingr_ind.setText(clifor.getString("clifor_ragind"));
						lbl_allevingr_cit.setText(des_reg_naz(clifor));
						clifor.close();
					}
				}
			}

			// Last-owner block; the same owner code is what the list query joins as propr to show
			// the proprietor name column.
			if ((comp == null) || (comp.equals(txt_vett.get("anacap_propr")) && txt_vett.get("anacap_propr").isTextChanged())) {
				lbl_propr_cod.setText("");
				lbl_propr_des.setText("");
				lbl_propr_ind.setText("");
				lbl_propr_cit.setText("");

				if (!txt_vett.get("anacap_propr").getInt().equals(0)) {
					clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, txt_vett.get("anacap_propr").getInt());
					lbl_propr_des.setText(Globs.STR_NODATA);
					if (clifor != null) {
						if ((clifor.getString("clifor_macazi") != null) && !clifor.getString("clifor_macazi").isEmpty()) lbl_propr_cod.setText("Codice Azienda: " + clifor.getString("clifor_macazi"));
						lbl_propr_des.setText(clifor.getString("clifor_ragsoc"));
						lbl_propr_ind.setText(clifor.getString("clifor_ragind"));
						lbl_propr_cit.setText(des_reg_naz(clifor));
						clifor.close();
					}
				}
			}

			// Reference-subject block, same supplier lookup and label order as above.
			if ((comp == null) || (comp.equals(txt_vett.get("anacap_rifsogg")) && txt_vett.get("anacap_rifsogg").isTextChanged())) {
				lbl_rifsogg_cod.setText("");
				lbl_rifsogg_des.setText("");
				lbl_rifsogg_ind.setText("");
				lbl_rifsogg_cit.setText("");

				if (!txt_vett.get("anacap_rifsogg").getInt().equals(0)) {
					clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, txt_vett.get("anacap_rifsogg").getInt());
					lbl_rifsogg_des.setText(Globs.STR_NODATA);
					if (clifor != null) {
						if ((clifor.getString("clifor_macazi") != null) && !clifor.getString("clifor_macazi").isEmpty()) lbl_rifsogg_cod.setText("Codice Azienda: " + clifor.getString("clifor_macazi"));
						lbl_rifsogg_des.setText(clifor.getString("clifor_ragsoc"));
						lbl_rifsogg_ind.setText(clifor.getString("clifor_ragind"));
						lbl_rifsogg_cit.setText(des_reg_naz(clifor));
						clifor.close();
					}
				}
			}

			// Fair or market block; its row is not closed inside the block, and the final close of
			// clifor after the thread start runs on whichever row was assigned last.
			if ((comp == null) || (comp.equals(txt_vett.get("anacap_fiera")) && txt_vett.get("anacap_fiera").isTextChanged())) {
				lbl_fiera_cod.setText("");
				lbl_fiera_des.setText("");
				lbl_fiera_ind.setText("");
				lbl_fiera_cit.setText("");

				if (!txt_vett.get("anacap_fiera").getInt().equals(0)) {
					clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, txt_vett.get("anacap_fiera").getInt());
					lbl_fiera_des.setText(Globs.STR_NODATA);
					if (clifor != null) {
						if ((clifor.getString("clifor_macazi") != null) && !clifor.getString("clifor_macazi").isEmpty()) lbl_fiera_cod.setText("Codice Azienda: " + clifor.getString("clifor_macazi"));
						lbl_fiera_des.setText(clifor.getString("clifor_ragsoc"));
						lbl_fiera_ind.setText(clifor.getString("clifor_ragind"));
						lbl_fiera_cit.setText(des_reg_naz(clifor));
					}
				}
			}

			// Location codes are text, so emptiness rather than zero decides whether to look one
			// up; an unknown code shows Globs.STR_NODATA.
			if ((comp == null) || (comp.equals(txt_vett.get("anacap_locstaz")) && txt_vett.get("anacap_locstaz").isTextChanged())) {
				lbl_locstaz_des.setText("");

				if (!txt_vett.get("anacap_locstaz").getText().isEmpty()) {
					maclocstaz = Maclocstaz.findrecord(conn, txt_vett.get("anacap_locstaz").getText());
					lbl_locstaz_des.setText(Globs.STR_NODATA);
					if (maclocstaz != null) {
						lbl_locstaz_des.setText(maclocstaz.getString("maclocstaz_descript"));
					}
				}
			}

			// Category and breed codes are looked up together with the species, and no lookup
			// happens while no species is selected, so the same code can describe different things
			// per species.
			if ((comp == null) || (comp.equals(txt_vett.get("anacap_catspec")) && txt_vett.get("anacap_catspec").isTextChanged())) {
				lbl_catspec_des.setText("");

				if ((cmb_vett.get("anacap_specie").getSelectedItem() != null) && !txt_vett.get("anacap_catspec").getText().isEmpty()) {
					maccatspe = Maccatspe.findrecord(conn, cmb_vett.get("anacap_specie").getSelectedItem().toString(), txt_vett.get("anacap_catspec").getText());
					lbl_catspec_des.setText(Globs.STR_NODATA);
					if (maccatspe != null) {
						lbl_catspec_des.setText(maccatspe.getString("maccatspe_descript"));
					}
				}
			}

			if ((comp == null) || (comp.equals(txt_vett.get("anacap_razza")) && txt_vett.get("anacap_razza").isTextChanged())) {
				lbl_razza_des.setText("");

				if ((cmb_vett.get("anacap_specie").getSelectedItem() != null) && !txt_vett.get("anacap_razza").getText().isEmpty()) {
					macrazze = Macrazze.findrecord(conn, cmb_vett.get("anacap_specie").getSelectedItem().toString(), txt_vett.get("anacap_razza").getText());
					lbl_razza_des.setText(Globs.STR_NODATA);
					if (macrazze != null) {
						lbl_razza_des.setText(macrazze.getString("macrazze_descript"));
					}
				}
			}

			// The slaughterer lookup and its label are handled entirely by Clifor.findrecord_obj,
			// given the field and the label.
			if ((comp == null) || (comp.equals(txt_vett.get("anacap_macell")) && txt_vett.get("anacap_macell").isTextChanged())) {
				Clifor.findrecord_obj(conn, Clifor.TYPE_FOR, txt_vett.get("anacap_macell"), lbl_macell_des, null);
			}

			// The three slaughterhouse fields (slaughter, cutting, processing) all resolve their
			// codes against tabmat and show tabmat_ragsoc.
			if ((comp == null) || (comp.equals(txt_vett.get("anacap_matmac")) && txt_vett.get("anacap_matmac").isTextChanged())) {
				lbl_matmac_des.setText("");

				if (!txt_vett.get("anacap_matmac").getText().isEmpty()) {
					tabmat = Tabmat.findrecord(conn, txt_vett.get("anacap_matmac").getText());
					lbl_matmac_des.setText(Globs.STR_NODATA);
					if (tabmat != null) {
						lbl_matmac_des.setText(tabmat.getString("tabmat_ragsoc"));
					}
				}
			}

			if ((comp == null) || (comp.equals(txt_vett.get("anacap_matsez")) && txt_vett.get("anacap_matsez").isTextChanged())) {
				lbl_matsez_des.setText("");

				if (!txt_vett.get("anacap_matsez").getText().isEmpty()) {
					tabmat = Tabmat.findrecord(conn, txt_vett.get("anacap_matsez").getText());
					lbl_matsez_des.setText(Globs.STR_NODATA);
					if (tabmat != null) {
						lbl_matsez_des.setText(tabmat.getString("tabmat_ragsoc"));
					}
				}
			}

			if ((comp == null) || (comp.equals(txt_vett.get("anacap_matlav")) && txt_vett.get("anacap_matlav").isTextChanged())) {
				lbl_matlav_des.setText("");

				if (!txt_vett.get("anacap_matlav").getText().isEmpty()) {
					tabmat = Tabmat.findrecord(conn, txt_vett.get("anacap_matlav").getText());
					lbl_matlav_des.setText(Globs.STR_NODATA);
					if (tabmat != null) {
						lbl_matlav_des.setText(tabmat.getString("tabmat_ragsoc"));
					}
				}
			}

			// The live-sale customer is looked up among customers (TYPE_CLI), unlike every other
			// party field here, which uses suppliers.
			if ((comp == null) || (comp.equals(txt_vett.get("anacap_clivivo")) && txt_vett.get("anacap_clivivo").isTextChanged())) {
				Clifor.findrecord_obj(conn, Clifor.TYPE_CLI, txt_vett.get("anacap_clivivo"), lbl_clivivo_des, null);
			}

			// Età del capo =========================================================================================================

			lbl_etacapo.setText(Globs.DEF_STRING);

			// The end date for the age is the first of slaughter date, death date and stall-exit
			// date that converts to a Calendar. If none does, today is used. With no birth date
			// the label keeps the empty default.
			Calendar dtnas = null;
			Calendar dtusc = null;

			dtnas = Globs.chartocalendar(txt_vett.get("anacap_dtnasc").getDateDB());

			if (dtnas != null) {
				dtusc = Globs.chartocalendar(txt_vett.get("anacap_dtmac").getDateDB());
				if (dtusc == null) dtusc = Globs.chartocalendar(txt_vett.get("anacap_dtmorte").getDateDB());
				if (dtusc == null) dtusc = Globs.chartocalendar(txt_vett.get("anacap_dtuscsta").getDateDB());
				if (dtusc == null) dtusc = Calendar.getInstance();

				if (dtusc != null) {
					// Calendar months count from zero while LocalDate months count from one, hence
					// the plus one on both dates.
					LocalDate ldnas = LocalDate.of(dtnas.get(Calendar.YEAR), dtnas.get(Calendar.MONTH) + 1, dtnas.get(Calendar.DATE));
					LocalDate ldusc = LocalDate.of(dtusc.get(Calendar.YEAR), dtusc.get(Calendar.MONTH) + 1, dtusc.get(Calendar.DATE));
					if ((ldnas != null) && (ldusc != null)) {
						// Example: born on 15 March 2020 and slaughtered on 10 May 2022 gives 2
						// years, 1 month and 25 days, shown as 2 Y, 1 M, 25 GG.
						Period diff = Period.between(ldnas, ldusc);
						if (diff != null) {
							lbl_etacapo.setText(String.format("<HTML><STRONG>Et\u00e0 del capo: %d Y, %d M, %d GG</STRONG></HTML>", diff.getYears(), diff.getMonths(), diff.getDays()));
						}
					}
				}
			}

			// The total is the purchase and other costs typed on the form plus the feeding, staff,
			// slurry, pickup, drug and sundry amounts in vettcosti. Example: 800 purchase plus 50
			// other plus 400, 100, 30, 20, 60 and 40 gives 1500.
			Double costocompless = txt_vett.get("anacap_costoacq").getDouble() + txt_vett.get("anacap_costovari").getDouble();

			costocompless += vettcosti.getDouble("costoalim") + vettcosti.getDouble("costodipe") + vettcosti.getDouble("costoliqu") + vettcosti.getDouble("costorit") + vettcosti.getDouble("costofarm") + vettcosti.getDouble("costovari");

			// The slaughter cost is added only with a slaughter date; otherwise the death cost is
			// added only with a death date. The two are never both added, even when both dates are
			// filled.
			if (!Globs.checkNullEmptyDate(txt_vett.get("anacap_dtmac").getText())) {
				costocompless += vettcosti.getDouble("costomac");

			} else if (!Globs.checkNullEmptyDate(txt_vett.get("anacap_dtmorte").getText())) {
				costocompless += vettcosti.getDouble("costomort");
			}

			// The daily average stays at DEF_DOUBLE when the total is DEF_DOUBLE or the stall days
			// equal DEF_INT. Otherwise it is total over days; for example, 1500 over 300 days
			// gives 5.00. The division is between a Double and an int, so it is not truncated.
			Double costomedgiorn = Globs.DEF_DOUBLE;
			if (!costocompless.equals(Globs.DEF_DOUBLE) && !vettcosti.getInt("giornistalla").equals(Globs.DEF_INT)) {
				costomedgiorn = (Double) (costocompless / vettcosti.getInt("giornistalla").intValue());
			}

			// Compongo il ToolTip per vedere il calcolo utilizzato
			// aggiungo le key alla lista dates

			final ArrayList<String> vett_dates = new ArrayList<String>();
			// Periods in the cost map are keyed giorni_ plus a date, with matching costoalim_,
			// costodipe_ and costoliqu_ keys for the same date. Stripping the prefix leaves the
			// date part, which is shared by the related keys.
			for (Map.Entry<String, Object> entry : vettcosti.entrySet()) {
				if (entry.getKey().startsWith("giorni_")) {
					vett_dates.add(entry.getKey().replace("giorni_", ""));
				}
			}
			// With periods present, each of the three cost labels gets a tooltip with one line per
			// period. Without periods but with macspecie_giorni, the tooltips show the single
			// species-table rate instead. With neither, the tooltips are not touched here.
			if (vett_dates.size() > 0) { // abbiamo vari campi data
				// ordino l'array, in modo tale che, quando si compone la stringa, la data sia in ordine
				Collections.sort(vett_dates, new Comparator<String>() {
					public int compare(String o1, String o2) {
						return o1.compareTo(o2);
					}
				});
				String tooltip_str = "<html><BR><strong><font color=red>Calcolo utilizzato (Tabella Costi):</strong></font><BR>%s<BR><BR></html>";
				String tooltip = Globs.DEF_STRING;
				// A period adds a line only if it has a feeding cost entry. Each line reads the
				// start date, the days from giorni_ and the rate with two decimals plus the
				// currency symbol. The tooltip is set only if at least one line was built.
				for (int x = 0; x < vett_dates.size(); x++) {
					if (vettcosti.containsKey("costoalim_" + vett_dates.get(x))) {
						tooltip += "<BR>&emsp;&emsp; - dal " + Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE, vett_dates.get(x)) + ": " + vettcosti.getInt("giorni_" + vett_dates.get(x)) + " giorni a " + Globs.convDouble(vettcosti.getDouble("costoalim_" + vett_dates.get(x)), "###,##0.00", false) + " " + Main.gv.smbconto;
					}
				}
				if (!tooltip.isEmpty()) {
					lbl_vett.get("anacap_costoalim").setToolTipText(String.format(tooltip_str, tooltip));
				}

				// Same construction for the staff-cost tooltip, reusing the sorted dates and
				// resetting the text first.
				tooltip = Globs.DEF_STRING;
				for (int x = 0; x < vett_dates.size(); x++) {
					if (vettcosti.containsKey("costodipe_" + vett_dates.get(x))) {
						tooltip += "<BR>&emsp;&emsp; - dal " + Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE, vett_dates.get(x)) + ": " + vettcosti.getInt("giorni_" + vett_dates.get(x)) + " giorni a " + Globs.convDouble(vettcosti.getDouble("costodipe_" + vett_dates.get(x)), "###,##0.00", false) + " " + Main.gv.smbconto;
					}
				}
				if (!tooltip.isEmpty()) {
					lbl_vett.get("anacap_costodipe").setToolTipText(String.format(tooltip_str, tooltip));
				}

				// Same construction for the slurry-transport tooltip.
				tooltip = Globs.DEF_STRING;
				for (int x = 0; x < vett_dates.size(); x++) {
					if (vettcosti.containsKey("costoliqu_" + vett_dates.get(x))) {
						tooltip += "<BR>&emsp;&emsp; - dal " + Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE, vett_dates.get(x)) + ": " + vettcosti.getInt("giorni_" + vett_dates.get(x)) + " giorni a " + Globs.convDouble(vettcosti.getDouble("costoliqu_" + vett_dates.get(x)), "###,##0.00", false) + " " + Main.gv.smbconto;
					}
				}
				if (!tooltip.isEmpty()) {
					lbl_vett.get("anacap_costoliqu").setToolTipText(String.format(tooltip_str, tooltip));
				}
			} else if (vettcosti.containsKey("macspecie_giorni")) { // nessun campo data, calcolo preso dalla tabella macspecie
				String tooltip_str = "<html><BR><strong><font color=red>Calcolo utilizzato (Tabella Specie):</strong></font><BR>%s<BR><BR></html>";
				lbl_vett.get("anacap_costoalim").setToolTipText(String.format(tooltip_str, "&emsp;&emsp; - " + vettcosti.getInt("macspecie_giorni") + " giorni a " + Globs.convDouble(vettcosti.getDouble("macspecie_costoalim"), "###,##0.00", false) + " " + Main.gv.smbconto));
				lbl_vett.get("anacap_costodipe").setToolTipText(String.format(tooltip_str, "&emsp;&emsp; - " + vettcosti.getInt("macspecie_giorni") + " giorni a " + Globs.convDouble(vettcosti.getDouble("macspecie_costodipe"), "###,##0.00", false) + " " + Main.gv.smbconto));
				lbl_vett.get("anacap_costoliqu").setToolTipText(String.format(tooltip_str, "&emsp;&emsp; - " + vettcosti.getInt("macspecie_giorni") + " giorni a " + Globs.convDouble(vettcosti.getDouble("macspecie_costoliqu"), "###,##0.00", false) + " " + Main.gv.smbconto));
			}

			// Cost labels always show two decimals. Missing keys in vettcosti are read through
			// MyHashMap.getDouble, as in a freshly cleared form.
			lbl_vett.get("anacap_costoalim").setText(Globs.convDouble(vettcosti.getDouble("costoalim"), "###,##0.00", false));
			lbl_vett.get("anacap_costodipe").setText(Globs.convDouble(vettcosti.getDouble("costodipe"), "###,##0.00", false));
			lbl_vett.get("anacap_costoliqu").setText(Globs.convDouble(vettcosti.getDouble("costoliqu"), "###,##0.00", false));
			lbl_vett.get("anacap_costorit").setText(Globs.convDouble(vettcosti.getDouble("costorit"), "###,##0.00", false));

			// Without a slaughter date the slaughter cost is still displayed but struck through,
			// matching its exclusion from the total.
			if (!Globs.checkNullEmptyDate(txt_vett.get("anacap_dtmac").getText())) {
				lbl_vett.get("anacap_costomac").setText(Globs.convDouble(vettcosti.getDouble("costomac"), "###,##0.00", false));
			} else {
				lbl_vett.get("anacap_costomac").setText("<html><strike>" + Globs.convDouble(vettcosti.getDouble("costomac"), "###,##0.00", false) + "</strike></html>");
			}

			lbl_vett.get("anacap_costofarm").setText(Globs.convDouble(vettcosti.getDouble("costofarm"), "###,##0.00", false));

			// The death cost is struck through when the death date is empty.
			if (!Globs.checkNullEmptyDate(txt_vett.get("anacap_dtmorte").getText())) {
				lbl_vett.get("anacap_costomort").setText(Globs.convDouble(vettcosti.getDouble("costomort"), "###,##0.00", false));
			} else {
				lbl_vett.get("anacap_costomort").setText("<html><strike>" + Globs.convDouble(vettcosti.getDouble("costomort"), "###,##0.00", false) + "</strike></html>");
			}

			lbl_vett.get("maccosti_costovari").setText(Globs.convDouble(vettcosti.getDouble("costovari"), "###,##0.00", false));
			lbl_vett.get("costomedgiorn").setText(Globs.convDouble(costomedgiorn, "###,##0.00", false) + " " + Main.gv.smbconto);
			lbl_vett.get("costocompless").setText(Globs.convDouble(costocompless, "###,##0.00", false) + " " + Main.gv.smbconto);
			// The stall days come from the cost calculation; they may differ from the weight-based
			// stall days that the thread below writes to its own label.
			lbl_vett.get("giostallacost").setText("" + vettcosti.getInt("giornistalla"));

			// Calcolo incremento di peso e giorni di stalla ========================================================================

			Thread t2 = new Thread(new Runnable() {
				@Override
				public void run() {
					Double incpeso = Globs.DEF_DOUBLE;
					Double incmedgiorn = Globs.DEF_DOUBLE;
					Integer giornistalla = Globs.DEF_INT;
					ResultSet rs = null;
					try {
						// Both weights must differ from DEF_DOUBLE. The gain is pre-slaughter
						// weight minus live weight; for example, 610 minus 250 gives 360 kg.
						if (!txt_vett.get("anacap_pesovivo").getDouble().equals(Globs.DEF_DOUBLE) && !txt_vett.get("anacap_pesomac").getDouble().equals(Globs.DEF_DOUBLE)) {
							incpeso = txt_vett.get("anacap_pesomac").getDouble() - txt_vett.get("anacap_pesovivo").getDouble();
							if (!incpeso.equals(Globs.DEF_DOUBLE)) {
								// The start of the stall period defaults to the stall entry date
								// and is replaced below by the latest history date for the current
								// location, if one exists.
								String dting = txt_vett.get("anacap_dtingsta").getDateDB();
								if (!Globs.checkNullEmpty(txt_vett.get("anacap_locstaz").getText())) {
									String maxdting = Globs.DEF_STRING;
									// The history rows are read from the current cursor position
									// until isAfterLast. Each row whose location matches the
									// form's location, ignoring case, and whose change date is not
									// empty can raise maxdting, taking the greatest date by string
									// comparison. Example: rows A1 on two dates and B2 on a third,
									// with the form set to A1, leave the later A1 date as the
									// start.
									rs = Macstorcapi.findrecord(conn, cmb_vett.get("anacap_specie").getSelectedItem().toString(), txt_vett.get("anacap_codcapo").getText(), txt_vett.get("anacap_anno").getText(), txt_vett.get("anacap_numint").getInt(), null, null);
									if (rs != null) {
										while (true) {
											if (rs.isAfterLast()) {
												if (!Globs.checkNullEmptyDate(maxdting)) dting = maxdting;
												break;
											}
											if (txt_vett.get("anacap_locstaz").getText().equalsIgnoreCase(rs.getString("macstorcapi_locstaz")) && !Globs.checkNullEmptyDate(rs.getString("macstorcapi_dtmodif"))) {
												if (rs.getString("macstorcapi_dtmodif").compareTo(maxdting) > 0) {
													maxdting = rs.getString("macstorcapi_dtmodif");
												}
											}
											rs.next();
										}
									}
								}
								// The days come from the absolute difference between start and
								// slaughter date, so swapped dates still give a positive count.
								// Example: a 360 kg gain over 300 days gives an average of 1.200
								// kg, shown with three decimals.
								if (!Globs.checkNullEmptyDate(dting) && !Globs.checkNullEmptyDate(txt_vett.get("anacap_dtmac").getText())) {
									giornistalla = Math.abs(Globs.getDiffDate(Calendar.DATE, dting, txt_vett.get("anacap_dtmac").getDateDB()));
									if ((giornistalla != null) && !giornistalla.equals(Globs.DEF_INT)) {
										incmedgiorn = (Double) (incpeso / giornistalla.intValue());
									}
								}
							}
						}
					} catch (SQLException e) {
						Globs.gest_errore(context, e, true, true);
					} finally {
						lbl_vett.get("incpeso").setText(Globs.convDouble(incpeso, "###,##0.00", false) + " Kg");
						lbl_vett.get("incmedgiorn").setText(Globs.convDouble(incmedgiorn, "###,##0.000", false) + " Kg");
						lbl_vett.get("giostallapeso").setText("" + giornistalla);
						try {
							// The history result set is closed here, after the labels are written.
							if (rs != null) rs.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			});
			t2.start();

			// These are the rows last assigned by the lookups above; earlier party rows were
			// already closed inside their blocks.
			if (clifor != null) clifor.close();
			if (tabmat != null) tabmat.close();
			if (maccatspe != null) maccatspe.close();
			if (macrazze != null) macrazze.close();
			if (maclocstaz != null) maclocstaz.close();

		} catch (SQLException e) {
			Globs.gest_errore(context, e, true, false);
		}
	}

//settastato
@Override
public void settaStato() 
{   
  
  // Enabling follows baseform's three flags. Species, animal code, year and internal number follow
  // stato_keys. Every other field, button, check box and text area follows stato_dati, and the
  // batch-detail button follows stato_lista. Because the loops cover every map entry, a widget
  // added to a map in initialize is governed here automatically.
  for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet())
  {    
    if (entry.getKey().equalsIgnoreCase("anacap_specie")) entry.getValue().setEnabled(baseform.stato_keys);
    else                   entry.getValue().setEnabled(baseform.stato_dati);
  }//for

  for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet())
  {    
    if (entry.getKey().equalsIgnoreCase("anacap_codcapo")) entry.getValue().setEnabled(baseform.stato_keys);
    else if (entry.getKey().equalsIgnoreCase("anacap_anno")) entry.getValue().setEnabled(baseform.stato_keys);
    else if (entry.getKey().equalsIgnoreCase("anacap_numint")) entry.getValue().setEnabled(baseform.stato_keys);
    else  entry.getValue().setEnabled(baseform.stato_dati);
  }//for

  for (Map.Entry<String, MyButton> entry : btn_vett.entrySet())
  {    
      entry.getValue().setEnabled(baseform.stato_dati);
  }//for
  
  for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet())
  {    
      entry.getValue().setEnabled(baseform.stato_dati);
  }//for
  
  for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet())
  {    
      entry.getValue().setEnabled(baseform.stato_dati);
  }//for
  
  
  btn_vett.get("btn_anacapdett").setEnabled(baseform.stato_lista);
  
  // With an empty slaughter date, the slaughter, carcass, cutting and processing widgets are
  // forced off after the loops, overriding stato_dati. checkDati clears the same group when the
  // date is removed.
  if ( txt_vett.get("anacap_dtmac").getText().isEmpty() ) 
  {   
      txt_vett.get("anacap_macnum").setEnabled(false);
      txt_vett.get("anacap_carcnum").setEnabled(false);
      txt_vett.get("anacap_dtsez").setEnabled(false);
      txt_vett.get("anacap_carcpeso").setEnabled(false);
      txt_vett.get("anacap_attmac").setEnabled(false);
      txt_vett.get("anacap_attann").setEnabled(false);
      txt_vett.get("anacap_macell").setEnabled(false);
      
      txt_vett.get("anacap_matmac").setEnabled(false);
      txt_vett.get("anacap_matsez").setEnabled(false);
      txt_vett.get("anacap_matlav").setEnabled(false);
      
      btn_vett.get("anacap_macell").setEnabled(false);
      btn_vett.get("anacap_matmac").setEnabled(false);
      btn_vett.get("anacap_matsez").setEnabled(false);
      btn_vett.get("anacap_matlav").setEnabled(false);
      
      chk_vett.get("anacap_streg").setEnabled(false);

      cmb_vett.get("anacap_catmac").setEnabled(false);
      cmb_vett.get("anacap_clsmac").setEnabled(false);
      
      cmb_vett.get("anacap_stating").setEnabled(false);
  }
  // The location-history, births and treatments list buttons stay enabled in every state, so
  // history can be browsed even in view mode; this has to run after the button loop or that loop
  // would disable them again.
  btn_vett.get("anacap_locstaz_stor").setEnabled(true);
  
  btn_vett.get("anacap_dtparto").setEnabled(true);
  btn_vett.get("anacap_dtfarm").setEnabled(true);
    
  // All widget maps are handed to gl.setKeysData once their enabled states are final.
  gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett,rad_vett, pnl_vett );

}

//settacampi
@Override
public void settacampi(int openmode, boolean settaval) 
{
  // baseform is null only when the constructor stopped before initialize for lack of a connection.
  if (baseform == null) return;
  //metto in modalità lettura/scrittura
  boolean ret = baseform.setOpenMode(openmode, settaval);
  if (!ret)
  {
      settaStato();
      return;
  }
  try
  {
      // With no selected row the form is treated as cleared. Otherwise each widget is filled from
      // the row column named like its map key, so every key registered in initialize must match a
      // column returned by the list query.
      MyHashMap row =  gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
      if (row == null) baseform.puli = true;

      for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet())
      {
        if (!baseform.puli)
        {    
          entry.getValue().setMyText(row.getString(entry.getKey()));
        }
        else
        {   
            entry.getValue().setText("");
        }
      }//for
      for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet())
      {
        // Species is skipped because its combo holds codes and is set by item below; all other
        // combos store and restore their selected index.
        if (entry.getKey().equals("anacap_specie")) continue;
          
        if (!baseform.puli)
        {    
            entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
        }
        else
        {   
            entry.getValue().setSelectedIndex(0);
        }
      }//for
      
      for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet())
      {    
        if (!baseform.puli)
        {    
            entry.getValue().setSelected(row.getBoolean(entry.getKey()));
        }
        else
        {   
            entry.getValue().setSelected(false);
        }
      }//for

      for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet())
      {    
        if (!baseform.puli)
        {    
            entry.getValue().setText(row.getString(entry.getKey()));
        }
        else
        {   
            entry.getValue().setText("");
        }
      }//for
      
      //seleziono valori combo e costi
      if (!baseform.puli)
      {
              
          // An empty species column falls back to the first combo item.
          if (!row.getString("anacap_specie").isEmpty())   cmb_vett.get("anacap_specie").setSelectedItem(row.getString("anacap_specie"));
          else cmb_vett.get("anacap_specie").setSelectedIndex(0);
          
          // Costs are computed from the loaded row so the cost labels match the stored dates and
          // the stored sex.
          vettcosti = GlobsMac.calcola_costicapo(conn, context, gl.applic, row);
      }
      else
      {
          // A cleared form gets an empty cost map so settaText still has a map to read.
          vettcosti = new MyHashMap();
      }

      //infine verifico stati campi e dati
      settaText(null);

      settaStato();
      return;
  }
  catch(Exception e)
  {
      settaStato();
      Globs.gest_errore(context, e, true,true); 
  }
  
}//fine settacampi

//checkchiavi
@Override
public Boolean checkChiavi()
{
    
    // Bovine animal codes must pass GlobsMac.checkIdentificativo; other species accept any code.
    if (cmb_vett.get("anacap_specie").getSelectedItem().toString().equalsIgnoreCase(GlobsMac.SPEC_BOV) && !GlobsMac.checkIdentificativo(txt_vett.get("anacap_codcapo").getText()))
    {
          
        Globs.mexbox(context,"Attenzione","Codice Individuale Capo Errato!",JOptionPane.WARNING_MESSAGE); 
        txt_vett.get("anacap_codcapo").requestFocusInWindow();
        return false;        
    }
    
     // For non-bovine species the year and internal number are part of the identity and must be
     // non-zero.
     if (!cmb_vett.get("anacap_specie").getSelectedItem().toString().equalsIgnoreCase(GlobsMac.SPEC_BOV))
     {
        if (txt_vett.get("anacap_anno").getInt().equals(0))
        {
          Globs.mexbox(context,"Attenzione","Attenzione anno obbligatorio!",JOptionPane.WARNING_MESSAGE); 
          txt_vett.get("anacap_anno").requestFocusInWindow();
          return false; 
        }
    
        if (txt_vett.get("anacap_numint").getInt().equals(0))
        {
          Globs.mexbox(context,"Attenzione","Attenzione numero interno obbligatorio!",JOptionPane.WARNING_MESSAGE); 
          txt_vett.get("anacap_numint").requestFocusInWindow();
          return false; 
        }
      }  
    
   // A year of zero passes here, but any positive year before 1980 is rejected; for example 1975
   // fails while 0 and 2021 pass.
   if ((txt_vett.get("anacap_anno").getInt().compareTo(0)>0  && txt_vett.get("anacap_anno").getInt() < 1980)  )
    {
          Globs.mexbox(context,"Attenzione","Attenzione anno non valido!",JOptionPane.WARNING_MESSAGE); 
          txt_vett.get("anacap_anno").requestFocusInWindow();
          return false;     
    }
        
    // Outside duplicate mode the record is searched by species and animal code only, with year and
    // number passed as null. A match narrows the list filter to that record and reloads it in view
    // mode. Without a match the toolbar's check-new action receives the keys.
    if (baseform.getOpenMode() != Globs.MODE_DUP)
    {      
      ArrayList<String> val_keys = new ArrayList<>();  
      val_keys.add(cmb_vett.get("anacap_specie").getSelectedItem().toString());
      val_keys.add(txt_vett.get("anacap_codcapo").getText());
      val_keys.add(null);
      val_keys.add(null);
      if (Globs.DB.findTabRecord(conn,tablename, val_keys))
      { 
        //imposto filtro su chiave (apici raddoppiati nei valori)
        String strfiltro = "";
        // The key column names pair with val_keys by position, and the null entries add no
        // condition. Quotes are doubled, so a code with an apostrophe in it appears twice-quoted
        // inside the SQL literal. The condition is appended to DB_FILTRO, so it adds to any filter
        // already set.
        ArrayList<String> name_keys = Globs.DB.getTableKeys(gest_table.TAB_NAME);
        for ( int x = 0; x < name_keys.size(); x++)
            if (val_keys.get(x)!= null) strfiltro += " @AND "+name_keys.get(x)+" = '"+val_keys.get(x).replace("'", "''")+"'";
        gest_table.DB_FILTRO += strfiltro;

        gest_table.execQuery(0, null, Globs.MODE_VIS, true,false);
      }
      else
      {
          //non trovato e non duplico
          baseform.getToolBar().esegui(this, conn, baseform.getToolBar().btntb_checknew, gest_table, val_keys);
      }
    }
    else
    { 
         //effettuo controllo su duplica
        ArrayList<String> val_keys = new ArrayList<>();  
        val_keys.add(cmb_vett.get("anacap_specie").getSelectedItem().toString());
        val_keys.add(txt_vett.get("anacap_codcapo").getText());
        val_keys.add(txt_vett.get("anacap_anno").getText());
        val_keys.add(txt_vett.get("anacap_numint").getInt().toString());
        baseform.getToolBar().esegui(this, conn, baseform.getToolBar().btntb_checknew, gest_table, val_keys);
    }
      
// Every path that passes the field checks returns true; the outcome of the existence check shows
// up through the list reload or the toolbar action.
return true;      
}

	@Override
	public Boolean checkDati() {
		
		// The last owner is mandatory only while its field is visible, as decided by
		// Globs.checkvisible.
		if(Globs.checkvisible(txt_vett.get("anacap_propr"))) {
			if(txt_vett.get("anacap_propr").getText().isEmpty()) {
				Globs.mexbox(context,"Attenzione","Codice ultimo proprietario obbligatorio!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_propr").requestFocusInWindow();
				return false;
			}
		}
		if(txt_vett.get("anacap_catspec").getText().isEmpty()) {
			Globs.mexbox(context,"Attenzione","Categoria obbligatoria!",JOptionPane.WARNING_MESSAGE);
			txt_vett.get("anacap_catspec").requestFocusInWindow();
			return false;
		}
		// Only bovines require a birth date; the later checks that use it are skipped when it is
		// empty.
		if(txt_vett.get("anacap_dtnasc").getText().isEmpty() && cmb_vett.get("anacap_specie").getSelectedItem().toString().equalsIgnoreCase(GlobsMac.SPEC_BOV)) {
			Globs.mexbox(context,"Attenzione","Data di Nascita obbligatoria!",JOptionPane.WARNING_MESSAGE);
			txt_vett.get("anacap_dtnasc").requestFocusInWindow();
			return false;
		}
		
		Calendar data1 = null;
		Calendar data2 = null;
		// Each date-order check runs only when both dates are present, so leaving either empty
		// skips it. The pairs compared here are birth against stall entry, stall entry against
		// stall exit, and birth against last calving and death.
		if(!txt_vett.get("anacap_dtnasc").getText().isEmpty() && !txt_vett.get("anacap_dtingsta").getText().isEmpty()) {
			data1 = Globs.chartocalendar(txt_vett.get("anacap_dtnasc").getText());
			data2 = Globs.chartocalendar(txt_vett.get("anacap_dtingsta").getText());
			if(data1.compareTo(data2) > 0) {
				Globs.mexbox(context,"Attenzione","Data ingresso in stalla non può essere inferiore a Data di Nascita!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_dtingsta").requestFocusInWindow();
				return false;
			}
		}
		if(!txt_vett.get("anacap_dtingsta").getText().isEmpty() && !txt_vett.get("anacap_dtuscsta").getText().isEmpty()) {
			data1 = Globs.chartocalendar(txt_vett.get("anacap_dtingsta").getText());
			data2 = Globs.chartocalendar(txt_vett.get("anacap_dtuscsta").getText());
			if(data1.compareTo(data2) > 0) {
				Globs.mexbox(context,"Attenzione","Data ingresso in stalla non può essere inferiore a Data di Uscita da stalla!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_dtuscsta").requestFocusInWindow();
				return false;
			}
		}
		if(!txt_vett.get("anacap_dtnasc").getText().isEmpty() && !txt_vett.get("anacap_dtparto").getText().isEmpty()) {
			data1 = Globs.chartocalendar(txt_vett.get("anacap_dtnasc").getText());
			data2 = Globs.chartocalendar(txt_vett.get("anacap_dtparto").getText());
			if(data1.compareTo(data2) > 0) {
				Globs.mexbox(context,"Attenzione","Data ultimo parto non può essere inferiore a Data di Nascita!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_dtparto").requestFocusInWindow();
				return false;
			}
		}
		if(!txt_vett.get("anacap_dtnasc").getText().isEmpty() && !txt_vett.get("anacap_dtmorte").getText().isEmpty()) {
			data1 = Globs.chartocalendar(txt_vett.get("anacap_dtnasc").getText());
			data2 = Globs.chartocalendar(txt_vett.get("anacap_dtmorte").getText());
			if(data1.compareTo(data2) > 0) {
				Globs.mexbox(context,"Attenzione","Data Decesso non può essere inferiore a Data di Nascita!!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_dtmorte").requestFocusInWindow();
				return false;
			}
		}
		// Sex index 1 is the only one allowed a last-calving date, as the message for any other
		// index shows.
		if(cmb_vett.get("anacap_sesso").getSelectedIndex() != 1 && !txt_vett.get("anacap_dtparto").getText().isEmpty()) {
			Globs.mexbox(context,"Attenzione","Data ultimo parto non può essere valorizzata per capi maschi!",JOptionPane.WARNING_MESSAGE);
			baseform.setFocus(txt_vett.get("anacap_dtparto"));
			return false;
		}		

		//CONTROLLI MACELLAZIONE
		if(txt_vett.get("anacap_dtmac").getText().isEmpty()) {
			int macnum = 0;
			try {
				macnum = Integer.valueOf(txt_vett.get("anacap_macnum").getText());
			} catch (NumberFormatException e) {
			}				
			
			if(macnum != 0) { // Data di macellazione assente ma numero presente: azzero i dati di macellazione
				Object[] opt = {"    Si    ","    No    "};
			    int ret = Globs.optbox(context,"Attenzione",
			    		"Non essendo impostata la Data di macellazione tutti i dati ad essa relativi verranno azzerati. Salvare Comunque?",
			    		JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);
				
			    if(ret != 0) {
					txt_vett.get("anacap_dtmac").requestFocusInWindow();
					return false;
			    }
			    else {
			    	txt_vett.get("anacap_macnum").setText("0");
			    	txt_vett.get("anacap_carcnum").setText("0");						
			    	txt_vett.get("anacap_dtsez").setText("");						
			    	txt_vett.get("anacap_carcpeso").setText("0");						
					cmb_vett.get("anacap_catmac").setSelectedIndex(0);
					cmb_vett.get("anacap_clsmac").setSelectedIndex(0);
					cmb_vett.get("anacap_stating").setSelectedIndex(0);						
			    	txt_vett.get("anacap_attmac").setText("0");						
			    	txt_vett.get("anacap_attann").setText("0");	
			    	chk_vett.get("anacap_streg").setSelected(false);
					txt_vett.get("anacap_macell").setText("");
					lbl_macell_des.setText("");
					txt_vett.get("anacap_matmac").setText("");
					lbl_matmac_des.setText("");
					txt_vett.get("anacap_matsez").setText("");
					lbl_matsez_des.setText("");
					txt_vett.get("anacap_matlav").setText("");
					lbl_matlav_des.setText("");
			    }
				
			}
		}				
		
		// With both birth and slaughter dates, slaughter number, carcass number and carcass weight
		// must parse and be non-zero. Empty text fails to parse and gets the invalid message
		// rather than the mandatory one.
		if(!txt_vett.get("anacap_dtnasc").getText().isEmpty() && !txt_vett.get("anacap_dtmac").getText().isEmpty()) {
			
			data1 = Globs.chartocalendar(txt_vett.get("anacap_dtnasc").getText());
			data2 = Globs.chartocalendar(txt_vett.get("anacap_dtmac").getText());
			
			
			if(data1.compareTo(data2) > 0) {
				Globs.mexbox(context,"Attenzione","Data di macellazione non può essere inferiore a Data di Nascita!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_dtmac").requestFocusInWindow();
				return false;
			}
			
		    try {
		    	if(Integer.valueOf(txt_vett.get("anacap_macnum").getText()) == 0) {
			    	Globs.mexbox(context,"Attenzione","Numero di macellazione obbligatorio!",JOptionPane.WARNING_MESSAGE);
			    	txt_vett.get("anacap_macnum").requestFocusInWindow();
			    	return false;
		    	}
		    }
			catch (NumberFormatException e){
		    	Globs.mexbox(context,"Attenzione","Numero di macellazione non valido!",JOptionPane.WARNING_MESSAGE);
		    	txt_vett.get("anacap_macnum").requestFocusInWindow();
		    	return false;
		    }		    
		    try {
		    	if(Integer.valueOf(txt_vett.get("anacap_carcnum").getText()) == 0) {
			    	Globs.mexbox(context,"Attenzione","Numero di carcassa obbligatorio!",JOptionPane.WARNING_MESSAGE);
			    	txt_vett.get("anacap_carcnum").requestFocusInWindow();
			    	return false;
		    	}			    	
		    }
			catch (NumberFormatException e){
		    	Globs.mexbox(context,"Attenzione","Numero di carcassa non valido!",JOptionPane.WARNING_MESSAGE);
		    	txt_vett.get("anacap_carcnum").requestFocusInWindow();
		    	return false;
		    }
		    try {
		    	if(Double.valueOf(txt_vett.get("anacap_carcpeso").getText()) == 0) {
			    	Globs.mexbox(context,"Attenzione","Peso Carcassa obbligatorio!",JOptionPane.WARNING_MESSAGE);
			    	txt_vett.get("anacap_carcpeso").requestFocusInWindow();
			    	return false;
		    	}
		    }
			catch (NumberFormatException e){
		    	Globs.mexbox(context,"Attenzione","Peso Carcassa non valido!",JOptionPane.WARNING_MESSAGE);
		    	txt_vett.get("anacap_carcpeso").requestFocusInWindow();
		    	return false;
		    }			    
		    
			// Category index 1 requires an age under two years and sex index 0. Example: born 10
			// January 2020 and slaughtered 1 February 2022 is rejected, because the birth date
			// plus two years falls before slaughter. Each check shifts data1 in place; only one
			// category index can match, so the shifts never pile up.
			if(cmb_vett.get("anacap_catmac").getSelectedIndex() == 1) {
				data1.add(Calendar.YEAR, +2);
				if(data1.compareTo(data2) < 0) {
					Globs.mexbox(context,"Attenzione","Categoria di Macellazione valida solo per animali di età inferiore ai 2 anni!",JOptionPane.WARNING_MESSAGE);
					cmb_vett.get("anacap_catmac").requestFocusInWindow();
					return false;						
				}
				if(cmb_vett.get("anacap_sesso").getSelectedIndex() != 0) {
					Globs.mexbox(context,"Attenzione","Categoria di Macellazione valida solo per animali maschi!",JOptionPane.WARNING_MESSAGE);
					cmb_vett.get("anacap_sesso").requestFocusInWindow();
					return false;					
				}						
			}
			// Category indexes 2 and 3 require sex index 0; indexes 4 and 5 require sex index 1.
			if(cmb_vett.get("anacap_catmac").getSelectedIndex() == 2 || cmb_vett.get("anacap_catmac").getSelectedIndex() == 3) {
				if(cmb_vett.get("anacap_sesso").getSelectedIndex() != 0) {
					Globs.mexbox(context,"Attenzione","Categoria di Macellazione valida solo per animali maschi!",JOptionPane.WARNING_MESSAGE);
					cmb_vett.get("anacap_sesso").requestFocusInWindow();
					return false;					
				}
			}
			if(cmb_vett.get("anacap_catmac").getSelectedIndex() == 4 || cmb_vett.get("anacap_catmac").getSelectedIndex() == 5) {
				if(cmb_vett.get("anacap_sesso").getSelectedIndex() != 1) {
					Globs.mexbox(context,"Attenzione","Categoria di Macellazione valida solo per animali femmine!",JOptionPane.WARNING_MESSAGE);
					cmb_vett.get("anacap_sesso").requestFocusInWindow();
					return false;					
				}
			}
			// Index 6 needs an age of at most 8 months; birth plus 8 months must not fall before
			// slaughter.
			if(cmb_vett.get("anacap_catmac").getSelectedIndex() == 6) {
				data1.add(Calendar.MONTH, +8);
				if(data1.compareTo(data2) < 0) {
					Globs.mexbox(context,"Attenzione","Categoria di Macellazione valida solo per animali di età non superiore a 8 mesi!",JOptionPane.WARNING_MESSAGE);
					cmb_vett.get("anacap_catmac").requestFocusInWindow();
					return false;
				}						
			}
			// Index 7 needs an age from 8 to 12 months. data1 first moves 8 months ahead, and must
			// not be after slaughter; it then moves 4 more months, 12 in all, and must not be
			// before slaughter. Example: born 10 January 2021 and slaughtered 1 August 2021 fails
			// the first step.
			if(cmb_vett.get("anacap_catmac").getSelectedIndex() == 7) {
				data1.add(Calendar.MONTH, +8);
				if(data1.compareTo(data2) > 0) {
					Globs.mexbox(context,"Attenzione","Categoria di Macellazione valida solo per animali di età compresa tra 8 e 12 mesi!",JOptionPane.WARNING_MESSAGE);
					cmb_vett.get("anacap_catmac").requestFocusInWindow();
					return false;
				}
				data1.add(Calendar.MONTH, +4);
				if(data1.compareTo(data2) < 0) {
					Globs.mexbox(context,"Attenzione","Categoria di Macellazione valida solo per animali di età compresa tra 8 e 12 mesi!",JOptionPane.WARNING_MESSAGE);
					cmb_vett.get("anacap_catmac").requestFocusInWindow();
					return false;
				}
						
			}
		}
		
		// The cutting date may equal the slaughter date but not precede it.
		if(!txt_vett.get("anacap_dtmac").getText().isEmpty() && !txt_vett.get("anacap_dtsez").getText().isEmpty()) {
			
			data1 = Globs.chartocalendar(txt_vett.get("anacap_dtmac").getText());
			data2 = Globs.chartocalendar(txt_vett.get("anacap_dtsez").getText());
			
			if(data1.compareTo(data2) > 0) {
				Globs.mexbox(context,"Attenzione","Data di Sezionamento non può essere inferiore a Data di macellazione!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_dtsez").requestFocusInWindow();
				return false;
			}
		}
		
		// The comparison fails when slaughter is on or before the last calving, so a calving on
		// the slaughter day itself is also rejected.
		if(!txt_vett.get("anacap_dtmac").getText().isEmpty() && !txt_vett.get("anacap_dtparto").getText().isEmpty()) {
			data1 = Globs.chartocalendar(txt_vett.get("anacap_dtmac").getText());
			data2 = Globs.chartocalendar(txt_vett.get("anacap_dtparto").getText());
			if(data1.compareTo(data2) <= 0) {
				Globs.mexbox(context,"Attenzione","Data Macellazione non può essere inferiore a Data ultimo parto!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_dtparto").requestFocusInWindow();
				return false;
			}
		}				
		
		// A slaughter date forces the exit-reason combo to index 2, and any stall-exit date needs
		// an exit reason other than index 0.
		if(!txt_vett.get("anacap_dtmac").getText().isEmpty() && txt_vett.get("anacap_dtmac").isValid()) {
			if(cmb_vett.get("anacap_motusc").getSelectedIndex() != 2) {
				Globs.mexbox(context,"Attenzione","Il motivo di uscita deve essere impostato su verso macello!",JOptionPane.WARNING_MESSAGE);
				cmb_vett.get("anacap_motusc").requestFocusInWindow();
				return false;				
			}			
		}
		if(!txt_vett.get("anacap_dtuscsta").getText().isEmpty() && txt_vett.get("anacap_dtuscsta").isValid()) {
			if(cmb_vett.get("anacap_motusc").getSelectedIndex() == 0) {
				Globs.mexbox(context,"Attenzione","Il Motivo di Uscita deve essere specificato!",JOptionPane.WARNING_MESSAGE);
				cmb_vett.get("anacap_motusc").requestFocusInWindow();
				return false;				
			}				
		}
		

		// All three weights are capped at 9999 kg; focus moves through baseform.setFocus instead
		// of requestFocusInWindow.
		if(txt_vett.get("anacap_pesovivo").getDouble().compareTo(9999.0) > 0) {
			Globs.mexbox(context,"Attenzione","Peso capo vivo non valido!",JOptionPane.WARNING_MESSAGE);
			baseform.setFocus(txt_vett.get("anacap_pesovivo"));
			return false;				
		}			
		if(txt_vett.get("anacap_pesomac").getDouble().compareTo(9999.0) > 0) {
			Globs.mexbox(context,"Attenzione","Peso pre-macellazione non valido!",JOptionPane.WARNING_MESSAGE);
			baseform.setFocus(txt_vett.get("anacap_pesomac"));
			return false;				
		}			
		if(txt_vett.get("anacap_carcpeso").getDouble().compareTo(9999.0) > 0) {
			Globs.mexbox(context,"Attenzione","Peso carcassa non valido!",JOptionPane.WARNING_MESSAGE);
			baseform.setFocus(txt_vett.get("anacap_carcpeso"));
			return false;				
		}
		
		// A pre-slaughter weight below the live weight is allowed only after confirmation, and
		// only when both weights are above DEF_DOUBLE.
		if(txt_vett.get("anacap_pesovivo").getDouble().compareTo(Globs.DEF_DOUBLE) > 0 && 
				txt_vett.get("anacap_pesomac").getDouble().compareTo(Globs.DEF_DOUBLE) > 0 &&
				txt_vett.get("anacap_pesovivo").getDouble().compareTo(txt_vett.get("anacap_pesomac").getDouble()) > 0) {
			
			Object[] opt = {"    Si    ","    No    "};
		    int ret = Globs.optbox(context,"Attenzione","Il peso pre-macellazione ("+txt_vett.get("anacap_pesomac").getDouble()+
		    		") è inferiore al peso di ingresso in stalla ("+txt_vett.get("anacap_pesovivo").getDouble()+").\n\n"+
		    		" Continuare comunque?",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);
			
		    if(ret != 0) {
				baseform.setFocus(txt_vett.get("anacap_pesomac"));
		    	return false;
		    }
		}
		
		
		// Controllo che il numero di macellazione non sia gia assegnato ad altro capo, poi aggiorno la tabprot
		boolean check_macnum = false;
		// The species row supplies four settings used below: whether slaughter numbers are
		// checked, the slaughter protocol code, and the day limits for ear-tag date and birth
		// date. If the row is missing, the defaults turn all those checks off.
		String codeprot_macnum = "";
		Integer ggdtaurnasc = Globs.DEF_INT;
		Integer ggdtaurcurr = Globs.DEF_INT;
		ResultSet macspecie = Macspecie.findrecord(conn,cmb_vett.get("anacap_specie").getSelectedItem().toString());
		if(macspecie != null) {
			try {
				check_macnum = macspecie.getBoolean("macspecie_checknummac");
				codeprot_macnum = macspecie.getString("macspecie_protmac");
				ggdtaurnasc = macspecie.getInt("macspecie_ggdtaurnasc");
				ggdtaurcurr = macspecie.getInt("macspecie_ggdtaurcurr");
			} catch (SQLException e) {
				Globs.gest_errore(context, e, true, false);
			} finally {
				try {
					macspecie.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Uniqueness of the slaughter number is checked only when the species asks for it and a
		// slaughter date exists. The protocol year is the first four characters of the slaughter
		// date's DB form, and max_macnum falls back to 1 without a protocol row.
		if(check_macnum && !txt_vett.get("anacap_dtmac").getText().isEmpty()) { 
			Integer max_macnum = 1;
			MyHashMap tabprot = Tabprot.getLastCurrProt(context,conn,progname,codeprot_macnum,
					txt_vett.get("anacap_dtmac").getDateDB().substring(0,4),null);
			if(tabprot != null) {
				max_macnum = tabprot.getInt("tabprot_currprotint");
			}
			
			Integer cur_macnum = Integer.valueOf(txt_vett.get("anacap_macnum").getText());
    		// Anacap.checkMacnum returns a record already holding this number for the protocol and
    		// date, or null when it is free.
    		ResultSet tmp_rs = Anacap.checkMacnum(conn,codeprot_macnum,txt_vett.get("anacap_dtmac").getDateDB(),txt_vett.get("anacap_macnum").getText());
    		if(tmp_rs != null) { // Esiste gia un capo con questo numero di macellazione
				try {
					// A match on the same animal is this record being edited and passes. A match
					// on another animal fails, and the field is set to max_macnum from the
					// protocol. Bovines compare species and code; other species also compare year
					// and internal number as text.
					if(cmb_vett.get("anacap_specie").getSelectedItem().toString().equals(GlobsMac.SPEC_BOV)) { // Non considero anno e numint per bovini
						
						if(!tmp_rs.getString("anacap_specie").equals(cmb_vett.get("anacap_specie").getSelectedItem().toString()) ||
	    						!tmp_rs.getString("anacap_codcapo").equals(txt_vett.get("anacap_codcapo").getText())) {

							String tmp_capo = "";
				    		try {
								tmp_capo = tmp_rs.getString("anacap_specie") + " - " +
										tmp_rs.getString("anacap_codcapo") + " - " +
										tmp_rs.getString("anacap_anno") + " - " +
										tmp_rs.getString("anacap_numint");
							} catch (SQLException e) {
								Globs.gest_errore(context, e, true, false);
							}
				    		
				    		String mex = "Numero di macellazione già assegnato al capo seguente:\n\n "+tmp_capo+"\n\n"+
				    				"Il primo numero di macellazione disponibile è :  "+max_macnum+"\n\n";

				    		Globs.mexbox(context,"Attenzione",mex,JOptionPane.WARNING_MESSAGE);
				    		txt_vett.get("anacap_macnum").setText(max_macnum.toString());
				    		txt_vett.get("anacap_macnum").requestFocusInWindow();
				    		return false;							

						}					
					}
					else { // Altri animali devo controllare specie+codcapo+anno+numint
						
						if(!tmp_rs.getString("anacap_specie").equals(cmb_vett.get("anacap_specie").getSelectedItem().toString()) ||
	    						!tmp_rs.getString("anacap_codcapo").equals(txt_vett.get("anacap_codcapo").getText()) ||
								!tmp_rs.getString("anacap_anno").equals(txt_vett.get("anacap_anno").getText()) ||
								!tmp_rs.getString("anacap_numint").equals(txt_vett.get("anacap_numint").getText())) {

							String tmp_capo = "";
				    		try {
								tmp_capo = tmp_rs.getString("anacap_specie") + " - " +
										tmp_rs.getString("anacap_codcapo") + " - " +
										tmp_rs.getString("anacap_anno") + " - " +
										tmp_rs.getString("anacap_numint");
							} catch (SQLException e) {
								Globs.gest_errore(context, e, true, false);
							}
				    		
				    		String mex = "Numero di macellazione già assegnato al capo seguente:\n\n "+tmp_capo+"\n\n"+
				    				"Il primo numero di macellazione disponibile è :  "+max_macnum+"\n\n";
				    		
				    		Globs.mexbox(context,"Attenzione",mex,JOptionPane.WARNING_MESSAGE);
				    		txt_vett.get("anacap_macnum").setText(max_macnum.toString());
				    		txt_vett.get("anacap_macnum").requestFocusInWindow();
				    		return false;							
				    
						}				
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				} finally {
					try {
						tmp_rs.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				
    		}
    		else { // Non esiste numero macellato -> Incremento 
    			// A free number advances the protocol only when it exceeds max_macnum minus one.
    			// Example: with max_macnum 50, typing 57 stores 57 while typing 40 leaves the
    			// counter alone; without a protocol row, any number of 1 or more is stored.
    			if(cur_macnum.compareTo((max_macnum -1)) > 0) { // Assegno solo se superiore a quello impostato nella tabprot 
    				Tabprot.setLastProt(context,conn,codeprot_macnum,
    						txt_vett.get("anacap_dtmac").getDateDB().substring(0,4),cur_macnum);
    			}			        		
    		}
    		
		}
		
		
		// Controlli finali
		
		if(txt_vett.get("anacap_numcapi").getInt().intValue() <= 0) {
			Globs.mexbox(context,"Attenzione","Numero capi obbligatorio!",JOptionPane.WARNING_MESSAGE);
			baseform.setFocus(txt_vett.get("anacap_numcapi"));
			return false;				
		}
		

		// The ear-tag date is compared with the birth date as DB-format strings. The day limit
		// from the species asks for confirmation instead of failing: for example, a tag applied 25
		// days after birth against a limit of 20 shows both numbers and lets the user continue.
		if(!Globs.checkNullEmptyDate(txt_vett.get("anacap_dtauric").getDateDB())) {
			
			// Data applicazione marca auricolare non puo essere antecedente a data di nascita
			if(txt_vett.get("anacap_dtauric").getDateDB().compareTo(txt_vett.get("anacap_dtnasc").getDateDB()) < 0) {
				Globs.mexbox(context,"Attenzione","La data di applicazione marca auricolare non può essere antecedente a data di nascita!",JOptionPane.WARNING_MESSAGE);
				baseform.setFocus(txt_vett.get("anacap_dtauric"));
				return false;
			}
			// Verifico se supera il limite di giorni impostato in macspecie
			if(!ggdtaurnasc.equals(Globs.DEF_INT)) {
				int diff = Math.abs(Globs.getDiffDate(Calendar.DATE,txt_vett.get("anacap_dtauric").getText(),txt_vett.get("anacap_dtnasc").getText()));
				if(diff > ggdtaurnasc) {
					Object[] opt = {"    Si    ","    No    "};
				    int ret = Globs.optbox(context,"Attenzione","La data di applicazione marca auricolare è superiore di "+diff+" giorni dalla data di nascita!" +
				    		"\nIl limite massimo consentito è "+ggdtaurnasc+" giorni.\n\n"+
				    		"Continuare Comunque?",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);

				    if(ret != 0) {
						baseform.setFocus(txt_vett.get("anacap_dtauric"));
						return false;
				    }						
				}
			}
		}
		
		// Verifico se superata data limite consentita per data di nascita rispetto alla data odierna
		if(!ggdtaurcurr.equals(Globs.DEF_INT)) {
			if(baseform.getToolBar().check_nuovo || baseform.getToolBar().check_duplica) {
				
				String currdate = Globs.getCurrDateTime(Globs.DATE_DBS,Globs.TYPE_DATE,false);
				int diff = Math.abs(Globs.getDiffDate(Calendar.DATE,txt_vett.get("anacap_dtnasc").getText(),currdate));
				if(diff > ggdtaurcurr) {
					Object[] opt = {"    Si    ","    No    "};
																
				    int ret = Globs.optbox(context,"Attenzione","La data di nascita è inferiore di "+diff+" giorni dalla data odierna!\n"+
				    		"Il limite massimo consentito è "+ggdtaurcurr+" giorni.\n\n"+
				    		"Continuare Comunque?",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);

				    if(ret != 0) {
						baseform.setFocus(txt_vett.get("anacap_dtnasc"));
						return false;
				    }
				}				
			}
		}
		
		
		if(cmb_vett.get("anacap_specie").getSelectedItem().toString().equalsIgnoreCase(GlobsMac.SPEC_BOV)) {
			
			if(txt_vett.get("anacap_numcapi").getInt() != 1) {
				Globs.mexbox(context,"Attenzione","Numero capi non può essere diverso da 1!",JOptionPane.WARNING_MESSAGE);
				baseform.setFocus(txt_vett.get("anacap_numcapi"));
				return false;
			}
			
			// A mother that is not found raises no error. A found one must have sex index 1 and
			// the same species, and her birth records must accept this animal's birth date through
			// Macparti.checkDataParto.
			if(!txt_vett.get("anacap_auricmadre").getText().isEmpty()) {
				ResultSet anacap = Anacap.findrecord(conn, cmb_vett.get("anacap_specie").getSelectedItem().toString(), txt_vett.get("anacap_auricmadre").getText(),null,null);
				if(anacap!= null) {
					try {
						if(anacap.getInt("anacap_sesso") != 1) {
							Globs.mexbox(context,"Attenzione","L'auricolare della madre non può essere di un capo maschio!",JOptionPane.WARNING_MESSAGE);
							baseform.setFocus(txt_vett.get("anacap_auricmadre"));
							return false;
						}
						if(!anacap.getString("anacap_specie").equalsIgnoreCase(cmb_vett.get("anacap_specie").getSelectedItem().toString())) {
							Globs.mexbox(context,"Attenzione","L'auricolare della madre non può essere di un capo appartenente ad un altra specie!",JOptionPane.WARNING_MESSAGE);						
							baseform.setFocus(txt_vett.get("anacap_auricmadre"));
							return false;
						}
					} catch (SQLException e) { 
						e.printStackTrace();
					}
					finally{	
						try {
							anacap.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
				
				
				if(!txt_vett.get("anacap_dtnasc").getText().isEmpty()) {
					boolean check = Macparti.checkDataParto(conn,context,cmb_vett.get("anacap_specie").getSelectedItem().toString(), txt_vett.get("anacap_auricmadre").getText(), null, null,txt_vett.get("anacap_dtnasc").getDateDB(),true);
					if(!check) {
						baseform.setFocus(txt_vett.get("anacap_dtnasc"));
						return false;
					}
				}
			}
			else { // madre non presente
				// Without a mother, the animal's own last-calving date is checked against its own
				// birth records.
				if(!txt_vett.get("anacap_dtparto").getText().isEmpty()) {
					boolean check = Macparti.checkDataParto(conn,context,cmb_vett.get("anacap_specie").getSelectedItem().toString(), txt_vett.get("anacap_codcapo").getText(), txt_vett.get("anacap_anno").getText(), txt_vett.get("anacap_numint").getInt(),txt_vett.get("anacap_dtparto").getDateDB(),true);
					if(!check) {
						baseform.setFocus(txt_vett.get("anacap_dtparto"));
						return false;
					}
				}

			}
		
		}
		
		return true;
	}

	@Override
	public Boolean scriviDB() {
		boolean ret = false;
		boolean ret2;
		// One DatabaseActions object carries the values for the main write and is reused below for
		// the mother update query.
		program.db.DatabaseActions tab = new DatabaseActions(context, conn, "anacap", progname);
		
		// Values are keyed by anacap column. Combos store their index, except species, which
		// stores its item. Dates go through getDateDB and check boxes are stored as booleans.
		tab.values.put("anacap_specie",cmb_vett.get("anacap_specie").getSelectedItem().toString());
		tab.values.put("anacap_codcapo",txt_vett.get("anacap_codcapo").getText());
		tab.values.put("anacap_anno",txt_vett.get("anacap_anno").getText());
		tab.values.put("anacap_numint",txt_vett.get("anacap_numint").getInt());
		tab.values.put("anacap_mod4car",txt_vett.get("anacap_mod4car").getText());
		tab.values.put("anacap_dtmod4car",txt_vett.get("anacap_dtmod4car").getDateDB());
		tab.values.put("anacap_mod4scar",txt_vett.get("anacap_mod4scar").getText());
		tab.values.put("anacap_dtmod4scar",txt_vett.get("anacap_dtmod4scar").getDateDB());
		tab.values.put("anacap_allevnasc",txt_vett.get("anacap_allevnasc").getInt());
		tab.values.put("anacap_allevingr",txt_vett.get("anacap_allevingr").getInt());
		tab.values.put("anacap_propr",txt_vett.get("anacap_propr").getInt());
		tab.values.put("anacap_rifsogg",txt_vett.get("anacap_rifsogg").getInt());
		tab.values.put("anacap_fiera",txt_vett.get("anacap_fiera").getInt());
		tab.values.put("anacap_dtauric",txt_vett.get("anacap_dtauric").getDateDB());
		tab.values.put("anacap_oldauric",txt_vett.get("anacap_oldauric").getText());
		tab.values.put("anacap_auricmadre",txt_vett.get("anacap_auricmadre").getText());
		tab.values.put("anacap_catspec",txt_vett.get("anacap_catspec").getText());
		tab.values.put("anacap_sesso",cmb_vett.get("anacap_sesso").getSelectedIndex());
		tab.values.put("anacap_pesovivo",txt_vett.get("anacap_pesovivo").getDouble());
		tab.values.put("anacap_pesomac",txt_vett.get("anacap_pesomac").getDouble());
		tab.values.put("anacap_razza",txt_vett.get("anacap_razza").getText());	
		tab.values.put("anacap_dtnasc",txt_vett.get("anacap_dtnasc").getDateDB());
		tab.values.put("anacap_dtingsta",txt_vett.get("anacap_dtingsta").getDateDB());
		tab.values.put("anacap_dtuscsta",txt_vett.get("anacap_dtuscsta").getDateDB());
		tab.values.put("anacap_dtparto",txt_vett.get("anacap_dtparto").getDateDB());
		tab.values.put("anacap_dtmorte",txt_vett.get("anacap_dtmorte").getDateDB());
		tab.values.put("anacap_dtmac",txt_vett.get("anacap_dtmac").getDateDB());
		tab.values.put("anacap_dtsez",txt_vett.get("anacap_dtsez").getDateDB());
		tab.values.put("anacap_dtfarm",txt_vett.get("anacap_dtfarm").getDateDB());
		tab.values.put("anacap_locstaz",txt_vett.get("anacap_locstaz").getText());
		tab.values.put("anacap_origine",cmb_vett.get("anacap_origine").getSelectedIndex());
		tab.values.put("anacap_moting",cmb_vett.get("anacap_moting").getSelectedIndex());
		tab.values.put("anacap_motusc",cmb_vett.get("anacap_motusc").getSelectedIndex());
		tab.values.put("anacap_posreg",txt_vett.get("anacap_posreg").getText());
		tab.values.put("anacap_albgen",chk_vett.get("anacap_albgen").isSelected());
		tab.values.put("anacap_premio",chk_vett.get("anacap_premio").isSelected());
		tab.values.put("anacap_embryo",chk_vett.get("anacap_embryo").isSelected());
		tab.values.put("anacap_abbatt",chk_vett.get("anacap_abbatt").isSelected());
		tab.values.put("anacap_morte",chk_vett.get("anacap_morte").isSelected());
		tab.values.put("anacap_macnum",txt_vett.get("anacap_macnum").getInt());
		tab.values.put("anacap_numcapi",txt_vett.get("anacap_numcapi").getInt());
		tab.values.put("anacap_numcapisez",txt_vett.get("anacap_numcapisez").getInt());
		tab.values.put("anacap_carcnum",txt_vett.get("anacap_carcnum").getInt());
		tab.values.put("anacap_carcpeso",txt_vett.get("anacap_carcpeso").getDouble());
		tab.values.put("anacap_attmac",txt_vett.get("anacap_attmac").getInt());
		tab.values.put("anacap_attann",txt_vett.get("anacap_attann").getText());
		tab.values.put("anacap_streg",chk_vett.get("anacap_streg").isSelected());
		tab.values.put("anacap_numrifcert",txt_vett.get("anacap_numrifcert").getText());
		tab.values.put("anacap_catmac",cmb_vett.get("anacap_catmac").getSelectedIndex());
		tab.values.put("anacap_clsmac",cmb_vett.get("anacap_clsmac").getSelectedIndex());
		tab.values.put("anacap_stating",cmb_vett.get("anacap_stating").getSelectedIndex());
		tab.values.put("anacap_macell",txt_vett.get("anacap_macell").getInt());
		tab.values.put("anacap_matmac",txt_vett.get("anacap_matmac").getText());
		tab.values.put("anacap_matsez",txt_vett.get("anacap_matsez").getText());
		tab.values.put("anacap_matlav",txt_vett.get("anacap_matlav").getText());
		tab.values.put("anacap_matmac",txt_vett.get("anacap_matmac").getText());
		tab.values.put("anacap_lotmac",txt_vett.get("anacap_lotmac").getText());
		tab.values.put("anacap_lotsez",txt_vett.get("anacap_lotsez").getText());
		tab.values.put("anacap_lotlav",txt_vett.get("anacap_lotlav").getText());
		tab.values.put("anacap_clivivo",txt_vett.get("anacap_clivivo").getInt());
		
		tab.values.put("anacap_updtmac",txt_vett.get("anacap_updtmac").getDateDB());
		tab.values.put("anacap_updtiscriz",txt_vett.get("anacap_updtiscriz").getDateDB());
		tab.values.put("anacap_updtingsta",txt_vett.get("anacap_updtingsta").getDateDB());
		tab.values.put("anacap_updtuscsta",txt_vett.get("anacap_updtuscsta").getDateDB());
		tab.values.put("anacap_updtmorte",txt_vett.get("anacap_updtmorte").getDateDB());
		tab.values.put("anacap_updtagea",txt_vett.get("anacap_updtagea").getDateDB());
		tab.values.put("anacap_costoacq",txt_vett.get("anacap_costoacq").getDouble());
		tab.values.put("anacap_costovari",txt_vett.get("anacap_costovari").getDouble());
		tab.values.put("anacap_note",txa_vett.get("anacap_note").getText());

		// The where map holds the four-part key; aggiorna_daticapo later receives it to identify
		// this animal.
		tab.where.put("anacap_specie",cmb_vett.get("anacap_specie").getSelectedItem().toString());
		tab.where.put("anacap_codcapo",txt_vett.get("anacap_codcapo").getText());
		tab.where.put("anacap_anno",txt_vett.get("anacap_anno").getText());
		tab.where.put("anacap_numint",txt_vett.get("anacap_numint").getInt());
		
		// Everything below runs only when the write succeeds. Failures there show an error but do
		// not change the returned value.
		ret = tab.insert(Globs.DB_ALL);
		if (ret) {
			java.sql.ResultSet macspecie = Macspecie.findrecord(conn, cmb_vett.get("anacap_specie").getSelectedItem().toString());
			
			//controllo la tabella dei protocolli numerazione interna...
			if (macspecie != null) 
			{
				String codeprot_numint = "";
				try {
					codeprot_numint = macspecie.getString("macspecie_protint");
					macspecie.close();
				} catch (SQLException e) {
					Globs.gest_errore(context, e, true, false);
				}
				// The internal-number protocol is advanced with the company management year, not
				// with the year typed in the record.
				if(!Tabprot.setLastProt(context, conn, codeprot_numint, Globs.AZIENDA.getString("azienda_annogest"), txt_vett.get("anacap_numint").getInt())) {
					Globs.mexbox(context, "Errore", "Errore aggiornamento protocollo di numerazione interna!", JOptionPane.ERROR_MESSAGE);
				}
			}
			GlobsMac.aggiorna_daticapo(conn, context, gl.applic, tab.where, true);
			
    		// With a mother code and a birth date, the mother's last-calving date is moved to this
    		// birth date, but only when it was earlier. Example: a stored 2021-03-01 becomes
    		// 2022-04-10 when this calf was born then, while a later stored date is kept. Her
    		// birth records and derived data are then rebuilt.
    		if (!tab.values.getString("anacap_auricmadre").isEmpty() && !Globs.checkNullEmptyDate(tab.values.getString("anacap_dtnasc"))) 
    		{
    				// apici raddoppiati per non spezzare la stringa SQL
    				String query = "UPDATE anacap"
    					+" SET anacap_dtparto = '"+tab.values.getDateDB("anacap_dtnasc")+"'"
    					+" WHERE anacap_specie = '"+tab.values.getString("anacap_specie").replace("'", "''")+"'"
    					+" AND anacap_codcapo = '"+tab.values.getString("anacap_auricmadre").replace("'", "''")+"'"
    					+" AND anacap_dtparto < '"+tab.values.getDateDB("anacap_dtnasc")+"'";
			
    				ret2 = tab.insupddelQuery(query);
    				if (!ret2) 
    				{
    					Globs.mexbox(context, "Errore", "Errore aggiornamento data parto nell'anagrafica della madre!", JOptionPane.ERROR_MESSAGE);		
    				}
    				MyHashMap datimadre = new MyHashMap();
    				datimadre.put("anacap_specie", tab.values.getString("anacap_specie"));
    				datimadre.put("anacap_codcapo", tab.values.getString("anacap_auricmadre"));
    				datimadre.put("anacap_dtparto", tab.values.getString("anacap_dtnasc"));
    				GlobsMac.aggiorna_macparti(conn, context, gl.applic, datimadre, true, false);
    				GlobsMac.aggiorna_daticapo(conn, context, gl.applic, datimadre, true);
			}

			// This animal's own birth records are refreshed from the values just written.
			GlobsMac.aggiorna_macparti(conn, context, gl.applic, tab.values, true, false);
			// A location change is added to the history only when it differs, ignoring case, from
			// the selected row's location. New and duplicated records compare against an empty
			// value, so any location they have is recorded.
			if (!tab.values.getString("anacap_locstaz").isEmpty()) {
				String old_locstaz = Globs.DEF_STRING;
				if (!baseform.getToolBar().check_nuovo && !baseform.getToolBar().check_duplica) {
					MyHashMap row = gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
					if (row != null && !row.getString("anacap_locstaz").isEmpty())
						old_locstaz = row.getString("anacap_locstaz");
				}
				if (!tab.values.getString("anacap_locstaz").equalsIgnoreCase(old_locstaz)) {
					MyHashMap datistor = new MyHashMap();
					datistor.put("macstorcapi_locstaz", tab.values.getString("anacap_locstaz"));
					GlobsMac.aggiorna_storcapi(conn, context, gl.applic, tab.values, datistor, true);
				}
			}
		}
		
		// The result reflects only the main write.
		return ret;
	}

	/**
	 * Handles this screen's toolbar events. It recognises the custom new and duplicate buttons,
	 * the check-new, delete and external-program buttons, printing and list search. Any other
	 * button, including save, goes to the toolbar's generic esegui.
	 */
	private class TBListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Event Click su Nuovo/Duplica
			if (e.getSource() == baseform.getToolBar().btntb_nuovo_pers || e.getSource() == baseform.getToolBar().btntb_duplica_pers) {

				// Se la specie non e' modificabile porto il focus sul codice capo
				if (!cmb_vett.get("anacap_specie").isEnabled()) {
					baseform.setFocus((Component) txt_vett.get("anacap_codcapo"));
				}

				// In duplicate mode the copied species and year are kept. Otherwise the species
				// comes from the fixed value set by right-click, then from the predefined Macdef
				// row, and the year is set to the management year. Both modes end by proposing a
				// new internal number.
				if (baseform.getOpenMode() != Globs.MODE_DUP) {
					String macdef_defspecie = Globs.DEF_STRING;

					// Imposto la specie di default da click destro
					macdef_defspecie = Gest_Lancio.getTmpFixValue(gl.fixdata, "anacap_specie", Gest_Lancio.PAR_VALUE);

					// Se non c'e' valore da click destro
					if (Globs.checkNullEmpty(macdef_defspecie)) {
						ResultSet macdef = Macdef.findpredef(conn);
						if (macdef != null) {
							try {
								// Acquisisco i dati di default
								macdef_defspecie = macdef.getString("macdef_defspecie");
								// Chiudo il recordset
								macdef.close();

								// Setto il focus sul codice capo
								baseform.setFocus((Component) txt_vett.get("anacap_codcapo"));

							} catch (SQLException err) {
								// #sql-error
								Globs.gest_errore(context, err, true, false);
							}
						}
					}

					// setto / rinfresco il valore sul combo
					if (!macdef_defspecie.isEmpty())
						cmb_vett.get("anacap_specie").setSelectedItem(macdef_defspecie);

					// Imposto l'anno di gestione
					txt_vett.get("anacap_anno").setText(Globs.AZIENDA.getString("azienda_annogest"));

				}

				// Aggiorno il progressivo capo
				aggiorna_numint();
			}
			// Event Click su verifica per la duplicazione del nuovo record
			else if (e.getSource() == baseform.getToolBar().btntb_checknew_pers) {
				// Duplicates skip the default filling so the copied values survive.
				if (baseform.getToolBar().check_duplica) {
					// ESCE E NON FA IL CONTROLLO SE FA DUPLICA
				} else {

					// Setto il numero capi a 1 se bovini
					if (cmb_vett.get("anacap_specie").getSelectedItem().toString().equalsIgnoreCase(GlobsMac.SPEC_BOV))
						txt_vett.get("anacap_numcapi").setText("1");

					// Slaughterhouse and slaughterer defaults come from the predefined Macdef row
					// and overwrite whatever the fields held.
					ResultSet macdef = Macdef.findpredef(conn);
					if (macdef != null) {
						try {

							// Acquisisco i dati di default
							txt_vett.get("anacap_matmac").setText(macdef.getString("macdef_defmatmac"));
							txt_vett.get("anacap_matsez").setText(macdef.getString("macdef_defmatsez"));
							txt_vett.get("anacap_matlav").setText(macdef.getString("macdef_defmatlav"));
							txt_vett.get("anacap_macell").setText(macdef.getString("macdef_defmacell"));

							// Chiudo il recordset
							macdef.close();

						} catch (SQLException err) {
							// #sql-error
							Globs.gest_errore(context, err, true, false);
						}
					}

					ResultSet macspecie = Macspecie.findrecord(conn, cmb_vett.get("anacap_specie").getSelectedItem().toString());

					if (macspecie != null) {
						try {

							// Salvo l'elenco degli action listener esistenti
							ActionListener[] vettact = cmb_vett.get("anacap_sesso").getActionListeners();

							// Cancello Tutti gli actionlistener
							for(int x=0;x<vettact.length;x++) {
								cmb_vett.get("anacap_sesso").removeActionListener(vettact[x]);
							}
							// Acquisisco i dati di default
							cmb_vett.get("anacap_sesso").setSelectedIndex(macspecie.getInt("macspecie_defsesso"));
							// Reinserisco gli actionlistener dopo aver settato tutti i campi del sesso
							for(int x=0;x<vettact.length;x++) {
								cmb_vett.get("anacap_sesso").addActionListener(vettact[x]);
							}
							macspecie.close();
							
							// Returns once the species row has been applied; an SQL error falls
							// through to the end without further action.
							return;

						} catch (SQLException err) {
							// #sql-error
							Globs.gest_errore(context, err, true, false);
						}
					}

				}
			}
			// Elimina tutti i dati capo delle tabelle collegate
			else if (e.getSource() == baseform.getToolBar().btntb_delete_pers) {
				// Deleting an animal first removes its batch-detail rows in maccapidett, using the
				// four key parts of the selected list row.
				DatabaseActions tab = new DatabaseActions(context, conn, "maccapidett", progname);
				tab.where.put("maccapidett_specie", gest_table.getSelected().getString("anacap_specie"));
				tab.where.put("maccapidett_codcapo", gest_table.getSelected().getString("anacap_codcapo"));
				tab.where.put("maccapidett_anno", gest_table.getSelected().getString("anacap_anno"));
				tab.where.put("maccapidett_numint", gest_table.getSelected().getInt("anacap_numint"));
				tab.delete();

			}
			// Richiamo al programma associato ad ogni comp focus
			else if (e.getSource() == baseform.getToolBar().btntb_progext) {

				// Opens the maintenance program matching the focused field in a dialog. Table
				// programs receive the current code as temporary keys, joined with a tilde where
				// the species is needed too. Focus then returns to the field the user started
				// from.
				if (getCompFocus() == txt_vett.get("anacap_allevnasc")) {

					MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_allevingr")) {

					MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_propr")) {

					MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_rifsogg")) {

					MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_fiera")) {

					MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_locstaz")) {

					String paramexec = "";
					paramexec += Gest_Lancio.PAR_TMPKEYS + "=";
					paramexec += "maclocstaz_code" + "=";
					paramexec += txt_vett.get("anacap_locstaz").getText();

					MyClassLoader.execPrg(context, "mac0700", paramexec, Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_catspec")) {

					// Richiedo il programma del campo
					String paramexec = "";
					paramexec += Gest_Lancio.PAR_TMPKEYS + "=";
					paramexec += "maccatspe_codespecie" + "=";
					paramexec += cmb_vett.get("anacap_specie").getSelectedItem();
					paramexec += "~";
					paramexec += "maccatspe_codecatspe" + "=";
					paramexec += txt_vett.get("anacap_catspec").getText();

					MyClassLoader.execPrg(context, "mac0800", paramexec, Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_razza")) {

					String paramexec = "";
					paramexec += Gest_Lancio.PAR_TMPKEYS + "=";
					paramexec += "macrazze_codespecie" + "=";
					paramexec += cmb_vett.get("anacap_specie").getSelectedItem();
					paramexec += "~";
					paramexec += "macrazze_coderazza" + "=";
					paramexec += txt_vett.get("anacap_razza").getText();

					MyClassLoader.execPrg(context, "mac0600", paramexec, Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_dtparto")) {

					// The births program gets fixed keys, the full four-part key of this animal,
					// so it only shows its births.
					Object paramvalue = "";
					String paramexec = "";
					paramexec += Gest_Lancio.PAR_FIXKEYS + "=";

					paramexec += "macparti_specie" + "=";
					paramvalue = cmb_vett.get("anacap_specie").getSelectedItem();
					paramexec += paramvalue + "~";

					paramexec += "macparti_codcapo" + "=";
					paramvalue = txt_vett.get("anacap_codcapo").getText();
					paramexec += paramvalue + "~";

					paramexec += "macparti_anno" + "=";
					paramvalue = txt_vett.get("anacap_anno").getText();
					paramexec += paramvalue + "~";

					paramexec += "macparti_numint" + "=";
					paramvalue = txt_vett.get("anacap_numint").getInt();
					paramexec += paramvalue;

					MyClassLoader.execPrg(context, "mac0500", paramexec, Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_macell")) {

					MyClassLoader.execPrg(context, "ges0300", "", Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_matmac")) {

					String paramexec = "";
					paramexec += Gest_Lancio.PAR_TMPKEYS + "=";
					paramexec += "tabmat_code" + "=";
					paramexec += txt_vett.get("anacap_matmac").getText();

					MyClassLoader.execPrg(context, "mac0200", paramexec, Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_matsez")) {

					String paramexec = "";
					paramexec += Gest_Lancio.PAR_TMPKEYS + "=";
					paramexec += "tabmat_code" + "=";
					paramexec += txt_vett.get("anacap_matsez").getText();

					MyClassLoader.execPrg(context, "mac0200", paramexec, Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_matlav")) {

					String paramexec = "";
					paramexec += Gest_Lancio.PAR_TMPKEYS + "=";
					paramexec += "tabmat_code" + "=";
					paramexec += txt_vett.get("anacap_matlav").getText();

					MyClassLoader.execPrg(context, "mac0200", paramexec, Gest_Lancio.VISMODE_DLG);

				} else if (getCompFocus() == txt_vett.get("anacap_clivivo")) {

					MyClassLoader.execPrg(context, "ges0200", "", Gest_Lancio.VISMODE_DLG);

				}

				// Lo riporto al comp focus da dove ero partito
				getCompFocus().requestFocusInWindow();
			}
			// STAMPE
			else if (e.getSource() == baseform.getToolBar().btntb_print) {
				// Printing opens mac1400 in view mode, or in other modes only while the birth-farm
				// field has focus.
				if (baseform.getOpenMode() == Globs.MODE_VIS) {
					MyClassLoader.execPrg(context, "mac1400", "", Gest_Lancio.VISMODE_DLG);
				} else if (getCompFocus() == txt_vett.get("anacap_allevnasc")) {
					MyClassLoader.execPrg(context, "mac1400", "", Gest_Lancio.VISMODE_DLG);
				}
			}
			// APERTURA LISTA PER RICERCA
			else if (e.getSource() == baseform.getToolBar().btntb_findlist) {

				// The chosen record replaces the list filter outright, so earlier narrowing is
				// dropped. Text keys go through sqlString. The internal number is trimmed, parsed
				// and written unquoted, so a non-numeric value throws instead of reaching SQL.
				HashMap<String, String> valoresel = Anacap.lista(conn, gl.applic, "Lista Capi", null);

				if (valoresel.size() != 0) {

					gest_table.DB_FILTRO = " @AND " + "anacap_specie" + " = '" + sqlString(valoresel.get("anacap_specie")) + "'"
							+ " @AND " + "anacap_codcapo" + " = '" + sqlString(valoresel.get("anacap_codcapo")) + "'"
							+ " @AND " + "anacap_anno" + " = '" + sqlString(valoresel.get("anacap_anno")) + "'"
							+ " @AND " + "anacap_numint" + " = " + Integer.parseInt(valoresel.get("anacap_numint").trim());

					// aggiorno la tabella con i valori di filtro
					gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
				}
			}
			// Click su altri btn
			else {

				// Inizializzo le chiavi
				ArrayList<String> val_keys = null;

				// Se devo salvare controllo se sono gia presenti
				if (e.getSource() == baseform.getToolBar().btntb_salva) {

					// Inizializzo il vettore chiavi
					val_keys = new ArrayList<String>();

					// On save an empty internal number is sent as "0", so the key list always has
					// four entries.
					String key_numint = "0";
					if (!txt_vett.get("anacap_numint").getText().isEmpty()) key_numint = txt_vett.get("anacap_numint").getText();

					val_keys.add(cmb_vett.get("anacap_specie").getSelectedItem().toString());
					val_keys.add(txt_vett.get("anacap_codcapo").getText());
					val_keys.add(txt_vett.get("anacap_anno").getText());
					val_keys.add(key_numint);
				}
				// Richiama la funzione generica di esecuzione di ogni btn di tool.
				baseform.getToolBar().esegui(mac0100.this, conn, (MyButton) e.getSource(), gest_table, val_keys);
			}
		}

	}

	/**
	 * Doubles single quotes so the value stays one SQL string literal. A null stays null, and when
	 * concatenated into the filter it turns into the text null.
	 */
	private static String sqlString(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Attaches the field, button, combo and key handlers. It must run after initialize, since
	 * every lookup here reads the widget maps and baseform by name; a missing key would leave the
	 * lookup null.
	 */
	public void settaeventi()
	{
		baseform.setDatiFocus(focusListener);
		// The batch-detail dialog needs a declared head count. It receives the key, the loading
		// form with its date, the head count and the owner, all taken from the form as it is now,
		// including edits not yet saved.
		btn_vett.get("btn_anacapdett").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (txt_vett.get("anacap_numcapi").getInt().equals(Globs.DEF_INT)) {
				Globs.mexbox(context, "Attenzione", "Dichiarare il numero dei capi prima di aggiungere i capi alla partita!", JOptionPane.WARNING_MESSAGE);
				return;
			}
			MyHashMap params = new MyHashMap();
			params.put("anacap_specie", cmb_vett.get("anacap_specie").getSelectedItem().toString());
			params.put("anacap_codcapo", txt_vett.get("anacap_codcapo").getText());
			params.put("anacap_anno", txt_vett.get("anacap_anno").getText());
			params.put("anacap_numint", txt_vett.get("anacap_numint").getInt());
			params.put("anacap_mod4car", txt_vett.get("anacap_mod4car").getText());
			params.put("anacap_dtmod4car", txt_vett.get("anacap_dtmod4car").getText());
			params.put("anacap_numcapi", txt_vett.get("anacap_numcapi").getInt());
			params.put("anacap_propr", txt_vett.get("anacap_propr").getInt());
			Popup_Capidett.showDialog(conn, gl, null, Popup_Capidett.TYPE_MOD, params);
		}
		});
		
		
		// Pattern shared by the five party buttons. Focus moves to the field first, and a supplier
		// list with seven fixed columns ordered by code is shown. A chosen code is written to the
		// field, and settaText is called for that field alone so its four labels refresh.
		btn_vett.get("anacap_allevnasc").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_allevnasc").requestFocusInWindow();
			ListParams lp = new ListParams("clifor");
			lp.LARGCOLS = new Integer[]{60,400,120,180,120,100,140 };
			lp.NAME_COLS = new String[]{"Codice", "Ragione Sociale", "Codice Aziendale", "Indirizzo", "Città", "Partita IVA", "Codice Fiscale"};
			lp.DB_COLS = new String[]{"clifor_code", "clifor_ragsoc","clifor_macazi","clifor_ragind","clifor_ragcom","clifor_ragpiva","clifor_ragcf"};
			lp.ORDERBY = " ORDER BY clifor_code";
			HashMap<String, String> valoresel = Clifor.lista(conn, gl.applic, "Lista allevamenti di nascita", Clifor.TYPE_FOR, lp );
			if (valoresel.size()!=0){
				txt_vett.get("anacap_allevnasc").setMyText(valoresel.get("clifor_code"));
				settaText((Component) txt_vett.get("anacap_allevnasc"));
			}
		}
		});
		
		
		
		btn_vett.get("anacap_allevingr").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_allevingr").requestFocusInWindow();
			ListParams lp = new ListParams("clifor");
			lp.LARGCOLS = new Integer[]{60,400,120,180,120,100,140 };
			lp.NAME_COLS = new String[]{"Codice", "Ragione Sociale", "Codice Aziendale", "Indirizzo", "Città", "Partita IVA", "Codice Fiscale"};
			lp.DB_COLS = new String[]{"clifor_code", "clifor_ragsoc","clifor_macazi","clifor_ragind","clifor_ragcom","clifor_ragpiva","clifor_ragcf"};
			lp.ORDERBY = " ORDER BY clifor_code";
			HashMap<String, String> valoresel = Clifor.lista(conn, gl.applic, "Lista allevamenti di ingrasso", Clifor.TYPE_FOR, lp );
			if (valoresel.size()!=0){
				txt_vett.get("anacap_allevingr").setMyText(valoresel.get("clifor_code"));
				settaText((Component) txt_vett.get("anacap_allevingr"));
			}
		}
		});
		
		
		
		btn_vett.get("anacap_propr").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_propr").requestFocusInWindow();
			ListParams lp = new ListParams("clifor");
			lp.LARGCOLS = new Integer[]{60,400,120,180,120,100,140 };
			lp.NAME_COLS = new String[]{"Codice", "Ragione Sociale", "Codice Aziendale", "Indirizzo", "Città", "Partita IVA", "Codice Fiscale"};
			lp.DB_COLS = new String[]{"clifor_code", "clifor_ragsoc","clifor_macazi","clifor_ragind","clifor_ragcom","clifor_ragpiva","clifor_ragcf"};
			lp.ORDERBY = " ORDER BY clifor_code";
			HashMap<String, String> valoresel = Clifor.lista(conn, gl.applic, "Lista proprietari", Clifor.TYPE_FOR, lp );
			if (valoresel.size()!=0){
				txt_vett.get("anacap_propr").setMyText(valoresel.get("clifor_code"));
				settaText((Component) txt_vett.get("anacap_propr"));
			}
		}
		});
		
		
		
		btn_vett.get("anacap_rifsogg").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_rifsogg").requestFocusInWindow();
			ListParams lp = new ListParams("clifor");
			lp.LARGCOLS = new Integer[]{60,400,120,180,120,100,140 };
			lp.NAME_COLS = new String[]{"Codice", "Ragione Sociale", "Codice Aziendale", "Indirizzo", "Città", "Partita IVA", "Codice Fiscale"};
			lp.DB_COLS = new String[]{"clifor_code", "clifor_ragsoc","clifor_macazi","clifor_ragind","clifor_ragcom","clifor_ragpiva","clifor_ragcf"};
			lp.ORDERBY = " ORDER BY clifor_code";
			HashMap<String, String> valoresel = Clifor.lista(conn, gl.applic, "Lista Soggetti Riferimento", Clifor.TYPE_FOR, lp );
			if (valoresel.size()!=0){
				txt_vett.get("anacap_rifsogg").setMyText(valoresel.get("clifor_code"));
				settaText((Component) txt_vett.get("anacap_rifsogg"));
			}
		}
		});
		
		
		
		btn_vett.get("anacap_fiera").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_fiera").requestFocusInWindow();
			ListParams lp = new ListParams("clifor");
			lp.LARGCOLS = new Integer[]{60,400,120,180,120,100,140 };
			lp.NAME_COLS = new String[]{"Codice", "Ragione Sociale", "Codice Aziendale", "Indirizzo", "Città", "Partita IVA", "Codice Fiscale"};
			lp.DB_COLS = new String[]{"clifor_code", "clifor_ragsoc","clifor_macazi","clifor_ragind","clifor_ragcom","clifor_ragpiva","clifor_ragcf"};
			lp.ORDERBY = " ORDER BY clifor_code";
			HashMap<String, String> valoresel = Clifor.lista(conn, gl.applic, "Lista Fiere o Mercati", Clifor.TYPE_FOR, lp );
			if (valoresel.size()!=0){
				txt_vett.get("anacap_fiera").setMyText(valoresel.get("clifor_code"));
				settaText((Component) txt_vett.get("anacap_fiera"));
			}
		}
		});
		
		
		
		
		// The location, category and breed lists write the code and its description directly,
		// skipping settaText; a selection with an empty code changes nothing.
		btn_vett.get("anacap_locstaz").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_locstaz").requestFocusInWindow();
			HashMap<String, String> valoresel = Maclocstaz.lista(conn, gl.applic, null, null);
			if (valoresel.size()!=0){
				if (!valoresel.get("maclocstaz_code").isEmpty()){
					txt_vett.get("anacap_locstaz").setText(valoresel.get("maclocstaz_code"));
					lbl_locstaz_des.setText(valoresel.get("maclocstaz_descript"));
				}
			}
		}
		});
		
		
		
		
		// Lists the stall-location history of the current animal, joining maclocstaz to show
		// location descriptions next to the change dates.
		btn_vett.get("anacap_locstaz_stor").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_locstaz").requestFocusInWindow();
			ListParams lp = new ListParams("macstorcapi");
			lp.LARGCOLS = new Integer[]{70,160,160,250};
			lp.NAME_COLS = new String[]{"Specie", "Codice Capo", "Data ingresso", "Localita stazionamento"};
			lp.DB_COLS = new String[]{"macstorcapi_specie", "macstorcapi_codcapo","macstorcapi_dtmodif","maclocstaz_descript"};
			lp.JOIN = " LEFT JOIN maclocstaz ON macstorcapi_locstaz = maclocstaz_code";
			HashMap<String, String> valoresel = Macstorcapi.lista(conn, gl.applic, null,  
					cmb_vett.get("anacap_specie").getSelectedItem().toString(),
					txt_vett.get("anacap_codcapo").getText(),
					txt_vett.get("anacap_anno").getText(),
					txt_vett.get("anacap_numint").getInt(),
					lp);
			if (valoresel.size()!=0){
				if (!valoresel.get("macstorcapi_codcapo").isEmpty()){
				}
			}
		}
		});
		
		
		
		
		btn_vett.get("anacap_catspec").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_catspec").requestFocusInWindow();
			HashMap<String, String> valoresel = Maccatspe.lista(conn, gl.applic, null, 
					cmb_vett.get("anacap_specie").getSelectedItem().toString(), null);
			if (valoresel.size()!=0){
				if (!valoresel.get("maccatspe_codecatspe").isEmpty()){
					txt_vett.get("anacap_catspec").setText(valoresel.get("maccatspe_codecatspe"));
					lbl_catspec_des.setText(valoresel.get("maccatspe_descript"));
				}
			}
		}
		});
		
		
		
		
		btn_vett.get("anacap_razza").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_razza").requestFocusInWindow();
			HashMap<String, String> valoresel = Macrazze.lista(conn, gl.applic, null, 
					cmb_vett.get("anacap_specie").getSelectedItem().toString(), null);
			if (valoresel.size()!=0){
				if (!valoresel.get("macrazze_coderazza").isEmpty()){
					txt_vett.get("anacap_razza").setText(valoresel.get("macrazze_coderazza"));
					lbl_razza_des.setText(valoresel.get("macrazze_descript"));
				}
			}
		}
		});
		
		
		
		
		// In modify mode only, changing the sex offers to recompute the feeding cost. The
		// recomputation runs on a copy of the selected row with the new sex index and then
		// refreshes every display. The check-new handler detaches this listener so defaults do not
		// trigger it.
		cmb_vett.get("anacap_sesso").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (baseform.getOpenMode() != Globs.MODE_MOD)		//>> solo in modo modifica
				return;
			cmb_vett.get("anacap_sesso").hidePopup();
			Object[] opt = {"    Si    ", "    No    "};
			int retmsg = Globs.optbox(context, "Attenzione",  
				"Si desidera aggiornare il costo di alimentazione giornaliera dalla tabella specie animali?",  
				JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
			if (retmsg != 0)
				return;
			// The feeding cost depends on the sex, so the costs are computed again with the new one.
			MyHashMap row = Globs.copy_hashmap(gest_table.getSelected());
			row.put("anacap_sesso", cmb_vett.get("anacap_sesso").getSelectedIndex());
			vettcosti = GlobsMac.calcola_costicapo(conn, context, gl.applic, row);
			settaText(null);
		}
		});
		
		
		
		
		// Choosing a birth from the list opens the births program fixed on that birth's full key,
		// including date and progressive number.
		btn_vett.get("anacap_dtparto").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_dtparto").requestFocusInWindow();
			HashMap<String, String> valoresel = Macparti.lista(conn, gl.applic, null, 
					cmb_vett.get("anacap_specie").getSelectedItem().toString(),
					txt_vett.get("anacap_codcapo").getText(),
					txt_vett.get("anacap_anno").getText(),
					txt_vett.get("anacap_numint").getInt(),
					null);
			if (valoresel.size()!=0){
				if (!valoresel.get("macparti_codcapo").isEmpty()){
					String PAR_FIXKEYS =  "macparti_specie"+"="+valoresel.get("macparti_specie")+"~"+
					"macparti_codcapo"+"="+valoresel.get("macparti_codcapo")+"~"+
					"macparti_anno"+"="+valoresel.get("macparti_anno")+"~"+
					"macparti_numint"+"="+valoresel.get("macparti_numint")+"~"+
					"macparti_dtparto"+"="+valoresel.get("macparti_dtparto")+"~"+
					"macparti_numprogr"+"="+valoresel.get("macparti_numprogr");
					MyClassLoader.execPrg(context, "mac0500", Gest_Lancio.PAR_FIXKEYS + "=" + PAR_FIXKEYS, Gest_Lancio.VISMODE_DLG);
				}
			}
		}
		});
		
		
		
		
		// Shows the drug-treatment movements of the current animal; the selection is not used.
		btn_vett.get("anacap_dtfarm").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_dtfarm").requestFocusInWindow();
			Macfarmmov.lista(conn, gl.applic, null, 
					cmb_vett.get("anacap_specie").getSelectedItem().toString(),
					txt_vett.get("anacap_codcapo").getText(),
					txt_vett.get("anacap_anno").getText(),
					txt_vett.get("anacap_numint").getInt(),
					null);
		}
		});
		
		
		
		// The slaughterer and customer lists fill code and name straight from the chosen row, the
		// slaughterer from suppliers and the customer from customers.
		btn_vett.get("anacap_macell").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_macell").requestFocusInWindow();
			HashMap<String, String> valoresel = Clifor.lista(conn, gl.applic, "Lista macellatori", Clifor.TYPE_FOR, null );
			if (valoresel.size()!=0){
				txt_vett.get("anacap_macell").setText(valoresel.get("clifor_code"));
				lbl_macell_des.setText(valoresel.get("clifor_ragsoc"));
			}
		}
		});
		
		
		
		// The three slaughterhouse buttons share the tabmat list and differ only in the field and
		// label they fill.
		btn_vett.get("anacap_matmac").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_matmac").requestFocusInWindow();
			HashMap<String, String> valoresel = Tabmat.lista(conn, gl.applic, "Lista mattatoi", null );
			if (valoresel.size()!=0){
				if (!valoresel.get("tabmat_code").isEmpty()){
					txt_vett.get("anacap_matmac").setText(valoresel.get("tabmat_code"));
					lbl_matmac_des.setText(valoresel.get("tabmat_ragsoc"));
				}
			}
		}
		});
		
		
		btn_vett.get("anacap_matsez").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_matsez").requestFocusInWindow();
			HashMap<String, String> valoresel = Tabmat.lista(conn, gl.applic, "Lista mattatoi", null );
			if (valoresel.size()!=0){
				if (!valoresel.get("tabmat_code").isEmpty()){
					txt_vett.get("anacap_matsez").setText(valoresel.get("tabmat_code"));
					lbl_matsez_des.setText(valoresel.get("tabmat_ragsoc"));
				}
			}
		}
		});
		
		
		
		btn_vett.get("anacap_matlav").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_matlav").requestFocusInWindow();
			HashMap<String, String> valoresel = Tabmat.lista(conn, gl.applic, "Lista mattatoi", null );
			if (valoresel.size()!=0){
				if (!valoresel.get("tabmat_code").isEmpty()){
					txt_vett.get("anacap_matlav").setText(valoresel.get("tabmat_code"));
					lbl_matlav_des.setText(valoresel.get("tabmat_ragsoc"));
				}
			}
		}
		});
		
		
		
		btn_vett.get("anacap_clivivo").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			txt_vett.get("anacap_clivivo").requestFocusInWindow();
			HashMap<String, String> valoresel = Clifor.lista(conn, gl.applic, "Lista Clienti", Clifor.TYPE_CLI, null );
			if (valoresel.size()!=0){
				txt_vett.get("anacap_clivivo").setText(valoresel.get("clifor_code"));
				lbl_clivivo_des.setText(valoresel.get("clifor_ragsoc"));
			}
		}
		});
		
		
		
		
		// Changing species while creating or duplicating proposes a new internal number, because
		// each species may use its own protocol.
		cmb_vett.get("anacap_specie").addActionListener(new ActionListener() {	//>> scatta al cambiare del valore del combo
		public void actionPerformed(ActionEvent evt) {
			if ((baseform.getOpenMode() == Globs.MODE_NEW) || (baseform.getOpenMode() == Globs.MODE_DUP)) {
				aggiorna_numint();
			} 
		}
		});
		
		// Enter walks the key fields in order: species, then animal code, then year. The year
		// field goes on to the internal number, or straight to checkChiavi when that field is
		// disabled by the protocol; Enter on the number runs checkChiavi.
		cmb_vett.get("anacap_specie").addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				txt_vett.get("anacap_codcapo").requestFocusInWindow();
			}
		}
		public void keyTyped(KeyEvent e) {}
		public void keyReleased(KeyEvent e) {}
		});
		
		txt_vett.get("anacap_codcapo").addFocusListener(focusListener);

		txt_vett.get("anacap_codcapo").addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				txt_vett.get("anacap_anno").requestFocusInWindow();
			}
		}
		public void keyTyped(KeyEvent e) {}
		public void keyReleased(KeyEvent e) {}
		});
		
		txt_vett.get("anacap_anno").addFocusListener(focusListener);
		
		txt_vett.get("anacap_anno").addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				if (txt_vett.get("anacap_numint").isEnabled()) {
				  txt_vett.get("anacap_numint").requestFocusInWindow();
				} else {
				  checkChiavi();
				}
			}
		}
		public void keyTyped(KeyEvent e) {}
		public void keyReleased(KeyEvent e) {}
		});
		
		txt_vett.get("anacap_numint").addFocusListener(focusListener);

		txt_vett.get("anacap_numint").addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				checkChiavi();
			}
		}
		public void keyTyped(KeyEvent e) {}
		public void keyReleased(KeyEvent e) {}
		});

		// Each call pairs a coded field with its list button and the external-program toolbar
		// button, for the fields that TBListener's external-program branch knows how to open.
		Globs.gest_event(txt_vett.get("anacap_allevnasc"), btn_vett.get("anacap_allevnasc"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_allevingr"), btn_vett.get("anacap_allevingr"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_propr"), btn_vett.get("anacap_propr"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_rifsogg"), btn_vett.get("anacap_rifsogg"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_fiera"), btn_vett.get("anacap_fiera"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_locstaz"), btn_vett.get("anacap_locstaz"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_catspec"), btn_vett.get("anacap_catspec"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_razza"), btn_vett.get("anacap_razza"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_dtparto"), btn_vett.get("anacap_dtparto"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_macell"), btn_vett.get("anacap_macell"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_matmac"), btn_vett.get("anacap_matmac"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_matsez"), btn_vett.get("anacap_matsez"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_matlav"), btn_vett.get("anacap_matlav"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_clivivo"), btn_vett.get("anacap_clivivo"), baseform.getToolBar().btntb_progext);
	}

	@Override
	public void initialize() {
		// List columns map one to one to DB_COLS. The proprietor name comes from clifor joined
		// under alias propr, restricted to suppliers, and is the only column marked non-orderable.
		ListParams lp = new ListParams(tablename);
		lp.PRG_NAME = progname;
		lp.LARGCOLS = new Integer[] {60,150,40,60,200,70};
		lp.NAME_COLS = new String[] {"Specie","Codice Capo","Anno","Numero Interno","Proprietario","Data Macellazione"};
		lp.DB_COLS = new String[] {"anacap_specie","anacap_codcapo","anacap_anno","anacap_numint","clifor_ragsoc","anacap_dtmac"};
		lp.QUERY_COLS = tablename+".*, propr.clifor_ragsoc";
		lp.ORDER_COLS = new Boolean[] {true, true, true, true, false, true};
		lp.WHERE = "";
		lp.GROUPBY = "";
		lp.JOIN = " LEFT JOIN clifor AS propr ON anacap_propr = propr.clifor_code AND propr.clifor_codetype = "+Clifor.TYPE_FOR;

		// Gest_Table must exist before Gest_Form, which receives it together with this screen's
		// TBListener; both get conn as it is now.
		gest_table = new Gest_Table(context, conn, gl, lp, true);
		baseform = new Gest_Form(context, conn, new TBListener(), gest_table, gl);
		MyPanel panel_keys = baseform.panel_keys;
		MyPanel panel_corpo = baseform.panel_corpo;
		ArrayList<MyPanel> panel_tabs = baseform.panel_tabs;

		final int hgap = 3;
		final int vgap = 3;
		final int fontsize = 1;

		/**
		 * Form chiavi
		 */
		panel_keys.add(Box.createRigidArea(new Dimension(0,20)));
		// Key fields sit in two centred rows, species and animal code on top, year and internal
		// number below.
		MyPanel panel_keys1 = new MyPanel(panel_keys, new FlowLayout(FlowLayout.CENTER, 5,5), null);
		    new MyLabel(panel_keys1,fontsize, 20, "Specie Animale", SwingConstants.RIGHT, null);
		    cmb_vett.put("anacap_specie", new MyComboBox(panel_keys1, 15, null, false));
		    new MyLabel(panel_keys1,fontsize, 23, "Codice Individuale Capo", SwingConstants.RIGHT, null);
			txt_vett.put("anacap_codcapo", new MyTextField(panel_keys1, 14, ">W014", null));
		MyPanel panel_keys2 = new MyPanel(panel_keys, new FlowLayout(FlowLayout.CENTER, 5,5), null);
			new MyLabel(panel_keys2,fontsize, 37, "Numerazione Interna (anno/progressivo)", SwingConstants.RIGHT, null);
			txt_vett.put("anacap_anno",    new MyTextField(panel_keys2,  7, "Z004", null));
			new MyLabel(panel_keys2,fontsize,  3, "/", SwingConstants.CENTER, null);
			txt_vett.put("anacap_numint", new MyTextField(panel_keys2, 10, "N009", null));
		panel_keys2.add(Box.createRigidArea(new Dimension(0,60)));

		/**
		 * Tabbed pane
		 */
		baseform.tabbedpane = new MyTabbedPane(baseform.panel_dati, BorderLayout.CENTER, JTabbedPane.TOP, false, false, false);
		// The tabs are created at indexes 0 to 3, and the panel_tabs lookups below use those same
		// indexes.
		baseform.creapaneltabs(0, null, "Dati Capo");
		baseform.creapaneltabs(1, null, "Macellazione");
		baseform.creapaneltabs(2, null, "Sezionamento");
		baseform.creapaneltabs(3, null, "Invio BDN");

		/**
		 * TAB 1
		 * Tab per inserire/visualizzare i dati anagrafici e di registrazione di un singolo capo
		 */
		MyPanel panel_tab1 = new MyPanel(panel_tabs.get(0), null, null);
		panel_tab1.setLayout(new BoxLayout(panel_tab1, BoxLayout.PAGE_AXIS));
		panel_tab1.add(Box.createVerticalStrut(20));
		/**
		 * etichette numeriche auricolare e mod4
		 */
		pnl_vett.put("panel_auric", new MyPanel(panel_tab1, new FlowLayout(FlowLayout.LEFT, 5,5), "Dati Auricolare"));
		    new MyLabel(pnl_vett.get("panel_auric"),fontsize,  25, "Data Applicazione Marca", null, null);
		    txt_vett.put("anacap_dtauric", new MyTextField(pnl_vett.get("panel_auric"), 10, "date", null));
			new MyLabel(pnl_vett.get("panel_auric"),fontsize,  20, "Vecchio Auricolare", SwingConstants.RIGHT, null);
			txt_vett.put("anacap_oldauric", new MyTextField(pnl_vett.get("panel_auric"), 14, ">W014", null));
		    new MyLabel(pnl_vett.get("panel_auric"),fontsize,  20, "Auricolare Madre", SwingConstants.RIGHT, null);
			txt_vett.put("anacap_auricmadre", new MyTextField(pnl_vett.get("panel_auric"), 14, ">W014", null));
		pnl_vett.put("panel_mod4", new MyPanel(panel_tab1, new FlowLayout(FlowLayout.LEFT, 0,0), "Modelli di Carico / Scarico"));
		    MyPanel panel_mod4car = new MyPanel(pnl_vett.get("panel_mod4"), new FlowLayout(FlowLayout.LEFT, 5,5), null);
		        new MyLabel(panel_mod4car,fontsize,  25, "Modello 4 di Carico", null, null);
		        txt_vett.put("anacap_mod4car", new MyTextField(panel_mod4car, 10, "W012", null));
		        new MyLabel(panel_mod4car,fontsize,  8, "Data", SwingConstants.RIGHT, null);
		        txt_vett.put("anacap_dtmod4car", new MyTextField(panel_mod4car, 10, "date", null));
			MyPanel panel_mod4scar = new MyPanel(pnl_vett.get("panel_mod4"), new FlowLayout(FlowLayout.LEFT, 5,5), null);
		        new MyLabel(panel_mod4scar,fontsize,  20, "Modello 4 di Scarico", SwingConstants.RIGHT, null);
		        txt_vett.put("anacap_mod4scar", new MyTextField(panel_mod4scar, 10, "W012", null));
		        new MyLabel(panel_mod4scar,fontsize,  8, "Data", SwingConstants.RIGHT, null);
		        txt_vett.put("anacap_dtmod4scar", new MyTextField(panel_mod4scar, 10, "date", null));
		/**
		 * panel Provenienza e Allevamenti
		 */
		pnl_vett.put("panel_allevprop", new MyPanel(panel_tab1, null, "Provenienza e Allevamenti"));
			pnl_vett.get("panel_allevprop").setLayout(new BoxLayout(pnl_vett.get("panel_allevprop"), BoxLayout.PAGE_AXIS));
		    // allevamento di nascita
			pnl_vett.put("panel_allevnasc", new MyPanel(pnl_vett.get("panel_allevprop"), new FlowLayout(FlowLayout.LEFT, 5,0), ""));
			    new MyLabel(pnl_vett.get("panel_allevnasc"),fontsize, 25, "Allevamento di Nascita", null, null);
			    txt_vett.put("anacap_allevnasc", new MyTextField(pnl_vett.get("panel_allevnasc"), 7, "N007", null));
				btn_vett.put("anacap_allevnasc", new MyButton(pnl_vett.get("panel_allevnasc"),0,0, null, null, "Lista Allevamenti", 10));
			    // Each party block uses a four-row grid, one row for each label settaText fills.
			    MyPanel panel_dati_allevnasc = new MyPanel(pnl_vett.get("panel_allevnasc"), new GridLayout(4,1,0,0), null);
				lbl_allevnasc_cod = new MyLabel(panel_dati_allevnasc, fontsize, 35, null, null, null);
				lbl_allevnasc_des = new MyLabel(panel_dati_allevnasc, fontsize, 60, null, null, null);
				lbl_allevnasc_ind = new MyLabel(panel_dati_allevnasc, fontsize, 60, null, null, null);
				lbl_allevnasc_cit = new MyLabel(panel_dati_allevnasc, fontsize, 60, null, null, null);
			// allevamento di ingrasso
			pnl_vett.put("panel_allevingr", new MyPanel(pnl_vett.get("panel_allevprop"), new FlowLayout(FlowLayout.LEFT, 5,0), ""));
			    new MyLabel(pnl_vett.get("panel_allevingr"),fontsize, 25, "Allevamento di Ingrasso", null, null);
			    txt_vett.put("anacap_allevingr", new MyTextField(pnl_vett.get("panel_allevingr"), 7, "N007", null));
				btn_vett.put("anacap_allevingr", new MyButton(pnl_vett.get("panel_allevingr"),0,0, null, null, "Lista Allevamenti", 10));
			    MyPanel panel_dati_allevingr = new MyPanel(pnl_vett.get("panel_allevingr"), new GridLayout(4,1,0,0), null);
				lbl_allevingr_cod = new MyLabel(panel_dati_allevingr, fontsize, 35, null, null, null);
				lbl_allevingr_des = new MyLabel(panel_dati_allevingr, fontsize, 60, null, null, null);
				lbl_allevingr_ind = new MyLabel(panel_dati_allevingr, fontsize, 60, null, null, null);
				lbl_allevingr_cit = new MyLabel(panel_dati_allevingr, fontsize, 60, null, null, null);
			// ultimo proprietario
			pnl_vett.put("panel_propr", new MyPanel(pnl_vett.get("panel_allevprop"), new FlowLayout(FlowLayout.LEFT, 5,0), ""));
			new MyLabel(pnl_vett.get("panel_propr"),fontsize, 25, "Ultimo Proprietario", null, null);
			    txt_vett.put("anacap_propr", new MyTextField(pnl_vett.get("panel_propr"), 7, "N007", null));
				btn_vett.put("anacap_propr", new MyButton(pnl_vett.get("panel_propr"),0,0, null, null, "Lista Allevamenti", 10));
			    MyPanel panel_dati_propr = new MyPanel(pnl_vett.get("panel_propr"), new GridLayout(4,1,0,0), null);
				lbl_propr_cod = new MyLabel(panel_dati_propr, fontsize, 35, null, null, null);
				lbl_propr_des = new MyLabel(panel_dati_propr, fontsize, 60, null, null, null);
				lbl_propr_ind = new MyLabel(panel_dati_propr, fontsize, 60, null, null, null);
				lbl_propr_cit = new MyLabel(panel_dati_propr, fontsize, 60, null, null, null);
			// soggetto di riferimento
			pnl_vett.put("panel_rifsogg", new MyPanel(pnl_vett.get("panel_allevprop"), new FlowLayout(FlowLayout.LEFT, 5,0), ""));
			new MyLabel(pnl_vett.get("panel_rifsogg"),fontsize, 25, "Soggetto di Riferimento", null, null);
			    txt_vett.put("anacap_rifsogg", new MyTextField(pnl_vett.get("panel_rifsogg"), 7, "N007", null));
				btn_vett.put("anacap_rifsogg", new MyButton(pnl_vett.get("panel_rifsogg"),0,0, null, null, "Lista soggetti di riferimento", 10));
			    MyPanel panel_dati_rifsogg = new MyPanel(pnl_vett.get("panel_rifsogg"), new GridLayout(4,1,0,0), null);
				lbl_rifsogg_cod = new MyLabel(panel_dati_rifsogg, fontsize, 35, null, null, null);
				lbl_rifsogg_des = new MyLabel(panel_dati_rifsogg, fontsize, 60, null, null, null);
				lbl_rifsogg_ind = new MyLabel(panel_dati_rifsogg, fontsize, 60, null, null, null);
				lbl_rifsogg_cit = new MyLabel(panel_dati_rifsogg, fontsize, 60, null, null, null);
			// fiera/mercato
		    pnl_vett.put("panel_fiera", new MyPanel(pnl_vett.get("panel_allevprop"), new FlowLayout(FlowLayout.LEFT, 5,0), ""));
			    new MyLabel(pnl_vett.get("panel_fiera"),fontsize,  25, "Fiera/Mercato", null, null);
			    txt_vett.put("anacap_fiera", new MyTextField(pnl_vett.get("panel_fiera"), 7, "N007", null));
				btn_vett.put("anacap_fiera", new MyButton(pnl_vett.get("panel_fiera"),0,0, null, null, "Lista Allevamenti", 10));
			    final MyPanel panel_dati_fiera = new MyPanel(pnl_vett.get("panel_fiera"), new GridLayout(4,1,0,0), null);
				lbl_fiera_cod = new MyLabel(panel_dati_fiera, fontsize, 35, null, null, null);
				lbl_fiera_des = new MyLabel(panel_dati_fiera, fontsize, 60, null, null, null);
				lbl_fiera_ind = new MyLabel(panel_dati_fiera, fontsize, 60, null, null, null);
				lbl_fiera_cit = new MyLabel(panel_dati_fiera, fontsize, 60, null, null, null);
		    // localita di staz., stazionamenti
		    pnl_vett.put("panel_locstaz", new MyPanel(pnl_vett.get("panel_allevprop"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), ""));
			    new MyLabel(pnl_vett.get("panel_locstaz"),fontsize,  22, "Località di Stazionamento", null, null);
			    	// The history button sits before the location field and, like the births and
			    	// treatments buttons, stays enabled in every mode.
			    	btn_vett.put("anacap_locstaz_stor", new MyButton(pnl_vett.get("panel_locstaz"), 14, 14, "listmulti.png", null, "Storico località di stazionamento", 1)); 
			    txt_vett.put("anacap_locstaz", new MyTextField(pnl_vett.get("panel_locstaz"), 7, "W006", null));
				btn_vett.put("anacap_locstaz", new MyButton(pnl_vett.get("panel_locstaz"),0,0, null, null, "Lista Località", 10));
				lbl_locstaz_des = new MyLabel(pnl_vett.get("panel_locstaz"), fontsize, 60, null, null, null);
		/**
		 * panel Dati Anagrafici
		 */
		pnl_vett.put("panel_daticapo", new MyPanel(panel_tab1, null, "Dati Anagrafici"));
			pnl_vett.get("panel_daticapo").setLayout(new BoxLayout(pnl_vett.get("panel_daticapo"), BoxLayout.PAGE_AXIS));
			// categoria
			pnl_vett.put("panel_categoria", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
			    new MyLabel(pnl_vett.get("panel_categoria"),fontsize,  25, "Categoria *", null, null);
			    txt_vett.put("anacap_catspec", new MyTextField(pnl_vett.get("panel_categoria"), 7, "W010", null));
				btn_vett.put("anacap_catspec", new MyButton(pnl_vett.get("panel_categoria"),0,0, null, null, "Lista Categorie", 10));
				    lbl_catspec_des = new MyLabel(pnl_vett.get("panel_categoria"), fontsize, 40, null, null, Globs.LBL_BORD_1);
			// razza
			pnl_vett.put("panel_razza", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
			    new MyLabel(pnl_vett.get("panel_razza"),fontsize,  25, "Razza", SwingConstants.LEFT, null);
			    txt_vett.put("anacap_razza", new MyTextField(pnl_vett.get("panel_razza"), 7, "W010", null));
				btn_vett.put("anacap_razza", new MyButton(pnl_vett.get("panel_razza"),0,0, null, null, "Lista delle Razze", 10));
				    lbl_razza_des = new MyLabel(pnl_vett.get("panel_razza"), fontsize, 40, null, null, Globs.LBL_BORD_1);
			// sesso
			pnl_vett.put("panel_sesso", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
				new MyLabel(pnl_vett.get("panel_sesso"),fontsize,  25, "Sesso", null, null);
		    	cmb_vett.put("anacap_sesso", new MyComboBox(pnl_vett.get("panel_sesso"), 15, GlobsMac.SESSO_ITEMS));
		    	new MyLabel(pnl_vett.get("panel_sesso"),fontsize,  20, "Peso Capo Vivo", SwingConstants.RIGHT, null);
				txt_vett.put("anacap_pesovivo", new MyTextField(pnl_vett.get("panel_sesso"), 10, "N004.N003", null));
			    // posiz.registro
			    pnl_vett.put("panel_regcar", new MyPanel(pnl_vett.get("panel_sesso"), new FlowLayout(FlowLayout.LEFT, 5,0), null));
	    			new MyLabel(pnl_vett.get("panel_regcar"),fontsize,  25, "Registro di Carico/Scarico", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_posreg", new MyTextField(pnl_vett.get("panel_regcar"), 7, "W007", null));
	     	// data di nascita/origine
			pnl_vett.get("panel_daticapo").add(Box.createVerticalStrut(10));
			pnl_vett.put("panel_datanasc", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
				new MyLabel(pnl_vett.get("panel_datanasc"),fontsize,  25, "Data di Nascita", null, null);
		    	txt_vett.put("anacap_dtnasc", new MyTextField(pnl_vett.get("panel_datanasc"), 10, "date", null));
		    	new MyLabel(pnl_vett.get("panel_datanasc"),fontsize,  25, "Origine Animale", SwingConstants.RIGHT, null);
		    	cmb_vett.put("anacap_origine", new MyComboBox(pnl_vett.get("panel_datanasc"), 40, GlobsMac.ORIGINE_ITEMS));
	     	// ingresso in stalla
			pnl_vett.put("panel_ingrsta", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
				new MyLabel(pnl_vett.get("panel_ingrsta"),fontsize,  25, "Data Ingresso in Stalla", null, null);
		    	txt_vett.put("anacap_dtingsta", new MyTextField(pnl_vett.get("panel_ingrsta"), 10, "date", null));
		    	new MyLabel(pnl_vett.get("panel_ingrsta"),fontsize,  25, "Motivo di Ingresso", SwingConstants.RIGHT, null);
		    	cmb_vett.put("anacap_moting", new MyComboBox(pnl_vett.get("panel_ingrsta"), 40, GlobsMac.MOTING_ITEMS));
	     	// uscita da stalla
			pnl_vett.put("panel_uscsta", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
				new MyLabel(pnl_vett.get("panel_uscsta"),fontsize,  25, "Data Uscita da Stalla", null, null);
		    	txt_vett.put("anacap_dtuscsta", new MyTextField(pnl_vett.get("panel_uscsta"), 10, "date", null));
		    	new MyLabel(pnl_vett.get("panel_uscsta"),fontsize,  25, "Motivo di Uscita", SwingConstants.RIGHT, null);
		    	cmb_vett.put("anacap_motusc", new MyComboBox(pnl_vett.get("panel_uscsta"), 40, GlobsMac.MOTUSC_ITEMS));
		    // ultima data di parto
		    pnl_vett.put("panel_parto", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
				new MyLabel(pnl_vett.get("panel_parto"),fontsize,  22, "Data Ultimo Parto", null, null);
		    	btn_vett.put("anacap_dtparto", new MyButton(pnl_vett.get("panel_parto"), 14, 14, "listmulti.png", null, "Lista movimentazione parti", 1)); 
				txt_vett.put("anacap_dtparto", new MyTextField(pnl_vett.get("panel_parto"), 10, "date", null));
				pnl_vett.get("panel_parto").add(Box.createHorizontalStrut(30));
				final MyCheckBox chk = new MyCheckBox(pnl_vett.get("panel_parto"), fontsize, 27, "Embryo Transfer", false);
				    chk_vett.put("anacap_embryo", chk);
				final MyCheckBox chk7 = new MyCheckBox(pnl_vett.get("panel_parto"), fontsize, 25, "Domanda Premio Maschi", false);
				    chk_vett.put("anacap_premio", chk7);
				final MyCheckBox chk8 = new MyCheckBox(pnl_vett.get("panel_parto"), fontsize, 25, "Libro Genealogico", false);
				    chk_vett.put("anacap_albgen", chk8);
		    // data decesso
		    pnl_vett.put("panel_morte", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
				new MyLabel(pnl_vett.get("panel_morte"),fontsize,  25, "Data Decesso", null, null);
				txt_vett.put("anacap_dtmorte", new MyTextField(pnl_vett.get("panel_morte"), 10, "date", null));
				pnl_vett.get("panel_morte").add(Box.createHorizontalStrut(30));
				final MyCheckBox chk2 = new MyCheckBox(pnl_vett.get("panel_morte"), fontsize, 27, "Provvedimento Abbattimento", false);
				    chk_vett.put("anacap_abbatt", chk2);
				final MyCheckBox chk3 = new MyCheckBox(pnl_vett.get("panel_morte"), fontsize, 25, "Morto nel Trasporto", false);
				    chk_vett.put("anacap_morte", chk3);
		    // data trattamenti farmaceutici
		    pnl_vett.put("panel_dtfarm", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.LEFT, hgap, vgap), null));
				new MyLabel(pnl_vett.get("panel_dtfarm"),fontsize,  22, "Data Trattamento Farmac.", null, null);
		    	btn_vett.put("anacap_dtfarm", new MyButton(pnl_vett.get("panel_dtfarm"), 14, 14, "listmulti.png", null, "Movimentazione trattamenti farmacologici", 1)); 
				txt_vett.put("anacap_dtfarm", new MyTextField(pnl_vett.get("panel_dtfarm"), 10, "date", null));
		    // età del capo
			pnl_vett.put("panel_etacapo", new MyPanel(pnl_vett.get("panel_daticapo"), new FlowLayout(FlowLayout.CENTER, hgap, vgap), null));
				lbl_etacapo = new MyLabel(pnl_vett.get("panel_etacapo"),fontsize, 0, "", null, null);
		    /**
		     * panel costi di gestione
             */
			pnl_vett.put("panel_costicapi", new MyPanel(panel_tab1, null, "Costi di Gestione dei Capi"));
		    	pnl_vett.get("panel_costicapi").setLayout(new BoxLayout(pnl_vett.get("panel_costicapi"), BoxLayout.PAGE_AXIS));
		    	// 1°:costo di acquisto e costi di gestione
		    	pnl_vett.put("panel_costi_1", new MyPanel(pnl_vett.get("panel_costicapi"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("panel_costi_1"),fontsize,  27, "Costo di Acquisto", SwingConstants.LEFT, null);
				// The purchase-cost mask ends with Main.gv.decconto, unlike the fixed mask of the
				// other-costs field beside it.
				txt_vett.put("anacap_costoacq", new MyTextField(pnl_vett.get("panel_costi_1"), 12, "N006.N00"+Main.gv.decconto, null));
				new MyLabel(pnl_vett.get("panel_costi_1"),fontsize,  27, "Costi di Gestione", SwingConstants.RIGHT, null);
				txt_vett.put("anacap_costovari", new MyTextField(pnl_vett.get("panel_costi_1"), 12, "-N006.N002", null));
		    	// 2°: costo alimenti e macellazione
		    	pnl_vett.put("panel_costi_2", new MyPanel(pnl_vett.get("panel_costicapi"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("panel_costi_2"),fontsize,  27, "Costo Alimentazione", SwingConstants.LEFT, null);
				// Calculated costs are labels, not fields, so they are never written back. Their
				// lbl_vett names are the ones settaText reads.
				lbl_vett.put("anacap_costoalim", new MyLabel(pnl_vett.get("panel_costi_2"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				new MyLabel(pnl_vett.get("panel_costi_2"),fontsize,  27, "Costo di Macellazione", SwingConstants.RIGHT, null);
				lbl_vett.put("anacap_costomac", new MyLabel(pnl_vett.get("panel_costi_2"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				// 3°: costo dipendenti e trattamenti farmaceutici
				pnl_vett.put("panel_costi_3", new MyPanel(pnl_vett.get("panel_costicapi"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("panel_costi_3"),fontsize,  27, "Costo Dipendenti", SwingConstants.LEFT, null);
				lbl_vett.put("anacap_costodipe", new MyLabel(pnl_vett.get("panel_costi_3"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				new MyLabel(pnl_vett.get("panel_costi_3"),fontsize,  27, "Costo Trattamento Farmaceutico", SwingConstants.RIGHT, null);
				lbl_vett.put("anacap_costofarm", new MyLabel(pnl_vett.get("panel_costi_3"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				// 4°: trasporto liquame e mortalità
				pnl_vett.put("panel_costi_4", new MyPanel(pnl_vett.get("panel_costicapi"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("panel_costi_4"),fontsize,  27, "Costo Trasporto Liquame", SwingConstants.LEFT, null);
				lbl_vett.put("anacap_costoliqu", new MyLabel(pnl_vett.get("panel_costi_4"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				new MyLabel(pnl_vett.get("panel_costi_4"),fontsize,  27, "Costo per Mortalità", SwingConstants.RIGHT, null);
				lbl_vett.put("anacap_costomort", new MyLabel(pnl_vett.get("panel_costi_4"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				// 5°: costo di ritiro e costi vari
				pnl_vett.put("panel_costi_5", new MyPanel(pnl_vett.get("panel_costicapi"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("panel_costi_5"),fontsize,  27, "Costo di Ritiro", SwingConstants.LEFT, null);
				lbl_vett.put("anacap_costorit", new MyLabel(pnl_vett.get("panel_costi_5"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				new MyLabel(pnl_vett.get("panel_costi_5"),fontsize,  27, "Costi Vari", SwingConstants.RIGHT, null);
				lbl_vett.put("maccosti_costovari", new MyLabel(pnl_vett.get("panel_costi_5"), fontsize, 10, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				// riepilogo costi
				pnl_vett.put("panel_costiriep", new MyPanel(pnl_vett.get("panel_costicapi"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
				new MyLabel(pnl_vett.get("panel_costiriep"),fontsize,  0, "Costo Medio Giornaliero", SwingConstants.LEFT, null);
				lbl_vett.put("costomedgiorn", new MyLabel(pnl_vett.get("panel_costiriep"), fontsize, 12, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				pnl_vett.get("panel_costiriep").add(Box.createHorizontalStrut(20));
				new MyLabel(pnl_vett.get("panel_costiriep"),fontsize,  0, "Giorni in Stalla", SwingConstants.RIGHT, null);
				lbl_vett.put("giostallacost", new MyLabel(pnl_vett.get("panel_costiriep"), fontsize, 9, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				pnl_vett.get("panel_costiriep").add(Box.createHorizontalStrut(20));
				new MyLabel(pnl_vett.get("panel_costiriep"),fontsize,  0, "Costo Complessivo", SwingConstants.RIGHT, null);
				lbl_vett.put("costocompless", new MyLabel(pnl_vett.get("panel_costiriep"), fontsize, 12, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
				
		/**
		 * TAB 2
		 * Dati macellazione
		 */
		MyPanel panel_tab2 = new MyPanel(panel_tabs.get(1), null, null);
		    panel_tab2.setLayout(new BoxLayout(panel_tab2, BoxLayout.PAGE_AXIS));
		    panel_tab2.add(Box.createVerticalStrut(20));
			// dati macellazione
			pnl_vett.put("panel_datimac", new MyPanel(panel_tab2, null, "Dati di Macellazione"));
			pnl_vett.get("panel_datimac").setLayout(new BoxLayout(pnl_vett.get("panel_datimac"), BoxLayout.PAGE_AXIS));
			    pnl_vett.put("panel_datimac_1", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_datimac_1"),fontsize,  25, "Data Macellazione", null, null);
					txt_vett.put("anacap_dtmac", new MyTextField(pnl_vett.get("panel_datimac_1"), 10, "date", null));
					new MyLabel(pnl_vett.get("panel_datimac_1"),fontsize,  20, "Numero Macellazione", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_macnum", new MyTextField(pnl_vett.get("panel_datimac_1"), 10, "N007", null));
					new MyLabel(pnl_vett.get("panel_datimac_1"),fontsize,  20, "Numero Carcassa", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_carcnum", new MyTextField(pnl_vett.get("panel_datimac_1"), 10, "N006", null));
			    // dati macellazione 2° riga
		    	pnl_vett.put("panel_datimac_2", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_datimac_2"),fontsize,  25, "Peso Carcassa", SwingConstants.LEFT, null);
					txt_vett.put("anacap_carcpeso", new MyTextField(pnl_vett.get("panel_datimac_2"), 10, "N004.N003", null));
					new MyLabel(pnl_vett.get("panel_datimac_2"),fontsize,  20, "Numero Capi", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_numcapi", new MyTextField(pnl_vett.get("panel_datimac_2"), 10, "N006", null));
					new MyLabel(pnl_vett.get("panel_datimac_2"),fontsize,  12, "", SwingConstants.RIGHT, null);
					// The batch-detail button follows stato_lista in settaStato rather than the
					// data state.
					btn_vett.put("btn_anacapdett", new MyButton(pnl_vett.get("panel_datimac_2"), 1, 15, "toolbar"+Globs.PATH_SEP+"importa_blu.png", "Dettaglio Partita", "Modifica / Visualizza il dettaglio dei capi della partita", 0));
				// macellatore
				pnl_vett.put("panel_macell", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_macell"),fontsize,  25, "Macellatore", null, null);
					txt_vett.put("anacap_macell", new MyTextField(pnl_vett.get("panel_macell"), 7, "N007", null));
					btn_vett.put("anacap_macell", new MyButton(pnl_vett.get("panel_macell"),0,0, null, null, "Lista Macellatori", 0));
					    lbl_macell_des = new MyLabel(pnl_vett.get("panel_macell"), fontsize, 35, null, null, Globs.LBL_BORD_1);
				// mattatoio macellazione
				pnl_vett.put("panel_matmac", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_matmac"),fontsize,  25, "Mattatoio di Macellazione", null, null);
					txt_vett.put("anacap_matmac", new MyTextField(pnl_vett.get("panel_matmac"), 7, "W006", null));
					btn_vett.put("anacap_matmac", new MyButton(pnl_vett.get("panel_matmac"),0,0, null, null, "Lista Mattatoi", 0));
					    lbl_matmac_des = new MyLabel(pnl_vett.get("panel_matmac"), fontsize, 35, null, null, Globs.LBL_BORD_1);
					new MyLabel(pnl_vett.get("panel_matmac"),fontsize, 7, "Lotto", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_lotmac", new MyTextField(pnl_vett.get("panel_matmac"), 18, "W020", null));
				// categoria macellazione
				pnl_vett.put("panel_catmac", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
			        new MyLabel(pnl_vett.get("panel_catmac"),fontsize,  25, "Categoria Macellazione", null, null);		        	
					cmb_vett.put("anacap_catmac", new MyComboBox(pnl_vett.get("panel_catmac"), 70, GlobsMac.CATMAC_ITEMS));										
				// classe macellazione
				pnl_vett.put("panel_clsmac", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		            new MyLabel(pnl_vett.get("panel_clsmac"),fontsize,  25, "Classe Macellazione", null, null);		        	
					cmb_vett.put("anacap_clsmac", new MyComboBox(pnl_vett.get("panel_clsmac"), 70, GlobsMac.CLSMAC_ITEMS));
				// stato ingrasso
				pnl_vett.put("panel_stating", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_stating"),fontsize,  25, "Stato Ingrassamento", null, null);	
					cmb_vett.put("anacap_stating", new MyComboBox(pnl_vett.get("panel_stating"), 70, GlobsMac.STATING_ITEMS));
				// attestato di macellazione
				pnl_vett.put("panel_attmac", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_attmac"),fontsize,  25, "Attestato di Macellazione", null, null);		        	
					txt_vett.put("anacap_attmac", new MyTextField(pnl_vett.get("panel_attmac"), 7, "N010", null));
					new MyLabel(pnl_vett.get("panel_attmac"),fontsize,  25, "Anno Riferimento Attestato", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_attann", new MyTextField(pnl_vett.get("panel_attmac"), 5, "Z004", null));
				// numero riferimento certificato
				pnl_vett.put("panel_streg", new MyPanel(pnl_vett.get("panel_datimac"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					// The certificate label is registered in lbl_vett and its field carries a
					// tooltip about when it is mandatory.
					lbl_vett.put("anacap_numrifcert", new MyLabel(pnl_vett.get("panel_streg"), fontsize, 25, "Numero Riferimento Certificato", null, null));
					txt_vett.put("anacap_numrifcert", new MyTextField(pnl_vett.get("panel_streg"), 25, "W026", "Obbligatorio per l'invio del flusso di macellazione partite ovicaprini in BDN se il capo proviene da stato estero"));
					pnl_vett.get("panel_streg").add(Box.createHorizontalStrut(25));
					final MyCheckBox chk4 = new MyCheckBox(pnl_vett.get("panel_streg"), fontsize, 40, "Capo Stampato su Registro di Macellazione", false);
					    chk_vett.put("anacap_streg", chk4);
			pnl_vett.put("panel_pesoriep", new MyPanel(panel_tab2, null, "Riepilogo Peso"));
				pnl_vett.get("panel_pesoriep").setLayout(new BoxLayout(pnl_vett.get("panel_pesoriep"), BoxLayout.PAGE_AXIS));
				// pre-macellazione
				pnl_vett.put("panel_pesoriep1", new MyPanel(pnl_vett.get("panel_pesoriep"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_pesoriep1"),fontsize,  20, "Peso pre-macellazione", SwingConstants.LEFT, null);
					txt_vett.put("anacap_pesomac", new MyTextField(pnl_vett.get("panel_pesoriep1"), 10, "N004.N003", null));
					new MyLabel(pnl_vett.get("panel_pesoriep1"),fontsize,  3, "Kg", SwingConstants.LEFT, null);
					new MyLabel(pnl_vett.get("panel_pesoriep1"),fontsize,  16, "Incremento Peso", SwingConstants.RIGHT, null);
				    lbl_vett.put("incpeso", new MyLabel(pnl_vett.get("panel_pesoriep1"), fontsize, 12, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
			    // incremento medio giornaliero
			    pnl_vett.put("panel_pesoriep2", new MyPanel(pnl_vett.get("panel_pesoriep"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_pesoriep2"),fontsize,  20, "Incremento Medio Giornaliero", SwingConstants.LEFT, null);
					lbl_vett.put("incmedgiorn", new MyLabel(pnl_vett.get("panel_pesoriep2"), fontsize, 12, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
					new MyLabel(pnl_vett.get("panel_pesoriep2"),fontsize,  16, "Giorni in Stalla", SwingConstants.RIGHT, null);
					lbl_vett.put("giostallapeso", new MyLabel(pnl_vett.get("panel_pesoriep2"), fontsize, 12, "", SwingConstants.RIGHT, Globs.LBL_BORD_1));
		    // cliente vendita vivo
			pnl_vett.put("panel_clivivo", new MyPanel(panel_tab2, new FlowLayout(FlowLayout.LEFT, 5, 5), "Cliente Vendita Vivo"));
			    txt_vett.put("anacap_clivivo", new MyTextField(pnl_vett.get("panel_clivivo"), 10, "N007", null));
				btn_vett.put("anacap_clivivo", new MyButton(pnl_vett.get("panel_clivivo"),0,0, null, null, "Lista Clienti", 10));
				    lbl_clivivo_des = new MyLabel(pnl_vett.get("panel_clivivo"), fontsize, 50, null, null, null);
			
				
		/**
		 * TAB 3
		 * Dati sezionamento
		 */
		MyPanel panel_tab3 = new MyPanel(panel_tabs.get(2), null, null);
			panel_tab3.setLayout(new BoxLayout(panel_tab3, BoxLayout.PAGE_AXIS));
			panel_tab3.add(Box.createVerticalStrut(20));
			pnl_vett.put("panel_datisez", new MyPanel(panel_tab3, null, "Dati di Sezionamento"));
				pnl_vett.get("panel_datisez").setLayout(new BoxLayout(pnl_vett.get("panel_datisez"), BoxLayout.PAGE_AXIS));
				// data sezionamento
				pnl_vett.put("panel_datisez_1", new MyPanel(pnl_vett.get("panel_datisez"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_datisez_1"),fontsize,  25, "Data Sezionamento", null, null);
					txt_vett.put("anacap_dtsez", new MyTextField(pnl_vett.get("panel_datisez_1"), 10, "date", null));
					new MyLabel(pnl_vett.get("panel_datisez_1"),fontsize,  20, "Capi Sezionati", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_numcapisez", new MyTextField(pnl_vett.get("panel_datisez_1"), 10, "N006", null));
				// mattatoio sezionamento
				pnl_vett.put("panel_matsez", new MyPanel(pnl_vett.get("panel_datisez"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_matsez"),fontsize,  25, "Mattatoio di Sezionamento", null, null);
					txt_vett.put("anacap_matsez", new MyTextField(pnl_vett.get("panel_matsez"), 7, "W006", null));
					btn_vett.put("anacap_matsez", new MyButton(pnl_vett.get("panel_matsez"),0,0, null, null, "Lista Mattatoi", 0));
					    lbl_matsez_des = new MyLabel(pnl_vett.get("panel_matsez"), fontsize, 35, null, null, Globs.LBL_BORD_1);
					new MyLabel(pnl_vett.get("panel_matsez"),fontsize, 7, "Lotto", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_lotsez", new MyTextField(pnl_vett.get("panel_matsez"), 18, "W020", null));
				// mattatoio lavorazione
				pnl_vett.put("panel_matlav", new MyPanel(pnl_vett.get("panel_datisez"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
					new MyLabel(pnl_vett.get("panel_matlav"),fontsize,  25, "Mattatoio di Lavorazione", null, null);
					txt_vett.put("anacap_matlav", new MyTextField(pnl_vett.get("panel_matlav"), 7, "W006", null));
					btn_vett.put("anacap_matlav", new MyButton(pnl_vett.get("panel_matlav"),0,0, null, null, "Lista Mattatoi", 0));
					    lbl_matlav_des = new MyLabel(pnl_vett.get("panel_matlav"), fontsize, 35, null, null, Globs.LBL_BORD_1);
					new MyLabel(pnl_vett.get("panel_matlav"),fontsize, 7, "Lotto", SwingConstants.RIGHT, null);
					txt_vett.put("anacap_lotlav", new MyTextField(pnl_vett.get("panel_matlav"), 18, "W020", null));
				
		/**
		 * TAB 4
		 * Sezione invio banca dati
		 */
		MyPanel panel_tab4 = new MyPanel(panel_tabs.get(3), null, null);
			panel_tab4.setLayout(new BoxLayout(panel_tab4, BoxLayout.PAGE_AXIS));
			panel_tab4.add(Box.createVerticalStrut(20));
			// invio a bdn iscrizione/spedizione agea
			pnl_vett.put("panel_aggbd", new MyPanel(panel_tab4, null, "Invio Aggiornamenti a Banca Dati"));
				pnl_vett.get("panel_aggbd").setLayout(new BoxLayout(pnl_vett.get("panel_aggbd"), BoxLayout.PAGE_AXIS));
				    // iscrizione
					pnl_vett.put("panel_iscragea_bd", new MyPanel(pnl_vett.get("panel_aggbd"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
						new MyLabel(pnl_vett.get("panel_iscragea_bd"),fontsize,  30, "Data di Iscrizione", null, null);
						txt_vett.put("anacap_updtiscriz", new MyTextField(pnl_vett.get("panel_iscragea_bd"), 10, "date", null));
						new MyLabel(pnl_vett.get("panel_iscragea_bd"),fontsize,  30, "Data Spedizione AGEA", SwingConstants.RIGHT, null);
						txt_vett.put("anacap_updtagea", new MyTextField(pnl_vett.get("panel_iscragea_bd"), 10, "date", null));
				    // ingr./uscita stalla
					pnl_vett.put("panel_inguscsta_bd", new MyPanel(pnl_vett.get("panel_aggbd"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
						new MyLabel(pnl_vett.get("panel_inguscsta_bd"),fontsize,  30, "Data Ingresso in Stalla", null, null);
						txt_vett.put("anacap_updtingsta", new MyTextField(pnl_vett.get("panel_inguscsta_bd"), 10, "date", null));
						new MyLabel(pnl_vett.get("panel_inguscsta_bd"),fontsize,  30, "Data Uscita da Stalla", SwingConstants.RIGHT, null);
						txt_vett.put("anacap_updtuscsta", new MyTextField(pnl_vett.get("panel_inguscsta_bd"), 10, "date", null));
				    // macellazione/morti
					pnl_vett.put("panel_macmorte_bd", new MyPanel(pnl_vett.get("panel_aggbd"), new FlowLayout(FlowLayout.LEFT, 5, 5), null));
						new MyLabel(pnl_vett.get("panel_macmorte_bd"),fontsize,  30, "Data Macellazione", null, null);
						txt_vett.put("anacap_updtmac", new MyTextField(pnl_vett.get("panel_macmorte_bd"), 10, "date", null));
						new MyLabel(pnl_vett.get("panel_macmorte_bd"),fontsize,  30, "Data Morte Accidentale", SwingConstants.RIGHT, null);
						txt_vett.put("anacap_updtmorte", new MyTextField(pnl_vett.get("panel_macmorte_bd"), 10, "date", null));
			// note
			MyPanel panel_note = new MyPanel(panel_tab4, new FlowLayout(FlowLayout.CENTER,5,5), "Annotazioni");
			    MyTextArea txa44 = new MyTextArea(panel_note, 90, 4, 256, "");
				txa_vett.put("anacap_note", txa44);

		// The species combo receives the first key focus, which starts the Enter-key chain set up
		// in settaeventi.
		baseform.setFirstKeyFocus(cmb_vett.get("anacap_specie"));
	}

	@Override
	public void finalize() {
	    // Cleanup runs only while the exit button is enabled. The screen is disposed as a dialog
	    // or removed from the program tabs, then the connection is closed, and baseform is
	    // finalized last.
	    if (baseform.getToolBar().btntb_exit.isEnabled()) {
	      if (context.getTopLevelAncestor().getClass() == JDialog.class)
	    	  ((JDialog) context.getTopLevelAncestor()).dispose();
	      else
	    	  Main.tabprog.remove(context);
	      System.out.println("Uscita "+gl.applic);
	      
	      // chiudo la connessione
		  Globs.DB.disconnetti(conn, false);
	      
		  // rilascio l'oggetto
		  if (baseform != null)
			  baseform.finalize();
		}	
	}
}
