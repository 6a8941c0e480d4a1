/*
 * Sends restore receipts to the confirm URL passed as serverAPIURL and answers with the server's
 * RestoreConfirmResult.
 */
package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

public interface RestoreConfirmAPI {
	RestoreConfirmResult confirmRestore(String serverAPIURL, RestoreReceipt restoreList);
}
