/*
 * Sends analytics and error events to the server as '#'-separated records built from SdkInfoConfig
 * and Environment values. Both methods post through a handler, and the callbacks only log whether
 * the upload worked.
 */
package com.brarorio.ast.hwsdk.util;

import android.os.Build;
import android.util.Log;

import com.brarorio.ast.hwsdk.config.Environment;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.log.ErrorLogHandler;
import com.brarorio.ast.hwsdk.http.handler.log.LogHandler;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 事件上报工具
 */
public class EventUtil {

	private static String TAG = EventUtil.class.getSimpleName();

	/**
	 * 打点
	 * 
	 * @param flag
	 * @param args
	 */
	public static void log(String flag, Object... args) {
		
		String log = SdkInfoConfig.gameId + "#" + "android" + "#" + flag + "#"
				+ Environment.version + "#" + SdkInfoConfig.deviceId;

		StringBuilder stringBuilder = new StringBuilder(log);

		// Example: log("login", 5, "x") yields gameId#android#login#version#deviceId#5#x, and a
		// null argument appears as "null".
		for (Object o : args) {
			stringBuilder.append("#");
			stringBuilder.append(o);
		}

		LogHandler logHandler = new LogHandler(stringBuilder.toString(), SdkInfoConfig.isDebugMode, new HttpCallBack() {

			@Override
			public void onSuccess(int code, String msg, Object data) {
				
				Log.i(TAG, "上报成功");
			}

			@Override
			public void onFailure(int code, String msg, Object data) {
				
				Log.i(TAG, "上报失败");
			}
		});

		logHandler.post();
	}

	/**
	 * 上报错误日志
	 * 
	 * @param logInfo
	 * @param t
	 */
	public static void errorLog(String logInfo, Throwable t) {
		
		// The flag is fixed to "error", and the device model, OS release and logInfo are added.
		// The stack trace travels as a separate field.
		String log = SdkInfoConfig.gameId + "#" + "android" + "#" + "error" + "#"
				+ Environment.version + "#" + SdkInfoConfig.deviceId
				+ "#" + Build.MODEL + "#" + Build.VERSION.RELEASE + "#"
				+ logInfo;

		StringWriter sw = new StringWriter();
		// t must not be null. The full stack trace, causes included, is written into the
		// StringWriter.
		t.printStackTrace(new PrintWriter(sw, true));

		ErrorLogHandler logHandler = new ErrorLogHandler(log, sw.getBuffer().toString(),
				SdkInfoConfig.isDebugMode, new HttpCallBack() {

					@Override
					public void onSuccess(int code, String msg, Object data) {
						
						Log.i(TAG, "上报成功");
					}

					@Override
					public void onFailure(int code, String msg, Object data) {
						
						Log.i(TAG, "上报失败");
					}
				});

		logHandler.post();
	}
}
