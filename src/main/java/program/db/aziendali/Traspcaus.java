/*
 * Handles the table of transport reason codes: its schema, a lookup by code, and two helpers that
 * link it to form fields. findrecord_obj looks up the code typed into a text field and shows its
 * description, or a no-data marker, in a label. btnrecord_obj wires a button that opens the list
 * popup through lista. That popup can be bounded by the code in a second field, and the picked
 * code and description are written back to the text field and label.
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

public class Traspcaus {

    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "traspcaus";
    public static final String CODE = TABLE + "_code";
    public static final String DESCRIPT = TABLE + "_descript";
    public static final String NOTE = TABLE + "_note";
        
    /**
     * The code is the primary key and uses a case-insensitive collation, so "ab" and "AB" are the
     * same key.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+
        CODE + " VARCHAR(10) COLLATE "+Database.DB_COLLATE_CI+" NOT NULL DEFAULT '', "+
        DESCRIPT + " VARCHAR(128) DEFAULT '', "+
        NOTE + " VARCHAR(256) DEFAULT '', "+
        "PRIMARY KEY ("+CODE+")"+
        ") ENGINE = "+Database.DB_ENGINE_INNODB+" DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
    public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+
            " ADD INDEX "+TABLE+"_keys ("+CODE+"), "+
            " ADD INDEX "+TABLE+"_descript ("+DESCRIPT+")";
        
    /**
     * A null code means no WHERE, so the first row of the table is returned.
     */
    public static ResultSet findrecord(Connection conn, String code) {
        PreparedStatement ps;
        ResultSet rs = null;
        try {
            if (conn==null || conn.isClosed()) return null;
            String where = "";
            if (code!=null){
                where+=" @AND "+TABLE+"_code = ?";
            }    
            // the first condition opens the WHERE clause, the others are joined with AND
            where = where.replaceFirst("@AND", "WHERE");
            where = where.replaceAll("@AND", "AND");

            String query = "SELECT * FROM " + TABLE + where;
            ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int x=1;
            if (code!=null) ps.setString(x++, code);
            rs =  ps.executeQuery();
            // The statement closes itself once the returned set is closed, so callers need only
            // close the result set.
            ps.closeOnCompletion();
            if (rs.first()) {
                return rs;
            } else {
                ps.close();
                return null;
            }
        } catch (SQLException err) {return null;}
    }
   

     /**
      * The label is first set to strlbl, or to "" if strlbl is null, and keeps that text when the
      * field is empty. For a non-empty field it becomes Globs.STR_NODATA, and is replaced by the
      * description if a row is found.
      */
     public static void findrecord_obj(Connection conn, MyTextField objtxt, MyLabel objlbl, String strlbl) {

        if (strlbl==null) strlbl="";
        objlbl.setText(strlbl);
        try {
            if (!objtxt.getText().isEmpty()) {
                ResultSet traspcaus =  findrecord(conn, objtxt.getText());
                objlbl.setText(Globs.STR_NODATA);
                if (traspcaus!=null) {
                    objlbl.setText(traspcaus.getString("traspcaus_descript"));
                    // Closing the set also closes its statement because of closeOnCompletion.
                    traspcaus.close();
                }
            }
        } catch (SQLException ex) {Globs.gest_errore(null, ex, true, false);}
    }
    
    
    /**
     * Every existing listener is removed first, so calling this again for the same button leaves
     * exactly one handler. The popup filter is built only when both fields and filter are given
     * and objtxt2 is visible and non-empty.
     */
    public static void btnrecord_obj(final Connection conn, final String progname,  MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
        ActionListener[] al = objbtn.getActionListeners();
        for(int x=0; x<al.length; x++){
            objbtn.removeActionListener(al[x]);
        }        
        objbtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                
                if (objtxt1==null) return;
                objtxt1.requestFocusInWindow();
                      
                ListParams lp = null;
                if (objtxt1!=null && objtxt2!=null && filter!=null){
                    lp = new ListParams(Traspcaus.TABLE);
                    if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
                        // The bound is pasted into an SQL literal, so backslashes and single
                        // quotes are doubled first. A filter of 0 sets an upper bound and any
                        // other value sets a lower bound. Example: filter 0 and "A'1" give " @AND
                        // traspcaus_code <= 'A''1'".
                        String limit = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
                        if (filter.equals(0)) lp.WHERE=" @AND traspcaus_code <= '"+limit+"'";
                        else lp.WHERE=" @AND traspcaus_code >= '"+ limit+"'" ;
                    }
                }
                final HashMap<String, String> valoresel = Traspcaus.lista(conn, progname, "Lista Causali di Trasporto", lp);
               // An empty selection, or one with an empty code, leaves the field and label
               // unchanged.
               if (valoresel.size()==0 || valoresel.get(Traspcaus.CODE).isEmpty()) return;

                objtxt1.setText(valoresel.get(Traspcaus.CODE));                
                objlbl.setText(valoresel.get(Traspcaus.DESCRIPT));

            }
        });
    }
        
        
    /**
     * Same as the other tables' list helpers: default params if none are given, optional title,
     * then the popup's selection map.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp) {
        if (lp==null) lp = new ListParams(TABLE);
        if (titolo!=null) lp.TITOLO = titolo;
        
        final HashMap<String, String> valoresel = Popup_Lista.showDialog(conn, progname, TABLE, lp);

        return valoresel;
    }
}
