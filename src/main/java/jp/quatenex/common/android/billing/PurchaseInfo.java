/*
 * Holds one purchase request. Its defaults are the DEFAULT gateway, an in-app consumable product
 * and the device locale.
 */
package jp.quatenex.common.android.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.common.android.billing.model.ProductType;

/**
 * 구매 정보.
 */
public class PurchaseInfo implements Cloneable {
	public PG pg = PG.DEFAULT;
	public String userHash;
	public String productId;
	public ProductType productType = ProductType.INAPP;
	public boolean consumable = true;
	public List<String> oldSkus;
	public Locale locale = Locale.getDefault();
	public String returnParam;
	public Map<String, String> apiParam = new HashMap<String, String>();

	@Override
	public PurchaseInfo clone() {
		try {
			PurchaseInfo info = (PurchaseInfo) super.clone();
			info.apiParam = new HashMap<String, String>(apiParam);
			info.oldSkus = (oldSkus == null) ? null : new ArrayList<String>(oldSkus);
			return info;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone cannot throw here.
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		// userHash is left out of this text.
		return "PurchaseInfo [pg=" + pg + ", productId=" + productId + ", productType=" + productType + ", consumable=" + consumable + ", oldSkus=" + oldSkus + ", locale=" + locale + ", returnParam=" + returnParam + ", apiParam=" + apiParam + "]";
	}
}
