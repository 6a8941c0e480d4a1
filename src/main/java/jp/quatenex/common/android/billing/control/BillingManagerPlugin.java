package jp.quatenex.common.android.billing.control;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.subscription.SubscriptionValidationAction;

/**
 * Per-payment-gateway hooks driven by BillingManager; a gateway with no plugin falls back to
 * PG.DEFAULT's plugin.
 */
public abstract class BillingManagerPlugin {
	protected Context mContext;

	public BillingManager mManager;

	/**
	 * Stores the manager and context.
	 */
	public boolean init(BillingManager manager, Context context) {

		// Subclasses that override this should call super, or mManager and mContext stay null.
		mManager = manager;
		mContext = context;
		return true;
	}

	/**
	 * Starts the purchase for the reservation.
	 */
	public abstract void onPurchaseStart(Activity activity, Reservation reservation);

	/**
	 * Called after a successful reservation.
	 */
	public abstract void onCompleteReserve(Reservation reservation, ReservationResult reservationResult);

	/**
	 * Called when the confirm step has finished.
	 */
	public void onCompleteConfirm(ConfirmInfo confirmInfo, ConfirmResult confirmResult) {

	}

	/**
	 * @return RestoreAction
	 */
	public RestoreAction getRestoreAction() {
		// Returning null means this plugin offers no restore action.
		return null;
	}

	/**
	 * @return SubscriptionValidationAction
	 */
	public SubscriptionValidationAction getSubscriptionValidationAction() {
		// Returning null means this plugin offers no subscription validation.
		return null;
	}

	/**
	 * Called after the success result has been delivered.
	 */
	public void onSuccessResult(String orderId, String returnParam) {

	}

	/**
	 * Called after the failure has reached the listener and before the reservation is cleared.
	 */
	public void onFailResult(BillingError billingError) {

	}

	/**
	 * Called from BillingManager.onDestroyContext, only while a reservation is active.
	 */
	public void onDestroyContext() {
	}

	public Context getContext() {
		return this.mContext;
	}

}
