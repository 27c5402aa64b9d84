/*
 * Maps the opercassa table, one row per cash-register operator keyed by code, holding IVAREP
 * slots, register model, printer connection and serial settings, print options and enabled payment
 * types. The string constants name its columns, the int constants give the codes stored in its
 * TINYINT columns, and CREATE_TABLE and CREATE_INDEX build the schema. findrecord reads one row
 * over Globs.DB.CONN_DBGEN. findrecord_obj uses it to show a typed code's description in a label.
 * btnrecord_obj binds a button that opens the list dialog through lista and copies the chosen code
 * and description back into the fields.
 */
package program.db.generali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class Opercassa {

	/**
	 * Not final, unlike the other constants; the methods below do not read it and use
	 * Globs.DB.CONN_DBGEN directly.
	 */
	public  static int            DB_TYPE = Database.DBGEN;
	
	public  static final String   TABLE = "opercassa";
	/**
	 * Primary key column; every lookup and list filter below works on it.
	 */
	public  static final String   CODE = "opercassa_code";
	public  static final String   DESCRIPT = "opercassa_descript";
	/**
	 * IVAREP_1 to IVAREP_10 are ten identical VARCHAR(10) columns, each defaulting to empty.
	 */
	public  static final String   IVAREP_1 = "opercassa_ivarep_1";
	public  static final String   IVAREP_2 = "opercassa_ivarep_2";
	public  static final String   IVAREP_3 = "opercassa_ivarep_3";
	public  static final String   IVAREP_4 = "opercassa_ivarep_4";
	public  static final String   IVAREP_5 = "opercassa_ivarep_5";
	public  static final String   IVAREP_6 = "opercassa_ivarep_6";
	public  static final String   IVAREP_7 = "opercassa_ivarep_7";
	public  static final String   IVAREP_8 = "opercassa_ivarep_8";
	public  static final String   IVAREP_9 = "opercassa_ivarep_9";
	public  static final String   IVAREP_10 = "opercassa_ivarep_10";
	public  static final String   REGMODEL = "opercassa_regmodel";
	public  static final String   MATRICOLA = "opercassa_matricola";
	public  static final String   TYPEGEST = "opercassa_typegest";
	public  static final String   CONNTYPE = "opercassa_conntype";
	public  static final String   PRINTERNAME = "opercassa_printername";
	public  static final String   DRIVERNAME = "opercassa_drivername";
	public  static final String   SCPATHSEND = "opercassa_scpathsend";
	public  static final String   SCPATHRICE = "opercassa_scpathrice";
	public  static final String   PORTNAME = "opercassa_portname";
	public  static final String   VELBAUDS = "opercassa_velbauds";
	public  static final String   BITDATA = "opercassa_bitdata";
	public  static final String   BITSTOP = "opercassa_bitstop";
	public  static final String   PARITY = "opercassa_parity";
	public  static final String   FLOWCTRL = "opercassa_flowctrl";
	public  static final String   TIMEOUTRICE = "opercassa_timeoutrice";
	public  static final String   TIMEOUTSEND = "opercassa_timeoutsend";
	public  static final String   PRINTDESCOP = "opercassa_printdescop";
	public  static final String   PRINTNUMDOC = "opercassa_printnumdoc";
	public  static final String   PRINTCODART = "opercassa_printcodart";
	public  static final String   PRINTDESCART = "opercassa_printdescart";
	public  static final String   VISDESCART = "opercassa_visdescart";
	public  static final String   ABILSCONTO = "opercassa_abilsconto";
	public  static final String   PAGPREDEF = "opercassa_pagpredef";
	public  static final String   ABILPAG_CONTANTI = "opercassa_abilpag_contanti";
	public  static final String   ABILPAG_ASSEGNI = "opercassa_abilpag_assegni";
	public  static final String   ABILPAG_CARTAEL = "opercassa_abilpag_cartael";
	public  static final String   ABILPAG_BUOPASTO = "opercassa_abilpag_buopasto";
	public  static final String   ABILPAG_CREDITO = "opercassa_abilpag_credito";
	public  static final String   ABILPAG_GENERICO = "opercassa_abilpag_generico";
	public  static final String   ABILPAG_GIFTCARD = "opercassa_abilpag_giftcard"; 
	
	// valori tipo registratore (REGMODEL)
	public  static final int REGMODEL_NULL = 0;
	/**
	 * Codes stored in the TINYINT REGMODEL column; the column default 0 equals REGMODEL_NULL.
	 */
	public  static final int REGMODEL_CUSTOM = 1;
	public  static final int REGMODEL_SAREMA = 2;
	public  static final int REGMODEL_RCH = 3;
	public  static final int REGMODEL_DITRON = 4;
	public  static final int REGMODEL_MICRELEC = 5;
	public  static final int REGMODEL_OLIVETTI = 6;
	
	// valori sistema controllo modalita' stampa (TYPEGEST)
	public  static final int TYPEGEST_XONXOFF = 0;
	/**
	 * The TYPEGEST column default 0 selects TYPEGEST_XONXOFF.
	 */
	public  static final int TYPEGEST_DRIVER = 1;
	
	// valori tipo connessione stampante (CONNTYPE)
	public  static final int CONNTYPE_PRT = 0;
	/**
	 * The CONNTYPE column default 0 is CONNTYPE_PRT.
	 */
	public  static final int CONNTYPE_SER = 1;
	public  static final int CONNTYPE_USB = 2;
	public  static final int CONNTYPE_ETH = 3;

	// valori seriale - parita (PARITY)
	public  static final int PARITY_NONE = 0;
	/**
	 * The PARITY column default 0 is PARITY_NONE.
	 */
	public  static final int PARITY_PARI = 1;
	public  static final int PARITY_DISP = 2;
	public  static final int PARITY_INDI = 3;
	public  static final int PARITY_SPAZ = 4;

	// valori seriale - controllo di flusso (FLOWCTRL)
	public  static final int FLOWCTRL_NONE = 0;
	/**
	 * The FLOWCTRL column default 0 is FLOWCTRL_NONE.
	 */
	public  static final int FLOWCTRL_HARDWARE = 1;
	public  static final int FLOWCTRL_XONXOFF = 2;
	
	// valori pagamento di default (PAGPREDEF)
	public  static final int PAGPREDEF_CONTANTI = 0;
	/**
	 * PAGPREDEF codes follow the same order as the seven ABILPAG_ columns, and the column default
	 * 0 is PAGPREDEF_CONTANTI.
	 */
	public  static final int PAGPREDEF_ASSEGNI = 1;
	public  static final int PAGPREDEF_CARTAEL = 2;
	public  static final int PAGPREDEF_BUOPASTO = 3;
	public  static final int PAGPREDEF_CREDITO = 4;
	public  static final int PAGPREDEF_GENERICO = 5;
	public  static final int PAGPREDEF_GIFTCARD = 6;
	
	/**
	 * CODE uses the case-insensitive collation and is the primary key, so two codes differing only
	 * in letter case cannot both be stored. Among the BOOL columns PRINTDESCOP, ABILSCONTO and
	 * every ABILPAG_ flag except ABILPAG_GIFTCARD default to 1, the rest to 0. IF NOT EXISTS makes
	 * this a no-op on an existing table, so columns added here do not reach a table already
	 * created.
	 */
	public  static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
		CODE + " VARCHAR(40) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
		DESCRIPT + " VARCHAR(256) DEFAULT '', " +
		IVAREP_1 + " VARCHAR(10) DEFAULT '', " +
		IVAREP_2 + " VARCHAR(10) DEFAULT '', " +
		IVAREP_3 + " VARCHAR(10) DEFAULT '', " +
		IVAREP_4 + " VARCHAR(10) DEFAULT '', " +
		IVAREP_5 + " VARCHAR(10) DEFAULT '', " +
		IVAREP_6 + " VARCHAR(10) DEFAULT '', " +
		IVAREP_7 + " VARCHAR(10) DEFAULT '', " +
		IVAREP_8 + " VARCHAR(10) DEFAULT '', " +
		IVAREP_9 + " VARCHAR(10) DEFAULT '', " +
		IVAREP_10 + " VARCHAR(10) DEFAULT '', " +
		REGMODEL + " TINYINT DEFAULT 0, " +
		MATRICOLA + " VARCHAR(50) DEFAULT '', " +
		TYPEGEST + " TINYINT DEFAULT 0, " +
		CONNTYPE + " TINYINT DEFAULT 0, " +
		PRINTERNAME + " VARCHAR(128) DEFAULT '', " +
		DRIVERNAME + " VARCHAR(128) DEFAULT '', " +
		SCPATHSEND + " VARCHAR(1024) DEFAULT '', " +
		SCPATHRICE + " VARCHAR(1024) DEFAULT '', " +
		PORTNAME + " VARCHAR(20) DEFAULT '', " +
		VELBAUDS + " INT DEFAULT 0, " +
		BITDATA + " INT DEFAULT 0, " +
		BITSTOP + " DOUBLE DEFAULT 0, " +
		PARITY + " TINYINT DEFAULT 0, " +
		FLOWCTRL + " TINYINT DEFAULT 0, " +
		TIMEOUTRICE + " INT DEFAULT 0, " +
		TIMEOUTSEND + " INT DEFAULT 0, " +
		PRINTDESCOP + " BOOL DEFAULT 1, " +
		PRINTNUMDOC + " BOOL DEFAULT 0, " +
		PRINTCODART + " BOOL DEFAULT 0, " +
		PRINTDESCART + " BOOL DEFAULT 0, " +
		VISDESCART + " BOOL DEFAULT 0, " +
		ABILSCONTO + " BOOL DEFAULT 1, " +
		PAGPREDEF + " TINYINT DEFAULT 0, " +
		ABILPAG_CONTANTI + " BOOL DEFAULT 1, " +
		ABILPAG_ASSEGNI + " BOOL DEFAULT 1, " +
		ABILPAG_CARTAEL + " BOOL DEFAULT 1, " +
		ABILPAG_BUOPASTO + " BOOL DEFAULT 1, " +
		ABILPAG_CREDITO + " BOOL DEFAULT 1, " +
		ABILPAG_GENERICO + " BOOL DEFAULT 1, " +
		ABILPAG_GIFTCARD + " BOOL DEFAULT 0, " +  
		"PRIMARY KEY (" + CODE + ")) ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
	/**
	 * Adds an index named opercassa_keys on CODE.
	 */
	public  static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + ")";
	
	/* Find record da struttura ResultSet
	 */
	public static ResultSet findrecord(String code) {
		// A missing connection yields null, the same result as a missing row, so callers cannot
		// tell the two apart.
		if (Globs.DB.CONN_DBGEN == null) return null;
		ResultSet rs = null;
		try {
		    String where = "";
		    // With code null no condition is added, the query selects the whole table and its
		    // first row is returned.
		    if (code != null) where += " @AND " + CODE + " = ?";
		    where = where.replaceFirst("@AND", "WHERE");
		    where = where.replaceAll("@AND", "AND");
		    String query = "SELECT * FROM " + TABLE + where;
		    // Scroll-insensitive so rs.first() can test for a row and leave the cursor on it.
		    PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		    int x = 1;
		    if (code != null) ps.setString(x++, code);
		    // Closing the returned ResultSet also closes this statement, so the caller owns rs and
		    // must close it.
		    ps.closeOnCompletion();
		    rs = ps.executeQuery();
		    // On a hit the cursor already sits on the first row, ready for getString; with no row
		    // the statement is closed here and null returned.
		    if (rs.first()) return rs; else { ps.close(); return null; }
		}
		catch (SQLException err) {
			// SQL errors are swallowed and reported the same way as a missing row.
			return null; 
		}
	}
	/* Imposta i dati del record in oggetti di testo "obj"
	 * Il parametro "strlbl" indica la stringa da assegnare all'oggetto di testo "objlbl" (visulizzatore) in caso di record non trovato (null = "")
	 */
	public static void findrecord_obj(MyTextField objtxt, MyLabel objlbl, String strlbl) {
		// The label first shows strlbl, and keeps it when the text field is empty.
		if (strlbl == null) strlbl = "";
		objlbl.setText(strlbl);
		try {
			if (!objtxt.getText().isEmpty()) {
				ResultSet rs = Opercassa.findrecord(objtxt.getText());
				// Set before the result is checked, so a typed code with no row leaves
				// Globs.STR_NODATA in the label instead of strlbl.
				objlbl.setText(Globs.STR_NODATA);
				if (rs != null) {
					objlbl.setText(rs.getString(DESCRIPT));
					// Also closes the statement, through closeOnCompletion in findrecord.
					rs.close();
				}
			}			
		} 
		catch (SQLException e) {
			// findrecord already turns its own SQL errors into null, so only getString and close
			// failures reach here.
			Globs.gest_errore(null, e, true, false);
		}
	}
  	
	
	/* Imposta le azioni del bottone "objbtn": apre la lista e riporta il codice selezionato in "objtxt1" e la descrizione in "objlbl"
	 * Se "objtxt1" e' null il bottone non esegue nulla
	 * Se "objtxt2" e "filter" non sono null e "objtxt2" e' visibile e valorizzato, la lista viene filtrata:
	 * 0= codici minori o uguali a "objtxt2"
	 * altro= codici maggiori o uguali a "objtxt2"
	 */
	public static void btnrecord_obj(String progname, MyButton objbtn, MyTextField objtxt1, MyTextField objtxt2, Integer filter, MyLabel objlbl) {
		// Existing listeners are removed first so that binding the same button again replaces the
		// handler instead of opening the list once per binding.
		ActionListener  al[] = objbtn.getActionListeners();
      	for (int x = 0; x < al.length; x++) objbtn.removeActionListener(al[x]);
		objbtn.addActionListener(new ActionListener() {
			// Gestione pulsante ('button')
			@Override
			public void actionPerformed(ActionEvent e) {
				if (objtxt1 == null) return;
				objtxt1.requestFocusInWindow();
				ListParams lp = null;
				if ((objtxt1 != null) && (objtxt2 != null) && (filter != null)) {
	    			lp = new ListParams(TABLE);
    				// A hidden or empty objtxt2 still leaves a fresh ListParams, just without
    				// WHERE, so the list is unfiltered.
    				if (objtxt2.isVisible() && !(objtxt2.getText().isEmpty())) {
    					// escape del testo inserito nel letterale SQL
    					String codefilter = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
    					// Example: filter 0 and objtxt2 B10 give " @AND opercassa_code <= 'B10'",
    					// in the same @AND marker form findrecord uses; any other filter value,
    					// negatives included, picks >=. A quote is doubled, so O'B becomes 'O''B'.
    					if (filter.equals(0)) lp.WHERE = " @AND " + CODE + " <= '" + codefilter + "'";
    					else                  lp.WHERE = " @AND " + CODE + " >= '" + codefilter + "'";
    				}
				}
	    		// A null lp here lets lista build a default ListParams with no filter.
	    		HashMap<String,String> valoresel = Opercassa.lista(progname, "Lista Operatori Registratore di Cassa", lp);
	    		// An empty map or an empty code leaves both fields unchanged.
	    		if ((valoresel.size() == 0) || (valoresel.get(CODE).isEmpty())) return;
		    	objtxt1.setText(valoresel.get(CODE));
		    	objlbl.setText(valoresel.get(DESCRIPT));
			}
    	});
	}

	/* Lista record da struttura HashMap
	 */
	public static HashMap<String,String> lista(String progname, String titolo, ListParams lp) {
		if (lp == null) lp = new ListParams(TABLE);
		// A null title keeps whatever TITOLO lp already holds.
		if (titolo != null) lp.TITOLO = titolo;
		// The returned map is what btnrecord_obj reads CODE and DESCRIPT from.
		HashMap<String, String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, TABLE, lp);
		return valoresel;
	}
  	
}
