package program.db.aziendali;

import program.db.Database;
import program.globs.Globs;

/**
 * Headers of the warehouse documents (code, date, number and group of the document, type and code
 * of its subject): subject, notes, expenses, footer discount, totals, fulfilment of an order and
 * the document generated from it; their lines are in movmag. The columns are those Gest_Mag,
 * Popup_EvadOrdPeso and Gest_Ecomm read and write.
 */
public class Tesdoc {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "tesdoc";

    private static String cols(String type, String... names) {
        String str = "";
        for (String name : names) str += TABLE + "_" + name + " " + type + ", ";
        return str;
    }

    private static final String CI = "VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " DEFAULT ''";
    private static final String DATE = "DATE DEFAULT '" + Globs.DEF_DATE + "'";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        cols(CI.replace(" DEFAULT", " NOT NULL DEFAULT"), "code", "group") +
        cols(DATE.replace(" DEFAULT", " NOT NULL DEFAULT"), "date") +
        cols("INT NOT NULL DEFAULT 0", "num", "cliforcode", "rifdocnum") +
        cols("TINYINT NOT NULL DEFAULT 0", "typesogg") +
        cols(CI, "codage", "coddes_1", "codesivadoc", "gendoccode", "promocard", "coddes_2", "codmovmag", "codpag", "rifdoccode", "rifdocgroup") +
        cols("VARCHAR(128) DEFAULT ''", "clifordesc", "descdes_1", "descdes_2") +
        cols("VARCHAR(2000) DEFAULT ''", "annotazioni_1", "annotazioni_2") +
        cols("VARCHAR(40) DEFAULT ''", "utlastagg") +
        cols("TINYINT DEFAULT 0", "raggrddt", "scpiedetype", "art73") +
        cols("DOUBLE DEFAULT 0", "arrotdoc", "impdoc", "impiva", "imppag", "scpiedeimpo", "speseassic", "spesecontras", "speseescl",
            "speseincasso", "spesetrasp", "spesevarie", "totcolli", "totpesolordo", "totpesonetto", "totpezzi") +
        cols(DATE, "dtconford", "dtcons_1", "dtcons_2", "rifdocdate") +
        cols("DATETIME DEFAULT '" + Globs.DEF_DATETIME + "'", "dtlastagg") +
        "PRIMARY KEY (tesdoc_code,tesdoc_date,tesdoc_num,tesdoc_group,tesdoc_typesogg,tesdoc_cliforcode)" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
}
