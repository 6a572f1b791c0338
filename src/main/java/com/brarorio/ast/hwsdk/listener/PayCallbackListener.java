/*
 * Callback for the payment outcome, passing back the order map and a message.
 */
package com.brarorio.ast.hwsdk.listener;

import java.util.Map;

public abstract class PayCallbackListener {
    public abstract void paySuccess(Map<String, Object> pay, String msg);

    public abstract void payFail(Map<String, Object> pay, String msg);
}
