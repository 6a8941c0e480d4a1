/*
 * Binds a FriendsActivity to a row holding a profile image, a line with the activity type and
 * friend name, a line with track title and artists, and a menu button. Each line is filled by
 * ViewHelper.setFriendsActivityFields with the fields listed for it. A null item and
 * onViewRecycled both clear the image and text.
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
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.model.friend.FriendsActivity;

public class ItemFriendActivityNowLayout extends RecyclerViewEx.ViewHolderEx<FriendsActivity> {

    public static ItemFriendActivityNowLayout newInstance(final Fragment fragment, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        final View view = inflater.inflate(R.layout.v3_item_friend_activity_now_layout, parent, false);
        return new ItemFriendActivityNowLayout(view, fragment);
    }

    private final Fragment mFragment;
    private final ImageViewEx mImageView;
    private final TextView mUserNameText;
    private final TextView mInfoText;
    private final ImageViewEx mMenuView;

    /**
     * Unlike the album and artist cards, this holder applies no size of its own and keeps the
     * layout's dimensions.
     */
    public ItemFriendActivityNowLayout(View view, Fragment fragment) {
        super(view, null);

        mFragment = fragment;
        mImageView = view.findViewById(R.id.thumbnail_image);
        mUserNameText = view.findViewById(R.id.username_text);
        mInfoText = view.findViewById(R.id.title_text);
        mMenuView = view.findViewById(R.id.item_menu_btn);
    }

    @Override
    public void onBindView(@Nullable FriendsActivity friendsActivity, int position, int itemPosition) {
        if (friendsActivity == null) {
            onViewRecycled();
            return;
        }

        ViewHelper.setFriendsActivityFields(mFragment, mImageView, friendsActivity,
                null, ViewHelper.FriendsActivityField.PROFILE_IMAGE);

        ViewHelper.setFriendsActivityFields(mFragment, mUserNameText, friendsActivity,
                null, ViewHelper.FriendsActivityField.ACTIVITY_TYPE, ViewHelper.FriendsActivityField.FRIEND_NAME);

        // This call passes a non-null string in the third argument, where the other two calls pass
        // null.
        ViewHelper.setFriendsActivityFields(mFragment, mInfoText, friendsActivity,
                " \u30fb ", ViewHelper.FriendsActivityField.TRACK_TITLE, ViewHelper.FriendsActivityField.TRACK_ARTISTS);
    }

    /**
     * The menu button is left as is, since binding never changes it.
     */
    @Override
    public void onViewRecycled() {
        ImageHelper.release(mImageView);
        mUserNameText.setText(null);
        mInfoText.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Two clickable views, the whole row and the menu button, so a click handler can tell
        // opening the item from opening its menu.
        return new View[]{getItemView(), mMenuView};
    }
}
