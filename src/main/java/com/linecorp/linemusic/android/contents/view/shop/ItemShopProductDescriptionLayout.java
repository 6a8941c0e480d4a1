/*
 * Shows a product description row for any BaseModel, taking the text from the model's tag field.
 * When the tag is a non-empty String, the text is shown and the row's bottom padding is set equal
 * to its top padding. In every other case the text is hidden and the bottom padding drops to zero,
 * so the row shrinks to its top padding. The bottom border color is set once at construction, and
 * the row offers no clickable views.
 */
package com.linecorp.linemusic.android.contents.view.shop;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemShopProductDescriptionLayout<T extends BaseModel> extends RecyclerViewEx.ViewHolderEx<T> {
    private TextView mDescriptionText;

    public static <T extends BaseModel> ItemShopProductDescriptionLayout<T> newInstance(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.v3_item_shop_product_description_layout, parent, false);

        return new ItemShopProductDescriptionLayout<>(view);
    }

    /**
     * Package-private, so code outside this package gets holders through newInstance.
     */
    ItemShopProductDescriptionLayout(View view) {
        super(view, null);

        mDescriptionText = (TextView)view.findViewById(R.id.description_text);

        ((ItemBehavior)view).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_color49));
    }

    @Override
    public void onBindView(@Nullable final T item, final int position, final int groupPosition) {
        final View view = getItemView();
        // The tag is untyped; a non-String value, such as an Integer, is treated the same as an
        // empty description.
        final Object param = item.tag;

        if (param instanceof String) {
            final String description = (String)param;

            if (TextUtils.isEmpty(description)) {
                mDescriptionText.setVisibility(View.GONE);
                ViewUtils.setBottomPadding(view, 0);
            } else {
                mDescriptionText.setVisibility(View.VISIBLE);
                mDescriptionText.setText(description);

                // Mirroring the top padding gives the text equal space above and below; for a top
                // padding of 24 the bottom padding also becomes 24.
                ViewUtils.setBottomPadding(view, view.getPaddingTop());
            }
        } else {
            mDescriptionText.setVisibility(View.GONE);
            ViewUtils.setBottomPadding(view, 0);
        }
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[0];
    }

    @Override
    public void onViewRecycled() {
    }
}
