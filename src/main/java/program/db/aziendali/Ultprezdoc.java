/*
 * Keeps, for each customer or supplier type and code and each product code, a price with four
 * discount values. The composite primary key allows at most one row per combination. findrecord
 * filters on any non-null subset of the three key columns and returns an open result set on its
 * first row. lista shows the table in the shared list popup.
 */
package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.ListParams;
import program.globs.Popup_Lista;

public class Ultprezdoc {

    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "ultprezdoc";
    public static final String CLIFORTYPE = TABLE + "_clifortype";
    public static final String CLIFORCODE = TABLE + "_cliforcode";
    public static final String PROCODE = TABLE + "_procode";
    public static final String PREZZO = TABLE + "_prezzo";
    public static final String SCONTO_1 = TABLE + "_sconto_1";
    public static final String SCONTO_2 = TABLE + "_sconto_2";
    public static final String SCONTO_3 = TABLE + "_sconto_3";
    public static final String SCONTO_4 = TABLE + "_sconto_4";
        
    /**
     * Product codes use a case-sensitive collation while the table default is case-insensitive, so
     * "ab1" and "AB1" are different products.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
        CLIFORTYPE + " INT DEFAULT 0, " +
        CLIFORCODE + " INT DEFAULT 0, " +
        PROCODE + " VARCHAR(25) COLLATE "+Database.DB_COLLATE_CS+" NOT NULL DEFAULT '', "+
        PREZZO + " DOUBLE DEFAULT 0, " +
        SCONTO_1 + " DOUBLE DEFAULT 0, " +
        SCONTO_2 + " DOUBLE DEFAULT 0, " +
        SCONTO_3 + " DOUBLE DEFAULT 0, " +
        SCONTO_4 + " DOUBLE DEFAULT 0, " +
        "PRIMARY KEY ("+CLIFORTYPE+","+CLIFORCODE+","+PROCODE+")"+
        ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
    
    
    /**
     * Example: clifortype=1, cliforcode=10, procode="X" gives " WHERE ultprezdoc_clifortype = ?
     * AND ultprezdoc_cliforcode = ? AND ultprezdoc_procode = ?", binding 1, 10 and "X" in that
     * order. With all three set, at most one row can match. On success the caller closes both the
     * set and its statement; no match, a closed connection or an SQL error yields null.
     */
    public static ResultSet findrecord(Connection conn, Integer clifortype, Integer cliforcode, String procode) {
        PreparedStatement ps;
        ResultSet rs = null;
        try {            
            if (conn==null || conn.isClosed()) return null;
            String where = "";
            if (clifortype!=null){
                where+=" @AND "+TABLE+"_clifortype = ?";
            }    
            if (cliforcode!=null){
                where+=" @AND "+TABLE+"_cliforcode = ?";
            }            
            if (procode!=null){
                where+=" @AND "+TABLE+"_procode = ?";
            }    
            // the first condition opens the WHERE clause, the others are joined with AND
            where = where.replaceFirst("@AND", "WHERE");
            where = where.replaceAll("@AND", "AND");
            
            String query = "SELECT * FROM " + TABLE + where;            
            ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            int x=1;
            if (clifortype!=null) ps.setInt(x++, clifortype);
            if (cliforcode!=null) ps.setInt(x++, cliforcode);
            if (procode!=null) ps.setString(x++, procode);
            rs = ps.executeQuery();
            if (rs!=null && rs.first()) {
                return rs;
            } else {
                if (rs!=null) rs.close();
                ps.close();
                return null;
            }
        } catch (SQLException err) {return null;}
    }
  
    
    
    
    /**
     * A missing ListParams becomes a default one for this table; a non-null title overrides the
     * list title.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp) {
        
        if (lp==null) lp = new ListParams(TABLE);
        if (titolo!=null) lp.TITOLO = titolo;
        
        final HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);

        return valoresel;
        
        
        
    }
    
}
