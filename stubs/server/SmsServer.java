// Stand-in for the app's submit server, which can't be had here: it takes
// POST /smssubmit with the url-encoded fields category, sms and author, keeps and prints each
// submission, and answers 200. It listens on 127.0.0.1 port 80, where stubs/hosts points the app's
// server names. Run it by hand with: java stubs/server/SmsServer.java
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsServer {
	/** Each submission received, as its decoded fields. */
	public static final List<Map<String, String>> SUBMISSIONS = new CopyOnWriteArrayList<>();

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/smssubmit", exchange -> {
			Map<String, String> fields = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				fields.put(URLDecoder.decode(nameValue[0], UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
			}
			SUBMISSIONS.add(fields);
			System.out.println("Submitted: " + fields);
			answer(exchange, "");
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Listening on 127.0.0.1:80");
	}
}
