/*
 * Stand-in for the app's backend (feed API, calendar API, native push registration, statistics),
 * which cannot be had here: a small HTTP server on a local port that answers from the files of its
 * data folder and keeps what is posted to it.
 *
 * Data folder: rss-{id}.json and email-{id}.json (arrays of stream entries), event-{id}.json
 * ({"description", "mode", "objects"}; an event's date is given as "monthOffset" from the current
 * month, "day" and "time", from which its date fields are made), and *.xml files served as they are.
 *
 * Start: java -cp <classes>:<android-all.jar> backend.BackendStub <port> <data folder>
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendStub implements HttpHandler {
	private final HttpServer _server;
	private final File _dataDir;
	private final Map<String, List<Map<String, String>>> _posts = new HashMap<String, List<Map<String, String>>>();

	public BackendStub(int port, File dataDir) throws IOException {
		_dataDir = dataDir;
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/", this);
		_server.start();
	}

	public static void main(String[] args) throws IOException {
		BackendStub stub = new BackendStub(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Backend stand-in on " + stub.url());
	}

	public String url() {
		return "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
	}

	public void stop() {
		_server.stop(0);
	}

	/**
	 * The form fields of each request posted to the path, oldest first.
	 */
	public synchronized List<Map<String, String>> posts(String path) {
		List<Map<String, String>> posts = _posts.get(path);
		return posts == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(posts);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = _form(exchange.getRequestURI().getRawQuery());
		String body = null;
		try {
			if (exchange.getRequestMethod().equals("POST")) {
				if (path.equals("/RegisterNativePush") || path.equals("/statistics")) {
					Map<String, String> fields = _form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					synchronized (this) {
						_posts.computeIfAbsent(path, k -> new ArrayList<Map<String, String>>()).add(fields);
					}
					body = "OK";
				}
			} else if (path.startsWith("/GetStreamRss/")) {
				body = _stream("rss-" + path.substring(14), query);
			} else if (path.startsWith("/GetStreamEmail/")) {
				body = _stream("email-" + path.substring(16), query);
			} else if (path.startsWith("/GetStreamEvent/")) {
				body = _events(path.substring(16), query);
			} else if (path.startsWith("/API/stream-StreamEventCache-")) {
				body = _event(path.substring(29));
			} else if (path.endsWith(".xml")) {
				body = _read(new File(path).getName());
			}
		} catch (Exception e) {
			body = null;
		}
		byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private String _read(String fileName) throws IOException {
		return new String(Files.readAllBytes(new File(_dataDir, fileName).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The entries with a pubDate over sinceTimestamp, in ascending pubDate, at most itemsPerCall.
	 */
	private String _stream(String name, Map<String, String> query) throws Exception {
		JSONArray all = new JSONArray(_read(name + ".json"));
		long since = query.containsKey("sinceTimestamp") ? Long.parseLong(query.get("sinceTimestamp")) : 0;
		int max = query.containsKey("itemsPerCall") ? Integer.parseInt(query.get("itemsPerCall")) : Integer.MAX_VALUE;
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getLong("pubDate") > since) entries.add(all.getJSONObject(i));
		}
		Collections.sort(entries, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("pubDate"), b.optLong("pubDate"));
			}
		});
		JSONArray objects = new JSONArray(entries.subList(0, Math.min(max, entries.size())));
		return new JSONObject().put("objects", objects).put("objectsCount", objects.length()).toString();
	}

	/**
	 * The stream with its events, only those of month (1-based), year and day where these are given.
	 */
	private String _events(String id, Map<String, String> query) throws Exception {
		JSONObject stream = _eventStream(id);
		JSONArray objects = stream.getJSONArray("objects");
		JSONArray selected = new JSONArray();
		for (int i = 0; i < objects.length(); i++) {
			Calendar start = Calendar.getInstance();
			start.setTimeInMillis(objects.getJSONObject(i).getLong("timeStartTimestamp") * 1000L);
			if (_matches(query.get("year"), start.get(Calendar.YEAR)) && _matches(query.get("month"), start.get(Calendar.MONTH) + 1)
					&& _matches(query.get("day"), start.get(Calendar.DAY_OF_MONTH))) {
				selected.put(objects.getJSONObject(i));
			}
		}
		return stream.put("objects", selected).toString();
	}

	private String _event(String id) throws Exception {
		for (File file : _dataDir.listFiles()) {
			if (!file.getName().startsWith("event-")) continue;
			JSONArray objects = _eventStream(file.getName().substring(6, file.getName().length() - 5)).getJSONArray("objects");
			for (int i = 0; i < objects.length(); i++) {
				if (objects.getJSONObject(i).getString("streamEventCacheID").equals(id)) {
					return new JSONObject().put("data", objects.getJSONObject(i)).toString();
				}
			}
		}
		return null;
	}

	/**
	 * Reads event-{id}.json and gives each event the date fields of its day in the month that is
	 * monthOffset months from now.
	 */
	private JSONObject _eventStream(String id) throws Exception {
		JSONObject stream = new JSONObject(_read("event-" + id + ".json"));
		JSONArray objects = stream.getJSONArray("objects");
		for (int i = 0; i < objects.length(); i++) {
			JSONObject event = objects.getJSONObject(i);
			String[] time = event.optString("time", "00:00").split(":");
			Calendar start = Calendar.getInstance();
			start.add(Calendar.MONTH, event.getInt("monthOffset"));
			start.set(Calendar.DAY_OF_MONTH, event.getInt("day"));
			start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
			start.set(Calendar.MINUTE, Integer.parseInt(time[1]));
			start.set(Calendar.SECOND, 0);
			String date = new SimpleDateFormat("dd.MM.yyyy").format(start.getTime());
			String clock = new SimpleDateFormat("HH:mm").format(start.getTime()) + " Uhr";
			event.put("timeStartTimestamp", start.getTimeInMillis() / 1000L);
			event.put("timeStartDate", date);
			event.put("timeStartTime", clock);
			event.put("timeStart", date + " " + clock);
		}
		return stream;
	}

	private static boolean _matches(String wanted, int value) {
		return wanted == null || Integer.parseInt(wanted) == value;
	}

	private static Map<String, String> _form(String text) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty()) return fields;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			fields.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}
}
