/*
 * Builds the rows of the friends' choice track list, where each row shows one ListenedTrack as a
 * track with a thumbnail. The list controller tags every item with VIEW_TYPE_THUMBNAIL_TRACK
 * before handing the list over. onCreateViewHolder then turns that tag into an
 * ItemFriendsChoiceTrackThumbnailLayout holder. The base class is given the fragment, the data
 * holder and the click controller.
 */
package com.linecorp.linemusic.android.contents.friend;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.friend.ItemFriendsChoiceTrackThumbnailLayout;
import com.linecorp.linemusic.android.model.top.ListenedTrack;

public class FriendsChoiceAdapterItem extends AbstractAdapterItem<ListenedTrack> {

    /**
     * FriendsChoiceModelViewController stamps this value on each item, and it must match the case
     * handled in onCreateViewHolder below.
     */
    public static final int VIEW_TYPE_THUMBNAIL_TRACK = 0x00;

    public FriendsChoiceAdapterItem(Fragment fragment, AdapterDataHolder<ListenedTrack> adapterDataHolder, BasicClickEventController<ListenedTrack> viewClickListener) {
        super(fragment, adapterDataHolder, viewClickListener);
    }

    @Override
    public int getItemViewTypeCount() {
        return 1;
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<ListenedTrack> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only VIEW_TYPE_THUMBNAIL_TRACK (0) is handled, which fits the single view type reported
        // by getItemViewTypeCount.
        switch (viewType) {
            case VIEW_TYPE_THUMBNAIL_TRACK:
                return ItemFriendsChoiceTrackThumbnailLayout.newInstance(mFragment, parent);

        }

        // Any other viewType means an item was tagged with a value this adapter does not handle,
        // and it fails at once here instead of binding a wrong layout.
        throw new RuntimeException("wrong viewType. " + viewType);
    }
}
