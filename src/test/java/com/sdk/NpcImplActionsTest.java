/*
 * Drives Platform actions on GameActivity after a saved sdkconfig enables NPC login. setUp stores
 * that config, builds the game and runs Initialize; run calls doAction, idles the main looper and
 * returns the platform state. Tests then hand the SDK activity results with request code 1000 and
 * result 1008 or 1009, and check the state and result array, the user-center page, the URL dialog,
 * the overlay check and the float button. The float view is removed after each test.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.Serializable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import com.zenravio.caui.R;
import com.zenravio.sdk.floatset.SettingFloat;
import com.zenravio.sdk.floatset.FloatManager;
import com.zenravio.sdk.floatset.ui.FloatWebActivity;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.view.CheckOPSDialog;
import com.zenravio.sdk.view.WebDialog;

import game.GameActivity;
import platform.Platform;
import platform.common.Base64;
import platform.common.SharedPreferencesUtil;

/** NPC_impl's actions: the saved server config turns on the official SDK before the game starts. */
@RunWith(RobolectricTestRunner.class)
public class NpcImplActionsTest {
	private GameActivity game;
	private Platform platform;

	@Before
	public void setUp() {
		// The JSON is saved Base64-encoded in preferences file appconf under key sdkconfig, before
		// the activity is built.
		SharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "appconf", "sdkconfig",
				Base64.encode("{\"android\":{\"enableNpcLogin\":true}}".getBytes()));
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		platform = Platform._this;
		assertEquals(Platform.State_Success, run("Initialize", "dev1"));
	}

	@After
	public void removeFloat() {
		FloatManager.remove();
	}

	private int run(String action, Object... args) {
		platform.doAction(action, args);
		// Idling lets work the action posted to the main thread finish before the state is read.
		shadowOf(Looper.getMainLooper()).idle();
		return platform.getState();
	}

	/** The login screen's answer after a login through the game server, handed on as the game forwards it. */
	private void loginThroughGameServer() {
		Intent data = new Intent();
		// The token extra is a JSON array of one object, whose uid 100001 becomes result[1]; the
		// user extra is an Object[] passed as Serializable, as arrays are.
		data.putExtra("token", "[{\"status\":1,\"uid\":\"100001\",\"token\":\"t1\"}]");
		data.putExtra("extra", "{}");
		data.putExtra("user", (Serializable) new Object[]{true, "u100001", "pw", "normal"});
		game.sdk.onActivityResult(1000, 1009, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void resultOfTheLoginScreenThenUserCenterWithTheAccountEndsWhenClosed() {
		loginThroughGameServer();
		assertEquals(Platform.State_Success, platform.getState());
		assertEquals("100001", platform.getResult()[1]);

		// UserCenter stays Doing while the page is open; the page URL carries the uid as
		// accountNumber.
		assertEquals(Platform.State_Doing, run("UserCenter"));
		Intent opened = shadowOf(game).getNextStartedActivity();
		String url = opened.getStringExtra("url");
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/usercenter?agent=500&channel=10020&accountNumber=100001&os=1&gid="));
		ActivityController<FloatWebActivity> page = Robolectric.buildActivity(FloatWebActivity.class, opened).setup();
		assertEquals(Platform.State_Doing, platform.getState());
		// Only after the page is finished and destroyed does the state return to Success.
		page.get().finish();
		page.pause().stop().destroy();
		assertEquals(Platform.State_Success, platform.getState());
	}

	@Test
	public void aLoginResultWithoutItsUserStillLogsIn() {
		// No user extra at all; result[1] still comes from the uid in the token.
		Intent data = new Intent().putExtra("token", "[{\"status\":1,\"uid\":\"100002\",\"token\":\"t2\"}]").putExtra("extra", "{}");
		game.sdk.onActivityResult(1000, 1009, data);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Platform.State_Success, platform.getState());
		assertEquals("100002", platform.getResult()[1]);
	}

	@Test
	public void updateDirAndUrlView() {
		assertEquals(Platform.State_Success, run("GetUpdateDir"));
		// The update dir is external storage plus /Security/update.
		assertEquals(Environment.getExternalStorageDirectory() + "/Security/update", platform.getResult()[0]);

		// Shows a WebDialog for the address; dismissing it and idling leaves it hidden.
		run("ShowUrlView", "http://127.0.0.1:18080/usercenter", "40", "40", "false");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebDialog);
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void overlayCheckThenFloatButtonOpensUserCenter() {
		Intent data = new Intent();
		// Result 1008 carries a comma-separated key,value list; its username value u100001 becomes
		// result[1] once the overlay dialog is cancelled.
		data.putExtra("result", "username,u100001,password,pw,authtoken,t1");
		game.sdk.onActivityResult(1000, 1008, data);
		// With overlays refused the check shows CheckOPSDialog; the state is set to Doing first,
		// so the Success after cancel is seen as a change.
		ShadowSettings.setCanDrawOverlays(false);
		NPCSdkManager.getInstance().check_APP_OPS_SERVICE(game);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof CheckOPSDialog);
		platform.setStateDoing();
		ask.findViewById(R.id.npc_sdk_cancel_tv).performClick();
		assertEquals(Platform.State_Success, platform.getState());
		assertEquals("u100001", platform.getResult()[1]);

		// With overlays allowed the float view shows; tapping its user item starts
		// FloatWebActivity from the application with this account and clears Rlayout.
		ShadowSettings.setCanDrawOverlays(true);
		NPCSdkManager.getInstance().showFloatView(game);
		SettingFloat float_ = SettingFloat.getInstance(game);
		float_.Rlayout.findViewById(R.id.huo_sdk_float_item_user_lay).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FloatWebActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getStringExtra("url").contains("&accountNumber=u100001&"));
		assertEquals(null, float_.Rlayout);
	}
}
