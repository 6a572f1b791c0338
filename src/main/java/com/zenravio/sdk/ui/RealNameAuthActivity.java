/*
 * Shows a full-screen real-name screen. initData reads four id strings from the "params" extra and
 * asks getRealNameVerifyState whether the logged-in user is already verified, then shows either a
 * fixed confirmation message or the authentication form. The verified flag lives in one of two
 * places, chosen by a single guest test on the logged-in user array: registered users keep it in
 * the in-memory token JSON, and guests keep it in a FileRecord entry keyed by uid. The remaining
 * methods are helpers for the views: a loading popup with a ten-second auto-close, main-thread
 * toasts, and mapping server return codes to messages.
 */
package com.zenravio.sdk.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenravio.caui.R;
import com.zenravio.sdk.caui.FileRecord;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.view.NpcMessageView;
import com.zenravio.sdk.view.NpcRealNameAuthView;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthActivity extends Activity {
	private static final String TAG = "SdkInvoker";
	Object[] allParams;
	NpcRealNameAuthView npcRealNameAuthView;
	NpcMessageView messageView;
	public String appid;
	public String agent;
	public String channel;
	public String pid;
	private int baseOri;
	private int lastOri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		setContentView(R.layout.npc_sdk_activity_realname_auth);
		initData();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  //hide navigation bars
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            LogUtil.debug("SdkInvoker","SYSTEM_UI_FLAG_HIDE_NAVIGATION|SYSTEM_UI_FLAG_IMMERSIVE");
        }
	}
	public void initData(){
		// Requires a "params" extra holding an Object array of at least four Strings; the whole
		// array is also passed to the form view.
		allParams=(Object[]) getIntent().getExtras().get("params");
		appid=(String) allParams[0];
		agent=(String) allParams[1];
		channel=(String) allParams[2];
		pid=(String) allParams[3];
		boolean isRealNameVerity=getRealNameVerifyState();
		npcRealNameAuthView=(NpcRealNameAuthView) findViewById(R.id.view_realname_auth);
		messageView=(NpcMessageView) findViewById(R.id.view_realname_message);
		// The form is initialised even when it is about to be hidden.
		npcRealNameAuthView.initData(allParams);
		if(isRealNameVerity) {
			String title="尊敬的玩家，你好:";
			String content="你已经完成实名认证，祝你游戏愉快！";
			messageView.initData(title,content);
			messageView.setVisibility(View.VISIBLE);
			npcRealNameAuthView.setVisibility(View.GONE);
		}else{
			messageView.setVisibility(View.GONE);
			npcRealNameAuthView.setVisibility(View.VISIBLE);
		}
	}



	PopupWindow popwindow;

	public void show_popwindow(View view) {// /显示空白菊花窗口
		try {
			if (popwindow == null || !popwindow.isShowing()) {
				View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_blank, null, false);
				// 初始化popUpWindow 对象
				popwindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
				popwindow.setTouchable(true);
				// 设置popUpWindow的位置
				popwindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				// Removing any pending timeout before posting a new one keeps one ten-second timer
				// per popup, which closes the popup even if no reply ever arrives.
				timeHandler.removeCallbacks(closePopwindowRunnable);
				timeHandler.postDelayed(closePopwindowRunnable, 10 * 1000);// 超时自动关闭窗口
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close_popwindow() {// 关闭空白菊花窗口
		runInThread(new Runnable() {
			@Override
			public void run() {
				if (popwindow != null) {
					try {
						popwindow.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					popwindow = null;
				}
			}
		});
	}
	/**
	 * Created during field initialisation, so it posts to the looper of the thread that constructs
	 * the activity.
	 */
	Handler timeHandler = new Handler();
	Runnable closePopwindowRunnable = new Runnable() {
		@Override
		public void run() {
			if (popwindow != null)
				close_popwindow();
		}
	};

	public void runInThread(Runnable runnable) {// 主线程执行
		Handler mainHandler = new Handler(getMainLooper());
		mainHandler.post(runnable);
	}

	public void runInSysThread(Runnable runnable){
		// Each call starts a new plain thread; nothing here joins or limits them.
		Thread sysThread = new Thread(runnable);
		sysThread.start();
	}

	public void showToast(final String text) {
		runInThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(RealNameAuthActivity.this.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 错误处理
	 */
	public boolean dealError(int ret) {
		String text = "";
		// Only 200 returns true and shows nothing; every other code shows a toast and returns
		// false. Codes without their own text, listed or not, show the generic connection message
		// with the number, e.g. 612 gives "连接异常，错误代码:612".
		switch (ret) {
			case 3:
				text = "密码错误";
				break;
			case 5:
				text = "账号信息不存在";
				break;
			case -11:
				text = "没有可用的账号信息";
				break;
			case -10:
				text = "网络连接错误，请稍后重试";
				break;
			case 200:
				// 成功
				return true;
			case 501:
			case 502:
			case 503:
				text = "连接异常，错误代码:" + ret;
				break;
			case 505:
				text = "连接异常，错误代码:" + ret;
				break;
			case 507:
			case 508:
				text = "连接异常，错误代码:" + ret;
				break;
			case 601:
				text = "连接异常，错误代码:" + ret;
				break;
			case 610:
			case 611:
			case 612:
			case 613:
				text = "连接异常，错误代码:" + ret;
				break;
			case 614:
			case 615:
			case 616:
			case 617:
				text = "连接异常，错误代码:" + ret;
				break;
			case 619:
				text = "连接异常，错误代码:" + ret;
				break;
			case 621:
				text = "连接异常，错误代码:" + ret;
				break;
			case 624:
			case 625:
			case 626:
				text = "连接异常，错误代码:" + ret;
				break;
			case 630:
				text = "连接异常，错误代码:" + ret;
				break;
			case 590:
			case 591:
				text = "连接异常，错误代码:" + ret;
				break;
			case -1002:
				text = "验证码已经过期";
				break;
			case -20:
				text = "当前没有网络连接，请确保你已经打开网络";
				break;
			default:
				text = "连接异常，错误代码:" + ret;
				break;
		}
		showToast(text);
		return false;
	}

	public void saveRealNameVerifyState() {
		NPCSdkManager.LoginedUserData loginedUserData=NPCSdkManager.getInstance().loginedUserData;
		Object[] user=loginedUserData.user;
		String uid="";
		try {
			uid = loginedUserData.token.getString("uid");
		}catch (JSONException e){
			e.printStackTrace();
		}
		// A user counts as a guest when there is no user array, its entry 1 is null, or entry 3
		// reads "isGuest" in any case; entry 3 is stringified, so a null there counts as
		// registered. Guests get a persisted "true" under a key ending with their uid, while
		// registered users only get the flag on the in-memory token.
		if (user==null||user[1] == null || "isGuest".equalsIgnoreCase(user[3]+"")) {
			// The record is loaded from the account directory before writing to it.
			FileRecord.loadRecord(NPCSdkManager.getInstance().sdkAccDir, "data");

			FileRecord.saveFileRecord("isRealNameVerity"+uid,"true");
		} else {//是用户
			try {
				loginedUserData.token.put("isRealNameVerity",true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public boolean getRealNameVerifyState(){
		boolean isRealNameVerity=false;
		NPCSdkManager.LoginedUserData loginedUserData=NPCSdkManager.getInstance().loginedUserData;
		Object[] user=loginedUserData.user;
		String uid="";
		try {
			uid = loginedUserData.token.getString("uid");
		}catch (JSONException e){
			e.printStackTrace();
		}
		// Uses the same guest test as saveRealNameVerifyState, inverted, so a state saved by one
		// branch is read back by the matching branch.
		if (user!=null&&user[1] != null && !"isGuest".equalsIgnoreCase(user[3]+"")) {
			JSONObject token = loginedUserData.token;
			try {
				// A token without the key throws here and leaves the result false.
				isRealNameVerity = token.getBoolean("isRealNameVerity");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			FileRecord.loadRecord(NPCSdkManager.getInstance().sdkAccDir, "data");

			String string=FileRecord.readFileRecord("isRealNameVerity"+uid);
			// Any stored value other than "true" (ignoring case), including no value, means not
			// verified.
			if("true".equalsIgnoreCase(string)){
				isRealNameVerity=true;
			}else{
				isRealNameVerity=false;
			}
		}
		return isRealNameVerity;
	}
}
