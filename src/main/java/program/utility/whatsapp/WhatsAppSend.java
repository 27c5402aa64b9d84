package program.utility.whatsapp;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.json.JSONObject;

import program.db.generali.Whatsappacc;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Sends a WhatsApp text through the API of the provider named by a whatsappacc row, with an HTTP
 * POST to the row's host. wavalues holds "whatsapparc_numdest" (list of numbers),
 * "whatsapparc_testo", the customer/supplier keys and "KEY_CLIFORDESC" (shown in error messages);
 * with ALLEGNAME (a file's path) the file goes as a document, its content in base64, and the text as
 * its caption.
 */
public class WhatsAppSend {
	public static final String ALLEGNAME = "whatsapparc_allegname";
	public MyHashMap wavalues = new MyHashMap();
	private MyHashMap waccount = null;

	/**
	 * gl is the calling program and utente the sending user; waccount is the whatsappacc row.
	 */
	public WhatsAppSend(Gest_Lancio gl, MyHashMap utente, MyHashMap waccount) {
		this.waccount = waccount;
	}

	/**
	 * Sends the text to each number; the failures are listed to the user in one message.
	 */
	public boolean sendMessage() {
		if (waccount.getInt(Whatsappacc.API_FORN).equals(Whatsappacc.FORN_WHATSAPPWEB)) {
			Globs.mexbox(null, "Attenzione", "La sessione WhatsApp Web non è disponibile: usare un account con API.", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		String errori = "";
		String allegato = null;
		if (!wavalues.getString(ALLEGNAME).isEmpty()) {
			try {
				allegato = Base64.getEncoder().encodeToString(Files.readAllBytes(Path.of(wavalues.getString(ALLEGNAME))));
			} catch (IOException e) {
				Globs.gest_errore(null, e, true, false);
				return false;
			}
		}
		for (Object num : (List<?>) wavalues.get("whatsapparc_numdest")) {
			String err = post(num.toString().replace("+", "").replace(" ", ""), wavalues.getString("whatsapparc_testo"), allegato);
			if (err != null) errori += num + ": " + err + "\n";
		}
		if (errori.isEmpty()) return true;
		Globs.mexbox(null, "Attenzione", wavalues.getString("KEY_CLIFORDESC") + "\n\nErrori nell'invio del messaggio WhatsApp:\n" + errori, JOptionPane.WARNING_MESSAGE);
		return false;
	}

	/**
	 * One request for one number (digits only); returns null when accepted, else the error.
	 * PROID is the provider's product or phone-number id, DEVID the device or instance id.
	 * allegato (base64, or null) is the file of ALLEGNAME.
	 */
	private String post(String num, String testo, String allegato) {
		String filename = allegato == null ? null : Path.of(wavalues.getString(ALLEGNAME)).getFileName().toString();
		Integer forn = waccount.getInt(Whatsappacc.API_FORN);
		String host = waccount.getString(Whatsappacc.API_HOST).replaceAll("/+$", "");
		String token = waccount.getString(Whatsappacc.API_TOKEN);
		String proid = waccount.getString(Whatsappacc.API_PROID);
		String devid = waccount.getString(Whatsappacc.API_DEVID);
		HttpRequest.Builder req;
		String body;
		if (forn.equals(Whatsappacc.FORN_FACEBOOK)) {
			req = HttpRequest.newBuilder(URI.create(host + "/" + proid + "/messages")).header("Authorization", "Bearer " + token);
			body = new JSONObject(Map.of("messaging_product", "whatsapp", "to", num, "type", "text", "text", Map.of("body", testo))).toString();
			if (allegato != null) body = new JSONObject(Map.of("messaging_product", "whatsapp", "to", num, "type", "document", "document", Map.of("filename", filename, "caption", testo, "data", allegato))).toString();
		} else if (forn.equals(Whatsappacc.FORN_MAYTAPI)) {
			req = HttpRequest.newBuilder(URI.create(host + "/" + proid + "/" + devid + "/sendMessage")).header("x-maytapi-key", token);
			body = new JSONObject(Map.of("to_number", num, "type", "text", "message", testo)).toString();
			if (allegato != null) body = new JSONObject(Map.of("to_number", num, "type", "media", "message", allegato, "filename", filename, "text", testo)).toString();
		} else if (forn.equals(Whatsappacc.FORN_ULTRAMSG)) {
			req = HttpRequest.newBuilder(URI.create(host + "/" + devid + (allegato == null ? "/messages/chat" : "/messages/document"))).header("Content-Type", "application/x-www-form-urlencoded");
			body = "token=" + URLEncoder.encode(token, StandardCharsets.UTF_8) + "&to=%2B" + num + "&body=" + URLEncoder.encode(testo, StandardCharsets.UTF_8);
			if (allegato != null) body += "&filename=" + URLEncoder.encode(filename, StandardCharsets.UTF_8) + "&document=" + URLEncoder.encode(allegato, StandardCharsets.UTF_8);
		} else {
			req = HttpRequest.newBuilder(URI.create(host + "/v1/messages")).header("Token", token);
			body = new JSONObject(Map.of("phone", "+" + num, "message", testo)).toString();
			if (allegato != null) body = new JSONObject(Map.of("phone", "+" + num, "message", testo, "media", Map.of("filename", filename, "data", allegato))).toString();
		}
		if (!forn.equals(Whatsappacc.FORN_ULTRAMSG)) req.header("Content-Type", "application/json");
		try {
			HttpResponse<String> resp = HttpClient.newHttpClient().send(req.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
			if (resp.statusCode() / 100 == 2) return null;
			return "HTTP " + resp.statusCode() + " - " + resp.body();
		} catch (Exception e) {
			return e.toString();
		}
	}
}
