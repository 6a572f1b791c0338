/*
 * Receives request outcomes; both methods are empty defaults, so subclasses override only what
 * they need.
 */
package com.brarorio.ast.hwsdk.http;

/**
 * @ClassName: HttpCallBack
 * @Description: 访问网络的回调类
 */
public abstract class HttpCallBack {

    public void onSuccess(int code, String msg, Object data) {

    }

    public void onFailure(int code, String msg, Object data) {

    }

}
