/*
 * Placeholder row shown when search history is empty: the factory inflates a static layout, and
 * the holder binds nothing, clears nothing on recycling and offers no click targets.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.search.Search;

public class ItemSearchHistoryEmptyLayout extends RecyclerViewEx.ViewHolderEx<Search> {

    public static ItemSearchHistoryEmptyLayout newInstance(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.v3_search_item_history_empty_layout, parent, false);
        return new ItemSearchHistoryEmptyLayout(view);
    }

    /**
     * The constructor is private, so rows are created only through newInstance.
     */
    private ItemSearchHistoryEmptyLayout(View view) {
        super(view, null);
    }

    /**
     * Binding ignores the model and positions because the layout has no data views.
     */
    @Override
    public void onBindView(@Nullable Search search, int position, int itemPosition) {

    }

    @Override
    public void onViewRecycled() {

    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return null;
    }
}
