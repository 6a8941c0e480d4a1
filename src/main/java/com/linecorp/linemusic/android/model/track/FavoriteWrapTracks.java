/*
 * Wraps the paged list of a user's favorite tracks so it can be treated as a mergeable, pageable
 * list. Every accessor passes through to favoriteTracks, and a null favoriteTracks reads as no
 * items, no next cursor and no more pages. merge joins a newly loaded page in front of the items
 * already held.
 */
package com.linecorp.linemusic.android.model.track;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MergeableList;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.MoreableList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FavoriteWrapTracks extends BaseModel
        implements MergeableList<WrapTrack>, MoreableList, Serializable {
    private static final long serialVersionUID = 173913935788772118L;

    @Key
    public MoreList<WrapTrack> favoriteTracks;

    /**
     * Returns the wrapped list itself, not a copy, so changes made through it reach
     * favoriteTracks.
     */
    @Override
    public List<WrapTrack> getItemList() {
        return favoriteTracks == null ? null : favoriteTracks.getItemList();
    }

    @Override
    public MoreList getMoreList() {
        return favoriteTracks;
    }

    @Override
    public void setItemList(List<WrapTrack> itemList) {
        if (favoriteTracks != null) {
            favoriteTracks.setItemList(itemList);
        }
    }

    @Override
    public boolean hasMore() {
        return favoriteTracks == null ? false : favoriteTracks.hasMore();
    }

    @Override
    public String getNextCursor() {
        return favoriteTracks == null ? null : favoriteTracks.getNextCursor();
    }

    @Override
    public void merge(MergeableList<WrapTrack> mergeTarget) {
        if (mergeTarget != null) {
            List<WrapTrack> data = mergeTarget.getItemList();
            if (data != null && !data.isEmpty()) {
                // incoming items first, then the current ones
                List<WrapTrack> wrapTrackList = new ArrayList<>();
                wrapTrackList.addAll(data);

                List<WrapTrack> destWrapTrackList = getItemList();
                if (destWrapTrackList != null && !destWrapTrackList.isEmpty()) {
                    wrapTrackList.addAll(destWrapTrackList);
                }

                setItemList(wrapTrackList);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FavoriteWrapTracks)) {
            return false;
        }
        FavoriteWrapTracks that = (FavoriteWrapTracks) obj;
        if (favoriteTracks != null ? !favoriteTracks.equals(that.favoriteTracks)
                : that.favoriteTracks != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return favoriteTracks != null ? favoriteTracks.hashCode() : 0;
    }
}
