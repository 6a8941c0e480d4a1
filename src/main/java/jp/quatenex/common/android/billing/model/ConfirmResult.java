package jp.quatenex.common.android.billing.model;

/**
 * Answer of the confirm API; status 0 is success, 91/92/99 are transport, response and client
 * failures.
 */
public class ConfirmResult {
	/**
	 * Starts at -1 so an unset result is not taken as success. The texts start empty, not null.
	 */
	public int status = -1;
	public String errorCode = "";
	public String message = "";
	public String orderId = "";
	public String returnParam = "";
	public boolean retry;

	public boolean isSucceed() {
		return status == 0;
	}

	@Override
	public String toString() {
		return "ConfirmResult [status=" + status + ", errorCode=" + errorCode + ", message=" + message + ", orderId=" + orderId + ", returnParam=" + returnParam + ", retry=" + retry + "]";
	}
}
