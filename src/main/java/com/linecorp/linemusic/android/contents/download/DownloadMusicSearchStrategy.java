/*
 * Handles a search by asking the given controller to reload its data, instead of filtering the
 * passed list.
 */
package com.linecorp.linemusic.android.contents.download;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.contents.common.search.SearchStrategy;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.model.SearchableItem;

import java.util.List;

public class DownloadMusicSearchStrategy implements SearchStrategy {
	/* Constructor */

	public DownloadMusicSearchStrategy(AbstractModelViewController ctrl) {
		mController = ctrl;
	}

	/* Override */

	@Override
	public void requestSearch(List<? extends SearchableItem> searchableItemList,
			String keyword, DataProvider.OnResultListener listener) {

		// The list, keyword and listener are unused. The album tab's getCacheCommand reads the
		// keyword back from the controller, so the reload itself does the filtering.
		mController.requestApi(true);
	}

	private final AbstractModelViewController mController;
}
