/*
 * Binds an Album into a horizontal thumbnail row showing the title, the joined artist names, and a
 * cover image sized to the thumbnail's layout-params width. The image is loaded through
 * ImageHelper with the owning fragment passed in. onViewRecycled releases the image and clears
 * both texts. The thumbnail and both texts, not the row root, are reported as click targets.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemAlbumThumbnailHorizontalLayout extends RecyclerViewEx.ViewHolderEx<Album> {
    private final @NonNull ImageViewEx mThumbnailImage;
    private final @NonNull TextView mContentText;
    private final @NonNull TextView mDescriptionText;
    private final @NonNull Fragment mFragment;

    /**
     * Inflates with the fragment's context, without attaching the view to the parent.
     */
    public static ItemAlbumThumbnailHorizontalLayout newInstance(@NonNull Fragment fragment, @NonNull ViewGroup parent) {
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_album_thumbnail_horizontal_layout, parent, false);
        return new ItemAlbumThumbnailHorizontalLayout(view, fragment);
    }

    public ItemAlbumThumbnailHorizontalLayout(@NonNull View itemView, @NonNull Fragment fragment) {
        super(itemView,null);

        mFragment = fragment;

        mThumbnailImage = (ImageViewEx) itemView.findViewById(R.id.thumbnail_image);
        mContentText = (TextView) itemView.findViewById(R.id.content_text);
        mDescriptionText = (TextView) itemView.findViewById(R.id.description_text);
    }

    @Override
    public void onBindView(@Nullable Album data, int position, int itemPosition) {
        if (data == null) {
            return;
        }

        mContentText.setText(data.title);
        mDescriptionText.setText(ModelHelper.getAllArtistName(data.artistList));

        // When the album has no image, no load starts and the thumbnail keeps its current content
        // until onViewRecycled releases it.
        if (data.image != null) {
            // The requested size is the width from the thumbnail's layout params.
            String coverUrl = data.image.getObsUrl(ViewUtils.getLayoutParamsWidth(mThumbnailImage));
            ImageHelper.loadImage(mFragment, mThumbnailImage, coverUrl);
        }
    }

    @Override
    public void onViewRecycled() {
        ImageHelper.release(mThumbnailImage);

        mContentText.setText(null);
        mDescriptionText.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Taps are reported for the thumbnail and both texts instead of the row root.
        return new View[] {
                mThumbnailImage,
                mContentText,
                mDescriptionText
        };
    }
}
