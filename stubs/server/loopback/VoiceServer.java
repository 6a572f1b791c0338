package loopback;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the voice service (voice file store, speech-to-text, real-time voice rooms) that
 * platform.gme.GME_Audio and GME_Real_time call at the string resource gme_server, on the shared
 * {@link WebServer} under /gme. Uploaded files (form field data, Base64) are kept in memory and
 * served back by URL as Base64; rooms keep their members and each member's fields from the calls.
 * Speech-to-text is not served: it answers an error.
 */
public class VoiceServer {
	private static VoiceServer shared;

	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Map<String, JSONObject>> rooms = new LinkedHashMap<String, Map<String, JSONObject>>();
	private final AtomicInteger ids = new AtomicInteger();

	public static synchronized VoiceServer shared() {
		if (shared == null) {
			shared = new VoiceServer(WebServer.shared());
		}
		return shared;
	}

	public VoiceServer(WebServer web) {
		web.route("/gme/upload", r -> {
			String id = ids.incrementAndGet() + ".amr";
			files.put(id, Base64.getDecoder().decode(r.form.get("data")));
			String host = r.exchange.getRequestHeaders().getFirst("Host");
			return new JSONObject().put("code", 0).put("url", "http://" + host + "/gme/file/" + id).toString();
		});
		web.route("/gme/file/", r -> {
			byte[] data = files.get(r.path.substring("/gme/file/".length()));
			return data == null ? null : Base64.getEncoder().encodeToString(data);
		});
		web.route("/gme/text", r -> new JSONObject().put("code", 1001).put("msg", "speech-to-text is not served").toString());
		web.route("/gme/room/", this::room);
	}

	private synchronized String room(WebServer.Request r) throws Exception {
		String op = r.path.substring("/gme/room/".length());
		Map<String, JSONObject> room = rooms.get(r.form.get("roomID"));
		JSONObject member = room == null ? null : room.get(r.form.get("userid"));
		if (op.equals("enter")) {
			if (room == null) {
				room = new LinkedHashMap<String, JSONObject>();
				rooms.put(r.form.get("roomID"), room);
			}
			member = new JSONObject().put("mic", "0").put("speaker", "0");
			room.put(r.form.get("userid"), member);
		} else if (member == null) {
			return new JSONObject().put("code", 1).put("msg", "not in room").toString();
		} else if (op.equals("exit")) {
			room.remove(r.form.get("userid"));
		}
		if (!op.equals("exit")) {
			for (Map.Entry<String, String> field : r.form.entrySet()) {
				if (!field.getKey().equals("roomID")) {
					member.put(field.getKey(), field.getValue());
				}
			}
		}
		return new JSONObject().put("code", 0).put("members", new JSONArray(room.values())).toString();
	}
}
