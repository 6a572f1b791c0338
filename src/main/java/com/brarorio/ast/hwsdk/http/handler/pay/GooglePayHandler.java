/*
 * Sends a Google purchase record and its signature to the server and reads back only a result
 * code. prepareRequestOther collects the purchase fields with the game, attribution and
 * advertising identifiers and signs them. parseDate maps the reply code to a message, and no order
 * data is taken from the reply.
 */
package com.brarorio.ast.hwsdk.http.handler.pay;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http消息处理
 * 
 */
public class GooglePayHandler extends BaseHttpHandler {
    private String purchaseData;//谷歌支付返回的原始信息
    private String dataSignature;//谷歌支付返回的签名字符串
    private String appsflyer_id;
    public GooglePayHandler(String purchaseData, String dataSignature, String appsflyer_id,
                            Boolean isDebug, HttpCallBack httpCallBack) {
        super(isDebug,httpCallBack);
        this.purchaseData=purchaseData;
        this.dataSignature=dataSignature;
        this.appsflyer_id = appsflyer_id;
    }

    @Override
    public ResponseEntity parseDate(String content) {
        ResponseEntity entity = new ResponseEntity();
        int code=0;
        try {
            JSONObject jsonObject =  new JSONObject(content);
            // A missing code reads as 0; nothing else from the reply is kept.
            code = jsonObject.optInt("code");
        } catch (JSONException e) {
            // Unparseable replies become code -2, which the two setters after the block apply
            // again.
            code=-2;
            entity.setCode(-2);
            entity.setMsg(CodeTransfer.getErrorMsg(-2));
        }
        entity.setCode(code);
        entity.setMsg(CodeTransfer.getErrorMsg(code));
        return entity;
    }

    @Override
    public void prepareRequestOther() {
        setParam("purchaseData", purchaseData);
        setParam("dataSignature", dataSignature);
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("appsflyerId", appsflyer_id);
        setParam("gaid", SdkInfoConfig.gaid);
        // The millisecond timestamp is included in the signed set, so tickets made in different
        // milliseconds differ.
        long ts = System.currentTimeMillis();
        setParam("ts",ts);
        // The signature covers every parameter set above; the ticket is added after it is
        // computed, so it is not signed itself.
        String ticket=getSign(getRequestParam(), SdkInfoConfig.server_md5_key);
        setParam("ticket",ticket);
        setParam("dataSignature", dataSignature);
    }

    @Override
    public String getDebugUrl() {
        return "https://test.sdk-host.example/googlePay.action";
    }

    @Override
    public String getReleaseUrl() {
        return "https://api.sdk-host.example/googlePay.action";
    }

    @Override
    public String getTAG() {
        return GooglePayHandler.class.getSimpleName();
    }
}
