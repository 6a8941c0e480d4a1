package jp.quatenex.common.android.billing;

/**
 * 상점별 예약 API. 구매 전에 상점 서버에 주문을 예약하고 결과를 돌려준다.
 */
public interface BillingShopApiHandler {
	/**
	 * Runs on ReserveAsynTask's background thread. Throwing or returning null becomes status 99.
	 */
	ReservationResult reservePurchase(PurchaseInfo purchaseInfo);
}
