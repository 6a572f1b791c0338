/*
 * Drives the SDK's login screen through its views as a user would, against the loopback game
 * server. It checks results on the screen (result code, toast, visible view) and in the server's
 * stored accounts. Each test reaches the screen through loginScreen, which switches the platform
 * to the NPC implementation first. Tests that need an existing account call logIn and bindPhone
 * before that, so the account has a phone. show and guestView change the visible view through
 * ViewManager, as the screen's own buttons do.
 */
package com.zenravio.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.zenravio.sdk.ViewManager;
import com.zenravio.sdk.caui.CAParam;
import com.zenravio.sdk.caui.Http_CA;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.view.NpcGuestFastLoginView;

import loopback.GameServer;

/**
 * The login screen's HTTP parts (Http_CA, URL_* strings): mobile registration (result 1008), password
 * reset by phone, guest and account login; and NPCSdkManager.requestPayToken.
 */
public class LoginHttpTest extends AccountTestBase {

	@Test
	public void registersByMobile() throws Exception {
		LoginActivity login = loginScreen();
		show(login, "view_mobileRegister");
		String phone = newPhone();
		type(login, "editText_m_phone", phone);
		// The code typed is the one the server logged for this phone when "get code" was pressed,
		// so registration passes the code check.
		type(login, "editText_m_code", code(login, "clickarea_m_code", phone));
		type(login, "editText_m_pwd", "regpass1");
		click(login, "button_m_reg");
		until(login::isFinishing);
		// 1008 is the result code the screen finishes with on success. The "result" extra holds
		// the account's fields joined by commas, hence the "mobile,<phone>" match.
		assertEquals(1008, shadowOf(login).getResultCode());
		String result = shadowOf(login).getResultIntent().getStringExtra("result");
		assertTrue(result, result.contains("mobile," + phone));
		assertEquals(phone, GameServer.find(phone).get(0).mobile);
	}

	@Test
	public void resetsPasswordByPhone() throws Exception {
		logIn();
		// The reset flow needs a phone already bound to an account; an unbound phone is refused at
		// the code request, as checksResetAndRegisterInput shows.
		String phone = bindPhone();
		LoginActivity login = loginScreen();
		show(login, "view_resetPwd");
		type(login, "editText_reset_phone", phone);
		type(login, "editText_reset_code", code(login, "clickarea_rest_code", phone));
		type(login, "editText_reset_pwd", "reset_99");
		assertEquals("密码重置成功", clickToast(login, "button_reset_submit"));
		assertEquals("reset_99", GameServer.find(phone).get(0).password);
		// After a reset the screen returns to the login view with the phone already filled in as
		// the account name.
		until(() -> view(login, "view_login").getVisibility() == View.VISIBLE);
		assertEquals(phone, ((TextView) view(login, "editText_verlogin_name")).getText().toString());
	}

	@Test
	public void checksResetAndRegisterInput() throws Exception {
		LoginActivity login = loginScreen();
		show(login, "view_resetPwd");
		// The checks are asserted in this order: phone format, then whether the phone is bound,
		// then on submit the password length (fewer than 6 characters is refused).
		type(login, "editText_reset_phone", "1234");
		assertEquals("请输入正确的手机号码", clickToast(login, "clickarea_rest_code"));
		String unbound = newPhone();
		type(login, "editText_reset_phone", unbound);
		assertEquals("该手机没有绑定账号", clickToast(login, "clickarea_rest_code"));
		type(login, "editText_reset_code", "123456");
		type(login, "editText_reset_pwd", "abc");
		assertEquals("密码长度不能小于6位", clickToast(login, "button_reset_submit"));

		show(login, "view_mobileRegister");
		type(login, "editText_m_phone", "1234");
		type(login, "editText_m_code", "123456");
		// Registration checks the phone format on submit, even when a code is present.
		assertEquals("请输入正确的手机号码", clickToast(login, "button_m_reg"));
		type(login, "editText_m_phone", unbound);
		type(login, "editText_m_code", "");
		// The toast is cleared first so a leftover toast from the previous step can't pass the
		// null check below.
		ShadowToast.reset();
		click(login, "button_m_reg");
		// until(() -> true) never loops: it only idles the main looper once, so a toast posted by
		// the click would show up before the check.
		until(() -> true);
		assertNull("an empty code sends nothing", ShadowToast.getLatestToast());
	}

	@Test
	public void logsInOverHttpAsGuestAndByAccount() throws Exception {
		logIn();
		String phone = bindPhone();
		// Index 2 of the logged-in user array is paired below with the bound phone as a stored
		// login.
		String pwd = (String) NPCSdkManager.getInstance().loginedUserData.user[2];
		LoginActivity login = loginScreen();
		// With no saved record the guest view logs in as a guest, and the result says so with
		// "isGuest,true".
		guestView(login);
		until(login::isFinishing);
		assertEquals(1008, shadowOf(login).getResultCode());
		assertTrue(shadowOf(login).getResultIntent().getStringExtra("result").contains("isGuest,true"));

		LoginActivity byPhone = loginScreen();
		// A "guestRecord" entry in stackMap makes the guest view log in with that name and
		// password instead of as a guest.
		NPCSdkManager.getInstance().stackMap.put("guestRecord", new String[]{phone, pwd}); // login/mobilelogin
		guestView(byPhone);
		until(byPhone::isFinishing);
		assertEquals(1008, shadowOf(byPhone).getResultCode());

		LoginActivity wrong = loginScreen();
		String name = (String) NPCSdkManager.getInstance().loginedUserData.user[1];
		NPCSdkManager.getInstance().stackMap.put("guestRecord", new String[]{name, "wrongpw"}); // login/login
		guestView(wrong);
		// A wrong password leaves the screen open and falls back to the login view.
		until(() -> view(wrong, "view_login").getVisibility() == View.VISIBLE);
		assertTrue(!wrong.isFinishing());
	}

	@Test
	public void requestsPayToken() throws Exception {
		// requestPayToken needs no login here; the role fields are sent as set on CAParam.
		CAParam param = new CAParam();
		param.setServerid("1");
		param.setAccountname("u100001");
		param.setRoleid("r1");
		param.setRolename("勇者");
		param.setAgent("20");
		param.setChannel("2");
		param.setTh3_userid("qq1");
		String[] got = new String[2];
		NPCSdkManager.getInstance().requestPayToken(game, param, (state, obj) -> {
			got[1] = obj == null ? null : (String) obj[0];
			got[0] = state;
		});
		until(() -> got[0] != null);
		// State "200" with a 32-character token in obj[0]. A 32-character "sdktoken" is also left
		// in Http_CA.params.
		assertEquals("200", got[0]);
		assertEquals(32, got[1].length());
		assertEquals(32, Http_CA.params.get("sdktoken").length());
	}

	/** Shows a view of the login screen as its buttons do (ViewManager). */
	private static void show(LoginActivity login, String id) {
		// ViewManager is per screen and hides the other views when one is shown.
		ViewManager.getInstance(login).showView(view(login, id));
	}

	/** The guest fast-login view, which logs in over HTTP as soon as it is shown. */
	private static void guestView(LoginActivity login) {
		// A saved account may start a fast login by itself. Pressing "change" stops it, so the
		// guest view below is the only login in flight.
		if (view(login, "view_fastLogin").getVisibility() == View.VISIBLE) {
			click(login, "clickarea_f_change"); // the user stops the fast login of the saved account
		}
		// The view is built and attached next to view_login because showView switches among
		// siblings of that parent.
		NpcGuestFastLoginView guest = new NpcGuestFastLoginView(login);
		((ViewGroup) view(login, "view_login").getParent()).addView(guest);
		ViewManager.getInstance(login).showView(guest);
	}
}
