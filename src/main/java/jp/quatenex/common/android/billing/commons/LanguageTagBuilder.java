/*
 * Turns a Locale into a short language tag: the language code alone, or for Chinese the code plus
 * a script chosen from the country, joined with a hyphen by joinLanguageTag.
 */
package jp.quatenex.common.android.billing.commons;

import java.util.Locale;

public final class LanguageTagBuilder {
    private LanguageTagBuilder() {
    }

    /**
     * Language Tag (eg:ja, zh-Hant) 형태의 값을 만들어 준다.
     */
    public static String build(Locale locale) {

        if (locale == null) {
            return "";
        }

        final String language = locale.getLanguage();
        if (StringUtils.isEmpty(language)) {
            return "";
        }

        final String mLanguage;
        // Both "in" and "id" end up as "id", so either form of the Indonesian locale produces the
        // same tag.
        if ("in".equals(language)) {
            // Indonesian shares the two codes "in" and "id"
            mLanguage = "id";
        } else {
            mLanguage = language;
        }

        final String script;
        // Example: zh_CN and a bare zh give "zh-Hans", while zh_TW or zh_HK give "zh-Hant"; any
        // country other than CN counts as traditional.
        if ("zh".equals(mLanguage)) {
            String country = locale.getCountry();
            if (StringUtils.isEmpty(country)) {
                script = "Hans";
            } else if (Locale.SIMPLIFIED_CHINESE.getCountry().equals(country)) {
                script = "Hans"; // CN
            } else {
                script = "Hant";
            }
        } else {
            script = null;
        }

        return joinLanguageTag(mLanguage, script, null);
    }

    static String joinLanguageTag(final String language, final String script,
            final String variant) {
        // An empty language returns an empty string, so no tag ever begins with a hyphen.
        if (StringUtils.isEmpty(language)) {
            return "";
        }

        final StringBuilder sb = new StringBuilder(10);
        sb.append(language);
        if (StringUtils.isNotEmpty(script)) {
            sb.append('-');
            sb.append(script);
        }

        return sb.toString();
    }
}
