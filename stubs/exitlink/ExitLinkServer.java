/*
 * Stand-in for the exit-link server, an ad service that can't be had here. It answers the app's
 * POST with the list in a JSON data file and serves the icons that list names, which lie beside
 * that file, on the loopback port given at its start:
 *
 *   java stubs/exitlink/ExitLinkServer.java PORT [DATA_FILE]
 */
package exitlink;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;

public class ExitLinkServer {

	/** Serves data and the icons beside it on 127.0.0.1:port until the server is stopped. */
	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, data));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path data) throws IOException {
		byte[] body;
		int status = 200;
		if ("POST".equals(exchange.getRequestMethod())) {
			// Icons named relative to the data file become addresses on this server.
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
			body = Files.readString(data)
					.replaceAll("(\"app_icon\"\\s*:\\s*\")(?!https?:)", "$1" + Matcher.quoteReplacement(base))
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		} else {
			Path icon = data.toAbsolutePath().getParent().resolve(exchange.getRequestURI().getPath().substring(1));
			if (Files.isRegularFile(icon)) {
				body = Files.readAllBytes(icon);
				exchange.getResponseHeaders().set("Content-Type", "image/png");
			} else {
				body = new byte[0];
				status = 404;
			}
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		start(port, Paths.get(args.length > 1 ? args[1] : "stubs/exitlink/apps.json"));
		System.out.println("exit-link stand-in at http://127.0.0.1:" + port + "/exitlink.php");
	}
}
