/*
 * Logs a player in through a third-party account and parses the reply into a UserInfo.
 * prepareRequestOther sends the account fields, the device values from SdkInfoConfig, a timestamp
 * and a signed ticket. parseDate always copies the reply's code and matching message. It attaches
 * user data only when "state" is exactly 1, and it reports parse failures as DATA_PARSER_EXCEPTION
 * instead of throwing.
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

public class DsfLoginHandler extends BaseHttpHandler {
    /**
     * Third-party account id, sent as "dsfUid". nickname and type are sent under their own names.
     */
    private String dsfId;
    private String nickname;
    private String type;

    public DsfLoginHandler(String dsfId, String nickname, String type, Boolean isDebug, HttpCallBack httpCallBack) {
        super(isDebug, httpCallBack);
        this.dsfId = dsfId;
        this.nickname = nickname;
        this.type = type;
    }


    @Override
    public ResponseEntity parseDate(String content) {
        ResponseEntity entity = new ResponseEntity();
        try {
            JSONObject jsonObject = new JSONObject(content);

            // optInt returns 0 for a missing key. So a reply without "state" carries no user data,
            // and a missing "code" becomes 0.
            int state = jsonObject.optInt("state");
            int code = jsonObject.optInt("code");
            entity.setCode(code);
            entity.setMsg(CodeTransfer.getErrorMsg(code));
            // Only state 1 counts as success here. For example, state 2 still sets code and msg
            // but no data, whereas the token and new-account handlers accept any non-zero state.
            if (state == 1) {
                JSONObject datas = jsonObject.optJSONObject("data");
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(datas.optString("userId"));
                userInfo.setUniqueId(datas.optString("uniqueId"));
                userInfo.setToken(datas.optString("accessToken"));
                userInfo.setSign(datas.optString("sign"));
                userInfo.setTs(datas.optLong("ts"));
                // An "isBinded" value of 1 marks the user as bound and copies every "dsfInfos"
                // entry into the user's list, mapping "dsfUid" to dsfId. Any other value,
                // including a missing one read as 0, marks the user unbound and skips the list.
                Integer isbinded = datas.optInt("isBinded");
                if (isbinded == 1) {
                    userInfo.setBinded(true);
                    JSONArray jsonArray = datas.optJSONArray("dsfInfos");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws if an entry is not an object. That jumps to the
                        // catch block before setData, so no partial user is returned.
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
            // Overwrites the code already copied from the reply, so the caller sees the parser
            // error instead of the server's code.
            entity.setCode(CodeTransfer.DATA_PARSER_EXCEPTION);
            entity.setMsg(CodeTransfer.getErrorMsg(CodeTransfer.DATA_PARSER_EXCEPTION));
        }

        return entity;
    }

    @Override
    public void prepareRequestOther() {
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("type", type);
        setParam("dsfUid", dsfId);
        setParam("nickname", nickname);
        setParam("device", SdkInfoConfig.deviceId);
        setParam("gaid", SdkInfoConfig.gaid);
        // The millisecond timestamp is set before signing, so it is among the parameters handed to
        // getSign. ticket is added afterwards and is therefore not part of what it signs.
        Long ts = System.currentTimeMillis();
        setParam("ts", ts);
        String sign = getSign(getRequestParam(), SdkInfoConfig.server_md5_key);
        setParam("ticket", sign);
    }

    @Override
    public String getDebugUrl() {
        return "https://test.sdkhost.example/dsfLogin.action";
    }

    @Override
    public String getReleaseUrl() {
        return "https://api.sdkhost.example/dsfLogin.action";
    }

    @Override
    public String getTAG() {
        return DsfLoginHandler.class.getSimpleName();
    }
}
