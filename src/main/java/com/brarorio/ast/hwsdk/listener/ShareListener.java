/*
 * Callback for the share outcome; a failure carries an integer code.
 */
package com.brarorio.ast.hwsdk.listener;

public abstract class ShareListener {
    public abstract void shareSuccess();
    public abstract void shareFail(int code);
}
