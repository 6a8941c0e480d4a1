/*
 * Shows one card in a horizontal row of offline content, filling its thumbnail, title and subtitle
 * from a Track, Album or Playlist. The row's total item count comes from the OnItemCountCallback
 * passed to the constructor. On each bind, setDecorate uses that count to give the first card a
 * left side margin and the last card a right side margin, and then the model's type decides the
 * text. releaseImage and applyImage are public, so the owner can drop or set the thumbnail
 * directly.
 */
package com.linecorp.linemusic.android.contents.view.mymusic;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.List;

public class ItemOfflineHorizontalItemLayout extends RecyclerViewEx.ViewHolderEx<BaseModel> {

    /**
     * Read once per holder and used only as the outer margin of edge cards.
     */
    private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_common_side_margin);

    private final Fragment mFragment;
    private final VariousImageLayout mThumbnailImage;
    private final TextView mContentInfo;
    private final TextView mDescriptionInfo;

    public ItemOfflineHorizontalItemLayout(View itemView, Fragment fragment, OnItemCountCallback itemCountCallback) {
        super(itemView, itemCountCallback);
        mFragment = fragment;
        mThumbnailImage = (VariousImageLayout) itemView.findViewById(R.id.thumbnail_image);
        mThumbnailImage.setLayoutSize(ResourceHelper.getDimen(R.dimen.v3_my_horizontal_image_size));
        mContentInfo = (TextView) itemView.findViewById(R.id.content_info);
        mDescriptionInfo = (TextView) itemView.findViewById(R.id.description_info);
    }

    public static ItemOfflineHorizontalItemLayout newInstance(Fragment fragment, ViewGroup viewGroup,
                                                              OnItemCountCallback itemCountCallback) {
        Context context = fragment.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.v3_item_horizontal_item_layout, viewGroup, false);
        return new ItemOfflineHorizontalItemLayout(view, fragment, itemCountCallback);
    }

    @Override
    public void onViewRecycled() {

    }

    /**
     * Not called within this class, so the owner decides when the thumbnail image is freed.
     */
    public void releaseImage() {
        mThumbnailImage.releaseImage();
    }

    public void applyImage(Fragment fragment, List<Image> imageList) {
        mThumbnailImage.applyImage(fragment, imageList);
    }

    /**
     * A model that is none of the three types, or null, leaves the image and texts from the
     * previous bind in place.
     */
    @Override
    public void onBindView(@Nullable BaseModel baseModel, int position, int itemPosition) {
        // Margins are set before the type check, so they are correct even when the model type
        // matches no branch.
        setDecorate(position);

        if (baseModel instanceof Track) {
            Track track = (Track) baseModel;
            applyImage(mFragment, ImageHelper.getImageList(track));
            mContentInfo.setText(track.title);
            // Tracks and albums both show their joined artist names as the subtitle.
            mDescriptionInfo.setText(ModelHelper.getAllArtistName(track.artistList));

        } else if (baseModel instanceof Album) {
            Album album = (Album) baseModel;
            applyImage(mFragment, ImageHelper.getImageList(album));
            mContentInfo.setText(album.title);
            mDescriptionInfo.setText(ModelHelper.getAllArtistName(album.artistList));

        } else if (baseModel instanceof Playlist) {
            Playlist playlist = (Playlist) baseModel;
            applyImage(mFragment, ImageHelper.getImageList(playlist));
            mContentInfo.setText(playlist.getTitle());
            // Playlists show a formatted track count instead of artist names.
            mDescriptionInfo.setText(ResourceHelper.getFormattedTrackCount(playlist.trackCount));
        }
    }

    /**
     * Margins are set on every bind because a holder can move between edge and middle positions
     * when it is reused.
     */
    private void setDecorate(int position) {

        int count = getItemCount();
        // A count of zero or less leaves the margins exactly as the last bind set them.
        if (count <= 0) {
            return;
        }

        View view = getItemView();
        if (position == 0) {
            ViewUtils.setLeftRightMargin(view, mSideMargin, 0);

        } else if (position == --count) {
            ViewUtils.setLeftRightMargin(view, 0, mSideMargin);

        } else {
            // Middle cards are reset to zero margins in case this holder was last used for an edge
            // card.
            ViewUtils.setLeftRightMargin(view, 0, 0);
        }
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{
                getItemView()
        };
    }
}
