/*
 * Routes string-named game actions to NPCSdkManager and reports outcomes through the shared
 * platform object's state calls. Initialize registers the login, logout and pay listeners before
 * starting the manager, and those listeners carry the later results back. doAction_cover
 * dispatches by name and returns false for names it does not handle. Login and user-center actions
 * mark the platform state as doing, and a listener or callback later sets success or failure. pay
 * stores the caller's result listener in a field that the pay listener reads when the payment
 * ends.
 */
package com.sdk;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.zenravio.sdk.caui.CAParam;
import com.zenravio.sdk.caui.Callback;
import com.zenravio.sdk.domain.LoginErrorMsg;
import com.zenravio.sdk.domain.LogincallBack;
import com.zenravio.sdk.domain.PaycallBack;
import com.zenravio.sdk.listener.OnLoginListener;
import com.zenravio.sdk.listener.OnLogoutListener;
import com.zenravio.sdk.listener.OnPayListener;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.view.WebDialog;
import com.sdk.base.interfaces.NPCExitListener;
import com.sdk.base.interfaces.NPCInitSDKListener;
import com.sdk.base.interfaces.NPCPayResultListener;
import com.sdk.base.interfaces.SdkInterface;
import com.sdk.base.model.NPCPayInfo;
import com.sdk.base.model.NPCRoleInfo;
import com.sdk.base.model.NPCUser;

import java.util.Arrays;

import platform.Platform;

/**
 * Adapter from the game's string-named actions to NPCSdkManager. Results go back through
 * platform state calls; login results also reach the platform's npcMsgHandler.
 */
public class NPC_impl extends SdkInterface {

	/**
	 * doAction_cover matches NPCLogin and GetUpdateDir exactly, and Login, ShowUrlView,
	 * UserCenter, CreateRole and PaySuccess ignoring case.
	 */
	public static final String Login = "Login";
	public static final String NPCLOGIN = "NPCLogin";
	public static final String ShowUrlView = "ShowUrlView";
	public static final String GetUpdateDir = "GetUpdateDir";
	public static final String UserCenter = "UserCenter";
	public static final String getRA_State = "getRA_State";
	public static final String checkRealName = "checkRealName";
	public static final String ReportLevelUp = "ReportLevelUp";
	public static final String ReportCreateRole = "ReportCreateRole";
	public static final String ReportRecharge = "ReportRecharge";
	public static final String CreateRole = "CreateRole";
	public static final String PaySuccess = "PaySuccess";
	public static String wx_appid = "YOUR_WX_APPID";
	public String accountRecord;
	public int[] payTypes = new int[] { 1, 2, 3, 4, 6 };

	/**
	 * Set from the user id on each loginSuccess callback and sent to npcMsgHandler as the uid.
	 */
	public String accountName = null;
	boolean enableTouTiao = false;
	String agent = "";
	String channel = "";

	/**
	 * A successful logout restarts the game through the platform; logout errors are ignored.
	 */
	OnLogoutListener logoutListener = new OnLogoutListener() {

		@Override
		public void logoutError(int code, String message, String data) {

		}

		@Override
		public void logoutSuccess(int code, String message, String data) {

			LogUtil.info("SdkInvoker", "游戏登出");
			platform.restartGame();
		}

	};

	/**
	 * Both success paths fill platform.result before signalling, so the result is in place by the
	 * time the state changes.
	 */
	OnLoginListener loginListener = new OnLoginListener() {

		@Override
		public void onLoginSuccessSocket(NPCUser user, Object paramObject) {
			platform.result = user.getAllParams();
			platform.sdkHelpCallback(Platform.State_Success, platform.result);
		}

		@Override
		public void loginError(LoginErrorMsg errorMsg) {

			// A login error reports failure with a null result.
			platform.sdkHelpCallback(Platform.State_Fail, null);

		}

		@Override
		public void loginSuccess(LogincallBack callBack) {
			accountName = callBack.getUserId();
			// Stores the raw argument array as the login result before signalling success. The
			// account id is kept separately in accountName; the handler gets it with the token.
			platform.result = callBack.getArgsArr();

			LogUtil.info("SdkInvoker",
					"登录返回:" + Arrays.toString(callBack.getArgsArr()));
			platform.setStateSuccess();
			// The handler receives alternating key/value pairs: "uid" then the account id, "token"
			// then the login token.
			platform.npcMsgHandler.handle(Platform.State_Success, new Object[] { "uid", accountName, "token", callBack.getUserToken() });

		}
	};

	OnPayListener payListener = new OnPayListener() {

		@Override
		public void PayEnd(PaycallBack callBack) {
			// Any PayEnd marks the action successful and is passed to the pay's listener.
			platform.setStateSuccess();
			// payResultListener is only set by pay, so a PayEnd relies on an earlier pay call;
			// code 0 is passed whatever the message says.
			payResultListener.onPayResult(0, callBack.msg);
		}
	};
	NPCPayResultListener payResultListener;
	String payToken = null;

	/**
	 * Cleared at the start of every NPCLogin and replaced by the raw arguments of the latest
	 * CreateRole action.
	 */
	public Object[] createRoleArgs = null;

	@Override
	public void doAction(String methodName, Object[] object) {

	}

	@Override
	public boolean doAction_cover(String methodName, Object[] object) {
		Log.i("SdkInvoker", "agent impl doAction:" + methodName);
		// methodName must be non-null, as every branch calls a method on it; each handled name
		// falls through to return true.
		if (methodName.equals(GetUpdateDir)) {
			GetUpdateDir(methodName, object);
		} else if (methodName.equals(NPCLOGIN)) {
			this.NPCLogin(methodName, object);
		} else if (methodName.equalsIgnoreCase(Login)) {
			this.NPCLogin(methodName, object);
		} else if (methodName.equalsIgnoreCase(ShowUrlView)) {
			ShowUrlView(methodName, object);
		}
		else if (methodName.equalsIgnoreCase(UserCenter)) {
			this.openUserCenter(methodName, object);
		} else if (methodName.equalsIgnoreCase(CreateRole)) {
			this.CreateRole(methodName, object);
		} else if (methodName.equalsIgnoreCase(PaySuccess)) {
			this.PaySuccess(methodName, object);
		} else {
			return false;
		}
		return true;
	}

	private void ReportLevelUp(String methodName, Object[] object) {
		String rolePK = "testpk00001";
		String roleName = "testrolename00001";
		String serverId = "2091";
		String account = "testzhanghao0001";
		String level = "11";
		String vip = "2";
		NPCSdkManager.getInstance().reportLevelUp(activity, rolePK, roleName,
				serverId, account, level, vip);
	}

	private void ReportCreateRole(String methodName, Object[] object) {
		String rolePK = "testpk00001";
		String roleName = "testrolename00001";
		String serverId = "2091";
		String account = "testzhanghao0001";
		NPCSdkManager.getInstance().reportCreateRole(activity, rolePK, roleName,
				serverId, account);
	}

	private void ReportRecharge(String methodName, Object[] object) {
		String rolePK = "testpk00001";
		String roleName = "testrolename00001";
		String serverId = "2091";
		String account = "testzhanghao0001";
		String vip = "2";
		String level = "11";
		String coin0 = "60";
		String coin1 = "30";
		String product_id = "102";
		String product_num = "1";
		String money = "6.0";
		NPCSdkManager.getInstance().reportRecharge(activity, rolePK, roleName, serverId, account, vip, level, coin0, coin1, product_id, 
				product_num, money);

	}

	@Override
	public String[] getGlobalVarStr(PackInitializeConfig _packInitialize,
			String agent, String channelName) {

		// Keeps agent and channel on this adapter and copies them into the pack configuration,
		// sets the SDK and exit flags on and the pay-order and verify flags off, and returns the
		// configuration's array form.
		this.agent = agent;
		this.channel = channelName;
		_packInitialize.setAgent(agent);
		_packInitialize.setChannel(channelName);
		_packInitialize.useOfficialSDK(true);
		_packInitialize.AppWillCheckExit(true);
		_packInitialize.AppNeedPayOrder(false);
		_packInitialize.AppNeedVerify(false);

		return _packInitialize.toArray();
	}

	@Override
	public void Initialize(boolean isLandscape, boolean isTest,
			final NPCInitSDKListener initSDKListener) {
		// Listeners are added before initialize so results from login, logout and pay have
		// receivers.
		NPCSdkManager.getInstance().addLoginListener(loginListener);
		NPCSdkManager.getInstance().addLogoutListener(logoutListener);
		NPCSdkManager.getInstance().addPayListener(payListener);

		NPCSdkManager.getInstance().initialize(activity, new Callback() {

			@Override
			public void operate(String state, Object[] obj) {

				// State "200" reports code 0, any other state code 1. A null listener is allowed.
				if (initSDKListener != null) {
					// Example: state "200" gives onInitFinish(0, null); "500" gives
					// onInitFinish(1, null).
					initSDKListener.onInitFinish("200".equals(state) ? 0 : 1, null);
				}

			}
		});
	}

	@Override
	public void login() {

	}

	public void NPCLogin(String methodName, Object[] object) {
		// Drops role arguments from an earlier CreateRole so a new login starts without them, then
		// marks the action in progress until loginListener reports.
		createRoleArgs = null;
		this.platform.setStateDoing();

		CAParam caParam = new CAParam();
		caParam.initParams(object);

		NPCSdkManager.getInstance().login(activity, caParam);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("SdkInvoker", "requestCode:" + requestCode + " resultCode:"
				+ resultCode);
		NPCSdkManager.getInstance().onActivityResult(requestCode, resultCode,
				data);
	}

	@Override
	public void exit(NPCExitListener exitListener) {
		NPCSdkManager.getInstance().exit(activity);
	}

	@Override
	public void pay(NPCPayInfo payInfo, NPCPayResultListener resultListener) {
		// The listener is stored before startPay because payListener reads this field when the
		// payment ends.
		payResultListener = resultListener;
		NPCSdkManager.getInstance().startPay(activity, payInfo);
	}

	
	public void doOffcialPay(String methodName, Object[] object) {
	}


	private void ShowUrlView(String methodName, Object[] object) {
		// object[0] must be a URL string, and the whole array also goes to
		// WebDialog.setDimensions; the dialog is created and shown on the activity's main looper,
		// the thread Android views require.
		final String url_ = (String) object[0];
		WebDialog.setDimensions(object);
		new Handler(activity.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				Log.i("SdkInvoker", url_);
				new WebDialog(NPC_impl.this.activity, url_).show();

			}
		});

	}

	public void GetUpdateDir(String methodName, Object[] object) {
		// Completes within the call: doing, then the path as result, then success.
		this.platform.setStateDoing();
		// Needs an app_name_en string resource; the result has the form <external
		// storage>/<app_name_en>/update.
		String name = activity.getString(activity.getResources()
				.getIdentifier("app_name_en", "string",
						activity.getPackageName()));
		System.err.println("name : " + name);
		String dir = Environment.getExternalStorageDirectory() + "/" + name
				+ "/update";

		this.platform.setStateResult(new String[] { dir });
		this.platform.setStateSuccess();
	}

	public void openUserCenter(String methodName, Object[] args) {

		if (args != null) {
			LogUtil.info("SdkInvoker", Arrays.toString(args));
		}
		this.platform.setStateDoing();
		runInThread(new Runnable() {

			@Override
			public void run() {
				String url = null;
				// The first argument, if present, is the URL and the second the title; either
				// stays null when missing.
				if (args != null && args.length > 0) {
					url = (String) args[0];
				}
				String title = null;
				if (args != null && args.length > 1) {
					title = (String) args[1];
				}

				LogUtil.info("SdkInvoker", "url:" + url + "  title:" + title);
				NPCSdkManager.getInstance().openUserCenter(url, title,
						new Callback() {

							@Override
							public void operate(String state, Object[] obj) {

								// Any callback state marks the action successful; state and data
								// are not inspected.
								platform.setStateSuccess();

							}
						});

			}
		});

	}

	public void CreateRole(String methodName, Object[] object) {
		// Only stores the arguments; nothing is sent to the manager here.
		createRoleArgs = object;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("SdkInvoker", "onResume game");

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("SdkInvoker", "onPause game");
	}
	
	@Override
	public void submitGameInfo(int statue, NPCRoleInfo roleinfo) {
	}
	public void PaySuccess(String methodName, Object[] object){
	}

}
