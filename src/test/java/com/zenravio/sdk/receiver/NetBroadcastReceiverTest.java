/*
 * Sends NetBroadcastReceiver a connectivity-change broadcast twice and checks that its static
 * netEnable flag follows the active network: false with none, and true with a connected Wi-Fi
 * network.
 */
package com.zenravio.sdk.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetBroadcastReceiverTest {

	@Test
	public void netEnableFollowsConnectivity() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetBroadcastReceiver receiver = new NetBroadcastReceiver();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

		// Both calls reuse one receiver and one intent, and only the active network changes
		// between them, so any change in the flag comes from that network.
		shadowOf(cm).setActiveNetworkInfo(null);
		receiver.onReceive(context, change);
		assertFalse(NetBroadcastReceiver.netEnable);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		receiver.onReceive(context, change);
		assertTrue(NetBroadcastReceiver.netEnable);
	}
}
