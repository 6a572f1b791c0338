/*
 * Covers real-name verification two ways. The first two tests use the RealNameAuthActivity form
 * opened by realnameAuth. The third calls NPCSdkManager directly: checkRealName opens a web page,
 * and validateRealName answers by state code. A bound account is sent to the server and stored
 * there. Without binding, the logged-in third-party account is checked on the device only.
 */
package com.zenravio.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

import com.zenravio.sdk.floatset.ui.FloatWebActivity;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.moudles.CAConstants;

import loopback.GameServer;

/** RealNameAuthActivity (2022, a guest checked on the device) and NPCSdkManager's real-name calls over HTTP (URL_Realname). */
public class RealNameTest extends AccountTestBase {
	/**
	 * An 18-character id number that passes both checks. The failing numbers in these tests differ
	 * from it only in the last character or by a missing one.
	 */
	static final String VALID = "11010519491231002X";

	@Test
	public void passesRealNameCheckThenShowsItDone() throws Exception {
		logIn();
		bindPhone();
		// After bindPhone the account is known on the server, so a passing check stores the id
		// number in the server's record.
		game.sdk.realnameAuth(game);
		RealNameAuthActivity auth = opened(RealNameAuthActivity.class);
		type(auth, "editText_realname_name", "张三");
		type(auth, "editText_realname_idcard", VALID);
		assertEquals("实名认证成功", clickToast(auth, "button_realname_submit"));
		assertEquals(VALID, GameServer.find(uid).get(0).idcard);

		game.sdk.realnameAuth(game);
		// Once verified, a second open shows the message view instead of the form.
		assertEquals(View.VISIBLE, view(opened(RealNameAuthActivity.class), "view_realname_message").getVisibility());
	}

	@Test
	public void checksIdCardNumbersAndTrustsGuestsLocally() throws Exception {
		logIn();
		game.sdk.realnameAuth(game);
		RealNameAuthActivity auth = opened(RealNameAuthActivity.class);
		type(auth, "editText_realname_name", "李四");
		type(auth, "editText_realname_idcard", "110105194912310021");
		assertEquals("身份证号码校验错误，请检查后重新输入", clickToast(auth, "button_realname_submit"));
		// Seventeen characters get the length message rather than the check-digit message.
		type(auth, "editText_realname_idcard", "11010519491231002");
		assertEquals("身份证号码应为18位，前17位为数字", clickToast(auth, "button_realname_submit"));

		// the third account has no user name here: checked on the device only, kept in the "data" record
		type(auth, "editText_realname_idcard", VALID);
		assertEquals("实名认证成功", clickToast(auth, "button_realname_submit"));
		// Nothing reaches the server, yet the screen reports the account as verified.
		assertNull(GameServer.find(uid).get(0).idcard);
		assertTrue(auth.getRealNameVerifyState());
	}

	@Test
	public void checksAndValidatesOverHttp() throws Exception {
		NPCSdkManager sdk = NPCSdkManager.getInstance();
		String account = "web" + System.nanoTime();
		sdk.checkRealName(game, account);
		// checkRealName starts the page from the application, so the application's shadow is read
		// instead of the game's.
		Intent page = nextStarted();
		assertEquals(FloatWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(CAConstants.URL_web_realName, page.getStringExtra("url"));

		String[] ret = new String[1];
		sdk.validateRealName(game, account, "110105194912310021", "王五", (state, obj) -> ret[0] = state);
		until(() -> ret[0] != null);
		// The failing id number gives "400" and leaves getRA_State false. The valid one gives
		// "200" and sets it true.
		assertEquals("400", ret[0]);
		assertFalse(sdk.getRA_State(account));

		ret[0] = null;
		sdk.validateRealName(game, account, VALID, "王五", (state, obj) -> ret[0] = state);
		until(() -> ret[0] != null);
		assertEquals("200", ret[0]);
		assertTrue(sdk.getRA_State(account));
	}

	private static Intent nextStarted() {
		Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}
}
