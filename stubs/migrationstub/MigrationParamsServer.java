// Stands in for the app-migration params server that api/ServerApiImpl asks (a placeholder host in the code):
// a small HTTP server on 127.0.0.1, on a free port, answering every GET with the AppMigrationScreensParams JSON
// it is given. Point the app at it with System.setProperty("books.migration.server", start(json)) before
// the app's first params request (ServerApiImpl reads it then); stop() ends it.
package migrationstub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class MigrationParamsServer {
	private static HttpServer server;

	private MigrationParamsServer() {
	}

	/** Serves json (replacing a server already started) and returns its base URL, ending with a slash. */
	public static synchronized String start(String json) throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}
}
