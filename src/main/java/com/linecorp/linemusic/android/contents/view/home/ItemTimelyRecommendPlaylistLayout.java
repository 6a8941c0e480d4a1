/*
 * Binds one playlist into a compact card of a horizontal list that shows only a thumbnail and a
 * title. newInstance inflates the layout, and the constructor caches the two views along with the
 * fragment for image loading and the number of cards displayed. Each onBindView first sets edge
 * margins through setDecorate, then fills the views or, for a null playlist, clears them through
 * onViewRecycled.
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

public class ItemTimelyRecommendPlaylistLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

    private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);

    private final Fragment mFragment;

    /**
     * Used by setDecorate to recognise the last card, which gets the right-hand margin.
     */
    private final int mDisplayCount;

    private final ImageViewEx mThumbnailImage;

    private final TextView mTitleText;

    public static ItemTimelyRecommendPlaylistLayout newInstance(Fragment fragment, ViewGroup root, int displayCount) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());

        View itemView = inflater.inflate(R.layout.v3_item_home_timelyrecommend_playlist_layout, root, false);
        return new ItemTimelyRecommendPlaylistLayout(itemView, fragment, displayCount);
    }

    public ItemTimelyRecommendPlaylistLayout(View itemView, Fragment fragment, int displayCount) {
        super(itemView);

        mFragment = fragment;
        mDisplayCount = displayCount;
        mThumbnailImage = (ImageViewEx) itemView.findViewById(R.id.thumbnail_image);
        mTitleText =  (TextView) itemView.findViewById(R.id.title_text);
    }

    @Override
    public void onBindView(@Nullable Playlist playlist, int position, int realSize) {
        // Runs before the null check so a reused holder never keeps margins from its previous
        // position.
        setDecorate(position,mDisplayCount);
        if (playlist == null) {
            onViewRecycled();
        } else {
            int imageWidthHeight = ViewUtils.getLayoutParamsWidth(mThumbnailImage);

            // A missing image or an empty URL releases the thumbnail rather than leaving the last
            // loaded picture in place.
            String url = (playlist.image == null) ? null : playlist.image.getObsUrl(imageWidthHeight);
            if (TextUtils.isEmpty(url)) {
                ImageHelper.release(mThumbnailImage);
            } else {
                ImageHelper.loadImage(mFragment, mThumbnailImage, url);
            }

            mTitleText.setText(playlist.getTitle());
        }
    }

    private void setDecorate(int position, int displayedItemsCount) {
        View itemView = getItemView();

        // For a display count of 3, position 0 gets mSideMargin on the left, position 2 on the
        // right and position 1 none; positions beyond the count also get none.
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
        // Clears both views so a recycled card shows nothing stale before its next bind.
        ImageHelper.release(mThumbnailImage);
        mTitleText.setText(null);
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
