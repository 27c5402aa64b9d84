// Stand-in for the MyShop e-commerce server that program.ecommerce.myshop.MyShopApi calls at
// <myshopacc_api_host>/api/v1, written from those calls alone. It keeps in memory what it is sent:
// records created by POST /{Entity} (ids given to the record and to every object in its lists,
// keys stored with a lower-case first letter), changed by PUT /{Entity}/{id} (the keys sent) and
// read by GET /{Entity}/GetById/{id}; the mappings, prices, stock, pictures and documents calls
// work on those records. A login is refused unless it gives the user and password the server
// was started with.
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MyShopServer {
	static final Map<String, Map<Integer, JSONObject>> DATA = new ConcurrentHashMap<>();
	static String user, pass;
	static final Map<String, Boolean> TOKENS = new ConcurrentHashMap<>();
	static final AtomicInteger IDS = new AtomicInteger();
	static HttpServer server;

	/** Starts the server on localhost (port 0: a free one) once, for that user and password only; returns its port. */
	public static synchronized int start(int port, String user, String pass) throws IOException {
		if (server == null) {
			MyShopServer.user = user;
			MyShopServer.pass = pass;
			server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
			server.createContext("/api/v1/", MyShopServer::handle);
			server.start();
		}
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("MyShop stand-in on port " + start(args.length > 2 ? Integer.parseInt(args[2]) : 8092, args[0], args[1]));
	}

	/** The records of an entity (Product, Category, Manufacturer, PriceList, Picture, Document ...), by id. */
	public static Map<Integer, JSONObject> records(String entity) {
		return DATA.computeIfAbsent(entity, k -> new ConcurrentHashMap<>());
	}

	/** Stores a new record of the entity, as POST /{Entity} does, and returns it. */
	public static synchronized JSONObject create(String entity, JSONObject rec) {
		rec = (JSONObject) store(rec);
		rec.put("id", IDS.incrementAndGet());
		records(entity).put(rec.getInt("id"), rec);
		return rec;
	}

	/** A copy of v with lower-case first letters in its keys and an id in every object of its lists. */
	static Object store(Object v) {
		if (v instanceof JSONArray a) {
			JSONArray out = new JSONArray();
			for (Object o : a) {
				Object s = store(o);
				if (s instanceof JSONObject j && !j.has("id")) j.put("id", IDS.incrementAndGet());
				out.put(s);
			}
			return out;
		}
		if (!(v instanceof JSONObject o)) return v;
		JSONObject out = new JSONObject();
		for (String k : o.keySet()) out.put(Character.toLowerCase(k.charAt(0)) + k.substring(1), store(o.get(k)));
		return out;
	}

	static void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().substring(8).split("/");
		Map<String, String> q = new HashMap<>();
		if (ex.getRequestURI().getRawQuery() != null) for (String kv : ex.getRequestURI().getRawQuery().split("&"))
			q.put(kv.split("=")[0], URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
		byte[] body = ex.getRequestBody().readAllBytes();
		Object out;
		int code = 200;
		try {
			String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
			if (p[0].equals("Authentication")) out = login(new JSONObject(new String(body, StandardCharsets.UTF_8)));
			else if (!TOKENS.containsKey(auth)) out = null;
			else out = answer(ex.getRequestMethod(), p, q, body, ex.getRequestHeaders().getFirst("Content-Type"));
			// a refused login is a 400: MyShopApi posts it in streaming mode, where a 401 has no readable reply
			if (out == null) code = p[0].equals("Authentication") ? 400 : !TOKENS.containsKey(auth) ? 401 : 404;
		} catch (RuntimeException e) {
			code = 400;
			out = e.toString();
		}
		byte[] reply = (out == null ? "{\"error\":\"" + code + "\"}" : out.toString()).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, reply.length);
		ex.getResponseBody().write(reply);
		ex.close();
	}

	static JSONObject login(JSONObject b) {
		if (!b.optString("username").equals(user) || !b.optString("password").equals(pass)) return null;
		String token = UUID.randomUUID().toString();
		TOKENS.put(token, true);
		return new JSONObject().put("token", token).put("expiresOnUtc", LocalDateTime.now(ZoneOffset.UTC).plusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
	}

	static synchronized Object answer(String method, String[] p, Map<String, String> q, byte[] body, String type) {
		String path = String.join("/", p);
		Map<Integer, JSONObject> recs = records(p[0]);
		Integer id = p.length > 1 && p[p.length - 1].matches("\\d+") ? Integer.valueOf(p[p.length - 1]) : null;
		if (p.length == 3 && p[1].equals("GetById")) return recs.get(id);
		if (path.equals("TaxRate/GetByTaxRate")) {
			JSONArray found = new JSONArray();
			for (JSONObject r : recs.values())
				if (r.optDouble("taxRate") == Double.parseDouble(q.get("taxRate")) && r.optString("countryId").equals(q.get("countryId"))) found.put(r);
			return found.isEmpty() ? null : found;
		}
		if (path.startsWith("Document/GetByDocumentTypeId/")) {
			JSONArray found = new JSONArray();
			for (JSONObject r : recs.values()) if (r.optInt("documentTypeId") == id && !r.optBoolean("processed")) found.put(r);
			return found;
		}
		if (path.equals("Document/ConfirmProcessedDocuments")) {
			JSONArray ids = new JSONArray(new String(body, StandardCharsets.UTF_8));
			for (Object d : ids) if (recs.containsKey(Integer.valueOf(d.toString()))) recs.get(Integer.valueOf(d.toString())).put("processed", true);
			return new JSONObject().put("confirmed", ids);
		}
		if (path.startsWith("Picture")) return pictures(path, body, type, id);
		JSONObject b = body.length > 0 ? (JSONObject) store(new JSONObject(new String(body, StandardCharsets.UTF_8))) : null;
		Integer pid = b != null && b.has("productId") ? Integer.valueOf(b.getInt("productId")) : id;
		JSONObject product = pid == null ? null : records("Product").get(pid);
		if (path.equals("Category/SetProductCategoryMapping")) return product == null ? null : product.append("categoryIds", b.getInt("categoryId"));
		if (path.equals("Manufacturer/SetProductManufacturerMapping")) return product == null ? null : product.put("manufacturerId", b.getInt("manufacturerId"));
		if (path.startsWith("PriceList/CreateProductPrice/")) {
			if (product == null || !records("PriceList").containsKey(Integer.valueOf(q.get("priceListId")))) return null;
			JSONObject prices = product.has("prices") ? product.getJSONObject("prices") : new JSONObject();
			product.put("prices", prices.put(q.get("priceListId"), new JSONObject(q)));
			return product;
		}
		if (path.equals("Product/SetProductStockRevision")) {
			for (JSONObject pr : recs.values()) for (Object v : pr.optJSONArray("productVariants", new JSONArray()))
				for (Object c : ((JSONObject) v).optJSONArray("productVariantAttributeCombinations", new JSONArray()))
					if (((JSONObject) c).getInt("id") == b.getInt("productVariantAttributeCombinationId")) {
						JSONObject stocks = ((JSONObject) c).optJSONObject("stocks", new JSONObject());
						((JSONObject) c).put("stocks", stocks.put(b.get("depotId").toString(), b.getDouble("stock")));
						return c;
					}
			return null;
		}
		if (p.length == 1 && method.equals("POST")) return create(p[0], b);
		if (id == null || !recs.containsKey(id)) return null;
		if (!method.equals("PUT")) return null;
		for (String k : b.keySet()) recs.get(id).put(k, b.get(k)); // the mappings made by the other calls stay
		return recs.get(id);
	}

	/** POST Picture (files "Pictures"), PUT Picture/Update (Id, NewPicture, SeoFilename), POST Picture/MapPicturesToProduct/{id}. */
	static Object pictures(String path, byte[] body, String type, Integer id) {
		if (path.startsWith("Picture/MapPicturesToProduct/")) {
			JSONObject product = records("Product").get(id);
			if (product == null) return null;
			for (Object pic : new JSONArray(new String(body, StandardCharsets.UTF_8))) product.append("pictureIds", pic);
			return product;
		}
		JSONArray created = new JSONArray();
		JSONObject upd = new JSONObject();
		String boundary = type.substring(type.indexOf("boundary=") + 9);
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int sep = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
			if (sep < 0 || !name.find()) continue;
			String data = part.substring(sep + 4, part.length() - 2);
			if (name.group(3) == null) upd.put(name.group(1), data);
			else upd.put("fileName", name.group(3)).put("data", Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.ISO_8859_1)));
			if (name.group(1).equals("Pictures")) created.put(create("Picture", new JSONObject(upd.toMap())));
		}
		if (path.equals("Picture")) return created;
		JSONObject pic = records("Picture").get(Integer.valueOf(upd.optString("Id", "0")));
		if (pic == null) return null;
		pic.put("fileName", upd.get("fileName")).put("data", upd.get("data")).put("seoFilename", upd.optString("SeoFilename"));
		return pic;
	}
}
