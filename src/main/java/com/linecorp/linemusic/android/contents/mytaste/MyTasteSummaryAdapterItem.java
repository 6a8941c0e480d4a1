/*
 * Supplies one view type to the recycler adapter and builds each row through
 * ItemMyTasteSummaryLayout. The fragment, data holder and click controller go unchanged to the
 * AbstractAdapterItem base, which the row relies on for data access and clicks.
 */
package com.linecorp.linemusic.android.contents.mytaste;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.mytaste.ItemMyTasteSummaryLayout;
import com.linecorp.linemusic.android.model.mytaste.MyTaste;

/**
 * Adapter item for the taste summary row: the genre percentages of the user.
 */
public class MyTasteSummaryAdapterItem extends AbstractAdapterItem<MyTaste> {

	public MyTasteSummaryAdapterItem(@NonNull final Fragment fragment,
	                                 @NonNull final AbstractAdapterItem.AdapterDataHolder<MyTaste> adapterDataHolder,
	                                 final BasicClickEventController<MyTaste> basicClickEventController) {
		super(fragment, adapterDataHolder, basicClickEventController);
	}

	@Override
	public int getItemViewTypeCount() {
		// Only one row layout exists, so the count is fixed at 1 and onCreateViewHolder ignores
		// the viewType it is given.
		return 1;
	}

	@NonNull
	@Override
	public RecyclerViewEx.ViewHolderEx<MyTaste> onCreateViewHolder(final ViewGroup parent, final int viewType) {
		return ItemMyTasteSummaryLayout.newInstance(parent);
	}
}
