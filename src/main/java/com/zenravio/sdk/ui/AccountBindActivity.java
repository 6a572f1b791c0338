/*
 * Full-screen activity that shows either a notice that a phone number is already bound or the
 * account-binding form. It chooses between them from the launch extras and the logged-in user's
 * token. The caller must pass a six-element Object array under "params" whose entries are strings
 * in a fixed order. When the requested orientation is landscape, a sensor listener flips between
 * landscape and reverse landscape. Public helpers post work to the main thread, show a full-screen
 * blocking popup that closes itself after ten seconds, and turn error codes into toasts.
 */
package com.zenravio.sdk.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenravio.caui.R;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.view.NpcAccountBindView;
import com.zenravio.sdk.view.NpcMessageView;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindActivity extends Activity {
	
	/**
	 * Filled by initData from params entries 0 to 4.
	 */
	public String appid,agent,channel,model,account;
	
	/**
	 * Defaults to phone, but initData overwrites it with params[5].
	 */
	private String bindType="phone";
	
	/**
	 * baseOri is the orientation requested at creation.
	 */
	private int baseOri;
	/**
	 * Last orientation the sensor listener requested, so repeated readings in the same range don't
	 * request it again.
	 */
	private int lastOri;
	private OrientationEventListener orientationListener;
	
	NpcAccountBindView npcAccountBindView;
	
	NpcMessageView messageView;
	
	private static final String TAG="SdkInvoker";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.npc_sdk_activity_account_bind);
		
		npcAccountBindView=(NpcAccountBindView) findViewById(R.id.view_bind_account);
		messageView = (NpcMessageView) findViewById(R.id.view_bind_message);
		
		// Runs after both views are found, because it configures and shows or hides them.
		initData();
		
		// Immersive sticky mode needs API 19; older devices keep only the fullscreen window flag
		// set above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_FULLSCREEN
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			LogUtil.debug(TAG,
					"SYSTEM_UI_FLAG_HIDE_NAVIGATION|SYSTEM_UI_FLAG_IMMERSIVE");
		}
		
		// Sensor switching applies only when this is exactly SCREEN_ORIENTATION_LANDSCAPE; a
		// portrait or unspecified request leaves orientation alone.
		baseOri = getRequestedOrientation();
		lastOri=baseOri;
		
		orientationListener = new OrientationEventListener(this,SensorManager.SENSOR_DELAY_NORMAL) {
	            @Override
	            public void onOrientationChanged(int orientation) {
	                if (baseOri == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
	                    int tmp = lastOri;
	                    //判断是否需要横屏
	                    if(orientation > 45 && orientation <= 135) {
	                        tmp = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	                        if(tmp != lastOri) {
	                            lastOri = tmp;
	                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	                        }
	                    } else if(orientation > 225 && orientation <= 315) {
	                        tmp = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	                        if(tmp != lastOri) {
	                            lastOri = tmp;
	                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                        }
	                    }
	                }
	            }
	        };
		orientationListener.enable();
		
		
	}

	@Override
	protected void onDestroy() {
		// Stops sensor callbacks, so the listener does not keep calling into a destroyed activity.
		orientationListener.disable();
		super.onDestroy();
	}
	
	// ##############↓↓↓工具方法分界线↓↓↓########################
	public void initData(){
		Bundle bundle=getIntent().getExtras();
		// Throws if the intent has no extras or params has fewer than six entries; each entry must
		// be a String or null, or the cast fails.
		Object[] data=(Object[])bundle.get("params");
		appid=(String) data[0];
		agent=(String) data[1];
		channel=(String) data[2];
		model=(String) data[3];
		account=(String) data[4];
		bindType=(String) data[5];

		// Requires a logged-in user whose token JSON is already set, because both are dereferenced
		// directly.
		NPCSdkManager.LoginedUserData mLoginedUserData=NPCSdkManager.getInstance().loginedUserData;
		JSONObject jo=mLoginedUserData.token;
		
		boolean is_bindMobile=false;
		
		String bindMobile="";
		
		String viewTip="";
		
		try {
			
			// getBoolean throws if isBindMobile is absent; is_bindMobile then stays false and the
			// form is shown.
			is_bindMobile=jo.getBoolean("isBindMobile");
			bindMobile=jo.optString("bindMobile");
			// Masks the 4th to 7th characters, so 13812345678 becomes 138xxxx5678. A value shorter
			// than 11 characters, including an empty one from a missing key, counts as unbound.
			if(bindMobile.length()>=11){
				bindMobile=bindMobile.substring(0, 3)+"xxxx"+bindMobile.substring(7);
			}else{
				is_bindMobile=false;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The notice appears only for a bound phone when phone binding was asked for; any other
		// bindType, or an unbound account, shows the form.
		if(is_bindMobile && "phone".equalsIgnoreCase(bindType)){
			viewTip="尊敬的玩家，你好:";
			String tip="你的账号已经和手机"+bindMobile+"绑定，以后你可以直接使用手机号码登录游戏。";
			
			messageView.initData(viewTip, tip);
			
			npcAccountBindView.setVisibility(View.GONE);
			messageView.setVisibility(View.VISIBLE);
			
		}else{

			// Tells the form which kind of binding to offer.
			npcAccountBindView.initType(bindType);
			npcAccountBindView.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.GONE);
		
		}
	}
	
	/**
	 * Queues run on the main looper, so UI work can be requested from any thread; it runs later
	 * even if the caller is already on the main thread.
	 */
	public  void runInThread(Runnable run){
		Handler mHandler = new Handler(getMainLooper());
		mHandler.post(run);
	}

	/**
	 * Starts a new thread on each call.
	 */
	public  void runInSysThread(Runnable run){
		Thread thread = new Thread(run);
		thread.start();
	}
	
	PopupWindow popwindow;
	/**
	 * Bound to the looper of the thread that constructs the activity, normally the main thread, so
	 * the delayed close runs there.
	 */
	Handler timeHandler = new Handler();
	Runnable closePopwindowRunnable = new Runnable() {

		@Override
		public void run() {
			if (popwindow != null) {
				close_popwindow();
			}
		}
	};


	/**
	 * Does nothing while a popup is showing. Otherwise it shows a focusable, touchable full-screen
	 * blank popup over view that takes touches until it is closed, and it restarts a 10 000 ms
	 * auto-close. Exceptions are only logged.
	 */
	public void show_popwindow(View view) {
		try {
			if (popwindow == null || !popwindow.isShowing()) {
				View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_blank, null, false);
				int w = ViewGroup.LayoutParams.MATCH_PARENT;
				int h = ViewGroup.LayoutParams.MATCH_PARENT;
				popwindow = new PopupWindow(contentView, w, h, true);
				popwindow.setTouchable(true);
				popwindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				// Removing any earlier callback first keeps a single pending auto-close.
				timeHandler.removeCallbacks(closePopwindowRunnable);
				timeHandler.postDelayed(closePopwindowRunnable, 10 * 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭遮罩弹窗
	 */
	public void close_popwindow() {
		// Dismissal is posted, so it may run after this returns; popwindow is cleared even if
		// dismiss throws, which lets show_popwindow create a new popup.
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
	 * Returns true only for 200. Any other code shows a toast and returns false: 3 shows a
	 * wrong-password message, and 999 falls to the default text with the code appended.
	 */
	public boolean dealError(int errno) {
		String errStr = "";
		switch (errno) {
		case 200:
			return true;
		case -1002:
			errStr = "验证码已经过期";
			break;
		case 5:
			errStr = "账号信息不存在";
			break;
		case 3:
			errStr = "密码错误";
			break;
		case -10:
			errStr = "网络连接错误，请稍后重试";
			break;
		case -11:
			errStr = "没有可用的账号信息";
			break;
		case -20:
			errStr = "当前没有网络连接，请确保你已经打开网络";
			break;
		// These codes produce the same text as the default branch.
		case 501:
		case 502:
		case 503:
		case 505:
		case 507:
		case 508:
		case 590:
		case 591:
		case 601:
		case 610:
		case 611:
		case 612:
		case 613:
		case 614:
		case 615:
		case 616:
		case 617:
		case 619:
		case 621:
		case 624:
		case 625:
		case 626:
		case 630:
			errStr = "连接异常，错误代码:" + errno;
			break;
		default:
			errStr = "连接异常，错误代码:" + errno;
			break;
		}
		final String toastMsg = errStr;
		runInThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
			}
		});
		return false;
	}

	/**
	 * Posted to the main thread, so it can be called from a worker thread.
	 */
	public void showToast(final String toastMsg) {
		runInThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
