/*
 * Creates the rows of the album section of search results: separator rows and album rows.
 * onCreateViewHolder maps view type 0 to a separator colored with v3_com01_10 and view type 1 to
 * an album layout tied to the fragment, and it throws for any other type.
 */
package com.linecorp.linemusic.android.contents.search;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchAlbumLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchSeparateLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.album.Album;

public class SearchResultAlbumAdapterItem extends AbstractAdapterItem<Album> {

    /**
     * These constants must match the switch cases and the count of 2 returned by
     * getItemViewTypeCount.
     */
    protected static final int TYPE_SEPARATOR = 0;
    protected static final int TYPE_IMAGE_ITEM = 1;

    public SearchResultAlbumAdapterItem(@NonNull Fragment fragment,
                                        @NonNull AdapterDataHolder<Album> h,
                                        BasicClickEventController<Album> eventController) {
        super(fragment, h, eventController);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<Album> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SEPARATOR:
                // The raw cast lets the separator holder be returned where ViewHolderEx<Album> is
                // expected. The compiler only warns, and with generics erased no type check
                // happens at bind time.
                return (RecyclerViewEx.ViewHolderEx) ItemSearchSeparateLayout.newInstance(mContext, parent
                        , ResourceHelper.getColor(R.color.v3_com01_10));
            case TYPE_IMAGE_ITEM:
                return ItemSearchAlbumLayout.newInstance(mFragment, parent);

            default:
                // For example, viewType 5 throws RuntimeException("wrong viewType. 5").
                throw new RuntimeException("wrong viewType. " +  viewType);
        }
    }

    @Override
    public int getItemViewTypeCount() {
        return 2;
    }
}
