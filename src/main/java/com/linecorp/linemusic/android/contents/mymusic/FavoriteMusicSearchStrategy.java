/*
 * Runs a search over a given list of searchable items. It builds a SearchParam from that list and
 * the query text, then passes it to DataProvider.query together with one SearchAccess instance
 * kept for the strategy's lifetime.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import com.linecorp.linemusic.android.contents.common.search.SearchStrategy;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.http.api.search.SearchAccess;
import com.linecorp.linemusic.android.io.http.api.search.SearchParam;
import com.linecorp.linemusic.android.model.SearchableItem;

import java.util.List;

public class FavoriteMusicSearchStrategy implements SearchStrategy {
    /**
     * Created once per strategy and reused by every requestSearch call.
     */
    private final SearchAccess searchAccess = new SearchAccess();

    @Override
    public void requestSearch(List<? extends SearchableItem> searchList, String query,
                              final DataProvider.OnResultListener listener) {
        SearchParam request = new SearchParam.Builder().setSearchList(searchList).setSearch(query).create();
        // Nothing is returned here, so the caller sees the outcome only through the listener it
        // passed in.
        DataProvider.query(searchAccess, request, listener);
    }
}
