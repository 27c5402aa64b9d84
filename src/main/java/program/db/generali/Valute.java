/*
 * Defines the currency table (code key, description, currency name, symbol, decimals, euro
 * exchange rate, EU flag, notes) as SQL text and column constants, plus UI helpers over the
 * general database connection. findrecord returns a ResultSet positioned on the first matching
 * row. findrecord_obj uses that result to fill a label and an optional rate field. btnrecord_obj
 * installs a button handler that opens lista, optionally bounded by a second code field, and
 * copies the chosen code and description back. Callers of findrecord must close the result.
 */
package program.db.generali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;

//-----------------------------------------------------------------------------------------
public class Valute
//-----------------------------------------------------------------------------------------
{
    //== CONNESSIONE AL DB UTILIZZATO ==========================================
    public static int DB_TYPE = Database.DBGEN;
    
    //== COSTANTI PER IL NOME DELLA TABELLA DEL DATABASE ===================
    public static final String TABLE = "valute";
    
    //== COSTANTI PER I CAMPI DELLA TABELLA ================================
    public static final String CODE               = TABLE+"_code";
    public static final String DESCRIPT           = TABLE+"_descript";
    public static final String MONETA             = TABLE+"_moneta";
    public static final String SIMBOLO            = TABLE+"_simbolo";
    public static final String DECIMALI           = TABLE+"_decimali";
    /**
     * The exchange rate is stored as DOUBLE; findrecord_obj copies it into a text field as text
     * through getString.
     */
    public static final String CAMBIOEUR          = TABLE+"_cambioeur";
    public static final String MONETAUE           = TABLE+"_monetaue";
    public static final String NOTE               = TABLE+"_note";
    
    //== COSTANTI PER LA CREAZIONE E L'INDICIZZAZIONE ======================
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
            CODE+               " VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
            DESCRIPT+           " VARCHAR(128) DEFAULT '', "+
            MONETA+             " VARCHAR(10) DEFAULT '', "+
            SIMBOLO+            " VARCHAR(10) DEFAULT '', "+
            DECIMALI+           " INT DEFAULT 0, "+
            CAMBIOEUR+          " DOUBLE DEFAULT 0, "+
            MONETAUE+           " BOOL DEFAULT 0, "+
            NOTE+               " VARCHAR(256) DEFAULT '', "+
            "PRIMARY KEY ("+
            CODE+
            ")"+
            ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";

    /**
     * One ALTER TABLE adds an index named valute_keys on the code key and an index named after the
     * description column.
     */
    public static final String CREATE_INDEX =
        "ALTER TABLE "+TABLE+
        " ADD INDEX "+TABLE+"_keys ("+CODE+"), "+
        " ADD INDEX "+DESCRIPT+" ("+DESCRIPT+")";

//-----------------------------------------------------------------------------------------
//  FINDRECORD
//-----------------------------------------------------------------------------------------
//  Trova un record su tabella
//-----------------------------------------------------------------------------------------
public static ResultSet findrecord(String code)
{
    if (Globs.DB.CONN_DBGEN == null) return null;
    ResultSet rs = null;
    PreparedStatement ps = null;
    try 
    {
        //== COSTRUISCE LA QUERY CON I PARAMETRI WHERE =====================
        String where = "";
        // This uses the @AND placeholder scheme: one filter becomes " WHERE valute_code = ?". With
        // code null there is no WHERE, and the first row of the whole table is returned.
        if (code != null) where += " @AND "+Valute.CODE+" = ?";
        where = where.replaceFirst("@AND", "WHERE");
        where = where.replaceAll("@AND", "AND");
        String query = "SELECT * FROM "+Valute.TABLE + where;
        // ps is declared outside the try so the catch block can close it; closeOnCompletion ties
        // the statement's life to the returned ResultSet.
        ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        ps.closeOnCompletion();
        //== TRASFERISCE I PARAMETRI ====================================
        int x=1;
        if (code != null) ps.setString(x++, code);    
        rs = ps.executeQuery();
        // When no row matches, the statement is closed explicitly and null is returned, the same
        // result as for an SQL error.
        if (rs.first()) return rs;
        ps.close();
    }
    catch (SQLException err) 
    {
        try { if (ps != null) ps.close(); } catch (SQLException e) {}
        return null;    
    }
    return null;
}

//-----------------------------------------------------------------------------------------
//  FINDRECORD_OBJ
//-----------------------------------------------------------------------------------------
//  Trova un record da un Oggetto MyTextField e mostra il risultato
//  sull'Oggetto MyLabel che riceve l'evento lostFocus() con l'input "code"
//  il parametro <strlbl> serve per restituire in esca il testo della label
//-----------------------------------------------------------------------------------------
public static void findrecord_obj(final MyTextField objtxt, final MyLabel objlbl, 
                                  final MyTextField txt_valcambio, String strlbl)
{
    // The label falls back to strlbl. A non-empty code shows STR_NODATA until a row is found, then
    // the description, and txt_valcambio, when given, receives the exchange rate.
    if (strlbl == null) strlbl = "";
    objlbl.setText(strlbl);
    try { if (!objtxt.getText().isEmpty()) {
        ResultSet valute = Valute.findrecord(objtxt.getText());
        objlbl.setText(Globs.STR_NODATA);
        if (valute != null) {
            objlbl.setText(valute.getString(Valute.DESCRIPT));
            if (txt_valcambio != null) txt_valcambio.setText(valute.getString(Valute.CAMBIOEUR));
            valute.close();
        }
    }} catch (SQLException e) { Globs.gest_errore(null, e, true, false); }
}



//-----------------------------------------------------------------------------------------
//  BTNRECORD_OBJ
//-----------------------------------------------------------------------------------------
//  Seleziona un record da un Oggetto MyTextField e mostra la lista di selezione
//  sull'Oggetto MyLabel che riceve l'evento onClick() con l'input "code"
//  Se <objtxt2> è una textbox che contiene un CODE VALUTA, allora esegue un filtro 
//  a valori minori (filter=0) o maggiori (filter diverso da 0)
//-----------------------------------------------------------------------------------------
public static void btnrecord_obj(final String progname, final MyButton objbtn, 
                        final MyTextField objtxt1, final MyTextField objtxt2, 
                        final Integer filter, final MyLabel objlbl)
{
    //== PULISCE L'OGGETTO ACTION DEL BOTTONE =============================
    ActionListener[] al = objbtn.getActionListeners();
    // All existing listeners are removed first, so calling this again for the same button replaces
    // the handler instead of opening the list once per call.
    for(int x=0; x<al.length; x++) {objbtn.removeActionListener(al[x]);}
    
    //== ACTION DELL'OGGETTO BOTTONE =======================================
    objbtn.addActionListener(new ActionListener() 
    {   @Override
        public void actionPerformed(ActionEvent e) 
        {
            // Without a target field nothing happens; otherwise focus goes back to it before the
            // list opens.
            if (objtxt1 == null) return;
            objtxt1.requestFocusInWindow();
            ListParams lp = null;
            // A range filter is prepared only when objtxt2 and filter are both given. Otherwise lp
            // stays null and lista falls back to a default list over the whole table.
            if (objtxt1 != null && objtxt2 != null && filter != null) 
            {
                lp = new ListParams(Valute.TABLE);
                // A hidden or empty bound field leaves lp without a WHERE, so the full list is
                // shown.
                if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) 
                {
                    //== ESCAPE DEL VALORE INSERITO NEL LITERAL SQL ==========
                    String filtro = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
                    // The bound is embedded as a quoted literal: backslashes are doubled, then
                    // quotes, so O'B becomes O''B. filter 0 lists codes up to the bound (<=), and
                    // any other value lists codes from it upward (>=), written with the same @AND
                    // marker findrecord uses.
                    if (filter.equals(0)) lp.WHERE = 
                            " @AND "+Valute.CODE+" <= '"+filtro+"'"; 
                    else lp.WHERE = 
                            " @AND "+Valute.CODE+" >= '"+filtro+"'"; 
                }
            }
            HashMap<String,String> valoresel = 
                Valute.lista(progname, "Lista Tabella delle Valute", lp);
            // A selection is copied back only when the map is non-empty and holds a non-blank
            // code; objtxt1 gets the code and objlbl the description.
            if (valoresel.size() != 0) if (!valoresel.get(Valute.CODE).isEmpty()) {
            objtxt1.setText(valoresel.get(Valute.CODE));
            objlbl.setText(valoresel.get(Valute.DESCRIPT));
        }}
    });
}


//-----------------------------------------------------------------------------------------
//  LISTA
//-----------------------------------------------------------------------------------------
//  Mostra la lista dei record su tabella
//-----------------------------------------------------------------------------------------
public static HashMap<String,String> lista(String progname, String titolo, ListParams lp)
{
    // With no caller parameters the whole currency table is listed, and a non-null titolo replaces
    // the list title.
    if (lp == null) lp = new ListParams(Valute.TABLE);    
    if (titolo != null) lp.TITOLO = titolo;
    HashMap<String,String> valoresel = 
            Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, Valute.TABLE, lp);
   return valoresel;
}
//-----------------------------------------------------------------------------------------






}
//=========================================================================================
