/*
 * Names the progra table of the general database and its columns, and builds the DDL that creates
 * it, with one row per program keyed by its name.
 */
package program.db.generali;

import program.db.Database;

/**
 * The programs of this code, by name, with the title the menu shows (joined by Menu).
 */
public class Progra {
    public static int DB_TYPE = Database.DBGEN;
    public static final String TABLE = "progra";
    public static final String APPLIC = TABLE+"_applic";
    public static final String DESCRIPT = TABLE+"_descript";

    /**
     * The key column uses the case-insensitive collation, so two program names that differ only in
     * letter case count as the same key.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + APPLIC + " VARCHAR(40) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', "
            + DESCRIPT + " VARCHAR(128) DEFAULT '', "
            + "PRIMARY KEY (" + APPLIC + ")"
            + ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + APPLIC + ")";
}
