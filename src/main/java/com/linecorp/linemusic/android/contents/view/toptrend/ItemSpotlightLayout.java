/*
 * Binds a Spotlight into a card with an image, a subject line, a description and the title of one
 * chosen track. The constructor gives both the image and the root the size SPOTLIGHT_ITEM_SIZE.
 * onBindView loads the spotlight image at the image's layout width and takes the track at
 * representativeTrackIndex from the spotlight's track list. Binding a null model and recycling
 * both clear the image and all three texts.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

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
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.model.top.Spotlight;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.List;

public class ItemSpotlightLayout extends RecyclerViewEx.ViewHolderEx<Spotlight> {
    private final Fragment mFragment;

    private final ImageViewEx mImageView;
    /**
     * Shows the spotlight's own title.
     */
    private final TextView mSubjectView;
    private final TextView mDescriptionView;
    /**
     * Shows the representative track's title, not the spotlight's.
     */
    private final TextView mTitleView;

    public static ItemSpotlightLayout newInstance(Fragment fragment, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        View view = inflater.inflate(R.layout.v3_item_home_spotlight_layout, parent, false);

        return new ItemSpotlightLayout(view, fragment);
    }

    private ItemSpotlightLayout(View view, Fragment fragment) {
        super(view, null);

        mFragment = fragment;

        mImageView = (ImageViewEx) view.findViewById(R.id.thumbnail_image);
        mSubjectView = (TextView) view.findViewById(R.id.subject_text);
        mDescriptionView = (TextView) view.findViewById(R.id.description_text);
        mTitleView = (TextView) view.findViewById(R.id.title_text);

        // The image and the root share one fixed size, and the image's width is also the size
        // requested in onBindView.
        ViewUtils.setSize(mImageView, AbstractRecyclerViewTopTrendHorizontalAdapter.SPOTLIGHT_ITEM_SIZE[0],
                AbstractRecyclerViewTopTrendHorizontalAdapter.SPOTLIGHT_ITEM_SIZE[1]);
        ViewUtils.setSize(view, AbstractRecyclerViewTopTrendHorizontalAdapter.SPOTLIGHT_ITEM_SIZE[0],
                AbstractRecyclerViewTopTrendHorizontalAdapter.SPOTLIGHT_ITEM_SIZE[1]);
    }

    @Override
    public void onBindView(@Nullable Spotlight model, int position, int itemPosition) {
        if (model == null) {
            onViewRecycled();
            return;
        }

        String url = null;

        int imageSize = ViewUtils.getLayoutParamsWidth(mImageView);

        if (model.image != null) {
            url = model.image.getObsUrl(ImageUrlBuilder.Type.SPOTLIGHT, imageSize);
        }

        // An empty URL releases any previous image so a reused card doesn't keep another
        // spotlight's picture.
        if (TextUtils.isEmpty(url)) {
            ImageHelper.release(mImageView);
        } else {
            ImageHelper.loadImage(mFragment, mImageView, url);
        }

        mSubjectView.setText(model.title);
        mDescriptionView.setText(model.description);

        // A null or empty list clears the track title. Otherwise the index must be smaller than
        // the list size; for example, with three tracks and representativeTrackIndex 1, the second
        // track's title is shown.
        List<Track> trackList = model.trackList;

        if (trackList == null || trackList.isEmpty()) {
            mTitleView.setText(null);
        } else {
            if (trackList.size() > model.representativeTrackIndex) {
                Track track = trackList.get(model.representativeTrackIndex);
                mTitleView.setText(track.title);
            }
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
        // The representative track title is a click target separate from the card.
        return new View[] { itemView, mTitleView };
    }
}
