package com.zenravio.sdk.floatset;

/**
 * 浮标的显示与移除
 */
public interface FloatWindow {
	void show();

	void remove();
}
