/*
 * Describes the catprod table, holding codes, descriptions and nomenclature data, through
 * column-name constants and DDL, and offers static lookup helpers for the UI. findrecord returns
 * an open ResultSet placed on the row for a code, or null. findrecord_obj turns that ResultSet
 * into a description shown in a label. btnrecord_obj attaches a click handler that opens the list
 * dialog via lista, optionally limited by a second field, and writes the chosen row back. Each
 * ResultSet handed out must be closed by its receiver, which also closes its statement.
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

public class Catprod {
	
	public static int DB_TYPE = Database.DBAZI;
	public static final String TABLE="catprod";
	
	/*
	 * CHIAVE PRIMARIA
	 */
	
	/**
	 * varchar(10)
	 */
	public static final String CODE = "catprod_code";
	
	/*
	 * DATI
	 */
	
	/**
	 * varchar(128)
	 */
	public static final String DESCRIPT = "catprod_descript";
	/**
	 * Stored as VARCHAR(10), the same width as CODE.
	 */
	public static final String CODEPADRE = "catprod_codepadre";
	
	/**
	 * varchar(20)
	 */
	public static final String NOMENCLAT = "catprod_nomenclat";
	
	/**
	 * Stored as TINYINT; the three constants below are its values, and new rows default to
	 * TYPENOMEN_NULL (0).
	 */
	public static final String TYPENOMEN = "catprod_typenomen";
	public static final int TYPENOMEN_NULL = 0;
	public static final int TYPENOMEN_BENI = 1;
	public static final int TYPENOMEN_SERV = 2;

	/**
	 * double
	 */
	public static final String COEFCONV = "catprod_coefconv";
	
	/**
	 * varchar(256) 
	 */
	public static final String NOTE = "catprod_note";
	
	/**
	 * Non-key text columns default to ''; TYPENOMEN defaults to 0 and COEFCONV to 0 as a DOUBLE.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" (" +
			CODE		 +	" VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', " +
			DESCRIPT	 +	" VARCHAR(128) DEFAULT '', " +
			CODEPADRE	 +	" VARCHAR(10) DEFAULT '', " +
			NOMENCLAT	 +	" VARCHAR(20) DEFAULT '', " +
			TYPENOMEN	 +	" TINYINT DEFAULT "+TYPENOMEN_NULL+", " +
			COEFCONV	 +	" DOUBLE DEFAULT 0, " +
			NOTE		 +	" VARCHAR(256) DEFAULT '', " +
			"PRIMARY KEY ("+CODE+")" +
			") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
	
	/**
	 * Besides an index on CODE, adds an index named after the description column.
	 */
	public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+
				" ADD INDEX "+TABLE+"_keys ("+CODE+"), " +
				" ADD INDEX "+DESCRIPT+" ("+DESCRIPT+")";
	
	/**
	 * Ricerca il record in base al code
	 * @param conn
	 * @param code
	 * @return
	 */
	public static ResultSet findrecord(Connection conn, String code) {
		ResultSet rs=null;
		PreparedStatement ps=null;
		try {
			if (conn==null || conn.isClosed())
				return null;
			// The @AND marker becomes WHERE for the first condition, so code "P1" yields " WHERE
			// catprod_code = ?". A null code leaves no filter, and the first row of the whole
			// table comes back.
			String where="";
			if (code!=null)
				where+=" @AND "+CODE+" = ?";
			where=where.replaceFirst("@AND", "WHERE");
			where=where.replaceAll("@AND", "AND");
			String query = "SELECT * FROM "+TABLE+where;
			// Scroll-insensitive is needed for rs.first(), which JDBC forbids on forward-only
			// results.
			ps=conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// closeOnCompletion is set before binding, so closing the ResultSet later also closes
			// the statement; the no-row branch below relies on this.
			ps.closeOnCompletion();
			int x=1;
			if (code!=null)
				ps.setString(x++, code);
			rs=ps.executeQuery();
			if (rs.first())
				return rs;
			else {
				// Closing the empty ResultSet also closes ps through closeOnCompletion.
				rs.close();
				return null;
			}
		} catch (SQLException err) {
			// On any SQLException the statement is closed and null returned, the same result as a
			// missing row.
			try { if (ps!=null) ps.close(); } catch (SQLException e) {}
			return null;
		}		
	}
	
	/**
	 * Ricerca il record in base al code, aggiornando il MyTextField ed il MyLabel
	 * @param conn
	 * @param objtxt
	 * @param objlbl
	 * @param strlbl
	 */
	public static void findrecord_obj(Connection conn, MyTextField objtxt, MyLabel objlbl, String strlbl) {
		if (strlbl==null)
			strlbl="";
		// The label starts with strlbl, or '' if that is null.
		objlbl.setText(strlbl);		
		try {
			// With a null or closed connection the method returns early, and the label keeps
			// strlbl.
			if (conn==null || conn.isClosed())
				return;
			if (!objtxt.getText().isEmpty()) {
				ResultSet catprot = findrecord(conn,objtxt.getText());
				// NODATA is shown unless a matching row replaces it with the description.
				objlbl.setText(Globs.STR_NODATA);
				if (catprot!=null) {
					objlbl.setText(catprot.getString(DESCRIPT));
					catprot.close();
				}
			}
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
		}	
	}
	
	/**
	 * Apre la lista delle categorie prodotti
	 * @param conn
	 * @param progname
	 * @param objbtn
	 * @param objtxt1
	 * @param objtxt2
	 * @param filter
	 * @param objlbl
	 */
	public static void btnrecord_obj(Connection conn, String progname, MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
		// All existing listeners are removed so that repeated setup calls keep a single handler on
		// the button.
		ActionListener[] al = objbtn.getActionListeners();
		for(int x=0;x<al.length;x++)
			objbtn.removeActionListener(al[x]);
		objbtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if (objtxt1==null)
					return;
				objtxt1.requestFocusInWindow();
				
				ListParams lp=null;
				// lp is built only when both objtxt2 and filter are given; if either is null,
				// lista substitutes a default.
				if (objtxt1!=null && objtxt2!=null && filter!=null) {
					lp=new ListParams(TABLE);
					if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
						// valore escapato per l'inserimento nel letterale SQL
						String limite=objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
						// filter 0 bounds codes from above by objtxt2 and any other value bounds
						// them from below. For example, objtxt2 "B'1" with filter 1 gives " @AND
						// catprod_code >= 'B''1'".
						if (filter.equals(0))
							lp.WHERE=" @AND "+CODE+" <= '"+limite+"'";
						else
							lp.WHERE=" @AND "+CODE+" >= '"+limite+"'";
					}
				}
					
				HashMap<String, String> valoresel = lista(conn,progname,"Lista Categorie Prodotti",lp);
				// The field and label change only when the returned map is non-empty and its CODE
				// entry is non-empty.
				if (valoresel.size()!=0 && !valoresel.get(CODE).isEmpty()) {
					objtxt1.setText(valoresel.get(CODE));
					objlbl.setText(valoresel.get(DESCRIPT));
				}
				
			}
		});
	}
	
	
	/**
	 * Fills in defaults and the title on ListParams, then delegates to Popup_Lista.showDialog and
	 * returns its map.
	 */
	public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp) {
		if (lp==null)
			lp=new ListParams(TABLE);
		if (titolo!=null)
			lp.TITOLO=titolo;
		HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);		
		return valoresel;
	}
	
}
