/*
 * Binds one album card in a horizontal home row: a thumbnail loaded through ImageHelper with the
 * owning fragment, the album title and a joined artist-name line. Each bind first sets the card's
 * outer margins from its position and the row's displayCount. It then either fills the views or,
 * for a null album, clears them through onViewRecycled, so a reused holder never keeps the
 * previous album's content.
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
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemNewAlbumLayout extends RecyclerViewEx.ViewHolderEx<Album> {

    /**
     * Outer margin applied only at the row's two ends.
     */
    private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);

    private final Fragment mFragment;
    /**
     * Number of cards in the row, used to recognise the last position.
     */
    private final int mDisplayCount;

    private final ImageViewEx mImageView;
    private final TextView mTitleView;
    private final TextView mArtistView;

    public static ItemNewAlbumLayout newInstance(Fragment fragment,
                                                 ViewGroup parent,
                                                 int displayCount) {
        View itemView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.v3_item_home_newalbum_layout, parent, false);
        return new ItemNewAlbumLayout(itemView, fragment, displayCount);
    }

    public ItemNewAlbumLayout(View itemView, Fragment fragment, int displayCount) {
        super(itemView);

        mFragment = fragment;
        mDisplayCount = displayCount;

        mImageView = (ImageViewEx) itemView.findViewById(R.id.thumbnail_image);
        mTitleView = (TextView) itemView.findViewById(R.id.title_text);
        mArtistView = (TextView) itemView.findViewById(R.id.artist_text);
    }

    @Override
    public void onBindView(@Nullable Album album, int position, int count) {
        // Runs before the null check so margins are reset even when the slot has no album.
        setDecorate(position, mDisplayCount);

        if (album == null) {
            onViewRecycled();
        } else {
            // The thumbnail URL is requested for the image view's layout-params width, not its
            // measured width.
            int imageWidth = ViewUtils.getLayoutParamsWidth(mImageView);
            String imageUrl = null;
            if (album.image != null) {
                imageUrl = album.image.getObsUrl(imageWidth);
            }
            // A missing image or empty URL releases the view rather than leaving the previous
            // album's picture in place.
            if (TextUtils.isEmpty(imageUrl)) {
                ImageHelper.release(mImageView);
            } else {
                ImageHelper.loadImage(mFragment, mImageView, imageUrl);
            }

            mTitleView.setText(album.title);
            mArtistView.setText(ModelHelper.getAllArtistName(album.artistList));
        }
    }

    /**
     * Example with displayCount 5: position 0 gets a left side margin, position 4 a right side
     * margin, positions 1 to 3 none. With displayCount 1 the first branch wins, so the only card
     * gets just the left margin.
     */
    private void setDecorate(int position, int displayCount) {
        View itemView = getItemView();

        if (position == 0) {
            ViewUtils.setLeftRightMargin(itemView, mSideMargin, 0);
        } else if (position == displayCount - 1) {
            ViewUtils.setLeftRightMargin(itemView, 0, mSideMargin);
        } else {
            ViewUtils.setLeftRightMargin(itemView, 0, 0);
        }
    }

    @Override
    public void onViewRecycled() {
        ImageHelper.release(mImageView);
        mTitleView.setText(null);
        mArtistView.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] {getItemView()};
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }
}
