/*
 * Asks the server whether a username is taken, sending the name with a signed timestamp and
 * returning only the reply's code.
 */
package com.brarorio.ast.hwsdk.http.handler.regist;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UsernameExistHandler extends BaseHttpHandler {
    private String username;

    public UsernameExistHandler(String username, boolean isDebug, HttpCallBack httpCallBack) {
        super(isDebug, httpCallBack);
        this.username = username;
    }

    @Override
    public ResponseEntity parseDate(String content) {
        ResponseEntity entity = new ResponseEntity();
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // The code is the whole answer; no message is set on success, and a missing code reads
            // as 0.
            code = jsonObject.optInt("code");
            entity.setCode(code);
        } catch (JSONException e) {
            // Only a parse failure gets a message, that of DATA_PARSER_EXCEPTION, and it sets no
            // code from the reply.
            entity.setCode(CodeTransfer.DATA_PARSER_EXCEPTION);
            entity.setMsg(CodeTransfer.getErrorMsg(CodeTransfer.DATA_PARSER_EXCEPTION));
        }
        return entity;
    }

    @Override
    public void prepareRequestOther() {
        long ts = System.currentTimeMillis();
        setParam("username", username);
        setParam("ts", ts);
        // The ticket signs username and ts, so it must be computed after both are set and is added
        // last.
        String ticket = getSign(getRequestParam(), SdkInfoConfig.server_md5_key);
        setParam("ticket", ticket);
    }

    @Override
    public String getDebugUrl() {
        return "https://test.sdk-host.example/v2/userNameExist.action";
    }

    @Override
    public String getReleaseUrl() {
        return "https://api.sdk-host.example/v2/userNameExist.action";
    }

    @Override
    public String getTAG() {
        return UsernameExistHandler.class.getSimpleName();
    }
}
