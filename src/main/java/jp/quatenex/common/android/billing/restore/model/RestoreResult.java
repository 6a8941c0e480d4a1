/*
 * Carries a restore's outcome. Each constructor fixes the result flag, so the flag tells which of
 * the two built the object.
 */
package jp.quatenex.common.android.billing.restore.model;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.billing.BillingError;

/**
 * Result of a restore: the restored products on success, the error otherwise.
 */
public class RestoreResult {
	public boolean result;
	/**
	 * Starts as an empty list, so restoredItems is non-null unless a caller assigns null.
	 */
	public List<RestoreProduct> restoredItems = new ArrayList<RestoreProduct>();
	public String returnParam;
	public BillingError error;

	public RestoreResult(List<RestoreProduct> restoredItems, String returnParam) {
		this.result = true;
		// A null list keeps the empty default. An empty success still has result set to true.
		if (restoredItems != null) {
			this.restoredItems = restoredItems;
		}
		this.returnParam = returnParam;
	}

	public RestoreResult(BillingError error) {
		this.result = false;
		this.error = error;
	}

	@Override
	public String toString() {
		return "RestoreResult [result=" + result + ", restoredItems=" + restoredItems + ", returnParam=" + returnParam + ", error=" + error + "]";
	}
}
