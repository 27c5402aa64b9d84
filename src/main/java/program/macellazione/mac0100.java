package program.macellazione;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.JComponent;

import program.db.Database;
import program.db.aziendali.Macspecie;
import program.db.aziendali.Tabprot;
import program.db.generali.Paesi;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;

public class mac0100 extends Application {

    private static final long serialVersionUID = 1L;
    private String progname = "mac0100";
    private String tablename = "anacap";
    public Connection conn = null;    
    
    public JComponent getInstance() {
      return context;
    }
    
    class MyFocusListener implements FocusListener {
        @Override
		public void focusGained(FocusEvent arg0) {
        }
        @Override
		public void focusLost(FocusEvent arg0) {
            MyTextField obj = null;
            if(arg0.getSource() instanceof MyTextField) {
                obj = (MyTextField) arg0.getSource();
            }
            // Only leaving the dtmac field re-evaluates the form state. settaText still runs for
            // every field that loses focus.
            if(obj != null && obj == txt_vett.get("anacap_dtmac"))
                settaStato();
            settaText(arg0.getComponent());
        }

    }
    private MyFocusListener focusListener = new MyFocusListener();

    private MyHashMap vettcosti = null;
    private MyLabel lbl_allevnasc_cod;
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
    private MyLabel lbl_locstaz_des;
    private MyLabel lbl_catspec_des;
    private MyLabel lbl_razza_des;
    private MyLabel lbl_macell_des;
    private MyLabel lbl_matmac_des;
    private MyLabel lbl_matsez_des;
    private MyLabel lbl_matlav_des;
    private MyLabel lbl_clivivo_des;
    private MyLabel lbl_etacapo;
    
    public Gest_Form baseform = null;

    private String des_reg_naz(ResultSet rs){
        String tmp_reg_stato = "";
        try {
            tmp_reg_stato = rs.getString("clifor_ragcom");
            // Appends the region description and then the nation description, e.g. "ragcom   -
            // region   -   nation". A lookup that finds nothing adds no segment.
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

    private void aggiorna_numint() {
        String codeprot_numint = "";
        Integer currprotint = 0;

        ResultSet macspecie = Macspecie.findrecord(conn,cmb_vett.get("anacap_specie").getSelectedItem().toString());
        if( macspecie != null ) {
            try {
                codeprot_numint = macspecie.getString("macspecie_protint");
            } catch (SQLException e) {
                Globs.gest_errore(context, e, true, false);
            }
            // Only the SPEC_BOV species may go on without an internal numbering protocol. Any
            // other species resets the form to MODE_VIS_PULI and stops here.
            if(!cmb_vett.get("anacap_specie").getSelectedItem().toString().equals(GlobsMac.SPEC_BOV) && codeprot_numint.isEmpty() ){
                Globs.mexbox(context, "Attenzione", "Protocollo Numerazione Interna inesistente!",2);
                settacampi(Globs.MODE_VIS_PULI,true);
                return;
            }

            aggiorna_protobj(codeprot_numint, Globs.AZIENDA.getString("azienda_annogest"), txt_vett.get("anacap_numint"));
        }
    }
    
    public void aggiorna_protobj(String codeprot, String anno,MyTextField obj){
        // The protocol is looked up for this program, code and management year.
        MyHashMap tabprot = Tabprot.getLastCurrProt(context, conn, progname, codeprot, anno, null);
        if(tabprot == null)
            return;
        // A typenum of 0 prefills the next number and leaves it editable, 1 prefills it and locks
        // it, and 2 clears it for manual entry. Any other value, or a null protocol record, leaves
        // the field as it was.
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
    
    public mac0100(Gest_Lancio gl, String args) {
    	conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
        // Without a connection the constructor returns before initialize(), so no components,
        // events or mode are set up.
        if(conn == null) {
            Globs.mexbox(context, "Errore", "Errore nella connessione al Database!", 0);
            return;
        }
        this.gl = gl;
        gc  = new Gest_Color(gl.applic);
        initialize();
        gc.setComponents(this);
        settaeventi();
        // If the species combo cannot be filled, the form opens in MODE_VIS_NULL instead of
        // MODE_VIS.
        if(!GlobsMac.setComboSpecie(conn,cmb_vett.get("anacap_specie"))) {
            Globs.mexbox(context,"Attenzione","Non esiste la tabella della Specie e Categorie Animali!",2);
            settacampi(Globs.MODE_VIS_NULL,false);
        } else
            settacampi(Globs.MODE_VIS,true);
    }
}
