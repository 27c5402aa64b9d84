/*
 * Stores alternative addresses and contact records for customers and suppliers in the varind
 * table, and lets the UI look them up. CREATE_TABLE and CREATE_INDEX define the table. findrecord
 * runs a parameterised lookup and hands back an open ResultSet. findrecord_obj and btnrecord_obj
 * connect that lookup, and the list popup reached through lista, to text fields, a label and a
 * button. getClifortypeFromVarindtype maps each record type to the customer or supplier side it
 * belongs to.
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
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;

public class Varind {
	/**
	 * Tells the rest of the program which database this table lives in; it is public and not
	 * final, so it can be reassigned at run time.
	 */
	public static int DB_TYPE = Database.DBAZI;
	
	//==========================================================================================================================
	public static final String TABLE = "varind";
	/**
	 * Holds one of the TYPE_* codes below and is the first column of the primary key.
	 */
	public static final String TYPE = "varind_type";
	public static final String CLIFORCODE = "varind_cliforcode";
	public static final String CODE = "varind_code";
	public static final String RAGSOC = "varind_ragsoc";
	public static final String RAGIND = "varind_ragind";
	public static final String RAGNUM = "varind_ragnum";
	public static final String RAGCAP = "varind_ragcap";
	public static final String RAGCOM = "varind_ragcom";
	public static final String RAGPRV = "varind_ragprv";
	public static final String RAGNAZ = "varind_ragnaz";
	public static final String RAGPIVA = "varind_ragpiva";
	public static final String RAGCF = "varind_ragcf";
	public static final String TELEFONO_1 = "varind_telefono_1";
	public static final String TELEFONO_2 = "varind_telefono_2";
	public static final String TELEFONO_3 = "varind_telefono_3";
	public static final String TELEFONO_4 = "varind_telefono_4";
	public static final String FAX_1 = "varind_fax_1";
	public static final String FAX_2 = "varind_fax_2";
	public static final String EMAIL = "varind_email";
	public static final String EMAIL_PEC = "varind_email_pec";
	public static final String WEB = "varind_web";
	public static final String ZONA = "varind_zona";
	public static final String DEPOSITO = "varind_deposito";
	public static final String GEOLAT = "varind_geolat";
	public static final String GEOLON = "varind_geolon";
	public static final String TIMEZONE = "varind_timezone";
	public static final String CHIUSURA = "varind_chiusura";
	public static final String CODLIS = "varind_codlis";
	public static final String FTELCODE = "varind_ftelcode"; //codice di f.d.info.telematico
	public static final String FTELPEC = "varind_ftelpec"; //indirizzo pec di f.d.info.telematico
	public static final String FTELCONTR = "varind_ftelcontr"; //rif.contr. di f.d.info.telematico
	public static final String NOTE = "varind_note";
	public static final String CODMANSIONE = "varind_codmansione";
	
	/**
	 * The codes come in customer/supplier pairs: even values are customer types and odd values are
	 * supplier types, which is the rule getClifortypeFromVarindtype follows.
	 */
	public static final int TYPE_DESCLI = 0; //DESTINAZIONI MERCI PER CLIENTI
	public static final int TYPE_DESFOR = 1; //DESTINAZIONI MERCI PER FORNITORI
	public static final int TYPE_DOMCLI = 2; //DOMICILIO PER CLIENTI
	public static final int TYPE_DOMFOR = 3; //DOMICILIO PER FORNITORI
	public static final int TYPE_ALLCLI = 4; //ALLEGATI PER CLIENTI
	public static final int TYPE_ALLFOR = 5; //ALLEGATI PER FORNITORI
	public static final int TYPE_ALTCLI = 6; //ALTRI INDIRIZZI PER CLIENTI
	public static final int TYPE_ALTFOR = 7; //ALTRI INDIRIZZI PER FORNITORI
	public static final int TYPE_FELCLI = 8; //INFORMAZIONI PER FATTURAZIONE ELETTRONICA PER CLIENTI
	public static final int TYPE_FELFOR = 9; //INFORMAZIONI PER FATTURAZIONE ELETTRONICA PER FORNITORI
	
	/**
	 * The primary key is (type, cliforcode, code), so one customer or supplier can have many
	 * records of the same type, told apart by the case-insensitive code.
	 */
	public static final String CREATE_TABLE = 
					"CREATE TABLE IF NOT EXISTS "+TABLE+" (" +
							TYPE+" TINYINT NOT NULL DEFAULT 0, " + //v.costanti TYPE_*
							CLIFORCODE+" INT NOT NULL DEFAULT 0, " +
							CODE+" VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', " +
							RAGSOC+" VARCHAR(80) DEFAULT '', " +
							RAGIND+" VARCHAR(60) DEFAULT '', " +
							RAGNUM+" VARCHAR(10) DEFAULT '', " +
							RAGCAP+" VARCHAR(10) DEFAULT '', " +
							RAGCOM+" VARCHAR(60) DEFAULT '', " +
							RAGPRV+" VARCHAR(40) DEFAULT '', " +
							RAGNAZ+" VARCHAR(10) DEFAULT '', " +
							RAGPIVA+" VARCHAR(28) DEFAULT '', " +
							RAGCF+" VARCHAR(16) DEFAULT '', " +
							TELEFONO_1+" VARCHAR(20) DEFAULT '', " +
							TELEFONO_2+" VARCHAR(20) DEFAULT '', " +
							TELEFONO_3+" VARCHAR(20) DEFAULT '', " +
							TELEFONO_4+" VARCHAR(20) DEFAULT '', " +
							FAX_1+" VARCHAR(20) DEFAULT '', " +
							FAX_2+" VARCHAR(20) DEFAULT '', " +
							EMAIL+" VARCHAR(60) DEFAULT '', " +
							EMAIL_PEC+" VARCHAR(60) DEFAULT '', " +
							WEB+" VARCHAR(80) DEFAULT '', " +
							ZONA+" VARCHAR(10) DEFAULT '', " +
							DEPOSITO+" VARCHAR(10) DEFAULT '', " +
							GEOLAT+" DOUBLE DEFAULT 0, " +
							GEOLON+" DOUBLE DEFAULT 0, " +
							TIMEZONE+" VARCHAR(6) DEFAULT '', " +
							CHIUSURA+" TINYINT DEFAULT 0, " +
							CODLIS+" VARCHAR(10) DEFAULT '', " +
							FTELCODE+" VARCHAR(20) DEFAULT '', " +
							FTELPEC+" VARCHAR(60) DEFAULT '', " +
							FTELCONTR+" VARCHAR(10) DEFAULT '', " +
							NOTE+" VARCHAR(256) DEFAULT '', " +
							CODMANSIONE+" VARCHAR(10) DEFAULT '', " +
								"PRIMARY KEY ("+TYPE+","+CLIFORCODE+","+CODE+")" +
							") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" " +
							"COLLATE="+Database.DB_COLLATE_CI+";";
	
	/**
	 * Alters an existing table, so it must run after CREATE_TABLE; the _keys index covers the same
	 * three columns as the primary key, in the same order.
	 */
	public static final String CREATE_INDEX = 
					"ALTER TABLE "+TABLE+" ADD INDEX "+TYPE+" ("+TYPE+"),"+
											"  ADD INDEX "+CLIFORCODE+" ("+CLIFORCODE+"),"+
											"  ADD INDEX "+CODE+" ("+CODE+"),"+
											"  ADD INDEX "+RAGSOC+" ("+RAGSOC+"),"+
											"  ADD INDEX "+RAGIND+" ("+RAGIND+"),"+
											"  ADD INDEX "+TELEFONO_1+" ("+TELEFONO_1+"),"+
											"  ADD INDEX "+RAGCOM+" ("+RAGCOM+"),"+
											"  ADD INDEX "+EMAIL+" ("+EMAIL+"),"+
											"  ADD INDEX "+TABLE+"_keys ("+TYPE+","+CLIFORCODE+","+CODE+")";
	
	//==========================================================================================================================

	// FUNCTION pub =========================================================================================================
	public static ResultSet findrecord(Connection conn, Integer type, Integer cliforcode, String code) {
		// Each filter argument left null is simply not added to the query, so passing all nulls
		// selects the whole table and returns its first row. On success the cursor is already on
		// the first row, so callers read columns directly and must close the ResultSet. A null or
		// closed connection, an empty result or an SQLException all give null.
		ResultSet rs = null; //con un record.first() sono sull 1mo(unico) record trovato quindi DEVO CHIUDERE il ResultSet nel chiamante del metodo !!!
		try{
			if (conn == null || conn.isClosed()) return null;
			String where = "";
			// Each filter is added with a placeholder @AND; for example, type=0, cliforcode=12 and
			// code=null become " @AND varind_type = ? @AND varind_cliforcode = ?", and the two
			// replacements then turn this into " WHERE varind_type = ? AND varind_cliforcode = ?".
			if (type != null) 
				where = where+" @AND "+TYPE+" = ?";
			if (cliforcode != null) 
				where = where+" @AND "+CLIFORCODE+" = ?";
			if (code != null)
				where = where+" @AND "+CODE+" = ?";
			
			where = where.replaceFirst("@AND", "WHERE"); //rimpiazza solo la prima occorrenza
			where = where.replaceAll("@AND", "AND");
			String query = "SELECT * FROM "+TABLE+where;
			// A scroll-insensitive cursor is needed because first() is called on the result below.
			PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY); //x avere rs.previous()
			// Once the caller closes the returned ResultSet, the statement closes with it, so
			// callers never see or close the PreparedStatement themselves.
			ps.closeOnCompletion(); //lo statement si chiude quando il chiamante chiude il ResultSet
			// Parameters are bound in the same order, and under the same null checks, as the
			// clauses were added above, so the indexes stay aligned.
			int x = 1;
			if(type!=null) ps.setInt(x++, type);
			if(cliforcode!=null) ps.setInt(x++, cliforcode);
			if(code!=null) ps.setString(x++, code);  
			rs = ps.executeQuery();
			if (rs.first()) {
				return rs;
			}else{
				//non trovato
				ps.close(); //chiude anche il ResultSet
				return null;
			}
		}catch(SQLException err){ 
			return null;
		}//FINE CATCH-TRY PRINCIPALE
	}
	
	/**
	 * The label first shows strlbl (empty when null). Only when both fields hold text does it
	 * change: to Globs.STR_NODATA, then to the found record's RAGSOC if a row matches. objtxt_1
	 * supplies the cliforcode as an int, and objtxt_2 supplies the code.
	 */
	public static void findrecord_obj(Connection conn, Integer type, MyTextField objtxt_1, MyTextField objtxt_2, MyLabel objlbl, String strlbl) {
		if (strlbl == null) strlbl = "";
		objlbl.setText(strlbl);
		try{
			if (!objtxt_1.getText().isEmpty() && !objtxt_2.getText().isEmpty()){
				ResultSet varind = findrecord(conn, type, objtxt_1.getInt(), objtxt_2.getText());
				objlbl.setText(Globs.STR_NODATA);
				if (varind != null){
					objlbl.setText(varind.getString(RAGSOC)); //cmq empty se mancante
					// findrecord leaves closing to its caller, and this also closes the statement
					// through closeOnCompletion.
					varind.close();
				}
			}
		}catch(SQLException e) {
			Globs.gest_errore(null, e, true, false);
		}//FINE CATCH-TRY PRINCIPALE
	}  
	 
	/**
	 * Wires objbtn to open the varind list popup and copy the chosen code into objtxt_2 and its
	 * RAGSOC into objlbl. The combo's selected index is used directly as the TYPE filter, and
	 * objtxt_1 gives the cliforcode.
	 */
	public static void btnrecord_obj(final Connection conn, final String progname, MyButton objbtn, final MyComboBox objcmb, final MyTextField objtxt_1, final MyTextField objtxt_2, final MyLabel objlbl) {
	    // Removes every existing listener first, so calling this method again on the same button
	    // replaces the handler instead of adding a second one.
	    ActionListener[] al = objbtn.getActionListeners();
		for (int x = 0; x < al.length; x++) {
			objbtn.removeActionListener(al[x]);
		}
		objbtn.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				objtxt_2.requestFocusInWindow();
				// Index 8 and above covers the TYPE_FELCLI and TYPE_FELFOR codes, so those types
				// never open the popup.
				if (objcmb == null || objcmb.getSelectedIndex() >= 8)
					return;
				HashMap<String, String> valoresel = lista(conn, progname, "Lista Destinazioni Merce", objcmb.getSelectedIndex(), objtxt_1.getInt(), null);
				// An empty map, or a selection without a code, leaves the fields unchanged.
				if (valoresel.size() == 0 || valoresel.get(CODE).isEmpty())
					return;
				objtxt_2.setText(valoresel.get(CODE));
				objlbl.setText(valoresel.get(RAGSOC));
			}
		});
	}//FINE METODO STATICO

	/**
	 * Even codes map to Clifor.TYPE_CLI and odd codes to Clifor.TYPE_FOR; for example, 5
	 * (TYPE_ALLFOR) gives TYPE_FOR. Any value outside 0–9 keeps the customer default.
	 */
	public static int getClifortypeFromVarindtype(int varind_type) {
		int clifor_type = Clifor.TYPE_CLI; //default: cliente
		if (varind_type == Varind.TYPE_DESCLI) clifor_type = Clifor.TYPE_CLI;
	    else if (varind_type == Varind.TYPE_DESFOR) clifor_type = Clifor.TYPE_FOR;
	    else if (varind_type == Varind.TYPE_DOMCLI) clifor_type = Clifor.TYPE_CLI;
	    else if (varind_type == Varind.TYPE_DOMFOR) clifor_type = Clifor.TYPE_FOR;
	    else if (varind_type == Varind.TYPE_ALLCLI) clifor_type = Clifor.TYPE_CLI;
	    else if (varind_type == Varind.TYPE_ALLFOR) clifor_type = Clifor.TYPE_FOR;
	    else if (varind_type == Varind.TYPE_ALTCLI) clifor_type = Clifor.TYPE_CLI;
	    else if (varind_type == Varind.TYPE_ALTFOR) clifor_type = Clifor.TYPE_FOR;
	    else if (varind_type == Varind.TYPE_FELCLI) clifor_type = Clifor.TYPE_CLI;
	    else if (varind_type == Varind.TYPE_FELFOR) clifor_type = Clifor.TYPE_FOR;
		return clifor_type;
	}
	
	/**
	 * Reuses lp when one is given, otherwise builds a fresh ListParams for this table. A non-null
	 * titolo overrides the title, and non-null type and cliforcode narrow the list before the
	 * popup's selection map is returned.
	 */
	public static HashMap<String, String> lista(Connection conn, String progname, String titolo, Integer type, Integer cliforcode, ListParams lp) {
		if (lp == null){
			lp = new ListParams(TABLE);
		}
		if (titolo != null)
			lp.TITOLO=titolo;
		
		// The values are concatenated into the text rather than bound, and use the @AND marker;
		// unlike findrecord, nothing here rewrites the marker, so lp.WHERE is passed on with it as
		// is.
		if (type != null) 
			lp.WHERE = lp.WHERE+" @AND "+TYPE+" = "+type;
		if (cliforcode != null) 
			lp.WHERE = lp.WHERE+" @AND "+CLIFORCODE+" = "+cliforcode;
		
		HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, Varind.TABLE, lp);
		return valoresel;
	}//FINE METODO STATICO
   
}//FINE CLASSE
