/*
 * Sends SMS messages through one of four provider back ends, chosen by the company setting
 * aziconf_smsforn (0 to 3). It also reads the remaining credit and the delivery status per
 * recipient, and records each send in the arcsms table. The constructor copies host, credentials,
 * sender alias and quality from Globs.AZICONF and adjusts the host's trailing slash for the
 * selected provider. getCredito, invio and getStatus each run checkParams and doLogin first; invio
 * then checks credit, text length and recipient count, builds a request for the provider and
 * passes the parsed outcome to saveArcsms. Provider 0 keeps its login tokens in the static
 * USER_KEY and SESSION_KEY, so every instance reuses one session until checkSession rejects it.
 */
package program.utility.sms;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import program.db.DatabaseActions;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.utility.openapi.OpenApi;

/**
 * The Class SmsAPI.
 */
public class SmsAPI {
  /** The context. */
  private Component context = null;
  /** The conn. */
  private Connection conn = null;
  /** The utente. */
  private MyHashMap utente = null;
  /** The tab_arcsms. */
  private DatabaseActions tab_arcsms = null;
  /** The forn. */
  private Integer forn = null;
  /** The alias. */
  private String alias = null;
  /** The host. */
  private String host = null;
  /** The user. */
  private String user = null;
  /** The pass. */
  private String pass = null;
  /** The quality. */
  private Integer quality = null;
  
  /** The quality items. */
  public static String[] QUALITY_ITEMS = {
    "Standard", "Media", "Alta", "Estero"
  };
  /** The user key. */
  public static String USER_KEY = Globs.DEF_STRING;
  /** The session key. */
  public static String SESSION_KEY = Globs.DEF_STRING;
  
  /**
   * Instantiates a new sms API.
   *
   * @param context the context
   * @param conn the conn
   * @param utente the utente
   */
  public SmsAPI(Component context,Connection conn,MyHashMap utente) {
    this.context = context;
    this.conn = conn;
    this.utente = utente;
    // A null utente falls back to Globs.UTENTE. saveArcsms later reads utenti_name from whichever
    // map ends up here.
    if(this.utente == null)
      this.utente = Globs.UTENTE;
    // Without Globs.AZICONF every setting stays null. checkParams then stops getCredito, invio and
    // getStatus on the empty host, before forn is ever read.
    if(Globs.AZICONF != null) {
      this.forn = Globs.AZICONF.getInt("aziconf_smsforn");
      this.alias = Globs.AZICONF.getString("aziconf_smsalias");
      this.host = Globs.AZICONF.getString("aziconf_smshost");
      this.user = Globs.AZICONF.getString("aziconf_smsuser");
      this.pass = Globs.AZICONF.getString("aziconf_smspass");
      this.quality = Globs.AZICONF.getInt("aziconf_smsquality");
    }
    // Provider 3 builds its URL as host plus "/v2/sms/", so a trailing slash is removed. The other
    // providers append paths such as "API/v1.0/REST/login" that have no leading slash, so one is
    // added. For example, a host ending in "/api/" becomes "/api" for provider 3, while "/api"
    // becomes "/api/" for the others.
    if(forn != null) {
      if(forn.equals(3)) {
        if(!Globs.checkNullEmpty(host) && host.endsWith("/"))
          host = host.substring(0, host.length()-1);
      }      
      else {
        if(!Globs.checkNullEmpty(host) && !host.endsWith("/"))
          host = host.concat("/");
      }
    }
  }
  
  /**
   * Check params.
   *
   * @return true, if check params
   */
  private boolean checkParams() {
    // Only checks that host, user and pass are non-empty, in that order, and shows an error box
    // for the first one that is missing. Alias and quality are not checked here.
    if(Globs.checkNullEmpty(this.host)) {
      Globs.mexbox(this.context, "Attenzione", "Host di accesso al servizio SMS non valido nella tabella parametri generali azienda!", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if(Globs.checkNullEmpty(this.user)) {
      Globs.mexbox(this.context, "Attenzione", "Utente di accesso al servizio SMS non valido nella tabella parametri generali azienda!", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if(Globs.checkNullEmpty(this.pass)) {
      Globs.mexbox(this.context, "Attenzione", "Password di accesso al servizio SMS non valida nella tabella parametri generali azienda!", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }
  
  /**
   * doLogin
   * 
   * Esegue il login al servizio SMS (solo per il fornitore 0, gli altri non richiedono login).
   * 
   * @return boolean
   */
  public boolean doLogin() {
    // ret starts as true, so providers 1, 2 and 3, which need no login, return true, and so does
    // any other forn value.
    boolean ret = true;
    // 1. Invia Headers (Authorization: Basic (b64(user:pass)) -> METHOD: GET
    // 2. Riceve i token di autenticazione.
    if(forn.equals(0)) {
      // If checkSession still accepts the static keys, the current session is reused and no login
      // request is sent.
      if(checkSession()) return ret;
      HttpURLConnection conn = null;
      try {
        // The constructor has already made host end with "/", so the path is appended directly.
        // Credentials travel as HTTP Basic: the Base64 of "user:pass" encoded as UTF-8.
        conn = (HttpURLConnection)new URL(this.host+"API/v1.0/REST/login").openConnection();
        conn.setRequestProperty("Authorization", "Basic "+Base64.getEncoder().encodeToString((this.user+":"+this.pass).getBytes("UTF-8")));
        conn.setRequestMethod("GET");
        // Only connecting is limited to 2000 ms; no read timeout is set, so a slow reply is
        // awaited.
        conn.setConnectTimeout(2000);
        // Any status other than 200 is read from the error stream, shown in a message box and
        // treated as a failed login.
        if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
          String error = Globs.DEF_STRING;
          BufferedReader errorbuffer = new BufferedReader(new InputStreamReader((conn.getErrorStream()),"UTF-8"));
          String output;
          while((output = errorbuffer.readLine()) != null)
            error += output;
          Globs.mexbox(this.context, "Errore", "HTTP error code: "+conn.getResponseCode()+"\n\nMessage: "+error+"\n\n",JOptionPane.WARNING_MESSAGE);
          return false;
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String response = Globs.DEF_STRING;
        String output = null;
        while((output = br.readLine()) != null) {
          response += output;
        }
        // The login body is read as semicolon-separated tokens, user key first and session key
        // second. For example, "uk;sk" sets USER_KEY to "uk" and SESSION_KEY to "sk". With fewer
        // than two parts the login fails and the old keys are left as they were.
        String[] parts = response.split(";");
        if(parts != null && parts.length >= 2) {
          SmsAPI.USER_KEY = parts[0];
          SmsAPI.SESSION_KEY = parts[1];
          return ret;
        }
        else
          return false;
      }
      catch(Exception e) {
        // Network or I/O errors are only printed. ret becomes false and is returned after the
        // finally block closes the connection.
        e.printStackTrace();
        ret = false;
      }
      finally {
        if(conn != null) 
          conn.disconnect();
      }
    }
    else if(forn.equals(1)) {
      ret = true;
    }
    else if(forn.equals(2)) {
      ret = true;
    }
    else if(forn.equals(3)) {
      ret = true;
    }
    return ret;
  }
  
  /**
   * checkSession
   * 
   * Controlla se la chiave di sessione è valida... la quale nel caso deve essere rinnovata.
   * 
   * @return boolean
   */
  private boolean checkSession() {
    // Empty keys mean no login has succeeded yet, so the server is not asked and doLogin goes
    // straight to a new login.
    if(Globs.checkNullEmpty(SmsAPI.USER_KEY) || Globs.checkNullEmpty(SmsAPI.SESSION_KEY)) return false;
    HttpURLConnection conn = null;
    try {
      // The session counts as valid only when the body is exactly "true", ignoring case; any other
      // text sends doLogin into a fresh login.
      conn = (HttpURLConnection)new URL(this.host+"API/v1.0/REST/checksession").openConnection();
      conn.setRequestProperty("user_key", SmsAPI.USER_KEY);
      conn.setRequestProperty("Session_key", SmsAPI.SESSION_KEY);
      conn.setRequestMethod("GET");
      conn.setConnectTimeout(2000);
      // A non-200 answer is shown in a message box here as well. An expired session can therefore
      // show a warning just before doLogin logs in again.
      if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        String error = Globs.DEF_STRING;
        String output = null;
        BufferedReader errorbuffer = new BufferedReader(new InputStreamReader((conn.getErrorStream()),"UTF-8"));
        while((output = errorbuffer.readLine()) != null) 
          error += output;
        Globs.mexbox(this.context, "Errore", "HTTP error code: "+conn.getResponseCode()+"\n\nMessage: "+error+"\n\n",JOptionPane.WARNING_MESSAGE);
        return false;
      }
      BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      String response = Globs.DEF_STRING;
      String output = null;
      while((output = br.readLine()) != null) {
        response += output;
      }
      if(response.equalsIgnoreCase("true"))
        return true;
      else
        return false;
    }
    catch(Exception e) {
      // Any exception counts as an invalid session, which makes doLogin perform a new login.
      e.printStackTrace();
      return false;
    }
    finally {
      if(conn != null) 
        conn.disconnect();
    }
  }
  
  /**
   * getCredito
   * 
   * Legge il credito residuo (money) e il numero di SMS disponibili (quantity).
   * 
   * @return MyHashMap
   */
  public MyHashMap getCredito() {
    // Returns null after a message when settings are missing or login fails. Otherwise the map
    // holds money as a double and quantity as an int.
    if(!checkParams()) return null;
    boolean login = doLogin();
    if(!login) {
      Globs.mexbox(this.context, "Attenzione", "Errore nella procedura di Login al servizio SMS!", JOptionPane.WARNING_MESSAGE);
      return null;
    }
    MyHashMap credito = null;
    if(forn.equals(0)) {
      HttpURLConnection conn = null;
      try {
        // The query flags ask for the money balance along with an sms array, which is scanned
        // below by message type.
        conn = (HttpURLConnection)new URL(this.host+"API/v1.0/REST/status?getMoney=TRUE&typeAliases=TRUE").openConnection();
        conn.setRequestProperty("user_key", SmsAPI.USER_KEY);
        conn.setRequestProperty("Session_key", SmsAPI.SESSION_KEY);
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(2000);
        if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
          String error = Globs.DEF_STRING;
          String output = null;
          BufferedReader errorbuffer = new BufferedReader(new InputStreamReader((conn.getErrorStream()),"UTF-8"));
          while((output = errorbuffer.readLine()) != null) 
            error += output;
          Globs.mexbox(this.context, "Errore", "HTTP error code: "+conn.getResponseCode()+"\n\nMessage: "+error+"\n\n",JOptionPane.WARNING_MESSAGE);
          return null;
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String response = Globs.DEF_STRING;
        String output = null;
        while((output = br.readLine()) != null) {
          response += output;
        }
        JSONObject obj = null;
        try {
          obj = new JSONObject(response);
          credito = new MyHashMap();
          credito.put("money", Globs.chartodouble(obj.getString("money")));
          JSONArray vett = obj.getJSONArray("sms");
          for(int x=0;x<vett.length();x++) {
            if(vett.getJSONObject(x).getString("type").equals("N")) {
              // quantity comes from the first sms entry whose type is "N". If no entry matches,
              // the map holds only money.
              credito.put("quantity", Globs.chartoint(vett.getJSONObject(x).getString("quantity")));
              break;
            }
          }
        }
        catch(JSONException e) {
          // A body that cannot be parsed is reported, and null is returned instead of a partly
          // filled map.
          Globs.gest_errore(this.context, e, true, false);                  
          return null;
        }
      }
      catch(Exception e) {
        // Other exceptions are reported, and credito is returned as it stands at that point: null
        // if the failure happened before parsing began.
        Globs.gest_errore(this.context, e, true, false);
      }
      finally {
        if(conn != null) 
          conn.disconnect();
      }
    }
    else if(forn.equals(1)) {
      HttpURLConnection conn = null;
      try {
        // Provider 1 has no separate login, so each call carries the Basic credentials. The user
        // resource supplies the balance in credit and the count of available messages in italysms.
        conn = (HttpURLConnection)new URL(this.host+"rest/api/user").openConnection();
        conn.setRequestProperty("Authorization", "Basic "+Base64.getEncoder().encodeToString((this.user+":"+this.pass).getBytes("UTF-8")));
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(2000);
        if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
          String error = Globs.DEF_STRING;
          BufferedReader errorbuffer = new BufferedReader(new InputStreamReader((conn.getErrorStream()),"UTF-8"));
          String output;
          while((output = errorbuffer.readLine()) != null)
            error += output;
          Globs.mexbox(this.context, "Errore", "HTTP error code: "+conn.getResponseCode()+"\n\nMessage: "+error+"\n\n",JOptionPane.WARNING_MESSAGE);
          return null;
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String response = Globs.DEF_STRING;
        String output = null;
        while((output = br.readLine()) != null) {
          response += output;
        }
        JSONObject obj = null;
        try {
          obj = new JSONObject(response);
          credito = new MyHashMap();
          credito.put("money", Globs.chartodouble(obj.getString("credit")));
          credito.put("quantity", Globs.chartoint(obj.getString("italysms")));
        }
        catch(JSONException e) {
          Globs.gest_errore(this.context, e, true, false);                  
          return null;
        }
      }
      catch(Exception e) {
        Globs.gest_errore(this.context, e, true, false);
      }
      finally {
        if(conn != null) 
          conn.disconnect();
      }
    }
    else if(forn.equals(2)) {
      // Providers 2 and 3 report no balance. Both fields are set to -1, and invio's credit check
      // then compares that quantity with Globs.DEF_INT.
      credito = new MyHashMap();
      credito.put("money", (double)-1);
      credito.put("quantity", -1);
    }
    else if(forn.equals(3)) {
      credito = new MyHashMap();
      credito.put("money", (double)-1);
      credito.put("quantity", -1);
    }
    return credito;
  }
  
  /**
   * invio
   * 
   * Invia un SMS ai destinatari indicati e ne registra l'esito nell'archivio SMS.
   * 
   * @param rcpt destinatari separati da virgola
   * @param data testo del messaggio
   * @param quality qualità di invio (se null viene usata quella dei parametri azienda)
   * @return String esito dell'invio
   */
  public String invio(String rcpt,String data,String quality) {
    // checkParams and doLogin run here. getCredito then runs checkParams and doLogin again.
    if(!checkParams()) return null;
    boolean login = doLogin();
    if(!login) {
      Globs.mexbox(this.context, "Attenzione", "Errore nella procedura di Login al servizio SMS!", JOptionPane.WARNING_MESSAGE);
      return null;
    }
    MyHashMap credito = getCredito();
    // A null map stops the send before any text or recipient checks run.
    if(credito == null) {
      Globs.mexbox(this.context, "Attenzione", "Errore controllo credito residuo!", JOptionPane.WARNING_MESSAGE);
      return null;
    }
    // A quantity equal to Globs.DEF_INT is treated as no credit left, and nothing is sent.
    if(credito.getInt("quantity").equals(Globs.DEF_INT)) {
      Globs.mexbox(this.context, "Attenzione", "Credito insufficiente!", JOptionPane.WARNING_MESSAGE);
      return null;
    }
    
    // Se viene passato un parametro voluto escludo quello dei parametri di azienda.
    if(quality == null) {
      // Standard.
      if(this.quality.equals(0)) {
        // The company setting 0 to 3 follows the order of QUALITY_ITEMS and maps to the codes LL,
        // L, N and EE. Any other setting leaves quality null, and a code passed in by the caller
        // is used unchanged.
        quality = "LL";
      }
      // Media.
      else if(this.quality.equals(1)) {
        quality = "L";
      }
      // Alta.
      else if(this.quality.equals(2)) {
        quality = "N";
      }
      // Estero.
      else if(this.quality.equals(3)) {
        quality = "EE";
      }
    }
    MyHashMap values = null;
    if(forn.equals(0)) {
      // Every branch caps the text at 918 characters and the list at 140 recipients. Both are
      // counted on the raw input, before escaping.
      if(data.length() > 918) {
        Globs.mexbox(this.context, "Errore", "Il testo del messaggio non può superare i 918 caratteri!", JOptionPane.ERROR_MESSAGE);
        return null;
      }
      // Controllo numero di destinatari non superiore a 140.
      if(rcpt.contains(",")) {
        // split with limit -1 keeps trailing empty fields, so "a,b," counts as three recipients.
        String[] dest = rcpt.split(",",-1);
        if(dest.length > 140) {
          Globs.mexbox(this.context, "Errore", "Non sono ammessi più di 140 destinatari per singola spedizione!", JOptionPane.ERROR_MESSAGE);
          return null;
        }
        // Unquoted numbers are wrapped in double quotes to form JSON array items; for example,
        // 3331,3332 becomes "3331","3332". A list that already contains a quote is used exactly as
        // given.
        if(!rcpt.contains("\"")) {
          String[] tmp = rcpt.split(",",-2);
          for(int x=0;x<tmp.length;x++) {
            if(x == 0)
              rcpt = Globs.DEF_STRING;
            if(x < tmp.length-1)
              rcpt = rcpt.concat("\""+tmp[x]+"\"" + ",");
            else
              rcpt = rcpt.concat("\""+tmp[x]+"\"");
          }
        }
      }
      else {
        // A single unquoted recipient is quoted on its own so it can go straight into the JSON
        // array.
        if(!rcpt.contains("\""))
          rcpt = "\""+rcpt+"\"";
      }
      // The backslash is escaped first, then quotes and control characters, so the text can sit
      // inside a hand-built JSON string. Escaping the backslash later would double the backslashes
      // added for the other characters.
      data = data.replace("\\","\\\\").replace("\"","\\\"").replace("\b","\\b").replace("\f","\\f").replace("\n","\\n").replace("\r","\\r").replace("\t","\\t");
      HttpURLConnection conn = null;
      try {
        conn = (HttpURLConnection)new URL(this.host+"API/v1.0/REST/sms").openConnection();
        conn.setRequestProperty("user_key", SmsAPI.USER_KEY);
        conn.setRequestProperty("Session_key", SmsAPI.SESSION_KEY);
        conn.setRequestMethod("POST");        
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-type", "application/json");
        conn.setDoOutput(true);
        // The JSON body is joined by hand, and message_type is fixed to "N". In this branch the
        // chosen quality therefore reaches only the archive row, as qty.
        String payload = "{"+
                         "    \"message_type\": \"N\", "+
                         "    \"message\": \""+data+"\", "+
                         "    \"recipient\": ["+rcpt+"],"+
                         "    \"sender\": \""+alias+"\""+
                         "}";
        OutputStream os = conn.getOutputStream();
        os.write(payload.getBytes(StandardCharsets.UTF_8));
        os.flush(); 
        // This endpoint reports success with 201 Created, not 200. Any other status is shown and
        // the method returns null without writing to the archive.
        if(conn.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
          String error = Globs.DEF_STRING;
          String output = null;
          BufferedReader errorbuffer = new BufferedReader(new InputStreamReader((conn.getErrorStream()),"UTF-8"));
          while((output = errorbuffer.readLine()) != null) 
            error += output;
          Globs.mexbox(this.context, "Errore", "HTTP error code: "+conn.getResponseCode()+"\n\nMessage: "+error+"\n\n",JOptionPane.WARNING_MESSAGE);
          return null;
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String response = Globs.DEF_STRING;
        String output = null;
        while((output = br.readLine()) != null) {
          response += output;
        }
        // An empty body leaves values null, so invio returns null and no archive row is written.
        if(!Globs.checkNullEmpty(response)) {
          values = new MyHashMap();
          values.put("user", user); 
          values.put("pass", pass); 
          // The quotes added above are stripped again, so the archive stores a plain
          // comma-separated list.
          values.put("rcpt", rcpt.replaceAll("\"",Globs.DEF_STRING));
          values.put("data", data);
          values.put("sender", alias);
          values.put("qty", quality);
          // operation solo TEXT OR MULTITEXT
          values.put("operation", "TEXT");
          // The 160 limit is measured on the escaped text, where a newline takes two characters.
          // For example, 159 letters plus one newline is 160 raw characters but 161 once escaped,
          // so it is stored as MULTITEXT.
          if(data.length() > 160) values.put("operation", "MULTITEXT");
          JSONObject obj = null;
          try {
            obj = new JSONObject(response);
            // The provider's result string is stored as the outcome and returned unchanged.
            // order_id is kept as the shipment id only when result is OK.
            values.put("arcsms_esito", obj.getString("result"));
            if(obj.getString("result").equalsIgnoreCase("OK")) 
              values.put("arcsms_idsped", obj.getString("order_id"));
          }
          catch(JSONException e) {
            // A reply that is not the expected JSON is reported and nothing is archived, even
            // though the provider answered 201.
            Globs.gest_errore(this.context, e, true, true);                  
            return null;
          }
          saveArcsms(values);
        }
      }
      catch(Exception e) {
        Globs.gest_errore(this.context, e, true, true);
        return null;
      }
      finally {
        if(conn != null) 
          conn.disconnect();
      }
    }
    else if(forn.equals(1)) {
      if(data.length() > 918) {
        Globs.mexbox(this.context, "Errore", "Il testo del messaggio non può superare i 918 caratteri!", JOptionPane.ERROR_MESSAGE);
        return null;
      }
      // numdest stays 1 for a single recipient. It only chooses between the two KO messages below.
      int numdest = 1;
      if(rcpt.contains(",")) {
        String[] dest = rcpt.split(",",-1);
        if(dest.length > 140) {
          Globs.mexbox(this.context, "Errore", "Non sono ammessi più di 140 destinatari per singola spedizione!", JOptionPane.ERROR_MESSAGE);
          return null;
        }
        numdest = dest.length;
      }
      // This branch posts form fields, so the unescaped text and the plain recipient list are
      // URL-encoded for sending. The JSON-escaped copy is what gets archived and measured for
      // MULTITEXT.
      String rawdata = data;
      data = data.replace("\\","\\\\").replace("\"","\\\"").replace("\b","\\b").replace("\f","\\f").replace("\n","\\n").replace("\r","\\r").replace("\t","\\t");
      HttpURLConnection conn = null;
      try {
        conn = (HttpURLConnection)new URL(this.host+"rest/api/sms/send").openConnection();
        conn.setRequestProperty("Authorization", "Basic "+Base64.getEncoder().encodeToString((this.user+":"+this.pass).getBytes("UTF-8")));
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(2000);
        conn.setDoOutput(true);
        String params = Globs.DEF_STRING;
        params = params.concat("from="+URLEncoder.encode(this.alias,"UTF-8"));
        params = params.concat("&to="+URLEncoder.encode(rcpt,"UTF-8"));
        params = params.concat("&text="+URLEncoder.encode(rawdata,"UTF-8"));
        byte[] requestData = params.getBytes(StandardCharsets.UTF_8);
        // Fixed-length streaming sets Content-Length from the encoded bytes before the body is
        // written.
        conn.setFixedLengthStreamingMode(requestData.length);
        OutputStream outputStream = conn.getOutputStream();
        outputStream.write(requestData);
        outputStream.flush();
        outputStream.close();
        // Success here is 200. On failure the error body is printed to standard output and also
        // shown in a message box.
        if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
          String error = Globs.DEF_STRING;
          BufferedReader errorbuffer = new BufferedReader(new InputStreamReader((conn.getErrorStream()),"UTF-8"));
          String output;
          while((output = errorbuffer.readLine()) != null)
            error += output;
          System.out.println("Proc: invioSMS() - HTTP error code : " + conn.getResponseCode() + ", Body message : "+ error);
          Globs.mexbox(this.context, "Errore", "HTTP error code: "+conn.getResponseCode()+"\n\nMessage: "+error+"\n\n",JOptionPane.WARNING_MESSAGE);
          return null;
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String response = Globs.DEF_STRING;
        String output = null;
        while((output = br.readLine()) != null) {
          response += output;
        }
        if(!Globs.checkNullEmpty(response)) {
          values = new MyHashMap();
          values.put("rcpt", rcpt);
          values.put("data", data);
          values.put("sender", alias);
          values.put("qty", quality);
          // operation solo TEXT OR MULTITEXT
          values.put("operation", "TEXT");
          if(data.length() > 160) values.put("operation", "MULTITEXT");
          JSONObject obj = null;
          try {
            obj = new JSONObject(response);
            values.put("arcsms_idsped", obj.getString("transactionId"));
            // The two counters decide the outcome: OK only when at least one message was inserted
            // and none failed. For example, three recipients with 2 inserted and 1 not inserted
            // give the KO text with "Spediti: 2 - Errori: 1".
            int sendok = Globs.chartoint(obj.getString("smsInserted"));
            int sendko = Globs.chartoint(obj.getString("smsNotInserted"));
            if(sendok > 0 && sendko == 0)
                values.put("arcsms_esito", "OK");
            else {
              if(numdest == 1)
                values.put("arcsms_esito", "KO - Errore spedizione SMS, controllare lo stato dell' invio nel portale di gestione SMS.");
              else
                values.put("arcsms_esito", "KO - Alcuni SMS potrebbero non essere stati spediti (Spediti: " + sendok + " - Errori: " + sendko + "), controllare lo stato degli invii nel portale di gestione SMS.");
            }
          }
          catch(JSONException e) {
            Globs.gest_errore(this.context, e, true, true);                  
            return null;
          }
          saveArcsms(values);
        }
        if(values == null) return null;
      }
      catch(Exception e) {
        Globs.gest_errore(this.context, e, true, true);
        return null;
      }
      finally {
        if(conn != null) 
          conn.disconnect();
      }      
    }
    else if(forn.equals(2)) {
      // Provider 2 sends through the OpenApi helper instead of a direct HTTP call. Recipients are
      // quoted as for provider 0, and the escaped text is passed on.
      try {
        if(data.length() > 918) {
          Globs.mexbox(this.context, "Errore", "Il testo del messaggio non può superare i 918 caratteri!", JOptionPane.ERROR_MESSAGE);
          return null;
        }
        int numdest = 1;
        if(rcpt.contains(",")) {
          String[] dest = rcpt.split(",",-1);
          if(dest.length > 140) {
            Globs.mexbox(this.context, "Errore", "Non sono ammessi più di 140 destinatari per singola spedizione!", JOptionPane.ERROR_MESSAGE);
            return null;
          }
          numdest = dest.length;
          if(!rcpt.contains("\"")) {
            String[] tmp = rcpt.split(",",-2);
            for(int x=0;x<tmp.length;x++) {
              if(x == 0)
                rcpt = Globs.DEF_STRING;
              if(x < tmp.length-1)
                rcpt = rcpt.concat("\""+tmp[x]+"\"" + ",");
              else
                rcpt = rcpt.concat("\""+tmp[x]+"\"");
            }
          }
        }
        else {
          if(!rcpt.contains("\""))
            rcpt = "\""+rcpt+"\"";
        }
        data = data.replace("\\","\\\\").replace("\"","\\\"").replace("\b","\\b").replace("\f","\\f").replace("\n","\\n").replace("\r","\\r").replace("\t","\\t");        
        MyHashMap params = new MyHashMap();
        // The OpenApi credentials come from their own company settings, separate from the SMS user
        // and password that checkParams verifies. The sender is read again directly from
        // aziconf_smsalias.
        params.put("openapi_user", Globs.AZICONF.getString("aziconf_openapi_user"));
        params.put("openapi_apikey", Globs.AZICONF.getString("aziconf_openapi_apikey"));
        OpenApi openapi = new OpenApi(params);
        MyHashMap retval = openapi.invioSms(Globs.AZICONF.getString("aziconf_smsalias"),rcpt,data,quality);
        // A null result from OpenApi leaves values null, so invio returns null without archiving
        // anything.
        if(retval != null) {
          values = new MyHashMap();
          values.put("rcpt", rcpt);
          values.put("data", data);
          values.put("sender", alias);
          values.put("qty", quality);
          // operation solo TEXT OR MULTITEXT
          values.put("operation", "TEXT");
          if(data.length() > 160) values.put("operation", "MULTITEXT");
          // A success value of "false" is recorded as KO, with the trace value stored as the
          // shipment id. Any other value counts as OK.
          if(retval.getString("success").equalsIgnoreCase("false")) {
            values.put("arcsms_esito", "KO - Errore spedizione SMS, controllare lo stato dell' invio nel portale di gestione SMS.");
            values.put("arcsms_idsped", retval.getString("trace"));
          }
          else {
            values.put("arcsms_esito", "OK");            
            // data may be a single map or a list of maps. The id comes from the map or from the
            // first list element, and stays unset when the list is empty or data has another type.
            if(retval.get("data") != null) {
              if(retval.get("data") instanceof MyHashMap) 
                values.put("arcsms_idsped", retval.getMyHashMap("data").getString("id"));
              else if(retval.get("data") instanceof ArrayList) {
                ArrayList<MyHashMap> vett_data = (ArrayList<MyHashMap>)retval.getArrayList("data");              
                if(vett_data != null && vett_data.size() > 0) 
                  values.put("arcsms_idsped", vett_data.get(0).getString("id"));
              }
            }
          }
          saveArcsms(values); 
        }
      }
      catch(Exception e) {
        Globs.gest_errore(this.context, e, true, true);
        return null;
      }
    }
    else if(forn.equals(3)) {
      if(data.length() > 918) {
        Globs.mexbox(this.context, "Errore", "Il testo del messaggio non può superare i 918 caratteri!", JOptionPane.ERROR_MESSAGE);
        return null;
      }
      int numdest = 1;
      if(rcpt.contains(",")) {
        String[] dest = rcpt.split(",",-1);
        if(dest.length > 140) {
          Globs.mexbox(this.context, "Errore", "Non sono ammessi più di 140 destinatari per singola spedizione!", JOptionPane.ERROR_MESSAGE);
          return null;
        }
        numdest = dest.length;
        if(!rcpt.contains("\"")) {
          String[] tmp = rcpt.split(",",-2);
          for(int x=0;x<tmp.length;x++) {
            if(x == 0)
              rcpt = Globs.DEF_STRING;
            if(x < tmp.length-1)
              rcpt = rcpt.concat("\""+tmp[x]+"\"" + ",");
            else
              rcpt = rcpt.concat("\""+tmp[x]+"\"");
          }
        }
        // Several recipients go into a destinations array and a single one into a destination
        // field. The resulting fragment is spliced straight into the JSON body below.
        rcpt = "\"destinations\": ["+rcpt+"]";
      }
      else {
        if(!rcpt.contains("\""))
          rcpt = "\""+rcpt+"\"";
        rcpt = "\"destination\": "+rcpt;
      }
      // Every plus sign is removed from the recipient fragment, so a number written as +39
      // followed by digits is sent starting with 39.
      if(rcpt.contains("+")) {
        rcpt = rcpt.replace("+", "");
      }
      data = data.replace("\\","\\\\").replace("\"","\\\"").replace("\b","\\b").replace("\f","\\f").replace("\n","\\n").replace("\r","\\r").replace("\t","\\t");
      HttpURLConnection httpConn = null;
      try {
        // The timestamp is in whole seconds, and the nonce is the application name followed by
        // that timestamp.
        String timestamp = String.valueOf((new Date().getTime())/1000);
        String nonce = Globs.APP_NAME+timestamp;
        String endpoint = "/v2/sms/";
        String host_mac = this.host;
        if(host_mac.startsWith("http://"))
          host_mac = host_mac.replace("http://", "");
        else if(host_mac.startsWith("https://"))
          host_mac = host_mac.replace("https://", "");
        // Stringa firmata con HMAC-SHA256 per l'header di autenticazione MAC.
        String mac_str = timestamp + "\n" +
                         nonce + "\n" +
                         "POST" + "\n" +
                         endpoint + "\n" +
                         host_mac + "\n" +
                         "443" +"\n\n"; 
        // The signing key is the configured password in UTF-8. The Base64 of the HMAC-SHA256 over
        // mac_str becomes the mac value in the header.
        String hmac_str = Globs.DEF_STRING;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(pass.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        hmac_str = new String(Base64.getEncoder().encode(mac.doFinal(mac_str.getBytes(StandardCharsets.UTF_8))));
        // For provider 3 this.host has no trailing slash, so appending endpoint gives exactly one
        // slash.
        httpConn = (HttpURLConnection)new URL(this.host + endpoint).openConnection();
        httpConn.setRequestMethod("POST");
        httpConn.setConnectTimeout(2000);
        httpConn.setDoOutput(true);
        httpConn.setRequestProperty("Accept", "application/json");
        httpConn.setRequestProperty("Content-type", "application/json");
        // The header uses the MAC scheme with user as the id, and ts and nonce carry the same
        // values that were signed in mac_str.
        httpConn.setRequestProperty("Authorization", "MAC id=\""+user+"\", ts=\""+timestamp+"\", nonce=\""+nonce+"\", mac=\""+hmac_str+"\"");        
        // rcpt already holds the destination or destinations fragment built above, so it is placed
        // between origin and message without its own key.
        String strdata = "{\"origin\": \"" + alias + "\"," + 
                          rcpt + "," + 
                         "\"message\": \"" + data + "\"" + "}";
        OutputStream os = httpConn.getOutputStream();
        os.write(strdata.getBytes(StandardCharsets.UTF_8));
        os.flush();
        BufferedReader br = null;
        // Both 200 and 202 count as success. On any other status the error stream is read, or the
        // input stream if there is no error stream, so the details reach the exception thrown
        // below.
        if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK || httpConn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) {
          if (httpConn.getInputStream() != null)
            br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
        } else {
          if (httpConn.getErrorStream() != null)
            br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
          else if (httpConn.getInputStream() != null)
            br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
        }
        StringBuffer response = new StringBuffer();
        if (br != null) {
          String inputLine = null;
          while ((inputLine = br.readLine()) != null){
            response.append(inputLine);
          }
          br.close();
        }
        if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK || httpConn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) {
          // A success status with an empty body is turned into an exception, which is reported and
          // makes invio return null.
          if (Globs.checkNullEmpty(response.toString()))
            throw new Exception("Errore HTTP "+"invioSMS()"+": Risposta del server non valida!");          
          if(!Globs.checkNullEmpty(response.toString())) {
            values = new MyHashMap();
            values.put("rcpt", rcpt);
            values.put("data", data);
            values.put("sender", alias);
            values.put("qty", quality);
            // operation solo TEXT OR MULTITEXT
            values.put("operation", "TEXT");
            if(data.length() > 160) values.put("operation", "MULTITEXT");
            JSONObject obj = null;
            try {
              obj = new JSONObject(response.toString());
              // The shipment id is the id of the first element in messages. A missing messages key
              // throws and is handled below; an empty array or a null first element leaves the
              // outcome as KO.
              JSONArray arr_mex = obj.getJSONArray("messages");
              if(arr_mex != null && arr_mex.length() > 0) {
                JSONObject obj_mex = (JSONObject)arr_mex.get(0);                                  
                if(obj_mex != null) {
                  values.put("arcsms_idsped", obj_mex.getString("id"));
                  values.put("arcsms_esito", "OK");
                }
              }
              // Any outcome other than the OK set just above is replaced with the KO message.
              if(!values.containsKey("arcsms_esito") || Globs.checkNullEmpty(values.getString("arcsms_esito")) || !values.getString("arcsms_esito").equalsIgnoreCase("OK")) 
                values.put("arcsms_esito", "KO - Errore spedizione SMS, controllare lo stato dell' invio nel portale di gestione SMS.");
              
            }
            catch(JSONException e) {
              // This KO outcome is never archived, because the method returns null right after
              // reporting the error.
              values.put("arcsms_esito", "KO - Errore spedizione SMS, controllare lo stato dell' invio nel portale di gestione SMS.");
              Globs.gest_errore(this.context, e, true, true);
              return null;
            }
            saveArcsms(values);
          }
          if(values == null) return null;
        }
        else
          throw new Exception("invioSMS() - Errore HTTP: "+httpConn.getResponseCode()+" - "+httpConn.getResponseMessage()+" \n\nDettagli: \n\n"+response.toString()+"\n\n");
      }
      catch(Exception e) {
        // Both the explicit throw for a non-success status and any network or signing error end
        // here. Nothing is archived and null is returned.
        Globs.gest_errore(this.context, e, true, true);
        return null;
      }
      finally {
        if(httpConn != null)
          httpConn.disconnect();
      }
    }    
    // A forn outside 0 to 3, or a branch that built no values, returns null. Otherwise the caller
    // gets the arcsms_esito that was stored.
    if(values == null) return null;
    return values.getString("arcsms_esito");
  }
  
  /**
   * getStatus
   * 
   * Restituisce lo stato di consegna per ogni destinatario di una spedizione.
   * 
   * @param order_id
   * @return ArrayList<String>
   */
  public ArrayList<String> getStatus(String order_id) {
    // vett stays null until a reply has been parsed, so every failure path returns null.
    ArrayList<String> vett = null;
    if(!checkParams()) return null;
    boolean login = doLogin();
    if(!login) {
      Globs.mexbox(this.context, "Attenzione", "Errore nella procedura di Login al servizio SMS!", JOptionPane.WARNING_MESSAGE);
      return null;
    }
    HttpURLConnection conn = null;
    try {
      if(forn.equals(0)) {
        // order_id is used as given, as the last path segment, and this request sets no connect
        // timeout.
        conn = (HttpURLConnection)new URL(this.host+"API/v1.0/REST/sms/"+order_id).openConnection();
        conn.setRequestProperty("user_key", SmsAPI.USER_KEY);
        conn.setRequestProperty("Session_key", SmsAPI.SESSION_KEY);
        conn.setRequestMethod("GET");        
        if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
          String error = Globs.DEF_STRING;
          String output = null;
          BufferedReader errorbuffer = new BufferedReader(new InputStreamReader((conn.getErrorStream()),"UTF-8"));
          while((output = errorbuffer.readLine()) != null) 
            error += output;
          Globs.mexbox(this.context, "Errore", "HTTP error code: "+conn.getResponseCode()+"\n\nMessage: "+error+"\n\n",JOptionPane.WARNING_MESSAGE);
          return null;
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String response = Globs.DEF_STRING;
        String output = null;
        while((output = br.readLine()) != null) {
          response += output;
        }
        JSONObject obj = null;
        try {
          obj = new JSONObject(response);
          vett = new ArrayList<String>();
          // Each recipient becomes one line of the form "Destinatario: ... - Stato: ... - Spedito:
          // ...", in the order the server lists them.
          JSONArray jsonvett = obj.getJSONArray("recipients");
          for(int x=0;x<jsonvett.length();x++) {
            String dtsped = Globs.DEF_STRING;
            // delivery_date is reformatted only when it has exactly 14 characters. Slices 0-4,
            // 4-6, 6-8, 8-10, 10-12 and 12-14 are rearranged as day/month/year hour:minute:second;
            // any other length leaves Spedito empty.
            if(!Globs.checkNullEmpty(jsonvett.getJSONObject(x).getString("delivery_date")) && jsonvett.getJSONObject(x).getString("delivery_date").length() == 14)
              dtsped = jsonvett.getJSONObject(x).getString("delivery_date").substring(6,8)+"/"+
                       jsonvett.getJSONObject(x).getString("delivery_date").substring(4,6)+"/"+
                       jsonvett.getJSONObject(x).getString("delivery_date").substring(0,4)+" "+
                       jsonvett.getJSONObject(x).getString("delivery_date").substring(8,10)+":"+
                       jsonvett.getJSONObject(x).getString("delivery_date").substring(10,12)+":"+
                       jsonvett.getJSONObject(x).getString("delivery_date").substring(12);
            String str = Globs.DEF_STRING;
            str = str.concat("Destinatario: " + jsonvett.getJSONObject(x).getString("destination"));
            str = str.concat(" - Stato: " + jsonvett.getJSONObject(x).getString("status"));
            str = str.concat(" - Spedito: " + dtsped);
            vett.add(str);
          }
        }
        catch(JSONException e) {
          Globs.gest_errore(this.context, e, true, false);
          return null;
        }
      }
      if(forn.equals(1)) {
        
      }
      if(forn.equals(2)) {
      }
      if(forn.equals(3)) {
        
      }
    }
    catch(Exception e) {
      // Exceptions are only printed, and the method returns whatever vett holds: null if the
      // failure came before parsing.
      e.printStackTrace();
    }
    finally {
      if(conn != null)
        conn.disconnect();
    }
    return vett;
  }
  
  /**
   * Save arcsms.
   *
   * @param reprow the reprow
   * @return true, if successful
   */
  private boolean saveArcsms(MyHashMap reprow) {
    boolean ret = false;
    // Without a database connection, or with a null or empty row, nothing is written and false is
    // returned.
    if(conn == null || reprow == null || reprow.isEmpty()) return ret;
    // The DatabaseActions helper is built once per instance and reused. Each call overwrites the
    // same keys in its values map before inserting.
    if(tab_arcsms == null)
      tab_arcsms = new DatabaseActions(context,conn,"arcsms","SmsApp",true,false,false);
    tab_arcsms.values.put("arcsms_idsped", reprow.getString("arcsms_idsped"));
    // arcsms_dtsped is the local time at which the row is archived, not a time reported by the
    // provider.
    tab_arcsms.values.put("arcsms_dtsped", Globs.getCurrDateTime(Globs.DATE_DBS,Globs.TYPE_DATETIME,false));
    // utente must hold utenti_name. It is Globs.UTENTE when the constructor received null.
    tab_arcsms.values.put("arcsms_utente", utente.getString("utenti_name"));
    tab_arcsms.values.put("arcsms_alias", reprow.getString("sender"));
    tab_arcsms.values.put("arcsms_destin", reprow.getString("rcpt"));
    tab_arcsms.values.put("arcsms_quality", reprow.getString("qty"));
    tab_arcsms.values.put("arcsms_operation", reprow.getString("operation"));
    tab_arcsms.values.put("arcsms_testo", reprow.getString("data"));
    tab_arcsms.values.put("arcsms_esito", reprow.getString("arcsms_esito"));
    // The result of insert is passed back to the caller.
    ret = tab_arcsms.insert(Globs.DB_INS);
    return ret;
  }
  
  /**
   * Clears the context and configuration strings when the object is finalized. conn, utente,
   * quality and tab_arcsms are left untouched.
   */
  @Override
  public void finalize() {
    context = null;
    forn = null;
    alias = null;
    host = null;
    user = null;
    pass = null;
  }
}
