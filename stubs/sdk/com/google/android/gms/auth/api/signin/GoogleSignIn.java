// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth). The account is the one the host's part of the
// run hands back as the sign-in screen's result: extras "id" and "name". No result or no id means the user
// cancelled (status 12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String id = data == null ? null : data.getStringExtra("id");
		if (id == null) {
			return new Task<GoogleSignInAccount>(null, new ApiException(12501));
		}
		return new Task<GoogleSignInAccount>(new GoogleSignInAccount(id, data.getStringExtra("name")), null);
	}
}
