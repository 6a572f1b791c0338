package com.brarorio.ast.hwsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtil {

	private static final String TAG = DeviceUtil.class.getSimpleName();

	/**
	 * 设备唯一标识：ANDROID_ID，取不到时用首次生成并保存的 UUID
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtil.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences("sdk_device", Activity.MODE_PRIVATE);
			id = sp.getString("sdk_device_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				sp.edit().putString("sdk_device_id", id).apply();
			}
		}
		return id;
	}

	/**
	 * Google 广告 ID；阻塞调用，不可在主线程执行。取不到时为 null
	 */
	public static String getGaid(Context context) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			LogUtils.e(TAG, "getGaid error", e);
			return null;
		}
	}

	/**
	 * IMEI；无权限时为空串
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			LogUtils.e(TAG, "getIMEI error", e);
			return "";
		}
	}
}
