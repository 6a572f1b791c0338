// Stand-in for the Google Play Store's billing service (what binds to
// "com.android.vending.billing.InAppBillingService.BIND"). Its catalogue is what the host adds; nothing is paid:
// the buy screen (BuyActivity) always ends cancelled and no purchase is owned. Only test code adds owned purchases.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingStandIn extends IInAppBillingService.Stub {
	private static final int OK = 0, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;

	private final Context context;
	private final Map<String, String> catalogue = new ConcurrentHashMap<String, String>();
	/** Owned purchases, each {productId, purchaseData (JSON), signature}. */
	public final List<String[]> owned = new CopyOnWriteArrayList<String[]>();

	public BillingStandIn(Context context) {
		this.context = context;
	}

	/**
	 * The detail JSON holds only productId, price and price_currency_code, fewer fields than the
	 * Play Store's details (no type, title or price_amount_micros).
	 */
	public void addProduct(String sku, String price, String currencyCode) throws JSONException {
		catalogue.put(sku, new JSONObject().put("productId", sku).put("price", price)
				.put("price_currency_code", currencyCode).toString());
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(sku)) {
				details.add(catalogue.get(sku));
			}
		}
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", OK);
		reply.putStringArrayList("DETAILS_LIST", details);
		return reply;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle reply = new Bundle();
		if (!catalogue.containsKey(sku)) {
			reply.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
			return reply;
		}
		Intent buy = new Intent(context, BuyActivity.class).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		reply.putInt("RESPONSE_CODE", OK);
		reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return reply;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (String[] purchase : owned) {
			skus.add(purchase[0]);
			data.add(purchase[1]);
			signatures.add(purchase[2]);
		}
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", OK);
		reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return reply;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (String[] purchase : owned) {
			try {
				if (purchaseToken.equals(new JSONObject(purchase[1]).optString("purchaseToken"))) {
					owned.remove(purchase);
					return OK;
				}
			} catch (JSONException e) {
				// not a purchase this token can name
			}
		}
		return ITEM_NOT_OWNED;
	}
}
