/*
 * Maps a Locale onto one of seven supported language flags, each holding its Locale and the tag
 * LanguageTagBuilder makes for it. A static map keyed by language code is filled once from the
 * constants. getInstance looks the code up there, then splits Chinese by country.
 */
package jp.quatenex.common.android.billing.commons;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public enum LocaleFlag {
	en (Locale.ENGLISH),
	ja (Locale.JAPANESE),
	ko (Locale.KOREAN),
	zh_CN (Locale.SIMPLIFIED_CHINESE),
	zh_TW (Locale.TRADITIONAL_CHINESE),
	th (new Locale("th")),
	id (new Locale("id"));

	private final static HashMap<String, LocaleFlag> flagsByLanguage = new HashMap<String, LocaleFlag>();

	public final Locale locale;
	public final String languageTag;

	static {
		// zh_CN and zh_TW share the code "zh", so the later zh_TW overwrites zh_CN here;
		// getInstance relies on the country check below to pick between them.
		for (LocaleFlag localeFlag : LocaleFlag.values()) {
			flagsByLanguage.put(localeFlag.locale.getLanguage(), localeFlag);
		}
	}

	private LocaleFlag(Locale locale) {
		this.locale = locale;
		this.languageTag = LanguageTagBuilder.build(locale);
	}

	public static LocaleFlag getInstance(Locale locale) {
		if(locale == null){
			return null;
		}
		Log.i("billing", locale.getLanguage());
		
		// A language missing from the map, such as fr, skips the switch and returns null.
		LocaleFlag localeFlag = flagsByLanguage.get(locale.getLanguage());
		if (localeFlag != null) {
			switch (localeFlag) {

			case zh_CN :
			case zh_TW :
				final String country = locale.getCountry();
				if (StringUtils.isEmpty(country)) {
					localeFlag = zh_CN;  //기본값중국어 간체는 zh_CN
				} else if (Locale.SIMPLIFIED_CHINESE.getCountry().equals(country)) {
					localeFlag = zh_CN;
				} else {
					localeFlag = zh_TW;
				}
			}
		}
		return localeFlag;
	}
}
