/*
 * Shows one artist as a horizontal list row: a thumbnail, the name, one or two description lines,
 * an optional arrow button and a selection check. The Type given at construction is fixed for the
 * holder's life. It decides which text lines stay visible and whether the menu slot shows an
 * arrow. onBindView fills the texts for that type, then bindViewMode switches the check and menu
 * by ViewMode. onBindDominantColor recolours the texts, the menu icon and the underline when a
 * font palette is supplied.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemArtistThumbnailHorizontalLayout extends RecyclerViewEx.ViewHolderEx<Artist>
{
	/**
	 * ALL shows follower count plus description; FOLLOW shows follower count only; DESCRIPTION
	 * shows the description only; SONG_OFFLINE shows a track count with an arrow;
	 * SONG_OFFLINE_WITHOUT_COUNT shows only the name with an arrow.
	 */
	public enum Type
	{
		ALL,
		FOLLOW,
		DESCRIPTION,
		SONG_OFFLINE,
		SONG_OFFLINE_WITHOUT_COUNT
	}

	private final Fragment mFragment;
	private final ImageViewEx mCheckBtn;
	private final ImageViewEx mThumbnailImage;
	private final TextView mTitleText;
	private final TextView mDescriptionText;
	private final TextView mSubDescriptionText;
	private final ImageView mMenuButton;

	private Type mType;
	/**
	 * True only for the two offline types. Every change to the menu button's visibility is gated
	 * on it, so other types keep the visibility given in the inflated layout.
	 */
	private boolean mMenuVisible = false;

	public ItemArtistThumbnailHorizontalLayout(View itemView, Fragment fragment, Type type)
	{
		super(itemView, null);
		mFragment = fragment;
		mCheckBtn = (ImageViewEx) itemView.findViewById(R.id.check_btn);
		mThumbnailImage = (ImageViewEx) itemView.findViewById(R.id.thumbnail_image);
		mTitleText = (TextView) itemView.findViewById(R.id.title_text);
		mDescriptionText = (TextView) itemView.findViewById(R.id.description_text);
		mSubDescriptionText = (TextView) itemView.findViewById(R.id.sub_description_text);
		mMenuButton = (ImageView) itemView.findViewById(R.id.item_menu_btn);

		mType = type;
		// ALL has no case here, so both description lines keep their inflated visibility;
		// onBindView later hides the sub line when the description is empty.
		switch (mType)
		{
			case FOLLOW:
			case DESCRIPTION:
				mSubDescriptionText.setVisibility(View.GONE);
				break;

			case SONG_OFFLINE_WITHOUT_COUNT:
				mSubDescriptionText.setVisibility(View.GONE);
				mDescriptionText.setVisibility(View.GONE);
				mMenuButton.setImageResource(R.drawable.v3_ic_arrow_selector);
				mMenuVisible = true;
				break;

			case SONG_OFFLINE:
				mSubDescriptionText.setVisibility(View.GONE);
				mMenuButton.setImageResource(R.drawable.v3_ic_arrow_selector);
				mMenuVisible = true;
				break;
		}

		if (mMenuVisible)
		{
			mMenuButton.setVisibility(View.VISIBLE);
		}

		// The inflated root itself is cast to ItemBehavior, so the row layout's root must
		// implement it. Only a bottom border is set, giving one separator line per row.
		ItemBehavior layout = (ItemBehavior) itemView;
		layout.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
	}

	public static ItemArtistThumbnailHorizontalLayout newInstance(Fragment fragment, ViewGroup parent, Type type)
	{
		final Context context = fragment.getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);
		View itemView = inflater.inflate(R.layout.v3_item_artist_thumbnail_horizontal_layout, parent, false);
		return new ItemArtistThumbnailHorizontalLayout(itemView, fragment, type);
	}

	@Override
	public void onBindView(@Nullable Artist item, int position, int itemPosition)
	{
		// The position tag is written before the null check, so even a row left unbound carries
		// its current position.
		getItemView().setTag(R.id.tag_position, position);

		// Offline types take their image from ImageHelper.getImage; other types use item.image
		// directly. As in the cover-art cell, a null item leaves the row unbound.
		if (item == null)
		{
			return;
		}

		Image image = (mType == Type.SONG_OFFLINE || mType == Type.SONG_OFFLINE_WITHOUT_COUNT) ?
				ImageHelper.getImage(item) : item.image;

		if (image != null)
		{
			// The thumbnail is requested at the width from its layout params, so the URL asks for
			// an image sized to the view.
			int width = ViewUtils.getLayoutParamsWidth(mThumbnailImage);
			final String url = image.getObsUrl(width);
			ImageHelper.loadImage(mFragment, mThumbnailImage, url, ImageParam.Type.ARTIST);
		}

		mTitleText.setText(item.name);
		switch (mType)
		{
			case FOLLOW:
			{
				String followCount = ResourceHelper.getFormattedArtistFollowCount(item.followerCount);
				mDescriptionText.setText(followCount);
				break;
			}
			case DESCRIPTION:
			{
				String description = item.getDescription();
				mDescriptionText.setText(description);
				// TextUtils.isEmpty covers both null and "", so a missing description hides the
				// line instead of leaving a blank gap.
				mDescriptionText.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
				break;
			}
			case SONG_OFFLINE:
			{
				String description = ResourceHelper.getFormattedTrackCount(item.trackCount);
				mDescriptionText.setText(description);
				break;
			}
			// Nothing to fill: the constructor already hid both description lines for this type.
			case SONG_OFFLINE_WITHOUT_COUNT:
				break;
			case ALL:
			default:
			{
				String followCount = ResourceHelper.getFormattedArtistFollowCount(item.followerCount);
				mDescriptionText.setText(followCount);

				String description = item.getDescription();
				mSubDescriptionText.setText(description);
				mSubDescriptionText.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
				break;
			}
		}

		// The view mode is applied on every bind, after the texts, because a recycled row may
		// still carry another mode's check and menu visibility.
		bindViewMode(item, getViewMode());
	}

	/**
	 * DISPLAY hides the check and restores the menu button. EDIT and CONFIRM show the check with
	 * the item's selection state and make the menu INVISIBLE rather than GONE, so it keeps its
	 * space in the row. Any other mode leaves both views as they were.
	 */
	private void bindViewMode(final Artist item, ViewMode viewMode)
	{
		switch (viewMode)
		{
			case DISPLAY:
				mCheckBtn.setVisibility(View.GONE);
				if (mMenuVisible)
				{
					mMenuButton.setVisibility(View.VISIBLE);
				}
				break;

			case EDIT:
			case CONFIRM:
				mCheckBtn.setVisibility(View.VISIBLE);
				mCheckBtn.setSelected(item.isSelected());
				if (mMenuVisible)
				{
					mMenuButton.setVisibility(View.INVISIBLE);
				}
				break;
		}
	}

	@Override
	public void onBindDominantColor(@Nullable Artist item, @ColorInt @Nullable Integer backgroundColor, @Nullable final FontColorType fontColorType)
	{
		// The superclass handles the palette first. A null palette leaves every colour of this row
		// untouched.
		super.onBindDominantColor(item, backgroundColor, fontColorType);
		if (fontColorType == null)
		{
			return;
		}

		DominantHelper.setDominantColor(mTitleText, fontColorType.textColor);
		DominantHelper.setDominantColor(mDescriptionText, fontColorType.subTextColor);
		DominantHelper.setDominantColor(mSubDescriptionText, fontColorType.subTextColor);
		DominantHelper.setDominantColor(mMenuButton, fontColorType.textColor);
		// The underline colour goes to the root through ItemBehavior, recolouring the bottom
		// border set in the constructor.
		DominantHelper.setDominantColor((ItemBehavior) getItemView(), fontColorType.itemUnderlineColor);
	}

	@Override
	public void onViewRecycled()
	{
		ImageHelper.release(mThumbnailImage);
		mTitleText.setText(null);
		mDescriptionText.setText(null);
	}

	@Nullable
	@Override
	public View[] getClickableViews()
	{
		// The thumbnail, menu button and check are each reported as clickable on their own,
		// besides the whole row.
		return new View[]{getItemView(), mThumbnailImage, mMenuButton, mCheckBtn};
	}
}
