package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A small working replacement of the app's shop server, which can't be had here: the JDK's HTTP
 * server on a loopback port, answering the app's scripts under /app/ (log_check.php, goods.php,
 * ...) as JSON computed from the request and from the data it holds in memory (Store, seeded from
 * shop-data.txt beside this file). Each *Api class registers the scripts of one part of the app.
 * A GET of any other path answers the file held under it: what the app uploaded, else the file
 * shipped beside the data file (the placeholder pictures under img/).
 *
 * Run: java -cp target/classes shopserver.ShopServer [port] [data file]
 */
public class ShopServer {
	/** One script: the request's parameters in, the JSON answer's object (or a page's text) out. */
	interface Endpoint {
		Object answer(Map<String, String> p) throws Exception;
	}

	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** The data it holds; tests may change it. */
	public final Store store;
	/** Scripts (as "login.php") that answer HTTP 500, as a failing server does; reset clears it. */
	public final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());

	private ShopServer(int port, Path data) throws IOException {
		store = new Store(data);
		StartApi.register(this);
		HomeApi.register(this);
		AccountApi.register(this);
		GoodsApi.register(this);
		CartApi.register(this);
		MemberApi.register(this);
		WalletApi.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static ShopServer start(int port, Path data) throws IOException {
		return new ShopServer(port, data);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/shopserver/shop-data.txt");
		ShopServer server = start(port, data);
		System.out.println("shop server on http://127.0.0.1:" + server.port() + "/");
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** A page's address: a path of this server ("/app/...") becomes a whole URL. */
	String url(String path) {
		return path.startsWith("/") ? "http://127.0.0.1:" + port() + path : path;
	}

	/** A plain web page. */
	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + body + "</p></body></html>";
	}

	/** Forgets what the app changed and loads the data file again. */
	public void reset() throws IOException {
		store.reset();
		failing.clear();
	}

	void on(String script, Endpoint endpoint) {
		endpoints.put(script, endpoint);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean script = path.startsWith("/app/");
		Endpoint endpoint = script ? endpoints.get(path.substring(5)) : null;
		byte[] body;
		int status = 200;
		byte[] file = script || !exchange.getRequestMethod().equals("GET") ? null : file(path.substring(1));
		if (file != null) {
			String type = URLConnection.guessContentTypeFromName(path);
			body = file;
			exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		} else if (endpoint == null) {
			status = 404;
			body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
		} else if (failing.contains(path.substring(5))) {
			status = 500;
			body = "server error".getBytes(StandardCharsets.UTF_8);
		} else {
			Map<String, String> p = new LinkedHashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), p);
			parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
			Object answer;
			try {
				if (p.containsKey("ctime") && !md5("th" + p.get("ctime")).equals(p.get("md5"))) {
					answer = msg("0", "error", "bad signature");
				} else {
					synchronized (store) {
						answer = endpoint.answer(p);
					}
				}
			} catch (Exception e) {
				status = 500;
				answer = msg("0", "error", String.valueOf(e));
			}
			// A script answers a page (text) or a JSON object.
			boolean page = answer instanceof String;
			body = (page ? (String) answer : Json.write(answer)).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The file held under this path (without its leading slash), or null. */
	private byte[] file(String name) throws IOException {
		synchronized (store) {
			if (store.uploads.containsKey(name)) {
				return store.uploads.get(name);
			}
		}
		Path dir = store.seed.toAbsolutePath().getParent();
		Path file = dir.resolve(name).normalize();
		return file.startsWith(dir) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		return buf.toByteArray();
	}

	/** The answer object: "message" first, then alternating names and values. */
	static Map<String, Object> msg(String message, Object... namesAndValues) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("message", message);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			answer.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return answer;
	}

	/** The time now, as the tables keep it. */
	static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** Lower-case hex MD5, as the app signs requests and hashes passwords. */
	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
