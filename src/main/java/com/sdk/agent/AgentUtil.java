/*
 * Fetches the Google Play advertising ID once, caches it in a static field, and copies it into
 * DeviceState and DeviceInfo for other code to read.
 */
package com.sdk.agent;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zenravio.sdk.utils.DeviceInfo;

import java.io.IOException;

import platform.common.DeviceState;

public class AgentUtil {
	private static String gpid = null;
	private static final String TAG = "SdkInvoker";

	/** 取得Google Play广告ID，失败时为空串 */
	public static synchronized String getGPId(Activity activity) {
		// Any non-null cached value is returned without asking Play services again, including the
		// empty string left by a failed lookup.
		if (gpid != null) {
			return gpid;
		}
		try {
			// This Play services call blocks, so the method belongs off the main thread;
			// synchronization keeps concurrent callers from fetching twice.
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
			gpid = adInfo.getId();
			DeviceState.gpid = gpid;
			DeviceInfo.gpid = gpid;
			Log.d(TAG, "AdvertisingIdClient: " + gpid);
			return gpid;
		} catch (IOException e) {
			Log.d(TAG, "AdvertisingIdClient: IOException");
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.d(TAG, "AdvertisingIdClient: GooglePlayServicesNotAvailableException");
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			Log.d(TAG, "AdvertisingIdClient: GooglePlayServicesRepairableException");
			e.printStackTrace();
		}
		// Reached only after one of the three caught exceptions. The empty string is cached so
		// later calls do not retry, and the shared copies are left untouched.
		gpid = "";
		return gpid;
	}

}
