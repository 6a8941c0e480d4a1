/*
 * Creates the rows of the artist section of search results. onCreateViewHolder maps view type 0 to
 * a separator colored with v3_com01_10 and view type 1 to the artist layout in its NORMAL mode,
 * tied to the fragment. Any other type throws, and getItemViewTypeCount reports the two supported
 * types.
 */
package com.linecorp.linemusic.android.contents.search;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchArtistLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchSeparateLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.artist.Artist;

public class SearchResultArtistAdapterItem extends AbstractAdapterItem<Artist> {

    /**
     * These constants must match the switch cases and the count of 2 returned by
     * getItemViewTypeCount.
     */
    protected static final int TYPE_SEPARATOR = 0;
    protected static final int TYPE_IMAGE_ITEM = 1;

    public SearchResultArtistAdapterItem(@NonNull Fragment fragment,
                                        @NonNull AdapterDataHolder<Artist> h,
                                        BasicClickEventController<Artist> eventController) {
        super(fragment, h, eventController);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<Artist> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SEPARATOR:
                // The raw cast lets a separator holder stand in for ViewHolderEx<Artist>. Because
                // generics are erased, no type check happens when data is bound.
                return (RecyclerViewEx.ViewHolderEx) ItemSearchSeparateLayout.newInstance(mContext, parent
                        , ResourceHelper.getColor(R.color.v3_com01_10));
            case TYPE_IMAGE_ITEM:
                return ItemSearchArtistLayout.newInstance(mFragment, parent,
                        ItemSearchArtistLayout.Type.NORMAL);

            default:
                // Unknown types throw with the value appended. For example, 9 gives "wrong
                // viewType. 9".
                throw new RuntimeException("wrong viewType. " +  viewType);
        }
    }

    @Override
    public int getItemViewTypeCount() {
        return 2;
    }
}
