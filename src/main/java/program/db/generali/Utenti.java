/*
 * Defines the utenti table of the general database, keyed by user name, holding password data,
 * permission flags, menu settings, email accounts, chat preferences and a signature blob.
 * findrecord returns a live result set on the matching row that the caller must close.
 * findrecord_obj and btnrecord_obj tie that lookup and the list dialog to form fields, writing the
 * chosen name and description back into them. getEmailAccounts reads the logged-in user's row from
 * Globs.UTENTE and splits its email column into accounts.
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

public class Utenti {
    public static int DB_TYPE = Database.DBGEN;
    public static final String TABLE = "utenti";
    public static final String NAME = TABLE+"_name";
    public static final String DESCRIPT = TABLE+"_descript";
    public static final String PASSWORD = TABLE+"_password";
    public static final String PASSCOMPLEX = TABLE+"_passcomplex";
    public static final String PASSDATE = TABLE+"_passdate";
    public static final String ABIL = TABLE+"_abil";
    public static final String GRUPPO = TABLE+"_gruppo";
    public static final String CODAGE = TABLE+"_codage";
    public static final String CLIFORTYPE = TABLE+"_clifortype";
    public static final String CLIFORCODE = TABLE+"_cliforcode";
    public static final String DBAZIENDA = TABLE+"_dbazienda";
    public static final String MENU = TABLE+"_menu";
    public static final String MENUTYPE = TABLE+"_menutype";
    public static final String MENUFIRST = TABLE+"_menufirst";
    public static final String MENULAST = TABLE+"_menulast";
    public static final String PREFER = TABLE+"_prefer";
    public static final String EMAIL = TABLE+"_email";
    public static final String WHATSAPP = TABLE+"_whatsapp";
    public static final String WHATSAPPWEB = TABLE+"_whatsappweb";
    public static final String RICRAPID = TABLE+"_ricrapid";
    public static final String LOGABIL = TABLE+"_logabil";
    public static final String WEBABIL = TABLE+"_webabil";
    public static final String SMSABIL = TABLE+"_smsabil";
    public static final String MEXABIL = TABLE+"_mexabil";
    public static final String OPENAIGENABIL = TABLE+"_openaigenabil";
    public static final String OPENAIJCOABIL = TABLE+"_openaijcoabil";
    public static final String LANGUAGE = TABLE+"_language";
    public static final String APPINIT = TABLE+"_appinit";
    public static final String OPERCASSA = TABLE+"_opercassa";
    public static final String HOMETAB = TABLE+"_hometab";
    public static final String PRINTAGG = TABLE+"_printagg";
    public static final String MAXAPPS = TABLE+"_maxapps";
    public static final String CHATNOTIF = TABLE+"_chatnotif";
    public static final String CHATSOUND = TABLE+"_chatsound";
    public static final String FIRMANAME = TABLE+"_firmaname";
    public static final String FIRMAFILE = TABLE+"_firmafile";

    /**
     * Codes for the MENUTYPE column, whose default is MENUTYPE_TREEFIX.
     */
    public final static int MENUTYPE_TREEFIX = 0;
    public final static int MENUTYPE_TREEHIDE = 1;
    public final static int MENUTYPE_TENDINA = 2;
    /**
     * Codes for the CHATNOTIF column, whose default is CHATNOTIF_NULL.
     */
    public static final int CHATNOTIF_NULL = 0;
    public static final int CHATNOTIF_NOTIF = 1;
    public static final int CHATNOTIF_POPUP = 2;

    /**
     * MAXAPPS_DEF is written into the DDL as the MAXAPPS column default.
     */
    public final static int MAXAPPS_DEF = 15;
    public final static int MAXAPPS_MAX = 20;

    /**
     * NAME is the only key and uses a case-insensitive collation, so "Admin" and "admin" are one
     * user; PASSDATE defaults to Globs.DEF_DATE and the FIRMAFILE blob has no default.
     */
    public static final String CREATE_TABLE =
    		"CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + NAME + " VARCHAR(40) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ DESCRIPT + " VARCHAR(128) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
			+ PASSWORD + " VARCHAR(40) DEFAULT '', "
			+ PASSCOMPLEX + " BOOL DEFAULT 1, "
			+ PASSDATE + " DATE DEFAULT '"+Globs.DEF_DATE+"', "
			+ PREFER + " BOOL DEFAULT 1, "
			+ ABIL + " BOOL DEFAULT 1, "
			+ GRUPPO + " VARCHAR(40) DEFAULT '', "
			+ CODAGE + " VARCHAR(10) DEFAULT '', "
			+ CLIFORTYPE + " TINYINT DEFAULT 0, "
			+ CLIFORCODE + " INT DEFAULT 0, "
			+ DBAZIENDA + " VARCHAR(20) DEFAULT '', "
			+ MENU + " VARCHAR(20) DEFAULT '', "
			+ MENUTYPE + " INT DEFAULT "+MENUTYPE_TREEFIX+", "
			+ MENUFIRST + " VARCHAR(20) DEFAULT '', "
			+ MENULAST + " VARCHAR(20) DEFAULT '', "
			+ EMAIL + " VARCHAR(1024) DEFAULT '', "
			+ WHATSAPP + " VARCHAR(200) DEFAULT '', "
			+ WHATSAPPWEB + " BOOL DEFAULT 0, "
			+ RICRAPID + " BOOL DEFAULT 1, "
			+ LOGABIL + " BOOL DEFAULT 1, "
			+ WEBABIL + " BOOL DEFAULT 0, "
			+ SMSABIL + " BOOL DEFAULT 0, "
			+ MEXABIL + " BOOL DEFAULT 1, "
			+ OPENAIGENABIL + " BOOL DEFAULT 1, "
			+ OPENAIJCOABIL + " BOOL DEFAULT 1, "
			+ LANGUAGE + " VARCHAR(20) DEFAULT '', "
			+ APPINIT + " BOOL DEFAULT 0, "
			+ OPERCASSA + " VARCHAR(40) DEFAULT '', "
			+ HOMETAB + " BOOL DEFAULT 1, "
			+ PRINTAGG + " VARCHAR(128) DEFAULT '', "
			+ MAXAPPS + " TINYINT DEFAULT "+MAXAPPS_DEF+", "
			+ CHATNOTIF + " TINYINT DEFAULT "+CHATNOTIF_NULL+", "
			+ CHATSOUND + " VARCHAR(1024) DEFAULT '', "
			+ FIRMANAME + " VARCHAR(80) DEFAULT '', "
			+ FIRMAFILE + " MEDIUMBLOB, "
            + "PRIMARY KEY (" + NAME + ")"
            + ")" + " ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX  =
    			"ALTER TABLE " + TABLE 
                + " ADD INDEX " + TABLE+"_keys" + " ("+NAME+"), "
                + " ADD INDEX " + TABLE+"_gruppo" + " ("+GRUPPO+"), "
                + " ADD INDEX " + TABLE+"_dbazienda" + " ("+DBAZIENDA+")";

    /**
     * @param name
     * @return resultset positioned on the first record, or null
     */
    public static ResultSet findrecord(String name) {
    	// Without a connection the lookup returns null, as for an unknown user.
    	if (Globs.DB.CONN_DBGEN == null) return null;
		ResultSet rs = null;
		try {
			String where = "";
			// A null name adds no condition, so the first row of the whole table comes back.
			if (name != null) where += " @AND "+NAME+" = ?";
			where = where.replaceFirst("@AND", "WHERE");
			where = where.replaceAll("@AND", "AND");
		    String query = "SELECT * FROM " + TABLE + where;
	    	PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	int x = 1;
			if (name != null) ps.setString(x++, name);
			rs = ps.executeQuery();
	    	if (rs.first()) {
	    		// closeOnCompletion is set only when a row is returned, so the caller's rs.close()
	    		// also releases the statement.
	    		ps.closeOnCompletion();
	    		return rs;
	    	}
	    	else {
	    		// No match: the statement is closed here since no result set leaves the method.
	    		ps.close();
	    		return null;
	    	}
		} catch (SQLException err) {
			// SQL errors are swallowed and read as "no such user".
			return null;
		}
    }

    /**
     * @param objtxt
     * @param objlbl
     * @param strlbl
     */
    public static void findrecord_obj(MyTextField objtxt, MyLabel objlbl, String strlbl) {
    	// The label first gets strlbl, which stays visible only while the text field is empty; a
    	// non-empty field replaces it with Globs.STR_NODATA and then with the description when the
    	// user exists.
    	if (strlbl == null) strlbl = "";
    	objlbl.setText(strlbl);
    	try {
			if (!objtxt.getText().isEmpty()) {
				ResultSet tabdoc = findrecord(objtxt.getText());
				objlbl.setText(Globs.STR_NODATA);
				if (tabdoc != null) {
					objlbl.setText(tabdoc.getString(DESCRIPT));
					// Closing the result set also closes its statement, because findrecord set
					// closeOnCompletion on it.
					tabdoc.close();
				}
			}
		} catch (SQLException e) {
			Globs.gest_errore(null, e, true, false);
		}
    }

    /**
     * @param objbtn
     * @param objtxt1
     * @param objtxt2
     * @param filter
     * @param objlbl
     */
    public static void btnrecord_obj(final String progname, MyButton objbtn, final MyTextField objtxt1, final MyTextField objtxt2, final Integer filter, final MyLabel objlbl) {
		// All existing listeners are removed first, so calling this again on the same button does
		// not stack dialogs.
		ActionListener[] al = objbtn.getActionListeners();
		for (int x=0; x<al.length; x++) {
			objbtn.removeActionListener(al[x]);
		}
		objbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Without a target field the click does nothing.
				if (objtxt1 == null) return;
				objtxt1.requestFocusInWindow();
				ListParams lp = null;
				// The range filter applies only when the bound field and the filter are both
				// given; otherwise lp stays null and lista builds a default.
				if (objtxt1 != null && objtxt2 != null && filter != null) {
					lp = new ListParams(Utenti.TABLE);
					// Filter 0 limits names to at most the bound field's text and any other value
					// to at least it; e.g. "M" with filter 0 lists users up to "M". Quotes and
					// backslashes in the bound are doubled because it becomes an SQL literal.
					if (objtxt2.isVisible() && !objtxt2.getText().isEmpty()) {
						String limite = objtxt2.getText().replace("\\", "\\\\").replace("'", "''");
						if (filter.equals(0)) lp.WHERE = " @AND "+Utenti.NAME+" <= '" + limite + "'";
						else lp.WHERE = " @AND "+Utenti.NAME+" >= '" + limite + "'";
					}
				}
		    	HashMap<String,String> valoresel = lista(progname, "Lista utenti", lp);
		        // Fields are updated only when a row with a non-empty name was selected.
		        if (valoresel.size() != 0 && !valoresel.get(Utenti.NAME).isEmpty()) {
		        	objtxt1.setText(valoresel.get(Utenti.NAME));
		        	if (objlbl != null) objlbl.setText(valoresel.get(Utenti.DESCRIPT));
		        }
			}
		});
	}
    public static String[] getEmailAccounts() {
    	String[] accounts = null;
		try {
			// Looks up the logged-in user by the name held in Globs.UTENTE.
			ResultSet utente = Utenti.findrecord(Globs.UTENTE.getString(Utenti.NAME));
	    	if (utente == null) return null;
			String email;
			try {
				email = utente.getString(Utenti.EMAIL);
			} finally {
				// Closed in a finally so the result set and its statement are released even if
				// reading the column fails.
				utente.close();
			}
			// An empty email column means no accounts and yields null.
			if (email.isEmpty()) return null;
			// Accounts are separated by "~"; the limit -1 keeps trailing empty entries, so "a~b~"
			// gives three elements, the last empty.
			accounts = email.split("~", -1);
		} catch (SQLException e) {
			e.printStackTrace();
			// Errors print a stack trace and yield null, as for a user with no accounts.
			return null;
		}
    	return accounts;
    }
    /**
     * @param titolo
     * @return record
     */
    public static HashMap<String,String> lista(String progname, String titolo, ListParams lp) {
    	// A missing ListParams gets a default for this table; a non-null titolo replaces its
    	// title.
    	if (lp == null) lp = new ListParams(TABLE);
    	if (titolo != null) lp.TITOLO = titolo;
    	HashMap<String,String> valoresel = Popup_Lista.showDialog(Globs.DB.CONN_DBGEN, progname, TABLE, lp);
        return valoresel;
    }
    
}
