// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier). Play services keep one
// advertising id per device; here it is a random id made on first use and kept in the device's storage.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("gms_ads_identifier", Context.MODE_PRIVATE);
		synchronized (AdvertisingIdClient.class) {
			String id = sp.getString("id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				sp.edit().putString("id", id).commit();
			}
			return new Info(id);
		}
	}

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
