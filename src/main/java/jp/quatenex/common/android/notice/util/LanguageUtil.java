package jp.quatenex.common.android.notice.util;

import java.util.Locale;

/**
 * The language and country codes the notice server expects for a locale.
 */
public final class LanguageUtil {
    private LanguageUtil() {
    }

    /**
     * The lower-case language, with the script for Chinese: "zh-Hant" for Taiwan and Hong Kong,
     * "zh-Hans" otherwise.
     */
    public static String getLanguageCode(Locale locale) {
        // Locale.US keeps lower-casing independent of the device locale, such as the Turkish
        // dotless i.
        String language = locale.getLanguage().toLowerCase(Locale.US);
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            // Chinese with any other country or none, for example zh_CN or plain zh, gets zh-Hans.
            return ("TW".equals(country) || "HK".equals(country)) ? "zh-Hant" : "zh-Hans";
        }
        return language;
    }

    public static String getCountryCode(Locale locale) {
        // A locale without a country gives an empty code.
        return locale.getCountry().toUpperCase(Locale.US);
    }
}
