package com.linecorp.linemusic.android.contents.common.adapteritem;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.model.track.Track;

/**
 * 셔플, 재생 버튼을 나타내는 어뎁터.<br>
 */
public class PlaybackAdapterItem extends AbstractAdapterItem<Track> {

    /**
     * PlaybackAdapterItem constructor
     *
     * @param fragment              Fragment data.
     * @param adapterDataHolder     AdapterDataHolder data.
     * @param basicClickEventController BasicClickEventController data.
     */
    public PlaybackAdapterItem(@NonNull final Fragment fragment, final AdapterDataHolder<Track> adapterDataHolder, final BasicClickEventController basicClickEventController) {
        super(fragment, adapterDataHolder, basicClickEventController);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewTypeCount() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<Track> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return ItemLayout.create(mFragment, parent);
    }

    /**
     * View holder for a single row holding the playback and shuffle buttons; it binds no data
     * because the buttons do not depend on the track.
     */
    public static final class ItemLayout extends RecyclerViewEx.ViewHolderEx<Track> {
        private final View playbackButton;
        private final View shuffleButton;

        /**
         * Creates an ItemLayout by inflating the playback layout.
         *
         * @param fragment The fragment whose context is used to inflate.
         * @param parent The ViewGroup to inflate into.
         */
        static ItemLayout create(@NonNull final Fragment fragment, @NonNull final ViewGroup parent) {
            // Inflates with the fragment's context, so the fragment must be attached when a holder
            // is created.
            final Context context = fragment.getContext();
            // attachToRoot is false because the RecyclerView adds the view itself; the parent is
            // passed only for its layout params.
            final View inflatedView = LayoutInflater.from(context).inflate(R.layout.v3_item_playback_layout, parent, false);
            return new ItemLayout(inflatedView);
        }

        /**
         * ItemLayout private constructor
         *
         * @param view The view of this layout.
         */
        private ItemLayout(@NonNull final View view) {
            super(view);
            // Both buttons are looked up once here; either is null if the layout lacks that id.
            playbackButton = view.findViewById(R.id.playback_btn);
            shuffleButton = view.findViewById(R.id.shuffle_btn);
        }

        /**
         * {@inheritDoc}
         */
        @Nullable
        @Override
        public View[] getClickableViews() {
            // Order is playback then shuffle; a click controller that tells the two apart by index
            // relies on this order.
            return new View[]{playbackButton, shuffleButton};
        }

        /**
         * Nothing to bind for this layout.
         *
         * @param item The item to bind.
         */
        @Override
        public void onBindView(@Nullable final Track item, final int position, final int itemPosition) {
        }

        /**
         * Nothing to release, since nothing is bound.
         */
        @Override
        public void onViewRecycled() {
        }
    }
}
