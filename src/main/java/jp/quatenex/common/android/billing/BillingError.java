package jp.quatenex.common.android.billing;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 과금 처리 결과의 에러 정보.
 * step is the stage of the flow that failed (1 check, 2 reservation, 3 store purchase, 4 confirm,
 * 5 restore, 6 subscription); 0 with status 0 means success. A code below 100 is made into the
 * three-digit status step * 100 + code (step 3, code 2 gives 302), which is what ErrorMsgHandler
 * reads; a code of 100 or more is already such a status and is kept.
 */
public class BillingError {

	private int step;
	public int status;
	public String errorCode = "";
	public String statusMessage;
	/**
	 * Insertion order is kept so toString lists reasons as they were added; a repeated key
	 * replaces its reason.
	 */
	public Map<String, String> reasonMap = new LinkedHashMap<String, String>();

	public BillingError(int step, int status) {
		this(step, status, "", null);
	}

	public BillingError(int step, int status, String statusMessage) {
		this(step, status, "", statusMessage);
	}

	public BillingError(int step, int status, String errorCode, String statusMessage) {
		this.step = step;
		// Any status below 100 is combined, including 0 and negatives. Step 3 with status 0 gives
		// 300, and step 2 with -1 gives 199, so only step 0 with status 0 stays 0.
		this.status = (status < 100) ? step * 100 + status : status;
		this.errorCode = errorCode;
		this.statusMessage = statusMessage;
	}

	public int getStep() {
		return step;
	}

	public void addReason(String key, String reason) {
		reasonMap.put(key, reason);
	}

	@Override
	public String toString() {
		return "BillingError [step=" + step + ", status=" + status + ", errorCode=" + errorCode + ", statusMessage=" + statusMessage + ", reasonMap=" + reasonMap + "]";
	}
}
