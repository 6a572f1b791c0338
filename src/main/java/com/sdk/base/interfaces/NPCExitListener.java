package com.sdk.base.interfaces;

/**
 * 退出回调：渠道没有退出界面时由游戏自行处理
 */
public interface NPCExitListener {
	void onNo3rdExiterProvide();

	void onHas3rdExiterProvide(int code);
}
