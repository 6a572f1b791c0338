/*
 * Callback delivering the advertising id string once it is known.
 */
package com.brarorio.ast.hwsdk.listener;

public abstract class GetGaidListener {
    public abstract void success(String gaid);
}
