/*
 * Shows one playlist as a card: a square background, a thumbnail made of several images, a shadow,
 * and the owner, title and description texts. The constructor fixes every size from the adapter's
 * playlist constants, so a card's width stays the same whatever its data. onBindView fills the
 * thumbnails and texts, or clears them through onViewRecycled when the playlist is null.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemPlaylistLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {
    private final Fragment mFragment;

    private View mBgImage;
    private VariousImageLayout mVariousImageLayout;
    private final TextView mOwnerView;
    private final TextView mTitleView;
    private final TextView mDescriptionView;

    public static ItemPlaylistLayout newInstance(Fragment fragment, ViewGroup parentView) {
        // Inflates the playlist card without attaching it to the parent.
        final View v = LayoutInflater.from(fragment.getContext()).inflate(
                R.layout.v3_item_home_playlist_layout, parentView, false);

        return new ItemPlaylistLayout(v, fragment);
    }

    private ItemPlaylistLayout(View v, Fragment fragment) {
        super(v, null);

        mFragment = fragment;

        // create Views.
        mBgImage = v.findViewById(R.id.bg_image);

        // bg image
        final int bgImageSize = AbstractRecyclerViewTopTrendHorizontalAdapter.PLAYLIST_ITEM_WIDTH;
        // The background is a square whose side is PLAYLIST_ITEM_WIDTH, the same width later given
        // to the whole card.
        ViewUtils.setSize(mBgImage, bgImageSize, bgImageSize);

        // thumbnail
        final int thumbnailImageSizeW = AbstractRecyclerViewTopTrendHorizontalAdapter.PLAYLIST_THUMBNAIL_ITEM_SIZE[0];
        final int thumbnailImageSizeH = AbstractRecyclerViewTopTrendHorizontalAdapter.PLAYLIST_THUMBNAIL_ITEM_SIZE[1];
        mVariousImageLayout = (VariousImageLayout) v.findViewById(R.id.thumbnail_image);
        // The image layout gets its thumbnail size before any applyImage call.
        mVariousImageLayout.setLayoutSize(thumbnailImageSizeW, thumbnailImageSizeH);

        // shadow
        final int shadowSize = DisplayUtils.dpToPx(20); // shadowSize is 20 dp.
        // The shadow is 20dp larger than the thumbnail in each direction: a 300x300 px thumbnail
        // at a density of 2 gets a 340x340 px shadow.
        ViewUtils.setSize(v.findViewById(R.id.thumbnail_shadow_bg),
                shadowSize + thumbnailImageSizeW,
                shadowSize + thumbnailImageSizeH);

        // owner
        mOwnerView = (TextView) v.findViewById(R.id.owner_text);
        // The owner text is as wide as the thumbnail, so a long name wraps or is cut within that
        // width.
        ViewUtils.setSize(mOwnerView, thumbnailImageSizeW,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        mTitleView = (TextView) v.findViewById(R.id.title_text);
        mDescriptionView = (TextView) v.findViewById(R.id.description_text);

        // container
        ViewUtils.setSize(v, bgImageSize, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindView(@Nullable Playlist item, int position, int itemPosition) {
        // A null playlist clears the card, so no earlier thumbnails or texts remain.
        if (item == null) {
            onViewRecycled();
        } else {
            // The playlist's thumbnail list and the fragment go to the image layout, which handles
            // the loading.
            mVariousImageLayout.applyImage(mFragment, item.thumbnailList);
            mTitleView.setText(item.getTitle());
            mDescriptionView.setText(item.getDescription());
            // The owner text is cleared when the playlist has no owner.
            mOwnerView.setText(item.owner == null ? null : item.owner.getNameWithBy());
        }
    }

    @Override
    public void onViewRecycled() {
        // Releases the thumbnail images and blanks all three texts.
        mVariousImageLayout.releaseImage();
        mTitleView.setText(null);
        mDescriptionView.setText(null);
        mOwnerView.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // The whole card is the single click target.
        return new View[]{itemView};
    }
}
