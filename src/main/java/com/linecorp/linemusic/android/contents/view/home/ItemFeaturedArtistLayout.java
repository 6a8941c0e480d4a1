/*
 * Binds an Artist to a card showing one image, the artist name and a follower count. The factory
 * inflates the layout, and the constructor caches the child views. Each bind sets margins from the
 * position first. It then fills the views, or clears them through onViewRecycled when the item is
 * null.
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
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemFeaturedArtistLayout extends RecyclerViewEx.ViewHolderEx<Artist> {

	private final Fragment mFragment;
	private final int mDisplayCount;

	private final ImageViewEx mImageView;
	private final TextView mArtistView;
	private final TextView mInfoView;

	private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);

	public ItemFeaturedArtistLayout(View view, Fragment fragment, final int displayCount) {
		super(view);
		mFragment = fragment;
		mDisplayCount = displayCount;
		mImageView = (ImageViewEx)view.findViewById(R.id.thumbnail_image);
		mArtistView = (TextView)view.findViewById(R.id.artist_text);
		mInfoView = (TextView)view.findViewById(R.id.info_text);
	}

	public static ItemFeaturedArtistLayout newInstance(Fragment fragment, ViewGroup parent, final int displayCount) {
		View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_home_featureartist_layout, parent, false);
		return new ItemFeaturedArtistLayout(view, fragment, displayCount);
	}

	@Override
	public void onBindView(@Nullable Artist item, int pos, int action) {
		setDecorate(pos, mDisplayCount);

		if (item == null) {
			onViewRecycled();
		} else {
			// The image view's layout-params width is passed to getObsUrl. An artist with no
			// image, or with an empty URL, gets the view released instead of loaded.
			int width = ViewUtils.getLayoutParamsWidth(mImageView);

			String thumbnailUrl = null;
			if (item.image != null) {
				thumbnailUrl = item.image.getObsUrl(width);
			}
			if (TextUtils.isEmpty(thumbnailUrl)) {
				ImageHelper.release(mImageView);
			} else {
				ImageHelper.loadImage(mFragment, mImageView, thumbnailUrl);
			}

			mArtistView.setText(item.name);

			// The follower count is number-formatted first and then placed into the
			// artist_follower string resource.
			String countText = ResourceHelper.getString(R.string.artist_follower, MessageUtils.numberFormat(item.followerCount));
			mInfoView.setText(countText);
		}
	}

	private void setDecorate(int pos, int displayCount) {
		final View view = getItemView();
		// Inner items get no margin here. With displayCount 4, position 0 gets the side margin on
		// the left, position 3 gets it on the right, and positions 1 and 2 get none.
		if (pos == 0) {
			ViewUtils.setLeftRightMargin(view, mSideMargin, 0);
		} else if (pos == displayCount - 1) {
			ViewUtils.setLeftRightMargin(view, 0, mSideMargin);
		} else {
			ViewUtils.setLeftRightMargin(view, 0, 0);
		}
	}

	@Override
	public void onViewRecycled() {
		ImageHelper.release(mImageView);
		mArtistView.setText(null);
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
