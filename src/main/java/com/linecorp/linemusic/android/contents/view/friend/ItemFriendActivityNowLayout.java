/*
 * Binds one row of friend activity in a RecyclerView: the friend's profile thumbnail, the friend's
 * name with a trailing icon chosen by activity type, and the track title. newInstance inflates the
 * row and the constructor finds its child views once; onBindView then fills them for each item. A
 * null item, like onViewRecycled, releases the image and clears both texts. The whole row and its
 * menu button are reported as clickable.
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
import com.linecorp.linemusic.android.model.friend.FriendsActivity;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemFriendActivityNowLayout extends RecyclerViewEx.ViewHolderEx<FriendsActivity> {
    private final Fragment              mFragment;
    private final ImageViewEx           mImageView;
    private final TextView              mUserNameText;
    private final TextView              mTitleText;
    private final ImageViewEx           mMenuView;


    public static ItemFriendActivityNowLayout newInstance(Fragment fragment, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(fragment.getContext());
        // Inflated against the parent for its layout params but not attached, leaving the
        // attachment to the RecyclerView.
        View view = layoutInflater.inflate(R.layout.v3_item_friend_activity_now_layout, parent, false);

        return new ItemFriendActivityNowLayout(view, fragment);
    }

    public ItemFriendActivityNowLayout(View itemView, Fragment fragment) {
        super(itemView);
        mFragment = fragment;

        mImageView = itemView.findViewById(R.id.thumbnail_image);
        mUserNameText = itemView.findViewById(R.id.username_text);
        mTitleText = itemView.findViewById(R.id.title_text);
        mMenuView = itemView.findViewById(R.id.item_menu_btn);
    }

    @Override
    public void onBindView(@Nullable FriendsActivity friendsActivity, int viewType, int position) {
        if(friendsActivity==null) {
            onViewRecycled();

        } else {
            // The image URL is requested at the width from the image view's layout params. A
            // friend without a profile image gets a null URL.
            int imageSize = ViewUtils.getLayoutParamsWidth(mImageView);
            String imageUrl = friendsActivity.friendProfileImage==null ? null : friendsActivity.friendProfileImage.getObsUrl(imageSize);

            // With no URL the view's image is released, so a reused row does not keep the previous
            // friend's picture.
            if(TextUtils.isEmpty(imageUrl)) {
                ImageHelper.release(mImageView);

            } else {
                ImageHelper.loadImage(mFragment, mImageView, imageUrl);
            }

            mUserNameText.setText(friendsActivity.friendName);

            // Each type listed here sets or clears the name's right-hand drawable itself, because
            // onViewRecycled leaves the drawable unchanged.
            switch(friendsActivity.getType()) {
                case BG:
                    mUserNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_home_bgm, 0);
                    break;

                case BT:
                    mUserNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_home_ring, 0);
                    break;

                case RT:
                    mUserNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_home_sound, 0);
                    break;

                case NA:
                    mUserNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
            }

            // A missing track clears the title text.
            mTitleText.setText(friendsActivity.track==null ? null : friendsActivity.track.title);
        }
    }

    @Override
    public void onViewRecycled() {
        ImageHelper.release(mImageView);

        mUserNameText.setText(null);
        mTitleText.setText(null);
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
