// Stand-in for Google Play services' ConnectionResult (play-services-basement): only the status the SDK compares.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
