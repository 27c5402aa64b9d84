/*
 * Gets bearer tokens from an OAuth token endpoint using HTTP Basic credentials, and uses them to
 * call two REST endpoints: a company lookup by VAT number and an SMS send. Each public call first
 * checks whether the cached TOKEN is missing or was obtained for a different endpoint. If so, it
 * calls getAuthentication with a "METHOD:host/path" scope before sending its own request. TOKEN
 * and TOKEN_API are the state these calls share. Credentials are read from the MyHashMap under
 * openapi_user and openapi_apikey. A 401 from an endpoint clears TOKEN so the next call
 * authenticates again, and any other unexpected status becomes an exception that includes the
 * response body.
 */
package program.utility.openapi;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * One instance holds the token state, so reusing it for repeated calls to the same endpoint avoids
 * authenticating again each time.
 */
public class OpenApi {

    /**
     * Its only use is the "test" field of the SMS body, so every request built by invioSms carries
     * "test": false while this stays false.
     */
    public static final boolean API_TEST = false;

    private static DateFormat norm_dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Holds the bearer token from the last successful authentication; it is null before the first
     * one, after any exception in getAuthentication, and after a 401 from either endpoint.
     */
    private String TOKEN = null;
    /** The endpoint whose scope TOKEN was obtained for. */
    private String TOKEN_API = null;

    /**
     * Read only when a new token is needed, so a null map fails only at the next authentication
     * and not at construction.
     */
    private MyHashMap params = null;

    public OpenApi(MyHashMap params) {
        this.params = params;
    }

    /**
     * Leaves TOKEN untouched, so a token obtained with the old credentials stays in use until it
     * is rejected with 401 or another endpoint's scope is requested.
     */
    public void changeParams(MyHashMap params) {
        this.params = params;
    }

    /**
     * Stores a token in TOKEN and returns true; returns false only when JSON parsing fails (for
     * example a success response whose data array is empty, since getJSONObject(0) then throws
     * JSONException), and throws on every other failure.
     */
    private boolean getAuthentication(String scope)
            throws Exception
    {
        boolean ret = true;
        HttpURLConnection httpConn = null;

        try {

            // These checks run before any network I/O; their exceptions still pass through the
            // outer catch, which clears TOKEN before rethrowing.
            if(params == null)
                throw new Exception("getAuthentication() - Errore: parametri mancanti nella relativa tabella!");

            if(Globs.checkNullEmpty(scope))
                throw new Exception("getAuthentication() - Errore: parametro scope mancante o errato!");

            if(Globs.checkNullEmpty(params.getString("openapi_user")) ||
                    Globs.checkNullEmpty(params.getString("openapi_apikey")))
                throw new Exception("getAuthentication() - Errore: dati di autenticazione API mancanti nella tabella dei parametri!");


            String API = "https://oauth.openapi.it/token";

            // The scope travels as a query parameter, so its colon and slashes are percent-encoded
            // (":" becomes %3A, "/" becomes %2F).
            String http_params = "?scope=" + URLEncoder.encode(scope, "UTF-8");

            //invio della richiesta GET
            httpConn = (HttpURLConnection) (new URL(API + http_params).openConnection());
            // Only the connect phase is bounded to 2 seconds; no read timeout is set here.
            httpConn.setConnectTimeout(2000);
            httpConn.setRequestMethod("GET");
            httpConn.setUseCaches(false);

            // Basic credentials are "user:apikey" encoded as UTF-8 bytes and then Base64, and are
            // rebuilt the same way for the POST fallback.
            String auth = params.getString("openapi_user") + ":" + params.getString("openapi_apikey");
            auth = Base64.getEncoder().encodeToString(auth.getBytes("UTF-8"));
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Authorization", "Basic " + auth);

            BufferedReader br = null;
            // On a non-200 status the error stream is preferred; the input stream is tried only
            // below 400, because HttpURLConnection throws an IOException from getInputStream for
            // 4xx/5xx statuses. If neither applies, br stays null and the response stays empty.
            if(httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                if (httpConn.getErrorStream() != null)
                    br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
                else if (httpConn.getResponseCode() < 400 && httpConn.getInputStream() != null)
                    br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            }
            else
            if(httpConn.getInputStream() != null)
                br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

            // Lines are joined without separators, which is harmless for JSON but drops line
            // breaks from error texts.
            StringBuffer response = new StringBuffer();
            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            // A non-200 from the GET lookup switches to a POST to the same endpoint without the
            // query string, carrying the scope in a JSON body; this branch always returns or
            // throws, so the parsing after it runs only after a GET that returned 200.
            if(httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) //anomalia ...proviamo con l'altro metodo...
            {
                httpConn.disconnect();
                httpConn = (HttpURLConnection) (new URL(API).openConnection());
                httpConn.setConnectTimeout(2000);
                httpConn.setRequestMethod("POST");
                httpConn.setDoOutput(true);
                httpConn.setUseCaches(false);
                httpConn.setRequestProperty("Content-Type", "application/json");
                httpConn.setRequestProperty("Authorization",
                                            "Basic " + Base64.getEncoder().encodeToString((params.getString("openapi_user") +
                                                                            ":" + params.getString("openapi_apikey")).getBytes("UTF-8")));

                // The scope is inserted as is, so "GET:host/base" produces {"scopes":
                // ["GET:host/base"]}.
                String body = "{\"scopes\": [\"" + scope + '"' + "]";
                body += '}';

                byte[] requestData = body.getBytes(StandardCharsets.UTF_8);
                // The declared length is the UTF-8 byte count of the body actually written, so
                // multi-byte characters are counted correctly.
                httpConn.setFixedLengthStreamingMode(requestData.length);

                OutputStream outputStream = httpConn.getOutputStream();
                outputStream.write(requestData);
                outputStream.flush();
                outputStream.close();

                br = null;
                // An empty in-memory stream stands in for a missing error stream so the read loop
                // below needs no null check.
                if(httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream() != null ? httpConn.getErrorStream() : new ByteArrayInputStream(new byte[0])));
                else
                    br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

                //lettura output
                response = new StringBuffer();
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();

                // The body is read before this check so the exception message can carry the
                // server's details.
                if(httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) //anomalia
                    throw new Exception("getAuthentication() - newToken - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");

                if (Globs.checkNullEmpty(response.toString())) {
                    ret = false;
                    throw new Exception("getAuthentication() - newToken - Errore HTTP: Errore lettura risposta del Server!");
                }

                JSONObject obj_main = null;

                try {
                    obj_main = new JSONObject(response.toString());

                    if (obj_main != null) {
                        // In the POST response the token sits at the top level, while the GET
                        // response nests it in data[0]. A missing "success" or "error" key raises
                        // JSONException and yields false, whereas success=false throws a plain
                        // Exception that reaches the outer catch.
                        if (obj_main.getBoolean("success"))
                            TOKEN = obj_main.getString("token");
                        else
                            throw new Exception("Errore getAuthentication() - newToken: " + obj_main.getString("error") + " - " + obj_main.getString("message"));
                    }
                } catch (JSONException e) { //parsing errato...
                    // JSON errors are passed to Globs.gest_errore and become a false result
                    // instead of an exception; TOKEN then keeps whatever value it had.
                    Globs.gest_errore(null, e, true, false);
                    ret = false;
                }

                return ret;
            }

            // A 200 with an empty body is treated as an invalid server response.
            if (Globs.checkNullEmpty(response.toString()))
                throw new Exception("Errore HTTP getAuthentication() - getToken: Risposta del server non valida!");

            JSONObject obj_main = null;
            JSONArray obj_data = null;

            try {
                obj_main = new JSONObject(response.toString());

                if (obj_main != null) {
                    if (obj_main.getBoolean("success")) {
                        obj_data = obj_main.getJSONArray("data");
                        if (obj_data != null) {
                            // Only the first element of the data array is read, even if the server
                            // returns several tokens.
                            TOKEN = obj_data.getJSONObject(0).getString("token");
                        }
                    } else
                        throw new Exception("Errore getAuthentication() - getToken: " + obj_main.getString("error") + " - " + obj_main.getString("message"));
                }
            } catch (JSONException e) { //parsing errato...
                Globs.gest_errore(null, e, true, false);
                ret = false;
            }

        } catch (Exception e) {
            // Any failure clears TOKEN so the next public call authenticates again; the exception
            // itself is rethrown unchanged.
            TOKEN = null;
            ret = false;
            throw e;
        } finally {
            // Disconnects whichever connection httpConn refers to last; in the fallback case the
            // GET connection was already closed before the POST was opened.
            if (httpConn != null)
                httpConn.disconnect();
        }

        return ret;
    }

    /*
    Cerca i dati di una azienda mediante P IVA e riporta i dati registrati sui registri ufficiali Servizi di base
     */
    public MyHashMap getImpreseBase(String piva)
        throws Exception
    {
        // Returns the top-level fields of "data" as strings. It returns null when authentication
        // reports false, or when JSON parsing fails before any data is read, and throws on HTTP
        // errors or success=false.
        if (Globs.checkNullEmpty(piva))
            throw new Exception("Errore - parametri obbligatori mancanti (Partita IVA)");

        String API = "https://imprese.openapi.it/base";

        // TOKEN is requested when null or empty, or when it was obtained for another endpoint,
        // with the scope of this endpoint.
        if (Globs.checkNullEmpty(TOKEN) || !API.equals(TOKEN_API)) {
            // The scope is the HTTP method plus the URL without its scheme. TOKEN_API is set only
            // after success, so a failed attempt is retried on the next call.
            boolean ret = getAuthentication("GET:" + API.replace("https://", ""));
            if (!ret)
                return null;
            TOKEN_API = API;
        }

        MyHashMap values = null;

        HttpURLConnection httpConn = null;
        try {

            // This local shadows the params field and holds only the path suffix with the VAT
            // number URL-encoded.
            String params = "/" + URLEncoder.encode(piva, "UTF-8");

            httpConn = (HttpURLConnection) (new URL(API + params).openConnection());
            httpConn.setConnectTimeout(2000);
            httpConn.setRequestMethod("GET");
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN);

            BufferedReader br = null;
            if ((httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)) {
                if (httpConn.getErrorStream() != null)
                    br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
                else if (httpConn.getResponseCode() < 400 && httpConn.getInputStream() != null)
                    br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            }
            else
            if(httpConn.getInputStream() != null)
                br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

            StringBuffer response = new StringBuffer();
            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            // A 401 clears TOKEN so the next call gets a fresh token; this call still ends with
            // the exception below.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
                TOKEN = null;
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception("getImpreseBase() - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            else
            if (Globs.checkNullEmpty(response.toString()))
                throw new Exception("Errore HTTP getImpreseBase(): Risposta del server non valida!");
            else
                System.out.println("Risposta getImpreseBase(): " + response.toString());

            JSONObject obj_main = null;
            JSONObject obj_data = null;

            try {
                obj_main = new JSONObject(response.toString());
                if (obj_main != null) {
                    if (obj_main.getBoolean("success")) {
                        obj_data = obj_main.getJSONObject("data");
                        if (obj_data != null) {
                            // Each top-level key becomes a string entry, so nested objects or
                            // arrays are stored as their JSON text, and empty keys are skipped.
                            values = new MyHashMap();
                            //lettura campi ricavati
                            Iterator<String> keys = obj_data.keys();
                            while (keys.hasNext()) {
                                String key = keys.next().toString();
                                if (!Globs.checkNullEmpty(key)) {
                                    values.put(key, obj_data.optString(key));
                                }
                            }
                        }
                    } else
                        throw new Exception("Errore getImpreseBase(): " + obj_main.getString("error") + " - " + obj_main.getString("message"));
                }
            } catch (JSONException e) { //parsing errato...
                // After a parse error the method returns values as it stood: null if the failure
                // came before "data" was read.
                Globs.gest_errore(null, e, true, false);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null)
                httpConn.disconnect();
        }

        return values;
    }

    /**
     * Sends one SMS and returns the JSON response converted to a MyHashMap, plus a "response"
     * entry holding the raw body. It returns null when authentication reports false or when the
     * response cannot be parsed.
     */
    public MyHashMap invioSms(String mitt, String dest, String data, String quality)
            throws Exception
    {
        if (Globs.checkNullEmpty(mitt))
            throw new Exception("Errore - parametri obbligatori mancanti (Mittente)");
        if (Globs.checkNullEmpty(dest))
            throw new Exception("Errore - parametri obbligatori mancanti (Destinatario)");
        if (Globs.checkNullEmpty(data))
            throw new Exception("Errore - parametri obbligatori mancanti (Testo)");

        String API = "https://ws.messaggisms.com/messages";

        // Uses the same caching rule as getImpreseBase, but with a "POST:" scope, so alternating
        // between the two endpoints authenticates again each time.
        if (Globs.checkNullEmpty(TOKEN) || !API.equals(TOKEN_API)) {
            boolean ret = getAuthentication("POST:" + API.replace("https://", ""));
            if (!ret)
                return null;
            TOKEN_API = API;
        }

        MyHashMap values = null;

        HttpURLConnection httpConn = null;
        try {

            // The URL becomes API + "/" + Globs.DEF_STRING, so the request path depends on that
            // value.
            String params = Globs.DEF_STRING;

            httpConn = (HttpURLConnection) (new URL(API + "/" + params).openConnection());
            httpConn.setConnectTimeout(2000);
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Authorization", "Bearer " + TOKEN);

            httpConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            httpConn.setRequestProperty("User-Agent", Globs.APP_NAME);

            String sms_test = API_TEST ? "true" : "false";

            // recipients are inserted as already formatted by the caller
            String body = "{\"test\": " + sms_test + ", " +
                    "\"sender\": " + JSONObject.quote(mitt) + ", " +
                    "\"body\": " + JSONObject.quote(data) + ", " +
                    "\"recipients\": [" + dest + "], " +
                    "\"priority\": 1.00" + "}";

            // The length comes from the same UTF-8 encoding written below, so the declared and
            // actual byte counts match.
            httpConn.setFixedLengthStreamingMode(body.getBytes(StandardCharsets.UTF_8).length);

            OutputStream outputStream = httpConn.getOutputStream();
            outputStream.write(body.getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
            outputStream.close();

            BufferedReader br = null;
            // Success here is 201 Created, not 200, and any other status, including 200, is
            // handled as an error.
            if ((httpConn.getResponseCode() != HttpURLConnection.HTTP_CREATED)) {
                if (httpConn.getErrorStream() != null)
                    br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
                else if (httpConn.getResponseCode() < 400 && httpConn.getInputStream() != null)
                    br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            }
            else
            if(httpConn.getInputStream() != null)
                br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

            StringBuffer response = new StringBuffer();
            if (br != null) {
                String inputLine = null;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
            }

            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
                TOKEN = null;
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_CREATED)
                throw new Exception("invioSms() - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
            else
            if (Globs.checkNullEmpty(response.toString()))
                throw new Exception("Errore HTTP invioSms(): Risposta del server non valida!");

            JSONObject obj_main = null;

            try {
                obj_main = new JSONObject(response.toString());

                if (obj_main != null) {
                    // The whole response object is converted, not just a data section as in
                    // getImpreseBase.
                    values = MyHashMap.jsonToMyHashMap(obj_main);
                }

                // The stored value is the StringBuffer object itself, not a String copy of it.
                if(values != null)
                    values.put("response", response);
            } catch (JSONException e) { //parsing errato...
                Globs.gest_errore(null, e, true, false);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null)
                httpConn.disconnect();
        }

        return values;
    }


}
