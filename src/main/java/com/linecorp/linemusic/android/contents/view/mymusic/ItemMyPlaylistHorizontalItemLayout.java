/*
 * Shows one of the user's playlists as a card of a horizontal list, with its thumbnails, its title
 * and a formatted track count. newInstance inflates the shared horizontal-item layout. The
 * constructor sizes the thumbnail and looks up the title and description views. Each bind sets
 * side margins from the row's position and the item count, then applies the thumbnails and texts.
 * The sub-description view of the layout is never touched.
 */
package com.linecorp.linemusic.android.contents.view.mymusic;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.List;

public class ItemMyPlaylistHorizontalItemLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {
    private final Fragment mFragment;

    private final VariousImageLayout mThumbnailImage;
    private final TextView mContentInfo;
    private final TextView mDescriptionInfo;
    /**
     * Read once per holder, and used as the outer margin at the first and last items.
     */
    private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_common_side_margin);

    public static ItemMyPlaylistHorizontalItemLayout newInstance(Fragment fragment, ViewGroup parent, OnItemCountCallback onItemCountCallback) {
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(
                R.layout.v3_item_horizontal_item_layout, parent, false);
        return new ItemMyPlaylistHorizontalItemLayout(itemView, fragment, onItemCountCallback);
    }

    public ItemMyPlaylistHorizontalItemLayout(View itemView, Fragment fragment, OnItemCountCallback onItemCountCallback) {
        super(itemView, onItemCountCallback);
        mFragment = fragment;
        mThumbnailImage = (VariousImageLayout)itemView.findViewById(R.id.thumbnail_image);
        mThumbnailImage.setLayoutSize(ResourceHelper.getDimen(R.dimen.v3_my_horizontal_image_size));
        mContentInfo = (TextView)itemView.findViewById(R.id.content_info);
        mDescriptionInfo = (TextView)itemView.findViewById(R.id.description_info);
    }

    /**
     * Because onViewRecycled is empty, this is how the thumbnails get released.
     */
    public void releaseImage() {
        mThumbnailImage.releaseImage();
    }

    public void applyImage(Fragment fragment, List<Image> imageList) {
        mThumbnailImage.applyImage(fragment, imageList);
    }

    @Override
    public void onBindView(@Nullable Playlist model, int position, int itemPosition) {
        setDecorate(position);
        // The playlist's whole thumbnail list goes to the multi-image layout, unlike the
        // single-image holders.
        applyImage(mFragment, model.thumbnailList);
        mContentInfo.setText(model.getTitle());
        // The raw trackCount is turned into display text by ResourceHelper.getFormattedTrackCount.
        mDescriptionInfo.setText(ResourceHelper.getFormattedTrackCount(model.trackCount));
    }

    /**
     * Margins depend on position. For itemCount 6, position 0 gets (mSideMargin, 0), position 5
     * gets (0, mSideMargin) and others get (0, 0). A lone item gets only the left margin.
     */
    private void setDecorate(int position) {
        int itemCount = getItemCount();
        // A count of zero or less leaves the margins as they were.
        if (itemCount <= 0) {
            return;
        }

        View itemView = getItemView();
        if (position == 0) {
            ViewUtils.setLeftRightMargin(itemView, mSideMargin, 0);
        } else if (position == (itemCount - 1)) {
            ViewUtils.setLeftRightMargin(itemView, 0, mSideMargin);
        } else {
            ViewUtils.setLeftRightMargin(itemView, 0, 0);
        }
    }

    @Override
    public void onViewRecycled() {
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] {
                getItemView()
        };
    }
}
