/*
 * Any key after "Bearer " is accepted here, and a run is created already completed, with its reply
 * message stored before the response is sent. The OpenAI service checks the key, and it starts a
 * run as queued and finishes it later.
 */
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the AI assistants service that program.utility.ai.openai.OpenAI calls at the host of
 * aziconf_openai_host (the /v1 calls ChatAI makes: assistants, threads, messages, runs). It keeps
 * what it is sent in memory and returns it. No language model can be had here, so a run answers the
 * thread's last user message with that message's own text.
 */
public class AiServer {
	/** Assistants, threads, messages and runs by id. */
	public static final Map<String, JSONObject> OBJECTS = new ConcurrentHashMap<String, JSONObject>();
	/** The messages of each thread, oldest first. */
	public static final Map<String, List<JSONObject>> MESSAGES = new ConcurrentHashMap<String, List<JSONObject>>();
	private static long seq = 0, last = 0;

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v1/", AiServer::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	private static synchronized JSONObject create(String prefix, String object, JSONObject from) {
		JSONObject o = from == null ? new JSONObject() : from;
		last = Math.max(System.currentTimeMillis() / 1000, last + 1);
		o.put("id", prefix + (++seq)).put("object", object).put("created_at", last);
		OBJECTS.put(o.getString("id"), o);
		return o;
	}

	private static JSONObject message(String thread, String role, String text) {
		JSONObject text_obj = new JSONObject().put("value", text).put("annotations", new JSONArray());
		JSONObject m = create("msg_", "thread.message", new JSONObject().put("thread_id", thread).put("role", role)
				.put("content", new JSONArray().put(new JSONObject().put("type", "text").put("text", text_obj))));
		MESSAGES.get(thread).add(m);
		return m;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().substring(4).split("/");
		String method = ex.getRequestMethod(), query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text), out = null;
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Bearer ") || auth.length() < 8) out = null;
		else if (p[0].equals("assistants") && p.length == 1 && method.equals("GET")) {
			JSONArray data = new JSONArray();
			OBJECTS.values().stream().filter(o -> o.getString("object").equals("assistant")).forEach(data::put);
			out = new JSONObject().put("object", "list").put("data", data);
		} else if (p[0].equals("assistants") && p.length == 1 && method.equals("POST"))
			out = create("asst_", "assistant", body.put("tools", body.optJSONArray("tools") == null ? new JSONArray() : body.getJSONArray("tools")));
		else if (p[0].equals("threads") && p.length == 1 && method.equals("POST")) {
			out = create("thread_", "thread", new JSONObject().put("metadata", body.optJSONObject("metadata") == null ? new JSONObject() : body.getJSONObject("metadata")));
			MESSAGES.put(out.getString("id"), Collections.synchronizedList(new ArrayList<JSONObject>()));
			JSONArray msgs = body.optJSONArray("messages");
			for (int i = 0; msgs != null && i < msgs.length(); i++) message(out.getString("id"), "user", msgs.getJSONObject(i).getString("content"));
		} else if (p[0].equals("threads") && p.length > 1 && MESSAGES.containsKey(p[1])) {
			List<JSONObject> msgs = MESSAGES.get(p[1]);
			if (p.length == 2 && method.equals("GET")) out = OBJECTS.get(p[1]);
			else if (p[2].equals("messages") && p.length == 3 && method.equals("POST")) out = message(p[1], "user", body.getString("content"));
			else if (p[2].equals("messages") && p.length == 3 && method.equals("GET")) {
				ArrayList<JSONObject> list = new ArrayList<JSONObject>(msgs);
				if (!query.contains("order=asc")) Collections.reverse(list);
				int limit = query.matches(".*limit=\\d+.*") ? Integer.parseInt(query.replaceAll(".*limit=(\\d+).*", "$1")) : 20;
				out = new JSONObject().put("object", "list").put("data", new JSONArray(list.subList(0, Math.min(limit, list.size())))).put("has_more", list.size() > limit);
			} else if (p[2].equals("messages") && p.length == 4 && method.equals("DELETE") && msgs.remove(OBJECTS.get(p[3])))
				out = new JSONObject().put("id", p[3]).put("object", "thread.message.deleted").put("deleted", true);
			else if (p[2].equals("runs") && p.length == 3 && method.equals("POST")) {
				JSONObject asked = null;
				for (JSONObject m : msgs) if (m.getString("role").equals("user")) asked = m;
				out = create("run_", "thread.run", new JSONObject().put("thread_id", p[1]).put("assistant_id", body.optString("assistant_id")).put("status", "completed"));
				if (asked != null) message(p[1], "assistant", asked.getJSONArray("content").getJSONObject(0).getJSONObject("text").getString("value")).put("run_id", out.getString("id"));
			} else if (p[2].equals("runs") && p.length == 4) out = OBJECTS.get(p[3]);
		}
		byte[] reply = (out == null ? new JSONObject().put("error", new JSONObject().put("message", "not found: " + ex.getRequestURI())) : out).toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		// An Authorization header that does not start with "Bearer " but has eight or more
		// characters gets 404 here, where OpenAI answers 401.
		ex.sendResponseHeaders(out != null ? 200 : auth == null || auth.length() < 8 ? 401 : 404, reply.length);
		ex.getResponseBody().write(reply);
		ex.close();
	}
}
