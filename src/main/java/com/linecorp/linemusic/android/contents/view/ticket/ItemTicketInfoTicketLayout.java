/*
 * Row for one ticket in the upcoming or history list, bound from a MockTicket. The Type passed to
 * newInstance fixes, for each holder, which text the description shows and whether the cancel
 * button can appear. The title is set for either type. A model of any other class leaves the row
 * unchanged. The cancel button is the only clickable view.
 */
package com.linecorp.linemusic.android.contents.view.ticket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ticket.MockTicket;

public class ItemTicketInfoTicketLayout<T extends BaseModel> extends RecyclerViewEx.ViewHolderEx<T> {

    public enum Type {
        HISTORY,
        UPCOMING
    }

    private final TextView mTitleText;
    private final TextView mDescriptionText;
    private final TextView mCancelSubscribeButton;

    private Type mType;

    public static ItemTicketInfoTicketLayout newInstance(final Fragment fragment, ViewGroup parent, Type type) {
        final LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        final View view = inflater.inflate(R.layout.v3_item_ticket_info_ticket_layout, parent, false);
        return new ItemTicketInfoTicketLayout(view, type);
    }

    private ItemTicketInfoTicketLayout(@NonNull final View view, Type type) {
        super(view);
        mTitleText = (TextView) view.findViewById(R.id.title_text);
        mDescriptionText = (TextView) view.findViewById(R.id.description_text);
        mCancelSubscribeButton = (TextView) view.findViewById(R.id.cancel_subscribe_button);

        // The button label never changes, so it is set once here.
        mCancelSubscribeButton.setText(ResourceHelper.getString(R.string.cancel));

        this.mType = type;
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindView(@Nullable T model, int gruopPosition, int childPosition) {
        // A model of any other class, or null, returns before any view changes.
        if (!(model instanceof MockTicket)) {
            return;
        }

        final MockTicket ticket = (MockTicket) model;

        mTitleText.setText(ticket.displayTitle);

        // HISTORY always hides cancel and shows getDetail(). UPCOMING shows the button only for a
        // cancellable ticket and shows getActiveDate(). Both branches set the visibility, so a
        // reused holder never keeps the button from a previous ticket.
        switch (mType) {
            case HISTORY:
                mCancelSubscribeButton.setVisibility(View.GONE);
                mDescriptionText.setText(ticket.getDetail());
                break;

            case UPCOMING:
                mCancelSubscribeButton.setVisibility(ticket.cancellable ? View.VISIBLE : View.GONE);
                mDescriptionText.setText(ticket.getActiveDate());
                break;
        }
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // When the button is GONE it can't be tapped, so a history row has nothing to click.
        return new View[]{
                mCancelSubscribeButton
        };
    }
}
