package com.linecorp.linemusic.android.helper;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's millisecond timestamps for display in the device's time zone.
 */
public class LocalDateHelper {

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat per call, because the class is not thread-safe. It formats in the
        // device's default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** e.g. 2017.3.9 */
    public static String yyyymd(long time) {
        return format("yyyy.M.d", time);
    }

    /** e.g. 2017.3.9 18:05 */
    public static String yyyymdhhmm(long time) {
        return format("yyyy.M.d HH:mm", time);
    }

    /** e.g. Mar 9, 2017, in the device locale's order */
    public static String yyyyMMMd(long time) {
        return format(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMMd"), time);
    }

    /** e.g. "5 minutes ago", measured from the given reference time (the server's now). */
    public static String getAgoStyleDate(long time, long now) {
        // The resolution is one minute, so spans under a minute are not shown in seconds.
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** e.g. "5 minutes ago", measured from the device clock. */
    public static String getDiffDateStr(long time) {
        return getAgoStyleDate(time, System.currentTimeMillis());
    }
}
