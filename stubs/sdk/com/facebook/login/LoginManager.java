// Stand-in for the Facebook SDK's LoginManager (facebook-login). The login screen is the host's: login asks for it
// (action ACTION_LOGIN, for result) and the host answers with the user as extras "id" and "name"; an answer
// without an id is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	public static final int REQUEST_CODE = 0xFB01;
	private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;
	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultCallback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				String id = data == null ? null : data.getStringExtra("id");
				if (resultCode != Activity.RESULT_OK || id == null) {
					callback.onCancel();
					return;
				}
				AccessToken token = new AccessToken(id, data.getStringExtra("name"), System.currentTimeMillis() + TOKEN_LIFETIME);
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
			}
		});
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN);
		if (permissions != null) {
			intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
