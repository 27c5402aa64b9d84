/*
 * Defines the naturaiva table, keyed by a case-insensitive VARCHAR code with a long description,
 * and the lookups that forms run on it. findrecord queries the general connection and returns a
 * cursor on the first match. findrecord_obj shows the description for the code typed in a field.
 * btnrecord_obj attaches a single listener to a button that opens the list dialog through lista,
 * optionally bounded by a second field, and copies the selection back.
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

public class Naturaiva {
  public static int    DB_TYPE         = Database.DBGEN;
  public static final String TABLE     = "naturaiva";
  public static final String CODE      = "naturaiva_code";
  public static final String DESCRIPT  = "naturaiva_descript";
  /**
   * The description allows up to 1024 characters, twice the size used by the other lookup tables
   * here.
   */
  public static final String CREATE_TABLE = ""
        + "CREATE TABLE IF NOT EXISTS "+TABLE+" ("
        + CODE      + " VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
        + DESCRIPT  + " VARCHAR(1024) DEFAULT '', "
        + "PRIMARY KEY ("+CODE+")"
        + ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
  public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" ADD INDEX "+TABLE+"_keys ("+CODE+")";

  /**
   * Returns a cursor on the first match, or null when there is no connection, no row matches or
   * the query throws. A null code reads the whole table.
   */
  public static ResultSet findrecord(String code) {
    if (Globs.DB.CONN_DBGEN == null) return null;
    ResultSet rs = null;
    // ps is declared outside the try block so the catch block can still close it when preparing or
    // executing the query fails.
    PreparedStatement ps = null;
    try {
      String where = "";
      if (code             != null) where += " @AND "+CODE+" = ?";
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      String query = "SELECT * FROM "+TABLE+where;
      ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      // With closeOnCompletion, closing the returned result set also releases this statement.
      ps.closeOnCompletion();

      int x=1;
      if (code             != null) ps.setString (x++, code);
      
      rs = ps.executeQuery();
      if ( rs.first() ) return rs;
      // Closing the empty result set also closes the statement, through closeOnCompletion.
      rs.close();
      rs = null;
    } catch (SQLException err) {
      rs = null;
      try { if (ps != null) ps.close(); } catch (SQLException ignored) { }
    }    
    return rs;
  }

  public static void findrecord_obj(MyTextField objtxt, MyLabel objlbl, String strlbl) {
    if (strlbl == null) strlbl = "";
    objlbl.setText(strlbl);
    try {
      if (!objtxt.getText().isEmpty()) {
        // The label shows STR_NODATA until the description of a matching row replaces it; an empty
        // field leaves strlbl.
        ResultSet regfisc = findrecord(objtxt.getText());
        objlbl.setText(Globs.STR_NODATA);
        if (regfisc != null) {
          objlbl.setText(regfisc.getString(DESCRIPT));
          regfisc.close(); regfisc = null;
        }
      }
    } catch (SQLException e) {
      Globs.gest_errore(null, e, true, false);
    }
  }

  public static void btnrecord_obj(final String progname, MyButton objbtn, final MyTextField objtxt1, 
                                   final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {                                          
    // Removing every current listener stops repeated calls from piling up handlers on the same
    // button.
    ActionListener[] al = objbtn.getActionListeners();
    for (int x=0; x<al.length; x++) objbtn.removeActionListener(al[x]);
    objbtn.addActionListener( new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (objtxt1 == null) return;
        objtxt1.requestFocusInWindow();
        
        ListParams lp = null;
        if ((objtxt1 != null) && (objtxt2 != null) && (filter != null)) {
          lp = new ListParams("naturaiva");
          if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
            // escape the typed value before putting it into the SQL literal
            String value = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
            // Filter 0 lists codes up to the second field's value, and any other filter lists
            // codes from it onward. Backslashes and quotes are doubled, so a\b becomes 'a\\b'.
            if (filter == 0) lp.WHERE = " @AND "+TABLE+"_code <= '"+value+"'";
            else             lp.WHERE = " @AND "+TABLE+"_code >= '"+value+"'";
          }
        }
        
        // No title is passed, so lista leaves lp.TITOLO as ListParams set it.
        HashMap<String, String> valoresel = lista(progname, null, lp);
        // An empty map or an empty code means nothing was selected, and the form keeps its values.
        if ((valoresel.size() != 0) && (!valoresel.get(CODE).isEmpty())) {
          objtxt1.setText(valoresel.get(CODE));
          objlbl.setText (valoresel.get(DESCRIPT));                
        }
      }
    });
  }
  
  /**
   * A null lp gets a fresh ListParams on naturaiva. The returned map comes straight from
   * Popup_Lista.showDialog.
   */
  public static HashMap<String, String> lista(String progname, String titolo, ListParams lp) {
    if (lp == null) lp = new ListParams("naturaiva");
    if (titolo != null) lp.TITOLO = titolo;
    HashMap<String, String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, "naturaiva", lp);
    return valoresel;
  }
}
