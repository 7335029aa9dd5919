/*
 * Stand-in for the ad server, written for this project: the ad service itself is not rebuilt.
 * A JDK HttpServer on 127.0.0.1 at the port of the JVM setting http.proxyPort; with http.proxyHost
 * set to 127.0.0.1, every plain-http request of the SDK reaches it whatever its host name. It answers
 * from the ads in stubs/adserver/ads.json, routing on the last path segment (the action), and logs
 * each request as "path query".
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AdServerStandIn {

	private static final String[] ACTIONS = {"openapp", "closeapp", "adshow", "adclick", "addownload", "adget", "adflush"};

	/** The ads it serves; a test may change them. */
	public final List<JsonObject> ads = Collections.synchronizedList(new ArrayList<JsonObject>());
	public final List<String> log = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public AdServerStandIn() throws IOException {
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18089)), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Reloads the ads from the data file and empties the log. */
	public void reset() throws IOException {
		String json = new String(Files.readAllBytes(Paths.get("stubs/adserver/ads.json")), StandardCharsets.UTF_8);
		ads.clear();
		for (JsonElement ad : new Gson().fromJson(json, JsonArray.class))
			ads.add(ad.getAsJsonObject());
		log.clear();
	}

	/** The logged queries of that action, whatever the path before it. */
	public List<String> queries(String action) {
		List<String> found = new ArrayList<String>();
		for (String entry : log)
			if (entry.contains("/" + action + " "))
				found.add(entry.substring(entry.indexOf(' ') + 1));
		return found;
	}

	public static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String action = path.substring(path.lastIndexOf('/') + 1);
		log.add(path + " " + query);
		Map<String, String> params = parse(query);
		byte[] body;
		String type = "application/json";
		if (path.startsWith("/images/")) {
			type = "image/png";
			body = image(action);
		} else if (action.equals("init")) {
			JsonArray monitors = new JsonArray();
			for (String name : ACTIONS) {
				JsonObject monitor = new JsonObject();
				monitor.addProperty("action", name);
				monitor.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/monitor/" + name);
				monitors.add(monitor);
			}
			body = answer(monitors);
		} else if (action.equals("adflush")) {
			body = answer(flush(params.get("ad_format"), params.get("ad_app_id")));
		} else if (Arrays.asList(ACTIONS).contains(action)) {
			JsonObject status = new JsonObject();
			status.addProperty("status", 0);
			status.addProperty("message", "ok");
			body = status.toString().getBytes(StandardCharsets.UTF_8);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The ads of that format that the client lacks, and its ids split into gone and kept. */
	private JsonObject flush(String format, String clientIds) {
		List<String> held = clientIds == null ? Collections.<String>emptyList() : Arrays.asList(clientIds.split("_"));
		JsonArray expired = new JsonArray();
		JsonArray unexpired = new JsonArray();
		for (String id : held) {
			boolean known = false;
			synchronized (ads) {
				for (JsonObject ad : ads)
					known |= ad.get("ad_app_id").getAsString().equals(id);
			}
			(known ? unexpired : expired).add(Integer.parseInt(id));
		}
		JsonObject body = new JsonObject();
		body.add("flush_ad", adsOf(format, held));
		body.add("expired_id", expired);
		body.add("unexpired_id", unexpired);
		return body;
	}

	private JsonArray adsOf(String format, List<String> except) {
		JsonArray found = new JsonArray();
		synchronized (ads) {
			for (JsonObject ad : ads)
				if (ad.get("ad_format").getAsString().equals(format) && !except.contains(ad.get("ad_app_id").getAsString()))
					found.add(ad);
		}
		return found;
	}

	private static byte[] answer(JsonElement body) {
		JsonObject answer = new JsonObject();
		answer.add("body", body);
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A small image of one colour, made from its name. */
	private static byte[] image(String name) throws IOException {
		BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 32; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
