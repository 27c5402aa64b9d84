/*
 * Defines the schema of the mansioni table, keyed by a case-insensitive VARCHAR code with a
 * description and a note, and the lookups that forms run on it. findrecord runs a parameterised
 * query on the general database connection and returns a cursor on the first match. findrecord_obj
 * uses it to show a code's description in a label. btnrecord_obj wires a button to open the list
 * dialog through lista, optionally bounded by a second field, and copies the chosen code and
 * description back into the form.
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

public class Mansioni {
  /**
   * Not final, unlike the other constants; it holds Database.DBGEN, the database this table is
   * created in.
   */
  public static int    DB_TYPE         = Database.DBGEN;
  public static final String TABLE     = "mansioni";
  public static final String CODE      = "mansioni_code";
  public static final String DESCRIPT  = "mansioni_descript";
  public static final String NOTE      = "mansioni_note";
  /**
   * The key column uses the case-insensitive collation, so two codes that differ only in case
   * collide on the primary key.
   */
  public static final String CREATE_TABLE = ""
        + "CREATE TABLE IF NOT EXISTS "+TABLE+" ("
        + CODE      + " VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
        + DESCRIPT  + " VARCHAR(512) DEFAULT '', "
        + NOTE      + " VARCHAR(256) DEFAULT '', "
        + "PRIMARY KEY ("+CODE+")"
        + ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
  public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" ADD INDEX "+TABLE+"_keys ("+CODE+")";

  /**
   * Returns null when there is no connection, nothing matches or the query throws, so callers only
   * need a null check. Otherwise the cursor is already on the first row. A null code applies no
   * filter and yields the first row of the whole table.
   */
  public static ResultSet findrecord(String code) {
    if (Globs.DB.CONN_DBGEN == null) return null;
    ResultSet rs = null;
    try {
      String where = "";
      // Each condition starts with the @AND marker. The first marker becomes WHERE and the rest
      // become AND, so code "A1" gives " WHERE mansioni_code = ?" and a null code gives an empty
      // clause.
      if (code             != null) where += " @AND "+CODE+" = ?";
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      String query = "SELECT * FROM "+TABLE+where;
      PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      // With closeOnCompletion the statement closes itself once the returned result set is closed,
      // which is how callers release it.
      ps.closeOnCompletion();

      int x=1;
      // Parameters are bound from index 1 in the same order the conditions were appended.
      if (code             != null) ps.setString (x++, code);
      
      rs = ps.executeQuery();
      if ( rs.first() ) return rs;
      rs.close(); ps.close(); rs = null;
    } catch (SQLException err) {
      rs = null;
    }    
    return rs;
  }

  /**
   * The label ends as strlbl when the field is empty, Globs.STR_NODATA when no row matches, or the
   * description that was found.
   */
  public static void findrecord_obj(MyTextField objtxt, MyLabel objlbl, String strlbl) {
    if (strlbl == null) strlbl = "";
    objlbl.setText(strlbl);
    try {
      if (!objtxt.getText().isEmpty()) {
        ResultSet rs = findrecord(objtxt.getText());
        objlbl.setText(Globs.STR_NODATA);
        if (rs != null) {
          objlbl.setText(rs.getString(DESCRIPT));
          rs.close(); rs = null;
        }
      }
    } catch (SQLException e) {
      Globs.gest_errore(null, e, true, false);
    }
  }

  public static void btnrecord_obj(final String progname, MyButton objbtn, final MyTextField objtxt1, 
                                   final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {                                          
    // Existing listeners are removed first, so calling this again on the same button does not
    // stack handlers that would open several dialogs.
    ActionListener[] al = objbtn.getActionListeners();
    for (int x=0; x<al.length; x++) objbtn.removeActionListener(al[x]);
    objbtn.addActionListener( new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (objtxt1 == null) return;
        objtxt1.requestFocusInWindow();
        
        ListParams lp = null;
        // Without a second field or a filter, lp stays null and lista falls back to an unfiltered
        // ListParams.
        if ((objtxt1 != null) && (objtxt2 != null) && (filter != null)) {
          lp = new ListParams("mansioni");
          if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
            // escape the typed value before putting it into the SQL literal
            String value = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
            // Filter 0 lists codes up to the second field's value, and any other filter lists
            // codes from it onward. Typing O'K produces the literal 'O''K'.
            if (filter == 0) lp.WHERE = " @AND "+TABLE+"_code <= '"+value+"'";
            else             lp.WHERE = " @AND "+TABLE+"_code >= '"+value+"'";
          }
        }
        
        HashMap<String, String> valoresel = lista(progname, "Lista Tabella Mansioni", lp);
        // An empty map or an empty code means nothing was chosen, and the form is left unchanged.
        if ((valoresel.size() != 0) && (!valoresel.get(CODE).isEmpty())) {
          objtxt1.setText(valoresel.get(CODE));
          objlbl.setText (valoresel.get(DESCRIPT));                
        }
      }
    });
  }
  
  public static HashMap<String, String> lista(String progname, String titolo, ListParams lp) {
    if (lp == null) lp = new ListParams("mansioni");
    if (titolo != null) lp.TITOLO = titolo;
    HashMap<String, String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, "mansioni", lp);
    return valoresel;
  }
}
