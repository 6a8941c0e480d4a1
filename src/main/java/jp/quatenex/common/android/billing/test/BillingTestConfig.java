package jp.quatenex.common.android.billing.test;

/**
 * Test switches of the Google plugin; both are off in the app.
 */
public class BillingTestConfig {
	/** Confirms a reserved order without going through the store. */
	public static volatile boolean virtualPurchase = false;
	/** Replaces the purchase token so that every consume fails. */
	public static volatile boolean consumeFail = false;
}
