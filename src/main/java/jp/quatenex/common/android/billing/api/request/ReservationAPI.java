/*
 * Reserves a purchase by sending the given POST request and answers with a ReservationResult.
 */
package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.commons.HttpPostRequest;

public interface ReservationAPI {
	ReservationResult reservePurchase(HttpPostRequest httpRequest);
}
