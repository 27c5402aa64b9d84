package program.db.aziendali;

import java.sql.Connection;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;

/**
 * Stock of each product per warehouse, size and colour (one row with empty size and colour holds
 * the product's total in the warehouse). The movements update it by the flags of their reason.
 */
public class Giacen {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "giacen", CODEPRO = TABLE+"_codepro", CODEDEP = TABLE+"_codedep", CODETAG = TABLE+"_codetag", CODECOL = TABLE+"_codecol"
              , GIACINIZ = TABLE+"_giaciniz", GIACATT = TABLE+"_giacatt", GIACPEZINIZ = TABLE+"_giacpeziniz", GIACPEZATT = TABLE+"_giacpezatt"
              , COSTOINIZ = TABLE+"_costoiniz", ULTPREZACQ = TABLE+"_ultprezacq", ULTPREZVEN = TABLE+"_ultprezven", QTAACQ = TABLE+"_qtaacq"
              , VALACQ = TABLE+"_valacq", QTAVEN = TABLE+"_qtaven", VALVEN = TABLE+"_valven", QTAAUMEN = TABLE+"_qtaaumen", VALAUMEN = TABLE+"_valaumen"
              , QTACALI = TABLE+"_qtacali", VALCALI = TABLE+"_valcali", QTASCARTI = TABLE+"_qtascarti", VALSCARTI = TABLE+"_valscarti"
              , QTAINPROD = TABLE+"_qtainprod", VALINPROD = TABLE+"_valinprod", QTARESICLI = TABLE+"_qtaresicli", VALRESICLI = TABLE+"_valresicli"
              , QTARESIFOR = TABLE+"_qtaresifor", VALRESIFOR = TABLE+"_valresifor", QTAORDFOR = TABLE+"_qtaordfor", PEZORDFOR = TABLE+"_pezordfor"
              , QTAIMPCLI = TABLE+"_qtaimpcli", PEZIMPCLI = TABLE+"_pezimpcli", ULTDTCAR = TABLE+"_ultdtcar", ULTDTSCAR = TABLE+"_ultdtscar";
    private static final String[] VALUES = { GIACINIZ, GIACATT, GIACPEZINIZ, GIACPEZATT, COSTOINIZ, ULTPREZACQ, ULTPREZVEN, QTAACQ, VALACQ, QTAVEN,
        VALVEN, QTAAUMEN, VALAUMEN, QTACALI, VALCALI, QTASCARTI, VALSCARTI, QTAINPROD, VALINPROD, QTARESICLI, VALRESICLI, QTARESIFOR, VALRESIFOR,
        QTAORDFOR, PEZORDFOR, QTAIMPCLI, PEZIMPCLI };

    /**
     * The movements write with INSERT ... ON DUPLICATE KEY UPDATE, so the key is the whole row
     * identity.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODEPRO + " VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " NOT NULL DEFAULT '', " +
        CODEDEP + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        CODETAG + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        CODECOL + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        String.join(" DOUBLE DEFAULT 0, ", VALUES) + " DOUBLE DEFAULT 0, " +
        ULTDTCAR + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
        ULTDTSCAR + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
        "PRIMARY KEY (" + CODEPRO + "," + CODEDEP + "," + CODETAG + "," + CODECOL + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + CODEPRO + " (" + CODEPRO + "), ADD INDEX " + CODEDEP + " (" + CODEDEP + ")";

    /**
     * Shows the stock list of product codepro in warehouse codedep; a null or empty value lists
     * them all. A null lp gets the table's default parameters; a null titolo keeps lp's title.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, String codepro, String codedep, ListParams lp) {
        if (lp == null) lp = new ListParams(TABLE);
        if (titolo != null) lp.TITOLO = titolo;
        if (codepro != null && !codepro.isEmpty()) lp.WHERE += " @AND " + CODEPRO + " = '" + codepro.replace("\\", "\\\\").replace("'", "''") + "'";
        if (codedep != null && !codedep.isEmpty()) lp.WHERE += " @AND " + CODEDEP + " = '" + codedep.replace("\\", "\\\\").replace("'", "''") + "'";
        return Popup_Lista.showDialog(conn, progname, TABLE, lp);
    }
}
