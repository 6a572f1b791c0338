package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ login SDK's error (com.tencent.tauth.UiError). See {@link Tencent}.
 */
public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
