/*
 * Confirm task that forwards only successful confirmations to BillingManager.onCompleteConfirm; a
 * null or failed result is dropped with no callback at all.
 */
package jp.quatenex.common.android.billing.google.bo;

import jp.quatenex.common.android.billing.api.task.ConfirmAsyncTask;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

public class ConfirmNullIntentAsyncTask extends ConfirmAsyncTask {
	
	public ConfirmNullIntentAsyncTask(ConfirmInfo ci) {
		super(ci);
	}

	@Override
	public void onPostExecute(ConfirmResult result) {
		if (result == null || result.isSucceed() == false) {
			return;
		}
		
		BillingManager.getInstance().onCompleteConfirm(ci, result);		

	}
}
