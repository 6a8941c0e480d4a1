/*
 * Binds one favorite item of type track, album or playlist into a card of a horizontal list.
 * newInstance inflates the shared horizontal-item layout, and the constructor sizes the thumbnail
 * and looks up the three text views. onBindView first sets the row's side margins from its
 * position and the item count, then fills image and texts by entity type. Tracks and albums show
 * one cover image and the artist names. Playlists show the thumbnail list and the owner's name.
 * The sub-description names the category with a matching icon.
 */
package com.linecorp.linemusic.android.contents.view.mymusic;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.favorite.FavoriteMusic;
import com.linecorp.linemusic.android.model.playlist.Owner;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.Collections;
import java.util.List;

public class ItemFavoriteMusicHorizontalItemLayout extends RecyclerViewEx.ViewHolderEx<FavoriteMusic> {
    private final Fragment mFragment;

    private final VariousImageLayout mThumbnailImage;
    private final TextView mContentInfo;
    private final TextView mDescriptionInfo;
    private final TextView mSubDescriptionInfo;
    /**
     * Read once per holder when it is built, and used as the outer margin at either end of the
     * list.
     */
    private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_common_side_margin);

    /**
     * The callback goes to the base holder, which is where getItemCount gets the count used by
     * setDecorate.
     */
    public static ItemFavoriteMusicHorizontalItemLayout newInstance(Fragment fragment, ViewGroup parent, OnItemCountCallback onItemCountCallback) {
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(
                R.layout.v3_item_horizontal_item_layout, parent, false);
        return new ItemFavoriteMusicHorizontalItemLayout(itemView, fragment, onItemCountCallback);
    }

    public ItemFavoriteMusicHorizontalItemLayout(View itemView, Fragment fragment, OnItemCountCallback onItemCountCallback) {
        super(itemView, onItemCountCallback);
        mFragment = fragment;
        mThumbnailImage = (VariousImageLayout)itemView.findViewById(R.id.thumbnail_image);
        mThumbnailImage.setLayoutSize(ResourceHelper.getDimen(R.dimen.v3_my_horizontal_image_size));
        mContentInfo = (TextView)itemView.findViewById(R.id.content_info);
        mDescriptionInfo = (TextView)itemView.findViewById(R.id.description_info);
        mSubDescriptionInfo = (TextView)itemView.findViewById(R.id.sub_description_info);
    }

    /**
     * onViewRecycled does nothing, so freeing the thumbnail is left to callers of this method.
     */
    public void releaseImage() {
        mThumbnailImage.releaseImage();
    }

    public void applyImage(Fragment fragment, List<Image> imageList) {
        mThumbnailImage.applyImage(fragment, imageList);
    }

    @Override
    public void onBindView(@Nullable FavoriteMusic model, int position, int itemPosition) {
        setDecorate(position);
        // Entity types other than TRACK, ALBUM or PLAYLIST match no branch, so their image and
        // texts keep whatever was bound before.
        EntityType entityType = EntityType.typeOf(model.entityType);
        if (entityType == EntityType.TRACK) {
            // Tracks and albums carry a single image, wrapped in a one-element list to fit the
            // multi-image layout.
            applyImage(mFragment, Collections.singletonList(model.image));
            mContentInfo.setText(model.title);
            mDescriptionInfo.setText(ModelHelper.getAllArtistName(model.artistList));
            mSubDescriptionInfo.setText(ResourceHelper.getString(R.string.common_songs));
            mSubDescriptionInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_song, 0, 0, 0);
        } else if (entityType == EntityType.ALBUM) {
            applyImage(mFragment, Collections.singletonList(model.image));
            mContentInfo.setText(model.title);
            mDescriptionInfo.setText(ModelHelper.getAllArtistName(model.artistList));
            mSubDescriptionInfo.setText(ResourceHelper.getString(R.string.common_albums));
            mSubDescriptionInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_album, 0, 0, 0);
        } else if (entityType == EntityType.PLAYLIST) {
            // Playlists pass their own list, which may hold several thumbnails.
            applyImage(mFragment, model.thumbnailList);
            mContentInfo.setText(model.title);
            Owner owner = model.owner;
            // Defaults to an empty string so a playlist with no owner clears the previous row's
            // description instead of leaving it.
            String ownerName = "";
            if (owner != null) {
                ownerName = owner.getNameWithBy();
            }
            mDescriptionInfo.setText(ownerName);
            mSubDescriptionInfo.setText(ResourceHelper.getString(R.string.common_playlists));
            mSubDescriptionInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_play, 0, 0, 0);
        }
        // Runs after every branch, unknown types included.
        mSubDescriptionInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Only the list ends get a side margin. For itemCount 5, position 0 gets (mSideMargin, 0),
     * position 4 gets (0, mSideMargin) and position 2 gets (0, 0). With itemCount 1, position 0
     * hits the first branch, so only the left margin is set.
     */
    private void setDecorate(int position) {
        int itemCount = getItemCount();
        // With no known count the end positions can't be found, so the margins stay as they were.
        if (itemCount <= 0) {
            return;
        }

        View itemView = getItemView();
        if (position == 0) {
            ViewUtils.setLeftRightMargin(itemView, mSideMargin, 0);
        } else if (position == (itemCount - 1)) {
            ViewUtils.setLeftRightMargin(itemView, 0, mSideMargin);
        } else {
            ViewUtils.setLeftRightMargin(itemView, 0, 0);
        }
    }

    @Override
    public void onViewRecycled() {
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] {
                getItemView()
        };
    }
}
