/*
 * Turns each FriendsActivity in the data holder's list into a row built by
 * ItemFriendActivityNowLayout, with a single view type for all rows.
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

public class FriendsActivityNowAdapterItem extends AbstractAdapterItem<FriendsActivity> {

    /**
     * Passes the fragment, row source and click controller straight to AbstractAdapterItem.
     */
    public FriendsActivityNowAdapterItem(Fragment fragment, AbstractAdapterItem.AdapterDataHolder<FriendsActivity> dataHolder, BasicClickEventController<FriendsActivity> clickEventController) {
        super(fragment, dataHolder, clickEventController);
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<FriendsActivity> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType value gets the same friend-activity row, created in the given parent.
        return ItemFriendActivityNowLayout.newInstance(mFragment, parent);
    }

    @Override
    public int getItemViewTypeCount() {
        // One type, matching the single row layout above.
        return 1;
    }

}
