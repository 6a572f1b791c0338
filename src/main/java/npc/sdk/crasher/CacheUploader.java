/*
 * Sends the crash and start records cached in two local databases to the server in one post, then
 * settles both stores together. getUploader binds an instance to a context, and start runs run on
 * a new thread. run returns early when the network is down or both stores are empty. Otherwise it
 * builds one JSON array: tag "11" records go through the exception composer and the rest through
 * the normal one, then each start submit adds its own JSON object. The array text is
 * Base64-encoded, URL-encoded and posted to /cpi/crashlog with the configured timeout.
 */
package npc.sdk.crasher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.net.URLEncoder;
import java.util.List;

import npc.sdk.crasher.conf.NetConfig;
import npc.sdk.crasher.conf.ParamPref;
import npc.sdk.crasher.db.CrashDB;
import npc.sdk.crasher.db.Record;
import npc.sdk.crasher.db.StartDB;
import npc.sdk.crasher.proto.HttpSubmit;
import npc.sdk.crasher.util.CommitUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存上报: sends what crashtable and starttable hold in one post, like reportRecord. When the
 * server answers ret 0 both tables are emptied; otherwise every row's upload count goes up and the
 * rows that reach the cap are dropped.
 */
@SuppressWarnings("deprecation")
public class CacheUploader implements Runnable {
	private static final String TAG = "CacheUploader";
	private Context context_;

	private CacheUploader(Context context) {
		context_ = context;
	}

	public static CacheUploader getUploader(Context context) {
		return new CacheUploader(context);
	}

	public void start() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		if (!NetConfig.netConnected(context_)) {
			return;
		}
		CrashDB crash_db = new CrashDB(context_);
		StartDB start_db = new StartDB(context_);
		List<Record> records = crash_db.getAll();
		List<HttpSubmit> submits = start_db.getAllToSubmit();
		if (records.isEmpty() && submits.isEmpty()) {
			return;
		}
		// Stays false when composing fails, when the reply is empty or when the reply is not JSON,
		// since the JSONObject constructor then throws into the catch. A reply without ret reads
		// as -1, which also leaves it false.
		boolean accepted = false;
		try {
			JSONArray json_array = new JSONArray();
			for (Record record : records) {
				// Tag 11 rows are exceptions, the others crashes.
				json_array.put(new JSONObject("11".equals(record.getTAG())
						? CommitUtil.composeAsException(record) : CommitUtil.composeAsNormal(record)));
			}
			for (HttpSubmit submit : submits) {
				json_array.put(submit.toJSONObject());
			}
			String data = Base64.encodeToString(json_array.toString().getBytes(), Base64.DEFAULT);
			String result = HttpHandler.urlPost(NetConfig.hostProtocol("/cpi/crashlog"), URLEncoder.encode(data), ParamPref.getTimeout(context_));
			accepted = !TextUtils.isEmpty(result) && new JSONObject(result).optInt("ret", -1) == 0;
		} catch (JSONException e) {
			CrashExceptionHandler.reportException(e);
		}
		LogUtil.Info(TAG, "cached records: " + records.size() + ", starts: " + submits.size() + ", accepted: " + accepted);
		if (accepted) {
			crash_db.clearAndReset();
			start_db.clearAndReset();
		} else {
			crash_db.incrUploadNumOfAll();
			start_db.incrUpdloaNumOfAllRecords();
		}
	}
}
