/*
 * Requests a fresh account for this device and parses the reply into a UserInfo. It takes no
 * account input of its own. The request carries only the game id, device id and gaid from
 * SdkInfoConfig, plus a timestamp and a ticket signed over them. parseDate always sets the reply's
 * code and message. It attaches a user for any non-zero "state", and it maps malformed JSON to
 * DATA_PARSER_EXCEPTION.
 */
package com.brarorio.ast.hwsdk.http.handler.login;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAccountHandler extends BaseHttpHandler {

    public NewAccountHandler(Boolean isDebug, HttpCallBack httpCallBack) {
        super(isDebug, httpCallBack);
    }

    @Override
    public ResponseEntity parseDate(String content) {
        ResponseEntity entity = new ResponseEntity();
        try {
            JSONObject jsonObject = new JSONObject(content);
            // optInt gives 0 when "state" is absent, which is treated as failure below.
            int state = jsonObject.optInt("state");

            int code = jsonObject.optInt("code");
            entity.setCode(code);
            entity.setMsg(CodeTransfer.getErrorMsg(code));
            // Every state except 0 builds a user, for example 1 or -1. This is looser than
            // QuickRegHandler, which sends the same fields but needs state exactly 1.
            if (state != 0) {
                JSONObject datas = jsonObject.optJSONObject("data");
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(datas.optString("userId"));
                userInfo.setUniqueId(datas.optString("uniqueId"));
                userInfo.setToken(datas.optString("accessToken"));
                userInfo.setSign(datas.optString("sign"));
                userInfo.setTs(datas.optLong("ts"));
                // With "isBinded" equal to 1, each "dsfInfos" entry becomes a DsfInfo, with
                // "dsfUid" mapped to dsfId. Any other value marks the user unbound.
                Integer isbinded = datas.optInt("isBinded");
                if (isbinded == 1) {
                    userInfo.setBinded(true);
                    JSONArray jsonArray = datas.optJSONArray("dsfInfos");
                    for (int i = 0; i < jsonArray.length(); i++) {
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
                entity.setData(userInfo);
            }
        } catch (JSONException e) {
            // Replaces the code read from the reply. The entity then holds no data, because
            // setData comes after every statement that can throw.
            entity.setCode(CodeTransfer.DATA_PARSER_EXCEPTION);
            entity.setMsg(CodeTransfer.getErrorMsg(CodeTransfer.DATA_PARSER_EXCEPTION));
        }


        return entity;
    }

    @Override
    public void prepareRequestOther() {
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("device", SdkInfoConfig.deviceId);
        setParam("gaid", SdkInfoConfig.gaid);

        // The timestamp is set before getSign runs, so it falls inside the signed parameters.
        // ticket is set afterwards and is not among them.
        Long ts = System.currentTimeMillis();
        setParam("ts", ts);
        String ticket = getSign(getRequestParam(), SdkInfoConfig.server_md5_key);
        setParam("ticket", ticket);
    }

    @Override
    public String getDebugUrl() {
        return "https://test.sdkhost.example/newPlayerLogin.action";
    }

    @Override
    public String getReleaseUrl() {
        return "https://api.sdkhost.example/newPlayerLogin.action";
    }

    @Override
    public String getTAG() {
        return NewAccountHandler.class.getSimpleName();
    }

}
