package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.model.Reservation;

/**
 * Reserves the order through the shop's API handler off the main thread and hands the result to
 * BillingManager.
 */
public class ReserveAsynTask extends AsyncTask<Void, Void, ReservationResult> {
	private static BillingLog log = new BillingLog("billing");
	private final Reservation reservation;

	public ReserveAsynTask(Reservation reservation) {
		this.reservation = reservation;
	}

	/**
	 * A handler that throws or answers nothing gives status 99.
	 */
	@Override
	protected ReservationResult doInBackground(Void... params) {
		ReservationResult result = null;
		try {
			// Any exception from the shop handler is caught, so the reservation always gets a
			// result.
			result = reservation.handler.reservePurchase(reservation.purchaseInfo);
		} catch (Exception e) {
			log.error("reservePurchase", e);
		}
		if (result == null) {
			result = new ReservationResult();
			result.status = 99;
			result.message = "reservation result null";
		}
		return result;
	}

	@Override
	protected void onPostExecute(ReservationResult result) {
		// Called on the main thread and always with a non-null result.
		BillingManager.getInstance().onCompleteReserve(reservation, result);
	}
}
