/*
 * Binds one playlist into a card of a horizontal list: a thumbnail, a date line built from the
 * playlist's creation time, a title and a description. newInstance inflates the card layout, and
 * the constructor caches its views, the fragment used for image loading and the number of cards
 * shown. Each onBindView first sets edge margins by position through setDecorate. It then either
 * fills the views or, for a null playlist, clears them through onViewRecycled, the same reset used
 * when the holder is reused.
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
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemTimelyRecommendForYouLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

    /**
     * Side margin read once per holder; it is applied only to the outer edge of the first or last
     * card.
     */
    private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);

    private final Fragment mFragment;

    private final int mDisplayCount;

    private final ImageViewEx mThumbnailImage;

    private final TextView mInfoText;

    private final TextView mTitleText;

    private final TextView mDescriptionText;

    public static ItemTimelyRecommendForYouLayout newInstance(Fragment fragment, ViewGroup root, int displayCount) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());

        View itemView = inflater.inflate(R.layout.v3_item_home_timelyrecommend_foryou_layout, root, false);
        return new ItemTimelyRecommendForYouLayout(itemView, fragment, displayCount);
    }

    public ItemTimelyRecommendForYouLayout(View itemView, Fragment fragment, int displayCount) {
        super(itemView);

        mFragment = fragment;
        // Total cards in the row; setDecorate compares positions against it to find the last card.
        mDisplayCount = displayCount;
        mThumbnailImage = (ImageViewEx) itemView.findViewById(R.id.thumbnail_image);
        mInfoText = (TextView) itemView.findViewById(R.id.info_text);
        mTitleText =  (TextView) itemView.findViewById(R.id.title_text);
        mDescriptionText = (TextView) itemView.findViewById(R.id.description_text);
    }

    @Override
    public void onBindView(@Nullable Playlist playlist, int position, int realSize) {
        // Margins are reset on every bind, null item included, because a reused holder keeps the
        // margins of the position it last showed.
        setDecorate(position,mDisplayCount);
        if (playlist == null) {
            onViewRecycled();
        } else {
            // The thumbnail's layout-param width is the size handed to getObsUrl.
            int imageWidthHeight = ViewUtils.getLayoutParamsWidth(mThumbnailImage);

            String url = (playlist.image == null) ? null : playlist.image.getObsUrl(imageWidthHeight);
            // A missing image object or an empty URL releases the view, so an earlier card's
            // picture is not left showing.
            if (TextUtils.isEmpty(url)) {
                ImageHelper.release(mThumbnailImage);
            } else {
                ImageHelper.loadImage(mFragment, mThumbnailImage, url);
            }

            mInfoText.setText(ResourceHelper.getWeeklyDate(playlist.created));
            mTitleText.setText(playlist.getTitle());
            mDescriptionText.setText(playlist.getDescription());
        }
    }

    private void setDecorate(int position, int displayedItemsCount) {
        View itemView = getItemView();

        // With a display count of 5, position 0 gets the left margin, position 4 the right margin
        // and positions 1 to 3 none; with a count of 1, position 0 takes only the left margin.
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
        ImageHelper.release(mThumbnailImage);
        mInfoText.setText(null);
        mTitleText.setText(null);
        mDescriptionText.setText(null);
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
