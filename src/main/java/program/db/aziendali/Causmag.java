package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;

/**
 * Warehouse movement reasons (causali di magazzino). Besides the movement and subject type, the
 * default warehouse and a cumulative reason (CAUSAGG) applied together with this one, each
 * reason holds one flag per stock column telling how a movement changes it: 0 = not at all,
 * 1 = add, 2 = subtract, 3 = set to the movement's value (date for the last-movement dates),
 * 4 = reset.
 */
public class Causmag {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "causmag", CODE = TABLE+"_code", TYPEMOV = TABLE+"_typemov", TYPESOGG = TABLE+"_typesogg"
              , DEPOSITO = TABLE+"_deposito", CAUSAGG = TABLE+"_causagg"
              , GIACEINIZ = TABLE+"_giaceiniz", GIACATT = TABLE+"_giacatt", GIACPEZINIZ = TABLE+"_giacpeziniz", GIACPEZATT = TABLE+"_giacpezatt"
              , COSTOINIZ = TABLE+"_costoiniz", ULTPREZACQ = TABLE+"_ultprezacq", ULTPREZVEN = TABLE+"_ultprezven", ULTDTCAR = TABLE+"_ultdtcar"
              , ULTDTSCAR = TABLE+"_ultdtscar", QTAACQ = TABLE+"_qtaacq", VALACQ = TABLE+"_valacq", QTAVEN = TABLE+"_qtaven", VALVEN = TABLE+"_valven"
              , QTAAUMEN = TABLE+"_qtaaumen", VALAUMEN = TABLE+"_valaumen", QTACALI = TABLE+"_qtacali", VALCALI = TABLE+"_valcali"
              , QTASCARTI = TABLE+"_qtascarti", VALSCARTI = TABLE+"_valscarti", QTAINPROD = TABLE+"_qtainprod", VALINPROD = TABLE+"_valinprod"
              , QTARESICLI = TABLE+"_qtaresicli", VALRESICLI = TABLE+"_valresicli", QTARESIFOR = TABLE+"_qtaresifor", VALRESIFOR = TABLE+"_valresifor"
              , QTAORDFOR = TABLE+"_qtaordfor", QTAIMPCLI = TABLE+"_qtaimpcli", LOTQTAINIZ = TABLE+"_lotqtainiz", LOTQTAATT = TABLE+"_lotqtaatt"
              , QTAVUOTICONS = TABLE+"_qtavuoticons", VALVUOTICONS = TABLE+"_valvuoticons", QTAVUOTIRESI = TABLE+"_qtavuotiresi"
              , VALVUOTIRESI = TABLE+"_valvuotiresi", CAUZVUOTI = TABLE+"_cauzvuoti";
    private static final String[] FLAGS = { GIACEINIZ, GIACATT, GIACPEZINIZ, GIACPEZATT, COSTOINIZ, ULTPREZACQ, ULTPREZVEN, ULTDTCAR, ULTDTSCAR,
        QTAACQ, VALACQ, QTAVEN, VALVEN, QTAAUMEN, VALAUMEN, QTACALI, VALCALI, QTASCARTI, VALSCARTI, QTAINPROD, VALINPROD, QTARESICLI, VALRESICLI,
        QTARESIFOR, VALRESIFOR, QTAORDFOR, QTAIMPCLI, LOTQTAINIZ, LOTQTAATT, QTAVUOTICONS, VALVUOTICONS, QTAVUOTIRESI, VALVUOTIRESI, CAUZVUOTI };

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        TYPEMOV + " TINYINT DEFAULT 0, " +
        TYPESOGG + " TINYINT DEFAULT 0, " + // Clifor.TYPE_CLI, Clifor.TYPE_FOR, 2 = nessun soggetto
        DEPOSITO + " VARCHAR(10) DEFAULT '', " +
        CAUSAGG + " VARCHAR(10) DEFAULT '', " +
        String.join(" TINYINT DEFAULT 0, ", FLAGS) + " TINYINT DEFAULT 0, " +
        "PRIMARY KEY (" + CODE + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + ")";

    /**
     * Returns the reason with the cursor on it, or null on no match, a closed connection or a SQL
     * error. A null code reads the first row of the table. The caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String code) {
        try {
            if (conn == null || conn.isClosed()) return null;
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + (code != null ? " WHERE " + CODE + " = ?" : ""),
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            if (code != null) ps.setString(1, code);
            ResultSet rs = ps.executeQuery();
            if (rs.first()) { ps.closeOnCompletion(); return rs; }
            ps.close();
            return null;
        } catch (SQLException err) {
            return null;
        }
    }
}
