/*
 * Defines the MySQL schema of the gialot table, keyed by article, depot and lot code, and two
 * lookups on it. findrecord binds the key values it is given into a prepared SELECT and returns an
 * open result set on the first match. lista writes them as quoted literals into a ListParams
 * filter and returns what Popup_Lista.showDialog returns. CREATE_TABLE has to run before
 * CREATE_INDEX, which alters the existing table.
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

public class Gialot {

  /**
   * Database selector, set to Database.DBAZI; it is public and not final, so other code can
   * reassign it.
   */
  public static int DB_TYPE = Database.DBAZI;

  // nome tabella
  public static final String TABLE = "gialot";

  // nomi colonnna
  public static final String CODEPRO = TABLE+"_codepro";				// codice articolo
  public static final String CODEDEP = TABLE+"_codedep";				// codice magazzino
  public static final String NUMLOTTO = TABLE+"_numlotto";			// codice lotto
  public static final String UBICAZIONE = TABLE+"_ubicazione";	// ubicazione
  public static final String SCADENZA = TABLE+"_scadenza";			// scadenza lotto
  public static final String MATRICOLA = TABLE+"_matricola";		// matricola
  public static final String GIACINIZ = TABLE+"_giaciniz";			// giacenza iniziale
  public static final String GIACATT = TABLE+"_giacatt";				// giacenza attuale
  public static final String QTAORDFOR = TABLE+"_qtaordfor";		// quantita' ordinata a fornitori
  public static final String QTAIMPCLI = TABLE+"_qtaimpcli";		// quantita impegnata da clienti

  public static final String GIACPEZINIZ = TABLE+"_giacpeziniz";	// giacenza iniziale	pezzi
  public static final String GIACPEZATT = TABLE+"_giacpezatt";		// giacenza attuale	pezzi
  public static final String PEZORDFOR = TABLE+"_pezordfor";			// quantita' ordinata a fornitori pezzi
  public static final String PEZIMPCLI = TABLE+"_pezimpcli";      // quantita impegnata da clienti pezzi

  public static final String ULTDTCAR = TABLE+"_ultdtcar";				// ultima data carico
  public static final String ULTDTSCAR = TABLE+"_ultdtscar";			// ultima data scarico

  public static final String QTAENTRATA = TABLE+"_qtaentrata";        // quantità entrata
  public static final String QTAUSCITA = TABLE+"_qtauscita";          // quantità uscita


  /**
   * The key spans all three codes, so there is one row per lot per depot. The article code uses
   * the case-sensitive collation and the other two the case-insensitive one, so ABC and abc are
   * two articles but the same depot or lot. Dates default to Globs.DEF_DATE instead of NULL.
   */
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("+
                   CODEPRO+" VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " NOT NULL DEFAULT '', "+            // codice articolo
                   CODEDEP+" VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+            // codice magazzino
                   NUMLOTTO+" VARCHAR(20) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+            // codice lotto
                   UBICAZIONE+" VARCHAR(30) DEFAULT '', "+
                   SCADENZA+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
                   MATRICOLA+" VARCHAR(20) DEFAULT '', "+
                   GIACINIZ+" DOUBLE DEFAULT 0, "+
                   GIACATT+" DOUBLE DEFAULT 0, "+
                   QTAORDFOR+" DOUBLE DEFAULT 0, "+
                   QTAIMPCLI+" DOUBLE DEFAULT 0, "+


                   GIACPEZINIZ+" DOUBLE DEFAULT 0, "+     // giacenza iniziale	pezzi
                   GIACPEZATT+" DOUBLE DEFAULT 0, "+      // giacenza attuale	pezzi
                   PEZORDFOR+" DOUBLE DEFAULT 0, "+       // quantita' ordinata a fornitori pezzi
                   PEZIMPCLI+" DOUBLE DEFAULT 0, "+       // quantita impegnata da clienti pezzi


                   ULTDTCAR+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+
                   ULTDTSCAR+" DATE DEFAULT '"+Globs.DEF_DATE+"', "+

                   QTAENTRATA+" DOUBLE DEFAULT 0, "+
                   QTAUSCITA+" DOUBLE DEFAULT 0, "+
                   "PRIMARY KEY ("+CODEPRO+","+CODEDEP+","+NUMLOTTO+")"+
                   ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";


   /**
    * Adds one single-column index per listed column, each named after its column. MySQL rejects
    * adding an index whose name already exists, so this runs once per table.
    */
   public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " "+
                    "ADD INDEX " + CODEPRO + " ("+CODEPRO+"),  "+
                    "ADD INDEX " + CODEDEP + " ("+CODEDEP+"),  "+
                    "ADD INDEX " + NUMLOTTO + " ("+NUMLOTTO+"),  "+
                    "ADD INDEX " + SCADENZA + " ("+SCADENZA+"),  "+
                    "ADD INDEX " + MATRICOLA + " ("+MATRICOLA+"),  "+
                    "ADD INDEX " + UBICAZIONE+" ("+UBICAZIONE+")";









   /**
    * A null argument drops that column from the filter, while an empty string still matches only
    * ''. With all three null, the first row of the whole table comes back. On a match the caller
    * must close the result set and its statement.
    */
   public static ResultSet findrecord(Connection conn, String codepro, String codedep, String numlotto) {

     ResultSet rs = null;
     PreparedStatement ps = null;
	 try {
	   if (conn==null || conn.isClosed()) return null;
	   String where = "";
       // Each condition starts with the marker @AND; the first marker becomes WHERE and the rest
       // AND. For example, codepro and numlotto alone give WHERE gialot_codepro = ? AND
       // gialot_numlotto = ?.
       if (codepro!=null) where +=" @AND "+CODEPRO+" = ?";
       if (codedep!=null) where +=" @AND "+CODEDEP+" = ?";
	   if (numlotto!=null) where +=" @AND "+NUMLOTTO+" = ?";
       where = where.replaceFirst("@AND", "WHERE");
	   where = where.replaceAll("@AND", "AND");
       String query = "SELECT * FROM " + TABLE + where;
       // The result set is scrollable because rs.first() below throws on a forward-only result
       // set.
       ps = conn.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
     // The bind order must follow the order in which the conditions were appended above.
     int x=1;
     if (codepro!=null) ps.setString(x++, codepro);
     if (codedep!=null) ps.setString(x++, codedep);
     if (numlotto!=null) ps.setString(x++, numlotto);
     rs = ps.executeQuery();
     // first() both tests for a row and leaves the cursor on it; when there is no row, both
     // objects are closed and null is returned.
     if (rs.first()) return rs;
     rs.close();
     ps.close();
	 return null;
    } catch (SQLException err) {
     try { if (rs!=null) rs.close(); if (ps!=null) ps.close(); } catch (SQLException e) {}
     return null;
    }
  }

  public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String codepro, String codedep, String numlotto, ListParams lp) {
	  if (lp==null) lp = new ListParams(TABLE);
	  if (titolo!=null) lp.TITOLO= titolo;
	  // i valori vengono inseriti come letterali SQL: backslash e apici vengono raddoppiati
	  if (codepro!=null && !codepro.isEmpty()) lp.WHERE +=" @AND "+CODEPRO+" = '"+codepro.replace("\\", "\\\\").replace("'", "''")+"'";
	  // For example, the depot code 7'B\1 becomes the literal '7''B\\1'.
	  if (codedep!=null && !codedep.isEmpty()) lp.WHERE +=" @AND "+CODEDEP+" = '"+codedep.replace("\\", "\\\\").replace("'", "''")+"'";
	  if (numlotto!=null && !numlotto.isEmpty()) lp.WHERE +=" @AND "+NUMLOTTO+" = '"+numlotto.replace("\\", "\\\\").replace("'", "''")+"'";
      HashMap<String,String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
      return valoresel;
  }



}
