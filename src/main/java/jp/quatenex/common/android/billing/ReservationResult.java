/*
 * Answer of a reservation. status starts at -1, so an object nobody filled in reports isSucceed
 * false. nhnOrderId names the reserved order.
 */
package jp.quatenex.common.android.billing;

import java.util.Map;

/**
 * 예약 API 결과. status 0 이 성공.
 */
public class ReservationResult {
	public int status = -1;
	public String errorCode = "";
	public String message = "";
	public String nhnOrderId = "";
	public String confirmUrl;
	public Map<String, String> extras;

	public boolean isSucceed() {
		return status == 0;
	}

	@Override
	public String toString() {
		return "ReservationResult [status=" + status + ", errorCode=" + errorCode + ", message=" + message + ", nhnOrderId=" + nhnOrderId + ", confirmUrl=" + confirmUrl + ", extras=" + extras + "]";
	}
}
