/*
 * Reads and writes long and int values in a private SharedPreferences file shared by the library,
 * using the context LineNotice holds. Until that context exists, every save is dropped and every
 * read returns the caller's default. Saves use apply, which updates memory at once and writes to
 * disk in the background.
 */
package jp.quatenex.common.android.notice.util;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quatenex.common.android.notice.LineNotice;

/**
 * The library's own preferences; nothing is saved before LineNotice.init.
 */
public final class NoticePreference {
    private static final String NAME = "line_notice";

    private NoticePreference() {
    }

    /**
     * Looked up on each call rather than cached, so values saved once the context is set are not
     * lost to an earlier null.
     */
    private static SharedPreferences preferences() {
        Context context = LineNotice.getContext();
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveLong(String key, long value) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public static long getLong(String key, long defaultValue) {
        SharedPreferences preferences = preferences();
        return preferences == null ? defaultValue : preferences.getLong(key, defaultValue);
    }

    public static void saveInt(String key, int value) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences preferences = preferences();
        return preferences == null ? defaultValue : preferences.getInt(key, defaultValue);
    }
}
