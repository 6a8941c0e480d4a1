/*
 * Binds a Track to a chart row with a thumbnail, rank number, rank-change icon, title, artists,
 * purchase info and an optional menu or selection check. The displayed rank is the holder's base
 * index plus the child index, so a holder created with an offset continues numbering from earlier
 * pages. The same sum is compared with the track's previous rank to choose the up, down, new or
 * static icon. Deleted tracks are dimmed and their menu disabled, and onViewRecycled releases the
 * image and clears texts and icons.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * Track Rank
 */
public class ItemTrackRankLayout<E extends Track> extends RecyclerViewEx.ViewHolderEx<E> {

	private final TextView mTrackNo;
	private final TextView mTitle;
	private final TextView mArtist;

	private final ImageViewEx mDeltaIcon;
	private final ImageViewEx mThumbnail;
	private final ImageViewEx mMenu;

	/**
	 * Opacity for a deleted track's views; 1 restores full opacity.
	 */
	public static final float ALPHA_DIMMED = 0.4f;

	private final Fragment mFragment;
	private final boolean mEnableMenu;

	private final TextView mPurchaseInfo;

	// 현재 페이지 이전의 Rank를 더할 값
	private int mBaseRankingIndex;

	public static <E extends Track> ItemTrackRankLayout<E> newInstance(Fragment fragment, ViewGroup root, int baseRankingIndex) {
		return newInstance(fragment, root, baseRankingIndex, true);
	}

	/**
	 * With enableMenu false, the menu button is hidden on every bind.
	 */
	public static <E extends Track> ItemTrackRankLayout<E> newInstance(Fragment fragment, ViewGroup root, int baseRankingIndex, boolean enableMenu) {
		View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_track_rank_layout, root, false);
		return new ItemTrackRankLayout<>(view, fragment, baseRankingIndex, enableMenu);
	}

	/**
	 * The root view must implement ItemBehavior; its bottom border color is set once here and
	 * binding never changes it.
	 */
	public ItemTrackRankLayout(View view, Fragment fragment, int baseRankingIndex, boolean enableMenu) {
		super(view, null);

		mFragment = fragment;
		mThumbnail = (ImageViewEx) view.findViewById(R.id.thumbnail_image);

		mTrackNo = (TextView) view.findViewById(R.id.rank_text);
		mTitle = (TextView) view.findViewById(R.id.title_text);
		mArtist = (TextView) view.findViewById(R.id.artist_text);
		mDeltaIcon = (ImageViewEx) view.findViewById(R.id.rank_status);
		mMenu = (ImageViewEx) view.findViewById(R.id.item_menu_btn);
		mPurchaseInfo = (TextView) view.findViewById(R.id.purchase_info);

		mBaseRankingIndex = baseRankingIndex;
		mEnableMenu = enableMenu;

		((ItemBehavior)view).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
	}

	@Override
	public void onBindView(@Nullable Track data, int groupPosition, int childIndex) {
		if (data == null)
			return;

		if (data.album != null && data.album.image != null) {
			// The URL size comes from the thumbnail's layout params width. Tracks without an album
			// image load nothing and keep the previous image until recycled.
			int size = ViewUtils.getLayoutParamsWidth(mThumbnail);
			String imageUrl = data.album.image.getObsUrl(size);
			ImageHelper.loadImage(mFragment, mThumbnail, imageUrl);
		}

		// With base 50 and childIndex 3, the row shows "53".
		mTrackNo.setText(String.valueOf(mBaseRankingIndex + childIndex));
		mTitle.setText(data.title);
		mArtist.setText(ModelHelper.getAllArtistName(data.artistList));
		// childIndex is passed as currentRank, and getImageRes adds the base index itself.
		int resId = getImageRes(childIndex, data.prevRank);
		mDeltaIcon.setImageResource(resId);
		if (mEnableMenu) {
			// In CONFIRM mode the menu shows a check whose selected state follows the track's
			// selection; otherwise it shows the plain menu icon.
			if (getViewMode() == ViewMode.CONFIRM) {
				mMenu.setImageResource(R.drawable.v3_ic_check02_selector);
				mMenu.setSelected(data.isSelected());
			} else {
				mMenu.setImageResource(R.drawable.ic_menu_normal);
			}
			mMenu.setVisibility(View.VISIBLE);
		} else {
			mMenu.setVisibility(View.GONE);
		}
		// Called on every bind with both outcomes, so a recycled row never keeps the dimming of a
		// deleted track.
		changeOpacity(data.isDeleted());

		// Always uses SECOND_DEPTH_ITEM, unlike ItemTrackNumberLayout, which picks the mode at
		// creation.
		ViewHelper.decorateTitleAndPurchaseInfo(ViewHelper.PurchaseInfoType.SECOND_DEPTH_ITEM, data, mPurchaseInfo, mTitle);
	}

	/**
	 * @param currentRank 상대적인 랭크
	 * @param prevRank    절대적인 랭크
	 * @return 랭크 리소스
	 */
	private int getImageRes(int currentRank, Integer prevRank) {
		// Compares absolute ranks. With base 50 and childIndex 3 the current rank is 53: prevRank
		// 60 gives up, 50 gives down, 53 gives static, and null gives new.
		int mCurrentRanking = currentRank + mBaseRankingIndex;
		if (prevRank == null) {
			return R.drawable.ranking_ic_new;
		}
		// A larger previous rank number means the track climbed.
		if (prevRank > mCurrentRanking) {
			return R.drawable.ranking_ic_up;
		} else if (prevRank < mCurrentRanking) {
			return R.drawable.ranking_ic_down;
		} else {
			return R.drawable.ranking_ic_static;
		}
	}

	private void changeOpacity(boolean deleted) {
		if (deleted) {
			mThumbnail.setAlpha(ALPHA_DIMMED);
			mTitle.setAlpha(ALPHA_DIMMED);
			mArtist.setAlpha(ALPHA_DIMMED);
			mMenu.setAlpha(ALPHA_DIMMED);
			// Disabling blocks menu clicks on a deleted track; the other branch turns them back
			// on.
			mMenu.setEnabled(false);
		} else {
			mThumbnail.setAlpha(1f);
			mTitle.setAlpha(1f);
			mArtist.setAlpha(1f);
			mMenu.setAlpha(1f);
			mMenu.setEnabled(true);
		}
	}

	@Override
	public void onViewRecycled() {
		ImageHelper.release(mThumbnail);

		mTrackNo.setText(null);

		mTitle.setText(null);
		mArtist.setText(null);
		// Clears the delta and menu icons so a reused row shows none until it is rebound.
		mDeltaIcon.setImageDrawable(null);
		mMenu.setImageDrawable(null);
	}

	@Override
	@Nullable
	public View[] getClickableViews() {
		// The row, the thumbnail and the menu are each separate click targets.
		return new View[]{getItemView(), mThumbnail, mMenu};
	}

}
