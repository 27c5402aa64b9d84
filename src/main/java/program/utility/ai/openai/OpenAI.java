/*
 * Client for the OpenAI HTTP API, built on HttpURLConnection. It covers chat completions, file
 * upload and download, audio transcription, and the assistants, threads, messages and runs
 * endpoints. Every request method reads the host and API key from Globs.AZICONF, drops one
 * trailing slash from the host, calls a /v1 path and sends the key as a Bearer token. JSON bodies
 * are built by string concatenation, with each caller value passed through jsonString, and the two
 * upload methods write a multipart/form-data body by hand. Each reply is read whole, and any
 * status other than 200 is thrown as an exception with the body as detail. Most methods parse a
 * JSON reply into a MyHashMap and add the raw text under "response"; ids returned by one call,
 * such as a thread id, are passed by the caller into the next.
 */
package program.utility.ai.openai;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Holds no connection between calls: each public method opens, uses and disconnects its own
 * HttpURLConnection. Instances share only the static folder paths, and each instance keeps its own
 * params map.
 */
public class OpenAI
{
	/**
	 * Base folder under the plugins directory, created by the constructor when missing. It is
	 * static and not final, so reassigning it changes the folder used by every instance
	 * constructed afterwards.
	 */
	public static String PATH_OPENAI = Globs.PATH_PLUGINS + "openai" + Globs.PATH_SEP;
	/**
	 * Audio subfolder, computed once from PATH_OPENAI's value when the class initialises, so a
	 * later change to PATH_OPENAI does not move it.
	 */
	public static String PATH_OPENAI_AUD = PATH_OPENAI + "voicerec" + Globs.PATH_SEP;

	public static final boolean API_TEST = false;
	/**
	 * Version segment that starts every endpoint path, giving URLs such as host + "/v1/files".
	 */
	public static final String API_VERSION = "v1";

	private static DateFormat norm_dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Caller-supplied map, replaced by changeParams and returned by getParams; the request methods
	 * take host and key from Globs.AZICONF rather than from this map.
	 */
	private MyHashMap params = null;

	/**
	 * Stores the map, then makes sure both folders exist before any method runs; mkdirs also
	 * creates any missing parent folders, and an existing folder is left untouched.
	 */
	public OpenAI(MyHashMap params)
	{
		this.params = params;

		File tmp = new File(PATH_OPENAI);
		if (!tmp.exists())
		{
			tmp.mkdirs();
		}

		tmp = new File(PATH_OPENAI_AUD);
		if (!tmp.exists())
		{
			tmp.mkdirs();
		}
	}

	/**
	 * Swaps in a new map reference; the previous map is neither merged nor copied.
	 */
	public void changeParams(MyHashMap params)
	{
		this.params = params;
	}

	/**
	 * Returns the stored object itself, so changes the caller makes to it are visible to this
	 * instance.
	 */
	public MyHashMap getParams()
	{
		return this.params;
	}

	/**
	 * Turns any value into a quoted JSON string literal: String.valueOf, then JSONObject.quote,
	 * which escapes quotes, backslashes and control characters. For example, the text say "hi"
	 * becomes "say \"hi\"". A null argument becomes the quoted text "null" rather than a JSON
	 * null, and the number 5 becomes the string "5".
	 */
	private static String jsonString(Object value)
	{
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * Sends one user message to /v1/chat/completions and returns a map whose only entry,
	 * "response", is the raw reply body; the JSON is not parsed here. It throws on an empty
	 * request, missing host or key, any non-200 status, or an empty reply.
	 */
	public MyHashMap getCompletions(String richiesta) throws Exception
	{
		String procname = "getCompletions()";
		MyHashMap values = null;
		HttpURLConnection httpConn = null;

		try
		{
			// richiesta
			if(Globs.checkNullEmpty(richiesta))
			{
				throw new Exception(procname + " - Errore: parametro richiesta mancante");
			}

			// Host and key are read from the shared Globs.AZICONF table on every call, so a change
			// there applies to the next request without building a new object.
			if ((Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host"))) || (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))))
			{
				throw new Exception(procname + " - Errore: dati di accesso/autenticazione API mancanti nella tabella dei parametri!");
			}

			String hosturl = Globs.AZICONF.getString("aziconf_openai_host");

			// controllo host
			if (hosturl.endsWith("/"))
			{
				hosturl = hosturl.substring(0, (hosturl.length() - 1));
			}

			String endpoint = "/" + API_VERSION + "/chat/completions";

			// openConnection only prepares the request; nothing goes over the network until the
			// output stream is opened or the response code is read.
			httpConn = (HttpURLConnection) (new URL(hosturl + endpoint)).openConnection();
			// Bounds only the connect phase, at 2000 ms. No read timeout is set, so waiting for
			// the reply follows the connection's default.
			httpConn.setConnectTimeout(2000);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Authorization", "Bearer " + Globs.AZICONF.getString("aziconf_openai_apikey"));

			// The model and temperature 0.7 are fixed; the user text is the only variable part.
			// Because it goes through jsonString, quotes or line breaks in it stay inside the
			// content string.
			String strdata = "{" +
				  "\"model\": \"gpt-3.5-turbo\"," +
				  "\"messages\": [{\"role\": \"user\",\"content\": " + jsonString(richiesta) + "}]," +
				  "\"temperature\": 0.7" +
				"}";

			// Content-Length must count bytes, not chars. "città" is 5 chars but 6 UTF-8 bytes, so
			// the length is taken from the same UTF-8 encoding that is written below. Fixed-length
			// mode also streams the body instead of buffering it.
			httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);

			OutputStream outputStream = httpConn.getOutputStream();
			// Exactly the declared number of bytes must be written before close, or the connection
			// reports an IOException.
			outputStream.write(strdata.getBytes(StandardCharsets.UTF_8));

			outputStream.flush();
			outputStream.close();

			BufferedReader br = null;

			// getResponseCode finishes sending the request and reads the status. For a non-200
			// status the error stream is tried first, because getInputStream throws an IOException
			// for codes of 400 and above; the input-stream fallback covers other non-200 codes
			// such as 201.
			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				if (httpConn.getErrorStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
				}
				else if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}
			else
			{
				if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}

			// readLine drops line terminators, so the lines are joined without breaks. A JSON body
			// still parses, since JSON needs no line breaks between tokens.
			StringBuffer response = new StringBuffer();
			if (br != null)
			{
				String inputLine = null;

				while ((inputLine = br.readLine()) != null)
				{
					response.append(inputLine);
				}

				br.close();
			}

			// Only 200 counts as success. Every other status, 201 included, is thrown with its
			// code, its reason and the body read above, so the server's error detail reaches the
			// caller.
			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
			}

			// A 200 reply with an empty body is also treated as a failure.
			if (Globs.checkNullEmpty(response.toString()))
			{
				throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
			}

			// Prints the full reply to standard output on every successful call.
			System.out.println(procname + " - Risposta: " + response.toString());

			// try response
			values = new MyHashMap();
			// The StringBuffer object itself is stored, so a caller that needs the text must call
			// toString on it.
			values.put("response", response);
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			// Runs after success and after every exception, so the connection is released even
			// when the request fails partway.
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
		}

		return values;
	}

	/**
	 * Copies the content of a stored file, addressed by fileId, into filepath + filename. Returns
	 * true when the copy completes; a missing id, missing configuration or a non-200 status is
	 * thrown as an exception.
	 */
	public boolean downloadFile(String fileId, String filepath, String filename) throws Exception
	{
		boolean ret = true;
		String procname = "downloadFile()";
		HttpURLConnection httpConn = null;

		try
		{
			// id del file
			if(Globs.checkNullEmpty(fileId))
			{
				throw new Exception(procname + " - Errore: parametro fileId mancante");
			}

			if ((Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host"))) || (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))))
			{
				throw new Exception(procname + " - Errore: dati di accesso/autenticazione API mancanti nella tabella dei parametri!");
			}

			String hosturl = Globs.AZICONF.getString("aziconf_openai_host");

			// controllo host
			if (hosturl.endsWith("/"))
			{
				hosturl = hosturl.substring(0, (hosturl.length() - 1));
			}

			// fileId is placed in the path as given; for example, "file-1" yields
			// /v1/files/file-1/content.
			String endpoint = "/" + API_VERSION + "/files/" + fileId + "/content";

			httpConn = (HttpURLConnection) (new URL(hosturl + endpoint)).openConnection();
			httpConn.setConnectTimeout(2000);
			httpConn.setRequestMethod("GET");
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Authorization", "Bearer " + Globs.AZICONF.getString("aziconf_openai_apikey"));

			// Here the status is checked before any body is read, and only a 200 reply is copied.
			// On other codes the error body is not read, so the exception message holds only the
			// code and the reason.
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				int bytesRead = -1;
				// Copies in 4096-byte chunks, so the download never has to fit in memory; read
				// returns -1 at the end of the stream.
				byte[] buffer = new byte[4096];

				// filepath and filename are joined with no separator, so filepath must end with
				// one. Mode "rw" creates the file if absent, and an existing file is emptied first.
				RandomAccessFile raf = new RandomAccessFile(new File(filepath + filename), "rw");
				raf.setLength(0);

				while ((bytesRead = httpConn.getInputStream().read(buffer)) != -1)
				{
					raf.write(buffer, 0, bytesRead);
				}

				raf.close();
			}
			else
			{
				throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage());
			}
		}
		catch(Exception e)
		{
			ret = false;
			throw e;
		}
		finally
		{
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
		}

		return ret;
	}

	/**
	 * Uploads a local file to /v1/files as multipart/form-data, with purpose "assistants". Returns
	 * the parsed JSON reply plus the raw body under "response".
	 */
	public MyHashMap uploadFile(File file) throws Exception
	{
		String procname = "uploadFile()";
		MyHashMap values = null;
		HttpURLConnection httpConn = null;

		try
		{
			// file
			if(file == null)
			{
				throw new Exception(procname + " - Errore: parametro file mancante");
			}

			if ((Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host"))) || (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))))
			{
				throw new Exception(procname + " - Errore: dati di accesso/autenticazione API mancanti nella tabella dei parametri!");
			}

			String hosturl = Globs.AZICONF.getString("aziconf_openai_host");

			// controllo host
			if (hosturl.endsWith("/"))
			{
				hosturl = hosturl.substring(0, (hosturl.length() - 1));
			}

			String endpoint = "/" + API_VERSION + "/files";

			httpConn = (HttpURLConnection) (new URL(hosturl + endpoint)).openConnection();
			httpConn.setConnectTimeout(2000);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);

			String twoHyphens = "--";
			// The boundary separates the parts, and the time in milliseconds makes it unlikely to
			// appear inside the file bytes. The Content-Type header names it bare; body lines
			// prefix it with two hyphens, and the final delimiter also ends with two hyphens.
			String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
			String lineEnd = "\r\n";

			httpConn.setRequestProperty("Authorization", "Bearer " + Globs.AZICONF.getString("aziconf_openai_apikey"));
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			// No streaming mode is set, so HttpURLConnection buffers the whole body, file
			// included, and sends it with a computed length when getResponseCode is called.
			// writeBytes keeps only the low eight bits of each char, so every header line, the
			// file name included, must be ASCII to arrive unchanged.
			DataOutputStream request = new DataOutputStream(httpConn.getOutputStream());

			// purpose
			request.writeBytes(twoHyphens + boundary + lineEnd);
			// Each part is a boundary line, its headers, a blank line, the content and a CRLF. The
			// text field purpose comes first and the file part second.
			request.writeBytes("Content-Disposition: form-data; name=\"purpose\"" + lineEnd);
			request.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd + lineEnd);
			request.writeBytes("assistants" + lineEnd);
			request.flush();

			// file
			request.writeBytes(twoHyphens + boundary + lineEnd);
			request.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + lineEnd);
			// guessContentTypeFromName infers the type from the name's extension; for example, a
			// name ending in .png gives image/png.
			request.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(file.getName()) + lineEnd);
			request.writeBytes("Content-Transfer-Encoding: binary" + lineEnd + lineEnd);
			request.flush();

			// Reads the whole file into memory and writes it in one call; the bytes are sent
			// unchanged after the binary-transfer header.
			request.write(FileUtils.readFileToByteArray(file));
			request.writeBytes(lineEnd);

			// Closing delimiter: two hyphens, the boundary, two more hyphens, then CRLF, which
			// ends the multipart body.
			request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			request.flush();

			BufferedReader br = null;

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				if (httpConn.getErrorStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
				}
				else if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}
			else
			{
				if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}

			StringBuffer response = new StringBuffer();
			if (br != null)
			{
				String inputLine = null;

				while ((inputLine = br.readLine()) != null)
				{
					response.append(inputLine);
				}

				br.close();
			}

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
			}

			if (Globs.checkNullEmpty(response.toString()))
			{
				throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
			}

			System.out.println(procname + " - Risposta: " + response.toString());

			// try response
			JSONObject obj_main = null;
			try
			{
				// A reply that is not a JSON object raises JSONException. That exception is passed
				// to Globs.gest_errore and not rethrown, so the method then returns null instead
				// of throwing.
				obj_main = new JSONObject(response.toString());

				if (obj_main != null)
				{
					values = MyHashMap.jsonToMyHashMap(obj_main);
				}

				if (values != null)
				{
					// Parsed fields and the raw body share one map. A top-level JSON key named
					// "response" is overwritten here by the raw StringBuffer.
					values.put("response", response);
				}
			}
			catch(JSONException e)
			{
				Globs.gest_errore(null, e, true, false);
			}
		}
		catch(Exception e)
		{
			values = null;
			throw e;
		}
		finally
		{
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
		}

		return values;
	}

	/**
	 * Posts an audio file to /v1/audio/transcriptions with model "whisper-1". It uses the same
	 * multipart layout as uploadFile, with a model field in place of purpose, and returns the
	 * parsed reply plus the raw body under "response".
	 */
	public MyHashMap postTranscriptions(File file) throws Exception
	{
		String procname = "postTranscriptions()";
		MyHashMap values = null;
		HttpURLConnection httpConn = null;

		try
		{
			// file
			if(file == null)
			{
				throw new Exception(procname + " - Errore: parametro file mancante");
			}

			if ((Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host"))) || (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))))
			{
				throw new Exception(procname + " - Errore: dati di accesso/autenticazione API mancanti nella tabella dei parametri!");
			}

			String hosturl = Globs.AZICONF.getString("aziconf_openai_host");

			// controllo host
			if (hosturl.endsWith("/"))
			{
				hosturl = hosturl.substring(0, (hosturl.length() - 1));
			}

			String endpoint = "/" + API_VERSION + "/audio/transcriptions";

			httpConn = (HttpURLConnection) (new URL(hosturl + endpoint)).openConnection();
			httpConn.setConnectTimeout(2000);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);

			String twoHyphens = "--";
			// Same boundary scheme as uploadFile. Two calls in the same millisecond get equal
			// boundaries, which does not matter because each connection carries its own body.
			String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
			String lineEnd = "\r\n";

			httpConn.setRequestProperty("Authorization", "Bearer " + Globs.AZICONF.getString("aziconf_openai_apikey"));
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream request = new DataOutputStream(httpConn.getOutputStream());

			// model
			request.writeBytes(twoHyphens + boundary + lineEnd);
			request.writeBytes("Content-Disposition: form-data; name=\"model\"" + lineEnd);
			request.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd + lineEnd);
			// The model value is fixed in code; a caller cannot choose another one through this
			// method.
			request.writeBytes("whisper-1" + lineEnd);
			request.flush();

			// file
			request.writeBytes(twoHyphens + boundary + lineEnd);
			request.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + lineEnd);
			request.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(file.getName()) + lineEnd);
			request.writeBytes("Content-Transfer-Encoding: binary" + lineEnd + lineEnd);
			request.flush();

			// File bytes follow the blank line after the part headers, and the CRLF written next
			// ends the part before the closing delimiter.
			request.write(FileUtils.readFileToByteArray(file));
			request.writeBytes(lineEnd);

			request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			request.flush();

			BufferedReader br = null;

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				if (httpConn.getErrorStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
				}
				else if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}
			else
			{
				if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}

			StringBuffer response = new StringBuffer();
			if (br != null)
			{
				String inputLine = null;

				while ((inputLine = br.readLine()) != null)
				{
					response.append(inputLine);
				}

				br.close();
			}

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
			}

			if (Globs.checkNullEmpty(response.toString()))
			{
				throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
			}

			System.out.println(procname + " - Risposta: " + response.toString());

			// try response
			JSONObject obj_main = null;
			try
			{
				// As in uploadFile, a reply that does not parse as a JSON object leaves values
				// null, so callers must handle a null return as well as exceptions.
				obj_main = new JSONObject(response.toString());

				if (obj_main != null)
				{
					values = MyHashMap.jsonToMyHashMap(obj_main);
				}

				if (values != null)
				{
					values.put("response", response);
				}
			}
			catch(JSONException e)
			{
				Globs.gest_errore(null, e, true, false);
			}
		}
		catch(Exception e)
		{
			values = null;
			throw e;
		}
		finally
		{
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
		}

		return values;
	}

	/**
	 * Creates an assistant with POST /v1/assistants. Only model is required. name, description and
	 * instructions are always sent, and a null one arrives as the string "null". tools names a
	 * single tool type, and metadata entries are sent as string pairs.
	 */
	public MyHashMap createAssistant(String model, String name, String description, String instructions, String tools, MyHashMap metadata) throws Exception
	{
		String procname = "createAssistant()";
		MyHashMap values = null;
		HttpURLConnection httpConn = null;

		try
		{
			// model
			if(Globs.checkNullEmpty(model))
			{
				throw new Exception(procname + " - Errore: parametro model mancante");
			}

			if ((Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host"))) || (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))))
			{
				throw new Exception(procname + " - Errore: dati di accesso/autenticazione API mancanti nella tabella dei parametri!");
			}

			String hosturl = Globs.AZICONF.getString("aziconf_openai_host");

			// controllo host
			if (hosturl.endsWith("/"))
			{
				hosturl = hosturl.substring(0, (hosturl.length() - 1));
			}

			String endpoint = "/" + API_VERSION + "/assistants";

			httpConn = (HttpURLConnection) (new URL(hosturl + endpoint)).openConnection();
			httpConn.setConnectTimeout(2000);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Authorization", "Bearer " + Globs.AZICONF.getString("aziconf_openai_apikey"));
			// Every assistants, threads, messages and runs call in this class sends this header;
			// the chat, file and audio calls do not.
			httpConn.setRequestProperty("OpenAI-Beta", "assistants=v2");

			String strtools = Globs.DEF_STRING;
			if(!Globs.checkNullEmpty(tools))
			{
				// Only one tool can be requested. tools "code_interpreter" becomes ,"tools":
				// [{"type": "code_interpreter"}], and the leading comma lets the fragment follow
				// instructions directly.
				strtools = ",\"tools\": [{\"type\": " + jsonString(tools) + "}]";
			}

			String strmetadata = Globs.DEF_STRING;
			// Each entry becomes a quoted key and value followed by a comma, and the last comma is
			// cut before the brace closes. For example, {a=1, b=x} gives ,"metadata":
			// {"a":"1","b":"x"} in the map's iteration order. Values go through toString, so each
			// must be non-null, and numbers are sent as strings.
			if ((metadata != null) && (!metadata.isEmpty()))
			{
				strmetadata = ",\"metadata\": {";

				Iterator it = metadata.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry entry = (Map.Entry) it.next();

					strmetadata = strmetadata.concat(jsonString(entry.getKey()) + ":" + jsonString(entry.getValue().toString()) + ",");
				}

				// The map is non-empty here, so at least one pair was added and this removes
				// exactly the final separator.
				if (strmetadata.endsWith(","))
				{
					strmetadata = strmetadata.substring(0, (strmetadata.length() - 1));
				}

				strmetadata = strmetadata.concat("}");
			}

			// Fields follow a fixed order: model, name, description, instructions, then the
			// optional tools and metadata fragments, each of which carries its own leading comma.
			String strdata = "{" +
				  "\"model\": " + jsonString(model) + "," +
				  "\"name\": " + jsonString(name) + "," +
				  "\"description\": " + jsonString(description) + "," +
				  "\"instructions\": " + jsonString(instructions) + strtools + strmetadata +
				  "}";

			// The length is again taken from the UTF-8 bytes, so multibyte characters in
			// instructions or metadata are counted correctly.
			httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);

			OutputStream outputStream = httpConn.getOutputStream();
			outputStream.write(strdata.getBytes(StandardCharsets.UTF_8));

			outputStream.flush();
			outputStream.close();

			BufferedReader br = null;

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				if (httpConn.getErrorStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
				}
				else if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}
			else
			{
				if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}

			StringBuffer response = new StringBuffer();
			if (br != null)
			{
				String inputLine = null;

				while ((inputLine = br.readLine()) != null)
				{
					response.append(inputLine);
				}

				br.close();
			}

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
			}

			if (Globs.checkNullEmpty(response.toString()))
			{
				throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
			}

			System.out.println(procname + " - Risposta: " + response.toString());

			// try response
			JSONObject obj_main = null;
			try
			{
				// Success is reported by a parsed map; a parse failure only leaves values null, so
				// a null return has to be checked separately from a thrown exception.
				obj_main = new JSONObject(response.toString());

				if (obj_main != null)
				{
					values = MyHashMap.jsonToMyHashMap(obj_main);
				}

				if (values != null)
				{
					values.put("response", response);
				}
			}
			catch(JSONException e)
			{
				Globs.gest_errore(null, e, true, false);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
		}

		return values;
	}

	/**
	 * Reads an assistant with GET. The id is optional: when it is null or empty the request goes
	 * to the collection path /v1/assistants instead of a single assistant.
	 */
	public MyHashMap getAssistant(String assistantId) throws Exception
	{
		String procname = "getAssistant()";
		MyHashMap values = null;
		HttpURLConnection httpConn = null;

		try
		{
			if ((Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host"))) || (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))))
			{
				throw new Exception(procname + " - Errore: dati di accesso/autenticazione API mancanti nella tabella dei parametri!");
			}

			String hosturl = Globs.AZICONF.getString("aziconf_openai_host");

			// controllo host
			if (hosturl.endsWith("/"))
			{
				hosturl = hosturl.substring(0, (hosturl.length() - 1));
			}

			String endpoint = "/" + API_VERSION + "/assistants";
			if (!Globs.checkNullEmpty(assistantId))
			{
				// The separator is added only together with an id, so the URL never ends in a
				// slash; for example, id "a1" gives /v1/assistants/a1.
				endpoint = endpoint.concat("/" + assistantId);
			}

			httpConn = (HttpURLConnection) (new URL(hosturl + endpoint)).openConnection();
			httpConn.setConnectTimeout(2000);
			httpConn.setRequestMethod("GET");
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Authorization", "Bearer " + Globs.AZICONF.getString("aziconf_openai_apikey"));
			httpConn.setRequestProperty("OpenAI-Beta", "assistants=v2");

			// No output stream is opened for this GET, so reading the response code below is what
			// actually sends the request.
			BufferedReader br = null;

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				if (httpConn.getErrorStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
				}
				else if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}
			else
			{
				if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}

			StringBuffer response = new StringBuffer();
			if (br != null)
			{
				String inputLine = null;

				while ((inputLine = br.readLine()) != null)
				{
					response.append(inputLine);
				}

				br.close();
			}

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
			}

			if (Globs.checkNullEmpty(response.toString()))
			{
				throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
			}

			System.out.println(procname + " - Risposta: " + response.toString());

			// try response
			JSONObject obj_main = null;
			try
			{
				obj_main = new JSONObject(response.toString());

				if (obj_main != null)
				{
					values = MyHashMap.jsonToMyHashMap(obj_main);
				}

				if (values != null)
				{
					values.put("response", response);
				}
			}
			catch(JSONException e)
			{
				Globs.gest_errore(null, e, true, false);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
		}

		return values;
	}

	/**
	 * Creates a thread with POST /v1/threads, and every argument is optional. message becomes the
	 * first user message. fileId is attached to that message and also listed under tool_resources
	 * for code_interpreter, and metadata is added as string pairs. Commas go only between the
	 * parts that are present.
	 */
	public MyHashMap createThread(String message, String fileId, MyHashMap metadata) throws Exception
	{
		String procname = "createThread()";
		MyHashMap values = null;
		HttpURLConnection httpConn = null;

		try
		{
			if ((Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host"))) || (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))))
			{
				throw new Exception(procname + " - Errore: dati di accesso/autenticazione API mancanti nella tabella dei parametri!");
			}

			String hosturl = Globs.AZICONF.getString("aziconf_openai_host");

			// controllo host
			if (hosturl.endsWith("/"))
			{
				hosturl = hosturl.substring(0, (hosturl.length() - 1));
			}

			String endpoint = "/" + API_VERSION + "/threads";

			httpConn = (HttpURLConnection) (new URL(hosturl + endpoint)).openConnection();
			httpConn.setConnectTimeout(2000);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Authorization", "Bearer " + Globs.AZICONF.getString("aziconf_openai_apikey"));
			httpConn.setRequestProperty("OpenAI-Beta", "assistants=v2");

			String attachments = Globs.DEF_STRING;
			if (!Globs.checkNullEmpty(fileId))
			{
				// The attachment fragment starts with a comma because it is placed after the
				// content field inside the message object.
				attachments = ",\"attachments\":[{\"file_id\": " + jsonString(fileId) + "," +
					"\"tools\":" +
					"[" +
					"{" +
					"\"type\": \"code_interpreter\"" +
					"}" +
					"]" +
					"}" +
					"]";
			}
			else
			{
				fileId = Globs.DEF_STRING;
			}

			String strmessage = Globs.DEF_STRING;
			if(!Globs.checkNullEmpty(message))
			{
				// Without a message no messages array is sent, and the attachment built above is
				// dropped with it. The file still reaches the thread through tool_resources.
				strmessage = "\"messages\": [{\"role\": \"user\",\"content\": " + jsonString(message) + attachments + "}" + "]";
			}

			String strtools = Globs.DEF_STRING;
			// strtools takes a leading comma only when a messages part comes before it. With a
			// file and no message, the body starts directly with "tool_resources".
			if(!Globs.checkNullEmpty(fileId))
			{
				if (!strmessage.isEmpty())
				{
					strtools = ",";
				}
				// For example, fileId "f1" gives "tool_resources": {"code_interpreter":
				// {"file_ids": ["f1"]}}.
				strtools = strtools.concat("\"tool_resources\": {\"code_interpreter\": {\"file_ids\": [" + jsonString(fileId) + "]" + "}" + "}");
			}

			String strmetadata = Globs.DEF_STRING;
			if ((metadata != null) && (!metadata.isEmpty()))
			{
				// Metadata needs a leading comma only when messages or tool_resources come before
				// it; with metadata alone it opens the object directly.
				if (strmessage.isEmpty() && strtools.isEmpty())
				{
					strmetadata = "\"metadata\": {";
				}
				else
				{
					strmetadata = ",\"metadata\": {";
				}

				Iterator it = metadata.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry entry = (Map.Entry) it.next();

					// Keys and values are quoted through jsonString and values converted with
					// toString, so a null metadata value is not allowed.
					strmetadata = strmetadata.concat(jsonString(entry.getKey()) + ":" + jsonString(entry.getValue().toString()) + ",");
				}

				if (strmetadata.endsWith(","))
				{
					strmetadata = strmetadata.substring(0, (strmetadata.length() - 1));
				}

				strmetadata = strmetadata.concat("}");
			}

			// Each of the three parts already carries the separator it needs, so they are
			// concatenated directly inside the braces.
			String strdata = "{" +
				  strmessage + strtools + strmetadata +
				  "}";

			httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);

			OutputStream outputStream = httpConn.getOutputStream();
			outputStream.write(strdata.getBytes(StandardCharsets.UTF_8));

			outputStream.flush();
			outputStream.close();

			BufferedReader br = null;

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				if (httpConn.getErrorStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
				}
				else if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}
			else
			{
				if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}

			StringBuffer response = new StringBuffer();
			if (br != null)
			{
				String inputLine = null;

				while ((inputLine = br.readLine()) != null)
				{
					response.append(inputLine);
				}

				br.close();
			}

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
			}

			if (Globs.checkNullEmpty(response.toString()))
			{
				throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
			}

			System.out.println(procname + " - Risposta: " + response.toString());

			// try response
			JSONObject obj_main = null;
			try
			{
				obj_main = new JSONObject(response.toString());

				if (obj_main != null)
				{
					values = MyHashMap.jsonToMyHashMap(obj_main);
				}

				if (values != null)
				{
					values.put("response", response);
				}
			}
			catch(JSONException e)
			{
				Globs.gest_errore(null, e, true, false);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
		}

		return values;
	}

	/**
	 * Fetches one thread with GET /v1/threads/{threadId}. Unlike getAssistant, the id is required
	 * here and an empty one is rejected before any connection is made.
	 */
	public MyHashMap getThread(String threadId) throws Exception
	{
		String procname = "getThread()";
		MyHashMap values = null;
		HttpURLConnection httpConn = null;

		try
		{
			// id del thread
			if(Globs.checkNullEmpty(threadId))
			{
				throw new Exception(procname + " - Errore: parametro threadId mancante");
			}

			if ((Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host"))) || (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))))
			{
				throw new Exception(procname + " - Errore: dati di accesso/autenticazione API mancanti nella tabella dei parametri!");
			}

			String hosturl = Globs.AZICONF.getString("aziconf_openai_host");

			// controllo host
			if (hosturl.endsWith("/"))
			{
				hosturl = hosturl.substring(0, (hosturl.length() - 1));
			}

			// threadId is inserted without URL encoding, so it must already be valid as a single
			// path segment.
			String endpoint = "/" + API_VERSION + "/threads/" + threadId;

			httpConn = (HttpURLConnection) (new URL(hosturl + endpoint)).openConnection();
			httpConn.setConnectTimeout(2000);
			httpConn.setRequestMethod("GET");
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Authorization", "Bearer " + Globs.AZICONF.getString("aziconf_openai_apikey"));
			httpConn.setRequestProperty("OpenAI-Beta", "assistants=v2");

			BufferedReader br = null;

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				if (httpConn.getErrorStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
				}
				else if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}
			else
			{
				if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}

			StringBuffer response = new StringBuffer();
			if (br != null)
			{
				String inputLine = null;

				while ((inputLine = br.readLine()) != null)
				{
					response.append(inputLine);
				}

				br.close();
			}

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
			}

			if (Globs.checkNullEmpty(response.toString()))
			{
				throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
			}

			// The reply is printed before parsing, so even a body that fails to parse appears in
			// the console output.
			System.out.println(procname + " - Risposta: " + response.toString());

			// try response
			JSONObject obj_main = null;
			try
			{
				obj_main = new JSONObject(response.toString());

				if (obj_main != null)
				{
					values = MyHashMap.jsonToMyHashMap(obj_main);
				}

				if (values != null)
				{
					values.put("response", response);
				}
			}
			catch(JSONException e)
			{
				Globs.gest_errore(null, e, true, false);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
		}

		return values;
	}

	/**
	 * Adds one user message to an existing thread with POST /v1/threads/{threadId}/messages and
	 * returns the parsed reply plus the raw body. Only message is checked for emptiness; threadId
	 * goes into the path as given.
	 */
	public MyHashMap sendMessage(String threadId, String message) throws Exception
	{
		String procname = "sendMessage()";
		MyHashMap values = null;
		HttpURLConnection httpConn = null;

		try
		{
			// richiesta messaggio
			if(Globs.checkNullEmpty(message))
			{
				throw new Exception(procname + " - Errore: parametro message mancante");
			}

			if ((Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host"))) || (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))))
			{
				throw new Exception(procname + " - Errore: dati di accesso/autenticazione API mancanti nella tabella dei parametri!");
			}

			String hosturl = Globs.AZICONF.getString("aziconf_openai_host");

			// controllo host
			if (hosturl.endsWith("/"))
			{
				hosturl = hosturl.substring(0, (hosturl.length() - 1));
			}

			String endpoint = "/" + API_VERSION + "/threads/" + threadId + "/messages";

			httpConn = (HttpURLConnection) (new URL(hosturl + endpoint)).openConnection();
			httpConn.setConnectTimeout(2000);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Authorization", "Bearer " + Globs.AZICONF.getString("aziconf_openai_apikey"));
			httpConn.setRequestProperty("OpenAI-Beta", "assistants=v2");

			// The body holds only role and content; this method has no attachment or metadata
			// options.
			String strdata = "{" +
				  "\"role\": \"user\"," +
				  "\"content\": " + jsonString(message) +
				  "}";

			// The length is computed from the same UTF-8 bytes that are written next, so accented
			// text in the message is counted correctly.
			httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);

			OutputStream outputStream = httpConn.getOutputStream();
			outputStream.write(strdata.getBytes(StandardCharsets.UTF_8));

			outputStream.flush();
			outputStream.close();

			BufferedReader br = null;

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				if (httpConn.getErrorStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
				}
				else if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}
			else
			{
				if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}

			StringBuffer response = new StringBuffer();
			if (br != null)
			{
				String inputLine = null;

				while ((inputLine = br.readLine()) != null)
				{
					response.append(inputLine);
				}

				br.close();
			}

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
			}

			if (Globs.checkNullEmpty(response.toString()))
			{
				throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
			}

			System.out.println(procname + " - Risposta: " + response.toString());

			// try response
			JSONObject obj_main = null;
			try
			{
				obj_main = new JSONObject(response.toString());

				if (obj_main != null)
				{
					values = MyHashMap.jsonToMyHashMap(obj_main);
				}

				if (values != null)
				{
					values.put("response", response);
				}
			}
			catch(JSONException e)
			{
				Globs.gest_errore(null, e, true, false);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
		}

		return values;
	}

	/**
	 * Lists the messages of a thread with GET, or reads one when messageId is given. limit, order,
	 * after, before and run_id are optional query parameters; each is included only when non-empty
	 * and is URL-encoded as UTF-8.
	 */
	public MyHashMap getMessages(String threadId, String messageId, String limit, String order, String after, String before, String run_id) throws Exception
	{
		String procname = "getMessages()";
		MyHashMap values = null;
		HttpURLConnection httpConn = null;

		try
		{
			if (Globs.checkNullEmpty(threadId))
			{
				throw new Exception(procname + " - Errore: parametro threadId mancante");
			}

			if ((Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host"))) || (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))))
			{
				throw new Exception(procname + " - Errore: dati di accesso/autenticazione API mancanti nella tabella dei parametri!");
			}

			String hosturl = Globs.AZICONF.getString("aziconf_openai_host");

			// controllo host
			if (hosturl.endsWith("/"))
			{
				hosturl = hosturl.substring(0, (hosturl.length() - 1));
			}

			String endpoint = "/" + API_VERSION + "/threads/" + threadId + "/messages";
			if (!Globs.checkNullEmpty(messageId))
			{
				endpoint = endpoint.concat("/" + messageId);
			}

			// Each parameter is appended as "&name=value". For example, limit "10" and order
			// "desc" give "&limit=10&order=desc", which the replacement below turns into
			// "?limit=10&order=desc".
			String url_params = Globs.DEF_STRING;
			if (!Globs.checkNullEmpty(limit))
			{
				url_params = url_params.concat("&limit=" + URLEncoder.encode(limit, "UTF-8"));
			}

			if (!Globs.checkNullEmpty(order))
			{
				url_params = url_params.concat("&order=" + URLEncoder.encode(order, "UTF-8"));
			}

			if (!Globs.checkNullEmpty(after))
			{
				url_params = url_params.concat("&after=" + URLEncoder.encode(after, "UTF-8"));
			}

			if (!Globs.checkNullEmpty(before))
			{
				url_params = url_params.concat("&before=" + URLEncoder.encode(before, "UTF-8"));
			}

			if (!Globs.checkNullEmpty(run_id))
			{
				url_params = url_params.concat("&run_id=" + URLEncoder.encode(run_id, "UTF-8"));
			}

			if (!Globs.checkNullEmpty(url_params))
			{
				// The first "&" is always a separator added above, because URLEncoder turns any
				// "&" inside a value into %26. As a regular expression, "&" matches only itself.
				url_params = url_params.replaceFirst("&", "?");
			}

			httpConn = (HttpURLConnection) (new URL(hosturl + endpoint + url_params)).openConnection();
			httpConn.setConnectTimeout(2000);
			httpConn.setRequestMethod("GET");
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Authorization", "Bearer " + Globs.AZICONF.getString("aziconf_openai_apikey"));
			httpConn.setRequestProperty("OpenAI-Beta", "assistants=v2");

			BufferedReader br = null;

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				if (httpConn.getErrorStream() != null)
				{
					// This reader decodes the body as UTF-8 explicitly, as deleteMessages does;
					// the other methods here read with the platform default charset.
					br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream(), "UTF-8"));
				}
				else if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
				}
			}
			else
			{
				if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
				}
			}

			StringBuffer response = new StringBuffer();
			if (br != null)
			{
				String inputLine = null;

				while ((inputLine = br.readLine()) != null)
				{
					response.append(inputLine);
				}

				br.close();
			}

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
			}

			if (Globs.checkNullEmpty(response.toString()))
			{
				throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
			}

			System.out.println(procname + " - Risposta: " + response.toString());

			// try response
			JSONObject obj_main = null;
			try
			{
				obj_main = new JSONObject(response.toString());

				if (obj_main != null)
				{
					values = MyHashMap.jsonToMyHashMap(obj_main);
				}

				if (values != null)
				{
					values.put("response", response);
				}
			}
			catch (JSONException e)
			{
				Globs.gest_errore(null, e, true, false);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
		}

		return values;
	}

	/**
	 * Sends DELETE to /v1/threads/{threadId}/messages, plus "/" + messageId when one is given.
	 * Returns true only when the parsed reply's "deleted" value reads "true", ignoring case; a
	 * reply that says otherwise, or does not parse, gives false. The raw body is only printed.
	 */
	public boolean deleteMessages(String threadId, String messageId) throws Exception
	{
		boolean ret = false;
		String procname = "deleteMessages()";
		HttpURLConnection httpConn = null;

		try
		{
			if (Globs.checkNullEmpty(threadId))
			{
				throw new Exception(procname + " - Errore: parametro threadId mancante");
			}

			if ((Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host"))) || (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))))
			{
				throw new Exception(procname + " - Errore: dati di accesso/autenticazione API mancanti nella tabella dei parametri!");
			}

			String hosturl = Globs.AZICONF.getString("aziconf_openai_host");

			// controllo host
			if (hosturl.endsWith("/"))
			{
				hosturl = hosturl.substring(0, (hosturl.length() - 1));
			}

			String endpoint = "/" + API_VERSION + "/threads/" + threadId + "/messages";
			if (!Globs.checkNullEmpty(messageId))
			{
				endpoint = endpoint.concat("/" + messageId);
			}

			String url_params = Globs.DEF_STRING;

			httpConn = (HttpURLConnection) (new URL(hosturl + endpoint)).openConnection();
			httpConn.setConnectTimeout(2000);
			// The DELETE carries no body; as with the GET methods, getResponseCode below is what
			// sends it.
			httpConn.setRequestMethod("DELETE");
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Authorization", "Bearer " + Globs.AZICONF.getString("aziconf_openai_apikey"));
			httpConn.setRequestProperty("OpenAI-Beta", "assistants=v2");

			BufferedReader br = null;

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				if (httpConn.getErrorStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream(), "UTF-8"));
				}
				else if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
				}
			}
			else
			{
				if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
				}
			}

			StringBuffer response = new StringBuffer();
			if (br != null)
			{
				String inputLine = null;

				while ((inputLine = br.readLine()) != null)
				{
					response.append(inputLine);
				}

				br.close();
			}

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
			}

			if (Globs.checkNullEmpty(response.toString()))
			{
				throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
			}

			System.out.println(procname + " - Risposta: " + response.toString());

			// try response
			JSONObject obj_main = null;
			try
			{
				MyHashMap values = null;

				obj_main = new JSONObject(response.toString());

				if (obj_main != null)
				{
					values = MyHashMap.jsonToMyHashMap(obj_main);
				}

				// values is local to this block; only the boolean leaves the method, so the
				// reply's other fields are not returned to the caller.
				if ((values != null) && (values.getString("deleted").equalsIgnoreCase("true")))
				{
					ret = true;
				}
			}
			catch (JSONException e)
			{
				Globs.gest_errore(null, e, true, false);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
		}

		return ret;
	}

	/**
	 * Creates a thread and starts a run on it with one POST to /v1/threads/runs. assistantId and
	 * message are required. The new thread holds that single user message, optionally with fileId
	 * attached and listed under tool_resources, plus optional metadata.
	 */
	public MyHashMap createThreadAndRun(String assistantId, String message, String fileId, MyHashMap metadata) throws Exception
	{
		String procname = "createThreadAndRun()";
		MyHashMap values = null;
		HttpURLConnection httpConn = null;

		try
		{
			// id dell'assistente
			if(Globs.checkNullEmpty(assistantId))
			{
				throw new Exception(procname + " - Errore: parametro assistantId mancante");
			}

			// richiesta messaggio
			if(Globs.checkNullEmpty(message))
			{
				throw new Exception(procname + " - Errore: parametro message mancante");
			}

			if ((Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host"))) || (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))))
			{
				throw new Exception(procname + " - Errore: dati di accesso/autenticazione API mancanti nella tabella dei parametri!");
			}

			String hosturl = Globs.AZICONF.getString("aziconf_openai_host");

			// controllo host
			if (hosturl.endsWith("/"))
			{
				hosturl = hosturl.substring(0, (hosturl.length() - 1));
			}

			String endpoint = "/" + API_VERSION + "/threads/runs";

			httpConn = (HttpURLConnection) (new URL(hosturl + endpoint)).openConnection();
			httpConn.setConnectTimeout(2000);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Authorization", "Bearer " + Globs.AZICONF.getString("aziconf_openai_apikey"));
			httpConn.setRequestProperty("OpenAI-Beta", "assistants=v2");

			String strthread = Globs.DEF_STRING;
			String attachments = Globs.DEF_STRING;
			if (!Globs.checkNullEmpty(fileId))
			{
				// Same attachment shape as in createThread: the file is offered to the
				// code_interpreter tool on the message itself.
				attachments = ",\"attachments\":[{\"file_id\": " + jsonString(fileId) + "," +
					"\"tools\":" +
					"[" +
					"{" +
					"\"type\": \"code_interpreter\"" +
					"}" +
					"]" +
					"}" +
					"]";
			}
			else
			{
				fileId = Globs.DEF_STRING;
			}

			String strtools = Globs.DEF_STRING;
			if(!Globs.checkNullEmpty(fileId))
			{
				// A message is always present here, so tool_resources always takes a leading comma
				// after the messages array, unlike in createThread.
				strtools = ",\"tool_resources\": {\"code_interpreter\": {\"file_ids\": [" + jsonString(fileId) + "]" + "}" + "}";
			}

			String strmetadata = Globs.DEF_STRING;
			if ((metadata != null) && (!metadata.isEmpty()))
			{
				strmetadata = ",\"metadata\": {";

				Iterator it = metadata.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry entry = (Map.Entry) it.next();

					// Metadata pairs are built exactly as in createAssistant: quoted keys,
					// toString values, and the trailing comma trimmed below.
					strmetadata = strmetadata.concat(jsonString(entry.getKey()) + ":" + jsonString(entry.getValue().toString()) + ",");
				}

				if (strmetadata.endsWith(","))
				{
					strmetadata = strmetadata.substring(0, (strmetadata.length() - 1));
				}

				strmetadata = strmetadata.concat("}");
			}

			// The thread object holds the messages array first, then the optional tool_resources
			// and metadata fragments, each with its own leading comma. The whole fragment starts
			// with a comma so it can follow assistant_id.
			strthread = ",\"thread\": {\"messages\": [{\"role\": \"user\",\"content\": " + jsonString(message) + attachments + "}" + "]" + strtools + strmetadata + "}";

			String strdata = "{" +
				  "\"assistant_id\": " + jsonString(assistantId) +
				  strthread +
				  "}";

			httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);

			OutputStream outputStream = httpConn.getOutputStream();
			outputStream.write(strdata.getBytes(StandardCharsets.UTF_8));

			outputStream.flush();
			outputStream.close();

			BufferedReader br = null;

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				if (httpConn.getErrorStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
				}
				else if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}
			else
			{
				if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}

			StringBuffer response = new StringBuffer();
			if (br != null)
			{
				String inputLine = null;

				while ((inputLine = br.readLine()) != null)
				{
					response.append(inputLine);
				}

				br.close();
			}

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
			}

			if (Globs.checkNullEmpty(response.toString()))
			{
				throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
			}

			System.out.println(procname + " - Risposta: " + response.toString());

			// try response
			JSONObject obj_main = null;
			try
			{
				obj_main = new JSONObject(response.toString());

				if (obj_main != null)
				{
					values = MyHashMap.jsonToMyHashMap(obj_main);
				}

				if (values != null)
				{
					values.put("response", response);
				}
			}
			catch(JSONException e)
			{
				Globs.gest_errore(null, e, true, false);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
		}

		return values;
	}

	/**
	 * Starts a run of an assistant on an existing thread with POST /v1/threads/{threadId}/runs.
	 * When message is given, it is sent as an additional user message, with fileId attached for
	 * code_interpreter; without a message, fileId is not sent.
	 */
	public MyHashMap createRun(String threadId, String assistantId, String message, String fileId) throws Exception
	{
		String procname = "createRun()";
		MyHashMap values = null;
		HttpURLConnection httpConn = null;

		try
		{
			// id del thread
			if(Globs.checkNullEmpty(threadId))
			{
				throw new Exception(procname + " - Errore: parametro threadId mancante");
			}

			if ((Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host"))) || (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))))
			{
				throw new Exception(procname + " - Errore: dati di accesso/autenticazione API mancanti nella tabella dei parametri!");
			}

			String hosturl = Globs.AZICONF.getString("aziconf_openai_host");

			// controllo host
			if (hosturl.endsWith("/"))
			{
				hosturl = hosturl.substring(0, (hosturl.length() - 1));
			}

			String endpoint = "/" + API_VERSION + "/threads/" + threadId + "/runs";

			httpConn = (HttpURLConnection) (new URL(hosturl + endpoint)).openConnection();
			httpConn.setConnectTimeout(2000);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Authorization", "Bearer " + Globs.AZICONF.getString("aziconf_openai_apikey"));
			httpConn.setRequestProperty("OpenAI-Beta", "assistants=v2");

			String addmessages = Globs.DEF_STRING;
			String attachments = Globs.DEF_STRING;
			String metadata = Globs.DEF_STRING;

			if (!Globs.checkNullEmpty(message))
			{
				if (!Globs.checkNullEmpty(fileId))
				{
					// Built only inside the message branch, because the attachment belongs to the
					// additional message object.
					attachments = ",\"attachments\":[{\"file_id\": " + jsonString(fileId) + "," +
						"\"tools\":" +
						"[" +
						"{" +
						"\"type\": \"code_interpreter\"" +
						"}" +
						"]" +
						"}" +
						"]";
				}

				// additional_messages holds a single user message. With no message this stays
				// unset, and the body carries only assistant_id.
				addmessages = ",\"additional_messages\":[{\"role\": \"user\",\"content\": " + jsonString(message) + attachments + "}" + "]";
			}

			String strdata = "{" +
				  "\"assistant_id\": " + jsonString(assistantId) +
				  addmessages +
				  "}";

			httpConn.setFixedLengthStreamingMode(strdata.getBytes(StandardCharsets.UTF_8).length);

			OutputStream outputStream = httpConn.getOutputStream();
			outputStream.write(strdata.getBytes(StandardCharsets.UTF_8));

			outputStream.flush();
			outputStream.close();

			BufferedReader br = null;

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				if (httpConn.getErrorStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
				}
				else if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}
			else
			{
				if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}

			StringBuffer response = new StringBuffer();
			if (br != null)
			{
				String inputLine = null;

				while ((inputLine = br.readLine()) != null)
				{
					response.append(inputLine);
				}

				br.close();
			}

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
			}

			if (Globs.checkNullEmpty(response.toString()))
			{
				throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
			}

			// The reply is printed in full before parsing, as in the other methods.
			System.out.println(procname + " - Risposta: " + response.toString());

			// try response
			JSONObject obj_main = null;
			try
			{
				obj_main = new JSONObject(response.toString());

				if (obj_main != null)
				{
					values = MyHashMap.jsonToMyHashMap(obj_main);
				}

				if (values != null)
				{
					values.put("response", response);
				}
			}
			catch(JSONException e)
			{
				Globs.gest_errore(null, e, true, false);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
		}

		return values;
	}

	/**
	 * Reads one run with GET when runId is given, or addresses the thread's runs collection when
	 * it is empty. Returns the parsed reply plus the raw body under "response".
	 */
	public MyHashMap getRun(String threadId, String runId) throws Exception
	{
		String procname = "getRun()";
		MyHashMap values = null;
		HttpURLConnection httpConn = null;

		try
		{
			// id del thread
			if(Globs.checkNullEmpty(threadId))
			{
				throw new Exception(procname + " - Errore: parametro threadId mancante");
			}

			if ((Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_host"))) || (Globs.checkNullEmpty(Globs.AZICONF.getString("aziconf_openai_apikey"))))
			{
				throw new Exception(procname + " - Errore: dati di accesso/autenticazione API mancanti nella tabella dei parametri!");
			}

			String hosturl = Globs.AZICONF.getString("aziconf_openai_host");

			// controllo host
			if (hosturl.endsWith("/"))
			{
				hosturl = hosturl.substring(0, (hosturl.length() - 1));
			}

			String endpoint = "/" + API_VERSION + "/threads/" + threadId + "/runs";
			if (!Globs.checkNullEmpty(runId))
			{
				// For example, thread "t1" and run "r1" give /v1/threads/t1/runs/r1; with an empty
				// runId the path stops at /runs.
				endpoint = endpoint.concat("/" + runId);
			}

			httpConn = (HttpURLConnection) (new URL(hosturl + endpoint)).openConnection();
			httpConn.setConnectTimeout(2000);
			httpConn.setRequestMethod("GET");
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Authorization", "Bearer " + Globs.AZICONF.getString("aziconf_openai_apikey"));
			httpConn.setRequestProperty("OpenAI-Beta", "assistants=v2");

			BufferedReader br = null;

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				if (httpConn.getErrorStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
				}
				else if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}
			else
			{
				if (httpConn.getInputStream() != null)
				{
					br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				}
			}

			StringBuffer response = new StringBuffer();
			if (br != null)
			{
				String inputLine = null;

				while ((inputLine = br.readLine()) != null)
				{
					response.append(inputLine);
				}

				br.close();
			}

			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception(procname + " - Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage() + " \n\nDettagli: \n\n" + response.toString() + "\n\n");
			}

			if (Globs.checkNullEmpty(response.toString()))
			{
				throw new Exception(procname + " - Errore HTTP: Risposta del server non valida!");
			}

			System.out.println(procname + " - Risposta: " + response.toString());

			// try response
			JSONObject obj_main = null;
			try
			{
				obj_main = new JSONObject(response.toString());

				if (obj_main != null)
				{
					// A parse failure leaves values null and is not rethrown, so a caller checking
					// the run's state must handle a null return.
					values = MyHashMap.jsonToMyHashMap(obj_main);
				}

				if (values != null)
				{
					values.put("response", response);
				}
			}
			catch(JSONException e)
			{
				Globs.gest_errore(null, e, true, false);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (httpConn != null)
			{
				// Runs on both success and failure, so no connection outlives the call.
				httpConn.disconnect();
			}
		}

		return values;
	}

}
