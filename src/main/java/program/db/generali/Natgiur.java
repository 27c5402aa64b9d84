/*
 * Defines the natgiur table, keyed by an integer code with a description, and the lookups that
 * forms run on it. findrecord binds the code as an int and returns a cursor on the first match.
 * findrecord_obj reads the form field as an integer and shows the matching description in a label.
 * btnrecord_obj wires a button to open the list dialog through lista, optionally bounded by a
 * second field, and writes the chosen code and description back.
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

public class Natgiur {
  public static int    DB_TYPE         = Database.DBGEN;
  public static final String TABLE     = "natgiur";
  public static final String CODE      = "natgiur_code";
  public static final String DESCRIPT  = "natgiur_descript";
  /**
   * The code is an INT, so lookups bind it with setInt and read the form field through getInt.
   */
  public static final String CREATE_TABLE = ""
        + "CREATE TABLE IF NOT EXISTS "+TABLE+" ("
        + CODE      + " INT NOT NULL DEFAULT 0, "
        + DESCRIPT  + " VARCHAR(512) DEFAULT '', "
        + "PRIMARY KEY ("+CODE+")"
        + ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
  public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" ADD INDEX "+TABLE+"_keys ("+CODE+")";

  /**
   * Returns a cursor on the first match, or null when there is no connection, no row matches or
   * the query throws. A null code reads the whole table.
   */
  public static ResultSet findrecord(Integer code) {
    if (Globs.DB.CONN_DBGEN == null) return null;
    ResultSet rs = null;
    try {
      String where = "";
      if (code             != null) where += " @AND "+CODE+" = ?"; 
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      String query = "SELECT * FROM "+TABLE+where;
      PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

      int x=1;
      if (code             != null) ps.setInt (x++, code);
      
      rs = ps.executeQuery();
      // closeOnCompletion is registered after the query has run, so the statement still closes
      // once the returned result set is closed.
      ps.closeOnCompletion();
      if ( rs.first() ) return rs;
      // When nothing matched, closing the statement also closes its result set under JDBC rules.
      ps.close();
      rs = null;
    } catch (SQLException err) {
      rs = null;
    }    
    return rs;
  }

  public static void findrecord_obj(MyTextField objtxt, MyLabel objlbl, String strlbl) {
    if (strlbl == null) strlbl = "";
    objlbl.setText(strlbl);
    try {
      if (!objtxt.getText().isEmpty()) {
        // The field text is read through getInt before the lookup. The label shows STR_NODATA
        // until a found description replaces it.
        ResultSet natgiur = findrecord(objtxt.getInt());
        objlbl.setText(Globs.STR_NODATA);
        if (natgiur != null) {
          objlbl.setText(natgiur.getString(DESCRIPT));
          natgiur.close(); natgiur = null;
        }
      }
    } catch (SQLException e) {
      Globs.gest_errore(null, e, true, false);
    }
  }

  public static void btnrecord_obj(final String progname, MyButton objbtn, final MyTextField objtxt1, 
                                   final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {                                          
    ActionListener[] al = objbtn.getActionListeners();
    // Clearing the old listeners keeps a single handler even when this is called repeatedly for
    // the same button.
    for (int x=0; x<al.length; x++) objbtn.removeActionListener(al[x]);
    objbtn.addActionListener( new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (objtxt1 == null) return;
        objtxt1.requestFocusInWindow();
        
        ListParams lp = null;
        // Only when both fields and a filter are given is a bounded ListParams built; otherwise
        // lista uses its own default.
        if ((objtxt1 != null) && (objtxt2 != null) && (filter != null)) {
          lp = new ListParams("natgiur");
          if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
            // escape the typed value before putting it into the SQL literal
            String value = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
            // Filter 0 keeps codes at or below the second field's value, and any other filter
            // keeps codes at or above it. Typing 5 with filter 0 gives " @AND natgiur_code <=
            // '5'".
            if (filter == 0) lp.WHERE = " @AND "+TABLE+"_code <= '"+value+"'";
            else             lp.WHERE = " @AND "+TABLE+"_code >= '"+value+"'";
          }
        }
        
        HashMap<String, String> valoresel = lista(progname, "Lista Tabella Natura Giuridica", lp);
        // Fields are filled only when the dialog returned a row with a non-empty code.
        if ((valoresel.size() != 0) && (!valoresel.get(CODE).isEmpty())) {
          objtxt1.setText(valoresel.get(CODE));
          objlbl.setText (valoresel.get(DESCRIPT));                
        }
      }
    });
  }
  
  /**
   * A null lp gets a fresh ListParams on natgiur. A supplied lp is changed in place when a title
   * is given.
   */
  public static HashMap<String, String> lista(String progname, String titolo, ListParams lp) {
    if (lp == null) lp = new ListParams("natgiur");
    if (titolo != null) lp.TITOLO = titolo;
    HashMap<String, String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, "natgiur", lp);
    return valoresel;
  }
}
