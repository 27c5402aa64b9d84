package program.db.aziendali;

import program.db.Database;

/**
 * Archive of the SMS sent through program.utility.sms.SmsAPI: one row per send, with its shipment
 * id, date, user, sender alias, recipients, quality, operation, text and outcome.
 */
public class Arcsms {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "arcsms";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        TABLE + "_idsped VARCHAR(60) DEFAULT '', " +
        TABLE + "_dtsped DATETIME, " +
        TABLE + "_utente VARCHAR(40) DEFAULT '', " +
        TABLE + "_alias VARCHAR(20) DEFAULT '', " +
        TABLE + "_destin TEXT, " +
        TABLE + "_quality VARCHAR(4) DEFAULT '', " +
        TABLE + "_operation VARCHAR(10) DEFAULT '', " +
        TABLE + "_testo TEXT, " +
        TABLE + "_esito VARCHAR(255) DEFAULT '', " +
        "INDEX " + TABLE + "_dtsped (" + TABLE + "_dtsped)" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
}
