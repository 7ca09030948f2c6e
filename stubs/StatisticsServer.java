/*
 * Stand-in for the statistics server that MainActivity reports to on first launch
 * (http://statistics.example/index.php). It is not that service: it records each report that
 * carries all four values (system, type, version, extra) as a line on its output and answers 200,
 * and answers 400, recording nothing, to a report that lacks one.
 *
 * Start with the JDK alone: java stubs/StatisticsServer.java [port]
 * It listens on 127.0.0.1, port 80 unless the argument gives another.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StatisticsServer {

	private static final String[] VALUES = { "system", "type", "version", "extra" };

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/index.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> report = new HashMap<String, String>();
				String query = exchange.getRequestURI().getRawQuery();
				if (query != null) {
					for (String pair : query.split("&")) {
						int equals = pair.indexOf('=');
						if (equals > 0)
							report.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
									URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
					}
				}

				int status = 200;
				StringBuilder line = new StringBuilder("report:");
				for (String name : VALUES) {
					String value = report.get(name);
					if (value == null || value.isEmpty())
						status = 400;
					line.append(' ').append(name).append('=').append(value);
				}
				if (status == 200)
					System.out.println(line);

				byte[] body = (status == 200 ? "recorded" : "refused").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.out.println("Statistics stand-in listening on 127.0.0.1:" + port);
	}
}
