package npc.sdk.crasher;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import npc.sdk.crasher.util.CommitUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备和应用状态采集. Sizes are byte counts as text; a value that cannot be read is "0" or "".
 */
@SuppressWarnings("deprecation")
public class CrashUtil {
	private static final String TAG = "CrashUtil";

	/**
	 * Adds the thread (the current one when null) to GlobalValue.threads.
	 */
	public static void addThreadMonitor(Thread thread) {
		GlobalValue.getInstance().threads.add((thread == null ? Thread.currentThread() : thread).getId());
	}

	/**
	 * True when the package holds the permission.
	 */
	public static boolean permission(Context cnt, String permission) {
		return cnt.getPackageManager().checkPermission(permission, cnt.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	private static PackageInfo packageInfo(Context cnt) throws PackageManager.NameNotFoundException {
		return cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0);
	}

	public static String versionName(Context cnt) {
		try {
			return packageInfo(cnt).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String versionCode(Context cnt) {
		try {
			return String.valueOf(packageInfo(cnt).versionCode);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 注册数据: the app info under the message header.
	 */
	public static String metaData(Context cnt) {
		ReporterHandler.initData(cnt);
		return CommitUtil.messageHeader(GlobalValue.getInstance().getAppInfo().toJson().toString());
	}

	/**
	 * tsd/asd: total/available external storage, tssd/assd: total/available data partition,
	 * mem: memory in use.
	 */
	public static JSONObject deviceStatu(Context cnt) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("tsd", ttlstorage());
			jobj.put("asd", avlstorage());
			jobj.put("tssd", ttldatasize());
			jobj.put("assd", avldatasize());
			jobj.put("mem", menStatu());
		} catch (JSONException e) {
			CrashExceptionHandler.reportException(e);
		}
		return jobj;
	}

	/**
	 * One entry per live thread: its name, then its frames.
	 */
	public static JSONArray threadStatckTraces() {
		JSONArray array = new JSONArray();
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			StringBuilder trace = new StringBuilder(entry.getKey().getName());
			for (StackTraceElement element : entry.getValue()) {
				trace.append("\n\tat ").append(element);
			}
			array.put(trace.toString());
		}
		return array;
	}

	/**
	 * The last lines of logcat, or "" when it cannot be run.
	 */
	public static String fecthLog(Context cnt) {
		StringBuilder log = new StringBuilder();
		try {
			Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "300"});
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				log.append(line).append('\n');
			}
			reader.close();
		} catch (Exception e) {
			LogUtil.Err(TAG, "logcat: " + e);
		}
		return log.toString();
	}

	/**
	 * The top activity of the current task (needs GET_TASKS), or "".
	 */
	public static String activityName(Context cnt) {
		try {
			ActivityManager am = (ActivityManager) cnt.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
				return tasks.get(0).topActivity.getClassName();
			}
		} catch (Exception e) {
			LogUtil.Err(TAG, "activityName: " + e);
		}
		return "";
	}

	private static String size(File dir, boolean total) {
		try {
			StatFs stat = new StatFs(dir.getPath());
			return String.valueOf(total ? stat.getTotalBytes() : stat.getAvailableBytes());
		} catch (Exception e) {
			return "0";
		}
	}

	public static String ttldatasize() {
		return size(Environment.getDataDirectory(), true);
	}

	public static String avldatasize() {
		return size(Environment.getDataDirectory(), false);
	}

	public static String ttlstorage() {
		return size(Environment.getExternalStorageDirectory(), true);
	}

	public static String avlstorage() {
		return size(Environment.getExternalStorageDirectory(), false);
	}

	/**
	 * Heap in use by this process.
	 */
	public static String menStatu() {
		Runtime rt = Runtime.getRuntime();
		return String.valueOf(rt.totalMemory() - rt.freeMemory());
	}

	/**
	 * This process's share of the cpu time in the last GlobalValue.monitCpu sample, "0" before one.
	 */
	public static String cpuStatu() {
		GlobalValue value = GlobalValue.getInstance();
		if (value.total_cpu == null || value.self_cpu == null || value.total_cpu == 0) {
			return "0";
		}
		return String.valueOf((float) value.self_cpu / value.total_cpu);
	}
}
