/*
 * Binds one track cell of a home grid laid out in columns of rowCount cells, with displayCount
 * cells in total. Each bind first decorates the cell from its position: margins and padding keep
 * the first and last columns inside the side margin, and four border colors are chosen so the
 * grid's outer edges are outlined. It then fills or clears the album thumbnail, title and artist
 * line from the track.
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
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemNewSongLayout extends RecyclerViewEx.ViewHolderEx<Track> {

    private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);
    /**
     * Border color for outer edges; 0, a fully transparent color int, is passed to hide a border.
     */
    private final int mBorderColor = ResourceHelper.getColor(R.color.v3_com07);

    private final Fragment mFragment;
    /**
     * Cells per column; it must be positive because setDecorate divides by it.
     */
    private final int mRowCount;
    private final int mDisplayCount;

    private final ImageViewEx mImageView;
    private final TextView mTitleView;
    private final TextView mArtistView;

    public static ItemNewSongLayout newInstance(Fragment fragment,
                                                ViewGroup parent,
                                                int rowCount,
                                                int displayCount) {
        View itemView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.v3_item_home_newsong_layout, parent, false);
        return new ItemNewSongLayout(itemView, fragment, rowCount, displayCount);
    }

    public ItemNewSongLayout(View itemView, Fragment fragment, int rowCount, int displayCount) {
        super(itemView);

        mFragment = fragment;
        mRowCount = rowCount;
        mDisplayCount = displayCount;

        mImageView = (ImageViewEx) itemView.findViewById(R.id.thumbnail_image);
        mTitleView = (TextView) itemView.findViewById(R.id.title_text);
        mArtistView = (TextView) itemView.findViewById(R.id.artist_text);
    }

    @Override
    public void onBindView(@Nullable Track track, int position, int count) {
        setDecorate(position, mRowCount, mDisplayCount);

        if (track == null) {
            onViewRecycled();
        } else {
            int imageWidth = ViewUtils.getLayoutParamsWidth(mImageView);
            String imageUrl = null;
            // The thumbnail comes from the track's album, so both the album and its image must be
            // present.
            if (track.album != null && track.album.image != null) {
                imageUrl = track.album.image.getObsUrl(imageWidth);
            }
            if (TextUtils.isEmpty(imageUrl)) {
                ImageHelper.release(mImageView);
            } else {
                ImageHelper.loadImage(mFragment, mImageView, imageUrl);
            }

            mTitleView.setText(track.title);
            mArtistView.setText(ModelHelper.getAllArtistName(track.artistList));
        }
    }

    /**
     * With rowCount 3 and displayCount 9, positions 0 to 2 form the first column and take the left
     * side margin, 6 to 8 the last column and take the right side margin, and 3 to 5 get the side
     * margin as left padding instead. Padding and margin are both set in every branch because
     * holders are reused across positions.
     */
    private void setDecorate(int position,
                             int rowCount,
                             int displayCount) {
        View itemView = getItemView();

        // Margin
        if (position < rowCount) {
            ViewUtils.setLeftRightPadding(itemView, 0, 0);
            ViewUtils.setLeftRightMargin(itemView, mSideMargin, 0);
        } else if (position >= displayCount - rowCount) {
            ViewUtils.setLeftRightPadding(itemView, 0, 0);
            ViewUtils.setLeftRightMargin(itemView, 0, mSideMargin);
        } else {
            ViewUtils.setLeftRightPadding(itemView, mSideMargin, 0);
            ViewUtils.setLeftRightMargin(itemView, 0, 0);
        }

        // Border
        ItemBehavior behavior = (ItemBehavior) itemView;
        // Position within its column, 0 for the top cell. With rowCount 3, cell 7 gives 1, so it
        // draws no top or bottom border. With rowCount 2 no cell reaches the last branch, so no
        // bottom border is drawn.
        int relativePosition = position % rowCount;

        // Top cell of a column
        if (position == 0 || relativePosition == 0) {
            behavior.setTopBorderColor(mBorderColor);
            behavior.setBottomBorderColor(0);
        }
        // Second cell of a column
        else if (relativePosition == 1) {
            behavior.setTopBorderColor(0);
            behavior.setBottomBorderColor(0);
        }
        // Remaining cells of a column
        else {
            behavior.setTopBorderColor(0);
            behavior.setBottomBorderColor(mBorderColor);
        }

        // Column index from the left; cell 7 with rowCount 3 is in column 2.
        int lineIndex = position / rowCount;
        if (lineIndex == 0) {
            behavior.setLeftBorderColor(mBorderColor);
            behavior.setRightBorderColor(0);
        } else if (lineIndex == (displayCount / rowCount) - 1) {
            behavior.setLeftBorderColor(0);
            behavior.setRightBorderColor(mBorderColor);
        } else {
            behavior.setLeftBorderColor(0);
            behavior.setRightBorderColor(0);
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
