// Stand-in for the Facebook SDK's GraphRequest (facebook-core). The "me" request answers with the id and name of
// the user the access token was issued to (as the sign-in screen handed them), on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	private final AccessToken token;
	private final GraphJSONObjectCallback callback;

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		this.token = token;
		this.callback = callback;
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject me = null;
				if (token != null && !token.isExpired()) {
					try {
						me = new JSONObject().put("id", token.userId).put("name", token.name);
					} catch (JSONException e) {
						me = null;
					}
				}
				callback.onCompleted(me, new GraphResponse());
			}
		});
	}
}
