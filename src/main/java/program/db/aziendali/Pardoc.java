/*
 * Describes the pardoc table, which holds document-type settings stored per code and optionally
 * per user and per user group. The class gives the column names, the integer codes for those
 * settings, and the DDL that creates the table and its indexes. Static helpers read the rows:
 * findrecord returns a live ResultSet, and findrecordutigrp picks the row that best fits the
 * current Globs.UTENTE and Globs.UTIGRP and copies it into a MyHashMap. setFirstLayout edits the
 * COORDILIST of such a map and writes the row back. getCommenPardoc resolves a comment code to its
 * text, and lista opens a selection popup on the table.
 */
package program.db.aziendali;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import program.db.Database;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyHashMap;
import program.globs.Popup_Lista;

/** Table for the management of documents (generic). 
 *	 
 *  Primary key 	:   pardoc_code, pardoc_utente, pardoc_utigroup 
 */ 
public class Pardoc
{
	/**
	 * Database category constant for this table; unlike every other field here it is not final, so
	 * any code can reassign it at run time.
	 */
	public static int DB_TYPE = Database.DBAZI;
	public static final String TABLE = "pardoc";
	/**
	 * CODE, UTENTE and UTIGROUP together form the primary key, so one document code can have
	 * several rows. An empty UTENTE or UTIGROUP marks a row that does not target a specific user
	 * or group, which is how findrecordutigrp tells the rows apart.
	 */
	public static final String CODE = "pardoc_code";
	public static final String UTENTE = "pardoc_utente";
	public static final String UTIGROUP = "pardoc_utigroup";
	public static final String DESCRIPT = "pardoc_descript";
	public static final String DOCCORRELCODE = "pardoc_doccorrelcode";
	public static final String INTESTDOCCODE = "pardoc_intestdoccode";
	public static final String COPIEDOC = "pardoc_copiedoc";
	public static final String TYPEPREZIVA = "pardoc_typepreziva";
	public static final String ESPORD = "pardoc_espord";
	public static final String ESPDDT = "pardoc_espddt";
	public static final String FILEASCII = "pardoc_fileascii";
	public static final String ABILXMLFTELIMP = "pardoc_abilxmlftelimp";
	/**
	 * Holds a list of layout entries, each written as code-applic and separated by "~".
	 * setFirstLayout treats the first entry as the one to bring forward and keeps the rest in
	 * their order.
	 */
	public static final String COORDILIST = "pardoc_coordilist";
	public static final String PRINTPREDEF = "pardoc_printpredef";
	public static final String CHECKDTDOC = "pardoc_checkdtdoc";
	public static final String BILCODE = "pardoc_bilcode";
	public static final String PASSWORD = "pardoc_password";
	public static final String SAVEACTION = "pardoc_saveaction";
	public static final String FLAGFIRMADOC = "pardoc_flagfirmadoc";
	public static final String DUPDATIPULI = "pardoc_dupdatipuli";
	public static final String FLAGCONTAB = "pardoc_flagcontab";
	public static final String FLAGEFFETTI = "pardoc_flageffetti";
	public static final String FLAGPROVVIG = "pardoc_flagprovvig";
	public static final String FLAGLISTINI = "pardoc_flaglistini";
	public static final String FLAGPREZLIS = "pardoc_flagprezlis";
	public static final String FLAGARCDOCS = "pardoc_flagarcdocs";
	public static final String FLAGARCMODE = "pardoc_flagarcmode";
	public static final String FLAGPARTITE = "pardoc_flagpartite";
	public static final String FLAGDISTBASE = "pardoc_flagdistbase";
	public static final String FLAGMACELL = "pardoc_flagmacell";
	public static final String FLAGCOMCLF = "pardoc_flagcomclf";
	public static final String ABILTESTATA = "pardoc_abiltestata";
	public static final String ABILGROUPDOC = "pardoc_abilgroupdoc";
	public static final String ALFANUMCODEDOC = "pardoc_alfanumcodedoc";
	public static final String ABILDTCONS = "pardoc_abildtcons";
	public static final String DTCONSPREDEF = "pardoc_dtconspredef";
	public static final String ABILRIFDOC = "pardoc_abilrifdoc";
	public static final String ABILREGCON = "pardoc_abilregcon";
	public static final String ABILPROTIVA = "pardoc_abilprotiva";
	public static final String ABILDTCOMPETENZA = "pardoc_abildtcompetenza";
	public static final String ABILDTVALID = "pardoc_abildtvalid";
	public static final String NUMGIOVALID = "pardoc_numgiovalid";
	public static final String REGCONDTSYS = "pardoc_regcondtsys";
	public static final String ANNOTAZIONI_1 = "pardoc_annotazioni_1";
	public static final String ANNOTAZIONI_2 = "pardoc_annotazioni_2";
	public static final String COMMCODE_1 = "pardoc_commcode_1";
	public static final String COMMTYPE_1 = "pardoc_commtype_1";
	public static final String COMMPOS_1 = "pardoc_commpos_1";
	public static final String COMMCODE_2 = "pardoc_commcode_2";
	public static final String COMMTYPE_2 = "pardoc_commtype_2";
	public static final String COMMPOS_2 = "pardoc_commpos_2";
	public static final String COMMPRODAUTO = "pardoc_commprodauto";
	public static final String ABILCLIFOR = "pardoc_abilclifor";
	public static final String ABILINFOCLF = "pardoc_abilinfoclf";
	public static final String ABILESPCLF = "pardoc_abilespclf";
	public static final String ABILAGGCLF = "pardoc_abilaggclf";
	public static final String ABILRAGSOC = "pardoc_abilragsoc";
	public static final String ABILVALUTA = "pardoc_abilvaluta";
	public static final String ABILPAGAM = "pardoc_abilpagam";
	public static final String ABILLISTIN = "pardoc_abillistin";
	public static final String ABILAGENTE = "pardoc_abilagente";
	public static final String ABILTABPROVV = "pardoc_abiltabprovv";
	public static final String ABILTABSCONT = "pardoc_abiltabscont";
	public static final String ABILSCONTFIX = "pardoc_abilscontfix";
	public static final String ABILCODESIVA = "pardoc_abilcodesiva";
	public static final String ABILRAGGRDDT = "pardoc_abilraggrddt";	
	public static final String ABILCOPIEDOC = "pardoc_abilcopiedoc";
	public static final String ABILCONTRATTO = "pardoc_abilcontratto";
	public static final String ABILFTELCODE = "pardoc_abilftelcode";
	public static final String ABILMANDANTE = "pardoc_abilmandante";
	public static final String CHECKPIVACF = "pardoc_checkpivacf";
	public static final String CHECKSCADEN = "pardoc_checkscaden";
	public static final String NUMGIOSCADEN = "pardoc_numgioscaden";
	public static final String CAMBIOSOGG = "pardoc_cambiosogg";
	public static final String TYPERICPROD = "pardoc_typericprod";
	public static final String MODERICPROD = "pardoc_modericprod";
	public static final String TYPEADDROW = "pardoc_typeaddrow";
	public static final String ABILTYPEROW = "pardoc_abiltyperow";
	public static final String ABILDEPOSITO = "pardoc_abildeposito";
	public static final String ABILDESCPRO = "pardoc_abildescpro";
	public static final String DIMCOLDESCPRO = "pardoc_dimcoldescpro";
	public static final String ABILTAGLIA = "pardoc_abiltaglia";
	public static final String ABILCOLORE = "pardoc_abilcolore";
	public static final String ABILUNITAMIS = "pardoc_abilunitamis";
	public static final String ABILQUANTITA = "pardoc_abilquantita";
	public static final String ABILPEZZI = "pardoc_abilpezzi";
	public static final String ABILPREZZONETTO = "pardoc_abilprezzonetto";
	public static final String ABILPREZZOLORDO = "pardoc_abilprezzolordo";
	public static final String ABILSCONTO_1 = "pardoc_abilsconto_1";
	public static final String ABILSCONTO_2 = "pardoc_abilsconto_2";
	public static final String ABILSCONTO_3 = "pardoc_abilsconto_3";
	public static final String ABILSCONTO_4 = "pardoc_abilsconto_4";
	public static final String ABILIVA = "pardoc_abiliva";
	public static final String ABILOMAGGIO = "pardoc_abilomaggio";
	public static final String ABILINDICONTAB = "pardoc_abilindicontab";
	public static final String ABILNUMLOTTO = "pardoc_abilnumlotto";
	public static final String ABILSTATUSORDER = "pardoc_abilstatusorder";
	public static final String ABILPERCPROVV = "pardoc_abilpercprovv";
	public static final String ABILPESONETTO = "pardoc_abilpesonetto";
	public static final String ABILPESOLORDO = "pardoc_abilpesolordo";
	public static final String ABILCOLLI = "pardoc_abilcolli";
	public static final String ABILVUOTICONS = "pardoc_abilvuoticons";
	public static final String ABILVUOTIRESI = "pardoc_abilvuotiresi";
	public static final String FLAGVUOTICONSQTA = "pardoc_flagvuoticonsqta";
	public static final String FLAGQTANETTRESI = "pardoc_flagqtanettresi";
	public static final String FLAGQTAZERO = "pardoc_flagqtazero";
	public static final String FLAGNEWLINE = "pardoc_flagnewline";
	public static final String ABILDTSCADENZA = "pardoc_abildtscadenza";
	public static final String ABILKIT = "pardoc_abilkit";
	public static final String ABILCOMPARAT = "pardoc_abilcomparat";
	public static final String ABILGIACEN = "pardoc_abilgiacen";
	public static final String CHECKGIACEN = "pardoc_checkgiacen";
	public static final String CHECKSCORTA = "pardoc_checkscorta";
	public static final String CHECKPREZZ = "pardoc_checkprezz";
	public static final String CHECKSCONT = "pardoc_checkscont";
	public static final String GESTPEZZI = "pardoc_gestpezzi";
	public static final String GESTQTA = "pardoc_gestqta";
	public static final String ARTLISTIN = "pardoc_artlistin";
	public static final String ARTMANDANTE = "pardoc_artmandante";
	public static final String COPYLASTDOC = "pardoc_copylastdoc";
	public static final String CHECKDTSCAD = "pardoc_checkdtscad";
	public static final String ABILPROMOZIONI = "pardoc_abilpromozioni";
	public static final String ABILACCOMP = "pardoc_abilaccomp";
	public static final String ABILTOTPESO = "pardoc_abiltotpeso";
	public static final String ABILTOTCOLLI = "pardoc_abiltotcolli";
	public static final String ABILTOTPEZZI = "pardoc_abiltotpezzi";
	public static final String ABILDTTRASP = "pardoc_abildttrasp";
	public static final String DTTRASP = "pardoc_dttrasp";
	public static final String ABILDTRITMERCE = "pardoc_abildtritmerce";
	public static final String DTRITMERCE = "pardoc_dtritmerce";
	public static final String ABILIMPPAG = "pardoc_abilimppag";
	public static final String ABILDESTIN_1 = "pardoc_abildestin_1";
	public static final String ABILDESTIN_2 = "pardoc_abildestin_2";
	public static final String ABILCONDUCEN = "pardoc_abilconducen";
	public static final String CONDUCEN = "pardoc_conducen";
	public static final String ABILTRASPCAUS = "pardoc_abiltraspcaus";
	public static final String TRASPCAUS = "pardoc_traspcaus";
	public static final String ABILASPETTOBENI = "pardoc_abilaspettobeni";
	public static final String ASPETTOBENI = "pardoc_aspettobeni";
	public static final String ABILCODSPEDOC = "pardoc_abilcodspedoc";
	public static final String ABILCODPORDOC = "pardoc_abilcodpordoc";
	public static final String ABILVETT_1 = "pardoc_abilvett_1";
	public static final String ABILVETT_2 = "pardoc_abilvett_2";
	public static final String CALCTOTPESO = "pardoc_calctotpeso";
	public static final String ABILPIEDE = "pardoc_abilpiede";
	public static final String ABILSPESEINCASSO = "pardoc_abilspeseincasso";
	public static final String ABILSPESETRASP= "pardoc_abilspesetrasp";
	public static final String ABILSPESEASSIC= "pardoc_abilspeseassic";
	public static final String ABILSPESECONTRAS= "pardoc_abilspesecontras";
	public static final String ABILSPESEVARIE= "pardoc_abilspesevarie";
	public static final String ABILSPESEESCL= "pardoc_abilspeseescl";
	public static final String ABILSCONTOPIEDE= "pardoc_abilscontopiede";
	public static final String ABILRITACCONTO= "pardoc_abilritacconto";
	public static final String ABILBOLLOVIRT= "pardoc_abilbollovirt";
	public static final String ABILARROTOND= "pardoc_abilarrotond";
	public static final String ABILNOTE_1= "pardoc_abilnote_1";
	public static final String ABILNOTE_2= "pardoc_abilnote_2";
	public static final String ABILTITPOSS= "pardoc_abiltitposs";
	public static final String ABILCENTRICOSTO= "pardoc_abilcentricosto";
	public static final String ABILEFFETT= "pardoc_abileffett";
	public static final String ABILDTDECPAG= "pardoc_abildtdecpag";
	public static final String ABILBANCAPP= "pardoc_abilbancapp";
	public static final String ABILABICAB= "pardoc_abilabicab";
	public static final String NOTIFCLF_DOCNEW= "pardoc_notifclf_docnew";
	public static final String NOTIFCLF_DOCMOD= "pardoc_notifclf_docmod";
	public static final String NOTIFCLF_DOCDEL= "pardoc_notifclf_docdel";
	public static final String NOTIFCLF_MAIL= "pardoc_notifclf_mail";
	public static final String NOTIFCLF_SMS= "pardoc_notifclf_sms";
	public static final String NOTIFCLF_WA= "pardoc_notifclf_wa";
	public static final String NOTIFAGE_DOCNEW= "pardoc_notifage_docnew";
	public static final String NOTIFAGE_DOCMOD= "pardoc_notifage_docmod";
	public static final String NOTIFAGE_DOCDEL= "pardoc_notifage_docdel";
	public static final String NOTIFAGE_MAIL= "pardoc_notifage_mail";
	public static final String NOTIFAGE_SMS= "pardoc_notifage_sms";
	public static final String NOTIFAGE_WA= "pardoc_notifage_wa";
	public static final String NOTIFAGE_TYPE= "pardoc_notifage_type";
	public static final String NOTIFGEN_DOCNEW= "pardoc_notifgen_docnew";
	public static final String NOTIFGEN_DOCMOD= "pardoc_notifgen_docmod";
	public static final String NOTIFGEN_DOCDEL= "pardoc_notifgen_docdel";
	public static final String NOTIFGEN_MAIL= "pardoc_notifgen_mail";
	public static final String NOTIFGEN_SMS= "pardoc_notifgen_sms";
	public static final String NOTIFGEN_WA= "pardoc_notifgen_wa";
	public static final String NOTIFGEN_CHAT= "pardoc_notifgen_chat";
	public static final String NOTIF_USERMITT= "pardoc_notif_usermitt";
	
	/**
	 * Four-level enablement codes. As plain numbers, the columns below that default to the literal
	 * 2 start at the value of ABIL_INVISIBLE, and ABILRAGSOC and ABILUNITAMIS, which default to 1,
	 * start at the value of ABIL_DISABLE.
	 */
	public static final int ABIL_ALL = 0;
	public static final int ABIL_DISABLE = 1;
	public static final int ABIL_INVISIBLE = 2;
	public static final int ABIL_OBBLIG = 3;
	
	/**
	 * The groups of int constants that follow are plain small integers meant for TINYINT columns.
	 * Within CREATE_TABLE, only DTCONSPREDEF, CAMBIOSOGG and CALCTOTPESO take their defaults from
	 * these constants; every other default there is a literal.
	 */
	public static final int SAVEACTION_POPUP = 0;
	public static final int SAVEACTION_NULL = 1;
	public static final int SAVEACTION_PREVIEW = 2;
	public static final int SAVEACTION_PRINT = 3;
	public static final int SAVEACTION_EXPORT = 4;
	
	public static final int PASSWORD_NULL = 0;
	public static final int PASSWORD_USERCUR = 1;
	public static final int PASSWORD_USERALL = 2;
	
	public static final int TYPERICPROD_CODE = 0;
	public static final int TYPERICPROD_EQUIVAL = 1;
	public static final int TYPERICPROD_BARCODE = 2;
	
	public static final int MODERICPROD_CONT = 0;
	public static final int MODERICPROD_INIZ = 1;
	
	public static final int FLAGLISTINI_NULL = 0;
	public static final int FLAGLISTINI_ALLPROD = 1;
	public static final int FLAGLISTINI_RIGASEL = 2;
	public static final int FLAGLISTINI_SAVEDOC = 3;
	
	public static final int FLAGPREZLIS_LORDO = 0;
	public static final int FLAGPREZLIS_NETTO = 1;
	public static final int FLAGPREZLIS_NULL = 2;

	public static final int FLAGARCDOCS_NULL = 0;
	public static final int FLAGARCDOCS_AUT = 1;
	public static final int FLAGARCDOCS_MAN = 2;
	public static final int FLAGARCDOCS_MANS = 3;

	public static final int FLAGARCMODE_MEX = 0;
	public static final int FLAGARCMODE_NUL = 1;
	public static final int FLAGARCMODE_NEW = 2;
	public static final int FLAGARCMODE_REP = 3;
	
	public static final int FLAGCOMCLF_NULL = 0;
	public static final int FLAGCOMCLF_AUT = 1;
	public static final int FLAGCOMCLF_MAN = 2;
	
	public static final int FLAGQTAZERO_NULL = 0;
	public static final int FLAGQTAZERO_ALL = 1;
	public static final int FLAGQTAZERO_NOPRINT = 2;
	
	public static final int TYPEPREZIVA_NETTIVA = 0;
	public static final int TYPEPREZIVA_LORDIVA = 1;
	public static final int TYPEPREZIVA_NETTLORD = 2;
	public static final int TYPEPREZIVA_LORDNETT = 3;
	
	public static final int ESP_NULL = 0;
	public static final int ESP_ADD = 1;
	public static final int ESP_DEL = 2;

	public static final int CHECKGIACEN_NULL = 0;
	public static final int CHECKGIACEN_NOLOCK = 1;
	public static final int CHECKGIACEN_LOCK = 2;
	public static final int CHECKGIACEN_EQUIVNOLOCK = 3;
	public static final int CHECKGIACEN_EQUIVLOCK = 4;

	public static final int CHECKSCORTA_NULL = 0;
	public static final int CHECKSCORTA_ABIL = 1;
	
	public static final int CHECKPREZZ_NULL = 0;
	public static final int CHECKPREZZ_NOLOCK = 1;
	public static final int CHECKPREZZ_LOCK = 2;
	
	public static final int COPYLASTDOC_NULL = 0;
	public static final int COPYLASTDOC_ALLROWS = 1;
	public static final int COPYLASTDOC_ARTROWS = 2;

	public static final int CHECKPIVACF_NULL = 0;
	public static final int CHECKPIVACF_NOLOCK = 1;
	public static final int CHECKPIVACF_LOCK = 2;
	
	public static final int CHECKSCADEN_NULL = 0;
	public static final int CHECKSCADEN_NOLOCK = 1;
	public static final int CHECKSCADEN_LOCK = 2;
	public static final int CHECKSCADEN_NOLOCKNOTE = 3;
	public static final int CHECKSCADEN_LOCKNOTE = 4;

	public static final int CAMBIOSOGG_NULL = 0;
	public static final int CAMBIOSOGG_CONF = 1;
	public static final int CAMBIOSOGG_LOCK = 2;

	public static final int FLAGFIRMADOC_NULL = 0;
	public static final int FLAGFIRMADOC_ABILFAC = 1;
	public static final int FLAGFIRMADOC_ABILOBB = 2;

	public static final int CHECKSCONT_NULL = 0;
	public static final int CHECKSCONTZ_NOLOCK = 1;
	public static final int CHECKSCONT_LOCK = 2;

	public static final int GESTPEZZI_PEZANAGART = 0;
	public static final int GESTPEZZI_MOLTARTQTA = 1;
	public static final int GESTPEZZI_QTAPESONETT = 2;
	public static final int GESTPEZZI_QTAPESOLORD = 3;
	public static final int GESTPEZZI_QTAZERO = 4;
	public static final int GESTPEZZI_QTAUNO = 5;

	public static final int GESTQTA_PEZZI = 0;
	public static final int GESTQTA_COLLI = 1;
	public static final int GESTQTA_PESONETT = 2;
	public static final int GESTQTA_PESOLORD = 3;
	public static final int GESTQTA_PNXPEZZI = 4;
	public static final int GESTQTA_PLXPEZZI = 5;
	public static final int GESTQTA_VOLUME = 6;
	public static final int GESTQTA_ZERO = 7;
	public static final int GESTQTA_UNO = 8;
	public static final int GESTQTA_SCORTA = 9;

	public static final int CHECKDTSCAD_NULL = 0;
	public static final int CHECKDTSCAD_DTDOC = 1;
	public static final int CHECKDTSCAD_DTSPED = 2;
	public static final int CHECKDTSCAD_DTCONS = 3;
	
	/**
	 * getCommenPardoc reads these codes from its commtype argument. COMMTYPE_SOG and COMMTYPE_DOC
	 * change the lookup into the comment table, and COMMTYPE_GEN, like any other value, keeps the
	 * generic lookup with type 0 and an empty code type.
	 */
	public static final int COMMTYPE_GEN = 0;
	public static final int COMMTYPE_SOG = 1;
	public static final int COMMTYPE_DOC = 2;
	
	public static final int COMMPOS_ANN1 = 0;
	public static final int COMMPOS_ANN2 = 1;
	public static final int COMMPOS_INIZ = 2;
	public static final int COMMPOS_FINE = 3;
	
	public static final int CHECKDTDOC_NULL = 0;
	public static final int CHECKDTDOC_NOLOCK = 1;
	public static final int CHECKDTDOC_LOCK = 2;

	public static final int DTTRASP_NULL = 0;
	public static final int DTTRASP_DTDOC = 1;
	public static final int DTTRASP_DTCUR = 2;
	
	public static final int DTRITMERCE_NULL = 0;
	public static final int DTRITMERCE_DTDOC = 1;
	public static final int DTRITMERCE_DTCUR = 2;
	
	public static final int CALCTOTPESO_NULL = 0;
	public static final int CALCTOTPESO_SUMPES = 1;
	public static final int CALCTOTPESO_SUMPESQTA = 2;
	public static final int CALCTOTPESO_SUMXPEZZI = 3;
	public static final int CALCTOTPESO_SUMXCOLLI = 4;
	public static final int CALCTOTPESO_SUMXQUANT = 5;
	
	/**
	 * DTCONSPREDEF_NULL is the value CREATE_TABLE writes as the default of the DTCONSPREDEF
	 * column, so new rows start with it.
	 */
	public static final int DTCONSPREDEF_NULL = 0;
	public static final int DTCONSPREDEF_DTDOC = 1;
	public static final int DTCONSPREDEF_DTCUR = 2;
	
	public static final int NOTIFAGE_TYPE_AGE = 0;
	public static final int NOTIFAGE_TYPE_CAPO = 1;
	public static final int NOTIFAGE_TYPE_ALL = 2;
	
	/**
	 * IF NOT EXISTS makes running this again on an existing table a no-op, so columns added to
	 * this text later are not added to a table that already exists. The three key columns are NOT
	 * NULL with empty-string defaults. findrecordutigrp depends on that when it calls isEmpty and
	 * equalsIgnoreCase on them without a null check. Key columns and comment codes use
	 * Database.DB_COLLATE_CI, the same collation the whole table is declared with at the end.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + 
		" (" + 
		CODE + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
		UTENTE + " VARCHAR(40) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
		UTIGROUP + " VARCHAR(40) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
		DESCRIPT + " VARCHAR(128) DEFAULT '', " +
		DOCCORRELCODE + " VARCHAR(10) DEFAULT '', " +
		INTESTDOCCODE + " INT DEFAULT 0, " +
		COPIEDOC + " TINYINT DEFAULT 0, " +
		TYPEPREZIVA + " TINYINT DEFAULT 0, " +
		ESPORD + " TINYINT DEFAULT 0, " +
		ESPDDT + " TINYINT DEFAULT 0, " +
		FILEASCII + " VARCHAR(128) DEFAULT '', " +
		ABILXMLFTELIMP + " TINYINT DEFAULT 0, " +
		COORDILIST + " VARCHAR(2048) DEFAULT '', " +
		PRINTPREDEF + " VARCHAR(128) DEFAULT '', " +
		CHECKDTDOC + " TINYINT DEFAULT 0, " +
		BILCODE + " VARCHAR(10) DEFAULT '', " +
		PASSWORD + " TINYINT DEFAULT 0, " +
		SAVEACTION + " TINYINT DEFAULT 0, " +
		FLAGFIRMADOC + " TINYINT DEFAULT 0, " +
		DUPDATIPULI + " VARCHAR(2048) DEFAULT '', " +
		FLAGCONTAB + " BOOL DEFAULT 0, " +
		FLAGEFFETTI + " BOOL DEFAULT 0, " +
		FLAGPROVVIG + " BOOL DEFAULT 0, " +
		FLAGLISTINI + " TINYINT DEFAULT 0, " +
		FLAGPREZLIS + " TINYINT DEFAULT 0, " +
		FLAGARCDOCS + " TINYINT DEFAULT 0, " +
		FLAGARCMODE + " TINYINT DEFAULT 0, " +
		FLAGPARTITE + " BOOL DEFAULT 0, " +
		FLAGDISTBASE + " BOOL DEFAULT 0, " +
		FLAGMACELL + " BOOL DEFAULT 0, " +
		FLAGCOMCLF + " TINYINT DEFAULT 0, " +
		ABILTESTATA + " TINYINT DEFAULT 0, " +
		ABILGROUPDOC + " TINYINT DEFAULT 0, " +
		ALFANUMCODEDOC + " TINYINT DEFAULT 0, " +
		ABILDTCONS + " TINYINT DEFAULT 0, " + 
		DTCONSPREDEF + " TINYINT DEFAULT " + DTCONSPREDEF_NULL + ", " + 
		ABILRIFDOC + " TINYINT DEFAULT 0, " + 
		ABILREGCON + " TINYINT DEFAULT 0, " + 
		ABILPROTIVA + " TINYINT DEFAULT 0, " + 
		ABILDTCOMPETENZA + " TINYINT DEFAULT 0, " + 
		ABILDTVALID + " TINYINT DEFAULT 2, " + 
		NUMGIOVALID + " INT DEFAULT 0, " +
		REGCONDTSYS + " BOOL DEFAULT 0, " +
		ANNOTAZIONI_1 + " VARCHAR(2000) DEFAULT '', " +
		ANNOTAZIONI_2 + " VARCHAR(2000) DEFAULT '', " +
		COMMCODE_1 + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " DEFAULT '', " +
		COMMTYPE_1 + " TINYINT DEFAULT 0, " +
		COMMPOS_1 + " TINYINT DEFAULT 0, " +
		COMMCODE_2 + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " DEFAULT '', " +
		COMMTYPE_2 + " TINYINT DEFAULT 0, " +
		COMMPOS_2 + " TINYINT DEFAULT 0, " +
		COMMPRODAUTO + " VARCHAR(10) COLLATE " + Database.DB_COLLATE_CI + " DEFAULT '', " +
		ABILCLIFOR + " TINYINT DEFAULT 0, " + 
		ABILINFOCLF + " TINYINT DEFAULT 0, " + 
		ABILESPCLF + " TINYINT DEFAULT 0, " + 
		ABILAGGCLF + " TINYINT DEFAULT 0, " + 
		ABILRAGSOC + " TINYINT DEFAULT 1, " + 
		ABILVALUTA + " TINYINT DEFAULT 0, " + 
		ABILPAGAM + " TINYINT DEFAULT 0, " + 
		ABILLISTIN + " TINYINT DEFAULT 0, " + 
		ABILAGENTE + " TINYINT DEFAULT 0, " + 
		ABILTABPROVV + " TINYINT DEFAULT 0, " + 
		ABILTABSCONT + " TINYINT DEFAULT 0, " + 
		ABILSCONTFIX + " TINYINT DEFAULT 0, " + 
		ABILCODESIVA + " TINYINT DEFAULT 0, " + 
		ABILRAGGRDDT + " TINYINT DEFAULT 0, " +
		ABILCOPIEDOC + " TINYINT DEFAULT 0, " +
		ABILCONTRATTO + " TINYINT DEFAULT 2, " + 
		ABILFTELCODE + " TINYINT DEFAULT 0, " + 
		ABILMANDANTE + " TINYINT DEFAULT 2, " + 
		CHECKPIVACF + " TINYINT DEFAULT 0, " + 
		CHECKSCADEN + " TINYINT DEFAULT 0, " + 
		NUMGIOSCADEN + " INT DEFAULT 0, " + 
		CAMBIOSOGG + " TINYINT DEFAULT " + CAMBIOSOGG_NULL + ", " + 
		TYPERICPROD + " TINYINT DEFAULT 0, " + 
		MODERICPROD + " TINYINT DEFAULT 0, " + 
		TYPEADDROW + " TINYINT DEFAULT 0, " + 
		ABILTYPEROW + " TINYINT DEFAULT 0, " + 
		ABILDEPOSITO + " TINYINT DEFAULT 0, " + 
		ABILDESCPRO + " TINYINT DEFAULT 0, " + 
		DIMCOLDESCPRO + " INT DEFAULT 0, " + 
		ABILTAGLIA + " TINYINT DEFAULT 2, " + 
		ABILCOLORE + " TINYINT DEFAULT 2, " + 
		ABILUNITAMIS + " TINYINT DEFAULT 1, " + 
		ABILQUANTITA + " TINYINT DEFAULT 0, " +
		ABILPEZZI + " TINYINT DEFAULT 0, " +
		ABILPREZZONETTO + " TINYINT DEFAULT 0, " +
		ABILPREZZOLORDO + " TINYINT DEFAULT 0, " +
		ABILSCONTO_1 + " TINYINT DEFAULT 0, " +
		ABILSCONTO_2 + " TINYINT DEFAULT 0, " +
		ABILSCONTO_3 + " TINYINT DEFAULT 0, " +
		ABILSCONTO_4 + " TINYINT DEFAULT 0, " +
		ABILIVA + " TINYINT DEFAULT 0, " +
		ABILOMAGGIO + " TINYINT DEFAULT 0, " +
		ABILINDICONTAB + " TINYINT DEFAULT 0, " + 
		ABILNUMLOTTO + " TINYINT DEFAULT 0, " +
		ABILSTATUSORDER + " TINYINT DEFAULT 2, "+ 
		ABILPERCPROVV + " TINYINT DEFAULT 0, " + 
		ABILPESONETTO + " TINYINT DEFAULT 0, " +
		ABILPESOLORDO + " TINYINT DEFAULT 0, " +
		ABILCOLLI + " TINYINT DEFAULT 0, " +
		ABILVUOTICONS + " TINYINT DEFAULT 0, " +
		ABILVUOTIRESI + " TINYINT DEFAULT 0, " +
		FLAGVUOTICONSQTA + " BOOL DEFAULT 0, " +
		FLAGQTANETTRESI + " BOOL DEFAULT 0, " +
		FLAGQTAZERO + " TINYINT DEFAULT 0, " +
		FLAGNEWLINE + " TINYINT DEFAULT 0, " +
		ABILDTSCADENZA + " TINYINT DEFAULT 0, " +
		ABILKIT + " TINYINT DEFAULT 0, " + 
		ABILCOMPARAT + " TINYINT DEFAULT 0, " + 
		ABILGIACEN + " TINYINT DEFAULT 0, " + 
		CHECKGIACEN + " TINYINT DEFAULT 0, " + 
		CHECKSCORTA + " TINYINT DEFAULT 0, " + 
		CHECKPREZZ + " TINYINT DEFAULT 0, " + 
		CHECKSCONT + " TINYINT DEFAULT 0, " + 
		GESTPEZZI + " TINYINT DEFAULT 0, " + 
		GESTQTA + " TINYINT DEFAULT 0, " + 
		ARTLISTIN + " TINYINT DEFAULT 0, " + 
		ARTMANDANTE + " TINYINT DEFAULT 0, " + 
		COPYLASTDOC + " TINYINT DEFAULT 0, " +
		CHECKDTSCAD + " TINYINT DEFAULT 0, " +
		ABILPROMOZIONI + " TINYINT DEFAULT 0, " +
		ABILACCOMP + " TINYINT DEFAULT 0, " +
		ABILTOTPESO + " TINYINT DEFAULT 0, " +
		ABILTOTCOLLI + " TINYINT DEFAULT 0, " +
		ABILTOTPEZZI + " TINYINT DEFAULT 0, " +
		ABILDTTRASP + " TINYINT DEFAULT 0, " +
		DTTRASP + " TINYINT DEFAULT 1, " +
		ABILDTRITMERCE + " TINYINT DEFAULT 0, " +
		DTRITMERCE + " TINYINT DEFAULT 1, " +
		ABILIMPPAG + " TINYINT DEFAULT 0, " +
		ABILDESTIN_1 + " TINYINT DEFAULT 0, " +
		ABILDESTIN_2 + " TINYINT DEFAULT 0, " +
		ABILCONDUCEN + " TINYINT DEFAULT 0, " +
		CONDUCEN + " VARCHAR(10) DEFAULT '', " +
		ABILTRASPCAUS + " TINYINT DEFAULT 0, " +
		TRASPCAUS + " VARCHAR(10) DEFAULT '', " +
		ABILASPETTOBENI + " TINYINT DEFAULT 0, " +
		ASPETTOBENI + " VARCHAR(10) DEFAULT '', " +
		ABILCODSPEDOC + " TINYINT DEFAULT 0, " +
		ABILCODPORDOC + " TINYINT DEFAULT 0, " +
		ABILVETT_1 + " TINYINT DEFAULT 0, " +
		ABILVETT_2 + " TINYINT DEFAULT 0, " +
		CALCTOTPESO + " TINYINT DEFAULT " + Pardoc.CALCTOTPESO_SUMXQUANT + ", " + 
		ABILPIEDE + " TINYINT DEFAULT 0, " +
		ABILSPESEINCASSO + " TINYINT DEFAULT 0, " +
		ABILSPESETRASP + " TINYINT DEFAULT 0, " +
		ABILSPESEASSIC + " TINYINT DEFAULT 0, " +
		ABILSPESECONTRAS + " TINYINT DEFAULT 0, " +
		ABILSPESEVARIE + " TINYINT DEFAULT 0, " +
		ABILSPESEESCL + " TINYINT DEFAULT 0, " +
		ABILSCONTOPIEDE + " TINYINT DEFAULT 0, " +
		ABILRITACCONTO + " TINYINT DEFAULT 2, " +
		ABILBOLLOVIRT + " TINYINT DEFAULT 2, " +
		ABILARROTOND + " TINYINT DEFAULT 2, " +
		ABILNOTE_1 + " TINYINT DEFAULT 2, " +
		ABILNOTE_2 + " TINYINT DEFAULT 2, " +
		ABILTITPOSS + " TINYINT DEFAULT 2, " +
		ABILCENTRICOSTO + " TINYINT DEFAULT 0, " +
		ABILEFFETT + " TINYINT DEFAULT 0, " +
		ABILDTDECPAG + " TINYINT DEFAULT 0, " +
		ABILBANCAPP + " TINYINT DEFAULT 0, " +
		ABILABICAB + " TINYINT DEFAULT 0, " +
		NOTIFCLF_DOCNEW + " BOOL DEFAULT 0, " +
		NOTIFCLF_DOCMOD + " BOOL DEFAULT 0, " +
		NOTIFCLF_DOCDEL + " BOOL DEFAULT 0, " +
		NOTIFCLF_MAIL + " BOOL DEFAULT 0, " +
		NOTIFCLF_SMS + " BOOL DEFAULT 0, " +
		NOTIFCLF_WA + " BOOL DEFAULT 0, " +
		NOTIFAGE_DOCNEW + " BOOL DEFAULT 0, " +
		NOTIFAGE_DOCMOD + " BOOL DEFAULT 0, " +
		NOTIFAGE_DOCDEL + " BOOL DEFAULT 0, " +
		NOTIFAGE_MAIL + " BOOL DEFAULT 0, " +
		NOTIFAGE_SMS + " BOOL DEFAULT 0, " +
		NOTIFAGE_WA + " BOOL DEFAULT 0, " +
		NOTIFAGE_TYPE + " TINYINT DEFAULT 0, " +
		NOTIFGEN_DOCNEW + " BOOL DEFAULT 0, " +
		NOTIFGEN_DOCMOD + " BOOL DEFAULT 0, " +
		NOTIFGEN_DOCDEL + " BOOL DEFAULT 0, " +
		NOTIFGEN_MAIL + " VARCHAR(2000) DEFAULT '', " +
		NOTIFGEN_SMS + " VARCHAR(2000) DEFAULT '', " +
		NOTIFGEN_WA + " VARCHAR(2000) DEFAULT '', " +
		NOTIFGEN_CHAT + " VARCHAR(2000) DEFAULT '', " +
		NOTIF_USERMITT + " VARCHAR(40) DEFAULT '', " +
		"PRIMARY KEY ("+CODE+","+UTENTE+","+UTIGROUP+")" +
		") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET="+Database.DB_CHARSET+" COLLATE="+Database.DB_COLLATE_CI+";";
		
	/**
	 * One ALTER TABLE adds four secondary indexes, each named after its column. CODE is also the
	 * leading column of the primary key.
	 */
	public static final String CREATE_INDEX = "ALTER TABLE "+TABLE+" "+
			"ADD INDEX "+CODE+" ("+CODE+"), " +
			"ADD INDEX "+UTENTE+" ("+UTENTE+"), " +
			"ADD INDEX "+UTIGROUP+" ("+UTIGROUP+"), " +
			"ADD INDEX "+DESCRIPT+" ("+DESCRIPT+")";
	
	/**
	 * Returns a scrollable, read-only ResultSet already positioned on its first row, or null when
	 * the connection is null or closed, no row matches, or an SQLException occurs, which is
	 * swallowed. A null code drops the WHERE clause and selects every row. The caller owns the
	 * returned set and must close it; closing it also closes the statement, because
	 * closeOnCompletion is set.
	 */
	public static ResultSet findrecord(Connection conn, String code)
	{
		try
		{
			if ((conn == null) || (conn.isClosed()))
				return null;
			// Conditions are added with an "@AND" marker. The first marker then becomes WHERE and
			// any others become AND, so " @AND pardoc_code = ?" turns into " WHERE pardoc_code =
			// ?". With a null code the string stays empty and the query has no filter.
			String where = "";
			if (code != null) 
				where += " @AND "+CODE+" = ?";

			where = where.replaceFirst("@AND","WHERE");
			where = where.replaceAll("@AND","AND");
			String query = "SELECT * FROM "+TABLE+where;
			PreparedStatement ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// Parameter index counter, moved forward only for conditions that were actually added,
			// so placeholders and bindings stay aligned.
			int x = 1;
			if (code != null) ps.setString(x++,code);
			ResultSet rs = ps.executeQuery();
			// first() both tests for a row and moves the cursor onto it, so the caller can read
			// columns at once without calling next().
			if (rs.first())
			{
				ps.closeOnCompletion();
				return rs;
			}
			// When there are no rows, the set and the statement are closed here, because no caller
			// will receive them.
			rs.close();
			ps.close();
		}
		catch (SQLException err)
		{
		}
		return null;
	}

	/**
	 * Picks one row for the given document code and copies it into a new MyHashMap, so nothing is
	 * left open for the caller. It returns null for a null connection, an empty code, no matching
	 * rows, or an SQLException raised before any row was copied. The passes run in a fixed order:
	 * user with empty group, then empty user with the user's group, then user with group, then the
	 * first row. A row that matches both user and group therefore wins only when neither partial
	 * match exists. Example: for rows ("", ""), ("u1", "g1") and user u1 in group g1, the first
	 * two passes fail and the third returns ("u1", "g1").
	 */
	public static MyHashMap findrecordutigrp(Connection conn, String code)
	{
		if (conn == null) return null;
		if (Globs.checkNullEmpty(code)) return null;
		MyHashMap pardoc = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// Uses the same "@AND" marker rewrite as findrecord, which yields " WHERE pardoc_code
			// = ?".
			String where = Globs.DEF_STRING;
			where += " @AND "+Pardoc.CODE+" = ?";
			where = where.replaceFirst("@AND","WHERE");
			where = where.replaceAll("@AND","AND");
			// The set must be scrollable because each pass below rewinds it with first().
			ps = conn.prepareStatement("SELECT * FROM "+Pardoc.TABLE+where, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ps.setString(1, code);
			rs = ps.executeQuery();
			if (rs.first())
			{
				// This pass runs only when a current user is set. The pardoc == null test is
				// always true at this point.
				if ((pardoc == null) && (Globs.UTENTE != null))
				{
					// cerca il record col nome utente e nome gruppo vuoto
					while (!rs.isAfterLast())
					{
						// The user name is compared without regard to case, taken from the
						// utenti_name field of Globs.UTENTE. The group must be exactly empty.
						if ((rs.getString(Pardoc.UTENTE).equalsIgnoreCase(Globs.UTENTE.getString("utenti_name")))
								&& (rs.getString(Pardoc.UTIGROUP).isEmpty()))
						{
							pardoc = new MyHashMap();
							// break leaves the cursor on the matched row, and putRowRS copies that
							// current row into the map.
							pardoc.putRowRS(rs, true);
							break;
						}
						rs.next();
					}
				}
				if ((pardoc == null) && (Globs.UTIGRP != null))
				{
					// The earlier pass may have left the cursor after the last row, so the set is
					// rewound before scanning again.
					rs.first();
					// cerca il record col nome utente vuoto e nome gruppo col gruppo dell'utente
					while (!rs.isAfterLast())
					{
						if ((rs.getString(Pardoc.UTENTE).isEmpty())
								&& (rs.getString(Pardoc.UTIGROUP).equalsIgnoreCase(Globs.UTIGRP.getString("utigroup_name"))))
						{
							pardoc = new MyHashMap();
							pardoc.putRowRS(rs, true);
							break;
						}
						rs.next();
					}
				}
				// Needs both a current user and a current group, and matches only rows where both
				// columns agree without regard to case.
				if ((pardoc == null) && (Globs.UTENTE != null) && (Globs.UTIGRP != null))
				{
					rs.first();
					// cerca il record col nome utente uguale all'utente e nome gruppo col gruppo dell'utente
					while (!rs.isAfterLast())
					{
						if ((rs.getString(Pardoc.UTENTE).equalsIgnoreCase(Globs.UTENTE.getString("utenti_name")))
								&& (rs.getString(Pardoc.UTIGROUP).equalsIgnoreCase(Globs.UTIGRP.getString("utigroup_name"))))
						{
							pardoc = new MyHashMap();
							pardoc.putRowRS(rs, true);
							break;
						}
						rs.next();
					}
				}
				// No row fitted the user or the group, or neither is set, so the first row is
				// used. The query has no ORDER BY, so which row comes first is left to the
				// database.
				if (pardoc == null)
				{
					// in mancanza di riferimenti, restituisce la prima riga
					rs.first();
					pardoc = new MyHashMap();
					pardoc.putRowRS(rs, true);
				}
			}
		}
		catch (SQLException e1)
		{
			// The error is passed to Globs.gest_errore with no parent component. The method still
			// returns, giving back any map already built, or null.
			Globs.gest_errore(null, e1, true, false);
		}
		finally
		{
			// Both the set and the statement are closed on every path, including after a match or
			// an error.
			try
			{
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return pardoc;
	}
	
	/**
	 * Moves the entry coordi_code-coordi_applic to the front of the map's COORDILIST, adding it if
	 * it is absent, and then saves the whole map to the row named by its three key columns.
	 * Nothing happens if any argument is null or the entry is already first. The map is changed in
	 * place, so the caller sees the new order.
	 */
	public static void setFirstLayout(Connection conn, MyHashMap pardoc, String coordi_code, String coordi_applic)
	{
		if ((pardoc == null) || (coordi_code == null) || (coordi_applic == null))
			return;
		String curlist = pardoc.getString(Pardoc.COORDILIST);
		// Entries other than the last carry a trailing "~", so searching for "code-applic~"
		// matches one whole entry and not a prefix of a longer code.
		String ricstr = coordi_code+"-"+coordi_applic+"~";
		if (curlist.startsWith(ricstr))
			// layout già al primo posto
			return;
		// Putting "~" in front of the list lets the first entry be matched the same way as the
		// middle ones. Example: list "A-1~B-2~C-3" and entry B-2. "~A-1~B-2~C-3" contains "~B-2~",
		// which is replaced by "~", giving "~A-1~C-3". substring(1) gives "A-1~C-3", and the final
		// list is "B-2~A-1~C-3".
		if (("~"+curlist).contains("~"+ricstr))
		{
			// layout in lista, ma non al primo posto
			curlist = ("~"+curlist).replace("~"+ricstr, "~").substring(1);
			curlist = ricstr+curlist;
		}
		else
		{
			// layout in ultima posizione o non in lista
			ricstr = "~"+coordi_code+"-"+coordi_applic;
			if (curlist.endsWith(ricstr))
				curlist = curlist.substring(0, curlist.length()-ricstr.length());
			curlist = coordi_code+"-"+coordi_applic+"~"+curlist;
		}
		// The map is updated before the write, so it holds the new order even though the result of
		// update() is ignored below.
		pardoc.put(Pardoc.COORDILIST, curlist);
		DatabaseActions tab = new DatabaseActions(null, conn, TABLE, null);
		tab.values = Globs.copy_hashmap(pardoc);
		// The WHERE clause uses all three primary key columns taken from the map, so the update
		// targets only the row the map was loaded from.
		tab.where.put(Pardoc.CODE, pardoc.getString(Pardoc.CODE));
		tab.where.put(Pardoc.UTENTE, pardoc.getString(Pardoc.UTENTE));
		tab.where.put(Pardoc.UTIGROUP, pardoc.getString(Pardoc.UTIGROUP));
		tab.update();
	}
	
	/**
	 * Returns the text of the comment record named by commcode, cut to at most charlimit
	 * characters when charlimit is positive. It returns null when commcode is null or empty, when
	 * no record is found, or when reading the text fails. The lookup type depends on commtype and
	 * soggtype, as the branches below show.
	 */
	public static String getCommenPardoc(Connection conn, Component context, String commcode, int commtype, int soggtype, String commcodetype, int charlimit)
	{
		String commen_testo = null;
		if (Globs.checkNullEmpty(commcode))
			return null;
		// The defaults, type 0 and DEF_STRING as the code type, are used when commtype is
		// COMMTYPE_GEN or any unknown value.
		int commen_type = 0;
		String commen_codetype = Globs.DEF_STRING;
		if (commtype == Pardoc.COMMTYPE_SOG)
		{
			// Clifor.TYPE_CLI maps to comment type 1 and Clifor.TYPE_FOR to 2. Any other soggtype
			// keeps type 0 but still passes commcodetype on.
			if (soggtype == Clifor.TYPE_CLI)
				commen_type = 1;
			else if (soggtype == Clifor.TYPE_FOR)
				commen_type = 2;
			commen_codetype = commcodetype;
		}
		else if (commtype == Pardoc.COMMTYPE_DOC)
		{
			// Document comments use comment type 4 together with the caller's code type.
			commen_type = 4;
			commen_codetype = commcodetype;
		}
		ResultSet commen = Commen.findrecord(conn, commcode, commen_type, commen_codetype);
		if (commen != null)
		{
			try
			{
				commen_testo = commen.getString("commen_testo");
				// The set is closed here after one read. It is left open if getString throws, and
				// the error goes to gest_errore with the caller's component.
				commen.close();
			}
			catch (SQLException e)
			{
				Globs.gest_errore(context, e, true, false);
			}
		}
		// Example: a 120-character text with charlimit 80 returns its first 80 characters. A
		// charlimit of zero or less keeps the full text.
		if ((charlimit > 0) && (!Globs.checkNullEmpty(commen_testo)) && (commen_testo.length() > charlimit))
			commen_testo = commen_testo.substring(0, charlimit);
		return commen_testo;
	}
	
	/**
	 * Shows the selection popup for the pardoc table and returns what Popup_Lista.showDialog
	 * returns for the user's choice.
	 */
	public static HashMap<String,String> lista(Connection conn, String progname, String titolo, ListParams lp)
	{
		// A null ListParams is replaced by a fresh one for this table, and a non-null titolo
		// overrides its title. A caller-supplied lp is changed in place when titolo is given.
		if (lp == null) lp = new ListParams(Pardoc.TABLE);
		if (titolo != null) lp.TITOLO = titolo;
		HashMap<String,String> valoresel = Popup_Lista.showDialog(conn, progname, Pardoc.TABLE, lp);
		return valoresel;
	}
}
