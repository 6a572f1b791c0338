package loopback;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's crash-log server (the crash reporter's URL_listenCrash), on the shared
 * loopback web server under {@link #PATH}. It takes a post of URL-encoded Base64 text holding a
 * JSON array, keeps each element in {@link #records} and answers {"ret":0}. While {@link #refuse}
 * is set it keeps nothing and answers {"ret":1}, so the reporter stores the crash for later.
 */
public class CrashServer {
	public static final String PATH = "/gameLog/api/crash/";

	public final List<JSONObject> records = new CopyOnWriteArrayList<JSONObject>();
	public volatile boolean refuse;

	/** Registers a new crash server on {@link WebServer#shared()}, replacing any earlier one. */
	public static CrashServer start() {
		final CrashServer crash = new CrashServer();
		WebServer.shared().route(PATH, new WebServer.Route() {
			public String handle(WebServer.Request request) throws Exception {
				return crash.post(request.body);
			}
		});
		return crash;
	}

	String post(String body) throws Exception {
		if (refuse) {
			return "{\"ret\":1}";
		}
		String base64 = URLDecoder.decode(body, "UTF-8");
		JSONArray array = new JSONArray(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8));
		for (int i = 0; i < array.length(); i++) {
			records.add(array.getJSONObject(i));
		}
		return "{\"ret\":0}";
	}
}
