/*
 * Keeps the intermediaries in the intermed table of the general database, keyed by code, and links
 * them to form controls. findrecord reads one code through Globs.DB.CONN_DBGEN. findrecord_obj
 * uses it to show, on a label, the name for the code typed in a field. btnrecord_obj wires a
 * button to the list dialog opened by lista, optionally bounded by a second field's code, and
 * writes the chosen code and name back.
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

/**
 * Intermediari abilitati alla trasmissione telematica delle dichiarazioni.
 */
public class Intermed {
  public static int    DB_TYPE         = Database.DBGEN;
  public static final String TABLE     = "intermed";
  // PK
  public static final String CODE      = TABLE+"_code";        // varchar(10) codice intermediario
  //
  public static final String RAGSOC    = TABLE+"_ragsoc";      // varchar(256) denominazione
  public static final String RAGPIVA   = TABLE+"_ragpiva";     // varchar(11) partita iva
  public static final String RAGCF     = TABLE+"_ragcf";       // varchar(16) codice fiscale
  public static final String CAFISCR   = TABLE+"_cafiscr";     // varchar(10) numero di iscrizione all'albo dei CAF
  public static final String CREATE_TABLE = ""
        + "CREATE TABLE IF NOT EXISTS "+TABLE+" ("
        + CODE      + " VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "
        + RAGSOC    + " VARCHAR(256) DEFAULT '', "
        + RAGPIVA   + " VARCHAR(11) DEFAULT '', "
        + RAGCF     + " VARCHAR(16) DEFAULT '', "
        + CAFISCR   + " VARCHAR(10) DEFAULT '', "
        + "PRIMARY KEY ("+CODE+")"
        + ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
  public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" ADD INDEX "+TABLE+"_keys ("+CODE+"), ADD INDEX "+RAGSOC+" ("+RAGSOC+")";

  /**
   * Returns the result set on its first row, or null with no general connection, no match or an
   * SQL error; a null code adds no condition, so the first row of the table comes back. The caller
   * closes the result set.
   */
  public static ResultSet findrecord(String code) {
    if (Globs.DB.CONN_DBGEN == null) return null;
    try {
      String where = "";
      // Each condition starts with @AND; the first becomes WHERE and any later ones AND, so " @AND
      // intermed_code = ?" turns into " WHERE intermed_code = ?".
      if (code != null) where += " @AND "+CODE+" = ?";
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement("SELECT * FROM "+TABLE+where, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      // Closing the returned result set then also closes this statement, so callers only close the
      // result set.
      ps.closeOnCompletion();
      int x=1;
      if (code != null) ps.setString(x++, code);
      ResultSet rs = ps.executeQuery();
      if (rs.first()) return rs;
      // With no row nothing leaves the method, so the statement is closed here.
      ps.close();
    } catch (SQLException err) {
      return null;
    }
    return null;
  }

  /**
   * The label keeps strlbl while the field is empty, takes the name on a match, and otherwise
   * shows Globs.STR_NODATA.
   */
  public static void findrecord_obj(MyTextField objtxt, MyLabel objlbl, String strlbl) {
    if (strlbl == null) strlbl = "";
    objlbl.setText(strlbl);
    try {
      if (!objtxt.getText().isEmpty()) {
        ResultSet intermed = findrecord(objtxt.getText());
        // Set before the lookup so that a miss, or a null result, leaves this text shown.
        objlbl.setText(Globs.STR_NODATA);
        if (intermed != null) {
          objlbl.setText(intermed.getString(RAGSOC));
          intermed.close();
        }
      }
    } catch (SQLException e) {
      Globs.gest_errore(null, e, true, false);
    }
  }

  /**
   * The button opens the list and copies the chosen code and name. With objtxt2 and filter set,
   * the list starts from objtxt2's code (filter 0: up to it, otherwise from it).
   */
  public static void btnrecord_obj(final String progname, MyButton objbtn, final MyTextField objtxt1,
                                   final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
    // Removing the old listeners means a second call replaces the handler instead of adding
    // another one.
    ActionListener[] al = objbtn.getActionListeners();
    for (int x=0; x<al.length; x++) objbtn.removeActionListener(al[x]);
    objbtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (objtxt1 == null) return;
        objtxt1.requestFocusInWindow();
        ListParams lp = null;
        // The bound applies only while the second field is visible and holds a code.
        if (objtxt2 != null && filter != null && objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
          lp = new ListParams(TABLE);
          // The value goes inside a quoted SQL literal, so backslashes and single quotes are
          // doubled: C'05 becomes C''05.
          String value = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
          // For example, filter 0 with "C05" gives " @AND intermed_code <= 'C05'"; any other
          // filter gives ">=".
          lp.WHERE = " @AND "+CODE+(filter == 0 ? " <= '" : " >= '")+value+"'";
        }
        HashMap<String, String> valoresel = lista(progname, "Lista Intermediari", lp);
        // The fields change only when the dialog returns a row with a non-empty code.
        if (valoresel.size() != 0 && !valoresel.get(CODE).isEmpty()) {
          objtxt1.setText(valoresel.get(CODE));
          objlbl.setText(valoresel.get(RAGSOC));
        }
      }
    });
  }

  public static HashMap<String, String> lista(String progname, String titolo, ListParams lp) {
    // A null lp gets fresh parameters; the title is replaced only when one is given.
    if (lp == null) lp = new ListParams(TABLE);
    if (titolo != null) lp.TITOLO = titolo;
    return Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, TABLE, lp);
  }
}
