/*
 * Defines the three sort orders for downloaded music. Each order pairs a menu position and label
 * with the order code taken from CacheCommand.OrderType, plus a flag for whether the bubble is
 * enabled. Lookups by position or by code go through two SparseArrays filled once in the static
 * block.
 */
package com.linecorp.linemusic.android.contents.mymusic.pager;

import android.util.SparseArray;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheCommand;

public enum DownloadedMusicOrderType {
    ASC(0, R.string.ordering_recent_added_reverse, CacheCommand.OrderType.ASC.orderType, false),
    DESC(1, R.string.ordering_recent_added, CacheCommand.OrderType.DESC.orderType, false),
    ALPHABET(2, R.string.ordering_track_name, CacheCommand.OrderType.ALPHABET.orderType, true);

    public final int position;
    public final int stringResId;
    public final char orderType;

    public final boolean enableBubble;

    /**
     * These are declared above the static block because static initializers run in textual order,
     * so both arrays exist when the loop fills them.
     */
    private static final SparseArray<DownloadedMusicOrderType> byPosition = new SparseArray<>();
    private static final SparseArray<DownloadedMusicOrderType> byType = new SparseArray<>();

    static {
        for (DownloadedMusicOrderType t : values()) {
            byPosition.append(t.position, t);
            byType.append(t.orderType, t);
        }
    }

    /**
     * There is no fallback here: an unmapped position such as 5 returns null, and typeOf likewise
     * returns null for an unknown code.
     */
    public static DownloadedMusicOrderType indexOf(int position) {
        return byPosition.get(position);
    }

    public static DownloadedMusicOrderType typeOf(char type) {
        return byType.get(type);
    }

    DownloadedMusicOrderType(int position, int stringResId, char orderType, boolean enableBubble) {
        this.position = position;
        this.stringResId = stringResId;
        this.orderType = orderType;
        this.enableBubble = enableBubble;
    }
}
