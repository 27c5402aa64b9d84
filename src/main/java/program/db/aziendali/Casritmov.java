/*
 * Defines the casritmov table, with its column names, the DDL for the table and its indexes, and
 * two read helpers. findrecord builds a prepared SELECT filtered by whichever of date, number and
 * row are given, and returns a scrollable result set already on its first row, or null. lista
 * turns the same filters into literal SQL in a ListParams WHERE clause and hands it to
 * Popup_Lista, which shows the selection dialog and returns the chosen row.
 */
package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;

public class Casritmov
{
  public static int DB_TYPE = Database.DBAZI;
  public static final String TABLE = "casritmov";                 //table name    
  public static final String DATE   = "casritmov_date";           //date            .DATE
  public static final String NUM   = "casritmov_num";             //num             .INT
  public static final String RIGA  = "casritmov_riga";            //riga            .INT
  public static final String TYPEMOV = "casritmov_typemov";       //tipo di movimento .TINYINT
  public static final String CODE = "casritmov_code";             //codice reversale conto di cassa
  public static final String DESC = "casritmov_desc";             //riferimento descrittivo (utile in fase di lettura)
  public static final String FTELCODE = "casritmov_ftelcode";     //codice tributo (natura)
  public static final String IMPONIB = "casritmov_imponib";       //.DOUBLE  imponibile sul quale calcola ritenuta
  public static final String PERCIMP = "casritmov_percimp";       //.DOUBLE  percentuale imponibile sul quale calcola ritenuta
  public static final String ALIQIMP = "casritmov_aliqimp";       //.DOUBLE  aliquota imponibile sul quale calcola ritenuta
  public static final String IMPORTO = "casritmov_importo";       //importo           .DOUBLE
  public static final String ALIQIVA = "casritmov_aliqiva";       //aliquota iva     .VARCHAR
  public static final String PERCIVA = "casritmov_perciva";       //percentuale iva  .DOUBLE
  public static final String IMPOSTA = "casritmov_imposta";       //imposta calcolata riga .DOUBLE
  public static final String CODERITACC = "casritmov_coderitacc"; //codice rit.d'acc        .VARCHAR
  public static final String CAUSPAGRIT = "casritmov_causpagrit"; //codice causale pag rit.d'acc .VARCHAR
  public static final String PAGDTREG = "casritmov_pagdtreg";     //data modello F24   .DATE
  public static final String PAGNUMREG = "casritmov_pagnumreg";   //numero modello F24 .INT
  public static final String MASTRO  = "casritmov_mastro";        //mastro             .TINYINT
  public static final String CONTO  = "casritmov_conto";          //conto              .TINYINT
  public static final String SOTTOCONTO  = "casritmov_sottoconto";//sottoconto            .INT
  public static final String DOCCODE   = "casritmov_doccode";     //doccode         .VARCHAR
  public static final String DOCDATE   = "casritmov_docdate";     //docdate         .DATE
  public static final String DOCNUM   = "casritmov_docnum";       //docnum          .INT
  public static final String DOCGROUP = "casritmov_docgroup";     //docgroup        .VARCHAR
  public static final String CLIFORTYPE  = "casritmov_clifortype";//clifortype        .INT
  public static final String CLIFORCODE  = "casritmov_cliforcode";//cliforcode        .INT
  public static final String NOTERIGA = "casritmov_noteriga";     //note della riga     .VARCHAR
    
  //valori previsti
  public static final int TYPEMOV_RITE = 0;
  /**
   * Stored in TYPEMOV; the column default is 0, so a row inserted without a type reads as
   * TYPEMOV_RITE.
   */
  public static final int TYPEMOV_CASS = 1;
             
  /**
   * The primary key is (date, num, riga), so one movement is a date plus a number, and its rows
   * are numbered within it; DOCDATE and DOCNUM are NOT NULL although they are not part of the key.
   */
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
    DATE + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " +
    NUM + " INT NOT NULL DEFAULT 0, " +
    RIGA + " INT NOT NULL DEFAULT 0, " +
    TYPEMOV + " TINYINT DEFAULT 0, " +
    CODE + " VARCHAR(10) DEFAULT '', " +
    DESC + " VARCHAR(128) DEFAULT '', " +
    FTELCODE + " VARCHAR(10) DEFAULT '', " +
    IMPONIB + " DOUBLE DEFAULT 0, " +
    PERCIMP + " DOUBLE DEFAULT 0, " +
    ALIQIMP + " DOUBLE DEFAULT 0, " +
    IMPORTO + " DOUBLE DEFAULT 0, " +
    ALIQIVA + " VARCHAR(10) DEFAULT '', " +
    PERCIVA + " DOUBLE DEFAULT 0, " +
    IMPOSTA + " DOUBLE DEFAULT 0, " +
    CODERITACC + " VARCHAR(10) DEFAULT '', " +
    CAUSPAGRIT + " VARCHAR(10) DEFAULT '', " +
    PAGDTREG + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
    PAGNUMREG + " INT DEFAULT 0, " +
    MASTRO + " TINYINT DEFAULT 0, " +
    CONTO + " TINYINT DEFAULT 0, " +
    SOTTOCONTO + " INT DEFAULT 0, " +
    DOCCODE + " VARCHAR(10) DEFAULT '', " +
    DOCDATE + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " +
    DOCNUM + " INT NOT NULL DEFAULT 0, " +
    DOCGROUP + " VARCHAR(25) DEFAULT '', " +
    CLIFORTYPE + " INT DEFAULT 0, " +
    CLIFORCODE + " INT DEFAULT 0, " +
    NOTERIGA + " VARCHAR(128) DEFAULT '', " +
    "PRIMARY KEY (" + DATE + "," + NUM + "," + RIGA + ")" +
  ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    
  /**
   * All three secondary indexes are added in one ALTER statement, so it needs the table from
   * CREATE_TABLE to exist first.
   */
  public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_typemov (" + TYPEMOV + "), " +
                                            " ADD INDEX " + TABLE + "_code (" + CODE + "), " +
                                            " ADD INDEX " + TABLE + "_conto (" + MASTRO + "," + CONTO + "," + SOTTOCONTO + ")"; 

  /**
   * A null argument drops that filter, so all three null reads the whole table ordered by row. On
   * success the caller owns the returned ResultSet and its statement and must close them.
   */
  public static ResultSet findrecord(Connection conn, String date, Integer num, Integer riga)
  {
    ResultSet rs = null;
    PreparedStatement ps = null;
    try
    {
      if (conn == null || conn.isClosed())
        return null;      
      // Each condition is prefixed with "@AND"; the first becomes WHERE and the rest AND, e.g.
      // date and riga given yields " WHERE casritmov_date = ? AND casritmov_riga = ?", while no
      // filters leave where empty.
      String where = "";
      if (date != null )
        where += " @AND " + DATE + " = ?";
      if (num != null )
        where += " @AND " + NUM + " = ?";
      if (riga != null )
        where += " @AND " + RIGA + " = ?";    
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      String query = "SELECT * FROM " + TABLE + where + " ORDER BY " + RIGA;
      // the statement stays open: the returned ResultSet depends on it
      ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      // Parameters are bound under the same null checks in the same order as the WHERE parts, so
      // indexes line up: date null, num 5, riga 2 binds 5 at index 1 and 2 at index 2.
      int x = 1;
      if (date != null)
        ps.setString(x++, date);
      if (num != null) 
        ps.setInt(x++, num);
      if (riga != null) 
        ps.setInt(x++, riga);
      rs = ps.executeQuery();      
      // first() needs the scroll-insensitive type set above; the cursor is left on row one, so a
      // caller must read the current row before calling next() or it skips it.
      if (rs.first())
        return rs;
      // With no rows the statement is closed here, which also closes rs, and null is returned.
      ps.close();
      return null;  
    }
    catch (SQLException err)
    {
      // The SQL error is swallowed, so callers see the same null for a failed query as for no
      // match.
      if (ps != null)
        try { ps.close(); } catch (SQLException e) {}
      return null; 
    }
  } 
  
  /**
   * A null lp gets a fresh ListParams for this table and a non-null titolo overrides its title. An
   * empty date is ignored here, unlike findrecord, where "" still filters on an empty date.
   */
  public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String date, Integer num, Integer riga, ListParams lp) 
  {
    if (lp == null) 
      lp = new ListParams(TABLE);
    if (titolo != null)
      lp.TITOLO = titolo;
    if (date != null && !date.isEmpty()) 
      lp.WHERE += " @AND " + DATE + " = '" + date.replace("\\", "\\\\").replace("'", "''") + "'";
    if (num != null) 
      lp.WHERE += " @AND " + NUM + " = " + num;
    if (riga != null) 
      lp.WHERE += " @AND " + RIGA + " = " + riga;
    // Assigning ORDERBY replaces any ordering the caller set; the list shows newest movements
    // first and rows ascending within each.
    lp.ORDERBY = " ORDER BY " + DATE + " DESC, " + NUM + " DESC, " + RIGA + " ASC"; 
    // The dialog's selection is returned unchanged.
    HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, Casritmov.TABLE, lp);                
    return valoresel;
  }
}
