/*
 * Full-screen activity hosting the password-change view, which receives the six-element params
 * array from the launch extras. When the requested orientation is landscape, the device sensor
 * flips it between landscape and reverse landscape. Public helpers post work to the main thread,
 * start background threads, show a full-screen blocking popup that closes after ten seconds, and
 * turn error codes into toasts.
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
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.view.NpcModPwdView;

public class ModPwdActivity extends Activity {
	/**
	 * Set from params entries 0 to 4 in initData.
	 */
	public String appid, agent, channel, model, account;

	/**
	 * Replaced by params[5] in initData.
	 */
	private String bindType = "phone";

	private int baseOri;
	/**
	 * Orientation last requested by the sensor listener, used to skip repeat requests.
	 */
	private int lastOri;
	private OrientationEventListener orientationListener;

	NpcModPwdView npcModPwdView;

	private static final String TAG = "SdkInvoker";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, or requesting the window feature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.npc_sdk_activity_mod_pwd);

		npcModPwdView = (NpcModPwdView) findViewById(R.id.view_modPwd);

		// Called once the view is found, since it passes the params to that view.
		initData();

		// The immersive flags need API 19; below that only the fullscreen window flag applies.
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

		// Sensor flipping runs only if this equals SCREEN_ORIENTATION_LANDSCAPE.
		baseOri = getRequestedOrientation();
		lastOri = baseOri;

		orientationListener = new OrientationEventListener(this,SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (baseOri == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					int tmp = lastOri;
					// 判断是否需要横屏
					if (orientation > 45 && orientation <= 135) {
						tmp = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						if (tmp != lastOri) {
							lastOri = tmp;
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						}
					} else if (orientation > 225 && orientation <= 315) {
						tmp = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						if (tmp != lastOri) {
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
		// Disabled before teardown so no sensor callback reaches the destroyed activity.
		orientationListener.disable();
		super.onDestroy();
	}

	// ##############↓↓↓工具方法分界线↓↓↓########################
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		// Needs extras holding an Object array of at least six entries, each a String or null.
		Object[] data = (Object[]) bundle.get("params");
		appid = (String) data[0];
		agent = (String) data[1];
		channel = (String) data[2];
		model = (String) data[3];
		account = (String) data[4];
		bindType = (String) data[5];

		// The view gets the whole array, not only the extracted fields.
		npcModPwdView.initData(data);
	}

	/**
	 * Posts to the main looper, so it can be called from background threads.
	 */
	public void runInThread(Runnable run) {
		Handler mHandler = new Handler(getMainLooper());
		mHandler.post(run);
	}

	/**
	 * A fresh thread per call, with no pooling.
	 */
	public void runInSysThread(Runnable run) {
		Thread thread = new Thread(run);
		thread.start();
	}

	PopupWindow popwindow;
	/**
	 * Uses the constructing thread's looper, so the auto-close runs on the main thread.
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
	 * Skips when a popup is already showing. Otherwise it shows a blank full-screen focusable
	 * popup over view that takes touches, and it resets the ten-second auto-close. Failures are
	 * logged, not thrown.
	 */
	public void show_popwindow(View view) {
		try {
			if (popwindow == null || !popwindow.isShowing()) {
				View contentView = LayoutInflater.from(ModPwdActivity.this).inflate(
						R.layout.popwindow_blank, null, false);
				int w = ViewGroup.LayoutParams.MATCH_PARENT;
				int h = ViewGroup.LayoutParams.MATCH_PARENT;
				popwindow = new PopupWindow(contentView, w, h, true);
				popwindow.setTouchable(true);
				popwindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				// Clearing any earlier callback keeps just one pending close.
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
		// Runs later on the main thread; the field is nulled even if dismiss fails, so a new popup
		// can be shown.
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
	 * 200 returns true with no toast. Every other code toasts a message and returns false: -1002
	 * reports an expired verification code, and 999 gets the generic text with the code appended.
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
		// These codes produce the same text as default.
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
	 * Posts the toast to the main thread, so callers on any thread can use it.
	 */
	public void showToast(final String toastMsg) {
		runInThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
