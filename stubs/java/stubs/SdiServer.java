package stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the web service of the Sistema di Interscambio (SdI) that program.fattelettr.Fattel
 * posts each e-invoice to (felparams_sdiwshost/FILENAME, the XML as the body): a file whose body is
 * not an XML with root FatturaElettronica is refused (400); an accepted one is kept in RECEIVED
 * and answered with its progressive identifier.
 */
public class SdiServer {
	/** A file received: its name and the XML as sent. */
	public record File(String name, String xml) {}

	public static final List<File> RECEIVED = Collections.synchronizedList(new ArrayList<File>());

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", SdiServer::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	private static void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String name = ex.getRequestURI().getPath().substring(ex.getRequestURI().getPath().lastIndexOf('/') + 1), reply;
		int code = 200;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			String root = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement().getLocalName();
			if (!ex.getRequestMethod().equals("POST") || name.isEmpty() || !root.equals("FatturaElettronica"))
				throw new IllegalArgumentException("file non valido: " + name);
			synchronized (RECEIVED) {
				RECEIVED.add(new File(name, new String(body, StandardCharsets.UTF_8)));
				reply = "IdentificativoSdI=" + RECEIVED.size();
			}
		} catch (Exception e) {
			code = 400;
			reply = String.valueOf(e.getMessage());
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
