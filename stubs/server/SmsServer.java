// Stand-in for the app's submit and update servers, which can't be had here. The submit server
// takes POST /smssubmit with the url-encoded fields category, sms and author, keeps and prints each
// submission, and answers 200. The update server answers GET /getversionsms?newversion=N, as CSV
// (category,text,version a line), with every row of its data file whose version is N or more.
// It listens on 127.0.0.1 port 80, where stubs/hosts points the app's server names.
// Run it by hand with: java stubs/server/SmsServer.java [data file, stubs/server/sms.csv if none]
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsServer {
	/** Each submission received, as its decoded fields. */
	public static final List<Map<String, String>> SUBMISSIONS = new CopyOnWriteArrayList<>();

	public static HttpServer start(Path data) throws IOException {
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
		server.createContext("/getversionsms", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			long from = Long.parseLong(query.substring(query.indexOf("newversion=") + "newversion=".length()));
			StringBuilder csv = new StringBuilder();
			for (String line : Files.readAllLines(data, UTF_8)) {
				if (Long.parseLong(line.substring(line.lastIndexOf(',') + 1).trim()) >= from) {
					csv.append(line).append('\n');
				}
			}
			answer(exchange, csv.toString());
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
		start(Path.of(args.length > 0 ? args[0] : "stubs/server/sms.csv"));
		System.out.println("Listening on 127.0.0.1:80");
	}
}
