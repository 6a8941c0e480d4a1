/*
 * Header row for a group in the ticket info list, labelled either upcoming or history. The Type is
 * fixed when newInstance builds the holder, so a list needs a separate holder for each kind. A
 * bind reads the model only for UPCOMING. There the model's tag must be a Boolean saying whether
 * the group is expanded, and the arrow points up when it is and down when it isn't. HISTORY rows
 * ignore the model and show the same label and arrow on every bind.
 */
package com.linecorp.linemusic.android.contents.view.ticket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;

public class ItemTicketInfoCategoryLayout<T extends BaseModel> extends RecyclerViewEx.ViewHolderEx<T> {

    public enum Type {
        UPCOMING,
        HISTORY
    }
    private final TextView mCategoryText;
    private final ImageView mArrowImage;

    /**
     * Set only by the constructor; it chooses which branch onBindView takes.
     */
    private Type mType;

    public static ItemTicketInfoCategoryLayout newInstance(final Fragment fragment, ViewGroup parent, Type type) {
        final LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        final View view = inflater.inflate(R.layout.v3_item_ticket_info_category_layout, parent, false);
        return new ItemTicketInfoCategoryLayout(view, type);
    }

    private ItemTicketInfoCategoryLayout(@NonNull final View view, Type type) {
        super(view);
        mCategoryText = (TextView) view.findViewById(R.id.category_text);
        mArrowImage = (ImageView) view.findViewById(R.id.arrow_img);

        mType = type;
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindView(@Nullable T model, int gruopPosition, int childPosition) {
        switch (mType) {
            case UPCOMING:
                // Without a model whose tag is a Boolean, the bind stops here and leaves the label
                // and arrow as an earlier bind set them. The check also keeps the unboxing cast
                // below from throwing.
                if (model == null || !(model.tag instanceof Boolean)) {
                    return;
                }
                mCategoryText.setText(ResourceHelper.getString(R.string.tab_ticket_upcoming));
                final boolean isUpcomingGroupExpanded = (boolean) model.tag;
                // Example: a tag of true gives my_shop_up, and false gives my_shop_down.
                mArrowImage.setImageResource(isUpcomingGroupExpanded ? R.drawable.my_shop_up : R.drawable.my_shop_down);
                break;

            case HISTORY:
                mCategoryText.setText(ResourceHelper.getString(R.string.tab_ticket_history));
                mArrowImage.setImageResource(R.drawable.my_ticket_arrow);
                break;
        }
    }

    /**
     * The whole row is reported as clickable, so a tap anywhere on the header counts.
     */
    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] {
                getItemView()
        };
    }
}
