/*
 * Defines the MySQL schema of the imgpro table, plus two lookups on it. Each row is identified by
 * one code and holds up to ten image blobs and two document blobs, each paired with a file name
 * column. findrecord returns an open result set positioned on the row for a code. lista writes the
 * code as a literal filter into a ListParams and returns what Popup_Lista.showDialog returns.
 * CREATE_INDEX alters the table made by CREATE_TABLE, so it runs second.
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

public class Imgpro {

  /**
   * Database selector, set to Database.DBAZI; it can be reassigned because it is not final.
   */
  public static int DB_TYPE = Database.DBAZI;

  // nome tabella
  public static final String TABLE = "imgpro";

  // nomi colonnna
  public static final String CODE = TABLE+"_code";
  public static final String IMAGE_1 = TABLE+"_image_1";                // immagine 1
  public static final String IMAGENAME_1 = TABLE+"_imagename_1";        // nome file 1
  public static final String IMAGE_2 = TABLE+"_image_2";                // immagine 2
  public static final String IMAGENAME_2 = TABLE+"_imagename_2";        // nome file 2
  public static final String IMAGE_3 = TABLE+"_image_3";                // immagine 3
  public static final String IMAGENAME_3 = TABLE+"_imagename_3";        // nome file 3

  public static final String IMAGE_4 = TABLE+"_image_4";                // immagine 4
  public static final String IMAGENAME_4 = TABLE+"_imagename_4";        // nome file 4
  public static final String IMAGE_5 = TABLE+"_image_5";                // immagine 5
  public static final String IMAGENAME_5 = TABLE+"_imagename_5";        // nome file 5
  public static final String IMAGE_6 = TABLE+"_image_6";                // immagine 6
  public static final String IMAGENAME_6 = TABLE+"_imagename_6";        // nome file 6

  public static final String IMAGE_7 = TABLE+"_image_7";                // immagine 7
  public static final String IMAGENAME_7 = TABLE+"_imagename_7";        // nome file 7
  public static final String IMAGE_8 = TABLE+"_image_8";                // immagine 8
  public static final String IMAGENAME_8 = TABLE+"_imagename_8";        // nome file 8
  public static final String IMAGE_9 = TABLE+"_image_9";                // immagine 9
  public static final String IMAGENAME_9 = TABLE+"_imagename_9";        // nome file 9

  public static final String IMAGE_10 = TABLE+"_image_10";              // immagine 10
  public static final String IMAGENAME_10 = TABLE+"_imagename_10";      // nome file 10


  public static final String SCHEDATEC = TABLE+"_schedatec";            // scheda tecnica
  public static final String SCHEDATEC_NAME = TABLE+"_schedatec_name";  // nome file scheda tecnica

  public static final String SCHEDASIC = TABLE+"_schedasic";            // scheda sicurezza
  public static final String SCHEDASIC_NAME = TABLE+"_schedasic_name";  // nome file scheda sicurezza

  /**
   * UTLASTAGG is VARCHAR(40) with default '' and DTLASTAGG is DATETIME with default
   * Globs.DEF_DATETIME, so rows inserted without them keep those values.
   */
  public static final String UTLASTAGG = TABLE+"_utlastagg";
  public static final String DTLASTAGG = TABLE+"_dtlastagg";

  /**
   * Equals the number of IMAGE_n/IMAGENAME_n pairs declared above, 1 through 10; a further slot
   * would need its own pair of constants and columns.
   */
  public static final int MAXNUMIMG = 10;
  /**
   * Equals the number of document pairs declared above: SCHEDATEC and SCHEDASIC, each with its
   * name column.
   */
  public static final int MAXNUMDOC = 2;

  /**
   * The code column alone is the key and is case sensitive, so ABC and abc are separate rows. Blob
   * columns are MEDIUMBLOB, which MySQL caps at 16,777,215 bytes per value, and have no default,
   * so an unset slot reads as NULL. Every file name column is NOT NULL with default ''.
   */
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("+
                   CODE+" VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " NOT NULL DEFAULT '', "+            // codice articolo
                   IMAGE_1+" MEDIUMBLOB, "+                                                         // immagine 1
                   IMAGENAME_1+" VARCHAR(128) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+    // nome file 1
                   IMAGE_2+" MEDIUMBLOB, "+                                                         // immagine2
                   IMAGENAME_2+" VARCHAR(128) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+    // nome file 2
                   IMAGE_3+" MEDIUMBLOB, "+                                                         // immagine3
                   IMAGENAME_3+" VARCHAR(128) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+    // nome file 3
                   IMAGE_4+" MEDIUMBLOB, "+
                   IMAGENAME_4+" VARCHAR(128) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+    // nome file 4
                   IMAGE_5+" MEDIUMBLOB, "+
                   IMAGENAME_5+" VARCHAR(128) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+
                   IMAGE_6+" MEDIUMBLOB, "+
                   IMAGENAME_6+" VARCHAR(128) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+

                   IMAGE_7+" MEDIUMBLOB, "+
                   IMAGENAME_7+" VARCHAR(128) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+
                   IMAGE_8+" MEDIUMBLOB, "+
                   IMAGENAME_8+" VARCHAR(128) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+
                   IMAGE_9+" MEDIUMBLOB, "+
                   IMAGENAME_9+" VARCHAR(128) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+
                   IMAGE_10+" MEDIUMBLOB, "+
                   IMAGENAME_10+" VARCHAR(128) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+

                   SCHEDATEC + " MEDIUMBLOB, "+
                   SCHEDATEC_NAME+" VARCHAR(128) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+               // nome file scheda tecnica

                   SCHEDASIC + " MEDIUMBLOB, "+
                   SCHEDASIC_NAME+" VARCHAR(128) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+
                   UTLASTAGG+" VARCHAR(40) DEFAULT '', "+
                   DTLASTAGG+" DATETIME DEFAULT '"+Globs.DEF_DATETIME+"', "+
                   "PRIMARY KEY ("+CODE+")"+
                   ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";


   /**
    * Adds an index named imgpro_keys over the code column; running it a second time fails because
    * that name already exists.
    */
   public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " "+
                    "ADD INDEX " + TABLE + "_keys" + " ("+CODE+")";



   /**
    * A null code leaves the query unfiltered and returns the first row of the table. A non-null
    * code matches at most one row because code is the primary key. On a match the caller must
    * close the result set and its statement.
    */
   public static ResultSet findrecord(Connection conn, String procode) {

     ResultSet rs = null;
     PreparedStatement ps = null;
	 try {
	   if (conn==null || conn.isClosed()) return null;
	   String where = "";
	   // Only one condition is possible, so the single @AND marker always becomes WHERE and the
	   // replaceAll below finds nothing.
	   if (procode!=null) where +=" @AND "+CODE+" = ?";
	   where = where.replaceFirst("@AND", "WHERE");
	   where = where.replaceAll("@AND", "AND");
       String query = "SELECT * FROM " + TABLE + where;
       // The result set is scrollable because rs.first() throws on a forward-only result set.
       ps = conn.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
     int x=1;
     if (procode!=null) ps.setString(x++, procode);
     rs = ps.executeQuery();
     // When there is no row, the statement is closed, which under JDBC also closes its result set,
     // and null is returned.
     if (rs.first()) return rs;
	 ps.close();
	 return null;
    } catch (SQLException err) {
     // Any SQL error is reported only as a null result.
     if (ps!=null) try { ps.close(); } catch (SQLException e) {}
     return null;
    }
  }

  /**
   * A non-empty code replaces lp.WHERE outright instead of appending to it, so any filter already
   * in a caller's ListParams is dropped. A null or empty code leaves lp.WHERE untouched.
   */
  public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String procode, ListParams lp) {
	  if (lp==null) lp = new ListParams(TABLE);
	  if (titolo!=null) lp.TITOLO= titolo;
	  // il valore viene inserito come letterale SQL: backslash e apici vengono raddoppiati
	  if (procode!=null && !procode.isEmpty()) lp.WHERE =" @AND "+CODE+" = '"+procode.replace("\\", "\\\\").replace("'", "''")+"'";
      HashMap<String,String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
      return valoresel;
  }

}
