/*
 * Shows one new-release track as a row: the album thumbnail, the title with purchase info, and the
 * artists. It uses the same five-per-block margin rule and the same getItemCount gate as the other
 * track rows. The optional callback goes to the base holder, and a null track clears the row.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemNewSongLayout extends RecyclerViewEx.ViewHolderEx<Track> {
	private final Fragment mFragment;
	private final View mContentView;
    private final ImageViewEx mImageView;
	private final TextView mTitleView;
	private final TextView mArtistView;
	private final TextView mPurchaseInfo;

	/**
	 * Inflates the new-song layout without attaching it, and passes the optional count callback
	 * through.
	 */
	public static ItemNewSongLayout newInstance(Fragment fragment, ViewGroup parent,
			@Nullable OnItemCountCallback callback) {
		final View root = LayoutInflater.from(fragment.getContext()).inflate(
				R.layout.v3_item_home_newsong_layout, parent, false /* attachToParent */);
		return new ItemNewSongLayout(root, fragment, callback);
	}

	/**
	 * Overload for callers with no count callback.
	 */
	public static ItemNewSongLayout newInstance(Fragment fragment, ViewGroup parent) {
		return newInstance(fragment, parent, null);
	}
	
	private ItemNewSongLayout(View root, Fragment fragment, @Nullable OnItemCountCallback callback) {
		// The callback, which may be null, goes to the base holder, whose getItemCount is checked
		// in onBindView.
		super(root, callback);

		mFragment = fragment;
		mContentView = root;

		// create Views.
		mImageView = (ImageViewEx) root.findViewById(R.id.thumbnail_image);
		mTitleView = (TextView) root.findViewById(R.id.title_text);
		mPurchaseInfo = (TextView) root.findViewById(R.id.purchase_info);
		mArtistView = (TextView) root.findViewById(R.id.artist_text);

		// make sizes.
		ViewUtils.setSize(root.findViewById(R.id.item_wrap_viewgroup),
				AbstractRecyclerViewTopTrendHorizontalAdapter.TRACK_ITEM_WIDTH,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void onBindView(@Nullable Track item, int position, int itemPosition) {
		int topMargin = ResourceHelper.getDimen(R.dimen.m_ranking_track_top_bottom_margin);
		int bottomMargin = ResourceHelper.getDimen(R.dimen.m_ranking_track_top_bottom_margin);
		// With a count of zero or less, neither the margins nor the content are touched.
		if (getItemCount() <= 0) return;
		// In blocks of five, positions 0 and 5 lose the top margin, 4 and 9 lose the bottom
		// margin, and 2 keeps both.
		if(position % 5 == 0) {
			topMargin = 0;
		} else if ((position + 1) % 5 == 0) {
			bottomMargin = 0;
		}

		ViewUtils.setTopBottomMargin(mContentView, topMargin, bottomMargin);

		// A null track clears the row after the margins are set.
		if (item == null) {
			onViewRecycled();
		} else {
			final int imageWidthSize = ViewUtils.getLayoutParamsWidth(mImageView);
			String url = null;
			// A track without an album, or with an album but no image, leaves the URL null, so the
			// thumbnail is released.
			if (item.album != null) {
				url = item.album.image == null ? null : item.album.image.getObsUrl(imageWidthSize);
			}
			if (TextUtils.isEmpty(url)) {
				ImageHelper.release(mImageView);
			} else {
				ImageHelper.loadImage(mFragment, mImageView, url);
			}
			
			mTitleView.setText(item.title);
			mArtistView.setText(ModelHelper.getAllArtistName(item.artistList));

            ViewHelper.PurchaseInfoType purchaseInfoType = ViewHelper.PurchaseInfoType.HOME_ITEM;

			// Adds the purchase info and adjusts the title for the HOME_ITEM placement, after the
			// plain title has been set.
			ViewHelper.decorateTitleAndPurchaseInfo(purchaseInfoType, item, mPurchaseInfo, mTitleView);
		}
	}
	
	@Override
	public void onViewRecycled() {
		// Releases the thumbnail and blanks the title and artist texts.
		ImageHelper.release(mImageView);
		
		mTitleView.setText(null);
		mArtistView.setText(null);
	}
	
	@Nullable
	@Override
	public View[] getClickableViews() {
		// The row and the thumbnail are separate click targets.
		return new View[]{itemView, mImageView};
	}
}
