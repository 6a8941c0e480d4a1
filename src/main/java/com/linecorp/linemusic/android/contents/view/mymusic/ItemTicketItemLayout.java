/*
 * Shows the ticket purchase row in the music list, which has no data to bind (its model type is
 * Null), and reports only the purchase button as clickable, not the whole row.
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
import com.linecorp.linemusic.android.model.Null;

public class ItemTicketItemLayout extends RecyclerViewEx.ViewHolderEx<Null> {

    /**
     * Found once in the constructor and returned as the only clickable view.
     */
    private TextView mButton;

    public static ItemTicketItemLayout newInstance(Fragment fragment, ViewGroup viewGroup) {
        Context context = fragment.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.v3_item_my_music_ticket_layout, viewGroup, false);
        return new ItemTicketItemLayout(view);
    }

    public ItemTicketItemLayout(View itemView) {
        super(itemView, null);
        mButton = (TextView) itemView.findViewById(R.id.ticket_purchase_button);
    }

    @Override
    public void onViewRecycled() {

    }

    /**
     * Left empty because the layout is fixed and has no data to show.
     */
    @Override
    public void onBindView(@Nullable Null model, int position, int count) {

    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{
                mButton
        };
    }
}
