package npc.sdk.crasher.conf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 上报配置, kept in the SharedPreferences file "CrashReporterConf". The register reply sets them:
 * to = timeout, po = upload type, rc = stored crash cap, mc = upload cap, ep = exception cap.
 */
public class ParamPref {
	private static final String NAME = "CrashReporterConf";

	private static SharedPreferences pref(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, int value) {
		pref(context).edit().putInt(key, value).commit();
	}

	/**
	 * 0 posts a crash at once and stores it if that fails; 1 only stores it.
	 */
	public static int getUploadType(Context context) {
		return pref(context).getInt("po", 0);
	}

	public static void setPo(Context context, int po) {
		put(context, "po", po);
	}

	/**
	 * In milliseconds.
	 */
	public static int getTimeout(Context context) {
		return pref(context).getInt("to", 30000);
	}

	public static void setTimeout(Context context, int timeout) {
		put(context, "to", timeout);
	}

	public static int maxCrashAnnalNum(Context context) {
		return pref(context).getInt("rc", 10);
	}

	public static void setRc(Context context, int rc) {
		put(context, "rc", rc);
	}

	public static int maxUploadNum(Context context) {
		return pref(context).getInt("mc", 3);
	}

	public static int getMaxUploadNum(Context context) {
		return maxUploadNum(context);
	}

	public static void setMc(Context context, int mc) {
		put(context, "mc", mc);
	}

	public static int maxExceptionNum(Context context) {
		return pref(context).getInt("ep", 50);
	}

	public static void setEp(Context context, int ep) {
		put(context, "ep", ep);
	}

	public static void setLevelAndTag(Context context, String lv, String tag) {
		pref(context).edit().putString("lv", lv).putString("tag", tag).commit();
	}
}
