/*
 * Shows one shop group as a tappable category row: a title with a type icon on its left, and an
 * arrow that points up when the group is selected and down otherwise. The icon and the bottom
 * border color are fixed when the holder is created from the Type given to the factory, so a
 * holder only fits groups of that same type. Binding sets just the title and the arrow, the whole
 * row is the click target, and recycling does nothing.
 */
package com.linecorp.linemusic.android.contents.view.shop;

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
import com.linecorp.linemusic.android.model.ticket.ShopGroup;

public class ItemShopCategoryLayout extends RecyclerViewEx.ViewHolderEx<ShopGroup> {
    private final TextView mCategoryText;

    private final ImageView mArrowImage;

    public static ItemShopCategoryLayout newInstance(final ViewGroup parent, final Type type) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.v3_item_shop_category_layout, parent, false);

        return new ItemShopCategoryLayout(view, type);
    }

    /**
     * Each constant carries the drawable resource shown as the left compound drawable of the
     * category title.
     */
    public enum Type {
        REGULAR(R.drawable.shop_icon_private),
        STUDENT(R.drawable.shop_icon_student),
        FAMILY(R.drawable.shop_icon_family),
        SPONSOR(R.drawable.shop_icon_sponsor);

        public final int drawableResId;

        Type(final int drawableResId) {
            this.drawableResId = drawableResId;
        }
    }

    public ItemShopCategoryLayout(View view, final Type type) {
        super(view, null);

        mCategoryText = (TextView)view.findViewById(R.id.category_text);
        mArrowImage = (ImageView)view.findViewById(R.id.arrow_img);

        // The zeros for top, right and bottom leave those drawable slots empty.
        mCategoryText.setCompoundDrawablesWithIntrinsicBounds(type.drawableResId, 0, 0, 0);

        ((ItemBehavior)view).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_color41));
    }

    @Override
    public void onBindView(@Nullable final ShopGroup item, final int position, final int groupPosition) {
        mCategoryText.setText(item.title);
        // The arrow follows isSelected at bind time, so the row must be rebound after selection
        // changes for the arrow to flip.
        mArrowImage.setImageResource(item.isSelected() ? R.drawable.icon_arrow_shop_up : R.drawable.icon_arrow_shop_down);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{ getItemView() };
    }

    @Override
    public void onViewRecycled() {
    }
}
