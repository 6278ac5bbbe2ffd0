/*
 * Stand-in for the riddles server, which can't be had here. JDK only. It serves what Api reads:
 *   /joke/riddlesServlet            one line of JSON: id, question, answer and wpo (the weights),
 *                                   the riddles taken in turn from the riddles file, read anew
 *                                   for each request;
 *   /json/weightServlet?type=riddles one line of JSON with the six weights.
 * Every value is sent as a JSON string. Start: java stubs/RiddlesServer.java PORT [RIDDLES WEIGHTS]
 * RIDDLES holds one riddle a line, "id<TAB>question<TAB>answer"; WEIGHTS is a UTF-8 properties
 * file with admob, youmi, wooboo, wiyun, back1 and back2. The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort settings, its URLs unchanged.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class RiddlesServer {

	private static final String[] WEIGHT_KEYS = { "admob", "youmi", "wooboo", "wiyun", "back1", "back2" };

	public static void main(String[] args) throws IOException {
		Path riddles = Path.of(args.length > 2 ? args[1] : "stubs/riddles.txt");
		Path weights = Path.of(args.length > 2 ? args[2] : "stubs/weights.properties");
		HttpServer server = start(Integer.parseInt(args[0]), riddles, weights);
		System.out.println("riddles server on port " + server.getAddress().getPort());
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(int port, Path riddles, Path weights) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		AtomicInteger next = new AtomicInteger();
		server.createContext("/joke/riddlesServlet", exchange -> {
			List<String> lines = Files.readAllLines(riddles, StandardCharsets.UTF_8);
			lines.removeIf(line -> line.isBlank());
			String[] riddle = lines.get(Math.floorMod(next.getAndIncrement(), lines.size())).split("\t");
			send(exchange, "{" + field("id", riddle[0]) + "," + field("question", riddle[1]) + ","
					+ field("answer", riddle[2]) + ",\"wpo\":" + weights(weights) + "}");
		});
		server.createContext("/json/weightServlet", exchange -> send(exchange, weights(weights)));
		server.start();
		return server;
	}

	private static String weights(Path file) throws IOException {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			properties.load(reader);
		}
		StringBuilder json = new StringBuilder("{");
		for (String key : WEIGHT_KEYS) {
			if (properties.containsKey(key)) {
				json.append(json.length() > 1 ? "," : "").append(field(key, properties.getProperty(key)));
			}
		}
		return json.append("}").toString();
	}

	private static String field(String key, String value) {
		StringBuilder json = new StringBuilder("\"" + key + "\":\"");
		for (char ch : value.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				json.append('\\').append(ch);
			} else if (ch < 0x20) {
				json.append(String.format("\\u%04x", (int) ch));
			} else {
				json.append(ch);
			}
		}
		return json.append('"').toString();
	}

	private static void send(HttpExchange exchange, String line) throws IOException {
		exchange.getRequestBody().readAllBytes();
		byte[] body = (line + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
