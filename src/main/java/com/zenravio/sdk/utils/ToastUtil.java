package com.zenravio.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: calls from socket and worker threads are posted to the main looper.
 */
public class ToastUtil {
	public static void s(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void show(final Context context, final String msg, final int duration) {
		Runnable toast = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.run();
		} else {
			new Handler(Looper.getMainLooper()).post(toast);
		}
	}
}
