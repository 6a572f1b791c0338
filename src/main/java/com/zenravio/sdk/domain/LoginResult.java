/*
 * Holds three login values as strings with plain getters and setters. Field names follow the
 * snake-case keys they carry, and nothing here validates or fills them.
 */
package com.zenravio.sdk.domain;

public class LoginResult {
    private String agentgame;
    private String cp_user_token;
    private String mem_id;

    public String getAgentgame() {
        return agentgame;
    }

    public void setAgentgame(String agentgame) {
        this.agentgame = agentgame;
    }

    public String getCp_user_token() {
        return cp_user_token;
    }

    public void setCp_user_token(String cp_user_token) {
        this.cp_user_token = cp_user_token;
    }

    public String getMem_id() {
        return mem_id;
    }

    public void setMem_id(String mem_id) {
        this.mem_id = mem_id;
    }
}
