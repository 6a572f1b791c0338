package com.sdk.base.interfaces;

/**
 * 支付回调，resultCode：0 成功，1、2 失败
 */
public interface NPCPayResultListener {
	void onPayResult(int resultCode, String msg);
}
