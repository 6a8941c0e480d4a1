/*
 * Creates the rows of the playlist section of search results. onCreateViewHolder maps view type 0
 * to a separator colored with v3_com01_10 and view type 1 to the general playlist layout in its
 * WITHOUT_DESCRIPTION_WITH_OWNER_SCORE mode. Any other type throws, and getItemViewTypeCount
 * reports the two supported types.
 */
package com.linecorp.linemusic.android.contents.search;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemPlaylistGeneralLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchSeparateLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.playlist.Playlist;

public class SearchResultPlaylistAdapterItem extends AbstractAdapterItem<Playlist> {

    /**
     * These constants must match the switch cases and the count of 2 returned by
     * getItemViewTypeCount.
     */
    protected static final int TYPE_SEPARATOR = 0;
    protected static final int TYPE_IMAGE_ITEM = 1;

    public SearchResultPlaylistAdapterItem(@NonNull Fragment fragment,
                                                   @NonNull AdapterDataHolder<Playlist> h,
                                                   BasicClickEventController<Playlist> eventController) {
        super(fragment, h, eventController);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<Playlist> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SEPARATOR:
                // The raw cast lets a separator holder stand in for ViewHolderEx<Playlist>.
                // Because generics are erased, no type check happens when data is bound.
                return (RecyclerViewEx.ViewHolderEx) ItemSearchSeparateLayout.newInstance(mContext, parent
                        , ResourceHelper.getColor(R.color.v3_com01_10));
            case TYPE_IMAGE_ITEM:
                // Playlist rows use the shared general playlist layout rather than a
                // search-specific one, in the mode selected here.
                return ItemPlaylistGeneralLayout.newInstance(mFragment, parent,
                        ItemPlaylistGeneralLayout.Type.WITHOUT_DESCRIPTION_WITH_OWNER_SCORE);

            default:
                // Unknown types throw with the value appended. For example, 3 gives "wrong
                // viewType. 3".
                throw new RuntimeException("wrong viewType. " +  viewType);
        }
    }

    @Override
    public int getItemViewTypeCount() {
        return 2;
    }
}
