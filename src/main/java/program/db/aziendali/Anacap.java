/*
 * Declares the column names and table text for the animal register, then offers three ways to read
 * it: a lookup by any subset of the four key parts, a check for a slaughter number already taken,
 * and a popup list. Both lookups return a scrollable, read-only result set already positioned on
 * its first row, and report every failure as null, so callers cannot tell a missing animal from a
 * closed connection or a SQL error. The column constants feed the table text, the index statement
 * and the queries alike, so renaming one changes all three.
 */
package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.Popup_Lista;

/**
 * Register of the animals (anagrafica capi), keyed by species, ear tag (codcapo), year and
 * internal number. Subjects (breeders, owners, fairs, slaughterers, customers) are supplier or
 * customer codes of clifor; slaughterhouses are tabmat codes.
 */
public class Anacap {
    public static int DB_TYPE = Database.DBAZI;
    /**
     * Every column name is the table name plus a suffix, for example SPECIE is "anacap_specie",
     * which keeps names distinct when the table is joined with another in one query, as
     * checkMacnum does with Macspecie.
     */
    public static final String TABLE = "anacap", SPECIE = TABLE+"_specie", CODCAPO = TABLE+"_codcapo", ANNO = TABLE+"_anno", NUMINT = TABLE+"_numint"
              , MOD4CAR = TABLE+"_mod4car", DTMOD4CAR = TABLE+"_dtmod4car", MOD4SCAR = TABLE+"_mod4scar", DTMOD4SCAR = TABLE+"_dtmod4scar"
              , ALLEVNASC = TABLE+"_allevnasc", ALLEVINGR = TABLE+"_allevingr", PROPR = TABLE+"_propr", RIFSOGG = TABLE+"_rifsogg", FIERA = TABLE+"_fiera"
              , DTAURIC = TABLE+"_dtauric", OLDAURIC = TABLE+"_oldauric", AURICMADRE = TABLE+"_auricmadre", CATSPEC = TABLE+"_catspec", SESSO = TABLE+"_sesso"
              , PESOVIVO = TABLE+"_pesovivo", PESOMAC = TABLE+"_pesomac", RAZZA = TABLE+"_razza", DTNASC = TABLE+"_dtnasc", DTINGSTA = TABLE+"_dtingsta"
              , DTUSCSTA = TABLE+"_dtuscsta", DTPARTO = TABLE+"_dtparto", DTMORTE = TABLE+"_dtmorte", DTMAC = TABLE+"_dtmac", DTSEZ = TABLE+"_dtsez"
              , DTFARM = TABLE+"_dtfarm", LOCSTAZ = TABLE+"_locstaz", ORIGINE = TABLE+"_origine", MOTING = TABLE+"_moting", MOTUSC = TABLE+"_motusc"
              , POSREG = TABLE+"_posreg", ALBGEN = TABLE+"_albgen", PREMIO = TABLE+"_premio", EMBRYO = TABLE+"_embryo", ABBATT = TABLE+"_abbatt"
              , MORTE = TABLE+"_morte", MACNUM = TABLE+"_macnum", NUMCAPI = TABLE+"_numcapi", NUMCAPISEZ = TABLE+"_numcapisez", CARCNUM = TABLE+"_carcnum"
              , CARCPESO = TABLE+"_carcpeso", ATTMAC = TABLE+"_attmac", ATTANN = TABLE+"_attann", STREG = TABLE+"_streg", NUMRIFCERT = TABLE+"_numrifcert"
              , CATMAC = TABLE+"_catmac", CLSMAC = TABLE+"_clsmac", STATING = TABLE+"_stating", MACELL = TABLE+"_macell", MATMAC = TABLE+"_matmac"
              , MATSEZ = TABLE+"_matsez", MATLAV = TABLE+"_matlav", LOTMAC = TABLE+"_lotmac", LOTSEZ = TABLE+"_lotsez", LOTLAV = TABLE+"_lotlav"
              , CLIVIVO = TABLE+"_clivivo", UPDTMAC = TABLE+"_updtmac", UPDTISCRIZ = TABLE+"_updtiscriz", UPDTINGSTA = TABLE+"_updtingsta"
              , UPDTUSCSTA = TABLE+"_updtuscsta", UPDTMORTE = TABLE+"_updtmorte", UPDTAGEA = TABLE+"_updtagea", COSTOACQ = TABLE+"_costoacq"
              , COSTOVARI = TABLE+"_costovari", NOTE = TABLE+"_note";

    /**
     * Shared tail for each date column: type, default Globs.DEF_DATE and the trailing comma and
     * space, so DTNASC + DATE is a complete column definition already followed by its separator.
     */
    private static final String DATE = " DATE DEFAULT '" + Globs.DEF_DATE + "', ";
    /**
     * The four key columns are NOT NULL with '' or 0 defaults, so an unspecified key part is
     * stored as empty or zero rather than NULL; IF NOT EXISTS means editing this text does not
     * alter a table that already exists.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
        SPECIE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        CODCAPO + " VARCHAR(14) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
        ANNO + " VARCHAR(4) NOT NULL DEFAULT '', " +
        NUMINT + " INT NOT NULL DEFAULT 0, " +
        MOD4CAR + " VARCHAR(12) DEFAULT '', " + DTMOD4CAR + DATE +
        MOD4SCAR + " VARCHAR(12) DEFAULT '', " + DTMOD4SCAR + DATE +
        ALLEVNASC + " INT DEFAULT 0, " + ALLEVINGR + " INT DEFAULT 0, " + PROPR + " INT DEFAULT 0, " + RIFSOGG + " INT DEFAULT 0, " + FIERA + " INT DEFAULT 0, " +
        DTAURIC + DATE +
        OLDAURIC + " VARCHAR(14) DEFAULT '', " +
        AURICMADRE + " VARCHAR(14) DEFAULT '', " +
        CATSPEC + " VARCHAR(10) DEFAULT '', " +
        SESSO + " TINYINT DEFAULT 0, " +
        PESOVIVO + " DOUBLE DEFAULT 0, " + PESOMAC + " DOUBLE DEFAULT 0, " +
        RAZZA + " VARCHAR(10) DEFAULT '', " +
        DTNASC + DATE + DTINGSTA + DATE + DTUSCSTA + DATE + DTPARTO + DATE + DTMORTE + DATE + DTMAC + DATE + DTSEZ + DATE + DTFARM + DATE +
        LOCSTAZ + " VARCHAR(10) DEFAULT '', " +
        ORIGINE + " TINYINT DEFAULT 0, " + MOTING + " TINYINT DEFAULT 0, " + MOTUSC + " TINYINT DEFAULT 0, " +
        POSREG + " VARCHAR(10) DEFAULT '', " +
        ALBGEN + " BOOL DEFAULT 0, " + PREMIO + " BOOL DEFAULT 0, " + EMBRYO + " BOOL DEFAULT 0, " + ABBATT + " BOOL DEFAULT 0, " + MORTE + " BOOL DEFAULT 0, " +
        MACNUM + " INT DEFAULT 0, " + NUMCAPI + " INT DEFAULT 0, " + NUMCAPISEZ + " INT DEFAULT 0, " + CARCNUM + " INT DEFAULT 0, " +
        CARCPESO + " DOUBLE DEFAULT 0, " +
        ATTMAC + " INT DEFAULT 0, " +
        ATTANN + " VARCHAR(4) DEFAULT '', " +
        STREG + " BOOL DEFAULT 0, " +
        NUMRIFCERT + " VARCHAR(26) DEFAULT '', " +
        CATMAC + " TINYINT DEFAULT 0, " + CLSMAC + " TINYINT DEFAULT 0, " + STATING + " TINYINT DEFAULT 0, " +
        MACELL + " INT DEFAULT 0, " +
        MATMAC + " VARCHAR(10) DEFAULT '', " + MATSEZ + " VARCHAR(10) DEFAULT '', " + MATLAV + " VARCHAR(10) DEFAULT '', " +
        LOTMAC + " VARCHAR(20) DEFAULT '', " + LOTSEZ + " VARCHAR(20) DEFAULT '', " + LOTLAV + " VARCHAR(20) DEFAULT '', " +
        CLIVIVO + " INT DEFAULT 0, " +
        UPDTMAC + DATE + UPDTISCRIZ + DATE + UPDTINGSTA + DATE + UPDTUSCSTA + DATE + UPDTMORTE + DATE + UPDTAGEA + DATE +
        COSTOACQ + " DOUBLE DEFAULT 0, " + COSTOVARI + " DOUBLE DEFAULT 0, " +
        NOTE + " VARCHAR(1024) DEFAULT '', " +
        "PRIMARY KEY (" + SPECIE + "," + CODCAPO + "," + ANNO + "," + NUMINT + ")" +
        ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
    /**
     * Besides the full key, single-column indexes cover ear tag, slaughter date and slaughter lot,
     * the columns searched apart from the key.
     */
    public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + SPECIE + "," + CODCAPO + "," + ANNO + "," + NUMINT + ")" +
        ", ADD INDEX " + CODCAPO + " (" + CODCAPO + "), ADD INDEX " + DTMAC + " (" + DTMAC + "), ADD INDEX " + LOTMAC + " (" + LOTMAC + ")";

    /**
     * Returns the animal with the cursor on it, or null on no match, a closed connection or a SQL
     * error. Each null key part drops its condition, so the first matching animal is returned. The
     * caller closes the result set.
     */
    public static ResultSet findrecord(Connection conn, String specie, String codcapo, String anno, Integer numint) {
        // Declared outside the try so the catch block can close it.
        PreparedStatement ps = null;
        try {
            if (conn == null || conn.isClosed()) return null;
            String where = "";
            // Each non-null key part appends a marked condition; the replace below turns the first
            // marker into WHERE and the rest into AND. For example, specie and numint alone give "
            // WHERE anacap_specie = ? AND anacap_numint = ?". With all four null the text stays
            // empty and the whole table is read.
            if (specie != null) where += " @AND " + SPECIE + " = ?";
            if (codcapo != null) where += " @AND " + CODCAPO + " = ?";
            if (anno != null) where += " @AND " + ANNO + " = ?";
            if (numint != null) where += " @AND " + NUMINT + " = ?";
            where = where.replaceFirst("@AND", "WHERE").replaceAll("@AND", "AND");
            ps = conn.prepareStatement("SELECT * FROM " + TABLE + where, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Placeholders are bound in the same order the conditions were appended, so each value
            // lands on its own question mark; the two sequences of null checks must stay in step.
            int x = 1;
            if (specie != null) ps.setString(x++, specie);
            if (codcapo != null) ps.setString(x++, codcapo);
            if (anno != null) ps.setString(x++, anno);
            if (numint != null) ps.setInt(x++, numint);
            ResultSet rs = ps.executeQuery();
            // first() needs the scroll-insensitive type requested above; the statement is left
            // open here because closing a JDBC statement also closes its result set.
            if (rs.first()) return rs;
            ps.close();
            return null;
        } catch (SQLException err) {
            // Errors while closing are ignored, and the SQL error itself is returned as null, the
            // same as no match.
            if (ps != null) try { ps.close(); } catch (SQLException e) {}
            return null;
        }
    }

    /**
     * Returns an animal that already holds slaughter number macnum in the year of dtmac (DB
     * format) among the species numbered by protocol codeprot (macspecie_protmac), or null when
     * the number is free. The caller closes the result set.
     */
    public static ResultSet checkMacnum(Connection conn, String codeprot, String dtmac, String macnum) {
        PreparedStatement ps = null;
        try {
            if (conn == null || conn.isClosed()) return null;
            // With a LEFT JOIN, an animal whose species has no Macspecie row has NULL in PROTMAC
            // and never satisfies the equality, so only species tied to protocol codeprot are
            // checked. Comparing YEAR values makes numbers restart each year: number 12
            // slaughtered in one year does not collide with number 12 in another.
            ps = conn.prepareStatement("SELECT " + TABLE + ".* FROM " + TABLE +
                " LEFT JOIN " + Macspecie.TABLE + " ON " + Macspecie.CODE + " = " + SPECIE +
                " WHERE " + Macspecie.PROTMAC + " = ? AND YEAR(" + DTMAC + ") = YEAR(?) AND " + MACNUM + " = ?",
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, codeprot);
            ps.setString(2, dtmac);
            // MACNUM is an INT column, so the text number is converted with Globs.chartoint before
            // binding.
            ps.setInt(3, Globs.chartoint(macnum));
            ResultSet rs = ps.executeQuery();
            // A row found means the number is taken; the returned animal lets the caller show who
            // holds it.
            if (rs.first()) return rs;
            ps.close();
            return null;
        } catch (SQLException err) {
            if (ps != null) try { ps.close(); } catch (SQLException e) {}
            return null;
        }
    }

    /**
     * A null lp gets the table's default parameters; a null titolo keeps lp's title.
     */
    public static HashMap<String, String> lista(Connection conn, String progname, String titolo, ListParams lp) {
        // A caller's lp is changed in place: after the call it carries the new title too.
        if (lp == null) lp = new ListParams(TABLE);
        if (titolo != null) lp.TITOLO = titolo;
        return Popup_Lista.showDialog(conn, progname, TABLE, lp);
    }
}
