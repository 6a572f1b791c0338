/*
 * Reports an error to the error-log endpoint as three request parameters: the message, its stack
 * trace and the configured game id. From the reply it reads only the numeric "code" and that
 * code's message.
 */
package com.brarorio.ast.hwsdk.http.handler.log;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogHandler extends BaseHttpHandler{
	
	/**
	 * Sent unchanged as the "log" parameter.
	 */
	private String log;
	
	/**
	 * Sent unchanged as the "errorStack" parameter.
	 */
	private String errorStack;
	
	public ErrorLogHandler(String log, String errorStack, boolean isDebug,  HttpCallBack httpCallBack) {
		super(isDebug, httpCallBack);
		this.log = log;
		this.errorStack = errorStack;
	}

	/**
	 * Logs the raw reply first. A missing "code" reads as 0 through optInt. Malformed JSON is only
	 * logged, so code and msg keep whatever values a new ResponseEntity starts with.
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
		setParam("errorStack", errorStack);
		setParam("gameId", SdkInfoConfig.gameId);
	}

	/**
	 * The debug and release addresses are the same, so the debug flag does not change where this
	 * request goes.
	 */
	@Override
	public String getDebugUrl() {
		return "https://log.sdkhost.example/error.action";
		
	}

	@Override
	public String getReleaseUrl() {
		return "https://log.sdkhost.example/error.action";
	}

	@Override
	public String getTAG() {
		return ErrorLogHandler.class.getSimpleName();
	}
	
	

}
