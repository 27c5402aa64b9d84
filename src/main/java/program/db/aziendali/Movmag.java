package program.db.aziendali;

import program.db.Database;
import program.globs.Globs;

/**
 * Warehouse movements: one row (riga) per line of a warehouse document (code, date, number and
 * group of the document, type and code of its subject) with the article, quantities, prices,
 * discounts, commissions, empties, the order line it fulfils and the document it comes from.
 * The columns are those Gest_Mag writes.
 */
public class Movmag {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "movmag";

    private static String cols(String type, String... names) {
        String str = "";
        for (String name : names) str += TABLE + "_" + name + " " + type + ", ";
        return str;
    }

    private static final String CI = "VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " DEFAULT ''";
    private static final String CS = "VARCHAR(25) COLLATE " + Database.DB_COLLATE_CS + " DEFAULT ''";
    private static final String DATE = "DATE DEFAULT '" + Globs.DEF_DATE + "'";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        cols(CI.replace(" DEFAULT", " NOT NULL DEFAULT"), "code", "group") +
        cols(DATE.replace(" DEFAULT", " NOT NULL DEFAULT"), "date") +
        cols("INT NOT NULL DEFAULT 0", "num", "cliforcode", "riga") +
        cols("TINYINT NOT NULL DEFAULT 0", "typesogg") +
        cols(CI, "codemov", "codedep", "codiva", "unitamis", "ummagcod", "tabscontopro", "tabscontoclf", "tabprovvpro", "tabprovvclf",
            "codedocorder", "groupdocorder", "origdoccode", "codelistin", "tabtaglia", "tabcolore", "promocode") +
        cols(CS, "codepro", "vuoticode", "origdocgroup", "assortpro") +
        cols("VARCHAR(128) DEFAULT ''", "descpro", "numlotto", "contratto") +
        cols("TEXT", "noteriga") +
        cols("DOUBLE DEFAULT 0", "quantita", "quantita2", "pesonetto", "pesolordo", "numpezzi", "numpezzi2", "numcolli", "coefmoltip",
            "preznettiva", "imponettiva", "prezlordiva", "impolordiva", "sconto_1", "sconto_2", "sconto_3", "sconto_4", "scontomax",
            "imposconto", "ummagrpc", "ummagqta", "percprovv", "impoprovv", "vuoticons", "vuotiresi", "impvuoticons", "impvuotiresi",
            "promopunti") +
        cols("TINYINT DEFAULT 0", "typemov", "omaggio", "statusorder", "indicontab", "statusgiac", "promotype") +
        cols("INT DEFAULT 0", "numdocorder", "rigadocorder", "origdocnum", "origdocriga", "numerosal") +
        cols(DATE, "dtscadenza", "dtdocorder", "origdocdate", "dtcons_1", "dtcons_2") +
        "PRIMARY KEY (movmag_code,movmag_date,movmag_num,movmag_group,movmag_typesogg,movmag_cliforcode,movmag_riga)" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    // movmag_riforder: the order lines' fulfilments, read by Gest_Mag with FORCE INDEX
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX movmag_codepro (movmag_codepro,movmag_date)" +
        ", ADD INDEX movmag_riforder (movmag_codedocorder,movmag_dtdocorder,movmag_numdocorder,movmag_groupdocorder,movmag_rigadocorder)";
}
