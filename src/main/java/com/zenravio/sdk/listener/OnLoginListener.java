package com.zenravio.sdk.listener;

import com.sdk.base.model.NPCUser;
import com.zenravio.sdk.domain.LoginErrorMsg;
import com.zenravio.sdk.domain.LogincallBack;

public interface OnLoginListener {
	void loginSuccess(LogincallBack callBack);

	void loginError(LoginErrorMsg errorMsg);

	void onLoginSuccessSocket(NPCUser user, Object paramObject);
}
