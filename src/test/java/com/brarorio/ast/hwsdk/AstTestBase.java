/*
 * Robolectric base for the SDK tests. Before each test it builds a plain activity to act as the
 * game, binds the billing intent to a BillingStandIn, clears the SDK user and registers login and
 * logout listeners. Every listener call is appended to events as one text line. Tests drive the
 * SDK through sdk, then block in await until a line with the wanted prefix appears, and that line
 * is consumed. screen and answer run the activity the SDK started and feed back the result the
 * host would return.
 */
package com.brarorio.ast.hwsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStandIn;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.listener.BindDsfListener;
import com.brarorio.ast.hwsdk.listener.InitCallbackListener;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.LogoutCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.AstAppInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import loopback.AstServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's side of a run: its activity, the listeners it sets, and the host's answers to the SDK's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AstTestBase {
	protected final AstGamePlatform sdk = AstGamePlatform.getInstance();
	/**
	 * CopyOnWriteArrayList because listeners may add lines from SDK threads while await iterates
	 * and removes on the test thread; each loop walks a snapshot, so a removal cannot throw
	 * ConcurrentModificationException.
	 */
	protected final List<String> events = new CopyOnWriteArrayList<String>();
	protected AstServer server;
	protected Activity game;
	protected BillingStandIn store;

	protected final BindDsfListener bindListener = new BindDsfListener() {
		public void bindSuccess(int code, UserInfo u) {
			events.add("bind " + u.getUserId());
		}

		public void bindFail(int code, String msg) {
			events.add("bindFail " + code + " " + msg);
		}
	};

	@Before
	public void startGame() throws Exception {
		// The loopback server is looked up with the SDK's signing key; subclasses read what it
		// recorded.
		server = AstServer.shared(SdkInfoConfig.server_md5_key);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		store = new BillingStandIn(game.getApplicationContext());
		// Any bindService for this action aimed at the Play Store package connects to store, so
		// the SDK's billing calls reach the BillingStandIn.
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf((Application) game.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
				billing, new ComponentName("com.android.vending", "Billing"), store);
		// Reset before the listeners are set, so each test begins signed out whatever the platform
		// object held before.
		sdk.setUserInfo(null);
		sdk.setLoginCallbackListener(new LoginCallbackListener() {
			public void loginSuccess(int code, UserInfo u) {
				events.add("login " + u.getUserId());
			}

			public void loginFail(int code, String msg) {
				events.add("loginFail " + code + " " + msg);
			}
		});
		sdk.setLogoutCallbackListener(new LogoutCallbackListener() {
			public void logoutSuccess() {
				events.add("logout");
			}

			public void logoutFail() {
			}
		});
	}

	protected void init(int gameId) {
		AstAppInfo info = new AstAppInfo();
		info.setGameId(gameId);
		info.setGameName("test game");
		info.setSource("gp");
		sdk.init(game, info, new InitCallbackListener() {
			public void initSuccess() {
				events.add("init");
			}

			public void initFail(String msg) {
				events.add("initFail " + msg);
			}
		});
	}

	/**
	 * Waits for "login <id>"; substring(6) drops the six characters of "login ", so "login 42"
	 * gives "42". A failure line starts "loginFail" without the space, never matches, and ends in
	 * a timeout.
	 */
	protected String login() {
		sdk.login(game);
		return await("login ").substring(6);
	}

	/** Runs the main thread until the condition holds (10 s at most). */
	protected static void await(BooleanSupplier condition) {
		// 500 rounds of 20 ms make the 10 s bound; the main looper is idled each round so
		// callbacks posted to it run on the test thread.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out");
	}

	/** Waits for the next listener call starting with prefix and takes it. */
	protected String await(final String prefix) {
		// A one-element array lets the lambda hand the match back out.
		final String[] found = new String[1];
		await(() -> {
			for (String e : events) {
				if (e.startsWith(prefix)) {
					found[0] = e;
					// Only the first matching line is taken and removed, so a second await with
					// the same prefix waits for the next call.
					events.remove(e);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The SDK screen the game's last call started, running. */
	protected <T extends Activity> T screen(Class<T> type) {
		// Takes the next started intent, fails if it names another class, then builds that
		// activity from the intent and runs it through setup.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The host answers the sign-in (or share) screen the SDK screen asked for. */
	protected static void answer(Activity screen, int resultCode, Intent data) {
		// Pops the screen's next startActivityForResult request and delivers resultCode and data
		// to it for that request.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(request, resultCode, data);
	}

	/**
	 * The extras a sign-in answer carries: the account's id and name.
	 */
	protected static Intent account(String id, String name) {
		return new Intent().putExtra("id", id).putExtra("name", name);
	}
}
