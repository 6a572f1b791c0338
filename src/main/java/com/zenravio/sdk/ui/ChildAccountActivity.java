/*
 * Full-screen activity that fills a sub-account list from a token string in the launch extras and
 * returns the chosen token to its caller. The "extra" and "user" extras are kept unchanged and
 * sent back with the selected token in the result intent under result code 1009, after which the
 * activity finishes.
 */
package com.zenravio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenravio.caui.R;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.view.NpcChildAccountView;

public class ChildAccountActivity extends Activity {
	/**
	 * Copied from the launch extras; extra and user are returned unchanged in the result.
	 */
	public String tokens, extra;
	public Object[] user;

	private int baseOri;
	private int lastOri;
	
	NpcChildAccountView npcChildAccountView;
	
	private static final String TAG = "SdkInvoker";
	/**
	 * Passed to setResult instead of RESULT_OK, so the caller must check for this value.
	 */
	public static final int LOGIN_SUCCESS_SOCKET = 1009;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.npc_sdk_activity_child_account);

		npcChildAccountView = (NpcChildAccountView) findViewById(R.id.view_child_account);
		
		// Runs after the view is found, because it fills the view's list.
		initData();

		// Returning true consumes each touch that reaches this view, so none is passed on to its
		// parent.
		npcChildAccountView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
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
		
	}

	// ##############↓↓↓工具方法分界线↓↓↓########################
	public void initData() {
		// Throws if the intent carries no extras; a missing token arrives as null.
		Bundle bundle = getIntent().getExtras();
		tokens = bundle.getString("token");
		extra = bundle.getString("extra");
		user = (Object[]) bundle.get("user");
		npcChildAccountView.initAccountList(tokens);
	}

	/**
	 * Sets the result before finish so the caller receives it.
	 */
	public void loginSuccessFromChildAccount(String token) {
		Intent intent = new Intent();
		intent.putExtra("token", token);
		intent.putExtra("extra", extra);
		intent.putExtra("user", user);
		
		setResult(LOGIN_SUCCESS_SOCKET, intent);
		
		finish();
	}

}
