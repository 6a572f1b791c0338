/*
 * Plays login, registration, phone, guest, QQ, Google, real-name, account-switch and exit flows
 * through GameActivity's sdk against local game servers. Each flow calls an sdk method with cb,
 * which stores the latest state and parameter in answer. The test takes the screen the game
 * started, types and clicks by view id name, and pumps the main looper with real sleeps so server
 * replies arrive. close then hands the finished screen's result back to the game and waits for
 * answer, whose second entry is a String array with the uid first. Names and phone numbers are
 * time-based so repeated runs on the same servers rarely reuse them.
 */
package com.zenravio.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.brarorio.ast.hwsdk.activity.login.GoogleLoginActivity;
import com.zenravio.caui.R;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.ui.ChildAccountActivity;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.ui.RealNameAuthActivity;

import game.GameActivity;
import game.Servers;
import game.StartGame;
import loopback.GameServer;
import platform.common.Base64;
import platform.common.SharedPreferencesUtil;

/** Login, logout and exit as a player goes through them, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private GameActivity game;
	/**
	 * The intent of the screen in front; handBack must answer this exact request.
	 */
	private Intent asked;
	private Object[] answer;
	/**
	 * cb overwrites answer and waitAnswer polls for non-null, so answer must be reset to null
	 * before each call whose answer is wanted.
	 */
	private final HelperCallback cb = new HelperCallback() {
		public void callback(int state, Object param) {
			answer = new Object[]{state, param};
		}
	};

	/** The game after init; a saved server config with enableNpcLogin gives the official screens. */
	private void start(boolean npc) throws Exception {
		Servers.startAll();
		if (npc) {
			SharedPreferencesUtil.save(org.robolectric.RuntimeEnvironment.getApplication(), "appconf", "sdkconfig",
					Base64.encode("{\"android\":{\"enableNpcLogin\":true}}".getBytes()));
		}
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		game.sdk.init(game, cb);
		waitAnswer();
	}

	private void waitAnswer() throws Exception {
		// At most 200 pumps, about 6 s of real sleep; it returns quietly with no answer, leaving
		// the caller's read of answer to fail.
		for (int i = 0; i < 200 && answer == null; i++) {
			pump();
		}
	}

	private void pump() throws Exception {
		// idleFor advances the looper clock 50 ms and runs what is due; the sleep gives server
		// threads real time.
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		Thread.sleep(30);
	}

	private <T extends Activity> T screen(Class<T> type) {
		asked = shadowOf(game).getNextStartedActivity();
		// Also drops the matching for-result record, so later reads of for-result requests see
		// only newer ones.
		shadowOf(game).getNextStartedActivityForResult();
		assertEquals(type.getName(), asked.getComponent().getClassName());
		return Robolectric.buildActivity(type, asked).setup().get();
	}

	private LoginActivity login() throws Exception {
		answer = null;
		game.sdk.login(game, cb);
		return screen(LoginActivity.class);
	}

	private void type(Activity a, String id, String text) {
		((TextView) StartGame.find(a, id)).setText(text);
	}

	private void click(Activity a, String id) throws Exception {
		// Ten pumps, about 300 ms of real time, after each click let the screen and server answer.
		StartGame.find(a, id).performClick();
		for (int i = 0; i < 10; i++) {
			pump();
		}
	}

	/** Waits for the screen to close, hands its result to the game and returns the callback's state. */
	private int close(Activity a) throws Exception {
		answer = null;
		handBack(a);
		waitAnswer();
		return (Integer) answer[0];
	}

	private void handBack(Activity a) throws Exception {
		// Waits up to 200 pumps for the screen to finish itself, then delivers its result code and
		// intent to the game for the request in asked.
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			pump();
		}
		shadowOf(game).receiveResult(asked, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void register(LoginActivity la, String name, String pwd, String pwd2) throws Exception {
		type(la, "editText_uname_name", name);
		type(la, "editText_uname_pwd1", pwd);
		type(la, "editText_uname_pwd2", pwd2);
		click(la, "button_uname_register");
	}

	private static String newName() {
		// nanoTime modulo 100000000 gives up to eight digits, e.g. "hero12345678".
		return "hero" + System.nanoTime() % 100000000;
	}

	@Test
	public void registerLogoutAndLogInWithTheSavedAccount() throws Exception {
		start(true);
		String name = newName();
		LoginActivity la = login();
		// The quick-login icon, then the register area, opens the username registration form.
		click(la, "image_quick_jle_v3");
		click(la, "clickarea_l_register");
		register(la, name, "secret1", "secret1");
		assertEquals(HelperCode.SUCCESS, close(la));
		String uid = ((String[]) answer[1])[0];

		answer = null;
		game.sdk.logout(game, cb);
		waitAnswer();
		assertEquals(HelperCode.SUCCESS, answer[0]);

		// The saved account name is prefilled, and logging in gives the same uid as registration.
		la = login();
		assertEquals(name, ((TextView) StartGame.find(la, "text_vlogin_account")).getText().toString());
		click(la, "button_vlogin_login");
		assertEquals(HelperCode.SUCCESS, close(la));
		assertEquals(uid, ((String[]) answer[1])[0]);

		la = login(); // the player deletes the only saved account from the drop-down list
		click(la, "text_vlogin_account");
		// The account list is a popup window; deleting row 0 removes the only saved account, so
		// login now gives a toast instead.
		ListView rows = shadowOf(game.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview_passport_pw);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.pop_passport_delete).performClick();
		click(la, "button_vlogin_login");
		assertEquals("请使用其他账号登录", toast());
	}

	@Test
	public void registrationAndPasswordChecksThenPasswordLogin() throws Exception {
		start(true);
		String name = newName();
		LoginActivity la = login();
		click(la, "image_quick_jle_v3");
		click(la, "clickarea_l_register");
		// An all-digit name and then mismatched passwords are refused with their tips before a
		// valid registration succeeds.
		register(la, "12345678", "secret1", "secret1");
		assertEquals(la.getString(R.string.sdk_tip_uname_pureNum), toast());
		register(la, name, "secret1", "secret2");
		assertEquals(la.getString(R.string.sdk_tip_uname_repeatPwdError), toast());
		register(la, name, "secret1", "secret1");
		assertEquals(HelperCode.SUCCESS, close(la));

		la = login();
		click(la, "text_passport_otheracc");
		click(la, "image_quick_jle_v3");
		click(la, "clickarea_l_register");
		// Registering the same name again is refused; the password form then rejects an empty
		// name, a 3-character password and a wrong password before the right one.
		register(la, name, "secret9", "secret9");
		assertEquals("账号已经存在", toast());
		click(la, "clickarea_uname_login");
		type(la, "editText_verlogin_name", "");
		click(la, "button_l_enter");
		assertEquals(la.getString(R.string.sdk_tip_login_acc), toast());
		type(la, "editText_verlogin_name", name);
		type(la, "editText_verlogin_pwd", "123");
		click(la, "button_l_enter");
		assertEquals(la.getString(R.string.sdk_tip_login_pwd), toast());
		type(la, "editText_verlogin_pwd", "wrong12");
		click(la, "button_l_enter");
		assertEquals("密码错误", toast());
		type(la, "editText_verlogin_pwd", "secret1");
		click(la, "button_l_enter");
		assertEquals(HelperCode.SUCCESS, close(la));

		la = login();
		click(la, "text_passport_otheracc");
		click(la, "image_quick_jle_v3");
		click(la, "clickarea_l_register");
		// Closing the registration form finishes the whole LoginActivity.
		click(la, "image_ureg_close");
		assertTrue(la.isFinishing());
	}

	@Test
	public void phoneLoginWithTheSmsCodeAndTheChildAccountPicker() throws Exception {
		start(true);
		// 10000000 plus nanoTime modulo 90000000 lies in 10000000..99999999, so the number has 11
		// digits.
		String phone = "139" + (10000000 + System.nanoTime() % 90000000);
		game.sdk.platform.doAction("SetLoginConfig", new Object[]{"0"});
		LoginActivity la = login();
		// With login config "0" the QQ icon is gone from the quick-login row.
		assertEquals(View.GONE, StartGame.find(la, "view_login_quick").findViewById(R.id.image_quick_qq_v3).getVisibility());
		click(la, "image_quick_phone3");
		// A 5-digit number is refused with the phone tip.
		type(la, "text_vlogin_account", "12345");
		click(la, "button_vlogin_login");
		assertEquals(la.getString(R.string.sdk_tip_mReg_phone), toast());
		smsLogin(la, phone);
		assertEquals(HelperCode.SUCCESS, close(la));
		String uid = ((String[]) answer[1])[0];

		// A second account on the same number: the server answers both and the player picks one.
		String name = newName();
		game.sdk.platform.doAction("SetLoginConfig", new Object[]{"63"});
		la = login();
		click(la, "text_passport_otheracc");
		click(la, "image_quick_jle_v3");
		click(la, "clickarea_l_register");
		register(la, name, "secret1", "secret1");
		close(la);
		// Setting the phone on the server side gives that number two accounts.
		GameServer.find(name).get(0).mobile = phone;
		la = login();
		click(la, "text_passport_otheracc");
		click(la, "image_quick_phone3");
		smsLogin(la, phone);
		// Not close: the game answers with ChildAccountActivity instead of cb, so the loop polls
		// for that started activity.
		handBack(la);
		for (int i = 0; i < 50 && shadowOf(game).peekNextStartedActivity() == null; i++) {
			pump();
		}
		Activity child = screen(ChildAccountActivity.class);
		click(child, "btn_child_account_uid");
		assertEquals(HelperCode.SUCCESS, close(child));
		// The chosen child account is the first phone account, so the uid matches.
		assertEquals(uid, ((String[]) answer[1])[0]);
	}

	@Test
	public void aRefusedPhoneCodeOffersGuestLoginAndTheGuestIsSaved() throws Exception {
		start(true);
		String phone = "136" + (10000000 + System.nanoTime() % 90000000);
		// The server refuses a code for this number, and the SDK offers guest login in a dialog.
		GameServer.shared().refuseCodeTo = phone;
		LoginActivity la = login();
		click(la, "image_quick_phone3");
		type(la, "text_vlogin_account", phone);
		click(la, "button_vlogin_login");
		TextView guest = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel);
		assertEquals("游客登录", guest.getText().toString());
		guest.performClick();
		assertEquals(HelperCode.SUCCESS, close(la));
		String uid = ((String[]) answer[1])[0];
		// The server marks the new account as a guest.
		assertTrue(GameServer.find(uid).get(0).guest);

		la = login();
		// The next login screen holds the saved guest, and logging in returns the same uid.
		assertTrue(la.passportHasGuest());
		click(la, "button_vlogin_login");
		assertEquals(HelperCode.SUCCESS, close(la));
		assertEquals(uid, ((String[]) answer[1])[0]);
	}

	private void smsLogin(LoginActivity la, String phone) throws Exception {
		type(la, "text_vlogin_account", phone);
		click(la, "button_vlogin_login");
		String code = GameServer.codeFor(phone);
		ViewGroup boxes = (ViewGroup) StartGame.find(la, "verificationCodeInput");
		for (int i = 0; i < code.length(); i++) {
			((TextView) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
		}
	}

	@Test
	public void mobileRegistrationAndQqSignIn() throws Exception {
		start(true);
		String phone = "137" + (10000000 + System.nanoTime() % 90000000);
		LoginActivity la = login();
		click(la, "image_quick_jle_v3");
		click(la, "clickarea_l_register");
		click(la, "clickarea_uname_mreg");
		type(la, "editText_m_phone", phone);
		click(la, "clickarea_m_code");
		// The code is read back from the server, as the player would read the SMS.
		type(la, "editText_m_code", GameServer.codeFor(phone));
		type(la, "editText_m_pwd", "secret1");
		click(la, "button_m_reg");
		assertEquals(HelperCode.SUCCESS, close(la));
		String[] user = (String[]) answer[1];
		// The current token list contains the second entry of the login answer.
		game.sdk.platform.doAction("GetCurUserToken", null);
		assertTrue(Arrays.asList(game.sdk.platform.getResult()).contains(user[1]));
		game.sdk.realnameAuth(game);
		pump();
		Activity auth = screen(RealNameAuthActivity.class);
		type(auth, "editText_realname_name", "张三");
		type(auth, "editText_realname_idcard", "11010519491231002X");
		click(auth, "button_realname_submit");
		// The real-name submit is sent off; the loop waits up to 200 pumps until the server
		// records the id card.
		for (int i = 0; i < 200 && GameServer.find(user[0]).get(0).idcard == null; i++) {
			pump();
		}
		assertEquals("11010519491231002X", GameServer.find(user[0]).get(0).idcard);

		la = login();
		click(la, "text_passport_otheracc");
		click(la, "image_quick_qq_v3");
		// The QQ icon asks the host for a result; an OK answer with openid and access_token
		// completes login.
		shadowOf(la).receiveResult(shadowOf(la).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("openid", "qq" + System.nanoTime()).putExtra("access_token", "t1"));
		assertEquals(HelperCode.SUCCESS, close(la));
	}

	@Test
	public void googleSignInIsCheckedByTheGameServerThenTheOfficialScreensTakeOver() throws Exception {
		// Without the saved config, googleLogin goes through GoogleLoginActivity, and the server
		// records appid 18 for the new account.
		start(false);
		answer = null;
		game.sdk.doPlatformAction(game, "googleLogin", "", "", cb);
		pump();
		Activity google = screen(GoogleLoginActivity.class);
		shadowOf(google).receiveResult(shadowOf(google).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("id", "g" + System.nanoTime()).putExtra("name", "Cy"));
		waitAnswer();
		assertEquals(HelperCode.SUCCESS, answer[0]);
		assertEquals("18", GameServer.find(((String[]) answer[1])[0]).get(0).appid);

		// After InitNpcImpl, login opens LoginActivity; pressing back closes it with FAIL.
		game.sdk.platform.doAction("InitNpcImpl", null);
		LoginActivity la = login();
		la.onBackPressed();
		assertEquals(HelperCode.FAIL, close(la));
	}

	@Test
	public void theLoginScreenOpensThroughItsOwnShow() throws Exception {
		start(true);
		// The static show with 1 starts LoginActivity with the quick-login row visible.
		LoginActivity.show(game, 1);
		LoginActivity la = screen(LoginActivity.class);
		assertEquals(View.VISIBLE, StartGame.find(la, "view_login_quick").getVisibility());
	}

	@Test
	public void switchAccountRestartsTheGameAndExitAsksFirst() throws Exception {
		start(true);
		NPCSdkManager.getInstance().logoutAccout();
		pump();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming the switch dialog makes the SDK log putAction:[RestartGame] under
		// NpcSdkHelper.TAG, which the loop scans for.
		dialog.findViewById(R.id.dialog_confirm).performClick();
		boolean restarted = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NpcSdkHelper.TAG)) {
			restarted |= item.msg.equals("putAction:[RestartGame]");
		}
		assertTrue(restarted);

		// Exit opens a new dialog, distinct from the switch dialog, and it is showing.
		game.sdk.exit(game, cb);
		pump();
		assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
	}
}
