package jp.quatenex.common.android.billing.subscription.model;

import jp.quatenex.common.android.billing.PG;

/**
 * The owned subscription's receipt sent to the server for validation.
 */
public class SubscriptionReceipt {
	/**
	 * All fields start null, and nothing here checks that they were filled.
	 */
	public String userHash;
	public String receipt;
	public String signature;
	public String iabVersion;
	public String confirmUrl;
	public String orderId;
	public PG pg;
}
