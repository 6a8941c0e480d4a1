/*
 * Restores a user's Google in-app purchases: onStartRestore checks the plugin and billing support,
 * fetches the owned purchases, and either reports an empty success or bundles each purchase's
 * original JSON and signature into one RestoreReceipt that it hands to confirmRestore. Each early
 * failure calls onFail and returns, so confirmRestore runs only when at least one purchase was
 * read.
 */
package jp.quatenex.common.android.billing.google;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.Purchase;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

/**
 * 
 * 각 플러그인이 구글 구매 복원에 대한 구현을 포함한다.
 * 유저의 구매 기록을 받아서 서버에 검증을 요청한다.
 * 검증 리스너가 Run 형태로 생성되어 결과가 리스너로 복귀된다.
 * 
 */
public class RestoreActionGoogleV3 extends RestoreAction {

	private static BillingLog log2 = new BillingLog("billing_plugin_google");

	@Override
	public void onPostRestore() {

	}

	@Override
	public void onStartRestore() {
		BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE
				.getPlugin();

		if (plugin == null) {
			onFail(1, 1
					, "plugin_is_null");
			return;
		}

		// Any value other than 0 from isV3BillingSupported counts as unsupported and ends the
		// restore here.
		if (plugin.isV3BillingSupported() != 0) {
			onFail(1, 1
					, "billing_supported_fail");
			return;
		}

		GetPurchaseResult result = plugin.getPurchases();

		if (result == null || result.isSuccessed() == false) {
			log2.debug("onStartRestore getPurchases result fail");
			onFail(3
					, 1
					, "getPurchases_fail");
			return;
		}

		ArrayList<Purchase> list = (ArrayList<Purchase>) result.getPurchaseList();
		if (list == null || list.size() == 0) {
			log2.debug("onStartRestore list 0");
			// An empty or null list is reported as a success with an empty result rather than a
			// failure, and nothing is sent for confirmation.
			onSuccess(new ArrayList<>(), restoreRequest.returnParam);
			return;
		}

		RestoreReceipt receipt = new RestoreReceipt(String.valueOf(3));

		// One receipt collects every purchase, so a single confirmRestore call covers the whole
		// list.
		for (Purchase purchase : list) {
			receipt.addReceiptInfo(purchase.getOriginalJson()
					, purchase.getSignature());
		}

		confirmRestore(receipt);

	}

}
