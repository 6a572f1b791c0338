package loopback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's web servers (crash log, account, tracking, voice store, pay page):
 * one small HTTP server on loopback. Each part of the stand-in registers its own paths.
 * The string resources' URLs point at {@link #HOST}:{@link #PORT}.
 */
public class WebServer {
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 18080;

	private static WebServer shared;

	private final HttpServer server;

	/** One request: method, path, query and body, with the form fields of both. */
	public static class Request {
		public final String method;
		public final String path;
		public final String body;
		public final Map<String, String> form = new LinkedHashMap<String, String>();
		public final HttpExchange exchange;
		/** Set by a route: the reply status (default 200) and binary reply bytes sent instead of the text. */
		public int status = 200;
		public byte[] raw;

		Request(HttpExchange ex) throws java.io.IOException {
			exchange = ex;
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			parseForm(ex.getRequestURI().getRawQuery(), form);
			if (!body.startsWith("{") && !body.startsWith("[")) {
				parseForm(body, form);
			}
		}
	}

	/** Answers one request with its reply text. */
	public interface Route {
		String handle(Request request) throws Exception;
	}

	/** The server on {@link #HOST}:{@link #PORT}, started on first use and kept for the whole run. */
	public static synchronized WebServer shared() {
		if (shared == null) {
			shared = new WebServer(HOST, PORT);
		}
		return shared;
	}

	public WebServer(String host, int port) {
		try {
			server = HttpServer.create(new InetSocketAddress(host, port), 0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException("cannot listen on " + host + ":" + port, e);
		}
		server.start();
	}

	public WebServer(HttpServer server) {
		this.server = server;
		server.start();
	}

	/** Serves every path under {@code prefix} with {@code route}; the reply is sent as UTF-8. */
	public void route(String prefix, final Route route) {
		try {
			server.removeContext(prefix);
		} catch (IllegalArgumentException e) {
			// not registered yet
		}
		server.createContext(prefix, new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				int status = 200;
				String reply;
				byte[] raw = null;
				try {
					Request request = new Request(ex);
					reply = route.handle(request);
					status = request.status;
					raw = request.raw;
				} catch (Exception e) {
					status = 500;
					reply = String.valueOf(e);
				}
				if (reply == null) {
					status = 404;
					reply = "";
				}
				byte[] out = raw != null ? raw : reply.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(out);
				}
			}
		});
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				into.put(key, value);
			}
		}
	}

	public static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
