package program.db.aziendali;

import java.sql.Connection;
import java.util.HashMap;

import program.db.Database;
import program.globs.ListParams;
import program.globs.Popup_Lista;

/**
 * Correlated product codes: the code a customer or supplier uses (CODEALTERN, as found in its
 * electronic invoices) for one of our products (CODEINTERN).
 */
public class Felprod {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "felprod", CLIFORTYPE = TABLE+"_clifortype", CLIFORCODE = TABLE+"_cliforcode", CODEALTERN = TABLE+"_codealtern"
              , CODEINTERN = TABLE+"_codeintern";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CLIFORTYPE + " TINYINT NOT NULL DEFAULT 0, " +
        CLIFORCODE + " INT NOT NULL DEFAULT 0, " +
        CODEALTERN + " VARCHAR(35) COLLATE " + Database.DB_COLLATE_CS + " NOT NULL DEFAULT '', " +
        CODEINTERN + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT '', " +
        "PRIMARY KEY (" + CLIFORTYPE + "," + CLIFORCODE + "," + CODEALTERN + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + CODEALTERN + " (" + CODEALTERN + "), ADD INDEX " + CODEINTERN + " (" + CODEINTERN + ")";

    /**
     * Shows the correlations of our product codepro (all of them when null or empty). A null lp
     * gets the table's default parameters; a null titolo keeps lp's title.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String codepro, ListParams lp) {
        if (lp == null) lp = new ListParams(TABLE);
        if (titolo != null) lp.TITOLO = titolo;
        if (codepro != null && !codepro.isEmpty()) lp.WHERE += " @AND " + CODEINTERN + " = '" + codepro.replace("\\", "\\\\").replace("'", "''") + "'";
        return Popup_Lista.showDialog(conn, progname, TABLE, lp);
    }
}
