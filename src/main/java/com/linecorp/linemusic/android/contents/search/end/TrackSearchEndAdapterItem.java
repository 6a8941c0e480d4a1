/*
 * Builds row views for the track search result list. It accepts one view type, 0, for which it
 * creates the normal search-track layout; any other type throws. The fragment, data holder and
 * click controller go straight to AbstractAdapterItem.
 */
package com.linecorp.linemusic.android.contents.search.end;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchTrackLayout;
import com.linecorp.linemusic.android.model.track.Track;

public class TrackSearchEndAdapterItem extends AbstractAdapterItem<Track>
{
    /**
     * The only view type onCreateViewHolder accepts; the display list must mark every track with
     * this value.
     */
    protected static final int TYPE_IMAGE_ITEM = 0;

    public TrackSearchEndAdapterItem(@NonNull Fragment fragment, @NonNull AbstractAdapterItem.AdapterDataHolder<Track> dataHolder, BasicClickEventController<Track> clickEventController)
    {
        super(fragment, dataHolder, clickEventController);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<Track> onCreateViewHolder(ViewGroup parent, int viewType)
    {
        switch (viewType)
        {
            case TYPE_IMAGE_ITEM:
            {
                // Each row uses the NORMAL variant of the search track layout, built against this
                // adapter item's fragment.
                return ItemSearchTrackLayout.newInstance(mFragment, parent, ItemSearchTrackLayout.Type.NORMAL);
            }

            default:
            {
                // Any other view type fails at once with the bad value in the message.
                throw new RuntimeException("wrong viewType. " + viewType);
            }
        }
    }

    @Override
    public int getItemViewTypeCount()
    {
        // One view type, matching the single case in onCreateViewHolder.
        return 1;
    }
}
