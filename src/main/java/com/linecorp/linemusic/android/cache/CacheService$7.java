/*
 * Builds a paginated MoreList from three query results. Index 0 holds the tracks, and indices 1
 * and 2 each hold a list whose first element is a MetadataTrack.Count, giving the total and the
 * effective total. The next cursor comes from the two offset strings captured at construction.
 * hasMore is true while the total exceeds that cursor.
 */
package com.linecorp.linemusic.android.cache;

import android.text.TextUtils;

import com.linecorp.linemusic.android.cache.database.entity.MetadataTrack;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.List;

class CacheService$7
extends CacheService.CacheRequest<List<List<Object>>> {
    /**
     * Offset strings as given by the caller; non-numeric values count as zero in nextCursor.
     */
    final String firstOffset;
    final String secondOffset;

    CacheService$7(CacheService service, String cookie, String commandId, long timestamp, CacheService.CacheResultListener cacheResultListener, String firstOffset, String secondOffset) {
        service.super(cookie, commandId, timestamp, cacheResultListener);
        this.firstOffset = firstOffset;
        this.secondOffset = secondOffset;
    }

    /**
     * Requires a non-empty list whose first element is a MetadataTrack.Count; anything else
     * throws.
     */
    private int countOf(List list) {
        return ((MetadataTrack.Count) list.get(0)).count;
    }

    // Sum of both offsets capped at the total count; without offsets the displayed count is used.
    private long nextCursor(String first, String second, long total, long displayed) {
        // Only when both are null; a single null, empty or non-digit offset just counts as 0, e.g.
        // first "10" with second null gives 10.
        if (first == null && second == null) {
            return displayed;
        }
        long firstValue = 0;
        if (!TextUtils.isEmpty(first) && TextUtils.isDigitsOnly(first)) {
            firstValue = Integer.parseInt(first);
        }
        long secondValue = 0;
        if (!TextUtils.isEmpty(second) && TextUtils.isDigitsOnly(second)) {
            secondValue = Integer.parseInt(second);
        }
        // Example: "20" and "20" with total 50 give 40; with total 30 the cap gives 30.
        return Math.min(firstValue + secondValue, total);
    }

    /**
     * An unchecked view of the same list, not a copy.
     */
    private List<Track> toTracks(List list) {
        return list;
    }

    @Override
    protected <V extends Serializable> V toSerializable(List<List<Object>> results) throws Exception {
        if (results != null) {
            // A non-empty result must hold at least three lists, or the count lookups below throw.
            if (results.isEmpty()) return null;
            MoreList moreList = new MoreList();
            List<Track> tracks = this.toTracks(results.get(0));
            moreList.setItemList(tracks);
            int displayCount = moreList.displayCount = tracks.size();
            moreList.totalCount = this.countOf(results.get(1));
            moreList.mEffectiveTotalCount = this.countOf(results.get(2));
            int totalCount = moreList.totalCount;
            long cursor = this.nextCursor(firstOffset, secondOffset, totalCount, displayCount);
            moreList.nextCursor = String.valueOf(cursor);
            // Example: total 50 and cursor 40 means more pages; with a cursor capped at 30 and
            // total 30 there are none.
            boolean hasMore = totalCount > cursor;
            moreList.hasMore = hasMore;
            return (V) moreList;
        }
        return null;
    }
}
