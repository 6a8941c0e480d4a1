/*
 * Maps a LocaleFlag to a Messages implementation and caches one instance per language in static
 * fields, creating each one on first request.
 */
package jp.quatenex.common.android.billing.language;

import jp.quatenex.common.android.billing.commons.LocaleFlag;

import unnamed.MessagesJa;
import unnamed.MessagesKo;
import unnamed.MessagesZhCN;

public final class MessagesFactory {

	private static volatile Messages defaultMessages;
	private static volatile Messages japaneseMessages;
	private static volatile Messages koreanMessages;
	private static volatile Messages simplifiedChineseMessages;
	private static volatile Messages traditionalChineseMessages;
	private static volatile Messages thaiMessages;
	private static volatile Messages indonesianMessages;
	
	private MessagesFactory() {
	}

	public static Messages getMessages(LocaleFlag localeFlag) {
		
		// This check must come before the switch, because switching on a null enum throws
		// NullPointerException. A null flag and any flag not listed below both get the default
		// messages.
		if (localeFlag == null) {
			return getDefaultMessages();
		}
		
		switch (localeFlag) {
		case ja:
			return getJapaneseMessages();
		case ko:
			return getKoreanMessages();
		case zh_CN:
			return getSimplifiedChineseMessages();
		case zh_TW:
			return getTraditionalChineseMessages();
		case th:
			return getThaiMessages();
		case id:
			return getIndonesianMessages();
		default:
			return getDefaultMessages();
		}
		
	}
	
	/**
	 * Each getter creates its instance lazily on the first call and returns the stored one
	 * afterwards. The volatile fields make a stored instance visible to other threads.
	 */
	private static Messages getDefaultMessages() {
		if (defaultMessages == null) {
			defaultMessages = new MessagesDefault();
		}
		return defaultMessages;
	}
	
	private static Messages getJapaneseMessages() {
		if (japaneseMessages == null) {
			japaneseMessages = new MessagesJa();
		}
		return japaneseMessages;
	}
	
	private static Messages getKoreanMessages() {
		if (koreanMessages == null) {
			koreanMessages = new MessagesKo();
		}
		return koreanMessages;
	}
	
	private static Messages getSimplifiedChineseMessages() {
		if (simplifiedChineseMessages == null) {
			simplifiedChineseMessages = new MessagesZhCN();
		}
		return simplifiedChineseMessages;
	}
	
	private static Messages getTraditionalChineseMessages() {
		if (traditionalChineseMessages == null) {
			traditionalChineseMessages = new MessagesZhTW();
		}
		return traditionalChineseMessages;
	}
	
	private static Messages getThaiMessages() {
		if (thaiMessages == null) {
			thaiMessages = new MessagesTh();
		}
		return thaiMessages;
	}
	
	private static Messages getIndonesianMessages() {
		if (indonesianMessages == null) {
			indonesianMessages = new MessagesId();
		}
		return indonesianMessages;
	}
}
