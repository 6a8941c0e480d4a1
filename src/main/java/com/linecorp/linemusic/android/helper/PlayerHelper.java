/*
 * Formats player times as minutes and seconds and rounds raw positions and durations to whole
 * seconds. Each thread gets its own SimpleDateFormat through a ThreadLocal, because
 * SimpleDateFormat instances are not thread-safe; MessageUtils.getFormat receives the ThreadLocal
 * to use.
 */
package com.linecorp.linemusic.android.helper;

import com.linecorp.linemusic.android.util.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * <설정>
 * Milli 값이 표시안되도록 처리
 */
public class PlayerHelper {

    /**
     * SimpleDateFormat을 ThreadLocal로 caching 한다.
     */
    private static final ThreadLocal<SimpleDateFormat> playerTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("m:ss", Locale.US);
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
    };

    private static final ThreadLocal<SimpleDateFormat> remainedTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("-m:ss", Locale.US);
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
    };

    public static String getPlayerTime(final long milliSecond) {
        return MessageUtils.getFormat(milliSecond, playerTimeFormat);
    }

    public static String getRemainedPlayTime(final long duration, final long currentPosition) {
        final long millisecondRemained = duration - currentPosition;
        // With less than one second left, the pattern without the minus sign is chosen; for
        // example, 800 ms uses "m:ss" and 1500 ms uses "-m:ss".
        final ThreadLocal<SimpleDateFormat> dateFormat = millisecondRemained < 1000 ? playerTimeFormat : remainedTimeFormat;
        return MessageUtils.getFormat(millisecondRemained, dateFormat);
    }

    public static int getPlayerPosition(final int rawPosition) {
        // Rounds up to the next whole second: 61250 has remainder 250 and becomes 62000. Exact
        // multiples and negative inputs are returned unchanged.
        final int amount = rawPosition % 1000;
        if (amount > 0) {
            return rawPosition + (1000 - amount);
        }
        return rawPosition;
    }

    public static int getPlayerDuration(final int rawDuration) {
        // Rounds down instead: 61250 becomes 61000.
        return rawDuration - rawDuration % 1000;
    }
}
