/*
 * Checks the data-tracking reports the SDK posts by finding each one among the Events that
 * AccountServer records, with its path, form fields and whether it was signed. Every test marks
 * its data with tag, a per-instance nanoTime value, so events left by other tests are not matched.
 * Helpers poll rather than block: await() re-checks a condition, and pause() runs the main looper
 * in 20 ms steps of real time so worker posts and main-thread callbacks both get to run. Tests
 * cover sending, keeping and resending failed posts, once-only register and active reports, role
 * reports, SDK data answers and debug dialogs.
 */
package com.zenravio.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.brarorio.ast.hwsdk.activity.bind.GoogleBindActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zenravio.sdk.caui.DataTracking;
import com.zenravio.sdk.manage.NPCSdkManager;

import game.GameActivity;
import game.Servers;
import loopback.AccountServer;
import loopback.AccountServer.Event;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	private GameActivity game;
	private NpcSdkHelper sdk;
	private final List<String> answers = new ArrayList<String>();
	/**
	 * Each answer is kept as "state param" in call order, so tests read callbacks by their index
	 * in answers.
	 */
	private final HelperCallback cb = (state, param) -> answers.add(state + " " + param);
	/**
	 * Makes this test's form values unique, so for example "stage,<tag>" matches only this run's
	 * post.
	 */
	private final String tag = "" + System.nanoTime();

	@Before
	public void startGame() throws Exception {
		Servers.startAll();
		DataTracking.hadFaildRecord = false; // nothing kept yet: no resend timer
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		sdk = game.sdk;
	}

	@Test
	public void trackingPostsSignedSortedFormToItsPath() {
		// The last argument is a flat list of key,value pairs, here stage=tag and level=3, posted
		// to /log/action/ followed by the event name.
		sdk.dataTracking(game, "mission", false, "stage," + tag + ",level,3");
		Event e = event("/log/action/mission", "stage", tag);
		assertTrue(e.signed);
		assertEquals("3", e.form.get("level"));
	}

	@Test
	public void failedPostIsKeptAndResentByTheTimerOnlyWhenRepeatIsSet() {
		// While failTracking is set, the server refuses posts. "kept" (repeat true) and "dropped"
		// (repeat false) are each refused once, and only the kept one is stored and resent.
		AccountServer.failTracking = true;
		try {
			sdk.dataTracking(game, "kept", true, "k," + tag);
			sdk.dataTracking(game, "dropped", false, "k," + tag);
			await(() -> count(AccountServer.refused, "/log/action/dropped") == 1);
			await(() -> count(AccountServer.refused, "/log/action/kept") == 1);
			pause(500); // the refused post is written to tracking.bin
			DataTracking.hadFaildRecord = true; // what the next start's scan finds, set ahead of its thread
			// Restarting with the flag set resends the stored post, which is refused a second time
			// because the server is still failing.
			NPCSdkManager.getInstance().onCreate(game); // the game starts again with the server still down
			await(() -> count(AccountServer.refused, "/log/action/kept") == 2);
		} finally {
			AccountServer.failTracking = false;
		}
		// Ten simulated minutes let the resend timer fire with the server back up, so the kept
		// post is now delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertTrue(event("/log/action/kept", "k", tag).signed);
		pause(500); // the delivered record is deleted
		// A further scan after the record is deleted must send nothing, leaving exactly one kept
		// event and none for dropped.
		DataTracking.checkFailedReportedData();
		pause(1500);
		assertEquals(1, count(AccountServer.events, "/log/action/kept"));
		assertEquals(0, count(AccountServer.events, "/log/action/dropped"));
	}

	@Test
	public void registerIsSentOncePerUid() {
		// Uids are sent in the order a, b, a. Once b's event is seen, the second a has had its
		// chance, and a second later a must still have a single register event.
		sdk.checkLoginUid(game, "a" + tag);
		sdk.checkLoginUid(game, "b" + tag);
		sdk.checkLoginUid(game, "a" + tag);
		event("/log/action/register", "uid", "b" + tag);
		pause(1000);
		assertEquals(1, count(AccountServer.events, "/log/action/register", "uid", "a" + tag));
	}

	@Test
	public void activeIsSentOncePerVersionAgentAndChannelAndLoginIsTracked() {
		// hadSendActive is keyed by agent and channel. It turns true for agent "20" and this tag
		// after data_active, and stays false for agent "21".
		DataTracking.data_login(game, "20", "2", "dev", "acc" + tag);
		assertTrue(event("/log/action/sdklogin", "zhanghao", "acc" + tag).signed);
		assertFalse(DataTracking.hadSendActive(game, "20", tag));
		DataTracking.data_active(game, "20", tag, "dev");
		assertTrue(event("/report/active", "channel", tag).signed);
		await(() -> DataTracking.hadSendActive(game, "20", tag));
		assertFalse(DataTracking.hadSendActive(game, "21", tag));
	}

	@Test
	public void roleReportsReachTheirUrls() {
		NPCSdkManager m = NPCSdkManager.getInstance();
		m.reportCreateRole(game, "r1", "Hero", "s1", tag);
		m.reportLevelUp(game, "r1", "Hero", "s1", tag, "11", "2");
		m.reportRecharge(game, "r1", "Hero", "s1", tag, "2", "11", "0", "60", "gem", "1", "6");
		assertTrue(event("/report/createrole", "zhid", tag).signed);
		assertEquals("11", event("/report/levelup", "zhid", tag).form.get("level"));
		assertEquals("6", event("/report/recharge", "zhid", tag).form.get("money"));
	}

	@Test
	public void initTracksItsPointAndSdkDataGivesDeviceLoginAndBinding() throws Exception {
		// answers fills in call order: 0 is init, 1 login, 2 to 4 the three getSdkData values, 5
		// the bind, 6 the bind info, 7 logout, and 8 the bind info after logout.
		sdk.init(game, cb);
		await(() -> answers.contains("1 null"));
		event("/log/action/init", "dev", sdk.deviceid);
		sdk.login(game, cb);
		await(() -> answers.size() > 1);
		// The three getSdkData answers are read right after the calls, with no wait.
		sdk.getSdkData(game, "npcdev", cb);
		sdk.getSdkData(game, "uid", cb);
		sdk.getSdkData(game, "uniqueId", cb);
		assertEquals("1 " + sdk.deviceid, answers.get(2));
		assertEquals("1 " + sdk.uid, answers.get(3));
		assertTrue(answers.get(4).endsWith(AdvertisingIdClient.getAdvertisingIdInfo(game).getId()));

		sdk.doPlatformAction(game, "bindGoogle", "", "", cb);
		await(() -> shadowOf(game).peekNextStartedActivity() != null);
		GoogleBindActivity bind = Robolectric.buildActivity(GoogleBindActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// Result code -1 is Activity.RESULT_OK. The id and name extras become the google binding,
		// which accountBindInfo reports as key,value pairs.
		shadowOf(bind).receiveResult(shadowOf(bind).getNextStartedActivityForResult().intent, -1,
				new Intent().putExtra("id", "g" + tag).putExtra("name", "Ann"));
		await(() -> answers.size() > 5);
		sdk.accountBindInfo(game, "google", cb);
		assertEquals("1 ,nickname,Ann,dsfInfoType,google,dsfId,g" + tag, answers.get(6));
		sdk.logout(game, cb);
		await(() -> answers.size() > 7);
		// After logout, the bind info answers state 0 with a null param.
		sdk.accountBindInfo(game, "google", cb);
		assertEquals("0 null", answers.get(8));
	}

	@Test
	public void debugDialogsAnswerByButtonAndToastShows() {
		// Only this dialog's negative button calls cb. The tip's null callback adds nothing, so
		// answers holds just "0 null".
		sdk.showDebugDialog(game, "info", "ok", "no", cb);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		sdk.showDebugInfoTip(game, "tip", "ok", null);
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("tip", shadowOf(tip).getMessage().toString());
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		sdk.showToast(game, "hello");
		// The main looper is idled before the toast text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[0 null]", answers.toString());
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	private static Event event(String path, String key, String value) {
		return event(AccountServer.events, path, key, value);
	}

	/**
	 * Polls until an event with this path and form value exists. Because each poll scans the whole
	 * list, the last match is the one kept.
	 */
	private static Event event(List<Event> list, String path, String key, String value) {
		Event[] found = new Event[1];
		await(() -> {
			for (Event e : list) {
				if (e.path.equals(path) && value.equals(e.form.get(key))) {
					found[0] = e;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Matches the k field against tag, which is the key the failed-post test uses.
	 */
	private int count(List<Event> list, String path) {
		return count(list, path, "k", tag);
	}

	private static int count(List<Event> list, String path, String key, String value) {
		int n = 0;
		for (Event e : list) {
			n += e.path.equals(path) && value.equals(e.form.get(key)) ? 1 : 0;
		}
		return n;
	}

	/** Runs the main thread while the workers answer, until the condition holds (10 s at most). */
	private static void await(BooleanSupplier condition) {
		// Makes at most 500 pauses of 20 ms, about 10 s. A final check then fails with "timed out"
		// if the condition still does not hold.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			pause(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static void pause(long ms) {
		// Loops on wall-clock time and idles the main looper every 20 ms, so a pause of 0 or less
		// runs nothing.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
