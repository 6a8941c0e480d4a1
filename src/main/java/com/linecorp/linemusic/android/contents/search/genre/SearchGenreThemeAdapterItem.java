package com.linecorp.linemusic.android.contents.search.genre;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * Adapter item for the genre grid. It has a single view type, whose view holders are
 * ItemGenreLayout cells; their count callback reads this item's current getItemCount, which the
 * cells use to place their margins.
 */
public class SearchGenreThemeAdapterItem extends AbstractAdapterItem<Genre> {
	public static final int VIEW_TYPE_2COLUMN = 0;

	public SearchGenreThemeAdapterItem(Fragment fragment, AbstractAdapterItem.AdapterDataHolder<Genre> dataHolder, BasicClickEventController<Genre> basicClickEventController) {
		super(fragment, dataHolder, basicClickEventController);
	}

	@NonNull
	@Override
	public RecyclerViewEx.ViewHolderEx<Genre> onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case VIEW_TYPE_2COLUMN:
				return ItemGenreLayout.newInstance(mFragment, parent, new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
					@Override
					public int getCount() {
						return getItemCount();
					}
				});
		}

		// Any other view type ends here: throwException is called with the type, and null is
		// returned after it.
		JavaUtils.throwException("Unsupported type:", viewType);
		return null;
	}

	@Override
	public int getItemViewTypeCount() {
		return 1;
	}
}
