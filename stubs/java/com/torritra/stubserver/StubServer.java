package com.torritra.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers MagAppZineApp talks to, which this machine cannot reach. stubs/hosts
 * (given to the JVM with -Djdk.net.hosts.file) maps their names to 127.0.0.1, where this server
 * answers on port 80 and dispatches by the Host header:
 * <ul>
 * <li>resources.example: GET serves the file under stubs/www (or -Dstubserver.www=folder) at the
 * request path; "Range: bytes=N-" gets the rest from byte N (206, or 416 past the end); a missing
 * file is a 404.</li>
 * <li>subscriptions.example: POST /subscribers/post_order keeps the order, a JSON object whose
 * "email" names the subscriber (a later order replaces an earlier one), and answers
 * {"success":true}; any other body answers {"success":false}. POST /subscribers/status with
 * {"email":...} answers {"startdate":...,"enddate":...} ("yyyy-MM-dd") for a subscriber it holds an
 * order for: the order's own "startdate"/"enddate" when it carries them, else the day the order came
 * and one year after the start; empty strings for both when it holds no order.</li>
 * <li>analytics.example: a POST to any path keeps the body when it is a JSON object or array and
 * answers 200; anything else answers 400.</li>
 * </ul>
 * State lives in memory. Tests call start(); a person runs main.
 */
public class StubServer {

	private static final int PORT = 80;
	private static final TypeAdapter<JsonElement> JSON = new Gson().getAdapter(JsonElement.class);

	private static volatile HttpServer sServer = null;
	private static ExecutorService sExecutor = null;
	private static final Map<String, JsonObject> sOrders = new LinkedHashMap<String, JsonObject>();
	private static final Map<String, LocalDate> sOrderDays = new LinkedHashMap<String, LocalDate>();
	private static final List<String> sAnalytics = new ArrayList<String>();

	public static void main(String[] args) throws InterruptedException {
		
		if (args.length > 0) {
			System.setProperty("stubserver.www", args[0]);
		}
		start();
		System.out.println("Stand-in server on 127.0.0.1:" + PORT + ", files from " + wwwRoot());
		while (sServer != null) {
			Thread.sleep(500);
		}
	}

	/** Returns once the stand-in server of this JVM listens on port 80. */
	public static synchronized void start() {
		
		if (sServer != null) {
			return;
		}
		try {
			final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			sExecutor = Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "stubserver");
				thread.setDaemon(true);
				return thread;
			});
			server.setExecutor(sExecutor);
			server.createContext("/", StubServer::handle);
			// The dispatcher thread takes its daemon flag from the thread that starts it
			Thread starter = new Thread(server::start, "stubserver-start");
			starter.setDaemon(true);
			starter.start();
			starter.join();
			sServer = server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	/** Stops the server, so that its hosts answer nothing. */
	public static synchronized void stop() {
		
		if (sServer != null) {
			sServer.stop(0);
			sExecutor.shutdown();
			sServer = null;
		}
	}

	/** The analytics bodies the server kept, oldest first. */
	public static List<String> analyticsBodies() {
		
		synchronized (sAnalytics) {
			return new ArrayList<String>(sAnalytics);
		}
	}

	/** The orders the server keeps (JSON objects as text), one per subscriber. */
	public static List<String> orders() {
		
		List<String> list = new ArrayList<String>();
		synchronized (sOrders) {
			for (JsonObject order : sOrders.values()) {
				list.add(order.toString());
			}
		}
		return list;
	}

	private static Path wwwRoot() {
		
		return Paths.get(System.getProperty("stubserver.www", "stubs/www")).toAbsolutePath().normalize();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			switch (host) {
				case "resources.example":
					serveFile(exchange);
					break;
				case "subscriptions.example":
					subscriptions(exchange);
					break;
				case "analytics.example":
					analytics(exchange);
					break;
				default:
					send(exchange, 404, "text/plain", "Unknown host " + host);
			}
		} finally {
			exchange.close();
		}
	}

	private static void serveFile(HttpExchange exchange) throws IOException {
		
		if (!"GET".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain", "GET only");
			return;
		}
		Path root = wwwRoot();
		Path file = root.resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			send(exchange, 404, "text/plain", "Not found");
			return;
		}
		byte[] data = Files.readAllBytes(file);
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			long start = Long.parseLong(range.substring(6, range.length() - 1));
			if (start >= data.length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(exchange, 416, "text/plain", "");
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
			data = Arrays.copyOfRange(data, (int) start, data.length);
			status = 206;
		}
		String name = file.getFileName().toString();
		String type = name.endsWith(".xml") ? "text/xml; charset=UTF-8" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".zip") ? "application/zip" : name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
		send(exchange, status, type, data);
	}

	private static void subscriptions(HttpExchange exchange) throws IOException {
		
		String path = exchange.getRequestURI().getPath();
		if (!path.equals("/subscribers/post_order") && !path.equals("/subscribers/status")) {
			send(exchange, 404, "text/plain", "Not found");
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain", "POST only");
			return;
		}
		JsonElement body = parseJson(readBody(exchange));
		String email = null;
		if (body != null && body.isJsonObject()) {
			JsonElement field = body.getAsJsonObject().get("email");
			if (field != null && field.isJsonPrimitive() && !field.getAsString().trim().isEmpty()) {
				email = field.getAsString().trim().toLowerCase();
			}
		}
		JsonObject answer = new JsonObject();
		if (email == null) {
			answer.addProperty("success", false);
			send(exchange, path.endsWith("post_order") ? 200 : 400, "application/json", answer.toString());
			return;
		}
		synchronized (sOrders) {
			if (path.endsWith("post_order")) {
				sOrders.put(email, body.getAsJsonObject());
				sOrderDays.put(email, LocalDate.now());
				answer.addProperty("success", true);
			} else {
				JsonObject order = sOrders.get(email);
				String start = "";
				String end = "";
				if (order != null) {
					start = dateField(order, "startdate");
					if (start.isEmpty()) {
						start = sOrderDays.get(email).toString();
					}
					end = dateField(order, "enddate");
					if (end.isEmpty()) {
						try {
							end = LocalDate.parse(start).plusYears(1).toString();
						} catch (DateTimeParseException e) {
							end = sOrderDays.get(email).plusYears(1).toString();
						}
					}
				}
				answer.addProperty("startdate", start);
				answer.addProperty("enddate", end);
			}
		}
		send(exchange, 200, "application/json", answer.toString());
	}

	private static String dateField(JsonObject order, String name) {
		
		JsonElement field = order.get(name);
		return (field != null && field.isJsonPrimitive()) ? field.getAsString().trim() : "";
	}

	private static void analytics(HttpExchange exchange) throws IOException {
		
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain", "POST only");
			return;
		}
		String text = readBody(exchange);
		JsonElement body = parseJson(text);
		if (body == null || !(body.isJsonObject() || body.isJsonArray())) {
			send(exchange, 400, "text/plain", "Not JSON");
			return;
		}
		synchronized (sAnalytics) {
			sAnalytics.add(text);
		}
		send(exchange, 200, "application/json", "{\"success\":true}");
	}

	/** The body when it is JSON (nothing after the value, no lenient syntax), else null. */
	private static JsonElement parseJson(String text) {
		
		try {
			JsonReader reader = new JsonReader(new StringReader(text));
			JsonElement element = JSON.read(reader);
			return reader.peek() == JsonToken.END_DOCUMENT ? element : null;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		
		try (InputStream in = exchange.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
