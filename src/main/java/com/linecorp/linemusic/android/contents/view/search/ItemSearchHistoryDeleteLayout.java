/*
 * Renders one text row built from a Search item, filling its text view from searchStr on each
 * bind. newInstance inflates the row's own layout and the constructor caches the text view. The
 * whole row, rather than the text alone, is reported as the clickable view.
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
import com.linecorp.linemusic.android.model.search.Search;

public class ItemSearchHistoryDeleteLayout extends RecyclerViewEx.ViewHolderEx<Search> {

	public static ItemSearchHistoryDeleteLayout newInstance(final Context context, final ViewGroup parent) {
		final View itemView = LayoutInflater.from(context)
				.inflate(R.layout.v3_search_item_history_delete_layout, parent, false);
		return new ItemSearchHistoryDeleteLayout(itemView);
	}

	private final TextView title;

	public ItemSearchHistoryDeleteLayout(final View itemView) {
		super(itemView);
		this.title = itemView.findViewById(R.id.search_history_delete);
	}

	@Override
	public void onBindView(@Nullable final Search bindData, final int position, final int itemPosition) {
		// The text is replaced on every bind, so a recycled row never keeps an earlier entry's
		// string.
		this.title.setText(bindData.searchStr);
	}

	@Override
	public void onViewRecycled() {

	}

	@Nullable
	@Override
	public View[] getClickableViews() {
		// Returning the root view makes the entire row area the click target, not just the text
		// inside it.
		return new View[]{getItemView()};
	}

	@Override
	public Fragment getFragment() {
		return null;
	}
}
