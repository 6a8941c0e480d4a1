/*
 * Defines the two sort orders for local music: recently added and by track name. Each order has a
 * menu position, a label string, a one-letter code and a bubble flag, which is set only for the
 * name order. Two SparseArrays built in the static block map a position or code back to a
 * constant. Both lookups return RECENTLY for a key they do not hold.
 */
package com.linecorp.linemusic.android.contents.mymusic.pager;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.SparseArray;

import com.linecorp.linemusic.android.R;

public enum LocalMusicOrderType {
    RECENTLY(0, R.string.local_music_song_order_recently, 'r', false),
    DICTIONARY(1, R.string.ordering_track_name, 'd', true);

    @StringRes
    public final int stringResId;
    public final int position;
    public final char type;

    public final boolean enableBubble;

    private static final SparseArray<LocalMusicOrderType> byPosition;
    private static final SparseArray<LocalMusicOrderType> byType;
    static {
        {
            final LocalMusicOrderType[] values = LocalMusicOrderType.values();
            byPosition = new SparseArray<>(values.length);
            byType = new SparseArray<>(values.length);
            for (LocalMusicOrderType t : values) {
                // put inserts in key order whatever the arrival order, so 'r' arriving before the
                // smaller 'd' is handled.
                byPosition.put(t.position, t);
                byType.put(t.type, t);
            }
        }
    }

    public static @NonNull
    LocalMusicOrderType indexOf(int position) {
        // For example, indexOf(2) or typeOf('x') returns RECENTLY.
        return byPosition.get(position, RECENTLY);
    }

    public static @NonNull
    LocalMusicOrderType typeOf(char type) {
        return byType.get(type, RECENTLY);
    }

    LocalMusicOrderType(int position, @StringRes int stringResId, char type, boolean enableBubble) {
        this.position = position;
        this.stringResId = stringResId;
        this.type = type;
        this.enableBubble = enableBubble;
    }
}
