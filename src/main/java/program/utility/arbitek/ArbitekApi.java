/*
 * Talks to a remote REST service through HttpURLConnection: it logs in for a token, sends local
 * customer or supplier, article and document records as JSON, runs table lookups and reads single
 * records back by id. Every data method checks its inputs, then calls doLogin. doLogin returns at
 * once when TOKEN_STR is already filled; otherwise it posts the account's user, password and
 * context to /Login/GetToken and stores the reply body as the token. That token goes into a Token
 * header on every later request of the same instance. Replies are read line by line and accepted
 * only for status 200–204, then turned into a MyHashMap through MyHashMap.jsonToMyHashMap, with
 * the raw body kept under the key response; postClifor calls postLookup on NationCO to fill nation
 * codes before it sends.
 */
package program.utility.arbitek;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import program.db.aziendali.Clifor;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.MyHashMapLink;

/**
 * Each instance keeps its own account map and token, so the login done by the first call is reused
 * only by later calls on that same instance.
 */
public class ArbitekApi
{
   /**
    * Session token, written only by doLogin from the login reply body and copied into the Token
    * header of each later request; nothing in this class clears it once set.
    */
   private String TOKEN_STR = Globs.DEF_STRING;
   public static long MANYREQ_WAIT = 5000L;
   /**
    * Connection settings read by key: host, user, pass and ctxt. The constructor removes one
    * trailing slash from host.
    */
   private MyHashMap account = null;
   private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
   /**
    * Gates the System.out tracing of request bodies and replies; nothing in this class changes it,
    * and JSON parse errors are passed to Globs.gest_errore with a fixed true instead of this flag.
    */
   private boolean logabil = true;
   
   /**
    * Stores the caller's map itself rather than a copy, so the slash trim below also changes the
    * host entry the caller holds.
    */
   public ArbitekApi(MyHashMap account)
   {
      if (account == null)
         this.account = new MyHashMap();
      else
         this.account = account;
      
      // Drops one trailing slash so that appending paths such as /Login/GetToken gives a single
      // slash: a host ending in /api/ is stored ending in /api. Only one slash is removed, so a
      // host ending in two slashes keeps one.
      if (this.account.getString("host").endsWith("/"))
         this.account.put("host", this.account.getString("host").substring(0, this.account.getString("host").length() - 1));
   }

   
   /**
    * Treats any non-empty token as a live session without asking the server, so the token's
    * validity on the server side is not checked here; doLogin uses this to skip the login request.
    */
   public boolean checkSession() throws Exception
   {
      /*
       qua solo si capisce se la sessione è valida attiva il Token, senza necessità di fare una richiesta al server
       */
      boolean ret = false;

      if (!Globs.checkNullEmpty(TOKEN_STR))
         ret = true;
      
      return(ret);
   }

   
   /**
    * Makes sure TOKEN_STR is filled and returns true; every failure is thrown as an exception, so
    * this code never produces a false result.
    */
   public boolean doLogin() throws Exception
   {
      boolean ret = false;
      String procname = "doLogin()";
      
      // Credentials are checked before the session shortcut, so even an instance that already
      // holds a token throws when host, user or pass is missing from the account map.
      if (Globs.checkNullEmpty(account.getString("host")))
         throw new Exception(procname + " - Errore: parametro host mancante");
      if (Globs.checkNullEmpty(account.getString("user")))
         throw new Exception(procname + " - Errore: parametro user mancante");
      if (Globs.checkNullEmpty(account.getString("pass")))
         throw new Exception(procname + " - Errore: parametro pass mancante");
      
      // A stored token ends the method here; the login request goes out only while the token is
      // still empty.
      if (checkSession())
         return(true);
      
      HttpURLConnection httpConn = null;

      try
      {
            // connect
            httpConn = (HttpURLConnection) new URL(account.getString("host") + "/Login/GetToken").openConnection();
            // Only the connect phase is bounded, at 2000 ms; no read timeout is set, and
            // HttpURLConnection's default read timeout of zero waits without limit for the reply.
            httpConn.setConnectTimeout(2000);
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);

            httpConn.setRequestProperty("Content-Type", "application/json");
            // valori quotati ed escapati per ottenere un JSON valido
            String quotedpass = JSONObject.quote(String.valueOf(account.getString("pass")));
            // JSONObject.quote adds the surrounding quotes and escapes inner ones, so a password
            // such as a"b is sent as "a\"b" and keeps the body valid JSON; ctxt is quoted the same
            // way although it is not checked above.
            String strdata = "{\"Utente\": " + JSONObject.quote(String.valueOf(account.getString("user"))) + "," + "\"Password\": " + quotedpass + "," + "\"Contesto\": " + JSONObject.quote(String.valueOf(account.getString("ctxt"))) + "}";
            if (logabil)
               System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: " + strdata.replace(quotedpass, "\"***\""));
            // Fixed-length mode needs the UTF-8 byte count, not the character count: a password
            // holding one è is one character but two bytes, and a declared length that does not
            // match the bytes written makes the write fail. The mode must be set before the output
            // stream is opened.
            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            // get response
            BufferedReader br = null;

            // For error statuses getInputStream throws, so the error stream is tried first to
            // capture the server's explanation for the exception text built below.
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
               if (httpConn.getErrorStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
               else if (httpConn.getInputStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            }
            else
            {
               if (httpConn.getInputStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            }

            // readLine drops line breaks, so a body spread over several lines is joined into one;
            // the token therefore carries no trailing newline.
            StringBuffer response = new StringBuffer();
            if (br != null)
            {
               String inputLine = null;

               while ((inputLine = br.readLine()) != null)
                  response.append(inputLine);

               br.close();
            }

            // error
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
               throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");

            // valid response?
            if (Globs.checkNullEmpty(response.toString()))
               throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            // Only the arrival of the token is logged, never its value. The whole reply body,
            // exactly as received and without JSON parsing, becomes TOKEN_STR and is sent back
            // verbatim in later Token headers.
            if (logabil)
               System.out.println(procname + " - Risposta: token ricevuto");

            // set new token
            TOKEN_STR = response.toString();
            ret = true;
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         // Runs on success and on every thrown exception, so this connection is released whether
         // the login worked or not.
         if (httpConn != null)
            httpConn.disconnect();
      }

      return(ret);
   }
   
   
   /**
    * Sends one customer or supplier as nested JSON to /CustomerSupplier/Insert; action 0, 1 and 2
    * pick POST, PUT and DELETE on that same path. Before sending it may call postLookup up to
    * twice to turn the nation fields into the server's Codice values. Returns the decoded reply,
    * or null when the reply is not a JSON object.
    */
   public MyHashMap postClifor(int action, MyHashMap clifor) throws Exception
   {
      String procname = "postClifor()";
      
      if (Globs.checkNullEmpty(account.getString("host")))
         throw new Exception(procname + " - Errore: parametro host mancante");
      // A null or empty map is rejected before login, since every field below is read from it by
      // key.
      if (clifor == null || clifor.isEmpty())
         throw new Exception(procname + " - Errore: vettore dati cliente / fornitore non valido!");
      
      MyHashMap retvalues = null;
      // Login comes after input validation, so bad input fails without a network round trip; any
      // login failure arrives here as an exception.
      if (!doLogin())
         return(retvalues);
      
      HttpURLConnection httpConn = null;
      
      try
      {
            // connect
            String url_params = Globs.DEF_STRING;
            httpConn = (HttpURLConnection) new URL(account.getString("host") + "/CustomerSupplier/Insert" + url_params).openConnection();
            httpConn.setConnectTimeout(2000);

            //POST(0), PUT (1), DELETE (2)
            if (action == 0)
               httpConn.setRequestMethod("POST");
            else if (action == 1)
               httpConn.setRequestMethod("PUT");
            else if (action == 2)
               httpConn.setRequestMethod("DELETE");

            // Output is enabled for every action, DELETE included, because the record is always
            // sent as the request body.
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);

            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");
            // The token is read only after doLogin above has filled it.
            httpConn.setRequestProperty("Token", TOKEN_STR);

            // Top-level body: Clifor and Tipocf identify the record, GeneralMasterData carries
            // personal data and the address list, then payment and e-invoicing fields follow.
            MyHashMapLink clifor_map_json = new MyHashMapLink();
            clifor_map_json.put("Clifor", clifor.getInt("clifor_code"));
            clifor_map_json.put("Tipocf", clifor.getInt("clifor_codetype"));

            // generalMasterAnagrafica
            MyHashMapLink clifor_genmastdata = new MyHashMapLink();
            clifor_genmastdata.put("Cognome", clifor.getString("clifor_cognome"));
            clifor_genmastdata.put("Nome", clifor.getString("clifor_nome"));
            clifor_genmastdata.put("Codfiscale", clifor.getString("clifor_ragcf"));
            clifor_genmastdata.put("Sesso", clifor.getInt("clifor_sesso"));
            // The birth date is added only when present, so an empty date is left out rather than
            // sent as an empty value.
            if (!Globs.checkNullEmptyDate(clifor.getDateDB("clifor_dtnasc")))
               clifor_genmastdata.put("Datanascita", clifor.getDateDB("clifor_dtnasc"));
            clifor_genmastdata.put("Comnascita", clifor.getString("clifor_citnasc"));
            clifor_genmastdata.put("RagSoAnag", clifor.getString("clifor_ragsoc"));
            clifor_genmastdata.put("Partiva", clifor.getString("clifor_ragpiva"));
            
            try
            {
               // prova ad indovinare la nazione di nascita
               if(!Globs.checkNullEmpty(clifor.getString("clifor_naznasc")))
               {
                  // Builds one NationCO filter item: PropertyName A2iso3166 compared with the
                  // birth nation value, page 0 with up to 50 rows. Only the Codice of the first
                  // returned row is used, and only when a birth nation is given.
                  MyHashMapLink lookup = new MyHashMapLink();
                  MyHashMapLink lookup_filters = new MyHashMapLink();
                  ArrayList<MyHashMapLink> lookup_items = new ArrayList<MyHashMapLink>();
                  MyHashMapLink lookup_item = new MyHashMapLink();
                  lookup_item.put("Operator", 0);
                  lookup_item.put("Comparer", 0);
                  lookup_item.put("PropertyName", "A2iso3166");
                  lookup_item.put("Value", clifor.getString("clifor_naznasc"));
                  lookup_items.add(lookup_item);
                  lookup_filters.put("Items", lookup_items);
                  lookup.put("Filters", lookup_filters);
                  lookup.put("PageSize", 50);
                  lookup.put("PageNumber", 0);
                  
                  // postLookup returns null for an empty [] reply and wraps array replies under
                  // the key array, which is why rows are read here with getArrayList("array").
                  MyHashMap retnaz = postLookup("NationCO", lookup);
                  if (retnaz != null)
                  {
                     ArrayList<MyHashMap> arr = (ArrayList<MyHashMap>) retnaz.getArrayList("array");
                     if (arr != null && arr.size() > 0)
                        clifor_genmastdata.put("CodiceCg07", arr.get(0).getDouble("Codice"));
                  }
               }
               
            }
            catch (Exception e)
            {
               // A lookup failure is logged and dropped so the customer is still sent; CodiceCg07
               // then falls to the fallback below.
               Globs.gest_errore(null, e, logabil, false);
            }
            
            // search failed? set default
            if (Globs.checkNullZero(clifor_genmastdata.getDouble("CodiceCg07")))
               clifor_genmastdata.put("CodiceCg07", 86.0D);

            // By here CodiceCg07 holds either the looked-up code or the fixed fallback 86.0,
            // applied when the value is missing or zero. The address list always gets exactly one
            // entry, tagged with the address types 1 and 4.
            ArrayList<MyHashMapLink> ind_vet_json = new ArrayList<MyHashMapLink>();
            MyHashMapLink ind_map_json = new MyHashMapLink();
            ArrayList<Integer> typeind_vet_json = new ArrayList<Integer>();
            typeind_vet_json.add(1);
            typeind_vet_json.add(4);
            ind_map_json.put("TipologiaIndirizzo", typeind_vet_json);
            
            try
            {
               // prova ad indovinare la nazione dell'indirizzo
               // se in anagrafe presenta un indirizzo diverso da quello di nascita, prova a indovinare quale nazione risulta
               if(!Globs.checkNullEmpty(clifor.getString("clifor_ragnaz")))
               {
                  // A residence nation equal to the birth nation, ignoring case, reuses CodiceCg07
                  // instead of a second lookup: XX and xx count as the same. Without a residence
                  // nation no StatoCg07 is looked up, and the zero check below sets the fallback.
                  if (!clifor.getString("clifor_ragnaz").equalsIgnoreCase(clifor.getString("clifor_naznasc")))
                  {
                     // Same NationCO filter as for the birth nation, this time matching the
                     // address nation value.
                     MyHashMapLink lookup = new MyHashMapLink();
                     MyHashMapLink lookup_filters = new MyHashMapLink();
                     ArrayList<MyHashMapLink> lookup_items = new ArrayList<MyHashMapLink>();
                     MyHashMapLink lookup_item = new MyHashMapLink();
                     lookup_item.put("Operator", 0);
                     lookup_item.put("Comparer", 0);
                     lookup_item.put("PropertyName", "A2iso3166");
                     lookup_item.put("Value", clifor.getString("clifor_ragnaz"));
                     lookup_items.add(lookup_item);
                     lookup_filters.put("Items", lookup_items);
                     lookup.put("Filters", lookup_filters);
                     lookup.put("PageSize", 50);
                     lookup.put("PageNumber", 0);
                     
                     MyHashMap retnaz = postLookup("NationCO", lookup);
                     if (retnaz != null)
                     {
                        ArrayList<MyHashMap> arr = (ArrayList<MyHashMap>) retnaz.getArrayList("array");
                        if (arr != null && arr.size() > 0)
                           ind_map_json.put("StatoCg07", arr.get(0).getDouble("Codice"));
                     }
                  }
                  else
                     ind_map_json.put("StatoCg07", clifor_genmastdata.getDouble("CodiceCg07"));
               }
                  
               // search failed? set default
               if (Globs.checkNullZero(ind_map_json.getDouble("StatoCg07")))
                  ind_map_json.put("StatoCg07", 86.0D);
            }
            catch (Exception e)
            {
               // As with the birth nation, an error here is only logged and the address is still
               // built from the fields below.
               Globs.gest_errore(null, e, logabil, false);
            }
            ind_map_json.put("Ragsoc", clifor.getString("clifor_ragsoc"));
            ind_map_json.put("Cap", clifor.getString("clifor_ragcap"));
            ind_map_json.put("Citta", clifor.getString("clifor_ragcom"));
            ind_map_json.put("Pv", clifor.getString("clifor_ragprv"));
            ind_map_json.put("Via", clifor.getString("clifor_ragind"));
            ind_map_json.put("Numciv", clifor.getString("clifor_ragnum"));
            // Each contact field takes the first non-empty source: mobile from telefono_3 then
            // telefono_4, phone from telefono_1 then telefono_2. When both sources are empty the
            // key is left out.
            if (!Globs.checkNullEmpty(clifor.getString("clifor_telefono_3")))
               ind_map_json.put("Cellnum", clifor.getString("clifor_telefono_3"));
            else if (!Globs.checkNullEmpty(clifor.getString("clifor_telefono_4")))
               ind_map_json.put("Cellnum", clifor.getString("clifor_telefono_4"));
            if (!Globs.checkNullEmpty(clifor.getString("clifor_telefono_1")))
               ind_map_json.put("Telefono", clifor.getString("clifor_telefono_1"));
            else if (!Globs.checkNullEmpty(clifor.getString("clifor_telefono_2")))
               ind_map_json.put("Telefono", clifor.getString("clifor_telefono_2"));
            ind_map_json.put("Indweb", clifor.getString("clifor_web"));
            // Email takes the first non-empty of the gen, fat, ord, prv and sol addresses, in that
            // order; clifor_email_pec goes separately into EmailPec with no fallback.
            if (!Globs.checkNullEmpty(clifor.getString("clifor_email_gen")))
               ind_map_json.put("Email", clifor.getString("clifor_email_gen"));
            else if (!Globs.checkNullEmpty(clifor.getString("clifor_email_fat")))
               ind_map_json.put("Email", clifor.getString("clifor_email_fat"));
            else if (!Globs.checkNullEmpty(clifor.getString("clifor_email_ord")))
               ind_map_json.put("Email", clifor.getString("clifor_email_ord"));
            else if (!Globs.checkNullEmpty(clifor.getString("clifor_email_prv")))
               ind_map_json.put("Email", clifor.getString("clifor_email_prv"));
            else if (!Globs.checkNullEmpty(clifor.getString("clifor_email_sol")))
               ind_map_json.put("Email", clifor.getString("clifor_email_sol"));
            ind_map_json.put("EmailPec", clifor.getString("clifor_email_pec"));

            // The single address map is wrapped in a list because Indirizzi is sent as a JSON
            // array.
            ind_vet_json.add(ind_map_json);
            clifor_genmastdata.put("Indirizzi", ind_vet_json);
            clifor_map_json.put("GeneralMasterData", clifor_genmastdata);
            
            // altri dati
            clifor_map_json.put("CodPag", clifor.getString("clifor_codpag"));
            // For any clifor_ftelsogg other than the two constants checked next, IndTypeb2bSDI is
            // not sent.
            clifor_map_json.put("CodiceSDI", clifor.getString("clifor_ftelcode"));
            
            // fatturazione elettronica
            if (clifor.getInt("clifor_ftelsogg").equals(Clifor.FTELSOGG_PA))
               clifor_map_json.put("IndTypeb2bSDI", 1); // 1 = Pubblica amministrazione
            else if (clifor.getInt("clifor_ftelsogg").equals(Clifor.FTELSOGG_PR))
               clifor_map_json.put("IndTypeb2bSDI", 6); // 6 = Privato

            // convert
            String strdata = (new JSONObject(clifor_map_json)).toString();

            // send request
            if (logabil)
               System.out.println(procname + " - " + httpConn.getRequestMethod() + " DATA: " + strdata);
            // Byte length again, since names and addresses may hold non-ASCII letters.
            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            // get response
            BufferedReader br = null;

            // da 200 a 204 la richiesta è andata a buon fine
            if (httpConn.getResponseCode() >= HttpURLConnection.HTTP_OK && httpConn.getResponseCode() <= HttpURLConnection.HTTP_NO_CONTENT)
            {
               // Success covers 200 through 204 inclusive, so 201 Created is accepted as well as
               // 200.
               if (httpConn.getInputStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), StandardCharsets.UTF_8));
            }
            else
            {
               // Error bodies are read so the thrown message can carry the server's details.
               if (httpConn.getErrorStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
               else if (httpConn.getInputStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            }

            StringBuffer response = new StringBuffer();
            if (br != null)
            {
               String inputLine = null;

               while ((inputLine = br.readLine()) != null)
                  response.append(inputLine);

               br.close();
            }

            // error
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT)
               throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");

            // valid response?
            if (Globs.checkNullEmpty(response.toString()))
               throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            // A success status with an empty body, such as 204, still ends in the invalid-response
            // exception, because that check comes right after the status check.
            if (logabil)
               System.out.println(procname + " - Risposta: " + response.toString());

            // decode response
            JSONObject obj_main = null;

            // The reply must be a single JSON object; an array reply raises JSONException, which
            // is logged and leaves the result null.
            try
            {
               // get obj_main
               obj_main = new JSONObject(response.toString());
               if(obj_main != null)
                  retvalues = MyHashMap.jsonToMyHashMap(obj_main);
               // The raw reply is stored under response as the StringBuffer object itself, not as
               // a String.
               if(retvalues != null)
                  retvalues.put("response", response);
            }
            catch (JSONException e)
            {
               Globs.gest_errore(null, e, true, false);
            }
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         // disconnect
         if (httpConn != null)
            httpConn.disconnect();
      }

      // Null here means the reply could not be turned into a map; HTTP and connection errors are
      // thrown instead.
      return(retvalues);
   }
   
   
   /**
    * Fetches one customer or supplier with GET /CustomerSupplier/{id}, the id appended straight
    * into the path. An array reply yields its first object.
    */
   public MyHashMap getCliforById(Integer id) throws Exception
   {
      String procname = "getCliforById()";
      
      if (Globs.checkNullEmpty(account.getString("host")))
         throw new Exception(procname + " - Errore: parametro host mancante");
      // An id rejected by Globs.checkNullZero is refused before any login.
      if (Globs.checkNullZero(id))
         throw new Exception(procname + " - Errore: parametro \"id\" non valido!");
      
      MyHashMap retvalues = null;
      if (!doLogin())
         return(retvalues);
      
      HttpURLConnection httpConn = null;

      try
      {
            // connect
            httpConn = (HttpURLConnection) new URL(account.getString("host") + "/CustomerSupplier/" + id).openConnection();
            httpConn.setConnectTimeout(2000);
            httpConn.setRequestMethod("GET");
            // GET sends no body, so output stays off and no length is declared; the request goes
            // out at the first getResponseCode call.
            httpConn.setDoOutput(false);
            httpConn.setUseCaches(false);

            httpConn.setRequestProperty("Accept", "text/plain");
            httpConn.setRequestProperty("Token", TOKEN_STR);

            // get response
            BufferedReader br = null;

            // da 200 a 204 la richiesta è andata a buon fine
            if (httpConn.getResponseCode() >= HttpURLConnection.HTTP_OK && httpConn.getResponseCode() <= HttpURLConnection.HTTP_NO_CONTENT)
            {
               if (httpConn.getInputStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), StandardCharsets.UTF_8));
            }
            else
            {
               // A 500 status returns null at once without reading the body, so a server error on
               // this read shows up as a null result rather than an exception; the finally block
               // still disconnects.
               if(httpConn.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR)
                  return null;
               
               if (httpConn.getErrorStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
               else if (httpConn.getInputStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            }

            StringBuffer response = new StringBuffer();
            if (br != null)
            {
               String inputLine = null;

               while ((inputLine = br.readLine()) != null)
                  response.append(inputLine);

               br.close();
            }

            // error
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT)
               throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");

            // valid response?
            if (Globs.checkNullEmpty(response.toString()))
               throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            if (logabil)
               System.out.println(procname + " - Risposta: " + response.toString());

            // decode response
            JSONObject obj_main = null;

            try
            {
               // A body framed by [ and ] is parsed as an array and its first element taken:
               // [{"Clifor":5}] becomes {"Clifor":5}. For [] the array is empty, obj_main stays
               // null, and parsing [] as an object then throws JSONException, so the method
               // returns null.
               if(response.toString().startsWith("[") && response.toString().endsWith("]"))
               {
                  JSONArray arr_main = new JSONArray(response.toString());
                  if(arr_main != null && arr_main.length() > 0)
                     obj_main = arr_main.getJSONObject(0);
               }
               
               if(obj_main == null)
                  obj_main = new JSONObject(response.toString());
               
               if(obj_main != null)
                  retvalues = MyHashMap.jsonToMyHashMap(obj_main);
               if(retvalues != null)
                  retvalues.put("response", response);
            }
            catch (JSONException e)
            {
               Globs.gest_errore(null, e, true, false);
            }
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         // disconnect
         if (httpConn != null)
            httpConn.disconnect();
      }

      return(retvalues);
   }
   
   
   /**
    * Sends one article to /Articolo/Insert with the same action-to-method mapping as postClifor.
    * The body is flat: CodiceArticoloMG, CodIva, CurrentDescription, a status and two timestamps.
    */
   public MyHashMap postAnapro(int action, MyHashMap anapro) throws Exception
   {
      String procname = "postAnapro()";
      
      if (Globs.checkNullEmpty(account.getString("host")))
         throw new Exception(procname + " - Errore: parametro host mancante");
      if (anapro == null || anapro.isEmpty())
         throw new Exception(procname + " - Errore: vettore dati articolo non valido!");
      
      MyHashMap retvalues = null;
      if (!doLogin())
         return(retvalues);
      
      HttpURLConnection httpConn = null;
      
      try
      {
            // connect
            String url_params = Globs.DEF_STRING;
            httpConn = (HttpURLConnection) new URL(account.getString("host") + "/Articolo/Insert" + url_params).openConnection();
            httpConn.setConnectTimeout(2000);

            //POST(0), PUT (1), DELETE (2)
            if (action == 0)
               httpConn.setRequestMethod("POST");
            else if (action == 1)
               httpConn.setRequestMethod("PUT");
            else if (action == 2)
               httpConn.setRequestMethod("DELETE");

            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);

            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");
            httpConn.setRequestProperty("Token", TOKEN_STR);

            MyHashMapLink anapro_map_json = new MyHashMapLink();
            anapro_map_json.put("CodiceArticoloMG", anapro.getString("anapro_code"));
            // IndStato is always 0, and Dtcreaz and Dtultagganag get the same current time on
            // every call, whatever the action.
            anapro_map_json.put("IndStato", 0D);
            anapro_map_json.put("CodIva", anapro.getString("anapro_iva"));
            anapro_map_json.put("CurrentDescription", anapro.getString("anapro_descript"));
            anapro_map_json.put("Dtcreaz", Globs.getCurrDateTime(Globs.DATE_API1, Globs.TYPE_DATETIME, false));
            anapro_map_json.put("Dtultagganag", Globs.getCurrDateTime(Globs.DATE_API1, Globs.TYPE_DATETIME, false));

            // convert
            String strdata = (new JSONObject(anapro_map_json)).toString();

            // send request
            if (logabil)
               System.out.println(procname + " - " + httpConn.getRequestMethod() + " DATA: " + strdata);
            // Byte length of the UTF-8 body, since descriptions may hold non-ASCII letters.
            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            // get response
            BufferedReader br = null;

            // da 200 a 204 la richiesta è andata a buon fine
            if (httpConn.getResponseCode() >= HttpURLConnection.HTTP_OK && httpConn.getResponseCode() <= HttpURLConnection.HTTP_NO_CONTENT)
            {
               if (httpConn.getInputStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), StandardCharsets.UTF_8));
            }
            else
            {
               if (httpConn.getErrorStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
               else if (httpConn.getInputStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            }

            StringBuffer response = new StringBuffer();
            if (br != null)
            {
               String inputLine = null;

               while ((inputLine = br.readLine()) != null)
                  response.append(inputLine);

               br.close();
            }

            // error
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT)
               throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");

            // valid response?
            if (Globs.checkNullEmpty(response.toString()))
               throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            if (logabil)
               System.out.println(procname + " - Risposta: " + response.toString());

            // decode response
            JSONObject obj_main = null;

            // As in postClifor, the reply must be a single JSON object or the result stays null.
            try
            {
               // get obj_main
               obj_main = new JSONObject(response.toString());
               if(obj_main != null)
                  retvalues = MyHashMap.jsonToMyHashMap(obj_main);
               if(retvalues != null)
                  retvalues.put("response", response);
            }
            catch (JSONException e)
            {
               Globs.gest_errore(null, e, true, false);
            }
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         // disconnect
         if (httpConn != null)
            httpConn.disconnect();
      }
      
      // Null only on a reply that cannot be decoded; failed statuses were thrown above.
      return(retvalues);
   }
   
   
   /**
    * String-id version of getCliforById for /Articolo/{id}. Unlike that method it has no special
    * case for status 500, which is thrown here with the server's details.
    */
   public MyHashMap getAnaproById(String id) throws Exception
   {
      String procname = "getAnaproById()";
      
      if (Globs.checkNullEmpty(account.getString("host")))
         throw new Exception(procname + " - Errore: parametro host mancante");
      if (Globs.checkNullEmpty(id))
         throw new Exception(procname + " - Errore: parametro \"id\" non valido!");
      
      MyHashMap retvalues = null;
      if (!doLogin())
         return(retvalues);
      
      HttpURLConnection httpConn = null;

      try
      {
            // connect
            httpConn = (HttpURLConnection) new URL(account.getString("host") + "/Articolo/" + id).openConnection();
            httpConn.setConnectTimeout(2000);
            httpConn.setRequestMethod("GET");
            httpConn.setDoOutput(false);
            httpConn.setUseCaches(false);

            httpConn.setRequestProperty("Accept", "text/plain");
            httpConn.setRequestProperty("Token", TOKEN_STR);

            // get response
            BufferedReader br = null;

            // da 200 a 204 la richiesta è andata a buon fine
            if (httpConn.getResponseCode() >= HttpURLConnection.HTTP_OK && httpConn.getResponseCode() <= HttpURLConnection.HTTP_NO_CONTENT)
            {
               if (httpConn.getInputStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), StandardCharsets.UTF_8));
            }
            else
            {
               if (httpConn.getErrorStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
               else if (httpConn.getInputStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            }

            StringBuffer response = new StringBuffer();
            if (br != null)
            {
               String inputLine = null;

               while ((inputLine = br.readLine()) != null)
                  response.append(inputLine);

               br.close();
            }

            // error
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT)
               throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");

            // valid response?
            if (Globs.checkNullEmpty(response.toString()))
               throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            if (logabil)
               System.out.println(procname + " - Risposta: " + response.toString());

            // decode response
            JSONObject obj_main = null;

            try
            {
               // Array replies are reduced to their first object; an empty array ends in
               // JSONException and a null result, as in getCliforById.
               if(response.toString().startsWith("[") && response.toString().endsWith("]"))
               {
                  JSONArray arr_main = new JSONArray(response.toString());
                  if(arr_main != null && arr_main.length() > 0)
                     obj_main = arr_main.getJSONObject(0);
               }
               
               if(obj_main == null)
                  obj_main = new JSONObject(response.toString());

               if(obj_main != null)
                  retvalues = MyHashMap.jsonToMyHashMap(obj_main);
               if(retvalues != null)
                  retvalues.put("response", response);
            }
            catch (JSONException e)
            {
               Globs.gest_errore(null, e, true, false);
            }
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         // disconnect
         if (httpConn != null)
            httpConn.disconnect();
      }

      return(retvalues);
   }
   
   
   /**
    * Sends a document header with its rows to /Documento/Insert. Header fields come from tesdoc
    * and each row from one movmag entry, whose type decides which fields are sent. Only tesdoc is
    * validated; movmag is read directly in the loop.
    */
   public MyHashMap postDocument(int action, MyHashMap tesdoc, ArrayList<MyHashMap> movmag) throws Exception
   {
      String procname = "postDocument()";
      
      if (Globs.checkNullEmpty(account.getString("host")))
         throw new Exception(procname + " - Errore: parametro host mancante");
      if (tesdoc == null || tesdoc.isEmpty())
         throw new Exception(procname + " - Errore: vettore dati documento non valido!");
      
      MyHashMap retvalues = null;
      if (!doLogin())
         return(retvalues);
      
      HttpURLConnection httpConn = null;

      try
      {
            // connect
            String url_params = Globs.DEF_STRING;
            httpConn = (HttpURLConnection) new URL(account.getString("host") + "/Documento/Insert" + url_params).openConnection();
            httpConn.setConnectTimeout(2000);

            //POST(0), PUT (1), DELETE (2)
            if (action == 0)
               httpConn.setRequestMethod("POST");
            else if (action == 1)
               httpConn.setRequestMethod("PUT");
            else if (action == 2)
               httpConn.setRequestMethod("DELETE");

            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);

            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");
            httpConn.setRequestProperty("Token", TOKEN_STR);

            MyHashMapLink tesdoc_map_json = new MyHashMapLink();
            tesdoc_map_json.put("CodDocumento", tesdoc.getString("tesdoc_code"));
            // The sendnumreg flag decides whether the local register and number go with the
            // document; when false, the DEF_STRING and DEF_INT defaults are sent in their place.
            if(tesdoc.getBoolean("sendnumreg"))
            {
               tesdoc_map_json.put("NumReg", tesdoc.getString("tesdoc_group"));
               tesdoc_map_json.put("Numdoc", tesdoc.getInt("tesdoc_num"));
            }
            else
            {
               tesdoc_map_json.put("NumReg", Globs.DEF_STRING);
               tesdoc_map_json.put("Numdoc", Globs.DEF_INT);
            }
            // Sezdoc is fixed to 00. Datadoc and Datareg below get the same value: the tesdoc_date
            // text from getDateDB with T00:00:00 appended, midnight of that day.
            tesdoc_map_json.put("Sezdoc", "00");
            tesdoc_map_json.put("CodpagCg62", tesdoc.getString("tesdoc_codpag"));
            tesdoc_map_json.put("Datadoc", tesdoc.getDateDB("tesdoc_date") + "T00:00:00");
            tesdoc_map_json.put("Datareg", tesdoc.getDateDB("tesdoc_date") + "T00:00:00");
            tesdoc_map_json.put("CodDep", tesdoc.getString("causmag_deposito"));
            tesdoc_map_json.put("CodCliFor", tesdoc.getInt("tesdoc_cliforcode"));
            tesdoc_map_json.put("CliForDest", tesdoc.getString("tesdoc_coddes_1"));
            
            // Gross and net weight totals go in a nested DocumentoDatiAccompagnamento object.
            MyHashMapLink datiacc_map_json = new MyHashMapLink();
            datiacc_map_json.put("Pesolordo", tesdoc.getDouble("tesdoc_totpesolordo"));
            datiacc_map_json.put("Pesonetto", tesdoc.getDouble("tesdoc_totpesonetto"));
            tesdoc_map_json.put("DocumentoDatiAccompagnamento", datiacc_map_json);
            
            // righe
            ArrayList<MyHashMapLink> movmag_vet_json = new ArrayList<MyHashMapLink>();
            // Rows are mapped in list order. ProgrRiga comes from movmag_riga, not from the loop
            // index, so rows skipped below leave gaps in the numbering.
            for(int numrow=0; numrow<movmag.size(); numrow++)
            {
               MyHashMapLink movmag_map_json = new MyHashMapLink();
               
               // typemov 0 is an article row, sent as Indtiporiga 0 with depot, article code,
               // quantity and net price.
               if(movmag.get(numrow).getInt("movmag_typemov").equals(0)) // riga articolo
               {
                  movmag_map_json.put("Indtiporiga", 0);
                  movmag_map_json.put("CoddepMg58", movmag.get(numrow).getString("movmag_codedep"));
                  movmag_map_json.put("ProgrRiga", movmag.get(numrow).getInt("movmag_riga"));
                  movmag_map_json.put("Qta1", movmag.get(numrow).getDouble("movmag_quantita"));
                  movmag_map_json.put("Prezzo1", movmag.get(numrow).getDouble("movmag_preznettiva"));
                  movmag_map_json.put("OpzioneMg5e", Globs.DEF_STRING);
                  movmag_map_json.put("CodartMg66", movmag.get(numrow).getString("movmag_codepro"));
               }
               else if(movmag.get(numrow).getInt("movmag_typemov").equals(1))
               {
                  // typemov 1 rows carry only a description, sent as Indtiporiga 2. A row with an
                  // empty description is skipped by continue before it reaches Righe.
                  if(Globs.checkNullEmpty(movmag.get(numrow).getString("movmag_descpro")))
                     continue;
                  
                  movmag_map_json.put("Indtiporiga", 2);
                  movmag_map_json.put("CoddepMg58", movmag.get(numrow).getString("movmag_codedep"));
                  movmag_map_json.put("ProgrRiga", movmag.get(numrow).getInt("movmag_riga"));
                  movmag_map_json.put("Descart", movmag.get(numrow).getString("movmag_descpro"));
                  movmag_map_json.put("OpzioneMg5e", Globs.DEF_STRING);
               }
               else if(movmag.get(numrow).getInt("movmag_typemov").equals(2))
               {
                  // typemov 2 rows are sent as Indtiporiga 1 with a free description plus quantity
                  // and price, but no article code.
                  movmag_map_json.put("Indtiporiga", 1);
                  movmag_map_json.put("CoddepMg58", movmag.get(numrow).getString("movmag_codedep"));
                  movmag_map_json.put("ProgrRiga", movmag.get(numrow).getInt("movmag_riga"));
                  movmag_map_json.put("Descart", movmag.get(numrow).getString("movmag_descpro"));
                  movmag_map_json.put("Qta1", movmag.get(numrow).getDouble("movmag_quantita"));
                  movmag_map_json.put("Prezzo1", movmag.get(numrow).getDouble("movmag_preznettiva"));
                  movmag_map_json.put("OpzioneMg5e", Globs.DEF_STRING);
               }
               movmag_vet_json.add(movmag_map_json);
            }
            // Righe is a JSON array, empty when movmag is empty.
            tesdoc_map_json.put("Righe", movmag_vet_json);
            
            // convert
            String strdata = (new JSONObject(tesdoc_map_json)).toString();
            
            // send request
            if (logabil)
               System.out.println(procname + " - " + httpConn.getRequestMethod() + " DATA: " + strdata);
            // Declared length must equal the UTF-8 bytes written on the next line.
            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            // get response
            BufferedReader br = null;

            // da 200 a 204 la richiesta è andata a buon fine
            if (httpConn.getResponseCode() >= HttpURLConnection.HTTP_OK && httpConn.getResponseCode() <= HttpURLConnection.HTTP_NO_CONTENT)
            {
               if (httpConn.getInputStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), StandardCharsets.UTF_8));
            }
            else
            {
               if (httpConn.getErrorStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
               else if (httpConn.getInputStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            }

            // The status picks the branch below. 200–204 leads to the empty-body check and JSON
            // decoding. Any other status leads to an exception that carries the body read here.
            StringBuffer response = new StringBuffer();
            if (br != null)
            {
               String inputLine = null;

               while ((inputLine = br.readLine()) != null)
                  response.append(inputLine);

               br.close();
            }

            // success?
            if (httpConn.getResponseCode() >= HttpURLConnection.HTTP_OK && httpConn.getResponseCode() <= HttpURLConnection.HTTP_NO_CONTENT)
            {
               // valid response?
               if (Globs.checkNullEmpty(response.toString()))
                  throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
               if (logabil)
                  System.out.println(procname + " - Risposta: " + response.toString());
               
               // decode response
               JSONObject obj_main = null;
               
               try
               {
                  // get obj_main
                  obj_main = new JSONObject(response.toString());
                  if(obj_main != null)
                     retvalues = MyHashMap.jsonToMyHashMap(obj_main);
                  if(retvalues != null)
                     retvalues.put("response", response);
               }
               catch (JSONException e)
               {
                  Globs.gest_errore(null, e, true, false);
               }
            }
            else
               throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         // disconnect
         if (httpConn != null)
            httpConn.disconnect();
      }
      
      // Null only when a successful reply could not be decoded.
      return(retvalues);
   }
   
   
   /**
    * Queries table tabname through POST /Lookup/{tabname}, with the filter map as the JSON body.
    * An object reply is decoded as it is, an array reply is first wrapped as {"array":[...]}, and
    * an empty array returns null.
    */
   public MyHashMap postLookup(String tabname, MyHashMapLink filters) throws Exception
   {
      String procname = "postLookup()";
      
      if (Globs.checkNullEmpty(account.getString("host")))
         throw new Exception(procname + " - Errore: parametro host mancante");
      
      if (Globs.checkNullEmpty(tabname))
         throw new Exception(procname + " - Errore: parametro nome tabella mancante");
      // A null or empty filter map is rejected, so a lookup never sends {} to the server.
      if (filters == null || filters.isEmpty())
         throw new Exception(procname + " - Errore: parametro filtri di ricerca non può essere vuoto!");

      MyHashMap retvalues = null;
      if (!doLogin())
         return(retvalues);
  
      HttpURLConnection httpConn = null;

      try
      {
            // connect
            httpConn = (HttpURLConnection) new URL(account.getString("host") + "/Lookup/" + tabname).openConnection();
            httpConn.setConnectTimeout(2000);
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);

            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");
            httpConn.setRequestProperty("Token", TOKEN_STR);

            // convert
            String strdata = (new JSONObject(filters)).toString();

            // send request
            if (logabil)
               System.out.println(procname + " - " + httpConn.getRequestMethod() + " DATA: " + strdata);
            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            // get response
            BufferedReader br = null;

            // da 200 a 204 la richiesta è andata a buon fine
            if (httpConn.getResponseCode() >= HttpURLConnection.HTTP_OK && httpConn.getResponseCode() <= HttpURLConnection.HTTP_NO_CONTENT)
            {
               if (httpConn.getInputStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), StandardCharsets.UTF_8));
            }
            else
            {
               if (httpConn.getErrorStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
               else if (httpConn.getInputStream() != null)
                  br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            }

            StringBuffer response = new StringBuffer();
            if (br != null)
            {
               String inputLine = null;

               while ((inputLine = br.readLine()) != null)
                  response.append(inputLine);

               br.close();
            }

            // error
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT)
               throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");

            // valid response?
            if (Globs.checkNullEmpty(response.toString()))
               throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            if (logabil)
               System.out.println(procname + " - Risposta: " + response.toString());
            
            // An empty array [] means no match and returns null before decoding; postClifor tests
            // for null rather than for an empty list.
            if (response.toString().equalsIgnoreCase("[]"))
               return(null);

            // decode response
            JSONObject obj_main = null;

            try
            {
               // jsonToMyHashMap is fed a JSON object, so an array reply is wrapped in place:
               // [{"Codice":1}] becomes {"array":[{"Codice":1}]}, which postClifor reads back with
               // getArrayList("array"). The buffer itself changes, so the response entry below
               // holds the wrapped text.
               if(response.toString().startsWith("[") && response.toString().endsWith("]"))
               {
                  response.insert(0, "{\"array\":");
                  response.append("}");
               }
               
               // get obj_main
               obj_main = new JSONObject(response.toString());
               if(obj_main != null)
                  retvalues = MyHashMap.jsonToMyHashMap(obj_main);
               if(retvalues != null)
                  retvalues.put("response", response);
            }
            catch (JSONException e)
            {
               Globs.gest_errore(null, e, true, false);
            }
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         // disconnect
         if (httpConn != null)
            httpConn.disconnect();
      }

      // Null for an empty result or a reply that cannot be decoded; failed statuses are thrown
      // above.
      return(retvalues);
   }
   
}
