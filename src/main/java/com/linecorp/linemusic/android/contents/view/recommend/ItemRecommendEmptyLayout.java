/*
 * Placeholder row for the recommendation list that only inflates a fixed empty-state layout. It
 * binds and recycles nothing and exposes no clickable views and no fragment, so the row shows only
 * the static content of its layout.
 */
package com.linecorp.linemusic.android.contents.view.recommend;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.playlist.Playlist;

public class ItemRecommendEmptyLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

    public static ItemRecommendEmptyLayout newInstance(final Fragment fragment, ViewGroup parent) {
        final View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_recommend_empty_layout, parent, false);
        return new ItemRecommendEmptyLayout(view);
    }

    public ItemRecommendEmptyLayout(View itemView) {
        super(itemView);
    }

    /**
     * The model and both positions are ignored, so the same empty layout appears whatever item is
     * bound here.
     */
    @Override
    public void onBindView(@Nullable Playlist model, int position, int itemPosition) {
    }

    @Override
    public void onViewRecycled() {
    }

    @Override
    @Nullable
    public View[] getClickableViews() {
        // Returns null, which the @Nullable contract allows, to mark the row as having no
        // clickable views.
        return null;
    }

    @Override
    public Fragment getFragment() {
        return null;
    }
}
