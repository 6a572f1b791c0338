package com.zenravio.sdk.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.zenravio.agent.HelperCallback;
import com.zenravio.agent.NpcSdkHelper;
import com.zenravio.sdk.manage.NPCSdkManager;

import game.GameActivity;
import game.Servers;
import loopback.GameServer;
import platform.Platform;

/** The game with the stand-ins on loopback, a user who presses the SDK's screens, and a logged-in account. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
	protected GameActivity game;
	protected String uid;
	private volatile Object answer;

	@Before
	public void startGame() throws Exception {
		Servers.startAll();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		NPCSdkManager.getInstance().loginedUserData.clear();
	}

	/** init and login through NpcSdkHelper (the Agent_impl path: third account checked by 2011). */
	protected void logIn() {
		HelperCallback cb = (state, param) -> answer = state != 1 ? "FAIL" : param != null ? param : "OK";
		answer = null;
		game.sdk.init(game, cb);
		until(() -> answer != null);
		answer = null;
		game.sdk.login(game, cb);
		until(() -> answer != null);
		uid = ((String[]) answer)[0];
	}

	/** Binds a new phone to the logged-in account through the bind screen; the account's user becomes the bound one. */
	protected String bindPhone() throws Exception {
		accountAction("AccountBind", "phone");
		AccountBindActivity bind = opened(AccountBindActivity.class);
		String phone = newPhone();
		submitBind(bind, phone);
		until(bind::isFinishing);
		return phone;
	}

	/** Types a phone or email and the code sent to it on the bind screen, submits, and returns the toast. */
	protected String submitBind(AccountBindActivity bind, String to) {
		type(bind, "editText_bind_address", to);
		type(bind, "editText_bind_code", code(bind, "clickarea_bind_code", to));
		return clickToast(bind, "button_bind_submit");
	}

	/** The official SDK's login screen, opened by NpcSdkHelper.login once the game switched to NPC_impl. */
	protected LoginActivity loginScreen() throws Exception {
		((Platform) field("platform")).doAction("InitNpcImpl", null);
		game.sdk.login(game, (state, param) -> { });
		return opened(LoginActivity.class);
	}

	/** Platform.doAction(name, {appid, agent, channel, model, uid, type}) as the game's account menu calls it. */
	protected void accountAction(String name, String type) throws Exception {
		Object[] args = {field("appid"), field("agent"), field("channel"), field("model"), uid, type};
		((Platform) field("platform")).doAction(name, args);
	}

	protected Object field(String name) throws Exception {
		Field f = NpcSdkHelper.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game.sdk);
	}

	/** The screen the game (or a screen) started last, opened as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T opened(Class<T> type) {
		until(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static View view(Activity screen, String id) {
		return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
	}

	protected void type(Activity screen, String id, String text) {
		((TextView) view(screen, id)).setText(text);
	}

	protected static void click(Activity screen, String id) {
		view(screen, id).performClick();
	}

	/** Presses and waits for the next toast; returns its text. */
	protected String clickToast(Activity screen, String id) {
		ShadowToast.reset();
		click(screen, id);
		until(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses "get code" and returns the code the stand-in wrote to its log for {@code to}. */
	protected String code(Activity screen, String id, String to) {
		clickToast(screen, id);
		return GameServer.codeFor(to);
	}

	/** Runs the main looper in step with real time until the condition holds (10 s at most). */
	protected static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A fresh 11-digit mobile number. */
	protected static String newPhone() {
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
	}
}
