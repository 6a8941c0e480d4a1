/*
 * Renders a heading row from a SimpleValue, reusing the history title layout and its title view
 * id. The title text is set from value on each bind. The holder offers no clickable views and
 * keeps no state beyond the cached title view.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.SimpleValue;

public class ItemSearchRecommendTitleLayout extends RecyclerViewEx.ViewHolderEx<SimpleValue> {

    public static ItemSearchRecommendTitleLayout newInstance(final Context context, final ViewGroup parent) {
        // This shares its layout with the history title holder, so a change to that layout or to
        // its search_history_title id affects both holders.
        final View itemView = LayoutInflater.from(context)
                .inflate(R.layout.v3_search_item_history_title_layout, parent, false);
        return new ItemSearchRecommendTitleLayout(itemView);
    }

    private final TextView title;

    public ItemSearchRecommendTitleLayout(final View itemView) {
        super(itemView);
        this.title = itemView.findViewById(R.id.search_history_title);
    }

    @Override
    public void onBindView(@Nullable final SimpleValue bindData, final int position, final int itemPosition) {
        this.title.setText(bindData.value);
    }

    @Override
    public void onViewRecycled() {

    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Null means this row offers nothing for click handling.
        return null;
    }

    @Override
    public Fragment getFragment() {
        return null;
    }
}
