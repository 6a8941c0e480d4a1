/*
 * Binds a spotlight card in a horizontal home row: a banner image, the spotlight's subject and
 * description, and the title of one chosen track from its track list. Each bind sets margins from
 * position and displayCount, then fills the views or, for a null spotlight, clears them through
 * onViewRecycled. Besides the whole card, the track title view is handed out as its own clickable
 * view.
 */
package com.linecorp.linemusic.android.contents.view.home;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.top.Spotlight;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.List;

public class ItemSpotlightLayout extends RecyclerViewEx.ViewHolderEx<Spotlight> {

    private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);
    private final int mItemMargin = ResourceHelper.getDimen(R.dimen.v3_home_item_margin);

    private final Fragment mFragment;
    private final int mDisplayCount;

    private final ImageViewEx mImageView;
    private final TextView mSubjectView;
    private final TextView mDescriptionView;
    /**
     * Shows a track title, whereas mSubjectView shows the spotlight's own title.
     */
    private final TextView mTitleView;

    public static ItemSpotlightLayout newInstance(Fragment fragment,
                                                  ViewGroup parent,
                                                  int displayCount) {
        View itemView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.v3_item_home_spotlight_layout, parent, false);
        return new ItemSpotlightLayout(itemView, fragment, displayCount);
    }

    public ItemSpotlightLayout(View itemView, Fragment fragment, int displayCount) {
        super(itemView);

        mFragment = fragment;
        mDisplayCount = displayCount;

        mImageView = (ImageViewEx) itemView.findViewById(R.id.thumbnail_image);
        mSubjectView = (TextView) itemView.findViewById(R.id.subject_text);
        mDescriptionView = (TextView) itemView.findViewById(R.id.description_text);
        mTitleView = (TextView) itemView.findViewById(R.id.title_text);
    }

    @Override
    public void onBindView(@Nullable Spotlight spotlight, int position, int count) {
        setDecorate(position, mDisplayCount);

        if (spotlight == null) {
            onViewRecycled();
        } else {
            int imageWidth = ViewUtils.getLayoutParamsWidth(mImageView);
            // Requests the mid-banner image URL at the layout-params width; a missing image or
            // empty URL leads to a release below.
            String imageUrl = spotlight.image == null ?
                    null :
                    spotlight.image.getObsUrlMidBanner(imageWidth);

            if (TextUtils.isEmpty(imageUrl)) {
                ImageHelper.release(mImageView);
            } else {
                ImageHelper.loadImage(mFragment, mImageView, imageUrl);
            }

            mSubjectView.setText(spotlight.title);
            mDescriptionView.setText(spotlight.description);

            // The track title comes from the entry at representativeTrackIndex; a null or empty
            // list clears it.
            List<Track> trackList = spotlight.trackList;
            if (trackList == null
                    || trackList.isEmpty()) {
                mTitleView.setText(null);
            } else {
                // The size check keeps an index past the end, e.g. index 3 with a two-track list,
                // from being read; in that case the title view is left unchanged.
                if (trackList.size() > spotlight.representativeTrackIndex) {
                    Track track = trackList.get(spotlight.representativeTrackIndex);
                    mTitleView.setText(track.title);
                }
            }
        }
    }

    /**
     * Example with displayCount 3: position 0 gets the side margin on its left, position 1 the
     * item margin on its left, and position 2 the item margin on its left plus the side margin on
     * its right.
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
        ImageHelper.release(mImageView);
        mSubjectView.setText(null);
        mDescriptionView.setText(null);
        mTitleView.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // The title view is listed alongside the whole card, so a tap on the track title arrives
        // as a separate clickable view from a tap elsewhere on the card.
        return  new View[] {
                getItemView(),
                mTitleView
        };
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }
}
