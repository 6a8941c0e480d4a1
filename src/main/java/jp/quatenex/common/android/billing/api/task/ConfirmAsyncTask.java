package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.api.request.ConfirmAPIImpl;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

/**
 * Confirms one store purchase with the server off the main thread and hands the result to
 * BillingManager.
 */
public class ConfirmAsyncTask extends AsyncTask<Void, Void, ConfirmResult> {
	protected ConfirmInfo ci;

	public ConfirmAsyncTask(ConfirmInfo ci) {
		this.ci = ci;
	}

	@Override
	protected ConfirmResult doInBackground(Void... params) {
		// The network call runs on the AsyncTask's background thread.
		return new ConfirmAPIImpl().confirmPurchase(ci);
	}

	@Override
	public void onPostExecute(ConfirmResult result) {
		// onPostExecute runs on the main thread, so BillingManager gets the result there.
		BillingManager.getInstance().onCompleteConfirm(ci, result);
	}
}
