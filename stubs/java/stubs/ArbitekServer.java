package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the outside invoicing service that program.utility.arbitek.ArbitekApi calls at the
 * host of its account, written from ArbitekApi's calls alone. /Login/GetToken gives a new token to
 * a user with a password; the other calls need that token in the "Token" header.
 * /{table}/Insert keeps in memory the record it is sent (POST adds, PUT replaces, DELETE removes)
 * and answers it, GET /{table}/{id} gives it back, POST /Lookup/{table} answers the kept records
 * whose properties equal the filter values. Run: java stubs.ArbitekServer [port].
 */
public class ArbitekServer {
	/** Key properties of the records of each table. */
	private static final Map<String, String[]> KEYS = Map.of("CustomerSupplier", new String[] {"Clifor"},
		"Articolo", new String[] {"CodiceArticoloMG"});
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, Map<String, JSONObject>> tables = new ConcurrentHashMap<>();

	public static HttpServer start(int port) throws IOException {
		ArbitekServer stub = new ArbitekServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				stub.handle(ex);
			} catch (RuntimeException e) {
				reply(ex, 400, String.valueOf(e.getMessage()));
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		String method = ex.getRequestMethod(), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.length != 3) { reply(ex, 404, "percorso sconosciuto"); return; }
		if (path[1].equals("Login") && path[2].equals("GetToken")) {
			JSONObject login = new JSONObject(body);
			if (login.optString("Utente").isEmpty() || login.optString("Password").isEmpty()) { reply(ex, 401, "credenziali non valide"); return; }
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			reply(ex, 200, token);
			return;
		}
		if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("Token")))) { reply(ex, 401, "token non valido"); return; }
		if (path[1].equals("Lookup")) {
			JSONArray items = new JSONObject(body).getJSONObject("Filters").getJSONArray("Items"), found = new JSONArray();
			for (JSONObject rec : tables.getOrDefault(path[2], Map.of()).values()) {
				boolean ok = true;
				for (int i = 0; i < items.length(); i++)
					ok &= String.valueOf(rec.opt(items.getJSONObject(i).getString("PropertyName"))).equals(String.valueOf(items.getJSONObject(i).get("Value")));
				if (ok) found.put(rec);
			}
			reply(ex, 200, found.toString());
			return;
		}
		if (!KEYS.containsKey(path[1])) { reply(ex, 404, "tabella sconosciuta"); return; }
		Map<String, JSONObject> table = tables.computeIfAbsent(path[1], t -> new ConcurrentHashMap<>());
		if (method.equals("GET")) {
			JSONObject rec = table.get(path[2]);
			if (rec == null) reply(ex, 404, "record inesistente");
			else reply(ex, 200, new JSONArray().put(rec).toString());
			return;
		}
		JSONObject rec = new JSONObject(body);
		StringBuilder key = new StringBuilder();
		for (String k : KEYS.get(path[1])) key.append(key.length() > 0 ? "/" : "").append(rec.opt(k));
		boolean exists = table.containsKey(key.toString());
		if (method.equals("POST") && exists) reply(ex, 409, "record gia' presente");
		else if (!method.equals("POST") && !exists) reply(ex, 404, "record inesistente");
		else {
			if (method.equals("DELETE")) table.remove(key.toString());
			else table.put(key.toString(), rec);
			reply(ex, method.equals("POST") ? 201 : 200, rec.toString());
		}
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
