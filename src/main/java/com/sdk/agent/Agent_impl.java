package com.sdk.agent;

import android.content.Intent;
import android.util.Log;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.listener.BindDsfListener;
import com.brarorio.ast.hwsdk.listener.InitCallbackListener;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.PayCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.AstAppInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.zenravio.sdk.domain.LoginErrorMsg;
import com.zenravio.sdk.domain.LogincallBack;
import com.zenravio.sdk.listener.OnLoginListener;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.utils.LogUtil;
import com.sdk.PackInitializeConfig;
import com.sdk.base.interfaces.NPCExitListener;
import com.sdk.base.interfaces.NPCInitSDKListener;
import com.sdk.base.interfaces.NPCPayResultListener;
import com.sdk.base.interfaces.SdkInterface;
import com.sdk.base.model.NPCPayInfo;
import com.sdk.base.model.NPCUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import platform.Platform;

/**
 * 海外渠道实现：把 Platform 的初始化、登录、支付交给 AstGamePlatform。渠道登录的用户经
 * userListener.onLoginSuccess 交 Platform 到服务器验证；验证后选择子账号的结果经
 * NPCSdkManager 回到 userListener.onLoginSuccessSocket。
 */
public class Agent_impl extends SdkInterface {

	public static final String doPlatformAction = "doPlatformAction";
	/** 2011 验证消息中的附加信息与登录类型 */
	public static final String LOGIN_EXTRA = "android";
	public static final String LOGIN_TYPE = "overseas";

	OnLoginListener loginListener = new OnLoginListener() {

		@Override
		public void onLoginSuccessSocket(NPCUser user, Object paramObject) {
			userListener.onLoginSuccessSocket(user, paramObject);
		}

		@Override
		public void loginError(LoginErrorMsg errorMsg) {
			userListener.onLoginFailed(null, errorMsg);
		}

		@Override
		public void loginSuccess(LogincallBack callBack) {
			userListener.onLoginSuccessSocket(new NPCUser(callBack.getUserId(), callBack.getUserToken()), null);
		}
	};

	LoginCallbackListener astLoginListener = new LoginCallbackListener() {

		@Override
		public void loginSuccess(int code, UserInfo u) {
			NPCUser user = new NPCUser(u.getUserId(), u.getToken());
			user.setAllParams(new Object[] { "extra", LOGIN_EXTRA, "type", LOGIN_TYPE });
			userListener.onLoginSuccess(user, null);
		}

		@Override
		public void loginFail(int code, String msg) {
			userListener.onLoginFailed(msg, null);
		}
	};

	/** 绑定、解绑的结果直接回给游戏 */
	BindDsfListener bindListener = new BindDsfListener() {

		@Override
		public void bindSuccess(int code, UserInfo u) {
			platform.sdkHelpCallback(Platform.State_Success, null);
		}

		@Override
		public void bindFail(int code, String msg) {
			platform.sdkHelpCallback(Platform.State_Fail, null);
		}
	};

	@Override
	public String[] getGlobalVarStr(PackInitializeConfig _packInitialize, String agent, String channel) {
		_packInitialize.setAgent(agent);
		_packInitialize.setChannel(channel);
		_packInitialize.useOfficialSDK(false);
		_packInitialize.AppWillCheckExit(true);
		_packInitialize.AppNeedPayOrder(false);
		_packInitialize.AppNeedVerify(false);
		return _packInitialize.toArray();
	}

	@Override
	public void Initialize(boolean isLandscape, boolean paySwitch, final NPCInitSDKListener listener) {
		// 子账号选择（ChildAccountActivity）的结果经 NPCSdkManager 回到这里
		NPCSdkManager.getInstance().addLoginListener(loginListener);
		AstGamePlatform.getInstance().setLoginCallbackListener(astLoginListener);

		AstAppInfo appInfo = new AstAppInfo();
		appInfo.setGameId(Integer.parseInt(CAConstants.URL_Realname_gameId));
		appInfo.setSource(platform.agent);
		appInfo.setSubSource(platform.channel);
		AstGamePlatform.getInstance().init(activity, appInfo, new InitCallbackListener() {

			@Override
			public void initSuccess() {
				listener.onInitFinish(0, null);
			}

			@Override
			public void initFail(String msg) {
				listener.onInitFinish(1, msg);
			}
		});
	}

	@Override
	public void login() {
		AstGamePlatform.getInstance().login(activity);
	}

	@Override
	public void logout() {
		AstGamePlatform.getInstance().logout(activity);
		super.logout();
	}

	@Override
	public void pay(final NPCPayInfo payInfo, final NPCPayResultListener resultListener) {
		AstGamePlatform.getInstance().setPayCallbackListener(new PayCallbackListener() {

			@Override
			public void paySuccess(Map<String, Object> pay, String msg) {
				resultListener.onPayResult(0, msg);
			}

			@Override
			public void payFail(Map<String, Object> pay, String msg) {
				resultListener.onPayResult(1, msg);
			}
		});
		Map<String, Object> pay = new HashMap<String, Object>();
		pay.put("yx", AstGamePlatform.getInstance().getSource());
		pay.put("serverId", payInfo.getServerid());
		pay.put("roleId", payInfo.getRolePK());
		pay.put("product_name", payInfo.getProductid());
		pay.put("gold", payInfo.getNum());
		pay.put("extra", payInfo.getExtra());
		pay.put("appsflyer_id", SdkInfoConfig.appsflyer_id);
		AstGamePlatform.getInstance().pay(activity, pay);
	}

	@Override
	public void exit(NPCExitListener listener) {
		// 渠道没有退出界面
		listener.onNo3rdExiterProvide();
	}

	/**
	 * doPlatformAction {方法名, 参数, 分隔符}：调用 AstGamePlatform 的同名方法
	 */
	@Override
	public void doAction(String methodName, Object[] args) {
		if (!doPlatformAction.equals(methodName)) {
			return;
		}
		final String name = (String) args[0];
		LogUtil.info(TAG, "doPlatformAction:" + Arrays.toString(args));
		runInThread(new Runnable() {

			@Override
			public void run() {
				AstGamePlatform ast = AstGamePlatform.getInstance();
				if ("googleLogin".equals(name)) {
					ast.googleLogin(activity);
				} else if ("facebookLogin".equals(name)) {
					ast.facebookLogin(activity);
				} else if ("newAccount".equals(name)) {
					ast.newAccount(activity);
				} else if ("bindGoogle".equals(name)) {
					ast.bindGoogle(activity, bindListener);
				} else if ("bindFacebook".equals(name)) {
					ast.bindFacebook(activity, bindListener);
				} else if ("unBindGoogle".equals(name)) {
					ast.unBindGoogle(activity, bindListener);
				} else if ("unBindFacebook".equals(name)) {
					ast.unBindFacebook(activity, bindListener);
				} else {
					platform.sdkHelpCallback(Platform.State_Fail, null);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
		NPCSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
