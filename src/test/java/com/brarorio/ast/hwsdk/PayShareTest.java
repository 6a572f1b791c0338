/*
 * Runs the pay and share flows end to end against the loopback server and the billing object from
 * the base class. Each test starts initialised for game 7 and logged in, with product gem60 in the
 * store and a pay request map describing it. A payment goes sdk.pay, then PayActivity, then an
 * IntentSender for the store's buy screen; the test feeds the activity result back and reads the
 * outcome from events, server.paid, store.owned and the sdk_google_pay table. Sharing goes through
 * ShareActivity, whose for-result requests the test answers directly.
 */
package com.brarorio.ast.hwsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;

import com.android.vending.billing.BuyActivity;
import com.brarorio.ast.hwsdk.activity.pay.PayActivity;
import com.brarorio.ast.hwsdk.activity.share.ShareActivity;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.pay.CreateOrderHandler;
import com.brarorio.ast.hwsdk.listener.PayCallbackListener;
import com.brarorio.ast.hwsdk.listener.ShareListener;
import com.brarorio.ast.hwsdk.manager.ShareManage;
import com.brarorio.ast.hwsdk.pojo.Order;
import com.brarorio.ast.hwsdk.task.PayGameTask;
import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

public class PayShareTest extends AstTestBase {
	/**
	 * The pay request: channel, server, role, product, gold amount and extra, read by sdk.pay.
	 */
	private final Map<String, Object> item = new HashMap<String, Object>();

	@Before
	public void shop() throws Exception {
		// The store offers gem60 at US$0.99 in USD; CreateOrderHandler below uses the same
		// currency and price.
		store.addProduct("gem60", "US$0.99", "USD");
		item.put("yx", "gp");
		item.put("serverId", "s1");
		item.put("roleId", "r1");
		item.put("product_name", "gem60");
		item.put("gold", "60");
		item.put("extra", "x");
		sdk.setPayCallbackListener(new PayCallbackListener() {
			public void paySuccess(Map<String, Object> pay, String msg) {
				events.add("paySuccess " + msg);
			}

			public void payFail(Map<String, Object> pay, String msg) {
				events.add("payFail " + msg);
			}
		});
		// Init must come before login; login blocks on the login event, so each test body begins
		// signed in.
		init(7);
		login();
	}

	/** Pays for the item up to the Play Store's buy screen; returns that screen's request. */
	private IntentSenderRequest buy(PayActivity[] pay) {
		sdk.pay(game, item);
		pay[0] = screen(PayActivity.class);
		// PayActivity asks for the buy screen after it starts, so the test polls until the shadow
		// records the IntentSender request.
		await(() -> shadowOf(pay[0]).getLastIntentSenderRequest() != null);
		return shadowOf(pay[0]).getLastIntentSenderRequest();
	}

	private static Intent buyScreen(IntentSenderRequest request) {
		// The sender is a RoboIntentSender wrapping a PendingIntent; its saved intent is the buy
		// screen's intent, whose developerPayload extra the tests use as the order id.
		return shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
	}

	/**
	 * Purchase data as the store returns it, e.g. order "A1" gives productId gem60, purchaseToken
	 * "token-A1" and developerPayload "A1".
	 */
	private String purchase(String orderId) throws Exception {
		return new JSONObject().put("productId", "gem60").put("purchaseToken", "token-" + orderId)
				.put("developerPayload", orderId).toString();
	}

	private long keptPurchases() {
		// Counts rows in the sdk_google_pay table, which holds purchases not yet settled with the
		// server.
		return DatabaseUtils.queryNumEntries(new MySQLiteOpenHelper(game, "sdk_google_pay.db", null, 2).getReadableDatabase(), "sdk_google_pay");
	}

	@Test
	public void unpaidPurchaseReportsPayFail() {
		PayActivity[] pay = new PayActivity[1];
		IntentSenderRequest request = buy(pay);
		// The buy screen runs with nothing added to owned; its own result code and intent go back
		// to PayActivity, giving payFail and no paid entry for the order.
		Activity screen = Robolectric.buildActivity(BuyActivity.class, buyScreen(request)).setup().get();
		shadowOf(pay[0]).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals("payFail 购买取消", await("pay"));
		assertFalse(server.paid.containsKey(buyScreen(request).getStringExtra("developerPayload")));
		request = buy(pay);
		// A plain cancel with null data gives the same failure line and finishes PayActivity.
		shadowOf(pay[0]).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("payFail 购买取消", await("pay"));
		assertTrue(pay[0].isFinishing());
	}

	@Test
	public void paidPurchaseIsCheckedConsumedAndRemovedFromTheTable() throws Exception {
		PayActivity[] pay = new PayActivity[1];
		IntentSenderRequest request = buy(pay);
		String orderId = buyScreen(request).getStringExtra("developerPayload");
		String data = purchase(orderId);
		// The purchase is put in owned before the result arrives, so the later consume has
		// something to remove.
		store.owned.add(new String[] {"gem60", data, "sig"});
		shadowOf(pay[0]).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent()
				.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "sig"));
		assertEquals("paySuccess " + data, await("pay"));
		// Done when the server holds exactly this purchase data for the order, the store no longer
		// owns it and no row is kept.
		await(() -> data.equals(server.paid.get(orderId)) && store.owned.isEmpty() && keptPurchases() == 0);
	}

	@Test
	public void checkOrderResendsKeptAndOwnedPurchasesWithTheAppsflyerId() throws Exception {
		String[] orders = new String[2];
		// Two orders are created directly with the same fields as item; the callback stores each
		// order id at index n.
		for (int i = 0; i < 2; i++) {
			final int n = i;
			new CreateOrderHandler("gp", "s1", "r1", "gem60", "USD", "0.99", "60", "x", false, new HttpCallBack() {
				public void onSuccess(int code, String msg, Object data) {
					orders[n] = ((Order) data).getOrderId();
				}
			}).post();
		}
		await(() -> orders[0] != null && orders[1] != null);
		// Order 0 becomes a row already kept with appsflyer id af-0, and order 1 a purchase the
		// store still owns; setting af-1 and running init again starts the check.
		new MySQLiteOpenHelper(game, "sdk_google_pay.db", null, 2).getWritableDatabase().execSQL(
				"insert into sdk_google_pay(purchaseData,dataSignature,appsflyer_id) values(?,?,?)", new Object[] {purchase(orders[0]), "sig", "af-0"});
		store.owned.add(new String[] {"gem60", purchase(orders[1]), "sig"});
		sdk.setAppsflyerId("af-1");
		init(7);
		// The kept purchase is retried after a back-off; the test cuts the wait short.
		await(() -> {
			// Interrupting every PayGameTask thread each round ends its back-off sleep early.
			Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof PayGameTask).forEach(Thread::interrupt);
			return server.paid.containsKey(orders[0]) && server.paid.containsKey(orders[1]) && keptPurchases() == 0;
		});
		assertTrue(store.owned.isEmpty());
		// Some recorded request carries both appsflyerId=af-1 and order 1's token, so the owned
		// purchase was sent with the id current at init.
		assertTrue(server.requests.stream().anyMatch(r -> r[1].contains("appsflyerId=af-1") && r[1].contains("token-" + orders[1])));
	}

	@Test
	public void linkShareSucceedsAndCancelledPictureShareFails() {
		ShareListener listener = new ShareListener() {
			public void shareSuccess() {
				events.add("shareSuccess");
			}

			public void shareFail(int code) {
				events.add("shareFail " + code);
			}
		};
		// The screen's for-result request carries the link; an OK answer with a postId reports
		// shareSuccess.
		ShareManage.shareLinkToFacebook(game, "http://gamesdk.example/news", listener);
		ShareActivity link = screen(ShareActivity.class);
		Intent request = shadowOf(link).getNextStartedActivityForResult().intent;
		assertEquals("http://gamesdk.example/news", request.getStringExtra("link"));
		shadowOf(link).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("postId", "p1"));
		assertEquals("shareSuccess", await("share"));

		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The picture request is made after the screen starts, hence the wait; it reports a count
		// of 2, and a cancel gives shareFail 1.
		ShareManage.shareBitMapToFacebook(game, Arrays.asList(picture, picture), listener);
		ShareActivity pictures = screen(ShareActivity.class);
		await(() -> shadowOf(pictures).peekNextStartedActivityForResult() != null);
		request = shadowOf(pictures).getNextStartedActivityForResult().intent;
		assertEquals(2, request.getIntExtra("pictures", 0));
		shadowOf(pictures).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("shareFail 1", await("share"));

		// A picture address that cannot be loaded gives shareFail 2 and the screen finishes
		// without asking the host.
		ShareManage.sharePicToFacebook(game, Arrays.asList("http://localhost:1/missing.png"), listener);
		ShareActivity missing = screen(ShareActivity.class);
		assertEquals("shareFail 2", await("share"));
		assertTrue(missing.isFinishing());
	}
}
