/*
 * Row for a ticket the user holds now. It shows the title, the remaining time or expiry, and
 * buttons for members, cancelling and more plans. Labels that never change are set once in the
 * constructor. onBindView changes only what depends on the DisplayTicket: the title, which buttons
 * are visible, and how the description lines look for the ticket's consumption type. Any other
 * model leaves the row untouched. The three buttons, not the row itself, are what
 * getClickableViews reports.
 */
package com.linecorp.linemusic.android.contents.view.ticket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ticket.DisplayTicket;

public class ItemTicketInfoMyTicketLayout<T extends BaseModel> extends RecyclerViewEx.ViewHolderEx<T> {

    private final TextViewEx mInUseText;
    private final TextViewEx mTitleText;
    private final TextViewEx mDescriptionText;
    private final TextViewEx mSubDescriptionText;
    private final TextViewEx mMemberBtn;
    private final TextViewEx mUnSubscribeBtn;
    private final TextViewEx mMorePlanBtn;

    public static ItemTicketInfoMyTicketLayout newInstance(final Fragment fragment, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        final View view = inflater.inflate(R.layout.v3_item_ticket_info_my_ticket_layout, parent, false);
        return new ItemTicketInfoMyTicketLayout(view);
    }

    /**
     * Every view is looked up once and kept in a final field, so binds do no view searches.
     */
    private ItemTicketInfoMyTicketLayout(@NonNull final View view) {
        super(view);
        mInUseText = (TextViewEx) view.findViewById(R.id.in_use_text);
        mTitleText = (TextViewEx) view.findViewById(R.id.title_text);
        mDescriptionText = (TextViewEx) view.findViewById(R.id.description_text);
        mSubDescriptionText = (TextViewEx) view.findViewById(R.id.sub_description_text);
        mMemberBtn = (TextViewEx) view.findViewById(R.id.member_btn);
        mUnSubscribeBtn = (TextViewEx) view.findViewById(R.id.unsubscribe_btn);
        mMorePlanBtn = (TextViewEx) view.findViewById(R.id.more_plan_btn);

        // These labels never depend on the model, so they are set here instead of on every bind.
        mInUseText.setText(ResourceHelper.getString(R.string.shop_in_use));
        mMemberBtn.setText(ResourceHelper.getString(R.string.button_member_setting));
        mMorePlanBtn.setText(ResourceHelper.getString(R.string.setting_ticket_moreplan));

        mUnSubscribeBtn.setText(ResourceHelper.getString(R.string.ticket_cancel));
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindView(@Nullable T model, int gruopPosition, int childPosition) {
        if (!(model instanceof DisplayTicket)) {
            return;
        }

        final DisplayTicket ticket = (DisplayTicket)model;

        mTitleText.setText(ticket.displayTicketTitle);

        // Cancel shows only for cancellable tickets, and the member button only for family
        // tickets. Both are set on every bind, so a reused row never keeps the previous ticket's
        // buttons.
        mUnSubscribeBtn.setVisibility(ticket.cancellable ? View.VISIBLE : View.GONE);

        mMemberBtn.setVisibility(ticket.isFamilyTicket ? View.VISIBLE : View.GONE);

        // TIMED shows the remaining time in v3_color63, with the expiry day on the second line.
        // UNLIMITED has no remaining time, so the expiry day moves into the main description in
        // v3_color58 and the second line is hidden. Any other consumption type leaves these two
        // views as an earlier bind set them.
        switch (ticket.consumptionType) {
            case TIMED:
                mSubDescriptionText.setVisibility(View.VISIBLE);
                mSubDescriptionText.setText(ticket.expiredDay);
                mDescriptionText.setText(ticket.remainTime);
                mDescriptionText.setTextColor(ResourceHelper.getColor(R.color.v3_color63));
                break;

            case UNLIMITED:
                mSubDescriptionText.setVisibility(View.GONE);
                mDescriptionText.setText(ticket.expiredDay);
                mDescriptionText.setTextColor(ResourceHelper.getColor(R.color.v3_color58));
                break;
        }
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // A button hidden with GONE stays in this list, but it can't be tapped while hidden.
        return new View[]{
                mMemberBtn,
                mUnSubscribeBtn,
                mMorePlanBtn
        };
    }
}
