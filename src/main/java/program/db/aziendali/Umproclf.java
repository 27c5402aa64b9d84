/*
 * Maps a product code and a customer or supplier type and code to a unit-of-measure code, one row
 * per triple, as set by the primary key. findrecord filters on any non-null subset of the three
 * key values and returns an open result set on its first match. lista opens the list popup and can
 * limit it to one product code.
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

public class Umproclf {

    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "umproclf";

    public static final String CODEPRO = TABLE + "_code";
    public static final String CLIFORTYPE = TABLE + "_clifortype";
    public static final String CLIFORCODE = TABLE + "_cliforcode";
    public static final String UMCODE = TABLE + "_umcode";
   
    /**
     * The product code column is case-sensitive, unlike the rest of the table.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
        CODEPRO + " VARCHAR(25) COLLATE "+Database.DB_COLLATE_CS+" NOT NULL DEFAULT '', "+
        CLIFORTYPE + " INT DEFAULT 0, " +
        CLIFORCODE + " INT DEFAULT 0, " +
        UMCODE + " VARCHAR(10) NOT NULL DEFAULT '', "+      
        "PRIMARY KEY ("+CODEPRO+","+CLIFORTYPE+","+CLIFORCODE+")"+
        ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
    public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+
            " ADD INDEX "+TABLE+"_keys ("+CODEPRO+","+CLIFORTYPE+","+CLIFORCODE+")";
        
    /**
     * A null connection returns null before any statement is built. No match or an SQL error also
     * gives null. On success the caller must close the returned set and its statement. Example:
     * codepro "P1" with both others null gives " WHERE umproclf_code = ?".
     */
    public static ResultSet findrecord(Connection conn, String codepro, Integer clifortype, Integer cliforcode) {

        if (conn==null) return null;        
        PreparedStatement ps;
        ResultSet rs = null;
        try {
            
            if (conn==null || conn.isClosed()) return null;
            String where = "";
            if (codepro!=null){
                where+=" @AND "+TABLE+"_code = ?";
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
            ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int x=1;
            if (codepro!=null) ps.setString(x++, codepro);
            if (clifortype!=null) ps.setInt(x++, clifortype);
            if (cliforcode!=null) ps.setInt(x++, cliforcode);
            rs = ps.executeQuery();
            // Both the null set and the empty set close what was opened and return null.
            if (rs==null || !rs.first()) {
                if (rs!=null) rs.close();
                ps.close();
                return null;
            } else return rs;
        } catch (SQLException err) {return null;}
    }
   
    
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String codepro, ListParams lp) {
        
        if (lp==null) lp = new ListParams(TABLE);
        if (titolo!=null) lp.TITOLO = titolo;
        if (codepro!=null && !codepro.isEmpty()){
            lp.WHERE += " @AND "+TABLE+"_code" + " = '"+codepro.replace("\\", "\\\\").replace("'", "''")+"'";
        }
        
        final HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);

        return valoresel;
        
    }
}
