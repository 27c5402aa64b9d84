package program.macellazione;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import program.db.aziendali.Coordi;
import program.db.aziendali.Macspecie;
import program.globs.Application;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.anteprima.Print_Export;
import program.globs.componenti.MyProgressPanel;

/**
 * Background task that writes one certificate per row of vettcapi through Print_Export, loading
 * the coordinate layout of each row's species and reporting to the progress panel when one is
 * given.
 */
class GlobsMac$1MyTask extends SwingWorker<Object, Object> {
    /**
     * Returned at the end of doInBackground; the cancel listener sets it to RET_CANCEL, so a
     * confirmed cancel is reported even if the loop finishes.
     */
    String ret = Globs.RET_OK;
    private String coordi_code = Globs.DEF_STRING;
    private String coordi_appl = Globs.DEF_STRING;
    private Print_Export export = null;
    private MyHashMap CC_VALUES = new MyHashMap();
    private int retoptbox = Globs.DEF_INT;
 
    // variabili passate al costruttore
    private final Connection conn;
    private final Component context;
    private final Gest_Lancio gl;
    private final MyProgressPanel progress;
    private final ArrayList vettcapi;
 
    // costruttore
    public GlobsMac$1MyTask(int retoptbox, Connection conn, Component context, Gest_Lancio gl,
        MyProgressPanel progress, ArrayList vettcapi) {
      super();
      this.conn = conn;
      this.context = context;
      this.gl = gl;
      this.progress = progress;
      this.vettcapi = vettcapi;
      this.retoptbox = retoptbox;
    }
 
    // operazioni di lunga durata (worker thread)
    @Override
    protected String doInBackground() {
      ResultSet macspecie = null;
      String strexp = Print_Export.EXP_DIRETTA;
      ResultSet coordi_ct = null;
      ResultSet coordi_cc = null;
      ResultSet coordi_cr = null;
      ResultSet coordi_cf = null;
      ResultSet coordi_ff = null;
      int count_write = 0;
      int numcopie = 1;
      int repxnum = 0;
      int repynum = 0;
      int totrecords = 0;
      String curr_change = Globs.DEF_STRING;
      String save_change = Globs.DEF_STRING;

      try {
        // creo oggetto Print_Export
        export = new Print_Export(conn, (Application) context, gl);
        macspecie = Macspecie.findrecord(conn, GlobsMac.SPEC_BOV);
        // The species looked up with GlobsMac.SPEC_BOV must have a certificate layout, otherwise
        // nothing is written and the task ends with an error.
        if (macspecie == null || macspecie.getString("macspecie_layoutcert").isEmpty()) {
          if (macspecie != null)
            macspecie.close();
          return Globs.RET_ERROR;
        }

        // 1 selects preview, 2 export, any other value direct printing.
        if (retoptbox == 1)
          strexp = Print_Export.EXP_PREVIEW;
        else if (retoptbox == 2)
          strexp = "EXPORT";

        if (! export.settaGenerali(macspecie.getString("macspecie_layoutcert"), coordi_appl, strexp))
          return Globs.RET_ERROR;
        
        // A false from settaFile ends the task as a cancel, not an error.
        if (! export.settaFile())
          return Globs.RET_CANCEL;

        // setta name printer
        export.setPrinter(Globs.UTENTE.getString("utenti_printagg"));
        export.setShowPrintDlg(false); // disabilita il dialog di stampa
        export.print_posyabs_endpage = false; // la posizione Y sulla pagina rimane alla fine della scrittura
        // setta i messaggi del Dialog box del canvas
        setMessage(1, "Esecuzione Query...");

        if (progress != null) {
          // The listener removes itself before asking, so it runs at most once, even when the
          // answer is No.
          progress.btn_annulla.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent ae) {
                if (progress.isCancel())
                  return;
                // rimuove Actionlistener
                progress.btn_annulla.removeActionListener(this);
                Object[] opt = {"    Si    ", "    No    "};
                // Index 0 is "Si"; "No" is the default choice.
                int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?", 2, 0, null, opt, opt[1]);
                if (retmsg != 0)
                  return;
                // setta progress.annulla
                progress.setCancel(true);
                ret = Globs.RET_CANCEL;
              }
          });
        }

        if (progress != null && progress.isCancel())
          return Globs.RET_CANCEL;

        if (vettcapi == null || vettcapi.size() == Globs.DEF_INT)
          return Globs.RET_NODATA;

        // ordina vettcapi per id documento/capo
        Collections.sort(vettcapi, new Comparator<MyHashMap>() {
          @Override
          public int compare(MyHashMap m1, MyHashMap m2) {
            int c = 0;
                                              
            c = m1.getString("tesdoc_code").compareTo(m2.getString("tesdoc_code"));
            if (c == 0)
              c = m1.getDateDB("tesdoc_date").compareTo(m2.getDateDB("tesdoc_date"));
            if (c == 0)
              c = m1.getInt("tesdoc_num").compareTo(m2.getInt("tesdoc_num"));
            if (c == 0)
              c = m1.getString("tesdoc_group").compareTo(m2.getString("tesdoc_group"));
            if (c == 0)
              c = m1.getInt("tesdoc_typesogg").compareTo(m2.getInt("tesdoc_typesogg"));
            if (c == 0)
              c = m1.getInt("tesdoc_cliforcode").compareTo(m2.getInt("tesdoc_cliforcode"));
            if (c == 0)
              c = m1.getString("anacap_specie").compareTo(m2.getString("anacap_specie"));
            if (c == 0)
              c = m1.getString("anacap_lotmac").compareTo(m2.getString("anacap_lotmac"));
            if (c == 0)
              c = m1.getString("macmov_lotmac").compareTo(m2.getString("macmov_lotmac"));
            return c;
          }
        });

        // cerca il layout del certificato di ogni capo
        for (int idxrow = 0; idxrow < vettcapi.size(); idxrow++) {
          MyHashMap row = (MyHashMap) vettcapi.get(idxrow);
          if (row == null)
            continue;
          
          // legge la specie del capo
          macspecie = Macspecie.findrecord(conn, row.getString("anacap_specie"));
          // Rows whose species has no layout are skipped and do not count toward count_write.
          if (macspecie == null || macspecie.getString("macspecie_layoutcert").isEmpty())
            continue;

          // svuota le descrizioni di regione/nazione diverse da quelle della specie
          if (! Globs.checkNullEmpty(macspecie.getString("macspecie_certstaregnas"))) {
            if (! Globs.checkNullEmpty(row.getString("regnasc_code"))
                  && ! row.getString("regnasc_code").equalsIgnoreCase(macspecie.getString("macspecie_certstaregnas")))
              row.put("regnasc_descript", Globs.DEF_STRING);
            if (! Globs.checkNullEmpty(row.getString("regingr_code"))
                  && ! row.getString("regingr_code").equalsIgnoreCase(macspecie.getString("macspecie_certstaregnas")))
              row.put("regingr_descript", Globs.DEF_STRING);
          }          
          if (! Globs.checkNullEmpty(macspecie.getString("macspecie_certstanaznas"))) {
            if (! Globs.checkNullEmpty(row.getString("naznasc_code"))
                  && ! row.getString("naznasc_code").equalsIgnoreCase(macspecie.getString("macspecie_certstanaznas")))
              row.put("naznasc_descript", Globs.DEF_STRING);
            if (! Globs.checkNullEmpty(row.getString("nazingr_code"))
                  && ! row.getString("nazingr_code").equalsIgnoreCase(macspecie.getString("macspecie_certstanaznas")))
              row.put("nazingr_descript", Globs.DEF_STRING);
          }          

          // apri nuovo file e coordinate layout cert_specie diverso da quello corrente
          if (! coordi_code.equalsIgnoreCase(macspecie.getString("macspecie_layoutcert"))) {
            coordi_code = macspecie.getString("macspecie_layoutcert");
            coordi_appl = Globs.DEF_STRING;
            if (macspecie != null)
              macspecie.close();

            // setta codice e appliazione file coordinate
            if (! export.settaGenerali(coordi_code, coordi_appl, export.PRINTYPE))
              return Globs.RET_ERROR;
            export.setImages();
            coordi_ff = Coordi.findrecord(conn, coordi_code, coordi_appl, 1, false, 1, 8);
            coordi_ct = Coordi.findrecord(conn, coordi_code, coordi_appl, 2, false, 1, 8);
            coordi_cc = Coordi.findrecord(conn, coordi_code, coordi_appl, 3, false, 1, 8);
            coordi_cr = Coordi.findrecord(conn, coordi_code, coordi_appl, 4, false, 1, 8);
            coordi_cf = Coordi.findrecord(conn, coordi_code, coordi_appl, 5, false, 1, 8);
          }

          // With no progress panel, totrecords stays 0, but the division below only runs when a
          // panel is present.
          totrecords = 0;
          // setta massimo del progressbar
          if (progress != null) {
            totrecords = vettcapi.size();
            progress.init(0, totrecords, 0, false);
          }

          if (progress != null && progress.isCancel())
            return Globs.RET_CANCEL;

          avanti:
          {
            // valorizza variabili extra coordinate
            CC_VALUES.clear();
            CC_VALUES.put("CC_ETAMESI", Globs.getEtaMesi(row.getDateDB("anacap_dtnasc"), row.getDateDB("anacap_dtmac")));

            // aggiorna il progress bar
            if (progress != null) {
              progress.setval(idxrow);
              // Integer percentage, e.g. row 5 of 20 shows "25 %"; the first row always shows 0 %.
              setMessage(2, (idxrow * 100 / totrecords) + " %");
              setMessage(1, "Elaborazione Record " + idxrow + " di " + totrecords);
            }

            // valorizza i dati fissi del certificato
            setta_dati(coordi_ff,  row);

            // se ho etichette multiple su stessa riga o multiple copie allora...
            if (export.repxnum != 0 && export.repynum != 0) {
              // se l'id del documento cambia ...
              curr_change = row.getString("tesdoc_code") + row.getString("tesdoc_date") + row.getString("tesdoc_num")
                                + row.getString("tesdoc_group") + row.getString("tesdoc_typesogg") + row.getString("tesdoc_cliforcode")
                                + row.getString("anacap_specie");

              if (! save_change.equalsIgnoreCase(curr_change)) {
                save_change = curr_change;
                repxnum = 0;
                repynum = 0;
                // prima riga
                if (count_write == 0) {
                  export.scrivi_fissi();
                }
                else {
                  export.add_page(true);
                }
              }
              
              // scrive più copie
              for (int copie = 0; copie < numcopie; copie++) {
                // posizione dell'etichetta sulla pagina
                export.repxdim = export.repxdim_fix * repxnum;
                export.repydim = export.repydim_fix * repynum;
                if (coordi_cc != null) {
                  setta_dati(coordi_cc,  row);
                  export.scrivi_ciclici(coordi_cc);
                }
                // se lotti multipli sulla riga
                if (repxnum == (export.repxnum - 1)) {
                  repxnum = 0;
                  repynum++;
                }
                else
                  repxnum++;

                // se numero righe eccesso e c'e nuovo lotto nuova pagina
                if (repynum == export.repynum) {
                  repxnum = 0;
                  repynum = 0;
                  export.repxdim = 0; // inizio del foglio
                  export.repydim = 0;
                  if (idxrow < (vettcapi.size() - 1)) {
                    save_change = Globs.DEF_STRING;
                  }
                }
              }
            }
            // se non ho etichette multiple su stessa riga o multiple copie allora ...
            else {
              // prima riga
              if (count_write == 0)
                export.scrivi_fissi();
              else
                export.add_page(true);

              // numcopie is always 1 here, so each row writes a single copy.
              for (int copie = 0; copie < numcopie; copie++) {
                // copie successive su nuova pagina
                if (copie > 0)
                  export.add_page(true);

                // variabili fisse e cicliche
                if (coordi_cc != null) {
                  setta_dati(coordi_cc,  row);
                  export.scrivi_ciclici(coordi_cc);
                }
              }
            }

            count_write++;
          } // fine blocco avanti:
        } // fine ciclo principale

        // ultima pagina
        export.lastpage = true;
        export.scrivi_fissi();
      }
      catch (SQLException e) {
        Globs.gest_errore(context, e, true, true);
        return Globs.RET_ERROR;
      }
      catch (Exception e) {
        Globs.gest_errore(context, e, true, true);
        return Globs.RET_ERROR;
      }
      return ret;
    }
 
    // invocato sull'EDT quando doInBackground e' completato
    @Override
    protected void done() {
      if (progress != null)
        progress.finish();
       // Ottiene result, come tornato da doInBackground
      try {
    	// Runs on the EDT; the result of doInBackground tells end_doc whether to finish, report an
    	// error or drop the output.
    	export.end_doc((String) get());
      }
      catch (ExecutionException ee) {
    	export.end_doc(Globs.RET_ERROR);
    	Globs.gest_errore(context, ee, true, false);
      }
      catch (CancellationException ce) {
    	export.end_doc(Globs.RET_CANCEL);
      	Globs.gest_errore(context, ce, true, false);
      }
      catch (InterruptedException ie) {
      	export.end_doc(Globs.RET_CANCEL);
      	Globs.gest_errore(context, ie, true, false);
      }
    }
    
    // setta i messaggi del Dialog box
    public void setMessage(int mode, String str) {
      if (progress == null)
        return;

      switch(mode) {
        case 0 : progress.setmex(0, str);
                 break;
        case 1 : progress.setmex(1, str);
                 break;
        case 2 : progress.setmex(2, str);
                 break;
        case 3 : progress.finish();
                 break;
      }
    }
    
    // valorizza i dati delle coordinate del certificato
    public void setta_dati(ResultSet rs_coordi, MyHashMap row) {
      try {
        if (rs_coordi == null)
          return;
                          
        String param = "";
        String valore = "";
        // The same result set is reused for every row, so it is rewound each time; this needs a
        // scrollable result set.
        rs_coordi.first();
        
          while (!rs_coordi.isAfterLast()) {
            // solo oggetti di tipo 1 e 2
            if (!(rs_coordi.getInt("coordi_object") >= 1 && rs_coordi.getInt("coordi_object") <= 2)) {
              // Every path must advance the cursor, or the loop never ends.
              rs_coordi.next();
              continue;
            }

            param = rs_coordi.getString("coordi_param");
            valore = Globs.DEF_STRING;
            if (rs_coordi.getInt("coordi_object") == 2) {
              if (CC_VALUES.containsKey(param))
                valore = CC_VALUES.get(param).toString();
            }
            else {
              valore = ConvColumnMac.convIntValues(param, row.getString(param));
            }
            if (rs_coordi.getInt("coordi_type") == 1)
              export.vettdf.put(param, valore);
            else
              export.vettdc.put(param, valore);
            rs_coordi.next();
          }
      }
      catch (SQLException e) {
        Globs.gest_errore(context, e, true, false);
      }
    }
  }
