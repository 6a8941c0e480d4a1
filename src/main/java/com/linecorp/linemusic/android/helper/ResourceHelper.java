/*
 * Looks up strings, integers, dimensions and colors from the application's resources and keeps
 * each value in a per-kind SparseArray keyed by resource id, so repeat lookups skip Resources.
 * Each cache is created on its first lookup, and release() clears and nulls all four so the next
 * lookup rebuilds from Resources. The formatting helpers below all fetch their patterns through
 * the cached getString and fill them with MessageUtils.format. The caches are static and
 * unsynchronized, which is why the cached lookups carry @MainThread.
 */
package com.linecorp.linemusic.android.helper;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.SparseArray;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * Caches resource values by resource id.
 * release() drops all caches.
 */
public final class ResourceHelper {
    /**
     * Null until the first getString call and again after release(); the other three caches follow
     * the same lifecycle.
     */
    private static SparseArray<String> stringCache;
    private static SparseArray<Integer> integerCache;
    private static SparseArray<Integer> dimenCache;
    private static SparseArray<Integer> colorCache;

    @MainThread
    public static String getString(final int resId) {
        if (stringCache == null) {
            stringCache = new SparseArray<>();
        }
        String text = stringCache.get(resId);
        // An empty text counts as a miss, just like an absent id, so an empty string resource is
        // read from Resources again on every call.
        if (TextUtils.isEmpty(text)) {
            text = MusicApplication.getContext().getResources().getString(resId);
            stringCache.put(resId, text);
        }
        return text;
    }

    @MainThread
    public static int getInteger(final int resId) {
        if (integerCache == null) {
            integerCache = new SparseArray<>();
        }
        Integer integer = integerCache.get(resId);
        // The boxed Integer tells a miss (null) apart from a cached value, so a cached 0 is still
        // returned from the cache.
        if (integer == null) {
            integer = MusicApplication.getContext().getResources().getInteger(resId);
            integerCache.put(resId, integer);
        }
        return integer;
    }

    @MainThread
    public static int getDimen(final int resId) {
        if (dimenCache == null) {
            dimenCache = new SparseArray<>();
        }
        Integer integer = dimenCache.get(resId);
        if (integer == null) {
            // getDimensionPixelSize rounds the dimension to whole pixels, so the cache holds the
            // rounded size, not the raw float.
            integer = MusicApplication.getContext().getResources().getDimensionPixelSize(resId);
            dimenCache.put(resId, integer);
        }
        return integer;
    }

    @MainThread
    public static int getColor(final int resId) {
        if (colorCache == null) {
            colorCache = new SparseArray<>();
        }
        Integer integer = colorCache.get(resId);
        if (integer != null) {
            return integer;
        }

        final Context context = MusicApplication.getContext();
        final Resources resources = context.getResources();
        // API 23 and later resolve the color against the application context's theme. The result
        // is cached once per id, so a later theme change only shows after release().
        if (Build.VERSION.SDK_INT >= 23) {
            integer = resources.getColor(resId, context.getTheme());
        } else {
            integer = resources.getColor(resId);
        }
        colorCache.put(resId, integer);
        return integer;
    }

    @MainThread
    public static void release() {
        if (stringCache != null) {
            stringCache.clear();
            stringCache = null;
        }
        if (integerCache != null) {
            integerCache.clear();
            integerCache = null;
        }
        if (dimenCache != null) {
            dimenCache.clear();
            dimenCache = null;
        }
        if (colorCache != null) {
            colorCache.clear();
            colorCache = null;
        }
    }

    /**
     * The pattern comes from the cache, and params fill its placeholders in order.
     */
    public static String getString(final int resId, final Object... params) {
        return MessageUtils.format(getString(resId), params);
    }

    @Deprecated
    public static String getBasicInfoLayerTrack(final long maxRank) {
        return getFormattedTrackCount(maxRank);
    }

    /**
     * Formatted the number of tracks.
     */
    public static String getFormattedTrackCount(final long maxRank) {
        // The count is the single argument to the track counter pattern.
        return MessageUtils.format(getString(R.string.track_counter_format), maxRank);
    }

    /**
     * Formatted the given text followed by the number of tracks.
     */
    public static String getFormattedTextWithTrackCount(final CharSequence text, final long maxRank) {
        // The text and the formatted track count are joined with three spaces.
        return MessageUtils.format("{0}   {1}",
                text,
                MessageUtils.format(getString(R.string.track_counter_format), maxRank)
        );
    }

    public static String getBasicInfoLayerAlbum(final long maxRank) {
        return MessageUtils.format(getString(R.string.album_counter_format), maxRank);
    }

    public static String getBasicInfoLayerArtist(final long maxRank) {
        return MessageUtils.format(getString(R.string.artist_counter_format), maxRank);
    }

    public static String getFormattedArtistFollowCount(final long maxRank) {
        return MessageUtils.format(getString(R.string.artist_follower), maxRank);
    }

    public static String getBasicInfoLayerPlaylist(final long maxRank) {
        return MessageUtils.format(getString(R.string.playlist_counter_format), maxRank);
    }

    /**
     * The playlist name and rank are passed as the first and second format arguments. The three
     * methods below follow the same shape, each with its own toast string.
     */
    public static String getPlaylistAddTrackPartialFail(final String playlistName, final int rank) {
        return MessageUtils.format(
                ResourceHelper.getString(R.string.toast_playlist_add_track_partial_fail),
                playlistName, rank);
    }

    public static String getPlaylistAddTrackAllFail(final String playlistName, final int rank) {
        return MessageUtils.format(
                ResourceHelper.getString(R.string.toast_playlist_add_track_all_fail),
                playlistName, rank);
    }

    public static String getPlaylistCreatePartialFail(final String playlistName, final int rank) {
        return MessageUtils.format(
                ResourceHelper.getString(R.string.toast_playlist_create_track_partial_fail),
                playlistName, rank);
    }

    public static String getPlaylistCreateAllFail(final String playlistName, final int rank) {
        return MessageUtils.format(
                ResourceHelper.getString(R.string.toast_playlist_create_track_all_fail),
                playlistName, rank);
    }

    /**
     * The week a weekly item was made in, as "month/week of month" in the device's time zone.
     */
    public static String getWeeklyDate(final long time) {
        // "M" yields the month number and "W" the week of the month, both in the device's default
        // time zone. Locale.US keeps the digits ASCII. For example, a time in the second week of
        // March gives "3" and "2".
        final Date date = new Date(time);
        return getString(R.string.foryou_date,
                new SimpleDateFormat("M", Locale.US).format(date),
                new SimpleDateFormat("W", Locale.US).format(date));
    }

    public static String getTextAndCount(@StringRes final int textResId, final int count) {
        // In MessageFormat syntax, {1,number,#} prints the count as a plain integer without
        // grouping, so a label with 1234 gives "Label (1234)".
        return MessageUtils.format("{0} ({1,number,#})", getString(textResId), count);
    }

    public static String getTextAndMaxCount(@StringRes final int textResId, final int count, final int maxCount) {
        // For example, a count of 3 and a maximum of 50 give "Label (3/50)".
        return MessageUtils.format("{0} ({1,number,#}/{2,number,#})", getString(textResId), count, maxCount);
    }
}
