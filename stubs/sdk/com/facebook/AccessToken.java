// Stand-in for the Facebook SDK's AccessToken (facebook-core): the signed-in user (id, name), current until logout.
package com.facebook;

public class AccessToken {
	private static AccessToken current;

	final String userId;
	final String name;
	private final long expires;

	public AccessToken(String userId, String name, long expires) {
		this.userId = userId;
		this.name = name;
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expires;
	}
}
