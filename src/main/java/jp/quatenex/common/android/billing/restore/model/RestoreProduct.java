/*
 * Plain holder of one product's restore outcome, filled field by field. toString prints all five
 * fields for logging.
 */
package jp.quatenex.common.android.billing.restore.model;

/**
 * One product the server restored (status 0) or refused.
 */
public class RestoreProduct {
	public String productId;
	public int status;
	public int purchaseState;
	public String originalStoreOrderNo;
	public String message;

	@Override
	public String toString() {
		return "RestoreProduct [productId=" + productId + ", status=" + status + ", purchaseState=" + purchaseState + ", originalStoreOrderNo=" + originalStoreOrderNo + ", message=" + message + "]";
	}
}
