/*
 * Draws a section header row in the search lists, with a label, a sub-label and an optional
 * function button, all read from a SeparateTagModel stored in the bound model's tag. The caller of
 * newInstance chooses the top border color, while the bottom border always uses one fixed color.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.SeparateTagModel;

public class ItemSearchSeparateLayout extends RecyclerViewEx.ViewHolderEx<BaseModel> {
    private final TextView label;
    private final TextView subLabel;
    private final ImageView button;

    public static ItemSearchSeparateLayout newInstance(Context context, ViewGroup parent, @ColorInt int topBorderColor) {
        View view = LayoutInflater.from(context).inflate(R.layout.v3_search_item_separate_layout, parent, false);
        return new ItemSearchSeparateLayout(view, topBorderColor);
    }

    public ItemSearchSeparateLayout(View view, @ColorInt int topBorderColor) {
        super(view, null);

        this.label = (TextView) view.findViewById(R.id.label_text);
        this.subLabel = (TextView) view.findViewById(R.id.sub_label_text);
        this.button = (ImageView) view.findViewById(R.id.function_btn);

        // The inflated root must implement ItemBehavior for both border colors to be set; any
        // other view type fails this cast.
        ItemBehavior itemBehavior = (ItemBehavior) view;
        itemBehavior.setTopBorderColor(topBorderColor);
        itemBehavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com01_10));
    }

    @Override
    public void onBindView(@Nullable BaseModel model, int listPosition, int itemPosition) {
        // The button carries the list position under tag_position, so whatever reads that tag can
        // tell which header the button belongs to.
        button.setTag(R.id.tag_position, listPosition);

        SeparateTagModel separateTagModel = (SeparateTagModel) model.tag;
        label.setText(separateTagModel.label);
        subLabel.setText(separateTagModel.subLabel);
        // GONE rather than INVISIBLE, so a header without the button does not reserve space for
        // it.
        button.setVisibility(separateTagModel.enableMore ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewRecycled() {
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Only the whole row is reported as clickable; the function button is not in this list.
        return new View[] { getItemView() };
    }
}
