package program.macellazione;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Map;
import program.globs.Application;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;

public class mac0100 extends Application
{
//tabelle di riferimento
private String tablename       = "anacap";

public Connection conn = null;
//dati scheda
private MyHashMap  vettcosti = null;

//form riferiemnto per eventi
public Gest_Form baseform = null;


//settastato
@Override
public void settaStato() 
{   
  
  // The species combo is part of the key, so it follows stato_keys while every other combo follows
  // stato_dati.
  for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet())
  {    
    if (entry.getKey().equalsIgnoreCase("anacap_specie")) entry.getValue().setEnabled(baseform.stato_keys);
    else                   entry.getValue().setEnabled(baseform.stato_dati);
  }//for

  for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet())
  {    
    // Code, year and internal number are key fields and are enabled with stato_keys, not
    // stato_dati.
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
  
  // This must run after the loops above: with no slaughter date, all slaughter fields stay
  // disabled even when stato_dati would enable them.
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
  // These three buttons are enabled in every state, overriding the stato_dati value set by the
  // button loop.
  btn_vett.get("anacap_locstaz_stor").setEnabled(true);
  
  btn_vett.get("anacap_dtparto").setEnabled(true);
  btn_vett.get("anacap_dtfarm").setEnabled(true);
    
  // Runs last so it works on the enabled states already set above.
  gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett,rad_vett, pnl_vett );

}

//settacampi
@Override
public void settacampi(int openmode, boolean settaval) 
{
  if (baseform == null) return;
  //metto in modalità lettura/scrittura
  boolean ret = baseform.setOpenMode(openmode, settaval);
  // If the open mode was not applied, only the field states are refreshed and the field values are
  // left untouched.
  if (!ret)
  {
      settaStato();
      return;
  }
  try
  {
      MyHashMap row =  gest_table.getModel().getRowAt(gest_table.getTable().getSelectedRow());
      // With no selected row the form is cleared, so row is never read while it is null.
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
        // Species is skipped here because it is selected below by its item text, not by index.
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
              
          if (!row.getString("anacap_specie").isEmpty())   cmb_vett.get("anacap_specie").setSelectedItem(row.getString("anacap_specie"));
          else cmb_vett.get("anacap_specie").setSelectedIndex(0);
          
          // Costs are computed only for a loaded row. A cleared form gets an empty map.
          vettcosti = GlobsMac.calcola_costicapo(conn, context, gl.applic, row);
      }
      else
      {
          vettcosti = new MyHashMap();
      }

      //infine verifico stati campi e dati
      settaText(null);

      settaStato();
      return;
  }
  catch(Exception e)
  {
      // Field states are refreshed before the error is reported, so the form is not left half set.
      settaStato();
      Globs.gest_errore(context, e, true,true); 
  }
  
}//fine settacampi

//checkchiavi
@Override
public Boolean checkChiavi()
{
    
    // Only bovine records need a valid individual identifier in the code field.
    if (cmb_vett.get("anacap_specie").getSelectedItem().toString().equalsIgnoreCase(GlobsMac.SPEC_BOV) && !GlobsMac.checkIdentificativo(txt_vett.get("anacap_codcapo").getText()))
    {
          
        Globs.mexbox(context,"Attenzione","Codice Individuale Capo Errato!",2); 
        txt_vett.get("anacap_codcapo").requestFocusInWindow();
        return false;        
    }
    
     // For any species other than bovine, year and internal number must both be non-zero.
     if (!cmb_vett.get("anacap_specie").getSelectedItem().toString().equalsIgnoreCase(GlobsMac.SPEC_BOV))
     {
        if (txt_vett.get("anacap_anno").getInt().equals(0))
        {
          Globs.mexbox(context,"Attenzione","Attenzione anno obbligatorio!",2); 
          txt_vett.get("anacap_anno").requestFocusInWindow();
          return false; 
        }
    
        if (txt_vett.get("anacap_numint").getInt().equals(0))
        {
          Globs.mexbox(context,"Attenzione","Attenzione numero interno obbligatorio!",2); 
          txt_vett.get("anacap_numint").requestFocusInWindow();
          return false; 
        }
      }  
    
   // A year of 0 counts as not set and passes. A positive year below 1980, such as 1979, is
   // rejected.
   if ((txt_vett.get("anacap_anno").getInt().compareTo(0)>0  && txt_vett.get("anacap_anno").getInt() < 1980)  )
    {
          Globs.mexbox(context,"Attenzione","Attenzione anno non valido!",2); 
          txt_vett.get("anacap_anno").requestFocusInWindow();
          return false;     
    }
        
    if (baseform.getOpenMode() != Globs.MODE_DUP)
    {      
      // Outside duplicate mode the lookup uses species and code only. The null year and number are
      // left out of the filter.
      ArrayList<String> val_keys = new ArrayList<>();  
      val_keys.add(cmb_vett.get("anacap_specie").getSelectedItem().toString());
      val_keys.add(txt_vett.get("anacap_codcapo").getText());
      val_keys.add(null);
      val_keys.add(null);
      if (Globs.DB.findTabRecord(conn,tablename, val_keys))
      { 
        //imposto filtro su chiave (apici raddoppiati nei valori)
        String strfiltro = "";
        ArrayList<String> name_keys = Globs.DB.getTableKeys(gest_table.TAB_NAME);
        // Quotes are doubled, so O'Neil becomes 'O''Neil'. An existing record is reopened in view
        // mode instead of being created.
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
      
// This returns true even after redirecting to an existing record.
return true;      
}
    
}
