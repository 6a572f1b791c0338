// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth). The sign-in screen is the host's:
// getSignInIntent asks for it (action GoogleSignIn.ACTION_SIGN_IN) and the host answers that request.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) {
		this.options = options;
	}

	/** Nothing is kept signed in between calls here, so signing out has nothing to undo. */
	public Task<Void> signOut() {
		return new Task<Void>(null, null);
	}

	public Intent getSignInIntent() {
		return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra("requestEmail", options.email);
	}
}
