/*
 * Binds an Artist to a horizontal list card with a thumbnail and the artist name, sized like the
 * album cards from ALBUM_ITEM_SIZE. A null artist and onViewRecycled both release the image and
 * clear the name.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemFeaturedArtistLayout extends RecyclerViewEx.ViewHolderEx<Artist> {

    public static ItemFeaturedArtistLayout newInstance(final Fragment fragment, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        final View view = inflater.inflate(R.layout.v3_item_home_featureartist_layout, parent, false);
        return new ItemFeaturedArtistLayout(view, fragment);
    }

    private final Fragment mFragment;
    private final ImageViewEx mImageView;
    private final TextView mArtistView;

    /**
     * Private, so newInstance is the only way to build this holder.
     */
    private ItemFeaturedArtistLayout(View view, Fragment fragment) {
        super(view, null);

        mFragment = fragment;

        // Initialize views
        mImageView = view.findViewById(R.id.thumbnail_image);
        mArtistView = view.findViewById(R.id.artist_text);

        ViewUtils.setSize(mImageView, AbstractRecyclerViewTopTrendHorizontalAdapter.ALBUM_ITEM_SIZE[0], AbstractRecyclerViewTopTrendHorizontalAdapter.ALBUM_ITEM_SIZE[1]);
        ViewUtils.setSize(view, AbstractRecyclerViewTopTrendHorizontalAdapter.ALBUM_ITEM_SIZE[0], -2);
    }

    @Override
    public void onBindView(@Nullable Artist artist, int position, int itemPosition) {
        if (artist == null) {
            onViewRecycled();
            return;
        }

        // The previous image is released before each load, so a reused holder never keeps the old
        // artist's picture. The URL is sized to the thumbnail's layout width and may be null when
        // the artist has no image.
        ImageHelper.release(mImageView);

        final int imageWidth = ViewUtils.getLayoutParamsWidth(mImageView);
        String imageObsUrl = artist.image == null ? null : artist.image.getObsUrl(imageWidth);
        ImageHelper.loadImage(mFragment, mImageView, imageObsUrl);

        mArtistView.setText(artist.name);
    }

    @Override
    public void onViewRecycled() {
        ImageHelper.release(mImageView);
        mArtistView.setText(null);
    }

    /**
     * The whole card is the only clickable view.
     */
    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{itemView};
    }
}
