/*
 * Registers an account by username and password, optionally with a real name and ID card number,
 * and turns the reply into a UserInfo. prepareRequestOther gathers the device, game and account
 * fields and signs them. parseDate reads state and code, and on success fills UserInfo from the
 * data object, including any linked third-party accounts in dsfInfos. A JSON error anywhere in
 * parsing replaces the code with DATA_PARSER_EXCEPTION and leaves no data on the entity.
 */
package com.brarorio.ast.hwsdk.http.handler.regist;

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
 * http消息处理
 * 
 */
public class RegHandler extends BaseHttpHandler {
    private String username;
    private String password;
    private String name;
    private String idCard;

    /**
     * Leaves name and idCard null; prepareRequestOther still passes them to setParam as they are.
     */
    public RegHandler(String username, String password, boolean isDebug, HttpCallBack httpCallBack) {
        super(isDebug, httpCallBack);
        this.username = username;
        this.password = password;
    }

    public RegHandler(String username, String password, String name, String idCard, boolean isDebug, HttpCallBack callBack) {
        super(isDebug, callBack);
        this.username = username;
        this.password = password;
        this.name = name;
        this.idCard = idCard;
    }

    @Override
    public ResponseEntity parseDate(String content) {
        ResponseEntity entity = new ResponseEntity();
        // A missing or null state stays 0 and is read as a failed registration.
        int state = 0;
        int code = 0;
        String msg = "";
        try {
            JSONObject jsonObj = new JSONObject(content);
            if (!jsonObj.isNull("state")) {
                // getInt throws JSONException on a non-numeric value. The catch below then reports
                // the -2 parse error.
                state = jsonObj.getInt("state");
            }
            if (!jsonObj.isNull("code")) {
                code = jsonObj.getInt("code");
            }
            if (state == 0) { // 注册不成功
                JSONObject jdatas = jsonObj.optJSONObject("data");
                // The message is only taken on failure; a successful registration returns an empty
                // msg. A failure without a data object gets the message of its code.
                msg = jdatas != null ? jdatas.optString("message") : CodeTransfer.getErrorMsg(code);
            } else {
                // Any non-zero state, not just 1, is taken as success here.
                JSONObject datas = jsonObj.optJSONObject("data");
                UserInfo userInfo = new UserInfo();
                // The opt getters return defaults for missing keys, so a partial reply still
                // yields a UserInfo.
                userInfo.setUserId(datas.optString("userId"));
                userInfo.setUniqueId(datas.optString("uniqueId"));
                userInfo.setToken(datas.optString("accessToken"));
                userInfo.setSign(datas.optString("sign"));
                userInfo.setTs(datas.optLong("ts"));
                // optInt gives 0 when isBinded is absent, so only an explicit 1 marks the account
                // as bound; for example isBinded 0 skips dsfInfos entirely and sets binded to
                // false.
                Integer isbinded= datas.optInt("isBinded");
                if(isbinded == 1){
                    userInfo.setBinded(true);
                    JSONArray jsonArray = datas.optJSONArray("dsfInfos");
                    for (int i=0; i<jsonArray.length(); i++){
                        // getJSONObject throws if an entry is not an object, which lands in the
                        // catch; because setData runs after the loop, a failure here leaves the
                        // entity with no data.
                        JSONObject dsfInfoJson = jsonArray.getJSONObject(i);
                        DsfInfo dsfInfo = new DsfInfo();
                        dsfInfo.setNickname(dsfInfoJson.optString("nickname"));
                        dsfInfo.setType(dsfInfoJson.optString("type"));
                        dsfInfo.setDsfId(dsfInfoJson.optString("dsfUid"));
                        // Entries are appended in array order to the list UserInfo already holds.
                        userInfo.getDsfInfos().add(dsfInfo);
                    }
                }else {
                    userInfo.setBinded(false);
                }
                entity.setData(userInfo);
            }
        } catch (JSONException e) {
            // The code and message are both replaced, so a message read from data before the
            // failure is discarded.
            LogUtils.e(getTAG(), "parseDate", e);
            code = CodeTransfer.DATA_PARSER_EXCEPTION;
            msg = CodeTransfer.getErrorMsg(CodeTransfer.DATA_PARSER_EXCEPTION);
        }
        entity.setCode(code);
        entity.setMsg(msg);
        return entity;
    }

    @Override
    public void prepareRequestOther() {
        long ts = System.currentTimeMillis();
        setParam("mac", "");
        setParam("idfa", "");
        setParam("openudid", SdkInfoConfig.deviceId);
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("username", username);
        setParam("password", password);
        setParam("name", name);
        setParam("idCard", idCard);
        setParam("flag", SdkInfoConfig.idFlag);
        // The timestamp is sent as a decimal string here, where the other handlers pass the long
        // itself.
        setParam("ts", "" + ts);
        // Signed after all request fields, including name and idCard; the ticket is added
        // afterwards, so it is not part of the signed set.
        String ticket = getSign(getRequestParam(), SdkInfoConfig.server_md5_key);
        setParam("ticket", ticket);
    }

    @Override
    public String getDebugUrl() {
        return "https://test.sdk-host.example/v2/commonRegist.action";
    }

    @Override
    public String getReleaseUrl() {
        return "https://api.sdk-host.example/v2/commonRegist.action";
    }

    @Override
    public String getTAG() {
        return RegHandler.class.getSimpleName();
    }
}
