/*
 * Describes the "promocamp" promotions table and the lookups built on it. findrecord filters by
 * code and by a date that must fall inside the validity period, returning an open ResultSet
 * already positioned on its first row. findrecord_obj uses it to show a promotion's description in
 * a label, and btnrecord_obj wires a button to lista, which opens a Popup_Lista dialog and copies
 * the chosen code and description into text fields and labels.
 */
package program.db.aziendali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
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

public class Promocamp
{
  public static int DB_TYPE = Database.DBAZI;
  
  public static final String TABLE = "promocamp";
  
  /**
   * Primary key, VARCHAR(20) with the case-insensitive collation.
   */
  public static final String PROMOCODE = TABLE+"_promocode";
  public static final String PROMODESC = TABLE+"_promodesc";
  public static final String DTVALIDINIZ = TABLE+"_dtvalidiniz";
  public static final String DTVALIDFINE = TABLE+"_dtvalidfine";
  public static final String FLAGSOSPESA = TABLE+"_flagsospesa";
  /**
   * Seven day-of-week flags, each defaulting to 1, so a new promotion starts enabled for every
   * day.
   */
  public static final String FLAGVAL_LUN = TABLE+"_flagval_lun";
  public static final String FLAGVAL_MAR = TABLE+"_flagval_mar";
  public static final String FLAGVAL_MER = TABLE+"_flagval_mer";
  public static final String FLAGVAL_GIO = TABLE+"_flagval_gio";
  public static final String FLAGVAL_VEN = TABLE+"_flagval_ven";
  public static final String FLAGVAL_SAB = TABLE+"_flagval_sab";
  public static final String FLAGVAL_DOM = TABLE+"_flagval_dom";
  public static final String DTRITPREMINIZ = TABLE+"_dtritpreminiz";
  public static final String DTRITPREMFINE = TABLE+"_dtritpremfine";
  public static final String DOCSABIL = TABLE+"_docsabil";
  public static final String NOTE = TABLE+"_note";
  
  public static final int TYPEDESC_CLI = 0;
  public static final int TYPEDESC_PRO = 1;
  
  public static final String DOCSABIL_SEP = "~";

  // *********************************************************************************************************
  // Create Table
  // *********************************************************************************************************
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+
    TABLE+" ("+
    PROMOCODE+" VARCHAR(20) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
    PROMODESC+" VARCHAR(200) DEFAULT '', "+
    DTVALIDINIZ+" DATE NOT NULL DEFAULT '"+Globs.DEF_DATE+"', "+
    DTVALIDFINE+" DATE NOT NULL DEFAULT '"+Globs.DEF_DATE+"', "+
    FLAGSOSPESA+" BOOL DEFAULT 0, "+
    FLAGVAL_LUN+" BOOL DEFAULT 1, "+
    FLAGVAL_MAR+" BOOL DEFAULT 1, "+
    FLAGVAL_MER+" BOOL DEFAULT 1, "+
    FLAGVAL_GIO+" BOOL DEFAULT 1, "+
    FLAGVAL_VEN+" BOOL DEFAULT 1, "+
    FLAGVAL_SAB+" BOOL DEFAULT 1, "+
    FLAGVAL_DOM+" BOOL DEFAULT 1, "+
    DTRITPREMINIZ+" DATE NOT NULL DEFAULT '"+Globs.DEF_DATE+"', "+
    DTRITPREMFINE+" DATE NOT NULL DEFAULT '"+Globs.DEF_DATE+"', "+
    DOCSABIL+" VARCHAR(1000) DEFAULT '', "+
    NOTE+" VARCHAR(256) DEFAULT '', "+
    
    "PRIMARY KEY ("+PROMOCODE+")"+
    
    ")"+
    " ENGINE = "+Database.DB_ENGINE_INNODB+
    " DEFAULT CHARSET="+Database.DB_CHARSET+
    " COLLATE="+Database.DB_COLLATE_CI+";";
  
  /**
   * Holds Globs.DEF_STRING instead of an index statement; the table has only its primary key.
   */
  public static final String CREATE_INDEX = Globs.DEF_STRING;

  /**
   * Passing null for codepromo and an empty date returns every row; the result is null when
   * nothing matches, the connection is unusable, or SQL fails.
   */
  public static ResultSet findrecord(Connection conn, String codepromo, String date)
  {
    ResultSet rs = null;
    try
    {
      if( conn == null || conn.isClosed() ) { return null; }
      
      String where = Globs.DEF_STRING;
      // Only null skips the code filter; an empty string still adds "= ?" and matches only an
      // empty code.
      if( codepromo != null )
        where += " @AND "+PROMOCODE+" = ?";
      // Both bounds are inclusive: a promotion valid from D1 to D2 matches date D when D1 <= D <=
      // D2.
      if( !Globs.checkNullEmptyDate(date) )
      {
        where += " @AND "+DTVALIDINIZ+" <= ?";
        where += " @AND "+DTVALIDFINE+" >= ?";
      }
      
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      
      String query = "SELECT * FROM promocamp"+ where;

      PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      // Closing the returned ResultSet also closes this statement, so the caller owns cleanup
      // through rs.close().
      ps.closeOnCompletion();

      // Parameters are bound in the same order the conditions were appended: code first, then the
      // date twice.
      int x = 1;
      if( codepromo != null )
        ps.setString(x++, codepromo);
      if( !Globs.checkNullEmptyDate(date) )
      {
        ps.setString(x++, date);
        ps.setString(x++, date);
      }

      rs = ps.executeQuery();
      // first() leaves the cursor on row one, so a caller that calls next() before reading will
      // skip that row.
      if( rs == null || !rs.first() )
      {
        ps.close();
        return null;
      }

      return rs;
    }
    catch (SQLException err)
    {
      return null;
    }
  }

  /**
   * The label shows strlbl when the field is empty, Globs.STR_NODATA when the code is not found,
   * or the promotion description when it is.
   */
  public static void findrecord_obj(Connection conn, MyTextField objtxt, MyLabel objlbl, String strlbl)
  {
    if( strlbl == null )
      strlbl = "";
    objlbl.setText(strlbl);
    try
    {
      String codepromo = null;
      if( objtxt != null && !objtxt.getText().isEmpty() )
      {
        codepromo = objtxt.getText();
      }
      if( codepromo != null )
      {
        ResultSet promo = Promocamp.findrecord(conn, codepromo, null);
        objlbl.setText(Globs.STR_NODATA);
        if( promo != null )
        {
          // Reads by the literal column name, which equals PROMODESC, then closes the ResultSet
          // and with it the statement.
          objlbl.setText(promo.getString("promocamp_promodesc"));
          promo.close();
        }
      }
    }
    catch (SQLException e)
    {
      // Errors are routed to Globs.gest_errore rather than thrown; the label keeps whatever text
      // was last set.
      Globs.gest_errore(null, e, true, false);
    }

  }

  /**
   * Removes all existing listeners first, so calling this again replaces the lookup instead of
   * stacking several dialogs on one click.
   */
  public static void btnrecord_obj(final Connection conn, final String progname, 
                                   final MyButton objbtn, 
                                   final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, 
                                   final MyLabel objlbl1, final MyLabel objlbl2)
  {
    if( objbtn == null )
      return;
    ActionListener[] al = objbtn.getActionListeners();
    for (int x=0; x<al.length; x++)
      objbtn.removeActionListener(al[x]);
    objbtn.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        if( objtxt1 == null )
          return;
        objtxt1.requestFocusInWindow();

        HashMap<String, String> valoresel;
        ListParams lp = null;

        // Builds a range constraint from the other field: filter 0 lists codes up to objtxt2, any
        // other value lists codes from objtxt2 onward.
        if( objtxt1 != null && objtxt2 != null && filter != null )
        {
          lp = new ListParams(Promocamp.TABLE);
          if( objtxt2.isVisible() && !objtxt2.getText().isEmpty() )
          {
            if( filter.equals(0) )
              lp.WHERE = " @AND "+Promocamp.PROMOCODE+" <= '"+objtxt2.getText()+"'";
            else
              lp.WHERE = " @AND "+Promocamp.PROMOCODE+" >= '"+objtxt2.getText()+"'";
          }
        }

        // No code or date filter is passed, so only the range condition from lp, if any, limits
        // the list.
        valoresel = lista(conn, progname, "Lista Promozioni", null, null, lp);
        // An empty map is treated as "nothing selected" and leaves the fields unchanged.
        if( valoresel.size() == 0 )
          return;

        // When both range fields are empty, one choice fills both ends, so the range covers
        // exactly that promotion; otherwise only the first field changes.
        if( objtxt1 != null && objtxt1.getText().isEmpty() && 
            objtxt2 != null && objtxt2.getText().isEmpty() )
        {
          objtxt1.setText(valoresel.get(Promocamp.PROMOCODE));
          if( objlbl1 != null )
            objlbl1.setText(valoresel.get(Promocamp.PROMODESC));
          objtxt2.setText(valoresel.get(Promocamp.PROMOCODE));
          if( objlbl2 != null )
            objlbl2.setText(valoresel.get(Promocamp.PROMODESC));
        }
        else
        {
          objtxt1.setText(valoresel.get(Promocamp.PROMOCODE));
          if( objlbl1 != null )
            objlbl1.setText(valoresel.get(Promocamp.PROMODESC));
        }
      }
    });
  }

  /**
   * Opens the selection dialog for promotions and returns the chosen row's values as
   * column-to-value pairs.
   */
  public static HashMap<String, String> lista(Connection conn, String progname, String titolo, 
                                              String codepromo,
                                              String daterif,
                                              ListParams lp)
  {
    // Conditions are appended to lp.WHERE, so filters already present in a caller-supplied
    // ListParams are kept.
    if( lp == null )
      lp = new ListParams(Promocamp.TABLE);
    if( titolo != null )
      lp.TITOLO = titolo;
    // Values are embedded in SQL literals: escape backslashes and quotes
    if( codepromo != null )
      lp.WHERE += " @AND "+Promocamp.PROMOCODE+" = '"+codepromo.replace("\\", "\\\\").replace("'", "''")+"'";
    if( !Globs.checkNullEmptyDate(daterif) )
    {
      // A quote is doubled, so "a'b" becomes "a''b", and each backslash is doubled before the
      // value is placed between quotes.
      String daterifsql = daterif.replace("\\", "\\\\").replace("'", "''");
      lp.WHERE += " @AND "+Promocamp.DTVALIDINIZ+" <= '"+daterifsql+"'";
      lp.WHERE += " @AND "+Promocamp.DTVALIDFINE+" >= '"+daterifsql+"'";
    }
    
    HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, Promocamp.TABLE, lp);
    return valoresel;
  }
}
