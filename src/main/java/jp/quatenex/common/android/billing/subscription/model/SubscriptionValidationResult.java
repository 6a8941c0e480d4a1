/*
 * Carries a subscription validation outcome. The result flag only records which constructor ran.
 */
package jp.quatenex.common.android.billing.subscription.model;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.model.ConfirmResult;

/**
 * Result of a subscription validation: the server's confirm result on success, the error
 * otherwise.
 */
public class SubscriptionValidationResult {
	public boolean result;
	public ConfirmResult confirmResult;
	public BillingError error;

	public SubscriptionValidationResult(ConfirmResult confirmResult) {
		// Set to true without checking confirmResult.isSucceed(). A server answer with a nonzero
		// status still arrives here with result true.
		this.result = true;
		this.confirmResult = confirmResult;
	}

	public SubscriptionValidationResult(BillingError error) {
		this.result = false;
		this.error = error;
	}

	@Override
	public String toString() {
		return "SubscriptionValidationResult [result=" + result + ", confirmResult=" + confirmResult + ", error=" + error + "]";
	}
}
