/*
 * Callback for login results: the user on success, or a code and message on failure.
 */
package com.brarorio.ast.hwsdk.listener;

import com.brarorio.ast.hwsdk.pojo.UserInfo;

public abstract class LoginCallbackListener {
    public abstract void loginSuccess(int code, UserInfo u);

    public abstract void loginFail(int code, String msg);
}
