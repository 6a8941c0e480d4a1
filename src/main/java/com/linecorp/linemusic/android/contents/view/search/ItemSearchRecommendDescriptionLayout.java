/*
 * Shows a line of descriptive text from a SimpleValue in a list row and tints the row's bottom
 * border. Setup happens once, in the constructor: it caches the description view and sets the
 * border colour through the root view's ItemBehavior interface. After that, each bind only changes
 * the text.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.content.Context;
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
import com.linecorp.linemusic.android.model.SimpleValue;

public class ItemSearchRecommendDescriptionLayout extends RecyclerViewEx.ViewHolderEx<SimpleValue> {

    public static ItemSearchRecommendDescriptionLayout newInstance(final Context context, final ViewGroup parent) {
        final View itemView = LayoutInflater.from(context)
                .inflate(R.layout.v3_search_item_recommend_description_layout, parent, false);
        return new ItemSearchRecommendDescriptionLayout(itemView);
    }

    private final TextView description;

    public ItemSearchRecommendDescriptionLayout(final View itemView) {
        super(itemView);
        this.description = itemView.findViewById(R.id.description);
        // The cast throws ClassCastException unless the root of the inflated layout implements
        // ItemBehavior, so that layout and this class must change together.
        ItemBehavior itemBehavior = (ItemBehavior) itemView;
        // The border colour is the same for every bound item, so it is set here once rather than
        // on every bind.
        itemBehavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com01_02));
    }

    @Override
    public void onBindView(@Nullable final SimpleValue bindData, final int position, final int itemPosition) {
        // The value replaces whatever text the recycled row showed before.
        this.description.setText(bindData.value);
    }

    @Override
    public void onViewRecycled() {

    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return null;
    }

    @Override
    public Fragment getFragment() {
        return null;
    }
}
