/*
 * Wraps the shop's REST API, rooted at the account host plus api/v1, for the management program.
 * It logs in with the account's user and password and keeps the bearer token, its owner and its
 * expiry in static fields shared by all instances. Through HttpURLConnection it sends product,
 * category, manufacturer, price list, tax, stock, picture, document and registry requests. Each
 * request method checks its inputs, calls doLogin, which reuses the token while checkSession
 * accepts it, builds a JSON or multipart body, and reads the reply as one line of text. Outside
 * doLogin, a 429 reply makes a method sleep MANYREQ_WAIT milliseconds and call itself again with
 * the same arguments. Other rejected statuses throw, except in the lookups that return errnum,
 * errmex and errdet; JSON replies become a MyHashMap holding the raw text under response.
 */
package program.ecommerce.myshop;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.MyHashMapLink;

/**
 * Each instance keeps its own account map, but the token, its owner key, its expiry and the 429
 * wait are static, so a login made by one instance overwrites what every other instance sees.
 * checkSession compares TOKEN_ACC with this instance's host and user to decide whether the stored
 * token belongs to it. Every public request method is self-contained: it opens its own connection,
 * sets the bearer header from TOKEN_STR after doLogin has run, and disconnects in finally whether
 * it returns or throws.
 */
public class MyShopApi {
    /**
     * Static, so one bearer token is shared by every instance in the JVM. doLogin reuses it only
     * while checkSession sees it unexpired and obtained for the same host and user as this
     * instance.
     */
    public static       String  TOKEN_STR     = Globs.DEF_STRING;
    /**
     * Holds the host and user, joined by a newline as tokenAccount builds them, of the login that
     * produced TOKEN_STR. doLogin sets it in the same step that stores the token. checkSession
     * refuses the token when this instance's pair differs, for example after an instance bound to
     * another account has logged in.
     */
    private static      String  TOKEN_ACC     = Globs.DEF_STRING; // host e utente del token
    /**
     * Expiry of TOKEN_STR as local date-time text with a space between date and time, written by
     * doLogin from expiresOnUtc or expiresOn. checkSession compares it as a string with the
     * current time, so both texts must use the same field order and zero padding. While
     * Globs.checkNullEmptyDateTime treats it as empty, checkSession returns false and every
     * request logs in again.
     */
    public static       String  TOKEN_SCAD    = Globs.DEF_STRING;
    /**
     * Milliseconds that each request method sleeps after a 429 reply before calling itself again.
     * It starts at 5000, and doLogin replaces it with rateLimit.windowInSeconds times 1000, so a
     * window of 30 gives 30000. Because the field is static, the latest login of any instance sets
     * the wait for all of them.
     */
    public static       long    MANYREQ_WAIT  = 5000; // intervallo wait in milli in caso di manyrequest
    /**
     * The constructor appends this to the host, so a host x becomes x/api/v1, and every endpoint
     * path is added after that with its own leading slash.
     */
    public static final String  API_VERSION   = "v1"; // la versione delle API

    /**
     * The caller's account map, kept by reference; the constructor rewrites its myshopacc_api_host
     * entry in place. It stays null when the constructor receives a null or empty map, and each
     * request method reads the host from it before anything else, so such an instance cannot send
     * requests.
     */
    private MyHashMap       account     = null;
    /**
     * Produces UTC time with milliseconds and no zone offset, e.g. the pattern
     * yyyy-MM-ddTHH:mm:ss.SSS. It is used for the CreatedOnUtc and UpdatedOnUtc body fields.
     */
    private SimpleDateFormat sdf        = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    {
        // Instance initializer: it runs before the constructor body, so the UTC zone is set before
        // any timestamp is formatted.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * When true, request bodies and server replies are printed to standard output, and the login
     * body is printed with the password shown as ***. Nothing in this class assigns it again, so
     * logging stays on.
     */
    private boolean         logabil     = true;

    /**
     * Normalises the API base in the account map: a trailing slash is added if there is none, then
     * api/ plus API_VERSION, so host x becomes x/ and then x/api/v1. When host, user or pass is
     * empty, the map is still kept but the host is left as given, and doLogin later throws for the
     * empty field. Because the change is written into the caller's map, that map must hold the
     * bare host; building a second instance from the same map appends the suffix a second time.
     */
    public MyShopApi(MyHashMap account) {
        if (account == null || account.isEmpty()) {
            return;
        }
        this.account = account;

        // Returns before any host change when one of the three credentials is empty; the account
        // reference has already been stored above.
        if (account.getString("myshopacc_api_host").isEmpty() || account.getString("myshopacc_api_user").isEmpty() || account.getString("myshopacc_api_pass").isEmpty()) {
            return;
        }
        // The slash goes in first so that hosts written with or without a trailing slash both end
        // up with exactly one slash before api.
        if (!account.getString("myshopacc_api_host").endsWith("/")) {
            account.put("myshopacc_api_host", (account.getString("myshopacc_api_host") + "/"));
        }
        account.put("myshopacc_api_host", (account.getString("myshopacc_api_host") + "api/" + API_VERSION));

    }
    
    /**
     * Reports whether TOKEN_STR can be reused without a new login. Returns false when there is no
     * token for this host and user, no expiry, or the expiry has been reached.
     */
    public boolean checkSession() throws Exception {
        // The token counts as reusable only if it is non-empty, was issued for the same host and
        // user, has an expiry, and the current time text sorts before that expiry. A true result
        // lets doLogin skip the network login entirely.
        boolean ret = false;
        // Since the token fields are static, this owner check stops an instance from using a token
        // obtained by another instance for a different host or user.
        if (Globs.checkNullEmpty(TOKEN_STR) || !TOKEN_ACC.equals(tokenAccount())) {
            return ret;
        }
        if (!Globs.checkNullEmptyDateTime(TOKEN_SCAD)) {
            // Globs.DATE_DBS and TYPE_DATETIME choose the text layout of the current time. The
            // test below is a plain string comparison, so it orders times correctly only while
            // this text and TOKEN_SCAD share the same layout.
            String currdatetime = Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false);
            // compareTo below zero means the current time sorts strictly before the expiry; when
            // the two texts are equal the token is treated as expired.
            if (currdatetime.compareTo(TOKEN_SCAD) < 0) {
                ret = true;
            }
        }       
        return ret;
        // true - sessione in corso ancora valida
        // false - sessione scaduta o non iniziata
    } // checkSession

    /**
     * Builds the key stored in TOKEN_ACC from the normalised host, a newline and the user, so host
     * x/api/v1 and user u give x/api/v1, newline, u. The newline keeps host and user apart inside
     * the key. Returns Globs.DEF_STRING when the instance has no account.
     */
    private String tokenAccount() {
        if (account == null) { return Globs.DEF_STRING; }
        return account.getString("myshopacc_api_host") + "\n" + account.getString("myshopacc_api_user");
    }
    
    /**
     * Makes sure TOKEN_STR holds a usable bearer token before a request. It checks the three
     * credentials, returns at once when checkSession accepts the stored token, and otherwise posts
     * username and password as JSON to Authentication/login. On status 200 with a parsable object
     * it stores the token, its owner key, its expiry and possibly the rate-limit wait in the
     * static fields and returns true. Any other status, an empty body or a body that parses to
     * nothing throws. Unlike the request methods, it does not wait and retry on 429.
     */
    public boolean doLogin() throws Exception {
        boolean ret = false;
        String procname = "doLogin()";
        
        // The credential checks run before checkSession, so an account with an empty field fails
        // even while a valid token is cached.
        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (Globs.checkNullEmpty(account.getString("myshopacc_api_user"))) { throw new Exception(procname + " - Errore: parametro user mancante"); }
        if (Globs.checkNullEmpty(account.getString("myshopacc_api_pass"))) { throw new Exception(procname + " - Errore: parametro pass mancante"); }

        // When the cached token still belongs to this host and user and has not expired, no
        // connection is opened at all.
        if (checkSession()) {
            return true;
        }
        HttpURLConnection httpConn = null;
        try {
            // The host already ends in api/v1 from the constructor, so the login path adds its own
            // leading slash.
            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Authentication/login").openConnection();

            // Only the connect phase is limited to 2000 ms; no read timeout is set on this
            // connection.
            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Content-Type", "application/json");

            // JSONObject.quote escapes and wraps each value in quotes, so a password that contains
            // a double quote or a backslash is sent escaped and the JSON text stays well formed.
            String strdata = "{" +
                                    "\"username\": " +  JSONObject.quote(account.getString("myshopacc_api_user")) + "," +
                                    "\"password\": " +  JSONObject.quote(account.getString("myshopacc_api_pass")) +
                              "}";
            // la password non viene scritta nel log
            if (logabil) { System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: {\"username\": " + JSONObject.quote(account.getString("myshopacc_api_user")) + ",\"password\": \"***\"}"); }

            // The fixed length is the UTF-8 byte count rather than the character count, so a user
            // name with accented letters still gets a matching Content-Length; the mode has to be
            // set before the output stream is opened.
            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            BufferedReader br = null;

            // For non-200 statuses the server's error text is read from the error stream. The
            // first getResponseCode call sends the request and waits for the status; later calls
            // return the stored code, so repeating it does not send the request again.
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else {
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            // readLine drops the line breaks, so a reply spread over several lines is joined into
            // one; JSON parsing does not need them.
            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            // The status is checked only after the body has been read, so the exception message
            // can include the server's details.
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            MyHashMap values = null;
            JSONObject obj_main = null;

            // A reply that is not a JSON object is passed to Globs.gest_errore; if that call
            // returns, values stays null and the check below throws, so a login only succeeds with
            // a parsed body.
            try {
                obj_main = new JSONObject(response.toString());
                if (obj_main != null) { values = MyHashMap.jsonToMyHashMap(obj_main); }
                if (values != null) { values.put("response", response); }
            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }
            if (values == null) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            // The token and its owner key are recorded together, so from this point checkSession
            // on this instance matches the new token.
            TOKEN_STR  = values.getString("token");
            TOKEN_ACC  = tokenAccount();
            // expiresOnUtc takes precedence over expiresOn. Its first 19 characters, the date and
            // a time such as 10:15:30, are read as UTC and converted to the JVM default zone: in a
            // zone one hour ahead this gives 11:15:30, stored as ISO text with the T replaced by a
            // space. substring(0,19) throws if the text is shorter than 19 characters.
            if (values.containsKey("expiresOnUtc")) {
            
                ZonedDateTime date_cur = ZonedDateTime.of(LocalDateTime.parse(values.getString("expiresOnUtc").substring(0,19)), ZoneOffset.UTC);
                if (date_cur != null) {
                    TOKEN_SCAD = date_cur.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime().toString().replace("T"," ");
                }                
            } else if (values.containsKey("expiresOn")) {
                // Fallback when only expiresOn is present. The first 19 characters are kept with
                // no zone conversion, and the "T" becomes a space.
                TOKEN_SCAD = values.getString("expiresOn").substring(0,19).replace("T"," ");
            }
            // windowInSeconds is copied into MANYREQ_WAIT only when it differs from Globs.DEF_INT,
            // so a reply without that field leaves the previous wait in place; a window of 30
            // seconds sets 30000 ms.
            if (values.containsKey("rateLimit")) {
                MyHashMap rateLimit = values.getMyHashMap("rateLimit");
                if (rateLimit != null) {
                    if (!rateLimit.getInt("windowInSeconds").equals(Globs.DEF_INT)) {
                        MANYREQ_WAIT = rateLimit.getInt("windowInSeconds") * 1000;
                    }
                }

            }
                                            
            ret = true;
            
        } catch (Exception e) {
            throw e;
        } finally {
            // The finally block runs after a successful login and after every exception, releasing
            // the connection opened for this call.
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return ret;
    } // doLogin

    /* --- ARTICOLI ---
        action: 0 - inserimento (POST), 1 - aggiornamento (PUT), 2 - cancellazione (DELETE)
    */
    public MyHashMap postProduct(int action, MyHashMap valpro) throws Exception {
        // Creates an article with action 0 (POST to Product), updates it with 1 (PUT to
        // Product/{id}) or deletes it with 2 (DELETE to Product/{id}). For create and update it
        // builds a product JSON from the anapro_* fields of valpro, with one variant that holds
        // one attribute combination; delete sends an empty body. Statuses 200 to 204 count as
        // success, and the JSON object reply becomes the returned map.
        String procname = "postProduct()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (valpro == null || valpro.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati articolo non valido!"); }

        MyHashMap retvalues = null;

        // The Authorization header below reads TOKEN_STR after this call, so doLogin has to run
        // before the connection is configured.
        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            String url_params = Globs.DEF_STRING;
            // For update and delete the id becomes the last path segment, so id 42 gives
            // Product/42; creation posts to Product without an id.
            if (action != 0) {
                url_params = "/" + valpro.getString("id");
            }
            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Product" + url_params).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            if (action == 0) {
                httpConn.setRequestMethod("POST");
            } else if (action == 1) {
                httpConn.setRequestMethod("PUT");
            } else if (action == 2) {
                httpConn.setRequestMethod("DELETE");
            }
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");

            // DELETE carries no JSON; the explicit zero length matches the unchanged default
            // strdata, which is still streamed below.
            if (action == 2) {
                httpConn.setRequestProperty("Content-Length", "0");
            }

            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            String strdata=Globs.DEF_STRING;
            
            // The body is built only for create and update; for delete strdata keeps its default
            // value and goes through the same fixed-length write.
            if (action != 2) {
                String strProductId = Globs.DEF_STRING; // UPDATE
                // Update bodies repeat the id from the path, inserted unquoted as a JSON number
                // read with getInt.
                if (action != 0) strProductId = "\"id\": " + valpro.getInt("id") + ",";

                String CreatedOnUtc = Globs.DEF_STRING; // CREATE
                // CreatedOnUtc is sent only on create and UpdatedOnUtc only on update, both
                // formatted by sdf in UTC. Each fragment ends with a comma because in both the
                // product and the variant another field always follows it.
                if (action == 0) { CreatedOnUtc = "\"CreatedOnUtc\": \"" + sdf.format(new Date()) + "\","; }

                String UpdatedOnUtc = Globs.DEF_STRING; // UPDATE
                if (action == 1) { UpdatedOnUtc = "\"UpdatedOnUtc\": \"" + sdf.format(new Date()) + "\","; }

                String ProductVariants = Globs.DEF_STRING;
                String ProductVarCombs = Globs.DEF_STRING;
                String strVariantId = Globs.DEF_STRING;
                String strVarCombId = Globs.DEF_STRING;
                if (action == 1) { // UPDATE
                    // Variant and combination ids are added only on update, and only when id and
                    // id_varprod differ from Globs.DEF_INT; the combination id also needs
                    // id_varcomb. Otherwise the variant and the combination are sent without ids.
                    if (valpro.containsKey("id") && !valpro.getInt("id").equals(Globs.DEF_INT) && !valpro.getInt("id_varprod").equals(Globs.DEF_INT))
                    {
                        strVariantId ="\"id\": " + valpro.getString("id_varprod") + "," +
                                        "\"ProductId\": " + valpro.getString("id") + ",";
                        if (!valpro.getInt("id_varcomb").equals(Globs.DEF_INT)) {
                            strVarCombId ="\"id\": " + valpro.getString("id_varcomb") + "," +
                                        "\"ProductVariantId\": " + valpro.getString("id_varprod") + ",";
                        }
                    }
                }
                String strGtin = Globs.DEF_STRING;
                // Gtin falls back to the article code when anapro_riforn is empty, so an empty
                // riforn with code A1 gives Gtin A1. The same fragment is used in both the variant
                // and the combination.
                if (!valpro.getString("anapro_riforn").isEmpty()) {
                    strGtin = "\"Gtin\": " + JSONObject.quote(valpro.getString("anapro_riforn")) + ",";
                } else {
                    strGtin = "\"Gtin\": " + JSONObject.quote(valpro.getString("anapro_code")) + ",";
                }

                String IsTaxExempt = "false";
                String TaxCategoryId = Globs.DEF_STRING;

                // TaxCategoryId is inserted unquoted, so the stored text has to be a JSON number
                // already; when the key is absent or empty, the field is left out.
                if (valpro.containsKey("TaxCategoryId") && !valpro.getString("TaxCategoryId").isEmpty()) {
                    TaxCategoryId = "\"TaxCategoryId\": " + valpro.getString("TaxCategoryId") + ",";
                }
                // IsTaxExempt stays false unless the key exists and getBoolean returns true.
                if (valpro.containsKey("IsTaxExempt")) {
                    if (valpro.getBoolean("IsTaxExempt")) { IsTaxExempt = "true"; }
                }

                // This combination array is built first but placed at the end of the variant
                // object; its leading comma lets it follow IsproductVariantKit directly.
                ProductVarCombs = ",\"productVariantAttributeCombinations\": [{" + strVarCombId + strGtin +
                                        "\"ProductVariantAttributeCombinationPrices\": []" +
                                    "}]";

                // The variant repeats Name and Gtin and carries weight and dimensions. The
                // getDouble values print as Java double text, so 1.5 stays 1.5 and 2 becomes 2.0,
                // both valid JSON numbers.
                ProductVariants = ",\"productVariants\": [{" + strVariantId +
                                    "\"Name\": " + JSONObject.quote(valpro.getString("anapro_descript")) + "," +
                                    strGtin +
                                    "\"IsTaxExempt\": " + IsTaxExempt + "," +
                                    TaxCategoryId +
                                    "\"Weight\": " + valpro.getDouble("anapro_pesonetto") + "," +
                                    "\"Length\": " + valpro.getDouble("anapro_profond")  + "," +
                                    "\"Width\": " + valpro.getDouble("anapro_larghezza") + "," + // width
                                    "\"Height\": " + valpro.getDouble("anapro_altezza") + "," +
                                    "\"published\": true" + "," +
                                    CreatedOnUtc +
                                    UpdatedOnUtc +
                                    "\"IsproductVariantKit\": false" + 
                                    ProductVarCombs +        
                                    "}]";



                // ShortDescription is the description with spaces turned into hyphens, so Red Shoe
                // becomes Red-Shoe. published takes anapro_ecomm_abil verbatim and unquoted, so
                // that field must hold true or false. ProductTypeId, State and MeasurementUnitId
                // are fixed literals.
                strdata = "{" +
                                strProductId +
                                "\"Name\": " +  JSONObject.quote(valpro.getString("anapro_descript")) + "," +
                                "\"ShortDescription\": " +  JSONObject.quote(valpro.getString("anapro_descript").replace(" ", "-")) + "," +
                                "\"ShowOnHomePage\": " + "false" + "," +
                                "\"LimitedToStores\": " + "false" + "," +
                                "\"published\": " + valpro.getString("anapro_ecomm_abil") + "," +
                                CreatedOnUtc +
                                UpdatedOnUtc +
                                "\"ProductTypeId\": " + "0" + "," +
                                "\"Sku\": " +  JSONObject.quote(valpro.getString("anapro_code")) + "," +
                                "\"UnitOfMeasure\": " +  JSONObject.quote(valpro.getString("anapro_unitamis")) + "," +
                                "\"State\": " + "0" + "," +
                                "\"MeasurementUnitId\": " + "1" +
                                ProductVariants +
                            "}";
                // Only create and update bodies are printed; a delete logs nothing before the
                // reply.
                if (logabil) { System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: " + strdata); }
            }
            // This runs for every action, delete included, with the UTF-8 byte count of strdata as
            // the length.
            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            BufferedReader br = null;

            // Any status from 200 through 204 is accepted; everything else, 429 included, enters
            // this branch, where 429 is handled before the error body is read.
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                // On 429 the method sleeps MANYREQ_WAIT, disconnects and calls itself with the
                // same action and data. The nested call runs doLogin again and rebuilds the whole
                // body with fresh timestamps. An interrupt during the sleep is ignored and the
                // retry starts at once. Each further 429 repeats the sleep and the call, and the
                // outer finally still disconnects this connection after the nested call returns.
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return postProduct(action, valpro);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            // A 2xx outside the accepted range, such as 206, also ends here, with the reply body
            // in the message.
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            // An accepted status with no body, which a 204 normally has, still throws here, so
            // callers get a map only when the server sent text.
            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            // Only a JSON object is parsed here; an array or plain text goes to Globs.gest_errore
            // and, if that call returns, the method returns null. The raw StringBuffer itself, not
            // a String, is stored under response next to the parsed fields.
            try {
                
                obj_main = new JSONObject(response.toString());
                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }
            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;
    } // postProduct

    
    /**
     * Fetches one product with GET Product/GetById/{id}, where the id is read through getInt. An
     * array reply is reduced to its first element, and an object reply is used as it is. Error
     * statuses throw after the 429 check, and the parsed map carries the raw text under response.
     */
    public MyHashMap getProductById(MyHashMap values) throws Exception {

        String procname = "getProductById()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            // The id check runs inside try, so the finally block still runs; no connection exists
            // yet at this point.
            if (!values.containsKey("id")) { throw new Exception(procname + " - Errore: parametro \"id\" non valido!"); }

            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Product/GetById/"+values.getInt("id")).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("GET");
            // No body is written, so the GET is sent by the first getResponseCode call below.
            httpConn.setDoOutput(false);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "text/plain");
            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);
            BufferedReader br = null;
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return getProductById(values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                // dovrebbe essere un array di 1 elemento il dettaglio 
                if (response.toString().startsWith("[") && response.toString().endsWith("]")) {
                    JSONArray arr_main = new JSONArray(response.toString());
                    if (arr_main != null  && arr_main.length() > 0) {
                        obj_main = arr_main.getJSONObject(0);
                    }
                } 
                if (obj_main == null) {
                    obj_main = new JSONObject(response.toString());
                }
                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;
    } // getProductById


    /* --- CATEGORIE PRODOTTI ---    
        action: 0 - inserimento (POST), 1 - aggiornamento (PUT), 2 - cancellazione (DELETE)
    */
    public MyHashMap postCategory(int action, MyHashMap values) throws Exception {
        // Creates, updates or deletes a product category on Category or Category/{id}, with the
        // same action codes as postProduct. The body holds the name from catprod_descript, a fixed
        // parentCategoryId of 0 and the timestamp for the action. Unlike postProduct, the body is
        // also built and sent on delete, where it carries the id and neither timestamp.
        String procname = "postCategory()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            String url_params = Globs.DEF_STRING;
            if (action != 0) {
                // The path segment uses getString while the body id below uses getInt on the same
                // key, so both readings of id end up in one request.
                url_params = "/" + values.getString("id");
            }

            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Category" + url_params).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            if (action == 0) {
                httpConn.setRequestMethod("POST");
            } else if (action == 1) {
                httpConn.setRequestMethod("PUT");
            } else if (action == 2) {
                httpConn.setRequestMethod("DELETE");
            }
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");

            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            String strid = Globs.DEF_STRING; // UPDATE
            if (action != 0) strid = "\"id\": " + values.getInt("id") + ",";
            String CreatedOnUtc = Globs.DEF_STRING; // CREATE
            // Here the timestamp fragments start with a comma because they follow
            // parentCategoryId, the last fixed field; on create the body ends with
            // "parentCategoryId": 0,"CreatedOnUtc": "..." and then the closing brace.
            if (action == 0) { CreatedOnUtc = ",\"CreatedOnUtc\": \"" + sdf.format(new Date()) + "\""; }

            String UpdatedOnUtc = Globs.DEF_STRING; // UPDATE
            if (action == 1) { UpdatedOnUtc = ",\"UpdatedOnUtc\": \"" + sdf.format(new Date()) + "\""; }

            String strdata = "{" +
                                    strid +
                                    "\"name\": " + JSONObject.quote(values.getString("catprod_descript")) + "," +
                                    "\"parentCategoryId\": 0" +  
                                    CreatedOnUtc +
                                    UpdatedOnUtc +
                                "}";
            if (logabil) { System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: " + strdata); }

            // The length is taken from the same UTF-8 bytes that are written next, so the
            // announced Content-Length and the bytes sent always agree.
            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            BufferedReader br = null;

            // Statuses 200 to 204 are accepted; because getResponseCode keeps the status after the
            // first call, the repeated checks do not cause further exchanges.
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    // The retry passes the same action and map, so a create that hit 429 is sent
                    // again as a create.
                    return postCategory(action, values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }


            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                // A category reply has to be a single JSON object; no array handling is done here.
                obj_main = new JSONObject(response.toString());
                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;
    } // postCategory
    
    // POST /Category/SetProductCategoryMapping - collega un prodotto a una categoria
    public MyHashMap SetProductCategoryMapping(MyHashMap values) throws Exception {
        // Links a product to a category by posting productId and categoryId, both read with getInt
        // and sent as bare numbers. Unlike most methods here, only status 200 counts as success,
        // so 201 or 204 is reported as an HTTP error; 429 gets the usual wait and retry.
        String procname = "SetProductCategoryMapping()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Category/SetProductCategoryMapping").openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");

            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            // With product 12 and category 3 the body is {"productId": 12,"categoryId": 3}.
            String strdata = "{" +
                                "\"productId\": " + values.getInt("productId") + "," +
                                "\"categoryId\": " + values.getInt("categoryId") +
                              "}";
            if (logabil) { System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: " + strdata); }

            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            BufferedReader br = null;

            // The 429 test sits inside the non-200 branch, so the retry path is reached only for
            // that status.
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return SetProductCategoryMapping(values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            // Any status other than 200, including another 2xx, throws here with the server's
            // details.
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                obj_main = new JSONObject(response.toString());
                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }      
            
        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;
    } // SetProductCategoryMapping

    /* --- MARCHE ---
        action: 0 - inserimento (POST), 1 - aggiornamento (PUT), 2 - cancellazione (DELETE)
    */

    public MyHashMap postManufacturer(int action, MyHashMap values) throws Exception {
        // Creates, updates or deletes a manufacturer on Manufacturer or Manufacturer/{id}. Only
        // the name from tabmarca_descript and, on update and delete, the id come from values;
        // template, picture, page size, ACL, store, published, deleted and display order are fixed
        // in the text.
        String procname = "postManufacturer()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            String url_params = Globs.DEF_STRING;
            if (action != 0) {
                url_params = "/" + values.getString("id");
            }

            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Manufacturer" + url_params).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            if (action == 0) {
                httpConn.setRequestMethod("POST");
            } else if (action == 1) {
                httpConn.setRequestMethod("PUT");
            } else if (action == 2) {
                httpConn.setRequestMethod("DELETE");
            }
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");

            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            String strid = Globs.DEF_STRING; // UPDATE
            if (action != 0) strid = "\"id\": " + values.getInt("id") + ","; 
            String CreatedOnUtc = Globs.DEF_STRING; // CREATE
            // The timestamp fragments begin with a comma because they come after displayOrder, the
            // last fixed field of the object.
            if (action == 0) { CreatedOnUtc = ",\"CreatedOnUtc\": \"" + sdf.format(new Date()) + "\""; }

            String UpdatedOnUtc = Globs.DEF_STRING; // UPDATE
            if (action == 1) { UpdatedOnUtc = ",\"UpdatedOnUtc\": \"" + sdf.format(new Date()) + "\""; }

            String strdata = "{" +
                                    strid +
                                    "\"name\": " + JSONObject.quote(values.getString("tabmarca_descript")) + "," + // Nome
                                    "\"manufacturerTemplateId\": 0" + "," +
                                    "\"pictureId\": 0" + "," +
                                    "\"pageSize\": 0" + "," +
                                    "\"allowCustomersToSelectPageSize\": true" + "," +
                                    "\"subjectToAcl\": false" + "," +
                                    "\"limitedToStores\": false" + "," +
                                    "\"published\": true" + "," +
                                    "\"deleted\": false" + "," +
                                    "\"displayOrder\": 0" + 
                                    CreatedOnUtc +
                                    UpdatedOnUtc +                                    
                                 "}";
            if (logabil) { System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: " + strdata); }

            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);

            // The stream is kept in a local variable here, so the write, flush and close all act
            // on that one object.
            OutputStream outputStream = httpConn.getOutputStream();
            outputStream.write(strdata.getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
            outputStream.close();

            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    // The retried call reads the same map again, so any change made to it
                    // meanwhile by other code would be sent.
                    return postManufacturer(action, values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }



            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                // As in postCategory, only a JSON object reply is turned into a map.
                obj_main = new JSONObject(response.toString());
                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;


    } // postManufacturer

    /**
     * Posts productId and manufacturerId to Manufacturer/SetProductManufacturerMapping, following
     * the same flow as SetProductCategoryMapping. Only status 200 counts as success, and the JSON
     * object reply becomes the returned map.
     */
    public MyHashMap SetProductManufacturerMapping(MyHashMap values) throws Exception {
        String procname = "SetProductManufacturerMapping()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Manufacturer/SetProductManufacturerMapping").openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");

            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            // Both ids go through getInt and are inserted unquoted, so product 12 and manufacturer
            // 3 give {"productId": 12,"manufacturerId": 3}.
            String strdata = "{" +
                                "\"productId\": " + values.getInt("productId") + "," + 
                                "\"manufacturerId\": " + values.getInt("manufacturerId") +
                              "}";
            if (logabil) { System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: " + strdata); }

            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            BufferedReader br = null;

            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return SetProductManufacturerMapping(values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            // A 2xx status other than 200 also reaches this throw.
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                obj_main = new JSONObject(response.toString());
                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }      
            
        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;
    }

    
     /* --- ANAGRAFICA LISTINI ---
        action: 0 - inserimento (POST), 1 - aggiornamento (PUT), 2 - cancellazione (DELETE)
    */
    public MyHashMap postPriceList(int action, MyHashMap values) throws Exception {
        // Creates, updates or deletes a price list on PriceList or PriceList/{id}, sending the
        // name from listin_descript and a fixed Action of SELL.
        String procname = "postPriceList()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            String url_params = Globs.DEF_STRING;
            if (action != 0) {
                url_params = "/" + values.getString("id");
            }

            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/PriceList" + url_params).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            if (action == 0) {
                httpConn.setRequestMethod("POST");
            } else if (action == 1) {
                httpConn.setRequestMethod("PUT");
            } else if (action == 2) {
                httpConn.setRequestMethod("DELETE");
            }
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");

            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);


            String strid = Globs.DEF_STRING; // UPDATE
            if (action != 0) strid = "\"id\": " + values.getInt("id") + ","; 

            // On create with the description Retail, the body is {"Name": "Retail","Action":
            // "SELL"}; update and delete add the id in front.
            String strdata = "{" +
                                    strid +
                                    "\"Name\": " + JSONObject.quote(values.getString("listin_descript")) + "," +
                                    "\"Action\": " + "\"" + "SELL" +  "\"" +  
                              "}";
            if (logabil) { System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: " + strdata); }

            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return postPriceList(action, values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }



            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                obj_main = new JSONObject(response.toString());
                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;


    } // postPriceList

    // POST /PriceList/CreateProductPrice/{productId}?priceListId=..&newPrice=..&isNetPrice=..&countryId=..
    public boolean CreateProductPrice(MyHashMap values) throws Exception {    
        // Sets a product's price in a price list with a POST that has no body. The productId is
        // the last path segment, and priceListId, newPrice, isNetPrice and countryId form the
        // query string. Statuses 200 and 201 count as success. The reply is logged but not parsed,
        // so the method returns true or throws.
        String procname = "CreateProductPrice()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        boolean ret = false;

        if (!doLogin()) {
            return ret;
        }
        HttpURLConnection httpConn = null;
        try {
            // The values are appended as they are read, without URL encoding, so they must not
            // contain spaces, ampersands or similar characters. newPrice uses Java double text, so
            // 9.9 becomes newPrice=9.9 and 10 becomes newPrice=10.0.
            String url_params = values.getString("productId") +
                                "?priceListId=" + values.getString("priceListId") +
                                "&newPrice=" + values.getDouble("newPrice") +      
                                "&isNetPrice=" + values.getString("isNetPrice") +      
                                "&countryId=" + values.getString("countryId");

            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/PriceList/CreateProductPrice/" + url_params).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("POST");
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            // Content-Length 0 and fixed-length mode 0 together describe an empty body; closing
            // the output stream without writing completes the request.
            httpConn.setRequestProperty("Content-Type", "text/plain");
            httpConn.setRequestProperty("Content-Length", "0");            

            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            // richiesta senza corpo: i dati sono tutti nell'url
            httpConn.setFixedLengthStreamingMode(0);

            httpConn.getOutputStream().close();


            if (logabil) { System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: /PriceList/CreateProductPrice/" + url_params); }


            BufferedReader br = null;

            // The upper bound here is HTTP_CREATED (201) instead of 204, so statuses 202 to 204
            // are treated as errors.
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_CREATED) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return CreateProductPrice(values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }



            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_CREATED) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }
            // No empty-body check comes before this, so an accepted status with no text still
            // returns true; the status line is logged together with whatever body came back.
            if (logabil) { System.out.println(procname + " - Risposta HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " - Dettagli: " + response.toString()); }

            ret = true;

        } catch (Exception e) {
            ret = false;
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return ret;

    } // CreateProductPrice

    /* --- ALIQUOTE IVA ---
        action: 0 - inserimento (POST), 1 - aggiornamento (PUT), 2 - cancellazione (DELETE)
    */
    public MyHashMap postTaxCategoryRate(int action, MyHashMap values) throws Exception {
        // Creates, updates or deletes a tax category on TaxCategory or TaxCategory/{id}. The body
        // carries the VAT description from tabiva_descript and a DisplayOrder of 0, plus the id
        // for update and delete.
        String procname = "postTaxCategoryRate()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            String url_params = Globs.DEF_STRING;
            if (action != 0) {
                url_params = "/" + values.getString("id");
            }

            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/TaxCategory" + url_params).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            if (action == 0) {
                httpConn.setRequestMethod("POST");
            } else if (action == 1) {
                httpConn.setRequestMethod("PUT");
            } else if (action == 2) {
                httpConn.setRequestMethod("DELETE");
            }
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");

            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);


            String strid = Globs.DEF_STRING; // UPDATE
            if (action != 0) strid = "\"id\": " + values.getInt("id") + ","; 

            String taxrates = Globs.DEF_STRING;

            // With the description Standard on create, the body is {"Name":
            // "Standard","DisplayOrder": 0}.
            String strdata = "{" +
                                    strid + 
                                    "\"Name\": " + JSONObject.quote(values.getString("tabiva_descript")) + "," + // descrizione IVA
                                    "\"DisplayOrder\": 0" +
                                    taxrates +
                              "}";
            if (logabil) { System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: " + strdata); }

            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return postTaxCategoryRate(action, values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }



            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                // The reply must be a JSON object; anything else leaves retvalues null once
                // gest_errore returns.
                obj_main = new JSONObject(response.toString());
                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;


    } // postTaxCategoryRate

    // GET /TaxRate/GetByTaxRate?taxRate=..&countryId=..
    public MyHashMap GetByTaxRate(MyHashMap values) throws Exception { 
        // Looks up a tax rate by percentage and country with GET TaxRate/GetByTaxRate. Both
        // taxRate and countryId have to be present as keys. As in getProductById, an array reply
        // yields its first element and an object reply is used as it is.
        String procname = "GetByTaxRate()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            // The checks only test that the keys exist; a key present with an empty value passes
            // and is sent empty.
            if (!values.containsKey("taxRate")) { throw new Exception(procname + " - Errore: parametro \"taxRate\" non valido!"); }
            if (!values.containsKey("countryId")) { throw new Exception(procname + " - Errore: parametro \"countryId\" non valido!"); }

            // Both values are URL-encoded as UTF-8, and taxRate is printed as a double first, so a
            // rate of 22 goes out as taxRate=22.0 and country 7 as countryId=7.
            String url_params = "?taxRate=" + URLEncoder.encode(String.valueOf(values.getDouble("taxRate")), StandardCharsets.UTF_8.name()) +
                                "&countryId=" + URLEncoder.encode(values.getString("countryId"), StandardCharsets.UTF_8.name());


            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/TaxRate/GetByTaxRate" + url_params).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("GET");
            httpConn.setDoOutput(false);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "text/plain");
            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            if (logabil) { System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: " + "/TaxRate/GetByTaxRate/" + url_params); }


            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return GetByTaxRate(values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }



            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                // dovrebbe essere un array di 1 elemento il dettaglio 
                if (response.toString().startsWith("[") && response.toString().endsWith("]")) {
                    JSONArray arr_main = new JSONArray(response.toString());
                    if (arr_main != null  && arr_main.length() > 0) {
                        obj_main = arr_main.getJSONObject(0);
                    }
                } 
                if (obj_main == null) {
                    obj_main = new JSONObject(response.toString());
                }
                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;
    } // GetByTaxRate

    // POST /Product/SetProductStockRevision - aggiorna la giacenza di una combinazione di variante
    public boolean SetProductStockRevision(MyHashMap values) throws Exception {   
        
        // Posts the stock level of one variant combination in one depot to
        // Product/SetProductStockRevision. Success needs a status from 200 to 204 and a non-empty
        // body; the body is logged but not parsed, and the method returns true or throws.
        String procname = "SetProductStockRevision()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        boolean ret = false;

        if (!doLogin()) {
            return ret;
        }
        HttpURLConnection httpConn = null;
        try {


            String url_params = Globs.DEF_STRING;

            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Product/SetProductStockRevision" + url_params).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");

            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            // id_varcomb and depotId are inserted unquoted from their string form, and stock comes
            // from getDouble, so combination 11, depot 2 and stock 4 give
            // {"productVariantAttributeCombinationId": 11,"depotId": 2,"stock": 4.0}.
            String strdata = "{" +
                                    "\"productVariantAttributeCombinationId\": " + values.getString("id_varcomb") + "," +
                                    "\"depotId\": " + values.getString("depotId") + "," +
                                    "\"stock\": " + String.valueOf(values.getDouble("stock")) +
                              "}";
            if (logabil) { System.out.println(procname + " - " + httpConn.getRequestMethod() + " DATA: " + strdata); }

            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    // A 429 resends the single stock value with the same data after the wait.
                    return SetProductStockRevision(values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }



            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            // An accepted status with an empty body is reported as an invalid reply, so true means
            // the server sent text.
            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            ret = true;
            
            
        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return ret;
    } // SetProductStockRevision
    
    /**
     * Sends several stock levels in one POST to Product/SetProductStockRevisionBatch as a JSON
     * array of objects with productVariantAttributeCombinationId, depotId and stock. The array is
     * rendered by JSONArray instead of being concatenated by hand. Status handling matches
     * SetProductStockRevision, and a 429 resends the whole batch.
     */
    public boolean SetProductStockRevisionBatch(ArrayList<MyHashMap> values) throws Exception {   // .. /api/v1/Product/SetProductStockRevisionBatch 
        
        String procname = "SetProductStockRevisionBatch()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        boolean ret = false;

        if (!doLogin()) {
            return ret;
        }
        HttpURLConnection httpConn = null;
        try {


            String url_params = Globs.DEF_STRING;

            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Product/SetProductStockRevisionBatch" + url_params).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");

            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            ArrayList<MyHashMapLink> vett_json = null;

            // One entry per input map, in list order; each field is read with getInt or getDouble,
            // so an input map without one of these keys contributes whatever those getters return
            // for it.
            for (int x = 0; x <values.size(); x++) {
                if (vett_json == null) { vett_json = new ArrayList<MyHashMapLink>(); }

                MyHashMapLink val_data = new MyHashMapLink();
                val_data.put("productVariantAttributeCombinationId", values.get(x).getInt("id_varcomb") );
                val_data.put("depotId", values.get(x).getInt("depotId") );
                val_data.put("stock", values.get(x).getDouble("stock"));
                vett_json.add(val_data);                
            }
            String strdata=Globs.DEF_STRING;
            if (vett_json != null && !vett_json.isEmpty()) {
                // JSONArray renders the list of entries as JSON text, so no quoting or comma
                // placement is done by hand in this method.
                strdata =  new JSONArray(vett_json).toString();
                
                if (logabil) { System.out.println(procname + " - " + httpConn.getRequestMethod() + " DATA: " + strdata); }

                httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
                httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
                httpConn.getOutputStream().flush();
                httpConn.getOutputStream().close();

                BufferedReader br = null;

                if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                    if (httpConn.getResponseCode() == 429) {
                        try {
                            Thread.sleep(MANYREQ_WAIT); 
                        } catch (InterruptedException ignored) { 
                        }
                        httpConn.disconnect(); // disconnetto lo rifaccio
                        // The retry rebuilds the array from the same input list, so every entry is
                        // sent again, not only the ones that might have failed.
                        return SetProductStockRevisionBatch(values);
                    }

                    if (httpConn.getErrorStream() != null) {
                        br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                    } else if (httpConn.getInputStream() != null) {
                        br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                    }
                } else { // OK
                    if (httpConn.getInputStream() != null) {
                        br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                    }
                }


                StringBuffer response = new StringBuffer();

                if (br != null) {
                    String inputLine = null;
                    while ((inputLine = br.readLine()) != null) {
                        response.append(inputLine);
                    }
                    br.close();
                }



                if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                    throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
                }

                if (Globs.checkNullEmpty(response.toString())) {
                    throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
                }

                if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

                ret = true;
            } else {
                throw new Exception(procname + " - Errore: generazione dati JSON fallita!");
            }
    

        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return ret;    
    }
    
    /* --- IMMAGINI ---
        action: 0 - inserimento (POST /Picture), 1 - aggiornamento (PUT /Picture/Update)
    */
    public MyHashMap postPictures(int action, MyHashMap values) throws Exception   {
        
        // Uploads product pictures as multipart/form-data. Action 0 posts every image slot as a
        // Pictures part to Picture and then links the created pictures to the product id through
        // MapPicturesToProduct. Action 1 sends a PUT to Picture/Update with Id, NewPicture and
        // optional SeoFilename parts. Up to ten slots are read, each being imgpro_image_N with its
        // name in imgpro_imagename_N; slots with an empty name or empty bytes are skipped.
        String procname = "postPictures()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;

        try {
            String endpoint = "/Picture";
            if (action == 1) { endpoint = "/Picture/Update"; }

            String url_params = Globs.DEF_STRING;

            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + endpoint + url_params).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            if (action == 0) {
                httpConn.setRequestMethod("POST");
            } else if (action == 1) {
                httpConn.setRequestMethod("PUT");
            }
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);

            String twoHyphens = "--";
            // The boundary is the current time in milliseconds with five asterisks on each side;
            // parts are split correctly only while that text does not occur inside the image bytes
            // or headers.
            String boundary =  "*****" + Long.toString(System.currentTimeMillis()) + "*****";
            String lineEnd = "\r\n";
            httpConn.setRequestProperty("Accept", "*/*");
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setRequestProperty("Content-Type","multipart/form-data; boundary="+boundary);
            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);
            // DataOutputStream.writeBytes writes only the low byte of each char, so header text,
            // file names included, goes out as one byte per character; the image data goes through
            // write and is sent unchanged.
            DataOutputStream request = new DataOutputStream(httpConn.getOutputStream());


            if (action == 0) {
                // Slots are tried from 1 to 10 in order. With names and bytes in slots 1 and 3 and
                // nothing in slot 2, two Pictures parts are written. Each part is the boundary
                // line, its headers, a blank line, the raw bytes and a line end.
                for (int numimg=1; numimg <=10; numimg++) {
                    String coldata = "imgpro_image_" + numimg;
                    String colname = "imgpro_imagename_" + numimg;
                    if (!Globs.checkNullEmpty(values.getString(colname))) {
                        
                        if (values.getBytes(coldata) != null && values.getBytes(coldata).length != 0) {

                            request.writeBytes(twoHyphens + boundary + lineEnd);
                            request.writeBytes("Content-Disposition: form-data; name=\"Pictures\"; filename=\"" + values.getString(colname) + "\"" + lineEnd);
                            request.writeBytes("Content-Type: "+ URLConnection.guessContentTypeFromName(values.getString(colname)) + lineEnd);
                            request.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

                            request.writeBytes(lineEnd);
                            request.flush();
                            request.write(values.getBytes(coldata));
                            request.writeBytes(lineEnd);

                            request.flush();
                        }         
                    }
                }
                        
            } else if (action == 1) {
                // On update every qualifying slot writes its own Id part before its picture, so
                // two filled slots put the Id into the form twice; a SeoFilename part, when the
                // key exists, follows each picture.
                for (int numimg=1; numimg <=10; numimg++) {
                    String coldata = "imgpro_image_" + numimg;
                    String colname = "imgpro_imagename_" + numimg;
                    if (!Globs.checkNullEmpty(values.getString(colname))) {
                        
                        if (values.getBytes(coldata) != null && values.getBytes(coldata).length != 0) {

                            request.writeBytes(twoHyphens + boundary + lineEnd);
                            request.writeBytes("Content-Disposition: form-data; name=\"Id\"" + lineEnd);
                            request.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd);
                            request.writeBytes(lineEnd);
                            request.writeBytes(values.getString("id") + lineEnd);
                            request.flush();

                            request.writeBytes(twoHyphens + boundary + lineEnd);
                            request.writeBytes("Content-Disposition: form-data; name=\"NewPicture\"; filename=\"" + values.getString(colname) + "\"" + lineEnd);
                            request.writeBytes("Content-Type: "+ URLConnection.guessContentTypeFromName(values.getString(colname)) + lineEnd);
                            request.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);                            
                            request.writeBytes(lineEnd);
                            request.flush();
                            request.write(values.getBytes(coldata));
                            request.writeBytes(lineEnd);
                            request.flush();

                            if (values.containsKey("SeoFilename")) {
                                request.writeBytes(twoHyphens + boundary + lineEnd);
                                request.writeBytes("Content-Disposition: form-data; name=\"SeoFilename\"" + lineEnd);
                                request.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd);
                                request.writeBytes(lineEnd);
                                request.writeBytes(values.getString("SeoFilename") + lineEnd);
                                request.flush();
                            
                            }
                        }
                    }
                } // for (int numimg=1; numimg <=10; numimg++) {                
            }
            // The closing delimiter is the boundary with two hyphens on each side; closing the
            // stream ends the body, and getResponseCode below then completes the exchange.
            request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            request.close();

            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return postPictures(action, values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                // Caso in cui ritorna / accetta un array di uno o più immagini
                if (response.toString().startsWith("[") && response.toString().endsWith("]")) { //  caso in cui ritorna array di oggetti
                    // An array reply is wrapped as {"data": [...]} so that JSONObject can parse
                    // it; [{"id":5},{"id":7}] therefore becomes a map whose data key holds two
                    // entries.
                    response.insert(0, "{\"data\":");
                    response.append("}");
                }                

                // caso in cui ritorna un oggetto singolo
                if (obj_main == null) { obj_main = new JSONObject(response.toString()); }

                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }
            
            // collego al prodotto le immagini appena create
            if ((action == 0) && retvalues != null && retvalues.containsKey("data")) {
                // After a create, the ids under data are linked to the product in a second
                // request. This relies on getArrayList returning maps that each have an id key. An
                // exception from that request leaves postPictures by the outer catch even though
                // the upload itself was accepted.
                if (retvalues.getArrayList("data") != null) {
                    MapPicturesToProduct(values.getString("id"), retvalues.getArrayList("data"));
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;


    } // postPictures

    /**
     * Links existing pictures to a product by posting their ids as a JSON array to
     * Picture/MapPicturesToProduct/{prodId}. Because the reply is not parsed, the returned map is
     * a fresh one holding only the raw reply under response.
     */
    public MyHashMap MapPicturesToProduct(String prodId, ArrayList<MyHashMap> vett_images) throws Exception {


        String procname = "MapPicturesToProduct()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (prodId == null || prodId.isEmpty()) { throw new Exception(procname + " - Errore: parametro prodId non valido!"); }
        if (vett_images == null || vett_images.isEmpty()) { throw new Exception(procname + " - Errore: parametro id immagini non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;

        try {
            // .. /api/v1/Picture/MapPicturesToProduct/{productId}
            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Picture/MapPicturesToProduct" + "/" + prodId).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");

            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            String strdata="[";

            // The ids are taken as text and joined with commas, without quotes, so ids 5 and 7
            // give [5,7]; each id therefore has to be numeric text for the array to be valid JSON.
            for (int x = 0; x < vett_images.size(); x++) {
                strdata = strdata.concat(vett_images.get(x).getString("id"));
                if (x < vett_images.size() - 1) {
                    strdata = strdata.concat(",");
                }
            }

            strdata = strdata.concat("]");

            if (logabil) { System.out.println(procname + " - " + httpConn.getRequestMethod() + " DATA: " + strdata); }

            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    // A 429 repeats the link request with the same product id and picture list.
                    return MapPicturesToProduct(prodId, vett_images);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            // A new map is created here because no JSON is parsed; callers get only the raw reply
            // under response.
            retvalues = new MyHashMap();
            retvalues.put("response", response);

        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;


    } // MapPicturesToProduct

    
    /*  *************
        API per gestione archivio DOCUMENTI 
        ***********    */

    public MyHashMap getDocument(MyHashMap values) throws Exception {

        // Reads Document/GetPagedList without query parameters. An array reply is reduced to its
        // first document and an object reply is used as it is; either becomes the returned map
        // with the raw text under response.
        String procname = "getDocument()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            String url_params = Globs.DEF_STRING;

            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Document/GetPagedList" + url_params).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("GET");
            httpConn.setDoOutput(false);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "text/plain");
            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            // The logged text is the path only, because the GET carries no body.
            if (logabil) { System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: " + "/Document/GetPagedList" + url_params); }
            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return getDocument(values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                // dovrebbe essere un array di 1 elemento il dettaglio 
                if (response.toString().startsWith("[") && response.toString().endsWith("]")) {
                    // Only element 0 is kept, so an array with several documents is returned as
                    // the first one alone.
                    JSONArray arr_main = new JSONArray(response.toString());
                    if (arr_main != null  && arr_main.length() > 0) {
                        obj_main = arr_main.getJSONObject(0);
                    }
                } 
                if (obj_main == null) {
                    obj_main = new JSONObject(response.toString());
                }
                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;
    } // getDocument

    // Restituisce l'elenco dei documenti per tipo
    public MyHashMap getDocumentByType(MyHashMap values) throws Exception {
        // Lists the documents of the type whose id is in values, with GET
        // Document/GetByDocumentTypeId/{id}. Messages use the name GetByDocumentTypeId(). Error
        // statuses other than 429 do not throw: the method returns a map with errnum, errmex and
        // errdet, so callers must test for errnum before reading data.
        String procname = "GetByDocumentTypeId()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            // Only the presence of the key is tested; an empty id gives a path ending in
            // GetByDocumentTypeId/.
            if (!values.containsKey("id")) { throw new Exception(procname + " - Errore: parametro DocumentType non valido!"); }
            
            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Document/GetByDocumentTypeId/"+values.getString("id")).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("GET");
            httpConn.setDoOutput(false);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "text/plain");
            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            if (logabil) { System.out.println(procname + " - " + httpConn.getRequestMethod() + " DATA: " + "/Document/GetByDocumentTypeId/"+values.getString("id")); }
            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return getDocumentByType(values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            // errnum holds the status code, errmex the reason phrase and errdet the body text; a
            // 404 with the body Not found gives errnum 404 and errdet Not found. The parsing below
            // is skipped.
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                // in caso di errore restituisco codice, messaggio e dettagli senza eccezione
                retvalues = new MyHashMap();
                retvalues.put("errnum", httpConn.getResponseCode());
                retvalues.put("errmex", httpConn.getResponseMessage());
                retvalues.put("errdet", response.toString());
                if (logabil && !Globs.checkNullEmpty(response.toString())) {        
                    System.out.println(procname + " - Risposta: " + response.toString()); 
                }
                return retvalues;
            }

            // On an accepted status an empty body still throws, unlike the error-status path
            // above, which returns a map.
            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                // An array of documents is wrapped under data rather than cut to its first element
                // as in getDocument, so every document of the type is kept.
                if (response.toString().startsWith("[") && response.toString().endsWith("]")) { //  caso in cui ritorna array di oggetti
                    response.insert(0, "{\"data\":");
                    response.append("}");
                }                

                // caso in cui ritorna un oggetto singolo
                if (obj_main == null) { obj_main = new JSONObject(response.toString()); }

                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;

    } // getDocumentByType
    
    
    // Conferma documenti come importati nel gestionale (invia l'elenco degli id)
    public boolean postConfirmDocuments(ArrayList<String> vett_docs) throws Exception {   
        
        // Marks documents as processed by posting their ids as a JSON array of strings to
        // Document/ConfirmProcessedDocuments. It returns true after a 200 to 204 reply with a
        // non-empty body; the body is logged, not parsed. Messages use the name
        // ConfirmProcessedDocuments().
        String procname = "ConfirmProcessedDocuments()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (vett_docs == null || vett_docs.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        boolean ret = false;
        if (!doLogin()) {
            return ret;
        }
        HttpURLConnection httpConn = null;
        try {
            String url_params = Globs.DEF_STRING;

            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Document/ConfirmProcessedDocuments" + url_params).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");
            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            String strdata="[";

            for (int x = 0; x < vett_docs.size(); x++) {
                // Unlike MapPicturesToProduct, each id is quoted with JSONObject.quote, so a and b
                // give ["a","b"] and the ids may contain any characters.
                strdata = strdata.concat(JSONObject.quote(vett_docs.get(x)));
                if (x < vett_docs.size() - 1) {
                    strdata = strdata.concat(",");
                }
            }

            strdata = strdata.concat("]");

            if (logabil) { System.out.println(procname + " - " + httpConn.getRequestMethod() + " DATA: " + strdata); }

            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    // A 429 resends the same list of ids after the wait.
                    return postConfirmDocuments(vett_docs);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }



            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            ret = true;
            
            
        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return ret;
    } // postConfirmDocuments

    /**
     * Creates, updates or deletes a document on Document or Document/{id}, with the same action
     * codes as the other post methods. Only the id comes from values; all other fields in the body
     * are fixed text, and documentTransactions is an empty array.
     */
    public MyHashMap postDocument(int action, MyHashMap values) throws Exception {
        String procname = "postDocument()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            String url_params = Globs.DEF_STRING;
            if (action != 0) {
                // The id is read with getString both for the path and for the body below, so the
                // same text appears in both places.
                url_params = "/" + values.getString("id");
            }

            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Document" + url_params).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            if (action == 0) {
                httpConn.setRequestMethod("POST");
            } else if (action == 1) {
                httpConn.setRequestMethod("PUT");
            } else if (action == 2) {
                httpConn.setRequestMethod("DELETE");
            }
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");
            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);


            String strid = Globs.DEF_STRING; // UPDATE
            // The id is inserted unquoted, as in the other post methods.
            if (action != 0) strid = "\"id\": " + values.getString("id") + ","; 

            String documentTransactions = Globs.DEF_STRING;
            // valori fissi di prova
            String strdata = "{" +
                                strid +     // id documento
                               
                               "\"depotId\":" + "8," +
                               "\"documentTypeId\":" + "9," +
                               "\"customerSupplierId\":" + "458," +
                               "\"documentReasonId\":" + "2," +
                               "\"userId\":" + "10," +
                               "\"taxCountryId\":" + "45," +
                               "\"docDate\":" + "2024-06-27T23:27:43," +
                               "\"docNumber\":" + "407-2273956-3212324," +
                               "\"progressiveNumber\":" + "22," +
                               "\"documentDirection\":" + "-1," +
                               "\"deleted\": false," +
                               "\"note\": null," +
                               "\"prefixDocNumber\": null," +
                               "\"sufixDocNumber\": null," +
                               "\"customerSupplierAddressId\":" + "315," +
                               "\"paymentTermId\": null,"  +
                               "\"destinationAddressId\": null,"  +
                               "\"state\": 0,"  +
                               "\"documentTransactions\":" + "[" +
                               "],"  +
                            
                         "}";
            if (logabil) { System.out.println(procname + " - " + httpConn.getRequestMethod() + " DATA: " + strdata); }

            httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);
            httpConn.getOutputStream().write(strdata.getBytes(StandardCharsets.UTF_8));
            httpConn.getOutputStream().flush();
            httpConn.getOutputStream().close();

            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return postDocument(action, values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }



            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                // As with the other writes, only a JSON object reply is turned into a map.
                obj_main = new JSONObject(response.toString());
                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }


        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;
    } // postDocument
    
    /* *******************
       API PER GESTIONE CAUSALI DOCUMENTI
       ********************* */
    
    public MyHashMap getDocumentReasonById(MyHashMap values) throws Exception {
        // Reads one document reason with GET DocumentReason/GetById/{id}. Error statuses other
        // than 429 come back as an errnum, errmex and errdet map instead of an exception, and
        // array replies are wrapped under data.
        String procname = "getDocumentReasonById()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            // Only the presence of the key is checked; an empty id gives a path ending in
            // GetById/.
            if (!values.containsKey("id")) { throw new Exception(procname + " - Errore: parametro DocumentReasonId non valido!"); }
            
            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/DocumentReason/GetById/"+values.getString("id")).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("GET");
            httpConn.setDoOutput(false);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "text/plain");
            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            if (logabil) { System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: " + "/DocumentReason/GetById/"+values.getString("id")); }
            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return getDocumentReasonById(values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            // The error map is returned from inside try, so the finally block still disconnects
            // the connection.
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                // in caso di errore restituisco codice, messaggio e dettagli senza eccezione
                retvalues = new MyHashMap();
                retvalues.put("errnum", httpConn.getResponseCode());
                retvalues.put("errmex", httpConn.getResponseMessage());
                retvalues.put("errdet", response.toString());
                if (logabil && !Globs.checkNullEmpty(response.toString())) {        
                    System.out.println(procname + " - Risposta: " + response.toString()); 
                }
                return retvalues;
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                // The data wrapper is applied only when the whole reply starts with [ and ends
                // with ]; an object reply is parsed directly.
                if (response.toString().startsWith("[") && response.toString().endsWith("]")) { //  caso in cui ritorna array di oggetti
                    response.insert(0, "{\"data\":");
                    response.append("}");
                }                

                // caso in cui ritorna un oggetto singolo
                if (obj_main == null) { obj_main = new JSONObject(response.toString()); }

                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;

    } // getDocumentReasonById

    /* --- CLIENTI E FORNITORI --- */
    
    public MyHashMap getCustomerSupplierById(MyHashMap values) throws Exception {
        // Reads one customer or supplier with GET CustomerSupplier/GetById/{id}. Error statuses
        // other than 429 return an errnum, errmex and errdet map, and array replies are wrapped
        // under data. Unlike the country and province lookups, the request is not logged; only the
        // reply is.
        String procname = "getCustomerSupplierById()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            // An id key that is present but empty still passes and produces a path ending in
            // GetById/.
            if (!values.containsKey("id")) { throw new Exception(procname + " - Errore: parametro id non valido!"); }
            
            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/CustomerSupplier/GetById/" + values.getString("id") ).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("GET");
            httpConn.setDoOutput(false);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "text/plain");
            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return getCustomerSupplierById(values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            // Callers can tell this error map from a parsed record only by the errnum key, because
            // both are MyHashMap values.
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                // in caso di errore restituisco codice, messaggio e dettagli senza eccezione
                retvalues = new MyHashMap();
                retvalues.put("errnum", httpConn.getResponseCode());
                retvalues.put("errmex", httpConn.getResponseMessage());
                retvalues.put("errdet", response.toString());
                if (logabil && !Globs.checkNullEmpty(response.toString())) {        
                    System.out.println(procname + " - Risposta: " + response.toString()); 
                }
                return retvalues;
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                if (response.toString().startsWith("[") && response.toString().endsWith("]")) { //  caso in cui ritorna array di oggetti
                    response.insert(0, "{\"data\":");
                    response.append("}");
                }                

                // caso in cui ritorna un oggetto singolo
                if (obj_main == null) { obj_main = new JSONObject(response.toString()); }

                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                // The raw StringBuffer stored under response already includes the data wrapper
                // when the reply was an array.
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;
    } // getCustomerSupplierById
    
    
    
    /* --- Paesi nazionali --- 
        GET 	/Country/GetById/{id}
    */
    
    public MyHashMap getCountryById(MyHashMap values) throws Exception {
        // Reads one country with GET Country/GetById/{id}, logging the path first. Error statuses
        // other than 429 return an errnum, errmex and errdet map, and array replies are wrapped
        // under data.
        String procname = "getCountryById()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            // The id is checked for presence only and is used in the path as getString returns it.
            if (!values.containsKey("id")) { throw new Exception(procname + " - Errore: parametro id non valido!"); }
            
            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/Country/GetById/" + values.getString("id") ).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("GET");
            httpConn.setDoOutput(false);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "text/plain");
            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            if (logabil) { System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: " + "/Country/GetById/" + values.getString("id")); }
            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    return getCountryById(values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            // With a 401 and an empty body, the map holds errnum 401, the reason phrase and an
            // empty errdet, and nothing is printed, because the print needs a non-empty body.
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                // in caso di errore restituisco codice, messaggio e dettagli senza eccezione
                retvalues = new MyHashMap();
                retvalues.put("errnum", httpConn.getResponseCode());
                retvalues.put("errmex", httpConn.getResponseMessage());
                retvalues.put("errdet", response.toString());
                if (logabil && !Globs.checkNullEmpty(response.toString())) {        
                    System.out.println(procname + " - Risposta: " + response.toString()); 
                }
                return retvalues;
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                if (response.toString().startsWith("[") && response.toString().endsWith("]")) { //  caso in cui ritorna array di oggetti
                    response.insert(0, "{\"data\":");
                    response.append("}");
                }                

                // caso in cui ritorna un oggetto singolo
                if (obj_main == null) { obj_main = new JSONObject(response.toString()); }

                // A reply that is neither an object nor a wrapped array fails to parse, and the
                // method then returns null if gest_errore returns.
                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;
    } // getCountryById
    
    
    /*
        GET /StateProvince/GetById/{id}
    */
    public MyHashMap getStateProvinceById(MyHashMap values) throws Exception {
        // Reads one state or province with GET StateProvince/GetById/{id}, following the same flow
        // as getCountryById: the path is logged, error statuses other than 429 return an errnum,
        // errmex and errdet map, and array replies are wrapped under data.
        String procname = "getStateProvinceById()";

        if (Globs.checkNullEmpty(account.getString("myshopacc_api_host"))) { throw new Exception(procname + " - Errore: parametro host mancante"); }
        if (values == null || values.isEmpty()) { throw new Exception(procname + " - Errore: parametro dati non valido!"); }

        MyHashMap retvalues = null;

        if (!doLogin()) {
            return retvalues;
        }
        HttpURLConnection httpConn = null;
        try {
            if (!values.containsKey("id")) { throw new Exception(procname + " - Errore: parametro id non valido!"); }
            
            httpConn = (HttpURLConnection) new URL(account.getString("myshopacc_api_host") + "/StateProvince/GetById/" + values.getString("id") ).openConnection();

            httpConn.setConnectTimeout(2000); // timeout x richieste connessione - 2 secondi
            httpConn.setRequestMethod("GET");
            httpConn.setDoOutput(false);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Accept", "text/plain");
            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN_STR);

            if (logabil) { System.out.println(procname + " " + httpConn.getRequestMethod() + " DATA: " + "/StateProvince/GetById/" + values.getString("id")); }
            BufferedReader br = null;

            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {  // HERROR
                if (httpConn.getResponseCode() == 429) {
                    try {
                        Thread.sleep(MANYREQ_WAIT); 
                    } catch (InterruptedException ignored) { 
                    }
                    httpConn.disconnect(); // disconnetto lo rifaccio
                    // A 429 repeats the lookup with the same map after MANYREQ_WAIT milliseconds,
                    // logging in again first if the token is no longer reusable.
                    return getStateProvinceById(values);
                }

                if (httpConn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getErrorStream()), StandardCharsets.UTF_8));
                } else if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            } else { // OK
                if (httpConn.getInputStream() != null) {
                    br = new BufferedReader(new InputStreamReader((httpConn.getInputStream()), StandardCharsets.UTF_8));
                }
            }


            StringBuffer response = new StringBuffer();

            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            // The status is fetched again for each key, but HttpURLConnection keeps it after the
            // first call, so all three values describe the same reply.
            if (httpConn.getResponseCode() < HttpURLConnection.HTTP_OK || httpConn.getResponseCode() > HttpURLConnection.HTTP_NO_CONTENT) {
                // in caso di errore restituisco codice, messaggio e dettagli senza eccezione
                retvalues = new MyHashMap();
                retvalues.put("errnum", httpConn.getResponseCode());
                retvalues.put("errmex", httpConn.getResponseMessage());
                retvalues.put("errdet", response.toString());
                if (logabil && !Globs.checkNullEmpty(response.toString())) {        
                    System.out.println(procname + " - Risposta: " + response.toString()); 
                }
                return retvalues;
            }

            if (Globs.checkNullEmpty(response.toString())) {
                throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
            }

            if (logabil) { System.out.println(procname + " - Risposta: " + response.toString()); }

            JSONObject obj_main = null;

            try {
                if (response.toString().startsWith("[") && response.toString().endsWith("]")) { //  caso in cui ritorna array di oggetti
                    response.insert(0, "{\"data\":");
                    response.append("}");
                }                

                // caso in cui ritorna un oggetto singolo
                if (obj_main == null) { obj_main = new JSONObject(response.toString()); }

                if (obj_main != null) { retvalues = MyHashMap.jsonToMyHashMap(obj_main); }
                if (retvalues != null) { retvalues.put("response", response); }

            } catch (JSONException e) {
                Globs.gest_errore(null, e, true, false);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect(); // disconnetto
            }
        }
        return retvalues;
    } // getStateProvinceById

}
