package com.sdk.base.model;

/**
 * 角色信息：保存游戏最近一次创角、注册、升级、进入游戏、充值时传入的参数
 */
public class NPCRoleInfo {
	private Object[] createRoleArgs;
	private Object[] registerArgs;
	private Object[] levelupArgs;
	private Object[] submitArgs;
	private Object[] balance;

	public void setCreateRoleArgs(Object[] args) {
		createRoleArgs = args;
	}

	public void setRegisterArgs(Object[] args) {
		registerArgs = args;
	}

	public void setLevelupArgs(Object[] args) {
		levelupArgs = args;
	}

	public void setSubmitArgs(Object[] args) {
		submitArgs = args;
	}

	public void setBalance(Object[] args) {
		balance = args;
	}
}
