/*
 * Binds a spotlight card that is nothing but a banner image in a horizontal home row. The inflated
 * root view is itself the image view, so the position-based margins and the loaded image act on
 * the same view. Each bind sets margins from position and displayCount, then loads the
 * banner-sized image or releases it when there is no URL or the spotlight is null.
 */
package com.linecorp.linemusic.android.contents.view.home;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.top.Spotlight;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemSpotlightImageOnlyLayout extends RecyclerViewEx.ViewHolderEx<Spotlight> {

    private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);
    /**
     * Spacing on the left of every card after the first.
     */
    private final int mItemMargin = ResourceHelper.getDimen(R.dimen.v3_home_item_margin);

    private final Fragment mFragment;
    private final int mDisplayCount;

    private final ImageViewEx mImageView;

    public static ItemSpotlightImageOnlyLayout newInstance(Fragment fragment,
                                                           ViewGroup parent,
                                                           int displayCount) {
        View itemView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.v3_item_home_spotlight_imageonly_layout, parent, false);
        return new ItemSpotlightImageOnlyLayout(itemView, fragment, displayCount);
    }

    public ItemSpotlightImageOnlyLayout(View itemView, Fragment fragment, int displayCount) {
        super(itemView);

        mFragment = fragment;
        mDisplayCount = displayCount;

        // The layout's root must be an ImageViewEx; it is used directly rather than looked up by
        // id.
        mImageView = (ImageViewEx) itemView;
    }

    @Override
    public void onBindView(@Nullable Spotlight spotlight, int position, int count) {
        setDecorate(position, mDisplayCount);

        if (spotlight == null) {
            onViewRecycled();
        } else {
            int imageWidth = ViewUtils.getLayoutParamsWidth(mImageView);
            // The mid-banner URL variant is requested, sized to the layout-params width.
            String imageUrl = spotlight.image == null ?
                    null :
                    spotlight.image.getObsUrlMidBanner(imageWidth);

            if (TextUtils.isEmpty(imageUrl)) {
                ImageHelper.release(mImageView);
            } else {
                ImageHelper.loadImage(mFragment, mImageView, imageUrl);
            }
        }
    }

    /**
     * The first card gets the side margin on its left, the last card the item margin on its left
     * and the side margin on its right, all others only the item margin on the left.
     */
    private void setDecorate(int position, int displayCount) {
        View itemView = getItemView();

        if (position == 0) {
            ViewUtils.setLeftRightMargin(itemView, mSideMargin, 0);
        } else if (position == displayCount - 1) {
            ViewUtils.setLeftRightMargin(itemView, mItemMargin, mSideMargin);
        } else {
            ViewUtils.setLeftRightMargin(itemView, mItemMargin, 0);
        }
    }

    @Override
    public void onViewRecycled() {
        // The image is the only content here, so releasing it fully resets the card.
        ImageHelper.release(mImageView);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return  new View[] {getItemView()};
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }
}
