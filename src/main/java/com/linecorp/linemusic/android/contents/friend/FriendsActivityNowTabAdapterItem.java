/*
 * Supplies row views for the friends-content "now" tab list, where each row shows one
 * FriendsActivity. The base adapter item receives the fragment, the data holder and the click
 * controller, and this class only decides how rows are built: a single view type, with every row
 * made from ItemFriendActivityNowLayout.
 */
package com.linecorp.linemusic.android.contents.friend;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.friend.ItemFriendActivityNowLayout;
import com.linecorp.linemusic.android.model.friend.FriendsActivity;

/**
 * 친구콘텐츠 now 탭의 Row 어댑터아이템
 */
public class FriendsActivityNowTabAdapterItem extends AbstractAdapterItem<FriendsActivity> {

    public FriendsActivityNowTabAdapterItem(Fragment fragment, AdapterDataHolder<FriendsActivity> adapterDataHolder, BasicClickEventController<FriendsActivity> viewClickListener) {
        super(fragment, adapterDataHolder, viewClickListener);
    }

    /**
     * Every row in this list uses the same layout, so the count is one.
     */
    @Override
    public int getItemViewTypeCount() {
        return 1;
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<FriendsActivity> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not checked, because only one view type exists and every request gets the
        // same layout.
        return ItemFriendActivityNowLayout.newInstance(mFragment, parent);
    }
}
