package com.zenravio.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态监听：每次收到网络变化广播时按当前连接更新 netEnable。在第一次广播之前视为有网络。
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
	public static boolean netEnable = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		netEnable = info != null && info.isConnected();
	}
}
