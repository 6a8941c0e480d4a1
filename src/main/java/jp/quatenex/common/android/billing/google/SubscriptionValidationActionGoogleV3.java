/*
 * Validates one Google subscription. onStartValidate checks that the plugin exists and supports
 * billing, then fetches the subscription purchases and picks the one whose SKU equals
 * request.productIdentifier. It turns that purchase into a SubscriptionReceipt built from its
 * JSON, signature, order id and parsed developer payload, and passes the receipt to confirm.
 * Failures are reported in two ways: checkBillingSupported throws a BillingException that the
 * catch turns into onFail, while checkPurchaseResult calls onFail itself and returns false so the
 * caller stops.
 */
package jp.quatenex.common.android.billing.google;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.BillingException;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.Purchase;
import jp.quatenex.common.android.billing.google.model.DeveloperPayload;
import jp.quatenex.common.android.billing.google.util.PayloadUtil;
import jp.quatenex.common.android.billing.subscription.SubscriptionValidationAction;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionReceipt;

/**
 * 
 * 각 플러그인이 구글 구독 복원에 대한 구현을 포함한다.
 * 유저의 구매 기록을 받아서 서버에 검증을 요청한다.
 * 검증 리스너가 Run 형태로 생성되어 결과가 리스너로 복귀된다.
 *
 */
public class SubscriptionValidationActionGoogleV3 extends SubscriptionValidationAction {

	private static BillingLog log3 = new BillingLog("billing_plugin_google");

	@Override
	public void onPostValidate() {

	}

	@Override
	public void onStartValidate() {

		BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE
				.getPlugin();
		
		// Only BillingException is caught, and its error step and status are forwarded to onFail
		// unchanged.
		try{
			checkBillingSupported(plugin);
			
			GetPurchaseResult subsResult = plugin.getSubsPurchases();
			
			if (!checkPurchaseResult(subsResult)) {
				return;
			}
			
			ArrayList<Purchase> list = (ArrayList<Purchase>) subsResult.getPurchaseList();
			
			Purchase purchase = findMatchingPurchase(list);

			SubscriptionReceipt receipt = buildReceipt(purchase);
			
			confirm(receipt);
		}catch(BillingException e){
			onFail(e.getError().getStep(), e.getError().status, e.getMessage());
		}


	}

	private SubscriptionReceipt buildReceipt(Purchase purchase) {

		// A null purchase yields a null receipt rather than an exception.
		if (purchase == null) {
			return null;
		}

		// userHash, iabVersion and confirmUrl come from the developer payload split by
		// PayloadUtil, not from the purchase fields, so they depend on the payload string attached
		// to the purchase.
		DeveloperPayload payload = PayloadUtil.separatePayload(purchase
				.getDeveloperPayload());

		SubscriptionReceipt receipt = new SubscriptionReceipt();

		receipt.userHash = payload.userId;
		receipt.receipt = purchase.getOriginalJson();
		receipt.signature = purchase.getSignature();
		receipt.iabVersion = payload.iabVersion;
		receipt.confirmUrl = payload.confirmUrl;

		receipt.orderId = purchase.getOrderId();
		receipt.pg = PG.GOOGLE;

		return receipt;
	}

	/**
	 * Linear scan that returns the first purchase whose SKU equals request.productIdentifier, or
	 * null when none does; for example, SKUs [a, b, b] with b requested return the first b.
	 */
	private Purchase findMatchingPurchase(ArrayList<Purchase> list) {
		Purchase purchase = null;

		for (Purchase p : list) {
			log3.debug(p.getSku());

			if (p.getSku().equals(request.productIdentifier)) {
				purchase = p;
				break;
			}
		}
		return purchase;
	}
	
	
	// 실패 시 onFail 을 호출하고 false 를 반환한다.
	private boolean checkPurchaseResult(GetPurchaseResult result) throws BillingException {

		if (result == null || result.isSuccessed() == false) {
			log3.debug("onStartValidate getPurchases result fail");
			onFail(6, 1, "getPurchase_fail");
			return false;
		}
		return true;
	}

	
	
	/**
	 * Throws instead of returning so onStartValidate can stop at its single catch; a null plugin
	 * and a non-zero support code both fail with step 1 and status 1.
	 */
	private void checkBillingSupported(BillingManagerGooglePlugin plugin) throws BillingException {
		if (plugin == null) {
			throw new BillingException( 1, 1, "plugin_is_null");
		}

		if (plugin.isV3BillingSupported() != 0) {
			throw new BillingException(1 , 1 , "billing_supported_fail");
		}
		
	}
}
