/*
 * Defines the schema of a table keyed by a ten-character code, with twelve numbered groups of
 * columns, plus lookups and Swing helpers. findrecord builds a SELECT from "@AND" placeholders,
 * binds the code, and returns a scrollable result on its first row, or null. findrecord_obj turns
 * the code typed in a text field into its description on a label through findrecord. btnrecord_obj
 * attaches a button that opens the lista picker dialog, optionally bounded by a second field, and
 * writes the chosen code and description back.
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

public class Tabpag {
    /**
     * Not final, so any code can reassign which database the table belongs to.
     */
    public static int DB_TYPE = Database.DBAZI;
    /**
     * PERCRATA_n, GIOSCAD_n and CODEDOC_n form twelve slots numbered 1 to 12. Code that walks them
     * by building names from the suffix must keep the same number across the three families.
     */
    public static final String TABLE = "tabpag", CODE = TABLE+"_code", DESCRIPT = TABLE+"_descript", SCADFISS = TABLE+"_scadfiss", GIOADDSCAD = TABLE+"_gioaddscad"
            , SCOCASS = TABLE+"_scocass", PAGIVA = TABLE+"_pagiva", SPEFISSE = TABLE+"_spefisse", IMPORMIN = TABLE+"_impormin"
            , PAGALTER = TABLE+"_pagalter", CONTRASS = TABLE+"_contrass"
            , PERCRATA_1 = TABLE+"_percrata_1", PERCRATA_2 = TABLE+"_percrata_2", PERCRATA_3 = TABLE+"_percrata_3", PERCRATA_4 = TABLE+"_percrata_4"
            , PERCRATA_5 = TABLE+"_percrata_5", PERCRATA_6 = TABLE+"_percrata_6", PERCRATA_7 = TABLE+"_percrata_7", PERCRATA_8 = TABLE+"_percrata_8"
            , PERCRATA_9 = TABLE+"_percrata_9", PERCRATA_10 = TABLE+"_percrata_10", PERCRATA_11 = TABLE+"_percrata_11", PERCRATA_12 = TABLE+"_percrata_12"
            , GIOSCAD_1 = TABLE+"_gioscad_1", GIOSCAD_2 = TABLE+"_gioscad_2", GIOSCAD_3 = TABLE+"_gioscad_3", GIOSCAD_4 = TABLE+"_gioscad_4"
            , GIOSCAD_5 = TABLE+"_gioscad_5", GIOSCAD_6 = TABLE+"_gioscad_6", GIOSCAD_7 = TABLE+"_gioscad_7", GIOSCAD_8 = TABLE+"_gioscad_8"
            , GIOSCAD_9 = TABLE+"_gioscad_9", GIOSCAD_10 = TABLE+"_gioscad_10", GIOSCAD_11 = TABLE+"_gioscad_11", GIOSCAD_12 = TABLE+"_gioscad_12"
            , CODEDOC_1 = TABLE+"_codedoc_1", CODEDOC_2 = TABLE+"_codedoc_2", CODEDOC_3 = TABLE+"_codedoc_3", CODEDOC_4 = TABLE+"_codedoc_4"
            , CODEDOC_5 = TABLE+"_codedoc_5", CODEDOC_6 = TABLE+"_codedoc_6", CODEDOC_7 = TABLE+"_codedoc_7", CODEDOC_8 = TABLE+"_codedoc_8"
            , CODEDOC_9 = TABLE+"_codedoc_9", CODEDOC_10 = TABLE+"_codedoc_10", CODEDOC_11 = TABLE+"_codedoc_11", CODEDOC_12 = TABLE+"_codedoc_12", NOTE = TABLE+"_note";
    /**
     * Numeric columns default to 0 and text columns to "", so a row inserted with only its code
     * reads back zeros and empty strings rather than NULL. CODE is the primary key, so codes are
     * unique.
     */
    public static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
            CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "+
            DESCRIPT + " VARCHAR(80) DEFAULT '', "+
            SCADFISS + " TINYINT DEFAULT 0, "+
            GIOADDSCAD + " INT DEFAULT 0, "+
            SCOCASS + " DOUBLE DEFAULT 0, "+
            PAGIVA + " VARCHAR(10) DEFAULT '', "+
            SPEFISSE + " DOUBLE DEFAULT 0, "+
            IMPORMIN + " DOUBLE DEFAULT 0, "+
            PAGALTER + " VARCHAR(10) DEFAULT '', "+
            CONTRASS + " BOOL DEFAULT 0, "+
            PERCRATA_1 + " DOUBLE DEFAULT 0, "+
            PERCRATA_2 + " DOUBLE DEFAULT 0, "+
            PERCRATA_3 + " DOUBLE DEFAULT 0, "+
            PERCRATA_4  + " DOUBLE DEFAULT 0, "+
            PERCRATA_5 + " DOUBLE DEFAULT 0, "+
            PERCRATA_6 + " DOUBLE DEFAULT 0, "+
            PERCRATA_7 + " DOUBLE DEFAULT 0, "+
            PERCRATA_8 + " DOUBLE DEFAULT 0, "+
            PERCRATA_9 + " DOUBLE DEFAULT 0, "+
            PERCRATA_10 + " DOUBLE DEFAULT 0, "+
            PERCRATA_11 + " DOUBLE DEFAULT 0, "+
            PERCRATA_12 + " DOUBLE DEFAULT 0, "+
            GIOSCAD_1 + " INT DEFAULT 0, "+
            GIOSCAD_2 + " INT DEFAULT 0, "+
            GIOSCAD_3 + " INT DEFAULT 0, "+
            GIOSCAD_4 + " INT DEFAULT 0, "+
            GIOSCAD_5 + " INT DEFAULT 0, "+
            GIOSCAD_6 + " INT DEFAULT 0, "+
            GIOSCAD_7 + " INT DEFAULT 0, "+
            GIOSCAD_8 + " INT DEFAULT 0, "+
            GIOSCAD_9 + " INT DEFAULT 0, "+
            GIOSCAD_10 + " INT DEFAULT 0, "+
            GIOSCAD_11 + " INT DEFAULT 0, "+
            GIOSCAD_12 + " INT DEFAULT 0, "+
            CODEDOC_1 + " VARCHAR(10) DEFAULT '', "+
            CODEDOC_2 + " VARCHAR(10) DEFAULT '', "+
            CODEDOC_3 + " VARCHAR(10) DEFAULT '', "+
            CODEDOC_4 + " VARCHAR(10) DEFAULT '', "+
            CODEDOC_5 + " VARCHAR(10) DEFAULT '', "+
            CODEDOC_6 + " VARCHAR(10) DEFAULT '', "+
            CODEDOC_7 + " VARCHAR(10) DEFAULT '', "+
            CODEDOC_8 + " VARCHAR(10) DEFAULT '', "+
            CODEDOC_9 + " VARCHAR(10) DEFAULT '', "+
            CODEDOC_10 + " VARCHAR(10) DEFAULT '', "+
            CODEDOC_11 + " VARCHAR(10) DEFAULT '', "+
            CODEDOC_12 + " VARCHAR(10) DEFAULT '', "+
            NOTE + " VARCHAR(256) DEFAULT '', "+            
            "PRIMARY KEY ("+CODE+")"+
            ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
    
    /**
     * There is no existence guard, so a second run fails because both index names already exist.
     */
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE +
                         " ADD INDEX " + TABLE + "_keys (" + CODE + ")" +
                         ",  ADD INDEX " + TABLE + "_descript (" + DESCRIPT + ")";

    
    /**
     * Returns the matching row with the cursor on it, or null for a missing or closed connection,
     * no match, or an SQL error. A null code selects the whole table. The caller must close the
     * returned ResultSet, and doing so also closes the statement.
     */
    public static ResultSet findrecord(Connection conn, String code) {
        ResultSet rs = null;
        try {
            if(conn == null || conn.isClosed()) return null;
            String where = "";
            if (code != null) where+=" @AND "+CODE+" = ?";

            where = where.replaceFirst("@AND", "WHERE");
            where = where.replaceAll("@AND","AND");
            String query =
                "SELECT * FROM " + TABLE + where;

            // The result set must be scrollable because first() is called below, and JDBC rejects
            // first() on a forward-only result set.
            PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            // The bind index advances only when the code condition exists, so parameters follow
            // placeholder order.
            int x = 1;
            if (code != null) ps.setString(x++, code);

            rs = ps.executeQuery();

            if (rs.first()) {
                // closeOnCompletion is registered only on a hit. That ties the statement's
                // lifetime to the returned result set, which the caller then closes.
                ps.closeOnCompletion();
                return rs;
            } else {
                // On a miss nothing is returned, so both the result and the statement are closed
                // here.
                rs.close();
                ps.close();
                return null;
            }

        } catch (SQLException err) {
            // Any SQL failure is reported as null, the same as "not found".
            return null;
        }
    }
    
    /**
     * The label starts as strlbl, with null treated as "". For a non-empty field it becomes
     * Globs.STR_NODATA and then the description if findrecord finds the code. So an empty field
     * keeps strlbl, and an unknown code shows STR_NODATA.
     */
    public static void findrecord_obj(Connection conn, MyTextField objtxt, MyLabel objlbl, String strlbl) {
        if(strlbl == null) strlbl = "";
        objlbl.setText(strlbl);
        try {
            if (!objtxt.getText().isEmpty()) {
                ResultSet tabpag = Tabpag.findrecord(conn, objtxt.getText());
                objlbl.setText(Globs.STR_NODATA);
                if (tabpag != null) {
                    objlbl.setText(tabpag.getString(Tabpag.DESCRIPT));
                    // Closing the result also closes its statement, through the closeOnCompletion
                    // set in findrecord.
                    tabpag.close();
                }
            }
        } catch (SQLException e) {
            Globs.gest_errore(null, e, true, false);
        }
    }
    
    /**
     * All existing listeners are removed before one is added, so repeated calls for the same
     * button leave a single handler.
     */
    public static void btnrecord_obj(final Connection conn, final String progname, MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
    ActionListener[] al = objbtn.getActionListeners();
    for (int x = 0; x < al.length; x++) {
      objbtn.removeActionListener(al[x]);
    }
    objbtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Without a target field there is nothing to focus or fill, so the click does nothing.
        if (objtxt1 == null) return;
        objtxt1.requestFocusInWindow();
        ListParams lp = null;
        // A bound applies only when objtxt2 and filter are both given and objtxt2 is visible and
        // non-empty. Filter 0 keeps codes <= its text, any other value keeps codes >=. For
        // example, "30" with filter 1 lists codes from "30" upward in the column's string order.
        if (objtxt1 != null && objtxt2 != null && filter != null ) {
          lp = new ListParams(Tabpag.TABLE);
          if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
            // escape del testo inserito nel filtro SQL
            String limite = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
            if (filter.equals(0)) {
              lp.WHERE = " @AND " + Tabpag.CODE + " <= '" + limite + "'";
            } else {
              lp.WHERE = " @AND " + Tabpag.CODE + " >= '" + limite + "'";
            }
          }
        }
        HashMap<String,String> valoresel = Tabpag.lista(conn, progname, "Lista Codici di Pagamento", lp);
        // The field and label are overwritten only when the dialog returns a non-empty map whose
        // code is non-empty.
        if (valoresel.size() != 0 && !valoresel.get(Tabpag.CODE).isEmpty()) {
          objtxt1.setText(valoresel.get(Tabpag.CODE));
          objlbl.setText(valoresel.get(Tabpag.DESCRIPT));
        }
      }
    });
  }

    /**
     * lp is created for this table when null. titolo replaces TITOLO only when non-null, so a null
     * titolo keeps any title already set on the caller's lp.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp) {
        if(lp==null) lp = new ListParams(Tabpag.TABLE);
        if(titolo != null) lp.TITOLO = titolo;
        HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, Tabpag.TABLE, lp);
        return valoresel;
    }
    
}
