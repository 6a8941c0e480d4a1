/*
 * Binds one row of tracks chosen by friends: the album thumbnail, the track title, all of its
 * artists' names, and a count text built from how many times it was listened to. newInstance
 * inflates the row and the constructor finds its child views once; onBindView fills them for each
 * ListenedTrack. A null item, like onViewRecycled, releases the image and clears all three texts.
 * The whole row and its menu button are reported as clickable.
 */
package com.linecorp.linemusic.android.contents.view.friend;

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
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.top.ListenedTrack;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemFriendsChoiceTrackThumbnailLayout extends RecyclerViewEx.ViewHolderEx<ListenedTrack> {
    private final Fragment              mFragment;
    private final ImageViewEx           mImageView;
    private final TextView              mTitleView;
    private final TextView              mArtistView;
    private final TextView              mDescriptionView;
    private final ImageViewEx           mMenuView;


    public static ItemFriendsChoiceTrackThumbnailLayout newInstance(Fragment fragment, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(fragment.getContext());
        // Inflated against the parent for its layout params but not attached; the constructor
        // takes the fragment before the view.
        View view = layoutInflater.inflate(R.layout.v3_item_friendschoice_trackthumbnail_layout, parent, false);

        return new ItemFriendsChoiceTrackThumbnailLayout(fragment, view);
    }

    public ItemFriendsChoiceTrackThumbnailLayout(Fragment fragment, View itemView) {
        super(itemView);
        mFragment = fragment;

        mImageView = itemView.findViewById(R.id.thumbnail_image);
        mTitleView = itemView.findViewById(R.id.title_text);
        mArtistView = itemView.findViewById(R.id.artist_text);
        mDescriptionView = itemView.findViewById(R.id.description_text);
        mMenuView = itemView.findViewById(R.id.item_menu_btn);
    }

    @Override
    public void onBindView(@Nullable ListenedTrack listenedTrack, int viewType, int position) {
        if(listenedTrack==null) {
           onViewRecycled();

        } else {
            final Track track = listenedTrack.track;
            int imageSize = ViewUtils.getLayoutParamsWidth(mImageView);
            // The URL is requested at the image view's layout-params width. A track with no album,
            // or an album with no image, gives a null URL.
            String imageUrl = track.album==null || track.album.image==null ? null : track.album.image.getObsUrl(imageSize);

            // With no URL the old image is released, so a reused row does not show the previous
            // track's art.
            if(TextUtils.isEmpty(imageUrl)) {
                ImageHelper.release(mImageView);

            } else {
                ImageHelper.loadImage(mFragment, mImageView, imageUrl);
            }

            mTitleView.setText(track.title);
            // ModelHelper joins the names from the track's artist list into one string.
            mArtistView.setText(ModelHelper.getAllArtistName(track.artistList));
            // The listen count is turned into a string and filled into the friend_choice_count
            // resource text.
            mDescriptionView.setText(ResourceHelper.getString(R.string.friend_choice_count, String.valueOf(listenedTrack.listenedCount)));
        }
    }

    @Override
    public void onViewRecycled() {
        ImageHelper.release(mImageView);

        mTitleView.setText(null);
        mArtistView.setText(null);
        mDescriptionView.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Order is the row view first, then the menu button.
        return new View[] {
                getItemView(), mMenuView
        };
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
