/*
 * Builds a home-screen row of four fixed shortcut views that binds no data. The constructor finds
 * each shortcut in the inflated layout, tags it with its target string under R.id.tag_type and
 * colors the row's top and bottom borders. getClickableViews then hands out those same four views,
 * so the tag on a clicked view is what tells the four targets apart.
 */
package com.linecorp.linemusic.android.contents.view.home;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.Null;

public class ItemMiddleShortcutLayout extends RecyclerViewEx.ViewHolderEx<Null> {

    /**
     * Target strings stored on the shortcut views as tags; each of the four views gets exactly one
     * of these.
     */
    public static final String TARGET_RECOMMEND = "timelytheme";
    public static final String TARGET_ARTISTS = "artists";
    public static final String TARGET_PLAYLISTS = "playlists";
    public static final String TARGET_BE_A_DJ = "beadj";

    private final View mRecommendView;
    private final View mArtistsView;
    private final View mPlaylistsView;
    private final View mBeADJView;

    /**
     * Inflates without attaching to parent, since the RecyclerView attaches holder views itself,
     * but parent still supplies the layout params.
     */
    public static ItemMiddleShortcutLayout newInstance(Context context,
                                                       ViewGroup parent) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.v3_item_home_middleshortcut_layout, parent, false);
        return new ItemMiddleShortcutLayout(itemView);
    }

    public ItemMiddleShortcutLayout(View itemView) {
        super(itemView);

        mRecommendView = itemView.findViewById(R.id.middle_recommend);
        mRecommendView.setTag(R.id.tag_type, TARGET_RECOMMEND);
        mArtistsView = itemView.findViewById(R.id.middle_artist);
        mArtistsView.setTag(R.id.tag_type, TARGET_ARTISTS);
        mPlaylistsView = itemView.findViewById(R.id.middle_playlist);
        mPlaylistsView.setTag(R.id.tag_type, TARGET_PLAYLISTS);
        mBeADJView = itemView.findViewById(R.id.middle_beadj);
        mBeADJView.setTag(R.id.tag_type, TARGET_BE_A_DJ);

        int borderColor = ResourceHelper.getColor(R.color.v3_com01_02);
        // The layout's root view must implement ItemBehavior; any other root type throws
        // ClassCastException here.
        ItemBehavior behavior = (ItemBehavior) itemView;
        behavior.setTopBorderColor(borderColor);
        behavior.setBottomBorderColor(borderColor);
    }

    @Override
    public void onBindView(@Nullable Null none, int position, int count) {

    }

    @Override
    public void onViewRecycled() {

    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{
                mRecommendView,
                mArtistsView,
                mPlaylistsView,
                mBeADJView
        };
    }

    @Override
    public Fragment getFragment() {
        // This holder keeps no fragment, so null is returned.
        return null;
    }
}
