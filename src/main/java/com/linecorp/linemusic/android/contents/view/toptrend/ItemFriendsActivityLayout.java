/*
 * Shows one friend activity entry as a list row: the album thumbnail, the track title and artists,
 * the friend's profile image and name, and a text for the kind of activity. newInstance inflates
 * the layout, and the private constructor finds the child views and fixes the thumbnail size.
 * onBindView fills these views from a FriendsActivity, or clears them through onViewRecycled when
 * the item is null. The fragment given at creation is kept and passed to every image load.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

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
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.friend.FriendsActivity;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemFriendsActivityLayout extends RecyclerViewEx.ViewHolderEx<FriendsActivity> {
    private final Fragment mFragment;
    private final ImageViewEx mImageView;
    private final TextView mTitleText;
    private final TextView mArtistText;
    private final ImageViewEx mProfileImage;
    private final TextView mUserNameText;
    private final TextView mDescriptionText;

    /**
     * Inflates with attachToParent false so the RecyclerView can attach the view itself; the
     * fragment's context is used for inflation.
     */
    public static ItemFriendsActivityLayout newInstance(Fragment fragment, ViewGroup parentView) {
        final View v = LayoutInflater.from(fragment.getContext()).inflate(
                R.layout.v3_item_home_friendsactivity_layout, parentView, false);

        return new ItemFriendsActivityLayout(v, fragment);
    }

    private ItemFriendsActivityLayout(View v, Fragment fragment) {
        // No item count callback is given to the base holder for this row type.
        super(v, null);

        mFragment = fragment;

        // create Views.
        mImageView = (ImageViewEx) v.findViewById(R.id.thumbnail_image);
        mTitleText = (TextView) v.findViewById(R.id.title_text);
        mArtistText = (TextView) v.findViewById(R.id.artist_text);
        mProfileImage = (ImageViewEx) v.findViewById(R.id.profile_img);
        // The friend's profile picture is drawn as a circle, unlike the square album thumbnail.
        mProfileImage.setCircleImageEnabled(true);
        mUserNameText = (TextView) v.findViewById(R.id.username_text);
        mDescriptionText = (TextView) v.findViewById(R.id.description_text);

        // make sizes.
        ViewUtils.setSize(mImageView,
                AbstractRecyclerViewTopTrendHorizontalAdapter.ALBUM_ITEM_SIZE[0],
                AbstractRecyclerViewTopTrendHorizontalAdapter.ALBUM_ITEM_SIZE[1]);
    }

    @Override
    public void onBindView(@Nullable FriendsActivity activity, int position, int itemPosition) {
        // A null activity clears the row, so a reused holder does not keep showing the previous
        // entry.
        if (activity == null) {
            onViewRecycled();
        } else {
            // The width requested from getObsUrl is the thumbnail's layout width, which the
            // constructor set from ALBUM_ITEM_SIZE[0], so the fetched image matches the view size.
            final int size = ViewUtils.getLayoutParamsWidth(mImageView);
            // Only a missing album image is handled here; activity.track and its album must be
            // non-null at this point.
            final String url = activity.track.album.image == null ? null : activity.track.album.image.getObsUrl(size);
            // A null or empty URL releases any image still loaded from an earlier binding, instead
            // of starting a load.
            if (TextUtils.isEmpty(url)) {
                ImageHelper.release(mImageView);
            } else {
                ImageHelper.loadImage(mFragment, mImageView, url);
            }

            // title
            mTitleText.setText(activity.track.title);

            // artist
            mArtistText.setText(ModelHelper.getAllArtistName(activity.track.artistList));

            // profile image
            final int profileSize = ViewUtils.getLayoutParamsWidth(mProfileImage);
            // Same sizing rule as the thumbnail: the URL asks for an image as wide as the profile
            // view's layout params.
            final String profileUrl = activity.friendProfileImage == null ? null : activity.friendProfileImage.getObsUrl(profileSize);
            if (TextUtils.isEmpty(profileUrl)) {
                ImageHelper.release(mProfileImage);
            } else {
                ImageHelper.loadImage(mFragment, mProfileImage, profileUrl);
            }

            // username
            mUserNameText.setText(activity.friendName);

            // description
            String desc = null;
            // A type other than BG, RT or BT leaves desc null, so the description view is cleared
            // rather than kept.
            switch (activity.getType()) {
                case BG:
                    // BGM
                    desc = ResourceHelper.getString(R.string.friends_name_bgm);
                    break;
                case RT:
                    // Ringtone
                    desc = ResourceHelper.getString(R.string.friends_name_ringtone);
                    break;
                case BT:
                    // Ringbacktone
                    desc = ResourceHelper.getString(R.string.friends_name_ringbacktone);
                    break;
            }

            mDescriptionText.setText(desc);
        }
    }

    @Override
    public void onViewRecycled() {
        // Both images are released and all four texts are blanked, so nothing from the last bound
        // activity remains visible.
        ImageHelper.release(mImageView);
        ImageHelper.release(mProfileImage);

        mUserNameText.setText(null);
        mArtistText.setText(null);
        mTitleText.setText(null);
        mDescriptionText.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // The whole row is the single click target.
        return new View[]{itemView};
    }
}
