/*
 * Defines the macmov table for warehouse movements: its column names, the DDL that creates it and
 * its secondary indexes, and two read helpers over it. findrecord turns whichever key values are
 * non-null into equality filters of a prepared SELECT ordered by line number. It returns an open,
 * scrollable ResultSet already on its first row, or null. lista puts an optional document-code and
 * date filter into a ListParams and passes it to Popup_Lista.showDialog, returning the map that
 * call gives back. Both helpers take a connection the caller already holds.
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

/*
 * 
 * Dati Movimenti  dei Magazzini.
 * 
 */

public class Macmov
{	 
	 /**
	  * Not final, so any code can reassign it at runtime.
	  */
	 public static int DB_TYPE = Database.DBAZI;
	 
    public static final String TABLE                 = "macmov";
    
    /**
     * Every column name is the table name plus a suffix. findrecord writes the same names as TABLE
     * plus a literal suffix instead of using these constants, so renaming a constant does not
     * change those queries.
     */
    public static final String  CODEMOV     		   = TABLE+"_codemov";
    public static final String  CODE                 = TABLE+"_code";
    public static final String  DATE                 = TABLE+"_date";
    public static final String  NUM                  = TABLE+"_num";
    public static final String  GROUP                = TABLE+"_group";
    public static final String  RIGA                 = TABLE+"_riga";
    public static final String  TYPE                 = TABLE+"_type";
    public static final String  CLIFORCODE           = TABLE+"_cliforcode";
    public static final String  SOTTORIGA            = TABLE+"_sottoriga";
    public static final String  CODEPRO              = TABLE+"_codepro";
    public static final String  DESCPRO              = TABLE+"_descpro";
    public static final String  SPECIE               = TABLE+"_specie";
    public static final String  CODCAPO              = TABLE+"_codcapo";
    public static final String  ANNO                 = TABLE+"_anno";
    public static final String  NUMINT               = TABLE+"_numint";
    public static final String  LOTMAC               = TABLE+"_lotmac";
    public static final String  QUANTITA             = TABLE+"_quantita";
    public static final String  NUMPEZZI             = TABLE+"_numpezzi";
    public static final String  PREZNETTIVA          = TABLE+"_preznettiva";
    public static final String  IMPONETTIVA          = TABLE+"_imponettiva";
    public static final String  PREZLORDIVA          = TABLE+"_prezlordiva";
    public static final String  IMPOLORDIVA          = TABLE+"_impolordiva";
    public static final String  MOD4CAR              = TABLE+"_mod4car";
    public static final String  MOD4SCAR             = TABLE+"_mod4scar";
    
    /**
     * The TYPE column defaults to 0, which equals TYPE_CLI.
     */
    public final static int    TYPE_CLI            = 0;
    public final static int    TYPE_FOR            = 1;
    public final static int    TYPE_NUL            = 2;
    
    
    /**
     * The primary key spans nine columns, so the same document line (code, date, number, group,
     * line) can appear more than once if the type, client/supplier code or sub-line differs. Every
     * key column is NOT NULL with a default. CODEPRO uses the case-sensitive collation, while the
     * other keyed strings compare case-insensitively.
     */
    public static final String CREATE_TABLE       = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
    	  	  CODEMOV+" VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
    	  	  CODE+" VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
    	  	  DATE+" DATE NOT NULL DEFAULT '"+Globs.DEF_DATE+"', "+
    	  	  NUM+" INT NOT NULL DEFAULT 0, "+
    	  	  GROUP+" VARCHAR(25) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
    	  	  RIGA+" INT NOT NULL DEFAULT 0, "+
    	  	  TYPE+" TINYINT NOT NULL DEFAULT 0, "+
    	  	  CLIFORCODE+" INT NOT NULL DEFAULT 0, "+
    	  	  SOTTORIGA+" INT NOT NULL DEFAULT 0, "+
    	  	  CODEPRO+" VARCHAR(25) COLLATE "+Database.DB_COLLATE_CS+" DEFAULT '', "+
    	  	  DESCPRO+" VARCHAR(8192) DEFAULT '', "+
    	  	  SPECIE+" VARCHAR(10) DEFAULT '', "+
    	  	  CODCAPO+" VARCHAR(25) DEFAULT '', "+
    	  	  ANNO+" VARCHAR(4) DEFAULT '', "+
    	  	  NUMINT+" INT DEFAULT 0, "+
    	  	  LOTMAC+" VARCHAR(20) DEFAULT '', "+
    	  	  QUANTITA+" DOUBLE DEFAULT 0, "+
    	  	  NUMPEZZI+" DOUBLE DEFAULT 0, "+
    	  	  PREZNETTIVA+" DOUBLE DEFAULT 0, "+
    	  	  IMPONETTIVA+" DOUBLE DEFAULT 0, "+
    	  	  PREZLORDIVA+" DOUBLE DEFAULT 0, "+
    	  	  IMPOLORDIVA+" DOUBLE DEFAULT 0, "+
    	  	  MOD4CAR+" VARCHAR(12) DEFAULT '',"+
    	  	  MOD4SCAR+" VARCHAR(12) DEFAULT '',"+
    	  	  "PRIMARY KEY ("+CODEMOV+","+CODE+","+DATE+","+NUM+","+GROUP+","+RIGA+","+TYPE+","+CLIFORCODE+","+SOTTORIGA+")"+	  	  
    	  	  ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
    	 
    /**
     * A single ALTER TABLE adds a composite index on the first six key columns plus one
     * single-column index per listed column, each named after its column. It has no IF NOT EXISTS
     * guard, so it fails if these indexes already exist.
     */
    public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+
    		   					" ADD INDEX "+TABLE+"_keys ("+CODEMOV+","+CODE+","+DATE+","+NUM+","+GROUP+","+RIGA+")"+
    		   					", "+" ADD INDEX "+CODEMOV+" ("+CODEMOV+")"+
    		   					", "+" ADD INDEX "+CODE+" ("+CODE+")"+
    		   					", "+" ADD INDEX "+DATE+" ("+DATE+")"+
    		   					", "+" ADD INDEX "+NUM+" ("+NUM+")"+
    		   					", "+" ADD INDEX "+GROUP+" ("+GROUP+")"+
    		   					", "+" ADD INDEX "+RIGA+" ("+RIGA+")"+
    		   					", "+" ADD INDEX "+SPECIE+" ("+SPECIE+")"+
    		   					", "+" ADD INDEX "+CODCAPO+" ("+CODCAPO+")"+
    		   					", "+" ADD INDEX "+ANNO+" ("+ANNO+")"+
    		   					", "+" ADD INDEX "+NUMINT+" ("+NUMINT+")";
    
   
   /**
    * A null argument means that column is not filtered. With every argument null there is no WHERE
    * clause and all rows come back. A null return covers three cases with no way to tell them
    * apart: a null or closed connection, no matching row, or an SQLException.
    */
   public static ResultSet findrecord(Connection conn,String codemov, String code, String date, Integer num, String group, Integer riga, Integer clifortype, Integer cliforcode)
    {
         ResultSet rs = null;
         PreparedStatement ps = null;
         
         try
         {
            if (conn == null || conn.isClosed()) return null;
            
            // Each condition starts with the marker @AND; the first is then turned into WHERE and
            // the rest into AND. Example: codemov and num set gives " @AND macmov_codemov = ? @AND
            // macmov_num = ?", which becomes " WHERE macmov_codemov = ? AND macmov_num = ?".
            String where = "";
            if (codemov != null) where += " @AND "+TABLE+"_codemov = ?";
            if (code != null)    where += " @AND "+TABLE+"_code = ?";
            if (date != null)    where += " @AND "+TABLE+"_date = ?";
            if (num != null)     where += " @AND "+TABLE+"_num = ?";
            if (group != null)   where += " @AND "+TABLE+"_group = ?";
            if (riga != null)    where += " @AND "+TABLE+"_riga = ?"; 
            if (clifortype != null)    where += " @AND "+TABLE+"_type = ?";
            if (cliforcode != null)    where += " @AND "+TABLE+"_cliforcode = ?";
            
            where = where.replaceFirst("@AND","WHERE");
            where = where.replaceAll("@AND","AND");
              
            String query = "SELECT * FROM "+TABLE+where+" ORDER BY "+TABLE+"_riga";
            // A scroll-insensitive result set is needed because rs.first() is not allowed on a
            // forward-only JDBC result set.
            ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
            // x is the 1-based parameter index. The binding order below must match the order the
            // conditions were appended above.
            int x = 1;
            if (codemov != null) ps.setString(x++,codemov);
            if (code != null) ps.setString(x++,code);
            if (date != null) ps.setString(x++,date);
            if (num != null) ps.setInt(x++,num);
            if (group != null) ps.setString(x++,group);
            if (riga != null) ps.setInt(x++,riga);
            if (clifortype != null) ps.setInt(x++,clifortype);
            if (cliforcode != null) ps.setInt(x++,cliforcode);
          
            rs = ps.executeQuery();
           
            // The statement is left open because closing it would close rs. The caller owns both
            // and must close them once done.
            if (rs.first()) {
               return(rs);
            }
           
            // Closing the statement also closes the empty result set.
            ps.close();
            return(null);
         }
         catch (SQLException err) {
            if (ps != null) {
               try { ps.close(); } catch (SQLException e) {}
            }
            return null;
         }
    } 

   /**
    * A filter on code replaces any WHERE already in a passed ListParams, because it uses plain
    * assignment. The date is converted by Globs.convdate from TYPE_DATE to DATE_DBS format before
    * it is inserted.
    */
   public static HashMap<String,String> lista(Connection conn,String progname,String titolo,String code,String date,ListParams lp)
   {
       if (lp == null) lp = new ListParams(TABLE);      
       if (titolo != null) lp.TITOLO = titolo;
       
       // the filter is embedded in a quoted SQL literal, so quotes and backslashes are escaped
       if (code != null && !code.isEmpty()) lp.WHERE = " @AND "+CODE+" = '"+code.replace("\\","\\\\").replace("'","''")+"'";
       // Keeps the code filter only when code was applied above, otherwise it starts over with the
       // date alone. Example: code A'1 plus a date gives " @AND macmov_code = 'A''1' @AND
       // macmov_date = '<converted date>'".
       if (date != null && !date.isEmpty()) lp.WHERE = ((code != null && !code.isEmpty()) ? lp.WHERE : "")+" @AND "+DATE+" = '"+Globs.convdate(Globs.DATE_DBS,Globs.TYPE_DATE,date)+"'";
       
       
       HashMap<String,String> valoresel = Popup_Lista.showDialog(conn,progname,TABLE,lp);
       
       return (valoresel);
   } 
    
}
