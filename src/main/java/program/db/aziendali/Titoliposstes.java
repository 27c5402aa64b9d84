/*
 * Defines the titoliposstes table as column-name constants and SQL statements for creating the
 * table and its indexes, and gives two ways to read it. findrecord builds a SELECT from whichever
 * of id, clifortype and cliforcode are non-null and hands back an open result set already on its
 * first row. lista opens the shared list popup on the table and returns the row the user picked.
 * Every column name is the table name plus a suffix, so callers and the SQL strings use the same
 * names.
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

public class Titoliposstes {

    /**
     * Database the table belongs to; public and not final, so other code can reassign it.
     */
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "titoliposstes";
    /**
     * Each column name carries the table prefix, for example "titoliposstes_id".
     */
    public static final String ID = TABLE + "_id";
    public static final String CLIFORTYPE = TABLE + "_clifortype";
    public static final String CLIFORCODE = TABLE + "_cliforcode";
    public static final String NUMSERIAL = TABLE + "_numserial";
    public static final String BANCADES = TABLE + "_bancades";
    public static final String LUOGOEMISS = TABLE + "_luogoemiss";
    public static final String IMPORTO = TABLE + "_importo";
    public static final String DTINSERT = TABLE + "_dtinsert";
    public static final String DTESIGIB = TABLE + "_dtesigib";
    public static final String DTCONTAB = TABLE + "_dtcontab";
    public static final String NUMCONTAB = TABLE + "_numcontab";
    public static final String SPESE = TABLE + "_spese";
    public static final String FILENAME = TABLE + "_filename";
    public static final String FILEBLOB = TABLE + "_fileblob";
    public static final String NOTE = TABLE + "_note";
                
    /**
     * The primary key is the pair of auto-increment id and insert date, not the id alone. The
     * three date columns default to Globs.DEF_DATE, and FILEBLOB is the only column with no
     * default.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
        ID + " INT NOT NULL AUTO_INCREMENT, "+
        CLIFORTYPE + " TINYINT DEFAULT 0, " +
        CLIFORCODE + " INT DEFAULT 0, " +
        NUMSERIAL + " VARCHAR(128) DEFAULT '', "+
        BANCADES + " VARCHAR(128) DEFAULT '', "+
        LUOGOEMISS + " VARCHAR(80) DEFAULT '', "+
        IMPORTO + " DOUBLE DEFAULT 0, " +
        DTINSERT + " DATE DEFAULT '"+Globs.DEF_DATE+"', "+
        DTESIGIB + " DATE DEFAULT '"+Globs.DEF_DATE+"', "+
        DTCONTAB + " DATE DEFAULT '"+Globs.DEF_DATE+"', "+        
        NUMCONTAB + " INT DEFAULT 0, " +        
        SPESE + " DOUBLE DEFAULT 0, " +           
        FILENAME + " VARCHAR(128) DEFAULT '', "+
        FILEBLOB + " MEDIUMBLOB, "+
        NOTE + " VARCHAR(256) DEFAULT '', "+
        "PRIMARY KEY ("+ID+","+DTINSERT+")"+
        ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
    /**
     * Adds six secondary indexes in one ALTER statement, including a composite one on accounting
     * date plus accounting number.
     */
    public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+
            " ADD INDEX "+TABLE+"_clifortype ("+CLIFORTYPE+")"+
            ", ADD INDEX "+TABLE+"_cliforcode ("+CLIFORCODE+")"+
            ", ADD INDEX "+TABLE+"_dtinsert ("+DTINSERT+")"+
            ", ADD INDEX "+TABLE+"_dtesigib ("+DTESIGIB+")"+
            ", ADD INDEX "+TABLE+"_contab ("+DTCONTAB+","+NUMCONTAB+")"+
            ", ADD INDEX "+TABLE+"_numserial ("+NUMSERIAL+")";
    
    
    /**
     * Returns null when the connection is null or closed, when no row matches, or when SQL fails;
     * otherwise the caller must close the returned set and the statement. With all three arguments
     * null there is no WHERE and the first row of the whole table comes back. Example: id=5,
     * clifortype=null, cliforcode=7 gives " WHERE titoliposstes_id = ? AND
     * titoliposstes_cliforcode = ?".
     */
    public static ResultSet findrecord(Connection conn, Integer id, Integer clifortype, Integer cliforcode) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (conn==null || conn.isClosed()) return null;
            String where = "";
            if (id!=null){
                where+=" @AND "+TABLE+"_id = ?";
            }    
            if (clifortype!=null){
                where+=" @AND "+TABLE+"_clifortype = ?";
            }    
            if (cliforcode!=null){
                where+=" @AND "+TABLE+"_cliforcode = ?";
            }    
            // the first condition opens the WHERE clause, the others are joined with AND
            where = where.replaceFirst("@AND", "WHERE");
            where = where.replaceAll("@AND", "AND");

            String query = "SELECT * FROM " + TABLE + where;
            // A scrollable type is required because the result is checked with rs.first().
            ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // The parameter index moves only for bound arguments, in the same order the conditions
            // were appended.
            int x=1;
            if (id!=null) ps.setInt(x++, id);
            if (clifortype!=null) ps.setInt(x++, clifortype);
            if (cliforcode!=null) ps.setInt(x++, cliforcode);
            rs = ps.executeQuery();
            if (rs.first()) {
                return rs;
            } else {
                rs.close();
                ps.close();
                return null;
            }
        } catch (SQLException err) {
            // On an SQL error, only the statement is closed before returning null.
            try { if (ps != null) ps.close(); } catch (SQLException e) {}
            return null;
        }
    }
   


    /**
     * With no ListParams a default one for this table is made; a non-null title replaces the
     * list's title. Returns whatever selection map the popup gives back.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp) {
        
        if (lp==null) lp = new ListParams(TABLE);
        if (titolo!=null) lp.TITOLO = titolo;
        
        final HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);
        return valoresel;
        
    }
}
