/*
 * Test helpers that drive the Google plugin directly. They can start an in-app purchase, consume
 * every owned in-app purchase so that items can be bought again, and drop the local billing table.
 * Each method fetches the plugin afresh and uses it without a null check.
 */
package jp.quatenex.common.android.billing.google;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.Purchase;

//플러그인에서 테스트에서 필요한 클래스 (테스트용)
public class TestGooglePlugin {

	private static BillingLog log = new BillingLog("billing_plugin_google");

	public static void v3Purchase(Activity activity, String sku, int reqCode,
			IabHelper.OnIabPurchaseFinishedListener listener, String developerPayload) {

		BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE
				.getPlugin();
		// The second argument is passed as null and the item type is fixed to "inapp", so
		// subscriptions can't be bought through this helper.
		plugin.v3Purchase(activity, null, sku, "inapp",
				reqCode, listener, developerPayload);

	}

	public static void getPurchasesAndConsume() {

		log.debug("getPurchasesAndConsume start");

		BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE
				.getPlugin();

		GetPurchaseResult result = plugin.getPurchases();

		// A failed query only logs and returns, so nothing is consumed.
		if (result == null || result.isSuccessed() == false) {
			log.debug("getPurchasesAndConsume result fail");
			return;
		}

		ArrayList<Purchase> list = (ArrayList<Purchase>) result.getPurchaseList();
		if (list == null || list.size() == 0) {
			log.debug("getPurchasesAndConsume list 0");
			return;
		}

		// Purchases are consumed one at a time by SKU and token; the result of each consume call
		// is ignored, so one failure doesn't stop the rest.
		for (Purchase purchase : list) {
			plugin.consumePurchase(purchase.getSku(), purchase.getToken());
		}
	}

	/**
	 * Drops the helper's table through a fresh BillingDBHelper bound to the given context.
	 */
	public static void clearLogData(Context context) {
		new BillingDBHelper(context).deleteTable();
	}
}
