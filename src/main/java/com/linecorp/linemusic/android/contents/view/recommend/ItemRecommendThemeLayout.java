/*
 * Row holder for one themed playlist card inside a horizontal strip whose card count is fixed when
 * newInstance builds it. Each bind first sets the left and right margins by position, so that only
 * the first card gets the side margin on its left and only the last card gets it on its right. It
 * then loads the cover image sized to the image view's layout width and shows the title. A null
 * model or a missing image URL clears the view instead. The whole card is clickable, and the
 * fragment is kept for image loading and returned by getFragment.
 */
package com.linecorp.linemusic.android.contents.view.recommend;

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

public class ItemRecommendThemeLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {
    private final Fragment    mFragment;
    private final ImageViewEx mImageView;
    private final TextView    mTitleText;
    /**
     * Read once from a dimension resource when each holder is created.
     */
    private final int         mSideMargin = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);
    private final int         mDisplayCount;


    public ItemRecommendThemeLayout(View itemView, Fragment fragment, int displayCount) {
        super(itemView);

        this.mFragment     = fragment;
        this.mDisplayCount = displayCount;
        this.mImageView    = (ImageViewEx)itemView.findViewById(R.id.thumbnail_image);
        this.mTitleText    = (TextView)itemView.findViewById(R.id.title_text);
    }

    public static ItemRecommendThemeLayout newInstance(final Fragment fragment, ViewGroup parent, int cardCount) {
        final View view = LayoutInflater.from(fragment.getContext()).inflate(
                R.layout.v3_item_home_timelyrecommend_playlist_layout, parent, false);
        return new ItemRecommendThemeLayout(view, fragment, cardCount);
    }

    @Override
    public void onBindView(@Nullable Playlist model, int position, int itemPosition) {
        // Margins are set before the null check, so even an empty card keeps the spacing of its
        // slot.
        setDecorate(position, mDisplayCount);

        if (model == null) {
            onViewRecycled();
            return;
        }

        int    width    = ViewUtils.getLayoutParamsWidth(mImageView);
        String imageUrl = model.image == null ? null : model.image.getObsUrl(width);
        if (TextUtils.isEmpty(imageUrl)) {
            ImageHelper.release(mImageView);
        } else {
            ImageHelper.loadImage(mFragment, mImageView, imageUrl);
        }

        mTitleText.setText(model.getTitle());
    }

    private void setDecorate(int position, int displayCount) {
        // 레이아웃 마진 체크
        final View view = getItemView();
        // With displayCount 5, position 0 gets mSideMargin on the left, position 4 gets it on the
        // right, and positions 1 to 3 get none. With displayCount 1 only the first branch runs, so
        // the single card has a left margin but no right one.
        if (position == 0) {
            ViewUtils.setLeftRightMargin(view, mSideMargin, 0);
        } else if (position == displayCount - 1) {
            ViewUtils.setLeftRightMargin(view, 0, mSideMargin);
        } else {
            ViewUtils.setLeftRightMargin(view, 0, 0);
        }
    }

    @Override
    public void onViewRecycled() {
        ImageHelper.release(mImageView);
        mTitleText.setText(null);
    }

    @Override
    @Nullable
    public View[] getClickableViews() {
        return new View[]{getItemView()};
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }
}
