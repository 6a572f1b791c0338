/*
 * Singleton for voice messages: it records AMR clips with MediaRecorder, plays them with
 * MediaPlayer, reads their length, and calls a voice server to upload, download and turn speech
 * into text. init must run first, because it sets the activity used for file directories, the
 * server address read from a string resource, and the user id sent with each request. Network
 * calls run one at a time on a single-thread executor and call back on that worker thread.
 * Recording, playback and length run and call back on the caller's thread.
 */
package platform.gme;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;

import com.zenravio.caui.R;
import com.zenravio.sdk.caui.Callback;
import com.zenravio.sdk.caui.HttpsHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 语音消息：录音(MediaRecorder)、播放(MediaPlayer)、时长，文件在应用目录 files/gme 下；
 * 上传、下载、语音转文字走语音服务（地址为字符串资源 gme_server）。回调 state "0" 为成功。
 */
public class GME_Audio {
	private static final String TAG = "SdkInvoker";
	private static GME_Audio instance;

	/**
	 * One worker thread, so uploads, downloads and text requests run in the order they were
	 * submitted.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private Activity activity;
	private String userid;
	private String server;
	private MediaRecorder recorder;
	private MediaPlayer player;
	/** 正在播放的回调 */
	private Callback playing;
	/**
	 * Path of the current or last recording; audio_stop and audio_cancel delete this file, so it
	 * must belong to the recorder they stop.
	 */
	private String recordPath;

	public static synchronized GME_Audio getInstance() {
		if (instance == null) {
			instance = new GME_Audio();
		}
		return instance;
	}

	public void init(Activity activity, String userid) {
		this.activity = activity;
		this.userid = userid;
		server = activity.getString(R.string.gme_server);
		Log.i(TAG, "GME init userid:" + userid);
	}

	private File dir(String name) {
		File dir = new File(activity.getFilesDir(), "gme/" + name);
		dir.mkdirs();
		return dir;
	}

	/** 开始录音，文件在 files/gme/record 下 */
	public void audio_start() {
		// Stops and deletes any recording still running, so only one recorder exists at a time.
		audio_cancel();
		// The name is the user id, an underscore and the start time in milliseconds, for example
		// u1_<millis>.amr.
		recordPath = new File(dir("record"), userid + "_" + System.currentTimeMillis() + ".amr").getPath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordPath);
			recorder.prepare();
			recorder.start();
			Log.i(TAG, "开始录音:" + recordPath);
		} catch (Exception e) {
			Log.i(TAG, "录音失败:" + e);
			// On any setup failure the recorder is released and cleared, so a later audio_stop
			// reports state "1".
			recorder.release();
			recorder = null;
		}
	}

	/** 停止录音，回调录音文件路径 */
	public void audio_stop(Callback cb) {
		// Clears the field first so getSpeakLevel and audio_cancel no longer see a recorder that
		// is being stopped.
		MediaRecorder r = recorder;
		recorder = null;
		boolean ok = false;
		if (r != null) {
			try {
				r.stop();
				ok = true;
			} catch (RuntimeException e) {
				// 录音过短等情况 stop 失败，文件无效
				Log.i(TAG, "停止录音失败:" + e);
				new File(recordPath).delete();
			}
			r.release();
		}
		// With no started recorder, ok stays false and the callback gets "1" with null args.
		cb.operate(ok ? "0" : "1", ok ? new Object[]{recordPath} : null);
	}

	/** 取消录音，删除文件 */
	public void audio_cancel() {
		// With no recorder this does nothing, so the file of a finished recording is kept.
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				Log.i(TAG, "取消录音:" + e);
			}
			recorder.release();
			recorder = null;
			new File(recordPath).delete();
		}
	}

	/** 上传录音文件，回调下载地址 */
	public void audio_upload(final String path, final Callback cb) {
		worker.execute(() -> {
			try {
				byte[] data = HttpsHandler.readAll(new FileInputStream(path));
				// The file travels as Base64 text inside a form body, URL-encoded like the user
				// id.
				String body = "userid=" + enc(userid) + "&data=" + enc(Base64.encodeToString(data, Base64.NO_WRAP));
				JSONObject ret = new JSONObject(http(server + "/upload", body));
				reply(cb, ret, ret.optString("url"));
			} catch (Exception e) {
				Log.i(TAG, "上传失败:" + e);
				cb.operate("1", null);
			}
		});
	}

	/** 下载语音文件到 files/gme/download，回调本地路径 */
	public void audio_downlaod(final String url, final Callback cb) {
		worker.execute(() -> {
			try {
				// The reply is Base64 text. The file is named after the url's last path segment,
				// so .../v/a.amr becomes download/a.amr, and an existing file of that name is
				// overwritten.
				byte[] data = Base64.decode(http(url, null), Base64.DEFAULT);
				File file = new File(dir("download"), url.substring(url.lastIndexOf('/') + 1));
				OutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
				cb.operate("0", new Object[]{file.getPath()});
			} catch (Exception e) {
				Log.i(TAG, "下载失败:" + e);
				cb.operate("1", null);
			}
		});
	}

	/** 播放，播放结束或被停止时回调 */
	public void audio_play(String path, final Callback cb) {
		// Clearing playing before stopping the old player means the previous callback is dropped
		// without being called.
		playing = null;
		audio_stopPlay();
		player = new MediaPlayer();
		playing = cb;
		try {
			player.setDataSource(path);
			// Normal completion goes through audio_stopPlay, which releases the player and calls
			// cb with "0".
			player.setOnCompletionListener(mp -> audio_stopPlay());
			player.setOnErrorListener((mp, what, extra) -> {
				playFailed(cb);
				return true;
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.i(TAG, "播放失败:" + e);
			playFailed(cb);
		}
	}

	/** 播放失败：停止播放，回调 "1" 而不是播放结束 */
	private void playFailed(Callback cb) {
		// Clearing playing first stops audio_stopPlay from also reporting "0", so the callback
		// sees only "1".
		playing = null;
		audio_stopPlay();
		cb.operate("1", null);
	}

	public void audio_stopPlay() {
		if (player != null) {
			player.release();
			player = null;
		}
		// Reads and clears the callback before invoking it, so a second stop does not report it
		// again.
		Callback cb = playing;
		playing = null;
		if (cb != null) {
			cb.operate("0", null);
		}
	}

	/** 语音转文字 */
	public void audio_text(final String url, final Callback cb) {
		worker.execute(() -> {
			try {
				JSONObject ret = new JSONObject(http(server + "/text", "userid=" + enc(userid) + "&url=" + enc(url)));
				reply(cb, ret, ret.optString("text"));
			} catch (Exception e) {
				Log.i(TAG, "转文字失败:" + e);
				cb.operate("1", null);
			}
		});
	}

	/** 语音时长(毫秒) */
	public void audio_length(String path, Callback cb) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		String len = null;
		try {
			mmr.setDataSource(path);
			// The duration metadata is a millisecond string. A missing value makes parseInt throw,
			// which leaves len null and gives state "1".
			len = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) + "";
		} catch (Exception e) {
			Log.i(TAG, "获取时长失败:" + e);
		}
		try {
			mmr.release();
		} catch (Exception e) {
			Log.i(TAG, "release:" + e);
		}
		cb.operate(len != null ? "0" : "1", new Object[]{len});
	}

	/** 录音音量 0-100 */
	public int getSpeakLevel() {
		MediaRecorder r = recorder;
		// getMaxAmplitude returns the peak since its last call, from 0 to 32767, scaled here to
		// 0-100: 16384*100/32767 gives 50.
		return r == null ? 0 : r.getMaxAmplitude() * 100 / 32767;
	}

	/** 服务回复 {"code":0,...}：code 为回调的 state */
	static void reply(Callback cb, JSONObject ret, Object value) {
		// A reply without code gives -1. On code 0 the only arg is value; otherwise it is the
		// server's msg, so {"code":3,"msg":"x"} calls back "3" with {"x"}.
		int code = ret.optInt("code", -1);
		Log.i(TAG, "GME reply:" + ret);
		cb.operate(code + "", new Object[]{code == 0 ? value : ret.optString("msg")});
	}

	static String enc(String s) throws IOException {
		// null becomes the empty string, so a request made before init sends userid with an empty
		// value.
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	/** body 为 null 时 GET，否则以表单 POST */
	static String http(String url, String body) throws IOException {
		// A null reply from either helper becomes an IOException, which every caller turns into
		// state "1".
		String reply = body == null ? HttpsHandler.sendGet(url, "") : HttpsHandler.post(url, body, 20000);
		if (reply == null) {
			throw new IOException("no reply from " + url);
		}
		return reply;
	}
}
