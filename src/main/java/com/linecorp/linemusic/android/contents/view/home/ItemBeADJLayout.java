/*
 * Binds a Playlist to a card with three image slots, a title, a description and an info line. The
 * factory picks one of two layouts, and the constructor caches the child views. Each bind sets the
 * horizontal margins from the position first. It then fills the views, or for a null item clears
 * them through onViewRecycled, which is also the release path when the holder is recycled.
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
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemBeADJLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

	private final Fragment mFragment;
	/**
	 * Total item count; only position mDisplayCount - 1 gets the trailing side margin in
	 * setDecorate.
	 */
	private final int mDisplayCount;

	private final ImageViewEx[] mImageViews;
	private final TextView mTitleView;
	private final TextView mDescriptionView;
	private final TextView mInfoView;

	private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);
	private final int mItemMargin = ResourceHelper.getDimen(R.dimen.v3_home_item_margin);

	public ItemBeADJLayout(View view, Fragment fragment, final int displayCount) {
		super(view);
		mFragment = fragment;
		mDisplayCount = displayCount;
		// Slot i is filled from the i-th entry of the playlist's thumbnail list in onBindView.
		mImageViews = new ImageViewEx[] {
				(ImageViewEx)view.findViewById(R.id.thumbnail_image_1),
				(ImageViewEx)view.findViewById(R.id.thumbnail_image_2),
				(ImageViewEx)view.findViewById(R.id.thumbnail_image_3)
		};
		mTitleView = (TextView)view.findViewById(R.id.title_text);
		mDescriptionView = (TextView)view.findViewById(R.id.description_text);
		mInfoView = (TextView)view.findViewById(R.id.info_text);
	}

	public static ItemBeADJLayout newInstance(Fragment fragment, ViewGroup parent, final int displayCount, final boolean isVisibleDescription) {
		View view = LayoutInflater.from(fragment.getContext()).inflate(isVisibleDescription ? R.layout.v3_item_home_beadj_with_description_layout : R.layout.v3_item_home_beadj_without_description_layout, parent, false);
		return new ItemBeADJLayout(view, fragment, displayCount);
	}

	@Override
	public void onBindView(@Nullable Playlist item, int pos, int action) {
		// Margins are set before the null check, so even an empty slot keeps the spacing for its
		// position.
		setDecorate(pos, mDisplayCount);

		if (item == null) {
			onViewRecycled();
		} else {
			for (int i = 0, size = mImageViews.length; i < size; i++) {
				ImageViewEx imageView = mImageViews[i];
				int width = ViewUtils.getLayoutParamsWidth(imageView);

				String thumbnailUrl = null;
				// A playlist with fewer thumbnails than slots leaves the rest with a null URL. For
				// example, two thumbnails fill slots 0 and 1, and slot 2 is hidden.
				if (item.thumbnailList != null && item.thumbnailList.size() > i) {
					thumbnailUrl = item.thumbnailList.get(i).getObsUrl(width);
				}
				// Empty slots are released and set to GONE so the shown images close up. A later
				// bind with a URL makes the slot VISIBLE again.
				if (TextUtils.isEmpty(thumbnailUrl)) {
					ImageHelper.release(imageView);
					imageView.setVisibility(View.GONE);
				} else {
					imageView.setVisibility(View.VISIBLE);
					ImageHelper.loadImage(mFragment, imageView, thumbnailUrl);
				}
			}

			String title = item.getTitle();
			mTitleView.setText(title);

			String description = item.getDescription();
			mDescriptionView.setText(description);

			String countText = MessageUtils.format(ResourceHelper.getString(R.string.track_counter_format), item.trackCount);
			// The info line is the formatted track count, then a space and the owner's by-name.
			// With no owner only the count is shown.
			StringBuilder builder = new StringBuilder();
			builder.append(countText);
			if (item.owner != null) {
				builder.append(" ").append(item.owner.getNameWithBy());
			}
			mInfoView.setText(builder.toString());
		}
	}

	private void setDecorate(int pos, int displayCount) {
		final View view = getItemView();
		// With displayCount 5, position 0 gets the side margin on the left only, positions 1 to 3
		// get the item margin on the left, and position 4 gets the item margin left and the side
		// margin right. With displayCount 1, position 0 takes the first branch, so no right margin
		// is set.
		if (pos == 0) {
			ViewUtils.setLeftRightMargin(view, mSideMargin, 0);
		} else if (pos == displayCount - 1) {
			ViewUtils.setLeftRightMargin(view, mItemMargin, mSideMargin);
		} else {
			ViewUtils.setLeftRightMargin(view, mItemMargin, 0);
		}
	}

	@Override
	public void onViewRecycled() {
		// Releases every image slot and clears the texts. Slot visibility is left as it was.
		for (ImageViewEx imageView : mImageViews) {
			ImageHelper.release(imageView);
		}
		mTitleView.setText(null);
		mDescriptionView.setText(null);
		mInfoView.setText(null);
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
