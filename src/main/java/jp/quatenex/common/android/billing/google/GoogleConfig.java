package jp.quatenex.common.android.billing.google;

/**
 * Settings of the Google plugin.
 */
public class GoogleConfig {
	/** Request code of the store's purchase activity; results with another code are not billing's. */
	public static int requestCodePurchase = 10001;
	/** Whether owned consumables are confirmed again when billing setup finishes. */
	public static boolean restoreAtsetup = true;
	/** Age after which a stored purchase that keeps failing is dropped (7 days). */
	public static long logDeleteTime = 7L * 24 * 60 * 60 * 1000;
	/** Consumable flag for payloads that carry no "consume" value. */
	public static boolean defaultConsumeByGetPurchases = true;
}
