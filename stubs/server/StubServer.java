/*
 * Stand-in for the servers the app talks to, which can't be had here: the online list server
 * (shop.php, at www.shoplist.example and www.listsync.example) and the maker's update server.
 * It listens on 127.0.0.1:80; the hosts file stubs/hosts, given to the JVM as
 * -Djdk.net.hosts.file, points those hosts here. POST /shop.php does the list server's work on
 * data kept while it runs; any other request is answered with the file of that path under the
 * published folder (property stub.files, default "published"), or 404.
 * Alone: java -cp target/classes server.StubServer
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

	private static final String[] ARTICLE_FIELDS = { "listname", "article", "quantite", "prix", "coche", "magasin" };

	/** phone_id -> name of the list that phone shares */
	private final Map<String, String> sharedLists = new LinkedHashMap<>();
	/** each article online: phone_id and the ARTICLE_FIELDS */
	private final List<Map<String, String>> articles = new ArrayList<>();

	private static HttpServer running;

	public static void main(String[] args) throws IOException {
		start();
	}

	/** Starts the server unless one already listens on the port. */
	public static void start() throws IOException {
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException alreadyRunning) {
			return;
		}
		StubServer server = new StubServer();
		http.createContext("/", server::handle);
		http.start();
		running = http;
	}

	/** Stops the server start() began, and with it the data it kept. */
	public static void stop() {
		if (running != null)
			running.stop(0);
		running = null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/shop.php") && exchange.getRequestMethod().equals("POST")) {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (this) {
				body = shop(parse(form)).getBytes(StandardCharsets.UTF_8);
			}
		} else {
			File file = new File(System.getProperty("stub.files", "published"), path);
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
				body = "Not found".getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	String shop(Map<String, String> f) {
		if (f.containsKey("doesIdExist")) {
			String listname = sharedLists.get(f.get("doesIdExist"));
			if (listname == null)
				return "null";
			Map<String, String> row = new LinkedHashMap<>();
			row.put("phone_id", f.get("doesIdExist"));
			row.put("listname", listname);
			return json(List.of(row));
		}
		String action = String.valueOf(f.get("action"));
		String phoneId = f.get("phone_id");
		switch (action) {
		case "registerNewSharedList":
		case "updateSharedList":
			sharedLists.put(phoneId, f.get("listname"));
			return "SUCCESS";
		case "saveNewArticleOnline":
			if (isEmpty(phoneId) || isEmpty(f.get("listname")) || isEmpty(f.get("article")))
				return "ERROR: an article needs a phone_id, a listname and a name";
			Map<String, String> article = new LinkedHashMap<>();
			article.put("phone_id", phoneId);
			for (String field : ARTICLE_FIELDS)
				article.put(field, f.getOrDefault(field, ""));
			articles.add(article);
			return "SUCCESS";
		case "downloadListOnline":
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> a : articles)
				if (a.get("phone_id").equals(f.get("downloadListPhoneId"))
						&& a.get("listname").equals(f.get("downloadListName"))) {
					Map<String, String> row = new LinkedHashMap<>(a);
					row.remove("phone_id");
					list.add(row);
				}
			return list.isEmpty() ? "null" : json(list);
		case "deleteListOnline":
			articles.removeIf(a -> a.get("phone_id").equals(phoneId));
			return "SUCCESS";
		case "deleteUnArticleOnline":
			boolean deleted = false;
			for (Iterator<Map<String, String>> it = articles.iterator(); it.hasNext();) {
				Map<String, String> a = it.next();
				if (a.get("phone_id").equals(phoneId) && a.get("article").equals(f.get("article"))
						&& a.get("quantite").equals(f.get("quantite")) && a.get("prix").equals(f.get("prix"))
						&& a.get("magasin").equals(f.get("magasin"))) {
					it.remove();
					deleted = true;
				}
			}
			return deleted ? "SUCCESS" : "NOT FOUND";
		case "updateUnArticle":
			boolean updated = false;
			for (Map<String, String> a : articles)
				if (a.get("phone_id").equals(phoneId) && a.get("listname").equals(f.get("listname"))
						&& a.get("article").equals(f.get("articleOld"))) {
					for (String field : ARTICLE_FIELDS)
						a.put(field, f.getOrDefault(field, ""));
					updated = true;
				}
			return updated ? "SUCCESS" : "NOT FOUND";
		default:
			return "UNKNOWN ACTION";
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private static String json(List<Map<String, String>> rows) {
		StringBuilder sb = new StringBuilder("[");
		for (Map<String, String> row : rows) {
			sb.append(sb.length() > 1 ? ",{" : "{");
			boolean first = true;
			for (Map.Entry<String, String> e : row.entrySet()) {
				sb.append(first ? "" : ",").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
				first = false;
			}
			sb.append('}');
		}
		return sb.append(']').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}
}
