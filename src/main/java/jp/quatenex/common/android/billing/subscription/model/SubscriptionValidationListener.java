package jp.quatenex.common.android.billing.subscription.model;

/**
 * Receives a validation's outcome, success or failure, as one SubscriptionValidationResult.
 */
public interface SubscriptionValidationListener {
	void onValidationResult(SubscriptionValidationResult subscriptionValidationResult);
}
