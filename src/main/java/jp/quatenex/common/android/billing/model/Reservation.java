/*
 * Holds everything one purchase needs: the context, the shop API handler, the listener and the
 * purchase info given to the constructor. It also holds an order ID and a confirm URL, which are
 * filled in later through their setters.
 */
package jp.quatenex.common.android.billing.model;

import android.content.Context;

import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.PurchaseInfo;

public class Reservation {
	public Context context;
	public BillingShopApiHandler handler;
	public BillingListener listener;
	public PurchaseInfo purchaseInfo;
	private String orderId;
	private String confirmUrl; 

	public Reservation(Context context, BillingShopApiHandler shopApiHandler, BillingListener listener, PurchaseInfo purchaseInfo) {
		this.context = context;
		this.handler = shopApiHandler;
		this.purchaseInfo = purchaseInfo;
		this.listener = listener;
		// The order ID starts as an empty string rather than null, so getOrderId returns "" until
		// setOrderId is called. The confirm URL is left null until it is set.
		this.orderId = "";
	}

	public BillingListener getListener() {
		return listener;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getConfirmUrl() {
		return confirmUrl;
	}

	public void setConfirmUrl(String confirmUrl) {
		this.confirmUrl = confirmUrl;
	}

	@Override
	public String toString() {
		// Only the order ID and purchase info are printed; the context, handler, listener and
		// confirm URL are left out.
		return "Reservation [nhnOrderId=" + orderId + ", purchaseInfo=" + purchaseInfo + "]";
	}
}
