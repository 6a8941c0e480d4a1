/*
 * Supplies the Korean wording for every billing message the Messages interface asks for, mirroring
 * MessagesJa getter for getter with the same delegation pattern. Error getters without their own
 * literal forward to getErrorTryAgain, getErrorNetwork, getPurchaseFailed, getPurchaseCanceled or
 * getCheckOrderList, so a change to one of those reaches every error that forwards to it. Nothing
 * is cached or stored, and each call builds or returns a constant string.
 */
package unnamed;

import jp.quatenex.common.android.billing.language.Messages;

public class MessagesKo implements Messages {

	/**
	 * Joined by a CRLF into two lines; getError399, getError401, getError492, getError493 and
	 * getError499 return this text.
	 */
	@Override
	public String getCheckOrderList() {
		return "결제가 정상처리 되지 않았습니다. 결제 내역을 확인해주세요.\r\n"
			+ "문의할 사항이 있으시면, 고객센터로 연락해주시기 바랍니다.";
	}

	@Override
	public String getError102() {
		return "상품구입은 1회에 1개 상품만 구입할 수 있습니다.";
	}

	@Override
	public String getError101() {
		return getErrorTryAgain();
	}

	@Override
	public String getError122() {
		return getErrorTryAgain();
	}

	/**
	 * Holds a literal identical to getErrorTryAgain rather than calling it, so the two must be
	 * edited separately to stay alike.
	 */
	@Override
	public String getError121() {
		return "오류가 발생했습니다. 잠시 후 다시 해 주세요.";
	}

	@Override
	public String getError201() {
		return getErrorTryAgain();
	}

	/**
	 * Empty string, the same as getError402 and getError599.
	 */
	@Override
	public String getError202() {
		return "";
	}

	@Override
	public String getError191() {
		return getErrorNetwork();
	}

	@Override
	public String getError199() {
		return getErrorTryAgain();
	}

	@Override
	public String getError291() {
		return getErrorNetwork();
	}

	@Override
	public String getError292() {
		return "서버연결을 할 수 없습니다. 잠시 후에 다시 연결해 주세요.";
	}

	@Override
	public String getError293() {
		return "구입하시려면 로그인 하셔야 합니다.";
	}

	@Override
	public String getError299() {
		return getErrorTryAgain();
	}

	@Override
	public String getError301() {
		return getPurchaseFailed();
	}

	@Override
	public String getError302() {
		return getPurchaseCanceled();
	}

	@Override
	public String getError399() {
		return getCheckOrderList();
	}

	@Override
	public String getError401() {
		return getCheckOrderList();
	}

	@Override
	public String getError402() {
		return "";
	}

	@Override
	public String getError442() {
		return getPurchaseFailed();
	}

	@Override
	public String getError443() {
		return getPurchaseCanceled();
	}

	/**
	 * Returns its own two-line text instead of delegating to getCheckOrderList like its neighbours
	 * getError492 to getError499.
	 */
	@Override
	public String getError491() {
		return "네트워크 연결을 확인해 주십시오.\r\n"
			+ "결제내역에 문의가 있으시면, 고객센터로 연락해주시기 바랍니다.";
	}

	@Override
	public String getError492() {
		return getCheckOrderList();
	}

	@Override
	public String getError493() {
		return getCheckOrderList();
	}

	@Override
	public String getError499() {
		return getCheckOrderList();
	}

	@Override
	public String getError599() {
		return "";
	}

	/**
	 * Target of getError191 and getError291.
	 */
	@Override
	public String getErrorNetwork() {
		return "서버에 접속할 수 없습니다. 네트워크 연결을 확인해 주십시오.";
	}

	/**
	 * Target of getError101, getError122, getError199, getError201 and getError299.
	 */
	@Override
	public String getErrorTryAgain() {
		return "오류가 발생했습니다. 잠시 후 다시 해 주세요.";
	}

	/**
	 * Target of getError302 and getError443.
	 */
	@Override
	public String getPurchaseCanceled() {
		return "결제가 취소되었습니다.";
	}

	/**
	 * Target of getError301 and getError442.
	 */
	@Override
	public String getPurchaseFailed() {
		return "결제가 되지 않았습니다. 처음부터 다시 시도해주세요.";
	}

	@Override
	public String getPurchaseSuccess() {
		return "결제가 완료되었습니다.";
	}

	@Override
	public String getPurchasing() {
		return "결제중…";
	}

	@Override
	public String getRestoreFail() {
		return "구매내역의 복원이 실패했습니다.\r\n"
			+ "잠시 후에 다시 시도해 주세요.";
	}

	@Override
	public String getRestoreProgress() {
		return "구매내역 복원중…";
	}

	/**
	 * The trailing space inside the literal is part of the returned text.
	 */
	@Override
	public String getRestoreSuccess() {
		return "복원에 성공했습니다. ";
	}

	@Override
	public String getSubscriptionNotExist() {
		return "구독정보가 없습니다";
	}

	/**
	 * The CRLF is embedded in a single literal rather than built by concatenation, with the same
	 * two-line result.
	 */
	@Override
	public String getSubscriptionValidationFail() {
		return "요청하신 권한 확인에 실패하였습니다.\r\n잠시 후에 다시 시대호 주세요.";
	}

}
