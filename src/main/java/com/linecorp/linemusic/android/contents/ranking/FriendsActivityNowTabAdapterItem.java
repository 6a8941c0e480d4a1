/*
 * Turns each FriendsActivity from its data holder into a row created by
 * ItemFriendActivityNowLayout, with one view type shared by every row.
 */
package com.linecorp.linemusic.android.contents.ranking;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toptrend.ItemFriendActivityNowLayout;
import com.linecorp.linemusic.android.model.friend.FriendsActivity;

public class FriendsActivityNowTabAdapterItem extends AbstractAdapterItem<FriendsActivity> {

    /**
     * Forwards the fragment, row source and click controller unchanged to AbstractAdapterItem.
     */
    public FriendsActivityNowTabAdapterItem(Fragment fragment, AbstractAdapterItem.AdapterDataHolder<FriendsActivity> dataHolder, BasicClickEventController<FriendsActivity> clickEventController) {
        super(fragment, dataHolder, clickEventController);
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<FriendsActivity> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType value is not consulted; every row is the same friend-activity layout inside
        // the given parent.
        return ItemFriendActivityNowLayout.newInstance(mFragment, parent);
    }

    @Override
    public int getItemViewTypeCount() {
        // Only one type, matching the single row layout above.
        return 1;
    }

}
