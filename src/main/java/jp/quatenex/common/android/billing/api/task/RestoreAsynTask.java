package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.api.request.RestoreConfirmAPIImpl;
import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

/**
 * Sends the restore receipts to the request's confirm URL off the main thread; a refusal or a
 * transport failure is reported as a confirm-step (4) failure of the restore.
 */
public class RestoreAsynTask extends AsyncTask<Void, Void, RestoreConfirmResult> {
	private final RestoreAction action;
	private final RestoreReceipt receipt;

	public RestoreAsynTask(RestoreAction action, RestoreReceipt receipt) {
		this.action = action;
		this.receipt = receipt;
	}

	@Override
	protected RestoreConfirmResult doInBackground(Void... params) {
		// The network call runs on the background thread.
		return new RestoreConfirmAPIImpl().confirmRestore(action.restoreRequest.confirmUrl, receipt);
	}

	@Override
	protected void onPostExecute(RestoreConfirmResult result) {
		if (result.isSucceed()) {
			// Hands over the server's confirmed products, not the receipts that were sent.
			action.onSuccess(result.products, result.returnParam);
		} else {
			// Reported as the confirm step (4), whether the server refused or the transport
			// failed.
			action.onFail(4, result.status, result.errorCode, result.message);
		}
	}
}
