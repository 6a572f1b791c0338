/*
 * Thin wrappers over android.util.Log that print only while SdkInfoConfig.isShowLog is true. The
 * flag is read on every call, so a change takes effect at once.
 */
package com.brarorio.ast.hwsdk.util;

import android.util.Log;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;

public class LogUtils {
	
	public static void i(String TAG, String log) {
		if (SdkInfoConfig.isShowLog) {
			Log.i(TAG, log);
		}
	}

	public static void i(String TAG, String log, Throwable e) {
		if (SdkInfoConfig.isShowLog) {
			Log.i(TAG, log, e);
		}
	}
	
	public static void e(String TAG, String log) {
		if (SdkInfoConfig.isShowLog) {
			Log.e(TAG, log);
		}
	}
	
	public static void e(String TAG, String log, Throwable e) {
		if (SdkInfoConfig.isShowLog) {
			Log.e(TAG, log, e);
		}
	}
}
