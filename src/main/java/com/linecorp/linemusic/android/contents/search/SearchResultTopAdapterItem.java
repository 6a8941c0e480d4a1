/*
 * Creates the rows of the top search results, where tracks, artists, albums and playlists share
 * one list of SearchResultTop items. getViewType turns an item's SearchItemType into a view type,
 * and onCreateViewHolder turns that type into the matching search layout, plus a separator for
 * view type 0. getItemViewTypeCount reports all five types, so the list can keep a separate
 * recycling pool for each.
 */
package com.linecorp.linemusic.android.contents.search;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchAlbumLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchArtistLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchPlaylistLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchSeparateLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchTrackLayout;
import com.linecorp.linemusic.android.model.search.SearchItemType;
import com.linecorp.linemusic.android.model.search.SearchResultTop;

public class SearchResultTopAdapterItem extends AbstractAdapterItem<SearchResultTop> {

    /**
     * There are five view types: a separator plus one per category. They must stay in step with
     * getViewType, the switch cases and getItemViewTypeCount.
     */
    protected static final int TYPE_SEPARATOR = 0;
    protected static final int TYPE_TRACK_ITEM = 1;
    protected static final int TYPE_ARTIST_ITEM = 2;
    protected static final int TYPE_ALBUM_ITEM = 3;
    protected static final int TYPE_PLAYLIST_ITEM = 4;

    public SearchResultTopAdapterItem(@NonNull Fragment fragment,
                                  @NonNull AdapterDataHolder<SearchResultTop> h,
                                  BasicClickEventController<SearchResultTop> eventController) {
        super(fragment, h, eventController);
    }

    /**
     * getViewType never returns TYPE_SEPARATOR. Any category not listed, including null, falls
     * through to TYPE_TRACK_ITEM. The == comparisons do not throw on null. For example, ALBUM
     * gives 3 and null gives 1.
     */
    public static int getViewType(SearchItemType category) {

        if (category == SearchItemType.TRACK) {
            return TYPE_TRACK_ITEM;
        } else if (category == SearchItemType.ARTIST) {
            return TYPE_ARTIST_ITEM;
        } else if (category == SearchItemType.ALBUM) {
            return TYPE_ALBUM_ITEM;
        } else if (category == SearchItemType.PLAYLIST) {
            return TYPE_PLAYLIST_ITEM;
        }

        return TYPE_TRACK_ITEM;
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<SearchResultTop> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SEPARATOR:
                // This separator passes 0 as its third argument, where the single-category
                // sections pass a resolved color resource.
                return (RecyclerViewEx.ViewHolderEx) ItemSearchSeparateLayout.newInstance(mContext, parent, 0);
            case TYPE_TRACK_ITEM:
                // Track rows here use the WITH_OUT_MENU variant, unlike the NORMAL default in the
                // track section.
                return ItemSearchTrackLayout.newInstance(mFragment, parent, ItemSearchTrackLayout.Type.WITH_OUT_MENU);
            case TYPE_ARTIST_ITEM:
                return ItemSearchArtistLayout.newInstance(mFragment, parent, ItemSearchArtistLayout.Type.NORMAL);
            case TYPE_ALBUM_ITEM:
                return ItemSearchAlbumLayout.newInstance(mFragment, parent);
            case TYPE_PLAYLIST_ITEM:
                return ItemSearchPlaylistLayout.newInstance(mFragment, parent);

            default:
                // Unknown types throw with the value appended. For example, 7 gives "wrong
                // viewType. 7".
                throw new RuntimeException("wrong viewType. " +  viewType);
        }
    }




    @Override
    public int getItemViewTypeCount() {
        return 5;
    }
}
