/*
 * Reads every row of the ViewUserCacheTrackTypeAlbum view into the fields inherited from
 * BaseViewUserCacheTrackTypeAlbum, with no filter, grouping, order or limit.
 */
package com.linecorp.linemusic.android.cache.database.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;

/**
 * It has no constructor arguments or selection state, so every instance builds the same query
 * against the view.
 */
public class ViewUserCacheTrackTypeAlbum extends BaseViewUserCacheTrackTypeAlbum implements DatabaseSelectObject {

    @NonNull
    @Override
    public String getTable() {
        return "ViewUserCacheTrackTypeAlbum";
    }

    @Nullable
    @Override
    public String getWhere(int index) {
        return null;
    }

    @Nullable
    @Override
    public String[] getWhereArguments(int index) {
        return null;
    }

    @Nullable
    @Override
    public String getGroupBy(int index) {
        return null;
    }

    @Nullable
    @Override
    public String getHaving(int index) {
        return null;
    }

    @Nullable
    @Override
    public String getOrderBy(int index) {
        return null;
    }

    @Nullable
    @Override
    public String getLimit(int index) {
        return null;
    }
}
