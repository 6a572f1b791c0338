// Stand-in for the Facebook SDK's CallbackManager (facebook-core): hands an activity result to the login or share
// callback registered for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new Impl();
		}
	}

	/** What LoginManager and ShareDialog register with. */
	interface ResultCallback {
		void onActivityResult(int resultCode, Intent data);
	}

	class Impl implements CallbackManager {
		private final Map<Integer, ResultCallback> callbacks = new HashMap<Integer, ResultCallback>();

		public void register(int requestCode, ResultCallback callback) {
			callbacks.put(requestCode, callback);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			ResultCallback callback = callbacks.get(requestCode);
			if (callback == null) {
				return false;
			}
			callback.onActivityResult(resultCode, data);
			return true;
		}
	}
}
