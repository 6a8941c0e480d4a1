/*
 * Binds one playlist card in a horizontal home row, showing up to three thumbnails, a title, a
 * description and an info line that joins the track count and subscriber count with a heart icon.
 * newInstance picks one of two layouts depending on whether a description is wanted, and both go
 * through the same constructor and binding code. Each bind sets the card's margins from its
 * position, then fills the views from the playlist or clears them for a null playlist.
 */
package com.linecorp.linemusic.android.contents.view.home;

import android.support.annotation.LayoutRes;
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
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemPlaylistPickSingleLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

    private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);
    /**
     * Gap placed to the left of every card except the first.
     */
    private final int mItemMargin = ResourceHelper.getDimen(R.dimen.v3_home_item_margin);

    private final Fragment mFragment;
    private final int mDisplayCount;

    private final ImageViewEx[] mImageViews;
    private final TextView mTitleView;
    private final TextView mDescriptionView;
    private final TextView mInfoView;

    public static ItemPlaylistPickSingleLayout newInstance(Fragment fragment,
                                                           ViewGroup parent,
                                                           int displayCount,
                                                           boolean isDescriptionVisible) {
        // Only the layout differs between the two variants; the holder code is shared.
        @LayoutRes int layoutResId = isDescriptionVisible ?
                R.layout.v3_item_home_playlistpicksingle_with_description_layout :
                R.layout.v3_item_home_playlistpicksingle_without_description_layout;

        View itemView = LayoutInflater.from(fragment.getContext())
                .inflate(layoutResId, parent, false);
        return new ItemPlaylistPickSingleLayout(itemView, fragment, displayCount);
    }

    public ItemPlaylistPickSingleLayout(View itemView, Fragment fragment, int displayCount) {
        super(itemView);

        mFragment = fragment;
        mDisplayCount = displayCount;

        // Thumbnail slots in display order; slot i shows entry i of the playlist's thumbnailList.
        mImageViews = new ImageViewEx[]{
                (ImageViewEx) itemView.findViewById(R.id.thumbnail_image_1),
                (ImageViewEx) itemView.findViewById(R.id.thumbnail_image_2),
                (ImageViewEx) itemView.findViewById(R.id.thumbnail_image_3),
        };
        mTitleView = (TextView) itemView.findViewById(R.id.title_text);
        mDescriptionView = (TextView) itemView.findViewById(R.id.description_text);
        mInfoView = (TextView) itemView.findViewById(R.id.info_text);
    }

    @Override
    public void onBindView(@Nullable Playlist playlist, int position, int count) {
        setDecorate(position, mDisplayCount);

        if (playlist == null) {
            onViewRecycled();
        } else {
            for (int i = 0, length = mImageViews.length; i < length; ++i) {
                ImageViewEx imageView = mImageViews[i];

                int imageWidth = ViewUtils.getLayoutParamsWidth(imageView);
                String imageUrl = null;
                // Example: a thumbnailList of two entries loads slots 1 and 2 and hides slot 3; a
                // null list hides all three.
                if (playlist.thumbnailList != null
                        && playlist.thumbnailList.size() > i) {
                    imageUrl = playlist.thumbnailList.get(i).getObsUrl(imageWidth);
                }
                if (TextUtils.isEmpty(imageUrl)) {
                    ImageHelper.release(imageView);
                    // GONE takes the empty slot out of layout; the other branch sets VISIBLE again
                    // because a reused holder may have hidden this slot on an earlier bind.
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    ImageHelper.loadImage(mFragment, imageView, imageUrl);
                }
            }

            mTitleView.setText(playlist.getTitle());
            mDescriptionView.setText(playlist.getDescription());

            // The track count goes through a string resource format while the subscriber count
            // gets plain number formatting; the helper then joins the two texts with the heart
            // drawable.
            String trackCount = MessageUtils.format(
                    ResourceHelper.getString(R.string.track_counter_format),
                    playlist.trackCount
            );
            String subscriberCount = MessageUtils.numberFormat(playlist.subscriberCount);
            mInfoView.setText(TextDecoratorHelper.getInsertTextImage(
                    mFragment.getContext(),
                    trackCount,
                    subscriberCount,
                    R.drawable.ic_home_heart)
            );
        }
    }

    /**
     * Example with displayCount 4: position 0 gets the side margin on its left, positions 1 and 2
     * the item margin on the left, and position 3 the item margin on the left plus the side margin
     * on the right.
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
        for (ImageViewEx imageView : mImageViews) {
            ImageHelper.release(imageView);
        }
        mTitleView.setText(null);
        mDescriptionView.setText(null);
        mInfoView.setText(null);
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
