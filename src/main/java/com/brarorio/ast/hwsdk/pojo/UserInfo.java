package com.brarorio.ast.hwsdk.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户信息
 */
public class UserInfo {

    private String userId;

    private String username;

    private String token;

    private String uniqueId;

    private String sign;

    private long ts;

    private boolean binded;

    private List<DsfInfo> dsfInfos = new ArrayList<DsfInfo>();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The server sends no username: the SDK uses the user ID as the name (see
     * AstGamePlatform.setUserInfo), also for the saved account list, which tells accounts apart by name.
     */
    public String getUsername() {
        return username == null ? userId : username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public boolean isBinded() {
        return binded;
    }

    public void setBinded(boolean binded) {
        this.binded = binded;
    }

    public List<DsfInfo> getDsfInfos() {
        return dsfInfos;
    }
}
