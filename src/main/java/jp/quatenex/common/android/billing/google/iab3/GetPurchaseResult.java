/*
 * Holds a response code together with the purchases gathered for it. The list starts empty and
 * grows only through addPurchase. Only code zero counts as success, and toString prints the code
 * followed by each purchase on its own CRLF-separated line.
 */
package jp.quatenex.common.android.billing.google.iab3;

import java.util.ArrayList;
import java.util.List;

public class GetPurchaseResult {
	private int responseCode;
	private ArrayList<Purchase> purchaseList = new ArrayList<Purchase>();
	
	public GetPurchaseResult() {
	}

	public GetPurchaseResult(int responseCode) {
		super();
		setResponseCode(responseCode);

	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * This returns the internal list itself, so changes made by callers are seen by this object.
	 */
	public List<Purchase> getPurchaseList() {
		return purchaseList;
	}

	public void addPurchase(Purchase purchase) {
		purchaseList.add(purchase);
	}

	public boolean isSuccessed() {
		if (responseCode == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("GetPurchaseResult responseCode " + responseCode);

		List<Purchase> purchaseList = getPurchaseList();
		for (Purchase purchase : purchaseList) {
			sb.append("\r\n");
			sb.append(purchase.toString());
		}

		return sb.toString();
	}

}
