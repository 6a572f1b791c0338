/*
 * Callback pair reporting whether a third-party account bind succeeded or failed.
 */
package com.brarorio.ast.hwsdk.listener;

import com.brarorio.ast.hwsdk.pojo.UserInfo;

public abstract class BindDsfListener {
    public abstract void bindSuccess(int code, UserInfo u);

    public abstract void bindFail(int code, String msg);
}
