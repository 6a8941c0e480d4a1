package jp.quatenex.common.android.billing.restore.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The store receipts (signed data and signature) sent together for a restore.
 */
public class RestoreReceipt {
	public String iabVersion;
	public List<String> signedDataList = new ArrayList<String>();
	public List<String> signatureList = new ArrayList<String>();

	public RestoreReceipt(String iabVersion) {
		this.iabVersion = iabVersion;
	}

	/**
	 * Both lists grow together, so index i of each belongs to the same receipt, and size counts
	 * receipts.
	 */
	public void addReceiptInfo(String signedData, String signature) {
		signedDataList.add(signedData);
		signatureList.add(signature);
	}

	public int size() {
		return signedDataList.size();
	}
}
