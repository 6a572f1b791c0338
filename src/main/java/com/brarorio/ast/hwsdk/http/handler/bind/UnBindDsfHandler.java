/*
 * Sends a request to remove the current user's dsf binding of the given type and parses the reply
 * into a UserInfo. prepareRequestOther looks up the bound dsf id for that type in the logged-in
 * user's stored entries, then signs all parameters. parseDate reads code and, when state is 1,
 * reads the user fields and the dsf entries in the reply the same way BindDsfHandler does.
 */
package com.brarorio.ast.hwsdk.http.handler.bind;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnBindDsfHandler extends BaseHttpHandler {

    /**
     * Matched against each stored DsfInfo type and sent as the type parameter; it must be non-null
     * because equals is called on it.
     */
    public String type;

    public UnBindDsfHandler(String type, boolean isDebugProject, HttpCallBack httpCallBack) {
        super(isDebugProject, httpCallBack);
        this.type = type;
    }

    @Override
    public String getDebugUrl() {
        return "https://test.gamesdk.example/dsfUnBind.action";
    }

    @Override
    public String getReleaseUrl() {
        return "https://gamesdk.example/dsfUnBind.action";
    }

    @Override
    public void prepareRequestOther() {

        // Requires a logged-in user, since both userInfo and its dsf list are dereferenced without
        // checks.
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        List<DsfInfo> dsfInfos = userInfo.getDsfInfos();
        String dsfId = "";
        // The last entry whose type matches wins. With no match, dsfUid is sent as "": for
        // example, entries of types "a" and "b" with type "c" send an empty id.
        for (DsfInfo info : dsfInfos) {
            if (type.equals(info.getType())) {
                dsfId = info.getDsfId();
            }
        }
        setParam("dsfUid", dsfId);
        setParam("type", type);

        setParam("gameId", SdkInfoConfig.gameId);

        setParam("userId", userInfo.getUserId());

        Long ts = System.currentTimeMillis();
        setParam("ts", ts);
        // Signed over dsfUid, type, gameId, userId and ts in key order; ticket is added after and
        // is excluded.
        String sign = getSign(getRequestParam(), SdkInfoConfig.server_md5_key);
        setParam("ticket", sign);
    }

    @Override
    public String getTAG() {
        return UnBindDsfHandler.class.getSimpleName();
    }

    @Override
    public ResponseEntity parseDate(String mResult) {

        ResponseEntity data = new ResponseEntity();
        try {
            JSONObject params = new JSONObject(mResult);

            // code sets the callback outcome; state only controls whether a UserInfo is built.
            int state = params.optInt("state");
            int code = params.optInt("code");
            data.setCode(code);
            data.setMsg(CodeTransfer.getErrorMsg(code));
            if (state == 1) {
                JSONObject datas = params.optJSONObject("data");
                UserInfo userInfo = new UserInfo();

                userInfo.setUserId(datas.optString("userId"));
                userInfo.setUniqueId(datas.optString("uniqueId"));
                userInfo.setToken(datas.optString("accessToken"));
                userInfo.setSign(datas.optString("sign"));
                userInfo.setTs(datas.optLong("ts"));

                // A missing isBinded reads as 0, leaving the user marked unbound with no dsf
                // entries parsed.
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
                data.setData(userInfo);
            }
        } catch (JSONException e) {
            // Any parse failure, including a non-object array element, overrides the code and
            // message set above.
            data.setCode(CodeTransfer.DATA_PARSER_EXCEPTION);
            data.setMsg(CodeTransfer.getErrorMsg(CodeTransfer.DATA_PARSER_EXCEPTION));
        }
        return data;
    }
}
