// Stand-in for the Google Play billing service behind IInAppBillingService. It answers as a store
// where this user has paid for nothing: billing is supported, no purchase is owned, a purchase
// flow is never completed (the buy request ends as cancelled by the user) and a consume finds no
// owned item. It knows only the products and owned purchases that a test's own call adds.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnpaidBillingService extends IInAppBillingService.Stub {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final List<String[]> skuDetails = new ArrayList<String[]>();
	private final List<String[]> ownedPurchases = new ArrayList<String[]>();

	/** For tests: makes the store know a product; the json carries "productId". */
	public synchronized void addSkuDetails(String type, String skuDetailsJson) {
		skuDetails.add(new String[] { type, skuDetailsJson });
	}

	/** For tests: makes the user own a purchase; the json carries "productId" and "purchaseToken". */
	public synchronized void addOwnedPurchase(String type, String purchaseJson, String signature) {
		ownedPurchases.add(new String[] { type, purchaseJson, signature });
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		boolean knownType = "inapp".equals(type) || "subs".equals(type);
		return (apiVersion >= 3 && apiVersion <= 5 && knownType) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
		ArrayList<String> details = new ArrayList<String>();
		for (String[] entry : skuDetails) {
			if (entry[0].equals(type) && wanted != null && wanted.contains(field(entry[1], "productId"))) {
				details.add(entry[1]);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
		return bundle;
	}

	@Override
	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
			String type, String developerPayload) {
		return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] entry : ownedPurchases) {
			if (entry[0].equals(type)) {
				items.add(field(entry[1], "productId"));
				data.add(entry[1]);
				signatures.add(entry[2]);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (int i = 0; i < ownedPurchases.size(); i++) {
			String[] entry = ownedPurchases.get(i);
			if ("inapp".equals(entry[0]) && field(entry[1], "purchaseToken").equals(purchaseToken)) {
				ownedPurchases.remove(i);
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}

	private static String field(String json, String name) {
		try {
			return new JSONObject(json).optString(name);
		} catch (JSONException e) {
			return "";
		}
	}
}
