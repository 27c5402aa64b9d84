/*
 * Any non-empty token is accepted here, where the real providers refuse a token they do not know.
 */
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the WhatsApp messaging APIs that program.utility.whatsapp.WhatsAppSend posts to at
 * the host of a whatsappacc row, with the four request forms of its providers (api_forn 1 to 4:
 * PROID/messages, PROID/DEVID/sendMessage, DEVID/messages/chat or DEVID/messages/document,
 * v1/messages). A request without its token is refused; an accepted one is kept in SENT (account
 * path, number, text and, for a document, its file name and base64 content) and answered with its id.
 */
public class ChatServer {
	public static final List<Map<String, String>> SENT = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ChatServer::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String bearer = ex.getRequestHeaders().getFirst("Authorization"), to = null, text = null, token = null, file = null, data = null;
		if (path.endsWith("/messages/chat") || path.endsWith("/messages/document")) {
			Map<String, String> form = new HashMap<String, String>();
			for (String kv : body.split("&")) form.put(kv.split("=", 2)[0], URLDecoder.decode(kv.split("=", 2)[1], StandardCharsets.UTF_8));
			token = form.get("token"); to = form.get("to"); text = form.get("body"); file = form.get("filename"); data = form.get("document");
		} else if (path.equals("/v1/messages")) {
			JSONObject req = new JSONObject(body);
			token = ex.getRequestHeaders().getFirst("Token"); to = req.getString("phone"); text = req.getString("message");
			if (req.has("media")) { file = req.getJSONObject("media").getString("filename"); data = req.getJSONObject("media").getString("data"); }
		} else if (path.matches("/[^/]+/[^/]+/sendMessage")) {
			JSONObject req = new JSONObject(body);
			token = ex.getRequestHeaders().getFirst("x-maytapi-key"); to = req.getString("to_number"); text = req.getString("message");
			if (req.getString("type").equals("media")) { file = req.getString("filename"); data = text; text = req.getString("text"); }
		} else if (path.matches("/[^/]+/messages")) {
			JSONObject req = new JSONObject(body);
			token = bearer != null && bearer.startsWith("Bearer ") ? bearer.substring(7) : null;
			to = req.getString("to");
			if (req.has("document")) { JSONObject doc = req.getJSONObject("document"); text = doc.getString("caption"); file = doc.getString("filename"); data = doc.getString("data"); }
			else text = req.getJSONObject("text").getString("body");
		}
		int code = to == null ? 404 : token == null || token.isEmpty() ? 401 : 200;
		if (code == 200) SENT.add(file == null ? Map.of("path", path, "to", to, "text", text) : Map.of("path", path, "to", to, "text", text, "file", file, "data", data));
		// Each accepted request gets a flat {"id": ...} here, while the WhatsApp Cloud API puts a
		// sent message's id inside a messages array.
		byte[] reply = (code == 200 ? new JSONObject().put("id", "wamid." + SENT.size()).toString() : "{\"error\":\"" + (code == 404 ? "not found" : "token") + "\"}").getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, reply.length);
		ex.getResponseBody().write(reply);
		ex.close();
	}
}
