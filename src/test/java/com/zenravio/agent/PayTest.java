/*
 * Drives NpcSdkHelper.pay end to end under Robolectric. Each test starts Servers, builds a
 * GameActivity, binds BillingStandIn as the billing service, and runs init then login before
 * paying. A pay call places an order that appears in GameServer.orders, then opens one of two
 * PayActivity screens, and the test feeds each screen's result back by hand. Callback states
 * collect in results, and next() takes them oldest first, so each assertion reads the state of one
 * call. The last tests call Platform actions and Http_CA/HttpPostcy directly to cover stored pay
 * messages, unverified orders and the HTTP order fallback.
 */
package com.zenravio.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.BillingStandIn;
import com.android.vending.billing.BuyActivity;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.zenravio.caui.R;
import com.zenravio.sdk.caui.Http_CA;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.utils.HttpPostcy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowDialog;

import game.GameActivity;
import game.Servers;
import loopback.AstServer;
import loopback.GameServer;
import panda0.natalia.crasher.android.record.KeyValueDB;
import platform.Platform;

/** NpcSdkHelper.pay through the pre-order, both SDK adapters and the stand-ins, and Platform's pay records. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * CopyOnWriteArrayList lets callbacks append from other threads while next() reads and removes
	 * on the test thread, and states stay in arrival order.
	 */
	private final List<Integer> results = new CopyOnWriteArrayList<Integer>();
	/**
	 * Keeps only the state and drops the param.
	 */
	private final HelperCallback cb = new HelperCallback() {
		public void callback(int state, Object param) {
			results.add(state);
		}
	};
	private GameActivity game;
	private NpcSdkHelper sdk;
	private BillingStandIn store;
	/**
	 * Set by buy() so a test can hand the billing result back to the screen that asked for it.
	 */
	private Activity overseasPay;

	@Before
	public void startGame() throws Exception {
		// Started before the activity is built. Init and login then must each answer SUCCESS, in
		// that order, before any test pays.
		Servers.startAll();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		sdk = game.sdk;
		store = new BillingStandIn(game.getApplicationContext());
		// Product "1" matches the item id that pay() passes.
		store.addProduct("1", "US$0.99", "USD");
		// Makes a bindService call with this billing intent and package connect to store.
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), store);
		sdk.init(game, cb);
		assertEquals(HelperCode.SUCCESS, next());
		sdk.login(game, cb);
		assertEquals(HelperCode.SUCCESS, next());
	}

	/** money (in hundredths) each for count items. */
	private void pay(String money, String count) {
		// Server, role and item are fixed, and only money and count vary. For example, money
		// "1250" with count "3" leads to a 3750-cent order in the official-screen test.
		sdk.pay(game, "1", "s1", "r1", "Hero", "1", "gem", "x", money, count, "", cb);
	}

	private <T extends Activity> T screen(Class<T> type) {
		// Pay screens start asynchronously, so this waits until one is queued.
		// getNextStartedActivity then consumes it, so the next screen() call sees the following
		// one.
		await(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Runs the screen through create, start and resume with the intent it was started with.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** One item of 4.99. */
	private IntentSenderRequest buy() {
		pay("499", "1");
		// The pay screen launches the billing flow through an IntentSender. The result must carry
		// back that request's code.
		overseasPay = screen(com.brarorio.ast.hwsdk.activity.pay.PayActivity.class);
		await(() -> shadowOf(overseasPay).getLastIntentSenderRequest() != null);
		return shadowOf(overseasPay).getLastIntentSenderRequest();
	}

	@Test
	public void overseasPayUnpaidFailsAfterTheThirdOrderAndPaidByTestSucceeds() throws Exception {
		// With AppNeedPayOrder set to "true", the billing result handed back from BuyActivity ends
		// in FAIL. The 499-cent order with the agent as paytype has still been placed.
		sdk.globalVarMap.put("AppNeedPayOrder", "true");
		IntentSenderRequest request = buy();
		Activity playStore = screen(BuyActivity.class);
		shadowOf(overseasPay).callOnActivityResult(request.requestCode,
				shadowOf(playStore).getResultCode(), shadowOf(playStore).getResultIntent());
		assertEquals(HelperCode.FAIL, next());
		GameServer.Order order = last();
		assertEquals(499, order.cents);
		assertEquals(Integer.parseInt(sdk.agent), order.paytype);

		sdk.globalVarMap.put("AppNeedPayOrder", "false");
		// The id set here must later appear as appsflyerId=af-7 in a request AstServer receives
		// after the successful purchase.
		AstGamePlatform.getInstance().setAppsflyerId("af-7");
		request = buy();
		assertEquals(499, last().cents);
		// The owned purchase and the result extras carry the same data and signature, with
		// developerPayload "o1" and RESPONSE_CODE 0. The screen therefore sees a completed
		// purchase and reports SUCCESS.
		String data = new JSONObject().put("productId", "1").put("purchaseToken", "t1").put("developerPayload", "o1").toString();
		store.owned.add(new String[] {"1", data, "sig"});
		shadowOf(overseasPay).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent()
				.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "sig"));
		assertEquals(HelperCode.SUCCESS, next());
		AstServer ast = AstServer.shared(null);
		await(() -> ast.requests.stream().anyMatch(r -> r[1].contains("appsflyerId=af-7")));
	}

	@Test
	public void officialScreenSendsWechatPaywayOpensThePageAndEndsWhenItCloses() {
		// Runs before pay, and the official PayActivity is what screen() then expects.
		platform().doAction("InitNpcImpl", null);
		pay("1250", "3");
		com.zenravio.sdk.ui.PayActivity screen = screen(com.zenravio.sdk.ui.PayActivity.class);
		Object[] args = (Object[]) screen.getIntent().getExtras().get("payParams");
		// payParams holds 20 values. Index 11 is the total (12.50 × 3 = 37.5), 12 is the unit
		// price 12.5, 13 is the count, and 15 is the id of the order just placed.
		assertEquals(20, args.length);
		assertArrayEquals(new Object[] {"37.5", "12.5", "3", last().id}, new Object[] {args[11], args[12], args[13], args[15]});
		// Choosing image_weichatpay and then submitting leaves the latest order with paytype 3 and
		// 3750 cents. It also shows a dialog whose WebView loads URL_Pay_wxh5 with a url
		// parameter.
		screen.findViewById(R.id.image_weichatpay).performClick();
		screen.findViewById(R.id.layout_pay_submit).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, last().paytype);
		assertEquals(3750, last().cents);
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl().startsWith(CAConstants.URL_Pay_wxh5 + "?url="));

		// Closing the page finishes the screen. The game then gets a cancelled result for the
		// activity it started for result, and pay still answers SUCCESS.
		page.dismiss();
		await(screen::isFinishing);
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(HelperCode.SUCCESS, next());
	}

	@Test
	public void refusedPreOrderFails() {
		// With money "0", the pre-order is refused and pay answers FAIL.
		sdk.pay(game, "1", "s1", "r1", "Hero", "1", "gem", "x", "0", "1", "", cb);
		assertEquals(HelperCode.FAIL, next());
	}

	@Test
	public void payMessagesAreSavedReadAndDeleted() {
		Platform p = platform();
		// After the save, the read answers "1" followed by the saved pair. After deletePayMessage
		// it answers just "0".
		p.doAction("savePayMessage", new Object[] {"dev1", "acc1"});
		p.doAction("readPayMesssage", null);
		await(() -> p.getState() == Platform.State_Success);
		// strings() turns each result element into text, so the comparison holds whatever element
		// types the result uses.
		assertArrayEquals(new Object[] {"1", "dev1", "acc1"}, strings(p.getResult()));
		p.doAction("deletePayMessage", null);
		p.doAction("readPayMesssage", null);
		await(() -> p.getState() == Platform.State_Success);
		assertArrayEquals(new Object[] {"0"}, strings(p.getResult()));
	}

	@Test
	public void unverifiedOrdersAreListedUntilVerified() {
		KeyValueDB db = KeyValueDB.getInstance(game);
		// Rows in payTable are keyed by a comma-joined pair with value "1". getUnVerifiedOrder
		// answers the first pair split in two, and after VerifiedOrder on it the next call answers
		// o2, p2.
		db.useTable("payTable");
		db.store("o1,p1", "1");
		db.store("o2,p2", "1");
		Platform p = platform();
		p.doAction("getUnVerifiedOrder", null);
		await(() -> p.getState() == Platform.State_Success);
		assertArrayEquals(new Object[] {"o1", "p1"}, p.getResult());
		p.doAction("VerifiedOrder", new Object[] {"o1", "p1"});
		await(() -> p.getState() == Platform.State_Success);
		p.doAction("getUnVerifiedOrder", null);
		await(() -> p.getState() == Platform.State_Success);
		assertArrayEquals(new Object[] {"o2", "p2"}, p.getResult());
	}

	@Test
	public void officialHttpOrderIsMadeWithAPayToken() {
		// initparams takes alternating keys and values. The pay token comes back under "msg" and
		// goes into the order parameters.
		Http_CA.initparams(new String[] {"appid", "18", "serverid", "1", "accountname", "u1", "roleid", "r1",
				"rolename", "Hero", "agent", "20", "channel", "2"});
		String token = Http_CA.http_getPayToken(game).get("msg");
		// The price at index 11, "6.00", becomes a 600-cent order, and the returned id is the key
		// into GameServer.orders.
		String id = HttpPostcy.http_payOfficial("gem", "1", new String[] {"18", "0.0.9", "release", "1", "u1", "r1",
				"20", "2", "1", "dev1", "1", "6.00", token, "x"});
		assertEquals(600, GameServer.orders.get(id).cents);

		// The test relies on the order URLs being tried in turn: the unreachable first entry
		// forces the second. The finally block restores the static array so later tests see the
		// real URLs.
		String[] urls = HttpPostcy.reqPayOrder;
		HttpPostcy.reqPayOrder = new String[] {"http://127.0.0.1:9/api/v1/getorder", urls[0]}; // the first server is down
		try {
			id = HttpPostcy.http_payOfficial("gem", "1", new String[] {"18", "0.0.9", "release", "1", "u1", "r1",
					"20", "2", "1", "dev1", "1", "6.50", token});
		} finally {
			HttpPostcy.reqPayOrder = urls;
		}
		assertEquals(650, GameServer.orders.get(id).cents);
	}

	private Platform platform() {
		return sdk.platform;
	}

	/**
	 * Returns whatever GameServer.orders yields last when iterated, or null when it holds none.
	 * The tests take this as the newest order.
	 */
	private static GameServer.Order last() {
		GameServer.Order o = null;
		for (GameServer.Order each : GameServer.orders.values()) {
			o = each;
		}
		return o;
	}

	/**
	 * String.valueOf maps each element to text, null included, and the length is kept.
	 */
	private static Object[] strings(Object[] a) {
		Object[] s = new Object[a.length];
		for (int i = 0; i < a.length; i++) {
			s[i] = String.valueOf(a[i]);
		}
		return s;
	}

	/**
	 * Searches the view tree depth first and returns the first WebView found, or null. For a view
	 * that is not a ViewGroup, the loop ends at once.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	/** The next callback state, running the main thread in step with real time (10 s at most). */
	private int next() {
		// Takes the oldest state, so successive calls pair up with successive SDK calls.
		await(() -> !results.isEmpty());
		return results.remove(0);
	}

	private static void await(BooleanSupplier condition) {
		// Each of at most 200 rounds advances the main looper by 50 ms and sleeps 50 ms of real
		// time so worker threads can answer, about 10 s in all.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// Checks once more so that a condition met in the last round still passes; otherwise the
		// test fails with "timed out".
		assertTrue("timed out", condition.getAsBoolean());
	}
}
