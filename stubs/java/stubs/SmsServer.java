/*
 * Serves every path of one loopback HTTP server from a single handler that picks a provider's call
 * by path and by the kind of Authorization header, answers 401 when nothing matches, and passes
 * each send through the synchronized send method, which refuses an empty recipient list or one
 * larger than the remaining credit.
 */
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the SMS gateways that program.utility.sms.SmsAPI calls at the host of aziconf_smshost,
 * with the calls of each provider setting (aziconf_smsforn): 0 login, session check, credit and
 * send (API/v1.0/REST/...), 1 credit and send (rest/api/...), 3 send (/v2/sms/). It keeps every
 * message it accepts in SENT (provider, sender, recipients, text) and takes one credit per
 * recipient.
 */
public class SmsServer {
	public static final List<Map<String, Object>> SENT = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	public static int credit = 100;
	/** Session key -> user key of the logins of provider 0. */
	private static final Map<String, String> SESSIONS = Collections.synchronizedMap(new HashMap<String, String>());

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", SmsServer::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	private static synchronized String send(int forn, String sender, List<String> to, String text) {
		if (to.isEmpty() || to.size() > credit) return null;
		credit -= to.size();
		SENT.add(Map.of("forn", forn, "sender", sender, "to", to, "text", text));
		return "sms" + SENT.size();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String auth = ex.getRequestHeaders().getFirst("Authorization"), user = ex.getRequestHeaders().getFirst("user_key");
		// Any Basic header whose decoded text has characters on both sides of a colon passes, and
		// the MAC header further down is only checked for its prefix; no account is verified,
		// unlike a real gateway.
		boolean basic = auth != null && auth.startsWith("Basic ") && new String(Base64.getDecoder().decode(auth.substring(6))).matches(".+:.+");
		boolean session = user != null && user.equals(SESSIONS.get(ex.getRequestHeaders().getFirst("Session_key")));
		int code = 200;
		String out = null;
		if (path.equals("/API/v1.0/REST/login") && basic) {
			String key = "S" + System.nanoTime();
			SESSIONS.put(key, "U" + auth.hashCode());
			out = "U" + auth.hashCode() + ";" + key;
		} else if (path.equals("/API/v1.0/REST/checksession")) out = String.valueOf(session);
		else if (path.equals("/API/v1.0/REST/status") && session)
			out = new JSONObject().put("money", String.valueOf(credit * 0.05)).put("sms", new JSONArray().put(new JSONObject().put("type", "N").put("quantity", String.valueOf(credit)))).toString();
		else if (path.equals("/API/v1.0/REST/sms") && session) {
			JSONObject req = new JSONObject(body);
			ArrayList<String> to = new ArrayList<String>();
			req.getJSONArray("recipient").forEach(r -> to.add(r.toString()));
			String id = send(0, req.getString("sender"), to, req.getString("message"));
			code = 201;
			out = new JSONObject().put("result", id == null ? "KO" : "OK").put("order_id", id == null ? "" : id).toString();
		} else if (path.equals("/rest/api/user") && basic) out = new JSONObject().put("credit", String.valueOf(credit * 0.05)).put("italysms", String.valueOf(credit)).toString();
		else if (path.equals("/rest/api/sms/send") && basic) {
			Map<String, String> form = new HashMap<String, String>();
			for (String kv : body.split("&")) form.put(kv.split("=", 2)[0], URLDecoder.decode(kv.split("=", 2)[1], StandardCharsets.UTF_8));
			List<String> to = List.of(form.get("to").split(","));
			String id = send(1, form.get("from"), to, form.get("text"));
			out = new JSONObject().put("transactionId", String.valueOf(id)).put("smsInserted", String.valueOf(id == null ? 0 : to.size())).put("smsNotInserted", String.valueOf(id == null ? to.size() : 0)).toString();
		} else if (path.equals("/v2/sms/") && auth != null && auth.startsWith("MAC id=")) {
			JSONObject req = new JSONObject(body);
			ArrayList<String> to = new ArrayList<String>();
			if (req.has("destination")) to.add(req.getString("destination"));
			else req.getJSONArray("destinations").forEach(r -> to.add(r.toString()));
			String id = send(3, req.getString("origin"), to, req.getString("message"));
			code = id == null ? 402 : 202;
			out = new JSONObject().put("messages", id == null ? new JSONArray() : new JSONArray().put(new JSONObject().put("id", id))).toString();
		}
		byte[] reply = (out == null ? "non autorizzato o non trovato: " + path : out).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(out == null ? 401 : code, reply.length);
		ex.getResponseBody().write(reply);
		ex.close();
	}
}
