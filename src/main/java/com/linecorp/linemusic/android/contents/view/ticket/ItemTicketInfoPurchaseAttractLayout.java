/*
 * Prompt row shown when the user holds no ticket, pointing to a purchase. Whether it uses the RFT
 * or NON_RFT wording is fixed when newInstance creates the holder. onBindView reads only that type
 * and ignores the model, so any model, null included, gives the same text. The description is the
 * same string for both types; only the title and the purchase button text differ. The purchase and
 * more-plan buttons are the clickable views.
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

public class ItemTicketInfoPurchaseAttractLayout<T extends BaseModel> extends RecyclerViewEx.ViewHolderEx<T> {

    public enum Type {
        RFT,
        NON_RFT,
    }

    private final TextViewEx mTitleText;
    private final TextViewEx mDescriptionText;
    private final TextViewEx mPurchaseBtn;
    private final TextViewEx mMorePlanBtn;

    /**
     * Set once in the constructor; it is the only input onBindView uses.
     */
    private Type mType;

    public static ItemTicketInfoPurchaseAttractLayout newInstance(final Fragment fragment, ViewGroup parent, Type type) {
        final LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        final View view = inflater.inflate(R.layout.v3_item_ticket_info_purchase_attract_layout, parent, false);
        return new ItemTicketInfoPurchaseAttractLayout(view, type);
    }

    private ItemTicketInfoPurchaseAttractLayout(@NonNull final View view, Type type) {
        super(view);
        mTitleText = (TextViewEx) view.findViewById(R.id.title_text);
        mDescriptionText = (TextViewEx) view.findViewById(R.id.description_text);
        mPurchaseBtn = (TextViewEx) view.findViewById(R.id.purchase_btn);
        mMorePlanBtn = (TextViewEx) view.findViewById(R.id.more_plan_btn);

        // The more-plan label is the same for both types, so it is set once here.
        mMorePlanBtn.setText(ResourceHelper.getString(R.string.setting_ticket_moreplan));

        mType = type;
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindView(@Nullable T model, int gruopPosition, int childPosition) {
        // Example: a holder built with RFT shows zero_ticket_title_rft and
        // setting_ticket_empty_action_text_rft on every bind. NON_RFT shows the same keys without
        // the _rft suffix.
        switch (mType) {
            case RFT:
                mTitleText.setText(ResourceHelper.getString(R.string.zero_ticket_title_rft));
                mDescriptionText.setText(ResourceHelper.getString(R.string.zero_ticket_sub));
                mPurchaseBtn.setText(ResourceHelper.getString(R.string.setting_ticket_empty_action_text_rft));
                break;

            case NON_RFT:
                mTitleText.setText(ResourceHelper.getString(R.string.zero_ticket_title));
                mDescriptionText.setText(ResourceHelper.getString(R.string.zero_ticket_sub));
                mPurchaseBtn.setText(ResourceHelper.getString(R.string.setting_ticket_empty_action_text));
                break;
        }
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Only the two buttons are reported as clickable; the row itself is not in the list.
        return new View[] {
                mPurchaseBtn,
                mMorePlanBtn
        };
    }
}
