/*
 * A RecyclerView holder for the home account-hold banner. newInstance inflates the banner layout,
 * and the constructor finds its button. No item data is bound, since the type is Null. The holder
 * reports the button as its only clickable view.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.Null;

public class ItemAccountHoldItemLayout extends RecyclerViewEx.ViewHolderEx<Null> {

    private TextView mButton;

    public ItemAccountHoldItemLayout(View itemView) {
        super(itemView, null);
        mButton = (TextView)itemView.findViewById(R.id.account_hold_banner_button);
    }

    public static ItemAccountHoldItemLayout newInstance(final Fragment fragment, final ViewGroup parent) {
        // Inflated with attachToRoot false, because the RecyclerView adds holder views itself;
        // parent only supplies the layout params.
        final View itemView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.v3_item_home_account_hold_layout, parent, false);

        return new ItemAccountHoldItemLayout(itemView);
    }

    /**
     * Empty because the banner content is static and nothing is bound per position.
     */
    @Override
    public void onBindView(@Nullable final Null item, final int position, int itemPosition) {
    }

    @Override
    public void onViewRecycled() {
    }

    @Override
    @Nullable
    public View[] getClickableViews() {
        return new View[] {
                mButton
        };
    }
}
