/*
 * Exercises the game platform SDK end to end against a recording test server: initialisation and
 * first activation, registration and token login, account history and remembered accounts, Google
 * and Facebook binding and sign-in, and event and error log upload. Each test calls init, then
 * waits for listener events emitted by the SDK and asserts their text. Bind and sign-in screens
 * are answered with a result code and an account. Server-side checks poll the recorded requests
 * and log lines until one matches.
 */
package com.brarorio.ast.hwsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Parcel;

import com.brarorio.ast.hwsdk.activity.bind.FacebookBindActivity;
import com.brarorio.ast.hwsdk.activity.bind.GoogleBindActivity;
import com.brarorio.ast.hwsdk.activity.login.FacebookLoginActivity;
import com.brarorio.ast.hwsdk.activity.login.GoogleLoginActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.regist.RegHandler;
import com.brarorio.ast.hwsdk.listener.GetGaidListener;
import com.brarorio.ast.hwsdk.manager.GameDataUploadManage;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;

public class AstGamePlatformTest extends AstTestBase {

	@Test
	public void initReportsFirstActivationWithTheAdIdAndRejectsGameIdZero() throws Exception {
		sdk.setGetGaidListener(new GetGaidListener() {
			public void success(String gaid) {
				events.add("gaid " + gaid);
			}
		});
		// Game id 0 must fail with the empty-id message before id 7 initialises successfully.
		init(0);
		assertEquals("initFail GameId 为空", await("initFail"));
		init(7);
		assertEquals("init", await("init"));
		// Reads the ad id directly, so the value sent to the listener and in firstActive.action
		// can be compared with it.
		String gaid = AdvertisingIdClient.getAdvertisingIdInfo(game).getId();
		assertEquals("gaid " + gaid, await("gaid"));
		// The activation request is sent asynchronously, so the test polls until one request
		// carries both the ad id and the device id.
		await(() -> server.requests.stream().anyMatch(r -> r[0].equals("firstActive.action")
				&& r[1].contains("gaid=" + gaid) && r[1].contains("device=" + SdkInfoConfig.deviceId)));
	}

	@Test
	public void loginRegistersThenLogsInByTokenAndKeepsEveryAccount() {
		init(7);
		String first = login();
		// A second login must yield the same user id as the first.
		assertEquals(first, login());
		sdk.newAccount(game);
		assertEquals("logout", await("logout"));
		// substring(6) strips the "login " prefix, leaving the user id.
		String second = await("login ").substring(6);
		assertNotEquals(first, second);
		assertEquals(2, GameUtils.getHistoryUserList(game).size());
		Parcel parcel = Parcel.obtain();
		// Round-trips the first history entry through a Parcel; it must be the newer account,
		// second, with its user id intact.
		GameUtils.getHistoryUserList(game).get(0).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals(second, GameAccount.CREATOR.createFromParcel(parcel).getUserId());
		sdk.logout(game);
		assertEquals("logout", await("logout"));
		assertNull(sdk.getUserInfo());
	}

	@Test
	public void rejectedTokenDropsTheSavedAccountAndBadTicketIsRefused() {
		init(7);
		String user = login();
		// Saves and remembers the account with a token the server rejects, so the next login fails
		// with 11002 and both records are gone afterwards.
		GameUtils.saveAccountInfo(game, new GameAccount(1, user, user, "", "stale-token"));
		GameUtils.saveRememberAccount(game, new GameAccount(1, user, user, "", "stale-token"));
		assertEquals(user, GameUtils.loadRememberAccount(game).getUserId());
		sdk.login(game);
		assertEquals("loginFail 11002 accessToken错误", await("loginFail"));
		assertEquals(0, GameUtils.getHistoryUserList(game).size());
		assertNull(GameUtils.loadRememberAccount(game));
		// A guest account of type QUICK is saved, and removeGuest must leave the history empty.
		GameUtils.saveAccountInfo(game, new GameAccount(GameAccount.QUICK, user, "游客", null, "t"));
		GameUtils.removeGuest(game);
		assertEquals(0, GameUtils.getHistoryUserList(game).size());
		String key = SdkInfoConfig.server_md5_key;
		// Swapping the signing key makes signed requests fail with 11001; the finally block
		// restores it so later tests sign correctly.
		SdkInfoConfig.server_md5_key = "another key";
		try {
			sdk.login(game);
			assertEquals("loginFail 11001 签名错误", await("loginFail"));
			new RegHandler("ann", "secret", false, new HttpCallBack() {
				public void onFailure(int code, String msg, Object data) {
					events.add("regFail " + code + " " + msg);
				}
			}).post();
			assertEquals("regFail 11001 签名错误", await("regFail"));
		} finally {
			SdkInfoConfig.server_md5_key = key;
		}
	}

	@Test
	public void bindsAndUnbindsGoogleAndFacebookAccounts() {
		init(7);
		String user = login();
		sdk.bindGoogle(game, bindListener);
		// The bind screen is answered with RESULT_OK and an account whose id and nickname must
		// come back from getBindInfo.
		answer(screen(GoogleBindActivity.class), Activity.RESULT_OK, account("g-bind", "Ann"));
		assertEquals("bind " + user, await("bind"));
		assertEquals("g-bind", sdk.getBindInfo("google").getDsfId());
		assertEquals("Ann", sdk.getBindInfo("google").getNickname());
		sdk.bindFacebook(game, bindListener);
		answer(screen(FacebookBindActivity.class), Activity.RESULT_OK, account("fb-bind", "Ann B"));
		assertEquals("bind " + user, await("bind"));
		assertEquals("fb-bind", sdk.getBindInfo("facebook").getDsfId());
		sdk.unBindGoogle(game, bindListener);
		assertEquals("bind " + user, await("bind"));
		// After unbinding, getBindInfo for that provider returns null.
		assertNull(sdk.getBindInfo("google"));
		sdk.unBindFacebook(game, bindListener);
		assertEquals("bind " + user, await("bind"));
		assertNull(sdk.getBindInfo("facebook"));
	}

	@Test
	public void signsInWithFacebookAndGoogleAndReportsACancelledSignIn() {
		init(7);
		sdk.facebookLogin(game);
		answer(screen(FacebookLoginActivity.class), Activity.RESULT_OK, account("fb-login", "Bo"));
		String fbUser = await("login ").substring(6);
		assertEquals("fb-login", sdk.getBindInfo("facebook").getDsfId());
		sdk.googleLogin(game);
		answer(screen(GoogleLoginActivity.class), Activity.RESULT_OK, account("g-login", "Cy"));
		// A Google sign-in while the Facebook user is logged in first reports logout, then a
		// different user id.
		assertEquals("logout", await("logout"));
		assertNotEquals(fbUser, await("login ").substring(6));
		sdk.googleLogin(game);
		// Cancelled sign-ins report differently per provider: Google gives -1 with a failure
		// message, Facebook gives 0 with a cancel message.
		answer(screen(GoogleLoginActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("loginFail -1 google 登录失败", await("loginFail"));
		sdk.facebookLogin(game);
		answer(screen(FacebookLoginActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("loginFail 0 登录取消", await("loginFail"));
	}

	@Test
	public void eventAndErrorLogsReachTheServer() {
		init(7);
		String user = login();
		GameDataUploadManage.levelUp("r1", "s1", "30", "2");
		EventUtil.errorLog("boom", new IllegalStateException("bad state"));
		// Log lines are #-separated: game id, platform, event name, SDK version, device id, user
		// id, then the event's own fields.
		String prefix = "7#android#";
		String device = "#1.2.0#" + SdkInfoConfig.deviceId + "#";
		await(() -> server.logs.contains(prefix + "levelUp" + device + user + "#r1#s1#30#2"));
		// Error lines carry the message, a newline, then the exception's toString.
		await(() -> server.logs.stream().anyMatch(l -> l.startsWith(prefix + "error" + device)
				&& l.contains("#boom\njava.lang.IllegalStateException: bad state")));
	}
}
