/*
 * Supplies the Traditional Chinese texts. It keeps the same routing between getters as the English
 * set, so a status shares the same text in both.
 */
package jp.quatenex.common.android.billing.language;

/**
 * Traditional Chinese messages. Codes share texts the same way as in the other sets.
 */
public class MessagesZhTW implements Messages {

	@Override
	public String getCheckOrderList() {
		// Returned for 399, 401, 492, 493 and 499; the "\r\n" splits the dialog text into two
		// lines.
		return "交易未完成，請確認交易紀錄。\r\n"
			+ "若出現您未曾購買過的商品，請查詢說明。";
	}

	@Override
	public String getError101() {
		return getErrorTryAgain();
	}

	@Override
	public String getError102() {
		return "每次只能購買一種商品。";
	}

	@Override
	public String getError121() {
		// Written as its own literal, so status 121 does not follow edits of getErrorTryAgain.
		return "發生錯誤，請重試。";
	}

	@Override
	public String getError122() {
		return getErrorTryAgain();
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
	public String getError201() {
		return getErrorTryAgain();
	}

	@Override
	public String getError202() {
		// Like 402 and 599, status 202 yields an empty text.
		return "";
	}

	@Override
	public String getError291() {
		return getErrorNetwork();
	}

	@Override
	public String getError292() {
		return "伺服器發生錯誤，請稍後再試。";
	}

	@Override
	public String getError293() {
		return "購買商品需要登入。";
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

	@Override
	public String getError491() {
		// Status 491 has its own two-line text rather than routing to the network text.
		return "請檢查網路連線。\r\n"
			+ "交易紀錄中若出現您未曾購買過的商品，請查詢說明。";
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

	@Override
	public String getErrorNetwork() {
		// Also returned for statuses 191 and 291.
		return "無法連接網路。請檢查網路連線。";
	}

	@Override
	public String getErrorTryAgain() {
		// Shared by 101, 122, 199, 201 and 299, and the default text of ErrorMsgHandler.
		return "發生錯誤，請重試。";
	}

	@Override
	public String getPurchaseCanceled() {
		// Also returned for statuses 302 and 443.
		return "已取消購買。";
	}

	@Override
	public String getPurchaseFailed() {
		// Also returned for statuses 301 and 442.
		return "未完成結帳，請重試。";
	}

	@Override
	public String getPurchaseSuccess() {
		return "交易成功";
	}

	@Override
	public String getPurchasing() {
		return "交易中…";
	}

	@Override
	public String getRestoreFail() {
		return "購買紀錄無法恢復。\r\n"
			+ "請稍後再試。";
	}

	@Override
	public String getRestoreProgress() {
		return "正在恢復購買紀錄";
	}

	@Override
	public String getRestoreSuccess() {
		return "購買紀錄已恢復。";
	}

	@Override
	public String getSubscriptionNotExist() {
		return "尚未訂閱任何商品。";
	}

	@Override
	public String getSubscriptionValidationFail() {
		return "確認訂閱權限失敗。請稍後再試一次。";
	}
}
