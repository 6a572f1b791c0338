package com.zenravio.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import java.io.File;

/**
 * 设备信息，供数据上报和 socket 激活使用
 */
public class DeviceInfo {
	private static final String TAG = "SdkInvoker";

	/**
	 * Google 广告 id，由 AgentUtil 获取成功后写入
	 */
	public static String gpid = null;

	private static String userAgent = null;

	/**
	 * 广告 id，未获取到时为空串
	 */
	public static String getGpId() {
		return gpid == null ? "" : gpid;
	}

	public static String getMac(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			LogUtil.info(TAG, "getMac:" + e);
			return "";
		}
	}

	/**
	 * imei 不再获取，固定返回空串（同 DeviceState）
	 */
	public static String getImei(Context context) {
		return "";
	}

	public static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId == null ? "" : androidId;
	}

	public static String getPackageVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (Exception e) {
			LogUtil.info(TAG, "getPackageVersionName:" + e);
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 手机型号
	 */
	public static String getPhoneType(Context context) {
		return Build.MODEL;
	}

	/**
	 * 分辨率，如 800*480
	 */
	public static String getPhoneResolution(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels + "*" + metric.heightPixels;
	}

	/**
	 * 浏览器 UA。只在主线程读取 WebView 的 UA 并缓存（NPCSdkManager.onCreate 先在主线程调用）；
	 * 其他线程在缓存之前得到系统的 http.agent。
	 */
	public static String getBrowserUserAgent(Context context) {
		if (userAgent == null && Looper.myLooper() == Looper.getMainLooper()) {
			try {
				userAgent = WebSettings.getDefaultUserAgent(context);
			} catch (Exception e) {
				LogUtil.info(TAG, "getBrowserUserAgent:" + e);
			}
		}
		return userAgent != null ? userAgent : System.getProperty("http.agent") + "";
	}

	public static String getDecieName() {
		return Build.BRAND + " " + Build.MODEL;
	}

	/**
	 * 是否存在 su 文件
	 */
	public static boolean isRoot() {
		String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
