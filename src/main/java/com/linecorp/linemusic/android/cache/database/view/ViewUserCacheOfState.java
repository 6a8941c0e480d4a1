/*
 * Reads the STATE and VERSION of every row in ViewUserCache. Every query part is null, so there is
 * no filter, grouping, order or limit. Unlike the other ViewUserCache selections, it does not
 * implement DatabaseInstantiateObject and keeps no selection state.
 */
package com.linecorp.linemusic.android.cache.database.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;

public class ViewUserCacheOfState implements DatabaseSelectObject {

    @BindModel(value = "STATE")
    public int state;

    @BindModel(value = "VERSION")
    public int version;

    @NonNull
    @Override
    public String getTable() {
        return "ViewUserCache";
    }

    /**
     * A null clause means no WHERE, so every row of the view is read.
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
        final StringBuilder sb = new StringBuilder("ViewUserCacheOfState{");
        sb.append("state=").append(this.state);
        sb.append(", version=").append(this.version);
        sb.append('}');
        return sb.toString();
    }
}
