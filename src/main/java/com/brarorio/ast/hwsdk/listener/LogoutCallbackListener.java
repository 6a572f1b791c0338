/*
 * Callback notified after a logout succeeds or fails.
 */
package com.brarorio.ast.hwsdk.listener;

public abstract class LogoutCallbackListener {
    public abstract void logoutSuccess();

    public abstract void logoutFail();
}
