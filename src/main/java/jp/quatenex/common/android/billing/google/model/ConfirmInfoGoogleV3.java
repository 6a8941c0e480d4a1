/*
 * Adds the Google Play fields (product id, purchase token, consumable flag and store order id) to
 * the generic confirm data. The shorter constructor chains to the full one.
 */
package jp.quatenex.common.android.billing.google.model;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.model.ConfirmInfo;

/**
 * Confirm data of a Google Play (billing API 3) purchase: adds the product, the purchase token
 * needed to consume it and the store's own order id.
 */
public class ConfirmInfoGoogleV3 extends ConfirmInfo {
	public String productId;
	public String purchaseToken;
	public boolean consumable;
	public String storeOrderId;
	/**
	 * Neither constructor sets this flag, so it is false until a caller assigns it after
	 * construction.
	 */
	public boolean virtualConfirm;

	public ConfirmInfoGoogleV3(String url, String nhnOrderId, String userId, String signedData, String signature, PG pg,
			String iabVersion, String productId, String purchaseToken, boolean consumable) {
		// Leaves storeOrderId null for callers that do not have the store's order id yet.
		this(url, nhnOrderId, userId, signedData, signature, pg, iabVersion, productId, purchaseToken, consumable, null);
	}

	public ConfirmInfoGoogleV3(String url, String nhnOrderId, String userId, String signedData, String signature, PG pg,
			String iabVersion, String productId, String purchaseToken, boolean consumable, String storeOrderId) {
		super(url, nhnOrderId, userId, signedData, signature, pg, iabVersion);
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		this.consumable = consumable;
		this.storeOrderId = storeOrderId;
	}

	@Override
	public String toString() {
		// Leaves out url, userId, signedData, signature and purchaseToken, so the log line carries
		// no receipt or token.
		return "ConfirmInfoGoogleV3 [nhnOrderId=" + nhnOrderId + ", productId=" + productId + ", consumable=" + consumable + ", storeOrderId=" + storeOrderId + ", virtualConfirm=" + virtualConfirm + ", additionalInfo=" + additionalInfo + "]";
	}
}
