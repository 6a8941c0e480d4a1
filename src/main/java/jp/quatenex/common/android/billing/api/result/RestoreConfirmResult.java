/*
 * Server answer to a restore confirm. status starts at -1, so an unfilled result is not a success.
 * products starts empty, so RestoreAsynTask can pass it to onSuccess without a null check.
 */
package jp.quatenex.common.android.billing.api.result;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.billing.restore.model.RestoreProduct;

/**
 * Answer of the restore confirm API; status 0 is success.
 */
public class RestoreConfirmResult {
	public int status = -1;
	public String errorCode = "";
	public String message = "";
	public String returnParam = "";
	public String level = "";
	public boolean retry;
	public List<RestoreProduct> products = new ArrayList<RestoreProduct>();

	public boolean isSucceed() {
		return status == 0;
	}

	@Override
	public String toString() {
		return "RestoreConfirmResult [status=" + status + ", errorCode=" + errorCode + ", message=" + message + ", returnParam=" + returnParam + ", level=" + level + ", retry=" + retry + ", products=" + products + "]";
	}
}
