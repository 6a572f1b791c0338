/*
 * Tests AccountBindActivity through the game's SDK, using the helpers of AccountTestBase. Each
 * test opens the bind screen, submits a phone or email, and reads the shown text and the account
 * GameServer stores for uid. A second opening must show the bound state instead of the form. Other
 * cases cover input checks, the bind tip raised after a guest login, and removal of the screen's
 * sensor listener when the screen is destroyed.
 */
package com.zenravio.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import com.zenravio.sdk.manage.NPCSdkManager;

import loopback.GameServer;
import platform.Platform;
import platform.network.GlobalConfig;

/** AccountBindActivity: binding a phone (4000, 4001, 2020) or an email (5000, 5001, 2023) to the logged-in account. */
public class AccountBindTest extends AccountTestBase {

	@Test
	public void bindsPhoneThenShowsItBound() throws Exception {
		logIn();
		game.sdk.mobileBind(game);
		AccountBindActivity bind = opened(AccountBindActivity.class);
		String phone = newPhone();
		// submitBind returns the text shown, and a successful bind must then finish the screen.
		assertEquals("绑定成功", submitBind(bind, phone));
		until(bind::isFinishing);
		assertEquals(phone, GameServer.find(uid).get(0).mobile);
		// Binding the phone also sets the fourth field of the logged-in user to "isVerifyLogin".
		assertEquals("isVerifyLogin", NPCSdkManager.getInstance().loginedUserData.user[3]);

		game.sdk.mobileBind(game);
		AccountBindActivity again = opened(AccountBindActivity.class);
		// A bound phone shows view_bind_message with the number masked: the first 3 digits, then
		// xxxx, then the rest from the eighth digit on. For example, 12345678901 becomes
		// 123xxxx8901.
		assertEquals(View.VISIBLE, view(again, "view_bind_message").getVisibility());
		assertTrue(textOf(again, "tv_message_content").contains(phone.substring(0, 3) + "xxxx" + phone.substring(7)));
		// Email is still unbound, so its screen shows the bind form.
		assertEquals(View.VISIBLE, view(openBind("email"), "view_bind_account").getVisibility());
	}

	@Test
	public void bindsEmail() throws Exception {
		logIn();
		AccountBindActivity bind = openBind("email");
		// nanoTime keeps the address unique across runs.
		String mail = "p" + System.nanoTime() + "@mail.example";
		assertEquals("账号绑定成功", submitBind(bind, mail));
		assertEquals(mail, GameServer.find(uid).get(0).email);
	}

	@Test
	public void bindTipAfterGuestLoginOpensBind() throws Exception {
		logIn();
		((Platform) field("platform")).doAction("InitNpcImpl", null);
		GlobalConfig.SDK_ENTRY = "passport_guest"; // as the passport screen's guest login sets it
		Intent guest = new Intent().putExtra("token", "[" + NPCSdkManager.getInstance().loginedUserData.token + "]")
				.putExtra("extra", "{}").putExtra("user", new Object[]{true, uid, null, "isGuest"});
		// The guest result carries the session token in brackets and a user array marked
		// "isGuest". With SDK_ENTRY set, it raises the bind tip dialog.
		game.sdk.onActivityResult(1000, 1009, guest);
		until(() -> ShadowDialog.getLatestDialog() != null);
		// Reset as soon as the tip shows, so later tests don't run with the guest entry still set
		// in the static field.
		GlobalConfig.SDK_ENTRY = "";
		Dialog tip = ShadowDialog.getLatestDialog();
		// dialog_cancel is looked up by name, and pressing it opens the bind screen here.
		tip.findViewById(tip.getContext().getResources().getIdentifier("dialog_cancel", "id", game.getPackageName())).performClick();
		AccountBindActivity bind = opened(AccountBindActivity.class);
		String phone = newPhone();
		assertEquals("绑定成功", submitBind(bind, phone));
		assertEquals(phone, GameServer.find(uid).get(0).mobile);
	}

	@Test
	public void checksPhoneEmailAndBoundPhone() throws Exception {
		logIn();
		AccountBindActivity bind = openBind("phone");
		// Empty input and a too-short number each produce their own toast.
		assertEquals("请输入手机号", clickToast(bind, "clickarea_bind_code"));
		type(bind, "editText_bind_address", "12345");
		assertEquals("请输入正确的手机号", clickToast(bind, "clickarea_bind_code"));

		String phone = newPhone();
		// Setting the number directly on the server record makes the submit fail with the
		// already-bound text.
		GameServer.find(uid).get(0).mobile = phone;
		assertEquals("手机号已经被绑定了", submitBind(bind, phone));

		AccountBindActivity mail = openBind("email");
		type(mail, "editText_bind_address", "not-a-mail");
		assertEquals("无效的邮箱地址", clickToast(mail, "clickarea_bind_code"));
	}

	@Test
	public void closedScreenStopsItsOrientationSensor() throws Exception {
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// Adds an accelerometer so the screen has a sensor to listen to. The listener count taken
		// before opening is the baseline.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		logIn();
		int before = shadowOf(sensors).getListeners().size();
		accountAction("AccountBind", "phone");
		until(() -> shadowOf(game).peekNextStartedActivity() != null);
		ActivityController<AccountBindActivity> bind = Robolectric.buildActivity(AccountBindActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		assertEquals(before + 1, shadowOf(sensors).getListeners().size());
		bind.get().finish();
		// After finish, pause, stop and destroy, the listener count must be back at the baseline.
		bind.pause().stop().destroy();
		assertEquals(before, shadowOf(sensors).getListeners().size());
	}

	/**
	 * Runs the AccountBind action with "phone" or "email" and returns the screen it opens.
	 */
	private AccountBindActivity openBind(String type) throws Exception {
		accountAction("AccountBind", type);
		return opened(AccountBindActivity.class);
	}

	private static String textOf(AccountBindActivity a, String id) {
		return ((android.widget.TextView) view(a, id)).getText().toString();
	}
}
