/*
 * Reads every row of the ViewUserCacheTrackTypeArtist view, with no filter, grouping, order or
 * limit, and binds ARID, NAME, IMAGE and COUNT to the four public fields. It keeps no selection
 * state, so every instance builds the same query.
 */
package com.linecorp.linemusic.android.cache.database.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;

public class ViewUserCacheTrackTypeArtist implements DatabaseSelectObject {

    @BindModel(value = "ARID")
    public String artistId;

    @BindModel(value = "NAME")
    public String name;

    @BindModel(value = "IMAGE")
    public String imageJson;

    /**
     * COUNT is read as a column of the view; this class adds no aggregate of its own.
     */
    @BindModel(value = "COUNT")
    public int count;

    @NonNull
    @Override
    public String getTable() {
        return "ViewUserCacheTrackTypeArtist";
    }

    /**
     * A null clause means the query returns every row of the view.
     */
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

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ViewUserCacheTrackTypeArtist{");
        sb.append("artistId='").append(this.artistId).append('\'');
        sb.append(", name='").append(this.name).append('\'');
        sb.append(", imageJson='").append(this.imageJson).append('\'');
        sb.append(", count=").append(this.count);
        sb.append('}');
        return sb.toString();
    }
}
