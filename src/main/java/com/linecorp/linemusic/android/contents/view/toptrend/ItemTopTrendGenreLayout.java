/*
 * Binds a Genre into a fixed-width tile of a horizontal list that shows its background image and
 * name. The factory inflates the tile and replaces its layout params with LinearLayout params that
 * wrap content and align to the top left. The constructor then fixes the image at ALBUM_ITEM_SIZE
 * and gives the tile the same width. onBindView loads the background image at the image's layout
 * width or releases it, and onViewRecycled clears both the image and the name.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemTopTrendGenreLayout extends RecyclerViewEx.ViewHolderEx<Genre> {
    private final Fragment mFragment;

    private final ImageViewEx mImage;
    private final TextView mContentText;

    public static ItemTopTrendGenreLayout newInstance(Fragment fragment, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        View view = inflater.inflate(R.layout.v3_item_chart_genre_layout, parent, false);

        // These params are set before the constructor runs, and the constructor then resizes the
        // root.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        view.setLayoutParams(params);

        return new ItemTopTrendGenreLayout(view, fragment);
    }

    /**
     * Public, so a caller can also wrap a view it inflated itself; the fragment may be null and is
     * passed as it is to image loading.
     */
    public ItemTopTrendGenreLayout(@NonNull View itemView, @Nullable Fragment fragment) {
        super(itemView, null);

        mFragment = fragment;
        mImage = (ImageViewEx) itemView.findViewById(R.id.cover_image);
        mContentText = (TextView) itemView.findViewById(R.id.title_text);

        // Index 0 is used as width and index 1 as height; the tile takes only the width and wraps
        // the name text vertically.
        ViewUtils.setSize(mImage, AbstractRecyclerViewTopTrendHorizontalAdapter.ALBUM_ITEM_SIZE[0],
                AbstractRecyclerViewTopTrendHorizontalAdapter.ALBUM_ITEM_SIZE[1]);
        ViewUtils.setSize(itemView, AbstractRecyclerViewTopTrendHorizontalAdapter.ALBUM_ITEM_SIZE[0],
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindView(@Nullable Genre genre, int position, int itemPosition) {
        String url = null;

        // The image's layout-params width is the requested image size, so the URL matches the size
        // set in the constructor.
        int imageSize = ViewUtils.getLayoutParamsWidth(mImage);

        if (genre.backgroundImage != null) {
            url = genre.backgroundImage.getObsUrl(imageSize);
        }

        // With no background image or an empty URL, the old image is released so a reused tile
        // doesn't show another genre's picture.
        if (TextUtils.isEmpty(url)) {
            ImageHelper.release(mImage);
        } else {
            ImageHelper.loadImage(mFragment, mImage, url);
        }

        mContentText.setText(genre.name);
    }

    @Override
    public void onViewRecycled() {
        ImageHelper.release(mImage);
        mContentText.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{itemView};
    }
}
