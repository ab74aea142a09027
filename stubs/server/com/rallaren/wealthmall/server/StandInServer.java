// Stand-in for the app's backend: a small in-process HTTP server. The app's webservice client POSTs form
// fields to /<Service>/<method>; each method is a handler registered by one of the *Api classes beside this
// file, working on data held in memory and seeded from seed.json. Files (reports, packages, uploads) are
// served by GET from what it holds, pages as text/html and every other file as application/octet-stream.
// Started by the tests and by AppStart on the port of the app's `website` setting.
package com.rallaren.wealthmall.server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	/** Thrown by a handler that refuses a call: the client gets a failure (status 400). */
	public static class Refused extends RuntimeException {
		public Refused(String message) {
			super(message);
		}
	}

	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/** One request: its form fields and the server. */
	public static class Call {
		public final Map<String, String> form;
		public final StandInServer server;

		Call(Map<String, String> form, StandInServer server) {
			this.form = form;
			this.server = server;
		}

		public String param(String name) {
			String value = form.get(name);
			return value == null ? "" : value;
		}

		public int intParam(String name, int fallback) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		/** The user whose userId and loginKey came with the call, or null. */
		public JSONObject user() throws JSONException {
			JSONObject user = server.find("users", "userId", param("userId"));
			if (user == null || param("loginKey").isEmpty() || !param("loginKey").equals(user.optString("loginKey")))
				return null;
			return user;
		}
	}

	public final JSONObject db;
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private HttpServer http;
	private int lastId = 1000;

	public StandInServer() throws IOException, JSONException {
		db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		JSONObject seedFiles = db.optJSONObject("files");
		for (int i = 0; seedFiles != null && i < seedFiles.names().length(); i++) {
			String path = seedFiles.names().getString(i);
			files.put(path, seedFiles.getString(path).getBytes(StandardCharsets.UTF_8));
		}
		CoreApi.register(this);
		ReportApi.register(this);
		ForecastApi.register(this);
		MemberApi.register(this);
		PortfolioApi.register(this);
		NewsApi.register(this);
	}

	/** Starts a server with fresh seed data on the port of the app's website setting. */
	public static StandInServer start() throws IOException, JSONException {
		StandInServer server = new StandInServer();
		server.listen(URI.create(website()).getPort());
		return server;
	}

	public static String website() throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("src/main/assets/config.properties")) {
			settings.load(in);
		}
		return settings.getProperty("website");
	}

	public void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::exchange);
		http.start();
	}

	public void stop() {
		if (http != null)
			http.stop(0);
	}

	public void on(String service, String method, Handler handler) {
		handlers.put("/" + service + "/" + method, handler);
	}

	public synchronized String newId() {
		return String.valueOf(++lastId);
	}

	public JSONArray table(String name) throws JSONException {
		if (!db.has(name))
			db.put(name, new JSONArray());
		return db.getJSONArray(name);
	}

	public JSONObject find(String table, String key, String value) throws JSONException {
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(key).equals(value))
				return rows.getJSONObject(i);
		}
		return null;
	}

	/** Rows of table whose key equals value. */
	public JSONArray where(String table, String key, String value) throws JSONException {
		JSONArray rows = table(table), found = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(key).equals(value))
				found.put(rows.getJSONObject(i));
		}
		return found;
	}

	/** Follows of every kind ("subscribe" an adviser, "portfolio", "news", "survey") live in one table. */
	public JSONObject follow(String userId, String kind, String targetId) throws JSONException {
		for (int i = 0; i < table("follows").length(); i++) {
			JSONObject f = table("follows").getJSONObject(i);
			if (f.getString("userId").equals(userId) && f.getString("kind").equals(kind) && f.getString("targetId").equals(targetId))
				return f;
		}
		return null;
	}

	public boolean setFollow(String userId, String kind, String targetId, boolean on) throws JSONException {
		JSONObject f = follow(userId, kind, targetId);
		if (on && f == null)
			table("follows").put(new JSONObject().put("userId", userId).put("kind", kind).put("targetId", targetId));
		else if (!on && f != null)
			remove("follows", f);
		return true;
	}

	/** Targets userId follows of that kind, in the order followed. */
	public JSONArray followed(String userId, String kind) throws JSONException {
		JSONArray ids = new JSONArray();
		for (int i = 0; i < table("follows").length(); i++) {
			JSONObject f = table("follows").getJSONObject(i);
			if (f.getString("userId").equals(userId) && f.getString("kind").equals(kind))
				ids.put(f.getString("targetId"));
		}
		return ids;
	}

	/** Rights come from paid orders only; an order is stored unpaid and only a test marks one paid. */
	public boolean hasPaidOrder(JSONObject user) throws JSONException {
		JSONArray orders = user == null ? new JSONArray() : where("orders", "userId", user.getString("userId"));
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).optBoolean("paid"))
				return true;
		}
		return false;
	}

	public void remove(String table, JSONObject row) throws JSONException {
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.get(i) == row) {
				rows.remove(i);
				return;
			}
		}
	}

	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** Page pageIndex (from 1) of pageSize rows. */
	public static JSONArray page(JSONArray rows, int pageSize, int pageIndex) throws JSONException {
		JSONArray page = new JSONArray();
		for (int i = Math.max(0, (pageIndex - 1) * pageSize); i < rows.length() && page.length() < pageSize; i++)
			page.put(rows.get(i));
		return page;
	}

	private void exchange(HttpExchange ex) throws IOException {
		byte[] body;
		int status = 200;
		// The scheme-specific part keeps a path that starts with "//", which getPath() would read as a host.
		String path = ex.getRequestURI().getSchemeSpecificPart().replaceFirst("\\?.*", "").replaceAll("/+", "/");
		try {
			synchronized (this) {
				Handler handler = handlers.get(path);
				if (handler != null) {
					Object result = handler.handle(new Call(form(ex), this));
					body = (result == null ? "" : result.toString()).getBytes(StandardCharsets.UTF_8);
				} else if (files.containsKey(path)) {
					body = files.get(path);
					ex.getResponseHeaders().set("Content-Type", path.endsWith(".html") || path.endsWith(".jsp")
							? "text/html; charset=UTF-8" : "application/octet-stream");
				} else {
					status = 404;
					body = ("no such call: " + path).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Refused e) {
			status = 400;
			body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(bytes);
		String text = bytes.toString(StandardCharsets.UTF_8.name());
		if (ex.getRequestURI().getRawQuery() != null)
			text = ex.getRequestURI().getRawQuery() + "&" + text;
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}
}
