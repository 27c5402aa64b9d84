/*
 * Describes the user-group table (name key, description, numeric type) as SQL text and column-name
 * constants, and offers lookups on it through the general database connection. findrecord builds a
 * parameterized SELECT and returns a result already positioned on its first row. findrecord_obj
 * passes a text field's value to findrecord and writes the description into a label. lista opens
 * the shared selection popup on the same table. The caller of findrecord owns the returned
 * ResultSet and must close it.
 */
package program.db.generali;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;

//-----------------------------------------------------------------------------------------
public class Utigroup
//-----------------------------------------------------------------------------------------
{
    //== CONNESSIONE AL DB UTILIZZATO ==========================================
    public static int DB_TYPE = Database.DBGEN;
    
    //== COSTANTI PER IL NOME DELLA TABELLA DEL DATABASE ===================
    public static final String TABLE = "utigroup";
    
    //== COSTANTI PER I CAMPI DELLA TABELLA ================================
    public static final String NAME               = TABLE+"_name";
    public static final String DESCRIPT           = TABLE+"_descript";
    /**
     * Column names are the table name plus a suffix, so NAME is "utigroup_name" and TYPE is
     * "utigroup_type".
     */
    public static final String TYPE               = TABLE+"_type";

    //== COSTANTI E VARIABILI PER TIPI E DEFAULT ===========================
    public static final int TYPE_SUPERVIS         = 0; // Supervisore
    /**
     * These are the values stored in TYPE; the column default 0 in CREATE_TABLE equals
     * TYPE_SUPERVIS.
     */
    public static final int TYPE_AMMINIST         = 1; // Amministratori
    public static final int TYPE_GENERICO         = 2; // Generico
    
    //== COSTANTI PER LA CREAZIONE E L'INDICIZZAZIONE ======================
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
            NAME+               " VARCHAR(40) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
            DESCRIPT+           " VARCHAR(256) DEFAULT '', "+
            TYPE+               " INT DEFAULT 0, "+
            "PRIMARY KEY ("+
            NAME+
            ")"+
            ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";

    /**
     * One ALTER TABLE with two comma-separated ADD INDEX clauses: an index named utigroup_keys on
     * the key column, and an index named after the description column itself.
     */
    public static final String CREATE_INDEX =
        "ALTER TABLE "+TABLE+
        " ADD INDEX "+TABLE+"_keys ("+NAME+"), "+
        " ADD INDEX "+DESCRIPT+" ("+DESCRIPT+")";


//-----------------------------------------------------------------------------------------
//  FINDRECORD
//-----------------------------------------------------------------------------------------
//  Trova un record su tabella
//-----------------------------------------------------------------------------------------
public static ResultSet findrecord(String name)
{
    // Without an open general-database connection the lookup reports not found instead of
    // throwing.
    if (Globs.DB.CONN_DBGEN == null) return null;
    ResultSet rs = null;
    try 
    {
        //== COSTRUISCE LA QUERY CON I PARAMETRI WHERE =====================
        String where = "";
        // Each filter is appended with an @AND marker; the first marker becomes WHERE and any
        // later ones become AND. With name null no filter is added, so the query reads every row
        // and the first one is returned.
        if (name != null) where += " @AND "+Utigroup.NAME+" = ?";
        where = where.replaceFirst("@AND", "WHERE");
        where = where.replaceAll("@AND", "AND");
        String query = "SELECT * FROM "+Utigroup.TABLE + where;
        // A scrollable result is needed for rs.first() below; closeOnCompletion makes closing the
        // returned ResultSet also close this statement.
        PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        ps.closeOnCompletion();
        //== TRASFERISCE I PARAMETRI ====================================
        int x=1;
        if (name != null) ps.setString(x++, name);    
        rs = ps.executeQuery();
        // On a match the cursor already sits on the first row, so callers can read columns
        // directly, as findrecord_obj does.
        if (rs.first()) return rs;
        rs.close();
    }
    catch (SQLException err) 
    {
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
public static void findrecord_obj(final MyTextField objtxt, final MyLabel objlbl, String strlbl)
{
    // The label is first reset to strlbl, or to blank if it is null, and an empty text field stops
    // here with that text. Otherwise STR_NODATA is shown, and it is replaced by the description
    // only when a row is found.
    if (strlbl == null) strlbl = "";
    objlbl.setText(strlbl);
    try { if (!objtxt.getText().isEmpty()) {
        ResultSet utigroup = Utigroup.findrecord(objtxt.getText());
        objlbl.setText(Globs.STR_NODATA);
        if (utigroup != null) {
            objlbl.setText(utigroup.getString(Utigroup.DESCRIPT));
            utigroup.close();
        }
    }} catch (SQLException e) { Globs.gest_errore(null, e, true, false); }
}



//-----------------------------------------------------------------------------------------
//  LISTA
//-----------------------------------------------------------------------------------------
//  Mostra la lista dei record su tabella
//-----------------------------------------------------------------------------------------
public static HashMap<String,String> lista(String progname, String titolo, ListParams lp)
{
    // Without caller parameters a default list over the whole table is used, and a non-null titolo
    // overrides the list title. The returned map is the selection as given back by
    // Popup_Lista.showDialog.
    if (lp == null) lp = new ListParams(Utigroup.TABLE);    
    if (titolo != null) lp.TITOLO = titolo;
    HashMap<String,String> valoresel = 
            Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, Utigroup.TABLE, lp);
   return valoresel;
}
//-----------------------------------------------------------------------------------------




}
//=========================================================================================
