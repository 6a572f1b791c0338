/*
 * Narrows SdkInterface for channel SDKs that report login and logout through small callback
 * interfaces. Its login and logout create those callbacks and forward each result to the inherited
 * userListener. Subclasses therefore implement login(LoginNotifier) and logout(LogoutNotifier) and
 * never touch the listener directly.
 */
package com.sdk.base.interfaces;

import android.util.Log;

import com.sdk.PackInitializeConfig;
import com.sdk.base.model.NPCPayInfo;
import com.sdk.base.model.NPCUser;

import platform.Platform;

/**
 * 简单的SDK接口
 */
public abstract class SimpleSdkInterface extends SdkInterface {

	@Override
	@Deprecated
	public String[] getGlobalVarStr(PackInitializeConfig args, String agent,
			String channel) {
		// Subclasses here receive configuration through setGlobalConfig instead, so this hook
		// yields no array.
		return null;
	}

	/**
	 * 使用SDK内部渠道方式登陆到SDK（其才会打开SDK的窗口，渠道SDK）
	 */
	public void login() {
		this.login(new LoginNotifier() {
			@Override
			public void success(String uid, String token) {
				// The channel's uid and token are wrapped into an NPCUser; the second listener
				// argument is always null on this path.
				NPCUser user = new NPCUser();
				user.setUid(uid);
				user.setToken(token);
				Log.i(TAG, "callback to sdk user uid:"
						+ user.getUid() + " token:"
						+ user.getToken());
				userListener.onLoginSuccess(user, null);
			}

			@Override
			public void failed(String message) {
				Log.i(TAG, "callback to sdk user login failed...");
				userListener.onLoginFailed(message, null);
			}

		});
	}

	/**
	 * 登录到渠道SDK，结果通过回调通知
	 */
	public abstract void login(LoginNotifier cb);

	public abstract void setGlobalConfig(PackInitializeConfig configArg);

	/**
	 * 初始化
	 */
	@Override
	public abstract void Initialize(boolean isLandscape, final boolean paySwitch, final NPCInitSDKListener listener);

	/**
	 * SimpleSDK内部支付
	 */
	public abstract void pay(NPCPayInfo payInfo, NPCPayResultListener listener);

	/**
	 * 使用SDK内置方式进行退出处理
	 */
	@Override
	public void exit(NPCExitListener listener) {
		// Delegates to the no-argument exit, which subclasses override; the base version does
		// nothing.
		exit();
	}

	/**
	 * 使用SDK内置方式进行退出处理
	 */
	public void exit() {

	}

	public void restartGame() {
		// Needs appOnCreate to have stored the platform first.
		platform.restartGame();
	}

	/**
	 * 调度其他指令
	 */
	@Override
	public abstract void doAction(String methodName, Object[] args);

	public interface LogoutNotifier {
		void finished();
	}

	public interface LoginNotifier {
		void success(String uid, String token);

		void failed(String message);
	}

	public void logout() {
		this.logout(new LogoutNotifier() {

			@Override
			public void finished() {
				Log.i(TAG, "callback to sdk user logout...");
				userListener.onLogout(null);
			}
		});
	}

	public abstract void logout(LogoutNotifier callback);

	public Platform getPlatform() {
		return platform;
	}

}
