/*
 * Describes the catclifor table through column-name constants and DDL strings, and offers static
 * helpers that read it for the UI. findrecord runs a SELECT filtered by code and returns an open
 * ResultSet already placed on its first row. findrecord_obj uses that ResultSet to show, in a
 * label, the description of the code typed in a text field. btnrecord_obj sets up a button so that
 * a click opens the list dialog through lista, optionally bounded by a second field, and copies
 * the chosen code and description back into the field and label.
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

public class Catclifor {
	
	public static int DB_TYPE = Database.DBAZI;
	public static final String TABLE="catclifor";
	
	/*
	 * CHIAVE PRIMARIA
	 */
	
	/**
	 * varchar(10)
	 */
	public static final String CODE = "catclifor_code";
	
	/*
	 * DATI
	 */
	
	/**
	 * varchar(128)
	 */
	public static final String DESCRIPT = "catclifor_descript";
	
	/**
	 * varchar(256) 
	 */
	public static final String NOTE = "catclifor_note";
	
	/**
	 * CODE is the primary key, NOT NULL with an empty-string default; the other columns default to
	 * ''. IF NOT EXISTS lets this run against a schema that already has the table.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" (" +
			CODE		 +	" VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', " +
			DESCRIPT	 +	" VARCHAR(128) DEFAULT '', " +
			NOTE		 +	" VARCHAR(256) DEFAULT '', " +
			"PRIMARY KEY ("+CODE+")" +
			") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
	
	/**
	 * Adds an index on CODE plus a second index named after the description column itself.
	 */
	public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+
				" ADD INDEX "+TABLE+"_keys ("+CODE+")," +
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
			// The clause is built with @AND markers: the first becomes WHERE and any later ones
			// AND. For code "C1" this gives " WHERE catclifor_code = ?". With a null code the
			// clause stays empty, so the whole table is read and the first row is returned.
			String where="";
			if (code!=null)
				where+=" @AND "+CODE+" = ?";
			where=where.replaceFirst("@AND", "WHERE");
			where=where.replaceAll("@AND", "AND");
			String query = "SELECT * FROM "+TABLE+where;
			// A scrollable result type is required because rs.first() below is not permitted on a
			// forward-only ResultSet under JDBC.
			ps=conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			int x=1;
			if (code!=null)
				ps.setString(x++, code);
			rs=ps.executeQuery();
			// With closeOnCompletion, closing the returned ResultSet also closes this statement,
			// so the caller only has to close the ResultSet.
			ps.closeOnCompletion();
			// null comes back for no matching row, a null or closed connection, or an
			// SQLException, and callers cannot tell these cases apart.
			if (rs.first())
				return rs;
			else {
				ps.close();
				return null;
			}
		} catch (SQLException err) {
			if (ps!=null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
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
		// The label first shows strlbl, or empty text if strlbl is null. It keeps that text when
		// the field is empty.
		objlbl.setText(strlbl);		
		try {
			if (!objtxt.getText().isEmpty()) {
				ResultSet catclifor = findrecord(conn,objtxt.getText());
				// NODATA stays in the label unless a row is found; closing the ResultSet also
				// releases its statement.
				objlbl.setText(Globs.STR_NODATA);
				if (catclifor!=null) {
					objlbl.setText(catclifor.getString(DESCRIPT));
					catclifor.close();
				}
			}
		} catch (SQLException e) {
			// SQLExceptions raised by getString or close are passed to the shared error handler.
			Globs.gest_errore(null, e, true, false);
		}	
	}
	
	/**
	 * Apre la lista delle categorie soggetti
	 * @param conn
	 * @param progname
	 * @param objbtn
	 * @param objtxt1
	 * @param objtxt2
	 * @param filter
	 * @param objlbl
	 */
	public static void btnrecord_obj(Connection conn, String progname, MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
		// Existing listeners are removed first, so calling this again on the same button leaves a
		// single listener rather than opening several dialogs per click.
		ActionListener[] al = objbtn.getActionListeners();
		for(int x=0;x<al.length;x++)
			objbtn.removeActionListener(al[x]);
		objbtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if (objtxt1==null)
					return;
				objtxt1.requestFocusInWindow();
				
				ListParams lp=null;
				// lp stays null unless both objtxt2 and filter are supplied; lista then builds a
				// default ListParams.
				if (objtxt1!=null && objtxt2!=null && filter!=null) {
					lp=new ListParams(TABLE);
					if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
						// valore escapato per l'inserimento nel letterale SQL
						String limite=objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
						// filter 0 makes objtxt2 an upper bound and any other value a lower bound.
						// For example, text "M'X" with filter 0 yields " @AND catclifor_code <=
						// 'M''X'".
						if (filter.equals(0))
							lp.WHERE=" @AND "+CODE+" <= '"+limite+"'";
						else
							lp.WHERE=" @AND "+CODE+" >= '"+limite+"'";
					}
				}
					
				HashMap<String, String> valoresel = lista(conn,progname,"Lista Categorie Soggetti",lp);
				// The selection is applied only when the dialog returns a non-empty map whose CODE
				// entry is non-empty. Otherwise the field and label keep their values.
				if (valoresel.size()!=0 && !valoresel.get(CODE).isEmpty()) {
					objtxt1.setText(valoresel.get(CODE));
					objlbl.setText(valoresel.get(DESCRIPT));
				}
				
			}
		});
	}
	
	
	/**
	 * Supplies a default ListParams when none is given, sets the title if one is given, and
	 * returns the map from Popup_Lista.showDialog unchanged.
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
