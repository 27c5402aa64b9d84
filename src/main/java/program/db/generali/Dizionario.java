package program.db.generali;

import program.db.Database;

/**
 * Spell-check dictionary read and written by program.utility.spellcheck.DictionaryDB: the words of
 * each language (the locale's name, e.g. "it"), the user's own words marked by flagpers.
 */
public class Dizionario {
    public static int DB_TYPE = Database.DBGEN;
    public static final String TABLE = "dizionario";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        TABLE + "_lingua VARCHAR(10) NOT NULL DEFAULT '', " +
        TABLE + "_parola VARCHAR(100) NOT NULL DEFAULT '', " +
        TABLE + "_flagpers BOOL DEFAULT 0, " +
        TABLE + "_dtagg DATE, " +
        "PRIMARY KEY (" + TABLE + "_lingua," + TABLE + "_parola)" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
}
