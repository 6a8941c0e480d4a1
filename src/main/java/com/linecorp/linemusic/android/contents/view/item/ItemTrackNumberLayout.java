/*
 * Binds a Track to a row led by its album track number, with title, artists, purchase info and a
 * menu button. The purchase info mode is fixed at creation: the newInstance flag selects
 * SECOND_DEPTH_ITEM when true and DISABLED_ITEM otherwise. onBindView fills the texts and the
 * pressed state. onBindDominantColor then decorates the title and purchase info and, when colors
 * are given, tints the texts, the menu button and the underline.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.MessageUtils;

/**
 * 트랙 아이템
 * 좌측의 순서값
 */
public class ItemTrackNumberLayout<E extends Track> extends RecyclerViewEx.ViewHolderEx<E> {

	private final TextView mTrackNumber;
	private final TextView mTitleInfo;
	private final TextView mPurchaseInfo;
	private final TextView mArtistInfo;
	private final ImageView mMenuButton;

	/**
	 * Set only by the constructor and passed to every decorateTitleAndPurchaseInfo call.
	 */
	private ViewHelper.PurchaseInfoType mPurchaseInfoType;

	/**
	 * 트랙 넘버 레이아웃 생성
	 */
	public static <E extends Track> ItemTrackNumberLayout<E> newInstance(Fragment fragment, ViewGroup parent, boolean isOnlyTrackNumberView) {
		View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_track_number_layout, parent, false);

		// isOnlyTrackNumberView reaches the constructor as isSecondDepth.
		return new ItemTrackNumberLayout<>(view, isOnlyTrackNumberView);
	}

	private ItemTrackNumberLayout(View view, boolean isSecondDepth) {
		super(view, null);

		mTrackNumber = (TextView) view.findViewById(R.id.tracknumber_text);
		mTitleInfo = (TextView) view.findViewById(R.id.title_text);
		mPurchaseInfo = (TextView) view.findViewById(R.id.purchase_info);
		mArtistInfo = (TextView) view.findViewById(R.id.artist_text);
		mMenuButton = (ImageView) view.findViewById(R.id.item_menu_btn);

		mPurchaseInfoType = isSecondDepth ? ViewHelper.PurchaseInfoType.SECOND_DEPTH_ITEM : ViewHelper.PurchaseInfoType.DISABLED_ITEM;
	}

	@Override
	public void onBindView(@Nullable E data, int groupPosition, int childIndex) {
		if (data == null) {
			return;
		}

		// The pressed state follows selection, so a selected track shows pressed without a touch.
		getItemView().setPressed(data.isSelected());

		// The #00 number pattern pads to at least two digits: track 3 shows as 03, track 12 as 12.
		mTrackNumber.setText(MessageUtils.format("{0,number,#00}", data.albumTrackNo));
		mTitleInfo.setText(data.title);
		mArtistInfo.setText(ModelHelper.getAllArtistName(data.artistList));
	}

	@Override
	public void onBindDominantColor(@Nullable E data, @ColorInt @Nullable Integer color, @Nullable FontColorType colorType) {
		super.onBindDominantColor(data, color, colorType);
		// Runs before the null check, so the title and purchase info are decorated even when no
		// dominant color is supplied.
		ViewHelper.decorateTitleAndPurchaseInfo(mPurchaseInfoType, data, mPurchaseInfo, mTitleInfo, color);

		// Tinting needs both the color and its FontColorType; if either is missing, the current
		// colors stay.
		if (color == null || colorType == null) {
			return;
		}

		DominantHelper.setDominantColor(mTrackNumber, colorType.textColor);
		DominantHelper.setDominantColor(mTitleInfo, colorType.textColor);
		DominantHelper.setDominantColor(mArtistInfo, colorType.subTextColor);
		DominantHelper.setDominantColor(mMenuButton, colorType.textColor);
		// The item view must implement ItemBehavior for this cast.
		DominantHelper.setDominantColor(((ItemBehavior) getItemView()), colorType.itemUnderlineColor);
	}

	@Override
	public void onViewRecycled() {
		mTrackNumber.setText(null);
		mTitleInfo.setText(null);
		mArtistInfo.setText(null);
	}

	@Override
	@Nullable
	public View[] getClickableViews() {
		// Both the row and the menu button are click targets.
		return new View[]{getItemView(), mMenuButton};
	}

}
