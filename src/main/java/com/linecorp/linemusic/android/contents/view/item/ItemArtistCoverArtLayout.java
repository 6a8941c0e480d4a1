/*
 * Shows one artist as a cell in a two-column cover-art grid: a square cover sized to half the
 * screen width, the artist name, a formatted follower count, and a check overlay. Borders are
 * drawn through views that implement ItemBehavior. The inner content layout gets a top line once,
 * at construction. The root gets right and bottom lines on every bind, plus a left line only at
 * even positions, so two neighbouring cells share one divider. onViewRecycled releases the image
 * and clears both texts before the holder is bound again.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemArtistCoverArtLayout extends RecyclerViewEx.ViewHolderEx<Artist>
{
	private static final int COLUMN_COUNT = 2;

	private final Fragment mFragment;
	private final ImageViewEx mImageView;
	private final TextView mTitleText;
	private final TextView mArtistText;
	private final ImageView mCheckBtn;
	/**
	 * One border color serves every side of every cell; it is resolved once, when the holder is
	 * created.
	 */
	private final int mBorderColor = ResourceHelper.getColor(R.color.v3_com07);

	public ItemArtistCoverArtLayout(Fragment fragment, View itemView)
	{
		super(itemView, null);
		mFragment = fragment;
		mImageView = (ImageViewEx) itemView.findViewById(R.id.cover_image);
		mTitleText = (TextView) itemView.findViewById(R.id.title_text);
		mArtistText = (TextView) itemView.findViewById(R.id.artist_text);
		mCheckBtn = (ImageView) itemView.findViewById(R.id.check_btn);

		// Integer division of the current width by the column count, e.g. 1080 / 2 = 540, so the
		// cover and the check overlay both become 540 x 540.
		final int currentWidth = DisplayUtils.getCurrentWidth() / COLUMN_COUNT;
		ViewUtils.setSize(mImageView, currentWidth, currentWidth);
		ViewUtils.setSize(mCheckBtn, currentWidth, currentWidth);

		// content_layout is cast to ItemBehavior, so the layout must use one of the ItemBehavior
		// view classes for that id.
		ItemBehavior layout = (ItemBehavior) itemView.findViewById(R.id.content_layout);
		layout.setTopBorderColor(mBorderColor);
	}

	public static ItemArtistCoverArtLayout newInstance(Fragment fragment, ViewGroup parent)
	{
		final Context context = fragment.getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);
		View itemView = inflater.inflate(R.layout.v3_item_artist_coverart_layout, parent, false);
		return new ItemArtistCoverArtLayout(fragment, itemView);
	}

	@Override
	public void onBindView(@Nullable Artist item, int position, int itemPosition)
	{
		if (item == null)
		{
			return;
		}

		// Outside DISPLAY the check appears only for selected artists; unselected ones show
		// nothing rather than an empty check.
		final ViewMode viewMode = getViewMode();
		if (viewMode == ViewMode.DISPLAY)
		{
			mCheckBtn.setVisibility(View.GONE);
		}
		else
		{
			final boolean selected = item.isSelected();
			mCheckBtn.setVisibility(selected ? View.VISIBLE : View.GONE);
			mCheckBtn.setSelected(selected);
		}

		// The image URL is requested for the width in the layout params, which the constructor set
		// (e.g. 540), so the download size matches the cover.
		final int width = ViewUtils.getLayoutParamsWidth(mImageView);
		final String url = item.image.getObsUrl(width);
		ImageHelper.loadImage(mFragment, mImageView, url);

		mTitleText.setText(item.name);

		String text = ResourceHelper.getFormattedArtistFollowCount(item.followerCount);
		mArtistText.setText(text);

		final ItemBehavior itemView = (ItemBehavior) getItemView();
		// Parity comes from position, not itemPosition: 0, 2, 4 get a coloured left edge. Odd
		// positions such as 3 get a transparent one, and that edge is already covered by position
		// 2's right border.
		final boolean isFirstItem = (position % 2) == 0;
		itemView.setLeftBorderColor(isFirstItem ? mBorderColor : Color.TRANSPARENT);
		itemView.setRightBorderColor(mBorderColor);
		itemView.setBottomBorderColor(mBorderColor);
	}

	@Override
	public void onViewRecycled()
	{
		// Drops the loaded image and both texts so a recycled cell keeps nothing from its previous
		// artist until the next bind.
		ImageHelper.release(mImageView);
		mTitleText.setText(null);
		mArtistText.setText(null);
	}

	@Nullable
	@Override
	public View[] getClickableViews()
	{
		// Both the whole cell and the check overlay are reported as separately clickable.
		return new View[]{getItemView(), mCheckBtn};
	}
}
