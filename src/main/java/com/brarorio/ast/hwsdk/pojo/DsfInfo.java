package com.brarorio.ast.hwsdk.pojo;

/**
 * 第三方账号（google / facebook）绑定信息
 */
public class DsfInfo {

    private String nickname;

    private String type;

    private String dsfId;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDsfId() {
        return dsfId;
    }

    public void setDsfId(String dsfId) {
        this.dsfId = dsfId;
    }
}
