/*
 * Binds one auto-completion suggestion into a recycled list row. newInstance inflates the shared
 * history-row layout, and the constructor looks up its text view once. onBindView then copies the
 * item's completion string into that view each time the row is reused. Nothing is reset on
 * recycle, and getClickableViews hands back an empty array rather than null.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.search.SearchAutoCompletion;

@SuppressLint("ViewConstructor")
public class ItemAutoCompletionSearchLayout extends RecyclerViewEx.ViewHolderEx<SearchAutoCompletion.Item> {

	//@formatter:off
	public static final int MODE_FIRST_HISTORY = 0;
	public static final int MODE_HISTORY = 1;
	public static final int MODE_HISTORY_DELETE = 2;
	public static final int MODE_FIRST_AUTOCOMPLETION = 3;
	public static final int MODE_AUTOCOMPLETION = 4;
	public static final int MODE_LAST_AUTOCOMPLETION = 5;
	public static final int MODE_NORMAL = 6;
	public static final int MODE_LAST_NORMAL = 7;
	//@formatter:on

	public static final int COLOR_HISTORY = 0xFF212121;
	public static final int COLOR_HISTORY_DELETE = 0xFFFF2400;
	public static final int COLOR_AUTOCOMPLETION = 0xFFB8B8B8;
	public static final int COLOR_AUTOCOMPLETION_HIGHLIGHT = 0xFF212121;
	public static final int COLOR_NORMAL = 0xFF212121;

	/**
	 * Inflating with attachToRoot false lets the RecyclerView attach the row itself while the
	 * parent's layout params are still applied to it.
	 */
	public static ItemAutoCompletionSearchLayout newInstance(final Context context, final ViewGroup parent) {
		final View itemView = LayoutInflater.from(context)
				.inflate(R.layout.v3_search_item_history_layout, parent, false);
		return new ItemAutoCompletionSearchLayout(itemView);
	}

	/**
	 * The view is found once in the constructor, so each bind only sets text instead of searching
	 * the view tree again.
	 */
	public TextView itemText;

	public ItemAutoCompletionSearchLayout(final View itemView) {
		super(itemView);
		this.itemText = itemView.findViewById(R.id.search_history_item);
	}

	@Override
	public void onBindView(@Nullable final SearchAutoCompletion.Item bindData, final int position,
			final int itemPosition) {
		// Every bind overwrites the previous text, which is why onViewRecycled has nothing left to
		// clear.
		this.itemText.setText(bindData.completion);
	}

	@Override
	public void onViewRecycled() {

	}

	@Nullable
	@Override
	public View[] getClickableViews() {
		// An empty array, not null, is returned, so callers get a list that holds no views to wire
		// up.
		return new View[0];
	}

	@Override
	public Fragment getFragment() {
		return null;
	}
}
