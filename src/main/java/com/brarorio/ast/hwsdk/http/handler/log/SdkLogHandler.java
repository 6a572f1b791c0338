/*
 * Sends a log line to the SDK's log endpoint and reads back the numeric "code" and its message. No
 * game id is attached here, and, unlike the other log handlers, its debug and release addresses
 * differ.
 */
package com.brarorio.ast.hwsdk.http.handler.log;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkLogHandler extends BaseHttpHandler{
	
	/**
	 * The only request parameter, sent as "log".
	 */
	private String log;
	

	public SdkLogHandler(String log, boolean isDebug, HttpCallBack httpCallBack) {
		super(isDebug, httpCallBack);
		this.log = log;
	}

	/**
	 * An absent "code" yields 0. A JSONException is only logged, so code and msg keep a new
	 * ResponseEntity's values.
	 */
	@Override
	public ResponseEntity parseDate(String content) {
		LogUtils.i(getTAG(), content);
		ResponseEntity entity = new ResponseEntity();
		try {
			JSONObject json = new JSONObject(content);
			int code = json.optInt("code");
			entity.setCode(code);
			entity.setMsg(CodeTransfer.getErrorMsg(code));
		} catch (JSONException e) {
			LogUtils.e(getTAG(), "parseDate error", e);
		}
		return entity;
	}

	@Override
	public void prepareRequestOther() {
		setParam("log", log);
	}

	@Override
	public String getDebugUrl() {
		return "https://test.sdkhost.example/log.action";
	}

	@Override
	public String getReleaseUrl() {
		return "https://api.sdkhost.example/log.action";
	}

	@Override
	public String getTAG() {
		return SdkLogHandler.class.getSimpleName();
	}
	
	

}
