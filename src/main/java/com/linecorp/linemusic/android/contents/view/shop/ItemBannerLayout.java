/*
 * Renders one image banner as a RecyclerView row whose height is tied to the current display
 * width. The factory inflates the row and hands it to the constructor, which sizes the item view
 * once. onBindView asks the banner's image for a URL built for the image view's layout width, then
 * either loads it through the fragment or releases the image. A null item and recycling both clear
 * the image, and only the image view is reported as clickable.
 */
package com.linecorp.linemusic.android.contents.view.shop;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.model.Banner;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemBannerLayout extends RecyclerViewEx.ViewHolderEx<Banner> {
    private final Fragment mFragment;

    private final ImageViewEx mImageView;

    public static ItemBannerLayout newInstance(final Fragment fragment, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        final View view = inflater.inflate(R.layout.v3_item_banner_layout, parent, false);

        return new ItemBannerLayout(view, fragment);
    }

    public ItemBannerLayout(View view, Fragment fragment) {
        super(view, null);

        mFragment = fragment;

        mImageView = (ImageViewEx)view.findViewById(R.id.banner_image);

        // The size is computed once per holder; for example a width of 1080 gives a height of
        // (int)(1080 / 5.357143F) = 201.
        final int containerWidth = DisplayUtils.getCurrentWidth();

        // banner height follows a fixed width-to-height ratio
        ViewUtils.setSize(getItemView(), containerWidth, (int)(containerWidth / 5.357143F));
    }

    @Override
    public void onBindView(@Nullable final Banner item, final int position, final int groupPosition) {
        if (item == null) {
            onViewRecycled();
            return;
        }

        // The image view's layout-params width is passed to the URL builder so the requested image
        // matches that width.
        final int width = ViewUtils.getLayoutParamsWidth(mImageView);

        final String imgUrl = (item.image == null) ? null : item.image.getObsUrl(ImageUrlBuilder.Type.SHOP_BANNER, width);

        // A missing image or empty URL releases any earlier image, so a reused holder does not
        // keep showing the previous banner.
        if (TextUtils.isEmpty(imgUrl)) {
            ImageHelper.release(mImageView);
        } else {
            ImageHelper.loadImage(mFragment, mImageView, imgUrl);
        }
    }

    @Override
    public void onViewRecycled() {
        ImageHelper.release(mImageView);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{ mImageView };
    }
}
