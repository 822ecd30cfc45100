package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in for the ad server, which can't be had: a small HTTP server on a loopback port that
 * answers the SDK from stubs/ads.json (its config, data version and ads, for the app ids it lists
 * with their secrets; others are refused), serves the ads' images and app file from stubs/, and
 * keeps the stats and activations it receives and the paths of the files it serves, so that a run
 * can read them back.
 */
public class StubAdServer {
	public final List<JSONObject> stats = new CopyOnWriteArrayList<>();
	public final List<String> activations = new CopyOnWriteArrayList<>();
	public final List<String> served = new CopyOnWriteArrayList<>();
	private final JSONObject data;
	private final HttpServer server;

	public StubAdServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File("stubs/ads.json").toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address to give SdkConfig.serverUrl. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/img/") || path.equals("/app.apk")) {
				File file = new File("stubs", path.substring(1));
				if (path.contains("..") || !file.isFile()) {
					send(exchange, 404, "text/plain", "not found".getBytes());
				} else {
					served.add(path);
					send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive",
							Files.readAllBytes(file.toPath()));
				}
				return;
			}
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String secret = data.getJSONObject("apps").optString(query.getOrDefault("app_id", ""), null);
			if (secret == null || !secret.equals(query.get("app_secret"))) {
				answer(exchange, 403, new JSONObject().put("error", "unknown app"));
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			switch (path) {
				case "/config":
					answer(exchange, 200, data.getJSONObject("config"));
					break;
				case "/version":
					answer(exchange, 200, new JSONObject().put("version", data.getString("version")));
					break;
				case "/ads":
					answer(exchange, 200, new JSONObject().put("version", data.getString("version")).put("ads", ads(exchange)));
					break;
				case "/stats":
					JSONArray received = new JSONArray(body);
					for (int i = 0; i < received.length(); i++) {
						stats.add(received.getJSONObject(i));
					}
					answer(exchange, 200, new JSONObject().put("received", received.length()));
					break;
				case "/active":
					activations.add(query.get("id") + ":" + query.get("type"));
					answer(exchange, 200, new JSONObject().put("ok", true));
					break;
				default:
					answer(exchange, 404, new JSONObject().put("error", "no such request"));
			}
		} catch (Exception e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The ads, with the addresses of their image and app file made absolute on this server. */
	private JSONArray ads(HttpExchange exchange) throws Exception {
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		JSONArray ads = new JSONArray();
		JSONArray listed = data.getJSONArray("ads");
		for (int i = 0; i < listed.length(); i++) {
			JSONObject ad = new JSONObject(listed.getJSONObject(i).toString());
			ads.put(ad.put("image", base + ad.getString("image")).put("app", base + ad.getString("app")));
		}
		return ads;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static void answer(HttpExchange exchange, int status, JSONObject json) throws IOException {
		send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
