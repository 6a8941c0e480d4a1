/*
 * Binds a WrapTrack to a grid cell showing the album image, the track title, all artist names and
 * a listened count. Cells are arranged in columns of rowCount. setDecorate sets the edge spacing.
 * It also draws an outer border around the whole grid by colouring only the sides of each cell
 * that lie on the grid's edge. A null wrapper, or a wrapper without a track, clears the cell.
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
import com.linecorp.linemusic.android.model.track.WrapTrack;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemFriendsChoiceLayout extends RecyclerViewEx.ViewHolderEx<WrapTrack> {

	private final Fragment mFragment;
	private final int mRowCount;
	private final int mDisplayCount;

	private final ImageViewEx mImageView;
	private final TextView mTitleView;
	private final TextView mArtistView;
	private final TextView mDescriptionView;

	private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);
	/**
	 * Colour for every outer grid border side; sides without a border are given 0.
	 */
	private final int mBorderColor = ResourceHelper.getColor(R.color.v3_com07);

	public ItemFriendsChoiceLayout(View view, Fragment fragment, final int rowCount, int displayCount) {
		super(view);
		mFragment = fragment;
		mRowCount = rowCount;
		mDisplayCount = displayCount;

		mImageView = (ImageViewEx)view.findViewById(R.id.thumbnail_image);
		mTitleView = (TextView)view.findViewById(R.id.title_text);
		mArtistView = (TextView)view.findViewById(R.id.artist_text);
		mDescriptionView = (TextView)view.findViewById(R.id.description_text);
	}

	public static ItemFriendsChoiceLayout newInstance(Fragment fragment, ViewGroup parent, int rowCount, int displayCount) {
		View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_home_friendschoice_layout, parent, false);
		return new ItemFriendsChoiceLayout(view, fragment, rowCount, displayCount);
	}

	@Override
	public void onBindView(@Nullable WrapTrack item, int pos, int action) {
		setDecorate(pos, mRowCount, mDisplayCount);

		// The track carries every shown field except the count, so a wrapper without one is
		// treated as empty.
		if (item == null || item.track == null) {
			onViewRecycled();
		} else {
			Track track = item.track;
			int width = ViewUtils.getLayoutParamsWidth(mImageView);

			String thumbnailUrl = null;
			if (track.album != null && track.album.image != null) {
				thumbnailUrl = track.album.image.getObsUrl(width);
			}
			if (TextUtils.isEmpty(thumbnailUrl)) {
				ImageHelper.release(mImageView);
			} else {
				ImageHelper.loadImage(mFragment, mImageView, thumbnailUrl);
			}

			mTitleView.setText(track.title);
			mArtistView.setText(ModelHelper.getAllArtistName(track.artistList));

			// listenedCount is formatted into the friend_choice_count string.
			String countText = MessageUtils.format(ResourceHelper.getString(R.string.friend_choice_count), item.listenedCount);
			mDescriptionView.setText(countText);
		}
	}

	private void setDecorate(int pos, int rowCount, int displayCount) {
		final View view = getItemView();
		// Same spacing rules as the friends' activity grid. The first column gets the left side
		// margin, the last column the right side margin, and inner columns left padding. Both
		// values are reset in every branch for recycled views.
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

		// The item view must implement ItemBehavior, or this cast throws ClassCastException.
		ItemBehavior itemLayout = (ItemBehavior)view;
		// Top and bottom borders with rowCount 3: pos % 3 == 0 is the top cell of a column and
		// gets a top border, 1 gets none, and 2 gets a bottom border. The pos == 0 test is already
		// covered by the modulo test.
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
		// Left and right borders with rowCount 3 and displayCount 9: column pos / 3 of 0 gets a
		// left border, column 2 (9 / 3 - 1) a right border, and column 1 none.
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
		mTitleView.setText(null);
		mArtistView.setText(null);
		mDescriptionView.setText(null);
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
