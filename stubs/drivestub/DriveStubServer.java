// Stands in for Google Drive's REST API v3 (www.googleapis.com), which can't be reached here: a small HTTP server
// on 127.0.0.1, on a free port, keeping an empty Drive in memory and answering just the calls that
// cloud/GoogleDriveManager makes through the Drive client: files.list with the queries it sends (name, mimeType,
// trashed, 'id' in parents; spaces=appDataFolder or My Drive), files.get (metadata, or alt=media with Range
// chunks), files.create (a folder, or a file with its properties by resumable upload) and files.delete.
// Point the app at it with System.setProperty("drive.root.url", start()) before GoogleDriveManager first
// connects; stop() ends it.
package drivestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveStubServer {
	private static final String FOLDER = "application/vnd.google-apps.folder";
	private static final Pattern TERM = Pattern.compile("(name|mimeType|trashed)\\s*(!?=)\\s*"
			+ "(?:'((?:[^'\\\\]|\\\\.)*)'|(\\w+))|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents");
	private static HttpServer server;

	private final Map<String, JsonObject> files = new LinkedHashMap<>();
	private final Map<String, byte[]> contents = new HashMap<>();
	private final Map<String, JsonObject> uploads = new HashMap<>();
	private final Map<String, ByteArrayOutputStream> uploaded = new HashMap<>();
	private int lastId;

	private DriveStubServer() {
		add("root", new JsonObject(), null);
		add("appDataFolder", new JsonObject(), null);
	}

	/** Starts an empty Drive (replacing a server already started) and returns its root URL, ending with a slash. */
	public static synchronized String start() throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		DriveStubServer drive = new DriveStubServer();
		server.createContext("/", exchange -> {
			try {
				drive.handle(exchange);
			} finally {
				exchange.close();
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

	/**
	 * No request is checked for an Authorization header here, unlike Drive, which answers 401 to a
	 * call without a valid OAuth token.
	 */
	private synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		byte[] body = readBody(exchange);
		// Every matching file comes back in one page with all its fields, as pageSize, pageToken
		// and fields are ignored here; Drive splits results into pages with nextPageToken and
		// returns only the fields asked for.
		if (path.equals("/drive/v3/files") && method.equals("GET")) {
			JsonArray list = new JsonArray();
			String space = query.containsKey("spaces") ? query.get("spaces") : "drive";
			for (JsonObject file : files.values()) {
				if (file.has("parents") && space.equals(spaceOf(file)) && matches(file, query.get("q")))
					list.add(file);
			}
			JsonObject result = new JsonObject();
			result.addProperty("kind", "drive#fileList");
			result.add("files", list);
			send(exchange, 200, result);
		} else if (path.equals("/drive/v3/files") && method.equals("POST")) {
			send(exchange, 200, add(null, json(body), null));
		} else if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
			String uploadId = String.valueOf(++lastId);
			JsonObject metadata = json(body);
			String type = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
			if (type != null && !metadata.has("mimeType"))
				metadata.addProperty("mimeType", type);
			uploads.put(uploadId, metadata);
			uploaded.put(uploadId, new ByteArrayOutputStream());
			exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
					+ "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
			send(exchange, 200, null);
		} else if (path.equals("/upload/drive/v3/files") && method.equals("PUT")
				&& uploads.containsKey(query.get("upload_id"))) {
			// Content-Range: "bytes first-last/total", or "bytes */total" when no bytes come with it
			String uploadId = query.get("upload_id");
			ByteArrayOutputStream received = uploaded.get(uploadId);
			received.write(body);
			String range = exchange.getRequestHeaders().getFirst("Content-Range");
			String total = range != null ? range.substring(range.indexOf('/') + 1) : "*";
			if (total.equals("*") || received.size() < Long.parseLong(total)) {
				if (received.size() > 0)
					exchange.getResponseHeaders().set("Range", "bytes=0-" + (received.size() - 1));
				send(exchange, 308, null);
			} else {
				uploaded.remove(uploadId);
				send(exchange, 200, add(null, uploads.remove(uploadId), received.toByteArray()));
			}
		} else if (path.startsWith("/drive/v3/files/")) {
			String id = path.substring("/drive/v3/files/".length());
			JsonObject file = files.get(id);
			if (file == null) {
				// This error body holds only code and message, while Drive's error objects also
				// carry an errors list giving reason and domain.
				JsonObject error = new JsonObject();
				error.addProperty("code", 404);
				error.addProperty("message", "File not found: " + id);
				JsonObject result = new JsonObject();
				result.add("error", error);
				send(exchange, 404, result);
			} else if (method.equals("DELETE")) {
				// Only this entry is removed, so children of a deleted folder stay listed under a
				// parent that no longer exists; Drive deletes a folder's descendants along with
				// it.
				files.remove(id);
				contents.remove(id);
				exchange.sendResponseHeaders(204, -1);
			} else if ("media".equals(query.get("alt"))) {
				sendContent(exchange, contents.containsKey(id) ? contents.get(id) : new byte[0]);
			} else {
				send(exchange, 200, file);
			}
		} else {
			// Other calls, such as files.update or files.copy, get a bare 400 here, whereas Drive
			// carries them out.
			send(exchange, 400, null);
		}
	}

	private JsonObject add(String id, JsonObject file, byte[] content) {
		if (id == null) {
			id = "file" + (++lastId);
			if (!file.has("parents")) {
				JsonArray parents = new JsonArray();
				parents.add("root");
				file.add("parents", parents);
			}
		}
		file.addProperty("kind", "drive#file");
		file.addProperty("id", id);
		file.addProperty("trashed", false);
		if (content != null) {
			String name = file.has("name") ? file.get("name").getAsString() : "";
			if (!file.has("mimeType"))
				file.addProperty("mimeType", "application/octet-stream");
			if (name.lastIndexOf('.') > 0)
				file.addProperty("fileExtension", name.substring(name.lastIndexOf('.') + 1));
			// Drive sends sizes as strings
			file.addProperty("size", String.valueOf(content.length));
			contents.put(id, content);
		} else if (!file.has("mimeType")) {
			file.addProperty("mimeType", FOLDER);
		}
		files.put(id, file);
		return file;
	}

	/** "appDataFolder" for files under the hidden app folder, "drive" for those in My Drive. */
	private String spaceOf(JsonObject file) {
		String id = file.get("id").getAsString();
		for (int depth = 0; file != null && file.has("parents") && depth < 100; depth++) {
			id = file.getAsJsonArray("parents").get(0).getAsString();
			file = files.get(id);
		}
		return id.equals("appDataFolder") ? "appDataFolder" : "drive";
	}

	/** Every term of the query must hold; the terms are those GoogleDriveManager joins with "and". */
	private boolean matches(JsonObject file, String q) {
		Matcher term = TERM.matcher(q != null ? q : "");
		// Only name, mimeType, trashed and 'in parents' terms are read, and any other term is
		// skipped rather than applied; each term found must hold, so an or in the query acts as
		// and, unlike Drive.
		while (term.find()) {
			boolean holds;
			if (term.group(1) != null) {
				String value = term.group(3) != null ? unescape(term.group(3)) : term.group(4);
				JsonElement field = file.get(term.group(1));
				holds = (field != null && value.equals(field.getAsString())) == term.group(2).equals("=");
			} else {
				holds = false;
				for (JsonElement parent : file.has("parents") ? file.getAsJsonArray("parents") : new JsonArray())
					holds |= parent.getAsString().equals(unescape(term.group(5)));
			}
			if (!holds)
				return false;
		}
		return true;
	}

	private static String unescape(String literal) {
		return literal.replaceAll("\\\\(.)", "$1");
	}

	/** Answers a Range request ("bytes=first-last" or "bytes=first-") with that part of the content. */
	private static void sendContent(HttpExchange exchange, byte[] content) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range == null || content.length == 0) {
			exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
			exchange.getResponseBody().write(content);
			return;
		}
		String[] bounds = range.substring(range.indexOf('=') + 1).split("-", -1);
		int first = Integer.parseInt(bounds[0].trim());
		int last = bounds[1].trim().isEmpty() ? content.length - 1
				: (int) Math.min(Long.parseLong(bounds[1].trim()), content.length - 1);
		exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + content.length);
		exchange.sendResponseHeaders(206, last - first + 1);
		exchange.getResponseBody().write(Arrays.copyOfRange(content, first, last + 1));
	}

	private static void send(HttpExchange exchange, int code, JsonObject json) throws IOException {
		if (json == null) {
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private static JsonObject json(byte[] body) {
		return body.length > 0 ? new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
				: new JsonObject();
	}

	private static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")))
			in = new GZIPInputStream(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : rawQuery != null ? rawQuery.split("&") : new String[0]) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return query;
	}
}
