// Stand-in for Google Play services' Task (play-services-tasks): an already finished call, its result or failure.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
	private final T result;
	private final Exception exception;

	public Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	/** The task is already complete, so the listener runs at once, on the caller's (main) thread. */
	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}

	public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
		if (exception != null) {
			if (exceptionType.isInstance(exception)) {
				throw exceptionType.cast(exception);
			}
			throw new IllegalStateException(exception);
		}
		return result;
	}
}
