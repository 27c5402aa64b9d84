package program.db.aziendali;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.db.Database;
import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Schema and lookup for the company table. Every column name carries the "azienda_" prefix, so
 * names stay distinct from other tables' columns in queries that combine them.
 */
public class Azienda
{
  /**
   * Not final, so an assignment elsewhere changes the target database for every later reader of
   * this field.
   */
  public static int DB_TYPE = Database.DBAZI;
  public static final String TABLE = "azienda";           //table name    
  public static final String CODE = "azienda_code";                          //.VARCHAR  codice  
  public static final String RAGSOC = "azienda_ragsoc";                      //.VARCHAR  ragione sociale
  public static final String FISPERS = "azienda_fispers";                    //.BOOL     persona fisica
  public static final String FISCOGNOME = "azienda_fiscognome";              //.VARCHAR  cognome persona fisica
  public static final String FISNOME = "azienda_fisnome";                    //.VARCHAR  nome persona fisica
  public static final String FISSESSO = "azienda_fissesso";                  //.TINYINT  sesso persona fisica
  public static final String FISSTATOCIV = "azienda_fisstatociv";            //.TINYINT  stato civile persona fisica
  public static final String FISNASCDT = "azienda_fisnascdt";                //.DATE     data di nascita persona fisica
  public static final String FISNASCCAP = "azienda_fisnasccap";              //.VARCHAR  codice postale luogo di nascita persona fisica
  public static final String FISNASCCOM = "azienda_fisnasccom";              //.VARCHAR  comune luogo di nascita persona fisica
  public static final String FISNASCPRV = "azienda_fisnascprv";              //.VARCHAR  provincia luogo di nascita persona fisica
  public static final String FISNASCNAZ = "azienda_fisnascnaz";              //.VARCHAR  nazione luogo di nascita persona fisica
  public static final String FISCF = "azienda_fiscf";                        //.VARCHAR  codice fiscale persona fisica
  public static final String FISCARICA = "azienda_fiscarica";                //.TINYINT  carica persona fisica   
  public static final String FISTITOLO = "azienda_fistitolo";                //.VARCHAR  titolo persona fisica
  public static final String LEGIND = "azienda_legind";                      //.VARCHAR  indirizzo sede legale
  public static final String LEGNUM = "azienda_legnum";                      //.VARCHAR  numero civico sede legale
  public static final String LEGCAP = "azienda_legcap";                      //.VARCHAR  CAP sede legale
  public static final String LEGCOM = "azienda_legcom";                      //.VARCHAR  comune sede legale
  public static final String LEGPRV = "azienda_legprv";                      //.VARCHAR  provincia sede legale
  public static final String LEGNAZ = "azienda_legnaz";                      //.VARCHAR  nazione sede legale
  public static final String DOMIND = "azienda_domind";                      //.VARCHAR  indirizzo sede domicilio
  public static final String DOMNUM = "azienda_domnum";                      //.VARCHAR  numero civico sede domicilio
  public static final String DOMCAP = "azienda_domcap";                      //.VARCHAR  CAP sede domicilio
  public static final String DOMCOM = "azienda_domcom";                      //.VARCHAR  comune sede domicilio
  public static final String DOMPRV = "azienda_domprv";                      //.VARCHAR  provincia sede domicilio
  public static final String DOMNAZ = "azienda_domnaz";                      //.VARCHAR  nazione sede domicilio  
  public static final String NATGIUR = "azienda_natgiur";                    //.TINYINT  natura giuridica
  public static final String TELEFONO_1 = "azienda_telefono_1";              //.VARCHAR  telefono 1
  public static final String TELEFONO_2 = "azienda_telefono_2";              //.VARCHAR  telefono 2
  public static final String TELEFONO_3 = "azienda_telefono_3";              //.VARCHAR  telefono 3
  public static final String TELEFONO_4 = "azienda_telefono_4";              //.VARCHAR  telefono 4
  public static final String FAX_1 = "azienda_fax_1";                        //.VARCHAR  fax 1
  public static final String FAX_2 = "azienda_fax_2";                        //.VARCHAR  fax 2
  public static final String EMAIL_AZI = "azienda_email_azi";                //.VARCHAR  mail azienda
  public static final String EMAIL_AMM = "azienda_email_amm";                //.VARCHAR  mail amministrazione
  public static final String EMAIL_LOG = "azienda_email_log";                //.VARCHAR  mail responsabile logistica
  public static final String EMAIL_COM = "azienda_email_com";                //.VARCHAR  mail responsabile commerciale
  public static final String WEB = "azienda_web";                            //.VARCHAR  sito web
  public static final String LOGONAME = "azienda_logoname";                  //.VARCHAR  file name logo dell'azienda
  public static final String LOGOFILE = "azienda_logofile";                  //.BLOB     file logo dell'azienda
  public static final String CODEORI = "azienda_codeori";                    //.VARCHAR  codice azienda originale (assegnato precedentemente)
  public static final String CCCIAISCR = "azienda_ccciaiscr";                //.VARCHAR  
  public static final String CCCIAPRV = "azienda_ccciaprv";                  //.VARCHAR  
  public static final String CCCIADTISCR = "azienda_ccciadtiscr";            //.DATE
  public static final String REAISCR = "azienda_reaiscr";                    //.VARCHAR
  public static final String REAPRV = "azienda_reaprv";                      //.VARCHAR
  public static final String READTISCR = "azienda_readtiscr";                //.DATE
  public static final String ALBONOME = "azienda_albonome";                  //.VARCHAR  nome
  public static final String ALBOPRV = "azienda_alboprv";                    //.VARCHAR  provincia
  public static final String ALBOISCR = "azienda_alboiscr";                  //.VARCHAR  iscrizione
  public static final String ALBODTISCR = "azienda_albodtiscr";              //.DATE     
  /**
   * CREATE_TABLE sizes this as VARCHAR(16) and RAGPIVA as VARCHAR(11). Widening either here does
   * not alter a table that already exists.
   */
  public static final String RAGCF = "azienda_ragcf";                        //.VARCHAR  codice fiscale della ragione sociale
  public static final String RAGPIVA = "azienda_ragpiva";                    //.VARCHAR  partita iva della ragione sociale
  public static final String ANNOGEST = "azienda_annogest";                  //.VARCHAR  anno di gestione
  public static final String ATECO = "azienda_ateco";                        //.VARCHAR  cod.ateco attivita
  public static final String CAPSOC = "azienda_capsoc";                      //.DOUBLE   capitale sociale
  public static final String SOCIOUNICO = "azienda_sociounico";              //.BOOL     socio unico
  public static final String STATOLIQ = "azienda_statoliq";                  //.TINYINT  stato di liquidazione
  public static final String REGFISC = "azienda_regfisc";                    //.VARCHAR  regimi fiscali
  public static final String LIQIVA = "azienda_liqiva";                      //.TINYINT
  public static final String LIQIVAPOST = "azienda_liqivapost";              //.BOOL     if true : liquida iva in data fattura
  public static final String LIQPRORATA = "azienda_liqprorata";              //.BOOL     liquida pro-rata
  public static final String PERCPRORATA = "azienda_percprorata";            //.DOUBLE   
  public static final String LIQFORFETT = "azienda_liqforfett";              //.BOOL     liquida regime forfettario
  public static final String PERCFORFET = "azienda_percforfet";              //.DOUBLE
  public static final String LIQAGRICOLI = "azienda_liqagricoli";            //.BOOL     liquida compensazioni agricole
  public static final String CONTABSEP = "azienda_contabsep";                //.BOOL     contabilizza fatture a nome e a carico di terzi in partita divisa
  public static final String SUBFORNITURE = "azienda_subforniture";          //.BOOL     the company sistematically use subforniture
  public static final String ART73NUMDOC = "azienda_art73numdoc";            //.BOOL     art 73 : alla terza operazione emette documento
  public static final String RIFERAMM = "azienda_riferamm";                  //.VARCHAR  riferimento amministrativo
  public static final String CODLISVEN = "azienda_codlisven";                //.VARCHAR  listino vendita
  public static final String CODLISACQ = "azienda_codlisacq";                //.VARCHAR  listino acquisto
  public static final String CODLISINT = "azienda_codlisint";                //.VARCHAR  listino interno
  public static final String VALCONTO = "azienda_valconto";                  //.VARCHAR  valuta del conto
  public static final String VALCONTRO = "azienda_valcontro";                //.VARCHAR  valuta del controvalore
  public static final String PROTNOTA = "azienda_protnota";                  //.VARCHAR  gruppo protocolli nota spese
  public static final String DTULTBIL = "azienda_dtultbil";                  //.DATE
  public static final String GRUPPOCESP = "azienda_gruppocesp";              //.VARCHAR  eventuale gruppo di default per ammortamento cespiti
  public static final String COMINTERMED = "azienda_comintermed";            //.VARCHAR  codice intermedio fatture elettroniche
  public static final String COMPREDISP = "azienda_compredisp";              //.TINYINT  compila in automatico la fattura in predisposizione
  public static final String FTELCODE = "azienda_ftelcode";                  //.VARCHAR  codice destinatario fatture elettroniche
  public static final String FTELPEC = "azienda_ftelpec";                    //.VARCHAR  p.e.c. destinataria fatture elettroniche
  public static final String INTRA_SEZDOG = "azienda_intra_sezdog";          //.VARCHAR  sezione doganale
  public static final String INTRA_UTABIL = "azienda_intra_utabil";          //.VARCHAR  ufficio Agenzia delle Entrate
  public static final String INTRA_PROTINVIO = "azienda_intra_protinvio";    //.VARCHAR  protocollo di spedizione intrastat
  
  //codici base + default
  public static final String DEF_CODE = "0";  
  
  //valori previsti
  public static final int FISSTATOCIV_CELI = 0;       // celibe
  /**
   * FISSTATOCIV_CELI is 0, the same as the column's DEFAULT 0, so a row that never set FISSTATOCIV
   * reads as celibe. Renumbering these codes changes the meaning of rows already stored.
   */
  public static final int FISSTATOCIV_CONI = 1;       // coniugato/a
  public static final int FISSTATOCIV_VEDO = 2;       // vedovo/a
  public static final int FISSTATOCIV_SEPA = 3;       // separato/a
  public static final int FISSTATOCIV_DIVO = 4;       // divorziato/a
  public static final int FISSTATOCIV_DECE = 5;       // defunto/a
  public static final int FISSTATOCIV_TUTE = 6;       // in stato di tutela
  public static final int FISSTATOCIV_FIGL = 7;       // figlio/a
  
  /**
   * Codes run from 0 to 15 and are held in a TINYINT. A signed TINYINT stops at 127, which limits
   * any new code.
   */
  public static final int RAPPCARICA_NULL = 0;
  public static final int RAPPCARICA_LEG = 1;         // legale rappresentante
  public static final int RAPPCARICA_AMM = 2;         // amministratore
  public static final int RAPPCARICA_FALL = 3;        // fallito
  public static final int RAPPCARICA_CLIQ = 4;        // commissario liquidatore
  public static final int RAPPCARICA_GIUD = 5;        // giudice
  public static final int RAPPCARICA_FISC = 6;        // fiscale
  public static final int RAPPCARICA_ERED = 7;        // erede
  public static final int RAPPCARICA_LIQU = 8;        // liquidatore
  public static final int RAPPCARICA_BENE = 9;        // beneficiario
  public static final int RAPPCARICA_COND = 10;       // condomino/condominio
  public static final int RAPPCARICA_PUBB = 11;       // gestore risorse pubbliche
  public static final int RAPPCARICA_CAMD = 12;       // camera di commercio
  public static final int RAPPCARICA_SENA = 13;       // senza alcun rapporto
  public static final int RAPPCARICA_PRES = 14;       // presidente
  public static final int RAPPCARICA_REGI = 15;       // Regista
  
  /**
   * STATOLIQ defaults to 0, so a new row starts as STATOLIQ_NULL, a company still in activity.
   */
  public static final int STATOLIQ_NULL = 0;         // azienda in attivita
  public static final int STATOLIQ_SCIO = 1;         // azienda sospende per scioglimento
  public static final int STATOLIQ_LIQU = 2;         // azienda sciolta per messa in liquidazione
  public static final int STATOLIQ_ESTI = 3;         // azienda sciolta per cessata attivita
  
  /**
   * LIQIVA defaults to 0, so settlement is monthly until a row sets LIQIVA_TRIM.
   */
  public static final int LIQIVA_MENS = 0;           // liquidazione mensile
  public static final int LIQIVA_TRIM = 1;           // liquidazione trimestrale
  
  /**
   * COMPREDISP defaults to 0, which is COMPREDISP_CONT.
   */
  public static final int COMPREDISP_CONT = 0;          // CONTABILIZZAZIONE
  public static final int COMPREDISP_INTE = 1;          // INTERFACCIAMENTO
  
  /**
   * IF NOT EXISTS makes a rerun do nothing once the table exists, so columns added here later
   * never reach existing databases. CODE is the only NOT NULL column and is the primary key under
   * the case-insensitive collation, so codes that differ only in case collide. Every column clause
   * ends with ", " because PRIMARY KEY comes last.
   */
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +                                      
    CODE + " VARCHAR(20) COLLATE " + Database.DB_COLLATE_CI + " NOT NULL DEFAULT '', " +
    RAGSOC + " VARCHAR(256) DEFAULT ''," +
    FISPERS + " BOOL DEFAULT 0, " +
    FISCOGNOME + " VARCHAR(40) DEFAULT '', " +
    FISNOME + " VARCHAR(40) DEFAULT '', " +
    FISSESSO + " TINYINT DEFAULT 0, " +
    FISSTATOCIV + " TINYINT DEFAULT 0, " +
    FISNASCDT + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
    FISNASCCAP + " VARCHAR(10) DEFAULT '', " +
    FISNASCCOM + " VARCHAR(60) DEFAULT '', " +
    FISNASCPRV + " VARCHAR(40) DEFAULT '', " +
    FISNASCNAZ + " VARCHAR(10) DEFAULT '', " +
    FISCF + " VARCHAR(16) DEFAULT '', " +
    FISCARICA + " TINYINT DEFAULT 0, " +
    FISTITOLO + " VARCHAR(40) DEFAULT '', " +
    LEGIND + " VARCHAR(60) DEFAULT '', " +
    LEGNUM + " VARCHAR(10) DEFAULT '', "+
    LEGCAP + " VARCHAR(10) DEFAULT '', " +
    LEGCOM + " VARCHAR(60) DEFAULT '', " +
    LEGPRV + " VARCHAR(40) DEFAULT '', " +
    LEGNAZ + " VARCHAR(10) DEFAULT '', " +
    DOMIND + " VARCHAR(60) DEFAULT '', " +
    DOMNUM + " VARCHAR(10) DEFAULT '', "+
    DOMCAP + " VARCHAR(10) DEFAULT '', " +
    DOMCOM + " VARCHAR(60) DEFAULT '', " +
    DOMPRV + " VARCHAR(40) DEFAULT '', " +
    DOMNAZ + " VARCHAR(10) DEFAULT '', " +
    NATGIUR + " TINYINT DEFAULT 0, " +
    TELEFONO_1 + " VARCHAR(20) DEFAULT '', " +
    TELEFONO_2 + " VARCHAR(20) DEFAULT '', " +
    TELEFONO_3 + " VARCHAR(20) DEFAULT '', " +
    TELEFONO_4 + " VARCHAR(20) DEFAULT '', " +
    FAX_1 + " VARCHAR(20) DEFAULT '', " +
    FAX_2 + " VARCHAR(20) DEFAULT '', " +
    EMAIL_AZI + " VARCHAR(60) DEFAULT '', " +
    EMAIL_AMM + " VARCHAR(60) DEFAULT '', " +
    EMAIL_LOG + " VARCHAR(60) DEFAULT '', " +
    EMAIL_COM + " VARCHAR(60) DEFAULT '', " +
    WEB + " VARCHAR(80) DEFAULT '', " +
    LOGONAME + " VARCHAR(80) DEFAULT '', " +
    LOGOFILE + " MEDIUMBLOB, " +
    CODEORI + " VARCHAR(20) DEFAULT '', " +
    CCCIAISCR + " VARCHAR(30) DEFAULT '', " +
    CCCIAPRV + " VARCHAR(2) DEFAULT '', " +
    CCCIADTISCR + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
    REAISCR + " VARCHAR(30) DEFAULT '', " +
    REAPRV + " VARCHAR(2) DEFAULT '', " +
    READTISCR + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
    ALBONOME + " VARCHAR(40) DEFAULT '', " +
    ALBOPRV + " VARCHAR(40) DEFAULT '', " +
    ALBOISCR + " VARCHAR(30) DEFAULT '', " +
    ALBODTISCR + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
    RAGPIVA + " VARCHAR(11) DEFAULT '', " +
    RAGCF + " VARCHAR(16) DEFAULT '', " +
    ANNOGEST + " VARCHAR(4) DEFAULT '', " +
    ATECO + " VARCHAR(10) DEFAULT '', " +
    CAPSOC + " DOUBLE DEFAULT 0, " +
    SOCIOUNICO + " BOOL DEFAULT 0, " +
    STATOLIQ + " TINYINT DEFAULT 0, " +
    REGFISC + " VARCHAR(10) DEFAULT '', " +
    LIQIVA + " TINYINT DEFAULT 0, " +
    LIQIVAPOST + " BOOL DEFAULT 0, " +
    LIQPRORATA + " BOOL DEFAULT 0, " +
    PERCPRORATA + " DOUBLE DEFAULT 0, " +
    LIQFORFETT + " BOOL DEFAULT 0, " +
    PERCFORFET + " DOUBLE DEFAULT 0, " +
    LIQAGRICOLI + " BOOL DEFAULT 0, " +
    CONTABSEP + " BOOL DEFAULT 0, " +
    SUBFORNITURE + " BOOL DEFAULT 0, " +
    ART73NUMDOC + " BOOL DEFAULT 0, " +
    RIFERAMM + " VARCHAR(20) DEFAULT '', " +
    CODLISVEN + " VARCHAR(10) DEFAULT '', " +
    CODLISACQ + " VARCHAR(10) DEFAULT '', " +
    CODLISINT + " VARCHAR(10) DEFAULT '', " +
    VALCONTO + " VARCHAR(10) DEFAULT '', " +
    VALCONTRO + " VARCHAR(10) DEFAULT '', " +
    PROTNOTA + " VARCHAR(10) DEFAULT '', " +
    DTULTBIL + " DATE DEFAULT '" + Globs.DEF_DATE + "', " +
    GRUPPOCESP + " VARCHAR(10) DEFAULT '', " +
    COMINTERMED + " VARCHAR(20) DEFAULT '', " + 
    COMPREDISP + " TINYINT DEFAULT 0, " +        
    FTELCODE + " VARCHAR(20) DEFAULT '', " +
    FTELPEC + " VARCHAR(60) DEFAULT '', " +
    INTRA_SEZDOG + " VARCHAR(20) DEFAULT '', " +
    INTRA_UTABIL + " VARCHAR(20) DEFAULT '', " +
    INTRA_PROTINVIO + " VARCHAR(10) DEFAULT '', " +
    "PRIMARY KEY (" + CODE + ")" +
  ") ENGINE = " + Database.DB_ENGINE_INNODB + " DEFAULT CHARSET=" + Database.DB_CHARSET + " COLLATE=" + Database.DB_COLLATE_CI + ";";
  
  /**
   * Builds an index named "azienda_keys". Unlike CREATE_TABLE this cannot be rerun: a second run
   * fails because the index name already exists.
   */
  public static final String CREATE_INDEX = "ALTER TABLE " + TABLE + " ADD INDEX " + TABLE + "_keys (" + CODE + ")";
    
  /**
   * Reads the single company row whose CODE equals DEF_CODE ("0"). Returns null for a null or
   * closed connection and for any SQLException, so callers cannot tell a failed query from a
   * missing connection.
   */
  public static MyHashMap findrecord(Connection conn)
  {
    MyHashMap azienda = null;
    PreparedStatement ps = null;
    try
    {
      if (conn == null || conn.isClosed())
        return null;      
      // Every condition is appended with an "@AND" marker. The first marker becomes WHERE and the
      // rest become AND, so conditions can be added in any order. Here the result is " WHERE
      // azienda_code = ?".
      String where = "";
      where += " @AND " + CODE + " = ?";
      where = where.replaceFirst("@AND", "WHERE");
      where = where.replaceAll("@AND", "AND");
      String query = "SELECT * FROM " + TABLE + where;
      ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      // JDBC parameter indexes start at 1. x must advance in the same order as the "?"
      // placeholders in the where string.
      int x = 1;
      ps.setString(x++, DEF_CODE);
      // The map is built before ps is closed, because closing a statement also closes its
      // ResultSet.
      azienda = DatabaseActions.getMyHashMapFromRS(ps.executeQuery());
      if (ps != null) ps.close();
    }
    catch (SQLException err)
    {
      // The query error err is printed before null is returned. The finally block still runs after
      // this return and closes ps again; closing an already closed statement has no effect in
      // JDBC.
      err.printStackTrace();
      try
      {
        if (ps != null) ps.close();
        return null; 
      }
      catch (SQLException e)
      {
        // This prints only a failure to close, never the original query error.
        e.printStackTrace();
        return null; 
      }
    }
    finally
    {
      try
      {
        if (ps != null) ps.close();
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
    }
    return azienda;
  }
}
