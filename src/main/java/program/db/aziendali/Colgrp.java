/*
 * Describes the colgrp table, which pairs a code and description with fifty code columns, through
 * column-name constants and DDL strings. Static helpers read it for the UI. findrecord fetches the
 * row for a code as an open ResultSet placed on its first row. findrecord_obj turns that row into
 * a description shown in a label. btnrecord_obj binds a button that opens the list dialog through
 * lista, optionally bounded by a second text field, and copies the pick back. The receiver of the
 * ResultSet is responsible for closing it, which also closes the underlying statement.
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

public class Colgrp {
	
	/**
	 * Not final, so this static field can be reassigned at run time.
	 */
	public static int DB_TYPE = Database.DBAZI;
	public static final String TABLE="colgrp";
	
	/*
	 * CHIAVE PRIMARIA
	 */
	
	/**
	 * varchar(10)
	 */
	public static final String CODE = "colgrp_code";
	
	/*
	 * DATI
	 */
	
	/**
	 * varchar(128)
	 */
	public static final String DESCRIPT = "colgrp_descript";
	/**
	 * CODECOL_1 through CODECOL_50 each name a VARCHAR(10) column, the same width as CODE,
	 * defaulting to ''. Adding a slot means adding both a constant here and a line to
	 * CREATE_TABLE.
	 */
	public static final String CODECOL_1 = "colgrp_codecol_1";
	public static final String CODECOL_2 = "colgrp_codecol_2";
	public static final String CODECOL_3 = "colgrp_codecol_3";
	public static final String CODECOL_4 = "colgrp_codecol_4";
	public static final String CODECOL_5 = "colgrp_codecol_5";
	public static final String CODECOL_6 = "colgrp_codecol_6";
	public static final String CODECOL_7 = "colgrp_codecol_7";
	public static final String CODECOL_8 = "colgrp_codecol_8";
	public static final String CODECOL_9 = "colgrp_codecol_9";
	public static final String CODECOL_10 = "colgrp_codecol_10";
	public static final String CODECOL_11 = "colgrp_codecol_11";
	public static final String CODECOL_12 = "colgrp_codecol_12";
	public static final String CODECOL_13 = "colgrp_codecol_13";
	public static final String CODECOL_14 = "colgrp_codecol_14";
	public static final String CODECOL_15 = "colgrp_codecol_15";
	public static final String CODECOL_16 = "colgrp_codecol_16";
	public static final String CODECOL_17 = "colgrp_codecol_17";
	public static final String CODECOL_18 = "colgrp_codecol_18";
	public static final String CODECOL_19 = "colgrp_codecol_19";
	public static final String CODECOL_20 = "colgrp_codecol_20";
	public static final String CODECOL_21 = "colgrp_codecol_21";
	public static final String CODECOL_22 = "colgrp_codecol_22";
	public static final String CODECOL_23 = "colgrp_codecol_23";
	public static final String CODECOL_24 = "colgrp_codecol_24";
	public static final String CODECOL_25 = "colgrp_codecol_25";
	public static final String CODECOL_26 = "colgrp_codecol_26";
	public static final String CODECOL_27 = "colgrp_codecol_27";
	public static final String CODECOL_28 = "colgrp_codecol_28";
	public static final String CODECOL_29 = "colgrp_codecol_29";
	public static final String CODECOL_30 = "colgrp_codecol_30";
	public static final String CODECOL_31 = "colgrp_codecol_31";
	public static final String CODECOL_32 = "colgrp_codecol_32";
	public static final String CODECOL_33 = "colgrp_codecol_33";
	public static final String CODECOL_34 = "colgrp_codecol_34";
	public static final String CODECOL_35 = "colgrp_codecol_35";
	public static final String CODECOL_36 = "colgrp_codecol_36";
	public static final String CODECOL_37 = "colgrp_codecol_37";
	public static final String CODECOL_38 = "colgrp_codecol_38";
	public static final String CODECOL_39 = "colgrp_codecol_39";
	public static final String CODECOL_40 = "colgrp_codecol_40";
	public static final String CODECOL_41 = "colgrp_codecol_41";
	public static final String CODECOL_42 = "colgrp_codecol_42";
	public static final String CODECOL_43 = "colgrp_codecol_43";
	public static final String CODECOL_44 = "colgrp_codecol_44";
	public static final String CODECOL_45 = "colgrp_codecol_45";
	public static final String CODECOL_46 = "colgrp_codecol_46";
	public static final String CODECOL_47 = "colgrp_codecol_47";
	public static final String CODECOL_48 = "colgrp_codecol_48";
	public static final String CODECOL_49 = "colgrp_codecol_49";
	public static final String CODECOL_50 = "colgrp_codecol_50";
	
	/**
	 * varchar(256) 
	 */
	public static final String NOTE = "colgrp_note";
	
	/**
	 * CODE is the NOT NULL primary key with an empty default. DESCRIPT, all fifty CODECOL columns
	 * and NOTE default to ''. IF NOT EXISTS lets this run when the table is already present.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" (" +
			CODE			+	" VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', " +
			DESCRIPT		+	" VARCHAR(128) DEFAULT '', " +
			CODECOL_1		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_2		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_3		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_4		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_5		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_6		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_7		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_8		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_9		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_10		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_11		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_12		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_13		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_14		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_15		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_16		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_17		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_18		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_19		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_20		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_21		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_22		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_23		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_24		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_25		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_26		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_27		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_28		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_29		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_30		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_31		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_32		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_33		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_34		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_35		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_36		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_37		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_38		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_39		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_40		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_41		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_42		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_43		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_44		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_45		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_46		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_47		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_48		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_49		+	" VARCHAR(10) DEFAULT '', " +
			CODECOL_50		+	" VARCHAR(10) DEFAULT '', " +
			NOTE			+	" VARCHAR(256) DEFAULT '', " +
			"PRIMARY KEY ("+CODE+")" +
			") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
	
	/**
	 * Indexes only the description column, naming the index after that column; CODE is covered by
	 * the primary key.
	 */
	public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" ADD INDEX "+DESCRIPT+" ("+DESCRIPT+")";
	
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
			// Conditions are joined with @AND markers, where the first becomes WHERE and any later
			// ones AND. Code "G1" gives "SELECT * FROM colgrp WHERE colgrp_code = ?". A null code
			// leaves the query unfiltered, and the first row of the table is returned.
			String where="";
			if (code!=null)
				where+=" @AND "+CODE+" = ?";
			where=where.replaceFirst("@AND", "WHERE");
			where=where.replaceAll("@AND", "AND");
			String query = "SELECT * FROM "+TABLE+where;
			// The scroll-insensitive type is required for rs.first(), which JDBC does not allow on
			// forward-only results.
			ps=conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// Set before execution so that closing the returned ResultSet also closes this
			// statement; callers must close what they receive.
			ps.closeOnCompletion();
			int x=1;
			if (code!=null)
				ps.setString(x++, code);
			rs=ps.executeQuery();
			// A found row is returned with the cursor already on it, so callers can read columns
			// without calling next().
			if (rs!=null && rs.first())
				return rs;
			else {
				// When no row matches, the statement is closed here and null returned, so nothing
				// stays open.
				ps.close();
				return null;
			}
		} catch (SQLException err) {
			// A failed prepare, bind or execute closes whatever statement exists and reports null,
			// the same as a missing code; a failure while closing is ignored.
			if (ps!=null)
				try { ps.close(); } catch (SQLException e) {}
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
		// The label first shows strlbl, or '' when strlbl is null. An empty field leaves it that
		// way.
		objlbl.setText(strlbl);		
		try {
			if (!objtxt.getText().isEmpty()) {
				ResultSet colgrp = findrecord(conn,objtxt.getText());
				// NODATA remains unless the lookup finds a row. Then its DESCRIPT replaces it, and
				// closing the ResultSet also closes the statement.
				objlbl.setText(Globs.STR_NODATA);
				if (colgrp!=null) {
					objlbl.setText(colgrp.getString(DESCRIPT));
					colgrp.close();
				}
			}
		} catch (SQLException e) {
			// SQLExceptions from reading or closing the row go to the shared error handler.
			Globs.gest_errore(null, e, true, false);
		}	
	}
	
	/**
	 * Apre la lista dei gruppi colori
	 * @param conn
	 * @param progname
	 * @param objbtn
	 * @param objtxt1
	 * @param objtxt2
	 * @param filter
	 * @param objlbl
	 */
	public static void btnrecord_obj(Connection conn, String progname, MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
		// Every current listener is removed before adding the new one, so binding the same button
		// twice does not open two dialogs per click.
		ActionListener[] al = objbtn.getActionListeners();
		for(int x=0;x<al.length;x++)
			objbtn.removeActionListener(al[x]);
		objbtn.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						// Without a target field there is nowhere to write a selection, so the
						// click does nothing.
						if (objtxt1==null)
							return;
						objtxt1.requestFocusInWindow();
						
						// Here a ListParams is always created, so lista never needs to build its
						// own default. WHERE stays unset unless a bound applies.
						ListParams lp=new ListParams(TABLE);
						if (objtxt1!=null && objtxt2!=null && filter!=null) {
							// A bound is applied only when objtxt2 and filter are both given, and
							// objtxt2 is visible and non-empty.
							if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
								// valore escapato per l'inserimento nel letterale SQL
								String limite=objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
								// filter 0 makes objtxt2 an upper limit and any other value a
								// lower limit. For example, "R\'" with filter 0 becomes " @AND
								// colgrp_code <= 'R\\'''".
								if (filter.equals(0))
									lp.WHERE=" @AND "+CODE+" <= '"+limite+"'";
								else
									lp.WHERE=" @AND "+CODE+" >= '"+limite+"'";
							}
						}						
						
						HashMap<String, String> valoresel = lista(conn,progname,"Lista Gruppi Colori",lp);
						// The selection is copied only if the map is non-empty and its CODE entry
						// is non-empty; otherwise the field and label are left as they were.
						if (valoresel.size()!=0 && !valoresel.get(CODE).isEmpty()) {
							objtxt1.setText(valoresel.get(CODE));
							objlbl.setText(valoresel.get(DESCRIPT));
						}
						
					}
				});
	}
	
	
	/**
	 * Uses a default ListParams when lp is null and sets the title when given. It then returns the
	 * map produced by Popup_Lista.showDialog.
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
