// Stand-in for the licence server (lic.host in program.properties): it answers every request with
// 403 and no licence, so a licence download always fails. Started by stubs/setup_db.sh.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

public class LicenceServer {
	public static void main(String[] args) throws Exception {
		String host = Files.readAllLines(Path.of("program.properties")).stream()
				.filter(l -> l.startsWith("lic.host=")).findFirst().get().substring(9);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(host).getPort()), 0);
		server.createContext("/", ex -> {
			byte[] body = "licenza non concessa".getBytes();
			ex.sendResponseHeaders(403, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
	}
}
