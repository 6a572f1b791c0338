package com.sdk.base.interfaces;

/**
 * 初始化回调，resultCode 为 0 表示成功
 */
public interface NPCInitSDKListener {
	void onInitFinish(int resultCode, String msg);
}
