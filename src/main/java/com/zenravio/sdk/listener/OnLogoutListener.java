package com.zenravio.sdk.listener;

public interface OnLogoutListener {
	void logoutSuccess(int code, String message, String data);

	void logoutError(int code, String message, String data);
}
