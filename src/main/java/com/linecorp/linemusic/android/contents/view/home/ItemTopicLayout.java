/*
 * Binds a TopTopic into an image-only card of a horizontal list. The constructor keeps the
 * fragment used for image loading, the number of cards shown and the thumbnail view. Each
 * onBindView sets edge margins by position, then loads the topic's image or, for a null topic,
 * releases it through onViewRecycled.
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
import com.linecorp.linemusic.android.model.top.TopTopic;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemTopicLayout extends RecyclerViewEx.ViewHolderEx<TopTopic> {

    private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);

    private final Fragment mFragment;

    /**
     * Count of cards in the row; the card at position mDisplayCount - 1 receives the right margin.
     */
    private final int mDisplayCount;

    private final ImageViewEx mImageView;

    public static ItemTopicLayout newInstance(Fragment fragment, ViewGroup root, int displayCount) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());

        View itemView = inflater.inflate(R.layout.v3_item_home_toptopic_layout, root, false);
        return new ItemTopicLayout(itemView, fragment, displayCount);
    }

    public ItemTopicLayout(View itemView, Fragment fragment, int displayCount) {
        super(itemView);

        mFragment = fragment;
        mDisplayCount = displayCount;
        mImageView = (ImageViewEx) itemView.findViewById(R.id.thumbnail_image);
    }

    @Override
    public void onBindView(@Nullable TopTopic playlist, int position, int realSize) {
        // Margins are recomputed on every bind, null included, since holders are reused across
        // positions.
        setDecorate(position,mDisplayCount);
        if (playlist == null) {
            onViewRecycled();
        } else {
            int imageWidthHeight = ViewUtils.getLayoutParamsWidth(mImageView);

            // The image view's layout width is the size passed to getObsUrl; a null image or an
            // empty URL leads to release instead of a load.
            String url = (playlist.image == null) ? null : playlist.image.getObsUrl(imageWidthHeight);
            if (TextUtils.isEmpty(url)) {
                ImageHelper.release(mImageView);
            } else {
                ImageHelper.loadImage(mFragment, mImageView, url);
            }
        }
    }


    private void setDecorate(int position, int displayedItemsCount) {

        View itemView = getItemView();

        // With a count of 4, position 0 gets the left side margin, position 3 the right, and
        // positions 1 and 2 none; a count of 1 gives position 0 the left margin only.
        if (position == 0) {
            ViewUtils.setLeftRightMargin(itemView, mSideMargin, 0);
        } else if (position == displayedItemsCount - 1) {
            ViewUtils.setLeftRightMargin(itemView, 0, mSideMargin);
        } else {
            ViewUtils.setLeftRightMargin(itemView, 0, 0);
        }
    }

    @Override
    public void onViewRecycled() {
        // Only the image needs clearing, since this card has no text views.
        ImageHelper.release(mImageView);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] {
                getItemView()
        };
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }
}
