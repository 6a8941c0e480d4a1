package jp.quatenex.common.android.billing.model;

import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.billing.PG;

/**
 * What the confirm API sends to the shop server for one store purchase: where to confirm, the
 * order, and the store's signed receipt.
 */
public class ConfirmInfo {
	public String url;
	public String nhnOrderId;
	public String userId;
	public String signedData;
	public String signature;
	public PG pg;
	public String iabVersion;
	/**
	 * Starts as an empty map, not null, so callers can put into it directly. HashMap gives its
	 * entries no order.
	 */
	public Map<String, String> additionalInfo = new HashMap<String, String>();

	public ConfirmInfo(String url, String nhnOrderId, String userId, String signedData, String signature, PG pg, String iabVersion) {
		this.url = url;
		this.nhnOrderId = nhnOrderId;
		this.userId = userId;
		this.signedData = signedData;
		this.signature = signature;
		this.pg = pg;
		this.iabVersion = iabVersion;
	}

	@Override
	public String toString() {
		// toString leaves out userId, signedData and signature.
		return "ConfirmInfo [url=" + url + ", nhnOrderId=" + nhnOrderId + ", pg=" + pg + ", iabVersion=" + iabVersion + ", additionalInfo=" + additionalInfo + "]";
	}
}
