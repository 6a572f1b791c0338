package com.zenravio.sdk.caui;

/**
 * 异步结果回调：state "0" 为成功，其余为失败；obj 为结果。
 */
public interface Callback {
	void operate(String state, Object[] obj);
}
