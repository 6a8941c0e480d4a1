/*
 * Full-width banner row on the recommend screen, bound to a Playlist whose tag carries a
 * RecommendPlaylistSummary.Banner. The constructor sizes the banner image once, to the screen
 * width and a 375:70 ratio. Each bind then loads the image at that width and colors the title and
 * description from the image's dominant color. A null Playlist, like recycling, releases the image
 * and clears both texts, so a reused row shows nothing stale.
 */
package com.linecorp.linemusic.android.contents.view.recommend;

import android.graphics.Color;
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
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.recommend.RecommendPlaylistSummary;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemRecommendBannerLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

	/**
	 * Width divided by this gives the height. At 1080 px wide, 1080 / 5.357 = 201.6, which the int
	 * cast truncates to 201 px.
	 */
	private static final float BANNER_IMAGE_RATIO = 375f/70f;

	public static ItemRecommendBannerLayout newInstance(Fragment fragment, ViewGroup parent) {
		View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_recommend_banner_layout, parent, false);
		return new ItemRecommendBannerLayout(view, fragment);
	}

	private final Fragment mFragment;
	private final ImageViewEx mBannerImage;
	private final TextView mTitle;
	private final TextView mDescription;

	public ItemRecommendBannerLayout(View itemView, Fragment fragment) {
		super(itemView, null);

		mFragment = fragment;

		mBannerImage = (ImageViewEx) itemView.findViewById(R.id.banner_image);
		mTitle = (TextView) itemView.findViewById(R.id.title_text);
		mDescription = (TextView) itemView.findViewById(R.id.description_text);

		// Sizing happens only here, so it uses the width current when the holder is built; nothing
		// in this class resizes it later.
		switchBannerSize();
	}

	private void switchBannerSize() {
		int width = DisplayUtils.getCurrentWidth();
		int height = (int)(width / BANNER_IMAGE_RATIO);

		ViewUtils.setSize(mBannerImage, width, height);
	}

	@Override
	public void onBindView(@Nullable Playlist data, int position, int itemPosition) {
		if (null == data) {
			onViewRecycled();
			return;
		}

		RecommendPlaylistSummary.Banner banner = (RecommendPlaylistSummary.Banner)data.tag;
		Image image = banner.image;

		if (null != image) {
			// The URL is requested for the width that switchBannerSize set, so the fetched image
			// matches the displayed width.
			String url = image.getObsUrl(ImageUrlBuilder.Type.SHOP_BANNER, ViewUtils.getLayoutParamsWidth(mBannerImage));
			ImageHelper.loadImage(mFragment, mBannerImage, url);
		} else {
			// With no image, whatever a previous row loaded into this reused view is released.
			ImageHelper.release(mBannerImage);
		}

		FontColorType fontColorType;

		if (null != image) {
			// The dominant color string goes through Color.parseColor, which throws
			// IllegalArgumentException if the value does not parse. A null or empty string falls
			// back to the default font colors.
			if (!TextUtils.isEmpty(image.dominantColor)) {
				fontColorType = FontColorType.parseColor(Color.parseColor(image.dominantColor));
			} else {
				fontColorType = DominantHelper.getDefaultFontColorType();
			}
		} else {
			fontColorType = DominantHelper.getDefaultFontColorType();
		}

		// Title and description both take the text color; no underline color is applied in this
		// holder.
		DominantHelper.setDominantColor(mTitle, fontColorType.textColor);
		DominantHelper.setDominantColor(mDescription, fontColorType.textColor);

		mTitle.setText(banner.title);
		mDescription.setText(banner.description);
	}

	/**
	 * Also called by onBindView for null data, so both paths leave an empty row.
	 */
	@Override
	public void onViewRecycled() {
		ImageHelper.release(mBannerImage);

		mTitle.setText(null);
		mDescription.setText(null);
	}

	@Nullable
	@Override
	public View[] getClickableViews() {
		// Both the row and the banner image are registered as click targets.
		return new View[]{itemView, mBannerImage};
	}

}
