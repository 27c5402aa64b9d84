/*
 * Holds the schema and lookup helpers for the tabport table, whose rows have a ten-character code,
 * a description, a numeric type and a note. findrecord runs a parameterized select and hands back
 * a result set already on its first row. findrecord_obj uses it to show the description of the
 * code typed in a field, and btnrecord_obj wires a button to the list popup reached through lista,
 * optionally bounded by a second field, then copies the chosen code and description back.
 * getTipoResaCode turns a type index into a three-character prefix taken from
 * GlobsBase.TABPORT_TYPE_ITEMS.
 */
package program.db.aziendali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.base.GlobsBase;
import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;

public class Tabport {
	
	public static int DB_TYPE = Database.DBAZI;
	
	public static final String TABLE = "tabport";
	public static final String CODE = "tabport_code";
	public static final String DESCRIPT = "tabport_descript";
	/**
	 * Holds the numeric type; the column default 0 is the same value as TYPE_NULL.
	 */
	public static final String TYPE = "tabport_type";
	public static final String NOTE = "tabport_note";
	
	public static final int TYPE_NULL = 0;          //--> Non definito
	public static final int TYPE_EXW = 1;           //--> EX WORKS (Nello stabilimento)
	public static final int TYPE_FCA = 2;           //--> FREE CARRIER (Libero Vettore)
	public static final int TYPE_FAS = 3;           //--> FREE ALONGSIDE SHIP (Libero fianco nave)
	public static final int TYPE_FOB = 4;           //--> FREE ON BOARD (Franco a bordo)
	public static final int TYPE_CFR = 5;           //--> COST AND FREIGHT (Costo e trasporto)
	public static final int TYPE_CIF = 6;           //--> COST, INSURANCE AND FREIGHT (Costo, assicurazione e trasporto)
	public static final int TYPE_CPT = 7;           //--> CARRIAGE PAID TO (Trasporto pagato fino a...)
	public static final int TYPE_CIP = 8;           //--> CARRIAGE AND INSURANCE PAID TO (CPT + assicurazione)
	public static final int TYPE_DAF = 9;           //--> DELIVERED AT FRONTIER (Reso frontiera)
	public static final int TYPE_DES = 10;          //--> DELIVERED EX SHIP (Reso con la nave)
	public static final int TYPE_DEQ = 11;          //--> DELIVERED EX QUAY (Reso sulla banchina)
	public static final int TYPE_DDU = 12;          //--> DELIVERED DUTY UNPAID (Reso non sdaziato)
	public static final int TYPE_DDP = 13;          //--> DELIVERED DUTY PAID (Reso sdaziato)
	
	
	/**
	 * The code is the primary key, so each code appears once, and it carries the collation
	 * Database.DB_COLLATE_CI, the same one set as the table default.
	 */
	public static final String CREATE_TABLE =  "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+ 
			   CODE+" VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
			   DESCRIPT+" VARCHAR(128) DEFAULT '', "+
			   TYPE+" TINYINT DEFAULT 0, "+
			   NOTE+" VARCHAR(256) DEFAULT '', "+
			   "PRIMARY KEY ("+CODE+")"+
		   ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
	/**
	 * Adds one secondary index on the code and one on the description; the description index takes
	 * the column's own name.
	 */
	public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" ADD INDEX tabport_keys ("+CODE+"), ADD INDEX "+DESCRIPT+" ("+DESCRIPT+")";
		

	
	
	/**
	 * Returns a scrollable read-only result set already moved to its first row, so callers read
	 * columns without calling next(). It returns null when the connection is null or closed, when
	 * no row matches, or on any SQLException. With code null no WHERE clause is added, and the
	 * first row of the whole table comes back.
	 */
	public static ResultSet findrecord(Connection conn,String code) {
    	ResultSet rs = null;
    	try {
    		if (conn == null || conn.isClosed())  return null;
		    String where="";
			// Each condition starts with the @AND marker; the first marker becomes WHERE and any
			// others become AND, so code "P1" gives " WHERE tabport_code = ?".
			if (code!=null) 	 where += " @AND "+CODE+" = ?";
            where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
	        String query = "SELECT * FROM "+TABLE+where;            		
            PreparedStatement ps = null;
            ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // With closeOnCompletion the statement closes once the returned result set is closed,
            // so a caller closing rs also releases ps.
            ps.closeOnCompletion();
            int x=1;
            if (code!=null)		 ps.setString(x++, code);
         	rs = ps.executeQuery();		
         	// first() relies on the scroll-insensitive type chosen above; an empty result closes
         	// the statement and becomes null.
         	if (rs==null || !rs.first()) { ps.close(); return null; }
      	} catch (SQLException err) {
      		return null;
       	}
        return rs;
	}
	
	
	
	/**
	 * Shows strlbl (empty if null) while the field is empty; otherwise it shows Globs.STR_NODATA,
	 * which is replaced by the description when the code is found.
	 */
	public static void findrecord_obj(Connection conn,MyTextField objtxt,MyLabel objlbl,String strlbl) {
		if (strlbl == null) strlbl = "";
		objlbl.setText(strlbl);
		try {
			if (!objtxt.getText().isEmpty()) {
				ResultSet tabport = findrecord(conn,objtxt.getText());
				objlbl.setText(Globs.STR_NODATA);
				if (tabport != null) {
					objlbl.setText(tabport.getString(DESCRIPT));
			        tabport.close();
				}
			}
		} catch (SQLException e) {
			// SQL errors from reading or closing the row go to Globs.gest_errore instead of
			// reaching the caller.
			Globs.gest_errore(null, e, true, false);
		}
	}
	
	
	
	/**
	 * Removes every existing listener first, so repeated calls leave a single handler. The
	 * connection passed here is the one used at every click.
	 */
	public static void btnrecord_obj(Connection conn, final String progname, final MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
		ActionListener[] al = objbtn.getActionListeners();
	    for(int x=0;x<al.length;x++) objbtn.removeActionListener(al[x]);
	    objbtn.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	if (objtxt1 == null) return;
	        	objtxt1.requestFocusInWindow();
	        	ListParams lp = null;
	        	// lp stays null unless both fields and filter are given; lista then builds a
	        	// default ListParams with no bound.
	        	if (objtxt1 != null && objtxt2 != null && filter != null) {
					lp = new ListParams(TABLE);
					if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
						// Apici e backslash raddoppiati: il valore finisce in un letterale SQL
						String limite = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
						// filter 0 keeps codes up to the objtxt2 value and any other filter keeps
						// codes from it; for example, filter 0 with "B'1" gives " @AND
						// tabport_code <= 'B''1'".
						if (filter.equals(0)) lp.WHERE = " @AND "+ CODE +" <= '"+limite+"'";
						else				  lp.WHERE = " @AND "+ CODE +" >= '"+limite+"'";
					}
	        	}
	        	HashMap<String, String> valoresel = lista(conn,progname,"Lista Tipi di Porto",lp);
	        	// The fields change only when the popup returns a non-empty map whose code entry
	        	// is not empty.
	        	if (valoresel.size() != 0 && !valoresel.get(CODE).isEmpty()) {
	        		objtxt1.setText(valoresel.get(CODE));
	        		objlbl.setText(valoresel.get(DESCRIPT));
	        	}
	        }
	    });
	}
	
	
	
	
	
	/**
	 * idxporto 0 or negative gives Globs.DEF_STRING. A positive value must be a valid index of
	 * GlobsBase.TABPORT_TYPE_ITEMS and gives the first three characters of that item, so the item
	 * needs at least three characters.
	 */
	public static String getTipoResaCode(int idxporto) {
		String strcode = Globs.DEF_STRING;
		if (idxporto == 0)			strcode = Globs.DEF_STRING;
		else if (idxporto > 0)		strcode = GlobsBase.TABPORT_TYPE_ITEMS[idxporto].substring(0,3);
		return strcode;
	}
	
	
	
	
	
	
	
	
	/**
	 * Builds a default ListParams for the table when lp is null, sets its title only when titolo
	 * is given, and returns whatever Popup_Lista.showDialog returns.
	 */
	public static HashMap<String,String> lista(Connection conn,String progname,String titolo,ListParams lp) {
		if (lp==null)		  lp = new ListParams(TABLE);
		if (titolo!=null)     lp.TITOLO=titolo;
		HashMap<String,String> valoresel = Popup_Lista.showDialog(conn,progname,TABLE,lp);
		return valoresel;		
	}
	
}
