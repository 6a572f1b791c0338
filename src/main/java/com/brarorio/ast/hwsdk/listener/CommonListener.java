/*
 * Callback with no arguments signalling plain success or failure.
 */
package com.brarorio.ast.hwsdk.listener;

public abstract class CommonListener {
    public abstract void success();

    public abstract void fail();
}
