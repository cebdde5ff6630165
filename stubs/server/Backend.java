package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own servers (api.example, service.example, kx.56show.com, ...), which
 * can't be had. A JDK HttpServer on 127.0.0.1; the app reaches it through the JVM's proxy settings
 * (http.proxyHost/http.proxyPort), so requests arrive with their absolute URI and are routed by
 * path (and host where two hosts share a path). State is kept in memory; data that the app never
 * creates is seeded from a JSON file. Each group of endpoints has its routes in a class of its own.
 */
public final class Backend {

	/** One endpoint. */
	public interface Route {
		Reply handle(Call call) throws Exception;
	}

	/** A request as the routes see it: parameters from the query, form and multipart bodies alike. */
	public static final class Call {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> headers = new HashMap<String, String>();
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public byte[] body;

		Call(String method, String host, String path) {
			this.method = method;
			this.host = host;
			this.path = path;
		}

		public String param(String name) {
			return params.get(name);
		}

		public String header(String name) {
			return headers.get(name.toLowerCase());
		}
	}

	/** An answer: status, type, headers and body. */
	public static final class Reply {
		public final int status;
		public final String type;
		public final byte[] body;
		public final Map<String, String> headers = new HashMap<String, String>();

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply json(JSONObject json) {
			return text(json.toString());
		}

		public static Reply text(String text) {
			return new Reply(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply status(int status) {
			return new Reply(status, "text/plain", new byte[0]);
		}
	}

	/** {"code": code, "data": data} or {"code": code, "message": message}: the form most endpoints answer in. */
	public static Reply result(int code, Object data) {
		try {
			JSONObject json = new JSONObject().put("code", code);
			json.put(code == 0 ? "data" : "message", data == null ? "" : data);
			return Reply.json(json);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Route> hosts = new HashMap<String, Route>();
	/** The seed file's content ({} without one). */
	public final JSONObject seed;

	// each group's endpoints and state
	public final VideoShareRoutes videoShare;
	public final AccountRoutes accounts;
	public final SocialRoutes social;
	public final PushRoutes push;
	public final VideoListRoutes videoLists;
	public final AppRoutes apps;
	public final UploadRoutes uploads;
	public final ImageRoutes images;
	public final LiveRoutes live;
	public final ObjectStoreRoutes objects;

	private Backend(JSONObject seed, int port) throws IOException {
		this.seed = seed;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		videoShare = new VideoShareRoutes(this);
		accounts = new AccountRoutes(this);
		social = new SocialRoutes(this);
		push = new PushRoutes(this);
		videoLists = new VideoListRoutes(this);
		apps = new AppRoutes(this);
		uploads = new UploadRoutes(this);
		images = new ImageRoutes(this);
		live = new LiveRoutes(this);
		objects = new ObjectStoreRoutes(this);
	}

	/** Starts on a free port and points the JVM's HTTP proxy at it. */
	public static Backend start() throws IOException {
		return start(new JSONObject(), 0);
	}

	public static Backend start(JSONObject seed, int port) throws IOException {
		Backend backend = new Backend(seed, port);
		backend.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		return backend;
	}

	/** Manual runs: java server.Backend [port] [seed.json] */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		JSONObject seed = args.length > 1
				? new JSONObject(new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8))
				: new JSONObject();
		Backend backend = start(seed, port);
		System.out.println("backend on 127.0.0.1:" + backend.port() + " (use it as the HTTP proxy)");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** An endpoint by path, on any host. */
	public void on(String path, Route route) {
		routes.put(path, route);
	}

	/** An endpoint by host and path, before the one by path alone. */
	public void on(String host, String path, Route route) {
		routes.put(host + path, route);
	}

	/** Every path of a host that has no route of its own. */
	public void onHost(String host, Route route) {
		hosts.put(host, route);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "";
		}
		String hostName = host.replaceFirst(":\\d+$", "");
		Call call = new Call(exchange.getRequestMethod(), hostName, exchange.getRequestURI().getPath());
		for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
			call.headers.put(e.getKey().toLowerCase(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
		}
		Reply reply;
		try {
			call.body = readAll(exchange.getRequestBody());
			parseForm(exchange.getRequestURI().getRawQuery(), call.params);
			String type = call.header("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(call.body, StandardCharsets.UTF_8), call.params);
			} else if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(call, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			}
			Route route = routes.get(hostName + call.path);
			if (route == null) {
				route = routes.get(call.path);
			}
			if (route == null) {
				route = hosts.get(hostName);
			}
			reply = route == null ? Reply.status(404) : route.handle(call);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		for (Map.Entry<String, String> e : reply.headers.entrySet()) {
			exchange.getResponseHeaders().set(e.getKey(), e.getValue());
		}
		boolean noBody = "HEAD".equals(call.method) || reply.body.length == 0;
		exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
		if (!noBody) {
			OutputStream out = exchange.getResponseBody();
			out.write(reply.body);
			out.close();
		}
		exchange.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static void parseMultipart(Call call, String boundary) {
		// latin-1 keeps one char a byte, so file bytes survive the split
		String body = new String(call.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				call.files.put(name, bytes);
			} else {
				call.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
