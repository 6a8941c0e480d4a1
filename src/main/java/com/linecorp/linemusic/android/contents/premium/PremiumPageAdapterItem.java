/*
 * Builds the row views for the premium page list, picking a layout from the view type each item
 * carries. Benefit rows get a callback that reports this item's current count. The banner row
 * needs only its parent. Any other view type fails at creation time.
 */
package com.linecorp.linemusic.android.contents.premium;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.premium.ItemPremiumPageBannerLayout;
import com.linecorp.linemusic.android.contents.view.premium.ItemPremiumPageBenefitLayout;
import com.linecorp.linemusic.android.model.BaseModel;

public class PremiumPageAdapterItem<T extends BaseModel> extends AbstractAdapterItem<T> {

	public static final int VIEW_TYPE_BENEFIT = 0;
	public static final int VIEW_TYPE_BANNER = 1;

	public PremiumPageAdapterItem(@NonNull final Fragment fragment,
			@NonNull final AdapterDataHolder<T> holder,
			final BasicClickEventController<T> eventController) {
		super(fragment, holder, eventController);
	}

	@Override
	public int getItemViewTypeCount() {
		return 3;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	@NonNull
	public RecyclerViewEx.ViewHolderEx<T> onCreateViewHolder(final ViewGroup parent, final int viewType) {
		switch (viewType) {
			case VIEW_TYPE_BENEFIT:
				// The callback asks getItemCount each time it is called, so benefit rows see the
				// current list size rather than the count at creation.
				return (RecyclerViewEx.ViewHolderEx) ItemPremiumPageBenefitLayout.newInstance(mFragment, parent, new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
					@Override
					public int getCount() {
						return PremiumPageAdapterItem.this.getItemCount();
					}
				});
			case VIEW_TYPE_BANNER: {
				return (RecyclerViewEx.ViewHolderEx) ItemPremiumPageBannerLayout.newInstance(parent);
			}
			default:
				break;
		}

		// Reached for any view type other than the two constants, for example 2, so an untagged or
		// wrongly tagged model fails loudly here.
		throw new RuntimeException();
	}
}
