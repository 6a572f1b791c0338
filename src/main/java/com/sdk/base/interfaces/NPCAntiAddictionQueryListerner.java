package com.sdk.base.interfaces;

/**
 * 防沉迷查询回调
 */
public interface NPCAntiAddictionQueryListerner {
	void onAntiAddictionQuery(int code);
}
