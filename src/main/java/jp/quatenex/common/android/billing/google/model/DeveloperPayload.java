package jp.quatenex.common.android.billing.google.model;

/**
 * Fields read back from a purchase's developer payload (see PayloadUtil); texts start empty so an
 * unreadable payload gives empty values.
 */
public class DeveloperPayload {
	public String userId = "";
	public String nhnOrderId = "";
	public String confirmUrl = "";
	public String iabVersion = "";
	/**
	 * consumable has no text default, so an unreadable payload leaves it false. The texts are
	 * empty strings, not null.
	 */
	public boolean consumable;
	public String productType = "";
	public String price = "";
	public String currency = "";

	@Override
	public String toString() {
		return "DeveloperPayload [userId=" + userId + ", nhnOrderId=" + nhnOrderId + ", confirmUrl=" + confirmUrl + ", iabVersion=" + iabVersion + ", consumable=" + consumable + ", productType=" + productType + ", price=" + price + ", currency=" + currency + "]";
	}
}
