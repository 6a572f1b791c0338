package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ login SDK's result listener (com.tencent.tauth.IUiListener),
 * which is not served as a usable jar. See {@link Tencent}.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
