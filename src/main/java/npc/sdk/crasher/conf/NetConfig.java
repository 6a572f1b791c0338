/*
 * Holds the single report URL in a public static field and answers network questions through
 * Android system services. setUrl replaces the URL for the whole process, while netConnected and
 * getNetworkOperator report connectivity and carrier text.
 */
package npc.sdk.crasher.conf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetConfig {
	public static String url_ = "http://127.0.0.1:8000/gameLog/api/crash/android/submore/message";

	public static boolean netConnected(Context cnt) {
		boolean result = false;
		ConnectivityManager conMan = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) {
			NetworkInfo[] networkinfos = conMan.getAllNetworkInfo();
			if (networkinfos != null) {
				// Returns true as soon as any listed network is CONNECTED; a missing manager or
				// list gives false.
				for (NetworkInfo info : networkinfos) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	public static String getNetworkOperator(Context cnt) {
		TelephonyManager man = (TelephonyManager)cnt.getSystemService(Context.TELEPHONY_SERVICE);
        String strNetworkOperator = man.getNetworkOperator();
        // Null or empty operator text becomes "0", so callers always get a non-empty string.
        if (null == strNetworkOperator || strNetworkOperator.equals("")) {
          strNetworkOperator = "0";
        }
		return strNetworkOperator;
	}

	public static void setUrl(String url) {
		url_ = url;
	}

	/**
	 * The result depends only on url_. A call to setUrl changes it for every later report.
	 */
	public static String hostProtocol(String subaction) {
		return url_;
	}
}
