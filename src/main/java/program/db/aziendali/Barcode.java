package program.db.aziendali;

import java.sql.Connection;
import java.util.HashMap;

import program.db.Database;
import program.globs.ListParams;
import program.globs.Popup_Lista;

/**
 * Bar codes of the products: a product may have several, each possibly tied to a size and colour
 * and to the supplier that uses it.
 */
public class Barcode {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "barcode", CODE = TABLE+"_code", BARCODE = TABLE+"_barcode", FORNABIT_1 = TABLE+"_fornabit_1"
              , CODETAG = TABLE+"_codetag", CODECOL = TABLE+"_codecol";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODE + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " NOT NULL DEFAULT '', " +
        BARCODE + " VARCHAR(40) COLLATE " + Database.DB_COLLATE_CS + " NOT NULL DEFAULT '', " +
        FORNABIT_1 + " INT DEFAULT 0, " +
        CODETAG + " VARCHAR(10) DEFAULT '', " +
        CODECOL + " VARCHAR(10) DEFAULT '', " +
        "PRIMARY KEY (" + CODE + "," + BARCODE + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + "," + BARCODE + "), ADD INDEX " + BARCODE + " (" + BARCODE + ")";

    /**
     * Shows the bar codes of product codepro (all of them when null or empty). A null lp gets the
     * table's default parameters; a null titolo keeps lp's title.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String codepro, ListParams lp) {
        if (lp == null) lp = new ListParams(TABLE);
        if (titolo != null) lp.TITOLO = titolo;
        if (codepro != null && !codepro.isEmpty()) lp.WHERE += " @AND " + CODE + " = '" + codepro.replace("\\", "\\\\").replace("'", "''") + "'";
        return Popup_Lista.showDialog(conn, progname, TABLE, lp);
    }
}
