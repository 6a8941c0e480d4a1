/*
 * Supplies the Simplified Chinese wording for every billing message the Messages interface asks
 * for, following the same layout as the Japanese and Korean classes. Error getters that carry no
 * text delegate to getErrorTryAgain, getErrorNetwork, getPurchaseFailed, getPurchaseCanceled or
 * getCheckOrderList, so those five getters decide the text of most error getters. There are no
 * fields, so instances are interchangeable.
 */
package unnamed;

import jp.quatenex.common.android.billing.language.Messages;

public class MessagesZhCN implements Messages {
	
	/**
	 * Two lines joined by a CRLF, returned also by getError399, getError401, getError492,
	 * getError493 and getError499.
	 */
	@Override
	public String getCheckOrderList() {
		return "交易未完成，请确认交易记录。\r\n"
			+ "若出现您未曾购买过的商品，请查询帮助。";
	}

	@Override
	public String getError102() {
		return "每次只能购买一种商品。";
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
	 * Duplicates the getErrorTryAgain literal instead of calling it, so edits to one do not reach
	 * the other.
	 */
	@Override
	public String getError121() {
		return "发生错误，请重试。";
	}

	@Override
	public String getError201() {
		return getErrorTryAgain();
	}

	/**
	 * Empty string, as with getError402 and getError599.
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
		return "服务器发生错误，请稍后再试。";
	}

	@Override
	public String getError293() {
		return "购买商品需要登陆。";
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
	 * Builds its own two-line CRLF text rather than delegating to getCheckOrderList as getError492
	 * to getError499 do.
	 */
	@Override
	public String getError491() {
		return "请检查网络连接。\r\n"
			+ "交易记录中若出现您未曾购买过的商品，请查询帮助。";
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
	 * Used by getError191 and getError291.
	 */
	@Override
	public String getErrorNetwork() {
		return "无法连接网络。请检查网络连接。";
	}

	/**
	 * Used by getError101, getError122, getError199, getError201 and getError299.
	 */
	@Override
	public String getErrorTryAgain() {
		return "发生错误，请重试。";
	}

	/**
	 * Used by getError302 and getError443.
	 */
	@Override
	public String getPurchaseCanceled() {
		return "成功取消购买。";
	}

	/**
	 * Used by getError301 and getError442.
	 */
	@Override
	public String getPurchaseFailed() {
		return "未完成结算，请重试。";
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
		return "购买记录无法恢复。\r\n"
			+ "请稍后再试。";
	}

	@Override
	public String getRestoreProgress() {
		return "正在恢复购买记录";
	}

	@Override
	public String getRestoreSuccess() {
		return "购买记录已恢复。";
	}

	@Override
	public String getSubscriptionNotExist() {
		return "尚未订阅任何商品。";
	}

	@Override
	public String getSubscriptionValidationFail() {
		return "确认订阅权限失败。请稍候重试一次。";
	}
}
