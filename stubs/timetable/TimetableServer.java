/*
 * Stand-in for the timetable server, which can't be had here. It serves timetable.json beside this
 * file on 127.0.0.1 in the shapes that JsonManager reads, computing each answer from the request;
 * server.php and server2.php send the Turkish letters as HTML numeric character references.
 */
package timetable;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TimetableServer {
	private static final Locale Turkish = new Locale("tr");
	private static final String TurkishLetters = "çÇğĞıİöÖşŞüÜ";

	private final HttpServer server;
	private final JSONArray lines;

	/**
	 * Starts serving on the given port of 127.0.0.1; 0 takes a free one.
	 */
	public TimetableServer(int port) throws IOException, JSONException {
		lines = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "timetable", "timetable.json")),
				StandardCharsets.UTF_8)).getJSONArray("lines");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/otobus-saatleri/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String body;
		try {
			if (path.endsWith("/get-line.php")) {
				body = getLine(query).toString();
			} else if (path.endsWith("/server.php")) {
				body = toReferences(getStop(query).toString());
			} else if (path.endsWith("/server2.php")) {
				body = toReferences(getTime(query).toString());
			} else {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
		} catch (JSONException e) {
			exchange.sendResponseHeaders(500, -1);
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** op=getline and op=start: the lines whose number or name contains h. */
	private JSONObject getLine(Map<String, String> query) throws JSONException {
		JSONArray found = new JSONArray();
		String op = query.get("op");
		String h = query.getOrDefault("h", "").toLowerCase(Turkish);
		if ("getline".equals(op) || "start".equals(op)) {
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				if (line.getString("lineNumber").toLowerCase(Turkish).contains(h)
						|| line.getString("lineName").toLowerCase(Turkish).contains(h)) {
					found.put(new JSONObject().put("lineNumber", line.getString("lineNumber"))
							.put("lineName", line.getString("lineName")));
				}
			}
		}
		return new JSONObject().put("error", String.valueOf(found.length() == 0)).put("lines", found);
	}

	/** op=getstop: the stops of line h, then the line's header, as one JSON text in "stops". */
	private JSONObject getStop(Map<String, String> query) throws JSONException {
		JSONObject line = findLine(query.get("h"));
		if (line == null || !"getstop".equals(query.get("op"))) {
			return new JSONObject().put("error", "true");
		}
		JSONArray list = new JSONArray();
		JSONArray stops = line.getJSONArray("stops");
		for (int i = 0; i < stops.length(); i++) {
			JSONObject stop = stops.getJSONObject(i);
			list.put(new JSONObject().put("ilce", stop.getString("ilce")).put("kod", stop.getString("kod"))
					.put("durak", stop.getString("durak")));
		}
		JSONObject header = new JSONObject().put("sure", line.getString("sure")).put("detay", line.getString("detay"));
		String text = new JSONObject().put("list", list).put("header", header).toString();
		return new JSONObject().put("error", "false").put("stops", text);
	}

	/** op=gettime: the departure and return times of stop d on line h, as one JSON text in "stopTimes". */
	private JSONObject getTime(Map<String, String> query) throws JSONException {
		JSONObject line = findLine(query.get("h"));
		JSONArray stops = line == null ? new JSONArray() : line.getJSONArray("stops");
		JSONObject stop = null;
		for (int i = 0; i < stops.length(); i++) {
			if (stops.getJSONObject(i).getString("kod").equals(query.get("d"))) {
				stop = stops.getJSONObject(i);
			}
		}
		if (stop == null || !"gettime".equals(query.get("op"))) {
			return new JSONObject().put("error", "true");
		}
		JSONArray list = new JSONArray();
		JSONArray departures = stop.getJSONArray("gidis");
		JSONArray returns = stop.getJSONArray("donus");
		for (int i = 0; i < departures.length(); i++) {
			list.put(new JSONObject().put("gidis", departures.getString(i)).put("donus", returns.getString(i)));
		}
		return new JSONObject().put("error", "false").put("stopTimes", new JSONObject().put("list", list).toString());
	}

	private JSONObject findLine(String number) throws JSONException {
		for (int i = 0; i < lines.length(); i++) {
			if (lines.getJSONObject(i).getString("lineNumber").equals(number)) {
				return lines.getJSONObject(i);
			}
		}
		return null;
	}

	private static String toReferences(String text) {
		for (char c : TurkishLetters.toCharArray()) {
			text = text.replace(String.valueOf(c), "&#" + (int) c + ";");
		}
		return text;
	}
}
