/*
 * Shows one line of descriptive text, taken from a SimpleValue's value, in a search result list,
 * with a bottom border whose color is fixed when the holder is built.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.SimpleValue;

public class ItemSearchResultRecommendDescriptionLayout extends RecyclerViewEx.ViewHolderEx<SimpleValue> {
    private final TextView description;

    public static ItemSearchResultRecommendDescriptionLayout newInstance(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.v3_search_item_result_recommend_description_layout, parent, false);
        return new ItemSearchResultRecommendDescriptionLayout(view);
    }

    public ItemSearchResultRecommendDescriptionLayout(View view) {
        super(view, null);

        this.description = (TextView) view.findViewById(R.id.description);

        // The inflated root must implement ItemBehavior; the cast fails for any other view type.
        ItemBehavior itemBehavior = (ItemBehavior) view;
        itemBehavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com01_02));
    }

    @Override
    public void onBindView(@Nullable SimpleValue model, int listPosition, int itemPosition) {
        // Reads model.value directly, so callers pass a non-null model here.
        description.setText(model.value);
    }

    @Override
    public void onViewRecycled() {
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Returns null rather than an array, so this row reports no clickable views of its own.
        return null;
    }
}
