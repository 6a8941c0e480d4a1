/*
 * Builds the row views for a list of listened tracks and hands each row the display type given at
 * construction, so one row layout serves both chart kinds. It reports a single view type, and
 * every view holder comes from the thumbnail layout.
 */
package com.linecorp.linemusic.android.contents.listenedtrack;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.listenedtrack.ItemListenedDisplayTrackThumbnailLayout;
import com.linecorp.linemusic.android.model.top.ListenedTrack;

public class ListenedDisplayTrackAdapterItem extends AbstractAdapterItem<ListenedTrack> {

    public static final int VIEW_TYPE_THUMBNAIL_TRACK = 0;
    private ListenedDisplayType displayType;

    public ListenedDisplayTrackAdapterItem(Fragment fragment, AdapterDataHolder<ListenedTrack> holder, ListenedDisplayType type, BasicClickEventController<ListenedTrack> clickEventController) {
        super(fragment, holder, clickEventController);
        this.displayType = type;
    }

    @Override
    public int getItemViewTypeCount() {
        // Only VIEW_TYPE_THUMBNAIL_TRACK exists, and the view controller tags each row with that
        // value before the rows reach the adapter.
        return 1;
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<ListenedTrack> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_THUMBNAIL_TRACK: {
                return ItemListenedDisplayTrackThumbnailLayout.newInstance(mFragment, parent, displayType);
            }
            default:
                // Any view type other than zero means a row was tagged wrongly, so it fails at
                // once instead of returning a null holder.
                throw new RuntimeException("wrong viewType. " + viewType);
        }
    }
}
