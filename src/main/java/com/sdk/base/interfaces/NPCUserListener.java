package com.sdk.base.interfaces;

import com.sdk.base.model.NPCUser;

/**
 * 渠道SDK账号回调
 */
public interface NPCUserListener {
	/** 渠道SDK登录成功，尚需服务器验证 */
	void onLoginSuccess(NPCUser user, Object params);

	/** 服务器已验证的登录成功 */
	void onLoginSuccessSocket(NPCUser user, Object params);

	void onLoginFailed(String msg, Object params);

	void onLogout(Object params);
}
