/*
 * Names the datinvmag table and its columns for use in SQL strings. Each column name is TABLE plus
 * an underscore suffix, so changing TABLE renames every column constant with it. DB_TYPE ties the
 * table to Database.DBAZI.
 */
package program.db.aziendali;

import program.db.Database;

public class Datinvmag {

	public static int DB_TYPE = Database.DBAZI;
	
	// DATINVMAG
	public static final String TABLE = "datinvmag";

	public static final String UTENTE = TABLE+"_utente";
	public static final String DTLETT = TABLE+"_dtlett";
	public static final String CODEDEP = TABLE+"_codedep";
	public static final String CODEPRO = TABLE+"_codepro";
	public static final String CODETAG = TABLE+"_codetag";
	public static final String CODECOL = TABLE+"_codecol";
	public static final String QUANTITA = TABLE+"_quantita";
	public static final String NUMLOTTO = TABLE+"_numlotto";
	public static final String GENDOCCODE = TABLE+"_gendoccode";
	public static final String GENDOCDATE = TABLE+"_gendocdate";
	public static final String GENDOCNUM = TABLE+"_gendocnum";
	public static final String GENDOCGROUP = TABLE+"_gendocgroup";
}
