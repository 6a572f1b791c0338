/*
 * Opens ModPwdActivity directly with the same "params" array Platform's SdkModPwd uses. It changes
 * the logged-in account's password with a code the loopback server logged for the bound phone or
 * email, then checks the toast and the server's stored password. Tests log in and bind a phone
 * first, so the account has somewhere to send the code. The last test checks that the screen adds
 * one sensor listener while open and removes it once destroyed.
 */
package com.zenravio.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import com.zenravio.sdk.manage.NPCSdkManager;

import loopback.GameServer;

/** ModPwdActivity: a new password by a code sent to the bound phone (4000, 4001, 2021) or email (5000, 5001, 2024). */
public class ModPwdTest extends AccountTestBase {

	@Test
	public void changesPasswordByPhone() throws Exception {
		logIn();
		String phone = bindPhone();
		assertEquals("密码重置成功", change("mobile", phone, "newpass1"));
		assertEquals("newpass1", GameServer.find(phone).get(0).password);
	}

	@Test
	public void changesPasswordByEmail() throws Exception {
		logIn();
		bindPhone();
		String mail = "m" + System.nanoTime() + "@mail.example";
		// The email is written straight into the server's record for this account, so the email
		// code request finds it without a bind step.
		GameServer.find(uid).get(0).email = mail;
		assertEquals("密码重置成功", change("email", mail, "mailpass"));
		assertEquals("mailpass", GameServer.find(mail).get(0).password);
	}

	@Test
	public void checksPhoneCodeAndPassword() throws Exception {
		logIn();
		String phone = bindPhone();
		ModPwdActivity mod = open("phone");
		// Validation order as asserted: empty phone, then phone format, both on "get code". On
		// submit, the phone format comes before password length.
		assertEquals("请输入手机号", clickToast(mod, "clickarea_mod_code"));
		type(mod, "editText_mod_phone", "2345678901");
		assertEquals("请输入正确的手机号", clickToast(mod, "clickarea_mod_code"));
		type(mod, "editText_mod_code", "123456");
		type(mod, "editText_mod_pwd", "abc");
		assertEquals("请输入正确的手机号码", clickToast(mod, "button_mod_submit"));
		type(mod, "editText_mod_phone", phone);
		assertEquals("密码长度不能小于6位", clickToast(mod, "button_mod_submit"));
		type(mod, "editText_mod_pwd", "abcdef");
		// With a valid phone and password but a made-up code, the request reaches the server. Its
		// 401 refusal comes back as the toast text.
		assertEquals("连接异常，错误代码:401", clickToast(mod, "button_mod_submit"));
		type(mod, "editText_mod_code", "");
		ShadowToast.reset();
		click(mod, "button_mod_submit");
		// A single idle of the main looper is enough for a toast from the click to appear; none
		// means no request was sent.
		until(() -> true);
		assertNull("an empty code sends nothing", ShadowToast.getLatestToast());
	}

	@Test
	public void closedScreenStopsItsOrientationSensor() throws Exception {
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added so the screen has a sensor to register for. Counts are
		// compared to "before" because the game may already hold listeners.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		int before = shadowOf(sensors).getListeners().size();
		Intent intent = new Intent(game, ModPwdActivity.class).putExtra("params", new Object[]{"18", "20", "2", "release", "u1", "phone"});
		ActivityController<ModPwdActivity> mod = Robolectric.buildActivity(ModPwdActivity.class, intent).setup();
		assertEquals(before + 1, shadowOf(sensors).getListeners().size());
		// finish and then pause, stop and destroy, in the order Android closes a screen; the
		// listener count must fall back to "before".
		mod.get().finish();
		mod.pause().stop().destroy();
		assertEquals(before, shadowOf(sensors).getListeners().size());
	}

	/** Sets a new password by the code sent to {@code to} on the screen of that type; returns the toast. */
	private String change(String modType, String to, String pwd) throws Exception {
		ModPwdActivity mod = open(modType);
		type(mod, "editText_mod_phone", to);
		type(mod, "editText_mod_code", code(mod, "clickarea_mod_code", to));
		type(mod, "editText_mod_pwd", pwd);
		return clickToast(mod, "button_mod_submit");
	}

	/** The screen as Platform's SdkModPwd opens it ("params": appid, agent, channel, model, account, modType). */
	private ModPwdActivity open(String modType) throws Exception {
		Object[] user = NPCSdkManager.getInstance().loginedUserData.user;
		// user[1] is passed as the account, matching the fifth slot of the params array.
		Intent intent = new Intent(game, ModPwdActivity.class).putExtra("params", new Object[]{field("appid"), field("agent"), field("channel"), field("model"), user[1], modType});
		return Robolectric.buildActivity(ModPwdActivity.class, intent).setup().get();
	}
}
