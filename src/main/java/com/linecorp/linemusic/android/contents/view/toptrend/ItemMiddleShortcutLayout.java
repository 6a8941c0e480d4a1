/*
 * Builds a fixed row of four shortcut views. Each view is tagged under R.id.tag_type with a target
 * string, so a shared click handler can tell which shortcut was tapped. The row carries no data,
 * so binding and recycling do nothing, and the only work happens at construction.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.Null;

public class ItemMiddleShortcutLayout extends RecyclerViewEx.ViewHolderEx<Null> {
    /**
     * These strings are the tag values stored on the shortcut views under R.id.tag_type.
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
     * This row needs only a Context, not a fragment, because it loads no images.
     */
    public static ItemMiddleShortcutLayout newInstance(Context context, ViewGroup parent) {
        final View root = LayoutInflater.from(context).inflate(R.layout.v3_item_home_middleshortcut_layout, parent, false /* attachToParent */);
        return new ItemMiddleShortcutLayout(root);
    }

    private ItemMiddleShortcutLayout(View root) {
        // No item count callback is given to the base holder.
        super(root, null);

        // create Views.
        mRecommendView = root.findViewById(R.id.middle_recommend);
        // The tag is keyed by R.id.tag_type, so the view's default tag stays free for other uses.
        mRecommendView.setTag(R.id.tag_type, TARGET_RECOMMEND);

        mArtistsView = root.findViewById(R.id.middle_artist);
        mArtistsView.setTag(R.id.tag_type, TARGET_ARTISTS);

        mPlaylistsView = root.findViewById(R.id.middle_playlist);
        mPlaylistsView.setTag(R.id.tag_type, TARGET_PLAYLISTS);

        mBeADJView = root.findViewById(R.id.middle_beadj);
        mBeADJView.setTag(R.id.tag_type, TARGET_BE_A_DJ);
    }

    @Override
    public void onBindView(@Nullable Null item, int position, int itemPosition) {
    }

    @Override
    public void onViewRecycled() {
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Only the four shortcuts are clickable, not the row around them.
        return new View[]{mRecommendView, mArtistsView, mPlaylistsView, mBeADJView};
    }
}
