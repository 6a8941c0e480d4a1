/*
 * Searches the given item list for a keyword and reports the outcome through the supplied result
 * listener.
 */
package com.linecorp.linemusic.android.contents.common.search;

import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.model.SearchableItem;

import java.util.List;

public interface SearchStrategy {
	void requestSearch(List<? extends SearchableItem> list,
	                   String keyword,
	                   DataProvider.OnResultListener resultListener);
}
