/*
 * Builds and parses the order-creation request for a payment. prepareRequestOther fills the
 * request parameters and signs them, and parseDate turns the server's JSON reply into a
 * ResponseEntity carrying an Order. The constructor values are kept in fields and read only in
 * those two methods, so the money value that is sent is also the amount the Order reports.
 */
package com.brarorio.ast.hwsdk.http.handler.pay;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.Order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http消息处理
 * 
 */
public class CreateOrderHandler extends BaseHttpHandler {
    private String yx;
    private String item;
    private String serverId;
    private String roleId;
    private String currencyCode;
    /**
     * Kept as a string; sent as the money parameter and reused as the Order amount on success
     * rather than read back from the reply.
     */
    private String money;
    private String gold;
    private String extra;

    /**
     * @param yx 合作cp在sdk的Id
     * @param serverId cp提供的服务器id
     * @param roleId CP角色id
     * @param money 支付金额
     * @param extra 透传信息
     */
    public CreateOrderHandler(String yx, String serverId,
            String roleId,
            String item,
            String currencyCode,
            String money,
            String gold,
            String extra,
            boolean isDebug, HttpCallBack httpCallBack) {
        super(isDebug, httpCallBack);
        this.yx = yx;
        this.extra = extra;
        this.serverId = serverId;
        this.roleId = roleId;
        this.currencyCode = currencyCode;
        this.money = money;
        this.gold = gold;
        this.item = item;
    }

    @Override
    public ResponseEntity parseDate(String content) {
        ResponseEntity entity = new ResponseEntity();
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // optInt yields 0 for a missing or non-numeric key, so only an explicit state of 1
            // produces an Order; any other state leaves the entity without data but still carries
            // the server's code.
            int state = jsonObject.optInt("state");
            code = jsonObject.optInt("code");
            if (state == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                data.optString("token");
                String orderId = data.optString("orderId");
                String sign = data.optString("sign");
                Order order = new Order();
                order.setOrderId(orderId);
                order.setAmount(money);
                order.setSign(sign);
                entity.setData(order);
            }
        } catch (JSONException e) {
            // A reply that is not JSON maps to code -2; the setCode and setMsg after the block
            // apply -2 again, so both paths end with the message for the same code.
            code = -2;
            entity.setCode(-2);
            entity.setMsg(CodeTransfer.getErrorMsg(-2));
        }
        entity.setCode(code);
        entity.setMsg(CodeTransfer.getErrorMsg(code));

        return entity;
    }

    @Override
    public void prepareRequestOther() {
        long ts = System.currentTimeMillis();
        setParam("userId", AstGamePlatform.getInstance().getUserInfo().getUserId());
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("serverId", serverId);
        setParam("role", roleId);
        setParam("currencyCode", currencyCode);
        setParam("item", item);
        setParam("money", money);
        setParam("gold", gold);
        // The pay type is always sent as google, whatever the caller passes.
        setParam("paytype", "google");
        setParam("ts", ts);
        setParam("yxSource", yx);
        setParam("extra", extra);
        // The ticket is computed from every parameter set above, so it must come after them; the
        // ticket itself is added afterwards and is not part of what is signed.
        String ticket = getSign(getRequestParam(),
                SdkInfoConfig.server_md5_key);
        setParam("ticket", ticket);
    }

    @Override
    public String getDebugUrl() {
        // Test-server endpoint; getReleaseUrl gives the matching production one.
        return "https://test.sdk-host.example/createOrder.action";
    }

    @Override
    public String getReleaseUrl() {
        return "https://api.sdk-host.example/createOrder.action";
    }

    @Override
    public String getTAG() {
        return CreateOrderHandler.class.getSimpleName();
    }
}
