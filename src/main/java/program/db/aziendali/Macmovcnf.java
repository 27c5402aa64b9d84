/*
 * Defines the macmovcnf table, which holds rows keyed by product code, date and progressive
 * number, each with a lot, quantities, price, flags, two extra dates, a client/supplier pair, two
 * document references and creation/modification fields. The CNF_ and EVAS_ columns use the same
 * types as macmov's code, date, number, group and (for EVAS_) line columns. findrecord follows the
 * same pattern as Macmov.findrecord with three optional keys and no ORDER BY. lista adds an
 * optional date filter to a ListParams and hands it to Popup_Lista.showDialog.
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
 * Dati Movimenti dei magazzini con relativo lotto.
 * 
 */

public class Macmovcnf
{	 
	 /**
	  * Not final, so any code can reassign it at runtime.
	  */
	 public static int DB_TYPE = Database.DBAZI;
	 
    public static final String TABLE                 = "macmovcnf";
    
    /**
     * findrecord builds these names from TABLE plus a literal suffix rather than from the
     * constants, so both must be kept in step.
     */
    public static final String  CODEPRO        	    =  TABLE+"_codepro";
    public static final String  DATECNF       	    =  TABLE+"_datecnf";
    public static final String  PROGCNF       	    =  TABLE+"_progcnf";
    public static final String  LOTCNF        	    =  TABLE+"_lotcnf"; 
    public static final String  QUANTITA      	    =  TABLE+"_quantita";
    public static final String  NUMPEZZI      	    =  TABLE+"_numpezzi";
    public static final String  PEZZCONF      	    =  TABLE+"_pezzconf";
    public static final String  PREZNETTIVA  	    =  TABLE+"_preznettiva";
    public static final String  IMPONETTIVA   	    =  TABLE+"_imponettiva";
    public static final String  FLAGBIL      	    =  TABLE+"_flagbil";
    public static final String  FLAGETC      	    =  TABLE+"_flagetc";
    public static final String  DTCONGEL      	    =  TABLE+"_dtcongel";
    public static final String  DTSCADEN      	    =  TABLE+"_dtscaden";
    /**
     * Same column types and defaults as macmov's TYPE and CLIFORCODE: TINYINT and INT, NOT NULL,
     * default 0.
     */
    public static final String  CLIFORTYPE          =  TABLE+"_clifortype";
    public static final String  CLIFORCODE          =  TABLE+"_cliforcode";
    
    /**
     * The CNF_ group references a document by code, date, number and group. The EVAS_ group below
     * adds a line number to point at one row of a document.
     */
    public static final String  CNF_DOCCODE         =  TABLE+"_cnf_doccode";   
    public static final String  CNF_DOCDATE         =  TABLE+"_cnf_docdate";
    public static final String  CNF_DOCNUM          =  TABLE+"_cnf_docnum";
    public static final String  CNF_DOCGROUP        =  TABLE+"_cnf_docgroup";
    
    public static final String  EVAS_DOCCODE        =  TABLE+"_evas_doccode";   
    public static final String  EVAS_DOCDATE        =  TABLE+"_evas_docdate";
    public static final String  EVAS_DOCNUM         =  TABLE+"_evas_docnum";
    public static final String  EVAS_DOCGROUP       =  TABLE+"_evas_docgroup";
    public static final String  EVAS_DOCRIGA        =  TABLE+"_evas_docriga";
    
    /**
     * Free-text user fields (VARCHAR(40)) and DATETIME stamps that default to Globs.DEF_DATETIME.
     * Nothing in this class writes them.
     */
    public static final String  UTCREAZ  		        =  TABLE+"_utcreaz";
    public static final String  DTCREAZ  		        =  TABLE+"_dtcreaz";
    public static final String  UTMODIF  		        =  TABLE+"_utmodif";
    public static final String  DTMODIF  		        =  TABLE+"_dtmodif";
    
    public static final String  MAGING_PREFIX  		= "CNFING-";
    public static final String  MAGUSC_PREFIX  		= "CNFUSC-";
    
    /**
     * The key is product plus date plus progressive, so PROGCNF is what separates several rows for
     * one product on one day. The date columns are NOT NULL with Globs.DEF_DATE as default, so an
     * unset date is stored as that value, not as NULL. FLAGBIL and FLAGETC are BOOL, stored as 0
     * or 1.
     */
    public static final String CREATE_TABLE     = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
    	  	  CODEPRO+" VARCHAR(25) COLLATE "+Database.DB_COLLATE_CS+" NOT NULL DEFAULT '', "+
    	  	  DATECNF+" DATE NOT NULL DEFAULT '"+Globs.DEF_DATE+"', "+
    	  	  PROGCNF+" INT NOT NULL DEFAULT 0, "+
    	  	  LOTCNF+" VARCHAR(20) DEFAULT '', "+
    	  	  QUANTITA+" DOUBLE DEFAULT 0, "+
    	  	  NUMPEZZI+" DOUBLE DEFAULT 0, "+
    	  	  PEZZCONF+" DOUBLE DEFAULT 0, "+
    	  	  PREZNETTIVA+" DOUBLE DEFAULT 0, "+
    	  	  IMPONETTIVA+" DOUBLE DEFAULT 0, "+
    	  	  FLAGBIL+" BOOL DEFAULT 0, "+
    	  	  FLAGETC+" BOOL DEFAULT 0, "+
    	  	  DTCONGEL+" DATE NOT NULL DEFAULT '"+Globs.DEF_DATE+"', "+
    	  	  DTSCADEN+" DATE NOT NULL DEFAULT '"+Globs.DEF_DATE+"', "+
    	  	  CLIFORTYPE+" TINYINT NOT NULL DEFAULT 0, "+
    	  	  CLIFORCODE+" INT NOT NULL DEFAULT 0, "+
    	  	  
    	  	  CNF_DOCCODE+" VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
    	  	  CNF_DOCDATE+" DATE NOT NULL DEFAULT '"+Globs.DEF_DATE+"', "+
    	  	  CNF_DOCNUM+" INT NOT NULL DEFAULT 0, "+
    	  	  CNF_DOCGROUP+" VARCHAR(25) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
    	  	  
    	  	  EVAS_DOCCODE+" VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
    	  	  EVAS_DOCDATE+" DATE NOT NULL DEFAULT '"+Globs.DEF_DATE+"', "+
    	  	  EVAS_DOCNUM+" INT NOT NULL DEFAULT 0, "+
    	  	  EVAS_DOCGROUP+" VARCHAR(25) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
    	  	  EVAS_DOCRIGA+" INT NOT NULL DEFAULT 0, "+
    	  	  
    	  	  UTCREAZ+" VARCHAR(40) DEFAULT '', "+
       	  	  DTCREAZ+" DATETIME DEFAULT '"+Globs.DEF_DATETIME+"', "+
       	  	  UTMODIF+" VARCHAR(40) DEFAULT '', "+
       	  	  DTMODIF+" DATETIME DEFAULT '"+Globs.DEF_DATETIME+"', "+
    	  	  
    	  	  "PRIMARY KEY ("+CODEPRO+","+DATECNF+","+PROGCNF+")"+	  	  
    	  	  ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
    	 
    /**
     * The composite index repeats the primary-key columns in the same order. The only other index
     * is on LOTCNF. There is no IF NOT EXISTS guard, so a second run fails on the existing index
     * names.
     */
    public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+
			   					" ADD INDEX "+TABLE+"_keys ("+CODEPRO+","+DATECNF+","+PROGCNF+")"+
			   					", "+" ADD INDEX "+LOTCNF+" ("+LOTCNF+")";
    		   					
    
   
   /**
    * Returns null for a null or closed connection, for no match and for an SQLException alike.
    * Without ORDER BY, the order of several matching rows is whatever the database returns.
    */
   public static ResultSet findrecord(Connection conn,String codepro, String datecnf, Integer progcnf)
    {
         ResultSet rs = null;
         PreparedStatement ps = null;
         
         try
         {
            if (conn == null || conn.isClosed()) return null;
            
            // Same @AND marker scheme as Macmov.findrecord. For example, datecnf and progcnf alone
            // become " WHERE macmov_cnf_datecnf…" style text: " WHERE macmovcnf_datecnf = ? AND
            // macmovcnf_progcnf = ?".
            String where = "";
            if (codepro != null)    where += " @AND "+TABLE+"_codepro = ?";
            if (datecnf != null)    where += " @AND "+TABLE+"_datecnf = ?";
            if (progcnf != null)    where += " @AND "+TABLE+"_progcnf = ?";
            
            where = where.replaceFirst("@AND","WHERE");
            where = where.replaceAll("@AND","AND");
              
            String query = "SELECT * FROM "+TABLE+where;
            // A scrollable type is required so rs.first() can be called.
            ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
            // The binding order must follow the order the conditions were added.
            int x = 1;
            if (codepro != null) ps.setString(x++,codepro);
            if (datecnf != null) ps.setString(x++,datecnf);
            if (progcnf != null) ps.setInt(x++,progcnf);
            
            rs = ps.executeQuery();
           
            // On a match the statement stays open under the returned rs, and the caller must close
            // it.
            if (rs.first()) {
               return(rs);
            }
           
            ps.close();
            return(null);
         }
         catch (SQLException err) {
            // Errors are swallowed, so a failed query looks the same as an empty one.
            try { if (ps != null) ps.close(); } catch (SQLException e) {}
            return null;
         }
    } 

   /**
    * Unlike Macmov.lista, the date filter is appended with +=, so a WHERE already in a passed
    * ListParams is kept. The date is inserted as given, not passed through Globs.convdate, so it
    * must already be in the form the DATE column accepts. It is skipped whenever
    * Globs.checkNullEmptyDate reports it null or empty. Escaping example: a'b becomes 'a''b'.
    */
   public static HashMap<String,String> lista(Connection conn,String progname,String titolo,String datecnf,ListParams lp)
   {
       if (lp == null) lp = new ListParams(TABLE);      
       if (titolo != null) lp.TITOLO = titolo;
       
       // the filter is embedded in a quoted SQL literal, so quotes and backslashes are escaped
       if (!Globs.checkNullEmptyDate(datecnf))  lp.WHERE += " @AND "+DATECNF+" = '"+datecnf.replace("\\","\\\\").replace("'","''")+"'";
       
       
       HashMap<String,String> valoresel = Popup_Lista.showDialog(conn,progname,TABLE,lp);
       
       return (valoresel);
   } 
    
}
