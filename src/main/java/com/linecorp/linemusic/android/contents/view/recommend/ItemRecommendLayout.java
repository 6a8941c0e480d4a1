/*
 * Outer row holder for a titled section that hosts a horizontal list of playlists. newInstance
 * inflates the row, and the constructor attaches the caller's adapter and layout manager to the
 * inner RecyclerView and keeps the adapter so that binding can refresh it. onBindView sets the
 * section label from the model's SeparateTagModel tag and asks the inner adapter to redraw all its
 * items. The inner list's items come from the adapter itself, not from the bound model. The label
 * is the only clickable view.
 */
package com.linecorp.linemusic.android.contents.view.recommend;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.playlist.Playlist;

public class ItemRecommendLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {
    private final Fragment                                        mFragment;
    private final TextView                                        mLabelText;
    /**
     * The adapter is fixed at construction, so binding another section to this holder only changes
     * the label and refreshes this same adapter.
     */
    private final AbstractRecyclerViewHorizontalAdapter<Playlist> mRecyclerViewAdapter;

    public static ItemRecommendLayout newInstance(final Fragment fragment, ViewGroup parent,
                                                  AbstractRecyclerViewHorizontalAdapter<Playlist> adapter,
                                                  RecyclerView.LayoutManager
    layoutManager) {
        final View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_recommend_layout,
                parent, false);
        return new ItemRecommendLayout(view, fragment, adapter, layoutManager);
    }

    public ItemRecommendLayout(final View itemView, final Fragment fragment,
                               AbstractRecyclerViewHorizontalAdapter<Playlist> adapter,
                               RecyclerView.LayoutManager layoutManager) {
        super(itemView);

        this.mFragment = fragment;

        mLabelText = (TextView) itemView.findViewById(R.id.separate_layout);
        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.horizontal_recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        mRecyclerViewAdapter = adapter;
    }

    @Override
    public void onBindView(@Nullable Playlist model, int position, int itemPosition) {
        if (model == null) {
            onViewRecycled();
            return;
        }

        // Title
        final SeparateTagModel separateTagModel = (SeparateTagModel)model.tag;
        mLabelText.setText(separateTagModel.label);
        // notifyDataSetChanged redraws every inner item, because no finer change information is
        // passed in.
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled() {
        // Recycling clears only the label, and the inner list keeps its adapter and items.
        mLabelText.setText(null);
    }

    @Override
    @Nullable
    public View[] getClickableViews() {
        return new View[]{mLabelText};
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }

}
