/*
 * Callback telling the caller whether SDK setup succeeded, with a failure message.
 */
package com.brarorio.ast.hwsdk.listener;

public abstract class InitCallbackListener {
    public abstract void initSuccess();

    public abstract void initFail(String msg);
}
