package jp.quatenex.common.android.billing;

/**
 * 구매 결과를 받는 리스너.
 */
public interface BillingListener {
	/**
	 * Receives the outcome of a purchase, whether it succeeded or failed.
	 */
	void onPurchaseResult(BillingResult billingResult);
}
