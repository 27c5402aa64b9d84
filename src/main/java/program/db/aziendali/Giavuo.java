package program.db.aziendali;

import java.sql.Connection;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;

/**
 * Stock of returnable packaging (vuoti) held by each customer or supplier: consigned and returned
 * quantities and values, deposit and last prices and dates.
 */
public class Giavuo {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "giavuo", CODETYPE = TABLE+"_codetype", CLIFORCODE = TABLE+"_cliforcode", CODEPRO = TABLE+"_codepro"
              , GIACINIZ = TABLE+"_giaciniz", GIACATT = TABLE+"_giacatt", QTACONS = TABLE+"_qtacons", VALCONS = TABLE+"_valcons"
              , QTARESO = TABLE+"_qtareso", VALRESO = TABLE+"_valreso", ULTPREZACQ = TABLE+"_ultprezacq", ULTPREZVEN = TABLE+"_ultprezven"
              , CAUZIONE = TABLE+"_cauzione", ULTDTCONS = TABLE+"_ultdtcons", ULTDTRESO = TABLE+"_ultdtreso";
    private static final String[] VALUES = { GIACINIZ, GIACATT, QTACONS, VALCONS, QTARESO, VALRESO, ULTPREZACQ, ULTPREZVEN, CAUZIONE };

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODETYPE + " TINYINT NOT NULL DEFAULT 0, " +
        CLIFORCODE + " INT NOT NULL DEFAULT 0, " +
        CODEPRO + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " NOT NULL DEFAULT '', " +
        String.join(" DOUBLE DEFAULT 0, ", VALUES) + " DOUBLE DEFAULT 0, " +
        ULTDTCONS + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
        ULTDTRESO + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
        "PRIMARY KEY (" + CODETYPE + "," + CLIFORCODE + "," + CODEPRO + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + CODEPRO + " (" + CODEPRO + ")";

    /**
     * Shows the packaging stock of the subject codetype/cliforcode and of product codepro; a null
     * (or empty) value lists them all. A null lp gets the table's default parameters; a null titolo
     * keeps lp's title.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, Integer codetype, Integer cliforcode, String codepro, ListParams lp) {
        if (lp == null) lp = new ListParams(TABLE);
        if (titolo != null) lp.TITOLO = titolo;
        if (codetype != null) lp.WHERE += " @AND " + CODETYPE + " = " + codetype;
        if (cliforcode != null) lp.WHERE += " @AND " + CLIFORCODE + " = " + cliforcode;
        if (codepro != null && !codepro.isEmpty()) lp.WHERE += " @AND " + CODEPRO + " = '" + codepro.replace("\\", "\\\\").replace("'", "''") + "'";
        return Popup_Lista.showDialog(conn, progname, TABLE, lp);
    }
}
