// Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth): what the sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

	final boolean email;

	GoogleSignInOptions(boolean email) {
		this.email = email;
	}

	public static class Builder {
		private boolean email;

		/**
		 * Copies only the email flag; the library's builder copies every option.
		 */
		public Builder(GoogleSignInOptions options) {
			email = options.email;
		}

		public Builder requestEmail() {
			email = true;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(email);
		}
	}
}
