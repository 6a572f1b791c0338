package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ login SDK (com.tencent.tauth.Tencent), which is not served as a
 * usable jar. A sign-in stand-in: login starts an Intent ({@link #ACTION_LOGIN}) for result with
 * request code {@link #REQUEST_LOGIN}; the host's part of a run answers it with RESULT_OK and the
 * account as extras "openid" and "access_token". onActivityResultData then hands the listener
 * {"ret":0,"openid":..,"access_token":..}; with no account it reports cancel.
 */
public class Tencent {
	public static final String ACTION_LOGIN = "com.tencent.tauth.LOGIN";
	public static final int REQUEST_LOGIN = 11101;

	private String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putExtra("appid", appId);
		intent.putExtra("scope", scope);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
	}

	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("openid") == null) {
			listener.onCancel();
			return;
		}
		try {
			JSONObject response = new JSONObject();
			response.put("ret", 0);
			response.put("openid", data.getStringExtra("openid"));
			response.put("access_token", data.getStringExtra("access_token"));
			listener.onComplete(response);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage()));
		}
	}
}
