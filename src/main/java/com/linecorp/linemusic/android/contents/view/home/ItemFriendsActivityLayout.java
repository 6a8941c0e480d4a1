/*
 * Binds a friend's activity to a fixed-size cell showing the friend's profile image, the name with
 * a type icon, and the track title. The factory inflates the layout and sets its size from
 * dimension resources. Positions are laid out in columns of rowCount cells, which setDecorate uses
 * to pick the edge spacing. A null item clears the cell through onViewRecycled.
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
import com.linecorp.linemusic.android.model.friend.FriendsActivity;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemFriendsActivityLayout extends RecyclerViewEx.ViewHolderEx<FriendsActivity> {

	private final Fragment mFragment;

	/**
	 * Number of cells per column; positions 0 to rowCount - 1 form the first column.
	 */
	private final int mRowCount;
	private final int mDisplayCount;
	private final ImageViewEx mImageView;
	private final TextView mUserNameText;
	private final TextView mTitleText;

	private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);

	public ItemFriendsActivityLayout(View view, Fragment fragment, int rowCount, int displayCount) {
		super(view);
		mFragment = fragment;
		mRowCount = rowCount;
		mDisplayCount = displayCount;

		mImageView = (ImageViewEx)view.findViewById(R.id.thumbnail_image);
		mUserNameText = (TextView)view.findViewById(R.id.username_text);
		mTitleText = (TextView)view.findViewById(R.id.title_text);
	}

	public static ItemFriendsActivityLayout newInstance(Fragment fragment, ViewGroup parent, int rowCount, int displayCount, boolean useBorder) {
		View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_home_friendsactivity_layout, parent, false);

		int itemWidth = ResourceHelper.getDimen(R.dimen.v3_home_horizontal_friends_activity_item_width);
		int itemHeight = ResourceHelper.getDimen(R.dimen.v3_home_horizontal_friends_activity_item_thumbnail_size);
		// Height is the thumbnail size plus an allowance. That is the regular item margin when
		// useBorder is set, otherwise the item_margin_6 dimension.
		if (useBorder) {
			itemHeight += ResourceHelper.getDimen(R.dimen.v3_home_item_margin);
		} else {
			itemHeight += ResourceHelper.getDimen(R.dimen.v3_home_item_margin_6);
		}
		ViewUtils.setSize(view, itemWidth, itemHeight);

		return new ItemFriendsActivityLayout(view, fragment, rowCount, displayCount);
	}

	@Override
	public void onBindView(@Nullable FriendsActivity item, int pos, int action) {
		setDecorate(pos, mRowCount, mDisplayCount);

		if (item == null) {
			onViewRecycled();
		} else {
			int width = ViewUtils.getLayoutParamsWidth(mImageView);

			String thumbnailUrl = null;
			if (item.friendProfileImage != null) {
				thumbnailUrl = item.friendProfileImage.getObsUrl(width);
			}
			if (TextUtils.isEmpty(thumbnailUrl)) {
				ImageHelper.release(mImageView);
			} else {
				ImageHelper.loadImage(mFragment, mImageView, thumbnailUrl);
			}

			mUserNameText.setText(item.friendName);
			// The type picks a right-hand compound drawable. NA clears it so a recycled view keeps
			// no icon from an earlier bind.
			switch (item.getType()) {
				case BG:
					mUserNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_home_bgm, 0);
					break;
				case BT:
					mUserNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_home_ring, 0);
					break;
				case RT:
					mUserNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_home_sound, 0);
					break;
				case NA:
					mUserNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					break;
			}
			// A missing track leaves the title empty.
			mTitleText.setText(item.track != null ? item.track.title : null);
		}
	}

	private void setDecorate(int pos, int rowCount, int displayCount) {
		final View view = getItemView();
		// With rowCount 2 and displayCount 6, positions 0 and 1 get the left side margin, 4 and 5
		// the right side margin, and 2 and 3 get left side padding instead. Every branch sets both
		// padding and margin, so a recycled view carries nothing from its earlier position. The
		// first-column test wins when a position falls in both ranges.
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
	}

	@Override
	public void onViewRecycled() {
		ImageHelper.release(mImageView);
		mUserNameText.setText(null);
		mTitleText.setText(null);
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
