package program.db.aziendali;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;
import program.globs.Globs;

/**
 * Depreciation coefficients (percentages) of each fiscal group and category, by depreciation type
 * and valid from a date.
 */
public class Cespcoeffamm {
    public static int DB_TYPE = Database.DBAZI;
    public static final String TABLE = "cespcoeffamm", CODEGRP = TABLE+"_codegrp", CODECATFISC = TABLE+"_codecatfisc", TYPEAMM = TABLE+"_typeamm"
              , DTVALID = TABLE+"_dtvalid", COEFFAMM = TABLE+"_coeffamm";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        CODEGRP + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        CODECATFISC + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        TYPEAMM + " TINYINT NOT NULL DEFAULT 0, " +
        DTVALID + " DATE NOT NULL DEFAULT '" + Globs.DEF_DATE + "', " + // valido dalla data
        COEFFAMM + " DOUBLE DEFAULT 0, " + // 0-100
        "PRIMARY KEY (" + CODEGRP + "," + CODECATFISC + "," + TYPEAMM + "," + DTVALID + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODEGRP + "," + CODECATFISC + "," + TYPEAMM + "," + DTVALID + ")";

    /**
     * Returns the coefficient of group codegrp and category codecatfisc for typeamm in force at
     * dtoper (DB format). For a fiscal movement in the year use starts (dtinizutil) the coefficient
     * is halved, as the tax rules want for the first year. Null when none is in force or on a SQL
     * error.
     */
    public static Double getCoeffAmm(Connection conn, Component context, String progname, String codegrp, String codecatfisc, String dtinizutil, String dtoper, int typeamm, int civfis) {
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT " + COEFFAMM + " FROM " + TABLE + " WHERE " + CODEGRP + " = ? AND " + CODECATFISC + " = ? AND " +
                TYPEAMM + " = ? AND " + DTVALID + " <= ? ORDER BY " + DTVALID + " DESC LIMIT 1");
            ps.setString(1, codegrp);
            ps.setString(2, codecatfisc);
            ps.setInt(3, typeamm);
            ps.setString(4, dtoper);
            ResultSet rs = ps.executeQuery();
            Double coeff = rs.next() ? rs.getDouble(1) : null;
            ps.close();
            if (coeff != null && civfis == Cespmov.TYPEMOV_FIS && dtinizutil != null && dtinizutil.substring(0, 4).equals(dtoper.substring(0, 4)))
                coeff = coeff / 2;
            return coeff;
        } catch (SQLException e) {
            Globs.gest_errore(context, e, true, false);
            return null;
        }
    }
}
