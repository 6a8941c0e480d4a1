/*
 * Lists one recommended term from a SimpleValue, reusing the history-row layout and its text view,
 * and makes the whole row clickable. Each bind also stores the adapter position on the row under
 * R.id.tag_position. Code that receives the clicked view can read that tag back to learn which
 * entry was tapped.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.annotation.SuppressLint;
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

@SuppressLint("ViewConstructor")
public class ItemSearchRecommendLayout extends RecyclerViewEx.ViewHolderEx<SimpleValue> {

    public static ItemSearchRecommendLayout newInstance(final Context context, final ViewGroup parent) {
        final View itemView = LayoutInflater.from(context)
                .inflate(R.layout.v3_search_item_history_layout, parent, false);
        return new ItemSearchRecommendLayout(itemView);
    }

    private final TextView itemText;

    public ItemSearchRecommendLayout(final View itemView) {
        super(itemView);
        this.itemText = itemView.findViewById(R.id.search_history_item);
    }

    @Override
    public void onBindView(@Nullable final SimpleValue bindData, final int position, final int itemPosition) {
        // The tag must be refreshed on every bind because recycled views move between positions.
        // For example, a row first bound at position 2 and later rebound at 5 must then report 5,
        // not 2.
        getItemView().setTag(R.id.tag_position, position);
        this.itemText.setText(bindData.value);
    }

    @Override
    public void onViewRecycled() {

    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // The root view is the click target, and it is the same view that carries the position
        // tag.
        return new View[]{getItemView()};
    }

    @Override
    public Fragment getFragment() {
        return null;
    }
}
