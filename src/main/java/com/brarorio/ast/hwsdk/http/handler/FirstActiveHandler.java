/*
 * Sends a first-activation request carrying device, gaid, game and yx identifiers plus a device
 * description, signed with the server MD5 key. It reads back only the numeric code and its
 * message.
 */
package com.brarorio.ast.hwsdk.http.handler;

import android.os.Build;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: FirstActiveHandler
 * @Description: 首次激活处理网络请求类
 */
public class FirstActiveHandler extends BaseHttpHandler {

    /**
     * Static, so it is already set when the base constructor calls getTAG.
     */
    private final static String TAG = FirstActiveHandler.class.getSimpleName();

    public FirstActiveHandler(boolean isDebugProject, HttpCallBack httpCallBack) {
        super(isDebugProject, httpCallBack);
    }

    @Override
    public String getDebugUrl() {
        return "http://test.gamesdk.example/firstActive.action";
    }

    @Override
    public String getReleaseUrl() {
        return "http://gamesdk.example/firstActive.action";
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void prepareRequestOther() {
        setParam("device", SdkInfoConfig.deviceId);
        setParam("gaid", SdkInfoConfig.gaid);
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("yx", SdkInfoConfig.source);
        // Model and OS release joined by an underscore, e.g. model "X1" on release "12" gives
        // "X1_12".
        setParam("deviceInfo", Build.MODEL + "_" + Build.VERSION.RELEASE);
        long ts = System.currentTimeMillis();
        setParam("ts", ts);
        // Signed after every other parameter is set; ticket is added afterwards, so it is not part
        // of its own signature.
        String sign = getSign(getRequestParam(), SdkInfoConfig.server_md5_key);
        setParam("ticket", sign);

    }

    @Override
    public ResponseEntity parseDate(String data) {
        LogUtils.i(TAG, data);

        ResponseEntity response = new ResponseEntity();
        try {
            JSONObject params = new JSONObject(data);
            // A missing code reads as 0, which the base handler treats as failure; data is never
            // set here.
            int code = params.optInt("code");
            response.setCode(code);
            response.setMsg(CodeTransfer.getErrorMsg(code));

        } catch (JSONException e) {
            // The partly filled entity is still returned, so the callback still fires with
            // whatever code it holds.
            LogUtils.e(TAG,"parseDate error",e);
        }
        return response;
    }
}
