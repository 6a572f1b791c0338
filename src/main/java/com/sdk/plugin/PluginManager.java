package com.sdk.plugin;

import android.app.Activity;

import com.sdk.base.interfaces.NPCExitListener;
import com.sdk.base.interfaces.NPCPayResultListener;
import com.sdk.base.model.NPCPayInfo;
import com.sdk.base.model.NPCRoleInfo;
import com.zenravio.sdk.utils.LogUtil;

/**
 * 插件管理：Platform 把生命周期与各指令同样转给插件。本包不带任何插件，
 * 资源 sdk_plugin 列出的插件只记录日志，各调用不做处理。
 */
public class PluginManager {
	private static final String TAG = "SdkInvoker";
	private static PluginManager instance = new PluginManager();

	public static PluginManager getInstance() {
		return instance;
	}

	public void initPlugins(String plugins) {
		LogUtil.info(TAG, "plugins:" + plugins);
	}

	public void onCreate(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void Initialize(Activity activity, Object[] params) {
	}

	public void login(Activity activity, Object[] params) {
	}

	public void logout(Activity activity, Object[] params) {
	}

	public void CreateRole(Activity activity, Object[] params) {
	}

	public void Register(Activity activity, Object[] params) {
	}

	public void Level_up(Activity activity, Object[] params) {
	}

	public void EnableDataTrack(Activity activity, Object[] params) {
	}

	public void exit(Activity activity, NPCExitListener listener) {
	}

	public void pay(Activity activity, NPCPayInfo payInfo, NPCPayResultListener listener) {
	}

	public void submitGameInfo(Activity activity, int type, NPCRoleInfo roleInfo) {
	}

	public void doAction(String action, Object[] params) {
	}
}
