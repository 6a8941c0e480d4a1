/*
 * Binds a Track to a ranking grid cell showing the album image, the rank number, a rank-change
 * icon, the title and the artists. The rank shown is the adapter position plus one, so list order
 * is the ranking. Cells sit in columns of rowCount. setDecorate sets edge spacing and outer grid
 * borders by the same rules as the friends' choice grid. A null track clears the cell through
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
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemLineRankingLayout extends RecyclerViewEx.ViewHolderEx<Track> {

	private final Fragment mFragment;

	private final int mRowCount;
	private final int mDisplayCount;
	private final ImageViewEx mImageView;
	private final TextView mRankText;
	private final ImageViewEx mRankStatusView;
	private final TextView mTitleView;
	private final TextView mArtistView;

	private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);
	private final int mBorderColor = ResourceHelper.getColor(R.color.v3_com07);

	public ItemLineRankingLayout(View view, Fragment fragment, int rowCount, int displayCount) {
		super(view);
		mFragment = fragment;

		mRowCount = rowCount;
		mDisplayCount = displayCount;
		mImageView = (ImageViewEx)view.findViewById(R.id.thumbnail_image);
		mRankText = (TextView)view.findViewById(R.id.rank_text);
		mRankStatusView = (ImageViewEx)view.findViewById(R.id.rank_status);
		mTitleView = (TextView)view.findViewById(R.id.title_text);
		mArtistView = (TextView)view.findViewById(R.id.artist_text);
	}

	public static ItemLineRankingLayout newInstance(Fragment fragment, ViewGroup parent, int rowCount, int displayCount) {
		View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_home_lineranking_layout, parent, false);
		return new ItemLineRankingLayout(view, fragment, rowCount, displayCount);
	}

	@Override
	public void onBindView(@Nullable Track item, int pos, int action) {
		// Spacing and borders depend only on position, so they are applied even when the item is
		// null.
		setDecorate(pos, mRowCount, mDisplayCount);

		if (item == null) {
			onViewRecycled();
		} else {
			int width = ViewUtils.getLayoutParamsWidth(mImageView);

			String thumbnailUrl = null;
			if (item.album != null && item.album.image != null) {
				thumbnailUrl = item.album.image.getObsUrl(width);
			}
			if (TextUtils.isEmpty(thumbnailUrl)) {
				ImageHelper.release(mImageView);
			} else {
				ImageHelper.loadImage(mFragment, mImageView, thumbnailUrl);
			}

			// Position 0 shows rank 1.
			mRankText.setText(String.valueOf(pos + 1));

			int rank = pos + 1;
			int resId;
			// A null prevRank marks a new entry. Otherwise a lower number is a better rank. For
			// example, prevRank 5 at rank 3 shows up, prevRank 2 at rank 3 shows down, and an
			// equal rank shows stay.
			if (item.prevRank == null) {
				resId = R.drawable.ic_home_new;
			} else {
				if (item.prevRank > rank) {
					resId = R.drawable.ic_home_up;
				} else if (item.prevRank < rank) {
					resId = R.drawable.ic_home_down;
				} else {
					resId = R.drawable.ic_home_stay;
				}
			}
			mRankStatusView.setImageResource(resId);

			mTitleView.setText(item.title);
			mArtistView.setText(ModelHelper.getAllArtistName(item.artistList));
		}
	}

	private void setDecorate(int pos, int rowCount, int displayCount) {
		final View view = getItemView();
		// With rowCount 3 and displayCount 9, positions 0 to 2 take the left side margin, 6 to 8
		// the right side margin, and 3 to 5 left side padding. Every branch sets both padding and
		// margin, so recycling leaves nothing from an earlier position.
		if (pos < rowCount) {
			ViewUtils.setLeftRightPadding(view, 0, 0);
			ViewUtils.setLeftRightMargin(view, mSideMargin, 0);
		} else if (pos >= displayCount - rowCount) {
			ViewUtils.setLeftRightPadding(view, 0, 0);
			ViewUtils.setLeftRightMargin(view, 0, mSideMargin);
		} else {
			ViewUtils.setLeftRightPadding(view, mSideMargin, 0);
			ViewUtils.setLeftRightMargin(view, 0, 0);
		}

		// The item view must implement ItemBehavior; the cast throws otherwise.
		ItemBehavior itemLayout = (ItemBehavior)view;
		// pos % rowCount gives the row inside a column. With rowCount 3, row 0 gets a top border,
		// row 2 a bottom border, and row 1 none.
		if (pos == 0 || pos % rowCount == 0) {
			itemLayout.setTopBorderColor(mBorderColor);
			itemLayout.setBottomBorderColor(0);
		} else {
			if (pos % rowCount == 1) {
				itemLayout.setTopBorderColor(0);
				itemLayout.setBottomBorderColor(0);
			} else {
				itemLayout.setTopBorderColor(0);
				itemLayout.setBottomBorderColor(mBorderColor);
			}
		}
		// pos / rowCount gives the column. The first column gets a left border, and column
		// displayCount / rowCount - 1 gets a right border.
		if (pos / rowCount == 0) {
			itemLayout.setLeftBorderColor(mBorderColor);
			itemLayout.setRightBorderColor(0);
		} else {
			if (pos / rowCount == (displayCount / rowCount) - 1) {
				itemLayout.setLeftBorderColor(0);
				itemLayout.setRightBorderColor(mBorderColor);
			} else {
				itemLayout.setLeftBorderColor(0);
				itemLayout.setRightBorderColor(0);
			}
		}
	}

	@Override
	public void onViewRecycled() {
		ImageHelper.release(mImageView);
		mRankText.setText(null);
		// The rank icon is cleared too, so an empty cell shows no stale status.
		mRankStatusView.setImageDrawable(null);
		mTitleView.setText(null);
		mArtistView.setText(null);
	}

	@Override
	public Fragment getFragment() {
		return mFragment;
	}

	@Nullable
	@Override
	public View[] getClickableViews() {
		return new View[] { getItemView() };
	}

}
