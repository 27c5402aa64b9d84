/*
 * Describes the anapro product table and holds the lookups that screens run on it. The column-name
 * constants feed CREATE_TABLE, CREATE_INDEX and every query below, so renaming one changes the SQL
 * everywhere. findrecord reads one row by code. findProBarcode tries a fixed chain of code columns
 * and related tables until one matches, and getNewProCode derives the next code from the highest
 * stored one. The widget helpers tie a code text field to a label or text area: findrecord_obj
 * writes the description, and btnrecord_obj opens the selection list through lista and copies the
 * chosen code back.
 */
package program.db.aziendali;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import javax.swing.SwingConstants;

public class Anapro {
	
	/**
	 * Not final, unlike the other constants, so other code may reassign which database holds this
	 * table; it starts as Database.DBAZI.
	 */
	public static int DB_TYPE = Database.DBAZI; 
	public static final String TABLE = "anapro";
	
	//anapro
	public static final String CODE = "anapro_code"; // VARCHAR (25)
	public static final String DESCRIPT = "anapro_descript"; // VARCHAR (128)
	public static final String OLDCODE_1 = "anapro_oldcode_1"; // VARCHAR (25)
	public static final String OLDCODE_2 = "anapro_oldcode_2"; // VARCHAR (25)
	public static final String EQUIVAL = "anapro_equival";  // VARCHAR (25)
	public static final String RIFORN = "anapro_riforn";  // VARCHAR (25)
	public static final String VUOTI = "anapro_vuoti"; // VARCHAR (25)
	public static final String IVA = "anapro_iva"; // VARCHAR (10)
	public static final String UNITAMIS = "anapro_unitamis"; // VARCHAR (10)
	public static final String UMACQ = "anapro_umacq"; // VARCHAR (10)
	public static final String UMVEN = "anapro_umven"; // VARCHAR (10)
	/**
	 * The two INT columns default to 0 and each has its own index in CREATE_INDEX.
	 */
	public static final String FORNABIT_1 = "anapro_fornabit_1"; // INT 0
	public static final String FORNABIT_2 = "anapro_fornabit_2"; // INT 0
	public static final String GRUPPO = "anapro_gruppo";  // VARCHAR (10)
	public static final String CATEG_1 = "anapro_categ_1";  // VARCHAR (10)
	public static final String CATEG_2 = "anapro_categ_2";  // VARCHAR (10)
	public static final String CATEG_3 = "anapro_categ_3";  // VARCHAR (10)
	public static final String TABSCONTO = "anapro_sconto";  // VARCHAR (10)
	/**
	 * Four numeric discount values, each DOUBLE defaulting to 0, kept next to the TABSCONTO table
	 * code.
	 */
	public static final String SCONTO_1 = "anapro_sconto_1"; // DOUBLE 0
	public static final String SCONTO_2 = "anapro_sconto_2"; // DOUBLE 0
	public static final String SCONTO_3 = "anapro_sconto_3"; // DOUBLE 0
	public static final String SCONTO_4 = "anapro_sconto_4"; // DOUBLE 0
	public static final String TABPROVV = "anapro_tabprovv"; // VARCHAR (10)
	public static final String TABTAGLIA = "anapro_tabtaglia"; // VARCHAR (10)
	public static final String TABCOLORE = "anapro_tabcolore"; // VARCHAR (10)
	public static final String PESOLORDO = "anapro_pesolordo"; // DOUBLE 0
	public static final String PESONETTO = "anapro_pesonetto"; // DOUBLE 0
	public static final String NUMPEZZI = "anapro_numpezzi"; // DOUBLE 0
	public static final String NUMCOLLI = "anapro_numcolli"; // DOUBLE 0
	public static final String COEFMOLTIP = "anapro_coefmoltip"; // DOUBLE 0
	public static final String INDICONTAB = "anapro_indicontab"; // TINYINT 0
	public static final String GIACEN = "anapro_giacen"; // BOOL FALSE
	/**
	 * findProBarcode filters on this column being false only for codes resolved through the
	 * barcode and felprod tables; direct matches on anapro columns ignore it.
	 */
	public static final String OBSOLETO = "anapro_obsoleto"; // BOOL FALSE
	public static final String RIAPPROV = "anapro_riapprov"; // TINYINT 0
	public static final String CLASSABC = "anapro_classabc"; // VARCHAR (1)
	public static final String TABMULTIMB = "anapro_tabmultimb"; // VARCHAR (10)
	public static final String ALTEZZA = "anapro_altezza"; // DOUBLE 0
	public static final String LARGHEZZA = "anapro_larghezza"; // DOUBLE 0
	public static final String PROFOND = "anapro_profond"; // DOUBLE 0
	public static final String VOLUME = "anapro_volume"; // DOUBLE 0
	public static final String MARCA = "anapro_marca"; // VARCHAR (10)
	public static final String MODELLO = "anapro_modello"; // VARCHAR (30)
	public static final String ASPETTO = "anapro_aspetto"; // VARCHAR (10)
    public static final String CENCOSTAB = "anapro_cencostab";  // VARCHAR (10)
    public static final String CENCOSTABRG = "anapro_cencostabrg";  // VARCHAR (10)
	/**
	 * Both dates default to Globs.DEF_DATE rather than NULL, both in this table and in the
	 * generated DDL.
	 */
	public static final String DTCREAZ = "anapro_dtcreaz"; // DATE DEF_DATE
	public static final String DTVALID = "anapro_dtvalid"; // DATE DEF_DATE
	public static final String GIOMINSCAD = "anapro_giominscad"; // INT 0
	public static final String ECOMM_ABIL = "anapro_ecomm_abil"; // BOOL FALSE (indica che l'articolo è utilizzabile nell' e-commerce)
	public static final String NOTE = "anapro_note"; // VARCHAR (128)

	/**
	 * CODE and the four alternate-code columns use Database.DB_COLLATE_CS, while the table default
	 * is Database.DB_COLLATE_CI, so key matching follows the former. IF NOT EXISTS lets this run
	 * on every start, and CODE is the primary key.
	 */
	public static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE + " ("+
					CODE + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " NOT NULL DEFAULT '', "+
					DESCRIPT + " VARCHAR(128) DEFAULT '',"+
					OLDCODE_1 + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', "+
					OLDCODE_2 + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', "+
					EQUIVAL + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', "+
					RIFORN + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', "+
					VUOTI + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', "+
					IVA + " VARCHAR(10) DEFAULT '', "+
					UNITAMIS + " VARCHAR(10) DEFAULT '', "+
					UMACQ + " VARCHAR(10) DEFAULT '', "+
					UMVEN + " VARCHAR(10) DEFAULT '', "+
					FORNABIT_1 + " INT DEFAULT 0, "+
					FORNABIT_2 + " INT DEFAULT 0, "+
					GRUPPO + " VARCHAR(10) DEFAULT '', "+
					CATEG_1 + " VARCHAR(10) DEFAULT '', "+
					CATEG_2 + " VARCHAR(10) DEFAULT '', "+
					CATEG_3 + " VARCHAR(10) DEFAULT '', "+
					TABSCONTO + " VARCHAR(10) DEFAULT '', "+
					SCONTO_1 + " DOUBLE DEFAULT 0, "+
					SCONTO_2 + " DOUBLE DEFAULT 0, "+
					SCONTO_3 + " DOUBLE DEFAULT 0, "+
					SCONTO_4 + " DOUBLE DEFAULT 0, "+
					TABPROVV + " VARCHAR(10) DEFAULT '', "+
					TABTAGLIA + " VARCHAR(10) DEFAULT '', "+
					TABCOLORE + " VARCHAR(10) DEFAULT '', "+
					PESOLORDO + " DOUBLE DEFAULT 0, "+
					PESONETTO + " DOUBLE DEFAULT 0, "+
					NUMPEZZI + " DOUBLE DEFAULT 0, "+
					NUMCOLLI + " DOUBLE DEFAULT 0, "+
					COEFMOLTIP + " DOUBLE DEFAULT 0, "+
					INDICONTAB + " TINYINT DEFAULT 0, "+
					GIACEN + " BOOL DEFAULT 0, "+
					OBSOLETO + " BOOL DEFAULT 0, "+
					RIAPPROV + " TINYINT DEFAULT 0, "+
					CLASSABC + " VARCHAR(1) DEFAULT '',"+
					TABMULTIMB + " VARCHAR(10) DEFAULT '', "+
					ALTEZZA + " DOUBLE DEFAULT 0, "+
					LARGHEZZA + " DOUBLE DEFAULT 0, "+
					PROFOND + " DOUBLE DEFAULT 0, "+
					VOLUME + " DOUBLE DEFAULT 0, "+
					MARCA + " VARCHAR(10) DEFAULT '', "+
					MODELLO + " VARCHAR(30) DEFAULT '', "+
					ASPETTO + " VARCHAR(10) DEFAULT '', "+
					CENCOSTAB + " VARCHAR(10) DEFAULT '',"+
					CENCOSTABRG + " VARCHAR(10) DEFAULT '',"+
					DTCREAZ + " DATE DEFAULT '" + Globs.DEF_DATE + "', "+
					DTVALID + " DATE DEFAULT '" + Globs.DEF_DATE + "', "+
					GIOMINSCAD + " INT DEFAULT 0, "+
					ECOMM_ABIL + " BOOL DEFAULT 0, "+
					NOTE + " VARCHAR(128) DEFAULT '', "+
					
					"PRIMARY KEY (" + CODE + ")" +	
			") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI +";";

	/**
	 * Adds twelve secondary indexes in a single ALTER TABLE with no existence guard, so it belongs
	 * right after the table is first created, when none of these index names exist yet.
	 */
	public static final String CREATE_INDEX = 
	 "ALTER TABLE " + TABLE + " " +
	 "ADD INDEX anapro_keys (" + CODE      + "), " + 
	 " ADD INDEX anapro_descript (" + DESCRIPT+ "), " +
	 " ADD INDEX anapro_fornabit_1 (" + FORNABIT_1+ "), " +
	 " ADD INDEX anapro_fornabit_2 (" + FORNABIT_2+ "), " +
     " ADD INDEX anapro_gruppo (" + GRUPPO+ "), " + 
     " ADD INDEX anapro_categ_1 (" + CATEG_1+ "), " +
     " ADD INDEX anapro_categ_2 (" + CATEG_2+ "), " +
     " ADD INDEX anapro_categ_3 (" + CATEG_3+ "), " +
	 " ADD INDEX anapro_obsoleto (" + OBSOLETO + "), " + 
	 " ADD INDEX anapro_tabtaglia (" + TABTAGLIA+ "), " +
	 " ADD INDEX anapro_tabcolore (" + TABCOLORE+ "), " +
	 " ADD INDEX anapro_riforn (" + RIFORN+ ");";
	
	
	// Ricerca una riga
	public static ResultSet findrecord (Connection conn, String procode) {
        // Null is returned for a missing or closed connection, for no match and for any
        // SQLException alike, so callers cannot tell these cases apart.
        ResultSet rs = null;
        try {
        	if (conn == null || conn.isClosed()) return null;
        	String where = "";
        	// Conditions use the @AND placeholder: the first becomes WHERE and any later ones AND.
        	// With procode null the where stays empty, the whole table is selected and its first
        	// row is returned.
        	if (procode != null) where += " @AND " + CODE + " = ?";
        	where = where.replaceFirst("@AND",  "WHERE");
        	where = where.replaceAll("@AND", "AND");
        	String query = "SELECT * FROM " + TABLE + where;
        	// Scroll-insensitive so that rs.first() can position the cursor.
        	PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        	// Closing the returned ResultSet also closes this statement, so the caller owns rs and
        	// must close it.
        	ps.closeOnCompletion();
    		int x = 1;
    		if (procode  != null) ps.setString(x++, procode);
    		rs = ps.executeQuery();
    		// On a match the cursor is left on the first row, ready for getString.
    		if (rs.first()) return rs; 
    		ps.close();
        	return null;
        } catch (SQLException err) {
        	return null;
        }
    }
	
	
	// fa una ricerca di un prodotto con un barcode da un dispositivo di lettura.
	public static ResultSet findProBarcode(Component context, Connection conn, String progname, String codepro, Integer clifortype, Integer cliforcode) {
		 ResultSet anapro = null;
		 // A null or empty code returns null before any query runs.
		 if (Globs.checkNullEmpty(codepro)) return null;
		try {
        	if (conn == null || conn.isClosed()) return null;
        	
        	//verifica su anapro se ci sta il cod. fornitore;
        	DatabaseActions tab = new DatabaseActions(context, conn, TABLE, progname, true, false, false);
        	// The first non-null result wins, in this order: RIFORN, CODE, the barcode table,
        	// felprod alternate codes, OLDCODE_1 and OLDCODE_2. If a scan equals one product's
        	// RIFORN and another's CODE, the RIFORN product is returned.
        	tab.where.put(RIFORN, codepro);
        	anapro = tab.select(DatabaseActions.AND, RIFORN);
        	if (anapro != null) return anapro;
        	
        	//verifica su anapro se ci sta il cod. articolo;
        	tab = new DatabaseActions(context, conn, TABLE, progname, true, false, false);
        	tab.where.put(CODE, codepro);
        	anapro = tab.select();
        	if (anapro != null) return anapro;
        	
        	
        	//verifica su barcode se ci sta il cod. relativo;
        	tab = new DatabaseActions(context, conn, "barcode", progname, true, false, false);
        	tab.where.put("barcode_barcode", codepro);
        	ResultSet barcode = tab.select();
        	if (barcode != null) {
	        	tab = new DatabaseActions(context, conn, TABLE, progname, true, false, false);
	        	// The barcode row only maps the scan to an internal code. It is closed once that
	        	// code is copied into the where map, and the product it points to must not be
	        	// obsolete.
	        	tab.where.put(CODE, barcode.getString("barcode_code"));
	        	tab.where.put(OBSOLETO, false);
	        	barcode.close();
	        	anapro = tab.select();
	        	if (anapro != null) return anapro;
        	}
        	
        	//verifica su felprod se ci sta il cod. alternativo
        	tab = new DatabaseActions(context, conn, "felprod", progname, true, false, false);
        	// Type and code narrow the alternate-code match only when given; with both null, a
        	// mapping for any party can match.
        	if (clifortype != null) tab.where.put("felprod_clifortype", clifortype);
        	if (cliforcode != null) tab.where.put("felprod_cliforcode", cliforcode);
        	tab.where.put("felprod_codealtern", codepro);
        	ResultSet felprod = tab.select();
        	if (felprod != null) {
	        	tab = new DatabaseActions(context, conn, TABLE, progname, true, false, false);
	        	tab.where.put(CODE, felprod.getString("felprod_codeintern"));
	        	tab.where.put(OBSOLETO, false);
	        	felprod.close();
	        	anapro = tab.select();
	        	if (anapro != null) return anapro;
        	}
        	
        	
        	//verifica su anapro se ci sta il cod. oldcode1;
        	tab = new DatabaseActions(context, conn, TABLE, progname, true, false, false);
        	tab.where.put(OLDCODE_1, codepro);
        	anapro = tab.select();
        	if (anapro != null) return anapro;
        	
        	//verifica su anapro se ci sta il cod. oldcode2;
        	tab = new DatabaseActions(context, conn, TABLE, progname, true, false, false);
        	tab.where.put(OLDCODE_2, codepro);
        	anapro = tab.select();
        	if (anapro != null) return anapro;
        	
        	
    		// Reached only after all six lookups miss, so anapro is null here.
    		return anapro; 
        } catch (SQLException err) {
        	// The error is reported through Globs.gest_errore, and the caller receives null as for
        	// no match.
        	Globs.gest_errore(context, err, true, false);
        	return null;
        }
	}
	
	
	// calcola il nuovo codice da utilizzare in anapro
	public static String getNewProCode(Component context, Connection conn, String progname, boolean force) {
		// Globs.DEF_STRING is returned when no code is produced: range mode is off and force is
		// false, the range is full, or a query fails.
		String newcode = Globs.DEF_STRING;
    	ResultSet rs = null;
    	try {
    		DatabaseActions tab = new DatabaseActions(context, conn, TABLE, null);
    		// Range mode needs the progressive flag on and both bounds set in Globs.AZICONF;
    		// otherwise force alone decides whether a plain numeric sequence is used.
    		if (Globs.AZICONF != null &&  Globs.AZICONF.getBoolean("aziconf_codeproprogress") && 
	    		!Globs.AZICONF.getString("aziconf_codeproprogmin").isEmpty() &&
	    		!Globs.AZICONF.getString("aziconf_codeproprogmax").isEmpty()) {
	    		
				String codpro = Globs.DEF_STRING;
				String codpronr = Globs.DEF_STRING;
				String progrmin = Globs.AZICONF.getString("aziconf_codeproprogmin");
				String progrmax = Globs.AZICONF.getString("aziconf_codeproprogmax");
				// The bounds are compared as strings with prefix and suffix attached, e.g. prefix
				// 'P', min '0001' and max '9999' give MAX between 'P0001' and 'P9999'.
				String query = "SELECT MAX(" + CODE + ") FROM " + TABLE + 
		        	   " WHERE "+ CODE + " >= '" + 
		        			   	Globs.AZICONF.getString("aziconf_codeproprefiss") +
   			    				progrmin + 
		        	   		    Globs.AZICONF.getString("aziconf_codeprosuffiss") + "'" +
		         	   " AND "+ CODE + " <= '" + 
		        	   			Globs.AZICONF.getString("aziconf_codeproprefiss") +
		        	   			progrmax +
		        	   			Globs.AZICONF.getString("aziconf_codeprosuffiss") + "'";
				// utilizzo un query che mi forza il formato numerico tramite CONVERT
				if (Globs.AZICONF.getInt("aziconf_codeproformat").equals(1)) {
					// in questo caso usiamo un formato automatico 
					query = "SELECT MAX(CONVERT(" + CODE + ", UNSIGNED INTEGER))" +
							" FROM " + TABLE + 
							" WHERE CONVERT(" + CODE + ", UNSIGNED INTEGER)"  + 
							" >= " + progrmin + 
							" AND CONVERT(" + CODE + ", UNSIGNED INTEGER) <= " + progrmax;
				}
				// With aziconf_codeproformat equal to 1 the query above was replaced by one that
				// compares CONVERT values to the bare min and max, without prefix or suffix.
				rs = tab.selectQuery(query);
				// MAX over no matching rows yields SQL NULL, so codpro becomes null and the
				// progrmin branch is taken.
				if (rs != null) codpro = rs.getString(1);
				
				// With nothing stored yet, counting starts from progrmin, so the first code issued
				// is min+1: '0001' gives '0002'.
				if (Globs.checkNullEmpty(codpro) == false) {
					for (int x = 0; x < codpro.length(); x++) {
                        // Only digits are kept, which strips prefix and suffix: 'P0042' becomes
                        // '0042'.
                        if (Character.isDigit(codpro.charAt(x)) == true) codpronr = codpronr.concat(String.valueOf(codpro.charAt(x)));
                    }
                } else codpronr = progrmin;
				
				// When the highest number equals progrmax the range is full and newcode stays
				// DEF_STRING. Otherwise '0042' plus one is padded with '0' to progrmin's width,
				// giving '0043', and prefix and suffix are added back.
				if (codpronr.equalsIgnoreCase(progrmax) != true) {
					newcode=
						Globs.AZICONF.getString("aziconf_codeproprefiss")+
						Globs.justifyStr(String.valueOf(Globs.chartolong(codpronr)+1), '0', progrmin.length(), SwingConstants.RIGHT)+
						Globs.AZICONF.getString("aziconf_codeprosuffiss");
	            }
	            
	    	} else if (force == true) {
	    		// Ignores the configured range: the largest code read as an unsigned integer plus
	    		// one, or '1' when nothing is found, with no padding, prefix or suffix.
	    		String codpro = Globs.DEF_STRING;
	    		// formattazione in automatico
	    		String query = "SELECT MAX(CONVERT(" + CODE + ", UNSIGNED INTEGER)) FROM " + TABLE;
	    		rs = tab.selectQuery(query);
	    		if (rs != null) codpro = rs.getString(1);
	    		if (!Globs.checkNullEmpty(codpro)) newcode = String.valueOf(Globs.chartolong(codpro)+1);
	    		else newcode = "1";
	    	}
    	} catch (SQLException e) {
    		Globs.gest_errore(context, e, true, false);
    	} finally {
    		try {
				// Runs on every path, including the error path, so the MAX result set is always
				// released.
				if (rs != null) rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
    	}
    	return newcode;
    }
	
	
	
	// Gestisce i dati di un textfield contenente il codice di anapro con una label/textarea dove riporta la descrizione
	public static void findrecord_obj (Connection conn, MyTextField objtxt, Component objlbl, String strlbl) { 
		// The label is first reset to strlbl, or to empty text if that is null. Any component
		// other than MyLabel or MyTextArea ends the method before the lookup.
		if (strlbl == null) strlbl = "";
		if (objlbl instanceof MyLabel) ((MyLabel) objlbl).setText(strlbl);
		else if (objlbl instanceof MyTextArea) ((MyTextArea) objlbl).setText(strlbl);
		else return;
		try {
			// An empty field leaves the label showing strlbl.
			if (objtxt.getText().isEmpty() == true) return;
			ResultSet anapro = Anapro.findrecord(conn, objtxt.getText());
			// No-data text is set before the result is checked, so an unknown code shows
			// Globs.STR_NODATA instead of a stale description.
			if (objlbl instanceof MyLabel) ((MyLabel) objlbl).setText(Globs.STR_NODATA);
			else if (objlbl instanceof MyTextArea) ((MyTextArea) objlbl).setText(Globs.STR_NODATA);
			if (anapro != null) {
				if (objlbl instanceof MyLabel) ((MyLabel) objlbl).setText(anapro.getString(Anapro.DESCRIPT));
				else if (objlbl instanceof MyTextArea) ((MyTextArea) objlbl).setText(anapro.getString(Anapro.DESCRIPT));
				// Closing the row also closes its statement, through closeOnCompletion in
				// findrecord.
				anapro.close();
			}
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
		}
	}
	
	
	
	// Gestisce un normale bottone action per la scelta di un codice prodotto
	public static void btnrecord_obj (final Connection conn, final String progname, MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final Component objlbl) {
		// Every existing listener is removed first, so calling this again on the same button
		// replaces the handler instead of opening the list twice.
		ActionListener al[] = objbtn.getActionListeners();
		for (int x = 0; x < al.length; x++) objbtn.removeActionListener( al[x] ); 
		objbtn.addActionListener(new ActionListener() {
	        @Override
			public void actionPerformed(ActionEvent e) {
	        	// Without a target field there is nowhere to put the choice, so the click is
	        	// ignored.
	        	if (objtxt1 == null) return;
	        	objtxt1.requestFocusInWindow();
	        	HashMap<String, String> valoresel = null;
	        	ListParams lp = null;
	        	// With a second field and a filter, a visible, non-empty objtxt2 bounds the list.
	        	// Filter 0 keeps codes up to it, e.g. CODE <= 'B100', and any other value keeps
	        	// codes from it upward.
	        	if (objtxt1 != null && objtxt2 != null && filter != null) {
	        		lp = new ListParams(TABLE);
		        	if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
		        		if (filter.equals(0)) {
		        			lp.WHERE = " @AND " + CODE + " <= '" + escapeLiteral(objtxt2.getText()) + "'";
		        		} else {
		        			lp.WHERE = " @AND " + CODE + " >= '" + escapeLiteral(objtxt2.getText()) + "'";
		        		}
		        	}
	        	}
	        	// A null lp makes lista build the default parameters for the table.
	        	valoresel = lista(conn, progname, "Lista Prodotti", null, lp);
	        	// An empty selection map or an empty code leaves both the field and the label
	        	// unchanged.
	        	if (valoresel.size() != 0 && valoresel.get(Anapro.CODE).isEmpty() == false) {
	        		objtxt1.setText(valoresel.get(Anapro.CODE));
	        		if (objlbl instanceof MyLabel) ((MyLabel) objlbl).setText(valoresel.get(Anapro.DESCRIPT));
	        		else if (objlbl instanceof MyTextArea) ((MyTextArea) objlbl).setText(valoresel.get(Anapro.DESCRIPT));
	        	}
	        }
	    });
	}
	

	public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String procode, ListParams lp) {
		// A given title overrides the one in lp; a null title keeps it.
		if (lp == null) lp = new ListParams(Anapro.TABLE);
		if (titolo != null) lp.TITOLO = titolo;
    	// A non-empty procode replaces any WHERE already in lp, including a range bound set by
    	// btnrecord_obj.
    	if (procode != null && procode.isEmpty() == false) lp.WHERE = " @AND " + CODE + " = '" + escapeLiteral(procode) + "'";
		HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, Anapro.TABLE, lp);
    	return valoresel;
    }

	// raddoppia apici e backslash per l'uso del valore dentro una stringa SQL tra apici
	private static String escapeLiteral(String value) {
		if (value == null) return "";
		// Backslashes are doubled and single quotes doubled, so O'Brien\ becomes O''Brien\\; a
		// null value yields an empty string.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

}
