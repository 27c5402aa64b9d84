/*
 * Defines the MySQL schema of the intramov table, plus two lookups on it. Rows are keyed by
 * registration date, registration number and line, and carry customer or supplier data, document
 * and referenced document data, amounts and classification codes. findrecord binds date, number
 * and line into a prepared SELECT sorted by line. lista adds a date filter and a date-then-number
 * sort to a ListParams and returns what Popup_Lista.showDialog returns.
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

/**
 * program.db.aziendali.Intramov.java
 * <p/>
 * Classe per la gestione della tabella Intrastat
 * <p/>
 *
 */

public class Intramov {

  /**
   * Database selector, set to Database.DBAZI; it can be reassigned because it is not final.
   */
  public static int DB_TYPE = Database.DBAZI;

  // nome tabella
  public static final String TABLE = "intramov";

  // nomi colonnna
  public static final String DTREG = TABLE+"_dtreg";                        // data registrazione
  /**
   * Together with DTREG and RIGA this forms the primary key, so one registration can hold many
   * lines, told apart by RIGA.
   */
  public static final String NUMREG = TABLE+"_numreg";                      // numero registrazione
  public static final String RIGA = TABLE+"_riga";

  public static final String CLIFORTYPE = TABLE+"_clifortype";        // tipo cli/for
  public static final String CLIFORCODE = TABLE+"_cliforcode";
  public static final String DOCCODE = TABLE+"_doccode";
  public static final String DOCDATE = TABLE+"_docdate";
  public static final String DOCNUM = TABLE+"_docnum";
  public static final String DOCGROUP = TABLE+"_docgroup";
  public static final String RIFDOCCODE = TABLE+"_rifdoccode";
  public static final String RIFDOCDATE = TABLE+"_rifdocdate";
  public static final String RIFDOCNUM = TABLE+"_rifdocnum";
  public static final String RIFDOCGROUP = TABLE+"_rifdocgroup";
  public static final String RIFDOCDTREG = TABLE+"_rifdocdtreg";
  public static final String TYPEOPERAZ = TABLE+"_typeoperaz";
  public static final String TYPEBENSER = TABLE+"_typebenser";
  public static final String IMPORTO = TABLE+"_importo";                // importo in euro
  public static final String IMPORTO_VAL = TABLE+"_importo_val";        // importo in valuta straniera
  public static final String DTSENDFILE = TABLE+"_dtsendfile";          // data trasmissione file Agenzia delle Dogane
  public static final String CODNATURA_A = TABLE+"_codnatura_a";        // codice natura operazione A
  public static final String CODNATURA_B = TABLE+"_codnatura_b";        // codice natura operazione B
  public static final String NOMENCLCOMB = TABLE+"_nomenclcomb";        // codice nomenclatura operazione combinata
  public static final String MASSANETTA = TABLE+"_massanetta";          // massa netta
  public static final String UNITASUPPL = TABLE+"_unitasuppl";          // unita supplementare
  public static final String VALORESTAT = TABLE+"_valorestat";          // valore statistico
  public static final String CODCONSEGNA = TABLE+"_codconsegna";        // codice consegna
  public static final String CODMODTRASP = TABLE+"_codmodtrasp";        // codice modo trasporto
  public static final String CODNAZORIG = TABLE+"_codnazorig";          // codice nazione di origine
  public static final String CODPRVACQVEN = TABLE+"_codprvacqven";          // codice provincia di origine/destinazione
  public static final String CODNAZACQVEN = TABLE+"_codnazacqven";          // codice nazione di acquisto/vendita
  public static final String SERVCODE = TABLE+"_servcode";              // codice prestazione servizi per servizi
  public static final String MODEROGAZ = TABLE+"_moderogaz";            // modalita' erogazione per servizi
  public static final String MODINCASS = TABLE+"_modincass";            // modalita' incasso
  public static final String CODNAZPAG = TABLE+"_codnazpag";            // codice nazione di pagamento



  /**
   * Values for the TINYINT clifortype column; because the column defaults to 0, a row inserted
   * without it reads as CLIFORTYPE_CLI.
   */
  public static final int CLIFORTYPE_CLI = 0;                           // tipo cli/for
  public static final int CLIFORTYPE_FOR = 1;

  /**
   * Values for typeoperaz; the column default of 0 matches TYPEOPERAZ_ACQ.
   */
  public static final int TYPEOPERAZ_ACQ = 0;                           // tipo operazione acquisto vendita
  public static final int TYPEOPERAZ_VEN = 1;

  /**
   * Values for typebenser; the column default of 0 matches TYPEBENSER_BENI.
   */
  public static final int TYPEBENSER_BENI = 0;                          // tipo beni/servizi
  public static final int TYPEBENSER_SERV = 1;

  /**
   * Key columns are NOT NULL with defaults, so a row inserted without them gets DEF_DATE, 0 and 0,
   * and a second such row collides on the primary key. Other dates default to Globs.DEF_DATE,
   * numbers to 0 and codes to '', never NULL.
   */
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("+
                   DTREG + " DATE NOT NULL DEFAULT '"+Globs.DEF_DATE+"', "+                    // data registrazione
                   NUMREG + " INT NOT NULL DEFAULT 0, "+                                       // numero registrazione
                   RIGA + " INT NOT NULL DEFAULT 0, "+

                   CLIFORTYPE + " TINYINT DEFAULT 0, "+                                        // tipo cli/for
                   CLIFORCODE + " INT DEFAULT 0, "+
                   DOCCODE + " VARCHAR(10) DEFAULT '', "+
                   DOCDATE + " DATE DEFAULT '"+Globs.DEF_DATE+"', "+
                   DOCNUM + " INT DEFAULT 0, "+
                   DOCGROUP+" VARCHAR(25) DEFAULT '',"+

                   RIFDOCCODE + " VARCHAR(10) DEFAULT '', "+
                   RIFDOCDATE + " DATE DEFAULT '"+Globs.DEF_DATE+"', "+
                   RIFDOCNUM + " INT DEFAULT 0, "+
                   RIFDOCGROUP+" VARCHAR(25) DEFAULT '',"+
                   RIFDOCDTREG+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
                   TYPEOPERAZ+" TINYINT DEFAULT 0, "+
                   TYPEBENSER+" TINYINT DEFAULT 0, "+

                   IMPORTO+" DOUBLE DEFAULT 0, "+
                   IMPORTO_VAL+" DOUBLE DEFAULT 0, "+
                   DTSENDFILE+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+

                   CODNATURA_A+" VARCHAR(20) DEFAULT '',"+
                   CODNATURA_B+" VARCHAR(20) DEFAULT '',"+
                   NOMENCLCOMB+" VARCHAR(20) DEFAULT '',"+
                   MASSANETTA+" DOUBLE DEFAULT 0, "+
                   UNITASUPPL+" DOUBLE DEFAULT 0, "+
                   VALORESTAT+" DOUBLE DEFAULT 0, "+

                   CODCONSEGNA+" VARCHAR(20) DEFAULT '',"+
                   CODMODTRASP+" INT DEFAULT 0, "+
                   CODNAZORIG+" VARCHAR(20) DEFAULT '',"+
                   CODPRVACQVEN+" VARCHAR(20) DEFAULT '',"+
                   CODNAZACQVEN+" VARCHAR(20) DEFAULT '',"+
                   SERVCODE+" VARCHAR(20) DEFAULT '',"+
                   MODEROGAZ+" VARCHAR(20) DEFAULT '',"+
                   MODINCASS+" VARCHAR(20) DEFAULT '',"+
                   CODNAZPAG+" VARCHAR(20) DEFAULT '',"+
                   "PRIMARY KEY ("+DTREG+","+NUMREG+","+RIGA+")"+
                   ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";

  /**
   * Besides two single-column indexes, intramov_docs covers document date, number, code and group
   * in that order, so it can serve lookups that fix the date first.
   */
  public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " "+
                   "ADD INDEX " + TYPEOPERAZ + " ("+TYPEOPERAZ+"),  "+
                   "ADD INDEX " + TYPEBENSER + " ("+TYPEBENSER+"),  "+
                   "ADD INDEX " + "intramov_docs" + " ("+DOCDATE+","+DOCNUM+","+DOCCODE+","+DOCGROUP+")";


  /**
   * Null arguments drop their column from the filter. For example, passing dtreg and numreg with
   * riga null selects every line of one registration, sorted by line, with the cursor on the
   * lowest. The caller then owns the result set and its statement.
   */
  public static ResultSet findrecord(Connection conn, String dtreg, Integer numreg, Integer riga) {

    ResultSet rs = null;
    try {
      if (conn==null || conn.isClosed()) return null;
      String where = "";
      // The @AND marker becomes WHERE on the first condition and AND on later ones, as in the
      // other lookups of this package.
      if (dtreg!=null) where +=" @AND "+DTREG+" = ?";
      if (numreg!=null) where +=" @AND "+NUMREG+" = ?";
      if (riga!=null) where +=" @AND "+RIGA+" = ?";
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      // The ORDER BY follows the filter, so it applies whichever conditions are present.
      String query = "SELECT * FROM " + TABLE + where + " ORDER BY "+RIGA;
      PreparedStatement ps = conn.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      int x=1;
      // The date is bound as a string and the server converts it for the DATE column, so it must
      // be in a format the server accepts, such as yyyy-MM-dd.
      if (dtreg!=null) ps.setString(x++, dtreg);
      // The Integer arguments are unboxed here; they were already checked for null when the filter
      // was built.
      if (numreg!=null) ps.setInt(x++, numreg);
      if (riga!=null) ps.setInt(x++, riga);
      rs = ps.executeQuery();
      // first() checks for a row and positions the cursor; when there is none, both objects are
      // closed and null is returned.
      if (rs.first()) return rs;
      rs.close();
      ps.close();
      return null;
    } catch (SQLException err) {
      // Any SQL error yields null, just as a closed connection does above.
      return null;
    }
  }

  public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String date, ListParams lp) {
    if (lp==null) lp = new ListParams(TABLE);
    if (titolo!=null) lp.TITOLO= titolo;
    // il valore viene inserito come letterale SQL: backslash e apici vengono raddoppiati
    if (date!=null && !date.isEmpty()) lp.WHERE +=" @AND "+DTREG+" = '"+date.replace("\\", "\\\\").replace("'", "''")+"'";
    // The sort is always assigned, overriding any order set in a caller's ListParams, so rows list
    // by date and then by number.
    lp.ORDERBY = " ORDER BY "+DTREG+" ASC, "+NUMREG+" ASC";
    HashMap<String,String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
    return valoresel;
  }







}
