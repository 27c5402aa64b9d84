/*
 * Holds the schema and lookup helpers for the taggrp table: groups keyed by a ten-character code,
 * each with a description, fifty tag code slots and a note. findrecord returns the result set of a
 * single-code select already on its first row, or null. findrecord_obj and btnrecord_obj connect
 * that lookup and the list popup opened through lista to a text field, a label and a button. The
 * usual sequence is to register the button once with btnrecord_obj and to call findrecord_obj
 * whenever the field's code needs its description shown again.
 */
package program.db.aziendali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;

public class Taggrp {
	/**
	 * Public and not final, so other code may reassign it; it starts as Database.DBAZI.
	 */
	public static int DB_TYPE = Database.DBAZI;
	
	public static final String TABLE = "taggrp";
	public static final String CODE = "taggrp_code";
	public static final String DESCRIPT = "taggrp_descript";
	/**
	 * CODETAG_1 to CODETAG_50 name fifty parallel columns of the same row, one tag code per slot,
	 * numbered from 1 with no gaps.
	 */
	public static final String CODETAG_1 = "taggrp_codetag_1";
	public static final String CODETAG_2 = "taggrp_codetag_2";
	public static final String CODETAG_3 = "taggrp_codetag_3";
	public static final String CODETAG_4 = "taggrp_codetag_4";
	public static final String CODETAG_5 = "taggrp_codetag_5";
	public static final String CODETAG_6 = "taggrp_codetag_6";
	public static final String CODETAG_7 = "taggrp_codetag_7";
	public static final String CODETAG_8 = "taggrp_codetag_8";
	public static final String CODETAG_9 = "taggrp_codetag_9";
	public static final String CODETAG_10 = "taggrp_codetag_10";
	public static final String CODETAG_11 = "taggrp_codetag_11";
	public static final String CODETAG_12 = "taggrp_codetag_12";
	public static final String CODETAG_13 = "taggrp_codetag_13";
	public static final String CODETAG_14 = "taggrp_codetag_14";
	public static final String CODETAG_15 = "taggrp_codetag_15";
	public static final String CODETAG_16 = "taggrp_codetag_16";
	public static final String CODETAG_17 = "taggrp_codetag_17";
	public static final String CODETAG_18 = "taggrp_codetag_18";
	public static final String CODETAG_19 = "taggrp_codetag_19";
	public static final String CODETAG_20 = "taggrp_codetag_20";

	public static final String CODETAG_21 = "taggrp_codetag_21";
	public static final String CODETAG_22 = "taggrp_codetag_22";
	public static final String CODETAG_23 = "taggrp_codetag_23";
	public static final String CODETAG_24 = "taggrp_codetag_24";
	public static final String CODETAG_25 = "taggrp_codetag_25";
	public static final String CODETAG_26 = "taggrp_codetag_26";
	public static final String CODETAG_27 = "taggrp_codetag_27";
	public static final String CODETAG_28 = "taggrp_codetag_28";
	public static final String CODETAG_29 = "taggrp_codetag_29";
	public static final String CODETAG_30 = "taggrp_codetag_30";
	public static final String CODETAG_31 = "taggrp_codetag_31";
	public static final String CODETAG_32 = "taggrp_codetag_32";
	public static final String CODETAG_33 = "taggrp_codetag_33";
	public static final String CODETAG_34 = "taggrp_codetag_34";
	public static final String CODETAG_35 = "taggrp_codetag_35";
	public static final String CODETAG_36 = "taggrp_codetag_36";
	public static final String CODETAG_37 = "taggrp_codetag_37";
	public static final String CODETAG_38 = "taggrp_codetag_38";
	public static final String CODETAG_39 = "taggrp_codetag_39";
	public static final String CODETAG_40 = "taggrp_codetag_40";
	public static final String CODETAG_41 = "taggrp_codetag_41";
	public static final String CODETAG_42 = "taggrp_codetag_42";
	public static final String CODETAG_43 = "taggrp_codetag_43";
	public static final String CODETAG_44 = "taggrp_codetag_44";
	public static final String CODETAG_45 = "taggrp_codetag_45";
	public static final String CODETAG_46 = "taggrp_codetag_46";
	public static final String CODETAG_47 = "taggrp_codetag_47";
	public static final String CODETAG_48 = "taggrp_codetag_48";
	public static final String CODETAG_49 = "taggrp_codetag_49";
	public static final String CODETAG_50 = "taggrp_codetag_50";
	
	/**
	 * The note column comes after the fifty tag slots in CREATE_TABLE.
	 */
	public static final String NOTE = "taggrp_note";
	
	/**
	 * Every tag slot is VARCHAR(10) with an empty-string default, so an unused slot holds ''
	 * rather than NULL unless NULL is written to it explicitly. Adding a slot means adding both a
	 * constant and a line here.
	 */
	public static final String CREATE_TABLE =  "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+ 
			   CODE+" VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
			   DESCRIPT+" VARCHAR(128) DEFAULT '', "+
			   CODETAG_1+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_2+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_3+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_4+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_5+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_6+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_7+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_8+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_9+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_10+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_11+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_12+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_13+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_14+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_15+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_16+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_17+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_18+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_19+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_20+" VARCHAR(10) DEFAULT '', "+

			   CODETAG_21+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_22+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_23+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_24+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_25+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_26+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_27+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_28+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_29+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_30+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_31+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_32+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_33+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_34+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_35+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_36+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_37+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_38+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_39+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_40+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_41+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_42+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_43+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_44+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_45+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_46+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_47+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_48+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_49+" VARCHAR(10) DEFAULT '', "+
			   CODETAG_50+" VARCHAR(10) DEFAULT '', "+
			   
			   NOTE+" VARCHAR(256) DEFAULT '', "+
			   "PRIMARY KEY ("+CODE+")"+
		   ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
	/**
	 * Only the description gets a secondary index here.
	 */
	public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" ADD INDEX "+DESCRIPT+" ("+DESCRIPT+")";
		

	
	
	/**
	 * Returns a scrollable read-only result set positioned on the matching row, or null when the
	 * connection is null or closed, when nothing matches, or on an SQLException. Callers must
	 * close the returned set, which also closes its statement.
	 */
	public static ResultSet findrecord(Connection conn,String code) {
    	ResultSet rs = null;
    	try {
    		if (conn == null || conn.isClosed())  return null;
		    String where="";
			// The @AND marker is rewritten below: the first occurrence becomes WHERE and any later
			// ones become AND. With code null the query has no WHERE clause and returns the first
			// row of the whole table.
			if (code!=null) 	 where += " @AND "+CODE+" = ?";
            where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
	        String query = "SELECT * FROM "+TABLE+where;            		
            PreparedStatement ps = null;
            // TYPE_SCROLL_INSENSITIVE is what allows first() below; a forward-only result set
            // would not support it.
            ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Ties the statement's lifetime to the returned result set, so the statement is not
            // left open after the caller closes rs.
            ps.closeOnCompletion();
            int x=1;
            // Parameters are bound in the same order the conditions were appended, starting at
            // index 1.
            if (code!=null)		 ps.setString(x++, code);
         	rs = ps.executeQuery();		
         	// When there is no row, the statement is closed here and the caller sees null rather
         	// than an empty set.
         	if (rs==null || !rs.first()) { ps.close(); return null; }
      	} catch (SQLException err) {
      		// Any SQL failure, including a closed or broken connection found during the query,
      		// comes back as null with no error reported.
      		return null;
       	}
        return rs;
	}
	
	
	
	/**
	 * The label first gets strlbl (empty if null), which stays when the field is empty. For a
	 * non-empty field it becomes Globs.STR_NODATA and then the description if the code exists.
	 */
	public static void findrecord_obj(Connection conn,MyTextField objtxt,MyLabel objlbl,String strlbl) {
		if (strlbl == null) strlbl = "";
		objlbl.setText(strlbl);
		try {
			if (!objtxt.getText().isEmpty()) {
				ResultSet taggrp = findrecord(conn,objtxt.getText());
				// Set before the null check, so a code that is not found leaves Globs.STR_NODATA
				// showing.
				objlbl.setText(Globs.STR_NODATA);
				if (taggrp != null) {
					objlbl.setText(taggrp.getString(DESCRIPT));
			        taggrp.close();
				}
			}
		} catch (SQLException e) {
			// Errors while reading the description or closing the set are passed to
			// Globs.gest_errore.
			Globs.gest_errore(null, e, true, false);
		}
	}
	
	
	
	/**
	 * Binds a single click handler to objbtn that opens the group list and writes the picked code
	 * into objtxt1 and its description into objlbl. The connection given here is captured and
	 * reused at each click.
	 */
	public static void btnrecord_obj(Connection conn, final String progname, final MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
	    ActionListener[] al = objbtn.getActionListeners();
	    // Existing listeners are removed so that calling this method again does not open the popup
	    // several times per click.
	    for(int x=0;x<al.length;x++) objbtn.removeActionListener(al[x]);
	    objbtn.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	// Without a target field there is nowhere to put the selection, so the click does
	        	// nothing.
	        	if (objtxt1 == null) return;
	        	objtxt1.requestFocusInWindow();
				// Unlike the bounded case, lp is always created here, so lista receives a
				// ListParams even without a bound.
				ListParams lp = new ListParams(TABLE);
	        	// A bound applies only when objtxt2 and filter are given and objtxt2 is visible
	        	// and not empty.
	        	if (objtxt1 != null && objtxt2 != null && filter != null) {
					if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
						// Apici e backslash raddoppiati: il valore finisce in un letterale SQL
						String limite = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
						// filter 0 makes objtxt2 an upper bound on the code and any other value
						// makes it a lower bound; "G2" with filter 1 gives " @AND taggrp_code >=
						// 'G2'".
						if (filter.equals(0)) lp.WHERE = " @AND "+ CODE +" <= '"+limite+"'";
						else				  lp.WHERE = " @AND "+ CODE +" >= '"+limite+"'";
					}
	        	}
	        	// The title is always passed, so it replaces any title already in lp.
	        	HashMap<String, String> valoresel = lista(conn,progname,"Lista Gruppi Taglie",lp);
	        	// A cancelled or empty selection leaves both the field and the label unchanged.
	        	if (valoresel.size() != 0 && !valoresel.get(CODE).isEmpty()) {
	        		objtxt1.setText(valoresel.get(CODE));
	        		objlbl.setText(valoresel.get(DESCRIPT));
	        	}
	        }
	    });
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Builds a default ListParams for the table when lp is null, sets the title only when titolo
	 * is not null, and returns the map produced by Popup_Lista.showDialog.
	 */
	public static HashMap<String,String> lista(Connection conn,String progname,String titolo,ListParams lp) {
		if (lp==null)		  lp = new ListParams(TABLE);
		if (titolo!=null)     lp.TITOLO=titolo;
		HashMap<String,String> valoresel = Popup_Lista.showDialog(conn,progname,TABLE,lp );
		return valoresel;		
	}
	
	
	
}
