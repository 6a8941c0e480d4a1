/*
 * Shows one of the user's artists as a card of a horizontal list, with the artist image and name
 * only. newInstance inflates the shared horizontal-item layout. The constructor sizes the
 * thumbnail, keeps the name view and hides the two description lines. Each bind sets side margins
 * from the row's position and the item count, then applies the image and name.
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
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.Collections;
import java.util.List;

public class ItemMyArtistHorizontalItemLayout extends RecyclerViewEx.ViewHolderEx<Artist> {
    private final Fragment mFragment;

    private final VariousImageLayout mThumbnailImage;
    private final TextView mContentInfo;
    /**
     * Read once at construction, and used as the outer margin at the list's ends.
     */
    private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_common_side_margin);

    public static ItemMyArtistHorizontalItemLayout newInstance(Fragment fragment, ViewGroup parent, OnItemCountCallback onItemCountCallback) {
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(
                R.layout.v3_item_horizontal_item_layout, parent, false);
        return new ItemMyArtistHorizontalItemLayout(itemView, fragment, onItemCountCallback);
    }

    public ItemMyArtistHorizontalItemLayout(View itemView, Fragment fragment, OnItemCountCallback onItemCountCallback) {
        super(itemView, onItemCountCallback);
        mFragment = fragment;
        mThumbnailImage = (VariousImageLayout)itemView.findViewById(R.id.thumbnail_image);
        mThumbnailImage.setLayoutSize(ResourceHelper.getDimen(R.dimen.v3_my_horizontal_image_size));
        mContentInfo = (TextView)itemView.findViewById(R.id.content_info);
        // The shared layout's two description lines are hidden once here, since no bind ever fills
        // them.
        itemView.findViewById(R.id.description_info).setVisibility(View.GONE);
        itemView.findViewById(R.id.sub_description_info).setVisibility(View.GONE);
    }

    /**
     * onViewRecycled is empty, so freeing the image goes through this method.
     */
    public void releaseImage() {
        mThumbnailImage.releaseImage();
    }

    public void applyImage(Fragment fragment, List<Image> imageList) {
        mThumbnailImage.applyImage(fragment, imageList);
    }

    @Override
    public void onBindView(@Nullable Artist model, int position, int itemPosition) {
        setDecorate(position);
        // The artist's single image is wrapped in a one-element list to fit the multi-image
        // layout.
        applyImage(mFragment, Collections.singletonList(model.image));
        mContentInfo.setText(model.name);
    }

    /**
     * The first position gets a left margin, the last a right margin and the rest none. For
     * itemCount 4, position 3 gets (0, mSideMargin). For itemCount 1, position 0 gets only the
     * left margin.
     */
    private void setDecorate(int position) {
        int itemCount = getItemCount();
        // With no count the margins keep their previous values.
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
