/*
 * Turns the active network from ConnectivityManager and a root check from a device-info helper
 * into small integer codes.
 */
package panda0.natalia.crasher.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenravio.sdk.utils.DeviceInfo;

/**
 * 手机状态：网络类型与是否 root
 */
public class HardwareState {

	/** 0 无网络，1 wifi，2 其他网络（移动网络等） */
	public static int getNetwrokState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Both "no active network" and "active but not yet connected" count as 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** 1 已 root，0 未 root */
	public static int getRootState(Context context) {
		return DeviceInfo.isRoot() ? 1 : 0;
	}
}
