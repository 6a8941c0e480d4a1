/*
 * Creates the rows of the track section of search results. onCreateViewHolder maps view type 0 to
 * a separator colored with v3_com01_10. Track rows come in two variants of the same track layout:
 * view type 1 uses NORMAL and view type 2 uses WITH_OUT_MENU. Any other type throws, and
 * getItemViewTypeCount reports the three supported types.
 */
package com.linecorp.linemusic.android.contents.search;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchSeparateLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchTrackLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.track.Track;

public class SearchResultTrackAdapterItem extends AbstractAdapterItem<Track> {

    /**
     * These constants must match the switch cases and the count of 3 returned by
     * getItemViewTypeCount.
     */
    protected static final int TYPE_SEPARATOR = 0;
    protected static final int TYPE_IMAGE_ITEM = 1;
    protected static final int TYPE_IMAGE_ITEM_WITH_OUT_MENU = 2;

    public SearchResultTrackAdapterItem(@NonNull Fragment fragment,
                                        @NonNull AdapterDataHolder<Track> h,
                                        BasicClickEventController<Track> eventController) {
        super(fragment, h, eventController);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<Track> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SEPARATOR:
                // The raw cast lets a separator holder stand in for ViewHolderEx<Track>. Because
                // generics are erased, no type check happens when data is bound.
                return (RecyclerViewEx.ViewHolderEx) ItemSearchSeparateLayout.newInstance(mContext, parent
                        , ResourceHelper.getColor(R.color.v3_com01_10));
            case TYPE_IMAGE_ITEM:
                return ItemSearchTrackLayout.newInstance(mFragment, parent, ItemSearchTrackLayout.Type.NORMAL);
            // This builds the same layout class as TYPE_IMAGE_ITEM but in another mode. The
            // separate view type keeps the two variants from being recycled into each other.
            case TYPE_IMAGE_ITEM_WITH_OUT_MENU:
                return ItemSearchTrackLayout.newInstance(mFragment, parent, ItemSearchTrackLayout.Type.WITH_OUT_MENU);

            default:
                // Unknown types throw with the value appended. For example, 4 gives "wrong
                // viewType. 4".
                throw new RuntimeException("wrong viewType. " +  viewType);
        }
    }

    @Override
    public int getItemViewTypeCount() {
        return 3;
    }
}
