/*
 * Provides a shop list row whose visible content comes entirely from its layout, chiefly a
 * purchase button. It is generic over any BaseModel so it can sit in lists of different model
 * types, yet bind ignores the data. The constructor caches the button and sets the row's bottom
 * border colour through ItemBehavior. getClickableViews reports only the button.
 */
package com.linecorp.linemusic.android.contents.view.shop;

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
import com.linecorp.linemusic.android.model.BaseModel;

public class ItemShopWebPurchaseLayout<T extends BaseModel> extends RecyclerViewEx.ViewHolderEx<T> {

	/**
	 * The type parameter is inferred at the call site, so this one factory serves lists of any
	 * BaseModel subtype.
	 */
	public static <T extends BaseModel> ItemShopWebPurchaseLayout<T> newInstance(final Fragment fragment, final ViewGroup parent) {
		final View itemView = LayoutInflater.from(fragment.getContext())
				.inflate(R.layout.v3_item_shop_web_purchase_layout, parent, false);
		return new ItemShopWebPurchaseLayout<>(itemView);
	}

	private final TextView mPurchaseButton;

	public ItemShopWebPurchaseLayout(final View itemView) {
		super(itemView);

		this.mPurchaseButton = itemView.findViewById(R.id.purchase_button);
        // The root of the inflated layout must implement ItemBehavior, or the cast throws
        // ClassCastException.
        ItemBehavior itemBehavior = (ItemBehavior) itemView;
        itemBehavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com06));
    }

	@Override
	public void onBindView(@Nullable final T bindData, final int position, final int viewType) {
	}

	@Override
	public void onViewRecycled() {
	}

	@Nullable
	@Override

	public View[] getClickableViews() {
		// Offering the button rather than the root view limits the click target to the button
		// itself.
		return new View[]{this.mPurchaseButton};
	}

	@Override
	public Fragment getFragment() {
		return null;
	}
}
