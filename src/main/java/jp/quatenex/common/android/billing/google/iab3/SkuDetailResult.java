/*
 * An IabResult that also holds SkuDetails, parsed one at a time from JSON strings, and prints the
 * response code with each entry.
 */
package jp.quatenex.common.android.billing.google.iab3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SkuDetailResult extends IabResult {
	private ArrayList<SkuDetails> skuDetailList = new ArrayList<SkuDetails>();
	
	public SkuDetailResult(int response) {
		super(response);
	}
	
	public SkuDetailResult(int response, String message) {
		super(response, message);
	}
	
	
	
	
	
	public ArrayList<SkuDetails> getSkuDetailList() {
		return skuDetailList;
	}





	/**
	 * Entries are appended and never cleared. If one string is bad, the JSONException stops the
	 * loop, and the entries parsed before it stay in the list.
	 */
	public void setSkuDetailsFromJson(ArrayList<String> skuDetailJsonList) throws JSONException {
		for (String json : skuDetailJsonList) {
			SkuDetails skuDetails = new SkuDetails(json);
			skuDetailList.add(skuDetails);
		}
	}
	
	
	
	public String toString() { 
		StringBuilder sb = new StringBuilder();
		sb.append("SkuDetailResult");
		
		sb.append(" responseCode + " + getResponse());
		
		List<SkuDetails> skuDetails = getSkuDetailList();
		for (SkuDetails skuDetail : skuDetails) {
			sb.append("\r\n");
			sb.append(skuDetail.toString());
		}
		
		return sb.toString();
	}

}
