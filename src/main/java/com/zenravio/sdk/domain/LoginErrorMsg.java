package com.zenravio.sdk.domain;

/**
 * 登录失败信息：错误码和错误描述
 */
public class LoginErrorMsg {
	public String code;
	public String msg;

	public LoginErrorMsg(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
