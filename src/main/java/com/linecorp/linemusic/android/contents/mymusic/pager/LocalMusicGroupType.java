/*
 * Defines the three groupings of local music: songs, artists and albums, each with a tab position,
 * a label string and a one-letter type code. A static block indexes all constants by position and
 * by code. indexOf and typeOf read those indexes and return TRACK whenever the key is not mapped.
 */
package com.linecorp.linemusic.android.contents.mymusic.pager;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.SparseArray;

import com.linecorp.linemusic.android.R;

public enum LocalMusicGroupType {
    TRACK(0, R.string.filter_group_songs, 't'),
    ARTIST(1, R.string.filter_group_artists, 'a'),
    ALBUM(2, R.string.filter_group_albums, 'l');

    @StringRes
    public final int labelResId;
    public final int position;
    public final char type;

    private static final SparseArray<LocalMusicGroupType> byPosition;
    private static final SparseArray<LocalMusicGroupType> byType;
    static {
        {
            final LocalMusicGroupType[] values = LocalMusicGroupType.values();
            byPosition = new SparseArray<>(values.length);
            byType = new SparseArray<>(values.length);
            for (LocalMusicGroupType t : values) {
                // Positions ascend, so append adds at the end; the unsorted codes are still placed
                // in key order by append's fallback.
                byPosition.append(t.position, t);
                byType.append(t.type, t);
            }
        }
    }

    public static @NonNull
    LocalMusicGroupType indexOf(int position) {
        // For example, indexOf(3) finds no entry, since positions run 0 to 2, and yields TRACK.
        return byPosition.get(position, TRACK);
    }

    public static @NonNull
    LocalMusicGroupType typeOf(char type) {
        return byType.get(type, TRACK);
    }

    LocalMusicGroupType(int position, @StringRes int labelResId, char type) {
        this.position = position;
        this.labelResId = labelResId;
        this.type = type;
    }
}
