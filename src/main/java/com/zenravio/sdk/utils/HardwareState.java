package com.zenravio.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HardwareState {
	/**
	 * 当前网络类型："wifi"、"mobile" 等，无网络时为 "none"
	 */
	public static String getNetwrokState(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				String type = info.getTypeName();
				return type == null ? "unknown" : type.toLowerCase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "none";
	}
}
