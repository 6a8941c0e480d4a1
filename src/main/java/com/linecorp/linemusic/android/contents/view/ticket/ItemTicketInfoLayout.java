/*
 * Shows one ticket as a list row in one of four layout variants chosen by an integer type. The
 * factory inflates the row, sets its height and whether the issue type line shows, and derives
 * whether the row is a history entry, which the constructor stores. onBindView fills the title,
 * the status markers and the issue type. It then fills either a detail line for history rows or a
 * daily expiration date plus a family plan button for current tickets. onViewRecycled clears the
 * texts and hides the status markers, and the cancel and extra buttons are the click targets.
 */
package com.linecorp.linemusic.android.contents.view.ticket;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.ticket.MockTicket;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemTicketInfoLayout extends RecyclerViewEx.ViewHolderEx<MockTicket> {
    private final Fragment mFragment;

    private final TextView mTicketText;
    private final TextView mInUseText;
    private final TextView mCancelBtn;

    private final TextView mAdditionText;

    private final TextView mExpireText;
    private final TextView mExtraBtn;

    /**
     * Decides in onBindView whether the expire line shows the detail text or the daily expiration
     * date, and whether the extra button is touched at all.
     */
    private final boolean mIsHistoryItem;

    public static ItemTicketInfoLayout newInstance(final Fragment fragment, final ViewGroup parent, final int type) {
        final LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        final View view = inflater.inflate(R.layout.v3_item_ticket_info_layout, parent, false);

        // A type outside 0 to 3 matches no case, keeps the inflated height and addition text, and
        // is treated as a current ticket.
        switch (type) {
            // types without an issue type line
            case 0:
            case 2:
                final int ticketInfoHeight = ResourceHelper.getDimen(R.dimen.v3_ticket_info_height);

                ViewUtils.setHeight(view, ticketInfoHeight, -1);
                view.findViewById(R.id.addition_text).setVisibility(View.GONE);

                break;

            // types with an issue type line
            case 1:
            case 3:
                final int ticketWithIssueTypeInfoHeight = ResourceHelper.getDimen(R.dimen.v3_ticket_info_with_issuetype_height);

                ViewUtils.setHeight(view, ticketWithIssueTypeInfoHeight, -1);

                break;
        }

        boolean isHistoryItem = (type == 2 || type == 3);

        return new ItemTicketInfoLayout(view, fragment, isHistoryItem);
    }

    public ItemTicketInfoLayout(View view, final Fragment fragment, final boolean isHistoryItem) {
        super(view, null);

        mFragment = fragment;
        mIsHistoryItem = isHistoryItem;
        mTicketText = (TextView)view.findViewById(R.id.ticket_text);
        mInUseText = (TextView)view.findViewById(R.id.in_use_text);
        mCancelBtn = (TextView)view.findViewById(R.id.cancel_btn);

        mAdditionText = (TextView)view.findViewById(R.id.addition_text);

        mExpireText = (TextView)view.findViewById(R.id.expire_text);
        mExtraBtn = (TextView)view.findViewById(R.id.extra_btn);

        ((ItemBehavior)view).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable final MockTicket item, final int position, final int groupPosition) {
        if (item == null) {
            onViewRecycled();
            return;
        }

        mTicketText.setText(item.title);

        // Active wins over cancellable, so a ticket that is both shows only the in-use label.
        // Neither view is hidden here; they depend on onViewRecycled having set them to GONE.
        if (item.active) {
            mInUseText.setVisibility(View.VISIBLE);
        } else if (item.cancellable) {
            mCancelBtn.setVisibility(View.VISIBLE);
        }

        mAdditionText.setText(item.issueType);

        if (mIsHistoryItem) {
            mExpireText.setText(item.getDetail());
        } else {
            mExpireText.setText(item.getDailyExpirationDate());
            // Only current tickets set the extra button, so on history rows it keeps the
            // visibility it has in the layout.
            mExtraBtn.setVisibility(item.onFamilyPlan ? View.VISIBLE : View.GONE);
        }

        mTicketText.requestLayout();
    }

    @Override
    public void onViewRecycled() {
        mTicketText.setText(null);
        mInUseText.setVisibility(View.GONE);
        mCancelBtn.setVisibility(View.GONE);
        mAdditionText.setText(null);
        mExpireText.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{
                mCancelBtn,
                mExtraBtn
        };
    }
}
