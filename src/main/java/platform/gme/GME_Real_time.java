/*
 * Singleton front for a voice room held by a server. Each call queues a form POST to
 * server/room/<op> on one worker thread, carrying userid, roomID and extra name/value fields. Any
 * reply that contains members replaces the cached list. getUserInfo reads that list directly, and
 * the mic and speaker getters search it for the caller's own entry. enterRoom must come first: it
 * reads the server address, then sets userid and roomID on the worker, so requests queued after it
 * see those values.
 */
package platform.gme;

import android.app.Activity;
import android.util.Log;

import com.zenravio.caui.R;
import com.zenravio.sdk.caui.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 实时语音房间：进房、退房、麦克风/扬声器开关及状态、变声类型、房间成员。
 * 房间成员和成员状态由语音服务（地址为字符串资源 gme_server）保存，每次调用后取回成员列表。
 * 请求按调用顺序在一个后台线程上执行。回调 state "0" 为成功。
 */
public class GME_Real_time {
	private static final String TAG = "SdkInvoker";
	private static GME_Real_time instance;

	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private String server;
	private String userid;
	private String roomID;
	/**
	 * volatile because the worker replaces the list while getUserInfo reads it on the caller's
	 * thread; getUserInfo copies it to a local so one loop sees one array.
	 */
	private volatile JSONArray members = new JSONArray();

	public static synchronized GME_Real_time getInstance() {
		if (instance == null) {
			instance = new GME_Real_time();
		}
		return instance;
	}

	public void enterRoom(Activity activity, final String userid, final String maxMix, final String speakerType, final String roomID, final String serverTime, final Callback cb) {
		// Read on the calling thread before queueing, so the address is set before the queued
		// request uses it.
		server = activity.getString(R.string.gme_server);
		worker.execute(() -> {
			this.userid = userid;
			this.roomID = roomID;
			request("enter", cb, "maxMix", maxMix, "speakerType", speakerType, "serverTime", serverTime);
		});
	}

	public void exitRoom(final Callback cb) {
		// Wraps cb so a successful exit clears roomID and the cached members before cb sees the
		// result; a failed exit keeps both.
		worker.execute(() -> request("exit", (state, obj) -> {
			if (state.equals("0")) {
				roomID = null;
				members = new JSONArray();
			}
			cb.operate(state, obj);
		}));
	}

	public void setMicState(boolean open) {
		// No callback is passed, so request only logs the resulting state.
		worker.execute(() -> request("state", null, "mic", open ? "1" : "0"));
	}

	public void setSpeakerState(boolean open) {
		worker.execute(() -> request("state", null, "speaker", open ? "1" : "0"));
	}

	public void setVoiceType(int type) {
		worker.execute(() -> request("state", null, "voiceType", type + ""));
	}

	/** 回调 {"1"} 开 / {"0"} 关 */
	public void getMicState(Callback cb) {
		worker.execute(() -> myState("mic", cb));
	}

	public void getSpeakerState(Callback cb) {
		worker.execute(() -> myState("speaker", cb));
	}

	/** 房间成员，每人一条 JSON：userid、mic、speaker 等 */
	public Object[] getUserInfo() {
		JSONArray list = members;
		Object[] users = new Object[list.length()];
		for (int i = 0; i < users.length; i++) {
			users[i] = list.optJSONObject(i).toString();
		}
		return users;
	}

	private void myState(String key, Callback cb) {
		for (int i = 0; i < members.length(); i++) {
			JSONObject m = members.optJSONObject(i);
			// Entries are matched by userid; when the caller is not in the list, for example
			// before entering, the callback gets "1".
			if (m.optString("userid").equals(userid)) {
				// A member entry without this key counts as off, "0".
				cb.operate("0", new Object[]{m.optString(key, "0")});
				return;
			}
		}
		cb.operate("1", null);
	}

	/** fields: 名, 值, 名, 值 ... */
	private void request(String op, Callback cb, String... fields) {
		Callback done = cb != null ? cb : (state, obj) -> Log.i(TAG, "GME room " + op + " state:" + state);
		try {
			StringBuilder body = new StringBuilder("userid=" + GME_Audio.enc(userid) + "&roomID=" + GME_Audio.enc(roomID));
			// fields are read in name/value pairs, so ("mic","1") appends &mic=1; names go in raw,
			// values URL-encoded.
			for (int i = 0; i < fields.length; i += 2) {
				body.append('&').append(fields[i]).append('=').append(GME_Audio.enc(fields[i + 1]));
			}
			JSONObject ret = new JSONObject(GME_Audio.http(server + "/room/" + op, body.toString()));
			if (ret.has("members")) {
				members = ret.getJSONArray("members");
			}
			// Room replies pass null as the success value, so on code 0 the callback gets {null}.
			GME_Audio.reply(done, ret, null);
		} catch (Exception e) {
			Log.i(TAG, "GME room " + op + " 失败:" + e);
			done.operate("1", null);
		}
	}
}
