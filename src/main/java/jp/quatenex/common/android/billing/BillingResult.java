/*
 * Outcome handed to BillingListener.onPurchaseResult: a success flag, the caller's returnParam,
 * and the BillingError describing what failed.
 */
package jp.quatenex.common.android.billing;

/**
 * 구매 결과.
 */
public class BillingResult {
	public boolean result;
	public String returnParam;
	public BillingError error;

	public BillingResult(boolean result, String returnParam, BillingError error) {
		this.result = result;
		this.returnParam = returnParam;
		this.error = error;
	}

	@Override
	public String toString() {
		return "BillingResult [result=" + result + ", returnParam=" + returnParam + ", error=" + error + "]";
	}
}
