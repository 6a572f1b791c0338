/*
 * Logs a player back in with a stored user id and access token, and parses the reply into a
 * UserInfo. prepareRequestOther sends both values along with the game and device ids from
 * SdkInfoConfig, a timestamp and a ticket signed over those parameters. parseDate copies the
 * reply's code and message every time. It builds the user for any non-zero "state", and it turns
 * malformed JSON into DATA_PARSER_EXCEPTION.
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

public class LoginWithTokenHandler extends BaseHttpHandler {
    /**
     * Sent as "userId".
     */
    private String userId;
    /**
     * Sent as "accessToken".
     */
    private String token;


    public LoginWithTokenHandler(String userId, String token, boolean isDebug, HttpCallBack httpCallBack) {
        super(isDebug, httpCallBack);
        this.userId = userId;
        this.token = token;
    }


    @Override
    public ResponseEntity parseDate(String content) {
        ResponseEntity entity = new ResponseEntity();
        try {
            JSONObject jsonObject = new JSONObject(content);
            // A missing "state" or "code" reads as 0, so a reply lacking "state" produces no data.
            int state = jsonObject.optInt("state");
            int code = jsonObject.optInt("code");
            entity.setCode(code);
            entity.setMsg(CodeTransfer.getErrorMsg(code));
            // Any non-zero state counts as success. For example, state 1 or 2 both build a
            // UserInfo, and only 0 skips it. DsfLoginHandler and QuickRegHandler require exactly
            // 1.
            if (state != 0) {
                JSONObject datas = jsonObject.optJSONObject("data");
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(datas.optString("userId"));
                userInfo.setUniqueId(datas.optString("uniqueId"));
                userInfo.setToken(datas.optString("accessToken"));
                userInfo.setSign(datas.optString("sign"));
                userInfo.setTs(datas.optLong("ts"));
                // Only the value 1 loads the "dsfInfos" list, with each "dsfUid" stored as dsfId.
                // Other values leave the user unbound with an empty list added.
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
            // Replaces the server code set above. setData is never reached in this case, so the
            // entity carries no user.
            entity.setCode(CodeTransfer.DATA_PARSER_EXCEPTION);
            entity.setMsg(CodeTransfer.getErrorMsg(CodeTransfer.DATA_PARSER_EXCEPTION));
        }
        return entity;
    }

    @Override
    public void prepareRequestOther() {
        // The timestamp is taken before the parameters are added. It is included in the signed set
        // because setParam("ts") runs before getSign.
        long ts = System.currentTimeMillis();

        setParam("device", SdkInfoConfig.deviceId);
        setParam("userId", userId);
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("accessToken", token);
        setParam("gaid", SdkInfoConfig.gaid);
        setParam("ts", ts);
        // Signs the parameters present at this point with the server key. Any parameter set after
        // this line, such as ticket itself, is outside the signature.
        String ticket = getSign(getRequestParam(), SdkInfoConfig.server_md5_key);
        setParam("ticket", ticket);

    }

    @Override
    public String getDebugUrl() {
        return "https://test.sdkhost.example/tokenLogin.action";
    }

    @Override
    public String getReleaseUrl() {
        return "https://api.sdkhost.example/tokenLogin.action";
    }

    @Override
    public String getTAG() {
        return LoginWithTokenHandler.class.getSimpleName();
    }

}
