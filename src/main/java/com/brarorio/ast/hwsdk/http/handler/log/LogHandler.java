/*
 * Sends a plain log line to the log endpoint, together with the configured game id. From the reply
 * it reads only the numeric "code" and that code's message.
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

public class LogHandler extends BaseHttpHandler{
	
	/**
	 * Sent unchanged as the "log" parameter.
	 */
	private String log;
	

	public LogHandler(String log, boolean isDebug,  HttpCallBack httpCallBack) {
		super(isDebug, httpCallBack);
		this.log = log;
	}

	/**
	 * Logs the raw reply. An absent "code" becomes 0. On malformed JSON the error is only logged,
	 * and code and msg are left as a new ResponseEntity has them.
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
		setParam("gameId", SdkInfoConfig.gameId);
	}

	/**
	 * The debug and release addresses match, so the debug flag does not change the endpoint for
	 * this handler.
	 */
	@Override
	public String getDebugUrl() {
		return "https://log.sdkhost.example/log.action";
	}

	@Override
	public String getReleaseUrl() {
		return "https://log.sdkhost.example/log.action";
	}

	@Override
	public String getTAG() {
		return LogHandler.class.getSimpleName();
	}
	
	

}
