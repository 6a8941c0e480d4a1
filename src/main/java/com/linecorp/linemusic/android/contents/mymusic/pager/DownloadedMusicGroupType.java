/*
 * Defines the four groupings of downloaded music: songs, artists, albums and playlists. Each
 * grouping carries a tab position, a label string, a search hint string and a one-letter type
 * code. The static block indexes every constant by position and by code, so indexOf and typeOf can
 * map a stored tab index or code back to a constant, falling back to TRACK.
 */
package com.linecorp.linemusic.android.contents.mymusic.pager;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.SparseArray;

import com.linecorp.linemusic.android.R;

public enum DownloadedMusicGroupType {
    TRACK(0, R.string.filter_group_songs, R.string.search_song_name, 't'),
    ARTIST(1, R.string.filter_group_artists, R.string.search_artist_name, 'a'),
    ALBUM(2, R.string.filter_group_albums, R.string.search_album_name, 'l'),
    PLAYLIST(3, R.string.filter_group_playlists, R.string.search_playlist_name, 'p');

    @StringRes
    public final int labelResId;
    @StringRes
    public final int searchHintResId;
    public final int position;
    public final char type;

    /**
     * Both indexes are filled in the static block, which runs after the constants exist;
     * byPosition keys are 0 to 3 and byType keys are the chars 't', 'a', 'l', 'p'.
     */
    private static final SparseArray<DownloadedMusicGroupType> byPosition;
    private static final SparseArray<DownloadedMusicGroupType> byType;
    static {
        {
            final DownloadedMusicGroupType[] values = DownloadedMusicGroupType.values();
            byPosition = new SparseArray<>(values.length);
            byType = new SparseArray<>(values.length);
            for (DownloadedMusicGroupType t : values) {
                // Positions arrive in ascending order, so append takes its fast path; the type
                // chars are not ascending, and append then falls back to a sorted insert.
                byPosition.append(t.position, t);
                byType.append(t.type, t);
            }
        }
    }

    /**
     * Unmapped input never yields null: indexOf(7) or typeOf('x') both return TRACK.
     */
    public static @NonNull DownloadedMusicGroupType indexOf(int position) {
        return byPosition.get(position, TRACK);
    }
    public static @NonNull DownloadedMusicGroupType typeOf(char type) {
        return byType.get(type, TRACK);
    }

    DownloadedMusicGroupType(int position, @StringRes int labelResId, @StringRes int searchHintResId, char type) {
        this.position = position;
        this.labelResId = labelResId;
        this.searchHintResId = searchHintResId;
        this.type = type;
    }
}
