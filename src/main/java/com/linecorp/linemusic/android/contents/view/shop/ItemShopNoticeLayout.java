/*
 * Displays a notice string from a SimpleValue in a shop list row and gives the row a bottom border
 * colour. Unlike the search holders, onBindView handles a null value by calling onViewRecycled,
 * which clears the text. A row bound with nothing therefore shows blank instead of a previous
 * notice.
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
import com.linecorp.linemusic.android.model.SimpleValue;

public class ItemShopNoticeLayout extends RecyclerViewEx.ViewHolderEx<SimpleValue> {

	/**
	 * The inflater uses the fragment's context, so the fragment must already be attached, because
	 * Fragment.getContext returns null when it is not.
	 */
	public static ItemShopNoticeLayout newInstance(final Fragment fragment, final ViewGroup parent) {
		final View itemView = LayoutInflater.from(fragment.getContext())
				.inflate(R.layout.v3_item_shop_notice_layout, parent, false);
		return new ItemShopNoticeLayout(itemView);
	}

	private final TextView mNoticeText;

	public ItemShopNoticeLayout(final View itemView) {
		super(itemView);

		this.mNoticeText = itemView.findViewById(R.id.notice_text);
        // The cast requires the root of the inflated layout to implement ItemBehavior, otherwise
        // it throws ClassCastException.
        ItemBehavior itemBehavior = (ItemBehavior) itemView;
        itemBehavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

	@Override
	public void onBindView(@Nullable final SimpleValue bindData, final int position, final int viewType) {
		// A null value takes the recycle path, so both cases end in the same empty state.
		if (bindData == null) {
			onViewRecycled();
			return;
		}

		this.mNoticeText.setText(bindData.value);
	}

	@Override
	public void onViewRecycled() {
		// Setting null leaves the TextView empty until the next non-null bind overwrites it.
		this.mNoticeText.setText(null);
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
