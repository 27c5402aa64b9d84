/*
 * Accepts connections on the loopback address, each handled in its own thread, and records one
 * Mail per DATA block that follows MAIL and RCPT.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the SMTP server of a tabmail account (tabmail_smtpname / tabmail_smtpport), the one
 * program.utility.sendemail.SendEmail sends through: it takes each message (EHLO, MAIL, RCPT, DATA,
 * QUIT) and keeps it in RECEIVED with its envelope.
 */
public class SmtpServer {
	/** A message received: envelope sender, recipients and the message text as sent. */
	public record Mail(String from, List<String> to, String data) {}

	public static final List<Mail> RECEIVED = Collections.synchronizedList(new ArrayList<Mail>());

	public static ServerSocket start(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) try {
				Socket s = server.accept();
				new Thread(() -> session(s)).start();
			} catch (IOException e) {
				// closed
			}
		});
		t.setDaemon(true);
		t.start();
		return server;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		start(Integer.parseInt(args[0]));
		Thread.currentThread().join();
	}

	private static void session(Socket s) {
		try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8)) {
			out.print("220 localhost SMTP stand-in\r\n");
			out.flush();
			String from = null;
			List<String> to = new ArrayList<String>();
			for (String line; (line = in.readLine()) != null;) {
				// HELO, RSET and AUTH are not recognised and get 502 here, while a standard SMTP
				// server must accept HELO and RSET.
				String cmd = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
				String reply = "250 OK";
				if (cmd.equals("EHLO")) reply = "250 localhost";
				else if (cmd.equals("MAIL")) { from = line.replaceAll("(?i)^MAIL FROM:\\s*<?([^>]*)>?.*", "$1"); to = new ArrayList<String>(); }
				else if (cmd.equals("RCPT")) to.add(line.replaceAll("(?i)^RCPT TO:\\s*<?([^>]*)>?.*", "$1"));
				else if (cmd.equals("QUIT")) { out.print("221 Bye\r\n"); out.flush(); return; }
				else if (cmd.equals("DATA") && (from == null || to.isEmpty())) reply = "503 MAIL and RCPT first";
				else if (cmd.equals("DATA")) {
					out.print("354 End data with <CR><LF>.<CR><LF>\r\n");
					out.flush();
					StringBuilder data = new StringBuilder();
					for (String l; (l = in.readLine()) != null && !l.equals(".");) data.append(l.startsWith(".") ? l.substring(1) : l).append("\r\n");
					RECEIVED.add(new Mail(from, to, data.toString()));
					from = null;
				} else reply = "502 Command not implemented";
				out.print(reply + "\r\n");
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		}
	}
}
