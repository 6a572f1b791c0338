/*
 * Builds a UserInfo only when "state" is exactly 1, copying user id, unique id, access token,
 * sign, ts and, for bound users, the third-party accounts. In every case it first copies the
 * reply's code and the message CodeTransfer gives for it. The request is signed in
 * prepareRequestOther after ts is set, so the timestamp is covered by the ticket.
 */
package com.brarorio.ast.hwsdk.http.handler.login;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the same request fields as NewAccountHandler, but to another endpoint, with a stricter
 * success check; a parse error is logged as well.
 */
public class QuickRegHandler extends BaseHttpHandler {

    public QuickRegHandler(boolean isDebug, HttpCallBack httpCallBack) {
        super(isDebug, httpCallBack);
    }

    @Override
    public ResponseEntity parseDate(String content) {
        ResponseEntity responseEntity = new ResponseEntity();

        try {
            JSONObject jsonObject = new JSONObject(content);
            // Missing "state" or "code" keys read as 0 through optInt. The entity then has code 0
            // and no data.
            int state = jsonObject.optInt("state");
            int code = jsonObject.optInt("code");
            responseEntity.setCode(code);
            responseEntity.setMsg(CodeTransfer.getErrorMsg(code));
            // For example, state 1 yields a user, while state 0 or 2 returns only code and msg.
            // NewAccountHandler would accept state 2.
            if (state == 1) {
                JSONObject datas = jsonObject.optJSONObject("data");
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(datas.optString("userId"));
                userInfo.setUniqueId(datas.optString("uniqueId"));
                userInfo.setToken(datas.optString("accessToken"));
                userInfo.setSign(datas.optString("sign"));
                userInfo.setTs(datas.optLong("ts"));
                // Only 1 marks the account bound and reads "dsfInfos", storing each "dsfUid" as
                // dsfId. Any other value, including an absent key, sets binded to false and leaves
                // the list alone.
                Integer isbinded = datas.optInt("isBinded");
                if (isbinded == 1) {
                    userInfo.setBinded(true);
                    JSONArray jsonArray = datas.optJSONArray("dsfInfos");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object entry throws here. Control then reaches the catch block
                        // before setData, so no user is attached.
                        JSONObject dsfInfoJson = jsonArray.getJSONObject(i);
                        DsfInfo dsfInfo = new DsfInfo();
                        dsfInfo.setNickname(dsfInfoJson.optString("nickname"));
                        dsfInfo.setType(dsfInfoJson.optString("type"));
                        dsfInfo.setDsfId(dsfInfoJson.optString("dsfUid"));
                        userInfo.getDsfInfos().add(dsfInfo);
                    }
                } else {
                    userInfo.setBinded(false);
                }

                responseEntity.setData(userInfo);

            }
        } catch (JSONException e) {

            // Logs the exception before overwriting the server's code with DATA_PARSER_EXCEPTION,
            // keeping the cause visible even though the caller only sees the generic parser error.
            LogUtils.e(getTAG(), "parseDate", e);
            responseEntity.setCode(CodeTransfer.DATA_PARSER_EXCEPTION);
            responseEntity.setMsg(CodeTransfer.getErrorMsg(CodeTransfer.DATA_PARSER_EXCEPTION));
        }
        return responseEntity;
    }

    @Override
    public void prepareRequestOther() {
        // The timestamp is captured first but set as "ts" before signing, so it is inside the
        // signed parameter set.
        Long ts = System.currentTimeMillis();
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("device", SdkInfoConfig.deviceId);
        setParam("gaid", SdkInfoConfig.gaid);
        setParam("ts", ts);
        // Signs the parameters collected so far with the server key. ticket is added afterwards
        // and so is not part of its own input.
        String ticket = getSign(getRequestParam(), SdkInfoConfig.server_md5_key);
        setParam("ticket", ticket);

    }

    @Override
    public String getDebugUrl() {
        return "https://test.sdkhost.example/quickLogin.action";
    }

    @Override
    public String getReleaseUrl() {
        return "https://api.sdkhost.example/quickLogin.action";
    }

    @Override
    public String getTAG() {
        return QuickRegHandler.class.getSimpleName();
    }
}
