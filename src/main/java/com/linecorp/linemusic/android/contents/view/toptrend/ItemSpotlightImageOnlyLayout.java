/*
 * Shows a Spotlight as an image alone, since the inflated root is itself the image view, sized to
 * SPOTLIGHT_ITEM_SIZE. onBindView builds a spotlight-type URL at the view's layout width and loads
 * it, or releases the image when there is no URL. Binding a null model and recycling the holder
 * both release the image.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.model.top.Spotlight;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemSpotlightImageOnlyLayout extends RecyclerViewEx.ViewHolderEx<Spotlight> {
    private final Fragment mFragment;

    private final ImageViewEx mImageView;

    public static ItemSpotlightImageOnlyLayout newInstance(Fragment fragment, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        View view = inflater.inflate(R.layout.v3_item_home_spotlight_imageonly_layout, parent, false);

        return new ItemSpotlightImageOnlyLayout(view, fragment);
    }

    private ItemSpotlightImageOnlyLayout(View view, Fragment fragment) {
        super(view, null);

        mFragment = fragment;
        // The cast requires the root element of the layout to be an ImageViewEx.
        mImageView = (ImageViewEx) view;

        // Index 0 is used as width and index 1 as height; onBindView reads the layout-params width
        // back as the requested image size.
        ViewUtils.setSize(view, AbstractRecyclerViewTopTrendHorizontalAdapter.SPOTLIGHT_ITEM_SIZE[0],
                AbstractRecyclerViewTopTrendHorizontalAdapter.SPOTLIGHT_ITEM_SIZE[1]);
    }

    @Override
    public void onBindView(@Nullable Spotlight model, int position, int itemPosition) {
        if (model == null) {
            onViewRecycled();
            return;
        }

        String url = null;

        int imageSize = ViewUtils.getLayoutParamsWidth(mImageView);

        if (model.image != null) {
            url = model.image.getObsUrl(ImageUrlBuilder.Type.SPOTLIGHT, imageSize);
        }

        // An empty URL releases the previous image so a reused holder shows none.
        if (TextUtils.isEmpty(url)) {
            ImageHelper.release(mImageView);
        } else {
            ImageHelper.loadImage(mFragment, mImageView, url);
        }
    }

    @Override
    public void onViewRecycled() {
        ImageHelper.release(mImageView);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Only the whole item is a click target.
        return new View[] { itemView };
    }
}
